/*
 * A styled text document that recolors XML-like source after every insert or remove.
 * prepareAttributeSet builds one foreground-color attribute set per category from
 * JXEConfiguration. Each edit calls changeStyle. If the edit falls inside an open comment, CDATA
 * section or processing instruction, changeStyle colors that whole span and stops. Otherwise it
 * picks a window about one tag wide on each side of the edit, trims it at nearby constructs, and
 * runs a character state machine over it. setStyle maps each category constant to its attribute
 * set and applies it over an inclusive character range.
 */
package eltarel.gui.panel;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import eltarel.JXEConfiguration;

/**
 * ソース編集用ドキュメントクラス
 */

public class JXESourceDocument extends DefaultStyledDocument{

    /**
     * serialVersion
     */
    private static final long serialVersionUID = 1L;

    /**
     * パラグラフの範囲を示す定数(エレメント)
     */
    protected final static int ELEMENT = 1;

    /**
     * パラグラフの範囲を示す定数(アトリビュート)
     */
    protected final static int ATTRIBUTE = 2;

    /**
     * パラグラフの範囲を示す定数(透過タグ)
     */
    protected final static int PLAIN = 3;

    /**
     * パラグラフの範囲を示す定数(CDATASection)
     */
    protected final static int CDATASection = 4;

    /**
     * パラグラフの範囲を示す定数(ProcessingInstruction)
     */
    protected final static int PROCESSING_INSTRUCTION = 7;

    /**
     * パラグラフの範囲を示す定数(コメント)
     */
    protected final static int COMMENT = 8;

    /**
     * PLAIN(テキスト本文)用AttributeSet
     */
    private MutableAttributeSet attribute_plain;

    /**
     * エレメント用AttributeSet
     */
    private MutableAttributeSet attribute_element;

    /**
     * アトリビュート用AttributeSet
     */
    private MutableAttributeSet attribute_attribute;

    /**
     * コメント用AttributeSet
     */
    private MutableAttributeSet attribute_comment;

    /**
     * CDATASection用AttributeSet
     */
    private MutableAttributeSet attribute_CDATASection;

    /**
     * ProcessingInstruction用AttributeSet
     */
    private MutableAttributeSet attribute_processingInstruction;

    /**
     * コンストラクタ
     */
    public JXESourceDocument(){
        super();
        // The attribute sets must exist before any text is inserted, because insertString styles
        // the new text at once through changeStyle and setStyle.
        prepareAttributeSet();
    }

    /**
     * コンストラクタ
     * @param styles スタイル
     */
    public JXESourceDocument(StyleContext styles){
        super(styles);
        // As in the other constructors, the attribute sets are built right after the superclass is
        // set up, before any edit can call setStyle.
        prepareAttributeSet();
    }

    /**
     * コンストラクタ
     * @param c コンテンツ
     * @param styles スタイル
     */
    public JXESourceDocument(AbstractDocument.Content c, StyleContext styles){
        super(c, styles);
        // Same order here: superclass first, then the attribute sets.
        prepareAttributeSet();
    }

    /**
     * AttributeSetの準備。
     */
    public void prepareAttributeSet(){
        // JXEConfigurationの取得
        JXEConfiguration configuration = JXEConfiguration.getInstance();

        // attribute_plainの構築
        attribute_plain = new SimpleAttributeSet();
        // Each set holds only a foreground color. setStyle applies the sets with replace=false, so
        // other attributes already on the text are kept.
        StyleConstants.setForeground(attribute_plain, configuration.getPlainColor());

        // attribute_elementの構築
        attribute_element = new SimpleAttributeSet();
        StyleConstants.setForeground(attribute_element, configuration.getElementColor());

        // attribute_attributeの構築
        attribute_attribute  = new SimpleAttributeSet();
        StyleConstants.setForeground(attribute_attribute, configuration.getAttributeColor());

        // attribute_CDATASectionの構築
        attribute_CDATASection = new SimpleAttributeSet();
        StyleConstants.setForeground(attribute_CDATASection, configuration.getCDATASectionColor());

        // attribute_processingInstructionの構築
        attribute_processingInstruction  = new SimpleAttributeSet();
        StyleConstants.setForeground(attribute_processingInstruction, configuration.getProcessingInstructionColor());

        // attribute_commentの構築
        attribute_comment = new SimpleAttributeSet();
        // Calling this again rebuilds all six sets. Text colored earlier keeps its old colors
        // until a later edit restyles its range.
        StyleConstants.setForeground(attribute_comment, configuration.getCommentColor());
    }

