/*
 * Swing panel that edits a DOM document: a JTree mirror of the document sits on the left of a
 * split pane, and a vertical stack of editor panels for the selected tree nodes sits on the right.
 * Selecting rows rebuilds the right side from scratch, and the popup menu and drag-and-drop hand
 * each edit to the shared controller, then call refresh to re-lay out the panels. The shared state
 * is childScrollPaneList, whose order is the order of the right-hand grid. Every method that walks
 * it assumes each entry is a JScrollPane whose viewport holds a JXDocElementPanel as component 0.
 */
package eltarel.gui.panel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import eltarel.JXDocNodeInfo;
import eltarel.JXDocument;
import eltarel.JXEController;
import eltarel.JXEDropTargetAdapter;
import eltarel.gui.JXDocElementObjectFactory;
import eltarel.gui.JXETreeCellRenderer;
import eltarel.gui.docpanel.JXDocAbstractChildNodePanel;
import eltarel.gui.docpanel.JXDocAttributePanel;
import eltarel.gui.docpanel.JXDocElementPanel;
import eltarel.gui.docpanel.JXDocInferiorElementChildPanel;
import eltarel.properties.JXEPropertyDepository;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class JXETreeEditorPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Document being edited; the tree is rebuilt from its DOM, and controller calls receive it so
	 * edits land in the same object.
	 */
	private JXDocument jXDocument;

	/**
	 * Singleton controller that performs every structural edit; this panel only decides when to
	 * call it and whether to refresh afterwards.
	 */
	private JXEController controller;

	private JTree tree;

    /**
     * Root of the tree model; its user object is the DOM Document itself, so it sits at level 0
     * and the document element becomes its single child at row 1.
     */
    private DefaultMutableTreeNode rootTreeNode;

    private DefaultTreeModel treeModel;
    
    /**
     * Right-hand container of the split pane, holding the editor scroll panes and the separators
     * between them in a one-column grid.
     */
    private JPanel innerPanel;

    private JSplitPane splitPane;

    private GridBagLayout gb_inner;
    
    /**
     * One constraints object reused for every component added to innerPanel; each add overwrites
     * gridy, fill, anchor and weights first, so fields left unset carry over from the previous
     * add.
     */
    private GridBagConstraints c_inner;

    private JScrollPane scrollPane_tree;

	/**
	 * Top-level nodes captured when a drag gesture starts, consumed and cleared by the drop
	 * listener; null means no drag from this tree is pending.
	 */
	private DefaultMutableTreeNode[] draggingTreeNodes;

    /**
     * Kept so the drop listener can check that the event belongs to this panel's own tree.
     */
    private DropTarget dropTarget;

    /**
     * Raw list of the JScrollPanes currently shown on the right, in display order; cleared and
     * refilled by setTreeNodeInfo, pruned by refresh.
     */
    private List childScrollPaneList;



    /**
     * Fields are assigned before createGUI because building the GUI fires selection and refresh
     * code that reads jXDocument and childScrollPaneList.
     */
    public JXETreeEditorPanel(JXDocument jXDocument){
    	super();

        this.setBackground(Color.WHITE);

    	this.jXDocument = jXDocument;
    	this.controller = JXEController.getInstance();
        this.childScrollPaneList = new ArrayList();

        // The controller and list must already exist here, since updateEditorContent inside
        // createGUI selects a row and iterates the list.
        this.createGUI();
    }



    /**
     * Builds the tree, the inner panel and the split pane, wires listeners, then loads content;
     * listeners go on before updateEditorContent so that its initial row selection already fills
     * the right-hand side.
     */
    private void createGUI(){
    	//Create JTree panel
    	Document document = jXDocument.getDocument();
    	// Wrapping the Document rather than the document element keeps a level-0 node that refresh
    	// can recognise and discard from the editor panes.
    	this.rootTreeNode = new DefaultMutableTreeNode(document);
    	this.treeModel = new DefaultTreeModel(this.rootTreeNode);
    	this.tree = new JTree();
        this.tree.setBackground(Color.WHITE);
    	this.tree.setModel(this.treeModel);
    	this.tree.setShowsRootHandles(true);
        this.tree.setCellRenderer(new JXETreeCellRenderer());
    	this.scrollPane_tree = new JScrollPane(this.tree);
        this.scrollPane_tree.getVerticalScrollBar().setUnitIncrement(25);
		
		this.innerPanel = new JPanel();
        this.innerPanel.setBackground(Color.WHITE);
		this.gb_inner = new GridBagLayout();
		this.innerPanel.setLayout(this.gb_inner);
		this.c_inner = new GridBagConstraints();
		this.c_inner.insets = new Insets(0,3,4,3);

		// Continuous layout is on, so both sides re-lay out while the divider is dragged.
		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.scrollPane_tree, this.innerPanel);
        GridBagLayout gb = new GridBagLayout();
		this.setLayout(gb);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		// Nonzero weights with BOTH fill make the split pane take all space of this panel.
		c.weightx = 100;
		c.weighty = 100;
		gb.setConstraints(this.splitPane, c);
		this.add(this.splitPane);
    	
		//Create listener
		this.tree.addMouseListener(new JXETreeMouseListener());
	    // Selection changes drive the right-hand side through setTreeNodeInfo.
	    this.tree.addTreeSelectionListener(new JXETreeSelectionListener());
	    //Create drag and drop
	    this.tree.setDragEnabled(true);
	    // Only move drops are accepted on the tree, and they go to JXETreeDropTargetListener.
	    this.dropTarget = new DropTarget(this.tree, DnDConstants.ACTION_MOVE, new JXETreeDropTargetListener() );
	    DragSource dragSource = new DragSource();
	    // The recognizer only records which nodes are being dragged; the drop listener later moves
	    // them through the controller.
	    dragSource.createDefaultDragGestureRecognizer(this.tree, DnDConstants.ACTION_MOVE, new JXETreeDragGestureListener());
	    //JTree setting
	    this.updateEditorContent();
	    // Set after the content is loaded so the left pane starts 300 pixels wide.
	    this.splitPane.setDividerLocation(300);
    }


    public void setDividerLocation(int location){
    	this.splitPane.setDividerLocation(location);
    }


    /**
     * Discards the tree below the root, rebuilds it from the current DOM through the factory, then
     * reloads, expands, selects the document element and re-lays out the right side; call it after
     * the document is replaced or changed outside the tree.
     */
    public void updateEditorContent(){
    	//Update DefaultTreeModel
    	Document document = this.jXDocument.getDocument();
    	this.rootTreeNode.removeAllChildren();
    	Node xmlDocRootNode = document.getDocumentElement();
    	// A document without a root element leaves the tree with only the Document node, so there
    	// is no row 1 to select below.
    	if (xmlDocRootNode != null){
    		JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
    		deoFactory.createNode(xmlDocRootNode, this.rootTreeNode);
    	}
    	// reload notifies the JTree of the whole new structure; without it the view would still
    	// show the removed children.
    	this.treeModel.reload();
        // Expansion must follow reload, because reload resets which rows are expanded.
        this.expandAllTreeNode();
    	// Row 0 is the Document node, so row 1 is the document element; a changed selection runs
    	// setTreeNodeInfo through the selection listener.
    	this.tree.setSelectionRow(1);

        // A null source means no panel is spared, so every remaining pane rebuilds its GUI from
        // the updated tree.
        this.refresh(null);
    }



	//================
    // Getter / Setter
	//================
    public JTree getTree(){
    	return this.tree;
    }

    public JXDocument getJXDocument(){
    	return this.jXDocument;
    }

    public void setJXDocument(JXDocument jXDocument){
    	this.jXDocument = jXDocument;
    }



    public void collapseAllTreeNode(){
    	((DefaultTreeModel)this.tree.getModel()).reload();
        // After the model reload, collapsing row 1 folds the whole document element, and selecting
        // it refreshes the right side for that node.
        this.tree.collapseRow(1);
        this.tree.setSelectionRow(1);
    }

    /**
     * getRowCount is read again on each pass, so rows revealed by expanding row i are reached
     * later in the same loop, and the whole tree ends up open.
     */
    public void expandAllTreeNode(){
    	for (int i = 0; i < this.tree.getRowCount(); i++){
    		this.tree.expandRow(i);
    	}
    }



    /**
     * Sets expansion status 0, the value new panels also get, on the direct child panels of each
     * top-level editor panel; the top-level panels themselves and deeper descendants are not
     * changed.
     */
    public void expandAllDocPanel(){
    	Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		JXDocElementPanel docPanel = (JXDocElementPanel)scrollPane.getViewport().getComponent(0);
    		List childNodePanelList = docPanel.getChildNodePanelList();
    		Iterator it2 = childNodePanelList.iterator();
    		while (it2.hasNext()){
    			JXDocElementPanel childNodePanel = (JXDocElementPanel)it2.next();
    			childNodePanel.setExpansionStatus(0);
    		}
    	}
    	this.innerPanel.validate();
    	this.validate();
    }
    

    /**
     * Mirror of expandAllDocPanel using status 1, again only for direct child panels of each
     * top-level editor panel.
     */
    public void collapseAllDocPanel(){
    	Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		JXDocElementPanel docPanel = (JXDocElementPanel)scrollPane.getViewport().getComponent(0);
    		List childNodePanelList = docPanel.getChildNodePanelList();
    		Iterator it2 = childNodePanelList.iterator();
    		while (it2.hasNext()){
    			JXDocElementPanel childNodePanel = (JXDocElementPanel)it2.next();
    			childNodePanel.setExpansionStatus(1);
    		}
    	}
    	this.innerPanel.validate();
    	this.validate();
    }



	/**
	 * Rebuilds the right side for a new selection: the pane list and inner panel are emptied, then
	 * each node the factory can render gets a scroll pane in the grid. Nodes for which newDocPanel
	 * returns null are skipped and take no grid row.
	 */
	private void setTreeNodeInfo(DefaultMutableTreeNode[] treeNodes){
		this.childScrollPaneList.clear();
		this.innerPanel.removeAll();
		JXDocElementObjectFactory factory = JXDocElementObjectFactory.getInstance();
		// index counts grid rows, not nodes; with three renderable nodes the rows are 0 panel, 1
		// separator, 2 panel, 3 separator, 4 panel.
		int index = 0;
    	for (int i = 0; i < treeNodes.length; i++){
    		JXDocElementPanel docPanel = factory.newDocPanel(this, treeNodes[i]);
    		if (docPanel != null){
    			// A separator goes only between panels, never above the first one.
    			if (index != 0){
    				JSeparator separator = new JSeparator();
    				separator.setBackground(Color.LIGHT_GRAY);
        			this.c_inner.gridx = 0;
        			this.c_inner.gridy = index++;
        			this.c_inner.gridwidth= 1;
        			this.c_inner.gridheight= 1;
        			this.c_inner.fill = GridBagConstraints.HORIZONTAL;
        			this.c_inner.anchor = GridBagConstraints.WEST;
        			this.c_inner.weightx = 100;
        			// Zero vertical weight keeps separators at their preferred height, so spare
        			// height is shared evenly by the panes, which all have weight 100.
        			this.c_inner.weighty = 0;
        			this.gb_inner.setConstraints(separator, this.c_inner);
        			this.innerPanel.add(separator);
    			}
    			docPanel.setExpansionStatus(0);
    			// Horizontal scrolling is disabled, so the editor panel must fit the pane's width
    			// and only grows vertically.
    			JScrollPane scrollPane = new JScrollPane(docPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    			scrollPane.getVerticalScrollBar().setUnitIncrement(25);
    			this.childScrollPaneList.add(scrollPane);
    			
    			this.c_inner.gridx = 0;
    			this.c_inner.gridy = index++;
    			this.c_inner.gridwidth= 1;
    			this.c_inner.fill = GridBagConstraints.BOTH;
    			this.c_inner.anchor = GridBagConstraints.NORTHWEST;
    			this.c_inner.weightx = 100;
    			this.c_inner.weighty = 100;
    			this.gb_inner.setConstraints(scrollPane, this.c_inner);
    			this.innerPanel.add(scrollPane);
    		}
    	}
    	// Each scroll pane is validated before the inner panel so the new panes are laid out
    	// before they are painted.
    	Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		scrollPane.validate();
    		scrollPane.repaint();
    	}
    	this.innerPanel.validate();
    	this.innerPanel.repaint();
    	this.validate();
    }



	/**
	 * Called after the controller inserts treeNode into the tree: a panel is built for it and
	 * inserted at index into the top-level panel that shows its parent. Only top-level panels are
	 * searched, so a parent shown only as a nested child panel gets no new child panel.
	 */
	public void reflectAddition(DefaultMutableTreeNode treeNode, int index){
    	JXDocElementObjectFactory factory = JXDocElementObjectFactory.getInstance();
		JXDocElementPanel childDocPanel = factory.newDocPanel(this, treeNode);
		TreeNode parentTreeNode = treeNode.getParent();
		Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		JXDocElementPanel docPanel = (JXDocElementPanel)scrollPane.getViewport().getComponent(0);
			// DefaultMutableTreeNode does not override equals, so this is identity: the pane must
			// show the very parent node object.
			if (docPanel.getTreeNode().equals(parentTreeNode)){
				childDocPanel.setParentPanel(docPanel);
				childDocPanel.setExpansionStatus(0);
				// The loop stops at the first match, so if the same parent appears twice only the
				// first pane is updated.
				docPanel.appendChildNodePanel(childDocPanel, index);
				break;
			}
		}
    	this.innerPanel.validate();
    	this.innerPanel.repaint();
    	this.validate();
    }



	/**
	 * Counterpart of reflectAddition: removes the child panel at index from the first top-level
	 * panel showing parentTreeNode; nested panels are not searched.
	 */
	public void reflectDeletion(DefaultMutableTreeNode parentTreeNode, int index){
    	Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		JXDocElementPanel docPanel = (JXDocElementPanel)scrollPane.getViewport().getComponent(0);
			if (docPanel.getTreeNode().equals(parentTreeNode)){
				docPanel.removeChildNodePanel(index);
				break;
			}
		}
    	this.innerPanel.validate();
    	this.innerPanel.repaint();
    	this.validate();
    }



    /**
     * Re-lays out the existing panes in list order, rebuilding each panel's GUI except for source,
     * and drops panes whose node is null, is the level-0 Document node or has lost its parent.
     * Action handlers call it with null after a successful edit; passing the panel that triggered
     * the change keeps that panel's current widgets.
     */
    public void refresh(JXDocElementPanel source){
		this.innerPanel.removeAll();
		int index = 0;
    	Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		JXDocElementPanel docPanel = (JXDocElementPanel)scrollPane.getViewport().getComponent(0);
    		DefaultMutableTreeNode treeNode = docPanel.getTreeNode();
    		// A node removed from the tree has no parent and a level of 0, so it fails this test
    		// and its pane is removed.
    		if (treeNode != null && treeNode.getLevel() > 0 && treeNode.getParent() != null){
	    		if (docPanel != source){
	    			docPanel.createGUI();
	    		}
	    		// Same row numbering as setTreeNodeInfo, with a separator row before every kept
	    		// pane except the first.
	    		if (index != 0){
    				JSeparator separator = new JSeparator();
    				separator.setBackground(Color.LIGHT_GRAY);
        			this.c_inner.gridx = 0;
        			this.c_inner.gridy = index++;
        			this.c_inner.gridwidth= 1;
        			this.c_inner.gridheight= 1;
        			this.c_inner.fill = GridBagConstraints.HORIZONTAL;
        			this.c_inner.anchor = GridBagConstraints.WEST;
        			this.c_inner.weightx = 100;
        			this.c_inner.weighty = 0;
        			this.gb_inner.setConstraints(separator, this.c_inner);
        			this.innerPanel.add(separator);
	    		}
    			this.c_inner.gridx = 0;
    			this.c_inner.gridy = index++;
    			this.c_inner.gridwidth= 1;
    			this.c_inner.fill = GridBagConstraints.BOTH;
    			this.c_inner.anchor = GridBagConstraints.NORTHWEST;
    			this.c_inner.weightx = 100;
    			this.c_inner.weighty = 100;
    			this.gb_inner.setConstraints(scrollPane, this.c_inner);
    			this.innerPanel.add(scrollPane);
    		}else{
    			// Drop panes whose tree node has been detached from the tree
    			it.remove();
    		}
    	}
    	// Validation runs only over panes that survived the loop, since removed panes are no
    	// longer in the list.
    	Iterator it2 = this.childScrollPaneList.iterator();
    	while (it2.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it2.next();
    		scrollPane.validate();
    		scrollPane.repaint();
    	}
    	this.innerPanel.validate();
    	this.innerPanel.repaint();
    	this.validate();
    }



    /**
     * Reloads only the subtree under treeNode, so the tree shows changes made below it without
     * resetting the rest of the view.
     */
    public void reloadTree(TreeNode treeNode){
		this.treeModel.reload(treeNode);
	}



	/**
	 * Encoding is read from and written to the JXDocument, not stored in this panel.
	 */
	public String getEncoding(){
		return this.jXDocument.getEncoding();
	}


	public void setEncoding(String encoding){
		this.jXDocument.setEncoding(encoding);
	}

    public void setDropCapable(JXEDropTargetAdapter dropTargetAdapter){
    }



    //=======
    // Method
    //=======
	public static String getPathString(DefaultMutableTreeNode treeNode){
		String path = "";
		// The root is tested first so its user object, a Document, is never used for a name.
		if (!treeNode.isRoot()){
			Node node = (Node)treeNode.getUserObject();
			path = JXETreeEditorPanel.getPathString((DefaultMutableTreeNode)treeNode.getParent()) + "/" + node.getNodeName();
		}
		return path;
	}



	/**
	 * Returns the selected nodes in on-screen order, top row first; an empty selection gives an
	 * empty array, never null.
	 */
	public DefaultMutableTreeNode[] getSelectedTreeNodes(){
		int[] rows = this.tree.getSelectionRows();
		DefaultMutableTreeNode[] treeNodes = null;
		// JTree returns null rather than an empty array when nothing is selected.
		if (rows != null){
			// Selection rows come back in selection order; sorting makes index 0 the topmost
			// selected row, which the popup actions use as their single target.
			Arrays.sort(rows);
			treeNodes = new DefaultMutableTreeNode[rows.length];
			for (int i = 0; i < rows.length; i++){
				treeNodes[i] = (DefaultMutableTreeNode)this.tree.getPathForRow(rows[i]).getLastPathComponent();
			}
		}else{
			treeNodes = new DefaultMutableTreeNode[0];
		}
		return treeNodes;
	}



	/**
	 * Keeps only nodes with no ancestor in the same array, so an operation on a subtree is not
	 * repeated for its descendants; {a, a/b, c} becomes {a, c}, in the original order.
	 */
	public DefaultMutableTreeNode[] removeAncestorTreeNodes(DefaultMutableTreeNode[] treeNodes){
		List result = new ArrayList();
		for (int i = 0; i < treeNodes.length; i++){
			boolean isAncestor = false;
			for (int j = 0; j < treeNodes.length; j++){
				// isNodeAncestor(x) is true when x is this node or one of its ancestors, so the i
				// != j guard stops a node ruling itself out; two entries of the same node would
				// still remove each other.
				if (i != j && treeNodes[i].isNodeAncestor(treeNodes[j])){
					isAncestor = true;
					break;
				}
			}
			if (isAncestor == false){
				result.add(treeNodes[i]);
			}
		}
		return (DefaultMutableTreeNode[])result.toArray(new DefaultMutableTreeNode[0]);
	}


    /**
     * Collects the JXDocInferiorElementChildPanel of every editor panel that shows treeNode,
     * whether it is a top-level pane or nested under a pane whose node is an ancestor of treeNode.
     * One node can appear in several places when an ancestor is also selected.
     */
    public JXDocInferiorElementChildPanel[] getInferiorElementChildPanel(DefaultMutableTreeNode treeNode){
        List list = new ArrayList();

		Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		JXDocElementPanel docPanel = (JXDocElementPanel)scrollPane.getViewport().getComponent(0);
    		DefaultMutableTreeNode currentTreeNode = docPanel.getTreeNode();
    		if (currentTreeNode == treeNode){
    			JXDocAbstractChildNodePanel childNodepanel = docPanel.getChildNodePanel();
    			if (childNodepanel instanceof JXDocInferiorElementChildPanel){
                    list.add(childNodepanel);
    			}
    		} else if (treeNode.isNodeAncestor(currentTreeNode)){
    			// The pane's node is an ancestor of the target, so the search continues into its
    			// child panels.
    			list.addAll(this.getInferiorElementChildPanel(docPanel, treeNode));
			}
		}

	    return (JXDocInferiorElementChildPanel[])list.toArray(new JXDocInferiorElementChildPanel[0]);
    }


    /**
     * Recursive step for the array version: scans the child panels of docPanel and descends only
     * into those whose node lies on the path to treeNode.
     */
    public List getInferiorElementChildPanel(JXDocElementPanel docPanel, DefaultMutableTreeNode treeNode){
        List list = new ArrayList();

		List childPanelList = docPanel.getChildNodePanelList();
		Iterator it = childPanelList.iterator();
    	while (it.hasNext()){
    		JXDocElementPanel childPanel = (JXDocElementPanel)it.next();
    		DefaultMutableTreeNode currentTreeNode = childPanel.getTreeNode();
    		if (currentTreeNode == treeNode){
    			JXDocAbstractChildNodePanel childNodepanel = childPanel.getChildNodePanel();
    			if (childNodepanel instanceof JXDocInferiorElementChildPanel){
                    list.add(childNodepanel);
    			}
    		} else if (treeNode.isNodeAncestor(currentTreeNode)){
    			list.addAll(this.getInferiorElementChildPanel(childPanel, treeNode));
			}
		}

	    return list;
    }




    /**
     * Same search as getInferiorElementChildPanel but gathers each matching panel's attribute
     * panel, with no type filter.
     */
    public JXDocAttributePanel[] getAttributePanel(DefaultMutableTreeNode treeNode){
        List list = new ArrayList();

		Iterator it = this.childScrollPaneList.iterator();
    	while (it.hasNext()){
    		JScrollPane scrollPane = (JScrollPane)it.next();
    		JXDocElementPanel docPanel = (JXDocElementPanel)scrollPane.getViewport().getComponent(0);
    		DefaultMutableTreeNode currentTreeNode = docPanel.getTreeNode();
    		if (currentTreeNode == treeNode){
    			list.add(docPanel.getAttributePanel());
    		} else if (treeNode.isNodeAncestor(currentTreeNode)){
    			list.addAll(this.getAttributePanel(docPanel, treeNode));
			}
		}

	    return (JXDocAttributePanel[])list.toArray(new JXDocAttributePanel[0]);
    }


    /**
     * Recursive step for the attribute search, pruned to child panels whose node is treeNode or
     * one of its ancestors.
     */
    public List getAttributePanel(JXDocElementPanel docPanel, DefaultMutableTreeNode treeNode){
        List list = new ArrayList();

		List childPanelList = docPanel.getChildNodePanelList();
		Iterator it = childPanelList.iterator();
    	while (it.hasNext()){
    		JXDocElementPanel childPanel = (JXDocElementPanel)it.next();
    		DefaultMutableTreeNode currentTreeNode = childPanel.getTreeNode();
    		if (currentTreeNode == treeNode){
    			list.add(childPanel.getAttributePanel());
    		} else if (treeNode.isNodeAncestor(currentTreeNode)){
    			list.addAll(this.getAttributePanel(childPanel, treeNode));
			}
		}

	    return list;
    }


    /**
     * Builds and shows the tree context menu. If the clicked row is not already selected it
     * becomes the only selection, so the menu acts either on the click or on an existing
     * multi-selection that includes it.
     */
    private void showPopUpMenu(MouseEvent me){
        Object source = me.getSource();
        if (source instanceof JTree){
            final JTree tree = (JTree)source;
            JPopupMenu popupMenu = new JPopupMenu();

            // The closest row is used, so a click below the last row targets the last row; null
            // comes back only when the tree has no rows.
            TreePath closeTreePath = tree.getClosestPathForLocation(me.getX(), me.getY());
            if (closeTreePath == null){
        		return;
        	}
        	DefaultMutableTreeNode closeTreeNode = (DefaultMutableTreeNode)closeTreePath.getLastPathComponent();

            DefaultMutableTreeNode[] treeNodes = this.getSelectedTreeNodes();
            boolean selectedTreeNodeContainsCloseTreeNode = false;
        	for (int i = 0; i < treeNodes.length; i++){
        		if (treeNodes[i] == closeTreeNode){
                	selectedTreeNodeContainsCloseTreeNode = true;
        			break;
                }
        	}
        	// Changing the selection here fires the selection listener, which rebuilds the right
        	// side before the menu appears.
        	if (selectedTreeNodeContainsCloseTreeNode == false){
        		tree.setSelectionPath(closeTreePath);
        	}
        	
            // Selection is read again after the possible change and reduced to top-level nodes;
            // the actions below capture this array and the tree when the menu is built.
            final DefaultMutableTreeNode[] selectedTreeNodes = this.removeAncestorTreeNodes(this.getSelectedTreeNodes());
        	if (selectedTreeNodes != null && selectedTreeNodes.length >= 1){
        		JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();

	            JMenu menu_copy  = new JMenu(propertyDepository.getString("menu", "tree_copy"));
	            JMenu menu_paste = new JMenu(propertyDepository.getString("menu", "tree_paste"));
	            
	            Action appendChildNodeAction = new AbstractAction(propertyDepository.getString("menu", "tree_append_node")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						if (JXETreeEditorPanel.this.controller.appendChildNodeProc(tree, selectedTreeNodes[0], JXETreeEditorPanel.this.jXDocument)){
			    			JXETreeEditorPanel.this.refresh(null);
			    		}
	            	}	            
	            };
	            
	            Action moveNodeAction = new AbstractAction(propertyDepository.getString("menu", "tree_move_node")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						if (JXETreeEditorPanel.this.controller.moveNodeProc(tree, selectedTreeNodes[0], JXETreeEditorPanel.this.jXDocument)){
			    			JXETreeEditorPanel.this.refresh(null);
			    		}
	            	}	            
	            };

	            Action cutNodeAction = new AbstractAction(propertyDepository.getString("menu", "tree_cut_node")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						if (JXETreeEditorPanel.this.controller.cutNodeProc(tree, selectedTreeNodes, JXETreeEditorPanel.this.jXDocument)){
			    			JXETreeEditorPanel.this.refresh(null);
			    		}
	            	}	            
	            };

	            Action shallowCopyAction = new AbstractAction(propertyDepository.getString("menu", "tree_shallow_copy")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						// Copying does not change the document, so no refresh follows, unlike the
						// other actions.
						JXETreeEditorPanel.this.controller.copyNodeProc(selectedTreeNodes, false);
	            	}	            
	            };
	            
	            Action deepCopyAction = new AbstractAction(propertyDepository.getString("menu", "tree_deep_copy")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						JXETreeEditorPanel.this.controller.copyNodeProc(selectedTreeNodes, true);
	            	}	            
	            };
	            
	            Action pasteAsNextSiblingNodeAction = new AbstractAction(propertyDepository.getString("menu", "tree_paste_as_next_sibling_node")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						if (JXETreeEditorPanel.this.controller.pasteAsNextSiblingNodeProc(tree, selectedTreeNodes[0], JXETreeEditorPanel.this.jXDocument)){
			    			JXETreeEditorPanel.this.refresh(null);
			    		}
	            	}	            
	            };
	            
	            Action pasteAsChildNodeAction = new AbstractAction(propertyDepository.getString("menu", "tree_paste_as_child_node")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						if (JXETreeEditorPanel.this.controller.pasteAsChildNodeProc(tree, selectedTreeNodes[0], JXETreeEditorPanel.this.jXDocument)){
			    			JXETreeEditorPanel.this.refresh(null);
			    		}
	            	}	            
	            };
	            
	            Action removeNodeAction = new AbstractAction(propertyDepository.getString("menu", "tree_remove_node")){
	            	private static final long serialVersionUID = 1L;
					public void actionPerformed(ActionEvent ae){
						if (JXETreeEditorPanel.this.controller.removeNodeProc(tree, selectedTreeNodes, JXETreeEditorPanel.this.jXDocument, true)){
			    			JXETreeEditorPanel.this.refresh(null);
			    		}
	            	}	            
	            };
	            
	            menu_copy.add(shallowCopyAction);
	            menu_copy.add(deepCopyAction);
	            menu_paste.add(pasteAsNextSiblingNodeAction);
	            menu_paste.add(pasteAsChildNodeAction);

	            popupMenu.add(appendChildNodeAction);
	            popupMenu.add(moveNodeAction);
	    		popupMenu.addSeparator();
	    		popupMenu.add(cutNodeAction);
				popupMenu.add(menu_copy);
				popupMenu.add(menu_paste);
	    		popupMenu.addSeparator();
	            popupMenu.add(removeNodeAction);
	
	            JXDocElementObjectFactory deoFactory = JXDocElementObjectFactory.getInstance();
	            Node node = (Node)selectedTreeNodes[0].getUserObject();
	            JXDocNodeInfo nodeInfo = deoFactory.getDocNodeInfo(node);
	            // Move, cut, remove and paste-as-next-sibling are disabled when the factory
	            // reports the first target as the root node.
	            if (nodeInfo.isRootNode()){
	            	moveNodeAction.setEnabled(false);
	                cutNodeAction.setEnabled(false);
	                removeNodeAction.setEnabled(false);
	            	pasteAsNextSiblingNodeAction.setEnabled(false);
	            }
	        	// Children can be added only where the factory allows child nodes and the node is
	        	// not an INFERIOR_ELEMENT.
	        	if (nodeInfo.getChildNodeAvailable() == false || nodeInfo.getType() == JXDocNodeInfo.INFERIOR_ELEMENT){
	                appendChildNodeAction.setEnabled(false);
	                pasteAsChildNodeAction.setEnabled(false);
	            }
	            // With several top-level nodes selected only cut, the copy submenu and remove stay
	            // available, because the other actions use just selectedTreeNodes[0].
	            if (selectedTreeNodes.length > 1){
	            	appendChildNodeAction.setEnabled(false);
	            	moveNodeAction.setEnabled(false);
	            	menu_paste.setEnabled(false);
	            	pasteAsNextSiblingNodeAction.setEnabled(false);
	            	pasteAsChildNodeAction.setEnabled(false);
	            }
	            
	        	// The menu is shown only when the target array is non-empty; otherwise the click
	        	// has no menu.
	        	popupMenu.show(tree, me.getX(), me.getY());
        	}
        }
    }




	//=============================
	// Private inner listener classes
	//=============================
	class JXETreeMouseListener extends MouseAdapter {
		/**
		 * Both press and release are checked because isPopupTrigger is true on press on some
		 * platforms and on release on others.
		 */
		public void mousePressed(MouseEvent me){
	        if (me.isPopupTrigger()){
	        	JXETreeEditorPanel.this.showPopUpMenu(me);
	        }
	    }
	    public void mouseReleased(MouseEvent me){
	        if (me.isPopupTrigger()){
	        	JXETreeEditorPanel.this.showPopUpMenu(me);
	        }
	    }
	}


	class JXETreeSelectionListener implements TreeSelectionListener {
		/**
		 * Each selection change notifies the controller of menu state and then rebuilds the editor
		 * panes for all selected rows.
		 */
		public void valueChanged(TreeSelectionEvent tse){
			JXETreeEditorPanel.this.controller.changeMenuState(true, true);
			JXETreeEditorPanel.this.setTreeNodeInfo(JXETreeEditorPanel.this.getSelectedTreeNodes());
		}
	}


	class JXETreeDragGestureListener implements DragGestureListener {
		public void dragGestureRecognized(DragGestureEvent dge){
			try{
				// Only the top-level selected nodes are recorded, so dropping a node together with
				// its descendant moves the subtree once.
				JXETreeEditorPanel.this.draggingTreeNodes = JXETreeEditorPanel.this.removeAncestorTreeNodes(JXETreeEditorPanel.this.getSelectedTreeNodes());
			}catch (Exception e){
				// Any failure leaves no pending drag, which makes the drop listener reject the
				// drop.
				JXETreeEditorPanel.this.draggingTreeNodes = null;
			}
		}
	}


	class JXETreeDropTargetListener extends DropTargetAdapter {
		public void drop(DropTargetDropEvent dtde){
			boolean ret = false;
			// The drop is taken only for a pending drag recorded by this panel and delivered
			// through this panel's own drop target; anything else is rejected.
			if (JXETreeEditorPanel.this.draggingTreeNodes != null && JXETreeEditorPanel.this.draggingTreeNodes.length > 0 && dtde.getSource() == JXETreeEditorPanel.this.dropTarget){
				// The drop is accepted before the data is checked, so a missing string flavor
				// still ends in dropComplete(false) with no edit.
				dtde.acceptDrop(dtde.getDropAction());
				// Get information about the source
				Transferable tr = dtde.getTransferable();
				// The transferable must offer string data, but its content is never read; the
				// nodes to move come from draggingTreeNodes.
				if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)){
					Point destPoint = dtde.getLocation();
					// The target is the row closest to the drop point, so dropping below the last
					// row targets the last row.
					TreePath destTreePath = JXETreeEditorPanel.this.tree.getClosestPathForLocation(destPoint.x, destPoint.y);
					if (destTreePath != null){
						ret = JXETreeEditorPanel.this.controller.dragAndDropNode(JXETreeEditorPanel.this.tree, 
																				(DefaultMutableTreeNode)destTreePath.getLastPathComponent(), 
																				JXETreeEditorPanel.this.draggingTreeNodes, 
																				JXETreeEditorPanel.this.jXDocument);
					}
				}
			}else{
				dtde.rejectDrop();
			}
			// The pending drag is cleared on every path, so a later drop cannot reuse nodes from
			// an earlier gesture.
			JXETreeEditorPanel.this.draggingTreeNodes = null;
			// The drag source learns whether the move succeeded from the controller's result.
			if (ret){
				dtde.getDropTargetContext().dropComplete(true);
			}else{
				dtde.getDropTargetContext().dropComplete(false);
			}
		}
	}

}
