/*
 * Shows a modal options dialog for checking the endpoints of lines on adjacent sheets and hands
 * the chosen options back to the caller. The options are the target codes, which endpoint cases to
 * check, two distance limits in metres, list-only or connect, and whether figure 99 is skipped.
 * The constructor builds the components in jbInit and then loads the saved settings through
 * updateIni(true, …), which also creates the ElemSelectDialog that holds the code selection.
 * Before showing the dialog, the caller calls initialize; once it closes, the caller reads isOK
 * and the getters. OK validates, saves the settings to the default file and disposes the dialog,
 * while Save and Open use the same updateIni with a chosen file.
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
 * 図郭チェック2 の ダイアログ
 */
class DMSheetCheck2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the settings name given to every DialogInit, and as the title
	 * of the warning messages.
	 */
	private String menuName;
	/**
	 * Passed as the second argument to each DialogInit built in updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element counts per code, passed to ElemSelectDialog.initialize whenever the code list is
	 * built; initialize replaces them.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean extendDm;
	private JFrame jFrame;
	private int numFile;

	/**
	 * Set to true only by processButtonOk after checkValid passes, and set to false by initialize
	 * and Cancel, so closing the window by its frame leaves the false set by initialize.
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
	 * Stays null until updateIni(true, …) or processSelectTarget creates it; it keeps the chosen
	 * codes between openings of the select window.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll0 = new JRadioButton("データのあるすべての分類コード");
	private final JRadioButton jRadioButtonTargetSelect0 = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "隣接図郭の線の端点", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxCheckOutside = new JCheckBox("図郭線から離れている");
	private final JCheckBox jCheckBoxCheckBothOn = new JCheckBox("両端とも図郭上に一致");
	private final JCheckBox jCheckBoxCheckOneOn = new JCheckBox("片側だけ図郭上に一致");
	private final JCheckBox jCheckBoxCheckBothOut = new JCheckBox("両側とも図郭線から離れている");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "距離", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldDistanceSheet = new JTextField();
	private final JPanel jPanelDistanceSheet = new JPanel();
	private final JLabel jLabelDistanceSheet = new JLabel("図郭線からの距離 ");
	private final JTextField jTextFieldDistancePoint = new JTextField();
	private final JPanel jPanelDistancePoint = new JPanel();
	private final JLabel jLabelDistancePoint = new JLabel("端点の間の距離 ");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess0 = new JPanel();
	private final JRadioButton jRadioButtonProcessListup = new JRadioButton("リストアップのみ");
	private final JRadioButton jRadioButtonProcessConnect = new JRadioButton("端点を接続する");
	private final JCheckBox jCheckBoxIgnoreFigure99 = new JCheckBox("図形区分99は対象外");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param extendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMSheetCheck2Dialog(String menuName, int[] count2D, int[] count3D, boolean extendDm, File file, JFrame jFrame, AppMediator appMediator) {
		// The title is set first because updateIni passes getTitle() to the ElemSelectDialog it
		// creates.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.extendDm = extendDm;
		this.jFrame = jFrame;
		// A failure in jbInit is printed and swallowed, so construction continues with whatever
		// components were already set up.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit so that saved values overwrite the defaults set there; it also
		// creates elemSelectDialogTarget, and pack comes last so the sizes reflect the loaded
		// text.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible blocks the caller until dispose, so the caller can read isOK as
		// soon as setVisible returns.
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
				DialogHelp.processHelp("DMSheetCheck2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Every option control re-runs updateEnabled through this one listener; in this dialog,
		// only the target radio buttons change what updateEnabled sets.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonTargetAll0.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect0.addActionListener(listenerEnabled);
		jCheckBoxCheckOutside.addActionListener(listenerEnabled);
		jCheckBoxCheckBothOn.addActionListener(listenerEnabled);
		jCheckBoxCheckOneOn.addActionListener(listenerEnabled);
		jCheckBoxCheckBothOut.addActionListener(listenerEnabled);
		jRadioButtonProcessListup.addActionListener(listenerEnabled);
		jRadioButtonProcessConnect.addActionListener(listenerEnabled);
		jCheckBoxIgnoreFigure99.addActionListener(listenerEnabled);
		// Zero rows means the two columns wrap as needed; the empty panel fills the cell to the
		// right of "all", so the Select button sits beside the "select" radio button.
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget.add(jRadioButtonTargetAll0);
		jRadioButtonTargetAll0.setSelected(true);
		buttonGroupCodesTarget.add(jRadioButtonTargetSelect0);
		jPanelCodesTarget.add(jRadioButtonTargetAll0);
		jPanelCodesTarget.add(new JPanel());
		jPanelCodesTarget.add(jRadioButtonTargetSelect0);
		jPanelCodesTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget);
		// By default all four endpoint cases are checked, and a loaded settings file can replace
		// these.
		jCheckBoxCheckOutside.setSelected(true);
		jCheckBoxCheckBothOn.setSelected(true);
		jCheckBoxCheckOneOn.setSelected(true);
		jCheckBoxCheckBothOut.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxCheckOutside);
		jPanelSection1.add(jCheckBoxCheckBothOn);
		jPanelSection1.add(jCheckBoxCheckOneOn);
		jPanelSection1.add(jCheckBoxCheckBothOut);
		jPanelDistanceSheet.setLayout(new BorderLayout(0, 0));
		jPanelDistanceSheet.add(jLabelDistanceSheet, BorderLayout.WEST);
		jPanelDistanceSheet.add(jTextFieldDistanceSheet, BorderLayout.CENTER);
		jPanelDistanceSheet.add(new JLabel(" m"), BorderLayout.EAST);
		// The defaults are 0.5 m from the sheet line and 1.0 m between endpoints; the text stays
		// free-form until checkValid inspects it.
		jTextFieldDistanceSheet.setText("0.5");
		jTextFieldDistanceSheet.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDistancePoint.setLayout(new BorderLayout(0, 0));
		jPanelDistancePoint.add(jLabelDistancePoint, BorderLayout.WEST);
		jPanelDistancePoint.add(jTextFieldDistancePoint, BorderLayout.CENTER);
		jPanelDistancePoint.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldDistancePoint.setText("1.0");
		jTextFieldDistancePoint.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelDistanceSheet);
		jPanelSection2.add(jPanelDistancePoint);
		jPanelProcess0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessListup);
		jPanelProcess0.add(jRadioButtonProcessListup);
		jRadioButtonProcessListup.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessConnect);
		jPanelProcess0.add(jRadioButtonProcessConnect);
		jCheckBoxIgnoreFigure99.setSelected(true);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelProcess0);
		jPanelSection3.add(jCheckBoxIgnoreFigure99);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping the maximum height at the current preferred height stops BoxLayout from
		// stretching the sections, and the glue below takes the spare height. The preferred size
		// is read only after the children are added, so that it covers them.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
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
		// A fresh DialogInit is used on every call. Reading loads the default file or the given
		// file, pushes the values into the controls and then rebuilds the code selection. Writing
		// pulls the values out of the controls and then saves. The key names must match between
		// the two directions, or the saved values will not load.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call copies between the control and the key in the direction given by isRead, with
		// the key equal to the control's name.
		dialogInit.updateIni(jRadioButtonTargetAll0, "jRadioButtonTargetAll0", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect0, "jRadioButtonTargetSelect0", isRead);
		dialogInit.updateIni(jCheckBoxCheckOutside, "jCheckBoxCheckOutside", isRead);
		dialogInit.updateIni(jCheckBoxCheckBothOn, "jCheckBoxCheckBothOn", isRead);
		dialogInit.updateIni(jCheckBoxCheckOneOn, "jCheckBoxCheckOneOn", isRead);
		dialogInit.updateIni(jCheckBoxCheckBothOut, "jCheckBoxCheckBothOut", isRead);
		dialogInit.updateIni(jTextFieldDistanceSheet, "jTextFieldDistanceSheet", isRead);
		dialogInit.updateIni(jTextFieldDistancePoint, "jTextFieldDistancePoint", isRead);
		dialogInit.updateIni(jRadioButtonProcessListup, "jRadioButtonProcessListup", isRead);
		dialogInit.updateIni(jRadioButtonProcessConnect, "jRadioButtonProcessConnect", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreFigure99, "jCheckBoxIgnoreFigure99", isRead);
		if (isRead) {
			// The selection is read into a fresh array indexed by code, from 0 to 9999. A new
			// ElemSelectDialog replaces the old one, so opening a settings file discards the
			// current code selection; updateEnabled then matches the Select button to the loaded
			// radio button.
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget.initialize(count2D, count3D, selectedTarget, extendDm);
			elemSelectDialogTarget.pack();
			updateEnabled();
		} else {
			boolean[] selectedTarget = new boolean[10000];
			// The codes are written only when at least one is selected; with zero selected, this
			// call writes no DMTarget key.
			if (getSelectedCode(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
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
		// The Select button is enabled only while "specify by code" is chosen.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect0.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param numFile DMファイルの数
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param extendDm 拡張DMの場合true
	 */
	void initialize(int numFile, int[] count2D, int[] count3D, boolean extendDm) {
		// Called before each showing. The new counts are used only when the code list is next
		// rebuilt by the Select button, not by this call.
		isOK = false;
		this.numFile = numFile;
		this.count2D = count2D;
		this.count3D = count3D;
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
	 * データのあるすべての分類コード の場合true
	 * @return boolean
	 */
	boolean isTargetAll0() {
		return jRadioButtonTargetAll0.isSelected();
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCode(boolean[] selected) {
		// Before any code list exists, this returns 0 and leaves the array untouched.
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 図郭線から離れている の場合true
	 * @return boolean
	 */
	boolean isCheckOutside() {
		return jCheckBoxCheckOutside.isSelected();
	}

	/**
	 * 両端とも図郭上に一致 の場合true
	 * @return boolean
	 */
	boolean isCheckBothOn() {
		return jCheckBoxCheckBothOn.isSelected();
	}

	/**
	 * 片側だけ図郭上に一致 の場合true
	 * @return boolean
	 */
	boolean isCheckOneOn() {
		return jCheckBoxCheckOneOn.isSelected();
	}

	/**
	 * 両側とも図郭線から離れている の場合true
	 * @return boolean
	 */
	boolean isCheckBothOut() {
		return jCheckBoxCheckBothOut.isSelected();
	}

	/**
	 * 図郭線からの距離
	 * @return double
	 */
	double getDistanceSheet() {
		// The text is parsed as it stands; only when OK is pressed has checkValid already required
		// it to be a positive number.
		return StringUtil.parseDouble(jTextFieldDistanceSheet.getText());
	}

	/**
	 * 端点の間の距離
	 * @return double
	 */
	double getDistancePoint() {
		return StringUtil.parseDouble(jTextFieldDistancePoint.getText());
	}

	/**
	 * リストアップのみ の場合true
	 * @return boolean
	 */
	boolean isProcessListup() {
		return jRadioButtonProcessListup.isSelected();
	}

	/**
	 * 図形区分99は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnoreFigure99() {
		return jCheckBoxIgnoreFigure99.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so that field's warning is the
		// only one shown. Choosing select mode with no code picked counts as a failure.
		if (jRadioButtonTargetSelect0.isSelected() && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Both distances must pass SwingUtil.checkPositiveDouble before OK can close the dialog.
		if (!SwingUtil.checkPositiveDouble(menuName, "図郭線からの距離", jTextFieldDistanceSheet)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "端点の間の距離", jTextFieldDistancePoint)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// The current picks are copied into a fresh array, and the list is then rebuilt with the
		// latest counts from initialize, so the counts are refreshed while the picks are kept. The
		// list is built empty the first time.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogTarget.initialize(count2D, count3D, selected, extendDm);
		elemSelectDialogTarget.pack();

		// The code list is centred on the frame from appMediator, not on this dialog.
		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The point is the parent's origin shifted by half the size difference, then clamped to
		// the screen. For example, a parent at (100,50) sized 800×600 with a 400×300 dialog gives
		// (300,200); the same parent at x=1700 on a 1920-wide screen gives 1900, clamped to 1520.
		// A dialog wider than the screen gets x=0.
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
		// An invalid input leaves the dialog open. Valid settings are saved to the default file
		// before isOK is set, so the next construction starts from them.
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
		// Cancel saves nothing, so the default settings file keeps its earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Only a non-null file is written; the default settings file is not touched here.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces every control value and rebuilds the code selection from the file.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
