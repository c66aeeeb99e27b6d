/*
 * Declares how a bike computer shares workouts: it authorises upload sites and tracks riders. Each
 * send method returns a boolean, and the device answers later through the Listener callback of the
 * matching name, so a listener must be registered before sending to see the outcome. getAuthStatus
 * returns the status last reported for a site, or null before any report.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Sharing from a bike computer: the sites it uploads workouts to, with the authorisation the app
 * hands it for each, and the riders it tracks (name and last location).
 */
public interface BoltShare extends Capability {

	/**
	 * The share sites a bike computer can upload to. The code is the site's code, as used on the
	 * device and in the site masks.
	 */
	public enum BShareSiteType {
		/**
		 * The codes have gaps (3, 4, 7, 8, 11 and so on), so the ordinal can't stand in for the
		 * code; use getCode() for anything the device sees.
		 */
		UNDER_ARMOUR(3),
		MY_FITNESS_PAL(4),
		RUN_KEEPER(7),
		STRAVA(8),
		RIDE_WITH_GPS(11),
		TODAYS_PLAN(12),
		TRAINING_PEAKS(14),
		DROPBOX(15),
		BEST_BIKE_SPLIT(16),
		SPORT_TRACKS(17),
		KOMOOT(18),
		WAHOO_CLOUD(21),
		TWITTER(22),
		GOOGLE_FIT(23),
		CYCLING_ANALYTICS(25),
		POWERTRAXX(26),
		WEB4TRAINER(27),
		_2PEAK(28),
		MAP_MY_TRACKS(29),
		XERT(30),
		FINAL_SURGE(31),
		SINGLE_TRACKS(32),
		MTB_PROJECT(33),
		PIONEER_CYCLOSPHERE(34),
		TRAINER_ROAD(35),
		SPECIALIZED(36),
		RELIVE(37),
		TODAYS_PLAN_WORLD_TOUR(38);

		/**
		 * Built once so that callers can scan it without the fresh array that values() makes on
		 * each call.
		 */
		public static final BShareSiteType[] VALUES = values();

		private final int code;

		BShareSiteType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Whether the device holds a valid authorisation for a site.
	 */
	public enum BAuthStatus {
		NOT_AUTHORIZED,
		AUTHORIZED
	}

	/**
	 * The device's answer to an authorisation handed to it.
	 */
	public enum BAuthResult {
		SUCCESS,
		FAILED;

		/**
		 * Only SUCCESS counts as ok.
		 */
		public boolean ok() {
			return this == SUCCESS;
		}
	}

	public interface Listener {

		public void onAuthStatus(BShareSiteType siteType, BAuthStatus status);

		public void onDeleteShareSite(BShareSiteType siteType);

		public void onSetAuthData(BShareSiteType siteType, BAuthResult result);

		/**
		 * This overload carries a rider's time and position; the one below carries the same rider
		 * id with a name and count.
		 */
		public void onSetRiderInfo(int id, long timeMs, float lat, float lon);

		public void onSetRiderInfo(int id, String name, int count);

		public void onClearRiderInfo(int id);

		public void onClearAllRiderInfo();
	}

	public void addListener(Listener listener);

	public void removeListener(Listener listener);

	/**
	 * @return the last status the device reported for that site, or null if none yet.
	 */
	public BAuthStatus getAuthStatus(BShareSiteType siteType);

	/**
	 * Asks for one site's status; sendGetAllAuthStatus asks for every site. The answers come
	 * through onAuthStatus and then show in getAuthStatus.
	 */
	public boolean sendGetAuthStatus(BShareSiteType siteType);

	public boolean sendGetAllAuthStatus();

	public boolean sendDeleteShareSite(BShareSiteType siteType);

	/**
	 * @param secret may be null
	 */
	public boolean sendSetAuthDataTokens(BShareSiteType siteType, String accessToken, String secret);

	public boolean sendSetAuthDataBasic(BShareSiteType siteType, String username, String password);

	/**
	 * Unlike the other auth setters, this one takes no site type, but a user id and a public flag.
	 */
	public boolean sendSetAuthDataWahooCloud(int userId, String accessToken, boolean isPublic);

	/**
	 * @param id 0 to 0xFFFE
	 */
	public boolean sendSetRiderInfo(int id, long timeMs, float lat, float lon);

	/**
	 * @param id 0 to 0xFFFE
	 * @param count 1 to 0xFF
	 */
	public boolean sendSetRiderInfo(int id, String name, int count);

	/**
	 * Clears one rider id, while sendClearAllRiderInfo clears them all; each is answered by its
	 * own callback.
	 */
	public boolean sendClearRiderInfo(int id);

	public boolean sendClearAllRiderInfo();
}
