/*
 * Modal dialog that collects the settings for splitting LAS files into per-sheet LAS files. The
 * inputs are an input folder, a plane rectangular coordinate system number, a map level, an
 * optional range file, a Generation Software choice, whether to copy VLRs, and an output folder.
 * The constructor builds the widgets in jbInit, fills the coordinate combo, and then loads stored
 * settings through updateIni(true, ...). updateIni is the single mapping between each widget and
 * its stored key, used for both reading and writing. Because the dialog is modal, callers read
 * isOK and the getters once it has been disposed by processOk or processCancel.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

// LAS → 図幅別LAS
class LASToSheetLas0Dialog extends JDialog {
  private static final long serialVersionUID = 1L;

  private String menuName;              //!< メニュー項目名
  private String classNameAction;

  private AppMediator appMediator;
  
  /**
   * Set to true only by processOk, after validation passes and settings are saved. processCancel
   * and initialize set it back to false.
   */
  private boolean isOK;

  /**
   * The selected index is one less than the coordinate system number; getCoordSystemNumber adds
   * the one back.
   */
  private final JComboBox
      jComboBoxCoordSystemNumber = new JComboBox();
  private final JTextField
      jTextFieldOpenLas0 = new JTextField();
  private final JTextField 
      jTextFieldSaveLas = new JTextField();
  private final JPanel
      jPanelCenter = new JPanel();
  private final JPanel
      jPanelSouth = new JPanel();
  private final JButton
      jButtonOK = new JButton();
  private final JButton
      jButtonCancel = new JButton();
  private final JPanel
      jPanelOpenLas0 = new JPanel();
  private final JButton
      jButtonOpenLas0 = new JButton();
  private final BorderLayout 
      bl_jPanelOpenLas0 = new BorderLayout();
  private final BorderLayout
      bl_jPanelSaveLas = new BorderLayout();
  private final JButton 
      jButtonSaveLas = new JButton();
  private final JPanel 
      jPanelSaveLas = new JPanel();
  private final JButton
      jButtonInitSave = new JButton();
  private final JButton
      jButtonInitOpen = new JButton();
  private final JPanel
      jPanelGenerationSoftware = new JPanel();
  private final GridLayout 
      gl_jPanelGenerationSoftware = new GridLayout();
  private final JRadioButton
      jRadioButtonGenerationSoftwareThis = new JRadioButton();
  private final JRadioButton
      jRadioButtonGenerationSoftwareOpen = new JRadioButton();
  private final ButtonGroup
      buttonGroupGenerationSoftware = new ButtonGroup();
  private final JButton
      jButtonHelp = new JButton("ヘルプ");
  private final JLabel
      jLabelSpace0 = new JLabel("");
  private final JLabel
      jLabelSpace2 = new JLabel("");
  private final JPanel
      jPanelCoordSystemNumber = new JPanel();
  private final JPanel
      jPanelMapLevel = new JPanel();
  /**
   * All map level radio buttons share buttonGroupMapLevel, so selecting one clears the others.
   * getMapLevel turns the selected button into a number.
   */
  private final JRadioButton
      jRadioButtonMapLevel00250 = new JRadioButton();
  private final JRadioButton
      jRadioButtonMapLevel00500 = new JRadioButton();
  private final JRadioButton
      jRadioButtonMapLevel01000 = new JRadioButton();
  private final JRadioButton
      jRadioButtonMapLevel02500 = new JRadioButton();
  private final ButtonGroup
      buttonGroupMapLevel = new ButtonGroup();
  private final JPanel
      jPanelOpenFile = new JPanel();
  private final JTextField
      jTextFieldOpenFile = new JTextField();
  private final JButton
      jButtonOpenFile = new JButton();
  /**
   * Its state decides whether the range file text field and its button are enabled, through
   * updateEnabled.
   */
  private final JCheckBox
      jCheckBoxOpenFile = new JCheckBox("指定");
  private final JPanel
      jPanelVariableLengthRecords = new JPanel();
  private final JCheckBox
      jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
  /**
   * Declared last but added to the panel fourth, between 1000 and the plain 2500 button. It
   * returns the same level as 2500 and is told apart only by isMapLevel2500Four.
   */
  private final JRadioButton
      jRadioButtonMapLevel02500Four = new JRadioButton();

  /**
   * The combo is filled before updateIni, so the stored selection is applied to a combo that
   * already holds its items. Any exception from jbInit is printed and construction goes on with
   * whatever widgets were set up.
   */
  LASToSheetLas0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

    this.menuName = menuName;
    this.classNameAction = classNameAction;

    this.appMediator = appMediator;

    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

    updateIni(true, fileIni);
  }

  /**
   * Rows of the centre panel follow the order of the add calls, not the order in which each panel
   * is configured. Moving an add call moves its row.
   */
  private void jbInit() throws Exception {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          processOk();
        }
      }
    );

    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          processCancel();
        }
      }
    );

    // With a modal dialog, showing it blocks the caller until dispose, so the getters are read
    // only after the user has closed it.
    setModal(true);

    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          processInitSave();
        }
      }
    );

    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          processInitOpen();
        }
      }
    );

    jTextFieldOpenLas0.setHorizontalAlignment(JTextField.LEFT);

    jPanelOpenLas0.setBorder(
      new TitledBorder(
          UIManager.getBorder("TitledBorder.border"),
          "LASファイル(.las)入力フォルダ",
          TitledBorder.LEADING,
          TitledBorder.TOP,
          null,
          new Color(0, 0, 0)
      )
    );
    jPanelOpenLas0.setLayout(bl_jPanelOpenLas0);

    jButtonOpenLas0.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Any folder chosen is written into the text field by the helper, and that field is what
          // getOpenLas returns.
          DialogOpen.selectOpenLas(
              false, jTextFieldOpenLas0, 0, appMediator.getLandFrame());
        }
      }
    );

    // Nine rows match the nine add calls below. They are the input panel, a spacer, coordinate
    // system, map level, range file, a spacer, Generation Software, VLRs and the output panel.
    // Adding a row needs this count changed.
    jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

    jButtonOpenLas0.setText("選択...");
    jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
    jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenLas0);

    jPanelCenter.add(jLabelSpace0);

    jPanelCoordSystemNumber.setBorder(
      new TitledBorder(
        null,
        "平面直角座標系番号",
        TitledBorder.LEADING,
        TitledBorder.TOP,
        null,
        null
      )
    );
    jPanelCenter.add(jPanelCoordSystemNumber);
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);

    getContentPane().add(jPanelCenter, BorderLayout.CENTER);

    jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);

    jButtonSaveLas.setText("選択...");
    jButtonSaveLas.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          DialogSave.selectSaveLas(
              false, jTextFieldSaveLas, appMediator.getLandFrame());
        }
      }
    );

    jPanelGenerationSoftware.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"),
            "Generation Software",
            TitledBorder.LEADING,
            TitledBorder.TOP,
            null,
            new Color(0, 0, 0)
        )
    );
    jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
    gl_jPanelGenerationSoftware.setColumns(2);
    // Zero rows with two columns lets the grid grow rows as needed, so the two radio buttons sit
    // side by side.
    gl_jPanelGenerationSoftware.setRows(0);

    jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
    jRadioButtonGenerationSoftwareThis.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateEnabled();
        }
      }
    );

    jPanelMapLevel.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"),
            "図郭別に保存するファイルの地図情報レベル",
            TitledBorder.LEADING,
            TitledBorder.TOP,
            null,
            new Color(0, 0, 0)
        )
    );

    jPanelCenter.add(jPanelMapLevel);
    GridLayout gridLayoutMapLevel = new GridLayout();
    gridLayoutMapLevel.setColumns(5);
    // Five columns hold the five map level buttons in a single row.
    gridLayoutMapLevel.setRows(0);
    jPanelMapLevel.setLayout(gridLayoutMapLevel);

    buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
    jRadioButtonMapLevel00250.setText("250");
    jPanelMapLevel.add(jRadioButtonMapLevel00250);

    buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
    jRadioButtonMapLevel00500.setText("500");
    jPanelMapLevel.add(jRadioButtonMapLevel00500);

    buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
    jRadioButtonMapLevel01000.setText("1000");
    jPanelMapLevel.add(jRadioButtonMapLevel01000);

    buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
    jRadioButtonMapLevel02500Four.setText("2500の4分割");
    jPanelMapLevel.add(jRadioButtonMapLevel02500Four);

    buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
    jRadioButtonMapLevel02500.setText("2500");
    // This is the default level until updateIni reads a stored selection.
    jRadioButtonMapLevel02500.setSelected(true);
    jPanelMapLevel.add(jRadioButtonMapLevel02500);

    jPanelOpenFile.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"),
            "範囲指定DXF、シェープファイル、kml・kmz",
            TitledBorder.LEADING,
            TitledBorder.TOP,
            null,
            new Color(0, 0, 0)
        )
    );

    jPanelCenter.add(jPanelOpenFile);
    jPanelOpenFile.setLayout(new BorderLayout());

    jTextFieldOpenFile.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);

    jButtonOpenFile.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            File fileOpen = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
            // A null result means the chooser was cancelled, so the existing path is kept.
            if ( fileOpen != null ) { 
              jTextFieldOpenFile.setText(fileOpen.getAbsolutePath());
            }
          }
        }
    );

    jButtonOpenFile.setText("選択...");
    jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);

    jCheckBoxOpenFile.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            updateEnabled();
          }
        }
    );
    jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);

    jPanelCenter.add(jLabelSpace2);

    buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);

    // The original string is the default choice. It is shown first in the panel even though it
    // joins the button group after "This".
    jRadioButtonGenerationSoftwareOpen.setSelected(true);
    jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
    jRadioButtonGenerationSoftwareOpen.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateEnabled();
        }
      }
    );
    buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
    jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
    jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
    jPanelCenter.add(jPanelGenerationSoftware);

    jPanelVariableLengthRecords.setBorder(
        new TitledBorder(
            null,
            "Variable Length Records (VLRs)",
            TitledBorder.LEADING,
            TitledBorder.TOP,
            null,
            null
        )
    );
    jPanelCenter.add(jPanelVariableLengthRecords);
    jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));

    // VLR copying is on by default, and updateIni can override it.
    jCheckBoxVariableLengthRecords.setSelected(true);
    jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);

    jPanelSaveLas.setBorder(
      new TitledBorder(
        UIManager.getBorder("TitledBorder.border"),
        "LAS(.las)ファイル出力フォルダ",
        TitledBorder.LEADING,
        TitledBorder.TOP,
        null,
        new Color(0, 0, 0)
      )
    );

    jPanelSaveLas.setLayout(bl_jPanelSaveLas);
    jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
    jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);

    jPanelCenter.add(jPanelSaveLas);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help topic is identified by this string, not by the class object.
        DialogHelp.processHelp("LASToSheetLas0Dialog");
      }
    });

    jPanelSouth.add(jButtonHelp);
  }

  /**
   * Reads or writes every setting using the same key list in both directions, so a new widget must
   * be added here under its own key. When reading, values are loaded first from the default store,
   * or from the given file, and then pushed into the widgets. When writing, the widget values are
   * collected first and then saved to the default store or the given file.
   */
  void updateIni(boolean isRead, File file) {
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);

    if ( isRead ) {
      if ( file == null ) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    dialogInit.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", isRead);

    // The extra null argument is passed unchanged to DialogInit.
    dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);

    dialogInit.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", isRead);
    dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
    dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
    dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
    dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);

    dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
    dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);

    dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
    dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);

    dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);

    dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);

    if ( isRead == false ) {
      if ( file == null ) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // Loading may change the checkbox without firing its action listener, so the enabled state
      // is refreshed here to match the loaded value.
      updateEnabled();
    }
  }

  /**
   * The range file field and button are enabled exactly when the checkbox is selected. The
   * Generation Software radio listeners also call this, although the result depends only on the
   * checkbox.
   */
  private void updateEnabled() { 
    boolean enabled = jCheckBoxOpenFile.isSelected();
    jTextFieldOpenFile.setEnabled(enabled);
    jButtonOpenFile.setEnabled(enabled);
  }

  /**
   * Resets the result flag so a reused dialog does not report an earlier OK, and brings the
   * enabled state in line with the checkbox.
   */
  void initialize() {
    updateEnabled();

    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }

  String getOpenLas() {
    return jTextFieldOpenLas0.getText();
  }

  final int getCoordSystemNumber() {
    // For example, index 0 gives system 1 and index 8 gives system 9. If nothing is selected,
    // getSelectedIndex returns -1 and this returns 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /**
   * Tests the buttons in order and returns the first selected level. Both 2500 buttons return
   * 2500. If no button is selected, the case is logged and 2500 is still returned.
   */
  int getMapLevel() {
    if ( jRadioButtonMapLevel00250.isSelected() ) {
      return 250;
    } else if ( jRadioButtonMapLevel00500.isSelected() ) {
      return 500;
    } else if ( jRadioButtonMapLevel01000.isSelected() ) {
      return 1000;
    } else if ( jRadioButtonMapLevel02500Four.isSelected() ) {
      return 2500;  // 2500の4分割も地図情報レベル2500
    } else if ( jRadioButtonMapLevel02500.isSelected() ) {
      return 2500;
    } else {
      ErrorLog.println("LASToSheetLas0Dialog::getMapLevel unknown");
      return 2500;
    }
  }

  boolean isMapLevel2500Four() {
    return jRadioButtonMapLevel02500Four.isSelected();
  }

  boolean isGenerationSoftwareThis() {
    return jRadioButtonGenerationSoftwareThis.isSelected();
  }

  boolean isGenerationSoftwareOpen() {
    return jRadioButtonGenerationSoftwareOpen.isSelected();
  }

  boolean isOpenFile() {
    return jCheckBoxOpenFile.isSelected();
  }

  String getOpenFile() {
    return jTextFieldOpenFile.getText();
  }

  boolean isVariableLengthRecords() {
    return jCheckBoxVariableLengthRecords.isSelected();
  }

  String getSaveLas() {
    return jTextFieldSaveLas.getText();
  }

  /**
   * Each check returns false as soon as it fails, so later checks are skipped. The two SwingUtil
   * checks are passed the dialog title and a field label for their messages. The final test
   * compares the two paths as exact text, so "C:\a" and "C:\a\" count as different.
   */
  private boolean checkValid() {
    if ( SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas0) == false ) {
      return false;
    }

    if ( SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas) == false ) {
      return false;
    }

    if ( jTextFieldOpenLas0.getText().compareTo(jTextFieldSaveLas.getText()) == 0 ) {
      appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
      return false;
    }

    return true;
  }

  /**
   * Centres the dialog on the given frame, then keeps it inside the screen. For example, with the
   * frame at (100, 50) and size 1000x800, and the dialog at 400x300, the offset is (300, 250),
   * giving (400, 300). On a screen 1920 wide with the frame at x 1500, x becomes 1800 and is
   * clamped to 1920 - 400 = 1520. The dialog should be sized before this is called, because the
   * calculation uses getSize.
   */
  void setLocationToCenter(JFrame landFrame) {
      Dimension size = getSize();
      Dimension landFrameSize = landFrame.getSize();
      Dimension screenSize = getToolkit().getScreenSize();

      Point locationPt = landFrame.getLocation();
      locationPt.translate((landFrameSize.width - size.width)/2, (landFrameSize.height - size.height)/2);
      locationPt.x = Math.max(0, Math.min(locationPt.x, screenSize.width - getSize().width));
      locationPt.y = Math.max(0, Math.min(locationPt.y, screenSize.height - getSize().height));

      setLocation(locationPt.x, locationPt.y);
  }

  /**
   * On failure the dialog stays open for correction. On success the settings are saved to the
   * default store before isOK is set and the dialog is disposed.
   */
  private void processOk() {
    if ( checkValid() == false ) {
      return;
    }

    updateIni(false, null);

    isOK = true;

    dispose();
  }

  private void processCancel() {
    isOK = false;

    dispose();
  }

  /**
   * A null file means the save chooser was cancelled. Otherwise the current widget values are
   * written to the chosen file, and the dialog stays open.
   */
  private void processInitSave() {
    File fileSave = DialogInit.getFileSave(menuName, this);
    if ( fileSave != null ) {
      updateIni(false, fileSave);
    }
  }

  /**
   * Loads the chosen settings file into the widgets and refreshes the enabled state. A null file,
   * meaning the chooser was cancelled, changes nothing.
   */
  private void processInitOpen() {
    File fileOpen = DialogInit.getFileOpen(menuName, this);
    if ( fileOpen != null ) {
      updateIni(true, fileOpen);
    }
  }
}
