/*
 * Parses a DOM document from a stream after removing line breaks, and keeps its root element.
 * getEventList then walks the root's children and logs each name. The arrays list node names for
 * two levels of the document.
 */
package com.unicom.xml;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MensesPage {

	private Element root;
	private String[] nodeLev1 = {
		"ScheduleID",
		"HomeTeamID",
		"HomeTeamName",
		"HomeTeamLogo",
		"HomeTeamScore",
		"VisitingTeamID",
		"VisitingTeamName",
		"VisitTeamLogo",
		"VisitingTeamScore",
		"MatchGTM8Time",
		"StadiumName",
		"HomeMatchPlayed",
		"HomeWins",
		"VisitingMatchPlayed",
		"VisitingWins",
		"MatchState"
	};

	private String[] nodeLev2 = {
		"QuarterStats",
		"HomePlayerStats",
		"VisitingPlayerStats",
		"LiveEventDetails",
		"HomeTeamStat",
		"VisitTeamStat"
	};
	
	public MensesPage(){
	}
	/**
	 * Must be called before getEventList, which needs root. A document that fails to parse leaves
	 * root as it was before the call.
	 */
	public void ParserXML(InputStream is) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Forbids DOCTYPE declarations; parsers that lack the feature go on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时忽略
		}
		DocumentBuilder builder = null; 
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		// 调用DocumentBuilder的parse方法，解析指定XML文件
		Document document = null;
		try {

			document = builder.parse(filter(is));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// a document that could not be read leaves root null, and getEventList finds nothing
		if (document == null)
			return;
		root = document.getDocumentElement();
	}
	/**
	 * Logs the root's name, then the index and name of each child. It descends two levels into
	 * LiveEventDetails.
	 */
	public void getEventList(){
		if (root == null)
			return;
		NodeList nodelist = root.getChildNodes();
		Node temp;
		Log.v("event","lev1-----"+root.getNodeName());
		for(int i=0;i<nodelist.getLength();i++){
			temp = nodelist.item(i);
			Log.v("event","lev2-----"+i+":"+temp.getNodeName());
			if(temp.getNodeName().equals("LiveEventDetails")){
				NodeList eventlist = temp.getChildNodes();
				for(int j=0;j<eventlist.getLength();j++){
					NodeList t = eventlist.item(j).getChildNodes();
					for(int k=0;k<t.getLength();k++){
						t.item(k);
					}
				}
			}
		}
	}
	
	 /**
	  * Reads the whole stream into memory, removes every "\n" and "\r", trims the ends, and
	  * re-encodes as UTF-8. For example, "<a>\r\n<b/>\n</a>" becomes "<a><b/></a>".
	  */
	 private InputStream filter(InputStream is)throws IOException{
				// bytes are gathered first and decoded as UTF-8 once, so no character is split
				ByteArrayOutputStream strbuf = new ByteArrayOutputStream();
			    byte[] buf = new byte[1024];
			    
			    for(;;)
			    {	
			      int num = is.read(buf);

			      if(num == -1)
			      {
			        break;
			      }
			      strbuf.write(buf, 0, num);
			    } 
			    String str = strbuf.toString("UTF-8").replaceAll("\\n","").replace("\r", "").trim();
			    Log.v("event", str);
				return new ByteArrayInputStream(str.getBytes("UTF-8"));				    
	            
	        }
}
