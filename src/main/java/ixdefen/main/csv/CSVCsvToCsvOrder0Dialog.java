/*
 * Builds and runs a modal Swing dialog that gathers the parameters for one CSV row-reordering
 * step: an input path and an output path, whether those paths name files or folders, an extension
 * choice used in folder mode, the two coordinate column indices, and the
 * north-to-south/west-to-east ordering option. The constructor lays out the widgets in jbInit,
 * fills the column combo boxes and then loads saved values through updateIni. Every load or save
 * of settings goes through updateIni. On OK, checkValid runs first; if it passes, the values are
 * written to the default settings, isOK is set and the dialog is disposed. The package-private
 * getters read the widgets directly, so they reflect whatever is on screen when they are called.
 */
package ixdefen.main.csv;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * バッチ処理(複数メニュー指定)対応のためのダイアログクラスです。
 * CSV形式の入力/出力を扱います。
 */
class CSVCsvToCsvOrder0Dialog extends JDialog {

	/**
	 * シリアルバージョンIDです。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * このダイアログが属するメニュー名です。
	 */
	private String menuName;

	/**
	 * このクラスを呼び出すクラス名です。
	 */
	private String classNameAction;

	/**
	 * 親のフレームに関する情報です。
	 */
	private AppMediator appMediator;

	/**
	 * The selected index, not the item text, is what getColumnCoordX returns; the item list is
	 * filled in the constructor by SwingUtil.initializeComboBoxForColumn.
	 */
	private JComboBox jComboBoxColumnCoordX =	// 数学X/測量Y座標の列番号コンボボックスです。
			new JComboBox();
	private JComboBox jComboBoxColumnCoordY =	// 数学Y/測量X座標の列番号コンボボックスです。
			new JComboBox();

	/**
	 * ＯＫボタンが押されたときにtrueになります。
	 */
	private boolean isOK;

	/**
	 * CSV形式ファイルを選択するテキストフィールドです。
	 */
	private JTextField jTextFieldOpenCsv = new JTextField();
	/**
	 * CSV形式ファイルを選択するテキストフィールドです。
	 */
	private JTextField jTextFieldSaveCsv = new JTextField();
	/**
	 * 各設定項目を配置するための、中央部分のパネルです。
	 */
	private JPanel      jPanelCenter = new JPanel();



	/**
	 * ボタンを配置するための、下の部分のパネルです。
	 */
	private JPanel jPanelSouth = new JPanel();
	/**
	 * ＯＫボタンです。
	 */
	private JButton jButtonOK = new JButton();
	/**
	 * キャンセルボタンです。
	 */
	private JButton jButtonCancel = new JButton();
	/**
	 * CSV形式ファイル(.csv .txt .dat)の入力ファイルまたはフォルダを選択するためのパネルです。
	 */
	private JPanel jPanelOpenCsv = new JPanel();

