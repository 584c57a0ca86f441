/*
 * Builds a modal Swing dialog that collects the settings for making TINs from DXF files: the input
 * folder, which entity kinds and layers to read, the processing mode with map level and offset,
 * the flat-triangle and maximum-side options, and the output suffix and folders. The constructor
 * builds the widgets in jbInit and then loads stored settings through updateIni(true, null), which
 * ends by refreshing enabled states through updateEnabled. The caller is expected to call
 * initialize before showing the dialog, and to read isOK and the getters after it closes. OK runs
 * checkValid, saves the settings through updateIni(false, null), sets isOK and disposes. Cancel
 * only disposes, and the two settings buttons save to or load from a file the user picks.
 */
package ixdefen.main.dxf;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * ＤＸＦファイルからＴＩＮを作成する処理の設定ダイアログ
 */
class DXFCreateTinLayerDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Result flag read by the caller after the modal dialog closes; only the OK path sets it to
   * true, and initialize and Cancel reset it to false.
   */
  private boolean isOK;
  /**
   * Provides the land frame used as parent by the file choosers, the land report passed when a
   * settings file is read or saved, and the warning dialogs shown by checkValid.
   */
  private AppMediator appMediator;

  /**
   * Input DXF folder path; checkValid requires it to be non-empty and compares it with the output
   * DXF folder.
   */
  private final JTextField jTextFieldOpenDxf = new JTextField();
  /**
   * The five layer-name fields are compacted by getLayerName into an array that holds only the
   * non-empty entries, in field order.
   */
  private final JTextField jTextFieldLayerName0 = new JTextField();
  private final JTextField jTextFieldLayerName1 = new JTextField();
  private final JTextField jTextFieldLayerName2 = new JTextField();
  private final JTextField jTextFieldLayerName3 = new JTextField();
  private final JTextField jTextFieldLayerName4 = new JTextField();
  /**
   * Controls whether jCheckBoxFlatApprox is enabled, through the listener added in jbInit and
   * through updateEnabled.
   */
  private final JCheckBox jCheckBoxFlatRidge = new JCheckBox("水平な三角形を少なくする(尾根と谷)");
  /**
   * Counts toward isFlatApprox only while it is enabled, so its checked state is ignored whenever
   * jCheckBoxFlatRidge is off.
   */
  private final JCheckBox jCheckBoxFlatApprox = new JCheckBox("水平な三角形を少なくする(内挿外挿)");
  /**
   * Suffix added to output file names, "_tin" by default; when it is empty, checkValid refuses an
   * output DXF folder equal to the input folder.
   */
  private final JTextField jTextFieldPostString = new JTextField();
  private final JTextField jTextFieldSaveDxf = new JTextField();
  private final JTextField jTextFieldSaveTxt = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelOpenDxf = new JPanel();
  private final JButton jButtonOpenDxf = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSaveDxf = new JPanel();
  /**
   * Layout used only by jPanelSaveDxf, which places the folder field in the centre and its button
   * to the east.
   */
  private final BorderLayout borderLayout7 = new BorderLayout();
  private final JButton jButtonSaveDxf = new JButton();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JPanel jPanelCenterNorth = new JPanel();
  /**
   * Holds the two process-type radio buttons; only the sheet choice enables the map-level radios
   * and the offset field.
   */
  private final ButtonGroup buttonGroupProcessType = new ButtonGroup();
  private final JRadioButton jRadioButtonProcessTypeEach = new JRadioButton("入力ファイル毎にTINを作成する");
  private final JRadioButton jRadioButtonProcessTypeSheet = new JRadioButton("入力ファイルは図郭別で、隣接する図郭と接合する");
  private final JPanel jPanelProcessTypeEach = new JPanel();
  private final JPanel jPanelProcessTypeSheet = new JPanel();
  /**
   * Offset in metres for the sheet mode, default "200.0", turned into a number by
   * StringUtil.parseDouble in getExpandLength.
   */
  private final JTextField jTextFieldExpandLength = new JTextField();
  private final JPanel jPanelExpandLength = new JPanel();
  private final JLabel jLabelExpandLength = new JLabel("　オフセット（メートル）＝");
  private final JPanel jPanelMapLevel = new JPanel();
  private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
  private final JLabel jLabelMapLevel = new JLabel("　地図情報レベル");
  /**
   * Groups the four map-level radios so that at most one is selected; 2500 is preselected in
   * jbInit.
   */
  private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
  private final JPanel jPanelMaxSideLength = new JPanel();
  private final JCheckBox jCheckBoxMaxSideLength = new JCheckBox("三角形の辺の最大長を指定する");
  /**
   * Maximum triangle side length, default "100.0"; it is editable only while
   * jCheckBoxMaxSideLength is checked.
   */
  private final JTextField jTextFieldMaxSideLength = new JTextField();
  private final JPanel jPanelEntity = new JPanel();
  private final JCheckBox jCheckBoxEntityPolyline = new JCheckBox("ポリライン");
  private final JCheckBox jCheckBoxEntityLine = new JCheckBox("ライン");
  private final JCheckBox jCheckBoxEntityPoint = new JCheckBox("ポイント");
  /**
   * This radio and the next one share buttonGroupEntityLayer, so the caller sees either "use the
   * listed layers" or "use every layer except the listed ones".
   */
  private final JRadioButton jRadioButtonEntityLayerSpecified = new JRadioButton("下記のレイヤを参照");
  private final JRadioButton jRadioButtonEntityLayerNotSpecified = new JRadioButton("下記のレイヤ以外を参照");
  private final ButtonGroup buttonGroupEntityLayer = new ButtonGroup();

  /**
   * Construct the dialog
   */
  DXFCreateTinLayerDialog(final String title, final AppMediator appMediator) {
    super();
    setTitle(title);
    this.appMediator = appMediator;

    // GUI
    try {
      // Any exception from building the widgets is printed and then ignored, so the dialog object
      // is still constructed.
      jbInit();
    } catch (final Exception e) {
      e.printStackTrace();
    }
    // Must run after jbInit, because it reads and writes the widgets that jbInit creates; with
    // true and no file it reads the default settings and then calls updateEnabled so enabled
    // states match the loaded selections.
    updateIni(true, null);
  }

  /**
   * Component initialization
   * 
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // Being modal, the dialog blocks the code that shows it until dispose is called, which is why
    // the caller can read isOK straight afterwards.
    setModal(true);
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        jButtonOK_actionPerformed(e);
      }
    });

    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        jButtonInitSave_actionPerformed(e);
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        jButtonInitOpen_actionPerformed(e);
      }
    });
    // Bottom row order is OK, Cancel, save settings, open settings; the help button is appended at
    // the end of jbInit.
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen,null);

    
    // Content layout: jPanelCenter fills the centre with the input folder at its north, the
    // entity, layer and process panels in its middle, and the option grid at its south, while the
    // button row sits at the content pane's south.
    getContentPane().setLayout(new BorderLayout(0, 0));
    getContentPane().add(jPanelCenter);
    jPanelCenter.setLayout(new BorderLayout(0, 0));
    jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
    // Zero rows with one column lets the grid add a row for each panel added.
    jPanelCenterNorth.setLayout(new GridLayout(0, 1, 0, 0));
    jPanelCenterNorth.add(jPanelOpenDxf);
    
    jPanelOpenDxf.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), 
        "DXFファイル入力フォルダ", TitledBorder.LEADING,
        TitledBorder.TOP, null, null));
    jButtonOpenDxf.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0,
            appMediator.getLandFrame());
      }
    });
    jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenDxf.add(jTextFieldOpenDxf);
    jButtonOpenDxf.setText("選択...");
    jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);

		final JPanel jPanelOption = new JPanel();
		jPanelCenter.add(jPanelOption, BorderLayout.SOUTH);
		// Five equal rows, filled in order of adding: options, maximum side length, suffix, DXF
		// output folder, TXT output folder.
		jPanelOption.setLayout(new GridLayout(5, 1, 0, 0));



    final JPanel panelOption = new JPanel();
    jPanelOption.add(panelOption);
    panelOption.setBorder(new TitledBorder(null, "オプション",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panelOption.setLayout(new GridLayout(0, 2, 0, 0));

    // Toggling the ridge option re-runs updateEnabled, which enables or disables the interpolation
    // option right away.
    jCheckBoxFlatRidge.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        updateEnabled();
      }
    });
    panelOption.add(jCheckBoxFlatRidge);
    panelOption.add(jCheckBoxFlatApprox);
		jPanelMaxSideLength.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"保存する三角ポリゴンの辺の最大長（メートル）水平距離",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOption.add(jPanelMaxSideLength);
		jPanelMaxSideLength.setLayout(new GridLayout(0, 3, 0, 0));

		// Toggling the maximum-side checkbox re-runs updateEnabled so the length field follows it.
		jCheckBoxMaxSideLength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelMaxSideLength.add(jCheckBoxMaxSideLength);
		jTextFieldMaxSideLength.setText("100.0");
		jTextFieldMaxSideLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldMaxSideLength.setColumns(10);
		jPanelMaxSideLength.add(jTextFieldMaxSideLength);

    final JPanel panelPostString = new JPanel();
    jPanelOption.add(panelPostString);
    panelPostString.setBorder(new TitledBorder(null, "出力ファイルに付加する文字列",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panelPostString.setLayout(new BorderLayout());
    jTextFieldPostString.setText("_tin");
    jTextFieldPostString.setHorizontalAlignment(SwingConstants.LEFT);
    panelPostString.add(jTextFieldPostString, BorderLayout.CENTER);
    jPanelOption.add(jPanelSaveDxf);
    jPanelSaveDxf.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), "DXFファイル出力フォルダ",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelSaveDxf.setLayout(borderLayout7);
    jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);

    jButtonSaveDxf.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0,
            appMediator.getLandFrame());
      }
    });
    jButtonSaveDxf.setText("選択...");
    jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
    jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);

    final JPanel jPanelSaveTxt = new JPanel();
    jPanelOption.add(jPanelSaveTxt);
    jPanelSaveTxt.setBorder(new TitledBorder(null, "TXTファイル出力フォルダ",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelSaveTxt.setLayout(new BorderLayout());
    jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
    final JButton jButtonSaveTxt = new JButton();
    jButtonSaveTxt.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0,
            appMediator.getLandFrame());
      }
    });
    jButtonSaveTxt.setText("選択...");
    jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);

    // Middle panel: entity choices at the north, layer names in the centre, processing mode at the
    // south.
    final JPanel jPanel_Direction = new JPanel();
    jPanelCenter.add(jPanel_Direction);
    jPanel_Direction.setLayout(new BorderLayout(0, 0));

		final JPanel jPanelProcessType = new JPanel();
		jPanelProcessType.setBorder(new TitledBorder(null, "処理",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel_Direction.add(jPanelProcessType, BorderLayout.SOUTH);
		// Four rows: the two mode radios, the map-level row and the offset row.
		jPanelProcessType.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelProcessType.add(jPanelProcessTypeEach);
		jPanelProcessTypeEach.setLayout(new BorderLayout(0, 0));
		// An ActionListener fires only on the button that is clicked, so each mode radio carries
		// its own listener to refresh the enabled states when it becomes selected.
		jRadioButtonProcessTypeEach.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelProcessTypeEach.add(jRadioButtonProcessTypeEach, BorderLayout.WEST);
    buttonGroupProcessType.add(jRadioButtonProcessTypeEach);
    // Per-file processing is the default, which leaves the map level and offset disabled after
    // updateEnabled.
    jRadioButtonProcessTypeEach.setSelected(true);

    jPanelProcessType.add(jPanelProcessTypeSheet);
    jPanelProcessTypeSheet.setLayout(new BorderLayout(0, 0));
    jRadioButtonProcessTypeSheet.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelProcessTypeSheet.add(jRadioButtonProcessTypeSheet, BorderLayout.WEST);
    buttonGroupProcessType.add(jRadioButtonProcessTypeSheet);

    jPanelProcessType.add(jPanelMapLevel);
    // Five columns hold the label followed by the four map-level radios, in ascending order.
    final GridLayout gridLayoutMapLevel = new GridLayout();
    gridLayoutMapLevel.setColumns(5);
    gridLayoutMapLevel.setRows(0);
    jPanelMapLevel.setLayout(gridLayoutMapLevel);
    jPanelMapLevel.add(jLabelMapLevel);

    buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
    jRadioButtonMapLevel00250.setText("250");
    jPanelMapLevel.add(jRadioButtonMapLevel00250);

    buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
    jRadioButtonMapLevel00500.setText("500");
    jPanelMapLevel.add(jRadioButtonMapLevel00500);

    buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
    jRadioButtonMapLevel01000.setText("1000");
    jPanelMapLevel.add(jRadioButtonMapLevel01000);

    buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
    jRadioButtonMapLevel02500.setText("2500");

    jRadioButtonMapLevel02500.setSelected(true);
    jPanelMapLevel.add(jRadioButtonMapLevel02500);

    jPanelProcessType.add(jPanelExpandLength);
    // Zero rows with seven columns makes each of the two children one seventh of the width, which
    // keeps the label and the offset field narrow.
    jPanelExpandLength.setLayout(new GridLayout(0, 7, 0, 0));
    jPanelExpandLength.add(jLabelExpandLength);
    jTextFieldExpandLength.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldExpandLength.setText("200.0");
    jTextFieldExpandLength.setColumns(10);
    jPanelExpandLength.add(jTextFieldExpandLength);

    final JPanel jPanelLayerNameDir = new JPanel();
    jPanel_Direction.add(jPanelLayerNameDir);
    jPanelLayerNameDir.setBorder(new TitledBorder(null, "等高線・等深線などのレイヤ名",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    // One row for each of the five layer-name fields.
    jPanelLayerNameDir.setLayout(new GridLayout(5, 1, 0, 0));

    jPanelLayerNameDir.add(jTextFieldLayerName0);
    // Only the first two layer fields get default names; the other three start empty and are
    // dropped by getLayerName unless filled in.
    jTextFieldLayerName0.setText("現況");
    jTextFieldLayerName0.setHorizontalAlignment(SwingConstants.LEFT);
    
    jPanelLayerNameDir.add(jTextFieldLayerName1);
    jTextFieldLayerName1.setText("H24年度");
    jTextFieldLayerName1.setHorizontalAlignment(SwingConstants.LEFT);
    
    jPanelLayerNameDir.add(jTextFieldLayerName2);
    jTextFieldLayerName2.setHorizontalAlignment(SwingConstants.LEFT);
    
    jPanelLayerNameDir.add(jTextFieldLayerName3);
    jTextFieldLayerName3.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldLayerName4.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelLayerNameDir.add(jTextFieldLayerName4);

    jPanelEntity.setBorder(new TitledBorder(null, "エンティティ",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanel_Direction.add(jPanelEntity, BorderLayout.NORTH);
    // Two rows of three cells: the three entity checkboxes, then the two layer-choice radios.
    jPanelEntity.setLayout(new GridLayout(2, 3, 0, 0));
    jCheckBoxEntityPolyline.setSelected(true);
    jPanelEntity.add(jCheckBoxEntityPolyline);
    jCheckBoxEntityLine.setSelected(true);
    jPanelEntity.add(jCheckBoxEntityLine);
    jPanelEntity.add(jCheckBoxEntityPoint);
    buttonGroupEntityLayer.add(jRadioButtonEntityLayerSpecified);
    jRadioButtonEntityLayerSpecified.setSelected(true);
    jPanelEntity.add(jRadioButtonEntityLayerSpecified);
    buttonGroupEntityLayer.add(jRadioButtonEntityLayerNotSpecified);
    jPanelEntity.add(jRadioButtonEntityLayerNotSpecified);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    /* ヘルプ */
    jButtonHelp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The help topic is looked up with the class name as key.
        DialogHelp.processHelp("DXFCreateTinLayerDialog");
      }
    });
    jPanelSouth.add(jButtonHelp);
  }

  /**
   * Moves settings between the widgets and a DialogInit store, using the field name of each widget
   * as its key. With isUpdateDisplay true, it first reads either the default settings or the given
   * file, then makes the per-widget calls and finally refreshes enabled states. With false, it
   * makes the same per-widget calls and then saves to the default location or to the given file.
   */
  private void updateIni(final boolean isUpdateDisplay, final File file) {
    // 初期化データ取得
    final DialogInit dialogInit = new DialogInit(getTitle());

    if (isUpdateDisplay) {
      if (file == null) {
        dialogInit.readFile();
      }
      else {
        dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf",
        isUpdateDisplay);

    dialogInit.updateIni(jCheckBoxEntityPolyline, "jCheckBoxEntityPolyline",
        isUpdateDisplay);
    dialogInit.updateIni(jCheckBoxEntityLine, "jCheckBoxEntityLine",
        isUpdateDisplay);
    dialogInit.updateIni(jCheckBoxEntityPoint, "jCheckBoxEntityPoint",
        isUpdateDisplay);

    dialogInit
        .updateIni(jRadioButtonEntityLayerSpecified,
            "jRadioButtonEntityLayerSpecified", isUpdateDisplay);
    dialogInit.updateIni(jRadioButtonEntityLayerNotSpecified,
        "jRadioButtonEntityLayerNotSpecified", isUpdateDisplay);

    dialogInit.updateIni(jTextFieldLayerName0, "jTextFieldLayerName0",
        isUpdateDisplay);
    dialogInit.updateIni(jTextFieldLayerName1, "jTextFieldLayerName1",
        isUpdateDisplay);
    dialogInit.updateIni(jTextFieldLayerName2, "jTextFieldLayerName2",
        isUpdateDisplay);
    dialogInit.updateIni(jTextFieldLayerName3, "jTextFieldLayerName3",
        isUpdateDisplay);
    dialogInit.updateIni(jTextFieldLayerName4, "jTextFieldLayerName4",
        isUpdateDisplay);

    dialogInit.updateIni(jRadioButtonProcessTypeEach,
        "jRadioButtonProcessTypeEach", isUpdateDisplay);
    dialogInit.updateIni(jRadioButtonProcessTypeSheet,
        "jRadioButtonProcessTypeSheet", isUpdateDisplay);

    dialogInit.updateIni(jRadioButtonMapLevel00250,
        "jRadioButtonMapLevel00250", isUpdateDisplay);
    dialogInit.updateIni(jRadioButtonMapLevel00500,
        "jRadioButtonMapLevel00500", isUpdateDisplay);
    dialogInit.updateIni(jRadioButtonMapLevel01000,
        "jRadioButtonMapLevel01000", isUpdateDisplay);
    dialogInit.updateIni(jRadioButtonMapLevel02500,
        "jRadioButtonMapLevel02500", isUpdateDisplay);
    dialogInit.updateIni(jTextFieldExpandLength, "jTextFieldExpandLength",
        isUpdateDisplay);

    dialogInit.updateIni(jCheckBoxFlatRidge, "jCheckBoxFlatRidge",
        isUpdateDisplay);
		dialogInit.updateIni(jCheckBoxFlatApprox, "jCheckBoxFlatApprox",
				isUpdateDisplay);
		dialogInit.updateIni(jCheckBoxMaxSideLength, "jCheckBoxMaxSideLength",
				isUpdateDisplay);
		dialogInit.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength",
				isUpdateDisplay);
    dialogInit.updateIni(jTextFieldPostString, "jTextFieldPostString",
        isUpdateDisplay);
    dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf",
        isUpdateDisplay);
    dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt",
        isUpdateDisplay);

    // Saving happens only after every widget has gone through updateIni, so the file holds all of
    // the keys listed above.
    if (!isUpdateDisplay) {
      // 設定保存
      if (file == null) {
        dialogInit.saveFile();
      }
      else {
        dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    else {
      // 表示更新
      updateEnabled();
    }
  }

  /**
   * Recomputes enabled states from current selections. For example, with "per file" selected and
   * ridge off, the four map-level radios, the offset field and the interpolation checkbox are
   * disabled, and the length field is enabled only if its checkbox is checked.
   */
  private void updateEnabled() {
    final boolean isSheetMode = jRadioButtonProcessTypeSheet.isSelected();
    jRadioButtonMapLevel00250.setEnabled(isSheetMode);
    jRadioButtonMapLevel00500.setEnabled(isSheetMode);
    jRadioButtonMapLevel01000.setEnabled(isSheetMode);
    jRadioButtonMapLevel02500.setEnabled(isSheetMode);
    jTextFieldExpandLength.setEnabled(isSheetMode);

    jCheckBoxFlatApprox.setEnabled(jCheckBoxFlatRidge.isSelected());

		jTextFieldMaxSideLength
				.setEnabled(jCheckBoxMaxSideLength.isSelected());

  }

  /**
   * GUIを表示する前に呼び出す
   */
  void initialize() {
    // Resets the result so that a dialog shown again does not report an earlier OK, and refreshes
    // enabled states before display.
    isOK = false;
    updateEnabled();
  }

  /**
   * 実行するか OK、キャンセル
   */
  boolean isOK() {
    return isOK;
  }

  String getOpenDxf() {
    return jTextFieldOpenDxf.getText();
  }

  boolean isEntityLayerSpecified() {
    return jRadioButtonEntityLayerSpecified.isSelected();
  }

  boolean isEntityLayerNotSpecified() {
    return jRadioButtonEntityLayerNotSpecified.isSelected();
  }

  /**
   * Returns the non-empty layer names in field order, or null when all five are empty. For
   * example, with the fields "現況", "H24年度", "", "", "" the result has length 2; checkValid relies
   * on the null to reject a dialog with no layers.
   */
  String[] getLayerName() {
		String[] str = new String[] {
				jTextFieldLayerName0.getText(),
				jTextFieldLayerName1.getText(),
				jTextFieldLayerName2.getText(),
				jTextFieldLayerName3.getText(),
				jTextFieldLayerName4.getText()
				};
		
		// The first pass counts non-empty names so that the result array can be sized exactly
		// before the second pass fills it.
		int n = 0;
		for(int i=0; i<str.length; i++){
      if (str[i] != null && str[i].length() > 0) {
        n++;
      }
    }
    // 空でないレイヤ名がない
    if (n == 0) {
      return null;
    }

    final String[] list = new String[n];
    int k = 0;
    for (int i = 0; i < str.length; i++) {
      if (str[i] != null && str[i].length() > 0) {
        list[k++] = str[i];
      }
    }
    return list;
  }

  boolean isEntityPolyline() {
    return jCheckBoxEntityPolyline.isSelected();
  }

  boolean isEntityLine() {
    return jCheckBoxEntityLine.isSelected();
  }

  boolean isEntityPoint() {
    return jCheckBoxEntityPoint.isSelected();
  }

  boolean isProcessTypeEach() {
    return jRadioButtonProcessTypeEach.isSelected();
  }

  boolean isProcessTypeSheet() {
    return jRadioButtonProcessTypeSheet.isSelected();
  }

  /**
   * Returns the scale of the selected map-level radio; when none of the four is selected it logs
   * the case and returns 500.
   */
  int getMapLevel() {
    if (jRadioButtonMapLevel00250.isSelected()) {
      return 250;
    }
    else if (jRadioButtonMapLevel00500.isSelected()) {
      return 500;
    }
    else if (jRadioButtonMapLevel01000.isSelected()) {
      return 1000;
    }
    else if (jRadioButtonMapLevel02500.isSelected()) {
      return 2500;
    }
    ErrorLog.println("DXFCreateTinLayerDialog::getMapLevel unknown");
    return 500;
  }

  /**
   * The text is parsed on every call, including in per-file mode where the field is disabled.
   */
  double getExpandLength() {
    return StringUtil.parseDouble(jTextFieldExpandLength.getText());
  }

  boolean isFlatRidge() {
    return jCheckBoxFlatRidge.isSelected();
  }

  boolean isFlatApprox() {
    // Requires the enabled state as well: a box left checked while ridge is off returns false,
    // because updateEnabled has disabled it.
    return (jCheckBoxFlatApprox.isEnabled() && jCheckBoxFlatApprox.isSelected());
  }

  boolean isMaxSideLength() {
    // Unlike isFlatApprox, this reads only the checkbox, and getMaxSideLength parses the field
    // whether or not it is enabled.
    return (jCheckBoxMaxSideLength.isSelected());
  }

  double getMaxSideLength() {
    return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
  }

  String getPostString() {
    return jTextFieldPostString.getText();
  }

  String getSaveDxf() {
    return jTextFieldSaveDxf.getText();
  }

  String getSaveTxt() {
    return jTextFieldSaveTxt.getText();
  }

  // //////////////////////////////////////////////////////////////////////
  // 内部
  // //////////////////////////////////////////////////////////////////////

  private boolean checkValid() {
    // 入力DXFフォルダ
    if (!SwingUtil.checkString(getTitle(), "DXFファイル入力フォルダ",
        jTextFieldOpenDxf)) {
      // If SwingUtil.checkString rejects the input folder field, validation stops here and the
      // layer names are not checked.
      return false;
    }
    // レイヤ名
    if (getLayerName() == null) {
      // Reached when all five layer-name fields are empty.
      appMediator.showWarningDialog("レイヤ名が指定されていません");
      return false;
    }
    // 出力文字列
    final String str = getPostString();
    // The folder comparison applies only when the suffix is empty. For example, with suffix "" and
    // both folders set to the same text, the output names would equal the input names in the same
    // folder, so OK is refused; an empty output folder skips the comparison.
    if (str == null || str.length() == 0) {
      // 入力フォルダと出力フォルダが同じか
      final String strOpenDxf = jTextFieldOpenDxf.getText();
      final String strSaveDxf = jTextFieldSaveDxf.getText();
      if (strSaveDxf != null && strSaveDxf.length() > 0) {
        // compareTo is an exact character comparison, so only folder texts that match character
        // for character count as the same folder.
        if (strOpenDxf.compareTo(strSaveDxf) == 0) {
          appMediator
              .showWarningDialog("出力するDXFへの付加文字列が指定されていないので、DXFの入力フォルダと出力フォルダは別にしてください");
          return false;
        }
      }
    }
    return true;
  }

  void setLocationToCenter(final JFrame ownerFrame) {
    // Centres the dialog over the owner frame using the dialog's current size, so it centres
    // properly only after the dialog has been sized. For example, with the owner at (100,100) and
    // 800x600 and the dialog 400x300, the point becomes (300,250).
    final Dimension dim = this.getSize();
    final Dimension size = ownerFrame.getSize();
    final Dimension screen = getToolkit().getScreenSize();
    final Point point = ownerFrame.getLocation();
    point
        .translate(((int) size.getWidth() - (int) dim.getWidth()) / 2,
            ((int) size.getHeight() - (int) dim.getHeight()) / 2);

    // Clamps the point so the dialog stays on screen: x is limited to the range 0 to screen width
    // minus dialog width, and y likewise, with 0 winning when the dialog is larger than the
    // screen.
    point.x = Math.max(0, Math.min(point.x, (int) screen.getWidth()
        - (int) getSize().getWidth()));
    point
        .y = Math
        .max(0, Math.min(point.y, (int) screen.getHeight()
            - (int) getSize().getHeight()));
    this.setLocation(point.x, point.y);
  }

  /* 各リスナ */
  private void jButtonOK_actionPerformed(final ActionEvent e) {
    // On failed validation the dialog stays open, so the user can correct the fields and press OK
    // again.
    if (!checkValid()) {
      return;
    }
    // Settings are saved as defaults only after validation passes, so rejected input is never
    // stored.
    updateIni(false, null);

    isOK = true;
    this.dispose();
  }

  private void jButtonCancel_actionPerformed(final ActionEvent e) {
    // Cancel does not save, so the next dialog loads whatever was last saved by OK or by the
    // save-settings button.
    isOK = false;
    this.dispose();
  }

  private void jButtonInitSave_actionPerformed(final ActionEvent e) {
    // 初期設定保存
    final File file = DialogInit.getFileSave(getTitle(), this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  private void jButtonInitOpen_actionPerformed(final ActionEvent e) {
    // 初期設定読み込み
    final File file = DialogInit.getFileOpen(getTitle(), this);
    if (file != null) {
      // Loading from a file applies the stored values and then refreshes the enabled states, as
      // the constructor does.
      updateIni(true, file);
    }
  }

}
