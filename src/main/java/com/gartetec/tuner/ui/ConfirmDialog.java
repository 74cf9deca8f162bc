package com.gartetec.tuner.ui;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gartetec.tuner.R;

/**
 * Asks before an item is deleted. The action runs only on the positive button.
 */
public abstract class ConfirmDialog {

    public static void showConfirmDialog(Context context, Runnable onConfirmed, String name) {
        new MaterialAlertDialogBuilder(context)
                .setMessage(context.getString(R.string.message_confirm_delete, name))
                .setPositiveButton(R.string.menu_delete, (dialog, which) -> onConfirmed.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
