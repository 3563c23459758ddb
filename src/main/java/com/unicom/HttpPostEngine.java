/*
 * Sends a form-encoded POST of name/value pairs to a fixed REST endpoint through Apache
 * HttpClient. setParam must run first to build the pairs, and post then sends them, handing the
 * response body to a callback only on status 200. Each post uses its own client and blocks the
 * calling thread until it finishes.
 */
package com.unicom;

import com.unicom.xml.PullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostEngine{

	private PullParser.PullListener mListener;
	private String[] p_name = null;
	private String[] p_value = null;
	private List<NameValuePair> params;

	public HttpPostEngine(PullParser.PullListener listener) {
		mListener = listener;
	}

	/**
	 * Pairs names and values by index and replaces any earlier pairs; if the arrays differ in
	 * length the list stays empty and the form is sent with no fields.
	 */
	public void setParam(String[] ap_name, String[] ap_value) {
		p_name = ap_name;
		p_value = ap_value;

		params = new ArrayList<NameValuePair>();

		if (p_name.length == p_value.length) {

			for (int i = 0; i < p_name.length; i++) {
				params.add(new BasicNameValuePair(p_name[i], p_value[i]));
			}

		}

	}

	private PostCallback callback;

	/**
	 * Receives the response body stream; it must be read before returning, because post shuts the
	 * client down right after.
	 */
	public interface PostCallback {
		public void postCallback(InputStream is);
	}

	/**
	 * Every exception is printed and swallowed, so callers cannot tell a failure from a non-200
	 * reply or a missing callback.
	 */
	public void post(PostCallback callback) {

		String uriAPI = "http://partner.top100.cn/api/rest/";

		// 创建HttpPost对象
		HttpPost httpRequest = new HttpPost(uriAPI);
		// one client per post, shut down at the end, which also releases the response
		DefaultHttpClient client = new DefaultHttpClient();

		try {
			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 发送请求并等待响应
			HttpResponse httpResponse = client
					.execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				if (callback != null) {

					// Only a streaming entity is passed on; other bodies are dropped.
					if (httpResponse.getEntity().isStreaming()) {
						callback.postCallback(httpResponse.getEntity()
								.getContent());
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, after the callback has returned.
			client.getConnectionManager().shutdown();
		}
	}

	
	/**
	 * Sends the request and ignores the response.
	 */
	public void post() {
		post(null);
	}
	
	
	public void login(String u_name,String u_pwd){
		
	}
	
	public void register(String u_name,String u_pwd,String u_email){
		
	}
	
	public void addPlayListTracks(String pl_id,String song_ids,String tk){
		
	}
	
	public void addAlbumCollection(String album_ids, String tk,PullParser.PullListener pl){
		
	}
	
	public void delAlbumCollection(String album_ids, String tk){
		
	}
	
	public void delPlayList(String pl_id, String tk){
		
	}
	
	public void editPlayList(String pl_id, String tk,String  PlayListTitle ,String PlayListDesc){
		
	}
		
	public void delPlayListTracks(String pl_id, String song_ids, String tk){
		
	}
	
	public void createPlayList(String tk,String PlayListTitle ,String PlayListDesc,PullParser.PullListener pl){
		
	}
	
}
