/*
 * Modal Swing dialog that collects the settings for turning a debris-flow elevation TIFF (one file
 * or a whole folder) into a 3DFACE DXF: the input path, a base surface taken either from a terrain
 * elevation TIFF or from a flat plane at a typed elevation, the DXF layer mode, and the output
 * path. The constructor builds the widgets in jbInit and then loads stored settings through
 * updateIni(true, ...), which also refreshes which fields are enabled. The caller shows the
 * dialog, then checks isOK() and reads the package-private getters. OK validates, writes the
 * settings to the default ini and closes; the save and open buttons move the same keys to or from
 * a file the user picks.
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

import javax.swing.BorderFactory;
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
import ixdefen.util.StringUtil;

/**
 * 土石流のTIFF(標高)から3DFACEのDXFを出力するダイアログ
 *  
 */

class TIFFElevToDebrisFlow0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;
	/**
	 * Set true only by processButtonOK after validation passes; Cancel and initialize reset it, so
	 * a caller reading it after the modal dialog closes sees whether the user confirmed.
	 */
	private boolean isOK;
	/**
	 * Used in the title, passed to DialogInit to identify the stored settings, and passed to the
	 * validation and file-choice helpers.
	 */
	private String menuName;
	private String classNameAction;

	/**
	 * A null fileIni makes updateIni read the default settings through DialogInit.readFile(); an
	 * exception from jbInit is only printed, so the dialog is still built.
	 */
	TIFFElevToDebrisFlow0Dialog(String menuName, String classNameAction,
			File fileIni, AppMediator appMediator_) {
		this.setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator_;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after jbInit: the loaded values replace the defaults set there (folder mode,
		// terrain base, three-layer mode, 90.0).
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, the dialog blocks the caller's setVisible(true) until dispose(), so isOK
		// and the getters can be read right after it returns.
		this.setModal(true);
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
		jTextFieldOpenTifFlow.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTifFlow.setBorder(BorderFactory.createTitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"土石流のTIFF(標高) .tif (入力ファイル、フォルダ)",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		jPanelOpenTifFlow.setLayout(bl_jPanelOpenTifFlow);
		jButtonOpenTifFlow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// File or folder mode is read from the radio button at click time, so the chooser
				// follows the current choice.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldOpenTifFlow, 0, appMediator
						.getLandFrame());
			}
		});
		// Nine rows, one per child added below (two of them are empty spacer labels); adding or
		// removing a row means changing this count.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelFileOrFolder.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until the ini overrides it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenTifFlow.setText("選択...");
		jPanelOpenTifFlow.add(jTextFieldOpenTifFlow, BorderLayout.CENTER);
		jPanelOpenTifFlow.add(jButtonOpenTifFlow, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTifFlow);
		jPanelCenter.add(jLabelSpace0);
		jPanelBase.setBorder(new TitledBorder(null, "底面", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelBase);
		jPanelBase.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupHorizontalBase.add(jRadioButtonBaseTiffElev);
		jRadioButtonBaseTiffElev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelBase.add(jRadioButtonBaseTiffElev);
		jRadioButtonBaseTiffElev.setSelected(true);
		buttonGroupHorizontalBase.add(jRadioButtonBaseHorizontalPlance);
		jRadioButtonBaseHorizontalPlance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelBase.add(jRadioButtonBaseHorizontalPlance);
		jRadioButtonBaseHorizontalPlance.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTifBase.setBorder(BorderFactory.createTitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"地形のTIFF(標高) .tif (入力ファイル)",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		jPanelCenter.add(jPanelOpenTifBase);
		jPanelOpenTifBase.setLayout(new BorderLayout());
		jTextFieldOpenTifBase.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTifBase.add(jTextFieldOpenTifBase, BorderLayout.CENTER);
		jButtonOpenTifBase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The terrain TIFF is always chosen as a single file (true), whatever the file or
				// folder mode is.
				DialogOpen.selectOpenTif(true, jTextFieldOpenTifBase, 0, appMediator
						.getLandFrame());
			}
		});
		jButtonOpenTifBase.setText("選択...");
		jPanelOpenTifBase.add(jButtonOpenTifBase, BorderLayout.EAST);
		jPanelHorizontalPlane.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"), "平坦な面の標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHorizontalPlane);
		// With rows 0 and five columns, the single elevation field takes the leftmost fifth of the
		// row.
		jPanelHorizontalPlane.setLayout(new GridLayout(0, 5, 0, 0));
		// The default flat-plane elevation in meters, which a loaded ini may replace.
		jTextFieldElevationOfHorizontalPlane.setText("90.0");
		jTextFieldElevationOfHorizontalPlane.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelHorizontalPlane.add(jTextFieldElevationOfHorizontalPlane);
		jPanelCenter.add(jLabelSpace1);
		jPanelLayerTupe.setBorder(
				BorderFactory.createTitledBorder(
						UIManager.getBorder("TitledBorder.border"), 
						"DXFのレイヤ",
						TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerTupe);
		jPanelLayerTupe.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupLayerType.add(jRadioButtonLayerTypeZero);
		jRadioButtonLayerTypeZero.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelLayerTupe.add(jRadioButtonLayerTypeZero);
		buttonGroupLayerType.add(jRadioButtonLayerTypeThree);
		jRadioButtonLayerTypeThree.setSelected(true);
		jPanelLayerTupe.add(jRadioButtonLayerTypeThree);
		jPanelSaveDxf3DFace.setBorder(BorderFactory
				.createTitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"3DFACEのDXFファイル（出力ファイル、フォルダ）ポイント",
						TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf3DFace);
		jPanelSaveDxf3DFace.setLayout(new BorderLayout());
		jTextFieldSaveDxf3DFace.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxf3DFace.add(jTextFieldSaveDxf3DFace, BorderLayout.CENTER);
		jButtonSaveDxf3DFace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser uses the same file or folder radio as the input, so a file
				// input gets an output file and a folder input gets an output folder.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf3DFace, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf3DFace.setText("選択...");
		jPanelSaveDxf3DFace.add(jButtonSaveDxf3DFace, BorderLayout.EAST);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic key is this class's simple name.
				DialogHelp.processHelp("TIFFElevToDebrisFlow0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	private final JTextField jTextFieldOpenTifFlow = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTifFlow = new JPanel();
	private final JButton jButtonOpenTifFlow = new JButton();
	private final BorderLayout bl_jPanelOpenTifFlow = new BorderLayout();
	/**
	 * Each ButtonGroup makes its radio buttons mutually exclusive, so exactly one option per group
	 * stays selected once a default is set.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	
	
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveDxf3DFace = new JPanel();
	private final JTextField jTextFieldSaveDxf3DFace = new JTextField();
	private final JButton jButtonSaveDxf3DFace = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelOpenTifBase = new JPanel();
	private final JTextField jTextFieldOpenTifBase = new JTextField();
	private final JButton jButtonOpenTifBase = new JButton();
	private final JRadioButton jRadioButtonBaseTiffElev = new JRadioButton("地形のTIFF(標高)");
	private final JPanel jPanelHorizontalPlane = new JPanel();
	private final JRadioButton jRadioButtonBaseHorizontalPlance = new JRadioButton("水平な面");
	/**
	 * Free text that getElevationOfHorizontalPlane parses on demand; it is not checked when OK is
	 * pressed.
	 */
	private final JTextField jTextFieldElevationOfHorizontalPlane = new JTextField();
	private final ButtonGroup buttonGroupHorizontalBase = new ButtonGroup();
	private final JPanel jPanelBase = new JPanel();
	private final JPanel jPanelLayerTupe = new JPanel();
	private final JRadioButton jRadioButtonLayerTypeThree = new JRadioButton("表面・地形・側面");
	private final JRadioButton jRadioButtonLayerTypeZero = new JRadioButton("「0」のみ");
	private final ButtonGroup buttonGroupLayerType = new ButtonGroup();
	
	/**
	 * iniファイルよりパラメータ読み込み（load==true）
	 * iniファイルにパラメータ書き込み（load==false）
	 * 
	 */
	void updateIni(boolean load, File fileIni) {
		// Loading reads the whole file first and then copies each stored value into its widget.
		// Saving copies each widget into init first and then writes the file. The string keys
		// match the field names, so renaming a key stops existing ini files from restoring that
		// value.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (load) {
			if (fileIni == null) {
				init.readFile();
			} else {
				// Reads the chosen file by absolute path, passing the application's report object
				// along with it.
				init.readFile(fileIni.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}
		init.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", load);
		init.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", load);
		init.updateIni(jTextFieldOpenTifFlow, "jTextFieldOpenTifFlow", load);
		init.updateIni(jRadioButtonBaseTiffElev,
				"jRadioButtonBaseTiffElev", load);
		init.updateIni(jRadioButtonBaseHorizontalPlance,
				"jRadioButtonBaseHorizontalPlance", load);
		init.updateIni(jTextFieldOpenTifBase,
				"jTextFieldOpenTifBase", load);
		init.updateIni(jTextFieldElevationOfHorizontalPlane,
				"jTextFieldElevationOfHorizontalPlane", load);
		init.updateIni(jRadioButtonLayerTypeZero,
				"jRadioButtonLayerTypeZero", load);
		init.updateIni(jRadioButtonLayerTypeThree,
				"jRadioButtonLayerTypeThree", load);
		init.updateIni(jTextFieldSaveDxf3DFace,
				"jTextFieldSaveDxf3DFace", load);
		// A null file on save means the default location, which is what the constructor reads when
		// it also gets null.
		if (!load) {
			if (fileIni == null) {
				init.saveFile();				
			} else {
				init.saveFile(fileIni.getAbsolutePath(), appMediator
						.getLandReport());				
			}
		} else {
			// After a load, the enabled states are recomputed so they match the loaded base
			// selection however the values were applied.
			updateEnabled();			
		}
	}
	
	/**
	 * The terrain TIFF field and its button are enabled only with the terrain base; the elevation
	 * field is enabled only with the flat plane. Because both radios share one group, exactly one
	 * of the two inputs is usable. The file or folder choice and the layer choice change no
	 * enabled state here.
	 */
	private void updateEnabled() {
		{
			boolean isF = this.jRadioButtonBaseTiffElev.isSelected();
			this.jTextFieldOpenTifBase.setEnabled(isF);
			this.jButtonOpenTifBase.setEnabled(isF);
			boolean isD = this.jRadioButtonBaseHorizontalPlance.isSelected();
			this.jTextFieldElevationOfHorizontalPlane.setEnabled(isD);
			
		}
	}

	/**
	 * 入力値を初期化
	 * 
	 */
	void initialize() {
		// Lets the caller reset the flag and enabled states before showing the same dialog again.
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenTifFlow() {
		return jTextFieldOpenTifFlow.getText();
	}
	boolean isBaseTiffElev() {
		return this.jRadioButtonBaseTiffElev.isSelected(); 		
	}
	boolean isBaseHorizontalPlance() {
		return this.jRadioButtonBaseHorizontalPlance.isSelected(); 		
	}
	String getOpenTifBase() {
		return jTextFieldOpenTifBase.getText();
	}
	/**
	 * The text is converted by StringUtil.parseDouble, so what non-numeric input returns depends
	 * on that helper.
	 */
	double getElevationOfHorizontalPlane() {
		return StringUtil.parseDouble(jTextFieldElevationOfHorizontalPlane.getText());
	}
	boolean isLayerTypeZero() {
		return this.jRadioButtonLayerTypeZero.isSelected(); 		
	}
	boolean isLayerTypeThree() {
		return this.jRadioButtonLayerTypeThree.isSelected(); 		
	}
	String getSaveDxf3DFace() {
		return jTextFieldSaveDxf3DFace.getText();
	}

	/**
	 * Only the debris-flow input field is checked, through SwingUtil.checkString. The terrain
	 * path, elevation text and output path pass without checks.
	 */
	private boolean checkValid() {
		if (!(SwingUtil.checkString(menuName, "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)",
				jTextFieldOpenTifFlow))) {
			return false;
		}
		return true;
	}

	/**
	 * Centers the dialog on the frame, then clamps it onto the screen. Example: frame at (100,50)
	 * sized 800x600 and dialog 400x300 gives (100+200, 50+150) = (300,200). A dialog larger than
	 * the frame gets a negative offset, and max(0, ...) pulls it back to 0.
	 */
	void setLocationToCenter(javax.swing.JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// min keeps the right edge on screen and max is applied last, so a dialog wider than the
		// screen is pinned to x = 0.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/**
	 * OKクリック時
	 * 
	 */
	private void processButtonOK() {
		// The order matters: validation failure leaves the dialog open and saves nothing. Only
		// valid settings reach the default ini, and isOK is set before dispose returns control to
		// the caller.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルクリック時
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存クリック時
	 * 
	 */
	private void processButtonInitSave() {
		// A null return means the user cancelled the file choice, so nothing is written.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			updateIni(false, fileSave);			
		}
	}

	/**
	 * 設定を開くクリック時
	 *  
	 */
	private void processButtonInitOpen() {
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null) {
			// Loading from the chosen file replaces every widget value and refreshes the enabled
			// states while the dialog stays open.
			updateIni(true, fileOpen);
		}
	}
}
