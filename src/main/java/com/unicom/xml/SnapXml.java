/*
 * Fetches a URL and takes the text between <tag> and </tag> for each requested tag by plain string
 * search, not XML parsing. The constructor does this on a new thread and hands the resulting
 * BeanBase to the callback; snap can also be called directly and blocks. A failed fetch yields
 * null, and a tag missing either marker maps to null.
 */
package com.unicom.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SnapXml {

	private String url;
	private String[] tags;
	private SnapXmlCallback cb;

	public interface SnapXmlCallback {
		public void snapXmlover(BeanBase rst);
	}

	public SnapXml(final String url, final String[] tag, final SnapXmlCallback cb) {

		this.cb = cb;
		this.url = url;
		this.tags = tag;
		new Thread(new Runnable() {

			public void run() {
				BeanBase rst = SnapXml.snap(url, tag);
				// Called on the worker thread, with null when the fetch failed.
				cb.snapXmlover(rst);
			}
		}).start();
	}

	public static BeanBase snap(String url,String[] tag) {
		URL u;
		try {
			u = new URL(url);
			InputStream is=u.openStream();
			try {
				return getValue(stream2String(is), tag);
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The bytes are gathered first and decoded as UTF-8 once, so a character split across two
	 * reads comes out whole.
	 */
	public static String stream2String(InputStream is) throws IOException {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (true) {
			int len = is.read(b);
			if (len == -1) {
				break;
			}
			sb.write(b, 0, len);
		}
		return sb.toString("UTF-8");
	}

	public static BeanBase getValue(String target, String[] tag) {
		// 取出每个标签<tag>与</tag>之间的文本
		BeanBase bean = new BeanBase();
		for (int i = 0; i < tag.length; i++) {
			// Only the first occurrence counts, and an opening tag with attributes, such as <id
			// x="1">, is not matched.
			int start = target.indexOf("<" + tag[i] + ">");
			int end = target.indexOf("</" + tag[i] + ">");
			if (start != -1 && end != -1) {
				// Text starts after the opening marker: for tag "id" in "<id>42</id>", start 0
				// plus 2 plus 2 gives 4, end is 6, so the value is "42".
				bean.setAttribute(tag[i], target.substring(start
						+ tag[i].length() + 2, end));
			} else {
				bean.setAttribute(tag[i], null);
			}
		}
		return bean;
	}
}
