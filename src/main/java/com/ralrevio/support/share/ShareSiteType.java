/*
 * Lists the external share sites the app knows about. Each site carries a unique integer code,
 * used to find it again through fromCode, and a sort priority that sets its display order. A
 * static block builds the code-to-constant index when the class loads and rejects duplicate codes.
 * Switches on each constant supply the client object, auth style, display name, icon, URLs and the
 * matching connector-layer value. The upload, route and plan checks first consult an optional
 * static whitelist set through setWhitelist, and two of them also read the stored user
 * configuration.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltShare;
import com.ralrevio.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;

/**
 * A list of ShareSite types.
 *
 * This code is referenced by the integer code which is uniquely assigned.
 */
public enum ShareSiteType {

    /**
     * The first argument is the persisted code and must differ from every other constant's code,
     * or class loading fails. The second is the sort priority, which may repeat: this constant and
     * the last one both use 1.
     */
    STRAVA(8, 1),
    RIDE_WITH_GPS(11, 3),
    TRAINING_PEAKS(14, 5),
    TRAINER_ROAD(35, 7),
    KOMOOT(18, 10),
    SINGLE_TRACKS(32, 11),
    MTB_PROJECT(33, 13),
    TODAYS_PLAN(12, 15),
    TODAYS_PLAN_WORLD_TOUR(38, 17),
    FINAL_SURGE(31, 19),
    BEST_BIKE_SPLIT(16, 21),
    POWERTRAXX(26, 23),
    PIONEER_CYCLOSPHERE(34, 25),
    RUN_KEEPER(7, 27),
    CYCLING_ANALYTICS(25, 29),
    SPECIALIZED(36, 9),
    RELIVE(37, 8),
    WEB4TRAINER(27, 31),
    SPORT_TRACKS(17, 33),
    MY_FITNESS_PAL(4, 35),
    UNDER_ARMOUR(3, 37),
    MAP_MY_TRACKS(29, 39),
    _2PEAK(28, 41),
    XERT(30, 43),
    TWITTER(22, 45),
    GOOGLE_FIT(23, 47),
    DROPBOX(15, 49),
    WAHOO_CLOUD(21, 99),
    STRYD(39, 1);

    /**
     * Enum constants are built before this field, so values() here already holds all of them in
     * declaration order. The static block below iterates this array.
     */
    public static final ShareSiteType[] VALUES = values();

    /**
     * Maps each constant's code to the constant; it is filled only once, in the static block, and
     * read only by fromCode.
     */
    private static final SparseArray<ShareSiteType> CODE_LOOKUP = new SparseArray<>();

    static {
        // This loop must follow the VALUES and CODE_LOOKUP declarations, because static
        // initializers run in source order and both fields must be set before the loop reads them.
        for (ShareSiteType shareSiteType : VALUES) {
            // indexOfKey is non-negative only when the code is already present. A second constant
            // reusing a code throws here, so the class fails to initialise instead of letting one
            // constant silently shadow another in the index.
            if (CODE_LOOKUP.indexOfKey(shareSiteType.code) >= 0)
                throw new AssertionError("Non unique code " + shareSiteType.code);
            
            // After the duplicate check, each put adds a new key, so the index ends up with
            // exactly one entry per constant.
            CODE_LOOKUP.put(shareSiteType.code, shareSiteType);
        }
    }

    /**
     * Stable integer identity, used instead of the ordinal so that reordering the constants does
     * not change what fromCode returns for a stored value.
     */
    private final int code;

    /**
     * Only getSortedValues reads this, as an ascending key: lower values come first.
     */
    private final int sortPriority;
    
    /**
     * A null value means no filtering. Once setWhitelist has run, isPlansProvider,
     * isRoutesProvider and isUploadProvider return false for any constant missing from the set.
     * The other getters ignore the whitelist.
     */
    private static Set<ShareSiteType> WHITELIST = null; 

    ShareSiteType(int code, int sortPriority) {
        this.code = code;
        this.sortPriority = sortPriority;
    }
    
