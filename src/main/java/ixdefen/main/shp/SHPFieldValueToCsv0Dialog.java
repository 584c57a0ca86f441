/*
 * A modal Swing dialog that gathers the settings for writing a shapefile field's values to CSV:
 * whether paths are files or folders, the input shapefile path, the field name, an output pattern
 * (record order with a column count, or adjacent equal-size rectangles) and the output CSV path.
 * The constructor first builds the components in jbInit and then loads saved settings through
 * updateIni. OK validates the two paths, saves the settings to the default location, sets isOK and
 * disposes the dialog. The caller then reads isOK() and the getters. The two settings buttons
 * write or read a user-chosen file through the same updateIni mapping.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

class SHPFieldValueToCsv0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;

	/**
	 * Becomes true only in processOk after validation passes; processCancel and initialize set it
	 * false, and closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;
	private AppMediator appMediator;

	/**
	 * A null iniFile makes updateIni use DialogInit's default read and save, not a chosen file. An
	 * exception in jbInit is only printed, so construction goes on with whatever layout was built.
	 */
	SHPFieldValueToCsv0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		setTitle(menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so that loaded values replace the defaults jbInit sets ("road", "600"
		// and the selected radios) rather than being overwritten by them.
		updateIni(true, iniFile);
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
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		
		JPanel jPanelNorth = new JPanel();
		jPanelCenter.add(jPanelNorth, BorderLayout.NORTH);
		// Three rows stacked top to bottom: the file/folder choice, the shapefile path and the
		// field name.
		jPanelNorth.setLayout(new GridLayout(3, 0, 0, 0));
		jPanelNorth.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		JPanel jPanelOpenShp = new JPanel();
		jPanelNorth.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenShp.add(jTextFieldOpenShp);
		
		JButton jButtonSelectOpenShp = new JButton();
		jButtonSelectOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio is read when the button is clicked, so switching the radio
				// afterwards does not change a path already in the text field.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp,0,appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenShp.setText("選択...");
		jPanelOpenShp.add(jButtonSelectOpenShp, BorderLayout.EAST);
		jPanelNorth.add(jPanelFieldName);
		jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldFieldName.setText("road");
		jTextFieldFieldName.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldFieldName.setColumns(10);
		jPanelFieldName.add(jTextFieldFieldName);
		
		JPanel jPanelCsvRow = new JPanel();
		jPanelCenter.add(jPanelCsvRow, BorderLayout.SOUTH);
		
		jPanelCsvRow.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCsvRow.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル出力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same file/folder radio as the input, so the input
				// and the output are either both files or both folders.
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv,0,appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		
		JPanel jPanelPattern = new JPanel();
		jPanelCenter.add(jPanelPattern);
		jPanelPattern.setLayout(new BorderLayout(0, 0));
		
		JPanel jPanelPatternGrid = new JPanel();
		jPanelPatternGrid.setBorder(new TitledBorder(null, "パターン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPattern.add(jPanelPatternGrid);
		jPanelPatternGrid.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelPatternGrid.add(jPanelPatternSequence);
		
		jPanelPatternSequence.setLayout(new BorderLayout(0, 0));
		// Both pattern radios call updateEnabled, so the column-count field is editable only while
		// the record-order pattern is selected.
		jRadioButtonPatternSequence.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelPatternSequence.add(jRadioButtonPatternSequence, BorderLayout.WEST);
		
		buttonGroupPattern.add(jRadioButtonPatternSequence);
		jRadioButtonPatternSequence.setSelected(true);
		jPanelPatternSequence.add(jTextFieldColumnSize, BorderLayout.CENTER);
		jTextFieldColumnSize.setText("600");
		jTextFieldColumnSize.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldColumnSize.setColumns(10);
		jPanelPatternGrid.add(jPanelPatternRectangle);
		jPanelPatternRectangle.setLayout(new GridLayout(1, 0, 0, 0));
		jRadioButtonPatternRectangle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		
		jPanelPatternRectangle.add(jRadioButtonPatternRectangle);
		
		buttonGroupPattern.add(jRadioButtonPatternRectangle);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this class-name string, so renaming the class
				// does not change which help is shown.
				DialogHelp.processHelp("SHPFieldValueToCsv0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * One mapping serves both directions. When reading, the file is loaded first and the stored
	 * values are then pushed into the components; when saving, the component values are copied
	 * into init and the file is written last. Each key string must stay the same between saves and
	 * reads, and match keys already in ini files, or a saved value is silently not restored.
	 */
	void updateIni(boolean isRead, File iniFile) {
		DialogInit init = new DialogInit(menuName, classNameAction);
		if( isRead ) {
			if( iniFile == null ) {
				init.readFile();
			}
			else {
				init.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		
		init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		init.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isRead);
		init.updateIni(jRadioButtonPatternSequence, "jRadioButtonPatternSequence", isRead);
		init.updateIni(jRadioButtonPatternRectangle, "jRadioButtonPatternRectangle", isRead);
		init.updateIni(jTextFieldColumnSize, "jTextFieldColumnSize", isRead);
		init.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		
		if( ! isRead ) {
			if( iniFile == null ) {
				init.saveFile();
			}
			else {
				init.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Reapplies the enabled state after loading, so the column-count field matches
			// whichever pattern radio the loaded settings selected.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jTextFieldColumnSize.setEnabled(jRadioButtonPatternSequence.isSelected());
	}

	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSaveCsv = new JPanel();
	private BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private JTextField jTextFieldSaveCsv = new JTextField();
	private JButton jButtonSaveCsv = new JButton();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private JTextField jTextFieldOpenShp = new JTextField();
	private ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private JPanel jPanelFileOrFolder = new JPanel();
	private JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private JButton jButtonHelp = new JButton();
	private JTextField jTextFieldColumnSize = new JTextField();
	private JPanel jPanelFieldName = new JPanel();
	private JTextField jTextFieldFieldName = new JTextField();
	private ButtonGroup buttonGroupPattern = new ButtonGroup();
	private JRadioButton jRadioButtonPatternSequence = new JRadioButton("レコードの順に行列を出力　CSVファイルの列数＝");
	private JRadioButton jRadioButtonPatternRectangle = new JRadioButton("シェープは全て同じサイズの長方形ポリゴンが隣接している");
	private JPanel jPanelPatternSequence = new JPanel();
	private JPanel jPanelPatternRectangle = new JPanel();


	/**
	 * Resets the result before the same dialog instance is shown again, so a stale OK from an
	 * earlier run is not reported.
	 */
	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * These getters read the live components, which keep their values after dispose, so they
	 * reflect the final inputs once the modal dialog returns.
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	String getFieldName() {
		return jTextFieldFieldName.getText();
	}
	boolean isPatternSequence() {
		return jRadioButtonPatternSequence.isSelected();
	}
	boolean isPatternRectangle() {
		return jRadioButtonPatternRectangle.isSelected();
	}
	int getColumnSize() {
		// checkValid does not look at this field, so its text reaches StringUtil.parseInt exactly
		// as typed, even in rectangle mode where the field is disabled.
		return StringUtil.parseInt(jTextFieldColumnSize.getText());
	}
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * Only the two path fields are checked, in order, stopping at the first one that fails; the
	 * field name and column count are not checked.
	 */
	private boolean checkValid() {
		
		if( !SwingUtil.checkString(menuName, "入力シェープファイル",jTextFieldOpenShp) ) {
			return false;
		}
		if( !SwingUtil.checkString(menuName, "出力CSV",jTextFieldSaveCsv) ) {
			return false;
		}

		return true;
	}

	/**
	 * Centres the dialog over the frame, then clamps it so it stays on screen. For example, a
	 * frame at (100,50) sized 800x600 and a 400x300 dialog give (300,200). On a 1024-wide screen,
	 * x is capped at 1024-400=624, and never goes below 0. The dialog's size must be set before
	 * this call, or a zero size skews the result.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frmSize = frame.getSize();
		Dimension scnSize = this.getToolkit().getScreenSize();
		Point locationPoint = frame.getLocation();

		locationPoint.translate((frmSize.width - dialogSize.width) / 2,(frmSize.height - dialogSize.height) / 2);

		locationPoint.x = Math.max(0, Math.min(locationPoint.x,scnSize.width  - this.getSize().width));
		locationPoint.y = Math.max(0, Math.min(locationPoint.y,scnSize.height - this.getSize().height));

		this.setLocation(locationPoint.x, locationPoint.y);
	}

	/**
	 * A failed check keeps the dialog open with its inputs intact. On success, the settings go to
	 * the default location before closing, so the next opening restores them.
	 */
	private void processOk() {
		if( !checkValid() ) {
			return;
		}
		updateIni(false, null);

		isOK = true;
		this.dispose();
	}

	/**
	 * Cancelling saves nothing, so edits made in this session are dropped from the default
	 * settings.
	 */
	private void processCancel() {
		isOK = false;
		this.dispose();
	}

	private void processInitSave() {
		// A null result means the chooser was dismissed, in which case nothing is written.
		File file = DialogInit.getFileSave(menuName,this);
		if( file != null ) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		// Opening a file reloads every mapped component and the enabled state, but leaves isOK and
		// the dialog's visibility unchanged.
		File file = DialogInit.getFileOpen(menuName,this);
		if( file != null ) {
			updateIni(true, file);
		}
	}
}
