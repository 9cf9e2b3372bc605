package eltarel.properties;

import java.util.Locale;
import java.util.ResourceBundle;

import eltarel.JXEConfiguration;

/**
 * プロパティファイルを保持するクラスです。 プロパティファイルの内容はこのクラスを利用してアクセスします。
 * This is a class that holds property files.
 * Apporopriate property file is accessed by using this class.
 *
 * JXEditor: 
 * End User Tools and Authoring Library for JEPA'02 Specification 'JepaX' (eltarel.properties.JXEPropertyDepository)
 *
 * @see JXEPropertyDepository
 * @see ResourceBundle
 * @see Locale
 *
 */
public class JXEPropertyDepository {

    /* 唯一のインスタンスです。 */
    private static JXEPropertyDepository depository;
    
    private ResourceBundle labelResourceBundle;
    private ResourceBundle lineResourceBundle;
    private ResourceBundle menuResourceBundle;
    private ResourceBundle schemaResourceBundle;

    /** [category]でラベルプロパティファイルを検索するためのプロパティカテゴリ */
    public static final String PROPERTIES_LABEL = "label";
    /** [category]でコンソール出力文プロパティファイルを検索するためのプロパティカテゴリ */
    public static final String PROPERTIES_LINE = "line";
    /** [category]でメニュープロパティファイルを検索するためのプロパティカテゴリ */
    public static final String PROPERTIES_MENU = "menu";
    /** [category]でスキーマ構築用プロパティファイルを検索するためのプロパティカテゴリ */
    public static final String PROPERTIES_SCHEMA = "schema";

    /**
     * The locale is chosen once, here. Only JXEConfiguration.LANGUAGE_EN gives en_US; any other
     * value, null included, gives ja_JP. The cached instance keeps these bundles, so a later
     * language change in the configuration does not reach them.
     */
    private JXEPropertyDepository() {
        String language = JXEConfiguration.getInstance().getLanguage();
        Locale locale = null;
        if (JXEConfiguration.LANGUAGE_EN.equals(language)) locale = new Locale("en", "US");
        else locale = new Locale("ja", "JP");
        // 実行環境の既定ロケールの束に流れないようにする
        ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);
        // With the no-fallback control, a bundle is looked up only from the chosen locale down to
        // the base name, never in the runtime's default locale. If none is found, getBundle throws
        // MissingResourceException and getInstance fails.
        labelResourceBundle = ResourceBundle.getBundle("eltarel.properties.label", locale, control);
        lineResourceBundle = ResourceBundle.getBundle("eltarel.properties.line", locale, control);
        menuResourceBundle = ResourceBundle.getBundle("eltarel.properties.menu", locale, control);
        schemaResourceBundle = ResourceBundle.getBundle("eltarel.properties.schema", locale, control);
    }

    /**
     * <ul>
     * <li>このクラスの唯一のインスタンスへの参照を返します。
     * {@link JXEPropertyDepository}の唯一のインスタンスが未生成の場合、このメソッドではメモリ上に生成します。
     * <li>Returns a reference to the only instance of this class.
     * If the only instance of {@link JXEPropertyDepository} has not been created
     * in memory, this mehtod creates the instance on the memory.
     * </ul>
     *
     * @return  JXEPropertyDepository
     *                  このクラスの唯一のインスタンスへの参照<br>
     *                  Reference to the only instance of this class 
     */
    public static JXEPropertyDepository getInstance() {
        // 唯一のインスタンスが未生成の場合に、メモリ上に生成します。
        if (depository == null) {
            // Built on the first call; every later call returns this same instance with the same
            // four bundles.
            depository = new JXEPropertyDepository();
        }
        return depository;
    }

    /**
     * <ul>
     * <li>プロパティカテゴリ[category]とプロパティキー[key]に一致するプロパティを返します。
     * <li>Returns the property that matches the property key[key]
     * and the property category[category].
     * </ul>
     *
     * @param   category
     *                  プロパティカテゴリ<br>
     *                  Property category
     * @param   key
     *                  プロパティキー<br>
     *                  Property key
     *
     * @return  プロパティ。一つも一致するものが無い場合はnull対応のため""を返す。<br>Property. If there is no matching property, returns "" for null support.
     *         
     *         
     * @see     JXEPropertyDepository
     */
    public String getString(String category, String key) {
        String result = null;
        if (PROPERTIES_LABEL.equals(category)) {
            // The containsKey check turns an absent key into null instead of the
            // MissingResourceException that getString would throw. A null key still throws
            // NullPointerException from containsKey.
            result = labelResourceBundle.containsKey(key) ? labelResourceBundle.getString(key) : null;
        } else if (PROPERTIES_LINE.equals(category)) {
            result = lineResourceBundle.containsKey(key) ? lineResourceBundle.getString(key) : null;
        } else if (PROPERTIES_MENU.equals(category)) {
            result = menuResourceBundle.containsKey(key) ? menuResourceBundle.getString(key) : null;
        } else if (PROPERTIES_SCHEMA.equals(category)) {
            result = schemaResourceBundle.containsKey(key) ? schemaResourceBundle.getString(key) : null;
        }
        // An unknown or null category leaves result null, so callers get "" for it just as for an
        // absent key or an empty stored value, and cannot tell these apart.
        return result == null ? "" : result;
    }
}
