package com.ralrevio.crux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.codecs.bolt.CruxBoltRiderProfile;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The crux wrappers the app touches while it starts, run where the native crux library is absent:
 * loading fails, guarded work is skipped, and native calls made without a guard return defaults
 * (com.ralrevio.crux is instrumented) instead of throwing UnsatisfiedLinkError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CruxStartupTest {

    @Test
    public void startupWrappersRunWithoutTheNativeLibrary() {
        assertFalse(CruxObject.checkLoadCrux());

        // Log level changes are passed on to the native logger only when it is loaded
        Log.setLogLevel(Log.DEBUG);

        // Guarded wrappers create no native object and give their fallbacks
        CruxBoltRiderProfile riderProfile = new CruxBoltRiderProfile();
        assertEquals(0, riderProfile.encode().length);
        assertEquals(0, riderProfile.getPower_5s());

        // The plan editor calls its natives without a guard
        CruxPlanEditor editor = new CruxPlanEditor();
        assertFalse(editor.explode());
        assertNull(editor.getName());
        assertTrue(editor.getStreams().isEmpty());
        assertEquals(0, editor.getGraphPointCount());
    }
}
