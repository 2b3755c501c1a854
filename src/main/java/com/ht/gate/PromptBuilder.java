/*
 * Collects the dialog's title, starting value, button labels and listener through chained setters,
 * then show() builds an AlertDialog around a single EditText prefilled with that value. Confirm
 * passes the dialog and the edited text to the listener; cancel passes only the dialog.
 */
package com.ht.gate;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds a dialog with a title, one text input holding the current value, and a confirm and a
 * cancel button that report to the PromptListener.
 */
public class PromptBuilder {

    private final Context context;

    private String title;
    private String value;
    private String positiveButton;
    private String negativeButton;

    /**
     * Read when a button is clicked, not when show() runs, because the click lambdas look up this
     * field at that moment.
     */
    private PromptListener promptListener;

    public PromptBuilder(Context context) {
        this.context = context;
    }

    public PromptBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PromptBuilder setValue(String value) {
        this.value = value;
        return this;
    }

    public PromptBuilder setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    public PromptBuilder setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    public PromptBuilder setPromptListener(PromptListener promptListener) {
        this.promptListener = promptListener;
        return this;
    }

    public void show() {
        final EditText editText = new EditText(context);
        // A fixed id lets a caller find the input inside the shown dialog, as
        // SettingsActivityTest.prompt does with findViewById.
        editText.setId(android.R.id.edit);
        editText.setText(value);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                // Confirm hands over the text as it stands, empty too.
                .setPositiveButton(positiveButton, (dialog, which) -> promptListener.onConfirm(dialog, editText.getText().toString()))
                .setNegativeButton(negativeButton, (dialog, which) -> promptListener.onCancel(dialog))
                .show();
    }

    public interface PromptListener {
        void onCancel(DialogInterface dialog);

        void onConfirm(DialogInterface dialog, String value);
    }
}
