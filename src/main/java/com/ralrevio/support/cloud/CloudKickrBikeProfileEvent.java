/*
 * Each event is a flat JSON object paired with the file it lives in. The object holds the change
 * type, profile id, change time, optional profile name, and the in_fit and out_fit values set
 * after construction. A new event derives its file name from the change time and type, while an
 * event read back keeps the file it came from, so the caller can find that file again through
 * getFile after an upload. save wraps the JSON and posts it synchronously to the events endpoint.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;

import org.json.JSONObject;

/**
 * A change of a KICKR BIKE profile (a manual change, or a bike fit of some type), kept as a JSON
 * file in the events folder until it is uploaded. The change type is 5 for a manual change, else
 * the bike fit type.
 */
public class CloudKickrBikeProfileEvent extends CloudObject {

    private static final String TAG = "CloudKickrBikeProfileEvent";

    @NonNull
    private final File mFile;

    /**
     * A new event, whose file will be created in folder.
     */
    public CloudKickrBikeProfileEvent(@NonNull CloudId cloudId,
                                      @NonNull File folder,
                                      int changeType,
                                      @NonNull String profileCfgId,
                                      @NonNull TimeInstant changeTime,
                                      @NonNull CruxKickrBikeProfileCfg profileCfg) {
        super(cloudId);
        put("change_type", changeType);
        put("profile_id", profileCfgId);
        putTimeInstant("change_time", changeTime);
        final String name = profileCfg.getName();
        // A profile with no name leaves profile_name out of the JSON rather than sending null.
        if (name != null) {
            put("profile_name", name);
        }
        // The ms and the type keep two events of the same second apart.
        mFile = new File(folder, StdFileManager.getTimeStampedFilename(changeTime,
                changeTime.asMs() + "-" + changeType + "-" + TAG + ".json"));
    }

    /**
     * An event read back from its file.
     */
    public CloudKickrBikeProfileEvent(@NonNull CloudId cloudId, @NonNull File file, @NonNull JSONObject jsonObject) {
        super(cloudId, jsonObject);
        mFile = file;
    }

    @NonNull
    public File getFile() {
        return mFile;
    }

    /**
     * The text to write into mFile; the file constructor takes it back as a JSONObject.
     */
    public String getJsonString() {
        return getRaw().toString();
    }

    public int getChangeType() {
        // -1 when the JSON has no change_type.
        return getInteger("change_type", -1);
    }

    @Nullable
    public TimeInstant getChangeTime() {
        return getTimeInstant("change_time");
    }

    @Nullable
    public String getProfileId() {
        return getString("profile_id");
    }

    /**
     * The in_fit setters record the inputs of a bike fit and setOutFitResultCode records its
     * outcome. They only write into the JSON, so they must run before save or getJsonString for
     * their values to be included.
     */
    public void setInFitUserHeightCm(double heightCm) {
        put("in_fit_user_height_cm", heightCm);
    }

    public void setInFitUserInseamLengthCm(double inseamLengthCm) {
        put("in_fit_user_inseam_length_cm", inseamLengthCm);
    }

    public void setInFitUserPosition(int position) {
        put("in_fit_user_position", position);
    }

    public void setInFitBikeSeatXMm(double mm) {
        put("in_fit_bike_seat_x_mm", mm);
    }

    public void setInFitBikeSeatYMm(double mm) {
        put("in_fit_bike_seat_y_mm", mm);
    }

    public void setInFitBikeHandleBarXMm(double mm) {
        put("in_fit_bike_handlebar_x_mm", mm);
    }

    public void setInFitBikeHandleBarYMm(double mm) {
        put("in_fit_bike_handlebar_y_mm", mm);
    }

    public void setOutFitResultCode(int resultCode) {
        put("out_fit_result_code", resultCode);
    }

    /**
     * Posts the event, nested under "kickr_bike_profile_event"; blocks until the cloud answers.
     */
    public NetResult save() {
        final CloudId cloudId = getCloudId();
        final CloudUrl url = CloudServerType.getKickrBikeProfileEventsUrl(cloudId.getCloudServerType());
        final CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);

        // The cloud expects the event one level down, so the wrapper is built fresh and this
        // object's JSON stays flat for the file.
        final JsonObject root = new JsonObject();
        root.put("kickr_bike_profile_event", getJson());
        request.set(root.getRaw());

        return request.executeSync();
    }

    @NonNull
    @Override
    public String toString() {
        return "CloudKickrBikeProfileEvent [" + getChangeType() + " " + getProfileId() + " " + mFile.getName() + "]";
    }
}
