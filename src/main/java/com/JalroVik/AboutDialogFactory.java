package com.JalroVik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

// Factory class for creating the About dialog.

final class AboutDialogFactory {

    /**
     * The dialog is created here but not shown, so the caller must call show() on it.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));

        // Inflation and the builder both use this themed context, so the view and the dialog frame
        // share the AboutDialog style. Strings are still read from the plain context.
        ContextThemeWrapper dialogContext =
                new ContextThemeWrapper(context, R.style.AboutDialog);

        View dialogView =
                View.inflate(dialogContext, R.layout.about_dialog, null);

        TextView version = (TextView) dialogView.findViewById(R.id.app_version);
        if (version != null) {
            String versionText = context.getString(
                    R.string.about_dialog_app_version,
                    getAppVersion(context));
            version.setText(Html.fromHtml(versionText));
        }

        TextView developer = (TextView) dialogView.findViewById(R.id.app_developer);
        if (developer != null) {
            String developedBy = context.getString(
                    R.string.about_dialog_developed_by,
                    "<b>Sample Developer</b>");
            developer.setText(Html.fromHtml(developedBy));
            // This view is made visible here, so the layout may start with it hidden.
            developer.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView) dialogView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(
                    context.getString(
                            R.string.about_dialog_build_version,
                            "4.6.2/336"));
        }

        TextView copyright = (TextView) dialogView.findViewById(R.id.copyright);
        if (copyright != null) {
            String year = "2016";
            copyright.setText(
                    context.getString(
                            R.string.about_dialog_copyright,
                            year));
        }

        View separator = dialogView.findViewById(R.id.about_separator);
        if (separator != null) {
            // The separator is always shown.
            separator.setVisibility(View.VISIBLE);
        }

        View andromo = dialogView.findViewById(R.id.about_andromo);
        if (andromo != null) {
            // These three views and the custom text view below are always set to GONE, whatever
            // the layout declares.
            andromo.setVisibility(View.GONE);
        }

        View andromoLogo = dialogView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = dialogView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) dialogView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        AnalyticsHelper.initialize();

        View analyticsNotice = dialogView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            // The notice is always hidden, because the visibility stays fixed at GONE.
            int visibility = View.GONE;
            analyticsNotice.setVisibility(visibility);
        }

        // A null listener on the OK button still closes the dialog, because AlertDialog dismisses
        // itself after any button click by default.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(dialogContext)
                        .setTitle(title)
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(R.drawable.ic_launcher_icon);

        return builder.create();
    }

    /**
     * Returns this package's versionName from the package manager. If NameNotFoundException is
     * thrown, it returns the initial empty string.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA);

            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Version stays empty if the package can't be found
        }

        return version;
    }
}
