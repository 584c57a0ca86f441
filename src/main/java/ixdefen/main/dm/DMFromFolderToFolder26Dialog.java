/*
 * Shows a modal Swing dialog that collects a DM input folder, a DM output folder, a plane
 * rectangular coordinate system number and a map information level (2500 or 1000), and keeps these
 * values in step with an ini file through DialogInit. The no-argument constructor only builds the
 * layout; the four-argument constructor stores the menu name, action class name and mediator,
 * fills the coordinate combo box and then loads saved values, in that order, so the combo already
 * has items when its saved selection is applied. OK validates the fields, writes them to the
 * default ini, sets isOK and disposes; the caller then reads isOK and the getters. The settings
 * save and open buttons write to, or read from, an ini file the user picks.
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
import javax.swing.JCheckBox;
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
import ixdefen.util.Reportable;

//******************************************************************
//DMFromFolderToFolder26Dialog：DMファイルを入力フォルダから出力フォルダへ処理するダイアログです
//******************************************************************
public class DMFromFolderToFolder26Dialog extends JDialog {
	//===========================================
	//定数
	//===========================================
	private static final long serialVersionUID = 1L;
	//===========================================
	//インスタンス変数
	//===========================================
	/** メニュー名 */
	private String menuName;
	/** Actionクラス名 */
	private String classNameAction;
	/** 仲介 */
	private AppMediator appMediator;
	/** if true, OKが押されたとき */
	private boolean isOK;
	
	//===========================================
	//UIコンポーネント
	//===========================================
	/** 座標系番号 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/** DMファイル入力フォルダ*/
	private final JTextField jTextFieldOpenDm = new JTextField();
	/** DMファイル出力フォルダ*/
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	/** Processラジオボタン002500 */
	private final JRadioButton jRadioButtonProcessTo002500 = new JRadioButton("2500");
	/** Processラジオボタン001000 */
	private final JRadioButton jRadioButtonProcessTo001000 = new JRadioButton("1000");
	
	//===========================================
	//コンストラクタ
	//===========================================
	//******************************************************************
	//DMFromFolderToFolder26Dialog：コンストラクタです
	//******************************************************************
	public DMFromFolderToFolder26Dialog() {
		//コンストラクタ::レイアウトを構築します
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Nine rows for the nine children added below, in order: input folder, spacer, coordinate
		// system, map level, spacer, two processing panels, spacer, output folder. GridLayout
		// gives every row the same height, so the empty labels act as blank gaps.
		contentPanel.setLayout(new GridLayout(9, 1, 0, 0));
		JPanel panelDmFolderIn = new JPanel();
		panelDmFolderIn.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panelDmFolderIn);
		panelDmFolderIn.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panelDmFolderIn.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);
		JButton buttonOpenDm = new JButton("選択");
		buttonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen folder is written into jTextFieldOpenDm. The land frame comes from
				// appMediator, so this button needs the four-argument constructor to have run.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		panelDmFolderIn.add(buttonOpenDm, BorderLayout.EAST);
		JLabel contentLabel01 = new JLabel("");
		contentPanel.add(contentLabel01);
		JPanel panelCoordSystemNumber = new JPanel();
		panelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panelCoordSystemNumber);
		panelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		panelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		JPanel panalProcess = new JPanel();
		panalProcess.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panalProcess);
		// Zero rows with two columns lets the grid grow by rows while keeping the two level
		// buttons side by side.
		panalProcess.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessTo002500);
		jRadioButtonProcessTo002500.setSelected(true);
		panalProcess.add(jRadioButtonProcessTo002500);
		buttonGroupProcess.add(jRadioButtonProcessTo001000);
		panalProcess.add(jRadioButtonProcessTo001000);
		JLabel contentLabel02 = new JLabel("");
		contentPanel.add(contentLabel02);
		JPanel panelCutLine = new JPanel();
		panelCutLine.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panelCutLine);
		panelCutLine.setLayout(new GridLayout(1, 0, 0, 0));
		JCheckBox checkBoxCutLine = new JCheckBox("図郭線で切れている建物の線(E2)を接続し、面(E1)にする");
		checkBoxCutLine.setEnabled(false);
		checkBoxCutLine.setSelected(true);
		panelCutLine.add(checkBoxCutLine);
		JPanel panelGroup = new JPanel();
		panelGroup.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panelGroup);
		panelGroup.setLayout(new GridLayout(1, 0, 0, 0));
		JCheckBox checkBoxGroup = new JCheckBox("建物の非区分と中庭線,棟割線,階層線をグループにする");
		checkBoxGroup.setSelected(true);
		checkBoxGroup.setEnabled(false);
		panelGroup.add(checkBoxGroup);
		JLabel contentLabel03 = new JLabel("");
		contentPanel.add(contentLabel03);
		JPanel panelSaveDm = new JPanel();
		panelSaveDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panelSaveDm);
		panelSaveDm.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDm.setColumns(10);
		panelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		JButton buttonSaveDm = new JButton("選択");
		buttonSaveDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		panelSaveDm.add(buttonSaveDm, BorderLayout.EAST);
		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// OK closes the dialog only when checkValid passes. On success, the values are
				// first saved to the default ini and only then is isOK set.
				processButtonOk();
			}
		});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		buttonPanel.add(cancelButton);
		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		buttonPanel.add(buttonInitSave);
		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		buttonPanel.add(buttonInitOpen);
		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is picked by this fixed key string, not by the menu name.
				DialogHelp.processHelp("DMFromFolderToFolder26Dialog");
			}
		});
		buttonPanel.add(buttonHelp);
	}
	//******************************************************************
	//DMFromFolderToFolder26Dialog：メニュー名、Actionクラス名、パラメータファイル、仲介をもらうコンストラクタです
	//******************************************************************
	public DMFromFolderToFolder26Dialog(String inMenuName, String inClassNameAction, File inParamFile, AppMediator inAppMediator) {
		//コンストラクタ::基本設定を行います
		this();
		// The title is the menu name with a fixed suffix, so each menu that reuses this dialog
		// shows its own name.
		setTitle(inMenuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		//コンストラクタ::パラメータを保存します
		menuName = inMenuName;
		// menuName and classNameAction are passed to every DialogInit created in updateIni, so
		// they must be set before updateIni runs.
		classNameAction = inClassNameAction;
		// Must be set before updateIni, because reading or saving a chosen file calls
		// appMediator.getLandReport.
		appMediator = inAppMediator;
		// Closing the window disposes the dialog without touching isOK, so it keeps its current
		// value, which is false unless OK already succeeded.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Modal, so a caller's setVisible(true) blocks until OK, cancel or the window close calls
		// dispose, and the getters can be read right after that call returns.
		setModal(true);
		//UIComponant::ComboBoxを初期化します
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		//iniファイルよりダイアログのデフォルト値を読み込みます
		updateIni(true, inParamFile);
	}
	//===========================================
	//出力系
	//===========================================
	//******************************************************************
	//reportSetting：レポートに設定情報を出力します
	//******************************************************************
	void reportSetting(Reportable inReport) {  
	}
	//===========================================
	//内部系
	//===========================================
	//******************************************************************
	//updateIni：ダイアログとIniファイルを連動させます
	//******************************************************************
	void updateIni(boolean inLoad, File inParamFile) {
		//DialogInit::updateIni::デフォルト値を設定します
		DialogInit nDialogInit = new DialogInit(menuName, classNameAction);
		//DialogInit::updateIni::ファイルを開きます
		if (inLoad) {
			// A null file selects the default ini (used at construction and by OK). A file picked
			// through the settings buttons is read from its absolute path, with messages going to
			// the land report.
			if (inParamFile == null) {
				//既定のiniファイルを開きます
				nDialogInit.readFile();
			} else {
				//指定されたパスから、iniファイルを開きます
				nDialogInit.readFile(inParamFile.getAbsolutePath(), appMediator.getLandReport());				
			}
		}
		//DialogInit::updateIni::各コントロールのIni連動処理を実行します
		nDialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", inLoad);
		// Each control is bound to the ini under a key string equal to its field name. Changing a
		// key makes values saved under the old key unreadable, and those controls keep their
		// current contents.
		nDialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, inLoad);
		nDialogInit.updateIni(jRadioButtonProcessTo002500, "jRadioButtonProcessTo002500", inLoad);
		nDialogInit.updateIni(jRadioButtonProcessTo001000, "jRadioButtonProcessTo001000", inLoad);
		nDialogInit.updateIni(jTextFieldSaveDm , "jTextFieldSaveDm", inLoad);
		//DialogInit::updateIni::iniファイルを閉じます
		if (!inLoad) {
			// Saving happens only after every control has pushed its value into nDialogInit above.
			// Saving first would write the values read before this call.
			if (inParamFile == null) {
				//既定のiniファイルを保存します
				nDialogInit.saveFile();
			} else {
				//指定されたパスへ、iniファイルを保存します
				nDialogInit.saveFile(inParamFile.getAbsolutePath(), appMediator.getLandReport());				
			}
		} else {
			updateEnabled();
		}
		updateEnabled();
	}
	//******************************************************************
	//updateEnabled：ダイアログ内のコントロールのEnabled連動処理を実行します
	//******************************************************************
	private void updateEnabled() {
	}
	//******************************************************************
	//initialize：ダイアログを初期化します
	//******************************************************************
	void initialize() {
		//オブジェクトを初期化します
		isOK = false;
	}
	//******************************************************************
	//checkValid：ダイアログの入力値をチェックします
	//******************************************************************
	private boolean checkValid() {
		//String型をチェックします
		if (! SwingUtil.checkString(menuName, "DMファイル入力フォルダ", jTextFieldOpenDm)) return false;
		// Both folders must pass SwingUtil.checkString before they are compared. A false result
		// stops the check at the first failing field.
		if (! SwingUtil.checkString(menuName, "DMファイル出力フォルダ", jTextFieldSaveDm)) return false;
		//入出力フォルダをチェックします
		if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
			// The comparison is exact string equality, so the same folder written with different
			// case, a trailing separator, or as a relative versus an absolute path is not caught
			// here.
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		// Both folder fields passed and their texts differ.
		return true;
	}
	//******************************************************************
	//isOK：OKが押されたかを返します
	//******************************************************************
	boolean isOK() {
		// True only after OK passed validation and the default ini was written. Cancel and
		// initialize set it back to false.
		return isOK;
	}
	//******************************************************************
	//getOpenDm：DMファイル入力フォルダを返します
	//******************************************************************
	String getOpenDm() { return jTextFieldOpenDm.getText();	}
	//******************************************************************
	//getCoordSystemNumber：座標系番号を返します
	//******************************************************************
	int getCoordSystemNumber() { return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }
	//******************************************************************
	//isProcessTo002500：地図情報レベル2500が選択されているかを返します
	//******************************************************************
	boolean isProcessTo002500() { return jRadioButtonProcessTo002500.isSelected(); }
	//******************************************************************
	//isProcessTo001000：地図情報レベル1000が選択されているかを返します
	//******************************************************************
	boolean isProcessTo001000() { return jRadioButtonProcessTo001000.isSelected(); }
	//******************************************************************
	//getSaveDm：DMファイル出力フォルダを返します
	//******************************************************************
	String getSaveDm() { return jTextFieldSaveDm.getText(); }
	//******************************************************************
	//setLocationToCenter：ダイアログをフレームの中央へ配置します
	//******************************************************************
	void setLocationToCenter(JFrame inFrame) {
		// getSize returns 0x0 until the dialog has been packed or sized, so call this afterwards
		// or the top-left corner lands at the frame's centre.
		Dimension nDialogDim = getSize();
		Dimension nWindowDim = inFrame.getSize();
		Dimension nScreenDim = getToolkit().getScreenSize();
		Point nZeroPoint = inFrame.getLocation();
		// Moves the frame's top-left corner by half the size difference. For example, a frame at
		// (100, 50) of 800x600 and a dialog of 400x300 give a shift of (200, 150), so the dialog
		// lands at (300, 200).
		nZeroPoint.translate((nWindowDim.width - nDialogDim.width) / 2, (nWindowDim.height - nDialogDim.height) / 2);
		// Clamps the position so the dialog stays fully on screen. On a 1920-pixel-wide screen, a
		// 400-wide dialog computed at x=1700 moves to 1520, and a negative x becomes 0. If the
		// dialog is wider than the screen, the max with 0 wins.
		nZeroPoint.x = Math.max(0, Math.min(nZeroPoint.x, nScreenDim.width - getSize().width));
		nZeroPoint.y = Math.max(0, Math.min(nZeroPoint.y, nScreenDim.height - getSize().height));
		setLocation(nZeroPoint.x, nZeroPoint.y);
	}
	//===========================================
	//コンポーネント系
	//===========================================
	//******************************************************************
	//processButtonOk：OKボタンを押したときの処理です
	//******************************************************************
	private void processButtonOk() {
		//フィールド妥当性チェックを行います
		if (checkValid() == false) return;
		//iniファイルを更新します
		updateIni(false, null);
		//パラメータを設定します
		isOK = true;
		//ダイアログを閉じます
		dispose();
	}
	//******************************************************************
	//processButtonCancel：キャンセルボタンを押したときの処理です
	//******************************************************************
	private void processButtonCancel() {
		//ダイアログを閉じます
		isOK = false;
		// Cancel skips validation and the ini save, so the default ini keeps what it had before.
		dispose();
	}
	//******************************************************************
	//processButtonInitSave：設定保存ボタンを押したときの処理です
	//******************************************************************
	private void processButtonInitSave() {
		//保存ダイアログを開き、Iniファイルを取得します
		File nFile = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen, so nothing is written. Otherwise the current field
		// values are saved to that file, without validation and without closing the dialog.
		if (nFile != null) {
			//iniファイルをフィールドから更新します
			updateIni(false, nFile);
		}
	}
	//******************************************************************
	//processButtonInitOpen：設定開くボタンを押したときの処理です
	//******************************************************************
	private void processButtonInitOpen() {
		//開くダイアログを開き、Iniファイルを取得します
		File nFile = DialogInit.getFileOpen(menuName, this);
		// Loading overwrites the current values of all five bound controls, including both
		// folders, with what the chosen file holds. Nothing is validated until OK is pressed.
		if (nFile != null) {
			//iniファイルをフィールドに反映します
			updateIni(true, nFile);
		}
	}
}
