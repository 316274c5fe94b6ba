/*
 * Polls the launch activity for the intent it starts, builds the game from that intent, and draws
 * the newest dialog's decor view into a bitmap. Native graphics mode is what lets draw produce
 * real pixels under Robolectric.
 */
package com.pelberen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelberen.view.IkkLaunchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Boots the app as a phone would: the Application from the manifest, the launcher IkkLaunchView,
 * then the game activity it names; taps the game's login button and saves the SDK's login form
 * as target/example-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    @Test
    public void bootAndShowLogin() throws Exception {
        IkkLaunchView launch = Robolectric.buildActivity(IkkLaunchView.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Up to 100 rounds, each advancing the main looper by 100 ms of clock time and sleeping 20
        // ms of real time so work off the main thread can finish. At most 10 s of looper time pass
        // before the loop gives up.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(launch).getNextStartedActivity();
        }
        System.out.println("[example] launch view started " + next.getComponent().getClassName());
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class, next).setup().get();
        // Drains what setup posted to the main looper before the login button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The content frame's child 0 is the game's button column, and that column's child 0 is
        // the login button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) buttons.getChildAt(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The login form is taken as the newest dialog shown; its decor view's laid-out size sets
        // the bitmap's size.
        Dialog form = ShadowDialog.getLatestDialog();
        View decor = form.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File png = new File("target/example-login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] login form saved to " + png.getAbsolutePath());
    }
}
