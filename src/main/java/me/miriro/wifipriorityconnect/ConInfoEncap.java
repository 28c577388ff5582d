package me.miriro.wifipriorityconnect;

/**
 * A saved network found in a scan: its SSID and its signal level in dBm.
 */
public class ConInfoEncap {
    private String ssid;
    private int level;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
