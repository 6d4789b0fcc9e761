// The host's part: what Android would do with what Robolectric only records. Started service
// intents are delivered to PushService (created when none is live, destroyed once it stops itself),
// scheduled alarms fire, and posted notifications can be printed.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.elvano.push.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public final class AndroidHost {

    /** Nothing happening for this long ends settle(). */
    private static final long QUIET_MILLIS = 300;

    private static ServiceController<PushService> service;
    private static int startId;
    private static final Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The live PushService, or null. */
    public static PushService pushService() {
        return service == null ? null : service.get();
    }

    /**
     * Delivers started services, destroys a service that stopped itself and runs the main looper,
     * until nothing happened for a short while (PushService's thread and the connection threads
     * included) or maxMillis passed.
     */
    public static void settle(long maxMillis) {
        Application app = RuntimeEnvironment.getApplication();
        if (service != null && service.get().getApplication() != app) {
            stopService(); // left over from an earlier test's application
        }
        long end = System.currentTimeMillis() + maxMillis;
        long quietEnd = System.currentTimeMillis() + QUIET_MILLIS;
        while (System.currentTimeMillis() < Math.min(end, quietEnd)) {
            boolean busy = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                startService(app, intent);
            }
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                stopService();
                busy = true;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            if (busy || !serviceThreadIdle()) {
                quietEnd = System.currentTimeMillis() + QUIET_MILLIS;
            } else {
                LockSupport.parkNanos(10_000_000);
            }
        }
    }

    /** Fires every scheduled alarm as Android would (a service PendingIntent starts the service), then settles. */
    public static void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        settle(5000);
    }

    /** Prints the notifications posted since the last call: id, title, text. */
    public static void printNotifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (printed.add(notification)) {
                System.out.println("notification " + posted.getId() + ": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private static void startService(Application app, Intent intent) {
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        if (resolved == null || !resolved.serviceInfo.name.equals(PushService.class.getName())) {
            System.out.println("no service for " + intent);
            return;
        }
        if (service == null) {
            service = Robolectric.buildService(PushService.class, intent).create();
        }
        service.get().onStartCommand(intent, 0, ++startId);
    }

    private static void stopService() {
        service.destroy();
        service = null;
    }

    /** True when PushService's HandlerThread runs a posted task within a few milliseconds. */
    private static boolean serviceThreadIdle() {
        if (service == null) {
            return true;
        }
        CountDownLatch ran = new CountDownLatch(1);
        new Handler(ReflectionHelpers.<Looper>getField(service.get(), "mLooper")).post(ran::countDown);
        try {
            return ran.await(20, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }
}
