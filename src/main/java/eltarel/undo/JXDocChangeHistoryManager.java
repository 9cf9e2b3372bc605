package eltarel.undo;

import java.util.Stack;

import javax.swing.JTree;

import eltarel.JXDocument;
import eltarel.JXEConfiguration;

/**
 * JXDocumentの変化履歴を扱い管理するクラスです。 変化履歴の件数を制限して保持します。
 * This is a class that handles and manages the change of JXDocument. 
 * A limited number of history records are kept.
 *
 * JXEditor:
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.undo.JXDocChangeHistoryManager)
 *
 * @see JXDocChangeHistoryRecord
 *
 */
public class JXDocChangeHistoryManager {
    
    /* 個々のドキュメントに含まれる履歴変化を伝達する。 */
    private static JXEUndoController undoController;
    
    // 変化履歴(Undoが可能であることを意味する)。
    private Stack undoStack;
    
    // 変化履歴(Redoが可能であることを意味する)。
    private Stack redoStack;
    /**
     * <ul>
     * <li>{@link JXDocChangeHistoryManager}を生成します。
     * <li>Creates {@link JXDocChangeHistoryManager}.
     * </ul>
     */
    public JXDocChangeHistoryManager() {
        // The field is static, so all managers share one controller. Each constructor call just
        // stores the same singleton again.
        undoController = JXEUndoController.getInstance();
        undoStack = new Stack();
        redoStack = new Stack();
    }
    
    /**
     * <ul>
     * <li>取り消し可能かどうかを返します。
     * <li>Returns whether or not it undoable.
     * </ul>
     */
    public boolean undoCapable() {
        return !undoStack.empty();
    }

    /**
     * <ul>
     * <li>やり直し可能かどうかを返します。
     * <li>Returns whether or not it redoable.
     * </ul>
     */
    public boolean redoCapable() {
        return !redoStack.empty();
    }

    /**
     * <ul>
     * <li>取り消し履歴とやり直し履歴を破棄します。
     * <li>Discoards the undo history and redo history.
     * </ul>
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * <ul>
     * <li>{@link JXDocChangeHistoryRecord}を変化履歴に記録します。
     * <li>Records {@link JXDocChangeHistoryRecord} in the change history.
     * </ul>
     *
     * @param   record
     *              JXDocChangeHistoryRecord
     *              {@link JXDocSetAttributeRecord}
     *              {@link JXDocSetAttributeValueRecord}
     *              {@link JXDocRemoveAttributeRecord}
     *              {@link JXDocAlterTextRecord}
     *              など<br>
     *          JXDocChangeHistoryRecord
     *          {@link JXDocSetAttributeRecord}
     *          {@link JXDocSetAttributeValueRecord}
     *          {@link JXDocRemoveAttributeRecord}
     *          {@link JXDocAlterTextRecord}
     *          etc
     */
    public void commit(JXDocChangeHistoryRecord record) {
        // Stack pushes at the end, so index 0 holds the oldest record. With UNDO_MAX_SIZE 3 and
        // [a, b, c], committing d gives [a, b, c, d] and then [b, c, d]. A limit of 0 or less
        // empties the stack on every commit.
        undoStack.push(record);
        // 上限を超えた場合は最も古い履歴を破棄する
        while (undoStack.size() > JXEConfiguration.UNDO_MAX_SIZE) undoStack.remove(0);
        // A new change ends the undone branch, so its records can no longer be redone. With this
        // clear and the trim above, the two stacks together never hold more than UNDO_MAX_SIZE
        // records when the limit is positive.
        redoStack.clear();
    }

    /**
     * <ul>
     * <li>取り消し処理を行います。
     * <li>Undoes the latest change.
     * </ul>
     *
     * @param   tree
     *              プロジェクトツリー<br>
     *              Project tree
     * @param   document
     *              ドキュメント<br>
     *              Document
     */
    public void undo(JTree tree, JXDocument document) {
        if (!undoStack.empty()) {
            JXDocChangeHistoryRecord record = (JXDocChangeHistoryRecord) undoStack.pop();
            // The record is moved before it runs, so an exception from record.undo leaves it
            // already on the redo stack.
            redoStack.push(record);
            record.undo(undoController, tree, document);
        }
    }
    
    /**
     * <ul>
     * <li>やり直し処理を行います。
     * <li>Redoes the latest undone change.
     * </ul>
     *
     * @param   tree
     *              プロジェクトツリー<br>
     *              Project tree
     * @param   document
     *              ドキュメント<br>
     *              Document
     */
    public void redo(JTree tree, JXDocument document) {
        if (!redoStack.empty()) {
            JXDocChangeHistoryRecord record = (JXDocChangeHistoryRecord) redoStack.pop();
            // No trim is needed here: the record came from the redo stack, so the combined count
            // stays within the limit.
            undoStack.push(record);
            record.redo(undoController, tree, document);
        }
    }
}
