/*
 * A modal Swing dialog for choosing how TIN sheet output is written: an optional text file with a
 * clockwise or counterclockwise orientation, an optional DXF file, and an output folder. The
 * constructor builds the layout in jbInit and then loads the stored settings through updateIni,
 * which moves values between the widgets and a DialogInit keyed by the dialog title. OK validates,
 * saves the settings to the default ini, sets isOK and disposes the dialog. The caller then reads
 * isOK and the getters, and initialize clears the flag so a reused instance reports false until OK
 * succeeds again.
 */
package ixdefen.main.tin;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

class TINWriteSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;
	/**
	 * Set true only in processButtonOK after validation and saving, and set false by initialize
	 * and Cancel; closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;
	/**
	 * Created lazily on the first folder selection and then kept, so later openings reuse the same
	 * chooser and its current directory.
	 */
	private JFileChooser fileChooserOutputFolder;
	private final JTextField jTextFieldOutputFolder = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JLabel jLabelOutputFolder = new JLabel();
	private final JButton jButtonOutputFolder = new JButton();
	private final BorderLayout bl_jPanelOutputFolder_zzz = new BorderLayout();
	private final JPanel jPanelOutputFolder_zzz = new JPanel();
	private final ButtonGroup buttonGroupTxt = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JCheckBox jCheckBoxSaveTxt = new JCheckBox();
	private final JPanel jPanelTxt = new JPanel();
	private final JRadioButton jRadioButtonTxtClockwize = new JRadioButton();
	private final JRadioButton jRadioButtonTxtCounterclockwize = new JRadioButton();
	private final JCheckBox jCheckBoxSaveDxf = new JCheckBox();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelNorth = new JPanel();
	private TitledBorder titledBorderEntity;

	/**
	 * The order matters: jbInit must create and lay out the widgets before updateIni copies stored
	 * values into them. A layout exception is only printed, and loading still runs.
	 */
	TINWriteSheetDialog(String titleName, AppMediator appMediator) {
		setTitle(titleName);
		this.appMediator = appMediator;

		try {
			jbInit();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		titledBorderEntity = new TitledBorder("");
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

		setModal(true);
		jTextFieldOutputFolder.setHorizontalAlignment(JTextField.LEFT);
		jLabelOutputFolder.setText("出力フォルダ");

		jButtonOutputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOutputFolder_actionPerformed(e);
			}
		});

		jButtonOutputFolder.setText("選択...");
		jPanelOutputFolder_zzz.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		jPanelOutputFolder_zzz.setLayout(bl_jPanelOutputFolder_zzz);
		titledBorderEntity.setTitle("DXFのエンティティ");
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

		jCheckBoxSaveTxt.setText("テキスト形式(.txt)");

		jCheckBoxSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxSaveTxt_actionPerformed(e);
			}
		});

		jPanelTxt.setLayout(gridLayout1);
		jRadioButtonTxtClockwize.setText("上空から見て時計回り");
		// Counterclockwise is the default before the ini is loaded; a stored setting may override
		// it.
		jRadioButtonTxtCounterclockwize.setSelected(true);
		jRadioButtonTxtCounterclockwize.setText("上空から見て反時計回り");
		jPanelTxt.setBorder(null);
		jCheckBoxSaveDxf.setText("DXF(.dxf)");

		jCheckBoxSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxSaveDxf_actionPerformed(e);
			}
		});

		// One column of three rows holds only the two radio buttons, so one row stays empty.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(3);
		buttonGroupTxt.add(jRadioButtonTxtCounterclockwize);
		buttonGroupTxt.add(jRadioButtonTxtClockwize);
		jPanelTxt.add(jRadioButtonTxtCounterclockwize, null);
		jPanelTxt.add(jRadioButtonTxtClockwize, null);
		jPanelOutputFolder_zzz.add(jLabelOutputFolder, BorderLayout.WEST);
		jPanelOutputFolder_zzz.add(jTextFieldOutputFolder, BorderLayout.CENTER);
		jPanelOutputFolder_zzz.add(jButtonOutputFolder, BorderLayout.EAST);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINWriteSheetDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jPanelNorth.setLayout(new BorderLayout(0, 0));
		jPanelNorth.add(jCheckBoxSaveTxt, BorderLayout.NORTH);
		jPanelNorth.add(jPanelTxt, BorderLayout.CENTER);
		jPanelNorth.add(jCheckBoxSaveDxf, BorderLayout.SOUTH);
		getContentPane().add(jPanelNorth, BorderLayout.NORTH);
		getContentPane().add(jPanelOutputFolder_zzz, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Handles both directions with one widget list. When loading, it reads the file first and then
	 * copies values into the widgets. When saving, it copies the widgets into dialogInit and then
	 * writes. A null file means DialogInit's default file for this title. Because the title is the
	 * key, save and load only match while the title is the same.
	 */
	void updateIni(boolean isToLoad, File file) {
		DialogInit dialogInit = new DialogInit(getTitle());

		if (isToLoad) {
			//	iniファイルから読み込み
			if (file == null) {
				dialogInit.readFile();

			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jCheckBoxSaveTxt, isToLoad);
		dialogInit.updateIni(jRadioButtonTxtCounterclockwize, isToLoad);
		dialogInit.updateIni(jRadioButtonTxtClockwize, isToLoad);
		dialogInit.updateIni(jCheckBoxSaveDxf, isToLoad);
		// The output folder entry is keyed by the label text, so changing that label changes which
		// stored entry is used.
		dialogInit.updateIni(jTextFieldOutputFolder, jLabelOutputFolder.getText(), isToLoad);

		if (!isToLoad) {
			//	iniファイルに保存
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Only a load can change the checkbox without an action event, so the radio enablement
			// is refreshed here.
			updateEnabled();
		}
	}

	/**
	 * The orientation radios are enabled only while text output is checked; the DXF choice has no
	 * dependent widgets.
	 */
	private void updateEnabled() {
		jRadioButtonTxtCounterclockwize.setEnabled(jCheckBoxSaveTxt.isSelected());
		jRadioButtonTxtClockwize.setEnabled(jCheckBoxSaveTxt.isSelected());
	}

	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	String getOutputFolder() {
		return jTextFieldOutputFolder.getText();
	}

	boolean isSaveTxt() {
		return jCheckBoxSaveTxt.isSelected();
	}

	boolean isTxtCounterclockwize() {
		return jRadioButtonTxtCounterclockwize.isSelected();
	}

	boolean isTxtClockwize() {
		return jRadioButtonTxtClockwize.isSelected();
	}

	boolean isSaveDxf() {
		return jCheckBoxSaveDxf.isSelected();
	}

	/**
	 * Rejects the dialog when neither format is checked, naming both checkbox labels in the
	 * warning. It then defers to SwingUtil.checkString for the folder field, which is given the
	 * label text for its message.
	 */
	private boolean checkValid() {
		if (!(jCheckBoxSaveTxt.isSelected() || jCheckBoxSaveDxf.isSelected())) {
			JOptionPane.showMessageDialog(this,
					jCheckBoxSaveTxt.getText() + "あるいは" + jCheckBoxSaveDxf.getText() + "を選択してください", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), jLabelOutputFolder.getText(), jTextFieldOutputFolder)) {
			return false;
		}
		return true;
	}

	private void selectOutputFolder() {
		if (fileChooserOutputFolder == null) {
			fileChooserOutputFolder = new JFileChooser();
			fileChooserOutputFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Pairs with the setFolderName call below, which uses the same index 2.
			LastFolder.updateCurrentDirectory(fileChooserOutputFolder, 2);
		}

		// Any result other than approval, such as cancelling, leaves the folder text unchanged.
		if (fileChooserOutputFolder.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File folder = fileChooserOutputFolder.getSelectedFile();

		if (folder == null) {
			return;
		}

		LastFolder.setFolderName(folder, 2, null);
		jTextFieldOutputFolder.setText(folder.getAbsolutePath());
	}

	/**
	 * Centres the dialog over the frame and then clamps it onto the screen; it reads getSize, so
	 * the dialog must already be sized. For example, a frame at (100,50) sized 800x600 and a
	 * 400x300 dialog give (100+200, 50+150) = (300,200). On a 1024x768 screen, x is limited to
	 * 0..624 and y to 0..468.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension sizeDialog = getSize();
		Dimension sizeFrame = frame.getSize();
		Dimension sizeScreen = getToolkit().getScreenSize();
		Point pSize = frame.getLocation();
		pSize.translate((sizeFrame.width - sizeDialog.width) / 2, (sizeFrame.height - sizeDialog.height) / 2);
		// Math.min keeps the right edge on screen and Math.max keeps the left edge at or beyond 0;
		// if the dialog is wider than the screen, the result is 0.
		pSize.x = Math.max(0, Math.min(pSize.x, sizeScreen.width - getSize().width));
		pSize.y = Math.max(0, Math.min(pSize.y, sizeScreen.height - getSize().height));
		setLocation(pSize.x, pSize.y);
	}

	private void jButtonOutputFolder_actionPerformed(ActionEvent e) {
		selectOutputFolder();
	}

	private void jCheckBoxSaveTxt_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * Text enablement does not depend on this checkbox; the call only re-applies the current
	 * state.
	 */
	private void jCheckBoxSaveDxf_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * Validation comes first, so invalid input leaves the dialog open, isOK false and the default
	 * ini untouched. Settings are saved before the flag is set and the dialog disposed.
	 */
	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}

		updateIni(false, null);
		isOK = true;

		dispose(); //閉じる
	}

	private void processButtonCancel() {
		isOK = false;
		dispose(); //閉じる
	}

	/**
	 * Writes the current widget values to a file chosen through DialogInit instead of the default
	 * ini; a null file skips saving.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);

		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loads a chosen settings file into the widgets and refreshes enablement; a null file leaves
	 * everything unchanged.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);

		if (file != null) {
			updateIni(true, file);
		}
	}
}
