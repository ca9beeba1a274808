/*
 * Builds and shows a full-screen about dialog with a version label, website links, share, rating,
 * more and close actions. The three shorter Execute overloads fill in defaults (empty prepared and
 * add text, isAuthor true and the arb_db_agents layout) and pass them to the five-argument form,
 * which does all the work.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSystem;

public class ArbDbAgents {
    public void Execute(final ArbDbStyleActivity a) {
        Execute(a, "", "", true);
    }

    public void Execute(final ArbDbStyleActivity a, String prepared) {
        Execute(a, prepared, "", true);
    }

    public void Execute(final ArbDbStyleActivity a, String prepared, String add, boolean isAuthor) {
        Execute(a, prepared, add, isAuthor, R.layout.arb_db_agents);
    }

    public void Execute(final ArbDbStyleActivity a, String prepared, String add, boolean isAuthor, int layoutId) {
        try {

            // The dialog is final so that the Close listener can dismiss it. A layoutId lacking
            // any id looked up below makes findViewById return null, and the resulting exception
            // is logged as 0106 before the dialog is shown.
            final Dialog dialog = new Dialog(a, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(layoutId);
            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
            dialog.setTitle(ArbDbGlobal.getLang(R.string.acc_about));

            dialog.setCanceledOnTouchOutside(true);

            TextView textVersion = (TextView) dialog.findViewById(R.id.textVersion);
            // The version text comes from ArbSystem.getVersionName, with a fixed English prefix.
            textVersion.setText("Version: " + ArbSystem.getVersionName(a));

            final TextView textWeb = (TextView) dialog.findViewById(R.id.textWeb);
            textWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + textWeb.getText().toString() + "/"));
                    a.startActivity(myIntent);
                }
            });
            ImageView imageLogo = (ImageView) dialog.findViewById(R.id.imageLogo);
            imageLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + textWeb.getText().toString() + "/"));
                    a.startActivity(myIntent);
                }
            });
            // The email label opens the same web address as the website text, not a mail app.
            TextView textMail = (TextView) dialog.findViewById(R.id.textEmail);
            textMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + textWeb.getText().toString() + "/"));
                    a.startActivity(myIntent);
                }
            });
            ImageView imageShare = (ImageView) dialog.findViewById(R.id.imageShare);
            imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share and rating act on ArbDbGlobal.activity instead of the passed activity
                    // a.
                    ArbInternet.shareApp(ArbDbGlobal.activity);

                }
            });
            ImageView imageReviews = (ImageView) dialog.findViewById(R.id.imageReviews);
            imageReviews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArbInternet.reatingApp(ArbDbGlobal.activity);

                }
            });

            ImageView imageMore = (ImageView) dialog.findViewById(R.id.imageMore);
            imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // More opens a fixed address instead of the textWeb value, and starts it from
                    // ArbDbGlobal.activity.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/"));
                    ArbDbGlobal.activity.startActivity(myIntent);
                }
            });

            Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0106", e);
        }
    }

}
