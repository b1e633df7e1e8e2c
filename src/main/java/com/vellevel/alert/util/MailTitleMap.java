/*
 * Loads mail title mappings from a properties file once, at class initialization, and shares them
 * through one Properties instance.
 */
package com.vellevel.alert.util;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailTitleMap extends Properties {
    /**
     * Built eagerly when the class initializes, so the file is read a single time and later edits
     * are not reloaded by this code.
     */
    private static MailTitleMap         ourInstance = new MailTitleMap();

    public static MailTitleMap getInstance()
    {
        return ourInstance;
    }

    private MailTitleMap()
    {
        Logger logger = LoggerFactory.getLogger(this.getClass());
        logger.info("load mailtitlemap.properties");
        try (FileReader reader = new FileReader("./config/mailtitlemap.properties", StandardCharsets.UTF_8)) {
            // Read as UTF-8 and resolved against the working directory; on failure, every title
            // lookup returns null.
            super.load(reader);
        } catch (IOException e) {
            // The exception is logged but not rethrown, so construction and getInstance still
            // succeed.
            logger.error(e.getMessage(), e);
        }
    }
}
