/*
 * Shows a modal Swing dialog that collects an input folder, comma-separated class codes, a
 * rotation angle in degrees and an output folder for a DM folder-to-folder run. The field values
 * are loaded from and saved to a settings store named by the dialog title, through DialogInit. A
 * caller constructs the dialog with a title and mediator, calls initialize, shows it, and then
 * reads isOK and the getters after setVisible returns. OK validates the two folders, saves the
 * settings, sets isOK and disposes the dialog; Cancel only clears isOK and disposes it.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

public class DMFromFolderToFolder20Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the two-argument constructor, yet the folder buttons, checkValid and settings
	 * reads from a file all dereference it, so the dialog must be built through that constructor
	 * before use.
	 */
	private AppMediator appMediator;
	/**
	 * Becomes true only when OK passes checkValid; initialize and Cancel clear it, so closing by
	 * the window frame leaves the false set by initialize.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JTextField jTextFieldRotateAngleDegree = new JTextField();
	private final JTextField jTextFieldClassCodes = new JTextField();
	/**
	 * Create the dialog.
	 */
	public DMFromFolderToFolder20Dialog() {

		JPanel jPanel = new JPanel();
		getContentPane().add(jPanel, BorderLayout.CENTER);
		// Six equal rows: input folder, blank spacer, class codes, angle, blank spacer, output
		// folder.
		jPanel.setLayout(new GridLayout(6, 1, 0, 0));

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel.add(panel);
		panel.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);

		JButton jButtonOpenDm = new JButton("選択");
		jButtonOpenDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false,  jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		panel.add(jButtonOpenDm, BorderLayout.EAST);

		JLabel jLabel = new JLabel("");
		jPanel.add(jLabel);
		
		// 分類コード(半角コンマで区切る)
		JPanel panelClassCodes = new JPanel();
		panelClassCodes.setBorder(new TitledBorder(null, "分類コード（半角カンマで区切る）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel.add(panelClassCodes);
		panelClassCodes.setLayout(new BorderLayout(0, 0));
		// Default text, which the settings read in the two-argument constructor may replace.
		jTextFieldClassCodes.setText("4219,5241");
		panelClassCodes.add(jTextFieldClassCodes, BorderLayout.CENTER);
		jTextFieldClassCodes.setColumns(10);
		
		JPanel panelAngle = new JPanel();
		jPanel.add(panelAngle);
		panelAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "回転角度（単位は度）半時計回り、左回転", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Five columns keep the single angle field to a fifth of the row width.
		panelAngle.setLayout(new GridLayout(0, 5, 0, 0));
		
		jTextFieldRotateAngleDegree.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRotateAngleDegree.setText("90.0");
		panelAngle.add(jTextFieldRotateAngleDegree);
		jTextFieldRotateAngleDegree.setColumns(10);
		
		JLabel jLabel2 = new JLabel("");
		jPanel.add(jLabel2);
		

		JPanel panelOut = new JPanel();
		jPanel.add(panelOut);
		panelOut.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelOut.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDm.setColumns(10);
		panelOut.add(jTextFieldSaveDm, BorderLayout.CENTER);

		JButton jButton = new JButton("選択");
		jButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false,  jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		panelOut.add(jButton, BorderLayout.EAST);

		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		{
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			});
			buttonPane.add(okButton);
		}
		{
			JButton cancelButton = new JButton("キャンセル");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			});
			buttonPane.add(cancelButton);
		}
		{
			JButton initSaveButton = new JButton("設定を保存");
			initSaveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitSave();
				}
			});
			buttonPane.add(initSaveButton);
		}
		{
			JButton initOpenButton = new JButton("設定を開く");
			initOpenButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitOpen();
				}
			});
			buttonPane.add(initOpenButton);
		}
		{
			JButton helpButton = new JButton("ヘルプ");
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("DMFromFolderToFolder20Dialog");
				}
			});
			buttonPane.add(helpButton);
		}
	}
	/**
	 * The title must be set before updateIni, because DialogInit names its settings by getTitle();
	 * being modal, setVisible(true) blocks the caller until the dialog is disposed.
	 */
	public DMFromFolderToFolder20Dialog(String title, AppMediator pmediator) {
			this();
			setTitle(title);
			appMediator = pmediator;
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setModal(true);
			updateIni(true, null);
	}
	/**
	 * With toObject true, settings are read (default store, or the given file) and copied into the
	 * fields; with false, the fields are copied out and written back to the same kind of target.
	 */
	private void updateIni(boolean toObject, File file) {
		DialogInit dlga = new DialogInit(getTitle());
		if (toObject) {
			if (file == null) {
				dlga.readFile();
			}else {
				dlga.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// These key strings link fields to stored values, so renaming one makes previously saved
		// values unreachable for that field.
		dlga.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", toObject);
		dlga.updateIni(jTextFieldClassCodes, "jTextFieldClassCodes", toObject);
		dlga.updateIni(jTextFieldRotateAngleDegree, "jTextFieldRotateAngleDegree", toObject);
		dlga.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", toObject);
		if (!toObject) {
			if (file == null) {
				dlga.saveFile();
			}else {
				dlga.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else {
			updateEnabled();
		}
		updateEnabled();
	}
	private void updateEnabled() {
	}
	void initialize() {
		isOK = false;
	}
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
			return false;
		}
		// Compares the raw texts exactly, so only identical strings are rejected as the same
		// folder.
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
	 * Returns null for empty text, no pieces, or no valid code. Otherwise a first pass counts the
	 * valid codes so the array can be sized exactly, and a second pass fills it in order.
	 */
	final int[] getClassCodes() {
		String text = jTextFieldClassCodes.getText();
		if (text == null || text.length() == 0) {
			return null;
		}
		String[] sps = StringUtil.parseCommaToString(text);
		if (sps == null || sps.length == 0) {
			return null;
		}
		int cnt = 0;
		for (int i = 0; i < sps.length; i++) {
			if (StringUtil.isIntegerNumber(sps[i])) {
				int iCode = StringUtil.parseInt(sps[i]);
				// Only integers from 0 to 9999 count; for "4219,12345,7" the count is 2 and the
				// result is [4219, 7].
				if (iCode >= 0 && iCode < 10000) {
					cnt++;
				}
			}
		}
		if (cnt == 0) {
			return null;
		}
		int[] cs = new int[cnt];
		int n = 0;
		for (int i = 0; i < sps.length; i++) {
			if (StringUtil.isIntegerNumber(sps[i])) {
				int iCode = StringUtil.parseInt(sps[i]);
				if (iCode >= 0 && iCode <= 9999) {
					cs[n] = iCode;
					n++;
				}
			}
		}
		return cs;
	}
	final double getRotateAngleDegree() {
		// Parsing is left to StringUtil.parseDouble; no range or format check is made here.
		return StringUtil.parseDouble(jTextFieldRotateAngleDegree.getText());
	}
	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}
	/**
	 * Call after pack so getSize is real. For example, a frame at (100,50) sized 800x600 and a
	 * dialog sized 400x300 give (300,200).
	 */
	void setLocationToCenter(JFrame f) {
		// Frameの中央に位置する座標を計算する
		Dimension dlgSize = getSize();
		Dimension frmSize = f.getSize();
		Dimension scnSize = getToolkit().getScreenSize();
		Point loc = f.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height
				- dlgSize.height) / 2);
		// Clamping keeps the dialog on screen; if the dialog is larger than the screen, max(0, …)
		// pins it to 0.
		loc.x = Math.max(0, Math.min(loc.x, scnSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scnSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Invalid input returns before this, so the dialog stays open and nothing is saved; valid
		// input is always persisted to the default store.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	private void processButtonInitSave() {
		// A null file skips the save; otherwise the current fields are written to the chosen file.
		File fileIni = DialogInit.getFileSave(getTitle(), this);
		if (fileIni != null) {
			updateIni(false, fileIni);
		}
	}
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites all four fields.
		File fileIni = DialogInit.getFileOpen(getTitle(), this);
		if (fileIni != null) {
			updateIni(true, fileIni);
		}
	}
}
