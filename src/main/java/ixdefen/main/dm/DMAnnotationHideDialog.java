/*
 * A modal dialog that chooses which lines get the break classification and which annotations
 * supply the rectangles. The lines are either contours or a class-code selection, and the
 * annotations are either all of them or a class-code selection. Two ElemSelectDialog instances
 * hold the class-code selections and show the per-code counts that initialize passes in;
 * updateEnabled keeps each Select button usable only while its class-code radio button is chosen.
 * Settings are read from the default store when the dialog is built and saved there on OK, and
 * they can also be saved to or opened from a user-chosen file. The caller reads isOK and the
 * getters after setVisible returns.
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
 * 注記による間断区分 の ダイアログ
 */
class DMAnnotationHideDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set only by processButtonOk and cleared by Cancel and by initialize, so a window closed any
	 * other way reads as not OK.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonSelectLine = new JButton("選択...");
	/** 線の分類コードの選択画面 */
	private final ElemSelectDialog elemSelectDialogLine;
	/** 線の分類コードの選択画面に表示する要素の数 */
	private int[] countLine0 = new int[10000];
	/**
	 * Replaced together with countLine0 by initialize; until then the constructor's first
	 * updateIni builds the selection dialog from these freshly allocated arrays.
	 */
	private int[] countLine1 = new int[10000];
	private final JButton jButtonSelectAnnotation = new JButton("選択...");
	/** 注記の分類コードの選択画面 */
	private final ElemSelectDialog elemSelectDialogAnnotation;
	/** 注記の分類コードの選択画面に表示する要素の数 */
	private int[] countAnnotation0 = new int[10000];
	/**
	 * Like countLine1, this is replaced by initialize after the constructor has already used the
	 * initial array.
	 */
	private int[] countAnnotation1 = new int[10000];
	/** 拡張DMか */
	private boolean isExtendDm;
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupLine = new ButtonGroup();
	private final JPanel jPanelLine = new JPanel();
	private final JRadioButton jRadioButtonLineContour = new JRadioButton("等高線");
	private final JRadioButton jRadioButtonLineClassCode = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupAnnotation = new ButtonGroup();
	private final JPanel jPanelAnnotation = new JPanel();
	private final JRadioButton jRadioButtonAnnotationAll = new JRadioButton("すべての注記");
	private final JRadioButton jRadioButtonAnnotationClassCode = new JRadioButton("分類コードで指定");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMAnnotationHideDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The selection dialogs must exist before jbInit and updateIni run, because both use them.
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		elemSelectDialogLine = new ElemSelectDialog(3, menuName);
		elemSelectDialogAnnotation = new ElemSelectDialog(3, menuName);
		// Any exception from building the layout is only printed, so construction continues and
		// settings are still read.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit because it writes into the radio buttons and rebuilds the selection
		// dialogs; with file null it reads the default settings store.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible blocks the caller until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("DMAnnotationHideDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener for all four radio buttons keeps both Select buttons in step with
		// the current choice.
		java.awt.event.ActionListener updateEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelLine.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupLine.add(jRadioButtonLineContour);
		jPanelLine.add(jRadioButtonLineContour);
		// Contours is the default choice until stored settings override it.
		jRadioButtonLineContour.setSelected(true);
		buttonGroupLine.add(jRadioButtonLineClassCode);
		jPanelLine.add(jRadioButtonLineClassCode);
		jPanelLine.add(jButtonSelectLine);
		jButtonSelectLine.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Centred on the main frame each time it is opened, because the main frame may
				// have moved.
				elemSelectDialogLine.setLocationToCenter(appMediator.getLandFrame());
				elemSelectDialogLine.setVisible(true);
			}
		});
		jRadioButtonLineContour.addActionListener(updateEnabled);
		jRadioButtonLineClassCode.addActionListener(updateEnabled);
		jPanelSection0.setBorder(new TitledBorder(null, "間断区分を設定する線(間断区分が0の面・線)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelLine);
		jPanelCenter.add(jPanelSection0);
		jPanelAnnotation.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupAnnotation.add(jRadioButtonAnnotationAll);
		jPanelAnnotation.add(jRadioButtonAnnotationAll);
		jRadioButtonAnnotationAll.setSelected(true);
		buttonGroupAnnotation.add(jRadioButtonAnnotationClassCode);
		jPanelAnnotation.add(jRadioButtonAnnotationClassCode);
		jPanelAnnotation.add(jButtonSelectAnnotation);
		jButtonSelectAnnotation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				elemSelectDialogAnnotation.setLocationToCenter(appMediator.getLandFrame());
				elemSelectDialogAnnotation.setVisible(true);
			}
		});
		jRadioButtonAnnotationAll.addActionListener(updateEnabled);
		jRadioButtonAnnotationClassCode.addActionListener(updateEnabled);
		jPanelSection1.setBorder(new TitledBorder(null, "注記(この矩形の中の部分に間断区分1を設定する)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelAnnotation);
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
		// A new DialogInit on each call. On read it is filled from the store first and the calls
		// below copy its values into the controls; on write the same calls copy the controls into
		// it before saving.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both buttons of each group are stored under fixed keys, so these names must match
		// between saving and loading.
		dialogInit.updateIni(jRadioButtonLineContour, "jRadioButtonLineContour", isRead);
		dialogInit.updateIni(jRadioButtonLineClassCode, "jRadioButtonLineClassCode", isRead);
		dialogInit.updateIni(jRadioButtonAnnotationAll, "jRadioButtonAnnotationAll", isRead);
		dialogInit.updateIni(jRadioButtonAnnotationClassCode, "jRadioButtonAnnotationClassCode", isRead);
		boolean[] selected;
		if (isRead) {
			// Stored code selections rebuild each selection dialog with the current counts and
			// isExtendDm, and updateEnabled then syncs the Select buttons with the loaded radio
			// state.
			selected = new boolean[10000];
			dialogInit.updateIni(selected, "DMLine", true);
			elemSelectDialogLine.initialize(countLine0, countLine1, selected, isExtendDm);
			elemSelectDialogLine.pack();
			selected = new boolean[10000];
			dialogInit.updateIni(selected, "DMAnnotation", true);
			elemSelectDialogAnnotation.initialize(countAnnotation0, countAnnotation1, selected, isExtendDm);
			elemSelectDialogAnnotation.pack();
			updateEnabled();
		} else {
			selected = new boolean[10000];
			// A code list is written only when at least one code is selected; an empty selection
			// adds no DMLine or DMAnnotation entry.
			if (getSelectedCodeLine(selected) > 0) {
				dialogInit.updateIni(selected, "DMLine", false);
			}
			selected = new boolean[10000];
			if (getSelectedCodeAnnotation(selected) > 0) {
				dialogInit.updateIni(selected, "DMAnnotation", false);
			}
		}
		// Saving happens only after every value has been copied in above.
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
	 * @param countLine0 分類コードごとの面・線の数
	 * @param countLine1 分類コードごとの間断区分が0でない面・線の数
	 * @param countAnnotation0 分類コードごとの２次元の注記の数
	 * @param countAnnotation1 分類コードごとの３次元の注記の数
	 * @param isExtendDm 拡張DMか
	 */
	void initialize(int[] countLine0, int[] countLine1, int[] countAnnotation0, int[] countAnnotation1, boolean isExtendDm) {
		// Stored first because both selection dialogs are rebuilt with it below.
		this.isExtendDm = isExtendDm;
		this.countLine0 = countLine0;
		this.countLine1 = countLine1;
		// The current selection is read before the rebuild so the user's choices survive the new
		// counts.
		boolean[] selectedLine = new boolean[10000];
		getSelectedCodeLine(selectedLine);
		elemSelectDialogLine.initialize(countLine0, countLine1, selectedLine, isExtendDm);
		elemSelectDialogLine.pack();
		this.countAnnotation0 = countAnnotation0;
		this.countAnnotation1 = countAnnotation1;
		boolean[] selectedAnnotation = new boolean[10000];
		getSelectedCodeAnnotation(selectedAnnotation);
		elemSelectDialogAnnotation.initialize(countAnnotation0, countAnnotation1, selectedAnnotation, isExtendDm);
		elemSelectDialogAnnotation.pack();
		updateEnabled();
		// Cleared so that, unless OK is pressed during the next setVisible, isOK reports false.
		isOK = false;
	}

	/** 分類コードの選択ボタンは「分類コードで指定」のときだけ使える */
	private void updateEnabled() {
		jButtonSelectLine.setEnabled(jRadioButtonLineClassCode.isSelected());
		jButtonSelectAnnotation.setEnabled(jRadioButtonAnnotationClassCode.isSelected());
	}

	/**
	 * 選択された線の分類コード
	 * @param selectedCodes 選択された分類コードをtrueにする (添字が分類コード)
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodeLine(boolean[] selectedCodes) {
		return elemSelectDialogLine.getSelectedCode(selectedCodes);
	}
	/**
	 * 選択された注記の分類コード
	 * @param selectedCodes 選択された分類コードをtrueにする (添字が分類コード)
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodeAnnotation(boolean[] selectedCodes) {
		return elemSelectDialogAnnotation.getSelectedCode(selectedCodes);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 等高線 の場合true
	 * @return boolean
	 */
	boolean isLineContour() {
		return jRadioButtonLineContour.isSelected();
	}

	/**
	 * 分類コードで指定 の場合true
	 * @return boolean
	 */
	boolean isLineClassCode() {
		return jRadioButtonLineClassCode.isSelected();
	}

	/**
	 * すべての注記 の場合true
	 * @return boolean
	 */
	boolean isAnnotationAll() {
		return jRadioButtonAnnotationAll.isSelected();
	}

	/**
	 * 分類コードで指定 の場合true
	 * @return boolean
	 */
	boolean isAnnotationClassCode() {
		return jRadioButtonAnnotationClassCode.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Class-code mode with no code selected is rejected; in the other mode the selection is
		// ignored, so it may be empty.
		if (jRadioButtonLineClassCode.isSelected() && elemSelectDialogLine.getSelectedCount() <= 0) {
			JOptionPane.showMessageDialog(this, "線の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jRadioButtonAnnotationClassCode.isSelected() && elemSelectDialogAnnotation.getSelectedCount() <= 0) {
			JOptionPane.showMessageDialog(this, "注記の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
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
		// Offsets by half the size difference and then clamps to the screen. For example, a parent
		// at (100,50) sized 800x600 and a 400x300 dialog give (300,200); on a screen only 600
		// wide, x is clamped to 600-400=200. A dialog larger than the screen is pinned to 0.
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
		// The choices are saved to the default store before the flag is set, so the next run
		// starts from them.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller's setVisible.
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
			// A cancelled file chooser returns null and nothing is saved.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading from a file overwrites the radio buttons and code selections but keeps the
			// current counts.
			updateIni(true, file);
		}
	}
}
