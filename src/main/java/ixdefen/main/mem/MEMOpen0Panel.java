/*
 * Swing options panel for opening MEM files. It gathers the plane coordinate system, an optional
 * square around the reference point, one of three point colour modes with their parameters, the
 * point size and a header report flag. The constructor lays out the controls, fills both combo
 * boxes and then reads saved settings. Selection listeners rerun updateEnabled so that only the
 * controls of the chosen options stay usable. Callers run checkValid before reading the getters,
 * and the save and open buttons copy every control to or from a DialogInit settings file keyed by
 * the menu title.
 */
package ixdefen.main.mem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * MEMファイルを開くときのオプションを入力するパネル（参照点は現在の参照点を使う）。
 * ファイル選択ダイアログに，レイアウトされて表示される。
 */
class MEMOpen0Panel extends JPanel {
	private String title;
	private AppMediator appMediator;
	
	/**
	 * 部品を作り、設定ファイルから読み込む。
	 * @param title メニュー名
	 * @param appMediator
	 */
	MEMOpen0Panel(String title, AppMediator appMediator) {
		this.title = title;
		this.appMediator = appMediator;

		// A failure while building the layout is only printed, and construction carries on with
		// the combo boxes and the settings.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Both combo boxes are filled before settings are read, because a stored selection can
		// only land on a combo box that already has items.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		initComboBox();
		
		// Reading last lets stored values replace the defaults set in jbInit, and the read path
		// ends with updateEnabled.
		updateIni(true, null);
	}
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stacks seven titled sections in a grid inside a centred flow panel, with the settings and
	 * help buttons on a row below. Every check box or radio button listener only calls
	 * updateEnabled.
	 */
	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel jPanelCenter = new JPanel();
		add(jPanelCenter);
		jPanelCenter.setLayout(new BorderLayout(0, 0));

