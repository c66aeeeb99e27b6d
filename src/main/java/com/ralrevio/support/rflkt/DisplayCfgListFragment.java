/*
 * Lists the stored display configurations for the activity's device type and lets the user select,
 * edit, delete, copy, rename and create them. onCreateView builds a DisplayCfgDataStore for the
 * type and a DisplayCfgListAdapter wired to mDisplayCfgListAdapterListener. refresh rebuilds the
 * adapter's rows from the store and marks the one selected for the current workout profile. Each
 * listener action changes the store and then calls refresh, while edit and new hand off to
 * DisplayCfgEditActivity; onResume refreshes again so changes made there appear on return. The
 * type and profile come from the hosting DisplayCfgListActivity, so this fragment only works
 * inside that activity.
 */
package com.ralrevio.support.rflkt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.view.UserRequest;

public class DisplayCfgListFragment extends Fragment {

    private final static Logger L = new Logger("DisplayCfgListFragment");

    private DisplayCfgDataStore mDataStore;
    private ListView mListView;
    private DisplayCfgListAdapter mAdapter;

    /**
     * Passed both to the adapter constructor and to every addItem call; each callback acts on the
     * item's configuration id.
     */
    private final DisplayCfgListAdapter.Listener mDisplayCfgListAdapterListener = new DisplayCfgListAdapter.Listener() {
        @Override
        public void onItemSelected(@NonNull DisplayCfgListAdapter.Item item) {
            // The selection is stored per workout profile, and the profile is passed to the store
            // unchanged even when it is null.
            mDataStore.setSelectedConfigurationId(getWorkoutProfile(), item.getDisplayConfigurationId());
            refresh();
        }

        @Override
        public void onEditRequested(@NonNull DisplayCfgListAdapter.Item item) {
            DisplayCfgEditActivity.launch(getActivity(), getDisplayCfgType(), item.getDisplayConfigurationId());
        }

        @Override
        public void onDeleteRequested(@NonNull DisplayCfgListAdapter.Item item) {
            final FragmentActivity context = getActivity();
            // The id is captured now, so the confirmation callback deletes this configuration even
            // if the list is refreshed before the user answers.
            final String dispCfgId = item.getDisplayConfigurationId();
            UserRequest.confirm(context, 0,
                    R.string.display_dlg_delete_title,
                    R.string.display_dlg_delete_desc,
                    R.string.display_cfg_yes,
                    R.string.display_cfg_no,
                    new UserRequest.ConfirmationListener() {
                        @Override
                        public void onConfirmation() {
                            mDataStore.deleteConfiguration(dispCfgId);
                            refresh();
                        }
                    });
        }

        @Override
        public void onCopyRequested(@NonNull DisplayCfgListAdapter.Item item) {
            final Context context = getActivity();
            final String dispCfgId = item.getDisplayConfigurationId();
            // The suggested name is the current name plus " (copy)", so Road is offered as Road
            // (copy), which the user can edit.
            final String copyName = mDataStore.getConfigurationName(dispCfgId) + " (copy)";

            UserRequest.requestText(context, 0,
                    R.string.display_dlg_copy_title,
                    R.string.display_dlg_copy_desc,
                    copyName, R.string.display_dlg_copy_hint,
                    new UserRequest.TextListener() {
                        @Override
                        public void onText(@NonNull String name) {
                            // Trimmed before both checks, so "  Road  " is treated as Road and
                            // input made only of spaces counts as empty.
                            name = name.trim();

                            // Verify name is not empty and does not exist
                            if (name.isEmpty()) {
                                final int title = R.string.display_dlg_err_empty_name_title;
                                final int desc = R.string.display_dlg_err_empty_name_desc;
                                UserRequest.showMessage(context, 0, title, desc);
                                return;
                            }

                            // A failed check shows a message and returns without changing the
                            // store or the list.
                            if (mDataStore.containsConfigurationWithName(name)) {
                                final int title = R.string.display_dlg_err_name_exists_title;
                                final int desc = R.string.display_dlg_err_name_exists_desc;
                                UserRequest.showMessage(context, 0, title, desc);
                                return;
                            }

                            // Only a trimmed, non-empty name that no stored configuration already
                            // uses reaches the store.
                            mDataStore.duplicateConfiguration(dispCfgId, name);
                            refresh();
                        }
                    });
        }

        @Override
        public void onRenameRequested(@NonNull DisplayCfgListAdapter.Item item) {
            final Context context = getActivity();
            final String dispCfgId = item.getDisplayConfigurationId();
            final String cfgName = mDataStore.getConfigurationName(dispCfgId);

            UserRequest.requestText(context, 0,
                    R.string.display_dlg_rename_title,
                    R.string.display_dlg_rename_desc,
                    cfgName, R.string.display_dlg_rename_hint,
                    new UserRequest.TextListener() {
                        @Override
                        public void onText(@NonNull String name) {
                            name = name.trim();

                            // Verify name is not empty and does not exist
                            if (name.isEmpty()) {
                                final int title = R.string.display_dlg_err_empty_name_title;
                                final int desc = R.string.display_dlg_err_empty_name_desc;
                                UserRequest.showMessage(context, 0, title, desc);
                                return;
                            }

                            if (mDataStore.containsConfigurationWithName(name)) {
                                final int title = R.string.display_dlg_err_name_exists_title;
                                final int desc = R.string.display_dlg_err_name_exists_desc;
                                UserRequest.showMessage(context, 0, title, desc);
                                return;
                            }

                            mDataStore.renameConfiguration(dispCfgId, name);
                            refresh();
                        }
                    });
        }
    };


