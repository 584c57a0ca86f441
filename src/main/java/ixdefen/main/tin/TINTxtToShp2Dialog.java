/*
 * Shows a modal dialog for building contour lines by slope from a folder of TIN text files. It
 * gathers four slope-threshold checkboxes, a checked-list option, an optional minimum elevation
 * difference, and up to four outputs: per-file shapefile and DXF folders, and whole-area shapefile
 * and DXF files. The constructor lays out the components in jbInit, sets their defaults there,
 * then loads the default settings and packs. OK runs checkValid, saves the settings and sets isOK.
 * The caller then reads the getters and iaAngleType.
 */
package ixdefen.main.tin;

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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から傾斜別輪郭線作成 のダイアログ
 */
class TINTxtToShp2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Read by the caller after the dialog closes. It is assigned only by initialize, OK and
	 * Cancel, so a close through the window frame keeps the previous value.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxAngleType25 = new JCheckBox("25度以上");
	private final JCheckBox jCheckBoxAngleType30 = new JCheckBox("30度以上");
	private final JCheckBox jCheckBoxAngleType35 = new JCheckBox("35度以上");
	private final JCheckBox jCheckBoxAngleType40 = new JCheckBox("40度以上");
	private final JCheckBox jCheckBoxListUpToCheckedList = new JCheckBox("輪郭線をチェックリストに表示する");
	private final JCheckBox jCheckBoxMaxElevationDiff = new JCheckBox("標高差が指定値未満の輪郭線を除く");
	private final JTextField jTextFieldMaxElevationDiff = new JTextField();
	private final JPanel jPanelMaxElevationDiff = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton("選択...");
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JTextField jTextFieldSaveShp1 = new JTextField();
	private final JButton jButtonSaveShp1 = new JButton("選択...");
	private final JPanel jPanelSaveShp1 = new JPanel();
	private final JTextField jTextFieldSaveDxf1 = new JTextField();
	private final JButton jButtonSaveDxf1 = new JButton("選択...");
	private final JPanel jPanelSaveDxf1 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToShp2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// jbInit must precede updateIni, because it creates the components the settings are
			// written into and also sets the defaults that loaded values then override. Its
			// exceptions are only printed.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// Packing after the settings load lets the window size take the loaded text into account.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until a button handler calls dispose.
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
				DialogHelp.processHelp("TINTxtToShp2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// BoxLayout stacks the three sections at their own preferred heights. A GridLayout would
		// give the one-row input section as much height as the seven-row slope section.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSection0);
		// All four slope types start selected, which satisfies the rule in checkValid that at
		// least one be chosen; loaded settings may change them.
		jCheckBoxAngleType25.setSelected(true);
		jCheckBoxAngleType30.setSelected(true);
		jCheckBoxAngleType35.setSelected(true);
		jCheckBoxAngleType40.setSelected(true);
		jPanelMaxElevationDiff.setLayout(new BorderLayout(0, 0));
		jPanelMaxElevationDiff.add(new JLabel("標高差(m) "), BorderLayout.WEST);
		jPanelMaxElevationDiff.add(jTextFieldMaxElevationDiff, BorderLayout.CENTER);
		// Default minimum elevation difference in metres; it must parse as a number even when its
		// checkbox is off, because checkValid tests it unconditionally.
		jTextFieldMaxElevationDiff.setText("5.0");
		jPanelSection1.setBorder(new TitledBorder(null, "傾斜の種類", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows: four slope checkboxes, the checked-list option, the elevation-difference
		// checkbox and its input row.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jCheckBoxAngleType25);
		jPanelSection1.add(jCheckBoxAngleType30);
		jPanelSection1.add(jCheckBoxAngleType35);
		jPanelSection1.add(jCheckBoxAngleType40);
		jPanelSection1.add(jCheckBoxListUpToCheckedList);
		jPanelSection1.add(jCheckBoxMaxElevationDiff);
		jPanelSection1.add(jPanelMaxElevationDiff);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("ファイル別の輪郭線のシェープのフォルダ "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false on the per-file rows, which are labelled as folders; the whole-area rows
				// below pass true and are labelled as files.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf0.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf0.add(new JLabel("ファイル別の輪郭線のDXFのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp1.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp1.add(new JLabel("全体の輪郭線のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp1.add(jTextFieldSaveShp1, BorderLayout.CENTER);
		jPanelSaveShp1.add(jButtonSaveShp1, BorderLayout.EAST);
		jButtonSaveShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf1.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf1.add(new JLabel("全体の輪郭線のDXFファイル "), BorderLayout.WEST);
		jPanelSaveDxf1.add(jTextFieldSaveDxf1, BorderLayout.CENTER);
		jPanelSaveDxf1.add(jButtonSaveDxf1, BorderLayout.EAST);
		jButtonSaveDxf1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp0);
		jPanelSection2.add(jPanelSaveDxf0);
		jPanelSection2.add(jPanelSaveShp1);
		jPanelSection2.add(jPanelSaveDxf1);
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
		// Reading happens first (default settings for a null file, otherwise the chosen file),
		// then each component syncs in the direction isRead gives, and saving comes last so it
		// stores the values just gathered.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		// Checkbox states are stored alongside the text fields under literal keys, so a renamed
		// field keeps its old settings, while an edited key loses them.
		dialogInit.updateIni(jCheckBoxAngleType25, "jCheckBoxAngleType25", isRead);
		dialogInit.updateIni(jCheckBoxAngleType30, "jCheckBoxAngleType30", isRead);
		dialogInit.updateIni(jCheckBoxAngleType35, "jCheckBoxAngleType35", isRead);
		dialogInit.updateIni(jCheckBoxAngleType40, "jCheckBoxAngleType40", isRead);
		dialogInit.updateIni(jCheckBoxListUpToCheckedList, "jCheckBoxListUpToCheckedList", isRead);
		dialogInit.updateIni(jCheckBoxMaxElevationDiff, "jCheckBoxMaxElevationDiff", isRead);
		dialogInit.updateIni(jTextFieldMaxElevationDiff, "jTextFieldMaxElevationDiff", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", isRead);
		dialogInit.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf1, "jTextFieldSaveDxf1", isRead);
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
		// Reset before each display so that an old true is not mistaken for a fresh OK.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 輪郭線をチェックリストに表示する の場合true
	 * @return boolean
	 */
	boolean isListUpToCheckedList() {
		return jCheckBoxListUpToCheckedList.isSelected();
	}

	/**
	 * 標高差が指定値未満の輪郭線を除く の場合true
	 * @return boolean
	 */
	boolean isMaxElevationDiff() {
		// The checkbox only says whether to apply the limit; the limit itself comes from
		// getdMaxElevationDiff, which is parsed regardless of this state.
		return jCheckBoxMaxElevationDiff.isSelected();
	}

	/**
	 * 標高差(m)
	 * @return double
	 */
	double getdMaxElevationDiff() {
		// Parses the field text on each call. The text is known to pass SwingUtil.checkDouble only
		// if the dialog closed through OK.
		return StringUtil.parseDouble(jTextFieldMaxElevationDiff.getText());
	}

	/**
	 * ファイル別の輪郭線のシェープのフォルダ
	 * @return String
	 */
	String getSaveShp0() {
		// Output getters return raw text; a blank value means that output is not written, as the
		// section title states. Index 0 marks the per-file folders and 1 the whole-area files.
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * ファイル別の輪郭線のDXFのフォルダ
	 * @return String
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}

	/**
	 * 全体の輪郭線のシェープファイル
	 * @return String
	 */
	String getSaveShp1() {
		return jTextFieldSaveShp1.getText();
	}

	/**
	 * 全体の輪郭線のDXFファイル
	 * @return String
	 */
	String getSaveDxf1() {
		return jTextFieldSaveDxf1.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure, so only one warning appears per OK press. The
		// input folder is required, but none of the four outputs is.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		// Checked even when the elevation-difference checkbox is off, so an unparsable value
		// blocks OK in either state.
		if (!SwingUtil.checkDouble(menuName, "標高差(m)", jTextFieldMaxElevationDiff)) {
			return false;
		}
		// At least one of the four slope types must be selected; otherwise the warning is shown
		// through appMediator and the dialog stays open.
		if (!jCheckBoxAngleType25.isSelected() && !jCheckBoxAngleType30.isSelected()
				&& !jCheckBoxAngleType35.isSelected() && !jCheckBoxAngleType40.isSelected()) {
			appMediator.showWarningDialog(menuName, "傾斜の種類を選択してください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps to the screen. With the parent at (0, 0) and sized
		// 1000x700, this dialog at 600x500 and a 1280x600 screen, the centred point is (200, 100).
		// y is then clamped to 600 - 500 = 100 and stays there. If the dialog were taller than the
		// screen, the bound would go negative and Math.max would set y to 0.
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
		// Validation runs first so that bad input leaves the dialog open with nothing saved. The
		// settings are stored before isOK is set, so the next construction starts from the
		// accepted values.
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
		// Settings are left untouched, so edits since the last save are not seen by the next
		// construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Stores the current fields to the chosen file without validation; a null result writes
		// nothing.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values appear immediately but reach the default settings only through a later OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 傾斜の種類 (25度以上, 30度以上, 35度以上, 40度以上) を選択した場合true
	 * @return boolean[4]
	 */
	boolean[] iaAngleType() {
		// Index 0 is the 25-degree box, 1 is 30, 2 is 35 and 3 is 40. For example, only 30 and 40
		// checked gives {false, true, false, true}. After a successful OK, at least one entry is
		// true.
		return new boolean[] {jCheckBoxAngleType25.isSelected(), jCheckBoxAngleType30.isSelected(),
				jCheckBoxAngleType35.isSelected(), jCheckBoxAngleType40.isSelected()};
	}
}
