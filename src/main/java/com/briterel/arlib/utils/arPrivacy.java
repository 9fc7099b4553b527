/*
 * Shows a consent dialog with three buttons: accept saves the checkbox and starts one arAd2
 * banner, info opens the privacy URL, and exit finishes the activity. A saved true makes later
 * calls skip the dialog and start the banner at once, unless force is set. setAdID and
 * setAdLayoutID must be called before the banner starts, because startAd reads both fields at that
 * moment.
 */
package com.briterel.arlib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;

import com.briterel.arlib.banner.arAd2;

/**
 * Privacy consent dialog. Accepting starts the ad banner; "don't ask again" is remembered so the
 * next start goes straight to the banner.
 */
public class arPrivacy {

    private static final String PREFS = "arPrivacy";
    private static final String DONT_ASK_AGAIN = "dont_ask_again";

    private Activity activity;
    private String url;
    private String ad_id;
    private int ad_layout_id;
    private arAd2 ad;
    private SharedPreferences prefs;

    public arPrivacy(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setAdID(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAdLayoutID(int ad_layout_id) {
        this.ad_layout_id = ad_layout_id;
    }

    // The ints are string ids of the app; force shows the dialog even after "don't ask again".
    public void ShowDialog(int title, int text, int dont_ask_again, int accept, int info, int exit, boolean force) {
        // A missing flag reads as false, so the dialog shows on the first run.
        if (!force && prefs.getBoolean(DONT_ASK_AGAIN, false)) {
            startAd();
            return;
        }
        final CheckBox check = new CheckBox(activity);
        check.setText(dont_ask_again);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setView(check);
        // Not cancelable, so back or a touch outside cannot dismiss it, and the user must pick one
        // of the three buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores the checkbox as it is, so accepting a forced dialog with the box
                // unchecked clears an earlier true.
                prefs.edit().putBoolean(DONT_ASK_AGAIN, check.isChecked()).apply();
                startAd();
            }
        });
        builder.setNeutralButton(info, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If no app can view the URL, startActivity throws; the catch logs it, and the
                // dialog closes without starting a banner.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    System.out.println("arPrivacy: no browser for " + url);
                }
            }
        });
        builder.setNegativeButton(exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.show();
    } // ShowDialog

    // Called on the UI thread, as arAd2 needs; one banner per activity.
    private void startAd() {
        // A second accept, from a forced dialog, keeps the first banner instead of adding another.
        if (ad == null) {
            ad = new arAd2(activity, ad_id, ad_layout_id);
            ad.start();
        }
    }

} // class
