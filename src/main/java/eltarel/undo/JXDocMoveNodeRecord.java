package eltarel.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocument;

/**
 * ノード移動の記録を処理するクラスです。
 * This is a class to process the history of node's move.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocMoveNodeRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocMoveNodeRecord implements JXDocChangeHistoryRecord {

    // 移動前の親ツリーノード
    private DefaultMutableTreeNode[] oldParentTreeNodes;
    // 移動元ツリーノードの移動元兄弟ノードの位置
    private int[] oldIndexes;
    // 移動後の親ツリーノード
    private DefaultMutableTreeNode[] newParentTreeNodes;
    // 移動後の位置
    private int[] newIndexes;
    // 移動したツリーノード配列
    private DefaultMutableTreeNode[] treeNodes;

    /**
     * <ul>
     * <li>移動前後の親ツリーノード、移動前後の位置、ツリーノードの情報を保持する
     *     {@link JXDocMoveNodeRecord}を生成します。
     * <li>Creates {@link JXDocMoveNodeRecord} that keeps the parent tree nodes before and after the move, 
     * the locations of the move, and the information of the tree nodes.
     * </ul>
     *
     * @param   oldParentTreeNode
     *              移動前の親ツリーノード<br>
     *              Parent tree nodes before the move
     * @param   oldIndex
     *              移動ツリーノード移動元の移動前兄弟ノードの位置<br>
     *              Location of the next sibling node of the moved tree node before the move
     * @param   newParentTreeNode
     *              移動後の親ツリーノード<br>
     *              Parent tree nodes after the move
     * @param   newIndex
     *              移動後の位置<br>
     *              Location after the move
     * @param   treeNode
     *              ツリーノード<br>
     *              Tree node
     */
    public JXDocMoveNodeRecord(
        DefaultMutableTreeNode oldParentTreeNode,
        int oldIndex,
        DefaultMutableTreeNode newParentTreeNode,
        int newIndex,
        DefaultMutableTreeNode treeNode)
    {
        // A single move is wrapped into one-element arrays so that undo and redo go through the
        // same array-based moveNode as multi-node moves.
        this.oldParentTreeNodes = new DefaultMutableTreeNode[1];
        this.oldIndexes = new int[1];
        this.newParentTreeNodes = new DefaultMutableTreeNode[1];
        this.newIndexes = new int[1];
        this.treeNodes = new DefaultMutableTreeNode[1];
        oldParentTreeNodes[0] = oldParentTreeNode;
        oldIndexes[0] = oldIndex;
        newParentTreeNodes[0] = newParentTreeNode;
        newIndexes[0] = newIndex;
        treeNodes[0] = treeNode;
    }
    
    /**
     * <ul>
     * <li>移動前後の親ツリーノード配列、移動前後の位置配列、ツリーノード配列の情報を保持する
     *     {@link JXDocMoveNodeRecord}を生成します。
     * <li>Creates {@link JXDocMoveNodeRecord} that keeps the parent tree node array before and after the move, 
     * the array of locations before and after the move, and the information of the tree node array.
     * </ul>
     *
     * @param   oldParentTreeNodes
     *              移動前の親ツリーノード配列<br>
     *              Parent tree node array before the move
     * @param   oldIndexes
     *              移動ツリーノード移動元の移動前兄弟ノードの位置配列<br>
     *              Array of locations of the next sibling node of the moved tree node before the move
     * @param   newParentTreeNodes
     *              移動後の親ツリーノード配列<br>
     *              Parent tree node array after the move
     * @param   newIndexes
     *              移動後の位置配列<br>
     *              Array of locations after the move
     * @param   treeNodes
     *              ツリーノード配列<br>
     *              Tree node array
     */
    public JXDocMoveNodeRecord(
        DefaultMutableTreeNode[] oldParentTreeNodes,
        int[] oldIndexes,
        DefaultMutableTreeNode[] newParentTreeNodes,
        int[] newIndexes,
        DefaultMutableTreeNode[] treeNodes)
    {
        // The arrays are parallel and kept by reference. Entry i moved treeNodes[i] from
        // oldParentTreeNodes[i] at oldIndexes[i] to newParentTreeNodes[i] at newIndexes[i]. All of
        // them must be as long as oldParentTreeNodes, which moveNode loops over.
        this.oldParentTreeNodes = oldParentTreeNodes;
        this.oldIndexes = oldIndexes;
        this.newParentTreeNodes = newParentTreeNodes;
        this.newIndexes = newIndexes;
        this.treeNodes = treeNodes;
    }

    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#MOVE_NODE}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#MOVE_NODE}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#MOVE_NODE
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.MOVE_NODE; }
    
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
     * @see         JXEUndoController#moveNode
     */
    public void undo(JXEUndoController controller, JTree tree, JXDocument document) {
        // The parent arrays are passed swapped, so the node is taken from its current (new) parent
        // and inserted at oldIndexes in the old one. The index is read after the node has left, so
        // it is the position of its former next sibling. Example: moving B in [A, B, C, D] from 1
        // to 2 gives [A, C, B, D]. Undo removes B to get [A, C, D], then inserts it at 1, giving
        // [A, B, C, D] again. Entries are replayed in the same forward order as redo.
        controller.moveNode(tree, newParentTreeNodes, oldParentTreeNodes, oldIndexes, treeNodes, document);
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
     * @see         JXEUndoController#moveNode
     */
    public void redo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Redo applies newIndexes the same way, each read against the children without the moved
        // node.
        controller.moveNode(tree, oldParentTreeNodes, newParentTreeNodes, newIndexes, treeNodes, document);
    }
}
