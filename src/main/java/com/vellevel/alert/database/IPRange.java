package com.vellevel.alert.database;

import com.vellevel.alert.util.IPUtil;

/**
 * One trusted range of the company, from its start address to its end address.
 */
public class IPRange {

    private final long startIpLong;
    private final long endIpLong;

    public IPRange(String startIp, String endIp) {
        this.startIpLong = IPUtil.ipToLong(startIp);
        this.endIpLong = IPUtil.ipToLong(endIp);
    }

    public long getStartIpLong() {
        return startIpLong;
    }

    public long getEndIpLong() {
        return endIpLong;
    }
}
