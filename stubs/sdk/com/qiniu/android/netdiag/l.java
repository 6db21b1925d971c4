// Stand-in for the obfuscated probe com.qiniu.android.netdiag.l of the Qiniu network-diagnosis library: a
// traceroute. Java can't set a packet's TTL, so it runs the system's ping once per TTL (1..30, 1 s wait) and
// reads which router answered ("*" when none did), until the host itself answers. An error when the host does
// not resolve or ping can't be run.
package com.qiniu.android.netdiag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class l {

    static final int MAX_HOPS = 30;

    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");

    private l() {
    }

    public static void a(final String host, ResultListener<Result> result, ErrorListener error) {
        Probe.start("traceroute", new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                String ip = InetAddress.getByName(host).getHostAddress();
                List<String> hops = new ArrayList<String>();
                boolean reached = false;
                for (int ttl = 1; ttl <= MAX_HOPS && !reached; ttl++) {
                    String from = pingOnce(ip, ttl);
                    hops.add(from == null ? "*" : from);
                    reached = ip.equals(from);
                }
                return new Result(host, ip, hops, reached);
            }
        }, result, error);
    }

    /** The address that answered a ping with this TTL, or null. */
    private static String pingOnce(String ip, int ttl) throws Exception {
        Process proc = new ProcessBuilder("ping", "-n", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), ip)
                .redirectErrorStream(true).start();
        String from = null;
        StringBuilder output = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                output.append(line).append('\n');
                Matcher m = FROM.matcher(line);
                if (from == null && m.find()) {
                    from = m.group(1).replaceAll("[:]$", "");
                }
            }
        } finally {
            in.close();
        }
        // ping exits with 0 on a reply, 1 on none (or a router's answer), more on an error of its own.
        int exit = proc.waitFor();
        if (exit > 1) {
            throw new IOException("ping failed (exit " + exit + "): " + output.toString().trim());
        }
        return from;
    }

    /** The routers on the way, one per TTL ("*" = no answer). */
    public static final class Result {
        public final String host;
        public final String ip;
        public final List<String> hops;
        public final boolean reached;

        Result(String host, String ip, List<String> hops, boolean reached) {
            this.host = host;
            this.ip = ip;
            this.hops = hops;
            this.reached = reached;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("traceroute " + host + " (" + ip + ")"
                    + (reached ? "" : ", not reached") + ":");
            for (int i = 0; i < hops.size(); i++) {
                sb.append('\n').append(i + 1).append("  ").append(hops.get(i));
            }
            return sb.toString();
        }
    }
}
