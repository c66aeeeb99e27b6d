/*
 * Hosts StdLiveTrackCfgLinksTestFragment in the StdFragmentActivity shell through createFragment,
 * returning its tag for the base class; launch starts it from any context with a plain explicit
 * intent.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralrevio.support.managers.StdFragmentActivity;

public class StdLiveTrackCfgLinksTestActivity extends StdFragmentActivity {
	
	private static final String TAG = "StdLiveTrackCfgLinksTestActivity";

	@Override
	protected String TAG() {
		return TAG;
	}
	
	@Override
	protected Fragment createFragment() {
		return new StdLiveTrackCfgLinksTestFragment();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, StdLiveTrackCfgLinksTestActivity.class);
		context.startActivity(intent);
	}
}
