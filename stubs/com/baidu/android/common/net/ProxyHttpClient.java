package com.baidu.android.common.net;

import android.content.Context;

import java.net.ProxySelector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;

/**
 * Stand-in for the vendor's HTTP client (the vendor library is not available): an Apache
 * DefaultHttpClient that goes through the system's proxy setting (the carrier or Wi-Fi proxy;
 * loopback addresses are never proxied), with connect and read timeouts.
 */
public class ProxyHttpClient extends DefaultHttpClient {
    private static final int TIMEOUT_MS = 15000;

    public ProxyHttpClient(Context context) {
        super();
        setRoutePlanner(new ProxySelectorRoutePlanner(getConnectionManager().getSchemeRegistry(),
                ProxySelector.getDefault()));
        HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_MS);
    }

    /** Releases the connections of this client. */
    public void close() {
        getConnectionManager().shutdown();
    }
}
