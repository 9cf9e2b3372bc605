/*
 * Draws each tree row as a fresh JLabel whose text comes from JXENodeTitleCreator with a length of
 * 17, instead of reusing the DefaultTreeCellRenderer label. Element nodes with no children and no
 * attributes are drawn in red, and selected rows get a light blue opaque background.
 */
package eltarel.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Node;

public class JXETreeCellRenderer extends DefaultTreeCellRenderer{
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree,Object value,
			 boolean selected,
			 boolean expanded,
			 boolean leaf,int row,
			 boolean hasFocus){
		
		JLabel label = new JLabel();
		String labelStr = null;
		Color color_selected = new Color(210,210,250);
		
		if(value != null){
			// value must be a DefaultMutableTreeNode holding a DOM Node, as the factory's
			// createNode builds; other objects cause a ClassCastException.
			Node node = (Node)((DefaultMutableTreeNode)value).getUserObject();
			
			
			labelStr = JXENodeTitleCreator.getDispName(node, 17);
			
			// 子も属性もない要素は赤で表示
			if(isPoorElement(node)){
				label.setForeground(Color.RED);
			}
			if(selected){
				label.setOpaque(true);
				label.setBackground(color_selected);
			}else{
				label.setBackground(Color.WHITE);
				label.setOpaque(false);
			}
			label.setText(labelStr);
		}else{
			label.setText("---");
		}
		return label;
	}
	
	private boolean isPoorElement(Node node){
		
		boolean ret = false;
		if(node != null && node.getNodeType() == Node.ELEMENT_NODE){
			// getAttributes is non-null for element nodes, which the check above guarantees; any
			// child node, even whitespace text, means the element is not shown in red.
			if(!node.hasChildNodes() && node.getAttributes().getLength() <= 0){
				ret = true;
			}
		}
		
		return ret;
	}
}
