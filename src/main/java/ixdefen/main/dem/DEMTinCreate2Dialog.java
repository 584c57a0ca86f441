/*
 * Collects the options for building a triangulated surface in a modal dialog: an optional square
 * area around a reference point, grid or random point layout with a grid spacing or typical random
 * spacing, and an optional limit that removes triangles whose edges are too long. jbInit gives the
 * controls their defaults, and updateIni then overwrites them from stored settings, so saved
 * values win. The caller shows the dialog, reads isOK() once OK or Cancel disposes it, and takes
 * the values from the getters. OK validates first and saves the accepted settings as the next
 * defaults.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIN作成 LAS,CSV,TXT,LEM の ダイアログ
 */
class DEMTinCreate2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK passed checkValid; Cancel and initialize() clear it, while closing the
	 * window with its close box leaves it unchanged.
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
	/**
	 * Turns the square-area limit on or off; the side length in jTextFieldRestrictRegion is
	 * validated only while this box is ticked.
	 */
	private final JCheckBox jCheckBoxRestrictRegion = new JCheckBox("参照点を中心とする正方形の範囲に限定する");
	private final JTextField jTextFieldRestrictRegion = new JTextField(10);
	private final JPanel jPanelRestrictRegion = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Keeps grid and random exclusive; isGridSize() alone tells which one is chosen.
	 */
	private final ButtonGroup buttonGroupPoint = new ButtonGroup();
	private final JPanel jPanelPoint = new JPanel();
	private final JRadioButton jRadioButtonPointGridSize = new JRadioButton("グリッド");
	private final JRadioButton jRadioButtonPointRandom = new JRadioButton("ランダム");
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * Three exclusive spacing choices for random points; only the first two have getters.
	 */
	private final ButtonGroup buttonGroupPointInterval = new ButtonGroup();
	private final JPanel jPanelPointInterval = new JPanel();
	private final JRadioButton jRadioButtonPointInterval00010 = new JRadioButton("1cm前後(地上レーザスキャナ、MMS)");
	private final JRadioButton jRadioButtonPointInterval00100 = new JRadioButton("10cm前後(ドローンの画像)");
	private final JRadioButton jRadioButtonPointInterval01000 = new JRadioButton("1m前後か、それ以上");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxEdgeLength = new JCheckBox("辺の長さが指定値を超える三角形を削除する");
	private final JTextField jTextFieldEdgeLength = new JTextField(10);
	private final JPanel jPanelEdgeLength = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMTinCreate2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads after jbInit so stored values replace the defaults jbInit wrote; in the other
		// order the defaults would win.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button handler disposes it.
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
				// The string is the help key, spelled the same as this class name.
				DialogHelp.processHelp("DEMTinCreate2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelRestrictRegion.setLayout(new BorderLayout(0, 0));
		jPanelRestrictRegion.add(new JLabel("正方形の一辺の長さ(m) "), BorderLayout.WEST);
		jPanelRestrictRegion.add(jTextFieldRestrictRegion, BorderLayout.CENTER);
		// Default side length of 200 m, kept until a stored value replaces it.
		jTextFieldRestrictRegion.setText("200.0");
		jPanelSection0.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the checkbox, then the length row it governs.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jCheckBoxRestrictRegion);
		jPanelSection0.add(jPanelRestrictRegion);
		jPanelCenter.add(jPanelSection0);
		jPanelPoint.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPoint.add(jRadioButtonPointGridSize);
		jPanelPoint.add(jRadioButtonPointGridSize);
		// Grid is the default layout and 1cm the default random spacing; both may be replaced by
		// stored selections.
		jRadioButtonPointGridSize.setSelected(true);
		buttonGroupPoint.add(jRadioButtonPointRandom);
		jPanelPoint.add(jRadioButtonPointRandom);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("グリッドの間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		jPanelPointInterval.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelPointInterval.add(new JLabel("ランダムの場合の点の間隔"));
		buttonGroupPointInterval.add(jRadioButtonPointInterval00010);
		jPanelPointInterval.add(jRadioButtonPointInterval00010);
		jRadioButtonPointInterval00010.setSelected(true);
		buttonGroupPointInterval.add(jRadioButtonPointInterval00100);
		jPanelPointInterval.add(jRadioButtonPointInterval00100);
		buttonGroupPointInterval.add(jRadioButtonPointInterval01000);
		jPanelPointInterval.add(jRadioButtonPointInterval01000);
		jPanelSection1.setBorder(new TitledBorder(null, "点の並び", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the three sub-panels added next; an extra panel would need this count
		// raised, or GridLayout would add a column.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelPoint);
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelPointInterval);
		jPanelCenter.add(jPanelSection1);
		jPanelEdgeLength.setLayout(new BorderLayout(0, 0));
		jPanelEdgeLength.add(new JLabel("辺の最大長(m) "), BorderLayout.WEST);
		jPanelEdgeLength.add(jTextFieldEdgeLength, BorderLayout.CENTER);
		// Default maximum edge length of 10 m, used only while jCheckBoxEdgeLength is ticked.
		jTextFieldEdgeLength.setText("10.0");
		jPanelSection2.setBorder(new TitledBorder(null, "三角形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxEdgeLength);
		jPanelSection2.add(jPanelEdgeLength);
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
		// A fresh DialogInit on every call. On read it is filled before the controls are updated;
		// on write it is saved only after all ten controls have been copied in.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// A null file selects the default store, used at construction and on OK.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are the field names, so renaming one leaves earlier saved values unread. Every
		// radio button of each group is stored, so the chosen one is restored.
		dialogInit.updateIni(jCheckBoxRestrictRegion, "jCheckBoxRestrictRegion", isRead);
		dialogInit.updateIni(jTextFieldRestrictRegion, "jTextFieldRestrictRegion", isRead);
		dialogInit.updateIni(jRadioButtonPointGridSize, "jRadioButtonPointGridSize", isRead);
		dialogInit.updateIni(jRadioButtonPointRandom, "jRadioButtonPointRandom", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00010, "jRadioButtonPointInterval00010", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00100, "jRadioButtonPointInterval00100", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval01000, "jRadioButtonPointInterval01000", isRead);
		dialogInit.updateIni(jCheckBoxEdgeLength, "jCheckBoxEdgeLength", isRead);
		dialogInit.updateIni(jTextFieldEdgeLength, "jTextFieldEdgeLength", isRead);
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
		// Clears an earlier OK before the dialog is reused, since a close-box close does not reset
		// it.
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
	 * 参照点を中心とする正方形の範囲に限定する の場合true
	 * @return boolean
	 */
	boolean isRestrictRegion() {
		return jCheckBoxRestrictRegion.isSelected();
	}

	/**
	 * 正方形の一辺の長さ(m)
	 * @return double
	 */
	double getRestrictRegion() {
		// Parsed on each call from the current text; it is validated only when the checkbox is
		// ticked, so read it only then and after isOK() is true.
		return StringUtil.parseDouble(jTextFieldRestrictRegion.getText());
	}

	/**
	 * グリッド の場合true
	 * @return boolean
	 */
	boolean isGridSize() {
		return jRadioButtonPointGridSize.isSelected();
	}

	/**
	 * グリッドの間隔(m)
	 * @return double
	 */
	double getGridSize() {
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 1cm前後(地上レーザスキャナ、MMS) の場合true
	 * @return boolean
	 */
	boolean isPointInterval00010() {
		return jRadioButtonPointInterval00010.isSelected();
	}

	/**
	 * 10cm前後(ドローンの画像) の場合true
	 * @return boolean
	 */
	boolean isPointInterval00100() {
		// When the third spacing button is selected, both this and isPointInterval00010 return
		// false.
		return jRadioButtonPointInterval00100.isSelected();
	}

	/**
	 * 辺の長さが指定値を超える三角形を削除する の場合true
	 * @return boolean
	 */
	boolean isEdgeLength() {
		return jCheckBoxEdgeLength.isSelected();
	}

	/**
	 * 辺の最大長(m)
	 * @return double
	 */
	double getEdgeLength() {
		return StringUtil.parseDouble(jTextFieldEdgeLength.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Validated only while its checkbox is ticked, so an unchecked box lets any text through.
		if (jCheckBoxRestrictRegion.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "正方形の一辺の長さ(m)", jTextFieldRestrictRegion)) {
			return false;
		}
		// Checked even when random layout is selected, so the grid spacing must always be a
		// positive number for OK to succeed.
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		// The checks stop at the first failure, so each OK press shows at most one warning and the
		// dialog stays open.
		if (jCheckBoxEdgeLength.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "辺の最大長(m)", jTextFieldEdgeLength)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog's size is set by pack() in the constructor, which must run before this is
		// called.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Offsets by half the size difference. A parent at (0, 0) sized 1000×700 with a 500×300
		// dialog gives (250, 200); integer division drops the half pixel of an odd difference.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. On a 1366-wide screen a 500-wide dialog has x limited to
		// 0..866; if the dialog is wider than the screen, x becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values as the next defaults before closing; Cancel skips this, so
		// its edits are dropped.
		updateIni(false, null);
		// Set before dispose() so the caller, released when the modal dialog closes, reads true.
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
		// A null file means the chooser was cancelled, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current control values without closing the dialog or changing isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
