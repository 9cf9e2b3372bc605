/*
 * Exercises a tab's switching between the tree view and the source text view. showPanel("source")
 * makes CONTENT the active form, and showPanel("tree") makes DOCUMENT active again when the text
 * parses; otherwise the source view and its text stay. Other tests cover undo history across that
 * switch, saving with and without a chosen encoding, colouring while editing the source, the view
 * menu of a new tab, and line numbers painted after a jump. Files are written under a JUnit
 * temporary directory, and tabs are closed after each test.
 */
package eltarel.gui.panel;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import eltarel.JXDocument;
import eltarel.JXEConfiguration;
import eltarel.properties.JXEPropertyDepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** タブ: ツリー表示とソース表示の切り替えと同期 */
public class JXETabPanelTest {

	@TempDir
	Path tempDir;

	@AfterEach
	public void closeTabs() throws Exception {
		closeAll();
	}

	@Test
	public void sourceEditComesBackToTheTree() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		// A freshly created tab starts in the tree form.
		assertEquals(JXDocument.DOCUMENT, tabPanel.getJXDocument().getActive());
		String before = title(tabPanel);

		onEdt(() -> {
			tabPanel.showPanel("source");
			assertEquals(JXDocument.CONTENT, tabPanel.getJXDocument().getActive());
			JTextPane source = sourceText(tabPanel);
			assertTrue(source.getText().contains("<!DOCTYPE jepax PUBLIC \"-//JEPA//DTD JepaX 0.9//JA\""));
			// Only the title text changes, so the document still validates after the switch back.
			source.setText(source.getText().replace("<title>" + before + "</title>", "<title>新しい題</title>"));
			tabPanel.showPanel("tree");
			return null;
		});
		assertEquals(JXDocument.DOCUMENT, tabPanel.getJXDocument().getActive());
		assertTrue(tabPanel.getJXDocument().isValidationSuccess());
		assertEquals("新しい題", title(tabPanel));
	}

	@Test
	public void backToTheTreeDiscardsTheOldTreeHistory() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		JXDocument jXDocument = tabPanel.getJXDocument();
		// One tree edit gives the document an undo step.
		editText(tabPanel, treeNode(tabPanel, "title", 0), "前の編集");
		assertTrue(jXDocument.undoCapable());
		onEdt(() -> {
			tabPanel.showPanel("source");
			tabPanel.showPanel("tree");
			return null;
		});
		// The round trip through the source view discards both the undo and the redo history.
		assertFalse(jXDocument.undoCapable());
		assertFalse(jXDocument.redoCapable());
		String before = title(tabPanel);
		editText(tabPanel, treeNode(tabPanel, "title", 0), "後の編集");
		onEdt(() -> {
			// Undo reverts only the edit made after the switch and leaves nothing more to undo;
			// redo then reapplies it.
			clickMenu(1, "undo");
			return null;
		});
		assertEquals(before, title(tabPanel));
		assertFalse(jXDocument.undoCapable());
		onEdt(() -> {
			clickMenu(1, "redo");
			return null;
		});
		assertEquals("後の編集", title(tabPanel));
	}

	@Test
	public void undoAfterTheConfigurationIsAppliedKeepsTheSourceText() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		onEdt(() -> {
			tabPanel.showPanel("source");
			String text = sourceText(tabPanel).getText();
			// Applying the configuration while the source is shown must not let the following undo
			// change the text.
			controller().applyConfiguration();
			clickMenu(1, "undo");
			assertEquals(text, sourceText(tabPanel).getText());
			return null;
		});
	}

	@Test
	public void unclosedTagKeepsTheSourceViewAndLogsTheError() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_xsd.xml");
		String broken = onEdt(() -> {
			tabPanel.showPanel("source");
			JTextPane source = sourceText(tabPanel);
			// Removing every </p> leaves tags unclosed, so parsing fails.
			source.setText(source.getText().replace("</p>", ""));
			tabPanel.showPanel("tree");
			return source.getText();
		});
		assertEquals(JXDocument.CONTENT, tabPanel.getJXDocument().getActive());
		assertFalse(tabPanel.getJXDocument().isParseSuccess());
		// The broken text stays as the tab's content, and the parser exception is written to the
		// main window's log area.
		assertEquals(broken, tabPanel.getContent());
		String log = onEdt(() -> find(mainWindow(), JTextArea.class).get(0).getText());
		assertTrue(log.contains("SAXParseException"), log);
	}

	@Test
	public void fileThatDoesNotParseOpensInTheSourceView() throws Exception {
		start();
		File file = tempDir.resolve("broken.xml").toFile();
		// The body and root elements are never closed, so the file opens in the source view with
		// its text shown.
		Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jepax><body>\n".getBytes(StandardCharsets.UTF_8));
		JXETabPanel tabPanel = open(file);
		assertEquals(JXDocument.CONTENT, tabPanel.getJXDocument().getActive());
		assertTrue(sourceText(tabPanel).getText().contains("<jepax><body>"));
	}

	@Test
	public void saveWritesTheTreeEditAndDropsTheBackup() throws Exception {
		start();
		File file = tempDir.resolve("book.xml").toFile();
		// A copy of the template is edited so that the template file itself is never overwritten.
		Files.copy(new File("template/jepax_dtd.xml").toPath(), file.toPath());
		JXETabPanel tabPanel = open(file);
		editText(tabPanel, treeNode(tabPanel, "title", 0), "保存する題");
		onEdt(() -> {
			clickMenu(0, "overwrite_file");
			return null;
		});
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("<title>保存する題</title>"), saved);
		assertTrue(tabPanel.getJXDocument().isSaved());
		// The save must leave no .bak file next to the saved file.
		assertFalse(new File(file.getPath() + ".bak").exists());
	}

	@Test
	public void saveAsWritesTheEncodingChosenInTheFileDialog() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		File file = tempDir.resolve("sjis.xml").toFile();
		Thread answer = answerDialog(JFileChooser.class, dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			// The encoding comes from the combo box in the chooser's accessory panel, and the file
			// is later read back as Shift_JIS.
			find((JXEEncodingPanel)chooser.getAccessory(), JComboBox.class).get(0).setSelectedItem("Shift_JIS");
			chooser.approveSelection();
		});
		onEdt(() -> {
			// createXmlFile takes the tab's document index. Afterwards the document's path is the
			// chosen file's canonical path.
			controller().createXmlFile(controller().getDocumentIndex(tabPanel.getJXDocument()));
			return null;
		});
		answer.join();
		String saved = new String(Files.readAllBytes(file.toPath()), "Shift_JIS");
		assertTrue(saved.startsWith("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>"), saved);
		assertTrue(saved.contains("<title>" + title(tabPanel) + "</title>"), saved);
		assertEquals(file.getCanonicalPath(), tabPanel.getJXDocument().getFilePath());
	}

	@Test
	public void sourceEditsKeepTheMarkupColours() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		JXEConfiguration configuration = JXEConfiguration.getInstance();
		onEdt(() -> {
			tabPanel.showPanel("source");
			JTextPane source = sourceText(tabPanel);
			source.setText(source.getText().replace("<p>本文</p>", "<p>本文<em>強調</em></p>"));
			// 要素の中に打っても、続く終了タグは要素の色のまま
			source.setCaretPosition(source.getText().indexOf("調</em>"));
			source.replaceSelection("い");
			assertEquals(configuration.getElementColor(), foreground(source, source.getText().indexOf("</em>")));
			// 前にコメントがあっても、削除で <!-- がそろったコメントはコメントの色になる
			source.setText(source.getText().replace("<p>本文", "<!--注--><p>本文<!- -注2-->"));
			// Adding 3 to the index of <!- - skips <!- and points at the space. Deleting that
			// space forms <!--.
			int space = source.getText().indexOf("<!- -") + 3;
			source.select(space, space + 1);
			source.replaceSelection("");
			assertEquals(configuration.getCommentColor(), foreground(source, source.getText().indexOf("注2")));
			// 後にコメントがあっても、タグを含むコメントの中に打つとコメント全体がコメントの色のまま
			source.setText(source.getText().replace("<!--注-->", "<!--<em>強調</em> <em>強調</em> 注-->"));
			// Adding 1 puts the caret after 注 and before -->.
			source.setCaretPosition(source.getText().indexOf("注-->") + 1);
			source.replaceSelection("い");
			assertEquals(configuration.getCommentColor(), foreground(source, source.getText().indexOf("</em> 注")));
			return null;
		});
	}

	@Test
	public void aNewTabSetsTheViewMenuForItself() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		waitFor(() -> tabbedPane().getComponentCount() > tabbedPane().getTabCount());
		onEdt(() -> {
			tabPanel.showPanel("source");
			return null;
		});
		// 読み込みスレッドがタブを作り終えるまで EDT を離さず、閉じるボタンが並べ直される前に新しいタブを選ばせる
		int count = onEdt(() -> tabbedPane().getTabCount());
		onEdt(() -> {
			controller().createDocument("jepax_xsd.xml", count);
			// Polling inside the same onEdt call holds the EDT until the new tab appears and
			// loading ends, for at most 3000 × 10 ms, which is 30 seconds.
			for (int i = 0; i < 3000 && (tabbedPane().getTabCount() == count || progressShowing()); i++) Thread.sleep(10);
			return null;
		});
		String sourceView = JXEPropertyDepository.getInstance().getString("menu", "disp_source");
		// The source-view item must be enabled for the new tab, which shows its tree, even though
		// the previous tab was left in the source view.
		assertTrue(onEdt(() -> find(mainWindow().getJMenuBar().getMenu(2).getPopupMenu(), JMenuItem.class).stream()
				.filter(item -> sourceView.equals(item.getText())).findFirst().get().isEnabled()));
	}

	/** テキストの clip の範囲だけを描いた絵 */
	private static BufferedImage paint(JTextPane textPane, Rectangle clip) {
		// Paints into an image the size of the pane, drawing only inside clip; a null clip paints
		// the whole pane.
		BufferedImage image = new BufferedImage(textPane.getWidth(), textPane.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setClip(clip);
		textPane.paint(g);
		g.dispose();
		return image;
	}

	@Test
	public void lineNumbersAfterAJumpToTheEndCountTheLinesNotYetPainted() throws Exception {
		start();
		JXETabPanel tabPanel = create("jepax_dtd.xml");
		onEdt(() -> {
			tabPanel.showPanel("source");
			JTextPane source = sourceText(tabPanel);
			// A hundred extra newlines put the last line far below the lines painted first.
			source.setText(source.getText() + "\n".repeat(100) + "<!-- 末尾 -->");
			tabPanel.validate();
			// 末尾の行だけを描いたときと、全体を描いてから末尾の行を描いたときとで行番号が同じ
			Rectangle last = source.modelToView(source.getDocument().getLength());
			// The clip is widened to the full pane width so it also covers the left margin, where
			// the line numbers are drawn.
			last.setBounds(0, last.y, source.getWidth(), last.height);
			// The first paint covers only the last line, as after a jump to the end. The whole
			// pane is then painted, followed by the last line again.
			BufferedImage jumped = paint(source, last);
			paint(source, null);
			BufferedImage painted = paint(source, last);
			// Only the left-margin columns are compared, across the last line's height.
			for (int x = 0; x < source.getMargin().left; x++) {
				for (int y = last.y; y < last.y + last.height; y++) {
					assertEquals(painted.getRGB(x, y), jumped.getRGB(x, y));
				}
			}
			return null;
		});
	}
}
