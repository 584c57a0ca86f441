/*
 * Modal Swing dialog that asks which attribute values to copy and which shapefile to prefer as the
 * source, and shows a read-only explanation supplied by the caller. jbInit stacks three titled
 * sections, a message area, the seven content choices and the two priority choices; the
 * constructor then restores the saved selections through updateIni(true, null) and packs. The
 * caller sets the message and clears the flag with initialize(String), shows the dialog, and after
 * it closes reads isOK and the selection getters. Since checkValid accepts everything, OK always
 * stores the selections as the default settings, sets isOK and disposes.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * 属性値コピー の ダイアログ
 */
class SHPCopyAttributeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null here; it is passed with menuName to every DialogInit made in updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk; cancel and both initialize methods set it false, and
	 * closing from the title bar leaves it unchanged.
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
	/**
	 * All seven content buttons share this one group even though they sit in four row panels, so
	 * exactly one choice holds across all rows; "all values" starts selected.
	 */
	private final ButtonGroup buttonGroupContent = new ButtonGroup();
	private final JPanel jPanelContent = new JPanel();
	private final JRadioButton jRadioButtonContentAll = new JRadioButton("すべての属性値");
	private final JRadioButton jRadioButtonContentEmptyAll = new JRadioButton("空白の属性値のみ");
	private final JPanel jPanelContentPref = new JPanel();
	private final JRadioButton jRadioButtonContentEmpty39 = new JRadioButton("39～139列目の空白のみ(92,114列目を除く)");
	private final JRadioButton jRadioButtonContentEmptyKumamoto = new JRadioButton("熊本県(空白のみ、9～12,20列目を除く)");
	private final JPanel jPanelContentPref2 = new JPanel();
	private final JRadioButton jRadioButtonContentEmptyAkita = new JRadioButton("秋田県(17,19,20列目の空白のみ)");
	private final JRadioButton jRadioButtonContentMiyazaki = new JRadioButton("宮崎県(34～43列目を除く)");
	private final JPanel jPanelContentPref3 = new JPanel();
	private final JRadioButton jRadioButton06Yamagata2012 = new JRadioButton("山形県2012(36～143列目、89,111列目を除く)");
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Two buttons with "self" selected at start; there is no getter for the other one, so
	 * isPrioritySelf returning false means the other shapefile is preferred.
	 */
	private final ButtonGroup buttonGroupPriority = new ButtonGroup();
	private final JPanel jPanelPriority = new JPanel();
	private final JRadioButton jRadioButtonPrioritySelf = new JRadioButton("[対象]と同じシェープファイルを優先");
	private final JRadioButton jRadioButtonPriorityOther = new JRadioButton("他のシェープファイルを優先");
	/**
	 * Filled only by initialize(String) and never written by updateIni, so its text is not kept
	 * between runs.
	 */
	private final JTextArea jTextAreaMessage = new JTextArea();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPCopyAttributeDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			// A failure in jbInit is only printed and construction continues to restore settings
			// and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restores the selections after jbInit's defaults, so stored values replace them, and
		// before pack so the size fits.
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
				DialogHelp.processHelp("SHPCopyAttributeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// GridLayout gives all three rows the height of the tallest section, so a long message
		// makes every row taller.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		// Read-only and non-opaque, so the area shows the panel background and cannot be edited.
		jTextAreaMessage.setEditable(false);
		jTextAreaMessage.setOpaque(false);
		jPanelSection0.setBorder(new TitledBorder(null, "説明", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jTextAreaMessage);
		jPanelCenter.add(jPanelSection0);
		jPanelContent.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupContent.add(jRadioButtonContentAll);
		jPanelContent.add(jRadioButtonContentAll);
		jRadioButtonContentAll.setSelected(true);
		buttonGroupContent.add(jRadioButtonContentEmptyAll);
		jPanelContent.add(jRadioButtonContentEmptyAll);
		jPanelContentPref.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupContent.add(jRadioButtonContentEmpty39);
		jPanelContentPref.add(jRadioButtonContentEmpty39);
		buttonGroupContent.add(jRadioButtonContentEmptyKumamoto);
		jPanelContentPref.add(jRadioButtonContentEmptyKumamoto);
		jPanelContentPref2.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupContent.add(jRadioButtonContentEmptyAkita);
		jPanelContentPref2.add(jRadioButtonContentEmptyAkita);
		buttonGroupContent.add(jRadioButtonContentMiyazaki);
		jPanelContentPref2.add(jRadioButtonContentMiyazaki);
		jPanelContentPref3.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupContent.add(jRadioButton06Yamagata2012);
		jPanelContentPref3.add(jRadioButton06Yamagata2012);
		jPanelSection1.setBorder(new TitledBorder(null, "変更する属性値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one for each of the row panels added below.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelContent);
		jPanelSection1.add(jPanelContentPref);
		jPanelSection1.add(jPanelContentPref2);
		jPanelSection1.add(jPanelContentPref3);
		jPanelCenter.add(jPanelSection1);
		jPanelPriority.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPriority.add(jRadioButtonPrioritySelf);
		jPanelPriority.add(jRadioButtonPrioritySelf);
		jRadioButtonPrioritySelf.setSelected(true);
		buttonGroupPriority.add(jRadioButtonPriorityOther);
		jPanelPriority.add(jRadioButtonPriorityOther);
		jPanelSection2.setBorder(new TitledBorder(null, "参照するシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelPriority);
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
		// A new DialogInit per call; reading loads the default settings or the chosen file before
		// the per-button calls, writing stores after them.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each of the seven content buttons and both priority buttons is stored by its own key;
		// the message text is not included.
		dialogInit.updateIni(jRadioButtonContentAll, "jRadioButtonContentAll", isRead);
		dialogInit.updateIni(jRadioButtonContentEmptyAll, "jRadioButtonContentEmptyAll", isRead);
		dialogInit.updateIni(jRadioButtonContentEmpty39, "jRadioButtonContentEmpty39", isRead);
		dialogInit.updateIni(jRadioButtonContentEmptyKumamoto, "jRadioButtonContentEmptyKumamoto", isRead);
		dialogInit.updateIni(jRadioButtonContentEmptyAkita, "jRadioButtonContentEmptyAkita", isRead);
		dialogInit.updateIni(jRadioButtonContentMiyazaki, "jRadioButtonContentMiyazaki", isRead);
		dialogInit.updateIni(jRadioButton06Yamagata2012, "jRadioButton06Yamagata2012", isRead);
		dialogInit.updateIni(jRadioButtonPrioritySelf, "jRadioButtonPrioritySelf", isRead);
		dialogInit.updateIni(jRadioButtonPriorityOther, "jRadioButtonPriorityOther", isRead);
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
		// Clears only the flag; the message and the selections stay as they are.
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
	 * すべての属性値 の場合true
	 * @return boolean
	 */
	boolean isContentAll() {
		// The content getters each report one button of the shared group, so at most one of them
		// returns true.
		return jRadioButtonContentAll.isSelected();
	}

	/**
	 * 空白の属性値のみ の場合true
	 * @return boolean
	 */
	boolean isContentEmptyAll() {
		return jRadioButtonContentEmptyAll.isSelected();
	}

	/**
	 * 39～139列目の空白のみ(92,114列目を除く) の場合true
	 * @return boolean
	 */
	boolean isContentEmpty39() {
		return jRadioButtonContentEmpty39.isSelected();
	}

	/**
	 * 熊本県(空白のみ、9～12,20列目を除く) の場合true
	 * @return boolean
	 */
	boolean isContentEmptyKumamoto() {
		return jRadioButtonContentEmptyKumamoto.isSelected();
	}

	/**
	 * 秋田県(17,19,20列目の空白のみ) の場合true
	 * @return boolean
	 */
	boolean isContentEmptyAkita() {
		return jRadioButtonContentEmptyAkita.isSelected();
	}

	/**
	 * 宮崎県(34～43列目を除く) の場合true
	 * @return boolean
	 */
	boolean isContentMiyazaki() {
		return jRadioButtonContentMiyazaki.isSelected();
	}

	/**
	 * 山形県2012(36～143列目、89,111列目を除く) の場合true
	 * @return boolean
	 */
	boolean is06Yamagata2012() {
		return jRadioButton06Yamagata2012.isSelected();
	}

	/**
	 * [対象]と同じシェープファイルを優先 の場合true
	 * @return boolean
	 */
	boolean isPrioritySelf() {
		return jRadioButtonPrioritySelf.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Always true, so processButtonOk never stops here and OK always saves and closes.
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
		// Example: parent at (200, 100) sized 900x700 and dialog 500x400 gives offsets (200, 150),
		// so the centred point is (400, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps each axis to 0 .. screen minus dialog; if the dialog is larger than the screen,
		// Math.max sets 0 so the top-left corner stays visible.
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
		// The selections become the default settings before isOK is set and the dialog disposed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel stores nothing, so this showing's choices are not kept.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser skips saving; the dialog stays open either way.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading overwrites the current selections but leaves the message, isOK and the open
		// dialog as they are.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 説明の文を設定し、OKフラグをクリアします
	 * @param message 説明の文
	 */
	void initialize(String message) {
		// Clears the flag first, then replaces the message, so one call prepares both for the next
		// showing.
		initialize();
		jTextAreaMessage.setText(message);
	}
}
