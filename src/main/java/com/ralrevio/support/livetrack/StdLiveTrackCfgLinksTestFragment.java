/*
 * Lists the live-track links held by StdLiveTrackLinksManager and lets the user refresh, create
 * and delete them through that manager. Pull-to-refresh fetches, the floating menu creates a
 * permanent or midnight-expiring link, and a swipe deletes; each request passes the single
 * mNetResultCallback, which alerts the result and re-reads the manager's links. refreshItems is
 * the only place mLinks is replaced, and it also clears the refresh spinner and busy overlay.
 * Tapping a row shares that link's URL.
 */
package com.ralrevio.support.livetrack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetResult.NetResultCallback;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudLiveTrackLink;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.share.ShareUtils;
import com.ralrevio.support.view.StdFloatingMenuButton.StdFloatingMenuOption;
import com.ralrevio.support.view.StdFloatingMenuButton.StdFloatingMenuOptionSimple;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdListViewItem.OnStdListViewItemClickListener;
import com.ralrevio.support.view.StdRecyclerView.StdRecyclerViewHolder;
import com.ralrevio.support.view.StdTextView;
import com.ralrevio.support.view.UserRequest;

import java.util.List;

public class StdLiveTrackCfgLinksTestFragment extends StdListFragment {

	private static final String TAG = "StdLiveTrackCfgLinksTestFragment";
	
	private static final Logger L = new Logger(TAG);

	/**
	 * Starts empty so getItemCount is 0 before the first refresh; refreshItems replaces it whole
	 * rather than changing it in place.
	 */
	private ReadOnlyArray<CloudLiveTrackLink> mLinks = new ReadOnlyArray<CloudLiveTrackLink>();
	
	private final NetResultCallback mNetResultCallback = new NetResultCallback() {
		@Override
		public void onComplete(NetResult netResult) {
			// The result can arrive after the activity has finished; returning early skips the
			// alert and the refresh, which both need a live activity.
			if (getActivityNotFinished() == null) {
				return;
			}
			
			L.ve(netResult.success(), "<< NetResultCallback onComplete", netResult);
			UserRequest.alertCloudResult(getActivityNonNull(), netResult);
			refreshItems();
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads on each start so the list shows whatever the manager currently holds, without
		// waiting for a network call.
		refreshItems();
	}
	
	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	protected Object getTitleLine1() {
		return "LIVE TRACK LINKS";
	}
	
	@Override
	protected Object getTitleLine2() {
		return "MANAGE YOUR LIVE TRACK LINKS";
	}

	@Override
	protected View getEmptyView() {
		StdTextView view = new StdTextView(getActivityNonNull());
		view.setText("NO LIVE TRACK LINKS");
		return view;
	}

	@Override 
	protected int isPullToRefreshEnabled() {
		return 10000;
	}
	
	@Override
	protected boolean onPullToRefresh() {
		L.v(">> StdLiveTrackLinksManager fetchLinks in onPullToRefresh");
		StdLiveTrackLinksManager.get().fetchLinks(mNetResultCallback);
		return true;
	}
	
	@Override
	protected boolean isItemSwipeEnabled() {
		return true;
	}
	
	@Override
	protected void onItemSwiped(int viewHolderPosition) {
		L.i("onItemSwiped", viewHolderPosition);
		// The adapter position indexes mLinks directly; a null result is logged and nothing is
		// deleted.
		final CloudLiveTrackLink link = mLinks.get(viewHolderPosition);
		if (link == null) {
			L.e("onItemSwiped no item at", viewHolderPosition);
			return;
		}
		
		StdLiveTrackLinksManager.get().deleteLink(link, mNetResultCallback);
		// The overlay is hidden again by refreshItems when the callback runs.
		showBusyOverlay(10000);
	}
	
	@Override
	protected int getFloatingButtonIconId() {
		return R.drawable.ic_add_white_48dp;
	}
	
	@Override
	protected List<StdFloatingMenuOption> getStdFloatingMenuOptions() {
		List<StdFloatingMenuOption> lst = new Array<StdFloatingMenuOption>();
		lst.add(new StdFloatingMenuOptionSimple("PERMANENT"));
		lst.add(new StdFloatingMenuOptionSimple("TODAY ONLY"));
		return lst;
	}
	
	@Override
	protected void onFloatingMenuOptionSelected(int selectedPosition, StdFloatingMenuOption option) {
		TimeInstant expiresAt = null;
		
		// Position 0 and any unknown position create a permanent link with a null expiry, and
		// position 1 expires at the next midnight; this order must match
		// getStdFloatingMenuOptions.
		switch (selectedPosition) {
			default:
			case 0:
				break;
			case 1:
				expiresAt = TimeInstant.nextMidnight();
				break;
		}
		
		L.v(">> StdLiveTrackLinksManager createLink in onOptionSelected");
		StdLiveTrackLinksManager.get().createLink(expiresAt, mNetResultCallback);
		showBusyOverlay(10000);
	}

	@Override
	protected int getItemCount() {
		return mLinks.size();
	}

	@Override
	protected StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
		StdListViewItem stdViewItem = new StdListViewItem(context);
		stdViewItem.setCardMode(true);
		return new StdRecyclerViewHolder(stdViewItem, null);
	}

	@Override
	protected void onItemPopulate(final StdRecyclerViewHolder holder, int position) {
		final CloudLiveTrackLink link = mLinks.get(position);
		if (link == null) {
			return;
		}
		
		String token = link.getToken();
		TimeInstant expiresAt = link.getExpiresAt();

		StdListViewItem stdListViewItem = (StdListViewItem) holder.getItemView();
		
		stdListViewItem.setModeLaunch();
		stdListViewItem.setLine1(token, false);

		if (expiresAt != null) {
			// Links with no expiry show "Never expires" instead.
			stdListViewItem.setLine2(expiresAt.format("yyyy/MM/dd HH:mm:ss"), false);
		} else {
			stdListViewItem.setLine2("Never expires", false);
		}
		
		// The link is kept as the view's tag so the click reads the link bound by the latest
		// populate, which stays correct when rows are recycled.
		stdListViewItem.setTag(link);
		stdListViewItem.setOnStdListViewItemClickListener(new OnStdListViewItemClickListener() {
			@Override
			public void onClick(StdListViewItem item) {
				CloudLiveTrackLink link = (CloudLiveTrackLink) item.getTag();
				
				String url = link.getUrl();
				ShareUtils.shareLink(getActivityNonNull(), "SHARE", "SHARE", url);
			}
		});
	}
	
	private void refreshItems() {
		// The snapshot is swapped first, then the spinner and overlay are cleared, and only then
		// is the adapter notified so it counts and binds from the new list.
		mLinks = StdLiveTrackLinksManager.get().getLinks();
		setPullToRefreshing(false);
		hideBusyOverlay();
		notifyDataSetChanged();
	}
}
