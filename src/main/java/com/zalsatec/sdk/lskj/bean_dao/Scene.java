package com.zalsatec.sdk.lskj.bean_dao;

/**
 * The remote actions of one scene (a YKinfo list as JSON), under the scene's key.
 */
public class Scene {

    private String id;
    private String content;

    public Scene() {
    }

    public Scene(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
