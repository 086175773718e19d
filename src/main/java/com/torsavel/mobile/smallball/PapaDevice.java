/*
 * Mutable record for one device, keyed by the two integers given to the only public constructor.
 * Every other field is public and set directly, and zk_device_disconnect_status starts at 0.
 * getCopyName returns name as it stands.
 */
package com.torsavel.mobile.smallball;

@SuppressWarnings("unused")
public class PapaDevice {
    public int ip_3, ip_4;
    public String name; // 名称
    public int playDeviceType;

    public int status;
    public int zk_mirror_control_status;
    public int zk_mirror_control_support;
    public int zk_mirror_control_mode;
    public int zk_lock;
    public int zk_host;
    public int zk_device_disconnect_status = 0;
    public int item_index;

    private PapaDevice() {
    }

    public String getCopyName() {
        return name;
    }

    public PapaDevice(int ip3, int ip4) {
        this.ip_3 = ip3;
        this.ip_4 = ip4;
    }

    @Override
    public String toString() {
        // Omits the three zk_mirror_control fields.
        return "PapaDevice{" +
                "ip_3=" + ip_3 +
                ", ip_4=" + ip_4 +
                ", name='" + name + '\'' +
                ", playDeviceType=" + playDeviceType +
                ", status=" + status +
                ", zk_lock=" + zk_lock +
                ", zk_host=" + zk_host +
                ", zk_device_disconnect_status=" + zk_device_disconnect_status +
                ", item_index=" + item_index +
                '}';
    }
}
