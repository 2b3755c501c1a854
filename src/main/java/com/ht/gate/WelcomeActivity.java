/*
 * The door's front screen: it shows the stored space name and a slide control that asks
 * DoorService to open the door. It binds to DoorService on create and, once connected, copies the
 * service status onto the control. The status is refreshed again on resume and on every String
 * posted to EventBus while the activity is started, and a "closed" message finishes the activity.
 * The settings button opens SettingsActivity, and the stored name is read again on return.
 */
package com.ht.gate;

import android.content.ComponentName;
import android.content.Context;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = "WelcomeActivity";
    @BindView(R.id.unlock_view)
    UnlockView unlockView;

    @BindView(R.id.tv_space_name)
    TextView tvSpaceName;

    private SharedPreferences sharedPreferences;

    private DoorService.DoorBinder mDoorBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        ButterKnife.bind(this);

        sharedPreferences = getSharedPreferences(SettingsActivity.PREF_NAME_SETTINGS, Context.MODE_PRIVATE);
        // If the service has not connected yet, an unlock does nothing; the control simply snaps
        // back on release.
        unlockView.setUnlockListener(() -> {
            if (mDoorBinder != null) {
                mDoorBinder.getService().openDoor();
            }
        });

        Intent intent = new Intent(this, DoorService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mDoorBinder = (DoorService.DoorBinder) service;
            // Refreshed on connect because onResume runs before the asynchronous bind completes,
            // while mDoorBinder is still null.
            updateStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mDoorBinder = null;
        }
    };

    @OnClick(R.id.btn_settings)
    void onClickSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        updateStatus();
        if ("closed".equals(event)) {
            this.finish();
        }
    }

    private void updateStatus() {
        if (mDoorBinder != null) {
            String status = mDoorBinder.getService().getStatus();
            // Any other status value leaves the control as it is.
            if ("opened".equals(status)) {
                unlockView.setUnlocked(true);
            } else if ("closed".equals(status)) {
                unlockView.setUnlocked(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Read on every resume so a name changed in SettingsActivity shows on return.
        tvSpaceName.setText(sharedPreferences.getString(SettingsActivity.PREF_KEY_SPACE_NAME, ""));
        updateStatus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            Log.d(TAG, "destroy and unbind service");
            unbindService(connection);
        }
    }
}
