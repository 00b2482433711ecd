/*
 * Shows a rename dialog for a name tied to a scene and applies the change through SceneManager.
 * While the user types, it checks the stripped text against names loaded through the database DAO
 * and against the special-character flag, and builds one error line from both checks. On save, a
 * changed name goes to SceneManager.rename and then to RenameCallback; an unchanged name just
 * closes the dialog.
 */
package com.zalsatec.sdk.lskj.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.database.DaoSessionManager;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.lang.reflect.Type;
import java.util.List;

public class RenameDialog {
    private String sceneId;
    private String oldName;
    private Context context;
    private RenameCallback callback;



    public RenameDialog(Context context, String sceneId, String oldName, RenameCallback callback) {
        this.sceneId = sceneId;
        this.oldName = oldName;
        this.context = context;
        this.callback = callback;
    }

    public void show() {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(AppResources.StringResources.yk_rename));
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutResources.yk_dialog_study_rename, null, false);
        final EditText editText = view.findViewById(AppResources.IdResources.et_key_name);
        TextView tvShowError = view.findViewById(AppResources.IdResources.tv_show_error);
        // 显示提示文本
        TextView tvShowTip = view.findViewById(AppResources.IdResources.tv_show_tip);
        // The tip has its own view, so it stays visible while tvShowError is cleared and refilled.
        tvShowTip.setVisibility(View.VISIBLE);
        tvShowTip.setText(AppResources.StringResources.yk_tip_only_hanzi_za_num);

        // A null oldName leaves the field empty, and saving then always takes the rename path
        // because no text equals null.
        if (oldName != null) {
            editText.setText(oldName);
            editText.setSelection(oldName.length());
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String outText = YkUtils.stripPunctuation(editText.getText().toString().trim());

                boolean isExist = false;// 名称是否存在
                List<String> names;// 所有的名字列表
                // Every change reloads all entries from the DAO, turns the list into a string and
                // parses it with Gson as a list of strings; the names checked are whatever that
                // parse yields.
                String data = DaoSessionManager.getInstance(context).getDaoSession().getMyRemoteControlEntryDao().loadAll().toString();
                Type type = new TypeToken<List<String>>() {
                }.getType();
                names = new Gson().fromJson(data,type);
                // 判断名称是否存在
                for (String name : names) {
                    if (outText.equals(name)) {
                        isExist = true;
                        break;
                    }
                }

                // 检测是否中英文
                if (YkUtils.hasSpecialChars) {
                    tvShowError.setVisibility(View.VISIBLE);
                    tvShowError.setText(context.getString(AppResources.StringResources.yk_name_onle_hanzi_num_az));
                } else {
                    tvShowError.setVisibility(View.GONE);
                    tvShowError.setText("");
                }
                // 名称已存在且不是原名称时追加提示
                if (isExist && !outText.equals(oldName)) {
                    tvShowError.setVisibility(View.VISIBLE);
                    tvShowError.append(context.getString(AppResources.StringResources.yk_name_exist_rename_else_save_cover));
                } else {
                    if (!YkUtils.hasSpecialChars) {
                        tvShowError.setVisibility(View.GONE);
                        tvShowError.setText("");
                    }
                }
            }
        });

        builder.setView(view);
        builder.setNegativeButton(context.getString(AppResources.StringResources.yk_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(context.getString(AppResources.StringResources.yk_dialog_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // No length limit is applied to this name.
                String outText = editText.getText().toString().trim();
                outText = YkUtils.stripPunctuation(outText);
                // The comparison uses the stripped text, so adding only punctuation to the old
                // name counts as unchanged and triggers no callback.
                if (outText.equals(oldName)) {
                    // 名字未改变
                    dialogInterface.dismiss();
                } else {
                    // 改变数据
                    SceneManager.getInstance().rename(sceneId, oldName, outText);
                    // 刷新
                    callback.onRename(outText, false);
                    dialogInterface.dismiss();
                }
            }
        });
        builder.show();
    }

    public interface RenameCallback {
        /**
         * Called only when the saved name differs from oldName.
         */
        void onRename(String name, boolean isExist);
    }
}
