// Stand-in for the SwipeMenuListView library, which is not served on Maven Central: a ListView
// whose rows slide sideways to show a menu of buttons (built by the SwipeMenuCreator) and report
// a button tap as (position, menu, index). The listener is implemented under the plain name
// onMenuItemClick or the minified name a; each default calls the other.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows follow the finger sideways to show their menu; on release a row snaps
 * fully open if more than half the menu width is showing, and otherwise snaps shut. Here opening
 * and closing jump straight to their end position, where the library animates them.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /** Returns false to close the menu after the tap. */
        default boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            return a(position, menu, index);
        }

        default boolean a(int position, SwipeMenu menu, int index) {
            return onMenuItemClick(position, menu, index);
        }
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int startOffset;
    private MenuRow touchRow;
    private MenuRow openRow;
    private boolean swiping;
    private boolean noSwipe;
    private boolean swallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            noSwipe = false;
            swallow = false;
            touchRow = rowAt(ev);
            startOffset = touchRow != null ? touchRow.offset : 0;
            if (openRow != null && (openRow != touchRow || !openRow.onMenu(ev.getX()))) {
                // A touch outside the open menu only closes it.
                openRow.setOffset(0);
                openRow = null;
                swallow = true;
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swallow) {
            return true;
        }
        int action = ev.getActionMasked();
        if (!swiping && action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                touchRow.setOffset(startOffset + (int) ((downX - ev.getX()) * direction));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                // Only the dragged distance decides here. The library also opens the menu on a
                // fast fling in the swipe direction that is shorter than half the menu.
                boolean open = touchRow.offset > touchRow.menuWidth / 2;
                touchRow.setOffset(open ? touchRow.menuWidth : 0);
                openRow = open ? touchRow : null;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (swiping || noSwipe || touchRow == null || touchRow.menuWidth == 0) {
            return false;
        }
        if (dx > touchSlop && dx > dy) {
            swiping = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (dy > touchSlop) {
            noSwipe = true;
        }
        return false;
    }

    private MenuRow rowAt(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /** One row: the adapter's view with the menu beside it, out of sight until swiped. */
    private class MenuRow extends FrameLayout {
        final View content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        int position;
        int menuWidth;
        int offset;

        MenuRow(Context context, View content) {
            super(context);
            this.content = content;
            menu = new SwipeMenu(context);
            if (menuCreator != null) {
                // The menu passed to create carries no view type here. The library sets the row's
                // adapter view type on the menu before create, so a creator there can build a
                // different menu for each type.
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                if (item.titleSize > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                }
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            setOffset(0);
                            if (openRow == MenuRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(content);
            content.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            addView(menuView, new FrameLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
            setOffset(0);
        }

        void setOffset(int offset) {
            this.offset = Math.max(0, Math.min(menuWidth, offset));
            content.setTranslationX(-direction * this.offset);
            menuView.setTranslationX(direction * (menuWidth - this.offset));
        }

        boolean onMenu(float x) {
            float inRow = x - getLeft();
            return direction == DIRECTION_LEFT ? inRow >= getWidth() - offset : inRow <= offset;
        }
    }

    /** Hands the caller's adapter through, putting each of its views into a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row != null ? row.content : null, parent);
            if (row == null || row.content != content) {
                row = new MenuRow(parent.getContext(), content);
            }
            row.position = position;
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
