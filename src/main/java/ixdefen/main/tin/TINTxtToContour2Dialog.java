/*
 * Collects the settings for building contour lines from TIN text files in a modal Swing dialog:
 * the input folder, whole or per-sheet processing with a sheet offset, the contour step, the plane
 * rectangular coordinate system number, the map level, and the DXF and shapefile output folders.
 * The constructor builds the controls in jbInit and then loads saved values through updateIni,
 * which reads or writes every option control through one DialogInit, keyed by field name. OK
 * validates the input folder, writes the current values to the default initial file, sets isOK and
 * disposes the dialog. Callers read isOK and the getters afterwards, and initialize resets the
 * flag.
 */
package ixdefen.main.tin;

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
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ＴＩＮ(.txt)から等高線を作成するダイアログ
 */
class TINTxtToContour2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used in the window title, as the DialogInit key and as the heading of validation messages
	 * from checkString.
	 */
	private String menuName; // メニュー名（初期ファイルセーブで使う）
	/**
	 * Passed with menuName to every DialogInit built in updateIni.
	 */
	private String classNameAction; // アクションクラス名（初期ファイルセーブで使う）

	private AppMediator appMediator;

	/**
	 * Set to true only by processOk, after validation and saving. processCancel clears it, but
	 * closing the window only disposes it, so isOK keeps whatever value it had before.
	 */
	private boolean isOK; // OK で終了した場合はtrue

	// ＴＩＮ（.txt）入力フォルダ
	private javax.swing.JTextField jTextFieldOpenTxt = new JTextField();

	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JButton jButtonSaveDxf = new JButton();
	private JPanel jPanelSaveDxf = new JPanel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private JButton jButtonOpenTxt = new JButton();
	private JPanel jPanelOpenTxt = new JPanel();
	private BorderLayout borderLayout5 = new BorderLayout();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private JPanel jPanelCoordSystemNumber = new JPanel();

	private JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * 
	 * @param menuName
	 *            メニュー名
	 * @param classNameAction
	 *            アクションクラス名（初期ファイル保存時に使用）
	 * @param file
	 *            指定の初期ファイル（null の場合はデフォルトのファイル）
	 * @param appMediator
	 *            アプリケーションメディエータ
	 */
	TINTxtToContour2Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator1) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator1;
		// Any exception from building the controls is only printed, and construction goes on to
		// load settings into whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the given file, or the default initial file when file is null, and then syncs the
		// enabled state of the offset field.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		// This field is declared further down, but all field initializers run before the
		// constructor body, so it is already created here. The text "100.0" is only the starting
		// value and updateIni may replace it.
		jTextFieldOffsetFromSheet
				.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldOffsetFromSheet.setText("100.0");
		jTextFieldOffsetFromSheet.setColumns(10);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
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
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal makes setVisible(true) block the caller until dispose runs in processOk or
		// processCancel, or the window is closed.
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
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTxt.setText("選択...");
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		// Exactly twelve components fill this grid: five titled panels, three spacer labels, both
		// process panels and the two output panels. If one more were added, GridLayout would keep
		// the twelve rows and add a second column.
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelOpenTxt
				.setBorder(new TitledBorder(new EtchedBorder(
						EtchedBorder.LOWERED, new Color(255, 255, 255),
						new Color(160, 160, 160)), "TIN(.txt)ファイル（入力フォルダ）",
						TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0,
								0)));
		jPanelOpenTxt.setLayout(borderLayout5);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelCenter.add(jLabelSpace0);
		jPanelProcessWhole.setBorder(new TitledBorder(null, "作成方法", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessWhole);
		jPanelProcessWhole.setLayout(new GridLayout(1, 0, 0, 0));
		// Both process radio buttons sit in one ButtonGroup even though they are in separate
		// panels, so selecting one deselects the other.
		buttonGroupProcess.add(jRadioButtonProcessWhole);
		jRadioButtonProcessWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Switching the process mode re-runs updateEnabled so the offset field follows the
				// selection.
				updateEnabled();
			}
		});
		jPanelProcessWhole.add(jRadioButtonProcessWhole);
		jPanelProcessSheet.setBorder(new TitledBorder(null, "作成方法", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessSheet);
		jPanelProcessSheet.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessSheet);
		jRadioButtonProcessSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Per-sheet mode is the initial choice, so the offset field starts enabled until loaded
		// settings say otherwise.
		jRadioButtonProcessSheet.setSelected(true);
		jPanelProcessSheet.add(jRadioButtonProcessSheet);
		jPanelOffsetFromSheet.setBorder(new TitledBorder(null, "図郭からのオフセット（メートル）（デフォルトは100.0）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOffsetFromSheet);
		// With five columns, the single text field takes one fifth of the panel width.
		jPanelOffsetFromSheet.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelOffsetFromSheet.add(jTextFieldOffsetFromSheet);
		jPanelCenter.add(jLabelSpace1);
		jPanelStep.setBorder(new TitledBorder(null, "等高線(主曲線)の間隔",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelStep);
		// Zero rows and eight columns put all eight step buttons on one line.
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(8);
		gridLayout1.setRows(0);
		jPanelStep.setLayout(gridLayout1);
		buttonGroupStep.add(jRadioButtonStep00100);
		jRadioButtonStep00100.setText("10cm");
		jPanelStep.add(jRadioButtonStep00100);
		buttonGroupStep.add(jRadioButtonStep00200);
		jRadioButtonStep00200.setText("20cm");
		jPanelStep.add(jRadioButtonStep00200);
		buttonGroupStep.add(jRadioButtonStep00500);
		jRadioButtonStep00500.setText("50cm");
		jPanelStep.add(jRadioButtonStep00500);
		buttonGroupStep.add(jRadioButtonStep01000);
		jRadioButtonStep01000.setText("1m");
		jPanelStep.add(jRadioButtonStep01000);
		buttonGroupStep.add(jRadioButtonStep02000);
		jRadioButtonStep02000.setText("2m");
		// The 2 m default is the same value getStepDouble falls back to when no step is selected.
		jRadioButtonStep02000.setSelected(true);
		jPanelStep.add(jRadioButtonStep02000);
		buttonGroupStep.add(jRadioButtonStep05000);
		jRadioButtonStep05000.setText("5m");
		jPanelStep.add(jRadioButtonStep05000);
		buttonGroupStep.add(jRadioButtonStep10000);
		jRadioButtonStep10000.setText("10m");
		jPanelStep.add(jRadioButtonStep10000);
		buttonGroupStep.add(jRadioButtonStep20000);
		jRadioButtonStep20000.setText("20m");
		jPanelStep.add(jRadioButtonStep20000);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
						160, 160, 160)), "出力するファイルの平面直角座標系番号",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout());
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber,
				BorderLayout.CENTER);
		jPanelMapLevel
				.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "出力するファイルの地図情報レベル",
						TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMapLevel);
		// The buttons are added in the order 250, 500, 1000, 2500 split into four, then 2500. This
		// differs from the field declaration order but matches the order in getMapLevel.
		jPanelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		jPanelMapLevel.add(jRadioButtonMapLevel00250);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		// Plain 2500 is the initial map level, and it is also the fallback of getMapLevel.
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINTxtToContour2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jLabelSpace2);
		jButtonSaveDxf.setText("選択...");
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.setLayout(borderLayout3);
		jPanelSaveDxf.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
						160, 160, 160)), "等高線のDXFファイル（出力フォルダ）図郭別",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDxf, null);
		// コンボボックス平面直角座標系番号
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelSaveShp
				.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "等高線のシェープファイル（出力フォルダ）図郭別",
						TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout());
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
	}

	/**
	 * 初期化ファイルの読み込み、保存
	 * 
	 * @param isReading
	 *            trueの場合、読み込む
	 * @param file
	 *            指定の初期ファイル（nullの場合はデフォルトのファイル）
	 */
	void updateIni(boolean isReading, File file) {
		// A new DialogInit is built on every call, so nothing is carried over between a read and a
		// later write.
		DialogInit dialogIni = new DialogInit(menuName, classNameAction);
		if (isReading) {
			if (file == null) {
				dialogIni.readFile();
			} else {
				// An explicit file is read by absolute path, and problems are reported to the land
				// report instead of the default channel.
				dialogIni.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// 以下にすべてのオプションコントロールを書く
		dialogIni.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt",
				isReading);
        dialogIni.updateIni(jRadioButtonProcessWhole, "jRadioButtonProcessWhole", isReading);
        dialogIni.updateIni(jRadioButtonProcessSheet, "jRadioButtonProcessSheet", isReading);
        dialogIni.updateIni(jTextFieldOffsetFromSheet, "jTextFieldOffsetFromSheet", isReading);
        dialogIni.updateIni(jRadioButtonStep00100, "jRadioButtonStep00100", isReading);
        dialogIni.updateIni(jRadioButtonStep00200, "jRadioButtonStep00200", isReading);
        dialogIni.updateIni(jRadioButtonStep00500, "jRadioButtonStep00500", isReading);
        dialogIni.updateIni(jRadioButtonStep01000, "jRadioButtonStep01000", isReading);
        dialogIni.updateIni(jRadioButtonStep02000, "jRadioButtonStep02000", isReading);
        dialogIni.updateIni(jRadioButtonStep05000, "jRadioButtonStep05000", isReading);
        dialogIni.updateIni(jRadioButtonStep10000, "jRadioButtonStep10000", isReading);
        dialogIni.updateIni(jRadioButtonStep20000, "jRadioButtonStep20000", isReading);
        dialogIni.updateIni(jComboBoxCoordSystemNumber,
        		"jComboBoxCoordSystemNumber", null, isReading);
        dialogIni.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", isReading);
        dialogIni.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isReading);
        dialogIni.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isReading);
        dialogIni.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isReading);
        dialogIni.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isReading);
		dialogIni.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf",
				isReading);
		dialogIni.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp",
				isReading);
		// Writing happens only after every control has been copied into dialogIni. A null file
		// writes the default initial file, as processOk does.
		if (!isReading) {
			if (file == null) {
				dialogIni.saveFile();
			} else {
				dialogIni.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// コントロールの有効／無効を更新
			updateEnabled();
		}
	}

	/**
	 * 関連するコントロールをEnableにしたり、Disableにしたり
	 */
	private void updateEnabled() {
        // The offset is only meaningful in per-sheet mode. In whole mode the field stays visible
        // but cannot be edited.
        jTextFieldOffsetFromSheet.setEnabled(jRadioButtonProcessSheet.isSelected());
	}

	/**
	 * このダイアログを使う前に初期化
	 */
	void initialize() {
		// Clears the result flag so a reused dialog does not report an OK from an earlier showing.
		isOK = false;
	}

	/**
	 * コントロールの値をチェック
	 * 
	 * @return 不正値の場合false
	 */
	private boolean checkValid() {
		// ＴＩＮ(.txt)入力フォルダ
		if (!SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * OKが押されたときはtrue
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * TIN(.txt)入力フォルダ
	 *
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

    /**
     * Radio buttons and panels for the two processing modes, sharing buttonGroupProcess.
     */
    private JPanel jPanelProcessWhole = new JPanel();
    private JRadioButton jRadioButtonProcessWhole = new JRadioButton("TIN全体をリードし、全体の等高線を作成して図郭別に保存（メモリ使用量が大きい）");
    private JPanel jPanelProcessSheet = new JPanel();
    private JRadioButton jRadioButtonProcessSheet = new JRadioButton("図郭別にTINをリードし、等高線を作成、図郭外を切断し保存");
    private JPanel jPanelOffsetFromSheet = new JPanel();
    private JTextField jTextFieldOffsetFromSheet = new JTextField();
    private ButtonGroup buttonGroupProcess = new ButtonGroup();

    /**
     * 作成方法は全体か図郭別か
     *
     * @return trueなら全体の場合
     */
    boolean isProcessWhole() {
    	// isProcessWhole and isProcessSheet each read their own button, so a caller should not
    	// assume one is the negation of the other if loaded settings leave both unselected.
    	return jRadioButtonProcessWhole.isSelected();
    }

    boolean isProcessSheet() {
    	return jRadioButtonProcessSheet.isSelected();
    }

    /**
     * 図郭からのオフセットが数値形式で正常かをチェックし、正常ならその数値を返す
     *
     * @param reportable レポート先
     * @return 不正の場合は-1.0
     */
    double getOffsetFromSheet(Reportable reportable) {
		String s = jTextFieldOffsetFromSheet.getText();
		// Each failure reports a warning to the given reportable and returns -1.0. Because zero
		// passes the negative check, a valid offset is always 0.0 or more and the caller can tell
		// failure by a negative result.
		if (s == null || s.length() == 0) {
			reportable.report(Reportable.WARNING,
					"図郭からのオフセットが指定されていません");
			return -1.0;
		}
		if (!StringUtil.isNumber(s)) {
			reportable.report(Reportable.WARNING,
						"図郭からのオフセット " + s + " は数値ではありません");
			return -1.0;
		}
		// Only text accepted by StringUtil.isNumber reaches the parse. For example, "100.0"
		// returns 100.0, while "-5" parses to -5.0 and then fails the negative check.
		double offset = StringUtil.parseDouble(s);
		if (offset < 0.0) {
			reportable.report(Reportable.WARNING,
						"図郭からのオフセット " + s + " は負値です");
			return -1.0;
		}
		return offset;
    }

    // 等高線(主曲線)の間隔
    private JPanel jPanelStep = new JPanel();
    private ButtonGroup buttonGroupStep = new ButtonGroup();
    private JRadioButton jRadioButtonStep00100 = new JRadioButton();
    private JRadioButton jRadioButtonStep00200 = new JRadioButton();
    private JRadioButton jRadioButtonStep00500 = new JRadioButton();
    private JRadioButton jRadioButtonStep01000 = new JRadioButton();
    private JRadioButton jRadioButtonStep02000 = new JRadioButton();
    private JRadioButton jRadioButtonStep05000 = new JRadioButton();
    private JRadioButton jRadioButtonStep10000 = new JRadioButton();
    private JRadioButton jRadioButtonStep20000 = new JRadioButton();

    // 等高線間隔
    double getStepDouble() {
        // The buttons are tested in a fixed order and the first selected one wins. The returned
        // values are metres, so the "10cm" button gives 0.1 and "20m" gives 20.0.
        if (jRadioButtonStep00100.isSelected()) {
            return 0.1;
        } else if (jRadioButtonStep00200.isSelected()) {
            return 0.2;
        } else if (jRadioButtonStep00500.isSelected()) {
            return 0.5;
        } else if (jRadioButtonStep01000.isSelected()) {
            return 1.0;
        } else if (jRadioButtonStep02000.isSelected()) {
            return 2.0;
        } else if (jRadioButtonStep05000.isSelected()) {
            return 5.0;
        } else if (jRadioButtonStep10000.isSelected()) {
            return 10.0;
        } else if (jRadioButtonStep20000.isSelected()) {
            return 20.0;
        }
		// Reached only when no step button is selected. The case is logged and the 2 m default is
		// returned.
		ErrorLog.println("TINTxtToContour2Dialog::getStepDouble unknown");
        return 2.0; // デフォルト 2m
    }

    /**
     * These boolean accessors expose each step button separately, alongside the numeric
     * getStepDouble.
     */
    boolean isStep00100() {
    	return jRadioButtonStep00100.isSelected();
    }

    boolean isStep00200() {
    	return jRadioButtonStep00200.isSelected();
    }

    boolean isStep00500() {
    	return jRadioButtonStep00500.isSelected();
    }

    boolean isStep01000() {
    	return jRadioButtonStep01000.isSelected();
    }

    boolean isStep02000() {
    	return jRadioButtonStep02000.isSelected();
    }

    boolean isStep05000() {
    	return jRadioButtonStep05000.isSelected();
    }

    boolean isStep10000() {
    	return jRadioButtonStep10000.isSelected();
    }

    boolean isStep20000() {
    	return jRadioButtonStep20000.isSelected();
    }

    // 出力するファイルの平面直角座標系番号
    private JComboBox jComboBoxCoordSystemNumber = new JComboBox();

    // 地図情報レベル
    private JPanel jPanelMapLevel = new JPanel();
    private ButtonGroup buttonGroupMapLevel = new ButtonGroup();
    /**
     * Map level buttons share buttonGroupMapLevel, so only one can be selected.
     */
    private JRadioButton jRadioButtonMapLevel00250 = new JRadioButton("250");
    private JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
    private JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
    private JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
    private JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");
    /**
     * Both 2500 buttons return 2500, so a caller must also ask getMapLevel2500Four to tell the
     * four-way split from the plain sheet.
     */
    int getMapLevel() {
		if (jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		} else if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		} else if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		// Reached only when no map level button is selected. The case is logged and 2500 is
		// returned.
		ErrorLog.println("TINTxtToContour2Dialog::getMapLevel unknown");
		return 2500;
    }

    // 2500の4分割にする場合 true
    boolean getMapLevel2500Four() {
    	return jRadioButtonMapLevel02500Four.isSelected();
    }

    // 平面直角座標系番号
    int getCoordSystemNumber() {
    	// Converts the zero-based combo index to a system number, so index 0 gives 1. With no
    	// selection, getSelectedIndex returns -1 and this returns 0.
    	return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    String getSaveDxf() {
    	return jTextFieldSaveDxf.getText();
    }

    private JTextField jTextFieldSaveDxf = new JTextField();

    String getSaveShp() {
    	return jTextFieldSaveShp.getText();
    }

    private JPanel jPanelSaveShp = new JPanel();
    private JTextField jTextFieldSaveShp = new JTextField();
    private JButton jButtonSaveShp = new JButton();

    /**
     * ダイアログを画面中央に移動
     *
     * @param frame 親フレーム
     */
    void setLocationToCenter(JFrame frame) {
        // Places the dialog centred over the parent frame and then clamps it onto the screen. For
        // example, a frame at (100, 50) sized 800×600 with a 400×300 dialog gives (300, 200).
        Dimension cd = getSize(); // このダイアログのサイズ
        Dimension fd = frame.getSize(); // 親フレームのサイズ
        Dimension sd = this.getToolkit().getScreenSize(); // スクリーンのサイズ
        Point o = frame.getLocation();
        o.translate((fd.width - cd.width)/2, (fd.height - cd.height)/2);
        // The inner min keeps the right and bottom edges on screen, and the outer max wins when
        // the dialog is larger than the screen, pinning it to 0.
        o.x = Math.max(0, Math.min(o.x, sd.width - getSize().width));
        o.y = Math.max(0, Math.min(o.y, sd.height - getSize().height));
        this.setLocation(o.x, o.y);
    }

    //-----------------------------------------------------------------------
    // イベントハンドラ

    // OK
    private void processOk() {
    	// If validation fails, nothing is saved and the dialog stays open with isOK unchanged.
    	if (!checkValid()) {
    		return;
    	}
    	// The current values are written to the default initial file before isOK is set, so the
    	// next opening of this menu starts from them.
    	updateIni(false , null);
    	isOK = true;
    	dispose();
    }

    // キャンセル
    private void processCancel() {
    	isOK = false;
    	dispose();
    }

    // 初期化ファイルの保存
    private void processInitSave() {
    	// A null file skips the save. Otherwise the values go to the chosen file and the dialog
    	// stays open.
    	File file = DialogInit.getFileSave(menuName, this);
    	if (file != null) {
    		updateIni(false, file);
    	}
    }

    // 初期化ファイルを開く
    private void processInitOpen() {
    	File file = DialogInit.getFileOpen(menuName, this);
    	if (file != null) {
    		// Loading from a chosen file goes through the same read path as construction,
    		// including the updateEnabled refresh.
    		updateIni(true, file);
    	}
    }

    //-------------------------------------------------------------------
    // 以下スペーサー
    private JLabel jLabelSpace0 = new JLabel("");
    private JLabel jLabelSpace1 = new JLabel("");
    private JLabel jLabelSpace2 = new JLabel("");
}
