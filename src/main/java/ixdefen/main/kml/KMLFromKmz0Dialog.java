/*
 * A modal Swing dialog that collects the settings for turning KMZ input into KML output: file or
 * folder input mode, the input path, an extraction method (unzip or library), and the output
 * folder. The constructor lays out the controls with jbInit, then loads saved values into them
 * through updateIni(true, ...). OK validates the input path, writes the current control values
 * back through updateIni(false, null), sets isOK and disposes the dialog. Callers call initialize
 * before showing it, then read isOK and the getters once the modal setVisible returns. The
 * settings buttons save the values to, or load them from, a settings file the user picks through
 * DialogInit.
 */
package ixdefen.main.kml;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class KMLFromKmz0Dialog extends JDialog  {
	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the parent frame for the file choosers and the report object for reading and
	 * writing named settings files.
	 */
	private AppMediator appMediator;
	/**
	 * Set true only in processButtonOk after validation passes; initialize and Cancel set it
	 * false.
	 */
	private boolean isOK;  
	/**
	 * Used in the title, as the DialogInit key together with classNameAction, and in validation
	 * messages.
	 */
	private String menuName;
	private String classNameAction;
	
	private final JTextField jTextFieldOpenKmz = new JTextField();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenKmz = new JButton();
	private final JPanel jPanelOpenKmz = new JPanel();
	private final BorderLayout bl_jPanelOpenKmz = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelMethod = new JPanel();
	private final JRadioButton jRadioButtonMethodUnzip = new JRadioButton("ZIPファイルとして解凍する");
	private final JRadioButton jRadioButtonMethodMarshal = new JRadioButton("ライブラリを使う");
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	
	/**
	 * A layout exception is printed and swallowed, so construction still goes on to load settings.
	 * Loading runs after jbInit, so saved values replace the defaults jbInit selects (folder mode,
	 * unzip method).
	 */
	KMLFromKmz0Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		updateIni(true, initFile);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing from the title bar disposes the dialog without touching isOK, so a stale true is
		// cleared only by calling initialize before each show.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose, which
		// lets the caller read isOK and the getters straight afterwards.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenKmz.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenKmz.setText("選択...");
		jButtonOpenKmz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder choice is passed in as it is at click time, and the chosen path
				// is written into the input text field.
				DialogOpen.selectOpenKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenKmz, appMediator.getLandFrame());
			}
		});
		// Six rows, top to bottom: input mode, input path, spacer, method, spacer, output folder.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenKmz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMZファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenKmz.setLayout(bl_jPanelOpenKmz);
		jPanelOpenKmz.add(jTextFieldOpenKmz, BorderLayout.CENTER);
		jPanelOpenKmz.add(jButtonOpenKmz, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenKmz);
		jPanelCenter.add(jLabelSpace0);
		jPanelMethod.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMethod);
		jPanelMethod.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMethod.add(jRadioButtonMethodUnzip);
		jRadioButtonMethodUnzip.setSelected(true);
		jPanelMethod.add(jRadioButtonMethodUnzip);
		buttonGroupMethod.add(jRadioButtonMethodMarshal);
		jPanelMethod.add(jRadioButtonMethodMarshal);
		jPanelCenter.add(jLabelSpace1);
		JPanel jPanelSaveKml = new JPanel();
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMLファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen output location is written into the output text field.
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this class-name string.
				DialogHelp.processHelp("KMLFromKmz0Dialog");
			}
		});
		
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}
	
	/**
	 * One method serves both directions. When reading, the settings file is loaded first and then
	 * pushed into each control. When saving, each control's value is collected first and then the
	 * file is written. With a null initFile, the no-argument readFile or saveFile is used. Both
	 * buttons of each radio group are stored under their field names, so either group's selection
	 * can be restored.
	 */
	void updateIni(boolean isRead, File initFile) {
		DialogInit diaoinit = new DialogInit(menuName, classNameAction);
		if(isRead) {
			if(initFile == null) {
				diaoinit.readFile();
			}
			else {
				diaoinit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		diaoinit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		diaoinit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		diaoinit.updateIni(jTextFieldOpenKmz, "jTextFieldOpenKmz", isRead);
		diaoinit.updateIni(jRadioButtonMethodUnzip, "jRadioButtonMethodUnzip", isRead);
		diaoinit.updateIni(jRadioButtonMethodMarshal, "jRadioButtonMethodMarshal", isRead);
		diaoinit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		if(!isRead) {
			if(initFile == null) {
				diaoinit.saveFile();
			}
			else {
				diaoinit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Runs only after a read, so enabled states follow the values just loaded.
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
	}
	
	/**
	 * Must be called before each show of a reused dialog so that a title-bar close reports not OK.
	 */
	void initialize() {
		this.isOK = false;
	}

	/**
	 * 入力値妥当性チェック
	 * @return OKのときtrue、NGのときfalse
	 */
	private boolean checkValid() {
		// Only the input path is checked. An empty output field passes and reaches the caller as
		// an empty string.
		if(!SwingUtil.checkString(menuName, "KMZファイル入力フォルダ", jTextFieldOpenKmz)) return false;
		return true;
	}

	boolean isOK() {
		return this.isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenKmz() {
		return jTextFieldOpenKmz.getText();
	}

	boolean isMethodUnzip() {
		return jRadioButtonMethodUnzip.isSelected();
	}

	boolean isMethodMarshal() {
		return jRadioButtonMethodMarshal.isSelected();
	}

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 親フレームの中央にセットする。
	 * @param frame 親フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog on the frame, then clamps it to the screen. For example, a frame at
		// (100,50) sized 800x600 and a dialog sized 400x300 give (300,200). A dialog wider than
		// the frame gives a negative offset, which the clamp raises to 0. Call this after pack, or
		// getSize returns 0x0.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate(
				(frameSize.width - dialogSize.width ) / 2,
				(frameSize.height - dialogSize.height ) / 2);
		p.x = Math.max(0, Math.min(p.x,
				screenSize.width  - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y,
				screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	private void processButtonOk() {
		// A failed check leaves the dialog open and isOK unchanged.
		if(!checkValid()) return;
		// The values are saved before dispose, so the next construction or read restores what was
		// accepted here.
		updateIni(false, null);
		this.isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		this.isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null result means the chooser was cancelled, and nothing is written.
		File initFile = DialogInit.getFileSave(menuName, this);
		if(initFile != null) {
			updateIni(false, initFile);
		}
	}

	private void processButtonInitOpen() {
		File initFile = DialogInit.getFileOpen(menuName, this);
		if(initFile != null) {
			// Loading replaces the values in every stored control.
			updateIni(true, initFile);
		}
	}
}
