/*
 * Shows the stored display configurations in a list and turns taps into Listener calls. Callers
 * fill it with addItem, and each Item carries its flags and the listener to call. getView builds
 * or reuses a Row, reads the name from DisplayCfgDataStore and wires the click and long-press
 * handlers. showOptions asks the user through UserRequest and maps the chosen option back to a
 * Listener call. Items never change, so a new state needs the items to be added again.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.view.UserRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the stored display configurations: a radio button marking the selected one, the name,
 * and a status line for invalid ones. Tapping a valid row selects it; a long press offers edit,
 * copy, rename and delete (only copy for a configuration that is not editable).
 */
class DisplayCfgListAdapter extends ArrayAdapter<DisplayCfgListAdapter.Item> {

    private static final Logger L = new Logger("DisplayCfgListAdapter");

    /**
     * Callbacks for the user's choices; the adapter only reads names from the data store and
     * changes nothing itself.
     */
    public interface Listener {

        void onItemSelected(@NonNull Item item);

        void onEditRequested(@NonNull Item item);

        void onDeleteRequested(@NonNull Item item);

        void onCopyRequested(@NonNull Item item);

        void onRenameRequested(@NonNull Item item);
    }

    /**
     * One stored configuration and its state when the list was built.
     */
    public static class Item {

        @NonNull
        private final String mDisplayConfigurationId;

        /**
         * Decides whether edit, rename and delete are offered, and whether tapping an invalid row
         * opens the editor.
         */
        private final boolean mEditable;

        /**
         * An invalid item can't be selected, and its row shows the error status.
         */
        private final boolean mValid;

        private final boolean mSelected;

        /**
         * The listener given to addItem, or the adapter's own when that was null.
         */
        @NonNull
        private final Listener mListener;

        Item(@NonNull String displayConfigurationId, boolean editable, boolean valid, boolean selected,
             @NonNull Listener listener) {
            mDisplayConfigurationId = displayConfigurationId;
            mEditable = editable;
            mValid = valid;
            mSelected = selected;
            mListener = listener;
        }

        @NonNull
        public String getDisplayConfigurationId() {
            return mDisplayConfigurationId;
        }

        @NonNull
        @Override
        public String toString() {
            return "Item [" + mDisplayConfigurationId + (mSelected ? " selected" : "") + (mValid ? "" : " invalid") + "]";
        }
    }

    /**
     * Stored as each option's tag, so the choice is found by tag and not by its position, which
     * changes with mEditable.
     */
    private static final int OPTION_EDIT = 0;
    private static final int OPTION_COPY = 1;
    private static final int OPTION_RENAME = 2;
    private static final int OPTION_DELETE = 3;

    @NonNull
    private final DisplayCfgDataStore mDataStore;

    @NonNull
    private final Listener mListener;

    public DisplayCfgListAdapter(@NonNull Context context, @NonNull DisplayCfgDataStore dataStore, @NonNull Listener listener) {
        // Layout resource 0 because getView builds every row in code.
        super(context, 0, new ArrayList<Item>());
        mDataStore = dataStore;
        mListener = listener;
    }

