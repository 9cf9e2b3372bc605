/*
 * Shows one DOM element as a bordered box in a nested document view, switching between a collapsed
 * form with only a title and an expanded form that adds an attribute panel and a child-node panel.
 * The constructor only builds the parts; nothing is placed on the panel until createGUI or
 * setExpansionStatus runs, and each of those rebuilds the outer and inner grids from scratch.
 * Child element panels are held by the child-node panel and point back through parentPanel, so
 * getRootPanel walks that chain upward. The arrow button's status (1 collapsed, 0 expanded) is the
 * one record of which form is shown.
 */
package eltarel.gui.docpanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocNodeInfo;
import eltarel.JXEConfiguration;
import eltarel.gui.panel.JXETreeEditorPanel;

import org.w3c.dom.Node;

public class JXDocElementPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JXDocNodeInfo docNodeInfo;
	private DefaultMutableTreeNode treeNode;
	/**
	 * Null for the top panel of the tree; a null value also keeps the arrow button off the layout,
	 * so the root shows no toggle.
	 */
	private JXDocElementPanel parentPanel;
	private JXETreeEditorPanel treeEditorPanel;

	/**
	 * Read again from the configuration on every rebuild, so a changed per-name colour shows up
	 * the next time the panel is collapsed or expanded.
	 */
	private Color borderColor = Color.LIGHT_GRAY;
	/**
	 * Static, so every element panel shares one background colour.
	 */
	private static Color backgroundColor = Color.WHITE;

	private GridBagLayout gb;
	private GridBagLayout gb_inner;
	/**
	 * Reused for every component added; GridBagLayout.setConstraints keeps its own copy, so later
	 * changes do not move components already placed, but any field not reset carries over from the
	 * previous add.
	 */
	private GridBagConstraints c;
	private GridBagConstraints c_inner;

	private JXEColorArrowButton button;
	private JPanel innerPanel;
	private JXDocTitlePanel titlePanel;
	/**
	 * Stays null until the panel is first expanded, and a new one replaces it on every expansion.
	 */
	private JXDocAttributePanel attributePanel;
	private JXDocAbstractChildNodePanel childNodePanel;

	public JXDocElementPanel(
		final JXETreeEditorPanel treeEditorPanel,
		final DefaultMutableTreeNode treeNode,
		JXDocNodeInfo docNodeInfo) {
		this.setOpaque(true);

		this.treeEditorPanel = treeEditorPanel;
		this.treeNode = treeNode;
		this.docNodeInfo = docNodeInfo;

		//this
		gb = new GridBagLayout();
		this.setLayout(gb);
		c = new GridBagConstraints();
		// Leaves 6 pixels under the button and the inner box inside this panel.
		c.insets = new Insets(0, 0, 6, 0);

		//innerPanel
		innerPanel = new JPanel();
		innerPanel.setOpaque(false);
		gb_inner = new GridBagLayout();
		innerPanel.setLayout(gb_inner);
		c_inner = new GridBagConstraints();
		c_inner.insets = new Insets(0, 0, 0, 0);

		titlePanel = new JXDocTitlePanel(this);

		// Superior elements get one child panel type and every other type gets the inferior one;
		// the choice is fixed for the panel's life even if setDocNodeInfo later changes the type.
		if (docNodeInfo.getType() == JXDocNodeInfo.SUPERIOR_ELEMENT) {
			childNodePanel = new JXDocSuperiorElementChildPanel(this);
		} else {
			childNodePanel = new JXDocInferiorElementChildPanel(this);
		}

		borderColor = getColor();
		// status 1 = collapsed, 0 = expanded
		button = new JXEColorArrowButton(borderColor, 1);
		button.addActionListener(new JXDocElementPanelActionListener());
	}
	public JXDocNodeInfo getDocNodeInfo() {
		return docNodeInfo;
	}
	public void setDocNodeInfo(JXDocNodeInfo docNodeInfo) {
		this.docNodeInfo = docNodeInfo;
	}
	public DefaultMutableTreeNode getTreeNode() {
		return treeNode;
	}
	public void setTreeNode(DefaultMutableTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public JXDocElementPanel getParentPanel() {
		return parentPanel;
	}
	public void setParentPanel(JXDocElementPanel parentPanel) {
		this.parentPanel = parentPanel;
	}
	public JXDocElementPanel getRootPanel() {
		// Returns the first ancestor with no parent; for grandchild, child, root it reaches root
		// after two recursive calls.
		return (parentPanel == null) ? this : parentPanel.getRootPanel();
	}

	public JXETreeEditorPanel getTreeEditorPanel() {
		return treeEditorPanel;
	}
	public void setTreeEditorPanel(JXETreeEditorPanel treeEditorPanel) {
		this.treeEditorPanel = treeEditorPanel;
	}

	public List getChildNodePanelList() {
		return childNodePanel.getChildNodePanelList();
	}
	public JXDocAbstractChildNodePanel getChildNodePanel() {
		return childNodePanel;
	}

	public JXDocAttributePanel getAttributePanel() {
		return attributePanel;
	}

	public void createGUI() {
		// Any status other than 1 builds the expanded form.
		if (button.getStatus() == 1) {
			createCollapsedGUI();
		} else {
			createExpandedGUI();
		}
	}

	private void createCollapsedGUI() {
		// Clearing both containers first lets the method run repeatedly without adding components
		// twice.
		this.removeAll();
		innerPanel.removeAll();

		button.setStatus(1);
		borderColor = getColor();
		button.setColor(borderColor);

		titlePanel.alterTitleText();

		this.setBackground(backgroundColor);
		innerPanel.setBorder(BorderFactory.createLineBorder(borderColor, 2));

		//----------layout starts----------

		//titlePanel
		c_inner.gridx = 0;
		c_inner.gridy = 0;
		c_inner.gridwidth = 2;
		c_inner.fill = GridBagConstraints.HORIZONTAL;
		c_inner.anchor = GridBagConstraints.NORTH;
		c_inner.weightx = 100.0;
		c_inner.weighty = 100.0;
		gb_inner.setConstraints(titlePanel, c_inner);
		innerPanel.add(titlePanel);

		//button
		if (parentPanel != null) {
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 0.0;
			c.weighty = 0.0;
			gb.setConstraints(button, c);
			this.add(button);
		}

		//innerPanel
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 100.0;
		c.weighty = 100.0;
		gb.setConstraints(innerPanel, c);
		this.add(innerPanel);

		//----------layout ends----------

		innerPanel.validate();
		this.validate();

	}

	private void createExpandedGUI() {
		this.removeAll();
		innerPanel.removeAll();

		// Built anew on each expansion, replacing the instance that getAttributePanel returns.
		attributePanel = new JXDocAttributePanel(this);

		button.setStatus(0);
		borderColor = getColor();
		button.setColor(borderColor);

		titlePanel.alterTitleText();
		// The sub-panels build their own contents before being placed, so the layout below works
		// with finished components.
		attributePanel.createGUI();
		childNodePanel.createGUI();

		this.setBackground(backgroundColor);
		innerPanel.setBorder(BorderFactory.createLineBorder(borderColor, 2));
		Component vSpacer = Box.createVerticalStrut(5);

		//----------layout starts----------

		//titlePanel
		c_inner.gridx = 0;
		c_inner.gridy = 0;
		c_inner.gridwidth = 2;
		c_inner.fill = GridBagConstraints.HORIZONTAL;
		c_inner.anchor = GridBagConstraints.NORTH;
		c_inner.weightx = 100.0;
		c_inner.weighty = 100.0;
		gb_inner.setConstraints(titlePanel, c_inner);
		innerPanel.add(titlePanel);

		//attributePanel
		if (docNodeInfo.getAttributeAvailable()) {
			c_inner.gridx = 1;
			c_inner.gridy = 1;
			c_inner.gridheight = 1;
			c_inner.fill = GridBagConstraints.HORIZONTAL;
			c_inner.anchor = GridBagConstraints.NORTH;
			c_inner.weightx = 100.0;
			c_inner.weighty = 0.0;
			gb_inner.setConstraints(attributePanel, c_inner);
			innerPanel.add(attributePanel);
		}

		//childNodePanel
		if (docNodeInfo.getType() == JXDocNodeInfo.INFERIOR_ELEMENT
			|| docNodeInfo.getChildNodeAvailable()) {
			c_inner.gridx = 1;
			c_inner.gridy = 2;
			c_inner.gridheight = 1;
			c_inner.fill = GridBagConstraints.HORIZONTAL;
			c_inner.anchor = GridBagConstraints.NORTH;
			c_inner.weightx = 100.0;
			c_inner.weighty = 0.0;
			gb_inner.setConstraints(childNodePanel, c_inner);
			innerPanel.add(childNodePanel);
		}

		//vSpacer
		c_inner.gridx = 0;
		c_inner.gridy = 3;
		c_inner.gridwidth = 2;
		c_inner.gridheight = 1;
		c_inner.fill = GridBagConstraints.BOTH;
		c_inner.anchor = GridBagConstraints.SOUTH;
		c_inner.weightx = 0.0;
		c_inner.weighty = 100.0;
		gb_inner.setConstraints(vSpacer, c_inner);
		innerPanel.add(vSpacer);

		//button
		if (parentPanel != null) {
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 0.0;
			c.weighty = 0.0;
			gb.setConstraints(button, c);
			this.add(button);
		}

		//innerPanel
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 100.0;
		c.weighty = 100.0;
		gb.setConstraints(innerPanel, c);
		this.add(innerPanel);

		//----------layout ends----------

		innerPanel.validate();
		this.validate();

	}

	public void appendChildNodePanel(JXDocElementPanel childPanel) {
		childNodePanel.appendChildNodePanel(childPanel);
	}

	public void appendChildNodePanel(JXDocElementPanel childPanel, int index) {
		childNodePanel.appendChildNodePanel(childPanel, index);
	}

	public void removeChildNodePanel(int index) {
		childNodePanel.removeChildNodePanel(index);
	}

	//Get new color from configuration, if the user alters this value.
	public Color getColor() {
		// Needs the tree node's user object to be a DOM Node; any other object throws
		// ClassCastException on this cast.
		return JXEConfiguration.getInstance().getColorByNodeName(
			((Node) treeNode.getUserObject()).getNodeName());
	}

	public int getExpansionStatus() {
		return button.getStatus();
	}

	public void setExpansionStatus(int status) {
		// Only 1 and 0 rebuild the panel; other values leave it as is but still revalidate the
		// editor panel.
		if (status == 1) {
			createCollapsedGUI();
		} else if (status == 0) {
			createExpandedGUI();
		}
		if (treeEditorPanel != null) {
			// Revalidating the enclosing editor lets the outer containers lay out again after this
			// box changes size.
			treeEditorPanel.validate();
		}
	}

	public void alterTitleText() {
		titlePanel.alterTitleText();
	}

	class JXDocElementPanelActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			Object source = ae.getSource();
			// Each click flips the state: 0 becomes 1 and any other status becomes 0.
			if (source == button) {
				if (getExpansionStatus() == 0) {
					setExpansionStatus(1);
				} else {
					setExpansionStatus(0);
				}
			}
		}
	}

}