    /**
     * Builds a new client object on each call rather than caching one, so callers own the instance
     * they get. A constant missing from this switch reaches the default branch, which calls
     * Log.assert_ with its name and falls back to the first constant's client.
     */
    public ShareSite createShareSite(Context context) {
        switch (this) {
            case BEST_BIKE_SPLIT:
                return new BestBikeSplitClient(context);
            case CYCLING_ANALYTICS:
                return new CyclingAnalyticsClient(context);
            case DROPBOX:
                return new DropboxClient(context);
            case KOMOOT:
                return new KomootClient(context);
            case SINGLE_TRACKS:
                return new SingleTracksClient(context);
            case MTB_PROJECT:
                return new MTBProjectClient(context);
            case MY_FITNESS_PAL:
                return new MyFitnessPalClient(context);
            case POWERTRAXX:
                return new PowerTraxxClient(context);
            case RUN_KEEPER:
                return new RunKeeperClient(context);
            case SPORT_TRACKS:
                return new SportTracksClient(context);
            case STRAVA:
                return new StravaClient(context);
            case TODAYS_PLAN:
                return new TodaysPlanClient(context);
            case TODAYS_PLAN_WORLD_TOUR:
                return new TodaysPlanWorldTourClient(context);
            case TRAINING_PEAKS:
                return new TrainingPeaksClient2(context);
            case UNDER_ARMOUR:
                return new UnderArmourClient(context);
            case WAHOO_CLOUD:
                return new WahooCloudClient(context);
            case RIDE_WITH_GPS:
                return new RideWithGPSClient(context);
            case TWITTER:
                return new TwitterClient(context);
            case _2PEAK:
                return new TwoPeakClient(context);
            case GOOGLE_FIT:
                return new GoogleFitClient(context);
            case SPECIALIZED:
                return new SpecializedClient(context);
            case RELIVE:
                return new ReliveClient(context);
            case WEB4TRAINER:
                return new Web4TrainerClient(context);
            case MAP_MY_TRACKS:
                return new MapMyTracksClient(context);
            case XERT:
                return new XertClient(context);
            case FINAL_SURGE:
                return new FinalSurgeClient(context);
            case PIONEER_CYCLOSPHERE:
                return new PioneerCycloSphereClient(context);
            case TRAINER_ROAD:
                return new TrainerRoadClient(context);
            case STRYD:
                return new StrydClient(context);
            default:
                Log.assert_(name());
                return new StravaClient(context);
        }
    }

    /**
     * Groups the sites by login style: most use OAuth, three use a username and password, one also
     * needs an access token, and two have their own dedicated auth kinds. The default branch is
     * reached only by a constant not listed, which is logged and treated as OAuth.
     */
    public ShareSiteAuthType getAuthType() {
        switch (this) {
            case STRAVA:
            case CYCLING_ANALYTICS:
            case RUN_KEEPER:
            case TRAINING_PEAKS:
            case DROPBOX:
            case MY_FITNESS_PAL:
            case UNDER_ARMOUR:
            case _2PEAK:
            case XERT:
            case KOMOOT:
            case BEST_BIKE_SPLIT:
            case TODAYS_PLAN:
            case TODAYS_PLAN_WORLD_TOUR:
            case SPORT_TRACKS:
            case POWERTRAXX:
            case MTB_PROJECT:
            case FINAL_SURGE:
            case RELIVE:
            case SPECIALIZED:
            case PIONEER_CYCLOSPHERE:
            case MAP_MY_TRACKS:
            case TRAINER_ROAD:
                return ShareSiteAuthType.OAUTH;

            case WAHOO_CLOUD:
            case RIDE_WITH_GPS:
            case SINGLE_TRACKS:
                return ShareSiteAuthType.USERNAME_PASSWORD;

            case WEB4TRAINER:
                return ShareSiteAuthType.USERNAME_PASSWORD_ACCESSTOKEN;

            case TWITTER:
                return ShareSiteAuthType.TWITTER;

            case GOOGLE_FIT:
                return ShareSiteAuthType.GOOGLEFIT;

            // This constant is kept as its own case but returns the same value as the large OAuth
            // group above.
            case STRYD:
                return ShareSiteAuthType.OAUTH;
            default:
                Log.assert_(name());
                return ShareSiteAuthType.OAUTH;
        }
    }

