/*
 * Shows a label and a combo box for choosing one of six encoding labels, read once from the
 * property repository when the class loads. The constructor builds either a vertical layout
 * (spacer, label, combo stacked) or a horizontal one (label and combo side by side), then selects
 * the first entry. The combo's items are the ENCODING array itself, so a selected index maps
 * straight back to an array entry. getEncoding reads that entry, and setEncoding looks one up by
 * exact string match, falling back to the first entry.
 */
package eltarel.gui.panel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import eltarel.properties.JXEPropertyDepository;

/**
 * エンコーディング選択パネル
 */
public class JXEEncodingPanel extends JPanel{

    /**
     * serialVersion
     */
    private static final long serialVersionUID = 1L;

    /**
     * ENCODING
     */
    public final static String[] ENCODING;

    //
    // static initializer
    //
    static{
        // プロパティリポジトリの取得
        JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();

        // ENCODINGの構築
        ENCODING = new String[] { propertyDepository.getString("label", "encoding_euc_jp"),
                                  propertyDepository.getString("label", "encoding_iso_2022_jp"),
                                  propertyDepository.getString("label","encoding_shift_jis"),
                                  propertyDepository.getString("label", "encoding_utf8"),
                                  propertyDepository.getString("label", "encoding_utf16"),
                                  propertyDepository.getString("label", "encoding_windows_31j") };
    }

    /**
     * コンボボックス
     */
    private JComboBox comboBox;

    /**
     * コンストラクタ
     * (縦並びのエンコーディング選択パネル)
     */
    public JXEEncodingPanel(){
        // Delegates with VERTICAL, so the no-argument panel uses the stacked layout.
        this(SwingConstants.VERTICAL);
    }

    /**
     * コンストラクタ
     */
    public JXEEncodingPanel(int orientation){
        // Only HORIZONTAL selects the side-by-side layout; VERTICAL and any other int value fall
        // through to the vertical layout.
        if(orientation == SwingConstants.HORIZONTAL){
            createGUI_horizontal();
        }else{
            createGUI_vertical();
        }
        // comboBox exists only after one of the createGUI methods has run, so this selection must
        // come after them; index 0 is the first ENCODING entry.
        comboBox.setSelectedIndex(0);
    }

    /**
     * コンストラクタ
     * (縦並びのエンコーディング選択パネル)
     * @param encoding エンコーディング
     */
    public JXEEncodingPanel(String encoding){
        this(encoding, SwingConstants.VERTICAL);
    }

    /**
     * コンストラクタ
     * @param encoding エンコーディング
     */
    public JXEEncodingPanel(String encoding, int orientation){
        // The GUI, and so comboBox, must be built before setEncoding runs, because setEncoding
        // reads comboBox.
        this(orientation);
        setEncoding(encoding);
    }

    /**
     * GUIの構築(縦並び)
     */
    private void createGUI_vertical(){
        JLabel label = new JLabel(JXEPropertyDepository.getInstance().getString("label", "encoding"));
        // The combo is filled from ENCODING in order, so combo index i always means ENCODING[i];
        // getEncoding and setEncoding depend on that match.
        comboBox = new JComboBox(ENCODING);
        // A 10-pixel vertical spacer placed in row 0, above the label.
        Component component = Box.createVerticalStrut(10);

        // 下敷きとなるGridBagLayoutの作成
        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        GridBagConstraints c = new GridBagConstraints();
        // 2 pixels above and below each cell and 5 on the left and right; the one constraints
        // object is reused for every cell.
        c.insets = new Insets(2,5,2,5);

        // 部品の設定
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0;
        c.weighty = 0;
        gb.setConstraints(component,c);
        add(component);

        // 部品の設定
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0;
        c.weighty = 0;
        gb.setConstraints(label,c);
        add(label);

        // 部品の設定
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0;
        // The last row takes weighty 100 and absorbs all extra height. With fill NONE and
        // NORTHWEST anchoring, the combo stays at the top left instead of stretching.
        c.weighty = 100;
        gb.setConstraints(comboBox,c);
        add(comboBox);
    }

    /**
     * GUIの構築(横並び)
     */
    private void createGUI_horizontal(){
        JLabel label = new JLabel(JXEPropertyDepository.getInstance().getString("label", "encoding"));
        comboBox = new JComboBox(ENCODING);

        // 下敷きとなるGridBagLayoutの作成
        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        GridBagConstraints c = new GridBagConstraints();
        // The horizontal layout uses 10-pixel side insets, wider than the vertical layout's 5.
        c.insets = new Insets(2,10,2,10);

        // 部品の設定
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0;
        c.weighty = 0;
        gb.setConstraints(label,c);
        add(label);

        // 部品の設定
        c.gridx = 1;
        // Column 1 of row 0 places the combo to the right of the label.
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0;
        c.weighty = 0;
        // Every weight here is 0, so GridBagLayout keeps the label and combo at their preferred
        // sizes and centers the pair in the panel.
        gb.setConstraints(comboBox,c);
        add(comboBox);
    }


    /**
     * 編集可能状態を設定する。
     * @param enable 編集可能な場合は true を、各種コンポーネントを使用禁止とする場合は false を指定する。
     */
    public void setEnabled(boolean enable){
        // Only the combo box is switched; super.setEnabled is not called, so the panel's own
        // enabled flag stays as it was.
        comboBox.setEnabled(enable);
    }

    /**
     * ユーザが選択したオプションを返却する。
     * @return ユーザが選択したオプション
     */
    public String getEncoding(){
        // Returns the ENCODING string at the selected index, the same kind of string setEncoding
        // accepts.
        return ENCODING[comboBox.getSelectedIndex()];
    }

    /**
     * エンコーディングを指定する。
     * @param encoding エンコーディング
     */
    public void setEncoding(String encoding){
        // Resetting to index 0 first means a null or unmatched encoding leaves the first entry
        // selected, e.g. setEncoding("xyz") ends at index 0.
        comboBox.setSelectedIndex(0);
        for(int index=0; index<ENCODING.length; index++){
            // Exact, case-sensitive match. String.equals(null) is false, so null never matches,
            // and break keeps the first match.
            if(ENCODING[index].equals(encoding)){
                comboBox.setSelectedIndex(index);
                break;
            }
        }
    }
}
