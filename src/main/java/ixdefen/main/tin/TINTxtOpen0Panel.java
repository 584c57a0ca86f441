/*
 * Holds the options used when opening TIN text files for translucent display: fill color,
 * transparency, an optional circle radius around a reference point, and a downward display offset
 * chosen from fixed steps. The panel is built in jbInit, and its settings are stored under the
 * given title together with the state of the JFileChooser passed in, so loading settings restores
 * both and then refreshes whether the radius field is enabled. checkValid is the only place that
 * verifies the text fields; getTransparency and getCircleRadius parse them without any check.
 */
package ixdefen.main.tin;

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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**---------------------------------------------------------------------
 * TIN(.txt) 半透明表示の読込設定 (ファイル選択の付属パネル)
 * ---------------------------------------------------------------------*/
class TINTxtOpen0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** タイトル(設定のキー) */
	private String title;

	/** ファイルチューザー(設定読込/保存でも使用する) */
	private JFileChooser jFileChooser;

	/** アプリメディエータ */
	private AppMediator appMediator;

	/**
	 * Wrapped in a centered FlowLayout, so the panel keeps its preferred size instead of
	 * stretching.
	 */
	private final JPanel jPanelMain = new JPanel();
	private final JButton jButtonColor = new JButton("選択...");
	/**
	 * Kept as text and parsed on demand; the default 0.5 lies halfway between opaque 0.0 and fully
	 * transparent 1.0.
	 */
	private final JTextField jTextFieldTransparency = new JTextField("0.5");
	private final JCheckBox jCheckBoxInsideCircle = new JCheckBox("参照点を中心とする円内の三角ポリゴンだけを読み込む");
	/**
	 * Default radius in meters; editable only while the circle check box is selected.
	 */
	private final JTextField jTextFieldCircleRadius = new JTextField("100.0");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * オフセット(メートル)の選択肢。ラベル、updateIni のキー、getOffsetMeter の値は OFFSET_METER と同じ順
	 */
	private static final double[] OFFSET_METER = {0.0, -0.01, -0.02, -0.05, -0.1, -0.2, -0.5, -1.0, -2.0, -5.0};
	/**
	 * Key suffixes matched to OFFSET_METER by index; updateIni appends each to
	 * "jRadioButtonOffsetMinus", so reordering either array would attach stored selections to
	 * different offsets.
	 */
	private static final String[] OFFSET_KEY = {"000000", "000010", "000020", "000050", "000100",
			"000200", "000500", "001000", "002000", "005000"};
	/**
	 * One radio button per offset, created in jbInit; the ButtonGroup allows at most one to be
	 * selected.
	 */
	private final JRadioButton[] jRadioButtonOffset = new JRadioButton[OFFSET_METER.length];
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();

	/**---------------------------------------------------------------------
	 * コンストラクタ
	 * @param title         タイトル
	 * @param jFileChooser  ファイルチューザー(設定読込/保存でも使用する)
	 * @param appMediator   アプリメディエータ
	 * ---------------------------------------------------------------------*/
	TINTxtOpen0Panel(String title, JFileChooser jFileChooser, AppMediator appMediator) {
		this.title = title;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			// Exceptions from jbInit are printed and construction continues with the settings
			// read.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so the components exist; the read also brings the radius field's
		// enabled state in line with the loaded check box.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		JPanel panelCenter = new JPanel();
		jPanelMain.add(panelCenter, BorderLayout.CENTER);
		panelCenter.setLayout(new GridLayout(3, 1, 0, 0));

		// 色と透明度
		JPanel jPanelColor = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelColor.setBorder(new TitledBorder(null, "TINの色と透明度(0.0で不透明、1.0で透明)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Default color before settings are applied; the button background itself is the stored
		// color, saved by updateIni and returned by getColorColor.
		jButtonColor.setBackground(new Color(0, 128, 255));
		jButtonColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when cancelled, so the current color is kept.
				Color color = JColorChooser.showDialog(TINTxtOpen0Panel.this, "TINの色", jButtonColor.getBackground());
				if (color != null) {
					jButtonColor.setBackground(color);
				}
			}
		});
		jPanelColor.add(new JLabel("色 "));
		jPanelColor.add(jButtonColor);
		jPanelColor.add(new JLabel("透明度 "));
		jTextFieldTransparency.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelColor.add(jTextFieldTransparency);
		panelCenter.add(jPanelColor);

		// 参照点を中心とする円
		JPanel jPanelCircle = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelCircle.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Toggling the check box enables or disables the radius field at once.
		jCheckBoxInsideCircle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCircle.add(jCheckBoxInsideCircle);
		JPanel jPanelRadius = new JPanel(new BorderLayout(0, 0));
		jPanelRadius.add(new JLabel("半径(メートル) "), BorderLayout.WEST);
		jTextFieldCircleRadius.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelRadius.add(jTextFieldCircleRadius, BorderLayout.CENTER);
		jPanelCircle.add(jPanelRadius);
		panelCenter.add(jPanelCircle);

		// オフセット
		JPanel jPanelOffset = new JPanel(new GridLayout(0, 5, 0, 0));
		jPanelOffset.setBorder(new TitledBorder(null, "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Labels come from the numbers themselves, so the buttons read "0.0", "-0.01" and so on in
		// array order; GridLayout(0, 5) puts the ten buttons into two rows of five.
		for (int i = 0; i < OFFSET_METER.length; i++) {
			jRadioButtonOffset[i] = new JRadioButton("" + OFFSET_METER[i]);
			buttonGroupOffset.add(jRadioButtonOffset[i]);
			jPanelOffset.add(jRadioButtonOffset[i]);
		}
		// Index 4 is -0.1, the default named in the border title.
		jRadioButtonOffset[4].setSelected(true);
		panelCenter.add(jPanelOffset);

		JPanel panelSouth = new JPanel();
		jPanelMain.add(panelSouth, BorderLayout.SOUTH);
		JButton buttonSave = new JButton("設定を保存");
		buttonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		panelSouth.add(buttonSave);
		JButton buttonOpen = new JButton("設定を開く");
		buttonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		panelSouth.add(buttonOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINTxtOpen0Panel");
			}
		});
		panelSouth.add(jButtonHelp);
	}

	/**---------------------------------------------------------------------
	 * 設定の読み書き
	 * @param read  true:読込、false：保存
	 * @param file  読込保存ファイル、nullのときは設定ファイル
	 * ---------------------------------------------------------------------*/
	void updateIni(boolean read, File file) {
		// A new DialogInit per call keyed by title; the read precedes the field updates and the
		// save follows them, so values flow from file to components or from components to file.
		DialogInit init = new DialogInit(title, "TINTxtOpen0Action");
		if (read) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The file chooser's own state is read and written along with the panel fields, so loading
		// settings can change it too.
		init.updateIniForOpen(jFileChooser, read);
		init.updateIniBackgroundColor(jButtonColor, "jButtonColor", read);
		init.updateIni(jTextFieldTransparency, "jTextFieldTransparency", read);
		init.updateIni(jCheckBoxInsideCircle, "jCheckBoxInsideCircle", read);
		init.updateIni(jTextFieldCircleRadius, "jTextFieldCircleRadius", read);
		for (int i = 0; i < OFFSET_METER.length; i++) {
			// For example, index 4 (-0.1) is stored under "jRadioButtonOffsetMinus000100".
			init.updateIni(jRadioButtonOffset[i], "jRadioButtonOffsetMinus" + OFFSET_KEY[i], read);
		}
		if (read) {
			// Re-syncs the radius field with the loaded check box value instead of relying on the
			// action listener.
			updateEnabled();
		} else {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**---------------------------------------------------------------------
	 * enabledを更新する
	 * ---------------------------------------------------------------------*/
	void updateEnabled() {
		// A disabled radius field keeps its text; getCircleRadius still parses it.
		jTextFieldCircleRadius.setEnabled(jCheckBoxInsideCircle.isSelected());
	}

	/**---------------------------------------------------------------------
	 * 表示前の初期化
	 * ---------------------------------------------------------------------*/
	void initialize() {
		// Brings the enabled state in line with the check box before the panel is shown again.
		updateEnabled();
	}

	/**---------------------------------------------------------------------
	 * 入力値のチェック（エラーは警告ダイアログを表示し、falseを返す）
	 * ---------------------------------------------------------------------*/
	boolean checkValid(String menuName, AppMediator appMediator) {
		if (!SwingUtil.checkDouble(menuName, "透明度", jTextFieldTransparency)) {
			return false;
		}
		// Parsed only after checkDouble has accepted the text.
		double transparency = StringUtil.parseDouble(jTextFieldTransparency.getText());
		// Both bounds are inclusive: 0.0 and 1.0 pass, while 1.2 or -0.1 show a warning and return
		// false.
		if (transparency < 0.0 || transparency > 1.0) {
			appMediator.showWarningDialog(menuName, "透明度は0.0から1.0の間で指定してください");
			return false;
		}
		// The radius is checked only when the circle option is on, so an unparsable radius is
		// accepted while it is off.
		if (jCheckBoxInsideCircle.isSelected()
				&& !SwingUtil.checkPositiveDouble(menuName, "半径(メートル)", jTextFieldCircleRadius)) {
			return false;
		}
		return true;
	}

	/**
	 * 参照点を中心とする円内だけを読み込むか
	 */
	boolean isInsideCircle() {
		return jCheckBoxInsideCircle.isSelected();
	}

	/**
	 * 円の半径(メートル)
	 */
	double getCircleRadius() {
		// Parses without checking; meaningful only after checkValid passed with the circle option
		// selected.
		return StringUtil.parseDouble(jTextFieldCircleRadius.getText());
	}

	/**
	 * TINの色
	 */
	Color getColorColor() {
		return jButtonColor.getBackground();
	}

	/**
	 * 透明度(0.0で不透明)
	 */
	float getTransparency() {
		// Narrowed to float, so 0.5 comes back as 0.5f.
		return (float) StringUtil.parseDouble(jTextFieldTransparency.getText());
	}

	/**
	 * オフセット(メートル)。負の値でTINを下げる
	 */
	double getOffsetMeter() {
		for (int i = 0; i < OFFSET_METER.length; i++) {
			if (jRadioButtonOffset[i].isSelected()) {
				return OFFSET_METER[i];
			}
		}
		// Reached only when no radio button is selected; the miss is logged and 0.0, no offset, is
		// returned.
		ErrorLog.println("TINTxtOpen0Panel::getOffsetMeter unknown");
		return 0.0;
	}

	private void processInitSave() {
		// Nothing is written when getFileSave returns null.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		// Loading also updates the file chooser and the radius field's enabled state; nothing
		// happens when getFileOpen returns null.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
