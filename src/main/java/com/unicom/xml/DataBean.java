/*
 * Models a node of parsed XML: a name, string attributes, and child DataBeans added in order.
 * Lists of these are what MensesXmlParser returns and what MensesCache stores.
 */
package com.unicom.xml;

import java.util.ArrayList;
import java.util.HashMap;

public class DataBean {
	/**
	 * Stays null until the first appendSubNode. Calling getSubNode before that throws
	 * NullPointerException.
	 */
	private ArrayList<DataBean> subNodes = null;					//子节点列表
	private String nodeName = new String();							//节点名称
	private HashMap<String, String> attributes = new HashMap<String, String>();		//属性列表
	
	/**
	 * 无参构造
	 */
	public DataBean(){
		
	}
	/**
	 * 构造DataBean同时确定节点名称nodeName
	 * @param nodeName 节点名称
	 */
	public DataBean(String nodeName){
		this();
		this.nodeName = nodeName;
	}
	/**
	 * 添加属性键值对
	 * @param key 键名
	 * @param value 键值
	 */
	public void setAttribute(String key, String value){
		// A repeated key replaces the earlier value.
		attributes.put(key, value);
	}
	/**
	 * 取得属性值
	 * @param key 需要获取的属性的键名
	 * @return 属性的值
	 */
	public String getAttribute(String key){
		return attributes.get(key);
	}
	/**
	 * 为当前节点添加子节点
	 * @param subNode 要添加的子节点对象
	 */
	public void appendSubNode(DataBean subNode){
		if (this.subNodes == null)
			this.subNodes = new ArrayList<DataBean>();
		this.subNodes.add(subNode);
	}
	/**
	 * 取得对应索引位置的子节点
	 * @param index 子节点索引位置
	 * @return 该索引位置的子节点
	 */
	public DataBean getSubNode(int index){
		return this.subNodes.get(index);
	}
}
