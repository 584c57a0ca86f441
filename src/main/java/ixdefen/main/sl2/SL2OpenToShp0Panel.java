/*
 * Builds the option panel shown inside the SL2 file chooser and exposes its values to the reading
 * action. The constructor lays out the controls, fills the coordinate-system combo and then loads
 * saved values through updateIni. updateIni also saves those values, and the save and open buttons
 * call it with a settings file the user picks. Two radio buttons in one group choose how water
 * depth is shown, and updateEnabled keeps the combo and the water-surface field enabled only when
 * their options apply. The getters read the controls live, so callers see whatever is set at the
 * moment they run.
 */
package ixdefen.main.sl2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * オープンダイアログ（JFileChooser)に設置するパネルのクラス
 */
public class SL2OpenToShp0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed with classNameAction to every DialogInit, and used as the title for the settings file
	 * dialogs.
	 */
	private String title;

	// 親となるファイルチューザ
	private JFileChooser jFileChooser;

	// バッチ処理時エラーなどを表示する報告クラス
	private Reportable launcher;

	// メインフレーム
	private JFrame jFrame;


	/**
	 * The action supplies its class name here; together with title it identifies these settings to
	 * DialogInit.
	 */
	private String classNameAction;

	/**
	 * Filled by SwingUtil after jbInit; its selected index plus one is the coordinate-system
	 * number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	private final JCheckBox jCheckBoxShowBox = new JCheckBox();

	private final JPanel jPanelCenter = new JPanel();

	private final JTextField jTextFieldMemoString = new JTextField();

	private final JPanel jPanelNorth = new JPanel();

	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("平面直角座標系に変換して表示");

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final JPanel jPanelMemoString = new JPanel();

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JLabel jLabelSpace1 = new JLabel("");

	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelWaterDepthTo = new JPanel();

	private final JRadioButton jRadioButtonWaterDepthToElevaion = new JRadioButton("水深を標高として表示");

	private final JLabel jLabelWaterDepthSpace = new JLabel("");

	private final JRadioButton jRadioButtonWaterDepthIsDepth = new JRadioButton("水面の標高値を指定");

	private final JTextField jTextFieldElevationOfWaterSurface = new JTextField();

	/**
	 * Keeps the two water-depth radio buttons mutually exclusive.
	 */
	private final ButtonGroup buttonGroupWaterDepth = new ButtonGroup();

	/**
	 * オープンダイアログ（JFileChooser)に設置するパネルのコンストラクタ
	 * 
	 * @param classNameAction チェックなどのアクションのクラス名
	 * @param jFileChooser オープンダイアログ（JFileChooser)
	 * @param defaultDirectory 初期設定ファイル(無い場合はnull)
	 * @param launcher バッチ処理時エラーなどを表示する報告クラス
	 */
	public SL2OpenToShp0Panel(final String title, final String classNameAction, final File defaultDirectory, final JFileChooser jFileChooser,
			final Reportable launcher) {
		// The combo is filled after jbInit and before saved values are read into the controls. A
		// non-null defaultDirectory is read as a settings file path instead of the default file.
		this.title = title;

		this.classNameAction = classNameAction;

		this.jFileChooser = jFileChooser;

		this.launcher = launcher;

		try {
			jbInit();
		} catch (Exception e) {
			// A failure during layout is only printed; construction goes on and the settings are
			// still loaded.
			e.printStackTrace();
		}

		// 座標系コンボボックスを設定
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// パラメーターを初期ファイルから読み込んで表示
		updateIni(true, defaultDirectory);
	}

	/**
	 * パネル初期化メソッド
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		javax.swing.JPanel jPanelTotalPanel = new JPanel();
		jPanelTotalPanel.setLayout(new BorderLayout());
		jPanelNorth.setLayout(new GridLayout(9, 1));

		javax.swing.JPanel jPanelInit = new JPanel();

		// NORTH
		// コントロール設定初期化
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelInit.add(jButtonInitSave);

		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelInit.add(jButtonInitOpen);

		JButton helpButton = new JButton("ヘルプ");
		jPanelInit.add(helpButton);
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				DialogHelp.processHelp("SL2OpenToShp0Panel");
			}
		});

		jPanelTotalPanel.add(jPanelNorth, BorderLayout.NORTH);
		jPanelTotalPanel.add(jPanelInit, BorderLayout.SOUTH);
		this.add(jPanelTotalPanel);

		// Input
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");

		jPanelTotalPanel.add(jPanelCenter, BorderLayout.CENTER);
		// Eight rows, filled in order: memo, spacer, transform checkbox, combo, spacer,
		// water-depth box, spacer and box checkbox.
		jPanelCenter.setLayout(new GridLayout(8, 1));

		// 座標系変換
		jCheckBoxTransformToXy.setSelected(true);
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		// メモ
		jPanelCenter.add(jPanelMemoString);
		jPanelMemoString.setBorder(new TitledBorder(null, "メモ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMemoString.setLayout(new GridLayout(1, 0));
		jPanelMemoString.add(jTextFieldMemoString);

		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jCheckBoxTransformToXy);
		jPanelCenter.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace1);

		// 水深
		jPanelWaterDepthTo.setBorder(new TitledBorder(null, "水深の三次元表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelWaterDepthTo);
		// Zero rows and four columns put the four water-depth items on one row: radio, spacer,
		// radio and text field.
		jPanelWaterDepthTo.setLayout(new GridLayout(0, 4));

		buttonGroupWaterDepth.add(jRadioButtonWaterDepthToElevaion);
		jRadioButtonWaterDepthToElevaion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Default choice; because both radios share one group, selecting the other radio clears
		// this one.
		jRadioButtonWaterDepthToElevaion.setSelected(true);

		jPanelWaterDepthTo.add(jRadioButtonWaterDepthToElevaion);
		jPanelWaterDepthTo.add(jLabelWaterDepthSpace);

		buttonGroupWaterDepth.add(jRadioButtonWaterDepthIsDepth);
		jRadioButtonWaterDepthIsDepth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelWaterDepthTo.add(jRadioButtonWaterDepthIsDepth);

		// Starts at 0.0 until saved settings replace it.
		jTextFieldElevationOfWaterSurface.setText("0.0");
		jTextFieldElevationOfWaterSurface.setHorizontalAlignment(JTextField.RIGHT);
		jPanelWaterDepthTo.add(jTextFieldElevationOfWaterSurface);

		jPanelCenter.add(jLabelSpace2);

		jPanelCenter.add(jCheckBoxShowBox);

	}

	/**
	 * ファイルのオープンダイアログ設定
	 * 
	 * @param jFileChooser
	 */
	public void setJFileChooser(final JFileChooser jFileChooser) {
		this.jFileChooser = jFileChooser;
	}

	/**
	 * メインフレーム設定
	 * 
	 * @param jFrame
	 */
	public void setJFrame(final JFrame jFrame) {
		this.jFrame = jFrame;
	}

	/**
	 * swing再設定 初期設定ファイルからの設定読み取り、初期設定ファイルへの設定書き込み
	 * 
	 * @param isRead true → reading
	 * @param relativeFile
	 */
	public void updateIni(final boolean isRead, final File relativeFile) {
		// A new DialogInit is made for each call. Reading loads the file before values move into
		// the controls, while saving moves control values in first and writes the file last.
		DialogInit dialogInit = new DialogInit(title, classNameAction);

		// 初期設定ファイルリード
		if (true == isRead) {
			// null means the default settings file; otherwise the given path is used and any
			// problems are reported to launcher.
			if (null == relativeFile) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(relativeFile.getAbsolutePath(), launcher);
			}
		}

		// 共通設定
		dialogInit.updateIniForOpen(jFileChooser, isRead);

		// アクション固有設定
		dialogInit.updateIni(jTextFieldMemoString, "jTextFieldMemoString", isRead); //$NON-NLS-1$

		// 平面直角座標系に変換して表示
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", isRead); //$NON-NLS-1$

		// 座標系コンボ
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead); //$NON-NLS-1$

		// 水面の標高値を指定
		dialogInit.updateIni(jRadioButtonWaterDepthIsDepth, "jRadioButtonWaterDepthIsDepth", isRead); //$NON-NLS-1$
		dialogInit.updateIni(jTextFieldElevationOfWaterSurface, "jTextFieldElevationOfWaterSurface", isRead); //$NON-NLS-1$

		// 水深を標高と表示
		dialogInit.updateIni(jRadioButtonWaterDepthToElevaion, "jRadioButtonWaterDepthToElevaion", isRead); //$NON-NLS-1$

		// ボックス矩形表示
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead); //$NON-NLS-1$

		// 初期設定ファイル セーブ
		if (false == isRead) {
			if (null == relativeFile) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(relativeFile.getAbsolutePath(), launcher);
			}
		} else {
			// After loading, the enable states are refreshed to match the restored values, since
			// setting controls in code does not fire their action listeners.
			updateEnabled();
		}
	}

	/**
	 * ComboBox等の有効無効を更新
	 */
	private void updateEnabled() {
		// The combo is enabled only while the transform box is checked, and the water-surface
		// field only while its radio is selected.
		boolean isTransformToXy = jCheckBoxTransformToXy.isSelected();
		jComboBoxCoordSystemNumber.setEnabled(isTransformToXy);

		jTextFieldElevationOfWaterSurface.setEnabled(jRadioButtonWaterDepthIsDepth.isSelected());
	}

	/**
	 * 新規ファイル選択ごとに初期化させる
	 */
	public void initialize() {

	}

	/**
	 * パラメータのバリデーションチェック
	 * 
	 * @return boolean バリデーションチェックの結果
	 */
	public boolean checkValid() {
		boolean isCheckValid = true;

		return isCheckValid;
	}

	/**
	 * 平面直角座標系へ変換してよければtrue
	 * 
	 * @return isChecked 平面直角座標系へ変換
	 */
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * 座標系番号 値は1始まり
	 * 
	 * @return coordSystemNumber
	 */
	public int getCoordSystemNumber() {
		// Example: the first item, index 0, gives 1; with nothing selected the index is -1 and the
		// result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 水深を標高と表示する
	 * 
	 * @return waterDepthToElevaion
	 */
	boolean isWaterDepthToElevaion() {
		// Read live from the button group, so at most one of this and isWaterDepthIsDepth is true.
		return jRadioButtonWaterDepthToElevaion.isSelected();
	}

	/**
	 * 水面の標高値を指定する
	 * 
	 * @return waterDepthIsDepth
	 */
	boolean isWaterDepthIsDepth() {
		return jRadioButtonWaterDepthIsDepth.isSelected();
	}

	/**
	 * 水面の標高値
	 * 
	 * @return elevationOfWaterSurface
	 */
	double getElevationOfWaterSurface() {
		// Parsed from the field text on each call; process05 asks for it only when
		// isWaterDepthIsDepth is true.
		return StringUtil.parseDouble(jTextFieldElevationOfWaterSurface.getText());
	}

	/**
	 * 一括でデータ領域を囲む矩形を表示する
	 * 
	 * @return isShowBox
	 */
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/**
	 * 設定を保存ボタン処理
	 */
	private void processInitSave() {
		// A null file means the user cancelled, and nothing is saved.
		File file = DialogInit.getFileSave(title, this);
		if (null != file) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタン処理
	 */
	private void processInitOpen() {

		// 初期設定ファイルをswingのダイアログから選択
		File file = DialogInit.getFileOpen(title, this);
		// Loading from the chosen file also refreshes the enable states through updateIni.
		if (null != file) {
			updateIni(true, file);
		}
	}


}
