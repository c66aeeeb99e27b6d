/*
 * Models one cue along a route: a Type from a fixed enum of turns, roundabouts, landmarks and
 * climb categories, plus optional instruction text, street and exit names, a location and a
 * distance. Each Type carries an integer code, found again through fromCode, and a string resource
 * for its localized name. getDisplayValue builds the text shown to the user: it picks a base text,
 * and for roundabout types it fills a localized template with that text and the exit name.
 * getTypeFromGpxString maps GPX text labels onto Types. Location and distance can be replaced
 * after construction; the other fields are fixed.
 */
package com.ralrevio.support.routes.model;

import android.content.Context;
import android.util.SparseArray;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;

public class CoursePoint {

    /**
     * Used only to warn about unknown GPX type labels in getTypeFromGpxString.
     */
    private static final Logger L = new Logger("CoursePoint");

    public enum Type {

        /**
         * Each constant carries its own integer code. Declaration order does not follow code
         * order, so ordinal() cannot stand in for getCode(); for example ROUNDABOUT is twelfth
         * here but has code 0x0B.
         */
        OTHER(0x00), CONTINUE(0x0C), SLIGHT_RIGHT(0x01), RIGHT(0x02), SHARP_RIGHT(0x03), U_TURN(0x04), SLIGHT_LEFT(0x05), LEFT(0x06), SHARP_LEFT(0x07), DEPART(
                0x09), ARRIVE(0x0A), ROUNDABOUT(0x0B), WAY_POINT(0x08), WARNING(0x0D), SUMMIT(0x0E), VALLY(0x0F), WATER(0x10), FOOD(0x11), FIRST_AID(
                0x12), CLIMB_4TH_CAT(0x13), CLIMB_3RD_CAT(0x14), CLIMB_2ND_CAT(0x15), CLIMB_1ST_CAT(0x16), CLIMB_HORS_CAT(
                0x17), SPINT(0x18), ROUNDABOUT_RIGHT(0x19), ROUNDABOUT_LEFT(0x1A);

        /**
         * values() builds a new array on every call, so this one array is kept and shared.
         */
        public static final Type[] VALUES = Type.values();

        /**
         * Holds the code-to-type lookup behind fromCode. The static block below fills it once,
         * when the enum is initialized.
         */
        private static SparseArray<Type> CODE_LOOKUP = new SparseArray<>();

        static {
            for (Type type : VALUES) {
                // A code used twice stops the enum from initializing. If two constants both had
                // 0x0C, the second would throw this AssertionError.
                if (CODE_LOOKUP.indexOfKey(type.code) >= 0) {
                    throw new AssertionError("Non unique code " + type.code);
                } else {
                    CODE_LOOKUP.put(type.code, type);
                }
            }
        }

        private final int code;

        private Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes give null, because SparseArray.get returns null for a missing key.
         */
        public static Type fromCode(final int code) {
            return CODE_LOOKUP.get(code);
        }

        /**
         * Resolves the resource id from getNameId through the given context, so the name follows
         * the device locale.
         */
        public String getName(Context context) {
            return context.getString(getNameId());
        }

        public boolean isRoundabout() {
            return this == ROUNDABOUT || this == ROUNDABOUT_LEFT || this == ROUNDABOUT_RIGHT;
        }

