/*
 * Builds the settings panel shown as the file chooser accessory when opening VRML TIN files, and
 * exposes the chosen options to the action. The controls cover coordinate mapping, point order,
 * texture display and resolution, and a vertical offset. Each option set sits in a button group,
 * so at most one option per group is selected. updateIni moves every control's state to or from a
 * DialogInit record in one place: reading fills the controls and re-runs updateEnabled, while
 * writing saves them to the default store or to a chosen file. The constructor loads settings
 * right after building the layout, and the save and open buttons reuse the same method with a file
 * the user picks.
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

/**
 * ファイルを開くを複数許可の設定パネル
 */
public class TINOpenWrl0Panel extends JPanel {

  private static final long serialVersionUID = 1L;

  //for DialogInit save/load for Default
  private String title = null; 
  /**
   * title is handed to each new DialogInit and to the settings file dialogs; classNameAction goes
   * to each DialogInit.
   */
  private String classNameAction = null;

  /**
   * Shared with the owning action; updateIni reads or writes its state through
   * DialogInit.updateIniForOpen.
   */
  private JFileChooser jFileChooser; //Action側のオブジェクトの参照
  private AppMediator appMediator; //Action側のオブジェクトの参照

  /**
   * applyFile, when not null, is the settings file loaded instead of the default.
   */
  public TINOpenWrl0Panel(
    String title, 
    String classNameAction,
    File applyFile,
    JFileChooser jFileChooser,
    AppMediator appMediator) {
    
    super();
    
    this.title = title;
    this.classNameAction = classNameAction;
    this.jFileChooser = jFileChooser;
    this.appMediator = appMediator;

    // jbInit must run before settings are loaded so that every button is already in its group. A
    // failure while building is printed, and construction continues to the load step, so the panel
    // may be incomplete.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    //設定を引き継ぐ
    updateIni(true, applyFile); //読み込む
  }

  /**
   * GUI版 GUIにて必要なパラメータの指定。 その他のパラメータ
   */
  private final JRadioButton jRadioButtonCoordRotate = new JRadioButton();
  /**
   * Java runs all field initializers before the constructor body, so these and the offset buttons
   * declared near the end of the class already exist when jbInit runs.
   */
  private final JRadioButton jRadioButtonCoordReverse = new JRadioButton();
  private final JRadioButton jRadioButtonTextureHigh = new JRadioButton();
  private final JRadioButton jRadioButtonTextureLow = new JRadioButton();
  private final JCheckBox jCheckBoxTextureMap = new JCheckBox();

  private final JPanel jPanelMain = new JPanel();

  /**
   * A ButtonGroup allows at most one selected button; coordinate, point order, texture resolution
   * and offset each have their own group.
   */
  private final ButtonGroup buttonGroupCoord = new ButtonGroup();
  private final JPanel jPanelCoord = new JPanel();

  private final ButtonGroup buttonGroupTexture = new ButtonGroup();

  private final JRadioButton jRadioButtonCoordMath = new JRadioButton();
  private final JRadioButton jRadioButtonRotationCounterClockwize = new JRadioButton();
  private final JPanel jPanelRotation = new JPanel();
  private final JRadioButton jRadioButtonRotationClockwize = new JRadioButton();
  private final ButtonGroup buttonGroupRotation = new ButtonGroup();

  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();

