/*
 * Builds and runs a modal Swing dialog that gathers settings for joining images from two cameras
 * (up and down). It collects two input JPEG folders, an optional top/bottom pixel range per
 * camera, a start number per direction and an output JPEG folder. The constructor builds the
 * widgets in jbInit and then loads stored values through updateIni, the one path between the
 * widgets and a DialogInit made from the dialog title. A caller calls initialize, shows the
 * dialog, and after it closes checks isOK before reading values through the getters. OK validates,
 * saves to the default INI store and closes; the save and open buttons write or read an INI file
 * the user picks.
 */
package ixdefen.main.imgt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.swing.WidthTextField;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 
 * IMGTの画像合成（2カメラ）ダイアログ。
 * 
 */
class IMGT2JointWhole1Dialog extends JDialog {

	/**
	 * シリアルID。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * アプリ主監督者。
	 */
	private AppMediator appMediator;

	/**
	 * OKボタンを押したか。
	 */
	private boolean isOK;

	/**
	 * 開く画像フォルダ選択ダイアログ。
	 */
	private JFileChooser jFileChooserOpenJpg;

	/**
	 * 保存jpg画像フォルダ選択ダイアログ。
	 */
	private JFileChooser jFileChooserSaveJpg;

	/**
	 * 開く画像フォルダ0。
	 */
	private WidthTextField jTextFieldOpenJpg0 = new WidthTextField();

	/**
	 * 開く画像フォルダ1。
	 */
	private WidthTextField jTextFieldOpenJpg1 = new WidthTextField();

	/**
	 * 画像の上下指定で合成するか。
	 */
	private JCheckBox jCheckBoxClipDo = new JCheckBox("上下の指定範囲で合成する");

	/**
	 * クリップ0。
	 */
	private WidthTextField jTextFieldClip00 = new WidthTextField();

	/**
	 * クリップ1。
	 */
	private WidthTextField jTextFieldClip01 = new WidthTextField();

	/**
	 * クリップ0。
	 */
	private WidthTextField jTextFieldClip10 = new WidthTextField();

	/**
	 * クリップ1。
	 */
	private WidthTextField jTextFieldClip11 = new WidthTextField();

	/**
	 * 上りの開始番号。
	 */
	private WidthTextField jTextFieldStart0 = new WidthTextField();

	/**
	 * 下りの開始番号。
	 */
	private WidthTextField jTextFieldStart1 = new WidthTextField();

	/**
	 * 保存jpg画像フォルダ。
	 */
	private WidthTextField jTextFieldSaveJpg = new WidthTextField();

	// ------------------------------------------------------------

	/**
	 * 下部ペインル。
	 */
	private JPanel jPanelSouth = new JPanel();

	/**
	 * OKボタン。
	 */
	private JButton jButtonOk = new JButton();

	/**
	 * キャンセルボタン。
	 */
	private JButton jButtonCancel = new JButton();

	/**
	 * 中央ペインル。
	 */
	private JPanel jPanelCenter = new JPanel();

	/**
	 * レイアウト。
	 */
	private BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * 保存INI設定ボタン。
	 */
	private JButton jButtonInitSave = new JButton();

	/**
	 * 開くINI設定ボタン。
	 */
	private JButton jButtonInitOpen = new JButton();

	/**
	 * カメラ0パネル。
	 */
	private JPanel jPanelOpenJpg0 = new JPanel();

	/**
	 * レイアウトカメラ0。
	 */
	private BorderLayout bl_jPanelOpenJpg0 = new BorderLayout();

	/**
	 * カメラ0選択ボタン。
	 */
	private JButton jButtonOpenJpg0 = new JButton();

	/**
	 * カメラボーダー。
	 */
	private TitledBorder titledBorderOpenJpg;

	/**
	 * 保存jpgボーダー。
	 */
	private TitledBorder titledBorderSaveJpg;

