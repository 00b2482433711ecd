/*
 * Runs the gateway firmware upgrade screen. onCreate builds the views, then readIntent parses the
 * launch extras and startUpdate picks one of three routes: a TCP updater for the current gateway,
 * a background thread that sends a supplied image to the other A/B slot, or UpgradeThread, which
 * verifies the bundled image first. Each updater is handed updateHandler, which turns progress
 * text into a percentage and success or failure text into a result and finish. A Timer-driven
 * TimeoutTask polls the active updater and shows a failure dialog when its static counter reaches
 * 15. Leaving asks for confirmation until finished is set, and onDestroy cancels the timer and
 * updaters.
 */
package cn.calvito.lskj.activity.upgrade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.lskj.activity.upgrade.gateway.EncryptedUpgrader;
import cn.calvito.lskj.activity.upgrade.c.BinLoader;
import cn.calvito.le_android_sdk.command.Md5Util;
import cn.calvito.lskj.activity.upgrade.c.GatewayUpgradeHelper;
import cn.calvito.lskj.activity.upgrade.transfer.BindingFirmwareUpdater;
import cn.calvito.lskj.activity.upgrade.transfer.GatewayFirmwareUpdater;
import cn.calvito.lskj.activity.upgrade.transfer.PlainUpgrader;
import cn.calvito.lskj.activity.upgrade.transfer.RawFirmwareUpdater;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.config.AppConfig;
import com.calvito.lskj_base.ui.StatusBarUtils;
import text.charmap.CharMap;

