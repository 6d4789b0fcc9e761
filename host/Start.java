// The start command's launcher (the host's part, not the app): Robolectric stands for Android. It
// starts the stand-in servers, launches MainActivity through its lifecycle as Android does, then
// makes the calls that the game's scripts would make, read from a file (one call a line: the method
// name, then its arguments, separated by tabs), and prints what each call returns.
// A name with a dot is a static call (H5SDKForUnity.init); "push" hands a message to the gateway
// stand-in (push, message id, JSON) and "alarm" fires the due alarms, as a device would.
package host;

import android.content.Intent;
import android.os.BatteryManager;

import com.elvano.sun1.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import standin.PushGateway;
import standin.RolesServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8);
        PushGateway.start();
        RolesServer.start(RolesServer.PORT, "YOUR_GSERVER_APP_KEY");
        // The device's battery, which Android keeps as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("MainActivity started and resumed");
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.split("\t");
            String name = parts[0].trim();
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            System.out.println("> " + line);
            if (name.equals("push")) {
                PushGateway.start().push(Integer.parseInt(args[0]), 10001, args[1]);
            } else if (name.equals("alarm")) {
                AndroidHost.fireAlarms();
            } else {
                Object target = activity;
                Class<?> type = MainActivity.class;
                if (name.contains(".")) {
                    type = Class.forName("com.elvano.unity." + name.substring(0, name.indexOf('.')));
                    name = name.substring(name.indexOf('.') + 1);
                    target = null;
                }
                try {
                    Object returned = call(type, target, name, args);
                    System.out.println("returned: " + (returned instanceof byte[]
                            ? ((byte[]) returned).length + " bytes" : returned));
                } catch (InvocationTargetException e) {
                    System.out.println("threw: " + e.getCause());
                }
            }
            AndroidHost.settle(3000);
            AndroidHost.printNotifications();
        }
        controller.pause().stop().destroy();
        AndroidHost.settle(1000);
        System.out.println("MainActivity destroyed");
    }

    private static Object call(Class<?> type, Object target, String name, String[] args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (target != null || Modifier.isStatic(method.getModifiers()))) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                return method.invoke(target, values);
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }
}
