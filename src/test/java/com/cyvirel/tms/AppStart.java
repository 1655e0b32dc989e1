/*
 * Takes the app from the splash screen through consent to the main screen without asserting
 * anything; its only output is a printout and a picture. printTexts walks the view tree
 * depth-first and indents each level by two spaces, findWebView returns the first WebView met in
 * child order, and the decor view of the main screen is drawn into a bitmap.
 */
package com.cyvirel.tms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a user does, with Robolectric as the host: the splash screen, the privacy
 * dialog (both boxes, agree), then the main screen. Prints what the screen shows and writes
 * target/main-screen.png. Not part of the test run; start it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== splash: privacy dialog ==");
        printTexts(dialog.getWindow().getDecorView(), "");
        ((CheckBox) dialog.findViewById(R.id.cb_agreement)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        dialog.findViewById(R.id.btn_agree).performClick();

        // The intent that the splash screen fired on agree is reused, so the main screen starts
        // with the same extras it would get on a device.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work posted to the main looper during setup before the view tree is printed.
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        System.out.println("== main screen ==");
        printTexts(root, "");
        WebView webView = findWebView(root);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());

        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either side
        // is zero, so this relies on setup() having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first makes areas the views leave transparent come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // A relative path, so the file is written under target/ of the directory the test runs in.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // Any TextView subclass, such as the checkboxes and buttons, also prints its text in
        // quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Depth-first search that returns the first WebView found in child order, or null if the tree
     * holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
