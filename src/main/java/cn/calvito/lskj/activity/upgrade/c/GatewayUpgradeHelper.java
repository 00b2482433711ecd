/*
 * Decides whether a gateway should be offered a firmware upgrade from a pair of cached bin files
 * and, if so, shows a confirmation dialog that launches UpdateGatewayActivity. checkGatewayVersion
 * is the entry point: TCP gateways are checked by hasValidTcpBin and other gateways by
 * findLocalBin. Both checks validate the bin file's header, MD5 checksum, region and build number,
 * and on success they set newBinName; findLocalBin also sets aesEnabled. A Message to the handler
 * then shows the dialog with the stored context. Confirming the dialog copies newBinName (and
 * aesEnabled on the non-TCP path) into the intent and then clears them, so a check must run before
 * each confirmation that relies on them.
 */
package cn.calvito.lskj.activity.upgrade.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.calvito.le_android_sdk.command.FirmwareCache;
import cn.calvito.le_android_sdk.command.Md5Util;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.activity.upgrade.ui.UpdateGatewayActivity;

import com.huayilighting.smart.R;

import java.io.File;

/**
 * 本地网关升级辅助类
 */
public class GatewayUpgradeHelper {
    /**
     * Created lazily by getInstance and shared by all callers, so its fields carry state from one
     * check to the next.
     */
    public static GatewayUpgradeHelper instance;
    /**
     * This is the file read for verification: the B file for versions containing "A", and the A
     * file for versions containing "B".
     */
    private String binFileName = "";
    /**
     * Set only when a bin passes every check, sent as the NEW_BIN extra, and reset to "" right
     * after each launch.
     */
    private String newBinName = "";
    /**
     * Set only by findLocalBin, sent as the AES extra by startUpdateWithSelect, and reset to false
     * there.
     */
    private boolean aesEnabled;// 是否使用AES 加密
    private String title;
    private AlertDialog dialog;
    /**
     * Saved by checkGatewayVersion so that the handler can build the dialog on this context later.
     */
    private Context context;
    /**
     * Stores the flag folderStr + "bin", which must be true before any cached bins are examined;
     * the checks set it back to false when the folder contents are bad.
     */
    public SharedPreferences prefs;

    /**
     * Opening the "get_share" preferences through SdkApplication.instance requires that instance
     * to be set before the first getInstance call.
     */
    private GatewayUpgradeHelper() {
        prefs = SdkApplication.instance.getSharedPreferences("get_share", Context.MODE_PRIVATE);
    }

    /**
     * Constructing the instance also creates the handler field, which binds to the looper of the
     * calling thread.
     */
    public static GatewayUpgradeHelper getInstance() {
        if (instance == null) {
            instance = new GatewayUpgradeHelper();
        }
        return instance;
    }

