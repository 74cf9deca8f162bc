/*
 * Starts ACRA crash reporting at the very beginning of onCreate, then passes control down the
 * chain to MigratingApplication and BaseTunerApplication. Because ACRA.init runs before
 * super.onCreate, the preference migrations and SDK setup in the superclasses already run with
 * crash reporting installed. Reports are sent as JSON by HTTP PUT and carry only the fields listed
 * in the annotation.
 */
package com.gartetec.tuner;

import app.services.BuildConfig;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@AcraCore(buildConfigClass = BuildConfig.class,
        reportContent = {ReportField.REPORT_ID, ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME, ReportField.PACKAGE_NAME, ReportField.PHONE_MODEL,
                ReportField.BRAND, ReportField.PRODUCT, ReportField.ANDROID_VERSION,
                ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE,
                ReportField.CUSTOM_DATA, ReportField.IS_SILENT,
                ReportField.STACK_TRACE, ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE, ReportField.INSTALLATION_ID,
                ReportField.SHARED_PREFERENCES
        },
        reportFormat = StringFormat.JSON)
@AcraHttpSender(basicAuthLogin = "YOUR_LOGIN",
        basicAuthPassword = "YOUR_PASSWORD",
        httpMethod = HttpSender.Method.PUT,
        uri = "https://crash-reports.example/report")
public class AcraApplication extends MigratingApplication {

    @Override
    public void onCreate() {
        // Must stay ahead of super.onCreate, or code run by the superclasses would execute before
        // ACRA is set up.
        ACRA.init(this);
        super.onCreate();
    }

    // Reports an exception the caller has already caught through ACRA's error reporter without
    // ending the app.
    public static void reportSilentException(Exception e) {
        ACRA.getErrorReporter().handleSilentException(e);
    }
}
