/*
 * Modal settings dialog for the 流下型氾濫 menu. It gathers one of three modes (the TIN and DXF of
 * flooding depth, the composite roughness CSV or the road-crossing distance CSV), the input DXF,
 * the left and right PRN files, two extension lengths, station naming, station pitch, two
 * roughness coefficients and three output paths. The constructor builds the components in jbInit,
 * then restores stored values with updateIni(true, null) and packs. The caller clears the flag
 * with initialize, shows the dialog, which blocks because it is modal, and afterwards reads isOK
 * and the getters. OK closes the dialog only after checkValid has passed and the values have been
 * written back through updateIni(false, null).
 */
package ixdefen.main.flood;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 流下型氾濫 の ダイアログ
 */
class FloodTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the settings key for DialogInit and as the title of validation
	 * warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation; Cancel and initialize
	 * clear it. Closing the window by its frame changes nothing, so callers must call initialize
	 * before each show for that case to read as not OK.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Exactly one mode is selected at a time, and the selected mode decides which fields
	 * checkValid requires.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessDxf = new JRadioButton("浸水深のTINとDXFを作成");
	private final JRadioButton jRadioButtonProcessCsvRatio = new JRadioButton("合成粗度係数のCSVを作成");
	private final JRadioButton jRadioButtonProcessCsvRoad = new JRadioButton("道路交差距離のCSVを作成");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDxfInName = new JTextField();
	private final JButton jButtonDxfInName = new JButton("選択...");
	private final JPanel jPanelDxfInName = new JPanel();
	private final JTextField jTextFieldPrnNameL = new JTextField();
	private final JButton jButtonPrnNameL = new JButton("選択...");
	private final JPanel jPanelPrnNameL = new JPanel();
	private final JTextField jTextFieldPrnNameR = new JTextField();
	private final JButton jButtonPrnNameR = new JButton("選択...");
	private final JPanel jPanelPrnNameR = new JPanel();
	private final JTextField jTextFieldExtendDike = new JTextField();
	private final JPanel jPanelExtendDike = new JPanel();
	private final JTextField jTextFieldExtendCross = new JTextField();
	private final JPanel jPanelExtendCross = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Only one of N and K can be selected, so isStationN alone is enough to tell the choice.
	 */
	private final ButtonGroup buttonGroupStation = new ButtonGroup();
	private final JPanel jPanelStation = new JPanel();
	private final JRadioButton jRadioButtonStationN = new JRadioButton("先頭がN");
	private final JRadioButton jRadioButtonStationK = new JRadioButton("末尾がK");
	private final JTextField jTextFieldPitch = new JTextField();
	private final JPanel jPanelPitch = new JPanel();
	private final JTextField jTextFieldCoeffcient1 = new JTextField();
	private final JPanel jPanelCoeffcient1 = new JPanel();
	private final JTextField jTextFieldCoeffcient2 = new JTextField();
	private final JPanel jPanelCoeffcient2 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldDxfOutName = new JTextField();
	private final JButton jButtonDxfOutName = new JButton("選択...");
	private final JPanel jPanelDxfOutName = new JPanel();
	private final JTextField jTextFieldCsvOutNameRatio = new JTextField();
	private final JButton jButtonCsvOutNameRatio = new JButton("選択...");
	private final JPanel jPanelCsvOutNameRatio = new JPanel();
	private final JTextField jTextFieldCsvOutNameRoad = new JTextField();
	private final JButton jButtonCsvOutNameRoad = new JButton("選択...");
	private final JPanel jPanelCsvOutNameRoad = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FloodTinDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, and construction still goes on to updateIni
		// and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The read comes after jbInit has set defaults such as the 200.0 pitch, so stored values
		// can override those defaults.
		updateIni(true, null);
		// Packing fixes the size, which setLocationToCenter reads through getSize, so the dialog
		// must be packed before it is centred.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so show blocks the caller until dispose, and isOK can be read right after show
		// returns.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("FloodTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The four titled sections are stacked top to bottom in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row and any number of columns, so the three mode buttons sit side by side.
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessDxf);
		jPanelProcess.add(jRadioButtonProcessDxf);
		// DXF mode is the default, which the stored settings read in the constructor may replace.
		jRadioButtonProcessDxf.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessCsvRatio);
		jPanelProcess.add(jRadioButtonProcessCsvRatio);
		buttonGroupProcess.add(jRadioButtonProcessCsvRoad);
		jPanelProcess.add(jRadioButtonProcessCsvRoad);
		jPanelSection0.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelProcess);
		jPanelCenter.add(jPanelSection0);
		jPanelDxfInName.setLayout(new BorderLayout(0, 0));
		jPanelDxfInName.add(new JLabel("測点・堤防のDXF "), BorderLayout.WEST);
		jPanelDxfInName.add(jTextFieldDxfInName, BorderLayout.CENTER);
		jPanelDxfInName.add(jButtonDxfInName, BorderLayout.EAST);
		jButtonDxfInName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text field itself is handed to the chooser. The getters read only the field
				// text, so a path typed by hand is used in the same way as one picked here.
				DialogOpen.selectOpenDxf(true, jTextFieldDxfInName, 0, appMediator.getLandFrame());
			}
		});
		jPanelPrnNameL.setLayout(new BorderLayout(0, 0));
		jPanelPrnNameL.add(new JLabel("左岸のPRN(浸水深のTINとDXF) "), BorderLayout.WEST);
		jPanelPrnNameL.add(jTextFieldPrnNameL, BorderLayout.CENTER);
		jPanelPrnNameL.add(jButtonPrnNameL, BorderLayout.EAST);
		jButtonPrnNameL.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// PRN files are chosen through the general open chooser rather than the
				// DXF-specific one.
				DialogOpen.selectOpenAny(true, jTextFieldPrnNameL, appMediator.getLandFrame());
			}
		});
		jPanelPrnNameR.setLayout(new BorderLayout(0, 0));
		jPanelPrnNameR.add(new JLabel("右岸のPRN(浸水深のTINとDXF) "), BorderLayout.WEST);
		jPanelPrnNameR.add(jTextFieldPrnNameR, BorderLayout.CENTER);
		jPanelPrnNameR.add(jButtonPrnNameR, BorderLayout.EAST);
		jButtonPrnNameR.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldPrnNameR, appMediator.getLandFrame());
			}
		});
		jPanelExtendDike.setLayout(new BorderLayout(0, 0));
		jPanelExtendDike.add(new JLabel("堤防線を両端で延ばす長さ(m) "), BorderLayout.WEST);
		jPanelExtendDike.add(jTextFieldExtendDike, BorderLayout.CENTER);
		// 0.0 means the lines are not extended. Both extension fields are checked in every mode.
		jTextFieldExtendDike.setText("0.0");
		jPanelExtendCross.setLayout(new BorderLayout(0, 0));
		jPanelExtendCross.add(new JLabel("横断線を終点側で延ばす長さ(m) "), BorderLayout.WEST);
		jPanelExtendCross.add(jTextFieldExtendCross, BorderLayout.CENTER);
		jTextFieldExtendCross.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The rows must match the five panels added below. With rows fixed at 5, a sixth panel
		// would make GridLayout compute (6+5-1)/5 = 2 columns.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelDxfInName);
		jPanelSection1.add(jPanelPrnNameL);
		jPanelSection1.add(jPanelPrnNameR);
		jPanelSection1.add(jPanelExtendDike);
		jPanelSection1.add(jPanelExtendCross);
		jPanelCenter.add(jPanelSection1);
		jPanelStation.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupStation.add(jRadioButtonStationN);
		jPanelStation.add(jRadioButtonStationN);
		jRadioButtonStationN.setSelected(true);
		buttonGroupStation.add(jRadioButtonStationK);
		jPanelStation.add(jRadioButtonStationK);
		// Inserted at index 0, so the label sits before the two radio buttons even though it is
		// added after them.
		jPanelStation.add(new JLabel("測点名 "), 0);
		jPanelPitch.setLayout(new BorderLayout(0, 0));
		jPanelPitch.add(new JLabel("測点間隔(m) "), BorderLayout.WEST);
		jPanelPitch.add(jTextFieldPitch, BorderLayout.CENTER);
		// The pitch is validated only in the two CSV modes (checkValid requires it whenever DXF
		// mode is not selected).
		jTextFieldPitch.setText("200.0");
		jPanelCoeffcient1.setLayout(new BorderLayout(0, 0));
		jPanelCoeffcient1.add(new JLabel("市街地の粗度係数 "), BorderLayout.WEST);
		jPanelCoeffcient1.add(jTextFieldCoeffcient1, BorderLayout.CENTER);
		// The roughness fields have no default value; checkValid looks at them only in the
		// composite roughness mode.
		jTextFieldCoeffcient1.setText("");
		jPanelCoeffcient2.setLayout(new BorderLayout(0, 0));
		jPanelCoeffcient2.add(new JLabel("田畑の粗度係数 "), BorderLayout.WEST);
		jPanelCoeffcient2.add(jTextFieldCoeffcient2, BorderLayout.CENTER);
		jTextFieldCoeffcient2.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "CSV作成(DXFのポリラインから測点を作る)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the station choice, pitch and two coefficients.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelStation);
		jPanelSection2.add(jPanelPitch);
		jPanelSection2.add(jPanelCoeffcient1);
		jPanelSection2.add(jPanelCoeffcient2);
		jPanelCenter.add(jPanelSection2);
		jPanelDxfOutName.setLayout(new BorderLayout(0, 0));
		jPanelDxfOutName.add(new JLabel("浸水深のDXF "), BorderLayout.WEST);
		jPanelDxfOutName.add(jTextFieldDxfOutName, BorderLayout.CENTER);
		jPanelDxfOutName.add(jButtonDxfOutName, BorderLayout.EAST);
		jButtonDxfOutName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Output paths go through the save choosers, with the same field-passing pattern
				// as the input choosers.
				DialogSave.selectSaveDxf(true, jTextFieldDxfOutName, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvOutNameRatio.setLayout(new BorderLayout(0, 0));
		jPanelCsvOutNameRatio.add(new JLabel("合成粗度係数のCSV "), BorderLayout.WEST);
		jPanelCsvOutNameRatio.add(jTextFieldCsvOutNameRatio, BorderLayout.CENTER);
		jPanelCsvOutNameRatio.add(jButtonCsvOutNameRatio, BorderLayout.EAST);
		jButtonCsvOutNameRatio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldCsvOutNameRatio, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvOutNameRoad.setLayout(new BorderLayout(0, 0));
		jPanelCsvOutNameRoad.add(new JLabel("道路交差距離のCSV "), BorderLayout.WEST);
		jPanelCsvOutNameRoad.add(jTextFieldCsvOutNameRoad, BorderLayout.CENTER);
		jPanelCsvOutNameRoad.add(jButtonCsvOutNameRoad, BorderLayout.EAST);
		jButtonCsvOutNameRoad.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldCsvOutNameRoad, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, one for each output path; checkValid requires only the path that belongs to
		// the selected mode.
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelDxfOutName);
		jPanelSection3.add(jPanelCsvOutNameRatio);
		jPanelSection3.add(jPanelCsvOutNameRoad);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call, so each read or write covers the whole set of
		// keys below.
		DialogInit dialogInit = new DialogInit(menuName);
		// A read loads the store before the calls below apply values to the components. A write
		// runs those calls first and saves last.
		if (isRead) {
			// A null file means the default settings for this menu. An explicit file is read with
			// the LandReport passed in, and the write branch below handles files the same way.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key must stay stable, because a renamed key no longer matches values saved under
		// the old name. All three mode buttons are stored separately.
		dialogInit.updateIni(jRadioButtonProcessDxf, "jRadioButtonProcessDxf", isRead);
		dialogInit.updateIni(jRadioButtonProcessCsvRatio, "jRadioButtonProcessCsvRatio", isRead);
		dialogInit.updateIni(jRadioButtonProcessCsvRoad, "jRadioButtonProcessCsvRoad", isRead);
		dialogInit.updateIni(jTextFieldDxfInName, "jTextFieldDxfInName", isRead);
		dialogInit.updateIni(jTextFieldPrnNameL, "jTextFieldPrnNameL", isRead);
		dialogInit.updateIni(jTextFieldPrnNameR, "jTextFieldPrnNameR", isRead);
		dialogInit.updateIni(jTextFieldExtendDike, "jTextFieldExtendDike", isRead);
		dialogInit.updateIni(jTextFieldExtendCross, "jTextFieldExtendCross", isRead);
		dialogInit.updateIni(jRadioButtonStationN, "jRadioButtonStationN", isRead);
		dialogInit.updateIni(jRadioButtonStationK, "jRadioButtonStationK", isRead);
		dialogInit.updateIni(jTextFieldPitch, "jTextFieldPitch", isRead);
		dialogInit.updateIni(jTextFieldCoeffcient1, "jTextFieldCoeffcient1", isRead);
		dialogInit.updateIni(jTextFieldCoeffcient2, "jTextFieldCoeffcient2", isRead);
		dialogInit.updateIni(jTextFieldDxfOutName, "jTextFieldDxfOutName", isRead);
		dialogInit.updateIni(jTextFieldCsvOutNameRatio, "jTextFieldCsvOutNameRatio", isRead);
		dialogInit.updateIni(jTextFieldCsvOutNameRoad, "jTextFieldCsvOutNameRoad", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the OK flag is reset; field values left from the previous showing stay as they are.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 浸水深のTINとDXFを作成 の場合true
	 * @return boolean
	 */
	boolean isProcessDxf() {
		return jRadioButtonProcessDxf.isSelected();
	}

	/**
	 * 合成粗度係数のCSVを作成 の場合true
	 * @return boolean
	 */
	boolean isProcessCsvRatio() {
		return jRadioButtonProcessCsvRatio.isSelected();
	}

	/**
	 * 道路交差距離のCSVを作成 の場合true
	 * @return boolean
	 */
	boolean isProcessCsvRoad() {
		return jRadioButtonProcessCsvRoad.isSelected();
	}

	/**
	 * 測点・堤防のDXF
	 * @return String
	 */
	String getDxfInName() {
		return jTextFieldDxfInName.getText();
	}

	/**
	 * 左岸のPRN(浸水深のTINとDXF)
	 * @return String
	 */
	String getPrnNameL() {
		return jTextFieldPrnNameL.getText();
	}

	/**
	 * 右岸のPRN(浸水深のTINとDXF)
	 * @return String
	 */
	String getPrnNameR() {
		return jTextFieldPrnNameR.getText();
	}

	/**
	 * 堤防線を両端で延ばす長さ(m)
	 * @return double
	 */
	double getExtendDike() {
		// StringUtil.parseDouble is applied to the raw text. The value is meaningful only after
		// OK, since only checkValid confirms that the text is a number.
		return StringUtil.parseDouble(jTextFieldExtendDike.getText());
	}

	/**
	 * 横断線を終点側で延ばす長さ(m)
	 * @return double
	 */
	double getExtendCross() {
		return StringUtil.parseDouble(jTextFieldExtendCross.getText());
	}

	/**
	 * 先頭がN の場合true
	 * @return boolean
	 */
	boolean isStationN() {
		return jRadioButtonStationN.isSelected();
	}

	/**
	 * 測点間隔(m)
	 * @return double
	 */
	double getPitch() {
		// Checked as positive only when a CSV mode is selected, so in DXF mode the text may not be
		// a valid pitch.
		return StringUtil.parseDouble(jTextFieldPitch.getText());
	}

	/**
	 * 市街地の粗度係数
	 * @return double
	 */
	double getCoeffcient1() {
		// Validated only in the composite roughness mode. In the other modes the field may be
		// empty or not a number.
		return StringUtil.parseDouble(jTextFieldCoeffcient1.getText());
	}

	/**
	 * 田畑の粗度係数
	 * @return double
	 */
	double getCoeffcient2() {
		return StringUtil.parseDouble(jTextFieldCoeffcient2.getText());
	}

	/**
	 * 浸水深のDXF
	 * @return String
	 */
	String getDxfOutName() {
		return jTextFieldDxfOutName.getText();
	}

	/**
	 * 合成粗度係数のCSV
	 * @return String
	 */
	String getCsvOutNameRatio() {
		return jTextFieldCsvOutNameRatio.getText();
	}

	/**
	 * 道路交差距離のCSV
	 * @return String
	 */
	String getCsvOutNameRoad() {
		return jTextFieldCsvOutNameRoad.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The first failing check returns, so one press of OK shows at most one warning. The input
		// DXF and both extension lengths are always required, and the rest depends on the mode. In
		// road mode, for example, five checks apply: the input DXF, the two extensions, the pitch
		// and the road CSV path.
		if (!SwingUtil.checkString(menuName, "測点・堤防のDXF", jTextFieldDxfInName)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "堤防線を両端で延ばす長さ(m)", jTextFieldExtendDike)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "横断線を終点側で延ばす長さ(m)", jTextFieldExtendCross)) {
			return false;
		}
		// The PRN files and the output DXF are required only in DXF mode.
		if (jRadioButtonProcessDxf.isSelected() && !SwingUtil.checkString(menuName, "左岸のPRN", jTextFieldPrnNameL)) {
			return false;
		}
		if (jRadioButtonProcessDxf.isSelected() && !SwingUtil.checkString(menuName, "右岸のPRN", jTextFieldPrnNameR)) {
			return false;
		}
		if (jRadioButtonProcessDxf.isSelected() && !SwingUtil.checkString(menuName, "浸水深のDXF", jTextFieldDxfOutName)) {
			return false;
		}
		// The button group keeps exactly one mode selected, so "not DXF" covers both CSV modes.
		if (!jRadioButtonProcessDxf.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "測点間隔(m)", jTextFieldPitch)) {
			return false;
		}
		// Both coefficients and the ratio CSV path are required only in composite roughness mode.
		if (jRadioButtonProcessCsvRatio.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "市街地の粗度係数", jTextFieldCoeffcient1)) {
			return false;
		}
		if (jRadioButtonProcessCsvRatio.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "田畑の粗度係数", jTextFieldCoeffcient2)) {
			return false;
		}
		if (jRadioButtonProcessCsvRatio.isSelected() && !SwingUtil.checkString(menuName, "合成粗度係数のCSV", jTextFieldCsvOutNameRatio)) {
			return false;
		}
		if (jRadioButtonProcessCsvRoad.isSelected() && !SwingUtil.checkString(menuName, "道路交差距離のCSV", jTextFieldCsvOutNameRoad)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog over the parent and then clamps it to the screen. For example, a
		// parent at (100,50) of size 800x600 and a dialog of 400x300 gives (100+200, 50+150) =
		// (300,200). On a 1024x768 screen x may not exceed 624, and if the dialog is larger than
		// the screen the outer max keeps the position at 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is saved, so the user can correct the
		// fields.
		if (!checkValid()) {
			return;
		}
		// The accepted values are saved before closing, so the next read in a new dialog starts
		// from them.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal show, and the caller continues with isOK true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so the default settings keep their last OK values. The edited text
		// still stays in the fields.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file comes back, the settings are left untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values go only into the fields. The default settings change only when OK is
		// pressed later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