    /**
     * The value fromCode reverses; it is fixed per constant and distinct across all constants.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns a fixed landing page per site. getWorkoutUrl falls back to this for sites that have
     * no per-workout link. An unlisted constant is logged and gets the app vendor's page.
     */
    public String getHomePageUrl() {
        switch (this) {
            case STRAVA:
                return "https://www.strava.com/login";
            case _2PEAK:
                return "https://2peak.com";
            case SINGLE_TRACKS:
                return "https://www.singletracks.com/";
            case WAHOO_CLOUD:
                return "http://www.ralrevio.com/";
            case CYCLING_ANALYTICS:
                return "https://www.cyclinganalytics.com";
            case RUN_KEEPER:
                return "https://runkeeper.com/";
            case TRAINING_PEAKS:
                return "https://app.trainingpeaks.com/";
            case DROPBOX:
                return "https://www.dropbox.com/";
            case MY_FITNESS_PAL:
                return "http://www.myfitnesspal.com/";
            case UNDER_ARMOUR:
                return "http://www.mapmyfitness.com";
            case RIDE_WITH_GPS:
                return "https://ridewithgps.com/";
            case XERT:
                return "https://www.xertonline.com/";
            case KOMOOT:
                return "https://en.komoot.de/";
            case BEST_BIKE_SPLIT:
                return "https://www.bestbikesplit.com/";
            case TWITTER:
                return "https://twitter.com";
            case TODAYS_PLAN:
                return "https://www.todaysplan.com.au/";
            case TODAYS_PLAN_WORLD_TOUR:
                return "https://wt.todaysplan.com.au/";
            case SPORT_TRACKS:
                return "https://sporttracks.mobi/login";
            case POWERTRAXX:
                return "https://www.powertraxx.de";
            case MTB_PROJECT:
                return "https://www.mtbproject.com";
            case FINAL_SURGE:
                return "https://www.finalsurge.com/";
            case GOOGLE_FIT:
                return "https://www.google.com/fit/";
            case RELIVE:
                return "https://www.relive.cc";
            case SPECIALIZED:
                return "https://ride.specialized.com/";
            case PIONEER_CYCLOSPHERE:
                return "https://cyclo-sphere.com";
            case WEB4TRAINER:
                return "https://www.web4trainer.com/";
            case MAP_MY_TRACKS:
                return "http://www.mapmytracks.com/";
            case TRAINER_ROAD:
                return "https://www.trainerroad.com";
            case STRYD:
                return "https://www.stryd.com";
            default:
                Log.assert_(this);
                return "http://www.ralrevio.com/";
        }
    }

    /**
     * Returns a drawable resource id for the site's icon. An unlisted constant is logged and gets
     * the first constant's icon.
     */
    public int getIconId() {
        switch (this) {
            case STRAVA:
                return R.drawable.ic_share_strava;
            case _2PEAK:
                return R.drawable.ic_share_twopeak;
            case WAHOO_CLOUD:
                return R.drawable.ic_share_wahoo;
            case CYCLING_ANALYTICS:
                return R.drawable.ic_share_cyclinganalytics;
            case RUN_KEEPER:
                return R.drawable.ic_share_runkeeper;
            case TRAINING_PEAKS:
                return R.drawable.ic_share_trainingpeaks;
            case DROPBOX:
                return R.drawable.ic_share_dropbox;
            case MY_FITNESS_PAL:
                return R.drawable.ic_share_myfitnesspal;
            case UNDER_ARMOUR:
                return R.drawable.ic_share_mapmyfitness2;
            case RIDE_WITH_GPS:
                return R.drawable.ic_share_ridewithgps;
            case XERT:
                return R.drawable.ic_share_xert;
            case KOMOOT:
                return R.drawable.ic_share_komoot;
            case BEST_BIKE_SPLIT:
                return R.drawable.ic_share_bestbikesplit;
            case TWITTER:
                return R.drawable.ic_share_twitter;
            case TODAYS_PLAN:
                return R.drawable.ic_share_todaysplan;
            case TODAYS_PLAN_WORLD_TOUR:
                return R.drawable.ic_share_todaysplan_worldtour;
            case SPORT_TRACKS:
                return R.drawable.ic_share_sporttracks;
            case POWERTRAXX:
                return R.drawable.ic_share_powertraxx;
            case SINGLE_TRACKS:
                return R.drawable.ic_share_singletracks;
            case MTB_PROJECT:
                return R.drawable.ic_share_mtb;
            case FINAL_SURGE:
                return R.drawable.ic_share_finalsurge;
            case GOOGLE_FIT:
                return R.drawable.ic_share_googlefit;
            case RELIVE:
                return R.drawable.ic_share_relive;
            case SPECIALIZED:
                return R.drawable.ic_share_specialized;
            case PIONEER_CYCLOSPHERE:
                return R.drawable.ic_share_pioneercyclosphere;
            case WEB4TRAINER:
                return R.drawable.ic_share_web4trainer;
            case MAP_MY_TRACKS:
                return R.drawable.ic_share_mapmytracks;
            case TRAINER_ROAD:
                return R.drawable.ic_share_trainerroad;
            case STRYD:
                return R.drawable.ic_stryd_pod;
            default:
                Log.assert_(name());
                return R.drawable.ic_share_strava;
        }
    }

