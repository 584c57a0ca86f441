/*
 * Modal settings dialog for contour checks. The left column holds the elevation, shape,
 * hidden-line and TIN options, and the right column holds other elements, places a contour should
 * pass, and output. Every control is stored through DialogInit under a fixed key. This includes a
 * 10000-entry class-code selection kept in a separate ElemSelectDialog, which is rebuilt each time
 * settings are read. initialize must be called before each showing to clear the OK flag, pass in
 * new code counts and enable or disable the TIN checks. After OK, the caller reads the getters,
 * and the numeric ones parse their text through StringUtil.
 */
package ixdefen.main;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 等高線チェック の ダイアログ
 */
class ContourCheckDmDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by a valid OK. initialize and Cancel clear it.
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
	private final JCheckBox jCheckBoxContourDiffElev = new JCheckBox("異なる標高値をもつ等高線");
	private final JCheckBox jCheckBoxContourFraction = new JCheckBox("標高値に端数がある等高線");
	private final JCheckBox jCheckBoxContourElevationCode = new JCheckBox("等高線の種類に合わない標高値");
	private final JCheckBox jCheckBoxContourZero = new JCheckBox("標高値が0の等高線");
	private final JCheckBox jCheckBoxContour999 = new JCheckBox("標高値が-999以下の等高線");
	/**
	 * Works with the two range fields below, which default to 0.0 and 4000.0 metres.
	 */
	private final JCheckBox jCheckBoxContourOut = new JCheckBox("標高値が次の範囲を外れる等高線");
	private final JTextField jTextFieldOutMin = new JTextField();
	private final JPanel jPanelOutMin = new JPanel();
	private final JTextField jTextFieldOutMax = new JTextField();
	private final JPanel jPanelOutMax = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxContourBranch = new JCheckBox("分岐する等高線");
	/**
	 * Uses the gap bounds below, which default to 0.0 and 1.0 metres.
	 */
	private final JCheckBox jCheckBoxTermDist = new JCheckBox("端点間の隙間");
	private final JTextField jTextFieldTermDistMin = new JTextField();
	private final JPanel jPanelTermDistMin = new JPanel();
	private final JTextField jTextFieldTermDistMax = new JTextField();
	private final JPanel jPanelTermDistMax = new JPanel();
	private final JCheckBox jCheckBoxTermConnectNear = new JCheckBox("近い端点を接合する");
	private final JCheckBox jCheckBoxTermConnectSame = new JCheckBox("接触する端点を接合する");
	/**
	 * Uses the angle field below, which defaults to 10 degrees.
	 */
	private final JCheckBox jCheckBoxAngle = new JCheckBox("次の角度以下の折れ");
	private final JTextField jTextFieldAngle = new JTextField();
	private final JPanel jPanelAngle = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxHiddenDiff = new JCheckBox("間断区分が異なる隣接等高線");
	private final JCheckBox jCheckBoxHiddenOff = new JCheckBox("他の要素と交わらない等高線の陰線");
	private final JCheckBox jCheckBoxHiddenAnnotation = new JCheckBox("注記も交わる要素とする");
	private final JCheckBox jCheckBoxHiddenClosed = new JCheckBox("閉じた等高線は除く");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxContourDirectionTin = new JCheckBox("等高線の向き(TIN)");
	private final JCheckBox jCheckBoxContourReverse = new JCheckBox("逆向きの等高線を反転する");
	private final JCheckBox jCheckBoxContourElevationTin = new JCheckBox("隣接する等高線の標高値(TIN)");
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxOverlapCheck = new JCheckBox("他の要素と重複する等高線");
	private final JCheckBox jCheckBoxOverlapSkipHidden = new JCheckBox("間断区分のある等高線は除く");
	/**
	 * Uses the gap bounds below, which default to 0.0 and 0.5 metres.
	 */
	private final JCheckBox jCheckBoxSpaceCheck = new JCheckBox("等高線以外の要素との隙間");
	private final JTextField jTextFieldSpaceMin = new JTextField();
	private final JPanel jPanelSpaceMin = new JPanel();
	private final JTextField jTextFieldSpaceMax = new JTextField();
	private final JPanel jPanelSpaceMax = new JPanel();
	private final JCheckBox jCheckBoxSpaceSheet = new JCheckBox("図郭線も対象にする");
	private final JCheckBox jCheckBoxContourOnRoad = new JCheckBox("真幅道路上にある等高線の端点");
	private final JCheckBox jCheckBoxRoadCreate = new JCheckBox("真幅道路の間に等高線を作成する");
	private final JTextField jTextFieldRoadDist = new JTextField();
	private final JPanel jPanelRoadDist = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxNoContour = new JCheckBox("等高線が通るべきところ");
	private final JTextField jTextFieldNoContourTolerance = new JTextField();
	private final JPanel jPanelNoContourTolerance = new JPanel();
	private final JCheckBox jCheckBoxNoContourAll = new JCheckBox("すべての線を対象にする");
	/**
	 * Created in updateIni on every read and never in jbInit. Because the constructor reads
	 * settings, it already exists when the constructor returns, and the button handler, checkValid
	 * and getSelectedCode depend on that.
	 */
	private ElemSelectDialog elemSelectDialogNoContour;
	private final JButton jButtonNoContour = new JButton("分類コード選択...");
	private final JPanel jPanelNoContour = new JPanel();
	private final JPanel jPanelSection6 = new JPanel();
	private final JCheckBox jCheckBoxSort = new JCheckBox("チェック済みリストを並べ替える");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();
	/**
	 * Line counts per class code, passed to the selection dialog each time it is opened or
	 * rebuilt. initialize replaces them for each showing.
	 */
	private int[] classCodeCount;
	private boolean isExtend;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCodeCount 分類コード毎の線の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 * @param appMediator AppMediator
	 */
	ContourCheckDmDialog(String menuName, int[] classCodeCount, boolean isExtend, JFrame frame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.classCodeCount = classCodeCount;
		this.isExtend = isExtend;
		// A failure while building the components is only printed, and the dialog still opens.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read after jbInit, so stored values can replace the defaults set there.
		// This read also creates the class-code selection dialog.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after dispose.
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
				DialogHelp.processHelp("ContourCheckDmDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two equal columns, each a vertical stack of titled sections.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn1);
		jPanelOutMin.setLayout(new BorderLayout(0, 0));
		jPanelOutMin.add(new JLabel("範囲の下限(m) "), BorderLayout.WEST);
		jPanelOutMin.add(jTextFieldOutMin, BorderLayout.CENTER);
		// Default text. The settings read in the constructor may replace it.
		jTextFieldOutMin.setText("0.0");
		jPanelOutMax.setLayout(new BorderLayout(0, 0));
		jPanelOutMax.add(new JLabel("範囲の上限(m) "), BorderLayout.WEST);
		jPanelOutMax.add(jTextFieldOutMax, BorderLayout.CENTER);
		jTextFieldOutMax.setText("4000.0");
		jPanelSection0.setBorder(new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows: six checkboxes, then the lower and upper range fields.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jCheckBoxContourDiffElev);
		jPanelSection0.add(jCheckBoxContourFraction);
		jPanelSection0.add(jCheckBoxContourElevationCode);
		jPanelSection0.add(jCheckBoxContourZero);
		jPanelSection0.add(jCheckBoxContour999);
		jPanelSection0.add(jCheckBoxContourOut);
		jPanelSection0.add(jPanelOutMin);
		jPanelSection0.add(jPanelOutMax);
		jPanelColumn0.add(jPanelSection0);
		jPanelTermDistMin.setLayout(new BorderLayout(0, 0));
		jPanelTermDistMin.add(new JLabel("隙間の下限(m) "), BorderLayout.WEST);
		jPanelTermDistMin.add(jTextFieldTermDistMin, BorderLayout.CENTER);
		jTextFieldTermDistMin.setText("0.0");
		jPanelTermDistMax.setLayout(new BorderLayout(0, 0));
		jPanelTermDistMax.add(new JLabel("隙間の上限(m) "), BorderLayout.WEST);
		jPanelTermDistMax.add(jTextFieldTermDistMax, BorderLayout.CENTER);
		jTextFieldTermDistMax.setText("1.0");
		jPanelAngle.setLayout(new BorderLayout(0, 0));
		jPanelAngle.add(new JLabel("角度(度) "), BorderLayout.WEST);
		jPanelAngle.add(jTextFieldAngle, BorderLayout.CENTER);
		jTextFieldAngle.setText("10.0");
		jPanelSection1.setBorder(new TitledBorder(null, "形状", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows: branch, gap check, two gap bounds, two joining options, angle check and
		// angle field.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jCheckBoxContourBranch);
		jPanelSection1.add(jCheckBoxTermDist);
		jPanelSection1.add(jPanelTermDistMin);
		jPanelSection1.add(jPanelTermDistMax);
		jPanelSection1.add(jCheckBoxTermConnectNear);
		jPanelSection1.add(jCheckBoxTermConnectSame);
		jPanelSection1.add(jCheckBoxAngle);
		jPanelSection1.add(jPanelAngle);
		jPanelColumn0.add(jPanelSection1);
		// Closed contours are left out of the hidden-line check by default.
		jCheckBoxHiddenClosed.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "間断区分", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxHiddenDiff);
		jPanelSection2.add(jCheckBoxHiddenOff);
		jPanelSection2.add(jCheckBoxHiddenAnnotation);
		jPanelSection2.add(jCheckBoxHiddenClosed);
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The three TIN options are enabled or disabled in initialize, depending on whether a TIN
		// exists.
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jCheckBoxContourDirectionTin);
		jPanelSection3.add(jCheckBoxContourReverse);
		jPanelSection3.add(jCheckBoxContourElevationTin);
		jPanelColumn0.add(jPanelSection3);
		// Contours with a hidden-line class are skipped in the overlap check by default.
		jCheckBoxOverlapSkipHidden.setSelected(true);
		jPanelSpaceMin.setLayout(new BorderLayout(0, 0));
		jPanelSpaceMin.add(new JLabel("隙間の下限(m) "), BorderLayout.WEST);
		jPanelSpaceMin.add(jTextFieldSpaceMin, BorderLayout.CENTER);
		jTextFieldSpaceMin.setText("0.0");
		jPanelSpaceMax.setLayout(new BorderLayout(0, 0));
		jPanelSpaceMax.add(new JLabel("隙間の上限(m) "), BorderLayout.WEST);
		jPanelSpaceMax.add(jTextFieldSpaceMax, BorderLayout.CENTER);
		jTextFieldSpaceMax.setText("0.5");
		jPanelRoadDist.setLayout(new BorderLayout(0, 0));
		jPanelRoadDist.add(new JLabel("作成する等高線の最大長(m) "), BorderLayout.WEST);
		jPanelRoadDist.add(jTextFieldRoadDist, BorderLayout.CENTER);
		jTextFieldRoadDist.setText("30.0");
		jPanelSection4.setBorder(new TitledBorder(null, "他の要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows, in the order the components are added below.
		jPanelSection4.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection4.add(jCheckBoxOverlapCheck);
		jPanelSection4.add(jCheckBoxOverlapSkipHidden);
		jPanelSection4.add(jCheckBoxSpaceCheck);
		jPanelSection4.add(jPanelSpaceMin);
		jPanelSection4.add(jPanelSpaceMax);
		jPanelSection4.add(jCheckBoxSpaceSheet);
		jPanelSection4.add(jCheckBoxContourOnRoad);
		jPanelSection4.add(jCheckBoxRoadCreate);
		jPanelSection4.add(jPanelRoadDist);
		jPanelColumn1.add(jPanelSection4);
		jPanelNoContourTolerance.setLayout(new BorderLayout(0, 0));
		jPanelNoContourTolerance.add(new JLabel("許容値(m) "), BorderLayout.WEST);
		jPanelNoContourTolerance.add(jTextFieldNoContourTolerance, BorderLayout.CENTER);
		jTextFieldNoContourTolerance.setText("0.5");
		// All lines are used by default, and the class-code selection matters only when this is
		// cleared.
		jCheckBoxNoContourAll.setSelected(true);
		jPanelNoContour.setLayout(new BorderLayout(0, 0));
		jPanelNoContour.add(new JLabel("対象の分類コード "), BorderLayout.CENTER);
		jPanelNoContour.add(jButtonNoContour, BorderLayout.EAST);
		jButtonNoContour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current selection is copied out first. The dialog is then reinitialised with
				// the latest code counts and that same selection, so counts passed in by
				// initialize show up while the user's choices are kept.
				boolean[] codes = new boolean[10000];
				elemSelectDialogNoContour.getSelectedCode(codes);
				elemSelectDialogNoContour.initialize(classCodeCount, null, codes, isExtend);
				elemSelectDialogNoContour.setLocationRelativeTo(ContourCheckDmDialog.this);
				elemSelectDialogNoContour.setVisible(true);
			}
		});
		jPanelSection5.setBorder(new TitledBorder(null, "等高線が通るべきところ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection5.add(jCheckBoxNoContour);
		jPanelSection5.add(jPanelNoContourTolerance);
		jPanelSection5.add(jCheckBoxNoContourAll);
		jPanelSection5.add(jPanelNoContour);
		jPanelColumn1.add(jPanelSection5);
		// Sorting the checked list is on by default.
		jCheckBoxSort.setSelected(true);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OK済みリスト(CSV 空欄で使わない) "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written straight into the text field, and the return value is
				// not used.
				DialogOpen.selectOpenCsv(true, jTextFieldOkListCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection6.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection6.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection6.add(jCheckBoxSort);
		jPanelSection6.add(jCheckBoxReport);
		jPanelSection6.add(jPanelOkListCsv);
		jPanelColumn1.add(jPanelSection6);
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
		dialogInit.updateIni(jCheckBoxContourDiffElev, "jCheckBoxContourDiffElev", isRead);
		dialogInit.updateIni(jCheckBoxContourFraction, "jCheckBoxContourFraction", isRead);
		dialogInit.updateIni(jCheckBoxContourElevationCode, "jCheckBoxContourElevationCode", isRead);
		dialogInit.updateIni(jCheckBoxContourZero, "jCheckBoxContourZero", isRead);
		dialogInit.updateIni(jCheckBoxContour999, "jCheckBoxContour999", isRead);
		dialogInit.updateIni(jCheckBoxContourOut, "jCheckBoxContourOut", isRead);
		dialogInit.updateIni(jTextFieldOutMin, "jTextFieldOutMin", isRead);
		dialogInit.updateIni(jTextFieldOutMax, "jTextFieldOutMax", isRead);
		dialogInit.updateIni(jCheckBoxContourBranch, "jCheckBoxContourBranch", isRead);
		dialogInit.updateIni(jCheckBoxTermDist, "jCheckBoxTermDist", isRead);
		dialogInit.updateIni(jTextFieldTermDistMin, "jTextFieldTermDistMin", isRead);
		dialogInit.updateIni(jTextFieldTermDistMax, "jTextFieldTermDistMax", isRead);
		dialogInit.updateIni(jCheckBoxTermConnectNear, "jCheckBoxTermConnectNear", isRead);
		dialogInit.updateIni(jCheckBoxTermConnectSame, "jCheckBoxTermConnectSame", isRead);
		dialogInit.updateIni(jCheckBoxAngle, "jCheckBoxAngle", isRead);
		dialogInit.updateIni(jTextFieldAngle, "jTextFieldAngle", isRead);
		dialogInit.updateIni(jCheckBoxHiddenDiff, "jCheckBoxHiddenDiff", isRead);
		dialogInit.updateIni(jCheckBoxHiddenOff, "jCheckBoxHiddenOff", isRead);
		dialogInit.updateIni(jCheckBoxHiddenAnnotation, "jCheckBoxHiddenAnnotation", isRead);
		dialogInit.updateIni(jCheckBoxHiddenClosed, "jCheckBoxHiddenClosed", isRead);
		dialogInit.updateIni(jCheckBoxContourDirectionTin, "jCheckBoxContourDirectionTin", isRead);
		dialogInit.updateIni(jCheckBoxContourReverse, "jCheckBoxContourReverse", isRead);
		dialogInit.updateIni(jCheckBoxContourElevationTin, "jCheckBoxContourElevationTin", isRead);
		dialogInit.updateIni(jCheckBoxOverlapCheck, "jCheckBoxOverlapCheck", isRead);
		dialogInit.updateIni(jCheckBoxOverlapSkipHidden, "jCheckBoxOverlapSkipHidden", isRead);
		dialogInit.updateIni(jCheckBoxSpaceCheck, "jCheckBoxSpaceCheck", isRead);
		dialogInit.updateIni(jTextFieldSpaceMin, "jTextFieldSpaceMin", isRead);
		dialogInit.updateIni(jTextFieldSpaceMax, "jTextFieldSpaceMax", isRead);
		dialogInit.updateIni(jCheckBoxSpaceSheet, "jCheckBoxSpaceSheet", isRead);
		dialogInit.updateIni(jCheckBoxContourOnRoad, "jCheckBoxContourOnRoad", isRead);
		dialogInit.updateIni(jCheckBoxRoadCreate, "jCheckBoxRoadCreate", isRead);
		dialogInit.updateIni(jTextFieldRoadDist, "jTextFieldRoadDist", isRead);
		dialogInit.updateIni(jCheckBoxNoContour, "jCheckBoxNoContour", isRead);
		dialogInit.updateIni(jTextFieldNoContourTolerance, "jTextFieldNoContourTolerance", isRead);
		dialogInit.updateIni(jCheckBoxNoContourAll, "jCheckBoxNoContourAll", isRead);
		// Same 10000 size as in the button handler and checkValid. When writing, it is filled from
		// the selection dialog. When reading, DialogInit fills it and it is then used to build a
		// new selection dialog.
		boolean[] codesNoContour = new boolean[10000];
		// The guard covers a write made before any read has created the dialog. In that case an
		// all-false selection is stored.
		if (!isRead && elemSelectDialogNoContour != null) {
			elemSelectDialogNoContour.getSelectedCode(codesNoContour);
		}
		dialogInit.updateIni(codesNoContour, "elemSelectDialogNoContour", isRead);
		if (isRead) {
			// Every read, including loading a file with the open button, replaces the selection
			// dialog with a new one built from the stored codes. Any unsaved change made in the
			// old dialog is lost.
			elemSelectDialogNoContour = new ElemSelectDialog(0, getTitle());
			elemSelectDialogNoContour.initialize(classCodeCount, null, codesNoContour, isExtend);
			elemSelectDialogNoContour.pack();
		}
		dialogInit.updateIni(jCheckBoxSort, "jCheckBoxSort", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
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
	 * @param tinExist TINがある場合true
	 * @param classCodeCount 分類コード毎の線の数
	 * @param isExtend 拡張DMの場合true
	 */
	void initialize(boolean tinExist, int[] classCodeCount, boolean isExtend) {
		// Called before each showing. Stale OK results are cleared, and the new counts and
		// extension flag are used the next time the code dialog opens.
		isOK = false;
		this.classCodeCount = classCodeCount;
		this.isExtend = isExtend;
		jCheckBoxContourDirectionTin.setEnabled(tinExist);
		jCheckBoxContourReverse.setEnabled(tinExist);
		jCheckBoxContourElevationTin.setEnabled(tinExist);
		// Without a TIN, the direction and elevation checks are cleared as well as disabled. Only
		// the reverse option keeps its selection while disabled.
		if (!tinExist) {
			jCheckBoxContourDirectionTin.setSelected(false);
			jCheckBoxContourElevationTin.setSelected(false);
		}
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 異なる標高値をもつ等高線 の場合true
	 * @return boolean
	 */
	boolean isContourDiffElev() {
		return jCheckBoxContourDiffElev.isSelected();
	}

	/**
	 * 標高値に端数がある等高線 の場合true
	 * @return boolean
	 */
	boolean isContourFraction() {
		return jCheckBoxContourFraction.isSelected();
	}

	/**
	 * 等高線の種類に合わない標高値 の場合true
	 * @return boolean
	 */
	boolean isContourElevationCode() {
		return jCheckBoxContourElevationCode.isSelected();
	}

	/**
	 * 標高値が0の等高線 の場合true
	 * @return boolean
	 */
	boolean isContourZero() {
		return jCheckBoxContourZero.isSelected();
	}

	/**
	 * 標高値が-999以下の等高線 の場合true
	 * @return boolean
	 */
	boolean isContour999() {
		return jCheckBoxContour999.isSelected();
	}

	/**
	 * 標高値が次の範囲を外れる等高線 の場合true
	 * @return boolean
	 */
	boolean isContourOut() {
		return jCheckBoxContourOut.isSelected();
	}

	/**
	 * 範囲の下限(m)
	 * @return double
	 */
	double getOutMin() {
		// Parses the field text. checkValid runs this field through checkDouble before OK can
		// succeed.
		return StringUtil.parseDouble(jTextFieldOutMin.getText());
	}

	/**
	 * 範囲の上限(m)
	 * @return double
	 */
	double getOutMax() {
		return StringUtil.parseDouble(jTextFieldOutMax.getText());
	}

	/**
	 * 分岐する等高線 の場合true
	 * @return boolean
	 */
	boolean isContourBranch() {
		return jCheckBoxContourBranch.isSelected();
	}

	/**
	 * 端点間の隙間 の場合true
	 * @return boolean
	 */
	boolean isTermDist() {
		return jCheckBoxTermDist.isSelected();
	}

	/**
	 * 隙間の下限(m)
	 * @return double
	 */
	double getTermDistMin() {
		// Parses the field text. checkValid runs it through checkDouble before OK.
		return StringUtil.parseDouble(jTextFieldTermDistMin.getText());
	}

	/**
	 * 隙間の上限(m)
	 * @return double
	 */
	double getTermDistMax() {
		// Parses the field text. checkValid runs it through checkPositiveDouble before OK.
		return StringUtil.parseDouble(jTextFieldTermDistMax.getText());
	}

	/**
	 * 近い端点を接合する の場合true
	 * @return boolean
	 */
	boolean isTermConnectNear() {
		return jCheckBoxTermConnectNear.isSelected();
	}

	/**
	 * 接触する端点を接合する の場合true
	 * @return boolean
	 */
	boolean isTermConnectSame() {
		return jCheckBoxTermConnectSame.isSelected();
	}

	/**
	 * 次の角度以下の折れ の場合true
	 * @return boolean
	 */
	boolean isAngle() {
		return jCheckBoxAngle.isSelected();
	}

	/**
	 * 角度(度)
	 * @return double
	 */
	double getAngle() {
		// Angle in degrees, parsed from text. It is checked with checkPositiveDouble before OK.
		return StringUtil.parseDouble(jTextFieldAngle.getText());
	}

	/**
	 * 間断区分が異なる隣接等高線 の場合true
	 * @return boolean
	 */
	boolean isHiddenDiff() {
		return jCheckBoxHiddenDiff.isSelected();
	}

	/**
	 * 他の要素と交わらない等高線の陰線 の場合true
	 * @return boolean
	 */
	boolean isHiddenOff() {
		return jCheckBoxHiddenOff.isSelected();
	}

	/**
	 * 注記も交わる要素とする の場合true
	 * @return boolean
	 */
	boolean isHiddenAnnotation() {
		return jCheckBoxHiddenAnnotation.isSelected();
	}

	/**
	 * 閉じた等高線は除く の場合true
	 * @return boolean
	 */
	boolean isHiddenClosed() {
		return jCheckBoxHiddenClosed.isSelected();
	}

	/**
	 * 等高線の向き(TIN) の場合true
	 * @return boolean
	 */
	boolean isContourDirectionTin() {
		return jCheckBoxContourDirectionTin.isSelected();
	}

	/**
	 * 逆向きの等高線を反転する の場合true
	 * @return boolean
	 */
	boolean isContourReverse() {
		return jCheckBoxContourReverse.isSelected();
	}

	/**
	 * 隣接する等高線の標高値(TIN) の場合true
	 * @return boolean
	 */
	boolean isContourElevationTin() {
		return jCheckBoxContourElevationTin.isSelected();
	}

	/**
	 * 他の要素と重複する等高線 の場合true
	 * @return boolean
	 */
	boolean isOverlapCheck() {
		return jCheckBoxOverlapCheck.isSelected();
	}

	/**
	 * 間断区分のある等高線は除く の場合true
	 * @return boolean
	 */
	boolean isOverlapSkipHidden() {
		return jCheckBoxOverlapSkipHidden.isSelected();
	}

	/**
	 * 等高線以外の要素との隙間 の場合true
	 * @return boolean
	 */
	boolean isSpaceCheck() {
		return jCheckBoxSpaceCheck.isSelected();
	}

	/**
	 * 隙間の下限(m)
	 * @return double
	 */
	double getSpaceMin() {
		return StringUtil.parseDouble(jTextFieldSpaceMin.getText());
	}

	/**
	 * 隙間の上限(m)
	 * @return double
	 */
	double getSpaceMax() {
		return StringUtil.parseDouble(jTextFieldSpaceMax.getText());
	}

	/**
	 * 図郭線も対象にする の場合true
	 * @return boolean
	 */
	boolean isSpaceSheet() {
		return jCheckBoxSpaceSheet.isSelected();
	}

	/**
	 * 真幅道路上にある等高線の端点 の場合true
	 * @return boolean
	 */
	boolean isContourOnRoad() {
		return jCheckBoxContourOnRoad.isSelected();
	}

	/**
	 * 真幅道路の間に等高線を作成する の場合true
	 * @return boolean
	 */
	boolean isRoadCreate() {
		return jCheckBoxRoadCreate.isSelected();
	}

	/**
	 * 作成する等高線の最大長(m)
	 * @return double
	 */
	double getRoadDist() {
		// Maximum length in metres, parsed from text. It is checked with checkPositiveDouble
		// before OK.
		return StringUtil.parseDouble(jTextFieldRoadDist.getText());
	}

	/**
	 * 等高線が通るべきところ の場合true
	 * @return boolean
	 */
	boolean isNoContour() {
		return jCheckBoxNoContour.isSelected();
	}

	/**
	 * 許容値(m)
	 * @return double
	 */
	double getNoContourTolerance() {
		// Tolerance in metres, parsed from text. It is checked with checkPositiveDouble before OK.
		return StringUtil.parseDouble(jTextFieldNoContourTolerance.getText());
	}

	/**
	 * すべての線を対象にする の場合true
	 * @return boolean
	 */
	boolean isNoContourAll() {
		return jCheckBoxNoContourAll.isSelected();
	}

	/**
	 * 対象の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getSelectedCode(boolean[] codes) {
		// Fills codes from the selection dialog and returns its result. checkValid treats a result
		// of 0 or less as no code selected. The caller's array should match the 10000 size used
		// elsewhere in this dialog.
		return elemSelectDialogNoContour.getSelectedCode(codes);
	}

	/**
	 * チェック済みリストを並べ替える の場合true
	 * @return boolean
	 */
	boolean isSort() {
		return jCheckBoxSort.isSelected();
	}

	/**
	 * 結果をレポートに出す の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OK済みリスト(CSV 空欄で使わない)
	 * @return String
	 */
	String getOkListCsv() {
		// Returned as typed and without trimming. The field label says an empty value means no OK
		// list is used.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in order, and the first failure shows one warning and stops. The
		// lower bounds use checkDouble, while the upper bounds, angle, road length and tolerance
		// use checkPositiveDouble. Every field is checked even when its checkbox is off.
		if (!SwingUtil.checkDouble(menuName, "範囲の下限(m)", jTextFieldOutMin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "範囲の上限(m)", jTextFieldOutMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "隙間の下限(m)", jTextFieldTermDistMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "隙間の上限(m)", jTextFieldTermDistMax)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "角度(度)", jTextFieldAngle)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "隙間の下限(m)", jTextFieldSpaceMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "隙間の上限(m)", jTextFieldSpaceMax)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "作成する等高線の最大長(m)", jTextFieldRoadDist)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "許容値(m)", jTextFieldNoContourTolerance)) {
			return false;
		}
		// A class-code selection is required only when the pass check is on and all lines is off.
		// A count of 0 or less stops OK with a warning.
		if (jCheckBoxNoContour.isSelected() && !jCheckBoxNoContourAll.isSelected()) {
			boolean[] codes = new boolean[10000];
			if (elemSelectDialogNoContour.getSelectedCode(codes) <= 0) {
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
		// Centres on the parent, then clamps to the screen. The clamp to 0 comes last, so a tall
		// dialog like this one keeps its top-left corner visible.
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
		// Settings are saved before the flag is set and the dialog disposed, so accepted options,
		// the code selection included, come back next time.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the controls as edited but unsaved.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is saved.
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
			// Loading replaces every control and rebuilds the code selection dialog from the file.
			updateIni(true, file);
		}
	}
}
