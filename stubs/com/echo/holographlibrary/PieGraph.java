// Stand-in for HoloGraphLibrary.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HoloGraphLibrary: a pie chart drawn as a ring. Each slice takes its share of the
 * total, clockwise from the top; the inner circle, whose radius is the outer one times the ratio
 * out of 255, is cut out and holds the title over the subtitle. A tap on a slice reports its
 * index, and a tap inside the inner circle reports -1.
 */
public class PieGraph extends View {

    public interface OnSliceClickedListener {
        void onClick(int index);
    }

    private static final float START_ANGLE = 270;

    private final List<PieSlice> mSlices = new ArrayList<PieSlice>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSliceClickedListener mListener;
    private int mPadding;
    private int mInnerCircleRatio = 255;
    private int mTextPadding;
    private float mTitleSize;
    private float mSubtitleSize;
    private String mTitleText = "";
    private String mSubtitleText = "";
    private Typeface mTypeface;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlice(PieSlice slice) {
        mSlices.add(slice);
        invalidate();
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        mListener = listener;
    }

    /** Space in pixels between the ring and the edges of the view. */
    public void setPadding(int padding) {
        mPadding = padding;
        invalidate();
    }

    public void setInnerCircleRatio(int ratio) {
        mInnerCircleRatio = ratio;
        invalidate();
    }

    public void setTextPadding(int padding) {
        mTextPadding = padding;
        invalidate();
    }

    public void setTitleSize(float size) {
        mTitleSize = size;
        invalidate();
    }

    public void setSubtitleSize(float size) {
        mSubtitleSize = size;
        invalidate();
    }

    public void setTitleText(String text) {
        mTitleText = text;
        invalidate();
    }

    public void setSubtitleText(String text) {
        mSubtitleText = text;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        invalidate();
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - mPadding;
    }

    private float getInnerRadius() {
        return getRadius() * mInnerCircleRatio / 255f;
    }

    private float getTotal() {
        float total = 0;
        for (PieSlice slice : mSlices) {
            total += slice.getValue();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float midX = getWidth() / 2f;
        float midY = getHeight() / 2f;
        float radius = getRadius();
        float innerRadius = getInnerRadius();
        float total = getTotal();
        RectF outer = new RectF(midX - radius, midY - radius, midX + radius, midY + radius);
        RectF inner = new RectF(midX - innerRadius, midY - innerRadius, midX + innerRadius, midY + innerRadius);

        mPaint.setStyle(Paint.Style.FILL);
        float angle = START_ANGLE;
        for (PieSlice slice : mSlices) {
            if (total <= 0) {
                break;
            }
            float sweep = 360f * slice.getValue() / total;
            Path path = new Path();
            path.arcTo(outer, angle, sweep);
            path.arcTo(inner, angle + sweep, -sweep);
            path.close();
            mPaint.setColor(slice.getColor());
            canvas.drawPath(path, mPaint);
            angle += sweep;
        }

        mPaint.setColor(0xFF000000);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTitleSize);
        canvas.drawText(mTitleText, midX, midY - mTextPadding / 2f, mPaint);
        mPaint.setTextSize(mSubtitleSize);
        canvas.drawText(mSubtitleText, midX, midY + mTextPadding / 2f + mSubtitleSize, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            double distance = Math.sqrt(dx * dx + dy * dy);
            if (distance <= getInnerRadius()) {
                mListener.onClick(-1);
            } else if (distance <= getRadius()) {
                int index = indexAt(Math.toDegrees(Math.atan2(dy, dx)));
                if (index >= 0) {
                    mListener.onClick(index);
                }
            }
        }
        return true;
    }

    /** The slice under an angle in degrees, measured clockwise from the positive x axis. */
    private int indexAt(double degrees) {
        double fromStart = ((degrees - START_ANGLE) % 360 + 360) % 360;
        float total = getTotal();
        double end = 0;
        for (int i = 0; i < mSlices.size() && total > 0; i++) {
            end += 360.0 * mSlices.get(i).getValue() / total;
            if (fromStart < end) {
                return i;
            }
        }
        return -1;
    }
}
