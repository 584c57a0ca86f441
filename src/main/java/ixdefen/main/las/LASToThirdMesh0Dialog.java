/*
 * Builds a modal Swing dialog that gathers the settings for writing LAS point data out per
 * third-level mesh: the input file or folder, the plane rectangular coordinate system number, a
 * fast or slow processing mode, the output name kind and date string, the Generation Software
 * source, whether VLRs are copied, the output folder, and an optional KML/KMZ check file. The
 * constructor lays out the components, fills the coordinate combo box and then loads stored
 * settings through updateIni. OK validates the input path, stores the current settings to the
 * default place, sets isOK and closes; the caller then reads the choices through the
 * package-private getters. The settings buttons save or load the same values to or from a file the
 * user picks.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * ＬＡＳファイルを三次メッシュ別に出力する設定の入力ダイアログ（バッチ処理対応）
 */
class LASToThirdMesh0Dialog extends JDialog {



	/**
	 * シリアルバージョンＵＩＤ
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * コンストラクタ
	 * 
	 * @param menuName		メニュー名
	 * @param classNameAction	クラス名（アクション名）
	 * @param file			初期設定ファイル
	 * @param appMediator	メインのアプリケーションのメディエータ
	 */
	LASToThirdMesh0Dialog(final String menuName, final String classNameAction, final File file, final AppMediator appMediator) {
		// Calls the no-argument JDialog constructor, so the dialog has no owner window; placement
		// over a frame is left to setLocationToCenter.
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		// These fields must be set before updateIni runs, because it builds its DialogInit from
		// menuName and classNameAction and reads the report target from appMediator.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Any exception while laying out components is only printed, and construction carries on
		// with whatever part of the layout was built.
		try {
			jbInit();
		}
		catch(final Exception e) {
			e.printStackTrace();
		}
		// The combo box is filled here, after layout and before updateIni(true, ...), so a stored
		// selection is applied to a list that already holds its items.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// A null file loads from the default place; a non-null file loads from that path.
		updateIni(true, file);
	}



