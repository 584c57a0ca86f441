/*
 * Modal Swing dialog that gathers the settings for a shape check: whether to check the opened
 * shapes or a folder, whether to check all files or only the selected ones, the input folder, the
 * prefecture and city code CSVs, and an OK-list CSV. The constructor lays out the controls in
 * jbInit, then initialize fills the shape list and restores the last saved settings. The caller
 * then shows the dialog and, once it closes, reads isOK and the getters. OK validates the input,
 * saves every control through updateIni and disposes; Save and Open write or read the same
 * controls to a file the user picks.
 */
package ixdefen.main.forest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;

/**
 * トリガーチェック の ダイアログ
 */
class ForestQualityCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the title of validation warnings, and, together with
	 * classNameAction, as the key of every DialogInit that stores this dialog's settings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Parent for the file choosers opened by the select buttons; the dialog itself is created
	 * without an owner.
	 */
	private JFrame frame;

	/**
	 * Set true only by processButtonOk after validation passes; initialize and Cancel clear it, so
	 * closing the window by its frame also leaves it false.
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
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton("開いているシェープ");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ内のシェープ");
	private final ButtonGroup buttonGroupFile = new ButtonGroup();
	private final JPanel jPanelFile = new JPanel();
	private final JRadioButton jRadioButtonFileAll = new JRadioButton("すべてのファイル");
	private final JRadioButton jRadioButtonFileSelect = new JRadioButton("ファイルで指定");
	private final JTextField jTextFieldInputFolderName = new JTextField();
	private final JButton jButtonInputFolderName = new JButton("選択...");
	private final JPanel jPanelInputFolderName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldCodePref = new JTextField();
	private final JButton jButtonCodePref = new JButton("選択...");
	private final JPanel jPanelCodePref = new JPanel();
	private final JTextField jTextFieldCodeCity = new JTextField();
	private final JButton jButtonCodeCity = new JButton("選択...");
	private final JPanel jPanelCodeCity = new JPanel();
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();
	/**
	 * Holds the opened shape names given to initialize; several can be selected, and the indices
	 * and values read back follow that same order.
	 */
	private final JList<String> jListFileName = new JList<String>();
	private final JScrollPane jScrollPaneFileName = new JScrollPane(jListFileName);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param fileNames 開いているシェープファイル名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestQualityCheckDialog(String menuName, String[] fileNames, AppMediator appMediator, JFrame frame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestQualityCheckAction";
		this.appMediator = appMediator;
		this.frame = frame;
		// A layout error is only printed so that construction goes on; initialize and pack still
		// run on whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, because it fills the list and pushes saved values into components
		// that jbInit has already set up.
		initialize(fileNames);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) blocks until dispose, and
		// only then are isOK and the getters read.
		setModal(true);
		jListFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListFileName.setVisibleRowCount(4);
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
				DialogHelp.processHelp("ForestQualityCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetOpened);
		jPanelTarget.add(jRadioButtonTargetOpened);
		// These defaults hold only until initialize reads the saved settings, which can override
		// them.
		jRadioButtonTargetOpened.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jPanelTarget.add(jRadioButtonTargetFolder);
		jPanelFile.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFile.add(jRadioButtonFileAll);
		jPanelFile.add(jRadioButtonFileAll);
		jRadioButtonFileAll.setSelected(true);
		buttonGroupFile.add(jRadioButtonFileSelect);
		jPanelFile.add(jRadioButtonFileSelect);
		jPanelInputFolderName.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderName.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelInputFolderName.add(jTextFieldInputFolderName, BorderLayout.CENTER);
		jPanelInputFolderName.add(jButtonInputFolderName, BorderLayout.EAST);
		jButtonInputFolderName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written straight into the folder text field, and checkValid
				// reads it from there.
				DialogOpen.selectOpenAny(false, jTextFieldInputFolderName, frame);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three equal rows: target choice, file mode, and input folder.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelSection0.add(jPanelFile);
		jPanelSection0.add(jPanelInputFolderName);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "検査するシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneFileName);
		jPanelCenter.add(jPanelSection1);
		jPanelCodePref.setLayout(new BorderLayout(0, 0));
		jPanelCodePref.add(new JLabel("都道府県コード(CSV) "), BorderLayout.WEST);
		jPanelCodePref.add(jTextFieldCodePref, BorderLayout.CENTER);
		jPanelCodePref.add(jButtonCodePref, BorderLayout.EAST);
		jButtonCodePref.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen CSV path goes into the text field; getCodePref returns it as typed,
				// with no further parsing here.
				DialogOpen.selectOpenCsv(true, jTextFieldCodePref, 0, frame);
			}
		});
		jPanelCodeCity.setLayout(new BorderLayout(0, 0));
		jPanelCodeCity.add(new JLabel("市町村コード(CSV) "), BorderLayout.WEST);
		jPanelCodeCity.add(jTextFieldCodeCity, BorderLayout.CENTER);
		jPanelCodeCity.add(jButtonCodeCity, BorderLayout.EAST);
		jButtonCodeCity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeCity, 0, frame);
			}
		});
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリスト(CSV) "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other choosers, this one is not given frame as its parent.
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelCodePref);
		jPanelSection2.add(jPanelCodeCity);
		jPanelSection2.add(jPanelOkListCsv);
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
		// A new DialogInit is made on each call; a null file reads or saves the default settings
		// store, while an explicit file also passes appMediator.getLandReport().
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Reading and writing use the same key names, so a saved file restores exactly these
		// controls; renaming a key makes values saved under the old name unreachable.
		dialogInit.updateIni(jRadioButtonTargetOpened, "jRadioButtonTargetOpened", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jRadioButtonFileAll, "jRadioButtonFileAll", isRead);
		dialogInit.updateIni(jRadioButtonFileSelect, "jRadioButtonFileSelect", isRead);
		dialogInit.updateIni(jTextFieldInputFolderName, "jTextFieldInputFolderName", isRead);
		dialogInit.updateIni(jTextFieldCodePref, "jTextFieldCodePref", isRead);
		dialogInit.updateIni(jTextFieldCodeCity, "jTextFieldCodeCity", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		dialogInit.updateIniListNameAny(jListFileName, "jListFileName", false, isRead);
		// The save comes after every control has been pushed, so the file always holds the full
		// state and never only part of it.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイル名 (null 可)
	 */
	void initialize(String[] fileNames) {
		// A null array becomes an empty list; in that case, choosing opened shapes with file
		// selection cannot pass checkValid.
		jListFileName.setListData(fileNames != null ? fileNames : new String[0]);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared after the settings are read, so a reused dialog always starts out as not
		// confirmed.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 開いているシェープ の場合true
	 * @return boolean
	 */
	boolean isTargetOpened() {
		return jRadioButtonTargetOpened.isSelected();
	}

	/**
	 * すべてのファイル の場合true
	 * @return boolean
	 */
	boolean isFileAll() {
		return jRadioButtonFileAll.isSelected();
	}

	/**
	 * 入力フォルダ
	 * @return String
	 */
	String getInputFolderName() {
		return jTextFieldInputFolderName.getText();
	}

	/**
	 * 都道府県コード(CSV)
	 * @return String
	 */
	String getCodePref() {
		return jTextFieldCodePref.getText();
	}

	/**
	 * 市町村コード(CSV)
	 * @return String
	 */
	String getCodeCity() {
		return jTextFieldCodeCity.getText();
	}

	/**
	 * OKリスト(CSV)
	 * @return String
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The folder is required only when the folder target is chosen; each check returns at its
		// first failure, so only one warning is shown.
		if (jRadioButtonTargetFolder.isSelected() && !SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldInputFolderName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "都道府県コード(CSV)", jTextFieldCodePref)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "市町村コード(CSV)", jTextFieldCodeCity)) {
			return false;
		}
		// A list selection is required only for opened shapes with the file-select mode; in folder
		// mode the list is ignored.
		if (jRadioButtonTargetOpened.isSelected() && jRadioButtonFileSelect.isSelected()
				&& jListFileName.getSelectedIndices().length == 0) {
			SwingUtil.doWarning(menuName, "検査するシェープを選択してください", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs the packed size. Example: parent at (100,50) sized 800x600 and dialog 400x300
		// gives (300,200); on a 1024x768 screen an x of 700 is clamped to 624, and a negative x or
		// y is clamped to 0.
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
		if (!checkValid()) {
			return;
		}
		// Settings go to the default store only after validation succeeds; Cancel never saves.
		updateIni(false, null);
		isOK = true;
		// The flag is set before dispose so that the blocked caller sees true once setVisible
		// returns.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the user closed the chooser without choosing, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// The loaded values replace what is on screen but are not saved until OK is pressed.
			updateIni(true, file);
		}
	}

	/**
	 * 検査するシェープ (選択した番号の配列)
	 * @return int[]
	 */
	int[] getIndexFileName() {
		// Indices are ascending and point into the fileNames array given to initialize.
		return jListFileName.getSelectedIndices();
	}

	/**
	 * 選んだシェープファイル名
	 * @return Object[]
	 */
	Object[] getSelectedFileNames() {
		// Elements are the String names themselves, in list order, returned as Object.
		return jListFileName.getSelectedValuesList().toArray();
	}
}
