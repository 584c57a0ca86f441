/*
 * Modal dialog that collects the inputs for a route network check. These are a DM folder, a route
 * CSV, CSV files listing route and stop class codes, an endpoint tolerance in metres, a show-DM
 * flag and a CSV output folder. The constructor builds the widgets and loads saved settings with
 * updateIni(true, null). OK validates, saves to the default store, sets isOK and disposes, while
 * Cancel only clears isOK. The getters are read after the dialog closes, and the two class-code
 * getters read their CSV files at the time of the call.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 路線ネットワークチェック の ダイアログ
 */
class DMRouteNetworkDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;

	/**
	 * Becomes true only after a valid OK press; Cancel and initialize set it to false.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Holds the DM folder path as typed or chosen; getDmFolder returns this text unchanged.
	 */
	private final JTextField jTextFieldDmFolder = new JTextField();
	private final JButton jButtonDmFolder = new JButton("選択...");
	private final JPanel jPanelDmFolder = new JPanel();
	private final JLabel jLabelDmFolder = new JLabel("DMフォルダ ");
	private final JTextField jTextFieldRouteCsv = new JTextField();
	private final JButton jButtonRouteCsv = new JButton("選択...");
	private final JPanel jPanelRouteCsv = new JPanel();
	private final JLabel jLabelRouteCsv = new JLabel("路線のCSVファイル ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Path of a CSV listing route class codes; getRouteCode reads it, and checkValid requires it
	 * to be filled.
	 */
	private final JTextField jTextFieldRouteCode = new JTextField();
	private final JButton jButtonRouteCode = new JButton("選択...");
	private final JPanel jPanelRouteCode = new JPanel();
	private final JLabel jLabelRouteCode = new JLabel("路線の分類コード(CSV) ");
	/**
	 * Path of a CSV listing stop class codes; it may be left empty, in which case getStopCode
	 * returns 0.
	 */
	private final JTextField jTextFieldStopCode = new JTextField();
	private final JButton jButtonStopCode = new JButton("選択...");
	private final JPanel jPanelStopCode = new JPanel();
	private final JLabel jLabelStopCode = new JLabel("車止めの分類コード(CSV) (空白可) ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Tolerance text, parsed on each call by getDistance.
	 */
	private final JTextField jTextFieldDistance = new JTextField();
	private final JPanel jPanelDistance = new JPanel();
	private final JLabel jLabelDistance = new JLabel("端点の許容距離 ");
	private final JCheckBox jCheckBoxShowDm = new JCheckBox("DMを表示する");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldCsvFolder = new JTextField();
	private final JButton jButtonCsvFolder = new JButton("選択...");
	private final JPanel jPanelCsvFolder = new JPanel();
	private final JLabel jLabelCsvFolder = new JLabel("CSV出力フォルダ ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	DMRouteNetworkDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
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
				DialogHelp.processHelp("DMRouteNetworkDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelDmFolder.setLayout(new BorderLayout(0, 0));
		jPanelDmFolder.add(jLabelDmFolder, BorderLayout.WEST);
		jPanelDmFolder.add(jTextFieldDmFolder, BorderLayout.CENTER);
		jPanelDmFolder.add(jButtonDmFolder, BorderLayout.EAST);
		jButtonDmFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each Select button hands its own text field to a chooser helper; the getters
				// later read only the field text, so typed and chosen paths are treated alike.
				DialogOpen.selectOpenDm(false, jTextFieldDmFolder, DMRouteNetworkDialog.this);
			}
		});
		jPanelRouteCsv.setLayout(new BorderLayout(0, 0));
		jPanelRouteCsv.add(jLabelRouteCsv, BorderLayout.WEST);
		jPanelRouteCsv.add(jTextFieldRouteCsv, BorderLayout.CENTER);
		jPanelRouteCsv.add(jButtonRouteCsv, BorderLayout.EAST);
		jButtonRouteCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldRouteCsv, 0, DMRouteNetworkDialog.this);
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// The grid has two rows to match the two panels added below; a third panel would need the
		// row count raised.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelDmFolder);
		jPanelSection0.add(jPanelRouteCsv);
		jPanelRouteCode.setLayout(new BorderLayout(0, 0));
		jPanelRouteCode.add(jLabelRouteCode, BorderLayout.WEST);
		jPanelRouteCode.add(jTextFieldRouteCode, BorderLayout.CENTER);
		jPanelRouteCode.add(jButtonRouteCode, BorderLayout.EAST);
		jButtonRouteCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldRouteCode, 0, DMRouteNetworkDialog.this);
			}
		});
		jPanelStopCode.setLayout(new BorderLayout(0, 0));
		jPanelStopCode.add(jLabelStopCode, BorderLayout.WEST);
		jPanelStopCode.add(jTextFieldStopCode, BorderLayout.CENTER);
		jPanelStopCode.add(jButtonStopCode, BorderLayout.EAST);
		jButtonStopCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldStopCode, 0, DMRouteNetworkDialog.this);
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelRouteCode);
		jPanelSection1.add(jPanelStopCode);
		jPanelDistance.setLayout(new BorderLayout(0, 0));
		jPanelDistance.add(jLabelDistance, BorderLayout.WEST);
		jPanelDistance.add(jTextFieldDistance, BorderLayout.CENTER);
		// The unit label shows the tolerance is in metres.
		jPanelDistance.add(new JLabel(" m"), BorderLayout.EAST);
		// Default tolerance, which stays in effect unless updateIni(true, null) in the constructor
		// loads a saved value.
		jTextFieldDistance.setText("0.1");
		jTextFieldDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelDistance);
		jPanelSection2.add(jCheckBoxShowDm);
		jPanelCsvFolder.setLayout(new BorderLayout(0, 0));
		jPanelCsvFolder.add(jLabelCsvFolder, BorderLayout.WEST);
		jPanelCsvFolder.add(jTextFieldCsvFolder, BorderLayout.CENTER);
		jPanelCsvFolder.add(jButtonCsvFolder, BorderLayout.EAST);
		jButtonCsvFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output folder goes through the save-side chooser, unlike the input paths
				// above.
				DialogSave.selectSaveCsv(false, jTextFieldCsvFolder, 0, DMRouteNetworkDialog.this);
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelCsvFolder);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's maximum height is capped at its preferred height so BoxLayout does not
		// stretch it; the glue below takes the rest.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Each dialogInit.updateIni call copies between a named key and a widget in the direction
		// set by isRead, so the key strings must stay as they are for saved settings to load.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Files chosen through Open or Save are given a new SimpleReport that this dialog
				// does not keep.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		dialogInit.updateIni(jTextFieldDmFolder, "jTextFieldDmFolder", isRead);
		dialogInit.updateIni(jTextFieldRouteCsv, "jTextFieldRouteCsv", isRead);
		dialogInit.updateIni(jTextFieldRouteCode, "jTextFieldRouteCode", isRead);
		dialogInit.updateIni(jTextFieldStopCode, "jTextFieldStopCode", isRead);
		dialogInit.updateIni(jTextFieldDistance, "jTextFieldDistance", isRead);
		dialogInit.updateIni(jCheckBoxShowDm, "jCheckBoxShowDm", isRead);
		dialogInit.updateIni(jTextFieldCsvFolder, "jTextFieldCsvFolder", isRead);
		// On read, enablement is refreshed; on write, the store is saved only after every widget
		// has been copied into it.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Clears isOK so that an earlier OK is not taken as the answer when the dialog is shown
		// again.
		isOK = false;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * DMフォルダ
	 * @return String
	 */
	String getDmFolder() {
		// Returns the raw field text, which checkValid examines only when OK is pressed.
		return jTextFieldDmFolder.getText();
	}

	/**
	 * 路線のCSVファイル
	 * @return String
	 */
	String getRouteCsv() {
		return jTextFieldRouteCsv.getText();
	}

	/**
	 * 端点の許容距離
	 * @return double
	 */
	double getDistance() {
		// Parsed from the text on each call; the positive-number check on this field runs only on
		// OK.
		return StringUtil.parseDouble(jTextFieldDistance.getText());
	}

	/**
	 * DMを表示する の場合true
	 * @return boolean
	 */
	boolean isShowDm() {
		return jCheckBoxShowDm.isSelected();
	}

	/**
	 * CSV出力フォルダ
	 * @return String
	 */
	String getCsvFolder() {
		return jTextFieldCsvFolder.getText();
	}

	/**
	 * 設定をレポートに出力する
	 * @param reportable レポート出力先
	 */
	void report(Reportable reportable) {
		// Lines follow the dialog layout: the menu name in brackets, then each section title
		// followed by indented "label = value" lines, with the checkbox line formatted by
		// SwingUtil.report.
		reportable.report(Reportable.REPORT, "[" + menuName + "]");
		reportable.report(Reportable.REPORT, titledBorder0.getTitle());
		reportable.report(Reportable.REPORT, " DMフォルダ = " + jTextFieldDmFolder.getText());
		reportable.report(Reportable.REPORT, " 路線のCSVファイル = " + jTextFieldRouteCsv.getText());
		reportable.report(Reportable.REPORT, titledBorder1.getTitle());
		reportable.report(Reportable.REPORT, " 路線の分類コード(CSV) = " + jTextFieldRouteCode.getText());
		reportable.report(Reportable.REPORT, " 車止めの分類コード(CSV) (空白可) = " + jTextFieldStopCode.getText());
		reportable.report(Reportable.REPORT, titledBorder2.getTitle());
		reportable.report(Reportable.REPORT, " 端点の許容距離 = " + jTextFieldDistance.getText());
		SwingUtil.report(jCheckBoxShowDm, reportable);
		reportable.report(Reportable.REPORT, titledBorder3.getTitle());
		reportable.report(Reportable.REPORT, " CSV出力フォルダ = " + jTextFieldCsvFolder.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and stop at the first failure, which SwingUtil reports under
		// menuName. The stop-code field is not checked because it may be empty, and the tolerance
		// must pass the positive-number check.
		if (!SwingUtil.checkString(menuName, "DMフォルダ", jTextFieldDmFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "路線のCSVファイル", jTextFieldRouteCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "路線の分類コード", jTextFieldRouteCode)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "端点の許容距離", jTextFieldDistance)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSV出力フォルダ", jTextFieldCsvFolder)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent and then clamps to the screen. For a parent at y=50 with height
		// 600 and a dialog of height 300, y = 50 + (600 - 300) / 2 = 200, which stays 200 on a
		// 768-pixel screen because 200 < 768 - 300.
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
		// Invalid input keeps the dialog open with isOK unchanged; valid input is saved before
		// isOK is set and the dialog closes.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// With no file chosen (null) nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// With no file chosen (null) the fields keep their current values.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 路線の分類コード (CSVファイルで選択された分類コード、添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @param reportable レポート出力先
	 * @return 選択された分類コードの数 (ファイルの指定がない場合0)
	 */
	int getRouteCode(boolean[] selected, Reportable reportable) {
		// An empty path means no route code list, so 0 is returned and selected is left untouched.
		// Otherwise the file is read at this call, so its current contents are used rather than
		// those present when OK was pressed.
		String fileName = jTextFieldRouteCode.getText();
		if (fileName == null || fileName.length() == 0) {
			return 0;
		}
		return ElemSelectTable.readCsv(new File(fileName), selected, reportable);
	}
	/**
	 * 車止めの分類コード (CSVファイルで選択された分類コード、添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @param reportable レポート出力先
	 * @return 選択された分類コードの数 (ファイルの指定がない場合0)
	 */
	int getStopCode(boolean[] selected, Reportable reportable) {
		// Same steps as getRouteCode for the optional stop-code file; leaving the field empty is
		// how no stop codes are used.
		String fileName = jTextFieldStopCode.getText();
		if (fileName == null || fileName.length() == 0) {
			return 0;
		}
		return ElemSelectTable.readCsv(new File(fileName), selected, reportable);
	}
}
