/*
 * Builds a modal Swing dialog that collects settings for splitting the contour polylines of a DXF
 * input into layers: the input file or folder, a source layer, destination layer names for index
 * and intermediate contours, a contour spacing, and two output paths. The constructor loads saved
 * values into the controls through DialogInit. The same key list writes them back when OK passes
 * validation or when the user saves a settings file. After the modal dialog returns, the caller
 * checks isOK() and then reads the package-private getters; initialize() clears that flag before a
 * new showing.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * DXF等高線1
 */
class DXFTo3DContour1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit, SwingUtil.checkString and the settings-file choosers, and used as the
	 * start of the window title.
	 */
	private String menuName; // メニュー名
	private String classNameAction; // クラス
	private AppMediator appMediator;
	/**
	 * Set true only by processButtonOK, after validation and saving succeed. Cancel and
	 * initialize() clear it, and closing the window by its frame leaves it unchanged.
	 */
	private boolean isOK; // OKフラグ
	private final JTextField jTextFieldOpenDxf = new JTextField(); // 入力DXF
	private final JTextField jTextFieldSaveDxfWhole = new JTextField(); // 出力DXF
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDxfWhole = new BorderLayout();
	private final JButton jButtonSaveDxfWhole = new JButton();
	private final JPanel jPanelSaveDxfWhole = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JRadioButton jRadioButtonProcessLayering = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelLayerName = new JPanel();
	private final JTextField jTextFieldLayerNameDst7101 = new JTextField();
	private final JTextField jTextFieldLayerNameDst7102 = new JTextField();
	private final JTextField jTextFieldLayerNameSrc = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelContourSpacing = new JPanel();
	/**
	 * Whichever of these two buttons is selected decides both intervals returned by
	 * getConterSpacing7101 and getConterSpacing7102.
	 */
	private final JRadioButton jRadioButtonContourSpacing001000 = new JRadioButton( "1m");
	private final JRadioButton jRadioButtonContourSpacing002000 = new JRadioButton( "2m");
	private final ButtonGroup buttonGroupContourSpacing = new ButtonGroup();
	private final JPanel jPanelSaveDxfContour = new JPanel();
	private final JTextField jTextFieldSaveDxfContour = new JTextField();
	private final JButton jButtonSaveDxfContour = new JButton();

	DXFTo3DContour1Dialog(String menuName, String classNameAction,
			File iniFile, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// jbInit has to run before updateIni, because loading writes values into the controls
		// jbInit sets up. A failure here is only printed, so the dialog can still open partly
		// built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null iniFile makes updateIni read through DialogInit's no-argument readFile instead of
		// a chosen path.
		updateIni(true, iniFile);
	}

	/** コンポーネント初期化 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, a later setVisible(true) blocks the caller until processButtonOK or
		// processButtonCancel calls dispose().
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenDxf
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(入力)",
								TitledBorder.LEADING,
								TitledBorder.TOP, null, new Color(0,0,0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice is read at click time, so changing the radio button
				// affects the next browse without any other update.
				DialogOpen.selectOpenDxf(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		// The nine rows are filled in the order the panels are added below, and the two spacer
		// labels each take a row. Adding or removing a panel needs this count changed to keep
		// equal row heights.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		// File mode is only the default; updateIni may replace it with a saved selection right
		// after jbInit.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jLabelSpace0);
		JPanel layerPanel = new JPanel();
		layerPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "処理と対象のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(layerPanel);
		layerPanel.setLayout(new BorderLayout(0, 0));
		buttonGroupMapLevel.add(jRadioButtonProcessLayering);
		jRadioButtonProcessLayering.setSelected(true);
		jRadioButtonProcessLayering.setText("等高線のポリラインをレイヤ分け");
		layerPanel.add(jRadioButtonProcessLayering, BorderLayout.WEST);
		// Default source layer; a value loaded from the settings file replaces it.
		jTextFieldLayerNameSrc.setText("7102");
		jTextFieldLayerNameSrc.setHorizontalAlignment(JTextField.LEFT);
		layerPanel.add(jTextFieldLayerNameSrc);
		jTextFieldSaveDxfWhole.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveDxfWhole.setText("選択...");
		jButtonSaveDxfWhole
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Like the input chooser, this one follows the current file-or-folder
						// choice, so in folder mode the whole output is a folder.
						DialogSave.selectSaveDxf(
								jRadioButtonFileOrFolderFile.isSelected(),
								jTextFieldSaveDxfWhole, 0,
								appMediator.getLandFrame());
					}
				});
		jPanelLayerName.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "計曲線と主曲線のレイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerName);
		jPanelLayerName.setLayout(new GridLayout(0, 2, 0, 0));
		jTextFieldLayerNameDst7101.setText("S-BGD-HICN");
		jTextFieldLayerNameDst7101.setHorizontalAlignment(JTextField.LEFT);
		jPanelLayerName.add(jTextFieldLayerNameDst7101);
		jTextFieldLayerNameDst7102.setText("S-BGD-LWCN");
		jTextFieldLayerNameDst7102.setHorizontalAlignment(JTextField.LEFT);
		jPanelLayerName.add(jTextFieldLayerNameDst7102);
		jPanelContourSpacing.setBorder(new TitledBorder(null, "等高線の間隔",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelContourSpacing);
		jPanelContourSpacing.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupContourSpacing.add(jRadioButtonContourSpacing001000);
		jRadioButtonContourSpacing001000
				.setToolTipText("1m");
		jPanelContourSpacing.add(jRadioButtonContourSpacing001000);
		buttonGroupContourSpacing.add(jRadioButtonContourSpacing002000);
		// 2m is the default spacing, which makes the spacing getters return 10 and 2 unless a
		// saved setting selects 1m.
		jRadioButtonContourSpacing002000.setSelected(true);
		jRadioButtonContourSpacing002000
				.setToolTipText("2m");
		jPanelContourSpacing.add(jRadioButtonContourSpacing002000);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveDxfContour.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DXFファイル(出力ファイル) 等高線のみ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfContour);
		jPanelSaveDxfContour.setLayout(new BorderLayout());
		jTextFieldSaveDxfContour.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxfContour.add(jTextFieldSaveDxfContour, BorderLayout.CENTER);
		jButtonSaveDxfContour
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Always passes true, so the contours-only output is chosen as a single
						// file even in folder mode.
						DialogSave.selectSaveDxf(true,
								jTextFieldSaveDxfContour, 0, appMediator.getLandFrame());
					}
				});
		jButtonSaveDxfContour.setText("選択...");
		jPanelSaveDxfContour.add(jButtonSaveDxfContour, BorderLayout.EAST);
		jPanelSaveDxfWhole
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"DXFファイル(出力)", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxfWhole.setLayout(bl_jPanelSaveDxfWhole);
		jPanelSaveDxfWhole.add(jTextFieldSaveDxfWhole, BorderLayout.CENTER);
		jPanelSaveDxfWhole.add(jButtonSaveDxfWhole, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDxfWhole);
		// JPanel's default FlowLayout shows these buttons left to right in add order, with the
		// help button added last at the far right.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFTo3DContour1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * INIファイル更新
	 * 
	 * @param isRead
	 *            iniファイル読み込みか？
	 * @param iniFile
	 *            iniファイル
	 */
	void updateIni(boolean isRead, File iniFile) {
		// A fresh DialogInit is made on each call. On read it is filled from the file first and
		// then pushed into each control; on write each control is copied into it first and then
		// saved.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (iniFile == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(iniFile.getAbsolutePath(),
						appMediator.getLandReport());
		}
		// Each key string is the name under which a control's value is stored. Read and write use
		// this single list, so changing a key makes existing settings files lose that value.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jRadioButtonProcessLayering,
				"jRadioButtonProcessApproximate", isRead);
		dialogInit.updateIni(jTextFieldLayerNameSrc, "jTextFieldLayerNameSrc",
				isRead);
		dialogInit.updateIni(jTextFieldLayerNameDst7101,
				"jTextFieldLayerNameDst7101", isRead);
		dialogInit.updateIni(jTextFieldLayerNameDst7102,
				"jTextFieldLayerNameDst7102", isRead);
		dialogInit.updateIni(jRadioButtonContourSpacing001000, "jRadioButtonContourSpacing001000",
				isRead);
		dialogInit.updateIni(jRadioButtonContourSpacing002000, "jRadioButtonContourSpacing002000", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfContour, "jTextFieldSaveDxfContour",
				isRead);
		dialogInit.updateIni(jTextFieldSaveDxfWhole, "jTextFieldSaveDxfWhole",
				isRead);
		// A null iniFile means the default location. OK writes there, so the last accepted values
		// come back the next time the dialog is built with a null file.
		if (!isRead) { // write ini
			if (iniFile == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(iniFile.getAbsolutePath(),
						appMediator.getLandReport());
		} else
			updateEnabled();
	}

	/** update enabled state (nothing to update here) */
	private void updateEnabled() {
	}

	/** initialize */
	void initialize() {
		// Clears a leftover true from an earlier OK, so a later showing closed by its window frame
		// reports not-OK.
		updateEnabled();
		isOK = false;
	}

	/** is OK ? */
	boolean isOK() {
		return isOK;
	}

	/** is file or folder is file ? */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** @return open DXF file */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/** @return source layer name */
	String getLayerNameSrc() {
		// Turns a null from the field into an empty string, so callers can compare or test length
		// without a null check. The two destination getters below follow the same rule.
		String layerName = jTextFieldLayerNameSrc.getText();
		if (layerName == null)
			return "";
		else {
			return layerName;
		}
	}

	/** @return layer name for index contours */
	String getLayerNameDst7101() {
		String layerName = jTextFieldLayerNameDst7101.getText();
		if (layerName == null)
			return "";
		else {
			return layerName;
		}
	}

	/** @return layer name for intermediate contours */
	String getLayerNameDst7102() {
		String layerName = jTextFieldLayerNameDst7102.getText();
		if (layerName == null)
			return "";
		else {
			return layerName;
		}
	}

	/** @return index contour spacing */
	final int getConterSpacing7101() {
		// The index-contour interval is five times the spacing: 1m gives 5 and 2m gives 10, paired
		// with 1 and 2 from getConterSpacing7102.
		if( jRadioButtonContourSpacing001000.isSelected())
			return 5;
		else if( jRadioButtonContourSpacing002000.isSelected())
			return 10;
		// Reached only when neither spacing button is selected. The case is logged and falls back
		// to the 1m value of 5.
		ErrorLog.println("DXFTo3DContour1Dialog::getConterSpacing7101 unknown");
		return 5;
	}

	/** @return intermediate contour spacing */
	final int getConterSpacing7102() {
		// Returns the spacing in whole metres: 1 for the 1m button and 2 for the 2m button.
		if( jRadioButtonContourSpacing001000.isSelected())
			return 1;
		else if( jRadioButtonContourSpacing002000.isSelected())
			return 2;
		// Same fallback as getConterSpacing7101: the missing selection is logged and the 1m value
		// of 1 is returned.
		ErrorLog.println("DXFTo3DContour1Dialog::getConterSpacing7102 unknown");
		return 1;
	}

	/** @return save DXF file (contours only) */
	String getSaveDxfContour() {
		return jTextFieldSaveDxfContour.getText();
	}

	/** @return save DXF file */
	String getSaveDxfWhole() {
		return jTextFieldSaveDxfWhole.getText();
	}

	/**
	 * 入力チェックを行います
	 * 
	 * @return true チェックOK
	 */
	private boolean checkValid() {
		// Checks run in this order and stop at the first failure: input path, index layer,
		// intermediate layer, whole output path. The source layer and the contours-only output are
		// not checked here.
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenDxf))
			return false;
		if (!SwingUtil.checkString(menuName, "計曲線のレイヤ", jTextFieldLayerNameDst7101))
			return false;
		if (!SwingUtil.checkString(menuName, "主曲線のレイヤ", jTextFieldLayerNameDst7102))
			return false;
		if (!SwingUtil.checkString(menuName, "出力", jTextFieldSaveDxfWhole))
			return false;
		// The same-path check runs in both file and folder mode and ignores case, so "C:\Data" and
		// "c:\data" count as the same.
		if (jTextFieldOpenDxf.getText()
				.compareToIgnoreCase(jTextFieldSaveDxfWhole.getText()) == 0) {
			// Warns through appMediator and returns false, so processButtonOK leaves the dialog
			// open with isOK unchanged.
			appMediator.showWarningDialog("DXFの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログをフレームの中央に配置します
	 * 
	 * @param owner
	 *            このダイアログのオーナー
	 */
	void setLocationToCenter(JFrame owner) {
		// parentSize is this dialog's size. For example, an owner at (100,50) sized 1000x800 with
		// a 400x300 dialog moves loc by (300,250) to (400,300).
		Dimension parentSize = this.getSize();
		Dimension landSize = owner.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point loc = owner.getLocation();
		loc.translate((landSize.width - parentSize.width) / 2,
				(landSize.height - parentSize.height) / 2);
		// Keeps the dialog fully on screen. On a 1920-wide screen, a computed x of 2000 for a
		// 400-wide dialog becomes 1520, and a negative x becomes 0.
		loc.x = Math.max(0,
				Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0,
				Math.min(loc.y, screenSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/** OKボタン処理 */
	private void processButtonOK() {
		if (!checkValid())
			return;
		// Settings are saved to the default location before isOK is set. A dialog that passed
		// validation therefore always leaves its values on disk.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/** キャンセルボタン処理 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/** iniファイル保存処理 */
	private void processButtonInitSave() {
		// A null result ends the handler without writing anything.
		File iniFile = DialogInit.getFileSave(menuName, this);
		if (iniFile == null)
			return;
		// Writes to the chosen file only. The default settings are updated only by OK.
		updateIni(false, iniFile);
	}

	/** iniファイル読み込み処理 */
	private void processButtonInitOpen() {
		// A null result leaves every control as it is.
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if (iniFile == null)
			return;
		// Reading from the chosen file replaces the control values and then calls updateEnabled,
		// the same way the constructor does.
		updateIni(true, iniFile);
	}

} // end of DXFTo3DContour1Dialog
