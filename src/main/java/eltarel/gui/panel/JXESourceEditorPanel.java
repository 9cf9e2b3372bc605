/*
 * Hosts a source editor: a JTextPane on a JXESourceDocument inside a scroll pane. A custom editor
 * kit creates views that draw line numbers in the pane's left margin. Text moves between the pane
 * and the JXDocument in two directions: updateEditorContent loads the document into the pane, and
 * losing focus writes the pane's text back and marks the document changed. The UndoManager is
 * shared with the JXDocument and only receives edits that actually changed the text. The
 * controller is told which panel has focus.
 */
package eltarel.gui.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoManager;

import eltarel.JXDocument;
import eltarel.JXEConfiguration;
import eltarel.JXEController;
import eltarel.JXEDropTargetAdapter;
import eltarel.gui.JXEEditable;

/**
 * テキスト編集が可能なパネル
 */

public class JXESourceEditorPanel extends JPanel implements JXEEditable{

    /**
     * serialVersion
     */
    private static final long serialVersionUID = 1L;

    /**
     * 自分自身(内部クラスからの使用)
     */
    private JXESourceEditorPanel thisPanel;

    /**
     * ドキュメント
     */
    private JXDocument jXDocument;

    /**
     * コントローラ
     */
    protected JXEController controller;

    /**
     * GridBagLayout
     */
    private GridBagLayout gb;

    /**
     * GridBagConstraints
     */
    private GridBagConstraints c;

    /**
     * JTextPane
     */
    private JTextPane textPane;

    /**
     * JScrollPane
     */
    private JScrollPane scrollPane;

    /**
     * 編集用ドキュメント
     */
    private JXESourceDocument dsDocument;

    /**
     * 元に戻す/やり直し機能を提供
     */
    private UndoManager sourceUndoManager;

    /**
     * ソースエディタの行番号の色
     */
    public final static Color SOURCE_EDITOR_LINE_NUMBER_COLOR = new Color(192,192,192);

    /**
     * コンストラクタ
     * @param jXDocument JXDocument
     */
    public JXESourceEditorPanel(JXDocument jXDocument){
        // Kept so the focus listener can hand this panel to the controller.
        thisPanel = this;
        this.jXDocument = jXDocument;
        controller = JXEController.getInstance();
        dsDocument = new JXESourceDocument();
        sourceUndoManager = new UndoManager();
        // The same UndoManager object is given to the JXDocument, so undo and redo issued
        // elsewhere act on the edits recorded here.
        jXDocument.setSourceUndoManager(sourceUndoManager);
        // createGUI needs dsDocument and sourceUndoManager: it installs the document, sets the
        // undo limit and loads the content.
        createGUI();
    }

    /**
     * GUIの構築
     */
    public void createGUI(){

        // TextPaneの構築
        textPane = new JTextPane();
        textPane.addFocusListener(new JXSourceEditorPanelFocusListener());
        // setEditorKit installs a fresh document from the kit, so dsDocument has to be set after
        // it or it would be replaced.
        textPane.setEditorKit(new SourceEditorEditorKit());
        // The 35-pixel left margin leaves room for the line numbers the paragraph view draws at
        // x=0.
        textPane.setMargin(new Insets(0,35,0,0));

        textPane.setDocument(dsDocument);

        // textPaneのスクロールを制御
        textPane.setAutoscrolls(false);

        // 入力メソッドを有効にする
        textPane.enableInputMethods(true);

        // フォントの設定
        Font font = controller.getAppliedFont();
        if(font!=null){
            textPane.setFont(font);
        }

        // 水平支線の設定
        Component separator = Box.createHorizontalStrut(1);
        separator.setForeground(Color.LIGHT_GRAY);

        // JScrollPaneの準備・スクロールバーを自動的に表示する。
        scrollPane = new JScrollPane(textPane);
        // Each scroll-bar arrow step moves 25 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(25);

        // 下敷きとなるGridBagLayoutの作成
        gb = new GridBagLayout();
        setLayout(gb);
        c = new GridBagConstraints();

        // 部品の設定
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        // Full weights and BOTH fill let the scroll pane take all of the panel's space.
        c.weightx = 100;
        c.weighty = 100;
        gb.setConstraints(scrollPane,c);

        add(scrollPane);

        // アンドゥ機能の実装（最大20アクション）
        sourceUndoManager.setLimit(JXEConfiguration.UNDO_MAX_SIZE);

        //  ドキュメントにリスナの設定
        dsDocument.addUndoableEditListener(new JXEUndoableEditListener());

        // コンテンツを表示
        updateEditorContent();
    }

