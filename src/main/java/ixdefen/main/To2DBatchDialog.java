/*
 * Modal dialog that gathers the target and output options for converting DM elements to two
 * dimensions in a batch. The constructor sums the point, line and polygon counts for each class
 * code, builds the controls and then reads the stored settings. That read is also where the
 * class-code selector sub-dialog is created, so every later use of the selector depends on it. OK
 * checks that class-code mode has at least one code chosen, then saves, sets the flag and closes.
 * The caller reads the getters, passes a DMTo3DInfo to getOptions, and calls initialize with fresh
 * counts before showing the dialog again.
 */
package ixdefen.main;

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
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMTo3DInfo;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.util.DataTo3DInfo;

/**
 * ２次元化 の ダイアログ
 */
class To2DBatchDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK, and cleared by Cancel and initialize.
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
	private final JRadioButton jRadioButtonObjectAll = new JRadioButton("すべての要素");
	private final JRadioButton jRadioButtonObjectClassCode = new JRadioButton("分類コードで指定");
	/**
	 * Created only when updateIni reads settings, and replaced by a new instance each time
	 * settings are opened from a file. It holds the chosen class codes between showings.
	 */
	private ElemSelectDialog elemSelectDialogClassCode;
	private final JButton jButtonClassCode = new JButton("分類コード選択...");
	private final JPanel jPanelClassCode = new JPanel();
	private final ButtonGroup buttonGroupFigure99 = new ButtonGroup();
	private final JPanel jPanelFigure99 = new JPanel();
	private final JRadioButton jRadioButtonFigure99Exclude = new JRadioButton("図形区分99を除く");
	private final JRadioButton jRadioButtonFigure99Include = new JRadioButton("図形区分99を含む");
	private final JRadioButton jRadioButtonFigure99Only = new JRadioButton("図形区分99だけ");
	private final JCheckBox jCheckBoxOnlyPoint = new JCheckBox("点要素だけを対象にする");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxListConfirm = new JCheckBox("確認済みリストに要素毎に出す");
	/**
	 * The sum of points, lines and polygons for each class code, computed by setCounts and given
	 * to the selector as its counts.
	 */
	private int[] classCodeCountAll;
	private boolean isExtend;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCodeCount 分類コード毎の点の数
	 * @param classCodeCount3dL 分類コード毎の線の数
	 * @param classCodeCount3dP 分類コード毎の面の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 * @param appMediator AppMediator
	 */
	To2DBatchDialog(String menuName, int[] classCodeCount, int[] classCodeCount3dL, int[] classCodeCount3dP, boolean isExtend, JFrame frame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// setCounts and the isExtend assignment must come before updateIni, because the read
		// builds the selector from classCodeCountAll and isExtend.
		setCounts(classCodeCount, classCodeCount3dL, classCodeCount3dP);
		this.isExtend = isExtend;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored choices replace the defaults set there, and creates the
		// selector that the class code button, checkValid and getSelectedCode all use.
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
				DialogHelp.processHelp("To2DBatchDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row, with as many columns as there are buttons.
		jPanelObject.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupObject.add(jRadioButtonObjectAll);
		jPanelObject.add(jRadioButtonObjectAll);
		jRadioButtonObjectAll.setSelected(true);
		buttonGroupObject.add(jRadioButtonObjectClassCode);
		jPanelObject.add(jRadioButtonObjectClassCode);
		jPanelClassCode.setLayout(new BorderLayout(0, 0));
		jPanelClassCode.add(new JLabel("対象の分類コード "), BorderLayout.CENTER);
		jPanelClassCode.add(jButtonClassCode, BorderLayout.EAST);
		jButtonClassCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the selector's current selection into a fresh array and re-initializes
				// the selector with it. This applies counts or an isExtend value changed by
				// initialize since the last showing, without losing the chosen codes.
				boolean[] codes = new boolean[10000];
				elemSelectDialogClassCode.getSelectedCode(codes);
				elemSelectDialogClassCode.initialize(classCodeCountAll, null, codes, isExtend);
				elemSelectDialogClassCode.setLocationRelativeTo(To2DBatchDialog.this);
				elemSelectDialogClassCode.setVisible(true);
			}
		});
		jPanelFigure99.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFigure99.add(jRadioButtonFigure99Exclude);
		jPanelFigure99.add(jRadioButtonFigure99Exclude);
		jRadioButtonFigure99Exclude.setSelected(true);
		buttonGroupFigure99.add(jRadioButtonFigure99Include);
		jPanelFigure99.add(jRadioButtonFigure99Include);
		buttonGroupFigure99.add(jRadioButtonFigure99Only);
		jPanelFigure99.add(jRadioButtonFigure99Only);
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the object choice, the class code button, the figure 99 choice and the
		// point-only checkbox.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelObject);
		jPanelSection0.add(jPanelClassCode);
		jPanelSection0.add(jPanelFigure99);
		jPanelSection0.add(jCheckBoxOnlyPoint);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jCheckBoxListConfirm);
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonObjectAll, "jRadioButtonObjectAll", isRead);
		dialogInit.updateIni(jRadioButtonObjectClassCode, "jRadioButtonObjectClassCode", isRead);
		// On a write, the selector's choice is copied into this array before it is stored, and the
		// null test covers the case where no selector exists yet. On a read, the array starts all
		// false, the stored value is read into it, and it becomes the new selector's initial
		// selection.
		boolean[] codesClassCode = new boolean[10000];
		if (!isRead && elemSelectDialogClassCode != null) {
			elemSelectDialogClassCode.getSelectedCode(codesClassCode);
		}
		dialogInit.updateIni(codesClassCode, "elemSelectDialogClassCode", isRead);
		if (isRead) {
			// A read discards any previous selector and builds a new one, so the loaded codes
			// replace whatever was chosen in the old one.
			elemSelectDialogClassCode = new ElemSelectDialog(0, getTitle());
			elemSelectDialogClassCode.initialize(classCodeCountAll, null, codesClassCode, isExtend);
			elemSelectDialogClassCode.pack();
		}
		dialogInit.updateIni(jRadioButtonFigure99Exclude, "jRadioButtonFigure99Exclude", isRead);
		dialogInit.updateIni(jRadioButtonFigure99Include, "jRadioButtonFigure99Include", isRead);
		dialogInit.updateIni(jRadioButtonFigure99Only, "jRadioButtonFigure99Only", isRead);
		dialogInit.updateIni(jCheckBoxOnlyPoint, "jCheckBoxOnlyPoint", isRead);
		dialogInit.updateIni(jCheckBoxListConfirm, "jCheckBoxListConfirm", isRead);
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
	 * @param classCodeCount 分類コード毎の点の数
	 * @param classCodeCount3dL 分類コード毎の線の数
	 * @param classCodeCount3dP 分類コード毎の面の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 */
	void initialize(int[] classCodeCount, int[] classCodeCount3dL, int[] classCodeCount3dP, boolean isExtend, JFrame frame) {
		isOK = false;
		// The selector is not updated here; the new counts reach it the next time the class code
		// button is pressed.
		setCounts(classCodeCount, classCodeCount3dL, classCodeCount3dP);
		this.isExtend = isExtend;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * すべての要素 の場合true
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
	 * 対象の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getSelectedCode(boolean[] codes) {
		// Fills codes through the selector. checkValid treats a return value of 0 or less as no
		// code chosen.
		return elemSelectDialogClassCode.getSelectedCode(codes);
	}

	/**
	 * 図形区分99を除く の場合true
	 * @return boolean
	 */
	boolean isFigure99Exclude() {
		return jRadioButtonFigure99Exclude.isSelected();
	}

	/**
	 * 図形区分99を含む の場合true
	 * @return boolean
	 */
	boolean isFigure99Include() {
		return jRadioButtonFigure99Include.isSelected();
	}

	/**
	 * 図形区分99だけ の場合true
	 * @return boolean
	 */
	boolean isFigure99Only() {
		return jRadioButtonFigure99Only.isSelected();
	}

	/**
	 * 点要素だけを対象にする の場合true
	 * @return boolean
	 */
	boolean isOnlyPoint() {
		return jCheckBoxOnlyPoint.isSelected();
	}

	/**
	 * 確認済みリストに要素毎に出す の場合true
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
		// Only class-code mode is checked, since all-elements mode needs no codes. On a warning,
		// processButtonOk returns before saving, so the dialog stays open.
		if (jRadioButtonObjectClassCode.isSelected()) {
			boolean[] codes = new boolean[10000];
			if (elemSelectDialogClassCode.getSelectedCode(codes) <= 0) {
				appMediator.showWarningDialog(menuName, "分類コードが選択されていません");
				return false;
			}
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
		// Centres the dialog on the parent, then clamps it so it stays on screen. Example: a
		// parent at (0, 0) sized 1000x800 with a 400x300 dialog gives (300, 250).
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
		// The default settings are saved only after validation passes, so a rejected OK stores
		// nothing.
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
		// A null file means the chooser was dismissed.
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
			// Loading a file rebuilds the selector from the stored codes, as updateIni does on
			// every read.
			updateIni(true, file);
		}
	}

	/**
	 * 点・線・面の数を分類コード毎に合わせる
	 */
	private void setCounts(int[] countPoint, int[] countLine, int[] countPolygon) {
		// The result length comes from countPoint, so the line and polygon arrays must be at least
		// as long and none of them may be null. Example: at index 3, with 2 points, 1 line and 0
		// polygons, the total is 3.
		classCodeCountAll = new int[countPoint.length];
		for (int i = 0; i < classCodeCountAll.length; i++) {
			classCodeCountAll[i] = countPoint[i] + countLine[i] + countPolygon[i];
		}
	}

	/**
	 * 対象の指定を設定に入れる
	 * @param info 設定
	 */
	void getOptions(DMTo3DInfo info) {
		// Maps the radio choices onto option flags. INCLUDE_FIGURE99 is true for both Include and
		// Only, and ONLY_FIGURE99 is true only for Only. For example, "図形区分99だけ" sets both flags
		// true, while the default Exclude sets both false.
		info.setOption(DataTo3DInfo.OBJECT_ALL, jRadioButtonObjectAll.isSelected());
		info.setOption(DataTo3DInfo.OBJECT_CLASS_CODE, jRadioButtonObjectClassCode.isSelected());
		info.setOption(DataTo3DInfo.INCLUDE_FIGURE99, !jRadioButtonFigure99Exclude.isSelected());
		info.setOption(DataTo3DInfo.ONLY_FIGURE99, jRadioButtonFigure99Only.isSelected());
	}
}
