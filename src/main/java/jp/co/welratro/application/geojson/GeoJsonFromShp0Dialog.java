/*
 * Modal Swing dialog that collects the GeoJSON conversion settings: file or folder mode, the
 * shapefile input path, the coordinate system, the FeatureCollection name and the output path.
 * Each control is stored in and restored from an ini file through DialogInit under fixed keys,
 * using either the default settings or a file the user chooses. OK validates both path fields,
 * saves the settings to the default ini and only then sets isOK. The calling action reads the
 * simple getters after the dialog closes. Choosing a coordinate radio button, or loading settings,
 * enables the zone combo box only when plane rectangular coordinates are chosen.
 */
package jp.co.welratro.application.geojson;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

class GeoJsonFromShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Set to true only by processOk after validation. It is cleared by initialize and by Cancel,
	 * and stays false when the window is closed any other way.
	 */
	private boolean isOK;
	private AppMediator appMediator;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldSaveGeojson = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveGeojson = new JPanel();
	private final BorderLayout bl_jPanelSaveGeojson = new BorderLayout();
	private final JButton jButtonSaveGeojson = new JButton();
	private final JPanel jPanelShpCoordXy = new JPanel();
	private final BorderLayout bl_jPanelShpCoordXy = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Decides file or folder mode both for the choosers and for how the action reads the input and
	 * output fields.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final ButtonGroup buttonGroupShpCoord = new ButtonGroup();
	private final JPanel jPanelShpCoordBl0 = new JPanel();
	private final JRadioButton jRadioButtonShpCoordXy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonShpCoordBl0 = new JRadioButton("十進緯度経度");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelStringHeaderName = new JPanel();
	private final JTextField jTextFieldlStringHeaderName = new JTextField();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction メニュー名に対応したプログラムのクラス名称
	 * @param dialogIniFile 設定ファイル
	 * @param appMediator
	 */
	GeoJsonFromShp0Dialog(String menuName, String classNameAction, File dialogIniFile, AppMediator appMediator) {
		// The title marks this dialog as usable from the multi-menu batch processing.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");	//このダイアログのタイトル名
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// If jbInit throws, the exception is printed and construction continues with whatever
		// layout was built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The combo box is filled before updateIni, so stored settings are applied to a populated
		// list.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);	//平面直角座標系番号コンボボックスの初期化

		updateIni(true, dialogIniFile);
	}

	/**
	 * ダイアログの設定を行う
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(ActionEvent e) {
						processOk();
					}
				});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(ActionEvent e) {
						processCancel();
					}
				});
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processInitSave();
					}
				});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processInitOpen();
					}
				});
		// Seven rows, matching the seven components added to the centre panel below, in display
		// order.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);

		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);



		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル入力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
		panel.add(jTextFieldOpenShp);

		JButton jButtonOpen = new JButton();
		jButtonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The file-mode radio is passed on, so the chooser selects a single file or a
				// folder to match the current mode.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpen.setText("選択...");
		panel.add(jButtonOpen, BorderLayout.EAST);


		// Both coordinate radios sit in separate panels but share this group, so exactly one of
		// them stays selected.
		buttonGroupShpCoord.add(jRadioButtonShpCoordXy);
		jRadioButtonShpCoordXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();	// enableの更新 イベントリスナー
			}
		});
		// Plane rectangular coordinates are the default until saved settings overwrite the
		// selection.
		jRadioButtonShpCoordXy.setSelected(true);
		jComboBoxCoordSystemNumber.setBorder(BorderFactory.createEtchedBorder());
		jPanelShpCoordXy.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルの座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelShpCoordXy.setLayout(bl_jPanelShpCoordXy);
		jPanelShpCoordXy.add(jRadioButtonShpCoordXy, BorderLayout.WEST);
		jPanelShpCoordXy.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelCenter.add(jPanelShpCoordXy);


		jPanelShpCoordBl0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルの座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelShpCoordBl0);
		jPanelShpCoordBl0.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupShpCoord.add(jRadioButtonShpCoordBl0);

		jRadioButtonShpCoordBl0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();	// enableの更新 イベントリスナー
			}
		});
		jPanelShpCoordBl0.add(jRadioButtonShpCoordBl0);



		jPanelCenter.add(jLabelSpace1);

		jPanelStringHeaderName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "「FeatureCollection」の「name」の文字列", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelStringHeaderName);
		jPanelStringHeaderName.setLayout(new GridLayout(1, 0, 0, 0));

		jTextFieldlStringHeaderName.setHorizontalAlignment(JTextField.LEFT);
		jPanelStringHeaderName.add(jTextFieldlStringHeaderName);

		jPanelSaveGeojson.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "GeoJSONファイル出力（ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveGeojson);
		jPanelSaveGeojson.setLayout(bl_jPanelSaveGeojson);
		jTextFieldSaveGeojson.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveGeojson.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The save chooser also follows the file or folder mode, because in folder mode
				// the action treats this field as the output folder.
				DialogSave.selectSaveGeojson(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveGeojson, appMediator.getLandFrame());
			}
		});

		jButtonSaveGeojson.setText("選択...");
		jPanelSaveGeojson.add(jButtonSaveGeojson, BorderLayout.EAST);
		jPanelSaveGeojson.add(jTextFieldSaveGeojson, BorderLayout.CENTER);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("GeoJsonFromShp0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

	}


	/**
	 * ini設定更新
	 *
	 * @param saveOrOpen 保存ならfalse、開くならtrue
	 * @param iniFile 設定ファイル
	 */
	void updateIni(boolean saveOrOpen, File iniFile) {
		// A new DialogInit is built for each call and tied to the menu name and the action class
		// name.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);	//iniファイル生成
		// The flag sets the direction: true reads the ini file first and copies its values into
		// the controls, and false copies the controls into the ini object and writes it out
		// afterwards.
		if (saveOrOpen) {
			if (iniFile == null)
				dialogInit.readFile();		//環境設定ファイルの読み込み
			else
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", saveOrOpen);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", saveOrOpen);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", saveOrOpen);
		// The key strings differ from some field names, for example "jRadioButtonXyOrBlXy".
		// Changing any key would stop earlier saved settings from being restored.
		dialogInit.updateIni(jRadioButtonShpCoordXy, "jRadioButtonXyOrBlXy", saveOrOpen);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, saveOrOpen);
		dialogInit.updateIni(jRadioButtonShpCoordBl0, "jRadioButtonXyOrBlBl", saveOrOpen);
		dialogInit.updateIni(jTextFieldlStringHeaderName, "jTextFieldlStringHeaderName", saveOrOpen);

		dialogInit.updateIni(jTextFieldSaveGeojson, "jTextFieldSaveGeojson", saveOrOpen);
		if (saveOrOpen == false){
			if (iniFile == null)
				dialogInit.saveFile();		//ダイアログの設定を保存する
			else
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		} else {
			// After loading, the combo box's enabled state is brought in line with the restored
			// radio selection, since setting a selection through code fires no action listener.
			updateEnabled();	// enableの更新
		}
	}

	/**
	 * enableの更新 イベントリスナー
	 */
	private void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(jRadioButtonShpCoordXy.isSelected());	//平面直角座標系選択が有効になるのは、平面直角座標系のラジオボタンが選択された時
	}

	/**
	 * ダイアログ表示初期処理
	 */
	void initialize() {
		// Must be called before every showing, so that isOK reflects only the latest close.
		isOK = false;
	}


	/**
	 * ボタンOKで閉じたら
	 *
	 * @return ボタンOKで閉じたらtrue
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

	boolean isShpCoordXy() {
		return jRadioButtonShpCoordXy.isSelected();
	}

	/**
	 * @return シェープファイルの座標系を表す番号。コンボボックスの選択位置+1
	 */
	int getCoordSystemNumber() {
		// The first entry maps to 1. With nothing selected, getSelectedIndex returns -1 and the
		// result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}


	String getStringHeaderName() {
		return jTextFieldlStringHeaderName.getText();
	}

	String getSaveGeojson() {
		return jTextFieldSaveGeojson.getText();
	}

	/**
	 * 入力のデータ不備チェック
	 *
	 * @return 不備なければtrue
	 */
	private boolean checkValid() {
		// Each check returns false on a failed field, and OK then keeps the dialog open for
		// correction.
		if (!SwingUtil.checkString(menuName, "シェープファイル入力ファイルまたはフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "GeoJSON出力ファイルまたはフォルダ", jTextFieldSaveGeojson)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を中心にする
	 *
	 * @param jFrame ダイアログの親のJFrame
	 */
	void setLocationToCenter(JFrame jFrame) {
		// Uses the current size, so it is meaningful only after pack has run.
		Dimension dialogSize = getSize();
		Dimension frameSize = jFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point loc = jFrame.getLocation();
		// Example: a frame at (100, 50) of size 800x600 with a 400x300 dialog gives (300, 200).
		// Both coordinates are then clamped so that the dialog stays within the screen and never
		// goes below 0.
		loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	/**
	 * ボタンOK処理
	 */
	private void processOk() {
		if (checkValid() == false)
			return;

		// The settings are saved to the default ini before closing, so the next time the dialog
		// opens it starts with the values just confirmed.
		updateIni(false, null);	// ダイアログ内容保存
		isOK = true;
		dispose();
	}

	/**
	 * ボタンキャンセル処理
	 */
	private void processCancel() {
		// Cancel neither saves nor validates; the text fields keep their edited values until the
		// next ini load.
		isOK = false;
		dispose();
	}

	/**
	 * ファイル保存ボタン処理
	 */
	private void processInitSave() {
		File dialogIniSaveFile = DialogInit.getFileSave(menuName, this);
		// A null result means the chooser was cancelled, and nothing is written then.
		if (dialogIniSaveFile != null)
			updateIni(false, dialogIniSaveFile);

	}

	/**
	 * ファイル開くボタン処理
	 */
	private void processInitOpen() {
		File dialogIniOpenFile = DialogInit.getFileOpen(menuName, this);
		// Loading replaces every stored control value and then refreshes the combo box's enabled
		// state through updateIni.
		if (dialogIniOpenFile != null)
			updateIni(true, dialogIniOpenFile);
	}

}
