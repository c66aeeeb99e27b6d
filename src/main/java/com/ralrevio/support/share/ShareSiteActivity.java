/*
 * Hosts a ShareSiteFragment in its own activity: launch packs the mode and optional title lines
 * into the Intent, createFragment reads them back, and the fragment closes the activity through
 * the Parent callback.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.managers.StdFragmentActivity;

public class ShareSiteActivity extends StdFragmentActivity implements ShareSiteFragment.Parent {

	private static final String TAG = "ShareSiteActivity";
	
	public static void launch(Context context, ShareSiteFragment.ShareSiteFragmentMode mode, Object titleLine1, Object titleLine2) {
		Intent intent = new Intent(context, ShareSiteActivity.class);
		intent.putExtra("mode", mode);
		// A title may be a String or a resource id; null or the Integer 0 means no title, and
		// anything else is resolved to a String before it is stored.
		if ((titleLine1 != null) && (!titleLine1.equals(0))) intent.putExtra("titleLine1", ToString.fromStrOrId(context, titleLine1));
		if ((titleLine2 != null) && (!titleLine2.equals(0))) intent.putExtra("titleLine2", ToString.fromStrOrId(context, titleLine2));
		context.startActivity(intent);
	}
	
	@Override
	public void closeBCShareSiteFragment() {
		finish();
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected Fragment createFragment() {
		Intent intent = getIntentNonNull();

		ShareSiteFragment.ShareSiteFragmentMode mode = (ShareSiteFragment.ShareSiteFragmentMode) intent.getSerializableExtra("mode");
		// A missing mode asserts and falls back to ALL instead of failing.
		if (mode == null) {
			Log.assert_();
			mode = ShareSiteFragment.ShareSiteFragmentMode.ALL;
		}
		
		final String titleLine1 = intent.getStringExtra("titleLine1");
		String titleLine2 = intent.getStringExtra("titleLine2");
		
		return ShareSiteFragment.create(mode, false, titleLine1, titleLine2);
	}
}
