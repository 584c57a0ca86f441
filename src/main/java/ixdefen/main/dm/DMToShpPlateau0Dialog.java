/*
 * Builds a modal Swing dialog that collects settings for batch-converting a DM data folder into
 * two-dimensional shapefiles. The settings are an input folder, optional attribute field names
 * (sequential number, DM classification code, area), a plane rectangular coordinate system number,
 * and polygon, polyline and multipoint output paths. The constructor lays out the widgets in
 * jbInit, fills the coordinate combo box, then loads stored values through updateIni(true, ...),
 * which ends by syncing enabled states in updateEnabled. OK validates the input, saves the
 * settings to the default ini storage, sets isOK and disposes the dialog. Cancel only clears isOK.
 * Getters expose the chosen values afterwards.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DMデータフォルダを、PLATEAUのシェープファイル形式（２次元面・線・点）にバッチ処理するダイアログ
 */
class DMToShpPlateau0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * テキスト：メニュー名
	 */
	private String menuName;

	/**
	 * テキスト：クラス名
	 */
	private String classNameAction;

	/**
	 * フラグ：ＯＫボタンを押下した場合はtrue
	 */
	private boolean isOK;

	/**
	 * AppMediatorオブジェクト
	 */
	private AppMediator appMediator;

	/**
	 * Widget fields are final and created here, so jbInit only configures and arranges them. The
	 * text fields, check boxes and combo box also hold the dialog's state: updateIni reads and
	 * writes them under keys equal to their field names, and the getters read them directly.
	 */
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveShpPolygon = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField();
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonSaveShpPolyline = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JCheckBox jCheckBoxSaveShpPolyline = new JCheckBox("");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JCheckBox jCheckBoxSaveShpPoint = new JCheckBox("");
	private final JButton jButtonSaveShpPoint = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelFieldNameID = new JPanel();
	private final JCheckBox jCheckBoxFieldNameID = new JCheckBox("");
	private final JTextField jTextFieldFieldNameID = new JTextField();
	private final JPanel jPanelFieldNameArea = new JPanel();
	private final JCheckBox jCheckBoxFieldNameArea = new JCheckBox("");
	private final JTextField jTextFieldFieldNameArea = new JTextField();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Raw combo box whose selected index maps to a coordinate system number in
	 * getCoordSystemNumber (index plus one). Its entries come from
	 * SwingUtil.initializeComboBoxCoordSystemNumber in the constructor.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelFieldNameClassCode = new JPanel();
	private final JTextField jTextFieldFieldNameClassCode = new JTextField();
	private final JCheckBox jCheckBoxFieldNameClassCode = new JCheckBox("");

	/**
	 * コンストラクタ
	 * @param menuName この関数を呼び出したメニュー名
	 * @param classNameAction このアクションのクラス名
	 * @param iniFile iniファイル
	 * @param appMediator AppMediatorオブジェクト
	 */
	DMToShpPlateau0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		// The title combines the calling menu name with a fixed note about batch processing with
		// multiple menus.
		this.setTitle(menuName + " --- "
				+ "「バッチ処理(複数メニュー指定)」対応");
		// menuName and classNameAction must be set before updateIni runs, because the DialogInit
		// object is built from them to locate the stored settings. menuName is also passed to the
		// validation and ini file choosers.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the layout is only printed, and construction continues. The
		// combo box is then filled before updateIni(true, ...) so that a stored selection is
		// applied to a list that already has its entries.
		try {
			this.jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 平面直角座標系の座標系番号：コンボボックス 初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);

		// iniファイル：操作
		this.updateIni(true, iniFile);
	}

	/**
	 * 画面作成
	 * @throws Exception 例外処理
	 */
	private void jbInit() throws Exception {
		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// A modal dialog blocks the caller of setVisible(true) until dispose is called, so isOK is
		// settled by the time control returns.
		this.setModal(true);

		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// Eleven rows in one column, one for each component added below in this order: input
		// folder, spacer, id field, class code field, area field, coordinate system, spacer,
		// polygon output, spacer, polyline output, multipoint output. Adding or removing a row
		// requires changing the count.
		this.jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));

		// Button order in the south panel is OK, Cancel, save settings, open settings; the help
		// button is appended last near the end of jbInit.
		this.jPanelSouth.add(this.jButtonOK, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);

		this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);
		this.jPanelCenter.add(this.jPanelOpenDm);
		this.jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DMデータファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelOpenDm.setLayout(this.borderLayout1);
		this.jTextFieldOpenDm.setHorizontalAlignment(JTextField.LEFT);
		// The chooser writes the chosen path into jTextFieldOpenDm, the same field that getOpenDm
		// and checkValid read.
		this.jButtonOpenDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// ＤＭファイル選択
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		this.jButtonOpenDm.setText("選択...");
		this.jPanelOpenDm.add(this.jButtonOpenDm, BorderLayout.EAST);
		this.jPanelOpenDm.add(this.jTextFieldOpenDm, BorderLayout.CENTER);

		this.jPanelCenter.add(this.jLabelSpace0);

		this.jPanelFieldNameID.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"フィールド名　1からの連番", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelFieldNameID);
		this.jPanelFieldNameID.setLayout(new BorderLayout(0, 0));
		// The id check box is disabled but starts selected, so the user cannot clear it from the
		// dialog. Its state can still be changed when updateIni loads stored values.
		this.jCheckBoxFieldNameID.setEnabled(false);
		this.jCheckBoxFieldNameID.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// This and the other setSelected defaults, like the default texts "id", "class_code" and
		// "area", apply only until updateIni loads stored values over them.
		this.jCheckBoxFieldNameID.setSelected(true);
		this.jPanelFieldNameID.add(this.jCheckBoxFieldNameID, BorderLayout.WEST);
		this.jTextFieldFieldNameID.setText("id");
		this.jTextFieldFieldNameID.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelFieldNameID.add(this.jTextFieldFieldNameID, BorderLayout.CENTER);

		this.jPanelFieldNameClassCode.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"フィールド名　DMの分類コード", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelFieldNameClassCode);
		this.jPanelFieldNameClassCode.setLayout(new BorderLayout(0, 0));
		this.jTextFieldFieldNameClassCode.setText("class_code");
		this.jTextFieldFieldNameClassCode.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelFieldNameClassCode.add(this.jTextFieldFieldNameClassCode, BorderLayout.CENTER);
		this.jCheckBoxFieldNameClassCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		this.jCheckBoxFieldNameClassCode.setSelected(true);
		this.jPanelFieldNameClassCode.add(this.jCheckBoxFieldNameClassCode, BorderLayout.WEST);

		this.jPanelFieldNameArea.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"フィールド名　面積", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelFieldNameArea);
		this.jPanelFieldNameArea.setLayout(new BorderLayout(0, 0));
		this.jCheckBoxFieldNameArea.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		this.jCheckBoxFieldNameArea.setSelected(true);
		this.jPanelFieldNameArea.add(this.jCheckBoxFieldNameArea, BorderLayout.WEST);
		this.jTextFieldFieldNameArea.setText("area");
		this.jTextFieldFieldNameArea.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelFieldNameArea.add(this.jTextFieldFieldNameArea, BorderLayout.CENTER);

		this.jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(this.jPanelCoordSystemNumber);
		this.jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		this.jPanelCoordSystemNumber.add(this.jComboBoxCoordSystemNumber);

		this.jPanelCenter.add(this.jLabelSpace1);

		this.jPanelCenter.add(this.jPanelSaveShpPolygon);
		this.jPanelSaveShpPolygon.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"建物のシェープファイル（出力ファイル）　２次元のポリゴン", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelSaveShpPolygon.setLayout(this.borderLayout7);
		this.jTextFieldSaveShpPolygon.setHorizontalAlignment(JTextField.LEFT);
		// The polygon, polyline and multipoint select buttons each call selectSaveShp with the
		// same arguments and differ only in the text field that receives the chosen path.
		this.jButtonSaveShpPolygon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// ＳＨＰ選択(保存)
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPolygon, 0,
						appMediator.getLandFrame());
			}
		});
		this.jButtonSaveShpPolygon.setText("選択...");
		this.jPanelSaveShpPolygon.add(this.jButtonSaveShpPolygon, BorderLayout.EAST);
		this.jPanelSaveShpPolygon.add(this.jTextFieldSaveShpPolygon, BorderLayout.CENTER);

		this.jPanelCenter.add(this.jLabelSpace2);

		this.jTextFieldSaveShpPolyline.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelCenter.add(this.jPanelSaveShpPolyline);
		this.jPanelSaveShpPolyline.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"建物シェープファイル（出力ファイル）　２次元のポリライン", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelSaveShpPolyline.setLayout(new BorderLayout(0, 0));
		// No constraint is given, which BorderLayout treats as CENTER, so the text field fills the
		// space between the check box and the button.
		this.jPanelSaveShpPolyline.add(this.jTextFieldSaveShpPolyline);
		this.jButtonSaveShpPolyline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// ＳＨＰ選択(保存)
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPolyline, 0,
						appMediator.getLandFrame());
			}
		});
		this.jButtonSaveShpPolyline.setText("選択...");
		this.jPanelSaveShpPolyline.add(this.jButtonSaveShpPolyline, BorderLayout.EAST);
		// The polyline and multipoint check boxes start unselected. Unless stored settings select
		// them, their getters return null and those outputs are skipped.
		this.jCheckBoxSaveShpPolyline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		this.jPanelSaveShpPolyline.add(this.jCheckBoxSaveShpPolyline, BorderLayout.WEST);

		this.jPanelSaveShpPoint.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"建物シェープファイル（出力ファイル）　２次元のマルチポイント", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSaveShpPoint);
		this.jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		this.jTextFieldSaveShpPoint.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelSaveShpPoint.add(this.jTextFieldSaveShpPoint, BorderLayout.CENTER);
		this.jCheckBoxSaveShpPoint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		this.jPanelSaveShpPoint.add(this.jCheckBoxSaveShpPoint, BorderLayout.WEST);
		this.jButtonSaveShpPoint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// ＳＨＰ選択(保存)
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPoint, 0,
						appMediator.getLandFrame());
			}
		});
		this.jButtonSaveShpPoint.setText("選択...");
		this.jPanelSaveShpPoint.add(this.jButtonSaveShpPoint, BorderLayout.EAST);

		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this fixed string, which matches the class name.
				DialogHelp.processHelp("DMToShpPlateau0Dialog");
			}
		});
		this.jPanelSouth.add(jButtonHelp);
	}

	/**
	 * iniファイル：操作
	 * @param isInput iniファイルより読込をする場合は、trueを設定する
	 * @param iniFile iniファイル
	 */
	void updateIni(boolean isInput, File iniFile) {
		// iniファイル: 初期化
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// iniファイルより読込
		if (isInput) {
			// A null ini file means the default storage derived from menuName and classNameAction.
			// Otherwise the given file path is read, with the mediator's report object passed
			// along.
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// iniファイル: 操作
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isInput);

		// The same list serves both loading and saving, with the direction chosen by isInput. A
		// new widget must be added here with a unique key, or its value will neither persist nor
		// be restored.
		dialogInit.updateIni(jCheckBoxFieldNameID, "jCheckBoxFieldNameID", isInput);
		dialogInit.updateIni(jTextFieldFieldNameID, "jTextFieldFieldNameID", isInput);

		dialogInit.updateIni(jCheckBoxFieldNameClassCode, "jCheckBoxFieldNameClassCode",
				isInput);
		dialogInit.updateIni(jTextFieldFieldNameClassCode, "jTextFieldFieldNameClassCode",
				isInput);

		dialogInit.updateIni(jCheckBoxFieldNameArea, "jCheckBoxFieldNameArea", isInput);
		dialogInit.updateIni(jTextFieldFieldNameArea, "jTextFieldFieldNameArea", isInput);

		// The combo box uses its own overload with an extra null argument; the key follows the
		// same field-name convention.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null,
				isInput);

		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isInput);

		dialogInit.updateIni(jCheckBoxSaveShpPolyline, "jCheckBoxSaveShpPolyline", isInput);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isInput);

		dialogInit.updateIni(jCheckBoxSaveShpPoint, "jCheckBoxSaveShpPoint", isInput);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isInput);

		// iniファイルに保存
		if (!isInput) {
			// OK saves through this path with a null file, which means the default storage. The
			// save-settings button passes an explicit file.
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Check boxes set through code do not fire ActionEvents, so the listeners that call
			// updateEnabled never run during loading. This call brings the enabled states in line
			// with the loaded selections.
			updateEnabled();
		}
	}

	/**
	 * 有効／無効の切替
	 */
	private void updateEnabled() {
		// Field-name text fields are enabled or disabled outright. The polyline and multipoint
		// paths instead become read-only and their select buttons are disabled. The polygon output
		// has no check box and always stays editable.
		this.jTextFieldFieldNameID.setEnabled(this.jCheckBoxFieldNameID.isSelected());
		this.jTextFieldFieldNameClassCode
				.setEnabled(this.jCheckBoxFieldNameClassCode.isSelected());
		this.jTextFieldFieldNameArea.setEnabled(this.jCheckBoxFieldNameArea.isSelected());
		boolean isSelected = this.jCheckBoxSaveShpPolyline.isSelected();
		this.jTextFieldSaveShpPolyline.setEditable(isSelected);
		this.jButtonSaveShpPolyline.setEnabled(isSelected);
		isSelected = this.jCheckBoxSaveShpPoint.isSelected();
		this.jTextFieldSaveShpPoint.setEditable(isSelected);
		this.jButtonSaveShpPoint.setEnabled(isSelected);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result flag so that a dialog shown again does not report an earlier OK if it
		// is closed by other means.
		this.isOK = false;
	}

	/**
	 * ＯＫボタンを押下した場合は、trueを返す
	 * @return ＯＫボタン押下　true／キャンセルボタン押下　false
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * ＤＭファイル（入力フォルダ）
	 * @return ＤＭファイル（入力フォルダ）
	 */
	String getOpenDm() {
		// Returns the raw text, which may be empty if it was never validated. checkValid runs only
		// when OK is pressed.
		return this.jTextFieldOpenDm.getText();
	}

	/**
	 * フィールド名　1からの連番
	 * @return true：フィールド名　1からの連番を追加する
	 * @return false：フィールド名　1からの連番を追加しない
	 */
	boolean isFieldNameID() {
		// Reflects the check box even though it cannot be changed in the dialog, so a stored false
		// value is passed through.
		return this.jCheckBoxFieldNameID.isSelected();
	}

	/**
	 * フィールド名　1からの連番
	 * @return フィールド名
	 */
	String getFieldNameID() {
		return this.jTextFieldFieldNameID.getText();
	}

	/**
	 * フィールド名　DMの分類コード
	 * @return true：フィールド名　DMの分類コード値を追加する
	 * @return false：フィールド名　DMの分類コードを追加しない
	 */
	boolean isFieldNameClassCode() {
		return this.jCheckBoxFieldNameClassCode.isSelected();
	}

	/**
	 * フィールド名　DMの分類コード
	 * @return フィールド名
	 */
	String getFieldNameClassCode() {
		return this.jTextFieldFieldNameClassCode.getText();
	}

	/**
	 * フィールド名　面積
	 * @return true：フィールド名　面積値を追加する
	 * @return false：フィールド名　面積を追加しない
	 */
	boolean isFieldNameArea() {
		return this.jCheckBoxFieldNameArea.isSelected();
	}

	/**
	 * フィールド名　面積
	 * @return フィールド名
	 */
	String getFieldNameArea() {
		return this.jTextFieldFieldNameArea.getText();
	}

	/**
	 * 平面直角座標系番号
	 * @return 平面直角座標系番号（選択位置＋１）
	 */
	int getCoordSystemNumber() {
		// The selected index is converted to a number starting at one: index 0 gives system 1 and
		// index 8 gives 9. With no selection, getSelectedIndex returns -1 and this yields 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * SHPファイルのポリゴン
	 * @return SHPファイルのポリゴン
	 */
	String getSaveShpPolygon() {
		return this.jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * SHPファイルのポリライン　出力しない場合は、nullを返す
	 * @return SHPファイルのポリライン
	 */
	String getSaveShpPolyline() {
		// Null signals that no polyline file should be written. Any text left in the field is
		// ignored while the box is unchecked.
		if (this.jCheckBoxSaveShpPolyline.isSelected()) {
			return this.jTextFieldSaveShpPolyline.getText();
		} else {
			return null;
		}
	}

	/**
	 * SHPファイルのマルチポイント　出力しない場合は、nullを返す
	 * @return SHPファイルのマルチポイント
	 */
	String getSaveShpPoint() {
		// Same rule as the polyline getter: null when the multipoint box is unchecked, whatever
		// the field contains.
		if (this.jCheckBoxSaveShpPoint.isSelected()) {
			return this.jTextFieldSaveShpPoint.getText();
		} else {
			return null;
		}
	}

	/**
	 * 入力チェック
	 * @return 入力が正しい場合は、trueを返す。
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure. Only the input folder and the polygon
		// output are checked here.
		if (!SwingUtil.checkString(this.menuName, "DMファイル入力フォルダ", this.jTextFieldOpenDm)) {
			return false;
		}

		if (!SwingUtil.checkString(this.menuName, "シェープファイル出力フォルダ",
				this.jTextFieldSaveShpPolygon)) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログの表示位置をフレームの中央にする
	 * @param frame 親のフレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// For example, a frame at (100, 50) sized 800x600 with a 400x300 dialog gives (300, 200).
		// The result is then clamped to stay within the screen.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point location = frame.getLocation();

		location.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// When the dialog is wider than the screen, the upper bound is negative and Math.max pulls
		// the position back to 0. The same clamp applies to y on the next line.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * ＯＫボタン押下
	 */
	private void processButtonOK() {
		// 入力チェック
		if (!this.checkValid()) {
			// With invalid input the dialog stays open, isOK is unchanged and nothing is saved.
			return;
		}

		// iniファイル：操作
		this.updateIni(false, null);

		// Settings are saved to the default ini storage before the flag is set and the dialog is
		// disposed.
		this.isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタン押下
	 */
	private void processButtonCancel() {
		// Cancel closes without saving, so edits made in this session are not persisted.
		this.isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタン押下
	 */
	private void processButtonInitSave() {
		// ファイル選択(保存)
		File file = DialogInit.getFileSave(this.menuName, this);
		// A null file means the user dismissed the chooser, and nothing is written.
		if (file != null) {
			// iniファイルに保存
			this.updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタン押下
	 */
	private void processButtonInitOpen() {
		// ファイル選択(読込)
		File file = DialogInit.getFileOpen(this.menuName, this);
		// Loading goes through updateIni(true, ...), which also reapplies enabled states from the
		// loaded check boxes.
		if (file != null) {
			// iniファイルより読込
			this.updateIni(true, file);
		}
	}

}
