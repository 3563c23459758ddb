/*
 * Downloads an XML document on a background thread started by the constructor and parses it with
 * DOM. Each "Pic" element becomes a BeanBase holding the text of the requested tags. The listener
 * gets the list once, after a parse, a failed parse or a failed fetch.
 */
package com.unicom.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DomXml implements Runnable{
	/**
	 * Filled in document order by XMLRead, and passed to the listener as it stands.
	 */
	private List<BeanBase> listFisrtDegree;				//data列表对象
	private String Url = null;									//XML地址
	private PullListenerPer pull_Listener;						//监听接口对象
	private String wrapper_fisrtDegree;		//根属性
	/**
	 * Names of the child elements to read from each "Pic"; each one becomes an attribute key on
	 * the bean.
	 */
	private String[] tags;
	private List<BeanBase> listComments;
	
	/**
	 * 构造函数
	 * @param Url 解析的XML地址
	 * @param wrapper_fisrtDegree 第一层根节点
	 * @param tags 解析的标签  同bean相同
	 * @param pull_Listener 回调接口
	 */
	public DomXml(String Url, String wrapper_fisrtDegree,String[] tags ,PullListenerPer pull_Listener){
		this.Url = Url;
		this.wrapper_fisrtDegree = wrapper_fisrtDegree;
		this.pull_Listener = pull_Listener;
		this.tags = tags;
		listFisrtDegree = new ArrayList<BeanBase>();
		listComments = new ArrayList<BeanBase>();
		Thread t = new Thread(this);
		t.start();
	}
	
	public void XMLRead(InputStream inputStream){
		//构建文档元素，被动态解析工作变成为可以对文档进行读取，编辑，新建，保存等操作
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Forbids DOCTYPE declarations, so the document cannot declare or expand entities.
			// Parsers that lack the feature go on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时忽略
		}
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();		//创建DocumentBuilderFactory对应的DocumentBuilder
			Document document = builder.parse(inputStream);	//调用DocumentBuilder的parse方法，解析指定XML文件
			
			// getElementsByTagName searches all descendants, so "Pic" elements at any depth under
			// the root are collected.
			NodeList nodelist = document.getDocumentElement().getElementsByTagName("Pic");
			for(int j=0; j<nodelist.getLength(); j++){
				BeanBase bean = new BeanBase();
				for(int i=0;i<tags.length;i++){
					// Only the first matching descendant is used. A missing element or an empty
					// one makes e or its first child null, and the swallowed exception leaves temp
					// as "".
					Element e = (Element) ((Element) nodelist.item(j)).getElementsByTagName(tags[i]).item(0);
					// For example, tags {"url","title"} with <Pic><url>a.jpg</url></Pic> give
					// url="a.jpg" and title="".
					String temp = "";
					try{
						temp = e.getFirstChild().getNodeValue();
					}catch(Exception e2){
					}
					bean.setAttribute(tags[i], temp);
					System.out.println(tags[i]+"========"+temp+"======"+i);
				}
				listFisrtDegree.add(bean);
				
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Called even after a parse exception, with whatever beans were built before it.
		pull_Listener.pullOver(listFisrtDegree,listComments);
	}

	/**
	 * A fetch that fails still calls the listener, with the lists empty.
	 */
	public void run() {
		try {
			URL u = new URL(Url);
			InputStream is = u.openStream();
			try {
				XMLRead(is);
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			pull_Listener.pullOver(listFisrtDegree,listComments);
		} catch (IOException e) {
			e.printStackTrace();
			pull_Listener.pullOver(listFisrtDegree,listComments);
		}
	}
	public interface PullListenerPer {
		public  void pullOver(List<BeanBase> data,List<BeanBase> Comments);
	}

}
