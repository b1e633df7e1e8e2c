/*
 * Queues SMS and MMS messages by inserting one row into the SMS database through the connection
 * shared by SMSJdbcObj. Both public methods go through insertMessage, each with its own statement.
 * The result is the executeUpdate row count: 1 on success, and 0 when the number is rejected,
 * insert.sms is not Y, or the insert fails.
 */
package com.vellevel.alert.sender;

import com.vellevel.alert.database.SMSJdbcObj;
import com.vellevel.alert.util.ModuleConfigure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsSenderImpl implements SmsSender {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Sender number, status and type are fixed in the SQL. Only the phone and text are bound.
     */
    private final String smsInsertSql = "INSERT INTO SC_TRAN (TR_SENDDATE, TR_SENDSTAT, TR_MSGTYPE, TR_PHONE, TR_CALLBACK, TR_MSG)  VALUES ( NOW(), '0', '0', ?, '0212345678', ?) ";
    private final String mmsInsertSql = "INSERT INTO MMS_MSG(SUBJECT, PHONE, CALLBACK, STATUS, REQDATE, MSG, TYPE) VALUES ( ?, ?,'0212345678', '0', NOW(), ?, '0') ";

    @Override
    public long sendSMS(String reciver, String message) {
        // reciver is passed twice: once for the number check, and once as the first bound value,
        // TR_PHONE.
        return insertMessage(smsInsertSql, reciver, reciver, message);
    }

    /**
     * Queues one row with the given insert; params fill its placeholders in order.
     */
    private long insertMessage(String insertSql, String reciver, String... params) {
        int returnNum = 0;
        // Hyphens are removed only for this check, and the bound value keeps them. "010-1234-5678"
        // becomes "01012345678" and matches as 01, 0, 1234, 5678, while "02-123-4567" is rejected.
        // reciver must not be null.
        if(!Pattern.matches("^01(?:0|1|[6-9])(?:\\d{3}|\\d{4})\\d{4}$",reciver.replaceAll("-", ""))) {
        	return 0;
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            logger.debug("insert query= " + insertSql);
            logger.debug("insert query params= " + String.join(", ", params));
            if (ModuleConfigure.getInstance().getProperty("insert.sms","Y").equals("Y")) {
                con = SMSJdbcObj.getInstance().getConnection();
                ps = con.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS);
                for (int i = 0; i < params.length; i++) {
                    ps.setString(i + 1, params[i]);
                }
                returnNum = ps.executeUpdate();
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        } finally {
            if (con != null) {
                try {
                    // This closes the connection shared through SMSJdbcObj, whose next
                    // getConnection finds it closed and opens a new one.
                    con.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return returnNum;
    }

    @Override
    public long sendMMS(String reciver, String title, String message) {
        // Bound in order as SUBJECT, PHONE, MSG.
        return insertMessage(mmsInsertSql, reciver, title, reciver, message);
    }
}
