/*
 * Modal dialog gathering the settings for drawing a contour line at one given elevation from a TIN
 * (.txt). It takes file or folder mode, the input path, the elevation, and whether to approximate
 * the line with a tolerance. It also asks whether shapefiles are 2D with elevation as an
 * attribute, and takes up to four optional outputs. The two per-input outputs follow the file or
 * folder mode; the two whole-set outputs always use file choosers. The constructor restores saved
 * values through DialogInit under menuName. OK validates, saves, sets isOK and disposes, and the
 * caller then reads the getters.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * TIN(.txt)から等高線作成(標高値指定) のダイアログ
 */
class TINTxtToContour1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title and as the name given to DialogInit and the SwingUtil checks.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving. Cancel and initialize() clear
	 * it.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldElevationValue = new JTextField();
	private final JPanel jPanelElevationValue = new JPanel();
	/**
	 * Starts selected in jbInit. The tolerance field is read separately from this flag through
	 * getApproximateDistance.
	 */
	private final JCheckBox jCheckBoxDoApproximate = new JCheckBox("等高線を近似する");
	private final JTextField jTextFieldApproximateDistance = new JTextField();
	private final JPanel jPanelApproximateDistance = new JPanel();
	/**
	 * Unselected by default. isShp2D reports its state to the caller.
	 */
	private final JCheckBox jCheckBoxShp2D = new JCheckBox("シェープは2次元(標高は属性)");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Whole-set DXF output. Unlike jTextFieldSaveDxf, its chooser is always opened in file mode.
	 */
	private final JTextField jTextFieldSaveDxfWhole = new JTextField();
	private final JButton jButtonSaveDxfWhole = new JButton("選択...");
	private final JPanel jPanelSaveDxfWhole = new JPanel();
	private final JTextField jTextFieldSaveShpWhole = new JTextField();
	private final JButton jButtonSaveShpWhole = new JButton("選択...");
	private final JPanel jPanelSaveShpWhole = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToContour1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed, not thrown, so settings are still loaded and the
		// window packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// After jbInit, so stored values replace defaults such as 100.0, 0.1, the checked
		// approximation box and the フォルダ selection. pack then fits the restored contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller waits until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("TINTxtToContour1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal rows: 入力, 等高線 and 出力.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		// One row and zero columns let GridLayout give each radio button its own column.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// フォルダ is the initial choice. The ButtonGroup keeps only one mode selected.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)ファイル/フォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the radio state at click time, so the chooser follows the mode chosen at
				// that moment.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelElevationValue.setLayout(new BorderLayout(0, 0));
		jPanelElevationValue.add(new JLabel("等高線の標高値(m) "), BorderLayout.WEST);
		jPanelElevationValue.add(jTextFieldElevationValue, BorderLayout.CENTER);
		// Default elevation of 100.0 m, overwritten by stored settings when they are loaded.
		jTextFieldElevationValue.setText("100.0");
		jCheckBoxDoApproximate.setSelected(true);
		jPanelApproximateDistance.setLayout(new BorderLayout(0, 0));
		jPanelApproximateDistance.add(new JLabel("近似の許容誤差(m) "), BorderLayout.WEST);
		jPanelApproximateDistance.add(jTextFieldApproximateDistance, BorderLayout.CENTER);
		// Default tolerance of 0.1 m. It must be positive to pass checkValid.
		jTextFieldApproximateDistance.setText("0.1");
		jPanelSection1.setBorder(new TitledBorder(null, "等高線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: elevation, approximation checkbox, tolerance and the 2D shapefile checkbox.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelElevationValue);
		jPanelSection1.add(jCheckBoxDoApproximate);
		jPanelSection1.add(jPanelApproximateDistance);
		jPanelSection1.add(jCheckBoxShp2D);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("等高線のDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("等高線のシェープ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfWhole.add(new JLabel("全体の等高線のDXFファイル "), BorderLayout.WEST);
		jPanelSaveDxfWhole.add(jTextFieldSaveDxfWhole, BorderLayout.CENTER);
		jPanelSaveDxfWhole.add(jButtonSaveDxfWhole, BorderLayout.EAST);
		jButtonSaveDxfWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes true where the per-input choosers pass the radio state. This chooser
				// therefore behaves as in ファイル mode even when フォルダ is selected, matching the ファイル
				// label.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfWhole, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpWhole.add(new JLabel("全体の等高線のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpWhole.add(jTextFieldSaveShpWhole, BorderLayout.CENTER);
		jPanelSaveShpWhole.add(jButtonSaveShpWhole, BorderLayout.EAST);
		jButtonSaveShpWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same as the whole-set DXF chooser: true is passed regardless of the mode.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpWhole, 0, appMediator.getLandFrame());
			}
		});
		// Blank fields are skipped. In folder mode only the two per-input fields hold folders,
		// since the whole-set fields are chosen as files.
		jPanelSection2.setBorder(new TitledBorder(null, "出力(空欄は出力しない。フォルダを選んだ場合はフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelSaveDxfWhole);
		jPanelSection2.add(jPanelSaveShpWhole);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// The read runs before and the save after the component calls, so every field is filled
		// from loaded values or recorded before writing.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// null means the default settings location. A File comes from the 設定を開く or 設定を保存
			// buttons.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldElevationValue, "jTextFieldElevationValue", isRead);
		// Checkboxes are stored alongside text fields and radios. Each key string must stay
		// unchanged for earlier saved settings to map back.
		dialogInit.updateIni(jCheckBoxDoApproximate, "jCheckBoxDoApproximate", isRead);
		dialogInit.updateIni(jTextFieldApproximateDistance, "jTextFieldApproximateDistance", isRead);
		dialogInit.updateIni(jCheckBoxShp2D, "jCheckBoxShp2D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfWhole, "jTextFieldSaveDxfWhole", isRead);
		dialogInit.updateIni(jTextFieldSaveShpWhole, "jTextFieldSaveShpWhole", isRead);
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIN(.txt)ファイル/フォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 等高線の標高値(m)
	 * @return double
	 */
	double getElevationValue() {
		// Parsed on each call. Once OK has succeeded, the text has passed checkDouble.
		return StringUtil.parseDouble(jTextFieldElevationValue.getText());
	}

	/**
	 * 等高線を近似する の場合true
	 * @return boolean
	 */
	boolean isDoApproximate() {
		return jCheckBoxDoApproximate.isSelected();
	}

	/**
	 * 近似の許容誤差(m)
	 * @return double
	 */
	double getApproximateDistance() {
		// Parsed on each call. After OK the text has passed checkPositiveDouble, so with the
		// default 0.1 this returns 0.1.
		return StringUtil.parseDouble(jTextFieldApproximateDistance.getText());
	}

	/**
	 * シェープは2次元(標高は属性) の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		return jCheckBoxShp2D.isSelected();
	}

	/**
	 * 等高線のDXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 等高線のシェープ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 全体の等高線のDXFファイル
	 * @return String
	 */
	String getSaveDxfWhole() {
		return jTextFieldSaveDxfWhole.getText();
	}

	/**
	 * 全体の等高線のシェープファイル
	 * @return String
	 */
	String getSaveShpWhole() {
		return jTextFieldSaveShpWhole.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the input path is required; all four outputs may be blank.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル/フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "等高線の標高値(m)", jTextFieldElevationValue)) {
			return false;
		}
		// The tolerance must be a positive number. The check runs whether or not the approximation
		// box is selected.
		if (!SwingUtil.checkPositiveDouble(menuName, "近似の許容誤差(m)", jTextFieldApproximateDistance)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked case: a parent at (0, 0) sized 1200x800 and a 600x500 dialog give (300, 150).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps onto the screen. On a 1024x768 screen, y = 400 for a 500-high dialog becomes 768
		// - 500 = 268. A negative result becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure SwingUtil has shown a warning. The dialog stays open and isOK stays false.
		if (!checkValid()) {
			return;
		}
		// Writing the default settings here is what lets the next construction restore these
		// values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written, so edits are not carried to the next construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Writes only when a file was chosen.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Values from the chosen file replace the current fields. The dialog stays open and
			// isOK is unchanged.
			updateIni(true, file);
		}
	}
}
