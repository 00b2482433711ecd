/*
 * Shows the signed-in user's profile and lets the user change nickname, sex, birthday, address and
 * avatar. The delegate of type UserProfileActivity owns the views and dialogs, and it reports
 * edits back through UserProfileListener. Each edit rebuilds the full field string from the
 * UserInfo singleton and posts it on a worker thread; the worker's outcome returns through a
 * Handler that shows a toast and, on success, refetches the profile. An avatar comes from the
 * camera (request 100) or the gallery (request 200), is saved as a scaled copy under ImageCache,
 * goes through the system crop screen (request 300), and is then written as a PNG and sent in a
 * multipart upload. On Android 6.0 and later, camera and storage access are first checked with
 * AndPermission.
 */
package cn.calvito.lskj.activity.leftmenu.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.Error;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.ErrorUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import cn.calvito.lskj.utils.UserApi;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles taps on the delegate's rows and the delegate's profile callbacks. Every network call
 * runs on a new Thread and reaches the views only through handler.
 */
public class UserInfoActivity extends AppCompatActivityPresenter<UserProfileActivity> implements View
        .OnClickListener,
        UserProfileActivity.UserProfileListener {

    private ImageLoader imageLoader;
    /**
     * Set by the upload worker thread and read by handler for msgUploadFail, so it holds whatever
     * the most recent upload returned.
     */
    private Error error;
    /**
     * The path the camera writes to. It is set in openCamera and read again when request 100
     * returns.
     */
    private String tempIconPath;
    /**
     * Shown while a gallery image is scaled in the background (request 200) and dismissed when the
     * crop result (request 300) arrives.
     */
    private Dialog loadingDialog;
    /**
     * Message codes that worker threads send to handler, so toasts and view refreshes run on the
     * main thread.
     */
    private final int msgRefreshInfo = 1;
    private final int msgEditSuccess = 2;
    private final int msgEditFail = 3;
    private final int msgUploadSuccess = 4;
    private final int msgUploadFail = 5;
    /**
     * The last chosen birthday as year-month-day without zero padding. It starts from UserInfo's
     * age value and is changed by onBirthdaySet.
     */
    private String birthday = "";
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefreshInfo:
                    delegate.refreshUserInfo();
                    break;
                case msgEditSuccess:
                    showToast(getString(R.string.user_edit_success));
                    // A successful edit refetches the profile, which ends in msgRefreshInfo and
                    // redraws the fields; a successful upload does not refetch.
                    fetchUserInfo();
                    break;
                case msgEditFail:
                    showToast(getString(R.string.user_edit_fail));
                    break;
                case msgUploadSuccess:
                    showToast(getString(R.string.user_edit_success));
                    break;
                case msgUploadFail:
                    // error is still null if no upload has parsed a reply yet, and then the toast
                    // carries no server text.
                    if (error != null) {
                        showToast(getString(R.string.user_edit_fail) + error.getMsg());
                    } else {
                        showToast(getString(R.string.user_edit_fail));
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_userinfo);
        delegate.setTitle(getString(R.string.activity_user_info_title));
        imageLoader = ImageLoader.getInstance();
        // The profile is fetched only when there is a session token. The fields are drawn first
        // from the cached UserInfo and drawn again once the fetch posts msgRefreshInfo.
        if (MyApplication.session.getToken() != null) {
            fetchUserInfo();
        }
        birthday = UserInfo.getInstance().getAge();
        loadUserIcon();
        delegate.refreshUserInfo();
        loadingDialog = DialogUtils.createDialogWithSize(this, R.layout
                .dialog_loading_no_text, 80, 80);
    }

    @Override
    protected void initData() {
        // Row taps all go to onClick, which opens the matching dialog; the dialog results come
        // back through the callbacks registered with setListener.
        delegate.iconLayout.setOnClickListener(this);
        delegate.nikeNameLayout.setOnClickListener(this);
        delegate.sexLayout.setOnClickListener(this);
        delegate.birthdayLayout.setOnClickListener(this);
        delegate.phoneLayout.setOnClickListener(this);
        delegate.countryLayout.setOnClickListener(this);
        delegate.setListener(this);
    }

    @Override
    protected Class<UserProfileActivity> getDelegateClass() {
        return UserProfileActivity.class;
    }

    /**
     * Decodes the image behind imageUri at reduced size, then shrinks it further with
     * compressBitmap. The stream is opened twice: the first pass, with inJustDecodeBounds set,
     * reads only the dimensions, and the second decodes the pixels. Returns null when the bounds
     * pass cannot read a size, leaving outWidth or outHeight at -1.
     */
    public static Bitmap loadSampledBitmap(Activity context, Uri imageUri) throws IOException {
        Bitmap bmp = null;
        BitmapFactory.Options optionsDecode = new BitmapFactory.Options();
        optionsDecode.inJustDecodeBounds = true;
        InputStream is = context.getContentResolver().openInputStream(imageUri);
        optionsDecode.inDither = true;
        optionsDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        //调用此方法得到options得到图片大小
        BitmapFactory.decodeStream(is, null, optionsDecode);
        is.close();
        // 按480x800的目标尺寸计算缩放比例
        int sampleSize = 1;
        if (optionsDecode.outWidth != -1 && optionsDecode.outHeight != -1) {
            // A landscape image is scaled by its width against 480 and a portrait one by its
            // height against 800. For example, 2000x1500 gives (int)(2000/480)=4 and 1200x2400
            // gives (int)(2400/800)=3. A square image matches neither branch and keeps 1.
            if (optionsDecode.outWidth > optionsDecode.outHeight &&
                    optionsDecode.outWidth > 480f) {
                sampleSize = (int) (optionsDecode.outWidth / 480f);
            } else if (optionsDecode.outWidth < optionsDecode.outHeight && optionsDecode
                    .outHeight > 800f) {
                sampleSize = (int) (optionsDecode.outHeight / 800f);
            }
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            BitmapFactory.Options optionsLoad = new BitmapFactory.Options();
            optionsLoad.inSampleSize = sampleSize;
            optionsLoad.inDither = true;
            optionsLoad.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is = context.getContentResolver().openInputStream(imageUri);
            bmp = BitmapFactory.decodeStream(is, null, optionsLoad);
            is.close();
            bmp = compressBitmap(bmp);
        }
        return bmp;
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until the size fits in 100 KB by integer
     * KB count or the quality runs out. It then decodes those bytes into a new Bitmap, so the
     * result carries the JPEG's quality loss but not its byte size.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();
        // This first encode at 100 sets the size the loop tests. A bitmap that already encodes
        // within the limit goes through this one encode only.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int quality = 100;
        // Integer division means the loop runs while the JPEG holds at least 101*1024 bytes. Each
        // pass lowers quality by 10: 100, 90, 80 and so on, down to 0.
        while ((baos.toByteArray().length / 1024) > 100 && quality >= 0) { //循环判断如果压缩后图片是否大于100kb,
            // 大于继续压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;//每次都减少10
        }
        ByteArrayInputStream inStream;
        inStream = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(inStream, null, null);
        return bitmap;
    }

    /**
     * Writes the bitmap as ImageCache/<filename>.png on external storage, replacing any earlier
     * file of that name, and returns its file Uri. Returns null when bitmap is null or the write
     * throws. The quality of 50 has no effect because PNG is lossless.
     */
    private Uri saveBitmapToCache(Bitmap bitmap, String filename) {
        File file = new File(Environment.getExternalStorageDirectory() + "/ImageCache");
        if (!file.exists()) {
            file.mkdir();
        }
        File iconFile = new File(file.getAbsolutePath() + "/" + filename + ".png");
        if (iconFile.exists()) {
            iconFile.delete();
        }
        FileOutputStream out;
        Uri uritempFile = null;
        try {
            out = new FileOutputStream(iconFile);
            if (out != null && bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.flush();
                out.close();
                uritempFile = Uri.fromFile(iconFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uritempFile;
    }

    /**
     * 上传文件
     *
     * @param url         接口地址
     * @param textParams  表单上传的字符字段
     * @param fileParams  表单上传的文件字段
     *                    注意:上传文件表单请求头"Content-Type"定义为"multipart/form-data"
     */
    public static String postMultipartForm(String url, Map<String, String> textParams, Map<String, File> fileParams) {

        // Builds the multipart body by hand. Each part begins with CRLF, "--", the boundary and
        // CRLF, and the body ends with CRLF, "--", the boundary, "--" and CRLF. For textParams
        // {token=abc}, the part is CRLF--boundary CRLF, then Content-Disposition: form-data;
        // name="token", a blank line, and abc. Returns the response body with a newline after each
        // line, or an empty string if any step throws.
        final String boundary = "---------------------------123821742118716";
        final String endline = "\r\n";

        String str_return = "";
        HttpURLConnection conn = null;
        try {
            URL new_url = new URL(url);
            conn = (HttpURLConnection) new_url.openConnection();
            // Allows 5 seconds to connect and 30 seconds to read the response.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);// 允许输出
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; " +
                    "zh-CN; rv:1.9.2.6)");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream _out = new DataOutputStream(conn.getOutputStream());

            // Entries whose value is null are skipped. All text parts go out in one write before
            // any file part.
            if (textParams != null) {
                StringBuffer strBuf = new StringBuffer();

                Iterator<?> iter = textParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                    String inputName = entry.getKey();
                    String inputValue = entry.getValue();
                    if (inputValue == null) {
                        continue;
                    }
                    strBuf.append(endline).append("--").append(boundary).append(endline);
                    strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"" +
                            "" + endline + endline);
                    strBuf.append(inputValue);
                }
                _out.write(strBuf.toString().getBytes());
            }
            if (fileParams != null) {
                //file
                Iterator<?> iter = fileParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, File> entry = (Map.Entry<String, File>) iter.next();
                    String inputName = entry.getKey();
                    File inputValue = entry.getValue();

                    if (inputValue == null) {
                        continue;
                    }

                    String filename = inputValue.getName();
                    String contentType = "";

                    // Only a name ending in .png gets image/png; every other file is sent as
                    // application/octet-stream.
                    if (filename.endsWith(".png")) {
                        contentType = "image/png";
                    }
                    if (contentType == null || contentType.equals("")) {
                        contentType = "application/octet-stream";
                    }
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append(endline).append("--").append(boundary).append(endline);
                    strBuf.append("Content-Disposition: form-data; name=\"" + inputName + "\"; " +
                            "filename=\"" + filename + "\"" + endline);
                    strBuf.append("Content-Type:" + contentType + endline + endline);

                    _out.write(strBuf.toString().getBytes());

                    // Copies the file in 1024-byte chunks straight after its part headers, so the
                    // file is never held in memory whole.
                    DataInputStream in = new DataInputStream(new FileInputStream(inputValue));
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        _out.write(bufferOut, 0, bytes);
                    }
                    in.close();
                }
            }

            // The closing boundary is written even when both maps are null, which gives a body
            // with no parts.
            byte[] endData = (endline + "--" + boundary + "--" + endline).getBytes();
            _out.write(endData);
            _out.flush();
            _out.close();

            StringBuffer strBuf = new StringBuffer();
            // Reading the input stream sends the request and waits for the reply. An HTTP error
            // status makes getInputStream throw, which ends in the empty return value.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn
                    .getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuf.append(line).append("\n");
            }
            str_return = strBuf.toString();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // disconnect runs in finally, so the connection is released on success and on failure
            // alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return str_return;
    }

    /**
     * Asks the system crop activity for a square 150x150 crop of uri, returned inline as a bitmap
     * in the "data" extra. The result arrives as request 300.
     */
    private void startCrop(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Request codes are 100 for camera capture, 200 for gallery pick and 300 for the crop
        // result. Both 100 and 200 end in startCrop, so 300 handles either source.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Downsamples the camera photo. The decoder rounds inSampleSize down to a
                        // power of two, so 6 shrinks each side by 4 and the pixel count by 16.
                        options.inSampleSize = 6;
                        Bitmap bitmap = BitmapFactory.decodeFile(tempIconPath, options);
                        // Saves back to ImageCache/tempIcon.png, the same path the camera wrote.
                        // The decode must come first, because saveBitmapToCache deletes that file
                        // before writing.
                        Uri uri = saveBitmapToCache(bitmap, "tempIcon");
                        startCrop(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 200:
                // A gallery result without a data intent is ignored. Scaling runs on a worker
                // thread while loadingDialog is up.
                if (intent != null) {
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            Uri uri = intent.getData();
                            try {
                                Bitmap bitmap = loadSampledBitmap(UserInfoActivity.this, uri);
                                if (bitmap != null) {
                                    Uri uriPic = saveBitmapToCache(bitmap, "tempIcon");
                                    startCrop(uriPic);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            case 300:
                // Closes the loading dialog from request 200 whether or not a crop came back.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        final Bitmap bitmap = extras.getParcelable("data");
                        // With a login name, the file is named after it plus an underscore and the
                        // thread's CPU time in milliseconds, for example user1_1532.png. Without a
                        // login name it is icon.png.
                        String filename = "";
                        if (UserInfo.getInstance().getLoginame().equals("")) {
                            saveBitmapToCache(bitmap, "icon");
                            filename = "icon";
                        } else {
                            filename = UserInfo.getInstance().getLoginame() + "_" + SystemClock
                                    .currentThreadTimeMillis();
                            saveBitmapToCache(bitmap, filename);
                        }
                        File file = new File(Environment.getExternalStorageDirectory() + "/ImageCache");
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        delegate.iconImg.setImageBitmap(StatusBarUtils.createIconBitmap(bitmap));
                        UserInfo.getInstance().setIconBitmap(bitmap);
                        // Deletes every ImageCache file whose name contains the login name,
                        // including the PNG saved just above; an empty login name matches every
                        // file. The same bitmap is then written again at PNG quality 100 below, so
                        // the file to upload exists after the sweep.
                        deleteCachedIcons(UserInfo.getInstance().getLoginame());
                        File iconFile;
                        if (!UserInfo.getInstance().getLoginame().equals("")) {
                            iconFile = new File(file.getAbsolutePath() + "/" + filename + ".png");
                        } else {
                            iconFile = new File(file.getAbsolutePath() + "/icon.png");
                        }

                        FileOutputStream out;
                        try {
                            out = new FileOutputStream(iconFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The upload starts only when the final write produced a file. It posts
                        // the session token and the PNG as the "file" part.
                        if (iconFile.exists()) {
                            final File uploadFile = iconFile;
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Map<String, String> textParams = new HashMap<String, String>();
                                        textParams.put("token", MyApplication.session.getToken());
                                        Map<String, File> fileparams = new HashMap<String, File>
                                                ();
                                        fileparams.put("file", uploadFile);
                                        String str = UserInfoActivity
                                                .postMultipartForm(ServerUrls
                                                        .baseUrl + "IOTServer/user/uploadPhoto",
                                                        textParams, fileparams);
                                        // Kept in the field so handler can add its message to the
                                        // failure toast. An exception in this thread sends no
                                        // message, so no toast appears.
                                        error = ErrorUtils.toError(str);
                                        if (error.isOk()) {
                                            handler.sendEmptyMessage(msgUploadSuccess);
                                        } else {
                                            handler.sendEmptyMessage(msgUploadFail);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends every profile field, with age replaced by the given birthday. A missing sex becomes
     * "0" and "NuKown" becomes "1", and an empty name becomes one space, which URLEncoder turns
     * into "+". The name "Li Lei" yields
     * &user_name=Li+Lei&user_address=...&user_sex=1&user_age=1990-5-3. Age is not URL-encoded.
     */
    private void submitUserInfo(String age) {
        String address = UserInfo.getInstance().getAddess();
        String user_name = UserInfo.getInstance().getName();
        String user_sex = UserInfo.getInstance().getSex();
        if (user_name == null || user_name.length() == 0) {
            user_name = " ";
        }
        if (user_sex == null) {
            user_sex = "0";
        } else if (user_sex.equals("NuKown")) {
            user_sex = "1";
        }
        try {
            user_name = URLEncoder.encode(user_name, "utf-8");
            address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        postUserInfo("&user_name=" + user_name + "&user_address=" + address + "&user_sex=" +
                user_sex + "&user_age=" + age);
    }

    /**
     * Runs UserApi.changeBaseInfo off the main thread and reports the boolean through handler. An
     * exception sends nothing, so the user sees no toast.
     */
    private void postUserInfo(final String s) {
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean success = UserApi.changeBaseInfo(s);
                    if (success) {
                        handler.sendEmptyMessage(msgEditSuccess);
                    } else {
                        handler.sendEmptyMessage(msgEditFail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Matches by substring rather than exact name, so every cached avatar carrying that login
     * name, one per earlier upload, is removed.
     */
    private void deleteCachedIcons(String filename) {
        File file = new File(Environment.getExternalStorageDirectory() + "/ImageCache");
        if (!file.exists()) {
            file.mkdir();
        }
        File[] imgFiles = file.listFiles();
        for (int i = 0; i < imgFiles.length; i++) {
            if (imgFiles[i].getName().contains(filename)) {
                imgFiles[i].delete();
            }
        }
    }

    /**
     * Picks the avatar source in this order: the bitmap kept in UserInfo after a crop, then the
     * profile's icon URL, then the URL saved in preferences, where "unKown" means none.
     */
    private void loadUserIcon() {
        if (UserInfo.getInstance().getIconBitmap() != null) {
            delegate.iconImg.setImageBitmap(StatusBarUtils.createIconBitmap(UserInfo.getInstance()
                    .getIconBitmap()));
        } else {
            String url = UserInfo.getInstance().getIcon_url();
            if (!TextUtils.isEmpty(url)) {
                imageLoader.displayImage(url, delegate.iconImg);
            } else {
                url = (String) PreferenceHelper.getInstance().getValue("user_icon_url", "String");
                if (!url.equals("unKown")) {
                    imageLoader.displayImage(url, delegate.iconImg);
                }
            }
        }
    }

    /**
     * A field overwrites UserInfo only when the reply has that key, so absent keys keep their
     * earlier values. msgRefreshInfo is sent after every reply that parses; a failed request or
     * parse sends nothing.
     */
    private void fetchUserInfo() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject object = UserApi.getUserInfo(MyApplication.session.getToken());
                    if (object.toString().contains("errorCode")) {
                    }
                    UserInfo userInfo = UserInfo.getInstance();
                    if (object.has("loginname")) {
                        userInfo.setLoginame(object.getString("loginname"));
                    }
                    if (object.has("name")) {
                        userInfo.setName(object.getString("name"));
                    }
                    if (object.has("sex")) {
                        userInfo.setSex(object.getString("sex"));
                    }
                    if (object.has("addess")) {
                        userInfo.setAddess(object.getString("addess"));
                    }
                    if (object.has("age")) {
                        userInfo.setAge(object.getString("age"));
                    }
                    if (object.has("qq_openid")) {
                        userInfo.setQq_openid(object.getString("qq_openid"));
                    }
                    if (object.has("wechat_openid")) {
                        userInfo.setWechat_openid(object.getString("wechat_openid"));
                    }
                    handler.sendEmptyMessage(msgRefreshInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onCameraSelected() {
        // Runtime permission checks apply only from Android 6.0 (M); below that the camera opens
        // directly. Request code 4000 is matched in permissionListener.onSucceed, which opens the
        // camera once access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
                openCamera();
            } else {
                AndPermission.with(this)
                        .requestCode(4000)
                        .permission(Manifest.permission.CAMERA)
                        .send();
            }
        } else {
            openCamera();
        }
    }

    @Override
    public void onPhotosSelected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AndPermission.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openGallery();
            } else {
                // 5000 is the storage request, and onSucceed maps it back to openGallery.
                AndPermission.with(this)
                        .requestCode(5000)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .send();
            }
        } else {
            openGallery();
        }
    }

    /**
     * Asks the camera app to write the full photo to ImageCache/tempIcon.png through EXTRA_OUTPUT,
     * so request 100 reads the image from tempIconPath rather than from the result intent.
     * ImageCache is created first so the target path can be written.
     */
    private void openCamera() {
        tempIconPath = Environment.getExternalStorageDirectory()
                + "/ImageCache/tempIcon.png";
        File file = new File(tempIconPath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 100);
    }

    /**
     * Opens the system picker for any image only when external storage is mounted, since the
     * picked image is later saved under ImageCache. Otherwise a toast reports the storage error.
     */
    private void openGallery() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");// 查看类型
            startActivityForResult(intent, 200);
        } else {
            showToast(getString(R.string.storage_error));
        }

    }

    @Override
    public void onBirthdaySet(int year, int month, int dayOfMonth) {
        if (!birthday.equals(year + "-" + (month + 1) + "-" + dayOfMonth)) {
            birthday = year + "-" + (month + 1) + "-" + dayOfMonth;
        }
    }

    @Override
    public void onBirthdayDialogDismissed() {
        // Submits only when the chosen date differs from the text shown in birthdayTxt, so
        // dismissing the dialog without a change sends nothing.
        if (!birthday.equals(delegate.birthdayTxt.getText().toString())) {
            submitUserInfo(birthday);
        }
    }

    @Override
    public void onSexChanged(String sex) {
        // Unlike the other callbacks, the sex value is sent as given, without the null or "NuKown"
        // mapping. Age is the stored profile age, not the local birthday field.
        String address = UserInfo.getInstance().getAddess();
        String user_name = UserInfo.getInstance().getName();
        String age = UserInfo.getInstance().getAge();
        if (user_name == null || user_name.length() == 0) {
            user_name = " ";
        }
        try {
            user_name = URLEncoder.encode(user_name, "utf-8");
            address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        postUserInfo("&user_name=" + user_name + "&user_address=" + address + "&user_sex=" +
                sex + "&user_age=" + age);
    }

    @Override
    public void onAddressChanged(String address) {
        // Builds the same string as submitUserInfo, but with the new address and the stored age.
        String user_sex = UserInfo.getInstance().getSex();
        if (user_sex == null) {
            user_sex = "0";
        } else if (user_sex.equals("NuKown")) {
            user_sex = "1";
        }
        String age = UserInfo.getInstance().getAge();
        String user_name = UserInfo.getInstance().getName();
        if (user_name == null || user_name.length() == 0) {
            user_name = " ";
        }
        try {
            address = URLEncoder.encode(address, "utf-8");
            user_name = URLEncoder.encode(user_name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        postUserInfo("&user_name=" + user_name + "&user_address=" + address + "&user_sex=" +
                user_sex + "&user_age=" + age);
    }

    @Override
    public void onNameChanged(String name) {
        // The new name replaces the stored one, with the same empty-to-space rule applied before
        // encoding.
        String user_sex = UserInfo.getInstance().getSex();
        if (user_sex == null) {
            user_sex = "0";
        } else if (user_sex.equals("NuKown")) {
            user_sex = "1";
        }
        if (name == null || name.length() == 0) {
            name = " ";
        }
        String address = UserInfo.getInstance().getAddess();
        String age = UserInfo.getInstance().getAge();
        try {
            name = URLEncoder.encode(name, "utf-8");
            address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        postUserInfo("&user_name=" + name + "&user_address=" + address + "&user_sex=" +
                user_sex + "&user_age=" + age);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own dialog in the delegate; the dialogs' results come back through
        // the UserProfileListener callbacks rather than here.
        switch (v.getId()) {
            case R.id.user_icon_llayout:
                if (!delegate.photoDialog.isShowing()) {
                    delegate.photoDialog.show();
                }
                break;
            case R.id.user_nike_name_llayout:
                delegate.updateNameDialog(getString(R.string.user_edit_nike_name), getString(R
                        .string.user_edit_nike_name_hint));
                delegate.nameDialog.show();
                break;
            case R.id.user_sex_llayout:
                delegate.sexDialog.show();
                break;
            case R.id.user_brithday_llayout:
                // An empty birthday opens the picker on today's date; otherwise the picker opens
                // on the saved date.
                if (birthday.equals("")) {
                    delegate.showBirthdayDialogToday();
                } else {
                    delegate.showBirthdayDialog(birthday);
                }
                break;
            case R.id.user_country_llayout:
                delegate.addressDialog.show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards the system result to AndPermission, which calls permissionListener with the
        // original request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults,
                permissionListener);
    }

    /**
     * 权限申请结果的回调。
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 4000 and 5000 are the codes used in onCameraSelected and onPhotosSelected, so a
            // grant resumes the action the user asked for.
            switch (requestCode) {
                case 4000: {//Camera
                    openCamera();
                    break;
                }
                case 5000: {//SDCard
                    openGallery();
                    break;
                }
            }

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // If the user chose not to be asked again, AndPermission's settings dialog explains
            // the refusal. Otherwise only a toast is shown, and the next tap asks again.
            switch (requestCode) {
                case 4000: {//Camera
                    // 是否有不再提示并拒绝的权限。
                    if (AndPermission.hasAlwaysDeniedPermission(UserInfoActivity.this, deniedPermissions)) {
                        // 用AndPermission默认的提示语。
                        AndPermission.defaultSettingDialog(UserInfoActivity.this, 300)
                                .setTitle(R.string.lskj_camera_right_fail)
                                .setMessage(R.string.lskj_camera_right_fail_desc)
                                .setNegativeButton(R.string.i_konw, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        ToastUtils.showToast(getString(R.string.lskj_camera_right_fail_2));
                    }
                    break;
                }
                case 5000: {//SDCard
                    // 是否有不再提示并拒绝的权限。
                    if (AndPermission.hasAlwaysDeniedPermission(UserInfoActivity.this, deniedPermissions)) {
                        // 用AndPermission默认的提示语。
                        AndPermission.defaultSettingDialog(UserInfoActivity.this, 300)
                                .setTitle(R.string.lskj_sdcard_right_fail)
                                .setMessage(R.string.lskj_sdcard_right_fail_desc)
                                .setNegativeButton(R.string.i_konw, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        ToastUtils.showToast(getString(R.string.lskj_sdcard_right_fail_2));
                    }
                    break;
                }
            }
        }
    };
}
