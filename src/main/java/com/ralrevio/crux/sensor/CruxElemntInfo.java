/*
 * Reports a version code, an app profile and a bolt type; DUMMY is one shared instance that
 * returns 0 for all three.
 */
package com.ralrevio.crux.sensor;

public interface CruxElemntInfo {

	int getVersionCode();

	int getAppProfile();

	int getCruxBoltType();
	
	static CruxElemntInfo DUMMY = new CruxElemntInfo() {

		@Override
		public int getVersionCode() {
			return 0;
		}

		@Override
		public int getAppProfile() {
			return 0;
		}

		@Override
		public int getCruxBoltType() {
			return 0;
		}
	};
}
