/*
 * Builds a modal Swing dialog that lets the user pick one or more open shapefiles from a list and
 * name a CSV file giving a maximum byte count for each field, in field order. The caller fills the
 * list with initialize(String[]), which also clears the OK flag and selects every entry. It then
 * shows the dialog, which blocks until OK or Cancel disposes it, and reads isOK, getDefCsv and
 * getTargetIndex. Only the CSV path is kept in the settings through updateIni; the list contents
 * and selection come from the caller each time.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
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
 * 属性値のバイト数チェック の ダイアログ
 */
class SHPByteLengthCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title, DialogInit identity, and the heading argument passed to both kinds of warning
	 * in checkValid.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Provides the chooser's parent frame, the report used with an explicit settings file, and the
	 * warning shown when no shapefile is selected.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passes validation; Cancel and initialize clear it, while a frame close
	 * leaves it unchanged because a JDialog hides on close by default.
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
	private final JTextField jTextFieldDefCsv = new JTextField();
	private final JButton jButtonDefCsv = new JButton("選択...");
	private final JPanel jPanelDefCsv = new JPanel();
	private final JList<String> jListTargetFileName = new JList<String>();
	private final JScrollPane jScrollPaneTargetFileName = new JScrollPane(jListTargetFileName);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPByteLengthCheckDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads the saved CSV path before pack so the field is sized to it.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("SHPByteLengthCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		// Allows several separate runs of entries to be selected at once, so any subset of the
		// shapefiles can be checked.
		jListTargetFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Without a preferred size an empty list would pack to almost nothing; GridLayout then
		// gives the CSV row the same 120-pixel-high slot.
		jScrollPaneTargetFileName.setPreferredSize(new Dimension(360, 120));
		jPanelSection0.setBorder(new TitledBorder(null, "チェックするシェープファイル（複数選択可）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneTargetFileName);
		jPanelCenter.add(jPanelSection0);
		jPanelDefCsv.setLayout(new BorderLayout(0, 0));
		jPanelDefCsv.add(new JLabel("バイト数指定CSVファイル（フィールド順の最大バイト数） "), BorderLayout.WEST);
		jPanelDefCsv.add(jTextFieldDefCsv, BorderLayout.CENTER);
		jPanelDefCsv.add(jButtonDefCsv, BorderLayout.EAST);
		jButtonDefCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV chooser gets true as its first argument, the value the other choosers in
				// this package pass when a single file is wanted.
				DialogOpen.selectOpenCsv(true, jTextFieldDefCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "バイト数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelDefCsv);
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
		// Reading loads the file before the field is filled, and writing fills from the field
		// before saving; only jTextFieldDefCsv is stored, so the list selection is never saved. A
		// null file uses the no-argument readFile and saveFile.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldDefCsv, "jTextFieldDefCsv", isRead);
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
	 * バイト数指定CSVファイル（フィールド順の最大バイト数）
	 * @return String
	 */
	String getDefCsv() {
		// Returns the field text as typed.
		return jTextFieldDefCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The CSV path is checked before the selection, so with both missing only the CSV warning
		// appears.
		if (!SwingUtil.checkString(menuName, "バイト数指定CSVファイル（フィールド順の最大バイト数）", jTextFieldDefCsv)) {
			return false;
		}
		// An empty selection, including an empty list, is rejected here, so an OK result always
		// comes with at least one index.
		if (getTargetIndex().length == 0) {
			appMediator.showWarningDialog(menuName, "シェープファイルが選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent and clamps to the screen. With a parent at (50, 50) sized 900x700
		// and a dialog of 500x300, the offset is (200, 200), giving (250, 250), which is inside a
		// 1280x1024 screen whose limits are 780 and 724. Odd differences lose half a pixel to
		// integer division.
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
		// A failed check leaves the dialog open so the user can fix the path or the selection.
		if (!checkValid()) {
			return;
		}
		// Writes the CSV path to the default settings, so the next dialog built with a null file
		// shows it again.
		updateIni(false, null);
		isOK = true;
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
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Only the CSV path is replaced by the loaded file; the list and its selection stay as
		// they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * シェープファイル名を設定し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイルの名前
	 */
	void initialize(String[] fileNames) {
		// Clears the OK flag first, so an earlier OK cannot carry over into this showing.
		initialize();
		// fileNames must not be null, because its length is read on the next line.
		jListTargetFileName.setListData(fileNames);
		// 既定はすべて選択
		jListTargetFileName.setSelectionInterval(0, fileNames.length - 1);
	}

	/**
	 * 選択されたシェープファイルの番号
	 * @return int[]
	 */
	int[] getTargetIndex() {
		// The indices refer to positions in the array last given to initialize(String[]), and
		// JList returns them in ascending order; with three names and all left selected the result
		// is {0, 1, 2}.
		return jListTargetFileName.getSelectedIndices();
	}
}
