/*
 * Puts a draggable ball and an optional menu row into two separate WindowManager overlay windows,
 * whose views are built once in the constructor and then added or removed as needed. The shown and
 * menuShown flags record which window is attached, so show, release, showMenu and hideMenu can run
 * repeatedly without adding or removing a view twice. BallTouchListener turns raw touches into a
 * drag, a tap or a long press, and uses the main-thread handler to fire the long press after the
 * system timeout. Menu items are drawn only after refreshMenu, and the menu opens only while the
 * ball is shown.
 */
package cn.calvito.voice.new_version.floatball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calvito.voice.new_version.floatball.floatball.BallIcon;
import cn.calvito.voice.new_version.floatball.menu.MenuItem;
import cn.calvito.voice.new_version.floatball.menu.MenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球：一个浮在所有界面之上的小球（WindowManager 悬浮窗）。
 * <p>
 * The ball can be dragged and snaps to the nearer side edge when let go. A tap calls the click
 * listener; a long press opens or closes the menu (only when a MenuLayout was given), a row of
 * the menu items beside the ball. A touch outside the open menu closes it.
 * <p>
 * show() asks the action callback first: without the overlay permission (isAllowed false) the
 * ball is not shown and onOpen is called, which leads the user to grant it.
 */
public class FloatBall {

    public interface ClickListener {
        void onClick();
    }

    public interface ActionCallback {
        /** The ball could not be shown for want of the permission; true when this was handled. */
        boolean onOpen();

        /** Whether the ball may be shown (the overlay permission). */
        boolean isAllowed(Context context);
    }

    private Context context;
    private WindowManager windowManager;
    private BallIcon ballIcon;
    private MenuLayout menuLayout;
    private ImageView ballView;
    private LinearLayout menuView;
    /**
     * The ball window's layout; x and y are the ball's top-left corner in screen pixels, and
     * dragging and snapping change them in place.
     */
    private WindowManager.LayoutParams ballParams;
    private WindowManager.LayoutParams menuParams;
    /**
     * Items added here are not drawn until refreshMenu rebuilds the row.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private ClickListener clickListener;
    private ActionCallback actionCallback;
    private boolean shown = false;
    private boolean menuShown = false;
    /**
     * Uses the main looper so the long-press runnable runs on the UI thread, where the window
     * views are touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public FloatBall(Context context, BallIcon ballIcon) {
        this(context, ballIcon, null);
    }

    /**
     * Builds both windows' views and params without attaching them. With no MenuLayout, menuView
     * and menuParams stay null, and the menu methods guard on menuView or menuShown for that
     * reason.
     */
    public FloatBall(Context context, BallIcon ballIcon, MenuLayout menuLayout) {
        this.context = context;
        this.ballIcon = ballIcon;
        this.menuLayout = menuLayout;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initBall();
        if (menuLayout != null) {
            initMenu();
        }
    }

