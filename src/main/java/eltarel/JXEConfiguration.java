package eltarel;

import java.awt.Color;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltarel.properties.JXEPropertyDepository;
import eltarel.util.FontUtility;

/**
 * The all setting informations are kept in this class.
 * 
 */
public class JXEConfiguration implements Serializable {

    /**
     * Serial Version UID O to use the class in serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The default Color of Panels.
     */
    public static final Color DEFAULT_COLOR = Color.LIGHT_GRAY;

    /**
     * The file path of configuration file.
     */
    private static String configurationFilePath = "";

    static {
        // The path is resolved once, when the class loads, from the working directory at that
        // time. Both loading and saving use it, so changing user.dir later does not move the file.
        configurationFilePath = System.getProperty("user.dir") + File.separator + "configuration.xml";
    }

    /**
     * The directory path of Template files.
     */
    private String templateFilePath = "";

    /**
     * The file path of DTD file.
     */
    private String dtdFilePath = "";

    /**
     * The file path of XML Schema file.
     */
    private String xsdFilePath = "";

    /**
     * If automatically validating XML.
     */
    private boolean autoValidation = true;

    /**
     * The Color map for Node panels.
     */
    private Map nodePanelColorMap = new HashMap();

    /**
     * The Color for plain text.
     */
    private Color plainColor;

    /**
     * The Color for element.
     */
    private Color elementColor;

    /**
     * The Color for attribute.
     */
    private Color attributeColor;

    /**
     * The Color for CDATA section.
     */
    private Color cDATASectionColor;

    /**
     * The Color for processing instruction.
     */
    private Color processingInstructionColor;

    /**
     * The Color for comment text.
     */
    private Color commentColor;

    /**
     * Save Directory of FileChooser for saving file.
     */
    private String fileChooserSaveDirectory;

    /**
     * Save Directory of FileChooser for loading file.
     */
    private String fileChooserLoadDirectory;

    /**
     * The font size for xml editor.
     */
    private int fontSize;

    /**
     * The font name for xml editor.
     */
    private String fontName;

    /**
     * The height of paragraph panel.
     */
    private int paragraphHeight;

    /**
     * The height of preformatted-text panel.
     */
    private int preformattedTextHeight;

    /**
     * The height of title panel.
     */
    private int titleHeight;

    /**
     * The height of div name panel.
     */
    private int divNameHeight;

    /**
     * The height of table cell panel.
     */
    private int tableCellHeight;

    /**
     * The height of other panel.
     */
    private int otherHeight;

    /**
     * The flag for indent in output stream.
     */
    private boolean indentOutput = true;

    /**
     * The flag for ruby string in GUI panels.
     */
    private boolean rubyString = false;

    /**
     * The default ruby string.
     */
    public static final String DEFAULT_RUBY_STRING = "ルビ";

    /**
     * The flag for mono-ruby string in GUI panels.
     */
    private boolean monoRuby = true;

    /**
     * The flag for removing rt element's text node if it has no rt-text.
     */
    private boolean removeRtTextNode = true;

    /**
     * The flag for using template trees.
     */
    private boolean useTemplateSelection = true;

    /**
     * The flag for showing math button.
     */
    private boolean showMathButton = false;

    /**
     * The flag for copy to inferior node when removing head node.
     */
    private boolean copyTextNode = true;

    /**
     * The language
     */
    private String language;

    /**
     * The size of undo list
     */
    public static final int UNDO_MAX_SIZE = 20;

    /**
     * The list of elements that cannot copy when changing template.
     */
    private List validationExceptionElementList = new ArrayList();

    /**
     * The string to idetify language
     */
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_JA = "ja";

    /**
     * Creates a configuration with default values.<br>
     * The stored informations are retrieved using public static method getInstance().
     */
    public JXEConfiguration() {
        // XMLDecoder builds the object through this no-argument constructor and then applies the
        // stored setters. Properties missing from the file therefore keep the defaults set here.
        // XMLEncoder likewise writes only the properties that differ from a freshly constructed
        // instance.
        resetConfiguration();
    }

