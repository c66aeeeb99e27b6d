/*
 * Abstract base for the auto-pause managers. It exposes a three-state moving flag and a static
 * lookup that fetches the registered instance from StdApp.
 */
package com.ralrevio.support.autopause;

import android.content.Context;

import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

/**
 * Base of the auto-pause managers: each decides from sensor speeds whether the user is moving,
 * and pauses or resumes the live workout on a change. The app registers one of them; StdApp also
 * finds it under this class.
 */
public abstract class StdAutoPauseManager extends StdManager {

    protected StdAutoPauseManager(Context context) {
        super(context);
    }

    /**
     * @return true when moving, false when stopped, null while undecided.
     */
    public abstract Boolean isMoving();

    public static StdAutoPauseManager get() {
        // The lookup is keyed by the base class, so callers need not know which subclass the app
        // registered.
        return StdApp.getManager(StdAutoPauseManager.class);
    }
}