    /**
     * From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
     * TYPE_PHONE.
     */
    private static int overlayType() {
        if (Build.VERSION.SDK_INT >= 26) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    private WindowManager.LayoutParams newParams(int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = overlayType();
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input still reaches the app below; NO_LIMITS lets the window sit
        // at or past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // TOP|LEFT gravity makes x and y plain offsets from the screen's top-left corner, which
        // the drag, snap and menu arithmetic relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = width;
        params.height = height;
        return params;
    }

    private int screenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int screenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private void initBall() {
        int size = ballIcon.getSize();
        ballView = new ImageView(context);
        ballView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ballView.setImageDrawable(ballIcon.getDrawable());
        ballParams = newParams(size, size);
        // Starts at the right edge, halfway down.
        ballParams.x = screenWidth() - size;
        // On a 1080x1920 screen with a 120-pixel ball this gives x 960 and y 900.
        ballParams.y = screenHeight() / 2 - size / 2;
        ballView.setOnTouchListener(new BallTouchListener());
    }

    private void initMenu() {
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuParams = newParams(menuLayout.getWidth(), menuLayout.getHeight());
        // With outside-touch watching, the system sends ACTION_OUTSIDE to the menu when the user
        // touches elsewhere, and the listener below turns that into hideMenu.
        menuParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hideMenu();
                    return true;
                }
                return false;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public FloatBall addMenuItem(MenuItem menuItem) {
        menuItems.add(menuItem);
        return this;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * Rebuilds the menu row from the items, so added items and changed icons show.
     */
    public void refreshMenu() {
        if (menuView == null) {
            return;
        }
        menuView.removeAllViews();
        for (final MenuItem menuItem : menuItems) {
            ImageView itemView = new ImageView(context);
            itemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemView.setImageDrawable(menuItem.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuItem.onClick();
                }
            });
            // Zero width with weight 1 shares the menu width equally, so 4 items in a 300-pixel
            // menu get 75 pixels each.
            menuView.addView(itemView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void show() {
        if (shown) {
            return;
        }
        // When the callback reports no permission, the ball is not added and shown stays false, so
        // a later show call tries again.
        if (actionCallback != null && !actionCallback.isAllowed(context)) {
            actionCallback.onOpen();
            return;
        }
        windowManager.addView(ballView, ballParams);
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Only redraws the current drawables; it does not rebuild the menu row, which needs
     * refreshMenu.
     */
    public void invalidate() {
        ballView.invalidate();
        if (menuView != null) {
            menuView.invalidate();
        }
    }

    /**
     * Closes the menu before removing the ball so neither window stays attached. The views are
     * kept, so show can attach the ball again afterwards.
     */
    public void release() {
        hideMenu();
        if (shown) {
            windowManager.removeView(ballView);
            shown = false;
        }
    }

    /**
     * Reached only from the long-press runnable.
     */
    private void toggleMenu() {
        if (menuShown) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    /**
     * The row opens beside the ball, on the side away from the edge it sits at, centred on it.
     */
    private void showMenu() {
        // Opens nothing without a menu, a second time, or while the ball itself is off screen.
        if (menuView == null || menuShown || !shown) {
            return;
        }
        int size = ballIcon.getSize();
        // The ball's centre picks the side. With a 1080-wide screen, a 120 ball at x 960 and a
        // 300-wide menu, the centre 1020 exceeds 540, so the menu goes to x 660 and ends at the
        // ball's left edge.
        if (ballParams.x + size / 2 > screenWidth() / 2) {
            menuParams.x = ballParams.x - menuLayout.getWidth();
        } else {
            menuParams.x = ballParams.x + size;
        }
        // Centres the row vertically on the ball: ball y 900, size 120 and menu height 100 give
        // 900 + 60 - 50 = 910.
        menuParams.y = ballParams.y + size / 2 - menuLayout.getHeight() / 2;
        windowManager.addView(menuView, menuParams);
        menuShown = true;
    }

    /**
     * Checks the flag because removing a view that is not attached would fail.
     */
    private void hideMenu() {
        if (menuShown) {
            windowManager.removeView(menuView);
            menuShown = false;
        }
    }

    /**
     * Drag, tap and long press on the ball.
     */
    private class BallTouchListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the finger, and the ball's position at ACTION_DOWN. Moves are
         * applied as offsets from these so the ball follows the finger without drift.
         */
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;
        /**
         * Set when the long-press timeout passes, so the UP branch then skips the click.
         */
        private boolean longPressed;
        private final Runnable longPress = new Runnable() {
            @Override
            public void run() {
                longPressed = true;
                toggleMenu();
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = ballParams.x;
                    startY = ballParams.y;
                    dragging = false;
                    longPressed = false;
                    // Scheduled on every down and cancelled on up, on cancel and when a drag
                    // starts, so only a finger held still for the timeout toggles the menu.
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // A move becomes a drag only once the finger passes the touch slop on either
                    // axis; smaller jitter keeps the gesture a tap or long press.
                    if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging = true;
                        handler.removeCallbacks(longPress);
                        // The open menu is placed relative to where the ball was, so it closes
                        // once the ball starts moving.
                        hideMenu();
                    }
                    if (dragging) {
                        // The casts truncate the float offsets toward zero.
                        ballParams.x = startX + (int) dx;
                        ballParams.y = startY + (int) dy;
                        windowManager.updateViewLayout(ballView, ballParams);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPress);
                    if (dragging) {
                        snapToEdge();
                    } else if (!longPressed) {
                        hideMenu();
                        if (clickListener != null) {
                            clickListener.onClick();
                        }
                    }
                    return true;
                // A cancelled gesture never counts as a tap, but a drag still snaps so the ball is
                // not left mid-screen.
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(longPress);
                    if (dragging) {
                        snapToEdge();
                    }
                    return true;
            }
            return false;
        }

        private void snapToEdge() {
            int size = ballIcon.getSize();
            // A 120 ball dropped at x 300 on a 1080 screen has its centre at 360, which is not
            // past 540, so it goes to x 0. On a 1920-high screen y is clamped to 0..1800.
            ballParams.x = ballParams.x + size / 2 > screenWidth() / 2 ? screenWidth() - size : 0;
            ballParams.y = Math.max(0, Math.min(ballParams.y, screenHeight() - size));
            windowManager.updateViewLayout(ballView, ballParams);
        }
    }
}
