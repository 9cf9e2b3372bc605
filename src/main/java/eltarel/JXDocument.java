package eltarel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JTree;
import javax.swing.undo.UndoManager;

import eltarel.undo.JXDocChangeHistoryManager;

import org.w3c.dom.Document;

/**
 * This class keeps informations of a original xml document.
 * 
 */
public class JXDocument {

    /**
     * DTD
     */
    public static final int DTD = 0;

    /**
     * XML Schema
     */
    public static final int XML_SCHEMA = 1;

    /**
     * The order of this list is the search order used by getApplicableEncoding.
     */
    public static final String[] ENCODING = { "UTF-8", "UTF-16", "Shift-JIS", "Shift_JIS", "EUC-JP", "ISO-2022-JP" };

    /**
     * The file path of xml.
     */
    private String filePath;

    /**
     * The schema's language of xml.
     */
    private int schemaLanguage;

    /**
     * The encoding of xml.
     */
    private String encoding;

    /**
     * The raw content of xml.
     */
    private String content;

    /**
     * The cached previous content of xml.<br>
     * 
     * This content can changed only by entering source panel.<br>
     * This content is assinged at beginning of entering node panel.<br>
     * This content is used to compare the node panel data's xml string or parse string.<br>
     */
    private String previousContent;

    /**
     * The parsed document object.
     */
    private Document document;

    /**
     * If succeeding parse.
     */
    private boolean parseSuccess = false;

    /**
     * If succeeding XML validation.
     */
    private boolean validationSuccess = false;

    /**
     * Panel(Node panel(Document) or Source panel(Content)) that has active.
     */
    private int active;

    /**
     * If panels(node/source) are displaying after changing document.
     */
    public static final int DOCUMENT = 0;

    /**
     * If panels(node/source) are displaying after changing content.
     */
    public static final int CONTENT = 1;

    /**
     * Document/Content need to be altered.
     */
    private boolean altered = true;

    /**
     * Document/Content already saved.
     */
    private boolean saved = true;

    /**
     * The history manager of this document.
     */
    private JXDocChangeHistoryManager changeHistoryManager = new JXDocChangeHistoryManager();

    /**
     * The source panel's undo manager.
     */
    private UndoManager sourceUndoManager;

    /**
     * Returns the filePath.
     *
     * @return the filePath.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets the filePath to filePath.
     *
     * @param filePath the filePath to set.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the schemaLanguage.
     *
     * @return the schemaLanguage.
     */
    public int getSchemaLanguage() {
        return schemaLanguage;
    }

    /**
     * Sets the schemaLanguage to schemaLanguage.
     *
     * @param schemaLanguage the schemaLanguage to set.
     */
    public void setSchemaLanguage(int schemaLanguage) {
        this.schemaLanguage = schemaLanguage;
    }

    /**
     * Returns the encoding.
     *
     * @return the encoding.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the encoding to encoding.
     *
     * @param encoding the encoding to set.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns the content.
     *
     * @return the content.
     */
    public String getContent() {
        return content;
    }

    /**
     * Sets the content to content.
     *
     * @param content the content to set.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the previousContent.
     *
     * @return the previousContent.
     */
    public String getPreviousContent() {
        return previousContent;
    }

    /**
     * Sets the previousContent to previousContent.
     *
     * @param previousContent the previousContent to set.
     */
    public void setPreviousContent(String previousContent) {
        this.previousContent = previousContent;
    }

    /**
     * Returns the document.
     *
     * @return the document.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Sets the document to document.
     *
     * @param document the document to set.
     */
    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Returns the parseSuccess.
     *
     * @return the parseSuccess.
     */
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    /**
     * Sets the parseSuccess to parseSuccess.
     *
     * @param parseSuccess the parseSuccess to set.
     */
    public void setParseSuccess(boolean parseSuccess) {
        this.parseSuccess = parseSuccess;
    }

