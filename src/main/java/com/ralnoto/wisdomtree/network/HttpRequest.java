/*
 * Blocking HTTP helpers over the Apache client returned by HttpClientHelper.getHttpClient(). doGet
 * fetches a URL and doPost sends form fields; both return the response body decoded as UTF-8.
 * Protocol and I/O exceptions propagate to the caller, and the status code is not checked, so an
 * error response's body is returned like any other.
 */
package com.ralnoto.wisdomtree.network;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求
 * 
 */

public class HttpRequest {

	public static String doGet(String url) throws ClientProtocolException,

	IOException {

		HttpGet httpget = new HttpGet(url);

		HttpResponse response = HttpClientHelper.getHttpClient().execute(
				httpget);

		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

	}

	public static String doPost(String url,
			List<NameValuePair> nameValuePairList)
			throws ClientProtocolException, IOException {

		HttpPost httppost = new HttpPost(url);

		// The fields are URL-encoded in UTF-8 as a form body.
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList,
				HTTP.UTF_8));

		HttpResponse response = HttpClientHelper.getHttpClient().execute(
				httppost);

		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

}
