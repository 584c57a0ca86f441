/*
 * Builds a modal Swing dialog that gathers the settings for turning plane rectangular coordinate
 * orthophoto images into latitude/longitude images: the input folder, the file extension, the
 * coordinate system number, how RGB values are computed, the output image size and tile range, and
 * the output image and KML folders. The argument constructor first runs the no-argument
 * constructor to create every widget, then fills the coordinate combo box and loads saved settings
 * through updateIni. updateIni ties each widget to a DialogInit key and handles both loading and
 * saving, so one list of keys serves both directions. OK validates the input, saves the settings
 * to the default file, sets isOK and disposes the dialog; the getters then report the chosen
 * values.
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
import javax.swing.border.EtchedBorder;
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
 * 平面直角座標系画像（オルソ画像）を緯度経度の画像に変換するダイアログ
 */
public class ImageTransformXyToBl0Dialog extends JDialog {


  private static final long serialVersionUID = 1L;
  /**
   * Used in the title, as the DialogInit section name, and in validation messages and
   * settings-file dialogs.
   */
  private String menuName;
  /**
   * Passed to DialogInit together with menuName, so both identify where these settings are stored.
   */
  private String classNameAction;
  private AppMediator appMediator;
  /**
   * Set to true only in processButtonOk, after validation and saving succeed; cancel and
   * initialize set it to false, and closing from the title bar leaves it unchanged.
   */
  private boolean isOK;

  /**
   * The selected index is zero-based, and getCoordSystemNumber adds one, so the first item means
   * system 1.
   */
  private JComboBox jComboBoxCoordSystemNumber;
  private JTextField jTextFieldOpenImage;
  private JTextField jTextFieldSaveImage;
  /**
   * Each ButtonGroup makes its radio buttons mutually exclusive; the tile-size group holds only
   * one button.
   */
  private final ButtonGroup buttonGroupSaveTileSize = new ButtonGroup();
  private JRadioButton jRadioButtonSaveTileSize_30second_30second;
  private JRadioButton jRadioButtonExtensionJpg;
  private JRadioButton jRadioButtonExtensionPng;
  private JRadioButton jRadioButtonExtensionTif;
  private final ButtonGroup buttonGroupFileExtension = new ButtonGroup();
  private final ButtonGroup buttonGroupSaveImageSize = new ButtonGroup();
  private JRadioButton jRadioButtonSaveImageSize_3750_4650;
  private JRadioButton jRadioButtonSaveImageSize_1875_2325;
  private JTextField jTextFieldSaveKml;
  private final ButtonGroup buttonGroupProcess = new ButtonGroup();
  private JRadioButton jRadioButtonProcessOneToOne;
  private JRadioButton jRadioButtonProcessManyToOne;

