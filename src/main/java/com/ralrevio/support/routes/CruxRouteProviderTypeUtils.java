/*
 * Maps a numeric route provider type to a string resource id, and through that id to a display
 * name.
 */
package com.ralrevio.support.routes;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

public class CruxRouteProviderTypeUtils {

    /**
     * For a type getNameId does not map, the id is 0, which matches no string resource, so the
     * name is empty.
     */
    public static String getName(Context context, int routeProviderType) {
        int nameId = getNameId(routeProviderType);
        if (nameId == 0) {
            return "";
        }
        return context.getString(nameId);
    }

    /**
     * Some types share a resource: 10, 12 and 13 all return route_provider_wahoo, so a name cannot
     * be mapped back to a single type.
     */
    public static int getNameId(int routeProviderType) {
        switch (routeProviderType) {
            case 8:
                return R.string.route_provider_strava;
            case 33:
                return R.string.route_provider_mtb;
            case 10:
                return R.string.route_provider_wahoo;
            case 11:
                return R.string.route_provider_ridewithgps;
            case 12:
                return R.string.route_provider_wahoo;
            case 13:
                return R.string.route_provider_wahoo;
            case 32:
                return R.string.route_provider_singletracks;
            case 1001:
                return R.string.route_provider_asset;
            case 1002:
                return R.string.route_provider_bestbikesplit_race;
            case 1003:
                return R.string.route_provider_bestbikesplit_course;
            case 1004:
                return R.string.route_provider_folder;
            case 18:
                return R.string.route_provider_komoot;
            // 65535 is accepted without any call and yields 0, the same result as an unlisted type
            // but without the Log.assert_ call.
            case 65535:
                break;
            default:
                // Any other unlisted type is passed to Log.assert_ and then breaks out to return
                // 0.
                Log.assert_(routeProviderType);
                break;
        }

        // 0 is the no-name value that getName checks before calling getString.
        return 0;
    }
}
