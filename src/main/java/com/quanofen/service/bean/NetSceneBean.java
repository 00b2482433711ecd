/*
 * The outer class has no members of its own; scenes are read as ResultBean values.
 */
package com.quanofen.service.bean;

/**
 * Scenes of iote.app.scene.list.
 */
public class NetSceneBean {

    public static class ResultBean {
        /** "num-lamps-open-close-name[-week]". */
        private String data;

        public String getData() { return data; }
    }
}
