/*
 * Shows a modal dialog that gathers the inputs for checking delivered files for presence and
 * format. These are an index-map shapefile with its sheet-name field, a TIF folder with expected
 * pixel width and height, an optional world-file folder with east-west and north-south lengths,
 * photo-record folders and files, optional terrain-model, breakline and mosaic-line folders, and
 * an optional result CSV. The constructor builds five titled sections with defaults, then overlays
 * the last stored values through DialogInit and packs. OK runs checkValid, saves every field to
 * the default settings and disposes, after which the caller reads isOK and the getters. The save
 * and open buttons copy the same fields to or from a chosen file while the dialog stays open.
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
import ixdefen.util.StringUtil;

/**
 * ファイルの有無・形式の検査 の ダイアログ
 */
class DeliveryCheckFile1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to each DialogInit, and as the first argument to
	 * every validation check.
	 */
	private String menuName;
	private DeliveryCheckFrame deliveryCheckFrame;

	/**
	 * Only processButtonOk sets this to true, and only after checkValid passes. Cancel and
	 * initialize clear it, and closing through the window frame leaves it unchanged.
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
	private final JTextField jTextFieldOpenShp000 = new JTextField(30);
	private final JButton jButtonOpenShp000 = new JButton("選択...");
	private final JPanel jPanelOpenShp000 = new JPanel();
	/**
	 * This holds an attribute name, not a path, so it has no picker button. Its default is set in
	 * jbInit.
	 */
	private final JTextField jTextFieldFieldNameSheet = new JTextField(10);
	private final JPanel jPanelFieldNameSheet = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenTif110 = new JTextField(30);
	private final JButton jButtonOpenTif110 = new JButton("選択...");
	private final JPanel jPanelOpenTif110 = new JPanel();
	/**
	 * The width, height and pitch fields hold text. They are parsed only when the numeric getters
	 * are called, so a bad value surfaces through checkValid rather than while typing.
	 */
	private final JTextField jTextFieldImageSizeW = new JTextField(10);
	private final JPanel jPanelImageSizeW = new JPanel();
	private final JTextField jTextFieldImageSizeH = new JTextField(10);
	private final JPanel jPanelImageSizeH = new JPanel();
	private final JTextField jTextFieldOpenTfw120 = new JTextField(30);
	private final JButton jButtonOpenTfw120 = new JButton("選択...");
	private final JPanel jPanelOpenTfw120 = new JPanel();
	/**
	 * Paired with jTextFieldWorldFilePitchY. Both are validated as numbers even when the
	 * world-file folder is left blank.
	 */
	private final JTextField jTextFieldWorldFilePitchX = new JTextField(10);
	private final JPanel jPanelWorldFilePitchX = new JPanel();
	private final JTextField jTextFieldWorldFilePitchY = new JTextField(10);
	private final JPanel jPanelWorldFilePitchY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldOpenShp130 = new JTextField(30);
	private final JButton jButtonOpenShp130 = new JButton("選択...");
	private final JPanel jPanelOpenShp130 = new JPanel();
	private final JTextField jTextFieldOpenPdf140 = new JTextField(30);
	private final JButton jButtonOpenPdf140 = new JButton("選択...");
	private final JPanel jPanelOpenPdf140 = new JPanel();
	private final JTextField jTextFieldOpenCsvFile = new JTextField(30);
	private final JButton jButtonOpenCsvFile = new JButton("選択...");
	private final JPanel jPanelOpenCsvFile = new JPanel();
	private final JTextField jTextFieldOpenPdf160 = new JTextField(30);
	private final JButton jButtonOpenPdf160 = new JButton("選択...");
	private final JPanel jPanelOpenPdf160 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldOpenTxt231 = new JTextField(30);
	private final JButton jButtonOpenTxt231 = new JButton("選択...");
	private final JPanel jPanelOpenTxt231 = new JPanel();
	private final JTextField jTextFieldOpenShp232 = new JTextField(30);
	private final JButton jButtonOpenShp232 = new JButton("選択...");
	private final JPanel jPanelOpenShp232 = new JPanel();
	private final JTextField jTextFieldOpenShp233 = new JTextField(30);
	private final JButton jButtonOpenShp233 = new JButton("選択...");
	private final JPanel jPanelOpenShp233 = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param deliveryCheckFrame フレーム
	 */
	DeliveryCheckFile1Dialog(String menuName, DeliveryCheckFrame deliveryCheckFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.deliveryCheckFrame = deliveryCheckFrame;
		// An exception from jbInit is printed, and construction still goes on to load settings and
		// pack, so a partly built form can still appear.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the defaults set there are in place before stored values are
		// applied. pack then sizes the window to the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible blocks the caller until a handler calls dispose.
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
				DialogHelp.processHelp("DeliveryCheckFile1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp000.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp000.add(new JLabel("索引図のシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp000.add(jTextFieldOpenShp000, BorderLayout.CENTER);
		jPanelOpenShp000.add(jButtonOpenShp000, BorderLayout.EAST);
		jButtonOpenShp000.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The two pickers here, like the other single-file pickers in this dialog, get
				// true as the first argument, while the folder pickers get false.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp000, 0, deliveryCheckFrame);
			}
		});
		jPanelFieldNameSheet.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameSheet.add(new JLabel("図郭名のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameSheet.add(jTextFieldFieldNameSheet, BorderLayout.CENTER);
		// Set before the constructor's settings read, so stored text can replace this default.
		// checkValid rejects it only if the field is left empty.
		jTextFieldFieldNameSheet.setText("図郭名");
		jPanelSection0.setBorder(new TitledBorder(null, "索引図", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the two children added below. Adding a row to this section means raising
		// the count.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShp000);
		jPanelSection0.add(jPanelFieldNameSheet);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenTif110.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif110.add(new JLabel("TIFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenTif110.add(jTextFieldOpenTif110, BorderLayout.CENTER);
		jPanelOpenTif110.add(jButtonOpenTif110, BorderLayout.EAST);
		jButtonOpenTif110.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif110, 0, deliveryCheckFrame);
			}
		});
		jPanelImageSizeW.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeW.add(new JLabel("画像の幅(ピクセル) "), BorderLayout.WEST);
		jPanelImageSizeW.add(jTextFieldImageSizeW, BorderLayout.CENTER);
		// The default width of 10000 and height of 7500 pixels are set before settings are read,
		// and stored values may replace them. The getters parse whatever text remains, and
		// checkValid requires both to pass checkPositiveInt.
		jTextFieldImageSizeW.setText("10000");
		jPanelImageSizeH.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeH.add(new JLabel("画像の高さ(ピクセル) "), BorderLayout.WEST);
		jPanelImageSizeH.add(jTextFieldImageSizeH, BorderLayout.CENTER);
		jTextFieldImageSizeH.setText("7500");
		jPanelOpenTfw120.setLayout(new BorderLayout(0, 0));
		jPanelOpenTfw120.add(new JLabel("ワールドファイルのフォルダ (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenTfw120.add(jTextFieldOpenTfw120, BorderLayout.CENTER);
		jPanelOpenTfw120.add(jButtonOpenTfw120, BorderLayout.EAST);
		jButtonOpenTfw120.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenTfw120, deliveryCheckFrame);
			}
		});
		jPanelWorldFilePitchX.setLayout(new BorderLayout(0, 0));
		jPanelWorldFilePitchX.add(new JLabel("ワールドファイルの東西方向の長さ(メートル) "), BorderLayout.WEST);
		jPanelWorldFilePitchX.add(jTextFieldWorldFilePitchX, BorderLayout.CENTER);
		// The east-west default of 0.2 and the north-south default of -0.2 are opposite in sign.
		// checkValid tests both only with checkDouble, so no sign rule is applied in this dialog.
		jTextFieldWorldFilePitchX.setText("0.2");
		jPanelWorldFilePitchY.setLayout(new BorderLayout(0, 0));
		jPanelWorldFilePitchY.add(new JLabel("ワールドファイルの南北方向の長さ(メートル) "), BorderLayout.WEST);
		jPanelWorldFilePitchY.add(jTextFieldWorldFilePitchY, BorderLayout.CENTER);
		jTextFieldWorldFilePitchY.setText("-0.2");
		jPanelSection1.setBorder(new TitledBorder(null, "オルソ画像", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows match the six children: the TIF folder, width, height, world-file folder and
		// the two lengths.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelOpenTif110);
		jPanelSection1.add(jPanelImageSizeW);
		jPanelSection1.add(jPanelImageSizeH);
		jPanelSection1.add(jPanelOpenTfw120);
		jPanelSection1.add(jPanelWorldFilePitchX);
		jPanelSection1.add(jPanelWorldFilePitchY);
		jPanelCenter.add(jPanelSection1);
		jPanelOpenShp130.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp130.add(new JLabel("撮影記録のシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShp130.add(jTextFieldOpenShp130, BorderLayout.CENTER);
		jPanelOpenShp130.add(jButtonOpenShp130, BorderLayout.EAST);
		jButtonOpenShp130.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp130, 0, deliveryCheckFrame);
			}
		});
		jPanelOpenPdf140.setLayout(new BorderLayout(0, 0));
		jPanelOpenPdf140.add(new JLabel("撮影記録のPDFファイルのフォルダ (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenPdf140.add(jTextFieldOpenPdf140, BorderLayout.CENTER);
		jPanelOpenPdf140.add(jButtonOpenPdf140, BorderLayout.EAST);
		jButtonOpenPdf140.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenPdf140, deliveryCheckFrame);
			}
		});
		jPanelOpenCsvFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvFile.add(new JLabel("撮影年月日一覧のCSVファイル (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenCsvFile.add(jTextFieldOpenCsvFile, BorderLayout.CENTER);
		jPanelOpenCsvFile.add(jButtonOpenCsvFile, BorderLayout.EAST);
		jButtonOpenCsvFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvFile, 0, deliveryCheckFrame);
			}
		});
		jPanelOpenPdf160.setLayout(new BorderLayout(0, 0));
		jPanelOpenPdf160.add(new JLabel("精度管理表のPDFファイル (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenPdf160.add(jTextFieldOpenPdf160, BorderLayout.CENTER);
		jPanelOpenPdf160.add(jButtonOpenPdf160, BorderLayout.EAST);
		jButtonOpenPdf160.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This gets true where the folder pickers get false, matching its label, which
				// names a single PDF file rather than a folder.
				DialogOpen.selectOpenAny(true, jTextFieldOpenPdf160, deliveryCheckFrame);
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "撮影記録", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the photo-record inputs. Only the shapefile folder is required by
		// checkValid, and the other three are optional according to their labels.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelOpenShp130);
		jPanelSection2.add(jPanelOpenPdf140);
		jPanelSection2.add(jPanelOpenCsvFile);
		jPanelSection2.add(jPanelOpenPdf160);
		jPanelCenter.add(jPanelSection2);
		jPanelOpenTxt231.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt231.add(new JLabel("数値地形モデルのTXTファイルのフォルダ (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenTxt231.add(jTextFieldOpenTxt231, BorderLayout.CENTER);
		jPanelOpenTxt231.add(jButtonOpenTxt231, BorderLayout.EAST);
		jButtonOpenTxt231.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt231, 0, deliveryCheckFrame);
			}
		});
		jPanelOpenShp232.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp232.add(new JLabel("ブレークラインのシェープファイルのフォルダ (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenShp232.add(jTextFieldOpenShp232, BorderLayout.CENTER);
		jPanelOpenShp232.add(jButtonOpenShp232, BorderLayout.EAST);
		jButtonOpenShp232.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp232, 0, deliveryCheckFrame);
			}
		});
		jPanelOpenShp233.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp233.add(new JLabel("モザイクラインのシェープファイルのフォルダ (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelOpenShp233.add(jTextFieldOpenShp233, BorderLayout.CENTER);
		jPanelOpenShp233.add(jButtonOpenShp233, BorderLayout.EAST);
		jButtonOpenShp233.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp233, 0, deliveryCheckFrame);
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "数値地形モデル・ブレークライン・モザイクライン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows. None of these three folders is checked by checkValid, so all may be left
		// blank.
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelOpenTxt231);
		jPanelSection3.add(jPanelOpenShp232);
		jPanelSection3.add(jPanelOpenShp233);
		jPanelCenter.add(jPanelSection3);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("結果のCSVファイル (空欄の場合 保存しない) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, deliveryCheckFrame);
			}
		});
		jPanelSection4.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A single cell for the result CSV. A blank value is allowed and is never validated.
		jPanelSection4.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection4.add(jPanelSaveCsv);
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created on every call, so values from an earlier read never leak
		// into a later save.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings location, used at construction and on OK. A
			// real file comes only from the open and save buttons.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), deliveryCheckFrame);
			}
		}
		// One key list serves both directions: when reading, each field is set from its key, and
		// when writing, its state is stored under that key. Keys are literal strings, so a new
		// input needs a line here, and changing a key stops it matching values saved under the old
		// one.
		dialogInit.updateIni(jTextFieldOpenShp000, "jTextFieldOpenShp000", isRead);
		dialogInit.updateIni(jTextFieldFieldNameSheet, "jTextFieldFieldNameSheet", isRead);
		dialogInit.updateIni(jTextFieldOpenTif110, "jTextFieldOpenTif110", isRead);
		// Numeric fields go through the same text-field call as the paths. Because the save button
		// skips checkValid, an unparsable number can be saved and reloaded, but OK still rejects
		// it.
		dialogInit.updateIni(jTextFieldImageSizeW, "jTextFieldImageSizeW", isRead);
		dialogInit.updateIni(jTextFieldImageSizeH, "jTextFieldImageSizeH", isRead);
		dialogInit.updateIni(jTextFieldOpenTfw120, "jTextFieldOpenTfw120", isRead);
		dialogInit.updateIni(jTextFieldWorldFilePitchX, "jTextFieldWorldFilePitchX", isRead);
		dialogInit.updateIni(jTextFieldWorldFilePitchY, "jTextFieldWorldFilePitchY", isRead);
		dialogInit.updateIni(jTextFieldOpenShp130, "jTextFieldOpenShp130", isRead);
		dialogInit.updateIni(jTextFieldOpenPdf140, "jTextFieldOpenPdf140", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvFile, "jTextFieldOpenCsvFile", isRead);
		dialogInit.updateIni(jTextFieldOpenPdf160, "jTextFieldOpenPdf160", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt231, "jTextFieldOpenTxt231", isRead);
		dialogInit.updateIni(jTextFieldOpenShp232, "jTextFieldOpenShp232", isRead);
		dialogInit.updateIni(jTextFieldOpenShp233, "jTextFieldOpenShp233", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		// Saving happens only after all sixteen fields have been recorded, so the written file
		// holds the whole form.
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
		// Clears only the flag. The field contents stay as last entered or loaded, so showing the
		// dialog again starts from them.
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
	 * 索引図のシェープファイル
	 * @return String
	 */
	String getOpenShp000() {
		return jTextFieldOpenShp000.getText();
	}

	/**
	 * 図郭名のフィールド名
	 * @return String
	 */
	String getFieldNameSheet() {
		return jTextFieldFieldNameSheet.getText();
	}

	/**
	 * TIFファイルのフォルダ
	 * @return String
	 */
	String getOpenTif110() {
		return jTextFieldOpenTif110.getText();
	}

	/**
	 * 画像の幅(ピクセル)
	 * @return int
	 */
	int getImageSizeW() {
		// Parses the text on every call. After a successful OK the text has passed
		// checkPositiveInt; before that, what comes back for bad text is left to
		// StringUtil.parseInt.
		return StringUtil.parseInt(jTextFieldImageSizeW.getText());
	}

	/**
	 * 画像の高さ(ピクセル)
	 * @return int
	 */
	int getImageSizeH() {
		// Same parsing rule as getImageSizeW, applied to the height field.
		return StringUtil.parseInt(jTextFieldImageSizeH.getText());
	}

	/**
	 * ワールドファイルのフォルダ (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenTfw120() {
		return jTextFieldOpenTfw120.getText();
	}

	/**
	 * ワールドファイルの東西方向の長さ(メートル)
	 * @return double
	 */
	double getWorldFilePitchX() {
		// Parsed on every call. After a successful OK the text has passed checkDouble; before
		// that, the result for bad text is left to StringUtil.parseDouble.
		return StringUtil.parseDouble(jTextFieldWorldFilePitchX.getText());
	}

	/**
	 * ワールドファイルの南北方向の長さ(メートル)
	 * @return double
	 */
	double getWorldFilePitchY() {
		// Same rule as getWorldFilePitchX. The default text gives -0.2.
		return StringUtil.parseDouble(jTextFieldWorldFilePitchY.getText());
	}

	/**
	 * 撮影記録のシェープファイルのフォルダ
	 * @return String
	 */
	String getOpenShp130() {
		return jTextFieldOpenShp130.getText();
	}

	/**
	 * 撮影記録のPDFファイルのフォルダ (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenPdf140() {
		// Returns the raw text. A blank value means this input is not checked, according to its
		// label.
		return jTextFieldOpenPdf140.getText();
	}

	/**
	 * 撮影年月日一覧のCSVファイル (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenCsvFile() {
		return jTextFieldOpenCsvFile.getText();
	}

	/**
	 * 精度管理表のPDFファイル (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenPdf160() {
		return jTextFieldOpenPdf160.getText();
	}

	/**
	 * 数値地形モデルのTXTファイルのフォルダ (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenTxt231() {
		return jTextFieldOpenTxt231.getText();
	}

	/**
	 * ブレークラインのシェープファイルのフォルダ (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenShp232() {
		return jTextFieldOpenShp232.getText();
	}

	/**
	 * モザイクラインのシェープファイルのフォルダ (空欄の場合 検査しない)
	 * @return String
	 */
	String getOpenShp233() {
		return jTextFieldOpenShp233.getText();
	}

	/**
	 * 結果のCSVファイル (空欄の場合 保存しない)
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
		// Checks run in form order and stop at the first failure, so one OK press shows at most
		// one warning. The required inputs are the index shapefile, its field name, the TIF
		// folder, both pixel sizes, both lengths and the photo-record shapefile folder. Fields
		// labelled as optional and the result CSV are not checked.
		if (!SwingUtil.checkString(menuName, "索引図のシェープファイル", jTextFieldOpenShp000)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図郭名のフィールド名", jTextFieldFieldNameSheet)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIFファイルのフォルダ", jTextFieldOpenTif110)) {
			return false;
		}
		// Width and height must pass checkPositiveInt. The false argument is passed the same way
		// for both.
		if (!SwingUtil.checkPositiveInt(menuName, "画像の幅(ピクセル)", jTextFieldImageSizeW, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の高さ(ピクセル)", jTextFieldImageSizeH, false)) {
			return false;
		}
		// Both lengths are checked even when the world-file folder is blank, so they must always
		// hold numeric text for OK to succeed.
		if (!SwingUtil.checkDouble(menuName, "ワールドファイルの東西方向の長さ(メートル)", jTextFieldWorldFilePitchX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "ワールドファイルの南北方向の長さ(メートル)", jTextFieldWorldFilePitchY)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "撮影記録のシェープファイルのフォルダ", jTextFieldOpenShp130)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: with a parent at (0, 0) sized 1000x800 and a dialog sized 600x1200, the
		// translate gives (200, -200). On a 1920x1080 screen, y becomes min(-200, -120) = -200,
		// and the max then lifts it to 0, so the dialog's top edge stays on screen.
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
		// With invalid input the dialog stays open and isOK keeps its previous value.
		if (!checkValid()) {
			return;
		}
		// Stores all fields to the default settings before closing, so the next construction of
		// this dialog reloads them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Clears the flag even if an earlier OK had set it, so the caller treats this showing as
		// cancelled.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing happens when no file is returned. Otherwise the current text is written without
		// validation, and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads straight into the fields, replacing the defaults and the current entries. OK still
		// runs checkValid on whatever was loaded.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
