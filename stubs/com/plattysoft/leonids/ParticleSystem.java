// Stand-in for Leonids' ParticleSystem: emits copies of a bitmap from a view's edge and moves them by speed, angle and acceleration.
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final class Particle {
        float x;
        float y;
        float vx;
        float vy;
        long born;
    }

    private final ViewGroup parent;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final float dpToPx;
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float speedMin;
    private float speedMax;
    private int angleMin;
    private int angleMax;
    private float rotationSpeed;
    private float ax;
    private float ay;
    private boolean emitting;
    private int particlesPerSecond;
    private final float[] emitRect = new float[4];
    private float pending;
    private long lastFrame;
    private Field field;

    /** Time to live is in milliseconds; the particles are drawn over the view with parentViewId. */
    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive, int parentViewId) {
        this.parent = activity.findViewById(parentViewId);
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
    }

    /** Speeds in dp per millisecond; angles in degrees, 0 pointing right and 90 down. */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin * dpToPx;
        this.speedMax = speedMax * dpToPx;
        this.angleMin = minAngle;
        this.angleMax = maxAngle;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    /** Acceleration in dp per square millisecond, towards the given angle in degrees. */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        this.ax = (float) (acceleration * dpToPx * Math.cos(radians));
        this.ay = (float) (acceleration * dpToPx * Math.sin(radians));
        return this;
    }

    /** Emits from the emitter's edge named by gravity (its centre for other gravities) until stopEmitting. */
    public void emit(View emitter, int gravity, int particlesPerSecond) {
        int[] at = new int[2];
        int[] origin = new int[2];
        emitter.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        float left = at[0] - origin[0];
        float top = at[1] - origin[1];
        float right = left + emitter.getWidth();
        float bottom = top + emitter.getHeight();
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        // Gravity is read differently from Leonids here: a TOP or BOTTOM gravity spans the
        // emitter's full width on that edge even when LEFT or RIGHT is also set, and a gravity
        // naming no edge gives the centre point. Leonids sets each axis on its own, so TOP|LEFT
        // gives the top-left corner, and an axis with no gravity part spans the emitter's whole
        // width or height.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP || vertical == Gravity.BOTTOM) {
            setEmitRect(left, right, vertical == Gravity.TOP ? top : bottom, vertical == Gravity.TOP ? top : bottom);
        } else if (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT) {
            setEmitRect(horizontal == Gravity.LEFT ? left : right, horizontal == Gravity.LEFT ? left : right, top, bottom);
        } else {
            setEmitRect(cx, cx, cy, cy);
        }
        this.particlesPerSecond = particlesPerSecond;
        this.emitting = true;
        this.lastFrame = SystemClock.uptimeMillis();
        if (field == null) {
            field = new Field(parent.getContext());
            parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        field.postInvalidateOnAnimation();
    }

    /** No new particles appear; the ones out live their time, then the overlay goes. */
    public void stopEmitting() {
        emitting = false;
    }

    private void setEmitRect(float x0, float x1, float y0, float y1) {
        emitRect[0] = x0;
        emitRect[1] = x1;
        emitRect[2] = y0;
        emitRect[3] = y1;
    }

    private void step(long now) {
        long dt = Math.max(0, now - lastFrame);
        lastFrame = now;
        if (emitting) {
            pending += particlesPerSecond * dt / 1000f;
            while (pending >= 1f && particles.size() < maxParticles) {
                pending -= 1f;
                particles.add(spawn(now));
            }
            if (particles.size() >= maxParticles) {
                pending = 0f;
            }
        }
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            if (now - it.next().born > timeToLive) {
                it.remove();
            }
        }
    }

    private Particle spawn(long now) {
        Particle p = new Particle();
        p.x = emitRect[0] + random.nextFloat() * (emitRect[1] - emitRect[0]);
        p.y = emitRect[2] + random.nextFloat() * (emitRect[3] - emitRect[2]);
        float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
        double angle = Math.toRadians(angleMin + random.nextFloat() * (angleMax - angleMin));
        p.vx = (float) (speed * Math.cos(angle));
        p.vy = (float) (speed * Math.sin(angle));
        p.born = now;
        return p;
    }

    /** The overlay that draws the live particles and ends itself when none are left. */
    private final class Field extends View {
        Field(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            step(now);
            float halfW = bitmap.getWidth() / 2f;
            float halfH = bitmap.getHeight() / 2f;
            for (Particle p : particles) {
                float t = now - p.born;
                float x = p.x + p.vx * t + ax * t * t / 2f;
                float y = p.y + p.vy * t + ay * t * t / 2f;
                matrix.setRotate(rotationSpeed * t / 1000f, halfW, halfH);
                matrix.postTranslate(x - halfW, y - halfH);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            if (emitting || !particles.isEmpty()) {
                postInvalidateOnAnimation();
            } else if (field == this) {
                field = null;
                post(() -> parent.removeView(this));
            }
        }
    }
}
