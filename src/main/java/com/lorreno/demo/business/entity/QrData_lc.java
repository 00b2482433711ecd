package com.lorreno.demo.business.entity;

/**
 * The camera's QR label, JSON {"SN": serial number, "RC": device code, "DT": device type}.
 */
public class QrData_lc {
    private String SN;
    private String RC;
    private String DT;

    public String getSN() {
        return SN;
    }

    public String getRC() {
        return RC;
    }

    public String getDT() {
        return DT;
    }
}
