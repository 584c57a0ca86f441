/*
 * Modal Swing dialog that gathers settings for a LAS point-cloud job. Its inputs are a CSV of
 * sphere names with rough positions, a LAS file or folder, a horizontal gap in millimetres and an
 * optional dark-point RGB cutoff; its outputs are LAS, CSV, OBJ and DXF paths. The constructor
 * builds the components in jbInit, then overwrites their defaults with stored values through
 * updateIni(true, file). A caller calls initialize, shows the dialog (which blocks because it is
 * modal), then checks isOK and reads the getters. OK validates the fields, saves them to the
 * default settings file and disposes the dialog; Cancel disposes it with isOK false.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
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
import ixdefen.util.StringUtil;

/**
 * 詳細設定ダイアログクラスです。
 */
class LASGetCylinderCenter0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// 設定ファイル用メニュー名。
	private String menuName;
	// 設定ファイル用クラス名。
	private String classNameAction;

	/** OKボタン押下の場合true。 */
	private boolean isOK;
	/** アプリケーションメディエータインスタンス。 */
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * The selected radio button decides whether the LAS chooser picks a file or a folder, and
	 * isFileOrFolderFile reports it to the caller; the ButtonGroup makes the two exclusive.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/** ラジオボタングループ。ファイルあるいはフォルダを選択。 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();
	/**
	 * The empty labels fill their own rows of the centre grid so that visual gaps separate the
	 * input, parameter and output groups.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelGap = new JPanel();
	/**
	 * The field holds millimetres, as its border title says; getGapHorizontal divides the value by
	 * 1000 before returning it.
	 */
	private final JTextField jTextFieldGapHorizontal = new JTextField();
	private final JPanel jPanelSaveObj = new JPanel();
	private final JTextField jTextFieldSaveObj = new JTextField();
	private final JButton jButtonSaveObj = new JButton();
	private final JPanel jPanelRgbMin = new JPanel();
	private final JTextField jTextFieldRgbMin = new JTextField();
	private final JLabel jLabelRgbMin = new JLabel("未満");
	private final JCheckBox jCheckBoxRgbMin = new JCheckBox("暗い点は対象外");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();

	/**
	 * コンストラクタ。
	 * 
	 * @param menuName
	 *            メニュー名。
	 * @param classNameAction
	 *            クラス名。
	 * @param file
	 *            設定ファイル。nullの場合は既定の設定ファイル。
	 * @param appMediator
	 *            アプリケーションメディエータ。
	 */
	LASGetCylinderCenter0Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		// The title is the menu name plus a fixed suffix, and the same menuName also keys the
		// stored settings and labels the validation messages.
		this.setTitle(menuName +
				" --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, so construction continues and
		// updateIni still runs against whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after jbInit, so stored values replace the hard-coded defaults ("50.0", "64"
		// and the ticked checkbox); a null file means the default settings file.
		updateIni(true, file);
	}

	/**
	 * コンポーネント初期化
	 * 
	 * @throws Exception
	 *             初期化時の例外
	 */
	private void jbInit() throws Exception {
		// Twelve rows with zero columns means the column count comes from the component count.
		// Exactly twelve panels and spacer labels are added below, so they form one column of
		// equal-height rows; adding a thirteenth would create a second column.
		jPanelCenter.setLayout(new GridLayout(12, 0, 0, 0));
		// With the default of 50.0, getGapHorizontal returns 0.05.
		jTextFieldGapHorizontal.setText("50.0");
		jTextFieldGapHorizontal.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldGapHorizontal.setColumns(10);
		jPanelOpenCsv.setLayout(new BorderLayout());
		jPanelOpenCsv.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"), "CSVファイル（入力ファイル）"
						+ "スフィアの名前とおおまかな位置", TitledBorder.LEADING,
				TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv);
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modality makes setVisible block the caller until dispose is called by OK or Cancel, so
		// isOK can be read right afterwards.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		// JPanel's default FlowLayout lays the buttons out in insertion order: OK, Cancel, save
		// settings, open settings, and then Help, which is added later.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(BorderFactory.createTitledBorder(
				null, "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder mode is read when the button is clicked, so switching the
				// radio button afterwards does not change a path already in the text field.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a literal string, so it does not follow a rename of this class.
				DialogHelp.processHelp("LASGetCylinderCenter0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace1);
		// Two columns put both radio buttons side by side on one row.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSaveLas.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)　（出力フォルダ）　スフィア付近のポイント",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
						false, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelGap.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"), "水平方向のずれの設定、単位はミリメートル",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGap);
		// Five columns with a single field makes the field take one fifth of the panel width
		// instead of stretching across it.
		jPanelGap.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelGap.add(jTextFieldGapHorizontal);
		jPanelRgbMin.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"), "LAS"
						+ "のポイントの色が暗い場合対象外（RGB値が全て指定値未満の場合）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelRgbMin);
		// The checkbox, field and label fill three of the five cells, leaving the rest empty so
		// the row keeps the same proportions as the gap row.
		jPanelRgbMin.setLayout(new GridLayout(0, 5, 0, 0));
		// Each toggle of the checkbox greys or enables the threshold field and its label.
		jCheckBoxRgbMin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// updateEnabled is not called here; the updateIni(true, …) call in the constructor brings
		// the field's enabled state into line with this initial selection.
		jCheckBoxRgbMin.setSelected(true);
		jPanelRgbMin.add(jCheckBoxRgbMin);
		jTextFieldRgbMin.setText("64");
		jTextFieldRgbMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRgbMin.setColumns(10);
		jPanelRgbMin.add(jTextFieldRgbMin);
		jPanelRgbMin.add(jLabelRgbMin);
		jPanelCenter.add(jLabelSpace2);
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		jPanelSaveCsv.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"), "CSVファイ" + "ル（出力"
						+ "ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelCenter.add(jPanelSaveCsv);
		// JDialog's content pane uses BorderLayout, so the parameter grid fills the centre and the
		// button row is placed at SOUTH.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveObj.setBorder(BorderFactory.createTitledBorder(UIManager
				.getBorder("TitledBorder.border"), "OBJファイ"
						+ "ル（出力"
						+ "フォルダ）　スフィアの球の確認用", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveObj);
		jPanelSaveObj.setLayout(new BorderLayout());
		jTextFieldSaveObj.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveObj.add(jTextFieldSaveObj, BorderLayout.CENTER);
		jButtonSaveObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveObj(false, jTextFieldSaveObj, appMediator.getLandFrame());
			}
		});
		jButtonSaveObj.setText("選択...");
		jPanelSaveObj.add(jButtonSaveObj, BorderLayout.EAST);
		jPanelSaveDxf.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル（出力フォルダ）　スフィアの円の確認用", TitledBorder.LEADING,
				TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(
						false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * プロパティファイルにおける前回のユーザー設定を読み込み、あるいは保存します。
	 * 
	 * @param read
	 *            読み込みの場合true。
	 * @param file
	 *            プロパティファイル。
	 */
	void updateIni(boolean read, File file) {
		// A new DialogInit is built on each call, keyed by the menu and class names, so reads and
		// writes for this dialog always target the same section.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (read) {
			// A null file selects the default settings file, while an explicit file is read by its
			// absolute path and problems are passed to the land report.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same calls serve both reading and writing, so each key string must stay identical
		// between the two directions or saved values will not load back. Both radio buttons are
		// stored separately, so the restored selection depends on the order of these two calls.
		init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile",
				read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder",
				read);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		init.updateIni(jTextFieldGapHorizontal, "jTextFieldGapHorizontal", read);
		init.updateIni(jCheckBoxRgbMin, "jCheckBoxRgbMin", read);
		init.updateIni(jTextFieldRgbMin, "jTextFieldRgbMin", read);
		init.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", read);
		init.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);
		init.updateIni(jTextFieldSaveObj, "jTextFieldSaveObj", read);
		init.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", read);
		// A write ends by saving the file, and a read ends by refreshing the enabled state so the
		// RGB field matches the checkbox value just loaded.
		if (!read) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * 表示が無効の場合を判定し、表示をグレーに変更します。
	 */
	private void updateEnabled() {
		// Disabling only greys the field out; getRgbMin still parses its text, and isRgbMin tells
		// the caller whether the value applies.
		boolean enabled = jCheckBoxRgbMin.isSelected();
		jTextFieldRgbMin.setEnabled(enabled);
		jLabelRgbMin.setEnabled(enabled);
	}

	/**
	 * 初期化します。
	 */
	void initialize() {
		// Closing the window with its frame button calls neither OK nor Cancel, so resetting here
		// keeps an earlier true from remaining when the dialog is reused.
		this.isOK = false;
	}

	/**
	 * OKボタンを押下の場合true。
	 * 
	 * @return OKボタンを押下の場合true。
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * 入力CSVファイルを返します。
	 * 
	 * @return 入力CSVファイル。
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 入力LASがファイルの場合true。
	 * 
	 * @return 入力LASがファイルの場合true。
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力LASを返します。
	 * 
	 * @return 入力LAS。
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 水平方向ずれを返します。
	 * 
	 * @return 水平方向ずれ。
	 */
	double getGapHorizontal() {
		// The division converts millimetres to metres, so an entry of 50.0 returns 0.05 and 12.5
		// returns 0.0125.
		return StringUtil.parseDouble(jTextFieldGapHorizontal.getText()) / 1000.0;
	}

	/**
	 * RGBの最小値の入力が有の場合、true。
	 * 
	 * @return RGBの最小値の入力が有の場合、true。
	 */
	boolean isRgbMin() {
		return jCheckBoxRgbMin.isSelected();
	}

	/**
	 * RGBの最小値を返します。
	 * 
	 * @return RGBの最小値。
	 */
	int getRgbMin() {
		// The text is parsed even when the checkbox is cleared, so callers should check isRgbMin
		// first.
		return StringUtil.parseInt(jTextFieldRgbMin.getText());
	}

	/**
	 * 出力LASを返します。
	 * 
	 * @return 出力LAS。
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 出力CSVを返します。
	 * 
	 * @return 出力CSV。
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 出力OBJファイルを返します。
	 * 
	 * @return 出力OBJファイル。
	 */
	String getSaveObj() {
		return jTextFieldSaveObj.getText();
	}

	/**
	 * 出力DXFファイルを返します。
	 * 
	 * @return 出力DXFファイル。
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 詳細設定パラメータに有効な値が含まれるかを確認します。
	 * 
	 * @return 有効な値の場合、true。
	 */
	private boolean checkValid() {
		// 入力ファイル
		if (!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ",
				jTextFieldOpenLas)) {
			return false;
		}
		// 出力ファイル
		if (!SwingUtil.checkString(menuName, "出力ファイルまたはフォルダ",
				jTextFieldSaveCsv)) {
			return false;
		}
		// Only the LAS input and the CSV output are required here; the input CSV, gap, RGB value
		// and the LAS, OBJ and DXF output fields are not checked.
		return true;
	}

	/**
	 * この処理は親フレームの上に表示します。但し、画面外になってはいけません。
	 * 
	 * @param parent
	 *            親フレーム。
	 */
	void setLocationToCenter(JFrame parent) {
		// ダイアログの大きさ
		Dimension frameSize = this.getSize();
		// 親画面の大きさ
		Dimension parentSize = parent.getSize();
		// disp size
		Dimension screenSize = this.getToolkit().getScreenSize();

		// getLocation returns a new Point, so translating and clamping it below never moves the
		// parent frame.
		Point parentPoint = parent.getLocation();

		// 中央となる座標を求める
		parentPoint.translate((parentSize.width - frameSize.width) / 2,
				(parentSize.height - frameSize.height) / 2);

		// 画面外になる場合は、調節する
		parentPoint.x = Math.max(0, Math.min(parentPoint.x, screenSize.width
				- this.getSize().width));
		// The result is clamped to the screen. For example, on a 1920-pixel-wide screen an
		// 800-pixel dialog centred at x 1500 becomes min(1500, 1120) = 1120, and a negative x
		// becomes 0. A dialog wider than the screen is pinned to the left edge.
		parentPoint.y = Math.max(0, Math.min(parentPoint.y, screenSize.height
				- this.getSize().height));

		// 表示位置を設定する
		this.setLocation(parentPoint.x, parentPoint.y);
	}

	/**
	 * OKボタン押下処理です。入力値を確認し、プロパティファイルに保存した後、ダイアログを閉じます。
	 */
	private void processButtonOK() {
		// 詳細設定の入力に有効な値が含まれるかを確認
		if (!checkValid()) {
			// When validation fails the dialog stays open and isOK keeps its previous value.
			return;
		}
		// プロパティファイルに詳細設定の設定内容を保存
		updateIni(false, null);
		// The values are saved to the default settings file before the flag is set, so the next
		// constructor call restores what was confirmed here.
		isOK = true;
		// dispose ends the modal wait, and the caller then reads isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタン押下処理です。ダイアログを閉じます。
	 */
	private void processButtonCancel() {
		// Cancel does not save, so edits made since the dialog opened are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * iniファイルに現在のダイアログ入力値を保存します。
	 */
	private void processButtonInitSave() {
		// A null file is treated as a cancelled choice, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * iniファイルからダイアログ入力値を取得します。
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a settings file goes through the same read path as the constructor, which
			// also refreshes the RGB field's enabled state.
			updateIni(true, file);
		}
	}
}
