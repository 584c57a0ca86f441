/*
 * A modal Swing dialog that collects the settings for a CityGML polygon check. The user picks an
 * input GML file or folder, a plane rectangular coordinate system number, a 3D angle threshold in
 * degrees, XY or latitude/longitude output, 2D or 3D, and an output shapefile folder. The
 * constructor builds the components in jbInit, fills the coordinate system combo box, then loads
 * stored values through updateIni. OK validates the input field, writes the settings back through
 * updateIni, sets isOK and disposes; the getters then expose the choices. Settings can also be
 * saved to or loaded from a user-chosen ini file at any time.
 */
package ixdefen.main.gml.city;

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

class CityGmlCheckPolygon2Dialog extends JDialog {
	//- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 定数
	private static final long serialVersionUID = 1L;
	//－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－変数

	private String menuName;  //メニュー名
	/**
	 * Passed with menuName to every DialogInit, so the pair decides which stored settings this
	 * dialog reads and writes.
	 */
	private String classNameAction;  //クラス名
	/**
	 * Set true only by processOk after checkValid passes and the settings are written;
	 * processCancel and initialize set it false.
	 */
	private boolean isOK;    //OKボタンで終了した場合はtrue

	/**
	 * Supplies the parent frame for the file choosers and the LandReport used when an explicit ini
	 * file is read or saved.
	 */
	private AppMediator appMediator;  //メイン画面等の親

	/**
	 * Entry index 0 stands for coordinate system number 1; see getCoordSystemNumber.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private final JPanel jPanelSave2DOr3D = new JPanel();
	/**
	 * The 2D/3D pair shares buttonGroupSave2DOr3D, and jbInit preselects 3D.
	 */
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
	private final JPanel jPanelAngle3D = new JPanel();
	private final JTextField jTextFieldAngle3D = new JTextField();
	private final JLabel jLabelAngle3D = new JLabel("度未満");
	//－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－構築・破棄
	/**
	 * 構築<br>
	 * @param menuName メニュー名
	 * @param classNameAction クラス名
	 * @param iniFile iniファイル(引数指定のiniファイルでの動作の場合)
	 * @param appMediator    メイン画面等の親
	 */
	CityGmlCheckPolygon2Dialog(String menuName, String classNameAction, File iniFile,
			AppMediator appMediator) {
		//ダイアログ作成
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// menuName and classNameAction must be set before updateIni below, because the DialogInit
		// it creates is built from them.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		//ＧＵＩコンポーネント生成
		try {
			// A failure here is only printed, so the dialog can still open with whatever
			// components were built before the exception.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//コンポーネントの初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		//iniファイルから読み込み(ＧＵＩ画面へ反映)
		updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, setVisible blocks the caller until processOk or processCancel disposes the
		// dialog, so the getters are read only after the user has finished.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Nine rows match the nine components added below: file/folder, GML input, coordinate
		// system, spacer, angle, spacer, XY/BL, 2D/3D and output. With cols 0, a tenth component
		// would give (10+9-1)/9 = 2 columns and reflow the whole panel.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// The file choice is preselected; the selection button below reads this radio state at
		// click time.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenGml);

		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current file-or-folder radio state becomes the first argument, so switching
				// the radio changes how the next click selects the input.
				DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);

		jPanelCoordSystemNumber.setBorder(
				new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);

		jPanelAngle3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Polygonの線分と線分の角度(3D)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAngle3D);
		// Four columns with only two components keep the text field and its unit label to the left
		// half of one row.
		jPanelAngle3D.setLayout(new GridLayout(0, 4, 0, 0));
		// Default threshold of 1.0 degree; the ini read at the end of the constructor may replace
		// it, and getAngle3D parses this text.
		jTextFieldAngle3D.setText("1.0");
		jTextFieldAngle3D.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAngle3D.add(jTextFieldAngle3D);
		jPanelAngle3D.add(jLabelAngle3D);
		jPanelCenter.add(jLabelSpace1);

		jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelXyOrBl);
		jPanelXyOrBl.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		
				jRadioButtonSaveXyOrBl_xy.setSelected(true);
				jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jRedioButtonSave2DOr3D_3D.setSelected(true);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this literal string, not by the class object, so renaming
				// the class does not change the help key.
				DialogHelp.processHelp("CityGmlCheckPolygon2Dialog");
			}
		});

		//Helpボタン
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	//－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
	/**
	 * iniファイル読み書き<br>
	 * @param read iniファイルから読み込み(ＧＵＩコンポーネントへ反映)ならばtrue
	 * @param iniFile iniファイル(引数指定のiniファイルでの動作の場合)
	 */
	void updateIni(boolean read, File iniFile) {
		//ini読み書き
		DialogInit init = new DialogInit(menuName, classNameAction);

		// On read, the file is loaded before the component loop so that each updateIni call below
		// can push the stored value into its component.
		if (read) {
			// A null file is how the constructor and processOk use the no-argument read and save;
			// processInitOpen and processInitSave pass the chosen file's absolute path with the
			// report.
			if (iniFile == null) {
				init.readFile();
			} else {
				init.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		//記録するコンポーネント
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		init.updateIni(jTextFieldAngle3D, "jTextFieldAngle3D", read);
		init.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", read);
		init.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", read);
		init.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", read);
		init.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", read);
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);

		// On write, the loop above has already copied every component into init, so saving must
		// come after it.
		if (!read) {
			if (iniFile == null) {
				init.saveFile();
			} else {
				init.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}else {
			//enable再設定
			updateEnabled();
		}
	}

	/**
	 * 処理記録<br>
	 * @param landReport 記録表示
	 */
	void processReport(LandReport landReport) {
		// The angle text is parsed when the report is written, so it reflects the field's value at
		// that moment.
		landReport.report(Reportable.REPORT, "Polygonの線分と線分の角度(3D) = " + getAngle3D());
	}

	/**
	 * enable再設定<br>
	 */
	private void updateEnabled() {
	}

	//－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
	/**
	 * 【get/set】<br>
	 * 初期化<br>
	 */
	void initialize() {
		isOK = false;   //OKボタンが押されなければfalse
	}

	/**
	 * 【get/set】<br>
	 * OKボタンが押された場合のみtrue
	 * @return OKボタンが押された場合のみtrue
	 */
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * 【get/set】<br>
	 * ファイルを指定場合のみtrue
	 * @return ファイルを指定場合のみtrue
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 【get/set】<br>
	 * openGml　JTextFieldをStringで取得。
	 * @return String openGml　JTextField
	 */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/**
	 * 【get/set】<br>
	 * 平面直角座標系番号。コンボボックスの選択位置+1
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// Example: the third entry has index 2 and gives system 3; with no selection the index is
		// -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex()+1;
	}

	/**
	 * 【get/set】<br>
	 * 線分と線分のズレ角度(3D)
	 * @return 線分と線分のズレ角度(3D)
	 */
	double getAngle3D() {
		return StringUtil.parseDouble(jTextFieldAngle3D.getText());
	}

	/**
	 * 【get/set】<br>
	 * XY座標。trueならば直角座標
	 * @return XY座標。trueならば直角座標
	 */
	boolean isSaveXyOrBl_xy() {
		// This button shares a ButtonGroup with the latitude/longitude button, and jbInit
		// preselects it, so the two getters normally return opposite values.
		return jRadioButtonSaveXyOrBl_xy.isSelected();
	}

	/**
	 * 【get/set】<br>
	 * XY座標。trueならば緯度経度
	 * @return XY座標。trueならば緯度経度
	 */
	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();
	}

	/**
	 * 【get/set】<br>
	 * 2D,3D。trueならば2次元
	 * @return 2D,3D。trueならば2次元
	 */
	boolean isSave2DOr3D_2D() {
		// The complement of isSave2DOr3D_3D for the same reason: one ButtonGroup, with 3D
		// preselected.
		return jRedioButtonSave2DOr3D_2D.isSelected();
	}

	/**
	 * 【get/set】<br>
	 * 2D,3D。trueならば3次元
	 * @return 2D,3D。trueならば3次元
	 */
	boolean isSave2DOr3D_3D() {
		return jRedioButtonSave2DOr3D_3D.isSelected();
	}

	/**
	 * 【get/set】<br>
	 * 出力シェープファイル　JTextFieldをStringで取得。
	 * @return String 出力シェープファイル　JTextField
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	//－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
	/**
	 * ＧＵＩデータ妥当性チェック<br>
	 * @return データに問題ない場合はtrue
	 */
	private boolean checkValid() {
		// Only the input GML field is checked here; the angle and output folder fields are not
		// examined before OK is accepted.
		if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml))
			return false;
		return true;
	}

	/**
	 * GUIのsetLocationを自動的にセンターに設定<br>
	 * @param jframe 親となるフレーム
	 */
	void setLocationToCenter(JFrame jframe) {
		// The dialog must already have its size (for example after pack); a 0x0 dialog would be
		// placed by the frame's centre point as its top-left corner.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = jframe.getSize();
		Dimension screenSize_copy = this.getToolkit().getScreenSize();
		Point loc = jframe.getLocation();
		// Example: a frame at (100,50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) =
		// (300,200).
		loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// The position is clamped to the range 0 to screen width minus dialog width so the dialog
		// stays fully on screen. A dialog wider than the screen ends at x = 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize_copy.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize_copy.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	/**
	 * 【ボタン】<br>
	 * OKボタン<br>
	 */
	private void processOk() {
		//＜データチェック＞
		if (!checkValid())
			return;

		//＜iniファイルへ記録＞
		updateIni(false, null);

		// Reached only after validation and the ini write. A failed check returns earlier with the
		// dialog still open and nothing saved.
		isOK = true;
		this.dispose();
	}

	/**
	 * 【ボタン】<br>
	 * キャンセル<br>
	 */
	private void processCancel() {
		// Cancel skips the ini write, so stored settings keep the values from the last OK or
		// explicit save.
		isOK = false;
		this.dispose();
	}
	
	/**
	 * 【ボタン】<br>
	 * 設定保存。ファイルを選択して.iniファイルを保存。
	 */
	private void processInitSave() {
		// A null result, meaning no file was chosen, writes nothing.
		File iniFile = DialogInit.getFileSave(menuName, this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}

	/**
	 * 【ボタン】<br>
	 * 設定読み込み。ファイルを選択して.iniファイルを読み込み。
	 */
	private void processInitOpen() {
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if (iniFile != null) {
			// Loading replaces the current field values in place and leaves the dialog open; the
			// default ini is untouched until OK.
			updateIni(true, iniFile);
		}
	}
}
