/*
 * A modal Swing dialog that gathers settings for turning map sheets into sheet-frame information.
 * It collects the plane rectangular coordinate system number, the map information level (with
 * 4-way and 16-way split choices), a display altitude, the target lists, and output paths for DXF,
 * shapefile and KML/KMZ. The constructor builds the layout, fills the coordinate combo box, then
 * loads saved settings. OK validates the altitude, saves the settings to the default file, sets
 * isOK and disposes. Cancel only clears isOK and disposes, and the two settings buttons save to or
 * load from a user-chosen file through the same updateIni routine.
 */
package ixdefen.main;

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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

//_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/
/**
 * 図葉を図郭情報ファイルに変換で，図郭情報ファイルの作成のための情報入力ダイアログ。
 */
class SheetToCheckInfoDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Only processButtonOk sets this true, and only after validation; initialize and Cancel set it
   * false, and closing the window by its frame leaves it unchanged.
   */
  private boolean isOK; // ＯＫが押されたか
  /**
   * Field initializers run before the constructor body, so this combo box already exists when
   * jbInit lays it out; its items are filled in afterwards.
   */
  private JComboBox jComboBoxCoordNumber = new JComboBox();
  private AppMediator appMediator;

  /**
   * Order matters: layout first, then the combo box items, then the saved settings, so the load
   * finds every control and list entry in place.
   */
  SheetToCheckInfoDialog(String str, AppMediator appMediator) {
    super();
    this.setTitle(str);
    this.appMediator = appMediator;
    try {
      jbInit();
    } catch (Exception exception) {
      // A layout failure is only printed, not rethrown, so the dialog can still open partly built.
      exception.printStackTrace();
    }
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
    // A null file makes updateIni read the default settings file named by the dialog title.
    updateIni(true, null);
  }

  /**
   * Every component used here is a final field declared at the end of the class, and those
   * initializers have already run by the time the constructor calls this.
   */
  private void jbInit() throws Exception {
    this.setModal(true);
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonOk();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().setLayout(new BorderLayout(0, 0));


//////////Center
    this.getContentPane().add(jPanelCenter);
    // Seven rows, one per section in the order added: coordinate number, map level, altitude,
    // destinations, DXF, shapefile, KML.
    jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));

//////////平面直角座標系番号
    JPanel jPanelCoordNumber = new JPanel();
    jPanelCoordNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelCoordNumber);
    jPanelCoordNumber.setLayout(new BorderLayout());
    jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);

//////////地図情報レベル
    JPanel jPanelMapLevel = new JPanel();
    jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelMapLevel);
    GridLayout gridLayout1 = new GridLayout();
    gridLayout1.setColumns(7);
    gridLayout1.setRows(0);
    jPanelMapLevel.setLayout(gridLayout1);
    jRadioButtonMapLevel250.setText("250");
    jPanelMapLevel.add(jRadioButtonMapLevel250);

    jRadioButtonMapLevel500.setText("500");
    jPanelMapLevel.add(jRadioButtonMapLevel500);

    jRadioButtonMapLevel1000.setText("1000");
    jPanelMapLevel.add(jRadioButtonMapLevel1000);

    jRadioButtonMapLevel2500Four.setText("2500を4分割");
    jPanelMapLevel.add(jRadioButtonMapLevel2500Four);

    jRadioButtonMapLevel2500.setText("2500");
    // This default holds only until updateIni loads a saved selection.
    jRadioButtonMapLevel2500.setSelected(true);
    jPanelMapLevel.add(jRadioButtonMapLevel2500);

    // The label offers a 16-way split of 5000, while getMapLevel reports 1000 for this button;
    // getMapLevel1000Four is what tells it apart from plain 1000.
    jRadioButtonMapLevel1000Four.setText("5000を16分割");
    jPanelMapLevel.add(jRadioButtonMapLevel1000Four);

    jRadioButtonMapLevel5000.setText("5000");
    jPanelMapLevel.add(jRadioButtonMapLevel5000);

//////////標高値
    jPanelAltitude.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭の矩形を表示する標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelAltitude);
    jPanelAltitude.setLayout(new GridLayout(0, 6, 0, 0));
    // The default altitude, which checkValid later requires to parse as a double before OK is
    // accepted.
    jTextFieldAltitude.setText("0.0");
    jTextFieldAltitude.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelAltitude.add(jTextFieldAltitude);

//////////表示先
    JPanel jPanelDestination = new JPanel();
    jPanelDestination.setBorder(new TitledBorder(null, "表示先", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelDestination);
    jPanelDestination.setLayout(new GridLayout(0, 2, 0, 0));


  // The checklist target starts selected; the confirmation-list box joins this panel further down,
  // after the KML section is built.
  jCheckBoxDestinationChecked.setSelected(true);
  jPanelDestination.add(jCheckBoxDestinationChecked);

//////////ＤＸＦファイル
    jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭の矩形のポリラインのDXFファイル(出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveDxf);
    jPanelSaveDxf.setLayout(new BorderLayout());
    jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
    jButtonSaveDxf.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The chooser writes the selected path into the text field, with the application's main
        // frame as owner.
        ixdefen.swing.DialogSave.selectSaveDxf(true, jTextFieldSaveDxf,
                0, appMediator.getLandFrame());
      }
    });
    jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
