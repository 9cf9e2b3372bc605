package eltarel.gui.frame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import eltarel.gui.icon.JXEIconDepository;
import eltarel.properties.JXEPropertyDepository;

public class JXESplashScreenFrame {
  private static JXESplashScreenFrame splashScreenFrame;

  private boolean onClickClose = false;

  private JFrame frame;
  private JLabel label;

  protected JXESplashScreenFrame() {
    createGUI();
  }

  /**
   * The first call builds the window. Every later call returns that same instance.
   */
  public static JXESplashScreenFrame getInstance() {
    if(splashScreenFrame == null) {
      splashScreenFrame = new JXESplashScreenFrame();
    }

    return splashScreenFrame;
  }

  protected void createGUI() {
    JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();

    frame = new JFrame();
    frame.setSize(new Dimension(375, 250));
    frame.setResizable(false);
    frame.setLocation(30, 30);

    // The window has no decorations and ignores close requests, so it is hidden only through
    // setVisible(false) or a mouse event with onClickClose set.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.setUndecorated(true);
    frame.setVisible(false);

    String name = propertyDepository.getString("label", "name");
    String version = propertyDepository.getString("label", "version");
    String copyright = propertyDepository.getString("label", "copyright");
    String content = new StringBuilder("<html><body>")
                               .append("<font size=\"+5\">")
                               .append(name)
                               .append("</font><br><br>")
                               .append("<font>")
                               .append("version ")
                               .append(version)
                               .append("</font><br><br>")
                               .append("<font>")
                               .append(copyright)
                               .append("</font>")
                               .append("</body></html>")
                               .toString();

    JXEIconDepository depository = JXEIconDepository.getInstance();
    label = new JLabel(content, depository.getIcon("eltarel_128px", ""), SwingConstants.CENTER);
    label.setVerticalAlignment(SwingConstants.CENTER);
    label.setIconTextGap(8);
    label.setOpaque(true);

    frame.getContentPane().add(label);
    frame.addMouseListener(new JXESplashScreenMouseListener());

    // Outside Mac the opaque label gets a solid background colour. On Mac the frame gets the same
    // RGB value with alpha 100 out of 255.
    if(System.getProperty("os.name").indexOf("Mac") < 0) {
      label.setBackground(new Color(0, 157, 149));
    }
    else {
      frame.setBackground(new Color(0, 157, 149, 100));
    }
  }

  public void setVisible(JXEFrame clientFrame, boolean visible) {
    Dimension dim = clientFrame.getToolkit().getScreenSize();

    // Integer division centres the window. For example, a 1920x1080 screen and a 375x250 frame
    // give (1545/2, 830/2) = (772, 415).
    frame.setLocation((dim.width - frame.getBounds().width) / 2, (dim.height - frame.getBounds().height) / 2);
    frame.setVisible(visible);
    if(visible) {
      frame.toFront();
      frame.repaint(10);
      // Paints the label synchronously instead of waiting for the queued repaint, so the content
      // is drawn as soon as the window is shown.
      label.paintImmediately(label.getBounds());
    }
  }

  public void setOnClickClose(boolean onClickClose) {
    this.onClickClose = onClickClose;
  }

  /**
   * All three handlers hide the window. A press arrives before its release and click, so with
   * onClickClose set, the press is what hides it.
   */
  class JXESplashScreenMouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent me) {
      if(onClickClose) {
        frame.setVisible(false);
      }
    }

    public void mousePressed(MouseEvent me) {
      if(onClickClose) {
        frame.setVisible(false);
      }
    }

    public void mouseReleased(MouseEvent me) {
      if(onClickClose) {
        frame.setVisible(false);
      }
    }
  }
}
