package eltarel.undo;

import javax.swing.JTree;

import eltarel.JXDocument;

/**
 * JXDocumentの変化履歴を処理するクラスです。
 * This is a class to process the change history of JXDocument.
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocChangeHistoryRecord)
 *
 * @see JXDocAlterEncodingRecord
 * @see JXDocAppendNodeRecord
 * @see JXDocChangeHistoryManager
 * @see JXDocMoveNodeRecord
 * @see JXDocAlterTextRecord
 * @see JXDocSetAttributeRecord
 * @see JXDocSetAttributeValueRecord
 * @see JXDocRemoveAttributeRecord
 * @see JXDocRemoveNodeRecord
 *
 */
public interface JXDocChangeHistoryRecord {
    /**
     * <ul>
     * <li>文字エンコーディングの変更を表す定数です。
     * <li>The constant that represents the change to character encoding.
     * </ul>
     *
     */
    public static final int ALTER_ENCODING    = 0;
    
    /**
     * <ul>
     * <li>属性の追加を表す定数です。
     * <li>The constant that represents the addition of attribute.
     * </ul>
     *
     */
    public static final int APPEND_ATTRIBUTE  = 1;

    /**
     * <ul>
     * <li>属性の削除を表す定数です。
     * <li>The constant that represents the deletion of attribute.
     * </ul>
     *
     */
    public static final int REMOVE_ATTRIBUTE  = 2;

    /**
     * <ul>
     * <li>属性の変更を表す定数です。
     * <li>The constant that represents the change to attribute's value.
     * </ul>
     *
     */
    public static final int SET_ATTRIBUTE     = 3;

    /**
     * <ul>
     * <li>テキストノードの変更を表す定数です。
     * <li>The constant that represents the change to text node's value.
     * </ul>
     *
     */
    public static final int ALTER_TEXT        = 4;

    /**
     * <ul>
     * <li>ノードの追加を表す定数です。
     * <li>The constant that represents the addition of nodes.
     * </ul>
     *
     */
    public static final int APPEND_NODE       = 5;

    /**
     * <ul>
     * <li>ノードの削除を表す定数です。
     * <li>The constant that represents the deletion of nodes.
     * </ul>
     *
     */
    public static final int REMOVE_NODE       = 6;

    /**
     * <ul>
     * <li>ノードの移動を表す定数です。
     * <li>The constant that represents the move of nodes.
     * </ul>
     *
     */
    public static final int MOVE_NODE         = 7;
    
    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は次のとおりです。
     *     <p><table border="1">
     *     <caption>変更のタイプ一覧(List of Change Type)</caption>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#ALTER_ENCODING}</th>
     *     <td>定数: 文字エンコーディングの変更(Alter Encoding of Document)
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#APPEND_ATTRIBUTE}</th>
     *     <td>定数: 属性の追加(Add Attribute to Elements)
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#REMOVE_ATTRIBUTE}</th>
     *     <td>定数: 属性の削除(Remove Attribute from Elements)
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#SET_ATTRIBUTE}</th>
     *     <td>定数: 属性値の変更(Alter Attribute Value of Elements)
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#ALTER_TEXT}</th>
     *     <td>定数: テキストノードの変更(Alter Text Node Value of Elements)
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#APPEND_NODE}</th>
     *     <td>定数: ノードの追加(Append New Nodes to Other Nodes)
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#REMOVE_NODE}</th>
     *     <td>定数: ノードの削除(Remove Child Nodes from Parient Nodes)
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#MOVE_NODE}</th>
     *     <td>定数: ノードの移動(Move Nodes)
     *     </td>
     *     </tr>
     *     </table><br>
     * <li>Returns the change type of the document.
     *     The concerte values are as belows:
     *     <p><table border="1">
     *     <caption>List of Change Type</caption>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#ALTER_ENCODING}</th>
     *     <td>Constant: Alters Encoding of Document
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#APPEND_ATTRIBUTE}</th>
     *     <td>Constant: Adds Attribute to Elements
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#REMOVE_ATTRIBUTE}</th>
     *     <td>Constant: Removes Attribute from Elements
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#SET_ATTRIBUTE}</th>
     *     <td>Constant: Alters Attribute Value of Elements
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#ALTER_TEXT}</th>
     *     <td>Constant: Alters Text Node Value of Elements
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#APPEND_NODE}</th>
     *     <td>Constant: Appends New Node to Other Nodes
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#REMOVE_NODE}</th>
     *     <td>Constant: Removes Child Nodes from Parient Nodes
     *     </td>
     *     </tr>
     *     <tr>
     *     <th>{@link JXDocChangeHistoryRecord#MOVE_NODE}</th>
     *     <td>Constant: Moves Nodes
     *     </td>
     *     </tr>
     *     </table><br>
     * </ul>
     *
     * @return   ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocAlterEncodingRecord#getChangeType
     * @see     JXDocAppendNodeRecord#getChangeType
     * @see     JXDocMoveNodeRecord#getChangeType
     * @see     JXDocAlterTextRecord#getChangeType
     * @see     JXDocSetAttributeRecord#getChangeType
     * @see     JXDocSetAttributeValueRecord#getChangeType
     * @see     JXDocRemoveAttributeRecord#getChangeType
     * @see     JXDocRemoveNodeRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#ALTER_ENCODING
     * @see     JXDocChangeHistoryRecord#APPEND_ATTRIBUTE
     * @see     JXDocChangeHistoryRecord#APPEND_NODE
     * @see     JXDocChangeHistoryRecord#REMOVE_ATTRIBUTE
     * @see     JXDocChangeHistoryRecord#REMOVE_NODE
     * @see     JXDocChangeHistoryRecord#SET_ATTRIBUTE
     * @see     JXDocChangeHistoryRecord#ALTER_TEXT
     * @see     JXDocChangeHistoryRecord#MOVE_NODE
     */
    public int getChangeType();
    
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
     * @see         JXDocAlterEncodingRecord#undo
     * @see         JXDocAppendNodeRecord#undo
     * @see         JXDocMoveNodeRecord#undo
     * @see         JXDocAlterTextRecord#undo
     * @see         JXDocSetAttributeRecord#undo
     * @see         JXDocSetAttributeValueRecord#undo
     * @see         JXDocRemoveAttributeRecord#undo
     * @see         JXDocRemoveNodeRecord#undo
     * @see         JXDocChangeHistoryManager#undo
     */
    public void undo(
        JXEUndoController controller,
        JTree tree,
        JXDocument document);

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
     * @see         JXDocAlterEncodingRecord#redo
     * @see         JXDocAppendNodeRecord#redo
     * @see         JXDocMoveNodeRecord#redo
     * @see         JXDocAlterTextRecord#redo
     * @see         JXDocSetAttributeRecord#redo
     * @see         JXDocSetAttributeValueRecord#redo
     * @see         JXDocRemoveAttributeRecord#redo
     * @see         JXDocRemoveNodeRecord#redo
     * @see         JXDocChangeHistoryManager#redo
     */
    public void redo(
        JXEUndoController controller,
        JTree tree,
        JXDocument document);
}
