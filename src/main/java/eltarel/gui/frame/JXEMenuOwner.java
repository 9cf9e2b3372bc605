/*
 * Builds the application's Swing menu bar from labels in the property depository's "menu" section,
 * which are read once into static fields when the class is loaded. The constructor creates the
 * File, Edit and display menus, plus a Misc menu when not on Mac. It adds every leaf item through
 * createMenuItem, which also records it in menuItems under its label. A subclass then calls
 * addActionListener to attach one listener to every recorded item, and implements setJMenuBar to
 * install menuBar in its window.
 */
package eltarel.gui.frame;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import eltarel.properties.JXEPropertyDepository;

public abstract class JXEMenuOwner {
  protected JMenuBar menuBar;

  protected JMenu menu_file,menu_edit,menu_disp,menu_misc,menu_copy,
                  menu_paste,menu_fontSize;
  /**
   * Maps label text to its JMenuItem and is filled only by createMenuItem. Two items with equal
   * labels share one key, so only the later one stays in the map and receives listeners from
   * addActionListener.
   */
  protected Map menuItems;

  protected static final String CREATE_FILE;
  protected static final String OPEN_FILE;
  protected static final String OVERWRITE_FILE;
  protected static final String SAVE_AS_OTHER_FILE;
  protected static final String CLOSE_FILE;
  protected static final String EXIT;
  protected static final String ALTER_ENCODING;
  protected static final String VALIDATE;
  protected static final String APPEND_NODE;
  protected static final String MOVE_NODE;
  protected static final String CUT_NODE;
  protected static final String SHALLOW_COPY;
  protected static final String DEEP_COPY;
  protected static final String PASTE_AS_NEXT_SIBLING_NODE;
  protected static final String PASTE_AS_CHILD_NODE;
  protected static final String REMOVE_NODE;
  protected static final String EXPAND_TREE;
  protected static final String COLLAPSE_TREE;
  protected static final String EXPAND_PANEL;
  protected static final String COLLAPSE_PANEL;
  protected static final String DISP_TREE;
  protected static final String DISP_SOURCE;
  protected static final String CLEAR_LOG;
  protected static final String CONFIG;
  protected static final String UNDO;
  protected static final String REDO;
  protected static final String VERSION;

  static {
    // Each constant is both the item's visible text and its key in menuItems, so menuItems keys
    // depend on the loaded property values.
    JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();

    CREATE_FILE              = propertyDepository.getString("menu", "create_file");
    OPEN_FILE                = propertyDepository.getString("menu", "open_file");
    OVERWRITE_FILE           = propertyDepository.getString("menu", "overwrite_file");
    SAVE_AS_OTHER_FILE       = propertyDepository.getString("menu", "save_as_other_file");
    CLOSE_FILE               = propertyDepository.getString("menu", "close_file");
    EXIT                     = propertyDepository.getString("menu", "exit");
    ALTER_ENCODING           = propertyDepository.getString("menu", "alter_encoding");
    VALIDATE                 = propertyDepository.getString("menu", "validate");
    APPEND_NODE              = propertyDepository.getString("menu", "append_node");
    MOVE_NODE                = propertyDepository.getString("menu", "move_node");
    CUT_NODE                 = propertyDepository.getString("menu", "cut_node");
    SHALLOW_COPY             = propertyDepository.getString("menu", "shallow_copy");
    DEEP_COPY                = propertyDepository.getString("menu", "deep_copy");
    PASTE_AS_NEXT_SIBLING_NODE
                             = propertyDepository.getString("menu", "paste_as_next_sibling_node");
    PASTE_AS_CHILD_NODE      = propertyDepository.getString("menu", "paste_as_child_node");
    REMOVE_NODE              = propertyDepository.getString("menu", "remove_node");
    EXPAND_TREE              = propertyDepository.getString("menu", "expand_tree");
    COLLAPSE_TREE            = propertyDepository.getString("menu", "collapse_tree");
    EXPAND_PANEL             = propertyDepository.getString("menu", "expand_panel");
    COLLAPSE_PANEL           = propertyDepository.getString("menu", "collapse_panel");
    DISP_TREE                = propertyDepository.getString("menu", "disp_tree");
    DISP_SOURCE              = propertyDepository.getString("menu", "disp_source");
    CLEAR_LOG                = propertyDepository.getString("menu", "clear_log");
    CONFIG                   = propertyDepository.getString("menu", "config");
    UNDO                     = propertyDepository.getString("menu", "undo");
    REDO                     = propertyDepository.getString("menu", "redo");
    VERSION                  = propertyDepository.getString("menu", "version");
  }

