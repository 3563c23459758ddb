/*
 * Pull-parses an XML reply into a list of DataBeans, one per element named tag, each holding the
 * text of its listed child elements. The result code comes from the root element's first
 * attribute. setRootName, setTag and setSubNodeName must be called before startParse. The callback
 * then receives the list and code on the thread that started the parse.
 */
package com.unicom.xml;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML解析封装类
 */
public class MensesXmlParser {
	
	public interface MensesXmlCallback{
		public void parseCompleted(ArrayList<DataBean> list,String rst_code);
	}
	private String[] subNodeNames;
	private String rootName;
	/**
	 * A field, so it keeps the code from an earlier parse by this instance; before any root is
	 * seen it is "nil".
	 */
	private String rst_code = "nil";
	private ArrayList<DataBean> list;
	/**
	 * The item being filled; it is replaced at each start tag named tag and added to list at the
	 * matching end tag.
	 */
	private DataBean bean;
	private MensesXmlCallback callback;
	private String tag;
	public MensesXmlParser(MensesXmlCallback cb){
		callback = cb;
	}
	
	public void setRootName(String root){
		rootName = root;
	}
	/**
	 * 设置XML解析标签
	 * @param t
	 */
	public void setTag(String t){
		tag = t;
	}
	/**
	 * 如果该节点下还有数据则需要设置
	 * 子节点名称
	 * @param subnode
	 */
	public void setSubNodeName(String[] subnode){
		this.subNodeNames = subnode;
	}
	/**
	 * 解析传送过来的url地址 开始解析
	 * @param url
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void startParse(String url) throws XmlPullParserException, IOException{
		MensesNet net = new MensesNet(new MensesNet.MensesNetCallback() {
			@Override
			public void dataLoaded(InputStream is) {
				// a reply that can't be read still calls back, with no data and no code
				try {
					parse(is);
				} catch (XmlPullParserException e) {
					
					e.printStackTrace();
					callback.parseCompleted(new ArrayList<DataBean>(), "nil");
				} catch (IOException e) {
					
					e.printStackTrace();
					callback.parseCompleted(new ArrayList<DataBean>(), "nil");
				}
			}
		});
		Log.v("regist", url);
		net.get(url);
	}
	public void startParse(InputStream is) throws XmlPullParserException, IOException{
		parse(is);
	}
	/**
	 * Suppose tag is "item", the sub-node names are {"name"} and the root is "rs". Then <rs
	 * code="1"><item><name>x</name></item></rs> gives a list with one bean, name="x", and code
	 * "1".
	 */
	private void parse(InputStream is) throws XmlPullParserException, IOException{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			switch (event) {
			case  XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event, so list is always created before any item is
				// added.
				list = new ArrayList<DataBean>();
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals(rootName)){
					// Reads attribute index 0 by position, not by name, so the root must carry at
					// least one attribute.
					rst_code = parser.getAttributeValue(0);
				}
				if(parser.getName().equals(tag)){
					bean = new DataBean();
				}else if(bean==null){
					// the root and whatever comes before the first item
					break;
				}else{
					// Sub-node names are compared in array order, and the first match stores the
					// element's text. This step needs subNodeNames to be set once any element
					// follows an item.
					for(int i=0;i<subNodeNames.length;i++){
						if(parser.getName().equals(subNodeNames[i])){
							bean.setAttribute(subNodeNames[i], parser.nextText());
							break;
						}
					}
				}
				
				break;
			case XmlPullParser.END_TAG:
				// each item is kept as it ends
				if(parser.getName().equals(tag)){
					list.add(bean);
				}
				break;
			default:
				break;
			}
		}
		callback.parseCompleted(list,rst_code);
	}
	
}
