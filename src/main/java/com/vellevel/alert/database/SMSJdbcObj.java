/*
 * Holds one lazily created JDBC connection for the SMS database, configured from
 * ./config/db.properties. getInstance creates the single object on its first call. getConnection
 * opens the connection on first use and opens a new one once it is closed, whether closeConnection
 * or a caller holding the returned Connection closed it.
 */
package com.vellevel.alert.database;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMSJdbcObj {

    private Logger logger = LoggerFactory.getLogger(getClass());
    private static SMSJdbcObj ourInstance;

    public static SMSJdbcObj getInstance() {
        if (ourInstance == null) {
            ourInstance = new SMSJdbcObj();
            return ourInstance;
        } else {
            return ourInstance;
        }
    }

    private Properties prop = null;
    private Connection conn = null;

    private SMSJdbcObj() {
            prop = new Properties();
            // The path is relative to the working directory. If reading fails, the error is logged
            // and prop stays empty, so init falls back to its defaults.
            try (FileReader reader = new FileReader("./config/db.properties")) {
                prop.load(reader);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }

    }

    private void init() {
        try {
            Class.forName(prop.getProperty("sms.jdbc.driver", "com.mysql.jdbc.Driver"));
            // With the empty default URL this throws SQLException, which is logged and leaves conn
            // as it was (null on first use).
            conn = DriverManager.getConnection(prop.getProperty("sms.jdbc.crypto.url", ""),
                    prop.getProperty("sms.jdbc.crypto.username", ""),
                    prop.getProperty("sms.jdbc.crypto.password", ""));
            conn.setAutoCommit(true);
        } catch (ClassNotFoundException | SQLException e) {
           logger.error(e.getMessage(), e);
        }
    }

    public void closeConnection() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    public Connection getConnection() {
        try {
            if (conn == null || conn.isClosed()) {
                init();
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        // May return null when init failed, or a closed connection if isClosed itself threw.
        return conn;
    }
	
}
