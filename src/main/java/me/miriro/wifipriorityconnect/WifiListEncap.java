package me.miriro.wifipriorityconnect;

/**
 * One saved network as listed by MyPreference and walked by WifiFixerService: its SSID, its
 * network id and its pos (the priority number the user edits).
 */
public class WifiListEncap {
    private int id;
    private String ssid;
    private int pos;
    private int network;

    public WifiListEncap(int id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setNetwork(int network) {
        this.network = network;
    }
}
