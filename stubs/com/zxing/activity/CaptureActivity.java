// Stand-in for the QR scanner screen com.zxing.activity.CaptureActivity, which can't be had here.
// It is the same scanner as the lib_zxing stand-in: it hands back the code the run gives it in
// com.uuzuche.lib_zxing.activity.CaptureActivity.code (RESULT_OK, extras result_type 1 and
// result_string). The extras token and baseurl its callers pass are not read.
package com.zxing.activity;

public class CaptureActivity extends com.uuzuche.lib_zxing.activity.CaptureActivity {
}
