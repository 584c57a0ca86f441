/*
 * Collects the settings for turning a kilometre-post CSV, an optional plan CSV and a folder of TIN
 * text files into mesh and cross-section outputs, and hands them to its caller through
 * package-private getters. The constructor builds the components in jbInit, then restores saved
 * values with updateIni(true, null), then packs. Because the dialog is modal, a caller that shows
 * it waits until OK or Cancel disposes it, then reads isOK() and the getters. OK runs checkValid
 * before it saves settings and sets the flag. The two settings buttons read or write a user-chosen
 * file through the same updateIni path.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
 * キロポストのCSVから差分 の ダイアログ
 */
class CSVKirometerPostToCrossSection1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument that creates each DialogInit, and as the first
	 * argument of every validation check in checkValid.
	 */
	private String menuName;
	/**
	 * Supplies the frame that every file chooser is given, and the report object that is passed
	 * when settings are read from or saved to a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the modal dialog returns. Only processButtonOk sets it
	 * true; Cancel and initialize() set it false.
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
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsvPlan = new JTextField(30);
	private final JButton jButtonOpenCsvPlan = new JButton("選択...");
	private final JPanel jPanelOpenCsvPlan = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField(30);
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldMeshSize = new JTextField(10);
	private final JPanel jPanelMeshSize = new JPanel();
	private final JTextField jTextFieldSectionOffset = new JTextField(10);
	private final JPanel jPanelSectionOffset = new JPanel();
	private final JCheckBox jCheckBoxSamplingCenter = new JCheckBox("メッシュの中心の標高を採る");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsvSquare = new JTextField(30);
	private final JButton jButtonSaveCsvSquare = new JButton("選択...");
	private final JPanel jPanelSaveCsvSquare = new JPanel();
	private final JTextField jTextFieldSaveShpSquare = new JTextField(30);
	private final JButton jButtonSaveShpSquare = new JButton("選択...");
	private final JPanel jPanelSaveShpSquare = new JPanel();
	private final JTextField jTextFieldSaveCsvSection = new JTextField(30);
	private final JButton jButtonSaveCsvSection = new JButton("選択...");
	private final JPanel jPanelSaveCsvSection = new JPanel();
	private final JTextField jTextFieldSaveDxfSection = new JTextField(30);
	private final JButton jButtonSaveDxfSection = new JButton("選択...");
	private final JPanel jPanelSaveDxfSection = new JPanel();
	private final JTextField jTextFieldSaveAny = new JTextField(30);
	private final JButton jButtonSaveAny = new JButton("選択...");
	private final JPanel jPanelSaveAny = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVKirometerPostToCrossSection1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// jbInit must run before updateIni because the coordinate-system combo box only gets
			// its items there, and a restored selection needs them. If it throws, the stack trace
			// is printed and construction still goes on.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads settings through the null-file path. Any restored value overwrites the defaults
		// set in jbInit, such as the 1.0 mesh size.
		updateIni(true, null);
		// Packing comes last so the window is sized to the restored contents; setLocationToCenter
		// later depends on that size through getSize().
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until dispose() runs in the OK or Cancel
		// handler.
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
				DialogHelp.processHelp("CSVKirometerPostToCrossSection1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("キロポストのCSV "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is true here and for the plan CSV, but false for the TIN
				// folder chooser and for every save chooser below. The field passed in is the same
				// one the matching getter reads.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvPlan.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvPlan.add(new JLabel("計画のCSV (空欄の場合 使わない) "), BorderLayout.WEST);
		jPanelOpenCsvPlan.add(jTextFieldOpenCsvPlan, BorderLayout.CENTER);
		jPanelOpenCsvPlan.add(jButtonOpenCsvPlan, BorderLayout.EAST);
		jButtonOpenCsvPlan.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvPlan, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		// The items must be filled before updateIni restores a selection. getCoordSystemNumber
		// turns the selected position into a number by adding one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one for each panel added below. If a fifth panel were added without raising
		// this count, GridLayout would compute two columns (ceil of 5 over 4) and split the panels
		// across them.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelOpenCsvPlan);
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelMeshSize.setLayout(new BorderLayout(0, 0));
		jPanelMeshSize.add(new JLabel("メッシュの大きさ(メートル) "), BorderLayout.WEST);
		jPanelMeshSize.add(jTextFieldMeshSize, BorderLayout.CENTER);
		// This is only a starting value; the updateIni call in the constructor can replace it with
		// a saved one.
		jTextFieldMeshSize.setText("1.0");
		jPanelSectionOffset.setLayout(new BorderLayout(0, 0));
		jPanelSectionOffset.add(new JLabel("断面のオフセット(メートル) "), BorderLayout.WEST);
		jPanelSectionOffset.add(jTextFieldSectionOffset, BorderLayout.CENTER);
		jTextFieldSectionOffset.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: mesh size, section offset and the centre-sampling check box.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelMeshSize);
		jPanelSection1.add(jPanelSectionOffset);
		jPanelSection1.add(jCheckBoxSamplingCenter);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsvSquare.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvSquare.add(new JLabel("メッシュのCSV "), BorderLayout.WEST);
		jPanelSaveCsvSquare.add(jTextFieldSaveCsvSquare, BorderLayout.CENTER);
		jPanelSaveCsvSquare.add(jButtonSaveCsvSquare, BorderLayout.EAST);
		jButtonSaveCsvSquare.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvSquare, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpSquare.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpSquare.add(new JLabel("メッシュのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpSquare.add(jTextFieldSaveShpSquare, BorderLayout.CENTER);
		jPanelSaveShpSquare.add(jButtonSaveShpSquare, BorderLayout.EAST);
		jButtonSaveShpSquare.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpSquare, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvSection.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvSection.add(new JLabel("断面のCSV "), BorderLayout.WEST);
		jPanelSaveCsvSection.add(jTextFieldSaveCsvSection, BorderLayout.CENTER);
		jPanelSaveCsvSection.add(jButtonSaveCsvSection, BorderLayout.EAST);
		jButtonSaveCsvSection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvSection, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfSection.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfSection.add(new JLabel("断面のDXF "), BorderLayout.WEST);
		jPanelSaveDxfSection.add(jTextFieldSaveDxfSection, BorderLayout.CENTER);
		jPanelSaveDxfSection.add(jButtonSaveDxfSection, BorderLayout.EAST);
		jButtonSaveDxfSection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfSection, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveAny.setLayout(new BorderLayout(0, 0));
		jPanelSaveAny.add(new JLabel("確認用のファイル(KML) "), BorderLayout.WEST);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
			}
		});
		// The title says blank entries are not output, which is why checkValid checks none of
		// these five fields.
		jPanelSection2.setBorder(new TitledBorder(null, "出力フォルダ (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, matching the five output panels added below.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsvSquare);
		jPanelSection2.add(jPanelSaveShpSquare);
		jPanelSection2.add(jPanelSaveCsvSection);
		jPanelSection2.add(jPanelSaveDxfSection);
		jPanelSection2.add(jPanelSaveAny);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created on every call, so a read and a later write share nothing
		// through this object.
		DialogInit dialogInit = new DialogInit(menuName);
		// On a read, the file is loaded before the per-component calls so that they can copy
		// values into the widgets. On a write, those calls gather the values first and the save
		// comes at the end.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// These strings are passed as the names under which each value is handled. Changing one
		// means values stored under the old name are no longer matched, so each name must stay
		// unique within this dialog.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvPlan, "jTextFieldOpenCsvPlan", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldMeshSize, "jTextFieldMeshSize", isRead);
		dialogInit.updateIni(jTextFieldSectionOffset, "jTextFieldSectionOffset", isRead);
		dialogInit.updateIni(jCheckBoxSamplingCenter, "jCheckBoxSamplingCenter", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvSquare, "jTextFieldSaveCsvSquare", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSquare, "jTextFieldSaveShpSquare", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvSection, "jTextFieldSaveCsvSection", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfSection, "jTextFieldSaveDxfSection", isRead);
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);
		// Saving happens only after every component has been passed in, so the file holds the
		// values as they stand at this moment.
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
		// Clears only the flag. Field contents are kept, so a reused instance shows the previous
		// entries again.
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
	 * キロポストのCSV
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 計画のCSV (空欄の場合 使わない)
	 * @return String
	 */
	String getOpenCsvPlan() {
		// May be blank; checkValid does not require it.
		return jTextFieldOpenCsvPlan.getText();
	}

	/**
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The first item gives 1 and the fifth gives 5. With no selection, getSelectedIndex
		// returns -1, which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * メッシュの大きさ(メートル)
	 * @return double
	 */
	double getMeshSize() {
		// Parses the text each time it is called. When OK succeeded, this text had already passed
		// the positive-number check in checkValid.
		return StringUtil.parseDouble(jTextFieldMeshSize.getText());
	}

	/**
	 * 断面のオフセット(メートル)
	 * @return double
	 */
	double getSectionOffset() {
		return StringUtil.parseDouble(jTextFieldSectionOffset.getText());
	}

	/**
	 * メッシュの中心の標高を採る の場合true
	 * @return boolean
	 */
	boolean isSamplingCenter() {
		return jCheckBoxSamplingCenter.isSelected();
	}

	/**
	 * メッシュのCSV
	 * @return String
	 */
	String getSaveCsvSquare() {
		// A blank value means this output is skipped, as the section title states.
		return jTextFieldSaveCsvSquare.getText();
	}

	/**
	 * メッシュのシェープファイル
	 * @return String
	 */
	String getSaveShpSquare() {
		return jTextFieldSaveShpSquare.getText();
	}

	/**
	 * 断面のCSV
	 * @return String
	 */
	String getSaveCsvSection() {
		return jTextFieldSaveCsvSection.getText();
	}

	/**
	 * 断面のDXF
	 * @return String
	 */
	String getSaveDxfSection() {
		return jTextFieldSaveDxfSection.getText();
	}

	/**
	 * 確認用のファイル(KML)
	 * @return String
	 */
	String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so one press shows at most one
		// warning. The plan CSV and the output fields are not checked because they may be left
		// blank.
		if (!SwingUtil.checkString(menuName, "キロポストのCSV", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTinTxt)) {
			return false;
		}
		// The mesh size goes through checkPositiveDouble, while the offset below goes through
		// checkDouble instead.
		if (!SwingUtil.checkPositiveDouble(menuName, "メッシュの大きさ(メートル)", jTextFieldMeshSize)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "断面のオフセット(メートル)", jTextFieldSectionOffset)) {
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
		// Example: parent at (100, 50) sized 800x600 and dialog 400x300 gives an offset of (200,
		// 150), so the point becomes (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right edge on screen and the left edge non-negative. max is applied last, so a
		// dialog wider than the screen is pinned at 0. For example, on a 1920-wide screen, x =
		// 1700 with a width of 400 becomes min(1700, 1520) = 1520.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is unchanged, so the user can correct the
		// field that was warned about.
		if (!checkValid()) {
			return;
		}
		// Writes the current values through the null-file path, the same path the constructor
		// reads from, before the window closes.
		updateIni(false, null);
		// Set before dispose so that the caller, released from the modal wait, sees true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this session are not kept for the next
		// construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing happens when getFileSave returns null; otherwise the current values are written
		// to that file, and the default settings path is left alone.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading a chosen file overwrites the fields, but it does not close the dialog or change
		// isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
