/*
 * One tab per document, holding a tree editor and a source editor in a card layout and keeping the
 * JXDocument's content text and DOM in step. The active flag on the JXDocument records which side
 * holds the current state. DOCUMENT means the DOM is current and content must be regenerated by
 * serializing it; CONTENT means the editor text is current and must be parsed to rebuild the DOM.
 * showPanel performs these conversions when switching views, getContent performs them on demand,
 * and the parse and validation outcomes are stored back on the JXDocument.
 */
package eltarel.gui.panel;

import java.awt.CardLayout;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import eltarel.JXDocument;
import eltarel.JXEConfiguration;
import eltarel.JXEController;
import eltarel.JXEDOMHandler;
import eltarel.JXEDropTargetAdapter;
import eltarel.gui.frame.JXEFrame;
import eltarel.properties.JXEPropertyDepository;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 一つのドキュメントのツリー表示とソース表示を持ち、両者を同期させるタブのパネルです。
 */
public class JXETabPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Card names; showPanel acts only on exactly these strings.
	 */
	private static final String TREE = "tree";
	private static final String SOURCE = "source";

	private JXEFrame frame;
	private JXDocument jXDocument;
	private JXEController controller;

	private DocumentBuilder documentBuilder;

	private CardLayout cardLayout;
	private JXETreeEditorPanel treeEditorPanel;
	private JXESourceEditorPanel sourceEditorPanel;

	public JXETabPanel(JXEFrame frame, JXDocument jXDocument) {
		this.frame = frame;
		this.jXDocument = jXDocument;
		this.controller = JXEController.getInstance();

		// One handler serves as both the error handler and the entity resolver for the parser,
		// with verbose output off.
		JXEDOMHandler handler = new JXEDOMHandler();
		handler.setVerbose(false);
		handler.setController(controller);
		try {
			documentBuilder = controller.getDocumentBuilderFactory().newDocumentBuilder();
			documentBuilder.setErrorHandler(handler);
			documentBuilder.setEntityResolver(handler);
		} catch (ParserConfigurationException pce) {
			// If the builder cannot be created it stays null; parsing then throws inside
			// parseContent's catch, and the tab opens in the source view.
			controller.log(pce.toString());
		}

		// Parsing runs before the editors are built, so both start from the parsed document or the
		// raw content.
		boolean parseSuccess = parseContent();

		treeEditorPanel = new JXETreeEditorPanel(jXDocument);
		sourceEditorPanel = new JXESourceEditorPanel(jXDocument);
		sourceEditorPanel.setDropCapable(new JXEDropTargetAdapter());

		cardLayout = new CardLayout();
		this.setLayout(cardLayout);
		this.add(treeEditorPanel, TREE);
		this.add(sourceEditorPanel, SOURCE);

		// Content that fails to parse opens in the source view so the text can be corrected there.
		if (parseSuccess) {
			jXDocument.setActive(JXDocument.DOCUMENT);
			cardLayout.show(this, TREE);
		} else {
			jXDocument.setActive(JXDocument.CONTENT);
			cardLayout.show(this, SOURCE);
		}
	}

	// contentを解析してDocumentとし、バリデーションを行う
	private boolean parseContent() {
		// Both flags start false, so any exception leaves the document marked as neither parsed
		// nor valid.
		boolean parseSuccess = false;
		boolean validationSuccess = false;
		try {
			Document document = documentBuilder.parse(new InputSource(new StringReader(jXDocument.getContent())));
			jXDocument.setDocument(document);
			// The schema language is chosen from the freshly parsed document, and the validation
			// below uses it.
			jXDocument.setSchemaLanguage(jXDocument.getApplicableSchemaLanguage());
			// Set before validation, so well-formed but invalid content still counts as parsed and
			// opens in the tree view.
			parseSuccess = true;
			validationSuccess = controller.validate(document, jXDocument.getSchemaLanguage(), true);
		} catch (Exception e) {
			controller.log(JXEPropertyDepository.getInstance().getString("line", "error_prefix") + e.toString());
		}
		// The flags are stored even on failure, so the JXDocument always reflects the latest
		// parse.
		jXDocument.setParseSuccess(parseSuccess);
		jXDocument.setValidationSuccess(validationSuccess);
		return parseSuccess;
	}

	// Documentをテキストに変換する
	private String transformDocument() throws Exception {
		Transformer transformer = controller.getTransformerFactory().newTransformer();
		StringWriter writer = new StringWriter();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		// The output encoding follows the document's encoding, so the XML declaration written out
		// matches it after an encoding change.
		transformer.setOutputProperty(OutputKeys.ENCODING, jXDocument.getEncoding());
		if (JXEConfiguration.getInstance().isIndentOutput()) {
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Indent amount is an Apache Xalan output property that other transformers may ignore.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		} else {
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
		}
		// Only DTD documents get a DOCTYPE and an explicit XML declaration.
		if (jXDocument.getSchemaLanguage() == JXDocument.DTD) {
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JEPA//DTD JepaX 0.9//JA");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "jepax09.dtd");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		}
		transformer.transform(new DOMSource(jXDocument.getDocument()), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * アクティブな表示からcontentを最新にして返します。
	 * @return  content
	 */
	public String getContent() {
		// In tree mode the DOM is serialized into content; if serialization fails it is logged and
		// the previous content is returned.
		if (jXDocument.getActive() == JXDocument.DOCUMENT) {
			try {
				jXDocument.setContent(transformDocument());
			} catch (Exception e) {
				controller.log(JXEPropertyDepository.getInstance().getString("line", "error_prefix") + e.toString());
			}
		} else {
			// In source mode the editor text is copied into content.
			sourceEditorPanel.updateDocumentContent();
		}
		return jXDocument.getContent();
	}

	/**
	 * 表示を切り替えます。
	 * @param panelName  "tree" または "source"
	 */
	public void showPanel(String panelName) {
		if (SOURCE.equals(panelName)) {
			// The tree is serialized first so the source editor shows the tree edits.
			getContent();
			sourceEditorPanel.updateEditorContent();
			jXDocument.setActive(JXDocument.CONTENT);
			cardLayout.show(this, SOURCE);
		} else if (TREE.equals(panelName)) {
			// The editor text goes into content and is reparsed; if parsing fails the view stays
			// on source and the active flag is unchanged.
			sourceEditorPanel.updateDocumentContent();
			if (parseContent()) {
				treeEditorPanel.updateEditorContent();
				// History is cleared because reparsing replaced every DOM node that earlier
				// entries referred to.
				jXDocument.getChangeHistoryManager().clear();
				jXDocument.setActive(JXDocument.DOCUMENT);
				cardLayout.show(this, TREE);
			}
		}
		// Menus are refreshed even when the switch to tree failed or the name matched neither
		// card.
		frame.changeMenuState(true, true);
	}

	/**
	 * エンコード変更後、アクティブな表示をJXDocumentから作り直します。
	 */
	public void updateByJXDocument() {
		// Only the active side is rebuilt; the other is refreshed when showPanel switches to it.
		if (jXDocument.getActive() == JXDocument.DOCUMENT) {
			treeEditorPanel.updateEditorContent();
		} else {
			sourceEditorPanel.updateEditorContent();
		}
	}

	public void refresh() {
		treeEditorPanel.refresh(null);
	}

	public void applyConfiguration() {
		// Source settings are applied and the tree view refreshed, so both pick up the new
		// configuration.
		sourceEditorPanel.applyConfiguration();
		treeEditorPanel.refresh(null);
	}

	public JXDocument getJXDocument() {
		return jXDocument;
	}

	public JXETreeEditorPanel getTreeEditorPanel() {
		return treeEditorPanel;
	}

	public JTree getTree() {
		return treeEditorPanel.getTree();
	}

	public DefaultMutableTreeNode[] getSelectedTreeNodes() {
		return treeEditorPanel.getSelectedTreeNodes();
	}

	public DefaultMutableTreeNode[] removeAncestorTreeNodes(DefaultMutableTreeNode[] treeNodes) {
		return treeEditorPanel.removeAncestorTreeNodes(treeNodes);
	}

	public void expandAllTreeNode() {
		treeEditorPanel.expandAllTreeNode();
	}

	public void collapseAllTreeNode() {
		treeEditorPanel.collapseAllTreeNode();
	}

	public void expandAllDocPanel() {
		treeEditorPanel.expandAllDocPanel();
	}

	public void collapseAllDocPanel() {
		treeEditorPanel.collapseAllDocPanel();
	}
}
