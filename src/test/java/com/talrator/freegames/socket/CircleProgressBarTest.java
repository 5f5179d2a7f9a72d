/*
 * Builds CircleProgressBar from a Robolectric attribute set and checks that each custom attribute
 * reaches its getter. It then checks that one draw pass paints a single track oval and a progress
 * arc whose sweep is scaled between min and max. Last, it checks that animated progress settles on
 * its target once the main looper has run.
 */
package com.talrator.freegames.socket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.talrator.freegames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    /** Records what the view draws. */
    static class RecordingCanvas extends Canvas {
        final List<Float> sweeps = new ArrayList<>();
        int ovals;

        RecordingCanvas() {
            // The super draw calls need a real target, so the canvas is backed by a 100 by 100
            // bitmap.
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawOval(RectF oval, Paint paint) {
            ovals++;
            super.drawOval(oval, paint);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
            super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
        }
    }

    @Test
    public void readsItsAttributesAndDrawsTrackAndArc() {
        // Values are given as strings and parsed as they would be from layout XML; "8px" is
        // already in pixels, so the stroke width reads 8 at any screen density.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cpb_max, "200")
                .addAttribute(R.attr.cpb_min, "10")
                .addAttribute(R.attr.cpb_progress, "50")
                .addAttribute(R.attr.cpb_stroke_width, "8px")
                .addAttribute(R.attr.cpb_color, "#ff0000")
                .build();
        CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication(), attrs);

        assertEquals(200, bar.getMax());
        assertEquals(10, bar.getMin());
        assertEquals(50f, bar.getProgress(), 0f);
        assertEquals(8f, bar.getStrokeWidth(), 0f);
        assertEquals(Color.RED, bar.getColor());

        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        // draw needs real bounds, so the view is measured and laid out to 100 by 100 first.
        bar.measure(spec, spec);
        bar.layout(0, 0, 100, 100);
        RecordingCanvas canvas = new RecordingCanvas();
        bar.draw(canvas);
        assertEquals(1, canvas.ovals);
        // (50 - 10) / (200 - 10) = 40 / 190 ≈ 0.2105, and 0.2105 × 360 ≈ 75.79 degrees.
        assertEquals(75.79f, canvas.sweeps.get(0), 0.01f); // 360 * (50 - 10) / (200 - 10)

        bar.setProgressWithAnimation(100f);
        // The animation steps on the main looper, so two seconds of fake time let it reach its
        // final frame; the delta allows for float rounding in that frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100f, bar.getProgress(), 0.01f);
    }
}
