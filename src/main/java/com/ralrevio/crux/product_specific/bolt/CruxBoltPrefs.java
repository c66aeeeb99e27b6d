/*
 * Wraps a native preferences container that groups sensor, user and app CruxPrefs with registered
 * routes, plans, points of interest and a power zone configuration. The container can be persisted
 * to a directory with load and save, or converted to and from bytes with encode and decode. Lookup
 * and register methods return null when native code hands back handle 0; otherwise they wrap the
 * handle in a new CruxPrefs. List getters skip zero entries and return an empty list when native
 * code returns no array.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.utility.CruxPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;

import java.util.ArrayList;
import java.util.List;

public class CruxBoltPrefs extends CruxObject {
    private static final String TAG = "CruxBoltPrefs";

    @Override
    protected String TAG() {
        return TAG;
    }

    private native long create_cpp_obj();
    private native long create_cpp_obj_from_c_obj(long cObj, boolean owned);
    private native void destroy_cpp_obj(long cppObj);
    private native long get_c_obj(long cppObj);

    /**
     * Native encode delivers its output through a CruxResponse rather than through its return
     * value; the public encode reads it from there.
     */
    private native boolean encode(long cppObj);
    private native boolean decode(long cppObj, byte[] bytes, int len);


    private native boolean load(long cppObj, String dir);
    private native boolean save(long cppObj, String dir);

    private native int[] get_sensor_ids(long cppObj);
    private native long get_sensor_prefs(long cppObj, int deviceType);
    private native long register_sensor_prefs(long cppObj, int deviceType);

    private native int[] get_profile_ids(long cppObj);
    private native long register_user_prefs(long cppObj);
    private native long get_user_prefs(long cppObj);

    private native void register_route(long cppObj, long cObj);
    private native long[] get_crux_routes(long cppObj);
    private native void register_plan(long cppObj, long cObj);
    private native long[] get_crux_bolt_plans(long cppObj);
    private native void register_poi(long cppObj, long cObj);
    private native long[] get_crux_bolt_pois(long cppObj);
    private native void register_power_zone_cfg(long cppObj, long cObj);

    private native long get_app_prefs(long cppObj, int appId);
    private native long register_app_prefs(long cppObj, int appId);

    //==============================================================================================

    public CruxBoltPrefs() {
        initCppObj(create_cpp_obj());
    }

    public CruxBoltPrefs(long cObj, boolean owned) {
        initCppObj(create_cpp_obj_from_c_obj(cObj, owned));
    }

    /**
     * Runs native encoding, then fetches the response with getCruxResponse(1) and copies its
     * encode integer array into bytes. Each integer keeps only its low eight bits, so 200 becomes
     * -56, and a null element leaves that byte 0. Returns null when either the response or the
     * array is missing.
     */
    public byte[] encode() {
        encode(mCppObj);
        CruxResponse cr = getCruxResponse(1);
        if (cr == null) {
            Log.e(TAG, "encode no cruxResponse 0");
            return null;
        }

        CruxResponseArray cra = cr.getArray("encode");
        if (cra == null) {
            Log.e(TAG, "encode no array");
            return null;
        }

        int cnt = cra.size();
        byte[] bytes = new byte[cnt];
        for (int i = 0; i < cnt; i++) {
            Integer val = cra.getInteger(i);
            if (val != null) {
                bytes[i] = val.byteValue();
            }
        }

        return bytes;
    }

    /**
     * Passes the whole array together with its length, and returns the success flag reported by
     * native code.
     */
    public boolean decode(@NonNull byte[] bytes) {
        return decode(mCppObj, bytes, bytes.length);
    }

    /**
     * load and save both take a directory path and return the native success flag.
     */
    public boolean load(@NonNull String dir) {
        return load(mCppObj, dir);
    }

    public boolean save(@NonNull String dir) {
        return save(mCppObj, dir);
    }

    public long getCObj() {
        return get_c_obj(mCppObj);
    }

    /**
     * Never returns null: a null from native code becomes an empty array, as in getProfileIds.
     */
    public @NonNull int[] getSensorIds() {
        int[] sensors = get_sensor_ids(mCppObj);
        return sensors != null ? sensors : new int[]{};
    }

    /**
     * Returns null when native code returns handle 0; otherwise the handle is wrapped in a new
     * CruxPrefs.
     */
    @Nullable
    public CruxPrefs getSensorPrefs(int deviceType) {
        long cruxPrefs = get_sensor_prefs(mCppObj, deviceType);

        if (cruxPrefs == 0L) {
            return null;
        } else {
            return new CruxPrefs(cruxPrefs);
        }
    }

    /**
     * Register counterpart of getSensorPrefs, with the same rule that handle 0 maps to null.
     */
    @Nullable
    public CruxPrefs registerSensorPrefs(int deviceType) {
        long cruxPrefs = register_sensor_prefs(mCppObj, deviceType);

        if (cruxPrefs == 0L) {
            return null;
        } else {
            return new CruxPrefs(cruxPrefs);
        }
    }

    public @NonNull int[] getProfileIds() {
        int[] profiles = get_profile_ids(mCppObj);
        return profiles != null ? profiles : new int[]{};
    }

    @Nullable
    public CruxPrefs getUserPrefs() {
        long cruxPrefs = get_user_prefs(mCppObj);

        if (cruxPrefs == 0L) {
            return null;
        } else {
            return new CruxPrefs(cruxPrefs);
        }
    }

    @Nullable
    public CruxPrefs registerUserPrefs() {
        long cruxPrefs = register_user_prefs(mCppObj);

        if (cruxPrefs == 0L) {
            return null;
        } else {
            return new CruxPrefs(cruxPrefs);
        }
    }

    /**
     * Hands native code the value from getBorrowedInstance, not a getCObj handle as the other
     * register methods do.
     */
    public void registerPowerZoneCfg(@NonNull CruxBoltPowerZoneCfg cruxBoltPowerZoneCfg) {
        register_power_zone_cfg(mCppObj, cruxBoltPowerZoneCfg.getBorrowedInstance());
    }

    /**
     * Passes the route's stored handle, since CruxBoltRoute.getCObj returns mCppObj unchanged.
     */
    public void registerRoute(@NonNull CruxBoltRoute cruxBoltRoute) {
        register_route(mCppObj, cruxBoltRoute.getCObj());
    }

    /**
     * Wraps each nonzero pointer with the one-argument CruxBoltRoute constructor, which adopts the
     * pointer as its handle. A zero entry is logged and skipped, so {p1, 0, p2} yields two routes.
     */
    public @NonNull List<CruxBoltRoute> getCruxBoltRoutes() {
        List<CruxBoltRoute> routes = new ArrayList<>();

        long[] cObjs = get_crux_routes(mCppObj);
        if (cObjs == null) {
            Log.e(TAG, "getCruxBoltRoutes no route_cptrs_owned");
            return routes;
        }

        for (long cObj : cObjs) {
            if (cObj == 0L) {
                Log.e(TAG, "getCruxBoltRoutes no route_cptr_owned");
                continue;
            }
            CruxBoltRoute cruxBoltRouteOwned = new CruxBoltRoute(cObj);
            routes.add(cruxBoltRouteOwned);
        }

        return routes;
    }

    public void registerPlan(@NonNull CruxBoltPlan cruxBoltPlan) {
        register_plan(mCppObj, cruxBoltPlan.getCObj());
    }

    public void registerPoi(@NonNull CruxBoltPoi cruxBoltPoi) {
        register_poi(mCppObj, cruxBoltPoi.getCObj());
    }

    /**
     * Same pattern as getCruxBoltRoutes, except each plan is wrapped with owned set to true.
     */
    public @NonNull List<CruxBoltPlan> getCruxBoltPlans() {
        List<CruxBoltPlan> plans = new ArrayList<>();

        long[] cObjs = get_crux_bolt_plans(mCppObj);
        if (cObjs == null) {
            Log.e(TAG, "getCruxBoltPlans no plan_cptrs_owned");
            return plans;
        }

        for (long cObj : cObjs) {
            if (cObj == 0L) {
                Log.e(TAG, "getCruxBoltPlans no plan_cptr_owned");
                continue;
            }
            CruxBoltPlan cruxBoltPlanOwned = new CruxBoltPlan(cObj, true);
            plans.add(cruxBoltPlanOwned);
        }

        return plans;
    }

    /**
     * Same pattern for points of interest, each created with owned set to true.
     */
    public @NonNull List<CruxBoltPoi> getCruxBoltPois() {
        List<CruxBoltPoi> pois = new ArrayList<>();

        long[] cObjs = get_crux_bolt_pois(mCppObj);
        if (cObjs == null) {
            Log.e(TAG, "getCruxBoltPois no poi_cptrs_owned");
            return pois;
        }

        for (long cObj : cObjs) {
            if (cObj == 0L) {
                Log.e(TAG, "getCruxBoltPois no poi_cptr_owned");
                continue;
            }
            CruxBoltPoi cruxBoltPoiOwned = new CruxBoltPoi(cObj, true);
            pois.add(cruxBoltPoiOwned);
        }

        return pois;
    }

    /**
     * Looks up prefs for one app id; handle 0 maps to null, as in registerAppPrefs.
     */
    @Nullable
    public CruxPrefs getAppPrefs(int appId) {
        long cruxPrefs = get_app_prefs(mCppObj, appId);

        if (cruxPrefs == 0L) {
            return null;
        } else {
            return new CruxPrefs(cruxPrefs);
        }
    }

    @Nullable
    public CruxPrefs registerAppPrefs(int appId) {
        long cruxPrefs = register_app_prefs(mCppObj, appId);

        if (cruxPrefs == 0L) {
            return null;
        } else {
            return new CruxPrefs(cruxPrefs);
        }
    }

    @NonNull
    @Override
    public String toString() {

        return "CruxBoltPrefs []";
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }
}
