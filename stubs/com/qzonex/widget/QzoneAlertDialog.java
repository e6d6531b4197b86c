package com.qzonex.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the host's alert dialog: a platform AlertDialog with a message and two buttons
 * whose listeners run on click.
 */
public class QzoneAlertDialog {

    public static class Builder {

        private final AlertDialog.Builder mBuilder;

        public Builder(Activity activity, Context context) {
            mBuilder = new AlertDialog.Builder(activity);
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog show() {
            return mBuilder.show();
        }
    }
}
