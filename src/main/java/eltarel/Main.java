/*
 * On the Swing event thread, sets the system look and feel, applies macOS-only properties, and
 * picks one UI font per platform. That font is installed for every font key in the look-and-feel
 * defaults. Then the macOS menu hooks are registered and the controller is started. The look and
 * feel has to be set before its defaults are read. The font overrides are put in place before the
 * controller instance is obtained, so UI created afterwards uses them.
 */
package eltarel;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import eltarel.properties.JXEPropertyDepository;
import eltarel.util.FontUtility;

public class Main {
    private Main() {/* block the instantiation for a utility class*/}

    public static void main(String[] args) {
        // Defers all startup work to the event dispatch thread, where Swing state has to be
        // changed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                start();
            }
        });
    }
    
    private static void start() {
        // おまじない・見た目を現在動作しているシステムの見た目に変更させる
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) {}
        // そのほか諸々設定の変更
        String osName = System.getProperty("os.name");
        // Mac OS X の場合
        if (osName.indexOf("Mac") >= 0) {
            // Read when the first menu bar is created, so it has to be set before the controller
            // starts.
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            // White with alpha 75 out of 255, about 29% opaque, for the selected tab.
            UIManager.put("TabbedPane.selected", new Color(255, 255, 255, 75));
            JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", propertyDepository.getString("label", "main_title_text"));
        }
        
        // 使用するフォントの各プラットフォーム向け決め打ち指定
        Font font = new Font("SansSerif", Font.PLAIN, FontUtility.DEFAULT_FONT_SIZE); // 非日本語環境はこれが適切か…
        // Mac OS X 以外でフォントを指定する
        if (osName.indexOf("Mac") < 0) {
            // Windows の場合…
            if (osName.indexOf("Windows") >= 0 && FontUtility.MEIRYO_AVAILABLE) {
                font = new Font(FontUtility.MEIRYO_FONT_NAME, Font.PLAIN, FontUtility.DEFAULT_FONT_SIZE); // とりあえずメイリオを使用
            } else if (osName.indexOf("Windows") >= 0 && FontUtility.MS_UI_GOTHIC_AVAILABLE) {
                font = new Font(FontUtility.MS_UI_GOTHIC_FONT_NAME, Font.PLAIN, FontUtility.DEFAULT_FONT_SIZE); // . . . メイリオが無い場合 MS UI Gothic
            } else if (FontUtility.IPA_UI_GOTHIC_AVAILABLE) {
                // Reached on any non-Mac system, including Windows with neither Meiryo nor MS UI
                // Gothic. If IPA is also missing, the SansSerif default stays.
                font = new Font(FontUtility.IPA_UI_GOTHIC_FONT_NAME, Font.PLAIN, FontUtility.DEFAULT_FONT_SIZE); // . . . それ以外の場合IPA のゴシック
            }
        }
        // Wrapping the font as a UIResource marks it as a look-and-feel value rather than one set
        // by the application on a single component.
        FontUIResource fontUIResource = new FontUIResource(font);
        UIDefaults defaultTable = UIManager.getLookAndFeelDefaults();
        Iterator iterator = defaultTable.keySet().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // Matches keys such as "Label.font" or "TextField.font" case-insensitively.
            // UIManager.put stores them in the defaults layer above the look and feel, so they
            // override its fonts.
            if (obj.toString().toLowerCase().endsWith("font")) {
                UIManager.put(obj, fontUIResource);
            }
        }
        
        // アプリーケーション本体の起動
        JXEController controller = JXEController.getInstance();
        // Mac OS X のときのみ、Mac OS X のメニュー・バーへのメニュー・アイテムの登録を行う
        if (osName.indexOf("Mac") >= 0) {
            try {
                // Reflection keeps the com.apple.eawt classes from being loaded on other
                // platforms. Any failure is only printed, and startup continues without the menu
                // hooks.
                Class clazz = Class.forName("eltarel.JXEMenuModifierForMacOSX");
                Method method = clazz.getMethod("setupMenu");
                method.invoke(null);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        controller.start();
    }
}
