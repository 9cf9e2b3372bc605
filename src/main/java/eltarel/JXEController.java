/*
 * Acts as the single coordinator of an XML editor. It keeps the list of open JXDocument objects,
 * the shared XML factories, a clipboard of DOM nodes and the main JXEFrame. Every tree edit
 * follows the same path: change the DOM, mark the document altered and unsaved, validate the whole
 * owner document when auto-validation is on, and then either restore the DOM and warn, or update
 * the Swing tree, commit an undo record and enable the menus. Files are read on a background
 * thread by the inner loader class. Saving renames the old file to a backup first. An encoding
 * change either re-serializes the DOM or patches the XML declaration text. Callers obtain the
 * object through getInstance and must call start() before any edit, because the frame and
 * validator are created there.
 */
package eltarel;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import eltarel.gui.JXDocElementObjectFactory;
import eltarel.gui.JXEEditable;
import eltarel.gui.frame.JXEAbstractTemplateSelectionFrame;
import eltarel.gui.frame.JXEConfigurationFrame;
import eltarel.gui.frame.JXEFrame;
import eltarel.gui.frame.JXESplashScreenFrame;
import eltarel.gui.frame.JXEStartupTemplateSelectionFrame;
import eltarel.gui.frame.JXEWaitingFrame;
import eltarel.gui.icon.JXEIconDepository;
import eltarel.gui.panel.JXEEncodingPanel;
import eltarel.gui.panel.JXETreeEditorPanel;
import eltarel.id.JXIdInvestigate;
import eltarel.properties.JXEPropertyDepository;
import eltarel.undo.JXDocAlterEncodingRecord;
import eltarel.undo.JXDocAppendNodeRecord;
import eltarel.undo.JXDocMoveNodeRecord;
import eltarel.undo.JXDocRemoveAttributeRecord;
import eltarel.undo.JXDocRemoveNodeRecord;
import eltarel.undo.JXDocSetAttributeRecord;
import eltarel.undo.JXDocSetAttributeValueRecord;
import eltarel.util.FileUtility;
import eltarel.util.FontUtility;
import eltarel.validation.XMLValidator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  法律音声記述言語(JepaX)データファイル編集アプリケーションのコントローラクラスです。
 */
public class JXEController {
	/**
	 * Shared instance, created lazily by getInstance. There is no synchronization, so the first
	 * call should come from a single thread.
	 */
	private static JXEController controller = null;
	/**
	 * Assigned in prepareParsers with validation and namespace awareness enabled. It stays null if
	 * prepareParsers throws before reaching the assignment.
	 */
	private DocumentBuilderFactory dbFactory;
	/**
	 * Used by alterEncoding to serialize the DOM. It is left null if prepareParsers fails early.
	 */
	private TransformerFactory tFactory;
	/**
	 * Created before the parser system properties are set, so it comes from the platform default
	 * lookup rather than those properties.
	 */
	private XPathFactory xPathFactory;
	/**
	 * Holds the DOM nodes filled by cutNodeProc and copyNodeProc. Both paste methods insert clones
	 * or imports of these nodes, never the nodes themselves, so one clipboard can be pasted many
	 * times.
	 */
	private List clippedNodeList;
	private JXEEditable focusedPanel;
	/**
	 * Null until start() runs. log, changeMenuState, applyConfiguration and showSplashScreenFrame
	 * check for null; the edit and load methods use it directly.
	 */
	private JXEFrame frame;
	/**
	 * Created in start(). Every edit method calls it when auto-validation is on, so edits before
	 * start() would fail.
	 */
	private XMLValidator validator;
	
	/**
	 * These are plain booleans: MODIFIED is true and NOT_MODIFIED false. changeMenuState(MODIFIED,
	 * MODIFIED) therefore enables both the edit menu and the node-edit menu.
	 */
	public static final boolean NOT_MODIFIED = false;	//JepaXデータは変更されていない
	public static final boolean MODIFIED     = true;		//JepaXデータは変更された
	/**
	 * Passed to setSaved. NEW_FILE (false) marks a document as having unsaved changes, and
	 * SAVED_FILE (true) marks its content as written to disk.
	 */
	public static final boolean NEW_FILE     = false;	//JepaX対応ファイルは新規ファイル
	public static final boolean SAVED_FILE   = true;	//JepaX対応ファイルは実在ファイル
	
	/**
	 * JXDocumentオブジェクトのリスト
	 */
	private List documentList;
	
	/**
	 * 適用フォントオブジェクト
	 */
	private static Font font;
	
	/**
	 * 直接インスタンスの生成ができないよう、既定のコンストラクタをprivateに
	 */
	private JXEController() {
		// Runs first so the factories exist before anything else. Its log calls do nothing at this
		// point because frame is still null.
		prepareParsers();
		this.documentList = new ArrayList();
		this.clippedNodeList = new ArrayList();
	}
	
	/**
	 * JXEController の開始を宣言します。<br>
	 */
	public void start() {
		// The font is resolved before the frame is built, so the GUI is created with the
		// configured font.
		applyFontConfiguration();
		this.frame = new JXEFrame();
		this.frame.createAndShowGUI();
		// The validator is created only after the frame is shown. Validation output from edits can
		// then be logged into the frame.
		this.validator = new XMLValidator();
		// May show a warning dialog and the configuration frame on top of the main window before
		// the template chooser appears.
		checkConfiguration();	//初期設定ファイルチェック
		if (JXEConfiguration.getInstance().isUseTemplateSelection()) {	//テンプレート選択画面表示
			// The startup template chooser opens on its first tab whenever the configuration
			// enables it.
			JXEAbstractTemplateSelectionFrame templateSelectionFrame = JXEStartupTemplateSelectionFrame.getInstance();
			templateSelectionFrame.setTabIndex(0);
			templateSelectionFrame.setVisible(true);
		}
	}
	
	/**
	 * JXEController クラスのインスタンスのコントローラを返します。<br>
	 * もし、JXEController クラスのインスタンスがまだ生成されていなければ、
	 * JXEController クラスのインスタンスを生成します。<br>
	 * @return  JXEController クラスのインスタンスのコントローラ。
	 */
	public static JXEController getInstance() {
		// Lazy creation; the constructor prepares the parsers as a side effect of the first call.
		if (controller == null) {
			controller = new JXEController();
		}
		return controller;
	}
	