  protected JXEMenuOwner() {
    // The test is a case-sensitive substring check: "Mac OS X" drops Exit and the Misc menu, while
    // "Windows 10" or "Linux" keeps them.
    String osName = System.getProperty("os.name");
    JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();

    // Must exist before the first createMenuItem call below, which writes into it.
    menuItems = new HashMap();

    menu_file = new JMenu(propertyDepository.getString("menu", "file"));
    // getMenuShortcutKeyMask gives the platform's menu modifier, Command on macOS and Ctrl
    // elsewhere, so this becomes Cmd+N or Ctrl+N.
    createMenuItem(menu_file, CREATE_FILE,
        KeyStroke.getKeyStroke(KeyEvent.VK_N,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    createMenuItem(menu_file, OPEN_FILE,
        KeyStroke.getKeyStroke(KeyEvent.VK_O,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    createMenuItem(menu_file, OVERWRITE_FILE,
        KeyStroke.getKeyStroke(KeyEvent.VK_S,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    createMenuItem(menu_file, SAVE_AS_OTHER_FILE);
    createMenuItem(menu_file, CLOSE_FILE,
        KeyStroke.getKeyStroke(KeyEvent.VK_W,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    // Mac OS X以外のOSの場合に書き込み
    if(osName.indexOf("Mac") == -1) {
      menu_file.addSeparator();
      createMenuItem(menu_file, EXIT,
          KeyStroke.getKeyStroke(KeyEvent.VK_Q,
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    menu_edit = new JMenu(propertyDepository.getString("menu", "edit"));
    createMenuItem(menu_edit, UNDO,
        KeyStroke.getKeyStroke(KeyEvent.VK_Z,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    createMenuItem(menu_edit, REDO,
        KeyStroke.getKeyStroke(KeyEvent.VK_Y,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    menu_edit.addSeparator();
    createMenuItem(menu_edit, ALTER_ENCODING);
    menu_edit.addSeparator();
    createMenuItem(menu_edit, VALIDATE);
    menu_edit.addSeparator();
    createMenuItem(menu_edit, APPEND_NODE);
    createMenuItem(menu_edit, MOVE_NODE);
    menu_edit.addSeparator();
    createMenuItem(menu_edit, CUT_NODE);

    // The Copy and Paste submenus are added directly, not through createMenuItem, so they are not
    // in menuItems and never get the shared listener; only their leaf items do.
    menu_copy = new JMenu(propertyDepository.getString("menu", "copy"));
    menu_edit.add(menu_copy);
    createMenuItem(menu_copy, SHALLOW_COPY);
    createMenuItem(menu_copy, DEEP_COPY);

    menu_paste = new JMenu(propertyDepository.getString("menu", "paste"));
    menu_edit.add(menu_paste);
    createMenuItem(menu_paste, PASTE_AS_NEXT_SIBLING_NODE);
    createMenuItem(menu_paste, PASTE_AS_CHILD_NODE);

    menu_edit.addSeparator();

    createMenuItem(menu_edit, REMOVE_NODE);

    menu_disp = new JMenu(propertyDepository.getString("menu", "disp"));
    createMenuItem(menu_disp, EXPAND_TREE);
    createMenuItem(menu_disp, COLLAPSE_TREE);
    menu_disp.addSeparator();
    createMenuItem(menu_disp, EXPAND_PANEL);
    createMenuItem(menu_disp, COLLAPSE_PANEL);
    menu_disp.addSeparator();
    createMenuItem(menu_disp, CLEAR_LOG);
    menu_disp.addSeparator();
    createMenuItem(menu_disp, DISP_TREE,
        KeyStroke.getKeyStroke(KeyEvent.VK_E,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    createMenuItem(menu_disp, DISP_SOURCE,
        KeyStroke.getKeyStroke(KeyEvent.VK_U,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    // Mac OS X以外のOSの場合に書き込み
    if(osName.indexOf("Mac") == -1) {
      // On Mac this branch is skipped and menu_misc stays null, so any later use of it needs a
      // null check.
      menu_misc = new JMenu(propertyDepository.getString("menu", "misc"));
      createMenuItem(menu_misc, CONFIG);
      menu_misc.addSeparator();
      createMenuItem(menu_misc, VERSION);
    }

    // The order of these adds fixes the left-to-right order of the menus in the bar.
    menuBar = new JMenuBar();
    menuBar.add(menu_file);
    menuBar.add(menu_edit);
    menuBar.add(menu_disp);

    // Mac OS X以外のOSの場合に書き込み
    if(osName.indexOf("Mac") == -1) {
      menuBar.add(menu_misc);
    }
  }

  protected JMenuItem createMenuItem(JMenu menu, String label) {
    return createMenuItem(menu, label, null);
  }

  /**
   * A null menu or label creates nothing and returns null. A null keyStroke gives an item with no
   * accelerator. The item is recorded in menuItems and appended at the end of the given menu,
   * after any separators already added.
   */
  protected JMenuItem createMenuItem(JMenu menu, String label, KeyStroke keyStroke) {
    JMenuItem menuItem = null;

    if((menu != null) && (label != null)) {
      menuItem = new JMenuItem(label);
      if(keyStroke != null) {
        menuItem.setAccelerator(keyStroke);
      }
      menuItems.put(label, menuItem);
      menu.add(menuItem);
    }

    return menuItem;
  }

  /**
   * Adds the listener to every item in menuItems at the time of the call. Items created later are
   * not covered. A second call with the same listener registers it again, so each click then fires
   * it twice.
   */
  protected void addActionListener(ActionListener actionListener) {
    Collection menuItemCollection = menuItems.values();
    Iterator it = menuItemCollection.iterator();

    while(it.hasNext()) {
      ((JMenuItem)it.next()).addActionListener(actionListener);
    }
  }

  /**
   * Implementations attach menuBar to their own window.
   */
  abstract protected void setJMenuBar();
}
