/*
 * Performs one HTTP request over HttpURLConnection and turns the outcome into a NetResult holding
 * a numeric status code, a body, and the HTTP code and message. executeSync does all the work on
 * the calling thread: it sets headers by request type, applies extra headers from the subclass,
 * picks the verb, sends a string body or a multipart file, then streams a 200 response into memory
 * (parsed as JSON) or into a file. Subclasses customise it by overriding the protected hooks for
 * body, headers, input and output files, and progress. executeAsync wraps the same call in
 * AsyncTaskV2, and the static sLog switch, shared by every instance, turns on body logging.
 */
package com.ralrevio.common.net;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetRequest {

    private static final String TAG = "NetRequest";

    /**
     * Thrown from the response read loop when the cancel flag is set, and caught in executeSync to
     * produce result 8.
     */
    private static class Cancelled extends Exception {
    }

    /**
     * Int constants that choose how the body is sent and where a 200 response is stored: both JSON
     * types and REQ_FILE send a string body, the upload type sends a multipart file, and responses
     * go to memory for REQ_JSON_STR and the upload type and to a file for the other two.
     */
    public static class NetRequestType {
        public static final int REQ_JSON_STR = 0;
        public static final int REQ_JSON_FILE = 1;
        public static final int REQ_FILE = 2;
        public static final int WAHOO_CLOUD_UPLOAD = 3;

        /**
         * Source-only annotation marking int parameters that should hold one of these constants;
         * it has no runtime effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface NetRequestTypeEnum {
        }
    }

    public static class NetRequestMethod {
        public static final int PUT = 0;
        public static final int POST = 1;
        public static final int DELETE = 2;
        public static final int GET = 3;

        /**
         * Maps a method constant to its verb name for log lines; executeSync sets the real verb
         * with its own literals.
         */
        public static String toString(@NetRequestMethodEnum int method) {
            switch (method) {
                case PUT:
                    return "PUT";
                case POST:
                    return "POST";
                case DELETE:
                    return "DELETE";
                case GET:
                    return "GET";
            }
            // Reached only for a value outside 0 to 3; after the assert call the name falls back
            // to "UNKNOWN_" plus the number, e.g. 7 gives "UNKNOWN_7".
            Log.assert_(method);
            return "UNKNOWN_" + method;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface NetRequestMethodEnum {
        }
    }

    private final String mUrl;

    private final int mMethod;

    private final int mType;

    /**
     * Names this request in log prefixes and is passed to AsyncTaskV2.
     */
    private final String mLogTag;

    /**
     * Checked once per read of the response body; once true the download stops and executeSync
     * returns result 8.
     */
    private final AtomicBoolean mCancelHandle = new AtomicBoolean(false);

    public NetRequest(@NetRequestMethod.NetRequestMethodEnum int method, String url,
                      @NetRequestType.NetRequestTypeEnum int type, String logTag) {
        mUrl = url;
        mMethod = method;
        mType = type;
        mLogTag = logTag;
    }

    /**
     * Default impl uses AsyncTaskV2
     */
    public void async(NetResult.NetResultCallback callback) {
        executeAsync(callback);
    }

    /**
     * onPreComplete is called inside onBackground, so it receives the result on the worker path
     * before onComplete is delivered; with a null callback the result is dropped.
     */
    public void executeAsync(final NetResult.NetResultCallback callback) {
        new AsyncTaskV2<Void, Void, NetResult>(mLogTag, TAG) {
            @Override
            public NetResult onBackground(Void[] params) {
                NetResult result = executeSync();
                if (callback != null) {
                    callback.onPreComplete(result);
                }
                return result;
            }

            @Override
            public void onComplete(NetResult result, boolean success) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        }.start(new Void[0]);
    }

    /**
     * Override me to receive download progress.
     */
    protected void onProgress(int percent) {
    }

    /**
     * Blocks until done. Result codes: 0 for HTTP 200, 5 for any other HTTP code, 2 for a
     * malformed URL, 3 for a protocol error, 4 for any other I/O failure including missing or
     * unmovable output files, and 8 when cancelled.
     */
    public NetResult executeSync() {
        String method = NetRequestMethod.toString(mMethod);
        Log.v(TAG, "executeSync", method, mUrl);

        // Tags every log line with verb and request name, e.g. "executeSync [GET profile]".
        final String LOG_PREFIX = "executeSync [" + method + " " + mLogTag + "]";
        // The same boundary goes into the Content-Type header and into MultipartUtility; the two
        // must match for the server to split the parts.
        final String FILTER_BOUNDARY = "*****";
        NetResult result;

        HttpURLConnection connection = null;

        try {
            connection = HttpURLConnectionFactory.create(new URL(mUrl));

            // REQ_FILE gets no type-specific headers here, so only subclass properties describe
            // its body.
            switch (mType) {
                case NetRequestType.REQ_JSON_STR:
                case NetRequestType.REQ_JSON_FILE:
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    break;
                case NetRequestType.WAHOO_CLOUD_UPLOAD:
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + FILTER_BOUNDARY);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Accept", "application/json");
                    break;
            }

            // Applied after the defaults, so a subclass pair with the same header name replaces
            // the default value. The array is flat name/value pairs, so its length must be even.
            String[] requestProperty = getRequestProperties();
            if (requestProperty != null) {
                for (int i = 0; i < requestProperty.length; i += 2) {
                    connection.setRequestProperty(requestProperty[i], requestProperty[i + 1]);
                }
            }

            // PUT and POST enable output so a body can be written; DELETE and GET disable it,
            // which later skips the string body even for the JSON types.
            switch (mMethod) {
                case NetRequestMethod.PUT:
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    break;
                case NetRequestMethod.POST:
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    break;
                case NetRequestMethod.DELETE:
                    connection.setRequestMethod("DELETE");
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    break;
                case NetRequestMethod.GET:
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    break;
            }

            // 20000 ms for connecting and for each blocking read.
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);

            byte[] outputInBytes = null;

            // The body bytes are built before connect because setFixedLengthStreamingMode must be
            // set before connecting; it fixes the Content-Length to the exact byte count.
            switch (mType) {
                case NetRequestType.REQ_JSON_STR:
                case NetRequestType.REQ_FILE:
                case NetRequestType.REQ_JSON_FILE:
                    if (connection.getDoOutput()) {
                        String json = getRequestContent();

                        if (sLog) {
                            Log.v(TAG, LOG_PREFIX, "==== >>> ====");
                            Log.v(TAG, LOG_PREFIX, json);
                            Log.v(TAG, LOG_PREFIX, "==== >>> ====");
                        }

                        // Uses the platform default charset, e.g. a 10-character ASCII JSON string
                        // gives 10 bytes and a Content-Length of 10.
                        outputInBytes = json.getBytes();

                        connection.setFixedLengthStreamingMode(outputInBytes.length);
                    }
                    break;
            }

            connection.connect();

            // Null for GET, DELETE and the upload type, so no string body is written then.
            if (outputInBytes != null) {
                BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());

                os.write(outputInBytes);
                os.flush();
                os.close();
            }

            // The upload type writes its multipart body only after connect. A null input file
            // throws IOException (result 4), and onMultipartUtility runs after the file part and
            // before finish so a subclass can add more parts.
            switch (mType) {
                case NetRequestType.WAHOO_CLOUD_UPLOAD:
                    OutputStream out = connection.getOutputStream();
                    DataOutputStream outputStream = new DataOutputStream(out);

                    MultipartUtility utility = new MultipartUtility(outputStream, FILTER_BOUNDARY);

                    File file = getInputFile();

                    if (file == null) {
                        throw new IOException("Forgot to override getInputFile " + mLogTag);
                    }

                    utility.addFileBody(getMultipartFileBodyKey(), file);

                    onMultipartUtility(utility);

                    utility.finish();
                    break;
            }

            // Blocks for the status line. Only exactly 200 counts as success, so 201 or 204 take
            // the failure branch with result 5.
            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Is -1 when the server sends no length, which turns off progress reporting below.
                int contentLength = connection.getContentLength();

                Object body = null;

                // doInput is set true for each of the four verbs, so a 200 response is always
                // read.
                if (connection.getDoInput()) {
                    InputStream inputStream = connection.getInputStream();

                    OutputStream outputStream;

                    File outputFile = null;
                    File outputFileTmp = null;

                    switch (mType) {
                        case NetRequestType.REQ_JSON_STR:
                        case NetRequestType.WAHOO_CLOUD_UPLOAD:
                            outputStream = new ByteArrayOutputStream();
                            break;
                        case NetRequestType.REQ_FILE:
                        case NetRequestType.REQ_JSON_FILE:
                            outputFile = getOutputFile();
                            outputFileTmp = getOutputTmpFile();

                            // Both paths are required; a null path, or a temp file that cannot be
                            // prepared, throws IOException and gives result 4.
                            if (outputFile != null && outputFileTmp != null) {
                                outputStream = getOutputStream(outputFileTmp);

                                if (outputStream == null) {
                                    throw new IOException("Could not setup output file " + outputFileTmp);
                                }
                            } else {
                                throw new IOException("No output file specified");
                            }
                            break;
                        default:
                            outputStream = null;
                            break;
                    }

                    int byteRead;
                    long percentLen = 0;
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];

                    StringBuilder bodyView = new StringBuilder(); // for logging only

                    int percent;
                    int lastPercent = -1;

                    // Reads in 1024-byte chunks until end of stream, writing each chunk to the
                    // chosen output.
                    while ((byteRead = inputStream.read(buffer)) != -1) {
                        if (mCancelHandle.get()) {
                            throw new Cancelled();
                        }

                        percentLen += byteRead;

                        if (contentLength > 0) {
                            // Computed in long to avoid overflow: with contentLength 4096, after
                            // the first 1024-byte read percent is 102400 / 4096 = 25. onProgress
                            // fires only when the value rises, so each percent is reported once.
                            percent = (int) (100 * percentLen / contentLength);

                            if (percent > lastPercent) {
                                onProgress(percent);
                                lastPercent = percent;
                            }
                        }

                        outputStream.write(buffer, 0, byteRead);

                        if (sLog) {
                            bodyView.append(new String(buffer, 0, byteRead));
                        }
                    }

                    if (sLog) {
                        Log.v(TAG, LOG_PREFIX, "==== <<< ====");
                        Log.v(TAG, LOG_PREFIX, bodyView.toString());
                        Log.v(TAG, LOG_PREFIX, "==== <<< ====");
                    }

                    // Both streams must be closed before the temp file is moved or the byte buffer
                    // is read.
                    inputStream.close();
                    outputStream.close();

                    switch (mType) {
                        case NetRequestType.REQ_JSON_FILE:
                        case NetRequestType.REQ_FILE:
                            // The move only happens when the temporary and final paths differ. A
                            // failed move ends the request with result 4.
                            if (!outputFile.equals(outputFileTmp)) {
                                boolean moved = FileHelper.move(outputFileTmp, outputFile, true).success();
                                Log.v(TAG, LOG_PREFIX, "move",
                                        ToString.ok(moved),
                                        outputFile);
                                if (!moved) {
                                    throw new IOException("Could not move " + outputFileTmp + " to " + outputFile);
                                }
                            }
                            if (sLog) Log.v(TAG, LOG_PREFIX, "contentLength=", outputFile.length());
                            // The result body for file types is the final File, not its contents.
                            body = outputFile;
                            break;
                        case NetRequestType.WAHOO_CLOUD_UPLOAD:
                        case NetRequestType.REQ_JSON_STR:
                            // The cast holds because these two types always got a
                            // ByteArrayOutputStream above; the bytes are decoded with the default
                            // charset and parsed into a JSON object or array.
                            ByteArrayOutputStream baos = (ByteArrayOutputStream) outputStream;
                            String jsonStr = new String(baos.toByteArray());
                            body = JsonObjectOrArray.create(jsonStr);
                            if (sLog) Log.v(TAG, LOG_PREFIX, "contentLength=", baos.size());
                            baos.close();
                            break;
                    }
                }

                // 0: success
                result = new NetResult(0, body, responseCode, responseMessage);
            } else {
                // For any non-200 code, the error stream is parsed as JSON and returned as the
                // body of result 5 together with the code and message.
                Log.e(TAG, LOG_PREFIX, "FAILED rspCode=" + responseCode, "rspMsg=" + responseMessage);

                InputStream inputStream = connection.getErrorStream();

                JsonObjectOrArray json = JsonHelper.jsonFromStream(inputStream);

                if (inputStream != null) {
                    inputStream.close();
                }

                if (sLog) {
                    Log.v(TAG, LOG_PREFIX, "==== <<< ====");
                    Log.v(TAG, json);
                    Log.v(TAG, LOG_PREFIX, "==== <<< ====");
                }

                // 5: request failed
                result = new NetResult(5, json, responseCode, responseMessage);
            }

        } catch (MalformedURLException e1) {
            Log.e(TAG, LOG_PREFIX, "MalformedURLException", e1);
            e1.printStackTrace();
            result = new NetResult(2, null, null, null);
        } catch (ProtocolException e1) {
            Log.e(TAG, LOG_PREFIX, " ProtocolException", e1);
            e1.printStackTrace();
            result = new NetResult(3, null, null, null);
        } catch (IOException e1) {
            Log.e(TAG, LOG_PREFIX, " IOException", e1);
            e1.printStackTrace();
            result = new NetResult(4, null, null, null);
        } catch (Cancelled e) {
            Log.e(TAG, LOG_PREFIX, " Cancelled", e);
            e.printStackTrace();
            result = new NetResult(8, null, null, null);
        } finally {
            // Runs after every outcome, including success, once the streams are closed.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Same as executeSync and blocks the calling thread.
     */
    public NetResult sync() {
        return executeSync();
    }

    /**
     * The default empty string means PUT or POST with a string type sends an empty body with
     * Content-Length 0.
     */
    protected String getRequestContent() {
        // Override to provide content
        return "";
    }

    /**
     * Return flat name/value pairs, e.g. {"Authorization", token}; the default null adds no
     * headers.
     */
    protected String[] getRequestProperties() {
        // Override to set property: connection.setRequestProperty(prop[i], prop[i + 1]);
        return null;
    }

    /**
     * Only the upload type calls this; the default asserts and returns null, which makes
     * executeSync fail with result 4.
     */
    protected File getInputFile() {
        // Override and return file to send to cloud
        Log.assert_("Forgot to override getInputFile " + mLogTag);
        return null;
    }

    /**
     * Used for NetRequestType.REQ_JSON_FILE and NetRequestType.REQ_FILE
     */
    protected File getOutputFile() {
        // Override and return REQ_JSON_FILE and NetRequestType.REQ_FILE download location
        Log.assert_("Forgot to override getOutputFile " + mLogTag);
        // With this default, a REQ_FILE or REQ_JSON_FILE download ends with result 4 before any
        // bytes are stored.
        return null;
    }

    /**
     * Used for NetRequestType.REQ_JSON_FILE and NetRequestType.REQ_FILE
     *
     * Default impl uses getOutputFile()
     */
    protected File getOutputTmpFile() {
        // Override and return REQ_JSON_FILE and NetRequestType.REQ_FILE download location
        return getOutputFile();
    }

    /**
     * Form field name under which the upload file is sent.
     */
    protected String getMultipartFileBodyKey() {
        return "file";
    }

    /**
     * May throw IOException, which ends the request with result 4.
     */
    protected void onMultipartUtility(MultipartUtility utility) throws IOException {
    }

    /**
     * Static, so one switch governs body logging for every NetRequest.
     */
    private static boolean sLog = false;

    public static void enableLog(boolean enable) {
        sLog = enable;
    }

    /**
     * Prepares the file so that a fresh empty regular file exists, and returns a buffered stream
     * to it, or null if any step fails; the caller turns null into IOException.
     */
    private static OutputStream getOutputStream(File file) {
        if (file.isDirectory()) {
            Log.e(TAG, "getOutputStream is directory", file);
            return null;
        }

        if (file.isFile()) {
            // An existing file is deleted first so output from an earlier download is never mixed
            // with the new bytes.
            if (!file.delete()) {
                Log.e(TAG, "getOutputStream delete failed");
                return null;
            }
        }

        try {
            File parentFile = file.getParentFile();

            if (parentFile != null) {
                // The mkdirs result is not checked here; success is confirmed later by the isFile
                // test.
                parentFile.mkdirs();
            }

            file.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "getOutputStream Exception", e);
            e.printStackTrace();
            return null;
        }

        // Confirms that a regular file now exists; otherwise null is returned.
        if (file.isFile()) {
            try {
                FileOutputStream os = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                return bos;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "getOutputStream FileNotFoundException", e);
                e.printStackTrace();
                return null;
            }
        } else {
            Log.e(TAG, "getOutputStream failed to setup file", file);
            return null;
        }
    }

}
