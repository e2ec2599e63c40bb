package com.torbevia.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Line chart of one channel: x is the time since the first date, y the value. Both ranges fit
 * the values. A pinch zooms and a drag pans the time axis; InitAllZoom shows all the values
 * again. ScanValue puts a cursor on one point.
 */
public class InteractiveLineGraphView extends View {
    /**
     * NaN and this value are shown as "---" by Channel: such points are left out and break the
     * line.
     */
    private static final float NO_VALUE = 4.294967296E9f;

    /** Diameter of the points, in pixels. */
    public float pointSize = 4;

    // Own copies: the callers pass the channel's lists, then AddValue each value the channel adds
    private final ArrayList<Float> values = new ArrayList<Float>();
    private final ArrayList<Date> dates = new ArrayList<Date>();
    private Date firstDate = null;
    private int scanIndex = -1;

    // Ranges of all the values: seconds since the first date, and values
    private float minX = 0, maxX = 1, minY = 0, maxY = 1;
    // Shown part of the time range, as fractions of it: all of it until the user zooms
    private float viewStart = 0, viewEnd = 1;
    private final RectF plot = new RectF();

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public InteractiveLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(density);
        axisPaint.setTextSize(11 * density);
        dataPaint.setStrokeWidth(2 * density);
        cursorPaint.setColor(Color.GRAY);
        cursorPaint.setStrokeWidth(density);
        // A ring around the scanned point, which stays visible inside it
        cursorPaint.setStyle(Paint.Style.STROKE);
        setDataColor(Color.BLUE);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The time under the fingers stays in place
                float shown = viewEnd - viewStart;
                float focus = viewStart + shown * (detector.getFocusX() - plot.left) / plot.width();
                float zoomed = Math.min(1, shown / detector.getScaleFactor());
                viewStart = focus - (focus - viewStart) * zoomed / shown;
                setView(viewStart, viewStart + zoomed);
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float shift = distanceX / plot.width() * (viewEnd - viewStart);
                setView(viewStart + shift, viewEnd + shift);
                return true;
            }
        });
    }

    public void setDataColor(int color) {
        dataPaint.setColor(color);
    }

    public void setFirstDate(Date firstDate) {
        this.firstDate = firstDate;
    }

    public void InitValues(ArrayList<Float> values, ArrayList<Date> dates) {
        this.values.clear();
        this.dates.clear();
        this.values.addAll(values);
        this.dates.addAll(dates);
        fitRange();
    }

    public void AddValue(float value, Date date) {
        values.add(value);
        dates.add(date);
        fitRange();
    }

    /**
     * The next values start a new time axis, from the first date added.
     */
    public void EraseValues() {
        values.clear();
        dates.clear();
        firstDate = null;
        scanIndex = -1;
        InitAllZoom();
    }

    public void InitAllZoom() {
        setView(0, 1);
    }

    /**
     * Puts the cursor on the point at this index; an index with no point shows none.
     */
    public void ScanValue(int pointIndex) {
        scanIndex = pointIndex;
        invalidate();
    }

    private static boolean isValue(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value) && value != NO_VALUE;
    }

    private float seconds(Date date) {
        if (firstDate == null)
            firstDate = dates.isEmpty() ? date : dates.get(0);
        return (date.getTime() - firstDate.getTime()) / 1000f;
    }

    private void fitRange() {
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (int i = 0; i < values.size(); i++) {
            float x = seconds(dates.get(i));
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            if (isValue(values.get(i))) {
                minY = Math.min(minY, values.get(i));
                maxY = Math.max(maxY, values.get(i));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        } else if (minX == maxX) {
            maxX = minX + 1;
        }
        if (minY > maxY) {
            minY = 0;
            maxY = 1;
        } else if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        } else {
            // A margin of 5% keeps the lowest and highest points off the edges
            float margin = (maxY - minY) / 20;
            minY -= margin;
            maxY += margin;
        }
        invalidate();
    }

    /** Shows this part of the time range, moved back inside it where it goes past an end. */
    private void setView(float start, float end) {
        if (start < 0) {
            end -= start;
            start = 0;
        }
        if (end > 1) {
            start = Math.max(0, start - (end - 1));
            end = 1;
        }
        viewStart = start;
        viewEnd = end;
        invalidate();
    }

    float toScreenX(Date date) {
        float from = minX + (maxX - minX) * viewStart;
        float to = minX + (maxX - minX) * viewEnd;
        return plot.left + (seconds(date) - from) / (to - from) * plot.width();
    }

    float toScreenY(float value) {
        return plot.bottom - (value - minY) / (maxY - minY) * plot.height();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float text = axisPaint.getTextSize();
        plot.set(getPaddingLeft() + text * 4, getPaddingTop() + text, w - getPaddingRight() - text, h - getPaddingBottom() - text * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        // Once zoomed in, a drag pans the chart rather than turning the page it is on
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(viewEnd - viewStart < 1 || event.getPointerCount() > 1);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (plot.isEmpty())
            return;
        float text = axisPaint.getTextSize();
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, axisPaint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, axisPaint);
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 2; i++) {
            float value = minY + (maxY - minY) * i / 2;
            canvas.drawText(String.format(Locale.US, "%.1f", value), plot.left - text / 3, toScreenY(value) + text / 3, axisPaint);
        }
        // Elapsed time at both ends of the shown range, as minutes:seconds
        float span = maxX - minX;
        axisPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(elapsed(minX + span * viewStart), plot.left, plot.bottom + text * 1.5f, axisPaint);
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(elapsed(minX + span * viewEnd), plot.right, plot.bottom + text * 1.5f, axisPaint);

        canvas.save();
        // Points at the ends of the range are drawn whole; those panned out of view are not
        canvas.clipRect(plot.left - pointSize, plot.top - pointSize, plot.right + pointSize, plot.bottom + pointSize);
        float lastX = 0, lastY = 0;
        boolean joined = false;
        for (int i = 0; i < values.size(); i++) {
            if (!isValue(values.get(i))) {
                joined = false;
                continue;
            }
            float x = toScreenX(dates.get(i));
            float y = toScreenY(values.get(i));
            if (joined)
                canvas.drawLine(lastX, lastY, x, y, dataPaint);
            canvas.drawCircle(x, y, pointSize / 2, dataPaint);
            lastX = x;
            lastY = y;
            joined = true;
        }
        if (scanIndex >= 0 && scanIndex < values.size()) {
            float x = toScreenX(dates.get(scanIndex));
            canvas.drawLine(x, plot.top, x, plot.bottom, cursorPaint);
            if (isValue(values.get(scanIndex)))
                canvas.drawCircle(x, toScreenY(values.get(scanIndex)), pointSize, cursorPaint);
        }
        canvas.restore();
    }

    private static String elapsed(float seconds) {
        int s = Math.round(seconds);
        return String.format(Locale.US, "%d:%02d", s / 60, Math.abs(s % 60));
    }
}
