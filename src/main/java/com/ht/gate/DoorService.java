package com.ht.gate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a socket to the door controller at the saved "host:port" address. Each line the controller
 * sends is the door's status ("opened" or "closed"), kept for getStatus() and posted on EventBus;
 * openDoor() sends "open <spaceId>".
 */
public class DoorService extends Service {

    private static final String TAG = "DoorService";

    private final DoorBinder binder = new DoorBinder();

    /**
     * Connects, sends and closes in order, off the main thread. socket and writer are only touched
     * here.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Socket socket;
    private PrintWriter writer;

    private volatile String status;

    public class DoorBinder extends Binder {
        public DoorService getService() {
            return DoorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public String getStatus() {
        return status;
    }

    public void openDoor() {
        String spaceId = getSharedPreferences(SettingsActivity.PREF_NAME_SETTINGS, Context.MODE_PRIVATE)
                .getString(SettingsActivity.PREF_KEY_SPACE_ID, "");
        executor.execute(() -> {
            // Without a connection nothing is sent.
            if (writer != null) {
                writer.println("open " + spaceId);
            }
        });
    }

    public void restartSocket() {
        closeSocket();
        connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeSocket();
        executor.shutdown();
    }

    private void connect() {
        String address = getSharedPreferences(SettingsActivity.PREF_NAME_SETTINGS, Context.MODE_PRIVATE)
                .getString(SettingsActivity.PREF_KEY_ADDRESS, "");
        executor.execute(() -> {
            try {
                int colon = address.lastIndexOf(':');
                Socket connected = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
                socket = connected;
                writer = new PrintWriter(new OutputStreamWriter(connected.getOutputStream(), StandardCharsets.UTF_8), true);
                new Thread(() -> readStatus(connected), TAG).start();
            } catch (IOException | RuntimeException e) {
                // An empty or malformed address, or no controller listening, leaves the service
                // without a connection until the next restartSocket.
                Log.w(TAG, "cannot connect to door at '" + address + "'", e);
            }
        });
    }

    private void readStatus(Socket connected) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connected.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                status = line.trim();
                EventBus.getDefault().post(status);
            }
        } catch (IOException e) {
            Log.d(TAG, "door socket closed", e);
        }
    }

    private void closeSocket() {
        executor.execute(() -> {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.w(TAG, "closing door socket", e);
                }
                socket = null;
                writer = null;
            }
        });
    }
}
