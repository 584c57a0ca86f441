/*
 * Gathers the input for computing elevation differences between a past grid data set and a current
 * one, in a modal dialog. The dialog holds two folders with their ground-attribute flags, a mesh
 * size, optional region DXF files and optional output paths. The constructor lays out the controls
 * in jbInit and restores the last-used values through updateIni. Each browse button writes the
 * chosen path straight into its text field, using appMediator's frame as the chooser's parent. OK
 * validates only the folders and the mesh size, saves to the default settings and sets isOK;
 * callers then read the getters, which return the raw field contents.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
 * グリッドの標高差 の ダイアログ
 */
class LaserGridDiffDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, the DialogInit key, the title of warning messages, and the name
	 * given to the settings file choosers.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for every chooser and the report that receives messages about
	 * user-chosen settings files. It is read only when a button is clicked or such a file is used,
	 * not while the constructor restores the default settings.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK. Cancel and initialize clear it, while closing the window by
	 * its frame leaves it unchanged.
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
	 * Each row below is made of a text field, a browse button and a panel. The getters return the
	 * field text exactly as it stands, so a hand-typed path is passed on untrimmed.
	 */
	private final JTextField jTextFieldFolder0 = new JTextField();
	private final JButton jButtonFolder0 = new JButton("選択...");
	private final JPanel jPanelFolder0 = new JPanel();
	/**
	 * The state of this checkbox is passed out through isOnlyTrue0 and is saved and restored under
	 * its own key.
	 */
	private final JCheckBox jCheckBoxOnlyTrue0 = new JCheckBox("地表面属性値=1(真)のみ参照(過去)");
	private final JTextField jTextFieldFolder1 = new JTextField();
	private final JButton jButtonFolder1 = new JButton("選択...");
	private final JPanel jPanelFolder1 = new JPanel();
	private final JCheckBox jCheckBoxOnlyTrue1 = new JCheckBox("地表面属性値=1(真)のみ参照(現在)");
	/**
	 * Holds the mesh size as text. It is parsed only in getMeshSize, and checkValid requires it to
	 * be a positive number.
	 */
	private final JTextField jTextFieldMeshSize = new JTextField();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenDxfArea = new JTextField();
	private final JButton jButtonOpenDxfArea = new JButton("選択...");
	private final JPanel jPanelOpenDxfArea = new JPanel();
	private final JTextField jTextFieldOpenDxfAttr = new JTextField();
	private final JButton jButtonOpenDxfAttr = new JButton("選択...");
	private final JPanel jPanelOpenDxfAttr = new JPanel();
	private final JTextField jTextFieldOpenDxfLack1 = new JTextField();
	private final JButton jButtonOpenDxfLack1 = new JButton("選択...");
	private final JPanel jPanelOpenDxfLack1 = new JPanel();
	private final JTextField jTextFieldOpenDxfLack2 = new JTextField();
	private final JButton jButtonOpenDxfLack2 = new JButton("選択...");
	private final JPanel jPanelOpenDxfLack2 = new JPanel();
	private final JTextField jTextFieldOpenDxfExclude1 = new JTextField();
	private final JButton jButtonOpenDxfExclude1 = new JButton("選択...");
	private final JPanel jPanelOpenDxfExclude1 = new JPanel();
	private final JTextField jTextFieldOpenDxfExclude2 = new JTextField();
	private final JButton jButtonOpenDxfExclude2 = new JButton("選択...");
	private final JPanel jPanelOpenDxfExclude2 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton("選択...");
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton("選択...");
	private final JPanel jPanelSaveSim = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserGridDiffDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Build errors are only printed, and the dialog is still packed and returned.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading the default settings uses the no-argument readFile, so appMediator is not
		// touched during construction.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after OK or Cancel has disposed the
		// dialog.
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
				DialogHelp.processHelp("LaserGridDiffDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolder0.setLayout(new BorderLayout(0, 0));
		jPanelFolder0.add(new JLabel("グリッドファイル(過去)のフォルダ "), BorderLayout.WEST);
		jPanelFolder0.add(jTextFieldFolder0, BorderLayout.CENTER);
		jPanelFolder0.add(jButtonFolder0, BorderLayout.EAST);
		// The folder choosers call selectOpenAny with false as the first argument, while every DXF
		// and output chooser below passes true. The result is written into the matching text
		// field.
		jButtonFolder0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The frame is fetched from appMediator on each click rather than stored when the
				// dialog is built.
				DialogOpen.selectOpenAny(false, jTextFieldFolder0, appMediator.getLandFrame());
			}
		});
		jPanelFolder1.setLayout(new BorderLayout(0, 0));
		jPanelFolder1.add(new JLabel("グリッドファイル(現在)のフォルダ "), BorderLayout.WEST);
		jPanelFolder1.add(jTextFieldFolder1, BorderLayout.CENTER);
		jPanelFolder1.add(jButtonFolder1, BorderLayout.EAST);
		jButtonFolder1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolder1, appMediator.getLandFrame());
			}
		});
		jPanelMeshSize.setLayout(new BorderLayout(0, 0));
		jPanelMeshSize.add(new JLabel("グリッドの大きさ(メートル) "), BorderLayout.WEST);
		jPanelMeshSize.add(jTextFieldMeshSize, BorderLayout.CENTER);
		// Default mesh size of 1.0 metre, which restored settings may replace once updateIni runs.
		jTextFieldMeshSize.setText("1.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Every row sits in a single GridBagLayout column with weightx 1.0 and horizontal fill, so
		// rows stretch with the dialog width. gridy 0 to 4 fixes the order: past folder, its flag,
		// current folder, its flag, mesh size.
		jPanelSection0.add(jPanelFolder0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxOnlyTrue0, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxOnlyTrue1, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelMeshSize, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelOpenDxfArea.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfArea.add(new JLabel("領域指定 "), BorderLayout.WEST);
		jPanelOpenDxfArea.add(jTextFieldOpenDxfArea, BorderLayout.CENTER);
		jPanelOpenDxfArea.add(jButtonOpenDxfArea, BorderLayout.EAST);
		jButtonOpenDxfArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All six DXF rows use the same selectOpenDxf call with 0 as the third argument;
				// only the target field differs.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfArea, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfAttr.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfAttr.add(new JLabel("地表面属性の領域 "), BorderLayout.WEST);
		jPanelOpenDxfAttr.add(jTextFieldOpenDxfAttr, BorderLayout.CENTER);
		jPanelOpenDxfAttr.add(jButtonOpenDxfAttr, BorderLayout.EAST);
		jButtonOpenDxfAttr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfAttr, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfLack1.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfLack1.add(new JLabel("補正点の範囲1 "), BorderLayout.WEST);
		jPanelOpenDxfLack1.add(jTextFieldOpenDxfLack1, BorderLayout.CENTER);
		jPanelOpenDxfLack1.add(jButtonOpenDxfLack1, BorderLayout.EAST);
		jButtonOpenDxfLack1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfLack1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfLack2.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfLack2.add(new JLabel("補正点の範囲2 "), BorderLayout.WEST);
		jPanelOpenDxfLack2.add(jTextFieldOpenDxfLack2, BorderLayout.CENTER);
		jPanelOpenDxfLack2.add(jButtonOpenDxfLack2, BorderLayout.EAST);
		jButtonOpenDxfLack2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfLack2, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfExclude1.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfExclude1.add(new JLabel("採用しない範囲1 "), BorderLayout.WEST);
		jPanelOpenDxfExclude1.add(jTextFieldOpenDxfExclude1, BorderLayout.CENTER);
		jPanelOpenDxfExclude1.add(jButtonOpenDxfExclude1, BorderLayout.EAST);
		jButtonOpenDxfExclude1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfExclude1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfExclude2.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfExclude2.add(new JLabel("採用しない範囲2 "), BorderLayout.WEST);
		jPanelOpenDxfExclude2.add(jTextFieldOpenDxfExclude2, BorderLayout.CENTER);
		jPanelOpenDxfExclude2.add(jButtonOpenDxfExclude2, BorderLayout.EAST);
		jButtonOpenDxfExclude2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfExclude2, 0, appMediator.getLandFrame());
			}
		});
		// The section title marks these fields as optional, and checkValid indeed never inspects
		// them, so empty strings can reach the caller through the getters.
		jPanelSection1.setBorder(new TitledBorder(null, "範囲指定のDXF (空欄可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelOpenDxfArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfAttr, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfLack1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfLack2, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfExclude1, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfExclude2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("標高差のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The shapefile and both CSV choosers take 0 as the third argument, whereas
				// selectSaveSim below takes no numeric argument.
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(new JLabel("標高差の点のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv1.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv1.add(new JLabel("体積のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jButtonSaveCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveSim.setLayout(new BorderLayout(0, 0));
		jPanelSaveSim.add(new JLabel("標高差のSIMA共通フォーマットファイル "), BorderLayout.WEST);
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
		jButtonSaveSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(true, jTextFieldSaveSim, appMediator.getLandFrame());
			}
		});
		// None of the four output fields is checked on OK, so any of them may be blank when the
		// dialog closes.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveCsv0, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveCsv1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveSim, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit on every call, so a read and a later write share no state.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Messages for a user-chosen file go to appMediator's land report, so appMediator
				// must be set before the settings buttons are used.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Fifteen controls, each under a key string used in both directions. A control added to
		// the dialog needs its own line here, or it will be neither restored nor saved.
		dialogInit.updateIni(jTextFieldFolder0, "jTextFieldFolder0", isRead);
		dialogInit.updateIni(jCheckBoxOnlyTrue0, "jCheckBoxOnlyTrue0", isRead);
		dialogInit.updateIni(jTextFieldFolder1, "jTextFieldFolder1", isRead);
		dialogInit.updateIni(jCheckBoxOnlyTrue1, "jCheckBoxOnlyTrue1", isRead);
		dialogInit.updateIni(jTextFieldMeshSize, "jTextFieldMeshSize", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfArea, "jTextFieldOpenDxfArea", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfAttr, "jTextFieldOpenDxfAttr", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfLack1, "jTextFieldOpenDxfLack1", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfLack2, "jTextFieldOpenDxfLack2", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfExclude1, "jTextFieldOpenDxfExclude1", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfExclude2, "jTextFieldOpenDxfExclude2", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
		// Saving happens only after all fifteen controls have been copied in, so the written
		// settings reflect the dialog as it is now.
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
	 * グリッドファイル(過去)のフォルダ
	 * @return String
	 */
	String getFolder0() {
		// Returns the raw text; checkValid has checked it only when the dialog was closed through
		// OK.
		return jTextFieldFolder0.getText();
	}

	/**
	 * 地表面属性値=1(真)のみ参照(過去) の場合true
	 * @return boolean
	 */
	boolean isOnlyTrue0() {
		return jCheckBoxOnlyTrue0.isSelected();
	}

	/**
	 * グリッドファイル(現在)のフォルダ
	 * @return String
	 */
	String getFolder1() {
		return jTextFieldFolder1.getText();
	}

	/**
	 * 地表面属性値=1(真)のみ参照(現在) の場合true
	 * @return boolean
	 */
	boolean isOnlyTrue1() {
		return jCheckBoxOnlyTrue1.isSelected();
	}

	/**
	 * グリッドの大きさ(メートル)
	 * @return double
	 */
	double getMeshSize() {
		// Parsed from the text on every call; checkValid has required a positive value only after
		// a successful OK.
		return StringUtil.parseDouble(jTextFieldMeshSize.getText());
	}

	/**
	 * 領域指定
	 * @return String
	 */
	String getOpenDxfArea() {
		return jTextFieldOpenDxfArea.getText();
	}

	/**
	 * 地表面属性の領域
	 * @return String
	 */
	String getOpenDxfAttr() {
		return jTextFieldOpenDxfAttr.getText();
	}

	/**
	 * 補正点の範囲1
	 * @return String
	 */
	String getOpenDxfLack1() {
		return jTextFieldOpenDxfLack1.getText();
	}

	/**
	 * 補正点の範囲2
	 * @return String
	 */
	String getOpenDxfLack2() {
		return jTextFieldOpenDxfLack2.getText();
	}

	/**
	 * 採用しない範囲1
	 * @return String
	 */
	String getOpenDxfExclude1() {
		return jTextFieldOpenDxfExclude1.getText();
	}

	/**
	 * 採用しない範囲2
	 * @return String
	 */
	String getOpenDxfExclude2() {
		return jTextFieldOpenDxfExclude2.getText();
	}

	/**
	 * 標高差のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 標高差の点のCSVファイル
	 * @return String
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * 体積のCSVファイル
	 * @return String
	 */
	String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}

	/**
	 * 標高差のSIMA共通フォーマットファイル
	 * @return String
	 */
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two folder fields and the mesh size are checked, in that order, and the method
		// returns at the first failure so that one warning is shown per attempt.
		if (!SwingUtil.checkString(menuName, "グリッドファイル(過去)のフォルダ", jTextFieldFolder0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "グリッドファイル(現在)のフォルダ", jTextFieldFolder1)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの大きさ(メートル)", jTextFieldMeshSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize relies on the pack done in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Half the size difference is added to the parent's corner. A parent at (0, 0) sized
		// 600x400, with a 700x500 dialog, gives (-50, -50), because the difference is negative
		// when the dialog is larger.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping pulls that (-50, -50) back to (0, 0), and also keeps the right edge inside the
		// screen width whenever the dialog fits.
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
		// The default settings are written before isOK is set and the dialog is disposed, so the
		// next construction restores exactly these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Clears the flag so the caller skips the computation; the default settings are not
		// written.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// No validation runs before this write, so incomplete fields are saved as they stand. A
		// null result from the chooser skips the write.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into all fifteen controls, replacing whatever was typed, and
		// leaves isOK as it was.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
