/*
 * Declares the workout capability of a bike computer. The app asks through the send methods and
 * hears back through Listener: workout status arrives through onWorkoutStatus and then shows in
 * getWorkoutStatus. Workout data comes either one value at a time (V1, keyed by workout number,
 * data type, average type and lap), or tagged with the request id that sendGetWorkoutDataV2
 * returns. Remote commands, display values and lists of deleted workouts go out the same way and
 * are answered by callbacks of matching name.
 */
package com.ralrevio.connector.capabilities.bolt;

import androidx.annotation.Nullable;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutData;
import com.ralrevio.crux.codecs.bolt.CruxBoltWorkoutDataReq;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRemoteWorkoutCmd_.CruxBoltRemoteWorkoutCmd;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRemoteWorkoutCmd_.CruxBoltRemoteWorkoutCmdStatus;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

/**
 * The workout running on a bike computer: its status, its data, remote workout commands, the
 * values shown on its display, and the workouts deleted on either side.
 */
public interface BoltWorkout extends Capability {

	/**
	 * State of the workout on the device. The code is the workout state code the device sends.
	 */
	public enum BWorkoutState {
		/** Workout not yet started. */
		NONE(0),
		READY(1),
		/** Workout in session. */
		ACTIVE(2),
		/** Workout halted by the user. */
		PAUSED_USER(3),
		/** Workout halted by auto pause. */
		PAUSED_AUTO(4),
		IMMINENT(5),
		RECOVERING(6),
		LOW_BATTERY(7),
		/**
		 * UNKNOWN is a real state with code 8. fromCode returns null, not UNKNOWN, for codes
		 * outside 0 to 8.
		 */
		UNKNOWN(8);

		/**
		 * Built once for fromCode's scan.
		 */
		public static final BWorkoutState[] VALUES = values();

		private final int code;

