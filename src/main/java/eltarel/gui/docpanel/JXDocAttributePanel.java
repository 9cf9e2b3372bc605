/*
 * Shows the attributes of the DOM node held by the parent element panel's tree node, as a header
 * row with set and remove buttons above a two-column grid of attribute names and editable values.
 * The constructor builds the parts that never change, and createGUI rebuilds the grid from the
 * node's attributes each time it is called. An attribute that has a non-empty list in the node
 * info's attribute map gets an editable combo box, and any other attribute gets a text field. A
 * combo selection is written at once through the controller. A text field is written when it loses
 * focus, using the attribute name and field recorded when it gained focus. On success the tree
 * editor panel is refreshed from the root panel, and on failure createGUI rebuilds the grid from
 * the node.
 */
package eltarel.gui.docpanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.tree.DefaultMutableTreeNode;

import eltarel.JXDocNodeInfo;
import eltarel.JXDocument;
import eltarel.JXEController;
import eltarel.gui.JXEEditable;
import eltarel.gui.icon.JXEIconDepository;
import eltarel.properties.JXEPropertyDepository;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * While one of its text fields has focus, this panel is registered with the controller as the
 * focused panel.
 */
public class JXDocAttributePanel extends JPanel implements JXEEditable {
	private static final long serialVersionUID = 1L;
	/**
	 * Gives the inner listener classes a direct reference to the outer panel to pass to
	 * setFocusedPanel.
	 */
	private JXDocAttributePanel thisPanel = this;
	private JXEController controller;
	/**
	 * These colors are static, so every attribute panel shares them: a white title bar, grey
	 * borders, white value cells and light grey column headers.
	 */
	private static Color attrTitleColor = Color.WHITE;
	private static Color attrBorderColor = new Color(160, 160, 160);
	private static Color attrBackgroundColor = Color.WHITE;
	private static Color attrHeaderBackgroundColor = new Color(225, 225, 225);

	private JXDocElementPanel parentPanel;
	private GridBagLayout gb;
	private GridBagLayout gb_inner;
	private GridBagConstraints c;
	private GridBagConstraints c_inner;
	private JButton setAttributeButton;
	private JButton removeAttributeButton;
	private JPanel attributeHeaderPanel;
	private JPanel innerPanel;
	private JLabel attributeNameHeadLabel;
	private JLabel attributeValueHeadLabel;
	/**
	 * Set together in focusGained and cleared in focusLost. updateDocumentContent reads both, so
	 * it needs a text field to hold focus when it is called.
	 */
	private String focusedAttributeName;
	private JTextField focusedTextField;

	// action listener
	private JXDocAttributePanelActionListener actionListener;

	/**
	 * constructor
	 * 
	 * @param parentPanel
	 */
	public JXDocAttributePanel(JXDocElementPanel parentPanel) {
		// A non-opaque panel lets the parent panel's background show around the attribute table.
		setOpaque(false);
		this.parentPanel = parentPanel;

		controller = JXEController.getInstance();
		JXEPropertyDepository propertyDepository = JXEPropertyDepository
				.getInstance();

		gb = new GridBagLayout();
		setLayout(gb);
		c = new GridBagConstraints();
		// The 20 pixel left inset indents both the header and the table under the parent element's
		// title.
		c.insets = new Insets(0, 20, 0, 0); // left

		// innerPanel holds the name and value grid. It is emptied and refilled on every createGUI
		// call.
		innerPanel = new JPanel();
		gb_inner = new GridBagLayout();
		innerPanel.setLayout(gb_inner);
		innerPanel.setOpaque(false);
		c_inner = new GridBagConstraints();
		c_inner.insets = new Insets(0, 0, 0, 0);

		// create action listener
		actionListener = new JXDocAttributePanelActionListener();

		// crate header panel
		createAttributeHeaderPanel();

		// create column header labels
		attributeNameHeadLabel = new JLabel(propertyDepository.getString(
				"label", "attr_name"));
		attributeNameHeadLabel.setOpaque(true);
		attributeNameHeadLabel.setBackground(attrHeaderBackgroundColor);

		attributeValueHeadLabel = new JLabel(propertyDepository.getString(
				"label", "attr_value"));
		attributeValueHeadLabel.setOpaque(true);
		attributeValueHeadLabel.setBackground(attrHeaderBackgroundColor);
	}

