package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The state of CRUX FW Upgrade.
 */
public class CruxBoltUpgradeState {

	/**
	 * Not yet known or not yet available.
	 */
	public static final int UNKNOWN = 0;

	/**
	 * Checking for updates.
	 */
	public static final int CHECKING = 1;

	/**
	 * The latest version is already installed.
	 */
	public static final int UP_TO_DATE = 2;

	/**
	 * A new version is being downloaded.
	 */
	public static final int DOWNLOADING = 3;

	/**
	 * A new version is available for download.
	 */
	public static final int AVAILABLE = 4;

	/**
	 * A new version is ready to be installed.
	 */
	public static final int READY_TO_INSTALL = 5;

	/**
	 * Bad FW package. Installing is not possible.
	 */
	public static final int PACKAGE_BAD = 6;

	/**
	 * Transferring the new FW package to the sensor.
	 */
	public static final int TRANSFERRING = 7;

	/**
	 * Validating the new FW package.
	 */
	public static final int VERIFYING = 8;

	/**
	 * Installing the new version.
	 */
	public static final int INSTALLING = 9;

	/**
	 * Initializing the new version the first time it is run.
	 */
	public static final int INITIALIZING = 10;

	/**
	 * SOURCE retention drops the annotation at compile time. It only marks which ints a parameter
	 * expects.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CruxBoltUpgradeStateEnum {}

	/**
	 * True only for DOWNLOADING, TRANSFERRING, VERIFYING, INSTALLING and INITIALIZING. CHECKING
	 * counts as not in progress here, although getUpgradeAction groups it with those states.
	 */
	public static boolean isInProgress(@CruxBoltUpgradeStateEnum int state) {
		switch (state) {
		case UNKNOWN:
		case CHECKING:
		case UP_TO_DATE:
		case AVAILABLE:
		case READY_TO_INSTALL:
		case PACKAGE_BAD:
			return false;
		case DOWNLOADING:
		case TRANSFERRING:
		case VERIFYING:
		case INSTALLING:
		case INITIALIZING:
			return true;
		default:
			// Unlisted values trigger an assertion and are treated as not in progress.
			Log.assert_(state);
			return false;
		}
	}

	/**
	 * Maps each state to an action code from 0 to 3. AVAILABLE gives 1, READY_TO_INSTALL gives 2,
	 * CHECKING and the in-progress states give 3, and the rest give 0.
	 */
	public static int getUpgradeAction(@CruxBoltUpgradeStateEnum int state) {
		switch (state) {
		case UNKNOWN:
			return 0;
		case CHECKING:
			return 3;
		case UP_TO_DATE:
			return 0;
		case DOWNLOADING:
			return 3;
		case AVAILABLE:
			return 1;
		case READY_TO_INSTALL:
			return 2;
		case TRANSFERRING:
		case VERIFYING:
		case INSTALLING:
		case INITIALIZING:
			return 3;
		case PACKAGE_BAD:
			return 0;
		default:
			// Unlisted states share code 3 with the busy states, while isInProgress returns false
			// for them.
			Log.assert_(state);
			return 3;
		}
	}
	/**
	 * Matches INSTALLING only, not VERIFYING or INITIALIZING.
	 */
	public static boolean isInstalling(@CruxBoltUpgradeStateEnum int state) {
		return (state == INSTALLING);
	}

	public static String toString(int state) {
		switch (state) {
		case UNKNOWN:
			return "UNKNOWN";
		case CHECKING:
			return "CHECKING";
		case UP_TO_DATE:
			return "UP_TO_DATE";
		case DOWNLOADING:
			return "DOWNLOADING";
		case AVAILABLE:
			return "AVAILABLE";
		case READY_TO_INSTALL:
			return "READY_TO_INSTALL";
		case PACKAGE_BAD:
			return "PACKAGE_BAD";
		case TRANSFERRING:
			return "TRANSFERRING";
		case VERIFYING:
			return "VERIFYING";
		case INSTALLING:
			return "INSTALLING";
		case INITIALIZING:
			return "INITIALIZING";
		default:
			// Unlisted values trigger an assertion and render as "ERR".
			Log.assert_(state);
			return "ERR";
		}
	}

}
