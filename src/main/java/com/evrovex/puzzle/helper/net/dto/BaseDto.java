package com.evrovex.puzzle.helper.net.dto;

/**
 * Common reply fields: busCode "0" is success, any other code comes with busMsg.
 */
public class BaseDto {
    private String busCode = "";
    private String busMsg = "";

    public final String getBusCode() {
        return this.busCode;
    }

    public final void setBusCode(String busCode) {
        this.busCode = busCode;
    }

    public final String getBusMsg() {
        return this.busMsg;
    }

    public final void setBusMsg(String busMsg) {
        this.busMsg = busMsg;
    }
}
