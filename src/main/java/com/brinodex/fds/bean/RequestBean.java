/*
 * Holds one WebSocket request as a plain JSON-mapped object. Gson reads and writes its fields by
 * reflection. ScpiExecuteLoopTest decodes the sent text into it and checks the order, code and
 * data, for example order :WSCMD:TOUCH, code 4000 and data down,10,20.
 */
package com.brinodex.fds.bean;

/**
 * One request to the device's WebSocket, sent as JSON.
 */
public class RequestBean {

    /**
     * An int, so a request whose JSON has no code decodes to 0.
     */
    private int code;
    private String order;
    private String sequence;
    private String data;

    public int getCode() {
        return code;
    }

    public String getOrder() {
        return order;
    }

    public String getSequence() {
        return sequence;
    }

    public String getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setData(String data) {
        this.data = data;
    }

}
