/*
 * Replaces Paint.getFontMetrics under Robolectric. Every call stores the paint it ran on in one
 * static field, which all paints and threads share, so the last call wins. All four metrics come
 * from that paint's text size.
 */
package hk.com.cyrolia.sk;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Stand-in for the font renderer in Robolectric's legacy graphics, where every font metric is 0:
 * a font whose top is one text size above the baseline and whose bottom is a quarter below.
 * Installed for all tests by robolectric.properties. It keeps the last paint it measured, which
 * tests read for the text's colour, as legacy graphics draws no pixels.
 */
@Implements(Paint.class)
public class FontMetricsShadow extends ShadowPaint {

    public static Paint lastMeasured;

    @RealObject private Paint paint;

    @Implementation
    protected float getFontMetrics(Paint.FontMetrics metrics) {
        lastMeasured = paint;
        float size = getTextSize();
        if (metrics != null) {
            metrics.top = -size;
            metrics.ascent = -size * 0.9f;
            metrics.descent = size * 0.2f;
            metrics.bottom = size * 0.25f;
        }
        // Line spacing is descent minus ascent, 0.2 + 0.9 = 1.1 times the size: 22 for a size of
        // 20.
        return size * 1.1f;
    }
}
