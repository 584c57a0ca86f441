/*
 * Modal dialog that collects a DM input folder, a plane rectangular coordinate system number and a
 * TIFF output folder for the conversion action. On construction it builds the layout and fills the
 * number combo, then loads the last saved values through DialogInit under the dialog's title. OK
 * validates both folder fields, saves the values, sets isOK and disposes. Cancel only clears isOK.
 * The settings buttons save or load the same three fields to or from a file the user picks. The
 * action reads the values through the package-level getters after setVisible returns.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * 「DM(グリッド)からTIF(標高)」のダイアログです。<BR>
 * 
 */
class TIFFElevFromDmGrid0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;

	/**
	 * Set only by processOk. It is cleared by initialize and processCancel, so closing with the
	 * window button also leaves it false.
	 */
	private boolean isOK;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonSaveTif = new JButton();
	private final JPanel jPanelSaveTif = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace = new JLabel("");

	/**
	 * A layout failure is printed and does not stop construction. The combo is filled before the
	 * saved settings are read into it.
	 */
	TIFFElevFromDmGrid0Dialog(String title, AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}

		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads the settings stored under this title from the default location, then calls
		// updateEnabled.
		this.updateIni(true, null);
	}
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
		// 2 is SwingConstants.LEFT, so the path text is left-aligned.
		this.jTextFieldSaveTif.setHorizontalAlignment(2);
		jButtonSaveTif.setText("選択...");
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TIFF(標高)(.tif)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTif.setLayout(borderLayout5);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif,  BorderLayout.EAST);

		// The four rows are the input panel, a blank spacer label, the coordinate number panel and
		// the output panel, in that order.
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");
		this.jTextFieldOpenDm.setHorizontalAlignment(2);
		jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DMファイル(.dm, .kih)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDm.setLayout(borderLayout3);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm,  BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDm);
		jPanelCenter.add(jLabelSpace);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null,"平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jPanelSaveTif);

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(TIFFElevFromDmGrid0Dialog.class.getSimpleName());
			}
		});
		jPanelSouth.add(jButtonHelp);
	}
	/**
	 * With read true, the file (the default one when file is null) is loaded first, then values
	 * flow into the three controls. With read false, the controls' values are taken out and then
	 * written. The key strings are shared by both directions, so renaming one makes older saved
	 * settings stop matching.
	 */
	private void updateIni(boolean read, java.io.File file) {
		DialogInit init = new DialogInit(this.getTitle());
		if( read ){
			if(file == null) init.readFile();
			else init.readFile( file.getAbsolutePath(), appMediator.getLandReport() );
		}
		
		init.updateIni(this.jTextFieldOpenDm, "jTextFieldOpenDm", read);
		init.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		init.updateIni(this.jTextFieldSaveTif, "jTextFieldSaveTif", read);

		if( read == false ){
			if(file == null) init.saveFile();
			else init.saveFile( file.getAbsolutePath(), appMediator.getLandReport() );
		}
		else {
			this.updateEnabled();
		}
	}
	private void updateEnabled() {
	}

	/**
	 * Writes one REPORT line for each setting, using the same getters that the action uses.
	 */
	void reportDialog(Reportable reportable) {
		reportable.report(Reportable.REPORT ,
				"入力フォルダ = " + this.getOpenDm());
		reportable.report(Reportable.REPORT ,
				"平面直角座標系番号 = " + this.getCoordSystemNumber());
		reportable.report(Reportable.REPORT ,
				"出力フォルダ = " + this.getSaveTif());
	}
	/**
	 * Called before each reuse, so a Cancel or a window close on this showing is not mistaken for
	 * an earlier OK.
	 */
	void initialize() {
		updateEnabled();
		this.isOK = false;
	}
	private boolean checkValid() {
		String title = this.getTitle();
		// Only the two folder fields are checked; the combo selection is not. When a check fails,
		// the dialog stays open.
		if( !SwingUtil.checkString( title, "DM入力フォルダ", this.jTextFieldOpenDm) ) return false;
		if( !SwingUtil.checkString( title, "TIFF(標高)出力フォルダ", this.jTextFieldSaveTif) ) return false;
		return true;
	}
	boolean isOK() {
		return this.isOK;
	}
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}
	int getCoordSystemNumber() {
		// Turns the zero-based selection into a system number: index 0 gives 1. With no selection,
		// index -1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * Must be called after pack so that getSize is the real size. For example, a 400x200 dialog
	 * over an 800x600 parent at (100,50) goes to (300,250), then each coordinate is clamped so the
	 * dialog stays on screen.
	 */
	void setLocationToCenter(JFrame frameParent) {
		Dimension size0 = getSize();
		Dimension size1 = frameParent.getSize();
		Dimension size2 = getToolkit().getScreenSize();
		Point point = frameParent.getLocation();

		point.translate((size1.width - size0.width) / 2,
				(size1.height - size0.height) / 2);
		point.x = Math.max(0, Math.min(point.x, size2.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, size2.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	private void processOk() {
		if(!checkValid()) return;
		// Settings are saved to the default location only after validation passes and before isOK
		// is set.
		this.updateIni( false, null);
		this.isOK = true;
		this.dispose();
	}
	private void processCancel() {
		this.isOK = false;
		this.dispose();
	}
	private void processInitSave() {
		// A null file, such as when the chooser is cancelled, leaves everything unchanged; the
		// same holds for processInitOpen.
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if( file != null ){
			this.updateIni(false, file);
		}
	}
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if( file != null ){
			this.updateIni(true, file);
		}
	}
}
