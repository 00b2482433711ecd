/*
 * Alternative setup screen that broadcasts UDP packets derived from the SSID and password and
 * waits for a gateway to answer. SearchTask's onPreExecute starts a listener thread on port 10000
 * that sets found once the marker byte has been seen often enough. doInBackground sends one
 * broadcast per entry of ScanTargets.getPacketLengths, each packet's length being what that entry
 * encodes. When sending ends, handleResult saves the password under the SSID on success and opens
 * the success or failure screen. A Handler shows the elapsed seconds meanwhile, and onDestroy
 * stops the timer and cancels the task.
 */
package cn.calvito.lskj.activity.add.gateway;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class GatewayProgressActivity extends Activity
        implements View.OnClickListener {
    private int initialCount;
    private TextView timeText;
    private SearchTask searchTask;
    /**
     * The timer re-posts itself only while this is true; onDestroy clears it.
     */
    private boolean running = true;
    private int elapsedSeconds = 0;
    private int intervalMs = 1000;
    private String ssid;
    private String password;
    private Context context;
    private SharedPreferences preferences;
    private Handler handler;

    private void initViews() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.tv_add_gateway_used_time);
    }
    /**
     * Builds the packet plan from the network credentials and runs it on an AsyncTask;
     * handleResult later saves the ssid and password fields.
     */
    public void startSearch(String apSsid, String apPassword) {
        this.searchTask = new SearchTask(new ScanTargets(apSsid, apPassword));
        this.searchTask.execute(new Void[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.tv_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_add_gateway_ing);
        initViews();

        preferences = getSharedPreferences("get_share", Context.MODE_PRIVATE);
        context = this;
        Intent i = getIntent();
        this.initialCount = i.getIntExtra("num", 0);
        this.ssid = i.getStringExtra("apSsid");
        this.password = i.getStringExtra("apPassword");
        startSearch(ssid, password);
        handler = new Handler();
        // First tick after one second; unlike AddGatewayProgressActivity, this timer has no limit
        // and never opens the failure screen itself.
        handler.postDelayed(timerRunnable, intervalMs);
    }
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (running) {
                    handler.postDelayed(this, intervalMs);
                }
                // The first tick shows "0S", and the count then rises by one per tick.
                timeText.setText(Integer.toString(elapsedSeconds++) + "S");
                System.out.println("do...");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        handler.removeCallbacksAndMessages(null);
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
    }
    private class SearchTask extends AsyncTask<Void, Void, Void>
            implements DialogInterface.OnDismissListener {
        /**
         * Only the first len bytes of this buffer are sent, so each packet's length is what
         * varies. A length above 1500 makes the DatagramPacket constructor throw, and sendPacket
         * catches it.
         */
        private final byte[] buffer = new byte[1500];
        /**
         * Value from ScanTargets.getMarker that the listener counts in received packets.
         */
        private char target;
        private ScanTargets targets;
        /**
         * volatile because the listener thread writes it while the worker and main threads read
         * it.
         */
        private volatile boolean found = false;
        private DatagramSocket socket;

        public SearchTask(ScanTargets targets) {
            target = targets.getMarker();
            this.targets = targets;
        }

        /**
         * Sends len bytes to the SDK's broadcast address on port 10000, then pauses 4 ms to pace
         * the burst. Any failure is printed and that packet is skipped.
         */
        private void sendPacket(int mode) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, mode, InetAddress.getByName(cn.calvito.le_android_sdk.common.ServerConfig.broadcastAddress), 10000);
                socket.send(packet);
                Thread.sleep(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The listener runs on its own thread so that receiving never blocks the sending loop;
            // it is started before doInBackground begins.
            new Thread(new Runnable() {
                public void run() {
                    DatagramSocket socket2 = null;
                    byte[] receive = new byte[15000];
                    try {
                        // Binds local port 10000, the port the packets are broadcast to. If
                        // binding fails, the SocketException ends the thread and found stays
                        // false.
                        socket2 = new DatagramSocket(10000);
                        DatagramPacket packet = new DatagramPacket(receive, receive.length);
                        // The one-second timeout lets the loop recheck the task status at least
                        // once a second instead of blocking in receive.
                        socket2.setSoTimeout(1000);
                        int num = 0;
                        // The loop ends when the task reaches FINISHED, which happens after its
                        // result or cancel callback has run, or when found is set.
                        while (getStatus() != AsyncTask.Status.FINISHED) {
                            try {
                                socket2.receive(packet);
                                byte[] data = packet.getData();
                                // Counts over the received length only, and the count carries
                                // over between packets; more than five matches in total set
                                // found.
                                for (int k = 0; k < packet.getLength(); k++) {
                                    if (data[packet.getOffset() + k] ==target) {
                                        num++;
                                    }
                                }
                                // Because the total is cumulative, four matches in one packet and
                                // two in the next make six and set found.
                                if (num > 5) {
                                    found = true;
                                    break;
                                }
                            } catch (SocketTimeoutException e2) {
                                e2.printStackTrace();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                        socket2.close();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        protected Void searchInBackground(Void... params) {
            try {
                // If this fails, socket stays null; each send then throws and is caught, and the
                // loop still runs to its end.
                socket = new DatagramSocket();
                socket.setBroadcast(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int[] mode = this.targets.getPacketLengths();
            for (int num = 0; num < mode.length; num++) {
                int len = mode[num];
                sendPacket(len);
                // Cancellation and found are checked only at packets 0, 200, 400 and so on, so up
                // to 199 more packets can go out after a reply is seen.
                if (num % 200 == 0) {
                    if (isCancelled()) {
                        break;
                    }
                    if (found) {
                        break;
                    }
                }
            }
            if (socket != null) {
                socket.close();
            }
            return null;
        }

        protected void onSearchCancelled(Void result) {
        }

        /**
         * Cancels the search when a dialog using this task as its dismiss listener closes before
         * any reply was found.
         */
        public void onDismiss(DialogInterface dialog) {
            if (!this.found) {
                cancel(true);
            }
        }

        /**
         * Called only from onPostExecute, so a cancelled task opens no screen. Success opens the
         * success screen without an IP, so that screen hides renaming.
         */
        protected void handleResult(Void result) {
            if (found) {
                preferences.edit().putString(ssid, password).commit();
                Intent i = new Intent(GatewayProgressActivity.this, AddGatewaySuccessActivity.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(GatewayProgressActivity.this, AddGatewayFailedActivity.class);
                // False makes a retry from the failure screen go through
                // AddGatewayProgressActivity.
                i.putExtra("isChange", false);
                startActivity(i);
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Delegates to searchInBackground; the Void result carries nothing, and the outcome is
            // read from found.
            return searchInBackground(voids);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            onSearchCancelled(aVoid);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }

    }
}
