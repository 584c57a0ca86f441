/*
 * A modal Swing dialog that collects the settings for a noise-filtering run on RND point data. The
 * settings are the input file or folder, the plane rectangular coordinate system number, an
 * optional polygon range file with inside or outside selection, a sampling rectangle size, whether
 * to keep the lowest or highest Z, and the output paths and suffix. The constructor builds the
 * components in jbInit, fills the coordinate combo, then loads saved settings through
 * updateIni(true, ...), which ends by calling updateEnabled. OK validates the input, writes the
 * settings back, sets isOK and disposes the dialog. Because the dialog is modal, the caller reads
 * isOK and the getters once setVisible returns.
 */
package ixdefen.main.rnd;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * RND
 * ノイズのフィルタリング処理の設定ダイアログ
 *
 */
class RNDFilteringNoise0Dialog extends JDialog
  {
  private static final long serialVersionUID = 1;
  /**
   * Used in the window title, as the DialogInit section name and as the title of validation
   * messages.
   */
  private String menuName;
  /**
   * Passed only to DialogInit, together with menuName, to identify where the settings are stored.
   */
  private String classNameAction;
  /**
   * Set to true only in processButtonOK, after validation and saving succeed. Cancel and
   * initialize reset it to false.
   */
  private boolean isOK;
  /**
   * Supplies the parent frame for the file choosers and the report object passed to DialogInit
   * when reading or writing a chosen settings file.
   */
  private AppMediator appMediator;

  private final JComboBox<Object> jComboBoxCoordSystemNumber = new JComboBox<>();
  private final JTextField jTextFieldOpenRnd = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JButton jButtonOpenRnd = new JButton();
  private final JPanel jPanelOpenRnd = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final BorderLayout bl_jPanelOpenRnd = new BorderLayout();
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JButton jButtonHelp = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSaveRndTarget = new JPanel();
  private final JTextField jTextFieldSaveRndTarget = new JTextField();
  private final JButton jButtonSaveRndTarget = new JButton();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelSaveRndOthers = new JPanel();
  private final JTextField jTextFieldSaveRndOthers = new JTextField();
  private final JButton jButtonSaveRndOthers = new JButton();
  private final JCheckBox jCheckBoxSaveRndOthers = new JCheckBox("");
  private final JPanel jPanelSamplingSize = new JPanel();
  private final JTextField jTextFieldSamplingSize = new JTextField();
  private final JPanel jPanelElevMinMax = new JPanel();
  private final JRadioButton jRadioButtonElevationMin = new JRadioButton();
  private final JRadioButton jRadioButtonElevationMax = new JRadioButton();
  private final ButtonGroup buttonGroupAltitude = new ButtonGroup();
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  private final JPanel jPanelOpenFile = new JPanel();
  private final JTextField jTextFieldOpenFile = new JTextField();
  private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
  private final JButton jButtonOpenFile = new JButton();
  private final JPanel jPanelInsideOutside = new JPanel();
  private final JRadioButton jRadioButtonPolygonInside = new JRadioButton();
  private final JRadioButton jRadioButtonPolygonOutside = new JRadioButton();
  private final ButtonGroup buttonGroupPolygon = new ButtonGroup();
  private final JPanel jPanelSaveFileSuffix = new JPanel();
  private final JCheckBox jCheckBoxSaveFileSuffix = new JCheckBox("");
  private final JTextField jTextFieldSaveFileSuffix = new JTextField();

  /**
   * コンストラクタ
   * @param menuName メニュー名
   * @param classNameAction 実行するメニュークラス
   * @param file iniファイル指定
   * @param appMediator アプリケーションの仲介オブジェクト
   */
  RNDFilteringNoise0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator)
    {
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    // A failure while building components is only printed, so construction goes on with whatever
    // components were already set up.
    try
      {
      jbInit();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }
    // The combo is filled before updateIni runs, so the stored coordinate-system selection is
    // applied to a list that already has entries.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    updateIni(true, file);
    }

  /**
   * コンポーネントの初期化
   * @throws java.lang.Exception
   */
  private void jbInit() throws Exception
    {
    // Thirteen rows and zero columns give one column with exactly one row for each of the thirteen
    // panels and spacer labels added below, in the order they are added.
    jPanelCenter.setLayout(new GridLayout(13, 0, 0, 0));
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        processButtonOK();
        }
      });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        processButtonCancel();
        }
      });
    // Modal, so the caller's setVisible(true) blocks until processButtonOK or processButtonCancel
    // disposes the dialog.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        processButtonInitSave();
        }
      });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        processButtonInitOpen();
        }
      });
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jRadioButtonFileOrFolderFile.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        updateEnabled();
        }
      });
    // File mode is the default until saved settings override it. It makes the choosers pick files
    // and disables the suffix controls in updateEnabled.
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        updateEnabled();
        }
      });
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jTextFieldOpenRnd.setHorizontalAlignment(JTextField.LEFT);
    jButtonOpenRnd.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        // The current radio choice decides whether the chooser selects a single file or a folder,
        // and the result is written into jTextFieldOpenRnd.
        DialogOpen.selectOpenRnd(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenRnd, appMediator.getLandFrame());
        }
      });
    jButtonOpenRnd.setText("選択...");
    jPanelCenter.add(jPanelOpenRnd);
    jPanelOpenRnd.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "RNDファイル(.rnd)　入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenRnd.setLayout(bl_jPanelOpenRnd);
    jPanelOpenRnd.add(jButtonOpenRnd, BorderLayout.EAST);
    jPanelOpenRnd.add(jTextFieldOpenRnd, BorderLayout.CENTER);
    jButtonHelp.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        DialogHelp.processHelp("RNDFilteringNoise0Dialog");
        }
      });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp);
    jPanelCenter.add(jLabelSpace0);
    jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelCoordSystemNumber);
    jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
    jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenFile);
    jPanelOpenFile.setLayout(new BorderLayout());
    jTextFieldOpenFile.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
    jCheckBoxOpenFile.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        updateEnabled();
        }
      });
    jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
    jButtonOpenFile.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        File file  = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
        // A null result, as when the chooser is cancelled, leaves the current path text unchanged.
        if (file != null)
          {
          jTextFieldOpenFile.setText(file.getAbsolutePath());
          }
        }
      });
    jButtonOpenFile.setText("選択...");
    jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
    jPanelInsideOutside.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィルタリング処理の対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelInsideOutside);
    // Three columns with only two radio buttons leaves the third cell empty, so each button gets
    // one third of the width.
    GridLayout gridLayout2 = new GridLayout();
    gridLayout2.setColumns(3);
    gridLayout2.setRows(0);
    jPanelInsideOutside.setLayout(gridLayout2);
    buttonGroupPolygon.add(jRadioButtonPolygonInside);
    jRadioButtonPolygonInside.setText("ポリゴンの内側");
    jRadioButtonPolygonInside.setSelected(true);
    jPanelInsideOutside.add(jRadioButtonPolygonInside);
    buttonGroupPolygon.add(jRadioButtonPolygonOutside);
    jRadioButtonPolygonOutside.setText("ポリゴンの外側");
    jPanelInsideOutside.add(jRadioButtonPolygonOutside);
    jPanelCenter.add(jLabelSpace1);
    jPanelSamplingSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "サンプリングの矩形サイズ(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSamplingSize);
    // Four columns with a single text field keep the sampling-size field at one quarter of the
    // panel width.
    jPanelSamplingSize.setLayout(new GridLayout(0, 4, 0, 0));
    // Default sampling size of 1.0 metre. getSamplingSize parses this text when the caller asks
    // for it.
    jTextFieldSamplingSize.setText("1.0");
    jTextFieldSamplingSize.setHorizontalAlignment(JTextField.RIGHT);
    jTextFieldSamplingSize.setColumns(10);
    jPanelSamplingSize.add(jTextFieldSamplingSize);
    jPanelElevMinMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "残すポイントのZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelElevMinMax);
    GridLayout gridLayout1 = new GridLayout();
    gridLayout1.setColumns(4);
    gridLayout1.setRows(0);
    jPanelElevMinMax.setLayout(gridLayout1);
    buttonGroupAltitude.add(jRadioButtonElevationMin);
    jRadioButtonElevationMin.setText("最も低いZ値");
    jRadioButtonElevationMin.setSelected(true);
    jPanelElevMinMax.add(jRadioButtonElevationMin);
    buttonGroupAltitude.add(jRadioButtonElevationMax);
    jRadioButtonElevationMax.setText("最も高いZ値");
    jPanelElevMinMax.add(jRadioButtonElevationMax);
    jPanelCenter.add(jLabelSpace2);
    // Two columns put the file and folder radio buttons side by side. Setting the layout after the
    // buttons were added still takes effect at layout time.
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    jPanelSaveRndTarget.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "RNDファイル(.md)　出力　フィルタリング", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveRndTarget.setLayout(new BorderLayout());
    jTextFieldSaveRndTarget.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveRndTarget.add(jTextFieldSaveRndTarget, BorderLayout.CENTER);
    jButtonSaveRndTarget.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        // Uses the same file-or-folder choice as the input, so the output target matches the input
        // mode.
        DialogSave.selectSaveRnd(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveRndTarget, appMediator.getLandFrame());
        }
      });
    jPanelSaveFileSuffix.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "接尾辞、「_0.5mesh」「_0.125mesh」等", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    // Added to jPanelCenter before jPanelSaveRndTarget, so the suffix row appears above the
    // filtered-output row.
    jPanelCenter.add(jPanelSaveFileSuffix);
    jPanelSaveFileSuffix.setLayout(new BorderLayout());
    jCheckBoxSaveFileSuffix.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        updateEnabled();
        }
      });
    jPanelSaveFileSuffix.add(jCheckBoxSaveFileSuffix, BorderLayout.WEST);
    // Default suffix text. It only takes effect when folder mode is on and the suffix check box is
    // ticked (see getSaveFileSuffix).
    jTextFieldSaveFileSuffix.setText("_0.125mesh");
    jTextFieldSaveFileSuffix.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveFileSuffix.add(jTextFieldSaveFileSuffix, BorderLayout.CENTER);
    jButtonSaveRndTarget.setText("選択...");
    jPanelSaveRndTarget.add(jButtonSaveRndTarget, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveRndTarget);
    jPanelSaveRndOthers.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "RNDファイル(.rnd)出力　フィルタリング以外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveRndOthers);
    jPanelSaveRndOthers.setLayout(new BorderLayout());
    // A text field fires an action only when Enter is pressed in it, so this refreshes enabled
    // states at that moment.
    jTextFieldSaveRndOthers.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        updateEnabled();
        }
      });
    jTextFieldSaveRndOthers.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveRndOthers.add(jTextFieldSaveRndOthers, BorderLayout.CENTER);
    jButtonSaveRndOthers.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        DialogSave.selectSaveRnd(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveRndOthers, appMediator.getLandFrame());
        }
      });
    jButtonSaveRndOthers.setText("選択...");
    jPanelSaveRndOthers.add(jButtonSaveRndOthers, BorderLayout.EAST);
    jPanelSaveRndOthers.add(jCheckBoxSaveRndOthers, BorderLayout.WEST);
    jCheckBoxSaveRndOthers.addActionListener(new ActionListener()
      {
      @Override
      public void actionPerformed(ActionEvent event)
        {
        updateEnabled();
        }
      });
    // Output of the non-filtered points starts on. The loaded settings and updateEnabled may
    // change this afterwards.
    jCheckBoxSaveRndOthers.setSelected(true);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

  /**
   * Iniの更新
   * @param isIn 真で読み込み・表示更新、偽で現在値を保存
   * @param file iniファイル指定
   */
  void updateIni(boolean isIn, File file)
    {
    // A fresh DialogInit is built on each call. Loading and saving both go through the same
    // per-control updateIni calls, with isIn choosing the direction.
    DialogInit init = new DialogInit(menuName, classNameAction);
    if (isIn)
      {
      // A null file means the default settings store for this menu. A non-null file comes from the
      // Open and Save settings buttons and reports through the land report.
      if (file == null)
        {
        init.readFile();
        }
      else
        {
        init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
        }
      }
    // Each key string links a control to its stored value in both directions, so renaming a key
    // stops values saved under the old key from being restored.
    init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isIn);
    init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isIn);
    init.updateIni(jTextFieldOpenRnd, "jTextFieldOpenRnd", isIn);
    init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isIn);
    init.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isIn);
    init.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isIn);
    init.updateIni(jRadioButtonPolygonInside, "jRadioButtonPolygonInside", isIn);
    init.updateIni(jRadioButtonPolygonOutside, "jRadioButtonPolygonOutside", isIn);
    init.updateIni(jTextFieldSamplingSize, "jTextFieldSamplingSize", isIn);
    init.updateIni(jRadioButtonElevationMin, "jRadioButtonElevationMin", isIn);
    init.updateIni(jRadioButtonElevationMax, "jRadioButtonElevationMax", isIn);
    init.updateIni(jCheckBoxSaveFileSuffix, "jCheckBoxSaveFileSuffix", isIn);
    init.updateIni(jTextFieldSaveFileSuffix, "jTextFieldSaveFileSuffix", isIn);
    init.updateIni(jTextFieldSaveRndTarget, "jTextFieldSaveRndTarget", isIn);
    // The check box for the non-filtered output is stored under the key "jCheckBoxRgbMin". Loading
    // and saving both use this key, so existing settings depend on it staying as written.
    init.updateIni(jCheckBoxSaveRndOthers, "jCheckBoxRgbMin", isIn);
    init.updateIni(jTextFieldSaveRndOthers, "jTextFieldSaveRndOthers", isIn);
    // On save, every control value has been pushed into init by the calls above before the file is
    // written.
    if (! isIn)
      {
      if (file == null)
        {
        init.saveFile();
        }
      else
        {
        init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        }
      }
    else
      {
      // Setting selections programmatically does not fire their ActionListeners, so enabled states
      // are refreshed explicitly after loading.
      updateEnabled();
      }
    }

  /**
   * チェック状態、ファイル指定あるいはフォルダ指定に応じた使用可能指定
   */
  private void updateEnabled()
    {
    // Recomputes enabled states from the current selections. It is called after loading settings
    // and from the listeners of the radio buttons and check boxes whose state changes it.
    boolean b;
    // ポリゴンDXF・シェープ・kml
    b = jCheckBoxOpenFile.isSelected();
    jTextFieldOpenFile.setEnabled(b);
    jButtonOpenFile.setEnabled(b);
    jRadioButtonPolygonInside.setEnabled(b);
    jRadioButtonPolygonOutside.setEnabled(b);
    // RND出力　フィルタリング以外
    b = jCheckBoxSaveRndOthers.isSelected();
    jTextFieldSaveRndOthers.setEnabled(b);
    jButtonSaveRndOthers.setEnabled(b);
    // 接尾辞
    b = jRadioButtonFileOrFolderFolder.isSelected();
    jCheckBoxSaveFileSuffix.setEnabled(b);
    if (b)
      {
      // In folder mode, the suffix text field follows the suffix check box.
      b = jCheckBoxSaveFileSuffix.isSelected();
      jTextFieldSaveFileSuffix.setEnabled(b);
      }
    else
      {
      jTextFieldSaveFileSuffix.setEnabled(false);
      }
    }

  /**
   * 値の初期化
   */
  void initialize()
    {
    // Resets the OK flag so a reused dialog does not report an earlier confirmation.
    isOK = false;
    }

  /**
   * ボタンOKが押されたか
   * @return 押された場合に真
   */
  boolean isOK()
    {
    return isOK;
    }

  /**
   * ファイルが指定されたか
   * @return ファイルの場合に真
   */
  boolean isFileOrFolderFile()
    {
    return jRadioButtonFileOrFolderFile.isSelected();
    }

  /**
   * 入力RNDファイル(.rnd)またはフォルダを返す
   * @return 入力RNDファイル(.rnd)またはフォルダ
   */
  String getOpenRnd()
    {
    return jTextFieldOpenRnd.getText();
    }

  /**
   * 平面直角座標系の系番号
   * @return 系番号
   */
  final int getCoordSystemNumber()
    {
    // Converts the zero-based combo index to a system number. For example, index 0 gives system 1
    // and index 8 gives system 9. With no selection the index is -1, which gives 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

  /**
   * ポリゴンファイルを開くか
   * @return 開く場合に真
   */
  boolean isOpenFile()
    {
    return jCheckBoxOpenFile.isSelected();
    }

  /**
   * ポリゴンファイルを返す
   * @return 範囲指定ファイル(DXF・シェープ・kml)のパス
   */
  String getOpenFile()
    {
    return jTextFieldOpenFile.getText();
    }

  /**
   * 内側処理か
   * @return 範囲指定の内側処理の場合に真
   */
  boolean isPolygonInside()
    {
    return jRadioButtonPolygonInside.isSelected();
    }

  /**
   * 外側処理か
   * @return 範囲指定の外側処理の場合に真
   */
  boolean isPolygonOutside()
    {
    return jRadioButtonPolygonOutside.isSelected();
    }

  /**
   * サンプリングの矩形サイズ
   * @return サンプリングの矩形サイズ(メートル)
   */
  double getSamplingSize()
    {
    // Parsing is done on each call, so whatever text is in the field at that time is converted by
    // StringUtil.parseDouble.
    return StringUtil.parseDouble(jTextFieldSamplingSize.getText());
    }

  /**
   * 最も低いZ値か
   * @return 最も低いZ値の場合に真
   */
  boolean isElevationMin()
    {
    return jRadioButtonElevationMin.isSelected();
    }

  /**
   * 最も高いZ値か
   * @return 最も高いZ値の場合に真
   */
  boolean isElevationMax()
    {
    return jRadioButtonElevationMax.isSelected();
    }

  /**
   * 接尾辞使用するか
   * @return 接尾辞使用する場合に真
   */
  boolean isSaveFileSuffix()
    {
    // Depends on the enabled state set by updateEnabled. In file mode this returns false even if
    // the box was left ticked.
    if (jCheckBoxSaveFileSuffix.isEnabled())
      {
      return jCheckBoxSaveFileSuffix.isSelected();
      }
    return false;
    }

  /**
   * 接尾辞
   * @return 接尾辞
   */
  String getSaveFileSuffix()
    {
    // Returns the suffix only when its check box is both enabled and ticked. For example, folder
    // mode, ticked, with text "_0.125mesh" returns "_0.125mesh". In every other case it returns
    // "", so callers always get a non-null string.
    if (jCheckBoxSaveFileSuffix.isEnabled() && jCheckBoxSaveFileSuffix.isSelected())
      {
      String s = jTextFieldSaveFileSuffix.getText();
      if (s != null)
        {
        return s;
        }
      return "";
      }
    return "";
    }

  /**
   * 保存用RND定義ファイル(.md)を返す
   * @return 保存用RND定義ファイル
   */
  String getSaveRndTarget()
    {
    // Returned regardless of any check box, unlike getSaveRndOthers.
    return jTextFieldSaveRndTarget.getText();
    }

  /**
   * 保存用RND定義ファイル(.rnd)を返す
   * @return 保存用RND定義ファイル(.rnd)nullで保存しない
   */
  String getSaveRndOthers()
    {
    // Null tells the caller not to write the non-filtered points. Otherwise the path text is
    // returned as typed.
    if (jCheckBoxSaveRndOthers.isSelected())
      {
      return jTextFieldSaveRndOthers.getText();
      }
    return null;
    }

  /**
   * 入力データの正当性チェック
   * @return 正しい　true、正しくない　false
   */
  private boolean checkValid()
    {
    // Only the input file or folder path is checked here. The other fields are returned to the
    // caller as entered.
    String titleText;
    titleText = "入力ファイルまたはフォルダ";
    // On failure, SwingUtil.checkString is given menuName and the field title. processButtonOK
    // then returns and the dialog stays open.
    if (!SwingUtil.checkString(menuName, titleText, jTextFieldOpenRnd)) return false;

    return true;
    }

  /**
   * parentの中央に配置（画面内に収まるよう補正）
   * @param parent 元
   */
  void setLocationToCenter(JFrame parent)
    {
    // The dialog size must be set before this call, or the centring uses a zero size.
    Dimension sizeMe = this.getSize();
    Dimension sizeParent = parent.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();
    Point location = parent.getLocation();
    // Centres on the parent. For example, parent at (100, 100) sized 800x600 and dialog 400x300
    // gives (300, 250).
    location.translate((sizeParent.width - sizeMe.width) / 2, (sizeParent.height - sizeMe.height) / 2);
    // Clamps to the screen. For example, with a 1920-wide screen and a 400-wide dialog, x = 2000
    // becomes 1520, and a negative x becomes 0.
    location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
    location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
    this.setLocation(location.x, location.y);
    }

  /*========  イベント処理など  ========*/

  /**
   * ＯＫボタンが押された　→データ再確認・設定のini書き込み・Dialog終了
   */
  private void processButtonOK()
    {
    if (!checkValid())
      {
      return;
      }
    // Writes the confirmed settings to the default store (null file), so the next dialog opens
    // with these values.
    updateIni(false, null);
    // Set before dispose, so the caller blocked in setVisible sees true when the modal loop
    // returns.
    isOK = true;
    this.dispose();
    }

  /**
   * キャンセルボタンが押された　→処理中断
   */
  private void processButtonCancel()
    {
    // Cancel writes no settings, so edits made in this session are dropped from the default store.
    isOK = false;
    this.dispose();
    }

  /**
   * 設定を保存ボタンが押された　→ファイル選択の上、現在値をini形式でファイルに記録
   */
  private void processButtonInitSave()
    {
    // A null file means the save chooser was cancelled, and nothing is written.
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null)
      {
      updateIni(false, file);
      }
    }

  /**
   * 設定を開くボタンが押された　→ファイル指定・読み・表示更新
   */
  private void processButtonInitOpen()
    {
    // Loading through updateIni(true, file) also refreshes enabled states. A null file means the
    // user cancelled and the current values stay.
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null)
      {
      updateIni(true, file);
      }
    }
  }
