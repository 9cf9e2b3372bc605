/*
 * Keeps its own lazily created instance, separate from the parent's, for the template chooser
 * shown at startup.
 */
package eltarel.gui.frame;

/**
 * 起動時に表示するテンプレート選択画面です。
 */
public class JXEStartupTemplateSelectionFrame extends JXETemplateSelectionFrame {
  private static JXEStartupTemplateSelectionFrame startupTemplateSelectionFrame;

  /**
   * This static method hides the parent's getInstance, so the class it is called on decides which
   * instance comes back.
   */
  public static JXEAbstractTemplateSelectionFrame getInstance() {
    if(startupTemplateSelectionFrame == null) {
      startupTemplateSelectionFrame = new JXEStartupTemplateSelectionFrame();
    }

    return startupTemplateSelectionFrame;
  }
}
