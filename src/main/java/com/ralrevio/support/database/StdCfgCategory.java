package com.ralrevio.support.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Consolidated config data for a user.
 * <p>
 * Config is organized into categories of:
 * <li>USER.</li>
 * <li>APP_MASTER.</li>
 * <li>APP_PROFILE.</li>
 */
public class StdCfgCategory {

    /**
     * Marks ints that must be USER, APP_MASTER or APP_PROFILE. SOURCE retention keeps it out of
     * class files, so nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StdCfgCategoryEnum{}

    /**
     * Non profiled config common regardless of app profile
     */
    public static final int USER = 0;

    /**
     * Non profiled app master config
     */
    public static final int APP_MASTER = 1;

    /**
     * Config that is profiled according to app profile
     */
    public static final int APP_PROFILE = 2;

}
