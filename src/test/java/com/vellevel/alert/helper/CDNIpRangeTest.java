/*
 * Checks that both CDN lookups map the API's answer to one of three messages: the address is a CDN
 * IP, it is not, or the lookup failed.
 */
package com.vellevel.alert.helper;

import static org.junit.Assert.assertEquals;

import com.akamai.edgegrid.signer.ClientCredential;
import com.vellevel.alert.util.AuthConfigure;

import org.junit.Test;

/**
 * Against the CDN API stand-in (stubs/CdnApiStub.java), started by scripts/services.sh; its CDN
 * ranges include 23.32.0.0/11.
 */
public class CDNIpRangeTest {

    /**
     * Built from the same AuthConfigure keys as the example. The host property decides which
     * server the lookups reach.
     */
    private final ClientCredential credential = ClientCredential.builder()
            .clientToken(AuthConfigure.getInstance().getProperty("client_token"))
            .accessToken(AuthConfigure.getInstance().getProperty("access_token"))
            .clientSecret(AuthConfigure.getInstance().getProperty("client_secret"))
            .host(AuthConfigure.getInstance().getProperty("host"))
            .build();

    @Test
    public void v1AnswersInsideAndOutside() {
        assertEquals("CDN IP 입니다.", CDNIpRange.isTrustIPv1("23.40.1.2", credential));
        assertEquals("CDN IP 가 아닙니다.", CDNIpRange.isTrustIPv1("192.0.2.1", credential));
    }

    @Test
    public void v2AnswersInsideAndOutside() {
        assertEquals("CDN IP 입니다.", CDNIpRange.isTrustIPv2("23.40.1.2", credential));
        assertEquals("CDN IP 가 아닙니다.", CDNIpRange.isTrustIPv2("192.0.2.1", credential));
    }

    @Test
    public void malformedIpFails() {
        // An octet of 999 makes the server reject the request. Both lookups are expected to return
        // the failure message instead of throwing.
        assertEquals("CDN IP 조회에 실패하였습니다.", CDNIpRange.isTrustIPv1("23.40.1.999", credential));
        assertEquals("CDN IP 조회에 실패하였습니다.", CDNIpRange.isTrustIPv2("23.40.1.999", credential));
    }
}
