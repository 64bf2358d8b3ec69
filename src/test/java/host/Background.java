package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits, in real time, for work on background threads to post its results to the main thread.
 */
public class Background {
    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier done) {
        return await(done, 10000);
    }

    static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper for a second, for work whose end shows nowhere else. */
    public static void settle() {
        await(() -> false, 1000);
    }
}
