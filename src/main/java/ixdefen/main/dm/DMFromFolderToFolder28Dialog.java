/*
 * Builds a modal Swing form that collects an input DM folder, an output DM folder, a depression
 * polygon shapefile path and a contour interval of 1, 2 or 5 m, with a fixed, always-on option to
 * change class codes. The two-argument constructor builds the panels through this(), then sets the
 * title and mediator and restores the last saved values from a settings store keyed by that title.
 * OK validates the two folders, writes the current values back to that store, sets isOK and
 * disposes, which returns control to the caller blocked in setVisible. The caller then reads the
 * chosen values through the package-private getters.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

public class DMFromFolderToFolder28Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the two-argument constructor, after this() has built the panels; the select
	 * buttons, the settings file branch and checkValid all use it when they run.
	 */
	private AppMediator appMediator;

	private JTextField jTextFieldOpenDm = new JTextField();
	/**
	 * The constructor disables this box and selects it, so the user cannot clear it, but its state
	 * is still saved and restored with the other settings.
	 */
	private JCheckBox jCheckBoxProcessChangeClassCode = new JCheckBox("分類コードを等高線から凹地に変更する");
	private final JTextField jTextFieldSaveDm = new JTextField();
	/**
	 * The group makes the three interval buttons mutually exclusive; 5m is selected by default and
	 * getContourInterval maps the selection to metres.
	 */
	private final ButtonGroup buttonGroupConterInterval = new ButtonGroup();
	private final JRadioButton jRadioButtonConterInterval001000 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonConterInterval002000 = new JRadioButton("2m");
	private final JRadioButton jRadioButtonConterInterval005000 = new JRadioButton("5m");
	private final JTextField jTextFieldSaveShpDepression = new JTextField();

	// 正常終了
	private boolean isOK;

	public DMFromFolderToFolder28Dialog() {
		JPanel jPanelMain = new JPanel();
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		// Seven rows, filled in the order added below: input folder, spacer, processing option,
		// interval, spacer, output folder, shapefile.
		jPanelMain.setLayout(new GridLayout(7, 1, 0, 0));
		{
			JPanel jPanelOpenDm = new JPanel();
			jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
							160, 160, 160)), "DMファイル（入力フォルダ）",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
							0, 0)));
			jPanelMain.add(jPanelOpenDm);
			jPanelOpenDm.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
				jPanelOpenDm
						.add(jTextFieldOpenDm, BorderLayout.CENTER);
				jTextFieldOpenDm.setColumns(10);
			}
			JButton jButtonOpenDm = new JButton("選択");
			jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The chooser is given the text field itself, so a chosen path is written
					// straight into it.
					DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
				}
			});
			jPanelOpenDm.add(jButtonOpenDm,
					BorderLayout.EAST);
		}
		{
			JLabel label = new JLabel("");
			jPanelMain.add(label);
		}
		{
			JPanel panel = new JPanel();
			panel.setBorder(new TitledBorder(UIManager
					.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING,
					TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelMain.add(panel);
			panel.setLayout(new GridLayout(1, 1, 0, 0));
			{
				jCheckBoxProcessChangeClassCode.setEnabled(false);
				jCheckBoxProcessChangeClassCode.setSelected(true);
				panel
						.add(jCheckBoxProcessChangeClassCode);
			}
		}
		{
			JPanel panel = new JPanel();
			panel.setBorder(new TitledBorder(null, "主曲線の標高値の間隔",
					TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jPanelMain.add(panel);
			// Zero rows and three columns puts all three interval buttons on a single row.
			panel.setLayout(new GridLayout(0, 3, 0, 0));
			{
				buttonGroupConterInterval.add(jRadioButtonConterInterval001000);
				panel.add(jRadioButtonConterInterval001000);
			}
			{
				buttonGroupConterInterval.add(jRadioButtonConterInterval002000);
				panel.add(jRadioButtonConterInterval002000);
			}
			{
				buttonGroupConterInterval.add(jRadioButtonConterInterval005000);
				jRadioButtonConterInterval005000.setSelected(true);
				panel.add(jRadioButtonConterInterval005000);
			}
		}
		{
			JLabel label = new JLabel("");
			jPanelMain.add(label);
		}
		{
			JPanel panel = new JPanel();
			panel.setBorder(new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
							160, 160, 160)), "DMファイル（出力フォルダ）",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
							0, 0)));
			jPanelMain.add(panel);
			panel.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveDm.setColumns(10);
				panel.add(jTextFieldSaveDm, BorderLayout.CENTER);
			}
			JButton jButtonSaveDm = new JButton("選択");
			jButtonSaveDm.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
				}
			});
			panel.add(jButtonSaveDm, BorderLayout.EAST);
		}
		
		{
			JPanel panel = new JPanel();
			panel.setBorder(new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
							160, 160, 160)), "凹地のポリゴンのシェープ（出力ファイル）",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
							0, 0)));
			jPanelMain.add(panel);
			panel.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldSaveShpDepression.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveShpDepression.setColumns(10);
				panel.add(jTextFieldSaveShpDepression, BorderLayout.CENTER);
			}
			JButton jButtonSaveShpDepression = new JButton("選択");
			jButtonSaveShpDepression.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DialogSave.selectSaveShp(true, jTextFieldSaveShpDepression, 0, appMediator.getLandFrame());
				}
			});
			panel.add(jButtonSaveShpDepression, BorderLayout.EAST);
		}
		
		// buttonPanel
		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		// OK
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonOk();
			}
		});
		buttonPanel.add(okButton);
		// Cancel
		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonCancel();
			}
		});
		buttonPanel.add(cancelButton);
		// initSave
		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitSave();
			}
		});
		buttonPanel.add(buttonInitSave);
		// initOpen
		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitOpen();
			}
		});
		buttonPanel.add(buttonInitOpen);
		// Help
		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The help topic is looked up by this fixed string, which matches the class name.
				DialogHelp.processHelp("DMFromFolderToFolder28Dialog");
			}
		});
		buttonPanel.add(buttonHelp);

	}

	/**
	 * this() must run first so every control exists before updateIni touches it, and the title
	 * must be set before updateIni because DialogInit is created from getTitle(); with
	 * DISPOSE_ON_CLOSE and a modal dialog, setVisible(true) blocks the caller until OK, Cancel or
	 * the window close disposes it.
	 */
	public DMFromFolderToFolder28Dialog(String title, AppMediator appMediator) {
		// constructor
		this();
		setTitle(title);
		this.appMediator = appMediator;
		// setting dialog
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		// INIファイル読込
		updateIni(true, null);
	}

	private void updateIni(boolean isRead, File destFile) {
		// The settings store is identified by the dialog title, so dialogs with different titles
		// keep separate settings.
		DialogInit dInit = new DialogInit(getTitle());
		if (isRead) {
			if (destFile == null) {
				dInit.readFile();
			} else {
				dInit.readFile(destFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of control and key pairs serves both reading and writing, which keeps the
		// keys matched; a new control needs a line here to be persisted.
		dInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dInit.updateIni(jCheckBoxProcessChangeClassCode, "jCheckBoxProcessChangeClassCode", isRead);
		dInit.updateIni(jRadioButtonConterInterval001000, "jRadioButtonConterInterval001000", isRead);
		dInit.updateIni(jRadioButtonConterInterval002000, "jRadioButtonConterInterval002000", isRead);
		dInit.updateIni(jRadioButtonConterInterval005000, "jRadioButtonConterInterval005000", isRead);
		dInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		dInit.updateIni(jTextFieldSaveShpDepression, "jTextFieldSaveShpDepression", isRead);
		// Writing happens only after every control has been copied into the store; after a read,
		// updateEnabled runs so enabled states follow the loaded values.
		if (!isRead) {
			if (destFile == null) {
				dInit.saveFile();
			} else {
				dInit.saveFile(destFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Called before each showing so a reused dialog does not report an OK from a previous run.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Both folder fields must pass SwingUtil.checkString, which receives the title and a label for
	 * its message, and they must differ; the first failing check returns false.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
			return false;
		}
		// Only the exact text is compared, so two spellings of the same folder, for example with
		// and without a trailing separator, are treated as different.
		if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}
	
	/**
	 * Maps the selected button to metres: 1m gives 1.0, 2m gives 2.0, 5m gives 5.0.
	 */
	double getContourInterval() {
		if (jRadioButtonConterInterval001000.isSelected()) {
			return 1.0;
		}
		if (jRadioButtonConterInterval002000.isSelected()) {
			return 2.0;
		}
		if (jRadioButtonConterInterval005000.isSelected()) {
			return 5.0;
		}
		// If no button is selected, an error line is logged and 2.0 is returned.
		ErrorLog.println("DMFromFolderToFolder28Dialog::getContourInterval unknown");
		return 2.0;
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}
	
	String getSaveShpDepression() {
		return jTextFieldSaveShpDepression.getText();
	}

	/**
	 * Uses getSize(), so pack() must be called first or the dialog size is zero.
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// 親フレームの中心に表示
		Dimension dialogSize = getSize();
		Dimension parentSize = parentFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		//JDialog の中心
		Point dialogXY = parentFrame.getLocation();
		// Example: parent at (100, 100) sized 800x600 and dialog 400x300 moves the point by (200,
		// 150) to (300, 250).
		dialogXY.translate((parentSize.width - dialogSize.width) / 2,
				(parentSize.height - dialogSize.height) / 2);
		//ディスプレイ外に出ないようにする。
		dialogXY.x = Math.max(0, Math.min(dialogXY.x, screenSize.width
				- getSize().width));
		dialogXY.y = Math.max(0, Math.min(dialogXY.y, screenSize.height
				- getSize().height));
		setLocation(dialogXY.x, dialogXY.y);
	}

	/**
	 * Validation comes first so invalid input leaves the dialog open; settings are saved before
	 * isOK is set and dispose ends the modal wait.
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// INIファイル書込
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null file means the user dismissed the chooser, and nothing is written.
		File destFile = DialogInit.getFileSave(getTitle(), this);
		if (destFile != null) {
			updateIni(false, destFile);
		}
	}

	private void processButtonInitOpen() {
		// A null file means nothing was chosen; otherwise the controls are loaded from that file
		// and enabled states refreshed.
		File destFile = DialogInit.getFileOpen(getTitle(), this);
		if (destFile != null) {
			updateIni(true, destFile);
		}
	}
	
}
