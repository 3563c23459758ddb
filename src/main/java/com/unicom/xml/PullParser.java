/*
 * Fetches XML from a URL on its own thread and turns it into BeanBase records, one per element
 * named by wrapper, each holding the text of child elements listed in tags under the tag's name.
 * The constructor starts the thread, run opens the stream and hands it to parse, and parse walks
 * the pull events and ends by passing the list and a status to the listener on that thread. An rsp
 * element's first attribute sets the status; when it isn't "ok", wrapper becomes "err" so error
 * elements are collected instead.
 */
package com.unicom.xml;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PullParser implements Runnable
{
	private static Map<String,List<BeanBase>> map=new HashMap<String,List<BeanBase>>();
	/**
	 * Created afresh at START_DOCUMENT and filled during parse.
	 */
	List<BeanBase> list;
	/**
	 * Record for the wrapper element currently open; child text is written into it until its end
	 * tag adds it to list.
	 */
	BeanBase bean;
	public	Context context;
	private URL url=null;
	private String wrapper=null;
	private String tags[]=null;
	public	ProgressDialog pd;//进度条；
	/**
	 * Stays false unless an rsp element whose first attribute is "ok" is met.
	 */
	private boolean result=false;
	 public interface PullListener{
		public void pullOver(List<BeanBase> list,boolean result);
	}
	private PullListener listener;
	/**
	 * The worker thread starts only after every field is assigned, so run sees them. If the URL is
	 * malformed, url stays null, and run fails as a fetch that fails.
	 */
	public PullParser(Context context,String url,String wrapper,String[] tags,PullListener listener)
	{
		this.context=context;
		this.wrapper=wrapper;
		this.tags=tags;
		this.listener=listener;
		try {
			this.url=new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		new Thread(this).start();
	}
	/**
	 * Reads the body one byte at a time and decodes it with the platform default charset; returns
	 * "error" if opening or reading throws.
	 */
	String stream2String(URL url)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			InputStream bis = url.openStream();
			 Log.v("length", ""+bis.available());
			int n=0;
			while ((n=bis.read()) != -1) {
			bos.write(n);
			}
			} catch (IOException e) {
			e.printStackTrace();
			 return "error"; 
			}
		return new String(bos.toByteArray()); 
	}
	
	public void parse(InputStream is) throws XmlPullParserException, IOException
	{
		XmlPullParser parser= Xml.newPullParser();
		 parser.setInput(is,"UTF-8");
		 int eventType=0;
			eventType=parser.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT)
		{
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				list=new ArrayList<BeanBase>();
				break;
			case XmlPullParser.START_TAG:
				// Checked before the wrapper test, so an error reply switches wrapper to "err" and
				// a later err element starts a record.
				if(parser.getName().equals("rsp"))
				{
					if(parser.getAttributeValue(0).equals("ok"))
					{
						result=true;
					}
					else
					{
						result=false;
						wrapper="err";
					}
				}
				if(parser.getName().equals(wrapper))
				{
					bean=new BeanBase();
					if(wrapper.equals("err"))
					{
						// An error record keeps the err element's first attribute under "code".
						bean.setAttribute("code",parser.getAttributeValue(0));
					}
					
					// A wrapper tag only opens a record; its children arrive as later events.
					break;
				}
				else
				{
					for(int i=0;i<tags.length;i++)
					{
						if(parser.getName().equals(tags[i]))
						{
							// nextText leaves the parser on the child's end tag, which next() then
							// skips; so for wrapper item and tags {name},
							// <item><name>a</name></item> gives one record with name = "a".
							bean.setAttribute(tags[i],parser.nextText());
							break;
						}
					}
					break;
				}
				
				


			case XmlPullParser.END_TAG:
				
				// Each closing wrapper tag appends the current record, so records keep document
				// order.
				if(parser.getName().equals(wrapper))
				{
					
					list.add(bean);
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		// Reached only when parsing finishes without throwing; run reports the failures.
		listener.pullOver(list,result);
		
		
	}
	
	/**
	 * A fetch or parse that fails, a malformed address among them, still calls the listener: with
	 * an empty list and result false.
	 */
	public void run() {
		
		try {
			if (url == null)
				throw new MalformedURLException();
			InputStream is = url.openStream();
			try {
				this.parse(is);
			} finally {
				is.close();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			listener.pullOver(new ArrayList<BeanBase>(), false);
		} catch (IOException e) {
			e.printStackTrace();
			listener.pullOver(new ArrayList<BeanBase>(), false);
		}
		
	}
}
