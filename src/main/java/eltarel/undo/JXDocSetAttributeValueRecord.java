package eltarel.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocument;

/**
 * 属性値変更の記録を処理するクラスです。
 * This is a class to process the history to change of attribute's value.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocSetAttributeValueRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocSetAttributeValueRecord implements JXDocChangeHistoryRecord {
    
    // ツリーノード
    private DefaultMutableTreeNode treeNode;
    // 値が変更された属性
    private String attributeName;
    // 変更前属性の値
    private String oldAttributeValue;
    // 変更後属性の値
    private String newAttributeValue;
    
    /**
     * <ul>
     * <li>変更後の要素のツリーノード、値が変更された属性、変更前属性の値、変更後属性の値を保持する
     *     {@link JXDocSetAttributeValueRecord}を生成します。
     * <li>Creates {@link JXDocSetAttributeValueRecord} that keeps the modified element's tree node, 
     *     the changed attribute, the attribute value before change and the attribute value after change.
     * </ul>
     *
     * @param   treeNode
     *              変更後の要素のツリーノード<br>
     *              Tree node of the modified element
     * @param   attributeName
     *              値が変更された属性<br>
     *              Changed attribute
     * @param   oldAttributeValue
     *              変更前属性の値<br>
     *              Attribute value before change
     * @param   newAttributeValue
     *              変更後属性の値<br>
     *              Attribute value after change
     */
    public JXDocSetAttributeValueRecord(DefaultMutableTreeNode treeNode, String attributeName, String oldAttributeValue, String newAttributeValue) {
        // Both values are stored so that neither direction has to read the current DOM. The
        // attribute stays present after undo and after redo; only its value changes.
        this.treeNode = treeNode;
        this.attributeName = attributeName;
        this.oldAttributeValue = oldAttributeValue;
        this.newAttributeValue = newAttributeValue;
    }
    
    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#SET_ATTRIBUTE}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#SET_ATTRIBUTE}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#SET_ATTRIBUTE
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.SET_ATTRIBUTE; }
    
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
        // Undo writes the old value over whatever the attribute holds now, so it needs no
        // knowledge of the value at that moment.
        controller.setAttribute(tree, treeNode, attributeName, oldAttributeValue, document);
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
        // Redo writes the new value the same way, so repeated undo and redo alternate between the
        // two stored strings.
        controller.setAttribute(tree, treeNode, attributeName, newAttributeValue, document);
    }
}
