/*
 * Scans the device's network interfaces and returns the first non-loopback address of the
 * requested family, in upper case. The result is "" when no address matches or when the interfaces
 * cannot be listed. Which address comes first depends on the order in which NetworkInterface
 * enumerates interfaces and their addresses.
 */
package com.solvoria.android.sdk.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * IPアドレス関連のユーティリティクラス
 *
 */
public class IpAddressUtil {
    /**
     * ローカルIPアドレス取得.
     *
     * @return IPアドレス
     */
    public static String getLocalIpAddress() {
        // false selects IPv6, so this method returns an IPv6 address, not an IPv4 one.
        return getLocalIpAddressByType(false);
    }

    /**
     * ローカルIPアドレス取得.
     *
     * @param isIpv4 IPv4か否か。IPv6指定の場合はアドレスからスコープID部分を除去する
     * @return IPアドレス
     */
    public static String getLocalIpAddressByType(boolean isIpv4) {
        String address;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nic = interfaces.nextElement();
                Enumeration<InetAddress> ipAddresses = nic.getInetAddresses();
                while (ipAddresses.hasMoreElements()) {
                    InetAddress ip = ipAddresses.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        // Locale.ENGLISH keeps upper-casing of IPv6 hex digits independent of the
                        // device locale.
                        address = ip.getHostAddress().toUpperCase(Locale.ENGLISH);
                        // Any address that is not a valid IPv4 literal is handled as IPv6.
                        if (InetAddressUtils.isIPv4Address(address)) {
                            if (isIpv4) {
                                return address;
                            }
                        } else if (!isIpv4) {
                            // Removes the scope suffix, so "FE80::1%WLAN0" becomes "FE80::1".
                            int index = address.indexOf('%');
                            if (index >= 0) {
                                address = address.substring(0, index);
                            }
                            return address;
                        }
                    }
                }
            }
            // Reached only when every interface was scanned without a match.
            address = "";
        } catch (SocketException e) {
            address = "";
        }

        return address;
    }
}