		BWorkoutState(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * @return true while a workout is in session, running or paused.
		 */
		public boolean isLive() {
			// Example: PAUSED_AUTO is live, so an auto-paused workout still counts as in session;
			// NONE, READY, IMMINENT, RECOVERING, LOW_BATTERY and UNKNOWN are not live.
			switch (this) {
				case ACTIVE:
				case PAUSED_USER:
				case PAUSED_AUTO:
					return true;
				default:
					return false;
			}
		}

		/**
		 * @return the state with that code, or null if no state has it.
		 */
		@Nullable
		public static BWorkoutState fromCode(int code) {
			// A linear scan of nine states. For example, 4 gives PAUSED_AUTO, while 9 or -1 give
			// null, which callers must handle.
			for (BWorkoutState value : VALUES) {
				if (value.code == code) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Remote workout commands, sent with {@link #sendRemoteWorkoutCmdReq(int)} and reported by the
	 * device as events; the codes are the engine's.
	 */
	public static class BRemoteWorkoutCmdEventType {
		/**
		 * Plain int constants taken from the engine's command codes, so the same values pass
		 * through sendRemoteWorkoutCmdReq, onRemoteWorkoutCmdEvent and onRemoteWorkoutCmdRsp.
		 */
		public static final int START = CruxBoltRemoteWorkoutCmd.START;
		public static final int STOP = CruxBoltRemoteWorkoutCmd.STOP;
		public static final int PAUSE = CruxBoltRemoteWorkoutCmd.PAUSE;
		public static final int RESUME = CruxBoltRemoteWorkoutCmd.RESUME;
		public static final int LAP = CruxBoltRemoteWorkoutCmd.LAP;
		public static final int TRANSITION = CruxBoltRemoteWorkoutCmd.TRANSITION;

		/**
		 * Any value outside the six, for example 99, gives "UNKNOWN_99" rather than an exception,
		 * so device values can be logged safely.
		 */
		public static String toString(int eventType) {
			switch (eventType) {
				case START:
					return "START";
				case STOP:
					return "STOP";
				case PAUSE:
					return "PAUSE";
				case RESUME:
					return "RESUME";
				case LAP:
					return "LAP";
				case TRANSITION:
					return "TRANSITION";
				default:
					return "UNKNOWN_" + eventType;
			}
		}
	}

	/**
	 * The device's answer to a remote workout command; the codes are the engine's.
	 */
	public static class BRemoteWorkoutCmdStatus {
		public static final int SUCCESS = CruxBoltRemoteWorkoutCmdStatus.SUCCESS;
		public static final int NOT_SUPPORTED = CruxBoltRemoteWorkoutCmdStatus.NOT_SUPPORTED;
		public static final int UNKNOWN_CMD = CruxBoltRemoteWorkoutCmdStatus.UNKNOWN_CMD;
		public static final int FAILED = CruxBoltRemoteWorkoutCmdStatus.FAILED;

		/**
		 * As with the commands, an unlisted status such as 7 prints as "UNKNOWN_7".
		 */
		public static String toString(int status) {
			switch (status) {
				case SUCCESS:
					return "SUCCESS";
				case NOT_SUPPORTED:
					return "NOT_SUPPORTED";
				case UNKNOWN_CMD:
					return "UNKNOWN_CMD";
				case FAILED:
					return "FAILED";
				default:
					return "UNKNOWN_" + status;
			}
		}
	}

	/**
	 * The device's answer to a workout status the app set.
	 */
	public enum BSetWorkoutStatusResult {
		SUCCESS,
		FAIL
	}

	/**
	 * Status of the workout on the device.
	 */
	public interface BWorkoutStatus {

		/**
		 * @return the number of the latest workout.
		 */
		public int getLatestWorkoutNum();

		public BWorkoutState getWorkoutState();

		/**
		 * @return the current lap, or null if none.
		 */
		public Integer getCurrentLapIndex();

		/**
		 * @return the current session, or null if none.
		 */
		public Integer getCurrentSessionIndex();
	}

	public interface Listener {

		public void onWorkoutStatus(BWorkoutStatus status);

		public void onSetWorkoutStatusRsp(BSetWorkoutStatusResult result);

		/**
		 * lapIndex and value are boxed, so either may be null.
		 */
		public void onWorkoutDataV1(int workoutNum, CruxDataType cruxDataType, CruxAvgType cruxAvgType, Integer lapIndex, Double value);

		/**
		 * requestId is the id that sendGetWorkoutDataV2 returned; one request may bring several of
		 * these calls before onWorkoutDataV2Rsp reports success or failure.
		 */
		public void onWorkoutDataV2(int requestId, CruxBoltWorkoutData workoutData);

		public void onWorkoutDataV2Rsp(int requestId, boolean success);

		/**
		 * @param eventType a {@link BRemoteWorkoutCmdEventType}
		 */
		public void onRemoteWorkoutCmdEvent(int eventType);

		/**
		 * @param status a {@link BRemoteWorkoutCmdStatus}
		 */
		public void onRemoteWorkoutCmdRsp(int eventType, int status);

		/**
		 * requestId echoes the one passed to sendSetDisplayValues; blobResultCode is the device's
		 * own result code, passed through as an int.
		 */
		public void onSetDisplayValuesRsp(int requestId, int blobResultCode);

		/**
		 * Reports workouts deleted on the device; the app sends its own deletions with
		 * sendDeletedWorkouts.
		 */
		public void onDeletedWorkouts(int[] deletedWorkoutIds);
	}

	public void addListener(Listener listener);

	public void removeListener(Listener listener);

	/**
	 * @return the last workout status the device reported, or null if none yet.
	 */
	public BWorkoutStatus getWorkoutStatus();

	public boolean sendGetWorkoutStatus();

	/**
	 * The device's answer comes as onSetWorkoutStatusRsp, with SUCCESS or FAIL only.
	 */
	public boolean sendSetWorkoutStatus(BWorkoutStatus status);

	/**
	 * The answer comes through onWorkoutDataV1 with the same workout number, data type, average
	 * type and lap, which is how it is matched to this request.
	 */
	public boolean sendGetWorkoutDataV1(int workoutNum, CruxDataType cruxDataType, CruxAvgType cruxAvgType, Integer lapIndex);

	/**
	 * @return the id of the request, whose data arrives through
	 *         {@link Listener#onWorkoutDataV2(int, CruxBoltWorkoutData)}; null if not sent.
	 */
	public Integer sendGetWorkoutDataV2(CruxBoltWorkoutDataReq workoutDataReq);

	/**
	 * Sends data tagged with a request id that the app chooses, unlike sendGetWorkoutDataV2, which
	 * returns one.
	 */
	public boolean sendWorkoutDataV2(int requestId, byte[] data);

	/**
	 * cmdType is one of BRemoteWorkoutCmdEventType; the device answers with onRemoteWorkoutCmdRsp,
	 * giving the command and a BRemoteWorkoutCmdStatus.
	 */
	public boolean sendRemoteWorkoutCmdReq(int cmdType);

	public boolean sendSetDisplayValues(int requestId, byte[] data);

	public boolean sendDeletedWorkouts(int requestId, int[] deletedWorkoutIds);
}
