/*
 * Builds and runs the editor's main window: a JFrame holding a tabbed area of JXETabPanel
 * documents above a log area, with a status label and a progress bar along the bottom. One action
 * listener serves every menu item inherited from JXEMenuOwner. It first pushes the focused panel's
 * edits into the selected tab's document, then hands the command to the shared JXEController. Tab
 * selection changes re-run changeMenuState, and closing the window goes only through
 * controller.exit. The constructor only prepares the window and menus; createAndShowGUI must run
 * before any method that touches tabbedPane, which stays null until then.
 */
package eltarel.gui.frame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocNodeInfo;
import eltarel.JXDocument;
import eltarel.JXEController;
import eltarel.JXEDropTargetAdapter;
import eltarel.gui.JXDocElementObjectFactory;
import eltarel.gui.JXEEditable;
import eltarel.gui.docpanel.JXDocAttributePanel;
import eltarel.gui.docpanel.JXDocInferiorElementChildPanel;
import eltarel.gui.icon.JXEIconDepository;
import eltarel.gui.panel.JXETabPanel;
import eltarel.properties.JXEPropertyDepository;
import eltarel.util.FileUtility;

import org.w3c.dom.Node;

public class JXEFrame extends JXEMenuOwner {

	/**
	 * Static reference to the most recently constructed frame, assigned in the constructor.
	 */
	protected static JXEFrame thisFrame;
	
	/**
	 * Singleton controller fetched in the constructor; every file and node command in the
	 * listeners is routed through it.
	 */
	private JXEController controller;
	
	/**
	 * The real Swing window; this class wraps it instead of extending JFrame, so getLocation and
	 * getToolkit delegate to it.
	 */
	private JFrame frame;
	/**
	 * One JXETabPanel per open document; the tab position is the index handed to the controller,
	 * as in removeDocument(index) and overWriteXmlFile(selectedTabIndex).
	 */
	private JTabbedPane tabbedPane;
	private JTextArea textArea_log;
	private JLabel label;
	private JProgressBar progressBar;
	
	
	/**
	 * Kept as a field so addTextToTextArea can move its scroll bars after appending.
	 */
	private JScrollPane scrollPane_log;
	
	
	/**
	 * Tab UI that gives every tab a fixed width and reserves space on its right edge for a small
	 * close button, which its layout manager places.
	 */
	class TabbedPaneUIWithCloseButton extends BasicTabbedPaneUI {
	    /**
	     * Every tab is 180 pixels wide whatever its title; paintText shortens titles that do not
	     * fit.
	     */
	    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics fontmetrics) {
	        return 180;
	    }

