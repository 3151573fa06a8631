/*
 * Keeps one checked flag and draws it. A tap goes through the click listener to setChecked with
 * the flipped value, which redraws the view and notifies the listener. onDraw scales the track and
 * thumb to whatever size the view was given.
 */
package com.dalvator.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalvator.common.R;

/**
 * An on/off switch: a rounded track with a round thumb, on at the right. A tap toggles it;
 * setChecked with a new state tells the listener too.
 */
public class MySwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MySwitchButton button, boolean isChecked);
    }

    /**
     * Starts false, so the switch is off until setChecked(true), and that first change reaches the
     * listener.
     */
    private boolean mChecked;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public MySwitchButton(Context context) {
        this(context, null);
    }

    public MySwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> setChecked(!mChecked));
    }

    public boolean isChecked() {
        return mChecked;
    }

    /** The same as isChecked(): whether the switch is on. */
    public boolean isOpened() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state returns early. The listener hears only real changes, and a
        // listener that sets the same value again does not loop.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 48 by 28 dp default unless the parent's spec is exact or smaller;
        // at density 2 the default is 96 by 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        mPaint.setColor(ContextCompat.getColor(getContext(), mChecked ? R.color.common_switch_on : R.color.common_switch_off));
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.common_switch_thumb));
        // When on, the thumb's centre sits one radius in from the right edge; when off, from the
        // left. Its radius is 3 dp less than half the height, which leaves a margin inside the
        // track.
        float thumbX = mChecked ? width - radius : radius;
        canvas.drawCircle(thumbX, radius, radius - 3 * getResources().getDisplayMetrics().density, mPaint);
    }
}