    /**
     * Returns the validationSuccess.
     *
     * @return the validationSuccess.
     */
    public boolean isValidationSuccess() {
        return validationSuccess;
    }

    /**
     * Sets the validationSuccess to validationSuccess.
     *
     * @param validationSuccess the validationSuccess to set.
     */
    public void setValidationSuccess(boolean validationSuccess) {
        this.validationSuccess = validationSuccess;
    }

    /**
     * Sets the active to active.
     *
     * @param active the active to set.
     */
    public void setActive(int active) {
        this.active = active;
    }

    /**
     * Returns the active.
     *
     * @return the active.
     */
    public int getActive() {
        return active;
    }

    /**
     * Sets the altered to altered.
     *
     * @param altered the altered to set.
     */
    public void setAltered(boolean altered) {
        this.altered = altered;
    }

    /**
     * Returns the altered.
     *
     * @return the altered.
     */
    public boolean isAltered() {
        return altered;
    }

    /**
     * Sets the saved to saved.
     *
     * @param saved the saved to set.
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Returns the saved.
     *
     * @return the saved.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Returns applicable Schema language(DTD or XML Schema).
     * 
     * @return the applicable Schema language
     */
    public int getApplicableSchemaLanguage() {
        // Null content falls back to DTD, the same as content with no schema hints.
        if (content == null) {
            return JXDocument.DTD;
        }
        // A DOCTYPE anywhere in the text wins over XML Schema hints. This includes a DOCTYPE
        // inside a comment.
        if (content.indexOf("<!DOCTYPE") >= 0) {
            return JXDocument.DTD;
        }
        // XML Schema is chosen only when both the schema-instance namespace URI and a prefixed
        // schemaLocation or noNamespaceSchemaLocation attribute appear. An unprefixed attribute
        // name does not match because of the leading colon.
        if (content.indexOf("http://www.w3.org/2001/XMLSchema-instance") >= 0
                && (content.indexOf(":schemaLocation") >= 0 || content.indexOf(":noNamespaceSchemaLocation") >= 0)) {
            return JXDocument.XML_SCHEMA;
        }

        // Default to DTD
        return JXDocument.DTD;
    }

    /**
     * Returns applicable encoding.
     * 
     * @return the applicable encoding
     */
    public String getApplicableEncoding() {
        // The result is the first non-null search result. "UTF-16" is returned when the content is
        // null or declares no double-quoted encoding.
        String encoding = null;

        for (int i = 0; i < ENCODING.length; i++) {
            encoding = searchEncoding(ENCODING[i]);

            if (encoding != null) {
                break;
            }
        }

        return encoding == null ? "UTF-16" : encoding;
    }

    /**
     * Returns encoding string that is described.
     * 
     * @param encoding
     *            the encoding string for search
     * @return the encoding string
     */
    private String searchEncoding(String encoding) {
        // Only the leading part of the content is read. Scanning stops at the line that ends the
        // XML declaration or at the first line containing "/>", whichever comes first.
        if (content == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        BufferedReader br = null;
        boolean inXmlDeclaration = false;
        boolean continueFlag = true;
        try {
            br = new BufferedReader(new StringReader(content));
            String line = null;
            // A first line such as "<a/>" stops the scan before any declaration is seen. The
            // buffer stays empty and the result is null.
            while (continueFlag && (line = br.readLine()) != null) {
                if (line.indexOf("<?xml") > -1) {
                    inXmlDeclaration = true;
                }

                if (inXmlDeclaration) {
                    // Lines are trimmed and joined with no separator, so a declaration split over
                    // lines is still searched as one string. For example, '<?xml version="1.0"'
                    // followed by 'encoding="UTF-8"?>' becomes '<?xml
                    // version="1.0"encoding="UTF-8"?>'.
                    buffer.append(line.trim());
                }

                // stop at the end of the xml declaration or at the first empty-element tag
                if ((inXmlDeclaration && line.indexOf("?>") > -1) || line.indexOf("/>") > -1) {
                    continueFlag = false;
                }
            }

        } catch (IOException ex) {
            // never thrown except something wrong
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    // never thrown except something wrong
                }
            }
        }

