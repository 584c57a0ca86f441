/*
 * Collects the inputs and outputs for one erosion-range polygon operation in a modal dialog, and
 * hands them to the caller through getters. The constructor builds the controls in jbInit, loads
 * the last stored settings into them through updateIni, then packs. The caller shows the dialog,
 * which blocks until OK or Cancel disposes it, and then reads isOK and the getters; initialize
 * clears isOK before the dialog is shown again. OK runs checkValid, stores the current values as
 * the new defaults, and only then sets isOK. The two settings buttons read or write a chosen file
 * through the same updateIni mapping.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * 浸食範囲ポリゴンの情報 の ダイアログ
 */
class SHPErosionRangeInfo0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null in this class; it is passed as-is to every DialogInit built by updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk passes validation and stores the settings; Cancel sets it
	 * false. Closing the window by its frame runs neither handler, so the flag keeps its earlier
	 * value, which initialize sets to false.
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
	/**
	 * Makes the two radio buttons exclusive, so isFileOrFolderFile can read the mode from the File
	 * button alone.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenLod = new JTextField();
	private final JButton jButtonOpenLod = new JButton("選択...");
	private final JPanel jPanelOpenLod = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JCheckBox jCheckBoxProcessInsertIntersection = new JCheckBox("TINの三角形の辺との交差位置に点を挿入する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp3D = new JTextField();
	private final JButton jButtonSaveShp3D = new JButton("選択...");
	private final JPanel jPanelSaveShp3D = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPErosionRangeInfo0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// A failure in jbInit is only printed, and the constructor still loads settings and packs
		// whatever controls were built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read after jbInit because updateIni writes into controls that must already
		// exist. Any stored values replace the defaults set in jbInit, such as File mode.
		updateIni(true, null);
		// Packing after the settings load lets the text fields take their preferred width from the
		// loaded paths, since a JTextField with no column count sizes itself to its text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible returns only after dispose in OK or
		// Cancel, which is when the getters should be read.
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
				// The class name serves as the help key for this dialog.
				DialogHelp.processHelp("SHPErosionRangeInfo0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal-height rows, one for each titled section added below: input polygons,
		// terrain and output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		// One row with as many columns as it has components, so the two radio buttons sit side by
		// side at equal width.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until a stored setting overrides it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("浸食範囲ポリゴンのシェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so switching mode changes whether the
				// next selection picks a file or a folder.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "浸食範囲ポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenLod.setLayout(new BorderLayout(0, 0));
		jPanelOpenLod.add(new JLabel("LOD(.000.lod)ファイル "), BorderLayout.WEST);
		jPanelOpenLod.add(jTextFieldOpenLod, BorderLayout.CENTER);
		jPanelOpenLod.add(jButtonOpenLod, BorderLayout.EAST);
		jButtonOpenLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenLod, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "地形（どちらかを指定、LODが優先）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelOpenLod);
		jPanelSection1.add(jPanelOpenTinTxt);
		jPanelSection1.add(jCheckBoxProcessInsertIntersection);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp3D.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp3D.add(new JLabel("3Dのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp3D.add(jTextFieldSaveShp3D, BorderLayout.CENTER);
		jPanelSaveShp3D.add(jButtonSaveShp3D, BorderLayout.EAST);
		jButtonSaveShp3D.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both outputs follow the same File/Folder choice as the input polygons; there is
				// no separate mode for them.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp3D, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(new JLabel("ポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp3D);
		jPanelSection2.add(jPanelSaveShpPolygon);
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
		// A new DialogInit is made on each call from the menu name and classNameAction, so nothing
		// is kept between calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// For a read, the source is loaded before the controls are touched, so each updateIni call
		// below copies a loaded value into its control. A null file loads the default settings;
		// otherwise the chosen file is loaded.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string ties a control to its stored entry and must stay the same between save
		// and read. The two radio buttons are stored separately, one key each.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenLod, "jTextFieldOpenLod", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jCheckBoxProcessInsertIntersection, "jCheckBoxProcessInsertIntersection", isRead);
		dialogInit.updateIni(jTextFieldSaveShp3D, "jTextFieldSaveShp3D", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		// For a write, every control has already been copied into dialogInit above, so the save
		// holds the values as they are at this moment.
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
		// Call this before each showing; otherwise isOK keeps the result of the last OK.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 浸食範囲ポリゴンのシェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * LOD(.000.lod)ファイル
	 * @return String
	 */
	String getOpenLod() {
		return jTextFieldOpenLod.getText();
	}

	/**
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * TINの三角形の辺との交差位置に点を挿入する の場合true
	 * @return boolean
	 */
	boolean isProcessInsertIntersection() {
		return jCheckBoxProcessInsertIntersection.isSelected();
	}

	/**
	 * 3Dのシェープファイル
	 * @return String
	 */
	String getSaveShp3D() {
		return jTextFieldSaveShp3D.getText();
	}

	/**
	 * ポリゴンのシェープファイル
	 * @return String
	 */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The polygon path must pass SwingUtil.checkString. On failure the method stops at once,
		// so only one warning is shown.
		if (!SwingUtil.checkString(menuName, "浸食範囲ポリゴンのシェープファイル（ファイルまたはフォルダ）", jTextFieldOpenShp)) {
			return false;
		}
		// At least one terrain source is needed, and both may be given. Only a length of zero
		// counts as empty, because the text is not trimmed first. Example: an empty LOD field with
		// a TIN folder set passes, while two empty fields warn and return false.
		if (jTextFieldOpenLod.getText().length() == 0 && jTextFieldOpenTinTxt.getText().length() == 0) {
			appMediator.showWarningDialog(menuName, "LOD(.000.lod)ファイルかTIN(.txt)のフォルダを指定してください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on the dialog already having its size, which the constructor sets through pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Offsets the parent's top-left corner by half the size difference. Example: a parent at
		// (100, 50) sized 800x600 and a dialog sized 400x300 give (100 + 200, 50 + 150) = (300,
		// 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Pulls the right edge back onto the screen, then the left edge. When the dialog is wider
		// than the screen, the upper bound is negative and max forces 0, so the left edge wins.
		// Example: on a 1024-wide screen, x = 900 with width 400 becomes 624.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first, so invalid input is neither stored as the new defaults nor
		// reported as OK.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values in the default settings, so the next construction starts from
		// them.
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
		// A null file means the chooser was cancelled, and nothing is written.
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
			// Reading a chosen file overwrites the current control values but leaves the default
			// settings alone until OK stores them.
			updateIni(true, file);
		}
	}
}
