/*
 * Shows a rename dialog for one entry of nameMap that belongs to a scene. While the user types, it
 * warns about rejected characters and about names already used as keys. On save it strips and
 * shortens the name, tells SceneManager about a changed name, and passes the value stored under
 * the old name, the new name and a duplicate flag to MapRenameCallback. nameMap itself is only
 * read here.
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

import com.calvito.lskj_base.yk.scene.SceneManager;
import com.zalsatec.sdk.lskj.AppResources;
import com.zalsatec.sdk.lskj.service.YkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MapRenameDialog {
    private String sceneId;

    private Context context;
    /**
     * Only its keys and the value under oldName are read.
     */
    private LinkedHashMap<String, Object> nameMap = new LinkedHashMap<>();
    private MapRenameCallback callback;
    private String oldName;

    public MapRenameDialog(Context context, String sceneId, String oldName, LinkedHashMap<String, Object> nameMap, MapRenameCallback callback) {
        this.context = context;
        this.nameMap = nameMap;
        this.oldName = oldName;
        this.callback = callback;
        this.sceneId = sceneId;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(AppResources.StringResources.yk_rename));
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutResources.yk_dialog_study_rename, null, false);
        final EditText editText = view.findViewById(AppResources.IdResources.et_key_name);
        TextView tvShowError = view.findViewById(AppResources.IdResources.tv_show_error);
        editText.setText(oldName);
        editText.setSelection(oldName.length());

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
                // The text is cut to 6 characters like the saved name, so the duplicate warning
                // checks the same text that save will use.
                if (outText.length() > 6) {
                    outText = outText.substring(0, 6);
                }

                // 检测是否中英文
                if (YkUtils.hasSpecialChars) {
                    tvShowError.setVisibility(View.VISIBLE);
                    tvShowError.setText(context.getString(AppResources.StringResources.yk_name_onle_hanzi_num_az));
                } else {
                    // INVISIBLE keeps the error line's space, so the layout does not shift as
                    // warnings come and go.
                    tvShowError.setVisibility(View.INVISIBLE);
                }

                // 检测keyName是否存在
                ArrayList<String> keys = new ArrayList<>(nameMap.keySet());
                // When the text equals oldName and oldName is a key, the overwrite notice appears
                // even though nothing is being renamed.
                boolean isExits = false;
                for (String key : keys) {
                    if (outText.equals(key)) {
                        isExits = true;
                        break;
                    }
                }

                if (isExits) {
                    tvShowError.setVisibility(View.VISIBLE);
                    tvShowError.setText(context.getString(AppResources.StringResources.yk_name_exist_rename_else_save_cover));
                } else {
                    if (!YkUtils.hasSpecialChars) {
                        tvShowError.setVisibility(View.INVISIBLE);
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
                String keyName = editText.getText().toString().trim();

                keyName = YkUtils.stripPunctuation(keyName);

                // name 位数限制 切断输出
                if (keyName.length() > 6) {
                    keyName = keyName.substring(0, 6);
                }

                // Computed the same way as the live check; with an unchanged name that is a key,
                // isExist is true.
                boolean isExist = false;
                // 是否重名
                ArrayList<String> keys = new ArrayList<>(nameMap.keySet());
                for (String key : keys) {
                    if (keyName.equals(key)) {
                        isExist = true;
                        break;
                    }
                }

                // The scene rename happens only for a changed name and before the callback, so the
                // callback sees the scene already updated.
                if (!oldName.equals(keyName)) {
                    // 名称改变时更新场景中的名称
                    SceneManager.getInstance().rename(sceneId, oldName, keyName);
                }

                // Looked up by the old name; this is null if oldName is not a key.
                Object data = nameMap.get(oldName);
                callback.onRename(data, keyName, isExist);

                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public interface MapRenameCallback {
        void onRename(Object data, String name, boolean isExist);
    }
}
