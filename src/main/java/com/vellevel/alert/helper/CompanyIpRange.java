package com.vellevel.alert.helper;

import com.vellevel.alert.database.IPRange;
import com.vellevel.alert.util.IPUtil;

import java.util.List;

public class CompanyIpRange {

    /**
     * A null IP is never trusted. Both range bounds are inclusive, so an IP equal to a start or
     * end address matches.
     */
    public static boolean isTrustIP(List<IPRange> ipRanges, String ip) {
        if (ip == null) {
            return false;
        }
        return ipRanges.stream().anyMatch(w-> w.getStartIpLong() <= IPUtil.ipToLong(ip) && IPUtil.ipToLong(ip) <= w.getEndIpLong() );
    }
    
}
