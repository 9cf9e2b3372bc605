package eltarel.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocument;

/**
 * ノード削除の記録を処理するクラスです。
 * This is a class to process the history of node's deletion.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocRemoveNodeRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocRemoveNodeRecord implements JXDocChangeHistoryRecord {

    // 親ツリーノード
    private DefaultMutableTreeNode[] parentTreeNodes;
    // ツリーノード
    private DefaultMutableTreeNode[] treeNodes;
    // 補完位置
    private int[] indexes;

    /**
     * <ul>
     * <li>削除元の親ツリーノード、削除されたツリーノード、補完位置を保持する
     *     {@link JXDocRemoveNodeRecord}を生成します。
     * <li>Creates {@link JXDocRemoveNodeRecord} that keeps the parent tree nodes before the deletion, 
     * the deleted tree nodes, and the location of the interpolation.
     * </ul>
     *
     * @param   parentTreeNodes
     *              削除元の親ツリーノード<br>
     *              Parent tree nodes before the deletion
     * @param   treeNodes
     *              削除されたツリーノード<br>
     *              Deleted tree nodes
     * @param   indexes
     *              補完位置<br>
     *              Location of the interpolation
     */
    public JXDocRemoveNodeRecord(DefaultMutableTreeNode[] parentTreeNodes, DefaultMutableTreeNode[] treeNodes, int[] indexes) {
        // The arrays are parallel: entry i removed treeNodes[i] from parentTreeNodes[i], where it
        // sat at child position indexes[i]. The index serves only undo, which puts the node back
        // before whichever child now holds that position.
        this.parentTreeNodes = parentTreeNodes;
        this.treeNodes = treeNodes;
        this.indexes = indexes;
    }
    
    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#REMOVE_NODE}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#REMOVE_NODE}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#REMOVE_NODE
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.REMOVE_NODE; }
    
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
     * @see         JXEUndoController#appendNode
     */
    public void undo(JXEUndoController controller, JTree tree, JXDocument document) {
        // The same tree node and DOM node instances are reinserted, so their children come back
        // with them. Entries are restored in array order, each index read against the children as
        // they stand at that point.
        controller.appendNode(tree, parentTreeNodes, treeNodes, indexes, document);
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
     * @see         JXEUndoController#removeNode
     */
    public void redo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Redo detaches by identity and needs no index; the nodes must still be children of the
        // recorded parents.
        controller.removeNode(tree, parentTreeNodes, treeNodes, document);
    }
}