    /**
     * Resolves the localized label by passing the resource id from getNameId to the Context, so
     * the text follows the device locale.
     */
    public String getName(Context context) {
        return context.getString(getNameId());
    }

    /**
     * Returns a string resource id rather than text, so callers without a Context can still store
     * or pass the label. The last constant uses a product-type string rather than a share_site_
     * entry.
     */
    public int getNameId() {
        switch (this) {
            case STRAVA:
                return R.string.share_site_strava;
            case _2PEAK:
                return R.string.share_site_twopeak;
            case WAHOO_CLOUD:
                return R.string.share_site_wahoo;
            case CYCLING_ANALYTICS:
                return R.string.share_site_cyclinganalytics;
            case RUN_KEEPER:
                return R.string.share_site_runkeeper;
            case TRAINING_PEAKS:
                return R.string.share_site_trainingpeaks;
            case DROPBOX:
                return R.string.share_site_dropbox;
            case MY_FITNESS_PAL:
                return R.string.share_site_myfitnesspal;
            case UNDER_ARMOUR:
                return R.string.share_site_mapmyfitness;
            case RIDE_WITH_GPS:
                return R.string.share_site_ridewithgps;
            case XERT:
                return R.string.share_site_xert;
            case KOMOOT:
                return R.string.share_site_komoot;
            case BEST_BIKE_SPLIT:
                return R.string.share_site_bestbikesplit;
            case TWITTER:
                return R.string.share_site_twitter;
            case TODAYS_PLAN:
                return R.string.share_site_todaysplan;
            case TODAYS_PLAN_WORLD_TOUR:
                return R.string.share_site_todaysplan_world_tour;
            case SPORT_TRACKS:
                return R.string.share_site_sporttracks;
            case POWERTRAXX:
                return R.string.share_site_powertraxx;
            case SINGLE_TRACKS:
                return R.string.share_site_singletracks;
            case MTB_PROJECT:
                return R.string.share_site_mtb;
            case FINAL_SURGE:
                return R.string.share_site_finalsurge;
            case GOOGLE_FIT:
                return R.string.share_site_googlefit;
            case RELIVE:
                return R.string.share_site_relive;
            case SPECIALIZED:
                return R.string.share_site_specialized;
            case PIONEER_CYCLOSPHERE:
                return R.string.share_site_pioneercyclosphere;
            case WEB4TRAINER:
                return R.string.share_site_web4trainer;
            case MAP_MY_TRACKS:
                return R.string.share_site_mapmytracks;
            case TRAINER_ROAD:
                return R.string.share_site_trainerroad;
            case STRYD:
                return R.string.product_type_stryd;
            default:
                Log.assert_(name());
                return R.string.share_site_strava;
        }
    }

