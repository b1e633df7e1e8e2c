/*
 * Loads credentials from ./config/credential.properties once, when the class initializes, and
 * shares them through one Properties instance returned by getInstance.
 */
package com.vellevel.alert.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthConfigure extends Properties {
    /**
     * Created eagerly during class initialization, so the file is read exactly once per class
     * loader.
     */
    private static AuthConfigure       ourInstance = new AuthConfigure();

    public static AuthConfigure getInstance()
    {
        return ourInstance;
    }

    private AuthConfigure()
    {
        Logger logger = LoggerFactory.getLogger(this.getClass());
        logger.info("load credential.properties");
        // Uses the platform default charset; an unreadable file is only logged, leaving the
        // instance empty.
        try (FileReader reader = new FileReader("./config/credential.properties")) {
            super.load(reader);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }
}
