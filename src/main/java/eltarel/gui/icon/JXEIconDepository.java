/*
 * Loads a fixed set of PNG icons from resources beside this class into one string-keyed map, and
 * hands them out by icon name and button state. The map is filled once, in the private
 * constructor, when getInstance is first called, and no other code writes to it. A map key and its
 * file name are built the same way: a base name, then a state suffix, with ".png" added for the
 * file. Both lookup methods try the name with its state, then the bare name, then the default icon
 * for that state. getButtonIconByNodeName first turns a node name into an icon name by appending
 * "Button".
 */
package eltarel.gui.icon;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class JXEIconDepository {
	/**
	 * Shared instance, created lazily by getInstance and then reused for every later call.
	 */
	private static JXEIconDepository	depository;

	public final static String		STATE_NONE		= "";
	/**
	 * State suffixes are appended to a base name to form both the map key and the resource name,
	 * e.g. FOLDER + STATE_DISABLED gives key "folder_disabled" and file "folder_disabled.png".
	 */
	public final static String		STATE_DISABLED	= "_disabled";
	public final static String		STATE_PRESSED	= "_pressed";
	public final static String		STATE_ROLLOVER	= "_rollover";

	/**
	 * Maps key strings to ImageIcon values; the raw type is why the getters cast. Entries are
	 * added only in the constructor.
	 */
	private Map						iconMap			= new HashMap();

	// 基本アイコン名
	private static final String		DEFAULT_IMAGE	= "default";

	// 各モジュール専用アイコン名
	public static final String		CLOSE_TAB_BUTTON	= "closeTabButton";

	// 一般的なアイコンの名前
	public static final String		REMOVE_NODE_BUTTON 		= "removeNodeButton";
	public static final String		APPEND_CHILD_NODE_BUTTON= "appendChildNodeButton";
	public static final String		SET_ATTRIBUTE_BUTTON	= "setAttributeButton";
	public static final String		REMOVE_ATTRIBUTE_BUTTON	= "removeAttributeButton";

	// EltarelXMLEditor専用アイコン名
	public static final String		SPAN_BUTTON				= "spanButton";
	/**
	 * These names follow the "<node>Button" pattern that getButtonIconByNodeName builds, so node
	 * name "em" resolves to EM_BUTTON.
	 */
	public static final String		EM_BUTTON				= "emButton";
	public static final String		REF_BUTTON				= "refButton";
	public static final String		KEY_BUTTON				= "keyButton";
	public static final String		BYFLOW_BUTTON			= "byflowButton";
	public static final String		MLG_BUTTON				= "mlgButton";
	public static final String		RUBY_BUTTON				= "rubyButton";
	public static final String		SUB_BUTTON				= "subButton";
	public static final String		SUP_BUTTON				= "supButton";
	public static final String		BR_BUTTON				= "brButton";
	public static final String		IMG_BUTTON				= "imgButton";
	public static final String		GI_BUTTON				= "giButton";
	public static final String		MATH_BUTTON				= "mathButton";
	public static final String		REMOVE_TAG_BUTTON		= "removeTagButton";

	// その他のアイコン名
	public static final String		FOLDER					= "folder";
	public static final String		DOCUMENT				= "document";
	/**
	 * The four size variants are loaded only under their bare names, with no state entries, so any
	 * state lookup for them falls back to the bare icon.
	 */
	public static final String		ELTAREL_16PX			= "eltarel_16px";
	public static final String		ELTAREL_32PX			= "eltarel_32px";
	public static final String		ELTAREL_48PX			= "eltarel_48px";
	public static final String		ELTAREL_128PX			= "eltarel_128px";

	// 定数
	public static final String		EXT_PNG			= ".png";

	/**
	 * Loads every icon eagerly, so the full cost of reading the images is paid on the first
	 * getInstance call. getResource resolves each file name relative to this class's package, so
	 * the PNGs must sit beside the class on the classpath.
	 */
	private JXEIconDepository() {
		super();

		// 基本アイコンをマップに追加
		iconMap.put(DEFAULT_IMAGE, new ImageIcon(this.getClass().getResource(DEFAULT_IMAGE+EXT_PNG)));
		// The default icon is loaded for all four states so that the last fallback in both getters
		// finds an entry for any of the STATE_ constants.
		iconMap.put(DEFAULT_IMAGE+STATE_DISABLED, new ImageIcon(this.getClass().getResource(DEFAULT_IMAGE+STATE_DISABLED+EXT_PNG)));
		iconMap.put(DEFAULT_IMAGE+STATE_PRESSED, new ImageIcon(this.getClass().getResource(DEFAULT_IMAGE+STATE_PRESSED+EXT_PNG)));
		iconMap.put(DEFAULT_IMAGE+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(DEFAULT_IMAGE+STATE_ROLLOVER+EXT_PNG)));

		// その他の無差別用の基本アイコン
		iconMap.put(ELTAREL_16PX, new ImageIcon(this.getClass().getResource(ELTAREL_16PX+EXT_PNG)));
		iconMap.put(ELTAREL_32PX, new ImageIcon(this.getClass().getResource(ELTAREL_32PX+EXT_PNG)));
		iconMap.put(ELTAREL_48PX, new ImageIcon(this.getClass().getResource(ELTAREL_48PX+EXT_PNG)));
		iconMap.put(ELTAREL_128PX, new ImageIcon(this.getClass().getResource(ELTAREL_128PX+EXT_PNG)));

		// 各モジュール専用アイコン
		iconMap.put(CLOSE_TAB_BUTTON, new ImageIcon(this.getClass().getResource(CLOSE_TAB_BUTTON+EXT_PNG)));

		// 一般的なアイコンの名前
		iconMap.put(FOLDER, new ImageIcon(this.getClass().getResource(FOLDER+EXT_PNG)));
		// Folder and document icons each get all four state variants, like the button icons below.
		iconMap.put(FOLDER+STATE_DISABLED, new ImageIcon(this.getClass().getResource(FOLDER+STATE_DISABLED+EXT_PNG)));
		iconMap.put(FOLDER+STATE_PRESSED, new ImageIcon(this.getClass().getResource(FOLDER+STATE_PRESSED+EXT_PNG)));
		iconMap.put(FOLDER+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(FOLDER+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(DOCUMENT, new ImageIcon(this.getClass().getResource(DOCUMENT+EXT_PNG)));
		iconMap.put(DOCUMENT+STATE_DISABLED, new ImageIcon(this.getClass().getResource(DOCUMENT+STATE_DISABLED+EXT_PNG)));
		iconMap.put(DOCUMENT+STATE_PRESSED, new ImageIcon(this.getClass().getResource(DOCUMENT+STATE_PRESSED+EXT_PNG)));
		iconMap.put(DOCUMENT+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(DOCUMENT+STATE_ROLLOVER+EXT_PNG)));

		// Node操作アイコン
		iconMap.put(REMOVE_NODE_BUTTON, new ImageIcon(this.getClass().getResource(REMOVE_NODE_BUTTON+EXT_PNG)));
		// Each button below is stored four times: bare name plus disabled, pressed and rollover
		// variants, each read from its own PNG file.
		iconMap.put(REMOVE_NODE_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(REMOVE_NODE_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(REMOVE_NODE_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(REMOVE_NODE_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(REMOVE_NODE_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(REMOVE_NODE_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(APPEND_CHILD_NODE_BUTTON, new ImageIcon(this.getClass().getResource(APPEND_CHILD_NODE_BUTTON+EXT_PNG)));
		iconMap.put(APPEND_CHILD_NODE_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(APPEND_CHILD_NODE_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(APPEND_CHILD_NODE_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(APPEND_CHILD_NODE_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(APPEND_CHILD_NODE_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(APPEND_CHILD_NODE_BUTTON+STATE_ROLLOVER+EXT_PNG)));

		// Attribute操作アイコン
		iconMap.put(SET_ATTRIBUTE_BUTTON, new ImageIcon(this.getClass().getResource(SET_ATTRIBUTE_BUTTON+EXT_PNG)));
		iconMap.put(SET_ATTRIBUTE_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(SET_ATTRIBUTE_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(SET_ATTRIBUTE_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(SET_ATTRIBUTE_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(SET_ATTRIBUTE_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(SET_ATTRIBUTE_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(REMOVE_ATTRIBUTE_BUTTON, new ImageIcon(this.getClass().getResource(REMOVE_ATTRIBUTE_BUTTON+EXT_PNG)));
		iconMap.put(REMOVE_ATTRIBUTE_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(REMOVE_ATTRIBUTE_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(REMOVE_ATTRIBUTE_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(REMOVE_ATTRIBUTE_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(REMOVE_ATTRIBUTE_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(REMOVE_ATTRIBUTE_BUTTON+STATE_ROLLOVER+EXT_PNG)));

		// EltarelXMLEditor専用アイコン
		iconMap.put(SPAN_BUTTON, new ImageIcon(this.getClass().getResource(SPAN_BUTTON+EXT_PNG)));
		iconMap.put(SPAN_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(SPAN_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(SPAN_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(SPAN_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(SPAN_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(SPAN_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(EM_BUTTON, new ImageIcon(this.getClass().getResource(EM_BUTTON+EXT_PNG)));
		iconMap.put(EM_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(EM_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(EM_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(EM_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(EM_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(EM_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(REF_BUTTON, new ImageIcon(this.getClass().getResource(REF_BUTTON+EXT_PNG)));
		iconMap.put(REF_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(REF_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(REF_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(REF_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(REF_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(REF_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(KEY_BUTTON, new ImageIcon(this.getClass().getResource(KEY_BUTTON+EXT_PNG)));
		iconMap.put(KEY_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(KEY_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(KEY_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(KEY_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(KEY_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(KEY_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(BYFLOW_BUTTON, new ImageIcon(this.getClass().getResource(BYFLOW_BUTTON+EXT_PNG)));
		iconMap.put(BYFLOW_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(BYFLOW_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(BYFLOW_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(BYFLOW_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(BYFLOW_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(BYFLOW_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(MLG_BUTTON, new ImageIcon(this.getClass().getResource(MLG_BUTTON+EXT_PNG)));
		iconMap.put(MLG_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(MLG_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(MLG_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(MLG_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(MLG_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(MLG_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(RUBY_BUTTON, new ImageIcon(this.getClass().getResource(RUBY_BUTTON+EXT_PNG)));
		iconMap.put(RUBY_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(RUBY_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(RUBY_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(RUBY_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(RUBY_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(RUBY_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(SUB_BUTTON, new ImageIcon(this.getClass().getResource(SUB_BUTTON+EXT_PNG)));
		iconMap.put(SUB_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(SUB_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(SUB_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(SUB_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(SUB_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(SUB_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(SUP_BUTTON, new ImageIcon(this.getClass().getResource(SUP_BUTTON+EXT_PNG)));
		iconMap.put(SUP_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(SUP_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(SUP_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(SUP_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(SUP_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(SUP_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(BR_BUTTON, new ImageIcon(this.getClass().getResource(BR_BUTTON+EXT_PNG)));
		iconMap.put(BR_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(BR_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(BR_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(BR_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(BR_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(BR_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(IMG_BUTTON, new ImageIcon(this.getClass().getResource(IMG_BUTTON+EXT_PNG)));
		iconMap.put(IMG_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(IMG_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(IMG_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(IMG_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(IMG_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(IMG_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(GI_BUTTON, new ImageIcon(this.getClass().getResource(GI_BUTTON+EXT_PNG)));
		iconMap.put(GI_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(GI_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(GI_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(GI_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(GI_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(GI_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(MATH_BUTTON, new ImageIcon(this.getClass().getResource(MATH_BUTTON+EXT_PNG)));
		iconMap.put(MATH_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(MATH_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(MATH_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(MATH_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(MATH_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(MATH_BUTTON+STATE_ROLLOVER+EXT_PNG)));
		iconMap.put(REMOVE_TAG_BUTTON, new ImageIcon(this.getClass().getResource(REMOVE_TAG_BUTTON+EXT_PNG)));
		iconMap.put(REMOVE_TAG_BUTTON+STATE_DISABLED, new ImageIcon(this.getClass().getResource(REMOVE_TAG_BUTTON+STATE_DISABLED+EXT_PNG)));
		iconMap.put(REMOVE_TAG_BUTTON+STATE_PRESSED, new ImageIcon(this.getClass().getResource(REMOVE_TAG_BUTTON+STATE_PRESSED+EXT_PNG)));
		iconMap.put(REMOVE_TAG_BUTTON+STATE_ROLLOVER, new ImageIcon(this.getClass().getResource(REMOVE_TAG_BUTTON+STATE_ROLLOVER+EXT_PNG)));
	}

	public static JXEIconDepository getInstance() {
		// Creates the instance only when none exists yet; later calls return the same object and
		// its already-loaded map.
		if(depository==null) depository = new JXEIconDepository();
		return depository;
	}

	/**
	 * @param iconName DEFAULT_IMAGE
	 * @param state STATE_NONE, ROLLOVER, PRESSED, DISABLED
	 * */
	public ImageIcon getIcon(String iconName, String state) {
		// Fallback order: exact name+state, then the bare name, then the default icon in the
		// requested state. Example: ("folder", STATE_PRESSED) finds "folder_pressed";
		// ("eltarel_32px", STATE_ROLLOVER) misses "eltarel_32px_rollover" and returns the bare
		// "eltarel_32px"; ("unknown", STATE_DISABLED) returns "default_disabled". If state is none
		// of the STATE_ constants, the last step finds no entry and returns null.
		if(iconMap.containsKey(iconName+state)) return (ImageIcon)iconMap.get(iconName+state);
		else if(iconMap.containsKey(iconName)) return (ImageIcon)iconMap.get(iconName);
		else return (ImageIcon)iconMap.get(DEFAULT_IMAGE+state);
	}

	/**
	 * @param nodeName node name; "Button" is appended to form the icon name
	 * @param state STATE_NONE, ROLLOVER, PRESSED, DISABLED
	 * */
	public ImageIcon getButtonIconByNodeName(String nodeName, String state) {
		// A null node name skips both name lookups and goes straight to the default icon for the
		// state.
		if(nodeName!=null) {
			// Builds the icon name from the node name, e.g. "ruby" becomes "rubyButton", matching
			// RUBY_BUTTON. The match is case-sensitive, so "Ruby" gives "RubyButton" and falls
			// through to the default.
			String key = nodeName+"Button";
			// Same two-step lookup as getIcon: first the state variant such as
			// "rubyButton_rollover", then the bare "rubyButton" for buttons stored without state
			// variants.
			if(iconMap.containsKey(key+state)) return (ImageIcon)iconMap.get(key+state);
			else if(iconMap.containsKey(key)) return (ImageIcon)iconMap.get(key);
		}
		// Reached when the node name is null or neither key exists. As in getIcon, this yields
		// null for a state string that has no default entry.
		return (ImageIcon)iconMap.get(DEFAULT_IMAGE+state);
	}
}