  /**
   * Builds nested layouts. jPanelMain holds the coordinate group at the north, a middle panel with
   * point order, texture and offset, and the save, open and help buttons at the south. Each
   * coordinate button and the texture checkbox call updateEnabled when clicked.
   */
  private void jbInit() throws Exception {
    this.setBorder(BorderFactory.createEtchedBorder());

    // Rotate is the default coordinate mapping, which process03 turns into mode 0.
    jRadioButtonCoordRotate.setSelected(true);

    jRadioButtonCoordRotate.setText("座標軸回転(x,y,z)⇒(X,Z,Y)");
    jRadioButtonCoordRotate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });

    jRadioButtonCoordMath.setText("数学座標(x,y,z)⇒(Y,X,Z)");
    jRadioButtonCoordMath.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelMain.setBorder(
      new TitledBorder(
        null,
        "VRML(.wrl)",
        TitledBorder.LEADING,
        TitledBorder.TOP,
        null,
        null));

    buttonGroupCoord.add(jRadioButtonCoordRotate);
    buttonGroupCoord.add(jRadioButtonCoordMath);

    jPanelCoord.setBorder(new TitledBorder(null, "座標の対応", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCoord.setLayout(new GridLayout(0, 1, 0, 0));
    // Buttons are placed in the order rotate, reverse, math; math is created earlier but added
    // last.
    jPanelCoord.add(jRadioButtonCoordRotate);

    jRadioButtonCoordReverse.setText("南北符号反転(x,y,z)⇒(Y,Z,-X)");
    jRadioButtonCoordReverse.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    jPanelMain.setLayout(new BorderLayout(0, 0));
    buttonGroupCoord.add(jRadioButtonCoordReverse);
    jPanelCoord.add(jRadioButtonCoordReverse);
    jPanelCoord.add(jRadioButtonCoordMath);
    jPanelMain.add(jPanelCoord, BorderLayout.NORTH);
    this.add(jPanelMain);

    JPanel jPanelButtons = new JPanel();
    jPanelMain.add(jPanelButtons, BorderLayout.CENTER);
    jPanelButtons.setLayout(new BorderLayout(0, 0));
    jRadioButtonRotationCounterClockwize.setText("反時計回り(左回り)");
    // Counterclockwise is the default point order.
    jRadioButtonRotationCounterClockwize.setSelected(true);

    jPanelRotation.setBorder(new TitledBorder(null, "点の順序", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelButtons.add(jPanelRotation, BorderLayout.NORTH);
    jRadioButtonRotationClockwize.setText("時計回り(右回り)");

    jPanelRotation.setLayout(new GridLayout(0, 1, 0, 0));

    jPanelRotation.add(jRadioButtonRotationCounterClockwize);
    jPanelRotation.add(jRadioButtonRotationClockwize);

    buttonGroupRotation.add(jRadioButtonRotationCounterClockwize);
    buttonGroupRotation.add(jRadioButtonRotationClockwize);

    JPanel jPanelTexture = new JPanel();
    jPanelTexture.setBorder(new TitledBorder(null, "テクスチャマッピング", TitledBorder.LEADING, TitledBorder.TOP,
      null, null));
    // Added without a constraint, so BorderLayout puts it in the centre, between point order and
    // offset.
    jPanelButtons.add(jPanelTexture);

    // Three columns put the checkbox and both resolution buttons in one row.
    jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));

    jPanelTexture.add(jCheckBoxTextureMap);
    jCheckBoxTextureMap.setText("オルソ画像表示");

    jPanelTexture.add(jRadioButtonTextureLow);
    // Low resolution is the default; both resolution buttons stay disabled while the checkbox is
    // off.
    jRadioButtonTextureLow.setSelected(true);
    jRadioButtonTextureLow.setText("低解像度");
    buttonGroupTexture.add(jRadioButtonTextureLow);
    jPanelTexture.add(jRadioButtonTextureHigh);
    jRadioButtonTextureHigh.setText("高解像度");

    buttonGroupTexture.add(jRadioButtonTextureHigh);

    //オフセット
    jPanelOffset.setBorder(
      new TitledBorder(
        UIManager.getBorder("TitledBorder.border"),
        "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）",
        TitledBorder.LEADING,
        TitledBorder.TOP,
        null,
        new Color(0, 0, 0)));
    jPanelButtons.add(jPanelOffset, BorderLayout.SOUTH);
    // Ten columns lay out the ten offset buttons in a single row.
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
    // The default here matches the fallback-free path in getOffsetMeter, which returns -0.1 for
    // this button.
    jRadioButtonOffsetMinus000100.setSelected(true); //-0.10 がデフォルト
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

    //Init
    JPanel jPanelTail = new JPanel();
    jPanelMain.add(jPanelTail, BorderLayout.SOUTH);
    JButton jButtonHelp = new JButton("ヘルプ");
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help lookup uses this fixed class name rather than classNameAction.
        String className = "TINOpenWrl0Panel";
        DialogHelp.processHelp(className);
      }
    });

    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        processInitSave();
      }
    });
    jButtonInitSave.setText("設定を保存");
    jPanelTail.add(jButtonInitSave);
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        processInitOpen();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jPanelTail.add(jButtonInitOpen);
    jPanelTail.add(jButtonHelp);

    // Toggling the texture checkbox enables or disables the resolution buttons.
    jCheckBoxTextureMap.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
  }

  /**
   *
   * @param isRead
   * @param applyFile
   */
  public void updateIni(boolean isRead, File applyFile) {

    // Moves every control's state between the panel and one DialogInit, using the same list of
    // calls for both directions, so a control added to the list is covered by both loading and
    // saving. With isRead true, settings are loaded first and then applied to the controls,
    // followed by updateEnabled. With isRead false, control states are gathered and then saved.
    DialogInit dialogInit = new DialogInit(title, classNameAction);

    //ini-File ファイルもしくはDefaultを読み込む（別ファイルがあり、その保存データを反映したいとき）
    if (isRead) {
      // Loading must come before the per-control calls so that they see the file's values; a null
      // applyFile means the default store.
      if (applyFile == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(applyFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    //
    // ここから各設定値のUpdate
    //
    dialogInit.updateIniForOpen(jFileChooser, isRead);
    dialogInit.updateIni(jRadioButtonCoordRotate, "jRadioButtonCoordRotate", isRead);
    dialogInit.updateIni(jRadioButtonCoordReverse, "jRadioButtonCoordReverse", isRead);
    dialogInit.updateIni(jRadioButtonCoordMath, "jRadioButtonCoordMath", isRead);
    dialogInit.updateIni(jRadioButtonRotationCounterClockwize, "jRadioButtonRotationCounterClockwize", isRead);
    dialogInit.updateIni(jRadioButtonRotationClockwize, "", isRead);
    dialogInit.updateIni(jCheckBoxTextureMap, "jCheckBoxTextureMap", isRead);
    dialogInit.updateIni(jRadioButtonTextureHigh, "jRadioButtonTextureHigh", isRead);
    dialogInit.updateIni(jRadioButtonTextureLow, "jRadioButtonTextureLow", isRead);

    dialogInit.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", isRead);
    dialogInit.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", isRead);
    
    // Saving happens only after every control has been written into dialogInit; a null applyFile
    // saves to the default store.
    if (!isRead) {
      if (applyFile == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(applyFile.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      //他のイベントと同じくEnableの調整はすること。
      updateEnabled();
    }
  }

  /**
   * テクスチャ設定の有効・無効を更新
   */
  void updateEnabled() {
    // Resolution buttons follow the texture checkbox. setEnabled does not change a button's
    // selection, so isTextureHigh can still return true while texture mapping is off.
    boolean enabled = jCheckBoxTextureMap.isSelected();
    jRadioButtonTextureHigh.setEnabled(enabled);
    jRadioButtonTextureLow.setEnabled(enabled);
  }

  /**
   * 初期化（処理なし）
   */
  public void initialize() {
  }

  /**
   * パネル入力値のチェック。常にtrue
   */
  public boolean checkValid() {
    // No control is checked; the method always returns true.
    return true;
  }

  /**
   * Together with isCoordReverse, decides the reader's coordinate mode; when neither is selected,
   * the math mapping (mode 2) is used.
   */
  public boolean isCoordRotate() {
    return jRadioButtonCoordRotate.isSelected();
  }

  public boolean isCoordReverse() {
    return jRadioButtonCoordReverse.isSelected();
  }

  /**
   * The action's counterclockwise flag is taken from this method alone.
   */
  public boolean isRotationCounterClockwize() {
    return jRadioButtonRotationCounterClockwize.isSelected();
  }

  public boolean isRotationClockwize() {
    return jRadioButtonRotationClockwize.isSelected();
  }

  public boolean isTextureMap() {
    return jCheckBoxTextureMap.isSelected();
  }

  public boolean isTextureHigh() {
    return jRadioButtonTextureHigh.isSelected();
  }

  public boolean isTextureLow() {
    return jRadioButtonTextureLow.isSelected();
  }
  
  //オフセット
  private final JPanel jPanelOffset = new JPanel();
  /**
   * Each label is the offset in meters that getOffsetMeter returns; the digits in the field name
   * are that value times 1000 without the sign, so 000100 is -0.1.
   */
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

  /**
   * Returns the value of the first selected offset button, checked from 0.0 down to -5.0; for
   * example, the default -0.1 button returns -0.1. If no button in the group is selected, logs the
   * case and returns 0.
   */
  double getOffsetMeter() {
    if (jRadioButtonOffsetMinus000000.isSelected()) {
      return 0.0;
    }
    if (jRadioButtonOffsetMinus000010.isSelected()) {
      return -0.01;
    }
    if (jRadioButtonOffsetMinus000020.isSelected()) {
      return -0.02;
    }
    if (jRadioButtonOffsetMinus000050.isSelected()) {
      return -0.05;
    }
    if (jRadioButtonOffsetMinus000100.isSelected()) {
      return -0.1;
    }
    if (jRadioButtonOffsetMinus000200.isSelected()) {
      return -0.2;
    }
    if (jRadioButtonOffsetMinus000500.isSelected()) {
      return -0.5;
    }
    if (jRadioButtonOffsetMinus001000.isSelected()) {
      return -1;
    }
    if (jRadioButtonOffsetMinus002000.isSelected()) {
      return -2;
    }
    if (jRadioButtonOffsetMinus005000.isSelected()) {
      return -5;
    }
    ErrorLog.println("TINOpenWrl0Panel::getOffsetMeter unknown");
    return 0;
  }

  /**
   * 設定を保存のイベントから呼ばれる
   */
  private void processInitSave() {

    // A cancelled chooser returns null and nothing is saved; otherwise the current controls are
    // written to the chosen file.
    File file = DialogInit.getFileSave(title, this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  /**
   * 設定を開くのイベントから呼ばれる
   */
  private void processInitOpen() {

    // A cancelled chooser leaves the controls unchanged; otherwise the chosen file's settings are
    // loaded into them and updateEnabled runs.
    File file = DialogInit.getFileOpen(title, this);
    if (file != null) {
      updateIni(true, file);
    }
  }
}