    /**
     * 文字列挿入時に呼び出し元。
     * API仕様参照。
     * @param offs (./API仕様参照)
     * @param str (./API仕様参照)
     * @param a (./API仕様参照)
     * @exception BadLocationException (./API仕様参照)
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // The text is inserted before changeStyle runs, so the scan sees the new text. Its range
        // is offs to offs+length, e.g. inserting "<a>" at 5 restyles around 5..8.
        super.insertString(offs, str, a);
        // A null string causes no restyle.
        if(str != null){
            changeStyle(offs, offs+str.length());
        }
    }

    /**
     * 文字列削除時に呼び出し元。
     * API仕様参照。
     * @param offs (./API仕様参照)
     * @param len (./API仕様参照)
     * @exception BadLocationException (./API仕様参照)
     */
    public void remove(int offs, int len) throws BadLocationException {
        super.remove(offs, len);
        // After a removal the deleted range has collapsed to the point offs, so start and end are
        // the same.
        changeStyle(offs, offs);
    }

    /**
     * スタイルを変更する。
     * @param start 編集テキストの開始位置
     * @param end 編集テキストの終了位置
     */
    private void changeStyle(int start, int end){

        // ドキュメントの内容をStringで取得
        String contents;
        try{
            // The whole text is copied on every edit; all the searches below index into this copy.
            contents = super.getText(0,super.getLength());
        }catch(BadLocationException ble){
            // If the text cannot be read, nothing is restyled.
            return;
        }

        // 編集範囲内のコメントを検索し、コメントの場合はスタイルを適用し、そのまま終了。

        // 最も近い前寄りの"<!--",
        // 最も近い後寄りの"<!--",
        // 最も近い前寄りの"-->",
        // 最も近い後寄りの"-->" 検索
        int start_comment_before = contents.lastIndexOf("<!--",start);
        // lastIndexOf(s, start) finds the last occurrence beginning at or before start, and
        // indexOf(s, end) the first at or after end. Both give -1 when there is none.
        int start_comment_after = contents.indexOf("<!--",end);
        int end_comment_before = contents.lastIndexOf("-->",start)+2;
        // The +2 turns the index of "-->" into the index of its final '>'. When none is found, the
        // result is -1+2 = 1.
        int end_comment_after = contents.indexOf("-->",end)+2;

        // 前寄り<!--に-->が無いか、後寄りの-->が前寄りの<!--より後にある場合
        if((start_comment_before > end_comment_before-2)&&
            (end_comment_after-2 > start_comment_before)){
            // The nearest "<!--" before the edit lies after the nearest "-->" before it (the
            // comment is still open), and a "-->" after the edit begins beyond that opener.
            // Example: "a<!-- x -->b" edited at 7 gives opener 1, no earlier close (value 1), next
            // close ending at 10, so indices 1..10 become comment colored.
            setStyle(start_comment_before, end_comment_after, COMMENT);
            // The scan below is skipped entirely; the comment span alone was restyled.
            return;
        }

        // 最も近い前寄りの"<![CDATA[",
        // 最も近い後寄りの"<![CDATA[",
        // 最も近い前寄りの"]]>",
        // 最も近い後寄りの"]]>" 検索
        int start_cdata_before = contents.lastIndexOf("<![CDATA[",start);
        int start_cdata_after = contents.indexOf("<![CDATA[",end);
        int end_cdata_before = contents.lastIndexOf("]]>",start)+2;
        // +2 points at the '>' of "]]>". As with comments, a missing match yields 1.
        int end_cdata_after = contents.indexOf("]]>",end)+2;

        // コメントの間ではないことが分かったので、次はCDATA Sectionを検索する。
        // 前寄り<![CDATA[に]]>が無いか、後寄りの]]>が前寄りの<![CDATA[より後にある場合
        if((start_cdata_before > end_cdata_before-2)&&
            (end_cdata_after-2 > start_cdata_after)){
            // The opener before the edit must lie after the last "]]>" before it. The next "]]>"
            // after the edit must begin past the next "<![CDATA[" after the edit; when there is no
            // such opener that index is -1 and any closing passes.
            setStyle(start_cdata_before, end_cdata_after, CDATASection);
            return;
        }

        // 最も近い前寄りの"<?",
        // 最も近い後寄りの"<?",
        // 最も近い前寄りの"?>",
        // 最も近い後寄りの"?>" 検索
        int start_pi_before = contents.lastIndexOf("<?",start);
        int start_pi_after = contents.indexOf("<?",end);
        int end_pi_before = contents.lastIndexOf("?>",start)+1;
        // "?>" is two characters, so +1 reaches its '>'. A missing match yields 0.
        int end_pi_after = contents.indexOf("?>",end)+1;

        // コメントでもCDATA Sectionでもないことが分かったので、次はProcessingInstructionを検索する。
        // 前寄り<?に?>が無いか、後寄りの?>が前寄りの<?より後にある場合
        if((start_pi_before > end_pi_before-1)&&
            (end_pi_after-1 > start_pi_after)){
            // Same test shape as the CDATA check, using "<?" and "?>".
            setStyle(start_pi_before, end_pi_after, PROCESSING_INSTRUCTION);
            return;
        }

        // 処理対象の決定とスタイルの初期化

        //処理開始位置：終了タグ＞を後ろから２つ探し、後ろの終了タグの直後を開始位置とする。
        int pos_s = contents.lastIndexOf('>',contents.lastIndexOf('>',start)-1)+1;

        //処理終了位置：スタートタグ＜を前から２つ探し、２つ目の直前を終了位置とする。
        int pos_e = contents.indexOf('<', contents.indexOf('<',end+1)+1)-1;

        // スタイル処理が途中で中断されている場合には、中断位置からの処理とする。
        pos_s = (pos_s < end_comment_before-2)?end_comment_before+1:pos_s;
        // pos_s is one past the second-to-last '>' at or before start, e.g. "<a><b>xy</b>" edited
        // at 7 gives 3. pos_e is one before the second '<' after end+1. This line and its
        // neighbors move pos_s past a CDATA section, processing instruction or comment that closed
        // before start, to one past its closing '>'.
        pos_s = (pos_s < end_cdata_before-2)?end_cdata_before+1:pos_s;
        pos_s = (pos_s < end_pi_before-1)?end_pi_before+1:pos_s;

        // 終了位置がコメントにかかっている場合、終了位置を短縮、CDATA Sectionにかかっている場合は終了位置を短縮
        pos_e = (start_comment_after > -1)&&(pos_e > start_comment_after)?start_comment_after-1:pos_e;
        // If a comment, CDATA or PI opener follows the edit and pos_e reaches past it, pos_e stops
        // just before it, so the scan leaves that construct alone.
        pos_e = (start_cdata_after > -1)&&(pos_e > start_cdata_after)?start_cdata_after-1:pos_e;
        pos_e = (start_pi_after > -1)&&(pos_e > start_pi_after)?start_pi_after-1:pos_e;

        //  終了位置がコメント修正で開始位置より前になる場合の補正、
        pos_e = (pos_e < pos_s)||(pos_e > contents.length())?contents.length():pos_e;
        // pos_e falls back to the full length when it ends up below pos_s or beyond the text, e.g.
        // -1 when fewer than two '<' follow. pos_s falls back to 0 when it is negative or beyond
        // the text.
        pos_s = (pos_s < 0)||(pos_s > contents.length())?0:pos_s;

        // 状態の初期化
        int statusStart = pos_s;  // 現ステータスの開始位置
        // Holds the state interrupted by a comment, so scanning resumes in that state after "-->".
        int savedStatus = PLAIN;  // 退避ステータス
        int status = PLAIN; // 現ステータス
        int i = pos_s;

        // pos_e may equal the text length, so the loop is also bounded by length to keep charAt in
        // range.
        while(i <= pos_e && i < contents.length()){
            char currentChar = contents.charAt(i);

            // 現在位置がコメント開始位置に到達した場合
            if((contents.charAt(i)=='<')&& i < contents.length()-3 &&
                (contents.charAt(i+1)=='!')&&(contents.charAt(i+2)=='-')&&
                (contents.charAt(i+3)=='-')){

                // 現ステータスに応じてテキストにスタイルを指定
                setStyle(statusStart, i , status);

                // ステータスの退避と設定
                savedStatus = status;
                // "<!--" is tested before the state switch, so it enters COMMENT from any state,
                // even inside a tag. The text since statusStart is styled first, in the current
                // state.
                status = COMMENT;
                statusStart = i;

            }else{
                // 現ステータスに応じた処理を実施
                switch(status){
                    // Text outside any tag.
                    case PLAIN:

                        // タグ外チェック
                        if(currentChar=='>'){
                            // スタイルの適用
                            setStyle(statusStart, i, status);
                            // The '>' itself is colored plain, and the next segment starts just
                            // after it.
                            status = PLAIN;
                            statusStart = i+1;
                        }else if(currentChar=='<'){
                            // スタイルの適用
                            setStyle(statusStart, i, status);
                            statusStart = i;
                            // Any '<' begins an ELEMENT segment unless the next characters show a
                            // PI or CDATA opener.
                            status = ELEMENT;
                            // 次の文字に応じてステータス変更
                            if(i < contents.length()-2){
                                // Peeking at i+1 needs at least two characters after i.
                                char nextChar = contents.charAt(i+1);
                                if(nextChar=='?'){
                                    status = PROCESSING_INSTRUCTION;
                                }else if(nextChar=='!' && i < contents.length()-8){
                                    // i < length-8 guarantees i+9 <= length, so the 9-character
                                    // substring is in range.
                                    if(contents.substring(i,i+9).equals("<![CDATA[")){
                                        status = CDATASection;
                                    }
                                }
                            }
                        }
                        break;

                    // Inside a comment, only "-->" changes state.
                    case COMMENT:
                        // コメント終了チェック
                        if((currentChar=='-')&& i < contents.length()-2 &&
                            (contents.charAt(i+1)=='-')&&
                            (contents.charAt(i+2)=='>')){
                            // スタイルの適用
                            i+=2;
                            // i moves to the final '>' so the comment color covers all of "-->".
                            // The loop's i++ then resumes after it.
                            setStyle(statusStart, i , status);
                            statusStart = i+1;
                            // Returns to the state that was active when the comment opened.
                            status = savedStatus;
                        }
                        break;

                    case CDATASection:
                        // CDATA Section終了チェック
                        if((currentChar==']')&& i < contents.length()-2 &&
                            (contents.charAt(i+1)==']')&&
                            (contents.charAt(i+2)=='>')){
                            // スタイルの適用
                            i+=2;
                            // i moves onto the last '>' of "]]>", so the span includes the whole
                            // closer.
                            setStyle(statusStart, i , status);
                            statusStart = i+1;
                            // A CDATA section always returns to PLAIN.
                            status = PLAIN;
                        }
                        break;
                    case PROCESSING_INSTRUCTION:
                        // ProcessingInstruction終了チェック
                        if((currentChar=='?')&& i < contents.length()-1 &&
                            (contents.charAt(i+1)=='>')){
                            // スタイルの適用
                            i++;
                            // i moves onto the '>' of "?>", so the PI color includes its closer.
                            setStyle(statusStart, i , status);
                            statusStart = i+1;
                            status = PLAIN;
                        }
                        break;
                    case ELEMENT:
                        // Only double quotes start an attribute value; single-quoted values keep
                        // the element color.
                        if(currentChar=='"'){
                            // スタイルの適用
                            setStyle(statusStart, i , status);
                            // The segment restarts at the quote so the quote takes the attribute
                            // color. setStyle's inclusive end had just colored it as element.
                            statusStart = i;
                            status = ATTRIBUTE;
                        }else if(currentChar=='>'){
                            // スタイルの適用
                            setStyle(statusStart, i , status);
                            statusStart = i+1;
                            status = PLAIN;
                        }
                        break;
                    case ATTRIBUTE:
                        if(currentChar=='"'){
                            // スタイルの適用
                            setStyle(statusStart, i , ATTRIBUTE);
                            statusStart = i+1;
                            status = ELEMENT;
                        }else if(currentChar=='>'){
                            // スタイルの適用
                            setStyle(statusStart, i , ELEMENT);
                            // A '>' while a quote is still open ends the tag: the pending text is
                            // colored as element and the state returns to PLAIN.
                            statusStart = i+1;
                            status = PLAIN;
                        }
                        break;
                }
            }
            // Always advances one step past any skip made above. After the loop, a trailing
            // segment starting more than one character before pos_e is colored PLAIN, whatever
            // state the scan ended in.
            i++;
        }
        // pos_eが指す位置の文字が'<'や'>'で終了できなかった場合の対応。
        if(statusStart<pos_e-1){
            // スタイルの適用
            setStyle(statusStart, pos_e, PLAIN);
        }

        return;
    }

    /**
     * スタイル設定。
     * @param begin 開始位置
     * @param end 終了位置
     * @param paragraph パラグラフの範囲を示す定数
     */
    private void setStyle(int begin, int end, int paragraph){

        // end is inclusive: the length is end-begin+1, e.g. (1,10) colors 10 characters. A
        // paragraph value not listed here changes nothing.
        switch(paragraph){
            case ELEMENT:
                setCharacterAttributes(begin, end-begin+1, attribute_element, false);
                return;

            case ATTRIBUTE:
                setCharacterAttributes(begin, end-begin+1, attribute_attribute, false);
                return;

            case PLAIN:
                setCharacterAttributes(begin, end-begin+1, attribute_plain, false);
                return;

            case CDATASection:
                setCharacterAttributes(begin, end-begin+1, attribute_CDATASection, false);
                return;

            case PROCESSING_INSTRUCTION:
                setCharacterAttributes(begin, end-begin+1, attribute_processingInstruction, false);
                return;

            case COMMENT:
                setCharacterAttributes(begin, end-begin+1, attribute_comment, false);
                return;
        }
    }
}
