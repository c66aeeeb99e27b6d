/*
 * Shows a switch list of share sites, filtered by the mode stored in the fragment arguments, with
 * Wahoo types always left out. Each switch is checked when the site is authorized. Toggling it
 * either asks for confirmation and deauthorizes, or opens the login screen matching the site's
 * auth type. A ShareSiteDataStore listener, registered from onStart to onStop, rebuilds the list
 * on any auth change, and onResume rebuilds it as well. refreshView and the title getters read the
 * arguments bundle, so instances are expected to come from create().
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;
import com.ralrevio.support.view.UserRequest;

import java.util.ArrayList;
import java.util.List;

public class ShareSiteFragment extends StdListFragment {

    private static final Logger L = new Logger("ShareSiteFragment");

    private static final String TAG = "ShareSiteFragment";

    @Override
    protected String TAG() {
        return TAG;
    }

    public enum ShareSiteFragmentMode {
        ALL, ROUTES_ONLY, PLANS_ONLY
    }

    public interface Parent {

        void closeBCShareSiteFragment();
    }

    private final List<ShareSiteType> mShareSiteTypes = new ArrayList<>();

    /**
     * Only onAuthChanged is overridden because it fires for SET, NEW and DEL alike, so one rebuild
     * covers all three.
     */
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {
        @Override
        protected void onAuthChanged(@NonNull ShareSiteType siteType) {
            L.i("<< ShareSiteDataStore onAuthChanged", siteType);
            refreshView();
        }
    };

    // VIEW LIFECYCLE

    @Override
    public void onStart() {
        L.i("onStart");
        super.onStart();
        // Paired with stop in onStop, so broadcasts are only handled while the fragment is
        // started.
        mShareSiteDataStoreListener.start(getActivityNonNull());
    }

    @Override
    public void onResume() {
        L.i("onResume");
        super.onResume();
        // Changes made while the listener was stopped, such as during a login activity, are picked
        // up here.
        refreshView();
    }

    @Override
    public void onStop() {
        L.i("onStop");
        super.onStop();
        mShareSiteDataStoreListener.stop();
    }

    // StdListFragment - Adapter

    @Override
    public int getItemCount() {
        return mShareSiteTypes.size();
    }

    @Override
    public StdRecyclerView.StdRecyclerViewHolder onItemCreate(Context context, ViewGroup viewGroup, int position) {
        StdListViewItem itemView = new StdListViewItem(context, true);
        return new StdRecyclerView.StdRecyclerViewHolder(itemView, null);
    }

    @Override
    public void onItemPopulate(StdRecyclerView.StdRecyclerViewHolder holder, int position) {
        // A finishing or missing activity leaves the row unpopulated.
        final Activity activity = getActivityNotFinished();
        if (activity == null) {
            return;
        }

        final ShareSiteType shareSiteType = mShareSiteTypes.get(position);
        if (shareSiteType == null) {
            L.e("populateStdRecyclerViewHolder not item", position);
            return;
        }

        // A fresh ShareSite is built on every bind and captured by the click handler below, so the
        // click acts on the state read at bind time.
        final ShareSite shareSite = shareSiteType.createShareSite(activity);

        StdListViewItem itemView = (StdListViewItem) holder.getItemView();

        // The old handler is removed first, so the setChecked below cannot run a handler left from
        // an earlier binding of this recycled view.
        itemView.setOnStdListViewItemCheckedChangedListener(null);
        itemView.setModeSwitch();
        itemView.setChecked(shareSite.isAuthorized());
        itemView.setIcon(shareSiteType.getIconId());
        itemView.setLine1(shareSiteType.getNameId(), false);

        itemView.setOnStdListViewItemCheckedChangedListener(new StdListViewItem.OnStdListViewItemCheckedChangedListener() {
            @Override
            public void onCheckedChanged(StdListViewItem item, boolean isChecked) {
                // Acts 500 ms after the toggle, letting the switch animation show before the
                // dialog or login screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShareSiteItemClicked(shareSite);
                    }
                }, 500);
            }
        });
    }

    // CLICKS

    private void onShareSiteItemClicked(final ShareSite shareSite) {
        final Activity activity = getActivityNotFinished();
        if (activity == null) {
            L.e("onShareSiteItemClicked no activity");
            return;
        }

        final ShareSiteType shareSiteType = shareSite.getShareSiteType();
        // The switch has already flipped, so dismissing or declining rebuilds the list to show the
        // stored state again.
        if (shareSite.isAuthorized()) {
            L.i("onShareSiteItemClicked while authorized");

            confirmForgetShareSite(activity, shareSite, new UserRequest.ConfirmationListener() {
                @Override
                protected void onConfirmation() {
                    L.i("onConfirmation");
                    shareSite.deauthorize();
                }

                @Override
                protected void onDismiss() {
                    L.i("onDismiss");
                    refreshView();
                }

                @Override
                protected void onNegative() {
                    L.i("onNegative");
                    refreshView();
                }
            });

        } else {
            L.i("onShareSiteItemClicked while not yet authorized");
            ShareSiteAuthType authType = shareSiteType.getAuthType();
            // The switch has no default, so other auth types do nothing and the switch stays
            // flipped until the next refresh. The same request code is passed to every launch.
            switch (authType) {
                case OAUTH:
                    ShareSiteOAuthLoginActivity.launch(activity, shareSiteType, 1234);
                    break;
                case USERNAME_PASSWORD:
                case USERNAME_PASSWORD_ACCESSTOKEN:
                    ShareSiteBasicAuthLoginActivity.launch(activity, shareSiteType, 1234);
                    break;
                case TWITTER:
                    ShareSiteTwitterLoginActivity.launch(activity, 1234);
                    break;
                case GOOGLEFIT:
                    ShareSiteGoogleFitLoginActivity.launch(activity, 1234);
                    break;
            }
        }
    }

    // IMPL

    private void refreshView() {
        // The list is rebuilt from scratch each time, so removed sites disappear.
        mShareSiteTypes.clear();

        ShareSiteFragmentMode mode = (ShareSiteFragmentMode) getArgumentsNonNull().getSerializable(Keys.MODE);

        // A missing mode is reported through assert_ and treated as ALL.
        if (mode == null) {
            Log.assert_();
            mode = ShareSiteFragmentMode.ALL;
        }

        for (ShareSiteType shareSiteType : ShareSiteType.getSortedValues()) {
            // Wahoo types are skipped in every mode.
            if (shareSiteType.isWahoo()) {
                continue;
            }
            switch (mode) {
                case PLANS_ONLY:
                    if (shareSiteType.isPlansProvider()) {
                        mShareSiteTypes.add(shareSiteType);
                    }
                    break;
                case ROUTES_ONLY:
                    if (shareSiteType.isRoutesProvider()) {
                        mShareSiteTypes.add(shareSiteType);
                    }
                    break;
                case ALL:
                    if (shareSiteType.isUploadOrRoutesOrPlansProvider()) {
                        mShareSiteTypes.add(shareSiteType);
                    }
                    break;
            }
        }

        // Rebinding calls onItemPopulate, which rereads each site's authorized state.
        notifyDataSetChanged();
    }

    // GETTERS

    @Override
    protected int getFloatingButtonIconId() {
        // On first launch the floating button shows a forward arrow, and tapping it closes the
        // fragment through the parent.
        if (isIsFirstLaunch()) {
            return R.drawable.ic_arrow_forward_white_48dp;
        }
        return super.getFloatingButtonIconId();
    }

    @Override
    protected Object getTitleLine1() {
        return getArgumentsNonNull().getString(Keys.TITLE1);
    }

    @Override
    protected Object getTitleLine2() {
        return getArgumentsNonNull().getString(Keys.TITLE2);
    }

    @Override
    protected void onFloatingButtonClicked() {
        getParent().closeBCShareSiteFragment();
    }

    // INTERNAL

    private Parent getParent() {
        // With no Parent activity, a no-op Parent is returned, so the floating button does nothing
        // instead of throwing.
        Activity activity = getActivityNotFinished();
        if (activity instanceof Parent) {
            return (Parent) activity;
        }

        // This should never happen

        L.e("getParent no parent");
        return new Parent() {
            @Override
            public void closeBCShareSiteFragment() {
            }
        };
    }

    private boolean isIsFirstLaunch() {
        return getArgumentsNonNull().getBoolean(Keys.IS_FIRST_LAUNCH, false);
    }

    /**
     * Null titles are not stored, so getTitleLine1 and getTitleLine2 then return null.
     */
    public static ShareSiteFragment create(@NonNull ShareSiteFragmentMode mode, boolean isFirstLaunch, @Nullable String title1, @Nullable String title2) {
        ShareSiteFragment fragment = new ShareSiteFragment();

        Bundle arguments = new Bundle();

        arguments.putSerializable(Keys.MODE, mode);
        arguments.putBoolean(Keys.IS_FIRST_LAUNCH, isFirstLaunch);
        if (title1 != null) {
            arguments.putString(Keys.TITLE1, title1);
        }
        if (title2 != null) {
            arguments.putString(Keys.TITLE2, title2);
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    interface Keys {

        String MODE = "mode";
        String TITLE1 = "titleLine1";
        String TITLE2 = "titleLine2";
        String IS_FIRST_LAUNCH = "isFirstLaunch";
    }

    // STATIC HELPER FUNCTIONS

    public static void confirmForgetShareSite(@NonNull Context context, @NonNull final ShareSite shareSite, @NonNull UserRequest.ConfirmationListener confirmationListener) {
        // Inserts the site's localized name into the message; the listener receives the dialog's
        // confirm, negative and dismiss outcomes.
        String message = String.format(context.getString(R.string.Remove_authentication_for_var), shareSite.getShareSiteType().getName(context));
        UserRequest.confirm(context, 0, R.string.Remove_Authentication, message, confirmationListener);
    }

}
