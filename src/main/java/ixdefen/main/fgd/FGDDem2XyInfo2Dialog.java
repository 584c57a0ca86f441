/*
 * Modal Swing dialog that collects settings and hands them to its caller through getters: a folder
 * of elevation-model XML, the input mesh size, a coordinate system number, and up to three
 * optional output paths (a shapefile with a 2D/3D choice, a DXF and a KML). The constructor builds
 * the controls in jbInit, then loads the last stored values through updateIni(true, null). OK,
 * cancel, save-settings and open-settings all end in updateIni or dispose. OK writes the current
 * values back and sets isOK only after checkValid passes. A caller reads isOK() and the getters
 * once the modal dialog has closed.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 数値標高モデルの範囲情報2 の ダイアログ
 */
class FGDDem2XyInfo2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument to every DialogInit constructor and to
	 * getFileSave/getFileOpen, and as the first argument of SwingUtil.checkString.
	 */
	private String menuName;
	/**
	 * Supplies the frame that parents the file choosers, and the report passed when settings are
	 * read from or written to a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true, and only after validation and saving. Cancel and
	 * initialize() clear it. Closing the window by its frame leaves it unchanged, so a reused
	 * dialog can report a stale true unless initialize() runs first.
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
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final ButtonGroup buttonGroupMeshSize = new ButtonGroup();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JRadioButton jRadioButtonMeshSize_01_05 = new JRadioButton("1m・5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize_10 = new JRadioButton("10mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final ButtonGroup buttonGroupShp = new ButtonGroup();
	private final JPanel jPanelShp = new JPanel();
	private final JRadioButton jRadioButtonShp2D = new JRadioButton("2次元");
	private final JRadioButton jRadioButtonShp3D = new JRadioButton("3次元");
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDem2XyInfo2Dialog(String menuName, AppMediator appMediator) {
		// Both fields are assigned before jbInit and updateIni, because updateIni reads menuName
		// at once and the chooser listeners read appMediator when clicked.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed; construction goes on, so a partly
		// built dialog can still be shown.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so any values it loads replace the defaults selected there. pack then
		// sizes the window, which setLocationToCenter later relies on.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the caller's setVisible(true) does not return until the dialog is hidden or
		// disposed; after that, isOK() and the getters give the final state.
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
				// The class name is the key passed to DialogHelp, so renaming the class means
				// changing this string too.
				DialogHelp.processHelp("FGDDem2XyInfo2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("基盤地図情報の数値標高モデル(XML)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		// Zero columns lets GridLayout derive the count from the components: the label and two
		// radio buttons give one row of three cells.
		jPanelMeshSize.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshSize.add(new JLabel("入力ファイルのメッシュ"));
		buttonGroupMeshSize.add(jRadioButtonMeshSize_01_05);
		jPanelMeshSize.add(jRadioButtonMeshSize_01_05);
		// This is the default choice, in effect until updateIni loads a stored one.
		jRadioButtonMeshSize_01_05.setSelected(true);
		buttonGroupMeshSize.add(jRadioButtonMeshSize_10);
		jPanelMeshSize.add(jRadioButtonMeshSize_10);
		// getCoordSystemNumber turns the selected index into a number by adding one, so the item
		// order set here decides the numbers returned.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count matches the three panels added below. With a fourth panel, GridLayout
		// would keep three rows and add a second column.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelMeshSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("範囲のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelShp.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShp.add(new JLabel("シェープファイルのタイプ"));
		buttonGroupShp.add(jRadioButtonShp2D);
		jPanelShp.add(jRadioButtonShp2D);
		jRadioButtonShp2D.setSelected(true);
		buttonGroupShp.add(jRadioButtonShp3D);
		jPanelShp.add(jRadioButtonShp3D);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("範囲のDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("範囲のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four output panels. None of these fields is validated, so each may be
		// left empty.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp);
		jPanelSection1.add(jPanelShp);
		jPanelSection1.add(jPanelSaveDxf);
		jPanelSection1.add(jPanelSaveKml);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call. A null file uses its no-argument
		// readFile/saveFile, and a non-null file uses the file's absolute path together with the
		// land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of calls serves both directions, chosen by isRead. Each key is a literal
		// string, and a value written under one key can only be read back under that same key, so
		// keys must not change between save and load.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		// Each radio button of a group is stored under its own key, not as one group value.
		dialogInit.updateIni(jRadioButtonMeshSize_01_05, "jRadioButtonMeshSize_01_05", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize_10, "jRadioButtonMeshSize_10", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jRadioButtonShp2D, "jRadioButtonShp2D", isRead);
		dialogInit.updateIni(jRadioButtonShp3D, "jRadioButtonShp3D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Saving happens only after every control has been exchanged, so the write covers the full
		// current state.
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
		// Only the result flag is cleared; control values and stored settings are left as they
		// are.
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
	 * 基盤地図情報の数値標高モデル(XML)のフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 1m・5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize_01_05() {
		return jRadioButtonMeshSize_01_05.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Maps the zero-based index to a one-based number: index 0 gives 1 and index 8 gives 9.
		// With no selection, getSelectedIndex is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 範囲のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 2次元 の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		return jRadioButtonShp2D.isSelected();
	}

	/**
	 * 範囲のDXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 範囲のKML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the input folder is checked; empty output paths pass.
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML)のフォルダ", jTextFieldOpenXml)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// For example, a parent at (100, 50) sized 800x600 and a dialog of 400x300 give (100+200,
		// 50+150) = (300, 200). On a 1920x1080 screen, the clamps then keep x within 0..1520. If
		// the dialog is wider than the screen, the upper bound turns negative and max pins x to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent frame.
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
		// If validation fails, the dialog stays open with isOK unchanged and nothing saved.
		if (!checkValid()) {
			return;
		}
		// Writes with a null file, the same target the constructor reads from, so the next dialog
		// built starts from these values.
		updateIni(false, null);
		// Set before dispose, so the flag is already in place when the modal call returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written. Edits stay in this instance's controls but are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values reach the null-file target that the constructor reads only if OK is
		// pressed later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
