/*
 * A modal Swing dialog that collects three paths: the input DM folder, the DXF file with the
 * closed polylines that set the range, and the output DM folder. The field values persist through
 * DialogInit, keyed by the dialog title. They are read at construction, written when OK passes
 * validation, and can also be saved to or loaded from a file the user picks. The action resets
 * isOK with initialize before each showing, then reads isOK and the three getters after the modal
 * call returns.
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

import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

public class DMFromFolderToFolder18Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;

	/**
	 * Becomes true only when OK passes checkValid. Cancel sets it false, and closing the window
	 * leaves the false value set by initialize.
	 */
	private boolean isOK;

	/**
	 * The getters return this text as typed, without trimming; the caller checks for emptiness and
	 * existence.
	 */
	private javax.swing.JTextField jTextFieldOpenDm;
	private javax.swing.JTextField jTextFieldSaveDm;

	private javax.swing.JTextField jTextFieldOpenDxf;

	/**
	 * Builds the layout only, and appMediator stays null, so the browse, OK and help paths that
	 * use it need the two-argument constructor. The five grid rows are the input panel, a blank
	 * spacer, the DXF panel, another spacer and the output panel; the buttons sit on the south
	 * side.
	 */
	public DMFromFolderToFolder18Dialog() {

		super();

		{
			javax.swing.JPanel jPanel0;
			jPanel0 = new javax.swing.JPanel();
			getContentPane().add(jPanel0, BorderLayout.CENTER);
			jPanel0.setLayout(new GridLayout(5, 1, 0, 0));
			{
				javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
				jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel0.add(jPanel1);
				{
					jPanel1.setLayout(new BorderLayout(0, 0));
					jTextFieldOpenDm = new javax.swing.JTextField();
					jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
					jPanel1.add(jTextFieldOpenDm, BorderLayout.CENTER);
					jTextFieldOpenDm.setColumns(10);
				}
				{
					javax.swing.JButton jButton2 = new javax.swing.JButton();
					jPanel1.add(jButton2, BorderLayout.EAST);
					jButton2.setText("選択");
					jButton2.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
						}
					});

				}
			}
			{
				javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
				jPanel0.add(jLabel1);
				jLabel1.setText("");
			}
			{
				javax.swing.JPanel jPanel2 = new javax.swing.JPanel();
				jPanel2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル（入力ファイル）範囲指定の閉じたポリライン",  TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel0.add(jPanel2);
				{
					jPanel2.setLayout(new BorderLayout(0, 0));
					jTextFieldOpenDxf = new javax.swing.JTextField();
					jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldOpenDxf.setColumns(10);
					jPanel2.add(jTextFieldOpenDxf, BorderLayout.CENTER);
				}
				{
					javax.swing.JButton jButton0 = new javax.swing.JButton();
					jPanel2.add(jButton0, BorderLayout.EAST);
					jButton0.setText("選択");
					jButton0.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
						}
					});

				}
			}
			{
				javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
				jPanel0.add(jLabel1);
				jLabel1.setText("");
			}
			{
				javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
				jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanel0.add(jPanel1);
				{
					jPanel1.setLayout(new BorderLayout(0, 0));
					jTextFieldSaveDm = new javax.swing.JTextField();
					jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldSaveDm.setColumns(10);
					jPanel1.add(jTextFieldSaveDm, BorderLayout.CENTER);
				}
				{
					javax.swing.JButton jButton2 = new javax.swing.JButton();
					jPanel1.add(jButton2, BorderLayout.EAST);
					jButton2.setText("選択");
					jButton2.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
						}
					});

				}
			}
		}
		{
			javax.swing.JPanel jPanel4 = new javax.swing.JPanel();
			getContentPane().add(jPanel4, BorderLayout.SOUTH);
			{
				jPanel4.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
				{
					javax.swing.JButton okButton = new javax.swing.JButton();
					jPanel4.add(okButton);
					okButton.setText("OK");
					okButton.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							processButtonOk();
						}
					});
				}
				{
					javax.swing.JButton cancelButton = new javax.swing.JButton();
					jPanel4.add(cancelButton);
					cancelButton.setText("キャンセル");
					cancelButton.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							processButtonCancel();
						}
					});
				}
				{
					javax.swing.JButton jButtonInitSave = new javax.swing.JButton();
					jPanel4.add(jButtonInitSave);
					jButtonInitSave.setText("設定を保存");
					jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							processButtonInitSave();
						}
					});
				}
				{
					javax.swing.JButton jButtonInitOpen = new javax.swing.JButton();
					jPanel4.add(jButtonInitOpen);
					jButtonInitOpen.setText("設定を開く");
					jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							processButtonInitOpen();
						}
					});
				}
				{
					javax.swing.JButton jButton3 = new javax.swing.JButton();
					jPanel4.add(jButton3);
					jButton3.setText("ヘルプ");
					jButton3.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// The help topic is looked up by the class name string.
							DialogHelp.processHelp("DMFromFolderToFolder18Dialog");
						}
					});
				}
			}
		}
	}// end of constructor

	/**
	 * this() must run first so the text fields exist before updateIni fills them. The title must
	 * also be set before updateIni, because DialogInit is keyed by getTitle().
	 */
	public DMFromFolderToFolder18Dialog(String title, AppMediator appMediator) {
		this();
		setTitle(title);
		this.appMediator = appMediator;

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setModal(true);
		updateIni(true, null);

	}// end of constructor

	/**
	 * When reading, it loads the default store (or the given file) first and then copies values
	 * into the fields. When writing, it copies the fields into init first and then saves. Swapping
	 * these steps would read or save stale values.
	 */
	private void updateIni(boolean isRead, File iniFile) {
		DialogInit init = new DialogInit(getTitle());

		if (isRead) {
			if (iniFile == null) {
				init.readFile();
			} else {
				init.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		init.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		init.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		init.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);

		if (!isRead) {
			if (iniFile == null) {
				init.saveFile();
			} else {
				init.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {

	}

	/**
	 * Resets only the flag; the text fields keep their content between runs.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Only the two folder fields are required here. An empty DXF path passes and is reported as a
	 * warning later, in the action's process01. The folders are compared by exact text using
	 * compareTo, with no path normalisation.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}

		if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
			return false;
		}

		int diff = jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText());
		if (diff == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}

		return true;
	}

	boolean isOK() {
		return this.isOK;
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/**
	 * Worked example: a parent of 800x600 at (100,50) and a dialog of 400x300 move the origin by
	 * (200,150) to (300,200). Each coordinate is then clamped to between 0 and the screen size
	 * minus the dialog size, so the dialog stays fully on screen.
	 */
	void setLocationToCenter(javax.swing.JFrame frame) {
		// ダイアログが表示される中央座標を求める
		Dimension size = this.getSize();
		Dimension parentSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point parentLocation = frame.getLocation();

		parentLocation.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);

		parentLocation.x = Math.max(0, Math.min(parentLocation.x, screenSize.width - this.getSize().width));
		parentLocation.y = Math.max(0, Math.min(parentLocation.y, screenSize.height - this.getSize().height));

		this.setLocation(parentLocation.x, parentLocation.y);
	}

	// 以下はイベントメソッド

	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}

		// Settings are saved before isOK is set and the dialog is disposed, and only when
		// validation passes.
		updateIni(false, null);

		isOK = true;
		this.dispose();

	}

	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	private void processButtonInitSave() {

		// When the returned file is null, nothing is saved.
		File iniFile = DialogInit.getFileSave(getTitle(), this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}

	private void processButtonInitOpen() {
		// A loaded file overwrites all three fields; when the returned file is null, nothing
		// changes.
		File iniFile = DialogInit.getFileOpen(getTitle(), this);
		if (iniFile != null) {
			updateIni(true, iniFile);
		}
	}

}// end of class
