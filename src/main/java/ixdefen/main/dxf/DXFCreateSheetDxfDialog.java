/*
 * A modal Swing dialog gathers the settings for producing DXF output from a folder of input files.
 * A checkbox, layer name and colour number control the sheet outline, and a second set controls
 * the latitude/longitude lines and text, followed by a DXF output folder. Per its section title,
 * input file names begin with a two-digit coordinate system number and a five-character sheet
 * name, though this dialog does not check that. The constructor builds the widgets, loads saved
 * values and packs. The caller calls initialize, shows the dialog, then reads isOK and the
 * getters. OK validates, saves defaults, sets isOK and disposes.
 */
package ixdefen.main.dxf;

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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 図郭線等のDXFを作成 の ダイアログ
 */
class DXFCreateSheetDxfDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is the title, the DialogInit key, and the title of warning messages.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only a validated OK sets this to true. Cancel and initialize clear it, and closing the
	 * window otherwise leaves it unchanged.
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
	private final JTextField jTextFieldOpenEtc = new JTextField();
	private final JButton jButtonOpenEtc = new JButton("選択...");
	private final JPanel jPanelOpenEtc = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxSheetRect = new JCheckBox("図郭線を作成する");
	private final JTextField jTextFieldLayerNameSheet = new JTextField();
	private final JPanel jPanelLayerNameSheet = new JPanel();
	private final JTextField jTextFieldColorNumberSheet = new JTextField();
	private final JPanel jPanelColorNumberSheet = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxBlText = new JCheckBox("経緯度の線と文字を作成する");
	private final JTextField jTextFieldLayerNameBl = new JTextField();
	private final JPanel jPanelLayerNameBl = new JPanel();
	private final JTextField jTextFieldColorNumberBl = new JTextField();
	private final JPanel jPanelColorNumberBl = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFCreateSheetDxfDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure in jbInit is printed and ignored, so construction still reads settings and
		// packs.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Because this follows jbInit, stored values replace the defaults set there, including the
		// checkbox states and colour numbers.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality blocks the caller inside setVisible(true) until dispose, so results can be read
		// right after.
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
				DialogHelp.processHelp("DXFCreateSheetDxfDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenEtc.setLayout(new BorderLayout(0, 0));
		jPanelOpenEtc.add(new JLabel("入力ファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenEtc.add(jTextFieldOpenEtc, BorderLayout.CENTER);
		jPanelOpenEtc.add(jButtonOpenEtc, BorderLayout.EAST);
		jButtonOpenEtc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other selectors, selectOpenAny takes no numeric argument, and any
				// file type may be chosen for this folder.
				DialogOpen.selectOpenAny(false, jTextFieldOpenEtc, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力（ファイル名の先頭は座標系番号2桁と図郭名5文字）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenEtc);
		jPanelCenter.add(jPanelSection0);
		// Both checkboxes start selected, but saved settings may turn either one off.
		jCheckBoxSheetRect.setSelected(true);
		jPanelLayerNameSheet.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameSheet.add(new JLabel("レイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameSheet.add(jTextFieldLayerNameSheet, BorderLayout.CENTER);
		jTextFieldLayerNameSheet.setText("図郭線");
		jPanelColorNumberSheet.setLayout(new BorderLayout(0, 0));
		jPanelColorNumberSheet.add(new JLabel("色番号 "), BorderLayout.WEST);
		jPanelColorNumberSheet.add(jTextFieldColorNumberSheet, BorderLayout.CENTER);
		// The default colour number is 7. checkValid accepts any int here, with true as its last
		// flag.
		jTextFieldColorNumberSheet.setText("7");
		jPanelSection1.setBorder(new TitledBorder(null, "図郭線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSheetRect);
		jPanelSection1.add(jPanelLayerNameSheet);
		jPanelSection1.add(jPanelColorNumberSheet);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxBlText.setSelected(true);
		jPanelLayerNameBl.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameBl.add(new JLabel("レイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameBl.add(jTextFieldLayerNameBl, BorderLayout.CENTER);
		jTextFieldLayerNameBl.setText("経緯度");
		jPanelColorNumberBl.setLayout(new BorderLayout(0, 0));
		jPanelColorNumberBl.add(new JLabel("色番号 "), BorderLayout.WEST);
		jPanelColorNumberBl.add(jTextFieldColorNumberBl, BorderLayout.CENTER);
		// The default colour number for this group is 3. It passes the same checkInt test as the
		// sheet colour.
		jTextFieldColorNumberBl.setText("3");
		jPanelSection2.setBorder(new TitledBorder(null, "経緯度", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxBlText);
		jPanelSection2.add(jPanelLayerNameBl);
		jPanelSection2.add(jPanelColorNumberBl);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit per call means the dialog holds no settings state between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// The read runs before the sync, so loaded values flow into the widgets. A null file
		// selects the default settings; otherwise the chosen path and the land report are used.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same overloaded updateIni call handles the text fields and the two checkboxes. The
		// key strings must stay as written to load earlier saves. A new widget needs exactly one
		// line here.
		dialogInit.updateIni(jTextFieldOpenEtc, "jTextFieldOpenEtc", isRead);
		dialogInit.updateIni(jCheckBoxSheetRect, "jCheckBoxSheetRect", isRead);
		dialogInit.updateIni(jTextFieldLayerNameSheet, "jTextFieldLayerNameSheet", isRead);
		dialogInit.updateIni(jTextFieldColorNumberSheet, "jTextFieldColorNumberSheet", isRead);
		dialogInit.updateIni(jCheckBoxBlText, "jCheckBoxBlText", isRead);
		dialogInit.updateIni(jTextFieldLayerNameBl, "jTextFieldLayerNameBl", isRead);
		dialogInit.updateIni(jTextFieldColorNumberBl, "jTextFieldColorNumberBl", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// The write happens only once all eight widgets have been copied in.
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
		// Prevents a true from an earlier OK from being read after a later cancel or close.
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
	 * 入力ファイルのフォルダ
	 * @return String
	 */
	String getOpenEtc() {
		return jTextFieldOpenEtc.getText();
	}

	/**
	 * 図郭線を作成する の場合true
	 * @return boolean
	 */
	boolean isSheetRect() {
		// The selection state is read live from the checkbox. Whether it is used at all is up to
		// the caller.
		return jCheckBoxSheetRect.isSelected();
	}

	/**
	 * レイヤ名
	 * @return String
	 */
	String getLayerNameSheet() {
		return jTextFieldLayerNameSheet.getText();
	}

	/**
	 * 色番号
	 * @return int
	 */
	int getColorNumberSheet() {
		// Parses the raw text. It is known to be an int only after checkValid has passed.
		return StringUtil.parseInt(jTextFieldColorNumberSheet.getText());
	}

	/**
	 * 経緯度の線と文字を作成する の場合true
	 * @return boolean
	 */
	boolean isBlText() {
		return jCheckBoxBlText.isSelected();
	}

	/**
	 * レイヤ名
	 * @return String
	 */
	String getLayerNameBl() {
		return jTextFieldLayerNameBl.getText();
	}

	/**
	 * 色番号
	 * @return int
	 */
	int getColorNumberBl() {
		return StringUtil.parseInt(jTextFieldColorNumberBl.getText());
	}

	/**
	 * DXFファイルのフォルダ
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Each check stops at the first failure, so at most one warning is shown per press.
		if (!SwingUtil.checkString(menuName, "入力ファイルのフォルダ", jTextFieldOpenEtc)) {
			return false;
		}
		// Both layer names and both colour numbers are required even when their checkbox is
		// unselected, so OK fails if any of them is empty.
		if (!SwingUtil.checkString(menuName, "レイヤ名", jTextFieldLayerNameSheet)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "色番号", jTextFieldColorNumberSheet, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "レイヤ名", jTextFieldLayerNameBl)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "色番号", jTextFieldColorNumberBl, true)) {
			return false;
		}
		// The output folder is required, unlike in dialogs whose output fields are optional.
		if (!SwingUtil.checkString(menuName, "DXFファイルのフォルダ(出力)", jTextFieldSaveDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// This depends on the dialog having been packed, so that getSize returns its real size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (50,50) sized 900x700 and a dialog of 300x500 give the point
		// (350,150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Each axis is clamped to [0, screen − dialog]. A dialog taller than the screen ends up at
		// y = 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If validation fails, the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The values are saved before dispose, so the next construction reads the accepted values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings and clears the flag.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file is returned, nothing is written. A chosen file receives the current values,
		// while the default settings stay unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A loaded file replaces the field and checkbox values at once. They reach the default
		// settings only through a later OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
