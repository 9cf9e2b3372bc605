package eltarel.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocument;

/**
 * 属性削除の記録を処理するクラスです。
 * This is a class to process the history of attribute's deletion.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocRemoveAttributeRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocRemoveAttributeRecord implements JXDocChangeHistoryRecord {
    
    // ツリーノード
    private DefaultMutableTreeNode treeNode;
    // 削除された属性
    private String attributeName;
    // 削除された属性の値
    private String attributeValue;
    
    /**
     * <ul>
     * <li>変更後の要素のツリーノード、削除された属性、削除された属性の値を保持する
     *     {@link JXDocRemoveAttributeRecord}を生成します。
     * <li>Creates {@link JXDocRemoveAttributeRecord} that keeps the modified element's tree node, 
     * the deleted attribute and the value of the deleted attribute.
     * </ul>
     *
     * @param   treeNode
     *              変更後の要素のツリーノード<br>
     *              Tree node of the modified element
     * @param   attributeName
     *              削除された属性<br>
     *              Deleted attribute
     * @param   attributeValue
     *              削除された属性の値<br>
     *              Value of the deleted attribute
     */
    public JXDocRemoveAttributeRecord(DefaultMutableTreeNode treeNode, String attributeName, String attributeValue) {
        // The value is captured at removal time because the DOM no longer holds it; undo has no
        // other source for it. treeNode's user object must be the Element that owned the
        // attribute.
        this.treeNode = treeNode;
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }
    
    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#REMOVE_ATTRIBUTE}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#REMOVE_ATTRIBUTE}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#REMOVE_ATTRIBUTE
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.REMOVE_ATTRIBUTE; }
    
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
     * @see         JXEUndoController#setAttribute
     */
    public void undo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Undo adds the attribute back with its saved value through setAttribute. DOM attributes
        // carry no order, so there is no position to restore.
        controller.setAttribute(tree, treeNode, attributeName, attributeValue, document);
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
     * @see         JXEUndoController#removeAttribute
     */
    public void redo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Redo removes by name only; attributeValue is kept for the next undo.
        controller.removeAttribute(tree, treeNode, attributeName, document);
    }
}
