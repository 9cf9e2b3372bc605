/*
 * End-to-end tests that drive the running application through its menus, dialogs and controller.
 * They cover closing a changed tab with a save prompt, undo and redo of tree and source edits,
 * removing, cutting and pasting nodes, refused multi-node remove and drag-and-drop, cancelling the
 * save prompt, changing the encoding, and the version window. Each test starts the application
 * once through the support class, works on the event thread via onEdt, and answers modal dialogs
 * from background threads that are started before the triggering click and joined afterwards.
 * After each test every tab is closed with its changes discarded, so the next test starts with no
 * tabs.
 */
package eltarel;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.gui.panel.JXETabPanel;
import eltarel.properties.JXEPropertyDepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/** タブを閉じる、元に戻す/やり直す、エンコード変更、バージョン画面 */
public class JXEControllerTest {

	/**
	 * JUnit creates a fresh temporary folder per test, so copied or written files never touch the
	 * template folder.
	 */
	@TempDir
	Path tempDir;

	@AfterEach
	public void closeTabs() throws Exception {
		closeAll();
	}

	@Test
	public void closingAChangedTabAsksAndSavesOnYes() throws Exception {
		start();
		File file = tempDir.resolve("close.xml").toFile();
		// The template is copied so that saving writes to the temporary file, not to the template.
		Files.copy(new File("template/jepax_xsd.xml").toPath(), file.toPath());
		JXETabPanel tabPanel = open(file);
		int count = onEdt(() -> tabbedPane().getTabCount());
		onEdt(() -> {
			// Editing in the source view and then calling getContent moves the text into the
			// document and marks it unsaved.
			tabPanel.showPanel("source");
			JTextPane source = sourceText(tabPanel);
			source.setText(source.getText().replace("<p>本文</p>", "<p>閉じる前</p>"));
			tabPanel.getContent();
			return null;
		});
		assertFalse(tabPanel.getJXDocument().isSaved());
		// A null answer presses the save prompt's first button, which the final assertion expects
		// to save the file.
		Thread yes = answerDialogs((String)null);
		onEdt(() -> {
			clickMenu(0, "close_file");
			return null;
		});
		yes.join();
		// The tab is gone and the file on disk holds the edited paragraph.
		assertEquals(count - 1, (int)onEdt(() -> tabbedPane().getTabCount()));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<p>閉じる前</p>"));
	}

	@Test
	public void undoAndRedoTreeAndSourceEdits() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		JXDocument jXDocument = tabPanel.getJXDocument();
		String before = title(tabPanel);
		// A tree edit followed by undo and redo checks that the title text moves between its
		// before and after values.
		editText(tabPanel, treeNode(tabPanel, "title", 0), "変更後");
		assertEquals("変更後", title(tabPanel));
		onEdt(() -> {
			controller().undo(tabPanel.getTree(), jXDocument);
			return null;
		});
		assertEquals(before, title(tabPanel));
		onEdt(() -> {
			controller().redo(tabPanel.getTree(), jXDocument);
			return null;
		});
		assertEquals("変更後", title(tabPanel));

