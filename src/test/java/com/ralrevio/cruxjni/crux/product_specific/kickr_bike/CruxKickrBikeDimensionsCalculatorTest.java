/*
 * Checks the two ways the calculator turns a bike fit into seat and handlebar coordinates in
 * millimetres. One way takes five points picked on a photo and scales them by the known wheelbase;
 * the other takes fit numbers: saddle height, seat tube angle, stack and reach. Each factory
 * returns a calculator whose getters give x when passed true and y when passed false.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The bike fit's measurements become the calculator's seat and handlebar coordinates from the
 * bottom bracket (seat x behind it, handlebar x in front of it, y above it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CruxKickrBikeDimensionsCalculatorTest {

    /**
     * Compares all four coordinates to within 0.01 mm.
     */
    private static void assertCoordinates(CruxKickrBikeDimensionsCalculator calculator,
                                          double seatX, double seatY, double barsX, double barsY) {
        assertEquals(seatX, calculator.getInputSeatMM(true), 0.01);
        assertEquals(seatY, calculator.getInputSeatMM(false), 0.01);
        assertEquals(barsX, calculator.getInputHandlebarMM(true), 0.01);
        assertEquals(barsY, calculator.getInputHandlebarMM(false), 0.01);
    }

    /**
     * Take the first point as the origin. The fourth point lies 70 px behind and 320 px above it,
     * and the fifth lies 200 px ahead and 300 px above. At 2 mm a pixel that gives 140, 640, 400
     * and 600. The mirrored call must give the same values, so x is measured along the bike's
     * direction, not the image's.
     */
    @Test
    public void photoPointsAreScaledByTheWheelbaseWhicheverWayTheBikeFaces() {
        // Facing left, hubs 500 px apart for a 1000 mm wheelbase: 2 mm a pixel
        assertCoordinates(CruxKickrBikeDimensionsCalculator.convertBikeDimensions(new PointF(450, 680),
                        new PointF(200, 700), new PointF(700, 700), new PointF(520, 360), new PointF(250, 380), 1000),
                140, 640, 400, 600);
        // The same bike mirrored, facing right
        assertCoordinates(CruxKickrBikeDimensionsCalculator.convertBikeDimensions(new PointF(550, 680),
                        new PointF(800, 700), new PointF(300, 700), new PointF(480, 360), new PointF(750, 380), 1000),
                140, 640, 400, 600);
    }

    @Test
    public void retulSaddleHeightFollowsTheSeatTubeAndHandlebarIsReachAndStack() {
        // 680 mm of saddle height along a 60° seat tube is 680·cos 60° = 340 mm back and 680·sin
        // 60° = 588.90 mm up. The handlebar is 451 mm of reach forward and 620 mm of stack up;
        // stack is passed before reach.
        assertCoordinates(CruxKickrBikeDimensionsCalculator.convertRetul(680, 60, 620, 451),
                340, 588.90, 451, 620);
    }
}
