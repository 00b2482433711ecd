/*
 * Holds the request for one pending lock connection: a caller builds it with getInstance from the
 * operation and the lock's address, adds what that operation needs through the setters, and the
 * code that handles the connection reads it back. Each instance stands alone and nothing here
 * checks its fields, so a field the operation does not use stays null, 0 or empty.
 */
package cn.calvito.ttlock.model;

import cn.calvito.ttlock.enumtype.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending lock operation and what it needs: the lock's address, a passcode, the fingerprint
 * or card being changed with its nickname and validity, and the ids a clear removes on the server.
 */
public class BleSession {
    private Operation operation;
    private String lockmac;
    private String password;
    private FingerPrintAllBean.ListBean fingerPrintBean;
    private IcCardAllBean.ListBean icCardBean;
    private long startDate;
    private long endDate;
    /**
     * Starts as an empty string rather than null, so a reader can use it without a null check.
     */
    private String nikename = "";
    private List<Integer> operationList = new ArrayList<>();

    /**
     * Private so that every session is made through getInstance, with an operation and an address
     * set from the start.
     */
    private BleSession() {
    }

    public static BleSession getInstance(Operation operation, String lockmac) {
        BleSession session = new BleSession();
        session.operation = operation;
        session.lockmac = lockmac;
        return session;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public String getLockmac() {
        return lockmac;
    }

    public void setLockmac(String lockmac) {
        this.lockmac = lockmac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public FingerPrintAllBean.ListBean getFingerPrintBean() {
        return fingerPrintBean;
    }

    public void setFingerPrintBean(FingerPrintAllBean.ListBean fingerPrintBean) {
        this.fingerPrintBean = fingerPrintBean;
    }

    public IcCardAllBean.ListBean getIcCardBean() {
        return icCardBean;
    }

    public void setIcCardBean(IcCardAllBean.ListBean icCardBean) {
        this.icCardBean = icCardBean;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getNikename() {
        return nikename;
    }

    /**
     * Returns the live list rather than a copy, so callers add ids to it directly; it starts empty
     * and is never null.
     */
    public List<Integer> getOperationList() {
        return operationList;
    }
}
