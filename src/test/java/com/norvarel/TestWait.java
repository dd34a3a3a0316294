package com.norvarel;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Waits up to 10 s for work on other threads, running what it posts to the main looper meanwhile.
 */
public final class TestWait {

    private TestWait() {
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms, running main-looper work each pass.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test.
                throw new AssertionError(e);
            }
        }
        // Checks once more, so a condition that turns true at the deadline still passes.
        assertTrue(done.getAsBoolean());
    }
}
