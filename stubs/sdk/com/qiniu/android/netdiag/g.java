// Stand-in for the obfuscated probe com.qiniu.android.netdiag.g of the Qiniu network-diagnosis library: a "TCP
// ping". It resolves the host, then opens count TCP connections to its port 80 (3 s timeout each) and times
// them. An unknown host is an error; connections that fail are counted as lost.
package com.qiniu.android.netdiag;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

public final class g {

    static final int PORT = 80;
    static final int TIMEOUT_MS = 3000;

    private g() {
    }

    public static void a(final String host, final int count, ResultListener<Result> result, ErrorListener error) {
        Probe.start("tcpping", new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                InetAddress address = InetAddress.getByName(host);
                int ok = 0;
                long min = Long.MAX_VALUE, max = 0, total = 0;
                String lastError = null;
                for (int i = 0; i < count; i++) {
                    long start = System.nanoTime();
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
                        long ms = (System.nanoTime() - start) / 1000000L;
                        ok++;
                        total += ms;
                        min = Math.min(min, ms);
                        max = Math.max(max, ms);
                    } catch (Exception e) {
                        lastError = e.toString();
                    } finally {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                            // nothing to do
                        }
                    }
                }
                return new Result(host, address.getHostAddress(), count, ok,
                        ok == 0 ? 0 : min, ok == 0 ? 0 : total / ok, max, lastError);
            }
        }, result, error);
    }

    /** What the TCP ping measured. Times in ms, over the connections that succeeded. */
    public static final class Result {
        public final String host;
        public final String ip;
        public final int sent;
        public final int succeeded;
        public final long minMs;
        public final long avgMs;
        public final long maxMs;
        /** The last failure, or null. */
        public final String lastError;

        Result(String host, String ip, int sent, int succeeded, long minMs, long avgMs, long maxMs, String lastError) {
            this.host = host;
            this.ip = ip;
            this.sent = sent;
            this.succeeded = succeeded;
            this.minMs = minMs;
            this.avgMs = avgMs;
            this.maxMs = maxMs;
            this.lastError = lastError;
        }

        @Override
        public String toString() {
            return "tcp ping " + host + " (" + ip + ":" + PORT + "): " + sent + " sent, " + succeeded + " connected, "
                    + (sent - succeeded) + " lost, min/avg/max = " + minMs + "/" + avgMs + "/" + maxMs + " ms"
                    + (lastError != null ? ", last error: " + lastError : "");
        }
    }
}
