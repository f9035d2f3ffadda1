package com.ralnoto.wisdomtree.network;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 全应用共用的一个HttpClient（连接池，UTF-8，15秒超时）
 */
public class HttpClientHelper {

    private static final int TIMEOUT = 15000;

    private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
            httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager())
                    .setDefaultRequestConfig(config).build();
        }
        return httpClient;
    }
}
