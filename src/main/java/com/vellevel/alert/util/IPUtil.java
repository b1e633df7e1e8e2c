package com.vellevel.alert.util;

public class IPUtil {

    /**
     * A dotted IPv4 address as its number: a.b.c.d gives a*2^24 + b*2^16 + c*2^8 + d.
     */
    public static long ipToLong(String ip) {
        long result = 0;
        for (String part : ip.trim().split("\\.")) {
            result = (result << 8) + Long.parseLong(part);
        }
        return result;
    }
}
