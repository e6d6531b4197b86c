/*
 * Drives the plug-in end to end without a device by playing the host's part. The Robolectric
 * application is stored in the plug-in's DAO first. The host's plug-in activity is then started
 * with the plug-in's fragment and a uin extra, the title and body fields are filled, and publish
 * is clicked. Finally the result intent that Robolectric recorded is printed extra by extra, and
 * any byte-array extra is decoded into a cell_detail_content and turned back into tagged text, so
 * the output shows what the editor encoded.
 */
package com.syteria.blogeditor.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syteria.blogeditor.ui.global.CellToTextConverter;
import com.tencent.component.plugin.Plugin;
import com.tencent.component.plugin.PluginActivity;

import NS_MOBILE_FEEDS.cell_detail_content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.qzonex.component.business.tools.JceEncoder;

/**
 * The README's start: plays the host's part under Robolectric. It loads the plug-in, opens its
 * fragment in the host's plug-in activity with uin 10001, types a title and a two-line body, taps
 * publish and prints what the editor hands back. Run: mvn -q test -Dtest=PluginStart
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStart {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        Plugin plugin = new BlogEditorPlugin();
        // The application is handed over before the fragment is requested. StartTest shows that
        // set returns false, so the return value is not checked here.
        plugin.getDAO().set("application_start", application);

        Intent intent = new Intent(application, PluginActivity.class)
                .putExtra(PluginActivity.EXTRA_FRAGMENT, plugin.getFragment())
                .putExtra("uin", 10001L);
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the fragment's views exist before the findViewById calls below.
        ActivityController<PluginActivity> host = Robolectric.buildActivity(PluginActivity.class, intent).setup();
        // Reports window focus to the activity, as a shown window on a device would receive.
        host.windowFocusChanged(true);
        Activity activity = host.get();
        System.out.println("editor open: bar \"" + ((TextView) activity.findViewById(R.id.bar_title)).getText()
                + "\", privacy \"" + ((TextView) activity.findViewById(R.id.priv_text)).getText() + "\"");

        ((EditText) activity.findViewById(R.id.text_title)).setText("My first blog");
        ((EditText) activity.findViewById(R.id.text_content)).setText("Hello from the plug-in.\nSecond line here.");
        // The click may post work to the main looper. Idling that looper runs the work, so the
        // result code, result intent and finishing state are set before they are read.
        activity.findViewById(R.id.btn_publish).performClick();
        ShadowLooper.idleMainLooper();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent result = shadow.getResultIntent();
        System.out.println("result code: " + (shadow.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : shadow.getResultCode())
                + ", finishing: " + activity.isFinishing());
        // If publish was refused there is no result intent, and this line throws a
        // NullPointerException. Keys come in whatever order the Bundle yields.
        for (String key : result.getExtras().keySet()) {
            Object value = result.getExtras().get(key);
            if (value instanceof byte[]) {
                // The byte array is decoded back into cells. The printout then shows the cell
                // count and the reconstructed text in place of the raw bytes, with newlines
                // escaped so each extra stays on one line.
                cell_detail_content detail = (cell_detail_content) JceEncoder.decodeWup(cell_detail_content.class, (byte[]) value);
                value = detail.detail_content.size() + " cells, decoded: \""
                        + CellToTextConverter.getDetailContent(detail).replace("\n", "\\n") + "\"";
            }
            System.out.println("  " + key + " = " + value);
        }
    }
}
