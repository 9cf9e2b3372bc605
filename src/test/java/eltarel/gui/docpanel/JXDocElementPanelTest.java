/*
 * Drives the element panels of a tree-editor tab through Swing, where selecting a tree node shows
 * a JXDocElementPanel for it. The tests check the panel's child panels against appends and
 * removals made through the controller, collapse and expand by arrow button and by menu, tag
 * removal in the inline text pane, lookup of nested panels through the frame, and the colours kept
 * after typing. Each test starts the application, creates a tab from a template and does its UI
 * work inside onEdt. closeAll after each test closes the tabs, so the next test begins from the
 * same state.
 */
package eltarel.gui.docpanel;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import eltarel.JXEConfiguration;
import eltarel.gui.panel.JXETabPanel;
import eltarel.properties.JXEPropertyDepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 要素パネル: 子要素のパネル、タイトル、展開と折りたたみ */
public class JXDocElementPanelTest {

	/**
	 * Runs after every test, so tabs opened by one test do not shift tab indexes or panel lookups
	 * in the next.
	 */
	@AfterEach
	public void closeTabs() throws Exception {
		closeAll();
	}

	/**
	 * Selecting the node's path makes the tree editor show that node's panel. The first
	 * JXDocElementPanel found under the editor panel is returned as the selected node's panel.
	 */
	private static JXDocElementPanel selectPanel(JXETabPanel tabPanel, DefaultMutableTreeNode treeNode) throws Exception {
		return onEdt(() -> {
			tabPanel.getTree().setSelectionPath(new TreePath(treeNode.getPath()));
			return find(tabPanel.getTreeEditorPanel(), JXDocElementPanel.class).get(0);
		});
	}

	/**
	 * Maps each child panel to its DOM node name in panel-list order, so one assertion compares
	 * the whole order. For example, a div holding head then p gives [head, p].
	 */
	private static List names(JXDocElementPanel panel) {
		List names = new ArrayList();
		for (Object child : panel.getChildNodePanelList()) {
			names.add(((Node)((JXDocElementPanel)child).getTreeNode().getUserObject()).getNodeName());
		}
		return names;
	}

	@Test
	public void divPanelHoldsChildPanelsInOrderAndFollowsAppendAndRemove() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		DefaultMutableTreeNode divNode = treeNode(tabPanel, "div", 0);
		JXDocElementPanel divPanel = selectPanel(tabPanel, divNode);
		// The template div holds head then p, and its title panel must be on screen.
		assertEquals(List.of("head", "p"), names(divPanel));
		assertTrue(onEdt(() -> find(divPanel, JXDocTitlePanel.class).get(0).isShowing()));

		// 子ノードを末尾に追加する（要素と位置をダイアログで選ぶ）
		Thread answers = answerDialogs("p)", JXEPropertyDepository.getInstance().getString("label", "append_child_node_last_text"));
		assertTrue(onEdt(() -> controller().appendChildNodeProc(tabPanel.getTree(), divNode, tabPanel.getJXDocument())));
		// Joining waits for the answering thread, so both dialogs have been handled before the
		// panel list is checked.
		answers.join();
		assertEquals(List.of("head", "p", "p"), names(divPanel));
		// The appended p comes last, at index 2, and its panel must be shown at once.
		JXDocElementPanel newPanel = (JXDocElementPanel)divPanel.getChildNodePanelList().get(2);
		assertTrue(onEdt(() -> newPanel.isShowing()));

