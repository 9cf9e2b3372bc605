/*
 * Starts the application as Main does and checks that the main window and its four-menu bar are
 * showing. It then closes every tab and checks that every item in the edit menu is disabled.
 */
package eltarel;

import static eltarel.JXETestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/** 起動: Main と同じく起動し、メイン画面とメニューが出ること */
public class JXEStartTest {

	@Test
	public void startShowsMainWindowWithMenusAndDisablesEditWithoutTabs() throws Exception {
		JFrame window = start();
		onEdt(() -> {
			assertTrue(window.isShowing());
			JMenuBar menuBar = window.getJMenuBar();
			assertTrue(menuBar.isShowing());
			assertEquals(4, menuBar.getMenuCount());
			return null;
		});
		closeAll();
		onEdt(() -> {
			JMenu editMenu = window.getJMenuBar().getMenu(1);
			for (Component item : editMenu.getMenuComponents()) {
				// JMenu extends JMenuItem, so the cast in the assertion message is valid for both
				// branches.
				if (item instanceof JMenu || item instanceof javax.swing.JMenuItem) {
					assertFalse(item.isEnabled(), ((javax.swing.JMenuItem)item).getText());
				}
			}
			return null;
		});
	}
}
