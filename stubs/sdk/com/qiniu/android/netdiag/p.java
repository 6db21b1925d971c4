// Stand-in for the obfuscated probe com.qiniu.android.netdiag.p of the Qiniu network-diagnosis library: the
// state of this device's network interfaces (which are up, with which addresses). When the interfaces can't
// be read, the result says "not connected" with the reason.
package com.qiniu.android.netdiag;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class p {

    private p() {
    }

    public static void a(ResultListener<Result> result) {
        Probe.start("localnet", new Callable<Result>() {
            @Override
            public Result call() {
                try {
                    return measure();
                } catch (Exception e) {
                    List<String> lines = new ArrayList<String>();
                    lines.add("interfaces not readable: " + e);
                    return new Result(false, lines);
                }
            }
        }, result, null);
    }

    private static Result measure() throws Exception {
        List<String> lines = new ArrayList<String>();
        boolean connected = false;
        List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface ni : all) {
            if (!ni.isUp()) {
                continue;
            }
            List<String> addrs = new ArrayList<String>();
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                addrs.add(a.getHostAddress());
                if (!a.isLoopbackAddress() && !a.isLinkLocalAddress()) {
                    connected = true;
                }
            }
            lines.add(ni.getName() + (ni.isLoopback() ? " (loopback)" : "") + " " + addrs);
        }
        return new Result(connected, lines);
    }

    /** connected: some interface that is up has an address other than loopback/link-local. */
    public static final class Result {
        public final boolean connected;
        /** One line per interface that is up: name and addresses. */
        public final List<String> interfaces;

        Result(boolean connected, List<String> interfaces) {
            this.connected = connected;
            this.interfaces = interfaces;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("local network: ").append(connected ? "connected" : "not connected");
            for (String line : interfaces) {
                sb.append('\n').append(line);
            }
            return sb.toString();
        }
    }
}
