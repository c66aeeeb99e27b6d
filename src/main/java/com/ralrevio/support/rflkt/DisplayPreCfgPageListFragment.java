/*
 * Lists the preconfigured pages for the host activity's configuration type and returns the page
 * the user taps. onCreateView builds the adapter, loads the raw-resource configuration that
 * matches the type and fills the adapter with its pages. The click listener serializes the chosen
 * page to JSON and puts it in the activity result together with the caller's "extra" value, then
 * finishes the activity.
 */
package com.ralrevio.support.rflkt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;

public class DisplayPreCfgPageListFragment extends Fragment {

    private static final String TAG = "DisplayPreCfgPageListFragment";
    private static final Logger L = new Logger(TAG);

    /**
     * the code to use when launching a list of pre-configured pages
     */
    public static final int DISPLAY_LAYOUT_SELECTION_REQUEST_CODE = 23;

    private ListView mListView;

    private DisplayCfgEditFragmentPopupsAdapter mAdapter;

    public int getDisplayConfigurationType() {
        // Requires the host to be DisplayPreCfgPageListActivity.
        return ((DisplayPreCfgPageListActivity) getActivity()).getDisplayConfigurationType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.display_pre_cfg_page_list_fragment, null);

        mListView = (ListView) view.findViewById(R.id.dpcplf_list);
        // The adapter gets the same configuration type that chooses the resource below, so the
        // rows are drawn for the device whose pages are listed.
        mAdapter = new DisplayCfgEditFragmentPopupsAdapter(inflater.getContext(), false, getDisplayConfigurationType());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        final DisplayConfiguration displayConfiguration;

        final int displayConfigurationType = getDisplayConfigurationType();
        // Each of the three known types loads its own preconfigured resource; any other value
        // throws AssertionError, so view creation fails instead of showing an empty list.
        switch (displayConfigurationType) {
            case 0:
                displayConfiguration = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(), R.raw.display_cfg_echo_preconfigured);
                break;
            case 1:
                displayConfiguration = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(), R.raw.display_cfg_rflkt_preconfigured);
                break;
            case 2:
                displayConfiguration = DisplayConfiguration.fromRawResource(inflater.getContext().getResources(), R.raw.display_cfg_timex_preconfigured);
                break;
            default:
                throw new AssertionError("Unexpected enum constant "+displayConfigurationType);
        }

        // List positions index the page list passed here, which the click listener relies on.
        mAdapter.refresh(displayConfiguration.getPages());

        return view;
    }

    private final OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            L.i("mAdapterListener onClicked");
            // The item at the tapped position is the page itself, cast back from the adapter.
            final DisplayPage page = (DisplayPage) mAdapter.getItem(position);
            final String pageData = page.toJson().toString();
            final Intent intent  = new Intent();
            intent.putExtra(DisplayPreCfgPageListActivity.SELECTED_PAGE_JSON_KEY, pageData);
            // The "extra" value from the launching intent is echoed back so the caller can relate
            // the chosen page to the request it made.
            intent.putExtra("extra", getActivity().getIntent().getStringExtra("extra"));
            final Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, intent);
            // Finishing delivers RESULT_OK and this intent to the launcher's onActivityResult with
            // its request code.
            activity.finish();
        }
    };
}
