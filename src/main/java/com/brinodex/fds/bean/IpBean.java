/*
 * Holds two IP address strings, one for the wired link and one for the wireless link, each
 * starting as an empty string rather than null.
 */
package com.brinodex.fds.bean;

public class IpBean {

    /**
     * 有线IP
     */
    private String lanIp = "";
    /**
     * 无线IP
     */
    private String wiFiIp = "";

    public String getLanIp() {
        return lanIp;
    }

    public String getWiFiIp() {
        return wiFiIp;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public void setWiFiIp(String wiFiIp) {
        this.wiFiIp = wiFiIp;
    }

}