		// 追加したノードを削除する
		assertTrue(onEdt(() -> controller().removeNodeProc(tabPanel.getTree(),
				new DefaultMutableTreeNode[] {newPanel.getTreeNode()}, tabPanel.getJXDocument(), false)));
		// Removal must take the panel out of the div's list and off screen, which restores [head,
		// p].
		assertEquals(List.of("head", "p"), names(divPanel));
		assertFalse(onEdt(() -> newPanel.isShowing()));
	}

	@Test
	public void arrowAndDisplayMenuCollapseAndExpandPanels() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_xsd.xml");
		JXDocElementPanel divPanel = selectPanel(tabPanel, treeNode(tabPanel, "div", 0));
		// Index 1 is the p that follows head.
		JXDocElementPanel pPanel = (JXDocElementPanel)divPanel.getChildNodePanelList().get(1);
		// Status 1 is the starting state here. One arrow click must change it to 0 and show the
		// child panel, and collapseAllDocPanel must bring it back to 1 and hide the child panel.
		assertEquals(1, pPanel.getExpansionStatus());
		onEdt(() -> {
			find(pPanel, JXEColorArrowButton.class).get(0).doClick();
			return null;
		});
		assertEquals(0, pPanel.getExpansionStatus());
		assertTrue(onEdt(() -> pPanel.getChildNodePanel().isShowing()));
		onEdt(() -> {
			tabPanel.collapseAllDocPanel();
			return null;
		});
		assertEquals(1, pPanel.getExpansionStatus());
		assertFalse(onEdt(() -> pPanel.getChildNodePanel().isShowing()));
	}

	@Test
	public void removeTagWithoutSelectionRemovesTheEnclosingElementBetweenSiblings() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		DefaultMutableTreeNode pNode = treeNode(tabPanel, "p", 0);
		// The caret is placed just before c, inside em but between the two closed sup elements.
		// The button must remove the enclosing em and keep both sup elements and all of the text.
		String before = "本文<em>a<sup>1</sup>bc<sup>2</sup>d</em>";
		editText(tabPanel, pNode, before);
		String after = onEdt(() -> {
			JXDocInferiorElementChildPanel panel = controller().getFrame().getInferiorElementChildPanel(pNode)[0];
			JTextPane textPane = find(panel, JTextPane.class).get(0);
			// 閉じた兄弟要素の間にカーソルを置き、選択なしでタグ削除ボタンを押す
			textPane.setCaretPosition(before.indexOf("c<sup>"));
			// The button is picked by its tooltip text rather than by its position.
			find(panel, JButton.class).stream().filter(b -> "選択範囲のタグを削除".equals(b.getToolTipText())).findFirst().get().doClick();
			return textPane.getText();
		});
		// Only the em tags go, both in the text pane and in the DOM node.
		assertEquals("本文a<sup>1</sup>bc<sup>2</sup>d", after);
		assertEquals(0, ((Element)pNode.getUserObject()).getElementsByTagName("em").getLength());
	}

	@Test
	public void panelsOfANodeNestedInTheShownPanelAreFound() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		// Starting from body, the div and p panels are nested rather than selected, so the frame
		// lookups must search inside the shown panel.
		JXDocElementPanel bodyPanel = selectPanel(tabPanel, treeNode(tabPanel, "body", 0));
		JXDocElementPanel divPanel = (JXDocElementPanel)bodyPanel.getChildNodePanelList().get(0);
		JXDocElementPanel pPanel = (JXDocElementPanel)divPanel.getChildNodePanelList().get(1);
		onEdt(() -> {
			// After the two arrow clicks, p has an attribute panel. The frame lookups for p's tree
			// node must return exactly p's own child panel and attribute panel, each as a
			// one-element array.
			find(divPanel, JXEColorArrowButton.class).get(0).doClick();
			find(pPanel, JXEColorArrowButton.class).get(0).doClick();
			assertNotNull(pPanel.getAttributePanel());
			assertArrayEquals(new Object[] {pPanel.getChildNodePanel()}, controller().getFrame().getInferiorElementChildPanel(pPanel.getTreeNode()));
			assertArrayEquals(new Object[] {pPanel.getAttributePanel()}, controller().getFrame().getAttributePanel(pPanel.getTreeNode()));
			return null;
		});
	}

	@Test
	public void contentEditsKeepTheMarkupColours() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		DefaultMutableTreeNode pNode = treeNode(tabPanel, "p", 0);
		editText(tabPanel, pNode, "本文<em>強調</em>");
		JXEConfiguration configuration = JXEConfiguration.getInstance();
		onEdt(() -> {
			// Each case edits the text pane directly and then reads the foreground colour at one
			// offset, so the colouring must stay right after incremental edits.
			JTextPane textPane = find(controller().getFrame().getInferiorElementChildPanel(pNode)[0], JTextPane.class).get(0);
			// 最後の要素の中に打っても、その終了タグは要素の色のまま
			textPane.setCaretPosition("本文<em>強".length());
			textPane.replaceSelection("い");
			assertEquals(configuration.getElementColor(), foreground(textPane, textPane.getText().indexOf("</em>")));
			// 前にコメントがあっても、削除で <!-- がそろったコメントはコメントの色になる
			textPane.setText("<!--注-->本文<!- -注2-->");
			// The selection is the space in <!- -. Deleting it completes <!--, so the rest of the
			// text forms a second comment.
			textPane.select("<!--注-->本文<!-".length(), "<!--注-->本文<!- ".length());
			textPane.replaceSelection("");
			assertEquals(configuration.getCommentColor(), foreground(textPane, textPane.getText().indexOf("注2")));
			// 後にコメントがあっても、タグを含むコメントの中に打つとコメント全体がコメントの色のまま
			textPane.setText("<!--<em>強調</em> <em>強調</em> 注-->本文<!--注2-->");
			// The caret goes just before the first -->, inside a comment whose content holds two
			// em elements. The last </em> there must keep the comment colour.
			textPane.setCaretPosition(textPane.getText().indexOf("-->"));
			textPane.replaceSelection("い");
			assertEquals(configuration.getCommentColor(), foreground(textPane, textPane.getText().lastIndexOf("</em>")));
			return null;
		});
	}
}