	/**
	 * 保存pngボーダー。
	 */
	private TitledBorder titledBorderSavePng;
	/**
	 * Panel for the down camera's input folder; it sits in the second row of the two-row folder
	 * grid, below the up camera panel.
	 */
	private final JPanel jPanelOpenJpg1 = new JPanel();
	/**
	 * Caption placed between the check box and the two range rows; the leading full-width spaces
	 * indent it.
	 */
	private final JLabel lblNewLabel = new JLabel("　　画像の上からのピクセル数 上側と下側");

	// ---------------------------------------------------------

	/**
	 * コンストラクタ。
	 * @param title ダイアログタイトル。
	 * @param appMediator アプリ主監督者。
	 */
	IMGT2JointWhole1Dialog(String title, AppMediator appMediator) {
		// Creates the dialog with no owner. The title is set before updateIni because updateIni
		// builds its DialogInit from getTitle().
		super();
		this.setTitle(title);
		this.appMediator = appMediator;

		// Swing標準
		try {
			// If building the widgets throws, the exception is only printed, and construction
			// still goes on to load INI values.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// INI設定初期化
		boolean isRead = true;
		File file = null;
		// A null file with read=true uses DialogInit's no-argument readFile, the same store that
		// the OK button writes with saveFile.
		updateIni(isRead, file);
	}

	/**
	 * Swing標準１。
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// Three borders are made up front; titledBorderOpenJpg and titledBorderSaveJpg also supply
		// the field names that checkValid passes to the validation helpers.
		this.titledBorderOpenJpg = new TitledBorder("");
		this.titledBorderSavePng = new TitledBorder("");
		this.titledBorderSaveJpg = new TitledBorder("");
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOk_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so setVisible(true) blocks the caller until OK, Cancel or the window close button
		// disposes the dialog; closing with the window button leaves isOK as initialize set it.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		titledBorderOpenJpg.setTitle("JPEGファイル(.jpg)(入力フォルダ)");
		titledBorderSavePng.setTitle("PNGファイル(.png)(出力フォルダ)");
		titledBorderSaveJpg.setTitle("JPEGファイル(.jpg)(出力フォルダ)");
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		// The center grid is one column with four rows: input folders (row 0), clip range (row 1),
		// start numbers (row 2) and output folder (row 3).
		gridBagLayout2.columnWidths = new int[]{300, 0};
		gridBagLayout2.rowHeights = new int[]{108, 190, 113, 43, 0};
		gridBagLayout2.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout2.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelCenter.setLayout(gridBagLayout2);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "JPEG(.jpg)フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.anchor = GridBagConstraints.NORTH;
		gbc_panel.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel.insets = new Insets(0, 0, 5, 0);
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		jPanelCenter.add(panel, gbc_panel);
		// Two rows: up camera (index 0) on top, down camera (index 1) below.
		panel.setLayout(new GridLayout(2, 1, 0, 0));
		
		jTextFieldOpenJpg0.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOpenJpg0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ(上り)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jPanelOpenJpg0);
		jPanelOpenJpg0.setLayout(bl_jPanelOpenJpg0);
		jButtonOpenJpg0.setText("選択...");
		jButtonOpenJpg0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenJpg(0);
			}
		});
		jPanelOpenJpg0.add(jTextFieldOpenJpg0, BorderLayout.CENTER);
		jPanelOpenJpg0.add(jButtonOpenJpg0, BorderLayout.EAST);
		jPanelOpenJpg1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ(下り)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		panel.add(jPanelOpenJpg1);
		jPanelOpenJpg1.setLayout(new BorderLayout());
		
		jTextFieldOpenJpg1.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOpenJpg1.add(jTextFieldOpenJpg1, BorderLayout.CENTER);
		
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectOpenJpg(1);
			}
		});
		button.setText("選択...");
		jPanelOpenJpg1.add(button, BorderLayout.EAST);
		
		JPanel panel_4 = new JPanel();
		panel_4.setBorder(new TitledBorder(null, "上下範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel_4 = new GridBagConstraints();
		gbc_panel_4.fill = GridBagConstraints.BOTH;
		gbc_panel_4.insets = new Insets(0, 0, 5, 0);
		gbc_panel_4.gridx = 0;
		gbc_panel_4.gridy = 1;
		jPanelCenter.add(panel_4, gbc_panel_4);
		// Four rows in order: the enable check box, the caption, the up camera range, then the
		// down camera range.
		panel_4.setLayout(new GridLayout(4, 1, 0, 0));
		
		// Toggling the box enables or disables all four range fields at once.
		jCheckBoxClipDo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		panel_4.add(jCheckBoxClipDo);
		
		panel_4.add(lblNewLabel);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ1(上り)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_4.add(panel_1);
		panel_1.setLayout(new GridLayout(0, 2, 0, 0));
		// Each camera row holds two fields, the first and last pixel row counted from the top,
		// read back by getClip0 and getClip1; the defaults are 1 and 8000.
		jTextFieldClip00.setText("1");
		jTextFieldClip00.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_1.add(jTextFieldClip00);
		jTextFieldClip01.setText("8000");
		jTextFieldClip01.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_1.add(jTextFieldClip01);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ2(下り)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_4.add(panel_2);
		panel_2.setLayout(new GridLayout(0, 2, 0, 0));
		jTextFieldClip10.setText("1");
		jTextFieldClip10.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_2.add(jTextFieldClip10);
		jTextFieldClip11.setText("8000");
		jTextFieldClip11.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_2.add(jTextFieldClip11);
		
		JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_3.setLayout(new GridLayout(2, 1, 0, 0));
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.insets = new Insets(0, 0, 5, 0);
		gbc_panel_3.gridx = 0;
		gbc_panel_3.gridy = 2;
		jPanelCenter.add(panel_3, gbc_panel_3);
		
		JPanel panel_5 = new JPanel();
		panel_5.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "上りの開始番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_3.add(panel_5);
		panel_5.setLayout(new BorderLayout(0, 0));
		
		jTextFieldStart0.setText("1");
		jTextFieldStart0.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_5.add(jTextFieldStart0, BorderLayout.CENTER);
		
		JPanel panel_6 = new JPanel();
		panel_6.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "下りの開始番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_3.add(panel_6);
		panel_6.setLayout(new BorderLayout(0, 0));
		
		// Default start numbers are 1 for up and 20 for down, and the INI load in the constructor
		// can overwrite them.
		jTextFieldStart1.setText("20");
		jTextFieldStart1.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_6.add(jTextFieldStart1, BorderLayout.CENTER);
		
		JPanel panel_7 = new JPanel();
		panel_7.setBorder(new TitledBorder(null, "出力JPEGフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel_7 = new GridBagConstraints();
		gbc_panel_7.anchor = GridBagConstraints.NORTH;
		gbc_panel_7.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_7.gridx = 0;
		gbc_panel_7.gridy = 3;
		jPanelCenter.add(panel_7, gbc_panel_7);
		panel_7.setLayout(new BorderLayout());
		
		jTextFieldSaveJpg.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_7.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		
		JButton button_1 = new JButton();
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectSaveJpg();
			}
		});
		button_1.setText("選択...");
		panel_7.add(button_1, BorderLayout.EAST);
		
		// The buttons appear left to right as OK, Cancel, save settings, open settings.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * INI設定更新。
	 * @param read 読込か書込か。
	 * @param file ファイル。
	 */
	private void updateIni(boolean read, File file) {
		// Each read and write in this method goes through this one DialogInit, built from the
		// dialog title.
		DialogInit init = new DialogInit(getTitle());
		if (read) {
			if (file == null) {
				// With no file, the default store is read; with a file, that path is read and
				// messages go to the mediator's land report.
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Input folder keys are numbered from 1, so camera 0 is stored as jTextFieldOpenJpg1 and
		// camera 1 as jTextFieldOpenJpg2.
		int num = 1;
		init.updateIni(jTextFieldOpenJpg0, "jTextFieldOpenJpg" + num, read);
		num = 2;
		init.updateIni(jTextFieldOpenJpg1, "jTextFieldOpenJpg" + num, read);
		
		
		init.updateIni(jCheckBoxClipDo,  "jCheckBoxClipDo",  read);
		// Clip keys shift the first digit by one (field Clip00 is stored as jTextFieldClip10,
		// Clip10 as jTextFieldClip20). The key strings, not the field names, decide which stored
		// value a field gets, so changing a key cuts a field off from values saved under the old
		// key.
		init.updateIni(jTextFieldClip00, "jTextFieldClip10", read);
		init.updateIni(jTextFieldClip01, "jTextFieldClip11", read);
		init.updateIni(jTextFieldClip10, "jTextFieldClip20", read);
		init.updateIni(jTextFieldClip11, "jTextFieldClip21", read);
		
		init.updateIni(jTextFieldStart0, "jTextFieldStart0", read);
		init.updateIni(jTextFieldStart1, "jTextFieldStart1", read);
			
		init.updateIni(jTextFieldSaveJpg,     "jTextFieldSaveJpg", read);

		// When writing, saving must come after all updateIni calls, because only then has init
		// received every widget value. When reading, updateEnabled then makes the range fields
		// match the loaded check box.
		if (!read) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 読込後更新
			updateEnabled();
		}
	}

	/**
	 * Enabled更新。
	 */
	private void updateEnabled() {
		// All four range fields follow the one check box: enabled when it is checked, disabled
		// otherwise; their text is kept either way.
		this.jTextFieldClip00.setEnabled(jCheckBoxClipDo.isSelected());
		this.jTextFieldClip01.setEnabled(jCheckBoxClipDo.isSelected());
		this.jTextFieldClip10.setEnabled(jCheckBoxClipDo.isSelected());
		this.jTextFieldClip11.setEnabled(jCheckBoxClipDo.isSelected());
		
	}

	/**
	 * 開始準備。
	 */
	void initialize() {
		// Call before each show. Cancel and the window close button leave this false, so only an
		// OK that passes checkValid sets it true.
		this.isOK = false;
	}

	/**
	 * 入力妥当性チェック。
	 * @return true:妥当。
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure: the up camera input folder, both
		// start numbers, then the output folder. Each helper gets the dialog title and a label for
		// its message.
		if (!SwingUtil.checkString(getTitle(), titledBorderOpenJpg.getTitle(),
				jTextFieldOpenJpg0)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(getTitle(), "上りの開始番号",
				jTextFieldStart0, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(getTitle(), "下りの開始番号",
				jTextFieldStart1, false)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), titledBorderSaveJpg.getTitle(),
				jTextFieldSaveJpg)) {
			return false;
		}
		return true;
	}

	/**
	 * @return OKボタンを押したか。
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 報告する。
	 * @param reportable 報告可能。
	 */
	void processReport(Reportable reportable) {
		// Writes the current widget values as report lines. The two range lines are added only
		// when the check box is selected.
		reportable.report(Reportable.REPORT, "ダイアログの設定");
		reportable.report(Reportable.REPORT, "　カメラ（上り） "
				+ jTextFieldOpenJpg0.getText());
		reportable.report(Reportable.REPORT, "　カメラ（下り） "
				+ jTextFieldOpenJpg1.getText());
		reportable.report(Reportable.REPORT, "　" + jCheckBoxClipDo.getText() + " "
				+ jCheckBoxClipDo.isSelected());
		if (jCheckBoxClipDo.isSelected()) {
		reportable.report(Reportable.REPORT, "　カメラ（上り） "
				+ jTextFieldClip00.getText() + " " + jTextFieldClip01.getText());
		reportable.report(Reportable.REPORT, "　カメラ（下り） "
				+ jTextFieldClip10.getText() + " " + jTextFieldClip11.getText());
		}
		reportable.report(Reportable.REPORT, "　上りの開始番号 "
				+ jTextFieldStart0.getText());
		reportable.report(Reportable.REPORT, "　下りの開始番号 "
				+ jTextFieldStart1.getText());
		reportable.report(Reportable.REPORT, "　出力JPEGフォルダ "
				+ jTextFieldSaveJpg.getText());
	}

	/**
	 * 開くフォルダ。
	 * @param index カメラ位置。
	 * @return 画像フォルダ。
	 */
	String getOpenJpg(int index) {
		// Index 0 is the up camera and 1 the down camera; any other index is logged and returns
		// null.
		switch (index) {
		case 0:
			return jTextFieldOpenJpg0.getText();
		case 1:
			return jTextFieldOpenJpg1.getText();
		default:
			ErrorLog.println("IMGT2JointWhole1Dialog::getOpenJpg index=" + index);
			return null;
		}
	}

	/**
	 *指定画素範囲で切り取ってから合成処理をするか。 
	 * @return 指定画素範囲ならtrue。
	 */
	boolean isClipDo() {
		return jCheckBoxClipDo.isSelected();
	}

	
	
	/**
	 * 切り取り開始座標。
	 * @param index カメラ位置。
	 * @return 切り取り画素。
	 */
	int getClip0(int index) {
		// Start row of the range for the camera index; an unknown index is logged and returns 1.
		// The text is parsed even while the range fields are disabled, so isClipDo tells whether
		// the value applies.
		switch (index) {
		case 0:
			return StringUtil.parseInt(jTextFieldClip00.getText());
		case 1:
			return StringUtil.parseInt(jTextFieldClip10.getText());
		default:
			ErrorLog.println("IMGT2JointWhole1Dialog::getClip0 index=" + index);
			return 1;
		}
	}
	
	/**
	 * 切り取り終了座標。
	 * @param index カメラ位置。
	 * @return 切り取り画素。
	 */
	int getClip1(int index) {
		// Pairs with getClip0 for the same index: with the defaults, camera 0 gives 1 from
		// getClip0 and 8000 from getClip1.
		switch (index) {
		case 0:
			return StringUtil.parseInt(jTextFieldClip01.getText());
		case 1:
			return StringUtil.parseInt(jTextFieldClip11.getText());
		default:
			ErrorLog.println("IMGT2JointWhole1Dialog::getClip1 index=" + index);
			return 1;
		}
	}
	
	
	/**
	 * 開始番号。
	 * @return 開始番号。
	 */
	int getStart0() {
		// Parsed from the text on each call; when OK closed the dialog, checkValid has already run
		// on this field.
		return StringUtil.parseInt(jTextFieldStart0.getText());
	}
	
	/**
	 * 開始番号。
	 * @return 開始番号。
	 */
	int getStart1() {
		return StringUtil.parseInt(jTextFieldStart1.getText());
	}
	

	/**
	 * 保存jpgフォルダ。
	 * @return 保存jpgフォルダ。
	 */
	String getSaveJpg() {
		return this.jTextFieldSaveJpg.getText();
	}

	/**
	 * 開くフォルダ。
	 * @param index カメラ位置。
	 */
	private void selectOpenJpg(int index) {
		// One chooser is made on first use and shared by both camera buttons. It is seeded through
		// LastFolder with the same id 160 that setFolderName uses below.
		if (jFileChooserOpenJpg == null) {
			jFileChooserOpenJpg = new JFileChooser();
			jFileChooserOpenJpg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserOpenJpg, 160);
		}
		int ret = jFileChooserOpenJpg.showOpenDialog(this);
		// Cancelling or closing the chooser leaves the folder field unchanged.
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserOpenJpg.getSelectedFile();
		if (file == null) {
			return;
		}
		// The folder is recorded before the switch, so an unknown index still updates LastFolder
		// while setting no field.
		LastFolder.setFolderName(file, 160, "jpg");
		switch (index) {
		case 0:
			jTextFieldOpenJpg0.setText(file.getAbsolutePath());
			break;
		case 1:
			jTextFieldOpenJpg1.setText(file.getAbsolutePath());
			break;
		default:
			ErrorLog.println("IMGT2JointWhole1Dialog::selectOpenJpg unknown index=" + index);
			break;
		}
	}

	/**
	 * 出力JPEGフォルダ。
	 */
	private void selectSaveJpg() {
		// Same pattern as selectOpenJpg, but with its own chooser and id 161, so the output folder
		// is kept separately from the input folders.
		if (jFileChooserSaveJpg == null) {
			jFileChooserSaveJpg = new JFileChooser();
			jFileChooserSaveJpg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserSaveJpg, 161);
		}
		int ret = jFileChooserSaveJpg.showSaveDialog(this);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserSaveJpg.getSelectedFile();
		if (file == null) {
			return;
		}
		LastFolder.setFolderName(file, 161, "jpg");
		this.jTextFieldSaveJpg.setText(file.getAbsolutePath());
	}

