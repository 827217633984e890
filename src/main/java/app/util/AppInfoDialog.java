/*
 * Builds and shows the app info dialog, then returns its inflated view. The content depends on the
 * full-version flag. Free builds get a store button and clickable logo links, while full builds
 * hide two buttons and their links do nothing. The more-apps section is revealed only when
 * isMoreApps is false.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.galvato.R;
import com.galvato.SongPlayerActivity;

public class AppInfoDialog
{
    public static View showAppInfo(final Activity activity, boolean isMoreApps)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));

        final View infoView = LayoutInflater.from(activity).inflate(R.layout.app_info, null);
        builder.setView(infoView);

        builder.setIcon(R.drawable.app_logo);

        // In the free version only, the positive button opens the store listing in whatever app
        // handles view intents.
        if (!SongPlayerActivity.fullVersion) {
            builder.setPositiveButton("Play Store",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.galvato")));
                        }
                    });
        }
        else{
            View uninstallButton = infoView.findViewById(R.id.app_info2);
            uninstallButton.setVisibility(View.GONE);
            View versionHistoryButton = infoView.findViewById(R.id.app_info_latest_changes);
            versionHistoryButton.setVisibility(View.GONE);
        }

        builder.setNegativeButton("Close", AppUtils.noOpListener);

        // The dialog is shown before the listeners are attached. This works because infoView is
        // the same instance the dialog displays.
        builder.show();

        final View logoAndroidCrush = infoView.findViewById(R.id.logo_androidcrush);
        final View logoTechReviewPro = infoView.findViewById(R.id.logo_techreviewpro);
        final View logoUberGizmo = infoView.findViewById(R.id.logo_ubergizmo);
        final View logoLinkedIn = infoView.findViewById(R.id.logo_linkedin);
        final View onbButton = infoView.findViewById(R.id.onbButton);

        final View.OnClickListener openLinkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked at click time, so switching to the full version after the
                // dialog opened turns the links off.
                if(SongPlayerActivity.fullVersion){
                    return;
                }
                AppUtils.openViewTag(v, activity);
            }
        };

        // Each of these views is optional in the layout, so a missing one is skipped rather than
        // causing a failure.
        if (logoAndroidCrush != null) {
            logoAndroidCrush.setOnClickListener(openLinkListener);
        }
        if (logoTechReviewPro != null) {
            logoTechReviewPro.setOnClickListener(openLinkListener);
        }
        if (logoUberGizmo != null) {
            logoUberGizmo.setOnClickListener(openLinkListener);
        }
        if (logoLinkedIn != null) {
            logoLinkedIn.setOnClickListener(openLinkListener);
        }
        if (onbButton != null) {
            onbButton.setOnClickListener(openLinkListener);
        }

        // These three lookups are used without null checks, so the layout must contain all of
        // them.
        if(!isMoreApps) {
            View thanksLabel = infoView.findViewById(R.id.moreAppsLabel);
            thanksLabel.setVisibility(View.VISIBLE);
            View thanksSublabel = infoView.findViewById(R.id.moreAppsSublabel);
            thanksSublabel.setVisibility(View.VISIBLE);
            View group = infoView.findViewById(R.id.moreAppsButtonGroup);
            group.setVisibility(View.VISIBLE);
        }

        return infoView;
    }
}
