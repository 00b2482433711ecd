/*
 * View contract the presenter bases use: they call create with an inflater, call attach with a
 * context, and display the View that getRootView returns.
 */
package cn.calvito.lskj.presenter.a;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IDelegate {
    void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    void attach(Context context);
    View getRootView();
}
