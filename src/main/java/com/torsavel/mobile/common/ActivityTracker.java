/*
 * Holds app-wide static state: two counters, the local IPv4 and broadcast address strings, a state
 * flag, two locks and a private list of registered activities. The network helpers do not depend
 * on one another. getLocalIpAddresses walks the device's interfaces and collects at most one
 * non-loopback IPv4 address per interface. getBroadcastAddress turns a dotted address into its
 * .255 form, and isValidIpv4 checks a dotted-quad string against a regex.
 */
package com.torsavel.mobile.common;

import android.app.Activity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityTracker {

	public static int counter = 0;

	public static String localIpAddress;

	public static String broadcastAddress;

	/**
	 * Starts at FLAG_SMALLBALL_CLEAR, which is 0; the short constant widens to int.
	 */
	public static int stateFlag = TffConstant.FLAG_SMALLBALL_CLEAR;

	/** Thread Lock */
	public static Lock modeLock = new ReentrantLock();

	/** Thread Lock */
	public static Lock wifiSsidLock = new ReentrantLock();

	private static List<Activity> activities = new ArrayList<>();

	public static int sessionCount = 0;

	/**
	 * Get the ip list of the local machine
	 * 
	 * @return
	 */
	public static List<String> getLocalIpAddresses() {
		List<String> localIpAddresses = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces(); networkInterfaces
							.hasMoreElements();) {
				String interfaceName = networkInterfaces.nextElement().getName();
				// Reset for each interface, so an address found on one interface is never reported
				// for the next.
				String ipAddress = null;
				if (interfaceName != null) {
					try {
						// Get each network through the name
						NetworkInterface networkInterface = NetworkInterface
								.getByName(interfaceName);
						if (networkInterface != null) {
							Enumeration<InetAddress> inetAddresses = networkInterface
									.getInetAddresses();
							while (inetAddresses.hasMoreElements()) {
								InetAddress inetAddress = inetAddresses.nextElement();
								if (inetAddress instanceof Inet4Address) {
									// 如果是IPV4地址
									ipAddress = inetAddress.getHostAddress();
									if ("127.0.0.1".equals(ipAddress)) {
										continue;
									}
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (ipAddress != null && !ipAddress.equals("127.0.0.1")) {
					localIpAddresses.add(ipAddress);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localIpAddresses;
	}

	/**
	 * Get the broadcast address of the given local IPv4 address
	 *
	 * @return
	 */
	public static String getBroadcastAddress(String localAddress) {
		String[] addrs = localAddress.split("\\."); // local IP address

		if (addrs.length == 4) {
			addrs[3] = "255";
			return addrs[0] + "." + addrs[1] + "." + addrs[2] + "." + addrs[3];
		}
		return "255.255.255.255";

	}

	/**
	 * Registers an activity.
	 *
	 * @param activity
	 *            The activity
	 */
	public static void registerActivity(Activity activity) {
		// The list does not check for duplicates, so registering one activity twice stores it
		// twice.
		activities.add(activity);
	}

	public static boolean isValidIpv4(String ip) {
		String ipv4_mode = "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}"
				+ "([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
		Pattern pattern = Pattern.compile(ipv4_mode);
		if (ip == null || ip.equals(""))
			return false;

		Matcher match = pattern.matcher(ip);
		return match.matches();
	}

	/**
	 * unregisterActivity
	 *
	 * @param activity
	 */
	public static void unregisterActivity(Activity activity) {
		// Removes the first equal entry; an activity that was never registered leaves the list
		// unchanged.
		activities.remove(activity);
	}

}
