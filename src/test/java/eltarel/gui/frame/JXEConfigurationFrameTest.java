/*
 * Tests the configuration dialog. In each test, answerDialog is started before
 * showConfigurationFrame and works the dialog from another thread, and join waits for that thread
 * before the results are checked. The first test sets the spinner to 123, presses OK, and checks
 * both the stored paragraph height and the scroll pane height of an open paragraph panel.
 * configuration.xml is saved beforehand and restored or deleted afterwards, because OK writes it.
 * The second test closes the element input window with a window-closing event and checks that the
 * table gained no row.
 */
package eltarel.gui.frame;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import eltarel.JXEConfiguration;
import eltarel.gui.docpanel.JXDocInferiorElementChildPanel;
import eltarel.gui.panel.JXETabPanel;
import eltarel.properties.JXEPropertyDepository;

import org.junit.jupiter.api.Test;

/** 設定画面: OK で configuration.xml に保存し、開いているタブに適用する */
public class JXEConfigurationFrameTest {

	@Test
	public void okSavesTheConfigurationAndAppliesItToOpenTabs() throws Exception {
		start();
		File file = new File("configuration.xml");
		// A missing file is recorded as null, so the finally block deletes the file that OK
		// creates instead of restoring one.
		byte[] saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		try {
			JXETabPanel tabPanel = create("jepax_dtd.xml");
			DefaultMutableTreeNode pNode = treeNode(tabPanel, "p", 0);
			onEdt(() -> {
				tabPanel.getTree().setSelectionPath(new TreePath(pNode.getPath()));
				return null;
			});
			// The dialog is recognised by its JSpinner. The first spinner is set to 123, and the
			// assertions later read that value back as the paragraph height.
			Thread answer = answerDialog(JSpinner.class, dialog -> {
				find(dialog, JSpinner.class).get(0).setValue(123);
				String ok = JXEPropertyDepository.getInstance().getString("label", "ok_button_label_text");
				for (JButton button : find(dialog, JButton.class)) {
					// OK is matched by its localized label.
					if (ok.equals(button.getText())) button.doClick();
				}
			});
			onEdt(() -> {
				controller().showConfigurationFrame();
				return null;
			});
			answer.join();
			assertEquals(123, JXEConfiguration.getInstance().getParagraphHeight());
			int height = onEdt(() -> {
				// The value 123 must also reach the open tab, as the preferred height of the
				// paragraph panel's scroll pane.
				JXDocInferiorElementChildPanel panel = controller().getFrame().getInferiorElementChildPanel(pNode)[0];
				return find(panel, JScrollPane.class).get(0).getPreferredSize().height;
			});
			assertEquals(123, height);
		} finally {
			if (saved != null) Files.write(file.toPath(), saved);
			else file.delete();
			closeAll();
		}
	}

	/**
	 * Matches a button by the localized label for the key. get throws when nothing matches, which
	 * fails the test.
	 */
	private static JButton button(JDialog dialog, String key) {
		String text = JXEPropertyDepository.getInstance().getString("label", key);
		return find(dialog, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Returns the showing dialog whose title is the localized input-dialog title, or null while
	 * that dialog is not open.
	 */
	private static JDialog inputDialog() {
		String title = JXEPropertyDepository.getInstance().getString("label", "auto_validation_exception_dialog_title_text");
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog)window).getTitle())) return (JDialog)window;
		}
		return null;
	}

	@Test
	public void closingTheElementInputWindowAddsNoValidationException() throws Exception {
		start();
		// rows holds the table row count before and after the append click; an array lets the
		// lambda write both values.
		int[] rows = new int[2];
		Thread answer = answerDialog(JTable.class, dialog -> {
			JTable table = find(dialog, JTable.class).get(0);
			rows[0] = table.getRowCount();
			// 要素名を入力してから閉じるボタンで閉じる
			new Thread(() -> {
				try {
					waitFor(() -> inputDialog() != null);
					onEdt(() -> {
						JDialog input = inputDialog();
						find(input, JTextField.class).get(0).setText("svg");
						input.dispatchEvent(new WindowEvent(input, WindowEvent.WINDOW_CLOSING));
						return null;
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			button(dialog, "append_button_label_text").doClick();
			// Counted after the input window has closed; equal counts mean that closing it added
			// no entry.
			rows[1] = table.getRowCount();
			// Cancel closes the configuration dialog, which lets answer.join return.
			button(dialog, "cancel_button_label_text").doClick();
		});
		onEdt(() -> {
			controller().showConfigurationFrame();
			return null;
		});
		answer.join();
		assertEquals(rows[0], rows[1]);
	}
}
