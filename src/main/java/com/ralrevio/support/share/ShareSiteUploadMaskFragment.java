/*
 * Shows a settings list where the user turns automatic upload on or off for one app token and
 * picks which authorized upload sites receive uploads. The title view holds the app-level switch,
 * and while it is off getItemCount returns zero and no rows show. refreshView rebuilds the site
 * rows and the linked-account count from ShareSiteDataStore and StdCfgManager. It runs on each
 * resume and on each config change reported while the fragment is started. Positions 0 to
 * mItems.size()-1 are site switches, and the last position is a row that opens the linked-accounts
 * screen.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevio.common.util.Array;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdListViewTitle;
import com.ralrevio.support.view.StdRecyclerView;

/**
 * Init with an arguments Bundle:
 * 
 * * "appToken" -> String
 * * "titleLine1" -> String
 * * "titleLine2" -> String
 */
public class ShareSiteUploadMaskFragment extends StdListFragment {
    private static final String TAG = "ShareSiteUploadMaskFragment";
    
    private String mAppToken;
    private ShareSiteDataStore mDataStore;
    /**
     * Sites shown as switch rows, in the order getAuthorizedSites returns them; refreshView
     * rebuilds this list.
     */
    private final Array<ShareSiteType> mItems = new Array<ShareSiteType>();
    /**
     * The number shown in the linked-accounts row text, also recomputed by refreshView.
     */
    private int mAllShareSiteCount = 0;
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    @Override
    public int getItemCount() {
        // Reads the setting live rather than relying on mItems, so with auto-upload off the count
        // is zero even if mItems still holds rows from an earlier refresh.
        boolean autoUploadEnabled = StdCfgManager.get().isAppAutoUploadEnabled(mAppToken);
        return autoUploadEnabled ? (1 + mItems.size()) : 0;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any refreshView, because onResume relies on it.
        mDataStore = new ShareSiteDataStore(getActivityNonNull());
        
        Bundle args = getArgumentsNonNull();
        // May be null when create got a null token, since the key is then never put.
        mAppToken = args.getString("appToken");
    }
    
    @Override
    public StdRecyclerView.StdRecyclerViewHolder onItemCreate(Context parent, ViewGroup viewGroup, int viewType) {
        // All rows use one view type, and onItemPopulate turns each into either a launch row or a
        // switch row.
        StdListViewItem item = new StdListViewItem(parent, true);
        return new StdRecyclerView.StdRecyclerViewHolder(item, null);
    }
    
