/*
 * Modal Swing dialog that collects the E-DEM input folder, a date string, the shapefile output
 * folder and an optional KML output folder. All five inputs are loaded from and saved to a
 * DialogInit store keyed by the menu name and action class name, either at its default location or
 * in an explicit file used by batch runs and by the Save and Open settings buttons. OK validates
 * the two required folders, saves to the default store, sets isOK and disposes; Cancel only clears
 * isOK and disposes. After the dialog closes, the action reads the fields back through the
 * package-private getters, and reportDialog echoes them to the report.
 */
package ixdefen.main.edem;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
import ixdefen.util.Reportable;

/************************************************************************/
/** E-DEMファイルからシェープファイルへ変換
 *
 */
class EDEMConvertToShp0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	//============================================================================
	//		構成要素
	//============================================================================
	private String 			menuName;
	/**
	 * Combined with menuName to identify this dialog's settings in DialogInit.
	 */
	private String 			classNameAction;
	private AppMediator 	appMediator;
	/**
	 * False until OK passes validation; initialize and Cancel set it back to false.
	 */
	private boolean 		isOK;

	//============================================================================
	//		Swing コンポーネント
	//============================================================================
	//---------- フィールド ----------
	private final JTextField jTextFieldOpenEdem = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();
	//---------- パネル ----------
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();

	/** E-DEM(.edem) 入力フォルダ 選択ボタン */
	private final JButton jButtonOpenEdem = new JButton();
	private final JPanel jPanelOpenEdem = new JPanel();
	private final BorderLayout openEdemLayout = new BorderLayout();
	/** シェープファイル 出力フォルダ選択ボタン */
	private final JButton jButtonSaveShp = new JButton();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout saveShpLayout = new BorderLayout();

	/** 他「ダイアログ初期化」 */
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/** ヘルプ */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	/** KML(.kml) 出力フォルダ */
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	/**
	 * Its state decides whether the KML field and button are enabled and what isSaveKml returns.
	 */
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("");
	private final JButton jButtonSaveKml = new JButton();

	/** スペース */
	private final JLabel jLabelSpace2 = new JLabel("");

	/** 年月日 */
	private final JPanel jPanelStringDate = new JPanel();
	/**
	 * Entered with hyphens; the action strips every '-' when building output file names.
	 */
	private final JTextField jTextFieldStringDate = new JTextField();

	//============================================================================
	//		メソッド
	//============================================================================
	//-------------------------------------------------------
	/** コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction このクラスのアクション名
	 * @param dirLocal バッチ処理で使用する設定ファイル
	 * @param appMediator GeoCoach用メディエータ
	 */
	EDEMConvertToShp0Dialog(
		String			menuName,
		String			classNameAction,
		File			dirLocal,
		AppMediator		appMediator)
	{
		//***** ダイアログタイトル変更 ***** ===============
		this.setTitle
			(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		//=============================================
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try
		{
			// A failure while building components is only printed, and construction goes on to the
			// settings load.
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Fills the fields from the default store when dirLocal is null, otherwise from that file,
		// then refreshes the KML enabled state.
		updateIni(true, dirLocal);	//バッチとの兼用のために
	}

	//-------------------------------------------------------
	/** 初期化
	 */
	private void jbInit() throws Exception
	{
		this.getContentPane().setLayout(contentLayout);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonCancel();
			}
		});
		// Closing from the title bar disposes without touching isOK, which initialize left false,
		// so the action treats it as cancel.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modality is what makes setVisible(true) in the action block until the dialog is closed.
		this.setModal(true);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.setText("選択...");
		jButtonSaveShp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "ポイントのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(saveShpLayout);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitOpen();
			}
		});
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		// Seven rows match the seven components added below in order: input panel, space, date
		// panel, space, shapefile panel, space, KML panel.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		//***** 入力 DEM ***** ===============
		jButtonOpenEdem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogOpen.selectOpenEdem(false, jTextFieldOpenEdem, appMediator.getLandFrame());
			}
		});
		jButtonOpenEdem.setText("選択...");
		jTextFieldOpenEdem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenEdem.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "5mDEM、E-DEM(.edem)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenEdem.setLayout(openEdemLayout);
		jPanelOpenEdem.add(jTextFieldOpenEdem, BorderLayout.CENTER);
		jPanelOpenEdem.add(jButtonOpenEdem, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenEdem);
		jPanelCenter.add(jLabelSpace0);
		//***** 日付情報 ***** ===============
		jPanelStringDate.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "年月日 例 「2016-10-01」", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelStringDate);
		jPanelStringDate.setLayout(new GridLayout(0, 3, 0, 0));
		// The constructor's settings load runs after jbInit and writes to this same field.
		jTextFieldStringDate.setText("2016-10-01");
		jTextFieldStringDate.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldStringDate.setColumns(10);
		jPanelStringDate.add(jTextFieldStringDate);
		jPanelCenter.add(jLabelSpace1);
		//---------------------------------------------
		jPanelCenter.add(jPanelSaveShp);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveKml.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "KML(.kml)出力フォルダ、三次メッシュ単位別、確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		// Ticking or unticking the box updates the KML field and button at once.
		jCheckBoxSaveKml.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		jButtonSaveKml.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		//---------- ヘルプ ----------
		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogHelp.processHelp(
					"EDEMConvertToShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	//-------------------------------------------------------
	/** 初期設定の読み込み・書き込み
	 * @param flagLoad 読み込み
	 * @param iniFile 設定ファイル
	 */
	void updateIni(boolean flagLoad, File iniFile)
	{
		// A new DialogInit is made on each call, so nothing read in an earlier call carries over.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// On load the store is read first, so the updateIni calls below copy stored values into
		// the fields; on save the fields are copied first and written after.
		if (flagLoad)
		{
			if (iniFile == null)
			{
				dialogInit.readFile();
			}
			else	//バッチ
			{
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same key strings are used for load and save; renaming one would stop existing
		// settings from loading into that field.
		dialogInit.updateIni(jTextFieldOpenEdem, "jTextFieldOpenEdem", flagLoad);
		dialogInit.updateIni(jTextFieldStringDate, "jTextFieldStringDate", flagLoad);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", flagLoad);
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", flagLoad);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", flagLoad);

		if (!flagLoad)
		{
			if (iniFile == null)
			{
				dialogInit.saveFile();
			}
			else	//バッチ
			{
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// Only after a load: a value put into the checkbox need not pass through its action
			// listener, so the enabled state is refreshed here.
			updateEnabled();
		}
	}

	//-------------------------------------------------------
	/** KML(.kml)領域の有効・無効切り替え
	 */
	private void updateEnabled()
	{
		boolean sw;
		sw = jCheckBoxSaveKml.isSelected();
		jTextFieldSaveKml.setEnabled(sw);
		jButtonSaveKml.setEnabled(sw);
	}

	//-------------------------------------------------------
	/** ダイアログ情報報告
	 */
	void reportDialog(Reportable landReport)
	{
		landReport.report(Reportable.REPORT, " EDEM(.edem)入力フォルダ = " + jTextFieldOpenEdem.getText());
		landReport.report(Reportable.REPORT, " 年月日 = " + jTextFieldStringDate.getText());
		landReport.report(Reportable.REPORT, " シェープファイル出力フォルダ = " + jTextFieldSaveShp.getText());
		// The KML folder is reported only when the box is ticked, matching the action, which
		// ignores the folder otherwise.
		if (jCheckBoxSaveKml.isSelected())
		{
			landReport.report(Reportable.REPORT, " KML出力フォルダ = " + jTextFieldSaveKml.getText());
		}
	}

	//-------------------------------------------------------
	/** 初期化
	 */
	void initialize()
	{
		// Called before each run, so an OK from a previous showing is never taken as the answer
		// for this one.
		updateEnabled();
		isOK = false;
	}

	//-------------------------------------------------------
	/** チェック
	 * @return 継続可否
	 */
	private boolean checkValid()
	{
		// Only the input folder and the shapefile folder are required; the date and the KML folder
		// are not checked here.
		if (!SwingUtil.checkString(menuName,
			"E-DEM(.edem)入力フォルダ", jTextFieldOpenEdem))
		{return false;}
		if (!SwingUtil.checkString(menuName,
			"XML出力フォルダ", jTextFieldSaveShp))
		{return false;}

		return true;
	}

	//-------------------------------------------------------
	/** isOK
	 * @return 継続可否
	 */
	boolean isOK()
	{
		return isOK;
	}

	//-------------------------------------------------------
	/** E-DEM(.edem)入力フォルダ 取得
	 * @return E-DEM(.edem)入力フォルダ
	 */
	String getOpenEdem() {return jTextFieldOpenEdem.getText();}
	//-------------------------------------------------------
	/** 年月日 取得
	 * @return 年月日
	 */
	String getStringDate() {return jTextFieldStringDate.getText();}
	//-------------------------------------------------------
	/** シェープファイル出力フォルダ　取得
	 * @return シェープファイル出力フォルダ
	 */
	String getSaveShp() {return jTextFieldSaveShp.getText();}

	//-------------------------------------------------------
	/** KMLを出力するか
	 * @return 出力する場合 true
	 */
	boolean isSaveKml() {return jCheckBoxSaveKml.isSelected();}
	//-------------------------------------------------------
	/** KML(.kml)出力フォルダ 取得
	 * @return  KML(.kml)出力フォルダ
	 */
	String getSaveKml() {return jTextFieldSaveKml.getText();}

	//-------------------------------------------------------
	/** 親フレームの中心に
	 * @param landFrame GeoCoach用フレーム
	 */
	void setLocationToCenter(JFrame landFrame)
	{
		// Expects the size to be set already by pack; e.g. parent at (100,100) sized 800x600 and
		// dialog 400x300 gives (300,250).
		Dimension dim = this.getSize();
		Dimension dimParent = landFrame.getSize();
		Dimension dimScreen = this.getToolkit().getScreenSize();
		Point point = landFrame.getLocation();
		point.translate((dimParent.width - dim.width)/2, (dimParent.height - dim.height)/2);
		// Clamps the position so the dialog's top-left stays at or past 0 and its right and bottom
		// edges stay within the screen where they fit.
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	//-------------------------------------------------------
	/** OK
	 */
	private void processButtonOk()
	{
		// On failed validation it returns before dispose, so the dialog stays open for correction.
		if (!checkValid()){return;}
		// Saves to the default store only, never to a batch settings file.
		updateIni(false, null);

		isOK = true;
		this.dispose();
	}

	//-------------------------------------------------------
	/** キャンセル
	 */
	private void processButtonCancel()
	{
		isOK = false;
		this.dispose();
	}

	//-------------------------------------------------------
	/** 設定を保存
	 */
	private void processButtonInitSave()
	{
		// A null file leaves the settings untouched.
		File initFile = ixdefen.swing.DialogInit.getFileSave(menuName, this);
		if (initFile != null)
		{
			// Writes the current field values to the chosen file.
			updateIni(false, initFile);
		}
	}

	//-------------------------------------------------------
	/** 設定を開く
	 */
	private void processButtonInitOpen()
	{
		File initFile = ixdefen.swing.DialogInit.getFileOpen(menuName, this);
		if (initFile != null)
		{
			// Replaces the fields with the chosen file's values and refreshes the KML enabled
			// state.
			updateIni(true, initFile);
		}
	}
}
