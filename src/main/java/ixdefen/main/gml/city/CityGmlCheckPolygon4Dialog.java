/*
 * Modal Swing dialog that collects the inputs for turning CityGML data (a single file or a whole
 * folder) into polyline shapefiles: the input path, the plane rectangular coordinate system
 * number, XY or decimal latitude/longitude output, 2D or 3D output, and the output folder. The
 * constructor builds the layout, fills the coordinate-system combo box, then restores stored
 * settings through updateIni. OK validates the input path, writes the current values to the
 * default settings store, sets isOK and disposes. The settings save/open buttons run the same
 * updateIni against a file the user picks. After the dialog closes, the getters expose each
 * selection.
 */
package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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

/**
 * CityGML（建築物など）を入力し、ポリラインのシェープファイルを出力するための
 * ダイアログ
 *
 */
class CityGmlCheckPolygon4Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used in the title, as a DialogInit key together with classNameAction, and as the label in
	 * validation messages.
	 */
	private String menuName; // メニュー名（ダイアログの設定の保存に使用）
	private String classNameAction; // ダイアログ起動元のクラス名
	/**
	 * Set to true only by processOk after validation and saving; processCancel and initialize set
	 * it back to false.
	 */
	private boolean isOK;
	
	private AppMediator appMediator;
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private final JPanel jPanelSave2DOr3D = new JPanel();
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();

	/**
	 * The combo box is filled before updateIni runs, because updateIni applies the stored
	 * selection to the combo's items. Exceptions from jbInit are only printed, and construction
	 * carries on.
	 */
	CityGmlCheckPolygon4Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		setTitle(menuName +  " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 平面直角座標系番号の初期化・再設定
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		// 保存されている値があれば読み取り
		updateIni(true, file);
	}

	/**
	 * The south panel holds OK, Cancel, save settings, open settings and Help. The center grid
	 * stacks seven rows: file/folder choice, input path, coordinate system number, a blank spacer
	 * label, XY/latitude-longitude, 2D/3D and the output folder.
	 */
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
		// Because the dialog is modal, setVisible blocks the caller until dispose, so the caller
		// can read isOK and the getters right after it returns.
		setModal(true);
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
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The seven rows match the seven components added below, in that order.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File, XY and 3D start selected, so each button group has a choice even when no stored
		// value overrides it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		{
			JPanel panel = new JPanel();		
			jPanelCenter.add(panel);
			panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			panel.setLayout(new BorderLayout(0, 0));
			jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
			panel.add(jTextFieldOpenGml);

			JButton button = new JButton();
			button.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The radio button is read at click time, so the picker chooses either a file
					// or a folder according to the current mode.
					DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml, appMediator.getLandFrame());
				}
			});
			button.setText("選択...");
			panel.add(button, BorderLayout.EAST);
		}

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);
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
		jPanelSaveShp
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The chosen path is written into jTextFieldSaveShp, which getSaveShp returns.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogHelp.processHelp("CityGmlCheckPolygon4Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 
	 * @param read
	 *            true の場合ダイアログに保存されている値を読み取る、false
	 *            の場合ダイアログに値を保存する。
	 * @param file
	 *            null でない場合、このファイルに対して読み書きする。
	 */
	void updateIni(boolean read, File file) {
		// When reading, the store is loaded first and then each component is set from it. When
		// writing, each component's value is pushed into the store first and the store is saved
		// afterwards. The keys are the field names, and the same list serves both directions, so a
		// control added to one direction must also be added to the other. With a null file, the
		// default store for this menu and class is used.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons of each group are stored under their own keys, so the restored
		// selection follows whichever stored value is true.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);
		
		dialogInit.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", read);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", read);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", read);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", read);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);
		if (read == false) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		if (read) {
			// Runs only after reading, so the enabled states follow the restored values.
			updateEnabled();
		}
	}

	void processReport(LandReport report) {
	}

	/** ダイアログの項目の有効・無効状態を更新する */
	private void updateEnabled() {
	}

	/**
	 * Resets the OK flag so a reused dialog does not report an earlier OK.
	 */
	void initialize() {
		isOK = false;
	}

	boolean isOK() {
		return this.isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a system number, for example index 0 gives 1 and
		// index 8 gives 9. With no selection the index is -1, which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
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
	
	/**
	 * Only the input GML field is checked. The method returns false when SwingUtil.checkString
	 * rejects that field's text.
	 */
	private boolean checkValid() {
		if (SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml) == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Centers the dialog over the frame, then clamps it to the screen. Example: frame at (100,50)
	 * with size 800x600 and dialog 400x300 gives (300,200). On a 1920x1080 screen the x range is
	 * [0,1520], so the point stays. A frame at x=-500 would give -300, which is clamped to 0.
	 */
	void setLocationToCenter(JFrame f) {
		Dimension me = this.getSize();
		Dimension parent = f.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point p = f.getLocation();
		p.translate((parent.width - me.width) / 2,	(parent.height - me.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screen.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screen.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}
	
	/**
	 * On failed validation the dialog stays open with isOK unchanged. Otherwise the values are
	 * saved to the default store before isOK is set and the dialog is disposed.
	 */
	private void processOk() {
		if (checkValid() == false) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		isOK = false;
		dispose();
	}
	
	/**
	 * A null file from the chooser leaves everything unchanged. Otherwise the current values are
	 * written to the chosen file, and the dialog stays open.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file == null) {
			return;
		}
		updateIni(false, file);
	}

	/**
	 * Reading from the chosen file overwrites the current control values and then refreshes the
	 * enabled states through updateIni.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file == null) {
			return;
		}
		updateIni(true, file);
	}

}
