/*
 * Modal settings dialog for the split-by-field-value action: it collects the file-or-folder mode,
 * the input path, the field name and the output folder, and hands them to the action through plain
 * getters. Settings go through updateIni, which reads them in the constructor and when loading
 * from a chosen file, and writes them on OK or when saving to a chosen file. The action must call
 * initialize before each showing, because isOK stays true from the last OK until then. OK and
 * Cancel both dispose the window, which ends the action's blocking setVisible call.
 */
package ixdefen.main.shp;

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

/**
 * ＳＨＰ系-> シェープをフィールド値別に分割
 */
class SHPSeparateByRecordValue0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Set true only in processOk after validation; cleared by initialize and by Cancel.
	 */
	private boolean isOK;
	private AppMediator appMediator;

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
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelFieldName = new JPanel();
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param openFileOrFolder ファイルまたはフォルダ・バッチ処理(複数メニュー指定)の時にnullでない
	 * @param appMediator
	 */
	SHPSeparateByRecordValue0Dialog(String menuName, String classNameAction, File openFileOrFolder, AppMediator appMediator)
	{
		super();
		this.setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// jbInit errors are only printed, and construction goes on to load settings, so a failed
		// layout still yields a dialog object.
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// A null openFileOrFolder reads the default settings store; otherwise settings are read
		// from that path, with problems reported to the land report.
		updateIni(true, openFileOrFolder);
	}

	/**
	 * コンポーネントの初期化
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Modal, so the action's setVisible(true) waits until OK or Cancel disposes the dialog.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) {
				processInitOpen();
			}
		});
		// Six rows, added in this order below: mode radios, input path, a spacer, field name, a
		// spacer and output folder.
		jPanelCenter.setLayout(new GridLayout(6,1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		// Both radios share one group so that only one mode is selected at a time; file mode is
		// selected before any settings are loaded.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		JPanel jPanelOpenShp = new JPanel();
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShp.add(jTextFieldOpenShp);
		
		JButton jButtonOpenShp = new JButton();
		jButtonOpenShp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				// The chooser follows the radio: it picks a file when file mode is selected and a
				// folder otherwise.
				DialogOpen.selectOpenShp(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenShp, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		
		jPanelCenter.add(jLabelSpace0);
		
		jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldName);
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
		
		// Initial field name, set before the constructor's updateIni call loads stored settings.
		jTextFieldFieldName.setText("Depth_01");
		jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldFieldName.setColumns(10);
		jPanelFieldName.add(jTextFieldFieldName);
		
		jPanelCenter.add(jLabelSpace1);
		
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"シェープファイル出力(フォルダ)", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(
						false, //フォルダ選択
						jTextFieldSaveShp, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPSeparateByRecordValue0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	} //jBInit()

	/**
	 * INIファイルの入出力を行う
	 * @param isInput INIファイルの入力ならtrue
	 * @param openFileOrFolder ファイルまたはフォルダ・バッチ処理(複数メニュー指定)の時にnullでない
	 */
	void updateIni(boolean isInput, File openFileOrFolder)
	{
		// A fresh store is made on each call. On input it is filled from the default file or the
		// given path before values are pushed into the components; on output the component values
		// are gathered first and then saved. The key strings tie each component to its saved
		// entry, so renaming one separates it from settings already saved.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if( isInput ) {
			if( openFileOrFolder == null ) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(openFileOrFolder.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInput);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInput);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isInput);
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isInput);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isInput);
		// Saving comes after all five updateIni calls, so the file gets every current component
		// value.
		if( !isInput ) {
			//＜出力＞
			if( openFileOrFolder == null ) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(openFileOrFolder.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			//＜入力＞
			updateEnabled();
		}
	}

	/** 選択状態に合わせて、使用可能か使用不可能かを指定する */
	private void updateEnabled()
	{
	}

	/**
	 * 初期化
	 */
	void initialize()
	{
		// Must be called before each showing, since a reused dialog still holds true from the
		// previous OK.
		isOK = false;
	}

	/**
	 * ＯＫボタンが押された場合trueを返す
	 * @return ＯＫボタンが押された場合true
	 */
	boolean isOK()
	{
		return isOK;
	}

	/**
	 * ファイル指定の場合trueを返す
	 * @return true(ファイル指定) false(フォルダ指定)
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力となるＳＨＰファイル名を取得する。
	 * バッチ処理の場合、フォルダ名となる
	 * @return 入力となるＳＨＰファイル名。フォルダの場合もある
	 */
	String getOpenShp()
	{
		return jTextFieldOpenShp.getText();
	}

	/** 
	 * フィールド名を取得する。
	 * 
	 * @return フィールド名
	 */
	String getFieldName()
	{
		return jTextFieldFieldName.getText();
	}

	/**
	 * 出力ＳＨＰファイル名を取得する
	 * @return 出力ＳＨＰファイル名
	 */
	String getSaveShp()
	{
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 設定の妥当性を検査する
	 * @return 設定が妥当ならtrue
	 */
	private boolean checkValid()
	{
		// Only the input path and the output folder are checked here; the action checks the field
		// name for each file.
		if( !SwingUtil.checkString(menuName,
				"シェープファイル入力ファイルまたはフォルダ",
				jTextFieldOpenShp) ) {
			return false;
		}
		
		if( !SwingUtil.checkString(menuName,
				"シェープファイル出力ファイルまたはフォルダ",
				jTextFieldSaveShp) ) {
			return false;
		}

		return true;
	}

	/**
	 * このダイアログを中央に移動させる
	 * @param landFrame LandFrame
	 */
	void setLocationToCenter(JFrame landFrame)
	{
		// Centers over the parent frame, then clamps into the screen. Example: a frame at 100,50
		// sized 800x600 with a 400x300 dialog gives 300,200, which stays put on a 1920x1080
		// screen, while a dialog wider than the screen is pinned to x 0.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = landFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point location = landFrame.getLocation();
		location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2); //親フレームの中央
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width)); //画面内
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height)); //画面内
		this.setLocation(location.x, location.y);
	}

	/**
	 *　ＯＫが押されたときの処理
	 */
	private void processOk()
	{
		//＜入力値チェック＞
		if( !checkValid() ) {
			// Invalid input keeps the dialog open with isOK false, so the user can correct the
			// fields.
			return;
		}

		//＜Iniの保存＞
		updateIni(false, null);

		isOK = true;
		dispose();
	}

	/**
	 * ［キャンセル］ボタンの処理
	 */
	private void processCancel()
	{
		isOK = false;
		dispose();
	}

	/**
	 * ［設定を保存］ボタンの処理
	 */
	private void processInitSave()
	{
		File file = DialogInit.getFileSave(menuName, this);
		// A null result saves nothing.
		if( file != null ) {
			//＜INIファイルの保存＞
			updateIni(false, file);
		}
	}

	/**
	 * ［設定を開く］ボタンの処理
	 */
	private void processInitOpen()
	{
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading from a chosen file replaces the current values in the open dialog.
		if( file != null ) {
			updateIni(true, file);
		}
	}

} //class SHPSeparateByRecordValue0Dialog
