package com.taltator.addapptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the Adobe AIR runtime's part: loads the extension for the app's activity, calls its
 * functions by name as ActionScript does, and keeps the status events that come back. It also
 * plays the device: time passing and shaking.
 */
public class AirHost implements FREContext.StatusListener {

    /**
     * Built first, because the sensor manager and the context need it.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<String> events = new ArrayList<>();
    private final SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    private final FREContext context;
    private final Map<String, FREFunction> functions;

    public AirHost() {
        // Added before the extension starts, so enabling the debug screen finds an accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FREExtension extension = new AATKitExtension();
        extension.initialize();
        context = extension.createContext("");
        context.attachToHost(activity, this);
        functions = context.getFunctions();
    }

    /**
     * Integers go as int, Booleans as Boolean, anything else as String. The main looper then runs
     * what was posted.
     */
    public FREObject call(String function, Object... args) {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) {
                values[i] = FREObject.newObject((Integer) args[i]);
            } else if (args[i] instanceof Boolean) {
                values[i] = FREObject.newObject((Boolean) args[i]);
            } else {
                values[i] = FREObject.newObject(String.valueOf(args[i]));
            }
        }
        FREObject result = functions.get(function).call(context, values);
        // Runs what the call posted, so its status events are in before the call returns.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Override
    public void onStatusEvent(String code, String level) {
        events.add(code + " " + level);
    }

    public List<String> takeEvents() {
        // Each test sees only the events since its last take.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    public void passSeconds(int seconds) {
        // Runs the delayed tasks that fall due within that time, such as auto reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The accelerometer reads well over gravity.
     */
    public void shake() {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // In multiples of gravity this is about 3.06, 2.04 and 1.0, magnitude 3.81, above the
        // shake threshold of 2.5.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30f, 20f, 9.8f}).setTimestamp(System.nanoTime()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public FrameLayout contentFrame() {
        // Banners placed on the view land here, so tests count and inspect its children.
        return activity.findViewById(android.R.id.content);
    }
}
