package cn.calvito.lskj.base;

/**
 * The app version query reply (read by Gson): newest version, APK path on the host, what changed.
 */
public class UpdateBean {
    private String version;
    private String local;
    private String updateNotes;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getUpdateNotes() {
        return updateNotes;
    }

    public void setUpdateNotes(String updateNotes) {
        this.updateNotes = updateNotes;
    }
}
