/*
 * Draws one circle per page in a row, centred in the view, and keeps the highlighted one in step
 * through a page-change listener registered on the bound pager. setViewPager reads the page count
 * and current item once. onMeasure sizes the view from that count, and onDraw lays the dots out
 * from left to right.
 */
package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a ViewPager: one dot per page of its adapter, the current page drawn solid and
 * the others faded. setViewPager is called after the pager's adapter is set, and again when a
 * rebound row gives the pager a new adapter; the indicator then follows the new pager only.
 */
public class CircleIndicator extends View {
    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * White at half opacity (alpha 0x80), so unselected dots let the background show through.
     */
    private static final int UNSELECTED_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private int count;
    private int current;

    /**
     * Kept in a field so that the same instance can be removed from the previous pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            invalidate();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp and turned into pixels once: at density 2, the radius is 7 px and the
        // gap 12 px.
        radius = 3.5f * density;
        gap = 6 * density;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // A later change in the adapter's count is not seen until setViewPager runs again.
        int newCount = adapter == null ? 0 : adapter.getCount();
        current = viewPager.getCurrentItem();
        // Re-measures only when the count changes, since the width depends on it. A new current
        // page needs only a redraw.
        if (newCount != count) {
            count = newCount;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + (count == 0 ? 0 : Math.round(count * 2 * radius + (count - 1) * gap));
        int height = getPaddingTop() + getPaddingBottom() + Math.round(2 * radius);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float dotsWidth = count * 2 * radius + (count - 1) * gap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // x starts at the first dot's centre: the row is centred in the padded width, then shifted
        // right by one radius.
        float x = getPaddingLeft() + (innerWidth - dotsWidth) / 2 + radius;
        float y = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
