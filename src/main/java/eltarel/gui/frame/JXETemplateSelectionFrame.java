/*
 * Window listing the .xml files in the configured template folder as one column of buttons.
 * Pressing a button asks the controller to create a document from that template at the inherited
 * tab index. The buttons are rebuilt on each show, so the list follows the folder's current
 * contents. Closing goes to the inherited window listener instead of a default action, and button
 * presses reach doButtonSelectionAction through the inherited action listener.
 */
package eltarel.gui.frame;

import java.awt.GridLayout;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import eltarel.JXEConfiguration;
import eltarel.gui.icon.JXEIconDepository;
import eltarel.properties.JXEPropertyDepository;

/**
 * テンプレートフォルダのテンプレートを選択して新規ドキュメントを作成する画面です。
 */
public class JXETemplateSelectionFrame extends JXEAbstractTemplateSelectionFrame {
  private static JXETemplateSelectionFrame templateSelectionFrame;

  private JFrame frame;
  private JPanel buttonPanel;

  protected JXETemplateSelectionFrame() {
    super();
  }

  public static JXEAbstractTemplateSelectionFrame getInstance() {
    if(templateSelectionFrame == null) {
      templateSelectionFrame = new JXETemplateSelectionFrame();
    }

    return templateSelectionFrame;
  }

  protected void createGUI() {
    frame = new JFrame(JXEPropertyDepository.getInstance().getString("label", "main_title_text"));
    frame.setIconImage(JXEIconDepository.getInstance().getIcon("eltarel_16px", "").getImage());
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(windowAdapter);

    // Zero rows with one column lets the grid grow by one row per template, 4 pixels apart.
    buttonPanel = new JPanel(new GridLayout(0, 1, 0, 4));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    frame.getContentPane().add(new JScrollPane(buttonPanel));
  }

  // テンプレートフォルダの *.xml ごとにボタンを作る
  private void createButtons() {
    // Clearing first stops repeated shows from duplicating buttons.
    buttonPanel.removeAll();

    JXEIconDepository depository = JXEIconDepository.getInstance();
    File[] files = new File(JXEConfiguration.getInstance().getTemplateFilePath()).listFiles();
    // listFiles returns null when the path is not a readable directory, and the panel then stays
    // empty.
    if(files != null) {
      // Files sort by path name, so the buttons appear in alphabetical file order.
      Arrays.sort(files);
      for(int i = 0; i < files.length; i++) {
        // Subfolders and files not ending in .xml are skipped, and the match is case-sensitive.
        if(files[i].isFile() && files[i].getName().endsWith(".xml")) {
          JButton button = new JButton(files[i].getName(), depository.getIcon("document", JXEIconDepository.STATE_NONE));
          button.setRolloverIcon(depository.getIcon("document", JXEIconDepository.STATE_ROLLOVER));
          button.setPressedIcon(depository.getIcon("document", JXEIconDepository.STATE_PRESSED));
          button.setHorizontalAlignment(JButton.LEFT);
          button.addActionListener(actionListener);
          buttonPanel.add(button);
        }
      }
    }
  }

  public void setVisible(boolean visible) {
    if(visible) {
      // The buttons are rebuilt before pack so the window size fits the current number of
      // templates.
      createButtons();
      frame.pack();
      // A null argument centres the window on the screen.
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
      frame.toFront();
    }
    else {
      frame.setVisible(false);
    }
  }

  protected void doButtonSelectionAction(JButton button) {
    // The button text is the file name, and it is passed on as the template name.
    controller.createDocument(button.getText(), tabIndex);
  }
}
