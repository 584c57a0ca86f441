/*
 * Builds and runs a modal dialog that gathers the options for a contour-line check: which
 * elevation, endpoint and angle, hidden-line, TIN, overlap, gap, road and missing-contour checks
 * to run, their numeric thresholds, and how results are shown. The constructor lays out the
 * controls and then loads the last saved settings. A caller then calls initialize with the TIN
 * flag and the per-code counts, shows the dialog, and reads isOK and the getters once it closes;
 * the getters read the live controls. OK validates the numeric fields, saves the settings and
 * closes the dialog. A separate list dialog, built lazily from the codes present in the data,
 * holds the codes the missing-contour check should cover, and getSelectedCode reads them back.
 */
package ixdefen.main.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 等高線チェック の ダイアログ
 */
class CommonContourDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves three roles and never changes after construction: the window title, the DialogInit
	 * key under which settings are read and saved, and the title of warning messages.
	 */
	private String menuName;

	/**
	 * Only processButtonOk sets this to true, after validation and saving. Cancel and initialize
	 * clear it, so closing the window by any other path leaves it false for that showing.
	 */
	private boolean isOK;
	/**
	 * Used only to centre the code-selection list. It may be null, in which case the list keeps
	 * its own position.
	 */
	private JFrame jFrame;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JCheckBox jCheckBoxContourDiffElev = new JCheckBox("標高値が異なる点を含む等高線");
	private final JCheckBox jCheckBoxContourFraction = new JCheckBox("標高値に端数がある等高線");
	private final JCheckBox jCheckBoxContourElevationCode = new JCheckBox("等高線の種別と標高値");
	private final JCheckBox jCheckBoxContourZero = new JCheckBox("標高値が0の等高線");
	private final JCheckBox jCheckBoxContour999 = new JCheckBox("標高値が-999以下の等高線");
	private final JCheckBox jCheckBoxContourBranch = new JCheckBox("分岐する等高線");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxTermDist = new JCheckBox("近くに終端がある終端");
	private final JTextField jTextFieldTermDist = new JTextField();
	private final JPanel jPanelTermDist = new JPanel();
	private final JCheckBox jCheckBoxTermConnectNear = new JCheckBox("近くの終端を接続する");
	private final JCheckBox jCheckBoxTermConnectSame = new JCheckBox("同じ区分コード・間断区分の終端同士を接続する");
	private final JCheckBox jCheckBoxAngle = new JCheckBox("鋭角に折れる点");
	private final JTextField jTextFieldAngle = new JTextField();
	private final JPanel jPanelAngle = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxHiddenDiff = new JCheckBox("間断区分が異なる隣接線");
	private final JCheckBox jCheckBoxHiddenOff = new JCheckBox("他の要素と交わらない陰線");
	private final JCheckBox jCheckBoxHiddenAnnotation = new JCheckBox("注記と交わる陰線を除く");
	private final JCheckBox jCheckBoxHiddenClosed = new JCheckBox("閉じた陰線を除く");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxContourDirectionTin = new JCheckBox("等高線の向き");
	private final JCheckBox jCheckBoxContourReverse = new JCheckBox("逆向きの等高線を直す");
	private final JCheckBox jCheckBoxContourElevationTin = new JCheckBox("TINと標高値が合わない等高線");
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxOverlapCheck = new JCheckBox("他の要素と重なる等高線");
	private final JCheckBox jCheckBoxOverlapSkipHidden = new JCheckBox("陰線を除く");
	private final JCheckBox jCheckBoxSpaceCheck = new JCheckBox("終端と他の要素との隙間");
	private final JTextField jTextFieldSpaceMin = new JTextField();
	private final JPanel jPanelSpaceMin = new JPanel();
	private final JTextField jTextFieldSpaceMax = new JTextField();
	private final JPanel jPanelSpaceMax = new JPanel();
	private final JCheckBox jCheckBoxSpaceSheet = new JCheckBox("図郭線との隙間も調べる");
	private final JCheckBox jCheckBoxContourOnRoad = new JCheckBox("真幅道路上の等高線");
	private final JCheckBox jCheckBoxRoadCreate = new JCheckBox("真幅道路の間に等高線(間断区分=1)を作成する");
	private final JTextField jTextFieldRoadDist = new JTextField();
	private final JPanel jPanelRoadDist = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxNoContour = new JCheckBox("等高線がないところ");
	private final JTextField jTextFieldNoContourTolerance = new JTextField();
	private final JPanel jPanelNoContourTolerance = new JPanel();
	private final JCheckBox jCheckBoxNoContourAll = new JCheckBox("すべての区分コード(しない場合は選択した区分コード)");
	private final JPanel jPanelSection6 = new JPanel();
	private final JCheckBox jCheckBoxSort = new JCheckBox("結果を並べ替える");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに表示する");
	/** 開いているデータの区分コード */
	private String[] codeNames;
	/**
	 * Created on the first click of the code button and reused afterwards, so a selection survives
	 * reopening. setCodeNames sets it back to null so a new code list gets a new dialog, and
	 * getSelectedCode treats null as nothing selected.
	 */
	private ListSelectionDialog listSelectionDialogCode;
	private final JButton jButtonSelectCode = new JButton("区分コードの選択...");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param selectedCode selectedCode
	 * @param jFrame 親のフレーム
	 */
	CommonContourDialog(String menuName, int[] selectedCode, JFrame jFrame) {
		// The code list is built before jbInit. Saved settings are read only after jbInit has set
		// its hard-coded defaults, so stored values override those defaults; pack runs last so the
		// window is sized for the final contents.
		setTitle(menuName);
		this.menuName = menuName;
		setCodeNames(selectedCode);
		this.jFrame = jFrame;
		// A failure while building the controls is only printed. Construction still continues to
		// load settings and pack, so the dialog may then be incomplete.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until a button disposes the dialog. After
		// that, isOK and the getters can be read because the components keep their state.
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
				DialogHelp.processHelp("CommonContourDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two columns with as many rows as needed. The seven titled sections added below fill four
		// rows, left to right, and the last row holds only the result section.
		jPanelCenter.setLayout(new GridLayout(0, 2, 0, 0));
		// These selections are only starting values; updateIni(true, null) runs after jbInit and
		// can replace them with stored values.
		jCheckBoxContourDiffElev.setSelected(true);
		jCheckBoxContourFraction.setSelected(true);
		jCheckBoxContourElevationCode.setSelected(true);
		jCheckBoxContourZero.setSelected(true);
		jCheckBoxContour999.setSelected(true);
		jCheckBoxContourBranch.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Each section uses a single-column grid whose row count equals the number of children it
		// receives, so adding a control to a section means raising that count as well.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jCheckBoxContourDiffElev);
		jPanelSection0.add(jCheckBoxContourFraction);
		jPanelSection0.add(jCheckBoxContourElevationCode);
		jPanelSection0.add(jCheckBoxContourZero);
		jPanelSection0.add(jCheckBoxContour999);
		jPanelSection0.add(jCheckBoxContourBranch);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxTermDist.setSelected(true);
		jPanelTermDist.setLayout(new BorderLayout(0, 0));
		jPanelTermDist.add(new JLabel("終端同士の距離(m)以下 "), BorderLayout.WEST);
		jPanelTermDist.add(jTextFieldTermDist, BorderLayout.CENTER);
		// Threshold fields hold plain text. They are checked as numbers only when OK is pressed,
		// and the matching getter parses the text again on every call.
		jTextFieldTermDist.setText("1.0");
		jCheckBoxAngle.setSelected(true);
		jPanelAngle.setLayout(new BorderLayout(0, 0));
		jPanelAngle.add(new JLabel("角度(度)以下 "), BorderLayout.WEST);
		jPanelAngle.add(jTextFieldAngle, BorderLayout.CENTER);
		jTextFieldAngle.setText("30.0");
		jPanelSection1.setBorder(new TitledBorder(null, "端点・角度", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxTermDist);
		jPanelSection1.add(jPanelTermDist);
		jPanelSection1.add(jCheckBoxTermConnectNear);
		jPanelSection1.add(jCheckBoxTermConnectSame);
		jPanelSection1.add(jCheckBoxAngle);
		jPanelSection1.add(jPanelAngle);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxHiddenDiff.setSelected(true);
		jCheckBoxHiddenOff.setSelected(true);
		jCheckBoxHiddenClosed.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "陰線(間断区分)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxHiddenDiff);
		jPanelSection2.add(jCheckBoxHiddenOff);
		jPanelSection2.add(jCheckBoxHiddenAnnotation);
		jPanelSection2.add(jCheckBoxHiddenClosed);
		jPanelCenter.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "TIN(開いているTIN)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jCheckBoxContourDirectionTin);
		jPanelSection3.add(jCheckBoxContourReverse);
		jPanelSection3.add(jCheckBoxContourElevationTin);
		jPanelCenter.add(jPanelSection3);
		jCheckBoxOverlapCheck.setSelected(true);
		jCheckBoxOverlapSkipHidden.setSelected(true);
		jCheckBoxSpaceCheck.setSelected(true);
		jPanelSpaceMin.setLayout(new BorderLayout(0, 0));
		jPanelSpaceMin.add(new JLabel("隙間(m)の最小値 "), BorderLayout.WEST);
		jPanelSpaceMin.add(jTextFieldSpaceMin, BorderLayout.CENTER);
		jTextFieldSpaceMin.setText("0.0");
		jPanelSpaceMax.setLayout(new BorderLayout(0, 0));
		jPanelSpaceMax.add(new JLabel("隙間(m)の最大値 "), BorderLayout.WEST);
		jPanelSpaceMax.add(jTextFieldSpaceMax, BorderLayout.CENTER);
		jTextFieldSpaceMax.setText("1.0");
		jPanelRoadDist.setLayout(new BorderLayout(0, 0));
		jPanelRoadDist.add(new JLabel("間を埋める道路幅(m)の最大値 "), BorderLayout.WEST);
		jPanelRoadDist.add(jTextFieldRoadDist, BorderLayout.CENTER);
		jTextFieldRoadDist.setText("20.0");
		jPanelSection4.setBorder(new TitledBorder(null, "他の要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows for the nine children: three check boxes, two gap fields, the sheet option,
		// two road options and the road width field.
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
		jPanelCenter.add(jPanelSection4);
		jPanelNoContourTolerance.setLayout(new BorderLayout(0, 0));
		jPanelNoContourTolerance.add(new JLabel("許容値(m) "), BorderLayout.WEST);
		jPanelNoContourTolerance.add(jTextFieldNoContourTolerance, BorderLayout.CENTER);
		jTextFieldNoContourTolerance.setText("0.1");
		jCheckBoxNoContourAll.setSelected(true);
		jPanelSection5.setBorder(new TitledBorder(null, "等高線が通るべきところ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection5.add(jCheckBoxNoContour);
		jPanelSection5.add(jPanelNoContourTolerance);
		jPanelSection5.add(jCheckBoxNoContourAll);
		// This button is the only way listSelectionDialogCode gets created; everything else only
		// drops or reads it.
		jButtonSelectCode.addActionListener(e -> processButtonSelectCode());
		jPanelSection5.add(jButtonSelectCode);
		jPanelCenter.add(jPanelSection5);
		jCheckBoxSort.setSelected(true);
		jPanelSection6.setBorder(new TitledBorder(null, "結果", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection6.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection6.add(jCheckBoxSort);
		jPanelSection6.add(jCheckBoxReport);
		jPanelCenter.add(jPanelSection6);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by menuName is made on every call. On read, the file is loaded
		// first and then each control is filled from it. On write, each control is copied in first
		// and the file is saved last, so this order of steps must be kept. Problems with an
		// explicitly chosen file go to a new SimpleReport that is not kept.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Each key is the control's field name, so renaming a key stops settings saved under the
		// old name from loading. All option controls are listed, but the code selection from the
		// list dialog is never stored.
		dialogInit.updateIni(jCheckBoxContourDiffElev, "jCheckBoxContourDiffElev", isRead);
		dialogInit.updateIni(jCheckBoxContourFraction, "jCheckBoxContourFraction", isRead);
		dialogInit.updateIni(jCheckBoxContourElevationCode, "jCheckBoxContourElevationCode", isRead);
		dialogInit.updateIni(jCheckBoxContourZero, "jCheckBoxContourZero", isRead);
		dialogInit.updateIni(jCheckBoxContour999, "jCheckBoxContour999", isRead);
		dialogInit.updateIni(jCheckBoxContourBranch, "jCheckBoxContourBranch", isRead);
		dialogInit.updateIni(jCheckBoxTermDist, "jCheckBoxTermDist", isRead);
		dialogInit.updateIni(jTextFieldTermDist, "jTextFieldTermDist", isRead);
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
		dialogInit.updateIni(jCheckBoxSort, "jCheckBoxSort", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize(boolean isTinExist, int[] selectedCode) {
		// Rebuilds the code list from the new counts and drops any existing selection list, so
		// codes chosen in an earlier run are discarded.
		setCodeNames(selectedCode);
		// TINがない場合はTINとの比較をしない
		jCheckBoxContourDirectionTin.setEnabled(isTinExist);
		// The reverse box is disabled together with the two comparison boxes but keeps its
		// selection, because only those two are forced off below.
		jCheckBoxContourReverse.setEnabled(isTinExist);
		jCheckBoxContourElevationTin.setEnabled(isTinExist);
		if (!isTinExist) {
			jCheckBoxContourDirectionTin.setSelected(false);
			jCheckBoxContourElevationTin.setSelected(false);
		}
		// Reset before each showing so that a value of true from a previous OK does not carry over
		// to this run.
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
	 * 標高値が異なる点を含む等高線 の場合true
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
	 * 等高線の種別と標高値 の場合true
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
	 * 分岐する等高線 の場合true
	 * @return boolean
	 */
	boolean isContourBranch() {
		return jCheckBoxContourBranch.isSelected();
	}

	/**
	 * 近くに終端がある終端 の場合true
	 * @return boolean
	 */
	boolean isTermDist() {
		return jCheckBoxTermDist.isSelected();
	}

	/**
	 * 終端同士の距離(m)以下
	 * @return double
	 */
	double getTermDist() {
		// Returns whatever StringUtil.parseDouble gives for the current text. The text is certain
		// to have passed checkDouble only after OK succeeded; for example, the default "1.0" gives
		// 1.0.
		return StringUtil.parseDouble(jTextFieldTermDist.getText());
	}

	/**
	 * 近くの終端を接続する の場合true
	 * @return boolean
	 */
	boolean isTermConnectNear() {
		return jCheckBoxTermConnectNear.isSelected();
	}

	/**
	 * 同じ区分コード・間断区分の終端同士を接続する の場合true
	 * @return boolean
	 */
	boolean isTermConnectSame() {
		return jCheckBoxTermConnectSame.isSelected();
	}

	/**
	 * 鋭角に折れる点 の場合true
	 * @return boolean
	 */
	boolean isAngle() {
		return jCheckBoxAngle.isSelected();
	}

	/**
	 * 角度(度)以下
	 * @return double
	 */
	double getAngle() {
		return StringUtil.parseDouble(jTextFieldAngle.getText());
	}

	/**
	 * 間断区分が異なる隣接線 の場合true
	 * @return boolean
	 */
	boolean isHiddenDiff() {
		return jCheckBoxHiddenDiff.isSelected();
	}

	/**
	 * 他の要素と交わらない陰線 の場合true
	 * @return boolean
	 */
	boolean isHiddenOff() {
		return jCheckBoxHiddenOff.isSelected();
	}

	/**
	 * 注記と交わる陰線を除く の場合true
	 * @return boolean
	 */
	boolean isHiddenAnnotation() {
		return jCheckBoxHiddenAnnotation.isSelected();
	}

	/**
	 * 閉じた陰線を除く の場合true
	 * @return boolean
	 */
	boolean isHiddenClosed() {
		return jCheckBoxHiddenClosed.isSelected();
	}

	/**
	 * 等高線の向き の場合true
	 * @return boolean
	 */
	boolean isContourDirectionTin() {
		// Reports the box state even while it is disabled. When no TIN exists, initialize and
		// processButtonInitOpen force it off.
		return jCheckBoxContourDirectionTin.isSelected();
	}

	/**
	 * 逆向きの等高線を直す の場合true
	 * @return boolean
	 */
	boolean isContourReverse() {
		// This box is disabled without a TIN but is never cleared, so it can still report true
		// while disabled.
		return jCheckBoxContourReverse.isSelected();
	}

	/**
	 * TINと標高値が合わない等高線 の場合true
	 * @return boolean
	 */
	boolean isContourElevationTin() {
		return jCheckBoxContourElevationTin.isSelected();
	}

	/**
	 * 他の要素と重なる等高線 の場合true
	 * @return boolean
	 */
	boolean isOverlapCheck() {
		return jCheckBoxOverlapCheck.isSelected();
	}

	/**
	 * 陰線を除く の場合true
	 * @return boolean
	 */
	boolean isOverlapSkipHidden() {
		return jCheckBoxOverlapSkipHidden.isSelected();
	}

	/**
	 * 終端と他の要素との隙間 の場合true
	 * @return boolean
	 */
	boolean isSpaceCheck() {
		return jCheckBoxSpaceCheck.isSelected();
	}

	/**
	 * 隙間(m)の最小値
	 * @return double
	 */
	double getSpaceMin() {
		// After OK, both gap limits have been checked only as numbers; nothing here requires the
		// minimum to be at most the maximum.
		return StringUtil.parseDouble(jTextFieldSpaceMin.getText());
	}

	/**
	 * 隙間(m)の最大値
	 * @return double
	 */
	double getSpaceMax() {
		return StringUtil.parseDouble(jTextFieldSpaceMax.getText());
	}

	/**
	 * 図郭線との隙間も調べる の場合true
	 * @return boolean
	 */
	boolean isSpaceSheet() {
		return jCheckBoxSpaceSheet.isSelected();
	}

	/**
	 * 真幅道路上の等高線 の場合true
	 * @return boolean
	 */
	boolean isContourOnRoad() {
		return jCheckBoxContourOnRoad.isSelected();
	}

	/**
	 * 真幅道路の間に等高線(間断区分=1)を作成する の場合true
	 * @return boolean
	 */
	boolean isRoadCreate() {
		return jCheckBoxRoadCreate.isSelected();
	}

	/**
	 * 間を埋める道路幅(m)の最大値
	 * @return double
	 */
	double getRoadDist() {
		return StringUtil.parseDouble(jTextFieldRoadDist.getText());
	}

	/**
	 * 等高線がないところ の場合true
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
		// Parsed on each call, like the other thresholds; for example, the default "0.1" gives
		// 0.1.
		return StringUtil.parseDouble(jTextFieldNoContourTolerance.getText());
	}

	/**
	 * すべての区分コード(しない場合は選択した区分コード) の場合true
	 * @return boolean
	 */
	boolean isNoContourAll() {
		return jCheckBoxNoContourAll.isSelected();
	}

	/**
	 * 結果を並べ替える の場合true
	 * @return boolean
	 */
	boolean isSort() {
		return jCheckBoxSort.isSelected();
	}

	/**
	 * 結果をレポートに表示する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks the six numeric fields in their on-screen order and stops at the first failure,
		// so each press of OK shows at most one warning. A field is checked even when its check
		// box is off; the check boxes themselves need no validation.
		if (!SwingUtil.checkDouble(menuName, "終端同士の距離(m)以下", jTextFieldTermDist)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "角度(度)以下", jTextFieldAngle)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "隙間(m)の最小値", jTextFieldSpaceMin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "隙間(m)の最大値", jTextFieldSpaceMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "間を埋める道路幅(m)の最大値", jTextFieldRoadDist)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "許容値(m)", jTextFieldNoContourTolerance)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Offsets the parent's top-left corner by half the size difference, then clamps the result
		// into the screen. For example, a parent at (100, 50) sized 800x600 and a dialog of
		// 400x300 give (100+200, 50+150) = (300, 200). The method reads getSize, so it is
		// meaningful only after pack has run, which the constructor does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Max is applied outermost: if the dialog is wider than the screen, the upper bound is
		// negative and the left edge is pinned at 0. Near the right edge, x is capped at the
		// screen width minus the dialog width.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid field leaves the dialog open with isOK unchanged. Settings are saved before
		// isOK is set and the dialog is disposed, so the next construction reads the values that
		// were accepted.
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
		// Nothing is saved, so edits stay in this instance's controls for its next showing but are
		// not written to the settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser returned no file, and nothing is written. Saving to a
		// chosen file calls only saveFile with that path and leaves the default settings file
		// untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// After a load, a disabled direction box means initialize found no TIN. The loaded file
		// therefore cannot turn the two TIN comparisons back on; the enabled state serves as the
		// TIN flag because that flag is not kept in a field.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
			// TINがない場合はTINとの比較をしない
			if (!jCheckBoxContourDirectionTin.isEnabled()) {
				jCheckBoxContourDirectionTin.setSelected(false);
				jCheckBoxContourElevationTin.setSelected(false);
			}
		}
	}

	/**
	 * 等高線が通るべきところを調べる区分コードの選択ダイアログを表示
	 */
	private void processButtonSelectCode() {
		// With no positive counts, or a null array, there is nothing to list, so a warning is
		// shown instead of an empty list dialog.
		if (codeNames == null || codeNames.length == 0) {
			JOptionPane.showMessageDialog(this, "選べる区分コードがありません", menuName, JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (listSelectionDialogCode == null) {
			// Built once per code list and filled from the current codeNames. pack sizes it before
			// centring, because centring depends on its size.
			listSelectionDialogCode = new ListSelectionDialog(menuName, false);
			listSelectionDialogCode.initialize(codeNames, true);
			listSelectionDialogCode.pack();
			if (jFrame != null) {
				listSelectionDialogCode.setLocationToCenter(jFrame);
			}
		}
		// Reopening reuses the same instance, so the earlier selection is shown again.
		listSelectionDialogCode.setVisible(true);
	}

	/**
	 * 開いているデータにある区分コード (selectedCode[コード] > 0) の一覧を作る
	 */
	private void setCodeNames(int[] selectedCode) {
		// Keeps the indices whose count is positive, as decimal strings in ascending order; for
		// example, {0, 2, 0, 5} gives {"1", "3"}. A null array gives an empty list, which makes
		// the select button show its warning.
		ArrayList<String> list = new ArrayList<String>();
		if (selectedCode != null) {
			for (int i = 0; i < selectedCode.length; i++) {
				if (selectedCode[i] > 0) {
					list.add(Integer.toString(i));
				}
			}
		}
		codeNames = list.toArray(new String[list.size()]);
		// Any existing list was built from the old codes, so it is dropped and the next click
		// builds a new one.
		listSelectionDialogCode = null;
	}

	/**
	 * 選択された区分コードを result[コード] に true で設定する
	 * @param result 区分コードで引く配列
	 */
	void getSelectedCode(boolean[] result) {
		// Only ever sets entries to true and never clears them, so the caller must pass an array
		// that starts all false. If the list was never opened, or was dropped by initialize, the
		// array is left unchanged.
		if (listSelectionDialogCode == null) {
			return;
		}
		Object[] selected = listSelectionDialogCode.getSelectedValues();
		if (selected == null) {
			return;
		}
		for (int i = 0; i < selected.length; i++) {
			// Entries are the decimal strings made by setCodeNames. Codes outside the array are
			// skipped; for example, with result.length 10, "3" sets result[3] and "12" is ignored.
			int code = StringUtil.parseInt((String) selected[i]);
			if (0 <= code && code < result.length) {
				result[code] = true;
			}
		}
	}
}
