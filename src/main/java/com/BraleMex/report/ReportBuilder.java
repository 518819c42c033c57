/*
 * Builds a plain-text error report: describeException writes the exception's class, message and
 * stack trace, then walks its cause chain. buildReport appends app package details, device info
 * and a settings description, and stamps the report with the current time. The result is wrapped
 * in ReportResult, whose footer is always empty when built here.
 */
package com.BraleMex.report;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.BraleMex.logic.CallUtils;
import com.BraleMex.logic.Settings2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ReportBuilder {

    /**
     * Static fields overwritten on every buildReport call, so concurrent reports share and replace
     * them.
     */
    private static PackageManager packageManager;
    private static ApplicationInfo appInfo;
    private static PackageInfo packageInfo;
    private static Settings2 settings;

    /**
     * Immutable text plus footer pair; both default to empty strings but are always replaced by
     * the constructor.
     */
    public static class ReportResult {
        private String footer = "";
        private String text = "";

        public ReportResult(String text, String footer) {
            this.text = text;
            this.footer = footer;
        }

        public String getFooter() {
            return footer;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Создание отчета
     *
     * @param ctx           контекст
     * @param eText         текст ошибки
     * @param logLinesCount размер лога
     * @return сообщение отчета
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static ReportResult buildReport(Context ctx, String eText, int logLinesCount) {
        StringBuilder sb = new StringBuilder();

        settings = new Settings2(ctx);

        // Uses the device's default locale, so month names in the report follow the system
        // language.
        DateFormat sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss");

        sb.append(eText);

        packageManager = ctx.getPackageManager();

        // If the package lookup fails, the whole app-information section is skipped, but device
        // info and settings are still appended.
        try {
            // информация о приложении

            appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);

            sb.append("\n/------Информация о приложении------//");
            sb.append("\n  Название приложения: ").append(packageManager.getApplicationLabel(appInfo));
            sb.append("\n  Название пакета: ").append(packageInfo.packageName);
            sb.append("\n  Версия приложения: ").append(packageInfo.versionName);
            sb.append("\n  Код приложения: ").append(packageInfo.versionCode);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                sb.append("\n  Впервые установлено: ").append(sdf.format(new Date(packageInfo.firstInstallTime)));
                sb.append("\n  Последнее обновление: ").append(sdf.format(new Date(packageInfo.lastUpdateTime)));
            }

        } catch (PackageManager.NameNotFoundException e) {
        }

        // Runs after the try block, so the settings created at the start are described even when
        // package info could not be read.
        sb.append(CallUtils.getDeviceInfo()).append(settings.getSettingsDescription());
        sb.append("\n \n Дата формирования отчета: " + sdf.format(new Date(System.currentTimeMillis())));

        return new ReportResult(sb.toString(), "");
    }

    /**
     * Конструирование отчета об ошибке
     *
     * @param ctx     контекст
     * @param t       исключение в приложении
     * @param logSize размер лога
     * @return результат отчета об ошибке
     */
    public static ReportResult buildErrorReport(Context ctx, Throwable t, int logSize) {
        return buildReport(ctx, describeException(t), logSize);
    }

    private static String describeException(Throwable e) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n//------Информация об ошибке------//");
        sb.append("\n  Exception: " + e.getClass().getName());
        sb.append("\n  Сообщение: " + e.getMessage());
        // Frames are joined by Arrays.toString into one bracketed, comma-separated line rather
        // than one frame per line.
        sb.append("\n  Стэк: " + Arrays.toString(e.getStackTrace()));

        Throwable cause = e.getCause();
        if (cause != null) {
            appendCause(cause, sb);
        }

        return sb.toString();
    }

    /**
     * Recursive walk down the cause chain: for A caused by B caused by C, describeException writes
     * A, then B and C each get their own CAUSE section. Recursion stops at the first null cause.
     */
    private static void appendCause(Throwable cause, StringBuilder sb) {
        if (cause == null) {
            return;
        }

        sb.append("\n\n  Exception CAUSE: ");
        sb.append(cause.getClass().getName());
        sb.append("\n  Сообщение: " + cause.getMessage());
        sb.append("\n  Стэк: " + Arrays.toString(cause.getStackTrace()));

        Throwable childCause = cause.getCause();
        appendCause(childCause, sb);
    }
}
