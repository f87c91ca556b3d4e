/*
 * Measures the first two children to exact lengths along the split and the full size across it. It
 * lays them end to end with a splitterSize gap, paints the bar over that gap, and turns drags near
 * the bar into a new percentage. Measuring, drawing and hit testing all place the bar through
 * firstLength, so they agree. Children past the second are never measured or laid out.
 */
package io.talnetor.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two panes split by a bar: the first child (the page) and the second (the console). Orientation 0
 * puts them side by side, 1 one above the other. The splitter position is the share of the second
 * pane, so 0 gives the first pane all the room; a gone child gives its room to the other. A movable
 * splitter can be dragged.
 */
public class SplitPaneLayout extends ViewGroup {
    private static final int ORIENTATION_HORIZONTAL = 0;
    private static final int ORIENTATION_VERTICAL = 1;

    private final Paint splitterPaint = new Paint();
    private int orientation = ORIENTATION_VERTICAL;
    /**
     * Bar thickness in pixels, never below zero; zero hides the bar and disables dragging.
     */
    private int splitterSize = 12;
    /**
     * The second pane's share of the room left after the bar, kept within 0..1; 0.3 leaves 70% to
     * the first pane.
     */
    private float splitterPositionPercent = 0.3f;
    private boolean splitterMovable = true;
    /**
     * Set by a DOWN on the bar and cleared by UP or CANCEL; only while it is set does MOVE change
     * the split.
     */
    private boolean dragging;

    public SplitPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        splitterPaint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void setOrientation(int orientation) {
        // Any value other than 0 counts as vertical.
        this.orientation = orientation == ORIENTATION_HORIZONTAL ? ORIENTATION_HORIZONTAL : ORIENTATION_VERTICAL;
        requestLayout();
    }

    public void setSplitterSize(int size) {
        splitterSize = Math.max(0, size);
        requestLayout();
    }

    public void setSplitterPositionPercent(float percent) {
        splitterPositionPercent = Math.max(0f, Math.min(1f, percent));
        requestLayout();
    }

    public void setSplitterMovable(boolean movable) {
        splitterMovable = movable;
    }

    private boolean bothShown() {
        return getChildCount() >= 2 && getChildAt(0).getVisibility() != GONE && getChildAt(1).getVisibility() != GONE;
    }

    /** The first pane's length along the split; the splitter follows it. */
    private int firstLength(int total) {
        if (!bothShown()) {
            return total;
        }
        // Example: total 1012 with a 12 px bar gives a room of 1000, and 0.3 gives the first pane
        // round(1000 × 0.7) = 700. If total is smaller than the bar, the room is 0.
        int room = Math.max(0, total - splitterSize);
        return Math.round(room * (1f - splitterPositionPercent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored, so the layout always takes the full size it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        boolean horizontal = orientation == ORIENTATION_HORIZONTAL;
        int total = horizontal ? width : height;
        int first = firstLength(total);
        // Continuing the example: 1012 − 700 − 12 = 300 px for the second pane, so the two panes
        // and the bar exactly fill the total.
        int second = bothShown() ? Math.max(0, total - first - splitterSize) : total;
        for (int i = 0; i < Math.min(2, getChildCount()); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int length = i == 0 ? first : second;
            int along = MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY);
            child.measure(horizontal ? along : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    horizontal ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : along);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int start = 0;
        for (int i = 0; i < Math.min(2, getChildCount()); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (orientation == ORIENTATION_HORIZONTAL) {
                // Placement trusts the measured sizes. After a shown pane, the next one starts
                // splitterSize further on, where dispatchDraw paints the bar; a gone first child
                // lets the second start at 0.
                child.layout(start, 0, start + child.getMeasuredWidth(), child.getMeasuredHeight());
                start += child.getMeasuredWidth() + splitterSize;
            } else {
                child.layout(0, start, child.getMeasuredWidth(), start + child.getMeasuredHeight());
                start += child.getMeasuredHeight() + splitterSize;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bar paints over them.
        super.dispatchDraw(canvas);
        if (bothShown() && splitterSize > 0) {
            if (orientation == ORIENTATION_HORIZONTAL) {
                int at = firstLength(getWidth());
                canvas.drawRect(at, 0, at + splitterSize, getHeight(), splitterPaint);
            } else {
                int at = firstLength(getHeight());
                canvas.drawRect(0, at, getWidth(), at + splitterSize, splitterPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a DOWN on the bar is taken from the children; once it is taken, the rest of that
        // gesture comes to onTouchEvent.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && onSplitter(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean horizontal = orientation == ORIENTATION_HORIZONTAL;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = onSplitter(event);
                // Returning false for a DOWN off the bar turns down the rest of the gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int total = horizontal ? getWidth() : getHeight();
                    float at = horizontal ? event.getX() : event.getY();
                    // Floored at 1 so the division below never divides by zero when the view is no
                    // larger than the bar.
                    float room = Math.max(1, total - splitterSize);
                    // This centers the bar under the finger. With total 1012, bar 12 and y = 706:
                    // (706 − 6) / 1000 = 0.7, giving a percentage of 0.3. The setter clamps the
                    // value and requests a new layout.
                    setSplitterPositionPercent(1f - (at - splitterSize / 2f) / room);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                // Reports whether this gesture was a drag, so a plain tap on the bar is still
                // consumed.
                return wasDragging;
            default:
                return dragging;
        }
    }

    private boolean onSplitter(MotionEvent event) {
        // With a fixed bar, a single pane or a zero-size bar, no touch counts as on the splitter.
        if (!splitterMovable || !bothShown() || splitterSize == 0) {
            return false;
        }
        boolean horizontal = orientation == ORIENTATION_HORIZONTAL;
        int at = firstLength(horizontal ? getWidth() : getHeight());
        float pos = horizontal ? event.getX() : event.getY();
        // A little slack around a thin bar makes it easier to grab.
        int slack = Math.max(splitterSize, 24);
        // With a 12 px bar the slack is 24, so a grab counts from 24 px before the bar to 24 px
        // past its far edge, a band 60 px wide.
        return pos >= at - slack && pos <= at + splitterSize + slack;
    }
}
