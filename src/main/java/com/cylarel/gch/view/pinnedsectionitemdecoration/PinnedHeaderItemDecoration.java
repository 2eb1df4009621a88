/*
 * Reuses one ViewHolder from the list's adapter as the pinned header. On each draw pass onDrawOver
 * asks StickyItemDecoration.headerAtTop for the position to pin, rebinds and re-measures the
 * holder when that position changes, shifts it up when the next header reaches it, and draws it
 * over the list. The first draw also hooks a touch listener onto the RecyclerView; it tests
 * touches against the header's drawn bounds, using the pinnedPosition and pinnedTop left by the
 * last draw, and hands taps to OnHeaderClickListener. With the divider enabled, each row also gets
 * a one pixel line below it.
 */
package com.cylarel.gch.view.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cylarel.gch.view.pinnedsectionitemdecoration.callback.OnHeaderClickListener;
import com.cylarel.gch.view.pinnedsectionitemdecoration.callback.OnHeaderDataChangeListener;
import com.cylarel.gch.view.pinnedsectionitemdecoration.utils.StickyItemDecoration;

/**
 * Pins the header row (the rows of one view type) that the list has scrolled past at the top of a
 * RecyclerView: the adapter's own view for that row is drawn over the list, the next header pushes
 * it up, and taps on it go to the OnHeaderClickListener instead of the list. Made by its Builder.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Adapter view type of the rows that can be pinned.
     */
    private final int headerType;
    private final boolean enableDivider;
    private final OnHeaderClickListener headerClickListener;
    private final OnHeaderDataChangeListener headerDataChangeListener;
    private final Paint dividerPaint = new Paint();

    private RecyclerView recyclerView;
    /**
     * Created on first need and rebound for each header; it is drawn by hand, never added to the
     * list.
     */
    private RecyclerView.ViewHolder pinnedHolder;
    /**
     * NO_POSITION while no header is pinned, in which case hit matches nothing.
     */
    private int pinnedPosition = RecyclerView.NO_POSITION;
    /**
     * Zero or negative: how far the next header has pushed the pinned one up.
     */
    private int pinnedTop;
    private GestureDetector gestureDetector;

    private PinnedHeaderItemDecoration(Builder builder) {
        headerType = builder.headerType;
        enableDivider = builder.enableDivider;
        headerClickListener = builder.headerClickListener;
        headerDataChangeListener = builder.headerDataChangeListener;
        dividerPaint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves one pixel under every row, which onDraw fills with the divider.
        outRect.set(0, 0, 0, enableDivider ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!enableDivider) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, dividerPaint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The decoration first sees its RecyclerView here, so the touch listener is hooked on the
        // first draw.
        attach(parent);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = StickyItemDecoration.headerAtTop(parent, headerType);
        if (position == RecyclerView.NO_POSITION) {
            pinnedPosition = RecyclerView.NO_POSITION;
            return;
        }
        if (pinnedHolder == null) {
            pinnedHolder = adapter.createViewHolder(parent, headerType);
        }
        View header = pinnedHolder.itemView;
        // Binding runs only when the pinned position changes, not on every frame; the data change
        // listener then gets the freshly bound view.
        boolean moved = position != pinnedPosition;
        if (moved) {
            pinnedPosition = position;
            adapter.bindViewHolder(pinnedHolder, position);
            if (headerDataChangeListener != null) headerDataChangeListener.onHeaderDataChangeListener(header, position);
        }
        if (moved || header.isLayoutRequested()) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // A fixed layout height is kept; otherwise the header takes the height its content
            // asks for. The width always matches the list's inner width.
            int heightSpec = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        pinnedTop = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            // Looks for the first later header among the visible children. Example: a header 100
            // tall and a next header at top 60 give pinnedTop -40, so the pinned one ends where
            // the next begins.
            if (p > position && p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == headerType) {
                if (child.getTop() < header.getHeight()) pinnedTop = child.getTop() - header.getHeight();
                break;
            }
        }
        int save = c.save();
        // Drawn inside the list's padding, shifted by pinnedTop, and clipped to the header's own
        // size.
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + pinnedTop);
        c.clipRect(0, 0, header.getWidth(), header.getHeight());
        header.draw(c);
        c.restoreToCount(save);
    }

    /** Routes touches on the pinned header to the click listener. */
    private void attach(RecyclerView parent) {
        // Later draws of the same list return here, so the listeners are added only once per
        // RecyclerView.
        if (recyclerView == parent) return;
        recyclerView = parent;
        gestureDetector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report taps, double taps
                // and long presses.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (headerClickListener != null && hit(e)) {
                    // hit has already checked that a holder exists and a header is pinned.
                    headerClickListener.onHeaderClick(pinnedHolder.itemView, touchedId(e), pinnedPosition);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (headerClickListener != null && hit(e)) {
                    headerClickListener.onHeaderDoubleClick(pinnedHolder.itemView, touchedId(e), pinnedPosition);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (headerClickListener != null && hit(e)) {
                    headerClickListener.onHeaderLongClick(pinnedHolder.itemView, touchedId(e), pinnedPosition);
                }
            }
        });
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private boolean tracking;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Whether a gesture belongs to the header is decided at ACTION_DOWN and kept until
                // UP or CANCEL; returning true takes the rest of the gesture from the list, so it
                // neither scrolls nor reaches rows under the header.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) tracking = hit(e);
                if (tracking) gestureDetector.onTouchEvent(e);
                return tracking;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) tracking = false;
            }
        });
    }

    private boolean hit(MotionEvent e) {
        if (pinnedHolder == null || pinnedPosition == RecyclerView.NO_POSITION) return false;
        View header = pinnedHolder.itemView;
        // Converts into header coordinates with the same padding and pinnedTop offset used to draw
        // it.
        float y = e.getY() - recyclerView.getPaddingTop() - pinnedTop;
        float x = e.getX() - recyclerView.getPaddingLeft();
        return x >= 0 && x < header.getWidth() && y >= 0 && y < header.getHeight();
    }

    /** The id of the deepest view with an id under the touch inside the header. */
    private int touchedId(MotionEvent e) {
        View view = pinnedHolder.itemView;
        int x = (int) (e.getX() - recyclerView.getPaddingLeft());
        int y = (int) (e.getY() - recyclerView.getPaddingTop() - pinnedTop);
        int id = view.getId();
        // Descends through groups, testing children last to first so the one drawn on top wins.
        // Example: a touch at x 30 over a child spanning 20 to 80 with its own id gives that id; a
        // child without an id keeps the nearest ancestor's.
        while (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View found = null;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    found = child;
                    break;
                }
            }
            if (found == null) break;
            x -= found.getLeft();
            y -= found.getTop();
            view = found;
            if (view.getId() != View.NO_ID) id = view.getId();
        }
        return id;
    }

    public static class Builder {
        private final int headerType;
        /**
         * Off unless enableDivider is called with true.
         */
        private boolean enableDivider;
        private OnHeaderClickListener headerClickListener;
        private OnHeaderDataChangeListener headerDataChangeListener;

        /** headerType is the adapter view type of the rows to pin. */
        public Builder(int headerType) {
            this.headerType = headerType;
        }

        public Builder enableDivider(boolean enableDivider) {
            this.enableDivider = enableDivider;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener headerClickListener) {
            this.headerClickListener = headerClickListener;
            return this;
        }

        public Builder setHeaderDataChangeListener(OnHeaderDataChangeListener headerDataChangeListener) {
            this.headerDataChangeListener = headerDataChangeListener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
