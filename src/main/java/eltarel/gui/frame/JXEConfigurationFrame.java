/*
 * Builds and runs a modal settings dialog, created once and reused, whose five tabs edit node
 * panel colours, source text colours, input area heights and font, validation files with an
 * exception element table, and several yes/no options. Each time the dialog is shown it reloads
 * the shared JXEConfiguration and copies every value into the widgets, and from then on the
 * widgets alone hold the edited values. The OK button copies the widgets back into the
 * configuration, saves it and asks the controller to apply it. Cancel and the window close button
 * only hide the dialog, so unsaved edits are overwritten the next time it is shown. One action
 * listener dispatches on the event source, and a separate listener per row handles each node panel
 * colour button.
 */
package eltarel.gui.frame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import eltarel.JXEConfiguration;
import eltarel.JXEController;
import eltarel.gui.JXDocElementObjectFactory;
import eltarel.gui.icon.JXEIconDepository;
import eltarel.properties.JXEPropertyDepository;

import org.w3c.dom.Document;

/**
 * 設定ダイアログ
 */
public class JXEConfigurationFrame{

	//インスタンス
	private static JXEConfigurationFrame configurationFrame = null;
	//管理部
	private JXEController controller;
	//設定
	private JXEConfiguration configuration;
	//表検証例外要素
	private DefaultTableModel validationExceptionElementTableModel;

/*
     フレーム
*/	
	private JDialog dialog = new JDialog();

/*
     ボタン
*/
	//原文字色
	private JButton button_elementColor;
	/**
	 * Together with button_elementColor above, these six buttons each open a colour chooser for
	 * one kind of source text; the matching sample label keeps the chosen colour until OK reads
	 * it.
	 */
	private JButton button_attributeColor;
	private JButton button_plainColor; 
	private JButton button_commentColor; 
	private JButton button_cDATASectionColor; 
	private JButton button_processingInstructionColor;
	//キャンセル
	private JButton button_cancel;
	//既定値
	private JButton button_reset;
	//決定
	private JButton button_ok;
	//テンプレートファイル
	private JButton templateFileButton;
	//DTDファイル
	private JButton dtdFileButton;
	//XSDファイル
	private JButton xsdFileButton;
	//自動検証例外要素追加
	private JButton appendValidationExceptionElementButton;
	//自動検証例外要素編集
	private JButton editValidationExceptionElementButton;
	//自動検証例外要素削除
	private JButton removeValidationExceptionElementButton;

/*
     コンボボックス
*/
	//フォント名
	private JComboBox fontNameComboBox;
	//自動妥当性検査
	private JComboBox autoValidationComboBox;
	//出力時に字下げ
	private JComboBox indentOutputComboBox;
	//モノRuby
	private JComboBox monoRubyComboBox;
	//rtのテキストノード削除
	private JComboBox removeRtTextNodeComboBox;
	//Ruby文字列
	private JComboBox rubyStringComboBox;
	//テキストノードを複製
	private JComboBox copyTextNodeComboBox;
	//テンプレートを選択できるようにする
	private JComboBox useTemplateSelectionComboBox;
	//数式表示ボタン
	private JComboBox showMathButtonComboBox;

/*
     ラベル
*/
	//原文字色のサンプル
	private JLabel label_elementColorSample;
	/**
	 * These sample labels, with label_elementColorSample above, carry the source colours only as
	 * their background; applyConfiguration fills them and the OK branch reads them back.
	 */
	private JLabel label_attributeColorSample;
	private JLabel label_plainColorSample;
	private JLabel label_commentColorSample;
	private JLabel label_cDATASectionColorSample;
	private JLabel label_processingInstructionColorSample;

/*
     テーブル
*/
	//表検証例外要素
	private JTable validationExceptionElementTable;  
	
/*
     パネル
*/
	//テキスト成分
	private JPanel textComponentPanel; 
	//Deoパネル色
	private JPanel nodePanelColorPanel;
	//自動検証
	private JPanel validationSelectionPanel; 
	//その他
	private JPanel otherSelectionPanel; 
	//原文字色
	private JPanel sourceCharacterColorPanel; 

/*
     タブ式ペイン
*/
	private JTabbedPane tabbedPane;

/*
     テキストフィールド
*/
	//テンプレートファイル
	private JTextField templateFileTextField; 
	//DTDファイル
	private JTextField dtdFileTextField; 
	//XSDファイル
	private JTextField xsdFileTextField; 

/*
     スピンダイアル
*/
	//段落
	private JSpinner paragraphHeightSpinner; 
	//整形済みテキスト
	private JSpinner preformattedTextHeightSpinner; 
	//題目
	private JSpinner titleHeightSpinner; 
	//div名
	private JSpinner divNameHeightSpinner; 
	//表セル
	private JSpinner tableCellHeightSpinner; 
	//その他
	private JSpinner otherHeightSpinner; 
	
