/*
 * Modal dialog that collects four paths for the element count: the DM input folder, the
 * code-and-name CSV, an optional folder for per-file CSVs and an optional overall CSV file. Its
 * text fields are loaded through DialogInit under the dialog title when it is built, and saved
 * back when OK is accepted. The settings buttons do the same with a file the user picks. The
 * caller clears the OK flag with initialize, shows the dialog, then reads isOK and the four
 * getters after it closes.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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

class DMCountElem2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only by an OK that passes checkValid; the action reads it after the modal dialog
	 * closes.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final BorderLayout borderLayoutSaveCsv0 = new BorderLayout();
	private final JButton jButtonSaveCsv0 = new JButton();
	private final BorderLayout borderLayoutOpenDm = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final BorderLayout borderLayoutOpenCsv = new BorderLayout();
	private final JButton jButtonOpenCsv = new JButton();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final BorderLayout borderLayoutSaveCsv1 = new BorderLayout();
	private final JButton jButtonSaveCsv1 = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace = new JLabel("");

	/**
	 * Components must exist before updateIni copies stored settings into them, so jbInit runs
	 * first; an exception there is printed and construction carries on.
	 */
	DMCountElem2Dialog(String title, AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, null);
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
		// Modality makes setVisible in the action block until this dialog is disposed.
		this.setModal(true);
		jPanelOpenDm.setBorder(new TitledBorder(null, "DMデータファイル（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenDm.setLayout(borderLayoutOpenDm);
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOpenDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");
		jPanelSaveCsv0.setBorder(new TitledBorder(null, "DMファイル別のCSV（出力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv0.setLayout(borderLayoutSaveCsv0);
		jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv0,
						0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv0.setText("選択...");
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
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.setBorder(new TitledBorder(null,
				"分類コードと名称のCSV（入力ファイル）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelOpenCsv.setLayout(borderLayoutOpenCsv);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv,
						0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv1.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "全体のCSV（出力ファイル）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv1.setLayout(borderLayoutSaveCsv1);
		jButtonSaveCsv1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1,
						0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv1.setText("選択...");
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		// Five rows: two inputs, an empty spacer label, then two outputs.
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelCenter.add(jPanelOpenDm);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jLabelSpace);
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelCenter.add(jPanelSaveCsv1);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// ヘルプ
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMCountElem2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 項目と設定ファイルを同期させます。
	 * 
	 * @param load
	 *            trueの場合は項目に読み込みます
	 * @param file
	 *            設定ファイルの指定、nullの場合は既定の設定ファイル
	 */
	private void updateIni(boolean load, File file) {
		// A new DialogInit for this title is made on each call; reading happens before the fields
		// are synced and saving happens after, so one object serves both directions.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (load) {
			// 設定ファイルを読み込み
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}
		// Each field is stored under its own variable name, and the load flag picks whether values
		// flow into the fields or out of them.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", load);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", load);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", load);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", load);
		if (!load) {
			// すべての入力要素を保存
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * OKボタンの状態を初期化します。
	 */
	void initialize() {
		// Clearing the flag before each showing makes a close from the window frame count as
		// cancel, since only processOk sets it to true.
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * The getters return raw field text; the action treats an empty output path as not requested.
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}

	/**
	 * 妥当性判定をします。
	 * 
	 * @return 妥当であればtrue
	 */
	private boolean checkValid() {
		// Only the two inputs are required; blank output fields pass and make the action skip that
		// output.
		if (!SwingUtil.checkString(this.getTitle(), "DMファイル入力フォルダ",
				jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(),
				"分類コードと名称のCSV", jTextFieldOpenCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * Centres the dialog over the owner and keeps it on screen, which relies on a size already set
	 * by pack. A 400x300 dialog over an 800x600 frame at (100,100) goes to (300,250).
	 */
	void setLocationToCenter(JFrame owner) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = owner.getSize();
		Dimension d = this.getToolkit().getScreenSize();
		Point loc = owner.getLocation();
		loc.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// Clamping keeps the right and bottom edges inside the screen and the left and top at 0 or
		// more; for example, x 1700 on a 1920-wide screen with a 400-wide dialog becomes 1520.
		loc.x = Math.max(0, Math.min(loc.x, d.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, d.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	private void processOk() {
		// A failed check leaves the dialog open so the fields can be corrected.
		if (!checkValid()) {
			return;
		}
		// Settings go to the default file before the flag is set; dispose then ends the modal wait
		// in the action.
		updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}

	private void processCancel() {
		// Cancel saves no settings.
		this.isOK = false;
		this.dispose();
	}

	/**
	 * 設定を保存します。
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(this.getTitle(), this);
		// Nothing is written when no file is returned.
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * 設定を開きます。
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		// Values read from the chosen file replace the field contents.
		if (file != null) {
			this.updateIni(true, file);
		}
	}
}
