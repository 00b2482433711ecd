/*
 * Checks a server for a newer build of the app and, when one is reported, offers it in a dialog.
 * checkUpdate fills a parameter map and gives it, the query URL and a MyUpdateAppHttpUtil to the
 * update library's builder, then supplies an anonymous callback. The callback's a(String) turns
 * the server JSON into an UpdateAppBean by comparing version numbers, using getLocalVersionName
 * for the installed version, and its a(UpdateAppBean, manager) builds the prompt.
 */
package cn.calvito.lskj.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.UpdateBean;
import cn.calvito.lskj.constants.ServerUrls;
import com.calvito.lskj_base.ui.ToastUtils;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.vector.update_app.UpdateAppBean;

import java.util.HashMap;
import java.util.Map;

public class AppUpdater {

    public static void checkUpdate(final Activity activity, final boolean hintIsLast) {
        String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // MyUpdateAppHttpUtil.asyncGet reads only software_name and device_type from this map when
        // it builds the query URL, so the version entry is not sent by that path.
        Map<String, String> params = new HashMap<>();
        params.put("software_name", ServerUrls.projectCode);
        params.put("device_type", "0");
        params.put("version", "0");
        // new Handler() binds to the calling thread's looper, and MyUpdateAppHttpUtil posts its
        // download callbacks through it, so checkUpdate needs to run on a thread with a looper,
        // such as the main thread.
        new com.vector.update_app.b.a_2()
                //上下文环境
                .a(activity)
                .a(new MyUpdateAppHttpUtil(new Handler()))
                //设置请求url
                .c(ServerUrls.baseUrl + "IOTServer/upgrade/query_ver")
                .a(false)
                .a(params)
                .b(false)
                //设置头部
                .b(R.drawable.app_update_bg)
                //设置主题颜色
                .a(activity.getResources().getColor(R.color.colorPrimary))
                //下载保存的文件夹
                .a(dirpath)
                .j()
                .a(new com.vector.update_app.c() {
                    @Override
                    public void a() {
                    }

                    @Override
                    protected UpdateAppBean a(String result) {
                        // This bean is returned even when parsing fails: any exception in the try
                        // block, such as a null field or a non-numeric version, leaves it with no
                        // fields set.
                        UpdateAppBean updateAppBean = new UpdateAppBean();

                        try {
                            UpdateBean updateBean = new Gson().fromJson(result, UpdateBean.class);
                            String new_version = updateBean.getVersion();
                            String apkUrl = updateBean.getLocal();
                            String updateLog = updateBean.getUpdateNotes();
                            String local = getLocalVersionName();
                            // Versions are compared as integers with the dots removed: local
                            // "1.2.3" becomes 123 and server "1.2.4" becomes 124, so 124 > 123
                            // gives "Yes". An empty local version makes parseInt throw, which ends
                            // in the empty bean.
                            int t_local = Integer.parseInt(local.replace(".", ""));
                            int t_server = Integer.parseInt(new_version.replace(".", ""));
                            // The first character of the server path is dropped before appending,
                            // so "/apk/app.apk" becomes baseUrl followed by "apk/app.apk"; a null
                            // or empty path throws and yields the empty bean.
                            apkUrl = ServerUrls.baseUrl + apkUrl.substring(1, apkUrl.length());
                            updateAppBean
                                    //是否更新Yes,No
                                    .setUpdate(t_server > t_local ? "Yes" : "No")
                                    //新版本号
                                    .setNewVersion(new_version)
                                    //下载地址
                                    .setApkFileUrl(apkUrl)
                                    //更新内容
                                    .setUpdateLog(updateLog)
                                    //是否强制更新
                                    .setConstraint(false);
                        } catch (Exception e) {
                        }

                        return updateAppBean;
                    }

                    @Override
                    public void b() {
                    }

                    @Override
                    public void c() {
                        if (hintIsLast) {
                            ToastUtils.show(R.string.hint_is_lasted);
                        }
                    }

                    @Override
                    protected void a(UpdateAppBean updateApp, final com.vector.update_app.b updateAppManager) {
                        String targetSize = updateApp.getTargetSize();
                        String updateLog = updateApp.getUpdateLog();

                        // The message is the size line, a blank line, then the log: size "5M" and
                        // log "fixes" give "新版本大小：5M\n\nfixes". Either part is omitted when empty,
                        // so both empty leave the message empty.
                        String msg = "";

                        if (!TextUtils.isEmpty(targetSize)) {
                            msg = "新版本大小：" + targetSize + "\n\n";
                        }

                        if (!TextUtils.isEmpty(updateLog)) {
                            msg += updateLog;
                        }

                        new AlertDialog.Builder(activity)
                                .setTitle(String.format("是否升级到%s版本？", updateApp.getNewVersion()))
                                .setMessage(msg)
                                .setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateAppManager.c();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
    }


    /**
     * Returns the installed package's versionName, or "" when the lookup throws
     * NameNotFoundException; the integer comparison in checkUpdate cannot parse "", so that case
     * produces the empty result bean.
     */
    private static String getLocalVersionName() {
        PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
        String version = "";
        try {
            final PackageInfo info = packageManager.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
