package com.ralrevio.crux.fit;

/**
 * A developer data field carried by a FIT message.
 */
public interface ICruxFitDeveloperField {
}
