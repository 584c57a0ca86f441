/*
 * A modal Swing dialog that collects the parameters for a 3D translation of DXF data: an input
 * folder, either all layers or up to nine named layers, X/Y/Z shift amounts, decimal places for
 * the XY and Z output, and an output folder. The constructor builds the components with jbInit,
 * then loads saved settings through updateIni(true, null), which also syncs the layer fields'
 * enabled state. The flow is: initialize() clears the OK flag, the dialog is shown, and isOK()
 * plus the getters are read afterwards. OK validates with checkValid, writes the settings to the
 * default settings file, sets the flag and disposes; Cancel clears the flag and disposes. The save
 * and open settings buttons send the same field set to or from a file the user picks.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * DXFの平行移動を行うためのダイアログ
 */
class DXFTranslate3DDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * True only after processButtonOK passes checkValid and saves the settings; initialize() and
	 * Cancel set it back to false.
	 */
	private boolean isOK;

	/**
	 * Used for the same-folder warning and to pass the land report when settings are read from or
	 * written to an explicitly chosen file.
	 */
	private AppMediator appMediator;
	/**
	 * コンストラクタ
	 * @param title ダイアログのタイトル
	 * @param appMediator AppMediator
	 */
	DXFTranslate3DDialog(String title, AppMediator appMediator) {
		super();
		// The title must be set before updateIni runs, because DialogInit, the validation checks
		// and the settings file dialogs all receive getTitle().
		setTitle(title);
		this.appMediator = appMediator;
		// A failure while building the components is only printed, and construction goes on to
		// load settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 保存済みの設定を読み込む
		updateIni(true, null);
	}

	/**
	 * Both choosers are created on first use and then reused, so each keeps its current directory
	 * between clicks while the dialog exists.
	 */
	private JFileChooser jFileChooserOpenDxf;
	private JFileChooser jFileChooserSaveDxf;

	/**
	 * All numeric inputs are kept as text; parsing happens in the getters, and validity is checked
	 * in checkValid.
	 */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JRadioButton jRadioButtonLayerWhole = new JRadioButton("すべてのレイヤ");
	private final JRadioButton jRadioButtonLayerSelected = new JRadioButton("レイヤ名を指定");
	/**
	 * The nine layer-name fields are read in this order by getLayerName and are enabled only in
	 * named-layer mode.
	 */
	private final JTextField jTextFieldLayerName00 = new JTextField();
	private final JTextField jTextFieldLayerName01 = new JTextField();
	private final JTextField jTextFieldLayerName02 = new JTextField();
	private final JTextField jTextFieldLayerName03 = new JTextField();
	private final JTextField jTextFieldLayerName04 = new JTextField();
	private final JTextField jTextFieldLayerName05 = new JTextField();
	private final JTextField jTextFieldLayerName06 = new JTextField();
	private final JTextField jTextFieldLayerName07 = new JTextField();
	private final JTextField jTextFieldLayerName08 = new JTextField();
	private final JTextField jTextFieldTranslateX = new JTextField();
	private final JTextField jTextFieldTranslateY = new JTextField();
	private final JTextField jTextFieldTranslateZ = new JTextField();
	private final JTextField jTextFieldDecimalPlaceX = new JTextField();
	private final JTextField jTextFieldDecimalPlaceZ = new JTextField();
	private final JTextField jTextFieldSaveDxf = new JTextField();

	private final ButtonGroup buttonGroupLayer = new ButtonGroup();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final JPanel jPanelSaveDxf = new JPanel();
	/**
	 * Used only as the layout of the output-folder panel.
	 */
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveDxf = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelNorth = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();

	/**
	 * 部品の初期化を行う
	 * @throws Exception 中断
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel calls dispose().
		setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFTranslate3DDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelNorth, BorderLayout.NORTH);
		jPanelNorth.setLayout(new BorderLayout(0, 0));
		jPanelNorth.add(jPanelOpenDxf, BorderLayout.NORTH);
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jButtonOpenDxf.setHorizontalAlignment(SwingConstants.RIGHT);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectOpenDxf();
			}
		});
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		// Grouping makes the two layer-mode radio buttons mutually exclusive.
		buttonGroupLayer.add(jRadioButtonLayerWhole);
		buttonGroupLayer.add(jRadioButtonLayerSelected);
		JPanel jPanel = new JPanel();
		jPanelNorth.add(jPanel, BorderLayout.CENTER);
		jPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "レイヤ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows and a computed column count place the two radio buttons one above the other.
		jPanel.setLayout(new GridLayout(2, 0, 0, 0));
		// Each mode button refreshes the enabled state of the layer-name fields when clicked.
		jRadioButtonLayerWhole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// jbInit does not call updateEnabled, so the fields stay enabled until the constructor's
		// updateIni(true, null) call reaches updateEnabled and disables them for whole-layer mode.
		jRadioButtonLayerWhole.setSelected(true);
		jPanel.add(jRadioButtonLayerWhole);
		jRadioButtonLayerSelected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanel.add(jRadioButtonLayerSelected);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		JPanel jPanel1 = new JPanel();
		jPanelCenter.add(jPanel1, BorderLayout.NORTH);
		jPanel1.setBorder(new TitledBorder(null, "レイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows, one per layer-name field.
		jPanel1.setLayout(new GridLayout(9, 1, 0, 0));
		jPanel1.add(jTextFieldLayerName00);
		// These default layer names are set before the constructor loads saved settings, which may
		// replace them.
		jTextFieldLayerName00.setText("_1-0_");
		jTextFieldLayerName00.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel1.add(jTextFieldLayerName01);
		jTextFieldLayerName01.setText("_7-0_");
		jPanel1.add(jTextFieldLayerName02);
		jTextFieldLayerName02.setText("_F-0_");
		jPanel1.add(jTextFieldLayerName03);
		jPanel1.add(jTextFieldLayerName04);
		jPanel1.add(jTextFieldLayerName05);
		jPanel1.add(jTextFieldLayerName06);
		jPanel1.add(jTextFieldLayerName07);
		jPanel1.add(jTextFieldLayerName08);
		JPanel jPanel2 = new JPanel();
		jPanelCenter.add(jPanel2, BorderLayout.CENTER);
		jPanel2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平行移動量", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel2.setLayout(new GridLayout(3, 1, 0, 0));
		JPanel jPanel3 = new JPanel();
		jPanel3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "X", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel2.add(jPanel3);
		// With zero rows and five columns, the single field fills the first of five cells, so it
		// takes about one fifth of the panel width; the same pattern is used for every numeric
		// field.
		jPanel3.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldTranslateX.setText("-1000.0");
		jTextFieldTranslateX.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel3.add(jTextFieldTranslateX);
		JPanel jPanel4 = new JPanel();
		jPanel4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel2.add(jPanel4);
		jPanel4.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldTranslateY.setText("0.0");
		jTextFieldTranslateY.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel4.add(jTextFieldTranslateY);
		JPanel jPanel5 = new JPanel();
		jPanel5.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Z", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel2.add(jPanel5);
		jPanel5.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldTranslateZ.setText("0.0");
		jTextFieldTranslateZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel5.add(jTextFieldTranslateZ);
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// Three rows hold the XY decimal places, the Z decimal places and the output folder panel.
		jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
		JPanel jPanel6 = new JPanel();
		jPanelCenterSouth.add(jPanel6);
		jPanel6.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力DXFの小数点以下桁数 X Y", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel6.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldDecimalPlaceX.setText("3");
		jTextFieldDecimalPlaceX.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel6.add(jTextFieldDecimalPlaceX);
		JPanel jPanel7 = new JPanel();
		jPanelCenterSouth.add(jPanel7);
		jPanel7.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力DXFの小数点以下桁数 Z", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel7.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldDecimalPlaceZ.setText("3");
		jTextFieldDecimalPlaceZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel7.add(jTextFieldDecimalPlaceZ);
		jPanelCenterSouth.add(jPanelSaveDxf);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveDxf.setLayout(borderLayout7);
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectSaveDxf();
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
	}
	/**
	 * ダイアログの初期化処理を行う。<br>
	 * OKボタンを処理する前のフラグ設定など
	 */
	void initialize() {
		// Clears any earlier OK result so that a previous acceptance does not count for the next
		// display.
		isOK = false;
	}

	/**
	 * 処理が継続してよいか調べる。
	 * @return true 処理が継続してよい
	 */
	boolean isOK() {
		return isOK;
	}
	/**
	 * 読み込むDXFファイルのフォルダを取得する
	 * @return 読み込むDXFファイルのフォルダ
	 */
	String getOpenDxf() {
		// Returns the raw text; after a successful OK, checkValid has already run
		// SwingUtil.checkString on it.
		return jTextFieldOpenDxf.getText();
	}
	/**
	 * すべてのレイヤを処理の対象とするか調べる
	 * @return true すべてのレイヤを処理の対象とする
	 */
	boolean isLayerWhole() {
		// The two radio buttons share a group, so this and isLayerSelected normally return
		// opposite values.
		return jRadioButtonLayerWhole.isSelected();
	}
	/**
	 * レイヤを指定して処理の対象とするか調べる
	 * @return true レイヤを指定して処理の対象とする
	 */
	boolean isLayerSelected() {
		return jRadioButtonLayerSelected.isSelected();
	}
	/**
	 * 処理対象とするレイヤを取得する
	 * @return 処理対象とするレイヤ(指定がなければ null)
	 */
	String[] getLayerName() {
		// Text is read even from disabled fields, so this result does not depend on the layer
		// mode; callers check isLayerSelected separately.
		String ln0 = jTextFieldLayerName00.getText();
		String ln1 = jTextFieldLayerName01.getText();
		String ln2 = jTextFieldLayerName02.getText();
		String ln3 = jTextFieldLayerName03.getText();
		String ln4 = jTextFieldLayerName04.getText();
		String ln5 = jTextFieldLayerName05.getText();
		String ln6 = jTextFieldLayerName06.getText();
		String ln7 = jTextFieldLayerName07.getText();
		String ln8 = jTextFieldLayerName08.getText();
		// The initial capacity of 10 covers the nine possible entries.
		ArrayList<String> layerList = new ArrayList<String>(10);
		// Only non-empty names are kept, in field order; a whitespace-only name has nonzero length
		// and is kept. Example: fields "_1-0_", "", "_F-0_" and the rest empty give {"_1-0_",
		// "_F-0_"}.
		if (ln0 != null && ln0.length() > 0) {
			layerList.add(ln0);
		}
		if (ln1 != null && ln1.length() > 0) {
			layerList.add(ln1);
		}
		if (ln2 != null && ln2.length() > 0) {
			layerList.add(ln2);
		}
		if (ln3 != null && ln3.length() > 0) {
			layerList.add(ln3);
		}
		if (ln4 != null && ln4.length() > 0) {
			layerList.add(ln4);
		}
		if (ln5 != null && ln5.length() > 0) {
			layerList.add(ln5);
		}
		if (ln6 != null && ln6.length() > 0) {
			layerList.add(ln6);
		}
		if (ln7 != null && ln7.length() > 0) {
			layerList.add(ln7);
		}
		if (ln8 != null && ln8.length() > 0) {
			layerList.add(ln8);
		}
		// Null, not an empty array, is returned when all nine fields are empty.
		if (layerList.isEmpty()) {
			return null;
		} else {
			// toArray() yields Object[], so the elements are copied into a String[] of the same
			// length.
			Object[] layerItems = layerList.toArray();
			String[] layerName = new String[layerItems.length];
			System.arraycopy(layerItems, 0, layerName, 0, layerItems.length);
			return layerName;
		}
	}

	/**
	 * X軸の平行移動量を取得する
	 * @return X軸の平行移動量
	 */
	double getTranslateX() {
		// checkValid runs SwingUtil.checkDouble on this field before OK can succeed, so after
		// isOK() is true the text has passed that check.
		return StringUtil.parseDouble(jTextFieldTranslateX.getText());
	}
	/**
	 * Y軸の平行移動量を取得する
	 * @return Y軸の平行移動量
	 */
	double getTranslateY() {
		return StringUtil.parseDouble(jTextFieldTranslateY.getText());
	}
	/**
	 * Z軸の平行移動量を取得する
	 * @return Z軸の平行移動量
	 */
	double getTranslateZ() {
		return StringUtil.parseDouble(jTextFieldTranslateZ.getText());
	}
	/**
	 * X Y軸の小数点以下桁数を取得する
	 * @return X Y軸の小数点以下桁数
	 */
	int getDecimalPlaceX() {
		// This single value covers both X and Y, matching the XY decimal-places label.
		return StringUtil.parseInt(jTextFieldDecimalPlaceX.getText());
	}

	/**
	 * Z軸の小数点以下桁数を取得する
	 * @return Z軸の小数点以下桁数
	 */
	int getDecimalPlaceZ() {
		return StringUtil.parseInt(jTextFieldDecimalPlaceZ.getText());
	}
	/**
	 * 出力先DXFのフォルダを取得する
	 * @return 出力先DXFのフォルダ
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * DXFの平行移動のパラメータが正しく指定されているか調べる
	 * @return true 入力OK
	 */
	private boolean checkValid() {
		// The checks run in field order and stop at the first failure: input folder, x, y, z, XY
		// decimals, Z decimals, output folder, then the same-folder test.
		if (!SwingUtil.checkString(getTitle(), "DXFファイル(入力フォルダ)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkDouble(getTitle(), "x", jTextFieldTranslateX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(getTitle(), "y", jTextFieldTranslateY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(getTitle(), "z", jTextFieldTranslateZ)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(getTitle(), "小数点以下桁数 X Y", jTextFieldDecimalPlaceX, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(getTitle(), "小数点以下桁数 Z", jTextFieldDecimalPlaceZ, false)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "DXFファイル(出力フォルダ)", jTextFieldSaveDxf)) {
			return false;
		}
		// An exact string comparison: "C:\dxf" and "C:\dxf\" count as different, so only identical
		// text triggers the warning.
		if (jTextFieldOpenDxf.getText().compareTo(jTextFieldSaveDxf.getText()) == 0) {
			appMediator.showWarningDialog("DXFの入力フォルダと出力フォルダが同じです");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの設定を設定ファイルから読み込む、または設定ファイルへ保存する。
	 * @param read true 読み込みを行う、false 保存を行う
	 * @param file 設定ファイル(null なら既定の設定ファイル)
	 */
	private void updateIni(boolean read, File file) {
		// Settings are stored under the dialog title, and each control uses its own field name as
		// key, so reading and saving must use the same key strings.
		DialogInit dialogInit = new DialogInit(getTitle());
		// When reading, the file is loaded before the controls are updated; when saving, the
		// controls are written first and the file is saved after.
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicitly chosen file is read through its absolute path together with the
				// land report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", read);
		dialogInit.updateIni(jRadioButtonLayerWhole, "jRadioButtonLayerWhole", read);
		dialogInit.updateIni(jRadioButtonLayerSelected, "jRadioButtonLayerSelected", read);
		dialogInit.updateIni(jTextFieldLayerName00, "jTextFieldLayerName00", read);
		dialogInit.updateIni(jTextFieldLayerName01, "jTextFieldLayerName01", read);
		dialogInit.updateIni(jTextFieldLayerName02, "jTextFieldLayerName02", read);
		dialogInit.updateIni(jTextFieldLayerName03, "jTextFieldLayerName03", read);
		dialogInit.updateIni(jTextFieldLayerName04, "jTextFieldLayerName04", read);
		dialogInit.updateIni(jTextFieldLayerName05, "jTextFieldLayerName05", read);
		dialogInit.updateIni(jTextFieldLayerName06, "jTextFieldLayerName06", read);
		dialogInit.updateIni(jTextFieldLayerName07, "jTextFieldLayerName07", read);
		dialogInit.updateIni(jTextFieldLayerName08, "jTextFieldLayerName08", read);
		dialogInit.updateIni(jTextFieldTranslateX, "jTextFieldTranslateX", read);
		dialogInit.updateIni(jTextFieldTranslateY, "jTextFieldTranslateY", read);
		dialogInit.updateIni(jTextFieldTranslateZ, "jTextFieldTranslateZ", read);
		dialogInit.updateIni(jTextFieldDecimalPlaceX, "jTextFieldDecimalPlaceX", read);
		dialogInit.updateIni(jTextFieldDecimalPlaceZ, "jTextFieldDecimalPlaceZ", read);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", read);

		// Saving happens only after every control has been written into dialogInit.
		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, the enabled state is re-synced to the loaded radio selection instead
			// of relying on the button listeners.
			updateEnabled();
		}
	}

	/**
	 * レイヤの指定方法に応じてレイヤ名の入力欄の有効・無効を設定する
	 */
	private void updateEnabled() {
		// The layer-name fields are editable only when the named-layer button is selected.
		boolean enable = jRadioButtonLayerSelected.isSelected();
		jTextFieldLayerName00.setEnabled(enable);
		jTextFieldLayerName01.setEnabled(enable);
		jTextFieldLayerName02.setEnabled(enable);
		jTextFieldLayerName03.setEnabled(enable);
		jTextFieldLayerName04.setEnabled(enable);
		jTextFieldLayerName05.setEnabled(enable);
		jTextFieldLayerName06.setEnabled(enable);
		jTextFieldLayerName07.setEnabled(enable);
		jTextFieldLayerName08.setEnabled(enable);
	}

	/**
	 * 親フレームのウィンドウの中央に移動する。<br>
	 * setVisible(true)を呼ぶ前に呼び出すこと
	 * @param frame 親フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// The dialog's current size is used, so it must already have its final size. Example: a
		// frame at (100, 50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) = (300,
		// 200).
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point framePos = frame.getLocation();
		framePos.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// min keeps the right or bottom edge on screen, and the max applied after it keeps the
		// left or top edge at 0 or more, so the left edge wins when the dialog is larger than the
		// screen.
		framePos.x = Math.max(0, Math.min(framePos.x, screenSize.width - getSize().width));
		framePos.y = Math.max(0, Math.min(framePos.y, screenSize.height - getSize().height));
		setLocation(framePos.x, framePos.y);
	}

	//----------------
	// 以下ボタン処理
	//----------------

	/**
	 * 読み込むDXFファイルのフォルダを選択するダイアログを表示する
	 */
	private void selectOpenDxf() {
		if (jFileChooserOpenDxf == null) {
			jFileChooserOpenDxf = new JFileChooser();
			jFileChooserOpenDxf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The input and output choosers use different LastFolder keys (190 and 199), so their
			// remembered folders are kept apart.
			int keyNum = 190;
			LastFolder.updateCurrentDirectory(jFileChooserOpenDxf, keyNum);
		}
		// Any result other than approval leaves the text field unchanged.
		int rc = jFileChooserOpenDxf.showOpenDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserOpenDxf.getSelectedFile();
		if (file == null) {
			return;
		}
		int keyNum = 190;
		LastFolder.setFolderName(file, keyNum, "dxf");
		// The text field receives the absolute path of the chosen folder.
		jTextFieldOpenDxf.setText(file.getAbsolutePath());
	}

	/**
	 * 平行移動したデータを保存するフォルダを選択するダイアログを表示する
	 */
	private void selectSaveDxf() {
		if (jFileChooserSaveDxf == null) {
			jFileChooserSaveDxf = new JFileChooser();
			jFileChooserSaveDxf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int keyNum = 199;
			LastFolder.updateCurrentDirectory(jFileChooserSaveDxf, keyNum);
		}
		// A save dialog in directories-only mode is used to choose the output folder.
		int rc = jFileChooserSaveDxf.showSaveDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserSaveDxf.getSelectedFile();
		// The folder is remembered and shown only when a selection exists.
		if (file != null) {
			int keyNum = 199;
			LastFolder.setFolderName(file, keyNum, null);
			jTextFieldSaveDxf.setText(file.getAbsolutePath());
		}
	}

	/**
	 * OKボタン
	 */
	private void processButtonOK() {
		// On failed validation the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Settings are written to the default file before the flag is set and the dialog is
		// disposed, so the next construction loads these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタン
	 */
	private void processButtonCancel() {
		// Cancel saves nothing; edits made in this session are not written to the default settings
		// file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定保存ボタン
	 */
	private void processButtonInitSave() {
		// A null file result skips saving.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定読込ボタン
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			// Loading replaces every control's value and then refreshes the enabled state of the
			// layer-name fields.
			updateIni(true, file);
		}
	}
}