    //*********************************************************************************************
    // Fragment Lifecycle
    //*********************************************************************************************

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.display_cfg_list_menu, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        L.d("onCreateView");
        View root = inflater.inflate(R.layout.display_cfg_list_fragment, null);

        // The store is created here, so refresh, onResume and all listener callbacks depend on
        // onCreateView having run first.
        mDataStore = new DisplayCfgDataStore(getDisplayCfgType(), getActivity());

        mListView = root.findViewById(R.id.dclf_listview);
        mAdapter = new DisplayCfgListAdapter(getActivity(), mDataStore, mDisplayCfgListAdapterListener);
        mListView.setAdapter(mAdapter);

        refresh();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int i = item.getItemId();

        // Only the add action is handled; other items return false so the activity can handle
        // them, including the up arrow.
        if (i == R.id.display_cfg_list_action_add) {
            onNewConfigClick();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up edits made in DisplayCfgEditActivity; on first display
        // refresh therefore runs twice, once here and once in onCreateView.
        refresh();
    }

    //*********************************************************************************************
    // Refresh
    //*********************************************************************************************

    public void refresh() {
        final String selectedDisplayCfgId = mDataStore.getSelectedConfigurationId(getWorkoutProfile());

        // Rows are rebuilt from scratch each time; every row is editable, while isValid and
        // isSelected come from the store.
        mAdapter.clear();

        for (final String displayCfgId : mDataStore.getConfigurationIds()) {
            boolean isEditable = true;
            boolean isValid = mDataStore.isConfigurationValid(displayCfgId);
            // Called on the stored id, so a null selected id simply leaves no row selected.
            boolean isSelected = displayCfgId.equals(selectedDisplayCfgId);
            mAdapter.addItem(displayCfgId, isEditable, isValid, isSelected, mDisplayCfgListAdapterListener);
        }

        mAdapter.notifyDataSetChanged();
    }

    @DisplayCfgType.DisplayCfgTypeEnum
    private int getDisplayCfgType() {
        // The cast requires the host activity to be a DisplayCfgListActivity.
        return ((DisplayCfgListActivity) getActivity()).getDisplayCfgType();
    }

    @Nullable
    private String getWorkoutProfile() {
        return ((DisplayCfgListActivity) getActivity()).getWorkoutProfile();
    }


    private void onNewConfigClick() {
        final Context context = getActivity();

        final AlertDialog.Builder builder = UserRequest.builder(context, 0, context.getString(R.string.display_dlg_new_title));

        final EditText cfgNameEditText = new EditText(context);
        // The default name is selected so that typing replaces it.
        cfgNameEditText.setText("New Config");
        cfgNameEditText.setHint(context.getString(R.string.display_dlg_new_hint));
        cfgNameEditText.selectAll();
        cfgNameEditText.requestFocus();

        // Type
        final TextView typeTitle = UserRequest.buildTextView(context, "Type");
        final RadioGroup typeRadioGroup = new RadioGroup(context);
        typeRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton radioButton;

        radioButton = new RadioButton(context);
        radioButton.setText("Empty");
        // -2 is WRAP_CONTENT; a width of 0 with weight 1 gives the two buttons equal halves of the
        // row.
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(0, -2, 1f));
        typeRadioGroup.addView(radioButton);
        final RadioButton empty = radioButton;

        radioButton = new RadioButton(context);
        radioButton.setText("Default");
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(0, -2, 1f));
        typeRadioGroup.addView(radioButton);

        // check needs the id the button received when it was added to the group; Empty is the
        // initial choice.
        typeRadioGroup.check(empty.getId());

        final View layout = UserRequest.buildLayout(context, R.string.display_dlg_new_desc,
                cfgNameEditText, typeTitle, typeRadioGroup);

        builder.setView(layout);

        builder.setNegativeButton(context.getString(R.string.display_cfg_cancel), null);
        builder.setPositiveButton(context.getString(R.string.display_cfg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The name is trimmed and checked for emptiness and for an existing name, exactly
                // as in copy and rename.
                final String cfgName = cfgNameEditText.getText().toString().trim();

                // Verify name
                if (cfgName.isEmpty()) {
                    final int title = R.string.display_dlg_err_empty_name_title;
                    final int desc = R.string.display_dlg_err_empty_name_desc;
                    UserRequest.showMessage(context, 0, title, desc);
                    // The dialog still closes after this click, so after an error the user has to
                    // open the new-configuration dialog again.
                    return;
                }

                if (mDataStore.containsConfigurationWithName(cfgName)) {
                    final int title = R.string.display_dlg_err_name_exists_title;
                    final int desc = R.string.display_dlg_err_name_exists_desc;
                    UserRequest.showMessage(context, 0, title, desc);
                    return;
                }

                // The second argument is true when Empty is chosen and false when Default is
                // chosen.
                final DisplayConfiguration newConfig = mDataStore.buildDefaultEmptyConfiguration(cfgName, empty.isChecked());
                // Selection is recorded before saving, by the new configuration's id.
                mDataStore.setSelectedConfigurationId(getWorkoutProfile(), newConfig.getId());
                mDataStore.saveConfiguration(newConfig);

                // Opens the editor for the new configuration right after it is saved.
                DisplayCfgEditActivity.launch(getActivity(), mDataStore.getConfigurationType(), newConfig.getId());
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Keeps the soft keyboard shown for the name field; the window is asked for after show().
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
