package com.calvito.lskj_base.yk.scene;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：场景中的一个红外遥控器
 * A remote as a scene holds it: its name and type, the actions it offers and the action the scene
 * sends (sent as name + saveAction). Stored as JSON and passed in intents.
 */
public class YKinfo implements Serializable {
    private Integer type;
    private String name;
    private List<String> actionList;
    private String saveAction;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getActionList() {
        return actionList;
    }

    public void setActionList(List<String> actionList) {
        this.actionList = actionList;
    }

    public String getSaveAction() {
        return saveAction;
    }

    public void setSaveAction(String saveAction) {
        this.saveAction = saveAction;
    }
}
