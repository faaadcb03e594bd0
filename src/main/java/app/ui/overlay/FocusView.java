/*
 * Draws a movable, zoomable, rotatable focus marker, either a circle or a long band, and reports
 * where it sits as fractions of the view size. Touch events feed three detectors whose callbacks
 * only record per-event deltas for pan, pinch and rotation. onTouchEvent then calls updateFocus,
 * which applies those deltas to the active FocusRect, clamps it, redraws and pushes the bounds and
 * angle to the listener. After that the deltas are zeroed, so each event counts once. onMeasure
 * sizes both shapes from the view size and the normalized default rect, and every update
 * reschedules a hide task 1.5 seconds out.
 */
package app.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import app.ui.GestureHelper;
import image.crop.FocusTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusView extends View {

    /**
     * The type code chooses the active FocusRect and also changes how drawing, clamping and
     * getBounds treat it.
     */
    public static final int FOCUS_NONE = 0;
    public static final int FOCUS_CIRCLE = 1;
    public static final int FOCUS_SQUARE = 2;

    /**
     * Applied, in degrees, to the active shape only in onMeasure, and only when a circle or square
     * type is already set.
     */
    public float defaultRotation = 0;
    public boolean showFocus = true;
    public int focusType = FOCUS_NONE;
    /**
     * These per-event deltas are written by the gesture callbacks and read by updateFocus.
     * onTouchEvent resets them to zero after every event.
     */
    public float rotateDelta = 0f;
    public float zoomDelta = 0f;
    public float scrollDx = 0f;
    public float scrollDy = 0f;
    /**
     * When true, setFocusType also calls updateFocus, so the new shape is clamped, redrawn and
     * reported at once.
     */
    public boolean needsUpdate = false;

    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public GestureHelper gestureHelper;

    public Paint paint;

    public FocusRect circleFocus;
    public FocusRect squareFocus;

    /**
     * Points at circleFocus or squareFocus, or is null for FOCUS_NONE. Each shape keeps its own
     * center, scale and rotation, so switching back restores its earlier placement.
     */
    public FocusRect activeFocus;

    /**
     * The four view borders as line segments, rebuilt on every measure. The band uses them to find
     * where its center line crosses the view.
     */
    public List<Edge> edges;

    public Handler handler;
    public Runnable hideTask;

    /**
     * A rect in 0–1 units of view width and height. onMeasure uses it to seed the active shape's
     * center and size.
     */
    public RectF focusBounds;

    public FocusListener focusListener;

    public void setDefaultRotation(float defaultRotation) {
        this.defaultRotation = defaultRotation;
    }

    public void setFocusType(int type) {
        this.focusType = type;

        // An unknown type leaves activeFocus as it was, while focusType still takes the new value.
        switch (type) {
            case FOCUS_NONE:
                activeFocus = null;
                break;
            case FOCUS_CIRCLE:
                activeFocus = circleFocus;
                break;
            case FOCUS_SQUARE:
                activeFocus = squareFocus;
                break;
        }

        if (needsUpdate)
        {
            updateFocus();
        }
    }

    public FocusView(Context context) {
        super(context);

        circleFocus = new FocusRect();
        squareFocus = new FocusRect();

        edges = new ArrayList<>();

        focusBounds = new RectF();

        gestureDetector = new GestureDetector(getContext(), new ScrollListener());

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        gestureHelper = new GestureHelper(new TouchCallback());

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils.dpToPx(2f, getContext()));
        paint.setAntiAlias(true);

        handler = new Handler();
        hideTask = new InvalidateTask(this);

        post(new FocusResetTask(this));
    }

    public void setDefaultNormalizedFocusRect(RectF normalizedRect) {
        this.focusBounds = normalizedRect;
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // diag is the view diagonal rounded up; a 300×400 view gives 500. Each maxScale keeps
        // height times scale at or below 95% of it.
        double diagWidth = Math.pow(w, 2);
        double diagHeight = Math.pow(h, 2);
        double diagInt = Math.sqrt(diagWidth + diagHeight);
        int diag = (int) Math.ceil(diagInt);

        // The circle diameter is 35% of the shorter side: 300×400 gives round(105) = 105.
        circleFocus.width = Math.round((w > h ? h : w) * 0.35f);
        circleFocus.height = circleFocus.width;
        circleFocus.maxScale = (diag - (diag * 0.05f)) / (float) circleFocus.height;
        circleFocus.minScale = 0.3f;
        circleFocus.scale = 1f;
        circleFocus.center = new PointF(w / 2f, h / 2f);
        circleFocus.rotation = 0;

        if (focusType == FOCUS_CIRCLE)
        {
            // Scale is set so that height times scale equals the normalized rect's pixel height. A
            // rect 0.5 tall in a 400 px view gives 200 / 105 ≈ 1.9, with no min/max clamp until
            // the next updateFocus.
            circleFocus.scale =  (focusBounds.height() * h) / circleFocus.height;
            circleFocus.center = new PointF(focusBounds.centerX() * w, focusBounds.centerY() * h);
            circleFocus.rotation = defaultRotation;
        }

        // The band is twice the diagonal long, so from a center inside the view it crosses the
        // whole view at any angle. Its thickness is 20% of that length; a diagonal of 500 gives
        // 1000 by 200.
        squareFocus.width = Math.round(diag * 2);
        squareFocus.height = Math.round(squareFocus.width * 0.2f);
        squareFocus.maxScale = (diag - (diag * 0.05f)) / (float) squareFocus.height;
        squareFocus.minScale = 0.3f;
        squareFocus.scale = 1f;
        squareFocus.center = new PointF(w / 2f, h / 2f);
        squareFocus.rotation = 0;

        if (focusType == FOCUS_SQUARE)
        {
            squareFocus.scale = (focusBounds.height() * h) / squareFocus.height;
            squareFocus.center = new PointF(focusBounds.centerX() * w, focusBounds.centerY() * h);
            squareFocus.rotation = defaultRotation;
        }

        if (edges != null)
        {
            edges.clear();
        }
        // The edges run clockwise in screen coordinates: top, right, bottom, left.
        edges.add(new Edge(0, 0, w, 0));
        edges.add(new Edge(w, 0, w, h));
        edges.add(new Edge(w, h, 0, h));
        edges.add(new Edge(0, h, 0, 0));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn without an active shape or while the marker is hidden.
        if (activeFocus == null || !showFocus) return;

        RectF bounds = activeFocus.getBounds();

        canvas.save();
        // Rotating the canvas about the shape's center draws the shape turned, while getBounds
        // itself stays axis-aligned.
        canvas.rotate(activeFocus.rotation, activeFocus.center.x, activeFocus.center.y);

        switch (focusType) {
            case FOCUS_CIRCLE:
                // The radius comes from the bounds width, which is the scaled diameter.
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), (bounds.width() / 2), paint);
                break;
            case FOCUS_SQUARE:
                canvas.drawRect(bounds, paint);
                break;
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All three detectors run before updateFocus, so a single event can carry pan, zoom and
        // rotation together.
        scaleDetector.onTouchEvent(event);
        gestureHelper.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        updateFocus();

        scrollDx = 0f;
        scrollDy = 0f;
        zoomDelta = 0f;
        rotateDelta = 0f;

        // Every event is consumed, so gestures are never passed to views underneath.
        return true;
    }

    public final void updateFocus() {
        // Removing and reposting pushes the hide task back, so it runs 1500 ms after the last
        // update.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 1500);

        showFocus = true;

        if (activeFocus != null) {
            activeFocus.center.x += scrollDx;
            activeFocus.center.y += scrollDy;

            float minX = 0;
            float maxX = getWidth();

            float minY = 0;
            float maxY = getHeight();

            // A circle may partly leave the view: its center can go 20% of the diameter past each
            // border, which is about 21 px for a diameter of 105. The band's center stays inside
            // the view.
            if (focusType == FOCUS_CIRCLE) {
                float diameter = activeFocus.width * activeFocus.scale;
                float dw = (diameter / 2f) - (diameter * 0.3f);

                minX = -dw;
                maxX = getWidth() + dw;

                minY = -dw;
                maxY = getHeight() + dw;
            }

            if (activeFocus.center.x < minX) activeFocus.center.x = minX;
            if (activeFocus.center.x > maxX) activeFocus.center.x = maxX;
            if (activeFocus.center.y < minY) activeFocus.center.y = minY;
            if (activeFocus.center.y > maxY) activeFocus.center.y = maxY;

            // Re-center the band on the midpoint of the two edge intersections nearest the view center
            if (focusType == FOCUS_SQUARE) {
                float x = activeFocus.center.x;
                float y = activeFocus.center.y;

                // A 60 px segment through the center, turned by the band's angle, fixes the band's
                // center line. Only its position and direction matter, because the intersections
                // below treat it as an infinite line.
                float size = 60;

                float left = x - (size / 2f);
                float top = y;
                float right = x + (size / 2f);

                float angle = activeFocus.rotation;

                // c equals the current center, because left and right are symmetric about x and
                // both y values are top.
                PointF c = new PointF((left + right) / 2f, (top + top) / 2f);

                PointF lp = new PointF(left, top);
                lp = rotatePoint(lp, angle, c);

                PointF rp = new PointF(right, top);
                rp = rotatePoint(rp, angle, c);

                left = lp.x;
                top = lp.y;
                right = rp.x;
                float bottom = rp.y;

                List<PointF> corners = new ArrayList<>();

                for (int i = 0; i < edges.size(); i++) {
                    Edge edge = edges.get(i);
                    PointF p1 = new PointF(left, top);
                    PointF p2 = new PointF(right, bottom);

                    PointF p3 = edge.getStart();
                    PointF p4 = edge.getEnd();

                    // Segment A
                    float a1 = p2.y - p1.y;
                    float b1 = p1.x - p2.x;
                    float c1 = (a1 * p1.x) + (b1 * p1.y);

                    // Segment B
                    float a2 = p4.y - p3.y;
                    float b2 = p3.x - p4.x;
                    float c2 = (a2 * p3.x) + (b2 * p3.y);

                    // Each line is written as a·x + b·y = c and solved with Cramer's rule. det is
                    // zero when the band is parallel to this edge, for example a flat band against
                    // the top and bottom edges. That edge then yields a point at Float.MAX_VALUE,
                    // which sorts last.
                    float det = (a1 * b2) - (a2 * b1);

                    PointF corner;
                    if (det == 0) {
                        corner = new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
                    } else {
                        float x1 = (b2 * c1 - b1 * c2) / det;
                        float y1 = ((a1 * c2) - (a2 * c1)) / det;
                        corner = new PointF(x1, y1);
                    }
                    corners.add(corner);
                }

                // A bubble sort by distance from the view center, so the first two entries end up
                // as the crossings nearest the center.
                for (int i = 0; i < corners.size(); i++) {
                    for (int j = 1; j < corners.size() - i; j++) {
                        PointF lp1 = corners.get(j - 1);
                        PointF rp1 = corners.get(j);

                        double dww = Math.pow((getWidth() / 2f) - lp1.x, 2);
                        double dhh = Math.pow((getHeight() / 2f) - lp1.y, 2);
                        double fd = Math.sqrt(dww + dhh);
                        float ld = (float) fd;

                        dww = Math.pow((getWidth() / 2f) - rp1.x, 2);
                        dhh = Math.pow((getHeight() / 2f) - rp1.y, 2);
                        fd = Math.sqrt(dww + dhh);
                        float rd = (float) fd;

                        if (ld > rd) Collections.swap(corners, j - 1, j);
                    }
                }

                left = corners.get(0).x;
                top = corners.get(0).y;
                right = corners.get(1).x;
                bottom = corners.get(1).y;

                // Once the center is moved to that midpoint, panning along the band's direction
                // gives back the same point. Only movement across the band shifts it.
                activeFocus.center = new PointF((left + right) / 2f, (top + bottom) / 2f);
            }

            // Zoom adds rather than multiplies, so a pinch factor of 1.1 adds 0.3, and the result
            // is clamped between minScale and maxScale.
            activeFocus.scale += zoomDelta;

            if (activeFocus.scale < activeFocus.minScale) activeFocus.scale = activeFocus.minScale;
            if (activeFocus.scale > activeFocus.maxScale) activeFocus.scale = activeFocus.maxScale;

            // Java's % keeps the sign, so rotation stays strictly between -360 and 360 rather than
            // wrapping to 0–360.
            activeFocus.rotation = (activeFocus.rotation - rotateDelta) % 360f;
        }

        invalidate();

        // With no active shape, the listener gets an empty rect and an angle of 0.
        RectF bounds = new RectF();
        float angle = 0f;

        if (activeFocus != null) {
            bounds = activeFocus.getBounds();
            angle = activeFocus.rotation;
        }

        if (focusListener != null) {
            // The listener must be a FocusTracker. It gets the type code, the bounds as fractions
            // of the view (left 30 in a 300 px view becomes 0.1) and the angle in degrees.
            FocusTracker tracker = (FocusTracker) focusListener;
            tracker.setParameter(FocusTracker.Parameter.TYPE, Integer.toString(focusType));
            tracker.setParameter(FocusTracker.Parameter.RECT_L, Float.toString(bounds.left / getWidth()));
            tracker.setParameter(FocusTracker.Parameter.RECT_T, Float.toString(bounds.top / getHeight()));
            tracker.setParameter(FocusTracker.Parameter.RECT_R, Float.toString(bounds.right / getWidth()));
            tracker.setParameter(FocusTracker.Parameter.RECT_B, Float.toString(bounds.bottom / getHeight()));
            tracker.setParameter(FocusTracker.Parameter.ROTATION, Float.toString(angle));
            tracker.applyParameters();
        }
    }

    /**
     * Rotates by angle degrees about the pivot with a fresh Matrix. Positive angles turn clockwise
     * on screen, matching Canvas.rotate in onDraw.
     */
    public static PointF rotatePoint(PointF pointToRotate, float angle, PointF pivot) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, pivot.x, pivot.y);
        float[] pts = {pointToRotate.x, pointToRotate.y};
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * Geometry of one shape: the center in pixels, the unscaled size, a scale with its limits, and
     * the rotation in degrees. It is an inner class so getBounds can read the view's focusType.
     */
    public class FocusRect {
        public PointF center = new PointF();
        public int width;
        public int height;
        public float scale;
        public float rotation;
        public float minScale;
        public float maxScale;

        /**
         * For a circle both sides scale; for the band only the thickness scales, so 1000×200 at
         * scale 0.5 gives 1000×100. Under FOCUS_NONE the rect collapses to the center point.
         */
        public RectF getBounds() {
            float dw = 0f;
            float dh = 0f;

            if (focusType == FOCUS_CIRCLE) {
                dw = width * scale;
                dh = height * scale;
            }

            if (focusType == FOCUS_SQUARE) {
                dw = width;
                dh = height * scale;
            }

            float left = center.x - (dw / 2f);
            float top = center.y - (dh / 2f);
            float right = left + dw;
            float bottom = top + dh;

            return new RectF(left, top, right, bottom);
        }
    }

    public static class Edge {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        public Edge() {
        }

        public Edge(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public PointF getStart() {
            return new PointF(startX, startY);
        }

        public PointF getEnd() {
            return new PointF(endX, endY);
        }
    }

    public class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1,
                                MotionEvent e2,
                                float distanceX,
                                float distanceY) {

            // distanceX and distanceY are the previous position minus the current one, so negating
            // them gives the finger's movement in this event.
            scrollDx = -distanceX;
            scrollDy = -distanceY;
            return true;
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float zoom = 3f;
            // The scale factor is relative to the previous event, so only its change becomes an
            // additive delta, tripled.
            zoomDelta = (detector.getScaleFactor() - 1.0f) * zoom;

            return true;
        }
    }

    public class TouchCallback implements GestureHelper.GestureCallback {
        @Override
        public void onRotate(float deltaDegrees) {
            // updateFocus subtracts this value from the current rotation.
            rotateDelta = deltaDegrees;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops any pending hide task so it cannot run after the view has left the window.
        handler.removeCallbacks(hideTask);
    }

    public interface FocusListener {
    }
}
