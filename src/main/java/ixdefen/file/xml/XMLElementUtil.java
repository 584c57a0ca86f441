/*
 * Helpers for DOM elements: turning a list into an Element array, and walking up the ancestors to
 * the nearest element that carries a gml:id attribute.
 */
package ixdefen.file.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLElementUtil {


	private static final String STRING_GML_ID = "gml:id";


	public static Element[] systemArraycopy(ArrayList s){
		// An empty list yields null, not an empty array.
		if(s.isEmpty()) return null;
		Object[] objs = s.toArray();
		Element[] es = new Element[objs.length];
		System.arraycopy(objs,0,es,0,objs.length);
		return es;
	}


	public static Element searchParentWithGmlID(Element element){
		if(XMLUtil.getAttrByName(element, STRING_GML_ID) != null) return element;
		Node node = element.getParentNode();
		if(node==null) return null;
		if(node instanceof Element){
			return searchParentWithGmlID((Element)node);
		}
		return null;
	}
}
