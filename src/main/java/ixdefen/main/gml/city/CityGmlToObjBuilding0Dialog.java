/*
 * A modal Swing dialog that collects the settings for writing CityGML buildings to WaveFront .obj
 * files. The settings are the input file or folder, a plane coordinate system number, one of five
 * LOD target patterns, a building colour, an output folder and a single whole output file. The
 * constructor builds the components in jbInit, fills the coordinate combo box, and then loads
 * stored values through updateIni(true, file). OK validates the input, saves the values to the
 * default ini, sets isOK and disposes the dialog. The caller then reads isOK and the getters, and
 * should call initialize before each showing so that isOK starts false.
 */
package ixdefen.main.gml.city;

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
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * CityGMLの建築物をWaveFrontの.objファイルに出力するためのダイアログクラス。<br>
 */

class CityGmlToObjBuilding0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** メニュー項目名 */
	private String menuName;
	/** アクションクラス名 */
	private String classNameAction;
	/** AppMediator */
	private AppMediator appMediator;
	/** True OKボタンがクリックされた、False キャンセルボタンがクリックされた */
	private boolean isOK;

	/** フォルダ指定あるいはファイル指定のラジオボタン */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"\u30d5\u30a1\u30a4\u30eb\u3092\u6307\u5b9a"); //$NON-NLS-1$
	/** フォルダ指定あるいはファイル指定のラジオボタン */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"\u30d5\u30a9\u30eb\u30c0\u3092\u6307\u5b9a"); //$NON-NLS-1$
	/** フォルダ指定あるいはファイル指定のボタンのグループ */
	private final ButtonGroup buttonGroupFileOrFolder =
			new ButtonGroup();
	
	/** CityGMLの対象LODのボタンのグループ */
	  private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	/** CityGMLの対象LODのラジオボタン */
	  private final JRadioButton jRadioButtonTargetLod0Whole = new JRadioButton(
	      "LOD0"); //$NON-NLS-1$
	  /**
	   * Each target option sits in its own titled panel, so each option takes exactly one row of
	   * the single-column centre grid.
	   */
	  private final JPanel jPanelPatternTargetLod0Whole = new JPanel();
	/** CityGMLの対象LODのラジオボタン */
	  private final JRadioButton jRadioButtonTargetLod1Whole = new JRadioButton(
              "LOD1"); //$NON-NLS-1$
	  private final JPanel jPanelPatternTargetLod1Whole = new JPanel();
	/** CityGMLの対象LODのラジオボタン */
	  private final JRadioButton jRadioButtonTargetLod2Whole = new JRadioButton(
	      "LOD2"); //$NON-NLS-1$
	  private final JPanel jPanelPatternTargetLod2Whole = new JPanel();
	  /** CityGMLの対象LODのラジオボタン */
	  private final JRadioButton jRadioButtonTargetLod2GroundSurface = new JRadioButton(
	      "LOD2\u3000GroundSurface\u306e\u307f"); //$NON-NLS-1$
	  private final JPanel jPanelPatternTargetLod2GroundSurface = new JPanel();
	  /** CityGMLの対象LODのラジオボタン */
	  private final JRadioButton jRadioButtonTargetLod2RoofSurface = new JRadioButton(
	      "LOD2\u3000RoofSurface\u306e\u307f"); //$NON-NLS-1$
	
	/** WaveFrontな.objファイル（出力フォルダ）。JTextField */
	private final JTextField jTextFieldSaveObj = new JTextField();
	/** 「OK」、「キャンセル」、「設定を保存」、「設定を開く」、「ヘルプ」のパネル */
	private final JPanel jPanelSouth = new JPanel();
	/** OKボタン */
	private final JButton jButtonOK = new JButton();
	/** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();

	/** 中央部分の各項目 */
	private final JPanel jPanelCenter = new JPanel();
	/** WaveFrontな.objファイル（出力フォルダ）のパネル */
	private final JPanel jPanelSaveObj = new JPanel();
	/** WaveFrontな.objファイル（出力フォルダ）のパネル（レイアウト） */
	private final BorderLayout bl_jPanelSaveObj = new BorderLayout();
	/** 「選択...」出力フォルダ（JFileChooser） */
	private final JButton jButtonSaveObj = new JButton();
	/** 「設定を保存」ボタン */
	private final JButton jButtonInitSave = new JButton();
	/** 「設定を開く」ボタン */
	private final JButton jButtonInitOpen = new JButton();
	/** CityGMLファイル名のテキスト */
	private final JTextField jTextFieldOpenGml = new JTextField();
	/** フォルダ指定あるいはファイル指定のパネル */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** ヘルプボタン */
	private final JButton jButtonHelp = new JButton();
	/** 対象パターンのパネル */
	  private final JPanel panel = new JPanel();

	/** 座標系番号 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/** 座標系番号パネル */
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  /**WaveFrontな.objファイル（出力ファイル。ex. test.obj）全体の選択 */
  private final JPanel jPanelSaveObjWhole = new JPanel();
  /**
   * Holds the path of the single combined output file; it is filled by the chooser wired in jbInit
   * and read by getSaveObjWhole.
   */
  private final JTextField jTextFieldSaveObjWhole = new JTextField();
  /**
   * Opens the save chooser with a true flag, while the output-folder button passes false; that
   * flag is the only difference between the two calls.
   */
  private final JButton jButtonSaveObjWhole = new JButton();
	  /** レイアウト用の空白 */
	private final JLabel jLabelSpace0 = new JLabel("");
	/** レイアウト用の空白 */
	private final JLabel jLabelSpace1 = new JLabel("");
  
  /** 色設定パネル */
  private final JPanel jPanelSaveColor = new JPanel();
  /**
   * A read-only swatch whose background, not its text, holds the chosen building colour;
   * getColorBuilding and the ini store both read and write that background.
   */
  private final JTextField jTextFieldColorBuilding = new JTextField();
  /**
   * Opens a JColorChooser that starts from the swatch's current background colour.
   */
  private final JButton jButtonColorBuilding = new JButton();
 
	
	/**
	 * コンストラクタ、コンポーネントの初期化等
	 * 
	 * @param menuName メニュー項目名
	 * @param classNameAction アクションクラス名
	 * @param file iniファイル
	 * @param appMediator AppMediator
	 */
	CityGmlToObjBuilding0Dialog(String menuName, String classNameAction, File file,
			AppMediator appMediator) {
		super();
		// The title is built from the menu name passed in, followed by fixed text.
		this.setTitle(menuName
				+ " --- \u300c"
				+ "\u30d0\u30c3\u30c1\u51e6\u7406(\u8907\u6570\u30e1\u30cb\u30e5\u30fc\u6307\u5b9a)" //$NON-NLS-1$ 
				+ "\u300d\u5bfe\u5fdc"); //$NON-NLS-1$
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception from jbInit is only printed, so construction continues and the combo-box
		// setup and ini load after this block still run on a partly built layout.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 座標系番号
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		// inifile
		updateIni(true, file);
	}

	/**
	 * コンポーネントの初期化、Swing設定
	 *
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK"); //$NON-NLS-1$
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				processOk();
			}
		});
		
		jButtonCancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb"); //$NON-NLS-1$
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				processCancel();
			}
		});
		
		// Modal, so setVisible(true) blocks the caller until processOk or processCancel disposes
		// the dialog; the caller can therefore read isOK and the getters right after showing it.
		this.setModal(true);
		
		jButtonInitSave.setText(
				"\u8a2d\u5b9a\u3092\u4fdd\u5b58"); //$NON-NLS-1$
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText(
				"\u8a2d\u5b9a\u3092\u958b\u304f"); //$NON-NLS-1$
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processInitOpen();
			}
		});

		// Buttons are added left to right in this order; the Help button is appended last, at the
		// end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// jDialogのレイアウトを設定
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// jPanelCenterのレイアウトを設定
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));

		

		// フォルダ指定あるいはファイル指定
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Zero rows with two columns places the two mode buttons side by side and adds rows only
		// if more buttons are added.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; a value loaded later by updateIni can override it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		// パネルを作成
		JPanel panel = new JPanel();
		// This local variable hides the field of the same name, which is why the roof-surface
		// target code further down must write this.panel to reach the field.
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "CityGML\u30d5\u30a1\u30a4\u30eb\u5165\u529b\uff08\u30d5\u30a1\u30a4\u30eb\u307e\u305f\u306f\u30d5\u30a9\u30eb\u30c0\uff09\u3000\u5efa\u7bc9\u7269\u306a\u3069", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$ //$NON-NLS-2$
		panel.setLayout(new BorderLayout(0, 0));
		// CityGMLファイル（入力ファイルまたはフォルダ）
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenGml);
		// 「入力ファイル（CityGMLファイル）」の選択ボタン
		JButton jButtonOpen = new JButton();
		// Passes whether file mode is selected right now, so the chooser's mode follows the radio
		// buttons at click time rather than at build time.
		jButtonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogOpen.selectOpenGml(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		jButtonOpen.setText("\u9078\u629e..."); //$NON-NLS-1$
		panel.add(jButtonOpen, BorderLayout.EAST);
		
		// 平面直角座標系番号の選択
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "\u5e73\u9762\u76f4\u89d2\u5ea7\u6a19\u7cfb\u756a\u53f7", TitledBorder.LEADING, TitledBorder.TOP, null, null)); //$NON-NLS-1$
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		
	    // Blank labels fill whole rows of the centre grid. The grid holds exactly 13 children:
	    // mode, input, coordinate system, blank, five target panels, blank, colour, output folder
	    // and whole output file, which matches the 13 rows it was given.
	    jPanelCenter.add(jLabelSpace0);
		// 対象
	    jPanelPatternTargetLod0Whole.setBorder(new TitledBorder(
	          UIManager.getBorder("TitledBorder.border"),
	          "\u5bfe\u8c61",
	          TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$
	    jPanelCenter.add(jPanelPatternTargetLod0Whole);
	    jPanelPatternTargetLod0Whole.setLayout(new GridLayout(1, 0, 0, 0));
      // All five target buttons share buttonGroupTarget, so selecting one clears the others. LOD0
      // is the only target that calls updateEnabled when clicked.
      buttonGroupTarget.add(jRadioButtonTargetLod0Whole);
      jRadioButtonTargetLod0Whole
          .addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
              updateEnabled();
            }
          });
      jPanelPatternTargetLod0Whole.add(jRadioButtonTargetLod0Whole);

	  // 対象
	    jPanelPatternTargetLod1Whole.setBorder(new TitledBorder(UIManager
	          .getBorder("TitledBorder.border"),
	          "\u5bfe\u8c61",
	          TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$
	    jPanelCenter.add(jPanelPatternTargetLod1Whole);
	    jPanelPatternTargetLod1Whole.setLayout(new GridLayout(1, 0, 0, 0));
      buttonGroupTarget.add(jRadioButtonTargetLod1Whole);
      jPanelPatternTargetLod1Whole.add(jRadioButtonTargetLod1Whole);
	      
	    // 対象
	    jPanelPatternTargetLod2Whole.setBorder(new TitledBorder(
	          UIManager.getBorder("TitledBorder.border"),
	          "\u5bfe\u8c61",
	          TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$
	    jPanelCenter.add(jPanelPatternTargetLod2Whole);
	    jPanelPatternTargetLod2Whole.setLayout(new GridLayout(1, 0, 0, 0));
      buttonGroupTarget.add(jRadioButtonTargetLod2Whole);
      // LOD2 whole is the default target until the ini load replaces it.
      jRadioButtonTargetLod2Whole.setSelected(true);
      jPanelPatternTargetLod2Whole.add(jRadioButtonTargetLod2Whole);
	    
	    // 対象
	    jPanelPatternTargetLod2GroundSurface.setBorder(new TitledBorder(
	          UIManager.getBorder("TitledBorder.border"),
	          "\u5bfe\u8c61",
	          TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$
	    jPanelCenter.add(jPanelPatternTargetLod2GroundSurface);
	    jPanelPatternTargetLod2GroundSurface.setLayout(new GridLayout(1, 0, 0, 0));
      buttonGroupTarget.add(jRadioButtonTargetLod2GroundSurface);
      jPanelPatternTargetLod2GroundSurface.add(jRadioButtonTargetLod2GroundSurface);

	    // 対象
	    this.panel.setBorder(new TitledBorder(
	          UIManager.getBorder("TitledBorder.border"),
	          "\u5bfe\u8c61",
	          TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$
	    // The roof-surface option uses the panel field, not a field named after its LOD like the
	    // other four.
	    jPanelCenter.add(this.panel);
	    this.panel.setLayout(new GridLayout(1, 0, 0, 0));
      buttonGroupTarget.add(jRadioButtonTargetLod2RoofSurface);
      this.panel.add(jRadioButtonTargetLod2RoofSurface);
      
      jPanelCenter.add(jLabelSpace1);  
      
      // 建築物の色
      jPanelSaveColor.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u5efa\u7bc9\u7269\u306e\u8272", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$ //$NON-NLS-2$
      jPanelCenter.add(jPanelSaveColor);
      // With zero rows and eight columns, GridLayout keeps eight equal columns. The swatch and its
      // button each take one eighth of the width, and the remaining six cells stay empty.
      jPanelSaveColor.setLayout(new GridLayout(0, 8, 0, 0));

      // 建築物の色の見本
      jTextFieldColorBuilding.setText("\u5efa\u7bc9\u7269"); //$NON-NLS-1$
      jTextFieldColorBuilding.setHorizontalAlignment(SwingConstants.CENTER);
      jTextFieldColorBuilding.setForeground(Color.BLACK);
      // Not editable, so only the colour chooser can change the stored colour.
      jTextFieldColorBuilding.setEditable(false);
      jTextFieldColorBuilding.setColumns(10);
      jTextFieldColorBuilding.setBackground(Color.LIGHT_GRAY);
      jPanelSaveColor.add(jTextFieldColorBuilding);

      jButtonColorBuilding.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent e) {
              Color color = jTextFieldColorBuilding.getBackground();
              color = JColorChooser.showDialog(appMediator.getLandFrame(), "\u8272", color); //$NON-NLS-1$
              // showDialog returns null when the user cancels the chooser, so the previous colour
              // is kept.
              if (color != null) {
                  jTextFieldColorBuilding.setBackground(color);
              }
          }
      });
      jButtonColorBuilding.setText("\u9078\u629e..."); //$NON-NLS-1$
      jPanelSaveColor.add(jButtonColorBuilding);
		
		// WaveFrontな.objファイル（出力フォルダ）の選択
		jPanelCenter.add(jPanelSaveObj);
		jPanelSaveObj
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"), "WaveFrontの.objファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$ //$NON-NLS-2$
		jPanelSaveObj.setLayout(bl_jPanelSaveObj);
		

		// WaveFrontな.objファイル（出力フォルダ）
		jTextFieldSaveObj.setHorizontalAlignment(SwingConstants.LEFT);

		// WaveFrontな.objファイル（出力フォルダ）の選択ボタン
		jButtonSaveObj.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// False here and true for the whole-file chooser; the chosen path is written into
				// the text field passed in.
				DialogSave.selectSaveObj(false, jTextFieldSaveObj, appMediator
						.getLandFrame());
			}
		});

		jButtonSaveObj.setText("\u9078\u629e..."); //$NON-NLS-1$

		jPanelSaveObj.add(jButtonSaveObj, BorderLayout.EAST);
		jPanelSaveObj.add(jTextFieldSaveObj, BorderLayout.CENTER);

		// 下部のボタンパネル
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ヘルプボタン
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The fixed string is the key passed to the shared help handler for this dialog.
				DialogHelp.processHelp(
						"CityGmlToObjBuilding0Dialog"); //$NON-NLS-1$
			}
		});

		jButtonHelp.setText("\u30d8\u30eb\u30d7"); //$NON-NLS-1$
		jPanelSouth.add(jButtonHelp);
		
		// WaveFrontな.objファイル（出力ファイル）の選択
		jPanelSaveObjWhole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "WaveFront\u306e.obj\u30d5\u30a1\u30a4\u30eb\uff08\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\uff09\u5168\u4f53", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$ //$NON-NLS-2$
		jPanelCenter.add(jPanelSaveObjWhole);
		jPanelSaveObjWhole.setLayout(new BorderLayout());
		jTextFieldSaveObjWhole.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveObjWhole.add(jTextFieldSaveObjWhole, BorderLayout.CENTER);
		jButtonSaveObjWhole.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Same helper as the output-folder button, with true instead of false.
				DialogSave.selectSaveObj(true, jTextFieldSaveObjWhole, appMediator.getLandFrame());
			}
		});
		jButtonSaveObjWhole.setText("\u9078\u629e..."); //$NON-NLS-1$
		jPanelSaveObjWhole.add(jButtonSaveObjWhole, BorderLayout.EAST);	
		
	}
	
	/**
	 * iniファイルの更新処理
	 * 
	 * @param isInput
	 *            true iniファイルを読み込む、false iniファイルに保存する
	 * @param file
	 *            iniファイル指定
	 */
	void updateIni(boolean isInput, File file) {
		// Settings are stored under the menu name and action class name given to the constructor.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isInput) {
			// A null file uses DialogInit's default location; an explicit file is read from its
			// absolute path, and the app's LandReport is passed along with it.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}

		// The same calls both load and store, depending on isInput. The key strings must stay
		// unchanged, because a renamed key would no longer find values saved under the old name.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isInput); //$NON-NLS-1$
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isInput); //$NON-NLS-1$
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isInput); //$NON-NLS-1$
		// The combo box overload takes one extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isInput); //$NON-NLS-1$
		dialogInit.updateIni(jRadioButtonTargetLod0Whole, "jRadioButtonTargetLod0Whole", isInput); //$NON-NLS-1$
		dialogInit.updateIni(jRadioButtonTargetLod1Whole, "jRadioButtonTargetLod1Whole", isInput); //$NON-NLS-1$
		dialogInit.updateIni(jRadioButtonTargetLod2Whole, "jRadioButtonTargetLod2Whole", isInput); //$NON-NLS-1$
		dialogInit.updateIni(jRadioButtonTargetLod2GroundSurface, "jRadioButtonTargetLod2GroundSurface", isInput); //$NON-NLS-1$
		dialogInit.updateIni(jRadioButtonTargetLod2RoofSurface, "jRadioButtonTargetLod2RoofSurface", isInput); //$NON-NLS-1$
		// The swatch's background colour is what gets persisted, not its text.
		dialogInit.updateIniBackgroundColor(jTextFieldColorBuilding, 
				"jTextFieldColorBuilding", isInput); //$NON-NLS-1$
		dialogInit.updateIni(jTextFieldSaveObj, "jTextFieldSaveObj", //$NON-NLS-1$
				isInput);
		// Every component is processed before the branch below, so a save always writes the
		// complete current state.
		dialogInit.updateIni(jTextFieldSaveObjWhole, "jTextFieldSaveObjWhole", //$NON-NLS-1$
		                isInput);
		
		// On save the file is written only after all values are collected. On load, updateEnabled
		// runs after every component has received its stored value.
		if (!isInput) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			updateEnabled();
		}

	}
	
	/**
	 * レポートの処理
	 * 
	 * @param report
	 *            出力先のレポート
	 */
	void processReport(LandReport report) {
	    // Writes one line per target option in the form text = selected. With the defaults this
	    // gives LOD2 = true and false for the other four lines.
	    report
              .report(Reportable.REPORT, jRadioButtonTargetLod0Whole.getText() + " = " + jRadioButtonTargetLod0Whole.isSelected()); //$NON-NLS-1$
	    report
        .report(Reportable.REPORT, jRadioButtonTargetLod1Whole.getText() + " = " + jRadioButtonTargetLod1Whole.isSelected()); //$NON-NLS-1$
	    report
	      .report(Reportable.REPORT, jRadioButtonTargetLod2Whole.getText() + " = " + jRadioButtonTargetLod2Whole.isSelected()); //$NON-NLS-1$
	    report
	      .report(Reportable.REPORT, jRadioButtonTargetLod2GroundSurface.getText() + " = " + jRadioButtonTargetLod2GroundSurface.isSelected()); //$NON-NLS-1$
	    report
        .report(Reportable.REPORT, jRadioButtonTargetLod2RoofSurface.getText() + " = " + jRadioButtonTargetLod2RoofSurface.isSelected()); //$NON-NLS-1$
	  }

	/** コンポーネントの使用可能、使用不可能の処理（現在は処理なし）
	 *  
	 */
	private void updateEnabled() {
	}

	/**
	 * isOKメソッドで利用するフラグの初期化
	 *  
	 */
	void initialize() {
		// Call this before showing the dialog. Closing it with the window's close control bypasses
		// processCancel, so isOK then keeps the value set here.
		isOK = false;
	}

	/**
	 * 実行してよいか否かのフラグ値
	 * 
	 * @return true OKの場合
	 */
	boolean isOK() {
		// True only after processOk has passed validation and saved the settings.
		return isOK;
	}

	/**
	 * フォルダ指定あるいはファイル指定のフラグ値
	 * 
	 * @return true ファイル指定の場合
	 */
	boolean isFileOrFolderFile() {
		// False means folder mode, since the two mode buttons share one group and file mode starts
		// selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力CityGMLファイル（入力ファイルまたはフォルダ）
	 * 
	 * @return GMLのファイル名
	 */
	String getOpenGml() {
		// Returned as typed, without trimming or checking that the path exists; checkValid is the
		// only check applied.
		return jTextFieldOpenGml.getText();
	}

	/**
	 * 平面直角座標系番号
     * 
     * @return 平面直角座標系番号（コンボボックスの選択位置 + 1）
     */
	int getCoordSystemNumber() {
      // Converts the zero-based index to a one-based number: index 0 gives 1 and index 8 gives 9.
      // With nothing selected, getSelectedIndex returns -1, so this returns 0.
      return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }
	    
	/**
	 * 対象
	 * 
	 * @return true LOD0全体の場合
	 */
	
	boolean isTargetLod0Whole() {
		// The five target getters share one button group, so at most one of them returns true.
		return jRadioButtonTargetLod0Whole.isSelected();
	}
	/**
     * 対象
     * 
     * @return true LOD1全体の場合
     */
    
    boolean isTargetLod1Whole() {
        return jRadioButtonTargetLod1Whole.isSelected();
    }
	/**
     * 対象
     * 
     * @return true LOD2全体の場合
     */
    
    boolean isTargetLod2Whole() {
        return jRadioButtonTargetLod2Whole.isSelected();
    }
    /**
     * 対象
     * 
     * @return true LOD2のGroundSurfaceのみの場合
     */
    
    boolean isTargetLod2GroundSurface() {
        return jRadioButtonTargetLod2GroundSurface.isSelected();
    }
    /**
     * 対象
     * 
     * @return true LOD2のRoofSurfaceのみの場合
     */
    
    boolean isTargetLod2RoofSurface() {
        return jRadioButtonTargetLod2RoofSurface.isSelected();
    }
    
    
    /**
     * 建築物を塗る色を取得する
     * @return 建築物の色
     */
    Color getColorBuilding() {
        // Returns the colour last chosen, loaded from the ini, or the light grey default.
        return jTextFieldColorBuilding.getBackground();
    }
/**
     * 出力フォルダ（WaveFrontの.objファイル）名
	 * 
     * @return フォルダ名
     */

	String getSaveObjEach() {
		// The text of the output-folder field, without trimming.
		return jTextFieldSaveObj.getText();
	}

	/**
	 * 出力ファイル全体（WaveFrontの.objファイル）名
	 * 
	 * @return ファイル名
	 */
	String getSaveObjWhole() {
		// The text of the whole-output-file field, without trimming.
		return jTextFieldSaveObjWhole.getText();
	}

	/**
	 * 入力チェック
	 * 
	 * @return true 問題なしの場合、false 問題ありの場合
	 */
	private boolean checkValid() {

		// 入力CityGMLファイル（入力ファイルまたはフォルダ）
		if (!SwingUtil
				.checkString(menuName, "\u5165\u529bGML", jTextFieldOpenGml)) { //$NON-NLS-1$
			// Only the input GML field is checked here; the output folder and output file fields
			// are not checked.
			return false;
		}

		return true;
	}
	
	/**
	 * ダイアログを親フレームの中央に配置する（画面内に収める）
	 * 
	 * @param mainFrame 基準となるJFrame
	 */
	void setLocationToCenter(JFrame mainFrame) {
		// Centres the dialog over the frame and then clamps it to the screen. For example, a frame
		// at (100,50) sized 800x600 with a 400x300 dialog gives (300,200). If the dialog is larger
		// than the screen, min yields a negative value and max raises it to 0.
		Dimension d1 = this.getSize();
		Dimension d2 = mainFrame.getSize();
		Dimension d3 = this.getToolkit().getScreenSize();
		Point p0 = mainFrame.getLocation();
		p0.translate((d2.width - d1.width) / 2, (d2.height - d1.height) / 2);
		p0.x = Math.max(0, Math.min(p0.x, d3.width - this.getSize().width));
		p0.y = Math.max(0, Math.min(p0.y, d3.height - this.getSize().height));
		this.setLocation(p0.x, p0.y);
	}

	/**
	 * OKをクリックした際の処理
	 *  
	 */
	private void processOk() {
		// Invalid input leaves the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves to the default ini before closing, so the next construction with a null file
		// restores these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルをクリックした際の処理
	 *  
	 */
	private void processCancel() {
		// Nothing is saved on cancel, so changes made in this session are lost unless they were
		// saved through the save-settings button.
		isOK = false;
		dispose();
	}

	/**
	 * 「設定を保存」をクリックした際の処理
	 *  
	 */
	private void processInitSave() {
		// A null result means the user cancelled the file prompt, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」をクリックした際の処理
	 *  
	 */
	private void processInitOpen() {
		// Loading replaces the current values in the components and then calls updateEnabled; a
		// null result leaves everything as it was.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