    public boolean supportsWorkoutType(int workoutType) {
        switch (this) {
            // Supports all workout types
            case STRAVA:
            case RUN_KEEPER:
            case TRAINING_PEAKS:
            case TRAINER_ROAD:
            case DROPBOX:
            case _2PEAK:
            case WAHOO_CLOUD:
            case RIDE_WITH_GPS:
            case UNDER_ARMOUR:
            case XERT:
            case TWITTER:
            case CYCLING_ANALYTICS:
            case MY_FITNESS_PAL:
            case SPORT_TRACKS:
            case POWERTRAXX:
            case MAP_MY_TRACKS:
            case MTB_PROJECT:
            case FINAL_SURGE:
            case BEST_BIKE_SPLIT:
            case SINGLE_TRACKS:
            case GOOGLE_FIT:
            case PIONEER_CYCLOSPHERE:
            case RELIVE:
            case KOMOOT:
            case SPECIALIZED:
            case WEB4TRAINER:
            case STRYD:
                return true;
            default:
                return true;
        }
    }

    /**
     * Decides whether a plan can be synced from the web to a device of the given product type. The
     * checks run in order, and the first match returns true.
     */
    public boolean isPlanSupportedSyncFromWeb(String syncedPlanId, int productType) {
        // With no synced plan id there is nothing that could conflict, so any site is accepted.
        if (syncedPlanId == null) {
            return true;
        }
        // For bike-computer product types, every site passes without regard to which constant this
        // is.
        if (CruxBoltType.isBikeComputer(productType)) { // Bike computers support all share sites
            return true;
        }
        // For watches, only this one site passes. For example, with a non-null plan id and a watch
        // product type, this returns true for TRAINING_PEAKS and false for every other constant.
        if (this == TRAINING_PEAKS && CruxBoltType.isWatch(productType)) { // TP supports all watches
            return true;
        }
        return false;
    }

    /**
     * True when the site can supply training plans. The whitelist check comes first, so a site
     * outside the whitelist returns false without touching the stored configuration.
     */
    public boolean isPlansProvider() {
        if (WHITELIST != null && !WHITELIST.contains(this)) {
            return false;
        }
        switch (this) {
            case TODAYS_PLAN:
            case TRAINING_PEAKS:
            case TRAINER_ROAD:
                return true;

            case TODAYS_PLAN_WORLD_TOUR:
                // This result depends on a stored user setting, so it can change at runtime.
                // Callers should not cache it across configuration changes.
                return StdCfgManager.get().isUserTodaysPlanWorldTour();

            case STRAVA:
            case RUN_KEEPER:
            case _2PEAK:
            case WAHOO_CLOUD:
            case RIDE_WITH_GPS:
            case BEST_BIKE_SPLIT:
            case SPORT_TRACKS:
            case POWERTRAXX:
            case CYCLING_ANALYTICS:
            case MY_FITNESS_PAL:
            case UNDER_ARMOUR:
            case DROPBOX:
            case XERT:
            case TWITTER:
            case KOMOOT:
            case MAP_MY_TRACKS:
            case MTB_PROJECT:
            case FINAL_SURGE:
            case SINGLE_TRACKS:
            case GOOGLE_FIT:
            case PIONEER_CYCLOSPHERE:
            case RELIVE:
            case STRYD:
            case SPECIALIZED:
            case WEB4TRAINER:
                return false;
            default:
                Log.assert_(this);
                return false;
        }
    }

    /**
     * True for the seven sites that can supply routes. Like the other capability checks, it is
     * gated by the whitelist before the switch.
     */
    public boolean isRoutesProvider() {
        // With a whitelist set, for example by setWhitelist(STRAVA), this returns false for KOMOOT
        // even though KOMOOT is listed as a route provider below.
        if (WHITELIST != null && !WHITELIST.contains(this)) {
            return false;
        }
        switch (this) {
            case STRAVA:
            case KOMOOT:
            case WAHOO_CLOUD:
            case SINGLE_TRACKS:
            case MTB_PROJECT:
            case BEST_BIKE_SPLIT:
            case RIDE_WITH_GPS:
                return true;

            case RUN_KEEPER:
            case _2PEAK:
            case CYCLING_ANALYTICS:
            case MY_FITNESS_PAL:
            case POWERTRAXX:
            case UNDER_ARMOUR:
            case DROPBOX:
            case XERT:
            case TWITTER:
            case TODAYS_PLAN:
            case TODAYS_PLAN_WORLD_TOUR:
            case TRAINING_PEAKS:
            case TRAINER_ROAD:
            case SPORT_TRACKS:
            case MAP_MY_TRACKS:
            case FINAL_SURGE:
            case GOOGLE_FIT:
            case PIONEER_CYCLOSPHERE:
            case RELIVE:
            case STRYD:
            case WEB4TRAINER:
            case SPECIALIZED:
                return false;
            default:
                Log.assert_(name());
                return false;
        }
    }

