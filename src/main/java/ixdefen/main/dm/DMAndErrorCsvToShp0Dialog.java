/*
 * A modal Swing dialog that gathers the options for turning a folder of result CSVs plus DM data
 * into shapefiles: the CSV input folder, whether DM data comes from a folder or from the already
 * open DM, the DM folder, a plane rectangular coordinate system number and the shapefile output
 * folder. The four-argument constructor builds the layout through the no-argument constructor,
 * fills the coordinate combo box and loads saved settings through updateIni, which also syncs
 * which DM controls are enabled. OK validates, saves the settings to the default file and sets
 * isOK before disposing. After the dialog closes, isOK and the getters report the choices.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

// DM＋エラーCSV→SHPコンバータのオプション入力ダイアログ

public class DMAndErrorCsvToShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L; // Serializable
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by OK after validation and saving; Cancel and initialize reset it to false,
	 * and closing from the title bar leaves it unchanged.
	 */
	private boolean isOK; // 「OK」を押下

	/**
	 * getCoordSystemNumber adds one to the selected index, so the item order must follow the
	 * system numbers starting at 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	/**
	 * The group makes the two radio buttons exclusive; Storage is selected by default here, and
	 * loaded settings may override that choice.
	 */
	private final ButtonGroup buttonGroupIsDmData = new ButtonGroup();
	private final JRadioButton jRadioButtonIsDmDataStorage = new JRadioButton(
			"フォルダ指定");
	private final JRadioButton jRadioButtonIsDmDataMemory = new JRadioButton(
			"開いているDM");
	/**
	 * Kept as a field rather than a local because updateEnabled toggles it together with the DM
	 * text field.
	 */
	private final JButton jButtonOpenDm = new JButton("選択");

	/**
	 * Create the dialog.
	 */

	public DMAndErrorCsvToShp0Dialog() {

		JPanel mainPanel = new JPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Seven rows: CSV panel, spacer, DM source choice, DM folder, spacer, coordinate system,
		// shapefile output; the button row goes in the south area outside this grid.
		mainPanel.setLayout(new GridLayout(7, 1, 0, 0));
		{
			JPanel openCsvPanel = new JPanel();
			openCsvPanel
					.setBorder(new TitledBorder(UIManager
							.getBorder("TitledBorder.border"),
							"検定結果のCSV（入力フォルダ）", TitledBorder.LEADING,
							TitledBorder.TOP, null, new Color(0, 0, 0)));
			mainPanel.add(openCsvPanel);
			openCsvPanel.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldOpenCsv.setColumns(10);
				openCsvPanel.add(jTextFieldOpenCsv, BorderLayout.CENTER);
			}
			{
				JButton jButtonOpenCsv = new JButton("選択");
				jButtonOpenCsv.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// appMediator is assigned by the four-argument constructor after this
						// constructor returns; the listener reads it only on click, by which time
						// it is set when the dialog was built that way.
						DialogOpen.selectOpenCsv(false, jTextFieldOpenCsv,0,
								appMediator.getLandFrame());
					}
				});
				openCsvPanel.add(jButtonOpenCsv, BorderLayout.EAST);
			}
		}
		mainPanel.add(new JLabel(""));
		{
			JPanel dmDataPanel = new JPanel();
			dmDataPanel.setBorder(new TitledBorder(null, "DMデータ",
					TitledBorder.LEADING, TitledBorder.TOP, null, null));
			mainPanel.add(dmDataPanel);
			dmDataPanel.setLayout(new GridLayout(0, 2, 0, 0));
			{
				// Both radio buttons call updateEnabled so the DM folder field and its button
				// follow the choice at once.
				jRadioButtonIsDmDataStorage
						.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								updateEnabled();
							}
						});
				buttonGroupIsDmData.add(jRadioButtonIsDmDataStorage);
				jRadioButtonIsDmDataStorage.setSelected(true);
				dmDataPanel.add(jRadioButtonIsDmDataStorage);
			}
			{
				jRadioButtonIsDmDataMemory
						.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								updateEnabled();
							}
						});
				buttonGroupIsDmData.add(jRadioButtonIsDmDataMemory);
				dmDataPanel.add(jRadioButtonIsDmDataMemory);
			}
		}
		{
			JPanel openDmPanel = new JPanel();
			openDmPanel
					.setBorder(new TitledBorder(UIManager
							.getBorder("TitledBorder.border"),
							"DMファイル（入力フォルダ）", TitledBorder.LEADING,
							TitledBorder.TOP, null, new Color(0, 0, 0)));
			mainPanel.add(openDmPanel);
			openDmPanel.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
				openDmPanel.add(jTextFieldOpenDm, BorderLayout.CENTER);
				jTextFieldOpenDm.setColumns(10);
			}
			{
				jButtonOpenDm.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						DialogOpen.selectOpenDm(false,jTextFieldOpenDm,
								appMediator.getLandFrame());
					}
				});
				openDmPanel.add(jButtonOpenDm, BorderLayout.EAST);
			}
		}
		mainPanel.add(new JLabel(""));
		{
			JPanel coordSystemPanel = new JPanel();
			coordSystemPanel.setBorder(new TitledBorder(UIManager
					.getBorder("TitledBorder.border"), "平面直角座標系",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
							0, 0)));
			mainPanel.add(coordSystemPanel);
			coordSystemPanel.setLayout(new GridLayout(1, 0, 0, 0));
			{
				coordSystemPanel.add(jComboBoxCoordSystemNumber);
			}
		}
		{
			JPanel saveShpPanel = new JPanel();
			saveShpPanel.setBorder(new TitledBorder(UIManager
					.getBorder("TitledBorder.border"),
					"シェープファイル（出力フォルダ）", TitledBorder.LEADING,
					TitledBorder.TOP, null, new Color(0, 0, 0)));
			mainPanel.add(saveShpPanel);
			saveShpPanel.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveShp.setColumns(10);
				saveShpPanel.add(jTextFieldSaveShp, BorderLayout.CENTER);
			}
			{
				JButton jButtonSaveShp = new JButton("選択");
				jButtonSaveShp.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						DialogSave.selectSaveShp(false,jTextFieldSaveShp,0,
								appMediator.getLandFrame());
					}
				});
				saveShpPanel.add(jButtonSaveShp, BorderLayout.EAST);
			}
		}
		{
			JPanel buttonPanel = new JPanel();
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonOk();
					}
				});
				buttonPanel.add(okButton);
			}
			{
				JButton cancelButton = new JButton("キャンセル");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				});
				buttonPanel.add(cancelButton);
			}
			{
				JButton initSaveButton = new JButton("設定を保存");
				initSaveButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				});
				buttonPanel.add(initSaveButton);
			}
			{
				JButton initOpenButton = new JButton("設定を開く");
				initOpenButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				});
				buttonPanel.add(initOpenButton);
			}
			{
				JButton helpButton = new JButton("ヘルプ");
				helpButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogHelp.processHelp("DMAndErrorCsvToShp0Dialog");
					}
				});
				buttonPanel.add(helpButton);
			}
		}
		// Closing from the title bar disposes without touching isOK, so it keeps the false value
		// set by initialize or Cancel.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	}

	// コンストラクタ

	public DMAndErrorCsvToShp0Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		// this() creates and lays out every component first, so the controls exist before the
		// combo box is filled and the settings are loaded.
		this();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// 平面直角座標系番号のコンボボックス設定
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Being modal, showing the dialog blocks the caller until one of the buttons calls dispose
		// or the window is closed.
		setModal(true);
		// A null file makes updateIni read the default settings file; a chosen file is read by
		// path with errors reported through getLandReport.
		updateIni(true, file); // 設定読み込み
	};

	// 設定読み込み／保存

	void updateIni(boolean load, File file) {
		// With load true the file is read first and values are then copied into the controls; with
		// load false the controls are copied into init first and the file written afterwards, so
		// the read and save must stay on either side of the updateIni calls.
		DialogInit init = new DialogInit(menuName, classNameAction);

		// パラメータファイル読み込み
		if (load) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", load);
		init.updateIni(jRadioButtonIsDmDataStorage,
				"jRadioButtonIsDmDataStorage", load);
		init.updateIni(jRadioButtonIsDmDataMemory, "jRadioButtonIsDmDataMemory",
				load);
		init.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", load);
		init.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, load);
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", load);

		// パラメータファイル保存
		if (!load) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Loading can change the radio selection without firing the action listeners, so the
			// enabled state is recomputed here.
			updateEnabled();
		}
	}

	// 使用可能か否か設定

	private void updateEnabled() {
		// Only the Storage button decides: when the open DM is chosen, the DM folder field and its
		// button are disabled but their text is kept.
		boolean flag = jRadioButtonIsDmDataStorage.isSelected();
		jTextFieldOpenDm.setEnabled(flag);
		jButtonOpenDm.setEnabled(flag);
	}

	// 準備

	void initialize() {
		isOK = false;
	}

	// 値チェック

	private boolean checkValid() {
		// Only the CSV input folder field is checked; a false result from checkString stops OK
		// with the dialog still open.
		if (!SwingUtil.checkString(menuName,
				"CSVファイル入力フォルダ",jTextFieldOpenCsv))
			return false;
		return true;
	}

	// OK判定
	boolean isOK() {
		return isOK;
	};

	// DMデータが格納フォルダか？
	boolean isDmDataStorage() {
		return jRadioButtonIsDmDataStorage.isSelected();
	}

	// DMデータが開いているか？
	boolean isDmDataMemory() {
		return jRadioButtonIsDmDataMemory.isSelected();
	}

	// DMファイル名（入力フォルダ）
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	// CSVファイル名（入力フォルダ）
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	// 平面直角座標系番号
	int getCoordSystemNumber() {
		// Index 0 yields system 1 and index 8 yields 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	// シェープファイル名（出力フォルダ）
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	// インスタンスを親フレームの中央に配置する
	void setLocationToCenter(JFrame parent) {
		Dimension dlg = this.getSize();
		Dimension parm = parent.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point pt = parent.getLocation();

		// パラメータダイアログが、親フレームの中央に来るように設定
		pt.translate((parm.width - dlg.width) / 2,
				(parm.height - dlg.height) / 2);
		// Clamped so the dialog stays on screen; when the dialog is wider than the screen the min
		// goes negative and max pulls it back to 0.
		pt.x = Math.max(0, Math.min(pt.x, screen.width - getSize().width));
		pt.y = Math.max(0, Math.min(pt.y, screen.height - getSize().height));

		setLocation(pt.x, pt.y);
	}

	// ボタン処理
	// 「OK」を押下

	private void processButtonOk() {
		// An invalid input returns with the dialog still open and isOK unchanged.
		if (!checkValid())
			return;

		// Settings go to the default file before isOK is set, so the next opening restores the
		// values just accepted.
		updateIni(false, null); // 設定保存
		isOK = true;

		// Disposing ends the modal wait, so the caller then reads isOK and the getters.
		dispose(); // ウィンドウを閉じる
	}

	// 「キャンセル」を押下

	private void processButtonCancel() {
		isOK = false;
		dispose(); // ウィンドウを閉じる
	}

	// 「設定を保存」を押下
	private void processButtonInitSave() {
		// A null result means the file chooser was cancelled, and nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file); // 設定保存
		}
	}

	// 「設定を開く」を押下
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading from a chosen file also refreshes the enabled state through updateIni.
			updateIni(true, file); // 設定読み込み
		}
	}

}
