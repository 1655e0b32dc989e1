package com.cyvirel.tms.http;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The backend's reply envelope: {"ret": code, "msg": text, "data": {...}}. ret 200 is success
 * (what the backend stand-in, com.cyvirel.tms.server.TmsStubServer, sends); any other ret is a
 * failure, e.g. 401 when no token was sent.
 */
public class JsonBean {

    public static final int SUCCESS = 200;

    private int ret;
    private String msg;
    private JSONObject data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isSuccess() {
        return ret == SUCCESS;
    }

    @Override
    public String toString() {
        return "JsonBean{ret=" + ret + ", msg='" + msg + "', data=" + data + "}";
    }
}