    /**
     * @return true iff this ShareSite supports uploading individual workouts
     */
    public boolean isUploadProvider() {
        // Same whitelist gate as the route and plan checks: membership is necessary but not
        // sufficient, since the switch below still decides.
        if (WHITELIST != null && !WHITELIST.contains(this)) {
            return false;
        }
        switch (this) {
            case STRAVA:
            case CYCLING_ANALYTICS:
            case RUN_KEEPER:
            case TRAINING_PEAKS:
            case DROPBOX:
            case MY_FITNESS_PAL:
            case UNDER_ARMOUR:
            case _2PEAK:
            case XERT:
            case KOMOOT:
            case RIDE_WITH_GPS:
            case TODAYS_PLAN:
            case POWERTRAXX:
            case SPORT_TRACKS:
            case MAP_MY_TRACKS:
            case FINAL_SURGE:
            case GOOGLE_FIT:
            case PIONEER_CYCLOSPHERE:
            case RELIVE:
            case STRYD:
            case SPECIALIZED:
            case WEB4TRAINER:
                return true;
            // As in isPlansProvider, this site can upload only when the stored configuration marks
            // the user for it.
            case TODAYS_PLAN_WORLD_TOUR:
                return StdCfgManager.get().isUserTodaysPlanWorldTour();
            case WAHOO_CLOUD:
            case BEST_BIKE_SPLIT:
            case TWITTER:
            case MTB_PROJECT:
            case SINGLE_TRACKS:
            case TRAINER_ROAD:
                return false;
            default:
                Log.assert_(name());
                return false;
        }
    }
    
    /**
     * Evaluation short-circuits left to right, so isPlansProvider, and with it the configuration
     * lookup, runs only when the site neither uploads nor provides routes.
     */
    public boolean isUploadOrRoutesOrPlansProvider() {
        return isUploadProvider() || isRoutesProvider() || isPlansProvider();
    }

    public boolean isWahoo() {
        return this == WAHOO_CLOUD;
    }

    public boolean isStrava() {
        return this == STRAVA;
    }

    public boolean isSpecialized() {
        return this == SPECIALIZED;
    }

    public boolean isWeb4Trainer() {
        return this == WEB4TRAINER;
    }

