/*
 * Modal dialog that collects the input and output folder paths for the PAR sign inversion. At
 * construction it loads both text fields from the default settings file keyed by the dialog title,
 * and a validated OK saves them back to that file. Two buttons save the fields to a chosen
 * settings file or load them from one. The caller must call initialize and then setVisible; after
 * setVisible returns, it reads isOK and the two path getters.
 */
package ixdefen.main.par;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class ParToInversePar0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;
	/**
	 * Set to true only after checkValid passes on OK. initialize and Cancel reset it to false.
	 * Closing the window from its title bar leaves it false, because JDialog hides by default, so
	 * that close counts as a cancel.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenPar = new JTextField();
	private final JTextField jTextFieldSavePar = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenPar = new JPanel();
	private final JButton jButtonOpenPar = new JButton();
	private final BorderLayout bl_jPanelOpenPar = new BorderLayout();
	private final BorderLayout bl_jPanelSavePar = new BorderLayout();
	private final JButton jButtonSavePar = new JButton();
	private final JPanel jPanelSavePar = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");

	ParToInversePar0Dialog(String dialogName, AppMediator appMediator) {
		setTitle(dialogName);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Loads the default settings so the fields start with the last saved paths.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modality makes setVisible block in the caller until dispose is called.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ParToInversePar0Dialog");
			}
		});

		ButtonGroup bg0 = new ButtonGroup();
		ButtonGroup bg1 = new ButtonGroup();
		jTextFieldOpenPar.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenPar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"国土地理院の座標補正パラメータファイル .par 入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenPar.setLayout(bl_jPanelOpenPar);
		jButtonOpenPar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenPar(false, jTextFieldOpenPar, appMediator.getLandFrame());
			}
		});
		jButtonOpenPar.setText("選択...");

		jPanelOpenPar.add(jTextFieldOpenPar, BorderLayout.CENTER);
		jPanelOpenPar.add(jButtonOpenPar, BorderLayout.EAST);

		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.setText(".csv");
		jRadioButtonExtensionCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonExtensionTxt.setText(".txt");
		jRadioButtonExtensionTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jPanelCenter.add(jPanelOpenPar);
		jPanelSouth.add(jButtonHelp);

		ButtonGroup bg3 = new ButtonGroup();
		jTextFieldSavePar.setHorizontalAlignment(JTextField.LEFT);
		jButtonSavePar.setText("選択...");
		jButtonSavePar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSavePar(false, jTextFieldSavePar, appMediator.getLandFrame());
			}
		});
		jPanelSavePar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"国土地理院の座標補正パラメータファイル .par 出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSavePar.setLayout(bl_jPanelSavePar);

		jPanelSavePar.add(jTextFieldSavePar, BorderLayout.CENTER);
		jPanelSavePar.add(jButtonSavePar, BorderLayout.EAST);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Three grid rows, filled in the order the components were added: the input panel, a blank
		// spacer label, then the output panel.
		jPanelCenter.setLayout(new GridLayout(3, 0, 0, 0));
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelSavePar);
	}

	/**
	 * isLoad chooses the direction. When true, the settings are read and copied into the fields.
	 * When false, the fields are copied into the settings and written. A null file means the
	 * default settings file for this title, and a non-null file means that chosen path.
	 */
	private void updateIni(boolean isLoad, File file) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isLoad) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenPar, "jTextFieldOpenPar", isLoad);
		dialogInit.updateIni(jTextFieldSavePar, "jTextFieldSavePar", isLoad);

		if (!isLoad) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Runs before each showing so that a stale OK from an earlier run is not reported again.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenPar() {
		return jTextFieldOpenPar.getText();
	}

	String getSavePar() {
		return jTextFieldSavePar.getText();
	}

	private boolean checkValid() {
		if (!SwingUtil.checkString(this.getTitle(), "入力フォルダ", jTextFieldOpenPar)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), "出力フォルダ", jTextFieldSavePar)) {
			return false;
		}
		// The raw texts are compared exactly, so only identical strings count as the same folder.
		if (jTextFieldOpenPar.getText().compareTo(jTextFieldSavePar.getText()) == 0) {
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}

		return true;
	}

	/**
	 * Example: a frame at (100,100) of size 800x600 and a dialog of 400x300 give (300,250). Each
	 * coordinate is then clamped so that the dialog stays inside the screen, never going below 0.
	 */
	void setLocationToCenter(JFrame jFrame) {
		Dimension jDialogSize = getSize();
		Dimension jFrameSize = jFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();

		Point p = jFrame.getLocation();
		p.translate((jFrameSize.width - jDialogSize.width) / 2, (jFrameSize.height - jDialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));
		setLocation(p.x, p.y);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}

		// Paths are saved to the default settings only after validation succeeds, so rejected
		// input is never remembered.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	private void processButtonInitSave() {
		// A null file means the file chooser was dismissed, and nothing is saved.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		// A null file means the file chooser was dismissed. Otherwise loading replaces both path
		// fields with the values from that file.
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
