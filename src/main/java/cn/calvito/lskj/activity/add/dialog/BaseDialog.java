/*
 * Base for dialogs holding a context and an `AlertDialog` that subclasses create in `show`;
 * `dismiss` does nothing until `dialog` is set.
 */
package cn.calvito.lskj.activity.add.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public abstract  class BaseDialog {
    protected AlertDialog dialog;
    protected Context context;

    public BaseDialog(Context context){
        this.context=context;
    }

    public abstract void show();

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }
}
