/*
 * Persists one alarm as a greenDAO entity row. A row is filled either through the full constructor
 * or built empty and then filled through setters. The class only stores values, and no setter
 * trims or checks what it receives.
 */
package cn.calvito.lskj.base;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * One security alarm as SecurityAlarm records it: gateway (last 8 of its id), sensor sn/type/status, area and message, time in ms.
 */
@Entity
public class SecurityRecordBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable while field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A null id marks a record that has not been inserted yet, and the autoincrement key fills it
     * on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String gatewayId;
    private String sn;
    private String type;
    private String subType;
    private String areaName;
    private String messageType;
    /**
     * alarmDate is a primitive long, so an unset record reads 0, which sorts before every real
     * alarm time.
     */
    private long alarmDate;

    /**
     * Copies all eight values as given, including id, which may be null for a new row.
     */
    public SecurityRecordBean(Long id, String gatewayId, String sn, String type, String subType, String areaName, String messageType, long alarmDate) {
        this.id = id;
        this.gatewayId = gatewayId;
        this.sn = sn;
        this.type = type;
        this.subType = subType;
        this.areaName = areaName;
        this.messageType = messageType;
        this.alarmDate = alarmDate;
    }

    public SecurityRecordBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSubType() {
        return this.subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAreaName() {
        return this.areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getAlarmDate() {
        return this.alarmDate;
    }

    public void setAlarmDate(long alarmDate) {
        this.alarmDate = alarmDate;
    }
}
