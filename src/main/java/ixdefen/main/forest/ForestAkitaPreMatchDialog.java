/*
 * Collects the inputs for judging the area difference rate between cadastral (地籍) and
 * sub-compartment (小班) shapes: one open shapefile for each role, two sets of three percentage
 * stages, and two CSV paths. The caller builds it once, calls initialize with the open shapefile
 * names before each showing, places it with setLocationToCenter, shows it, and then reads isOK and
 * the getters. OK validates the inputs, writes them to the default settings through updateIni,
 * sets isOK and disposes. Save and Open exchange the same values with a file the user picks.
 */
package ixdefen.main.forest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import ixdefen.util.StringUtil;

/**
 * 地籍と小班の面積差率判定 の ダイアログ
 */
class ForestAkitaPreMatchDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the caption of every warning, and together with classNameAction
	 * to build each DialogInit.
	 */
	private String menuName;
	/**
	 * Fixed in the constructor and handed with menuName to every DialogInit this dialog creates
	 * for reading or writing its settings.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that parents the CSV choosers, and the land report passed when a
	 * user-chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag: cleared by initialize and by Cancel, and set only by OK after checkValid passes
	 * and the settings are saved; the caller reads it after the modal dialog closes.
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
	/**
	 * A0 to A2 are the three stages of the one-to-one colouring and B0 to B2 those of the overlap
	 * colouring; each set starts at 10, 20 and 30 and may be replaced by stored settings.
	 */
	private final JTextField jTextFieldPercentA0 = new JTextField();
	private final JPanel jPanelPercentA0 = new JPanel();
	private final JTextField jTextFieldPercentA1 = new JTextField();
	private final JPanel jPanelPercentA1 = new JPanel();
	private final JTextField jTextFieldPercentA2 = new JTextField();
	private final JPanel jPanelPercentA2 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldPercentB0 = new JTextField();
	private final JPanel jPanelPercentB0 = new JPanel();
	private final JTextField jTextFieldPercentB1 = new JTextField();
	private final JPanel jPanelPercentB1 = new JPanel();
	private final JTextField jTextFieldPercentB2 = new JTextField();
	private final JPanel jPanelPercentB2 = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldNameGroup = new JTextField();
	private final JButton jButtonNameGroup = new JButton("選択...");
	private final JPanel jPanelNameGroup = new JPanel();
	private final JTextField jTextFieldNameCode = new JTextField();
	private final JButton jButtonNameCode = new JButton("選択...");
	private final JPanel jPanelNameCode = new JPanel();
	/**
	 * Both lists are filled with the same shapefile names by initialize, so a selected index from
	 * either list points into that one array.
	 */
	private final JList<String> jListChiseki = new JList<String>();
	private final JScrollPane jScrollPaneChiseki = new JScrollPane(jListChiseki);
	private final JList<String> jListShouhan = new JList<String>();
	private final JScrollPane jScrollPaneShouhan = new JScrollPane(jListShouhan);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestAkitaPreMatchDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestAkitaPreMatchAction";
		this.appMediator = appMediator;
		// A failure while building the components is only printed, and construction still goes on
		// to load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The lists hold no items yet at this point; initialize reads the settings again after
		// filling them. Reading before pack lets the packed size fit any loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
		// it.
		setModal(true);
		// Single selection matches checkValid and the getters, which look at one index per list;
		// four visible rows set the list height that pack uses.
		jListChiseki.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListChiseki.setVisibleRowCount(4);
		jListShouhan.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListShouhan.setVisibleRowCount(4);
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
				DialogHelp.processHelp("ForestAkitaPreMatchDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections stack top to bottom; each titled panel uses a one-cell or one-column GridLayout
		// so its contents stretch to the full width.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "地籍のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneChiseki);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneShouhan);
		jPanelCenter.add(jPanelSection1);
		jPanelPercentA0.setLayout(new BorderLayout(0, 0));
		jPanelPercentA0.add(new JLabel("第一段階 "), BorderLayout.WEST);
		jPanelPercentA0.add(jTextFieldPercentA0, BorderLayout.CENTER);
		jTextFieldPercentA0.setText("10");
		jPanelPercentA1.setLayout(new BorderLayout(0, 0));
		jPanelPercentA1.add(new JLabel("第二段階 "), BorderLayout.WEST);
		jPanelPercentA1.add(jTextFieldPercentA1, BorderLayout.CENTER);
		jTextFieldPercentA1.setText("20");
		jPanelPercentA2.setLayout(new BorderLayout(0, 0));
		jPanelPercentA2.add(new JLabel("第三段階 "), BorderLayout.WEST);
		jPanelPercentA2.add(jTextFieldPercentA2, BorderLayout.CENTER);
		jTextFieldPercentA2.setText("30");
		jPanelSection2.setBorder(new TitledBorder(null, "1対1判定の色分け(%)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelPercentA0);
		jPanelSection2.add(jPanelPercentA1);
		jPanelSection2.add(jPanelPercentA2);
		jPanelCenter.add(jPanelSection2);
		jPanelPercentB0.setLayout(new BorderLayout(0, 0));
		jPanelPercentB0.add(new JLabel("第一段階 "), BorderLayout.WEST);
		jPanelPercentB0.add(jTextFieldPercentB0, BorderLayout.CENTER);
		jTextFieldPercentB0.setText("10");
		jPanelPercentB1.setLayout(new BorderLayout(0, 0));
		jPanelPercentB1.add(new JLabel("第二段階 "), BorderLayout.WEST);
		jPanelPercentB1.add(jTextFieldPercentB1, BorderLayout.CENTER);
		jTextFieldPercentB1.setText("20");
		jPanelPercentB2.setLayout(new BorderLayout(0, 0));
		jPanelPercentB2.add(new JLabel("第三段階 "), BorderLayout.WEST);
		jPanelPercentB2.add(jTextFieldPercentB2, BorderLayout.CENTER);
		jTextFieldPercentB2.setText("30");
		jPanelSection3.setBorder(new TitledBorder(null, "重なりの色分け(%)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelPercentB0);
		jPanelSection3.add(jPanelPercentB1);
		jPanelSection3.add(jPanelPercentB2);
		jPanelCenter.add(jPanelSection3);
		jPanelNameGroup.setLayout(new BorderLayout(0, 0));
		jPanelNameGroup.add(new JLabel("地目名称グループ(CSV) "), BorderLayout.WEST);
		jPanelNameGroup.add(jTextFieldNameGroup, BorderLayout.CENTER);
		jPanelNameGroup.add(jButtonNameGroup, BorderLayout.EAST);
		jButtonNameGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser gets the text field itself to fill and the land frame as its parent;
				// the second button does the same for the code CSV.
				DialogOpen.selectOpenCsv(true, jTextFieldNameGroup, 0, appMediator.getLandFrame());
			}
		});
		jPanelNameCode.setLayout(new BorderLayout(0, 0));
		jPanelNameCode.add(new JLabel("地目コード(CSV) "), BorderLayout.WEST);
		jPanelNameCode.add(jTextFieldNameCode, BorderLayout.CENTER);
		jPanelNameCode.add(jButtonNameCode, BorderLayout.EAST);
		jButtonNameCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldNameCode, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection4.setBorder(new TitledBorder(null, "コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection4.add(jPanelNameGroup);
		jPanelSection4.add(jPanelNameCode);
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call. When reading, the file is loaded before any
		// widget is touched; when writing, every widget is pushed in before the file is saved, so
		// the three blocks must stay in this order.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings; otherwise the chosen path is used together
			// with the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field's own name as a string, and a value is read back only under the
		// key it was written with.
		dialogInit.updateIni(jTextFieldPercentA0, "jTextFieldPercentA0", isRead);
		dialogInit.updateIni(jTextFieldPercentA1, "jTextFieldPercentA1", isRead);
		dialogInit.updateIni(jTextFieldPercentA2, "jTextFieldPercentA2", isRead);
		dialogInit.updateIni(jTextFieldPercentB0, "jTextFieldPercentB0", isRead);
		dialogInit.updateIni(jTextFieldPercentB1, "jTextFieldPercentB1", isRead);
		dialogInit.updateIni(jTextFieldPercentB2, "jTextFieldPercentB2", isRead);
		dialogInit.updateIni(jTextFieldNameGroup, "jTextFieldNameGroup", isRead);
		dialogInit.updateIni(jTextFieldNameCode, "jTextFieldNameCode", isRead);
		// Lists go through the name-based variant, so a stored choice is tied to a file name
		// rather than to its position in the list.
		dialogInit.updateIniListNameAny(jListChiseki, "jListChiseki", false, isRead);
		dialogInit.updateIniListNameAny(jListShouhan, "jListShouhan", false, isRead);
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
	 * @param fileNames 開いているシェープファイル名
	 */
	void initialize(String[] fileNames) {
		// Both lists get the same array, and its order defines the indices later returned by
		// getIndexChiseki and getIndexShouhan.
		jListChiseki.setListData(fileNames);
		jListShouhan.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared last so that an earlier OK never carries over into this showing.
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
	 * 第一段階
	 * @return double
	 */
	double getPercentA0() {
		// Parsed from the current text on every call; pressing OK has already passed this text
		// through checkDouble.
		return StringUtil.parseDouble(jTextFieldPercentA0.getText());
	}

	/**
	 * 第二段階
	 * @return double
	 */
	double getPercentA1() {
		return StringUtil.parseDouble(jTextFieldPercentA1.getText());
	}

	/**
	 * 第三段階
	 * @return double
	 */
	double getPercentA2() {
		return StringUtil.parseDouble(jTextFieldPercentA2.getText());
	}

	/**
	 * 第一段階
	 * @return double
	 */
	double getPercentB0() {
		return StringUtil.parseDouble(jTextFieldPercentB0.getText());
	}

	/**
	 * 第二段階
	 * @return double
	 */
	double getPercentB1() {
		return StringUtil.parseDouble(jTextFieldPercentB1.getText());
	}

	/**
	 * 第三段階
	 * @return double
	 */
	double getPercentB2() {
		return StringUtil.parseDouble(jTextFieldPercentB2.getText());
	}

	/**
	 * 地目名称グループ(CSV)
	 * @return String
	 */
	String getNameGroup() {
		return jTextFieldNameGroup.getText();
	}

	/**
	 * 地目コード(CSV)
	 * @return String
	 */
	String getNameCode() {
		return jTextFieldNameCode.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in display order and stop at the first failure, so each OK press shows at
		// most one warning.
		if (!SwingUtil.checkDouble(menuName, "第一段階", jTextFieldPercentA0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "第二段階", jTextFieldPercentA1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "第三段階", jTextFieldPercentA2)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "第一段階", jTextFieldPercentB0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "第二段階", jTextFieldPercentB1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "第三段階", jTextFieldPercentB2)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地目名称グループ(CSV)", jTextFieldNameGroup)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地目コード(CSV)", jTextFieldNameCode)) {
			return false;
		}
		// getSelectedIndex returns -1 when nothing is selected, which also covers an empty list.
		if (jListChiseki.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "地籍のシェープを選択してください", this);
			return false;
		}
		if (jListShouhan.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "小班のシェープを選択してください", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves by half the size difference, using integer division; a dialog larger than the
		// parent gets a negative offset and overhangs it evenly. Example: parent at (100, 50)
		// sized 800×600 and dialog 400×300 gives (100 + 200, 50 + 150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps first so the right and bottom edges stay on screen, then so left and top stay at
		// or past 0. On a 1920-wide screen a 400-wide dialog gets x in 0..1520, and a dialog wider
		// than the screen lands at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Saved to the default settings before closing, so the next initialize restores these
		// values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, and the next initialize reloads the stored settings into the widgets.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current widget values to a chosen file; a null result skips writing, and the
		// dialog stays open either way.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads a chosen file into the widgets; the default settings change only when OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 地籍のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexChiseki() {
		// Returns -1 when nothing is selected; otherwise a position in the array last passed to
		// initialize.
		return jListChiseki.getSelectedIndex();
	}

	/**
	 * 小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexShouhan() {
		// Same meaning as getIndexChiseki; checkValid has ensured it is not -1 whenever isOK is
		// true.
		return jListShouhan.getSelectedIndex();
	}
}
