/*
 * Collects the settings for the annotation density display in a modal dialog. The choices are
 * which annotations to count, an output CSV path, optional lower and upper count thresholds and an
 * OK-list CSV path. The constructor builds the widgets, then loads saved settings through
 * updateIni(true, ...), which also creates the ElemSelectDialog that holds the chosen
 * classification codes. The caller shows the dialog and, after it closes, reads isOK and the
 * getters. OK validates, writes the settings to the default store and disposes. The save and open
 * buttons run the same updateIni against a file the user picks.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * 注記分布密度を表示のダイアログ
 */
class DMAnnotationDensityDialog extends JDialog {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** ＯＫボタンで終了した場合true */
	private boolean isOK;
	/** 注記コードリスト */
	private int[] codeAnnotation;
	/** 拡張DMの場合true */
	private boolean isExtendDm;
	/** 分類コード選択ダイアログ */
	private ElemSelectDialog elemSelectDialog;

	/**
	 * Parent for the message boxes and the file chooser, and the frame the code selection dialog
	 * is centred on; setLocationToCenter replaces it.
	 */
	private JFrame jFrame;

	/**
	 * Used only to supply getLandReport when a named settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Created on the first browse, so the folder restore and the CSV filter are set up once and
	 * later browses reuse the same chooser.
	 */
	private JFileChooser jFileChooser;
	/** 8173：基準点等、図化機測定標高点、等高線数値 を対象とする */
	private final JRadioButton jRadioButtonTargetCode8173 = new JRadioButton();

	/** 対象注記を分類コードで指定する */
	private final JRadioButton jRadioButtonTargetCodeSelect = new JRadioButton();
	/** 注記の数が少ない範囲の閾値 */
	private final JTextField jTextFieldFew = new JTextField();
	/** 注記の数が少ない範囲をリストアップするオプションのチェックボックス */
	private final JCheckBox jCheckBoxFew = new JCheckBox();
	/** メインパネル */
	private final JPanel jPanelMain = new JPanel();
	/** OK・キャンセル・設定保存・設定読込・ヘルプボタンのパネル */
	private final JPanel jPanelSouth = new JPanel();
	/** 注記密度表示の実行ボタン */
	private final JButton jButtonOK = new JButton();
	/** 注記密度表示のキャンセルボタン */
	private final JButton jButtonCancel = new JButton();
	/** 分類コード選択ボタン */
	private final JButton jButtonSelectTargetCode = new JButton();
	/**
	 * Makes the three target radio buttons mutually exclusive; jbInit selects none, so the initial
	 * choice comes from loaded settings or the user.
	 */
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelListupFew = new JPanel();
	private final JLabel jLabelFewPost = new JLabel();
	private final BorderLayout bl_jPanelListupFew = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/** 注記(E7)の7101-7108、7301-7312 */
	private final JRadioButton jRadioButtonTargetCode7000 = new JRadioButton();
	private final JButton jButtonOpen = new JButton();
	private final BorderLayout bl_jPanelFileName = new BorderLayout();
	/**
	 * Output CSV path, returned exactly as typed by getFileName.
	 */
	private final JTextField jTextFieldFileName = new JTextField();
	private final JPanel jPanelFileName = new JPanel();
	private final BorderLayout bl_jPanelOkListCsv = new BorderLayout();
	private final JPanel jPanelOkListCsv = new JPanel();
	private final JButton jButtonOkListCsv = new JButton();
	private final JTextField jTextFieldOkListCsv = new JTextField();

	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelNorth = new JPanel();
	private final JLabel jLabelSpace01 = new JLabel("");
	private final JLabel jLabelSpace11 = new JLabel("");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelListupLot = new JPanel();
	/**
	 * Turns on listing of ranges at or above the count in jTextFieldListupLot.
	 */
	private final JCheckBox jCheckBoxListupLot = new JCheckBox();
	private final JTextField jTextFieldListupLot = new JTextField();
	private final JLabel jLabelListupFewPost = new JLabel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * 標準のコンストラクタ
	 * @param		codeAnnotation		注記コードリスト
	 * @param		title	タイトル
	 * @param		appMediator        アプリモデレータ*/
	DMAnnotationDensityDialog(int[] codeAnnotation, boolean isExtendDm,
                              File file, JFrame jFrame, String title, AppMediator appMediator) {
		// The title is also passed to DialogInit and to ElemSelectDialog, so it names the settings
		// section these widgets are stored under.
		super(jFrame, title);
		this.codeAnnotation = codeAnnotation;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		this.appMediator = appMediator;
		// A layout failure is only printed, so construction still goes on to load the settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after jbInit because it writes into the built components, creates the code
		// selection dialog and refreshes the enabled states.
		updateIni(true, file);
	}

