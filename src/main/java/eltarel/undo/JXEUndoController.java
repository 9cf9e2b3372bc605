package eltarel.undo;

import java.io.StringWriter;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import eltarel.JXDocument;
import eltarel.JXEConfiguration;
import eltarel.JXEController;
import eltarel.gui.docpanel.JXDocAttributePanel;
import eltarel.gui.docpanel.JXDocInferiorElementChildPanel;
import eltarel.gui.frame.JXEFrame;
import eltarel.properties.JXEPropertyDepository;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 各変更履歴クラスから呼び出され、ドキュメントを変更するコントローラです。
 * This is a controller called by each history class to modify the document.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXEUndoController)
 *
 * @see JXDocAlterEncodingRecord
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXEUndoController {

    /* ただ一つのインスタンス */
    private static JXEUndoController undoController;
    /* JXEControllerへ処理の伝達を行う。 */
    private JXEController controller;
    /* JXEFrameの表示を更新する。 */
    private JXEFrame frame;
    /**
     * <ul>
     * <li>{@link JXEUndoController}を生成します。
     * <li>Creates {@link JXEUndoController}.
     * </ul>
     *
     * @see         #JXEUndoController
     */
    private JXEUndoController() {
        // The frame is read once. If JXEController has none yet, it stays null for the life of
        // this singleton, and the panel refresh steps below are skipped.
        controller = JXEController.getInstance();
        frame = controller.getFrame();
    }

    /**
     * <ul>
     * <li>{@link JXEUndoController}のタダ一つのインスタンスへの参照を返します。<br>
     * {@link JXEUndoController}のタダ一つのインスタンスが未生成の場合、メモリ上に生成します。
     * <li>Returns a reference to the only instance of {@link JXEUndoController}, this method
     * creates an instance of {@link JXEUndoController} in memory if none were present.
     * </ul>
     *
     * @return      タダ一つの{@link JXEUndoController}インスタンスへの参照<br>
     *                  Returns a reference to the only instance of {@link JXEUndoController}
     *
     * @see         #JXEUndoController
     */
    public static JXEUndoController getInstance() {
        // まだ、タダ一つのインスタンスが生成されていない場合、メモリに生成する
        if (undoController == null) {
            // Created lazily, so the first call decides which frame this instance keeps.
            undoController = new JXEUndoController();
        }
        return undoController;
    }

    /**
     * <ul>
     * <li>文字エンコーディング変更のアンドゥまたはリドゥ処理を実行します。
     * <li>Executes the undo or redo process of JXEditor to modified encoding of JXEditor document.
     * </ul>
     *
     * @param       document
     *                  文字エンコーディング変更が行われたドキュメント<br>
     *                  JXEditor document that has modified encoding
     * @param       encoding
     *                  設定する文字エンコーディング<br>
     *                  Encoding to set
     *
     * @see             #JXEUndoController
     */
    public void alterEncoding(JXDocument document, String encoding) {
        JXEPropertyDepository depository = JXEPropertyDepository.getInstance();
        // -1 means the document is not among those the controller knows; then nothing is changed
        // or logged.
        int index = controller.getDocumentIndex(document);
        if (index > -1) {
            try {
                Transformer transformer = controller.getTransformerFactory().newTransformer();
                DOMSource source = new DOMSource(document.getDocument());

                // ドキュメントを文字列に変換する
                // Converts the document into a string.
                StringWriter writer = new StringWriter();
                StreamResult result = new StreamResult(writer);
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                // The output goes into a StringWriter, so the encoding only changes the XML
                // declaration in the resulting string. The content stays as Java chars and no
                // bytes are encoded here.
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
                if (JXEConfiguration.getInstance().isIndentOutput()) {
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    // The indent width of 4 spaces is set through this namespaced output property;
                    // the standard INDENT key does not set a width.
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                } else {
                    transformer.setOutputProperty(OutputKeys.INDENT, "no");
                }
                // Only DTD-based documents get the fixed public and system doctype and an explicit
                // XML declaration. Other schema languages are written without a doctype.
                if (document.getSchemaLanguage() == JXDocument.DTD) {
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JEPA//DTD JepaX 0.9//JA");
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "jepax09.dtd");
                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                }

                // Serialization runs before any document setter. If it throws, the catch logs the
                // error, and content, encoding and flags are left as they were.
                transformer.transform(source, result);
                writer.flush();
                String content = writer.toString();

                // ドキュメントへ埋め込む
                // Write document.
                document.setContent(content);
                document.setPreviousContent(content);
                document.setEncoding(encoding);
                document.setAltered(true);
                document.setSaved(false);

                // Missing message keys come back as "" from getString, so the log line is still
                // built.
                controller.log(depository.getString(JXEPropertyDepository.PROPERTIES_LINE, "undo_encoding_1") + encoding + " " + depository.getString(JXEPropertyDepository.PROPERTIES_LINE, "undo_encoding_2"));

                // ツリー更新
                frame.updateTabPanel(index);
            } catch (Exception e) {
                // 例外処理
                // Excetional Handling process
                controller.log(depository.getString(JXEPropertyDepository.PROPERTIES_LINE, "error_prefix") + e.toString());
            }
        }
    }

    /**
     * <ul>
     * <li>テキスト変更のアンドゥまたはリドゥ処理を実行します。
     * <li>Executes the undo or redo process of JXEditor to modified text of JXEditor document.
     * </ul>
     *
     * @param       tree
     *                  プロジェクトツリー<br>
     *                  Project tree
     * @param       treeNode
     *                  テキスト変更されたノードを含むツリーノード<br>
     *                  Tree node that includes the node that has modified text
     * @param       oldNode
     *                  ツリーノードに設定するテキストノード<br>
     *                  Text node to set into the tree node
     * @param       document
     *                  テキスト変更されたドキュメント<br>
     *                  JXEditor document that has modified text
     *
     * @see             #JXEUndoController
     */
    public void alterText(
        JTree tree,
        DefaultMutableTreeNode treeNode,
        Node oldNode,
        JXDocument document)
    {
        // The flags are set before the DOM work, so a failure below still leaves the document
        // marked altered and unsaved.
        document.setAltered(true);
        document.setSaved(false);

        // テキストノードを置き換える
        // Replaces the text node.
        DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) treeNode.getParent();
        // treeNode must not be the root: its parent's user object has to be the DOM parent of the
        // node it currently wraps.
        Node parentNode = (Node) parentTreeNode.getUserObject();
        Node oldTextNode = (Node) treeNode.getUserObject();
        // replaceChild takes the incoming child first. The oldNode argument goes in, and the node
        // treeNode wraps now comes out. Under redo, the argument is the record's newNode.
        parentNode.replaceChild(oldNode, oldTextNode);
        // The tree node is re-pointed to the inserted node so that the next undo or redo finds it
        // through getUserObject.
        treeNode.setUserObject(oldNode);
        ((DefaultTreeModel) tree.getModel()).reload(treeNode);
        tree.setSelectionPath(new TreePath(treeNode.getPath()));
        // パネルに反映
        // Reflects above actions into panel.
        if (frame != null) {
            JXDocInferiorElementChildPanel[] panels =
                frame.getInferiorElementChildPanel(treeNode);
            // Only the first panel returned for this tree node is rebuilt, so the array must hold
            // at least one.
            panels[0].createGUI();
        }
    }

    /**
     * <ul>
     * <li>属性変更のアンドゥまたはリドゥ処理を実行します。
     * <li>Executes the undo or redo process of JXEditor to modified attributes of JXEditor document.
     * </ul>
     *
     * @param       tree
     *                  プロジェクトツリー<br>
     *                  Project tree
     * @param       treeNode
     *                  属性変更された要素のツリーノード<br>
     *                  Tree node of the element that has modified attributes
     * @param       attributeName
     *                  変更された属性<br>
     *                  Modified attributes
     * @param       attributeValue
     *                  変更された属性の値<br>
     *                  Value of the modified attribute
     * @param       document
     *                  属性変更されたドキュメント<br>
     *                  JXEditor document that has modified attributes
     *
     * @see             #JXEUndoController
     */
    public void setAttribute(
        JTree tree,
        DefaultMutableTreeNode treeNode,
        String attributeName,
        String attributeValue,
        JXDocument document)
    {
        document.setAltered(true);
        document.setSaved(false);

        // 属性を設定する
        // Establishes attribute.
        Element element = (Element) treeNode.getUserObject();
        // treeNode's user object must be an Element. setAttribute adds or overwrites, so this one
        // method serves undoing a removal, redoing an addition and both directions of a value
        // change.
        element.setAttribute(attributeName, attributeValue);
        ((DefaultTreeModel) tree.getModel()).reload(treeNode);
        tree.setSelectionPath(new TreePath(treeNode.getPath()));
        // パネルに反映
        // Reflects above actions into panel.
        if (frame != null) {
            JXDocAttributePanel[] panels =
                frame.getAttributePanel(treeNode);
            // As with text, only the first attribute panel for the node is rebuilt, and at least
            // one must exist.
            panels[0].createGUI();
        }
    }

    /**
     * <ul>
     * <li>属性を除去するアンドゥまたはリドゥ処理を実行します。
     * <li>Executes the undo or redo process of JXEditor that removes an attribute of JXEditor document.
     * </ul>
     *
     * @param       tree
     *                  プロジェクトツリー<br>
     *                  Project tree
     * @param       treeNode
     *                  属性を除去する要素のツリーノード<br>
     *                  Tree node of the element whose attribute is removed
     * @param       attributeName
     *                  除去する属性<br>
     *                  Attribute to remove
     * @param       document
     *                  属性を除去するドキュメント<br>
     *                  JXEditor document whose attribute is removed
     *
     * @see             #JXEUndoController
     */
    public void removeAttribute(
        JTree tree,
        DefaultMutableTreeNode treeNode,
        String attributeName,
        JXDocument document)
    {
        document.setAltered(true);
        document.setSaved(false);

        // 属性を除去する
        // Removes attribute.
        Element element = (Element) treeNode.getUserObject();
        // In DOM, removing a name the element does not have has no effect, so a repeated removal
        // does not fail.
        element.removeAttribute(attributeName);
        ((DefaultTreeModel) tree.getModel()).reload(treeNode);
        tree.setSelectionPath(new TreePath(treeNode.getPath()));
        // パネルに反映
        // Reflects above actions into panel.
        if (frame != null) {
            JXDocAttributePanel[] panels =
                frame.getAttributePanel(treeNode);
            panels[0].createGUI();
        }
    }

    /**
     * <ul>
     * <li>ノード追加のアンドゥまたはリドゥ処理を実行します。
     * <li>Executes the undo or redo process of JXEditor to added nodes of JXEditor document.
     * </ul>
     *
     * @param       tree
     *                  プロジェクトツリー<br>
     *                  Project tree
     * @param       parentTreeNodes
     *                  追加された親ノードを含むツリーノード<br>
     *                  Tree node that includes added parent nodes
     * @param       treeNodes
     *                  追加されたノードを含むツリーノード<br>
     *                  Tree node that includes added nodes
     * @param       indexes
     *                  ノード追加位置<br>
     *                  Node addition location
     * @param       document
     *                  ノード追加されたドキュメント<br>
     *                  JXEditor document that has added nodes
     *
     * @see             #JXEUndoController
     */
    public void appendNode(
        JTree tree,
        DefaultMutableTreeNode[] parentTreeNodes,
        DefaultMutableTreeNode[] treeNodes,
        int[] indexes,
        JXDocument document)
    {
        document.setAltered(true);
        document.setSaved(false);
        // The arrays are parallel, and the loop runs over parentTreeNodes, so treeNodes and
        // indexes must be at least as long.
        for (int i = 0; i < parentTreeNodes.length; i++) {
            Node parentNode = (Node) parentTreeNodes[i].getUserObject();
            Node nextSibling = null;
            // An index at or past the child count leaves nextSibling null, and insertBefore with
            // null appends. Example: with 3 children, index 3 appends after the last one.
            if (indexes[i] < parentTreeNodes[i].getChildCount()) {
                // The DOM sibling is found through the tree, so the tree child at this index must
                // wrap a child of parentNode, or insertBefore throws a DOMException.
                nextSibling = (Node) ((DefaultMutableTreeNode) parentTreeNodes[i].getChildAt(indexes[i])).getUserObject();
            }
            Node node = (Node) treeNodes[i].getUserObject();
            parentNode.insertBefore(node, nextSibling);

            // The tree insert comes after the sibling lookup; if it came first, getChildAt would
            // return the inserted node itself. For insert, the index must lie between 0 and the
            // child count.
            parentTreeNodes[i].insert(treeNodes[i], indexes[i]);
            ((DefaultTreeModel) tree.getModel()).reload(parentTreeNodes[i]);
            controller.expandTreePath(tree, parentTreeNodes[i]);
        }
        // The selection goes to the last entry's parent; empty arrays fail here with an index of
        // -1.
        tree.setSelectionPath(new TreePath(parentTreeNodes[parentTreeNodes.length - 1].getPath()));
    }

    /**
     * <ul>
     * <li>ノード削除のアンドゥまたはリドゥ処理を実行します。
     * <li>Executes the undo or redo process of JXEditor to removed nodes of JXEditor document.
     * </ul>
     *
     * @param       tree
     *                  プロジェクトツリー<br>
     *                  Project tree
     * @param       parentTreeNodes
     *                  削除された親ノードを含むツリーノード<br>
     *                  Tree node that includes removed parent nodes
     * @param       treeNodes
     *                  削除されたノードを含むツリーノード<br>
     *                  Tree node that includes removed nodes
     * @param       document
     *                  ノード削除されたドキュメント<br>
     *                  JXEditor document that has removed nodes
     *
     * @see             #JXEUndoController
     *
     * @see             JXDocAppendNodeRecord#undo
     * @see             JXDocRemoveNodeRecord#redo
     * @see             JXDocChangeHistoryManager#undo
     * @see             JXDocChangeHistoryManager#redo
     */
    public void removeNode(
        JTree tree,
        DefaultMutableTreeNode[] parentTreeNodes,
        DefaultMutableTreeNode[] treeNodes,
        JXDocument document)
    {
        document.setAltered(true);
        document.setSaved(false);
        for (int i = 0; i < parentTreeNodes.length; i++) {
            Node parentNode = (Node) parentTreeNodes[i].getUserObject();
            Node node = (Node) treeNodes[i].getUserObject();
            // Removal is by identity. The node must be a child of parentNode, or removeChild
            // throws a DOMException.
            parentNode.removeChild(node);

            // The tree node is taken out after its DOM node, and it must be a child of this parent
            // tree node.
            parentTreeNodes[i].remove(treeNodes[i]);
            ((DefaultTreeModel) tree.getModel()).reload(parentTreeNodes[i]);
            controller.expandTreePath(tree, parentTreeNodes[i]);
        }
        // The selection goes to the last entry's parent, so the arrays must not be empty.
        tree.setSelectionPath(new TreePath(parentTreeNodes[parentTreeNodes.length - 1].getPath()));
    }

    /**
     * <ul>
     * <li>ノード移動のアンドゥまたはリドゥ処理を実行します。
     * <li>Executes the undo or redo process of JXEditor to moved nodes of JXEditor document.
     * </ul>
     *
     * @param       tree
     *                  プロジェクトツリー<br>
     *                  Project tree
     * @param       oldParentTreeNodes
     *                  移動前の親ノードを含むツリーノード<br>
     *                  Tree node that includes parent nodes before move
     * @param       newParentTreeNodes
     *                  移動後の親ノードを含むツリーノード<br>
     *                  Tree node that includes parent nodes after move
     * @param       newIndexes
     *                  移動後のノード位置<br>
     *                  Node location after move
     * @param       treeNodes
     *                  移動されたノードを含むツリーノード<br>
     *                  Tree node that includes moved nodes
     * @param       document
     *                  ノード移動されたドキュメント<br>
     *                  JXEditor document that has moved nodes
     *
     * @see             #JXEUndoController
     *
     * @see             JXDocMoveNodeRecord#redo
     * @see             JXDocMoveNodeRecord#undo
     * @see             JXDocChangeHistoryManager#undo
     * @see             JXDocChangeHistoryManager#redo
     */
    public void moveNode(
        JTree tree,
        DefaultMutableTreeNode[] oldParentTreeNodes,
        DefaultMutableTreeNode[] newParentTreeNodes,
        int[] newIndexes,
        DefaultMutableTreeNode[] treeNodes,
        JXDocument document)
    {
        document.setAltered(true);
        document.setSaved(false);
        // The loop runs over oldParentTreeNodes, so the other four arrays must be at least as
        // long.
        for (int i = 0; i < oldParentTreeNodes.length; i++) {
            // 移動
            Node oldParentNode = (Node) oldParentTreeNodes[i].getUserObject();
            Node newParentNode = (Node) newParentTreeNodes[i].getUserObject();
            Node node = (Node) treeNodes[i].getUserObject();
            // The tree node leaves its current parent before the sibling lookup, so newIndexes
            // counts positions among the remaining siblings. Example: with one parent [A, B, C,
            // D], moving B to index 2 reads D as the sibling from [A, C, D], and the result is [A,
            // C, B, D].
            oldParentTreeNodes[i].remove(treeNodes[i]);
            Node nextSibling = null;
            if (newIndexes[i] < newParentTreeNodes[i].getChildCount()) {
                nextSibling = (Node) ((DefaultMutableTreeNode) newParentTreeNodes[i].getChildAt(newIndexes[i])).getUserObject();
            }
            // DOM removal follows the lookup. The moved node is no longer in the tree, so
            // nextSibling can never be the node itself.
            oldParentNode.removeChild(node);
            newParentNode.insertBefore(node, nextSibling);

            // The same index is used as for the DOM sibling, so tree order and DOM order stay
            // aligned.
            newParentTreeNodes[i].insert(treeNodes[i], newIndexes[i]);
            ((DefaultTreeModel) tree.getModel()).reload(oldParentTreeNodes[i]);
            ((DefaultTreeModel) tree.getModel()).reload(newParentTreeNodes[i]);
            // Both parents are expanded because the node has left one and entered the other.
            controller.expandTreePath(tree, oldParentTreeNodes[i]);
            controller.expandTreePath(tree, newParentTreeNodes[i]);
        }
        // As in the other methods, the arrays must not be empty, or this fails with an index of
        // -1.
        tree.setSelectionPath(new TreePath(newParentTreeNodes[newParentTreeNodes.length - 1].getPath()));
    }
}
