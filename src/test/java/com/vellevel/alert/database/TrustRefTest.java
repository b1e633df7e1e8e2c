/*
 * Runs TrustRef against live TRUST_IP_RANGE rows. Each test inserts ranges through the shared
 * SMSJdbcObj connection, builds a fresh TrustRef, and queries its loaded list through
 * CompanyIpRange.isTrustIP. The @After cleanup runs even when an assertion fails.
 */
package com.vellevel.alert.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellevel.alert.helper.CompanyIpRange;
import com.vellevel.alert.scheduler.RefReloadTimer;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Test;

/**
 * Against the MariaDB of config/db.properties, started by scripts/services.sh. The test ranges lie
 * in 198.51.100.0/24 and are removed afterwards.
 */
public class TrustRefTest {

    /**
     * Binds every parameter as a string. JDBC positions are 1-based, hence i + 1.
     */
    private void execute(String sql, String... params) throws SQLException {
        try (PreparedStatement ps = SMSJdbcObj.getInstance().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    private void insertRange(String startIp, String endIp) throws SQLException {
        execute("INSERT INTO TRUST_IP_RANGE (START_IP, END_IP) VALUES (?, ?)", startIp, endIp);
    }

    @After
    public void removeRanges() throws SQLException {
        // The LIKE pattern removes every row whose START_IP begins with 198.51.100., including
        // rows this class did not insert.
        execute("DELETE FROM TRUST_IP_RANGE WHERE START_IP LIKE ?", "198.51.100.%");
    }

    @Test
    public void initLoadsRangesWithInclusiveBounds() throws SQLException {
        insertRange("198.51.100.10", "198.51.100.20");
        // A range whose start equals its end covers exactly one address.
        insertRange("198.51.100.30", "198.51.100.30");
        TrustRef trustRef = new TrustRef();
        trustRef.init();

        assertTrue(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), "198.51.100.15"));
        assertTrue(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), "198.51.100.10"));
        assertTrue(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), "198.51.100.20"));
        assertTrue(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), "198.51.100.30"));
        assertFalse(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), "198.51.100.21"));
        assertFalse(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), null));
    }

    @Test
    public void rangeAddedAfterInitIsTrustedAfterTimerRun() throws SQLException {
        TrustRef trustRef = new TrustRef();
        trustRef.init();
        insertRange("198.51.100.100", "198.51.100.110");
        // The list was read once in init(), so the row inserted afterwards is not seen yet.
        assertFalse(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), "198.51.100.105"));

        // Calling run() directly performs one reload synchronously, with no Timer involved. The
        // test expects it to call init() again on the same TrustRef.
        new RefReloadTimer(trustRef).run();
        assertTrue(CompanyIpRange.isTrustIP(trustRef.getIpRanges(), "198.51.100.105"));
    }
}