		JPanel jPanelCenter1 = new JPanel();
		jPanelCenter.add(jPanelCenter1, BorderLayout.CENTER);
		// Seven rows, one for each section added below. GridLayout keeps the row count fixed and
		// adds columns when needed, so an eighth section would give (8+6)/7 = 2 columns.
		jPanelCenter1.setLayout(new GridLayout(7, 0, 0, 0));

		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系(MEMの十進緯度経度から平面直角座標系に変換）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter1.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelReferencePoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照点を中心とする正方形と重なるファイルのみ（正方形の辺長(m)）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter1.add(jPanelReferencePoint);
		// Two columns put the check box and the side length field on one row.
		jPanelReferencePoint.setLayout(new GridLayout(0, 2, 0, 0));
		
		// Ticking or clearing the box enables or disables the side length field.
		jCheckBoxRectangRegion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelReferencePoint.add(jCheckBoxRectangRegion);
		jCheckBoxRectangRegion.setText("参照点の近く");
		
		// Default side of 10000.0 m, used until the settings file supplies another value.
		jTextFieldRectangleRegion.setText("10000.0");
		jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint.add(jTextFieldRectangleRegion);
		
		// The field is not editable, so its background colour changes only through the chooser
		// button or the settings file.
		jTextFieldPointColorSingle.setBackground(Color.CYAN);
		jTextFieldPointColorSingle.setEditable(false);
		jTextFieldPointColorSingle.setHorizontalAlignment(SwingConstants.RIGHT);

		jButtonPointColorSingle.setText("表示色...");
		jButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonPointColor_actionPerformed(e);
			}
		});

		jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter1.add(jPanelPointColorSingle);
		jPanelPointColorSingle.setLayout(bl_jPanelPointColorSingle);
		jPanelPointColorSingle.add(jTextFieldPointColorSingle, BorderLayout.CENTER);
		jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);
		// All three colour radio buttons share this group, so exactly one colour mode is selected.
		// Hue 0 is the default until the settings file says otherwise.
		buttonGroupPointColor.add(jRadioButtonPointColorSingle); 

		jRadioButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelPointColorSingle.add(jRadioButtonPointColorSingle, BorderLayout.WEST);
		
		jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter1.add(jPanelPointColorHue0);
		jPanelPointColorHue0.setLayout(new BorderLayout());
		buttonGroupPointColor.add(jRadioButtonPointColorHue0); 
		jRadioButtonPointColorHue0.setSelected(true);
		jRadioButtonPointColorHue0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);
	
		jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter1.add(jPanelPointColorHue1);
		// Four columns hold the radio button, min Z, max Z and the tint count combo box on one
		// row.
		jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupPointColor.add(jRadioButtonPointColorHue1); 

		jRadioButtonPointColorHue1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelPointColorHue1.add(jRadioButtonPointColorHue1);

		jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
		// The Z range defaults to 0.0 to 100.0 until the settings file replaces it.
		jTextFieldHueMinZ.setText("0.0");
		jTextFieldHueMinZ.setColumns(10);
		jPanelPointColorHue1.add(jTextFieldHueMinZ);

		jTextFieldHueMaxZ.setText("100.0");
		jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldHueMaxZ.setColumns(10);
		jPanelPointColorHue1.add(jTextFieldHueMaxZ);
	
		jPanelPointColorHue1.add(jComboBoxPointColorHue1);
		
		jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter1.add(jPanelPointSize);
		// With 0 rows and 7 columns, the single combo box gets one row of seven cells and fills
		// only the first, which keeps it narrow.
		jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
		jPanelPointSize.add(jComboBoxPointSize);
	
		jPanelMisc.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter1.add(jPanelMisc);
		jPanelMisc.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMisc.add(jCheckBoxReportHeader);

		JPanel jPanelSouth = new JPanel();
		jPanelCenter.add(jPanelSouth, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonInitSave);
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitOpen);
		jButtonInitOpen.setText("設定を開く");
		
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string is the key passed to the help system for this panel.
				DialogHelp.processHelp("MEMOpen0Panel");
			}	
		});
		jPanelSouth.add(jButtonHelp);

		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
	}

	/**
	 * The index of each item plus 1 is the value the getters return, so items must stay in
	 * ascending order starting at 1.
	 */
	private void initComboBox() {
		jComboBoxPointSize.addItem("1");
		jComboBoxPointSize.addItem("2");
		jComboBoxPointSize.addItem("3");
		jComboBoxPointSize.addItem("4");
		jComboBoxPointSize.addItem("5");
		jComboBoxPointSize.addItem("6");
		jComboBoxPointSize.addItem("7");
		jComboBoxPointSize.addItem("8");
		jComboBoxPointSize.addItem("9");
		
		jComboBoxPointColorHue1.addItem("段彩の回数=1");
		jComboBoxPointColorHue1.addItem("段彩の回数=2");
		jComboBoxPointColorHue1.addItem("段彩の回数=3");
		jComboBoxPointColorHue1.addItem("段彩の回数=4");
		jComboBoxPointColorHue1.addItem("段彩の回数=5");
		jComboBoxPointColorHue1.addItem("段彩の回数=6");
		jComboBoxPointColorHue1.addItem("段彩の回数=7");
		jComboBoxPointColorHue1.addItem("段彩の回数=8");
		jComboBoxPointColorHue1.addItem("段彩の回数=9");
	}

	/**
	 * 設定をファイルに読み書きする。
	 * @param isOpen true: open false: save
	 * @param file 読み書きするファイル
	 *        nullのときはDialogInitで名前を取得
	 */
	void updateIni(boolean isOpen, File file) {
		// One DialogInit object handles both directions. Each control is listed once, so reading
		// and writing stay symmetric, and a control added to the panel has to be listed here to be
		// remembered.
		DialogInit dialogIni = new DialogInit(title);
		if (isOpen) {
			if (file == null) {
				dialogIni.readFile();
			} else {
				// A chosen file is read by absolute path, and the land report is passed along with
				// it.
				dialogIni.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The combo boxes are saved and restored through the same calls as the other controls, so
		// their items must already be present, as arranged in the constructor.
		dialogIni.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isOpen);
		dialogIni.updateIni(jCheckBoxRectangRegion, "jCheckBoxRectangRegion", isOpen);
		dialogIni.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleRegion", isOpen);
		
		dialogIni.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", isOpen);
		dialogIni.updateIniBackgroundColor(jTextFieldPointColorSingle, "jTextFieldPointColorSingle", isOpen);
		dialogIni.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", isOpen);
		dialogIni.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", isOpen);
		dialogIni.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", isOpen);
		dialogIni.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", isOpen);
		dialogIni.updateIni(jComboBoxPointColorHue1, "jComboBoxPointColorHue1", null, isOpen);
		
		dialogIni.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, isOpen);
		dialogIni.updateIni(jCheckBoxReportHeader, "jCheckBoxReportHeader", isOpen);

		if (!isOpen) {  //読み込み時はファイルにはすでに書かれている。ここでさらに書き込むと足りないところがブランクになる。
			if (file == null) {
				dialogIni.saveFile();
			} else {
				dialogIni.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();  //読み取り時、iniの値（ブランクを含む）を設定した後、不整合な項目を使用不可にする
		}
	}
	/*
	 * データが入った後で静的に設定する。
	 */
	void updateEnabled() {
		// The enabled state follows the current selections. It must be rerun after any of them
		// changes, including after values are read from a file, or stale fields stay editable.
		boolean isSelected = jCheckBoxRectangRegion.isSelected();
		jTextFieldRectangleRegion.setEnabled(isSelected);
		
		// The colour field and its button are usable only in single-colour mode. Hue 0 has no
		// extra controls.
		jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		
		// The Z range and the tint count apply only to hue mode 1.
		jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());
	}
	/**
	 * Call this before showing the panel, so that enabled states match the loaded values.
	 */
	void initialize() {
		updateEnabled();
	}
	/**
	 * Returns false at the first failed check. A disabled side length field is skipped, so the
	 * text there is not validated while the region box is cleared.
	 */
	boolean checkValid(String title, AppMediator appMediator) {
		//矩形範囲
		if (jTextFieldRectangleRegion.isEnabled()) {
			if (!SwingUtil.checkPositiveDouble(title, 
					"矩形範囲　1辺の長さ(m)", jTextFieldRectangleRegion)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Items are added in order starting at index 0, so index 0 means system number 1. With no
	 * selection, getSelectedIndex gives -1 and this returns 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	boolean isRectangleRegion() {
		// When this is false, getRectangleRegion may return anything parsed from the disabled
		// field.
		return jCheckBoxRectangRegion.isSelected();
	}
	double getRectangleRegion() {
		// This parses the raw text. It is only known to be positive after checkValid has passed
		// with the region enabled.
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}
	boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}
	Color getPointColor() {
		// The chosen single colour is kept only as this field's background. The settings file
		// stores it through updateIniBackgroundColor.
		return jTextFieldPointColorSingle.getBackground();
	}
	boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}
	boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}
	double getHueMinZ() {
		// This parses the raw text. checkValid does not look at the Z fields, and nothing here
		// makes min lower than max.
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}
	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}
	/**
	 * Item "段彩の回数=1" is at index 0, so the result is 1 to 9. It is 0 when nothing is selected.
	 */
	int getNnumberOfAltitudeTints() {
		return jComboBoxPointColorHue1.getSelectedIndex() + 1;
	}
	boolean isReportHeader() {
		return jCheckBoxReportHeader.isSelected();
	}
	/**
	 * Item "1" is at index 0, so the returned dot size equals the text shown, 1 to 9.
	 */
	int getPointSize() {
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}
    
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// When no file is returned, nothing is written.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		// A null file means the open dialog returned nothing, and every field keeps its value.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
	private void jButtonPointColor_actionPerformed(ActionEvent e) {
		// The current background is passed to the chooser as its starting colour.
		Color color = jTextFieldPointColorSingle.getBackground();
		// showDialog returns null when the dialog is cancelled, and the previous colour is then
		// kept.
		color = JColorChooser.showDialog(
			appMediator.getLandFrame(), "色", color);
		if (color != null) {
			jTextFieldPointColorSingle.setBackground(color);
		}
	}
	
	/**
	 * Java runs these field initializers before the constructor body, so every control below
	 * already exists when jbInit wires and lays them out. Moving them into jbInit would leave the
	 * earlier references pointing at null.
	 */
	private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();
	/**
	 * Empty at construction. SwingUtil.initializeComboBoxCoordSystemNumber fills it in the
	 * constructor, and getCoordSystemNumber maps the index to a system number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JComboBox jComboBoxPointSize = new JComboBox();
	private final JComboBox jComboBoxPointColorHue1 = new JComboBox();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Its background holds the single point colour that getPointColor returns.
	 */
	private final JTextField jTextFieldPointColorSingle = new JTextField();
	private final JButton jButtonPointColorSingle = new JButton();
	private final JPanel jPanelPointSize = new JPanel();
	private final JPanel jPanelPointColorSingle = new JPanel();
	private final JPanel jPanelReferencePoint = new JPanel();
	private final JTextField jTextFieldRectangleRegion = new JTextField();
	private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("１色");
	private final JPanel jPanelPointColorHue0 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くMEMのZ値の範囲で色分けする）");
	/**
	 * Holds the three colour mode radio buttons, so selecting one clears the other two.
	 */
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private final JPanel jPanelPointColorHue1 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
	private final JTextField jTextFieldHueMinZ = new JTextField();
	private final JTextField jTextFieldHueMaxZ = new JTextField();
	private final JPanel jPanelMisc = new JPanel();
	private final JCheckBox jCheckBoxReportHeader = new JCheckBox("ヘッダの情報をレポート");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
}
