/*
 * Lists the pages of a display configuration and lets the user add, replace, edit, delete, reorder
 * and reassign buttons on them. onCreateView caches the configuration and hands it to a list
 * adapter whose listener receives page and page-button taps. Button taps open a function dialog
 * and write the choice into the page's own button settings. Page taps offer an options menu;
 * choosing to set or edit a page launches another activity, and its result comes back through
 * onActivityResult, keyed by request code. Each change mutates the cached configuration, saves it
 * and notifies the adapter.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.view.UserRequest;

import java.util.ArrayList;
import java.util.List;

public class DisplayCfgEditFragmentPages extends DisplayCfgEditFragment {

    private static final String TAG = "DisplayCfgEditFragmentPages";

    private static final Logger L = new Logger(TAG);

    /**
     * Distinct request codes that onActivityResult switches on to tell a new or replacement page
     * from an edited one.
     */
    public static final int DISPLAY_NEW_PAGE_REQUEST_CODE = 455;
    public static final int DISPLAY_EDIT_PAGE_REQUEST_CODE = 543;

    /**
     * Assigned in onCreateView; onActivityResult and the adapter listener use it, so they depend
     * on the view having been created first.
     */
    private DisplayConfiguration mDisplayConfiguration;

    private DisplayCfgEditFragmentPagesAdapter mAdapter;

    public DisplayCfgEditFragmentPages() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DISPLAY_NEW_PAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String selectedPageJson = data.getStringExtra("SELECTED_PAGE_JSON_KEY");
                    L.i("onActivityResult DISPLAY_NEW_PAGE_REQUEST_CODE OK");
                    DisplayPage displayPage = DisplayPage.fromJson(selectedPageJson);
                    // "extra" is the page index string that the set-page option passes, while the
                    // add menu action passes null. Example: extra "2" removes the page at index 2
                    // and inserts the chosen page at 2; null appends it at the end.
                    String extra = data.getStringExtra("extra");
                    if (extra != null) {
                        int pageIndex = Integer.parseInt(extra);
                        mDisplayConfiguration.removePage(pageIndex);
                        mDisplayConfiguration.insertPage(displayPage, pageIndex);
                    } else {
                        mDisplayConfiguration.addPage(displayPage);
                    }
                    mAdapter.notifyDataSetChanged();
                    saveDisplayConfiguration();
                } else {
                    L.i("onActivityResult DISPLAY_NEW_PAGE_REQUEST_CODE cancelled");
                }
            break;
            case DISPLAY_EDIT_PAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String editedPageJson = data.getStringExtra("EDITED_PAGE_JSON_KEY");
                    L.i("onActivityResult DISPLAY_PAGE_EDIT_REQUEST_CODE OK");
                    // The edited page carries its own index, so it replaces the page in that slot;
                    // if parsing fails, the failure is only logged and nothing changes.
                    DisplayPage displayPage = DisplayPage.fromJson(editedPageJson);
                    if (displayPage != null) {
                        int pageIndex = displayPage.getPageIndex();
                        mDisplayConfiguration.removePage(pageIndex);
                        mDisplayConfiguration.insertPage(displayPage, pageIndex);
                        mAdapter.notifyDataSetChanged();
                        saveDisplayConfiguration();
                    } else {
                        L.e("onActivityResult DisplayPage.fromJson() FAILED",editedPageJson);
                    }
                } else {
                    L.i("onActivityResult DISPLAY_PAGE_EDIT_REQUEST_CODE cancelled");
                }
                break;
            default:
                L.w("onActivityResult unexpected result");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.display_cfg_edit_menu_pages, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mDisplayConfiguration = getDisplayConfiguration();

        View view = inflater.inflate(R.layout.display_cfg_edit_fragment_pages, null);

        ListView listView = (ListView) view.findViewById(R.id.dcefp_listview);
        // The list shows the empty placeholder whenever the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.dcefp_empty));

        // Page and page-button taps from the list come back through mAdapterListener.
        mAdapter = new DisplayCfgEditFragmentPagesAdapter(inflater.getContext(), mDisplayConfiguration,
                getDisplayConfigurationType(),
                mAdapterListener);
        listView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Passes null as the page index, so the result is appended rather than replacing a page.
        // Returning false for any other item leaves it for other handlers.
        if (menuItem.getItemId() == R.id.display_cfg_edit_menu_pages_action_add) {
            DisplayPreCfgPageListActivity.launchActivity(getActivity(),
                    getDisplayConfigurationType(),
                    null,
                    DISPLAY_NEW_PAGE_REQUEST_CODE);
            return true;
        }
        return false;
    }

    /**
     * Left empty: the page list is built in onCreateView rather than from preferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Receives the adapter's taps; every edit path ends by saving the configuration and notifying
     * the adapter so the list redraws.
     */
    private final DisplayCfgEditFragmentPagesAdapter.Listener mAdapterListener = new DisplayCfgEditFragmentPagesAdapter.Listener() {


        public void onPageButtonClicked(final DisplayPage displayPage,
                final int displayButtonPosition) {
            // Pages that are not editable reject both button and page edits with the same message
            // and stop here.
            if (!displayPage.isEditable()) {
                UserRequest.showMessage(getActivity(), 0,
                        R.string.display_dlg_page_no_edit_title,
                        R.string.display_dlg_page_no_edit_desc);
                return;
            }

            DisplayButtonFunction displayButtonFunction =
                    DisplayButtonFunction.fromString(
                            getDisplayConfiguration().getButtonCfg().getButtonFunction(
                                    displayButtonPosition));

            // The lock check reads the configuration-wide button settings, while the existence
            // check and the write below use the page's own button settings for the same position.
            if ((displayButtonFunction != null) && displayButtonFunction.isHardware()) {
                UserRequest.showMessage(getActivity(), 0,
                        R.string.display_dlg_locked_button_title,
                        R.string.display_dlg_locked_button_desc);
            } else {
                boolean pageButtonFunctionExists =
                        (displayPage.getButtonCfg().getButtonFunction(displayButtonPosition) !=
                                null);

                final int displayConfigurationType = getDisplayConfigurationType();

                DisplayButtonFunctionDlg.requestDisplayButtonFunction(getActivity(),
                        displayConfigurationType,
                        pageButtonFunctionExists,
                        new DisplayButtonFunctionDlg.Listener() {
                            public void onSelect(final DisplayButtonFunction displayButtonFunction) {
                                if (displayButtonFunction != null) {
                                    displayPage.getButtonCfg().setButtonFunction(
                                            displayButtonPosition,
                                            displayButtonFunction.toString());
                                } else {
                                    displayPage.getButtonCfg().setButtonFunction(
                                            displayButtonPosition, null);
                                }

                                // The new assignment is saved and the list refreshed only after
                                // the dialog reports a choice; if no choice is reported, nothing
                                // changes.
                                saveDisplayConfiguration();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
            }
        }

        // Created once per listener, so onOptionSelected can identify the choice by equals rather
        // than by position, since the list's contents change from click to click.
        private final UserRequest.Option setPageOption =
                new UserRequest.Option(R.drawable.ic_action_favorite,
                        R.string.display_dlg_set_page_option_select);

        private final UserRequest.Option editPageOption =
                new UserRequest.Option(R.drawable.ic_action_settings,
                        R.string.display_dlg_set_page_option_edit);

        private final UserRequest.Option delPageOption =
                new UserRequest.Option(R.drawable.ic_action_discard,
                        R.string.display_dlg_set_page_option_delete);

        private final UserRequest.Option moveUpOption =
                new UserRequest.Option(R.drawable.ic_action_collapse,
                        R.string.display_dlg_set_page_option_up);

        private final UserRequest.Option moveDownOption =
                new UserRequest.Option(R.drawable.ic_action_expand,
                        R.string.display_dlg_set_page_option_down);

        @Override
        public void onPageClicked(final DisplayPage displayPage) {
            if (!displayPage.isEditable()) {
                UserRequest.showMessage(getActivity(), 0,
                        R.string.display_dlg_page_no_edit_title,
                        R.string.display_dlg_page_no_edit_desc);
                return;
            }

            // Select, edit and delete are always offered; the move options depend on where the
            // page sits among the visible pages.
            final List<UserRequest.Option> options = new ArrayList<>();
            options.add(setPageOption);
            options.add(editPageOption);
            options.add(delPageOption);

            List<DisplayPage> visiblePages = mDisplayConfiguration.getVisiblePages();

            // Example: with three visible pages, the first gets only move down, the middle both
            // moves and the last only move up. With one page, or a page not found among the
            // visible ones, no move option is added.
            if (visiblePages.size() > 1) {
                int index = visiblePages.indexOf(displayPage);

                if (index >= 0) {
                    if (index > 0) {
                        options.add(moveUpOption);
                    }
                    if (index < visiblePages.size()-1) {
                        options.add(moveDownOption);
                    }
                } else {
                    L.e("onPageClicked page not found in configuration");
                }
            } else {
                L.v("onPageClicked not enough pages to warrant adding 'move' options");
            }

            UserRequest.requestOptions(getActivity(), 0,
                    R.string.display_dlg_set_page_title,
                    options,
                    new UserRequest.OptionListener() {
                        @Override
                        public void onOptionSelected(int optionIndex) {
                            // optionIndex indexes this click's list, which holds three to five
                            // options.
                            UserRequest.Option option = options.get(optionIndex);

                            if (option.equals(setPageOption)) {
                                // The page index is sent as a string and comes back as "extra" in
                                // onActivityResult, where it picks the slot to replace.
                                DisplayPreCfgPageListActivity.launchActivity(getActivity(),
                                        getDisplayConfigurationType(),
                                        "" + displayPage.getPageIndex(),
                                        DISPLAY_NEW_PAGE_REQUEST_CODE);
                            } else if (option.equals(editPageOption)) {
                                DisplayPageEditActivity.launchActivity(getActivity(),
                                        getDisplayConfigurationType(),
                                        displayPage,
                                        DISPLAY_EDIT_PAGE_REQUEST_CODE);
                            } else if (option.equals(delPageOption)) {
                                // Delete only runs after a yes in the confirmation dialog, which
                                // reuses the delete option's icon.
                                UserRequest.confirm(getActivity(),
                                        option.getIcon(),
                                        R.string.display_dlg_del_page_title,
                                        R.string.display_dlg_del_page_desc,
                                        R.string.display_cfg_yes,
                                        R.string.display_cfg_no,
                                        new UserRequest.ConfirmationListener() {
                                            @Override
                                            public void onConfirmation() {
                                                mDisplayConfiguration.removePage(displayPage);
                                                saveDisplayConfiguration();
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });
                            } else if (option.equals(moveUpOption)) {
                                // Moving is a remove followed by an insert at the page's index
                                // minus one; move down does the same with plus one.
                                mDisplayConfiguration.removePage(displayPage);
                                mDisplayConfiguration.insertPage(displayPage, displayPage.getPageIndex()-1);
                                saveDisplayConfiguration();
                                mAdapter.notifyDataSetChanged();
                            } else if (option.equals(moveDownOption)) {
                                mDisplayConfiguration.removePage(displayPage);
                                mDisplayConfiguration.insertPage(displayPage, displayPage.getPageIndex()+1);
                                saveDisplayConfiguration();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Reached only if the chosen option matches none of the five
                                // fields.
                                throw new AssertionError("Unexpected option index " + optionIndex);
                            }
                        }
                    });
        }

    };

}
