package app.fuse.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class RateNowClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final SharedPreferences.Editor editor;

    public RateNowClickListener(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // startActivity throws ActivityNotFoundException when nothing handles the market scheme;
        // the flag is still written then.
        try {
            // Started from the given context. The listing is opened whether or not the preference
            // write below happens.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.app")));
        } catch (ActivityNotFoundException e) {
            // no store on this device
        }
        // Runs after the try, so the flag is set whether or not a store app opened.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
    }
}
