/*
 * Shows a modal dialog that collects DM and LEM input folders, a target-code choice with an
 * elevation limit, four output options, two CSV text entries and a CSV output folder, for
 * comparing DM elevation points with LEM elevations. The constructor builds the layout, restores
 * the last saved values from the default settings file and packs the window. OK validates, stores
 * the values as new defaults, sets isOK and disposes; Cancel only disposes. Since the dialog is
 * modal, the caller continues after dispose, checks isOK and then reads the getters, calling
 * initialize before showing the dialog again.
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DMの標高点とLEMの標高差 の ダイアログ
 */
class DMDiffPoint2LemDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor; used as the window title, the prefix of validation warnings and
	 * the identifier for DialogInit and the settings file choosers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Provides the parent frame for the folder choosers and the report that receives messages when
	 * reading or writing a chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after checkValid passes; Cancel and
	 * initialize set it back to false.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldFolderDm = new JTextField();
	private final JButton jButtonFolderDm = new JButton("選択...");
	private final JPanel jPanelFolderDm = new JPanel();
	private final JLabel jLabelFolderDm = new JLabel("DM入力フォルダ ");
	private final JTextField jTextFieldFolderLem = new JTextField();
	private final JButton jButtonFolderLem = new JButton("選択...");
	private final JPanel jPanelFolderLem = new JPanel();
	private final JLabel jLabelFolderLem = new JLabel("LEM入力フォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupTargetCode = new ButtonGroup();
	private final JPanel jPanelTargetCode0 = new JPanel();
	private final JRadioButton jRadioButtonTargetCode7312 = new JRadioButton("標高点(7312)のみ");
	private final JRadioButton jRadioButtonTargetCodeAll = new JRadioButton("標高点(7301～7399)すべて");
	private final JTextField jTextFieldMaxElevatoin = new JTextField();
	private final JPanel jPanelMaxElevatoin = new JPanel();
	private final JLabel jLabelMaxElevatoin = new JLabel("調べる標高点の標高の上限 ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxOptionShowLem = new JCheckBox("図郭内のLEM点を表示する");
	private final JCheckBox jCheckBoxOptionReferCorner = new JCheckBox("LEMから補間できない場合は近傍のLEM点を参照する");
	private final JCheckBox jCheckBoxOptionAddXy = new JCheckBox("CSVに測量X,Yを付ける");
	private final JCheckBox jCheckBoxOptionAddOut = new JCheckBox("CSVに範囲外の点を付ける");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "CSV", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldAreaName = new JTextField();
	private final JPanel jPanelAreaName = new JPanel();
	private final JLabel jLabelAreaName = new JLabel("地区名 ");
	private final JTextField jTextFieldString55 = new JTextField();
	private final JPanel jPanelString55 = new JPanel();
	private final JLabel jLabelString55 = new JLabel("LEM標高の見出し ");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldFolderCsv = new JTextField();
	private final JButton jButtonFolderCsv = new JButton("選択...");
	private final JPanel jPanelFolderCsv = new JPanel();
	private final JLabel jLabelFolderCsv = new JLabel("CSV出力フォルダ ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMDiffPoint2LemDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Builds and wires the components before updateIni fills them from stored values; an
			// exception is printed and construction continues.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// Packing after the settings load sizes the window for the restored text and selections.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Makes setVisible(true) block the caller until OK or Cancel calls dispose.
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
				DialogHelp.processHelp("DMDiffPoint2LemDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelFolderDm.setLayout(new BorderLayout(0, 0));
		jPanelFolderDm.add(jLabelFolderDm, BorderLayout.WEST);
		jPanelFolderDm.add(jTextFieldFolderDm, BorderLayout.CENTER);
		jPanelFolderDm.add(jButtonFolderDm, BorderLayout.EAST);
		jButtonFolderDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldFolderDm, appMediator.getLandFrame());
			}
		});
		jPanelFolderLem.setLayout(new BorderLayout(0, 0));
		jPanelFolderLem.add(jLabelFolderLem, BorderLayout.WEST);
		jPanelFolderLem.add(jTextFieldFolderLem, BorderLayout.CENTER);
		jPanelFolderLem.add(jButtonFolderLem, BorderLayout.EAST);
		jButtonFolderLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(false, jTextFieldFolderLem, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderDm);
		jPanelSection0.add(jPanelFolderLem);
		jPanelTargetCode0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTargetCode.add(jRadioButtonTargetCode7312);
		jPanelTargetCode0.add(jRadioButtonTargetCode7312);
		// The 7312-only choice starts selected, and buttonGroupTargetCode keeps it mutually
		// exclusive with the all-codes choice, so isTargetCode7312 being false means the all-codes
		// option is selected.
		jRadioButtonTargetCode7312.setSelected(true);
		buttonGroupTargetCode.add(jRadioButtonTargetCodeAll);
		jPanelTargetCode0.add(jRadioButtonTargetCodeAll);
		jPanelMaxElevatoin.setLayout(new BorderLayout(0, 0));
		jPanelMaxElevatoin.add(jLabelMaxElevatoin, BorderLayout.WEST);
		jPanelMaxElevatoin.add(jTextFieldMaxElevatoin, BorderLayout.CENTER);
		jPanelMaxElevatoin.add(new JLabel(" m"), BorderLayout.EAST);
		// Default upper limit, used only when the settings file has no stored value for this
		// field.
		jTextFieldMaxElevatoin.setText("9999.0");
		jTextFieldMaxElevatoin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelTargetCode0);
		jPanelSection1.add(jPanelMaxElevatoin);
		// The only option checked by default; like the other defaults, it is replaced by any
		// stored value when updateIni runs.
		jCheckBoxOptionReferCorner.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxOptionShowLem);
		jPanelSection2.add(jCheckBoxOptionReferCorner);
		jPanelSection2.add(jCheckBoxOptionAddXy);
		jPanelSection2.add(jCheckBoxOptionAddOut);
		jPanelAreaName.setLayout(new BorderLayout(0, 0));
		jPanelAreaName.add(jLabelAreaName, BorderLayout.WEST);
		jPanelAreaName.add(jTextFieldAreaName, BorderLayout.CENTER);
		jTextFieldAreaName.setText("");
		jPanelString55.setLayout(new BorderLayout(0, 0));
		jPanelString55.add(jLabelString55, BorderLayout.WEST);
		jPanelString55.add(jTextFieldString55, BorderLayout.CENTER);
		// Default header text for the CSV column, editable by the user and saved with the other
		// fields.
		jTextFieldString55.setText("LP標高(m)");
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelAreaName);
		jPanelSection3.add(jPanelString55);
		jPanelFolderCsv.setLayout(new BorderLayout(0, 0));
		jPanelFolderCsv.add(jLabelFolderCsv, BorderLayout.WEST);
		jPanelFolderCsv.add(jTextFieldFolderCsv, BorderLayout.CENTER);
		jPanelFolderCsv.add(jButtonFolderCsv, BorderLayout.EAST);
		jButtonFolderCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen CSV folder is written into the text field, which checkValid requires
				// to be non-empty before OK is accepted.
				DialogSave.selectSaveCsv(false, jTextFieldFolderCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection4.add(jPanelFolderCsv);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's height is capped at its preferred height after its contents are added, so
		// the vertical BoxLayout keeps all five sections compact and the final glue takes any
		// extra height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection4);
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
		// On read, the file is loaded before the updateIni calls push values into the components;
		// on write, those calls collect component state and the save runs last. Swapping this
		// order would read or save stale values.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, so renaming one (including the spelling in
		// jTextFieldMaxElevatoin) stops existing settings files from restoring that field.
		dialogInit.updateIni(jTextFieldFolderDm, "jTextFieldFolderDm", isRead);
		dialogInit.updateIni(jTextFieldFolderLem, "jTextFieldFolderLem", isRead);
		dialogInit.updateIni(jRadioButtonTargetCode7312, "jRadioButtonTargetCode7312", isRead);
		dialogInit.updateIni(jRadioButtonTargetCodeAll, "jRadioButtonTargetCodeAll", isRead);
		dialogInit.updateIni(jTextFieldMaxElevatoin, "jTextFieldMaxElevatoin", isRead);
		dialogInit.updateIni(jCheckBoxOptionShowLem, "jCheckBoxOptionShowLem", isRead);
		dialogInit.updateIni(jCheckBoxOptionReferCorner, "jCheckBoxOptionReferCorner", isRead);
		dialogInit.updateIni(jCheckBoxOptionAddXy, "jCheckBoxOptionAddXy", isRead);
		dialogInit.updateIni(jCheckBoxOptionAddOut, "jCheckBoxOptionAddOut", isRead);
		dialogInit.updateIni(jTextFieldAreaName, "jTextFieldAreaName", isRead);
		dialogInit.updateIni(jTextFieldString55, "jTextFieldString55", isRead);
		dialogInit.updateIni(jTextFieldFolderCsv, "jTextFieldFolderCsv", isRead);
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
	 */
	void initialize() {
		// Resets the OK flag so a reused dialog does not report a previous acceptance.
		isOK = false;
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
	 * DM入力フォルダ
	 * @return String
	 */
	String getFolderDm() {
		return jTextFieldFolderDm.getText();
	}

	/**
	 * LEM入力フォルダ
	 * @return String
	 */
	String getFolderLem() {
		return jTextFieldFolderLem.getText();
	}

	/**
	 * 標高点(7312)のみ の場合true
	 * @return boolean
	 */
	boolean isTargetCode7312() {
		return jRadioButtonTargetCode7312.isSelected();
	}

	/**
	 * 調べる標高点の標高の上限
	 * @return double
	 */
	double getMaxElevatoin() {
		// Parses the text as it stands; after OK has passed validation it is a positive number,
		// for example "9999.0" gives 9999.0.
		return StringUtil.parseDouble(jTextFieldMaxElevatoin.getText());
	}

	/**
	 * 図郭内のLEM点を表示する の場合true
	 * @return boolean
	 */
	boolean isOptionShowLem() {
		return jCheckBoxOptionShowLem.isSelected();
	}

	/**
	 * LEMから補間できない場合は近傍のLEM点を参照する の場合true
	 * @return boolean
	 */
	boolean isOptionReferCorner() {
		return jCheckBoxOptionReferCorner.isSelected();
	}

	/**
	 * CSVに測量X,Yを付ける の場合true
	 * @return boolean
	 */
	boolean isOptionAddXy() {
		return jCheckBoxOptionAddXy.isSelected();
	}

	/**
	 * CSVに範囲外の点を付ける の場合true
	 * @return boolean
	 */
	boolean isOptionAddOut() {
		return jCheckBoxOptionAddOut.isSelected();
	}

	/**
	 * 地区名
	 * @return String
	 */
	String getAreaName() {
		return jTextFieldAreaName.getText();
	}

	/**
	 * LEM標高の見出し
	 * @return String
	 */
	String getString55() {
		return jTextFieldString55.getText();
	}

	/**
	 * CSV出力フォルダ
	 * @return String
	 */
	String getFolderCsv() {
		return jTextFieldFolderCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, so one warning is shown per OK press, following
		// the order of the layout.
		if (!SwingUtil.checkString(menuName, "DM入力フォルダ", jTextFieldFolderDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LEM入力フォルダ", jTextFieldFolderLem)) {
			return false;
		}
		// Unlike the contour dialog's elevation limit, this limit must be positive.
		if (!SwingUtil.checkPositiveDouble(menuName, "調べる標高点の標高の上限", jTextFieldMaxElevatoin)) {
			return false;
		}
		// The CSV output folder is required here, while the area name and header text are not
		// checked at all and may be empty.
		if (!SwingUtil.checkString(menuName, "CSV出力フォルダ", jTextFieldFolderCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent and keeps it on the screen. Example: parent at (0, 0)
		// sized 1000×800, dialog 500×600, screen 1280×720; the offset is (250, 100), and y = 100
		// is clamped to 720 − 600 = 120 only if it were larger, so (250, 100) is used.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The min against the screen edge is applied first and the max against 0 last, so a dialog
		// larger than the screen is placed at 0 on that axis.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure a warning has already been shown, and the dialog stays open with isOK
		// unchanged.
		if (!checkValid()) {
			return;
		}
		// Only validated values become the defaults that the next construction of this dialog
		// reads.
		updateIni(false, null);
		// Must be set before dispose, which releases the blocked modal caller that reads isOK
		// next.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null return means the chooser was cancelled; otherwise the current values are written
		// to the chosen file without being validated.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields at once but become defaults only if OK is pressed
		// afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
