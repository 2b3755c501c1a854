/*
 * Runs the real DoorService against DoorController processes on the local machine, then drives the
 * welcome and settings screens as a user would. Each test saves an address, creates the service
 * and registers its binder with Robolectric, so screens that bind to DoorService get this
 * instance. Results are checked through the lines each controller printed or through getStatus().
 * The @After method destroys activities, then the service, then the processes.
 */
package com.ht.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DoorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences(SettingsActivity.PREF_NAME_SETTINGS, Context.MODE_PRIVATE);
    private final List<Process> doors = new ArrayList<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private ServiceController<DoorService> service;

    /**
     * Starts the door controller stand-in as README does, on a free port, and returns its
     * address; each line it prints after starting goes to received.
     */
    private String startDoor(int closeAfterSeconds, BlockingQueue<String> received) throws IOException {
        // Port "0" makes DoorController choose a free port. closeAfterSeconds is its wait between
        // answering "opened" and "closed". Merging stderr means startup errors also show up in the
        // output.
        Process door = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DoorController.java",
                "0", String.valueOf(closeAfterSeconds)).redirectErrorStream(true).start();
        doors.add(door);
        BufferedReader out = new BufferedReader(new InputStreamReader(door.getInputStream(), StandardCharsets.UTF_8));
        String listening = out.readLine();
        // Every later line goes to received. That includes each request the controller got and its
        // "connection ended" messages.
        new Thread(() -> out.lines().forEach(received::add)).start();
        return "127.0.0.1:" + listening.substring(listening.lastIndexOf(' ') + 1);
    }

    /**
     * Creates the real DoorService with the given saved address and hands its binder to the
     * screens that bind to it.
     */
    private DoorService startService(String address) {
        preferences.edit().putString(SettingsActivity.PREF_KEY_ADDRESS, address)
                .putString(SettingsActivity.PREF_KEY_SPACE_ID, "7").commit();
        service = Robolectric.buildService(DoorService.class).create();
        // onBind ignores its intent and returns the service's one DoorBinder, so passing null is
        // enough.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DoorService.class), service.get().onBind(null));
        return service.get();
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        activities.add(controller);
        return controller.get();
    }

    @After
    public void stop() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        service.destroy();
        doors.forEach(Process::destroy);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give roughly ten seconds. Each round first runs pending
        // main-looper work, then checks the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static boolean unlocked(UnlockView view) {
        return ReflectionHelpers.getField(view, "unlocked");
    }

    @Test
    public void slideSendsOpenWithSpaceId() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        startService(startDoor(60, received));
        UnlockView view = open(WelcomeActivity.class).unlockView;

        WelcomeActivityTest.drag(view, 10, view.getWidth() - 1);
        // The wait is needed because connecting and sending run on the service's executor thread,
        // not on the test thread.
        assertEquals("open 7", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void openedUnlocksTheBarAndClosedClosesTheScreen() throws Exception {
        // A two-second close delay lets "closed" arrive well inside waitUntil's ten seconds, with
        // a visible gap after "opened".
        DoorService door = startService(startDoor(2, new LinkedBlockingQueue<>()));
        WelcomeActivity activity = open(WelcomeActivity.class);

        WelcomeActivityTest.drag(activity.unlockView, 10, activity.unlockView.getWidth() - 1);
        waitUntil(() -> unlocked(activity.unlockView));
        assertEquals("opened", door.getStatus());
        // Between "opened" and "closed" the bar stays unlocked and the screen stays open.
        assertFalse(activity.isFinishing());

        waitUntil(activity::isFinishing);
        assertFalse(unlocked(activity.unlockView));
        assertEquals("closed", door.getStatus());
    }

    @Test
    public void newAddressInSettingsReconnectsTheService() throws Exception {
        BlockingQueue<String> first = new LinkedBlockingQueue<>();
        BlockingQueue<String> second = new LinkedBlockingQueue<>();
        DoorService door = startService(startDoor(60, first));
        String secondAddress = startDoor(60, second);
        SettingsActivity settings = open(SettingsActivity.class);

        // Confirming a new address reconnects the service. Every socket step is queued on one
        // single-thread executor, so the send below runs after the old socket is closed and the
        // new one is opened.
        SettingsActivityTest.prompt(settings, R.id.btn_change_address, secondAddress, DialogInterface.BUTTON_POSITIVE);
        door.openDoor();
        assertEquals("open 7", second.poll(10, TimeUnit.SECONDS));
        // Nothing reached the first controller, so no line went over the old socket.
        assertTrue(first.isEmpty());
    }

    @Test
    public void emptyAddressHarmsNothing() throws Exception {
        // With "" the address has no colon, so lastIndexOf gives -1 and substring throws. connect
        // catches that and leaves writer null.
        DoorService door = startService("");
        WelcomeActivity welcome = open(WelcomeActivity.class);
        WelcomeActivityTest.drag(welcome.unlockView, 10, welcome.unlockView.getWidth() - 1);
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_address)).getText().toString());
        // No line was ever read, so status keeps its initial null.
        assertNull(door.getStatus());
        assertFalse(welcome.isFinishing());

        // The slide sent nothing: once an address is given, the controller's first line is a later
        // request, made with another space ID.
        preferences.edit().putString(SettingsActivity.PREF_KEY_SPACE_ID, "8").commit();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // startDoor's address is typed straight into the prompt, so the settings screen sets off
        // the reconnect.
        SettingsActivityTest.prompt(settings, R.id.btn_change_address, startDoor(60, received), DialogInterface.BUTTON_POSITIVE);
        door.openDoor();
        assertEquals("open 8", received.poll(10, TimeUnit.SECONDS));
    }
}
