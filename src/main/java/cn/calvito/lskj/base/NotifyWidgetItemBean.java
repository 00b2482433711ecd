/*
 * Stores one button binding as a greenDAO entity row, and its plain fields become table columns. A
 * row is built all at once through the full constructor, or built empty and then filled by
 * setters. No method checks a value, so buttonId, sn and type are stored as given.
 */
package cn.calvito.lskj.base;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * One status-bar button (buttonId 0-5) of a gateway: the device or scene it switches (sn, type "FF" = scene) and its labels.
 */
@Entity
public class NotifyWidgetItemBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable as long as field changes
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is a boxed Long so that it can be null before the first insert, when the
     * autoincrement key is assigned.
     */
    @Id(autoincrement = true)
    private Long id;
    private int buttonId;
    /**
     * gatewayId ties the button to one gateway, so rows for different gateways can share a
     * buttonId.
     */
    private String gatewayId;
    private String sn;
    private String type;
    private String title;
    private String targetTitle;
    private int action;

    /**
     * Pass null as id for a record that has not been stored yet.
     */
    public NotifyWidgetItemBean(Long id, int buttonId, String gatewayId, String sn, String type, String title, String targetTitle, int action) {
        this.id = id;
        this.buttonId = buttonId;
        this.gatewayId = gatewayId;
        this.sn = sn;
        this.type = type;
        this.title = title;
        this.targetTitle = targetTitle;
        this.action = action;
    }

    public NotifyWidgetItemBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getButtonId() {
        return this.buttonId;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    public String getGatewayId() {
        return this.gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetTitle() {
        return this.targetTitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
