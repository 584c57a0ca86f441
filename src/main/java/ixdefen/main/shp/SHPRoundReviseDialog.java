/*
 * Modal dialog that gathers the settings for correcting coordinate offsets in open shapefiles:
 * which files to process, which of four correction steps to run with their millimetre tolerances,
 * whether to flag edited shapes, and which map information level's sheet lines to refer to. The
 * constructor builds the controls with built-in defaults, then overlays the last saved settings
 * through DialogInit. Before each showing, initialize fills the file list and clears the OK flag.
 * Pressing OK validates the input, saves it as the new defaults and sets isOK, after which the
 * caller reads the choices through the package-private getters; the save and open buttons write or
 * load the same keys to a user-chosen file.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 座標のずれ対応 の ダイアログ
 */
class SHPRoundReviseDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Supplies the report passed to DialogInit when settings are read from or written to a
	 * user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation passes and settings are saved; initialize
	 * and the cancel button reset it to false. Closing the window through its frame runs neither
	 * handler, so the value initialize left stays in place.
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
	 * Holds the shapefile names in the order of the array given to initialize, so the indices
	 * returned by getIndexTarget point into that same array.
	 */
	private final DefaultListModel<String> listModelTarget = new DefaultListModel<String>();
	private final JList<String> jListTarget = new JList<String>(listModelTarget);
	private final JScrollPane jScrollPaneTarget = new JScrollPane(jListTarget);
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxRemoveSame = new JCheckBox("1. 連続した同一XY座標の点を削除する");
	private final JCheckBox jCheckBoxInsertPoint = new JCheckBox("2. 線分に近傍の点を挿入する");
	private final JCheckBox jCheckBoxInsertOn = new JCheckBox("挿入する点を線分上に移動する(垂線の足)");
	/**
	 * Free text, converted to a double only when getToleranceInsertMM is called; checkValid tests
	 * it before OK is accepted.
	 */
	private final JTextField jTextFieldToleranceInsertMM = new JTextField();
	private final JPanel jPanelToleranceInsertMM = new JPanel();
	private final JCheckBox jCheckBoxMovePoint = new JCheckBox("3. 点を近傍の点に移動する");
	private final JTextField jTextFieldToleranceMoveMM = new JTextField();
	private final JPanel jPanelToleranceMoveMM = new JPanel();
	private final JCheckBox jCheckBoxDeleteOnePoint = new JCheckBox("4. １点になった要素を削除する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSetEdited = new JCheckBox("修正した図形に編集済みフラグをセットする");
	/**
	 * Item order must stay aligned with MAP_LEVELS, because getMapLevel uses the selected index
	 * directly as an index into that array.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPRoundReviseDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// jbInit has already set the built-in defaults; reading the default settings now
		// overwrites them with any saved values, and pack runs last so that getSize in
		// setLocationToCenter reflects the finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, a caller's setVisible(true) blocks until the OK or cancel
		// handler disposes it, and the getters are read after that.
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
				// The class name is passed to DialogHelp as the help key.
				DialogHelp.processHelp("SHPRoundReviseDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jScrollPaneTarget.setBorder(new TitledBorder(null, "対象 (複数選択可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneTarget.setPreferredSize(new Dimension(360, 120));
		jPanelSection0.setBorder(new TitledBorder(null, "処理対象のシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jScrollPaneTarget, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// These selections and the "5" tolerances are only first-run defaults, since the
		// constructor's read of saved settings may replace them; jCheckBoxInsertOn and
		// jCheckBoxSetEdited start unselected.
		jCheckBoxRemoveSame.setSelected(true);
		jCheckBoxInsertPoint.setSelected(true);
		jPanelToleranceInsertMM.setLayout(new BorderLayout(0, 0));
		jPanelToleranceInsertMM.add(new JLabel("挿入の許容幅(ミリ) "), BorderLayout.WEST);
		jPanelToleranceInsertMM.add(jTextFieldToleranceInsertMM, BorderLayout.CENTER);
		jTextFieldToleranceInsertMM.setText("5");
		jCheckBoxMovePoint.setSelected(true);
		jPanelToleranceMoveMM.setLayout(new BorderLayout(0, 0));
		jPanelToleranceMoveMM.add(new JLabel("移動の許容幅(ミリ) "), BorderLayout.WEST);
		jPanelToleranceMoveMM.add(jTextFieldToleranceMoveMM, BorderLayout.CENTER);
		jTextFieldToleranceMoveMM.setText("5");
		jCheckBoxDeleteOnePoint.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxRemoveSame, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxInsertPoint, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxInsertOn, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelToleranceInsertMM, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxMovePoint, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelToleranceMoveMM, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxDeleteOnePoint, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		// The first entry means no sheet-line reference and corresponds to 0 in MAP_LEVELS; the
		// others correspond to 500, 1000 and 2500 in the same order.
		jComboBoxMapLevel.addItem("参照しない");
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("図郭線を参照する地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxSetEdited, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelMapLevel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit keyed by the menu name is used on every call. A read loads the source
		// first and then sets each control from its key; a write stores each control under its key
		// and saves afterwards, so one key list serves both directions. A null file means the
		// default settings location; otherwise the chosen path is used together with the
		// application's report. The target list is not stored, because initialize rebuilds it each
		// time.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxRemoveSame, "jCheckBoxRemoveSame", isRead);
		dialogInit.updateIni(jCheckBoxInsertPoint, "jCheckBoxInsertPoint", isRead);
		dialogInit.updateIni(jCheckBoxInsertOn, "jCheckBoxInsertOn", isRead);
		dialogInit.updateIni(jTextFieldToleranceInsertMM, "jTextFieldToleranceInsertMM", isRead);
		dialogInit.updateIni(jCheckBoxMovePoint, "jCheckBoxMovePoint", isRead);
		dialogInit.updateIni(jTextFieldToleranceMoveMM, "jTextFieldToleranceMoveMM", isRead);
		dialogInit.updateIni(jCheckBoxDeleteOnePoint, "jCheckBoxDeleteOnePoint", isRead);
		dialogInit.updateIni(jCheckBoxSetEdited, "jCheckBoxSetEdited", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param bodyNames 開いているシェープファイル名 */
	void initialize(String[] bodyNames) {
		listModelTarget.clear();
		for (int i = 0; i < bodyNames.length; i++) {
			listModelTarget.addElement(bodyNames[i]);
		}
		// Selects every entry so that all open files are processed by default; for example, three
		// names select indices 0 to 2.
		jListTarget.setSelectionInterval(0, bodyNames.length - 1);
		// Without this reset, a reused dialog would keep the result of its previous showing.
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
	 * 対象 (複数選択可) (選択された番号)
	 * @return int[]
	 */
	int[] getIndexTarget() {
		// Returns indices into the array given to initialize, in ascending order; after an OK
		// close, checkValid has ensured at least one.
		return jListTarget.getSelectedIndices();
	}

	/**
	 * 1. 連続した同一XY座標の点を削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveSame() {
		return jCheckBoxRemoveSame.isSelected();
	}

	/**
	 * 2. 線分に近傍の点を挿入する の場合true
	 * @return boolean
	 */
	boolean isInsertPoint() {
		return jCheckBoxInsertPoint.isSelected();
	}

	/**
	 * 挿入する点を線分上に移動する(垂線の足) の場合true
	 * @return boolean
	 */
	boolean isInsertOn() {
		return jCheckBoxInsertOn.isSelected();
	}

	/**
	 * 挿入の許容幅(ミリ)
	 * @return double
	 */
	double getToleranceInsertMM() {
		// The text is parsed again on each call; it has passed checkPositiveDouble only when the
		// dialog was closed with OK.
		return StringUtil.parseDouble(jTextFieldToleranceInsertMM.getText());
	}

	/**
	 * 3. 点を近傍の点に移動する の場合true
	 * @return boolean
	 */
	boolean isMovePoint() {
		return jCheckBoxMovePoint.isSelected();
	}

	/**
	 * 移動の許容幅(ミリ)
	 * @return double
	 */
	double getToleranceMoveMM() {
		return StringUtil.parseDouble(jTextFieldToleranceMoveMM.getText());
	}

	/**
	 * 4. １点になった要素を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteOnePoint() {
		return jCheckBoxDeleteOnePoint.isSelected();
	}

	/**
	 * 修正した図形に編集済みフラグをセットする の場合true
	 * @return boolean
	 */
	boolean isSetEdited() {
		return jCheckBoxSetEdited.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure: first the no-file warning, then
		// the insert tolerance, then the move tolerance. Both tolerances are checked even when
		// their steps are unchecked.
		if (jListTarget.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "対象 (複数選択可)を選択してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "挿入の許容幅(ミリ)", jTextFieldToleranceInsertMM)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "移動の許容幅(ミリ)", jTextFieldToleranceMoveMM)) {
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
		// Centres the dialog over the parent. For example, a parent at (100, 50) of size 800x600
		// with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so that the right and bottom edges stay on screen. If the dialog is larger than
		// the screen, the min turns negative and the max pins the position to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with isOK unchanged. The settings are saved to the
		// default location before isOK is set, so the next construction of this dialog starts from
		// these choices.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor saves any settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces only the persisted controls and leaves the target list selection as it
		// was.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/** 地図情報レベルの選択肢 */
	private static final int[] MAP_LEVELS = {0, 500, 1000, 2500};

	/**
	 * 図郭線を参照する地図情報レベル (参照しない場合 0)
	 * @return int
	 */
	int getMapLevel() {
		// A selected index of -1 (no selection) is clamped to 0, meaning no reference; for
		// example, index 2 ("1000") returns 1000.
		return MAP_LEVELS[Math.max(0, jComboBoxMapLevel.getSelectedIndex())];
	}
}
