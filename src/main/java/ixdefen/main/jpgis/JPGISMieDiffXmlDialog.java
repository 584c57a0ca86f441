/*
 * Modal dialog that collects a reference folder, a target folder and six switches for parts of the
 * XML files to leave out of the comparison. The switches cover the first line, the root start tag
 * block, time stamps, id and idref values, DirectPosition.coordinate values and coordinate
 * differences. Construction builds the widgets, loads the default settings via updateIni(true,
 * null) and packs; after the caller shows it, isOK and the getters give the choices. OK validates
 * both folders, saves the defaults and sets isOK before dispose. reportSetting writes the chosen
 * folders and each ticked exclusion to a Reportable.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import ixdefen.util.Reportable;

/**
 * XML-XML比較 の ダイアログ (参照フォルダと対象フォルダの同じ名前のXMLファイルを行ごとに比べる)
 */
class JPGISMieDiffXmlDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the dialog closes; only a validated OK sets it true.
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
	private final JTextField jTextFieldFolder0 = new JTextField();
	private final JButton jButtonFolder0 = new JButton("選択...");
	private final JPanel jPanelFolder0 = new JPanel();
	private final JTextField jTextFieldFolder1 = new JTextField();
	private final JButton jButtonFolder1 = new JButton("選択...");
	private final JPanel jPanelFolder1 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Each check box means "do not compare" this item, as the section title says, so ticked means
	 * excluded.
	 */
	private final JCheckBox jCheckBoxSkipFirstLine = new JCheckBox("1行目(XML宣言)");
	private final JCheckBox jCheckBoxSkipSecondBlock = new JCheckBox("2番目のブロック(ルート要素の開始タグ)");
	private final JCheckBox jCheckBoxTimeStamp = new JCheckBox("タイムスタンプ(timeStamp)");
	private final JCheckBox jCheckBoxIdIdref = new JCheckBox("id と idref の値");
	private final JCheckBox jCheckBoxDirectPosition_coordinate = new JCheckBox("DirectPosition.coordinate の値");
	/**
	 * Only the box label states the 0.000000001 tolerance; this class holds no number for it.
	 */
	private final JCheckBox jCheckBoxCoordinate = new JCheckBox("座標の0.000000001までの差");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISMieDiffXmlDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// updateIni follows jbInit so loaded settings override the ticks set there, and pack
		// follows both so the size reflects the loaded text.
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
				DialogHelp.processHelp("JPGISMieDiffXmlDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolder0.setLayout(new BorderLayout(0, 0));
		jPanelFolder0.add(new JLabel("参照フォルダ "), BorderLayout.WEST);
		jPanelFolder0.add(jTextFieldFolder0, BorderLayout.CENTER);
		jPanelFolder0.add(jButtonFolder0, BorderLayout.EAST);
		jButtonFolder0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both folder choosers use the XML chooser with the same arguments and are
				// parented to the main frame from appMediator.
				DialogOpen.selectOpenXml(false, jTextFieldFolder0, appMediator.getLandFrame());
			}
		});
		jPanelFolder1.setLayout(new BorderLayout(0, 0));
		jPanelFolder1.add(new JLabel("対象フォルダ "), BorderLayout.WEST);
		jPanelFolder1.add(jTextFieldFolder1, BorderLayout.CENTER);
		jPanelFolder1.add(jButtonFolder1, BorderLayout.EAST);
		jButtonFolder1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldFolder1, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolder0);
		jPanelSection0.add(jPanelFolder1);
		jPanelCenter.add(jPanelSection0);
		// Four exclusions start ticked and two, id/idref and DirectPosition.coordinate, start
		// unticked; settings loaded afterwards in the constructor may change them.
		jCheckBoxSkipFirstLine.setSelected(true);
		jCheckBoxSkipSecondBlock.setSelected(true);
		jCheckBoxTimeStamp.setSelected(true);
		jCheckBoxCoordinate.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "比較しないもの", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six check boxes added next, in the same order as in reportSetting.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSkipFirstLine);
		jPanelSection1.add(jCheckBoxSkipSecondBlock);
		jPanelSection1.add(jCheckBoxTimeStamp);
		jPanelSection1.add(jCheckBoxIdIdref);
		jPanelSection1.add(jCheckBoxDirectPosition_coordinate);
		jPanelSection1.add(jCheckBoxCoordinate);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made per call; reading loads the file before the per-field calls,
		// writing saves after them. A null file selects the no-argument read or save, a chosen
		// file passes its absolute path and the report from appMediator.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys must match between read and write; a new widget needs one line here.
		dialogInit.updateIni(jTextFieldFolder0, "jTextFieldFolder0", isRead);
		dialogInit.updateIni(jTextFieldFolder1, "jTextFieldFolder1", isRead);
		dialogInit.updateIni(jCheckBoxSkipFirstLine, "jCheckBoxSkipFirstLine", isRead);
		dialogInit.updateIni(jCheckBoxSkipSecondBlock, "jCheckBoxSkipSecondBlock", isRead);
		dialogInit.updateIni(jCheckBoxTimeStamp, "jCheckBoxTimeStamp", isRead);
		dialogInit.updateIni(jCheckBoxIdIdref, "jCheckBoxIdIdref", isRead);
		dialogInit.updateIni(jCheckBoxDirectPosition_coordinate, "jCheckBoxDirectPosition_coordinate", isRead);
		dialogInit.updateIni(jCheckBoxCoordinate, "jCheckBoxCoordinate", isRead);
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
		// Callers clear the flag before reuse, since closing the window other than by OK or Cancel
		// leaves the old value.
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
	 * 参照フォルダ
	 * @return String
	 */
	String getFolder0() {
		return jTextFieldFolder0.getText();
	}

	/**
	 * 対象フォルダ
	 * @return String
	 */
	String getFolder1() {
		return jTextFieldFolder1.getText();
	}

	/**
	 * 1行目(XML宣言) の場合true
	 * @return boolean
	 */
	boolean isSkipFirstLine() {
		return jCheckBoxSkipFirstLine.isSelected();
	}

	/**
	 * 2番目のブロック(ルート要素の開始タグ) の場合true
	 * @return boolean
	 */
	boolean isSkipSecondBlock() {
		return jCheckBoxSkipSecondBlock.isSelected();
	}

	/**
	 * タイムスタンプ(timeStamp) の場合true
	 * @return boolean
	 */
	boolean isTimeStamp() {
		return jCheckBoxTimeStamp.isSelected();
	}

	/**
	 * id と idref の値 の場合true
	 * @return boolean
	 */
	boolean isIdIdref() {
		return jCheckBoxIdIdref.isSelected();
	}

	/**
	 * DirectPosition.coordinate の値 の場合true
	 * @return boolean
	 */
	boolean isDirectPosition_coordinate() {
		return jCheckBoxDirectPosition_coordinate.isSelected();
	}

	/**
	 * 座標の0.000000001までの差 の場合true
	 * @return boolean
	 */
	boolean isCoordinate() {
		return jCheckBoxCoordinate.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both folders are required, and the first failure stops the check: an empty reference
		// folder fails here even when the target folder is filled.
		if (!SwingUtil.checkString(menuName, "参照フォルダ", jTextFieldFolder0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "対象フォルダ", jTextFieldFolder1)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres over parent and clamps to the screen: parent at (200, 100) sized 600x400 with a
		// 300x200 dialog gives (350, 200). Run after pack, because getSize is read.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// When the dialog exceeds the screen, min gives a negative bound and max pins the position
		// at 0.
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
		// Defaults are saved only on a valid OK; Cancel stores nothing.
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
		// A null file means the chooser was cancelled and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces every field but leaves isOK and the dialog as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 設定を報告します
	 * @param reportable 報告先
	 */
	void reportSetting(Reportable reportable) {
		// Emits one REPORT line per folder, then one line per ticked exclusion built from the
		// box's own label. A label change therefore also changes the report text. With the
		// defaults this gives two folder lines and four exclusion lines, the first being 比較しない
		// 1行目(XML宣言).
		reportable.report(Reportable.REPORT, "参照フォルダ " + getFolder0());
		reportable.report(Reportable.REPORT, "対象フォルダ " + getFolder1());
		// The array order fixes the order of the exclusion lines; a new check box must be added
		// here as well to appear in the report.
		JCheckBox[] checkBoxes = {jCheckBoxSkipFirstLine, jCheckBoxSkipSecondBlock, jCheckBoxTimeStamp,
				jCheckBoxIdIdref, jCheckBoxDirectPosition_coordinate, jCheckBoxCoordinate};
		for (int i = 0; i < checkBoxes.length; i++) {
			if (checkBoxes[i].isSelected()) {
				reportable.report(Reportable.REPORT, "比較しない " + checkBoxes[i].getText());
			}
		}
	}
}
