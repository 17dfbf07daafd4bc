/*
 * Gives OkHttp a resolver that first asks the HttpDns service for an address and falls back to the
 * system resolver otherwise. It is a process-wide singleton that pre-resolves a fixed host list
 * and resolves again after network changes.
 */
package com.alvirel.netlib;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {

    private static OkHttpDns instance = null;

    private static final Dns SYSTEM = Dns.SYSTEM;

    HttpDnsService httpdns;

    /**
     * Only the first call's arguments are used; later calls return that same instance.
     */
    public static OkHttpDns getInstance(Context context, String accountId) {
        if (instance == null) {
            instance = new OkHttpDns(context.getApplicationContext(), accountId);
        }
        return instance;
    }

    private OkHttpDns(Context context, String accountId) {
        httpdns = HttpDns.getService(context, accountId);
        httpdns.setLogEnabled(true);
        httpdns.setCachedIPEnabled(true);
        String[] hosts = { "route.service.example" };
        ArrayList<String> preResolveHosts = new ArrayList<>(Arrays.asList(hosts));
        httpdns.setPreResolveHosts(preResolveHosts);
        httpdns.setPreResolveAfterNetworkChanged(true);
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // The non-blocking lookup may return null when no address is ready yet.
        String ip = httpdns.getIpByHostAsync(host); // 异步解析
        if (ip != null) {
            // 通过ip发起请求。
            List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
            if (inetAddresses != null && inetAddresses.size() > 0) {
                Log.i("Finals", "inetAddresses:" + inetAddresses);
                return inetAddresses;
            } else {
                Log.e("Finals", "HTTPDNS fail");
            }
        }
        // This is reached when the service gave no address or the list was empty.
        return Dns.SYSTEM.lookup(host);
    }
}
