/*
 * Holds, as a lazily created singleton, a fixed table that maps each supported JepaX element name
 * to a JXDocNodeInfo, filled once in the constructor and partly read from the property depository.
 * Lookups by DOM node or by name go through that table. A name also counts as supported in
 * isJepaXNodeName when it is in the p entry's child list or is one of ht, vt, rb, rt. The two
 * createNode overloads walk a DOM subtree and mirror only the elements found in the table as
 * DefaultMutableTreeNode objects holding the DOM node. newDocPanel then walks such a tree, whose
 * user objects must be DOM nodes, to build a matching tree of JXDocElementPanel objects.
 */
package eltarel.gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocNodeInfo;
import eltarel.gui.docpanel.JXDocElementPanel;
import eltarel.gui.panel.JXETreeEditorPanel;
import eltarel.properties.JXEPropertyDepository;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JepaX 文書のノードに対応したオブジェクトを作成するファクトリクラスです
 *
 */
public class JXDocElementObjectFactory {
	
	/**
	 * Single shared instance; it stays null until the first getInstance call, which builds the
	 * whole table.
	 */
	private static JXDocElementObjectFactory factory = null;
	
	/**
	 * Element name to JXDocNodeInfo; no method here changes it after the constructor, though
	 * getNodeNameSet hands out its live key set.
	 */
	private HashMap nameMap;
	/**
	 * Superset of nameMap's keys used by isJepaXNodeName; it also holds names that have no table
	 * entry and therefore get no tree node or panel.
	 */
	private Set nodeNameSet;
	
