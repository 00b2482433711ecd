/*
 * View delegate for the change-password screen. findViews looks up the three password fields and
 * the submit button by id, and builds the loading dialog once so the activity can show and dismiss
 * it across both requests.
 */
package cn.calvito.lskj.activity.repwd;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

public class ReSetPedByPwdView extends BaseDetailView{

    public EditText oldPwdEdit;
    public EditText newPwdEdit;
    public EditText confirmPwdEdit;
    public Button submitButton;
    public Dialog loadingDialog;
    /**
     * Not set here; the activity assigns a new hint dialog each time a request fails.
     */
    public Dialog errorDialog;

    @Override
    protected void findViews(View rootView) {

        oldPwdEdit = (EditText) rootView.findViewById(R.id.reset_old_pwd_edit);

        newPwdEdit = (EditText) rootView.findViewById(R.id.reset_new_pwd_edit);
        confirmPwdEdit = (EditText) rootView.findViewById(R.id.reset_new_pwd_edit2);
        submitButton = (Button) rootView.findViewById(R.id.reset_pwd_btn);

        loadingDialog = DialogUtils.createLoadingDialog(activity, activity.getString(R.string.resetting_pwd));

    }
}
