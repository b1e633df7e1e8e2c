package com.vellevel.alert.helper;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * The answer of the diagnostic-tools v1 verifycdnip call.
 */
public class CDNv1 extends GenericJson {

    @Key
    private boolean isCdnIp;

    public boolean isCdnIP() {
        return isCdnIp;
    }
}
