/*
 * Builds the option panel that sits beside a DXF file chooser, grouping the read, display and text
 * options and handing each one to the caller through small getters. The constructor lays out the
 * controls and then loads stored settings into them. updateIni copies values between the controls
 * and a settings file in either direction, using one fixed key per control. updateEnabled greys
 * out any input whose check box is off. checkValid tests the numeric fields and shows a warning
 * dialog on error, while the numeric getters parse the text without checking it again.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DXFファイル(.dxf) を開くダイアログのアクセサリパネル
 */
class DXFReadPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 線幅を指定しない場合の値 */
	private static final int LINE_WIDTH_AS_READ = -9;

	/**
	 * Passed with classNameAction to every DialogInit this panel creates, and used as the title of
	 * the warnings shown by checkValid.
	 */
	private String title;
	private String classNameAction;
	/**
	 * Handed to DialogInit.updateIniForOpen in the same read or write direction as the controls,
	 * so the chooser takes part in each load and save.
	 */
	private JFileChooser jFileChooser;
	private AppMediator appMediator;

	private final JPanel jPanelMain = new JPanel();
	private final JCheckBox jCheckBoxZeroIsUndef = new JCheckBox("Z値が0.0の点は標高が未定とする");
	private final JTextField jTextFieldAngle = new JTextField("5.0");
	private final JCheckBox jCheckBoxShowBox = new JCheckBox("データの範囲の枠を表示する");
	private final JCheckBox jCheckBoxScaleMilliMeterToMeterXY = new JCheckBox("XYをミリメートルからメートルにする");
	private final JCheckBox jCheckBoxScaleMilliMeterToMeterZ = new JCheckBox("Zをミリメートルからメートルにする");
	private final JCheckBox jCheckBoxColor2D3D = new JCheckBox("全てのエンティティを右の色にする");
	/**
	 * The button's background colour is the value getColor2D3D returns; the colour chooser and the
	 * settings file both change it there.
	 */
	private final JButton jButtonColor2D3D = new JButton("色...");
	private final JCheckBox jCheckBoxLineWidth = new JCheckBox("線幅を指定する");
	private final JTextField jTextFieldLineWidth = new JTextField("1");
	private final JCheckBox jCheckBoxShow3DText = new JCheckBox("3D表示で文字を表示する");
	private final JCheckBox jCheckBoxBillBoard = new JCheckBox("文字を常に正面に向ける");
	private final JTextField jTextFieldUpShiftForText = new JTextField("0.0");
	private final JCheckBox jCheckBoxLisutpText = new JCheckBox("文字を注記としてリストアップする");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param title このプログラムの名前
	 * @param classNameAction 親となるActionクラス名
	 * @param file 設定ファイル（nullなら既定の設定ファイル）
	 * @param jFileChooser このパネルを付けるファイル選択ダイアログ
	 * @param appMediator AppMediator
	 */
	DXFReadPanel(String title, String classNameAction, File file, JFileChooser jFileChooser,
			AppMediator appMediator) {
		super();
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		// jbInit runs before updateIni so that stored values can replace the defaults set during
		// layout; an exception from jbInit is printed and settings are still loaded.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null file loads the default settings file; reading also refreshes which inputs are
		// enabled.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		JPanel jPanelCenter = new JPanel();
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);

		JPanel jPanelRead = new JPanel(new GridLayout(4, 1, 0, 0));
		jPanelRead.setBorder(new TitledBorder(null, "読み込み", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRead.add(jCheckBoxZeroIsUndef);
		jCheckBoxZeroIsUndef.setSelected(true);
		JPanel jPanelAngle = new JPanel(new BorderLayout(0, 0));
		jPanelAngle.add(new JLabel("円弧を折れ線にする角度(度) "), BorderLayout.WEST);
		jPanelAngle.add(jTextFieldAngle, BorderLayout.CENTER);
		jPanelRead.add(jPanelAngle);
		jPanelRead.add(jCheckBoxScaleMilliMeterToMeterXY);
		jPanelRead.add(jCheckBoxScaleMilliMeterToMeterZ);
		jPanelCenter.add(jPanelRead);

		JPanel jPanelShow = new JPanel(new GridLayout(3, 1, 0, 0));
		jPanelShow.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShow.add(jCheckBoxShowBox);
		jCheckBoxShowBox.setSelected(true);
		JPanel jPanelColor = new JPanel(new BorderLayout(0, 0));
		jPanelColor.add(jCheckBoxColor2D3D, BorderLayout.CENTER);
		jPanelColor.add(jButtonColor2D3D, BorderLayout.EAST);
		// White is the starting colour until the settings or the chooser change it.
		jButtonColor2D3D.setBackground(Color.white);
		jPanelShow.add(jPanelColor);
		JPanel jPanelLineWidth = new JPanel(new BorderLayout(0, 0));
		jPanelLineWidth.add(jCheckBoxLineWidth, BorderLayout.WEST);
		jPanelLineWidth.add(jTextFieldLineWidth, BorderLayout.CENTER);
		jPanelShow.add(jPanelLineWidth);
		jPanelCenter.add(jPanelShow);

		JPanel jPanelText = new JPanel(new GridLayout(4, 1, 0, 0));
		jPanelText.setBorder(new TitledBorder(null, "文字", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelText.add(jCheckBoxShow3DText);
		jPanelText.add(jCheckBoxBillBoard);
		JPanel jPanelUpShift = new JPanel(new BorderLayout(0, 0));
		jPanelUpShift.add(new JLabel("文字を上げる高さ(m) "), BorderLayout.WEST);
		jPanelUpShift.add(jTextFieldUpShiftForText, BorderLayout.CENTER);
		jPanelText.add(jPanelUpShift);
		jPanelText.add(jCheckBoxLisutpText);
		jPanelCenter.add(jPanelText);

		// One listener is shared by the three check boxes that control other inputs, so toggling
		// any of them recomputes every enabled state at once.
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxColor2D3D.addActionListener(enabler);
		jCheckBoxLineWidth.addActionListener(enabler);
		jCheckBoxShow3DText.addActionListener(enabler);
		jButtonColor2D3D.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens on the current button colour; if it is cancelled it returns
				// null and the previous colour stays.
				Color color = JColorChooser.showDialog(appMediator.getLandFrame(), "色", jButtonColor2D3D.getBackground());
				if (color != null) {
					jButtonColor2D3D.setBackground(color);
				}
			}
		});

		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFReadPanel");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルの読み込み・書き込み
	 * @param open trueなら読み込み、falseなら書き込み
	 * @param file 設定ファイル。nullなら既定の設定ファイル
	 */
	void updateIni(boolean open, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		// When reading, the file must be loaded before the per-control calls below so they have
		// values to copy into the controls; a null file means the default settings file.
		if (open) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both directions, so each key must stay identical for saving and
		// loading; renaming one changes which stored entry that control uses.
		dialogInit.updateIniForOpen(jFileChooser, open);
		dialogInit.updateIni(jCheckBoxZeroIsUndef, "jCheckBoxZeroIsUndef", open);
		dialogInit.updateIni(jTextFieldAngle, "jTextFieldAngle", open);
		dialogInit.updateIni(jCheckBoxScaleMilliMeterToMeterXY, "jCheckBoxScaleMilliMeterToMeterXY", open);
		dialogInit.updateIni(jCheckBoxScaleMilliMeterToMeterZ, "jCheckBoxScaleMilliMeterToMeterZ", open);
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", open);
		dialogInit.updateIni(jCheckBoxColor2D3D, "jCheckBoxColor2D3D", open);
		dialogInit.updateIniBackgroundColor(jButtonColor2D3D, "jButtonColor2D3D", open);
		dialogInit.updateIni(jCheckBoxLineWidth, "jCheckBoxLineWidth", open);
		dialogInit.updateIni(jTextFieldLineWidth, "jTextFieldLineWidth", open);
		dialogInit.updateIni(jCheckBoxShow3DText, "jCheckBoxShow3DText", open);
		dialogInit.updateIni(jCheckBoxBillBoard, "jCheckBoxBillBoard", open);
		dialogInit.updateIni(jTextFieldUpShiftForText, "jTextFieldUpShiftForText", open);
		dialogInit.updateIni(jCheckBoxLisutpText, "jCheckBoxLisutpText", open);
		// The file is written only after every control has been copied, so a save covers all
		// fields.
		if (!open) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After reading, the enabled states are refreshed here because setting a check box
			// from code does not fire its action listeners.
			updateEnabled();
		}
	}

	/**
	 * 選択の状態に合わせて入力できる項目を変える
	 */
	void updateEnabled() {
		// Each dependent input follows its own check box; disabling only blocks editing and keeps
		// the text or colour already there.
		jButtonColor2D3D.setEnabled(jCheckBoxColor2D3D.isSelected());
		jTextFieldLineWidth.setEnabled(jCheckBoxLineWidth.isSelected());
		boolean isText = jCheckBoxShow3DText.isSelected();
		jCheckBoxBillBoard.setEnabled(isText);
		jTextFieldUpShiftForText.setEnabled(isText);
		jCheckBoxLisutpText.setEnabled(isText);
	}

	/**
	 * 開けるならtrue（数値の入力を調べ、誤りは警告ダイアログを表示する）
	 * @return boolean
	 */
	boolean checkValid() {
		// The angle is always checked as a positive double; the first failing field returns at
		// once, so only one warning appears.
		if (!SwingUtil.checkPositiveDouble(title, "円弧を折れ線にする角度(度)", jTextFieldAngle)) {
			return false;
		}
		// The line width is checked only when its box is on, which is the only case in which
		// getLineWidth reads the field.
		if (jCheckBoxLineWidth.isSelected()
				&& !SwingUtil.checkPositiveInt(title, "線幅", jTextFieldLineWidth, true)) {
			return false;
		}
		// The text height is checked only when 3D text is on, although getUpShiftForText parses
		// the field either way.
		if (jCheckBoxShow3DText.isSelected()
				&& !SwingUtil.checkDouble(title, "文字を上げる高さ(m)", jTextFieldUpShiftForText)) {
			return false;
		}
		return true;
	}

	boolean isZeroIsUndef() {
		return jCheckBoxZeroIsUndef.isSelected();
	}

	/**
	 * 円弧を折れ線にする角度(度)
	 * @return double
	 */
	double getAngle() {
		// Parses the text as typed, so the default "5.0" gives 5.0; checkValid is where the text
		// is confirmed to be a positive number.
		return StringUtil.parseDouble(jTextFieldAngle.getText());
	}

	boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	boolean isScaleMilliMeterToMeterXY() {
		return jCheckBoxScaleMilliMeterToMeterXY.isSelected();
	}

	boolean isScaleMilliMeterToMeterZ() {
		return jCheckBoxScaleMilliMeterToMeterZ.isSelected();
	}

	boolean isColor2D3D() {
		return jCheckBoxColor2D3D.isSelected();
	}

	/**
	 * 全てのエンティティに付ける色（色ボタンの背景色）
	 * @return Color
	 */
	Color getColor2D3D() {
		return jButtonColor2D3D.getBackground();
	}

	/**
	 * 線幅（指定しない場合は読み込んだまま -9）
	 * @return int
	 */
	int getLineWidth() {
		// With the box off, the field is ignored: text "3" still yields LINE_WIDTH_AS_READ. With
		// the box on, "3" yields 3.
		if (!jCheckBoxLineWidth.isSelected()) {
			return LINE_WIDTH_AS_READ;
		}
		return StringUtil.parseInt(jTextFieldLineWidth.getText());
	}

	boolean isShow3DText() {
		return jCheckBoxShow3DText.isSelected();
	}

	boolean isBillBoard() {
		return jCheckBoxBillBoard.isSelected();
	}

	/**
	 * 文字を上げる高さ(m)
	 * @return double
	 */
	double getUpShiftForText() {
		return StringUtil.parseDouble(jTextFieldUpShiftForText.getText());
	}

	boolean isLisutpText() {
		return jCheckBoxLisutpText.isSelected();
	}

	private void processInitSave() {
		// Nothing is written when no file comes back from the chooser.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		// Loading through updateIni also refreshes the enabled states to match the loaded check
		// boxes.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
