/*
 * Wraps a single HTTP GET, or a plain URL open, and hands the response stream to a callback. The
 * callback runs on the calling thread before the method returns.
 */
package com.unicom.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 请求封装基本类
 */
public class MensesNet {
	public interface MensesNetCallback{
		public void dataLoaded(InputStream is);
	}
	/**
	 * Used for both the connect and the read timeout; 0, the default, means no timeout in the
	 * Apache HTTP client.
	 */
	private int timeout = 0;
	private MensesNetCallback callback;
	public MensesNet(MensesNetCallback callback){
		this.callback = callback;
	}
	public MensesNet(int timeout, MensesNetCallback callback){
		this(callback);
		this.timeout = timeout;
	}
	/**
	 * Blocks until the response arrives. The callback fires only on status 200; any other status
	 * returns silently without calling it.
	 */
	public void get(String location) throws IOException{
		HttpParams httpParameters = new BasicHttpParams();   
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);   
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);   
		HttpGet get = new HttpGet(location);
		HttpClient hc = new DefaultHttpClient(httpParameters);
		// shut down whether the request succeeds or throws
		try {
			HttpResponse response = hc.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				// The connection manager shuts down in the finally block right after this, so the
				// callback must finish reading the stream before it returns.
				callback.dataLoaded(is);
			}
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}
	/**
	 * Nothing here closes the opened stream, and no status is checked; the callback receives the
	 * raw stream.
	 */
	public void getByUrl(String location) throws IOException{
		URL url = new URL(location);
		InputStream is = url.openStream();
		callback.dataLoaded(is);
	}
	public void post(String location){
		
	}
}
