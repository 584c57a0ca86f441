/*
 * Modal dialog that collects up to six input folders, one per file kind (DM, shape, XML, DXF, SXF,
 * PDF), plus an optional CSV output path for the date comparison. The constructor builds the
 * widgets in jbInit, fills them from the default settings through updateIni(true, null) and then
 * packs. The caller shows the dialog and, after it closes, reads isOK and the getters. OK
 * validates with checkValid, saves the fields as the default settings and sets isOK before
 * dispose. The save and open buttons write or read a user-chosen settings file without closing,
 * and only those calls hand landReport to DialogInit.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ファイルの日付を比較 の ダイアログ (種類ごとのフォルダ内のファイルの最終更新日時を比べる)
 */
class JPGISMieCheckDateDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private LandReport landReport;

	/**
	 * Result flag the caller reads after the modal dialog closes; only processButtonOk sets it
	 * true, and only after validation and the default settings save have both run.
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
	/**
	 * Each folder text field is both the value its getter returns and the value stored under its
	 * own field-name key in updateIni; leaving one empty means that file kind is skipped, as the
	 * section title says.
	 */
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenSxf = new JTextField();
	private final JButton jButtonOpenSxf = new JButton("選択...");
	private final JPanel jPanelOpenSxf = new JPanel();
	private final JTextField jTextFieldOpenPdf = new JTextField();
	private final JButton jButtonOpenPdf = new JButton("選択...");
	private final JPanel jPanelOpenPdf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Output CSV path; it may stay empty, because checkValid tests only the six folders, and the
	 * section title says an empty value means report only.
	 */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param landReport 報告
	 */
	JPGISMieCheckDateDialog(String menuName, LandReport landReport) {
		// Order matters: jbInit lays out the widgets, updateIni then loads saved text into them,
		// and pack runs last so preferred sizes, including text fields whose width follows their
		// text, reflect the loaded values.
		setTitle(menuName);
		this.menuName = menuName;
		this.landReport = landReport;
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
		// Modal, so setVisible(true) blocks the caller until one of the dispose calls in the OK or
		// Cancel handlers runs.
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
				// The help key is the class name written as a literal string, so it does not
				// follow a rename of the class.
				DialogHelp.processHelp("JPGISMieCheckDateDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(new JLabel("DMファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Folder choosers are parented to this dialog and receive the text field to fill;
				// every input folder chooser here passes false as its first argument.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, JPGISMieCheckDateDialog.this);
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, JPGISMieCheckDateDialog.this);
			}
		});
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("XMLファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, JPGISMieCheckDateDialog.this);
			}
		});
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, JPGISMieCheckDateDialog.this);
			}
		});
		jPanelOpenSxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenSxf.add(new JLabel("SXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenSxf.add(jTextFieldOpenSxf, BorderLayout.CENTER);
		jPanelOpenSxf.add(jButtonOpenSxf, BorderLayout.EAST);
		jButtonOpenSxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// SXF and PDF folders use the generic chooser rather than a type-specific one.
				DialogOpen.selectOpenAny(false, jTextFieldOpenSxf, JPGISMieCheckDateDialog.this);
			}
		});
		jPanelOpenPdf.setLayout(new BorderLayout(0, 0));
		jPanelOpenPdf.add(new JLabel("PDFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenPdf.add(jTextFieldOpenPdf, BorderLayout.CENTER);
		jPanelOpenPdf.add(jButtonOpenPdf, BorderLayout.EAST);
		jButtonOpenPdf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenPdf, JPGISMieCheckDateDialog.this);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "比較するフォルダ (指定しないものは比較しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows, one for each folder row added next; the row count has to change together with
		// the adds.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDm);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelOpenSxf);
		jPanelSection0.add(jPanelOpenPdf);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV chooser differs from the folder choosers by passing true as its first
				// argument.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, JPGISMieCheckDateDialog.this);
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力 (指定しない場合は報告のみ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveCsv);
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
		// A fresh DialogInit keyed by the menu name is made on every call. When reading, the file
		// is loaded before the per-field calls so they see its data; when writing, the per-field
		// calls run first and the save comes last. A null file selects the no-argument readFile or
		// saveFile, while a chosen file passes its absolute path together with landReport.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), landReport);
			}
		}
		// Key strings must stay identical for reading and writing or a saved value is not found
		// again; a new field needs one more line here.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenSxf, "jTextFieldOpenSxf", isRead);
		dialogInit.updateIni(jTextFieldOpenPdf, "jTextFieldOpenPdf", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), landReport);
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Callers clear the flag before showing the dialog again, since only the OK and Cancel
		// handlers touch it and a window closed any other way keeps the previous value.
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
	 * DMファイルのフォルダ
	 * @return String
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * シェープファイルのフォルダ
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * XMLファイルのフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * DXFファイルのフォルダ
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * SXFファイルのフォルダ
	 * @return String
	 */
	String getOpenSxf() {
		return jTextFieldOpenSxf.getText();
	}

	/**
	 * PDFファイルのフォルダ
	 * @return String
	 */
	String getOpenPdf() {
		return jTextFieldOpenPdf.getText();
	}

	/**
	 * CSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Valid when at least one of the six folders is non-empty: only the XML folder filled
		// passes, while all six empty shows the warning and keeps the dialog open. Whitespace-only
		// text counts as filled because only the length is tested.
		if (getOpenDm().length() == 0 && getOpenShp().length() == 0 && getOpenXml().length() == 0
				&& getOpenDxf().length() == 0 && getOpenSxf().length() == 0 && getOpenPdf().length() == 0) {
			SwingUtil.doWarning(menuName, "比較するフォルダが指定されていません", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog over parent, then clamps it to the screen. Parent at (100, 50) sized
		// 800x600 with a 400x300 dialog gives (300, 200), unchanged on a 1920x1080 screen; parent
		// at (1700, 900) sized 400x300 with a 600x400 dialog gives (1600, 850), clamped to (1320,
		// 680). Call it after pack, because getSize is read here.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right or bottom edge on screen; max then wins when the dialog is larger
		// than the screen, pinning it at 0 so the top-left corner stays visible.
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
		// The defaults are saved only on a valid OK, so Cancel leaves the stored settings as they
		// were.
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
		// A null from the chooser means the user backed out, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading a chosen file overwrites every field at once, while isOK stays unchanged and the
		// dialog stays open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}

