/*
 * Collects the inputs for the GeoTiff check in a modal dialog: a required folder of GeoTiff files,
 * a settings CSV that may be empty, and five output paths that may be empty. The constructor
 * builds the layout with jbInit, loads saved values with updateIni(true, null) and packs. OK
 * validates, saves all seven fields and sets isOK before dispose, and the caller then reads isOK
 * and the getters. Validation links two fields: a non-empty settings CSV makes the result CSV
 * required, while the other outputs are never checked.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * GeoTiffの検査 の ダイアログ
 */
class DeliveryCheckGeoTiff0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private DeliveryCheckFrame deliveryCheckFrame;

	/**
	 * Result flag the caller reads after the modal dialog returns; it becomes true only through
	 * processButtonOk after validation and saving.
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
	private final JTextField jTextFieldOpenTif = new JTextField(30);
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The number suffixes do not follow screen order: SaveCsv2 is shown first, then 0, 1 and 3, so
	 * match output fields by name, not by position.
	 */
	private final JTextField jTextFieldSaveCsv2 = new JTextField(30);
	private final JButton jButtonSaveCsv2 = new JButton("選択...");
	private final JPanel jPanelSaveCsv2 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField(30);
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField(30);
	private final JButton jButtonSaveCsv1 = new JButton("選択...");
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final JTextField jTextFieldSaveCsv3 = new JTextField(30);
	private final JButton jButtonSaveCsv3 = new JButton("選択...");
	private final JPanel jPanelSaveCsv3 = new JPanel();
	private final JTextField jTextFieldSaveXml = new JTextField(30);
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JPanel jPanelSaveXml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param deliveryCheckFrame フレーム
	 */
	DeliveryCheckGeoTiff0Dialog(String menuName, DeliveryCheckFrame deliveryCheckFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.deliveryCheckFrame = deliveryCheckFrame;
		// Exceptions from jbInit are only printed, and construction goes on with whatever was
		// built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads the saved values once jbInit has placed the fields; the null file selects
		// DialogInit's no-argument read.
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
				DialogHelp.processHelp("DeliveryCheckGeoTiff0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("GeoTiffファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written into jTextFieldOpenTif, which the label describes as
				// a folder.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, deliveryCheckFrame);
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("検査の設定のCSVファイル (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, deliveryCheckFrame);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the folder and settings-CSV panels; more panels would need a larger row
		// count.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveCsv2.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv2.add(new JLabel("検査結果のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv2.add(jTextFieldSaveCsv2, BorderLayout.CENTER);
		jPanelSaveCsv2.add(jButtonSaveCsv2, BorderLayout.EAST);
		jButtonSaveCsv2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv2, 0, deliveryCheckFrame);
			}
		});
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(new JLabel("必須のタグ情報のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, deliveryCheckFrame);
			}
		});
		jPanelSaveCsv1.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv1.add(new JLabel("選択のタグ情報のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jButtonSaveCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, deliveryCheckFrame);
			}
		});
		jPanelSaveCsv3.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv3.add(new JLabel("ファイル単体の内容情報のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv3.add(jTextFieldSaveCsv3, BorderLayout.CENTER);
		jPanelSaveCsv3.add(jButtonSaveCsv3, BorderLayout.EAST);
		jButtonSaveCsv3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv3, 0, deliveryCheckFrame);
			}
		});
		jPanelSaveXml.setLayout(new BorderLayout(0, 0));
		jPanelSaveXml.add(new JLabel("タグ情報のXMLファイル "), BorderLayout.WEST);
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		jButtonSaveXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The XML output uses selectSaveXml rather than selectSaveCsv; otherwise it is
				// handled like the CSV outputs.
				DialogSave.selectSaveXml(true, jTextFieldSaveXml, deliveryCheckFrame);
			}
		});
		// The note that an empty field means no save is in the section title, so it covers all
		// five output rows.
		jPanelSection1.setBorder(new TitledBorder(null, "出力 (空欄の場合 保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for five panels; a sixth would make GridLayout(5, 1) compute (6 + 5 - 1) / 5 =
		// 2 columns and reflow the section.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSaveCsv2);
		jPanelSection1.add(jPanelSaveCsv0);
		jPanelSection1.add(jPanelSaveCsv1);
		jPanelSection1.add(jPanelSaveCsv3);
		jPanelSection1.add(jPanelSaveXml);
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
		// A fresh DialogInit is made per call: loaded before the bindings on a read, and saved
		// after them on a write.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), deliveryCheckFrame);
			}
		}
		// All seven fields are bound with fixed keys that serve both directions; an output field
		// missing here would be neither restored nor saved.
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv2, "jTextFieldSaveCsv2", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv3, "jTextFieldSaveCsv3", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), deliveryCheckFrame);
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Clears the result so that reusing the dialog does not carry over an earlier OK.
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
	 * GeoTiffファイルのフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 検査の設定のCSVファイル (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenCsv() {
		// Per the label, empty text means the check is not run; it also lifts the result-CSV
		// requirement in checkValid.
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 検査結果のCSVファイル
	 * @return String
	 */
	String getSaveCsv2() {
		// Required by checkValid only when getOpenCsv is non-empty.
		return jTextFieldSaveCsv2.getText();
	}

	/**
	 * 必須のタグ情報のCSVファイル
	 * @return String
	 */
	String getSaveCsv0() {
		// Not validated; any text, including empty, passes OK.
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * 選択のタグ情報のCSVファイル
	 * @return String
	 */
	String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}

	/**
	 * ファイル単体の内容情報のCSVファイル
	 * @return String
	 */
	String getSaveCsv3() {
		return jTextFieldSaveCsv3.getText();
	}

	/**
	 * タグ情報のXMLファイル
	 * @return String
	 */
	String getSaveXml() {
		return jTextFieldSaveXml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The GeoTiff folder is always required, and it is checked first, so a missing folder is
		// the only warning shown.
		if (!SwingUtil.checkString(menuName, "GeoTiffファイルのフォルダ", jTextFieldOpenTif)) {
			return false;
		}
		// Example: a settings CSV of "rule.csv" with an empty result CSV fails here and warns
		// under the result-CSV label; with the settings CSV empty the second test is skipped and
		// an empty result CSV passes. The length test does not trim, so a lone space counts as a
		// settings CSV.
		if (jTextFieldOpenCsv.getText().length() > 0 && !SwingUtil.checkString(menuName, "検査結果のCSVファイル", jTextFieldSaveCsv2)) {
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
		// Centres on the parent with integer division, so an odd size difference is rounded toward
		// zero.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: x is limited to screen width minus dialog width and then to
		// at least 0, and y the same way.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with nothing saved.
		if (!checkValid()) {
			return;
		}
		// Persists the fields before closing, so a later instance's constructor load restores
		// them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Also cleared here, so a Cancel after an earlier OK on the same instance reports false.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means nothing is written, and the dialog stays open.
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
			// Overwrites all seven fields from the chosen file without closing the dialog or
			// touching isOK.
			updateIni(true, file);
		}
	}
}
