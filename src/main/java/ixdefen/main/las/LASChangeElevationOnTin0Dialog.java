/*
 * Modal Swing dialog that collects the settings for changing LAS elevations from TIN text files:
 * an input LAS file or folder, a TIN folder, whether TIN file names include the sheet name, the
 * Generation Software choice, VLR copying and the output LAS path. The constructor builds the
 * widgets in jbInit and then loads saved values through updateIni(true, fileIni). OK runs
 * checkValid, saves the current values to the default settings store and sets isOK before
 * disposing, so the caller reads the getters only after the modal dialog returns. The settings
 * buttons load or save a chosen file through the same updateIni key list.
 */
package ixdefen.main.las;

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

/**
 * LAS・標高変更・TINの_0に基づきダイアログ
 */
class LASChangeElevationOnTin0Dialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * Used for the window title, for the DialogInit section together with classNameAction, and as
   * the title of validation messages.
   */
  private String menuName;
  private String classNameAction;
  private AppMediator appMediator;
  /**
   * Set to true only by processOk after validation passes; processCancel and initialize set it
   * back to false.
   */
  private boolean isOK;

  private final JTextField jTextFieldOpenLas = new JTextField();
  private final JTextField jTextFieldSaveLas = new JTextField();
  private final JTextField jTextFieldOpenTinTxt = new JTextField();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelOpenLas = new JPanel();
  private final JButton jButtonOpenLas = new JButton();
  private final BorderLayout borderLayoutOpenLas = new BorderLayout();
  private final BorderLayout borderLayoutSaveLas = new BorderLayout();
  private final JButton jButtonSaveLas = new JButton();
  private final JPanel jPanelSaveLas = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelGenerationSoftware = new JPanel();
  private final GridLayout gridLayoutGenerationSoftware = new GridLayout();
  private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
  private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
  private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
  private final JButton jButtonOpenTinTxt = new JButton();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JPanel jPanelVariableLengthRecords = new JPanel();
  private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
  private final JPanel jPanelFileNameIncludeSheetName = new JPanel();
  private final JCheckBox jCheckBoxFileNameIncludeSheetName = new JCheckBox("TIN(.txt)のファイル名は図郭名を含む");

  /**
   * A null fileIni makes updateIni read the default settings store instead of a named file.
   */
  LASChangeElevationOnTin0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
    this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    // An exception from jbInit is only printed, so construction continues and updateIni still runs
    // on whatever widgets were built.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runs after jbInit so saved values overwrite the defaults set there, such as folder mode and
    // the two checked boxes.
    updateIni(true, fileIni);
  }

  private void jbInit() throws Exception {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processOk();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processCancel();
      }
    });
    // Modal, so setVisible blocks the caller until processOk or processCancel disposes the dialog,
    // and isOK is final by then.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitOpen();
      }
    });
    jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenLas.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"),
            "LASファイル(.las)入力",
            TitledBorder.LEADING,
            TitledBorder.TOP,
            null,
            new Color(0, 0, 0)));
    jPanelOpenLas.setLayout(borderLayoutOpenLas);
    jButtonOpenLas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonFileOrFolderFile.isSelected();
        // The current file/folder radio choice is passed on, so the chooser follows the mode shown
        // above it.
        DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas,
            0,
            appMediator.getLandFrame());
      }
    });
    // Nine rows for the nine components added below, from top to bottom in the order of the add
    // calls. A GridLayout with a fixed row count derives its columns from the component count, so
    // a tenth component would give (10 + 9 - 1) / 9 = 2 columns.
    jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
    jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    // Folder mode is the default until a settings file says otherwise.
    jRadioButtonFileOrFolderFolder.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jButtonOpenLas.setText("選択...");
    jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
    jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenLas);
    jPanelCenter.add(jLabelSpace0);
    JPanel jPanel = new JPanel();
    jPanelCenter.add(jPanel);
    jPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanel.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldOpenTinTxt.setColumns(10);
    jPanel.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
    jButtonOpenTinTxt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Passes a constant false instead of the file/folder radio state, unlike the LAS open and
        // save choosers.
        DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0,
            appMediator.getLandFrame());
      }
    });
    jButtonOpenTinTxt.setText("選択...");
    jPanel.add(jButtonOpenTinTxt, BorderLayout.EAST);
    jPanelFileNameIncludeSheetName.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), "TIN(.txt)のファイル名", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileNameIncludeSheetName);
    jPanelFileNameIncludeSheetName.setLayout(new GridLayout(1, 0, 0, 0));
    // Checked by default, matching the VLR checkbox below.
    jCheckBoxFileNameIncludeSheetName.setSelected(true);
    jPanelFileNameIncludeSheetName.add(jCheckBoxFileNameIncludeSheetName);
    jPanelCenter.add(jLabelSpace1);
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveLas.setText("選択...");
    jButtonSaveLas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The save chooser also follows the file/folder choice, so input and output are picked in
        // the same mode.
        DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas,
            appMediator.getLandFrame());
      }
    });
    jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), "Generation Software",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelGenerationSoftware.setLayout(gridLayoutGenerationSoftware);
    // Zero rows with two columns fixes the column count and lets rows grow with the number of
    // radio buttons.
    gridLayoutGenerationSoftware.setColumns(2);
    gridLayoutGenerationSoftware.setRows(0);
    jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
    jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
    // The original LAS string is the default, even though the "this application" button is added
    // to the group first.
    jRadioButtonGenerationSoftwareOpen.setSelected(true);
    jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
    jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
    jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
    jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
    jPanelCenter.add(jPanelGenerationSoftware);
    jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelVariableLengthRecords);
    jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
    jCheckBoxVariableLengthRecords.setSelected(true);
    jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
    jPanelSaveLas.setBorder(
        new TitledBorder(UIManager
            .getBorder("TitledBorder.border"), "LAS(.las)ファイル出力",
            TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveLas.setLayout(borderLayoutSaveLas);
    jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
    jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveLas);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help topic is looked up by this literal class-name string, so it must change if the
        // class is renamed.
        DialogHelp.processHelp("LASChangeElevationOnTin0Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp);
  }

  /**
   * One key list serves both directions: isRead copies stored values into the widgets, false
   * copies widget values into dialogInit. Reading loads the file before the per-widget calls, and
   * saving writes the file only after all of them.
   */
  void updateIni(boolean isRead, File fileIni) {
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    if (isRead) {
      if (fileIni == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // Each key equals the field name, and changing a key string detaches that widget from values
    // saved under the old key.
    dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
    dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
    dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
    dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
    dialogInit.updateIni(jCheckBoxFileNameIncludeSheetName, "jCheckBoxFileNameIncludeSheetName", isRead);
    dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
    dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
    dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);
    dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);

    // A null file targets the default store, which is what processOk uses to remember the last
    // accepted input.
    if (isRead == false) {
      if (fileIni == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // After loading, the enabled state is refreshed for the newly restored radio selections.
      updateEnabled();
    }
  }

  private void updateEnabled() {
  }

  /**
   * Clears a true isOK left by an earlier OK, so a reused dialog reports only the newest outcome.
   */
  void initialize() {
    updateEnabled();
    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }

  /**
   * True means single-file mode; false means folder mode, the default.
   */
  boolean isFileOrFolderFile() {
    return jRadioButtonFileOrFolderFile.isSelected();
  }

  /**
   * Returns the text as typed; checkValid is the only check applied to it.
   */
  String getOpenLas() {
    return jTextFieldOpenLas.getText();
  }

  String getOpenTinTxt() {
    return jTextFieldOpenTinTxt.getText();
  }

  boolean fileNameIncludeSheetName() {
    return jCheckBoxFileNameIncludeSheetName.isSelected();
  }

  boolean isGenerationSoftwareThis() {
    return jRadioButtonGenerationSoftwareThis.isSelected();
  }

  boolean isGenerationSoftwareOpen() {
    return jRadioButtonGenerationSoftwareOpen.isSelected();
  }

  boolean isVariableLengthRecords() {
    return jCheckBoxVariableLengthRecords.isSelected();
  }

  String getSaveLas() {
    return jTextFieldSaveLas.getText();
  }

  /**
   * Checks the three paths in screen order and stops at the first one SwingUtil.checkString
   * rejects, which also reports the problem under menuName. The final check applies in folder mode
   * only and compares the strings exactly, so "C:\a" and "C:\a\" count as different and pass. In
   * file mode, identical input and output paths are not rejected here.
   */
  private boolean checkValid() {
    if (SwingUtil.checkString(menuName,
        "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas) == false) {
      return false;
    }
    if (SwingUtil.checkString(menuName,
        "TIN(.txt)入力フォルダ", jTextFieldOpenTinTxt) == false) {
      return false;
    }
    if (SwingUtil.checkString(menuName,
        "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas) == false) {
      return false;
    }

    if (jRadioButtonFileOrFolderFolder.isSelected() == true &&
        jTextFieldOpenLas.getText().compareTo(jTextFieldSaveLas.getText()) == 0){
      appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
      return false;
    }

    return true;
  }

  /**
   * Centers the dialog on the parent, then clamps it to the screen. Example: a parent at (100,
   * 100) sized 800x600 and a dialog of 400x300 gives (300, 250). A parent at x = 1800 would give x
   * = 2000, which a 1920-wide screen clamps to 1920 - 400 = 1520. If the dialog is larger than the
   * screen, the min goes negative and the max pins it to 0.
   */
  void setLocationToCenter(JFrame parent) {
    final Dimension dialogSize = this.getSize();
    final Dimension parentSize = parent.getSize();

    final Dimension windowSize = this.getToolkit().getScreenSize();
    final Point p = parent.getLocation();
    p.translate((parentSize.width - dialogSize.width) / 2,
        (parentSize.height - dialogSize.height) / 2);
    p.x = Math.max(0, Math.min(p.x, windowSize.width - this.getSize().width));
    p.y = Math.max(0, Math.min(p.y, windowSize.height - this.getSize().height));
    this.setLocation(p.x, p.y);
  }

  /**
   * On a failed check the dialog stays open with the entered values intact. On success the values
   * are saved to the default store before closing, so the next opening restores them.
   */
  private void processOk() {
    if (checkValid() == false) {
      return;
    }

    updateIni(false, null);

    isOK = true;
    dispose();
  }

  /**
   * Cancel saves nothing, so edits made in this session are discarded.
   */
  private void processCancel() {
    isOK = false;
    dispose();
  }

  /**
   * A null file means the chooser was dismissed and nothing is written. Saving neither closes the
   * dialog nor sets isOK.
   */
  private void processInitSave() {
    File fileIni = DialogInit.getFileSave(menuName, this);
    if (fileIni != null) {
      updateIni(false, fileIni);
    }
  }

  /**
   * Loading replaces every widget listed in updateIni, including the paths already typed.
   */
  private void processInitOpen() {
    File fileIni = DialogInit.getFileOpen(menuName, this);
    if (fileIni != null) {
      updateIni(true, fileIni);
    }
  }
}
