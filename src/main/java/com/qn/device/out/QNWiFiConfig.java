package com.qn.device.out;

import java.net.URI;

/**
 * The network a WiFi scale joins and the server it sends its measurements to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    public boolean checkSSIDVail() {
        return ssid != null && !ssid.isEmpty();
    }

    /**
     * An open network (no password) or a WPA passphrase of 8 to 63 characters.
     */
    public boolean checkPWDVail() {
        return pwd == null || pwd.isEmpty() || (pwd.length() >= 8 && pwd.length() <= 63);
    }

    /**
     * An http or https URL with a host.
     */
    public boolean checkServerVail() {
        if (serveUrl == null) {
            return false;
        }
        try {
            URI uri = new URI(serveUrl.trim());
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
