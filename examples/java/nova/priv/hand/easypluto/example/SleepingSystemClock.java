package nova.priv.hand.easypluto.example;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * SystemClock.sleep that waits for real, as on a device (Robolectric's own only moves its clock):
 * the projection SDK's socket threads time their hand-offs with it. The clock moves on as well.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class SleepingSystemClock extends ShadowPausedSystemClock {
    /** The latest uptime later() gave, over every test in this sandbox. */
    private static long uptime;

    /**
     * Moves the clock 2 s past any uptime later() gave before: the SDK's one TFFMobileApi lives on
     * from test to test and ignores a scan, connect or mirror start within 1500 ms of its last.
     */
    public static void later() {
        uptime = Math.max(uptime, SystemClock.uptimeMillis()) + 2000;
        ShadowSystemClock.advanceBy(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    @Implementation
    protected static void sleep(long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        boolean interrupted = false;
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        ShadowPausedSystemClock.sleep(ms);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
