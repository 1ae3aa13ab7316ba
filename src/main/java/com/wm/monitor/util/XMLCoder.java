package com.wm.monitor.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Turns a logged document or pipeline, stored as XML text, into an IData. The coding: a record element holds
 * named value, record and array elements; an array holds unnamed values (a String[]) or records (an IData[]).
 * <pre>
 * &lt;record&gt;&lt;value name="id"&gt;42&lt;/value&gt;&lt;record name="address"&gt;...&lt;/record&gt;
 *   &lt;array name="lines"&gt;&lt;value&gt;a&lt;/value&gt;&lt;value&gt;b&lt;/value&gt;&lt;/array&gt;&lt;/record&gt;
 * </pre>
 */
public class XMLCoder
{
  public static IData decode(String xml) throws Exception
  {
    return toIData(DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))).getDocumentElement());
  }

  private static IData toIData(Element record)
  {
    IData data = IDataFactory.create();
    for (Element child : children(record))
      ValuesEmulator.put(data, child.getAttribute("name"), toValue(child));
    return data;
  }

  private static Object toValue(Element element)
  {
    if (element.getTagName().equals("record"))
      return toIData(element);
    if (!element.getTagName().equals("array"))
      return element.getTextContent();
    List<Element> items = children(element);
    boolean records = !items.isEmpty() && items.stream().allMatch(item -> item.getTagName().equals("record"));
    Object[] values = records ? new IData[items.size()] : new String[items.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = records ? toIData(items.get(i)) : items.get(i).getTextContent();
    return values;
  }

  private static List<Element> children(Element parent)
  {
    List<Element> children = new ArrayList<Element>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
      if (node instanceof Element)
        children.add((Element) node);
    return children;
  }
}
