/*
 * Fetches an XML document from a URL on its own thread and passes the text of a chosen tag to a
 * listener. The thread starts in the constructor, so the listener is called on that worker thread,
 * not the UI thread.
 */
package com.unicom.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CodeParser implements Runnable {
	private URL url = null;
	public Context context;
	private PullListener4Code listener;
	public String tag;
	public CodeParser(Context context, String Url,String tag,PullListener4Code pull_Listener) {
		this.context = context;
		this.listener = pull_Listener;
		this.tag = tag;
		try {
			this.url = new URL(Url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Thread t = new Thread(this);
		t.start();
	}
	
	 /**
	  * Reads the URL's stream one byte at a time, then decodes it with the platform default
	  * charset. On an IOException it returns the literal "error".
	  */
	 String stream2String(URL url){
		 ByteArrayOutputStream bos=new ByteArrayOutputStream();
		 try{
		  InputStream bis=url.openStream();
		  try{
		  Log.v("length", bis.available()+"");
		  int n;
		  while((n=bis.read())!=-1)
		   bos.write(n);
		  }finally{
		   bis.close();
		  }
		   
		  return new String(bos.toByteArray());
		 }catch(IOException e){
			  e.printStackTrace();
		  return "error";
		 }
	 }
	
	/**
	 * Every start tag named tag overwrites code, so the last match wins. For example, two <code>
	 * elements give the second one's text. With no match, "" is passed.
	 */
	public void parse(InputStream inputStream) throws XmlPullParserException, IOException {
		String code = "";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(tag)) {
					code = parser.nextText();
				}
				break;
			default:
				break;
			}
		}
		
		listener.pullOver(code);
	}

	/**
	 * A fetch or parse that fails, a malformed address among them, still calls the listener, with
	 * "" as when the reply holds no such tag.
	 */
	@Override
	public void run() {
		try {
			// A malformed address left url null in the constructor. MalformedURLException is an
			// IOException, so it lands in the handler below.
			if (url == null)
				throw new MalformedURLException();
			InputStream is = url.openStream();
			try {
				parse(is);
			} finally {
				is.close();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			listener.pullOver("");
		} catch (IOException e) {
			e.printStackTrace();
			listener.pullOver("");
		}
	}
	public interface PullListener4Code {
		public void pullOver(String code);
	}
}
