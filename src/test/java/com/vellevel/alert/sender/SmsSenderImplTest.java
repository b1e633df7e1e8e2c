/*
 * Checks that SmsSenderImpl queues messages as rows: SMS in SC_TRAN and MMS in MMS_MSG, both
 * through the shared SMSJdbcObj connection. Each message text carries System.nanoTime(), because
 * rows are never deleted and the lookups find this run's row by its text.
 */
package com.vellevel.alert.sender;

import static org.junit.Assert.assertEquals;

import com.vellevel.alert.database.SMSJdbcObj;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Against the MariaDB of config/db.properties, started by scripts/services.sh.
 */
public class SmsSenderImplTest {

    private final SmsSender smsSender = new SmsSenderImpl();

    private String selectOne(String sql, String value) throws SQLException {
        try (PreparedStatement ps = SMSJdbcObj.getInstance().getConnection().prepareStatement(sql)) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                // Returns the first column of the first row, or null when no row matches.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    @Test
    public void sendSMSQueuesRowOnlyForValidNumber() throws SQLException {
        String message = "SMS test " + System.nanoTime();
        // A return of 1 means one row was queued.
        assertEquals(1, smsSender.sendSMS("010-1234-5678", message));
        assertEquals("010-1234-5678", selectOne("SELECT TR_PHONE FROM SC_TRAN WHERE TR_MSG = ?", message));

        String invalid = "SMS invalid " + System.nanoTime();
        // This number is refused: the call returns 0 and queues no row. COUNT(*) is read with
        // getString, hence the comparison with "0".
        assertEquals(0, smsSender.sendSMS("02-123-4567", invalid));
        assertEquals("0", selectOne("SELECT COUNT(*) FROM SC_TRAN WHERE TR_MSG = ?", invalid));
    }

    @Test
    public void sendMMSQueuesRowWithSubject() throws SQLException {
        String message = "MMS test " + System.nanoTime();
        // A number without hyphens is accepted as well.
        assertEquals(1, smsSender.sendMMS("01112345678", "점검 알림", message));
        assertEquals("점검 알림|01112345678",
                selectOne("SELECT CONCAT(SUBJECT, '|', PHONE) FROM MMS_MSG WHERE MSG = ?", message));
    }
}