	    /**
	     * Lays the title out in the tab rectangle minus 20 pixels on the right, so the text stops
	     * before the close button; layoutCompoundLabel returns the title clipped with an ellipsis
	     * when it is too long. textRect aliases rectangle, so the computed text bounds are written
	     * into the rectangle passed to super.
	     */
	    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics fontmetrics, int tabIndex, String title, Rectangle rectangle, boolean isSelected) {
	        Rectangle rect = rects[tabIndex];
	        Rectangle iconRect = new Rectangle();
	        Rectangle textRect = rectangle;
	        String newTitle = SwingUtilities.layoutCompoundLabel(
	             tabPane, 
	             fontmetrics, 
	             title, 
	             getIconForTab(tabIndex), 
	             SwingUtilities.CENTER, 
	             SwingUtilities.CENTER, 
	             SwingUtilities.CENTER, 
	             SwingUtilities.TRAILING, 
	             new Rectangle(rect.x, rect.y, rect.width - 20, rect.height), 
	             iconRect, 
	             textRect, 
	             textIconGap);
	        super.paintText(g, tabPlacement, font, fontmetrics, tabIndex, newTitle, rectangle, isSelected);
	    }

	    protected LayoutManager createLayoutManager() {
	        return new CloseButtonTabbedPaneLayout();
	    }

	    protected Insets getTabInsets(int tabPlacement, int tabIndex) {
	        // super.getTabInsets returns a shared Insets object, so it is cloned first; changing
	        // it directly would add another 34 pixels on every call.
	        Insets ins = (Insets) super.getTabInsets(tabPlacement, tabIndex).clone();
	        ins.right += 34;
	        ins.bottom += 1;
	        return ins;
	    }

	    /**
	     * Runs the normal tab layout, then keeps one close button positioned on each visible tab.
	     */
	    class CloseButtonTabbedPaneLayout extends javax.swing.plaf.basic.BasicTabbedPaneUI.TabbedPaneLayout {

	        /**
	         * Grows only: button i is created once with index i and is reused whenever a tab
	         * exists at position i.
	         */
	        private ArrayList closeButtons = new ArrayList();
				
	        public void layoutContainer(Container parent) {

	            super.layoutContainer(parent);

	            // Creates the missing buttons; with 3 tabs and 1 existing button, buttons with
	            // index 1 and 2 are added.
	            while (tabPane.getTabCount() > closeButtons.size()) {
	                closeButtons.add(new CloseTabButton(closeButtons.size()));
	            }

	            Rectangle rect = new Rectangle();
	            int i = 0;
	            for (; i < tabPane.getTabCount(); i++) {

	                rect = getTabBounds(i, rect);

	                CloseTabButton button = (CloseTabButton)closeButtons.get(i);
	                // Each button is 12x12, placed 20 pixels left of the tab's right edge and 4
	                // pixels below its top, which falls inside the space reserved by getTabInsets.
	                button.setLocation(rect.x + rect.width - 20, rect.y + 4);
	                button.setSize(12, 12);

	                // Because CloseTabButton implements UIResource, JTabbedPane adds it as a plain
	                // child component instead of turning it into a new tab.
	                tabPane.add(button);

	            }
	            // Buttons beyond the current tab count are detached from the pane but kept in the
	            // list; after closing one of 3 tabs, button 2 is removed until a third tab appears
	            // again.
	            for (; i < closeButtons.size(); i++) {
	                tabPane.remove((JButton) closeButtons.get(i));
	            }
	        }

	        CloseButtonTabbedPaneLayout() {
	        }
	    }

	    /**
	     * Close button tied to a tab position rather than to a document: it closes whichever tab
	     * currently sits at its index.
	     */
	    class CloseTabButton extends JButton implements UIResource, ActionListener {
	        private int index;
	        private static final long serialVersionUID = 1L;

	        public CloseTabButton(int index) {
	        	
	            setUI(new BasicButtonUI());
	            setIcon(JXEIconDepository.getInstance().getIcon("closeTabButton", ""));
	            this.index = index;
	            setToolTipText(JXEPropertyDepository.getInstance().getString("label", "tab_close_tooltip_text"));
	            setMargin(new Insets(0, 0, 0, 0));
	            setBorderPainted(false);
	            addActionListener(this);
	        }

	        public int getIndex() {
	            return index;
	        }

	        /**
	         * The tab is removed only when the controller reports that it removed the document,
	         * which keeps tab positions aligned with the controller's document indices.
	         */
	        public void actionPerformed(ActionEvent ae) {
	        	
	        	CloseTabButton button = (CloseTabButton) ae.getSource();
	        	int index = button.getIndex();
	        	
	        	if(controller.removeDocument(index)) {
	        		tabPane.remove(index);
	        	}
	        	
	        }
	    }
	}
	
	/**
	 * Single listener for all menu items; it identifies the command by comparing the event source
	 * against the entries in the inherited menuItems.
	 */
	class JXEFrameActionListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			
			
			JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();

			// ソースを格納
			Object source = ae.getSource();


			// 現在選択されているタブのインデックスを取得
			int selectedTabIndex = tabbedPane.getSelectedIndex();
			// Used as the index of the next tab, since a newly created document is appended at the
			// end.
			int tabCount = tabbedPane.getTabCount();

			JTree tree = null;
			DefaultMutableTreeNode[] selectedTreeNode = null;
			
			JXETabPanel tabPanel = null;
			JXDocument jXDocument = null;
			
			boolean parseSuccess = false;
			boolean validationSuccess = false;
			
			String confirmTitleText = propertyDepository.getString("label", "confirm_title_text");
			String cautionOfNotWellFormed = propertyDepository.getString("label", "caution_of_not_well_formed_text");
			String cautionOfNotValid = propertyDepository.getString("label", "caution_of_not_valid_text");
			
			// The state gathering below runs only when a tab is selected; otherwise tabPanel,
			// tree, selection and document stay null, and the per-tab commands further down do
			// nothing.
			if(selectedTabIndex >= 0) {
				
				// コンテンツを取得
				getContent(selectedTabIndex);

				tabPanel = (JXETabPanel)tabbedPane.getComponent(selectedTabIndex);
				tree = tabPanel.getTree();
				
				// The selection is filtered through removeAncestorTreeNodes before it reaches any
				// node command.
				selectedTreeNode = tabPanel.removeAncestorTreeNodes(tabPanel.getSelectedTreeNodes());
				
				JXEEditable focusedPanel = controller.getFocusedPanel();
				
				if(focusedPanel != null) {
					// Runs before the parse and validation flags are read, so the checks below see
					// the document after the focused panel's update.
					focusedPanel.updateDocumentContent();
				}
				
				jXDocument = tabPanel.getJXDocument();
				parseSuccess = jXDocument.isParseSuccess();
				validationSuccess = jXDocument.isValidationSuccess();
				
			}


			// 処理選択
			// 新しいタブを作成する
			if (source == menuItems.get(CREATE_FILE)) {

				// The template selection frame is told the index the new tab will get.
				JXEAbstractTemplateSelectionFrame templateSelectionFrame = JXETemplateSelectionFrame.getInstance();
				templateSelectionFrame.setTabIndex(tabCount);
				templateSelectionFrame.setVisible(true);


			// ファイルを開く
			} else if (source == menuItems.get(OPEN_FILE)) {

				controller.loadXmlFile();


			// ファイルを上書き保存する
			// アクティブになっているタブの改変されたXmlドキュメントを上書き保存する
			} else if (source == menuItems.get(OVERWRITE_FILE)){

				if(selectedTabIndex >= 0) {

					// A document that is not well-formed and then one that is not valid each ask
					// for confirmation; any answer other than Yes, including closing the dialog,
					// cancels the save. Both dialogs can appear one after the other.
					if (!parseSuccess) {

						int result = JOptionPane.showConfirmDialog(null, cautionOfNotWellFormed, confirmTitleText, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
						if(result != JOptionPane.YES_OPTION) {
							return;
						}

					}
					

					if (!validationSuccess) {

						int result = JOptionPane.showConfirmDialog(null, cautionOfNotValid, confirmTitleText, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
						if(result != JOptionPane.YES_OPTION) {
							return;
						}

					}

					controller.overWriteXmlFile(selectedTabIndex);

				}


			// アクティブになっているタブの改変されたXmlドキュメントを新しいファイル名で保存する
			} else if (source == menuItems.get(SAVE_AS_OTHER_FILE)){

				if(selectedTabIndex >= 0) {

					// Same two-step confirmation as overwrite before saving under a new name.
					if (!parseSuccess) {

						int result = JOptionPane.showConfirmDialog(null, cautionOfNotWellFormed, confirmTitleText, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
						if(result != JOptionPane.YES_OPTION) {
							return;
						}

					}
					

					if (!validationSuccess) {

						int result = JOptionPane.showConfirmDialog(null, cautionOfNotValid, confirmTitleText, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, JXEIconDepository.getInstance().getIcon("eltarel_48px", ""));
						if(result != JOptionPane.YES_OPTION) {
							return;
						}

					}


					controller.createXmlFile(selectedTabIndex);

				}


			// タブを閉じる
			} else if (source == menuItems.get(CLOSE_FILE)){

				if(selectedTabIndex >= 0) {

					// Same rule as the tab close button: the tab goes only if the controller
					// removed the document.
					if(controller.removeDocument(selectedTabIndex)) {
						tabbedPane.removeTabAt(selectedTabIndex);
					}

				}


			// プログラムを終了する
			} else if (source == menuItems.get(EXIT)) {

				controller.exit();


			// ツリーをすべて展開
			} else if (source == menuItems.get(EXPAND_TREE)) {

				// These four view commands do nothing when no tab is selected.
				if(tabPanel != null) {
					tabPanel.expandAllTreeNode();
				}


			// ツリーをすべて折りたたむ
			} else if (source == menuItems.get(COLLAPSE_TREE)) {

				if(tabPanel != null) {
					tabPanel.collapseAllTreeNode();
				}


			// パネルをすべて展開
			} else if (source == menuItems.get(EXPAND_PANEL)) {

				if(tabPanel != null) {
					tabPanel.expandAllDocPanel();
				}


			// パネルをすべて折りたたむ
			} else if (source == menuItems.get(COLLAPSE_PANEL)) {

				if(tabPanel != null) {
					tabPanel.collapseAllDocPanel();
				}


			// ログを消去
			} else if (source == menuItems.get(CLEAR_LOG)) {

				clearTextArea();


			// ツリーをアクティブに表示
			} else if (source == menuItems.get(DISP_TREE)) {

				tabPanel.showPanel("tree");


			// コードをアクティブに表示
			} else if (source == menuItems.get(DISP_SOURCE)) {

				tabPanel.showPanel("source");


			// コンフィグ画面を表示
			} else if (source == menuItems.get(CONFIG)) {

				controller.showConfigurationFrame();


			// バージョン画面を表示
			} else if (source == menuItems.get(VERSION)){

				controller.showSplashScreenFrame();


			// 一部のコマンド実行
			} else if (tree != null && selectedTreeNode != null && tabPanel != null && selectedTabIndex >= 0){

				// UNDO
				if (source == menuItems.get(UNDO)) {

					controller.undo(tree, jXDocument);


				// REDO
				} else if (source == menuItems.get(REDO)) {

					controller.redo(tree, jXDocument);


				// カット
				} else if (source == menuItems.get(CUT_NODE)) {

					// Commands that change the document refresh the tab only when the controller
					// reports success.
					if(controller.cutNodeProc(tree, selectedTreeNode, jXDocument)) {
						tabPanel.refresh();
					}


				// シャローコピー
				} else if (source == menuItems.get(SHALLOW_COPY)) {

					// Copying leaves the document unchanged, so no refresh; the flag selects
					// shallow (false) or deep (true) copy.
					controller.copyNodeProc(selectedTreeNode, false);


				// ディープコピー
				} else if (source == menuItems.get(DEEP_COPY)) {

					controller.copyNodeProc(selectedTreeNode, true);


				// 貼り付け（兄弟要素の下に）
				} else if (source == menuItems.get(PASTE_AS_NEXT_SIBLING_NODE)) {

					if(controller.pasteAsNextSiblingNodeProc(tree, selectedTreeNode[0], jXDocument)) {
						tabPanel.refresh();
					}


				// 貼り付け（子要素として）
				} else if (source == menuItems.get(PASTE_AS_CHILD_NODE)) {

					if(controller.pasteAsChildNodeProc(tree, selectedTreeNode[0], jXDocument)) {
						tabPanel.refresh();
					}


				// 削除
				} else if (source == menuItems.get(REMOVE_NODE)) {

					if(controller.removeNodeProc(tree, selectedTreeNode, jXDocument, true)) {
						tabPanel.refresh();
					}


				// 子ノードを追加
				} else if (source == menuItems.get(APPEND_NODE)) {

					if(controller.appendChildNodeProc(tree, selectedTreeNode[0], jXDocument)) {
						tabPanel.refresh();
					}


				// ノード移動
				} else if (source == menuItems.get(MOVE_NODE)) {

					if(controller.moveNodeProc(tree, selectedTreeNode[0], jXDocument)) {
						tabPanel.refresh();
					}


				// エンコード変更
				} else if (source == menuItems.get(ALTER_ENCODING)) {

					controller.alterEncodingProc(selectedTabIndex);


				// バリデーション
				} else if (source == menuItems.get(VALIDATE)){

					// Validation writes a start line to the log, then either an end line or a
					// failure line depending on validateProc's result.
					controller.log(propertyDepository.getString("line", "main_validation_start"));

					if(controller.validateProc(selectedTabIndex)) {
						controller.log(propertyDepository.getString("line", "main_validation_end"));
					} else {
						controller.log(propertyDepository.getString("line", "main_validation_failed"));
					}

				}
			}

		}

	}
	
	
	/**
	 * Runs when the selected tab changes and enables the file, edit and node menus if the newly
	 * selected tab holds a document. It never disables anything, and it changes nothing when no
	 * tab is selected.
	 */
	class JXEFrameChangeListener implements ChangeListener {
		
		
		public void stateChanged(ChangeEvent ce) {
			
			
			int selectedTabIndex = tabbedPane.getSelectedIndex();
			
			JXDocument jXDocument = null;
			
			if(selectedTabIndex >= 0) {
				
				Component component = tabbedPane.getComponentAt(selectedTabIndex);
				
				if(component instanceof JXETabPanel) {
					
					jXDocument = ((JXETabPanel)component).getJXDocument();
					
					if(jXDocument != null) {
						
						changeMenuState(true, true);
						
						
					}
					
				}
				
				
				
			}
			
		}
		
	}
	
	
	/**
	 * With DO_NOTHING_ON_CLOSE set in the constructor, pressing the window's close button goes
	 * only through controller.exit.
	 */
	class JXEFrameWindowAdapter extends WindowAdapter {

		public void windowClosing(WindowEvent we){

			controller.exit();
			
		}
		
	}
	
	
	/**
	 * Registers this instance in thisFrame, creates the window, fetches the controller and
	 * installs the inherited menu bar. No content components exist until createAndShowGUI runs.
	 */
	public JXEFrame() {

		thisFrame = this;
		this.frame = new JFrame();
		this.controller = JXEController.getInstance();
		
		// メニューアイテムにアクションリスナーを追加
		super.addActionListener(new JXEFrameActionListener());
		
		// 閉じるボタン押下時のウインドウの終了処理を無効にする
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// ウインドウの閉じる処理をカスタマイズ
		frame.addWindowListener(new JXEFrameWindowAdapter());
		
		setJMenuBar();

	}
	
	
	// JMenuBarを設定
	protected void setJMenuBar() {
		frame.setJMenuBar(menuBar);
	}
	
	
	// GUIを構築する
	public void createAndShowGUI() {
		
		// Builds the content in order: tabs and log in a vertical split, then a status row of
		// label, progress bar and a 50-pixel strut. It then shows the window and finally sets the
		// divider and disables the edit menus until a tab exists.
		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
		
		frame.setTitle(propertyDepository.getString("label", "main_title_text"));
		
		frame.setIconImage(JXEIconDepository.getInstance().getIcon("eltarel_16px", "").getImage());
		
		
		Container container = frame.getContentPane();
		
		
		// ドキュメントウインドウのタブ
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.TOP);
		// Installs the fixed-width tab UI with close buttons.
		tabbedPane.setUI(new TabbedPaneUIWithCloseButton());
		
		
		// テキストエリアをスクロールペインでラップ
		textArea_log = new JTextArea();
		textArea_log.setEditable(false);
		textArea_log.setTabSize(4);
		scrollPane_log = new JScrollPane(textArea_log);
		// One scroll-arrow click moves the log 25 pixels.
		scrollPane_log.getVerticalScrollBar().setUnitIncrement(25);


		// ログ表示領域のパネル
		JLabel label_log = new JLabel(propertyDepository.getString("label", "main_log_label_text"));

		JPanel panel_log = new JPanel();

		GridBagLayout gb1 = new GridBagLayout();
		panel_log.setLayout(gb1);

		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.fill = GridBagConstraints.NONE;
		c1.anchor = GridBagConstraints.WEST;
		c1.weightx = 0;
		c1.weighty = 0;
		// The log caption sits in row 0 at its natural size; the scroll pane in row 1 gets all the
		// extra space.
		gb1.setConstraints(label_log, c1);
		panel_log.add(label_log);

		c1.gridy = 1;
		c1.fill = GridBagConstraints.BOTH;
		c1.weightx = 100;
		c1.weighty = 100;
		gb1.setConstraints(scrollPane_log, c1);
		panel_log.add(scrollPane_log);


		// タブ型ドキュメントウインドウとログ表示領域を上下に配置
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, tabbedPane, panel_log);

		
		// ステータスバー
		label = new JLabel("");
		
		
		// プログレスバー
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		// Indeterminate and hidden; setProgressBarVisible shows it while work is in progress.
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		
		
		// 右端の余白用Box
		Component box_blank = Box.createHorizontalStrut(50);
		
		
		// 画面全体を格納するレイアウトマネージャーを設定
		GridBagLayout gb2 = new GridBagLayout();
		container.setLayout(gb2);
		
		GridBagConstraints c2 = new GridBagConstraints();
		// Each cell gets 2 pixels above, 5 on each side and 3 below.
		c2.insets = new Insets(2, 5, 3, 5);
		
		
		// Xmlドキュメント編集ウインドウとログ領域を配置
		c2.gridx = 0;
		c2.gridy = 0;
		// The split pane spans all three columns of the status row below it.
		c2.gridwidth = 3;
		c2.fill = GridBagConstraints.BOTH;
		c2.anchor = GridBagConstraints.WEST;
		c2.weightx = 100;
		c2.weighty = 100;
		gb2.setConstraints(splitPane, c2);
		container.add(splitPane);
		
		// ステータスバーを配置
		c2.gridx = 0;
		c2.gridy = 1;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		// Horizontal weights of 100, 10 and 0 split extra width about 10:1 between status label
		// and progress bar; with 110 spare pixels, roughly 100 go to the label, 10 to the bar and
		// none to the strut.
		c2.weightx = 100;
		c2.weighty = 0;
		gb2.setConstraints(label, c2);
		container.add(label);
		
		// プログレスバーを配置
		c2.gridx = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.anchor = GridBagConstraints.EAST;
		c2.weightx = 10;
		gb2.setConstraints(progressBar, c2);
		container.add(progressBar);
		
		// 右端にBoxを配置
		c2.gridx = 2;
		c2.weightx = 0;
		gb2.setConstraints(box_blank, c2);
		container.add(box_blank);
		

		// ChangeListenerを登録
		tabbedPane.addChangeListener(new JXEFrameChangeListener());
		
		
		// ドラッグ＆ドロップのためのDropTargetAdapterを登録
		JXEDropTargetAdapter dropTargetAdapter = new JXEDropTargetAdapter();
		// The DropTarget constructor attaches itself to the frame, so files dropped anywhere on
		// the window go to JXEDropTargetAdapter.
		new DropTarget(frame, dropTargetAdapter);
		
		
		frame.setSize(940, 720);
		frame.setLocation(0,0);
		// The window must be visible before the proportional divider is set, because
		// setDividerLocation(double) works from the split pane's current size; 0.8 gives the tabs
		// four fifths of the height.
		frame.setVisible(true);
		
		// 表示後に分割位置を設定
		splitPane.setDividerLocation(0.8);
		
		// タブが無い間は編集系メニューを無効にする
		changeMenuState(false, false);
		
	}


	// 最終的に操作対象となるTabPanelが持つJXDocumentの状態に応じて有効な操作のみを
	// 有効にする。
	public void changeMenuState(boolean showEditMenu, boolean showNodeEditMenu) {

		// Defaults used when no tab is selected: tree mode on, undo and redo off.
		boolean isTreeEditingMode = true;
		boolean undoCapable = false;
		boolean redoCapable = false;
		
		// Null when there are no tabs.
		JXETabPanel tabPanel = (JXETabPanel)tabbedPane.getSelectedComponent();
		DefaultMutableTreeNode[] selectedTreeNode = null;
		
		// Starts as both flags; it is cleared when the single selected node cannot take children
		// or is an inferior element, and again further down whenever single-node editing is off.
		boolean showAppendAndPasteNodeMenu = (showEditMenu && showNodeEditMenu) ? true : false;
		
		boolean containsRootNode = false;
		
		if(tabPanel != null) {
			
			JXDocument jXDocument = tabPanel.getJXDocument();
			
			// Tree mode means the DOCUMENT view is active; the view menu then enables only
			// DISP_SOURCE, and in source mode only DISP_TREE, so the two items toggle.
			isTreeEditingMode = jXDocument.getActive() == JXDocument.DOCUMENT ? true : false;
			undoCapable = jXDocument.undoCapable();
			redoCapable = jXDocument.redoCapable();
			
			selectedTreeNode = tabPanel.removeAncestorTreeNodes(tabPanel.getSelectedTreeNodes());
			
			// Node details, including the root check, are examined only when exactly one node is
			// selected.
			if(selectedTreeNode != null && selectedTreeNode.length == 1) {
				
				Node node = (Node)selectedTreeNode[0].getUserObject();
				JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
				JXDocNodeInfo nodeInfo = deoFactory.getDocNodeInfo(node);
				
				if(!nodeInfo.getChildNodeAvailable() || nodeInfo.getType() == JXDocNodeInfo.INFERIOR_ELEMENT) {
					showAppendAndPasteNodeMenu = false;
				}
				
				if(nodeInfo.isRootNode()) {
					containsRootNode = true;
				}
				
			}
			
		}


		// 編集系メニュー可否
		boolean showSingleNodeEditMenu = (showEditMenu && showNodeEditMenu && isTreeEditingMode && selectedTreeNode != null && selectedTreeNode.length == 1) ? true : false;
		// Single means exactly one selected node, multiple means one or more. With 3 nodes
		// selected in tree mode, copy, cut and remove are enabled, while append, move and both
		// pastes are not.
		boolean showMultipleNodeEditMenu = (showEditMenu && showNodeEditMenu && isTreeEditingMode && selectedTreeNode != null && selectedTreeNode.length >= 1) ? true : false;
		if(showSingleNodeEditMenu == false) {
			showAppendAndPasteNodeMenu = false;
		}
		

		// ファイルメニュー
		((JMenuItem)menuItems.get(CLOSE_FILE)).setEnabled(showEditMenu);
		((JMenuItem)menuItems.get(OVERWRITE_FILE)).setEnabled(showEditMenu);
		((JMenuItem)menuItems.get(SAVE_AS_OTHER_FILE)).setEnabled(showEditMenu);


		// 編集メニュー
		((JMenuItem)menuItems.get(UNDO)).setEnabled(showEditMenu && undoCapable);
		((JMenuItem)menuItems.get(REDO)).setEnabled(showEditMenu && redoCapable);
		((JMenuItem)menuItems.get(ALTER_ENCODING)).setEnabled(showEditMenu);
		((JMenuItem)menuItems.get(VALIDATE)).setEnabled(showEditMenu);
		
		
		((JMenuItem)menuItems.get(APPEND_NODE)).setEnabled(showAppendAndPasteNodeMenu);
		((JMenuItem)menuItems.get(MOVE_NODE)).setEnabled(showSingleNodeEditMenu && containsRootNode == false);
		((JMenuItem)menuItems.get(CUT_NODE)).setEnabled(showMultipleNodeEditMenu && containsRootNode == false);

		// menu_copy and menu_paste are the inherited submenus that hold the copy and paste items.
		menu_copy.setEnabled(showMultipleNodeEditMenu);
		((JMenuItem)menuItems.get(SHALLOW_COPY)).setEnabled(showMultipleNodeEditMenu);
		((JMenuItem)menuItems.get(DEEP_COPY)).setEnabled(showMultipleNodeEditMenu);
		
		menu_paste.setEnabled(showSingleNodeEditMenu);
		((JMenuItem)menuItems.get(PASTE_AS_NEXT_SIBLING_NODE)).setEnabled(showSingleNodeEditMenu && containsRootNode == false);
		((JMenuItem)menuItems.get(PASTE_AS_CHILD_NODE)).setEnabled(showAppendAndPasteNodeMenu);
		
		((JMenuItem)menuItems.get(REMOVE_NODE)).setEnabled(showMultipleNodeEditMenu && containsRootNode == false);

		((JMenuItem)menuItems.get(EXPAND_TREE)).setEnabled(showEditMenu && showNodeEditMenu && isTreeEditingMode);
		((JMenuItem)menuItems.get(COLLAPSE_TREE)).setEnabled(showEditMenu && showNodeEditMenu && isTreeEditingMode);
		((JMenuItem)menuItems.get(EXPAND_PANEL)).setEnabled(showEditMenu && showNodeEditMenu && isTreeEditingMode);
		((JMenuItem)menuItems.get(COLLAPSE_PANEL)).setEnabled(showEditMenu && showNodeEditMenu && isTreeEditingMode);


		// 表示メニュー
		((JMenuItem)menuItems.get(DISP_TREE)).setEnabled(showEditMenu && !isTreeEditingMode);
		((JMenuItem)menuItems.get(DISP_SOURCE)).setEnabled(showEditMenu && isTreeEditingMode);
		

	}
	

	public void addTextToTextArea(String line) {
		
		// The newline comes before the text, so every call starts a new line and the first line
		// after clearing is preceded by an empty one.
		textArea_log.append("\n" + line);
		textArea_log.setCaretPosition(textArea_log.getText().length());
		

		// 縦スクロールバーを一番下へスクロール
		scrollPane_log.getVerticalScrollBar().setValue(scrollPane_log.getVerticalScrollBar().getMaximum());
		
		// 横スクロールバーを一番左にスクロール
		scrollPane_log.getHorizontalScrollBar().setValue(scrollPane_log.getHorizontalScrollBar().getMinimum());
		
	}
	
	
	public void clearTextArea() {
		
		textArea_log.setText("");
		
	}

	
	public void setTextToLabel(String line) {
		
		label.setText(line);
		
	}
	
	
	public void setProgressBarVisible(boolean visible) {
		
		progressBar.setVisible(visible);
		
	}
	
	
	public String getContent(int index) {
		
		String content = null;
		
		// Returns null for -1 (no selection) or any index past the last tab.
		if(index > -1 && index < tabbedPane.getTabCount()) {
			JXETabPanel tabPanel = (JXETabPanel)tabbedPane.getComponent(index);
			content = tabPanel.getContent();
		}
		
		return content;

	}


	public void applyConfiguration() {
		
		
		JXETabPanel tabPanel;
		
		// Passes the current configuration on to every open tab, not just the selected one.
		for(int index = 0; index < tabbedPane.getTabCount(); index++) {
			
			tabPanel = (JXETabPanel)tabbedPane.getComponent(index);
			tabPanel.applyConfiguration();
			
		}
		
	}


	public void setTabTitle(int index, String path) {
		
		// The tab shows only the file name; the full path goes into the tooltip.
		tabbedPane.setTitleAt(index, FileUtility.getName(path));
		tabbedPane.setToolTipTextAt(index, path);
		
	}


	public void createTab(JXDocument jXDocument) {
		
		String path = jXDocument.getFilePath();
		
		// パスまたは内容が無い場合はタブを作成しない
		if(path == null || jXDocument.getContent() == null) {
			return;
		}
		
		if (path.equals("")) {
			
			// For an unsaved document the label text replaces the path, so it becomes both the tab
			// title and the tooltip.
			path = JXEPropertyDepository.getInstance().getString("label", "new_tab_title_text");
			
		}

		JXETabPanel tabPanel = new JXETabPanel(this, jXDocument);
		tabbedPane.add(FileUtility.getName(path), tabPanel);

		// The new tab was appended, so its index is the last one; selecting it passes the
		// selection change to JXEFrameChangeListener, which enables the menus.
		int tabIndex = tabbedPane.getTabCount() - 1;

		tabbedPane.setToolTipTextAt(tabIndex, path);
		tabbedPane.setSelectedIndex(tabIndex);
		
	}


	public JXDocInferiorElementChildPanel[] getInferiorElementChildPanel(DefaultMutableTreeNode treeNode) {
		
		// Needs a selected tab; the lookup is delegated to that tab's tree editor panel.
		JXETabPanel tabPanel = (JXETabPanel)tabbedPane.getSelectedComponent();
		
		return tabPanel.getTreeEditorPanel().getInferiorElementChildPanel(treeNode);
		
	}
	
	
	public JXDocAttributePanel[] getAttributePanel(DefaultMutableTreeNode treeNode) {
		
		// Same delegation as getInferiorElementChildPanel, for attribute panels.
		JXETabPanel tabPanel = (JXETabPanel)tabbedPane.getSelectedComponent();
		
		return tabPanel.getTreeEditorPanel().getAttributePanel(treeNode);
		
	}
	
	
	/**
	 * Rebuilds the tab at the given index from its JXDocument.
	 */
	public void updateTabPanel(int index) {
		
		((JXETabPanel)tabbedPane.getComponent(index)).updateByJXDocument();
		
	}
	
	
	public Point getLocation() {
		
		// Falls back to the origin when frame is null; the constructor always assigns frame.
		return frame == null ? new Point() :frame.getLocation();
		
	}
	

	public Toolkit getToolkit() {
		
		// Falls back to the default toolkit when frame is null.
		return frame == null ? Toolkit.getDefaultToolkit() : frame.getToolkit();
		
	}


	public JXETabPanel getSelectedTabPanel() {

		// Returns null when no tab is open.
		return (JXETabPanel)tabbedPane.getSelectedComponent();
		
	}
	
	
}
