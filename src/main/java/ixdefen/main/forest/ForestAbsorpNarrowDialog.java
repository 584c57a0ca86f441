/*
 * Modal dialog for narrow-polygon absorption. It lists the open shape files for multiple selection
 * and takes three positive numbers: a lower bound on narrowness, an upper bound on area and the
 * distance to search for split points, with defaults 10, 100 and 0.5. Settings are stored through
 * DialogInit under the menu name together with the action class name. The constructor reads them
 * once, and initialize fills the list with the current file names and reads again so the earlier
 * selection can be restored. OK validates, saves and closes with isOK true, after which the action
 * reads getIndexShp and the numeric getters.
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 細長いポリゴンの吸収 の ダイアログ
 */
class ForestAbsorpNarrowDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Fixed to the action's class name and passed to DialogInit together with menuName for every
	 * read and write.
	 */
	private String classNameAction;
	private AppMediator appMediator;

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
	private final JTextField jTextFieldNarrowRatio = new JTextField();
	private final JPanel jPanelNarrowRatio = new JPanel();
	private final JTextField jTextFieldAreaMax = new JTextField();
	private final JPanel jPanelAreaMax = new JPanel();
	private final JTextField jTextFieldSplitWidth = new JTextField();
	private final JPanel jPanelSplitWidth = new JPanel();
	private final JList<String> jListShp = new JList<String>();
	private final JScrollPane jScrollPaneShp = new JScrollPane(jListShp);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestAbsorpNarrowDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestAbsorpNarrowAction";
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The list is still empty here, so this read can only fill the three text fields.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// Any set of shapes can be selected, and getIndexShp returns all of them.
		jListShp.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Four rows are visible; longer lists scroll.
		jListShp.setVisibleRowCount(4);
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
				DialogHelp.processHelp("ForestAbsorpNarrowDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "対象のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneShp);
		jPanelCenter.add(jPanelSection0);
		jPanelNarrowRatio.setLayout(new BorderLayout(0, 0));
		// By the label's formula, a 1 x 20 rectangle gives 42²/(4π·20) ≈ 7.0, below the default
		// 10, while a 1 x 30 rectangle gives 62²/(4π·30) ≈ 10.2. A circle gives 1.
		jPanelNarrowRatio.add(new JLabel("長狭度(周長の2乗/4π面積)の下限 "), BorderLayout.WEST);
		jPanelNarrowRatio.add(jTextFieldNarrowRatio, BorderLayout.CENTER);
		jTextFieldNarrowRatio.setText("10");
		jPanelAreaMax.setLayout(new BorderLayout(0, 0));
		jPanelAreaMax.add(new JLabel("面積(m2)の上限 "), BorderLayout.WEST);
		jPanelAreaMax.add(jTextFieldAreaMax, BorderLayout.CENTER);
		jTextFieldAreaMax.setText("100");
		jPanelSplitWidth.setLayout(new BorderLayout(0, 0));
		jPanelSplitWidth.add(new JLabel("分割点を探す距離(m) "), BorderLayout.WEST);
		jPanelSplitWidth.add(jTextFieldSplitWidth, BorderLayout.CENTER);
		jTextFieldSplitWidth.setText("0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelNarrowRatio);
		jPanelSection1.add(jPanelAreaMax);
		jPanelSection1.add(jPanelSplitWidth);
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
		// Unlike a single-key DialogInit, this store is keyed by both the menu name and the action
		// class.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldNarrowRatio, "jTextFieldNarrowRatio", isRead);
		dialogInit.updateIni(jTextFieldAreaMax, "jTextFieldAreaMax", isRead);
		dialogInit.updateIni(jTextFieldSplitWidth, "jTextFieldSplitWidth", isRead);
		// The selection is stored under "jListShp". A read can restore it only once the list holds
		// entries, which is why initialize repeats the read.
		dialogInit.updateIniListNameAny(jListShp, "jListShp", false, isRead);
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
		// The entries are replaced with the currently open files, and their order matches the
		// array the action indexes.
		jListShp.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared after the read, so reopening the dialog always starts as not OK.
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
	 * 長狭度(周長の2乗/4π面積)の下限
	 * @return double
	 */
	double getNarrowRatio() {
		// These numbers are meaningful only after OK, since checkValid confirms each of them as a
		// positive number.
		return StringUtil.parseDouble(jTextFieldNarrowRatio.getText());
	}

	/**
	 * 面積(m2)の上限
	 * @return double
	 */
	double getAreaMax() {
		return StringUtil.parseDouble(jTextFieldAreaMax.getText());
	}

	/**
	 * 分割点を探す距離(m)
	 * @return double
	 */
	double getSplitWidth() {
		return StringUtil.parseDouble(jTextFieldSplitWidth.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The first failing check returns and shows one warning. All three numbers must be
		// positive, and at least one shape must be selected.
		if (!SwingUtil.checkPositiveDouble(menuName, "長狭度(周長の2乗/4π面積)の下限", jTextFieldNarrowRatio)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "面積(m2)の上限", jTextFieldAreaMax)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "分割点を探す距離(m)", jTextFieldSplitWidth)) {
			return false;
		}
		// A text field check does not cover the list, so an empty selection is warned about here
		// with this dialog as the parent.
		if (jListShp.getSelectedIndices().length == 0) {
			SwingUtil.doWarning(menuName, "対象のシェープを選択してください", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Same centring as in the flood dialog. For example, a parent at (0,0) of size 1000x800
		// and a dialog of 300x200 gives (350,300), which is then clamped so the dialog stays on
		// screen and never goes below 0.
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
		// Saving happens before the flag is set and the dialog closed, so the next initialize
		// restores this selection and these numbers.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the next initialize reads back the values from the last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// If no file comes back, nothing is written.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loaded values, including the list selection, go into the dialog but are not saved to
			// the default settings unless OK is pressed.
			updateIni(true, file);
		}
	}

	/**
	 * 対象のシェープ (選択した番号の配列)
	 * @return int[]
	 */
	int[] getIndexShp() {
		// Indices into the list set by initialize, which match positions in the caller's fileNames
		// array.
		return jListShp.getSelectedIndices();
	}
}
