/*
 * Tracks the time between successive frame() calls, smooths it, and moves a quality factor between
 * a configured minimum and 1 to keep the smoothed frame time near the target. scale() and
 * scaleCount() read that factor, and reset() returns all state to its starting values.
 */
package dev.symedor.client;

final class AdaptiveQuality {
    private static long lastFrameNanos;
    private static float smoothedFrameSeconds = 1.0F / 60.0F;
    private static float quality = 1.0F;

    private AdaptiveQuality() {
    }

    static void frame() {
        long now = System.nanoTime();
        if (lastFrameNanos != 0L) {
            // The first call only records the timestamp. Gaps are capped at 0.25 s so that a
            // single stall cannot swing the average.
            float frameSeconds = Math.min((now - lastFrameNanos) * 0.000000001F, 0.25F);
            // The blend weight grows with the frame time: a 0.05 s frame moves the average 15% of
            // the way toward it.
            smoothedFrameSeconds += (frameSeconds - smoothedFrameSeconds) * Math.min(frameSeconds * 3.0F, 1.0F);
            if (RimLightConfig.ADAPTIVE_QUALITY.get()) {
                float targetSeconds = 1.0F / RimLightConfig.TARGET_FPS.get();
                float minimum = RimLightConfig.MINIMUM_QUALITY.get().floatValue();
                // Drop quality quickly when too slow, recover slowly when there is headroom
                if (smoothedFrameSeconds > targetSeconds * 1.12F) {
                    // At 0.05 s per frame, quality falls by 0.016 per frame here but recovers by
                    // only 0.005 below.
                    quality = Math.max(minimum, quality - frameSeconds * 0.32F);
                } else if (smoothedFrameSeconds < targetSeconds * 0.92F) {
                    quality = Math.min(1.0F, quality + frameSeconds * 0.10F);
                }
            } else {
                quality = 1.0F;
            }
        }
        lastFrameNanos = now;
    }

    static float scale() {
        return RimLightConfig.ADAPTIVE_QUALITY.get() ? quality : 1.0F;
    }

    static int scaleCount(int count, int minimum) {
        // With a count of 40 at quality 0.5 this gives 20, and it never returns less than minimum.
        return Math.max(minimum, Math.round(count * scale()));
    }

    static void reset() {
        lastFrameNanos = 0L;
        smoothedFrameSeconds = 1.0F / 60.0F;
        quality = 1.0F;
    }
}
