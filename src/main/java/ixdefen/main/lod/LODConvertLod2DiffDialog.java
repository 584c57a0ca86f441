/*
 * Collects the settings for building an elevation-difference LOD from two TIN LOD files: a base
 * file, a file to compare, the bottom-level grid spacing, whether grid boundaries or grid centres
 * fall on multiples of that spacing, the output LOD and a folder for temporary files. The
 * constructor lays out the widgets in jbInit and then replaces the defaults with values read
 * through DialogInit under menuName. The modal dialog closes through OK, which validates the
 * fields, saves them to the default store and sets isOK, or through Cancel, which clears the flag.
 * The caller then reads the values through the getters.
 */
package ixdefen.main.lod;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
 * TINのLODから標高差のLOD作成 の ダイアログ
 */
class LODConvertLod2DiffDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the name given to DialogInit, and the title passed to each
	 * SwingUtil check.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for the file choosers and the report passed to DialogInit for
	 * user-chosen ini files.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after checkValid succeeds; the caller checks it once
	 * the modal dialog has returned.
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
	private final JTextField jTextFieldOpenBase = new JTextField();
	private final JButton jButtonOpenBase = new JButton("選択...");
	private final JPanel jPanelOpenBase = new JPanel();
	private final JTextField jTextFieldOpenRefer = new JTextField();
	private final JButton jButtonOpenRefer = new JButton("選択...");
	private final JPanel jPanelOpenRefer = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupGridOffset = new ButtonGroup();
	private final JPanel jPanelGridOffset = new JPanel();
	/**
	 * The two placement buttons share buttonGroupGridOffset and the first is selected in jbInit,
	 * so isGridOffsetFalse returning false means boundary placement is chosen.
	 */
	private final JRadioButton jRadioButtonGridOffsetTrue = new JRadioButton("格子の境を間隔の倍数にする");
	private final JRadioButton jRadioButtonGridOffsetFalse = new JRadioButton("格子の中心を間隔の倍数にする");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveLod = new JTextField();
	private final JButton jButtonSaveLod = new JButton("選択...");
	private final JPanel jPanelSaveLod = new JPanel();
	private final JTextField jTextFieldFolderTmp = new JTextField();
	private final JButton jButtonFolderTmp = new JButton("選択...");
	private final JPanel jPanelFolderTmp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODConvertLod2DiffDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Layout errors are printed and swallowed, so the constructor still loads settings and
			// packs the window.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values must be applied after jbInit so that they override the defaults, such as
		// the 1.0 grid spacing and the boundary placement; pack then sizes the window to the
		// loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality keeps the caller blocked until OK or Cancel disposes the window.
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
				DialogHelp.processHelp("LODConvertLod2DiffDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenBase.setLayout(new BorderLayout(0, 0));
		jPanelOpenBase.add(new JLabel("基準のLOD(.lod) "), BorderLayout.WEST);
		jPanelOpenBase.add(jTextFieldOpenBase, BorderLayout.CENTER);
		jPanelOpenBase.add(jButtonOpenBase, BorderLayout.EAST);
		jButtonOpenBase.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenBase, appMediator.getLandFrame());
			}
		});
		jPanelOpenRefer.setLayout(new BorderLayout(0, 0));
		jPanelOpenRefer.add(new JLabel("比べるLOD(.lod) "), BorderLayout.WEST);
		jPanelOpenRefer.add(jTextFieldOpenRefer, BorderLayout.CENTER);
		jPanelOpenRefer.add(jButtonOpenRefer, BorderLayout.EAST);
		jButtonOpenRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenRefer, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the base and comparison file rows; each titled section uses a row count
		// equal to the number of components added to it.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenBase);
		jPanelSection0.add(jPanelOpenRefer);
		jPanelCenter.add(jPanelSection0);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("最下層の格子の間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		jPanelGridOffset.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupGridOffset.add(jRadioButtonGridOffsetTrue);
		jPanelGridOffset.add(jRadioButtonGridOffsetTrue);
		jRadioButtonGridOffsetTrue.setSelected(true);
		buttonGroupGridOffset.add(jRadioButtonGridOffsetFalse);
		jPanelGridOffset.add(jRadioButtonGridOffsetFalse);
		// The label goes in at index 0 after the buttons, so it appears first in the one-row
		// layout.
		jPanelGridOffset.add(new JLabel("格子の位置"), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "格子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelGridOffset);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveLod.setLayout(new BorderLayout(0, 0));
		jPanelSaveLod.add(new JLabel("標高差のLOD(.lod) "), BorderLayout.WEST);
		jPanelSaveLod.add(jTextFieldSaveLod, BorderLayout.CENTER);
		jPanelSaveLod.add(jButtonSaveLod, BorderLayout.EAST);
		jButtonSaveLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveLod, appMediator.getLandFrame());
			}
		});
		jPanelFolderTmp.setLayout(new BorderLayout(0, 0));
		jPanelFolderTmp.add(new JLabel("一時ファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderTmp.add(jTextFieldFolderTmp, BorderLayout.CENTER);
		jPanelFolderTmp.add(jButtonFolderTmp, BorderLayout.EAST);
		jButtonFolderTmp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The temporary folder is chosen with the same open-style chooser as an input, not
				// with the save chooser used for the output LOD.
				DialogOpen.selectOpenAny(false, jTextFieldFolderTmp, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveLod);
		jPanelSection2.add(jPanelFolderTmp);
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
		// Each call builds its own DialogInit for menuName; loading precedes the per-widget
		// exchange and saving follows it, so the order of these three stages must be kept.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file selects the default settings store; otherwise the chosen path is used
			// and problems go to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenBase, "jTextFieldOpenBase", isRead);
		dialogInit.updateIni(jTextFieldOpenRefer, "jTextFieldOpenRefer", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		// Both placement buttons are stored under separate keys, so the saved state records each
		// button's selection individually.
		dialogInit.updateIni(jRadioButtonGridOffsetTrue, "jRadioButtonGridOffsetTrue", isRead);
		dialogInit.updateIni(jRadioButtonGridOffsetFalse, "jRadioButtonGridOffsetFalse", isRead);
		dialogInit.updateIni(jTextFieldSaveLod, "jTextFieldSaveLod", isRead);
		dialogInit.updateIni(jTextFieldFolderTmp, "jTextFieldFolderTmp", isRead);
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
		// Resets the flag left by an earlier showing; closing with the window button only hides a
		// JDialog by default, which would otherwise leave the last OK in place.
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
	 * 基準のLOD(.lod)
	 * @return String
	 */
	String getOpenBase() {
		return jTextFieldOpenBase.getText();
	}

	/**
	 * 比べるLOD(.lod)
	 * @return String
	 */
	String getOpenRefer() {
		return jTextFieldOpenRefer.getText();
	}

	/**
	 * 最下層の格子の間隔(m)
	 * @return double
	 */
	double getGridSize() {
		// The text is parsed with StringUtil.parseDouble; checkValid has already required a
		// positive number by the time OK is accepted, starting from the default 1.0.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 格子の中心を間隔の倍数にする の場合true
	 * @return boolean
	 */
	boolean isGridOffsetFalse() {
		// Only the centre-placement choice has a getter; boundary placement is the case where this
		// returns false.
		return jRadioButtonGridOffsetFalse.isSelected();
	}

	/**
	 * 標高差のLOD(.lod)
	 * @return String
	 */
	String getSaveLod() {
		return jTextFieldSaveLod.getText();
	}

	/**
	 * 一時ファイルのフォルダ
	 * @return String
	 */
	String getFolderTmp() {
		return jTextFieldFolderTmp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks follow the on-screen order and stop at the first failing field, whose warning has
		// already been shown.
		if (!SwingUtil.checkString(menuName, "基準のLOD(.lod)", jTextFieldOpenBase)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "比べるLOD(.lod)", jTextFieldOpenRefer)) {
			return false;
		}
		// Grid spacing must be positive rather than merely numeric, so a value of 0 or -1 is
		// rejected here before it reaches the caller.
		if (!SwingUtil.checkPositiveDouble(menuName, "最下層の格子の間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高差のLOD(.lod)", jTextFieldSaveLod)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "一時ファイルのフォルダ", jTextFieldFolderTmp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a 500x200 dialog over a 1000x800 parent at (0,0) is moved by (250,300); on a
		// 1280x1024 screen that point is within the limits 780 and 824, so it is kept as is.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Capping at the screen size minus the dialog size keeps the far edge visible, and the
		// outer max pins an oversized dialog to 0.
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
		// The default store is written only with validated input, before the flag is set and the
		// window is closed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on this path, so the stored settings keep their previous values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// The chooser returns null when dismissed, in which case nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Values loaded from the chosen file replace what is shown, without validation and without
		// closing the dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