	//フォントサイズ
	private JSpinner fontSizeSpinner; 
	
/*
     スピンダイアルモデル
*/	
	//段落
	private SpinnerNumberModel paragraphHeightSpinnerModel;
	//整形済みテキスト
	private SpinnerNumberModel preformattedTextHeightSpinnerModel;
	//題目
	private SpinnerNumberModel titleHeightSpinnerModel;
	//div名
	private SpinnerNumberModel divNameHeightSpinnerModel;
	//表セル
	private SpinnerNumberModel tableCellHeightSpinnerModel;
	//その他
	private SpinnerNumberModel otherHeightSpinnerModel;
	//フォントサイズ
	private SpinnerNumberModel fontSizeSpinnerModel;
	
/*
     マップ
*/
	private Map nodePanelColorMap = new HashMap();

/*
     配列
*/	
	private String[] autoValidationItems;
	/**
	 * Like autoValidationItems above, each array holds the localized yes label at index 0 and the
	 * no label at index 1. applyConfiguration selects index 0 for true, and the OK branch turns a
	 * selection equal to index 0 into true and anything else into false.
	 */
	private String[] indentOutputItems;
	private String[] monoRubyItems;
	private String[] removeRtTextNodeItems;
	private String[] rubyStringItems;
	private String[] copyTextNodeItems;
	private String[] useTemplateSelectionItems;
	private String[] showMathButtonItems;
	
/*
     リスナー
*/	
	private JXEConfFrameActionListener actionListener = new JXEConfFrameActionListener();
	/**
	 * One action listener instance serves all fifteen fixed buttons and tells them apart by event
	 * source; the window adapter routes the close button through cancel.
	 */
	private JXEConfFrameWindowAdapter windowAdapter = new JXEConfFrameWindowAdapter();

/*
     コンストラクタ
*/	
	private JXEConfigurationFrame(){
		//配列の作成
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		// The yes/no arrays must exist before createGUI runs, because the combo boxes are built
		// from them there.
		autoValidationItems = new String[] 
			{
				propertyDepository.getString("label", "auto_validation_items_yes"),
				propertyDepository.getString("label", "auto_validation_items_no")
			};
		indentOutputItems = new String[] 
			{
				propertyDepository.getString("label", "indent_output_items_yes"),
				propertyDepository.getString("label", "indent_output_items_no")
			};
		monoRubyItems = new String[]
			{
				propertyDepository.getString("label", "mono_ruby_items_yes"),
				propertyDepository.getString("label", "mono_ruby_items_no")
			};
		removeRtTextNodeItems = new String[]
			{
				propertyDepository.getString("label", "remove_rt_text_node_items_yes"),
				propertyDepository.getString("label", "remove_rt_text_node_items_no")
			};
		rubyStringItems = new String[] 
			{
				propertyDepository.getString("label", "ruby_string_items_yes"),
				propertyDepository.getString("label", "ruby_string_items_no")
			};
		copyTextNodeItems = new String[] 
			{
				propertyDepository.getString("label", "copy_text_node_items_yes"),
				propertyDepository.getString("label", "copy_text_node_items_no")
			};
		useTemplateSelectionItems = new String[] 
			{
				propertyDepository.getString("label", "use_template_selection_items_yes"),
				propertyDepository.getString("label", "use_template_selection_items_no")
			};
		showMathButtonItems = new String[] 
			{
				propertyDepository.getString("label", "show_math_button_items_yes"),
				propertyDepository.getString("label", "show_math_button_items_no")
			};
		//GUI作成
		createGUI();
	}

/*
     インスタンス生成
*/	
	public static JXEConfigurationFrame getInstance(JXEController controller){
		// The dialog and all its widgets are built only on the first call; later calls reuse them,
		// so values left in the widgets remain until the next setVisible(true) reloads the
		// configuration.
		if(configurationFrame == null){
			configurationFrame = new JXEConfigurationFrame();
		}
		// The controller is replaced on every call, so the OK button notifies whichever controller
		// requested the instance last.
		configurationFrame.setController(controller);
		return configurationFrame;
	}

/*
     管理部の設定
*/	
	private void setController(JXEController controller){
		this.controller = controller;
	}

/*
     画面作成
*/	
	public void createGUI(){
	
		// index counts grid rows in the node panel colour tab and ends one past the last node row,
		// where the filler strut is placed.
		int index;
	
		//プロパティデポジトリ
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		
		//タイトルの設定
		dialog.setTitle(propertyDepository.getString("label", "configuration_title"));
		 
		// createGUI runs from the private constructor and lays out the tabbed pane above a row
		// holding the Cancel, Reset and OK buttons in the dialog's content pane.
		Container cnt = dialog.getContentPane();		

		//タブペインの設置
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		// Installs the basic tabbed pane UI delegate in place of the one supplied by the current
		// look and feel.
		tabbedPane.setUI(new BasicTabbedPaneUI());
		//節パネルカラーペインの登録
		nodePanelColorPanel = new JPanel();		
		JScrollPane scrollPane_nodePanel = new JScrollPane(nodePanelColorPanel);
		// Each scroll-bar arrow step moves this tab's view by 25 pixels.
		scrollPane_nodePanel.getVerticalScrollBar().setUnitIncrement(25);
		// Tabs are added in display order: node panel colours, source colours, input, validation,
		// then misc.
		tabbedPane.add(propertyDepository.getString("label", "editor_panel_color_tab_text"), scrollPane_nodePanel);
		//節パネルカラーペイン
		GridBagLayout gb_nodePanel = new GridBagLayout();
		nodePanelColorPanel.setLayout(gb_nodePanel);
		GridBagConstraints c_nodePanel = new GridBagConstraints();
		// The same constraints object is reused for every cell. GridBagLayout.setConstraints
		// stores a copy, and any field not set again keeps its value from the previous cell.
		c_nodePanel.insets = new Insets(1,5,1,5);
		index = 0;
		Component strut_nodePanel = Box.createVerticalStrut(1);
		JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
		// One row is built for each node name the element factory reports, in that set's iteration
		// order, which is therefore also the row order on screen.
		Set nodeNameSet = deoFactory.getNodeNameSet();
		Iterator it = nodeNameSet.iterator();
		while(it.hasNext()){
			String nodeName = (String)it.next();
			JLabel nameLabel = new JLabel(deoFactory.getDispNameByNodeName(nodeName));
			// The blank text only gives the sample label a width. The colour is carried by its
			// background, which setOpaque(true) is needed to paint.
			JLabel colorLabel = new JLabel("                        ");
			colorLabel.setOpaque(true);
			colorLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			JButton nodePanelColorButton = new JButton(propertyDepository.getString("label", "change_button_label_text")); 
			// Each row gets its own listener bound to that row's name and sample labels, so a
			// chosen colour lands only in that row's sample.
			nodePanelColorButton.addActionListener(new JXENodePanelColorActionListener(nameLabel,colorLabel));
			// nodePanelColorMap links the node name to its sample label. applyConfiguration and
			// the OK branch walk these keys to move colours between the configuration and the
			// labels, so a node absent from this map is neither read nor written by the dialog.
			nodePanelColorMap.put(nodeName, colorLabel);
			//節ラベル
			c_nodePanel.gridx = 0;
			// Column 0 holds the node's display name from the factory, left-aligned at its
			// preferred size.
			c_nodePanel.gridy = index;
			c_nodePanel.fill = GridBagConstraints.NONE;
			c_nodePanel.anchor = GridBagConstraints.WEST;		
			c_nodePanel.weightx = 0;
			c_nodePanel.weighty = 0;
			gb_nodePanel.setConstraints(nameLabel, c_nodePanel);
			nodePanelColorPanel.add(nameLabel);
			//サンプル
			c_nodePanel.gridx = 1;
			c_nodePanel.gridy = index;
			c_nodePanel.fill = GridBagConstraints.HORIZONTAL;
			c_nodePanel.anchor = GridBagConstraints.WEST;		
			// The sample column takes all spare width, with weight 100 against 0 for the other two
			// columns, and stretches horizontally.
			c_nodePanel.weightx = 100;
			c_nodePanel.weighty = 0;
			gb_nodePanel.setConstraints(colorLabel, c_nodePanel);
			nodePanelColorPanel.add(colorLabel);
			//ボタン
			c_nodePanel.gridx = 2;
			// gridy = index++ places the button on the current row and then advances index, so the
			// next node starts on a new row; after three nodes index is 3, which is where the
			// strut below goes.
			c_nodePanel.gridy = index++;
			c_nodePanel.fill = GridBagConstraints.NONE;
			c_nodePanel.anchor = GridBagConstraints.WEST;		
			c_nodePanel.weightx = 0.0;
			c_nodePanel.weighty = 0.0;
			gb_nodePanel.setConstraints(nodePanelColorButton, c_nodePanel);
			nodePanelColorPanel.add(nodePanelColorButton);
		}
		// The filler strut sits one row below the last node with both weights at 100. It soaks up
		// the spare space so the rows stay at the top-left instead of being centred by
		// GridBagLayout.
		c_nodePanel.gridx = 0;
		c_nodePanel.gridy = index;
		c_nodePanel.fill = GridBagConstraints.BOTH;
		c_nodePanel.anchor = GridBagConstraints.WEST;		
		c_nodePanel.weightx = 100;
		c_nodePanel.weighty = 100;
		gb_nodePanel.setConstraints(strut_nodePanel, c_nodePanel);
		nodePanelColorPanel.add(strut_nodePanel);
		//原文字色ペインの登録
		sourceCharacterColorPanel = new JPanel();
		JScrollPane scrollPane_source = new JScrollPane(sourceCharacterColorPanel);
		scrollPane_source.getVerticalScrollBar().setUnitIncrement(25);
		tabbedPane.add(propertyDepository.getString("label", "source_code_color_tab_text"), scrollPane_source);
		//原文字色ペイン
		JLabel label_elementColor 					= new JLabel(propertyDepository.getString("label", "element_color_label_text"));
		JLabel label_attributeColor 				= new JLabel(propertyDepository.getString("label", "attribute_color_label_text"));
		JLabel label_plainColor 					= new JLabel(propertyDepository.getString("label", "plain_color_label_text"));
		JLabel label_commentColor 					= new JLabel(propertyDepository.getString("label", "comment_color_label_text"));
		JLabel label_cDATASectionColor 				= new JLabel(propertyDepository.getString("label", "cdata_section_color_label_text"));
		JLabel label_processingInstructionColor 	= new JLabel(propertyDepository.getString("label", "processing_instruction_color_label_text"));
		// A single space keeps each sample label from collapsing to zero size. Its height follows
		// the text, and its width comes from the horizontal fill in the middle column.
		label_elementColorSample = new JLabel(" ");
		label_elementColorSample.setOpaque(true);
		label_elementColorSample.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		label_attributeColorSample = new JLabel(" ");
		label_attributeColorSample.setOpaque(true);
		label_attributeColorSample.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		label_plainColorSample = new JLabel(" ");
		label_plainColorSample.setOpaque(true);
		label_plainColorSample.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		label_commentColorSample = new JLabel(" ");
		label_commentColorSample.setOpaque(true);
		label_commentColorSample.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		label_cDATASectionColorSample = new JLabel(" ");
		label_cDATASectionColorSample.setOpaque(true);
		label_cDATASectionColorSample.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		label_processingInstructionColorSample = new JLabel(" ");
		label_processingInstructionColorSample.setOpaque(true);
		label_processingInstructionColorSample.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		// All six change buttons carry the same text, so actionPerformed must tell them apart by
		// object identity rather than by label.
		button_elementColor = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		button_attributeColor = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		button_plainColor = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		button_commentColor = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		button_cDATASectionColor = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		button_processingInstructionColor = new JButton(propertyDepository.getString("label", "change_button_label_text"));

		Component strut_source = Box.createVerticalStrut(1);
		GridBagLayout gb_source = new GridBagLayout();
		sourceCharacterColorPanel.setLayout(gb_source);
		GridBagConstraints c_source = new GridBagConstraints();
		c_source.insets = new Insets(1,5,1,5);
		//要素
		c_source.gridx = 0;
		c_source.gridy = 0;
		c_source.fill = GridBagConstraints.NONE;
		c_source.anchor = GridBagConstraints.WEST;		
		c_source.weightx = 0;
		c_source.weighty = 0;
		gb_source.setConstraints(label_elementColor, c_source);
		sourceCharacterColorPanel.add(label_elementColor);
		//属性
		c_source.gridx = 0;
		c_source.gridy = 1;
		gb_source.setConstraints(label_attributeColor, c_source);
		sourceCharacterColorPanel.add(label_attributeColor);
		//地の文
		c_source.gridx = 0;
		c_source.gridy = 2;
		gb_source.setConstraints(label_plainColor, c_source);
		sourceCharacterColorPanel.add(label_plainColor);
		//コメント
		c_source.gridx = 0;
		c_source.gridy = 3;
		gb_source.setConstraints(label_commentColor, c_source);
		sourceCharacterColorPanel.add(label_commentColor);
		//CDATA節
		c_source.gridx = 0;
		c_source.gridy = 4;
		gb_source.setConstraints(label_cDATASectionColor, c_source);
		sourceCharacterColorPanel.add(label_cDATASectionColor);
		//処理命令
		c_source.gridx = 0;
		c_source.gridy = 5;
		gb_source.setConstraints(label_processingInstructionColor, c_source);
		sourceCharacterColorPanel.add(label_processingInstructionColor);
		//サンプル
		c_source.gridx = 1;
		// Column 1 holds the samples in the same row order, filled horizontally with weight 80 so
		// they take the spare width.
		c_source.gridy = 0;
		c_source.fill = GridBagConstraints.HORIZONTAL;
		c_source.anchor = GridBagConstraints.WEST;		
		c_source.weightx = 80;
		c_source.weighty = 0;
		gb_source.setConstraints(label_elementColorSample, c_source);
		sourceCharacterColorPanel.add(label_elementColorSample);
		c_source.gridx = 1;
		c_source.gridy = 1;
		gb_source.setConstraints(label_attributeColorSample, c_source);
		sourceCharacterColorPanel.add(label_attributeColorSample);
		c_source.gridx = 1;
		c_source.gridy = 2;
		gb_source.setConstraints(label_plainColorSample, c_source);
		sourceCharacterColorPanel.add(label_plainColorSample);
		c_source.gridx = 1;
		c_source.gridy = 3;
		gb_source.setConstraints(label_commentColorSample, c_source);
		sourceCharacterColorPanel.add(label_commentColorSample);
		c_source.gridx = 1;
		c_source.gridy = 4;
		gb_source.setConstraints(label_cDATASectionColorSample, c_source);
		sourceCharacterColorPanel.add(label_cDATASectionColorSample);
		c_source.gridx = 1;
		c_source.gridy = 5;
		gb_source.setConstraints(label_processingInstructionColorSample, c_source);
		sourceCharacterColorPanel.add(label_processingInstructionColorSample);
		//ボタン
		c_source.gridx = 2;
		c_source.gridy = 0;
		c_source.fill = GridBagConstraints.NONE;
		c_source.anchor = GridBagConstraints.WEST;		
		c_source.weightx = 0;
		c_source.weighty = 0;
		gb_source.setConstraints(button_elementColor, c_source);
		sourceCharacterColorPanel.add(button_elementColor);
		c_source.gridx = 2;
		c_source.gridy = 1;
		gb_source.setConstraints(button_attributeColor, c_source);
		sourceCharacterColorPanel.add(button_attributeColor);
		c_source.gridx = 2;
		c_source.gridy = 2;
		gb_source.setConstraints(button_plainColor, c_source);
		sourceCharacterColorPanel.add(button_plainColor);
		c_source.gridx = 2;
		c_source.gridy = 3;
		gb_source.setConstraints(button_commentColor, c_source);
		sourceCharacterColorPanel.add(button_commentColor);
		c_source.gridx = 2;
		c_source.gridy = 4;
		gb_source.setConstraints(button_cDATASectionColor, c_source);
		sourceCharacterColorPanel.add(button_cDATASectionColor);
		c_source.gridx = 2;
		c_source.gridy = 5;
		gb_source.setConstraints(button_processingInstructionColor, c_source);
		sourceCharacterColorPanel.add(button_processingInstructionColor);
		//余白
		c_source.gridx = 0;
		c_source.gridy = 6;
		c_source.fill = GridBagConstraints.BOTH;
		c_source.anchor = GridBagConstraints.WEST;		
		c_source.weightx = 100;
		c_source.weighty = 100;
		gb_source.setConstraints(strut_source, c_source);
		sourceCharacterColorPanel.add(strut_source);

		//入力部モデルペインの登録
		textComponentPanel = new JPanel();
		// Unlike the two colour tabs, this tab is added directly, without a scroll pane.
		tabbedPane.add(propertyDepository.getString("label", "input_tab_text"), textComponentPanel);
		//入力部モデルペイン
		JLabel heightLabel 						= new JLabel(propertyDepository.getString("label", "height_label_text"));
		JLabel paragraphHeightLabel 			= new JLabel(propertyDepository.getString("label", "paragraph_height_label_text"));
		JLabel preformattedTextHeightLabel 		= new JLabel(propertyDepository.getString("label", "preformatted_text_height_label_text"));
		JLabel titleHeightLabel 				= new JLabel(propertyDepository.getString("label", "title_height_label_text"));
		JLabel divNameHeightLabel 				= new JLabel(propertyDepository.getString("label", "div_name_height_label_text"));
		JLabel tableCellHeightLabel 			= new JLabel(propertyDepository.getString("label", "table_cell_height_label_text"));
		JLabel miscHeightLabel					= new JLabel(propertyDepository.getString("label", "misc_height_label_text"));
		JLabel fontNameLabel		 			= new JLabel(propertyDepository.getString("label", "font_name_label_text"));
		JLabel fontSizeLabel                    = new JLabel(propertyDepository.getString("label", "font_size_label_text"));
		//段落
		paragraphHeightSpinnerModel = new SpinnerNumberModel(250, 30, 1000, 1);
		paragraphHeightSpinner = new JSpinner(paragraphHeightSpinnerModel);
		//整形済みテキスト
		preformattedTextHeightSpinnerModel = new SpinnerNumberModel(250, 30, 1000, 1);
		preformattedTextHeightSpinner = new JSpinner(preformattedTextHeightSpinnerModel);
		//題目
		titleHeightSpinnerModel = new SpinnerNumberModel(40, 30, 1000, 1);
		titleHeightSpinner = new JSpinner(titleHeightSpinnerModel);
		//div名
		divNameHeightSpinnerModel = new SpinnerNumberModel(40, 30, 1000, 1);
		divNameHeightSpinner = new JSpinner(divNameHeightSpinnerModel);
		//表セル
		tableCellHeightSpinnerModel = new SpinnerNumberModel(40, 30, 1000, 1);
		tableCellHeightSpinner = new JSpinner(tableCellHeightSpinnerModel);
		//その他
		otherHeightSpinnerModel = new SpinnerNumberModel(40, 30, 1000, 1);
		otherHeightSpinner = new JSpinner(otherHeightSpinnerModel);
        //フォント名
        fontNameComboBox = new JComboBox(new DefaultComboBoxModel(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        fontNameComboBox.insertItemAt(propertyDepository.getString("label", "initial_font_option_text"),0);
        //フォントサイズ
		fontSizeSpinnerModel = new SpinnerNumberModel(12, 1, 30, 1);
		fontSizeSpinner = new JSpinner(fontSizeSpinnerModel);

		// The six height rows share one unit label key and the font size row uses another. The
		// font name row gets no unit label, which is why row 7 has nothing in column 2.
		JLabel otherHeightUnitLabel 			= new JLabel(propertyDepository.getString("label", "unit_pixel_label_text"));
		JLabel paragraphHeightUnitLabel			= new JLabel(propertyDepository.getString("label", "unit_pixel_label_text"));
		JLabel preformattedTextHeightUnitLabel 	= new JLabel(propertyDepository.getString("label", "unit_pixel_label_text"));
		JLabel titleHeightUnitLabel 			= new JLabel(propertyDepository.getString("label", "unit_pixel_label_text"));
		JLabel divNameHeightUnitLabel 			= new JLabel(propertyDepository.getString("label", "unit_pixel_label_text"));
		JLabel tableCellHeightUnitLabel 		= new JLabel(propertyDepository.getString("label", "unit_pixel_label_text"));
		JLabel fontSizeUnitLabel                = new JLabel(propertyDepository.getString("label", "unit_point_label_text"));

		Component strut_text = Box.createVerticalStrut(1);
		GridBagLayout gb_text = new GridBagLayout();
		textComponentPanel.setLayout(gb_text);
		GridBagConstraints c_text = new GridBagConstraints();
		c_text.insets = new Insets(1,5,1,5);
		//高さ
		c_text.gridx = 0;
		c_text.gridy = 0;
		c_text.fill = GridBagConstraints.BOTH;
		c_text.anchor = GridBagConstraints.WEST;		
		c_text.weightx = 0;
		c_text.weighty = 0;
		gb_text.setConstraints(heightLabel, c_text);
		textComponentPanel.add(heightLabel);
		//段落
		c_text.gridx = 0;
		c_text.gridy = 1;
		gb_text.setConstraints(paragraphHeightLabel, c_text);
		textComponentPanel.add(paragraphHeightLabel);
		//整形済みテキスト
		c_text.gridx = 0;
		c_text.gridy = 2;
		gb_text.setConstraints(preformattedTextHeightLabel, c_text);
		textComponentPanel.add(preformattedTextHeightLabel);
		//題目
		c_text.gridx = 0;
		c_text.gridy = 3;
		gb_text.setConstraints(titleHeightLabel, c_text);
		textComponentPanel.add(titleHeightLabel);
		//div名
		c_text.gridx = 0;
		c_text.gridy = 4;
		gb_text.setConstraints(divNameHeightLabel, c_text);
		textComponentPanel.add(divNameHeightLabel);
		//表セル
		c_text.gridx = 0;
		c_text.gridy = 5;
		gb_text.setConstraints(tableCellHeightLabel, c_text);
		textComponentPanel.add(tableCellHeightLabel);
		//その他
		c_text.gridx = 0;
		c_text.gridy = 6;
		gb_text.setConstraints(miscHeightLabel, c_text);
		textComponentPanel.add(miscHeightLabel);
		//フォント名
		c_text.gridx = 0;
		c_text.gridy = 7;
		gb_text.setConstraints(fontNameLabel, c_text);
		textComponentPanel.add(fontNameLabel);
		//フォントサイズ
		c_text.gridx = 0;
		c_text.gridy = 8;
		gb_text.setConstraints(fontSizeLabel, c_text);
		textComponentPanel.add(fontSizeLabel);

		//スピナー 段落
		c_text.gridx = 1;
		c_text.gridy = 1;
		c_text.fill = GridBagConstraints.BOTH;
		c_text.anchor = GridBagConstraints.WEST;		
		c_text.weightx = 0;
		c_text.weighty = 0;
		gb_text.setConstraints(paragraphHeightSpinner, c_text);
		textComponentPanel.add(paragraphHeightSpinner);
		//整形済みテキスト
		c_text.gridx = 1;
		c_text.gridy = 2;
		gb_text.setConstraints(preformattedTextHeightSpinner, c_text);
		textComponentPanel.add(preformattedTextHeightSpinner);
		//題目
		c_text.gridx = 1;
		c_text.gridy = 3;
		gb_text.setConstraints(titleHeightSpinner, c_text);
		textComponentPanel.add(titleHeightSpinner);
		//div名
		c_text.gridx = 1;
		c_text.gridy = 4;
		gb_text.setConstraints(divNameHeightSpinner, c_text);
		textComponentPanel.add(divNameHeightSpinner);
		//表セル
		c_text.gridx = 1;
		c_text.gridy = 5;
		gb_text.setConstraints(tableCellHeightSpinner, c_text);
		textComponentPanel.add(tableCellHeightSpinner);
		//その他
		c_text.gridx = 1;
		c_text.gridy = 6;
		gb_text.setConstraints(otherHeightSpinner, c_text);
		textComponentPanel.add(otherHeightSpinner);
		//フォント名
		c_text.gridx = 1;
		c_text.gridy = 7;
		gb_text.setConstraints(fontNameComboBox, c_text);
		textComponentPanel.add(fontNameComboBox);
		//フォントサイズ
		c_text.gridx = 1;
		c_text.gridy = 8;
		gb_text.setConstraints(fontSizeSpinner, c_text);
		textComponentPanel.add(fontSizeSpinner);
		
		//単位ラベル 段落
		c_text.gridx = 2;
		c_text.gridy = 1;
		c_text.fill = GridBagConstraints.BOTH;
		c_text.anchor = GridBagConstraints.WEST;		
		c_text.weightx = 100;
		c_text.weighty = 0;
		gb_text.setConstraints(paragraphHeightUnitLabel, c_text);
		textComponentPanel.add(paragraphHeightUnitLabel);
		//整形済みテキスト
		c_text.gridx = 2;
		c_text.gridy = 2;
		gb_text.setConstraints(preformattedTextHeightUnitLabel, c_text);
		textComponentPanel.add(preformattedTextHeightUnitLabel);
		//題目
		c_text.gridx = 2;
		c_text.gridy = 3;
		gb_text.setConstraints(titleHeightUnitLabel, c_text);
		textComponentPanel.add(titleHeightUnitLabel);
		//div名
		c_text.gridx = 2;
		c_text.gridy = 4;
		gb_text.setConstraints(divNameHeightUnitLabel, c_text);
		textComponentPanel.add(divNameHeightUnitLabel);
		//表セル
		c_text.gridx = 2;
		c_text.gridy = 5;
		gb_text.setConstraints(tableCellHeightUnitLabel, c_text);
		textComponentPanel.add(tableCellHeightUnitLabel);
		//その他
		c_text.gridx = 2;
		c_text.gridy = 6;
		gb_text.setConstraints(otherHeightUnitLabel, c_text);
		textComponentPanel.add(otherHeightUnitLabel);
    	//フォントサイズ
		c_text.gridx = 2;
		c_text.gridy = 8;
		gb_text.setConstraints(fontSizeUnitLabel, c_text);
		textComponentPanel.add(fontSizeUnitLabel);

		//余白
		c_text.gridx = 0;
		c_text.gridy = 9;
		c_text.fill = GridBagConstraints.BOTH;
		c_text.anchor = GridBagConstraints.WEST;		
		c_text.weightx = 100;
		c_text.weighty = 100;
		gb_text.setConstraints(strut_text, c_text);
		textComponentPanel.add(strut_text);

		//検証ペインの登録
		validationSelectionPanel = new JPanel();
		tabbedPane.add(propertyDepository.getString("label", "validation_tab_text"), validationSelectionPanel);
		//検証ペイン
		JLabel templateFileLabel 					= new JLabel(propertyDepository.getString("label", "template_dir_label_text"));
		JLabel dtdFileLabel     					= new JLabel(propertyDepository.getString("label", "dtd_file_label_text"));
		JLabel xsdFileLabel    						= new JLabel(propertyDepository.getString("label", "xsd_file_label_text"));
		JLabel autoValidationLabel 					= new JLabel(propertyDepository.getString("label", "auto_validation_label_text"));
		JLabel validationExceptionElementNameLabel 	= new JLabel(propertyDepository.getString("label", "auto_validation_exception_element_name_label_text"));
		// The three path fields are read-only. A path changes only through its change button's
		// file chooser, and the OK branch copies the field text back to the configuration.
		templateFileTextField 						= new JTextField(""); 
		templateFileTextField.setEditable(false);
		dtdFileTextField 							= new JTextField(""); 
		dtdFileTextField.setEditable(false);
		xsdFileTextField 							= new JTextField(""); 
		xsdFileTextField.setEditable(false);
		// The model has two columns, element name then namespace, and starts with zero rows.
		// applyConfiguration and the add button fill it, and the OK branch copies every row back.
		validationExceptionElementTableModel = new DefaultTableModel(new String[]{propertyDepository.getString("label", "element_name_header_label_text"),
											 propertyDepository.getString("label", "namespace_header_label_text")}
																								, 0);
		validationExceptionElementTable = new JTable(validationExceptionElementTableModel);
		// Single selection makes getSelectedRow name the one row that the edit and delete buttons
		// act on.
		validationExceptionElementTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Removing the default editor for Object, the class every DefaultTableModel column
		// reports, leaves the cells with no inline editor. Rows therefore change only through the
		// edit button.
		validationExceptionElementTable.setDefaultEditor(Object.class, null);
		validationExceptionElementTable.setShowHorizontalLines(false);
		validationExceptionElementTable.setShowVerticalLines(false);
		JScrollPane	validationExceptionElementTableScrollPane = new JScrollPane(validationExceptionElementTable);
		validationExceptionElementTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		validationExceptionElementTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The viewport is opaque and white, so the area below the last row is painted white rather
		// than in the panel colour.
		validationExceptionElementTableScrollPane.getViewport().setOpaque(true);
		validationExceptionElementTableScrollPane.getViewport().setBackground(Color.WHITE);
		templateFileButton = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		dtdFileButton = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		xsdFileButton = new JButton(propertyDepository.getString("label", "change_button_label_text"));
		appendValidationExceptionElementButton = new JButton(propertyDepository.getString("label", "append_button_label_text"));
		editValidationExceptionElementButton = new JButton(propertyDepository.getString("label", "edit_button_label_text"));
		removeValidationExceptionElementButton = new JButton(propertyDepository.getString("label", "delete_button_label_text"));
		// The yes item at index 0 is the combo box's initial selection until applyConfiguration
		// selects the stored value.
		autoValidationComboBox = new JComboBox(new DefaultComboBoxModel(autoValidationItems));

		GridBagLayout gb_validation = new GridBagLayout();
		validationSelectionPanel.setLayout(gb_validation);
		GridBagConstraints c_validation = new GridBagConstraints();
		c_validation.insets = new Insets(1,5,1,5);
		Component strut_validation = Box.createVerticalStrut(1);
		//テンプレートファイル
		c_validation.gridx = 0;
		c_validation.gridy = 0;
		c_validation.fill = GridBagConstraints.NONE;
		c_validation.anchor = GridBagConstraints.WEST;		
		c_validation.weightx = 0;
		c_validation.weighty = 0;
		gb_validation.setConstraints(templateFileLabel, c_validation);
		validationSelectionPanel.add(templateFileLabel);
		//DTDファイル
		c_validation.gridx = 0;
		c_validation.gridy = 1;
		gb_validation.setConstraints(dtdFileLabel, c_validation);
		validationSelectionPanel.add(dtdFileLabel);
		//XSDファイル
		c_validation.gridx = 0;
		c_validation.gridy = 2;
		gb_validation.setConstraints(xsdFileLabel, c_validation);
		validationSelectionPanel.add(xsdFileLabel);
		//自動検証
		c_validation.gridx = 0;
		c_validation.gridy = 3;
		gb_validation.setConstraints(autoValidationLabel, c_validation);
		validationSelectionPanel.add(autoValidationLabel);
		//自動検証例外要素名
		c_validation.gridx = 0;
		c_validation.gridy = 4;
		gb_validation.setConstraints(validationExceptionElementNameLabel, c_validation);
		validationSelectionPanel.add(validationExceptionElementNameLabel);
		
		//テンプレートファイルテキストフィールド
		c_validation.gridx = 1;
		c_validation.gridy = 0;
		c_validation.fill = GridBagConstraints.HORIZONTAL;
		c_validation.anchor = GridBagConstraints.WEST;		
		c_validation.weightx = 200;
		c_validation.weighty = 0;
		gb_validation.setConstraints(templateFileTextField, c_validation);
		validationSelectionPanel.add(templateFileTextField);
		//DTDファイルテキストフィールド
		c_validation.gridx = 1;
		c_validation.gridy = 1;
		gb_validation.setConstraints(dtdFileTextField, c_validation);
		validationSelectionPanel.add(dtdFileTextField);
		//XSDファイルテキストフィールド
		c_validation.gridx = 1;
		c_validation.gridy = 2;
		gb_validation.setConstraints(xsdFileTextField, c_validation);
		validationSelectionPanel.add(xsdFileTextField);
		//自動検証コンボボックス
		c_validation.gridx = 1;
		c_validation.gridy = 3;
		gb_validation.setConstraints(autoValidationComboBox, c_validation);
		validationSelectionPanel.add(autoValidationComboBox);
		//表検証例外要素
		c_validation.gridx = 1;
		c_validation.gridy = 4;
		c_validation.gridheight = 4;
		c_validation.fill = GridBagConstraints.BOTH;
		c_validation.anchor = GridBagConstraints.WEST;		
		c_validation.weightx = 100;
		c_validation.weighty = 100;
		gb_validation.setConstraints(validationExceptionElementTableScrollPane, c_validation);
		validationSelectionPanel.add(validationExceptionElementTableScrollPane);
		
		//テンプレートファイル変更
		c_validation.gridx = 2;
		c_validation.gridy = 0;
		// gridheight must return to 1 here, or every later cell would also span four rows.
		c_validation.gridheight = 1;
		c_validation.fill = GridBagConstraints.NONE;
		// Buttons sit at the right edge of column 2 at their preferred size; row 3 has no button
		// because the combo box row needs none.
		c_validation.anchor = GridBagConstraints.EAST;		
		c_validation.weightx = 0;
		c_validation.weighty = 0;
		gb_validation.setConstraints(templateFileButton, c_validation);
		validationSelectionPanel.add(templateFileButton);
		//DTDファイル変更
		c_validation.gridx = 2;
		c_validation.gridy = 1;
		gb_validation.setConstraints(dtdFileButton, c_validation);
		validationSelectionPanel.add(dtdFileButton);
		//XSDファイル変更
		c_validation.gridx = 2;
		c_validation.gridy = 2;
		gb_validation.setConstraints(xsdFileButton, c_validation);
		validationSelectionPanel.add(xsdFileButton);
		//自動検証例外要素追加
		c_validation.gridx = 2;
		c_validation.gridy = 4;
		gb_validation.setConstraints(appendValidationExceptionElementButton, c_validation);
		validationSelectionPanel.add(appendValidationExceptionElementButton);
		//自動検証例外要素編集
		c_validation.gridx = 2;
		c_validation.gridy = 5;
		gb_validation.setConstraints(editValidationExceptionElementButton, c_validation);
		validationSelectionPanel.add(editValidationExceptionElementButton);
		//自動検証例外要素削除
		c_validation.gridx = 2;
		c_validation.gridy = 6;
		gb_validation.setConstraints(removeValidationExceptionElementButton, c_validation);
		validationSelectionPanel.add(removeValidationExceptionElementButton);
		//縦方向の余白
		c_validation.gridx = 2;
		c_validation.gridy = 7;
		c_validation.fill = GridBagConstraints.VERTICAL;
		c_validation.anchor = GridBagConstraints.WEST;		
		c_validation.weightx = 0;
		c_validation.weighty = 100;
		gb_validation.setConstraints(strut_validation, c_validation);
		validationSelectionPanel.add(strut_validation);

		//その他ペインの登録
		otherSelectionPanel = new JPanel();
		tabbedPane.add(propertyDepository.getString("label", "misc_tab_text"), otherSelectionPanel);
		//その他
		JLabel indentOutputLabel = new JLabel(propertyDepository.getString("label", "indent_output_label"));
		JLabel monoRubyLabel = new JLabel(propertyDepository.getString("label", "mono_ruby_label"));
		JLabel removeRtTextNodeLabel = new JLabel(propertyDepository.getString("label", "remove_rt_text_node_label"));
		JLabel rubyStringLabel = new JLabel(propertyDepository.getString("label", "ruby_string_label"));
		JLabel copyTextNodeLabel = new JLabel(propertyDepository.getString("label", "copy_text_node_label"));
		JLabel useTemplateSelectionLabel = new JLabel(propertyDepository.getString("label", "use_template_selection_label"));
		JLabel showMathButtonLabel = new JLabel(propertyDepository.getString("label", "show_math_button_label"));
		// Each combo box starts on its yes item at index 0 until applyConfiguration selects the
		// stored value.
		indentOutputComboBox			= new JComboBox(new DefaultComboBoxModel(indentOutputItems));
		monoRubyComboBox				= new JComboBox(new DefaultComboBoxModel(monoRubyItems));
		removeRtTextNodeComboBox		= new JComboBox(new DefaultComboBoxModel(removeRtTextNodeItems));
		rubyStringComboBox              = new JComboBox(new DefaultComboBoxModel(rubyStringItems));
		copyTextNodeComboBox            = new JComboBox(new DefaultComboBoxModel(copyTextNodeItems));
		useTemplateSelectionComboBox    = new JComboBox(new DefaultComboBoxModel(useTemplateSelectionItems));
		showMathButtonComboBox    = new JComboBox(new DefaultComboBoxModel(showMathButtonItems));
		
		GridBagLayout gb_other = new GridBagLayout();
		otherSelectionPanel.setLayout(gb_other);
		GridBagConstraints c_other = new GridBagConstraints();
		c_other.insets = new Insets(1,5,1,5);
		Component strut_other = Box.createVerticalStrut(1);
		//出力時に字下げ
		c_other.gridx = 0;
		c_other.gridy = 0;
		c_other.fill = GridBagConstraints.NONE;
		c_other.anchor = GridBagConstraints.WEST;		
		c_other.weightx = 0;
		c_other.weighty = 0;
		gb_other.setConstraints(indentOutputLabel, c_other);
		otherSelectionPanel.add(indentOutputLabel);
		//モノRuby
		c_other.gridx = 0;
		c_other.gridy = 1;
		gb_other.setConstraints(monoRubyLabel, c_other);
		otherSelectionPanel.add(monoRubyLabel);
		//rtのテキストノード削除
		c_other.gridx = 0;
		c_other.gridy = 2;
		gb_other.setConstraints(removeRtTextNodeLabel, c_other);
		otherSelectionPanel.add(removeRtTextNodeLabel);
		//Ruby文字列
		c_other.gridx = 0;
		c_other.gridy = 3;
		gb_other.setConstraints(rubyStringLabel, c_other);
		otherSelectionPanel.add(rubyStringLabel);
        //テキストノードを複製
        c_other.gridx = 0;
        c_other.gridy = 4;
        gb_other.setConstraints(copyTextNodeLabel, c_other);
        otherSelectionPanel.add(copyTextNodeLabel);
		//テンプレートを選択できるようにする
        c_other.gridx = 0;
        c_other.gridy = 5;
        gb_other.setConstraints(useTemplateSelectionLabel, c_other);
        otherSelectionPanel.add(useTemplateSelectionLabel);
		//数式表示ボタン
        c_other.gridx = 0;
        c_other.gridy = 6;
        gb_other.setConstraints(showMathButtonLabel, c_other);
        otherSelectionPanel.add(showMathButtonLabel);
        
		//出力時に字下げコンボボックス
		c_other.gridx = 1;
		c_other.gridy = 0;
		c_other.fill = GridBagConstraints.HORIZONTAL;
		c_other.anchor = GridBagConstraints.WEST;		
		// The option combo boxes take all spare width through weight 200 and horizontal fill,
		// while the labels in column 0 keep their preferred size.
		c_other.weightx = 200;
		c_other.weighty = 0;
		gb_other.setConstraints(indentOutputComboBox, c_other);
		otherSelectionPanel.add(indentOutputComboBox);
		//モノRubyコンボボックス
		c_other.gridx = 1;
		c_other.gridy = 1;
		gb_other.setConstraints(monoRubyComboBox, c_other);
		otherSelectionPanel.add(monoRubyComboBox);
		//rtのテキストノード削除コンボボックス
		c_other.gridx = 1;
		c_other.gridy = 2;
		gb_other.setConstraints(removeRtTextNodeComboBox, c_other);
		otherSelectionPanel.add(removeRtTextNodeComboBox);
        //Ruby文字列コンボボックス
        c_other.gridx = 1;
        c_other.gridy = 3;
        gb_other.setConstraints(rubyStringComboBox, c_other);
        otherSelectionPanel.add(rubyStringComboBox);
        //テキストノードを複製コンボボックス
        c_other.gridx = 1;
        c_other.gridy = 4;
        gb_other.setConstraints(copyTextNodeComboBox, c_other);
        otherSelectionPanel.add(copyTextNodeComboBox);
        //テンプレートを選択できるようにするコンボボックス
        c_other.gridx = 1;
        c_other.gridy = 5;
        gb_other.setConstraints(useTemplateSelectionComboBox, c_other);
        otherSelectionPanel.add(useTemplateSelectionComboBox);
        //数式表示ボタンコンボボックス
        c_other.gridx = 1;
        c_other.gridy = 6;
        gb_other.setConstraints(showMathButtonComboBox, c_other);
        otherSelectionPanel.add(showMathButtonComboBox);

		//余白
		c_other.gridx = 1;
		c_other.gridy = 7;
		c_other.fill = GridBagConstraints.BOTH;
		c_other.anchor = GridBagConstraints.WEST;		
		c_other.weightx = 100;
		c_other.weighty = 100;
		gb_other.setConstraints(strut_other, c_other);
		otherSelectionPanel.add(strut_other);

		//画面下部
		Component strut= Box.createHorizontalStrut(150);

		// The bottom row places Cancel, Reset and OK from left to right in columns 1 to 3.
		button_cancel = new JButton(propertyDepository.getString("label", "cancel_button_label_text"));

		button_reset = new JButton(propertyDepository.getString("label", "reset_button_label_text"));

		button_ok = new JButton(propertyDepository.getString("label", "ok_button_label_text"));

		//画面構成
		GridBagLayout gb_frame = new GridBagLayout();
		GridBagConstraints c_frame = new GridBagConstraints();
		cnt.setLayout(gb_frame);
		c_frame.insets = new Insets(3,5,3,5);
		c_frame.gridx = 0;
		c_frame.gridy = 0;
		c_frame.weightx = 100;
		c_frame.weighty = 100;
		// gridwidth 4 makes the tabbed pane span the strut column plus the three button columns
		// below it, and its weights give it all the dialog's spare space.
		c_frame.gridwidth = 4;
		c_frame.fill = GridBagConstraints.BOTH;
		c_frame.anchor = GridBagConstraints.NORTH;
		gb_frame.setConstraints(tabbedPane, c_frame);
		cnt.add(tabbedPane);
		// fill is reset so the following cells do not inherit BOTH.
		c_frame.fill = GridBagConstraints.NONE;

		//下の余白
		c_frame.gridx = 0;
		c_frame.gridy = 1;
		c_frame.weightx = 100;
		c_frame.weighty = 0.0;
		// gridwidth must return to 1, otherwise the strut would span all four columns.
		c_frame.gridwidth = 1;
		c_frame.gridheight = 1;
		c_frame.fill = GridBagConstraints.HORIZONTAL;
		c_frame.anchor = GridBagConstraints.EAST;
		// The 150-pixel horizontal strut in column 0 has weightx 100 and takes the spare width of
		// the button row, which pushes Cancel, Reset and OK to the right.
		gb_frame.setConstraints(strut, c_frame);
		cnt.add(strut);
		c_frame.fill = GridBagConstraints.NONE;

		//キャンセルボタン
		c_frame.gridx = 1;
		c_frame.gridy = 1;
		c_frame.weightx = 0.0;
		c_frame.anchor = GridBagConstraints.EAST;
		gb_frame.setConstraints(button_cancel, c_frame);
		cnt.add(button_cancel);
		//既定値ボタン
		c_frame.gridx = 2;
		c_frame.gridy = 1;
		c_frame.anchor = GridBagConstraints.EAST;
		gb_frame.setConstraints(button_reset, c_frame);
		cnt.add(button_reset);
		//決定ボタン
		c_frame.gridx = 3;
		c_frame.gridy = 1;
		c_frame.anchor = GridBagConstraints.EAST;
		gb_frame.setConstraints(button_ok, c_frame);
		cnt.add(button_ok);

		//アクションの貼り付け
		templateFileButton.addActionListener(actionListener);
		dtdFileButton.addActionListener(actionListener);
		xsdFileButton.addActionListener(actionListener);
		appendValidationExceptionElementButton.addActionListener(actionListener);
		editValidationExceptionElementButton.addActionListener(actionListener);
		removeValidationExceptionElementButton.addActionListener(actionListener);
		button_elementColor.addActionListener(actionListener);
		button_attributeColor.addActionListener(actionListener);
		button_plainColor.addActionListener(actionListener);
		button_commentColor.addActionListener(actionListener);
		button_cDATASectionColor.addActionListener(actionListener);
		button_processingInstructionColor.addActionListener(actionListener);
		button_cancel.addActionListener(actionListener);
		button_reset.addActionListener(actionListener);
		button_ok.addActionListener(actionListener);

		//フレームのリスナー追加
		dialog.addWindowListener(windowAdapter);

		//デフォルトボタンの設定
		dialog.getRootPane().setDefaultButton(button_ok);

		//フレームの大きさの設定
		dialog.setSize(700,350);
		// The dialog opens at a fixed size of 700 by 350, at position (100, 100).
		dialog.setLocation(100,100);
		// Closing the window frame does nothing by itself. The window adapter catches
		// windowClosing and calls cancel, so both ways of closing behave the same.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Being modal, the dialog blocks input to other windows while it is shown.
		dialog.setModal(true);
		dialog.setVisible(false);
		dialog.toBack();
	}

/*
     可視化
*/	
	public void setVisible(boolean visible){
		//設定の取得
		if(visible){
			// Each showing re-reads the configuration instance and overwrites every widget. This
			// discards any edits left from an earlier session that ended with Cancel or the close
			// button.
			configuration = JXEConfiguration.getInstance();
			//設定の適用
			applyConfiguration();
		}
		
		// Because the dialog is modal, this call does not return when visible is true until OK,
		// Cancel or the close button hides the dialog.
		dialog.setVisible(visible);
		if(visible){
			dialog.toFront();
		}
		else{
			dialog.toBack();
		}
	}
	
/*
     設定の適用
*/	
	private void applyConfiguration(){
		// configuration stays null until the first setVisible(true); before that, this method
		// leaves the widgets at their built-in defaults.
		if(configuration != null){
			//節パネルカラーテーブル
			Set nodeNameSet = nodePanelColorMap.keySet();
		    Iterator it = nodeNameSet.iterator();
			while(it.hasNext()){
				// Each node sample label receives the colour the configuration holds for that node
				// name.
				String nodeName = (String)it.next();
				((JLabel)nodePanelColorMap.get(nodeName)).setBackground(configuration.getColorByNodeName(nodeName));
			}
			
			//原文字色
			label_elementColorSample.setBackground(configuration.getElementColor());
			label_attributeColorSample.setBackground(configuration.getAttributeColor());
			label_plainColorSample.setBackground(configuration.getPlainColor());
			label_commentColorSample.setBackground(configuration.getCommentColor());
			label_cDATASectionColorSample.setBackground(configuration.getCDATASectionColor());
			label_processingInstructionColorSample.setBackground(configuration.getProcessingInstructionColor());

			//ファイルパス
			templateFileTextField.setText(configuration.getTemplateFilePath());
			dtdFileTextField.setText(configuration.getDtdFilePath());
			xsdFileTextField.setText(configuration.getXsdFilePath());

			//自動妥当性検査コンボボックス
			if(configuration.isAutoValidation()){
				// true selects the yes item at index 0 and false the no item at index 1; the OK
				// branch reverses this mapping.
				autoValidationComboBox.setSelectedItem(autoValidationItems[0]);
			}
			else{
				autoValidationComboBox.setSelectedItem(autoValidationItems[1]);
			}
			
			//自動検証例外要素テーブル
			validationExceptionElementTableModel.setRowCount(0);
			List validationExceptionElementList = configuration.getValidationExceptionElementList();
			for(int i = 0; i < validationExceptionElementList.size(); i++){
				// Each list entry is cast to String[] and added as one row, element name then
				// namespace; an entry of any other type would throw ClassCastException here.
				validationExceptionElementTableModel.addRow((String[])validationExceptionElementList.get(i));
			}
			
			//出力時に字下げコンボボックス
			if(configuration.isIndentOutput()){
				// The six option combo boxes below follow the same rule: index 0 for true and
				// index 1 for false.
				indentOutputComboBox.setSelectedItem(indentOutputItems[0]);
			}
			else{
				indentOutputComboBox.setSelectedItem(indentOutputItems[1]);
			}
			
			//モノRubyコンボボックス
			if(configuration.isMonoRuby()){
				monoRubyComboBox.setSelectedItem(monoRubyItems[0]);
			}
			else{
				monoRubyComboBox.setSelectedItem(monoRubyItems[1]);
			}
			
			//rtのテキストノード削除コンボボックス
			if(configuration.isRemoveRtTextNode()){
				removeRtTextNodeComboBox.setSelectedItem(removeRtTextNodeItems[0]);
			}
			else{
				removeRtTextNodeComboBox.setSelectedItem(removeRtTextNodeItems[1]);
			}
			
			//Ruby文字列コンボボックス
			if(configuration.isRubyString()){
				rubyStringComboBox.setSelectedItem(rubyStringItems[0]);
			}
			else{
				rubyStringComboBox.setSelectedItem(rubyStringItems[1]);
			}

            //テキストノードを複製コンボボックス
            if(configuration.isCopyTextNode()){
                copyTextNodeComboBox.setSelectedItem(copyTextNodeItems[0]);
            }
            else{
                copyTextNodeComboBox.setSelectedItem(copyTextNodeItems[1]);
            }

            //テンプレートを選択できるようにするコンボボックス
            if(configuration.isUseTemplateSelection()){
                useTemplateSelectionComboBox.setSelectedItem(useTemplateSelectionItems[0]);
            }
            else{
                useTemplateSelectionComboBox.setSelectedItem(useTemplateSelectionItems[1]);
            }

            //数式表示ボタンコンボボックス
            if(configuration.isShowMathButton()){
                showMathButtonComboBox.setSelectedItem(showMathButtonItems[0]);
            }
            else{
                showMathButtonComboBox.setSelectedItem(showMathButtonItems[1]);
            }

            //高さ
			paragraphHeightSpinner.setValue(new Integer(configuration.getParagraphHeight()));
			preformattedTextHeightSpinner.setValue(new Integer(configuration.getPreformattedTextHeight()));
			titleHeightSpinner.setValue(new Integer(configuration.getTitleHeight()));
			divNameHeightSpinner.setValue(new Integer(configuration.getDivNameHeight()));
			tableCellHeightSpinner.setValue(new Integer(configuration.getTableCellHeight()));
			otherHeightSpinner.setValue(new Integer(configuration.getOtherHeight()));
			
			//フォント
			fontSizeSpinner.setValue(new Integer(configuration.getFontSize()));
			String fontName = configuration.getFontName();
			// An empty stored font name selects the placeholder at index 0. Any other name is
			// selected by value; if it is not among the listed families, setSelectedItem on this
			// non-editable combo box leaves the current selection unchanged.
			if("".equals(fontName)){
			    fontNameComboBox.setSelectedIndex(0);
			}
			else{
			    fontNameComboBox.setSelectedItem(fontName);
			}
		}
	}

/*
     中止
*/	
	private void cancel(){
		//不可視にして返す
		setVisible(false);
		// Cancel only hides the dialog. The edits stay in the widgets but are overwritten when
		// setVisible(true) next reloads the configuration.
		return;
	}

/*
     内部リスナー : JXENodePanelColorActionListener
*/	
	class JXENodePanelColorActionListener implements ActionListener{
		/**
		 * nameLabel supplies the chooser title, and colorLabel is the row's sample, which holds
		 * the current colour.
		 */
		private JLabel nameLabel;
		private JLabel colorLabel;
	
		public JXENodePanelColorActionListener(JLabel nameLabel, JLabel colorLabel){
			this.nameLabel = nameLabel;
			this.colorLabel = colorLabel;
		}
				
		public void actionPerformed(ActionEvent ae){
			// The chooser opens on the sample's current background and is titled with the node's
			// display name followed by the shared colour selection text.
			Color selectedColor = JColorChooser.showDialog(null
														  ,nameLabel.getText() + 
														   JXEPropertyDepository.getInstance().getString("label", "color_selection_text")
														  ,colorLabel.getBackground()
														  );
			// A null result means no colour was chosen, so the sample keeps its colour. A chosen
			// colour reaches the configuration only when OK is pressed.
			if(selectedColor != null){
				colorLabel.setBackground(selectedColor);
			}
		}
	}

/*
     内部リスナー : JXEConfFrameActionListener
*/	
	class JXEConfFrameActionListener implements ActionListener{

		public void actionPerformed(ActionEvent ae){
			//プロパティデポジトリー
			JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
			
			// Buttons are told apart by identity against the button fields, since all change
			// buttons share one label.
			Object source = ae.getSource();
			if(source == templateFileButton){
				try{	
					JFileChooser fc =  new JFileChooser();
			        fc.setDialogTitle(propertyDepository.getString("label", "template_dir_label_text"));
			        // The template path is chosen as a directory.
			        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			        // The chooser starts in the path stored in the configuration, not in the text
			        // field, so a second change before OK starts from the saved location again.
			        fc.setCurrentDirectory(new File(configuration.getTemplateFilePath()));
			        int fc_choice = fc.showOpenDialog(null);
		
					if(fc_choice == JFileChooser.APPROVE_OPTION){
						// getCanonicalPath resolves the chosen file to its absolute canonical form
						// and can throw IOException, which lands in the catch below.
						String selectedValue = fc.getSelectedFile().getCanonicalPath();
						templateFileTextField.setText(selectedValue);						
					}
				}catch(Exception e){
					// Any exception while choosing, including one thrown while setting up the
					// chooser, is reported in a warning dialog with its stack trace printed, and
					// the text field keeps its old value.
					JOptionPane.showMessageDialog(null
												 ,propertyDepository.getString("label", "file_io_failed_label_text")
												 ,propertyDepository.getString("label", "file_io_failed_title_text")
												 ,JOptionPane.WARNING_MESSAGE
												 ,JXEIconDepository.getInstance().getIcon("eltarel_48px","")
												 );
					e.printStackTrace();
				}
			}
			else if(source == dtdFileButton){
				try{	
					JFileChooser fc =  new JFileChooser();
			        fc.setDialogTitle(propertyDepository.getString("label", "dtd_file_label_text"));
			        // DTD and XSD paths are chosen as single files.
			        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			        fc.setCurrentDirectory(new File(configuration.getDtdFilePath()));
			        int fc_choice = fc.showOpenDialog(null);
		
					if(fc_choice == JFileChooser.APPROVE_OPTION){
						String selectedValue = fc.getSelectedFile().getCanonicalPath();
						dtdFileTextField.setText(selectedValue);						
					}
				}catch(Exception e){
					JOptionPane.showMessageDialog(null
												 ,propertyDepository.getString("label", "file_io_failed_label_text")
												 ,propertyDepository.getString("label", "file_io_failed_title_text")
												 ,JOptionPane.WARNING_MESSAGE
												 ,JXEIconDepository.getInstance().getIcon("eltarel_48px","")
												 );
					e.printStackTrace();
				}
			}
			else if(source == xsdFileButton){
				try{	
					JFileChooser fc =  new JFileChooser();
			        fc.setDialogTitle(propertyDepository.getString("label", "xsd_file_label_text"));
			        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			        fc.setCurrentDirectory(new File(configuration.getXsdFilePath()));
			        int fc_choice = fc.showOpenDialog(null);
		
					if(fc_choice == JFileChooser.APPROVE_OPTION){
						String selectedValue = fc.getSelectedFile().getCanonicalPath();
						xsdFileTextField.setText(selectedValue);						
					}
				}catch(Exception e){
					JOptionPane.showMessageDialog(null
												 ,propertyDepository.getString("label", "file_io_failed_label_text")
												 ,propertyDepository.getString("label", "file_io_failed_title_text")
												 ,JOptionPane.WARNING_MESSAGE
												 ,JXEIconDepository.getInstance().getIcon("eltarel_48px","")
												 );
					e.printStackTrace();
				}
			}
			else if(source == appendValidationExceptionElementButton){
				//要素名及び名前空間の入力ダイヤログ
				String[] values = JXEMultiValuesInputFrame.showInputDialog(dialog
																		 ,propertyDepository.getString("label", "auto_validation_exception_dialog_title_text")
																		 ,propertyDepository.getString("label", "auto_validation_exception_dialog_label_text_1") 
																		 ,new String[]{
																		 				propertyDepository.getString("label", "auto_validation_exception_dialog_label_text_2")
																		 			  ,propertyDepository.getString("label", "auto_validation_exception_dialog_label_text_3")
																					  }
																		 ,new String[]{"","*"}
																		 , true);
				// values is null when the input dialog yields nothing, and then no row is added.
				// Its two entries are element name and namespace, prefilled as an empty name and
				// "*".
				if(values != null){
					// A null or empty namespace is stored as "*", so an entry of ("p", "") becomes
					// ("p", "*") before it is checked.
					if(values[1] == null || values[1].equals("")){
						values[1] = "*";
					}
					if(checkElementNameAndNameSpace(values[0], values[1])){
						// The input array itself becomes the new row, added only after the check
						// passes.
						validationExceptionElementTableModel.addRow(values);
					}
				}
			}
			else if(source == editValidationExceptionElementButton){
				// getSelectedRow returns -1 when no row is selected, and the button then does
				// nothing.
				int selectedRowIndex = validationExceptionElementTable.getSelectedRow();
				if(selectedRowIndex > -1){
					//要素名及び名前空間の入力ダイヤログ
					String[] values = JXEMultiValuesInputFrame.showInputDialog(dialog
																			 ,propertyDepository.getString("label", "auto_validation_exception_dialog_title_text")
																			 ,propertyDepository.getString("label", "auto_validation_exception_dialog_label_text_1") 
																			 ,new String[]{
																			 				propertyDepository.getString("label", "auto_validation_exception_dialog_label_text_2")
																			 			  ,propertyDepository.getString("label", "auto_validation_exception_dialog_label_text_3")
																						  }
																			 ,new String[]{
																			 				 (String)validationExceptionElementTableModel.getValueAt(selectedRowIndex, 0)
																			 			    ,(String)validationExceptionElementTableModel.getValueAt(selectedRowIndex, 1)
																						  }
																			 , true);
					// The dialog opens prefilled with the selected row's name and namespace.
					// Unlike the add path, an empty namespace is passed to the check unchanged
					// rather than replaced by "*".
					if(values != null && checkElementNameAndNameSpace(values[0], values[1])){
						validationExceptionElementTableModel.setValueAt(values[0], selectedRowIndex, 0);
						validationExceptionElementTableModel.setValueAt(values[1], selectedRowIndex, 1);
					}
				}
			}
			else if(source == removeValidationExceptionElementButton){
				int selectedRowIndex = validationExceptionElementTable.getSelectedRow();
				if(selectedRowIndex > -1){
					// The row is removed only from the table; the configuration's list changes
					// when OK copies the table back.
					validationExceptionElementTableModel.removeRow(selectedRowIndex);
				}
			}
			else if(source == button_elementColor){
				// Each source colour button opens a chooser seeded with its sample's current
				// background and titled with the kind label plus the colour selection text; a null
				// result leaves the sample as it was.
				Color selectedColor = JColorChooser.showDialog(null
														  ,propertyDepository.getString("label", "element_color_label_text") + 
														   propertyDepository.getString("label", "color_selection_text")
														  ,label_elementColorSample.getBackground()
														  );
				if(selectedColor != null){
					label_elementColorSample.setBackground(selectedColor);
				}				
			}
			else if(source == button_attributeColor){
				Color selectedColor = JColorChooser.showDialog(null
														  ,propertyDepository.getString("label", "attribute_color_label_text") + 
														   propertyDepository.getString("label", "color_selection_text")
														  ,label_attributeColorSample.getBackground()
														  );
				if(selectedColor != null){
					label_attributeColorSample.setBackground(selectedColor);
				}				
			}
			else if(source == button_plainColor){
				Color selectedColor = JColorChooser.showDialog(null
														  ,propertyDepository.getString("label", "plain_color_label_text") + 
														   propertyDepository.getString("label", "color_selection_text")
														  ,label_plainColorSample.getBackground()
														  );
				if(selectedColor != null){
					label_plainColorSample.setBackground(selectedColor);
				}				
			}
			else if(source == button_commentColor){
				Color selectedColor = JColorChooser.showDialog(null
														  ,propertyDepository.getString("label", "comment_color_label_text") + 
														   propertyDepository.getString("label", "color_selection_text")
														  ,label_commentColorSample.getBackground()
														  );
				if(selectedColor != null){
					label_commentColorSample.setBackground(selectedColor);
				}				
			}
			else if(source == button_cDATASectionColor){
				Color selectedColor = JColorChooser.showDialog(null
														  ,propertyDepository.getString("label", "cdata_section_color_label_text") + 
														   propertyDepository.getString("label", "color_selection_text")
														  ,label_cDATASectionColorSample.getBackground()
														  );
				if(selectedColor != null){
					label_cDATASectionColorSample.setBackground(selectedColor);
				}				
			}
			else if(source == button_processingInstructionColor){
				Color selectedColor = JColorChooser.showDialog(null
														  ,propertyDepository.getString("label", "processing_instruction_color_label_text") + 
														   propertyDepository.getString("label", "color_selection_text")
														  ,label_processingInstructionColorSample.getBackground()
														  );
				if(selectedColor != null){
					label_processingInstructionColorSample.setBackground(selectedColor);
				}				
			}
			else if(source == button_cancel){
				//フレーム閉じる
				cancel();
			}
			else if(source == button_reset){
				// Reset asks the configuration to restore its defaults and then refills every
				// widget from it; this listener calls saveConfiguration only in the OK branch.
				if(configuration != null){
					//既定値の適用
					configuration.resetConfiguration();
	
					//設定の操作反映
					applyConfiguration();
				}
			}
			else if(source == button_ok){
				// OK copies every widget into the configuration, saves it, calls
				// applyConfiguration on the controller set by the latest getInstance call, and
				// then hides the dialog. With no configuration loaded, it only hides the dialog.
				if(configuration != null){
					//節パネルカラーテーブル
					Set nodeNameSet = nodePanelColorMap.keySet();
				    Iterator it = nodeNameSet.iterator();
					while(it.hasNext()){
						String nodeName = (String)it.next();
						// Colours are read back from the same sample labels applyConfiguration
						// filled, one per node name key.
						configuration.setColorByNodeName(nodeName, ((JLabel)nodePanelColorMap.get(nodeName)).getBackground());
					}
					
					//原文字色
					configuration.setElementColor(label_elementColorSample.getBackground());
					configuration.setAttributeColor(label_attributeColorSample.getBackground());
					configuration.setPlainColor(label_plainColorSample.getBackground());
					configuration.setCommentColor(label_commentColorSample.getBackground());
					configuration.setCDATASectionColor(label_cDATASectionColorSample.getBackground());
					configuration.setProcessingInstructionColor(label_processingInstructionColorSample.getBackground());
					
					//高さ
					configuration.setParagraphHeight(paragraphHeightSpinnerModel.getNumber().intValue());
					configuration.setPreformattedTextHeight(preformattedTextHeightSpinnerModel.getNumber().intValue());
					configuration.setTitleHeight(titleHeightSpinnerModel.getNumber().intValue());
					configuration.setDivNameHeight(divNameHeightSpinnerModel.getNumber().intValue());
					configuration.setTableCellHeight(tableCellHeightSpinnerModel.getNumber().intValue());
					configuration.setOtherHeight(otherHeightSpinnerModel.getNumber().intValue());
					
					//フォントサイズ
					configuration.setFontSize(fontSizeSpinnerModel.getNumber().intValue());
					//フォント名
					if(fontNameComboBox.getSelectedIndex() == 0){
					    configuration.setFontName("");
					}
					else{
					    configuration.setFontName((String)fontNameComboBox.getSelectedItem());
					}
					
					//ファイルパス
					configuration.setTemplateFilePath(templateFileTextField.getText());
					configuration.setDtdFilePath(dtdFileTextField.getText());
					configuration.setXsdFilePath(xsdFileTextField.getText());
					
					//自動妥当性検査コンボボックス
					configuration.setAutoValidation(autoValidationComboBox.getSelectedItem().equals(autoValidationItems[0]));
					
					//自動検証例外要素テーブル
					List validationExceptionElementList= configuration.getValidationExceptionElementList();
					// The list object returned by the configuration is cleared and refilled in
					// table order, each row as a new two-element String[] of name and namespace.
					validationExceptionElementList.clear();
					for(int i = 0; i < validationExceptionElementTableModel.getRowCount(); i++){
						validationExceptionElementList.add(new String[]{ (String)validationExceptionElementTableModel.getValueAt(i, 0)
																		,(String)validationExceptionElementTableModel.getValueAt(i, 1)});
					}
					
					//出力時に字下げコンボボックス
					configuration.setIndentOutput(indentOutputComboBox.getSelectedItem().equals(indentOutputItems[0]));
					
					//モノRubyコンボボックス
					configuration.setMonoRuby(monoRubyComboBox.getSelectedItem().equals(monoRubyItems[0]));
					
					//rtのテキストノード削除コンボボックス
					configuration.setRemoveRtTextNode(removeRtTextNodeComboBox.getSelectedItem().equals(removeRtTextNodeItems[0]));
					
					//Ruby文字列コンボボックス
					configuration.setRubyString(rubyStringComboBox.getSelectedItem().equals(rubyStringItems[0]));

					//テキストノードを複製コンボボックス
					configuration.setCopyTextNode(copyTextNodeComboBox.getSelectedItem().equals(copyTextNodeItems[0]));
					
					//テンプレートを選択できるようにするコンボボックス
					configuration.setUseTemplateSelection(useTemplateSelectionComboBox.getSelectedItem().equals(useTemplateSelectionItems[0]));

					//数式表示ボタンコンボボックス
					configuration.setShowMathButton(showMathButtonComboBox.getSelectedItem().equals(showMathButtonItems[0]));

					//設定の保存
					configuration.saveConfiguration();

				    //設定の適用
				    controller.applyConfiguration();
				}
				
				//フレーム閉じる
				setVisible(false);
			}
		}

		/**
		 * Validates an element name and namespace pair in three steps, showing a warning and
		 * returning false at the first failure. The name must be non-empty. A name the element
		 * factory reports as a JepaX node name also needs a namespace that is not null, blank or
		 * "*". Finally, DOM createElement must accept the name. For example, ("1abc", "*") passes
		 * the first step but fails the third, because an XML name cannot start with a digit.
		 */
		private boolean checkElementNameAndNameSpace(String elementName, String nameSpace){
			//プロパティデポジトリ
			JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
			
			if(elementName == null || elementName.equals("")){
				JOptionPane.showMessageDialog(null
											 ,propertyDepository.getString("label", "check_element_name_error_label_text_1")
											 ,propertyDepository.getString("label", "check_element_name_error_title_text")
											 ,JOptionPane.WARNING_MESSAGE
											 ,JXEIconDepository.getInstance().getIcon("eltarel_48px","")
											 );
				return false;
			}
			// The namespace rule applies only to names for which isJepaXNodeName is true; for
			// those, "*" is rejected just like empty or whitespace-only text.
			if(JXDocElementObjectFactory.getInstance().isJepaXNodeName(elementName)
				&& ( nameSpace == null 
					 || nameSpace.trim().equals("")
					 || nameSpace.equals("") || nameSpace.equals("*")
					)
			  )
			{
				JOptionPane.showMessageDialog(null
											 ,propertyDepository.getString("label", "check_element_name_error_label_text_2")
											 ,propertyDepository.getString("label", "check_element_name_error_title_text")
											 ,JOptionPane.WARNING_MESSAGE
											 ,JXEIconDepository.getInstance().getIcon("eltarel_48px","")
											 );
				return false;
			}
			
			//要素を作成できるかで要素名の妥当性を確認
			DocumentBuilderFactory factory = JXEController.getInstance().getDocumentBuilderFactory();
			try{
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.newDocument();
				document.createElement(elementName);
			}
			catch(Exception e){
				JOptionPane.showMessageDialog(null
						 					 ,propertyDepository.getString("label", "check_element_name_error_label_text_3")
						 					 ,propertyDepository.getString("label", "check_element_name_error_title_text")
						 					 ,JOptionPane.WARNING_MESSAGE
												 ,JXEIconDepository.getInstance().getIcon("eltarel_48px","")
						 					 );
				// A failure to create the builder falls into the same catch, so it too is reported
				// as an invalid element name.
				return false;
			}
			
			return true;
		}
	}


/*
     内部リスナー : JXEConfFrameWindowAdapter
*/	
	class JXEConfFrameWindowAdapter extends WindowAdapter{
		/**
		 * The close button routes through cancel, matching DO_NOTHING_ON_CLOSE set on the dialog,
		 * so closing the window never writes anything back to the configuration.
		 */
		@Override
		public void windowClosing (WindowEvent we){
			//フレームを閉じる
			cancel();
		}
	}
}
