/*
 * Downloads an XML document on its own thread and converts it to a flat list of BeanBase records.
 * run issues a GET with 80-second connect and read timeouts, buffers the response body and passes
 * it to XMLReader, which builds a DOM and collects every message, sysMessage, comment, recomment,
 * leaveMessage and leaveReplay element below the root. Each such element becomes one record
 * holding the text of its name and value children under keys named for its kind, such as
 * nameComment and valueComment. The list holds all message records first, then all sysMessage
 * records, and so on in that fixed order, not document order. The listener is called on the worker
 * thread, with an empty list when the request or parse fails.
 */
package com.unicom.xml;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlRead implements Runnable {
	
	
	private String Url = null;
	/**
	 * Accumulates records of all six kinds; created once in the constructor and handed to the
	 * listener as is.
	 */
	private List<BeanBase> MessageListCout;
	private PullListeners listener;
	public interface PullListeners {
		public void pullOver(List<BeanBase> list);
	}

	/**
	 * The worker thread starts once both fields are set, so the listener can fire at any point
	 * after construction.
	 */
	public XmlRead( String  Url,PullListeners listener ) {
		super();
		this.Url = Url;
		this.listener=listener;
		 MessageListCout = new ArrayList<BeanBase>();
		new Thread(this).start();
	}

	/**
	 * Parses inStream into a DOM and fills MessageListCout; any exception while parsing or walking
	 * the tree is caught at the end and reported as an empty list.
	 */
	public void XMLReader(InputStream inStream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，防止外部实体注入
		try {
			// If the parser rejects this feature, the exception is printed and parsing goes ahead
			// without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {			
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inStream);
			Element root = document.getDocumentElement();
			NodeList items = root.getElementsByTagName("message"); // 查找所有message节点
			// getElementsByTagName searches all descendants of the root in document order, so
			// nested message elements are included too.
			for (int i = 0; i < items.getLength(); i++) {
				Element personElement = (Element) items.item(i);
				NodeList childsNodes = personElement.getChildNodes();
				BeanBase bean02 = new BeanBase();
				for (int j = 0; j < childsNodes.getLength(); j++) {
					Node node = childsNodes.item(j);
					// Only element children count; whitespace text between them is skipped.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) node;
						if ("name".equals(childNode.getNodeName())) {
							// The value is the element's text, "" for an empty <name/>.
							bean02.setAttribute("nameMessage",node.getTextContent());
						} else if ("value".equals(childNode.getNodeName())) {
							bean02.setAttribute("valueMessage",node.getTextContent());
					}
				}
			}
				// A record is added even with neither a name nor a value child, so there is one
				// record per message element.
				MessageListCout.add(bean02);
		}
			
			NodeList items01 = root.getElementsByTagName("sysMessage"); // 查找所有sysMessage节点
			// Same walk as for message, with keys nameSysMessage and valueSysMessage.
			for (int i = 0; i < items01.getLength(); i++) {
				Element personElement = (Element) items01.item(i);
				NodeList childsNodes = personElement.getChildNodes();
				BeanBase bean03 = new BeanBase();
					for (int j = 0; j < childsNodes.getLength(); j++) {
						Node node = childsNodes.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element childNode = (Element) node;
							if ("name".equals(childNode.getNodeName())) {
								bean03.setAttribute("nameSysMessage",node.getTextContent());
							} else if ("value".equals(childNode.getNodeName())) {
								bean03.setAttribute("valueSysMessage",node.getTextContent());
						}
					}
				}
					MessageListCout.add(bean03);
			}
			
			NodeList items02 = root.getElementsByTagName("comment"); // 查找所有comment节点
			// Same walk again, with keys nameComment and valueComment.
			for (int i = 0; i < items02.getLength(); i++) {
				Element personElement = (Element) items02.item(i);
				NodeList childsNodes = personElement.getChildNodes();
				BeanBase bean04 = new BeanBase();
					for (int j = 0; j < childsNodes.getLength(); j++) {
						Node node = childsNodes.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element childNode = (Element) node;
							if ("name".equals(childNode.getNodeName())) {
								bean04.setAttribute("nameComment",node.getTextContent());
							} else if ("value".equals(childNode.getNodeName())) {
								bean04.setAttribute("valueComment",node.getTextContent());
						}
					}
				}
					MessageListCout.add(bean04);
			}
			
			NodeList items03 = root.getElementsByTagName("recomment"); // 查找所有recomment节点
			// Same walk, with keys nameRecomment and valueRecomment.
			for (int i = 0; i < items03.getLength(); i++) {
				Element personElement = (Element) items03.item(i);
				NodeList childsNodes = personElement.getChildNodes();
				BeanBase bean05 = new BeanBase();
					for (int j = 0; j < childsNodes.getLength(); j++) {
						Node node = childsNodes.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element childNode = (Element) node;
							if ("name".equals(childNode.getNodeName())) {
								bean05.setAttribute("nameRecomment",node.getTextContent());
							} else if ("value".equals(childNode.getNodeName())) {
								bean05.setAttribute("valueRecomment",node.getTextContent());
						}
					}
				}
					MessageListCout.add(bean05);
			}
			
			NodeList items04 = root.getElementsByTagName("leaveMessage"); // 查找所有leaveMessage节点
			// Same walk; these keys use a lowercase l: nameleaveMessage and valueleaveMessage.
			for (int i = 0; i < items04.getLength(); i++) {
				Element personElement = (Element) items04.item(i);
				NodeList childsNodes = personElement.getChildNodes();
				BeanBase bean06 = new BeanBase();
					for (int j = 0; j < childsNodes.getLength(); j++) {
						Node node = childsNodes.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element childNode = (Element) node;
							if ("name".equals(childNode.getNodeName())) {
								bean06.setAttribute("nameleaveMessage",node.getTextContent());
							} else if ("value".equals(childNode.getNodeName())) {
								bean06.setAttribute("valueleaveMessage",node.getTextContent());
						}
					}
				}
					MessageListCout.add(bean06);
			}
			
			NodeList items05 = root.getElementsByTagName("leaveReplay"); // 查找所有leaveReplay节点
			// Same walk, with keys nameleaveReplay and valueleaveReplay, again with a lowercase l.
			for (int i = 0; i < items05.getLength(); i++) {
				Element personElement = (Element) items05.item(i);
				NodeList childsNodes = personElement.getChildNodes();
				BeanBase bean07 = new BeanBase();
					for (int j = 0; j < childsNodes.getLength(); j++) {
						Node node = childsNodes.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element childNode = (Element) node;
							if ("name".equals(childNode.getNodeName())) {
								bean07.setAttribute("nameleaveReplay",node.getTextContent());
							} else if ("value".equals(childNode.getNodeName())) {
								bean07.setAttribute("valueleaveReplay",node.getTextContent());
						}
					}
				}
					MessageListCout.add(bean07);
			}
			
			// Called on the worker thread; a parse that throws gives it an empty list instead.
			listener.pullOver(MessageListCout);
			Log.v("end","end");
		} catch (Exception e) {
			e.printStackTrace();
			listener.pullOver(new ArrayList<BeanBase>());
		}
	}

	/**
	 * A request that fails still calls the listener, with an empty list; the client is shut down
	 * either way.
	 */
	public void run() {
		HttpGet httpRequest = null;
		HttpClient httpclient = null;
		
		try {
			// A malformed Url is reported through the MalformedURLException handler below.
			URL m = new URL(Url);
			
			try {
				// toURI can reject a URL that new URL accepted, such as one containing a space;
				// that case reports an empty list and returns, and the finally block then finds no
				// client to shut down.
				httpRequest = new HttpGet(m.toURI());
			} catch (URISyntaxException e1) {
				 e1.printStackTrace();
				 listener.pullOver(new ArrayList<BeanBase>());
				 return;
			}
			HttpParams params = new BasicHttpParams();
			//超时设置
			HttpConnectionParams.setConnectionTimeout(params, 80000);
			HttpConnectionParams.setSoTimeout(params, 80000);
			
			httpclient = new DefaultHttpClient(params);  
			
			Log.v("fff", "fff");
			HttpResponse response;
			
				// A timeout or network error here throws IOException and goes to the handler
				// below.
				response = httpclient.execute(httpRequest);
			
			Log.v("ggg", "ggg");
			HttpEntity entity = response.getEntity();
			Log.v("444", "444");
			// Buffering reads the whole body into memory, so XMLReader parses a complete stream
			// that no longer depends on the connection.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			instream.available();
			Log.v("777", "777");
			this.XMLReader(instream);
			Log.v("888", "888");
			instream.close();
			Log.v("999", "999");
		} catch (MalformedURLException e) {
			Log.v("XmlRead MalformedURLException","XmlRead MalformedURLException");
			e.printStackTrace();
			listener.pullOver(new ArrayList<BeanBase>());
		} catch (IOException f) {
			Log.v("XmlRead IOException","XmlRead IOException");
			f.printStackTrace();
			listener.pullOver(new ArrayList<BeanBase>());
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

	}
}
