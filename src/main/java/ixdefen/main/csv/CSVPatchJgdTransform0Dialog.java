/*
 * Collects the settings for a coordinate-correction run over delimited text files in a modal Swing
 * dialog: the input folder, the input extension, the X/Y/Z column indices, the header row count, a
 * .out correction file, the correction category, the grid spacing and the output path. The
 * constructor builds the layout in jbInit, fills the three column combo boxes, then loads the last
 * saved values through updateIni(true, null). A caller runs initialize, shows the dialog (which
 * blocks because it is modal), then reads isOK and the package-private getters. OK validates
 * through checkValid, writes the current values back to the default settings store and disposes;
 * Cancel only disposes. The settings save and open buttons run the same updateIni against a file
 * the user picks.
 */
package ixdefen.main.csv;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * The dialog owns its widgets; callers read its state only through the getters below, after the
 * dialog has closed.
 */
class CSVPatchJgdTransform0Dialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * The mediator supplies three things: the main frame that parents the file choosers, the report
   * passed to settings file reads and writes, and the warning dialog used by checkValid.
   */
  private AppMediator am = null;

  /**
   * Set to true only by processButtonOk after validation passes. initialize and Cancel set it to
   * false. Closing the window any other way leaves the value unchanged, so it stays false if
   * initialize ran first.
   */
  private boolean isOK;
  /**
   * The selected position in each of these three combo boxes is returned as a column index by
   * getColumnIndexX/Y/Z.
   */
  private final JComboBox  jComboBoxColumnNumberX = new JComboBox();
  private final JComboBox  jComboBoxColumnNumberY = new JComboBox();
  private final JComboBox  jComboBoxColumnNumberZ = new JComboBox();
  private final JTextField jTextFieldOpenAny = new JTextField();
  private final JTextField jTextFieldSaveAny = new JTextField();
  private final JPanel     jPanelCenter = new JPanel();
  private final JPanel     jPanelSouth = new JPanel();
  private final JButton    jButtonOK = new JButton();
  private final JButton    jButtonCancel = new JButton();
  private final JPanel     jPanelOpenAny = new JPanel();
  private final JButton    jButtonOpenAny = new JButton();
  private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
  private final BorderLayout bl_jPanelSaveAny = new BorderLayout();
  private final JButton    jButtonSaveAny = new JButton();
  private final JPanel     jPanelSaveAny = new JPanel();
  private final JButton    jButtonInitSave = new JButton();
  private final JButton    jButtonInitOpen = new JButton();
  private final GridLayout gl_jPanelColumnNumberX = new GridLayout();
  private final JPanel     jPanelColumnNumberX = new JPanel();
  private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
  private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
  private final JRadioButton jRadioButtonExtensionDat = new JRadioButton();
  /**
   * The three extension radio buttons share this group, so at most one of them is selected.
   */
  private final ButtonGroup buttonGroupExtension = new ButtonGroup();
  private final JPanel jPanelColumnNumberY = new JPanel();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JLabel  jLabelSpace0 = new JLabel("");
  private final JPanel  jPanelHeaderRow = new JPanel();
  private final JRadioButton jRadioButtonHeaderRow0 = new JRadioButton("0");
  private final JRadioButton jRadioButtonHeaderRow1 = new JRadioButton("1");
  private final JRadioButton jRadioButtonHeaderRow2 = new JRadioButton("2");
  private final JRadioButton jRadioButtonHeaderRow3 = new JRadioButton("3");
  private final ButtonGroup  buttonGroupHeaderRow = new ButtonGroup();
  private final JPanel       jPanelColumnNumberZ = new JPanel();
  private final JPanel       jPanelOpenOut = new JPanel();
  private final JTextField   jTextFieldOpenOut = new JTextField();
  private final JButton      jButtonOpenOut = new JButton();
  private final JLabel       jLabelSpace1 = new JLabel("");
  private final JPanel       jPanelExtension_new = new JPanel();
  private final JPanel       jPanelCorrectionCategory = new JPanel();
  private final JRadioButton jRadioButtonCorrectionCategoryXy = new JRadioButton("補正区分: 水平成分のみ");
  private final JRadioButton jRadioButtonCorrectionCategoryZz = new JRadioButton("補正区分: 標高成分のみ");
  private final JPanel       jPanelGridSize = new JPanel();
  private final JRadioButton jRadioButtonGridSize0005000 = new JRadioButton("50m");
  private final JRadioButton jRadioButtonGridSize0010000 = new JRadioButton("100m");
  private final JRadioButton jRadioButtonGridSize0020000 = new JRadioButton("200m");
  private final JRadioButton jRadioButtonGridSize0050000 = new JRadioButton("500m");
  private final JRadioButton jRadioButtonGridSize0100000 = new JRadioButton("1000m");
  private final ButtonGroup  buttonGroupGridSize = new ButtonGroup();
  private final ButtonGroup  buttonGroupCorrectionCategory = new ButtonGroup();

  /**
   * The title also keys the default settings store in updateIni, so dialogs built with different
   * titles keep separate saved values.
   */
  CSVPatchJgdTransform0Dialog(String title, AppMediator am) {
    setTitle(title);
    this.am = am;

    // If jbInit throws, the stack trace is printed and construction continues with a partly built
    // layout.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The combo boxes must hold their items before updateIni loads saved selections into them;
    // otherwise there would be nothing to select.
    SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberX);
    SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberY);
    SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberZ);

    // Loads from the default settings store, which overrides the hard-coded defaults that jbInit
    // selected.
    updateIni(true, null);
  }

