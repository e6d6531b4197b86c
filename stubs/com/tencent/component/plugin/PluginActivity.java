package com.tencent.component.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the host's plug-in activity: it shows the plug-in fragment named by class in
 * EXTRA_FRAGMENT, with the intent's extras as its arguments, and hands it window focus and back
 * presses.
 */
public class PluginActivity extends Activity {

    public static final String EXTRA_FRAGMENT = "plugin_fragment";

    private PluginFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        try {
            mFragment = (PluginFragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no plug-in fragment " + getIntent().getStringExtra(EXTRA_FRAGMENT), e);
        }
        mFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(container.getId(), mFragment).commitNow();
    }

    public PluginFragment getFragment() {
        return mFragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mFragment.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
