package cn.calvito.sdk.MyAES;

import org.bouncycastle.util.encoders.Hex;

import java.io.Serializable;

/**
 * AES keys of the gateway protocol (AES/CBC/PKCS5Padding, 16-byte keys and IVs, as hex here).
 * The static keys are shared by the app and every gateway: defaultKey/defaultIv for V1 gateways
 * (header version 0000), KeyV2/IvV2 for V2 gateways (header version 0002, VER_HEAD 2).
 * A bound gateway also has a key pair of its own, newKey/newIv, from the cloud key store.
 * GatewayInfo extends this class, so the keys travel with it when it is serialized.
 */
public class AESInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static AESInfo instance;

    public final String defaultKey = "804B8D1D2143FFE02853854E27609034";
    public final String defaultIv = "33BB599EE604A5E87D5CDD196F9353D0";
    public final String KeyV2 = "CECE8045AD3808D3DFF80343B5C3B809";
    public final String IvV2 = "91769619932097B34988966FD053EA0B";

    public byte[] newKey;
    public byte[] newIv;
    public boolean isBind;
    /** Header version byte: 0 for V1 gateways, 2 for V2 gateways. */
    public int VER_HEAD;

    public static AESInfo getInstance() {
        if (instance == null) {
            instance = new AESInfo();
        }
        return instance;
    }

    public byte[] getNewKey() {
        return newKey;
    }

    public void setNewKey(byte[] newKey) {
        this.newKey = newKey;
    }

    public byte[] getNewIv() {
        return newIv;
    }

    public void setNewIv(byte[] newIv) {
        this.newIv = newIv;
    }

    /** The static key of this gateway's version. */
    public byte[] getOldKey() {
        return Hex.decode(VER_HEAD == 2 ? KeyV2 : defaultKey);
    }

    public byte[] getOldIv() {
        return Hex.decode(VER_HEAD == 2 ? IvV2 : defaultIv);
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        this.isBind = bind;
    }

    public void setV2Key() {
        this.VER_HEAD = 2;
    }
}
