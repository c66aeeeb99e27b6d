/*
 * Lists one entry for each popup display trigger and lets the user assign, replace, edit or
 * unassign the hidden page that pops up for it. A trigger is linked to a page through the page's
 * "trigger" custom value. rebuildAllPagesAndBitmaps scans the configuration, tidies those links
 * and gives the adapter either the assigned hidden page or a placeholder for each trigger. Item
 * clicks start the page-picker or page-editor activity, and onActivityResult applies the returned
 * page JSON, rebuilds the list and saves through the data store.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.view.UserRequest;

import java.util.ArrayList;
import java.util.List;

public class DisplayCfgEditFragmentPopups extends DisplayCfgEditFragment {

    private static final String TAG = "DisplayCfgEditFragmentPopups";

    private static final Logger L = new Logger(TAG);

    /**
     * Request codes that onActivityResult uses to tell a newly chosen popup page from an edited
     * one.
     */
    protected static final int DISPLAY_NEW_POPUP_REQUEST_CODE = 234;
    protected static final int DISPLAY_EDIT_POPUP_REQUEST_CODE = 235;

    private DisplayCfgEditFragmentPopupsAdapter mAdapter;

    private ListView mListView;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        DisplayConfiguration displayConfiguration = getDisplayConfiguration();
        DisplayCfgDataStore dataStore = getDisplayConfigurationDataStore();
        String json;

        // A new page replaces whatever hidden page the trigger had: matching pages are removed
        // first, then the returned page is added as hidden, with the trigger taken from the
        // result's "extra" value.
        if (requestCode == DISPLAY_NEW_POPUP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Remove the hidden pages with the same trigger.
                String triggerStr = data.getStringExtra("extra");
                List<DisplayPage> pagesToRemove = new ArrayList<>();

                for (DisplayPage displayPage : displayConfiguration.getPages()) {
                    if (displayPage.isHidden()) {
                        // triggerStr must not be null here. Comparing from it means pages with no
                        // trigger value never match.
                        if (triggerStr.equals(displayPage.getCustom("trigger"))) {
                            pagesToRemove.add(displayPage);
                        }
                    }
                }

                for (DisplayPage displayPage : pagesToRemove) {
                    displayConfiguration.removePage(displayPage);
                }

                json = data.getStringExtra("SELECTED_PAGE_JSON_KEY");
                L.i("onActivityResult DISPLAY_NEW_POPUP_REQUEST_CODE OK");

                DisplayPage pageFromJson = DisplayPage.fromJson(json);
                pageFromJson.setCustom("trigger", triggerStr);

                // Only hidden pages are taken as a trigger's popup by rebuildAllPagesAndBitmaps; a
                // visible page with a trigger would have that trigger cleared.
                pageFromJson.setHidden(true);
                displayConfiguration.addPage(pageFromJson);

                // Rebuilding before saving means any trigger links cleared during the rebuild are
                // saved as well.
                rebuildAllPagesAndBitmaps();
                dataStore.saveConfiguration(displayConfiguration);
            } else {
                L.i("onActivityResult DISPLAY_NEW_POPUP_REQUEST_CODE CANCELLED");
            }

        } else if (requestCode == DISPLAY_EDIT_POPUP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                json = data.getStringExtra("EDITED_PAGE_JSON_KEY");
                L.i("onActivityResult DISPLAY_EDIT_POPUP_REQUEST_CODE OK");

                DisplayPage pageFromJson = DisplayPage.fromJson(json);
                // The edited page carries its own index, so removing and then inserting at that
                // index replaces the old page in place and keeps the order of the other pages.
                int pageIndex = pageFromJson.getPageIndex();
                displayConfiguration.removePage(pageIndex);
                displayConfiguration.insertPage(pageFromJson, pageIndex);

                rebuildAllPagesAndBitmaps();
                dataStore.saveConfiguration(displayConfiguration);
            } else {
                L.i("onActivityResult DISPLAY_EDIT_POPUP_REQUEST_CODE cancelled");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.display_cfg_edit_fragment_notif, null);

        mListView = (ListView) v.findViewById(R.id.dcefn_listview);
        mAdapter = new DisplayCfgEditFragmentPopupsAdapter(inflater.getContext(),
                true, getDisplayConfigurationType());
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);

        // Must run after mAdapter is assigned, because rebuildAllPagesAndBitmaps ends by
        // refreshing it.
        rebuildAllPagesAndBitmaps();

        return v;
    }

    public void rebuildAllPagesAndBitmaps() {
        DisplayConfiguration displayConfiguration = getDisplayConfiguration();

        L.d("rebuildAllPagesAndBitmaps", displayConfiguration.getPageCount(), "pages");

        // The list is rebuilt from scratch on each call rather than updated.
        mDisplayPages.clear();

        Resources res = getActivity().getResources();
        // One decoded icon bitmap is shared by every placeholder page built in this pass.
        Bitmap newPageBm = BitmapFactory.decodeResource(res, R.drawable.ic_action_new);

        // Triggers are visited in DisplayTrigger.VALUES order, which sets the list order;
        // non-popup triggers are skipped and get no entry.
        for (int trigger : DisplayTrigger.VALUES) {
            String triggerStr = DisplayTrigger.toString(trigger);

            if (DisplayTrigger.isPopup(trigger)) {
                DisplayPage hiddenDisplayPage = null;
                for (DisplayPage displayPage : displayConfiguration.getPages()) {
                    String pageTrigger = displayPage.getCustom("trigger");
                    if (triggerStr.equals(pageTrigger)) {
                        // The first hidden page that matches becomes the trigger's popup. Visible
                        // pages and any further hidden matches have their trigger cleared, so
                        // after a rebuild each popup trigger links to at most one hidden page.
                        if (!displayPage.isHidden()) {
                            L.e("rebuildAllPagesAndBitmaps visible page found with trigger", trigger, "Cleaning");
                            displayPage.setCustom("trigger", null);
                        } else if (hiddenDisplayPage != null) {
                            L.e("rebuildAllPagesAndBitmaps multiple pages found with trigger", trigger, "Cleaning");
                            displayPage.setCustom("trigger", null);
                        } else {
                            displayPage.setComment(DisplayValueResourceMapper.getDisplayTriggerStr(getActivity(),
                                    trigger));
                            hiddenDisplayPage = displayPage;
                        }
                    }
                }

                if (hiddenDisplayPage != null) {
                    // Clearing the marker makes a click on this entry open the options dialog
                    // instead of the page picker.
                    hiddenDisplayPage.setCustom("trigger_unassigned", null);
                    mDisplayPages.add(hiddenDisplayPage);
                } else {
                    // Placeholder page for a trigger without an assigned popup
                    DisplayPage displayPage = new DisplayPage();
                    displayPage.setBitmap(newPageBm);
                    displayPage.setCustom("trigger", triggerStr);
                    displayPage.setComment(DisplayValueResourceMapper.getDisplayTriggerStr(getActivity(), trigger));

                    displayPage.setCustom("trigger_unassigned", triggerStr);
                    mDisplayPages.add(displayPage);
                }
            }
        }

        mAdapter.refresh(mDisplayPages);
    }

    /**
     * Entries shown by the adapter, one per popup trigger, filled only by
     * rebuildAllPagesAndBitmaps.
     */
    private final List<DisplayPage> mDisplayPages = new ArrayList<>();

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final DisplayPage displayPage = (DisplayPage) mAdapter.getItem(position);

            // Placeholders go straight to the page picker for their trigger. Assigned pages get a
            // three-option dialog, and the option order matches the switch cases below.
            if (displayPage.getCustom("trigger_unassigned") != null) {
                DisplayPreCfgPageListActivity.launchActivity(getActivity(),
                        getDisplayConfigurationType(),
                        displayPage.getCustom("trigger"),
                        DISPLAY_NEW_POPUP_REQUEST_CODE);
            } else {
                UserRequest.Option optEdit = new UserRequest.Option(R.drawable.ic_action_favorite,
                        R.string.display_dlg_set_popup_option_select);
                UserRequest.Option optChange = new UserRequest.Option(R.drawable.ic_action_settings,
                        R.string.display_dlg_set_popup_option_edit);
                UserRequest.Option optUnassign = new UserRequest.Option(R.drawable.ic_action_remove,
                        R.string.display_dlg_set_popup_option_unassign);

                UserRequest.Option[] opts = new UserRequest.Option[]{
                        optEdit,
                        optChange,
                        optUnassign
                };

                Activity activity = getActivity();
                UserRequest.requestOptions(
                        activity,
                        0 /* requestId */,
                        R.string.display_dlg_set_popup_title,
                        opts,
                        new UserRequest.OptionListener() {
                            @Override
                            public void onOptionSelected(int optionIndex) {
                                DisplayConfiguration displayConfiguration = getDisplayConfiguration();
                                DisplayCfgDataStore dataStore = getDisplayConfigurationDataStore();
                                switch (optionIndex) {
                                    // Picking another page reuses the new-popup flow, whose result
                                    // removes this hidden page before adding the new one.
                                    case 0:
                                        DisplayPreCfgPageListActivity.launchActivity(getActivity(),
                                                getDisplayConfigurationType(),
                                                displayPage.getCustom("trigger"),
                                                DISPLAY_NEW_POPUP_REQUEST_CODE);
                                        break;
                                    case 1:
                                        DisplayPageEditActivity.launchActivity(getActivity(),
                                                getDisplayConfigurationType(),
                                                displayPage,
                                                DISPLAY_EDIT_POPUP_REQUEST_CODE);
                                        break;
                                    case 2:
                                        // Removes the hidden page by its index and saves, then
                                        // rebuilds so the trigger shows its placeholder again.
                                        displayConfiguration.removePage(displayPage.getPageIndex());
                                        dataStore.saveConfiguration(displayConfiguration);
                                        rebuildAllPagesAndBitmaps();
                                        break;
                                    default:
                                        throw new AssertionError("Unexpected option index " + optionIndex);
                                }
                            }
                        });
            }
        }
    };
}
