/*
 * Checks, under a plain Application, the display names, icon resources and instructions links that
 * ProductTypeResources returns for a few product types.
 */
package com.ralrevio.support.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Product names, icons and instruction pages as the device screens show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProductTypeResourcesTest {

    /**
     * The Robolectric application, so getString and getName read the app's own string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void productsAreNamedIconedAndLinked() {
        // the maker's products without the maker's name, generic sensors by what they measure
        assertEquals("KICKR SNAP", ProductTypeResources.getName(context, ProductType.WAHOO_KICKR_SNAP));
        assertEquals("Bike Speed Cadence", ProductTypeResources.getName(context, ProductType.GENERIC_BIKE_SPEED_CADENCE));
        assertEquals("TACX NEO", ProductTypeResources.getName(context, ProductType.TACX_NEO));

        // a heart rate strap shows the heart rate icon; a pair of pedals differs from one pedal
        assertEquals(ProductTypeResources.getIcon(ProductType.GENERIC_HEARTRATE),
                ProductTypeResources.getIcon(ProductType.POLAR_RUN));
        // The boolean argument selects between two icon variants of the same product, and the two
        // must be different resources.
        assertNotEquals(ProductTypeResources.getIcon(ProductType.WAHOO_POWER_PEDALS_LEFT, true),
                ProductTypeResources.getIcon(ProductType.WAHOO_POWER_PEDALS_LEFT, false));

        // a given page wins; else the product's own instructions page
        assertEquals(context.getString(android.R.string.ok),
                ProductTypeResources.getWebsiteInstructionsUrl(context, ProductType.WAHOO_KICKR_CLIMB, android.R.string.ok));
        // With null in place of a string id, the product's own instructions address is returned.
        assertEquals("https://support.vendor.example/instructions/kickr-climb",
                ProductTypeResources.getWebsiteInstructionsUrl(context, ProductType.WAHOO_KICKR_CLIMB, null));
    }
}
