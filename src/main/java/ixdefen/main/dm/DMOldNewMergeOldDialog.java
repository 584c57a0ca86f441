/*
 * Modal Swing dialog that gathers the settings for comparing an old DM data folder against a new
 * one: the new and old input folders, a new-DM output folder, whether E1 and E2 are told apart,
 * which extra items to compare, and whether only DMs with appended elements are saved. The
 * constructor builds the layout, fills the controls from the stored settings, and sets which
 * controls are enabled. A caller runs initialize(), shows the dialog, and after it closes reads
 * isOK() and the getters. OK validates, stores the values and closes. Cancel only clears the
 * result flag. The two settings buttons read or write a user-chosen file through the same
 * updateIni path.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class DMOldNewMergeOldDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	//dialog status
	private boolean isOK = false;

	/**
	 * Supplies the parent frame for the folder choosers, the report used for settings-file I/O,
	 * and the warning dialogs raised by checkValid.
	 */
	private AppMediator appMediator;
	
	private final JTextField jTextFieldInputDmOld = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonInputDmOld = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelInputDmOld = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JTextField jTextFieldOutputDmNew = new JTextField();
	private final JPanel jPanelOutputDmNew = new JPanel();
	private final JButton jButtonOutputDmNew = new JButton();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonInputDmNew = new JButton();
	private final JPanel jPanelInputDmNew = new JPanel();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JTextField jTextFieldInputDmNew = new JTextField();
	private final JCheckBox jCheckBoxSaveOnlyAppended = new JCheckBox();
	private final JCheckBox jCheckBoxNewIsOpened = new JCheckBox();
	private final JRadioButton jRadioButtonTypeE1E2Each = new JRadioButton();
	private final JPanel jPanelTypeE1E2 = new JPanel();
	private final JRadioButton jRadioButtonTypeE1E2Both = new JRadioButton();
	private final ButtonGroup buttonGroupTypeE1E2 = new ButtonGroup();
	private final JCheckBox jCheckBoxDiffAttribute = new JCheckBox();
	private final JCheckBox jCheckBoxDiffHidden = new JCheckBox();
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxDiffFigure = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * jbInit must run before updateIni, because updateIni writes stored values into the components
	 * that jbInit lays out; an exception from jbInit is only printed, so construction carries on.
	 */
	DMOldNewMergeOldDialog(String parentTitle, AppMediator appMediator) {
		setTitle(parentTitle);
		this.appMediator = appMediator;

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateIni(true, null);
		updateEnabled();
	}

	/**
	 * Builds three stacked areas in the center: a five-row grid holding the opened-file checkbox,
	 * the new input folder, a spacer and the old input folder; then the E1/E2 radio pair and the
	 * option checkboxes; then a spacer, the save-only-appended checkbox and the output folder. The
	 * buttons sit along the bottom.
	 */
	private void jbInit() throws Exception {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, showing the dialog blocks the caller until dispose(), so the caller can
		// read isOK() and the getters straight after it returns.
		setModal(true);
		getContentPane().setLayout(borderLayout2);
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
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMOldNewMergeOldDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
	
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(new GridLayout(5, 0, 0, 0));
	
		jPanelCenterNorth.add(jCheckBoxNewIsOpened);
		jCheckBoxNewIsOpened.setText("開いているファイルが新DM");
		jButtonInputDmNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path into the text field next to the button; the
				// other folder buttons work the same way.
				DialogOpen.selectOpenDm(
						false, jTextFieldInputDmNew, appMediator.getLandFrame());
			}
		});
		jButtonInputDmNew.setText("選択...");
		jPanelCenterNorth.add(jPanelInputDmNew);
		jPanelInputDmNew.setBorder(new TitledBorder(null, "新DMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelInputDmNew.setLayout(borderLayout7);
	
		jPanelInputDmNew.add(jTextFieldInputDmNew, BorderLayout.CENTER);
		jPanelInputDmNew.add(jButtonInputDmNew, BorderLayout.EAST);
		jPanelCenterNorth.add(jLabelSpace0);
		jButtonInputDmOld.setText("選択...");
		jButtonInputDmOld.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
						false, jTextFieldInputDmOld, appMediator.getLandFrame());
			}
		});
		jPanelCenterNorth.add(jPanelInputDmOld);
		jPanelInputDmOld.setBorder(new TitledBorder(null, "旧DMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelInputDmOld.setLayout(borderLayout3);
		jPanelInputDmOld.add(jTextFieldInputDmOld, BorderLayout.CENTER);
		jPanelInputDmOld.add(jButtonInputDmOld, BorderLayout.EAST);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		// These selections are only defaults; updateIni in the constructor replaces them with any
		// stored values, and the ButtonGroup keeps exactly one of the pair selected.
		jRadioButtonTypeE1E2Each.setSelected(true);
		jRadioButtonTypeE1E2Each.setText("面(E1)と線(E2)を区別する");
		jPanelCenterCenter.add(jPanelTypeE1E2, BorderLayout.CENTER);
		jPanelTypeE1E2.setBorder(new TitledBorder(null, "面(E1)と線(E2)の区別", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonTypeE1E2Both.setText("面(E1)と線(E2)を区別しない");
		buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Each);
		buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Both);
		jPanelTypeE1E2.setLayout(new GridLayout(0, 1, 0, 0));
	
		jPanelTypeE1E2.add(jRadioButtonTypeE1E2Each);
		jPanelTypeE1E2.add(jRadioButtonTypeE1E2Both);
		jCheckBoxDiffAttribute.setText("属性数値も比較する");
		jCheckBoxDiffHidden.setSelected(true);
		jCheckBoxDiffHidden.setText("間断区分も比較する");
		jPanelCenterCenter.add(jPanelOption, BorderLayout.SOUTH);
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jCheckBoxDiffFigure.setSelected(true);
		jCheckBoxDiffFigure.setText("図形区分も比較する");
		jPanelOption.add(jCheckBoxDiffFigure);
	
		jPanelOption.add(jCheckBoxDiffHidden);
		jPanelOption.add(jCheckBoxDiffAttribute);
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelCenterSouth.setLayout(new GridLayout(3, 1, 0, 0));
	
	
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jCheckBoxSaveOnlyAppended);
		jCheckBoxSaveOnlyAppended.setText("要素が追加されたDMのみ保存する");
		jPanelCenterSouth.add(jPanelOutputDmNew);
		jPanelOutputDmNew.setBorder(new TitledBorder(null, "新DMデータファイルの出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOutputDmNew.setLayout(borderLayout4);
		jButtonOutputDmNew.setText("選択...");
		jButtonOutputDmNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(
						false, jTextFieldOutputDmNew, appMediator.getLandFrame());
			}
		});
		jPanelOutputDmNew.add(jTextFieldOutputDmNew, BorderLayout.CENTER);
		jPanelOutputDmNew.add(jButtonOutputDmNew, BorderLayout.EAST);
		// Re-derives which controls are enabled each time the opened-file checkbox is clicked.
		jCheckBoxNewIsOpened.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		
	}

	/**
	 * Copies values in both directions with one key list: true loads the store or the given file
	 * into the controls, and false writes the controls out. A null file means the default store.
	 * Keys are scoped by the title plus "North", and a renamed key would lose its saved value, so
	 * the save-only-appended checkbox keeps its stored key as written.
	 */
	private void updateIni(boolean isInput, File file) {
		DialogInit init;
		if (isInput) {
			init = new DialogInit(getTitle() + "North");
			if(file == null) init.readFile(); else init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else init = new DialogInit(getTitle() + "North");
		
		init.updateIni(jCheckBoxNewIsOpened, "jCheckBoxNewIsOpened", isInput);

		init.updateIni(jTextFieldInputDmNew, "jTextFieldInputDmNew", isInput);
		init.updateIni(jTextFieldInputDmOld, "jTextFieldInputDmOld", isInput);
		init.updateIni(jRadioButtonTypeE1E2Each, "jRadioButtonTypeE1E2Each", isInput);
		init.updateIni(jRadioButtonTypeE1E2Both, "jRadioButtonTypeE1E2Both", isInput);
		init.updateIni(jCheckBoxDiffFigure, "jCheckBoxDiffFigure", isInput);
		init.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", isInput);
		init.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", isInput);
		init.updateIni(jTextFieldOutputDmNew, "jTextFieldOutputDmNew", isInput);
		init.updateIni(jCheckBoxSaveOnlyAppended, "jCheckBoxSaveOnlyChanged", isInput);

		// After loading, enabled states are set here directly rather than left to the checkbox
		// listener, since the loaded checkbox value may differ from the one last shown.
		if (isInput) {
			updateEnabled();
		} else {
			if(file == null) init.saveFile(); else init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
	}

	/**
	 * When the opened file is the new DM, the new-input, output and save-only-appended controls
	 * are disabled. The old-input controls stay enabled in both cases, since the old folder is
	 * always needed.
	 */
	private void updateEnabled() {
		if (jCheckBoxNewIsOpened.isSelected()) {

			jTextFieldInputDmNew.setEnabled(false);
			jButtonInputDmNew.setEnabled(false);
			jTextFieldOutputDmNew.setEnabled(false);
			jButtonOutputDmNew.setEnabled(false);

			jCheckBoxSaveOnlyAppended.setEnabled(false);

		} else {

			jTextFieldInputDmNew.setEnabled(true);
			jButtonInputDmNew.setEnabled(true);
			jTextFieldOutputDmNew.setEnabled(true);
			jButtonOutputDmNew.setEnabled(true);

			jCheckBoxSaveOnlyAppended.setEnabled(true);

		}

	}

	/**
	 * Checks fields in display order and stops at the first failure: new input (only when no file
	 * is opened), old input, output (only when no file is opened). It then requires the three
	 * paths to differ pairwise.
	 */
	private boolean checkValid() {

		if (!jCheckBoxNewIsOpened.isSelected()) {
			if (!SwingUtil.checkString(getTitle(), "新DMデータファイルの入力フォルダ", jTextFieldInputDmNew)) {
				return false;
			}
		}

		if (!SwingUtil.checkString(getTitle(), "旧DMデータファイルの入力フォルダ", jTextFieldInputDmOld)) {
			return false;
		}

		if (!jCheckBoxNewIsOpened.isSelected()) {
			if (!SwingUtil.checkString(getTitle(), "新DMデータファイルの出力フォルダ", jTextFieldOutputDmNew)) {
				return false;
			}
		}

		if (!jCheckBoxNewIsOpened.isSelected()) {
			String pathInputDmOld = jTextFieldInputDmOld.getText();
			String pathInputDmNew = jTextFieldInputDmNew.getText();
			String pathOutputDmNew = jTextFieldOutputDmNew.getText();
			// The paths are compared as exact text, so an old and a new input both set to "D:\dm"
			// are rejected, while "D:\dm" against "D:\dm\" passes.
			if (pathInputDmOld.compareTo(pathInputDmNew) == 0) {
				appMediator.showWarningDialog(
						getTitle(), "入力の新旧DMのフォルダが同じです");
				return false;
			}
			if (pathInputDmOld.compareTo(pathOutputDmNew) == 0) {
				appMediator.showWarningDialog(
						getTitle(), "入力と出力のフォルダが同じです");
				return false;
			}
			// Uses the same message as the old-versus-output clash, since both mean an input
			// folder equals the output folder.
			if (pathInputDmNew.compareTo(pathOutputDmNew) == 0) {
				appMediator.showWarningDialog(
						getTitle(), "入力と出力のフォルダが同じです");
				return false;
			}

		}

		return true;
	}

	/**
	 * Only the result flag and enabled states are reset, so field values from the last run stay in
	 * place for the next display.
	 */
	void initialize() {
		isOK = false;

		updateEnabled();
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * These getters read the live controls; after an OK they hold the values that passed
	 * checkValid and were stored.
	 */
	boolean isNewIsOpend() {
		return jCheckBoxNewIsOpened.isSelected();
	}

	String getInputDmOld() {
		return jTextFieldInputDmOld.getText();
	}

	boolean isTypeE1E2Each() {
		return jRadioButtonTypeE1E2Each.isSelected();
	}

	boolean isDiffFigure() {
		return jCheckBoxDiffFigure.isSelected();
	}
	
	boolean isDiffHidden() {
		return jCheckBoxDiffHidden.isSelected();
	}
	
	boolean isDiffAttribute() {
		return jCheckBoxDiffAttribute.isSelected();
	}

	boolean isSaveOnlyAppended() {
		return jCheckBoxSaveOnlyAppended.isSelected();
	}
		
	String getInputDmNew() {
		return jTextFieldInputDmNew.getText();
	}

	String getOutputDmNew() {
		return jTextFieldOutputDmNew.getText();
	}

	// 指定したフレームの中央位置に移動する
	void setLocationToCenter(JFrame jFrame) {
		// Needs the dialog's final size, so it should be called after the dialog is sized;
		// otherwise the centering offset comes out as half the frame size.
		Dimension me = this.getSize();
		Dimension you = jFrame.getSize();
		Dimension workingArea = this.getToolkit().getScreenSize();
		// xとyがちょうど真ん中になるようにする
		Point point = jFrame.getLocation();
		// Example: frame at (100,50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) =
		// (300,200).
		point.translate((you.width - me.width) / 2, (you.height - me.height) / 2);
		// 画面の外にダイアログがあふれないようにする。
		point.x = Math.max(0, Math.min(point.x, workingArea.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, workingArea.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	/**
	 * Settings are stored only after validation, so rejected input is never saved, and isOK is set
	 * before dispose so the blocked caller sees true.
	 */
	private void processOk() {
		if (checkValid())	{
			updateIni(false, null);
			isOK = true;
			dispose();
		}
	}

	/**
	 * Leaves the stored settings untouched; edits made in this session are not saved.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * Writes the current controls to a file the user picks instead of the default store; if
	 * getFileSave returns null, nothing is written.
	 */
	private void processInitSave() {
		File iniFile = DialogInit.getFileSave(getTitle(), this);
		if(iniFile != null) updateIni(false, iniFile);
	}

	/**
	 * Loads a user-picked settings file into the controls; updateIni then refreshes the enabled
	 * states for the loaded checkbox value.
	 */
	private void processInitOpen() {
		File iniFile = DialogInit.getFileOpen(getTitle(), this);
		if(iniFile != null) updateIni(true, iniFile);
	}


}
