/*
 * Holds the panels of an element's child elements in a list and stacks them in one column in list
 * order. Each child is stretched to the panel's width and shifted 10 pixels right. The list is the
 * model: createGUI builds every child's own GUI and then lays them out, and the positional append
 * and the remove re-lay out at once. The plain append only updates the list, so a later createGUI
 * is needed to show its result.
 */
package eltarel.gui.docpanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/**
 * 要素だけを子に持つ要素（種別10）の子要素パネルを、文書順に上から並べるパネルです。
 */
public class JXDocSuperiorElementChildPanel extends JXDocAbstractChildNodePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Raw list of JXDocElementPanel entries; its order is the on-screen order from top to bottom.
	 */
	private List childNodePanelList;

	private GridBagLayout gb;
	private GridBagConstraints c;

	public JXDocSuperiorElementChildPanel(JXDocElementPanel parentPanel) {
		super(parentPanel);

		childNodePanelList = new ArrayList();

		gb = new GridBagLayout();
		this.setLayout(gb);
		c = new GridBagConstraints();
		// The 10-pixel left inset indents the children under their parent element.
		c.insets = new Insets(0, 10, 0, 0);
	}

	public void createGUI() {
		for (int i = 0; i < childNodePanelList.size(); i++) {
			((JXDocElementPanel)childNodePanelList.get(i)).createGUI();
		}
		layoutChildNodePanels();
	}

	// 子要素パネルを上から順に配置する
	private void layoutChildNodePanels() {
		// Removing all components first lets a reorder or removal re-add every child at its new
		// row.
		this.removeAll();
		for (int i = 0; i < childNodePanelList.size(); i++) {
			JXDocElementPanel childPanel = (JXDocElementPanel)childNodePanelList.get(i);
			c.gridx = 0;
			// The row index equals the list index, so list position 0 is the top row.
			c.gridy = i;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 100.0;
			c.weighty = 0.0;
			gb.setConstraints(childPanel, c);
			this.add(childPanel);
		}
		this.validate();
	}

	public List getChildNodePanelList() {
		return childNodePanelList;
	}

	public void appendChildNodePanel(JXDocElementPanel childPanel) {
		// Removing first means that appending a panel already in the list moves it to the end
		// instead of listing it twice.
		childNodePanelList.remove(childPanel);
		childNodePanelList.add(childPanel);
	}

	public void appendChildNodePanel(JXDocElementPanel newChildPanel, int refChildPos) {
		// An out-of-range position, for example -1 or the list size, appends at the end instead of
		// throwing.
		if (refChildPos >= 0 && refChildPos < childNodePanelList.size()) {
			childNodePanelList.add(refChildPos, newChildPanel);
		} else {
			childNodePanelList.add(newChildPanel);
		}
		layoutChildNodePanels();
	}

	public void removeChildNodePanel(int childPos) {
		// Out-of-range positions are ignored, and no relayout happens.
		if (childPos >= 0 && childPos < childNodePanelList.size()) {
			childNodePanelList.remove(childPos);
			layoutChildNodePanels();
		}
	}
}
