package com.vellevel.alert.helper;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * The answer of the diagnostic-tools v2 is-cdn-ip call.
 */
public class CDNv2 extends GenericJson {

    @Key
    private boolean isCdnIp;

    public boolean isCdnIP() {
        return isCdnIp;
    }
}
