/*
 * Static helpers for GUI tests that start the application once per JVM, then find and drive Swing
 * components. Reads and actions on components go through onEdt, which runs on the event dispatch
 * thread and rethrows exceptions in the caller; waitFor polls a condition there. The operation
 * that opens a modal dialog does not return until the dialog closes, so answerDialogs and
 * answerDialog run on their own threads, started before the click that opens the dialog and joined
 * after it. Components are located by type through a recursive search, and menu items and dialog
 * options are matched by their localized property texts.
 */
package eltarel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import eltarel.gui.docpanel.JXDocInferiorElementChildPanel;
import eltarel.gui.panel.JXESourceEditorPanel;
import eltarel.gui.panel.JXETabPanel;
import eltarel.properties.JXEPropertyDepository;

import org.w3c.dom.Node;

/**
 * テスト用の補助: プログラムを Main と同じく一度だけ起動し、画面を操作する。
 */
public class JXETestSupport {

	/**
	 * Guards against running Main more than once; start is synchronized, so concurrent callers
	 * cannot both launch it.
	 */
	private static boolean started = false;

	public static synchronized JFrame start() throws Exception {
		if (!started) {
			started = true;
			Main.main(new String[0]);
		}
		// Later calls skip the launch but still wait until the main window is showing.
		waitFor(() -> mainWindow() != null && mainWindow().isShowing());
		return mainWindow();
	}

	public static JFrame mainWindow() {
		String title = JXEPropertyDepository.getInstance().getString("label", "main_title_text");
		for (Frame frame : Frame.getFrames()) {
			// The main window is the JFrame with the main title and a menu bar; the title alone
			// also matches the template selection window, which is given no menu bar.
			if (frame instanceof JFrame && title.equals(frame.getTitle()) && ((JFrame)frame).getJMenuBar() != null) {
				return (JFrame)frame;
			}
		}
		return null;
	}

	public static JTabbedPane tabbedPane() {
		return find(mainWindow(), JTabbedPane.class).get(0);
	}

	public static JXEController controller() {
		return JXEController.getInstance();
	}

