/*
 * A SAX handler that turns a promotion list into SSItem entries and reads the list's timing
 * settings. The parser calls startElement for each tag. The root tag's attributes overwrite the
 * defaults held in the string fields, and each item tag becomes one SSItem that picks up the
 * root's report URL. Callers read the results through the getters once parsing has finished. The
 * list belongs to the handler and is never cleared, so one handler serves one document.
 */
package com.rensara.smartsystem;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// 解析推广列表：<ret tj="" httptime="" phtime="" firsttime=""><a id="" name="" desc="" jump="" package="" pic="" url="" vs=""/></ret>
public final class ParsePHListXML extends DefaultHandler
{
  /**
   * Filled only by startElement; getList returns this same list object, not a copy.
   */
  private List<SSItem> mList = new ArrayList<SSItem>();	//推广列表
  private Context context = null;
  private String strTjUrl = "";
  /**
   * The three intervals stay as raw attribute text. An absent attribute keeps its default here, so
   * a root tag without httptime still yields 24.
   */
  private String strHttpTime = "24";	//更新请求间隔（小时）
  private String strPHTime = "24";	//推广间隔（小时）
  private String strFirstTime = "60";	//首次推广间隔（分钟）

  //构造函数
  public ParsePHListXML(Context context)
  {
    this.context = context;
  }

  public final List<SSItem> getList()
  {
    return mList;
  }
  public final String getHttpTime()
  {
    return strHttpTime;
  }
  public final String getPHTime()
  {
    return strPHTime;
  }
  public final String getFirstTime()
  {
    return strFirstTime;
  }

  //不加载外部实体
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
  {
    // Any external entity reference reads from an empty reader, so it expands to nothing and
    // parsing goes on.
    return new InputSource(new StringReader(""));
  }

  @Override
  public final void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
  {
    if(qName.equalsIgnoreCase("ret"))
    {
      for(int i=0; i < attr.getLength(); i++)
      {
        if(attr.getQName(i).equalsIgnoreCase("tj"))	//统计上报url
          strTjUrl = attr.getValue(i);
        else if(attr.getQName(i).equalsIgnoreCase("httptime"))
          strHttpTime = attr.getValue(i);
        else if(attr.getQName(i).equalsIgnoreCase("phtime"))
          strPHTime = attr.getValue(i);
        else if(attr.getQName(i).equalsIgnoreCase("firsttime"))
          strFirstTime = attr.getValue(i);
      }
    }
    else if(qName.equalsIgnoreCase("a"))	// 应用
    {
      SSItem item = new SSItem();
      item.type = "app";
      for(int i=0; i < attr.getLength(); i++)
      {
        String name = attr.getQName(i);
        if(name.equalsIgnoreCase("id"))
          item.id = attr.getValue(i);
        else if(name.equalsIgnoreCase("name"))
          item.name = attr.getValue(i);
        else if(name.equalsIgnoreCase("desc"))
          item.desc = attr.getValue(i);
        else if(name.equalsIgnoreCase("jump"))
          item.jumpType = attr.getValue(i);
        else if(name.equalsIgnoreCase("package"))
          item.packageName = attr.getValue(i);
        else if(name.equalsIgnoreCase("pic"))
          item.picUrl = attr.getValue(i);
        else if(name.equalsIgnoreCase("url"))
          item.url = attr.getValue(i);
        else if(name.equalsIgnoreCase("vs"))
          item.appVersion = attr.getValue(i);
      }
      // Copied from whatever root tag was read before this item; an item tag seen before any root
      // tag gets an empty report URL.
      item.tjUrl = strTjUrl;
      item.picName = MbappComm.getMD5(item.picUrl);
      // 已安装的应用不再推广
      if(!MbappComm.isSetup(context, item.packageName))
        mList.add(item);
    }
  }
}
