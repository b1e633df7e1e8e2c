/*
 * Reads module settings from ./config/module.properties once, at class initialization, and shares
 * them through one Properties instance.
 */
package com.vellevel.alert.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleConfigure extends Properties {
    private static ModuleConfigure         ourInstance = new ModuleConfigure();

    public static ModuleConfigure getInstance()
    {
        return ourInstance;
    }

    private ModuleConfigure()
    {
        Logger logger = LoggerFactory.getLogger(this.getClass());
        logger.info("load module.properties");
        // Uses the platform default charset, unlike the UTF-8 read of mail titles; if the file
        // cannot be opened or read, the error is only logged and lookups return null.
        try (FileReader reader = new FileReader("./config/module.properties")) {
            super.load(reader);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }
}
