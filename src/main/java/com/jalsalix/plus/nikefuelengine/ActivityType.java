/*
 * Kinds of activity; FuelRate gives CYCLE, RUN and WALK their own formulas, and all others share
 * one.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * The kind of activity a sample comes from; it decides which formula turns the sample into fuel.
 */
public enum ActivityType {
    CYCLE,
    RUN,
    WALK,
    SKATEBOARD,
    GOLF,
    OTHER
}
