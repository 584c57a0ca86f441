/*
 * Settings panel for KML reading. It lets the user pick a coordinate system, a point size and
 * colour, a direction length, two checkbox options and one of two photo viewers, and exposes those
 * choices through package-level getters. The constructor builds the widgets, fills the combo
 * boxes, then loads stored values through DialogInit keyed by the panel title. The save and open
 * buttons reuse updateIni with a chosen file, so one key list drives both loading and saving.
 */
package ixdefen.main.kml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.BLPoint;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.swing.WidthComboBox;
import ixdefen.util.StringUtil;

class KMLReadTest0Panel extends JPanel {
	
	/**
	 * Key under which DialogInit stores this panel's settings; it is also the title passed to the
	 * file choosers and to checkValid's message.
	 */
	private String title;
	/**
	 * Supplies the frame that parents the colour chooser and the report passed to file reads and
	 * writes.
	 */
	private AppMediator appMediator;

	private WidthComboBox jComboBoxPointSize = new WidthComboBox();
	private JPanel jPanelMain = new JPanel();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	/**
	 * Acts as a colour swatch and is not editable: its background is the point colour, read by
	 * getPointColor and persisted by updateIniBackgroundColor.
	 */
	private JTextField jTextFieldPointColor = new JTextField();
	private JButton jButtonPointColor = new JButton();
	private JPanel jPanelPointSize = new JPanel();
	private TitledBorder titledBorderPointSize;
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelPointColor = new JPanel();
	private TitledBorder titledBorderPointColor;
	private BorderLayout borderLayout2 = new BorderLayout();
	private JCheckBox jCheckBoxTo3D = new JCheckBox();
	private JPanel jPanelCoordNumber = new JPanel();
	private WidthComboBox jComboBoxCoordNumber = new WidthComboBox();
	private BorderLayout borderLayout3 = new BorderLayout();
	private TitledBorder titledBorderCoordNumber;
	private JPanel jPanelDirectionLength = new JPanel();
	/**
	 * The title of this border doubles as the field label in checkValid's error message.
	 */
	private TitledBorder titledBorderDirectionLength;
	private JTextField jTextFieldDirectionLength = new JTextField();
	private BorderLayout borderLayout4 = new BorderLayout();
	private JCheckBox jCheckBoxMageticDeflection = new JCheckBox();
	private JPanel jPanelViewer = new JPanel();
	private TitledBorder titledBorderViewer;
	private GridLayout gridLayout1 = new GridLayout();
	/**
	 * Grouped with jRadioButtonViewPaint so that only one viewer is selected; this button starts
	 * selected, so exactly one is always on.
	 */
	private JRadioButton jRadioButtonViewFax = new JRadioButton();
	private JRadioButton jRadioButtonViewPaint = new JRadioButton();
	private ButtonGroup buttonGroupViewer = new ButtonGroup();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();


