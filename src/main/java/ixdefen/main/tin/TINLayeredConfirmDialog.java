/*
 * Shows a modal dialog that gathers the inputs for a layered TIN conversion: an input folder, a
 * map-level choice, a DXF output folder, three optional outputs (polygon shapefile, polyline
 * shapefile, PNG image) each switched on by its own checkbox, and an image dot size. The
 * constructor builds the widgets in jbInit and then loads the default saved settings through
 * updateIni. A caller is expected to call initialize, show the dialog (it blocks because it is
 * modal), then check isOK before reading the getters. updateIni moves values both ways between the
 * widgets and a DialogInit store keyed by the dialog title. OK, Cancel and the two settings
 * buttons are the only paths that change that store or isOK.
 */
package ixdefen.main.tin;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

class TINLayeredConfirmDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Result flag for the caller; only a successful OK sets it to true, and initialize or Cancel
	 * reset it to false.
	 */
	private boolean isOK;

	/**
	 * Both choosers are created on first use and then kept, so a second click in the same dialog
	 * reopens in the folder last browsed.
	 */
	private JFileChooser jFileChooserOpen;

	private JFileChooser jFileChooserSave;

	private AppMediator appMediator;

	private JTextField jTextFieldOpenTxt = new JTextField();

	private JPanel jPanelSouth = new JPanel();

	private JButton jButtonOk = new JButton();

	private JButton jButtonCancel = new JButton();

	private JPanel jPanelCenter = new JPanel();

	private BorderLayout borderLayout1 = new BorderLayout();

	private JPanel jPanelOpenTxt = new JPanel();

	private TitledBorder titledBorderOpen0;

	private JButton jButtonSelectOpenTxt = new JButton();

	private BorderLayout bl_jPanelOpenTxt = new BorderLayout();

	private BorderLayout bl_jPanelSaveDxf = new BorderLayout();

	private JPanel jPanelSaveDxf = new JPanel();

	private JButton jButtonSelectSaveDxf = new JButton();

	private JTextField jTextFieldSaveDxf = new JTextField();

	private TitledBorder titledBorderSave0;

	private JButton jButtonInitSave = new JButton();

	private JButton jButtonInitOpen = new JButton();

	private final JButton jButtonHelp = new JButton("ヘルプ");

    private final JLabel jLavelSoace0 = new JLabel("");
    private final JPanel jPanelSaveShp = new JPanel();
    private final JTextField jTextFieldSaveShpPolygon = new JTextField();
    private final JButton jButtonSaveShpPolygon = new JButton();
    private final JCheckBox jCheckBoxSaveShpPolygon = new JCheckBox("");
    private final JLabel jLavelSoace1 = new JLabel("");
    private final JPanel panel = new JPanel();
    private final JTextField jTextFieldSaveShpPolyline = new JTextField();
    private final JCheckBox jCheckBoxSaveShpPolyline = new JCheckBox("");
    private final JButton jButtonSaveShpPolyline = new JButton();
    private final JPanel jPanelMapLevel = new JPanel();
    private final JRadioButton jRadioButtonMapLevel002500 = new JRadioButton("2500");
    private final JRadioButton jRadioButtonMapLevel002500Four = new JRadioButton("2500の4分割");
    private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
    private final JPanel jPanelSavePng = new JPanel();
    private final JTextField jTextFieldSavePng = new JTextField();
    private final JCheckBox jCheckBoxSavePng = new JCheckBox("");
    private final JButton jButtonSavePng = new JButton();
    private final JPanel jPanelDotSize = new JPanel();
    private final JRadioButton jRedioButtonDotSize001000 = new JRadioButton("1m x 1m");
    private final JRadioButton jRedioButtonDotSize000500 = new JRadioButton("50cm x 50cm");
    private final ButtonGroup buttonGroupDotSize = new ButtonGroup();

	/**
	 * If jbInit throws, the trace is printed and construction continues, so the settings load
	 * below still runs against whatever widgets were built.
	 */
	TINLayeredConfirmDialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Loads the default settings for this title into the widgets, which also refreshes the
		// checkbox-driven enablement.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		// These two border titles are set to the same text as the visible input and DXF borders,
		// and checkValid passes them as the field labels; keep them in step if the visible titles
		// change.
		titledBorderOpen0 = new TitledBorder(""); // 入力
		titledBorderSave0 = new TitledBorder(""); // 出力
		jButtonSelectOpenTxt.setText("選択...");
		jButtonSelectOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectOpenTxt();
			}
		});
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOk_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		// Modal plus dispose-on-close means setVisible returns to the caller once OK, Cancel or
		// the window close button disposes the dialog; closing the window leaves isOK as it was.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jPanelOpenTxt.setBorder(new TitledBorder(null,
				"\u30ec\u30A4\u30E4\u5225TIN(.txt)\u30D5\u30A9\u30EB\u30C0(\u5165\u529B)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		titledBorderOpen0.setTitle("\u30ec\u30A4\u30E4\u5225TIN(.txt)\u30D5\u30A9\u30EB\u30C0(\u5165\u529B)"); // 入力
		jPanelSaveDxf.setBorder(new TitledBorder(null,
				"\u30ec\u30A4\u30E4\u5225\u306EDXF(.dxf)\u30D5\u30A9\u30EB\u30C0(\u51FA\u529B)", TitledBorder.LEADING, TitledBorder.TOP, null, null)); // 出力
		jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
		jButtonSelectSaveDxf.setText("選択...");
		jButtonSelectSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectSaveDxf();
			}
		});
		jTextFieldSaveDxf.setHorizontalAlignment(JTextField.LEFT);
		titledBorderSave0.setTitle("\u30ec\u30A4\u30E4\u5225\u306EDXF(.dxf)\u30D5\u30A9\u30EB\u30C0(\u51FA\u529B)"); // 出力
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonSelectOpenTxt, BorderLayout.EAST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSelectSaveDxf, BorderLayout.EAST);
		// Nine rows for the nine components added below (five panels and two spacer labels among
		// them, plus the two radio panels); with the row count fixed, a tenth component would make
		// GridLayout compute (10 + 9 - 1) / 9 = 2 columns.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelCenter.add(jPanelOpenTxt);
		jPanelMapLevel.setBorder(new TitledBorder(null,
				"\u5730\u56F3\u60C5\u5831\u30EC\u30D9\u30EB", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMapLevel);
		jPanelMapLevel.setLayout(new GridLayout(0, 2, 0, 0));
		// The button group makes the two map-level choices exclusive; the four-way split is the
		// default until saved settings override it.
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500Four);
		jRadioButtonMapLevel002500Four.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel002500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500);
		
		jPanelMapLevel.add(jRadioButtonMapLevel002500);
		jPanelCenter.add(jLavelSoace0); // add space
		jPanelCenter.add(jPanelSaveDxf);
		// Bottom row order is OK, Cancel, save settings, open settings, then help, added further
		// down.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				DialogHelp.processHelp("TINLayeredConfirmDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jLavelSoace1); // add space
		
		// Each optional output row puts its enable checkbox WEST, path field CENTER and select
		// button EAST.
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル（出力フォルダ）TINから取得できた閉じた輪郭線のみ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout());
		
		jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShp.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jButtonSaveShpPolygon.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    		// The polyline row uses the same helper with its own text field.
		    		DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
		    }
		});
		jButtonSaveShpPolygon.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		
		// Every enable checkbox calls updateEnabled, so toggling one refreshes all three optional
		// rows.
		jCheckBoxSaveShpPolygon.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        updateEnabled();
		    }
		});
		jPanelSaveShp.add(jCheckBoxSaveShpPolygon, BorderLayout.WEST);
		
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout());
		
		jTextFieldSaveShpPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		
		jCheckBoxSaveShpPolyline.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        updateEnabled();
		    }
		});
		panel.add(jCheckBoxSaveShpPolyline, BorderLayout.WEST);
		jButtonSaveShpPolyline.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    		DialogSave.selectSaveShp(false, jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
		    }
		});
		jButtonSaveShpPolyline.setText("選択...");
		panel.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jPanelDotSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像の1ドットのサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDotSize);
		jPanelDotSize.setLayout(new GridLayout(0, 2, 0, 0));
		// Same exclusive-group pattern as the map level, with 1m x 1m selected by default.
		buttonGroupDotSize.add(jRedioButtonDotSize001000);
		jRedioButtonDotSize001000.setSelected(true);
		jPanelDotSize.add(jRedioButtonDotSize001000);
		
		buttonGroupDotSize.add(jRedioButtonDotSize000500);
		jPanelDotSize.add(jRedioButtonDotSize000500);
		
		jPanelSavePng.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout());
		
		jTextFieldSavePng.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jCheckBoxSavePng.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        updateEnabled();
		    }
		});
		jPanelSavePng.add(jCheckBoxSavePng, BorderLayout.WEST);
		
		jButtonSavePng.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// PNG folder selection goes through a separate DialogSave helper from the
				// shapefile rows.
				DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jButtonSavePng.setText("選択...");
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
	}

	/**
	 * Each checkbox gates only its own text field and select button; the checkboxes themselves
	 * stay enabled so an output can always be switched back on.
	 */
	private void updateEnabled() {
		boolean flag = jCheckBoxSaveShpPolygon.isSelected();
		jTextFieldSaveShpPolygon.setEnabled(flag);
		jButtonSaveShpPolygon.setEnabled(flag);

		flag = jCheckBoxSaveShpPolyline.isSelected();
		jTextFieldSaveShpPolyline.setEnabled(flag);
		jButtonSaveShpPolyline.setEnabled(flag);
		
		flag = jCheckBoxSavePng.isSelected();
		jTextFieldSavePng.setEnabled(flag);
		jButtonSavePng.setEnabled(flag);
	}

	/**
	 * One method serves both directions so every widget uses the same key when loading and saving.
	 * With isLoad true the store is read first and then pushed into the widgets; with isLoad false
	 * the widgets are copied into the store and then written. A null out means the default file
	 * for this title; otherwise the chosen file's absolute path is used along with the land
	 * report.
	 */
	private void updateIni(boolean isLoad, File out) {
		DialogInit iniFile = new DialogInit(this.getTitle());
		if (isLoad) {
			if (out == null) {
				iniFile.readFile();
			}
			else {
				iniFile.readFile(out.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// 入力
		iniFile.updateIni(jTextFieldOpenTxt, "Open0", isLoad);
		iniFile.updateIni(jRadioButtonMapLevel002500Four, "jRadioButtonMapLevel002500Four", isLoad);
		iniFile.updateIni(jRadioButtonMapLevel002500, "jRadioButtonMapLevel002500", isLoad);

		iniFile.updateIni(jTextFieldSaveDxf, "Save0", isLoad);

		iniFile.updateIni(jCheckBoxSaveShpPolygon, "jCheckBoxSaveShpPolygon", isLoad);
		iniFile.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isLoad);

		iniFile.updateIni(jCheckBoxSaveShpPolyline, "jCheckBoxSaveShpPolyline", isLoad);
		iniFile.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isLoad);

		iniFile.updateIni(jRedioButtonDotSize001000, "jRedioButtonDotSize001000", isLoad);
		iniFile.updateIni(jRedioButtonDotSize000500, "jRedioButtonDotSize000500", isLoad);
		iniFile.updateIni(jCheckBoxSavePng, "jCheckBoxSavePng", isLoad);
		iniFile.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isLoad);
		// After a load, enablement is recomputed from the loaded check states, because those
		// listeners react to action events rather than to values set in code.
		if (!isLoad) {
			if (out == null) {
				iniFile.saveFile();
			}
			else {
				iniFile.saveFile(out.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	/**
	 * Call before each showing of a reused dialog so a previous OK does not leak into the next
	 * result.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Only the input folder and the DXF folder are checked; the dialog title and each field's
	 * border title are passed with the field. The optional shapefile and PNG paths and the radio
	 * choices are not validated here.
	 */
	private boolean checkValid() {
		String nameConfirm = this.getTitle();

		if (!SwingUtil.checkString(nameConfirm, titledBorderOpen0.getTitle(), jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(nameConfirm, titledBorderSave0.getTitle(), jTextFieldSaveDxf)) {
			return false;
		}

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	// 入力
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	boolean isMapLevel002500Four() {
		return jRadioButtonMapLevel002500Four.isSelected();
	}

	boolean isMapLevel002500() {
		return jRadioButtonMapLevel002500.isSelected();
	}

	/**
	 * Returns the DXF folder text as typed, which may differ from a chooser result if edited by
	 * hand.
	 */
	String getSaveDxd() {
		return jTextFieldSaveDxf.getText();
	}
	
	/**
	 * Unchecked gives null so the caller can skip this output; checked with a blank field gives an
	 * empty string, not null.
	 */
	String getSaveShpPolygon() {
		if (jCheckBoxSaveShpPolygon.isSelected()) {
			return jTextFieldSaveShpPolygon.getText();
		}
		else {
			return null;
		}
	}

	String getSaveShpPolyline() {
		if (jCheckBoxSaveShpPolyline.isSelected()) {
			return jTextFieldSaveShpPolyline.getText();
		}
		else {
			return null;
		}
	}

	/**
	 * Exactly one of the two dot-size getters is true at a time, because both buttons share a
	 * group and one starts selected.
	 */
	boolean isDotSize001000() {
		return jRedioButtonDotSize001000.isSelected();
	}

	boolean isDotSize000500() {
		return jRedioButtonDotSize000500.isSelected();
	}

	String getSavePng() {
		if (jCheckBoxSavePng.isSelected()) {
			return jTextFieldSavePng.getText();
		}
		else {
			return null;
		}
	}

	/**
	 * Picks a folder rather than a file. Cancel or a null selection leaves the field unchanged;
	 * otherwise the folder is recorded under slot 1 before the absolute path is shown.
	 */
	private void selectOpenTxt() {
		if (jFileChooserOpen == null) {
			jFileChooserOpen = new JFileChooser();
			jFileChooserOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Slot 1 is also used by setFolderName below; the two must match for the next chooser
			// to start where this one ended.
			LastFolder.updateCurrentDirectory(jFileChooserOpen, 1);
		}
		if (jFileChooserOpen.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File ff = jFileChooserOpen.getSelectedFile();
		if (ff == null) {
			return;
		}
		LastFolder.setFolderName(ff, 1, null);
		jTextFieldOpenTxt.setText(ff.getAbsolutePath());
	}

	/**
	 * Same flow as selectOpenTxt but with a save-style chooser and slot 199, used in both
	 * LastFolder calls.
	 */
	private void selectSaveDxf() {
		if (jFileChooserSave == null) {
			jFileChooserSave = new JFileChooser();
			jFileChooserSave.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserSave, 199);
		}
		if (jFileChooserSave.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File ff = jFileChooserSave.getSelectedFile();
		if (ff == null) {
			return;
		}
		LastFolder.setFolderName(ff, 199, null);
		jTextFieldSaveDxf.setText(ff.getAbsolutePath());
	}

	/**
	 * Centres over the parent and then clamps to the screen, so getSize must already reflect the
	 * packed size and parent must not be null. Example: parent at (100, 50) sized 800x600 with a
	 * 400x300 dialog gives (300, 200); a parent at x = 1700 on a 1920-wide screen would give 1900,
	 * which is clamped to 1920 - 400 = 1520.
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension size = this.getSize();
		Dimension parentSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = parent.getLocation();
		p.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * An invalid field leaves the dialog open with isOK unchanged. A valid one saves the current
	 * values as the default settings before setting the flag and closing, so the next dialog with
	 * this title starts from them.
	 */
	private void jButtonOk_actionPerformed(ActionEvent e) {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Closes without saving, so edits made in this session are not stored.
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		this.dispose();
	}

	/**
	 * Writes the current values to a file the user picks; the dialog stays open and isOK is not
	 * touched.
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		File out = DialogInit.getFileSave(this.getTitle(), this);
		if (out != null) {
			updateIni(false, out);
		}
	}

	/**
	 * Loads values from a user-picked file into the widgets and refreshes enablement; nothing is
	 * validated until OK.
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File out = DialogInit.getFileOpen(this.getTitle(), this);
		if (out != null) {
			updateIni(true, out);
		}
	}
}
