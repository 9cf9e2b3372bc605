package eltarel.id;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ドキュメント中の id 属性値を調べるクラスです。
 */
public class JXIdInvestigate {

	/* 唯一のインスタンスです。 */
	private static JXIdInvestigate investigate;

	/* 最後に払い出した番号 */
	private int lastNumber = 0;

	private JXIdInvestigate() {
	}

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized JXIdInvestigate getInstance() {
		if (investigate == null) {
			investigate = new JXIdInvestigate();
		}
		return investigate;
	}

	/**
	 * ノードの属するドキュメントの id 属性値の集合を返します。
	 * ノード自身とその子孫の id は含みません。
	 * @param node  対象ノード
	 * @return  id 属性値の集合
	 */
	public Set getIdSet(Node node) {
		Set idSet = new HashSet();
		// getOwnerDocument returns null for a Document, so a Document node is used as is.
		Node document = (node.getNodeType() == Node.DOCUMENT_NODE) ? node : node.getOwnerDocument();
		// The node itself is the excluded subtree. When the node is the Document, nothing is
		// collected and the set is empty.
		collectId(document, node, idSet);
		return idSet;
	}

	/**
	 * 接頭辞と番号からなり、要素の所有ドキュメントのどの id 属性値とも重ならない値を返します。
	 * @param element  対象要素（ドキュメントに未追加でもよい）
	 * @param prefix  接頭辞
	 * @return  固有の値
	 */
	public synchronized String getUniqueId(Element element, String prefix) {
		Set idSet = new HashSet();
		// Nothing is excluded here, so every id in the owner document counts. An element not yet
		// attached contributes no id of its own.
		collectId(element.getOwnerDocument(), null, idSet);
		String id;
		do {
			// lastNumber is shared by all documents and prefixes and never resets. With "p1" and
			// "p2" present and lastNumber 0, the result is "p3"; the next call starts at 4.
			id = prefix + (++lastNumber);
		} while (idSet.contains(id));
		return id;
	}

	// excludedNode とその子孫を除いて id 属性値を集める
	private void collectId(Node node, Node excludedNode, Set idSet) {
		// Returning at the excluded node also skips its whole subtree.
		if (node == null || node == excludedNode) {
			return;
		}
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String id = ((Element)node).getAttribute("id");
			// getAttribute returns "" when the attribute is absent, so absent and empty ids are
			// both skipped.
			if (id.length() > 0) {
				idSet.add(id);
			}
		}
		NodeList childNodeList = node.getChildNodes();
		for (int i = 0; i < childNodeList.getLength(); i++) {
			collectId(childNodeList.item(i), excludedNode, idSet);
		}
	}
}
