/*
 * Checks that choosing a template from the file menu opens it as a new tab with the expected
 * element tree and a valid document. It also checks that closing the template window opens
 * nothing. The startup template window is hidden first. templateButton scans every showing frame
 * other than the main window, so with the startup window hidden it finds only the window the menu
 * opened.
 */
package eltarel.gui.frame;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import eltarel.gui.panel.JXETabPanel;
import eltarel.properties.JXEPropertyDepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** テンプレート選択画面: 選んだテンプレートが新しいドキュメントになる */
public class JXETemplateSelectionFrameTest {

	@AfterEach
	public void closeTabs() throws Exception {
		closeAll();
	}

	/**
	 * Returns the first button labelled with the file name in any showing frame apart from the
	 * main window, or null.
	 */
	private static JButton templateButton(String fileName) {
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isShowing() && window != mainWindow()) {
				for (JButton button : find((JFrame)window, JButton.class)) {
					if (fileName.equals(button.getText())) return button;
				}
			}
		}
		return null;
	}

	@Test
	public void chosenTemplateBecomesAnOpenDocumentAndClosingTheWindowOpensNothing() throws Exception {
		start();
		onEdt(() -> {
			JXEStartupTemplateSelectionFrame.getInstance().setVisible(false);
			return null;
		});
		// The tab count before the action, so the new tab is expected at index count.
		int count = onEdt(() -> tabbedPane().getTabCount());
		onEdt(() -> {
			clickMenu(0, "create_file");
			JButton button = templateButton("jepax_dtd.xml");
			assertNotNull(templateButton("jepax_xsd.xml"));
			button.doClick();
			assertFalse(button.isShowing());
			return null;
		});
		// The wait is for both the extra tab and the end of the progress display before the tab is
		// read.
		waitFor(() -> tabbedPane().getTabCount() == count + 1 && !progressShowing());
		onEdt(() -> {
			assertEquals(JXEPropertyDepository.getInstance().getString("label", "new_tab_title_text"), tabbedPane().getTitleAt(count));
			JXETabPanel tabPanel = (JXETabPanel)tabbedPane().getComponentAt(count);
			List names = new ArrayList();
			// The preorder walk yields the root first, which is skipped. The remaining nodes are
			// compared in document order.
			java.util.Enumeration e = ((javax.swing.tree.DefaultMutableTreeNode)tabPanel.getTree().getModel().getRoot()).preorderEnumeration();
			e.nextElement();
			while (e.hasMoreElements()) {
				names.add(((org.w3c.dom.Node)((javax.swing.tree.DefaultMutableTreeNode)e.nextElement()).getUserObject()).getNodeName());
			}
			assertEquals(List.of("jepax", "jepaxinfo", "char-exp", "pref-layout", "bookinfo", "book-title", "book-author",
					"body", "div", "head", "no", "title", "p"), names);
			assertTrue(tabPanel.getJXDocument().isValidationSuccess());

			// 閉じるボタンで取り消す
			clickMenu(0, "create_file");
			Window window = SwingUtilities.getWindowAncestor(templateButton("jepax_dtd.xml"));
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			assertFalse(window.isShowing());
			return null;
		});
		// A fixed wait gives a wrongly started load time to add a tab before the count is checked.
		Thread.sleep(500);
		assertEquals(count + 1, (int)onEdt(() -> tabbedPane().getTabCount()));
	}
}
