/*
 * Shows a settings panel for opening TIN files: whether the TIN is shown, back-face culling,
 * ortho-image texturing at low or high resolution, a downward elevation offset, and a detail
 * report. The constructor builds the widgets with their defaults, then loads stored values over
 * them through updateIni. The same updateIni saves the widget states when its flag is false, from
 * the save button or from outside code. Callers read the final choices through the is/get
 * accessors, which read the live widget state, so the results always match what is currently on
 * screen.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/**---------------------------------------------------------------------
 * TIN読込設定
 * ---------------------------------------------------------------------*/
public class TINOpenTxt0Panel extends JPanel {

  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** タイトル */
  private String title;
  
  /** 動作のクラス名 */
  private String classNameAction;

  /** ファイルチューザー（設定読込/保存でも使用する） */
  private JFileChooser jFileChooser;

  /** アプリメディエータ */
  private AppMediator appMediator;

  private final JCheckBox jCheckBoxShowTin = new JCheckBox();
  private final JCheckBox jCheckBoxTextureMap = new JCheckBox();
  private final JPanel jPanelMain = new JPanel();
  private final JRadioButton jRadioButtonTextureLow = new JRadioButton("低解像度");
  private final JRadioButton jRadioButtonTextureHigh = new JRadioButton("高解像度");
  private final ButtonGroup buttonGroupTexture = new ButtonGroup();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JCheckBox jCheckBoxCullBack = new JCheckBox("Back-face culling、裏面カリング、裏面を表示しない（デフォルトはON）");
  private final JPanel jPanelShowTin = new JPanel();
  private final JPanel jPanelCullBack = new JPanel();
  private final JPanel jPanelTexture = new JPanel();
  private final JPanel jPanelOffset = new JPanel();
  private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
  private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
  private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
  private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
  private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
  private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
  private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
  private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
  private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
  private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
  private final ButtonGroup buttonGroupOffset = new ButtonGroup();
  private final JPanel jPanelReportDetail = new JPanel();
  private final JCheckBox jCheckBoxReportDetail = new JCheckBox("三角形の構成をレポート");

  /**---------------------------------------------------------------------
   * コンストラクタ
   * @param title         タイトル
   * @param classNameAction 動作のクラス名
   * @param file          読込ファイル
   * @param jFileChooser  ファイルチューザー（設定読込/保存でも使用する）
   * @param appMediator   アプリメディエータ
   * ---------------------------------------------------------------------*/
  public TINOpenTxt0Panel(
      String        title,
      String        classNameAction,
      File          file,
      JFileChooser  jFileChooser,
      AppMediator   appMediator
  ) {
    // 最初にこれを設定する
    this.title      = title;
    // The fields must be set before jbInit and updateIni, because updateIni builds its DialogInit
    // from title and classNameAction and uses jFileChooser and appMediator.
    this.classNameAction = classNameAction;
    this.jFileChooser = jFileChooser;
    this.appMediator = appMediator;

    // An exception from layout is only printed, so construction still goes on to load settings
    // into whatever widgets were built.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // This runs after jbInit so stored values overwrite the defaults set there; with a null file
    // the panel's own settings file is read instead of a chosen one.
    updateIni(true, file);
  }

