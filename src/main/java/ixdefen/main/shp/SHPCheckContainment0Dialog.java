/*
 * Modal dialog that collects the settings for a containment check between target and reference
 * shapefiles. For each side the user takes either the shapefiles open in the application or the
 * .shp files in a folder; listupFileNameTar and listupFileNameRef rebuild the name lists and
 * enable the folder controls to match. The check condition is either one set of target field name,
 * values and area threshold with reference field name and values, or a CSV file. Values are
 * restored at construction and saved on OK through DialogInit. Callers run initialize, show the
 * dialog, test isOK, and then read the mode, the file names, the folders and the condition
 * getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 包含関係チェック の ダイアログ
 */
class SHPCheckContainment0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the settings key passed to DialogInit, and as the title of
	 * validation warnings.
	 */
	private String menuName;
	/**
	 * Assigned only in the constructor, always null; it is passed to DialogInit together with
	 * menuName.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation has passed and the settings are saved;
	 * Cancel and initialize set it back to false.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcess1 = new JRadioButton("一組の条件");
	private final JRadioButton jRadioButtonCsv1 = new JRadioButton("CSVファイルの条件");
	private final JTextField jTextFieldFieldNameTar1 = new JTextField();
	private final JPanel jPanelFieldNameTar1 = new JPanel();
	private final JTextField jTextFieldFieldValueTar1 = new JTextField();
	private final JPanel jPanelFieldValueTar1 = new JPanel();
	private final JTextField jTextFieldAreaTar1 = new JTextField();
	private final JPanel jPanelAreaTar1 = new JPanel();
	private final JTextField jTextFieldFieldNameRef1 = new JTextField();
	private final JPanel jPanelFieldNameRef1 = new JPanel();
	private final JTextField jTextFieldFieldValueRef1 = new JTextField();
	private final JPanel jPanelFieldValueRef1 = new JPanel();
	private final JTextField jTextFieldOpenCsv1 = new JTextField();
	private final JButton jButtonOpenCsv1 = new JButton("選択...");
	private final JPanel jPanelOpenCsv1 = new JPanel();
	private final ButtonGroup buttonGroupTar = new ButtonGroup();
	private final JRadioButton jRadioButtonTarOpened = new JRadioButton("開いているシェープファイル");
	private final JRadioButton jRadioButtonTarFolder = new JRadioButton("フォルダ指定");
	private final JTextField jTextFieldTarFolder = new JTextField();
	private final JButton jButtonTarFolder = new JButton("選択...");
	/**
	 * Holds bare file names with no folder; callers pair them with getInputFolderName, or with the
	 * open shapefiles when isShapeOpen is true.
	 */
	private final JList<String> jListTarFileName = new JList<String>();
	private final JPanel jPanelTarFiles = new JPanel();
	private final ButtonGroup buttonGroupRef = new ButtonGroup();
	private final JRadioButton jRadioButtonRefOpened = new JRadioButton("開いているシェープファイル");
	private final JRadioButton jRadioButtonRefFolder = new JRadioButton("フォルダ指定");
	private final JTextField jTextFieldRefFolder = new JTextField();
	private final JButton jButtonRefFolder = new JButton("選択...");
	private final JList<String> jListRefFileName = new JList<String>();
	private final JPanel jPanelRefFiles = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPCheckContainment0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			// A failure while building the components is printed and the constructor goes on, so
			// the dialog can open with a partial layout.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restoring the settings also rebuilds both file lists, because updateIni calls the listup
		// methods on read; pack runs last so the size fits the final layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible blocks the caller until dispose, so isOK and the getters are
		// read only after the user has finished.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPCheckContainment0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: the target files, the reference files and the check condition.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		buttonGroupTar.add(jRadioButtonTarOpened);
		buttonGroupTar.add(jRadioButtonTarFolder);
		jRadioButtonTarOpened.setSelected(true);
		// Either radio button rebuilds the list, which also switches the folder field and its
		// button on or off.
		jRadioButtonTarOpened.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileNameTar();
			}
		});
		jRadioButtonTarFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileNameTar();
			}
		});
		jButtonTarFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The list is rebuilt after the chooser returns so that it shows the files of the
				// folder now in the text field.
				DialogOpen.selectOpenShp(false, jTextFieldTarFolder, 0, appMediator.getLandFrame());
				listupFileNameTar();
			}
		});
		// Several target files may be selected; getSelectedFileNameTar returns all of them.
		jListTarFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JPanel jPanelTarSelect = new JPanel(new BorderLayout(0, 0));
		JPanel jPanelTarRadio = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelTarRadio.add(jRadioButtonTarOpened);
		jPanelTarRadio.add(jRadioButtonTarFolder);
		jPanelTarSelect.add(jPanelTarRadio, BorderLayout.NORTH);
		jPanelTarSelect.add(jTextFieldTarFolder, BorderLayout.CENTER);
		jPanelTarSelect.add(jButtonTarFolder, BorderLayout.EAST);
		JScrollPane jScrollPaneTar = new JScrollPane(jListTarFileName);
		// A fixed preferred size keeps pack from growing or shrinking the list to fit however many
		// names it holds.
		jScrollPaneTar.setPreferredSize(new Dimension(360, 100));
		jPanelTarFiles.setLayout(new BorderLayout(0, 0));
		jPanelTarFiles.setBorder(new TitledBorder(null, "対象のシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTarFiles.add(jPanelTarSelect, BorderLayout.NORTH);
		jPanelTarFiles.add(jScrollPaneTar, BorderLayout.CENTER);
		buttonGroupRef.add(jRadioButtonRefOpened);
		buttonGroupRef.add(jRadioButtonRefFolder);
		jRadioButtonRefOpened.setSelected(true);
		// Same wiring as the target side, but acting on the reference list and its folder
		// controls.
		jRadioButtonRefOpened.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileNameRef();
			}
		});
		jRadioButtonRefFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileNameRef();
			}
		});
		jButtonRefFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldRefFolder, 0, appMediator.getLandFrame());
				listupFileNameRef();
			}
		});
		jListRefFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JPanel jPanelRefSelect = new JPanel(new BorderLayout(0, 0));
		JPanel jPanelRefRadio = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelRefRadio.add(jRadioButtonRefOpened);
		jPanelRefRadio.add(jRadioButtonRefFolder);
		jPanelRefSelect.add(jPanelRefRadio, BorderLayout.NORTH);
		jPanelRefSelect.add(jTextFieldRefFolder, BorderLayout.CENTER);
		jPanelRefSelect.add(jButtonRefFolder, BorderLayout.EAST);
		JScrollPane jScrollPaneRef = new JScrollPane(jListRefFileName);
		jScrollPaneRef.setPreferredSize(new Dimension(360, 100));
		jPanelRefFiles.setLayout(new BorderLayout(0, 0));
		jPanelRefFiles.setBorder(new TitledBorder(null, "参照のシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRefFiles.add(jPanelRefSelect, BorderLayout.NORTH);
		jPanelRefFiles.add(jScrollPaneRef, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelTarFiles);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "参照", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelRefFiles);
		jPanelCenter.add(jPanelSection1);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcess1);
		jPanelProcess.add(jRadioButtonProcess1);
		// One condition set is the default; saved settings may replace it.
		jRadioButtonProcess1.setSelected(true);
		buttonGroupProcess.add(jRadioButtonCsv1);
		jPanelProcess.add(jRadioButtonCsv1);
		jPanelFieldNameTar1.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameTar1.add(new JLabel("対象のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameTar1.add(jTextFieldFieldNameTar1, BorderLayout.CENTER);
		jPanelFieldValueTar1.setLayout(new BorderLayout(0, 0));
		jPanelFieldValueTar1.add(new JLabel("対象のフィールド値（:区切り） "), BorderLayout.WEST);
		jPanelFieldValueTar1.add(jTextFieldFieldValueTar1, BorderLayout.CENTER);
		jPanelAreaTar1.setLayout(new BorderLayout(0, 0));
		jPanelAreaTar1.add(new JLabel("対象の面積のしきい値(m2)（未満は対象外） "), BorderLayout.WEST);
		jPanelAreaTar1.add(jTextFieldAreaTar1, BorderLayout.CENTER);
		// Default threshold of 0.0; saved settings may replace it.
		jTextFieldAreaTar1.setText("0.0");
		jPanelFieldNameRef1.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameRef1.add(new JLabel("参照のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameRef1.add(jTextFieldFieldNameRef1, BorderLayout.CENTER);
		jPanelFieldValueRef1.setLayout(new BorderLayout(0, 0));
		jPanelFieldValueRef1.add(new JLabel("参照のフィールド値（:区切り） "), BorderLayout.WEST);
		jPanelFieldValueRef1.add(jTextFieldFieldValueRef1, BorderLayout.CENTER);
		jPanelOpenCsv1.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv1.add(new JLabel("チェック条件のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);
		jButtonOpenCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "チェック条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven panels added below: the mode choice, five condition fields and
		// the CSV row. Every row shows whichever mode is selected.
		jPanelSection2.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection2.add(jPanelProcess);
		jPanelSection2.add(jPanelFieldNameTar1);
		jPanelSection2.add(jPanelFieldValueTar1);
		jPanelSection2.add(jPanelAreaTar1);
		jPanelSection2.add(jPanelFieldNameRef1);
		jPanelSection2.add(jPanelFieldValueRef1);
		jPanelSection2.add(jPanelOpenCsv1);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call; on read the values are loaded before any
		// component is set, and on write the file is saved only after every component has given
		// its value.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file uses the default settings location, used at construction and by OK; a
			// non-null file comes from the settings buttons, and errors go to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonProcess1, "jRadioButtonProcess1", isRead);
		dialogInit.updateIni(jRadioButtonCsv1, "jRadioButtonCsv1", isRead);
		dialogInit.updateIni(jTextFieldFieldNameTar1, "jTextFieldFieldNameTar1", isRead);
		dialogInit.updateIni(jTextFieldFieldValueTar1, "jTextFieldFieldValueTar1", isRead);
		dialogInit.updateIni(jTextFieldAreaTar1, "jTextFieldAreaTar1", isRead);
		dialogInit.updateIni(jTextFieldFieldNameRef1, "jTextFieldFieldNameRef1", isRead);
		dialogInit.updateIni(jTextFieldFieldValueRef1, "jTextFieldFieldValueRef1", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isRead);
		dialogInit.updateIni(jRadioButtonTarOpened, "jRadioButtonTarOpened", isRead);
		dialogInit.updateIni(jRadioButtonTarFolder, "jRadioButtonTarFolder", isRead);
		dialogInit.updateIni(jTextFieldTarFolder, "jTextFieldTarFolder", isRead);
		// The radio buttons and folder text are restored first and the list is then rebuilt from
		// them, so the list holds the right names before the saved list entry is applied.
		// Rebuilding clears any selection, since setListData replaces the model, so this must run
		// before that step.
		if (isRead) {
			listupFileNameTar();
		}
		// Writing skips the rebuild so that the names selected now are the ones stored.
		dialogInit.updateIniListNameAny(jListTarFileName, "jListTarFileName", false, isRead);
		dialogInit.updateIni(jRadioButtonRefOpened, "jRadioButtonRefOpened", isRead);
		dialogInit.updateIni(jRadioButtonRefFolder, "jRadioButtonRefFolder", isRead);
		dialogInit.updateIni(jTextFieldRefFolder, "jTextFieldRefFolder", isRead);
		// Same order as the target side: rebuild from the restored mode and folder, then apply the
		// saved reference entry.
		if (isRead) {
			listupFileNameRef();
		}
		dialogInit.updateIniListNameAny(jListRefFileName, "jListRefFileName", false, isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Both lists are rebuilt before each showing so they match the shapefiles open now or the
		// folder contents now. This also clears the previous selections.
		isOK = false;
		listupFileNameTar();
		listupFileNameRef();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 一組の条件 の場合true
	 * @return boolean
	 */
	boolean isProcess1() {
		return jRadioButtonProcess1.isSelected();
	}

	/**
	 * CSVファイルの条件 の場合true
	 * @return boolean
	 */
	boolean isCsv1() {
		return jRadioButtonCsv1.isSelected();
	}

	/**
	 * 対象のフィールド名
	 * @return String
	 */
	String getFieldNameTar1() {
		return jTextFieldFieldNameTar1.getText();
	}

	/**
	 * 対象のフィールド値（:区切り）
	 * @return String[]
	 */
	String[] getFieldValueTar1() {
		// The label asks for colon-separated values, and StringUtil.parseColonToString turns the
		// text into the array.
		return StringUtil.parseColonToString(jTextFieldFieldValueTar1.getText());
	}

	/**
	 * 対象の面積のしきい値(m2)（未満は対象外）
	 * @return double
	 */
	double getAreaTar1() {
		// Checked as a number only when the one-condition mode is selected; in CSV mode the text
		// is not validated.
		return StringUtil.parseDouble(jTextFieldAreaTar1.getText());
	}

	/**
	 * 参照のフィールド名
	 * @return String
	 */
	String getFieldNameRef1() {
		return jTextFieldFieldNameRef1.getText();
	}

	/**
	 * 参照のフィールド値（:区切り）
	 * @return String[]
	 */
	String[] getFieldValueRef1Array() {
		// The same text as getFieldValueRef1Orginal, split into an array with
		// StringUtil.parseColonToString.
		return StringUtil.parseColonToString(jTextFieldFieldValueRef1.getText());
	}

	/**
	 * チェック条件のCSVファイル
	 * @return String
	 */
	String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both sides need at least one selected file whatever the mode, and these checks run
		// first. Each failure shows its own warning and stops the remaining checks.
		if (getSelectedFileNameTar() == null) {
			appMediator.showWarningDialog(menuName, "対象のシェープファイルが選択されていません");
			return false;
		}
		if (getSelectedFileNameRef() == null) {
			appMediator.showWarningDialog(menuName, "参照のシェープファイルが選択されていません");
			return false;
		}
		// The one-condition mode requires all five fields, with the threshold parsed as a double;
		// CSV mode requires only the CSV path.
		if (jRadioButtonProcess1.isSelected()) {
			if (!SwingUtil.checkString(menuName, "対象のフィールド名", jTextFieldFieldNameTar1)) {
				return false;
			}
			if (!SwingUtil.checkString(menuName, "対象のフィールド値", jTextFieldFieldValueTar1)) {
				return false;
			}
			if (!SwingUtil.checkDouble(menuName, "対象の面積のしきい値(m2)", jTextFieldAreaTar1)) {
				return false;
			}
			if (!SwingUtil.checkString(menuName, "参照のフィールド名", jTextFieldFieldNameRef1)) {
				return false;
			}
			if (!SwingUtil.checkString(menuName, "参照のフィールド値", jTextFieldFieldValueRef1)) {
				return false;
			}
		} else if (!SwingUtil.checkString(menuName, "チェック条件のCSVファイル", jTextFieldOpenCsv1)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centred on the parent and then clamped to the screen. For example, parent
		// at (100, 50) sized 800x600 and dialog 400x300 gives (300, 200). A position past the
		// right edge, such as 1650 for a 500-wide dialog on a 1920 screen, becomes 1420, and a
		// dialog larger than the screen is pinned to 0. Call after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and keeps its values, so the user can correct them.
		if (!checkValid()) {
			return;
		}
		// Values become the defaults only after passing validation, and isOK is set before dispose
		// so the caller sees true once the modal call returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, but the components keep their edited values if the same instance is
		// shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the values on screen and rebuilds both lists through updateIni;
		// a null file leaves them unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 対象のシェープファイルのファイル名をリストアップします (開いているシェープファイル または フォルダ内の.shp)
	 */
	private void listupFileNameTar() {
		// The folder controls can be edited only in folder mode.
		jTextFieldTarFolder.setEnabled(jRadioButtonTarFolder.isSelected());
		jButtonTarFolder.setEnabled(jRadioButtonTarFolder.isSelected());
		ArrayList<String> list = new ArrayList<String>();
		if (jRadioButtonTarOpened.isSelected()) {
			// In open mode the names come from the application's loaded shapefiles, and a null
			// array gives an empty list.
			SHPData[] shpData = appMediator.getShpDataArray();
			if (shpData != null) {
				for (int i = 0; i < shpData.length; i++) {
					list.add(shpData[i].getFileName());
				}
			}
		} else {
			// listFiles returns null for a path that is not a readable directory, which also gives
			// an empty list.
			File[] files = new File(jTextFieldTarFolder.getText()).listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Only regular files whose extension matches shp by StringUtil.isSameExtension
					// are listed, under their bare names.
					if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), "shp")) {
						list.add(files[i].getName());
					}
				}
			}
		}
		// Replacing the list data clears the current selection, so a selection must be reapplied
		// after every rebuild.
		jListTarFileName.setListData(list.toArray(new String[list.size()]));
	}

	/**
	 * 対象のシェープファイルの選択されたファイル名
	 * @return String[] 選択されていない場合null
	 */
	private String[] getSelectedFileNameTar() {
		// Names come back in list order; an empty selection gives null rather than an empty array,
		// and checkValid depends on that null.
		java.util.List<String> list = jListTarFileName.getSelectedValuesList();
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 参照のシェープファイルのファイル名をリストアップします (開いているシェープファイル または フォルダ内の.shp)
	 */
	private void listupFileNameRef() {
		// The folder controls can be edited only in folder mode.
		jTextFieldRefFolder.setEnabled(jRadioButtonRefFolder.isSelected());
		jButtonRefFolder.setEnabled(jRadioButtonRefFolder.isSelected());
		ArrayList<String> list = new ArrayList<String>();
		// Same steps as listupFileNameTar, acting on the reference radio buttons, folder and list.
		if (jRadioButtonRefOpened.isSelected()) {
			SHPData[] shpData = appMediator.getShpDataArray();
			if (shpData != null) {
				for (int i = 0; i < shpData.length; i++) {
					list.add(shpData[i].getFileName());
				}
			}
		} else {
			File[] files = new File(jTextFieldRefFolder.getText()).listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), "shp")) {
						list.add(files[i].getName());
					}
				}
			}
		}
		jListRefFileName.setListData(list.toArray(new String[list.size()]));
	}

	/**
	 * 参照のシェープファイルの選択されたファイル名
	 * @return String[] 選択されていない場合null
	 */
	private String[] getSelectedFileNameRef() {
		// Names come back in list order; an empty selection gives null, which checkValid reports
		// as a missing reference selection.
		java.util.List<String> list = jListRefFileName.getSelectedValuesList();
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 選択されたファイル名
	 * @param isTarget trueの場合対象、falseの場合参照
	 * @return String[] 選択されていない場合null
	 */
	String[] processGetFileName(boolean isTarget) {
		// true selects the target list and false the reference list; the result is null when that
		// list has no selection.
		return isTarget ? getSelectedFileNameTar() : getSelectedFileNameRef();
	}

	/**
	 * 開いているシェープファイルが対象の場合true (falseの場合フォルダ指定)
	 * @param isTarget trueの場合対象、falseの場合参照
	 * @return boolean
	 */
	boolean isShapeOpen(boolean isTarget) {
		// false means folder mode, in which the returned names lie under getInputFolderName for
		// the same side.
		return isTarget ? jRadioButtonTarOpened.isSelected() : jRadioButtonRefOpened.isSelected();
	}

	/**
	 * 入力フォルダ名
	 * @param isTarget trueの場合対象、falseの場合参照
	 * @return String
	 */
	String getInputFolderName(boolean isTarget) {
		// Raw folder text; it is not validated here, and in open mode it may be stale or empty.
		return isTarget ? jTextFieldTarFolder.getText() : jTextFieldRefFolder.getText();
	}

	/**
	 * 参照のフィールド値 (入力のまま)
	 * @return String
	 */
	String getFieldValueRef1Orginal() {
		// The unsplit text of the reference value field, colons included, unlike
		// getFieldValueRef1Array.
		return jTextFieldFieldValueRef1.getText();
	}
}
