package com.moengage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Waits until the tasks queued so far have run, with the broadcasts they sent and the tasks
     * those queued in turn.
     */
    public static void drain(Context context) throws InterruptedException {
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch latch = new CountDownLatch(1);
            TaskManager.getInstance(context).submitTask(new Task(context) {
                @Override
                public TaskResult execute() {
                    latch.countDown();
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
            assertTrue("tasks did not finish", latch.await(30, TimeUnit.SECONDS));
        }
    }
}
