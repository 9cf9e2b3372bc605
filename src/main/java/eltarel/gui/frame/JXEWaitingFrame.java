/*
 * Borderless wait window showing a message with an icon inside a coloured line border, kept as one
 * lazily built instance. The frame is packed once when it is constructed. Each setVisible call
 * re-centres it on the screen size from the client frame's toolkit, then shows or hides it.
 */
package eltarel.gui.frame;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import eltarel.gui.icon.JXEIconDepository;
import eltarel.properties.JXEPropertyDepository;

/**
 * ドキュメント読み込み中に表示する待機画面です。
 */
public class JXEWaitingFrame {
  private static JXEWaitingFrame waitingFrame;

  private JFrame frame;

  protected JXEWaitingFrame() {
    createGUI();
  }

  public static JXEWaitingFrame getInstance() {
    if(waitingFrame == null) {
      waitingFrame = new JXEWaitingFrame();
    }

    return waitingFrame;
  }

  protected void createGUI() {
    frame = new JFrame();
    // Undecorated, so it has no title bar, and the close operation is disabled as well.
    frame.setUndecorated(true);
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    JLabel label = new JLabel(JXEPropertyDepository.getInstance().getString("label", "waiting_message_text"),
                              JXEIconDepository.getInstance().getIcon("eltarel_32px", ""), SwingConstants.CENTER);
    label.setIconTextGap(8);
    label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 157, 149), 2),
                                                       BorderFactory.createEmptyBorder(10, 20, 10, 20)));

    frame.getContentPane().add(label);
    frame.pack();
  }

  public void setVisible(JXEFrame clientFrame, boolean visible) {
    Dimension dim = clientFrame.getToolkit().getScreenSize();

    // Centres using the packed size: a 1920x1080 screen and a 300x80 window give the location
    // (810, 500).
    frame.setLocation((dim.width - frame.getBounds().width) / 2, (dim.height - frame.getBounds().height) / 2);
    frame.setVisible(visible);
    if(visible) {
      // Brought to the front so the wait message is not hidden behind the main window.
      frame.toFront();
    }
  }
}
