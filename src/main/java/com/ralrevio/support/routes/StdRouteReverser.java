/*
 * Builds a new route that runs an existing route backwards. reverseRoute reverses the crumb order
 * and the course point order, then hands the course points to invertCoursePoints. That method
 * swaps turn directions, swaps depart and arrive, and recomputes distances from the new start,
 * using invertCoursePointType for the mapping of each point. The reversed route gets its own
 * CloudRouteDao, looked up or created from the source route's provider type and provider id, and
 * is assembled with StdRouteBuilder.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.CoursePoint.Type;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.model.StdRouteBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class StdRouteReverser {

    /**
     * Returns null when the source route has no crumbs; otherwise returns whatever the builder
     * produces.
     */
    public static RouteImplem reverseRoute(RouteImplem rd) {

        // The copy is reversed rather than the route's own crumb array, so rd keeps its crumb
        // order.
        Array<StdCrumb> revCrumbs = rd.getStdCrumbs().copy();

        // An empty crumb list returns before any course point, name or DAO work, which also
        // guarantees that get(0) below has an element.
        if (revCrumbs.isEmpty()) {
            return null;
        } else {
            Collections.reverse(revCrumbs);
        }

        // The list returned by getCoursePoints is reversed in place before invertCoursePoints
        // runs, because that method expects its input already in reversed order.
        List<CoursePoint> revCoursePoints = rd.getCoursePoints();
        Collections.reverse(revCoursePoints);
        revCoursePoints = invertCoursePoints(revCoursePoints);

        final String reversedStr = StdApp.getContext().getString(R.string.route_name_reversed);
        // The new name is the source name, a space, then the localized reversed suffix, formatted
        // with the app's default locale.
        String newName = String.format(LocaleUtils.getDefault(), "%s %s", rd.getName(), reversedStr);

        // After reversal, index 0 holds the source route's final crumb, so the new route starts
        // where the old one ended.
        final GeoLocation startLocation = revCrumbs.get(0).getGeoLocation();

        final CruxRouteId cruxRouteId = new CruxRouteId(rd.getCruxRouteProviderType(), rd.getProviderId());

        // The DAO is keyed by the source route's provider type and provider id, with the reversed
        // name and no backing file.
        final CloudRouteDao newRouteDao = CloudRouteDao.queryOrCreate(cruxRouteId, newName, StdRouteFileType.NO_FILE);
        newRouteDao.setStartLocation(startLocation);

        final StdRouteBuilder builder = new StdRouteBuilder(newRouteDao);
        builder.setCruxRouteType(rd.getCruxRouteType());
        builder.setStdCrumbs(revCrumbs, true);
        builder.setCoursePoints(revCoursePoints, false);


        return builder.build();
    }

    /**
     * Inverts all the given course points.
     */
    private static List<CoursePoint> invertCoursePoints(List<CoursePoint> original) {
        // Lists of zero or one point come back exactly as given, with no type change and no
        // distance reset.
        if (original.size() < 2) {
            return original;
        }

        final List<CoursePoint> invertedCoursePoints = new ArrayList<>(original.size());

        /*
         *  The course points are listed in reverse order in the array, but we also need to invert the left/right/uturn etc
         */
        double newDistance = 0;

        // Walks consecutive pairs (last, next) of the reversed list. Each emitted point sits at
        // last's location, takes last's inverted type and next's street name, and is placed at the
        // running distance from the new start. Example: source distances 0, 400, 1000 arrive
        // reversed as 1000, 400, 0 and leave as 0, 600, 1000.
        ListIterator<CoursePoint> it = original.listIterator();
        CoursePoint last = it.next();

        while (it.hasNext()) {
            CoursePoint next = it.next();

            Type newType = invertCoursePointType(last.getType());

            String streetName = next.getStreetName();
            if (streetName == null && next.getType() == Type.U_TURN) {
                /*
                 * u_turn is different to others; it refers to the street of the next crumb rather than the current crumb,
                 * but since it swaps places with the next coursepoint we get the name from the next-next coursepoint
                 */

                ListIterator<CoursePoint> nextNext = original.listIterator(it.nextIndex());
                // it.nextIndex() is the index just past next, so this iterator starts at the point
                // after next; when next is the final point there is none and the street name stays
                // null.
                if (nextNext.hasNext()) {
                    streetName = nextNext.next().getStreetName();
                }
            }
            CoursePoint invertedCoursePoint = new CoursePoint(newType, last.getLocation(), newDistance, null,
                    streetName, null);
            invertedCoursePoints.add(invertedCoursePoint);

            // Source distances fall along the reversed list, so last minus next is the positive
            // gap between the two points; in the example the first pass adds 1000 - 400 = 600.
            newDistance += last.getDistanceM() - next.getDistanceM();

            last = next;
        }

        /*
         * And finally, add the depart leg.
         */
        CoursePoint invertedCoursePoint = new CoursePoint(invertCoursePointType(last.getType()), last.getLocation(),
                newDistance, null, null, null);
        // The final point carries the full running total, which equals the first reversed point's
        // distance minus the last one's, and it gets no street name.
        invertedCoursePoints.add(invertedCoursePoint);

        return invertedCoursePoints;
    }

    /**
     * Maps each course point type to its meaning in the opposite direction. Left and right
     * variants and roundabout directions swap, DEPART and ARRIVE swap, and climb categories and
     * SPINT become CONTINUE. The listed neutral types pass through unchanged, and any constant not
     * listed falls to CONTINUE via default.
     */
    private static Type invertCoursePointType(Type old) {
        Type newType;
        switch (old) {
            // invert turns
            case SLIGHT_RIGHT:
                newType = Type.SLIGHT_LEFT;
                break;
            case RIGHT:
                newType = Type.LEFT;
                break;
            case SHARP_RIGHT:
                newType = Type.SHARP_LEFT;
                break;
            case SLIGHT_LEFT:
                newType = Type.SLIGHT_RIGHT;
                break;
            case LEFT:
                newType = Type.RIGHT;
                break;
            case SHARP_LEFT:
                newType = Type.SHARP_RIGHT;
                break;
            case ROUNDABOUT_RIGHT:
                newType = Type.ROUNDABOUT_LEFT;
                break;
            case ROUNDABOUT_LEFT:
                newType = Type.ROUNDABOUT_RIGHT;
                break;

            // swap depart and arrive
            case DEPART:
                newType = Type.ARRIVE;
                break;
            case ARRIVE:
                newType = Type.DEPART;
                break;

            // no real meaning in reverse
            case CLIMB_1ST_CAT:
            case CLIMB_2ND_CAT:
            case CLIMB_3RD_CAT:
            case CLIMB_4TH_CAT:
            case CLIMB_HORS_CAT:
            case SPINT:
                newType = Type.CONTINUE;
                break;

            // no change required
            case FIRST_AID:
            case FOOD:
            case OTHER:
            case SUMMIT:
            case CONTINUE:
            case U_TURN:
            case ROUNDABOUT:
            case VALLY:
            case WARNING:
            case WATER:
            case WAY_POINT:
                newType = old;
                break;
            default:
                newType = Type.CONTINUE;
        }
        return newType;
    }


}
