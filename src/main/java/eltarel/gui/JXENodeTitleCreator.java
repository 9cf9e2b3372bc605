/*
 * Builds the short label shown for a DOM node, taking the display name from the factory's table
 * and the bracketed parts from the node's own content. getDispName picks one of three forms. For
 * div it uses the type attribute, or else the display name, plus the number and title found in the
 * first head child. INFERIOR_ELEMENT entries get their flattened text added, and other entries
 * that are li get their position among sibling li elements. Nodes without a table entry get an
 * empty string.
 */
package eltarel.gui;

import eltarel.JXDocNodeInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *　要素に対応するインスペクタに表示が必要な表示名情報をDOMから取得する
 *
 */
public class JXENodeTitleCreator {
	
	/**
	 * Fetched when the class is first used, so the factory's table exists before any label is
	 * built.
	 */
	private static JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
	
	/**
	 * length caps the gathered text and the shown title or content; with 17, a div of type 章 whose
	 * head holds no "1" and title "Intro" becomes "章 [1] [Intro]".
	 */
	public static String getDispName(Node node, int length){
		
		String ret = "";
		
		JXDocNodeInfo info = deoFactory.getDocNodeInfo(node);
		if(info != null){
			String nodeName = node.getNodeName();
			if("div".equals(nodeName)){
				
				StringBuffer buffer = new StringBuffer();
				// getAttribute returns an empty string, not null, when the attribute is absent, so
				// the length test below is safe.
				String typeValue = ((Element)node).getAttribute("type");
				String numValue = null;
				String titleValue = null;
				if(node.hasChildNodes()){
					NodeList childNodeList = node.getChildNodes();
					for(int i = 0; i < childNodeList.getLength(); i++){
						Node childNode = childNodeList.item(i);
						if("head".equals(childNode.getNodeName())){
							NodeList gChildNodeList = childNode.getChildNodes();
							for(int j = 0; j < gChildNodeList.getLength(); j++){
								Node gChildNode = gChildNodeList.item(j);
								String gChildNodeName = gChildNode.getNodeName();
								if("no".equals(gChildNodeName)){
									// If head holds several no or title elements the last one
									// wins; unlike the title, the number is not truncated later.
									numValue = getTextNodeValue(gChildNode, length);  
								}else if("title".equals(gChildNodeName)){
									titleValue = getTextNodeValue(gChildNode, length);
								}
							}
							// Only the first head child of the div is examined.
							break;
						}
					}
				}
				
				if(typeValue.length() > 0){
					buffer.append(typeValue);
				}else{
					buffer.append(info.getDispName());
				}
				
				if(numValue != null && numValue.length() > 0){
					buffer.append(" [");
					buffer.append(numValue);
					buffer.append("]");
				}
				if(titleValue != null && titleValue.length() > 0){
					buffer.append(" [");
					buffer.append(getTruncatedContent(titleValue, length));
					buffer.append("]");
				}
				ret = buffer.toString();
				
			}else if(JXDocNodeInfo.INFERIOR_ELEMENT == info.getType()){
				ret = info.getDispName();
				// Example: a p containing "Hello" gives the display name followed by " [Hello]";
				// an empty text adds no brackets.
				String contentValue = getTruncatedContent(getTextNodeValue(node, length), length);
				if(contentValue != null && contentValue.length() > 0){
					ret += " [" + contentValue + "]";
				}
			}else{
				ret = info.getDispName();
				if("li".equals(nodeName)){
					int count = 0;
					// Counts li siblings up to and including this node, giving its 1-based
					// position; non-li siblings such as whitespace text are not counted.
					NodeList childNodeList = node.getParentNode().getChildNodes();
					for(int i = 0; i < childNodeList.getLength(); i++){
						Node childNode = childNodeList.item(i);
						if("li".equals(childNode.getNodeName())){
							count++;
							if(childNode.equals(node)){
								break;
							}
						}
					}
					ret += " [" + count + "]";
				}
			}
		}
		
		return ret;
	}
	
	private static String getTextNodeValue(Node node, int limit){
		
		StringBuffer buffer = new StringBuffer();
		NodeList nodeList = node.getChildNodes();
		// The limit is checked before each child, so the result can exceed limit by the last piece
		// added; getTruncatedContent shortens it afterwards.
		for(int i = 0; i < nodeList.getLength() && buffer.length() <= limit; i++){
			Node childNode = nodeList.item(i);
			switch(childNode.getNodeType()){
			case Node.TEXT_NODE:
				String value = childNode.getNodeValue();
				if(value != null){
					// Each piece is trimmed before joining, so pieces run together with no space,
					// e.g. "a " and " b" give "ab".
					buffer.append(value.trim());
				}
				break;
			// Nested elements contribute their text depth-first; comments and other node types are
			// ignored.
			case Node.ELEMENT_NODE:
				buffer.append(getTextNodeValue(childNode, limit));
				break;
			}
		}
		return buffer.toString();
	}
	
	private static String getTruncatedContent(String content, int length){
		
		// Strings shorter than length pass unchanged. Otherwise length-2 characters plus "..." are
		// kept, so with 17 a 17- or 20-character string becomes 15 characters and "...". length
		// must be at least 2 for substring.
		if(content.length() < length){
			return content;
		}else{
			return content.substring(0, length - 2) + "...";
		}
	}
}
