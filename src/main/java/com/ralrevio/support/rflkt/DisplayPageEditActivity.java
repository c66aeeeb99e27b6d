/*
 * Edits one display page: launchActivity puts the configuration type, as a string, and the page,
 * as JSON, into intent extras and starts this activity for a result. The getters decode those
 * extras, and the parsed page is cached so that all callers share one instance.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.R;

public class DisplayPageEditActivity extends androidx.fragment.app.FragmentActivity {

    public static final String EDITED_PAGE_JSON_KEY = "EDITED_PAGE_JSON_KEY";

    public int getDisplayConfigurationType() {
        // Reads back the string written by launchActivity through DisplayCfgType.toString.
        return DisplayCfgType.valueOf(getIntent().getStringExtra("DisplayConfigurationType"));
    }

    DisplayPage displayPage;

    /**
     * Parses the JSON only on the first call and stores the result in displayPage, so later calls
     * return the same object, along with any edits made to it.
     */
    public DisplayPage getDisplayPage() {
        String displayPageJson = getIntent().getStringExtra("DisplayPage");
        if (displayPage == null) {
            displayPage = DisplayPage.fromJson(displayPageJson);
        }
        return displayPage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_page_editor_activity);
    }

    public static void launchActivity(@NonNull Activity activity,
                                      int displayConfigurationType,
                                      DisplayPage displayPage,
                                      int requestCode) {
        Intent intent = new Intent(activity, DisplayPageEditActivity.class);
        intent.putExtra("DisplayConfigurationType", DisplayCfgType.toString(displayConfigurationType));
        intent.putExtra("DisplayPage", displayPage.toJson().toString());
        // The result comes back to the caller's onActivityResult under this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

}
