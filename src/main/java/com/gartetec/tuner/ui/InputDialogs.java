/*
 * Shows a single-field text dialog whose OK button and error text follow an optional validator on
 * every edit, and passes the final text to a callback when OK is pressed. Validation also runs
 * once on the starting value right after the dialog is shown, so the first button state matches
 * the prefilled text.
 */
package com.gartetec.tuner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.gartetec.tuner.R;

public abstract class InputDialogs {

    /**
     * Returns null for valid input; any non-null result, even an empty one, counts as invalid.
     */
    public interface InputValidator {

        String validate(String input);
    }

    public interface InputCallback {

        void onInput(String input);
    }

    // Any non-null result disables the button; only a non-empty one is shown as an error
    private static void applyValidation(TextInputLayout textInputLayout,
                                        View positiveButton,
                                        InputValidator validator,
                                        String input) {
        // With no validator, the input is always valid. For example, a result of "" disables OK
        // with no error shown, a non-empty result shows that text and disables OK, and null clears
        // the error and enables OK.
        String validationMessage = validator == null ? null : validator.validate(input);
        boolean invalid = validationMessage != null && !validationMessage.isEmpty();
        textInputLayout.setError(invalid ? validationMessage : null);
        positiveButton.setEnabled(validationMessage == null);
    }

    /**
     * Package-visible route to the same check, used by the text watcher below.
     */
    static void validateAndUpdate(TextInputLayout textInputLayout,
                                  View positiveButton,
                                  InputValidator validator,
                                  String input) {
        applyValidation(textInputLayout, positiveButton, validator, input);
    }

    public static void showInputDialog(Context context,
                                       CharSequence message,
                                       CharSequence hint,
                                       String currentValue,
                                       int inputType,
                                       InputValidator validator,
                                       InputCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TextInputLayout textInputLayout =
                (TextInputLayout) inflater.inflate(R.layout.dialog_text_input, null);
        textInputLayout.setHint(hint);
        final EditText editText = textInputLayout.findViewById(R.id.edit_text);
        editText.setInputType(inputType);
        editText.setText(currentValue);
        // currentValue must be non-null, because its length puts the cursor at the end of the
        // prefilled text.
        editText.setSelection(currentValue.length());

        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(context)
                        .setView(textInputLayout)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null);
        if (message != null) {
            builder.setMessage(message);
        }
        final AlertDialog dialog = builder.create();
        // The keyboard opens with the dialog, and the window resizes instead of being covered by
        // it.
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.show();

        // The button is fetched after show(), because AlertDialog creates its buttons only once it
        // is shown.
        final View positiveButton = dialog.getButton(
                DialogInterface.BUTTON_POSITIVE);
        // Setting the listener on the button itself replaces the dialog's own click handling, so
        // the dialog closes only through the explicit dismiss after the callback.
        positiveButton.setOnClickListener(v -> {
            callback.onInput(editText.getText().toString());
            dialog.dismiss();
        });

        editText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every edit, so the error text and the OK state always match
                        // the current text.
                        validateAndUpdate(
                                textInputLayout, positiveButton, validator,
                                s.toString());
                    }
                });
        applyValidation(
                textInputLayout, positiveButton, validator, currentValue);
    }
}
