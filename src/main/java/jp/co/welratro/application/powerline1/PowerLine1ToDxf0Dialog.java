/*
 * Modal dialog that collects settings for survey, ground and tree range output. These are the
 * input CSV file or folder, ground and tree offsets, end extension, DXF text height, a development
 * flag and the DXF output folder. The constructor builds the components, puts defaults in the text
 * fields, then overwrites them from stored settings keyed by menuName. OK validates the fields,
 * saves them to the default settings file, sets isOK and disposes. Cancel clears isOK and
 * disposes. The getters read the components live, so numbers are parsed from the text each time
 * they are called.
 */
package jp.co.welratro.application.powerline1;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
 * 調査範囲・地盤範囲・樹木範囲 の ダイアログ
 */
class PowerLine1ToDxf0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the DialogInit settings key and as the heading of validation messages.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk and to false by Cancel or initialize. Closing the window
	 * from its frame leaves it unchanged, so initialize should run before each showing to avoid a
	 * stale true.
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
	 * Makes the file and folder radio buttons mutually exclusive.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOffsetJiban = new JTextField(10);
	private final JPanel jPanelOffsetJiban = new JPanel();
	private final JTextField jTextFieldOffsetJumoku = new JTextField(10);
	private final JPanel jPanelOffsetJumoku = new JPanel();
	private final JTextField jTextFieldExtendLength = new JTextField(10);
	private final JPanel jPanelExtendLength = new JPanel();
	private final JTextField jTextFieldDxfTextHeight = new JTextField(10);
	private final JPanel jPanelDxfTextHeight = new JPanel();
	/**
	 * Only stored and exposed through isDevelopSetting; it is not used elsewhere in this class.
	 */
	private final JCheckBox jCheckBoxDevelopSetting = new JCheckBox("開発用の設定 (標高とレイヤ)");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	PowerLine1ToDxf0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction goes on with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace the defaults set there, such as "3.0".
		// Fields without a stored value keep those defaults.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes setVisible(true) block the caller until dispose is called from OK or
		// Cancel.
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
				DialogHelp.processHelp("PowerLine1ToDxf0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until updateIni restores the saved selection.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state at click time decides whether the chooser picks a file or a
				// folder for the same text field.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力 送電線のCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSection0);
		jPanelOffsetJiban.setLayout(new BorderLayout(0, 0));
		jPanelOffsetJiban.add(new JLabel("地盤範囲のオフセット "), BorderLayout.WEST);
		jPanelOffsetJiban.add(jTextFieldOffsetJiban, BorderLayout.CENTER);
		// These defaults are in metres, as the section title says, and are overwritten by stored
		// settings in the constructor.
		jTextFieldOffsetJiban.setText("3.0");
		jPanelOffsetJumoku.setLayout(new BorderLayout(0, 0));
		jPanelOffsetJumoku.add(new JLabel("樹木範囲のオフセット "), BorderLayout.WEST);
		jPanelOffsetJumoku.add(jTextFieldOffsetJumoku, BorderLayout.CENTER);
		jTextFieldOffsetJumoku.setText("10.0");
		jPanelExtendLength.setLayout(new BorderLayout(0, 0));
		jPanelExtendLength.add(new JLabel("両端の延長 "), BorderLayout.WEST);
		jPanelExtendLength.add(jTextFieldExtendLength, BorderLayout.CENTER);
		jTextFieldExtendLength.setText("5.0");
		jPanelDxfTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelDxfTextHeight.add(new JLabel("DXFの文字の高さ "), BorderLayout.WEST);
		jPanelDxfTextHeight.add(jTextFieldDxfTextHeight, BorderLayout.CENTER);
		jTextFieldDxfTextHeight.setText("2.0");
		jPanelSection1.setBorder(new TitledBorder(null, "設定(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows hold the four numeric fields and the check box.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelOffsetJiban);
		jPanelSection1.add(jPanelOffsetJumoku);
		jPanelSection1.add(jPanelExtendLength);
		jPanelSection1.add(jPanelDxfTextHeight);
		jPanelSection1.add(jCheckBoxDevelopSetting);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSection2);
		// The settings go in the centre and the button row below, in the content pane's
		// BorderLayout.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Every component is paired with a fixed key, so renaming a key loses the value saved
		// under the old one.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings for menuName. A given file is read from its
			// absolute path, with errors going to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored so that reading restores the selection whichever one was
		// on.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldOffsetJiban, "jTextFieldOffsetJiban", isRead);
		dialogInit.updateIni(jTextFieldOffsetJumoku, "jTextFieldOffsetJumoku", isRead);
		dialogInit.updateIni(jTextFieldExtendLength, "jTextFieldExtendLength", isRead);
		dialogInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", isRead);
		dialogInit.updateIni(jCheckBoxDevelopSetting, "jCheckBoxDevelopSetting", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// Saving happens only after every component has been copied into dialogInit. Moving this
		// block above the updateIni calls would write stale values.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 地盤範囲のオフセット
	 * @return double
	 */
	double getOffsetJiban() {
		// Only OK runs checkValid, so text loaded through 設定を開く or typed after the last OK reaches
		// this parse unchecked.
		return StringUtil.parseDouble(jTextFieldOffsetJiban.getText());
	}

	/**
	 * 樹木範囲のオフセット
	 * @return double
	 */
	double getOffsetJumoku() {
		return StringUtil.parseDouble(jTextFieldOffsetJumoku.getText());
	}

	/**
	 * 両端の延長
	 * @return double
	 */
	double getExtendLength() {
		return StringUtil.parseDouble(jTextFieldExtendLength.getText());
	}

	/**
	 * DXFの文字の高さ
	 * @return double
	 */
	double getDxfTextHeight() {
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}

	/**
	 * 開発用の設定 (標高とレイヤ) の場合true
	 * @return boolean
	 */
	boolean isDevelopSetting() {
		return jCheckBoxDevelopSetting.isSelected();
	}

	/**
	 * DXFの保存フォルダ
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
		// Fields are checked in screen order, and the first failure shows its warning and stops
		// the check. The end extension uses checkDouble, while the offsets and text height use
		// checkPositiveDouble.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "地盤範囲のオフセット", jTextFieldOffsetJiban)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "樹木範囲のオフセット", jTextFieldOffsetJumoku)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "両端の延長", jTextFieldExtendLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "DXFの文字の高さ", jTextFieldDxfTextHeight)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXFの保存フォルダ", jTextFieldSaveDxf)) {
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
		// Centres the dialog on the parent. For a parent at (100, 50) sized 800×600 and a dialog
		// of 400×300, the offset is (200, 150), giving (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The position is clamped so the dialog stays on screen. On a 1920-wide screen the right
		// limit is 1920 − 400 = 1520. If the dialog is wider than the screen, the limit goes
		// negative and max pins x to 0, keeping the left edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid field keeps the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving before setting isOK makes the accepted values the next dialog's defaults.
		updateIni(false, null);
		isOK = true;
		// Dispose ends the modal wait, and the caller then reads isOK and the getters.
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
		File file = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser leaves both the dialog and the saved settings untouched.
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
			// Loaded values go straight into the fields without validation; checkValid runs only
			// when OK is pressed.
			updateIni(true, file);
		}
	}
}
