package com.vellevel.alert.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the company's trusted IP ranges, loaded from TRUST_IP_RANGE through SMSJdbcObj.
 */
public class TrustRef {

    private Logger logger = LoggerFactory.getLogger(getClass());
    private final String rangeSelectSql = "SELECT START_IP, END_IP FROM TRUST_IP_RANGE";
    private volatile List<IPRange> ipRanges = new ArrayList<>();

    /**
     * Loads the ranges again and swaps in the new list. A failed load is only logged, and the
     * list loaded before stays.
     */
    public void init() {
        Connection con = SMSJdbcObj.getInstance().getConnection();
        if (con == null) {
            return;
        }
        List<IPRange> loaded = new ArrayList<>();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(rangeSelectSql)) {
            while (rs.next()) {
                loaded.add(new IPRange(rs.getString(1), rs.getString(2)));
            }
            ipRanges = loaded;
            logger.info("TrustRef loaded " + loaded.size() + " ranges.");
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public List<IPRange> getIpRanges() {
        return ipRanges;
    }
}