	/**
	 * ダイアログ表示位置を画面中央にする。
	 * @param mainFrame 親フレーム。
	 */
	void setLocationToCenter(JFrame mainFrame) {
		Dimension dimDialog = this.getSize();
		Dimension dimMainFrame = mainFrame.getSize();
		Dimension dimClient = this.getToolkit().getScreenSize();

		Point pointMainFrame = mainFrame.getLocation();
		// Centres the dialog on the frame. Example: a frame at (100,50) of size 800x600 and a
		// dialog of 400x300 give (100+200, 50+150) = (300,200).
		pointMainFrame.translate((dimMainFrame.width - dimDialog.width) / 2,
				(dimMainFrame.height - dimDialog.height) / 2);
		// Clamps to the screen so that x lies in 0..screenWidth-dialogWidth, with 0 winning if the
		// dialog is wider than the screen. Example: a frame at (0,0) of size 300x200 and a dialog
		// of 400x300 give (-50,-50), which clamps to (0,0).
		pointMainFrame.x = Math.max(0, Math.min(pointMainFrame.x, dimClient.width
				- this.getSize().width));
		pointMainFrame.y = Math.max(0, Math.min(pointMainFrame.y, dimClient.height
				- this.getSize().height));

		this.setLocation(pointMainFrame.x, pointMainFrame.y);
	}

