/*
 * Helpers shared by the Robolectric tests. reset clears SDK singletons between tests, and
 * placeDevice sets the location the shadow location manager reports. drain and hold work through
 * TaskManager's task queue by submitting marker tasks and waiting on latches. This lets a test
 * either let queued work finish or freeze the worker at a known point.
 */
package com.moengage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.AttributeStorage;
import com.moengage.core.CoreSettings;
import com.moengage.core.DeviceInfo;
import com.moengage.core.SdkDatabase;
import com.moengage.core.SdkState;
import com.moengage.core.TaskManager;
import com.moengage.core.events.EventManager;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.geofence.GeofenceListenerHolder;
import com.moengage.geofence.GeofenceManager;
import com.moengage.geofence.GeofenceStoreProvider;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TestSupport {

    /**
     * Forgets the SDK's process-wide instances, which would otherwise outlive each test's
     * application.
     */
    public static void reset() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{CoreSettings.class, SdkState.class, DeviceInfo.class,
                TaskManager.class, AttributeStorage.class, EventManager.class, SdkDatabase.class,
                MoEHelper.class, GeofenceManager.class, GeofenceStoreProvider.class,
                GeofenceListenerHolder.class}) {
            // Each listed class must declare a static field named exactly instance, or
            // getDeclaredField throws NoSuchFieldException and the test setup fails.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Puts the device at the given place, as its location provider would.
     */
    public static void placeDevice(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Waits until the tasks queued so far have run, with the broadcasts they sent and the tasks
     * those queued in turn.
     */
    public static void drain(Context context) throws InterruptedException {
        // Each round runs pending main-looper work, such as delivered broadcasts, then waits for a
        // marker task queued behind the work already submitted. Five rounds allow work that queues
        // further work, or broadcasts that queue tasks, up to that depth.
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            submit(context, latch, null);
            // The 30 second bound turns a stuck worker into a failed assertion instead of a hung
            // test.
            assertTrue("tasks did not finish", latch.await(30, TimeUnit.SECONDS));
        }
    }

    /**
     * Holds the worker thread, once it has taken this task, until the returned latch is counted
     * down.
     */
    public static CountDownLatch hold(Context context) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        submit(context, held, release);
        // held counts down once the marker starts, so on return the worker is inside it, blocked
        // on release for up to 30 seconds, and tasks submitted meanwhile wait behind it.
        assertTrue("the worker was not free", held.await(30, TimeUnit.SECONDS));
        return release;
    }

    private static void submit(Context context, final CountDownLatch ran, final CountDownLatch release) {
        TaskManager.getInstance(context).submitTask(new Task(context) {
            @Override
            public TaskResult execute() {
                ran.countDown();
                try {
                    // With release null, as drain passes it, the task returns at once.
                    if (release != null) release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared.
                    Thread.currentThread().interrupt();
                }
                // result is inherited from Task.
                return result;
            }

            @Override
            public boolean isSyncRequired() {
                return false;
            }

            @Override
            public String getTaskName() {
                return "TEST_MARKER";
            }
        });
    }
}