	KMLReadTest0Panel(String title, AppMediator appMediator) {
		this.title = title;
		this.appMediator = appMediator;
		// A layout failure is only printed, and construction continues so the combo boxes and
		// stored settings are still applied.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo boxes are filled before updateIni runs, so stored selections are restored
		// against complete item lists.
		initComboBox();
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		// Borders are created with empty titles and given their titles further down, once their
		// panels are set up.
		titledBorderPointSize = new TitledBorder("");
		titledBorderPointColor = new TitledBorder("");
		titledBorderCoordNumber = new TitledBorder("");
		titledBorderDirectionLength = new TitledBorder("");
		titledBorderViewer = new TitledBorder("");
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMain.setLayout(gridBagLayout1);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonInitSave_actionPerformed(evt);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonInitOpen_actionPerformed(evt);
			}
		});
		jTextFieldPointColor.setBackground(Color.magenta);
		jTextFieldPointColor.setEditable(false);
		jTextFieldPointColor.setHorizontalAlignment(SwingConstants.RIGHT);
		jButtonPointColor.setText("表示色...");
		jButtonPointColor.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonPointColor_actionPerformed(e);
			}
		});
		jPanelPointSize.setBorder(titledBorderPointSize);
		jPanelPointSize.setLayout(borderLayout1);
		titledBorderPointSize.setTitle("点の表示サイズ(ドット)");
		jPanelPointColor.setBorder(titledBorderPointColor);
		jPanelPointColor.setLayout(borderLayout2);
		titledBorderPointColor.setTitle("点の表示色");
		jCheckBoxTo3D.setSelected(true);
		jCheckBoxTo3D.setText("TINからZ値設定");
		jPanelCoordNumber.setLayout(borderLayout3);
		jPanelCoordNumber.setBorder(titledBorderCoordNumber);
		titledBorderCoordNumber.setTitle("平面直角座標系");
		jPanelDirectionLength.setBorder(titledBorderDirectionLength);
		jPanelDirectionLength.setLayout(borderLayout4);
		titledBorderDirectionLength.setTitle("カメラの方向を示す線の長さ(m)");
		jTextFieldDirectionLength.setText("1000");
		jTextFieldDirectionLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jCheckBoxMageticDeflection.setSelected(true);
		jCheckBoxMageticDeflection.setText("磁気偏角を補正する");
		jPanelViewer.setBorder(titledBorderViewer);
		jPanelViewer.setLayout(gridLayout1);
		titledBorderViewer.setTitle("写真画像のビューア");
		gridLayout1.setColumns(1);
		gridLayout1.setRows(2);
		jRadioButtonViewFax.setSelected(true);
		jRadioButtonViewFax.setText("フォトギャラリー、画像とFAXビューア");
		jRadioButtonViewPaint.setText("ペイント");
		buttonGroupViewer.add(jRadioButtonViewFax);
		buttonGroupViewer.add(jRadioButtonViewPaint);
		
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelPointColor.add(jTextFieldPointColor, BorderLayout.CENTER);
		jPanelPointColor.add(jButtonPointColor, BorderLayout.EAST);
		jPanelPointSize.add(jComboBoxPointSize, BorderLayout.CENTER);
		jPanelDirectionLength.add(jTextFieldDirectionLength,  BorderLayout.CENTER);
		jPanelViewer.add(jRadioButtonViewFax, null);
		jPanelViewer.add(jRadioButtonViewPaint, null);
		// Grid rows from top to bottom are: coordinate system 0, point size 1, colour 2, direction
		// length 3, the two checkboxes 4 and 5, and viewers 6. Every item spans both columns
		// except the two buttons, which share row 7.
		jPanelMain.add(jPanelDirectionLength,
		new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 69), 149, 0));
		jPanelMain.add(jPanelCoordNumber,
		new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 225, 1));
		jPanelMain.add(jPanelPointSize,
		new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 112), 113, -1));
		jPanelMain.add(jPanelPointColor,
		new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 111), 56, -5));
		jPanelMain.add(jCheckBoxTo3D,
		new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 151), 0, 0));
		jPanelMain.add(jCheckBoxMageticDeflection,
		new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 64), 65, 0));
		jPanelMain.add(jPanelViewer,
		new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 11, -13));
		jPanelMain.add(jButtonInitSave,
		new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 0));
		jPanelMain.add(jButtonInitOpen,
		new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 67), 0, 0));

		// With a null constraint the panel keeps JPanel's default FlowLayout, so jPanelMain is
		// shown at its preferred size.
		this.add(jPanelMain, null);

	}
	
	private void initComboBox() {
		// Item order matters, because position i stands for coordinate system i+1 in
		// getCoordNumber.
		String strArray[] = BLPoint.getCoordinateSystemDescription();
		for (int i = 0; i < strArray.length; i++) jComboBoxCoordNumber.addItem(strArray[i]);

		// Entries run 1 to 9 in order, so getPointSize can turn the selected index directly into a
		// dot count.
		jComboBoxPointSize.addItem("1");
		jComboBoxPointSize.addItem("2");
		jComboBoxPointSize.addItem("3");
		jComboBoxPointSize.addItem("4");
		jComboBoxPointSize.addItem("5");
		jComboBoxPointSize.addItem("6");
		jComboBoxPointSize.addItem("7");
		jComboBoxPointSize.addItem("8");
		jComboBoxPointSize.addItem("9");
	}

	/**
	 * When isInit is true, settings are read first, from the default store if file is null or from
	 * the given file otherwise, and then pushed into each widget. When it is false, the per-widget
	 * calls run first and the result is written afterwards. The same key strings serve both
	 * directions, which keeps saving and loading paired.
	 */
	void updateIni(boolean isInit, File file) {
	
		DialogInit dialogInit = new DialogInit(title);
		if (isInit) {
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}

		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isInit);
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, isInit);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColor, "jTextFieldPointColor", isInit);
		dialogInit.updateIni(jTextFieldDirectionLength, "jTextFieldDirectionLength", isInit);
		dialogInit.updateIni(jCheckBoxMageticDeflection, "jCheckBoxMageticDeflection", isInit);
		dialogInit.updateIni(jCheckBoxTo3D, "jCheckBoxTo3D", isInit);
		dialogInit.updateIni(jRadioButtonViewFax, "jRadioButtonViewFax", isInit);
		dialogInit.updateIni(jRadioButtonViewPaint, "jRadioButtonViewPaint", isInit);

		if (!isInit) {
			if (file==null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else {
			// Only the load path refreshes enabled states, since only loading changes the widget
			// values here.
			this.updateEnabled();
		}
	}
	
	private void updateEnabled() {

	}
	
	void initialize() {

	}
	
	/**
	 * Returns false when the direction length text is not a positive number. Call this before
	 * relying on getDirectionLength.
	 */
	boolean checkValid(String title, AppMediator appMediator) {
		if (!SwingUtil.checkPositiveDouble(title,
				titledBorderDirectionLength.getTitle(), jTextFieldDirectionLength)) return false;
		return true;
	}

	int getCoordNumber() {
		// Index 0 maps to system 1, so the third entry (index 2) gives 3. With no selection the
		// index is -1, which gives 0.
		return jComboBoxCoordNumber.getSelectedIndex()+1;	
	}
	
	int getPointSize() {
		// Index 3 holds "4", so that selection yields 4 dots.
		return jComboBoxPointSize.getSelectedIndex()+1;
	}

	Color getPointColor() {
		// The colour lives in the swatch's background and is set either by the chooser or by
		// loaded settings.
		return jTextFieldPointColor.getBackground();
	}

	double getDirectionLength() {
		// Parsed from the raw text; it is checkValid that ensures the value is positive.
		return StringUtil.parseDouble(jTextFieldDirectionLength.getText());
	}
	
	boolean isMageticDeflection() {
		return jCheckBoxMageticDeflection.isSelected();
	}

	boolean isTo3D() {
		return jCheckBoxTo3D.isSelected();
	}

	boolean isViewerFax() {
		// A false result means the paint viewer is selected, since the group holds only these two
		// buttons.
		return jRadioButtonViewFax.isSelected();
	}

	///////////////////////////////////////////////////////////////////////////////
	// GUI
	///////////////////////////////////////////////////////////////////////////////

	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// A null file means the chooser was dismissed, and nothing is saved.
		File file = DialogInit.getFileSave(title, this);
		if (file!=null) updateIni(false, file); // ファイルに保存
	}

	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileOpen(title, this);
		// Loads the chosen file and pushes its values into the widgets, replacing the current
		// choices.
		if (file!=null) updateIni(true, file);
	}


	private void jButtonPointColor_actionPerformed(ActionEvent e) {
		Color color = jTextFieldPointColor.getBackground();
		
		// The chooser starts from the current swatch colour. A null result from cancelling leaves
		// the colour unchanged.
		color = JColorChooser.showDialog(appMediator.getLandFrame(), "色", color);
		if (color != null) {
			jTextFieldPointColor.setBackground(color);
		}
	}

}
