package com.calvito.lskj_base.yk.scene;

import java.util.List;

/**
 * 描述：场景中的红外遥控动作
 * Keeps the remotes of each scene under the key "sceneNum-gatewayId[8..16]". The storage is the
 * callback the IR module sets (YKService); without it there are no remotes: loads give null and
 * writes do nothing.
 */
public class SceneManager {

    public interface Callback {
        /** Every stored remote, each with its actions. */
        List<YKinfo> loadAll();

        /** The remotes of one scene, null when none are stored. */
        List<YKinfo> load(String key);

        void delete(String key);

        long save(String key, List<YKinfo> list);

        /**
         * type null renames the remote OldName to newName in every scene; otherwise renames the
         * action OldName of the remote named type.
         */
        long rename(String type, String OldName, String newName);
    }

    private static SceneManager instance;
    private Callback callback;

    public static synchronized SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public List<YKinfo> getYkInfos() {
        return callback == null ? null : callback.loadAll();
    }

    public List<YKinfo> getYkInfos(String key) {
        return callback == null ? null : callback.load(key);
    }

    /** Other names of getYkInfos(key), used by some callers. */
    public List<YKinfo> getScenes(String key) {
        return getYkInfos(key);
    }

    public List<YKinfo> queryYk(String key) {
        return getYkInfos(key);
    }

    public long saveScenes(String key, List<YKinfo> list) {
        return callback == null ? -1 : callback.save(key, list);
    }

    public void deleteScene(String key) {
        if (callback != null) {
            callback.delete(key);
        }
    }

    /** Another name of deleteScene, used by some callers. */
    public void removeScenes(String key) {
        deleteScene(key);
    }

    public long rename(String type, String oldName, String newName) {
        return callback == null ? -1 : callback.rename(type, oldName, newName);
    }

    /**
     * Renames the action oldName of the remote named remoteName: rename with a type.
     */
    public long renameKey(String remoteName, String oldName, String newName) {
        return rename(remoteName, oldName, newName);
    }
}
