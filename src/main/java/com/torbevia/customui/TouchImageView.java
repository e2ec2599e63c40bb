/*
 * Pans an image under one finger, pinch-zooms it under two, and on double tap switches between a
 * fitted CENTER_INSIDE view and a free MATRIX view. The touch listener tracks the gesture in mode.
 * Each gesture start copies matrix into savedMatrix, and each move rebuilds matrix from that copy
 * plus the total change since the start. A GestureDetector sees every raw event first so it can
 * catch double taps, and both paths share tapped, matrix and the current scale type.
 */
package com.torbevia.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView
{
    private static final String TAG = "Touch";

    // These matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    private GestureDetector mGestureDetector;

    // Gérer les évenements du GestureDetector
    private GestureListener mGestureListener;

    // Gérer l'état du bouton DoubleTap
    boolean tapped = true;

    // Pour gérer le changement du ScaleType de l'image
    ScaleType currentScaleType = ScaleType.MATRIX;

    Context cntxt;

    public TouchImageView(Context context)
    {
        super(context);
        super.setClickable(true);
        this.cntxt = context;
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);

        mGestureListener = new GestureListener();

        mGestureDetector = new GestureDetector(context, mGestureListener, null, true);

        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent rawEvent)
            {
                WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
                // Traiter le double tap
                mGestureDetector.onTouchEvent(rawEvent);

                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        Log.d(TAG, "mode=DRAG");
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release within 8 pixels of the press on both axes counts as a click.
                        // Moving 5 by 3 pixels clicks, while moving 9 by 0 pixels does not.
                        int xDiff = (int) Math.abs(event.getX() - start.x);
                        int yDiff = (int) Math.abs(event.getY() - start.y);
                        if (xDiff < 8 && yDiff < 8)
                            performClick();
                        // continue avec ACTION_POINTER_UP
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture, and a finger still down does
                        // nothing until a new press.
                        mode = NONE;
                        Log.d(TAG, "mode=NONE");
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG)
                        {
                            // Panning is ignored while the fitted CENTER_INSIDE view is shown.
                            if (currentScaleType == ScaleType.MATRIX) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            }
                        }
                        else if (mode == ZOOM)
                        {
                            float newDist = spacing(event);
                            Log.d(TAG, "newDist=" + newDist);
                            // The scale is the current finger spacing divided by the starting
                            // spacing, applied about the starting midpoint. For example, fingers
                            // 100 pixels apart at the start and 150 now give a scale of 1.5. A
                            // spacing of 10 pixels or less leaves the matrix as it was.
                            if (newDist > 10f)
                            {
                                matrix.set(savedMatrix);
                                float scale = newDist / oldDist;
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Afficher l'image en normal avant le Zoom
                        ChangeScaleType(ScaleType.MATRIX);
                        tapped = false;
                        oldDist = spacing(event);
                        Log.d(TAG, "oldDist=" + oldDist);
                        // A zoom starts only when the fingers are more than 10 pixels apart, so
                        // oldDist is above 10 when this branch starts one.
                        if (oldDist > 10f)
                        {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                            Log.d(TAG, "mode=ZOOM");
                        }
                        break;
                }

                // The matrix is reapplied after every event, and returning true claims the whole
                // gesture so that later moves keep arriving.
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Gestion du double tap
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // tapped starts true, so the first double tap switches to MATRIX, and a second finger
            // going down clears it so the next double tap fits the image again. On true the image
            // is fitted and both matrices are reset, which discards any pan or zoom. On false
            // MATRIX returns with the matrix unchanged.
            tapped = !tapped;
            if (tapped) {
                ChangeScaleType(ScaleType.CENTER_INSIDE);
                // Reset Matrices
                matrix = new Matrix();
                savedMatrix = new Matrix();
                matrix.setTranslate(1f, 1f);
            } else {
                ChangeScaleType(ScaleType.MATRIX);
            }
            setImageMatrix(matrix);
            return true;
        }
    }

    private void ChangeScaleType(ScaleType currentScaleType){
        setScaleType(currentScaleType);
        // Keeps the field in step with the view's scale type, because the ACTION_MOVE case reads
        // the field.
        this.currentScaleType = currentScaleType;
    }

    public void setImage(Bitmap bmp, int width, int height){
        super.setImageBitmap(bmp);
        // Switches to MATRIX so the new bitmap can be panned and zoomed straight away.
        ChangeScaleType(ScaleType.MATRIX);
    }

    /** Show an event in the LogCat view, for debugging */
    private void dumpEvent(WrapMotionEvent event) {
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d(TAG, sb.toString());
    }

    private float spacing(WrapMotionEvent event) {
        // Computes the distance between pointers 0 and 1, so the event must carry at least two
        // pointers. Fingers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, WrapMotionEvent event) {
        // Writes the average position of the two pointers into the given point. Fingers at (0,0)
        // and (30,40) give (15,20).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
