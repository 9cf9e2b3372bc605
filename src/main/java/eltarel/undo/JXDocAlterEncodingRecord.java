package eltarel.undo;

import javax.swing.JTree;

import eltarel.JXDocument;

/**
 * 文字エンコーディングの変更記録を処理するクラスです。
 * This is a class to process the changes to character encoding.
 *
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocAlterEncodingRecord)
 *
 * @see JXDocChangeHistoryRecord
 * @see JXDocChangeHistoryManager
 *
 */
public class JXDocAlterEncodingRecord implements JXDocChangeHistoryRecord {
    // ドキュメントの文字エンコーディング
    private String encoding;
    // 変更前のドキュメントの文字エンコーディング
    private String previousEncoding;

    /**
     * <ul>
     * <li>変更後の文字エンコーディングと変更前の文字エンコーディングを保持する{@link JXDocAlterEncodingRecord}を生成します。
     * <li>Creates {@link JXDocAlterEncodingRecord} that keeps the character encoding after the change and the character encoding before the change.
     * </ul>
     *
     * @param   encoding
     *              文字エンコーディング<br>
     *              Character encoding
     * @param   previousEncoding
     *              変更前の文字エンコーディング<br>
     *              Character encoding before the change
     */
    public JXDocAlterEncodingRecord(String encoding, String previousEncoding) {
        // Both encodings are stored as given. Undo applies previousEncoding and redo applies
        // encoding, so swapping the arguments swaps the directions.
        this.encoding = encoding;
        this.previousEncoding = previousEncoding;
    }

    /**
     * <ul>
     * <li>変更のタイプを返します。具体的な値は{@link JXDocChangeHistoryRecord#getChangeType()}参照。
     *     ここでは定数{@link JXDocChangeHistoryRecord#ALTER_ENCODING}を返します。
     * <li>Returns the change type of the document.
     *     See {@link JXDocChangeHistoryRecord#getChangeType()} for the concrete value of change type.
     *
     * </ul>
     *
     * @return   定数{@link JXDocChangeHistoryRecord#ALTER_ENCODING}
     *                  ドキュメントの変更のタイプ<br>
     *                  Change type of the document
     *
     * @see     JXDocChangeHistoryRecord#getChangeType
     * @see     JXDocChangeHistoryRecord#ALTER_ENCODING
     */
    public int getChangeType() { return JXDocChangeHistoryRecord.ALTER_ENCODING; }
    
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
     * @see         JXEUndoController#alterEncoding
     */
    public void undo(JXEUndoController controller, JTree tree, JXDocument document) {
        // The document is serialized again under the earlier encoding, and tree is not used. If
        // the controller cannot find the document among those it knows, nothing changes and
        // nothing is logged.
        controller.alterEncoding(document, previousEncoding);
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
     * @see         JXEUndoController#alterEncoding
     */
    public void redo(JXEUndoController controller, JTree tree, JXDocument document) {
        // This takes the same path as undo, with the encoding chosen by the change. Each redo
        // rewrites the content from the current DOM rather than restoring a saved string.
        controller.alterEncoding(document, encoding);
    }
}