    /**
     * The select string is "ip,id,ver" as built by checkGatewayVersion. An Activity context
     * launches with request code 1999 so a result can return to it; any other context uses a plain
     * startActivity, which returns no result.
     */
    private void startUpdateWithSelect(Context context, String select) {
        Intent intent = new Intent(context, UpdateGatewayActivity.class);
        intent.putExtra("select", select);
        intent.putExtra("AES", aesEnabled);
        intent.putExtra("NEW_BIN", newBinName);
        // The intent already holds copies of both values, so resetting them here does not change
        // what the activity receives.
        aesEnabled = false;
        newBinName = "";
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1999);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Unlike the select path, this sends no AES extra and leaves aesEnabled untouched; only
     * newBinName is cleared.
     */
    private void startUpdateForTcp(Context context, boolean isTCP) {
        Intent intent = new Intent(context, UpdateGatewayActivity.class);
        intent.putExtra("isTCP", isTCP);
        intent.putExtra("NEW_BIN", newBinName);
        newBinName = "";
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1999);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Returns 2 when the cached bin for this version passes the region, checksum and newer-build
     * checks, and 0 in every other case, including exceptions that are caught inside.
     */
    private int findLocalBin(String versionStr) {
        // 查询本地 application 下面的文件夹是否存在
        int result = 0;
        // The last three characters name both the private folder and the preference keys; for a
        // version ending "M21" the key is "M21bin".
        String folderStr = versionStr.substring(versionStr.length() - 3);
        // 本地  false
        if (!prefs.getBoolean(folderStr + "bin", false)) {
            // When the flag is false or absent, the method returns at once without touching any
            // files.
            return 0;
        } else {

            File pathFile = SdkApplication.instance.getDir(folderStr, Context.MODE_PRIVATE);
            if (!pathFile.exists()) {
                // 不存在就新建一个，同时设置 prefs  false
                pathFile.mkdir();
                prefs.edit().putBoolean(folderStr + "bin", false).commit();
                return 0;
            } else {
                File[] files = pathFile.listFiles();
                //检查 下面是否有 2 个bin 文件
                if (files == null || files.length != 2) {
                    prefs.edit().putBoolean(folderStr + "bin", false).commit();//bin 格式不正确，则设置 prefs false
                    // 不正确，设置 prefs false ，同时删除文件夹下所有文件
                    if (files == null) {
                        return 0;
                    } else {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                    return 0;
                } else {
                    String fileAName = null;
                    String fileBName = null;
                    // Files are sorted by whether their name contains an uppercase "A". If both
                    // names contain one, fileBName stays null and the method returns 0.
                    for (File f : files) {
                        if (f.getName().contains("A")) {
                            fileAName = f.getName();
                        } else {
                            fileBName = f.getName();
                        }
                    }
                    if (fileAName == null || fileBName == null) {
                        return 0;
                    }

                    // Characters 6 to 11 hold the build number and the rest is the region. These
                    // are parsed outside the try block, so a non-numeric value throws to the
                    // caller of checkGatewayVersion. Example: "iA1040000120M21" gives build 120
                    // and region "M21".
                    String localRegion = versionStr.substring(12);
                    int localBuild = Integer.parseInt(versionStr.substring(6, 12));
                    // 网关 ver 含 A 时读取非 A 的 bin，含 B 时读取 A 的 bin
                    if (versionStr.contains("A")) {
                        binFileName = fileBName;
                    } else if (versionStr.contains("B")) {
                        binFileName = fileAName;
                    } else {
                        return 0;
                    }

                    String binPath = pathFile.getPath() + "/" + binFileName;
                    try {
                        byte[] all = FirmwareCache.readFileBytes(binPath);
                        // A file of at least 64 bytes is needed to hold the 32-byte header and the
                        // 32-byte checksum.
                        if (all.length < 64) {//bin 文件本身可能就不全
                            // 不正确，设置 prefs false ，同时删除文件夹下所有文件
                            prefs.edit().putBoolean(folderStr + "bin", false).commit();
                            for (File file : files) {
                                file.delete();
                            }
                        } else {
                            // Bytes 0 to 31 are header text, bytes 32 to 63 are checksum text, and
                            // the rest is the payload. For example, a 1064-byte file has a
                            // 1000-byte payload.
                            byte[] headerBytes = new byte[32];
                            byte[] checkSum = new byte[32];
                            byte[] payload = new byte[all.length - 64];
                            System.arraycopy(all, 0, headerBytes, 0, 32);
                            System.arraycopy(all, 32, checkSum, 0, 32);
                            System.arraycopy(all, 64, payload, 0, all.length - 64);

                            // The checksum text is not trimmed, so it must equal
                            // Md5Util.md5Hex(payload) exactly. The region is trimmed of header
                            // padding but is compared with the untrimmed tail of versionStr.
                            String headerStr = new String(headerBytes);
                            String realSum = new String(checkSum);
                            String region = headerStr.substring(12).trim();
                            String sum = Md5Util.md5Hex(payload);
                            int binBuild = Integer.parseInt(headerStr.substring(6, 12));
                            // 判断指定 bin 文件 的 校验码 是否正确，不正确，设置 prefs false ，同时删除文件夹下所有文件
                            if (region.equals(localRegion) && realSum.equals(sum) && binBuild - localBuild > 0) {
                                // The upgrade file is picked from the header's own "A" test, not
                                // from binFileName.
                                if (headerStr.contains("A")) {
                                    newBinName = fileAName;
                                } else {
                                    newBinName = fileBName;
                                }
                                // AES is enabled when the region contains "M21" or when characters
                                // 2 to 4 of the version parse to more than 103; for example, "104"
                                // enables it.
                                if (region.contains("M21")) {
                                    aesEnabled = true;
                                } else if (Integer.parseInt(versionStr.substring(2, 5)) > 103) {
                                    aesEnabled = true;
                                } else {
                                    aesEnabled = false;
                                }
                                result = 2;
                            }
                            // 校验码不正确，设置 prefs false ，同时删除文件夹下所有文件
                            else if (!realSum.equals(sum)) {
                                prefs.edit().putBoolean(folderStr + "bin", false).commit();
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            return result;
        }
    }


    /**
     * 比对 本地和 网络 bin文件 地区匹配，校验和正确，网关版本小于 bin 文件版本，返回 true
     */
    private boolean hasValidTcpBin(GatewayInfo info, Context context) {
        String versionStr = info.getVer();

        String folderStr = versionStr.substring(versionStr.length() - 3);
        // 本地  false
        if (!prefs.getBoolean(folderStr + "bin", false)) {
            return false;
        } else {
            File pathFile = SdkApplication.instance.getDir(folderStr, Context.MODE_PRIVATE);
            if (!pathFile.exists()) {
                // 不存在就新建一个，同时设置 prefs  false
                pathFile.mkdir();
                prefs.edit().putBoolean(folderStr + "bin", false).commit();
                return false;
            } else {
                File[] files = pathFile.listFiles();
                //检查 下面是否有 2 个bin 文件
                if (files == null || files.length != 2) {
                    prefs.edit().putBoolean(folderStr + "bin", false).commit();//bin 格式不正确，则设置 prefs false
                    // 不正确，设置 prefs false ，同时删除文件夹下所有文件
                    if (files == null) {
                        return false;
                    } else {
                        for (File file : files) {
                            file.delete();
                        }
                        return false;
                    }
                } else {
                    String fileAName = null;
                    String fileBName = null;
                    for (File f : files) {
                        if (f.getName().contains("A")) {
                            fileAName = f.getName();
                        } else {
                            fileBName = f.getName();
                        }
                    }
                    if (fileAName == null || fileBName == null) {
                        return false;
                    }

                    String localRegion = info.getVer().substring(12);
                    int localBuild = Integer.parseInt(info.getVer().substring(6, 12));
                    // 网关 ver 含 A 时读取非 A 的 bin，含 B 时读取 A 的 bin
                    if (info.getVer().contains("A")) {
                        binFileName = fileBName;
                    } else if (info.getVer().contains("B")) {
                        binFileName = fileAName;
                    } else {
                        return false;
                    }

                    String binPath = pathFile.getPath() + "/" + binFileName;
                    try {
                        byte[] all = FirmwareCache.readFileBytes(binPath);
                        if (all.length < 64) {//bin 文件本身可能就不全
                            // 不正确，设置 prefs false ，同时删除文件夹下所有文件
                            prefs.edit().putBoolean(folderStr + "bin", false).commit();
                            for (File file : files) {
                                file.delete();
                            }
                        } else {
                            byte[] headerBytes = new byte[32];
                            byte[] checkSum = new byte[32];
                            byte[] payload = new byte[all.length - 64];
                            System.arraycopy(all, 0, headerBytes, 0, 32);
                            System.arraycopy(all, 32, checkSum, 0, 32);
                            System.arraycopy(all, 64, payload, 0, all.length - 64);

                            String headerStr = new String(headerBytes);
                            String realSum = new String(checkSum);
                            String region = headerStr.substring(12).trim();
                            String sum = Md5Util.md5Hex(payload);
                            int binBuild = Integer.parseInt(headerStr.substring(6, 12));
                            // 判断指定 bin 文件 的 校验码 是否正确，不正确，设置 prefs false ，同时删除文件夹下所有文件
                            if (region.equals(localRegion) && realSum.equals(sum) && binBuild - localBuild > 0) {
                                if (headerStr.contains("A")) {
                                    newBinName = fileAName;
                                } else {
                                    newBinName = fileBName;
                                }
                                // Returns as soon as newBinName is set; every other outcome,
                                // including caught exceptions, reaches the false at the end.
                                return true;
                            }
                            // 校验码不正确，设置 prefs false ，同时删除文件夹下所有文件
                            else if (!realSum.equals(sum)) {
                                prefs.edit().putBoolean(folderStr + "bin", false).commit();
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return false;
        }
    }

    /***
     *
     * @param layoutId
     * @param select  网关信息 ip,id,ver；为 null 时走 TCP 升级
     * @param msg
     * @param context
     */
    protected void showUpgradeDialog(int layoutId, final String select, String msg, final Context context) {
        dismissDialog();
        View view = View.inflate(context, layoutId, null);
        dialog = new android.app.AlertDialog.Builder(context)
                .setView(view).create();
        dialog.show();
        TextView tvDialogMessage = view.findViewById(R.id.show_message);
        TextView tvResult = view.findViewById(R.id.result);
        TextView tvCancel = view.findViewById(R.id.cancel);

        if (msg.length() != 0) {
            tvDialogMessage.setText(msg);
        }

        // A null select starts the TCP update with isTCP set to true; any other value is passed on
        // as the "ip,id,ver" selection.
        tvResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (select == null) {
                    startUpdateForTcp(context, true);
                } else {
                    startUpdateWithSelect(context, select);
                }

            }
        });
        // Cancelling only closes the dialog, so newBinName and aesEnabled keep their values until
        // the next launch or check.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * Gateways whose version contains "M21" and whose id has "8" as its seventh character are
     * skipped before any state changes. For example, an id beginning "ABCDEF8" is skipped.
     */
    public void checkGatewayVersion(GatewayInfo info, Context context) {
        if (info.getVer().contains("M21") && info.getId().substring(6, 7).equals("8")) {
            return;
        }
        // 保存context 对象
        this.context = context;
        // tcp 升级
        if (info.isTCP()) {
            // 判断是否存在 bin ，存在则显示dialog
            if (hasValidTcpBin(info, context)) {
                String folderStr = info.getVer().substring(info.getVer().length() - 3);

                // TCP messages carry only the folder name, and the handler then shows the dialog
                // with a null select.
                Message message = new Message();
                message.what = 1;
                message.obj = folderStr;
                handler.sendMessage(message);
            }
        } else {
            // Mode 2 is tested first, so in that mode findLocalBin does not run and none of its
            // file cleanup happens.
            if (info.getMode() == 2 || findLocalBin(info.getVer()) == 0) {
                return;
            }

            StringBuffer bindBuffer = new StringBuffer();
            bindBuffer.append(info.getIp());
            bindBuffer.append(",");
            bindBuffer.append(info.getId());
            bindBuffer.append(",");
            bindBuffer.append(info.getVer());
            // Versions starting with "i" post message 2 and all others post message 3; the handler
            // shows the same must-upgrade layout for both.
            if (info.getVer().substring(0, 1).equals("i")) {
                title = info.getTitle();

                String folderStr = info.getVer().substring(info.getVer().length() - 3);

                Message message = new Message();
                message.what = 2;
                // The payload is "folder#ip,id,ver". The handler splits it on "#" and uses only
                // parts 0 and 1, so a "#" inside ip, id or ver would cut the selection short.
                message.obj = folderStr+"#"+ bindBuffer.toString();
                handler.sendMessage(message);
            } else {
                title = info.getTitle();

                String folderStr = info.getVer().substring(info.getVer().length() - 3);
                Message message = new Message();
                message.what = 3;
                message.obj = folderStr +"#" + bindBuffer.toString();
                handler.sendMessage(message);
            }

        }
    }

    //异步执行
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what ==1) {
                String folderStr = (String) msg.obj;
                showUpgradeDialog(R.layout.dialog_hint_gateway_upgrade, null, SdkApplication.instance.sharedPreferences.getString(folderStr + "txt", ""), context);
            }

            if (msg.what ==2 ){
                String message = (String)msg.obj;
                String[] splitMsg = message.split("#");
                String folderStr = splitMsg[0];
                String packInfo = splitMsg[1];
                showUpgradeDialog(R.layout.dialog_hint_gateway_must_upgrade, packInfo, SdkApplication.instance.sharedPreferences.getString(folderStr + "txt", ""), context);
            }

            else if (msg.what==3){
                String message = (String)msg.obj;
                String[] splitMsg = message.split("#");
                String folderStr = splitMsg[0];
                String packInfo = splitMsg[1];
                if (aesEnabled) {
                    showUpgradeDialog(R.layout.dialog_hint_gateway_must_upgrade, packInfo, SdkApplication.instance.sharedPreferences.getString(folderStr + "txt", ""), context);
                } else {
                    showUpgradeDialog(R.layout.dialog_hint_gateway_must_upgrade, packInfo, SdkApplication.instance.sharedPreferences.getString(folderStr + "txt", ""), context);
                }
            }
        }
    };

    /**
     * Does nothing when no dialog exists or it is already hidden; the reference is dropped only
     * after a dismiss.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