  /**---------------------------------------------------------------------
   * initialize
   * ---------------------------------------------------------------------*/
  private void jbInit() throws Exception {
    this.setBorder(BorderFactory.createEtchedBorder());
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    
    jPanelMain.setBorder(BorderFactory.createEtchedBorder());
    
    this.add(jPanelMain);
    jPanelMain.setLayout(new BorderLayout(0, 0));
    
    JPanel panelCenter = new JPanel();
    jPanelMain.add(panelCenter, BorderLayout.CENTER);
    // There are five rows, one for each titled group added below: show TIN, culling, texture,
    // offset and report.
    panelCenter.setLayout(new GridLayout(5, 0, 0, 0));
    jPanelShowTin.setBorder(new TitledBorder(null, "3D表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panelCenter.add(jPanelShowTin);
    jPanelShowTin.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelShowTin.add(jCheckBoxShowTin);
    // Toggling show-TIN calls updateEnabled, which only looks at the texture check box, so this
    // listener changes no enabled state.
    jCheckBoxShowTin.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TINOpenTxt0Panel.this.updateEnabled();
      }
    });
    // setSelected does not fire ActionEvents, so default states set here do not run the listeners;
    // the final updateEnabled in updateIni covers that.
    jCheckBoxShowTin.setSelected(true);
    jCheckBoxShowTin.setText("TINを表示する");
    jPanelCullBack.setBorder(new TitledBorder(null, "Back-face culling", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panelCenter.add(jPanelCullBack);
    jPanelCullBack.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCullBack.add(jCheckBoxCullBack);
    jCheckBoxCullBack.setSelected(true);
    jPanelTexture.setBorder(new TitledBorder(null, "オルソ画像貼り付け", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panelCenter.add(jPanelTexture);
    // With three columns, the texture check box and its two radio buttons sit in one row.
    jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));
    jPanelTexture.add(jCheckBoxTextureMap);
    // Unchecking texture mapping disables both resolution radio buttons; checking it enables them
    // again.
    jCheckBoxTextureMap.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		TINOpenTxt0Panel.this.updateEnabled();
    	}
    });
    jCheckBoxTextureMap.setText("オルソ貼り付け");
    buttonGroupTexture.add(jRadioButtonTextureLow);
    jPanelTexture.add(jRadioButtonTextureLow);
    // Low resolution is the default. The high button still has a state of its own, but it only
    // matters while texture mapping is checked.
    jRadioButtonTextureLow.setSelected(true);
    jPanelTexture.add(jRadioButtonTextureHigh);
    buttonGroupTexture.add(jRadioButtonTextureHigh);
    jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelCenter.add(jPanelOffset);
    // Ten columns place all ten offset choices in a single row.
    jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
    buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
    jPanelOffset.add(jRadioButtonOffsetMinus000000);
    buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
    jPanelOffset.add(jRadioButtonOffsetMinus000010);
    buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
    jPanelOffset.add(jRadioButtonOffsetMinus000020);
    buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
    jPanelOffset.add(jRadioButtonOffsetMinus000050);
    buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
    // -0.1 m is the default offset, as the panel title states; getOffsetMeter maps this button to
    // -0.1.
    jRadioButtonOffsetMinus000100.setSelected(true);
    jPanelOffset.add(jRadioButtonOffsetMinus000100);
    buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
    jPanelOffset.add(jRadioButtonOffsetMinus000200);
    buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
    jPanelOffset.add(jRadioButtonOffsetMinus000500);
    buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
    jPanelOffset.add(jRadioButtonOffsetMinus001000);
    buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
    jPanelOffset.add(jRadioButtonOffsetMinus002000);
    buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
    jPanelOffset.add(jRadioButtonOffsetMinus005000);
    jPanelReportDetail.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "レポート", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelCenter.add(jPanelReportDetail);
    jPanelReportDetail.setLayout(new GridLayout(1, 0, 0, 0));
    jCheckBoxReportDetail.setSelected(true);
    jPanelReportDetail.add(jCheckBoxReportDetail);
    
    JPanel panelSouth = new JPanel();
    jPanelMain.add(panelSouth, BorderLayout.SOUTH);
    
    JButton buttonSave = new JButton();
    buttonSave.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		// Saving asks for a target file first and writes only when one is returned.
    		TINOpenTxt0Panel.this.processInitSave();
    	}
    });
    buttonSave.setText("設定を保存");
    panelSouth.add(buttonSave);
    
    JButton buttonOpen = new JButton();
    buttonOpen.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		TINOpenTxt0Panel.this.processInitOpen();
    	}
    });
    buttonOpen.setText("設定を開く");
    panelSouth.add(buttonOpen);

    panelSouth.add(jButtonHelp);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The key string names the help topic for this panel.
        DialogHelp.processHelp("TINOpenTxt0Panel");
      }
    });
  }
  
  /**---------------------------------------------------------------------
   * initSeetings
   * @param read         true:読込、false：保存
   * @param file         読込保存ファイル、nullのときは設定ファイル
   * ---------------------------------------------------------------------*/
  public void updateIni(boolean read, File file) {
    // Each call makes a fresh DialogInit, so a read or a save starts from the file named by the
    // arguments, not from state left by an earlier call.
    DialogInit init = new DialogInit(title, classNameAction);

    // The file must be read before the widget calls below, because in read mode each of them
    // copies a stored value into its widget.
    if (read) {
      if (file == null) {
        init.readFile();
      } else {
        // A chosen file is read by absolute path, and the land report is passed along so the read
        // can be reported.
        init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // The same key list serves both directions, so a widget added to the panel needs a line here
    // to be read and saved.
    init.updateIniForOpen(jFileChooser, read);
    init.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", read);
    init.updateIni(jCheckBoxCullBack, "jCheckBoxCullBack", read);
    init.updateIni(jCheckBoxTextureMap, "jCheckBoxTextureMap", read);
    init.updateIni(jRadioButtonTextureLow, "jRadioButtonTextureLow", read);
    init.updateIni(jRadioButtonTextureHigh, "jRadioButtonTextureHigh", read);
    init.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", read);
    init.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", read);
    init.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", read);
    init.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", read);
    init.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", read);
    init.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", read);
    init.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", read);
    init.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", read);
    init.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", read);
    init.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", read);
    // The key strings equal the field names; renaming one breaks loading of files saved earlier
    // with the old key.
    init.updateIni(jCheckBoxReportDetail, "jCheckBoxReportDetail", read);
    
    if (read) {
      // After a read the texture check box may have changed without any event, so the resolution
      // buttons are re-enabled or disabled here.
      updateEnabled();
    } else {
      if (file == null) {
        // In save mode the file is written only after every widget has put its value into init; a
        // null file goes to the default settings file.
        init.saveFile();
      }
      else {
        init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
  }
  
  /**---------------------------------------------------------------------
   * enabledを更新する
   * ---------------------------------------------------------------------*/
  void updateEnabled() {
	  // The resolution buttons are enabled only while texture mapping is checked; for example,
	  // unchecked texture disables both Low and High.
	  boolean b = jCheckBoxTextureMap.isSelected();
	  jRadioButtonTextureLow.setEnabled(b);
	  jRadioButtonTextureHigh.setEnabled(b);
  }

  /**---------------------------------------------------------------------
   * initialize
   * ---------------------------------------------------------------------*/
  public void initialize() {
    
  }

  /**---------------------------------------------------------------------
   * checkValid
   * ---------------------------------------------------------------------*/
  public boolean checkValid() {
    // No option combination is rejected, so this always reports valid.
    return true;
  }
  
  /**---------------------------------------------------------------------
   * TINを表示する？
   * @return       true
   * ---------------------------------------------------------------------*/
  public boolean isShowTin() {
    // The result is read live from the check box at call time.
    return jCheckBoxShowTin.isSelected();
  }
  
  /**---------------------------------------------------------------------
   * Back-face cullingをする？
   * @return       true
   * ---------------------------------------------------------------------*/
  boolean isCullBack() {
    return jCheckBoxCullBack.isSelected();
  }
  
  /**---------------------------------------------------------------------
   * テクスチャマッピングをする？
   * @return       true
   * ---------------------------------------------------------------------*/
  public boolean isTextureMap() {
    return jCheckBoxTextureMap.isSelected();
  }
  
  /**---------------------------------------------------------------------
   * 高解像度テクスチャでマッピングをする？
   * @return       true
   * ---------------------------------------------------------------------*/
  public boolean isTextureHigh() {
	// Both conditions are needed: with texture mapping off this returns false even if the High
	// button is still selected, so callers never ask for high resolution without texturing.
	if (jCheckBoxTextureMap.isSelected() && jRadioButtonTextureHigh.isSelected()) {
        return true;
      } else {
        return false;
      }
  }

  /**---------------------------------------------------------------------
   * オフセットする？
   * @return    オフセット（メートル）
   * ---------------------------------------------------------------------*/
  double getOffsetMeter() {
    // Each button maps to the value on its label. The ButtonGroup allows at most one selected, so
    // the first match is the only one.
    if (jRadioButtonOffsetMinus000000.isSelected()) {return 0.0;}
    if (jRadioButtonOffsetMinus000010.isSelected()) {return -0.01;}
    if (jRadioButtonOffsetMinus000020.isSelected()) {return -0.02;}
    if (jRadioButtonOffsetMinus000050.isSelected()) {return -0.05;}
    if (jRadioButtonOffsetMinus000100.isSelected()) {return -0.1;}
    if (jRadioButtonOffsetMinus000200.isSelected()) {return -0.2;}
    if (jRadioButtonOffsetMinus000500.isSelected()) {return -0.5;}
    if (jRadioButtonOffsetMinus001000.isSelected()) {return -1.0;}
    if (jRadioButtonOffsetMinus002000.isSelected()) {return -2.0;}
    if (jRadioButtonOffsetMinus005000.isSelected()) {return -5.0;}

    // 未定義
    ErrorLog.println("TINOpenTxt0Panel::getOffsetMeter unknown");
    // If no offset button is selected, the error is logged and 0.0 is returned, meaning no offset
    // rather than the -0.1 default.
    return 0.0;
  }
  
  /**---------------------------------------------------------------------
   * TIN構成をレポートする？
   * @return       true
   * ---------------------------------------------------------------------*/
  boolean isReportDetail() {
    return jCheckBoxReportDetail.isSelected();
  }
  
  /**---------------------------------------------------------------------
   * 保存ダイアログを表示し、設定を保存する
   * ---------------------------------------------------------------------*/
  private void processInitSave() {
    // A null result means no file was chosen, and then nothing is written.
    File file = DialogInit.getFileSave(title, this);
    if (file != null) {
      // false selects save mode: widget states are copied into the settings and written to the
      // chosen file.
      updateIni(false, file);
    }
  }

  /**---------------------------------------------------------------------
   * 開くダイアログを表示し、設定を読み込む
   * ---------------------------------------------------------------------*/
  private void processInitOpen() {
    // A chosen file is loaded with read mode, which also refreshes the enabled state of the
    // texture buttons.
    File file = DialogInit.getFileOpen(title, this);
    if (file != null) {
      updateIni(true, file);
    }
  }

}
