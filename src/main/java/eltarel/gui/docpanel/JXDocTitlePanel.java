/*
 * Title bar of an element panel: one bold label filling the width, showing the node's display name
 * cut to a length limit, on a background of the element panel's colour. The constructor sets the
 * text once, and alterTitleText must be called again after the node or colour changes.
 */
package eltarel.gui.docpanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import eltarel.JXEController;
import eltarel.gui.JXENodeTitleCreator;

import org.w3c.dom.Node;

/**
 * 要素パネルのタイトルバーです。要素の色で、ツリーと同じ表示名を示します。
 */
public class JXDocTitlePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	// タイトルに表示する内容の長さ
	private static final int TITLE_LENGTH = 40;

	private JXDocElementPanel parentPanel;
	private JLabel titleLabel;

	public JXDocTitlePanel(JXDocElementPanel parentPanel) {
		this.parentPanel = parentPanel;
		// Opaque, so the background colour set in alterTitleText is actually painted.
		this.setOpaque(true);

		titleLabel = new JLabel();

		GridBagLayout gb = new GridBagLayout();
		this.setLayout(gb);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 4, 1, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 100.0;
		gb.setConstraints(titleLabel, c);
		this.add(titleLabel);

		alterTitleText();
	}

	/**
	 * ノードと色を読み直してタイトルを更新します。
	 */
	public void alterTitleText() {
		Font font = JXEController.getInstance().getAppliedFont();
		// With no applied font the label keeps its current font.
		if (font != null) {
			titleLabel.setFont(font.deriveFont(Font.BOLD));
		}
		// The element panel's tree node must carry a DOM Node as its user object.
		Node node = (Node)parentPanel.getTreeNode().getUserObject();
		titleLabel.setText(JXENodeTitleCreator.getDispName(node, TITLE_LENGTH));
		this.setBackground(parentPanel.getColor());
	}
}
