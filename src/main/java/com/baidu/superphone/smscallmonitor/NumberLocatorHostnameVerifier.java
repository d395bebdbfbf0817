/*
 * Checks each HTTPS hostname against its session by delegating to HttpsURLConnection's default
 * hostname verifier, so connections using it get the platform's standard hostname matching.
 */
package com.baidu.superphone.smscallmonitor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class NumberLocatorHostnameVerifier implements HostnameVerifier {
	final NumberLocator owner;
	NumberLocatorHostnameVerifier(NumberLocator owner){
		this.owner = owner;
	}
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
