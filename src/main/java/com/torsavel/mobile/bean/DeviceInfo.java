/*
 * Serializable description of a device at an IP address: its response time, name, PIN-code values
 * and capability bytes. toString lists every field except pincodeBytes, isSupportAuth and
 * sortFlag.
 */
package com.torsavel.mobile.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	public String ip;                              // 设备ip
	public long	responseTime;
	public String devname;

	public byte isUsePinCode;
	public byte receiverConfig;
	public int  INI_PINCODE;
	public int  PINCODE;
	public byte receiverType;
	public byte compatibleId;

	public int isSupportAuth;

	public byte[] pincodeBytes;
	public byte androidDeviceConnectTimeOut;
	public int protocolConfig;

	public int	sortFlag;




	/**
	 * Leaves every field at its Java default, so both PIN values are 0 and devname and
	 * pincodeBytes are null, unlike the two-argument constructor.
	 */
	public DeviceInfo() {

	}

	/**
	 * Sets both PIN values to 0x01 and the flag bytes and protocolConfig to 0. pincodeBytes,
	 * isSupportAuth and sortFlag keep their defaults.
	 */
	public DeviceInfo(String ip, long responseTime) {
		this.ip = ip;
		this.responseTime = responseTime;
		devname = null;
		isUsePinCode = 0;
		receiverConfig = 0;
		INI_PINCODE = 0x01;
		PINCODE = 0x01;
		receiverType = 0;
		compatibleId = 0;
		androidDeviceConnectTimeOut = 0;
		protocolConfig = 0;

	}


	@Override
	public String toString() {
		return "DeviceInfo{" +
				"ip='" + ip + '\'' +
				", responseTime=" + responseTime +
				", devname='" + devname + '\'' +
				", isUsePinCode=" + isUsePinCode +
				", receiverConfig=" + receiverConfig +
				", INI_PINCODE=" + INI_PINCODE +
				", PINCODE=" + PINCODE +
				", receiverType=" + receiverType +
				", compatibleId=" + compatibleId +
				", protocolConfig=" + protocolConfig +
				", androidDeviceConnectTimeOut=" + androidDeviceConnectTimeOut +
				'}';
	}
}
