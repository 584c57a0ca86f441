/*
 * Modal Swing dialog that collects the inputs for one batch menu item: whether the input is a file
 * or a folder, the check-result CSV, a folder of DEM text files, and an output point shapefile
 * path. The constructor builds the layout in jbInit and then loads saved values into the fields
 * through updateIni(true, ...). A caller resets isOK with initialize, shows the dialog, and after
 * it closes reads isOK and the getters. OK validates, writes the fields to the default settings
 * location and closes. The two settings buttons save to or load from a settings file the user
 * picks.
 */
package ixdefen.main.csv;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 *
 * 「検査処理」ダイアログ
 *
 *
 */
class CSVCsvToPointShp3Dialog extends JDialog {

private static final long serialVersionUID = 1L;
private String menuName;
private String classNameAction;
private AppMediator appMediator;
/**
 * Set true only in processButtonOk, after validation and saving succeed; cancel and initialize set
 * it false, so initialize must run before each showing.
 */
private boolean isOK;
/**
 * Holds the input CSV path; it is the only field that checkValid requires to be filled.
 */
private final JTextField	jTextFieldOpenCsvCheckList = new JTextField();

private final JPanel	jPanelCenter = new JPanel();
private final JPanel	jPanelSouth = new JPanel();
private final JButton jButtonOK = new JButton();
private final JButton jButtonCancel = new JButton();
private final JPanel jPanelOpenCsvCheckList = new JPanel();
private final JButton jButtonOpenCsvCheckList = new JButton();
private final BorderLayout bl_jPanelOpenCsvCheckList = new BorderLayout();
/**
 * Grouping makes the two radio buttons mutually exclusive; File is selected by default at 157
 * until saved settings override it.
 */
private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
private final JButton jButtonInitSave = new JButton();
private final JButton jButtonInitOpen = new JButton();
private final JPanel jPanelFileOrFolder = new JPanel();
private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
private final JButton	jButtonHelp = new JButton();
private final JPanel jPanelSaveShpPoint = new JPanel();
private final JTextField jTextFieldSaveShpPoint = new JTextField();
private final JButton jButtonSaveShpPoint = new JButton();
/**
 * Blank labels take up grid rows so the input and output panels are spaced apart.
 */
private final JLabel jLabelSpace0 = new JLabel("");
private final JLabel jLabelSpace1 = new JLabel("");
private final JPanel jPanelOpenTxtDem = new JPanel();
private final JTextField jTextFieldOpenTxtDem = new JTextField();
private final JButton jButtonOpenTxtDem = new JButton();

/**
 * コンストラクター。
 * @param titleMenu メニュー項目名（「」なしのタイトル用）
 * @param classNameAction メニュー項目名のクラス名
 * @param fileInit 設定ファイル（nullのときは、規定の場所）
 * @param appMediator アプリケーション連絡用
 */
CSVCsvToPointShp3Dialog(String titleMenu, String classNameAction, File fileInit, AppMediator appMediator) {
	super();
	this.setTitle(titleMenu + " --- " + "「バッチ処理(複数メニュー指定)」対応");
	this.menuName = titleMenu;
	this.classNameAction = classNameAction;
	this.appMediator = appMediator;
	// Exceptions from jbInit are printed and construction continues, so settings are still loaded
	// into whatever components were set up.
	try {
		jbInit();
	} catch(Exception e) {
		e.printStackTrace();
	}

	// 組合せボックスの初期化
	initComboBox1();

	// 設定ファイルの読み込み／更新
	updateIni(true, fileInit);
	}

/**
 * コンポーネントと変数の初期化。
 * @throws Exception
 */
private void jbInit() throws Exception {
	jButtonOK.setText("OK");
	jButtonOK.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			processButtonOk();
			}
		}
	);
	jButtonCancel.setText("キャンセル");
	jButtonCancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			processButtonCancel();
			}
		}
	);
	// Modal, so a caller's setVisible(true) blocks until processButtonOk or processButtonCancel
	// disposes the dialog, after which isOK is meaningful.
	this.setModal(true);

	jButtonInitSave.setText("設定を保存");
	jButtonInitSave.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			processButtonInitSave();
			}
		}
	);
	jButtonInitOpen.setText("設定を開く");
	jButtonInitOpen.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			processButtonInitOpen();
			}
		}
	);

	jTextFieldOpenCsvCheckList.setHorizontalAlignment(SwingConstants.LEFT);

	jPanelOpenCsvCheckList.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"検査結果のCSVファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelOpenCsvCheckList.setLayout(bl_jPanelOpenCsvCheckList);
	jButtonOpenCsvCheckList.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Passes the current file-or-folder choice, so the chooser's mode follows the radio
			// buttons at the moment of the click.
			DialogOpen.selectOpenCsv(
				jRadioButtonFileOrFolderFile.isSelected(),
				jTextFieldOpenCsvCheckList, 0,
				appMediator.getLandFrame());
			}
		}
	);
	// Six rows in add order: radio panel, CSV panel, spacer, DEM panel, spacer, output panel;
	// adding a panel means changing this count.
	jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

	jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelFileOrFolder);
	// Zero rows with two columns puts the two radio buttons side by side on one row.
	jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
	buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
	jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateEnabled();
			}
		}
	);
	jRadioButtonFileOrFolderFile.setSelected(true);
	jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
	buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
	jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateEnabled();
			}
		}
	);
	jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

	jButtonOpenCsvCheckList.setText("選択...");
	jPanelOpenCsvCheckList.add(jTextFieldOpenCsvCheckList, BorderLayout.CENTER);
	jPanelOpenCsvCheckList.add(jButtonOpenCsvCheckList, BorderLayout.EAST);
	jPanelCenter.add(jPanelOpenCsvCheckList);

	jPanelCenter.add(jLabelSpace0);

	jPanelOpenTxtDem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"検査対象のDEMのTXTファイル（入力フォルダ）　*_0.5g.txt等", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelOpenTxtDem);
	jPanelOpenTxtDem.setLayout(new BorderLayout());
	jTextFieldOpenTxtDem.setHorizontalAlignment(SwingConstants.LEFT);
	jPanelOpenTxtDem.add(jTextFieldOpenTxtDem, BorderLayout.CENTER);
	jButtonOpenTxtDem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Passes a fixed false instead of the radio choice, so the DEM chooser's mode does not
			// follow the file-or-folder selection.
			DialogOpen.selectOpenCsv(
				false,
				jTextFieldOpenTxtDem, 0,
				appMediator.getLandFrame());
			}
		}
	);
	jButtonOpenTxtDem.setText("選択...");
	jPanelOpenTxtDem.add(jButtonOpenTxtDem, BorderLayout.EAST);

	jPanelCenter.add(jLabelSpace1);

	jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ポイントのシェープファイル(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelSaveShpPoint);
	jPanelSaveShpPoint.setLayout(new BorderLayout());
	jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);
	jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
	jButtonSaveShpPoint.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The output chooser uses the same radio choice as the CSV input, so switching to
			// folder mode changes how both are chosen.
			DialogSave.selectSaveShp(
				jRadioButtonFileOrFolderFile.isSelected(),
				jTextFieldSaveShpPoint, 0,
				appMediator.getLandFrame());
			}
		}
	);
	jButtonSaveShpPoint.setText("選択...");
	jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);

	jPanelSouth.add(jButtonOK, null);
	jPanelSouth.add(jButtonCancel, null);
	jPanelSouth.add(jButtonInitSave, null);
	jPanelSouth.add(jButtonInitOpen, null);

	getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

	jButtonHelp.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Help is looked up by this literal string, so renaming the class does not change
			// which help page opens.
			DialogHelp.processHelp("CSVCsvToPointShp3Dialog");
			}
		}
	);
	jButtonHelp.setText("ヘルプ");
	jPanelSouth.add(jButtonHelp);
	}

