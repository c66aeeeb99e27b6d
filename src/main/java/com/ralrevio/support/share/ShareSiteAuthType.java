package com.ralrevio.support.share;

/**
 * How the user signs in to a share site, which decides the login screen shown.
 */
public enum ShareSiteAuthType {

    /** An OAuth authorisation page in a web view (ShareSiteOAuthLoginActivity). */
    OAUTH,

    /** A user name and password form (ShareSiteBasicAuthLoginActivity). */
    USERNAME_PASSWORD,

    /** The user name and password form, whose sign-in returns an access token. */
    USERNAME_PASSWORD_ACCESSTOKEN,

    /** Twitter's OAuth 1 flow (ShareSiteTwitterLoginActivity). */
    TWITTER,

    /** A Google account sign-in (ShareSiteGoogleFitLoginActivity). */
    GOOGLEFIT
}