	/**
	 * CSV形式ファイル(.csv .txt .dat)の入力ファイルまたはフォルダを選択するボタンです。
	 */
	private JButton jButtonOpenCsv = new JButton();
	/**
	 * CSV形式ファイル(.csv .txt .dat)の入力ファイルまたはフォルダの選択のためのボーダーレイアウトです。
	 */
	private BorderLayout bl_jPanelOpenCsv = new BorderLayout();
	/**
	 * CSV形式ファイル(.csv .txt .dat)の出力ファイルまたはフォルダのボーダーレイアウトです。
	 */
	private BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	/**
	 * CSV形式ファイル(.csv .txt .dat)の出力ファイルまたはフォルダを選択するボタンです。
	 */
	private JButton jButtonSaveCsv = new JButton();
	/**
	 * CSV形式ファイル(.csv .txt .dat)の出力ファイルまたはフォルダを選択するためのパネルです。
	 */
	private JPanel jPanelSaveCsv = new JPanel();
	/**
	 * 設定を出力ファイルに保存するボタンです。
	 */
	private JButton jButtonInitSave = new JButton();
	/**
	 * 設定を入力ファイルから開くボタンです。
	 */
	private JButton jButtonInitOpen = new JButton();
	/**
	 * 数学X/測量Y座標の列番号コンボボックスを配置するためのグリッドレイアウトです。
	 */
	private GridLayout gl_jPanelColumnCoordX = new GridLayout();
 	/**
	 * 数学X/測量Y座標の列番号コンボボックスを配置するためのパネルです。
	 */
	private JPanel jPanelColumnCoordX = new JPanel();
	/**
	 * 拡張子選択のためのパネルです。
	 */
	private JPanel jPanelExtension = new JPanel();
	/**
	 * 拡張子選択のためのグリッドレイアウトです。
	 */
	private GridLayout gl_jPanelExtension = new GridLayout();
	/**
	 * ファイルの拡張子が .csv であるときに選択するラジオボタンです。
	 */
	private JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	/**
	 * ファイルの拡張子が .txt であるときに選択するラジオボタンです。
	 */
	private JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	/**
	 * ファイルの拡張子が .dat であるときに選択するラジオボタンです。
	 */
	private JRadioButton jRadioButtonExtensionDat = new JRadioButton();
	/**
	 * ファイルの拡張子選択のためのラジオボタングループです。
	 */
	private ButtonGroup buttonGroupExtension = new ButtonGroup();
	/**
	 * ファイル選択かフォルダ選択かを指定するパネルです。
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * メニューの処理において、「ファイル指定」ラジオボタンです。
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/**
	 * メニューの処理において、「フォルダ指定」ラジオボタンです。
	 */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * メニューの処理において、「ファイル指定」と「フォルダ指定」のどちらかを選択するラジオボタングループです。
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/**
	 * ヘルプボタンです。
	 */
	private final JButton jButtonHelp = new JButton();
	/**
	 * 数学Y/測量X座標の列番号コンボボックスを配置するためのパネルです。
	 */
	private final JPanel jPanelColumnCoordY = new JPanel();
	/**
	 * 空白のラベルです。
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	/**
	 * 空白のラベルです。
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
	/**
	 * 処理を指定するためのパネルです。
	 */
	private final JPanel jPanelProcess = new JPanel();
	/**
	 * 座標が北から南・西から東の順になるように行を並び替えるラジオボタンです。
	 */
	private final JRadioButton jRadioButtonOrderNSWE = new JRadioButton("XY座標について、北から南・西から東になるように行を並び替える");

