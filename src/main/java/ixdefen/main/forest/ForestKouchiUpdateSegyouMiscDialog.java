/*
 * Modal Swing dialog that gathers the inputs for one run: one or more 新施業 shapes, one or more 旧施業
 * shapes, one 地籍 shape, three CSV file paths (都道府県コード, 市町村コード, 所有者) and a numeric 市町村コード. The
 * caller fills the three lists with the same file names through initialize, shows the dialog, and
 * after it closes reads isOK and the getters. All controls are loaded from or written to a
 * DialogInit by one method, updateIni, whose flag picks the direction; it runs at construction, in
 * initialize, on a valid OK and from the settings open/save buttons. OK closes the dialog only
 * after checkValid accepts every field.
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
 * 新施業データ更新 の ダイアログ
 */
class ForestKouchiUpdateSegyouMiscDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the title of every warning and check message, and, together
	 * with classNameAction, as the identity handed to each DialogInit.
	 */
	private String menuName;
	/**
	 * Fixed action name passed with menuName to every DialogInit this dialog creates, so reads and
	 * writes of the default settings use the same pair.
	 */
	private String classNameAction;
	/**
	 * Needed only when a user-chosen settings file is read or written, where its getLandReport()
	 * result is passed to DialogInit.
	 */
	private AppMediator appMediator;
	/**
	 * Parent handed to the CSV file choosers opened by the three 選択... buttons.
	 */
	private JFrame frame;

	/**
	 * Becomes true only in processButtonOk after validation and saving succeed; initialize and
	 * Cancel reset it, so a caller that calls initialize before each showing sees false when the
	 * window is closed any other way.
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
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * Each CSV path field is paired with a 選択... button and a row panel; the button hands this
	 * field to the chooser helper.
	 */
	private final JTextField jTextFieldCsvPrefecture = new JTextField();
	private final JButton jButtonCsvPrefecture = new JButton("選択...");
	private final JPanel jPanelCsvPrefecture = new JPanel();
	private final JTextField jTextFieldCsvCity = new JTextField();
	private final JButton jButtonCsvCity = new JButton("選択...");
	private final JPanel jPanelCsvCity = new JPanel();
	/**
	 * Holds the 市町村コード as text; getCityCode parses it, and checkValid runs checkInt on it before
	 * OK is accepted.
	 */
	private final JTextField jTextFieldCityCode = new JTextField();
	private final JPanel jPanelCityCode = new JPanel();
	private final JTextField jTextFieldCsvOwner = new JTextField();
	private final JButton jButtonCsvOwner = new JButton("選択...");
	private final JPanel jPanelCsvOwner = new JPanel();
	private final JList<String> jListSegyouNew = new JList<String>();
	private final JScrollPane jScrollPaneSegyouNew = new JScrollPane(jListSegyouNew);
	private final JList<String> jListSegyouOld = new JList<String>();
	private final JScrollPane jScrollPaneSegyouOld = new JScrollPane(jListSegyouOld);
	private final JList<String> jListChiseki = new JList<String>();
	private final JScrollPane jScrollPaneChiseki = new JScrollPane(jListChiseki);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestKouchiUpdateSegyouMiscDialog(String menuName, AppMediator appMediator, JFrame frame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestKouchiUpdateSegyouMiscAction";
		this.appMediator = appMediator;
		this.frame = frame;
		// A failure while building components is only printed, so updateIni and pack still run on
		// whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// At this point the lists have no data yet, so only the text fields receive useful values;
		// initialize repeats the read once the lists are filled.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until dispose() in OK or Cancel, after
		// which isOK and the getters can be read.
		setModal(true);
		// The two 施業 lists allow several selections and 地籍 allows one, matching getters that
		// return int[] for the former and a single int for the latter.
		jListSegyouNew.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListSegyouNew.setVisibleRowCount(4);
		jListSegyouOld.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListSegyouOld.setVisibleRowCount(4);
		jListChiseki.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListChiseki.setVisibleRowCount(4);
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
				// The help key is this class's simple name as a fixed string, so renaming the
				// class does not change which help page opens.
				DialogHelp.processHelp("ForestKouchiUpdateSegyouMiscDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections are stacked top to bottom in the order they are added below: new, old, 地籍, then
		// the code inputs.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "新施業のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneSegyouNew);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "旧施業のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneSegyouOld);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "地籍のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jScrollPaneChiseki);
		jPanelCenter.add(jPanelSection2);
		jPanelCsvPrefecture.setLayout(new BorderLayout(0, 0));
		jPanelCsvPrefecture.add(new JLabel("都道府県コード(CSV) "), BorderLayout.WEST);
		jPanelCsvPrefecture.add(jTextFieldCsvPrefecture, BorderLayout.CENTER);
		jPanelCsvPrefecture.add(jButtonCsvPrefecture, BorderLayout.EAST);
		jButtonCsvPrefecture.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens a CSV chooser parented on frame for this field; the same call shape is
				// used for the other two CSV fields, each with its own field.
				DialogOpen.selectOpenCsv(true, jTextFieldCsvPrefecture, 0, frame);
			}
		});
		jPanelCsvCity.setLayout(new BorderLayout(0, 0));
		jPanelCsvCity.add(new JLabel("市町村コード(CSV) "), BorderLayout.WEST);
		jPanelCsvCity.add(jTextFieldCsvCity, BorderLayout.CENTER);
		jPanelCsvCity.add(jButtonCsvCity, BorderLayout.EAST);
		jButtonCsvCity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsvCity, 0, frame);
			}
		});
		jPanelCityCode.setLayout(new BorderLayout(0, 0));
		jPanelCityCode.add(new JLabel("市町村コード "), BorderLayout.WEST);
		jPanelCityCode.add(jTextFieldCityCode, BorderLayout.CENTER);
		// Starts at "0" so the field holds an integer before any settings are loaded; a stored
		// value read by updateIni replaces it.
		jTextFieldCityCode.setText("0");
		jPanelCsvOwner.setLayout(new BorderLayout(0, 0));
		jPanelCsvOwner.add(new JLabel("所有者(CSV) "), BorderLayout.WEST);
		jPanelCsvOwner.add(jTextFieldCsvOwner, BorderLayout.CENTER);
		jPanelCsvOwner.add(jButtonCsvOwner, BorderLayout.EAST);
		jButtonCsvOwner.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsvOwner, 0, frame);
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows in the order added: prefecture CSV, city CSV, city code, owner CSV.
		jPanelSection3.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection3.add(jPanelCsvPrefecture);
		jPanelSection3.add(jPanelCsvCity);
		jPanelSection3.add(jPanelCityCode);
		jPanelSection3.add(jPanelCsvOwner);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made on every call, so nothing read or written is kept between
		// calls apart from what DialogInit itself persists.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading must happen before the per-control calls so that they receive the loaded values;
		// writing happens after them so the file gets the values just collected.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string ties a control to its stored entry and must be identical on read and
		// write; renaming a key loses the value saved under the old one.
		dialogInit.updateIni(jTextFieldCsvPrefecture, "jTextFieldCsvPrefecture", isRead);
		dialogInit.updateIni(jTextFieldCsvCity, "jTextFieldCsvCity", isRead);
		dialogInit.updateIni(jTextFieldCityCode, "jTextFieldCityCode", isRead);
		dialogInit.updateIni(jTextFieldCsvOwner, "jTextFieldCsvOwner", isRead);
		dialogInit.updateIniListNameAny(jListSegyouNew, "jListSegyouNew", false, isRead);
		dialogInit.updateIniListNameAny(jListSegyouOld, "jListSegyouOld", false, isRead);
		dialogInit.updateIniListNameAny(jListChiseki, "jListChiseki", false, isRead);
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
		// All three lists get the same array, so index i means the same file in each list and in
		// the caller's fileNames.
		jListSegyouNew.setListData(fileNames);
		jListSegyouOld.setListData(fileNames);
		jListChiseki.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared last, after the settings reload, so that a previous OK never carries over into
		// the next showing.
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
	 * 都道府県コード(CSV)
	 * @return String
	 */
	String getCsvPrefecture() {
		// Returns the raw text of the path field; whether the file exists is not checked here.
		return jTextFieldCsvPrefecture.getText();
	}

	/**
	 * 市町村コード(CSV)
	 * @return String
	 */
	String getCsvCity() {
		return jTextFieldCsvCity.getText();
	}

	/**
	 * 市町村コード
	 * @return int
	 */
	int getCityCode() {
		// The conversion is left to StringUtil.parseInt; after an OK the text has already passed
		// SwingUtil.checkInt in checkValid.
		return StringUtil.parseInt(jTextFieldCityCode.getText());
	}

	/**
	 * 所有者(CSV)
	 * @return String
	 */
	String getCsvOwner() {
		return jTextFieldCsvOwner.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Text fields are checked before the lists, in the on-screen order of the code section
		// last; the first failure shows its message and stops, so with an empty prefecture CSV and
		// no list selection only the prefecture message appears.
		if (!SwingUtil.checkString(menuName, "都道府県コード(CSV)", jTextFieldCsvPrefecture)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "市町村コード(CSV)", jTextFieldCsvCity)) {
			return false;
		}
		// The last argument is passed as false to checkInt for the 市町村コード field.
		if (!SwingUtil.checkInt(menuName, "市町村コード", jTextFieldCityCode, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "所有者(CSV)", jTextFieldCsvOwner)) {
			return false;
		}
		// Each of the two 施業 lists needs at least one selected entry.
		if (jListSegyouNew.getSelectedIndices().length == 0) {
			SwingUtil.doWarning(menuName, "新施業のシェープを選択してください", this);
			return false;
		}
		if (jListSegyouOld.getSelectedIndices().length == 0) {
			SwingUtil.doWarning(menuName, "旧施業のシェープを選択してください", this);
			return false;
		}
		// getSelectedIndex returns -1 when nothing is chosen in the single-selection 地籍 list.
		if (jListChiseki.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "地籍のシェープを選択してください", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so it gives a sensible result only after pack() has run.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's top-left by half the size difference; e.g. parent at (100,50) sized
		// 800x600 and dialog 400x300 gives (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: on a 1920-wide screen a 400-wide dialog keeps x in 0..1520; if the
		// dialog is wider than the screen the upper bound goes negative and max makes x 0.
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
		// Settings are written to the default store only on a valid OK and before dispose; Cancel
		// writes nothing, so abandoned edits are not remembered.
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
		// A null result means the chooser was cancelled, and nothing is written.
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
			// Loading overwrites every control; list selections can only refer to names present in
			// the lists at that moment.
			updateIni(true, file);
		}
	}

	/**
	 * 新施業のシェープ (選択した番号の配列)
	 * @return int[]
	 */
	int[] getIndexSegyouNew() {
		// Indices refer to the fileNames array last passed to initialize; the array is empty when
		// nothing is selected.
		return jListSegyouNew.getSelectedIndices();
	}

	/**
	 * 旧施業のシェープ (選択した番号の配列)
	 * @return int[]
	 */
	int[] getIndexSegyouOld() {
		return jListSegyouOld.getSelectedIndices();
	}

	/**
	 * 地籍のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexChiseki() {
		return jListChiseki.getSelectedIndex();
	}
}
