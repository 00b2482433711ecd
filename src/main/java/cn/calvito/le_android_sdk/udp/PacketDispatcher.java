/*
 * Routes one received UDP packet by its content and header. Plaintext gateway announcements go to
 * GatewayNotifier, encrypted packets are decrypted with a key chosen from the 16-byte header, and
 * packets from the current gateway's IP go to DeviceManager. Packets of 16 bytes or fewer cause no
 * action.
 */
package cn.calvito.le_android_sdk.udp;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.DeviceManager;
import cn.calvito.le_android_sdk.gateway.GatewayNotifier;
import cn.calvito.sdk.MyAES.AESInfo;
import cn.calvito.sdk.MyAES.AesPacketHelper;
import cn.calvito.sdk.MyAES.HexUtil;

import org.bouncycastle.util.encoders.Hex;

public class PacketDispatcher {
    public static void dispatch(byte[] data, String ip) {
        if (data.length > 16) {
            // The whole packet is first read as text in the platform charset; a plaintext
            // announcement containing "C101" skips decryption.
            String plain = new String(data, 0, data.length);

            if (plain.contains("C101")) {
                GatewayNotifier.getInstance().onGatewayFound(plain, ip, true, null);
            } else {
                // Bytes 0 to 15 are the header and the rest is the encrypted body.
                byte[] body = new byte[data.length - 16];
                System.arraycopy(data, 16, body, 0, data.length - 16);
                byte[] header = new byte[16];
                System.arraycopy(data, 0, header, 0, 16);
                String headerHex = HexUtil.bytesToHex(header);

                // Header byte 3 picks the handling; for any other value, plain stays the undecoded
                // text of the whole packet.
                switch (header[3]) {
                    case 2:
                        // Example: a header starting with bytes 00 02 gives hex "0002…", which
                        // selects the V2 key and IV; any other start uses the default pair.
                        if (headerHex.substring(0, 4).equals("0002")) {
                            plain = AesPacketHelper.decryptWithKey(body, Hex.decode(AESInfo.getInstance().KeyV2), Hex.decode(AESInfo.getInstance().IvV2));
                        } else {
                            plain = AesPacketHelper.decryptWithKey(body, Hex.decode(AESInfo.getInstance().defaultKey), Hex.decode(AESInfo.getInstance().defaultIv));
                        }
                        break;
                    // Type 3 packets go undecrypted, header included, to DeviceManager, and only
                    // when they come from the current gateway's IP.
                    case 3:
                        if (SdkApplication.getInstance().currentGateway != null && SdkApplication.getInstance().currentGateway.getIp().equals(ip)) {
                            DeviceManager.getInstance().handleRawData(data);
                        }
                        return;
                }

                if (plain.contains("C101")) {
                    GatewayNotifier.getInstance().onGatewayFound(plain, ip, false, header);
                } else if (plain.contains("/C005/0-0")) {
                    GatewayNotifier.getInstance().updateTitle(headerHex, plain);
                } else if (SdkApplication.getInstance().currentGateway != null && SdkApplication.getInstance().currentGateway.getIp().equals(ip)) {
                    DeviceManager.getInstance().dispatchMessage(data, plain);
                }
            }
        } else if (data.length == 16) {

        }
    }
}
