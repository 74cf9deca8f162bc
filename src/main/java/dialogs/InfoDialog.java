/*
 * Builds simple information dialogs: DialogBuilder wraps one MaterialAlertDialogBuilder with an OK
 * button already set, each setter forwards one string resource and returns the builder for
 * chaining, and build creates the AlertDialog without showing it.
 */
package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A dialog with a title, a message and an OK button that closes it.
 */
public abstract class InfoDialog {

    public static class DialogBuilder {
        private final MaterialAlertDialogBuilder builder;

        public DialogBuilder(Context context) {
            // A null listener is enough here, because an AlertDialog dismisses itself when one of
            // its buttons is clicked.
            builder = new MaterialAlertDialogBuilder(context)
                    .setPositiveButton(android.R.string.ok, null);
        }

        public DialogBuilder setTitle(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public DialogBuilder setMessage(int messageRes) {
            builder.setMessage(messageRes);
            return this;
        }

        public AlertDialog build() {
            // The caller must still call show on the returned dialog.
            return builder.create();
        }
    }
}
