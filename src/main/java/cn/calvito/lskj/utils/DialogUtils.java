/*
 * Builds the app's Android dialogs from layout resources, all using the CustomDialog style. Most
 * factories pass a layout and a size to createDialogWithSize or createDialogWithWidth, which
 * inflate the layout, set it as content and size the window through DensityUtils.dp2px. The caller
 * then sets gravity, fills text views and wires buttons. Several add-device factories reuse one
 * layout and overwrite its title, step texts and button label. No factory calls show(), so the
 * caller shows the returned dialog; nothing is kept between calls.
 */
package cn.calvito.lskj.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.adapter.GoodsAdapter;
import cn.calvito.lskj.adapter.PhoneWarnAdapter;
import cn.calvito.lskj.base.Goods;
import cn.calvito.lskj.base.MyBaseDialog;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

import java.util.List;

/**
 * 弹出框utils
 */

public class DialogUtils {


    public static Dialog createNotifyDialog(Context context) {
        // The width argument is seven eighths of DensityUtils.getScreenWidth, truncated to int;
        // for example, 1080 gives 945. It is then handed to createDialogWithWidth, which runs it
        // through dp2px.
        final Dialog dialog = DialogUtils.createDialogWithWidth(context, R.layout.dialog_notify_widget_button, (int )(DensityUtils.getScreenWidth(context)*7.f /8));
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Only the cancel button is wired, and it just dismisses the dialog; any other button in
        // the layout needs a listener from the caller.
        dialog.findViewById(R.id.dialog_edit_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 根据布局文件和设置的宽度创建dialog
     *
     * @param context 上下文
     * @param resId   布局文件id
     * @param width   dialog的宽度
     * @return
     */
    public static Dialog createDialogWithWidth(Context context, int resId, int width) {
        // The layout is inflated with no parent, so its root layout params are dropped; the window
        // size set below decides the dialog's size.
        View viewScanMode = View.inflate(context, resId, null);
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(viewScanMode);
        // Changes to this attributes object only reach the window when setAttributes is called
        // below.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The width argument is treated as dp and converted to pixels by DensityUtils.dp2px.
        p.width = DensityUtils.dp2px(context, width);    //宽度
        // The height follows the inflated content, so only the width is fixed.
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度
        dialog.getWindow().setAttributes(p);     //设置生效
        return dialog;
    }


    /**
     * Same steps as createDialogWithWidth, but the height is also a fixed dp value converted to
     * pixels.
     */
    public static Dialog createDialogWithSize(Context context, int resId, int width, int height) {
        View viewScanMode = View.inflate(context, resId, null);
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(viewScanMode);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = DensityUtils.dp2px(context, width);    //宽度
        p.height = DensityUtils.dp2px(context, height);    //高度
        dialog.getWindow().setAttributes(p);     //设置生效
        return dialog;
    }

    /**
     * 两个按钮的dialog
     *
     * @param context
     * @param title
     * @param msg
     */
    public static Dialog createTwoButtonDialogByRes(Context context, int title, int msg, int cancel, int ok) {
        // Resolves all four string resource ids and delegates; an id that doesn't exist makes
        // getString throw Resources.NotFoundException.
        return createTwoButtonDialog(context, context.getString(title), context.getString(msg), context.getString(cancel), context.getString(ok));
    }


    public static Dialog createLoadingDialog(Context context, String msg) {
        // This is a fixed 220 by 80 dp box with no buttons wired, so the caller must dismiss it
        // when the work ends.
        Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_loading, 220, 80);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.dialog_loading_hint_txt)).setText(msg);
        return dialog;
    }

    public static Dialog createEditNameDialog(Context context, String title, String hint) {
        // Only cancel is wired; the caller sets the confirm listener and reads the typed name by
        // looking up the edit view on the returned dialog.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_with_edit_name, 280, 160);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.dialog_edit_title_txt)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_edit_name_edit)).setHint(hint);
        dialog.findViewById(R.id.dialog_edit_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Does the same sizing as createDialogWithWidth at 300 dp, written inline, then centers the
     * dialog and fills the title, message and both button labels.
     */
    public static Dialog createTwoButtonDialog(Context context, String title, String msg, String cancel, String ok) {
        View viewScanMode = View.inflate(context, R.layout.dialog_two_btn, null);
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(viewScanMode);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = DensityUtils.dp2px(context, 300);    //宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.dialog_two_btn_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_two_btn_content)).setText(msg);
        ((TextView) dialog.findViewById(R.id.dialog_two_btn_canlce)).setText(cancel);
        ((TextView) dialog.findViewById(R.id.dialog_two_btn_ok)).setText(ok);

        // Only cancel gets a listener here; the ok button does nothing until the caller sets one,
        // as createLoginHintDialog does.
        dialog.findViewById(R.id.dialog_two_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        return dialog;
    }

    /**
     * 列表 dialog
     * @param context
     * @param sdata
     * @param lastCount
     * @return
     */
    public static MyBaseDialog createWarnListDialog(Context context, List<String> sdata, String lastCount) {
        // The list dialog is built on MyBaseDialog rather than a plain Dialog, with the same
        // CustomDialog style.
        MyBaseDialog mDialogNotify = new MyBaseDialog(context,R.style.CustomDialog);
        View view = View.inflate(context, R.layout.dialog_phone_warn_list, null);
        mDialogNotify.setContentView(view);
        ListView listView= (ListView) mDialogNotify.findViewById(R.id.dialog_phone_warn_lv);

        //设置宽度
        Window window = mDialogNotify.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // The width follows the content of the list layout.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // More than seven rows fixes the height at 430 dp so the list scrolls inside it. For
        // example, 8 rows give 430 dp, while 7 rows wrap to the content.
        if (sdata.size()>7){
            lp.height = DensityUtils.dp2px(context, 430);
        }else {
            lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
        }

        window.setAttributes(lp);
        // The adapter gets the caller's list as it is; this method does no copying or filtering.
        PhoneWarnAdapter adapter = new PhoneWarnAdapter(context,sdata);
        listView.setAdapter(adapter);


        TextView tvCount= (TextView) mDialogNotify.findViewById(R.id.tv_dialog_voicnotifycount);
        // The count string is shown exactly as passed, between the fixed label and the unit.
        tvCount.setText("剩余次数: "+lastCount+" 次");
        // lastCount must parse as an integer, or Integer.valueOf throws NumberFormatException. A
        // value below 5 turns the text red; for example, "4" is red and "5" keeps the layout's
        // colour.
        if (Integer.valueOf(lastCount) < 5){
            tvCount.setTextColor(context.getResources().getColor(R.color.red));
        }

        return mDialogNotify;
    }
    /**
     * 通话点数包列表 dialog
     * @param context
     * @return
     */
    public static MyBaseDialog createGoodsSelectDialog(Context context, List<Goods> goodsList, String phone, GoodsAdapter.OnGoodsClickListener onClickListener) {
        MyBaseDialog mDialogNotify = new MyBaseDialog(context,R.style.CustomDialog);
        View view = View.inflate(context, R.layout.dialog_select_phone_package, null);
        mDialogNotify.setContentView(view);

        WindowManager.LayoutParams p = mDialogNotify.getWindow().getAttributes();  //获取对话框当前的参数值
        // Fixed 320 by 260 dp window.
        p.width = DensityUtils.dp2px(context, 320f);    //宽度
        p.height = DensityUtils.dp2px(context, 260);    //高度
        mDialogNotify.getWindow().setAttributes(p);     //设置生效

        // Splits the phone number into 3, 4 and remaining digits; for example, "13812345678"
        // becomes "138-1234-5678". The number needs at least 7 characters or substring throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        phone = phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7, phone.length());
        ((TextView) mDialogNotify.findViewById(R.id.dialog_add_device_name_txt)).setText(phone);
        GridView gv = (GridView) mDialogNotify.findViewById(R.id.gv_dialog_phone_goods);
        GoodsAdapter adapter = new GoodsAdapter(context,goodsList);
        gv.setAdapter(adapter);
        // The caller's click listener is handed to the adapter, so goods taps go to the caller and
        // not to this dialog.
        adapter.setClickListener(onClickListener);
        return mDialogNotify;
    }

    public static Dialog createEditDeleteDialog(Context context) {
        // The width argument is the value from DensityUtils.getScreenWidth, and the height is 200
        // dp. No buttons are wired, so the caller handles every action.
        Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_edit_delete, (int) DensityUtils.getScreenWidth(context), 200);
        // Bottom gravity places it as a bottom sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    public static Dialog createHintDialog(Context context, String hint) {
        // Same 220 by 80 dp centered box as the loading dialog, with only a text and no buttons
        // wired.
        Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_hint, 220, 80);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.dialog_hint_txt)).setText(hint);
        return dialog;
    }

    public static Dialog createSexSelectDialog(Context context) {
        // No listeners are set; the caller wires the choices in dialog_sex_select and dismisses
        // the dialog.
        Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_sex_select, 240, 175);
        dialog.getWindow().setGravity(Gravity.CENTER);

        return dialog;
    }

    public static Dialog createWeekSelectDialog(Context context) {
        // Taller box (240 by 335 dp) for the week choices; the caller wires every control.
        Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_week_select, 240, 335);
        dialog.getWindow().setGravity(Gravity.CENTER);

        return dialog;
    }

    public static Dialog createLoginHintDialog(final Context context) {
        // Builds on createTwoButtonDialog, so title, message and labels come from string resources
        // and the window is 300 dp wide.
        final Dialog dialog = DialogUtils.createTwoButtonDialog(context, context.getString(R.string.dialog_hint_login_tilte), context.getString(R.string.dialog_hint_login_hint),
                context.getString(R.string.dialog_canlce_txt), context.getString(R.string.login_txt));
        // Setting a listener again replaces the one createTwoButtonDialog attached; the behaviour
        // stays a plain dismiss.
        dialog.findViewById(R.id.dialog_two_btn_canlce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //前往登录
                Intent intent = new Intent(context, LoginActivity.class);
                // Passes the boolean extra HasHome as true to the login screen.
                intent.putExtra("HasHome", true);
                // The intent has no FLAG_ACTIVITY_NEW_TASK, so context must be an Activity for
                // startActivity to work.
                context.startActivity(intent);
                // Dismisses only after the login screen is started.
                dialog.dismiss();
            }
        });

        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    public static Dialog createSelectPhotoDialog(Context context) {
        // The width argument is the screen width value, and the height is 140 dp, centered; the
        // caller wires the photo choices.
        Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_select_photo, (int) DensityUtils.getScreenWidth(context), 140);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    public static Dialog createAddSecurityDialog(Context context) {
        // Bottom sheet 248 dp high; only the cancel text is wired here.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_add_security, (int) DensityUtils.getScreenWidth(context), 248);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.findViewById(R.id.dialog_add_security_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog createAddSecurityHintDialog(final Context context) {
        // This layout is shared by the next four methods, which overwrite its texts. This method
        // keeps the layout's own texts: OK dismisses, and help opens HelpActivity.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_hint_add_security, 320, 260);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.findViewById(R.id.dialog_security_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_add_security_help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page address goes to HelpActivity in the URL extra; the dialog closes
                // after the screen starts.
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("URL", "http://help.example/problem.php");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        return dialog;
    }


    public static Dialog createInfraredAddDialog(final Context context) {
        // Same layout and size as the add-security dialog; only the title, the two step lines and
        // the OK label change, taken from string resources.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_hint_add_security, 320, 260);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.findViewById(R.id.dialog_security_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_txt)).setText(R.string.add_infrared_txt);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_one_txt)).setText(R.string.add_infrared_step_one);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_two_txt)).setText(R.string.add_infrared_step_two);
        ((Button) dialog.findViewById(R.id.dialog_security_ok_btn)).setText(R.string.add_intelligent_switch_ok);
        // The help link behaves as in the add-security dialog.
        dialog.findViewById(R.id.dialog_add_security_help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("URL", "http://help.example/problem.php");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static Dialog createCurtainAddDialog(final Context context) {
        // Same layout as the add-security dialog, filled with curtain texts from string resources.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_hint_add_security, 320, 260);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.findViewById(R.id.dialog_security_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_txt)).setText(R.string.add_curtain_txt);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_one_txt)).setText(R.string.add_curtain_step_one);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_two_txt)).setText(R.string.add_curtain_step_two);
        ((Button) dialog.findViewById(R.id.dialog_security_ok_btn)).setText(R.string.add_intelligent_switch_ok);
        // The help link behaves as in the add-security dialog.
        dialog.findViewById(R.id.dialog_add_security_help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("URL", "http://help.example/problem.php");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static Dialog createSwitchAddDialog(final Context context) {
        // The texts are set before the listeners here; the order does not matter because each step
        // touches different parts of the view.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_hint_add_security, 320, 260);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_txt)).setText(R.string.add_intelligent_switch_txt);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_one_txt)).setText(R.string.add_intelligent_switch_step_one);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_two_txt)).setText(R.string.add_intelligent_switch_step_two);
        ((Button) dialog.findViewById(R.id.dialog_security_ok_btn)).setText(R.string.add_intelligent_switch_ok);
        dialog.findViewById(R.id.dialog_security_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The help link behaves as in the add-security dialog.
        dialog.findViewById(R.id.dialog_add_security_help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("URL", "http://help.example/problem.php");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 门磁添加弹出框
     *
     * @param context
     * @return
     */
    public static Dialog createDoorContactAddDialog(final Context context) {
        // Same shared layout; the second step line and the OK label are fixed Chinese literals
        // instead of string resources.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_hint_add_security, 320, 260);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_txt)).setText(R.string.add_door_contact_txt);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_one_txt)).setText(R.string.add_door_contact_step_one);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_two_txt)).setText("2.直到指示灯闪烁后松开)");
        ((Button) dialog.findViewById(R.id.dialog_security_ok_btn)).setText("OK,已经添加成功");
        dialog.findViewById(R.id.dialog_security_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The help link behaves as in the add-security dialog.
        dialog.findViewById(R.id.dialog_add_security_help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("URL", "http://help.example/problem.php");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 其他设备添加弹出框
     *
     * @param context
     * @return
     */
    public static Dialog createOtherDeviceAddDialog(final Context context) {
        // Same shared layout, with the title, steps and OK label set as fixed Chinese literals.
        final Dialog dialog = DialogUtils.createDialogWithSize(context, R.layout.dialog_hint_add_security, 320, 260);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_txt)).setText("添加其他设备");
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_one_txt)).setText("1.请按照对应设备说明书,让设备进入配网状态");
        ((TextView) dialog.findViewById(R.id.dialog_add_device_name_two_txt)).setText("2.等待设备添加成功");
        ((Button) dialog.findViewById(R.id.dialog_security_ok_btn)).setText("OK,设备已经出现在列表当中");
        dialog.findViewById(R.id.dialog_security_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // GONE hides the help link and also removes its space from the layout.
        dialog.findViewById(R.id.dialog_add_security_help_tv).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_add_security_help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                intent.putExtra("URL", "http://help.example/problem.php");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
