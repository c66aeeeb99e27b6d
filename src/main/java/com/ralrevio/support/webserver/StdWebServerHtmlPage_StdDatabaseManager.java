/*
 * Serves an HTML admin page over the embedded NanoHTTPD server for inspecting and editing locally
 * stored plans, routes, POIs, segments and power zone configs. Each request rebuilds the page from
 * scratch: onWebRequest reads the action id, runs one handler, and the handler ends by rendering
 * the matching list view. Action links in each table row send back an action id plus the row's
 * token, and the handlers look the record up again by that token before changing it. Changes go
 * either straight to the database, through the record's own commit, or out as a broadcast intent
 * asking another component to sync.
 */
package com.ralrevio.support.webserver;

import android.content.Context;
import android.content.Intent;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.plan.CruxPlanProviderType;
import com.ralrevio.crux.plan.CruxPlanType;
import com.ralrevio.crux.plan.CruxWorkoutTypeGroup;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.cloud.CloudPlanDao;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.segments.StdSegmentDao;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdWebServerHtmlPage_StdDatabaseManager extends StdWebServerHtmlPage {

    /**
     * Used as the log tag and also passed as the second argument of every commit call, so database
     * writes from this page carry this name.
     */
    private static final String TAG = "StdWebServerHtmlPage_StdDatabaseManager";

    /**
     * Kept only for the mock-route broadcast; the other intents go through StdWebServerManager
     * instead.
     */
    private final Context mContext;

    public StdWebServerHtmlPage_StdDatabaseManager(Context context) {
        super("DB", "StdDatabaseManager");
        mContext = context;
    }

    /**
     * Handles every request to this page; whatever the action, the response is the HTML built up
     * during this call.
     */
    @Override
    public Response onWebRequest(Method method, String suri, IHTTPSession session) {
        // Clears the HTML from the previous request; without it each response would append to the
        // last one.
        resetHtml();

        // Arguments come in label/action-id pairs, so the bar always offers the five list views
        // whatever action runs below.
        addActionLinkBar("POI", "POI", "Routes", "Routes", "Plans", "Plans", "Segments", "Segments", "Power Zone Cfgs", "PowerZoneCfg");

        String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // An action id that matches no case renders only the link bar, with no table. Every case
        // ends by drawing exactly one list view.
        switch (actionId) {
            case "POI":
                addPoi(null);
                break;
            case "Plans":
                addPlans(null);
                break;
            case "Routes":
                addRoutes();
                break;
            case "Segments":
                addSegments(null);
                break;
            case "PowerZoneCfg":
                addPowerZoneCfgs(null);
                break;

            case "HardDelPlan":
                onHardDelPlanRequested(session);
                break;
            case "SoftDelPlan":
                onSoftDelPlanRequested(session);
                break;
            case "EditPlan":
                onEditPlanRequested(session);
                break;
            case "TouchPlan":
                onTouchPlanRequested(session);
                break;
            // Both ids share one handler, which reads the id itself to pick the syncAll flag; the
            // POI and power zone cases below pass that flag as a boolean instead.
            case "SyncPlansBtle":
            case "SyncAllPlansBtle":
                onSyncPlansBtleRequested(actionId);
                break;

            case "HardDelPoi":
                onHardDelPoiRequested(session);
                break;
            case "SoftDelPoi":
                onSoftDelPoiRequested(session);
                break;
            case "EditPoi":
                onEditPoiRequested(session);
                break;
            case "NewPoi":
                onNewPoiRequested(session);
                break;
            case "TouchPoi":
                onTouchPoiRequested(session);
                break;
            case "SyncPoiBtle":
            case "SyncAllPoiBtle":
                onSyncPoiBtleRequested(actionId.equals("SyncAllPoiBtle"));
                break;

            case "HardDelRoute":
                onHardDelRouteRequested(session);
                break;
            case "SoftDelRoute":
                onSoftDelRouteRequested(session);
                break;
            case "MockRoute":
                onMockRouteRequested(session);
                break;
            case "TouchRoute":
                onTouchRouteRequested(session);
                break;

            case "HardDelPowerZoneCfg":
                onHardDelPowerZoneCfgRequested(session);
                break;
            case "SoftDelPowerZoneCfg":
                onSoftDelPowerZoneCfgRequested(session);
                break;
            case "EditPowerZoneCfg":
                onEditPowerZoneCfgRequested(session);
                break;
            case "TouchPowerZoneCfg":
                onTouchPowerZoneCfgRequested(session);
                break;
            case "SyncPowerZoneCfgBtle":
            case "SyncAllPowerZoneCfgBtle":
                onSyncPowerZoneCfgBtleRequested(actionId.equals("SyncAllPowerZoneCfgBtle"));
                break;

        }

        return getHtmlResponse();
    }

    /**
     * Draws the plan table sorted by token, followed by a create/edit form. A non-null editPlanDao
     * fills the form with that plan's token and name; null leaves it blank.
     */
    private void addPlans(CloudPlanDao editPlanDao) {
        addH2("PLANS");

        addActionButton("BT Sync", "SyncPlansBtle");
        addActionButton("BT Sync All", "SyncAllPlansBtle");

        List<CloudPlanDao> dbPlans = CloudPlanDao.queryAll();
        // Compares lowercased tokens, so "abc" and "ABD" sort as abc then ABD instead of the
        // default case-sensitive order.
        Collections.sort(dbPlans, new Comparator<CloudPlanDao>() {
            @Override
            public int compare(CloudPlanDao o1, CloudPlanDao o2) {
                return o1.getPlanToken().toLowerCase().compareTo(o2.getPlanToken().toLowerCase());
            }
        });

        // The header order must match the order of the addTableCellToRow calls below, fifteen
        // cells per row.
        startTable("PlanType", "ProviderType", "ProviderId", "WT", "Name", "Deleted", "Token", "Scheduled", "ProviderUpdateTime", "UpdateTime", "CRC", "Soft", "Hard", "Edit", "Touch");
        for (CloudPlanDao dbPlan : dbPlans) {
            String  token       = dbPlan.getPlanToken();
            long    schedMs     = dbPlan.getScheduledStartTimeMs();

            startTableRow();

            addTableCellToRow(CruxPlanType.toString(dbPlan.getPlanType()));
            addTableCellToRow(CruxPlanProviderType.toString(dbPlan.getProviderType()));
            addTableCellToRow(dbPlan.getProviderId());
            addTableCellToRow(CruxWorkoutTypeGroup.toString(dbPlan.getPlanWorkoutType()));
            addTableCellToRow(dbPlan.getName());
            addTableCellToRow(dbPlan.isDeleted());
            addTableCellToRow(token);
            // Only a positive start time is formatted, so 0 means unscheduled and gives an empty
            // cell. For example, a time in the middle of a day shows as the 8-digit date only,
            // with the time of day dropped.
            addTableCellToRow((schedMs > 0) ? TimeInstant.fromMs(schedMs).format("yyyyMMdd") : "");
            addTableCellToRow(dbPlan.getProviderUpdateTimeMs());
            addTableCellToRow(dbPlan.getUpdateTimeMs());

            // The CRC is computed from the plan's stored file only when it exists and is a regular
            // file; otherwise an empty cell keeps the row aligned with the header.
            File file = StdFileManager.get().getPlanFile(dbPlan.getCruxPlanId());
            if ((file != null) && file.isFile()) {
                addTableCellToRow(FileHelper.getCrc32(file));
            } else {
                addTableCellToRow("");
            }

            // Each action link carries the plan token as the "token" parameter, which the matching
            // on...Requested handler reads back with getParam.
            addTableCellToRow_ActionLinkWithParams("Soft", "SoftDelPlan", "token", token);
            addTableCellToRow_ActionLinkWithParams("Hard", "HardDelPlan", "token", token);
            addTableCellToRow_ActionLinkWithParams("Edit", "EditPlan", "token", token);
            addTableCellToRow_ActionLinkWithParams("Touch", "TouchPlan", "token", token);

            endTableRow();
        }
        endTable();

        addH2("Create/Edit PLAN");
        startForm("NewPlan");
        addFormTextBox("token", "Token", (editPlanDao != null) ? editPlanDao.getPlanToken() : "");
        addFormTextBox("name", "Name", (editPlanDao != null) ? editPlanDao.getName() : "");
        endForm("Create/Edit PLAN");
    }

    //                                                      Routes

    private void addRoutes() {
        addH2("Routes");

        startTable("Name", "ProviderType", "ProviderId", "Deleted", "UpdateTime", "Soft", "Hard", "Touch", "Mock");
        List<CloudRouteDao> dbRoutes = CloudRouteDao.queryAll(0);
        Collections.sort(dbRoutes, new Comparator<CloudRouteDao>() {
            @Override
            public int compare(CloudRouteDao o1, CloudRouteDao o2) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
        for (CloudRouteDao dbRoute : dbRoutes) {

            startTableRow();
            addTableCellToRow(dbRoute.getName());

            int routeProviderType = dbRoute.getCruxRouteProviderType();
            // Shows the provider type's name followed by its raw int in brackets, e.g. a value of
            // 2 renders as that name then "(2)", so unknown values can still be identified.
            addTableCellToRow(CruxRouteProviderType.toString(routeProviderType) + "(" + routeProviderType + ")");

            addTableCellToRow(dbRoute.getProviderId());
            addTableCellToRow(dbRoute.isDeleted());
            // Unlike the plan table, the update time is passed as a TimeInstant rather than raw
            // milliseconds.
            addTableCellToRow(TimeInstant.fromMs(dbRoute.getUpdateTimeMs()));

            String token = dbRoute.getRouteToken();
            addTableCellToRow_ActionLinkWithParams("Soft", "SoftDelRoute", "token", token);
            addTableCellToRow_ActionLinkWithParams("Hard", "HardDelRoute", "token", token);
            addTableCellToRow_ActionLinkWithParams("Touch", "TouchRoute", "token", token);
            addTableCellToRow_ActionLinkWithParams("Mock", "MockRoute", "token", token);

            endTableRow();
        }
        endTable();
    }

    /**
     * Draws the POI table sorted case-insensitively by name, then a form prefilled from editPoi
     * when it is non-null. The form posts the NewPoi action, which both creates and updates.
     */
    private void addPoi(CloudPoiDao editPoi) {
        addH2("POI");

        addActionButton("Sync", "SyncPoiBtle");
        addActionButton("Sync All", "SyncAllPoiBtle");

        List<CloudPoiDao> dbPois = CloudPoiDao.queryAll(0);
        Collections.sort(dbPois, new Comparator<CloudPoiDao>() {
            @Override
            public int compare(CloudPoiDao o1, CloudPoiDao o2) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });

        startTable("Type", "Name", "Address", "Map", "Deleted", "Token", "Soft", "Hard", "Edit", "Touch");
        for (CloudPoiDao dbPoi : dbPois) {
            String  token = dbPoi.getPoiToken();

            startTableRow();

            double  lat     = dbPoi.getLatDeg();
            double  lng     = dbPoi.getLonDeg();

            addTableCellToRow(CruxBoltPoi.CruxBoltPoiType.toString(dbPoi.getPoiType()));
            addTableCellToRow(dbPoi.getName());
            addTableCellToRow(dbPoi.getAddress());

            // The map cell is opened by hand because it holds a link rather than plain text.
            startTableCellInRow();
            // The search path is the latitude and longitude joined by a comma, for example 51.5
            // and -0.12 give "51.5,-0.12".
            addLink("Map", "https://www.google.com/maps/search/" + lat + "," + lng, false);
            endTableCellInRow();

            addTableCellToRow(dbPoi.isDeleted());
            addTableCellToRow(token);
            addTableCellToRow_ActionLinkWithParams("Soft", "SoftDelPoi", "token", token);
            addTableCellToRow_ActionLinkWithParams("Hard", "HardDelPoi", "token", token);
            addTableCellToRow_ActionLinkWithParams("Edit", "EditPoi", "token", token);
            addTableCellToRow_ActionLinkWithParams("Touch", "TouchPoi", "token", token);

            endTableRow();
        }
        endTable();

        addH2("Create/Edit POI");
        startForm("NewPoi");
        addFormTextBox("token", "Token", (editPoi != null) ? editPoi.getPoiToken() : "");
        addFormTextBox("name", "Name", (editPoi != null) ? editPoi.getName() : "");
        addFormTextBox("address", "Address", (editPoi != null) ? editPoi.getAddress("") : "");
        endForm("Create/Edit POI");
    }

    /**
     * Read-only view: segments are listed in query order with no sorting, action links or form.
     */
    private void addSegments(StdSegmentDao editSegment) {
        addH2("SEGMENTS");

        List<StdSegmentDao> dbSegments = StdSegmentDao.queryAll();

        startTable("ProviderType", "ProviderId", "Name");
        for (StdSegmentDao dbSegment : dbSegments) {
            startTableRow();
            addTableCellToRow(dbSegment.getProvider());
            addTableCellToRow(dbSegment.getProviderSegmentId());
            addTableCellToRow(dbSegment.getName());
            endTableRow();
        }
        endTable();
    }

    /**
     * Draws the power zone config table sorted case-insensitively by scope, then a create/edit
     * form prefilled from editPowerZoneCfgDb when it is non-null.
     */
    private void addPowerZoneCfgs(CloudPowerZoneCfgDao editPowerZoneCfgDb) {
        addH2("Power Zone Cfg");

        addActionButton("Sync", "SyncPowerZoneCfgBtle");
        addActionButton("Sync All", "SyncAllPowerZoneCfgBtle");

        List<CloudPowerZoneCfgDao> dbPowerZoneCfgs = CloudPowerZoneCfgDao.queryAll(0);
        Collections.sort(dbPowerZoneCfgs, new Comparator<CloudPowerZoneCfgDao>() {
            @Override
            public int compare(CloudPowerZoneCfgDao o1, CloudPowerZoneCfgDao o2) {
                String s1 = o1.getScope().toLowerCase();
                String s2 = o2.getScope().toLowerCase();
                return s1.compareTo(s2);
            }
        });

        startTable("Scope", "Ftp or CP", "Zone Count", "Power Zones", "Deleted", "Token", "Soft", "Hard", "Edit", "Touch");
        for (CloudPowerZoneCfgDao dbPowerZoneCfg : dbPowerZoneCfgs) {
            String  token = dbPowerZoneCfg.getToken();

            startTableRow();

            addTableCellToRow(dbPowerZoneCfg.getScope());
            addTableCellToRow(dbPowerZoneCfg.getFtpOrCp());
            addTableCellToRow(dbPowerZoneCfg.getZoneCount());
            // Adds one cell per zone, so the row gets longer as the zone count grows. Ceilings are
            // read with 1-based indexes, e.g. a zone count of 3 reads getCeilingW(1), (2) and (3).
            for (int i = 0; i < dbPowerZoneCfg.getZoneCount(); i++) {
                int ceilingW = dbPowerZoneCfg.getCeilingW(i + 1);
                addTableCellToRow(ceilingW);
            }

            addTableCellToRow(dbPowerZoneCfg.isDeleted());
            addTableCellToRow(token);
            addTableCellToRow_ActionLinkWithParams("Soft", "SoftDelPowerZoneCfg", "token", token);
            addTableCellToRow_ActionLinkWithParams("Hard", "HardDelPowerZoneCfg", "token", token);
            addTableCellToRow_ActionLinkWithParams("Edit", "EditPowerZoneCfg", "token", token);
            addTableCellToRow_ActionLinkWithParams("Touch", "TouchPowerZoneCfg", "token", token);

            endTableRow();


        }
        endTable();

        addH2("Create/Edit Power Zone Cfg");
        startForm("New Power Zone Cfg");
        addFormTextBox("token", "Token", (editPowerZoneCfgDb != null) ? editPowerZoneCfgDb.getToken() : "");
        // Numbers are turned into strings for the text boxes; with no record to edit the boxes are
        // left empty.
        addFormTextBox("zonecount", "Zount Count", (editPowerZoneCfgDb != null) ? String.valueOf(editPowerZoneCfgDb.getZoneCount()) : "");
        addFormTextBox("cp_or_ftp", "CP or FTP", (editPowerZoneCfgDb != null) ? String.valueOf(editPowerZoneCfgDb.getFtpOrCp()) : "");
        endForm("Create/Edit Power Zone Cfg");
    }

    //////////////////////////////////////////////////////////////
    //  PLAN HELPERS
    /////////////////////////////////////////////////////////////

    private void onEditPlanRequested(IHTTPSession session) {
        // A token that matches nothing gives null, and addPlans then shows an empty form instead
        // of failing.
        String token = getParam(session, "token");
        CloudPlanDao dbPlan = CloudPlanDao.queryForToken(token);
        addPlans(dbPlan);
    }
    /**
     * Removes the plan row through the database manager instead of flagging it, then redraws the
     * plan list.
     */
    private void onHardDelPlanRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPlanDao dbPlan = CloudPlanDao.queryForToken(token);
        if (null != dbPlan) {
            StdDatabaseManager.db().delete(dbPlan);
        }
        addPlans(null);
    }
    /**
     * Toggles the deleted flag, so a second soft delete on the same plan restores it. A token with
     * no matching plan only redraws the list.
     */
    private void onSoftDelPlanRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPlanDao dbPlan = CloudPlanDao.queryForToken(token);
        if (null != dbPlan) {
            dbPlan.setDeleted(!dbPlan.isDeleted());
            dbPlan.commit(-1, TAG);
        }
        addPlans(null);
    }
    /**
     * Commits the plan with no field changed, then redraws the list.
     */
    private void onTouchPlanRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPlanDao dbPlan = CloudPlanDao.queryForToken(token);
        if (null != dbPlan) {
            dbPlan.commit(-1, TAG);
        }
        addPlans(null);
    }
    /**
     * Sets syncAll to 1 for the SyncAllPlansBtle action and 0 otherwise, then sends the intent
     * through StdWebServerManager.
     */
    private void onSyncPlansBtleRequested(String actionId) {
        Intent intent = new Intent("com.ralrevio.boltcompanion.service.BCSensorManager.SYNC_PLANS");
        intent.putExtra("syncAll", actionId.equals("SyncAllPlansBtle") ? 1 : 0);
        StdWebServerManager.get().sendGlobalIntent(intent);
        addPlans(null);
    }



    //////////////////////////////////////////////////////////////
    //  ROUTE HELPERS
    /////////////////////////////////////////////////////////////


    private void onHardDelRouteRequested(IHTTPSession session) {
        // Removes the route record through the database manager, then redraws the route table.
        String token = getParam(session, "token");
        CloudRouteDao dbRoute = CloudRouteDao.queryForToken(token);
        if (null != dbRoute) {
            StdDatabaseManager.db().delete(dbRoute);
        }
        addRoutes();
    }
    /**
     * Unlike plans and POIs this does not toggle: a route already marked deleted stays deleted,
     * and the commit runs either way.
     */
    private void onSoftDelRouteRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudRouteDao dbRoute = CloudRouteDao.queryForToken(token);
        if (dbRoute != null) {
            if (!dbRoute.isDeleted()) {
                dbRoute.delete();
            }
            dbRoute.commit(-1, TAG);
        }
        addRoutes();
    }
    /**
     * Sends the route's provider type and provider id as extras by direct broadcast through
     * mContext. No database record changes.
     */
    private void onMockRouteRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudRouteDao dbRoute = CloudRouteDao.queryForToken(token);
        if (null != dbRoute) {
            Intent intent = new Intent("com.ralrevio.bolt.service.BRouteManager.MOCK_ROUTE_SELECT");
            intent.putExtra("providerType", dbRoute.getProviderType());
            intent.putExtra("providerId", dbRoute.getProviderId());
            mContext.sendBroadcast(intent);
        }
        addRoutes();
    }
    /**
     * Commits the route with no field changed, then redraws the table.
     */
    private void onTouchRouteRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudRouteDao dbRoute = CloudRouteDao.queryForToken(token);
        if (null != dbRoute) {
            dbRoute.commit(-1, TAG);
        }
        addRoutes();
    }

    //////////////////////////////////////////////////////////////
    //  POI HELPERS
    /////////////////////////////////////////////////////////////


    private void onEditPoiRequested(IHTTPSession session) {
        // Prefills the POI form from the token's record; an unknown token leaves the form blank.
        String token = getParam(session, "token");
        CloudPoiDao dbPoi = CloudPoiDao.queryForToken(token);
        addPoi(dbPoi);
    }
    /**
     * Toggles the deleted flag, so repeated soft deletes switch the POI between deleted and
     * restored.
     */
    private void onSoftDelPoiRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPoiDao dbPoi = CloudPoiDao.queryForToken(token);
        if (null != dbPoi) {
            dbPoi.setDeleted(!dbPoi.isDeleted());
            dbPoi.commit(-1, TAG);
        }
        addPoi(null);
    }
    /**
     * Removes the POI record through the database manager, then redraws the POI list.
     */
    private void onHardDelPoiRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPoiDao dbPoi = CloudPoiDao.queryForToken(token);
        if (null != dbPoi) {
            StdDatabaseManager.db().delete(dbPoi);
        }
        addPoi(null);
    }
    /**
     * Commits the POI with no field changed, then redraws the list.
     */
    private void onTouchPoiRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPoiDao dbPoi = CloudPoiDao.queryForToken(token);
        if (null != dbPoi) {
            dbPoi.commit(-1, TAG);
        }
        addPoi(null);
    }
    /**
     * Handles the create/edit form. A token that matches an existing POI updates its name and
     * address; any other token, including an empty one, builds a new record from the name and
     * address.
     */
    private void onNewPoiRequested(IHTTPSession session) {
        String      token   = getParam(session, "token");
        String      name    = getParam(session, "name");
        String      address = getParam(session, "address");

        CloudPoiDao dbPoi   = CloudPoiDao.queryForToken(token);
        if (dbPoi != null) {
            dbPoi.setName(name);
            dbPoi.setAddress(address);
        } else {
            dbPoi = new CloudPoiDao(0, name, address, 0, 0);
        }

        // Commits in both branches, so the update and the new record are written the same way.
        dbPoi.commit(-1, TAG);
        addPoi(null);
    }
    /**
     * Sends the sync intent with syncAll 1 for "Sync All" and 0 for "Sync", then redraws the POI
     * list.
     */
    private void onSyncPoiBtleRequested(boolean syncAll) {
        Intent intent = new Intent("com.ralrevio.boltcompanion.service.BCSensorManager.SYNC_POI");
        intent.putExtra("syncAll", syncAll ? 1 : 0);
        StdWebServerManager.get().sendGlobalIntent(intent);
        addPoi(null);
    }

    //////////////////////////////////////////////////////////////
    //  POWER ZONE CFG HELPERS
    /////////////////////////////////////////////////////////////


    private void onEditPowerZoneCfgRequested(IHTTPSession session) {
        // Prefills the power zone form from the token's record; an unknown token leaves it blank.
        String token = getParam(session, "token");
        CloudPowerZoneCfgDao dbCfg = CloudPowerZoneCfgDao.queryForToken(token);
        addPowerZoneCfgs(dbCfg);
    }
    /**
     * Toggles the deleted flag like the plan and POI handlers, then redraws.
     */
    private void onSoftDelPowerZoneCfgRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPowerZoneCfgDao dbCfg = CloudPowerZoneCfgDao.queryForToken(token);
        if (null != dbCfg) {
            dbCfg.setDeleted(!dbCfg.isDeleted());
            dbCfg.commit(-1, TAG);
        }
        addPowerZoneCfgs(null);
    }
    /**
     * Removes the config record through the database manager, then redraws the table.
     */
    private void onHardDelPowerZoneCfgRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPowerZoneCfgDao dbCfg = CloudPowerZoneCfgDao.queryForToken(token);
        if (null != dbCfg) {
            StdDatabaseManager.db().delete(dbCfg);
        }
        addPowerZoneCfgs(null);
    }
    /**
     * Commits the config with no field changed, then redraws the table.
     */
    private void onTouchPowerZoneCfgRequested(IHTTPSession session) {
        String token = getParam(session, "token");
        CloudPowerZoneCfgDao dbCfg = CloudPowerZoneCfgDao.queryForToken(token);
        if (null != dbCfg) {
            dbCfg.commit(-1, TAG);
        }
        addPowerZoneCfgs(null);
    }
    /**
     * Sends the sync intent with syncAll 1 or 0 through StdWebServerManager, then redraws the
     * config table.
     */
    private void onSyncPowerZoneCfgBtleRequested(boolean syncAll) {
        Intent intent = new Intent("com.ralrevio.boltcompanion.service.BCSensorManager.SYNC_POWER_ZONE_CFGS");
        intent.putExtra("syncAll", syncAll ? 1 : 0);
        StdWebServerManager.get().sendGlobalIntent(intent);
        addPowerZoneCfgs(null);
    }



}
