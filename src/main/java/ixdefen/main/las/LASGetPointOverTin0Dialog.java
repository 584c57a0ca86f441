/*
 * A modal Swing dialog that collects settings for a LAS-over-TIN point operation. The settings are
 * the LAS input file or folder, a TIN text input, optional upper and lower distance limits from
 * the TIN, the Generation Software choice, whether to copy VLRs, and the LAS output path. The
 * constructor builds the widgets in jbInit and then loads stored settings through updateIni(true,
 * ini). OK runs checkValid, writes the widgets back with updateIni(false, null), sets isOK and
 * disposes the dialog; the package-private getters then expose the widget values. updateEnabled
 * keeps each limit text field enabled only while its checkbox is ticked.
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
import ixdefen.util.StringUtil;

class LASGetPointOverTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName = "";
	private String classNameAction = "";
	private AppMediator appMediator = null;
	/**
	 * Becomes true only in processOk, after validation and saving succeed; initialize and
	 * processCancel reset it, so a reused dialog does not report an earlier OK.
	 */
	private boolean isOK = false;
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final  JTextField jTextFieldOpenTinTxt = new JTextField();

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

	private final JButton jButtonOpenTinTxt = new JButton();

	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JLabel jLabelSpace1 = new JLabel("");
	private final JTextField jTextFieldFromTinUpper = new JTextField();
	private final JPanel jPanelFromTinUpper = new JPanel();
	private final JCheckBox jCheckBoxFromTinUpper = new JCheckBox("指定する");

	private final JPanel jPanelFormTinLower = new JPanel();
	private final JCheckBox jCheckBoxFromTinLower = new JCheckBox("指定する");
	private final JTextField jTextFieldFromTinLower = new JTextField();
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");

	/**
	 * Exceptions from jbInit are printed and swallowed, so construction always goes on to load
	 * settings; a null ini makes updateIni use DialogInit's no-argument readFile instead of a
	 * chosen path.
	 */
	LASGetPointOverTin0Dialog(String menuName, String classNameAction, File ini, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		updateIni(true, ini);
	}

	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until one of the handlers calls
		// dispose.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The file/folder radio state is passed as the first argument, so the chooser
				// follows the current file-or-folder mode and writes the choice into
				// jTextFieldOpenLas.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// The grid is fixed at 10 rows by 1 column, and rows appear in add order: file/folder, LAS
		// input, spacer, TIN, upper limit, lower limit, spacer, Generation Software, VLRs, LAS
		// output. Because the row count is fixed, adding an eleventh component makes GridLayout
		// open a second column.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null,"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until a settings file overrides it in updateIni.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace0);
		
		JPanel jPanelOpenTinTxt = new JPanel();
		jPanelCenter.add(jPanelOpenTinTxt);
		jPanelOpenTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenTinTxt.setColumns(10);jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jButtonOpenTinTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This passes a constant false where the LAS button passes the file-mode flag, so
				// the TIN chooser does not follow the file/folder radio.
				DialogOpen.selectOpenTxt(
						false,
						jTextFieldOpenTinTxt, 
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTinTxt.setText("選択...")
		;jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jPanelFromTinUpper.setBorder(new TitledBorder(null, "TINからの離れの上限", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFromTinUpper);
		jPanelFromTinUpper.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFromTinUpper.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Both limits start enabled, with defaults of 5.0 for the upper and 1.0 for the lower;
		// stored settings loaded afterwards replace these values.
		jCheckBoxFromTinUpper.setSelected(true);
		jPanelFromTinUpper.add(jCheckBoxFromTinUpper);
		jTextFieldFromTinUpper.setText("5.0");
		jPanelFromTinUpper.add(jTextFieldFromTinUpper);
		jTextFieldFromTinUpper.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFromTinUpper.setColumns(10);
		jPanelFormTinLower.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TINからの離れの下限", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFormTinLower);
		jPanelFormTinLower.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFromTinLower.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFromTinLower.setSelected(true);
		jPanelFormTinLower.add(jCheckBoxFromTinLower);
		jTextFieldFromTinLower.setText("1.0");
		jTextFieldFromTinLower.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFromTinLower.setColumns(10);
		jPanelFormTinLower.add(jTextFieldFromTinLower);
		jPanelCenter.add(jLabelSpace1);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The save chooser uses the same file/folder flag as the LAS input, so the output
				// path matches the input mode.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(),jTextFieldSaveLas,appMediator.getLandFrame());
			}
		});
		
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LAS(.las)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASGetPointOverTin0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * One routine serves both directions. When isOpen is true, the file is read first and each
	 * widget is filled from its key; when false, each widget's value is stored and the file is
	 * saved last. That order matters, because reading after the per-widget calls, or saving before
	 * them, would drop values. The keys are the widget names as strings, so renaming a key orphans
	 * values already saved under the old key.
	 */
	void updateIni(boolean isOpen,File in) {
		DialogInit dialogIni = new DialogInit(menuName, classNameAction);
		if(isOpen) {
			if(in==null) dialogIni.readFile();
			else dialogIni.readFile(in.getAbsolutePath(),appMediator.getLandReport());
		}
		dialogIni.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		dialogIni.updateIni(jRadioButtonFileOrFolderFolder , "jRadioButtonFileOrFolderFolder", isOpen);
		dialogIni.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isOpen);
		dialogIni.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isOpen);
		dialogIni.updateIni(jCheckBoxFromTinUpper, "jCheckBoxFromTinUpper", isOpen);
		dialogIni.updateIni(jTextFieldFromTinUpper, "jTextFieldFromTinUpper", isOpen);
		dialogIni.updateIni(jCheckBoxFromTinLower, "jCheckBoxFromTinLower", isOpen);
		dialogIni.updateIni(jTextFieldFromTinLower, "jTextFieldFromTinLower", isOpen);
		dialogIni.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isOpen);
		dialogIni.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isOpen);
		dialogIni.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isOpen);
		dialogIni.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isOpen);
		// A null file means the default location through saveFile, as processOk uses;
		// processInitSave passes a file the user chose.
		if(!isOpen) {
			if(in==null) dialogIni.saveFile();
			else dialogIni.saveFile(in.getAbsolutePath(),appMediator.getLandReport());
		}else {
			// This runs after loading so the enabled state of the limit fields matches the loaded
			// checkboxes.
			updateEnabled();
		}
	}

	/**
	 * Only the two limit text fields depend on other widgets; the getters still return their
	 * values while disabled.
	 */
	private void updateEnabled() {
		jTextFieldFromTinUpper.setEnabled(jCheckBoxFromTinUpper.isSelected());
		jTextFieldFromTinLower.setEnabled(jCheckBoxFromTinLower.isSelected());
	}

	/**
	 * This re-syncs the enabled state and clears isOK before the dialog is shown again.
	 */
	void initialize() {
		updateEnabled();
		//編集項目はなし
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}
	boolean isFromTinUpper() {
		return jCheckBoxFromTinUpper.isSelected();
	}
	/**
	 * The text is parsed by StringUtil.parseDouble whether or not the lower checkbox is ticked, so
	 * callers pair this with isFromTinLower.
	 */
	double getFromTinLower() {
		return StringUtil.parseDouble(jTextFieldFromTinLower.getText());
	}
	boolean isFromTinLower() {
		return jCheckBoxFromTinLower.isSelected();
	}
	/**
	 * Like the lower limit, this value is meaningful only when isFromTinUpper returns true.
	 */
	double getFromTinUpper() {
		return StringUtil.parseDouble(jTextFieldFromTinUpper.getText());
	}
	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}
	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	// テキストフィールドを入力範囲チェックする
	private boolean checkValid() {
		// LASファイルまたはLASフォルダ
		if(!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {return false;}
		// TINファイルまたはTINフォルダ
		if(!SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTinTxt)) {return false;}
		// 新しいLASファイルまたはLASフォルダ
		if(!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {return false;}
		// フォルダ指定のとき、入力フォルダと出力フォルダが同じであってはいけない
		if(jRadioButtonFileOrFolderFolder.isSelected()) {
			// The paths are compared as exact strings, so a folder path and the same path with a
			// trailing separator count as different and pass.
			if(jTextFieldOpenLas.getText().compareTo(jTextFieldSaveLas.getText())==0) {
				appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
				return false;
			}
		}
		return true;
	}

	/** 中央へ移動 */
	void setLocationToCenter(JFrame frame) {
		// Worked example: a frame at (100,50) sized 800x600 and a dialog sized 400x300 move the
		// point by (200,150) to (300,200). Each coordinate is then clamped to the range 0 to
		// screen size minus dialog size, and a dialog larger than the screen lands at 0.
		Dimension dialogSize= this.getSize(); 
		Dimension frameSize = frame.getSize(); 
		Dimension screenSize= this.getToolkit().getScreenSize();
		Point p = frame.getLocation(); 
		
		// 座標を再計算
		p.translate((frameSize.width-dialogSize.width)/2, (frameSize.height-dialogSize.height)/2); 
		// min keeps the right edge on screen and max keeps the left edge at or after 0, with max
		// taking priority when the dialog is wider than the screen.
		p.x = Math.max(0, Math.min(p.x, screenSize.width-this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height-this.getSize().height));
		
		// 移動
		this.setLocation(p.x, p.y);
	}

	private void processOk() {
		// 入力をチェックして設定を保存する
		if (!checkValid())
			return;
		// Settings are saved to the default location only after validation passes, so invalid
		// input is never persisted.
		updateIni(false, null);
		isOK = true;
		// dispose releases the modal block, and the caller then reads isOK and the getters.
		this.dispose();
	}

	private void processCancel() {
		// 変更しない
		isOK = false;
		this.dispose();
	}

	private void processInitSave() {
		// 設定ファイルに保存する
		File ini = DialogInit.getFileSave(menuName, this);
		if (ini != null) {
			updateIni(false, ini);
		}
	}

	private void processInitOpen() {
		// 設定ファイルを開く
		File ini = DialogInit.getFileOpen(menuName, this);
		if (ini != null) {
			// Loading replaces every keyed widget value and then re-syncs the limit fields through
			// updateEnabled inside updateIni.
			updateIni(true, ini);
		}
	}
}
