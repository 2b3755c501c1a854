/*
 * Tests the settings screen with Robolectric: each change button opens a prompt, and confirming
 * writes the value to the settings preferences and the matching TextView. openSettings reaches the
 * screen through WelcomeActivity's button and the intent it starts. prompt is shared with
 * DoorServiceTest; it reports the value the dialog first showed, then types and presses a button.
 */
package com.ht.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences(SettingsActivity.PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

    private ActivityController<WelcomeActivity> welcome;
    private ActivityController<SettingsActivity> settings;

    /**
     * Opens the settings screen the way a user does, through WelcomeActivity's settings button.
     */
    private SettingsActivity openSettings() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().findViewById(R.id.btn_settings).performClick();
        // Runs any posted main-thread work so the click's startActivity is recorded before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and stopping the welcome screen matches it going to the background behind
        // settings. destroy() relies on this, since it only destroys it.
        welcome.pause().stop();
        // The settings screen is built from the exact intent the welcome screen started, not from
        // a fresh one.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(welcome.get()).getNextStartedActivity()).setup();
        return settings.get();
    }

    @After
    public void destroy() {
        settings.pause().stop().destroy();
        welcome.destroy();
    }

    /**
     * Clicks a change button, types text into the prompt and presses one of its two buttons.
     * Returns the value that the prompt showed first.
     */
    static String prompt(SettingsActivity activity, int buttonId, String text, int dialogButton) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is found as the most recently shown dialog. Its input is found by the
        // android.R.id.edit id that PromptBuilder assigns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(android.R.id.edit);
        // The shown value is read before setText replaces it; this is how callers check that the
        // prompt started with the saved value.
        String shown = input.getText().toString();
        input.setText(text);
        // dialogButton is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, mapping to confirm
        // or cancel.
        dialog.getButton(dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either button must close the dialog, so a later prompt call finds a new dialog.
        assertFalse(dialog.isShowing());
        return shown;
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSavedValuesAndBackCloses() {
        preferences.edit().putString(SettingsActivity.PREF_KEY_SPACE_ID, "7")
                .putString(SettingsActivity.PREF_KEY_SPACE_NAME, "三号室").commit();
        SettingsActivity activity = openSettings();

        // The title is a fixed prefix followed by the saved space name, joined with no separator.
        assertEquals("财富管理室三号室", text(activity, R.id.tv_title));
        assertEquals("7", text(activity, R.id.tv_space_id));
        assertEquals("三号室", text(activity, R.id.tv_space_name));
        // With no saved address the field shows an empty string.
        assertEquals("", text(activity, R.id.tv_address));

        activity.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The back button finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingSpaceIdShowsAndSavesIt() {
        SettingsActivity activity = openSettings();
        prompt(activity, R.id.btn_change_space_id, "12", DialogInterface.BUTTON_POSITIVE);
        assertEquals("12", text(activity, R.id.tv_space_id));
        assertEquals("12", preferences.getString(SettingsActivity.PREF_KEY_SPACE_ID, null));
    }

    @Test
    public void changingSpaceNameUpdatesTitleAndWelcomeScreen() {
        SettingsActivity activity = openSettings();
        prompt(activity, R.id.btn_change_space_name, "五号室", DialogInterface.BUTTON_POSITIVE);
        assertEquals("财富管理室五号室", text(activity, R.id.tv_title));
        assertEquals("五号室", text(activity, R.id.tv_space_name));
        assertEquals("五号室", preferences.getString(SettingsActivity.PREF_KEY_SPACE_NAME, null));

        // Bringing the welcome screen back to the front shows the new name. It was created before
        // the change, so it picks the name up again on return, not only at creation.
        welcome.start().resume();
        assertEquals("五号室", ((TextView) welcome.get().findViewById(R.id.tv_space_name)).getText().toString());
        // Returns the welcome screen to its stopped state so destroy() in @After applies to it as
        // usual.
        welcome.pause().stop();
    }

    @Test
    public void changingAddressShowsAndSavesIt() {
        SettingsActivity activity = openSettings();
        prompt(activity, R.id.btn_change_address, "127.0.0.1:9000", DialogInterface.BUTTON_POSITIVE);
        assertEquals("127.0.0.1:9000", text(activity, R.id.tv_address));
        assertEquals("127.0.0.1:9000", preferences.getString(SettingsActivity.PREF_KEY_ADDRESS, null));
    }

    @Test
    public void cancelKeepsTheValueAndAnEmptyEntryIsSaved() {
        preferences.edit().putString(SettingsActivity.PREF_KEY_SPACE_ID, "7").commit();
        SettingsActivity activity = openSettings();

        // Cancel after typing "8" leaves both the field and the stored value at "7". The returned
        // "7" shows the prompt opened with the saved value.
        assertEquals("7", prompt(activity, R.id.btn_change_space_id, "8", DialogInterface.BUTTON_NEGATIVE));
        assertEquals("7", text(activity, R.id.tv_space_id));
        assertEquals("7", preferences.getString(SettingsActivity.PREF_KEY_SPACE_ID, null));

        // Confirming an empty entry stores "" instead of keeping the old value.
        prompt(activity, R.id.btn_change_space_id, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(activity, R.id.tv_space_id));
        assertEquals("", preferences.getString(SettingsActivity.PREF_KEY_SPACE_ID, null));
    }
}
