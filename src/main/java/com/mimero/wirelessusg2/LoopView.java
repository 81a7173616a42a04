/*
 * Turns drag and fling gestures into a fractional wheel position measured in items, and snaps that
 * position to a whole item when motion ends. Drags move the position directly through moveTo. A
 * fling runs the Scroller in pixels, and computeScroll converts its offset back into items on each
 * animation frame. A finger lift with no fling running, the end of a fling, or reaching an end
 * item of a non-looping wheel all call settle. settle wraps the rounded position to an index,
 * stores it and reports it. onDraw lays out the slots around the rounded position, using the same
 * indexAt wrapping as settle.
 */
package com.mimero.wirelessusg2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items. Dragging or flinging turns it; when it comes to rest it settles on the
 * nearest item, centres it and reports its 0-based index to the listener. The item of the channel
 * in use is drawn in its own colour.
 */
public class LoopView extends View {
    /**
     * The item height is the view height divided by this, and onDraw draws one extra slot beyond
     * each side, so seven slots are drawn, from centre - 3 to centre + 3.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private final Scroller scroller;
    /**
     * While true, slots wrap round the list. setNotLoop makes moveTo clamp the position to the
     * first and last items instead.
     */
    private boolean loop = true;
    /**
     * 1-based channel in use, 0 for none.
     */
    private int channel;
    /**
     * Wheel position in items; the item at the centre is the nearest whole one.
     */
    private float position;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // Setting the text size here also gives itemHeight a value before layout: 18 sp doubled.
        setTextSize(18);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so that a touch catches the wheel. Returning true is what
                // lets the detector deliver the later scroll and fling events.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so moving the finger up raises
                // the position and brings later items to the centre; with items 100 px tall, a 50
                // px drag up adds 0.5.
                moveTo(position + distanceY / itemHeight());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling works in pixels, starting from position × itemHeight. Its velocity is
                // negated so that an upward fling raises the position, as a drag does. The bounds
                // of half the int range leave it effectively unbounded; non-looping limits come
                // from moveTo.
                scroller.fling(0, (int) (position * itemHeight()), 0, (int) -velocityY, 0, 0,
                        Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        // The given list itself is kept, not a copy.
        this.items = items;
        invalidate();
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setChannel(int channel) {
        // Holds the 1-based channel; onDraw compares it with index + 1, so a value of 0 colours no
        // item.
        this.channel = channel;
        invalidate();
    }

    /**
     * Puts the wheel on this item and reports it, as if it had settled there.
     */
    public void setInitPosition(int index) {
        // With looping on, settle wraps the index: asked for 12 with 10 items, the wheel lands on
        // and reports 2.
        moveTo(index);
        settle();
    }

    private float itemHeight() {
        // The height is 0 before layout, so the fallback of twice the text size is used until
        // then; a laid-out view 500 px tall gives items of 100 px.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : paint.getTextSize() * 2;
    }

    private void moveTo(float newPosition) {
        // With no items, the position is kept as given, since there is no last index to clamp to.
        position = loop || items.isEmpty() ? newPosition : Math.max(0, Math.min(items.size() - 1, newPosition));
        invalidate();
    }

    private int indexAt(int slot) {
        if (items.isEmpty()) return -1;
        // Taking the remainder twice maps negative slots into range: slot -1 with 10 items gives
        // ((-1 % 10) + 10) % 10 = 9.
        if (loop) return ((slot % items.size()) + items.size()) % items.size();
        // Off-list slots of a non-looping wheel give -1, which onDraw skips and settle treats as
        // nothing to report.
        return slot >= 0 && slot < items.size() ? slot : -1;
    }

    private void settle() {
        // Ends any fling, so the scroller cannot move the wheel off the item it snaps to.
        scroller.forceFinished(true);
        int index = indexAt(Math.round(position));
        if (index < 0) return;
        // Snapping to the wrapped index keeps a looping position near the list range; for example,
        // 11.6 with 10 items rounds to 12 and becomes 2.
        position = index;
        invalidate();
        if (listener != null) listener.onItemSelected(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector runs first, so a fling it starts on this lift leaves the scroller busy and
        // computeScroll settles later; a plain drag settles here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) return;
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY() / itemHeight());
            // moveTo has clamped the position to an end item, so a non-looping fling stops there
            // rather than running on against the clamp.
            boolean atEnd = !loop && (position == 0 || position == items.size() - 1);
            if (atEnd || scroller.isFinished()) {
                settle();
            } else {
                // Asks for another frame, which calls computeScroll again while the fling lasts.
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(Color.DKGRAY);
        // The dark band is one item tall and centred, marking the slot that settle would pick.
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        // Rounding matches settle, so the item drawn white is the one that would be reported.
        int centre = Math.round(position);
        for (int slot = centre - VISIBLE_ITEMS / 2 - 1; slot <= centre + VISIBLE_ITEMS / 2 + 1; slot++) {
            int index = indexAt(slot);
            if (index < 0) continue;
            // The fractional part of the position shifts every row: at position 2.3, slot 2 is
            // drawn 0.3 of an item above the centre.
            float y = centerY + (slot - position) * itemHeight;
            // The channel item is green in any slot. Otherwise the centre item is white and the
            // rest are grey.
            paint.setColor(index == channel - 1 ? Color.GREEN : slot == centre ? Color.WHITE : Color.GRAY);
            String text = items.get(index);
            // The baseline is moved by half of ascent plus descent, so the glyphs sit vertically
            // centred on y.
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