import java.net.DatagramSocket;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateGatewayActivity
        extends Activity {

    /**
     * Set by resolveUpgradeType: 2 for M11, and 3 or 4 for M20. Any other model suffix leaves it
     * at 0, which no case in UpgradeThread's switch matches.
     */
    private int upgradeType;
    private PlainUpgrader upgrader;
    private RawFirmwareUpdater plainUpgrader;
    private BindingFirmwareUpdater aesUpgrader;
    /**
     * Taken from the AES extra. On every non-TCP route it picks the Binding or Gateway updater
     * classes over the Raw or Plain ones.
     */
    private boolean aesMode;
    private String selectInfo;
    private String gatewayType;
    private String gatewayId = "";
    /**
     * Third comma field of the select extra. Character 0 is a type flag, characters 2–4 are a
     * three-digit version, and the text from index 12 is the model, such as M20. It stays null in
     * TCP mode.
     */
    private String firmwareInfo;
    /**
     * Until this is set, the return button and Back open the leave-confirmation dialog instead of
     * closing the screen.
     */
    private boolean finished;
    private UpgradeThread checkThread;
    private TextView returnText;
    public TextView hintText;
    public LeProcessView processView;
    private DatagramSocket socket;
    private boolean tcpMode;
    private GatewayFirmwareUpdater secureUpgrader;
    /**
     * Path from the NEW_BIN extra. Non-TCP mode needs the extra to be present; an empty string
     * selects the bundled-image route through UpgradeThread.
     */
    private String newBinPath;
    private EncryptedUpgrader tcpUpdater;
    private Timer timer;
    private TimeoutTask timeoutTask;
    private String errorMessage;
    /**
     * Created with the activity on the main thread, so updater threads can post here and the view
     * updates run on the UI thread. Code 5 carries text: the finish text means success, the fail
     * text means failure, and anything else is progress.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
                String message = (String) msg.obj;

                if (message.contains(getString(R.string.tcp_update_finish_txt))) {
                    Toast.makeText(UpdateGatewayActivity.this, getString(R.string.gateway_update_success), Toast.LENGTH_LONG)
                            .show();

                    // The caller receives success=true, the legacy-upgrade tip flag and the
                    // gateway id.
                    Intent data = new Intent();
                    data.putExtra("success", true);
                    data.putExtra("tip", needsLegacyUpgrade());
                    data.putExtra("gatewayId", gatewayId);
                    setResult(RESULT_OK, data);
                    finished = true;
                    finish();
                } else if (message.contains(getString(R.string.tcp_update_fail_txt))) {
                    Toast.makeText(UpdateGatewayActivity.this, getString(R.string.gateway_update_failed), Toast.LENGTH_LONG)
                            .show();

                    finished = true;
                    finish();
                } else {
                    // Progress arrives as "sent,total". For "30,120" the integer math gives
                    // 30*100/120 = 25, shown as 25%. Multiplying before dividing keeps values
                    // below one unit from rounding to 0.
                    String progress = message;
                    String[] strData = progress.split(",");
                    int percent =
                            Integer.parseInt(strData[0]) * 100 / Integer.parseInt(strData[1]);
                    processView.setMessage(percent + "%");
                }
            } else {
                // Any code other than 5 also counts as success, and this branch also stops the
                // pulse and closes the datagram socket if one is held.
                Toast.makeText(UpdateGatewayActivity.this, getString(R.string.gateway_update_success), Toast.LENGTH_LONG)
                        .show();

                processView.stopPulse();
                if (socket != null) {
                    socket.close();
                    socket = null;
                }

                Intent data = new Intent();
                data.putExtra("success", true);
                data.putExtra("tip", needsLegacyUpgrade());
                data.putExtra("gatewayId", gatewayId);
                setResult(RESULT_OK, data);

                finish();
            }
        }
    };

    /**
     * For example, suffix M20 with an A anywhere in firmwareInfo gives 4, which UpgradeThread
     * sends as slot B. Without an A it gives 3, which sends slot A.
     */
    private void resolveUpgradeType(String flag) {
        switch (flag) {
            case "M11":
                upgradeType = 2;
                break;
            case "M20":
                if (firmwareInfo.contains("A")) {
                    upgradeType = 4;
                } else {
                    upgradeType = 3;
                }
                break;
        }
    }

    private void initViews() {
        returnText = (TextView) findViewById(R.id.tv_return);
        // Behaves like onBackPressed: it closes directly once finished and asks first otherwise.
        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished) {
                    finish();
                } else {
                    showConfirmDialog(R.layout.pop_show_upgrade_back);
                }
            }
        });
        hintText = (TextView) findViewById(R.id.update_hint_txt);
        processView = (LeProcessView) findViewById(R.id.update_lepv);
        processView.setMessage("↑");
    }

    /**
     * Called only for type 2. It keeps the updater in a field so that TimeoutTask and onDestroy
     * can reach it later.
     */
    private void startUpgrade(int firmwareType) {
        if (this.aesMode) {
            aesUpgrader = new BindingFirmwareUpdater(this.gatewayType, this.gatewayId, firmwareType,
                    this.updateHandler, this);
            this.aesUpgrader.startUpdate();
        } else {
            this.plainUpgrader = new RawFirmwareUpdater(this.gatewayType, this.gatewayId, firmwareType,
                    this.updateHandler, this);
            this.plainUpgrader.startUpdate();
        }
    }

    /**
     * TCP mode needs only NEW_BIN. Otherwise "select" must hold at least three comma-separated
     * fields, "type,id,info", or the indexing throws.
     */
    private void readIntent() {
        tcpMode = getIntent().getBooleanExtra("isTCP", false);
        if (!tcpMode) {
            selectInfo = getIntent().getStringExtra("select");
            aesMode = getIntent().getBooleanExtra("AES", false);
            String[] data = selectInfo.split(",");
            gatewayType = data[0];
            gatewayId = data[1];
            firmwareInfo = data[2];
            resolveUpgradeType(this.firmwareInfo.substring(12));
        }
        this.newBinPath = getIntent().getStringExtra("NEW_BIN");
        startUpdate();
    }

    /**
     * 校验bin文件是否对应当前网关
     */
    private boolean verifyFirmware(int firmwareType) {
        // The image is a 32-byte info header, then a 32-byte digest field, then the payload. The
        // digest field must equal Md5Util.md5Hex of the payload, and the header text from index
        // 12, trimmed, must equal the gateway's model suffix.
        try {
            byte[] data = BinLoader.readFirmware(firmwareType, "");
            byte[] firmwareInfoBytes = new byte[32];
            byte[] crcBytes = new byte[32];
            byte[] fileBytes = new byte[data.length - 64];
            System.arraycopy(data, 0, firmwareInfoBytes, 0, 32);
            System.arraycopy(data, 0 + 32, crcBytes, 0, 32);
            System.arraycopy(data, 0 + 32 + 32, fileBytes, 0, data.length - 64);
            String bfir = new String(firmwareInfoBytes);
            String bcrc = new String(crcBytes);
            String bType = bfir.substring(12)
                    .trim();
            String fcrc = Md5Util.md5Hex(fileBytes);
            // Both versions are the three characters at indices 2–4 of their header, for example
            // "107".
            int bVersion = Integer.parseInt(bfir.substring(2, 5));
            String firs = firmwareInfo.substring(12);
            String typ = firmwareInfo.substring(0, 1);
            // Subtracting 1 turns bVersion - sVersion > 0 into bVersion >= gateway version. A
            // gateway at 107 gives sVersion 106, so image 107 passes (1 > 0) and image 106 is
            // rejected as too old (0).
            int sVersion = Integer.parseInt(firmwareInfo.substring(2, 5)) - 1;
            // Type flag i skips the version rule and checks only model and digest.
            if (typ.equals("i")) {
                if (!bType.equals(firs) || !bcrc.equals(fcrc)) {
                    errorMessage = getString(R.string.gateway_update_error);
                    return false;
                }
            } else {
                if (!(bType.equals(firs) && bcrc.equals(fcrc) && bVersion - sVersion > 0)) {
                    // A failed version check decides the message even when model or digest also
                    // mismatch.
                    if(bVersion - sVersion <= 0) {
                        errorMessage = getString(R.string.gateway_update_error_too_old);
                    } else {
                        errorMessage = getString(R.string.gateway_update_error);
                    }
                    return false;
                }
            }
        } catch (Exception ex) {
            // A read, index or parse failure, including an image shorter than 64 bytes, counts as
            // a mismatch with the generic error text.
            errorMessage = getString(R.string.gateway_update_error);
            return false;
        }
        return true;
    }

    /**
     * 开始升级
     */
    private void startUpdate() {
        timer = new Timer();
        timeoutTask = new TimeoutTask();
        // The first timeout poll comes after 4 s and then every 3 s. The timer starts before any
        // route, even one that finishes at once, and onDestroy cancels it.
        timer.schedule(timeoutTask, 4000, 3000);
        hintText.setText(R.string.gateway_updating);
        processView.startPulse();
        processView.setMessage("0%");
        if (tcpMode) {
            // Without a current gateway, the disconnection notice is shown (passed through
            // CharMap.decode when AppConfig.traditionalChinese is set) and the screen closes.
            if (SdkApplication.instance.currentGateway == null) {
                String tip = AppConfig.traditionalChinese ? CharMap.decode(
                        "网关已断开连接，无法升级") : "网关已断开连接，无法升级";
                Toast.makeText(getBaseContext(), tip, Toast.LENGTH_LONG).show();
                finish();
            } else {
                tcpUpdater = new EncryptedUpgrader(SdkApplication.instance.currentGateway,
                        updateHandler, true, newBinPath);
                tcpUpdater.start();
            }
        } else {
            // A non-empty path sends that file through launchUpgrade. An empty one verifies and
            // sends the bundled image through UpgradeThread.
            if (newBinPath.length() > 0) {
                launchUpgrade();
            } else {
                startCheckThread(this.upgradeType);
            }
        }
    }

    private void showConfirmDialog(int layout) {
        View dialog = View.inflate(this, layout, null);
        final Dialog d = new AlertDialog.Builder(this).setView(dialog)
                .create();
        // The dialog ignores Back and outside taps, so one button must be chosen: result closes
        // the activity and cancel closes only the dialog.
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.show();
        TextView resultTxt = (TextView) dialog.findViewById(R.id.result);
        TextView cancelTxt = (TextView) dialog.findViewById(R.id.cancel);
        resultTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                finish();
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * True for an M20 gateway whose version (characters 2–4) is below 108, for example "107".
     * Null, short or non-numeric info gives false, so TCP runs, which leave firmwareInfo null,
     * always give false.
     */
    private boolean needsLegacyUpgrade() {
        if (firmwareInfo == null || firmwareInfo.length() < 5) {
            return false;
        }
        String firVersionStr = firmwareInfo.substring(2, 5);
        try {
            if (Integer.valueOf(firVersionStr) < 108 && firmwareInfo.contains("M20")) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on its own thread and targets the slot the gateway is not on. A path containing A with
     * B in firmwareInfo sends slot A, and B with A sends slot B. Any other pairing finishes the
     * activity without starting an updater. The A test runs first, so a path naming both letters
     * goes to slot A when firmwareInfo has B.
     */
    protected void launchUpgrade() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (aesMode) {
                    if (newBinPath.contains("A") && firmwareInfo.contains("B")) {
                        // In AES mode, a path naming M21 selects the M21 model and any other path
                        // selects M20. The plain branch always uses M20.
                        if (newBinPath.contains("M21")) {
                            secureUpgrader = new GatewayFirmwareUpdater(gatewayType, gatewayId, "M21",
                                    "A", updateHandler, UpdateGatewayActivity.this, true, newBinPath);
                        } else {
                            secureUpgrader = new GatewayFirmwareUpdater(gatewayType, gatewayId, "M20",
                                    "A", updateHandler, UpdateGatewayActivity.this, true, newBinPath);
                        }
                        secureUpgrader.startUpdate();
                    } else {
                        if (newBinPath.contains("B") && firmwareInfo.contains("A")) {
                            if (newBinPath.contains("M21")) {
                                secureUpgrader = new GatewayFirmwareUpdater(gatewayType, gatewayId, "M21",
                                        "B", updateHandler, UpdateGatewayActivity.this, true, newBinPath);
                            } else {
                                secureUpgrader = new GatewayFirmwareUpdater(gatewayType, gatewayId, "M20",
                                        "B", updateHandler, UpdateGatewayActivity.this, true, newBinPath);
                            }
                            secureUpgrader.startUpdate();
                        } else {
                            finish();
                        }
                    }
                } else {
                    if (newBinPath.contains("A") && firmwareInfo.contains("B")) {
                        upgrader = new PlainUpgrader(gatewayType, gatewayId, "M20", "A", updateHandler,
                                UpdateGatewayActivity.this, true, newBinPath);
                        upgrader.startUpgrade();
                    } else {
                        if (newBinPath.contains("B") && firmwareInfo.contains("A")) {
                            upgrader = new PlainUpgrader(gatewayType, gatewayId, "M20", "B", updateHandler,
                                    UpdateGatewayActivity.this, true, newBinPath);
                            upgrader.startUpgrade();
                        } else {
                            finish();
                        }
                    }
                }
            }
        }).start();
    }

    protected void startCheckThread(int upType) {
        checkThread = null;
        // The new UpgradeThread reads the upgradeType field directly.
        checkThread = new UpgradeThread();
        checkThread.start();
    }

    @Override
    public void onBackPressed() {
        if (finished) {
            super.onBackPressed();
        } else {
            showConfirmDialog(R.layout.pop_show_upgrade_back);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_updategw);
        // initViews must run first, because readIntent starts the upgrade, which writes to
        // hintText and processView.
        initViews();
        readIntent();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so TimeoutTask stops polling. The else-if chain then cancels
        // only the first non-null of upgrader, plainUpgrader and secureUpgrader. aesUpgrader and
        // tcpUpdater are checked on their own.
        if (timer != null) {
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            timer.cancel();
            timer = null;
        }
        if (upgrader != null) {
            upgrader.cancel();
            upgrader = null;
        } else if (plainUpgrader != null) {
            plainUpgrader.cancel();
            plainUpgrader = null;
        } else if (secureUpgrader != null) {
            secureUpgrader.cancel();
            secureUpgrader = null;
        }
        if (aesUpgrader != null) {
            aesUpgrader.cancel();
            aesUpgrader = null;
        }
        if (tcpUpdater != null) {
            tcpUpdater.cancel();
        }
        checkThread = null;
        // Clears the static GatewayUpgradeHelper.instance when the screen goes away.
        GatewayUpgradeHelper.instance = null;
        super.onDestroy();
    }

    /**
     * Verifies the bundled image, then starts the updater for upgradeType. Type 2 goes through
     * startUpgrade(0), type 3 sends slot A, type 4 sends slot B. A failed check reports the
     * failure like the updaters do; each updater reports its own outcome.
     */
    class UpgradeThread
            extends Thread {
        @Override
        public void run() {
            try {
                if (verifyFirmware(upgradeType)) {
                    switch (upgradeType) {
                        case 2:
                            startUpgrade(0);
                            break;
                        case 3:
                            if (aesMode) {
                                secureUpgrader = new GatewayFirmwareUpdater(gatewayType, gatewayId, "M20",
                                        "A", updateHandler, UpdateGatewayActivity.this, false, "");
                                secureUpgrader.startUpdate();
                            } else {
                                upgrader = new PlainUpgrader(gatewayType, gatewayId, "M20", "A",
                                        updateHandler, UpdateGatewayActivity.this, false, "");
                                upgrader.startUpgrade();
                            }
                            break;
                        case 4:
                            if (aesMode) {
                                secureUpgrader = new GatewayFirmwareUpdater(gatewayType, gatewayId, "M20",
                                        "B", updateHandler, UpdateGatewayActivity.this, false, "");
                                secureUpgrader.startUpdate();
                            } else {
                                upgrader = new PlainUpgrader(gatewayType, gatewayId, "M20", "B",
                                        updateHandler, UpdateGatewayActivity.this, false, "");
                                upgrader.startUpgrade();
                            }
                            break;
                    }
                } else {
                    // The specific reason stays in errorMessage. The handler sees only the fail
                    // text, so it shows the failure toast and finishes.
                    updateHandler.obtainMessage(5, getString(R.string.tcp_update_fail_txt)).sendToTarget();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the Timer's background thread every 3 s and examines only the first non-null updater
     * of the chain. When that updater's static counter reaches 15, the updater is cancelled and
     * dropped. The failure dialog then shows on the UI thread with finished set, so leaving
     * afterwards needs no confirmation.
     */
    class TimeoutTask
            extends TimerTask {
        @Override
        public void run() {
            if (upgrader != null) {
                if (PlainUpgrader.errorCode >= 15) {
                    // The field is read once into a local before cancelling, because other threads
                    // also write it.
                    PlainUpgrader current = upgrader;
                    if (current != null) {
                        current.cancel();
                    }
                    upgrader = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finished = true;
                            showConfirmDialog(R.layout.pop_show_upgrade_fail);
                        }
                    });
                }
            } else if (plainUpgrader != null) {
                if (RawFirmwareUpdater.errorCode >= 15) {
                    plainUpgrader.cancel();
                    plainUpgrader = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finished = true;
                            showConfirmDialog(R.layout.pop_show_upgrade_fail);
                        }
                    });
                }
            } else if (secureUpgrader != null) {
                if (GatewayFirmwareUpdater.errorCode >= 15) {
                    GatewayFirmwareUpdater current = secureUpgrader;
                    if (current != null) {
                        current.cancel();
                    }
                    secureUpgrader = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finished = true;
                            showConfirmDialog(R.layout.pop_show_upgrade_fail);
                        }
                    });
                }
            } else if (aesUpgrader != null) {
                // The Binding updater is polled through its static progress field, with the same
                // threshold of 15.
                if (BindingFirmwareUpdater.progress >= 15) {
                    aesUpgrader.cancel();
                    aesUpgrader = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finished = true;
                            showConfirmDialog(R.layout.pop_show_upgrade_fail);
                        }
                    });
                }
            }
            // Polled outside the chain, so it is checked even while another updater is set. The
            // reference is cleared once isFinished() is true, so the dialog appears only once.
            if (tcpUpdater != null) {
                if(tcpUpdater.isFinished()) {
                    tcpUpdater = null;
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            finished = true;
                            showConfirmDialog(R.layout.pop_show_upgrade_fail);
                        }
                    });
                }
            }
        }
    }
}
