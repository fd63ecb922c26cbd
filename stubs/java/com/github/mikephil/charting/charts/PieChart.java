// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart; no registry serves it):
// a plain view that keeps the data and settings it is given and draws the slices as a flat pie
// (with its hole); no labels, legend, touch or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws each slice as a filled arc whose sweep is its value's share of 360 degrees, starting at
 * the rotation angle, then covers the centre with the hole colour. Unlike MPAndroidChart's
 * PieChart, which extends its own chart base classes, this stub is a bare View, and the
 * transparent circle, entry label, centre text, rotation and tap settings are only stored, never
 * read by onDraw.
 */
public class PieChart extends View {

    private PieData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private Highlight[] mIndicesToHighlight;
    private boolean mUsePercentValues = false;
    private float[] mExtraOffsets = new float[4];
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mDrawHole = true;
    private int mHoleColor = 0xFFFFFFFF;
    private int mTransparentCircleColor = 0xFFFFFFFF;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotateEnabled = true;
    private boolean mHighLightPerTapEnabled = true;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = 0xFFFFFFFF;
    private float mEntryLabelTextSize = 13f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBox = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * Only stores the highlights and redraws; unlike MPAndroidChart, which draws a highlighted
     * slice shifted outward, onDraw here never reads them.
     */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    /** No animation in the stand-in: the chart is simply redrawn. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets = new float[] { left, top, right, bottom };
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        mDragDecelerationFrictionCoef = newValue;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = mData.getDataSet();
        List<?> values = dataSet.getValues();
        float total = 0f;
        for (int i = 0; i < values.size(); i++) {
            total += dataSet.getValues().get(i).getValue();
        }
        if (total <= 0f) {
            return;
        }
        float left = mExtraOffsets[0], top = mExtraOffsets[1];
        float width = getWidth() - left - mExtraOffsets[2], height = getHeight() - top - mExtraOffsets[3];
        float radius = Math.min(width, height) / 2f;
        float cx = left + width / 2f, cy = top + height / 2f;
        mCircleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = mRotationAngle;
        List<Integer> colors = dataSet.getColors();
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.size(); i++) {
            float sweep = 360f * dataSet.getValues().get(i).getValue() / total;
            mPaint.setColor(colors == null || colors.isEmpty() ? 0xFF8CEAFF : colors.get(i % colors.size()));
            canvas.drawArc(mCircleBox, angle, sweep, true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mPaint);
        }
    }
}