	/** EDT 上で実行して結果を返す */
	public static <T> T onEdt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// invokeAndWait blocks until the callable finishes; calling it from the event thread
		// itself throws an Error.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 50 ms for up to 30 seconds, then fails with a timeout.
		long limit = System.currentTimeMillis() + 30000;
		while (!onEdt(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > limit) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** ファイルを開き、そのタブを返す */
	public static JXETabPanel open(File file) throws Exception {
		int count = onEdt(() -> tabbedPane().getTabCount());
		onEdt(() -> { controller().loadXmlFile(file); return null; });
		// Loading happens asynchronously, so this waits for one more tab and for the progress bar
		// to be hidden.
		waitFor(() -> tabbedPane().getTabCount() == count + 1 && !progressShowing());
		return onEdt(() -> controller().getFrame().getSelectedTabPanel());
	}

	/** テンプレートから新規ドキュメントを作り、そのタブを返す */
	public static JXETabPanel create(String templateName) throws Exception {
		int count = onEdt(() -> tabbedPane().getTabCount());
		// The current tab count is passed as the tab index, so the new tab goes at the end.
		onEdt(() -> { controller().createDocument(templateName, count); return null; });
		waitFor(() -> tabbedPane().getTabCount() == count + 1 && !progressShowing());
		return onEdt(() -> controller().getFrame().getSelectedTabPanel());
	}

	public static boolean progressShowing() {
		// Expects the main window to contain a progress bar, and checks the first one found.
		return find(mainWindow(), javax.swing.JProgressBar.class).get(0).isVisible();
	}

	/** 変更を捨ててすべてのタブを閉じる */
	public static void closeAll() throws Exception {
		onEdt(() -> {
			JTabbedPane tabbedPane = tabbedPane();
			while (tabbedPane.getTabCount() > 0) {
				((JXETabPanel)tabbedPane.getComponentAt(0)).getJXDocument().setSaved(true);
				// The tab is removed only when the controller agrees to drop the document.
				if (controller().removeDocument(0)) tabbedPane.removeTabAt(0);
			}
			return null;
		});
	}

	/** ツリーから要素名で n 番目のノードを探す */
	public static DefaultMutableTreeNode treeNode(JXETabPanel tabPanel, String nodeName, int n) throws Exception {
		return onEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)tabPanel.getTree().getModel().getRoot();
			int count = 0;
			for (java.util.Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)e.nextElement();
				// The post-increment compares the count before incrementing, so n = 0 returns the
				// first match in preorder and n = 1 the second.
				if (nodeName.equals(((Node)treeNode.getUserObject()).getNodeName()) && count++ == n) return treeNode;
			}
			return null;
		});
	}

	/**
	 * 別スレッドで、これから順に開くダイアログに答える: 候補のうち text を含むものを選んで最初のボタンを押す
	 * （text が null なら選ばずに最初のボタンを押す）。
	 */
	public static Thread answerDialogs(String... texts) {
		Thread thread = new Thread(() -> {
			try {
				// Dialogs are answered one at a time: each text waits for a dialog to show,
				// answers it, then waits for it to close before moving on to the next.
				for (String text : texts) {
					waitFor(() -> visibleDialog() != null);
					JDialog dialog = onEdt(() -> visibleDialog());
					onEdt(() -> {
						if (text != null) {
							for (JComboBox comboBox : find(dialog, JComboBox.class)) {
								for (int i = 0; i < comboBox.getItemCount(); i++) {
									// When several entries contain the text, the last matching
									// index stays selected.
									if (comboBox.getItemAt(i).toString().contains(text)) comboBox.setSelectedIndex(i);
								}
							}
							for (JList list : find(dialog, JList.class)) {
								for (int i = 0; i < list.getModel().getSize(); i++) {
									if (list.getModel().getElementAt(i).toString().contains(text)) list.setSelectedIndex(i);
								}
							}
						}
						// The first button inside the option pane is pressed, skipping the combo
						// box's own arrow button.
						find(find(dialog, JOptionPane.class).get(0), AbstractButton.class).stream()
								.filter(b -> !(b.getParent() instanceof JComboBox)).findFirst().get().doClick();
						return null;
					});
					waitFor(() -> !dialog.isShowing());
				}
			} catch (Exception e) {
				// A failure ends the thread with a runtime exception that join does not rethrow,
				// so the test's later assertions detect the result.
				throw new RuntimeException(e);
			}
		});
		thread.start();
		return thread;
	}

	/** 別スレッドで、type の部品を含むダイアログが開いたら answer で答える */
	public static Thread answerDialog(Class<?> type, java.util.function.Consumer<JDialog> answer) {
		Thread thread = new Thread(() -> {
			try {
				// Waits for a showing dialog that contains a component of the given type, then
				// hands that dialog to the answer on the event thread.
				waitFor(() -> visibleDialog() != null && !find(visibleDialog(), type).isEmpty());
				onEdt(() -> {
					answer.accept(visibleDialog());
					return null;
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		return thread;
	}

	/** メニュー項目を押す */
	public static void clickMenu(int menu, String key) {
		// Menu text comes from the menu property group under the key, and the menu index picks the
		// top-level menu.
		clickMenu(mainWindow().getJMenuBar().getMenu(menu).getPopupMenu(), JXEPropertyDepository.getInstance().getString("menu", key));
	}

	private static void clickMenu(Container popupMenu, String text) {
		for (JMenuItem item : find(popupMenu, JMenuItem.class)) {
			// Every item whose text matches is clicked, including items in nested submenus reached
			// by the recursion.
			if (text.equals(item.getText())) item.doClick();
			if (item instanceof JMenu) clickMenu(((JMenu)item).getPopupMenu(), text);
		}
	}

	/** ツリーでノードを選ぶ */
	public static void select(JXETabPanel tabPanel, DefaultMutableTreeNode... treeNodes) throws Exception {
		onEdt(() -> {
			TreePath[] paths = new TreePath[treeNodes.length];
			// Each path runs from the root down to the node, as setSelectionPaths requires.
			for (int i = 0; i < treeNodes.length; i++) paths[i] = new TreePath(treeNodes[i].getPath());
			tabPanel.getTree().setSelectionPaths(paths);
			return null;
		});
	}

	/** ソース表示のテキスト */
	public static JTextPane sourceText(JXETabPanel tabPanel) {
		// The first text pane inside the source editor panel is taken as the source text.
		return find(find(tabPanel, JXESourceEditorPanel.class).get(0), JTextPane.class).get(0);
	}

	/** ツリーでノードを選び、その要素パネルの内容を書き換える */
	public static void editText(JXETabPanel tabPanel, DefaultMutableTreeNode treeNode, String text) throws Exception {
		select(tabPanel, treeNode);
		onEdt(() -> {
			// Takes the first inferior child panel for the node, writes the text into its first
			// text pane and pushes the text into the DOM.
			JXDocInferiorElementChildPanel panel = controller().getFrame().getInferiorElementChildPanel(treeNode)[0];
			find(panel, JTextPane.class).get(0).setText(text);
			panel.updateDocumentContent();
			return null;
		});
	}

	/** 最初の title 要素のテキスト */
	public static String title(JXETabPanel tabPanel) throws Exception {
		DefaultMutableTreeNode treeNode = treeNode(tabPanel, "title", 0);
		return onEdt(() -> ((Node)treeNode.getUserObject()).getTextContent());
	}

	public static JDialog visibleDialog() {
		for (Window window : Window.getWindows()) {
			// Returns the first showing dialog in window order, so with several open the result
			// depends on that order.
			if (window instanceof JDialog && window.isShowing()) return (JDialog)window;
		}
		return null;
	}

	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Component component : container.getComponents()) {
			// Depth-first search that finds matches at any depth, listing each parent before its
			// descendants.
			if (type.isInstance(component)) result.add(type.cast(component));
			if (component instanceof Container) result.addAll(find((Container)component, type));
		}
		return result;
	}

	/** テキストの index 文字目の文字色 */
	public static Color foreground(JTextPane textPane, int index) {
		// Reads the foreground attribute of the character element that contains the index.
		return StyleConstants.getForeground(((StyledDocument)textPane.getDocument()).getCharacterElement(index).getAttributes());
	}
}
