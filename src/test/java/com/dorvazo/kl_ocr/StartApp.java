/*
 * Starts the launcher activity with the OCR server on the configured port, lets the main looper
 * settle, then walks the window's view tree depth-first and prints the text of each visible
 * TextView; the server is stopped in finally even if the start throws.
 */
package com.dorvazo.kl_ocr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ocr.OcrServer;

/**
 * The README's start command, not a test: opens the app from its launcher entry under Robolectric,
 * with the OCR stand-in running, and prints the texts of the views on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer ocrService = OcrServer.start(Uri.parse(app.getString(R.string.ocr_url)).getPort());
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class name comes from the manifest's launcher entry, so no screen is named here.
            Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(start, launch).setup().get();
            shadowOf(activity.getMainLooper()).idle();
            System.out.println("== " + start.getSimpleName() + " shows:");
            print(activity.getWindow().getDecorView());
        } finally {
            ocrService.stop(0);
        }
    }

    private static void print(View view) {
        // A hidden group returns before its children, so nothing inside a GONE or INVISIBLE view
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so their texts print too.
        if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
