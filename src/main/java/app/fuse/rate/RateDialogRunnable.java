package app.fuse.rate;

import a.b.k.g;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertController;

import me.chayan.avrfusecalculator.R;

public final class RateDialogRunnable implements Runnable {
    public final Context context;
    public final SharedPreferences.Editor editor;

    public RateDialogRunnable(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    public void run() {
        // Builds a three-button prompt; every choice goes through the same preferences editor.
        g.a_2 builder = new g.a_2(context);
        AlertController.b_2 params = builder.a_4;
        params.f = "Love " + context.getString(R.string.app_name) + "?";
        params.h = "If you enjoy using this App, would you mind taking a moment to rate it? It won't take more than a minute. Your review will inspire us.";
        params.o = false;
        builder.a_4.i = "Rate Now";
        // Rate Now opens the store page and also sets dontshowagain.
        builder.a_4.j = new RateNowClickListener(context, editor);
        builder.a_4.k = "No. Thanks";
        // No sets dontshowagain; Later only overwrites date_firstlaunch.
        builder.a_4.l = new NeverShowClickListener(editor);
        builder.a_4.m = "Later";
        builder.a_4.n = new LaterClickListener(editor);
        builder.a().show();
    }
}
