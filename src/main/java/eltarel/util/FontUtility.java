/*
 * Reads the local font family names once, when the class loads, and keeps them for getFonts. The
 * static initializer scans that list for seven families, each matched under either of two
 * spellings. For each family found, it records the exact reported name and sets the paired
 * availability flag. Families that are absent keep an empty name and false, so callers should
 * check the flag before using the name.
 */
package eltarel.util;

import java.awt.GraphicsEnvironment;

public class FontUtility {
	
	public static final int DEFAULT_FONT_SIZE = 12;
	
	private static String[] fonts;
	
	public static String IPA_UI_GOTHIC_FONT_NAME = "";
	public static boolean IPA_UI_GOTHIC_AVAILABLE = false;
	public static String IPA_GOTHIC_FONT_NAME = "";
	public static boolean IPA_GOTHIC_AVAILABLE = false;
	public static String IPA_MINCHO_FONT_NAME = "";
	public static boolean IPA_MINCHO_AVAILABLE = false;
	public static String IPA_P_GOTHIC_FONT_NAME = "";
	public static boolean IPA_P_GOTHIC_AVAILABLE = false;
	public static String IPA_P_MINCHO_FONT_NAME = "";
	public static boolean IPA_P_MINCHO_AVAILABLE = false;
	public static String MEIRYO_FONT_NAME = "";
	public static boolean MEIRYO_AVAILABLE = false;
	
	public static String MS_UI_GOTHIC_FONT_NAME = "";
	public static boolean MS_UI_GOTHIC_AVAILABLE = false;
	
	
	static {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// getFonts hands out this same array, not a copy, so changing an element changes what
		// every caller sees.
		fonts = env.getAvailableFontFamilyNames();
		
		for ( int i = 0; i < fonts.length; i++ ) {
			// The stored name is whichever spelling the system reported. If both spellings are
			// listed, the one scanned later overwrites the first.
			if ( fonts[i].equals( "IPA UIゴシック" ) || fonts[i].equals( "IPAUIGothic" ) ) {
				IPA_UI_GOTHIC_FONT_NAME = fonts[i];
				IPA_UI_GOTHIC_AVAILABLE = true;
			}
			else if ( fonts[i].equals( "IPAゴシック" ) || fonts[i].equals( "IPAGothic" ) ) {
				IPA_GOTHIC_FONT_NAME = fonts[i];
				IPA_GOTHIC_AVAILABLE = true;
			}
			else if ( fonts[i].equals( "IPA明朝" ) || fonts[i].equals( "IPAMincho" ) ) {
				IPA_MINCHO_FONT_NAME = fonts[i];
				IPA_MINCHO_AVAILABLE = true;
			}
			else if ( fonts[i].equals( "IPA Pゴシック" ) || fonts[i].equals( "IPAPGothic" ) ) {
				IPA_P_GOTHIC_FONT_NAME = fonts[i];
				IPA_P_GOTHIC_AVAILABLE = true;
			}
			else if ( fonts[i].equals( "IPA P明朝" ) || fonts[i].equals( "IPAPMincho" ) ) {
				IPA_P_MINCHO_FONT_NAME = fonts[i];
				IPA_P_MINCHO_AVAILABLE = true;
			}
			else if ( fonts[i].equals( "メイリオ" ) || fonts[i].equals( "Meiryo" ) ) {
				MEIRYO_FONT_NAME = fonts[i];
				MEIRYO_AVAILABLE = true;
			}
			else if ( fonts[i].equals( "MS UIゴシック" ) || fonts[i].equals( "MS UI Gothic" ) ) {
				MS_UI_GOTHIC_FONT_NAME = fonts[i];
				MS_UI_GOTHIC_AVAILABLE = true;
			}
		}
	}
	
	public static String[] getFonts() {
		return fonts;
	}
	
	
}
