/*
 * Shows the editor demo screen by inflating the editor_demo_activity layout when the activity is
 * created.
 */
package com.syteria.blogeditor.ui;

import android.app.Activity;
import android.os.Bundle;

public class DemoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_demo_activity);
    }

}