    /**
     * Only two sites report needing location data; every other constant, including any added
     * later, takes the default and returns false.
     */
    public boolean requiresLocations() {
        switch (this) {
            case KOMOOT:
            case RELIVE:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return null iff code has not been assigned to a ShareSiteType
     */
    public static ShareSiteType fromCode(int code) {
        // Reverses getCode through the index built at class load. For example, fromCode(8) returns
        // the first constant, while fromCode(1) returns null because no constant has code 1; the
        // value 1 appears only as a sort priority.
        return CODE_LOOKUP.get(code);
    }

    /**
     * Sorts a fresh copy of the constants by ascending sortPriority. Because values() returns a
     * new array on every call, sorting it leaves VALUES and declaration order untouched.
     */
    public static ShareSiteType[] getSortedValues() {
        ShareSiteType[] sortedValues = values();

        // Arrays.sort on objects is stable, so constants with equal priority keep declaration
        // order. The first and last constants both have priority 1, so the first constant sorts
        // ahead of the last one, and both come before the site with priority 3.
        Arrays.sort(sortedValues, new Comparator<ShareSiteType>() {
            @Override
            public int compare(ShareSiteType lhs, ShareSiteType rhs) {
                // Plain subtraction gives the ordering sign. All priorities here range from 1 to
                // 99, so the difference cannot overflow. For example, RELIVE (8) minus SPECIALIZED
                // (9) is -1, so RELIVE sorts first even though it is declared later.
                return lhs.sortPriority - rhs.sortPriority;
            }
        });

        return sortedValues;
    }

    /**
     * Replaces any earlier whitelist instead of merging with it. Calling this with no arguments
     * installs an empty set, after which all three capability checks return false for every
     * constant.
     */
    public static void setWhitelist(ShareSiteType... whitelist) {
        // A new EnumSet is created on each call, so a set returned by an earlier call is never
        // changed.
        WHITELIST = EnumSet.noneOf(ShareSiteType.class);
        // Duplicate arguments collapse into one entry, and a null argument makes EnumSet throw
        // NullPointerException.
        Collections.addAll(WHITELIST, whitelist);
    }
    
    /**
     * Produces the external string key for a site. Several keys differ from name(): for example,
     * _2PEAK gives "TWOPEAK" and TRAINING_PEAKS gives "TRAININGPEAKS2", so callers that need these
     * keys must not use name() instead.
     */
    public static String toString(ShareSiteType ssi) {
        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // constant.
        switch (ssi) {

            case STRAVA:
                return "STRAVA";
            case _2PEAK:
                return "TWOPEAK";
            case WAHOO_CLOUD:
                return "WAHOOCLOUD";
            case CYCLING_ANALYTICS:
                return "CYCLINGANALYTICS";
            case RUN_KEEPER:
                return "RUNKEEPER";
            case TRAINING_PEAKS:
                return "TRAININGPEAKS2";
            case DROPBOX:
                return "DROPBOX";
            case MY_FITNESS_PAL:
                return "MYFITNESSPAL";
            case UNDER_ARMOUR:
                return "MAPMYFITNESS2";
            case RIDE_WITH_GPS:
                return "RIDEWITHGPS";
            case XERT:
                return "XERT";
            case KOMOOT:
                return "KOMOOT";
            case BEST_BIKE_SPLIT:
                return "BESTBIKESPLIT";
            case TWITTER:
                return "TWITTER";
            case TODAYS_PLAN:
                return "TODAYSPLAN";
            case TODAYS_PLAN_WORLD_TOUR:
                return "TODAYSPLANWORLDTOUR";
            case SPORT_TRACKS:
                return "SPORTTRACKS";
            case POWERTRAXX:
                return "POWERTRAXX";
            case SINGLE_TRACKS:
                return "SINGLETRACKS";
            case MTB_PROJECT:
                return "MTBPROJECT";
            case FINAL_SURGE:
                return "FINALSURGE";
            case GOOGLE_FIT:
                return "GOOGLEFIT";
            case RELIVE:
                return "RELIVE";
            case SPECIALIZED:
                return "SPECIALIZED";
            case PIONEER_CYCLOSPHERE:
                return "PIONEERCYCLOSPHERE";
            case MAP_MY_TRACKS:
                return "MAPMYTRACKS";
            case WEB4TRAINER:
                return "WEB4TRAINER";
            case TRAINER_ROAD:
                return "TRAINERROAD";
            case STRYD:
                return "STRYD";
            default:
                Log.assert_(ssi);
                return "";
        }
    }

    /**
     * Builds a link to one uploaded workout. Five sites append workoutId to a site-specific path;
     * the rest ignore it and return a fixed page.
     */
    public String getWorkoutUrl(String workoutId) {
        switch (this) {
            case STRAVA:
                return "https://www.strava.com/activities/" + workoutId;
            case STRYD:
            case _2PEAK:
            case BEST_BIKE_SPLIT:
            case SINGLE_TRACKS:
            case WAHOO_CLOUD:
            case CYCLING_ANALYTICS:
            case RUN_KEEPER:
            case DROPBOX:
            case MY_FITNESS_PAL:
            case UNDER_ARMOUR:
            case RIDE_WITH_GPS:
            case TWITTER:
            case TODAYS_PLAN:
            case MTB_PROJECT:
            case TODAYS_PLAN_WORLD_TOUR:
            case POWERTRAXX:
            case FINAL_SURGE:
            case GOOGLE_FIT:
            case PIONEER_CYCLOSPHERE:
            case RELIVE:
            case SPECIALIZED:
            case WEB4TRAINER:
            case TRAINER_ROAD:
                // For these sites workoutId is unused and the link is the same as
                // getHomePageUrl().
                return getHomePageUrl();
            case TRAINING_PEAKS:
                return "https://app.trainingpeaks.com/";
            case KOMOOT:
                // The id is appended unchanged, with no encoding, so it must already be a valid
                // path segment; for example, id "123" yields a link ending in "/tour/123".
                return "https://www.komoot.com/tour/" + workoutId;
            case SPORT_TRACKS:
                return "https://api.sporttracks.mobi/activity/" + workoutId;
            case MAP_MY_TRACKS:
                return "http://www.mapmytracks.com/explore/activity/" + workoutId;
            case XERT:
                return "https://www.xertonline.com/oauth/workout/" + workoutId;
            default:
                Log.assert_(this);
                return getHomePageUrl();
        }
    }
    
    /**
     * Translates this constant into the connector library's share-site enum, mostly by the same
     * constant name, so it can be passed to the BoltShare layer. An unlisted constant is logged
     * and mapped to the STRAVA value.
     */
    public BoltShare.BShareSiteType sst2bsst() {
        switch (this) {
            case BEST_BIKE_SPLIT:
                return BoltShare.BShareSiteType.BEST_BIKE_SPLIT;
            case CYCLING_ANALYTICS:
                return BoltShare.BShareSiteType.CYCLING_ANALYTICS;
            case DROPBOX:
                return BoltShare.BShareSiteType.DROPBOX;
            case KOMOOT:
                return BoltShare.BShareSiteType.KOMOOT;
            case SINGLE_TRACKS:
                return BoltShare.BShareSiteType.SINGLE_TRACKS;
            case MTB_PROJECT:
                return BoltShare.BShareSiteType.MTB_PROJECT;
            case MY_FITNESS_PAL:
                return BoltShare.BShareSiteType.MY_FITNESS_PAL;
            case POWERTRAXX:
                return BoltShare.BShareSiteType.POWERTRAXX;
            case RUN_KEEPER:
                return BoltShare.BShareSiteType.RUN_KEEPER;
            case SPORT_TRACKS:
                return BoltShare.BShareSiteType.SPORT_TRACKS;
            case STRAVA:
                return BoltShare.BShareSiteType.STRAVA;
            case TODAYS_PLAN:
                return BoltShare.BShareSiteType.TODAYS_PLAN;
            case TODAYS_PLAN_WORLD_TOUR:
                return BoltShare.BShareSiteType.TODAYS_PLAN_WORLD_TOUR;
            case TRAINING_PEAKS:
                return BoltShare.BShareSiteType.TRAINING_PEAKS;
            case UNDER_ARMOUR:
                return BoltShare.BShareSiteType.UNDER_ARMOUR;
            case WAHOO_CLOUD:
                return BoltShare.BShareSiteType.WAHOO_CLOUD;
            case RIDE_WITH_GPS:
                return BoltShare.BShareSiteType.RIDE_WITH_GPS;
            case TWITTER:
                return BoltShare.BShareSiteType.TWITTER;
            case _2PEAK:
                return BoltShare.BShareSiteType._2PEAK;
            case GOOGLE_FIT:
                return BoltShare.BShareSiteType.GOOGLE_FIT;
            case SPECIALIZED:
                return BoltShare.BShareSiteType.SPECIALIZED;
            case RELIVE:
                return BoltShare.BShareSiteType.RELIVE;
            case PIONEER_CYCLOSPHERE:
                return BoltShare.BShareSiteType.PIONEER_CYCLOSPHERE;
            case WEB4TRAINER:
                return BoltShare.BShareSiteType.WEB4TRAINER;
            case MAP_MY_TRACKS:
                return BoltShare.BShareSiteType.MAP_MY_TRACKS;
            case XERT:
                return BoltShare.BShareSiteType.XERT;
            case FINAL_SURGE:
                return BoltShare.BShareSiteType.FINAL_SURGE;
            case TRAINER_ROAD:
                return BoltShare.BShareSiteType.TRAINER_ROAD;
            case STRYD:
                return BoltShare.BShareSiteType.STRAVA;
            default:
                Log.assert_(this);
                return BoltShare.BShareSiteType.STRAVA;
        }
    }
}
