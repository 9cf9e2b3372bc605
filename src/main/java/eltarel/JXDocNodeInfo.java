package eltarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class keeps node detail informations.
 * 
 */
public class JXDocNodeInfo {
    /**
     * the type of superior node
     */
    public static final int SUPERIOR_ELEMENT = 10;

    /**
     * the type of inferior node
     */
    public static final int INFERIOR_ELEMENT = 11;

    /**
     * the type of node
     */
    private int type;

    /**
     * the mapping list to add a new node as a child node
     */
    private List childNodeList;

    /**
     * the mapping list to add initially a child node
     */
    private List initialChildNodeList;

    /**
     * the mapping map to add a new node as a attribute
     */
    private Map attributeMap;

    /**
     * the mapping list to add initially a attribute
     */
    private List initialAttributeList;

    /**
     * the display name of node.
     */
    private String dispName;

    /**
     * if the node is a root node.
     */
    private boolean rootNode;

    /**
     * Each String argument is a comma-separated list, for example "p, div". The attribute argument
     * also lets each name carry allowed values in parentheses, split on "|". For example,
     * "lang(ja|en), id" becomes {lang=[ja, en], id=[]}. Null or empty arguments give an empty list
     * or map, never null.
     */
    public JXDocNodeInfo(int typeParam, String childrenInfoParam, String initialChildNodeInfoParam,
            String attributeInfoParam, String initialAttributeInfoParam, String dispNameParam, boolean rootNodeParam) {
        type = typeParam;
        childNodeList = getList(childrenInfoParam, ",");
        initialChildNodeList = getList(initialChildNodeInfoParam, ",");
        // String.split takes a regular expression, so "|" must be escaped. An unescaped "|" is an
        // empty alternation and would split between every character.
        attributeMap = getMap(attributeInfoParam, ",", "\\|");
        initialAttributeList = getList(initialAttributeInfoParam, ",");
        dispName = dispNameParam;
        rootNode = rootNodeParam;
    }

    public int getType() {
        return type;
    }

    public String getDispName() {
        return dispName;
    }

    public List getChildNodeList() {
        return childNodeList;
    }

    public List getInitialChildNodeList() {
        return initialChildNodeList;
    }

    public boolean getChildNodeAvailable() {
        return childNodeList == null ? false : !childNodeList.isEmpty();
    }

    public Map getAttributeMap() {
        return attributeMap;
    }

    public List getInitialAttributeList() {
        return initialAttributeList;
    }

    public boolean getAttributeAvailable() {
        return attributeMap == null ? false : !attributeMap.isEmpty();
    }

    /**
     * Returns list made from String deliminated with input separator.
     * 
     * @param data
     *            the string
     * @param separator
     *            the string deliminator
     * @return a list
     */
    private List getList(String data, String separator) {
        List list = new ArrayList();

        // Elements are trimmed but empty ones are kept, so "a,,b" gives [a, "", b]. Trailing empty
        // elements are dropped by split, so "a,b," gives [a, b].
        if (data != null && data.length() > 0) {
            String[] delimited = data.split(separator);
            for (int i = 0; i < delimited.length; i++) {
                String listElement = delimited[i].trim();
                list.add(listElement);
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Returns map made from String keyed with first separator and appended with second separator's token.
     * 
     * @param data
     *            the string
     * @param separator1
     *            the string deliminator 1
     * @param separator2
     *            the string deliminator 2
     * @return a map
     */
    private Map getMap(String data, String separator1, String separator2) {
        Map map = new HashMap();

        if (data != null && data.length() > 0) {
            String[] delimited = data.split(separator1);

            for (int i = 0; i < delimited.length; i++) {
                // The first "(" and the last ")" bound the values, so values may themselves
                // contain parentheses.
                int beginIndex = delimited[i].indexOf("(");
                int endIndex = delimited[i].lastIndexOf(")");

                String key = null;
                List valueList = null;
                // Without a "(" that comes before a ")", the whole trimmed token becomes the key
                // with no values.
                if (beginIndex < endIndex && beginIndex > -1) {
                    key = delimited[i].substring(0, beginIndex).trim();
                    valueList = getList(delimited[i].substring(beginIndex + 1, endIndex), separator2);
                } else {
                    key = delimited[i].trim();
                    valueList = new ArrayList();
                }

                // Blank keys are skipped. A repeated key keeps only the values of its last
                // occurrence.
                if (key.length() > 0) {
                    map.put(key, valueList);
                }
            }

            return map;
        } else {
            return map;
        }
    }

    public boolean isRootNode() {
        return rootNode;
    }

}
