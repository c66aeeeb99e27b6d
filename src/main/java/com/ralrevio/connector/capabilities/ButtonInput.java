package com.ralrevio.connector.capabilities;

/**
 * The Button Input Capability
 * <p>
 * A button-operable handlebar sensor can be located on the left or right-hand side and supply
 * multiple pieces of user interactions to the display of the
 * {@link com.ralrevio.connector.capabilities.ButtonInput} sensor.
 */
public interface ButtonInput extends Capability {

    /**
     * The different events the sensor could
     * provide. This is used if the sensor itself knows about the different meanings of the
     * button inputs.
     */
    public static enum ButtonAction {

        /**
         * A press and release will result in an PRESS or DOWN + UP event.
         *
         * @see #DOWN
         * @see #UP
         */
        PRESS,

        /**
         * The button was pressed down.
         */
        DOWN,

        /**
         * The button was released.
         */
        UP,

        /**
         * The button has been pressed for a long press.
         */
        LONG_PRESS,

        /**
         * This signals that the (still) pressed button is in a continued long press.
         */
        LONG_PRESS_CONTINUE,

        /**
         * The button has been double pressed.
         */
        DOUBLE_PRESS;

        /**
         * Maps 0 to UP, 1 to PRESS, 2 to LONG_PRESS, 3 to LONG_PRESS_CONTINUE and 4 to
         * DOUBLE_PRESS. Every other value, including negatives and 5, becomes DOWN, so DOWN also
         * absorbs unrecognised input. Note that 1 yields PRESS, not DOWN.
         */
        public static ButtonAction fromDi2ButtonAction(int ButtonAction) {
            switch (ButtonAction) {
                case 0:
                    return UP;
                case 1:
                    return PRESS;
                case 2:
                    return LONG_PRESS;
                case 3:
                    return LONG_PRESS_CONTINUE;
                case 4:
                    return DOUBLE_PRESS;
                default:
                    return DOWN;
            }
        }
    }

    /**
     * The different positions the button could be mounted.
     * <p>
     * This does not need to be supported by the implementation.
     */
    public static enum ButtonPosition {

        /**
         * Mounted on the most inner position on the left side handlebar.
         */
        LEFT_1,

        /**
         * Mounted on the second from inside position on the left side handlebar.
         */
        LEFT_2,

        /**
         * Mounted on the most inner position on the right side handlebar.
         */
        RIGHT_1,

        /**
         * Mounted on the second from inside position on the right side handlebar.
         */
        RIGHT_2,

        /**
         * Mounted on other button positions like a button on top of the handlebar. To be seen as center.
         */
        CENTER
    }

    /**
     * Each Data delivered carries one action for one position. Position support is optional for
     * implementations, so a listener should not assume a specific value is present.
     */
    public static interface Listener {
        /**
         * Receive the latest {@link Data}.
         *
         * @param data
         */
        void onButtonInputData(Data data);
    }

    /**
     * The result of requesting action from a {@link ButtonInput} sensor.
     */
    public static interface Data extends Capability.Data {
        /**
         * Returns the position where the button is mounted.
         *
         * @return Returns the position where the mounted button is.
         */
        ButtonPosition getPosition();

        /**
         * Returns the type of action that is requested by this
         * button input.
         *
         * @return Returns the type of action that is requested by the sensor.
         */
        ButtonAction getAction();
    }

    /**
     * Add a {@link ButtonInput.Listener} to the {@link ButtonInput} sensor.
     *
     * @param listener
     */
    void addListener(Listener listener);

    /**
     * Remove a {@link ButtonInput.Listener} to the {@link ButtonInput} sensor.
     *
     * @param listener
     */
    void removeListener(Listener listener);
}
