package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alibaba's HTTPDNS SDK (not served): one service per account id, resolving through
 * the JVM's own resolver (see HttpDnsService).
 */
public class HttpDns {
    private static final Map<String, HttpDnsService> services = new HashMap<>();

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = services.get(accountId);
        if (service == null) {
            service = new HttpDnsService();
            services.put(accountId, service);
        }
        return service;
    }
}
