/*
 * A Swing panel that collects the options for writing checked data: the column format, whether a
 * check list or a confirmation list is written, the XY coordinate convention, how Z is written for
 * 2D points, and whether OK items are left out. The constructor builds the widgets in jbInit and
 * then loads the stored settings through updateIni(true, null). updateIni moves the selection
 * state of the eight radio buttons and the check box between the widgets and a DialogInit keyed by
 * the title. On a load it reads before the transfer, and on a save it writes after it.
 * updateEnabled links the controls: the skip-OK box depends on the content choice and on the flag
 * passed to initialize, and the Z choices depend on the X,Y,Z,C format.
 */
package ixdefen.main;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * Checkedデータの書き込み設定パネル
 */
public class CheckedWritePanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Key passed to DialogInit and to the settings file dialogs, so each panel title reads and
   * writes its own settings.
   */
  private String title;
  /**
   * Set only by initialize and false until then. So right after construction the skip-OK box is
   * disabled, because the constructor's load ends in updateEnabled.
   */
  private boolean hasCheckedOK;
  private AppMediator appMediator;

  private final JPanel jPanelMain = new JPanel();
  private final JPanel jPanelCoord = new JPanel();
  private final JRadioButton jRadioButtonCoordSurvey = new JRadioButton();
  private final ButtonGroup buttonGroupCoord = new ButtonGroup();
  private final JRadioButton jRadioButtonCoordMath = new JRadioButton();
  private final ButtonGroup buttonGroupUndef = new ButtonGroup();
  private final GridLayout gridLayout1 = new GridLayout();
  private final JPanel jPanelUndef = new JPanel();
  private final JRadioButton jRadioButtonUndefSpace = new JRadioButton();
  private final JRadioButton jRadioButtonUndefZero = new JRadioButton();
  private final GridLayout gridLayout2 = new GridLayout();
  private final GridLayout gridLayout3 = new GridLayout();
  private final JCheckBox jCheckBoxSkipOK = new JCheckBox();
  private final JPanel jPanelOption = new JPanel();
  private final GridLayout gridLayout4 = new GridLayout();
  private final JRadioButton jRadioButtonContentChecked = new JRadioButton();
  private final JRadioButton jRadioButtonContentConfirm = new JRadioButton();
  private final JPanel jPanelContent = new JPanel();
  private final ButtonGroup buttonGroupContent = new ButtonGroup();
  private final JPanel jPanelButton = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final GridLayout gridLayout5 = new GridLayout();
  private final JPanel jPanelFormat = new JPanel();
  private final GridLayout gridLayout6 = new GridLayout();
  private final JRadioButton jRadioButtonFormatXYZC = new JRadioButton();
  private final JRadioButton jRadioButtonFormatCXY = new JRadioButton();
  private final ButtonGroup buttonGroupFormat = new ButtonGroup();
  private final JButton jButtonHelp = new JButton("ヘルプ");

  private TitledBorder titledBorderCoord;
  private TitledBorder titledBorderUudef;
  private TitledBorder titledBorderContent;
  private TitledBorder titledBorderOption;
  private TitledBorder titledBorderFormat;

  public CheckedWritePanel(String titleKey, AppMediator appMediator) {
    this.title = titleKey;
    this.appMediator = appMediator;
    // A failure while building the widgets is only printed, and the constructor still goes on to
    // load the settings.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // This must run after jbInit, because updateIni reads and writes the widgets that jbInit has
    // just configured.
    this.updateIni(true, null);
  }

  private void jbInit() throws Exception {
    titledBorderCoord = new TitledBorder("");
    titledBorderUudef = new TitledBorder("");
    titledBorderContent = new TitledBorder("");
    titledBorderOption = new TitledBorder("");
    titledBorderFormat = new TitledBorder("");
    this.setBorder(BorderFactory.createEtchedBorder());
    jPanelCoord.setBorder(new TitledBorder(null, "XY座標値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCoord.setLayout(gridLayout1);
    // These setSelected calls give the starting choices (survey coordinates, blank Z, check list,
    // X,Y,Z,C) that are in place before the stored settings are loaded.
    jRadioButtonCoordSurvey.setSelected(true);
    jRadioButtonCoordSurvey.setText("測量座標");
    titledBorderCoord.setTitle("XY座標値");
    jRadioButtonCoordMath.setText("数学座標");
    gridLayout1.setColumns(1);
    gridLayout1.setRows(2);
    jPanelUndef.setBorder(new TitledBorder(null, "Z座標値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelUndef.setLayout(gridLayout2);
    titledBorderUudef.setTitle("Z座標値");
    jRadioButtonUndefSpace.setSelected(true);
    jRadioButtonUndefSpace.setText("２次元の場合、空白にする");
    jRadioButtonUndefZero.setText("２次元の場合、0.0にする");
    gridLayout2.setColumns(1);
    gridLayout2.setRows(2);
    gridLayout4.setRows(2);
    gridLayout4.setColumns(1);
    jRadioButtonContentChecked.setText("チェックリスト");
    jRadioButtonContentChecked
        .addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            jRadioButtonContentChecked_actionPerformed(event);
          }
        });
    jRadioButtonContentChecked.setSelected(true);
    jRadioButtonContentConfirm.setText("確認リスト");
    jRadioButtonContentConfirm
        .addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            jRadioButtonContentConfirm_actionPerformed(event);
          }
        });
    jPanelContent.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelContent.setLayout(gridLayout4);
    titledBorderContent.setTitle("内容");
    titledBorderOption.setTitle("その他");
    jPanelFormat.setBorder(new TitledBorder(null, "形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelFormat.setLayout(gridLayout6);
    titledBorderFormat.setTitle("形式");
    gridLayout6.setColumns(1);
    gridLayout6.setRows(2);
    jRadioButtonFormatXYZC.setSelected(true);
    jRadioButtonFormatXYZC.setText("X,Y,Z,C");
    jRadioButtonFormatXYZC.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        jRadioButtonFormatXYZC_actionPerformed(event);
      }
    });
    jRadioButtonFormatCXY.setText("C,X,Y");
    jRadioButtonFormatCXY.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        jRadioButtonFormatCXY_actionPerformed(event);
      }
    });
    // Each ButtonGroup makes its pair mutually exclusive, so selecting one button clears the
    // other.
    buttonGroupFormat.add(jRadioButtonFormatXYZC);
    buttonGroupFormat.add(jRadioButtonFormatCXY);
    buttonGroupContent.add(jRadioButtonContentChecked);
    buttonGroupContent.add(jRadioButtonContentConfirm);
    buttonGroupCoord.add(jRadioButtonCoordMath);
    buttonGroupCoord.add(jRadioButtonCoordSurvey);
    buttonGroupUndef.add(jRadioButtonUndefZero);
    buttonGroupUndef.add(jRadioButtonUndefSpace);
    jPanelFormat.add(jRadioButtonFormatXYZC, null);
    jPanelFormat.add(jRadioButtonFormatCXY, null);
    jPanelUndef.add(jRadioButtonUndefSpace, null);
    jPanelUndef.add(jRadioButtonUndefZero, null);
    jPanelCoord.add(jRadioButtonCoordSurvey, null);
    jPanelCoord.add(jRadioButtonCoordMath, null);
    jPanelContent.add(jRadioButtonContentChecked, null);
    jPanelContent.add(jRadioButtonContentConfirm, null);
    // Zero rows with one column stacks the sub-panels vertically in the order they are added
    // below.
    jPanelMain.setLayout(new GridLayout(0, 1, 0, 0));
    jPanelMain.add(jPanelFormat);
    jPanelMain.add(jPanelContent);
    jPanelMain.add(jPanelCoord);
    jPanelMain.add(jPanelUndef);
    gridLayout3.setRows(2);
    gridLayout3.setColumns(1);
    jCheckBoxSkipOK.setText("OK項目は出力しない");
    jPanelOption.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelOption.setLayout(gridLayout3);
    jPanelOption.add(jCheckBoxSkipOK, null);
    jPanelMain.add(jPanelOption);
    // The option panel's grid has two rows and one column, so the button row sits under the check
    // box. Its own default GridLayout puts the save, open and help buttons side by side in one
    // row.
    jPanelOption.add(jPanelButton);
    jPanelButton.setLayout(gridLayout5);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        jButtonInitSave_actionPerformed(event);
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        jButtonInitOpen_actionPerformed(event);
      }
    });
    jPanelButton.add(jButtonInitSave, null);
    jPanelButton.add(jButtonInitOpen, null);

    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("CheckedWritePanel");
      }
    });
    jPanelButton.add(jButtonHelp);

    this.add(jPanelMain, null);
  }

  /**
   * With isLoad true, settings are read from the default source, or from the given file together
   * with the land report, and then pushed into the widgets. With isLoad false, the widgets' states
   * are collected first and written afterwards. The read has to come before the updateIni calls,
   * and the save after them, or stale values would be transferred.
   */
  public void updateIni(boolean isLoad, File file)
  {
    DialogInit dialog = new DialogInit(title);
    if(isLoad)
    {
      if(file==null)
        dialog.readFile();
      else
        dialog.readFile(file.getAbsolutePath(), appMediator.getLandReport());
    }
    dialog.updateIni(this.jRadioButtonFormatXYZC, isLoad);
    dialog.updateIni(this.jRadioButtonFormatCXY, isLoad);
    dialog.updateIni(this.jRadioButtonContentChecked, isLoad);
    dialog.updateIni(this.jRadioButtonContentConfirm, isLoad);
    dialog.updateIni(this.jRadioButtonCoordSurvey, isLoad);
    dialog.updateIni(this.jRadioButtonCoordMath, isLoad);
    dialog.updateIni(this.jRadioButtonUndefSpace, isLoad);
    dialog.updateIni(this.jRadioButtonUndefZero, isLoad);
    dialog.updateIni(this.jCheckBoxSkipOK, isLoad);
    // The enabled state is refreshed only after a load, because loading can change selections and
    // saving cannot.
    if (!isLoad)
    {
      if(file==null)
        dialog.saveFile();
      else
        dialog.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
    }
    else
      updateEnabled();
  }

  /**
   * Example: with 確認リスト selected, the skip box is disabled whatever hasCheckedOK is. With チェックリスト
   * selected and hasCheckedOK false, it is also disabled. Choosing C,X,Y disables both Z buttons
   * but keeps their selection, so switching back to X,Y,Z,C restores it.
   */
  private void updateEnabled() {
    if(jRadioButtonContentChecked.isSelected())
      jCheckBoxSkipOK.setEnabled(hasCheckedOK);
    else
      jCheckBoxSkipOK.setEnabled(false);
    this.jRadioButtonUndefSpace.setEnabled(jRadioButtonFormatXYZC.isSelected());
    this.jRadioButtonUndefZero.setEnabled(jRadioButtonFormatXYZC.isSelected());
  }

  /**
   * The caller supplies the flag that decides whether skipping OK items can be offered, and the
   * controls are refreshed at once to match.
   */
  public void initialize(boolean hasCheckedOK)
  {
    this.hasCheckedOK = hasCheckedOK;
    updateEnabled();
  }

  /**
   * Every combination of choices is accepted.
   */
  boolean checkValid()
  {
    return true;
  }

  boolean isFormatXYZC()
  {
    return jRadioButtonFormatXYZC.isSelected();
  }

  boolean isContentChecked()
  {
    return jRadioButtonContentChecked.isSelected();
  }

  boolean isCoordSurvey()
  {
    return jRadioButtonCoordSurvey.isSelected();
  }

  /**
   * Returns the selection even while the Z buttons are disabled under C,X,Y format, unlike
   * isSkipOK.
   */
  boolean isUndefSpace()
  {
    return this.jRadioButtonUndefSpace.isSelected();
  }

  /**
   * A disabled box counts as unchecked. For example, if the box is ticked and 確認リスト is then
   * chosen, this returns false while the tick itself is kept.
   */
  boolean isSkipOK()
  {
    if(jCheckBoxSkipOK.isEnabled())
      return jCheckBoxSkipOK.isSelected();
    else
      return false;
  }

  /**
   * 形式XYZCラジオボタン、行メソッド
   * @param event ActionEvent
   */
  private void jRadioButtonFormatXYZC_actionPerformed(ActionEvent event) {
    // Each radio button handler only refreshes the enabled state, so the dependent controls follow
    // the new choice immediately.
    updateEnabled();
  }

  /**
   * 形式CXYラジオボタン、行メソッド
   * @param event ActionEvent
   */
  private void jRadioButtonFormatCXY_actionPerformed(ActionEvent event) {
    updateEnabled();
  }

  /**
   * 内容チェックリストラジオボタン、行メソッド
   * @param event ActionEvent
   */
  private void jRadioButtonContentChecked_actionPerformed(ActionEvent event) {
    // Switching the content choice can enable or disable the skip-OK box, depending also on
    // hasCheckedOK.
    updateEnabled();
  }

  /**
   * 内容確認リストラジオボタン、行メソッド
   * @param event ActionEvent
   */
  private void jRadioButtonContentConfirm_actionPerformed(ActionEvent event) {
    updateEnabled();
  }

  /**
   * 設定を保存ボタン、行メソッド
   * @param event ActionEvent
   */
  private void jButtonInitSave_actionPerformed(ActionEvent event) {
    // A null result, meaning no file was chosen, leaves the settings unsaved. Otherwise the
    // current widget states are written to that file.
    File file = DialogInit.getFileSave(title, this);
    if(file!=null)
     this.updateIni(false, file);
  }

  /**
   * 設定を開くボタン、行メソッド
   * @param event ActionEvent
   */
  private void jButtonInitOpen_actionPerformed(ActionEvent event) {
    // When a file is chosen, its settings replace the widget states and the enabled state is
    // refreshed through updateIni. A null result leaves everything unchanged.
    File file = DialogInit.getFileOpen(title, this);
    if(file!=null)
     this.updateIni(true, file);
  }
}