	/**
	 * OKボタン処理。
	 * @param e アクションイベント。
	 */
	private void jButtonOk_actionPerformed(ActionEvent e) {
		// 入力妥当性チェック。
		if (!checkValid()) {
			// Invalid input keeps the dialog open so the entry can be corrected.
			return;
		}

		// INI設定初期化
		boolean isRead = false;
		File file = null;
		// Values reach the default store only through a valid OK, so edits made before Cancel are
		// not there when the constructor loads them next time.
		updateIni(isRead, file);

		// Set before dispose, so the flag is already true when the modal setVisible call returns
		// to the caller.
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタン処理。
	 * @param e アクションイベント。
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		// Cancel neither validates nor saves.
		isOK = false;
		this.dispose();
	}

	/**
	 * 保存INI設定ボタン処理。
	 * @param e アクションイベント。
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// If getFileSave returns null, nothing is saved.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file == null) {
			return;
		}

		// INI設定保存
		boolean isRead = false;
		// Saves the current values without validation and leaves the dialog open.
		updateIni(isRead, file);
	}

	/**
	 * 開くINI設定ボタン処理。
	 * @param e アクションイベント。
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file == null) {
			return;
		}

		// INI設定読込
		boolean isRead = true;
		// Loads the file into the widgets, replacing the current entries, and through updateIni
		// also refreshes the enabled state of the range fields.
		updateIni(isRead, file);
	}

}
