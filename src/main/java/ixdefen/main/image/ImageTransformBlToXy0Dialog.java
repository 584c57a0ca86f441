/*
 * A modal Swing dialog that collects the settings for a batch image conversion: an input folder,
 * the image file extension, a plane rectangular coordinate system number, a map information level
 * and an output folder. The four-argument constructor builds the widgets, fills the coordinate
 * combo box, and then loads the saved settings into them through updateIni. OK checks both folder
 * fields and saves the settings before disposing the dialog. Afterwards the caller checks isOK and
 * reads the choices through the package-private getters.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * 画像変換(座標系番号,地図情報レベル指定)の設定ダイアログクラス
 */
public class ImageTransformBlToXy0Dialog extends JDialog {
  /** SerialVersion */
  private static final long serialVersionUID = 1L;

  /**
   * Menu name and action class name are both used as keys for DialogInit, so a settings file stays
   * tied to this menu and action pair.
   */
  private String menuName;
  private String classNameAction;
  /**
   * Set only by the four-argument constructor. The folder selection buttons, warnings and file
   * reports all reach the frame and report through it.
   */
  private AppMediator appMediator;
  /**
   * Becomes true only after OK passes validation. Cancel and initialize reset it to false.
   */
  private boolean isOK;

  private JComboBox jComboBoxCoordSystemNumber;
  private JTextField jTextFieldOpenImage;
  private JTextField jTextFieldSaveImage;
  /**
   * Each map-level radio button is in this group, so at most one level is selected at a time.
   */
  private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
  private JRadioButton jRadioButtonMapLevel00250;
  private JRadioButton jRadioButtonMapLevel00500;
  private JRadioButton jRadioButtonMapLevel01000;
  private JRadioButton jRadioButtonMapLevel02500;
  private JRadioButton jRadioButtonExtensionJpg;
  private JRadioButton jRadioButtonExtensionPng;
  private JRadioButton jRadioButtonExtensionTif;
  /**
   * Groups the three extension buttons in the same way, with png selected by default.
   */
  private final ButtonGroup buttonGroupFileExtension = new ButtonGroup();

