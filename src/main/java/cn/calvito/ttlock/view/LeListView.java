/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both hidden by a
 * negative top padding equal to their measured height. onTouchEvent moves the header with the
 * finger and drives mState: 0 is pull, 1 is release to refresh and 2 is refreshing.
 * updateHeaderByState redraws the header for the current state and calls onRefresh on entering 2.
 * When scrolling stops on the last row, the footer is shown and onLoadMore is called, with
 * mLoading blocking repeats. Callers end each cycle with onRefreshComplete or onLoadComplete,
 * which hide the view again.
 */
package cn.calvito.ttlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huayilighting.smart.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LeListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private View mHeaderView;
    /**
     * Measured header height. The header is hidden with a top padding of minus this value, and a
     * drag reaches state 1 only once the finger has moved farther than this.
     */
    private int mHeaderHeight;
    private TextView mTitleView;
    private TextView mDateView;
    private ProgressBar mProgressBar;
    private ImageView mArrowView;
    /**
     * 0 pull to refresh, 1 release to refresh, 2 refreshing; updateHeaderByState maps each value
     * to the header widgets.
     */
    private int mState = 0;//初始状态
    /**
     * Raw screen Y where the current drag began, or -1 when no drag is in progress; ACTION_UP sets
     * it back to -1.
     */
    private int mStartY = -1;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    private View mFooterView;
    private int mFooterHeight;
    OnRefreshListener mRefreshListener;
    /**
     * True from the moment the footer is shown until onLoadComplete. While true, no further load
     * is triggered and onRefreshComplete does nothing.
     */
    private boolean mLoading = false;
    /**
     * The caller's listener, which receives clicks relayed through onItemClick.
     */
    AdapterView.OnItemClickListener mOnItemClickListener;

    public LeListView(Context context) {
        super(context);

        // Each constructor adds the header before the footer, so the header is list position 0,
        // which the position shift in onItemClick depends on.
        initHeader();
        initFooter();
    }

    public LeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
        initFooter();
    }

    public LeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
        initFooter();
    }

    /**
     * Both arrow animations are rebuilt on every call, so each state change starts a fresh
     * rotation. Only state 2 calls the refresh listener, so reaching state 2 through this method
     * is what starts a refresh.
     */
    private void updateHeaderByState() {
        initAnimations();
        switch (mState) {
            case 0:
                mTitleView.setText(R.string.pull_or_refresh);
                mArrowView.clearAnimation();
                mArrowView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                // The reverse rotation swings the arrow from -180 back to 0, pointing down again.
                mArrowView.setAnimation(mReverseFlipAnimation);
                break;
            case 1:
                mTitleView.setText(R.string.loosen_to_refresh);
                mArrowView.clearAnimation();
                mArrowView.setVisibility(View.VISIBLE);
                mArrowView.setAnimation(mFlipAnimation);
                mProgressBar.setVisibility(View.INVISIBLE);
                break;

            case 2:
                mTitleView.setText(R.string.refreshing);
                mArrowView.clearAnimation();
                mArrowView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
                break;
        }
    }

    /**
     * Both rotations pivot on the arrow's centre, half its width and half its height.
     */
    private void initAnimations() {
        //向上拉，箭头（向下）逐渐变为向上；
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        //设定动画时间
        mFlipAnimation.setDuration(200);
        //保持状态
        mFlipAnimation.setFillAfter(true);

        //箭头（向上）逐渐变为向下；
        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setDuration(200);
        mReverseFlipAnimation.setFillAfter(true);

    }


    /**
     * Measures the inflated footer to read its natural height, then hides it with negative top
     * padding. The list registers itself as its own scroll listener here, so a later
     * setOnScrollListener call by a caller would replace it and load-more would stop firing.
     */
    private void initFooter() {
        //获取底部视图
        mFooterView = View.inflate(getContext(), R.layout.tt_refresh_foot, null);
        addFooterView(mFooterView);
        //测量底部视图
        mFooterView.measure(0, 0);
        //获取底部视图的高度
        mFooterHeight = mFooterView.getMeasuredHeight();
        //设置隐藏底部视图
        mFooterView.setPadding(0, -mFooterHeight, 0, 0);
        setOnScrollListener(this);
    }

    /**
     * 初始化头部
     */
    public void initHeader() {
        // Same hiding scheme as the footer. Each call inflates and adds another header view, and
        // every constructor already calls this once.
        mHeaderView = View.inflate(getContext(), R.layout.tt_refresh_header,null);
        addHeaderView(mHeaderView);
        mHeaderView.measure(0, 0);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);

        // These lookups must succeed before updateHeaderByState or onRefreshComplete run, since
        // both use the views without checks.
        mTitleView = (TextView) mHeaderView.findViewById(R.id.tv_title);
        mDateView = (TextView) mHeaderView.findViewById(R.id.tv_refresh_date);
        mArrowView = (ImageView) mHeaderView.findViewById(R.id.iv_arrow);
        mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pb_process);

        mDateView.setText(R.string.not_refresh_yet);
    }

    /**
     * Does nothing while a load-more is in progress, so a load should be finished with
     * onLoadComplete first. Passing true appends the current time to the last-refresh text.
     */
    public void onRefreshComplete(Boolean showRefreshTime) {
        if (!mLoading) {
            //收起头布局
            mState = 0;
            // For state 0 this puts back the pull text and the down arrow without calling
            // onRefresh.
            updateHeaderByState();
            //变成箭头（向下：初始为指向下）状态
            mArrowView.setVisibility(View.VISIBLE);
            //设置隐藏
            mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
            //修改最后刷新时间
            if (showRefreshTime)
                mDateView.setText(getContext().getString(R.string.tt_final_refresh_time)+getCurrenTime());
        }

    }


    /**
     * Clearing mLoading lets the next scroll to the end trigger onLoadMore again.
     */
    public void onLoadComplete() {
        mFooterView.setPadding(0, -mFooterHeight, 0, 0);
        mLoading = false;
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone with a 24-hour
     * clock.
     */
    public String getCurrenTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  format.format(new Date());
    }

    /**
     * The list registers this as its real item click listener in setOnItemClickListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemClickListener != null) {
            // The position is shifted down by the one header before the caller sees it. For
            // example, a click at position 5 is reported as 4.
            mOnItemClickListener.onItemClick(parent, view,  position - 1, id);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //当停止滚动或者飞速滚动（手指离开屏幕）时
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
            //如果滑动到最后一个条目
            if (getLastVisiblePosition() == getCount() - 1 && !mLoading) {
                //显示FooterView
                mFooterView.setPadding(0, 0, 0, 0);
                //让当前ListView显示到对应位置
                setSelection(getCount() - 1);

                // Set before the listener runs, so a listener that calls onLoadComplete
                // synchronously clears it correctly.
                mLoading = true;

                if (mRefreshListener != null)
                    mRefreshListener.onLoadMore();
            }
        }
    }

    /**
     * Finger travel in pixels since mStartY, updated on each ACTION_MOVE outside state 2.
     */
    private int mPullDistance;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指按下的位置
                mStartY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStartY == -1) {
                    //未收到ACTION_DOWN时，在此记录起点
                    mStartY = (int) ev.getRawY();
                }

                //不处于刷新状态，才能更改状态
                if (mState != 2) {
                    // Example with a header height of 100: a 150-pixel pull gives padding 50 and
                    // state 1; an 80-pixel pull gives padding -20, so the header is partly shown
                    // and stays in state 0.
                    mPullDistance = (int) (ev.getRawY() - mStartY);
                    // Applies only to a downward pull while the header row is the first visible
                    // position; otherwise the event falls through to super and the list scrolls
                    // normally.
                    if (mPullDistance > 0 && getFirstVisiblePosition() == 0) {
                        int paddingTop = mPullDistance - mHeaderHeight;
                        mHeaderView.setPadding(0, paddingTop, 0, 0);
                        //state发生改变才更新界面
                        if (paddingTop > 0 && mState != 1) {
                            //移动距离大于0=>完全显示=》状态变为完全显示松开刷新状态
                            mState = 1;
                            updateHeaderByState();
                            return true;
                        } else if (paddingTop <= 0 && mState != 0) {
                            mState = 0;
                            updateHeaderByState();
                            return true;
                        }
                        // Every branch here returns true without calling super, so the list does
                        // not scroll while the header is being dragged.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mStartY = -1;//清空mStartY
                // A release in state 1 pins the header fully open and starts the refresh. State 2
                // is left alone, so the header stays open until onRefreshComplete.
                if (mState == 1) {
                    mState = 2;
                    mHeaderView.setPadding(0, 0, 0, 0);
                    updateHeaderByState();
                } else if (mState == 0) {
                    mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);//每次手指松开都会归零
                }
                break;
        }
        // Down, up and any moves not consumed above still reach the normal ListView handling.
        return super.onTouchEvent(ev);
    }

    /**
     * The caller's listener is kept and only reached through onItemClick, so it always sees
     * positions shifted by the header.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        //为自己设置监听事件（一定要先执行）
        super.setOnItemClickListener(this);
        //给使用者调用，也要监听
        mOnItemClickListener = listener;
    }

    /**
     * May be null; both callbacks are null-checked before use.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * onRefresh comes from entering state 2, and onLoadMore comes from scrolling to the end.
     */
    public interface OnRefreshListener {
        //刷新函数
        public void onRefresh();

        //当拉到底部加载更多时
        public void onLoadMore();
    }

}