private void initComboBox1() {
	}

/**
 * ダイアログ、あるいはパネルに設定ファイルを反映する。
 * @param isRead trueの時に、設定ファイルを読み込んで反映する。falseの時は、設定ファイルに出力する。
 * @param fileInit 設定ファイル（default：null）。nullのときは、規定の場所。
 */
void updateIni(boolean isRead, File fileInit) {
	// A fresh DialogInit is built on each call, keyed by menu name and action class name, so
	// settings are stored per menu item.
	DialogInit dialogInit = new DialogInit(menuName, classNameAction);
	// Reading happens before the component updates so that loaded values flow into the fields;
	// when writing, the file is saved only after the fields have been copied out.
	if (isRead) {
		if (fileInit == null) {
			dialogInit.readFile();
		} else {
			dialogInit.readFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
		}
	}

	// Keys are string literals; renaming one orphans values saved under the old key, and the field
	// keeps its current value on the next read.
	dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
	dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
	dialogInit.updateIni(jTextFieldOpenCsvCheckList, "jTextFieldOpenCsvCheckList", isRead);
	dialogInit.updateIni(jTextFieldOpenTxtDem, "jTextFieldOpenTxtDem", isRead);
	dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);

	if (!isRead) {
		if (fileInit == null) {
			dialogInit.saveFile();
		} else {
			dialogInit.saveFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
		}
	} else {
		// Enabled states are refreshed only after a read, since only a read changes the radio
		// selection.
		updateEnabled();
	}
}

