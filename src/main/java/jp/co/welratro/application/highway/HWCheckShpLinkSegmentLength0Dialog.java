/*
 * Builds a modal dialog that gathers a minimum and maximum link segment length in metres plus two
 * listing options. The constructor lays out the components with defaults of 0.5 and 50.0, loads
 * the saved settings over them, then packs. OK checks that both lengths are positive numbers and
 * that the minimum is below the maximum, writes the settings to the default store, sets the OK
 * flag and disposes; Cancel only clears the flag and disposes. Save and Open pass a user-chosen
 * file through the same updateIni method.
 */
package jp.co.welratro.application.highway;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * リンクの線分の長さの検査 の ダイアログ
 */
class HWCheckShpLinkSegmentLength0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk, after the length checks pass and the settings are saved;
	 * processButtonCancel and initialize set it false.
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
	 * Both lengths are held as typed text and parsed by their getters on every call.
	 */
	private final JTextField jTextFieldLengthMin = new JTextField(10);
	private final JPanel jPanelLengthMin = new JPanel();
	private final JTextField jTextFieldLengthMax = new JTextField(10);
	private final JPanel jPanelLengthMax = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxReferPointClassCode = new JCheckBox("ノードの種別コード(PT_CLAS_C=1)の線分は除外する");
	private final JCheckBox jCheckBoxListupSort = new JCheckBox("長さの順に並べる");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpLinkSegmentLength0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the exception is only printed, so construction still reaches the
		// settings load and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values replace the 0.5 and 50.0 defaults and the checkbox
		// states set there.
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
				DialogHelp.processHelp("HWCheckShpLinkSegmentLength0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelLengthMin.setLayout(new BorderLayout(0, 0));
		jPanelLengthMin.add(new JLabel("最短(メートル) "), BorderLayout.WEST);
		jPanelLengthMin.add(jTextFieldLengthMin, BorderLayout.CENTER);
		jTextFieldLengthMin.setText("0.5");
		jPanelLengthMax.setLayout(new BorderLayout(0, 0));
		jPanelLengthMax.add(new JLabel("最長(メートル) "), BorderLayout.WEST);
		jPanelLengthMax.add(jTextFieldLengthMax, BorderLayout.CENTER);
		jTextFieldLengthMax.setText("50.0");
		jPanelSection0.setBorder(new TitledBorder(null, "閾値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelLengthMin);
		jPanelSection0.add(jPanelLengthMax);
		jPanelCenter.add(jPanelSection0);
		// Sorting by length starts on; the exclusion option starts off.
		jCheckBoxListupSort.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxReferPointClassCode);
		jPanelSection1.add(jCheckBoxListupSort);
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
		// A new DialogInit keyed by menuName is built on every call; a null file means the default
		// store, and a non-null file comes from the Save or Open chooser with the land report from
		// appMediator.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Loading happens before this list and saving after it, so on read the components take the
		// loaded values and on write the data is filled from the components before it is saved.
		// Both directions use the same key strings.
		dialogInit.updateIni(jTextFieldLengthMin, "jTextFieldLengthMin", isRead);
		dialogInit.updateIni(jTextFieldLengthMax, "jTextFieldLengthMax", isRead);
		dialogInit.updateIni(jCheckBoxReferPointClassCode, "jCheckBoxReferPointClassCode", isRead);
		dialogInit.updateIni(jCheckBoxListupSort, "jCheckBoxListupSort", isRead);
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
		// Clears a true left by an earlier OK, since closing the window frame instead of pressing
		// a button leaves the flag unchanged.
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
	 * 最短(メートル)
	 * @return double
	 */
	double getLengthMin() {
		// Parses the current text on each call; checkValid also calls it, so its result must agree
		// with what checkPositiveDouble accepts.
		return StringUtil.parseDouble(jTextFieldLengthMin.getText());
	}

	/**
	 * 最長(メートル)
	 * @return double
	 */
	double getLengthMax() {
		return StringUtil.parseDouble(jTextFieldLengthMax.getText());
	}

	/**
	 * ノードの種別コード(PT_CLAS_C=1)の線分は除外する の場合true
	 * @return boolean
	 */
	boolean isReferPointClassCode() {
		return jCheckBoxReferPointClassCode.isSelected();
	}

	/**
	 * 長さの順に並べる の場合true
	 * @return boolean
	 */
	boolean isListupSort() {
		return jCheckBoxListupSort.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Each field is checked on its own first, and the first failure stops the checks with a
		// single warning.
		if (!SwingUtil.checkPositiveDouble(menuName, "最短(メートル)", jTextFieldLengthMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "最長(メートル)", jTextFieldLengthMax)) {
			return false;
		}
		// Runs only after both fields passed, so the getters parse text already accepted. Equal
		// values fail too: 10.0 and 10.0 give 10.0 >= 10.0, a warning and false; the defaults 0.5
		// and 50.0 pass.
		if (getLengthMin() >= getLengthMax()) {
			// This warning goes through appMediator rather than SwingUtil, so appMediator must be
			// non-null when OK is pressed.
			appMediator.showWarningDialog("最短は最長より小さくしてください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen; a dialog larger than the screen gets a
		// negative bound from min and is pinned at 0 by max.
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
		// Saves to the default store before setting the flag, so the next construction of this
		// dialog starts from these lengths.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait of the caller; the components keep their state, so the
		// getters still answer afterwards.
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
		// A null file from the chooser writes nothing; the dialog stays open and isOK is
		// unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the lengths without checking them, so a minimum not below the
		// maximum is caught only on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
