/*
 * Collects the options for converting DM data into shapefiles: a DM folder, a conversion-settings
 * CSV and an output folder. It also offers two optional features: adding the sheet outline as an
 * element under a given class code, and writing 3D shapes with a fixed Z for vertices that have no
 * elevation. Each option's checkbox enables or disables its label and field through updateEnabled,
 * which also runs after settings are read so the loaded ticks and fields agree. The constructor
 * builds the layout, loads the default settings and packs; the caller shows the modal dialog and
 * reads isOK and the getters once it closes.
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DMからシェープファイルへ変換1 の ダイアログ
 */
class DMToShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set only by a successful OK and cleared by cancel and by initialize, so the caller can tell
	 * how the modal dialog ended.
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
	private final JTextField jTextFieldFolderDm = new JTextField();
	private final JButton jButtonFolderDm = new JButton("選択...");
	private final JPanel jPanelFolderDm = new JPanel();
	private final JLabel jLabelFolderDm = new JLabel("DMフォルダ ");
	private final JTextField jTextFieldFileCsv = new JTextField();
	private final JButton jButtonFileCsv = new JButton("選択...");
	private final JPanel jPanelFileCsv = new JPanel();
	private final JLabel jLabelFileCsv = new JLabel("変換設定CSVファイル ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * While this is unticked, the class code field is disabled and checkValid skips it.
	 */
	private final JCheckBox jCheckBoxAddSheet = new JCheckBox("図郭を要素として追加する");
	private final JTextField jTextFieldAddSheet = new JTextField();
	private final JPanel jPanelAddSheet = new JPanel();
	private final JLabel jLabelAddSheet = new JLabel("分類コード ");
	private final JPanel jPanelAddSheetValue = new JPanel();
	private final JCheckBox jCheckBoxTo3DShape = new JCheckBox("3次元のシェープファイル");
	private final JTextField jTextFieldTo3DShape = new JTextField();
	private final JPanel jPanelTo3DShape = new JPanel();
	private final JLabel jLabelTo3DShape = new JLabel("標高値のない頂点のZ ");
	private final JPanel jPanelTo3DShapeValue = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldFolderShp = new JTextField();
	private final JButton jButtonFolderShp = new JButton("選択...");
	private final JPanel jPanelFolderShp = new JPanel();
	private final JLabel jLabelFolderShp = new JLabel("シェープファイル出力フォルダ ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMToShp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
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
				DialogHelp.processHelp("DMToShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One listener serves both checkboxes, so any tick change re-runs updateEnabled for both
		// options.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxAddSheet.addActionListener(listenerEnabled);
		jCheckBoxTo3DShape.addActionListener(listenerEnabled);
		jPanelFolderDm.setLayout(new BorderLayout(0, 0));
		jPanelFolderDm.add(jLabelFolderDm, BorderLayout.WEST);
		jPanelFolderDm.add(jTextFieldFolderDm, BorderLayout.CENTER);
		jPanelFolderDm.add(jButtonFolderDm, BorderLayout.EAST);
		jButtonFolderDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldFolderDm, appMediator.getLandFrame());
			}
		});
		jPanelFileCsv.setLayout(new BorderLayout(0, 0));
		jPanelFileCsv.add(jLabelFileCsv, BorderLayout.WEST);
		jPanelFileCsv.add(jTextFieldFileCsv, BorderLayout.CENTER);
		jPanelFileCsv.add(jButtonFileCsv, BorderLayout.EAST);
		jButtonFileCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFileCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderDm);
		jPanelSection0.add(jPanelFileCsv);
		// The checkbox sits west, the label in the centre and the value panel east; an east
		// component keeps its preferred width, so the field stays at the 8 columns set below and
		// the label takes the slack.
		jPanelAddSheet.setLayout(new BorderLayout(0, 0));
		jPanelAddSheet.add(jCheckBoxAddSheet, BorderLayout.WEST);
		jPanelAddSheet.add(jLabelAddSheet, BorderLayout.CENTER);
		jPanelAddSheetValue.setLayout(new BorderLayout(0, 0));
		jPanelAddSheetValue.add(jTextFieldAddSheet, BorderLayout.CENTER);
		jPanelAddSheet.add(jPanelAddSheetValue, BorderLayout.EAST);
		jTextFieldAddSheet.setColumns(8);
		jTextFieldAddSheet.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTo3DShape.setLayout(new BorderLayout(0, 0));
		jPanelTo3DShape.add(jCheckBoxTo3DShape, BorderLayout.WEST);
		jPanelTo3DShape.add(jLabelTo3DShape, BorderLayout.CENTER);
		jPanelTo3DShapeValue.setLayout(new BorderLayout(0, 0));
		jPanelTo3DShapeValue.add(jTextFieldTo3DShape, BorderLayout.CENTER);
		jPanelTo3DShape.add(jPanelTo3DShapeValue, BorderLayout.EAST);
		jTextFieldTo3DShape.setColumns(8);
		// 0.0 is in place before the constructor reads settings, so a stored value is applied
		// after it.
		jTextFieldTo3DShape.setText("0.0");
		jTextFieldTo3DShape.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelAddSheet);
		jPanelSection1.add(jPanelTo3DShape);
		jPanelFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelFolderShp.add(jLabelFolderShp, BorderLayout.WEST);
		jPanelFolderShp.add(jTextFieldFolderShp, BorderLayout.CENTER);
		jPanelFolderShp.add(jButtonFolderShp, BorderLayout.EAST);
		jButtonFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldFolderShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelFolderShp);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's height at its preferred height stops the vertical BoxLayout from
		// stretching it; the width may still grow, and the glue added last takes the spare height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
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
		// One DialogInit serves both directions. When reading, the file is loaded first and the
		// key calls below then fill the components; when writing, the key calls collect the values
		// and the file is saved last. A null file means the default settings file; otherwise the
		// chosen path is used and the land report is passed along.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderDm, "jTextFieldFolderDm", isRead);
		dialogInit.updateIni(jTextFieldFileCsv, "jTextFieldFileCsv", isRead);
		// Checkbox states are stored next to their value fields, so a reload restores both and the
		// later updateEnabled call then matches each field to its tick.
		dialogInit.updateIni(jCheckBoxAddSheet, "jCheckBoxAddSheet", isRead);
		dialogInit.updateIni(jTextFieldAddSheet, "jTextFieldAddSheet", isRead);
		dialogInit.updateIni(jCheckBoxTo3DShape, "jCheckBoxTo3DShape", isRead);
		dialogInit.updateIni(jTextFieldTo3DShape, "jTextFieldTo3DShape", isRead);
		dialogInit.updateIni(jTextFieldFolderShp, "jTextFieldFolderShp", isRead);
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// Each label and field follows its checkbox: unticking disables them but keeps their text,
		// and updateIni still saves that text because it does not look at the ticks.
		jTextFieldAddSheet.setEnabled(jCheckBoxAddSheet.isSelected());
		jLabelAddSheet.setEnabled(jCheckBoxAddSheet.isSelected());
		jTextFieldTo3DShape.setEnabled(jCheckBoxTo3DShape.isSelected());
		jLabelTo3DShape.setEnabled(jCheckBoxTo3DShape.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Clearing the flag keeps a reused dialog from reporting the OK of an earlier showing, and
		// re-running updateEnabled brings the fields in line with the current ticks.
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
	String getFolderDm() {
		return jTextFieldFolderDm.getText();
	}

	/**
	 * 変換設定CSVファイル
	 * @return String
	 */
	String getFileCsv() {
		return jTextFieldFileCsv.getText();
	}

	/**
	 * 図郭を要素として追加する の場合true
	 * @return boolean
	 */
	boolean isAddSheet() {
		return jCheckBoxAddSheet.isSelected();
	}

	/**
	 * 図郭を要素として追加する 分類コード
	 * @return int
	 */
	int getAddSheet() {
		// Parses the field whether or not the box is ticked, so the value only means something
		// together with isAddSheet; checkValid tests it with checkPositiveInt only when ticked.
		return StringUtil.parseInt(jTextFieldAddSheet.getText());
	}

	/**
	 * 3次元のシェープファイル の場合true
	 * @return boolean
	 */
	boolean isTo3DShape() {
		return jCheckBoxTo3DShape.isSelected();
	}

	/**
	 * 3次元のシェープファイル 標高値のない頂点のZ
	 * @return double
	 */
	double getTo3DShape() {
		// Parses the field whether or not the box is ticked, so the value only means something
		// together with isTo3DShape; checkValid tests it as a double only when ticked.
		return StringUtil.parseDouble(jTextFieldTo3DShape.getText());
	}

	/**
	 * シェープファイル出力フォルダ
	 * @return String
	 */
	String getFolderShp() {
		return jTextFieldFolderShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order: DM folder, CSV, each option only when ticked, then the output
		// folder. The first failure stops the check once SwingUtil has shown its warning.
		if (!SwingUtil.checkString(menuName, "DMフォルダ", jTextFieldFolderDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "変換設定CSVファイル", jTextFieldFileCsv)) {
			return false;
		}
		// An unticked option skips validation even if its field holds text that would not parse.
		if (jCheckBoxAddSheet.isSelected() && !SwingUtil.checkPositiveInt(menuName, "図郭を要素として追加する 分類コード", jTextFieldAddSheet, false)) {
			return false;
		}
		if (jCheckBoxTo3DShape.isSelected() && !SwingUtil.checkDouble(menuName, "3次元のシェープファイル 標高値のない頂点のZ", jTextFieldTo3DShape)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイル出力フォルダ", jTextFieldFolderShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// The offsets use integer halves and go negative when the dialog is larger than the
		// parent. For example, a parent at (-50, 20) sized 600 by 500 and a dialog of 700 by 300
		// give offsets (-50, 100) and a point of (-100, 120); on a 1920 by 1080 screen, x clamps
		// to 0 and y stays 120.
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
		// Settings reach the default file only once validation passes; a failed check returns with
		// the dialog still open and nothing written.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so the next constructor call loads whatever was last saved.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// A null file means the chooser was dismissed, and then nothing is saved.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Reading from the chosen file refreshes every field and checkbox and then re-runs
			// updateEnabled, while the dialog stays open.
			updateIni(true, file);
		}
	}
}
