/*
 * Modal dialog that collects the inputs for saving LOD slope directions to DXF: an LOD file path,
 * the arrow spacing in metres, how the grid is aligned to that spacing, and the output DXF path. A
 * caller calls initialize, shows the dialog, checks isOK, and then reads the getters or writes the
 * settings with report. Field values are loaded from the stored settings under the menu name at
 * construction. They are saved back on OK, and they can be written to or read from a file the user
 * picks. The "選択..." buttons fill their text fields through the DialogOpen and DialogSave
 * choosers.
 */
package ixdefen.main.lod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LODの傾斜の向きをDXFに保存 の ダイアログ
 */
class LODSlopeDxfDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * OK sets this to true only after validation, and Cancel sets it to false; closing the window
	 * any other way keeps the previous value, so initialize must run before each showing.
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
	private final JTextField jTextFieldOpenBase = new JTextField();
	private final JButton jButtonOpenBase = new JButton("選択...");
	private final JPanel jPanelOpenBase = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupGridOffset = new ButtonGroup();
	private final JPanel jPanelGridOffset = new JPanel();
	private final JRadioButton jRadioButtonGridOffsetTrue = new JRadioButton("格子の中心を間隔の倍数にする");
	private final JRadioButton jRadioButtonGridOffsetFalse = new JRadioButton("格子の境を間隔の倍数にする");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODSlopeDxfDialog(String menuName, AppMediator appMediator) {
		// jbInit sets the default values, such as a spacing of 10.0 with centres on multiples of
		// the spacing. updateIni(true, null) then replaces them with stored settings, and pack
		// sizes the window last. If jbInit throws, the stack trace is printed and construction
		// continues.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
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
				DialogHelp.processHelp("LODSlopeDxfDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenBase.setLayout(new BorderLayout(0, 0));
		jPanelOpenBase.add(new JLabel("LOD(.lod) "), BorderLayout.WEST);
		jPanelOpenBase.add(jTextFieldOpenBase, BorderLayout.CENTER);
		jPanelOpenBase.add(jButtonOpenBase, BorderLayout.EAST);
		jButtonOpenBase.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the picked path into jTextFieldOpenBase; the dialog itself
				// never opens the file.
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenBase, appMediator.getLandFrame());
			}
		});
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("矢印の間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("10.0");
		jPanelGridOffset.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupGridOffset.add(jRadioButtonGridOffsetTrue);
		jPanelGridOffset.add(jRadioButtonGridOffsetTrue);
		jRadioButtonGridOffsetTrue.setSelected(true);
		buttonGroupGridOffset.add(jRadioButtonGridOffsetFalse);
		jPanelGridOffset.add(jRadioButtonGridOffsetFalse);
		// Index 0 places the label before the two radio buttons even though it is added after
		// them.
		jPanelGridOffset.add(new JLabel("格子の位置"), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The grid has 3 rows to match the three panels added below; adding a row here also
		// requires changing this count.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenBase);
		jPanelSection0.add(jPanelGridSize);
		jPanelSection0.add(jPanelGridOffset);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen DXF path into the text field; the file is not
				// created here.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveDxf);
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
		// Reading happens before the field transfer and saving after it, so one list of updateIni
		// calls serves both directions. Each key string ties a component to its stored entry, so a
		// changed key no longer matches earlier saved values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenBase, "jTextFieldOpenBase", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		// The two grid-offset buttons are stored under separate keys, each holding its own
		// selected state.
		dialogInit.updateIni(jRadioButtonGridOffsetTrue, "jRadioButtonGridOffsetTrue", isRead);
		dialogInit.updateIni(jRadioButtonGridOffsetFalse, "jRadioButtonGridOffsetFalse", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
	 * LOD(.lod)
	 * @return String
	 */
	String getOpenBase() {
		return jTextFieldOpenBase.getText();
	}

	/**
	 * 矢印の間隔(m)
	 * @return double
	 */
	double getGridSize() {
		// The value has been checked as a positive number only when OK was pressed; after Cancel
		// this parses whatever text is in the field.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 格子の境を間隔の倍数にする の場合true
	 * @return boolean
	 */
	boolean isGridOffsetFalse() {
		// Only the second option is exposed; false means the first option, centres on multiples of
		// the spacing, is selected.
		return jRadioButtonGridOffsetFalse.isSelected();
	}

	/**
	 * DXF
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
		// Checks run in screen order and stop at the first failure. Each SwingUtil check shows its
		// own warning, so the user sees one message at a time.
		if (!SwingUtil.checkString(menuName, "LOD(.lod)", jTextFieldOpenBase)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "矢印の間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXF", jTextFieldSaveDxf)) {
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
		// Centring example: parent at (100,100) sized 800x600 and dialog sized 400x300 gives an
		// offset of (200,150), so the dialog is placed at (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The dialog is clamped so its right and bottom edges stay on screen; Math.max with 0 wins
		// when the dialog is larger than the screen, keeping its top-left corner visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first, so invalid values are neither saved nor accepted and the dialog
		// stays open.
		if (!checkValid()) {
			return;
		}
		// The default settings are saved before the flag is set, so the next construction of this
		// dialog starts from the accepted values.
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
		// Only the chosen file is written; the default settings are unchanged and no validation
		// runs, so values not yet checked can be saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields without any check; they are only validated when OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 設定をレポートに書く
	 * @param landReport レポート
	 */
	void report(LandReport landReport) {
		// The text fields are reported as raw text, so the report shows exactly what was typed,
		// including the spacing as entered.
		landReport.report(Reportable.REPORT, "LOD(.lod)=" + jTextFieldOpenBase.getText());
		landReport.report(Reportable.REPORT, "矢印の間隔(m)=" + jTextFieldGridSize.getText());
		// Each radio button is tested on its own, so the grid-position line is written for
		// whichever option is selected.
		if (jRadioButtonGridOffsetTrue.isSelected()) {
			landReport.report(Reportable.REPORT, "格子の位置=格子の中心を間隔の倍数にする");
		}
		if (jRadioButtonGridOffsetFalse.isSelected()) {
			landReport.report(Reportable.REPORT, "格子の位置=格子の境を間隔の倍数にする");
		}
		landReport.report(Reportable.REPORT, "DXF=" + jTextFieldSaveDxf.getText());
	}
}
