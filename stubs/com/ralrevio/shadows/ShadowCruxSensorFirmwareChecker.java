package com.ralrevio.shadows;

import com.ralrevio.connector.firmware.FirmwareChecker2;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareChecker;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the absent native crux engine's firmware checker (the native methods of
 * {@link CruxSensorFirmwareChecker} that {@link FirmwareChecker2} calls): a check names the
 * firmware listing to download, then reads it: the releases for the product checked (those whose
 * name is the product's) are its available versions, and the newest of them that is not a beta is
 * the recommended one. The listing is a JSON array of releases (see
 * {@link ShadowCruxSensorFirmwareVersion}); a release's url is read relative to the listing's.
 * <p>
 * The listing's URL is the system property {@value #URL_PROPERTY}. Without it, the listing is the
 * one in stubs/firmware (of the working folder), served on this machine's loopback address.
 */
@Implements(CruxSensorFirmwareChecker.class)
public class ShadowCruxSensorFirmwareChecker {

    public static final String URL_PROPERTY = "crux.firmware.url";

    private static final String LISTING_FOLDER = "stubs/firmware";

    private static final String LISTING_NAME = "listing.json";

    private static final class Check {
        String product;
        String url;
        final List<Long> versions = new ArrayList<>();
        long recommended;
        int state;
    }

    private static final Map<Long, Check> CHECKS = new ConcurrentHashMap<>();

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private static String sServedListingUrl;

    @Implementation
    protected static long create(int processorJustForInfoType) {
        final long handle = NEXT_HANDLE.getAndIncrement();
        CHECKS.put(handle, new Check());
        return handle;
    }

    @Implementation
    protected static void destroy(long what) {
        final Check check = CHECKS.remove(what);
        if (check != null) {
            for (long version : check.versions) {
                ShadowCruxSensorFirmwareVersion.release(version);
            }
        }
    }

    /**
     * The listing names no hardware versions: a product's releases are for all of its hardware.
     */
    @Implementation
    protected static int check_firmware_using_hardware_version(long instance, String product_string, long hardware_version) {
        final Check check = CHECKS.get(instance);
        check.product = product_string;
        check.url = listingUrl();
        check.state = check.url != null ? CruxSensorFirmwareCheckerState.CHECKING
                : CruxSensorFirmwareCheckerState.UNABLE_TO_START_CHECK;
        return check.state;
    }

    @Implementation
    protected static String get_url(long instance) {
        return CHECKS.get(instance).url;
    }

    /**
     * Reads the downloaded listing: UPGRADE_REQUIRED when it recommends a release for the product,
     * UP_TO_DATE when it has none, CHECK_FAILED when it can't be read.
     */
    @Implementation
    protected static int handle_download_complete(long instance, String file_path, String password) {
        final Check check = CHECKS.get(instance);
        try {
            final JSONArray listing = new JSONArray(new String(Files.readAllBytes(new File(file_path).toPath()),
                    StandardCharsets.UTF_8));
            for (int i = 0; i < listing.length(); i++) {
                final JSONObject entry = listing.getJSONObject(i);
                entry.put("url", new URL(new URL(check.url), entry.getString("url")).toString());
                final long version = CruxSensorFirmwareVersion.parse_from_json(entry.toString());
                if (version == 0 || !CruxSensorFirmwareVersion.matches(version, check.product)) {
                    ShadowCruxSensorFirmwareVersion.release(version);
                    continue;
                }
                check.versions.add(version);
                if (!CruxSensorFirmwareVersion.is_beta_version(version) && (check.recommended == 0
                        || FirmwareChecker2.isOlder(CruxSensorFirmwareVersion.get_version_name(check.recommended),
                        CruxSensorFirmwareVersion.get_version_name(version)))) {
                    check.recommended = version;
                }
            }
            check.state = check.recommended != 0 ? CruxSensorFirmwareCheckerState.UPGRADE_REQUIRED
                    : CruxSensorFirmwareCheckerState.UP_TO_DATE;
        } catch (IOException | JSONException e) {
            check.state = CruxSensorFirmwareCheckerState.CHECK_FAILED;
        }
        return check.state;
    }

    @Implementation
    protected static int handle_download_failed(long instance) {
        CHECKS.get(instance).state = CruxSensorFirmwareCheckerState.CHECK_FAILED;
        return CruxSensorFirmwareCheckerState.CHECK_FAILED;
    }

    @Implementation
    protected static int get_available_versions_count(long instance) {
        return CHECKS.get(instance).versions.size();
    }

    @Implementation
    protected static long get_available_version(long instance, int i) {
        return CHECKS.get(instance).versions.get(i);
    }

    @Implementation
    protected static long get_recommended_version(long instance) {
        return CHECKS.get(instance).recommended;
    }

    /**
     * @return the URL the setting names, else that of the listing in stubs/firmware, served on
     * this machine; null if it can't be served
     */
    private static synchronized String listingUrl() {
        final String url = System.getProperty(URL_PROPERTY);
        if (url != null) {
            return url;
        }
        if (sServedListingUrl == null) {
            final File folder = new File(LISTING_FOLDER);
            try {
                final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", exchange -> {
                    final File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                    if (file.isFile()) {
                        final byte[] body = Files.readAllBytes(file.toPath());
                        exchange.sendResponseHeaders(200, body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                    exchange.close();
                });
                server.start();
                sServedListingUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                        + server.getAddress().getPort() + "/" + LISTING_NAME;
            } catch (IOException e) {
                return null;
            }
        }
        return sServedListingUrl;
    }
}
