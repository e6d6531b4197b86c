package com.tencent.component.plugin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the host's plug-in fragment. The host's plug-in activity ({@link PluginActivity})
 * hands it window focus and back presses; startActivityForResult opens another plug-in fragment
 * in that activity and brings its result back to onActivityResult.
 */
public class PluginFragment extends Fragment {

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /** Returns true when the fragment handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void startActivityForResult(Class<? extends PluginFragment> fragment, Bundle args, int requestCode) {
        Intent intent = new Intent(getActivity(), PluginActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(PluginActivity.EXTRA_FRAGMENT, fragment.getName());
        startActivityForResult(intent, requestCode);
    }
}
