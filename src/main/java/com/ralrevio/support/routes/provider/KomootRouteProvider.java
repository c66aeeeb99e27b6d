/*
 * Lists and downloads planned tours from a remote tour service through a KomootClient, sending
 * bearer-token HTTP requests. getRouteSummaries first needs the user name. It then requests the
 * user's tours page by page into one temporary file and decodes each page through a KomootFactory
 * callback that appends to a shared list. getRoute downloads one tour, with directions and
 * coordinates embedded, straight into the destination file and decodes that file into a built
 * route. All requests run synchronously, so both methods block until the network finishes.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.util.net.UrlBuilder;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.factory.KomootFactory;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;
import com.ralrevio.support.share.KomootClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KomootRouteProvider extends RouteProvider {


    private static final String TAG = "KomootRouteProvider";

    /**
     * Supplies the user name, the authorization state and the access token that goes into each
     * request header.
     */
    private final KomootClient mClient;

    public KomootRouteProvider(@NonNull Context context) {
        mClient = new KomootClient(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getCruxRouteProviderType() {
        return 18;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        return mClient.isAuthorized();
    }

    @Nullable
    @Override
    protected List<StdRouteBuilder> getRouteSummaries() {
        // The tours URL is keyed by user name, so without a name no request is made.
        String userName = mClient.fetchUserNameSync();

        if (userName == null) {
            Log.e(TAG, "getRouteSummaries no userName");
            return null;
        }

        // This one temporary file is the download target of every page. Each page is decoded right
        // after its request, before the next page reuses the file, and the file is deleted once
        // the loop ends.
        final File file = StdFileManager.get().getTmpFile("KomootRouteProvider.getRouteSummaries", true);

        if (file == null) {
            Log.e(TAG, "getRouteSummaries FS error");
            return null;
        }

        final List<StdRouteBuilder> builders = new ArrayList<>();
        int page = 0;
        while (true) {
            UrlBuilder urlBuilder =
                    new UrlBuilder()
                            .setUrl("https://external-api.komoot.de/v007/users/" + userName + "/tours/");

            // The page size of 100 must match the comparison below that detects the last page.
            urlBuilder.addQuery("limit", String.valueOf(100));
            urlBuilder.addQuery("page", String.valueOf(page));
            urlBuilder.addQuery("type", "tour_planned");
            urlBuilder.addQuery("only_unlocked", "true");

            String url = urlBuilder.buildUrl();

            Log.v(TAG, ">> NetRequest sync in getRouteSummaries page=" + page);
            final NetResult result = new NetRequest(3, url, 2, TAG) {
                @Override
                protected String[] getRequestProperties() {
                    // Properties are given as name and value pairs; the token is read each time
                    // the request asks for its headers.
                    return new String[]{
                            "Authorization", "Bearer " + mClient.getAccessToken(),
                    };
                }

                @Override
                protected File getOutputFile() {
                    return file;
                }
            }.executeSync();

            if (!result.success()) {
                Log.e(TAG, "getRouteSummaries netRequest.sync FAILED", result);
                // A failed page ends the loop but keeps the builders already collected, so a
                // failure on a later page still returns a partial list rather than null.
                break;
            }

            Log.v(TAG, ">> KomootFactory decodeToursFile in getRouteSummaries");
            int coursesDecodedSuccessfully = KomootFactory.decodeToursFile(file, getCruxRouteProviderType(), new KomootFactory.DecodeToursFileCallback() {
                @Override
                public void onRouteSummary(@NonNull StdRouteBuilder builder) {
                    Log.v(TAG, "<< KomootFactory onRouteSummary adding builder", builder);
                    // builders is final so that the anonymous callback can add to it.
                    builders.add(builder);
                }
            });
            Log.v(TAG, "getRouteSummaries", coursesDecodedSuccessfully, "tours on this page");

            // Paging stops at the first page that does not give exactly 100 decoded tours. With
            // 230 tours, pages 0 and 1 give 100 each and page 2 gives 30, so three requests are
            // made. Because the count is of decoded tours, a page containing a tour that fails to
            // decode also ends paging.
            if (coursesDecodedSuccessfully != 100) {
                // Received an unexpected number of courses - Assume no more pages to get
                break;
            }

            page++;
        }

        file.delete();
        Log.v(TAG, "getRouteSummaries", builders.size(), "routes total");
        return builders;
    }


    @Nullable
    @Override
    public RouteImplem getRoute(@NonNull StdRouteBuilder summaryBuilder, @NonNull final File dstFile) {
        final String providerId = summaryBuilder.getProviderId();
        Log.i(TAG, "getRoute providerId=" + providerId, "savePath=" + dstFile);

        // Convert.toLong gives null for an id it cannot read, and such an id is rejected before
        // any request is made.
        final Long tourId = Convert.toLong(providerId);
        if (tourId == null) {
            Log.e(TAG, "getRoute invalid providerId", providerId);
            return null;
        }

        UrlBuilder urlBuilder =
                new UrlBuilder()
                        .setUrl("https://external-api.komoot.de/v007/tours/" + tourId);
        urlBuilder.addQuery("_embedded", "directions,coordinates");
        final String url = urlBuilder.buildUrl();

        final NetResult result = new NetRequest(3, url, 2, TAG) {
            @Override
            protected String[] getRequestProperties() {
                return new String[]{
                        "Authorization", "Bearer " + mClient.getAccessToken(),
                };
            }

            @Override
            protected File getOutputFile() {
                // The response is saved directly into dstFile; getOutputTmpFile below also hands
                // NetRequest a separate temporary file.
                return dstFile;
            }

            @Override
            protected File getOutputTmpFile() {
                return StdFileManager.get().getTmpFile("KomootRouteProviderTmpDownloadFile", true);
            }
        }.executeSync();

        if (!result.success()) {
            Log.e(TAG, "getRoute netRequest.sync FAILED", result);
            return null;
        }

        // The tour is decoded from the saved file itself, so the route and the file on disk come
        // from the same download.
        final StdRouteBuilder rspBuilder = KomootFactory.decodeTourFile(dstFile, getCruxRouteProviderType());
        if (rspBuilder == null) {
            Log.e(TAG, "getRoute KomootFactory.decodeTourFile FAILED");
            return null;
        }

        final RouteImplem route = rspBuilder.build();
        if (route == null) {
            Log.e(TAG, "getRoute builder.build FAILED");
            return null;
        }

        Log.i(TAG, "getRoute route=", route);
        return route;
    }

}
