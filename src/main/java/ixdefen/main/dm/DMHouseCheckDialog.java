/*
 * Modal dialog that collects options for a building check. It can list faces and lines inside
 * buildings, list building elevation differences on a TIN against a tolerance for building codes
 * or chosen classification codes, and list corners by vertex angle between a minimum and maximum.
 * It also sets report and OK-list output. The constructor builds the layout in jbInit, then loads
 * saved settings with updateIni(true, ...), which creates the ElemSelectDialog holding the chosen
 * codes. isTin is false until initialize sets it, so the elevation section stays disabled until
 * then. initialize also clears isOK and swaps the three per-code count arrays. OK validates only
 * the sections that are active, saves settings to the default file and sets isOK; Cancel only
 * clears it.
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
 * 建物チェック の ダイアログ
 */
class DMHouseCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * count2D, count3DUndef and count3DValid are always passed together to the selection dialog;
	 * initialize replaces all three.
	 */
	private int[] count2D;
	private int[] count3DUndef;
	private int[] count3DValid;
	private boolean isExtendDm;
	private JFrame jFrame;
	/**
	 * Only initialize sets this. It gates every elevation control in updateEnabled and every
	 * elevation rule in checkValid.
	 */
	private boolean isTin;

	/**
	 * True only after processButtonOk passes validation and saves settings; initialize and Cancel
	 * reset it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "建物の内側", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxCheckInsideFigure = new JCheckBox("建物の内側の面・線をリストアップする");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "TIN上での標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxCheckElevationDiff = new JCheckBox("建物のTIN上での標高差をリストアップする");
	private final JTextField jTextFieldTolerance = new JTextField();
	private final JPanel jPanelTolerance = new JPanel();
	private final JLabel jLabelTolerance = new JLabel("標高差の許容値 ");
	/**
	 * Recreated on every settings read, so loading a file discards the earlier selection dialog.
	 */
	private ElemSelectDialog elemSelectDialogCode;
	private final JButton jButtonSelectCode = new JButton("選択...");
	private final JPanel jPanelCodesCode = new JPanel();
	private final ButtonGroup buttonGroupCodesCode = new ButtonGroup();
	private final JRadioButton jRadioButtonUseHouse = new JRadioButton("建物(3001～3004)");
	private final JRadioButton jRadioButtonUseCodeList = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "頂点上の角度", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxCheckAngle = new JCheckBox("頂点上の角度で角をリストアップする");
	private final JTextField jTextFieldAngleMin = new JTextField();
	private final JPanel jPanelAngleMin = new JPanel();
	private final JLabel jLabelAngleMin = new JLabel("最小角度 ");
	private final JTextField jTextFieldAngleMax = new JTextField();
	private final JPanel jPanelAngleMax = new JPanel();
	private final JLabel jLabelAngleMax = new JLabel("最大角度 ");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの2次元の線の数
	 * @param count3DUndef 分類コードごとの標高未定(Z=-999)の3次元の線の数
	 * @param count3DValid 分類コードごとの標高のある3次元の線の数
	 * @param isExtendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMHouseCheckDialog(String menuName, int[] count2D, int[] count3DUndef, int[] count3DValid, boolean isExtendDm, File file, JFrame jFrame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3DUndef = count3DUndef;
		this.count3DValid = count3DValid;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		try {
			// A failure is only printed, and settings are still loaded afterwards.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings load after jbInit so saved values override the defaults set there, such as the
		// 1.0 tolerance and the 80/100 angles.
		updateIni(true, file);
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
				DialogHelp.processHelp("DMHouseCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Every checkbox and radio that updateEnabled depends on re-runs it when clicked.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxCheckInsideFigure.addActionListener(listenerEnabled);
		jCheckBoxCheckElevationDiff.addActionListener(listenerEnabled);
		jRadioButtonUseHouse.addActionListener(listenerEnabled);
		jRadioButtonUseCodeList.addActionListener(listenerEnabled);
		jCheckBoxCheckAngle.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		jCheckBoxCheckInsideFigure.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCheckInsideFigure);
		jPanelTolerance.setLayout(new BorderLayout(0, 0));
		jPanelTolerance.add(jLabelTolerance, BorderLayout.WEST);
		jPanelTolerance.add(jTextFieldTolerance, BorderLayout.CENTER);
		jPanelTolerance.add(new JLabel(" m"), BorderLayout.EAST);
		// Default tolerance in metres, used until settings override it.
		jTextFieldTolerance.setText("1.0");
		jTextFieldTolerance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCodesCode.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesCode.add(jRadioButtonUseHouse);
		jRadioButtonUseHouse.setSelected(true);
		buttonGroupCodesCode.add(jRadioButtonUseCodeList);
		jPanelCodesCode.add(jRadioButtonUseHouse);
		// Filler cell so the select button sits beside the "specify by code" radio in the
		// two-column grid.
		jPanelCodesCode.add(new JPanel());
		jPanelCodesCode.add(jRadioButtonUseCodeList);
		jPanelCodesCode.add(jButtonSelectCode);
		jButtonSelectCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectCode();
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxCheckElevationDiff);
		jPanelSection1.add(jPanelTolerance);
		jPanelSection1.add(jPanelCodesCode);
		jCheckBoxCheckAngle.setSelected(true);
		jPanelAngleMin.setLayout(new BorderLayout(0, 0));
		jPanelAngleMin.add(jLabelAngleMin, BorderLayout.WEST);
		jPanelAngleMin.add(jTextFieldAngleMin, BorderLayout.CENTER);
		jPanelAngleMin.add(new JLabel(" 度"), BorderLayout.EAST);
		// Default angle range of 80 to 100 degrees, which settings may override.
		jTextFieldAngleMin.setText("80.0");
		jTextFieldAngleMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAngleMax.setLayout(new BorderLayout(0, 0));
		jPanelAngleMax.add(jLabelAngleMax, BorderLayout.WEST);
		jPanelAngleMax.add(jTextFieldAngleMax, BorderLayout.CENTER);
		jPanelAngleMax.add(new JLabel(" 度"), BorderLayout.EAST);
		jTextFieldAngleMax.setText("100.0");
		jTextFieldAngleMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxCheckAngle);
		jPanelSection2.add(jPanelAngleMin);
		jPanelSection2.add(jPanelAngleMax);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
		jPanelSection3.add(jPanelOkListCsv);
		// A one-cell grid holds a single vertical column, so the column fills the dialog's center
		// area.
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height stops BoxLayout from
		// stretching sections when the dialog is taller. This must run after the section is filled
		// so the preferred height is final.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		// The glue takes up any spare vertical space below the last section.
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
		// A fresh DialogInit is made on every call; a null file means the default settings file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same keys and order serve both reading and writing, and isRead picks the direction.
		// A new control needs a line here with a unique key.
		dialogInit.updateIni(jCheckBoxCheckInsideFigure, "jCheckBoxCheckInsideFigure", isRead);
		dialogInit.updateIni(jCheckBoxCheckElevationDiff, "jCheckBoxCheckElevationDiff", isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
		dialogInit.updateIni(jRadioButtonUseHouse, "jRadioButtonUseHouse", isRead);
		dialogInit.updateIni(jRadioButtonUseCodeList, "jRadioButtonUseCodeList", isRead);
		dialogInit.updateIni(jCheckBoxCheckAngle, "jCheckBoxCheckAngle", isRead);
		dialogInit.updateIni(jTextFieldAngleMin, "jTextFieldAngleMin", isRead);
		dialogInit.updateIni(jTextFieldAngleMax, "jTextFieldAngleMax", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// The index is the classification code, so codes 0 to 9999 fit; the array is filled
			// from the "DMCode" entry.
			boolean[] selectedCode = new boolean[10000];
			dialogInit.updateIni(selectedCode, "DMCode", true);
			// A new selection dialog is built with 4 and seeded with the loaded flags and the
			// current counts. updateEnabled then applies the loaded checkbox and radio states.
			elemSelectDialogCode = new ElemSelectDialog(4, getTitle());
			elemSelectDialogCode.initialize(count2D, count3DUndef, count3DValid, selectedCode, isExtendDm);
			elemSelectDialogCode.pack();
			updateEnabled();
		} else {
			boolean[] selectedCode = new boolean[10000];
			// Nothing is written under "DMCode" when getSelectedCode reports 0.
			if (getSelectedCode(selectedCode) > 0) {
				dialogInit.updateIni(selectedCode, "DMCode", false);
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
		// Enabling forms a chain: isTin, then the elevation checkbox, then the tolerance and
		// radios, and the select button also needs the code-list radio. Example: isTin true,
		// elevation checked and house radio selected leave the tolerance enabled and the select
		// button disabled. The angle fields follow only the angle checkbox.
		jCheckBoxCheckElevationDiff.setEnabled(isTin);
		jTextFieldTolerance.setEnabled(isTin && jCheckBoxCheckElevationDiff.isSelected());
		jLabelTolerance.setEnabled(isTin && jCheckBoxCheckElevationDiff.isSelected());
		jButtonSelectCode.setEnabled(jRadioButtonUseCodeList.isSelected() && isTin && jCheckBoxCheckElevationDiff.isSelected());
		jRadioButtonUseHouse.setEnabled(isTin && jCheckBoxCheckElevationDiff.isSelected());
		jRadioButtonUseCodeList.setEnabled(isTin && jCheckBoxCheckElevationDiff.isSelected());
		jTextFieldAngleMin.setEnabled(jCheckBoxCheckAngle.isSelected());
		jLabelAngleMin.setEnabled(jCheckBoxCheckAngle.isSelected());
		jTextFieldAngleMax.setEnabled(jCheckBoxCheckAngle.isSelected());
		jLabelAngleMax.setEnabled(jCheckBoxCheckAngle.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param isTin TINがある場合true (TIN上での標高値のチェックが選べる)
	 * @param count2D 分類コードごとの2次元の線の数
	 * @param count3DUndef 分類コードごとの標高未定(Z=-999)の3次元の線の数
	 * @param count3DValid 分類コードごとの標高のある3次元の線の数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(boolean isTin, int[] count2D, int[] count3DUndef, int[] count3DValid, boolean isExtendDm) {
		// Clears the previous result. Setting isTin here is the only way to enable the elevation
		// section; new counts apply when the select button next rebuilds the list.
		isOK = false;
		this.isTin = isTin;
		this.count2D = count2D;
		this.count3DUndef = count3DUndef;
		this.count3DValid = count3DValid;
		this.isExtendDm = isExtendDm;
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
	 * 建物の内側の面・線をリストアップする の場合true
	 * @return boolean
	 */
	boolean isCheckInsideFigure() {
		return jCheckBoxCheckInsideFigure.isSelected();
	}

	/**
	 * 建物のTIN上での標高差をリストアップする の場合true
	 * @return boolean
	 */
	boolean isCheckElevationDiff() {
		return jCheckBoxCheckElevationDiff.isSelected();
	}

	/**
	 * 標高差の許容値
	 * @return double
	 */
	double getTolerance() {
		// checkValid checks this text only when isTin is true and the elevation check is on, so it
		// may not be a number otherwise.
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}

	/**
	 * 分類コードで指定 の場合true
	 * @return boolean
	 */
	boolean isUseCodeList() {
		return jRadioButtonUseCodeList.isSelected();
	}

	/**
	 * TIN上での標高値 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCode(boolean[] selected) {
		// Returns 0 before any selection dialog exists. Otherwise it fills selected, indexed by
		// code, and returns what ElemSelectDialog reports.
		if (elemSelectDialogCode == null) {
			return 0;
		}
		return elemSelectDialogCode.getSelectedCode(selected);
	}

	/**
	 * 頂点上の角度で角をリストアップする の場合true
	 * @return boolean
	 */
	boolean isCheckAngle() {
		return jCheckBoxCheckAngle.isSelected();
	}

	/**
	 * 最小角度
	 * @return double
	 */
	double getAngleMin() {
		// Checked as a number in checkValid only when the angle check is on.
		return StringUtil.parseDouble(jTextFieldAngleMin.getText());
	}

	/**
	 * 最大角度
	 * @return double
	 */
	double getAngleMax() {
		return StringUtil.parseDouble(jTextFieldAngleMax.getText());
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Rules apply only to active sections. Example: with isTin false, the tolerance and code
		// selection are skipped even if the loaded settings left the elevation checkbox on. With
		// TIN active, the tolerance must pass SwingUtil.checkPositiveDouble.
		if (isTin && jCheckBoxCheckElevationDiff.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "標高差の許容値", jTextFieldTolerance)) {
			return false;
		}
		// A code selection is required only when the elevation check is active and "specify by
		// code" is chosen; with the building radio, none is needed.
		if (isTin && jCheckBoxCheckElevationDiff.isSelected() && jRadioButtonUseCodeList.isSelected() && (elemSelectDialogCode == null || elemSelectDialogCode.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Each angle only has to pass SwingUtil.checkDouble, and only while the angle check is on.
		if (jCheckBoxCheckAngle.isSelected() && !SwingUtil.checkDouble(menuName, "最小角度", jTextFieldAngleMin)) {
			return false;
		}
		if (jCheckBoxCheckAngle.isSelected() && !SwingUtil.checkDouble(menuName, "最大角度", jTextFieldAngleMax)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectCode() {
		// Current flags are copied out first, so the rebuilt list reflects the current counts and
		// keeps earlier picks.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogCode != null) {
			elemSelectDialogCode.getSelectedCode(selected);
		} else {
			elemSelectDialogCode = new ElemSelectDialog(4, getTitle());
		}
		elemSelectDialogCode.initialize(count2D, count3DUndef, count3DValid, selected, isExtendDm);
		elemSelectDialogCode.pack();

		// Centered on the land frame from appMediator rather than on this dialog.
		elemSelectDialogCode.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogCode.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers over the parent using getSize, then clamps to the screen. Example: parent at
		// (100,50) sized 800x600 with a 400x300 dialog gives (300,200), which stays put on a
		// 1024x768 screen because 300 ≤ 624 and 200 ≤ 468.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// When the dialog is larger than the screen, the min goes negative and max pins the
		// coordinate to 0.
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
		// Saving to the default file before setting isOK means the next construction reloads these
		// choices.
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
		// A null result, such as a cancelled chooser, changes nothing.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading overwrites every control and rebuilds the selection dialog from the file's
		// "DMCode" flags.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
