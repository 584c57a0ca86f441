/*
 * Collects the settings for building TIN and DEM output per map sheet in a modal dialog, grouped
 * into input, TIN/DEM and output sections. The constructor builds the layout, restores the last
 * stored settings through DialogInit and packs the dialog. A caller calls initialize, shows the
 * dialog, and after it closes reads isOK and then the getters. OK validates the fields, stores
 * them as the new default settings and disposes the dialog, while Cancel only disposes it. The
 * save and open buttons write or read the same set of keys to or from a file the user picks.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
 * 図郭別TIN・DEM保存 の ダイアログ
 */
class SHPCreateTinInsideSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null in this class; it is only passed to DialogInit alongside menuName.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Result read after the modal dialog closes: set true only by an OK that passes validation,
	 * and cleared by Cancel and by initialize.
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
	private final JTextField jTextFieldInputShpOrg = new JTextField();
	private final JButton jButtonInputShpOrg = new JButton("選択...");
	private final JPanel jPanelInputShpOrg = new JPanel();
	private final JTextField jTextFieldFieldNameElev = new JTextField();
	private final JPanel jPanelFieldNameElev = new JPanel();
	private final JTextField jTextFieldInputShpRegion = new JTextField();
	private final JButton jButtonInputShpRegion = new JButton("選択...");
	private final JPanel jPanelInputShpRegion = new JPanel();
	private final JTextField jTextFieldInputShpSheet = new JTextField();
	private final JButton jButtonInputShpSheet = new JButton("選択...");
	private final JPanel jPanelInputShpSheet = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldEdgeMaxLength = new JTextField();
	private final JPanel jPanelEdgeMaxLength = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JCheckBox jCheckBoxElevationShift = new JCheckBox("標高シフトモード（図郭内の近くの標高点で補正する）");
	private final JTextField jTextFieldElevationShift = new JTextField();
	private final JPanel jPanelElevationShift = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldOutputDemCsv = new JTextField();
	private final JButton jButtonOutputDemCsv = new JButton("選択...");
	private final JPanel jPanelOutputDemCsv = new JPanel();
	private final JTextField jTextFieldOutputTinTxt = new JTextField();
	private final JButton jButtonOutputTinTxt = new JButton("選択...");
	private final JPanel jPanelOutputTinTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param landFrame 親のフレーム
	 */
	SHPCreateTinInsideSheetDialog(String menuName, AppMediator appMediator, JFrame landFrame) {
		// The order matters: the widgets must exist before updateIni can restore their values, and
		// pack runs last so the size fits the restored text.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A failure while building the layout is only printed, and construction still goes on
			// to restore settings and pack.
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) blocks until OK or Cancel
		// disposes it.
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
				DialogHelp.processHelp("SHPCreateTinInsideSheetDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// There is one row each for the input, TIN/DEM and output sections, and each row gets an
		// equal share of the height.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelInputShpOrg.setLayout(new BorderLayout(0, 0));
		jPanelInputShpOrg.add(new JLabel("標高のシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelInputShpOrg.add(jTextFieldInputShpOrg, BorderLayout.CENTER);
		jPanelInputShpOrg.add(jButtonInputShpOrg, BorderLayout.EAST);
		jButtonInputShpOrg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is false here, where the label asks for a folder, and true
				// for the region and sheet pickers, which ask for a file.
				DialogOpen.selectOpenShp(false, jTextFieldInputShpOrg, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldNameElev.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameElev.add(new JLabel("標高のフィールド名（カンマ区切り、空白の場合はZ座標） "), BorderLayout.WEST);
		jPanelFieldNameElev.add(jTextFieldFieldNameElev, BorderLayout.CENTER);
		jPanelInputShpRegion.setLayout(new BorderLayout(0, 0));
		jPanelInputShpRegion.add(new JLabel("範囲のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelInputShpRegion.add(jTextFieldInputShpRegion, BorderLayout.CENTER);
		jPanelInputShpRegion.add(jButtonInputShpRegion, BorderLayout.EAST);
		jButtonInputShpRegion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldInputShpRegion, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputShpSheet.setLayout(new BorderLayout(0, 0));
		jPanelInputShpSheet.add(new JLabel("図郭のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelInputShpSheet.add(jTextFieldInputShpSheet, BorderLayout.CENTER);
		jPanelInputShpSheet.add(jButtonInputShpSheet, BorderLayout.EAST);
		jButtonInputShpSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldInputShpSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelInputShpOrg);
		jPanelSection0.add(jPanelFieldNameElev);
		jPanelSection0.add(jPanelInputShpRegion);
		jPanelSection0.add(jPanelInputShpSheet);
		jPanelCenter.add(jPanelSection0);
		jPanelEdgeMaxLength.setLayout(new BorderLayout(0, 0));
		jPanelEdgeMaxLength.add(new JLabel("三角形の辺の最大長(m) "), BorderLayout.WEST);
		jPanelEdgeMaxLength.add(jTextFieldEdgeMaxLength, BorderLayout.CENTER);
		// This and the other numeric defaults below are set before the constructor restores saved
		// settings, so a restored value can replace them.
		jTextFieldEdgeMaxLength.setText("100.0");
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("DEMの間隔(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1.0");
		jPanelElevationShift.setLayout(new BorderLayout(0, 0));
		jPanelElevationShift.add(new JLabel("近くの標高点を検索する距離(m) "), BorderLayout.WEST);
		jPanelElevationShift.add(jTextFieldElevationShift, BorderLayout.CENTER);
		jTextFieldElevationShift.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "TIN・DEM", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelEdgeMaxLength);
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jCheckBoxElevationShift);
		jPanelSection1.add(jPanelElevationShift);
		jPanelCenter.add(jPanelSection1);
		jPanelOutputDemCsv.setLayout(new BorderLayout(0, 0));
		jPanelOutputDemCsv.add(new JLabel("DEM(.csv)の保存フォルダ "), BorderLayout.WEST);
		jPanelOutputDemCsv.add(jTextFieldOutputDemCsv, BorderLayout.CENTER);
		jPanelOutputDemCsv.add(jButtonOutputDemCsv, BorderLayout.EAST);
		jButtonOutputDemCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldOutputDemCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOutputTinTxt.add(new JLabel("TIN(.txt)の保存フォルダ（省略可） "), BorderLayout.WEST);
		jPanelOutputTinTxt.add(jTextFieldOutputTinTxt, BorderLayout.CENTER);
		jPanelOutputTinTxt.add(jButtonOutputTinTxt, BorderLayout.EAST);
		jButtonOutputTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldOutputTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelOutputDemCsv);
		jPanelSection2.add(jPanelOutputTinTxt);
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
		// A single DialogInit carries the values in both directions. When reading, the file is
		// loaded first so that each later call can copy stored values into the widgets. When
		// writing, each call records a widget value, and the file is saved only after all ten keys
		// are recorded. A null file means DialogInit's default settings file; a chosen file is
		// addressed by its absolute path, and the app's land report is passed along.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the widget's field name, so a renamed key no longer matches values saved
		// under the old one.
		dialogInit.updateIni(jTextFieldInputShpOrg, "jTextFieldInputShpOrg", isRead);
		dialogInit.updateIni(jTextFieldFieldNameElev, "jTextFieldFieldNameElev", isRead);
		dialogInit.updateIni(jTextFieldInputShpRegion, "jTextFieldInputShpRegion", isRead);
		dialogInit.updateIni(jTextFieldInputShpSheet, "jTextFieldInputShpSheet", isRead);
		dialogInit.updateIni(jTextFieldEdgeMaxLength, "jTextFieldEdgeMaxLength", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jCheckBoxElevationShift, "jCheckBoxElevationShift", isRead);
		dialogInit.updateIni(jTextFieldElevationShift, "jTextFieldElevationShift", isRead);
		dialogInit.updateIni(jTextFieldOutputDemCsv, "jTextFieldOutputDemCsv", isRead);
		dialogInit.updateIni(jTextFieldOutputTinTxt, "jTextFieldOutputTinTxt", isRead);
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
		// Only the flag is reset, and the fields keep whatever they held at the last use.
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
	 * 標高のシェープファイルのフォルダ
	 * @return String
	 */
	String getInputShpOrg() {
		return jTextFieldInputShpOrg.getText();
	}

	/**
	 * 標高のフィールド名（カンマ区切り、空白の場合はZ座標）
	 * @return String
	 */
	String getFieldNameElev() {
		return jTextFieldFieldNameElev.getText();
	}

	/**
	 * 範囲のポリゴンのシェープファイル
	 * @return String
	 */
	String getInputShpRegion() {
		return jTextFieldInputShpRegion.getText();
	}

	/**
	 * 図郭のポリゴンのシェープファイル
	 * @return String
	 */
	String getInputShpSheet() {
		return jTextFieldInputShpSheet.getText();
	}

	/**
	 * 三角形の辺の最大長(m)
	 * @return double
	 */
	double getEdgeMaxLength() {
		// The numeric getters parse the current text on each call. Their values are only known to
		// be positive after OK has passed checkValid.
		return StringUtil.parseDouble(jTextFieldEdgeMaxLength.getText());
	}

	/**
	 * DEMの間隔(m)
	 * @return double
	 */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 標高シフトモード（図郭内の近くの標高点で補正する） の場合true
	 * @return boolean
	 */
	boolean isElevationShift() {
		return jCheckBoxElevationShift.isSelected();
	}

	/**
	 * 近くの標高点を検索する距離(m)
	 * @return double
	 */
	double getElevationShift() {
		return StringUtil.parseDouble(jTextFieldElevationShift.getText());
	}

	/**
	 * DEM(.csv)の保存フォルダ
	 * @return String
	 */
	String getOutputDemCsv() {
		return jTextFieldOutputDemCsv.getText();
	}

	/**
	 * TIN(.txt)の保存フォルダ（省略可）
	 * @return String
	 */
	String getOutputTinTxt() {
		return jTextFieldOutputTinTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in this order and stop at the first failure, so only one warning appears
		// at a time. The elevation field names and the TIN output folder are never checked, so
		// either may be blank. The shift search distance must be positive even when the shift
		// checkbox is off.
		if (!SwingUtil.checkString(menuName, "標高のシェープファイルのフォルダ", jTextFieldInputShpOrg)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲のポリゴンのシェープファイル", jTextFieldInputShpRegion)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図郭のポリゴンのシェープファイル", jTextFieldInputShpSheet)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "三角形の辺の最大長(m)", jTextFieldEdgeMaxLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "DEMの間隔(m)", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "近くの標高点を検索する距離(m)", jTextFieldElevationShift)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DEM(.csv)の保存フォルダ", jTextFieldOutputDemCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent and then clamps it to the screen. For example, a parent
		// at (100, 50) of size 800x600 and a dialog of 400x300 gives (100 + 200, 50 + 150) = (300,
		// 200), which stays as is on a 1920x1080 screen. If the dialog is wider than the screen,
		// the min term turns negative and max pins x to 0.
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
		if (!checkValid()) {
			return;
		}
		// Settings are stored as defaults only after validation passes, and before isOK is set and
		// the dialog disposed, so the next construction restores the values that were accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is stored on cancel, so edits made since the dialog opened are not kept as
		// defaults.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means no file was chosen, and the settings are left untouched.
		File file = DialogInit.getFileSave(menuName, this);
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
			// Reading a file replaces the field values with the stored ones, but the dialog is not
			// repacked.
			updateIni(true, file);
		}
	}
}
