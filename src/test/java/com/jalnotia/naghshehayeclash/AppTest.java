package com.jalnotia.naghshehayeclash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** Starts the app as Android does: the launcher activity, then taps as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The prefix MainActivity puts before every asset path in its image list.
     */
    static final String PREFIX = "file:///android_asset/";

    /** Robolectric keeps static fields from test to test; a new process starts with none. */
    @Before
    public void newProcess() {
        Fav_Array.faveeee = new ArrayList<String>();
    }

    static ActivityController<MainActivity> launch() {
        // Resolves the launcher from the manifest, so a change of launcher activity fails here
        // first.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalnotia.naghshehayeclash");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() carries the activity from create through visible, as a real launch would.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.rv);
    }

    /** Taps the grid cell at position; returns the intent that the tap starts. */
    static Intent tapCell(MainActivity main, int position) {
        // Child index equals position only while every cell is on screen, which holds for four
        // images.
        grid(main).getChildAt(position).findViewById(R.id.fl).performClick();
        // Null if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the grid cell at position and starts the page that the tap asks for. */
    static FullImageActivity open(MainActivity main, int position) {
        return Robolectric.buildActivity(FullImageActivity.class, tapCell(main, position)).setup().get();
    }

    /** Picasso decodes on its own threads and answers through the paused main looper. */
    static void waitFor(ImageView view) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; returns even if still empty, leaving the
        // caller's check to fail.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            idle(10);
            // Idling only moves the main looper's clock; the sleep gives Picasso's threads real
            // time to decode.
            Thread.sleep(10);
        }
    }

    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
