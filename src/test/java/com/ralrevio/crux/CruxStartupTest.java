/*
 * Constructs the crux wrappers used at app start and calls their encoders and getters with no
 * native library loaded. The wrappers must turn the default native results into their own
 * fallbacks: empty arrays, zeros, null names and empty lists.
 */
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
 * The crux wrappers the app touches while it starts, run without the native crux library. Under
 * Robolectric com.ralrevio.crux (and cruxjni) is instrumented: loading the library is a no-op and
 * every native method returns its default value, so neither guarded nor unguarded native calls
 * throw UnsatisfiedLinkError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CruxStartupTest {

    @Test
    public void startupWrappersRunWithoutTheNativeLibrary() {
        // checkLoadCrux reports the library as loaded even though loading does nothing here.
        assertTrue(CruxObject.checkLoadCrux());

        // Log level changes are passed on to the native logger only when it is loaded
        Log.setLogLevel(Log.DEBUG);

        // A native object handle of 0 and empty native results give the wrappers' fallbacks
        CruxBoltRiderProfile riderProfile = new CruxBoltRiderProfile();
        assertEquals(0, riderProfile.encode().length);
        assertEquals(0, riderProfile.getPower_5s());

        // The plan editor calls its natives without a guard
        CruxPlanEditor editor = new CruxPlanEditor();
        assertFalse(editor.explode());
        assertNull(editor.getName());
        // getStreams returns an empty collection rather than null.
        assertTrue(editor.getStreams().isEmpty());
        assertEquals(0, editor.getGraphPointCount());
    }
}
