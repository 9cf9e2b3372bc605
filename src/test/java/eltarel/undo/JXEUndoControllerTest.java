/*
 * Checks undo and redo of moving a node to the end of its parent. The paragraph with text 2 is
 * moved last, and after undo and then redo the order is checked in both the Swing tree and the
 * DOM. order reads both orders and fails if they differ, so the tree and the document must stay in
 * step.
 */
package eltarel.undo;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.gui.panel.JXETabPanel;
import eltarel.properties.JXEPropertyDepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/** ノード移動の元に戻す/やり直す */
public class JXEUndoControllerTest {

	@TempDir
	Path tempDir;

	@AfterEach
	public void closeTabs() throws Exception {
		closeAll();
	}

	@Test
	public void moveTowardTheEndKeepsTreeAndDocumentInStepThroughUndoAndRedo() throws Exception {
		start();
		File file = tempDir.resolve("move.xml").toFile();
		String text = new String(Files.readAllBytes(new File("template/jepax_dtd.xml").toPath()), StandardCharsets.UTF_8);
		// The single p becomes three paragraphs whose text is 1, 2 and 3, so their contents show
		// the order; the third has no id.
		Files.write(file.toPath(), text.replace("<p>本文</p>", "<p id=\"a1\">1</p><p id=\"a2\">2</p><p>3</p>").getBytes(StandardCharsets.UTF_8));
		JXETabPanel tabPanel = open(file);
		DefaultMutableTreeNode div = treeNode(tabPanel, "div", 0);
		// Index 1 is the paragraph with text 2.
		select(tabPanel, treeNode(tabPanel, "p", 1));
		Thread last = answerDialogs(JXEPropertyDepository.getInstance().getString("label", "move_node_last_text"));
		onEdt(() -> {
			clickMenu(1, "move_node");
			return null;
		});
		last.join();
		assertEquals("head 1 3 2", order(div));
		for (String key : new String[] {"undo", "redo"}) {
			onEdt(() -> {
				clickMenu(1, key);
				return null;
			});
			// Undo must restore head 1 2 3, and the following redo must give head 1 3 2 again.
			assertEquals("undo".equals(key) ? "head 1 2 3" : "head 1 3 2", order(div), key);
		}
	}

	/** 親の DOM の子要素の並びがツリーの子の並びと同じことを確かめ、その並びを返す */
	private static String order(DefaultMutableTreeNode parent) throws Exception {
		return onEdt(() -> {
			String dom = "";
			for (Node child = ((Node)parent.getUserObject()).getFirstChild(); child != null; child = child.getNextSibling()) {
				// Only element children are listed, so whitespace and text nodes in the DOM do not
				// break the comparison with the tree.
				if (child.getNodeType() == Node.ELEMENT_NODE) dom += " " + name(child);
			}
			String tree = "";
			for (int i = 0; i < parent.getChildCount(); i++) {
				tree += " " + name((Node)((DefaultMutableTreeNode)parent.getChildAt(i)).getUserObject());
			}
			assertEquals(dom, tree);
			return tree.trim();
		});
	}

	private static String name(Node node) {
		// p elements are named by their text, so the numbers show the order; other elements keep
		// their node names, for example head.
		return "p".equals(node.getNodeName()) ? node.getTextContent() : node.getNodeName();
	}
}
