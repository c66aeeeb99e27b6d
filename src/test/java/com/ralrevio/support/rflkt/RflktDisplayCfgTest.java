package com.ralrevio.support.rflkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.rflkt.render.DisplayPageRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * RFLKT and Timex display configurations: stored and read back with their device settings, and
 * their pages' texts drawn with the displays' bitmap fonts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RflktDisplayCfgTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configurationAndItsSettingsAreStoredAndReadBack() {
        DisplayCfgDataStore store = new DisplayCfgDataStore(1, context);
        DisplayConfiguration cfg = store.buildDefaultEmptyConfiguration("Ride", false);
        assertFalse(cfg.getVisiblePages().isEmpty());

        DisplaySettings settings = new DisplaySettings(cfg);
        // a configuration never given settings reads as all off
        assertFalse(settings.getBacklightDefaultOn());
        assertEquals(0, settings.getAutoscrollDelay());
        settings.setBacklightDefaultOn(true);
        settings.setBacklightOnPressPeriod(5);
        settings.setAutoscrollDelay(8);
        store.saveConfiguration(cfg);
        store.setSelectedConfigurationId("profile1", cfg.getId());

        DisplayCfgDataStore reopened = new DisplayCfgDataStore(1, context);
        DisplayConfiguration read = reopened.getConfiguration(cfg.getId());
        assertNotNull(read);
        assertEquals("Ride", read.getName());
        assertEquals(cfg.getVisiblePages().size(), read.getVisiblePages().size());
        DisplaySettings readSettings = new DisplaySettings(read);
        assertTrue(readSettings.getBacklightDefaultOn());
        assertEquals(5, readSettings.getBacklightOnPressPeriod());
        assertEquals(8, readSettings.getAutoscrollDelay());
        assertFalse(readSettings.getColorInvert());
        assertEquals(cfg.getId(), reopened.getSelectedConfigurationId("profile1"));

        // a configuration without pages is invalid and loses its selection
        read.clearPages();
        reopened.saveConfiguration(read);
        assertFalse(reopened.isConfigurationValid(read.getId()));
        assertNull(reopened.getSelectedConfigurationId("profile1"));
    }

    @Test
    public void textIsDrawnWithTheDisplayFontsInsideItsFrame() {
        // RFLKT: the largest font (4); Timex: the time-of-day numerals (font 28)
        assertTextDrawn(1, 4);
        assertTextDrawn(2, 28);
    }

    private void assertTextDrawn(int rendererType, int font) {
        DisplayPage page = DisplayPage.fromJson("{\"elements\":[{\"type\":\"string\",\"value\":\"12:34\","
                + "\"font\":" + font + ",\"frame\":{\"x\":4,\"y\":10,\"w\":120,\"h\":50}}]}");
        assertNotNull(page);
        Bitmap bitmap = DisplayPageRenderer.render(context, page, rendererType);

        int inside = 0;
        int outside = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) {
                    boolean inFrame = x >= 4 && x <= 124 && y >= 10 && y <= 60;
                    if (inFrame) inside++; else outside++;
                }
            }
        }
        assertTrue("renderer " + rendererType + " drew " + inside + " pixels", inside > 100);
        assertEquals(0, outside);
    }
}
