/*
 * Asks the EdgeGrid diagnostic API whether an IP address belongs to the CDN and returns one of
 * three fixed messages: one when isCdnIP is true, one when it is false, and one when the lookup
 * failed. isTrustIPv1 and isTrustIPv2 only choose the API version. isTrustIP builds the matching
 * URL, signs a GET request with the given credential, parses the JSON into CDNv1 or CDNv2 and
 * reads isCdnIP. Timeouts and the retry count come from ModuleConfigure.
 */
package com.vellevel.alert.helper;

import com.akamai.edgegrid.signer.ClientCredential;
import com.akamai.edgegrid.signer.exceptions.RequestSigningException;
import com.akamai.edgegrid.signer.googlehttpclient.GoogleHttpClientEdgeGridRequestSigner;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.vellevel.alert.util.ModuleConfigure;

import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDNIpRange {
    
    private static Logger logger = LoggerFactory.getLogger(CDNIpRange.class);
    
    public static String isTrustIPv1(String ip, ClientCredential credential) {
    	return isTrustIP(ip, credential, "1");
    }
    
    public static String isTrustIPv2(String ip, ClientCredential credential) {
    	return isTrustIP(ip, credential, "2");
    }
    
    /**
     * Any version other than "1" takes the v2 path, so "2", "3" and "" behave alike. A null
     * version throws NullPointerException.
     */
    public static String isTrustIP(String ip, ClientCredential credential, String version) {
    	
    	String ret = null;
    	URI uri = null;

        if (version.equals("1")) {
        	// The ip is appended as given. URI.create throws IllegalArgumentException if the text
        	// holds characters a URI cannot contain.
        	String url = getURIv1(ip);
        	logger.debug("url: "+url);
        	uri = URI.create(url);
        } else {
        	String url = getURIv2(ip);
        	logger.debug("url: "+url);
        	uri = URI.create(url);
        }
        
        HttpTransport httpTransport = null;
        HttpRequestFactory requestFactory = null;
        HttpResponse response = null;
        
        // Both timeouts are in milliseconds, as setConnectTimeout and setReadTimeout expect. A
        // non-numeric setting throws NumberFormatException here, before any request is made.
        int connectionTimeout = Integer.parseInt(ModuleConfigure.getInstance().getProperty("http.connection.timeout", "60000"));
    	int readTimeout = Integer.parseInt(ModuleConfigure.getInstance().getProperty("http.read.timeout", "60000"));
    	int retries = Integer.parseInt(ModuleConfigure.getInstance().getProperty("http.retries", "3"));
    	
        // With retries 3 this makes up to three attempts. With 0 or less, no request is made and
        // null is returned.
        for(int i=1;i<=retries;i++) {
        	logger.debug("try count: "+i);
	        try {
	            // Each attempt gets a fresh transport, which the finally block shuts down.
	            httpTransport = new ApacheHttpTransport();
	            requestFactory = httpTransport.createRequestFactory();
	            HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(uri));
	            request.setConnectTimeout(connectionTimeout);
	            request.setReadTimeout(readTimeout);
	            
	            GoogleHttpClientEdgeGridRequestSigner requestSigner = new GoogleHttpClientEdgeGridRequestSigner(credential);
	    		// The signer adds the EdgeGrid authorization to this request, so it runs after the
	    		// URL and timeouts are set and before execute.
	    		requestSigner.sign(request);
	    		request.setParser(new JsonObjectParser(new JacksonFactory()));
	            
	    	    response = request.execute();
	    	    
	        	if (version.equals("1")) {
	        		CDNv1 json = response.parseAs(CDNv1.class);
	        		logger.debug("parseAsString v1: "+json.toString());
	        		ret = (json.isCdnIP()?"CDN IP 입니다.":"CDN IP 가 아닙니다.");
	        	}
	        	else {
	        		CDNv2 json = response.parseAs(CDNv2.class);
	        		logger.debug("parseAsString v2: "+json.toString());
	        		ret = (json.isCdnIP()?"CDN IP 입니다.":"CDN IP 가 아닙니다.");
	        	}
	    	    // A parsed answer ends the loop. Otherwise the next attempt runs, and ret keeps
	    	    // the failure message if every attempt fails.
	    	    break;
	        } catch (IOException | RequestSigningException e) {
	            logger.error(e.getMessage(), e);
	            ret = "CDN IP 조회에 실패하였습니다.";
	        } finally {
	            // Cleanup runs after every attempt, including the successful one, before the break
	            // leaves the loop.
	            if (response != null) {
	                try {
	                    response.disconnect();
	                } catch (IOException e) {
	                    logger.error(e.getMessage(), e);
	                }
	            }
	            if (httpTransport != null) {
	                try {
	                    httpTransport.shutdown();
	                } catch (IOException e) {
	                    logger.error(e.getMessage(), e);
	                }
	            }
	        }
        }

		return ret;
    }
    
    private static String getURIv1(String ip) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("https://akab-xxxxxxxxxxxxxxxx-xxxxxxxxxxxxxxxx.luna.akamaiapis.net/diagnostic-tools/v1/verifycdnip");
    	sb.append("?ip="+ip);
    	return sb.toString();
    }
    
    private static String getURIv2(String ip) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("https://akab-xxxxxxxxxxxxxxxx-xxxxxxxxxxxxxxxx.luna.akamaiapis.net/diagnostic-tools/v2/ip-addresses/");
    	sb.append(ip);
    	sb.append("/is-cdn-ip");
    	return sb.toString();
    }
}
