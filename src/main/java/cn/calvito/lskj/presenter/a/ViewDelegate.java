package cn.calvito.lskj.presenter.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 类描述:    UI接口 实现类
 */
public abstract class ViewDelegate implements IDelegate {
    protected View rootView;
    protected Context context;
    /** The same context under the names the views use; set in attach. */
    protected Context mContext;
    protected Activity activity;
    /**
     * Cache of views by id, tied to the rootView present at lookup time. Entries are never
     * cleared.
     */
    protected final SparseArray<View> views = new SparseArray<>();

    public abstract int getLayoutId();

    public void setStyle(int resId) {
    }

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container. The caller adds it through setContentView or
        // the fragment's view return.
        rootView = inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        this.mContext = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        // The views spell their post-attach hook five ways; each overrides one of these, and
        // each runs once, here.
        initView(context);
        initViews(context);
        bindViews(context);
        onAttach(context);
        init(context);
    }

    public void initView(Context context) {
    }

    public void initViews(Context context) {
    }

    public void bindViews(Context context) {
    }

    public void onAttach(Context context) {
    }

    public void init(Context context) {
    }

    /**
     * Puts the layout res into the root view, below what it already holds. BaseDetailView puts it
     * into its main area instead.
     */
    public void setContentLayout(int res) {
        ((ViewGroup) rootView).addView(LayoutInflater.from(context).inflate(res, (ViewGroup) rootView, false));
    }

    public void setLayout(int res) {
        setContentLayout(res);
    }

    /** Finds the view once so that later getView/findView calls hit the cache. */
    public <T extends View> T bindView(int viewId) {
        return findView(viewId);
    }

    public <T extends View> T registerView(int viewId) {
        return findView(viewId);
    }

    public <T extends View> T cacheView(int viewId) {
        return findView(viewId);
    }

    public <T extends View> T bindClickable(int viewId) {
        return findView(viewId);
    }

    /**
     * 功 能:快速的设置 allviewOnClickListener
     *
     * @param listener   the instance listener
     * @param viewIdArgs ids for views
     */
    public void setClickListeners(View.OnClickListener listener,
                                  int... viewIdArgs) {
        // A null array means no work. Any id missing from the layout makes getView return null and
        // throws here.
        if (viewIdArgs == null)
            return;
        for (int viewId : viewIdArgs) {
            getView(viewId).setOnClickListener(listener);
        }
    }

    /**
     * 功 能:通过id 在rootView里面寻找一个View
     *
     * @param viewId id
     * @return 一个View
     */
    public void setOnClickListeners(View.OnClickListener listener, int... viewIdArgs) {
        setClickListeners(listener, viewIdArgs);
    }

    public void setOnClickListener(View.OnClickListener listener, int... viewIdArgs) {
        setClickListeners(listener, viewIdArgs);
    }

    public void setClickListener(View.OnClickListener listener, int... viewIdArgs) {
        setClickListeners(listener, viewIdArgs);
    }

    public void bindClicks(View.OnClickListener listener, int... viewIdArgs) {
        setClickListeners(listener, viewIdArgs);
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * create() must have run first, or rootView is null. The cast is unchecked, so a wrong T fails
     * at the caller's assignment.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            // A null result is stored too, but get() then returns null, so missing ids are
            // searched again each time.
            views.put(viewId, view);
        }

        return (T) view;
    }
}
