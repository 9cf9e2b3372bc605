/*
 * Checks the document's id handling. getIdSet for an element lists the ids it may refer to,
 * leaving out its own id and its descendants' ids. Setting an id attribute proposes a value not
 * already used in the document. openBook builds each test document from the DTD template up to
 * <body>, adds the given body, and writes the result to a temporary file.
 */
package eltarel.id;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import eltarel.gui.docpanel.JXDocInferiorElementChildPanel;
import eltarel.gui.panel.JXETabPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** id: 参照できる id の集合と、固有な属性の初期値 */
public class JXIdInvestigateTest {

	@TempDir
	Path tempDir;

	@AfterEach
	public void closeTabs() throws Exception {
		closeAll();
	}

	private JXETabPanel openBook(String body) throws Exception {
		String template = new String(Files.readAllBytes(new File("template/jepax_dtd.xml").toPath()), StandardCharsets.UTF_8);
		File file = tempDir.resolve("book.xml").toFile();
		// Everything from <body> on is replaced, so the template's own body content is dropped and
		// the closing tags are supplied here.
		String content = template.substring(0, template.indexOf("<body>")) + "<body>" + body + "</body></jepax>";
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return open(file);
	}

	@Test
	public void idrefToAnotherElementPassesElementContentValidation() throws Exception {
		start();
		JXETabPanel tabPanel = openBook("<div id=\"d1\"><p id=\"p1\">a</p></div><div><p>b</p></div>");
		// Index 1 is the p in the second div, which has no id.
		DefaultMutableTreeNode pNode = treeNode(tabPanel, "p", 1);
		onEdt(() -> {
			tabPanel.getTree().setSelectionPath(new TreePath(pNode.getPath()));
			JXDocInferiorElementChildPanel panel = controller().getFrame().getInferiorElementChildPanel(pNode)[0];
			JTextPane textPane = find(panel, JTextPane.class).get(0);
			textPane.setText("<ref idref=\"d1\">see</ref> this");
			// Selects the last four characters, the word this, which the em button then wraps.
			textPane.select(textPane.getText().length() - 4, textPane.getText().length());
			// em ボタンで囲むと要素内容の検証が行われる
			for (JButton button : find(panel, JButton.class)) {
				if ("em".equals(button.getToolTipText())) button.doClick();
			}
			return null;
		});
		Element p = (Element)treeNode(tabPanel, "p", 1).getUserObject();
		// Both the ref and the new em must be in the DOM, which shows that the idref to d1 passed
		// the content validation.
		assertEquals(1, p.getElementsByTagName("ref").getLength());
		assertEquals(1, p.getElementsByTagName("em").getLength());

		// 要素自身と子孫の id は除かれる
		Element div = (Element)treeNode(tabPanel, "div", 0).getUserObject();
		// For the second p, d1 and p1 both lie outside it, so both are listed. For the first div,
		// its own d1 and its child's p1 are excluded, which leaves an empty set.
		assertEquals(Set.of("d1", "p1"), JXIdInvestigate.getInstance().getIdSet(p));
		assertEquals(Set.of(), JXIdInvestigate.getInstance().getIdSet(div));
	}

	@Test
	public void newIdAttributesAreUniqueInTheDocument() throws Exception {
		start();
		// new_value1 is already taken, so the first proposed id must differ from it, and the
		// second proposal must differ from the first.
		JXETabPanel tabPanel = openBook("<div id=\"new_value1\"><p>a</p></div><div><p>b</p></div><div><p>c</p></div>");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			DefaultMutableTreeNode divNode = treeNode(tabPanel, "div", i + 1);
			// The answer picks id in the attribute dialog.
			Thread answer = answerDialogs("id");
			assertTrue(onEdt(() -> controller().setAttributeProc(tabPanel.getTree(), divNode, tabPanel.getJXDocument())));
			answer.join();
			ids[i] = ((Element)divNode.getUserObject()).getAttribute("id");
		}
		assertTrue(ids[0].startsWith("new_value"));
		assertNotEquals("new_value1", ids[0]);
		assertNotEquals(ids[0], ids[1]);
		// Validation must still pass with the two new ids.
		assertTrue(controller().validateProc(0));
	}
}