		String source = onEdt(() -> {
			tabPanel.showPanel("source");
			String text = sourceText(tabPanel).getText();
			// Inserting at offset 0 is a source edit: undo must restore the exact original text,
			// and redo must put the comment back in front.
			sourceText(tabPanel).getDocument().insertString(0, "<!-- x -->", null);
			controller().undo(tabPanel.getTree(), jXDocument);
			return text;
		});
		assertEquals(source, onEdt(() -> sourceText(tabPanel).getText()));
		onEdt(() -> {
			controller().redo(tabPanel.getTree(), jXDocument);
			return null;
		});
		assertEquals("<!-- x -->" + source, onEdt(() -> sourceText(tabPanel).getText()));
	}

	@Test
	public void removeAndCutOfOneSelectedNodeThroughTheEditMenu() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		DefaultMutableTreeNode p = treeNode(tabPanel, "p", 0);
		DefaultMutableTreeNode div = treeNode(tabPanel, "div", 0);
		Node pNode = (Node)p.getUserObject();
		Node divNode = (Node)div.getUserObject();
		select(tabPanel, p);
		// The remove confirmation is answered with its first button.
		Thread yes = answerDialogs((String)null);
		onEdt(() -> {
			clickMenu(1, "remove_node");
			return null;
		});
		yes.join();
		assertNull(pNode.getParentNode());
		assertNull(p.getParent());
		// After the removal the selection moves to the former parent div.
		assertSame(div, onEdt(() -> tabPanel.getTree().getSelectionPath().getLastPathComponent()));
		onEdt(() -> {
			clickMenu(1, "undo");
			return null;
		});
		// Undo reattaches both the DOM node and the tree node under the same parent objects.
		assertSame(divNode, pNode.getParentNode());
		assertSame(div, p.getParent());

		select(tabPanel, p);
		onEdt(() -> {
			clickMenu(1, "cut_node");
			return null;
		});
		assertNull(pNode.getParentNode());
		select(tabPanel, div);
		// The paste dialog is answered by choosing the option containing the localized label
		// looked up for the last-child paste, and p must then be div's last child.
		Thread last = answerDialogs(JXEPropertyDepository.getInstance().getString("label", "paste_as_child_node_last_text"));
		onEdt(() -> {
			clickMenu(1, "paste_as_child_node");
			return null;
		});
		last.join();
		Node lastChild = onEdt(() -> ((Node)((DefaultMutableTreeNode)div.getLastChild()).getUserObject()));
		assertEquals("p", lastChild.getNodeName());
		assertEquals("本文", lastChild.getTextContent());
		assertSame(divNode, lastChild.getParentNode());
	}

	/** 要素の間に空白のないテンプレートを開く: 兄弟要素が隣り合う */
	private JXETabPanel openWithoutWhitespace() throws Exception {
		File file = tempDir.resolve("compact.xml").toFile();
		String template = new String(Files.readAllBytes(new File("template/jepax_dtd.xml").toPath()), StandardCharsets.UTF_8);
		// The regex collapses whitespace runs between a closing and an opening bracket: "</a>\n
		// <b>" becomes "</a><b>".
		Files.write(file.toPath(), template.replaceAll(">\\s+<", "><").getBytes(StandardCharsets.UTF_8));
		return open(file);
	}

	@Test
	public void removeOfSeveralNodesKeepsTheRootAndPutsRefusedSiblingsBackInOrder() throws Exception {
		start();
		JXETabPanel tabPanel = openWithoutWhitespace();
		DefaultMutableTreeNode jepax = treeNode(tabPanel, "jepax", 0);
		DefaultMutableTreeNode p = treeNode(tabPanel, "p", 0);
		Node pNode = (Node)p.getUserObject();
		Node divNode = pNode.getParentNode();
		// Removing the root together with p is refused: the call returns false and both nodes stay
		// where they were.
		assertFalse(onEdt(() -> controller().removeNodeProc(tabPanel.getTree(), new DefaultMutableTreeNode[] {jepax, p},
				tabPanel.getJXDocument(), false)));
		assertSame(divNode, pNode.getParentNode());
		assertSame(onEdt(() -> tabPanel.getTree().getModel().getRoot()), jepax.getParent());
		assertNotNull(p.getParent());

		select(tabPanel, treeNode(tabPanel, "bookinfo", 0), treeNode(tabPanel, "body", 0));
		// Three dialogs are expected for the two-node removal, and each is answered with its first
		// button.
		Thread answers = answerDialogs(null, null, null);
		onEdt(() -> {
			clickMenu(1, "remove_node");
			return null;
		});
		answers.join();
		// With no whitespace nodes, the root's second child is bookinfo; the assertions check that
		// bookinfo and body are still adjacent and in order.
		Node bookinfo = ((Node)jepax.getUserObject()).getFirstChild().getNextSibling();
		assertEquals("bookinfo", bookinfo.getNodeName());
		assertEquals("body", bookinfo.getNextSibling().getNodeName());
	}

	@Test
	public void failedDropOfAdjacentSiblingsPutsThemBack() throws Exception {
		start();
		JXETabPanel tabPanel = openWithoutWhitespace();
		DefaultMutableTreeNode title = treeNode(tabPanel, "book-title", 0);
		DefaultMutableTreeNode author = treeNode(tabPanel, "book-author", 0);
		DefaultMutableTreeNode div = treeNode(tabPanel, "div", 0);
		Node bookinfo = ((Node)title.getUserObject()).getParentNode();
		// The first dialog is answered by choosing the option containing the localized label
		// looked up for the last-position drop, and the second with its first button; the drop
		// then fails.
		Thread answers = answerDialogs(JXEPropertyDepository.getInstance().getString("label", "drug_and_drop_node_last_text"), null);
		assertFalse(onEdt(() -> controller().dragAndDropNode(tabPanel.getTree(), div,
				new DefaultMutableTreeNode[] {title, author}, tabPanel.getJXDocument())));
		answers.join();
		// The refused siblings return to the start of bookinfo in their original order.
		assertSame(title.getUserObject(), bookinfo.getFirstChild());
		assertSame(author.getUserObject(), bookinfo.getFirstChild().getNextSibling());
	}

	@Test
	public void closingTheSavePromptWindowKeepsTheChangedDocument() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		editText(tabPanel, treeNode(tabPanel, "title", 0), "変更後");
		int count = onEdt(() -> tabbedPane().getTabCount());
		for (String key : new String[] {"close_file", "exit"}) {
			// Closing the option dialog's window instead of pressing a button must cancel both
			// close and exit.
			Thread close = answerDialog(JOptionPane.class, dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
			onEdt(() -> {
				clickMenu(0, key);
				return null;
			});
			close.join();
			// Tab count and unsaved state are unchanged, and the key names the failing case in the
			// message.
			assertEquals(count, (int)onEdt(() -> tabbedPane().getTabCount()), key);
			assertFalse(tabPanel.getJXDocument().isSaved(), key);
		}
	}

	@Test
	public void changeEncodingRewritesTheDeclarationAndUndoes() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_xsd.xml");
		int index = controller().getDocumentIndex(tabPanel.getJXDocument());
		// The encoding dialog is answered by selecting the entry containing "EUC-JP".
		Thread answer = answerDialogs("EUC-JP");
		onEdt(() -> {
			controller().alterEncodingProc(index);
			return null;
		});
		answer.join();
		assertEquals("EUC-JP", tabPanel.getJXDocument().getEncoding());
		// The serialized declaration follows the new encoding, and undo then restores UTF-8 in
		// both the field and the declaration.
		assertTrue(tabPanel.getContent().startsWith("<?xml version=\"1.0\" encoding=\"EUC-JP\"?>"));
		onEdt(() -> {
			controller().undo(tabPanel.getTree(), tabPanel.getJXDocument());
			return null;
		});
		assertEquals("UTF-8", tabPanel.getJXDocument().getEncoding());
		assertTrue(tabPanel.getContent().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
	}

	@Test
	public void versionWindowShowsNameAndVersionAndClosesOnClick() throws Exception {
		start();
		JXEPropertyDepository depository = JXEPropertyDepository.getInstance();
		Window window = onEdt(() -> {
			controller().showSplashScreenFrame();
			for (Window w : Window.getWindows()) {
				// The version window is found as a showing, undecorated JFrame with a label
				// containing both the localized name and version texts.
				if (w instanceof JFrame && w.isShowing() && ((JFrame)w).isUndecorated()) {
					for (JLabel label : find((JFrame)w, JLabel.class)) {
						if (label.getText().contains(depository.getString("label", "name"))
								&& label.getText().contains(depository.getString("label", "version"))) return w;
					}
				}
			}
			return null;
		});
		assertNotNull(window);
		onEdt(() -> {
			// A mouse press at (5,5) inside the window must hide it.
			window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			return null;
		});
		assertFalse(onEdt(() -> window.isShowing()));
	}
}