        /**
         * Every constant has its own case. ROUNDABOUT_LEFT and ROUNDABOUT_RIGHT share the plain
         * roundabout string. The default branch runs only if a constant is added without a case;
         * it then asserts and falls back to the OTHER string.
         */
        public int getNameId() {
            switch (this) {
            case OTHER:
                return R.string.route_course_other;
            case CONTINUE:
                return R.string.route_course_continue;
            case SLIGHT_RIGHT:
                return R.string.route_course_slight_right;
            case RIGHT:
                return R.string.route_course_right;
            case SHARP_RIGHT:
                return R.string.route_course_sharp_right;
            case U_TURN:
                return R.string.route_course_u_turn;
            case SLIGHT_LEFT:
                return R.string.route_course_slight_left;
            case LEFT:
                return R.string.route_course_left;
            case SHARP_LEFT:
                return R.string.route_course_sharp_left;
            case DEPART:
                return R.string.route_course_depart;
            case ARRIVE:
                return R.string.route_course_arrive;
            case ROUNDABOUT:
                return R.string.route_course_roundabout;
            case WAY_POINT:
                return R.string.route_course_way_point;
            case WARNING:
                return R.string.route_course_warning;
            case SUMMIT:
                return R.string.route_course_summit;
            case VALLY:
                return R.string.route_course_vally;
            case WATER:
                return R.string.route_course_water;
            case FOOD:
                return R.string.route_course_food;
            case FIRST_AID:
                return R.string.route_course_first_aid;
            case CLIMB_4TH_CAT:
                return R.string.route_course_climb_4th_cat;
            case CLIMB_3RD_CAT:
                return R.string.route_course_climb_3rd_cat;
            case CLIMB_2ND_CAT:
                return R.string.route_course_climb_2nd_cat;
            case CLIMB_1ST_CAT:
                return R.string.route_course_climb_1st_cat;
            case CLIMB_HORS_CAT:
                return R.string.route_course_climb_hors_cat;
            case SPINT:
                return R.string.route_course_spint;
            case ROUNDABOUT_LEFT:
            case ROUNDABOUT_RIGHT:
                return R.string.route_course_roundabout;
            default:
                Log.assert_(this);
                return R.string.route_course_other;
            }
        }

    }

    /**
     * Free text for the cue. It may be null, and when present it takes priority as the displayed
     * base text.
     */
    private final String mInstruction;

    private final Type mType;

    /**
     * Both may be null. getDisplayValue reads the exit name as a number only for plain ROUNDABOUT
     * points.
     */
    private final String mStreetName, mExitName;

    private GeoLocation mLocation;

    private double mDistanceM;

    /**
     * No argument is checked. type must be non-null, because getDisplayValue falls back to
     * mType.getName and createName switches on it.
     */
    public CoursePoint(Type type, GeoLocation location, double distanceM, String instruction, String streetname,
            String exitName) {
        mInstruction = instruction;
        mType = type;
        mLocation = location;
        mDistanceM = distanceM;
        mStreetName = streetname;
        mExitName = exitName;
    }

    public Type getType() {
        return mType;
    }

    public GeoLocation getLocation() {
        return mLocation;
    }

    public double getDistanceM() {
        return mDistanceM;
    }

    public void setDistanceM(double distanceM) {
        mDistanceM = distanceM;
    }

    public void setLocation(GeoLocation location) {
        mLocation = location;
    }

    public String getInstruction() {
        return mInstruction;
    }

    /**
     * The base text is chosen first: the instruction, else the street name, else the localized
     * type name. Roundabout types then wrap that text in a template; all other types return it
     * unchanged.
     */
    public String getDisplayValue(Context context) {

        String instruction = null;
        if (mInstruction != null) {
            instruction = mInstruction;
        } else if (mStreetName != null) {
            instruction = mStreetName;
        } else {
            instruction = mType.getName(context);
            // If getString gives null, the enum constant's name is used, so the base text is never
            // null on this branch.
            instruction = instruction != null ? instruction : mType + "";
        }

        String resValue = null;
        // Only plain ROUNDABOUT with an exit name picks a template by exit number. "2" selects
        // route_roundabout_2, "5" selects route_roundabout_more, and "A" throws
        // NumberFormatException and falls back to route_roundabout_text. A ROUNDABOUT with no exit
        // name gets no template and returns the base text.
        if (mType == Type.ROUNDABOUT && mExitName != null) {
            try {
                int exitIntValue = Integer.parseInt(mExitName);
                if (exitIntValue == 1) {
                    resValue = context.getString(R.string.route_roundabout_1);
                } else if (exitIntValue == 2) {
                    resValue = context.getString(R.string.route_roundabout_2);
                } else if (exitIntValue == 3) {
                    resValue = context.getString(R.string.route_roundabout_3);
                } else {
                    resValue = context.getString(R.string.route_roundabout_more);
                }
            } catch (NumberFormatException e) {
                resValue = context.getString(R.string.route_roundabout_text);
            }

        } else if (mType == Type.ROUNDABOUT_RIGHT) {
            resValue = context.getString(R.string.route_roundabout_right);
        } else if (mType == Type.ROUNDABOUT_LEFT) {
            resValue = context.getString(R.string.route_roundabout_left);
        }

        if (resValue != null) {
            // A "~" in the template marks a break. Base text longer than 15 characters keeps one
            // line, so "Very Long Avenue Name" (21 characters) gets a space, while "Main St" (7
            // characters) gets a newline.
            if (instruction.length() > 15) {
                resValue = resValue.replace("~", " ");
            } else {
                resValue = resValue.replace("~", "\n");
            }

            resValue = resValue.replace("{1}", instruction);
            // With a null exit name, "{2}" is left in the text as written.
            if (mExitName != null) {
                resValue = resValue.replace("{2}", mExitName);
            }
            return resValue;
        }

        return instruction;
    }

