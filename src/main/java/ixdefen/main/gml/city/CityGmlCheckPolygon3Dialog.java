/*
 * A modal dialog that gathers the options for a CityGML run: a GML input file or folder, a plane
 * rectangular coordinate system number, a 3D vertex-distance value in metres, XY or decimal
 * latitude/longitude output, 2D or 3D output, and an output folder for a polyline shapefile. The
 * constructor lays out the components, fills the coordinate combo box, then loads stored values
 * through updateIni. OK checks the input path, writes the current values back through updateIni,
 * sets isOK and disposes the dialog, after which the caller reads isOK and the getters. The
 * settings can also be saved to, or loaded from, a file the user picks.
 */
package ixdefen.main.gml.city;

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
import javax.swing.JComboBox;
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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

class CityGmlCheckPolygon3Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Set to true only by processOk, after the input check passes and the settings are saved.
	 * Cancel and initialize set it to false. Closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;
	//フレーム マネージャ
	private AppMediator appMediator;
	/**
	 * Items are added by SwingUtil in the constructor. getCoordSystemNumber turns the selected
	 * index into a number one higher, so index 0 gives system 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldSaveShp = new JTextField();

	//	ボトムパネル
	private final JPanel jPanelSouth = new JPanel();
	//	ＯＫボタン
	private final JButton jButtonOK = new JButton();
	//	キャンセル ボタン
	private final JButton jButtonCancel = new JButton();
	//	センター パネル
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	//	設定保存ボタン
	private final JButton jButtonInitSave = new JButton();
	//	設定開くボタン
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	//	ヘルプ ボタン
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private final JPanel jPanelSave2DOr3D = new JPanel();
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
	private final JPanel jPanelLength3D = new JPanel();
	private final JTextField jTextFieldLength3D = new JTextField();
	private final JLabel jLabelLength3D = new JLabel("メートル未満");
	
	/**
	 * jbInit runs first so the components exist, and the combo box is filled before updateIni
	 * applies stored values to it. A null iniFile makes updateIni read the default settings rather
	 * than a named file.
	 */
	CityGmlCheckPolygon3Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A layout exception is only printed, so construction still goes on to load the settings.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		updateIni(true, iniFile);
	}
	//	コンポーネントを初期化
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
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
		this.setModal(true);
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
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The nine rows match the nine children added below, two of which are empty labels used as
		// spacing.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default. The state of this button at click time tells
		// DialogOpen.selectOpenGml whether to pick a file or a folder.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		JPanel JPanelOpenBuilding = new JPanel();
		jPanelCenter.add(JPanelOpenBuilding);
		JPanelOpenBuilding.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		JPanelOpenBuilding.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		JPanelOpenBuilding.add(jTextFieldOpenGml);
		JButton jButtonOpenBuilding = new JButton();
		jButtonOpenBuilding
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), 
								jTextFieldOpenGml, appMediator.getLandFrame());
					}
				});
		jButtonOpenBuilding.setText("選択...");
		JPanelOpenBuilding.add(jButtonOpenBuilding, "East");
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);
		jPanelLength3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "頂点間の距離(3D)(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLength3D);
		// With 0 rows and 4 columns, the two children fill 2 of 4 cells in one row, so the text
		// field takes a quarter of the panel width.
		jPanelLength3D.setLayout(new GridLayout(0, 4, 0, 0));
		// Default value shown until updateIni loads a stored one; getLength3D parses this text.
		jTextFieldLength3D.setText("0.001");
		jTextFieldLength3D.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelLength3D.add(jTextFieldLength3D);
		jPanelLength3D.add(jLabelLength3D);
		jPanelCenter.add(jLabelSpace1);
		jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelXyOrBl);
		jPanelXyOrBl.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		jRadioButtonSaveXyOrBl_xy.setSelected(true);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jRedioButtonSave2DOr3D_3D.setSelected(true);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		// The chooser writes the selected path straight into jTextFieldSaveShp, which getSaveShp
		// returns.
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
					}
				});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, "East");
		jPanelSaveShp.add(jTextFieldSaveShp, "Center");
		getContentPane().add(jPanelSouth, "South");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by the simple class name, so renaming the class changes which
				// help page is opened.
				DialogHelp.processHelp(CityGmlCheckPolygon3Dialog.class.getSimpleName());
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Each call makes a new DialogInit keyed by menuName and classNameAction. When isRead is true
	 * it reads the file first, then pushes the stored values into the components. When isRead is
	 * false it takes the values from the components, then writes the file. A null iniFile uses the
	 * default readFile and saveFile. Otherwise the absolute path is used, and problems go to the
	 * land report.
	 */
	void updateIni(boolean isRead, File iniFile) {

		DialogInit init = new DialogInit(menuName, classNameAction);
		if(isRead) {
			if(iniFile == null) {
				init.readFile();
			} else {
				init.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// Each key string matches its field name; changing a key would stop older stored values
		// from loading into that component.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		init.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isRead);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		init.updateIni(jTextFieldLength3D, "jTextFieldLength3D", isRead);
		init.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", isRead);
		init.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", isRead);
		init.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", isRead);
		init.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", isRead);
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		
		// Reading and writing share the same updateIni calls, so the order and the keys stay the
		// same in both directions.
		if(! isRead) {
			if(iniFile == null) {
				init.saveFile();
			} else {
				init.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * Adds the parsed vertex-distance value to the report. The text goes through getLength3D, so
	 * the report shows the parsed number rather than the raw field text.
	 */
	void processReport(LandReport landReport) {
		landReport.report(Reportable.REPORT, "頂点間の距離(3D)(メートル) = " + this.getLength3D());
	}

	private void updateEnabled() {
	}
	
	/**
	 * Clears the OK flag, so a later isOK call reflects only what happens after this point.
	 */
	void initialize() {
		isOK = false;
	}
	//	ＯＫボタンが押されたか
	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	double getLength3D() {
		return StringUtil.parseDouble(jTextFieldLength3D.getText());
	}

	boolean isSaveXyOrBl_xy() {
		return jRadioButtonSaveXyOrBl_xy.isSelected();
	}

	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();
	}

	boolean isSave2DOr3D_2D() {
		return jRedioButtonSave2DOr3D_2D.isSelected();
	}

	boolean isSave2DOr3D_3D() {
		return jRedioButtonSave2DOr3D_3D.isSelected();
	}

	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	//	入力チェック
	private boolean checkValid() {
		// Only the input GML field is checked here. A false result returns from processOk, so the
		// dialog stays open and nothing is saved.
		if (! SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml)) {
			return false;
		}
		return true;
	}

	//	ジャストの場所へ移動
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// The upper bound keeps the right edge on screen, and Math.max keeps the left edge from
		// going negative when the dialog is wider than the screen.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));
		setLocation(p.x, p.y);
	}
	//	ＯＫボタンの処理
	private void processOk() {
		
		// Validation comes before saving, so a rejected input is never written to the default
		// settings.
		if(! checkValid()) {
			return;
		}

		// Saves the current values to the default settings, which the constructor reads back the
		// next time it is given a null file.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose, so a caller returning from the modal call already sees the
		// true value.
		this.dispose();
	}
	//	キャンセル ボタンの処理
	private void processCancel() {
		isOK = false;
		this.dispose();
	}
	//	設定を保存ボタンの処理
	private void processInitSave() {
		// A null file, when no file is chosen, skips the save and leaves the default settings
		// untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if(file != null) {
			updateIni(false, file);
		}
	}
	//	設定を開くボタンの処理
	private void processInitOpen() {
		// Loading goes through updateIni with isRead true, which replaces the component values
		// with those in the chosen file.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			updateIni(true, file);
		}
	}

}
