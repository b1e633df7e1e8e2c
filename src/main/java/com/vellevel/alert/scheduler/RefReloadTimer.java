/*
 * A TimerTask that logs and calls init on the TrustRef given to its constructor each time it runs,
 * so the timer it is scheduled on sets how often that happens.
 */
package com.vellevel.alert.scheduler;

import com.vellevel.alert.database.TrustRef;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefReloadTimer extends TimerTask {

    Logger logger = LoggerFactory.getLogger(getClass());
    TrustRef trustRef = null;

    public RefReloadTimer(TrustRef trustRef) {
        this.trustRef = trustRef;
    }

    @Override
    public void run() {
        logger.info("TrustRef reload.");
        trustRef.init();
    }

}
