package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The theme wrapper is used for inflation and for the builder, so both the views and the
        // dialog take the AboutDialog style. Strings are still read from the plain context.
        Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(dialogContext, R.layout.about_dialog, null);
        TextView appVersion = (TextView) aboutView.findViewById(R.id.app_version);
        if (appVersion != null) {
            // Html.fromHtml renders markup in the formatted string. If the package lookup fails,
            // the version argument is an empty string, so the label still shows, with a blank
            // value.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersionName(context))));
        }
        TextView appDeveloper = (TextView) aboutView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            // The developer line is bold markup passed through Html.fromHtml, and the view is
            // forced visible because the layout may hide it.
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
            appDeveloper.setVisibility(View.VISIBLE);
        }
        TextView buildVersion = (TextView) aboutView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }
        TextView copyright = (TextView) aboutView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        View aboutSeparator = aboutView.findViewById(R.id.about_separator);
        if (aboutSeparator != null) {
            aboutSeparator.setVisibility(View.VISIBLE);
        }
        View aboutAndromo = aboutView.findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(View.GONE);
        }
        View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }
        View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }
        TextView customText = (TextView) aboutView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        AnalyticsConfig.isEnabled();
        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // A null listener on the positive button means OK only dismisses the dialog. The caller
        // decides when to show it.
        return new AlertDialog.Builder(dialogContext)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads versionName for this app's own package. NameNotFoundException is turned into an empty
     * string, so this method never throws it to createAboutDialog.
     */
    private static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
