package com.lorreno.demo.old;

/**
 * Reply of the IOTServer camera paths: code 0 ok, 1 failed, -1 error with its text in result.
 */
public class ResultData_lc {
    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