	/**
	 * get parent panel which contains this panel
	 * 
	 * @return JXDocElementPanel
	 */
	public JXDocElementPanel getParentPanel() {
		return (parentPanel);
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
	 * create header panel for set and remove attribute button
	 */
	private void createAttributeHeaderPanel() {

		// get depository for items
		JXEPropertyDepository propertyDepository = JXEPropertyDepository
				.getInstance();
		JXEIconDepository depository = JXEIconDepository.getInstance();

		attributeHeaderPanel = new JPanel();
		attributeHeaderPanel.setBackground(attrTitleColor);
		JLabel attributeHeadLabel = new JLabel(propertyDepository.getString(
				"label", "attr"));

		// remove attribute button
		removeAttributeButton = new JButton();
		// BasicButtonUI, an empty border and state icons make these buttons appear as bare icons
		// on the title color.
		removeAttributeButton.setUI(new BasicButtonUI());
		removeAttributeButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1,
				1));
		removeAttributeButton.setBackground(attrTitleColor);
		// Each icon is looked up by button key plus a state suffix: "" for normal, then
		// "_disabled", "_pressed" and "_rollover".
		removeAttributeButton.setIcon(depository.getIcon(
				"removeAttributeButton", ""));
		removeAttributeButton.setDisabledIcon(depository.getIcon(
				"removeAttributeButton", "_disabled"));
		removeAttributeButton.setPressedIcon(depository.getIcon(
				"removeAttributeButton", "_pressed"));
		removeAttributeButton.setRolloverIcon(depository.getIcon(
				"removeAttributeButton", "_rollover"));
		removeAttributeButton.setToolTipText(propertyDepository.getString(
				"label", "attr_delete"));
		removeAttributeButton.setOpaque(false);
		removeAttributeButton.addActionListener(actionListener);

		// set attribute button
		setAttributeButton = new JButton();
		setAttributeButton.setUI(new BasicButtonUI());
		setAttributeButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setAttributeButton.setBackground(attrTitleColor);
		setAttributeButton.setIcon(depository.getIcon("setAttributeButton", ""));
		setAttributeButton.setDisabledIcon(depository.getIcon(
				"setAttributeButton", "_disabled"));
		setAttributeButton.setPressedIcon(depository.getIcon(
				"setAttributeButton", "_pressed"));
		setAttributeButton.setRolloverIcon(depository.getIcon(
				"setAttributeButton", "_rollover"));
		setAttributeButton.setToolTipText(propertyDepository.getString("label",
				"attr_set"));
		setAttributeButton.setOpaque(false);
		setAttributeButton.addActionListener(actionListener);

		GridBagLayout gb_attrHeader = new GridBagLayout();
		attributeHeaderPanel.setLayout(gb_attrHeader);
		GridBagConstraints c_attrHeader = new GridBagConstraints();
		c_attrHeader.insets = new Insets(0, 1, 0, 0); // left

		// content type head label
		c_attrHeader.gridx = 0;
		c_attrHeader.gridy = 0;
		c_attrHeader.gridwidth = 1;
		c_attrHeader.fill = GridBagConstraints.NONE;
		c_attrHeader.anchor = GridBagConstraints.WEST;
		// The weights split spare width 10 to 90 to 0. With 100 spare pixels, the label cell gets
		// 10 and the remove button cell gets 90. The EAST anchor then pushes the remove button
		// against the set button, which keeps both buttons at the right edge.
		c_attrHeader.weightx = 10.0;
		c_attrHeader.weighty = 0.0;
		gb_attrHeader.setConstraints(attributeHeadLabel, c_attrHeader);
		attributeHeaderPanel.add(attributeHeadLabel);

		// set remove attribute button
		c_attrHeader.gridx = 1;
		c_attrHeader.gridy = 0;
		c_attrHeader.gridwidth = 1;
		c_attrHeader.fill = GridBagConstraints.NONE;
		c_attrHeader.anchor = GridBagConstraints.EAST;
		c_attrHeader.weightx = 90.0;
		c_attrHeader.weighty = 0.0;
		gb_attrHeader.setConstraints(removeAttributeButton, c_attrHeader);
		attributeHeaderPanel.add(removeAttributeButton);

		// set set attribute button
		c_attrHeader.gridx = 2;
		c_attrHeader.gridy = 0;
		c_attrHeader.gridwidth = 1;
		c_attrHeader.fill = GridBagConstraints.NONE;
		c_attrHeader.anchor = GridBagConstraints.EAST;
		c_attrHeader.weightx = 0.0;
		c_attrHeader.weighty = 0.0;
		gb_attrHeader.setConstraints(setAttributeButton, c_attrHeader);
		attributeHeaderPanel.add(setAttributeButton);

