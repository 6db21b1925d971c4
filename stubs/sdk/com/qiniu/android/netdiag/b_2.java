// Stand-in for the obfuscated probe com.qiniu.android.netdiag.b_2 of the Qiniu network-diagnosis library: a DNS
// lookup of the host with the system resolver, timed. A name that does not resolve is an error.
package com.qiniu.android.netdiag;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class b_2 {

    private b_2() {
    }

    public static void a(final String host, ResultListener<Result> result, ErrorListener error) {
        Probe.start("dns", new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                long start = System.nanoTime();
                InetAddress[] all = InetAddress.getAllByName(host);
                long ms = (System.nanoTime() - start) / 1000000L;
                List<String> ips = new ArrayList<String>();
                for (InetAddress a : all) {
                    ips.add(a.getHostAddress());
                }
                return new Result(host, ips, ms);
            }
        }, result, error);
    }

    /** What the lookup found. */
    public static final class Result {
        public final String host;
        public final List<String> addresses;
        public final long timeMs;

        Result(String host, List<String> addresses, long timeMs) {
            this.host = host;
            this.addresses = addresses;
            this.timeMs = timeMs;
        }

        @Override
        public String toString() {
            return "dns " + host + " -> " + addresses + " in " + timeMs + " ms";
        }
    }
}
