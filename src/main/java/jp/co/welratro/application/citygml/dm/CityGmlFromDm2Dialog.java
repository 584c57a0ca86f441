/*
 * A modal Swing dialog gathers the settings for one conversion run: the DM data input path, the
 * plane rectangular coordinate system number, an input CSV that maps classification codes to
 * CityGML or i-UR features, whether to convert 3D elements only or both 3D and 2D, the iur schema
 * version, two attribute options, and the CityGML output path. The constructor builds the layout
 * in jbInit, fills the coordinate combo box, then loads stored values through updateIni. OK
 * validates, writes the current values to the default settings file, sets isOK and disposes. The
 * caller then reads isOK and the getters. The save-settings and open-settings buttons send a
 * user-chosen file through the same updateIni.
 */
package jp.co.welratro.application.citygml.dm;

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
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class CityGmlFromDm2Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Set to true only after OK passes validation and the values are saved; Cancel and
	 * initialize() reset it to false, and the caller reads it through isOK() once the modal dialog
	 * has closed.
	 */
	private boolean isOK;
	private AppMediator appMediator;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();
	private final JTextField jTextFieldSaveGml =  new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelSaveGml = new JPanel();
	private final BorderLayout bl_jPanelSaveGml = new BorderLayout();
	private final JButton jButtonSaveGml = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Unlike the other controls, this field is created inside jbInit, so it stays null until
	 * jbInit runs; updateIni, getOpenDm and checkValid all rely on that.
	 */
	private JTextField jTextFieldOpenDm;
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JPanel jPanelOutput2D3D = new JPanel();
	/**
	 * Both output radio buttons join buttonGroupOutput2D3D in jbInit, so at most one is selected;
	 * only-3D is the default until stored values are read.
	 */
	private final JRadioButton jRadioButtonOutputOnly3D = new JRadioButton("三次元の要素のみ変換する");
	private final JRadioButton jRadioButtonOutputBoth2D3D = new JRadioButton("三次元と二次元の要素を変換する（二次元の要素の標高値は0.0）");
	private final ButtonGroup buttonGroupOutput2D3D = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelVersionNumber = new JPanel();
	private final JRadioButton jRadioButtonVersionNumber_3_0 = new JRadioButton("3.0");
	private final JRadioButton jRadioButtonVersionNumber_3_1 = new JRadioButton("3.1");
	private final ButtonGroup buttonGroupVesionNumber = new ButtonGroup();
	private final JPanel jPanelCodeSpace = new JPanel();
	private final JCheckBox jCheckBoxCodeSpace = new JCheckBox("属性 codeSpace を付加する");
	private final JPanel jPanelElementRecord = new JPanel();
	private final JCheckBox jCheckBoxElementRecord = new JCheckBox("数値地形図（DM）データの要素レコードの情報 を付加する");

	/**
	 * ダイアログボックスを生成する
	 *
	 * @param menuName メニュー名
	 * @param classNameAction このダイアログボックスを起動するAbstractActionの派生クラス（クラス名）。ダイアログボックスの設定ファイルを一意に特定するために使う
	 * @param file 初期値設定ファイル(nullのときは初期値ファイルから読み込む)
	 * @param appMediator アプリケーションクラスのオブジェクトのメディエータ
	 */
	CityGmlFromDm2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The order matters: jbInit must create the controls before the combo box is filled, and
		// the combo box must be filled before updateIni(true, file) so a stored selection has
		// entries to match; a null file reads the default settings file.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception e) {
			// A failure while building the layout is only printed, so construction goes on and the
			// dialog may open incomplete.
			e.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, file);
	}
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, showing it blocks the caller until dispose runs, which is
		// why isOK can be read right after.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveGml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "CityGML(.gml)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveGml.setLayout(bl_jPanelSaveGml);
		jTextFieldSaveGml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveGml.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				// The chosen output path is written into jTextFieldSaveGml, and the land frame
				// from the mediator serves as the parent window.
				DialogSave.selectSaveGml(false, jTextFieldSaveGml, appMediator.getLandFrame());
			}
		});
		jButtonSaveGml.setText("選択...");
		jPanelSaveGml.add(jButtonSaveGml, BorderLayout.EAST);
		jPanelSaveGml.add(jTextFieldSaveGml, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				// The help topic is looked up by the dialog's class name passed as a literal
				// string, so renaming the class does not change the help entry.
				DialogHelp.processHelp("CityGmlFromDm2Dialog");	// ダイアログボックス用のヘルプ
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "DMデータファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDm = new JTextField();
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenDm);

		JButton button = new JButton();
		button.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		// Eleven rows match the eleven children added below: the DM panel, a spacer, the
		// coordinate panel, the CSV panel, the 2D/3D panel, a spacer, the version panel, the
		// codeSpace panel, the element-record panel, a spacer and the output panel; adding a row
		// means raising this count.
		jPanelCenter.setLayout(new GridLayout(11, 0, 0, 0));
		jPanelCenter.add(panel);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelOpenCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "分類コード、レコードタイプ、名称、対応するCityGML又はi-URの地物（入力CSVファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});

		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelOutput2D3D.setBorder(new TitledBorder(null, "三次元の要素、二次元の要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOutput2D3D);
		jPanelOutput2D3D.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupOutput2D3D.add(jRadioButtonOutputOnly3D);
		jRadioButtonOutputOnly3D.setSelected(true);
		jPanelOutput2D3D.add(jRadioButtonOutputOnly3D);
		buttonGroupOutput2D3D.add(jRadioButtonOutputBoth2D3D);
		jPanelOutput2D3D.add(jRadioButtonOutputBoth2D3D);
		jPanelCenter.add(jLabelSpace1);
		jPanelVersionNumber.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "「iur」の「urf」「urg」「uro」のスキーマのバージョン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelVersionNumber);
		jPanelVersionNumber.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupVesionNumber.add(jRadioButtonVersionNumber_3_0);
		// Version 3.0 is the default selection; a later read in updateIni can replace it.
		jRadioButtonVersionNumber_3_0.setSelected(true);
		jPanelVersionNumber.add(jRadioButtonVersionNumber_3_0);
		buttonGroupVesionNumber.add(jRadioButtonVersionNumber_3_1);
		jPanelVersionNumber.add(jRadioButtonVersionNumber_3_1);
		jPanelCodeSpace.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "CodeSpace", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCodeSpace);
		jPanelCodeSpace.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCodeSpace.add(jCheckBoxCodeSpace);
		jPanelElementRecord.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)), "数値地形図（DM）データの要素レコードの情報", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelElementRecord);
		jPanelElementRecord.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelElementRecord.add(jCheckBoxElementRecord);
		jPanelCenter.add(jLabelSpace2);
		jPanelCenter.add(jPanelSaveGml);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}
	/**
	 * When isRead is true, values are read from a file first and then pushed into the controls.
	 * When it is false, the controls' values are gathered first and then saved. Each control uses
	 * the same key in both directions, and those keys are what existing settings files contain, so
	 * changing one makes old files lose that value.
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();	// 初期値ファイルから読み込む
			}
			else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		// Both buttons of each radio group are stored under their own keys rather than as one
		// choice per group.
		dialogInit.updateIni(jRadioButtonOutputOnly3D, "jRadioButtonOutputOnly3D", isRead);
		dialogInit.updateIni(jRadioButtonOutputBoth2D3D, "jRadioButtonOutputBoth2D3D", isRead);
		dialogInit.updateIni(jRadioButtonVersionNumber_3_0, "jRadioButtonVersionNumber_3_0", isRead);
		dialogInit.updateIni(jRadioButtonVersionNumber_3_1, "jRadioButtonVersionNumber_3_1", isRead);
		dialogInit.updateIni(jCheckBoxCodeSpace, "jCheckBoxCodeSpace", isRead);
		dialogInit.updateIni(jCheckBoxElementRecord, "jCheckBoxElementRecord", isRead);
		dialogInit.updateIni(jTextFieldSaveGml, "jTextFieldSaveGml", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();				// 初期値ファイルへ書き込む
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}
	private void updateEnabled() {
	}
	/**
	 * Resets isOK to false so that a reused dialog does not report an earlier OK.
	 */
	void initialize() {
		isOK = false;
	}
	boolean isOK() {
		return isOK;
	}
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}
	int getCoordSystemNumber() {
		// The number is the selected index plus one, so the first entry yields 1 and the ninth
		// yields 9; with no selection, getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}
	boolean isOutputOnly3D() {
		return jRadioButtonOutputOnly3D.isSelected();
	}
	boolean isOutputBoth2D3D() {
		return jRadioButtonOutputBoth2D3D.isSelected();
	}
	boolean isVersionNumber_3_0() {
		return jRadioButtonVersionNumber_3_0.isSelected();
	}
	boolean isVersionNumber_3_1() {
		return jRadioButtonVersionNumber_3_1.isSelected();
	}
	boolean isCodeSpace() {
		return jCheckBoxCodeSpace.isSelected();
	}
	boolean isBoxElementRecord() {
		return jCheckBoxElementRecord.isSelected();
	}
	String getSaveGml() {
		return jTextFieldSaveGml.getText();
	}
	/**
	 * Only the DM input and GML output fields are checked, in that order, and the first failure
	 * stops the check; the CSV path and the options are not validated here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "入力シェープファイル", jTextFieldOpenDm))
			return false;
		if (!SwingUtil.checkString(menuName, "出力CSV", jTextFieldSaveGml))
			return false;
		return true;
	}
	/**
	 * Uses the dialog's current size, so call it after the dialog has been sized. For example, a
	 * parent at (100,100) sized 800x600 and a dialog sized 400x300 give (300,250). The result is
	 * then clamped to the screen, and a dialog larger than the screen is pinned to 0.
	 */
	void setLocationToCenter(JFrame owner) {
		// 画面中央へ移動
		Dimension dimDialog = this.getSize();
		Dimension dimParent = owner.getSize();
		Dimension dimScreen = this.getToolkit().getScreenSize();
		Point pointParent = owner.getLocation();
		pointParent.translate((dimParent.width - dimDialog.width) / 2, (dimParent.height - dimDialog.height) / 2);	// 各辺の中央
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - this.getSize().width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - this.getSize().height));
		this.setLocation(pointParent.x, pointParent.y);
	}
	/**
	 * Validation runs before anything is saved, so an invalid entry leaves the default settings
	 * file unchanged and keeps the dialog open.
	 */
	private void processButtonOK() {
		if (!checkValid())
			return;
		// Saving before closing means that the next time this dialog is opened with a null file,
		// it starts from these values.
		updateIni(false, null);	// 変更値を保存
		isOK = true;
		dispose();
	}
	/**
	 * Nothing is saved on cancel, so edits made in this session are not written to the default
	 * settings file.
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}
	private void processButtonInitSave() {
		// A null result means no file was chosen; otherwise the current values go only to that
		// file and the default settings file is left unchanged.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null)
			updateIni(false, fileSave);
	}
	private void processButtonInitOpen() {
		// Reading a chosen file overwrites the controls' current values but does not save them as
		// defaults until OK is pressed.
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null)
			updateIni(true, fileOpen);
	}
}