    /**
     * ドキュメント内容の更新
     */
    public void updateDocumentContent(){
        String newContent = textPane.getText();
        // Comparing first means focus changes without an edit neither mark the document altered
        // nor clear its saved flag.
        if(!jXDocument.getContent().equals(newContent)){
            jXDocument.setContent(newContent);
            jXDocument.setAltered(true);
            jXDocument.setSaved(false);
        }
    }

    /**
     * エディタの内容をリフレッシュ
     */
    public void updateEditorContent(){
        // setText fires edit events to the undo listener. discardAllEdits then drops them, so
        // loading a document cannot be undone.
        textPane.setText(jXDocument.getContent());
        sourceUndoManager.discardAllEdits();
        // Caret and vertical scroll both go back to the top.
        textPane.setCaretPosition(0);
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum());
    }

    /**
     * Configurationで変更された内容をパネルに適用する。
     */
    public void applyConfiguration(){

        // フォントの設定
        Font font = controller.getAppliedFont();
        if(font!=null){
            textPane.setFont(font);
        }

        // ソースの色選択を更新
        if(dsDocument!=null){
            // Rebuilds the color sets. Clearing and re-setting the text then sends it through the
            // document's insertString again, which recolors it with the new colors; the edits this
            // creates are discarded.
            dsDocument.prepareAttributeSet();

            String content = textPane.getText();

            // textPaneリセット
            textPane.setText("");
            textPane.setText(content);
            sourceUndoManager.discardAllEdits();

            // 先頭に戻す。
            textPane.setCaretPosition(0);
            scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum());
        }
    }

    /**
     * FocusListenerクラス
     */
    class JXSourceEditorPanelFocusListener implements FocusListener{

        /**
         * フォーカス
         */
        public void focusGained(FocusEvent fe){
            // Marks this panel as the controller's focused panel while the text pane has focus.
            controller.setFocusedPanel(thisPanel);
        }

        /**
         * フォーカスロスト
         */
        public void focusLost(FocusEvent fe){
            // The text is pushed into the JXDocument before the controller forgets this panel.
            updateDocumentContent();
            controller.setFocusedPanel(null);
        }
    }

    /**
     * DropTargetを作成し、DropCapableとする。
     */
    public void setDropCapable(JXEDropTargetAdapter dropTargetAdapter){
        // The DropTarget registers itself with textPane when constructed, so no reference to it is
        // kept.
        new DropTarget(textPane, dropTargetAdapter);
    }

    /**
     * 編集時に呼び出されるUndoableEditListener
     */
    class JXEUndoableEditListener implements UndoableEditListener{

        /**
         * 変更前のコンテンツ
         */
        private String previousContent = "";

        /**
         * Edit時の処理
         * @param uee UndoableEditEvent
         */
        public void undoableEditHappened(UndoableEditEvent uee){

            // Only significant edits are considered. Edits that leave the text equal to the last
            // recorded text are not added to the undo manager.
            if(uee.getEdit().isSignificant()){
                String newContent = textPane.getText();

                // テキストが変更されていたらウンドー設定
                if(!newContent.equals(previousContent)){
                    sourceUndoManager.addEdit(uee.getEdit());
                    // previousContent starts as "", so the first edit producing non-empty text is
                    // recorded.
                    previousContent = newContent;

                    // 編集操作が行われたので、Undo / Redo操作を有効にする。
                    controller.changeMenuState(true,true);
                }
            }
        }
    }

    /**
     * テキスト編集へ行番号を表示するための準備
     */
    class SourceEditorEditorKit extends StyledEditorKit{

        /**
         * serialVersion
         */
        private static final long serialVersionUID = 1L;

        /**
         * ViewFactoryを取得する。
         * @return ViewFactory
         */
        public ViewFactory getViewFactory(){
            // Each call returns a new factory that builds the line-numbering views below.
            return new SourceEditorViewFactory();
        }
    }

    /**
     * 行番号表示用のViewFactory
     */
    class SourceEditorViewFactory implements ViewFactory{

        /**
         * View作成
         * @param elem Element
         * @return View
         */
        public View create(Element elem){
            // Views are chosen by element name. Paragraphs and sections get the line-numbering
            // views, and a null or unknown name falls back to LabelView.
            String kind = elem.getName();
            if(kind!=null){
                if(kind.equals(AbstractDocument.ContentElementName)){
                    return new LabelView(elem);
                }else if(kind.equals(AbstractDocument.ParagraphElementName)){
                    return new SourceEditorParagraphView(elem);
                }else if(kind.equals(AbstractDocument.SectionElementName)){
                    return new SourceEditorSectionView(elem,View.Y_AXIS);
                }else if(kind.equals(StyleConstants.ComponentElementName)){
                    return new ComponentView(elem);
                }else if(kind.equals(StyleConstants.IconElementName)){
                    return new IconView(elem);
                }
            }
            return new LabelView(elem);
        }
    }

    /**
     * セクションビュー
     */
    class SourceEditorSectionView extends BoxView{

        /**
         * コンストラクタ
         * @param elem 要素
         * @param axis 方向
         */
        public SourceEditorSectionView(Element elem, int axis){
            super(elem,axis);
        }

        /**
         * 指定されたビューを指定されたGraphicsコンテキストで描写する。
         * @param g Graphics
         * @param alloc 描画領域
         * @param index ビューのチャイルド
         */
        public void paintChild (Graphics g, Rectangle alloc, int index){

            // shiftの設定
            if(index > 0){
                // shift counts the child rows of all earlier paragraphs, so numbering continues
                // across paragraphs. If paragraph 0 wraps into 3 rows and paragraph 1 has 1,
                // paragraph 2 gets shift 4 and its first row shows 5.
                int shift = 0;
                for(int i = 0; i < index; i++){
                    shift += getView(i).getViewCount();
                }

                // The cast relies on the factory creating a SourceEditorParagraphView for every
                // paragraph element. shift is set just before the child paints, so it is current
                // when drawn; index 0 keeps its default of 0.
                SourceEditorParagraphView current = (SourceEditorParagraphView)getView(index);
                current.shift = shift;
            }
            super.paintChild(g, alloc, index);
        }

    }

    /**
     * パラグラフビュー
     */
    class SourceEditorParagraphView extends ParagraphView {

        /**
         * チャイルド数カウント用
         */
        public int childCount;

        /**
         * シフト用
         */
        public int shift = 0;

        /**
         * コンストラクタ
         * @param elem Element
         */
        public SourceEditorParagraphView(Element elem){
            super(elem);

            short top = 0;
            short left = 0;
            short bottom = 0;
            short right = 0;
            // The paragraph has no insets of its own; the gap for numbers comes from the text
            // pane's margin.
            setInsets(top, left, bottom, right);
        }

        /**
         * 指定されたビューを指定されたGraphicsコンテキストで描写する。
         * @param g Graphics
         * @param a 描画領域
         */
        public void paint (Graphics g, Shape a){
            childCount = getViewCount();
            super.paint(g,a);
        }

        /**
         * 指定されたビューを指定されたGraphicsコンテキストで描写する。
         * @param g Graphicsコンテキスト
         * @param alloc 描画領域
         * @param index 子ビューのインデックス
         */
        public void paintChild (Graphics g, Rectangle alloc, int index){

            // 本来のペイント処理
            super.paintChild(g, alloc, index);

            // 行番号の描写
            g.setColor(SOURCE_EDITOR_LINE_NUMBER_COLOR);
            // Each row, wrapped rows included, gets its own 1-based number, shift+index+1. It is
            // drawn at x=0 with its baseline 3 pixels above the row's bottom.
            g.drawString(Integer.toString(shift + index + 1), 0, alloc.y + alloc.height - 3);
        }
    }
}
