package com.cydatra.nv_base;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;

/**
 * The Wi-Fi network's addresses. The netmask comes from the active network's link properties when
 * a ConnectivityManager is given, else from the DHCP lease.
 */
public class NvNetworkInfo {
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    public NvNetworkInfo(WifiManager wifiManager, ConnectivityManager connectivityManager) {
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
    }

    /**
     * The address with every host bit set, e.g. "192.168.1.255" for 192.168.1.23/24. DhcpInfo keeps
     * the first byte of an address in the lowest byte of its int.
     */
    public String getBroadcastIP() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int netmask = dhcpInfo.netmask;
        if (connectivityManager != null) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
            if (linkProperties != null) {
                for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                    if (linkAddress.getAddress() instanceof Inet4Address) {
                        netmask = Integer.reverseBytes(linkAddress.getPrefixLength() == 0 ? 0 : -1 << (32 - linkAddress.getPrefixLength()));
                    }
                }
            }
        }
        int broadcast = (dhcpInfo.ipAddress & netmask) | ~netmask;
        return (broadcast & 0xff) + "." + (broadcast >> 8 & 0xff) + "." + (broadcast >> 16 & 0xff) + "." + (broadcast >>> 24);
    }
}
