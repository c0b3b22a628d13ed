// Stand-in for a loading-drawable library (not served by Maven Central) under a renamed name (f.m.c.a.a.c.a_2): an
// indeterminate drawable of solid dots that grow and shrink in turn.
package f.m.c.a.a.c;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class a_2 extends Drawable implements Animatable {
    private static final int DOTS = 3;
    private static final long PERIOD = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long start;

    public a_2() {
        paint.setColor(0xFF2BB673);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float step = b.width() / (float) DOTS;
        float maxRadius = Math.min(step, b.height()) / 2f * 0.8f;
        long t = running ? (SystemClock.uptimeMillis() - start) % PERIOD : 0;
        for (int i = 0; i < DOTS; i++) {
            double phase = 2 * Math.PI * (t / (double) PERIOD - i / (double) DOTS);
            float radius = (float) (maxRadius * (0.5 + 0.5 * Math.abs(Math.sin(phase))));
            canvas.drawCircle(b.left + step * (i + 0.5f), b.exactCenterY(), radius, paint);
        }
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        running = true;
        start = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 120;
    }

    @Override
    public int getIntrinsicHeight() {
        return 40;
    }
}
