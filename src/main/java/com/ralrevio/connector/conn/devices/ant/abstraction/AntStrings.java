/*
 * Formats an AntCommandFailedException as one log line, with its failure reason and its message
 * separated by a space.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.dsi.ant.channel.AntCommandFailedException;

/**
 * Texts of ANT errors, for logs.
 */
public class AntStrings {

    /**
     * @return the failure reason and message of the exception
     */
    public static String toString(AntCommandFailedException e) {
        return "AntCommandFailedException [reason=" + e.getFailureReason() + " " + e.getMessage() + "]";
    }
}
