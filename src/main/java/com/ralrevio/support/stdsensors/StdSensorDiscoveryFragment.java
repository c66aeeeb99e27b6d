/*
 * Shows a live list of the known sensors, with each one's display name and connection state, while
 * discovery runs. onStart begins discovery under a wake lock, starts the discovery and sensor
 * listeners and does a first refresh; onStop undoes both. Every sensor event rebuilds the local
 * list from the sensor manager and notifies the adapter. The item callbacks then read that list by
 * position.
 */
package com.ralrevio.support.stdsensors;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;

public class StdSensorDiscoveryFragment extends StdListFragment {

    private static final String TAG = "StdSensorDiscoveryFragment";
    private static final Logger L = new Logger(TAG);

    @SuppressWarnings("FieldCanBeLocal")
    private static final StdDiscoveryWakeLock WAKE_LOCK = new StdDiscoveryWakeLock() {

        @Nullable
        @Override
        public Long getMaxAgeMs() {
            return null;
        }

    };

    /**
     * Snapshot of the manager's sensors. getItemCount and onItemPopulate read from it, so it must
     * be rebuilt before the adapter is notified.
     */
    private final Array<StdSensor> mStdSensors;

    private final StdDiscoveryManager.Listener mStdDiscoveryManagerListener;
    private final StdSensor.Listener mStdSensorListener;

    public StdSensorDiscoveryFragment() {
        mStdSensors = new Array<>();
        mStdDiscoveryManagerListener = new StdDiscoveryManager.Listener() {

            @Override
            protected void onDiscoveryStateChanged(boolean discovering) {
                L.i("<< StdDiscoveryManager onDiscoveryStateChanged");
            }

        };

        mStdSensorListener = new StdSensor.Listener() {

            @Override
            protected void onAvailabilityChanged(int sensorId, boolean available) {
                L.i("<< StdSensor onAvailabilityChanged", sensorId, available);
                // Every sensor event, whatever its kind, triggers a full rebuild of the list
                // rather than an update of one row.
                refreshItems();
            }

            @Override
            protected void onConnectionStateChanged(int sensorId, HardwareConnectorEnums.SensorConnectionState state) {
                L.i("<< StdSensor onConnectionStateChanged", sensorId, state);
                refreshItems();
            }

            @Override
            protected void onMerged(int sensorId) {
                L.i("<< StdSensor onMerged", sensorId);
                refreshItems();
            }

            @Override
            protected void onRequestedStateChanged(int sensorId, boolean requested) {
                L.i("<< StdSensor onRequestedStateChanged", sensorId, requested);
                refreshItems();
            }

        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Discovery starts before the listeners are registered. refreshItems runs last, so sensors
        // that are already known appear without waiting for an event.
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK);

        Activity activity = getActivityNonNull();

        mStdDiscoveryManagerListener.start(activity);
        mStdSensorListener.start(activity);
        refreshItems();
    }

    @Override
    public void onStop() {
        super.onStop();

        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK);

        mStdDiscoveryManagerListener.stop();
        mStdSensorListener.stop();
    }

    private void refreshItems() {
        // Clear followed by addAll replaces the whole list. A sensor that the manager no longer
        // returns drops out on the next rebuild.
        mStdSensors.clear();
        mStdSensors.addAll(StdSensorManager.get().getSensors());
        notifyDataSetChanged();
    }

    public static Fragment create() {
        return new StdSensorDiscoveryFragment();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(Context context, ViewGroup parent, int viewType) {
        StdListViewItem itemView = new StdListViewItem(context);
        // Value mode is set when the row is created, so onItemPopulate can put the connection
        // state into the value slot.
        itemView.setModeValue();
        return new StdRecyclerView.StdRecyclerViewHolder(itemView, null);
    }

    @Override
    protected void onItemPopulate(StdRecyclerView.StdRecyclerViewHolder stdRecyclerViewHolder, int position) {
        StdSensor stdSensor = mStdSensors.get(position);
        StdListViewItem itemView = (StdListViewItem) stdRecyclerViewHolder.getItemView();
        itemView.setLine1(stdSensor.getDisplayName(), false);
        // The connection state is passed to setValue directly, with the same false flag used for
        // the name line.
        itemView.setValue(stdSensor.getConnectionState(), false);
    }

    @Override
    protected int getItemCount() {
        return mStdSensors.size();
    }

}