/**
 * 利用可能等の状態変更。
 */
private void updateEnabled() {
	}


/**
 * オープンを実行する前に変数を初期化する。
 */
void initialize() {
	// Refreshes enabled states and clears isOK so a result left from an earlier showing is not
	// reused.
	this.updateEnabled();
	isOK = false;
	}

/**
 * OKボタンが押されたかを返す。
 * @return OKボタンが押されたか
 */
boolean isOK() {
	return isOK;
	}

/**
 * 入力ファイルのタイプがファイルか否か
 * @return ファイルか否か
 */
boolean isFileOrFolderFile() {
	return jRadioButtonFileOrFolderFile.isSelected();
	}

/**
 * チェックリストの検査結果ファイルを返す。
 * @return チェックリストの検査結果ファイル
 */
String getOpenCsvCheckList() {
	return jTextFieldOpenCsvCheckList.getText();
	}

/**
 * 検査対象のDEM入力フォルダを返す。
 * @return 検査対象のDEM入力フォルダ
 */
String getOpenTxtDem() {
	return jTextFieldOpenTxtDem.getText();
	}

/**
 * Returns the raw field text without checks; it may be empty, because checkValid does not test
 * this field.
 */
String getSaveShpPoint() {
	return jTextFieldSaveShpPoint.getText();
	}

/**
 * 入力内容の正当性をチェックする。
 * @return メニューで選択した内容に対して、入力内容が正しければtrue
 */
private boolean checkValid() {
	// Only the CSV path is required; the DEM folder and output path may be empty when OK is
	// accepted.
	if (!SwingUtil.checkString(menuName, "検査結果のCSVファイル（入力）", jTextFieldOpenCsvCheckList)) {
		return false;
		}
	return true;
	}

/**
 * ダイアログの前面表示位置をコントロールするメソッド。
 * @param jframe 親フレーム
 */
void setLocationToCenter(JFrame jframe) {
	Dimension dlgSize = this.getSize();
	Dimension frmSize = jframe.getSize();
	Dimension dc = this.getToolkit().getScreenSize();
	Point frmPoint = jframe.getLocation();

	// 親ウィンドウの中央に配置
	frmPoint.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
	Point newLocation = frmPoint;
	// Clamps the position to the screen; on a 1920-wide screen a 400-wide dialog gets x at most
	// 1520, and if the dialog is wider than the screen, max with 0 pins it to the left edge.
	newLocation.x = Math.max(0, Math.min(newLocation.x, dc.width - this.getSize().width));
	newLocation.y = Math.max(0, Math.min(newLocation.y, dc.height - this.getSize().height));
	this.setLocation(newLocation.x, newLocation.y);
	}

/**
 * OKボタンを処理する。
 */
private void processButtonOk() {
	if (!checkValid()) {
		return;
	}
	// Saves to the default settings location, not to a file loaded with the settings-open button.
	updateIni(false, null);	// 設定ファイルの更新
	isOK = true;
	// Disposing ends the modal block in the caller, which then reads isOK.
	this.dispose();
	}

/**
 * キャンセルボタンを処理する。
 */
private void processButtonCancel() {
	isOK = false;
	this.dispose();
	}

/**
 * 設定ファイル名の保存ダイアログ表示
 */
private void processButtonInitSave() {
	// Null means the user cancelled the chooser, and nothing is written.
	File fileSave = DialogInit.getFileSave(menuName, this);
	if (fileSave != null) {
		// 設定ファイルへの保存
		updateIni(false, fileSave);
	}
}

/**
 * 設定ファイル名のオープンダイアログ表示
 */
private void processButtonInitOpen() {
	// Loading replaces every stored field value and, through updateIni, refreshes enabled states.
	File fileOpen = DialogInit.getFileOpen(menuName, this);
	if (fileOpen != null) {
		// 設定ファイルの読み込み
		updateIni(true, fileOpen);
	}
}

}
