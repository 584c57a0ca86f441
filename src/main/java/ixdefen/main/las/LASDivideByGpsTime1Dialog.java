/*
 * Modal settings dialog that gathers an input LAS file or folder, a GPS time gap in seconds, and
 * two CSV output paths for splitting LAS data wherever GPS time jumps. The constructor builds the
 * widgets with jbInit and then loads saved values through updateIni(true, file), using a
 * DialogInit store keyed by the menu name and action class name. OK validates the input path,
 * writes the current field values back through updateIni(false, null), sets isOK and disposes the
 * dialog. Cancel only clears isOK and disposes. The settings buttons save to or load from a
 * user-chosen file through the same updateIni routine, and isOK and the getters expose the results
 * after the dialog closes.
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
import ixdefen.util.StringUtil;

class LASDivideByGpsTime1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Shown in the title, used to label validation messages, and passed with classNameAction as
	 * the key for every DialogInit load and save.
	 */
	private String menuName;
	private String classNameAction;

	private AppMediator appMediator;
	/**
	 * Set true only in processOk after validation passes; processCancel and initialize set it back
	 * to false.
	 */
	private boolean isOK;
	
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsv0 = new BorderLayout();
	private final JButton jButtonSaveCsv0 = new JButton();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Selected by default in jbInit. Its state is also passed to the open and both save choosers,
	 * so one radio choice switches all three between file and folder mode.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelGpsTimeGap = new JPanel();
	/**
	 * Starts as 10.0 and is read back through getGpsTimeGap, which replaces non-positive values.
	 */
	private final JTextField jTextFieldGpsTimeGap = new JTextField();
	private final JLabel jLabelGpsTimeGap = new JLabel("秒以上空いていれば分割");
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton();
	
	/**
	 * If jbInit throws, the stack trace is printed and construction goes on, so updateIni still
	 * runs. A null file loads the default stored settings; a non-null file loads from that file
	 * instead.
	 */
	LASDivideByGpsTime1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, file);
	}
	
	private void jbInit() throws Exception {
		this.jTextFieldGpsTimeGap.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jTextFieldGpsTimeGap.setText("10.0");
		this.jTextFieldGpsTimeGap.setColumns(10);
		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until OK or Cancel disposes it, and
		// only then are isOK and the getters read.
		this.setModal(true);
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		this.jPanelSouth.add(jButtonOK, null);
		this.jPanelSouth.add(jButtonCancel, null);
		this.jPanelSouth.add(jButtonInitSave, null);
		this.jPanelSouth.add(jButtonInitOpen, null);
		this.jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelOpenLas.setLayout(borderLayout6);
		this.jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// Seven rows, filled in the order they are added below: mode radios, LAS input, spacer,
		// GPS gap, spacer, record-book CSV, check CSV. Reordering the add calls reorders the rows.
		this.jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		this.jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", 4, 2, null, null));
		this.jPanelCenter.add(jPanelFileOrFolder);
		this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		this.jRadioButtonFileOrFolderFile.setSelected(true);
		this.jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		this.buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		this.jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		this.jButtonOpenLas.setText("選択...");
		this.jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		this.jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		this.jPanelCenter.add(jPanelOpenLas);
		this.jPanelCenter.add(this.jLabelSpace1);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
		this.jButtonSaveCsv0.setText("選択...");
		this.jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same file/folder radio state as the input chooser.
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});
		this.jPanelGpsTimeGap.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "GPS Time の隙間の時間（秒）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(jPanelGpsTimeGap);
		// With two components in a five-column grid, each cell gets one fifth of the row width, so
		// the seconds field stays short and its label takes the next fifth.
		this.jPanelGpsTimeGap.setLayout(new GridLayout(0, 5, 0, 0));
		this.jPanelGpsTimeGap.add(jTextFieldGpsTimeGap);
		this.jPanelGpsTimeGap.add(jLabelGpsTimeGap);
		this.jPanelCenter.add(jLabelSpace2);
		this.jPanelSaveCsv0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "UAVレーザ計測記録簿のCSVファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelSaveCsv0.setLayout(bl_jPanelSaveCsv0);
		this.jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		this.jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		this.jPanelCenter.add(jPanelSaveCsv0);
		this.jPanelSaveCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のCSVファイル（出力）（計測時間順）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(jPanelSaveCsv1);
		this.jPanelSaveCsv1.setLayout(new BorderLayout());
		this.jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		this.jButtonSaveCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
			}
		});
		this.jButtonSaveCsv1.setText("選択...");
		this.jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		this.jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASDivideByGpsTime1Dialog");
			}
		});
		this.jPanelSouth.add(jButtonHelp);
	}

	/**
	 * One routine for both directions. On load, the store is read first (the default store when
	 * file is null, otherwise the given path with errors reported through the land report), then
	 * each widget is synced. On save, the widgets are synced first and the store is written
	 * afterwards. Swapping either order would apply or write values before the store is ready.
	 */
	void updateIni(boolean load, File file) {
		DialogInit dialogInit = new DialogInit(this.menuName, this.classNameAction);
		if (load) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		// Each widget is paired with a key equal to its field name, and both radio buttons are
		// stored separately. Renaming a key changes which stored entry the widget is matched with.
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
		dialogInit.updateIni(this.jTextFieldOpenLas, "jTextFieldOpenLas", load);
		dialogInit.updateIni(this.jTextFieldGpsTimeGap, "jTextFieldGpsTimeGap", load);
		
		dialogInit.updateIni(this.jTextFieldSaveCsv0, "jTextFieldSaveCsv0", load); // 本処理
		dialogInit.updateIni(this.jTextFieldSaveCsv1, "jTextFieldSaveCsv1", load); // 確認用
		if (!load) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			this.updateEnabled();
		}
	}
	
	private void updateEnabled() {
	}
	
	/**
	 * Clears isOK so that a reused instance reports not-OK unless OK succeeds again.
	 */
	void initialize() {
		this.updateEnabled();
		this.isOK = false;
	}
	
	boolean isOK() {
		return this.isOK;
	}
	
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenLas() {
		return this.jTextFieldOpenLas.getText();
	}
	
	/**
	 * Non-positive results fall back to one second. For example, "0" or "-3" gives 1.0, while
	 * "10.0" gives 10.0.
	 */
	double getGpsTimeGap() {
		double timeGap = StringUtil.parseDouble(this.jTextFieldGpsTimeGap.getText());
		if (timeGap <= 0) {
			timeGap = 1.0;
		}
		return timeGap;
	}
	
	boolean isGenerationSoftwareOpen() {
		return true;
	}
	
	boolean isVariableLengthRecords() {
		return true;
	}
	
	String getSaveCsv0() {
		return this.jTextFieldSaveCsv0.getText();
	}

	String getSaveCsv1() {
		return this.jTextFieldSaveCsv1.getText();
	}

	/**
	 * Only the LAS input path is checked here. The two CSV output fields are not validated before
	 * OK closes the dialog.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(this.menuName, "LASの入力ファイル、入力フォルダ", this.jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Centers the dialog over the frame, then clamps it onto the screen. Example: a frame at
	 * (100,50) sized 800x600 and a 400x300 dialog gives (100+200, 50+150) = (300,200). The dialog
	 * must already have its final size, because the size is read here.
	 */
	void setLocationToCenter(JFrame landFrame) {
		Dimension sizeDialog = this.getSize();
		Dimension sizeFrame = landFrame.getSize();
		Dimension sizeScreen = this.getToolkit().getScreenSize();
		Point locate = landFrame.getLocation();
		locate.translate((sizeFrame.width - sizeDialog.width) / 2, (sizeFrame.height - sizeDialog.height) / 2);
		// Keeps the dialog's right and bottom edges on screen and its left and top edges at or
		// above zero. For a 1920-wide screen and a 400-wide dialog, x = 1700 becomes 1520 and x =
		// -50 becomes 0.
		locate.x = Math.max(0, Math.min(locate.x, sizeScreen.width - this.getSize().width));
		locate.y = Math.max(0, Math.min(locate.y, sizeScreen.height - this.getSize().height));
		this.setLocation(locate.x, locate.y);
	}

	/**
	 * A failed check returns without closing, so the user can correct the input. On success, the
	 * settings go to the default store before isOK is set and the dialog is disposed.
	 */
	private void processOk() {
		if (!checkValid()) {
			return;
		}
		this.updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}

	private void processCancel() {
		this.isOK = false;
		this.dispose();
	}

	/**
	 * When no file comes back (null), nothing is written. Otherwise the current widget values are
	 * saved to that file and the default store is left unchanged.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(this.menuName, this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * A null file leaves the widgets untouched. Otherwise the widgets are overwritten from the
	 * chosen file, without closing the dialog.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(this.menuName, this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}
	
}