    public String getStreetName() {
        return mStreetName;
    }

    public String getExitName() {
        return mExitName;
    }

    @Override
    public String toString() {
        return "[CoursePoint : " + mType + " '" + mInstruction + "' (" + mStreetName + "," + mExitName + ")' location=" + mLocation + " distance="
                + mDistanceM + "]";
    }

    /**
     * For roundabouts it builds "EXIT <exit>:<street>"; a null exit or street appears there as the
     * text "null". For other types it returns the street name, else the instruction, so it can
     * return null.
     */
    public String createName() {
        switch (getType()) {
        case ROUNDABOUT:
        case ROUNDABOUT_LEFT:
        case ROUNDABOUT_RIGHT:
            return "EXIT " + getExitName() + ":" + getStreetName();

        default:
            if (this.mStreetName != null) {
                return mStreetName;
            }

            return mInstruction;
        }
    }

    /**
     * Labels match case-insensitively but otherwise exactly, so "first aid" matches while
     * "FirstAid" does not. A null label throws at the first equalsIgnoreCase call. Some labels map
     * to differently named types: "Danger" gives WARNING, "Straight" gives CONTINUE, and "Valley"
     * gives VALLY. DEPART, ARRIVE and the roundabout types are never returned.
     */
    public static Type getTypeFromGpxString(String gpxType) {

        if (gpxType.equalsIgnoreCase("Generic")) {
            return Type.OTHER;
        }

        if (gpxType.equalsIgnoreCase("Summit")) {
            return Type.SUMMIT;
        }

        if (gpxType.equalsIgnoreCase("Valley")) {
            return Type.VALLY;
        }

        if (gpxType.equalsIgnoreCase("Water")) {
            return Type.WATER;
        }

        if (gpxType.equalsIgnoreCase("Food")) {
            return Type.FOOD;
        }

        if (gpxType.equalsIgnoreCase("Danger")) {
            return Type.WARNING;
        }

        if (gpxType.equalsIgnoreCase("Left")) {
            return Type.LEFT;
        }

        if (gpxType.equalsIgnoreCase("Right")) {
            return Type.RIGHT;
        }

        if (gpxType.equalsIgnoreCase("Straight")) {
            return Type.CONTINUE;
        }

        if (gpxType.equalsIgnoreCase("First Aid")) {
            return Type.FIRST_AID;
        }

        if (gpxType.equalsIgnoreCase("4th Category")) {
            return Type.CLIMB_4TH_CAT;
        }

        if (gpxType.equalsIgnoreCase("3rd Category")) {
            return Type.CLIMB_3RD_CAT;
        }

        if (gpxType.equalsIgnoreCase("2nd Category")) {
            return Type.CLIMB_2ND_CAT;
        }

        if (gpxType.equalsIgnoreCase("1st Category")) {
            return Type.CLIMB_1ST_CAT;
        }

        if (gpxType.equalsIgnoreCase("Hors Category")) {
            return Type.CLIMB_HORS_CAT;
        }

        if (gpxType.equalsIgnoreCase("Sprint")) {
            return Type.SPINT;
        }

        // An unrecognized label is logged and then treated like "Generic".
        L.w("typeFromString unknown type", gpxType);

        return Type.OTHER;
    }

}
