/*
 * Collects, in a modal dialog, the settings for deleting shapefile records: the input and output
 * shapefile paths (one file or a folder, chosen by the radio pair), the field to test and the
 * delete conditions (blank content, all half-width asterisks, a numeric range, a comma-separated
 * list of matching strings). The constructor builds the controls in jbInit, then loads stored
 * values through updateIni, which maps each control to a key in a DialogInit store and either
 * reads or writes them. OK runs checkValid, writes the current values to the default settings
 * file, sets isOK and disposes. The caller then reads the results through the package-private
 * getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * GUI側の入力と処理モジュールの受け渡しを行うクラス。
 */
class SHPDeleteRecord1Dialog
    extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Shown in the title, used with classNameAction to build the DialogInit store, and passed as the
   * caption of validation messages.
   */
  private String menuName;
  private String classNameAction;

  /**
   * True only after processOk passes validation; processCancel and initialize set it back to
   * false, so callers reusing the dialog should call initialize first.
   */
  private boolean isOK;

  /**
   * Supplies the parent frame for the file choosers and the report passed to DialogInit when a
   * settings file is named explicitly.
   */
  private AppMediator appMediator;
  private final JTextField jTextFieldSaveShp = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSaveShp = new JPanel();
  private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
  private final JButton jButtonSaveShp = new JButton();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JTextField jTextFieldOpenShp = new JTextField();
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFile =
      new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder =
      new JRadioButton("フォルダを指定");
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JButton jButtonHelp = new JButton();
  private final JPanel jPanelMinMax = new JPanel();
  private final JTextField jTextFieldMinMaxMin = new JTextField();
  private final JPanel jPanelFieldName = new JPanel();
  private final JTextField jTextFieldFieldName = new JTextField();
  private final JPanel jPanelSameString = new JPanel();
  private final JTextField jTextFieldSameString = new JTextField();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JPanel jPanelBlankSpace = new JPanel();
  private final JCheckBox jCheckBoxBlankSpace = new JCheckBox("削除する");
  private final JCheckBox jCheckBoxMinMax = new JCheckBox("削除する");
  private final JLabel jLabelMinMax = new JLabel("<=　値 <=");
  private final JTextField jTextFieldMinMaxMax = new JTextField();
  private final JCheckBox jCheckBoxSameString = new JCheckBox("削除する");
  private final JPanel jPanelHalfAsterisk = new JPanel();
  private final JCheckBox jCheckBoxHalfAsterisk = new JCheckBox("削除する");

  /**
   * Builds the controls first, so the defaults set in jbInit exist before updateIni(true, ...)
   * overwrites them with stored values; a null iniFile means the default settings file.
   */
  SHPDeleteRecord1Dialog(String menuName,
                         String classNameAction,
                         File iniFile,
                         AppMediator appMediator) {
    this.setTitle(menuName +
                  " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    try {
      // A failure here is only printed, so construction goes on and updateIni still runs on
      // whatever controls were set up.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    updateIni(true, // read
              iniFile);
  }

  private void jbInit() throws Exception {
    // 終了ボタン
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        processOk();
      }
    });
    // キャンセルボタン
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        processCancel();
      }
    });
    // Because the dialog is modal, setVisible(true) blocks the caller until processOk or
    // processCancel disposes it, after which isOK and the getters can be read.
    this.setModal(true);

    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        processInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        processInitOpen();
      }
    });
    // Exactly ten components are added below in this order: mode radios, input path, spacer, field
    // name, blank, asterisk, range, strings, spacer, output path; adding or removing a row means
    // changing the row count here.
    jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    // File mode is the default; the file/folder choice is read again each time a chooser button is
    // pressed, so switching modes affects the next selection.
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    JPanel jPanel = new JPanel();
    jPanel.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "シェープファイル入力(ファイルまたはフォルダ)",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanel);
    jPanel.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
    jPanel.add(jTextFieldOpenShp);
    JButton jButton = new JButton();
    jButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser writes the chosen path into jTextFieldOpenShp; the first argument makes it
        // pick a file when true and a folder when false.
        DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(),
            jTextFieldOpenShp,
            0,
            appMediator.getLandFrame());
      }
    });
    jButton.setText("選択...");
    jPanel.add(jButton, BorderLayout.EAST);
    jPanelCenter.add(jLabelSpace0);
    jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "シェープファイルのフィールド名",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldName);
    jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
    // Defaults such as "depth", 0.0 to 1.0 and the string list only show when the settings store
    // holds no value for these keys.
    jTextFieldFieldName.setText("depth");
    jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldFieldName.setColumns(10);
    jPanelFieldName.add(jTextFieldFieldName);
    jPanelBlankSpace.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"), "フィールドの内容が空白", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelBlankSpace);
    jPanelBlankSpace.setLayout(new GridLayout(1, 0, 0, 0));
    jCheckBoxBlankSpace.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelBlankSpace.add(jCheckBoxBlankSpace);
    jPanelHalfAsterisk.setBorder(new TitledBorder(UIManager.getBorder(
    		"TitledBorder.border"), "フィールドの内容が全て半角アスタリスク「*」", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelHalfAsterisk);
    jPanelHalfAsterisk.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelHalfAsterisk.add(jCheckBoxHalfAsterisk);
    jPanelMinMax.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "フィールドの値の範囲", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelMinMax);
    // Four columns hold, left to right, the check box, the minimum field, the "<= value <=" label
    // and the maximum field.
    jPanelMinMax.setLayout(new GridLayout(0, 4, 0, 0));
    jCheckBoxMinMax.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    // Ticked by default, so the range fields start enabled until updateEnabled runs after the
    // settings are read.
    jCheckBoxMinMax.setSelected(true);
    jPanelMinMax.add(jCheckBoxMinMax);
    jTextFieldMinMaxMin.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldMinMaxMin.setText("0.0");
    jTextFieldMinMaxMin.setColumns(10);
    jPanelMinMax.add(jTextFieldMinMaxMin);
    jLabelMinMax.setHorizontalAlignment(SwingConstants.CENTER);
    jPanelMinMax.add(jLabelMinMax);
    jTextFieldMinMaxMax.setText("1.0");
    jTextFieldMinMaxMax.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldMinMaxMax.setColumns(10);
    jPanelMinMax.add(jTextFieldMinMaxMax);
    jPanelSameString.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "文字列が一致（カンマ「,」で区切って複数指定可）",
    		TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSameString);
    jPanelSameString.setLayout(new BorderLayout());
    // Entered as one comma-separated string; getSameString splits it into the individual values.
    jTextFieldSameString.setText("-1111,-8888,-9999");
    jTextFieldSameString.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSameString.add(jTextFieldSameString, BorderLayout.CENTER);
    jCheckBoxSameString.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelSameString.add(jCheckBoxSameString, BorderLayout.WEST);
    jPanelCenter.add(jLabelSpace1);
    jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "シェープファイル出力(ファイルまたはフォルダ)",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveShp);
    jPanelSaveShp.setLayout(bl_jPanelSaveShp);

    jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveShp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(),
            jTextFieldSaveShp,
            0,
            appMediator.getLandFrame());
      }
    });
    jButtonSaveShp.setText("選択...");
    jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
    jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The key passed here selects which help page DialogHelp shows for this dialog.
        DialogHelp.processHelp("SHPDeleteRecord1Dialog");
      }
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp);
  }
  /**
   * Reads or writes every control under a key equal to its field name; the same call list serves
   * both directions, so a control added to one direction is added to the other. With read, the
   * store is loaded before the calls; without it, the store is saved after them.
   */
  void updateIni(boolean read,
                 File iniFile) {
    DialogInit dialog = new DialogInit(menuName, classNameAction);
    if (read) {
      // A null file means the default settings location; an explicit file comes from the "open
      // settings" button.
      if (iniFile == null) {
        dialog.readFile();
      }
      else {
        dialog.readFile(iniFile.getAbsolutePath(),
            appMediator.getLandReport());
      }
    }
    dialog.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile",
                     read);
    dialog.updateIni(jRadioButtonFileOrFolderFolder,
                     "jRadioButtonFileOrFolderFolder", read);

    dialog.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
    dialog.updateIni(jTextFieldFieldName, "jTextFieldFieldName", read);
    dialog.updateIni(jCheckBoxBlankSpace, "jCheckBoxBlankSpace", read);
    dialog.updateIni(jCheckBoxHalfAsterisk, "jCheckBoxHalfAsterisk", read);
    dialog.updateIni(jCheckBoxMinMax, "jCheckBoxMinMax", read);
    dialog.updateIni(jTextFieldMinMaxMin, "jTextFieldMinMaxMin", read);
    dialog.updateIni(jTextFieldMinMaxMax, "jTextFieldMinMaxMax", read);
    dialog.updateIni(jCheckBoxSameString, "jCheckBoxSameString", read);
    dialog.updateIni(jTextFieldSameString, "jTextFieldSameString", read);
    dialog.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);

    if (!read) {
      if (iniFile == null) {
        dialog.saveFile();
      }
      else {
        dialog.saveFile(iniFile.getAbsolutePath(),
            appMediator.getLandReport());
      }
    }
    else {
      // After reading, the enabled state of the range and string fields is brought in line with
      // the restored check boxes.
      updateEnabled();
    }
  }

  /**
   * Only the range fields and the string field depend on a check box; the blank and asterisk
   * options have no input field to enable.
   */
  private void updateEnabled() {
    jTextFieldMinMaxMin.setEnabled(jCheckBoxMinMax.isSelected());
    jTextFieldMinMaxMax.setEnabled(jCheckBoxMinMax.isSelected());
    jTextFieldSameString.setEnabled(jCheckBoxSameString.isSelected());
  }

  void initialize() {
    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }
  boolean isFileOrFolderFile() {
    return jRadioButtonFileOrFolderFile.isSelected();
  }
  String getOpenShp() {
    return jTextFieldOpenShp.getText();
  }
  String getFieldName() {
    return jTextFieldFieldName.getText();
  }
  boolean isBlankSpace() {
    return jCheckBoxBlankSpace.isSelected();
  }
  boolean isHalfAsterisk() {
    return jCheckBoxHalfAsterisk.isSelected();
  }
  boolean isMinMax() {
    return jCheckBoxMinMax.isSelected();
  }
  double getMinMaxMin() {
    // Validated only when the range box is ticked, so callers should read the bounds only when
    // isMinMax() is true.
    return StringUtil.parseDouble(jTextFieldMinMaxMin.getText());
  }
  double getMinMaxMax() {
    return StringUtil.parseDouble(jTextFieldMinMaxMax.getText());
  }
  boolean isSameString() {
    return jCheckBoxSameString.isSelected();
  }
  /**
   * Returns null and logs when the text is empty, or when the comma parser returns null; otherwise
   * returns the parsed values, for example "-1111,-8888" giving two entries.
   */
  String[] getSameString() {
    String string0 = jTextFieldSameString.getText();
    if ( (string0 == null) || (string0.length() == 0)) {
      ErrorLog.println("SHPDeleteRecord1Dialog：：getSameString　string0 is null");
      return (null);
    }
    String[] string1 = StringUtil.parseCommaToString(string0);
    if ( (string1 == null) || (string0.length() == 0)) {
      ErrorLog.println("SHPDeleteRecord1Dialog：：getSameString　string1 is null");
      return (null);
    }
    return string1;
  }
  String getSaveShp() {
    return jTextFieldSaveShp.getText();
  }

  /**
   * Checks in order the input path, the two bounds only when the range box is ticked, then the
   * output path; it stops at the first failing check, which reports the problem under menuName.
   * The field name and the string list are not checked here.
   */
  private boolean checkValid() {
    if (!SwingUtil.checkString(menuName, "シェープファイル入力ファイルまたはフォルダ",
        jTextFieldOpenShp)) {
      return false;
    }
    if (jCheckBoxMinMax.isSelected()) {
      if (!SwingUtil.checkDouble(menuName, "範囲の最小値", jTextFieldMinMaxMin)) {
        return false;
      }
      if (!SwingUtil.checkDouble(menuName, "範囲の最大値", jTextFieldMinMaxMax)) {
        return false;
      }
    }
    if (!SwingUtil.checkString(menuName, "シェープファイル出力ファイルまたはフォルダ",
        jTextFieldSaveShp)) {
      return false;
    }
    return true;
  }
  /**
   * The dialog must already have its size, for example after pack, since the position is derived
   * from getSize.
   */
  void setLocationToCenter(JFrame parent) {
    Dimension dialogSize = this.getSize();
    Dimension frameSize = parent.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();

    Point loc = parent.getLocation();
    // Centres the dialog over the parent: a parent at (100, 50) sized 800x600 with a 400x300
    // dialog gives (100 + 200, 50 + 150) = (300, 200).
    loc.translate( (frameSize.width - dialogSize.width) / 2,
                  (frameSize.height - dialogSize.height) / 2);

    // 画面からはみ出さないように位置を補正する
    loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
    // Clamps to the screen: on a 1024x768 screen a 400x300 dialog's x is limited to 0..624, so x =
    // 900 becomes 624 and a negative x becomes 0.
    loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
    this.setLocation(loc.x, loc.y);

  }

  //********************************************************************
  // 以下「非公開」メソッドの定義
  //********************************************************************

  private void processOk() {
    // On a failed check the dialog stays open with its values unchanged so the user can correct
    // them.
    if (!checkValid()) {
      return;
    }
    // Saves the accepted values to the default settings file so the next construction restores
    // them.
    updateIni(false, null);
    isOK = true;
    this.dispose();
  }
  private void processCancel() {
    // Values typed before cancelling are not saved, so the next dialog shows the previously stored
    // settings.
    isOK = false;
    this.dispose();
  }
  private void processInitSave() {
    File file = DialogInit.getFileSave(menuName, this);
    // When no file is returned, nothing is saved.
    if (file != null) {
      updateIni(false, file);
    }
  }
  private void processInitOpen() {
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null) {
      // Reading a chosen file replaces every control's value and refreshes the enabled state, but
      // does not close the dialog.
      updateIni(true, file);
    }
  }

  }
