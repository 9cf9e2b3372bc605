package eltarel.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocument;

import org.w3c.dom.Node;

/**
 * テキストノードの変更記録を処理するクラスです。
 * This is a class to process the changes to text node.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocAlterTextRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocAlterTextRecord implements JXDocChangeHistoryRecord {
    
    // ツリーノード
    private DefaultMutableTreeNode treeNode;
    // 変更前のテキスト
    private Node oldNode;
    // 変更後のテキスト
    private Node newNode;
    
    /**
     * <ul>
     * <li>テキストの変更前後のノードを保持する{@link JXDocAlterTextRecord}を生成します。
     * <li>Creates {@link JXDocAlterTextRecord} that keeps the nodes before and after the text change.
     * </ul>
     *
     * @param   treeNode
     *              テキスト変更されたノードが入っているツリーノード<br>
     *              Tree node that includes the node that text changes hold
     * @param   oldNode
     *              テキスト変更前のノード<br>
     *              Node before text change
     * @param   newNode
     *              テキスト変更後のノード<br>
     *              Node after text change
     */
    public JXDocAlterTextRecord(DefaultMutableTreeNode treeNode, Node oldNode, Node newNode) {
        // References to the DOM nodes themselves are kept, not their text, so undo and redo swap
        // these same instances in and out of the parent. treeNode is the node whose user object
        // gets replaced each time.
        this.treeNode = treeNode;
        this.oldNode = oldNode;
        this.newNode = newNode;
    }

    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#ALTER_TEXT}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#ALTER_TEXT}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#ALTER_TEXT
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.ALTER_TEXT; }
    
    /**
     * <ul>
     * <li>ドキュメントの変更記録を取り消します。
     * <li>Undoes the change history record of the document.
     * </ul>
     *
     * @param   controller
     *              ドキュメントの情報を変更するコントローラ<br>
     *              Controller to update information of the document
     * @param   tree
     *              プロジェクトツリー<br>
     *              Project tree
     * @param   document
     *              ドキュメント<br>
     *              Document
     *
     * @see         JXDocChangeHistoryManager
     * @see         JXDocChangeHistoryRecord#undo
     * @see         JXEUndoController#alterText
     */
    public void undo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Puts oldNode in place of whatever node treeNode wraps now. treeNode must still have a
        // parent tree node, and its current user object must be a child of that parent's DOM node,
        // or replaceChild throws a DOMException.
        controller.alterText(tree, treeNode, oldNode, document);
    }
    
    /**
     * <ul>
     * <li>ドキュメントの変更記録をやり直します。
     * <li>Redoes the change history record of the document.
     * </ul>
     *
     * @param   controller
     *              ドキュメントの情報を変更するコントローラ<br>
     *              Controller to update information of the document
     * @param   tree
     *              プロジェクトツリー<br>
     *              Project tree
     * @param   document
     *              ドキュメント<br>
     *              Document
     *
     * @see         JXDocChangeHistoryManager
     * @see         JXDocChangeHistoryRecord#redo
     * @see         JXEUndoController#alterText
     */
    public void redo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Swaps newNode back in. After an undo, treeNode wraps oldNode, which is the node taken
        // out here.
        controller.alterText(tree, treeNode, newNode, document);
    }
}
