/*
 * Provides the inline-content editor for one element of the tree-edited document: a styled text
 * pane shows the element's children as markup text, and on focus loss or a toolbar button that
 * text is reparsed and swapped into the DOM. createGUI serializes the tree node's DOM element
 * through node2Text, and updateDocumentContent turns the edited text back into a node with
 * text2Node. It then validates the result, and either commits it to the change history or puts the
 * old node back. Toolbar buttons wrap the selection in markup or strip tags through the action
 * listener. The caret listener and the id popup let the user fill an empty idref value from the
 * ids that JXIdInvestigate collects. Both listeners share the text pane, the current content and
 * two mode flags with updateDocumentContent.
 */
package eltarel.gui.docpanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import eltarel.JXDocNodeInfo;
import eltarel.JXDocument;
import eltarel.JXEConfiguration;
import eltarel.JXEController;
import eltarel.JXEDOMHandler;
import eltarel.JXEErrorListener;
import eltarel.gui.JXDocElementObjectFactory;
import eltarel.gui.JXEEditable;
import eltarel.gui.icon.JXEIconDepository;
import eltarel.id.JXIdInvestigate;
import eltarel.properties.JXEPropertyDepository;
import eltarel.undo.JXDocAlterTextRecord;
import eltarel.util.PatternUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JXDocInferiorElementChildPanel extends JXDocAbstractChildNodePanel implements JXEEditable {
    
	private static final long serialVersionUID = 1L;

	/**
	 * Self reference for inner classes, compared against the controller's focused panel by the
	 * caret listener and passed to it by the focus listener.
	 */
	private JXDocInferiorElementChildPanel thisPanel;
    
    protected JXEController controller;

    /**
     * Parser used by text2Node; stays null if the factory cannot configure one, and the failure is
     * only logged.
     */
    private DocumentBuilder documentBuilder;
    private JXEDOMHandler handler;
    
    /**
     * Serializer used by node2Text; its encoding output property is reset from the tree editor
     * panel before every transform.
     */
    private Transformer transformer_source;
    
    private static Color contentTitleColor = Color.WHITE;
    private static Color contentBorderColor = new Color(160, 160, 160);
    private static Color contentBackgroundColor = Color.WHITE;
    
    private GridBagLayout gb;
    /**
     * Constraints object reused for both rows in createGUI; the 20-pixel left inset set in the
     * constructor carries over to every row.
     */
    private GridBagConstraints c;

    private JPanel contentHeaderPanel;
    private JTextPane textPane;
    private JScrollPane scrollPane;
    
    /**
     * Maps each header toolbar button to the element name it inserts; the tag-removal button is
     * deliberately absent, which is how the action listener tells it apart.
     */
    private Map contentButtonMap;
    /**
     * Last text that was successfully committed (or first loaded); updateDocumentContent compares
     * against it to skip no-op updates and restores it on failure.
     */
    private String currentContent;
    
    /**
     * Scratch lists filled by createMonoRubyContent and cleared at the start of every call, so
     * their contents are only meaningful during one call.
     */
    private List listOfRbContents;
    private List listOfRtContents;
    
    /**
     * Elements whose tag removal strips every inner tag of the whole element, rather than keeping
     * only the text between start and end tag.
     */
    private static final String[] nodeNameArray = {"ruby", "byflow"};
    /**
     * Ruby and byflow child tags that selectBetweenTags skips over, so that the search lands on
     * the enclosing ruby or byflow element.
     */
    private static final String[] childNodeNameArray = {"rb", "rt", "ht", "vt"};
    
    /**
     * Set by each toolbar action and cleared after one validation; while true, only the edited
     * content is validated, against the ids collected before the change.
     */
    private boolean validateElementContentMode;
    /**
     * While true, updateDocumentContent strips PATTERN_IDREF_EMPTY matches from the text; set when
     * a ref is inserted or the caret enters an idref value, and cleared only once the id popup is
     * no longer visible.
     */
    private boolean validateAfterAppendRefElement;
    
    private JXIdPopupMenu idPopupMenu;
    /**
     * An id set larger than this (21 or more ids) is offered in a scrollable list instead of a
     * plain popup menu.
     */
    public static final int POPUP_MENU_ID_NUM_LIMIT = 20;
    
    
    private JXDocInferiorElementChildPanelActionListener actionListener;
    
    
    /**
     * The order matters: contentButtonMap and actionListener must exist before
     * createChildNodeHeaderPanel, because each header button is registered in the map and given
     * the listener. The text pane itself is built later by createGUI.
     */
    public JXDocInferiorElementChildPanel(JXDocElementPanel parentPanel) {
        
        super(parentPanel);
        
        validateElementContentMode = false;
        validateAfterAppendRefElement = false;
        
        thisPanel = this;
        
        controller = JXEController.getInstance();
        
        contentButtonMap = new HashMap();
        
        prepareParsers();
        
        gb = new GridBagLayout();
        this.setLayout(gb);
        c = new GridBagConstraints();
        // Left inset of 20 pixels indents both the header row and the text area inside this panel.
        c.insets = new Insets(0, 20, 0, 0);
        
        actionListener = new JXDocInferiorElementChildPanelActionListener();
        
        listOfRbContents = new ArrayList();
        listOfRtContents = new ArrayList();
        
        idPopupMenu = new JXIdPopupMenu();
        
        createChildNodeHeaderPanel();
        
    }
    
    
    
    
    /**
     * Builds the parser and serializer once per panel; the DOM handler receives the parser's error
     * and entity resolution callbacks, and the error listener receives transform errors.
     * Exceptions are only logged, leaving the matching field null.
     */
    private void prepareParsers() {
        
        handler = new JXEDOMHandler();
        handler.setVerbose(false);
        handler.setController(controller);
        
        try {
            documentBuilder = controller.getDocumentBuilderFactory().newDocumentBuilder();
            documentBuilder.setErrorHandler(handler);
            documentBuilder.setEntityResolver(handler);
        } catch (ParserConfigurationException pce) {
            controller.log(pce.toString());
        }
        
        JXEErrorListener errorListener = new JXEErrorListener();
        errorListener.setVerbose(false);
        errorListener.setController(controller);
        
        try {
            transformer_source = controller.getTransformerFactory().newTransformer();
            transformer_source.setErrorListener(errorListener);
        } catch (TransformerConfigurationException tfce) {
            controller.log(tfce.toString());
        }
    }
    
    
    
    
    /**
     * Rebuilds the panel from the element held by the parent panel's tree node and returns
     * silently when there is none. The header panel made in the constructor is reused and re-added
     * after removeAll, while the text pane and scroll pane are recreated on each call.
     */
    public void createGUI() {
        
        JXEConfiguration configuration = JXEConfiguration.getInstance();
        
        Node node = null;
        DefaultMutableTreeNode treeNode = null;
        if (parentPanel != null) {
	        treeNode = parentPanel.getTreeNode();
	        if (treeNode != null) {
	            node = (Node)(treeNode.getUserObject());
	        }
        }
        
        if (node == null) {
            return;
        }
        
        this.removeAll();
        
        textPane = new JTextPane();
        textPane.enableInputMethods(true);
        
        // The text pane gets its own document class; the text itself is plain markup that
        // node2Text produces.
        textPane.setDocument(new JXDocInferiorElementChildPanelDocument());
        
        Font font = controller.getAppliedFont();
        if (font != null) {
            textPane.setFont(font);
        }
        
        textPane.addCaretListener(new JXDocInferiorElementChildPanelCaretListener());
        textPane.addFocusListener(new JXDocInferiorElementChildPanelFocusListener());
        
        // A serialization failure yields null here, and a null currentContent makes
        // updateDocumentContent return without touching the DOM.
        currentContent = node2Text(node);
        
        textPane.setText(currentContent);
        
        scrollPane = new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getVerticalScrollBar().setUnitIncrement(25);
        
        scrollPane.setBackground(contentBackgroundColor);
        scrollPane.setBorder(BorderFactory.createLineBorder(contentBorderColor, 1));
        
        // Only the preferred height depends on the element name (p, pre, title, dt, th/td,
        // everything else), each taken from the configuration; the preferred width is fixed at
        // 200.
        String nodeName = node.getNodeName();
        if ("p".equals(nodeName)) {
            scrollPane.setPreferredSize(new Dimension(200, configuration.getParagraphHeight()));
        } else if ("pre".equals(nodeName)) {
            scrollPane.setPreferredSize(new Dimension(200, configuration.getPreformattedTextHeight()));
        } else if ("title".equals(nodeName)) {
            scrollPane.setPreferredSize(new Dimension(200, configuration.getTitleHeight()));
        } else if ("dt".equals(nodeName)) {
            scrollPane.setPreferredSize(new Dimension(200, configuration.getDivNameHeight()));
        } else if ("th".equals(nodeName) || "td".equals(nodeName)) {
            scrollPane.setPreferredSize(new Dimension(200, configuration.getTableCellHeight()));
        } else {
            scrollPane.setPreferredSize(new Dimension(200, configuration.getOtherHeight()));
        }
        
        // Starts the view at the top of the text rather than at the end, where setText leaves the
        // caret.
        textPane.setCaretPosition(0);
		scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum());
		
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 100;
        c.weighty = 100;
        gb.setConstraints(contentHeaderPanel, c);
        this.add(contentHeaderPanel);
        
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 100;
        c.weighty = 100;
        gb.setConstraints(scrollPane, c);
        this.add(scrollPane);
        
        this.validate();
    }


    
    /**
     * Builds the toolbar header once: a label, then one icon button per allowed child element name
     * from the parent's node info. The math and tag-removal buttons are added only when at least
     * one child-name button exists. Every button shares actionListener, and every button except
     * tag removal is recorded in contentButtonMap with the name it inserts.
     */
    private void createChildNodeHeaderPanel() {
        
        JXEIconDepository depository = JXEIconDepository.getInstance();
        
        contentHeaderPanel = new JPanel();
        contentHeaderPanel.setBackground(contentTitleColor);
        
        JLabel childNodeHeadLabel = new JLabel(JXEPropertyDepository.getInstance().getString("label", "content"));
        
        GridBagLayout gb_contentHeader = new GridBagLayout();
        contentHeaderPanel.setLayout(gb_contentHeader);
        GridBagConstraints c_contentHeader = new GridBagConstraints();
        c_contentHeader.insets = new Insets(0, 0, 0, 0);
        
        
        int index = 0;
        
        c_contentHeader.gridx = index++;
        c_contentHeader.gridy = 0;
        c_contentHeader.gridwidth = 1;
        c_contentHeader.fill = GridBagConstraints.NONE;
        c_contentHeader.anchor = GridBagConstraints.WEST;
        c_contentHeader.weightx = 100;
        c_contentHeader.weighty = 0;
        gb_contentHeader.setConstraints(childNodeHeadLabel, c_contentHeader);
        contentHeaderPanel.add(childNodeHeadLabel);
        
        JXDocNodeInfo docNodeInfo = null;
        if (parentPanel != null && (docNodeInfo = parentPanel.getDocNodeInfo()) != null) { 
	        List childNodeList = docNodeInfo.getChildNodeList();
	        JButton button = null;
	        Iterator it = childNodeList.iterator();
	        String nodeName;
	        while (it.hasNext()) {
	            nodeName = (String)(it.next());
	            button = new JButton();
	            button.setUI(new BasicButtonUI());
	            button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	            button.setBackground(contentTitleColor);
	            // Icons for the four button states are looked up by element name plus a state
	            // suffix; the empty suffix gives the normal icon.
	            button.setIcon(depository.getButtonIconByNodeName(nodeName, ""));
	            button.setDisabledIcon(depository.getButtonIconByNodeName(nodeName, "_disabled"));
	            button.setPressedIcon(depository.getButtonIconByNodeName(nodeName, "_pressed"));
	            button.setRolloverIcon(depository.getButtonIconByNodeName(nodeName, "_rollover"));
	            button.setToolTipText(nodeName);
	            button.setOpaque(false);
	            button.addActionListener(actionListener);
	            
	            contentButtonMap.put(button, nodeName);
	            
                c_contentHeader.gridx = index++;
                c_contentHeader.gridy = 0;
                c_contentHeader.gridwidth = 1;
                c_contentHeader.fill = GridBagConstraints.NONE;
                c_contentHeader.anchor = GridBagConstraints.EAST;
                c_contentHeader.weightx = 0;
                c_contentHeader.weighty = 0;
                gb_contentHeader.setConstraints(button, c_contentHeader);
                
                contentHeaderPanel.add(button);
	        }
	        
	        if (!contentButtonMap.isEmpty()) {
	        
		        // The math button is optional and maps to the name "math", which createReplacement
		        // turns into a MathML element.
		        if (JXEConfiguration.getInstance().isShowMathButton()) {
			        button = new JButton();
			        button.setUI(new BasicButtonUI());
			        button.setBorder(BorderFactory.createEmptyBorder(1, 17, 1, 1));
			        button.setBackground(contentTitleColor);
			        button.setIcon(depository.getIcon("mathButton", ""));
			        button.setDisabledIcon(depository.getIcon("mathButton", "_disabled"));
			        button.setPressedIcon(depository.getIcon("mathButton", "_pressed"));
			        button.setRolloverIcon(depository.getIcon("mathButton", "_rollover"));
			        button.setToolTipText("math");
			        button.setOpaque(false);
			        button.addActionListener(actionListener);
			        
			        contentButtonMap.put(button, "math");
			        
	                contentHeaderPanel.add(button);
		        }
		        
		        // The tag-removal button is not put into contentButtonMap, so the action listener
		        // falls through to selectBetweenTags or removeTags for it.
		        button = new JButton();
		        button.setUI(new BasicButtonUI());
		        button.setBorder(BorderFactory.createEmptyBorder(1, 17, 1, 1));
		        button.setBackground(contentTitleColor);
		        button.setIcon(depository.getIcon("removeTagButton", ""));
		        button.setDisabledIcon(depository.getIcon("removeTagButton", "_disabled"));
		        button.setPressedIcon(depository.getIcon("removeTagButton", "_pressed"));
		        button.setRolloverIcon(depository.getIcon("removeTagButton", "_rollover"));
		        button.setToolTipText("選択範囲のタグを削除");
		        button.setOpaque(false);
		        button.addActionListener(actionListener);
                contentHeaderPanel.add(button);
		        
	        }
        }
        
        contentHeaderPanel.validate();
    }
    
    
    
    
    /**
     * This panel edits its element as text and holds no child element panels, so the child-panel
     * operations here do nothing.
     */
    public void appendChildNodePanel(JXDocElementPanel childPanel) {
        // nop
    }




    public void appendChildNodePanel(JXDocElementPanel childPanel, int index) {
        // nop
    }




    public void removeChildNodePanel(int index) {
        // nop
    }




    /**
     * Returns a fresh empty list on each call, since there are no child panels.
     */
    public List getChildNodePanelList() {
        return new ArrayList();
    }

    
    
    
    /**
     * Commits the edited text to the DOM. It is called from focus loss and after each toolbar
     * action, and is synchronized so that two commits cannot interleave. It reparses the text into
     * a replacement node, swaps it in, and validates. On success it updates the tree node,
     * refreshes the tree, records an undo entry and enables the menus. On failure it swaps the old
     * node back, restores the previous text and logs both versions.
     */
    synchronized public void updateDocumentContent() {
        
        if (textPane == null) {
            return;
        }
        
        String newContent = textPane.getText();
        
        Set idSet = null;
        // The id set is captured from the tree node before the replacement, so element-content
        // validation checks references against the ids the document had before this edit.
        if (validateElementContentMode) {
            DefaultMutableTreeNode treeNode = parentPanel.getTreeNode();
	        idSet = JXIdInvestigate.getInstance().getIdSet((Node)(treeNode.getUserObject()));
        }
        
        if (validateAfterAppendRefElement) {
            Matcher m = PatternUtility.PATTERN_IDREF_EMPTY.matcher(newContent);
            newContent = m.replaceAll("");
            // The stripping mode stays on while the id popup is still open, so repeated commits
            // during id selection keep removing empty idrefs.
            if (idPopupMenu != null && !idPopupMenu.isVisible()) {
                validateAfterAppendRefElement = false;
            }
        }
        
        if (currentContent == null || currentContent.equals(newContent)) {
            return;
        }
        
        JXDocument jXDocument = parentPanel.getTreeEditorPanel().getJXDocument();
        // The document is marked altered and unsaved once the text differs, even if the commit
        // later fails.
        jXDocument.setAltered(true);
        jXDocument.setSaved(false);
        
        boolean success = false;
        
        DefaultMutableTreeNode treeNode = parentPanel.getTreeNode();
        Node oldNode = (Node)(treeNode.getUserObject());
        Node parentNode = oldNode.getParentNode();
        Node newNode = null;
        JXDocument newDocument = null;
        
        JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
        try {
            newNode = text2Node(newContent);
            // Swapping in before validation lets the whole-document validation see the new
            // content; if text2Node throws, the swap never happens and success stays false.
            parentNode.replaceChild(newNode, oldNode);
            
            newDocument = parentPanel.getTreeEditorPanel().getJXDocument();
            try {
                if (JXEConfiguration.getInstance().isAutoValidation()) {
	                if (validateElementContentMode) {
	                    // Element-content mode validates only the edited text wrapped in p or pre,
	                    // and is cleared right after, so the next commit validates the whole owner
	                    // document again.
	                    success = controller.validateElementContent(complementTagString(newNode, newContent), idSet, newDocument.getSchemaLanguage(), true);
	                    validateElementContentMode = false;
	                } else {
	                    success = controller.validate(oldNode.getOwnerDocument(), newDocument.getSchemaLanguage(), true);
	                }
	                // The parse and validation flags are only ever raised here, never lowered:
	                // once true they stay true.
	                newDocument.setParseSuccess(newDocument.isParseSuccess()|| success);
	                newDocument.setValidationSuccess(newDocument.isValidationSuccess() || success);
                } else {
                    // With automatic validation off, any text that parses is accepted.
                    controller.log(propertyDepository.getString("line", "validation_off_alert"));
                    success = true;
                }
            } catch (Exception e) {
                controller.log(propertyDepository.getString("line", "validation_error_prefix") + e.toString());
            }
            if (!success) {
                // Undoes the swap made above and puts the last committed text back into the pane,
                // so the DOM and the text stay in step.
                parentNode.replaceChild(oldNode, newNode);
                textPane.setText(currentContent);
            }
        } catch (Exception e) {
        	controller.log(propertyDepository.getString("line", "error_prefix") + e.toString());
        }
        
        // newDocument is only set once text2Node and the swap have succeeded, so it is non-null
        // whenever success is true.
        if (success) {
            currentContent = newContent;
            
            treeNode.setUserObject(newNode);
            
            parentPanel.getTreeEditorPanel().refresh(parentPanel.getRootPanel());
            
            newDocument.getChangeHistoryManager().commit(new JXDocAlterTextRecord(treeNode, oldNode, newNode));
            
            controller.changeMenuState(true, true);
            
        } else {
            JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
            String nodeName = oldNode.getNodeName();
	        controller.log(deoFactory.getDispNameByNodeName(nodeName) + " " + propertyDepository.getString("line", "content_edit_failed_1") + nodeName + propertyDepository.getString("line", "content_edit_failed_2"));
	        controller.log(propertyDepository.getString("line", "content_edit_faild_content"));
	        controller.log(newContent);
	        controller.log(propertyDepository.getString("line", "content_edit_faild_content_before"));
	        controller.log(currentContent);
        }
    }
    
    
    
    
    /**
     * Serializes the node and keeps only its inner markup. It expects the output to begin with an
     * XML declaration followed by the element's start tag, so it cuts after the second '>' and
     * before the last "</". Example: the output <?xml version="1.0"
     * encoding="UTF-8"?><p>ab<em>c</em></p> becomes ab<em>c</em>. On a transform error the result
     * is null.
     */
    private String node2Text(Node node) {
        
        String content = null;
        
        DOMSource dSource = new DOMSource(node);
        StringWriter writer = new StringWriter();
        StreamResult sResult = new StreamResult(writer);
        
        int index = -1;
        
        try {
        	transformer_source.setOutputProperty(OutputKeys.ENCODING, parentPanel.getTreeEditorPanel().getEncoding());
        	transformer_source.transform(dSource, sResult);
            writer.flush();
            StringBuffer buffer = writer.getBuffer();
            content = buffer.toString();
            
            index = content.indexOf(">", content.indexOf(">")+1)+1;
            if (index > 0) {
                content = content.substring(index);
            }
            index = content.lastIndexOf("</");
            if (index > 0) {
                content = content.substring(0, index);
            }
        } catch (TransformerException e) {
        }
        
        return content;
    }

    
    
    
    /**
     * Builds a shallow copy of the current element (the element and its attributes, no children)
     * in the owner document, and fills it with the parsed text. The text is wrapped in a root
     * element so that a fragment with several top-level nodes or bare text parses. Example:
     * a<em>b</em> gives the children text "a" and element em. Parse errors propagate to
     * updateDocumentContent, which treats them as failure.
     */
    private Node text2Node(String content) throws Exception {
        
        Node node = null;
        DefaultMutableTreeNode treeNode = null;
        if (parentPanel != null) {
	        treeNode = parentPanel.getTreeNode();
	        if (treeNode != null) {
	            node = (Node)(treeNode.getUserObject());
	        }
        }
        
        Document document = node.getOwnerDocument();
        
        Node retNode = document.importNode(node, false);
        
        Document tmpDocument = documentBuilder.parse(new InputSource(new StringReader("<root>" + content + "</root>")));
        Element tmpRootElement = tmpDocument.getDocumentElement();
        NodeList childNodeList = tmpRootElement.getChildNodes();
        for (int i = 0; i < childNodeList.getLength(); i++) {
            retNode.appendChild(document.importNode(childNodeList.item(i), true));
        }
        
        return retNode;
    }
    
    
    
    
    /**
     * Wraps the edited content in a pre element if the node is pre, and in a p element otherwise.
     * Example: a td with content x gives <p>x</p>, so element-content validation checks every
     * non-pre element as a paragraph.
     */
    private String complementTagString(Node node, String content) throws Exception {
        
        String nodeName = node.getNodeName();
        
        StringBuffer buffer = new StringBuffer();
        if ("pre".equals(nodeName)) {
            buffer.append("<pre>");
        } else {
            buffer.append("<p>");
        }
        buffer.append(content);
        if ("pre".equals(nodeName)) {
            buffer.append("</pre>");
        } else {
            buffer.append("</p>");
        }
        
        return buffer.toString();
    }
    

    
    
    /**
     * Offers the id popup when the caret is inside an idref attribute value, but only while this
     * panel is the controller's focused panel.
     */
    class JXDocInferiorElementChildPanelCaretListener implements CaretListener {
        
        public void caretUpdate(CaretEvent ce) {
            
            if (thisPanel == controller.getFocusedPanel()) {
                
                String content = textPane.getText();
                
                Matcher m = PatternUtility.PATTERN_IDREF_ATTRIBUTE.matcher(content);
                Matcher idMatcher;
                // For each idref attribute match, the value-start match is taken inside that
                // substring. The caret qualifies when the dot lies beyond the value start and the
                // mark lies before the match end. Example: a match starting at 10 whose
                // value-start match ends at 8 gives a value start of 18, so a dot of 18 qualifies
                // because 17 < 18.
                while (m.find()) {
                    idMatcher = PatternUtility.PATTERN_IDREF_VALUE_START.matcher(content.substring(m.start(), m.end()));
                    if (idMatcher.find() && m.start() + idMatcher.end() - 1 < ce.getDot() && m.end() > ce.getMark()) {
                        try {
                            validateAfterAppendRefElement = true;
                            Rectangle r = textPane.modelToView(ce.getDot());
                            int attributeValueStartPosition = m.start() + idMatcher.end();
                            // Comparing with the last value start stops the popup from reopening
                            // on every caret move inside the same attribute.
                            if (attributeValueStartPosition != idPopupMenu.getPreviousAttributeValueStartPosition()) {
                                // The popup replaces the range from the value start to one before
                                // the end of the attribute match.
                                idPopupMenu.show(ce.getDot(), attributeValueStartPosition, m.end()-1, textPane, r.x, r.y);
                            }
                        } catch (BadLocationException e) {
                        }
                        return;
                    }
                }
                // Once the caret is outside every idref value, the remembered position resets, so
                // entering the same attribute again shows the popup anew.
                idPopupMenu.setPreviousAttributeValueStartPosition(JXIdPopupMenu.DEFAULT_POSITION);
            } else {
                idPopupMenu.setPreviousAttributeValueStartPosition(JXIdPopupMenu.DEFAULT_POSITION);
            }
        }
    }
    
    
    /**
     * Holds the id chooser. currentPopupMenu points either at the plain menu or at the scrollable
     * combo popup, whichever show built last. previousAttributeValueStartPosition records which
     * attribute value the chooser was last shown for, with DEFAULT_POSITION meaning none.
     */
    class JXIdPopupMenu {
        private JPopupMenu currentPopupMenu;
        private JPopupMenu normalPopupMenu = new JPopupMenu();
        private BasicComboPopup scrollablePopupMenu;
        private JComboBox comboBox;
        private DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        public static final int DEFAULT_POSITION = -1;
        private int previousAttributeValueStartPosition;
        
        public JXIdPopupMenu() {
            comboBox = new JComboBox(comboBoxModel);
            currentPopupMenu = normalPopupMenu;
            previousAttributeValueStartPosition = JXIdPopupMenu.DEFAULT_POSITION;
        }

        public int getPreviousAttributeValueStartPosition() {
            return previousAttributeValueStartPosition;
        }


        public void setPreviousAttributeValueStartPosition(int previousAttributeValueStartPosition) {
            this.previousAttributeValueStartPosition = previousAttributeValueStartPosition;
        }
        
        /**
         * Reports on whichever popup was built last; updateDocumentContent uses this to decide
         * when to stop stripping empty idrefs.
         */
        public boolean isVisible() {
            return currentPopupMenu.isVisible();
        }

        /**
         * Collects the ids from the current element's tree node on every show and picks the popup
         * kind by count: 20 or fewer ids give a plain menu, 21 or more a scrollable list. Example:
         * 25 ids use the scrollable list.
         */
        public void show(int caretStartPosition, int attributeValueStartPosition, int attributeValueEndPosition, Component invoker, int x, int y) {
            DefaultMutableTreeNode treeNode = parentPanel.getTreeNode();
            Set idSet = JXIdInvestigate.getInstance().getIdSet((Node)(treeNode.getUserObject()));
            if (idSet.size() > POPUP_MENU_ID_NUM_LIMIT) {
                createScrollablePopupMenuItems(attributeValueStartPosition, attributeValueEndPosition, idSet);
            } else {
                createNormalPopupMenuItems(attributeValueStartPosition, attributeValueEndPosition, idSet);
            }
            setPreviousAttributeValueStartPosition(attributeValueStartPosition);
            currentPopupMenu.show(invoker, x, y);
        }
        
        /**
         * One menu action per id; each action selects the captured value range and replaces it
         * with that id. An empty set yields a single disabled placeholder item so the menu is
         * never empty.
         */
        private void createNormalPopupMenuItems(final int attributeValueStartPosition, final int attributeValueEndPosition, Set idSet) {            
            normalPopupMenu.removeAll();
            Iterator iterator = idSet.iterator();
            while (iterator.hasNext()) {
                final String id = (String)iterator.next();
                Action idAction = new AbstractAction(id) {
                    
					private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae) {
                        textPane.select(attributeValueStartPosition, attributeValueEndPosition);
                        textPane.replaceSelection(id);
                    }
                    
                };
                normalPopupMenu.add(idAction);
            }
            if (normalPopupMenu.getComponentCount() == 0) {
	            JMenuItem item = new JMenuItem("(選択可能なIDがありません)");
	            item.setEnabled(false);
	            normalPopupMenu.add(item);
            }
            currentPopupMenu = normalPopupMenu;
        }
        
        /**
         * Refills the shared combo model and builds a new combo popup each time, so its click
         * handler captures the current value range; the previous popup's UI is uninstalled first.
         */
        private void createScrollablePopupMenuItems(final int attributeValueStartPosition, final int attributeValueEndPosition, Set idSet) {
            comboBoxModel.removeAllElements();
            String id;
            Iterator iterator = idSet.iterator();
            while (iterator.hasNext()) {
                id = (String)iterator.next();
                comboBoxModel.addElement(id);
            }
            if (scrollablePopupMenu != null) {
                scrollablePopupMenu.uninstallingUI();
            }
            scrollablePopupMenu = new BasicComboPopup(comboBox) {
                
				private static final long serialVersionUID = 1L;
				public boolean isFocusable() {
                    return true;
                }
                
                protected void installListListeners() {
                    super.installListListeners();
                    // A click hides the list and writes the combo box's selected item over the
                    // captured value range.
                    list.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            scrollablePopupMenu.hide();
                            textPane.select(attributeValueStartPosition, attributeValueEndPosition);
                            textPane.replaceSelection((String)comboBox.getSelectedItem());
                        }
                    });
                }
            };
            currentPopupMenu = scrollablePopupMenu;
        }
    }
    
    
    /**
     * Focus tracking drives two things: the caret listener only reacts while this panel is
     * focused, and losing focus commits the text before the focused panel is cleared.
     */
    class JXDocInferiorElementChildPanelFocusListener implements FocusListener {
        
        public void focusGained(FocusEvent fe) {
            controller.setFocusedPanel(thisPanel);
        }
        
        public void focusLost(FocusEvent fe) {
            updateDocumentContent();
            controller.setFocusedPanel(null);
        }
    }
    
    
    class JXDocInferiorElementChildPanelActionListener implements ActionListener {
        
        /**
         * Handles the three button cases. A mapped button wraps the selection in markup. The
         * tag-removal button with an empty selection and the caret past position 0 selects the
         * enclosing element and computes its replacement; with a selection, it strips the tags
         * inside it. The replacement is then inserted, reselected and committed at once in
         * element-content validation mode.
         */
        public void actionPerformed(ActionEvent ae) {
            
            Object source = ae.getSource();
            int selectionStart = textPane.getSelectionStart();
            String selectedText = textPane.getSelectedText();
            
            if (selectedText == null) {
                selectedText = "";
            }
            
            String rep = "";
            if (contentButtonMap.containsKey(source)) {
                String nodeName = (String)(contentButtonMap.get(source));
                rep = createReplacement(selectedText, nodeName);
                
            } else if ("".equals(selectedText)) {
                if (selectionStart > 0) {
                    rep = selectBetweenTags(textPane, selectionStart);
                    // selectBetweenTags may move the selection to the enclosing element's start,
                    // so the start is read again for the reselection below.
                    selectionStart = textPane.getSelectionStart();
                }
            } else {
                rep = removeTags(selectedText);
            }

            // When nothing applies, the replacement is empty and there is no selection, so this
            // inserts nothing, though a commit still runs.
            textPane.replaceSelection(rep);
            textPane.select(selectionStart, selectionStart + rep.length());
            
            validateElementContentMode = true;
            updateDocumentContent();
        }
        
        
        /**
         * Selects the element enclosing the caret and returns its replacement text. It scans
         * backwards with a nesting level for the first unmatched start tag, skipping rb, rt, ht
         * and vt. It then scans forwards for the matching end tag. Example: in a<em>bc</em>d with
         * the caret at 6, it finds <em> at 1..4 and </em> at 7..11, selects 1..12 and returns bc.
         * When the caret sits inside a self-closing tag, that tag alone is selected and "" is
         * returned, so the tag is removed.
         */
        private String selectBetweenTags(JTextComponent textComponent, int position) {
            
            String content = textComponent.getText();
            
            String nodeName = null;
            int currentPosition = position-1;
            int begin = currentPosition;
            int end = currentPosition;
            int level = 0;
            boolean isEmptyElement = false;
            while (nodeName == null) {
                begin = content.lastIndexOf('<', currentPosition);
                if (begin == -1) {
                    break;
                }
                end = content.indexOf('>', begin);
                if (end == -1 || begin > end) {
                    break;
                }
                // A tag ending in "/>" counts only if the caret lies strictly inside it; otherwise
                // it leaves the nesting level unchanged.
                if ('/' == content.charAt(end - 1)) {
                    if (position > begin && position < end) {
                        nodeName = content.substring(begin + 1, end - 1).trim();
                        if (checkNodeName(nodeName, childNodeNameArray)) {
                            nodeName = null;
                        } else {
                            isEmptyElement = true;
                        }
                    }
                } else if ('/' == content.charAt(begin + 1)) {
                    level--;
                } else {
                    level++;
                    // Each end tag passed lowers the level, so the first start tag that raises it
                    // above zero is one that encloses the caret.
                    if (level > 0) {
                        String[] delimited = content.substring(begin + 1, end).trim().split(" ");
                        nodeName = delimited[0]; // tag name
                        if (checkNodeName(nodeName, childNodeNameArray)) {
                            nodeName = null;
                        }
                    }
                }
                currentPosition = begin - 1;
                if (currentPosition < 0) {
                    break;
                }
            }

            if (isEmptyElement) {
                textComponent.select(begin, end+1);
                return "";
                
            } else if (nodeName == null) {
                return "";
            }
            
            String nodeName2 = null;
            // The forward scan starts at whichever is later, the caret or the end of the found
            // start tag, so a caret inside the start tag still searches after it.
            currentPosition = (position > end) ? position : end;
            int begin2 = currentPosition;
            int end2 = currentPosition;
            level = 0;
            while (nodeName2 == null) {
                end2 = content.indexOf('>', currentPosition);
                if (end2 == -1) {
                    break;
                }
                begin2 = content.lastIndexOf('<', end2);
                if (begin2 == -1 || begin2 > end2) {
                    break;
                }
                // empty-element tags do not affect the nesting level
                if ('/' != content.charAt(end2 - 1)) {
                    if ('/' == content.charAt(begin2 + 1)) {
                        level++;
                        // Each start tag passed lowers the level, so the first end tag that raises
                        // it above zero closes the enclosing element.
                        if (level > 0) {
                            nodeName2 = content.substring(begin2 + 2, end2).trim();
                            if (checkNodeName(nodeName2, childNodeNameArray)) {
                                nodeName2 = null;
                            }
                        }
                    } else {
                        level--;
                    }
                }
                currentPosition = end2 + 1;
                if (currentPosition > content.length()) {
                    break;
                }
            }
            
            // The end tag must carry the same name as the start tag; otherwise nothing is
            // replaced. Ruby and byflow lose every inner tag, while other elements keep their
            // inner markup between start and end tag.
            if (nodeName2 != null && nodeName2.equals(nodeName)) {
                textComponent.select(begin, end2 + 1);
                if (checkNodeName(nodeName, nodeNameArray)) {
                    return removeTags(content.substring(begin, end2 + 1));
                } else {
                    return content.substring(end + 1, begin2);
                }
            }
            
            return "";
        }
        
        
        /**
         * Plain linear membership test by string equality; a null name matches nothing.
         */
        private boolean checkNodeName(String nodeName, String[] nodeNameArray) {
            for (int i = 0; i < nodeNameArray.length; i++) {
                if (nodeNameArray[i].equals(nodeName)) {
                    return true;
                }
            }
            return false;
        }
        
        
        /**
         * Drops the matches of PATTERN_RT_ELEMENT first when configured, then joins the pieces
         * between PATTERN_TAG matches, keeping only the text outside those matches.
         */
        private String removeTags(String content) {
            if (JXEConfiguration.getInstance().isRemoveRtTextNode()) {
                Matcher m = PatternUtility.PATTERN_RT_ELEMENT.matcher(content);
                content = m.replaceAll("");
            }
            StringBuffer buffer = new StringBuffer();
            String[] delimited = PatternUtility.PATTERN_TAG.split(content);
            for (int i = 0; i < delimited.length; i++) {
                buffer.append(delimited[i]);
            }
            return buffer.toString();
        }        

        
        
        /**
         * Builds the markup for a toolbar element. Wrapping elements get the selection, or
         * generated ruby content, plus a closing tag named after the element. Example: em with abc
         * gives <em class="">abc</em>. br, img and gi are inserted after the selection as empty
         * elements. An unknown name returns the selection unchanged.
         */
        private String createReplacement(String selectedText, String nodeName) {
            StringBuffer ret = new StringBuffer();
            if (nodeName.equals("span")) {
                ret.append("<span>");
                ret.append(selectedText);
            } else if (nodeName.equals("em")) {
                ret.append("<em class=\"\">");
                ret.append(selectedText);
            } else if (nodeName.equals("ref")) {
                ret.append("<ref idref=\"\">");
                // Inserting a ref switches on empty-idref stripping, so that the empty idref just
                // written is removed at commit unless it is filled from the popup.
                validateAfterAppendRefElement = true;
                ret.append(selectedText);
            } else if (nodeName.equals("key")) {
                ret.append("<key reading=\"\">");
                ret.append(selectedText);
            } else if (nodeName.equals("byflow")) {
                // byflow repeats the same selected text in both of its child elements.
                ret.append("<byflow><ht>");
                ret.append(selectedText);
                ret.append("</ht><vt>");
                ret.append(selectedText);
                ret.append("</vt>");
            } else if (nodeName.equals("mlg")) {
                ret.append("<mlg>");
                ret.append(selectedText);
            } else if (nodeName.equals("ruby")) {
                ret.append("<ruby>");
                ret.append(createMonoRubyContent(selectedText));
            } else if (nodeName.equals("sup")) {
                ret.append("<sup>");
                ret.append(selectedText);
            } else if (nodeName.equals("sub")) {
                ret.append("<sub>");
                ret.append(selectedText);
            } else if (nodeName.equals("br")) {
                return selectedText + "<br/>";
            } else if (nodeName.equals("img")) {
                return selectedText + "<img src=\"\" mimetype=\"\"/>";
            } else if (nodeName.equals("gi")) {
                return selectedText + "<gi set=\"\" name=\"\" alt=\"〓\"/>";
            } else if (nodeName.equals("math")) {
                ret.append("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">");
                ret.append(selectedText);
            } else {
                return selectedText;
            }
            ret.append("</");
            ret.append(nodeName);
            ret.append(">");
            return ret.toString();
        }
        
        
        /**
         * Splits the text into runs of characters from the same Unicode block and pairs them as
         * base and reading. A run becomes a new base when base and reading counts are equal;
         * otherwise it becomes the pending base's reading. When the run belongs to CJK Unified
         * Ideographs, the pending base instead gets an empty reading and the run starts a new
         * base. Bases after the first are separated by "</ruby><ruby>", since the caller wraps the
         * result in one ruby element.
         */
        private String createMonoRubyContent(String content) {
	        StringBuffer buffer = new StringBuffer();
	        
	        listOfRbContents.clear();
	        listOfRtContents.clear();
	        
	        Character.UnicodeBlock lastUB = null;
	        Character.UnicodeBlock currentUB = null;
	        
	        for (int i = 0; i < content.length(); i++) {
	            char ch = content.charAt(i);
	            currentUB = Character.UnicodeBlock.of(ch);
	            // A character with no Unicode block ends the split at once: the whole text becomes
	            // one base, with the default ruby string or an empty reading depending on
	            // configuration.
	            if (currentUB == null) {
	                if (JXEConfiguration.getInstance().isRubyString()) {
	                    return "<rb>" + content + "</rb><rt>" + JXEConfiguration.DEFAULT_RUBY_STRING + "</rt>";
	                } else {
	                    return "<rb>" + content + "</rb><rt></rt>";
	                }
	            }
	            if (lastUB == null) {
	                lastUB = currentUB;
	                
	            } else if (!lastUB.equals(currentUB)) {
	                // Flushes the finished run when the block changes. Example: two ideographs
	                // followed by two hiragana give base = the ideographs when the block first
	                // changes, then reading = the hiragana at the end.
	                if (listOfRbContents.size() > listOfRtContents.size()) {
		                if (lastUB.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)) {
		                    listOfRtContents.add("");
		                    listOfRbContents.add(buffer.toString());
		                } else {
		                    listOfRtContents.add(buffer.toString());
		                }
	                } else {
                        listOfRbContents.add(buffer.toString());
	                }
	                buffer.delete(0, buffer.length());
	                lastUB = currentUB;
	            }
	            buffer.append(ch);
	        }
	        // The last run is flushed with the same rule. For empty input this adds one empty
	        // base, so lastUB, still null, is never dereferenced.
	        if (listOfRbContents.size() > listOfRtContents.size()) {
	            if (lastUB.equals(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)) {
	                listOfRtContents.add("");
	                listOfRbContents.add(buffer.toString());
	            } else {
	                listOfRtContents.add(buffer.toString());
	            }
	        } else {
	            listOfRbContents.add(buffer.toString());
	        }
	        buffer.delete(0, buffer.length());
	        
	        int sizeOfRb = listOfRbContents.size();
	        int sizeOfRt = listOfRtContents.size();
	        
	        // No reading found, as for text made only of ideographs (one base, no reading), falls
	        // back to a default reading. Mono-ruby mode gives each character its own base with the
	        // default ruby string; otherwise the whole text becomes one base. Empty text yields
	        // one empty base with the default reading.
	        if (sizeOfRb < 1 || sizeOfRt < 1 || sizeOfRb < sizeOfRt) {
	            
	            JXEConfiguration configuration = JXEConfiguration.getInstance();
	            
	            if (configuration.isMonoRuby()) {
		            int contentLength = content.length();
		            if (contentLength != 0) {
			            for (int i = 0; i < contentLength; i++) {
			                if (i > 0) {
			                    buffer.append("</ruby><ruby>");
			                }
			                buffer.append("<rb>");
			                buffer.append(content.charAt(i));
			                buffer.append("</rb><rt>");
			                buffer.append(JXEConfiguration.DEFAULT_RUBY_STRING);
			                buffer.append("</rt>");
			            }
		            } else {
	                    buffer.append("<rb></rb><rt>");
	                    buffer.append(JXEConfiguration.DEFAULT_RUBY_STRING);
	                    buffer.append("</rt>");
		            }
	            } else {
	                buffer.append("<rb>");
	                buffer.append(content);
	                buffer.append("</rb><rt>");
                    buffer.append(JXEConfiguration.DEFAULT_RUBY_STRING);
                    buffer.append("</rt>");
	            }
	            
	            return buffer.toString();
	        } else {
		        // Normal pairing. Example: ideographs A, hiragana b, ideographs C, hiragana d give
		        // <rb>A</rb><rt>b</rt></ruby><ruby><rb>C</rb><rt>d</rt>. A base with no matching
		        // reading gets an empty rt element.
		        for (int i = 0; i < sizeOfRb; i++) {
		            if (i > 0) {
		                buffer.append("</ruby><ruby>");
		            }
		            buffer.append("<rb>");
		            buffer.append((String)(listOfRbContents.get(i)));
		            buffer.append("</rb><rt>");
		            if (i < sizeOfRt) {
		                buffer.append((String)(listOfRtContents.get(i)));
		            }
		            buffer.append("</rt>");
		        }
		        return buffer.toString();
	        }
	    }
        
    }
    
}
