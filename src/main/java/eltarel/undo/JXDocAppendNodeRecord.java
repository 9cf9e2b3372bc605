package eltarel.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocument;

/**
 * ノード追加の記録を処理するクラスです。
 * This is a class to process the history of adding nodes.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocAppendNodeRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocAppendNodeRecord implements JXDocChangeHistoryRecord {

    // 親ツリーノード
    private DefaultMutableTreeNode[] parentTreeNodes;
    // ツリーノード
    private DefaultMutableTreeNode[] treeNodes;
    // 追加位置
    private int[] indexes;

    /**
     * <ul>
     * <li>追加された親ツリーノード、追加されたツリーノード、追加位置を保持する
     *     {@link JXDocAppendNodeRecord}を生成します。
     * <li>Creates {@link JXDocAppendNodeRecord} that keeps the added parent tree nodes, the added tree nodes
     *     and the locations of the addition.
     * </ul>
     */
    public JXDocAppendNodeRecord(
        DefaultMutableTreeNode[] parentTreeNodes,
        DefaultMutableTreeNode[] treeNodes,
        int[] indexes)
    {
        // The arrays are parallel: entry i says treeNodes[i] was inserted under parentTreeNodes[i]
        // at child position indexes[i]. They are kept by reference and must be of equal length,
        // since the controller loops over parentTreeNodes.
        this.parentTreeNodes = parentTreeNodes;
        this.treeNodes = treeNodes;
        this.indexes = indexes;
    }

    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#APPEND_NODE}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#APPEND_NODE}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#APPEND_NODE
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.APPEND_NODE; }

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
     * @see         JXEUndoController#removeNode
     */
    public void undo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Undo removes the nodes by identity, so indexes are not needed here.
        controller.removeNode(tree, parentTreeNodes, treeNodes, document);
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
     * @see         JXEUndoController#appendNode
     */
    public void redo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Redo inserts the entries in array order. Each index is read against the children as they
        // stand after the earlier entries were put back, and an index equal to the child count
        // appends at the end.
        controller.appendNode(tree, parentTreeNodes, treeNodes, indexes, document);
    }
}