        String encodingResult = null;
        // Only the first occurrence of "encoding" in the collected declaration is used.
        int encIndex = buffer.indexOf("encoding");

        // return null if not found.
        if (encIndex > -1) {
            // Only double-quoted values are recognized. A single-quoted value yields null unless a
            // double quote follows somewhere later in the buffer.
            int begin = buffer.indexOf("\"", encIndex);
            int end = buffer.indexOf("\"", begin + 1);

            // return null if the end double-quota does not exist.
            if (begin > encIndex && end > begin) {
                // For 'encoding="UTF-8"' the text between the quotes gives "UTF-8". Surrounding
                // spaces inside the quotes are trimmed.
                encodingResult = buffer.substring(begin + 1, end).trim();
            }
        }

        return encodingResult;
    }

    /**
     * Returns the changeHistoryManager.
     *
     * @return the changeHistoryManager.
     */
    public JXDocChangeHistoryManager getChangeHistoryManager() {
        return changeHistoryManager;
    }

    /**
     * Sets the sourceUndoManager to sourceUndoManager.
     *
     * @param sourceUndoManager the sourceUndoManager to set.
     */
    public void setSourceUndoManager(UndoManager sourceUndoManager) {
        this.sourceUndoManager = sourceUndoManager;
    }

    /**
     * Undo.
     * 
     * @param tree
     *            the tree to change selected path if changing document by history.
     */
    public void undo(JTree tree) {
        // Any active value other than DOCUMENT is treated as the source panel. Node edits go to
        // the change history manager and text edits go to the Swing UndoManager.
        if (active == JXDocument.DOCUMENT) {
            // Node panel active.
            if (changeHistoryManager != null && changeHistoryManager.undoCapable()) {
                changeHistoryManager.undo(tree, this);
            }
        } else {
            // Source panel active.
            if (sourceUndoManager != null && sourceUndoManager.canUndo()) {
                sourceUndoManager.undo();
            }
        }
    }

    /**
     * Redo.
     * 
     * @param tree
     *            the tree to change selected path if changing document by history.
     */
    public void redo(JTree tree) {
        // Redo uses the same panel dispatch as undo, so the two histories never mix.
        if (active == JXDocument.DOCUMENT) {
            // Node panel active.
            if (changeHistoryManager != null && changeHistoryManager.redoCapable()) {
                changeHistoryManager.redo(tree, this);
            }
        } else {
            // Source panel active.
            if (sourceUndoManager != null && sourceUndoManager.canRedo()) {
                sourceUndoManager.redo();
            }
        }
    }

    /**
     * If Undo(both Node/Source panel) is capable.
     * 
     * @return if Undo is capable
     */
    public boolean undoCapable() {
        // These conditions mirror undo(), so a true result means undo(tree) will act on the active
        // panel's history.
        if (active == JXDocument.DOCUMENT) {
            // Node panel active.
            if (changeHistoryManager != null && changeHistoryManager.undoCapable()) {
                return true;
            }
        } else {
            // Source panel active.
            if (sourceUndoManager != null && sourceUndoManager.canUndo()) {
                return true;
            }
        }

        return false;
    }

    /**
     * If Redo(both Node/Source panel) is capable.
     * 
     * @return if Redo is capable
     */
    public boolean redoCapable() {
        // These conditions mirror redo(), so a true result means redo(tree) will act on the active
        // panel's history.
        if (active == JXDocument.DOCUMENT) {
            // Node panel active.
            if (changeHistoryManager != null && changeHistoryManager.redoCapable()) {
                return true;
            }
        } else {
            // Source panel active.
            if (sourceUndoManager != null && sourceUndoManager.canRedo()) {
                return true;
            }
        }

        return false;
    }
}