    /**
     * The result holds the localized label of each configured path that does not exist on disk. An
     * empty set means all three paths exist.
     */
    public Set check() {
        JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();

        Set result = new HashSet();

        File tempFile = new File(templateFilePath);
        if (!tempFile.exists()) {
            result.add(propertyDepository.getString("label", "template_dir"));
        }

        tempFile = new File(dtdFilePath);
        if (!tempFile.exists()) {
            result.add(propertyDepository.getString("label", "dtd_file"));
        }

        tempFile = new File(xsdFilePath);
        if (!tempFile.exists()) {
            result.add(propertyDepository.getString("label", "xsd_file"));
        }

        return result;
    }

    /**
     * Returns the informations in Configuration file.
     * 
     * @return the instance of JXEConfiguration
     */
    public static JXEConfiguration getInstance() {
        // Every call reads the file again and returns a new instance, not a shared one. The result
        // is never null.
        JXEConfiguration configuration = null;
        XMLDecoder decoder = null;

        try {
            decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(configurationFilePath)));

            // A missing file, malformed XML or a stored object of another type all end in the
            // catch block. The cast failure is an Exception too.
            configuration = (JXEConfiguration) decoder.readObject();
        } catch (Exception ex) {
            // do nothing
        } finally {
            // This runs in finally so a default instance replaces any failed load before the
            // decoder is closed.
            if (configuration == null) {
                configuration = new JXEConfiguration();
            }

            if (decoder != null) {
                decoder.close();
            }

        }

        return configuration;
    }

    /**
     * Resets the values of configuration.
     * 
     */
    public void resetConfiguration() {
        // All default paths are under the working directory, so they only resolve when the program
        // is started from its install directory.
        templateFilePath = System.getProperty("user.dir") + File.separator + "template";
        dtdFilePath = System.getProperty("user.dir") + File.separator + "schema" + File.separator + "dtd" + File.separator + "jepax09.dtd";
        xsdFilePath = System.getProperty("user.dir") + File.separator + "schema" + File.separator + "xsd" + File.separator + "jepax.xsd";

        autoValidation = true;

        // The map is cleared and refilled, so any per-node colors set earlier are lost on reset.
        createNodePanelColorMap();

        plainColor = Color.BLACK;
        elementColor = Color.BLUE;
        attributeColor = Color.RED;
        cDATASectionColor = Color.ORANGE;
        processingInstructionColor = Color.GREEN;
        commentColor = Color.GRAY;

        fileChooserSaveDirectory = System.getProperty("user.dir");
        fileChooserLoadDirectory = System.getProperty("user.dir");

        fontSize = FontUtility.DEFAULT_FONT_SIZE;
        fontName = "";

        paragraphHeight = 250;
        preformattedTextHeight = 250;
        titleHeight = 40;
        divNameHeight = 40;
        tableCellHeight = 40;
        otherHeight = 40;

        indentOutput = true;

        rubyString = false;
        monoRuby = true;
        removeRtTextNode = true;
        useTemplateSelection = true;
        showMathButton = false;
        copyTextNode = true;

        // The list is cleared in place. A list handed to setValidationExceptionElementList is
        // therefore emptied too, because no copy is made. Field initializers run before the
        // constructor body, so the list is never null here.
        validationExceptionElementList.clear();

        // Japanese is the default language after construction and after reset.
        language = LANGUAGE_JA;
    }

    /**
     * Writes informations in Configuration file.
     * 
     */
    public void saveConfiguration() {
        XMLEncoder encoder = null;

        try {
            // The whole file is rewritten from this object's current property values.
            encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(configurationFilePath)));

            encoder.writeObject(this);
        } catch (Exception ex) {
            // Write failures are only logged and never reach the caller, so a failed save leaves
            // the previous file state uncertain.
            JXEController.getInstance().log(JXEPropertyDepository.getInstance().getString("line", "error_prefix") + ex.toString());
        } finally {
            if (encoder != null) {
                // Closing the encoder flushes the buffered XML. Skipping this can leave the file
                // truncated.
                encoder.close();
            }
        }
    }

    /**
     * Register NodePanel color to color map.
     * 
     */
    private void createNodePanelColorMap() {

        // Node names not put here fall back to DEFAULT_COLOR in getColorByNodeName.
        nodePanelColorMap.clear();

        // if you can change colors, please overwrite it lines end.

        nodePanelColorMap.put("author", new Color(0xB4, 0xFF, 0xB4));
        nodePanelColorMap.put("back", new Color(0xC8, 0xDC, 0xF0));
        nodePanelColorMap.put("body", new Color(0xF0, 0xF0, 0x8C));
        nodePanelColorMap.put("book-author", new Color(0xB4, 0xFF, 0xB4));
        nodePanelColorMap.put("bookinfo", new Color(0xC8, 0xDC, 0xB4));
        nodePanelColorMap.put("book-subtitle", new Color(0xFF, 0xF0, 0x64));
        nodePanelColorMap.put("book-title", new Color(0xFF, 0xF0, 0x3C));
        nodePanelColorMap.put("caption", new Color(0xA0, 0xF0, 0xF0));
        nodePanelColorMap.put("c-code", new Color(0xD2, 0xF0, 0xFF));
        nodePanelColorMap.put("char-exp", new Color(0xFF, 0xD2, 0xF0));
        nodePanelColorMap.put("class-desc", new Color(0xF0, 0xC8, 0xA0));
        nodePanelColorMap.put("cover", new Color(0xDC, 0xDC, 0x78));
        nodePanelColorMap.put("dd", new Color(0xC8, 0xF0, 0xF0));
        nodePanelColorMap.put("div", new Color(0xFF, 0xC8, 0x3C));
        nodePanelColorMap.put("dl", new Color(0xA0, 0xC8, 0xF0));
        nodePanelColorMap.put("dt", new Color(0xB4, 0xDC, 0xF0));
        nodePanelColorMap.put("edition", new Color(0xFF, 0xF0, 0x8C));
        nodePanelColorMap.put("float", new Color(0xB4, 0xF0, 0xC8));
        nodePanelColorMap.put("front", new Color(0xF0, 0xC8, 0xA0));
        nodePanelColorMap.put("giset-desc", new Color(0xC8, 0xC8, 0xF0));
        nodePanelColorMap.put("head", new Color(0xC8, 0xF0, 0x64));
        nodePanelColorMap.put("isbn", new Color(0xBE, 0xF0, 0xF0));
        nodePanelColorMap.put("jepax", new Color(0xB4, 0xB4, 0xFF));
        nodePanelColorMap.put("jepaxinfo", new Color(0xF0, 0xC3, 0xE1));
        nodePanelColorMap.put("li", new Color(0xF0, 0xF0, 0x8C));
        nodePanelColorMap.put("no", new Color(0xBE, 0xC8, 0xD2));
        nodePanelColorMap.put("note", new Color(0x32, 0xC8, 0xC8));
        nodePanelColorMap.put("ol", new Color(0xE6, 0xF0, 0x82));
        nodePanelColorMap.put("p", new Color(0xBE, 0xC8, 0xD2));
        nodePanelColorMap.put("pre", new Color(0xFF, 0xFF, 0xCC));
        nodePanelColorMap.put("pref-layout", new Color(0xFF, 0xE1, 0xFF));
        nodePanelColorMap.put("pub-date", new Color(0xC8, 0xFF, 0xC8));
        nodePanelColorMap.put("publisher", new Color(0xDC, 0xFF, 0xDC));
        nodePanelColorMap.put("res", new Color(0xFF, 0xCC, 0xCC));
        nodePanelColorMap.put("series-title", new Color(0xDC, 0xF0, 0x78));
        nodePanelColorMap.put("subtitle", new Color(0xBE, 0xC8, 0xD2));
        nodePanelColorMap.put("table", new Color(0xF0, 0xA0, 0xB4));
        nodePanelColorMap.put("td", new Color(0xF0, 0xDC, 0xF0));
        nodePanelColorMap.put("th", new Color(0xF0, 0xDC, 0xF0));
        nodePanelColorMap.put("title", new Color(0xBE, 0xC8, 0xD2));
        nodePanelColorMap.put("tr", new Color(0xF0, 0xC8, 0xDC));
        nodePanelColorMap.put("ul", new Color(0xFF, 0xCC, 0x66));
        nodePanelColorMap.put("xtype-desc", new Color(0xC8, 0xC8, 0xF0));
    }

    /**
     * Returns the templateFilePath.
     *
     * @return the templateFilePath.
     */
    public String getTemplateFilePath() {
        return templateFilePath;
    }

    /**
     * Sets the templateFilePath to templateFilePath.
     *
     * @param templateFilePathParam the templateFilePath to set.
     */
    public void setTemplateFilePath(String templateFilePathParam) {
        templateFilePath = templateFilePathParam;
    }

    /**
     * Returns the dtdFilePath.
     *
     * @return the dtdFilePath.
     */
    public String getDtdFilePath() {
        return dtdFilePath;
    }

    /**
     * Sets the dtdFilePath to dtdFilePath.
     *
     * @param dtdFilePath the dtdFilePath to set.
     */
    public void setDtdFilePath(String dtdFilePath) {
        this.dtdFilePath = dtdFilePath;
    }

    /**
     * Returns the xsdFilePath.
     *
     * @return the xsdFilePath.
     */
    public String getXsdFilePath() {
        return xsdFilePath;
    }

    /**
     * Sets the xsdFilePath to xsdFilePath.
     *
     * @param xsdFilePath the xsdFilePath to set.
     */
    public void setXsdFilePath(String xsdFilePath) {
        this.xsdFilePath = xsdFilePath;
    }

    /**
     * Returns the flag identify automatically validating XML or not.
     * 
     * @return the flag.
     * 
     */
    public boolean isAutoValidation() {
        return autoValidation;
    }

    /**
     * Sets the flag identify automatically validating XML or not.
     * 
     * @param flag
     *            the flag.
     * 
     */
    public void setAutoValidation(boolean flag) {
        autoValidation = flag;
    }

    /**
     * Returns color from Color map by node name.
     * 
     * @param nodeNameParam
     *            node name.
     * @return a Color.
     * 
     */
    public Color getColorByNodeName(final String nodeNameParam) {
        // Unmapped names get light gray. A name explicitly mapped to null returns null, because
        // containsKey is true for it.
        return nodePanelColorMap.containsKey(nodeNameParam) ? (Color) nodePanelColorMap.get(nodeNameParam) : JXEConfiguration.DEFAULT_COLOR;
    }

    /**
     * Sets color to Color map by node name.
     * 
     * @param nodeNameParam
     *            node name.
     * @param color
     *            the Color.
     * 
     */
    public void setColorByNodeName(final String nodeNameParam, final Color color) {
        // The new color replaces any existing one for that name. It is persisted only when
        // saveConfiguration runs.
        nodePanelColorMap.put(nodeNameParam, color);
    }

    /**
     * Returns the nodePanelColorMap.
     *
     * @return the nodePanelColorMap.
     */
    public Map getNodePanelColorMap() {
        // The live map is returned, so changes made through it take effect immediately.
        return nodePanelColorMap;
    }

    /**
     * Sets the nodePanelColorMap to nodePanelColorMap.
     *
     * @param nodePanelColorMap the nodePanelColorMap to set.
     */
    public void setNodePanelColorMap(Map nodePanelColorMap) {
        // The given map is stored as is, and later resets clear and refill that same map.
        this.nodePanelColorMap = nodePanelColorMap;
    }

    /**
     * Returns the attributeColor.
     *
     * @return the attributeColor.
     */
    public Color getAttributeColor() {
        return attributeColor;
    }

    /**
     * Sets the attributeColor to attributeColor.
     *
     * @param attributeColor the attributeColor to set.
     */
    public void setAttributeColor(Color attributeColor) {
        this.attributeColor = attributeColor;
    }

    /**
     * Returns the cDATASectionColor.
     *
     * @return the cDATASectionColor.
     */
    public Color getCDATASectionColor() {
        return cDATASectionColor;
    }

    /**
     * Sets the cDATASectionColor to cDATASectionColor.
     *
     * @param cDATASectionColor the cDATASectionColor to set.
     */
    public void setCDATASectionColor(Color cDATASectionColor) {
        this.cDATASectionColor = cDATASectionColor;
    }

    /**
     * Returns the commentColor.
     *
     * @return the commentColor.
     */
    public Color getCommentColor() {
        return commentColor;
    }

    /**
     * Sets the commentColor to commentColor.
     *
     * @param commentColor the commentColor to set.
     */
    public void setCommentColor(Color commentColor) {
        this.commentColor = commentColor;
    }

    /**
     * Returns the elementColor.
     *
     * @return the elementColor.
     */
    public Color getElementColor() {
        return elementColor;
    }

    /**
     * Sets the elementColor to elementColor.
     *
     * @param elementColor the elementColor to set.
     */
    public void setElementColor(Color elementColor) {
        this.elementColor = elementColor;
    }

    /**
     * Returns the plainColor.
     *
     * @return the plainColor.
     */
    public Color getPlainColor() {
        return plainColor;
    }

    /**
     * Sets the plainColor to plainColor.
     *
     * @param plainColor the plainColor to set.
     */
    public void setPlainColor(Color plainColor) {
        this.plainColor = plainColor;
    }

    /**
     * Returns the processingInstructionColor.
     *
     * @return the processingInstructionColor.
     */
    public Color getProcessingInstructionColor() {
        return processingInstructionColor;
    }

    /**
     * Sets the processingInstructionColor to processingInstructionColor.
     *
     * @param processingInstructionColor the processingInstructionColor to set.
     */
    public void setProcessingInstructionColor(Color processingInstructionColor) {
        this.processingInstructionColor = processingInstructionColor;
    }

    /**
     * Returns the fileChooserSaveDirectory.
     *
     * @return the fileChooserSaveDirectory.
     */
    public String getFileChooserSaveDirectory() {
        // A null directory, which is only possible through the setter, falls back to the working
        // directory.
        return fileChooserSaveDirectory == null ? System.getProperty("user.dir") : fileChooserSaveDirectory;
    }

    /**
     * Sets the fileChooserSaveDirectory to fileChooserSaveDirectory.
     *
     * @param fileChooserSaveDirectory the fileChooserSaveDirectory to set.
     */
    public void setFileChooserSaveDirectory(String fileChooserSaveDirectory) {
        this.fileChooserSaveDirectory = fileChooserSaveDirectory;
    }

    /**
     * Returns the fileChooserLoadDirectory.
     *
     * @return the fileChooserLoadDirectory.
     */
    public String getFileChooserLoadDirectory() {
        // A null directory, which is only possible through the setter, falls back to the working
        // directory.
        return fileChooserLoadDirectory == null ? System.getProperty("user.dir") : fileChooserLoadDirectory;
    }

    /**
     * Sets the fileChooserLoadDirectory to fileChooserLoadDirectory.
     *
     * @param fileChooserLoadDirectory the fileChooserLoadDirectory to set.
     */
    public void setFileChooserLoadDirectory(String fileChooserLoadDirectory) {
        this.fileChooserLoadDirectory = fileChooserLoadDirectory;
    }

    /**
     * Sets the fontSize to fontSize.
     *
     * @param fontSize the fontSize to set.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Returns the fontSize.
     *
     * @return the fontSize.
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Sets the fontName to fontName.
     *
     * @param fontName the fontName to set.
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Returns the fontName.
     *
     * @return the fontName.
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * Sets the paragraphHeight to paragraphHeight.
     *
     * @param paragraphHeight the paragraphHeight to set.
     */
    public void setParagraphHeight(int paragraphHeight) {
        this.paragraphHeight = paragraphHeight;
    }

    /**
     * Returns the paragraphHeight.
     *
     * @return the paragraphHeight.
     */
    public int getParagraphHeight() {
        return paragraphHeight;
    }

    /**
     * Sets the preformattedTextHeight to preformattedTextHeight.
     *
     * @param preformattedTextHeight the preformattedTextHeight to set.
     */
    public void setPreformattedTextHeight(int preformattedTextHeight) {
        this.preformattedTextHeight = preformattedTextHeight;
    }

    /**
     * Returns the preformattedTextHeight.
     *
     * @return the preformattedTextHeight.
     */
    public int getPreformattedTextHeight() {
        return preformattedTextHeight;
    }

    /**
     * Sets the titleHeight to titleHeight.
     *
     * @param titleHeight the titleHeight to set.
     */
    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    /**
     * Returns the titleHeight.
     *
     * @return the titleHeight.
     */
    public int getTitleHeight() {
        return titleHeight;
    }

    /**
     * Sets the divNameHeight to divNameHeight.
     *
     * @param divNameHeight the divNameHeight to set.
     */
    public void setDivNameHeight(int divNameHeight) {
        this.divNameHeight = divNameHeight;
    }

    /**
     * Returns the divNameHeight.
     *
     * @return the divNameHeight.
     */
    public int getDivNameHeight() {
        return divNameHeight;
    }

    /**
     * Sets the tableCellHeight to tableCellHeight.
     *
     * @param tableCellHeight the tableCellHeight to set.
     */
    public void setTableCellHeight(int tableCellHeight) {
        this.tableCellHeight = tableCellHeight;
    }

    /**
     * Returns the tableCellHeight.
     *
     * @return the tableCellHeight.
     */
    public int getTableCellHeight() {
        return tableCellHeight;
    }

    /**
     * Sets the otherHeight to otherHeight.
     *
     * @param otherHeight the otherHeight to set.
     */
    public void setOtherHeight(int otherHeight) {
        this.otherHeight = otherHeight;
    }

    /**
     * Returns the otherHeight.
     *
     * @return the otherHeight.
     */
    public int getOtherHeight() {
        return otherHeight;
    }

    /**
     * Sets the indentOutput to indentOutput.
     *
     * @param indentOutput the indentOutput to set.
     */
    public void setIndentOutput(boolean indentOutput) {
        this.indentOutput = indentOutput;
    }

    /**
     * Returns the indentOutput.
     *
     * @return the indentOutput.
     */
    public boolean isIndentOutput() {
        return indentOutput;
    }

    /**
     * Sets the rubyString to rubyString.
     *
     * @param rubyString the rubyString to set.
     */
    public void setRubyString(boolean rubyString) {
        this.rubyString = rubyString;
    }

    /**
     * Returns the rubyString.
     *
     * @return the rubyString.
     */
    public boolean isRubyString() {
        return rubyString;
    }

    /**
     * Sets the monoRuby to monoRuby.
     *
     * @param monoRuby the monoRuby to set.
     */
    public void setMonoRuby(boolean monoRuby) {
        this.monoRuby = monoRuby;
    }

    /**
     * Returns the monoRuby.
     *
     * @return the monoRuby.
     */
    public boolean isMonoRuby() {
        return monoRuby;
    }

    /**
     * Sets the removeRtTextNode to removeRtTextNode.
     *
     * @param removeRtTextNode the removeRtTextNode to set.
     */
    public void setRemoveRtTextNode(boolean removeRtTextNode) {
        this.removeRtTextNode = removeRtTextNode;
    }

    /**
     * Returns the removeRtTextNode.
     *
     * @return the removeRtTextNode.
     */
    public boolean isRemoveRtTextNode() {
        return removeRtTextNode;
    }

    /**
     * Sets the useTemplateSelection to useTemplateSelection.
     *
     * @param useTemplateSelection the useTemplateSelection to set.
     */
    public void setUseTemplateSelection(boolean useTemplateSelection) {
        this.useTemplateSelection = useTemplateSelection;
    }

    /**
     * Returns the useTemplateSelection.
     *
     * @return the useTemplateSelection.
     */
    public boolean isUseTemplateSelection() {
        return useTemplateSelection;
    }

    /**
     * Returns the showMathButton flag.
     *
     * @return the showMathButton.
     */
    public boolean isShowMathButton() {
        return showMathButton;
    }

    /**
     * Sets the showMathButton flag.
     *
     * @param showMathButton the showMathButton to set.
     */
    public void setShowMathButton(boolean showMathButton) {
        this.showMathButton = showMathButton;
    }

    /**
     * Returns the copyTextNode flag.
     *
     * @return the copyTextNode.
     */
    public boolean isCopyTextNode() {
        return copyTextNode;
    }

    /**
     * Sets the copyTextNode flag.
     *
     * @param copyTextNode the copyTextNode to set.
     */
    public void setCopyTextNode(boolean copyTextNode) {
        this.copyTextNode = copyTextNode;
    }

    /**
     * Sets the validationExceptionElementList to validationExceptionElementList.
     *
     * @param validationExceptionElementList the validationExceptionElementList to set.
     */
    public void setValidationExceptionElementList(List validationExceptionElementList) {
        // The reference is stored, not a copy. Later calls to resetConfiguration clear the
        // caller's list.
        this.validationExceptionElementList = validationExceptionElementList;
    }

    /**
     * Returns the validationExceptionElementList.
     *
     * @return the validationExceptionElementList.
     */
    public List getValidationExceptionElementList() {
        // The live list is returned, so edits through it change this configuration directly.
        return validationExceptionElementList;
    }

    /**
     * Returns the language.
     * 
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the language.
     * 
     * @param language
     *            the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }
}
