/*
 * A modal Swing dialog that collects the parameters for a LAS translation run. It asks whether
 * inputs are a single file or a folder, and takes the input LAS path, a CSV folder of translation
 * amounts, the Generation Software choice and the output LAS path. The constructor builds the
 * widgets in jbInit, then fills them from saved settings through updateIni(true, file). OK checks
 * both LAS paths, writes the settings back through updateIni(false, null), sets isOK and disposes.
 * Callers read the result through the getters.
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
 * LAS変換1 パラメータダイアログボックス
 */
class LASTranslate1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/** OKボタンが押下された場合は true、キャンセルボタンが押下された場合は false としています。 */
	private boolean isOK;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();

	/**
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file ini ファイル
	 * @param appMediator メディエータ
	 */
	LASTranslate1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title marks this menu as usable in batch processing with several menus.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the widgets is only printed, so construction goes on and the
		// saved settings are still loaded into whatever was built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A null file makes updateIni read the default ini for this menu and action class rather
		// than a chosen file.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, setVisible blocks the caller until processOk or processCancel disposes the
		// dialog, so isOK and the getters are read after the user has finished.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The chooser is told whether file mode is selected, so it picks a single LAS file
				// in file mode and a folder otherwise, and writes the choice into
				// jTextFieldOpenLas.
				DialogOpen.selectOpenLas(
					jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0,
					appMediator.getLandFrame());
			}
		});
		// Seven rows match the seven children added below. The order of the add calls fixes the
		// top-to-bottom order: mode, input LAS, spacer, CSV, spacer, Generation Software, output
		// LAS.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelFileOrFolder.setBorder(
			new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until updateIni loads a stored selection over it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace1);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager
			.getBorder("TitledBorder.border"), "平行移動量を指定するCSVファイル（入力フォルダ）",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout());
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV chooser is always called with false, whatever the file/folder radio
				// says, which matches getOpenCsv returning a folder.
				DialogOpen.selectOpenCsv(
					false/*folder*/, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the CSV chooser, the output chooser follows the file/folder radio, so
				// input and output are picked in the same mode.
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas,
					appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager
			.getBorder("TitledBorder.border"), "Generation Software",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Zero rows with two columns lets GridLayout place the two radio buttons side by side,
		// with rows added as needed.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jLabelSpace2);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// Keeping the original LAS string is the default until the ini overrides it.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelSaveLas.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASTranslate1Dialog");//ヘルプ
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * ini ファイルから設定を読み込む、またはダイアログの設定を ini ファイルに保存します。
	 * @param isInit true:初期化、false:保存
	 * @param file ini ファイル
	 */
	void updateIni(boolean isInit, File file) {
		// Settings are keyed by menu name and action class name, so each menu and action keeps its
		// own stored values.
		DialogInit init = new DialogInit(menuName, classNameAction);
		//
		// 開く
		//
		if (isInit) {
			// With no explicit file the default ini is read. Otherwise the chosen path is read,
			// with the land report passed along.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		{
			// The same call sequence serves both directions: isInit true copies stored values into
			// the widgets, false copies widget values out. Each key is the field name, so renaming
			// a key stops older ini files from loading that widget. Both buttons of each radio
			// group are stored.
			init.updateIni(
				jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInit);
			init.updateIni(
				jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInit);
			init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isInit);
			init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isInit);
			init.updateIni(
				jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis",
				isInit);
			init.updateIni(
				jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen",
				isInit);
			init.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isInit);
		}
		//
		// 保存
		//
		if (!isInit) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		//
		// 開く
		//
		else {
			// Only the load direction calls updateEnabled, after all widgets have been set.
			updateEnabled();
		}
	}

	/**
	 * 各項目の有効／無効を更新します。
	 */
	private void updateEnabled() {
	}

	/**
	 * ダイアログ初期化
	 */
	void initialize() {
		// Resetting isOK means a dialog shown again does not report an earlier OK if the user then
		// cancels or closes it.
		updateEnabled();
		this.isOK = false;
	}

	/**
	 * OK or Cancel
	 * @return OKボタンが押下された場合は true、キャンセルボタンが押下された場合は false を返します。
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return ファイル指定の場合は true、フォルダ指定の場合は false を返します。
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return LASファイルまたはLASファイルを含むフォルダを返します。
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * @return CSVファイルを含むフォルダを返します。
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * @return Generation Software をこのアプリケーションとする場合は true を返します。
	 */
	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	/**
	 * @return LASファイルに記録されている、Generation Software の文字列をそのまま使う場合は true を返します。
	 */
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/**
	 * @return LASファイルまたはLASファイルを出力するフォルダを返します。
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力パラメータ（値）の妥当性を確認します。
	 * @return すべての入力パラメータが妥当な場合は true、そうでない場合は false を返します。
	 */
	private boolean checkValid() {
		// Validation stops at the first failing field, so the output path is not checked while the
		// input path fails. The CSV field is not checked here.
		if (!SwingUtil.checkString(
			menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkString(
			menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {
			return false;
		}
		return true;
	}

	/**
	 * このダイアログを引数で指定したフレームに対し中心位置に設定する（横位置・縦位置を調整する）。 このダイアログはスクリーンからはみ出さないよう調整する。
	 * @param frame 親フレーム。
	 */
	void setLocationToCenter(JFrame frame) {
		// Worked example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 give (100
		// + 200, 50 + 150) = (300, 200).
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point location = frame.getLocation();
		location.translate((frameSize.width - dialogSize.width) / 2,
			(frameSize.height - dialogSize.height) / 2);
		// The min keeps the right and bottom edges on screen. The max then keeps the left and top
		// at 0 or more, which wins when the dialog is larger than the screen.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * OKボタンが押下された時の処理
	 */
	private void processOk() {
		if (!checkValid()) {
			return;
		}

		// Settings reach the default ini only after validation passes, so rejected input is never
		// stored. isOK is set only after the save.
		updateIni(false/*保存*/, null);

		isOK = true;
		// dispose ends the modal wait in the caller, which can then read isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンが押下された時の処理
	 */
	private void processCancel() {
		// Cancel writes nothing to the ini, so edits made in the dialog are not kept for next
		// time.
		isOK = false;
		dispose();
	}

	/**
	 * ini ファイルに保存
	 */
	private void processInitSave() {
		// The user picks a target file. When getFileSave yields null, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false/*保存*/, file);
		}
	}

	/**
	 * ini ファイルを開く
	 */
	private void processInitOpen() {
		// Loading a chosen ini overwrites every stored widget value and then runs updateEnabled,
		// just as at construction.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true/*開く*/, file);
		}
	}
}