  /**
   * コンストラクタ
   */
  public ImageTransformBlToXy0Dialog() {
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // The dialog is modal, so a caller that shows it blocks until OK or Cancel disposes it, and
    // can then read isOK and the getters.
    setModal(true);

    JPanel panel2 = new JPanel();
    getContentPane().add(panel2, BorderLayout.CENTER);
    // Six rows, top to bottom: input folder, extension, an empty spacer label, coordinate system,
    // map level and output folder.
    panel2.setLayout(new GridLayout(6, 1, 0, 0));

    JPanel panelInFolder = new JPanel();
    panelInFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel2.add(panelInFolder);
    panelInFolder.setLayout(new BorderLayout(0, 0));

    jTextFieldOpenImage = new JTextField();
    jTextFieldOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
    panelInFolder.add(jTextFieldOpenImage, BorderLayout.CENTER);
    jTextFieldOpenImage.setColumns(10);

    JButton btnNewButton2 = new JButton("選択");
    btnNewButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Fills the input text field with the chosen path, using the main frame as the parent
        // window.
        DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0, appMediator.getLandFrame());
      }
    });
    panelInFolder.add(btnNewButton2, BorderLayout.EAST);

    JPanel panel = new JPanel();
    panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel2.add(panel);
    panel.setLayout(new GridLayout(0, 3, 0, 0));

    jRadioButtonExtensionPng = new JRadioButton("png");
    jRadioButtonExtensionPng.setSelected(true);
    buttonGroupFileExtension.add(jRadioButtonExtensionPng);
    panel.add(jRadioButtonExtensionPng);

    jRadioButtonExtensionJpg = new JRadioButton("jpg");
    buttonGroupFileExtension.add(jRadioButtonExtensionJpg);
    panel.add(jRadioButtonExtensionJpg);

    jRadioButtonExtensionTif = new JRadioButton("tif");
    buttonGroupFileExtension.add(jRadioButtonExtensionTif);
    panel.add(jRadioButtonExtensionTif);

    // This blank label takes the third grid row and acts only as a visual gap.
    JLabel lblNewLabel = new JLabel("");
    panel2.add(lblNewLabel);

    JPanel panel3 = new JPanel();
    panel3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel2.add(panel3);
    panel3.setLayout(new BorderLayout(0, 0));

    // Starts empty. The four-argument constructor fills it before the saved settings are applied,
    // so a stored selection has items to match.
    jComboBoxCoordSystemNumber = new JComboBox();
    panel3.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

    JPanel panelMapLevel = new JPanel();
    panelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panel2.add(panelMapLevel);
    panelMapLevel.setLayout(new GridLayout(0, 4, 0, 0));

    jRadioButtonMapLevel00250 = new JRadioButton("250");
    // The tooltip shows the ground extent for each level; the other buttons follow the same 4:3
    // pattern, for example 2500 covers 2000x1500m.
    jRadioButtonMapLevel00250.setToolTipText("200x150m");
    jRadioButtonMapLevel00250.setSelected(true);
    buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
    panelMapLevel.add(jRadioButtonMapLevel00250);

    jRadioButtonMapLevel00500 = new JRadioButton("500");
    jRadioButtonMapLevel00500.setToolTipText("400x300m");
    buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
    panelMapLevel.add(jRadioButtonMapLevel00500);

    jRadioButtonMapLevel01000 = new JRadioButton("1000");
    jRadioButtonMapLevel01000.setToolTipText("800x600m");
    buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
    panelMapLevel.add(jRadioButtonMapLevel01000);

    jRadioButtonMapLevel02500 = new JRadioButton("2500");
    jRadioButtonMapLevel02500.setToolTipText("2000x1500m");
    buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
    panelMapLevel.add(jRadioButtonMapLevel02500);

    JPanel panelOutFolder = new JPanel();
    panelOutFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel2.add(panelOutFolder);
    panelOutFolder.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveImage = new JTextField();
    jTextFieldSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldSaveImage.setColumns(10);
    panelOutFolder.add(jTextFieldSaveImage, BorderLayout.CENTER);

    JButton btnNewButton = new JButton("選択");
    btnNewButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveTif(false, jTextFieldSaveImage, appMediator.getLandFrame());
      }
    });
    panelOutFolder.add(btnNewButton, BorderLayout.EAST);

    JPanel panel1 = new JPanel();
    getContentPane().add(panel1, BorderLayout.SOUTH);
    panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

    JButton buttonOk = new JButton("OK");
    buttonOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonOk();
      }
    });
    panel1.add(buttonOk);

    JButton buttonCancel = new JButton("キャンセル");
    buttonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    panel1.add(buttonCancel);

    JButton buttonInitSave = new JButton("設定を保存");
    buttonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    panel1.add(buttonInitSave);

    JButton buttonInitOpen = new JButton("設定を開く");
    buttonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });
    panel1.add(buttonInitOpen);

    JButton buttonHelp = new JButton();
    buttonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("ImageTransformBlToXy0Dialog");
      }
    });
    buttonHelp.setText("ヘルプ");
    panel1.add(buttonHelp);
  }

  /**
   * コンストラクタ
   * @param cmdName コマンド名
   * @param classNameAction Action処理クラス名
   * @param fileIni Iniファイル
   * @param appMediator AppMediatorクラス
   */
  public ImageTransformBlToXy0Dialog(String cmdName, String classNameAction, File fileIni, AppMediator appMediator) {
    // Runs the widget-building constructor first, so every field below already exists before the
    // settings are loaded.
    this();

    setTitle(cmdName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = cmdName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

    // A null file loads the default settings for this menu; see updateIni.
    updateIni(true, fileIni);

    Chk.wrt("ImageTransformBlToXy0Dialog::ImageTransformBlToXy0Dialog menuName=" + menuName);
  }

  /**
   * 設定ファイルの読み込み、保存
   * @param isLoad true:読み込み false:保存
   * @param fileIni Iniファイル
   */
  void updateIni(boolean isLoad, File fileIni) {
    // A new DialogInit is made for each call, keyed by the menu and action names.
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);

    // When loading, the file is read before the widget loop so the values are present. When
    // saving, the widgets are copied out first and the file is written afterwards.
    if (isLoad) {
      if (fileIni == null) {
        dialogInit.readFile();
      }
      else {
        // An explicit file is read by absolute path, and the land report is passed along with it.
        dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // One list of widget and key pairs drives both directions, so a new setting must be added here
    // once, under a unique key.
    dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", isLoad);
    dialogInit.updateIni(jRadioButtonExtensionJpg, "jRadioButtonExtensionJpg", isLoad);
    dialogInit.updateIni(jRadioButtonExtensionPng, "jRadioButtonExtensionPng", isLoad);
    dialogInit.updateIni(jRadioButtonExtensionTif, "jRadioButtonExtensionTif", isLoad);
    // Unlike the other calls, the combo box call takes an extra argument, passed here as null.
    dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoad);
    dialogInit.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", isLoad);
    dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isLoad);
    dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isLoad);
    dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isLoad);
    dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", isLoad);

    // After loading, updateEnabled runs so the enabled state matches the loaded values. It
    // currently does nothing because no widget depends on another.
    if (!isLoad) {
      if (fileIni == null) {
        dialogInit.saveFile();
      }
      else {
        dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    else {
      // 読み込んだ設定に基づき、選択可否を設定する
      updateEnabled();
    }
  }

  /**
   * 画面コンポーネントの有効化、無効化を設定する
   * このダイアログでは切り替え対象のコンポーネントはない
   */
  private void updateEnabled() {
  }

  /**
   * Clears the OK flag so a reused dialog does not report an earlier OK.
   */
  void initialize() {
    isOK = false;
  }

  /**
   * Dialogの項目が正しい内容かチェックする
   * チェック不正の場合はダイアログ表示が行われる
   * @return true:正常 false:不正データあり
   */
  private boolean checkValid() {
    // Each failed check returns at once, and the helper shows its own message, so the user sees
    // one problem at a time.
    if (SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenImage) == false) {
      return false;
    }
    if (SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveImage) == false) {
      return false;
    }

    // Exact string comparison, so the same folder written differently, such as with and without a
    // trailing separator, passes this check.
    if (jTextFieldOpenImage.getText().compareTo(jTextFieldSaveImage.getText()) == 0) {
      appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
      return false;
    }

    return true;
  }

  /**
   * "OK"ボタンが押下された場合、trueになる
   * @return true:ボタン押下 false:ボタン未押下
   */
  boolean isOK() {
    return isOK;
  }

  /**
   * 入力画像ファイルを返す
   * @return 入力画像ファイル
   */
  String getOpenImage() {
    return jTextFieldOpenImage.getText();
  }

  /**
   * ファイル拡張子
   * @return ファイル拡張子
   */
  String getFileExtension() {
    // Checked in jpg, png, tif order; the button group means at most one of them matches.
    if (jRadioButtonExtensionJpg.isSelected() == true) { return "jpg"; }
    if (jRadioButtonExtensionPng.isSelected() == true) { return "png"; }
    if (jRadioButtonExtensionTif.isSelected() == true) { return "tif"; }

    ErrorLog.println("ImageTransformBlToXy0Dialog::getMapLevel unknown");
    // Reached only when no extension button is selected; it logs the case and falls back to jpg.
    return "jpg";
  }

  /**
   * 地図情報レベルを返す
   * @return 地図情報レベル
   */
  int getMapLevel() {
    // Returns the numeric level shown on the selected button, for example 1000 for the "1000"
    // button.
    if (jRadioButtonMapLevel00250.isSelected() == true) { return 250; }
    if (jRadioButtonMapLevel00500.isSelected() == true) { return 500; }
    if (jRadioButtonMapLevel01000.isSelected() == true) { return 1000; }
    if (jRadioButtonMapLevel02500.isSelected() == true) { return 2500; }

    ErrorLog.println("ImageTransformBlToXy0Dialog::getMapLevel unknown");
    // With no level selected, it logs and falls back to 250, which is also the default selection.
    return 250;
  }

  /**
   * 座標系番号を返す
   * @return 座標系番号
   */
  final int getCoordSystemNumber() {
    // The combo box index is zero-based, so index 0 gives system 1. With nothing selected the
    // index is -1, which gives 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /**
   * 保存先画像ファイルを返す
   * @return 保存先画像ファイル
   */
  String getSaveImage() {
    return jTextFieldSaveImage.getText();
  }

  /**
   * ダイアログをフレーム中央に表示する
   * @param frame フレームクラス
   */
  void setLocationToCenter(JFrame frame) {
    // 移動先フレーム中央の座標を求める。
    Dimension dialogSize = getSize();
    Dimension frameSize = frame.getSize();

    // The screen size is used below to keep the dialog fully on screen.
    Dimension screenSize = getToolkit().getScreenSize();
    Point loc = frame.getLocation();
    // For example, a 800x600 frame at (100,50) and a 400x300 dialog give (100+200, 50+150) =
    // (300,200).
    loc.translate( (frameSize.width - dialogSize.width) / 2,
                  (frameSize.height - dialogSize.height) / 2);
    // 画面からはみ出さないように補正する
    loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
    // Like x, the value is first capped so the dialog's far edge stays on screen, then held at 0
    // or more. If the dialog is larger than the screen, it ends up at 0.
    loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));
    // Call this after the dialog is sized, for example after pack, because a zero size would
    // center its corner rather than the dialog.
    this.setLocation(loc.x, loc.y);
  }

  /**
   * "OK"ボタン押下時の処理
   */
  private void processButtonOk() {
    // Invalid input leaves the dialog open with isOK unchanged, so the user can correct it.
    if (checkValid() == false) {
      return;
    }

    // Saves the current choices as the default settings for this menu, so they come back the next
    // time the dialog opens.
    updateIni(false, null);
    isOK = true;

    // isOK is set before dispose, so a caller waiting on the modal dialog reads true.
    this.dispose();
  }

  /**
   * "キャンセル"ボタン押下時の処理
   */
  private void processButtonCancel() {
    // Cancel neither saves the settings nor checks them.
    isOK = false;

    this.dispose();
  }

  /**
   * "設定を保存"ボタン押下時の処理
   */
  private void processButtonInitSave() {
    // A null file means the user cancelled the chooser, so nothing is written.
    File ff = DialogInit.getFileSave(menuName, this);
    if (ff != null) {
      updateIni(false, ff);
    }
  }

  /**
   * "設定を開く"ボタン押下時の処理
   */
  private void processButtonInitOpen() {
    File ff = DialogInit.getFileOpen(menuName, this);
    if (ff != null) {
      // Loading replaces the current widget values and refreshes the enabled states; isOK is not
      // changed.
      updateIni(true, ff);
    }
  }
}