		attributeHeaderPanel.validate();
	}

	/**
	 * create all of components for diaplaying this panel
	 */
	public void createGUI() {

		// get document node info and node
		Node node = null;
		DefaultMutableTreeNode treeNode = null;
		JXDocNodeInfo docNodeInfo = null;
		// With no parent panel or no tree node, node stays null. The test below then skips the
		// whole rebuild.
		if (parentPanel != null) {
			docNodeInfo = parentPanel.getDocNodeInfo();

			treeNode = parentPanel.getTreeNode();
			if (treeNode != null) {
				node = (Node) treeNode.getUserObject();
			}
		}

		// If any of these checks fails, the panel keeps whatever components it held before,
		// because nothing is removed.
		if ((docNodeInfo != null) && (docNodeInfo.getAttributeAvailable())
				&& (node != null)) {
			// Maps an attribute name to a list of values offered for it. A missing or empty list
			// means the value is free text.
			Map attributeMap = docNodeInfo.getAttributeMap();

			// clear panel
			removeAll();

			// set background color
			innerPanel.setBackground(attrBackgroundColor);
			innerPanel.setBorder(BorderFactory.createLineBorder(attrBorderColor,
					1));

			// clear all components
			innerPanel.removeAll();

			// create attribute panel
			NamedNodeMap attributes = node.getAttributes();
			// index is the grid row. The column headers use row 0 and each attribute takes the
			// next row.
			int index = 0;

			// attribute name header
			c_inner.gridx = 0;
			c_inner.gridy = index;
			c_inner.fill = GridBagConstraints.HORIZONTAL;
			c_inner.anchor = GridBagConstraints.WEST;
			c_inner.weightx = 100.0;
			c_inner.weighty = 100.0;
			gb_inner.setConstraints(attributeNameHeadLabel, c_inner);
			innerPanel.add(attributeNameHeadLabel);

			// attribute value header
			c_inner.gridx = 1;
			// The post-increment places the value header in row 0 and leaves index at 1 for the
			// first attribute.
			c_inner.gridy = index++;
			c_inner.fill = GridBagConstraints.HORIZONTAL;
			c_inner.anchor = GridBagConstraints.WEST;
			c_inner.weightx = 100.0;
			c_inner.weighty = 100.0;
			gb_inner.setConstraints(attributeValueHeadLabel, c_inner);
			innerPanel.add(attributeValueHeadLabel);

			JLabel nameLabel = null;
			JComponent valueComponent = null;

			// A node with no attributes gets a single grey "not found" row instead of name and
			// value rows.
			if (attributes.getLength() >= 1) {

				// for each attribute
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attribute = attributes.item(i);
					String attributeName = attribute.getNodeName();
					String attributeValue = attribute.getNodeValue();
					List attributeValueList = (List) attributeMap
							.get(attributeName);

					// create attribute value component
					if ((attributeValueList != null)
							&& (!attributeValueList.isEmpty())) {
						DefaultComboBoxModel model = new DefaultComboBoxModel();
						Iterator it = attributeValueList.iterator();
						while (it.hasNext()) {
							Object obj = it.next();
							model.addElement(obj);
						}
						// A current value that is missing from the offered list is appended so the
						// combo can still show it. With offered values [a, b] and current value c,
						// the model becomes [a, b, c].
						if (!attributeValueList.contains(attributeValue)) {
							model.addElement(attributeValue);
						}
						// The value is selected before the item listener is attached, so showing
						// the current value does not write it back to the document. Because the
						// combo is editable, a typed value is also committed through the same
						// listener.
						valueComponent = new JComboBox(model);
						((JComboBox) valueComponent)
								.setSelectedItem(attributeValue);
						((JComboBox) valueComponent).setEditable(true);
						((JComboBox) valueComponent).enableInputMethods(true);

						((JComboBox) valueComponent)
								.addItemListener(new JXAttributeValueChangeListener(
										attributeName));
					} else {
						// A text field changes the document only when it loses focus, through
						// focusLost and updateDocumentContent.
						valueComponent = new JTextField(attributeValue);
						((JTextField) valueComponent).enableInputMethods(true);
						((JTextField) valueComponent)
								.addFocusListener(new JXAttributeValueChangeListener(
										attributeName));
					}
					valueComponent.setBackground(attrBackgroundColor);

					// set font
					Font font = controller.getAppliedFont();
					if (font != null) {
						valueComponent.setFont(font);
					}

					// The two leading spaces indent the name inside its cell.
					nameLabel = new JLabel("  " + attributeName);

					c_inner.gridx = 0;
					c_inner.gridy = index;
					c_inner.fill = GridBagConstraints.HORIZONTAL;
					c_inner.anchor = GridBagConstraints.WEST;
					c_inner.weightx = 100.0;
					c_inner.weighty = 100.0;
					gb_inner.setConstraints(nameLabel, c_inner);
					innerPanel.add(nameLabel);

					c_inner.gridx = 1;
					c_inner.gridy = index++;
					// c_inner is shared by every row, so gridheight is set here explicitly rather
					// than left from earlier use.
					c_inner.gridheight = 1;
					c_inner.fill = GridBagConstraints.HORIZONTAL;
					c_inner.anchor = GridBagConstraints.WEST;
					c_inner.weightx = 100.0;
					c_inner.weighty = 100.0;
					gb_inner.setConstraints(valueComponent, c_inner);
					innerPanel.add(valueComponent);

				}
			} else {
				// This row spans only column 0, because no value column applies.
				nameLabel = new JLabel(
						JXEPropertyDepository.getInstance().getString("label",
								"attr_not_found"));
				nameLabel.setForeground(Color.LIGHT_GRAY);
				c_inner.gridx = 0;
				c_inner.gridy = index;
				c_inner.fill = GridBagConstraints.HORIZONTAL;
				c_inner.anchor = GridBagConstraints.WEST;
				c_inner.weightx = 100.0;
				c_inner.weighty = 100.0;
				gb_inner.setConstraints(nameLabel, c_inner);
				innerPanel.add(nameLabel);

			}

			// add component to this panel
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 100.0;
			c.weighty = 100.0;
			gb.setConstraints(attributeHeaderPanel, c);
			add(attributeHeaderPanel);

			c.gridx = 0;
			c.gridy = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 100.0;
			c.weighty = 100.0;
			gb.setConstraints(innerPanel, c);
			add(innerPanel);

			// Validating after the adds makes both layouts recompute for the new rows.
			innerPanel.validate();
			validate();
		}
	}

	/**
	 * update document content when user set content of contents component.
	 */
	public void updateDocumentContent() {
		// Writes the focused text field's text to the focused attribute. On success the tree
		// editor is refreshed from the root panel. On failure createGUI rebuilds from the node,
		// replacing the typed text with the stored value.
		JXDocument document = parentPanel.getTreeEditorPanel().getJXDocument();

		// set attribute
		if (controller.setAttributeValueProc(focusedAttributeName,
				focusedTextField.getText(), parentPanel.getTreeNode(), document)) {
			parentPanel.getTreeEditorPanel().refresh(
					parentPanel.getRootPanel());
		} else {
			// something error happens
			createGUI();
		}
	}

	/**
	 * used by attribute set/remove button as an action listener
	 */
	class JXDocAttributePanelActionListener implements ActionListener {

		/**
		 * Both header buttons share this listener, which tells them apart by source identity. When
		 * the controller call returns false, nothing is redrawn.
		 */
		public void actionPerformed(ActionEvent ae) {
			Object source = ae.getSource();
			JXDocument document = parentPanel.getTreeEditorPanel()
					.getJXDocument();

			if (source == setAttributeButton) {
				// After an attribute is added, the grid, the tree view and the parent's title text
				// are all brought up to date.
				if (controller.setAttributeProc(parentPanel
						.getTreeEditorPanel().getTree(), parentPanel
						.getTreeNode(), document)) {

					// re view
					createGUI();
					parentPanel.getTreeEditorPanel().refresh(
							parentPanel.getRootPanel());
					parentPanel.alterTitleText();
				}
			}

			else if (source == removeAttributeButton) {
				// Removal follows the same steps as setting: rebuild the grid, refresh the tree
				// editor, then update the title.
				if (controller.removeAttributeProc(parentPanel
						.getTreeEditorPanel().getTree(), parentPanel
						.getTreeNode(), document)) {

					// re view
					createGUI();
					parentPanel.getTreeEditorPanel().refresh(
							parentPanel.getRootPanel());
					parentPanel.alterTitleText();
				}
			}
		}
	}

	/**
	 * used by attribute value component as listener for focus and item
	 * selection
	 */
	class JXAttributeValueChangeListener implements FocusListener, ItemListener {
		/**
		 * Each row gets its own listener, fixed to the name of the attribute it edits.
		 */
		private String attributeName;

		public JXAttributeValueChangeListener(String attributeName) {
			this.attributeName = attributeName;
		}

		public void focusGained(FocusEvent fe) {
			focusedAttributeName = attributeName;
			// This cast holds because the focus listener is added only to JTextField value
			// components. Combo boxes get the item listener instead.
			focusedTextField = (JTextField) fe.getComponent();
			controller.setFocusedPanel(thisPanel);
		}

		public void focusLost(FocusEvent fe) {

			// The update must run before the fields below are cleared, because
			// updateDocumentContent reads them.
			updateDocumentContent();
			controller.setFocusedPanel(null);
			focusedAttributeName = null;
			focusedTextField = null;
		}

		public void itemStateChanged(ItemEvent ie) {
			// A combo selection change fires DESELECTED for the old item and SELECTED for the new
			// one. Reacting only to SELECTED writes the value once.
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				JXDocument document = parentPanel.getTreeEditorPanel()
						.getJXDocument();

				if (controller.setAttributeValueProc(attributeName,
						(String) ie.getItem(), parentPanel.getTreeNode(),
						document)) {

					// re draw
					parentPanel.getTreeEditorPanel().repaint();
					parentPanel.getTreeEditorPanel().refresh(
							parentPanel.getRootPanel());
					parentPanel.alterTitleText();

				} else {
					// something error happens
					createGUI();
				}

			}
		}
	}

}
