package eltarel.gui.frame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import eltarel.properties.JXEPropertyDepository;

/**
 * Modal dialog with one labelled text field per item name. Callers go through showInputDialog.
 */
public class JXEMultiValuesInputFrame {
  /**
   * Holds only the most recent dialog; each call replaces it.
   */
  private static JXEMultiValuesInputFrame inputFrame;

  Window parentWindow;
  String title,message,itemNames[],initialValues[];

  private boolean canceled;
  private static Dimension labelSize = new Dimension(300, 22);
  private static Dimension textFieldSize = new Dimension(350, 22);

  private JDialog dialog;
  private JButton button_cancel,button_ok;
  private JLabel messageLabel;
  private JTextField valueTextField[];
  private JPanel innerPanel;

  private JXEMultiValuesInputFrameActionListener actionListener;
  private JXEMultiValuesInputFrameWindowAdapter windowAdapter;

  private JXEMultiValuesInputFrame(Window parentWindow, String title, String message, String[] itemNames, String[] initialValues) {
    this.parentWindow = parentWindow;
    this.title = title;
    this.message = message;
    this.itemNames = itemNames;
    this.initialValues = initialValues;

    actionListener = new JXEMultiValuesInputFrameActionListener();
    windowAdapter = new JXEMultiValuesInputFrameWindowAdapter();

    canceled = false;

    createGUI();
  }

  private void createGUI() {
    dialog = new JDialog(parentWindow);

    // The dialog is modal, so setVisible(true) in showInputDialog blocks until a button or a
    // window close hides it.
    dialog.setModal(true);
    dialog.setTitle(title);

    Container container = dialog.getContentPane();

    messageLabel = new JLabel(message);

    innerPanel = new JPanel();
    GridBagLayout gb_inner = new GridBagLayout();
    innerPanel.setLayout(gb_inner);
    GridBagConstraints c_inner = new GridBagConstraints();
    c_inner.insets = new Insets(2, 15, 2, 5);
    // itemNames must not be null. An empty array gives a dialog with no fields.
    valueTextField = new JTextField[itemNames.length];
    // Initial values are used only when there is exactly one per item; otherwise every field
    // starts empty. For example, 3 names with 2 values give three empty fields.
    boolean initialValuesAvailable = (initialValues != null) && (initialValues.length == itemNames.length);
    for(int i = 0; i < itemNames.length; i++) {
      JLabel label = new JLabel(itemNames[i]);
      label.setMinimumSize(labelSize);
      valueTextField[i] = new JTextField();
      valueTextField[i].setMinimumSize(textFieldSize);
      if(initialValuesAvailable) {
        valueTextField[i].setText(initialValues[i]);
      }
 
      c_inner.gridx = 0;
      c_inner.gridy = i;
      c_inner.fill = GridBagConstraints.HORIZONTAL;
      c_inner.anchor = GridBagConstraints.WEST;
      // Spare width is split 30 to 70 between labels and fields.
      c_inner.weightx = 30;
      c_inner.weighty = 0;
      gb_inner.setConstraints(label, c_inner);
      innerPanel.add(label);

      c_inner.gridx = 1;
      c_inner.gridy = i;
      c_inner.fill = GridBagConstraints.HORIZONTAL;
      c_inner.anchor = GridBagConstraints.WEST;
      c_inner.weightx = 70;
      c_inner.weighty = 0;
      gb_inner.setConstraints(valueTextField[i], c_inner);
      innerPanel.add(valueTextField[i]);
    }

    JXEPropertyDepository propertyDepository = JXEPropertyDepository.getInstance();
    button_cancel = new JButton(propertyDepository.getString("label", "cancel"));
    button_ok = new JButton(propertyDepository.getString("label", "ok"));

    Component strut = Box.createHorizontalStrut(1);

    GridBagLayout gb = new GridBagLayout();
    container.setLayout(gb);
    // c is reused for every component. setConstraints keeps a copy, so any field not reset carries
    // over from the previous component, including the 8/5/8/5 insets.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(8, 5, 8, 5);

    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 100;
    c.weighty = 100;
    gb.setConstraints(messageLabel, c);
    container.add(messageLabel);

    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.BOTH;
    gb.setConstraints(innerPanel, c);
    container.add(innerPanel);

    // The strut takes all spare width in column 0, which pushes both buttons to the right edge.
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 100;
    c.weighty = 100;
    gb.setConstraints(strut, c);
    container.add(strut);

    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 0;
    c.weighty = 0;
    gb.setConstraints(button_cancel, c);
    container.add(button_cancel);

    // OK inherits fill NONE, anchor EAST and zero weights from the cancel settings above.
    c.gridx = 2;
    c.gridy = 2;
    c.gridwidth = 1;
    gb.setConstraints(button_ok, c);
    container.add(button_ok);

    button_cancel.addActionListener(actionListener);
    button_ok.addActionListener(actionListener);

    dialog.addWindowListener(windowAdapter);

    // Pressing Enter in any field triggers OK.
    dialog.getRootPane().setDefaultButton(button_ok);

    dialog.setResizable(true);
    dialog.pack();
    // The dialog goes to a fixed screen position after pack() has sized it.
    dialog.setLocation(200, 200);
  }

  /**
   * Returns null when cancelled by button or window close. Otherwise returns an array in itemNames
   * order, trimmed when trim is true.
   */
  public static String[] showInputDialog(Window parentWindow, String title, String message, String[] itemNames, String[] initialValues, boolean trim) {
    inputFrame = new JXEMultiValuesInputFrame(parentWindow, title, message, itemNames, initialValues);
    inputFrame.setVisible(true);
    // The dialog is disposed before the fields are read; the text fields still hold their text.
    inputFrame.dialog.dispose();

    String values[] = null;
    if(!inputFrame.canceled) {
      values = new String[itemNames.length];
      for(int i = 0; i < itemNames.length; i++) {
        String value = inputFrame.valueTextField[i].getText();
        if(trim && (value != null)) {
          values[i] = value.trim();
        }
        else {
          values[i] = value;
        }
      }
      return values;
    }

    return values;
  }

  private void setVisible(boolean visible) {
    dialog.setVisible(visible);
    if(visible) {
      dialog.toFront();
    }
  }

  /**
   * OK leaves canceled false. Any other source is ignored.
   */
  class JXEMultiValuesInputFrameActionListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      Object source = ae.getSource();

      if(source == button_cancel) {
        canceled = true;
        setVisible(false);
      }
      else if(source == button_ok) {
        setVisible(false);
      }
    }
  }

  class JXEMultiValuesInputFrameWindowAdapter extends WindowAdapter {
    public void windowClosing(WindowEvent we) {
      // Closing the window counts as cancel.
      canceled = true;
      setVisible(false);
    }
  }
}
