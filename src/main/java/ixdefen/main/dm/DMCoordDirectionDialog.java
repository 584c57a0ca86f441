/*
 * A modal dialog that collects the options for checking the direction of point sequences. These
 * are a TIN text folder, two checks that can each be turned on or off (the upper and lower edges
 * of projected parts, and the higher side on the right), and an optional OK list CSV. Each check
 * has its own set of classification codes chosen in an ElemSelectDialog, built from the per-code
 * element counts count2D and count3D and the isExtendDm flag. Each selection is kept as a
 * 10000-entry boolean array indexed by code and saved under the keys DMOverUnder and DMHighRight.
 * The constructor stores the inputs, builds the layout, then loads settings from the given file or
 * the default one. OK validates, saves to the default settings and disposes, after which callers
 * read isOK and the getters.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;

/**
 * 座標列方向チェック の ダイアログ
 */
class DMCoordDirectionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * These are element counts per classification code. They are used each time a code dialog is
	 * built and are replaced by initialize.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean isExtendDm;
	private JFrame jFrame;
	private LandReport landReport;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldTinFolder = new JTextField();
	private final JButton jButtonTinFolder = new JButton("選択...");
	private final JPanel jPanelTinFolder = new JPanel();
	private final JLabel jLabelTinFolder = new JLabel("TIN(.txt)フォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "射影部の上端・下端", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxProcessOverUnder = new JCheckBox("上端・下端の点列の方向をチェックする");
	/**
	 * This dialog is built again on every settings read, and by processSelectOverUnder if it is
	 * still missing. While it is null, getSelectedOverUnder returns 0 and checkValid counts no
	 * codes as selected.
	 */
	private ElemSelectDialog elemSelectDialogOverUnder;
	private final JButton jButtonSelectOverUnder = new JButton("選択...");
	private final JPanel jPanelCodesOverUnder = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "標高の高い方が右側", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxProcessHighRight = new JCheckBox("標高の高い方が右側になる点列の方向をチェックする");
	/**
	 * This follows the same life cycle as elemSelectDialogOverUnder, but for the
	 * higher-side-on-the-right check.
	 */
	private ElemSelectDialog elemSelectDialogHighRight;
	private final JButton jButtonSelectHighRight = new JButton("選択...");
	private final JPanel jPanelCodesHighRight = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param landReport landReport
	 * @param appMediator AppMediator
	 */
	DMCoordDirectionDialog(String menuName, int[] count2D, int[] count3D, boolean isExtendDm, File file, JFrame jFrame, LandReport landReport, AppMediator appMediator) {
		// The fields must be assigned before updateIni runs, because its read builds both code
		// dialogs from count2D, count3D and isExtendDm. The file argument lets a caller open the
		// dialog with a chosen settings file instead of the default one.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		this.landReport = landReport;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) returns only after OK or
		// Cancel has disposed it.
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
				DialogHelp.processHelp("DMCoordDirectionDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		// Each check box runs updateEnabled again, so each select button follows the state of its
		// own check box.
		jCheckBoxProcessOverUnder.addActionListener(listenerEnabled);
		jCheckBoxProcessHighRight.addActionListener(listenerEnabled);
		jPanelTinFolder.setLayout(new BorderLayout(0, 0));
		jPanelTinFolder.add(jLabelTinFolder, BorderLayout.WEST);
		jPanelTinFolder.add(jTextFieldTinFolder, BorderLayout.CENTER);
		jPanelTinFolder.add(jButtonTinFolder, BorderLayout.EAST);
		jButtonTinFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldTinFolder, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelTinFolder);
		jCheckBoxProcessOverUnder.setSelected(true);
		// With zero rows, GridLayout adds rows as needed in two columns, with the label on the
		// left and the select button on the right.
		jPanelCodesOverUnder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesOverUnder.add(new JLabel("分類コード"));
		jPanelCodesOverUnder.add(jButtonSelectOverUnder);
		jButtonSelectOverUnder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectOverUnder();
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxProcessOverUnder);
		jPanelSection1.add(jPanelCodesOverUnder);
		jCheckBoxProcessHighRight.setSelected(true);
		jPanelCodesHighRight.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesHighRight.add(new JLabel("分類コード"));
		jPanelCodesHighRight.add(jButtonSelectHighRight);
		jButtonSelectHighRight.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectHighRight();
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxProcessHighRight);
		jPanelSection2.add(jPanelCodesHighRight);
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
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelOkListCsv);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's height is capped at its preferred height so BoxLayout does not stretch
		// it. The trailing vertical glue takes the leftover height.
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
		// On read the file is loaded first, and on write the components are copied in first and
		// saved last. A null file uses the default settings file. Messages from reading or saving
		// a chosen file go to the application's LandReport.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldTinFolder, "jTextFieldTinFolder", isRead);
		dialogInit.updateIni(jCheckBoxProcessOverUnder, "jCheckBoxProcessOverUnder", isRead);
		dialogInit.updateIni(jCheckBoxProcessHighRight, "jCheckBoxProcessHighRight", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// The array has 10000 entries indexed by classification code, so it can only hold
			// codes 0 through 9999. The saved flags are loaded into it before the code dialog is
			// built from it.
			boolean[] selectedOverUnder = new boolean[10000];
			dialogInit.updateIni(selectedOverUnder, "DMOverUnder", true);
			// Each read builds a new code dialog, which drops any picks in the previous one that
			// were never saved.
			elemSelectDialogOverUnder = new ElemSelectDialog(3, getTitle());
			elemSelectDialogOverUnder.initialize(count2D, count3D, selectedOverUnder, isExtendDm);
			elemSelectDialogOverUnder.pack();
			// This repeats the read for the second check under its own key, so the two selections
			// stay independent.
			boolean[] selectedHighRight = new boolean[10000];
			dialogInit.updateIni(selectedHighRight, "DMHighRight", true);
			elemSelectDialogHighRight = new ElemSelectDialog(3, getTitle());
			elemSelectDialogHighRight.initialize(count2D, count3D, selectedHighRight, isExtendDm);
			elemSelectDialogHighRight.pack();
			updateEnabled();
		} else {
			boolean[] selectedOverUnder = new boolean[10000];
			// The key is written only when getSelectedOverUnder returns a positive value. With no
			// selection or no dialog, this call does not write DMOverUnder.
			if (getSelectedOverUnder(selectedOverUnder) > 0) {
				dialogInit.updateIni(selectedOverUnder, "DMOverUnder", false);
			}
			boolean[] selectedHighRight = new boolean[10000];
			// The same rule applies to DMHighRight: it is written only when the high-right
			// selection returns a positive value.
			if (getSelectedHighRight(selectedHighRight) > 0) {
				dialogInit.updateIni(selectedHighRight, "DMHighRight", false);
			}
			// The code selections are added before the save, so they go into the same file as the
			// field values.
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
		// Each select button can be used only while its check box is ticked. The code dialogs
		// themselves are left as they are.
		jButtonSelectOverUnder.setEnabled(jCheckBoxProcessOverUnder.isSelected());
		jButtonSelectHighRight.setEnabled(jCheckBoxProcessHighRight.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		// This updates the counts and the DM kind for the next run without rebuilding the code
		// dialogs. The new values take effect the next time a select button is pressed or settings
		// are read.
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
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
	 * TIN(.txt)フォルダ
	 * @return String
	 */
	String getTinFolder() {
		return jTextFieldTinFolder.getText();
	}

	/**
	 * 上端・下端の点列の方向をチェックする の場合true
	 * @return boolean
	 */
	boolean isProcessOverUnder() {
		return jCheckBoxProcessOverUnder.isSelected();
	}

	/**
	 * 射影部の上端・下端 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedOverUnder(boolean[] selected) {
		// Fills the caller's array by delegating to the code dialog. When no dialog exists, it
		// returns 0 and leaves the array as it was. Arrays in this class use 10000 entries indexed
		// by code.
		if (elemSelectDialogOverUnder == null) {
			return 0;
		}
		return elemSelectDialogOverUnder.getSelectedCode(selected);
	}

	/**
	 * 標高の高い方が右側になる点列の方向をチェックする の場合true
	 * @return boolean
	 */
	boolean isProcessHighRight() {
		return jCheckBoxProcessHighRight.isSelected();
	}

	/**
	 * 標高の高い方が右側 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedHighRight(boolean[] selected) {
		// Behaves like getSelectedOverUnder but reads the high-right code dialog.
		if (elemSelectDialogHighRight == null) {
			return 0;
		}
		return elemSelectDialogHighRight.getSelectedCode(selected);
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// checkValid never looks at this field, so any text, including an empty string, is
		// returned as typed.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The TIN folder must pass SwingUtil.checkString, which shows its own warning when it
		// returns false. The checks stop at the first failure.
		if (!SwingUtil.checkString(menuName, "TINフォルダ", jTextFieldTinFolder)) {
			return false;
		}
		// A ticked check needs at least one selected code, and a code dialog that was never built
		// counts as zero selected. An unticked check passes whatever codes it holds.
		if (jCheckBoxProcessOverUnder.isSelected() && jCheckBoxProcessOverUnder.isSelected() && (elemSelectDialogOverUnder == null || elemSelectDialogOverUnder.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "上端・下端の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// This is the same rule for the high-right check, with its own warning text, and it runs
		// only if the upper and lower check passed.
		if (jCheckBoxProcessHighRight.isSelected() && jCheckBoxProcessHighRight.isSelected() && (elemSelectDialogHighRight == null || elemSelectDialogHighRight.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "標高の高い方が右側の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectOverUnder() {
		// The current selection is copied out first, and then the same dialog is filled again with
		// the current counts and that copy. So a ticked code such as 5 stays ticked after
		// initialize has brought new counts.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogOverUnder != null) {
			elemSelectDialogOverUnder.getSelectedCode(selected);
		} else {
			// On first use there is nothing to copy, so the dialog is created and filled from an
			// all-false array.
			elemSelectDialogOverUnder = new ElemSelectDialog(3, getTitle());
		}
		// The list is rebuilt from the counts stored now, so counts passed to initialize are
		// picked up here.
		elemSelectDialogOverUnder.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogOverUnder.pack();

		// The code dialog is centred on the application's main frame, not on this dialog.
		elemSelectDialogOverUnder.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogOverUnder.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectHighRight() {
		// This works like processSelectOverUnder, but on the high-right code dialog, so the two
		// selections never share an array.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogHighRight != null) {
			elemSelectDialogHighRight.getSelectedCode(selected);
		} else {
			elemSelectDialogHighRight = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogHighRight.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogHighRight.pack();

		elemSelectDialogHighRight.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogHighRight.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centred on the parent and then kept on screen. Example: a parent at (0, 0)
		// sized 1000x800 with a 600x400 dialog gives (200, 200). A parent whose right edge is off
		// screen can push x past screen width minus dialog width, and Math.min pulls it back.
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
		// The settings, including each code selection that is not empty, are saved to the default
		// file before the flag is set and the dialog closes.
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
		// If the chooser returns null, nothing is written and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file also rebuilds both code dialogs from that file's DMOverUnder
		// and DMHighRight keys.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
