package com.dw.sdk.result;

import org.json.JSONObject;

/**
 * Result of an official SDK call: code 0 is success, anything else a failure with its message.
 * data holds the server's answer (user, order) when there is one, else null.
 */
public class DwBaseResult {

    /**
     * Set only by the constructors. There are no setters.
     */
    private int code;
    private String msg;
    private JSONObject data;

    /**
     * Without data, getData returns null.
     */
    public DwBaseResult(int code, String msg) {
        this(code, msg, null);
    }

    public DwBaseResult(int code, String msg, JSONObject data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        // Used in log lines. It prints data in full.
        return "DwBaseResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
