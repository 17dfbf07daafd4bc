package com.alibaba.sdk.android.httpdns;

import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Alibaba's HTTPDNS service (not served). getIpByHostAsync answers the cached IP of a
 * host, or null while it resolves the host in the background; pre-resolved hosts start at once.
 * Hosts are resolved by the JVM's resolver, so -Djdk.net.hosts.file points names at this machine.
 */
public class HttpDnsService {
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final Map<String, Boolean> resolving = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "httpdns");
        thread.setDaemon(true);
        return thread;
    });
    private boolean logEnabled;
    private boolean cachedIPEnabled = true;

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setCachedIPEnabled(boolean enabled) {
        cachedIPEnabled = enabled;
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolve(host);
        }
    }

    public void setPreResolveAfterNetworkChanged(boolean enabled) {
        // this machine's network does not change while the app runs
    }

    public String getIpByHostAsync(String host) {
        String ip = cache.get(host);
        if (ip == null || !cachedIPEnabled) {
            resolve(host);
        }
        return ip;
    }

    private void resolve(final String host) {
        if (resolving.putIfAbsent(host, true) != null) {
            return;
        }
        executor.execute(() -> {
            try {
                String ip = InetAddress.getByName(host).getHostAddress();
                cache.put(host, ip);
                if (logEnabled) Log.d("HttpDns", host + " -> " + ip);
            } catch (Exception e) {
                if (logEnabled) Log.d("HttpDns", "resolve failed: " + host);
            } finally {
                resolving.remove(host);
            }
        });
    }
}