  /**
   * Dialog を作成する
   */
  public ImageTransformXyToBl0Dialog() {
    // Because the dialog is modal, setVisible blocks the caller until one of the dispose calls
    // runs or the window is closed.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setModal(true);

    {
      JPanel mainPanel = new JPanel();
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      // Ten rows of equal height, one per child added below: eight titled panels and two empty
      // labels used as spacer rows, so adding or removing a row means changing this count.
      mainPanel
          .setLayout(new GridLayout(10, 1, 0, 0));
      {
        JPanel openImagePanel = new JPanel();
        openImagePanel
            .setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, new Color(255, 255,
                255), new Color(160, 160, 160)),
                "オルソ画像ファイル（入力フォルダ）平面直角座標系", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        mainPanel.add(openImagePanel);
        openImagePanel.setLayout(new BorderLayout(0, 0));
        {
          jTextFieldOpenImage = new JTextField();
          jTextFieldOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
          openImagePanel.add(jTextFieldOpenImage, BorderLayout.CENTER);
          jTextFieldOpenImage.setColumns(10);
        }
        {
          JButton openImageButton = new JButton("選択");
          openImageButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              // appMediator is read when the button is clicked, not when the listener is created,
              // so it is already set by the argument constructor by the time the user can press
              // the button.
              DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0, appMediator.getLandFrame());
            }
          });
          openImagePanel.add(openImageButton, BorderLayout.EAST);
        }
      }
      {
        JPanel extensionPanel = new JPanel();
        extensionPanel
            .setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        mainPanel.add(extensionPanel);
        // Four columns with as many rows as needed; the three extension buttons leave the fourth
        // cell empty.
        extensionPanel.setLayout(new GridLayout(0, 4, 0, 0));
        {
          jRadioButtonExtensionPng = new JRadioButton("png");
          buttonGroupFileExtension.add(jRadioButtonExtensionPng);
          extensionPanel.add(jRadioButtonExtensionPng);
        }
        {
          jRadioButtonExtensionJpg = new JRadioButton("jpg");
          buttonGroupFileExtension.add(jRadioButtonExtensionJpg);
          extensionPanel.add(jRadioButtonExtensionJpg);
        }
        {
          jRadioButtonExtensionTif = new JRadioButton("tif");
          // tif is the default before any saved settings are applied by updateIni.
          jRadioButtonExtensionTif.setSelected(true);
          buttonGroupFileExtension.add(jRadioButtonExtensionTif);
          extensionPanel.add(jRadioButtonExtensionTif);
        }
      }
      {
        JPanel coordSystemPanel = new JPanel();
        coordSystemPanel
            .setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        mainPanel.add(coordSystemPanel);
        coordSystemPanel.setLayout(new BorderLayout(0, 0));
        {
          // Left empty here; the argument constructor fills it through SwingUtil before settings
          // are read into it.
          jComboBoxCoordSystemNumber = new JComboBox();
          coordSystemPanel.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
        }
      }
      {
        // Empty label used only as a spacer row in the grid.
        JLabel label = new JLabel("");
        mainPanel.add(label);
      }
      {
        JPanel processPanel = new JPanel();
        processPanel
            .setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, new Color(255, 255,
                255), new Color(160, 160, 160)),
                "RGB値の計算方法", TitledBorder.LEADING, TitledBorder.TOP, null,
                new Color(0, 0, 0)));
        mainPanel.add(processPanel);
        processPanel.setLayout(new GridLayout(0, 2, 0, 0));
        {
          jRadioButtonProcessOneToOne = new JRadioButton("１対１、入力のRGB値をそのままセット");
          buttonGroupProcess.add(jRadioButtonProcessOneToOne);
          // One-to-one copies input RGB values as they are, while many-to-one blends them by
          // overlap ratio; one-to-one is the default.
          jRadioButtonProcessOneToOne.setSelected(true);
          processPanel.add(jRadioButtonProcessOneToOne);
        }
        {
          jRadioButtonProcessManyToOne = new JRadioButton("多対１、入力のRGB値を重複の比率で合成");
          buttonGroupProcess.add(jRadioButtonProcessManyToOne);
          processPanel.add(jRadioButtonProcessManyToOne);
        }
      }
      {
        JLabel label = new JLabel("");
        mainPanel.add(label);
      }
      {
        JPanel saveImageSizePanel = new JPanel();
        saveImageSizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
            new Color(255, 255, 255),
            new Color(160, 160, 160)), "保存する画像のサイズ",
            TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        mainPanel.add(saveImageSizePanel);
        saveImageSizePanel.setLayout(new GridLayout(0, 4, 0, 0));
        {
          jRadioButtonSaveImageSize_3750_4650 = new JRadioButton("3750 x 4650");
          buttonGroupSaveImageSize.add(jRadioButtonSaveImageSize_3750_4650);
          // The two sizes differ by exactly a factor of two on each side (3750 x 4650 versus 1875
          // x 2325).
          jRadioButtonSaveImageSize_3750_4650.setSelected(true);
          saveImageSizePanel.add(jRadioButtonSaveImageSize_3750_4650);
        }
        {
          jRadioButtonSaveImageSize_1875_2325 = new JRadioButton("1875 x 2325");
          buttonGroupSaveImageSize.add(jRadioButtonSaveImageSize_1875_2325);
          saveImageSizePanel.add(jRadioButtonSaveImageSize_1875_2325);
        }
      }
      {
        JPanel saveTileSizePanel = new JPanel();
        saveTileSizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
            new Color(255, 255, 255),
            new Color(160, 160, 160)), "緯度経度での画像の範囲",
            TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        mainPanel.add(saveTileSizePanel);
        saveTileSizePanel.setLayout(new GridLayout(0, 4, 0, 0));
        {
          jRadioButtonSaveTileSize_30second_30second = new JRadioButton("30秒 x 30秒");
          jRadioButtonSaveTileSize_30second_30second.setSelected(true);
          // The tooltip gives the approximate ground size of a 30-by-30-second range.
          jRadioButtonSaveTileSize_30second_30second.setToolTipText("200x150m");
          buttonGroupSaveTileSize.add(jRadioButtonSaveTileSize_30second_30second);
          saveTileSizePanel.add(jRadioButtonSaveTileSize_30second_30second);
        }
      }
      {
        JPanel saveImagePanel = new JPanel();
        saveImagePanel
            .setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, new Color(255, 255,
                255), new Color(160, 160, 160)),
                "オルソ画像ファイル（出力フォルダ）緯度経度", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        mainPanel.add(saveImagePanel);
        saveImagePanel.setLayout(new BorderLayout(0, 0));
        {
          jTextFieldSaveImage = new JTextField();
          jTextFieldSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
          jTextFieldSaveImage.setColumns(10);
          saveImagePanel.add(jTextFieldSaveImage, BorderLayout.CENTER);
        }
        {
          JButton saveImageButton = new JButton("選択");
          saveImageButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              DialogSave.selectSaveTif(false, jTextFieldSaveImage, appMediator.getLandFrame());
            }
          });
          saveImagePanel.add(saveImageButton, BorderLayout.EAST);
        }
      }
      {
        JPanel saveKmlPanel = new JPanel();
        saveKmlPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
            new Color(255, 255, 255),
            new Color(160, 160, 160)),
            "KMLファイル（出力フォルダ）範囲の確認用", TitledBorder.LEADING, TitledBorder.TOP,
            null, new Color(0, 0, 0)));
        mainPanel.add(saveKmlPanel);
        saveKmlPanel.setLayout(new BorderLayout(0, 0));
        {
          jTextFieldSaveKml = new JTextField();
          jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
          jTextFieldSaveKml.setColumns(10);
          saveKmlPanel.add(jTextFieldSaveKml, BorderLayout.CENTER);
        }
        {
          JButton saveKmlButton = new JButton("選択");
          saveKmlButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
              DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
            }
          });
          saveKmlPanel.add(saveKmlButton, BorderLayout.EAST);
        }
      }
    }
    {
      JPanel buttonPanel = new JPanel();
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
      {
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processButtonOk();
          }
        });
        buttonPanel.add(okButton);
      }
      {
        JButton cancelButton = new JButton("キャンセル");
        cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processButtonCancel();
          }
        });
        buttonPanel.add(cancelButton);
      }
      {
        JButton initSaveButton = new JButton("設定を保存");
        initSaveButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processButtonInitSave();
          }
        });
        buttonPanel.add(initSaveButton);
      }
      {
        JButton initOpenButton = new JButton("設定を開く");
        initOpenButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processButtonInitOpen();
          }
        });
        buttonPanel.add(initOpenButton);
      }
      {
        final JButton helpButton = new JButton();
        helpButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The help topic key is the class name.
            DialogHelp.processHelp("ImageTransformXyToBl0Dialog");
          }
        });
        helpButton.setText("ヘルプ");
        buttonPanel.add(helpButton);
      }
    }
  }

  /**
   * Dialog を作成する
   *
   * @param menuName システムのメニュー名
   * @param classNameAction 実行するクラス名
   * @param file 設定ファイル
   * @param appMediator アプリケーションの仲介オブジェクト
   */
  public ImageTransformXyToBl0Dialog(String menuName, String classNameAction, File file,
      AppMediator appMediator) {
    // Runs the widget-building constructor first, so every field updateIni binds already exists.
    this();

    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    // The combo box is filled before updateIni reads settings into it, so a stored selection has
    // items to match.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    // With a null file the default settings file is read; otherwise the chosen file is read and
    // messages go to the land report.
    updateIni(true, file);
    Chk.wrt("ImageTransformXyToBl0Dialog::ImageTransformXyToBl0Dialog menuName=" + menuName);
  }

  /**
   * 設定ファイルを読み込む（保存）
   *
   * @param isRead 読み込むかどうか(読み込む=true,保存=false)
   * @param file 設定ファイル
   */
  void updateIni(boolean isRead, File file) {
    // A new DialogInit is created on every call, keyed by menuName and classNameAction, so no
    // state carries over between loads and saves.
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    // When loading, the file is read first so the per-widget calls below have values to copy into
    // the widgets.
    if (isRead) {
      if (file == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // Each key string matches the field name. A key that changes no longer matches values saved
    // earlier, and a new widget needs its own line here to be loaded and saved.
    dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", isRead);
    dialogInit.updateIni(jRadioButtonExtensionJpg, "jRadioButtonExtensionJpg", isRead);
    dialogInit.updateIni(jRadioButtonExtensionPng, "jRadioButtonExtensionPng", isRead);
    dialogInit.updateIni(jRadioButtonExtensionTif, "jRadioButtonExtensionTif", isRead);
    dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
    dialogInit.updateIni(jRadioButtonProcessOneToOne, "jRadioButtonProcessOneToOne", isRead);
    dialogInit.updateIni(jRadioButtonProcessManyToOne, "jRadioButtonProcessManyToOne", isRead);
    dialogInit.updateIni(jRadioButtonSaveImageSize_3750_4650, "jRadioButtonSaveImageSize_3750_4650",
        isRead);
    dialogInit.updateIni(jRadioButtonSaveImageSize_1875_2325, "jRadioButtonSaveImageSize_1875_2325",
        isRead);
    dialogInit.updateIni(jRadioButtonSaveTileSize_30second_30second,
        "jRadioButtonSaveTileSize_30second_30second", isRead);
    dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", isRead);
    dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);

    // When saving, the file is written only after every widget value has been copied into
    // dialogInit.
    if (!isRead) {
      if (file == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // After a load, enabled states are refreshed from the new widget values; the method does
      // nothing in this dialog.
      updateEnabled();
    }
  }

  /**
   * アイテムの有効・無効を設定する(このFormではEnabled切替を行わないので空メソッド)
   */
  private void updateEnabled() {}

  /**
   * ボタン入力を初期化する
   */
  void initialize() {
    // Resets the result before the dialog is shown again, because closing from the title bar does
    // not touch isOK.
    isOK = false;
  }

  /**
   * TextFieldのチェックを行う
   *
   * @return エラーがある場合false
   */
  private boolean checkValid() {
    // Checks stop at the first failure, so the user sees only one message at a time; the KML path
    // is not checked.
    if (!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenImage)) {
      return false;
    }
    if (!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveImage)) {
      return false;
    }

    // An exact string comparison: "C:\a" and "C:\a\" count as different folders, and so do paths
    // that differ only in letter case.
    if (jTextFieldOpenImage.getText().compareTo(jTextFieldSaveImage.getText()) == 0) {
      appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
      return false;
    }


    return true;
  }

  /**
   * 「ＯＫ」ボタンを押されたかどうかを示します。
   *
   * @return true: 「ＯＫ」ボタンが押された false: 「キャンセル」ボタンが押された
   */
  boolean isOK() {
    return isOK;
  }

  /**
   * 画像ファイル入力フォルダを返す
   *
   * @return 画像ファイル入力フォルダ
   */
  String getOpenImage() {
    return jTextFieldOpenImage.getText();
  }

  /**
   * 画像ファイルの拡張子を得る
   *
   * @return 画像ファイルの拡張子
   */
  String getFileExtension() {
    // Buttons are checked in the order jpg, png, tif. If none is selected, for example after
    // loading settings where all three are false, the error is logged and "jpg" is returned.
    if (jRadioButtonExtensionJpg.isSelected()) {
      return "jpg";
    }

    if (jRadioButtonExtensionPng.isSelected()) {
      return "png";
    }

    if (jRadioButtonExtensionTif.isSelected()) {
      return "tif";
    }

    ErrorLog.println("ImageTransformXyToBl0Dialog::getMapLevel unknown");
    return "jpg";
  }

  /**
   * 平面直角座標系番号を得る
   *
   * @return 平面直角座標系番号（コンボボックスの選択位置＋１）
   */
  final int getCoordSystemNumber() {
    // If nothing is selected, getSelectedIndex returns -1 and this method returns 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /**
   * 計算方法＝１対１、RGB値をそのままセット、である
   *
   * @return 計算方法＝１対１、RGB値をそのままセット、ならばtrue
   */
  boolean isProcessOneToOne() {
    // Only one of isProcessOneToOne and isProcessManyToOne can be true, because both buttons share
    // buttonGroupProcess.
    return jRadioButtonProcessOneToOne.isSelected();
  }

  /**
   * 計算方法＝多対１、 重複の比率で合成、である
   *
   * @return 計算方法＝多対１、 重複の比率で合成、ならばtrue
   */
  boolean isProcessManyToOne() {
    return jRadioButtonProcessManyToOne.isSelected();
  }

  /**
   * 出力する画像ファイルのＸサイズを得る
   *
   * @return 出力する画像ファイルのＸサイズ
   */
  int getSaveImageSizeX() {
    // If neither size button is selected, the error is logged and a width of 3750 is returned.
    if (jRadioButtonSaveImageSize_3750_4650.isSelected()) {
      return 3750;
    }

    if (jRadioButtonSaveImageSize_1875_2325.isSelected()) {
      return 1875;
    }

    ErrorLog.println("ImageTransformXyToBl0Dialog::getSaveImageSizeX unknown");
    return 3750;
  }

  /**
   * 出力する画像ファイルのＹサイズを得る
   *
   * @return 出力する画像ファイルのＹサイズ
   */
  int getSaveImageSizeY() {
    // Returns the height matching the selected size button, after logging when neither is
    // selected.
    if (jRadioButtonSaveImageSize_3750_4650.isSelected()) {
      return 4650;
    }

    if (jRadioButtonSaveImageSize_1875_2325.isSelected()) {
      return 2325;
    }

    ErrorLog.println("ImageTransformXyToBl0Dialog::getSaveImageSizeY unknown");
    return 3750;
  }

  /**
   * 画像ファイル出力フォルダを返す
   *
   * @return 画像ファイル出力フォルダ
   */
  String getSaveImage() {
    return jTextFieldSaveImage.getText();
  }

  /**
   * KMLファイル（出力フォルダ）範囲の確認用を返す
   *
   * @return KMLファイル（出力フォルダ）範囲の確認用
   */
  String getSaveKml() {
    return jTextFieldSaveKml.getText();
  }

  /**
   * Form位置を親Frameの中心にセットする
   *
   * @param owner 親Frame
   */
  void setLocationToCenter(JFrame owner) {
    // The dialog's size must already be set, for example by pack, before this is called; with a
    // zero size it would be placed with its corner at the owner's center.
    Dimension dimThis = getSize();
    Dimension dimOwner = owner.getSize();

    Dimension dim = getToolkit().getScreenSize();

    Point p = owner.getLocation();
    // Places the dialog centered on the owner. Example: owner at (100, 50), size 800x600, dialog
    // 400x300 gives (100+200, 50+150) = (300, 200).
    p.translate((dimOwner.width - dimThis.width) / 2, (dimOwner.height - dimThis.height) / 2);
    // Clamps the position so the dialog stays on screen; a dialog wider or taller than the screen
    // is pinned to 0 on that axis.
    p.x = Math.max(0, Math.min(p.x, dim.width - getSize().width));
    p.y = Math.max(0, Math.min(p.y, dim.height - getSize().height));

    setLocation(p.x, p.y);
  }

  /**
   * 「ＯＫ」 ボタンを押された
   */
  private void processButtonOk() {
    // On invalid input the dialog stays open and isOK is unchanged, so the user can correct the
    // fields.
    if (!checkValid()) {
      return;
    }

    // Saves the current values to the default settings file so the next dialog opens with them.
    updateIni(false, null);

    isOK = true;
    // dispose ends the modal wait, and the caller then reads isOK and the getters.
    dispose();
  }

  /**
   * 「キャンセル」 ボタンを押された
   */
  private void processButtonCancel() {
    isOK = false;
    dispose();
  }

  /**
   * 「設定を保存」ボタンを押された
   */
  private void processButtonInitSave() {
    // A null file means the user cancelled the file chooser, so nothing is saved.
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  /**
   * 「設定を開く」ボタンを押された
   */
  private void processButtonInitOpen() {
    // Loads settings from the chosen file into the widgets; a null file means the user cancelled,
    // and the current values are kept.
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null) {
      updateIni(true, file);
    }
  }

}
