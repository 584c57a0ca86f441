/*
 * A modal dialog with a message line and OK, Cancel and Help buttons, used through the static
 * showDialog. showDialog builds it, sets the title, message and help key, centers it over the
 * parent and shows it. Because the dialog is modal, showDialog waits until OK or Cancel disposes
 * it, then returns the isOk flag. Help passes the stored class name to DialogHelp and leaves the
 * dialog open.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ixdefen.util.Chk;

/**
 * OK・キャンセル・ヘルプのボタンを持つダイアログ
 */
//----------------------------------------
public class OkCancelHelpDialog extends JDialog {
//----------------------------------------

  private static final long serialVersionUID = 1L;

  /**
   * The key passed to DialogHelp.processHelp when Help is pressed.
   */
  private String dialogClassName;
  private JLabel jLabelMessage;
  /**
   * Starts false, so closing the dialog through its window frame makes showDialog return false.
   */
  private boolean isOk;

  //-----------------------------------
  public OkCancelHelpDialog(){
  //-----------------------------------
    setModal(true);  // ロックされる
    // The outer panel holds the message in its center and the button row in its south.
    JPanel panel = new JPanel();
    getContentPane().add(panel, BorderLayout.CENTER);
    panel.setLayout(new BorderLayout(0, 0));

    JPanel panelMessage = new JPanel();
    panel.add(panelMessage, BorderLayout.CENTER);

    // Starts with a single space; initialize replaces it with the padded message.
    jLabelMessage = new JLabel(" ");
    panelMessage.add(jLabelMessage);

    JPanel panelButton = new JPanel();
    panel.add(panelButton, BorderLayout.SOUTH);

    // Each button delegates to one private handler. OK and Cancel dispose the dialog, while Help
    // does not.
    JButton buttonOk = new JButton("OK");
    buttonOk.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event){
        processOk();
    }});
    JButton buttonCancel = new JButton("キャンセル");
    buttonCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event){
        processCancel();
    }});
    JButton buttonHelp   = new JButton("ヘルプ");
    buttonHelp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event){
        processHelp();
    }});
    
    panelButton.add(buttonOk);
    panelButton.add(buttonCancel);
    panelButton.add(buttonHelp);
  }

  //-------------------------------------------------------------------
  private void initialize(String title, String message, String dclassName){
  //-------------------------------------------------------------------
    setTitle(title);
    // Full-width spaces pad the message on both sides.
    jLabelMessage.setText("　"+message+"　");
    dialogClassName = dclassName;
  }

  //-----------------------------------
  private void processOk(){
  //-----------------------------------
    isOk = true;
    // Logs the flag value after OK sets it.
    Chk.wrt("OkCancelHelpDialog::processOk isOk = "+isOk);
    this.dispose();
  }
  //-----------------------------------
  private void processCancel(){
  //-----------------------------------
    isOk = false;
    // Disposing ends the modal wait in showDialog, which then reads false.
    this.dispose();
  }
  //-----------------------------------
  private void processHelp(){
  //-----------------------------------
    DialogHelp.processHelp(dialogClassName);
  }

  //-----------------------------------
  boolean isOk(){
  //-----------------------------------
    return isOk;
  }

  //---------------------------------------------------------------------------------------
  public static boolean showDialog(String title, String mes, String className, JFrame parent){
  //---------------------------------------------------------------------------------------
    OkCancelHelpDialog okCancelHelpDialog = new OkCancelHelpDialog();
    // initialize is private, so title, message and help key can only be set through this method.
    okCancelHelpDialog.initialize(title, mes, className);
    okCancelHelpDialog.pack();
    // Centering uses the packed size, so it must follow pack.
    DialogUtil.setLocationToCenter(okCancelHelpDialog, parent);
    // Blocks until OK or Cancel disposes the dialog, or the window is closed.
    okCancelHelpDialog.setVisible(true);// ダイアログ表示モーダル
    Chk.wrt("OkCancelHelpDialog::showDialog okCancelHelpDialog.isOk = "+okCancelHelpDialog.isOk);
    // Read after the modal wait ends, so it holds the button's result, or false if no button was
    // pressed.
    boolean isOk = okCancelHelpDialog.isOk;
    Chk.wrt("OkCancelHelpDialog::showDialog isOk = "+isOk);
    return isOk;
  }
//------------------------------------
}//// End of OkCancelHelpDialog:
//------------------------------------
