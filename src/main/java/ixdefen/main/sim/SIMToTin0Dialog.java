/*
 * Modal dialog that gathers the input for building a TIN from SIMA data: a single file or a
 * folder, which 3D data to use, two construction options, and the output TIN text file or folder.
 * The file-or-folder choice also sets the mode of both the input and the output choosers. The
 * constructor builds the widgets, loads stored settings and packs. After the dialog closes with
 * isOK true, getOptions copies four check boxes into a TINCreateInfo, while route, vertical and
 * cross are read through their own getters. OK validates both paths, saves the settings and
 * disposes.
 */
package ixdefen.main.sim;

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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TINCreateInfo;

/**
 * SIMA共通フォーマットからTIN作成 の ダイアログ
 */
class SIMToTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Gives the parent frame for both choosers and the report used for explicit settings files.
	 */
	private AppMediator appMediator;

	/**
	 * Set only by a successful OK. initialize clears it, and a title-bar close leaves it
	 * unchanged.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton("選択...");
	private final JPanel jPanelOpenSim = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxField = new JCheckBox("画地(３次元)");
	private final JCheckBox jCheckBoxPoint = new JCheckBox("単独点(３次元)");
	private final JCheckBox jCheckBoxRoute = new JCheckBox("路線");
	private final JCheckBox jCheckBoxVertical = new JCheckBox("縦断");
	private final JCheckBox jCheckBoxCross = new JCheckBox("横断");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSegment = new JCheckBox("線分を三角形の辺にする");
	private final JCheckBox jCheckBoxFlat = new JCheckBox("水平な三角形を少なくする");
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SIMToTin0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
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
				DialogHelp.processHelp("SIMToTin0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode starts selected, so the choosers open in file mode until the user or the
		// stored settings pick folder.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenSim.setLayout(new BorderLayout(0, 0));
		jPanelOpenSim.add(new JLabel("SIMA共通フォーマットファイル・フォルダ "), BorderLayout.WEST);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read when the button is pressed, so switching the radio button later
				// does not change a path already in the text field.
				DialogOpen.selectOpenSim(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenSim);
		jPanelCenter.add(jPanelSection0);
		// Parcels and lone points start checked; route, vertical and cross start unchecked.
		jCheckBoxField.setSelected(true);
		jCheckBoxPoint.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "参照する３次元データ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jCheckBoxField);
		jPanelSection1.add(jCheckBoxPoint);
		jPanelSection1.add(jCheckBoxRoute);
		jPanelSection1.add(jCheckBoxVertical);
		jPanelSection1.add(jCheckBoxCross);
		jPanelCenter.add(jPanelSection1);
		// Using segments as triangle sides starts on, and reducing flat triangles starts off.
		jCheckBoxSegment.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "作成方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSegment);
		jPanelSection2.add(jCheckBoxFlat);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("TIN(.txt)ファイル・フォルダ "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same file-or-folder mode as the input, so a folder of SIMA files pairs
				// with an output folder; the 0 argument is passed through unchanged.
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelSaveTxt);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Each call creates its own DialogInit, so an explicit file and the default settings never
		// mix within one call.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both mode buttons are stored under separate keys, and the keys must stay identical for
		// reading and writing.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isRead);
		dialogInit.updateIni(jCheckBoxField, "jCheckBoxField", isRead);
		dialogInit.updateIni(jCheckBoxPoint, "jCheckBoxPoint", isRead);
		dialogInit.updateIni(jCheckBoxRoute, "jCheckBoxRoute", isRead);
		dialogInit.updateIni(jCheckBoxVertical, "jCheckBoxVertical", isRead);
		dialogInit.updateIni(jCheckBoxCross, "jCheckBoxCross", isRead);
		dialogInit.updateIni(jCheckBoxSegment, "jCheckBoxSegment", isRead);
		dialogInit.updateIni(jCheckBoxFlat, "jCheckBoxFlat", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		// Saving only after every component has been visited means the written file holds all
		// current states.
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
		// False means folder mode, since the two buttons share one group.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * SIMA共通フォーマットファイル・フォルダ
	 * @return String
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}

	/**
	 * 路線 の場合true
	 * @return boolean
	 */
	boolean isRoute() {
		// Route, vertical and cross are exposed only here, while parcels and lone points reach the
		// caller only through getOptions.
		return jCheckBoxRoute.isSelected();
	}

	/**
	 * 縦断 の場合true
	 * @return boolean
	 */
	boolean isVertical() {
		return jCheckBoxVertical.isSelected();
	}

	/**
	 * 横断 の場合true
	 * @return boolean
	 */
	boolean isCross() {
		return jCheckBoxCross.isSelected();
	}

	/**
	 * TIN(.txt)ファイル・フォルダ
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both path fields go through SwingUtil.checkString, and the first failure ends the check,
		// so at most one warning appears per press. The check boxes are not validated, so OK
		// passes even with every data source unchecked.
		if (!SwingUtil.checkString(menuName, "SIMA共通フォーマットファイル・フォルダ", jTextFieldOpenSim)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル・フォルダ", jTextFieldSaveTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres over the parent and clamps into the screen. With the parent at (200, 100) sized
		// 1000x700 and a 600x500 dialog, the result is (400, 200).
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
		// A failed validation keeps the dialog open without touching the stored settings.
		if (!checkValid()) {
			return;
		}
		// The default settings are saved before the flag is set, so the next dialog built for this
		// menu starts with these values.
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
		if (file != null) {
			// Writes to the chosen file without validating or closing the dialog.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the widgets; nothing is applied until OK.
			updateIni(true, file);
		}
	}

	/**
	 * TINの作成オプション(線分を辺に、水平を減らす、単独点、画地)
	 * @param info 設定先
	 */
	void getOptions(TINCreateInfo info) {
		// Reads the widgets directly and ignores isOK, so after Cancel it still copies whatever
		// the user left checked.
		info.setOption(TINCreateInfo.OPT_SEGMENT_TO_SIDE, jCheckBoxSegment.isSelected());
		info.setOption(TINCreateInfo.OPT_FLAT_RIDGE, jCheckBoxFlat.isSelected());
		info.setOption(TINCreateInfo.OPT_SIMA_POINT, jCheckBoxPoint.isSelected());
		info.setOption(TINCreateInfo.OPT_SIMA_FIELD, jCheckBoxField.isSelected());
	}
}