	/**
	 * Private, so getInstance is the only way to get the table; each entry reads one string from
	 * the depository with the key pair "schema" and its own element name, so the depository must
	 * be usable before the first getInstance call.
	 */
	private JXDocElementObjectFactory(){
		
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		
		nameMap = new HashMap();
		
		// Shared child-name lists reused by several entries below; the pre list is the inline list
		// without mlg, ruby, sup, sub, br and img.
		String inlineElementsString = "span, em, ref, key, byflow, mlg, ruby, sup, sub, br, img, gi";
		String preElementsString = "span, em, ref, key, byflow, gi";
		// These two start with a comma separator so they can be appended after another list, as
		// the note entry does.
		String listElStr = ", ul, ol, dl";
		String blockElStr = ", p, pre, table, float";
		
		// Root entry; it is the only entry in the table that passes true as the last constructor
		// argument.
		nameMap.put("jepax", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"jepaxinfo, bookinfo, cover, front, body, back",
				"jepaxinfo, bookinfo, front, body, back",
				"",
				"",
				propertyDepository.getString("schema", "jepax"),
				true
		));
		nameMap.put("jepaxinfo", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"char-exp,pref-layout,giset-desc,xtype-desc,class-desc",
				"char-exp,pref-layout",
				"",
				"",
				propertyDepository.getString("schema", "jepaxinfo"),
				false
		));
		nameMap.put("bookinfo", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"isbn, c-code, book-title, book-subtitle, edition, series-title, book-author, pub-date, publisher",
				"book-title, book-author, ",
				"",
				"",
				propertyDepository.getString("schema", "bookinfo"),
				false
		));
		nameMap.put("cover", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"div",
				"div",
				"",
				"" ,
				propertyDepository.getString("schema", "cover"),
				false
		));
		nameMap.put("front", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"div",
				"div",
				"",
				"" ,
				propertyDepository.getString("schema", "front"),
				false
		));
		nameMap.put("body", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"div",
				"div",
				"",
				"" ,
				propertyDepository.getString("schema", "body"),
				false
		));
		nameMap.put("back", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"div",
				"div",
				"",
				"" ,
				propertyDepository.getString("schema", "back"),
				false
		));
		
		// leaf
		nameMap.put("char-exp", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"",
				"",
				"type (" + propertyDepository.getString("schema", "char-exp_type_values") + ")",
				"type",
				propertyDepository.getString("schema", "char-exp"),
				false
		));
		// As with char-exp above, the allowed attribute values come from the depository, here
		// under the key flow_values, and are wrapped in parentheses after the attribute name.
		nameMap.put("pref-layout", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"",
				"",
				"flow (" + propertyDepository.getString("schema", "flow_values")  + ")",
				"flow",
				propertyDepository.getString("schema", "pref-layout"),
				false
		));
		
		// TEXT
		nameMap.put("giset-desc", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"value",
				"value",
				propertyDepository.getString("schema", "giset-desc"),
				false
		));
		nameMap.put("xtype-desc", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"element (div | float | span ), value",
				"element, value",
				propertyDepository.getString("schema", "xtype-desc"),
				false
		));
		// The parenthesised list names inline elements such as span, ruby and mlg, and also ht,
		// vt, rb and rt, none of which has an entry in this table.
		nameMap.put("class-desc", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"element(div | head | no | title | subtitle | author | note | ul | li | ol | dl | dt | dd | p | pre | table | caption | tr | th | td | float | res | span | em | ref | key | byflow | ht | vt | mlg | ruby | rb | rt | sup | sub | br | img | gi ), value",
				"element, value",
				propertyDepository.getString("schema", "class-desc"),
				false
		));
		
		// TEXT
		nameMap.put("isbn", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"",
				"",
				propertyDepository.getString("schema", "isbn"),
				false				
		));
		nameMap.put("c-code", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"", 
				"", 
				"",
				"",
				propertyDepository.getString("schema", "c-code"),
				false
		));
		nameMap.put("book-title", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"reading",
				"reading",
				propertyDepository.getString("schema", "book-title"),
				false
		));
		nameMap.put("book-subtitle", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"",
				"",
				propertyDepository.getString("schema", "book-subtitle"),
				false
		));
		nameMap.put("edition", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"",
				"",
				propertyDepository.getString("schema", "edition"),
				false
		));
		nameMap.put("series-title", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"reading",
				"reading",
				propertyDepository.getString("schema", "series-title"),
				false
		));
		nameMap.put("book-author", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"reading, role",
				"reading, role",
				propertyDepository.getString("schema", "book-author"),
				false
		));
		nameMap.put("pub-date", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"",
				"",
				propertyDepository.getString("schema", "pub-date"),
				false				
		));
		nameMap.put("publisher", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				"",
				"",
				"code",
				"",
				propertyDepository.getString("schema", "publisher"),
				false
		));
		
		// NODE (in the order of document element construction)
		nameMap.put("div", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"head, div, note, , ul, ol, dl, p, pre, table, float",
				"head, p",
				"type (表紙 | あらすじ | 抄録 | 著者紹介 | とびら | 謝辞 | 献辞 | 序文 | 凡例 | 目次 | 図版目次 | 部 | 篇 | 章 | 節 | 項1 | 項2 | 項3 | 項4 | 項5 | 項6 | あとがき | 解説 | 付録 | 索引 | 用語集 | 年表 | 関連書籍 | 奥付 | 引用 | 詩 | プログラムリスト | 参考文献 | 囲み), xtype, id, class, vflow (horz | vert | rot90)",
				"type",
				propertyDepository.getString("schema", "div"),
				false
		));
		nameMap.put("head", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"no, title, subtitle, author, ul, ol, dl, p, pre, table, float",
				"no, title",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "head"),
				false
		));
		// no, title, subtitle, author, dt, p, th and td all use the full inline list and
		// INFERIOR_ELEMENT, so JXENodeTitleCreator shows their text content in brackets.
		nameMap.put("no", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "no"),
				false
		));
		nameMap.put("title", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "title"),
				false
		));
		nameMap.put("subtitle", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "subtitle"),
				false
		));
		nameMap.put("author", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "author"),
				false
		));
		nameMap.put("note", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"no, title, " + listElStr + blockElStr,
				"p",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "note"),
				false
		));
		nameMap.put("ul", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"li, ",
				"li",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "ul"),
				false
		));
		nameMap.put("ol", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"li, ",
				"li",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "ol"),
				false
		));
		nameMap.put("li", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"ul, ol, p, pre, table, float",
				"p",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "li"),
				false
		));
		nameMap.put("dl", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"dt, dd",
				"dt, dd",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "dl"),
				false
		));
		nameMap.put("dt", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "dt"),
				false
		));
		nameMap.put("dd", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"ul, ol, p, pre, table, float",
				"p",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "dd"),
				false
		));
		// Whatever getChildNodeList returns for this entry is merged into nodeNameSet below, so
		// changing p's lists also changes which names isJepaXNodeName accepts.
		nameMap.put("p", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "p"),
				false
		));
		nameMap.put("pre", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				preElementsString,
				"",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "pre"),
				false
		));
		nameMap.put("table", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"caption, tr",
				"tr, tr, tr",
				"id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "table"),
				false
		));
		nameMap.put("caption", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"no, title, " + "p",
				"no, title",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "caption"),
				false
		));
		nameMap.put("tr", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"th, td",
				"th, td",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "tr"),
				false
		));
		nameMap.put("th", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "th"),
				false
		));
		nameMap.put("td", new JXDocNodeInfo(
				JXDocNodeInfo.INFERIOR_ELEMENT,
				inlineElementsString,
				"",
				"class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "td"),
				false
		));
		nameMap.put("float", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"caption, res",
				"res",
				"type ( 図 | 写真 | 挿し絵 | 表 ), xtype, id, class, vflow (horz | vert | rot90)",
				"",
				propertyDepository.getString("schema", "float"),
				false
		));
		// The mimetype choices are fixed here rather than read from the depository.
		nameMap.put("res", new JXDocNodeInfo(
				JXDocNodeInfo.SUPERIOR_ELEMENT,
				"",
				"",
				"class, vflow (horz | vert | rot90), src, mimetype ( image/jpeg | image/png | image/tiff | image/gif | image/bmp | image/x-rgb | text/plain | text/html | text/xml | text/xsl | text/tab-separated-values | application/pdf | application/postscript | application/rtf | application/msword | application/x-excel | application/mspowerpoint | application/zip | audio/x-aiff | audio/mpeg | audio/x-wav | video/mpeg | video/quicktime)",
				"src, mimetype",
				propertyDepository.getString("schema", "res"),
				false
		));
		
		// A copy of the keys, so the additions below change neither nameMap nor the set returned
		// by getNodeNameSet.
		nodeNameSet = new HashSet(nameMap.keySet());
		// Relies on the p entry existing; if it were removed from the table, get would return null
		// and this call would throw NullPointerException.
		nodeNameSet.addAll(((JXDocNodeInfo)nameMap.get("p")).getChildNodeList());
		// added manually
		nodeNameSet.add("ht");
		nodeNameSet.add("vt");
		
		nodeNameSet.add("rb");
		nodeNameSet.add("rt");
	}
	
	/**
	 * Builds the table on the first call and returns the same instance on every later call.
	 */
	public static JXDocElementObjectFactory getInstance(){
		if(factory == null){
			factory = new JXDocElementObjectFactory();
		}
		return factory;
	}
	
	/**
	 * すべての要素に適用されるわけではないのでnullもあり得ます
	 * @param node
	 * @return
	 */
	public JXDocNodeInfo getDocNodeInfo(Node node){
		
		// A null node, or a node whose name is not a key, yields null. This covers a text node
		// named #text and an inline element such as span. Callers use that null to skip the node.
		if(node != null){
			
			String nodeName = node.getNodeName();
			if(nameMap.containsKey(nodeName)){
				return (JXDocNodeInfo)nameMap.get(nodeName);
			}
		}
		return null;
	}
	
	/**
	 * ノード名から表示上の名前を取得
	 * @param nodeName
	 * @return
	 */
	public String getDispNameByNodeName(String nodeName){
		// Unknown names give an empty string rather than null.
		if(nameMap.containsKey(nodeName)){
			return ((JXDocNodeInfo)nameMap.get(nodeName)).getDispName();
		}
		return "";
	}
	
	/**
	 * Returns nameMap's live key set, not nodeNameSet, so it lacks ht, vt, rb, rt and any other
	 * names only nodeNameSet holds; removing from it would remove table entries.
	 */
	public Set getNodeNameSet(){
		return nameMap.keySet();
	}
	
	/**
	 * 指定されたノード名が対応しているかを調べます。
	 * pの子要素となるインライン要素と ht, vt, rb, rt を含みます。
	 * @param nodeName
	 * @return
	 */
	public boolean isJepaXNodeName(String nodeName){
		
		return nodeNameSet.contains(nodeName);
	}
	
	/**
	 * Builds a panel for treeNode and, recursively, for each descendant whose DOM node has a table
	 * entry. It returns null when treeNode's own node has no entry, and that subtree then gets no
	 * panels at all.
	 */
	public JXDocElementPanel newDocPanel(JXETreeEditorPanel treeEditorPanel,
			DefaultMutableTreeNode treeNode){
		
		JXDocElementPanel newPanel = null;
		// The tree node's user object must be a DOM Node, otherwise this cast throws
		// ClassCastException.
		JXDocNodeInfo info = getDocNodeInfo((Node)treeNode.getUserObject());
		if(info != null){
			newPanel = new JXDocElementPanel(treeEditorPanel, treeNode, info); 
			// 子要素からパネルを再帰的に登録
			if(!treeNode.isLeaf()){
				// Children are visited in tree order, so child panels are appended in the same
				// order as the tree nodes.
				for(int i = 0; i < treeNode.getChildCount(); i++){
					JXDocElementPanel childPanel = newDocPanel(treeEditorPanel,
							(DefaultMutableTreeNode)treeNode.getChildAt(i));
					if(childPanel != null){
						newPanel.appendChildNodePanel(childPanel);
						// Links both ways: the parent holds the child panel and the child points
						// back to the parent.
						childPanel.setParentPanel(newPanel);
					}
				}
			}
		}
		return newPanel;
	}
	
	/**
	 * DOMのノードからDOMツリーとスイングに対応するツリーを作成します。
	 * 対応するノードがない場合はnullがかえります。
	 * @param node
	 * @param parentTreeNode 親のツリーノード
	 * @return
	 */
	public DefaultMutableTreeNode createNode(Node node,
			DefaultMutableTreeNode parentTreeNode){
		
		
		// Example: for <p>Hello<span>x</span></p>, p gets a tree node, while the #text child and
		// span have no entry and are skipped together with everything below them.
		JXDocNodeInfo info = getDocNodeInfo(node);
		DefaultMutableTreeNode treeNode = null;
		
		if(info != null){
			// ツリーノード生成
			treeNode = new DefaultMutableTreeNode(node);
			// parentTreeNode must be non-null whenever node has an entry; the new node is appended
			// after any existing children.
			parentTreeNode.add(treeNode);
			
			// ドキュメントノード生成
			if(node.hasChildNodes()){
				//通知されないテキストノードもあり
				NodeList xmlDocNodeList = node.getChildNodes();
				for(int i = 0; i < xmlDocNodeList.getLength(); i++){
					createNode(xmlDocNodeList.item(i), treeNode);
				}
			}
		}
		return treeNode;
	}
	
	/**
	 * DOMのノードからDOMツリーとスイングに対応するツリーを作成します。
	 * 常に対応するノードがあることが前提です。
	 * @param node
	 * @param parentTreeNode 親のツリーノード
	 * @return
	 */
	public DefaultMutableTreeNode createNode(Node node,
			DefaultMutableTreeNode parentTreeNode, int destination){
		
		
		// Same walk as the two-argument overload, except that the top node is placed at index
		// destination of parentTreeNode instead of at the end.
		JXDocNodeInfo info = getDocNodeInfo(node);
		DefaultMutableTreeNode treeNode = null;
		
		if(info != null){
			// ツリーノード生成
			treeNode = new DefaultMutableTreeNode(node);
			// destination must lie between 0 and the parent's current child count, otherwise
			// insert throws ArrayIndexOutOfBoundsException; 0 puts the node first and the child
			// count puts it last.
			parentTreeNode.insert(treeNode, destination);
			
			// ドキュメントノード生成
			if(node.hasChildNodes()){
				//通知されないテキストノードもあり
				NodeList xmlDocNodeList = node.getChildNodes();
				// Descendants are added with the appending overload, so only this top node goes to
				// a chosen index.
				for(int i = 0; i < xmlDocNodeList.getLength(); i++){
					createNode(xmlDocNodeList.item(i), treeNode);
				}
			}
		}
		return treeNode;
	}
	
}
