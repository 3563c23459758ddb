/*
 * Defines a bag of string attributes filled by the XML parsers. bean2Intent reads its public table
 * directly to build intent extras.
 */
package com.unicom.xml;

import java.util.HashMap;

public class BeanBase {

	/**
	 * 属性表 存放所有解析后的属性
	 */
	public HashMap< String , String > attributeTable = new HashMap< String , String >();
	
	/**
	 * 设置指定名称的属性值
	 * @param aAttriName 属性名称
	 * @param aAttriValue 属性值
	 */
	public void setAttribute( String aAttriName , String aAttriValue )
	{
		// A put alone would replace an old value; removing first ends in the same state.
		String tempAttri = attributeTable.get( aAttriName );
		if ( tempAttri != null )
		{
			attributeTable.remove( aAttriName );
		}
	    attributeTable.put( aAttriName , aAttriValue );
	    
	}
	
	/**
	 * 获取指定名称的属性
	 * @param aAttriName 属性名称
	 * @return 返回指定名称的属性
	 */
	public String getAttribute( String aAttriName )
    {
        // Returns null for a name that was never set.
        return attributeTable.get( aAttriName );
    }
	/**
	 * 返回数据 用以Intent传递
	 * 
	 * @return
	 */
	public String getWrapper() {
		// The base returns null for both getWrapper and getTags.
		return null;
	}
	/**
	 * 返回数据 用以确定XML解析的标签
	 * @return
	 */
	public String[] getTags(){
		return null;
	}
}
