/*
 * Sets up ACRA crash reporting when the process starts and holds process-wide static state that
 * activities read directly, including the lock, the settings client, the sync engine, the
 * connectivity monitor, the application context and the sync folder. onCreate overrides the
 * annotation's report settings at run time, initialises ACRA before calling super.onCreate, and
 * then prepares the sync folder on external storage.
 */
package com.lantenia.laplinksync;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        resToastText = R.string.crash_toast,
        customReportContent = { 
        		ReportField.APP_VERSION_NAME,
        		ReportField.AVAILABLE_MEM_SIZE,
        		ReportField.USER_APP_START_DATE,
        		ReportField.TOTAL_MEM_SIZE,
        		ReportField.ENVIRONMENT,
        		ReportField.REPORT_ID,       		
        		ReportField.USER_EMAIL,
        		ReportField.APP_VERSION_CODE,
        		ReportField.BRAND,
        		ReportField.PHONE_MODEL,
        		ReportField.CUSTOM_DATA,
        		ReportField.STACK_TRACE,
        		ReportField.LOGCAT},
        forceCloseDialogAfterToast = true,
        formKey = "",
        formUri = "http://crashreports.example/bugreports/crashreport",
        logcatArguments = { "-t", "300", "-v", "time", "ActivityManager:I", "laplinksync:D", "*:S" },
        mode = ReportingInteractionMode.TOAST
)
public class LanteniaSyncApplication extends Application {

    // A single static ReentrantLock shared across the whole process.
    public static final Lock lock = new ReentrantLock();

    public static AuthClient settings = AuthClient.getInstance();
    public static AppState syncEngine = null;

    public static DeviceUtils defaults = new DeviceUtils();
    public static ConnectivityMonitor connectivityMonitor = null;

    public static Context appContext = null;
    
    public static File syncFolder = null;

    @Override
    public void onCreate() {

        // The run-time config repeats the annotation's settings but takes the report URI from a
        // string resource. If ACRAConfigurationException is thrown, it is ignored and the
        // annotation's values stay in effect.
        try {
            ReportField[] fields = { ReportField.APP_VERSION_NAME, ReportField.AVAILABLE_MEM_SIZE,
                    ReportField.USER_APP_START_DATE, ReportField.TOTAL_MEM_SIZE, ReportField.ENVIRONMENT,
                    ReportField.REPORT_ID, ReportField.USER_EMAIL, ReportField.APP_VERSION_CODE, ReportField.BRAND,
                    ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT };
            ACRAConfiguration config = ACRA.getConfig();
            config.setCustomReportContent(fields);
            config.setFormUri(getString(R.string.crash_report_url));
            config.setForceCloseDialogAfterToast(Boolean.valueOf(true));
            config.setResToastText(R.string.crash_toast);
            config.setMode(ReportingInteractionMode.TOAST);
            config.setLogcatArguments(new String[]{"-t", "300", "-v", "time", "ActivityManager:I", "laplinksync:D", "*:S"});

            ACRA.setConfig(config);
        } catch (ACRAConfigurationException e) {

        }

        // ACRA is initialised before super.onCreate, so crashes during the rest of startup can be
        // reported.
        org.acra.ACRA.init(this);
        
        super.onCreate();

        appContext = this;
        AppState.resetUserCount();
        // The hidden sync folder sits directly under external storage. mkdir creates only that
        // last level. If the folder already exists, its direct entries are deleted, while
        // non-empty subfolders are left in place because File.delete fails on them. listFiles
        // returns null on an I/O error, and that case is skipped.
        syncFolder = new File(Environment.getExternalStorageDirectory() + "/.LanteniaSync");
        if (!syncFolder.exists()) {
            syncFolder.mkdir();
        } else {
            File fileList[] = syncFolder.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    file.delete();
                }
            }
        }
    }
}
