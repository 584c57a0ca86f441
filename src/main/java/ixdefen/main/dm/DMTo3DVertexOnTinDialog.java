/*
 * Collects the settings for a batch step that works on the vertices of faces and lines: a set of
 * class codes and a lower and upper Z range in metres. The constructor builds the components,
 * loads the last saved settings through updateIni and packs. The caller then shows the modal
 * dialog and, once it closes, reads isOK, getClassCode and getElevation. The class-code choice
 * lives in a separate ElemSelectDialog built from classCount and extendDm, and initialize may
 * replace both between showings. The OK, save and open buttons all go through updateIni, which
 * ties each field to a named key so that reading and writing use one list.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ３次元化(一括：面・線の頂点) の ダイアログ
 */
class DMTo3DVertexOnTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element count per class code, handed to ElemSelectDialog each time the selection list is
	 * built; initialize may swap it for a newer array.
	 */
	private int[] classCount;
	private boolean extendDm;

	/**
	 * Set only by a successful OK and cleared by cancel and by initialize, so the caller can tell
	 * how the dialog was closed.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Holds the class-code selection; it stays null until updateIni reads settings, and every
	 * settings read replaces it with a new instance.
	 */
	private ElemSelectDialog elemSelectDialogClass;
	private final JButton jButtonSelectClass = new JButton("選択...");
	private final JPanel jPanelCodesClass = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "対象とするZ値の範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldElevationMin = new JTextField();
	private final JPanel jPanelElevationMin = new JPanel();
	private final JLabel jLabelElevationMin = new JLabel("下限 ");
	private final JTextField jTextFieldElevationMax = new JTextField();
	private final JPanel jPanelElevationMax = new JPanel();
	private final JLabel jLabelElevationMax = new JLabel("上限 ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCount 分類コードごとの要素数
	 * @param extendDm 拡張DMの場合true
	 * @param appMediator AppMediator
	 */
	DMTo3DVertexOnTinDialog(String menuName, int[] classCount, boolean extendDm, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.classCount = classCount;
		this.extendDm = extendDm;
		// jbInit must run before updateIni, because reading settings writes into the components it
		// lays out; a failure here is only printed and construction goes on.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// Packing after the settings are loaded sizes the dialog for the restored values.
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
				DialogHelp.processHelp("DMTo3DVertexOnTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Zero rows lets the grid add rows as needed while keeping two columns, so the label sits
		// beside the button.
		jPanelCodesClass.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesClass.add(new JLabel("分類コード"));
		jPanelCodesClass.add(jButtonSelectClass);
		jButtonSelectClass.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectClass();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesClass);
		jPanelElevationMin.setLayout(new BorderLayout(0, 0));
		jPanelElevationMin.add(jLabelElevationMin, BorderLayout.WEST);
		jPanelElevationMin.add(jTextFieldElevationMin, BorderLayout.CENTER);
		jPanelElevationMin.add(new JLabel(" m"), BorderLayout.EAST);
		// These defaults are in place before the constructor calls updateIni, so any value it
		// loads is applied on top of them.
		jTextFieldElevationMin.setText("-999.0");
		jTextFieldElevationMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelElevationMax.setLayout(new BorderLayout(0, 0));
		jPanelElevationMax.add(jLabelElevationMax, BorderLayout.WEST);
		jPanelElevationMax.add(jTextFieldElevationMax, BorderLayout.CENTER);
		jPanelElevationMax.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldElevationMax.setText("9999.0");
		jTextFieldElevationMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelElevationMin);
		jPanelSection1.add(jPanelElevationMax);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping the height at the preferred height stops the vertical BoxLayout from stretching
		// the section, while the width may still grow; the glue added last takes the spare height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// One DialogInit serves both directions. When reading, the file is loaded first and the
		// key calls below then fill the components; when writing, the key calls collect the values
		// and the file is saved last. A null file means the default settings file; otherwise the
		// chosen path is used and the land report is passed along.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldElevationMin, "jTextFieldElevationMin", isRead);
		dialogInit.updateIni(jTextFieldElevationMax, "jTextFieldElevationMax", isRead);
		if (isRead) {
			// The index is the class code, so the array covers codes 0 to 9999; the loaded flags
			// seed a fresh ElemSelectDialog built from the current classCount and extendDm.
			boolean[] selectedClass = new boolean[10000];
			dialogInit.updateIni(selectedClass, "DMClass", true);
			elemSelectDialogClass = new ElemSelectDialog(0, getTitle());
			elemSelectDialogClass.initialize(classCount, null, selectedClass, extendDm);
			elemSelectDialogClass.pack();
			updateEnabled();
		} else {
			boolean[] selectedClass = new boolean[10000];
			// DMClass is written only when getClassCode returns more than zero, so an empty
			// selection, or one whose dialog was never built, adds no class entry to the saved
			// settings.
			if (getClassCode(selectedClass) > 0) {
				dialogInit.updateIni(selectedClass, "DMClass", false);
			}
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param classCount 分類コードごとの要素数
	 * @param extendDm 拡張DMの場合true
	 */
	void initialize(int[] classCount, boolean extendDm) {
		// Clearing the flag keeps a reused dialog from reporting the OK of an earlier showing; the
		// new classCount and extendDm take effect the next time processSelectClass builds the
		// list.
		isOK = false;
		this.classCount = classCount;
		this.extendDm = extendDm;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getClassCode(boolean[] selected) {
		// Before the selection dialog exists, no codes are marked and 0 is returned; otherwise the
		// flags are set in the caller's array, indexed by class code.
		if (elemSelectDialogClass == null) {
			return 0;
		}
		return elemSelectDialogClass.getSelectedCode(selected);
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// At least one class code must be chosen, then each Z bound must parse as a number; the
		// checks run in that order and the first failure ends them.
		if (true && (elemSelectDialogClass == null || elemSelectDialogClass.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "下限", jTextFieldElevationMin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "上限", jTextFieldElevationMax)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectClass() {
		// The current ticks are copied out first so that rebuilding the list from the present
		// classCount keeps them; on first use a new selection dialog starts with nothing ticked.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogClass != null) {
			elemSelectDialogClass.getSelectedCode(selected);
		} else {
			elemSelectDialogClass = new ElemSelectDialog(0, getTitle());
		}
		elemSelectDialogClass.initialize(classCount, null, selected, extendDm);
		elemSelectDialogClass.pack();

		elemSelectDialogClass.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogClass.setVisible(true);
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
		// The parent's top-left corner is moved by half the size difference, then clamped so the
		// dialog stays on screen. For example, a parent at (100, 50) sized 800 by 600 and a dialog
		// of 400 by 300 on a 1920 by 1080 screen gives (300, 200), which is within the limits. If
		// the dialog is wider than the screen, the upper limit turns negative and the left edge is
		// pinned at 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Settings are saved to the default file only after validation passes, so a rejected entry
		// leaves the dialog open and nothing is written.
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
		// Cancel writes no settings; typed values stay only in the components.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, and then nothing is saved.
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
			// Loading from a chosen file rebuilds the class selection as well as refilling the Z
			// fields, while the dialog stays open.
			updateIni(true, file);
		}
	}

	/**
	 * 対象とするZ値の範囲
	 * @return {下限, 上限} (メートル)
	 */
	double[] getElevation() {
		// Both texts are parsed on every call, so the result reflects the fields as they stand
		// when read; on the OK path, checkValid has already accepted them.
		return new double[] {StringUtil.parseDouble(jTextFieldElevationMin.getText()), StringUtil.parseDouble(jTextFieldElevationMax.getText())};
	}
}
