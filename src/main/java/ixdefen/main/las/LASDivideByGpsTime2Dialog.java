/*
 * Modal Swing dialog that collects settings for a run: whether the LAS input is one file or a
 * folder, the input path, an output CSV file, an output folder for check CSVs, and whether to open
 * the saved CSV in Excel. The constructor builds the widgets and then fills them from a settings
 * file through updateIni. A caller is expected to call initialize, show the dialog, then read isOK
 * and the getters. OK validates the input path, saves the values to the standard settings file,
 * sets isOK and disposes. The settings buttons route a chosen file through the same updateIni
 * path.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * The getters read the widgets directly, so their values stay readable after processOk or
 * processCancel has disposed the dialog.
 */
class LASDivideByGpsTime2Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * menuName is used for the title, as the DialogInit key, in the validation message and in the
	 * settings file choosers.
	 */
	private String menuName;

	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processOk sets this true, and only after validation and saving succeed; initialize and
	 * processCancel reset it to false.
	 */
	private boolean isOK; // OKが押された場合 true

	private final JTextField jTextFieldOpenLas = new JTextField();

	private final JTextField jTextFieldSaveCsvAll = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsvAll = new BorderLayout();
	private final JButton jButtonSaveCsvAll = new JButton();
	private final JPanel jPanelSaveCsvAll = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSaveCsvOne = new JPanel();
	private final JTextField jTextFieldSaveCsvOne = new JTextField();
	private final JButton jButtonSaveCsvOne = new JButton();
	private final JPanel jPanelOpenCsvByExcel = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したcsvをExcelで開く");

	/**
	 * fileLaisis selects the settings to load, and null means the standard settings file.
	 */
	LASDivideByGpsTime2Dialog(String menuName, String classNameAction, File fileLaisis, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// If layout setup throws, the trace is printed and construction still goes on to load
			// settings.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loading must follow jbInit because updateIni writes the stored values into the widgets
		// built there.
		updateIni(true, fileLaisis);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK"); //$NON-NLS-1$
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル"); //$NON-NLS-1$
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Being modal, the dialog blocks the caller's setVisible(true) until dispose is called.
		setModal(true);
		jButtonInitSave.setText("設定を保存"); //$NON-NLS-1$
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く"); //$NON-NLS-1$
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)（入力）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The first argument carries the file-or-folder radio state, and the chosen path
				// is written into jTextFieldOpenLas.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0,
						appMediator.getLandFrame());
			}
		});
		// Seven rows match the seven children added below, one row each in add order: radios,
		// input, spacer, CSV file, Excel flag, spacer, check folder. An eighth child would make
		// GridLayout add a second column.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// The ButtonGroup keeps the two radios exclusive. File is selected by default until the
		// loaded settings override it.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択..."); //$NON-NLS-1$
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		// The empty label fills a grid row as a blank gap between sections.
		jPanelCenter.add(jLabelSpace1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveCsvAll.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsvAll.setText("選択..."); //$NON-NLS-1$
		jButtonSaveCsvAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The same chooser helper is called with true here and with false for the
				// check-CSV folder field.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvAll, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvAll.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"UAVレーザ計測記録簿のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsvAll.setLayout(bl_jPanelSaveCsvAll);
		jPanelSaveCsvAll.add(jTextFieldSaveCsvAll, BorderLayout.CENTER);
		jPanelSaveCsvAll.add(jButtonSaveCsvAll, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsvAll);
		jPanelOpenCsvByExcel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "UAVレーザ計測記録簿のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsvByExcel);
		jPanelOpenCsvByExcel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelOpenCsvByExcel.add(jCheckBoxOpenCsvByExcel);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveCsvOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のCSVファイル（出力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvOne);
		jPanelSaveCsvOne.setLayout(new BorderLayout());
		jTextFieldSaveCsvOne.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvOne.add(jTextFieldSaveCsvOne, BorderLayout.CENTER);
		jButtonSaveCsvOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvOne, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvOne.setText("選択..."); //$NON-NLS-1$
		jPanelSaveCsvOne.add(jButtonSaveCsvOne, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a literal string, so renaming the class does not change it.
				DialogHelp.processHelp("LASDivideByGpsTime2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルの処理を行う.
	 *
	 * @param isLoad ロードの場合true、セーブの場合false
	 * @param fileLaisis 設定ファイル、null：標準の設定ファイル。
	 */
	void updateIni(boolean isLoad, File fileLaisis) {
		// A new DialogInit is built on each call, keyed by menuName and classNameAction.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// When loading, the file is read before the widgets are synced so they receive its values.
		// When saving, the file is written only after the widgets have been copied out.
		if (isLoad) { // 画面に先に表示
			if (fileLaisis == null) {
				init.readFile();
			} else {
				init.readFile(fileLaisis.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each widget is stored under its field name as a string key. Load and save use the same
		// keys, so changing a key leaves earlier stored values unread.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isLoad);
		init.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isLoad);

		init.updateIni(jTextFieldSaveCsvAll, "jTextFieldSaveCsvAll", isLoad);
		init.updateIni(jTextFieldSaveCsvOne, "jTextFieldSaveCsvOne", isLoad);

		if (!isLoad) { // 画面値を後に保存
			if (fileLaisis == null) {
				init.saveFile();
			} else {
				init.saveFile(fileLaisis.getAbsolutePath(), appMediator.getLandReport());
			}
		} else { // ロード時、画面表示更新した後の処理
			// Enablement is refreshed only after a load, once the widgets show their new values.
			updateEnabled();
		}
	}

	/**
	 * 各ボタンの有効、無効を設定する。
	 */
	private void updateEnabled() {
	}

	/**
	 * ダイアログが開く前の処理を行う。
	 *
	 */
	void initialize() {
		updateEnabled();
		// Resetting here makes a reused dialog report false unless OK passes again.
		isOK = false;
	}

	/**
	 * OKが押されたかを返す.
	 *
	 * @return OKが押された場合 true
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	* ファイル指定の場合true、フォルダ指定の場合false を返す。
	* @return  ファイル指定の場合true、フォルダ指定の場合false
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力のLASファイルを返す.
	 *
	 * @return 入力のLASファイル
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 出力のCSVファイル（全てのLAS）を返す.
	 *
	 * @return 出力のCSVファイル（全てのLAS）
	 */
	String getSaveCsvAll() {
		return jTextFieldSaveCsvAll.getText();
	}

	/**
	* 保存したcsvをExcelで開くか  をチェックを返す。
	* @return 保存したcsvをExcelで開くか  をチェック
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}

	/**
	 * 出力のCSVファイル（個々のLAS）を返す.
	 *
	 * @return  出力のCSVファイル（個々のLAS）
	 */
	String getSaveCsvOne() {
		return jTextFieldSaveCsvOne.getText();
	}

	/**
	 * 入力データエラーチェックを行う.
	 */
	private boolean checkValid() {
		// Only the input path is checked, so empty output fields still pass. On failure the dialog
		// stays open.
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	/**
	 * このダイアログを親フレーム中心に移動させる
	 *
	 * @param parent 親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		/** 親フレームの中心に移動する処理*/
		Dimension dialogSize = this.getSize();
		Dimension frameSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = parent.getLocation();
		// Example: a frame at (100,50) sized 800x600 and a dialog sized 400x300 give p = (100+200,
		// 50+150) = (300,200).
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// The position is clamped to the screen. With a width of 1920 and a dialog 400 wide, x is
		// limited to 0..1520. If the dialog is wider than the screen, max is applied last and x
		// becomes 0.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OKボタンが押された時の処理.
	 */
	private void processOk() {
		if (!checkValid()) {
			// An invalid input returns without saving, leaving isOK unchanged and the dialog open.
			return;
		}
		// Saving to the standard file, passed as null, means the next dialog built with a null
		// fileLaisis loads these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンが押された時の処理.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * Init保存ボタンが押された時の処理.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result from the chooser means nothing was picked, so nothing is saved.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Init読込ボタンが押された時の処理.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a chosen file only refreshes the widgets and leaves the dialog open.
			updateIni(true, file);
		}
	}
}
