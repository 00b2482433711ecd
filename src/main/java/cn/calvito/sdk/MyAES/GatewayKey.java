package cn.calvito.sdk.MyAES;

/**
 * One gateway's own AES key and IV, as kept by GatewayKeyDao.
 */
public class GatewayKey {
    private String gatewayID;
    private byte[] key;
    private byte[] iv;

    public GatewayKey(String gatewayID, byte[] key, byte[] iv) {
        this.gatewayID = gatewayID;
        this.key = key;
        this.iv = iv;
    }

    public String getGatewayID() {
        return gatewayID;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    @Override
    public String toString() {
        return "GatewayKey{gatewayID=" + gatewayID + "}";
    }
}