	/**
	 * 初期設定ファイルをチェックします。
	 */
	private void checkConfiguration() {
		// The returned set holds one entry per configuration problem. An empty set means no dialog
		// and no configuration frame.
		Set result = JXEConfiguration.getInstance().check();
		if (!result.isEmpty()) {
			StringBuffer message = new StringBuffer();
			message.append(JXEPropertyDepository.getInstance().getString("label", "configuration_check"));
			Iterator iterator = result.iterator();
			while(iterator.hasNext()) {
				// Each problem goes on its own indented, bulleted line below the heading label.
				message.append("\n\t・");
				message.append(iterator.next());
			}
			JOptionPane.showMessageDialog(null, message.toString(), "",
					JOptionPane.WARNING_MESSAGE, JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			showConfigurationFrame();	//初期設定ファイルチェックパネル表示
		}
	}
	
	/**
	 * DocumentBuilderFactory オブジェクトを返します。
	 * @return  DocumentBuilderFactory オブジェクト。
	 */
	public DocumentBuilderFactory getDocumentBuilderFactory() {
		return this.dbFactory;
	}
	
	/**
	 * TransformerFactory オブジェクトを返します。
	 * @return  TransformerFactory オブジェクト。
	 */
	public TransformerFactory getTransformerFactory() {
		return this.tFactory;
	}
	
	/**
	 * XPathFactory オブジェクトを返します。
	 * @return  XPathFactory オブジェクト。
	 */
	public XPathFactory getXPathFactory() {
		return this.xPathFactory;
	}
	
	/**
	 * 適用フォントを取得します。
	 * @return  適用フォントオブジェクト。
	 */
	public Font getAppliedFont() {
		return font;
	}
	
	/**
	 * 設定画面を表示します。
	 */
	public void showConfigurationFrame() {
		// The configuration frame receives this controller so it can call applyConfiguration after
		// changes.
		JXEConfigurationFrame.getInstance(this).setVisible(true);
	}
	
	/**
	 * スプラッシュスクリーンフレームを表示します。
	 */
	public void showSplashScreenFrame() {
		// Does nothing before start(), because the splash screen needs the frame as its owner.
		if (this.frame != null) {
			JXESplashScreenFrame splashScreenFrame = JXESplashScreenFrame.getInstance();
			splashScreenFrame.setOnClickClose(true);
			splashScreenFrame.setVisible(frame, true);
		}
	}
	
	/**
	 * 設定を適用します。
	 */
	public void applyConfiguration() {
		// Recomputes the static font first, so the frame's own applyConfiguration picks up the new
		// value.
		applyFontConfiguration();
		if (frame != null) {
			frame.applyConfiguration();
		}
	}
	
	/**
	 * フォント設定を適用します。
	 */
	private void applyFontConfiguration() {
		// The font choice depends on os.name and on which candidate fonts FontUtility reports as
		// installed.
		String osName = System.getProperty("os.name");
		JXEConfiguration configuration = JXEConfiguration.getInstance();
		int fontSize = configuration.getFontSize();
		String fontName = configuration.getFontName();
		// An empty configured name means automatic choice. Any other name is used verbatim, with
		// the configured size.
		if ("".equals(fontName)) {		//フォント名が設定されていない場合
			// SansSerif is the fallback, and it is kept as is whenever os.name contains "Mac".
			font = new Font("SansSerif", Font.PLAIN, fontSize);
			if (osName.indexOf("Mac")<0) {	//Mac OS Xでない場合
				// When os.name contains "Windows", the first available font among the two
				// Windows-specific constants wins. Otherwise the IPA constant is tried on any
				// non-Mac system. For example, on "Windows 10" with only the IPA font installed,
				// the IPA font is chosen.
				if (osName.indexOf("Windows")>=0 && FontUtility.MEIRYO_AVAILABLE) {
					font = new Font(FontUtility.MEIRYO_FONT_NAME, Font.PLAIN, fontSize);
				} else if (osName.indexOf("Windows")>=0 && FontUtility.MS_UI_GOTHIC_AVAILABLE) {
					font = new Font(FontUtility.MS_UI_GOTHIC_FONT_NAME, Font.PLAIN, fontSize);
				} else if (FontUtility.IPA_UI_GOTHIC_AVAILABLE) {
					font = new Font(FontUtility.IPA_UI_GOTHIC_FONT_NAME, Font.PLAIN, fontSize);
				}
			}
		} else {
			font = new Font(fontName, Font.PLAIN, fontSize);
		}
	}
	
	/**
	 * パーサーの準備を行います。
	 */
	private void prepareParsers() {
		try {
			// Implementation class names for Xerces and Xalan. They are registered as JAXP system
			// properties so that the newInstance calls below resolve to these classes.
			String dbFactoryImpl = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";
			String spFactoryImpl = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
			String tFactoryImpl = "org.apache.xalan.processor.TransformerFactoryImpl";
			this.xPathFactory = XPathFactory.newInstance();
			// The properties must be set before DocumentBuilderFactory.newInstance and
			// TransformerFactory.newInstance run, because JAXP reads them at lookup time. They
			// also affect any later JAXP lookup in the same JVM.
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", dbFactoryImpl);
			System.setProperty("javax.xml.parsers.SAXParserFactory", spFactoryImpl);
			System.setProperty("javax.xml.transform.TransformerFactory", tFactoryImpl);
			// These log lines are dropped when called from the constructor, since log needs the
			// frame.
			String classInfoSuffix = JXEPropertyDepository.getInstance().getString("line", "class_info_suffix");
			log("\tDocumentBuilderFactory "+classInfoSuffix+dbFactoryImpl);
			log("\tSAXParserFactory "+classInfoSuffix+spFactoryImpl);
			log("\tDocumentBuilderFactory "+classInfoSuffix+tFactoryImpl);
			//DocumentBuilderFactoryの準備
			dbFactory = DocumentBuilderFactory.newInstance();
			//バリデーションを使う
			dbFactory.setValidating(true);
			//要素内容の空白を無視する
			dbFactory.setIgnoringElementContentWhitespace(true);
			//DOMツリーを構築するパーサー時に名前空間を認識させる
			dbFactory.setNamespaceAware(true);
			//実体参照を展開しない
			dbFactory.setExpandEntityReferences(false);
			//TransformerFactoryの準備
			tFactory = TransformerFactory.newInstance();
		} catch (Exception e) {
			// Any failure is only printed. The factories that were not yet assigned stay null, and
			// later parsing or serialization will fail when it uses them.
			e.printStackTrace();
		}
	}
	
	/**
	 * テキストを出力エリアにログ出力します。
	 * @param line  出力するテキスト。
	 */
	public void log(String line) {
		// Text is discarded until the frame exists.
		if (this.frame != null) {
			this.frame.addTextToTextArea(line);
		}
	}
	
	/**
	 * JXEFrameのインスタンスを返します。
	 * @return  JXEFrameのインスタンス。
	 */
	public JXEFrame getFrame() {
		return this.frame;
	}
	
	/**
	 * メニューの描画可否を変更します。
	 * @param showEditMenu  trueの場合、〔編集〕メニューが活性となります。
	 * @param showNodeEditMenu  trueの場合、〔ノード編集〕メニューが活性となります。
	 */
	public void changeMenuState(boolean showEditMenu, boolean showNodeEditMenu) {
		if (this.frame != null) {
			this.frame.changeMenuState(showEditMenu, showNodeEditMenu);
		}
	}
	
	/**
	 * フォーカスのある編集可能テキストコンポーネントを保存します。
	 * @param panel  JXEEditableのインスタンス。
	 */
	public void setFocusedPanel(JXEEditable panel) {
		this.focusedPanel = panel;
	}
	
	/**
	 * フォーカスのある編集可能テキストコンポーネントを返します。
	 * @return  JXEEditableのインスタンス。
	 */
	public JXEEditable getFocusedPanel() {
		return focusedPanel;
	}
	
	/**
	 * 当該JXDocumentのリスト内のインデックスを取得します。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentオブジェクトのインデックス。見つからない場合は-1。
	 */
	public int getDocumentIndex(JXDocument jXDocument) {
		// The search compares references (==), not equals. Two distinct JXDocument objects with
		// equal content therefore get different indexes.
		int index = -1;
		for (int i=0; i<this.documentList.size(); i++) {
			// Returns the first matching index, or -1 when the object is not in the list.
			if (this.documentList.get(i) == jXDocument) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * リストボックスによる選択ダイアログを表示します。
	 * @param subject  属性値か要素名。
	 * @param candidate  選択肢に用いる文字列の配列。
	 * @return  選択結果の文字列。
	 */
	private String showSelectionDialog(String subject, String[] candidate) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		// JOptionPane returns the chosen array element itself, or null on cancel. That is why
		// callers compare the result with == against their own array. candidate[0] is the default,
		// so the array must not be empty; every caller checks the size first.
		return (String)JOptionPane.showInputDialog(null,
				subject+propertyDepository.getString("label", "selection_dialog_label_text"),
				subject+propertyDepository.getString("label", "selection_dialog_title_text"), JOptionPane.PLAIN_MESSAGE,
				JXEIconDepository.getInstance().getIcon("eltarel_48px", ""),
				candidate, candidate[0]);
	}
	
	/**
	 * 「属性値設定」の処理を行います。
	 * @param attributeName  設定する属性の属性名。
	 * @param newValue  設定する属性値。
	 * @param treeNode  対象ノード。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean setAttributeValueProc(String attributeName, String newValue, DefaultMutableTreeNode treeNode, JXDocument jXDocument){
		// The new value is written before validation, so validation sees the changed document. The
		// old value is kept for both the revert and the undo record.
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		Element element = (Element)treeNode.getUserObject();
		// getAttribute returns an empty string when the attribute is absent, so oldValue is never
		// null.
		String oldValue = element.getAttribute(attributeName);
		element.setAttribute(attributeName, newValue);
		jXDocument.setAltered(MODIFIED);
		jXDocument.setSaved(NEW_FILE);
		try {
			if (JXEConfiguration.getInstance().isAutoValidation()) {
				// Validates the whole owner document in verbose mode, not just this element.
				ret = this.validator.validateElement(element.getOwnerDocument(), jXDocument.getSchemaLanguage(), true);
				// The OR means a passing validation can raise these flags but a failing one never
				// clears them.
				jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
				jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
			} else {	//バリデーションオフ
				log(propertyDepository.getString("line", "validation_off_alert"));
				// With auto-validation off, every change counts as accepted.
				ret = true;
			}
		} catch(Exception e) {
			// An exception leaves ret false, so the change is reverted below just like a
			// validation failure.
			log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
		}
		if (!ret) {
			//バリデーションに失敗した場合は元に戻してUI上で報告
			element.setAttribute(attributeName,oldValue);
			String msg = propertyDepository.getString("line", "set_attribute_value_failed_1")+attributeName +" "+
					propertyDepository.getString("line", "set_attribute_value_failed_2");
			log(msg);
			JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
		} else {
			//変更履歴に記録
			jXDocument.getChangeHistoryManager().commit(new JXDocSetAttributeValueRecord(treeNode, attributeName, oldValue, newValue));
			// The static controller is the same object as this, so this call behaves like
			// this.changeMenuState.
			controller.changeMenuState(MODIFIED, MODIFIED);
		}
		return ret;
	}
	
	/**
	 * 「属性値削除」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNode  対象ノード。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean removeAttributeProc(JTree tree, DefaultMutableTreeNode treeNode, JXDocument jXDocument) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		Element element = (Element)treeNode.getUserObject();
		// Candidates are every attribute currently on the element, in NamedNodeMap order.
		// Attributes with empty values are included.
		NamedNodeMap attributes = element.getAttributes();
		List candidate = new ArrayList();
		for (int i=0; i<attributes.getLength(); i++) {
			String attributeName = attributes.item(i).getNodeName();
			candidate.add(attributeName);
		}
		// An element without attributes gets only a log line, and the method returns false.
		if (candidate.size()>0) {
			String attributeName = showSelectionDialog(propertyDepository.getString("label", "remove_attribute_dialog_text"), (String[])candidate.toArray(new String[candidate.size()]));
			if (attributeName!=null) {
				// The value is captured before removal. It is used for the revert below and for
				// the undo record.
				String value = element.getAttribute(attributeName);
				element.removeAttribute(attributeName);
				jXDocument.setAltered(MODIFIED);
				jXDocument.setSaved(NEW_FILE);
				try {
					if (JXEConfiguration.getInstance().isAutoValidation()) {
						ret = this.validator.validateElement(element.getOwnerDocument(), jXDocument.getSchemaLanguage(), true);
						jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
						jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
					} else {	//バリデーションオフ
						log(propertyDepository.getString("line", "validation_off_alert"));
						ret = true;
					}
				} catch(Exception e) {
					log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
				}
				if (!ret) {
					//バリデーションに失敗した場合は元に戻してUI上で報告
					element.setAttribute(attributeName,value);
					String msg = propertyDepository.getString("line", "remove_attribute_value_failed_1")+attributeName +" "+
							propertyDepository.getString("line", "remove_attribute_value_failed_2");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
				} else {
					//変更履歴に記録
					jXDocument.getChangeHistoryManager().commit(new JXDocRemoveAttributeRecord(treeNode, attributeName, value));
					controller.changeMenuState(MODIFIED, MODIFIED);
				}
			}
		} else {
			// Logged instead of showing a dialog when there is nothing to remove.
			log(propertyDepository.getString("line", "remove_attribute_value_failed_3"));
		}
		return ret;
	}
	
	/**
	 * 「属性設定」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNode  対象ノード。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean setAttributeProc(JTree tree, DefaultMutableTreeNode treeNode, JXDocument jXDocument) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		Element element = (Element)treeNode.getUserObject();
		// The node info describes which attributes this element type allows. Its map keys are the
		// attribute names, and each value is a list of allowed values.
		JXDocNodeInfo nodeInfo = JXDocElementObjectFactory.getInstance().getDocNodeInfo(element);
		Map attributeMap = nodeInfo.getAttributeMap();
		Set attributeSet = attributeMap.keySet();
		List candidate = new ArrayList();
		Iterator it = attributeSet.iterator();
		while(it.hasNext()) {
			String attributeName = (String)it.next();
			// Only allowed attributes that are absent or empty are offered, so an existing
			// non-empty value is never overwritten here.
			if (element.getAttribute(attributeName).length()<=0) {
				candidate.add(attributeName);
			}
		}
		if (candidate.size() > 0) {
			String attributeName = showSelectionDialog(propertyDepository.getString("label", "set_attribute_dialog_text"), (String[])candidate.toArray(new String[candidate.size()]));
			if (attributeName != null) {
				List valueList = (List)attributeMap.get(attributeName);
				// The first listed value becomes the initial value. When the list is empty, a
				// unique id is generated from a label prefix instead. For example, with a map of
				// {x: [p, q], y: []}, choosing x sets p and choosing y sets a generated id.
				String initialValue = valueList.isEmpty() ?
						JXIdInvestigate.getInstance().getUniqueId(element, propertyDepository.getString("label", "set_attribute_initial_value")) : (String)valueList.get(0);
				element.setAttribute(attributeName, initialValue);
				jXDocument.setAltered(MODIFIED);
				jXDocument.setSaved(NEW_FILE);
				try {
					if (JXEConfiguration.getInstance().isAutoValidation()) {
						ret = this.validator.validateElement(element.getOwnerDocument(), jXDocument.getSchemaLanguage(), true);
						jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
						jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
					} else {	//バリデーションオフ
						log(propertyDepository.getString("line", "validation_off_alert"));
						ret = true;
					}
				} catch(Exception e) {
					log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
				}
				if (!ret) {
					//バリデーションに失敗した場合は元に戻してUI上で報告
					element.removeAttribute(attributeName);
					String msg = propertyDepository.getString("line", "set_attribute_value_failed_1")+attributeName +" "+
							propertyDepository.getString("line", "set_attribute_value_failed_2");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
				} else {
					//変更履歴に記録
					jXDocument.getChangeHistoryManager().commit(new JXDocSetAttributeRecord(treeNode, attributeName, initialValue));
					controller.changeMenuState(MODIFIED, MODIFIED);
				}
			}
		} else {
			// Logged when every allowed attribute already has a non-empty value.
			log(propertyDepository.getString("line", "set_attribute_value_failed_3"));
		}
		return ret;
	}
	
	/**
	 * 「子ノード追加」の処理を行います。
	 * @param tree  対象ツリーオブジェクト。
	 * @param treeNode  対象ノード。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean appendChildNodeProc(JTree tree, DefaultMutableTreeNode treeNode, JXDocument jXDocument) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		JXEConfiguration configuration = JXEConfiguration.getInstance();
		// The user object of every editor tree node is the DOM node it displays.
		Node node = (Node)treeNode.getUserObject();
		Node firstChildNode = node.getFirstChild();
		Document document = node.getOwnerDocument();
		JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
		JXDocNodeInfo nodeInfo = deoFactory.getDocNodeInfo(node);
		// Children can be added only when the node info allows children and the node is of the
		// SUPERIOR_ELEMENT type.
		if (nodeInfo.getChildNodeAvailable() && nodeInfo.getType()==JXDocNodeInfo.SUPERIOR_ELEMENT) {
			List childNodeNameList = nodeInfo.getChildNodeList();
			List candidate = new ArrayList();
			List candidateNodeNameList = new ArrayList();
			Iterator it = childNodeNameList.iterator();
			while(it.hasNext()) {
				String nodeName = (String)it.next();
				// Entries that are null or equal to the empty literal are skipped; all other names
				// are test-built.
				if (nodeName != null && nodeName != "") {
					// Builds a throw-away element with its initial attributes and children, used
					// only to test where it would validate.
					Element element = createElementWithAttrAndChildren(document, nodeName);
					if (element != null) {
						//いずれかの位置に挿入してバリデーションが通るものを候補とする
						boolean pass = false;
						// Tries the trial element before each existing child in turn and stops at
						// the first position that validates. For children [A, text, B], it tries
						// before A, then before the text, then before B, and finally at the end
						// (below).
						Node targetSiblingNode = firstChildNode;
						while(targetSiblingNode != null && !pass){
							try {
								// Each probe validates the whole document quietly (verbose false).
								// Exceptions are swallowed and leave pass false.
								node.insertBefore(element, targetSiblingNode);
								if (configuration.isAutoValidation()) {
									pass = this.validator.validateElement(document, jXDocument.getSchemaLanguage(), false);
								} else {
									pass = true;
								}
							} catch(Exception e) {
							} finally {
								// The finally block always detaches the trial element, so the DOM
								// is unchanged after each probe whatever the outcome.
								node.removeChild(element);
								targetSiblingNode = targetSiblingNode.getNextSibling();
							}
						}
						// The append-at-end probe runs only if no in-between position passed. This
						// also covers a node with no children at all.
						if (!pass) {
							try {
								node.appendChild(element);
								if (configuration.isAutoValidation()) {
									pass = this.validator.validateElement(document, jXDocument.getSchemaLanguage(), false);
								} else {
									pass = true;
								}
							} catch(Exception e) {
							} finally {
								node.removeChild(element);
							}
						}
						if (pass) {
							// candidateNodeNameList runs in parallel with candidate, so an index
							// in the display list maps back to the element name.
							candidateNodeNameList.add(nodeName);
							candidate.add(deoFactory.getDispNameByNodeName(nodeName)+" ("+
										propertyDepository.getString("label", "append_child_node_candidate_prefix_text")+nodeName+")");
						}
					}
				}
			}
			if (candidate.size() > 0) {
				String[] candidateArray = (String[]) candidate.toArray(new String[candidate.size()]);
				String selected = showSelectionDialog(propertyDepository.getString("label", "append_child_node_dialog_text_1"), candidateArray);
				if (selected != null) {
					String selectedChildNodeName = "";
					for (int index=0; index<candidateNodeNameList.size(); index++) {
						// Identity match on the string returned by the dialog. If nothing matches,
						// selectedChildNodeName stays empty.
						if (selected == candidateArray[index]) {
							selectedChildNodeName = (String)candidateNodeNameList.get(index);
							break;
						}
					}
					// A second dialog asks for the position. Only element children are listed,
					// numbered from 1, followed by a final "last" entry.
					NodeList childNodeList = node.getChildNodes();
					candidate.clear();
					List candidateBroNodeList = new ArrayList();
					int header = 1;
					for (int i=0; i<childNodeList.getLength(); i++) {
						Node brotherNode = childNodeList.item(i);
						JXDocNodeInfo brotherNodeInfo = deoFactory.getDocNodeInfo(brotherNode);
						if (brotherNode.getNodeType() == Node.ELEMENT_NODE) {
							candidateBroNodeList.add(brotherNode);
							candidate.add(header+++": "+brotherNodeInfo.getDispName()+"("+
									propertyDepository.getString("label", "append_child_node_brother_node_prefix_text")+brotherNode.getNodeName()+") "+
									propertyDepository.getString("label", "append_child_node_brother_node_suffix_text"));
						}
					}
					candidate.add(header+++": "+
							propertyDepository.getString("label", "append_child_node_last_text"));
					Node newNextSiblingNode = null;
					int destIndex = 0;
					// The size exceeds 1 only when element children exist. Otherwise the only
					// entry is "last": no dialog is shown, destIndex stays 0 and the new node is
					// appended.
					if (candidate.size()>1) {
						String[] candidateBroArray = (String[]) candidate.toArray(new String[candidate.size()]);
						String destination = showSelectionDialog(propertyDepository.getString("label", "append_child_node_dialog_text_2"), candidateBroArray);
						// Cancelling the position dialog returns false before anything has been
						// changed.
						if (destination == null) {
							return ret;
						} else {
							// If "last" is chosen, the loop runs to the end. destIndex then equals
							// the number of element children and newNextSiblingNode stays null.
							// For example, with two element children, choosing "3: last" gives
							// destIndex 2 and an append.
							for (; destIndex<candidateBroNodeList.size(); destIndex++) {
								if (destination == candidateBroArray[destIndex]) {
									newNextSiblingNode = (Node)candidateBroNodeList.get(destIndex);
									break;
								}
							}
						}
					}
					//追加
					Element newChildNode = createElementWithAttrAndChildren(document, selectedChildNodeName);
					// insertBefore with a null reference appends, which is how the "last" choice
					// is carried out.
					node.insertBefore(newChildNode, newNextSiblingNode);
					jXDocument.setAltered(MODIFIED);
					jXDocument.setSaved(NEW_FILE);
					try {
						if (JXEConfiguration.getInstance().isAutoValidation()) {
							ret = this.validator.validateElement(document, jXDocument.getSchemaLanguage(), true);
							jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
							jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
						} else {	//バリデーションオフ
							log(propertyDepository.getString("line", "validation_off_alert"));
							ret = true;
						}
					} catch(Exception e) {
						log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
					}
					if (!ret) {
						//バリデーションに失敗した場合は元に戻してUI上で報告
						node.removeChild(newChildNode);
						String msg = deoFactory.getDispNameByNodeName(selectedChildNodeName)+" ("+
								propertyDepository.getString("line", "append_child_node_failed_2")+selectedChildNodeName+") "+
								propertyDepository.getString("line", "append_child_node_failed_3");
						log(msg);
						JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
								JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
					} else {
						//ツリーに反映し、変更履歴に記録
						DefaultMutableTreeNode newTreeNode = deoFactory.createNode(newChildNode, treeNode, destIndex);
						((DefaultTreeModel)tree.getModel()).reload(treeNode);
						expandTreePath(tree, treeNode);
						// The editor panel of the currently selected tab is told about the
						// addition at the same index.
						JXETreeEditorPanel treeEditorPanel = this.frame.getSelectedTabPanel().getTreeEditorPanel();
						treeEditorPanel.reflectAddition(newTreeNode, destIndex);
						DefaultMutableTreeNode[] parentTreeNodes = {treeNode};
						DefaultMutableTreeNode[] treeNodes = {newTreeNode};
						int[] indexes = {destIndex};
						// Single-element arrays reuse the multi-node append record that the paste
						// methods also use.
						jXDocument.getChangeHistoryManager().commit(new JXDocAppendNodeRecord(parentTreeNodes, treeNodes, indexes));
						controller.changeMenuState(MODIFIED, MODIFIED);
					}
				}
			} else {
				log(propertyDepository.getString("line", "append_child_node_failed_4"));
			}
		} else {
			log(propertyDepository.getString("line", "append_child_node_failed_1"));
		}
		return ret;
	}
	
	/**
	 * ツリーの展開を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNode  展開するDefaultMutableTreeNode。
	 */
	public void expandTreePath(JTree tree, DefaultMutableTreeNode treeNode) {
		// Expands this path and then recurses into every child. The recursion depth equals the
		// depth of the subtree.
		tree.expandPath(new TreePath(treeNode.getPath()));
		int count = treeNode.getChildCount();
		for (int i=0; i<count; i++) {
			expandTreePath(tree, (DefaultMutableTreeNode)treeNode.getChildAt(i));
		}
	}
	
	/**
	 * DOMツリーのエレメントノード新規生成と、子孫となるすべてのエレメントノードの属性設定、
	 * エレメントノードの子ノードのエレメントノードの生成を行います。
	 * @param document  エレメントノードを追加するDocument。
	 * @param elementName  生成するエレメントノードのノード名。これがnullまたは空の場合、nullを返します。
	 * @return  生成したエレメントノード。
	 */
	private Element createElementWithAttrAndChildren(Document document, String elementName) {
		// A null or empty name yields null; callers skip null results.
		if (elementName != null && elementName.length()>=1) {
			Element element = document.createElement(elementName);
			JXDocNodeInfo elementInfo = JXDocElementObjectFactory.getInstance().getDocNodeInfo(element);
			// Only the attributes listed as initial are set, each with the same
			// first-value-or-unique-id rule used by setAttributeProc.
			List attrList = elementInfo.getInitialAttributeList();
			Map attrMap = elementInfo.getAttributeMap();
			Iterator it = attrList.iterator();
			while(it.hasNext()) {
				String attrName = (String)it.next();
				List valueList = (List)attrMap.get(attrName);
				String initialValue = valueList.isEmpty() ?
						JXIdInvestigate.getInstance().getUniqueId(element, JXEPropertyDepository.getInstance().getString("label", "set_attribute_initial_value")) : (String)valueList.get(0);
				element.setAttribute(attrName, initialValue);
			}
			// Each initial child name is built recursively with its own initial attributes and
			// children, then appended in list order.
			List childNodeList = elementInfo.getInitialChildNodeList();
			it = childNodeList.iterator();
			while(it.hasNext()) {
				String nodeName = (String)it.next();
				// Entries that are null or equal to the empty literal are skipped here too.
				if (nodeName != null && nodeName != "") {
					Element childElement = createElementWithAttrAndChildren(document, nodeName);
					if (childElement != null) {
						element.appendChild(childElement);
					}
				}
			}
			return element;
		} else {
			return null;
		}
	}
	
	/**
	 * 「ノードの移動」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNode  対象DefaultMutableTreeNode。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean moveNodeProc(JTree tree, DefaultMutableTreeNode treeNode, JXDocument jXDocument) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		Node node = (Node)treeNode.getUserObject();
		Node parentNode = node.getParentNode();
		Document document = node.getOwnerDocument();
		// A node that belongs to no document cannot be moved, and nothing is logged.
		if (document == null) {
			return ret;
		}
		// The root element and parentless nodes are refused with a log line.
		if (parentNode == null || node == document.getDocumentElement()) {
			log(propertyDepository.getString("line", "move_node_faild_2"));
			return ret;
		}
		NodeList nodeList = parentNode.getChildNodes();
		List candidate = new ArrayList();
		JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
		List candidateNodeList = new ArrayList();
		int header = 1;
		// Only element siblings are listed, including the node being moved, numbered from 1,
		// followed by a final "last" entry.
		for (int i=0; i<nodeList.getLength(); i++) {
			Node brotherNode = nodeList.item(i);
			JXDocNodeInfo nodeInfo = deoFactory.getDocNodeInfo(brotherNode);
			if (brotherNode.getNodeType() == Node.ELEMENT_NODE) {
				candidateNodeList.add(brotherNode);
				candidate.add(header+++": "+nodeInfo.getDispName()+"("+
						propertyDepository.getString("label", "move_node_brother_node_prefix_text")+brotherNode.getNodeName()+") "+
						propertyDepository.getString("label", "move_node_brother_node_suffix_text"));
			}
		}
		candidate.add(header+++": "+
				propertyDepository.getString("label", "move_node_last_text"));
		// At least two element siblings are needed, because the node itself is one entry and
		// "last" is another. With a single element child, only a log line is written.
		if (candidate.size()>2) {
			String[] candidateArray = (String[]) candidate.toArray(new String[candidate.size()]);
			String destination = showSelectionDialog(propertyDepository.getString("label", "move_node_title_text"), candidateArray);
			if (destination != null) {
				// The old next sibling is recorded so the revert can put the node back in place. A
				// null value means the node was last.
				Node oldNextSiblingNode = node.getNextSibling();
				Node newNextSiblingNode = null;
				int destIndex;
				// The chosen entry maps to an index among element siblings. Choosing "last" leaves
				// destIndex equal to the sibling count and newNextSiblingNode null.
				for (destIndex = 0; destIndex<candidateNodeList.size(); destIndex++) {
					if (destination == candidateArray[destIndex]) {
						newNextSiblingNode = (Node)candidateNodeList.get(destIndex);
						break;
					}
				}
				// insertBefore on a node that already has a parent first detaches it and then
				// inserts it at the new place.
				parentNode.insertBefore(node, newNextSiblingNode);
				jXDocument.setAltered(MODIFIED);
				jXDocument.setSaved(NEW_FILE);
				try {
					if (JXEConfiguration.getInstance().isAutoValidation()) {
						ret = this.validator.validateElement(document, jXDocument.getSchemaLanguage(), true);
						jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
						jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
					} else {	//バリデーションオフ
						log(propertyDepository.getString("line", "validation_off_alert"));
						ret = true;
					}
				} catch(Exception e) {
					log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
				}
				if (!ret) {
					//バリデーションに失敗した場合は元に戻してUI上で報告
					parentNode.insertBefore(node, oldNextSiblingNode);
					JXDocNodeInfo nodeInfo = deoFactory.getDocNodeInfo(node);
					String msg = nodeInfo.getDispName()+" ("+
							propertyDepository.getString("line", "move_node_faild_3")+node.getNodeName()+") "+
							propertyDepository.getString("line", "move_node_faild_4");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
				} else {
					//ツリーに反映し、変更履歴に記録
					DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)treeNode.getParent();
					// The index is read before re-insertion; it is needed both for the index shift
					// and for the undo record.
					int currentIndex = parentTreeNode.getIndex(treeNode);
					// DefaultMutableTreeNode.insert removes the child from its old place first, so
					// later targets shift down by one. With siblings [N, X] and N at 0, choosing
					// "2: X" gives 1 then 0 (unchanged), and "3: last" gives 2 then 1 (the end).
					if (destIndex > currentIndex) {
						//移動前の自身が挿入先より前にある場合
						destIndex--;	//自身が抜けた分だけインデックスを詰める
					}
					parentTreeNode.insert(treeNode, destIndex);
					((DefaultTreeModel)tree.getModel()).reload(treeNode.getParent());
					expandTreePath(tree, parentTreeNode);
					// The moved node stays selected at its new path.
					tree.setSelectionPath(new TreePath(treeNode.getPath()));
					// The record keeps the same parent, the old index, the new index and the node,
					// so undo can move it back.
					jXDocument.getChangeHistoryManager().commit(new JXDocMoveNodeRecord(parentTreeNode, currentIndex, parentTreeNode, destIndex, treeNode));
					controller.changeMenuState(MODIFIED, MODIFIED);
				}
			}
		} else {
			log(propertyDepository.getString("line", "move_node_faild_5"));
		}
		return ret;
	}
	
	/**
	 * 「ノードの削除」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNodes  対象DefaultMutableTreeNodeの配列。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @param caution  trueの場合、削除前に確認ダイアログを表示します。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean removeNodeProc(JTree tree, DefaultMutableTreeNode[] treeNodes, JXDocument jXDocument, boolean caution) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		Node[] nodes = new Node[treeNodes.length];
		Node[] parentNodes = new Node[treeNodes.length];
		Node[] nextSiblingNodes = new Node[treeNodes.length];
		// The confirmation text is built from the inside out: the dialog label is prefixed with
		// another label, then the multi-node label when there are several nodes, then the first
		// node's display name and element name.
		String msg = propertyDepository.getString("label", "remove_node_dialog_text_1");
		if (caution) {
			if (treeNodes.length>=1) {
				msg = propertyDepository.getString("label", "remove_node_dialog_text_2")+msg;
				if (treeNodes.length != 1) {
					msg = " "+propertyDepository.getString("label", "remove_node_dialog_text_3")+msg;
				}
				Node firstNode = (Node)treeNodes[0].getUserObject();
				JXDocNodeInfo nodeInfo = JXDocElementObjectFactory.getInstance().getDocNodeInfo(firstNode);
				msg = nodeInfo.getDispName()+" ("+
						propertyDepository.getString("label", "remove_node_dialog_text_4")+firstNode.getNodeName()+") "+msg;
			}
			// Anything other than YES, including closing the dialog, returns false before any
			// change.
			if (JOptionPane.showConfirmDialog(null, msg,
					propertyDepository.getString("label", "remove_node_dialog_title_text"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""))
				!= JOptionPane.YES_OPTION) {
				return false;
			}
		}
		// The flags are set before the removal loop, so they stay set even if the loop is aborted
		// and everything is restored.
		jXDocument.setAltered(MODIFIED);
		jXDocument.setSaved(NEW_FILE);
		// Removal runs from the last array entry to the first. Each next sibling is therefore
		// recorded after the later entries are gone and is never one of them, which lets the
		// forward-order restores below re-insert each node at a valid reference.
		for (int i=treeNodes.length-1; i>-1; i--) {
			nodes[i] = (Node)treeNodes[i].getUserObject();
			parentNodes[i] = nodes[i].getParentNode();
			// The root element stops the loop. Entries already removed (with higher indexes) are
			// restored below.
			if (nodes[i].getOwnerDocument().getDocumentElement() == nodes[i]) {
				log(propertyDepository.getString("line", "remove_node_faild_1"));
				nodes[i] = null;
				break;
			} else if (parentNodes[i] == null) {
				log(propertyDepository.getString("line", "remove_node_faild_2"));
				nodes[i] = null;
				break;
			} else {
				nextSiblingNodes[i] = nodes[i].getNextSibling();
				parentNodes[i].removeChild(nodes[i]);
			}
		}
		// The loop runs downward, so any break leaves nodes[0] null: either it was never filled,
		// or it was set to null explicitly when the break happened at index 0. A single check on
		// nodes[0] therefore detects every abort.
		if (nodes[0] == null) {
			//削除できないノードで中断した場合は、削除済みのノードを元に戻して終える
			for (int i=0; i<treeNodes.length; i++) {
				if (nodes[i] != null) {
					// Restores only the entries that were actually removed, which are those after
					// the break index.
					parentNodes[i].insertBefore(nodes[i], nextSiblingNodes[i]);
				}
			}
			return ret;
		}
		try {
			if (JXEConfiguration.getInstance().isAutoValidation()) {
				// getOwnerDocument still works on the detached first node, so the validated
				// document is the one the nodes were removed from.
				ret = this.validator.validateElement(((Node)treeNodes[0].getUserObject()).getOwnerDocument(), jXDocument.getSchemaLanguage(), true);
				jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
				jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
			} else {	//バリデーションオフ
				log(propertyDepository.getString("line", "validation_off_alert"));
				ret = true;
			}
		} catch(Exception e) {
			log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
		}
		if (!ret) {
			//バリデーションに失敗した場合は削除と逆の順に元に戻してUI上で報告
			for (int i=0; i<treeNodes.length; i++) {
				// Every removed node is re-inserted, and a message and dialog are shown for each
				// one.
				if (nodes[i] != null && parentNodes[i] != null) {
					parentNodes[i].insertBefore(nodes[i], nextSiblingNodes[i]);
					JXDocNodeInfo nodeInfo = JXDocElementObjectFactory.getInstance().getDocNodeInfo(nodes[i]);
					msg = nodeInfo.getDispName()+" ("+
							propertyDepository.getString("line", "remove_node_faild_3")+nodes[i].getNodeName()+") "+
							propertyDepository.getString("line", "remove_node_faild_4");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
				}
			}
		} else {
			//ツリーに反映し、変更履歴に記録
			DefaultMutableTreeNode[] parentTreeNodes = new DefaultMutableTreeNode[treeNodes.length];
			int[] indexes = new int[treeNodes.length];
			// Each index is read just before its own removal, so it reflects the tree at that
			// moment. The undo record replays these removals in reverse.
			for (int i=treeNodes.length-1; i>-1; i--) {
				parentTreeNodes[i] = (DefaultMutableTreeNode)treeNodes[i].getParent();
				indexes[i] = parentTreeNodes[i].getIndex(treeNodes[i]);
				parentTreeNodes[i].remove(treeNodes[i]);
			}
			// The parent of the last array entry becomes the node to reload, expand and select.
			DefaultMutableTreeNode lastParentTreeNode = parentTreeNodes[treeNodes.length-1];
			if (lastParentTreeNode != null) {
				TreePath[] oldSelectionPaths = tree.getSelectionPaths();
				((DefaultTreeModel)tree.getModel()).reload(lastParentTreeNode);
				expandTreePath(tree, lastParentTreeNode);
				TreePath newSelectionTreePath = new TreePath(lastParentTreeNode.getPath());
				boolean sameTreeNode = false;
				// For a single deletion, if the parent was already selected, the selection is kept
				// and the editor panel is told about the deletion instead.
				if (treeNodes.length == 1) {
					for (int i=0; i<oldSelectionPaths.length; i++) {
						if (newSelectionTreePath.equals(oldSelectionPaths[i])) {
							sameTreeNode = true;
							JXETreeEditorPanel treeEditorPanel = this.frame.getSelectedTabPanel().getTreeEditorPanel();
							treeEditorPanel.reflectDeletion(parentTreeNodes[0], indexes[0]);
							break;
						}
					}
				}
				if (!sameTreeNode) {
					tree.setSelectionPath(newSelectionTreePath);
				}
				// The record holds the parents, the removed tree nodes and their indexes for undo
				// and redo.
				jXDocument.getChangeHistoryManager().commit(new JXDocRemoveNodeRecord(parentTreeNodes, treeNodes, indexes));
				controller.changeMenuState(MODIFIED, MODIFIED);
			}
		}
		return ret;
	}
	
	/**
	 * 「ノードの切り取り」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNodes  対象DefaultMutableTreeNodeの配列。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean cutNodeProc(JTree tree, DefaultMutableTreeNode[] treeNodes, JXDocument jXDocument) {
		// Removes the nodes without a confirmation dialog; the clipboard changes only if the
		// removal validated.
		boolean ret = removeNodeProc(tree, treeNodes, jXDocument, false);
		if (ret) {
			this.clippedNodeList.clear();
			for (int i=0; i<treeNodes.length; i++) {
				Node node = (Node)treeNodes[i].getUserObject();
				if (node != null) {
					// The detached originals are stored, not copies. Pasting later clones or
					// imports them.
					this.clippedNodeList.add(node);
				}
			}
		}
		return ret;
	}
	
	/**
	 * 「ノードのコピー」の処理を行います。
	 * @param treeNodes  対象DefaultMutableTreeNodeの配列。
	 * @param deep  子孫ノードもコピーする場合はtrue。
	 * @return  コピーしたノードがある場合はtrue。
	 */
	public boolean copyNodeProc(DefaultMutableTreeNode[] treeNodes, boolean deep) {
		// The clipboard is emptied first, so a call that copies nothing still discards the
		// previous clip.
		this.clippedNodeList.clear();
		JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
		boolean copyTextNode = JXEConfiguration.getInstance().isCopyTextNode(); 
		for (int i=0; i<treeNodes.length; i++) {
			Node node = (Node)treeNodes[i].getUserObject();
			JXDocNodeInfo info = deoFactory.getDocNodeInfo(node);
			boolean isSuperiorElement = (info.getType() == JXDocNodeInfo.SUPERIOR_ELEMENT);
			// A deep clone is made when deep is requested, or when the node is not a
			// SUPERIOR_ELEMENT and the configuration asks to copy text nodes. For example,
			// deep=false on such a leaf element with text copying on still clones its text
			// content.
			Node clippedNode = (node == null) ? null : node.cloneNode(deep || (!isSuperiorElement && copyTextNode));
			if (clippedNode != null) {
				this.clippedNodeList.add(clippedNode);
			}
		}
		// The menus are enabled whether or not anything was copied.
		controller.changeMenuState(MODIFIED, MODIFIED);
		return !this.clippedNodeList.isEmpty();
	}
	
	/**
	 * 「ノードを直後の兄弟ノードとして挿入」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNode  対象DefaultMutableTreeNode。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean pasteAsNextSiblingNodeProc(JTree tree, DefaultMutableTreeNode treeNode, JXDocument jXDocument) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		// The array is sized from the clipboard before the emptiness check; an empty clipboard
		// simply skips the whole body.
		Node[] newNextSiblingNodes = new Node[clippedNodeList.size()];
		if (!this.clippedNodeList.isEmpty() && treeNode != null && tree != null) {
			try {
				Node node = (Node)treeNode.getUserObject();
				if (node == null) {
					String msg = propertyDepository.getString("line", "paste_as_next_sibling_node_failed_1");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
					return ret;
				}
				Document document = node.getOwnerDocument();
				Node parentNode = node.getParentNode();
				if (document == null) {
					return ret;
				}
				Node currentSiblingNode = null;			//現在の直後の兄弟ノード
				// Pasting next to the root element or a detached node is refused with a log line.
				if (parentNode == null || node == document.getDocumentElement()) {
					log(propertyDepository.getString("line", "paste_as_next_sibling_node_failed_2"));
					return ret;
				} else {
					// Every clipped copy goes before this original next sibling, so the copies
					// land right after the node in clipboard order. A null sibling appends them.
					currentSiblingNode = node.getNextSibling();
				}
				int destIndex = 0;		//挿入位置インデックス(テキストノードは無視)
				NodeList siblingNodeList = parentNode.getChildNodes();
				// Counts the element siblings up to and including the target node, giving the
				// element index just after it. For siblings [E0, text, E1 (target), E2], destIndex
				// is 2.
				for (int i=0; i<siblingNodeList.getLength(); i++) {
					Node siblingNode = siblingNodeList.item(i);
					if (siblingNode.getNodeType() == Node.ELEMENT_NODE) {
						destIndex++;
					}
					if (siblingNode == node) {
						break;
					}
				}
				jXDocument.setAltered(MODIFIED);
				jXDocument.setSaved(NEW_FILE);
				for (int i=0; i<clippedNodeList.size(); i++) {
					//新ノードをDocumentに登録する
					Node node_clipped = (Node)clippedNodeList.get(i);
					// Nodes from the same document are deep-cloned. Nodes from another document
					// are deep-imported, since DOM does not allow inserting a node owned by a
					// different document. Both produce new copies and leave the clipboard intact.
					if (node_clipped.getOwnerDocument() == document) {
						newNextSiblingNodes[i] = node_clipped.cloneNode(true);
					} else {
						newNextSiblingNodes[i] = document.importNode(node_clipped, true);
					}
					parentNode.insertBefore(newNextSiblingNodes[i], currentSiblingNode);
				}
				try {
					if (JXEConfiguration.getInstance().isAutoValidation()) {
						ret = this.validator.validateElement(document, jXDocument.getSchemaLanguage(), true);
						jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
						jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
					} else {	//バリデーションオフ
						log(propertyDepository.getString("line", "validation_off_alert"));
						ret = true;
					}
				} catch(Exception e) {
					log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
				}
				if (!ret) {
					//バリデーションに失敗した場合は元に戻してUI上で報告
					for (int i=0; i<this.clippedNodeList.size(); i++) {
						// Removes every inserted copy; the original next sibling is still in
						// place, so the DOM returns to its prior shape.
						parentNode.removeChild(newNextSiblingNodes[i]);
					}
					String msg = propertyDepository.getString("line", "paste_as_next_sibling_node_failed_1");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
				} else {
					//ツリーに反映し、変更履歴に記録
					DefaultMutableTreeNode[] parentTreeNodes = new DefaultMutableTreeNode[clippedNodeList.size()];
					DefaultMutableTreeNode[] treeNodes = new DefaultMutableTreeNode[clippedNodeList.size()];
					int[] indexes = new int[clippedNodeList.size()];
					JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
					DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)treeNode.getParent();
					for (int i=0; i<this.clippedNodeList.size(); i++) {
						parentTreeNodes[i] = parentTreeNode;
						// Tree nodes are created at consecutive indexes starting just after the
						// target, matching the DOM order of the inserted copies.
						treeNodes[i] = deoFactory.createNode(newNextSiblingNodes[i], parentTreeNode, destIndex);
						indexes[i] = destIndex;
						destIndex++;
					}
					((DefaultTreeModel)tree.getModel()).reload(parentTreeNode);
					expandTreePath(tree, parentTreeNode);
					// The selection stays on the target node.
					tree.setSelectionPath(new TreePath(treeNode.getPath()));
					jXDocument.getChangeHistoryManager().commit(new JXDocAppendNodeRecord(parentTreeNodes, treeNodes, indexes));
					controller.changeMenuState(MODIFIED, MODIFIED);
				}
			} catch (DOMException de) {
				String msg = propertyDepository.getString("line", "paste_as_next_sibling_node_failed_1");
				log(msg);
				JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
						JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			}
		}
		return ret;
	}
	
	/**
	 * 「ノードを子ノードとして挿入」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param treeNode  対象DefaultMutableTreeNode。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean pasteAsChildNodeProc(JTree tree, DefaultMutableTreeNode treeNode, JXDocument jXDocument) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		Node[] newChildNodes = new Node[clippedNodeList.size()];
		if (!this.clippedNodeList.isEmpty() && treeNode != null && tree != null) {
			try {
				Node node = (Node)treeNode.getUserObject();
				if (node == null) {
					String msg = propertyDepository.getString("line", "paste_as_child_node_failed_1");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
					return ret;
				}
				Document document = node.getOwnerDocument();
				int nodeType = node.getNodeType();
				// Pasting under the Document node itself is allowed. DOM returns null from
				// getOwnerDocument on a Document, so the node is used as the document.
				if (nodeType == Node.DOCUMENT_NODE) {
					document = (Document)node;
				} else if (nodeType != Node.ELEMENT_NODE) {
					String msg = propertyDepository.getString("line", "paste_as_child_node_failed_2");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
					return ret;
				}
				JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
				NodeList childNodeList = node.getChildNodes();
				List candidate = new ArrayList();
				List candidateBroNodeList = new ArrayList();
				int header = 1;
				// Element children are listed, numbered from 1, with a final "last" entry, as in
				// appendChildNodeProc.
				for (int i=0; i<childNodeList.getLength(); i++) {
					Node brotherNode = childNodeList.item(i);
					JXDocNodeInfo brotherNodeInfo = deoFactory.getDocNodeInfo(brotherNode);
					if (brotherNode.getNodeType() == Node.ELEMENT_NODE) {
						candidateBroNodeList.add(brotherNode);
						candidate.add(header+++": "+brotherNodeInfo.getDispName()+"("+
								propertyDepository.getString("label", "paste_as_child_node_brother_node_prefix_text")+brotherNode.getNodeName()+") "+
								propertyDepository.getString("label", "paste_as_child_node_brother_node_suffix_text"));
					}
				}
				candidate.add(header+++": "+
						propertyDepository.getString("label", "paste_as_child_node_last_text"));
				Node newNextSiblingNode = null;
				int destIndex = 0;
				// Without element children, no dialog is shown and the copies are appended at tree
				// index 0.
				if (candidate.size()>1) {
					String[] candidateBroArray = (String[]) candidate.toArray(new String[candidate.size()]);
					String destination = showSelectionDialog(propertyDepository.getString("label", "paste_as_child_node_title_text"), candidateBroArray);
					if (destination == null) {
						return ret;
					} else {
						for (; destIndex<candidateBroNodeList.size(); destIndex++) {
							if (destination == candidateBroArray[destIndex]) {
								newNextSiblingNode = (Node)candidateBroNodeList.get(destIndex);
								break;
							}
						}
					}
				}
				jXDocument.setAltered(MODIFIED);
				jXDocument.setSaved(NEW_FILE);
				for (int i=0; i<this.clippedNodeList.size(); i++) {
					//新ノードをDocumentに登録する
					Node node_clipped = (Node)clippedNodeList.get(i);
					if (node_clipped.getOwnerDocument() == document) {
						newChildNodes[i] = node_clipped.cloneNode(true);
					} else {
						newChildNodes[i] = document.importNode(node_clipped, true);
					}
					// Each copy is inserted before the same chosen sibling, or appended when it is
					// null, so clipboard order is preserved.
					node.insertBefore(newChildNodes[i], newNextSiblingNode);
				}
				try {
					if (JXEConfiguration.getInstance().isAutoValidation()) {
						ret = this.validator.validateElement(document, jXDocument.getSchemaLanguage(), true);
						jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
						jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
					} else {	//バリデーションオフ
						log(propertyDepository.getString("line", "validation_off_alert"));
						ret = true;
					}
				} catch(Exception e) {
					log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
				}
				if (!ret) {
					//バリデーションに失敗した場合は元に戻してUI上で報告
					for (int i=0; i<this.clippedNodeList.size(); i++) {
						// Removes every inserted copy from the target node.
						node.removeChild(newChildNodes[i]);
					}
					String msg = propertyDepository.getString("line", "paste_as_child_node_failed_1");
					log(msg);
					JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
							JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
				} else {
					//ツリーに反映し、変更履歴に記録
					DefaultMutableTreeNode[] parentTreeNodes = new DefaultMutableTreeNode[clippedNodeList.size()];
					DefaultMutableTreeNode[] treeNodes = new DefaultMutableTreeNode[clippedNodeList.size()];
					int[] indexes = new int[clippedNodeList.size()];
					for (int i=0; i<this.clippedNodeList.size(); i++) {
						parentTreeNodes[i] = treeNode;
						// Each copy becomes a child tree node of treeNode at consecutive indexes
						// from destIndex.
						treeNodes[i] = deoFactory.createNode(newChildNodes[i], treeNode, destIndex);
						indexes[i] = destIndex;
						destIndex++;
					}
					((DefaultTreeModel)tree.getModel()).reload(treeNode);
					expandTreePath(tree, treeNode);
					tree.setSelectionPath(new TreePath(treeNode.getPath()));
					jXDocument.getChangeHistoryManager().commit(new JXDocAppendNodeRecord(parentTreeNodes, treeNodes, indexes));
					controller.changeMenuState(MODIFIED, MODIFIED);
				}
			} catch (DOMException de) {
				String msg = propertyDepository.getString("line", "paste_as_child_node_failed_1");
				log(msg);
				JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
						JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			}
		}
		return ret;
	}
	
	/**
	 * 「ノードのドレッグ＆ドロップ」の処理を行います。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param destTreeNode  ドロップ先のノード。
	 * @param draggingTreeNode  ドレッグ中のノード。
	 * @param jXDocument  JXDocumentオブジェクト。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean dragAndDropNode(JTree tree, DefaultMutableTreeNode destTreeNode, DefaultMutableTreeNode[] draggingTreeNode, JXDocument jXDocument) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean ret = false;
		// Missing or empty input returns false without a message.
		if (destTreeNode == null || draggingTreeNode == null || draggingTreeNode.length<1) {
			return ret;
		}
		// Dropping onto the current parent, onto a dragged node or onto one of its descendants is
		// refused with a warning.
		if (!checkDndNodes(destTreeNode, draggingTreeNode)) {
			String msg = propertyDepository.getString("line", "drug_and_drop_node_failed_1");
			log(msg);
			JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			return ret;
		}
		Node destNode = (Node)destTreeNode.getUserObject();
		Document document = destNode.getOwnerDocument();
		int nodeType = destNode.getNodeType();
		// A Document drop target is used as its own document, because its getOwnerDocument is
		// null.
		if (nodeType == Node.DOCUMENT_NODE) {
			document = (Document)destNode;
		} else if (nodeType != Node.ELEMENT_NODE) {
			String msg = propertyDepository.getString("line", "drug_and_drop_node_failed_2");
			log(msg);
			JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			return ret;
		}
		NodeList nodeList = destNode.getChildNodes();
		List candidate = new ArrayList();
		JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
		List candidateNodeList = new ArrayList();
		int header = 1;
		for (int i=0; i<nodeList.getLength(); i++) {
			Node brotherNode = nodeList.item(i);
			JXDocNodeInfo nodeInfo = deoFactory.getDocNodeInfo(brotherNode);
			if (brotherNode.getNodeType() == Node.ELEMENT_NODE) {
				candidateNodeList.add(brotherNode);
				candidate.add(header+++": "+nodeInfo.getDispName()+"("+
						propertyDepository.getString("label", "drug_and_drop_node_brother_node_prefix_text")+brotherNode.getNodeName()+") "+
						propertyDepository.getString("label", "drug_and_drop_node_brother_node_suffix_text"));
			}
		}
		candidate.add(header+++": "+
				propertyDepository.getString("label", "drug_and_drop_node_last_text"));
		String destination = null;
		String[] candidateArray = (String[]) candidate.toArray(new String[candidate.size()]);
		// The list always holds at least the "last" entry. When that is the only entry, it is
		// chosen without showing a dialog.
		if (candidate.size()>1) {
			destination = showSelectionDialog(propertyDepository.getString("label", "drug_and_drop_node_title_text"), candidateArray);
		} else if (candidate.size()==1) {
			destination = (String) candidate.get(0);
		}
		// A cancelled dialog returns false before the flags are set.
		if (destination == null) {
			return ret;
		}
		jXDocument.setAltered(MODIFIED);
		jXDocument.setSaved(NEW_FILE);
		Node newNextSiblingNode = null;
		int destIndex;
		// Identity match against the array. "last" leaves destIndex equal to the element child
		// count and newNextSiblingNode null, which means append.
		for (destIndex = 0; destIndex<candidateNodeList.size(); destIndex++) {
			if (destination == candidateArray[destIndex]) {
				newNextSiblingNode = (Node)candidateNodeList.get(destIndex);
				break;
			}
		}
		//ドレッグ中ノードの配列に対し、ドロップ先ノードの子ノードとして移動させる処理を行う
		Node[] nodes = new Node[draggingTreeNode.length];
		Node[] parentNodes = new Node[draggingTreeNode.length];
		Node[] nextSiblingNodes = new Node[draggingTreeNode.length];
		// Each dragged node records its old parent and next sibling before it is moved in front of
		// the same reference node. The dragged nodes therefore keep their array order at the
		// destination.
		for (int i=0; i<draggingTreeNode.length; i++) {
			nodes[i] = (Node)draggingTreeNode[i].getUserObject();
			parentNodes[i] = nodes[i].getParentNode();
			nextSiblingNodes[i] = nodes[i].getNextSibling();
			destNode.insertBefore(nodes[i], newNextSiblingNode);
		}
		try {
			if (JXEConfiguration.getInstance().isAutoValidation()) {
				ret = this.validator.validateElement(document, jXDocument.getSchemaLanguage(), true);
				jXDocument.setParseSuccess(jXDocument.isParseSuccess() || ret);
				jXDocument.setValidationSuccess(jXDocument.isValidationSuccess() || ret);
			} else {	//バリデーションオフ
				log(propertyDepository.getString("line", "validation_off_alert"));
				ret = true;
			}
		} catch(Exception e) {
			log(propertyDepository.getString("line", "validation_error_prefix")+e.toString());
		}
		if (!ret) {
			//バリデーションに失敗した場合は移動と逆の順に元に戻してUI上で報告
			for (int i=draggingTreeNode.length-1; i>-1; i--) {
				if (parentNodes[i] != null && nodes[i] != null) {
					parentNodes[i].insertBefore(nodes[i], nextSiblingNodes[i]);
				}
			}
			String msg = propertyDepository.getString("line", "drug_and_drop_node_failed_3");
			log(msg);
			JOptionPane.showMessageDialog(null,msg,"",JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
		} else {
			//ツリーに反映し、変更履歴に記録
			DefaultMutableTreeNode[] oldParentTreeNodes = new DefaultMutableTreeNode[draggingTreeNode.length];
			int[] oldIndexes = new int[draggingTreeNode.length];
			DefaultMutableTreeNode[] newParentTreeNodes = new DefaultMutableTreeNode[draggingTreeNode.length];
			int[] newIndexes = new int[draggingTreeNode.length];
			for (int i=0; i<draggingTreeNode.length; i++) {
				oldParentTreeNodes[i] = (DefaultMutableTreeNode)draggingTreeNode[i].getParent();
				// Each removal shifts later siblings, so i is added to recover the original index.
				// For example, two nodes dragged from indexes 2 and 3 of one parent both read 2 in
				// turn, which gives 2 and 3.
				oldIndexes[i] = oldParentTreeNodes[i].getIndex(draggingTreeNode[i]) + i;		//その都度削除によって、インデックスが無効になるため、iだけズラす
				// Each old parent is reloaded and expanded right after its child leaves it.
				draggingTreeNode[i].removeFromParent();
				((DefaultTreeModel)tree.getModel()).reload(oldParentTreeNodes[i]);
				expandTreePath(tree, oldParentTreeNodes[i]);
				//ドロップ先ノードの子ノードとして挿入する
				newParentTreeNodes[i] = destTreeNode;
				// Successive insertions land at destIndex, destIndex+1 and so on. With destIndex 1
				// and two nodes, they go to 1 and 2.
				newIndexes[i] = destIndex + i;		//その都度挿入によって、インデックスがズレるため、iだけズラす
				destTreeNode.insert(draggingTreeNode[i], newIndexes[i]);
			}
			((DefaultTreeModel)tree.getModel()).reload(destTreeNode);
			expandTreePath(tree, destTreeNode);
			// The drop target becomes the selected node.
			tree.setSelectionPath(new TreePath(destTreeNode.getPath()));
			jXDocument.getChangeHistoryManager().commit(
					new JXDocMoveNodeRecord(oldParentTreeNodes, oldIndexes, newParentTreeNodes, newIndexes, draggingTreeNode));
			controller.changeMenuState(MODIFIED, MODIFIED);
		}
		return ret;
	}
	
	/**
	 * DnDが行われるDefaultMutableTreeNodeのチェックを行います。
	 * @param destTreeNode  ドロップ先のノード。
	 * @param draggingTreeNode  ドレッグ中のノード。
	 * @return  問題なければtrue、ドロップ先が既にドレッグ中のノードの親ノード、またはドレッグ中のノード自身かその子孫である場合はfalse。
	 */
	private boolean checkDndNodes(DefaultMutableTreeNode destTreeNode, DefaultMutableTreeNode[] draggingTreeNode) {
		if (destTreeNode != null && draggingTreeNode != null) {
			for (int i=0; i<draggingTreeNode.length; i++) {
				// isNodeDescendant returns true for the node itself, so this also rejects dropping
				// a node onto itself.
				if (destTreeNode == draggingTreeNode[i].getParent() || draggingTreeNode[i].isNodeDescendant(destTreeNode)) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 既存のXMLファイルを読み込みます。
	 */
	public void loadXmlFile() {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		JXEConfiguration configuration = JXEConfiguration.getInstance();
		JFileChooser fc = new JFileChooser();
		// Starts in the last load directory stored in the configuration.
		fc.addChoosableFileFilter(new JXEFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")));
		fc.setCurrentDirectory(new File(configuration.getFileChooserLoadDirectory()));
		try {
			if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				if (file != null) {
					// The canonical path is compared with each open document's path.
					// Template-based documents store an empty path and never match.
					String path = file.getCanonicalPath();
					boolean duplication = false;
					for (Iterator it = this.documentList.iterator(); it.hasNext();) {
						JXDocument jXDocument = (JXDocument)it.next();
						if (path.equals(jXDocument.getFilePath())) {
							duplication = true;
							break;
						}
					}
					if (duplication) {
						JOptionPane.showMessageDialog(null,
								propertyDepository.getString("label", "load_xml_file_faild_label_text"),
								"", JOptionPane.WARNING_MESSAGE, JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
					} else {
						// The directory is remembered and saved only when an actual new load
						// starts.
						configuration.setFileChooserLoadDirectory(FileUtility.getDirectoryPath(path));
						configuration.saveConfiguration();
						// The menus are enabled before the loader thread has finished.
						changeMenuState(MODIFIED, MODIFIED);
						// Reading and tab creation happen on a separate thread so the dialog
						// returns at once.
						Thread thread = new Thread(new JXEDocumentLoader(file, JXEDocumentLoader.NORMAL_MODE));
						thread.start();
					}
				}
			}
		} catch(IOException ioe) {
			// An IOException here comes from getCanonicalPath. The progress bar and waiting frame
			// are hidden in case they were shown.
			log(propertyDepository.getString("line", "load_xml_file_faild")+ioe.toString());
			frame.setProgressBarVisible(false);
			JXEWaitingFrame.getInstance().setVisible(frame, false);
		}
	}
	
	/**
	 * 既存のXMLファイルを読み込みます。
	 * @param file  読み込むXMLファイルオブジェクト。
	 */
	public void loadXmlFile(File file) {
		// Same as the chooser version, but without a dialog and without remembering the directory.
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		try {
			if (file != null) {
				String path = file.getCanonicalPath();
				boolean duplication = false;
				for (Iterator it = this.documentList.iterator(); it.hasNext();) {
					JXDocument jXDocument = (JXDocument)it.next();
					if (path.equals(jXDocument.getFilePath())) {
						duplication = true;
						break;
					}
				}
				if (duplication) {
					JOptionPane.showMessageDialog(null,
							propertyDepository.getString("label", "load_xml_file_faild_label_text"),
							"", JOptionPane.WARNING_MESSAGE, JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
				} else {
					changeMenuState(MODIFIED, MODIFIED);
					Thread thread = new Thread(new JXEDocumentLoader(file, JXEDocumentLoader.NORMAL_MODE));
					thread.start();
				}
			}
		} catch(IOException ioe) {
			log(propertyDepository.getString("line", "load_xml_file_faild")+ioe.toString());
			frame.setProgressBarVisible(false);
			JXEWaitingFrame.getInstance().setVisible(frame, false);
		}
	}
	
	/**
	 * XMLドキュメントを上書き保存します。<br>
	 * パスが無効な場合は新規作成します。
	 * @param index  上書き保存するJXDocumentのインデックス。
	 */
	public void overWriteXmlFile(int index) {
		//既存ファイルに上書きする
		JXDocument jXDocument = (JXDocument)this.documentList.get(index);
		// A path that FileUtility rejects, such as the empty path of a template document, falls
		// back to the Save As flow.
		String path = jXDocument.getFilePath();
		if (FileUtility.isValidPath(path)) {
			saveXmlFile(jXDocument);
		} else {
			createXmlFile(index);
		}
	}
	
	/**
	 * XMLファイルを新規作成します。<br>
	 * @param index  新規作成するJXDocumentのインデックス。
	 */
	public void createXmlFile(int index) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		JXEConfiguration configuration = JXEConfiguration.getInstance();
		JXDocument jXDocument = (JXDocument)this.documentList.get(index);
		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(new JXEFileFilter("xml", propertyDepository.getString("label", "file_filter_xml")));
		fc.setCurrentDirectory(new File(configuration.getFileChooserSaveDirectory()));
		//setting accessory
		JXEEncodingPanel encodingPanel = new JXEEncodingPanel(jXDocument.getEncoding());
		fc.setAccessory(encodingPanel);
		if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			try {
				File file = fc.getSelectedFile();
				if (file != null) {
					String path = file.getCanonicalPath();
					// The xml extension is added through FileUtility when needed.
					path = FileUtility.appendExtension(path, "xml");
					//タブタイトルの変更
					frame.setTabTitle(index, path);
					jXDocument.setFilePath(path);
					String encoding = encodingPanel.getEncoding();
					// Saving happens only when the panel returns an encoding. Otherwise only the
					// new path is kept.
					if (encoding != null) {
						// The content is regenerated or patched with the chosen encoding first, so
						// the declaration written to disk matches the encoding used by the writer.
						alterEncoding(index, encoding);
						saveXmlFile(jXDocument);
					}
					configuration.setFileChooserSaveDirectory(FileUtility.getDirectoryPath(path));
					configuration.saveConfiguration();
				} else {
					log(propertyDepository.getString("line", "create_xml_file_faild_1"));
				}
			} catch(IOException ioe) {
				log(propertyDepository.getString("line", "create_xml_file_faild_2")+ioe.toString());
			}
		}
	}
	
	/**
	 * エンコーディング名の選択ダイアログを表示します。
	 * @param defaultEncoding  デフォルトのエンコーディング名。
	 * @return  選択された文字列。
	 */
	private String showEncodingDialog(String defaultEncoding) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		// The choices are JXEEncodingPanel.ENCODING, with the document's current encoding selected
		// by default.
		return (String)JOptionPane.showInputDialog(null,
				propertyDepository.getString("label", "encoding_dialog_label_text"),
				propertyDepository.getString("label", "encoding_dialog_title_text"), JOptionPane.PLAIN_MESSAGE,
				JXEIconDepository.getInstance().getIcon("eltarel_48px", ""),
				JXEEncodingPanel.ENCODING, defaultEncoding);
	}
	
	/**
	 * XMLファイルのエンコード名を変更します。<br>
	 * このときユーザーにエンコード名の入力をダイアログを使って促します。
	 * @param index  変更するJXDocumentのインデックス。
	 */
	public void alterEncodingProc(int index) {
		JXDocument jXDocument = (JXDocument)this.documentList.get(index);
		String previousEncoding = jXDocument.getEncoding();
		String encoding = showEncodingDialog(previousEncoding);
		// The undo record and the menu change happen only when the encoding actually changed.
		if (encoding != null && alterEncoding(index, encoding)) {
			jXDocument.getChangeHistoryManager().commit(new JXDocAlterEncodingRecord(encoding, previousEncoding));
			controller.changeMenuState(MODIFIED, MODIFIED);
		}
	}
	
	/**
	 * XMLファイルのエンコード名を変更します。
	 * @param index  変更するJXDocumentのインデックス。
	 * @param encoding  変更するエンコード名。
	 * @return  変更できた場合はtrue、そうでなければfalse。
	 */
	private boolean alterEncoding(int index, String encoding) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean result = false;
		JXDocument jXDocument = (JXDocument)this.documentList.get(index);
		// The DOM path is used only when the document view is active and the last parse succeeded;
		// otherwise the raw text is patched.
		if (jXDocument.getActive() == JXDocument.DOCUMENT && jXDocument.isParseSuccess()) {
			try {
				Transformer transformer = this.tFactory.newTransformer();
				DOMSource dSource = new DOMSource(jXDocument.getDocument());
				StringWriter writer = new StringWriter();
				StreamResult sResult = new StreamResult(writer);
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				// Setting ENCODING on the transformer makes the XML declaration in the output name
				// the new encoding.
				transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
				if (JXEConfiguration.getInstance().isIndentOutput()) {
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					// An indent width of 4, given through the Xalan output property, applies only
					// when indented output is configured.
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				} else {
					transformer.setOutputProperty(OutputKeys.INDENT, "no");
				}
				// DTD documents get a fixed DOCTYPE public and system id and keep their XML
				// declaration.
				if (jXDocument.getSchemaLanguage() == JXDocument.DTD) {
					transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JEPA//DTD JepaX 0.9//JA");
					transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "jepax09.dtd");
					transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				}
				transformer.transform(dSource, sResult);
				writer.flush();
				String content = writer.toString();
				// Both the content and the previous content are replaced, so the new serialization
				// becomes the baseline.
				jXDocument.setContent(content);
				jXDocument.setPreviousContent(content);
				result = true;
			} catch(Exception e) {
				log(propertyDepository.getString("line", "error_prefix")+e.toString());
			}
		} else {	//テキストを編集してエンコーディング名のみを変更
			String content = jXDocument.getContent();
			// Looks only inside the text before the first "?>", so an "encoding" word later in the
			// body is never touched.
			int limitIndex = content.indexOf("?>");
			if (limitIndex>-1) {
				String contentSubString = content.substring(0, limitIndex);
				int encIndex = contentSubString.indexOf("encoding");
				if (encIndex>-1) {
					// The value must be in double quotes. Single-quoted values are not found, and
					// the result stays false.
					int begin = contentSubString.indexOf("\"", encIndex);
					int end = contentSubString.indexOf("\"", begin+1);
					// The checks reject the -1 results. For the declaration version="1.0"
					// encoding="UTF-8", begin and end surround UTF-8, and only that text is
					// replaced.
					if (begin>encIndex && end>begin) {
						content = content.substring(0, begin+1) + encoding + content.substring(end);
						jXDocument.setContent(content);
						result = true;
					}
				}
			}
		}
		if (result) {
			// After either path succeeds, the stored encoding, the flags and the tab display are
			// updated together.
			jXDocument.setEncoding(encoding);
			jXDocument.setAltered(MODIFIED);
			jXDocument.setSaved(NEW_FILE);
			log(propertyDepository.getString("line", "alter_encoding_1")+encoding+" "+propertyDepository.getString("line", "alter_encoding_2"));
			frame.updateTabPanel(index);
		}
		return result;
	}
	
	/**
	 * ドキュメントのバリデートを行います。
	 * @param index  バリデートを行うJXDocumentのインデックス。
	 * @return  JXDocumentをXMLのバリデーションかけた結果。
	 */
	public boolean validateProc(int index) {
		boolean result = false;
		JXDocument jXDocument = (JXDocument)this.documentList.get(index);
		// The active view decides the target: the DOM is validated against its schema language,
		// and raw text through validateContent.
		if (jXDocument.getActive() == JXDocument.DOCUMENT) {
			result = validate(jXDocument.getDocument(), jXDocument.getSchemaLanguage(), true);
		} else {
			result = validate(jXDocument.getContent(), true);
		}
		return result;
	}
	
	/**
	 * Documentを指定のスキーマ言語でvalidateします。
	 * @param document  Document。
	 * @param schemaLanguage  スキーマ言語。
	 * @param verbose  詳細を出力する場合はtrue。
	 * @return  Documentをvalidateした結果。
	 */
	public boolean validate(Document document, int schemaLanguage, boolean verbose) {
		return this.validator.validateElement(document, schemaLanguage, verbose);
	}
	
	/**
	 * コンテンツのバリデートを行います。
	 * @param content  コンテンツ。
	 * @param verbose  詳細を出力する場合はtrue。
	 * @return  コンテンツをvalidateした結果。
	 */
	private boolean validate(String content, boolean verbose) {
		return this.validator.validateContent(content, verbose);
	}
	
	/**
	 * 任意の要素コンテントをバリデートするメソッドです。
	 * @param content		要素コンテント
	 * @param idSet		固有ID重複チェック用のIDの集合
	 * @param schemaLanguage  スキーマ言語。
	 * @param verbose		警告・エラーを表示させるか否か
	 * @return  バリデートを行った結果。
	 */
	public boolean validateElementContent(String content, Set idSet, int schemaLanguage, boolean verbose) {
		return this.validator.validateElementContent(content, idSet, schemaLanguage, verbose);
	}
	
	/**
	 * 既存のXMLファイルを保存します。
	 * @param jXDocument 保存する対象のJXDocumentオブジェクト。
	 */
	private void saveXmlFile(JXDocument jXDocument) {
		//内容をファイルに保存する
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean result = false;
		boolean renameResult = true;	//元ファイルのバックアップ取得結果
		String backUpFilePath = null;
		String path = jXDocument.getFilePath();
		String content = jXDocument.getContent();
		String encoding = jXDocument.getEncoding();
		// The path, content and encoding must all be present; otherwise nothing is written and a
		// failure is logged.
		if (path != null && content != null && encoding != null) {
			File backUpFile = new File(path);
			String ext = ".bak";
			int suffix = 1;
			// Only an existing, non-empty file is backed up. An empty or missing file is simply
			// overwritten and leaves backUpFilePath null.
			if (backUpFile.exists() && backUpFile.length() > 0) {
				backUpFilePath = path + ext;
				File backUpDestFile = new File(backUpFilePath);
				while (backUpDestFile.exists()) {
					// The first free backup name wins. The suffix is pre-incremented from 1, so
					// the names go path.bak, path_2.bak, path_3.bak and so on.
					backUpFilePath = path + "_" + (++suffix) + ext;
					backUpDestFile = new File(backUpFilePath);
				}
				// A failed rename stops the save, and the original file stays untouched.
				renameResult = backUpFile.renameTo(backUpDestFile);
				backUpFile = null;
				backUpDestFile = null;	//保存成功の場合は後に削除する必要あり
			}
			if (renameResult) {	//バックアップファイルリネーム成功
				BufferedWriter bw = null;
				try {
					// The content is written in the document's own encoding, matching the
					// declaration it carries.
					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), encoding));
					bw.write(content);
					bw.flush();
					result = true;
					log(propertyDepository.getString("line", "save_xml_file_success_1")+"\n\t"+
							propertyDepository.getString("line", "save_xml_file_success_2")+path+"\n\t"+
							propertyDepository.getString("line", "save_xml_file_success_3")+encoding);
				} catch(IOException ioe) {
					log(propertyDepository.getString("line", "save_xml_file_faild_2")+ioe.toString());
				} finally {
					if (bw != null) {
						try {
							// A close failure is ignored, because result has already been set
							// after the flush.
							bw.close();
						} catch (IOException e) {
						}
					}
				}
			}
			if (result) {
				// Only a completed write marks the document as saved and deletes the backup.
				jXDocument.setSaved(SAVED_FILE);
				if (backUpFilePath != null) {
					new File(backUpFilePath).delete();
				}
			} else if (renameResult) {
				// After a failed write, any partial file is deleted and the backup, if one exists,
				// is renamed back to the original path.
				File file = new File(path);
				if (file.exists()) {
					file.delete();		//ファイルが作成されている可能性のあるケースを考慮
				}
				if (backUpFilePath != null) {
					new File(backUpFilePath).renameTo(new File(path));
				}
			}
		} else {
			log(propertyDepository.getString("line", "save_xml_file_faild_1"));
		}
	}
	
	/**
	 * テンプレートファイルを読み込み、新規ドキュメントのタブとして作成します。
	 * @param fileName  テンプレートのファイル名。
	 * @param index  インデックス。
	 */
	public void createDocument(String fileName, int index) {
		if (this.frame != null) {
			JXEConfiguration configuration = JXEConfiguration.getInstance();
			// The template is resolved inside the configured template directory.
			String path = configuration.getTemplateFilePath()+File.separator+fileName;
			changeMenuState(MODIFIED, MODIFIED);
			// TEMPLATE_MODE gives the new document an empty path, so its first save goes through
			// the Save As flow.
			Thread thread = new Thread(new JXEDocumentLoader(new File(path), JXEDocumentLoader.TEMPLATE_MODE));
			thread.start();
		}
	}
	
	/**
	 * 指定したインデックスのJXDocumentをリストから削除します。<br>
	 * 削除前に保存されていない場合は、ユーザーに保存を促します。
	 * 操作をキャンセルした場合は、false が返ります。
	 * @param index  削除するJXDocumentオブジェクトのインデックス。
	 * @return  JXDocumentをリストから削除した結果。
	 */
	public boolean removeDocument(int index) {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean result = false;
		JXDocument jXDocument = (JXDocument)this.documentList.get(index);
		// An unsaved document triggers a YES/NO/CANCEL dialog. NO discards the changes, and YES
		// tries to save.
		if (!jXDocument.isSaved()) {
			int answer = JOptionPane.showConfirmDialog(null,
					propertyDepository.getString("label", "remove_document_dialog_label_text"),
					propertyDepository.getString("label", "remove_document_dialog_title_text"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			// Cancelling or closing the dialog keeps the document and returns false.
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return result;
			} else if (answer == JOptionPane.YES_OPTION) {
				overWriteXmlFile(index);
				// If the save failed or its chooser was cancelled, the document is kept.
				if (!jXDocument.isSaved()) {
					return result;
				}
			}
		}
		// The range check guards the removal itself. An out-of-range index would already have
		// thrown when documentList.get was called above.
		if (index > -1 && index < documentList.size()) {
			documentList.remove(index);
			result = true;
		}
		if (result) {
			log(propertyDepository.getString("line", "remove_document_success"));
		}
		// Closing the last document disables both menus.
		if (this.documentList.size()<=0) {
			changeMenuState(NOT_MODIFIED, NOT_MODIFIED);
		}
		return result;
	}
	
	/**
	 * 変更を取り消します。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param jXDocument  JXDocumentオブジェクト。
	 */
	public void undo(JTree tree, JXDocument jXDocument) {
		// The document's change history does the actual work against the tree; the controller only
		// refreshes the menus.
		jXDocument.undo(tree);
		changeMenuState(MODIFIED, MODIFIED);
	}
	
	/**
	 * 取り消した変更をやり直します。
	 * @param tree  JTreeクラスオブジェクト。
	 * @param jXDocument  JXDocumentオブジェクト。
	 */
	public void redo(JTree tree, JXDocument jXDocument) {
		jXDocument.redo(tree);
		changeMenuState(MODIFIED, MODIFIED);
	}
	
	/**
	 * アプリケーションを終了します。
	 */
	public void exit() {
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		boolean saved = true;
		// Stops at the first unsaved document; a single one is enough to switch to the save
		// prompt.
		for (Iterator it = this.documentList.iterator(); it.hasNext();) {
			JXDocument jXDocument = (JXDocument)it.next();
			if (!jXDocument.isSaved()) {
				saved = false;
				break;
			}
		}
		if (saved) {
			// When everything is saved, a plain YES/NO confirmation decides whether to exit.
			int answer = JOptionPane.showConfirmDialog(null,
					propertyDepository.getString("label", "exit_dialog_label_text_1"),
					propertyDepository.getString("label", "exit_dialog_title_text"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
		} else {
			int answer = JOptionPane.showConfirmDialog(null,
					propertyDepository.getString("label", "exit_dialog_label_text_2"),
					propertyDepository.getString("label", "exit_dialog_title_text"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
					JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
			// Cancel or close aborts the exit. NO exits without saving.
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return;
			} else if (answer == JOptionPane.YES_OPTION) {
				// Unsaved documents are saved in list order. The first one that stays unsaved,
				// because of a failure or a cancelled chooser, aborts the exit and leaves the
				// earlier saves in place.
				for (int i=0; i<this.documentList.size(); i++) {
					JXDocument jXDocument = (JXDocument)this.documentList.get(i);
					if (!jXDocument.isSaved()) {
						overWriteXmlFile(i);
						if (!jXDocument.isSaved()) {
							return;
						}
					}
				}
			}
		}
		System.exit(0);
	}
	
	/**
	 * XMLファイルを読み込むスレッドインナークラスです。
	 */
	class JXEDocumentLoader implements Runnable{
		/**
		 * This is an inner class, so it uses the outer frame, dbFactory, documentList and log
		 * directly.
		 */
		private JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		private File file;
		private boolean mode;
		/**
		 * Passed as the mode. true stores the file path in the new document; false, for templates,
		 * stores an empty path.
		 */
		public static final boolean NORMAL_MODE   = true;
		public static final boolean TEMPLATE_MODE = false;
		/**
		 * JXEDocumentLoaderクラスの唯一のコンストラクタです。
		 * @param	file	XMLファイルオブジェクト。
		 * @param	mode	テンプレートの場合はfalse、通常のロードの場合はtrue。
		 */
		public JXEDocumentLoader(File file, boolean mode) {
			this.file = file;
			this.mode = mode;
		}
		/**
		 * XMLファイルを読み込みます。<br>
		 */
		public void run() {
			// The progress UI is shown here and always hidden in the finally block, even when
			// loading fails.
			frame.setProgressBarVisible(true);
			JXEWaitingFrame.getInstance().setVisible(frame, true);
			try {
				if (!this.mode) {
					log(propertyDepository.getString("line", "document_loader_create_document"));
				} else {
					log(propertyDepository.getString("line", "document_loader_start"));
				}
				log(propertyDepository.getString("line", "document_loader_file_name")+this.file.getCanonicalPath());
				// The encoding is detected before the full read, and the real read then uses that
				// encoding.
				String encoding = getEncoding();
				log(propertyDepository.getString("line", "document_loader_encoding")+encoding);
				load(encoding);
			} catch(IOException ioe) {
				log(propertyDepository.getString("line", "document_loader_failed")+ioe.toString());
			} finally {
				frame.setProgressBarVisible(false);
				JXEWaitingFrame.getInstance().setVisible(frame, false);
			}
		}
		/**
		 * XMLファイルのエンコードを指定のエンコード群の中から探し出します。
		 * @return  エンコード名。見つからない場合は"UTF-16"。
		 */
		public String getEncoding() {
			String encoding = null;
			// Each known encoding is tried as a reading charset until one yields a declared
			// encoding. The declared name is returned, not the trial charset.
			for (int i=0; i<JXEEncodingPanel.ENCODING.length; i++) {
				encoding = searchEncoding(JXEEncodingPanel.ENCODING[i]);
				if (encoding != null) {
					break;
				}
			}
			if (encoding == null) {
				// UTF-16 is the fallback when no trial finds a declaration with an encoding value.
				encoding = "UTF-16";
			}
			return encoding;
		}
		/**
		 * XMLファイルを指定エンコードで読み込み、XML宣言からエンコード名を取得します。
		 * @param encoding  読み込みに用いるエンコード名。
		 * @return  XML宣言のエンコード名。見つからない場合はnull。
		 */
		private String searchEncoding(String encoding) {
			StringBuffer buffer = new StringBuffer();
			BufferedReader br = null;
			String line = null;
			boolean inXmlDeclaration = false;
			try {
				// An unsupported encoding name throws UnsupportedEncodingException, an
				// IOException; it is logged, and the search returns whatever was buffered.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), encoding));
				while ((line = br.readLine()) != null) {
					// Buffering starts at the line that contains "<?xml". Following lines are
					// trimmed and joined, so a declaration split over several lines becomes one
					// string.
					if (line.indexOf("<?xml")>-1) {
						inXmlDeclaration = true;
					}
					if (inXmlDeclaration) {
						buffer.append(line.trim());
					}
					if (inXmlDeclaration && line.indexOf("?>")>-1) {
						break;
					}
					// Any line with "/>" also ends the scan, even before a declaration, so files
					// without a declaration are not read to the end.
					if (line.indexOf("/>")>-1) {
						break;
					}
				}
			} catch(IOException ioe) {
				log(propertyDepository.getString("line", "document_loader_failed")+ioe.toString());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}
			String encodingResult = null;
			// The value is taken from the first two double quotes after "encoding". For the
			// declaration version="1.0" encoding="UTF-8", the result is UTF-8. A file read with
			// the wrong charset usually shows no "<?xml" and gives null.
			int encIndex = buffer.indexOf("encoding");
			if (encIndex>-1) {
				int begin = buffer.indexOf("\"", encIndex);
				int end = buffer.indexOf("\"", begin+1);
				if (begin>encIndex && end>begin) {
					encodingResult = buffer.substring(begin+1, end).trim();
				}
			}
			return encodingResult;
		}
		/**
		 * XMLデータを読み込み、タブを作成します。<br>
		 * @param encoding  エンコード。
		 */
		private void load(String encoding) {
			BufferedReader br = null;
			String line = null;
			try {
				// Each line is appended with "\n", so line endings become "\n" and the text always
				// ends with one.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), encoding));
				StringBuffer buffer = new StringBuffer();
				while ((line = br.readLine()) != null) {
					buffer.append(line);
					buffer.append("\n");
				}
				JXDocument jXDocument = new JXDocument();
				// The DOM starts as an empty Document; the file's text is kept as the document
				// content.
				jXDocument.setDocument(dbFactory.newDocumentBuilder().newDocument());
				// Normal loads store the canonical path. Templates store an empty path, so the
				// document has no file of its own.
				if (this.mode) {
					jXDocument.setFilePath(this.file.getCanonicalPath());
				} else {
					jXDocument.setFilePath("");
				}
				String content = buffer.toString();
				jXDocument.setContent(content);
				jXDocument.setPreviousContent(content);
				jXDocument.setEncoding(encoding);
				// The schema language comes from the document's own detection, run after the
				// content has been set.
				jXDocument.setSchemaLanguage(jXDocument.getApplicableSchemaLanguage());
				// Marked as saved even for templates, so closing an untouched template does not
				// prompt.
				jXDocument.setSaved(SAVED_FILE);
				// The document joins the list before its tab is created, so the tab index and list
				// index line up.
				documentList.add(jXDocument);
				frame.createTab(jXDocument);
			} catch(IOException ioe) {
				log(propertyDepository.getString("line", "document_loader_failed")+ioe.toString());
			} catch (ParserConfigurationException pce) {
				log(propertyDepository.getString("line", "document_loader_failed")+pce.toString());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