    public void addItem(@NonNull String displayConfigurationId, boolean editable, boolean valid, boolean selected,
                        @Nullable Listener listener) {
        add(new Item(displayConfigurationId, editable, valid, selected, listener != null ? listener : mListener));
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Context context = parent.getContext();
        // A recycled view is reused only when its tag is a Row; otherwise a new row is built.
        final Row row = (convertView != null && convertView.getTag() instanceof Row)
                ? (Row) convertView.getTag() : new Row(context);
        final Item item = getItem(position);
        // A null item gets the row back as it is, without binding.
        if (item == null) {
            return row.mRoot;
        }

        final String name = mDataStore.getConfigurationName(item.mDisplayConfigurationId);
        // Falls back to the id when the data store has no name for it.
        row.mName.setText(name != null ? name : item.mDisplayConfigurationId);
        row.mRadio.setChecked(item.mSelected);
        // An invalid row has its radio and name disabled, while the row itself still takes taps.
        row.mRadio.setEnabled(item.mValid);
        row.mName.setEnabled(item.mValid);
        if (item.mValid) {
            row.mStatus.setVisibility(View.GONE);
        } else {
            row.mStatus.setText(R.string.display_status_error);
            row.mStatus.setVisibility(View.VISIBLE);
        }

        // One handler serves both the row and the radio, so tapping either behaves the same.
        final View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.mValid) {
                    item.mListener.onItemSelected(item);
                } else {
                    // An invalid configuration can't be selected; editing is the way to mend it
                    row.mRadio.setChecked(false);
                    if (item.mEditable) {
                        item.mListener.onEditRequested(item);
                    }
                }
            }
        };
        row.mRoot.setOnClickListener(select);
        row.mRadio.setOnClickListener(select);
        row.mRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOptions(v.getContext(), item);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return row.mRoot;
    }

    private void showOptions(@NonNull Context context, @NonNull final Item item) {
        final List<UserRequest.Option> options = new ArrayList<>();
        // A configuration that is not editable gets only the copy option.
        if (item.mEditable) {
            options.add(new UserRequest.Option(R.drawable.ic_action_edit, context.getString(R.string.display_dlg_set_page_option_edit), OPTION_EDIT));
        }
        options.add(new UserRequest.Option(R.drawable.ic_action_new, context.getString(R.string.display_dlg_copy_title), OPTION_COPY));
        if (item.mEditable) {
            options.add(new UserRequest.Option(R.drawable.ic_action_edit, context.getString(R.string.display_dlg_rename_title), OPTION_RENAME));
            options.add(new UserRequest.Option(R.drawable.ic_action_discard, context.getString(R.string.display_dlg_delete_title), OPTION_DELETE));
        }

        final String name = mDataStore.getConfigurationName(item.mDisplayConfigurationId);
        UserRequest.requestOptions(context, 0, name, options, new UserRequest.OptionListener() {
            @Override
            public void onOptionSelected(int index) {
                // The index points into options as built above; e.g. for a non-editable item the
                // list holds only copy, so index 0 gives OPTION_COPY and onCopyRequested.
                final Object tag = options.get(index).getTag();
                // A tag that is not an Integer gives -1, which only logs an error.
                final int option = (tag instanceof Integer) ? (Integer) tag : -1;
                L.i("onOptionSelected", item, option);
                switch (option) {
                    case OPTION_EDIT:
                        item.mListener.onEditRequested(item);
                        break;
                    case OPTION_COPY:
                        item.mListener.onCopyRequested(item);
                        break;
                    case OPTION_RENAME:
                        item.mListener.onRenameRequested(item);
                        break;
                    case OPTION_DELETE:
                        item.mListener.onDeleteRequested(item);
                        break;
                    default:
                        L.e("onOptionSelected unexpected", option);
                        break;
                }
            }
        });
    }

    /**
     * The views of one row, kept as the row's tag for reuse.
     */
    private static final class Row {

        final LinearLayout mRoot;

        final RadioButton mRadio;

        final TextView mName;

        final TextView mStatus;

        Row(@NonNull Context context) {
            final float density = context.getResources().getDisplayMetrics().density;
            // 12 dp in pixels, e.g. a density of 2.0 gives 24.
            final int padding = Math.round(12 * density);

            mRoot = new LinearLayout(context);
            mRoot.setOrientation(LinearLayout.HORIZONTAL);
            mRoot.setGravity(Gravity.CENTER_VERTICAL);
            mRoot.setPadding(padding, padding, padding, padding);

            mRadio = new RadioButton(context);
            // Not focusable, so the radio doesn't take focus away from the list row.
            mRadio.setFocusable(false);
            mRoot.addView(mRadio);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            mName = new TextView(context);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mName.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(mName);
            mStatus = new TextView(context);
            mStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(mStatus);
            // Width 0 with weight 1 lets the text column take all the width left after the radio.
            mRoot.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // getView recognises a reusable row by this tag.
            mRoot.setTag(this);
        }
    }
}
