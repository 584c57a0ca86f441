/*
 * Modal dialog that collects the input folder, the number shift and the output folder for the
 * shift action. The no-argument constructor builds the three field rows and the button row. The
 * titled constructor adds modality and loads saved field values through updateIni. The caller
 * calls initialize before each showing, then reads isOK and the getters once setVisible returns.
 * OK validates the fields, stores them as the default settings and sets isOK before disposing,
 * while cancel and closing the window leave isOK false.
 */
package ixdefen.main.imgt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * 画像ファイルの番号をシフト
 *
 */
public class IMGTShiftFileNumberDialog extends JDialog {
	private AppMediator appMediator;
	/**
	 * Read by the caller after the modal dialog closes; it becomes true only when processButtonOk
	 * passes validation.
	 */
	private boolean isOK;
	/**
	 * File choosers are made on first use and kept, so each reopens where it was last left.
	 */
	private JFileChooser jFileChooserOpenJpg;
	private JTextField jTextFieldOpenJpg;
	private JTextField jTextFieldShftNumber;
	private JFileChooser jFileChooserSaveJpg;
	private JTextField jTextFieldSaveJpg;

	/**
	 * Create the dialog.
	 */
	public IMGTShiftFileNumberDialog() {
		JPanel jPanelCenter = new JPanel();
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Three rows: input folder, shift number, output folder.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		
		JPanel jPanelParam00 = new JPanel();
		jPanelParam00.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPEGファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelParam00);
		jPanelParam00.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenJpg = new JTextField();
		jPanelParam00.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jTextFieldOpenJpg.setColumns(10);
		
