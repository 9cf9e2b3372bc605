/*
 * Base for a template selection window that is shown and hidden rather than rebuilt. The
 * constructor gets the shared controller and creates one action listener and one window adapter
 * before calling the subclass's createGUI, so createGUI can register them. A button press passes
 * the pressed button to doButtonSelectionAction and then hides the window. Closing the window goes
 * through cancel, which only hides it.
 */
package eltarel.gui.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

import eltarel.JXEController;

abstract public class JXEAbstractTemplateSelectionFrame {
  protected JXEController controller;

  protected int tabIndex;

  protected JXETemplateSelectionFrameActionListener actionListener;
  protected JXETemplateSelectionFrameWindowAdapter windowAdapter;

  protected JXEAbstractTemplateSelectionFrame() {
    controller = JXEController.getInstance();

    actionListener = new JXETemplateSelectionFrameActionListener();
    windowAdapter = new JXETemplateSelectionFrameWindowAdapter();

    createGUI();
  }

  public static JXEAbstractTemplateSelectionFrame getInstance() {
    return null;
  }

  public int getTabIndex() {
    return tabIndex;
  }

  public void setTabIndex(int tabIndex) {
    this.tabIndex = tabIndex;
  }

  protected abstract void createGUI();
  public abstract void setVisible(boolean visible);

  protected void cancel() {
    setVisible(false);
  }

  abstract protected void doButtonSelectionAction(JButton button);

  class JXETemplateSelectionFrameActionListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      // The cast assumes this listener is registered only on JButton sources; any other source
      // type throws ClassCastException before the window is hidden.
      doButtonSelectionAction((JButton)ae.getSource());
      setVisible(false);
    }
  }

  class JXETemplateSelectionFrameWindowAdapter extends WindowAdapter {
    public void windowClosing(WindowEvent we) {
      cancel();
    }
  }
}
