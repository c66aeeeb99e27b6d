/*
 * Hosts the list of preconfigured display pages and is opened for a result through launchActivity.
 * The configuration type travels in the intent as a string and is turned back into an int by
 * getDisplayConfigurationType, which the list fragment reads. The caller's pageData rides along
 * under "extra" so the fragment can hand it back with the selection.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.view.StdActionBarUtils;

public class DisplayPreCfgPageListActivity extends FragmentActivity {

    private static final String TAG = "DisplayPreCfgPageListActivity";
    private static final Logger L = new Logger(TAG);

    /**
     * the json representation of the selected display page
     */
    public static final String SELECTED_PAGE_JSON_KEY = "SELECTED_PAGE_JSON_KEY";

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow finishes without setting a result, so the caller receives RESULT_CANCELED
        // and no page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.display_pre_cfg_page_list_activity);
        StdActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
    }

    public int getDisplayConfigurationType() {
        // Reverses the DisplayCfgType.toString conversion done in launchActivity, so it relies on
        // the activity having been started through that method.
        return DisplayCfgType.valueOf(this.getIntent().getStringExtra("DisplayConfigurationType"));
    }

    public static void launchActivity(@NonNull final Activity activity, final int displayCfgType, @Nullable final String pageData, final int requestCode) {
        L.d("launchActivity", displayCfgType, pageData, requestCode);
        final Intent intent = new Intent(activity, DisplayPreCfgPageListActivity.class);
        intent.putExtra("DisplayConfigurationType", DisplayCfgType.toString(displayCfgType));
        // pageData may be null; it is only passed back unchanged with the selection.
        intent.putExtra("extra", pageData);
        activity.startActivityForResult(intent, requestCode);
    }
}
