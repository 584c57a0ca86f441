/*
 * Modal Swing dialog that edits one map-sheet header record: five main fields on the left and
 * eight adjacent-sheet identifiers on the right. The caller passes a record to initialize, which
 * copies its values into the text fields, then shows the dialog. After it closes, the caller
 * checks isOK and, when true, calls getDmSheetMain to write the field texts back into that same
 * record. Field texts are also kept through DialogInit: they are read when the dialog is built and
 * written when OK is pressed. The settings buttons read them from, or write them to, a file the
 * user picks. The record held in dmSheetMain is shared by initialize, checkValid and
 * getDmSheetMain.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMSheetMain;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 図郭レコード編集 の ダイアログ
 */
class DMSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the DialogInit settings key, the help and warning dialog title,
	 * and the title of the settings file choosers.
	 */
	private String menuName;
	private String classNameAction;
	private JFrame jFrame;
	/**
	 * Set by initialize; getDmSheetMain changes this object in place and returns it, so the
	 * caller's own instance receives the edits.
	 */
	private DMSheetMain dmSheetMain;

	/**
	 * Becomes true only when OK passes validation; initialize and Cancel reset it, so a dialog
	 * reused for another record starts as not accepted.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldSheetNumber = new JTextField();
	private final JPanel jPanelSheetNumber = new JPanel();
	private final JLabel jLabelSheetNumber = new JLabel("図郭識別番号 ");
	private final JTextField jTextFieldSheetName = new JTextField();
	private final JPanel jPanelSheetName = new JPanel();
	private final JLabel jLabelSheetName = new JLabel("図郭名称 ");
	private final JTextField jTextFieldTitleName = new JTextField();
	private final JPanel jPanelTitleName = new JPanel();
	private final JLabel jLabelTitleName = new JLabel("地区名 ");
	private final JTextField jTextFieldModifyCount = new JTextField();
	private final JPanel jPanelModifyCount = new JPanel();
	private final JLabel jLabelModifyCount = new JLabel("修正回数 ");
	private final JTextField jTextFieldCoordUnit = new JTextField();
	private final JPanel jPanelCoordUnit = new JPanel();
	private final JLabel jLabelCoordUnit = new JLabel("座標値の単位 ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "隣接図郭識別番号", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldNextSheet1 = new JTextField();
	private final JPanel jPanelNextSheet1 = new JPanel();
	private final JLabel jLabelNextSheet1 = new JLabel("1 ");
	private final JTextField jTextFieldNextSheet2 = new JTextField();
	private final JPanel jPanelNextSheet2 = new JPanel();
	private final JLabel jLabelNextSheet2 = new JLabel("2 ");
	private final JTextField jTextFieldNextSheet3 = new JTextField();
	private final JPanel jPanelNextSheet3 = new JPanel();
	private final JLabel jLabelNextSheet3 = new JLabel("3 ");
	private final JTextField jTextFieldNextSheet4 = new JTextField();
	private final JPanel jPanelNextSheet4 = new JPanel();
	private final JLabel jLabelNextSheet4 = new JLabel("4 ");
	private final JTextField jTextFieldNextSheet5 = new JTextField();
	private final JPanel jPanelNextSheet5 = new JPanel();
	private final JLabel jLabelNextSheet5 = new JLabel("5 ");
	private final JTextField jTextFieldNextSheet6 = new JTextField();
	private final JPanel jPanelNextSheet6 = new JPanel();
	private final JLabel jLabelNextSheet6 = new JLabel("6 ");
	private final JTextField jTextFieldNextSheet7 = new JTextField();
	private final JPanel jPanelNextSheet7 = new JPanel();
	private final JLabel jLabelNextSheet7 = new JLabel("7 ");
	private final JTextField jTextFieldNextSheet8 = new JTextField();
	private final JPanel jPanelNextSheet8 = new JPanel();
	private final JLabel jLabelNextSheet8 = new JLabel("8 ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param jFrame 親フレーム
	 */
	DMSheetDialog(String menuName, JFrame jFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.jFrame = jFrame;
		// A failure while building components is only printed, so construction still goes on to
		// load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that saved settings overwrite the defaults set there, such as "0"
		// and "1"; pack then sizes the window to the filled-in content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible block the caller until dispose, so the caller can read isOK
		// straight after showing the dialog.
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
				// The key passed here selects the help content for this dialog.
				DialogHelp.processHelp("DMSheetDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Each row puts the label at its natural width on the left, and the field in CENTER takes
		// the remaining width.
		jPanelSheetNumber.setLayout(new BorderLayout(0, 0));
		jPanelSheetNumber.add(jLabelSheetNumber, BorderLayout.WEST);
		jPanelSheetNumber.add(jTextFieldSheetNumber, BorderLayout.CENTER);
		jTextFieldSheetNumber.setText("");
		jPanelSheetName.setLayout(new BorderLayout(0, 0));
		jPanelSheetName.add(jLabelSheetName, BorderLayout.WEST);
		jPanelSheetName.add(jTextFieldSheetName, BorderLayout.CENTER);
		jTextFieldSheetName.setText("");
		jPanelTitleName.setLayout(new BorderLayout(0, 0));
		jPanelTitleName.add(jLabelTitleName, BorderLayout.WEST);
		jPanelTitleName.add(jTextFieldTitleName, BorderLayout.CENTER);
		jTextFieldTitleName.setText("");
		jPanelModifyCount.setLayout(new BorderLayout(0, 0));
		jPanelModifyCount.add(jLabelModifyCount, BorderLayout.WEST);
		jPanelModifyCount.add(jTextFieldModifyCount, BorderLayout.CENTER);
		// Numeric fields default to 0 and 1 and are right-aligned; getDmSheetMain parses them back
		// to int.
		jTextFieldModifyCount.setText("0");
		jTextFieldModifyCount.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCoordUnit.setLayout(new BorderLayout(0, 0));
		jPanelCoordUnit.add(jLabelCoordUnit, BorderLayout.WEST);
		jPanelCoordUnit.add(jTextFieldCoordUnit, BorderLayout.CENTER);
		jTextFieldCoordUnit.setText("1");
		jTextFieldCoordUnit.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection0.setBorder(titledBorder0);
		// A one-column grid gives the five rows equal height; its row count must match the number
		// of rows added below.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelSheetNumber);
		jPanelSection0.add(jPanelSheetName);
		jPanelSection0.add(jPanelTitleName);
		jPanelSection0.add(jPanelModifyCount);
		jPanelSection0.add(jPanelCoordUnit);
		jPanelNextSheet1.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet1.add(jLabelNextSheet1, BorderLayout.WEST);
		jPanelNextSheet1.add(jTextFieldNextSheet1, BorderLayout.CENTER);
		jTextFieldNextSheet1.setText("");
		jPanelNextSheet2.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet2.add(jLabelNextSheet2, BorderLayout.WEST);
		jPanelNextSheet2.add(jTextFieldNextSheet2, BorderLayout.CENTER);
		jTextFieldNextSheet2.setText("");
		jPanelNextSheet3.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet3.add(jLabelNextSheet3, BorderLayout.WEST);
		jPanelNextSheet3.add(jTextFieldNextSheet3, BorderLayout.CENTER);
		jTextFieldNextSheet3.setText("");
		jPanelNextSheet4.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet4.add(jLabelNextSheet4, BorderLayout.WEST);
		jPanelNextSheet4.add(jTextFieldNextSheet4, BorderLayout.CENTER);
		jTextFieldNextSheet4.setText("");
		jPanelNextSheet5.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet5.add(jLabelNextSheet5, BorderLayout.WEST);
		jPanelNextSheet5.add(jTextFieldNextSheet5, BorderLayout.CENTER);
		jTextFieldNextSheet5.setText("");
		jPanelNextSheet6.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet6.add(jLabelNextSheet6, BorderLayout.WEST);
		jPanelNextSheet6.add(jTextFieldNextSheet6, BorderLayout.CENTER);
		jTextFieldNextSheet6.setText("");
		jPanelNextSheet7.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet7.add(jLabelNextSheet7, BorderLayout.WEST);
		jPanelNextSheet7.add(jTextFieldNextSheet7, BorderLayout.CENTER);
		jTextFieldNextSheet7.setText("");
		jPanelNextSheet8.setLayout(new BorderLayout(0, 0));
		jPanelNextSheet8.add(jLabelNextSheet8, BorderLayout.WEST);
		jPanelNextSheet8.add(jTextFieldNextSheet8, BorderLayout.CENTER);
		jTextFieldNextSheet8.setText("");
		jPanelSection1.setBorder(titledBorder1);
		// Eight rows, one for each adjacent sheet, in the order 1 to 8.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jPanelNextSheet1);
		jPanelSection1.add(jPanelNextSheet2);
		jPanelSection1.add(jPanelNextSheet3);
		jPanelSection1.add(jPanelNextSheet4);
		jPanelSection1.add(jPanelNextSheet5);
		jPanelSection1.add(jPanelNextSheet6);
		jPanelSection1.add(jPanelNextSheet7);
		jPanelSection1.add(jPanelNextSheet8);
		// Splits the centre into two columns of equal width, one for each titled section.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping the maximum height at the preferred height stops BoxLayout from stretching the
		// section, and the glue below takes up the extra height. This must run after the rows are
		// added, because the preferred size is measured from them.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection1);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call, so nothing read by an earlier call carries
		// over.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				// A null file means the default settings storage; otherwise the chosen path is
				// used, with problems reported through a SimpleReport.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Each call moves one field's text in the direction given by isRead, under a fixed key
		// string. Reads and writes must use the same keys, so renaming a key orphans previously
		// saved values.
		dialogInit.updateIni(jTextFieldSheetNumber, "jTextFieldSheetNumber", isRead);
		dialogInit.updateIni(jTextFieldSheetName, "jTextFieldSheetName", isRead);
		dialogInit.updateIni(jTextFieldTitleName, "jTextFieldTitleName", isRead);
		dialogInit.updateIni(jTextFieldModifyCount, "jTextFieldModifyCount", isRead);
		dialogInit.updateIni(jTextFieldCoordUnit, "jTextFieldCoordUnit", isRead);
		dialogInit.updateIni(jTextFieldNextSheet1, "jTextFieldNextSheet1", isRead);
		dialogInit.updateIni(jTextFieldNextSheet2, "jTextFieldNextSheet2", isRead);
		dialogInit.updateIni(jTextFieldNextSheet3, "jTextFieldNextSheet3", isRead);
		dialogInit.updateIni(jTextFieldNextSheet4, "jTextFieldNextSheet4", isRead);
		dialogInit.updateIni(jTextFieldNextSheet5, "jTextFieldNextSheet5", isRead);
		dialogInit.updateIni(jTextFieldNextSheet6, "jTextFieldNextSheet6", isRead);
		dialogInit.updateIni(jTextFieldNextSheet7, "jTextFieldNextSheet7", isRead);
		dialogInit.updateIni(jTextFieldNextSheet8, "jTextFieldNextSheet8", isRead);
		// When writing, all fields are first transferred into dialogInit above, and only then
		// saved, either to the default storage or to the chosen file.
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
	 * @param dmSheetMain 編集する図郭レコード (複製)
	 */
	void initialize(DMSheetMain dmSheetMain) {
		// Clearing the flag here keeps an earlier OK from being taken as acceptance of the new
		// record.
		isOK = false;
		this.dmSheetMain = dmSheetMain;
		// These values replace whatever the constructor loaded from settings, so the record's own
		// values are what the user sees once initialize runs.
		jTextFieldSheetNumber.setText(dmSheetMain.getSheetNumber());
		jTextFieldSheetName.setText(dmSheetMain.getSheetName());
		jTextFieldTitleName.setText(dmSheetMain.getTitleName());
		jTextFieldModifyCount.setText(Integer.toString(dmSheetMain.getModifyCount()));
		jTextFieldCoordUnit.setText(Integer.toString(dmSheetMain.getCoordUnit()));
		// Adjacent sheets are numbered 1 to 8 here, the same numbering getDmSheetMain uses with
		// setNextSheet(i + 1).
		jTextFieldNextSheet1.setText(dmSheetMain.getNextSheet(1));
		jTextFieldNextSheet2.setText(dmSheetMain.getNextSheet(2));
		jTextFieldNextSheet3.setText(dmSheetMain.getNextSheet(3));
		jTextFieldNextSheet4.setText(dmSheetMain.getNextSheet(4));
		jTextFieldNextSheet5.setText(dmSheetMain.getNextSheet(5));
		jTextFieldNextSheet6.setText(dmSheetMain.getNextSheet(6));
		jTextFieldNextSheet7.setText(dmSheetMain.getNextSheet(7));
		jTextFieldNextSheet8.setText(dmSheetMain.getNextSheet(8));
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
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, and its warning names the offending field; only the
		// sheet number, modify count and coordinate unit are checked, and the adjacent-sheet
		// fields are not.
		if (!SwingUtil.checkString(menuName, "図郭識別番号", jTextFieldSheetNumber)) {
			return false;
		}
		// The last argument differs between the two numeric checks: true for the modify count,
		// whose default is 0, and false for the coordinate unit, whose default is 1.
		if (!SwingUtil.checkPositiveInt(menuName, "修正回数", jTextFieldModifyCount, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "座標値の単位", jTextFieldCoordUnit, false)) {
			return false;
		}
		// With no record set by initialize, validation fails without any warning, so OK simply
		// leaves the dialog open.
		if (dmSheetMain == null) {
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
		// Example: parent at (100, 100) sized 800x600 and dialog 400x300 gives an offset of (200,
		// 150), so the dialog goes to (300, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position so the dialog's right and bottom edges stay on screen; a dialog
		// larger than the screen gets a negative upper bound, and max then pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves the accepted field values as the default settings, which the next dialog built for
		// this menu reads in its constructor.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal setVisible call, returning control to the caller, which then
		// reads isOK.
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
		// A null file means the user cancelled the chooser, so nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites the current field texts, but it does not touch the record
		// until getDmSheetMain is called.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 画面の値を設定した図郭レコード
	 * @return 図郭レコード
	 */
	DMSheetMain getDmSheetMain() {
		// 図郭識別番号と隣接図郭名は半角8文字の欄なので、短い番号(09LD352 など)は後ろに半角空白を補って8文字にする
		dmSheetMain.setSheetNumber(String.format("%-8s", jTextFieldSheetNumber.getText()));
		// Names are stored exactly as typed, without padding.
		dmSheetMain.setSheetName(jTextFieldSheetName.getText());
		dmSheetMain.setTitleName(jTextFieldTitleName.getText());
		// After OK, checkValid has already accepted these texts as positive integers before they
		// are parsed here.
		dmSheetMain.setModifyCount(StringUtil.parseInt(jTextFieldModifyCount.getText()));
		dmSheetMain.setCoordUnit(StringUtil.parseInt(jTextFieldCoordUnit.getText()));
		// Array slot i holds adjacent sheet i + 1.
		JTextField[] nextSheet = {jTextFieldNextSheet1, jTextFieldNextSheet2, jTextFieldNextSheet3, jTextFieldNextSheet4,
				jTextFieldNextSheet5, jTextFieldNextSheet6, jTextFieldNextSheet7, jTextFieldNextSheet8};
		for (int i = 0; i < nextSheet.length; i++) {
			dmSheetMain.setNextSheet(i + 1, String.format("%-8s", nextSheet[i].getText()));
		}
		return dmSheetMain;
	}
}
