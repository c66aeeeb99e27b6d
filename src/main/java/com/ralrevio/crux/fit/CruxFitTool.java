package com.ralrevio.crux.fit;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fit file validation.
 */
public class CruxFitTool extends CruxObject {

    private static final String TAG = "CruxFitParser";

    /**
     * Possible return values.
     */
    public static class CruxFitToolResult {
        /**
         * These values must match the codes the native validate_file returns, because the result
         * is passed straight through.
         */
        public static final int SUCCESS = 0;                    // SUCCESS
        public static final int ERROR_INVALID_PARAMETERS = 1;   // ERROR INVALID PARAMETERS
        public static final int ERROR_INVALID_EXTENSION = 2;    // ERROR INVALID EXTENSION
        public static final int ERROR_FILE_IO = 3;              // ERROR FILE IO
        public static final int ERROR_NO_FILE_ID = 4;           // ERROR NO FILE ID
        public static final int ERROR_PARSING_ERROR = 5;        // ERROR PARSING ERROR
        public static final int ERROR_INVALID_FIT_FILE_TYPE = 6;// ERROR INVALID FIT FILE TYPE

        /**
         * Codes outside the defined set give "UNKNOWN" rather than throwing.
         */
        public static String toString(@CruxFitToolResultEnum int code) {
            switch (code) {
                case SUCCESS:
                    return "SUCCESS";
                case ERROR_INVALID_PARAMETERS:
                    return "ERROR INVALID PARAMETERS";
                case ERROR_INVALID_EXTENSION:
                    return "ERROR INVALID EXTENSION";
                case ERROR_FILE_IO:
                    return "ERROR FILE IO";
                case ERROR_NO_FILE_ID:
                    return "ERROR NO FILE ID";
                case ERROR_PARSING_ERROR:
                    return "ERROR PARSING ERROR";
                case ERROR_INVALID_FIT_FILE_TYPE:
                    return "ERROR INVALID FIT FILE TYPE";
                default:
                    return "UNKNOWN";
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {
                SUCCESS,
                ERROR_INVALID_PARAMETERS,
                ERROR_INVALID_EXTENSION,
                ERROR_FILE_IO,
                ERROR_NO_FILE_ID,
                ERROR_PARSING_ERROR,
                ERROR_INVALID_FIT_FILE_TYPE
        })
        public @interface CruxFitToolResultEnum {
        }
    }

    /**
     * Each instance owns its own native object, released in onDestroyCppObj.
     */
    public CruxFitTool() {
        Log.v(TAG, "CruxFitTool");
        initCppObj(create_c_obj());
    }

    /**
     * Validate a file synchronously.
     *
     * @param f    file to validate
     * @param mode validation mode passed to crux
     * @return CruxFitToolResult result code
     */
    @CruxFitToolResult.CruxFitToolResultEnum
    public int validateFitFileSync(@NonNull File f, int mode) {
        // The path is passed as given, so a relative path resolves against the process working
        // directory.
        return validateFitFileSync(f.getPath(), mode);
    }

    /**
     * Validate a file synchronously.
     *
     * @param path file's path to validate
     * @param mode validation mode passed to crux
     * @return CruxFitToolResult result code
     */
    @CruxFitToolResult.CruxFitToolResultEnum
    public int validateFitFileSync(@Nullable String path, int mode) {

        // Whitespace-only paths are rejected too. The native validator is never called for them,
        // and the result is ERROR_INVALID_PARAMETERS.
        if (path == null || path.trim().isEmpty()) {
            Log.e(TAG, "validateFitFileSync path is null or empty");
            return CruxFitToolResult.ERROR_INVALID_PARAMETERS;
        }

        return validate_file(cObj(), path, mode);
    }

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // The object came from create_c_obj, so it is released with the matching destroy_c_obj
        // rather than crux_free.
        destroy_c_obj(cppObj);
    }

    //
    // Private
    //

    private long cObj() {
        return mCppObj;
    }

    private static native long create_c_obj();

    private static native void destroy_c_obj(long cObj);

    @CruxFitToolResult.CruxFitToolResultEnum
    private static native int validate_file(long cObj, String path, int mode);

}
