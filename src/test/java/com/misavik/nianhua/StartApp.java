/*
 * Runs the app's first screens in one Robolectric JVM test. GuideUI is built and set up, then the
 * main looper's clock is advanced so its timed start of the next screen runs. The Intent it
 * started is used to build MainUI, whose home and article tabs are then shown. show() idles the
 * looper, prints every visible non-empty text and, only in native graphics mode, draws the decor
 * view into a PNG under target/.
 */
package com.misavik.nianhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.misavik.nianhua.ui.GuideUI;
import com.misavik.nianhua.ui.MainUI;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launcher GuideUI under Robolectric against the API server
 * replacement, follows it to MainUI and prints what each screen shows. Not part of the test run.
 * Screenshots need Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE), which its
 * native runtime offers on x86_64 Linux; in the default mode no pixels are drawn, so none are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("API server: " + TestEnv.server().baseUrl());
        GuideUI guide = Robolectric.buildActivity(GuideUI.class).setup().get();
        show(guide, "guide");
        // Runs the tasks posted to the paused main looper within the next 2.1 s;
        // getNextStartedActivity is null if GuideUI started nothing in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(guide).getNextStartedActivity();
        MainUI main = Robolectric.buildActivity(MainUI.class, next).setup().get();
        TestEnv.selectTab(main, "home");
        show(main, "main-home");
        TestEnv.selectTab(main, "article");
        // Waits until the article list has an adapter with more than three rows, with 20000 as the
        // limit handed to TestEnv.idleUntil.
        TestEnv.idleUntil(() -> {
            ListView list = (ListView) main.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3;
        }, 20000);
        show(main, "main-article");
    }

    private static void show(Activity activity, String name) {
        // Lets posted work and layout finish before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")" + texts);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        try {
            // Bitmap.createBitmap throws on a zero width or height, which an unlaid-out decor view
            // has, so each side is at least 1.
            Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File out = new File("target/screenshot-" + name + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("   screenshot: " + out.getPath());
        } catch (Throwable e) {
            System.out.println("   no screenshot in this graphics mode: " + e);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown() is false when this view or any ancestor is not VISIBLE, so hidden tabs and
        // their children add no text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
