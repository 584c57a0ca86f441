/*
 * Modal Swing dialog that collects the inputs for a point check between a grid data text file and
 * a ground random-point text file: both input paths, the grid spacing, a one-to-one or one-to-many
 * pairing of the two files, and an output point shapefile path. The constructor builds the
 * components in jbInit and then loads stored settings through updateIni(true, file). The caller
 * shows the dialog, and after it closes reads isOK and the getters. OK validates the three paths,
 * writes the settings to the default store, sets isOK and disposes. The settings buttons save the
 * current values to a chosen file, or load them from one.
 */
package ixdefen.main.dem;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * <p>タイトル: DEMGroundToGridTxt2Dialog</p >
 * <p>説明: DEMGroundToGridTxt2Dialog</p >
 */
class DEMGroundToGridTxt2Dialog extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Used as the title prefix, as the settings section for DialogInit, and as the caption in
   * validation messages.
   */
  private String menuName;
  private String classNameAction;
  private AppMediator appMediator;
  /**
   * Only processButtonOk sets this to true, and only after checkValid passes. Cancel and
   * initialize set it to false.
   */
  private boolean isOK;

  private final JTextField jTextFieldSaveShpPoint = new JTextField();
  private final JTextField jTextFieldOpenTxtGrid = new JTextField();
  private final JRadioButton jRadioButtonGridSize000500 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize001000 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize002000 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize005000 = new JRadioButton();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOk = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final BorderLayout borderLayout1 = new BorderLayout();
  private final JButton jButtonSaveShpPoint = new JButton();
  private final JPanel jPanelSaveShpPoint = new JPanel();
  private final BorderLayout borderLayout3 = new BorderLayout();
  private final JButton jButtonOpenTxtGrid = new JButton();
  private final JPanel jPanelOpenTxtGrid = new JPanel();
  private final BorderLayout bl_jPanelOpenTxtGrid = new BorderLayout();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final GridLayout gridLayout1 = new GridLayout();
  private final JPanel jPanelGridSize = new JPanel();
  private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JRadioButton jRadioButtonGridSize010000 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize000250 = new JRadioButton();
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelOpenTxtGround = new JPanel();
  private final JTextField jTextFieldOpenTxtGround = new JTextField();
  private final JButton jButtonOpenTxtGround = new JButton();
  private final JPanel jPanelProcessOneOnOne = new JPanel();
  private final JRadioButton jRadioButtonProcessOneOnOne = new JRadioButton("一対一");
  private final JRadioButton jRadioButtonProcessOneToMany = new JRadioButton("一対多");
  private final ButtonGroup buttonGroupProcessOneOnOne = new ButtonGroup();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JLabel jLabelComment0 = new JLabel("検定の方法を確認するためのメニューです");
  private final JLabel jLabelComment1 = new JLabel("まだ、開発途中のメニューです");
  private final JLabel label_1 = new JLabel("");

  /**
   * A null file loads the default settings store; a non-null file loads settings from that file's
   * absolute path.
   */
  DEMGroundToGridTxt2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
    // The title appends a label marking the menu as usable from batch processing with multiple
    // menus.
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    try {
      jbInit();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // Runs after jbInit, so loaded selections override the defaults set there (5m spacing and
    // one-to-one pairing).
    updateIni(true, file);
  }

  /**
   * Builds the layout: an 11-row center column of labels and input panels, and a south row of
   * action buttons, each wired to a handler.
   */
  private void jbInit() throws Exception {
    getContentPane().setLayout(borderLayout1);
    jButtonOk.setText("OK");
    jButtonOk.addActionListener(new java.awt.event.ActionListener() {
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
    // Closing with the title-bar button disposes the dialog without touching isOK, so it keeps
    // whatever value it already had unless initialize has reset it.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Being modal, setVisible blocks the caller until dispose, so the getters can be read straight
    // after it returns.
    setModal(true);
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
    // The row count equals the eleven components added below. With rows fixed, GridLayout derives
    // the columns from the component count, so a twelfth component would add a second column.
    jPanelCenter.setLayout(new GridLayout(11,1,0,0));
    jTextFieldOpenTxtGrid.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonOpenTxtGrid.setText("選択...");
    jButtonOpenTxtGrid.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The chosen path is written into jTextFieldOpenTxtGrid, and getOpenTxtGrid later reads it
        // from there.
        DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtGrid, 0, appMediator.getLandFrame());
      }
    });
    jPanelCenter.add(jLabelComment0);
    jPanelCenter.add(jLabelComment1);
    jPanelCenter.add(label_1);
    jPanelOpenTxtGrid.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "グリッドデータ、CSV形式、拡張子は.txt、例「*_0.5g.txt」、入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP,
        null, new Color(0, 0, 0)));
    jPanelOpenTxtGrid.setLayout(bl_jPanelOpenTxtGrid);
    jPanelOpenTxtGrid.add(jTextFieldOpenTxtGrid, BorderLayout.CENTER);
    jPanelOpenTxtGrid.add(jButtonOpenTxtGrid, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenTxtGrid);
    // Default spacing; getGridSizeDouble also falls back to 5.0 when nothing is selected.
    jRadioButtonGridSize005000.setSelected(true);
    jRadioButtonGridSize000500.setText("0.5m");
    jRadioButtonGridSize001000.setText("1m");
    jRadioButtonGridSize002000.setText("2m");
    jRadioButtonGridSize005000.setText("5m");
    // Zero rows with six columns lays the six spacing buttons out in one row, in order 0.25, 0.5,
    // 1, 2, 5, 10.
    gridLayout1.setColumns(6);
    gridLayout1.setRows(0);
    jPanelGridSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "グリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelGridSize.setLayout(gridLayout1);
    buttonGroupGridSize.add(jRadioButtonGridSize000500);
    buttonGroupGridSize.add(jRadioButtonGridSize001000);
    buttonGroupGridSize.add(jRadioButtonGridSize002000);
    buttonGroupGridSize.add(jRadioButtonGridSize005000);
    // All six spacing buttons share one ButtonGroup, so selecting one clears the others.
    buttonGroupGridSize.add(jRadioButtonGridSize000250);
    jRadioButtonGridSize000250.setText("0.25m");
    jPanelGridSize.add(jRadioButtonGridSize000250);
    jPanelGridSize.add(jRadioButtonGridSize000500);
    jPanelGridSize.add(jRadioButtonGridSize001000, null);
    jPanelGridSize.add(jRadioButtonGridSize002000, null);
    jPanelGridSize.add(jRadioButtonGridSize005000, null);
    jPanelCenter.add(jPanelGridSize);
    buttonGroupGridSize.add(jRadioButtonGridSize010000);
    jRadioButtonGridSize010000.setText("10m");
    jPanelGridSize.add(jRadioButtonGridSize010000);
    jPanelCenter.add(jLabelSpace0);
    jPanelOpenTxtGround.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "グラウンドの.txtファイル、ランダムなポイント、例「*_grd.txt」、入力フォルダ", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTxtGround);
    jPanelOpenTxtGround.setLayout(new BorderLayout());
    jTextFieldOpenTxtGround.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTxtGround.add(jTextFieldOpenTxtGround, BorderLayout.CENTER);
    jButtonOpenTxtGround.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtGround, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTxtGround.setText("選択...");
    jPanelOpenTxtGround.add(jButtonOpenTxtGround, BorderLayout.EAST);
    jPanelCenter.add(jLabelSpace1);
    jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveShp(false, jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
      }
    });
    jPanelProcessOneOnOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "グリッドのファイル　対　グラウンドのファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelProcessOneOnOne);
    // Two columns put the two pairing choices side by side.
    jPanelProcessOneOnOne.setLayout(new GridLayout(0,2,0,0));
    buttonGroupProcessOneOnOne.add(jRadioButtonProcessOneOnOne);
    // One-to-one is the default pairing. The two buttons share buttonGroupProcessOneOnOne, so they
    // are mutually exclusive.
    jRadioButtonProcessOneOnOne.setSelected(true);
    jPanelProcessOneOnOne.add(jRadioButtonProcessOneOnOne);
    buttonGroupProcessOneOnOne.add(jRadioButtonProcessOneToMany);
    jPanelProcessOneOnOne.add(jRadioButtonProcessOneToMany);
    jPanelCenter.add(jLabelSpace2);
    jButtonSaveShpPoint.setText("選択...");
    jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShpPoint.setLayout(borderLayout3);
    jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "確認のポイントのシェープファイル、出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null,
        new Color(0, 0, 0)));
    jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
    jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveShpPoint);
    // The south panel keeps JPanel's default flow layout, so the buttons appear in the order
    // added: OK, cancel, save settings, open settings, then help.
    jPanelSouth.add(jButtonOk, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Help content is looked up by this fixed string, not by menuName.
        DialogHelp.processHelp("DEMGroundToGridTxt2Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp);
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
  }

  /**
   * Copies every control to or from one DialogInit. With isGet true, it reads the store and pushes
   * the stored values into the controls; with isGet false, it pulls the control values and then
   * saves them. A new control needs its own call here with a stable key, or it will neither load
   * nor save.
   */
  void updateIni(boolean isGet, File file) {
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    if (isGet) {
      if (file == null) {
        dialogInit.readFile();
      } else {
        // Reads the explicit file and passes the application's report object, unlike the default
        // read above.
        dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    dialogInit.updateIni(jTextFieldOpenTxtGrid, "jTextFieldOpenTxtGrid", isGet);

    dialogInit.updateIni(jRadioButtonGridSize000250,
                         "jRadioButtonGridSize000250", isGet);
    dialogInit.updateIni(jRadioButtonGridSize000500,
                         "jRadioButtonGridSize000500", isGet);
    dialogInit.updateIni(jRadioButtonGridSize001000,
                         "jRadioButtonGridSize001000", isGet);
    dialogInit.updateIni(jRadioButtonGridSize002000,
                         "jRadioButtonGridSize002000", isGet);
    dialogInit.updateIni(jRadioButtonGridSize005000,
                         "jRadioButtonGridSize005000", isGet);
    dialogInit.updateIni(jRadioButtonGridSize010000,
                         "jRadioButtonGridSize010000", isGet);

    dialogInit.updateIni(jTextFieldOpenTxtGround,
                         "jTextFieldOpenTxtGround", isGet);

    // These key strings must stay as they are, or settings saved earlier will no longer restore
    // the pairing buttons.
    dialogInit.updateIni(jRadioButtonProcessOneOnOne,
        "jRadioButtonDecimalPlaceXy2", isGet);

    dialogInit.updateIni(jRadioButtonProcessOneToMany,
        "jRadioButtonDecimalPlaceXy3", isGet);

    dialogInit.updateIni(jTextFieldSaveShpPoint,
                         "jTextFieldSaveShpPoint", isGet);
    // Saving comes after all the updateIni calls, so the stored file holds every current control
    // value.
    if (!isGet) {
      if (file == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // Runs only after a load, since loading can change the selections.
      updateEnabled();
    }
  }

  private void updateEnabled() {
  }

  /**
   * Resets the result to false before the dialog is shown again.
   */
  void initialize() {
    isOK = false;
  }

  // check
  private boolean checkValid() {
    if (!SwingUtil.checkString(menuName, "グラウンド入力フォルダ", jTextFieldOpenTxtGround)) {
      return false;
    }
    if (!SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTxtGrid)) {
      return false;
    }
    if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveShpPoint)) {
      return false;
    }
    return true;
  }

  //----------------------------------------------------------------------------------
  // getter
  //----------------------------------------------------------------------------------
  boolean isOK() {
    return this.isOK;
  }

  /**
   * Returns the raw field text, without trimming or existence checks.
   */
  String getOpenTxtGrid() {
    return jTextFieldOpenTxtGrid.getText();
  }

  /**
   * Maps the selected spacing button to metres; for example, selecting "2m" returns 2.0. If no
   * button is selected, it logs the case and returns 5.0.
   */
  double getGridSizeDouble() {
    if (jRadioButtonGridSize000250.isSelected()) {
      return 0.25;
    } else if (jRadioButtonGridSize000500.isSelected()) {
      return 0.5;
    } else if (jRadioButtonGridSize001000.isSelected()) {
      return 1.0;
    } else if (jRadioButtonGridSize002000.isSelected()) {
      return 2.0;
    } else if (jRadioButtonGridSize005000.isSelected()) {
      return 5.0;
    } else if (jRadioButtonGridSize010000.isSelected()) {
      return 10.0;
    } else {
      ErrorLog.println("DEMGroundToGridTxt2Dialog::getGridSizeDouble unknown");
      return 5.0;
    }
  }

  String getOpenTxtGround() {
    return jTextFieldOpenTxtGround.getText();
  }

  /**
   * Because both pairing buttons share one group, at most one of isProcessOneOnOne and
   * isProcessOneToMany is true.
   */
  boolean isProcessOneOnOne() {
    return jRadioButtonProcessOneOnOne.isSelected();
  }

  boolean isProcessOneToMany() {
    return jRadioButtonProcessOneToMany.isSelected();
  }

  String getSaveShpPoint() {
    return jTextFieldSaveShpPoint.getText();
  }

  /**
   * 位置をセンターに
   * @param jFrame JFrame
   */
  void setLocationToCenter(JFrame jFrame) {
    // The dialog should already be sized (for example by pack) before this is called. An unsized
    // dialog reports 0x0, which would place its corner at the frame's centre.
    Dimension dimension1 = this.getSize();
    Dimension dimension2 = jFrame.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();

    Point location = jFrame.getLocation(); //  親フレームの位置を取得
    // Offsets by half the size difference. For example, a frame at (100,50) sized 800x600 with a
    // 400x300 dialog gives (300,200).
    location.translate( (dimension2.width - dimension1.width) / 2,
                       (dimension2.height - dimension1.height) / 2);
    // Clamps so the dialog stays on screen. A negative offset (dialog larger than the frame) is
    // raised to 0, and an overhang past the right or bottom edge is pulled back.
    location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
    location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
    this.setLocation(location.x, location.y);
  }

  //----------------------------------------------------------------------------------
  // イベント処理
  //----------------------------------------------------------------------------------
  private void processButtonOk() {
    if (!checkValid()) {
      return;
    }
    updateIni(false, null);
    // isOK is set before dispose, so the modal caller sees true as soon as setVisible returns.
    this.isOK = true;
    dispose();
  }

  /**
   * Cancelling discards edits without saving settings.
   */
  private void processButtonCancel() {
    this.isOK = false;
    dispose();
  }

  /**
   * Writes the current values to a user-chosen file without validating them. A null file from the
   * chooser saves nothing.
   */
  private void processButtonInitSave() {
    File file = DialogInit.getFileSave(this.menuName, this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  /**
   * Loading a chosen file overwrites the current field and button values with the stored ones. A
   * null file from the chooser leaves the dialog unchanged.
   */
  private void processButtonInitOpen() {
    File file = DialogInit.getFileOpen(this.menuName, this);
    if (file != null) {
      updateIni(true, file);
    }
  }

}
