package com.vellevel.alert.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailTitleMap extends Properties {
    /**
     * Created at class load, so title changes in the file need a restart.
     */
    private static MailTitleMap         ourInstance = new MailTitleMap();

    public static MailTitleMap getInstance()
    {
        return ourInstance;
    }

    private MailTitleMap()
    {
        Logger logger = LoggerFactory.getLogger(this.getClass());
        try {
            logger.info("load mailtitlemap.properties");
            // Resolved against the working directory; on failure, every title lookup returns null.
            super.load(new FileReader("./config/mailtitlemap.properties"));
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }
}
