/*
 * Builds a Swing panel for elevation-tint settings: a saturation value typed as text, a range mode
 * chosen from three radio buttons (whole, a given altitude range, or erosion and deposition), and
 * upper and lower altitudes. The constructor builds the UI and then loads default settings with
 * updateIni(true, null). updateEnabled enables the altitude fields only when the altitude-range
 * mode is selected and the enableStatsu switch is on. Callers validate with checkValid, then read
 * values one by one or all together from getLemLod0Texture.
 */
package ixdefen.main.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.lem.LEMLOD0Texture;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

//////////////////////////////////////////////////////////////////////
// 段彩図パラメータ
//////////////////////////////////////////////////////////////////////
public class SwingElevationTints0Panel extends JPanel  {

	private static final long serialVersionUID = 1L;

	private String title;
	private AppMediator appMediator;

	/**
	 * Master switch set by updateEnabled(boolean); when false, every control is disabled whatever
	 * is selected.
	 */
	private boolean enableStatsu = true;

	/**
	 * Starts as "0.25". Its text is parsed by checkValid and getSaturationValue.
	 */
	private JTextField jTextFieldSaturationValue = new JTextField();
	private JPanel jPanelRectangleSize = new JPanel();
	private JPanel jPanelMain = new JPanel();

	private TitledBorder titledBorderRoughLevel;
	/** 段彩の範囲 ボタングループ */
	private ButtonGroup buttonGroupSaturationAltitude = new ButtonGroup();
	/** 段彩の範囲 */
	private JPanel jPanelSaturationAltitude = new JPanel();
	/** 全体 */
	private JRadioButton jRadioButtonSaturationAltitudeWhole = new JRadioButton();
	/** 段彩の範囲 */
	private TitledBorder titledBorderSaturationAltitude;
	/** 標高値の範囲を指定 */
	private JRadioButton jRadioButtonSaturationAltitudePart = new JRadioButton();
	private JPanel jPanelAltitudeMax = new JPanel();
	private JLabel jLabelAltitudeMax = new JLabel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTextField jTextFieldAltitudeMax = new JTextField();
	private JPanel jPanelAltitudeMin = new JPanel();
	private JLabel jLabelAltitudeMin = new JLabel();
	private JTextField jTextFieldAltitudeMin = new JTextField();
	private BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * Third member of the range-mode group; getSaturationAltitudType maps it to 3.
	 */
	private final JRadioButton jRadioButtonSaturationErosionDeposite = new JRadioButton();
	/** コンストラクタ */
	public SwingElevationTints0Panel(
		String title,
		AppMediator appMediator
	) {
		this.title = title;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// A null file makes updateIni read DialogInit's default file.
		updateIni(true, null);
	}
	/** UI 設定 */
	private void jbInit()throws Exception{

		titledBorderRoughLevel = new TitledBorder("");
		titledBorderSaturationAltitude = new TitledBorder("");
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMain.setBorder(new TitledBorder(null, "段彩", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		titledBorderRoughLevel.setTitle("表示を粗くする");
		titledBorderSaturationAltitude.setTitle("段彩の範囲");
		this.setLayout(new BorderLayout());
		// In a BorderLayout, a null constraint places jPanelMain in the center, so it fills this
		// panel.
		this.add(jPanelMain, null);
		jPanelMain.setLayout(new BorderLayout());
		jTextFieldSaturationValue.setText("0.25");
		jTextFieldSaturationValue.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelMain.add(jPanelRectangleSize, BorderLayout.NORTH);
		jPanelRectangleSize.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"彩度　0.0（灰色）から　1.0（鮮やか）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelRectangleSize.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelRectangleSize.add(jTextFieldSaturationValue, null);
		// Placed in the center of jPanelMain, between the saturation field at the north and the
		// help row at the south.
		jPanelMain.add(jPanelSaturationAltitude, null);
		jPanelSaturationAltitude.setBorder(titledBorderSaturationAltitude);
		// "Whole" is preselected, so the altitude fields start disabled once updateEnabled runs.
		jRadioButtonSaturationAltitudeWhole.setSelected(true);
		jRadioButtonSaturationAltitudeWhole.setText("全体");
		// Each range-mode button calls updateEnabled when it is clicked, so the altitude fields
		// follow the selection.
		jRadioButtonSaturationAltitudeWhole.addActionListener(new
java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSaturationAltitudePart.setText("標高値の範囲を指定");
		jRadioButtonSaturationAltitudePart.addActionListener(new
java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelAltitudeMax.setBorder(BorderFactory.createEtchedBorder());
		jPanelAltitudeMax.setLayout(borderLayout1);
		jLabelAltitudeMax.setText("　　標高値(上側,メートル)");
		jTextFieldAltitudeMax.setText("10.0");
		jTextFieldAltitudeMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAltitudeMin.setLayout(borderLayout2);
		jPanelAltitudeMin.setBorder(BorderFactory.createEtchedBorder());
		jLabelAltitudeMin.setText("　　標高値(下側,メートル)");
		jTextFieldAltitudeMin.setText("0.0");
		jTextFieldAltitudeMin.setHorizontalAlignment(SwingConstants.RIGHT);
		// All three mode buttons share one ButtonGroup, so selecting one clears the other two.
		this.buttonGroupSaturationAltitude.add(jRadioButtonSaturationAltitudeWhole);
		this.buttonGroupSaturationAltitude.add(jRadioButtonSaturationAltitudePart);
		this.buttonGroupSaturationAltitude.add(jRadioButtonSaturationErosionDeposite);
		jPanelAltitudeMax.add(jLabelAltitudeMax, BorderLayout.WEST);
		jPanelAltitudeMax.add(jTextFieldAltitudeMax, BorderLayout.CENTER);
		jPanelAltitudeMin.add(jLabelAltitudeMin, BorderLayout.WEST);
		jPanelAltitudeMin.add(jTextFieldAltitudeMin, BorderLayout.CENTER);
		// One column, filled in this order: whole, range, the upper-altitude row, the
		// lower-altitude row, and then erosion and deposition, which is added last.
		jPanelSaturationAltitude.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelSaturationAltitude.add(jRadioButtonSaturationAltitudeWhole, null);
		jPanelSaturationAltitude.add(jRadioButtonSaturationAltitudePart, null);
		jPanelSaturationAltitude.add(jPanelAltitudeMax, null);
		jPanelSaturationAltitude.add(jPanelAltitudeMin, null);
		jRadioButtonSaturationErosionDeposite.addActionListener(new
java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSaturationErosionDeposite.setText("侵食・堆積");
		jPanelSaturationAltitude.add(jRadioButtonSaturationErosionDeposite, null);
		
		JPanel panel = new JPanel();
		jPanelMain.add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));
		
		JButton jButtonListReport = new JButton("ヘルプ");
		panel.add(jButtonListReport, BorderLayout.WEST);
		jButtonListReport.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("SwingElevationTints0Panel");
				}
			}
		);
	}
	/** 初期化ファイルから設定、 または設定を初期化ファイルに保存*/
	public void updateIni(
		boolean fRead,	// true、読み込む <-> false、保存する
		File fileFileSelected
	) {
		// The key combines the title with a fixed suffix, and the same suffix names the per-file
		// settings file below.
		DialogInit dialogInit
			= new DialogInit(title + "_GC6OpenGc6Panel");

		File fileIni = null;
		// The settings file is built from the selected file's folder, its body name plus the
		// suffix, and its extension. For example, if getBodyName gives "site" and getExtension
		// gives "ini", the file is site_GC6OpenGc6Panel.ini in the same folder.
		if(fileFileSelected != null) {
			File fileParent = fileFileSelected.getParentFile();
			String bodyName
				= StringUtil.getBodyName(fileFileSelected.getName());
			String extension
				= StringUtil.getExtension(fileFileSelected.getName());
			fileIni = new File(
				fileParent,
				bodyName + "_GC6OpenGc6Panel" + "." + extension);
		}

		// Reading happens before the per-widget calls, so the loaded values are copied into the
		// widgets; saving copies the widgets first and writes the file afterwards.
		if(fRead) {
			if(fileIni == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(
					fileIni.getAbsolutePath(),
					appMediator.getLandReport());
			}

		}

		// Keys equal the field names; changing one means values saved under the old key are not
		// applied.
		dialogInit.updateIni(jTextFieldSaturationValue, "jTextFieldSaturationValue", fRead);
		dialogInit.updateIni(jRadioButtonSaturationAltitudeWhole, "jRadioButtonSaturationAltitudeWhole", fRead);
		dialogInit.updateIni(jRadioButtonSaturationAltitudePart, "jRadioButtonSaturationAltitudePart", fRead);
		dialogInit.updateIni(jRadioButtonSaturationErosionDeposite, "jRadioButtonSaturationErosionDeposite", fRead);
		dialogInit.updateIni(jTextFieldAltitudeMax, "jTextFieldAltitudeMax", fRead);
		dialogInit.updateIni(jTextFieldAltitudeMin, "jTextFieldAltitudeMin", fRead);

		if(!fRead) {
			if(fileIni == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(
					fileIni.getAbsolutePath(),
					appMediator.getLandReport());
			}
		}
		else {
			// Re-applies the enabled state so that a loaded mode selection also enables or
			// disables the altitude fields.
			updateEnabled();
		}
	}
	/**
	 * Lets the owner turn the whole panel on or off; the flag persists and later selection clicks
	 * still respect it.
	 */
	public void updateEnabled(boolean statsu) {
		enableStatsu = statsu;
		updateEnabled();
	}
	private void updateEnabled() {
		if(enableStatsu) {
			jTextFieldSaturationValue.setEnabled(true);
			jRadioButtonSaturationAltitudeWhole.setEnabled(true);
			jRadioButtonSaturationAltitudePart.setEnabled(true);
			jRadioButtonSaturationErosionDeposite.setEnabled(true);
			// Part was enabled just above, so b depends only on its selection. For example, with
			// erosion selected, b is false and both altitude rows are disabled.
			boolean b = jRadioButtonSaturationAltitudePart.isEnabled()
				&& jRadioButtonSaturationAltitudePart.isSelected();
			jLabelAltitudeMax.setEnabled(b);
			jLabelAltitudeMin.setEnabled(b);
			jTextFieldAltitudeMax.setEnabled(b);
			jTextFieldAltitudeMin.setEnabled(b);
		}
		else {
			jTextFieldSaturationValue.setEnabled(false);
			jRadioButtonSaturationAltitudeWhole.setEnabled(false);
			jRadioButtonSaturationAltitudePart.setEnabled(false);
			jLabelAltitudeMax.setEnabled(false);
			jLabelAltitudeMin.setEnabled(false);
			jTextFieldAltitudeMax.setEnabled(false);
			jTextFieldAltitudeMin.setEnabled(false);
			jRadioButtonSaturationErosionDeposite.setEnabled(false);
		}
	}
	/** 表示を初期化*/
	public void initialize() {
		// Only re-applies the current enabled state; no values are reset.
		updateEnabled();
	}
	/** テキストフィールドの値の判定*/
	public boolean checkValid() {
		// 彩度
		double value
			= StringUtil.parseDouble(jTextFieldSaturationValue.getText());
		if(value < 0 || 1 < value) {
			appMediator.showWarningDialog(title, "彩度は0.0から1.0の間です");
			return false;
		}

		// 標高値
		if(	jTextFieldAltitudeMax.isEnabled()
			&& !SwingUtil.checkDouble(title, jLabelAltitudeMax.getText(), jTextFieldAltitudeMax)) {
			return false;
		}
		if(	jTextFieldAltitudeMin.isEnabled()
			&& !SwingUtil.checkDouble(title, jLabelAltitudeMin.getText(), jTextFieldAltitudeMin)) {
			return false;
		}

		return true;
	}
	/** 彩度判定値（0から1.0）*/
	public double getSaturationValue() {
		// When the field is disabled, 1000.0 is returned instead of the text, a value outside the
		// 0.0–1.0 range that checkValid accepts.
		if(jTextFieldSaturationValue.isEnabled()) {
			return StringUtil.parseDouble(jTextFieldSaturationValue.getText());
		}
		return 1000.0;
	}
	/** 彩度設定 */
	public boolean isSaturationAltitudeWhole() {
		return jRadioButtonSaturationAltitudeWhole.isSelected();
	}
	/** 彩度設定 */
	public boolean isSaturationAltitudePart() {
		return jRadioButtonSaturationAltitudePart.isSelected();
	}
	/** 彩度最大標高値（上側）*/
	public double getAltitudeMax( ) {
		return StringUtil.parseDouble(jTextFieldAltitudeMax.getText());
	}
	/** 彩度最大標高値（下側）*/
	public double getAltitudeMin( ) {
		return StringUtil.parseDouble(jTextFieldAltitudeMin.getText());
	}
	/** 彩度設定 */
	public int getSaturationAltitudType() {
		if(jRadioButtonSaturationAltitudeWhole.isSelected()) {
			return 0;
		}
		if(jRadioButtonSaturationAltitudePart.isSelected()) {
			return 2;
		}
		if(jRadioButtonSaturationErosionDeposite.isSelected()) {
			return 3;
		}
		// Reached only when no mode button is selected; returns 0, the same as whole.
		ErrorLog.println(
			"SwingElevationTints0Panel::getSaturationAltitudType unknown");
		return 0;
	}
	/**  段彩図の設定 */
	public LEMLOD0Texture getLemLod0Texture(){
		double valueSaturation = getSaturationValue();
		int saturationAltitude = getSaturationAltitudType();
		// Altitudes are read from the text fields only in range mode; otherwise both are passed as
		// 0.
		double altitudeMin = isSaturationAltitudePart() ? getAltitudeMin() : 0;
		double altitudeMax = isSaturationAltitudePart() ? getAltitudeMax() : 0;


		// The fixed arguments 0, 1.0 and null accompany the four values read from this panel.
		return new LEMLOD0Texture(
			0,
			1.0,
			valueSaturation,
			saturationAltitude,
			altitudeMin,
			altitudeMax,
			null);
	}
	/**
	 * True exactly when getSaturationAltitudType would return 3.
	 */
	public boolean isSaturationErosionDeposite() {
		return jRadioButtonSaturationErosionDeposite.isSelected();
	}
}
