/*
 * Builds a modal Swing dialog that collects five paths: a DM input folder, a polygon shapefile,
 * and three DM output folders for features inside, on and outside the polygon. The two-argument
 * constructor builds the widgets through the no-argument one, then fills the fields from settings
 * kept under the dialog title. OK validates the fields, writes them back to those default
 * settings, sets the result flag and disposes the dialog. The caller then reads isOK() and the
 * getters. The settings buttons save the fields to, or load them from, a file the user picks.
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * Holds its state only in the five text fields and the result flag, which the package-private
 * getters expose after the dialog closes.
 */
public class DMFromFolderToFolder25Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the two-argument constructor sets this. Every picker button and the duplicate-folder
	 * warning dereference it, so the dialog must be built that way.
	 */
	private AppMediator appMediator;// 本体
	/**
	 * Starts false and becomes true only in processButtonOk after validation passes, so closing
	 * with the window button or Cancel leaves it false.
	 */
	private boolean isOK;

	private JTextField jTextFieldOpenDm;
	private JTextField jTextFieldSaveDmInside;
	private JTextField jTextFieldOpenShp;
	private JTextField jTextFieldSaveDmOn;
	private JTextField jTextFieldSaveDmOutside;

	public DMFromFolderToFolder25Dialog() {
		JPanel panelCenter = new JPanel();
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		// Seven rows match the seven children added below: input DM, a blank label, shapefile, a
		// blank label, then the three output panels. The empty labels only add vertical space.
		panelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		
		JPanel panelOpenDm = new JPanel();
		panelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelOpenDm);
		panelOpenDm.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenDm = new JTextField();
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);

		JButton buttonDmOpen = new JButton("選択");
		buttonDmOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field and the main frame are passed to the helper; the text field is what
				// the getters and validation later read.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		panelOpenDm.add(buttonDmOpen, BorderLayout.EAST);
		
		JLabel lblNewLabel = new JLabel("");
		panelCenter.add(lblNewLabel);
		
		JPanel panelOpenShp = new JPanel();
		panelOpenShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "範囲指定のポリゴンのシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelOpenShp);
		panelOpenShp.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenShp = new JTextField();
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenShp.setColumns(10);
		panelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		
		JButton buttonShpOpen = new JButton("選択");
		buttonShpOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other pickers, this call passes true and an extra 0; their meaning
				// lies in DialogOpen.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		panelOpenShp.add(buttonShpOpen, BorderLayout.EAST);

		JLabel label = new JLabel("");
		panelCenter.add(label);
		
		JPanel panelSaveDmInside = new JPanel();
		panelSaveDmInside.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMファイル（出力フォルダ） ポリゴンの内側", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelSaveDmInside);
		panelSaveDmInside.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveDmInside = new JTextField();
		jTextFieldSaveDmInside.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDmInside.setColumns(10);
		panelSaveDmInside.add(jTextFieldSaveDmInside, BorderLayout.CENTER);
		
		JButton buttonSelectSaveDmInside = new JButton("選択");
		buttonSelectSaveDmInside.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDmInside, appMediator.getLandFrame());
			}
		});
		panelSaveDmInside.add(buttonSelectSaveDmInside, BorderLayout.EAST);
		
		JPanel panelSaveDmOn = new JPanel();
		panelSaveDmOn.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMファイル（出力フォルダ） ポリゴンの線上", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelSaveDmOn);
		panelSaveDmOn.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveDmOn = new JTextField();
		jTextFieldSaveDmOn.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDmOn.setColumns(10);
		panelSaveDmOn.add(jTextFieldSaveDmOn, BorderLayout.CENTER);
		
		JButton buttonSelectSaveDmOn = new JButton("選択");
		buttonSelectSaveDmOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDmOn, appMediator.getLandFrame());
			}
		});
		panelSaveDmOn.add(buttonSelectSaveDmOn, BorderLayout.EAST);
		
		JPanel panelSaveDmOutside = new JPanel();
		panelSaveDmOutside.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMファイル（出力フォルダ） ポリゴンの外側", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelCenter.add(panelSaveDmOutside);
		panelSaveDmOutside.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveDmOutside = new JTextField();
		jTextFieldSaveDmOutside.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDmOutside.setColumns(10);
		panelSaveDmOutside.add(jTextFieldSaveDmOutside, BorderLayout.CENTER);
		
		JButton buttonSelectSaveDmOutside = new JButton("選択");
		buttonSelectSaveDmOutside.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDmOutside, appMediator.getLandFrame());
			}
		});
		panelSaveDmOutside.add(buttonSelectSaveDmOutside, BorderLayout.EAST);
		
		JPanel panelButton = new JPanel();
		getContentPane().add(panelButton, BorderLayout.SOUTH);
		panelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		panelButton.add(btnOk);

		JButton btnCancel = new JButton("キャンセル");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		panelButton.add(btnCancel);
		
		JButton btnSetSave = new JButton("設定を保存");
		btnSetSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		panelButton.add(btnSetSave);
		
		JButton btnSetOpen = new JButton("設定を開く");
		btnSetOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		panelButton.add(btnSetOpen);
		
		JButton btnhelp = new JButton("ヘルプ");
		btnhelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMFromFolderToFolder25Dialog");
			}
		});
		panelButton.add(btnhelp);
	}
	/**
	 * this() must run first so the fields exist before updateIni touches them. The title must be
	 * set before updateIni, because DialogInit is keyed by getTitle(); changing the order would
	 * load settings under the wrong key. Because the dialog is modal, setVisible(true) blocks the
	 * caller until dispose runs.
	 */
	public DMFromFolderToFolder25Dialog(String title, AppMediator appMediator) {
		this();
		setTitle(title);
		this.appMediator = appMediator;
		// modal
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		updateIni(true, null);
	}

	/**
	 * The direction and the step order both depend on isOpen. When loading, the file is read
	 * before the fields are updated, then updateEnabled runs. When saving, the fields are pushed
	 * into DialogInit first and only then written. A null ini uses DialogInit's default location;
	 * a file uses its absolute path and reports through the mediator's land report.
	 */
	private void updateIni(boolean isOpen, File ini) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isOpen) {
			if (ini == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(ini.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string must stay the same for the load and the save, or earlier saved settings
		// stop matching the field.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isOpen);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isOpen);
		dialogInit.updateIni(jTextFieldSaveDmInside, "jTextFieldSaveDmInside", isOpen);
		dialogInit.updateIni(jTextFieldSaveDmOn, "jTextFieldSaveDmOn", isOpen);
		dialogInit.updateIni(jTextFieldSaveDmOutside, "jTextFieldSaveDmOutside", isOpen);
		if (!isOpen) {
			if (ini == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(ini.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}
	private void updateEnabled() {
	}
	
	/**
	 * Clears the result flag so a reused instance does not report an earlier OK.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Only the input folder and the inside output folder are checked with SwingUtil.checkString.
	 * The shapefile and the on and outside folders pass through unchecked.
	 */
	private boolean checkValid() {
		if(!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ",jTextFieldOpenDm)) {
			return false;
		}
		if(!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ",jTextFieldSaveDmInside)) {
			return false;
		}
		// compareTo equal to 0 means exact text equality. So "C:\dm" and "C:\dm\" count as
		// different folders and pass. Only the inside output is compared with the input.
		if(jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDmInside.getText())==0) {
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
	
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	
	String getSaveDmInside() {
		return jTextFieldSaveDmInside.getText();
	}
	
	String getSaveDmOn() {
		return jTextFieldSaveDmOn.getText();
	}
	String getSaveDmOutside() {
		return jTextFieldSaveDmOutside.getText();
	}
	

	/**
	 * Centers the dialog over the frame, then clamps it to the screen. Example: frame at (100,50)
	 * sized 800x600, dialog 400x300 and screen 1920x1080 give (300,200). x is clamped to 0..1520
	 * and y to 0..780, so nothing changes here. If the dialog is larger than the screen, max with
	 * 0 pins it to the top-left corner. This needs the dialog already sized, because an unsized
	 * dialog reports 0x0.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension size1 = this.getSize();
		Dimension size2 = frame.getSize();
		Dimension size3 = this.getToolkit().getScreenSize();
		Point location = frame.getLocation();
		location.translate((size2.width - size1.width) / 2, (size2.height - size1.height) / 2);
		location.x = Math.max(0, Math.min(location.x, size3.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, size3.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * On failed validation it returns without closing, so the user can correct the fields.
	 * Settings are saved to the default location before the flag is set and the window disposed.
	 */
	private void processButtonOk() {
		if(!checkValid()) {
			return;
		}
		// save ini
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Discards edits without saving settings.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}


	/**
	 * A null file leaves both the fields and the stored settings untouched.
	 */
	private void processButtonInitSave() {
		File ini=DialogInit.getFileSave(getTitle(), this);
		if(ini!=null) {
			updateIni(false,ini);
		}
	}
	
	/**
	 * Loading replaces the text of all five fields with the file's values and then calls
	 * updateEnabled through updateIni.
	 */
	private void processButtonInitOpen() {
		File ini=DialogInit.getFileOpen(getTitle(), this);
		if(ini!=null) {
			updateIni(true,ini);
		}
	}
}
