package com.dorvevik.mind.Api;

/**
 * The server's reply envelope {"status": ..., "msg": ..., "data": ...}, with data parsed by Gson
 * into T. Status 200 is success; 400 means the login has expired.
 */
public class ApiResponse<T> {

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
