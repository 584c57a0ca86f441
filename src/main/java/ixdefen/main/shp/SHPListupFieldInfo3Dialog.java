/*
 * Builds a modal settings dialog that collects an input shapefile folder, whether child and
 * grandchild folders are searched, an optional space-separated list of non-code field prefixes,
 * and an output CSV path, and hands them out through package-level getters. The constructor lays
 * out the components in jbInit and then loads the stored values through updateIni, which also
 * resyncs the enabled state of the prefix field. A caller calls initialize, shows the dialog, and
 * reads isOK once it closes. OK writes the current values to the default settings file before
 * disposing, and Cancel only disposes. The two settings buttons save to or load from a file the
 * user picks, using the same keys.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

class SHPListupFieldInfo3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set true only on the OK path, after the settings are written; initialize and Cancel reset
	 * it, so a reused instance does not report a stale OK.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private JTextField jTextFieldOpenShp = new JTextField();
	private JFileChooser jFileChooserOpenShp;
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private BorderLayout borderLayout4 = new BorderLayout();
	private JPanel jPanelOpenShp = new JPanel();
	private JButton jButtonSelectOpenShp = new JButton();
	private TitledBorder titledBorderOpenShp;
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private JTextField jTextFieldSaveCsv = new JTextField();
	private JButton jButtonSelectSaveCsv = new JButton();
	private JFileChooser jFileChooserSaveCsv;
	private BorderLayout borderLayout6 = new BorderLayout();
	private JPanel jPanelSaveCsv = new JPanel();
	private TitledBorder titledBorderSaveCsv;
	private JPanel jPanelListupChildFolder = new JPanel();
	private TitledBorder titledBorderType;
	private GridLayout gl_jPanelListupChildFolder = new GridLayout();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JCheckBox jCheckBoxListupChildFolder = new JCheckBox("子フォルダ、孫フォルダも参照する");
	private final JTextField jTextFieldNotCodePrefix = new JTextField();
	/**
	 * Unlike the other components, this is created inside jbInit, so it is null until jbInit runs;
	 * updateEnabled and updateIni both depend on it.
	 */
	private JCheckBox jCheckBoxNotCodePrefix;

	/**
	 * いろいろ初期化する
	 *
	 * @param title    タイトル
	 */
	SHPListupFieldInfo3Dialog(String title, AppMediator appMediator) {
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction still goes on to
		// updateIni.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run after jbInit, because updateIni copies stored values onto the component
		// instances that jbInit placed in the layout.
		updateIni(true, null);
	}

	/**
	 * グラフィカルなインターフェースを作成します。
	 */
	private void jbInit() throws Exception {
		titledBorderOpenShp = new TitledBorder("");
		titledBorderSaveCsv = new TitledBorder("");
		titledBorderType = new TitledBorder("");
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonOk_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});

		// 閉じるボタンが押された時、（もう２度と開かない）
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Modal, so setVisible(true) blocks the caller until OK, Cancel or the close button
		// disposes the dialog; only then can isOK be read.
		setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		titledBorderOpenShp.setTitle("シェープファイルのフォルダ(入力)");
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		titledBorderSaveCsv.setTitle("CSVファイル(出力)");
		titledBorderType.setTitle("タイプ");
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));

		JPanel panelNorth = new JPanel();
		jPanelCenter.add(panelNorth, BorderLayout.NORTH);
		// Two rows: the input folder panel on top, the child folder checkbox panel below.
		panelNorth.setLayout(new GridLayout(2, 0, 0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);

		panelNorth.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(
				new javax.swing.border.TitledBorder(null, "シェープファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenShp.setLayout(borderLayout4);
		jButtonSelectOpenShp.setText("選択...");
		jButtonSelectOpenShp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonSelectOpenShp, BorderLayout.EAST);

		panelNorth.add(jPanelListupChildFolder);
		jPanelListupChildFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "子フォルダ、孫フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelListupChildFolder.setLayout(gl_jPanelListupChildFolder);
		gl_jPanelListupChildFolder.setColumns(1);
		jPanelListupChildFolder.add(jCheckBoxListupChildFolder);

		JPanel panelSouth = new JPanel();
		jPanelCenter.add(panelSouth, BorderLayout.SOUTH);
		panelSouth.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSelectSaveCsv.setText("選択...");
		jButtonSelectSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		}); // end of ActionListener
		panelSouth.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(
				new javax.swing.border.TitledBorder(null, "CSVファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.setLayout(borderLayout6);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSelectSaveCsv, BorderLayout.EAST);

		JPanel panelCenter = new JPanel();
		// Added without a constraint, so BorderLayout places it in CENTER, between the two north
		// rows and the CSV panel in SOUTH.
		jPanelCenter.add(panelCenter);
		// Zero rows and one column, so the grid gains a row for each panel added; only the prefix
		// panel is added here.
		panelCenter.setLayout(new GridLayout(0, 1, 0, 0));

		JPanel panelNotCodePrefix = new JPanel();
		panelNotCodePrefix.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コードではないフィールドの接頭辞（接頭辞は半角スペースで区切る）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelNotCodePrefix);
		panelNotCodePrefix.setLayout(new BorderLayout(0, 0));

		jCheckBoxNotCodePrefix = new JCheckBox("コードではないフィールドの接頭辞");
		// Each click enables or disables the prefix text field at once through updateEnabled.
		jCheckBoxNotCodePrefix.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxNotCodePrefix.setSelected(true);
		panelNotCodePrefix.add(jCheckBoxNotCodePrefix, BorderLayout.WEST);
		// Default prefixes, separated by single-byte spaces as the panel title asks;
		// getdNotCodePrefix returns this raw string, so splitting is left to the caller.
		jTextFieldNotCodePrefix.setText("F_ L_ FL_ ML_ M_ SHIZEN_ZO KENCHIKU_Y CHIKU_N");
		jTextFieldNotCodePrefix.setHorizontalAlignment(SwingConstants.LEFT);
		panelNotCodePrefix.add(jTextFieldNotCodePrefix, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPListupFieldInfo3Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	/**
	 * いろいろ読み込んで画面表示に使う
	 *
	 *
	 * @param load True の時、読み込み。False の時、書き込み
	 * @param file ファイル。null の時は既定の設定ファイル
	 */
	private void updateIni(boolean load, File file) {

		// The window title is the identifier handed to DialogInit, both for reading and for
		// writing.
		DialogInit init = new DialogInit(getTitle());
		if (load) {

			if (file == null) {
				// いろいろな設定を読み込む
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}

		}

		// Each call copies in the direction set by load: from init into the component when
		// loading, from the component into init when saving. The key strings are shared by both
		// directions, so renaming one loses its stored value, and a new setting needs one more
		// line here.
		init.updateIni(this.jTextFieldOpenShp, "jTextFieldOpenShp", load);
		init.updateIni(this.jCheckBoxListupChildFolder, "jCheckBoxListupChildFolder", load);
		init.updateIni(this.jCheckBoxNotCodePrefix, "jCheckBoxNotCodePrefix", load);
		init.updateIni(this.jTextFieldNotCodePrefix, "jTextFieldNotCodePrefix", load);
		init.updateIni(this.jTextFieldSaveCsv, "jTextFieldSaveCsv", load);

		// The write happens only after all five components have been copied into init, so the
		// saved file holds the complete current state.
		if (!load) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// setSelected during loading fires no ActionEvent, so the prefix field's enabled state
			// would not follow the loaded checkbox without this call.
			updateEnabled();
		}

	}

	/**
	 * コンポーネントの enabled を更新する
	 */
	private void updateEnabled() {
		jTextFieldNotCodePrefix.setEnabled(jCheckBoxNotCodePrefix.isSelected());
	}

	/**
	 * 初期化する<BR>
	 * いろいろ描画した後に呼ばれる
	 */
	void initialize() {
		// Only the result flag is reset; field values from the previous use stay on screen.
		isOK = false;
	}

	/**
	 * ダイアログで設定された値のチェックをします。
	 *
	 * @return 処理実行できる場合 true
	 */
	private boolean checkValid() {

		return true;
	}

	/**
	 * ユーザがOKボタンを押して異常なければ True
	 *
	 * @return ユーザがOKボタンを押して異常なければ True
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力のシェープファイルが含まれるフォルダ名
	 *
	 * @return 入力のシェープファイルが含まれるフォルダ名
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 子フォルダ、孫フォルダも参照する
	 *
	 * @return 子フォルダ、孫フォルダも参照する
	 */
	boolean isListupChildFolder() {
		return jCheckBoxListupChildFolder.isSelected();
	}

	/**
	 * コードではないフィールドの接頭辞 を使う
	 *
	 * @return コードではないフィールドの接頭辞 を使う
	 */
	boolean isNotCodePrefix() {
		return jCheckBoxNotCodePrefix.isSelected();
	}

	/**
	 * コードではないフィールドの接頭辞
	 *
	 * 接頭辞は半角スペースで区切る
	 *
	 * @return コードではないフィールドの接頭辞
	 */
	String getdNotCodePrefix() {
		return jTextFieldNotCodePrefix.getText();
	}

	/**
	 * 出力するCSVファイル名
	 *
	 * @return 出力するCSVファイル名
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力のフォルダ名を選択するためのファイル選択ダイアログ処理をします。
	 *
	 */
	private void selectOpenShp() {
		// Created once and reused, so later openings start from wherever the user last browsed.
		if (jFileChooserOpenShp == null) {
			jFileChooserOpenShp = new JFileChooser();
			// ディレクトリ選択オンリー
			jFileChooserOpenShp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// Uses the same integer key as the setFolderName call below, so a recorded folder is
			// where the next chooser starts.
			LastFolder.updateCurrentDirectory(jFileChooserOpenShp, 200);
		}

		// Any result other than approve leaves the text field unchanged.
		int returnVal = jFileChooserOpenShp.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File filePath = jFileChooserOpenShp.getSelectedFile();
		if (filePath == null) {
			return;
		}

		// 最後に選択された拡張子付きのフォルダとして記録する
		LastFolder.setFolderName(filePath, 200, "shp");

		jTextFieldOpenShp.setText(filePath.getAbsolutePath());
	}

	/**
	 * 出力のCSVファイル名を選択するためのファイル選択ダイアログ処理をします。
	 *
	 */
	private void selectSaveCsv() {
		if (jFileChooserSaveCsv == null) {
			jFileChooserSaveCsv = new JFileChooser();

			// 普通のファイル選択
			CSVFileFilter selectedFilter = new CSVFileFilter();
			jFileChooserSaveCsv.setFileFilter(selectedFilter);

			LastFolder.updateCurrentDirectory(jFileChooserSaveCsv, 289);
		}

		int returnVal = jFileChooserSaveCsv.showSaveDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File fileSave = jFileChooserSaveCsv.getSelectedFile();
		if (fileSave == null) {
			return;
		}
		// Adds the extension only when the name lacks it: "out" becomes "out.csv", while "out.csv"
		// is kept as is.
		if (StringUtil.isSameExtension(fileSave.getName(), "csv")) {
			jTextFieldSaveCsv.setText(fileSave.getAbsolutePath());
		} else {
			jTextFieldSaveCsv.setText(fileSave.getAbsolutePath() + ".csv");
		}
	}

	/**
	 * ダイアログを 引数の中央部に表示する
	 *
	 * @param frame このフレームの中央部に表示する
	 */
	void setLocationToCenter(JFrame frame) {

		// Reads getSize, so the dialog must already be packed or sized; otherwise it is centered
		// as a zero-sized window.
		Dimension size = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension tk = this.getToolkit().getScreenSize();

		Point loc = frame.getLocation();
		// Centers the dialog on the frame: a frame at (100,50) sized 800x600 with a 400x300 dialog
		// gives (300,200).
		loc.translate((frameSize.width - size.width) / 2, (frameSize.height - size.height) / 2);
		// Clamps to the screen: never left of or above 0, and pulled back so that the right and
		// bottom edges stay on screen.
		loc.x = Math.max(0, Math.min(loc.x, tk.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, tk.height - getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタンが押されたときのアクション
	 *
	 */
	private void jButtonOk_actionPerformed(ActionEvent e) {

		// 入力を確認する
		if (!checkValid()) {

			// 処理しません
			return;
		}
		// いろいろな設定を保存する
		updateIni(false, null);

		// Set after the settings are written and before dispose, so the caller, released from the
		// modal wait by dispose, reads true.
		isOK = true;

		dispose();
	}

	/**
	 * キャンセルボタンが押されたときのアクション
	 *
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {

		isOK = false;

		dispose();
	}

	/**
	 * 設定をファイルに保存
	 *
	 * @param e イベント
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {

		File fileSave = DialogInit.getFileSave(getTitle(), this);
		// Only a non-null file is written; otherwise nothing is saved.
		if (fileSave != null) {
			// いろいろな設定を保存する
			updateIni(false, fileSave);
		}

	}

	/**
	 * 設定をファイルから開く
	 *
	 * @param e イベント
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {

		File fileOpen = DialogInit.getFileOpen(getTitle(), this);

		// Loading from a chosen file replaces only the on-screen values; the default settings file
		// is not updated until OK is pressed.
		if (fileOpen != null) {
			// いろいろな設定を読み込む
			updateIni(true, fileOpen);
		}

	}

} // end of SHPListupFieldInfo3Dialog
