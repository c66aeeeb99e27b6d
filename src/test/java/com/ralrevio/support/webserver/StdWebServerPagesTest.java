package com.ralrevio.support.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralrevio.support.StdAppStartTest;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import fi.iki.elonen.NanoHTTPD;

/**
 * The embedded web server's pages, each request run through the server's own session and serve
 * path on a worker thread as the server runs it (the bytes of the request in, the response out),
 * and the cloud log on that adopts the orphaned points of interest: the tables the pages and the
 * log on use exist, and the user config page answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class StdWebServerPagesTest {

    private static final String PREFIX = "com.ralrevio.support.webserver.StdWebServerManager.";

    @Before
    public void startAppAndServer() {
        Robolectric.buildActivity(StdAppStartTest.FirstActivity.class).setup();
        StdApp.getContext().sendBroadcast(new Intent(PREFIX + "START"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        StdApp.getContext().sendBroadcast(new Intent(PREFIX + "STOP"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String uri) throws Exception {
        final Field field = StdWebServerManager.class.getDeclaredField("mMyNanoHTTPD");
        field.setAccessible(true);
        final NanoHTTPD server = (NanoHTTPD) field.get(StdWebServerManager.get());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The session the server makes for each connection, here over the request's bytes
        final Constructor<?> sessionMaker = Class.forName("fi.iki.elonen.NanoHTTPD$HTTPSession").getConstructor(
                NanoHTTPD.class, NanoHTTPD.TempFileManager.class, InputStream.class, OutputStream.class);
        final NanoHTTPD.IHTTPSession session = (NanoHTTPD.IHTTPSession) sessionMaker.newInstance(server,
                server.getTempFileManagerFactory().create(),
                new ByteArrayInputStream(("GET " + uri + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.UTF_8)), out);
        onWorker(() -> {
            session.execute();
            return null;
        });
        return out.toString("UTF-8");
    }

    /**
     * Runs the call on a worker thread, as the server runs its requests and the managers their
     * database work.
     */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        final FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    private static boolean sqlErrorLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("trackSQLException") || item.msg.contains("no such table")) return true;
        }
        return false;
    }

    @Test
    public void userCfgPageAnswersWithTheUserSettings() throws Exception {
        final String page = get("/StdCfgManager?actionId=ShowUserCfg");
        assertTrue(page, page.startsWith("HTTP/1.1 200"));
        assertTrue(page, page.contains("AUTO_POST_LT_URL_TO_EMAILS"));
    }

    @Test
    public void folderListShowsFileNamesAsText() throws Exception {
        assertTrue(new File(StdFileManager.get().getInternalFolder("/"), "Rides & Runs.fit").createNewFile());
        final String page = get("/intFiles");
        assertTrue(page, page.contains(">Rides &amp; Runs.fit</a>"));
    }

    @Test
    public void poiAndPowerZonePagesReadTheirTablesAndLogOnAdoptsTheOrphanedPoi() throws Exception {
        final String poiPage = get("/StdDatabaseManager?actionId=NewPoi&name=Harbour%20Cafe&address=Quay%201");
        assertTrue(poiPage, poiPage.contains("Harbour Cafe"));
        final String zonePage = get("/StdDatabaseManager?actionId=PowerZoneCfg");
        assertTrue(zonePage, zonePage.contains("Power Zone Cfg"));

        // What the cloud client stores once the log on is accepted
        new ShareSiteDataStore(StdApp.getContext()).setCloudId(new CloudId(4242, "token", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4242, (int) onWorker(() -> CloudPoiDao.queryAll(0).get(0).getUserCloudId()));
        assertTrue("SQL error logged", !sqlErrorLogged());
    }
}
