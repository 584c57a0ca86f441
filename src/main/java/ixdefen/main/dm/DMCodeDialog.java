/*
 * Modal settings dialog for the record-type check. It collects a CSV path of classification codes
 * and record types, two check switches, a report switch and an OK-list CSV path. Values are
 * persisted through DialogInit with the menu name and the calling action's class name; they are
 * read at construction and written to the default settings when OK is accepted. The caller shows
 * the dialog, waits for the modal call to return, then reads isOK and the getters, and initialize
 * clears the OK flag between uses.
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;

/**
 * レコードタイプチェック の ダイアログ
 */
class DMCodeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the first DialogInit argument together with classNameAction,
	 * and as the title for validation.
	 */
	private String menuName;
	/**
	 * Runtime class name of the action passed in, so a subclass of DMCodeAction yields its own
	 * name here.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only by the OK button after validation and saving; cleared by Cancel and by
	 * initialize.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "設定ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldFileName = new JTextField();
	private final JButton jButtonFileName = new JButton("選択...");
	private final JPanel jPanelFileName = new JPanel();
	private final JLabel jLabelFileName = new JLabel("分類コードとレコードタイプのCSV ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxRecordType = new JCheckBox("レコードタイプ");
	private final JCheckBox jCheckBoxFigureType = new JCheckBox("図形区分");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param action 呼び出し元のaction
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMCodeDialog(String menuName, DMCodeAction action, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = action.getClass().getName();
		this.appMediator = appMediator;
		// A failure while building the components is only printed; the settings are still read and
		// the dialog packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading after jbInit matters: stored values overwrite the defaults set there, such as
		// both check boxes being ticked.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("DMCodeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelFileName.setLayout(new BorderLayout(0, 0));
		jPanelFileName.add(jLabelFileName, BorderLayout.WEST);
		jPanelFileName.add(jTextFieldFileName, BorderLayout.CENTER);
		jPanelFileName.add(jButtonFileName, BorderLayout.EAST);
		jButtonFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFileName, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelFileName);
		jCheckBoxRecordType.setSelected(true);
		jCheckBoxFigureType.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxRecordType);
		jPanelSection1.add(jCheckBoxFigureType);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxReport);
		jPanelSection2.add(jPanelOkListCsv);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's height at its preferred height stops BoxLayout from stretching
		// the sections when the dialog grows; the vertical glue added below takes up the spare
		// space instead.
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
		// A new DialogInit is made per call. On read, the file is loaded before the component
		// values are taken from it; on write, the component values are gathered before the file is
		// saved.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is the same for reading and writing, so renaming one loses the value
		// already stored under the old key.
		dialogInit.updateIni(jTextFieldFileName, "jTextFieldFileName", isRead);
		dialogInit.updateIni(jCheckBoxRecordType, "jCheckBoxRecordType", isRead);
		dialogInit.updateIni(jCheckBoxFigureType, "jCheckBoxFigureType", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// After reading, the enabled states are refreshed for the loaded values. After writing, a
		// null file saves to the default settings, while a given file is saved to that path with
		// messages going to the land report.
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
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param appMediator appMediator
	 */
	void initialize(AppMediator appMediator) {
		// Clearing the flag keeps an OK from an earlier showing from being taken as this showing's
		// answer.
		isOK = false;
		this.appMediator = appMediator;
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
	 * 分類コードとレコードタイプのCSV
	 * @return String
	 */
	String getFileName() {
		return jTextFieldFileName.getText();
	}

	/**
	 * レコードタイプ の場合true
	 * @return boolean
	 */
	boolean isRecordType() {
		return jCheckBoxRecordType.isSelected();
	}

	/**
	 * 図形区分 の場合true
	 * @return boolean
	 */
	boolean isFigureType() {
		return jCheckBoxFigureType.isSelected();
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the classification-code CSV field is validated here; the other fields are accepted
		// as they are.
		if (!SwingUtil.checkString(menuName, "設定ファイル", jTextFieldFileName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize must already reflect pack, so this is called after the dialog is packed.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100, 50) sized 800x600 and a dialog sized 400x300 give (100 + 200,
		// 50 + 150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped so the right and bottom edges stay on screen. If the dialog is wider or taller
		// than the screen, the min goes negative and the max pins it to 0.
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
		// Settings go to the default file before the flag is set, so the next construction reads
		// what was accepted.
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
		// Saving to a chosen file leaves the dialog open and isOK unchanged.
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
			// Loading a file replaces the current component values and refreshes the enabled
			// states through updateIni.
			updateIni(true, file);
		}
	}
}
