/*
 * Collects the settings for finding regions where laser survey points are missing. The inputs are
 * a folder of SIMA common-format files, a map-sheet scale with an outward offset, an optional
 * boundary DXF, the triangle edge length and minimum area that mark a gap, and the output DXF
 * path. Construction builds the controls in jbInit and then restores the last-used values via
 * updateIni. After the modal dialog closes, callers check isOK and read the getters. OK sets isOK
 * only after checkValid passes and the values have been written to the default settings.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * レーザ計測点の欠測 の ダイアログ
 */
class LaserLackRegionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title, DialogInit key and title of the validation warnings.
	 */
	private String menuName;
	/**
	 * Provides the chooser parent frame on each click and the report used when a user-chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * True only after a validated OK; Cancel and initialize reset it.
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
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton("選択...");
	private final JPanel jPanelOpenSim = new JPanel();
	/**
	 * Keeps the three scale buttons mutually exclusive within one group.
	 */
	private final ButtonGroup buttonGroupScale = new ButtonGroup();
	private final JPanel jPanelScale = new JPanel();
	private final JRadioButton jRadioButtonScale500 = new JRadioButton("1/500");
	private final JRadioButton jRadioButtonScale1000 = new JRadioButton("1/1000");
	private final JRadioButton jRadioButtonScale2500 = new JRadioButton("1/2500");
	/**
	 * The offset, edge length and area fields each hold text parsed by their getters; their
	 * defaults are set in jbInit.
	 */
	private final JTextField jTextFieldOffset = new JTextField();
	private final JPanel jPanelOffset = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldEdgeLength = new JTextField();
	private final JPanel jPanelEdgeLength = new JPanel();
	private final JTextField jTextFieldRegionArea = new JTextField();
	private final JPanel jPanelRegionArea = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldDxfSave = new JTextField();
	private final JButton jButtonDxfSave = new JButton("選択...");
	private final JPanel jPanelDxfSave = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserLackRegionDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// Build errors are printed and construction continues.
			exc.printStackTrace();
		}
		// Runs after jbInit, so the restored values are applied over the defaults of 1/2500, 10.0,
		// 5.0 and 25.0.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: the caller is held in setVisible until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("LaserLackRegionDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenSim.setLayout(new BorderLayout(0, 0));
		jPanelOpenSim.add(new JLabel("SIMA共通フォーマットファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills the folder field through selectOpenSim, with false as its first argument,
				// unlike the DXF choosers, which pass true.
				DialogOpen.selectOpenSim(false, jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		// GridLayout(1, 0) gives one row with an equal-width column for every component added.
		jPanelScale.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupScale.add(jRadioButtonScale500);
		jPanelScale.add(jRadioButtonScale500);
		buttonGroupScale.add(jRadioButtonScale1000);
		jPanelScale.add(jRadioButtonScale1000);
		buttonGroupScale.add(jRadioButtonScale2500);
		jPanelScale.add(jRadioButtonScale2500);
		// 1/2500 starts selected, so one of the three is always on before any settings are
		// restored.
		jRadioButtonScale2500.setSelected(true);
		// Inserted at index 0 after the buttons, so the label is shown first in the row even
		// though it is added last.
		jPanelScale.add(new JLabel("図郭の縮尺 "), 0);
		jPanelOffset.setLayout(new BorderLayout(0, 0));
		jPanelOffset.add(new JLabel("図郭から外側へ広げる距離(メートル) "), BorderLayout.WEST);
		jPanelOffset.add(jTextFieldOffset, BorderLayout.CENTER);
		jTextFieldOffset.setText("10.0");
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("対象範囲の閉じたポリラインのDXF (空欄は全体) "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		// The four input rows are stacked through gridy 0 to 3 and stretch horizontally with the
		// dialog.
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelOpenSim, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelScale, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOffset, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenDxf, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelEdgeLength.setLayout(new BorderLayout(0, 0));
		jPanelEdgeLength.add(new JLabel("欠測とする三角形の辺の長さ(メートル) "), BorderLayout.WEST);
		jPanelEdgeLength.add(jTextFieldEdgeLength, BorderLayout.CENTER);
		jTextFieldEdgeLength.setText("5.0");
		jPanelRegionArea.setLayout(new BorderLayout(0, 0));
		jPanelRegionArea.add(new JLabel("欠測とする範囲の最小の面積(平方メートル) "), BorderLayout.WEST);
		jPanelRegionArea.add(jTextFieldRegionArea, BorderLayout.CENTER);
		jTextFieldRegionArea.setText("25.0");
		jPanelSection1.setBorder(new TitledBorder(null, "欠測", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelEdgeLength, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelRegionArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelDxfSave.setLayout(new BorderLayout(0, 0));
		jPanelDxfSave.add(new JLabel("欠測範囲のDXFファイル "), BorderLayout.WEST);
		jPanelDxfSave.add(jTextFieldDxfSave, BorderLayout.CENTER);
		jPanelDxfSave.add(jButtonDxfSave, BorderLayout.EAST);
		jButtonDxfSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldDxfSave, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelDxfSave, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit per call; nothing is cached between reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Messages about a user-chosen file go to appMediator's land report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isRead);
		// Each radio button is stored under its own key rather than as one scale value.
		dialogInit.updateIni(jRadioButtonScale500, "jRadioButtonScale500", isRead);
		dialogInit.updateIni(jRadioButtonScale1000, "jRadioButtonScale1000", isRead);
		dialogInit.updateIni(jRadioButtonScale2500, "jRadioButtonScale2500", isRead);
		dialogInit.updateIni(jTextFieldOffset, "jTextFieldOffset", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldEdgeLength, "jTextFieldEdgeLength", isRead);
		dialogInit.updateIni(jTextFieldRegionArea, "jTextFieldRegionArea", isRead);
		dialogInit.updateIni(jTextFieldDxfSave, "jTextFieldDxfSave", isRead);
		// Writing happens only after every control has been copied in above.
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
	 * SIMA共通フォーマットファイルのフォルダ
	 * @return String
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}

	/**
	 * 1/500 の場合true
	 * @return boolean
	 */
	boolean isScale500() {
		// Only 1/500 and 1/1000 have getters, so callers must treat both returning false as the
		// 1/2500 case.
		return jRadioButtonScale500.isSelected();
	}

	/**
	 * 1/1000 の場合true
	 * @return boolean
	 */
	boolean isScale1000() {
		return jRadioButtonScale1000.isSelected();
	}

	/**
	 * 図郭から外側へ広げる距離(メートル)
	 * @return double
	 */
	double getOffset() {
		// Parsed on each call; it is passed through checkDouble, not the positive check, when OK
		// is pressed.
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	/**
	 * 対象範囲の閉じたポリラインのDXF (空欄は全体)
	 * @return String
	 */
	String getOpenDxf() {
		// Returns the raw text. The label says a blank field means the whole area, and checkValid
		// never inspects this field.
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 欠測とする三角形の辺の長さ(メートル)
	 * @return double
	 */
	double getEdgeLength() {
		return StringUtil.parseDouble(jTextFieldEdgeLength.getText());
	}

	/**
	 * 欠測とする範囲の最小の面積(平方メートル)
	 * @return double
	 */
	double getRegionArea() {
		return StringUtil.parseDouble(jTextFieldRegionArea.getText());
	}

	/**
	 * 欠測範囲のDXFファイル
	 * @return String
	 */
	String getDxfSave() {
		return jTextFieldDxfSave.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in dialog order and return at the first failure, giving one warning per
		// attempt.
		if (!SwingUtil.checkString(menuName, "SIMA共通フォーマットファイルのフォルダ", jTextFieldOpenSim)) {
			return false;
		}
		// The offset goes through checkDouble, while the edge length and the area below go through
		// checkPositiveDouble.
		if (!SwingUtil.checkDouble(menuName, "図郭から外側へ広げる距離(メートル)", jTextFieldOffset)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "欠測とする三角形の辺の長さ(メートル)", jTextFieldEdgeLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "欠測とする範囲の最小の面積(平方メートル)", jTextFieldRegionArea)) {
			return false;
		}
		// The output DXF path is required here, unlike the optional boundary DXF.
		if (!SwingUtil.checkString(menuName, "欠測範囲のDXFファイル", jTextFieldDxfSave)) {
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
		// For a parent at (200, 100) sized 1000x700 and a 500x400 dialog, the translation is (250,
		// 150), placing the dialog at (450, 250) before clamping.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped so the dialog stays on screen. The lower bound is applied last, so x and y never
		// go below 0.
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
		// The default settings are saved only after all checks pass, then isOK is set and the
		// dialog closes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Leaves the default settings untouched and signals the caller to do nothing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current field contents to the chosen file without validation; a null result
		// skips the write.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces all nine mapped controls from the chosen file and leaves isOK unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
