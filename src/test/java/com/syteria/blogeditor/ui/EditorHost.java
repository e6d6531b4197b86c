/*
 * Each EditorHost builds a PluginActivity controller carrying the plug-in's fragment and the
 * account extras, and records it in a static list so the process rule can destroy what a test left
 * open. Tests reach views through view and click, read started pickers with started, and feed
 * results back with answer. idle and waitFor run the main looper so posted work finishes before
 * assertions.
 */
package com.syteria.blogeditor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syteria.blogeditor.ui.util.DraftDB;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.tencent.component.media.image.ImageLoader;
import com.tencent.component.plugin.PluginActivity;
import com.tencent.component.plugin.PluginManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper playing the host: opens the plug-in's editor in the host's plug-in activity, gives
 * it window focus, and answers the pickers it starts.
 */
public class EditorHost {

    public final ActivityController<PluginActivity> controller;
    public final PluginActivity activity;
    public final BlogEditorFragment editor;

    /**
     * Every controller built in the current test, cleared in closeAll; it is static because the
     * rule and the instances share it.
     */
    private static final List<ActivityController<PluginActivity>> OPEN = new ArrayList<ActivityController<PluginActivity>>();

    private EditorHost(Intent intent) {
        controller = Robolectric.buildActivity(PluginActivity.class, intent).setup();
        OPEN.add(controller);
        // Window focus is given before the fragment is read, since some editor behaviour runs only
        // once the window has focus.
        controller.windowFocusChanged(true);
        activity = controller.get();
        editor = (BlogEditorFragment) activity.getFragment();
        // Runs work the editor posted during setup, such as loading a draft or showing a prompt,
        // so a test sees the settled screen.
        idle();
    }

    /** For each test: the process starts anew before it, and the editors it opened close after it. */
    public static TestRule process() {
        return new ExternalResource() {
            @Override
            protected void before() {
                resetProcess();
            }

            @Override
            protected void after() {
                closeAll();
            }
        };
    }

    /** Ends the editors a test left open, as the host would, so that no delayed save outlives it. */
    private static void closeAll() {
        for (ActivityController<PluginActivity> open : OPEN) {
            // Tests often destroy a controller themselves to simulate leaving the editor;
            // destroying it again is skipped.
            if (!open.get().isDestroyed()) {
                open.pause().stop().destroy();
            }
        }
        OPEN.clear();
    }

    /** The host's process-wide singletons start anew for each test's application. */
    private static void resetProcess() {
        // Each of these classes keeps its instance in a static sInstance field. Nulling it by
        // reflection makes the next getInstance build a new one on this test's application instead
        // of reusing one from an earlier test.
        for (Class<?> type : new Class<?>[]{DraftDB.class, PluginManager.class, ImageLoader.class}) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Bundle extras() {
        Bundle extras = new Bundle();
        // Account 10001 is also the number in the blog10001 key file and in client keys that tests
        // write.
        extras.putLong("uin", 10001L);
        return extras;
    }

    public static EditorHost open() {
        return open(extras());
    }

    public static EditorHost open(Bundle extras) {
        // The fragment name comes from the plug-in itself, so the activity creates the same editor
        // the host would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class)
                .putExtra(PluginActivity.EXTRA_FRAGMENT, new BlogEditorPlugin().getFragment())
                .putExtras(extras);
        return new EditorHost(intent);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public EditText title() {
        return view(R.id.text_title);
    }

    public RichEditText body() {
        return view(R.id.text_content);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public ShadowActivity shadow() {
        return Shadows.shadowOf(activity);
    }

    /** The picker the editor started last, after checking its request code. */
    public Intent started(int requestCode) {
        // getNextStartedActivityForResult consumes the entry, so each started activity can be
        // checked only once, and a wrong request code fails at once.
        ShadowActivity.IntentForResult started = shadow().getNextStartedActivityForResult();
        if (started == null || started.requestCode != requestCode) {
            throw new AssertionError("no activity started for request " + requestCode);
        }
        return started.intent;
    }

    /** The host delivers a picker's answer to the editor. */
    public void answer(Intent request, Intent data) {
        // The result always reports RESULT_OK; the editor's onActivityResult gets the request code
        // the shadow recorded for this intent.
        shadow().receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    public static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock time and real sleeps let background threads, such as an image download, make
        // progress. Each idleFor advances the looper clock 100 ms, so delayed posts also run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