	private void jbInit() throws Exception {
		// Fourteen rows, one per component added to jPanelCenter; the order of the add calls below
		// sets the row order. Adding a section without changing this count makes GridLayout add a
		// column instead.
		jPanelCenter.setLayout(new GridLayout(14, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					processButtonOK();
				}
			}
		);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					processButtonCancel();
				}
			}
		);
		// Being modal, showing the dialog blocks the caller until dispose is called from OK or
		// Cancel, so the getters are read only after the user has finished.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					processButtonInitSave();
				}
			}
		);
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					processButtonInitOpen();
				}
			}
		);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);		// アプリケーション共通。設定をファイルに保存
		jPanelSouth.add(jButtonInitOpen, null);		// アプリケーション共通。設定をファイルから読み込み

		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Putting both radio buttons in one ButtonGroup keeps file mode and folder mode exclusive;
		// file mode is the default.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenLas.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					// The current file/folder choice is passed in, so the chooser opens in the
					// mode the radio buttons show at the time of the click.
					DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
				}
			}
		);
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　入力、平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Uses the bl_jPanelOpenLas field as the layout, so the button sits on the east edge and
		// the text field takes the remaining width.
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);

		jButtonHelp.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					DialogHelp.processHelp("LASToThirdMesh0Dialog");
				}
			}
		);
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		// Blank labels such as this one fill whole grid rows and act as spacers between sections.
		jPanelCenter.add(jLabelSpace0);		

		jPanelPreocess.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理方法", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPreocess);
		final GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(2);
		gridLayout1.setRows(0);
		jPanelPreocess.setLayout(gridLayout1);
		// The fast and slow buttons share buttonGroupAltitude, so exactly one processing mode is
		// selected once fast is set as the default.
		buttonGroupAltitude.add(jRadioButtonProcessFast);
		jRadioButtonProcessFast.setText("高速、メモリ使用量は大");
		jRadioButtonProcessFast.setSelected(true);
		jPanelPreocess.add(jRadioButtonProcessFast);
		buttonGroupAltitude.add(jRadioButtonProcessSlow);
		jRadioButtonProcessSlow.setText("低速、メモリ使用量は小");
		jPanelPreocess.add(jRadioButtonProcessSlow);

		jPanelCenter.add(jLabelSpace1);
		// File/folder radio buttons are laid out as one row of two columns; the layout is set here
		// even though the buttons were added earlier.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力フォルダ、三次メッシュ別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					// 【保存フォルダ】（LAS出力）
					DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
				}
			}
		);

		// The four kind buttons fill one row of four columns; getSaveLasFileStringKind maps the
		// selected button to its three-letter string.
		jPanelKind.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するlasファイルの名称（メッシュコードの次の文字列）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelKind);
		final GridLayout gridLayout3 = new GridLayout();
		gridLayout3.setColumns(4);
		gridLayout3.setRows(0);
		jPanelKind.setLayout(gridLayout3);
		buttonGroupKind.add(jRadioButtonKind_ori);
		jRadioButtonKind_ori.setText("ori （オリジナル）");
		jRadioButtonKind_ori.setSelected(true);
		jPanelKind.add(jRadioButtonKind_ori);
		buttonGroupKind.add(jRadioButtonKind_grd);
		jRadioButtonKind_grd.setText("grd （グラウンド）");
		jPanelKind.add(jRadioButtonKind_grd);
		buttonGroupKind.add(jRadioButtonKind_tor);
		jRadioButtonKind_tor.setText("tor （地物オリジナル）");
		jPanelKind.add(jRadioButtonKind_tor);
		buttonGroupKind.add(jRadioButtonKind_ngr);
		jRadioButtonKind_ngr.setText("ngr （内装グラウンド）");
		jPanelKind.add(jRadioButtonKind_ngr);

		jPanelSaveLasStringYearMonthDay.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存する.lasのファイル名の名称（納品日、８桁）例「20230124」", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasStringYearMonthDay);
		jPanelSaveLasStringYearMonthDay.setLayout(new GridLayout(0, 2, 0, 0));
		// The default date is only a sample value in the eight-digit form; a stored value loaded
		// by updateIni replaces it.
		jTextFieldSaveLasStringYearMonthDay.setText("20230124");
		jTextFieldSaveLasStringYearMonthDay.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldSaveLasStringYearMonthDay.setColumns(10);
		jPanelSaveLasStringYearMonthDay.add(jTextFieldSaveLasStringYearMonthDay);
		jPanelCenter.add(jLabelSpace2);

		// Two exclusive options for the header's Generation Software field;
		// isGenerationSoftwareThis and isGenerationSoftwareOpen report them.
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGenerationSoftware);
		final GridLayout gridLayout4 = new GridLayout();
		gridLayout4.setColumns(2);
		gridLayout4.setRows(0);
		jPanelGenerationSoftware.setLayout(gridLayout4);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		
		// Variable Length Records (VLRs) をコピーするか
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));

		// VLR copying is on by default.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);

		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		// The output-folder panel is added to the grid here, after the VLR panel, so it shows in
		// that row even though it was built further up.
		jPanelCenter.add(jPanelSaveLas);
		jPanelCenter.add(jLabelSpace3);
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "三次メッシュコードの範囲のkml・kmz（出力ファイル）確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		// Fires when the user presses Enter in the KML path field and re-syncs the enabled state
		// with the check box.
		jTextFieldSaveKml.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					updateEnabled();
				}
			}
		);
		jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);

		jButtonSaveKml.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					// 【保存ファイル】（KML出力）
					DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
				}
			}
		);
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		// The KML output is on by default; the check box sits on the west edge of the same panel
		// as the path field and its button.
		jCheckBoxSaveKml.setSelected(true);
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		// Each click enables or disables the KML path field and its button to match the check box,
		// through updateEnabled.
		jCheckBoxSaveKml.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					updateEnabled();
				}
			}
		);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}



	/**
	 * 初期情報の読み込み、または保存
	 * 
	 * @param isOpen		読み込みの場合true、保存の場合false
	 * @param file			初期設定保存情報ファイル（nullの場合は既定の保存先）
	 */
	void updateIni(final boolean isOpen, final File file) {
		// A fresh DialogInit is built for each call, keyed by menu name and action class name, so
		// each load or save works on its own instance.
		final DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When loading, the stored values are read in before any component is updated, so the
		// updateIni calls below copy values into the components.
		if ( isOpen) {
			if (file == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same updateIni call serves both directions according to isOpen, so each key string
		// has to stay the same for a saved value to be found again on load.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen );
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen );

		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isOpen );

		// Combo box entry with null as its extra argument, unlike the other components.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isOpen);
		// The processing-mode buttons are stored under these key names; changing them would stop
		// earlier saved settings from loading into these buttons.
		dialogInit.updateIni(jRadioButtonProcessFast, "jRadioButtonElevationMin", isOpen );
		dialogInit.updateIni(jRadioButtonProcessSlow, "jRadioButtonElevationMax", isOpen );
		dialogInit.updateIni(jRadioButtonKind_ori, "jRadioButtonKind_ori", isOpen );
		dialogInit.updateIni(jRadioButtonKind_grd, "jRadioButtonKind_grd", isOpen );
		dialogInit.updateIni(jRadioButtonKind_tor, "jRadioButtonKind_tor", isOpen );
		dialogInit.updateIni(jRadioButtonKind_ngr, "jRadioButtonKind_ngr", isOpen );
		dialogInit.updateIni(jTextFieldSaveLasStringYearMonthDay, "jTextFieldSaveLasStringYearMonthDay", isOpen );

		// 【Generation Software 】
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isOpen );
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isOpen );
		// 【Variable Length Records (VLRs)】
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isOpen );

		// 【保存フォルダ】（LAS出力）
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isOpen );

		// The KML check box is stored under this key; load and save use the same name.
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxRgbMin", isOpen);
		// 【保存ファイル】（kml出力）
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isOpen );

		// When saving, every component has been copied out above before the file is written; a
		// null file writes to the default place.
		if ( ! isOpen) {
			if (file == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// After a load the check box may have changed without a click, so the KML field and
			// button are brought into line with it here.
			updateEnabled();
		}
	}



	/**
	 * Enabledの更新
	 */
	private void updateEnabled() {
		// Enables or disables the KML path field and its button together, from the current check
		// box state only.
		final boolean isEnabled = jCheckBoxSaveKml.isSelected();
		jTextFieldSaveKml.setEnabled(isEnabled);
		jButtonSaveKml.setEnabled(isEnabled);
	}



	/**
	 * isOK変数の初期化
	 */
	void initialize() {
		// Clears the OK flag so a dialog instance shown again does not report an earlier OK.
		isOK = false;
	}



	/**
	 * OKが押されたか
	 * 
	 * @return	押された場合true
	 */
	boolean isOK() {
		// True only after processButtonOK passed validation; false after Cancel, after initialize,
		// or if the window was closed some other way.
		return isOK;
	}



	/**
	 * 入力ファイル指定かフォルダ指定か
	 * 
	 * @return	ファイル指定の場合true
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}



	/**
	 * 入力ＬＡＳファイル
	 * 
	 * @return 入力ＬＡＳファイル
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}



	/**
	 * 平面直角座標系番号の取得
	 * 
	 * @return	平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based combo index into a system number: index 0 gives 1, index 8 gives 9.
		// With no selection the index is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}



	/**
	 * 処理方法の高速・メモリ使用量は大の選択がされているか
	 * 
	 * @return	選択されてる場合true
	 */
	boolean isProcessFast() {
		return jRadioButtonProcessFast.isSelected();
	}



	/**
	 * 処理方法の低速・メモリ使用量は小の選択がされているか
	 * 
	 * @return	選択されてる場合true
	 */
	boolean isProcessSlow() {
		return jRadioButtonProcessSlow.isSelected();
	}



	/**
	 * 種別の取得
	 * 
	 * @return	種別
	 */
	String getSaveLasFileStringKind() {
		// Checks the buttons in order and returns the first one selected; since they share one
		// group, at most one can be selected.
		if ( jRadioButtonKind_ori.isSelected()) {
			return "ori";
		}
		else if ( jRadioButtonKind_grd.isSelected()) {
			return "grd";
		}
		else if ( jRadioButtonKind_tor.isSelected()) {
			return "tor";
		}
		else if ( jRadioButtonKind_ngr.isSelected()) {
			return "ngr";
		}
		else {
			// Reached only when no kind button is selected; the error is logged and null is
			// returned.
			ErrorLog.println("LASToThirdMesh0Dialog::getSaveFileNameKind unknown");
			return null;
		}
	}



	/**
	 * 保存するＬＡＳファイルの年月日文字列
	 * 
	 * @return 保存するＬＡＳファイルの年月日文字列
	 */
	String getSaveLasStringYearMonthDay() {
		// The text is returned as typed, without checking that it has eight digits; a null text
		// becomes an empty string.
		final String text = jTextFieldSaveLasStringYearMonthDay.getText();
		if (text == null) {
			return "";
		}
		else {
			return text;
		}
	}



	/**
	 * Generation Software は、このアプリケーションになっているか
	 * 
	 * @return selected
	 */
	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}



	/**
	 * Generation Software は、元のLASに記録されている文字列になっているか
	 * 
	 * @return selected
	 */
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}



	/**
	 * Variable Length Records (VLRs) をコピーするか
	 * 
	 * @return selected
	 */
	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}



	/**
	 * 保存LASフォルダの取得
	 * 
	 * @return	保存LASフォルダ
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}



	/**
	 * 保存KMLの取得
	 * 
	 * @return	保存KML
	 */
	String getSaveKml() {
		// Returns null whenever the check box is unchecked, whatever the path field holds; when it
		// is checked the text may still be empty.
		if ( jCheckBoxSaveKml.isSelected()) {
			return jTextFieldSaveKml.getText();
		}
		else {
			return null;
		}
	}



	/**
	 * 入力された文字列のチェック
	 * 
	 * @return	適正な場合true
	 */
	private boolean checkValid() {
		// Only the input file or folder field is checked; the output folder, date and KML path are
		// not validated here.
		if ( ! SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas )) {
			return false;
		}
		return true;
	}



	/**
	 * 自身のウインドウを指定ウインドウの中央付近へ移動
	 * 
	 * @param frame	中央付近にするウインドウ
	 */
	void setLocationToCenter(final JFrame frame) {
		// Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 give an offset of
		// (200, 150), so the point becomes (300, 200).
		final Dimension dialogSize = getSize();
		final Dimension frameSize = frame.getSize();
		final Dimension screenSize = getToolkit().getScreenSize();

		final Point point = frame.getLocation();     
		point.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// Clamps the point so the dialog stays on screen: x is at most screen width minus dialog
		// width, and never below 0, even when the dialog is wider than the screen.
		point.x = Math.max(0, Math.min(point.x, screenSize.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - getSize().height));
		setLocation(point.x, point.y);
	}



	/**
	 * OKボタンの処理
	 */
	private void processButtonOK() {
		// On invalid input the method returns and the dialog stays open, so the user can correct
		// the field.
		if ( ! checkValid()) {		// 入力された文字列の妥当性チェック
			return;
		}
		// Settings are stored to the default place before isOK is set and the dialog closes, so
		// the next opening starts with these values.
		updateIni(false, null);		// このＯＫボタンのイベント処理における作業メモリに初期情報保存
		isOK = true;
		// Closing ends the modal wait; the components keep their state, so the caller can still
		// read them through the getters.
		dispose();
	}


	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor stores settings, so changes made in the dialog are not kept
		// for the next opening.
		isOK = false;
		dispose();
	}



	/**
	 * 作業メモリの初期情報のファイルへの保存（「設定を保存」ボタン）
	 */
	private void processButtonInitSave() {
		// A null result means the user chose no file, and nothing is saved.
		final File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}



	/**
	 * 初期情報ファイルの作業メモリへの読み込み（「設定を開く」ボタン）
	 */
	private void processButtonInitOpen() {
		// A null result means no file was chosen; otherwise the loaded values replace the current
		// ones and the enabled state is updated.
		final File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}



	/**
	 * メニュー名
	 */
	private String menuName;



	/**
	 * クラス名（アクション名）
	 */
	private String classNameAction;
	


	/**
	 * OKボタンが押されたか
	 */
	private boolean isOK;
	


	/**
	 * メインのアプリケーションのメディエータ
	 */
	private AppMediator appMediator;
	
	
	
	private final JTextField jTextFieldOpenLas		= new JTextField();
	private final JPanel jPanelSouth 				= new JPanel();
	private final JButton jButtonOK 				= new JButton();
	private final JButton jButtonCancel 			= new JButton();

	private final JButton jButtonOpenLas			= new JButton();
	private final JPanel jPanelOpenLas				= new JPanel();
	private final JButton jButtonInitSave			= new JButton();		// アプリケーション共通。設定をファイルに保存
	private final JButton jButtonInitOpen			= new JButton();		// アプリケーション共通。設定をファイルから読み込み
	/**
	 * The layout instance used for jPanelOpenLas in jbInit.
	 */
	private final BorderLayout bl_jPanelOpenLas		= new BorderLayout();
	private final JPanel jPanelFileOrFolder			= new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile			= new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder		= new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("");
	private final JPanel jPanelSaveLasStringYearMonthDay = new JPanel();
	private final JTextField jTextFieldSaveLasStringYearMonthDay = new JTextField();
	private final JPanel jPanelPreocess = new JPanel();		// 処理方法
	private final JRadioButton jRadioButtonProcessFast = new JRadioButton();
	private final JRadioButton jRadioButtonProcessSlow = new JRadioButton();
	/**
	 * Groups the fast and slow processing buttons, despite its name.
	 */
	private final ButtonGroup buttonGroupAltitude = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<>();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelKind = new JPanel();
	private final JRadioButton jRadioButtonKind_ori = new JRadioButton();
	private final JRadioButton jRadioButtonKind_grd = new JRadioButton();
	private final JRadioButton jRadioButtonKind_tor = new JRadioButton();
	private final JRadioButton jRadioButtonKind_ngr = new JRadioButton();
	private final ButtonGroup buttonGroupKind = new ButtonGroup();

}