    @Override
    public void onItemPopulate(StdRecyclerView.StdRecyclerViewHolder viewHolder, int position) {
        if (getActivityNotFinished() == null) return;
        
        // This is the extra position added by the +1 in getItemCount: the linked-accounts row.
        if (position == mItems.size()) {
            StdListViewItem item = (StdListViewItem) viewHolder.getItemView();
            item.setOnStdListViewItemClickListener(null);
            item.setModeLaunch();
            item.setIcon(0);
            item.setLine1(getStringNonNull(R.string.LINKED_ACCOUNTS), false);
            // Fills the AUTHORIZED format string with mAllShareSiteCount, giving 3 when three
            // counted sites are authorized.
            item.setLine2(String.format(getStringNonNull(R.string.AUTHORIZED), mAllShareSiteCount), false);

            item.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
                @Override
                public void onClick(StdListViewItem view) {
                    Bundle args = getArgumentsNonNull();                
                    // A title is passed only when the fragment was given a titleLine1, and then it
                    // is the LINKED_ACCOUNTS string rather than titleLine1 itself.
                    String title = args.getString("titleLine1") != null ? getStringNonNull(R.string.LINKED_ACCOUNTS) : null;
                    
                    ShareSiteActivity.launch(getActivityNonNull(), ShareSiteFragment.ShareSiteFragmentMode.ALL, title, null);
                }
            });
        } else {
            final ShareSiteType shareSiteType = mItems.get(position);
            if (shareSiteType == null) return;
            
            StdListViewItem item = (StdListViewItem) viewHolder.getItemView();
            // The listener is detached before setChecked, so a listener still bound to the site a
            // recycled view showed earlier cannot react to this row's state.
            item.setOnStdListViewItemCheckedChangedListener(null);
            item.setModeSwitch();
            
            boolean checked = StdCfgManager.get().isUserAutoUploadEnabled(shareSiteType);
            item.setChecked(checked);
            item.setIcon(shareSiteType.getIconId());
            item.setLine1(shareSiteType.getNameId(), false);
            item.setLine2("");
            
            item.setOnStdListViewItemCheckedChangedListener(new StdListViewItem.OnStdListViewItemCheckedChangedListener() {
                @Override
                public void onCheckedChanged(StdListViewItem view, final boolean checked) {
                    // The no-argument Handler posts to the looper of the calling thread. The
                    // config write happens 500 ms after the toggle, using the shareSiteType and
                    // checked values captured at toggle time.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onShareSiteItemClicked(shareSiteType, checked);
                            
                        }
                        
                    }, 500);
                }
            });
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Rebuilds on every resume, which picks up config changes made while the listener was
        // stopped.
        refreshView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is active only between onStart and onStop, and each change it sees triggers
        // refreshView.
        mStdCfgListener.start(getActivityNonNull());
    }

    @Override
    public void onStop() {
        super.onStop();

        mStdCfgListener.stop();
    }
    
    @Override
    protected View getTitleView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivityNonNull());
        
        Bundle args = getArgumentsNonNull();
        String titleLine1 = args.getString("titleLine1");
        String titleLine2 = args.getString("titleLine2");
        
        View titleView = layoutInflater.inflate(R.layout.share_site_upload_mask_fragment_title, null, false);
        
        StdListViewTitle title = (StdListViewTitle) titleView.findViewById(R.id.ssumft_text);
        if (title != null) {
            title.setLine1(titleLine1);
            title.setLine2(titleLine2);
        }
        
        StdListViewItem item = (StdListViewItem) titleView.findViewById(R.id.ssumft_switch);
        // This switch stores the app-level flag, which decides whether getItemCount returns any
        // rows at all.
        item.setChecked(StdCfgManager.get().isAppAutoUploadEnabled(mAppToken));
        item.setOnStdListViewItemCheckedChangedListener(new StdListViewItem.OnStdListViewItemCheckedChangedListener() {
            @Override
            public void onCheckedChanged(StdListViewItem view, boolean checked) {
                StdCfgManager.get().setAppAutoUploadEnabled(mAppToken, checked);
            }
        });
        
        return titleView;
    }
    
    private void onShareSiteItemClicked(ShareSiteType shareSiteType, boolean checked) {
        // Stores the per-site choice; on the next populate, the row's checked state is read back
        // through isUserAutoUploadEnabled.
        StdCfgManager.get().setUserAutoUploadMask(shareSiteType, checked);
    }
    
    private void refreshView() {
        mItems.clear();
        mAllShareSiteCount = 0;
        
        Array<ShareSiteType> authorizedSites = mDataStore.getAuthorizedSites();
        boolean autoUploadEnabled = StdCfgManager.get().isAppAutoUploadEnabled(mAppToken);
        
        if (autoUploadEnabled) {
            for (ShareSiteType shareSiteType : authorizedSites) {
                if (shareSiteType.isUploadProvider()) {
                    mItems.add(shareSiteType);
                }
                // The two checks are independent. A site adds a row when isUploadProvider is true,
                // and adds one to the count when isUploadOrRoutesOrPlansProvider is true and
                // isWahoo is false, so a site may add to both, to either or to neither.
                if (shareSiteType.isUploadOrRoutesOrPlansProvider() && (shareSiteType.isWahoo() == false)) {
                    mAllShareSiteCount++;
                }
            }
        }

        // Notifies even when auto-upload is off, so the list drops to zero rows.
        notifyDataSetChanged();
    }
    
    private final StdCfgManager.Listener mStdCfgListener = new StdCfgManager.Listener() {
        
        @Override
        protected void onCfgChanged(String appToken, int deviceId, StdCfgType stdCfgType, String userId) {
            super.onCfgChanged(appToken, deviceId, stdCfgType, userId);
            
            refreshView();
        }
        
    };
    
    public static ShareSiteUploadMaskFragment create(String appToken, String titleLine1, String titleLine2) {
        ShareSiteUploadMaskFragment frag = new ShareSiteUploadMaskFragment();
        
        Bundle args = new Bundle();
        
        // Null arguments are left out, so the matching getString calls later return null.
        if (appToken != null) args.putString("appToken", appToken);
        if (titleLine1 != null) args.putString("titleLine1", titleLine1);
        if (titleLine2 != null) args.putString("titleLine2", titleLine2);
        frag.setArguments(args);
        
        return frag;
    }
    
}
