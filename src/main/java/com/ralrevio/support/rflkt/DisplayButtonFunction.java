/*
 * Defines the functions a display button can be given, each paired with a secondary function that
 * is the constant itself unless a constructor argument names another. fromString turns a stored
 * name back into a constant, and isHardware marks the two external paging constants.
 */
package com.ralrevio.support.rflkt;

public enum DisplayButtonFunction {
    
    TOGGLE_BACKLIGHT,
    PAGE_LEFT(TOGGLE_BACKLIGHT),
    PAGE_RIGHT(TOGGLE_BACKLIGHT),
    
    LAP,             
    START_STOP_WORKOUT,    
    SKIP_SONG,      // Only offered on API 19 and higher
    PLAY_PAUSE_SONG(SKIP_SONG), // Only offered on API 19 and higher
    hardwarePageRight,
    hardwarePageLeft; 
    
    /**
     * Any exception from valueOf, such as an unknown name or a null argument, gives null instead.
     */
    public static DisplayButtonFunction fromString(String s) {
        try {
            return Enum.valueOf(DisplayButtonFunction.class, s);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Set once at construction: PAGE_LEFT and PAGE_RIGHT give TOGGLE_BACKLIGHT, PLAY_PAUSE_SONG
     * gives SKIP_SONG.
     */
    private final DisplayButtonFunction secondary; 
    
    private DisplayButtonFunction() {
        this.secondary = this;
    }
    
    private DisplayButtonFunction(DisplayButtonFunction secondary) {
        this.secondary = secondary;
    }
    
    public DisplayButtonFunction getSecondaryFunction() {
        return secondary;
    }
    
    public boolean isHardware() {
        return this == hardwarePageRight || this == hardwarePageLeft;
    }
    
}
