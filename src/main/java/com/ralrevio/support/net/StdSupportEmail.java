/*
 * Builds a support email from user text and attaches a zip of logs. A public entry point picks the
 * subject and the log source and calls the private send(). That method first prompts the user for
 * a summary. Once the text arrives it prepares an ACTION_SEND_MULTIPLE intent whose body comes
 * from createContent. An AsyncTask then zips either the app log folder or copies of the stored
 * sensor log folders, in the background. On completion it attaches the zip as a content URI, if
 * one was made, and opens an app chooser. The progress dialog is shown before the background step
 * and closed when it completes.
 */
package com.ralrevio.support.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.ZipHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.view.StdProgressDialog;
import com.ralrevio.support.view.UserRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StdSupportEmail {

    private static final String TAG = "StdSupportEmail";

    /**
     * Attaches the stored sensor logs when sensorLogs is true, otherwise the app log folder. The
     * subject joins the app name, the app version and today's date formatted as yyyy/MM/dd.
     */
    public static void send(final Context context, final boolean sensorLogs) {
        String appName = "WAHOO " + StdDeviceIdManager.get().getAppName();
        send(context,
                "Summary",
                "Please enter a brief summary of the issue",
                appName + " ANDROID SUPPORT " + AppEnv.getVersionName(context)
                        + " " + TimeInstant.now().format("yyyy/MM/dd"),
                sensorLogs
        );
    }

    /**
     * Same flow as send(), with its own prompt and subject text, and always the app log folder
     * rather than sensor logs.
     */
    public static void sendRemoteDiagnostics(final Context context) {
        String appName = "WAHOO " + StdDeviceIdManager.get().getAppName();
        send(context,
                "Remote Diagnostics",
                "Please enter a brief summary",
                appName
                        + " ANDROID SUPPORT - Remote Diagnostics " + AppEnv.getVersionName(context)
                        + " " + TimeInstant.now().format("yyyy/MM/dd"),
                false
        );
    }

    /**
     * Builds the body in this order: the user's text, a blank line, app and device details, then
     * one Name line per sensor. A Version line follows a sensor's name only when its current
     * firmware version is known. The whole sensor section is left out when there is no sensor
     * manager.
     */
    private static String createContent(Context context, String summary) {
        StringBuilder sb = new StringBuilder();

        sb.append(summary).append("\n\n");

        sb.append("App Information");
        sb.append("\nVersion: ").append(AppEnv.getVersionName(context));
        sb.append("\nManufacturer: ").append(Build.MANUFACTURER);
        sb.append("\nModel: ").append(Build.MODEL);
        sb.append("\nSDK: ").append(Build.VERSION.SDK_INT);

        StdSensorManager sensorManager = StdSensorManager.get();
        if (sensorManager != null) {
            sb.append("\n\n");
            sb.append("Sensor Information");
            for (StdSensor sensor : sensorManager.getSensors()) {
                sb.append("\nName: ").append(sensor.getName());

                String fwuVersionCurrent = sensor.getFwuStatus().getFwuVersionCurrent();
                if (fwuVersionCurrent != null) {
                    sb.append("\nVersion: ").append(fwuVersionCurrent);
                }
            }
        }

        sb.append("\n\n");

        return sb.toString();
    }

    private static void send(final Context context,
            String title,
            String message,
            final String subject,
            final boolean sensorLogs
    ) {
        // Nothing is built or sent until the user enters text. The listener then receives that
        // text as emailBody.
        UserRequest.requestText(context, 0, title, message, null, null,
                new UserRequest.TextListener() {
                    @Override
                    protected void onText(final String emailBody) {
                        final Intent intent = new Intent(
                                Intent.ACTION_SEND_MULTIPLE);

                        // The rfc822 type asks the chooser for apps that handle email messages.
                        intent.setType("message/rfc822");
                        // Spaces become dashes and letters are lowercased in the US locale, so a
                        // code name "My App" gives "my-app" as the base of the zip name.
                        final String appCodeName = StdDeviceIdManager.get()
                                .getAppCodeName().replace(" ", "-")
                                .toLowerCase(Locale.US);
                        intent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"support@company.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT,
                                createContent(context, emailBody));

                        // onPreExecute shows the dialog, onBackground returns the zip file or
                        // null, and onComplete attaches whatever was produced and opens the
                        // chooser.
                        new AsyncTask<Void, Void, File>(TAG, "send") {

                            final StdProgressDialog mProgressDialog = new StdProgressDialog(
                                    "Preparing logs");

                            @Override
                            protected File onBackground(Void[] params) {
                                StdFileManager sfm = StdFileManager.get();

                                File logsFolder = null;

                                String name = appCodeName;

                                // Without sensor logs the logcat saver is restarted before the log
                                // folder is taken as the folder to zip.
                                if (!sensorLogs) {
                                    LogcatFileSaver.restart(null, false, null,
                                            false);

                                    logsFolder = sfm.getLogFolder(true);
                                } else {
                                    // For sensor logs the temporary folder is emptied first. The
                                    // not-processed and waiting-upload folders are then copied
                                    // into NotProcessedLogs and WaitingUploadLogs subfolders of
                                    // it, so the zip holds both sets side by side.
                                    name += "_stored_sensor_logs";

                                    File tmpFolder = sfm
                                            .getTmpFolder("store_sensor_logs");

                                    FileHelper.deleteFolder(tmpFolder, false);

                                    File notProcessedFolder = sfm
                                            .getTmpFolder("rnnr_logs");
                                    File waitingUploadFolder = sfm
                                            .getSensorLogFolder(null);

                                    // If any of the three folders is missing, null is returned,
                                    // and the email still opens but without an attachment.
                                    if (waitingUploadFolder == null
                                            || tmpFolder == null
                                            || notProcessedFolder == null) {
                                        Log.e(TAG,
                                                "onBackground in send, no folder");
                                        return null;
                                    }

                                    logsFolder = tmpFolder;
                                    FileHelper.copy(
                                            notProcessedFolder,
                                            new File(logsFolder.getPath()
                                                    + "/NotProcessedLogs"));
                                    FileHelper.copy(
                                            waitingUploadFolder,
                                            new File(logsFolder.getPath()
                                                    + "/WaitingUploadLogs"));
                                }

                                // The zip is named stamp-name.zip with the stamp as
                                // yyyyMMdd.HHmmss, for example
                                // "<stamp>-my-app_stored_sensor_logs.zip" when sensor logs are
                                // sent.
                                final String tag = TimeInstant.now().format(
                                        "yyyyMMdd.HHmmss");
                                File outputFile = sfm.getTmpFile(tag + "-"
                                        + name + ".zip");

                                if (logsFolder == null || outputFile == null)
                                    return null;

                                ZipHelper.zipFolder(logsFolder, outputFile,
                                        true);

                                // The zip is returned only if zipping left a regular file at the
                                // output path; otherwise null means no attachment.
                                if (outputFile.isFile()) {
                                    return outputFile;
                                } else {
                                    return null;
                                }
                            }

                            @Override
                            protected void onComplete(File logsZip,
                                    boolean wasCancelled) {
                                // The dialog is closed and the chooser opened whatever the
                                // background step returned; a null zip leaves EXTRA_STREAM as an
                                // empty list.
                                mProgressDialog.cancel();

                                ArrayList<Uri> uris = new ArrayList<>();
                                if (logsZip != null) {
                                    // The zip is attached as a FileProvider content URI, and the
                                    // read and write grant flags below let the chosen app open it.
                                    Uri logZipUri = StdFileManager
                                            .getFileProviderContentUriForFile(
                                                    context, logsZip);
                                    uris.add(logZipUri);
                                }
                                intent.putParcelableArrayListExtra(
                                        Intent.EXTRA_STREAM, uris);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                final String chooserTitle = context
                                        .getString(R.string.Email_Support);
                                context.startActivity(Intent.createChooser(
                                        intent, chooserTitle));
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Shown before background work starts and cancelled at the top of
                                // onComplete.
                                mProgressDialog.show(context, 60000);
                            }

                        }.start();
                    }
                });

    }
}
