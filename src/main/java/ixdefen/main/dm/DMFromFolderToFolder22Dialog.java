/*
 * Modal Swing dialog that collects the input and output DM folders, the class code for added
 * vertical lines and whether to list each new line. Settings are loaded through DialogInit when
 * the titled constructor runs, and saved on OK or read from and written to a chosen file through
 * the settings buttons. OK checks that both folders are filled in and differ, then sets isOK and
 * closes. The caller resets isOK with initialize, shows the dialog, and reads the package-private
 * getters after it closes.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

public class DMFromFolderToFolder22Dialog extends JDialog {
  private static final long serialVersionUID = 1;
  private AppMediator appMediator;
  /**
   * Stays false unless OK passes validation; Cancel, closing the window and initialize all leave
   * it false.
   */
  private boolean isOK;
  //------------------------------------------------------------------------------
  private final JTextField jTextFieldOpenDm = new JTextField();
  private final JTextField jTextFieldSaveDm = new JTextField();
  private JTextField jTextFieldClassCodeAdd;
  private JCheckBox jCheckBoxListupNewElement;
  //------------------------------------------------------------------------------

  public DMFromFolderToFolder22Dialog() {
    JPanel contentPanel = new JPanel();
    this.getContentPane().add(contentPanel, BorderLayout.CENTER);
    // Six rows: input folder, spacer, class code, option, spacer, output folder.
    contentPanel.setLayout(new GridLayout(6, 1, 0, 0));

    //------------------------------------------------------------------------------
    JPanel panel1 = new JPanel();
    panel1.setBorder(
        new TitledBorder(UIManager.getBorder("TitledBorder.border"),
            "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP,
            null, new Color(0, 0, 0)));
    contentPanel.add(panel1);
    panel1.setLayout(new BorderLayout(0, 0));

    jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
    panel1.add(jTextFieldOpenDm, BorderLayout.CENTER);
    jTextFieldOpenDm.setColumns(10);

    JButton buttonOpen = new JButton("選択");
    buttonOpen.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
      }
    });
    panel1.add(buttonOpen, BorderLayout.EAST);

    //------------------------------------------------------------------------------
    contentPanel.add(new JLabel(""));

    //------------------------------------------------------------------------------
    JPanel panelClassCode = new JPanel();
    panelClassCode.setBorder(new TitledBorder(null, "追加する鉛直線(E2)の分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    contentPanel.add(panelClassCode);
    panelClassCode.setLayout(new GridLayout(0, 5, 0, 0));

    jTextFieldClassCodeAdd = new JTextField();
    // Starting value; a saved setting loaded by updateIni replaces it.
    jTextFieldClassCodeAdd.setText("3009");
    panelClassCode.add(jTextFieldClassCodeAdd);
    jTextFieldClassCodeAdd.setColumns(10);

    //------------------------------------------------------------------------------
    JPanel panelOption = new JPanel();
    panelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    contentPanel.add(panelOption);
    panelOption.setLayout(new GridLayout(1, 0, 0, 0));

    jCheckBoxListupNewElement = new JCheckBox("追加した鉛直線を確認リストに表示する");
    panelOption.add(jCheckBoxListupNewElement);

    //------------------------------------------------------------------------------
    contentPanel.add(new JLabel(""));

    //------------------------------------------------------------------------------
    JPanel panel2 = new JPanel();
    panel2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    contentPanel.add(panel2);
    panel2.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldSaveDm.setColumns(10);
    panel2.add(jTextFieldSaveDm, BorderLayout.CENTER);

    JButton buttonSave = new JButton("選択");
    buttonSave.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
      }
    });
    panel2.add(buttonSave, BorderLayout.EAST);
    //------------------------------------------------------------------------------

    JPanel buttonPanel = new JPanel();
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonOk();
      }
    });
    buttonPanel.add(okButton);

    JButton cancelButton = new JButton("キャンセル");
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    buttonPanel.add(cancelButton);

    JButton initSaveButton = new JButton("設定を保存");
    initSaveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    buttonPanel.add(initSaveButton);

    JButton initOpenButton = new JButton("設定を開く");
    initOpenButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });
    buttonPanel.add(initOpenButton);

    JButton helpButton = new JButton("ヘルプ");
    helpButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("DMFromFolderToFolder22Dialog");
      }
    });
    buttonPanel.add(helpButton);

    // Closing the window disposes it without touching isOK, which the caller has set to false, so
    // it counts as a cancel.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Modal, so the caller's setVisible(true) blocks until the dialog is disposed.
    this.setModal(true);

  }

  public DMFromFolderToFolder22Dialog(String title, AppMediator am) {
    // The title must be set before updateIni because DialogInit keys the stored settings by the
    // title.
    this();
    this.setTitle(title);
    appMediator = am;
    // Loads the last saved values into the fields when the dialog is first built.
    updateIni(true, null);
  }

  /**
   * Reads or writes the four fields through the same DialogInit keys, so a key used on save must
   * match the one used on read. When reading, the file is loaded before the fields are filled;
   * when writing, the fields are collected first and then saved. A null file uses the default
   * store and a non-null file uses that path.
   */
  private void updateIni(boolean isRead, File file) {
    DialogInit di = new DialogInit(this.getTitle());
    if (isRead) {
      if (file == null) {
        di.readFile();
      }
      else {
        di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    //------------------------------------------------------------------------------
    di.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
    di.updateIni(jTextFieldClassCodeAdd, "jTextFieldClassCodeAdd", isRead);
    di.updateIni(jCheckBoxListupNewElement, "jCheckBoxListupNewElement", isRead);
    di.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
    //------------------------------------------------------------------------------
    if (!isRead) {
      if (file == null) {
        di.saveFile();
      }
      else {
        di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    else {
      updateEnabled();
    }
  }

  private void updateEnabled() {
    //------------------------------------------------------------------------------
  }

  void initialize() {
    isOK = false;
  }

  private boolean checkValid() {
    if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
      return false;
    }
    if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
      return false;
    }
    //------------------------------------------------------------------------------
    if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
      appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
      return false;
    }
    return true;
  }

  boolean isOK() {
    return isOK;
  }

  String getOpenDm() {
    return jTextFieldOpenDm.getText();
  }

  int getClassCodeAdd() {
    // Returned for empty text and for any value outside 1000 to 9999. Example: "3009" gives 3009,
    // while "12" or "10000" give 9999.
    int ret = 9999; //default
    String classCodeText = jTextFieldClassCodeAdd.getText();
    if (classCodeText == null || classCodeText.length() == 0) {
      return ret;
    }
    //------------------------------------------------------------------------------
    int classCode = StringUtil.parseInt(classCodeText);
    if (classCode < 1000 || 9999 < classCode) {
      return ret;
    }
    return classCode;
  }

  boolean isListupNewElement() {
    return jCheckBoxListupNewElement.isSelected();
  }

  String getSaveDm() {
    return jTextFieldSaveDm.getText();
  }

  void setLocationToCenter(JFrame pFrame) {
    Dimension dThis = this.getSize();
    Dimension dpFrame = pFrame.getSize();
    Dimension dpScreen = this.getToolkit().getScreenSize();
    Point thisPos = pFrame.getLocation();
    // Centers the dialog over the parent, then clamps it to the screen. Example: parent at (100,
    // 50) sized 800 x 600 with a 400 x 300 dialog gives (300, 200); a result past the right or
    // bottom edge is pulled back, and negatives become 0.
    thisPos.translate((dpFrame.width - dThis.width) / 2, (dpFrame.height - dThis.height) / 2);
    thisPos.x = Math.max(0, Math.min(thisPos.x, dpScreen.width - this.getSize().width));
    thisPos.y = Math.max(0, Math.min(thisPos.y, dpScreen.height - this.getSize().height));
    this.setLocation(thisPos.x, thisPos.y);
  }

  //------------------------------------------------------------------------------
  private void processButtonOk() {
    if (!checkValid()) {
      return;
    }
    // Saves the settings before closing, so the next run opens with the same values.
    updateIni(false, null);
    isOK = true;
    //------------------------------------------------------------------------------
    this.dispose();
  }

  private void processButtonCancel() {
    isOK = false;
    this.dispose();
  }

  private void processButtonInitSave() {
    // A null result means the file chooser was cancelled, and nothing is saved.
    File filex = DialogInit.getFileSave(getTitle(), this);
    if (filex != null) {
      updateIni(false, filex);
    }
  }

  private void processButtonInitOpen() {
    File filex = DialogInit.getFileOpen(getTitle(), this);
    if (filex != null) {
      // Loads the chosen settings file into the fields without closing the dialog.
      updateIni(true, filex);
    }
  }
}
