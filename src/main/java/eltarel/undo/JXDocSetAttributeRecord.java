package eltarel.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocument;

/**
 * 属性追加の記録を処理するクラスです。
 * This is a class to process the history of attribute's addition.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocSetAttributeRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocSetAttributeRecord implements JXDocChangeHistoryRecord {
    
    // ツリーノード
    private DefaultMutableTreeNode treeNode;
    // 追加された属性
    private String attributeName;
    // 追加された属性の値
    private String attributeValue;
    
    /**
     * <ul>
     * <li>変更後の要素のツリーノード、追加された属性、追加された属性の値を保持する
     *     {@link JXDocSetAttributeRecord}を生成します。
     * <li>Creates {@link JXDocSetAttributeRecord} that keeps the modified element's tree node, 
     * the added attribute, and the value of added attribute.
     * </ul>
     *
     * @param   treeNode
     *              変更後の要素のツリーノード<br>
     *              Tree node of the modified element
     * @param   attributeName
     *              追加された属性<br>
     *              Added attribute
     * @param   attributeValue
     *              追加された属性の値<br>
     *              Value of added attribute
     */
    public JXDocSetAttributeRecord(DefaultMutableTreeNode treeNode, String attributeName, String attributeValue) {
        // The type is APPEND_ATTRIBUTE, so the attribute is taken to be absent before the change:
        // undo removes it completely instead of restoring an earlier value. A change to an
        // existing value belongs in JXDocSetAttributeValueRecord, which keeps both values.
        this.treeNode = treeNode;
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }
    
    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#APPEND_ATTRIBUTE}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#APPEND_ATTRIBUTE}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#APPEND_ATTRIBUTE
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.APPEND_ATTRIBUTE; }
    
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
     * @see         JXEUndoController#removeAttribute
     */
    public void undo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Undo removes the attribute by name; the stored value stays for redo.
        controller.removeAttribute(tree, treeNode, attributeName, document);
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
     * @see         JXEUndoController#setAttribute
     */
    public void redo(JXEUndoController controller, JTree tree, JXDocument document) {
        // Redo sets the attribute again with the recorded value. setAttribute adds it if absent or
        // overwrites it if present.
        controller.setAttribute(tree, treeNode, attributeName, attributeValue, document);
    }
}