	/**
	 * 構築子です。
	 * @param menuName このダイアログが属するメニュー名です。
	 * @param classNameAction このクラスを呼び出すクラス名です。
	 * @param file 設定を読み込むファイルです。nullの場合は既定の設定ファイルから読み込みます。
	 * @param appMediator 親に関する情報です。
	 */
	CSVCsvToCsvOrder0Dialog(final String menuName, final String classNameAction, final File file, final AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction continues and settings are
		// still loaded into whatever widgets were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo boxes are filled after the layout and before updateIni, because updateIni
		// applies saved values to them.
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnCoordX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnCoordY);
		// Reads settings from the given file, or from the default settings file when file is null,
		// and ends by syncing the extension buttons through updateEnabled.
		updateIni(true, file);
	}

	/**
	 * 初期化処理をします。
	 * @throws Exception 例外です。
	 */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processBottonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, showing it blocks the caller until dispose, so isOK and the
		// getters can be read once it returns.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenCsv.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"CSV形式ファイル(.csv .txt .dat)入力(ファイルまたはフォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
		// The file/folder choice is read when the button is clicked, not at setup, so changing the
		// mode later affects the next selection.
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		// Nine rows match the nine components added to jPanelCenter below, spacer labels included.
		// With the row count fixed, adding a tenth component would make GridLayout open a second
		// column.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows with two columns puts the two mode buttons side by side, adding rows as
		// needed.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// Both mode buttons share one ButtonGroup, so selecting one clears the other. File mode is
		// the default until saved settings overwrite it.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenCsv.setText("選択...");

		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		jPanelExtension.setLayout(gl_jPanelExtension);
		// A no-argument GridLayout has one row, and the column count is ignored while rows is
		// nonzero, so the three extension buttons sit in a single row.
		gl_jPanelExtension.setColumns(3);
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		// .csv is selected by default so the extension group starts with one choice.
		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.setText(".csv");
		jRadioButtonExtensionCsv.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.setText(".txt");
		jRadioButtonExtensionTxt.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jRadioButtonExtensionDat.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonExtensionDat.setText(".dat");
		jPanelExtension.add(jRadioButtonExtensionCsv, null);
		jPanelExtension.add(jRadioButtonExtensionTxt, null);
		jPanelExtension.add(jRadioButtonExtensionDat, null);
		jPanelCenter.add(jPanelExtension);
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);

		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		gl_jPanelColumnCoordX.setColumns(1);
		jPanelColumnCoordX.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"), "数学X、測量Y、東西の座標の列", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelColumnCoordX.setLayout(gl_jPanelColumnCoordX);
		jPanelCenter.add(jPanelColumnCoordX);
		jPanelColumnCoordX.add(jComboBoxColumnCoordX);
		jPanelColumnCoordY.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"), "数学Y、測量X、南北の座標の列", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelColumnCoordY);
		// Zero rows and one column stacks the Y combo box in a single column, growing rows as
		// components are added.
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.setColumns(1);
		gridLayout_1.setRows(0);
		jPanelColumnCoordY.setLayout(gridLayout_1);
		jPanelColumnCoordY.add(jComboBoxColumnCoordY);
		jPanelCenter.add(jLabelSpace0);
		jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcess);
		jPanelProcess.setLayout(new GridLayout(0, 1, 0, 0));
		// This radio is in no ButtonGroup and starts selected. Its state is still saved and
		// restored by updateIni under its own key.
		jRadioButtonOrderNSWE.setToolTipText("");
		jRadioButtonOrderNSWE.setSelected(true);
		jPanelProcess.add(jRadioButtonOrderNSWE);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"), "CSV形式ファイル(.csv .txt .dat)出力(ファイルまたはフォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);
		// Buttons appear left to right in add order: OK, Cancel, Save settings and Open settings,
		// with Help appended last.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The help topic key is the class name as a literal string, so renaming the class
				// does not change it.
				DialogHelp.processHelp("CSVCsvToCsvOrder0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルから値を読み込むか、または値を設定ファイルに書き込みます。
	 * @param readIni 設定値を読み込むときにtrue、設定値を保存するときにfalseにします。
	 * @param file アプリケーション固有の入力ファイルまたは出力ファイルです。nullの場合は既定の設定ファイルを使います。
	 */
	void updateIni(final boolean readIni, final File file) {
		// A new DialogInit is made on each call, keyed by menuName and classNameAction, so each
		// menu and action pair keeps its own settings.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// When reading, the file is loaded before the widgets are updated. When saving, the
		// widgets are collected first and the file is written at the end.
		if (readIni) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same calls serve both directions, chosen by readIni. Each key string matches its
		// field name, and changing a key would leave earlier saved values unread.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", readIni);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", readIni);
		init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", readIni);
		init.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", readIni);
		init.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", readIni);
		init.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", readIni);
		init.updateIni(jComboBoxColumnCoordX, "jComboBoxColumnCoordX", null, readIni);
		init.updateIni(jComboBoxColumnCoordY, "jComboBoxColumnCoordY", null, readIni);
		init.updateIni(jRadioButtonOrderNSWE, "jRadioButtonOrderNSWE", readIni);
		init.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", readIni);
		if (! readIni) {			// 設定をファイルに保存する場合。
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {					// 設定をファイルから読み込んだ場合。
			// After a load, the extension buttons must be re-enabled or disabled to match the
			// restored file/folder mode.
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの、使用可能禁止を変更します。
	 */
	private void updateEnabled() {
		// The extension buttons are enabled only in folder mode and disabled in file mode. The
		// extension listeners also call this method, but only the folder radio affects the
		// outcome.
		boolean isEnabledExtension = jRadioButtonFileOrFolderFolder.isSelected();
		jRadioButtonExtensionCsv.setEnabled(isEnabledExtension);
		jRadioButtonExtensionTxt.setEnabled(isEnabledExtension);
		jRadioButtonExtensionDat.setEnabled(isEnabledExtension);
	}

	/**
	 * このダイアログを初期化します。
	 */
	void initialize() {
		// Resets isOK so a reused dialog does not report an earlier OK, and re-syncs the extension
		// buttons with the current mode.
		updateEnabled();
		this.isOK = false;
	}

	/**
	 * OKボタンが押されたかどうかを返します。
	 * @return OKボタンが押されたときにtrueを返します。
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイル指定かフォルダ指定かを返します。
	 * @return ファイル指定する場合にtrueを返します。
	 */
	boolean isFileOrFolderFile() {
		// True in file mode and false in folder mode, since the group holds only these two
		// buttons.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力ファイルまたはフォルダのパス＋ファイル名を返します。
	 * @return CSV形式のファイルまたはフォルダのパス＋ファイル名を返します。
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 入力ファイルの拡張子がCSVである場合にtrueを返します。
	 * @return 入力ファイルの拡張子がCSVである場合にtrueを返します。
	 */
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * 入力ファイルの拡張子がTXTである場合にtrueを返します。
	 * @return 入力ファイルの拡張子がTXTである場合にtrueを返します。
	 */
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * 入力ファイルの拡張子がDATである場合にtrueを返します。
	 * @return 入力ファイルの拡張子がDATである場合にtrueを返します。
	 */
	boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * 数学X/測量Y座標のインデックスを返します。
	 * @return 数学X/測量Y座標のインデックスを返します。
	 */
	int getColumnCoordX() {
		// Returns the zero-based combo index, or -1 when nothing is selected, as
		// JComboBox.getSelectedIndex does.
		return jComboBoxColumnCoordX.getSelectedIndex();
	}

	/**
	 * 数学Y/測量X座標のインデックスを返します。
	 * @return 数学Y/測量X座標のインデックスを返します。
	 */
	int getColumnCoordY() {
		return jComboBoxColumnCoordY.getSelectedIndex();
	}

	/**
	 * 出力ファイルまたはフォルダのパス＋ファイル名を返します。
	 * @return CSV形式のファイルまたはフォルダのパス＋ファイル名を返します。
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * パラメータが有効かどうかを調べて、無効な場合はメッセージボックスに表示します。
	 * @return パラメータが有効である場合にtrueを返します。
	 */
	private boolean checkValid() {
		// Each path field goes through SwingUtil.checkString in turn, and the first failure stops
		// the check. The labels passed say folder in both modes.
		if (! SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if (! SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveCsv)) {
			return false;
		}
		// Only in folder mode must the input and output differ. compareTo is applied to the raw
		// text, so the two count as equal only when they match character for character. In file
		// mode, identical paths pass this check.
		if (jRadioButtonFileOrFolderFolder.isSelected()) {
			if (jTextFieldOpenCsv.getText().compareTo(jTextFieldSaveCsv.getText()) == 0) {
				appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
				return false;
			}
		}
		return true;
	}

	/**
	 * このダイアログをパラメータフレームの中央に表示します。
	 * @param parent このパラメータで設定したフレームの中央にダイアログを移動します。
	 */
	void setLocationToCenter(final JFrame parent) {
		// For example, a parent at (100, 50) sized 800x600 and a dialog of 400x300 gives loc =
		// (100 + 200, 50 + 150) = (300, 200) before clamping.
		Dimension dlgSize = this.getSize();
		Dimension frmSize = parent.getSize();
		Dimension sSize = getToolkit().getScreenSize();
		Point loc = parent.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Clamping keeps the dialog inside the screen when possible. If the dialog is wider or
		// taller than the screen, Math.max forces that coordinate to 0.
		loc.x = Math.max(0, Math.min(loc.x, sSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, sSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタンが押されたときの処理です。
	 */
	private void processBottonOk() {
		// On failed validation the dialog stays open and isOK keeps its previous value.
		if (! checkValid()) {
			return;
		}
		// Saves to the default settings file, since file is null, so the next dialog built with a
		// null file restores these values.
		updateIni(false, null);
		// isOK is set before dispose so the caller, released from the modal wait, sees true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンが押されたときの処理です。
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定保存ボタンが押されたときの処理です。
	 */
	private void processButtonInitSave() {
		// A null result from DialogInit.getFileSave ends the action with nothing written.
		// Otherwise the current values go to the chosen file and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定開くボタンが押されたときの処理です。
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file replaces the field values and re-syncs the extension buttons
		// through updateIni, without closing the dialog or changing isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
