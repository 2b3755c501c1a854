/*
 * Shows and edits three stored door settings (space ID, space name and door-control address) kept
 * in the private "settings" SharedPreferences file, which WelcomeActivity also reads. onCreate
 * binds the views, opens the preferences and binds to DoorService. onResume refills the views from
 * storage each time the screen returns. Each change button opens a PromptBuilder prompt filled
 * with the shown value, and confirming updates the view and writes the preference. Only an address
 * change also calls the service, asking it to restart its socket if the binding has connected.
 */
package com.ht.gate;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";
    /**
     * The file name and keys are public so WelcomeActivity reads the same store; renaming a key
     * leaves values saved under the old key unread.
     */
    public static final String PREF_NAME_SETTINGS = "settings";
    public static final String PREF_KEY_SPACE_ID = "spaceId";
    public static final String PREF_KEY_SPACE_NAME = "spaceName";
    public static final String PREF_KEY_ADDRESS = "address";

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_space_id)
    TextView tvSpaceId;

    @BindView(R.id.tv_space_name)
    TextView tvSpaceName;

    @BindView(R.id.tv_address)
    TextView tvAddress;

    private SharedPreferences sharedPreferences;

    /**
     * Set when DoorService connects and cleared on disconnect. It is null until the asynchronous
     * bind completes, so each use checks for null first.
     */
    private DoorService.DoorBinder mDoorBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Must run after setContentView so the annotated views exist; SettingsActivity_ViewBinding
        // fills the fields and attaches the click handlers.
        ButterKnife.bind(this);
        sharedPreferences = getSharedPreferences(PREF_NAME_SETTINGS, Context.MODE_PRIVATE);

        Intent intent = new Intent(this, DoorService.class);
        // BIND_AUTO_CREATE starts DoorService if needed, but the binder arrives later through
        // connection, not before this method returns.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mDoorBinder = (DoorService.DoorBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mDoorBinder = null;
        }
    };

    @Override
    protected void onResume() {

        super.onResume();
        // Hides the navigation and status bars; because it runs in onResume, they are hidden again
        // each time this screen comes back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The title is a fixed prefix followed by the stored space name; a missing key yields an
        // empty string, so only the prefix shows.
        tvTitle.setText("财富管理室" + sharedPreferences.getString(PREF_KEY_SPACE_NAME, ""));
        tvSpaceId.setText(sharedPreferences.getString(PREF_KEY_SPACE_ID, ""));
        tvSpaceName.setText(sharedPreferences.getString(PREF_KEY_SPACE_NAME, ""));
        tvAddress.setText(sharedPreferences.getString(PREF_KEY_ADDRESS, ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            // Releases the binding made in onCreate, pairing bind and unbind over the activity's
            // life.
            unbindService(connection);
        }
    }

    @OnClick(R.id.btn_back)
    void back() {
        this.finish();
    }

    @OnClick(R.id.btn_change_space_id)
    void changeSpaceId() {
        // The prompt starts with the currently shown ID so the user edits it rather than retyping
        // it; cancel only dismisses, leaving the view and storage as they were.
        new PromptBuilder(this)
                .setTitle("输入空间ID")
                .setValue(tvSpaceId.getText().toString())
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setPromptListener(new PromptBuilder.PromptListener() {

                    @Override
                    public void onCancel(DialogInterface inputDialog) {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface inputDialog, String value) {
                        inputDialog.dismiss();
                        tvSpaceId.setText(value);
                        // apply() writes in the background, and the view was set just before, so
                        // the screen shows the new value at once. Any string, including an empty
                        // one, is stored as it is.
                        sharedPreferences.edit().putString(PREF_KEY_SPACE_ID, value).apply();
                    }
                }).show();
    }

    @OnClick(R.id.btn_change_space_name)
    void changeSpaceName() {
        new PromptBuilder(this)
                .setTitle("输入空间名称")
                .setValue(tvSpaceName.getText().toString())
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setPromptListener(new PromptBuilder.PromptListener() {

                    @Override
                    public void onCancel(DialogInterface inputDialog) {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface inputDialog, String value) {
                        inputDialog.dismiss();
                        // The title is rebuilt here too, so it matches what onResume would build
                        // from the stored name.
                        tvTitle.setText("财富管理室" + value);
                        tvSpaceName.setText(value);
                        sharedPreferences.edit().putString(PREF_KEY_SPACE_NAME, value).apply();
                    }
                }).show();
    }

    @OnClick(R.id.btn_change_address)
    void changeAddress() {
        new PromptBuilder(this)
                .setTitle("输入空间门禁地址")
                .setValue(tvAddress.getText().toString())
                .setPositiveButton("确定")
                .setNegativeButton("取消")
                .setPromptListener(new PromptBuilder.PromptListener() {

                    @Override
                    public void onCancel(DialogInterface inputDialog) {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogInterface inputDialog, String value) {
                        inputDialog.dismiss();
                        tvAddress.setText(value);
                        // The preference is written before the restart call; if the service has
                        // not connected yet, the address is only stored and no restart happens.
                        sharedPreferences.edit().putString(PREF_KEY_ADDRESS, value).apply();
                        if (mDoorBinder != null) {
                            mDoorBinder.getService().restartSocket();
                        }
                    }
                }).show();
    }
}