		JButton jButtonSelOpenJpg = new JButton("選択");
		jButtonSelOpenJpg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenJpg();
			}
		});
		jPanelParam00.add(jButtonSelOpenJpg, BorderLayout.EAST);
		
		JPanel jPanelParam01 = new JPanel();
		jPanelParam01.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル名の番号のシフト数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelParam01);
		jPanelParam01.setLayout(new BorderLayout(0, 0));
		
		jTextFieldShftNumber = new JTextField();
		jTextFieldShftNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default shift of 0; a value loaded from settings in the titled constructor replaces it.
		jTextFieldShftNumber.setText("0");
		jTextFieldShftNumber.setColumns(10);
		jPanelParam01.add(jTextFieldShftNumber, BorderLayout.CENTER);
		
		JPanel jPanelParam02 = new JPanel();
		jPanelParam02.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPEGファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelParam02);
		jPanelParam02.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveJpg = new JTextField();
		jTextFieldSaveJpg.setColumns(10);
		jPanelParam02.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		
		JButton jButtonSaveJpg = new JButton("選択");
		jButtonSaveJpg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSaveJpg();
			}
		});
		jPanelParam02.add(jButtonSaveJpg, BorderLayout.EAST);
		
		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		buttonPane.add(jButtonOK);
		
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		buttonPane.add(jButtonCancel);
		
		JButton jButtonSave = new JButton("設定を保存");
		jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		buttonPane.add(jButtonSave);
		
		JButton jButtonOpen = new JButton("設定を開く");
		jButtonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		buttonPane.add(jButtonOpen);
	}

	/**
	 * Create the dialog.
	 * @param title ダイアログのタイトル
	 * @param appMediator アプリとの仲介
	 */
	public IMGTShiftFileNumberDialog(String title, AppMediator appMediator) {
		this();
		// The title must be set before updateIni, because updateIni builds its DialogInit from
		// getTitle().
		setTitle(title);
		this.appMediator = appMediator;
		// Closing the window disposes it without touching isOK, so the caller sees it as a cancel.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		updateIni(true, null);
		Chk.wrt("IMGTShiftFileNumberDialog::IMGTShiftFileNumberDialog menuName=" + title);
	}

	/**
	 * When isIniToDialog is true, settings are read (from the default store if deffFile is null,
	 * else from that file) and copied into the fields; when false, the fields are copied into the
	 * settings, which are then written. Reading must come before the field updates and writing
	 * after them, or stale values would be applied or stored.
	 */
	private void updateIni(boolean isIniToDialog, File deffFile) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isIniToDialog) {
			if (deffFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(deffFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isIniToDialog);
		dialogInit.updateIni(jTextFieldShftNumber, "jTextFieldShftNumber", isIniToDialog);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isIniToDialog);
		if (!isIniToDialog) {
			if (deffFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(deffFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Must be called before each showing: isOK survives from the previous run, and without this
	 * reset a window closed after an earlier OK would still report OK.
	 */
	void initialize() {
		isOK = false;
	}

	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}
		// The shift text must pass SwingUtil.checkInt here, so getShiftNumber later parses text
		// that was already checked.
		if (!SwingUtil.checkInt(getTitle(), "ファイル名の番号のシフト数", jTextFieldShftNumber, true)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "JPEGファイル出力フォルダ", jTextFieldSaveJpg)) {
			return false;
		}
		// The folders are compared as raw text, so only identical strings are rejected as the same
		// folder.
		if (jTextFieldOpenJpg.getText().compareTo(jTextFieldSaveJpg.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	int getShiftNumber() {
		// Parses the field text on each call; the action reads it after OK, when checkValid has
		// already accepted it.
		return StringUtil.parseInt(jTextFieldShftNumber.getText());
	}

	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	private void selectOpenJpg() {
		if (jFileChooserOpenJpg == null) {
			jFileChooserOpenJpg = new JFileChooser();
			jFileChooserOpenJpg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// A new chooser starts in the folder LastFolder gives for 160, and a chosen folder is
			// stored back under the same number; the output chooser uses 161.
			LastFolder.updateCurrentDirectory(jFileChooserOpenJpg, 160);
		}
		// Show dialog; this method does not return until dialog is closed
		int result = jFileChooserOpenJpg.showOpenDialog(this);
		// Get the selected file
		if (result != JFileChooser.APPROVE_OPTION) {
			// Cancel or closing the chooser leaves the field unchanged.
			return;
		}
		File file = jFileChooserOpenJpg.getSelectedFile();
		if (file == null) {
			return;
		}
		LastFolder.setFolderName(file, 160, "jpg");
		jTextFieldOpenJpg.setText(file.getAbsolutePath());
	}
	private void selectSaveJpg() {
		if (jFileChooserSaveJpg == null) {
			jFileChooserSaveJpg = new JFileChooser();
			jFileChooserSaveJpg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserSaveJpg, 161);
		}
		// Show dialog; this method does not return until dialog is closed
		int result = jFileChooserSaveJpg.showSaveDialog(this);
		// Get the selected file
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserSaveJpg.getSelectedFile();
		if (file == null) {
			return;
		}
		LastFolder.setFolderName(file, 161, "jpg");
		jTextFieldSaveJpg.setText(file.getAbsolutePath());
	}

	/**
	 * 対話ダイアログの位置を設定する。位置は指定ウィンドウの中央とする。
	 * @param landFrame ウィンドウ
	 */
	void setLocationToCenter(JFrame landFrame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = landFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point framePos = landFrame.getLocation();
		// Centres the dialog on the frame: a frame at (100, 50) sized 800x600 with a 400x200
		// dialog gives (300, 250). The result is then clamped to keep the dialog on the screen. It
		// needs the packed size, so call it after pack.
		framePos.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		framePos.x = Math.max(0, Math.min(framePos.x, screenSize.width - getSize().width));
		framePos.y = Math.max(0, Math.min(framePos.y, screenSize.height - getSize().height));
		this.setLocation(framePos.x, framePos.y);
	}

	private void processButtonOk() {
		if (!checkValid())
			return;
		// Saves the accepted values as the default settings, which a newly constructed dialog
		// loads.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the caller's blocking setVisible call.
		dispose();
	}
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	private void processButtonInitSave() {
		File deffFile = DialogInit.getFileSave(getTitle(), this);
		// A null file leaves the settings unwritten.
		if (deffFile != null) {
			updateIni(false, deffFile);
		}
	}
	private void processButtonInitOpen() {
		File deffFile = DialogInit.getFileOpen(getTitle(), this);
		if (deffFile != null) {
			// Loaded values replace the fields; isOK is unchanged.
			updateIni(true, deffFile);
		}
	}
}
