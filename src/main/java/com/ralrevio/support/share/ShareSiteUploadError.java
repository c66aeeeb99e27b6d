/*
 * Describes why a share-site upload failed: an error type, plus an optional message and, only for
 * HTTP failures, the status code.
 */
package com.ralrevio.support.share;

import com.ralrevio.support.share.ShareSite.UploadErrorType;

public class ShareSiteUploadError {
    
    /**
     * A shared instance with no message or status, for sites that reject uploads outright.
     */
    public static final ShareSiteUploadError SITE_NOT_SUPPORT_UPLOADS = new ShareSiteUploadError(UploadErrorType.SITE_NOT_SUPPORT_UPLOADS);
    
    private final UploadErrorType type;
    private final String msg;
    private final Integer httpStatus;
    
    /**
     * Always tags the error as HTTP_ERROR. The int is boxed, so getHttpStatus returns non-null
     * only for errors built here.
     */
    public ShareSiteUploadError(int httpStatus, String msg) {
        this.type = UploadErrorType.HTTP_ERROR;
        this.httpStatus = httpStatus;
        this.msg = msg;
    }
    
    public ShareSiteUploadError(UploadErrorType type) {
        this.type = type;
        this.msg = null;
        this.httpStatus = null;
    }
    
    public ShareSiteUploadError(UploadErrorType type, String msg) {
        this.type = type;
        this.msg = msg;
        this.httpStatus = null;
    }

    /**
     * May be null
     */
    public Integer getHttpStatus() {
        return httpStatus;
    }
    
    /**
     * May be null
     */
    public String getMsg() {
        return msg;
    }
    
    public UploadErrorType getType() {
        return type;
    }
    
    @Override
    public String toString() {
        // Leaves out the HTTP status, and a missing message prints as null.
        return "ShareSiteUploadError [" + type + " " + msg + "]";
    }
    
}
