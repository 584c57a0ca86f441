/*
 * Modal Swing dialog for the bulk 3D conversion. It collects the targets (all, or class codes
 * chosen in an ElemSelectDialog, plus figure kind 99), the reference lines (contours or every 3D
 * line), one of four rules for vertices outside the first and last crossings, the TIN fallback and
 * the confirm-list option. The constructor loads the saved settings, and OK saves them back.
 * Separate buttons save settings to, or load them from, a file the user picks. The action calls
 * initialize with fresh per-code counts before each display and reads the getters only after isOK
 * returns true.
 */
package ixdefen.main.dm;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;

/**
 * ３次元化(一括：面・線) の ダイアログ
 */
class To3DBatchDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName serves as the title, as the heading of warning messages and, together with
	 * classNameAction, as the key for DialogInit.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Cleared by initialize and Cancel, and set only by OK after checkValid passes.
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
	private final ButtonGroup buttonGroupObject = new ButtonGroup();
	private final JPanel jPanelObject = new JPanel();
	private final JRadioButton jRadioButtonObjectAll = new JRadioButton("すべて");
	private final JRadioButton jRadioButtonObjectClassCode = new JRadioButton("分類コードで指定");
	private final JCheckBox jCheckBoxFigure99 = new JCheckBox("図形区分99も対象にする");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupRefer = new ButtonGroup();
	private final JPanel jPanelRefer = new JPanel();
	private final JRadioButton jRadioButtonReferContour = new JRadioButton("等高線");
	private final JRadioButton jRadioButtonReferAll = new JRadioButton("３次元の面・線すべて");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupOuter = new ButtonGroup();
	private final JPanel jPanelOuter = new JPanel();
	private final JRadioButton jRadioButtonOuterNear = new JRadioButton("最も近い交点の標高");
	private final JRadioButton jRadioButtonOuterTin = new JRadioButton("TIN上の標高");
	private final JRadioButton jRadioButtonOuterSlope = new JRadioButton("同じ勾配で延長");
	private final JRadioButton jRadioButtonOuterNone = new JRadioButton("未定義(-999)のまま");
	private final JCheckBox jCheckBoxTinOnly = new JCheckBox("線と交わらない面・線はTIN上の標高で３次元化する");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxListConfirm = new JCheckBox("３次元化した面・線を確認リストに表示する");
	/**
	 * Enabled only while "specify by class code" is selected (see updateEnabled).
	 */
	private final JButton jButtonSelectClassCode = new JButton("選択...");
	/** 分類コードの選択画面 */
	private final ElemSelectDialog elemSelectDialog;
	/** 分類コードごとの２次元の面・線の数 */
	private int[] count2D = new int[10000];
	/** 分類コードごとの標高が未定義の面・線の数 */
	private int[] countUndef = new int[10000];
	/** 拡張DMか */
	private boolean isExtendDm;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	To3DBatchDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// The selection dialog is built once and kept, so its selection lasts for the life of this
		// dialog.
		elemSelectDialog = new ElemSelectDialog(3, menuName);
		// If building the components fails, the stack trace is printed and construction goes on
		// with whatever was set up.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads the default settings file over the defaults set in jbInit. The count arrays are
		// still placeholders here, so the selection dialog shows zero counts until initialize is
		// called.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after OK or Cancel disposes the
		// dialog.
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
				// Uses the same help key as the action's "no DM data" message.
				DialogHelp.processHelp("To3DBatchDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelObject.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupObject.add(jRadioButtonObjectAll);
		jPanelObject.add(jRadioButtonObjectAll);
		// Each default selection set here can be overridden by the saved settings that updateIni
		// reads afterwards.
		jRadioButtonObjectAll.setSelected(true);
		buttonGroupObject.add(jRadioButtonObjectClassCode);
		jPanelObject.add(jRadioButtonObjectClassCode);
		jPanelObject.add(jButtonSelectClassCode);
		// Opens the shared selection dialog over the main frame. Choices made there stay in it
		// until read by getSelectedCode.
		jButtonSelectClassCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				elemSelectDialog.setLocationToCenter(appMediator.getLandFrame());
				elemSelectDialog.setVisible(true);
			}
		});
		// A single listener is shared by both target radio buttons, so the select button follows
		// whichever is chosen.
		java.awt.event.ActionListener updateEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonObjectAll.addActionListener(updateEnabled);
		jRadioButtonObjectClassCode.addActionListener(updateEnabled);
		jPanelSection0.setBorder(new TitledBorder(null, "対象(２次元または標高が未定義の面・線)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelObject);
		jPanelSection0.add(jCheckBoxFigure99);
		jPanelCenter.add(jPanelSection0);
		jPanelRefer.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupRefer.add(jRadioButtonReferContour);
		jPanelRefer.add(jRadioButtonReferContour);
		jRadioButtonReferContour.setSelected(true);
		buttonGroupRefer.add(jRadioButtonReferAll);
		jPanelRefer.add(jRadioButtonReferAll);
		jPanelSection1.setBorder(new TitledBorder(null, "標高を参照する３次元の線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelRefer);
		jPanelCenter.add(jPanelSection1);
		jPanelOuter.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupOuter.add(jRadioButtonOuterNear);
		jPanelOuter.add(jRadioButtonOuterNear);
		jRadioButtonOuterNear.setSelected(true);
		buttonGroupOuter.add(jRadioButtonOuterTin);
		jPanelOuter.add(jRadioButtonOuterTin);
		buttonGroupOuter.add(jRadioButtonOuterSlope);
		jPanelOuter.add(jRadioButtonOuterSlope);
		buttonGroupOuter.add(jRadioButtonOuterNone);
		jPanelOuter.add(jRadioButtonOuterNone);
		// The TIN fallback is on by default.
		jCheckBoxTinOnly.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "最初と最後の交点より外の頂点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelOuter);
		jPanelSection2.add(jCheckBoxTinOnly);
		jPanelCenter.add(jPanelSection2);
		jCheckBoxListConfirm.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "確認", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxListConfirm);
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
		// A new DialogInit is made on each call and keyed by menu name and action class name, so
		// reads and writes use the same section.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the application's default settings file. Otherwise errors are
			// reported through the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same call either loads or stores each control depending on isRead. The key strings
		// must match between saving and loading.
		dialogInit.updateIni(jRadioButtonObjectAll, "jRadioButtonObjectAll", isRead);
		dialogInit.updateIni(jRadioButtonObjectClassCode, "jRadioButtonObjectClassCode", isRead);
		dialogInit.updateIni(jCheckBoxFigure99, "jCheckBoxFigure99", isRead);
		dialogInit.updateIni(jRadioButtonReferContour, "jRadioButtonReferContour", isRead);
		dialogInit.updateIni(jRadioButtonReferAll, "jRadioButtonReferAll", isRead);
		dialogInit.updateIni(jRadioButtonOuterNear, "jRadioButtonOuterNear", isRead);
		dialogInit.updateIni(jRadioButtonOuterTin, "jRadioButtonOuterTin", isRead);
		dialogInit.updateIni(jRadioButtonOuterSlope, "jRadioButtonOuterSlope", isRead);
		dialogInit.updateIni(jRadioButtonOuterNone, "jRadioButtonOuterNone", isRead);
		dialogInit.updateIni(jCheckBoxTinOnly, "jCheckBoxTinOnly", isRead);
		dialogInit.updateIni(jCheckBoxListConfirm, "jCheckBoxListConfirm", isRead);
		boolean[] selectedCodes = new boolean[10000];
		if (isRead) {
			// On read, the saved codes are loaded under "DM" and the selection dialog is rebuilt
			// with them and the current counts. updateEnabled then runs because the target radio
			// buttons may have changed.
			dialogInit.updateIni(selectedCodes, "DM", true);
			elemSelectDialog.initialize(count2D, countUndef, selectedCodes, isExtendDm);
			elemSelectDialog.pack();
			updateEnabled();
		} else if (getSelectedCode(selectedCodes) > 0) {
			dialogInit.updateIni(selectedCodes, "DM", false);
		}
		// Writing happens only after every value has been put into dialogInit.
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
	 * @param count2D 分類コードごとの２次元の面・線の数
	 * @param countUndef 分類コードごとの標高が未定義の面・線の数
	 * @param isExtendDm 拡張DMか
	 */
	void initialize(int[] count2D, int[] countUndef, boolean isExtendDm) {
		this.count2D = count2D;
		this.countUndef = countUndef;
		this.isExtendDm = isExtendDm;
		// The current selection is read out first and passed back in, so reinitializing with new
		// counts keeps the codes the user chose before.
		boolean[] selectedCodes = new boolean[10000];
		getSelectedCode(selectedCodes);
		elemSelectDialog.initialize(count2D, countUndef, selectedCodes, isExtendDm);
		elemSelectDialog.pack();
		updateEnabled();
		// Reset so that closing the window without pressing OK reports false.
		isOK = false;
	}

	/** 分類コードの選択ボタンは「分類コードで指定」のときだけ使える */
	private void updateEnabled() {
		jButtonSelectClassCode.setEnabled(jRadioButtonObjectClassCode.isSelected());
	}

	/**
	 * 選択された分類コード
	 * @param selectedCodes 選択された分類コードをtrueにする (添字が分類コード)
	 * @return 選択された分類コードの数
	 */
	int getSelectedCode(boolean[] selectedCodes) {
		// Fills the array with true at each selected code's index and returns how many codes are
		// selected.
		return elemSelectDialog.getSelectedCode(selectedCodes);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * すべて の場合true
	 * @return boolean
	 */
	boolean isObjectAll() {
		return jRadioButtonObjectAll.isSelected();
	}

	/**
	 * 分類コードで指定 の場合true
	 * @return boolean
	 */
	boolean isObjectClassCode() {
		return jRadioButtonObjectClassCode.isSelected();
	}

	/**
	 * 図形区分99も対象にする の場合true
	 * @return boolean
	 */
	boolean isFigure99() {
		return jCheckBoxFigure99.isSelected();
	}

	/**
	 * 等高線 の場合true
	 * @return boolean
	 */
	boolean isReferContour() {
		return jRadioButtonReferContour.isSelected();
	}

	/**
	 * ３次元の面・線すべて の場合true
	 * @return boolean
	 */
	boolean isReferAll() {
		return jRadioButtonReferAll.isSelected();
	}

	/**
	 * 最も近い交点の標高 の場合true
	 * @return boolean
	 */
	boolean isOuterNear() {
		return jRadioButtonOuterNear.isSelected();
	}

	/**
	 * TIN上の標高 の場合true
	 * @return boolean
	 */
	boolean isOuterTin() {
		return jRadioButtonOuterTin.isSelected();
	}

	/**
	 * 同じ勾配で延長 の場合true
	 * @return boolean
	 */
	boolean isOuterSlope() {
		return jRadioButtonOuterSlope.isSelected();
	}

	/**
	 * 未定義(-999)のまま の場合true
	 * @return boolean
	 */
	boolean isOuterNone() {
		return jRadioButtonOuterNone.isSelected();
	}

	/**
	 * 線と交わらない面・線はTIN上の標高で３次元化する の場合true
	 * @return boolean
	 */
	boolean isTinOnly() {
		return jCheckBoxTinOnly.isSelected();
	}

	/**
	 * ３次元化した面・線を確認リストに表示する の場合true
	 * @return boolean
	 */
	boolean isListConfirm() {
		return jCheckBoxListConfirm.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Choosing class codes while none are selected shows a warning and keeps the dialog open.
		if (jRadioButtonObjectClassCode.isSelected() && elemSelectDialog.getSelectedCount() <= 0) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100,50) sized 800x600 and dialog 300x200 gives (100+250, 50+200) =
		// (350,250). Each coordinate is then clamped to the range from 0 to the screen size minus
		// the dialog size.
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
		// Saves the current choices to the default settings file, so the next construction starts
		// from them.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait. The control states stay readable through the getters
		// afterwards.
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
		// A null file means no file was chosen, and nothing is written.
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
			// Loading a file overwrites the controls and the class-code selection, just as at
			// construction.
			updateIni(true, file);
		}
	}
}