//////////ＳＨＰファイル
    jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭の矩形のポリゴンのシェープファイル(出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveShp);
    jPanelSaveShp.setLayout(new BorderLayout());
    jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
    jButtonSaveShp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ixdefen.swing.DialogSave.selectSaveShp(true, jTextFieldSaveShp,
                0, appMediator.getLandFrame());
      }
    });
    jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);

////////// kml,kmzファイル
    JPanel jPanelSaveKml = new JPanel();
    jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭の矩形のkml,kmz(出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveKml);
    jPanelSaveKml.setLayout(new BorderLayout());
    jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
    JButton jButtonSaveKml = new JButton("選択...");
    jButtonSaveKml.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      // The KML chooser takes no numeric argument, unlike the DXF and shapefile choosers.
      DialogSave.selectSaveKml(true, jTextFieldSaveKml,
              appMediator.getLandFrame());
      }
    });
    jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

    // Becomes the second column of the two-column destination grid.
    jPanelDestination.add(jCheckBoxDestinationConfirm);
//////////定型化
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The help topic key is the class name.
        ixdefen.swing.DialogHelp.processHelp("SheetToCheckInfoDialog");
      }
    });
    jPanelSouth.add(jButtonHelp);

//////////ラジオボタン
    ButtonGroup bg = new ButtonGroup();
    bg.add(jRadioButtonMapLevel250);
    bg.add(jRadioButtonMapLevel500);
    bg.add(jRadioButtonMapLevel1000);
    bg.add(jRadioButtonMapLevel2500Four);
    bg.add(jRadioButtonMapLevel2500);
    bg.add(jRadioButtonMapLevel1000Four);
    bg.add(jRadioButtonMapLevel5000);

  }

  //_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/
  /**
   * 定型化
   * @param load　true:設定ファイルを読込，false：ダイアログを設定ファイルに保存
   */
  private void updateIni(boolean load, java.io.File file) {
    //_/_/_/_/_ 設定ファイル
    ixdefen.swing.DialogInit ini = new ixdefen.swing.DialogInit(this.getTitle());
    // Reading happens before any control is touched, so every updateIni call below copies from the
    // loaded values into the controls.
    if (load) {
      if (file == null) ini.readFile();
      else ini.readFile(file.getAbsolutePath(), appMediator.getLandReport());
    }

    // Each control is bound to a key equal to its field name, and the same call reads or writes
    // depending on load; renaming a key leaves previously saved values unread.
    ini.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, load);
    ini.updateIni(jRadioButtonMapLevel250, "jRadioButtonMapLevel250", load);
    ini.updateIni(jRadioButtonMapLevel500, "jRadioButtonMapLevel500", load);
    ini.updateIni(jRadioButtonMapLevel1000, "jRadioButtonMapLevel1000", load);
    ini.updateIni(jRadioButtonMapLevel1000Four, "jRadioButtonMapLevel1000Four", load);
    ini.updateIni(jRadioButtonMapLevel2500, "jRadioButtonMapLevel2500", load);
    ini.updateIni(jRadioButtonMapLevel2500Four, "jRadioButtonMapLevel2500Four", load);
    ini.updateIni(jRadioButtonMapLevel5000, "jRadioButtonMapLevel5000", load);
    ini.updateIni(jTextFieldAltitude, "jTextFieldAltitude", load);
    ini.updateIni(jCheckBoxDestinationChecked, "jCheckBoxDestinationChecked", load);
    ini.updateIni(jCheckBoxDestinationConfirm, "jCheckBoxDestinationConfirm", load);
    ini.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", load);
    ini.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", load);
    ini.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", load);

    // Saving comes only after every control has been copied into ini; the load path ends by
    // refreshing enabled states from the loaded values.
    if (!load) {
      if (file == null) ini.saveFile();
      else ini.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
    }
    else updateEnabled();
  }

  /**　コンポーネントの使用可否を設定する */
  private void updateEnabled() {
  }

  //**********************************************************外部引き渡し
  /** 外部から実行時に最初に実行する */
  void initialize() {
    // Resets the result so that a reused dialog does not report an earlier OK.
    isOK = false;
 }

  /**
   * ＯＫが押されたか
   * @return　true　ＯＫが押された
   * @return　false ＯＫが押されなかった
   */
  boolean isOK() {
    return isOK;
  }

  /**
   * 平面直角座標系の番号を取得する
   * @return　座標系番号
   */
  int getCoordNumber() {
    // Turns the zero-based index into a number starting at 1: the third entry yields 3, and no
    // selection (index -1) yields 0.
    return jComboBoxCoordNumber.getSelectedIndex() + 1;
  }

  /**
   * 地図情報レベルを取得する
   * @return　地図情報レベル
   */
  int getMapLevel() {
    // Both split buttons report their base level (1000 and 2500), so callers must ask
    // getMapLevel1000Four or getMapLevel2500Four to tell them apart.
    if (jRadioButtonMapLevel250.isSelected()) return 250;
    if (jRadioButtonMapLevel500.isSelected()) return 500;
    if (jRadioButtonMapLevel1000.isSelected()) return 1000;
    if (jRadioButtonMapLevel1000Four.isSelected()) return 1000;
    if (jRadioButtonMapLevel2500.isSelected()) return 2500;
    if (jRadioButtonMapLevel2500Four.isSelected()) return 2500;
    if (jRadioButtonMapLevel5000.isSelected()) return 5000;
    // Reached only if no button is selected; the case is logged and 2500 is returned.
    ErrorLog.println("SheetToCheckInfoDialog::getMapLevel unknown");
    return 2500;
  }
  /**
   * 5000を16分割するかどうか
   * @return　true …する
   */
  boolean getMapLevel1000Four() {
    return jRadioButtonMapLevel1000Four.isSelected();
  }
  /**
   * 2500を4分割するかどうか
   * @return　true …する
   */
  boolean getMapLevel2500Four() {
    return jRadioButtonMapLevel2500Four.isSelected();
  }
  double getAltitude() {
    // Parsed again from the text on each call; checkValid has already confirmed the text parses
    // when OK was accepted.
    return StringUtil.parseDouble(jTextFieldAltitude.getText());
  }

  boolean isDestinationChecked() {
    return jCheckBoxDestinationChecked.isSelected();
}
  boolean isDestinationConfirm() {
      return jCheckBoxDestinationConfirm.isSelected();
  }

  String getSaveDxf() {

    return jTextFieldSaveDxf.getText();
  }

  String getSaveShp() {

        return jTextFieldSaveShp.getText();
      }

  String getSaveKml() {

            return jTextFieldSaveKml.getText();
          }
  //**************************************************private
  //=============================================================チェック
  /**
   * 有効性チェック
   * @return　エラーの場合false
   */
  private boolean checkValid() {
    // Only the altitude is validated; the output path fields may still be empty.
    if (!ixdefen.swing.SwingUtil.checkDouble(this.getTitle(),"表示する標高値", jTextFieldAltitude)) return false;

    return true;
  }

  //===========================================================座標計算
  /**
   * 自身を指定フレームの中心に配置する
   * @param frame　フレーム
   */
  void setLocationToCenter(javax.swing.JFrame frame) {
    // Example: a frame at (100, 50) sized 800x600 and a 400x300 dialog give p = (100+200, 50+150)
    // = (300, 200).
    Dimension    dialogSize = this.getSize();
    Dimension    frameSize = frame.getSize();
    Dimension    screenSize = this.getToolkit().getScreenSize();
    Point        p = frame.getLocation();

    p.translate((frameSize.width - dialogSize.width)/2, (frameSize.height - dialogSize.height)/2);
    // Clamping keeps the dialog's right and bottom edges on screen, and the max with 0 keeps its
    // top-left corner visible even on a screen smaller than the dialog.
    p.x = Math.max(0,Math.min(p.x, screenSize.width - this.getSize().width));
    p.y = Math.max(0,Math.min(p.y, screenSize.height -  this.getSize().height ));

    this.setLocation(p.x, p.y);
  }

  //=============================================================ボタン
  private void processButtonOk() {
    // A failed check returns before anything is saved, so invalid input is never written and the
    // dialog stays open.
    if (!checkValid()) return;
    // Only a successful OK writes the default settings file; Cancel discards any edits.
    updateIni(false, null);

    isOK = true;
    dispose();
  }

  private void processButtonCancel() {
    isOK = false;
    dispose();
  }

  private void processButtonInitSave() {
    File file = ixdefen.swing.DialogInit.getFileSave(this.getTitle(), this);
    // A null file, meaning no file was chosen, leaves everything unchanged.
    if (file != null) updateIni(false, file);
  }

  private void processButtonInitOpen() {
    File file = ixdefen.swing.DialogInit.getFileOpen(this.getTitle(), this);
    // Loading a chosen file overwrites every bound control, including the map-level selection.
    if (file != null) updateIni(true, file);
  }

  //********************************************************コンポーネント
  private final JTextField jTextFieldAltitude = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelAltitude = new JPanel();
  private final JPanel jPanelCenter = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JRadioButton jRadioButtonMapLevel500 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel1000 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel2500 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel2500Four = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel5000 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel1000Four = new JRadioButton();
  private final JCheckBox jCheckBoxDestinationChecked = new JCheckBox("チェックリスト");
  private final JCheckBox jCheckBoxDestinationConfirm = new JCheckBox("確認リスト");
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JTextField jTextFieldSaveKml = new JTextField();
  private final JPanel jPanelSaveShp = new JPanel();
  private final JTextField jTextFieldSaveShp = new JTextField();
  private final JButton jButtonSaveShp = new JButton("選択...");
  private final JPanel jPanelSaveDxf = new JPanel();
  private final JTextField jTextFieldSaveDxf = new JTextField();
  private final JButton jButtonSaveDxf = new JButton("選択...");
  private final JRadioButton jRadioButtonMapLevel250 = new JRadioButton();

}