	/**
	 * 引数なしのコンストラクタ
	 */
	DMAnnotationDensityDialog() {
		// With a null file the default settings are read, which doesn't touch appMediator.
		this(null, false, null, null, "", null);
	}

	/**
	 * Builds the layout. The north panel holds the three target radios in a 3×2 grid with the
	 * select button beside the third. The centre is a six-row grid holding output CSV, spacer,
	 * lower-threshold option, upper-threshold option, spacer and OK-list CSV. The south panel
	 * holds the buttons.
	 */
	private void jbInit() throws Exception {
		jPanelMain.setLayout(borderLayout2);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prpcessButtonCancel();
			}
		});
		jRadioButtonTargetCodeSelect.setText("対象注記を分類コードで指定");
		jRadioButtonTargetCodeSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonTargetCode8173.setText("8173：基準点等、図化機測定標高点、等高線数値");
		jRadioButtonTargetCode8173.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				updateEnabled();
			}
		});
		// Enabled only while the "select by code" radio is on; updateEnabled keeps it in step from
		// then on.
		jButtonSelectTargetCode.setEnabled(false);
		jButtonSelectTargetCode.setText("選択...");
		jButtonSelectTargetCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSelectTargetCode_actionPerformed(e);
			}
		});
		// Modal, so setVisible blocks the caller until OK, Cancel or the close box disposes the
		// dialog; closing by the close box leaves isOK unchanged.
		this.setDefaultCloseOperation(
				javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jPanelListupFew.setBorder(new TitledBorder(
				null,
				"オプション",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null, null));
		jPanelListupFew.setLayout(bl_jPanelListupFew);
		// Default lower threshold; a stored value from the settings load overwrites it.
		jTextFieldFew.setText("10");
		jTextFieldFew.setHorizontalAlignment(JTextField.RIGHT);
		jLabelFewPost.setText("個未満");
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		// Each radio button and checkbox calls updateEnabled, so the controls that depend on it
		// follow the selection.
		jRadioButtonTargetCode7000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			} }
		);
		jRadioButtonTargetCode7000.setText("7101-7108,7301-7312");
		jButtonOpen.setText("参照...");
		jButtonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFileName();
			}
		});

		jTextFieldFileName.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFileName.setBorder(new TitledBorder(
				null,
				"保存するCSVファイル",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null, null));
		jPanelFileName.setLayout(bl_jPanelFileName);
		jPanelOkListCsv.setLayout(bl_jPanelOkListCsv);
		jPanelOkListCsv.setBorder(new TitledBorder(
				null,
				"OKリストCSV",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null, null));
		// The OK-list path is chosen through the SwingUtil helper, which writes into the text
		// field.
		jButtonOkListCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jButtonOkListCsv.setText("指定...");
		jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.LEFT);
		buttonGroupTarget.add(jRadioButtonTargetCode8173);
		buttonGroupTarget.add(jRadioButtonTargetCodeSelect);
		buttonGroupTarget.add(jRadioButtonTargetCode7000);

		jPanelListupFew.add(jTextFieldFew, BorderLayout.CENTER);
		jPanelListupFew.add(jLabelFewPost,  BorderLayout.EAST);
		jPanelListupFew.add(jCheckBoxFew, BorderLayout.WEST);

		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);

		jPanelFileName.add(jTextFieldFileName, BorderLayout.CENTER);
		jPanelFileName.add(jButtonOpen, BorderLayout.EAST);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);


		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                //ヘルプを表示する
				DialogHelp.processHelp("DMAnnotationDensityDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);


		// Six rows and zero columns, so the column count comes from the component count: the six
		// components added below give one column.
		jPanelCenter.setLayout(new GridLayout(6, 0, 0, 0));


		jPanelCenter.add(jPanelFileName);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelListupFew);

		jCheckBoxFew.setActionCommand("注記の数がすくない範囲をリストアップする");
		jCheckBoxFew.setText("注記の数が少ない範囲をリストアップする");
		jCheckBoxFew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			} }
		);

		jPanelListupLot.setBorder(new TitledBorder(
				null,
				"オプション",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null, null));

		jPanelCenter.add(jPanelListupLot);
		jPanelListupLot.setLayout(new BorderLayout());
		jCheckBoxListupLot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {


				updateEnabled();

			} }
		);


		jCheckBoxListupLot.setText("注記の数が多い範囲をリストアップする");
		jCheckBoxListupLot.setActionCommand("注記の数がすくない範囲をリストアップする");
		jPanelListupLot.add(jCheckBoxListupLot, BorderLayout.WEST);
		// Default upper threshold.
		jTextFieldListupLot.setText("20");
		jTextFieldListupLot.setHorizontalAlignment(JTextField.RIGHT);
		jPanelListupLot.add(jTextFieldListupLot, BorderLayout.CENTER);
		jLabelListupFewPost.setText("個以上");
		jPanelListupLot.add(jLabelListupFewPost, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelOkListCsv);


		jPanelNorth.setBorder(new TitledBorder(
				null,
				"注記(E7)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null, null));
		// The spacer labels fill the right cell of the first two rows, so the select button lands
		// beside the third radio.
		jPanelNorth.setLayout(new GridLayout(3, 2, 0, 0));
		jPanelNorth.add(jRadioButtonTargetCode7000);
		jPanelNorth.add(jLabelSpace01);
		jPanelNorth.add(jRadioButtonTargetCode8173);
		jPanelNorth.add(jLabelSpace11);
		jPanelNorth.add(jRadioButtonTargetCodeSelect);
		jPanelNorth.add(jButtonSelectTargetCode);

		jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);

		this.getContentPane().add(jPanelMain);

	}

	/**
	 * 各設定の読み込み・保存
	 * @param read	読み込みの場合true、保存の場合false
	 * @param file	設定ファイル(nullの場合は既定の設定)
	 */
	void updateIni(boolean read, File file) {
		// Settings are keyed by the dialog title.
		DialogInit init = new DialogInit(getTitle());

		if (read) {
			// A null file means the default settings store; a named file goes through the land
			// report.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}

		// The radio buttons are passed without a key, while the text fields and checkboxes each
		// get an explicit key.
		init.updateIni(jRadioButtonTargetCode7000, read);
		init.updateIni(jRadioButtonTargetCode8173, read);
		init.updateIni(jRadioButtonTargetCodeSelect, read);
		init.updateIni(jTextFieldFileName, "保存CSVファイル", read);
		init.updateIni(jCheckBoxFew, "注記の数が少ない範囲をリストアップする", read);
		init.updateIni(jTextFieldFew, "注記の数", read);

		init.updateIni(jCheckBoxListupLot, "jCheckBoxListupLot", read);
		init.updateIni(jTextFieldListupLot, "jTextFieldListupLot", read);
		init.updateIni(jTextFieldOkListCsv, "OKリストCSV", read);
		
		if (!read) {
			// 書き込みの場合
			boolean[] codeFlags = new boolean[10000];
			if (getTargetCode(codeFlags) > 0) {
				init.updateIni(codeFlags, "CODE", read);
			}
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}
		else {
			// Reading replaces the code selection dialog with a new one, preset from the stored
			// flags. Any selection made in the previous one is dropped.
			boolean[] codeFlags = new boolean[10000];
			init.updateIni(codeFlags, "CODE", read);
			elemSelectDialog = new ElemSelectDialog(0, this.getTitle());
			elemSelectDialog.initialize(codeAnnotation, null, codeFlags, isExtendDm);
			// Packed and centred now, so it is ready when the select button shows it.
			elemSelectDialog.pack();
			elemSelectDialog.setLocationToCenter(jFrame);
			// 表示の更新
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの表示の更新
	 */
	private void updateEnabled() {
		// Enables or disables the controls that belong to each option, based on that option's
		// current state.
		jButtonSelectTargetCode.setEnabled(jRadioButtonTargetCodeSelect.isSelected());


		jLabelFewPost.setEnabled(jCheckBoxFew.isSelected());
		jTextFieldFew.setEnabled(jCheckBoxFew.isSelected());

		final boolean isSelectedLot = jCheckBoxListupLot.isSelected();
		jTextFieldListupLot.setEnabled(isSelectedLot);
		jLabelListupFewPost.setEnabled(isSelectedLot);

	}

	/**
	 * 初期化
	 */
	void initialize(int[] codeAnnotation, boolean isExtendDm) {
		isOK = false;
		this.codeAnnotation = codeAnnotation;
		this.isExtendDm = isExtendDm;
	}

	/**
	 * @return	ＯＫボタンで終了した場合true
	 */
	boolean isOK() {
		return isOK;
	}


	/**
	 * @return	7101-7108,7301-7312を対象とする場合true
	 */
	boolean isTargetCode7000() {
		return jRadioButtonTargetCode7000.isSelected();
	}


	/**
	 * @return	分類コード8173を対象とする場合true
	 */
	boolean isTargetCode8173() {
		return jRadioButtonTargetCode8173.isSelected();
	}


	/**
	 * @return	対象注記を分類コードで指定する場合true
	 */
	boolean isTargetCodeSelect() {
		return jRadioButtonTargetCodeSelect.isSelected();
	}


	/**
	 * @param  codeFlags	指定分類コードフラグ
	 * @return				指定分類コード数
	 */
	int getTargetCode(boolean[] codeFlags) {
		// Fills codeFlags from the code selection dialog and returns how many codes are set; 0
		// when that dialog doesn't exist yet.
		if (elemSelectDialog != null) {
			return elemSelectDialog.getSelectedCode(codeFlags);
		}
		return 0;
	}


	/**
	 * @return	ファイル名
	 */
	String getFileName() {
		return jTextFieldFileName.getText();
	}


	/**
	 * @return	注記の数が少ない範囲をリストアップする場合true
	 */
	boolean isFew() {
		return jCheckBoxFew.isSelected();
	}


	/**
	 * @return	注記の数が少ない範囲の閾値
	 */
	int getFew() {
		// Parsed without a guard; checkValues checks this field only while its checkbox is on.
		return StringUtil.parseInt(jTextFieldFew.getText());
	}

	/**
	 * @return	注記の数が多い範囲をリストアップする場合true
	 */
	boolean isListupLot() {
		return jCheckBoxListupLot.isSelected();
	}


	/**
	 * @return	注記の数が多い範囲の閾値
	 */
	int getListupLot() {
		// Returns 0 for an empty or non-integer field, so "abc" gives 0 and "25" gives 25;
		// checkValues doesn't check this field.
		final String t = jTextFieldListupLot.getText();
		if (t == null || t.length() == 0) {
			return 0;
		}
		if (!StringUtil.isIntegerNumber(t)) {
			return 0;
		}
		return StringUtil.parseInt(t);
	}

	/**
	 * @return	OKリストCSVファイル名
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * データの整合性のチェック
	 * @return	true-エラーなし
	 */
	private boolean checkValues() {
		// In select-by-code mode, at least one code must be chosen before OK is accepted.
		if (jRadioButtonTargetCodeSelect.isSelected()) {
			if (elemSelectDialog == null || elemSelectDialog.getSelectedCount() == 0) {
				JOptionPane.showMessageDialog(
						jFrame,
						"対象注記の分類コードが選択されていません",
						this.getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		if (jCheckBoxFew.isSelected()) {
			// The integer check and its message are delegated to SwingUtil.
			if (!SwingUtil.checkInt(this.getTitle(), "注記の数", jTextFieldFew, false)) {
				return false;
			}
		}

		return true;
	}


	/**
	 * ファイルの選択
	 */
	private void selectFileName() {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			// Identifies the CSV folder entry in LastFolder; the same value at the save step means
			// the next browse opens in the folder chosen here.
			final int dialogTypeCSV = 320;
			LastFolder.updateCurrentDirectory(jFileChooser, dialogTypeCSV);
			jFileChooser.setFileFilter(new CSVFileFilter());
		}
		// Cancel or close of the chooser leaves the path field unchanged.
		if (jFileChooser.showOpenDialog(jFrame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		final File f = jFileChooser.getSelectedFile();
		if (f == null) {
			return;
		}
		final int dialogTypeCSV = 320;
		LastFolder.setFolderName(f, dialogTypeCSV , "csv");
		final String fileName = f.getAbsolutePath();
		jTextFieldFileName.setText(fileName);
	}

	/**
	 * Centres the dialog on the frame, then clamps it onto the screen. For a frame at (100,100)
	 * sized 800×600 and a dialog of 400×300, the result is (300,250). On a 1920-wide screen, an x
	 * of 1700 for a 400-wide dialog is pulled back to 1520.
	 */
	void setLocationToCenter(JFrame jFrame) {
		this.jFrame = jFrame;
		Dimension rDlg = this.getSize();
		Dimension rFrame = jFrame.getSize();
		Dimension rScreen = this.getToolkit().getScreenSize();
		Point pFrame = jFrame.getLocation();
		pFrame.translate((rFrame.width-rDlg.width)/2, (rFrame.height-rDlg.height)/2);
		pFrame.x = Math.max(	0, Math.min(pFrame.x,	rScreen.width - this.getSize().width));
		pFrame.y = Math.max(	0, Math.min(pFrame.y,	rScreen.height- this.getSize().height));
		this.setLocation(pFrame.x, pFrame.y);
	}

	/**
	 * Reinitializes the code selection dialog with the current code list before showing it;
	 * without one it only logs.
	 */
	private void jButtonSelectTargetCode_actionPerformed(ActionEvent e) {
		if (elemSelectDialog == null) {
			ErrorLog.println("DMAnnotationDensityDialog null elemSelectDialog");
			return;
		}
		elemSelectDialog.initialize(codeAnnotation, null, isExtendDm);
		elemSelectDialog.show();
	}

	/**
	 * Validates first. It then saves to the default settings, so the next opening restores these
	 * values, sets isOK and disposes, which releases the caller's blocked setVisible.
	 */
	private void processButtonOK() {
		if (!checkValues()) return;
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Cancel saves nothing.
	 */
	private void prpcessButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null file means the user cancelled, and nothing is written.
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		// Loading replaces every field and rebuilds the code selection dialog from the file.
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}
}
