package eltarel.gui.docpanel;

import java.util.List;

import javax.swing.JPanel;

import eltarel.JXEController;

/**
 * Base for panels that display the child node panels of a JXDocElementPanel. Subclasses must keep
 * the order of getChildNodePanelList consistent with the positions used by appendChildNodePanel
 * and removeChildNodePanel.
 */
public abstract class JXDocAbstractChildNodePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected JXDocElementPanel parentPanel;
	protected JXEController controller;

	/**
	 * constructor
	 * 
	 * @param parentPanel
	 */
	public JXDocAbstractChildNodePanel(JXDocElementPanel parentPanel) {
		// Transparent, so the enclosing element panel's background shows through.
		setOpaque(false);
		this.parentPanel = parentPanel;

		// Every child panel shares the one controller instance.
		controller = JXEController.getInstance();
	}

	/**
	 * set parent panel which contains this panel
	 * 
	 * @param parentPanel
	 */
	public void setParentPanel(JXDocElementPanel parentPanel) {
		this.parentPanel = parentPanel;
	}

	/**
	 * create all of components for diaplaying a panel<br>
	 * it's constructs only gui, it must not have any content
	 */
	public abstract void createGUI();

	/**
	 * get child node panel list
	 * 
	 * @return List of JXDocElementPanel
	 */
	public abstract List getChildNodePanelList();

	/**
	 * append child node panel to parent document element. if child element has
	 * already added, append it at the end. if child element is not found , it
	 * works as the method appendChild.
	 * 
	 * @param childPanel
	 */
	public abstract void appendChildNodePanel(JXDocElementPanel childPanel);

	/**
	 * append child node panel to parent document element. if child element is
	 * not found , it works as the method appendChild.
	 * 
	 * @param newChildPanel
	 *            : new child to append
	 * @param refChildPos
	 *            : position(sequential number) of the child after which new
	 *            child will be inserted.
	 */
	public abstract void appendChildNodePanel(JXDocElementPanel newChildPanel,
			int refChildPos);

	/**
	 * remove child panel at the child position
	 * 
	 * @param childPos
	 */
	public abstract void removeChildNodePanel(int childPos);
}