//*********************************************************************************************************************************************************************
  private void jbInit() throws Exception {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonOk();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    // Because the dialog is modal, setVisible(true) blocks the caller until dispose, which is what
    // lets the caller read isOK and the getters afterwards.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });
    jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenAny.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
        new Color(255, 255, 255),
        new Color(160, 160, 160)),
        "テキストファイル（入力フォルダ）1行にひとつのXYZ座標",
        TitledBorder.LEADING,
        TitledBorder.TOP,
        null,
        new Color(0, 0, 0)));
    jPanelOpenAny.setLayout(bl_jPanelOpenAny);
    jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Opens a file chooser parented on the main frame and writes the chosen path into the
        // input text field.
        DialogOpen.selectOpenAny(false, jTextFieldOpenAny, am.getLandFrame());
      }
    });
    // Twelve rows in one column, matching the twelve components added below. A thirteenth add
    // would make GridLayout compute (13+11)/12 = 2 columns and reflow the whole panel.
    jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
    jButtonOpenAny.setText("選択...");
    jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
    jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenAny);
    
    buttonGroupExtension.add(jRadioButtonExtensionCsv);
    // Hard-coded default, used only when no saved value overrides it.
    jRadioButtonExtensionCsv.setSelected(true);
    jRadioButtonExtensionCsv.setText(".csv");
    // Each extension button calls updateEnabled so that components that depend on the extension
    // can be refreshed when it changes.
    jRadioButtonExtensionCsv.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    buttonGroupExtension.add(jRadioButtonExtensionTxt);
    jRadioButtonExtensionTxt.setText(".txt");
    jRadioButtonExtensionTxt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    buttonGroupExtension.add(jRadioButtonExtensionDat);
    jRadioButtonExtensionDat.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });

    jPanelExtension_new.setBorder(new TitledBorder(null, "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelExtension_new);
    // Zero rows lets GridLayout derive the row count. With five columns, the three extension
    // buttons fill one row and leave two empty cells.
    jPanelExtension_new.setLayout(new GridLayout(0, 5, 0, 0));
    jPanelExtension_new.add(jRadioButtonExtensionCsv, null);
    jPanelExtension_new.add(jRadioButtonExtensionTxt, null);
    jPanelExtension_new.add(jRadioButtonExtensionDat, null);
    jRadioButtonExtensionDat.setText(".dat");
    jTextFieldSaveAny.setHorizontalAlignment(JTextField.LEFT);
    jButtonSaveAny.setText("選択...");
    jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveAny(false, jTextFieldSaveAny, am.getLandFrame());
      }
    });
    // A single-column grid makes the combo box stretch across the full panel width.
    gl_jPanelColumnNumberX.setColumns(1);
    jPanelColumnNumberX.setBorder(
        new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標値の列X（数学X、測量Y、東西）",
        TitledBorder.LEADING,
        TitledBorder.TOP,
        null,
        new Color(0, 0, 0)));
    jPanelColumnNumberX.setLayout(gl_jPanelColumnNumberX);
    jPanelCenter.add(jPanelColumnNumberX);
    jPanelColumnNumberX.add(jComboBoxColumnNumberX);
    jPanelColumnNumberY.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標値の列Y（数学Y、測量X、南北）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelColumnNumberY);
    // Rows set to 0 means the row count is derived from the number of components, here one.
    GridLayout gridLayout = new GridLayout();
    gridLayout.setColumns(1);
    gridLayout.setRows(0);
    jPanelColumnNumberY.setLayout(gridLayout);
    jPanelColumnNumberY.add(jComboBoxColumnNumberY);
    jPanelSaveAny.setBorder(
        new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "テキストファイル(.csv .txt .dat)出力",
        TitledBorder.LEADING,
        TitledBorder.TOP,
        null,
        new Color(0, 0, 0)));
    
    jPanelSaveAny.setLayout(bl_jPanelSaveAny);
    jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
    jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
    jPanelColumnNumberZ.setBorder(
        new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高値の列Z", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelColumnNumberZ);
    GridLayout gridLayout2 = new GridLayout();
    gridLayout2.setColumns(1);
    gridLayout2.setRows(0);
    jPanelColumnNumberZ.setLayout(gridLayout2);
    jPanelColumnNumberZ.add(jComboBoxColumnNumberZ);
    jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelHeaderRow);
    GridLayout gridLayout4 = new GridLayout();
    // Four columns put the header choices 0 to 3 on one row.
    gridLayout4.setColumns(4);
    gridLayout4.setRows(0);
    jPanelHeaderRow.setLayout(gridLayout4);
    buttonGroupHeaderRow.add(jRadioButtonHeaderRow0);
    // The default is no header rows, matching the fallback value returned by getHeaderRow.
    jRadioButtonHeaderRow0.setSelected(true);
    jPanelHeaderRow.add(jRadioButtonHeaderRow0);
    buttonGroupHeaderRow.add(jRadioButtonHeaderRow1);
    jPanelHeaderRow.add(jRadioButtonHeaderRow1);
    buttonGroupHeaderRow.add(jRadioButtonHeaderRow2);
    jPanelHeaderRow.add(jRadioButtonHeaderRow2);
    buttonGroupHeaderRow.add(jRadioButtonHeaderRow3);
    jPanelHeaderRow.add(jRadioButtonHeaderRow3);
    // This empty label takes one grid cell and works as a vertical gap before the .out file
    // section.
    jPanelCenter.add(jLabelSpace0);
    jPanelOpenOut.setLayout(new BorderLayout());
    jPanelOpenOut.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "PatchJGD HV から出力された .out ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenOut);
    jTextFieldOpenOut.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenOut.add(jTextFieldOpenOut, BorderLayout.CENTER);
    jButtonOpenOut.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Picks the .out file and writes its path into jTextFieldOpenOut, which getOpenOut returns
        // as typed.
        DialogOpen.selectOpenOut(true, jTextFieldOpenOut, am.getLandFrame());
      }
    });
    jButtonOpenOut.setText("選択...");
    jPanelOpenOut.add(jButtonOpenOut, BorderLayout.EAST);
    jPanelCorrectionCategory.setBorder(new TitledBorder(null, "補正区分", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelCorrectionCategory);
    jPanelCorrectionCategory.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupCorrectionCategory.add(jRadioButtonCorrectionCategoryXy);
    // The horizontal-only category is the default. The two category buttons share a group, so at
    // most one is selected.
    jRadioButtonCorrectionCategoryXy.setSelected(true);
    jPanelCorrectionCategory.add(jRadioButtonCorrectionCategoryXy);
    buttonGroupCorrectionCategory.add(jRadioButtonCorrectionCategoryZz);
    jPanelCorrectionCategory.add(jRadioButtonCorrectionCategoryZz);
    jPanelGridSize.setBorder(new TitledBorder(null, "グリッドの間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelGridSize);
    jPanelGridSize.setLayout(new GridLayout(0, 5, 0, 0));
    buttonGroupGridSize.add(jRadioButtonGridSize0005000);
    jPanelGridSize.add(jRadioButtonGridSize0005000);
    buttonGroupGridSize.add(jRadioButtonGridSize0010000);
    // The default spacing is 100 m, the same value getGridSize returns when no button is selected.
    jRadioButtonGridSize0010000.setSelected(true);
    jPanelGridSize.add(jRadioButtonGridSize0010000);
    buttonGroupGridSize.add(jRadioButtonGridSize0020000);
    jPanelGridSize.add(jRadioButtonGridSize0020000);
    buttonGroupGridSize.add(jRadioButtonGridSize0050000);
    jPanelGridSize.add(jRadioButtonGridSize0050000);
    buttonGroupGridSize.add(jRadioButtonGridSize0100000);
    jPanelGridSize.add(jRadioButtonGridSize0100000);
    jPanelCenter.add(jLabelSpace1);
    // The output panel was configured earlier but is added last, so the output path appears at the
    // bottom of the grid.
    jPanelCenter.add(jPanelSaveAny);
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    jButtonHelp.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // The help topic is looked up by this literal class-name string, so renaming the class
        // does not change the topic.
        DialogHelp.processHelp("CSVPatchJgdTransform0Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

  }

//**********************************************************************************************************************************************************************
  private void updateIni(boolean bLoad, File filePath) {
    DialogInit dini = new DialogInit(this.getTitle());

    if (bLoad) {
      // Reading must finish before the per-component calls so that they see the loaded values.
      if (filePath == null)
        dini.readFile();
      else
        dini.readFile(filePath.getAbsolutePath(), am.getLandReport());
    }
    
    // Each call below passes the same bLoad, so the list of keys below is the complete set of
    // values that is saved and restored.
    dini.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", bLoad);
    
    dini.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", bLoad);
    dini.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", bLoad);
    dini.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", bLoad);
    dini.updateIni(jComboBoxColumnNumberX, "jComboBoxColumnNumberX", null, bLoad);
    dini.updateIni(jComboBoxColumnNumberY, "jComboBoxColumnNumberY", null, bLoad);
    dini.updateIni(jComboBoxColumnNumberZ, "jComboBoxColumnNumberZ", null, bLoad);
    
    dini.updateIni(jRadioButtonHeaderRow0, "jRadioButtonHeaderRow0", bLoad);
    dini.updateIni(jRadioButtonHeaderRow1, "jRadioButtonHeaderRow1", bLoad);
    dini.updateIni(jRadioButtonHeaderRow2, "jRadioButtonHeaderRow2", bLoad);
    dini.updateIni(jRadioButtonHeaderRow3, "jRadioButtonHeaderRow3", bLoad);
    
    dini.updateIni(jTextFieldOpenOut, "jTextFieldOpenOut", bLoad);
    
    dini.updateIni(jRadioButtonCorrectionCategoryXy, "jRadioButtonCorrectionCategoryXy", bLoad);
    dini.updateIni(jRadioButtonCorrectionCategoryZz, "jRadioButtonCorrectionCategoryZz", bLoad);
    
    dini.updateIni(jRadioButtonGridSize0005000, "jRadioButtonGridSize0005000", bLoad);
    dini.updateIni(jRadioButtonGridSize0010000, "jRadioButtonGridSize0010000", bLoad);
    dini.updateIni(jRadioButtonGridSize0020000, "jRadioButtonGridSize0020000", bLoad);
    dini.updateIni(jRadioButtonGridSize0050000, "jRadioButtonGridSize0050000", bLoad);
    dini.updateIni(jRadioButtonGridSize0100000, "jRadioButtonGridSize0100000", bLoad);
    
    dini.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", bLoad);
    
    // Saving happens only after every component has been copied into dini. The load path instead
    // refreshes dependent components, because the loaded radio selections may differ from the ones
    // shown before.
    if (!bLoad) {
      if (filePath == null)
        dini.saveFile();
      else
        dini.saveFile(filePath.getAbsolutePath(), am.getLandReport());
    } else {
      // 変動コンポーネントの更新
      updateEnabled();
    }
  }

//*********************************************************************************************************************************************************************
  private void updateEnabled() {
  }

//***********************************************************************************************************************************************************************
  void initialize() {
    // Call this before each showing, so that an OK from an earlier showing is not read as the
    // result of this one.
    updateEnabled();
    isOK = false;
  }

//***********************************************************************************************************************************************************************
  boolean isOK()              { return isOK; }
  String  getOpenAny()        { return jTextFieldOpenAny.getText(); }
  boolean isExtensionCsv()    { return jRadioButtonExtensionCsv.isSelected(); }
  boolean isExtensionTxt()    { return jRadioButtonExtensionTxt.isSelected(); }
  boolean isExtensionDat()    { return jRadioButtonExtensionDat.isSelected(); }
  
  /**
   * The zero-based position in the combo box, or -1 when nothing is selected, as JComboBox
   * reports.
   */
  int    getColumnIndexX()    { return jComboBoxColumnNumberX.getSelectedIndex(); }
  int    getColumnIndexY()    { return jComboBoxColumnNumberY.getSelectedIndex(); }
  int    getColumnIndexZ()    { return jComboBoxColumnNumberZ.getSelectedIndex(); }
  
  /**
   * Maps the selected button to 0 to 3 header rows. If no button in the group is selected, for
   * example after loading settings where every button is false, it logs an error and falls back to
   * 0.
   */
  int    getHeaderRow()       {
    if      (jRadioButtonHeaderRow0.isSelected()) return 0;
    else if (jRadioButtonHeaderRow1.isSelected()) return 1;
    else if (jRadioButtonHeaderRow2.isSelected()) return 2;
    else if (jRadioButtonHeaderRow3.isSelected()) return 3;
    else ErrorLog.println("CSVPatchJgdTransform0Dialog::getHeaderRow unknown");
    
    return 0;
  }
  
  String getOpenOut() { return jTextFieldOpenOut.getText(); }
  
  boolean isCorrectionCategoryXy() { return jRadioButtonCorrectionCategoryXy.isSelected(); }
  boolean isCorrectionCategoryZz() { return jRadioButtonCorrectionCategoryZz.isSelected(); }
  
  /**
   * Returns the spacing in metres from the selected button, for example 500m gives 500.0. If none
   * is selected it logs an error and returns the 100.0 default.
   */
  double getGridSize() {
    if      (jRadioButtonGridSize0005000.isSelected()) return 50.0;
    else if (jRadioButtonGridSize0010000.isSelected()) return 100.0;
    else if (jRadioButtonGridSize0020000.isSelected()) return 200.0;
    else if (jRadioButtonGridSize0050000.isSelected()) return 500.0;
    else if (jRadioButtonGridSize0100000.isSelected()) return 1000.0;
    else ErrorLog.println("CSVPatchJgdTransform0Dialog::getGridSize unknown");
    
    return 100.0;
  }
  
  String getSaveAny() { return jTextFieldSaveAny.getText(); }
  
  /**
   * The checks run in order and stop at the first failure: the input path, then the output path,
   * each through SwingUtil.checkString with its field label, then the same-folder check. Only the
   * input and output fields are checked here.
   */
  private boolean checkValid() {
    if (!SwingUtil.checkString(this.getTitle(), "CSV形式のファイル入力", jTextFieldOpenAny))
      return false;
    if (!SwingUtil.checkString(this.getTitle(), "CSV形式ファイル出力", jTextFieldSaveAny))
      return false;
    // compareTo == 0 is an exact, case-sensitive string match. For example, "C:\a" and "C:\a\"
    // count as different and pass this check.
    if (jTextFieldOpenAny.getText().compareTo(jTextFieldSaveAny.getText()) == 0) {
      am.showWarningDialog("CSV形式の入力フォルダと出力フォルダが同じです");
      return false;
    }

    return true;
  }

//***********************************************************************************************************************************************************************
  void setLocationToCenter(JFrame jFrame) {
    Dimension dL = this.getSize(), dMf = jFrame.getSize();
    Dimension dS = this.getToolkit().getScreenSize(); // 画面サイズ

    Point pMf = jFrame.getLocation();
    pMf.translate((dMf.width - dL.width) / 2, (dMf.height - dL.height) / 2);
    // When the dialog is wider than the screen, the min term is negative, so max pins the dialog
    // to 0 and keeps its top-left corner visible. The same applies to y.
    pMf.x = Math.max(0, Math.min(pMf.x, dS.width - this.getSize().width));
    pMf.y = Math.max(0, Math.min(pMf.y, dS.height - this.getSize().height));
    this.setLocation(pMf.x, pMf.y);
  }

//***********************************************************************************************************************************************************************
  private void processButtonOk() {
    if (!checkValid())
      return;
    
    updateIni(false, null); // 現在値をini に保存する

    isOK = true;
    dispose();
  }

//***********************************************************************************************************************************************************************
  private void processButtonCancel() {
    // Nothing is saved to the store. The edited values stay in this instance's components, so
    // showing the same dialog again shows them.
    isOK = false;
    dispose();
  }

//***********************************************************************************************************************************************************************
  private void processButtonInitSave() {
    // Saving happens only when a file is chosen; a null result leaves the store and the components
    // untouched.
    File filePath = DialogInit.getFileSave(this.getTitle(), this);
    if (filePath != null)
      updateIni(false, filePath); // 現在値をファイルに保存する
  }

//***********************************************************************************************************************************************************************
  private void processButtonInitOpen() {
    // Loading from the chosen file overwrites every component listed in updateIni and then
    // refreshes the dependent components.
    File filePath = DialogInit.getFileOpen(this.getTitle(), this);
    if (filePath != null)
      updateIni(true, filePath); // ファイルから読み込んでダイアログを初期化する
  }

}
