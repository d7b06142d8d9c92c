/*
 * Checks network and storage without any Context; both checks are combined in isDownloadAllowed.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.os.Environment;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** The questions the cache asks before it downloads: is there a network, is there storage. */
final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    /** A network interface other than loopback is up. */
    static boolean isConnected() {
        try {
            // getNetworkInterfaces can return null, and Collections.list then throws
            // NullPointerException, which is caught and answered with false.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // An interface that is up but has no address does not count as connected.
                if (network.isUp() && !network.isLoopback() && network.getInetAddresses().hasMoreElements()) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            return false;
        }
        return false;
    }

    /** The external storage that holds the cache folder is mounted and writable. */
    static boolean isStorageAvailable() {
        // Only a fully mounted state counts; read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A download can be made and kept. */
    static boolean isDownloadAllowed() {
        return isConnected() && isStorageAvailable();
    }
}
