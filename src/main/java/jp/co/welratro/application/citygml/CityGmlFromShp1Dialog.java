/*
 * Collects the settings for converting polygon shapefiles in a plane rectangular coordinate system
 * into CityGML as a modal dialog, and hands them to the caller through package-level getters. The
 * constructor builds the controls in jbInit, fills the coordinate-system combo box and then
 * restores the last saved values through updateIni. Radio buttons in the LOD and elevation groups
 * call updateEnabled, so which Z-value controls are editable always follows the current choice. OK
 * validates the two paths, writes every control back to the default settings file and marks the
 * result as accepted before closing. The Save settings and Open settings buttons reuse updateIni
 * with a user-chosen file.
 */
package jp.co.welratro.application.citygml;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Shapeファイル(住宅地図等、平面直角座標系のポリゴンを想定) からCityGMLポリゴンの変換のフォーム
 */
class CityGmlFromShp1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used for the title, as the settings section owner in DialogInit, and as the caption of
	 * validation and file-chooser dialogs.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Set to true only by processButtonOK and to false by processButtonCancel or initialize. It
	 * keeps its last value between showings until one of these runs.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldSaveGml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveGml = new JPanel();
	private final BorderLayout bl_jPanelSaveGml = new BorderLayout();
	private final JButton jButtonSaveGml = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private JTextField jTextFieldOpenShp;
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final ButtonGroup buttonGroupLodNumber = new ButtonGroup();
	private final JPanel jPanelLodNumber = new JPanel();
	private final JRadioButton jRadioButtonLodNumber0 = new JRadioButton("0");
	private final JRadioButton jRadioButtonLodNumber1 = new JRadioButton("1");
	private final JPanel jPanelElevationUpper = new JPanel();
	private final JRadioButton jRadioButtonElevationUpperValue = new JRadioButton("Z値指定");
	private final JTextField jTextFieldElevationUpperValue = new JTextField();
	private final JRadioButton jRadioButtonElevationUpperField = new JRadioButton("フィールド名指定");
	private final JTextField jTextFieldElevationUpperField = new JTextField();
	private final JPanel jPanelElevationLower = new JPanel();
	private final JRadioButton jRadioButtonElevationLowerValue = new JRadioButton("Z値指定");
	private final JTextField jTextFieldElevationLowerValue = new JTextField();
	private final JRadioButton jRadioButtonElevationLowerField = new JRadioButton("フィールド名指定");
	private final JTextField jTextFieldElevationLowerField = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel label = new JLabel("");
	private final ButtonGroup buttonGroupUpper = new ButtonGroup();
	private final ButtonGroup buttonGroupLower = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	
	/**
	 * コンストラクタ。入力ダイアログを表示する
	 * 前回値は設定ファイルから読みだして入力に供する
	 * @param menuName 処理名
	 * @param classNameAction 設定ファイルのセクション名
	 * @param file 設定ファイル（nullなら既定の設定ファイル）
	 * @param appMediator アプリケーションコンテキスト
	 */
	CityGmlFromShp1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// jbInit must run before updateIni, because updateIni reads and writes the controls that
		// jbInit configures.
		super();
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so the dialog is still constructed
		// and may show with controls missing.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The combo box is filled before updateIni so that a stored selection can match an item
		// that already exists.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, file);
	}

	/**
	 * コンポーネントを初期化する
	 * @throws Exception 処理エラー
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					processButtonOK();
				}
			}
		);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					processButtonCancel();
				}
			}
		);
		// Being modal, setVisible blocks the caller until processButtonOK or processButtonCancel
		// calls dispose, after which isOK and the getters can be read.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					processButtonInitSave();
				}
			}
		);
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					processButtonInitOpen();
				}
			}
		);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		
		JPanel panelNorth = new JPanel();
		jPanelCenter.add(panelNorth, BorderLayout.NORTH);
		// The grid has five rows: file or folder choice, input path, coordinate system, an empty
		// spacer label and LOD choice.
		panelNorth.setLayout(new GridLayout(5, 0, 0, 0));
		panelNorth.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// Each ButtonGroup makes its two radio buttons mutually exclusive. The file choice is the
		// default until updateIni restores a stored state.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		JPanel panelOpenShp = new JPanel();
		panelNorth.add(panelOpenShp);
		panelOpenShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "\u5E73\u9762\u76F4\u89D2\u5EA7\u6A19\u7CFB\u306E\u30DD\u30EA\u30B4\u30F3\u306E\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u5165\u529B\uFF08\u30D5\u30A1\u30A4\u30EB\u307E\u305F\u306F\u30D5\u30A9\u30EB\u30C0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelOpenShp.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenShp = new JTextField();
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenShp.add(jTextFieldOpenShp);
		
		JButton buttonSelectOpenShp = new JButton();
		buttonSelectOpenShp.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The file or folder radio state is read at click time, so switching the mode
				// changes what kind of path the chooser asks for.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		buttonSelectOpenShp.setText("選択...");
		panelOpenShp.add(buttonSelectOpenShp, BorderLayout.EAST);
		
		
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "\u5E73\u9762\u76F4\u89D2\u5EA7\u6A19\u7CFB\u756A\u53F7", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelNorth.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		panelNorth.add(jLabelSpace0);
		
		panelNorth.add(jPanelLodNumber);
		jPanelLodNumber.setBorder(new TitledBorder(null, "\u51FA\u529B\u3059\u308BCityGML\u306ELOD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelLodNumber.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupLodNumber.add(jRadioButtonLodNumber0);
		jRadioButtonLodNumber0.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		// LOD 0 is the default. With it, updateEnabled disables every lower-surface control.
		jRadioButtonLodNumber0.setSelected(true);
		jPanelLodNumber.add(jRadioButtonLodNumber0);
		buttonGroupLodNumber.add(jRadioButtonLodNumber1);
		jRadioButtonLodNumber1.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jPanelLodNumber.add(jRadioButtonLodNumber1);
		// 10.0 and 0.0 below, plus the field names ELEV_MAX and ELEV_MIN, are only defaults.
		// updateIni overwrites them when the settings file holds stored values.
		jTextFieldElevationUpperValue.setText("10.0");
		jTextFieldElevationUpperValue.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldElevationUpperValue.setColumns(10);
		
		JPanel panelCenterSouth = new JPanel();
		jPanelCenter.add(panelCenterSouth, BorderLayout.SOUTH);
		panelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
		panelCenterSouth.add(label);
		panelCenterSouth.add(jPanelSaveGml);
		jPanelSaveGml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CityGML(.gml)ファイル出力（ファイルまたはフォルダ）　バージョンは2.0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveGml.setLayout(bl_jPanelSaveGml);
		jTextFieldSaveGml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveGml.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Like the input chooser, the output chooser follows the file or folder radio at
				// the moment of the click.
				DialogSave.selectSaveGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveGml, appMediator.getLandFrame());
			}
		});
		jButtonSaveGml.setText("選択...");
		jPanelSaveGml.add(jButtonSaveGml, BorderLayout.EAST);
		jPanelSaveGml.add(jTextFieldSaveGml, BorderLayout.CENTER);
		
		JPanel panelElevation = new JPanel();
		jPanelCenter.add(panelElevation);
		panelElevation.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelElevationUpper.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ビルの上面のZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelElevationUpper.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupUpper.add(jRadioButtonElevationUpperValue);
		jRadioButtonElevationUpperValue.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jRadioButtonElevationUpperValue.setSelected(true);
		jPanelElevationUpper.add(jRadioButtonElevationUpperValue);
		jPanelElevationUpper.add(jTextFieldElevationUpperValue);
		panelElevation.add(jPanelElevationUpper);
		buttonGroupUpper.add(jRadioButtonElevationUpperField);
		jRadioButtonElevationUpperField.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jPanelElevationUpper.add(jRadioButtonElevationUpperField);
		jTextFieldElevationUpperField.setText("ELEV_MAX");
		jTextFieldElevationUpperField.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldElevationUpperField.setColumns(10);
		jPanelElevationUpper.add(jTextFieldElevationUpperField);
		jPanelElevationLower.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ビルの下面のZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelElevation.add(jPanelElevationLower);
		jPanelElevationLower.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupLower.add(jRadioButtonElevationLowerValue);
		jRadioButtonElevationLowerValue.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jRadioButtonElevationLowerValue.setSelected(true);
		jPanelElevationLower.add(jRadioButtonElevationLowerValue);
		jTextFieldElevationLowerValue.setText("0.0");
		jTextFieldElevationLowerValue.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldElevationLowerValue.setColumns(10);
		jPanelElevationLower.add(jTextFieldElevationLowerValue);
		buttonGroupLower.add(jRadioButtonElevationLowerField);
		jRadioButtonElevationLowerField.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jPanelElevationLower.add(jRadioButtonElevationLowerField);
		jTextFieldElevationLowerField.setText("ELEV_MIN");
		jTextFieldElevationLowerField.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldElevationLowerField.setColumns(10);
		jPanelElevationLower.add(jTextFieldElevationLowerField);
		
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string passed here is the key DialogHelp uses to pick the help content for
				// this dialog.
				DialogHelp.processHelp("CityGmlFromShp1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 前回値を設定ファイルから読み出す、あるいは設定ファイルに書き出す
	 * @param isRead 設定ファイル読み出しか？
	 * @param file 設定ファイル（nullなら既定の設定ファイル）
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created on every call, keyed by menuName and classNameAction, so no
		// settings state is kept between calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(isRead) {
			// A null file means the default settings file. Otherwise the chosen file is read, with
			// the land report passed for its messages.
			if(file == null)dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// Each key equals the field name of its control. Both radio buttons of a group are stored
		// separately, so renaming a control or key breaks the restore of earlier saved settings.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		// The same call is used for reading and writing; isRead decides whether the control is
		// filled from the settings or copied into them.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonLodNumber0, "jRadioButtonLodNumber0", isRead);
		dialogInit.updateIni(jRadioButtonLodNumber1, "jRadioButtonLodNumber1", isRead);
		dialogInit.updateIni(jRadioButtonElevationUpperValue, "jRadioButtonElevationUpperValue", isRead);
		dialogInit.updateIni(jTextFieldElevationUpperValue, "jTextFieldElevationUpperValue", isRead);
		dialogInit.updateIni(jRadioButtonElevationUpperField, "jRadioButtonElevationUpperField", isRead);
		dialogInit.updateIni(jTextFieldElevationUpperField, "jTextFieldElevationUpperField", isRead);
		dialogInit.updateIni(jRadioButtonElevationLowerValue, "jRadioButtonElevationLowerValue", isRead);
		dialogInit.updateIni(jTextFieldElevationLowerValue, "jTextFieldElevationLowerValue", isRead);
		dialogInit.updateIni(jRadioButtonElevationLowerField, "jRadioButtonElevationLowerField", isRead);
		dialogInit.updateIni(jTextFieldElevationLowerField, "jTextFieldElevationLowerField", isRead);
		dialogInit.updateIni(jTextFieldSaveGml, "jTextFieldSaveGml", isRead);
		// Writing happens only after every control has been copied in, so the saved file reflects
		// one consistent snapshot.
		if(!isRead) {
			if(file == null)dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		else {
			// After a read, the restored radio states can differ from what the controls currently
			// show as enabled, so enabling is recomputed.
			updateEnabled();
		}
	}

	/**
	 * コントロールの状態を設定する
	 */
	private void updateEnabled() {
		// Each upper text field is editable only while its own radio button is selected, for
		// example choosing the field-name option disables the numeric value field.
		jTextFieldElevationUpperValue.setEnabled(jRadioButtonElevationUpperValue.isSelected());
		jTextFieldElevationUpperField.setEnabled(jRadioButtonElevationUpperField.isSelected());
		// If neither LOD button is selected, neither branch runs and the lower controls keep
		// whatever enabled state they had.
		if(jRadioButtonLodNumber0.isSelected()) {
			jRadioButtonElevationLowerValue.setEnabled(false);
			jTextFieldElevationLowerValue.setEnabled(false);
			jRadioButtonElevationLowerField.setEnabled(false);
			jTextFieldElevationLowerField.setEnabled(false);
		}
		else if(jRadioButtonLodNumber1.isSelected()) {
			jRadioButtonElevationLowerValue.setEnabled(true);
			// With LOD 1 both lower radio buttons become usable, but only the text field of the
			// selected one is enabled.
			jTextFieldElevationLowerValue.setEnabled(jRadioButtonElevationLowerValue.isSelected());
			jRadioButtonElevationLowerField.setEnabled(true);
			jTextFieldElevationLowerField.setEnabled(jRadioButtonElevationLowerField.isSelected());
		}
	}
	
	/**
	 * 初期化する
	 */
	void initialize() {
		// Resets the result so that a later showing does not report an earlier acceptance.
		isOK = false;
	}

	/**
	 * OKボタンで閉じたか？
	 * @return OKボタンで閉じた:true
	 */
	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	
	int getCoordSystemNumber() {
		// Combo indices start at 0 while system numbers start at 1, so index 0 gives 1 and index 8
		// gives 9. With no selection getSelectedIndex returns -1, which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	boolean isLodNumber0() {
		return jRadioButtonLodNumber0.isSelected();
	}

	boolean isLodNumber1() {
		return jRadioButtonLodNumber1.isSelected();
	}
	
	boolean isElevationUpperValue() {
		return jRadioButtonElevationUpperValue.isSelected();
	}
	
	double getElevationUpperValue() {
		// The text is parsed only when this is called. checkValid does not check it, so its
		// content is passed as typed to StringUtil.parseDouble.
		return StringUtil.parseDouble(jTextFieldElevationUpperValue.getText());
	}

	boolean isElevationUpperField() {
		return jRadioButtonElevationUpperField.isSelected();
	}

	String getElevationUpperField() {
		return jTextFieldElevationUpperField.getText();
	}

	boolean isElevationLowerValue() {
		// Requires the radio button to be both enabled and selected. Under LOD 0 updateEnabled
		// disables it, so this returns false even though the radio button stays selected by
		// default.
		if(jRadioButtonElevationLowerValue.isEnabled() == true) {
			if(jRadioButtonElevationLowerValue.isSelected() == true) {
				return true;
			}
		}
		return false;
	}
	
	double getElevationLowerValue() {
		return StringUtil.parseDouble(jTextFieldElevationLowerValue.getText());
	}

	boolean isElevationLowerField() {
		// Same rule as isElevationLowerValue: with LOD 0 chosen both lower getters return false,
		// so the caller sees no lower Z source at all.
		if(jRadioButtonElevationLowerField.isEnabled() == true) {
			if(jRadioButtonElevationLowerField.isSelected() == true) {
				return true;
			}
		}
		return false;
	}

	String getElevationLowerField() {
		return jTextFieldElevationLowerField.getText();
	}
	String getSaveGml() {
		return jTextFieldSaveGml.getText();
	}
	
	/**
	 * 入力値が正しいか？
	 * @return 正しい=true、間違い=false
	 */
	private boolean checkValid() {
		// Only the input and output path fields are checked. A false result stops processButtonOK
		// and leaves the dialog open.
		if(SwingUtil.checkString(menuName, "入力シェープファイル", jTextFieldOpenShp) == false)return false;
		if(SwingUtil.checkString(menuName, "出力CSV", jTextFieldSaveGml) == false)return false;
		return true;
	}

	/**
	 * ダイアログが中心になるように設定する
	 * @param frame ダイアログをサイズとofsetの参照に使用するフレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// The dialog's own size is read here, so the dialog should already have its final size.
		// With a zero size the dialog's top-left corner, not its center, lands at the frame's
		// center.
		Dimension dimensionDialog = getSize();
		Dimension dimensionFrame = frame.getSize();
		Dimension dimensionScreen = getToolkit().getScreenSize();
		Point ofs = frame.getLocation();
		// For example, a frame at (100, 50) sized 800 by 600 and a dialog sized 400 by 300 give an
		// offset of (200, 150), so the point becomes (300, 200).
		ofs.translate((dimensionFrame.width - dimensionDialog.width) / 2, (dimensionFrame.height - dimensionDialog.height) / 2);
		// Clamping keeps the dialog on screen. On a screen 1920 wide, x = 300 stays because 300 <
		// 1920 - 400. A dialog wider than the screen gets a negative bound, which max turns into
		// 0.
		ofs.x = Math.max(0, Math.min(ofs.x, dimensionScreen.width - getSize().width));
		ofs.y = Math.max(0, Math.min(ofs.y, dimensionScreen.height - getSize().height));
		setLocation(ofs.x, ofs.y);
	}
	
	/**
	 * OKボタンが押された時の処理をする
	 */
	private void processButtonOK() {
		// Invalid input returns here, before anything is saved or isOK changes.
		if(checkValid() == false) return;
		// A null file writes the accepted values to the default settings file, which the next
		// constructor call reads back.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンが押された時の処理をする
	 */
	private void processButtonCancel() {
		// Cancel does not call updateIni, so edits made in this session are not stored.
		isOK = false;
		dispose();
	}
	
	/**
	 * 「設定を保存」ボタンが押された時の処理をする
	 */
	private void processButtonInitSave() {
		// A null result means no file was chosen, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if(file != null)updateIni(false, file);
	}
	
	/**
	 * 「設定を開く」ボタンが押された時の処理をする
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading a file replaces the shown values and then recomputes enabling, the same path the
		// constructor takes with the default file.
		if(file != null)updateIni(true, file);
	}
}
