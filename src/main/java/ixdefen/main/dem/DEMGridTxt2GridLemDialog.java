/*
 * Modal Swing dialog that collects the settings for converting a folder of CSV-format txt grid
 * data into lem+csv mesh grid files: the input folder, the output folder, a map information level,
 * a grid spacing and two year fields. The constructor builds the components in jbInit and then
 * loads the last saved values from the default settings file through updateIni. OK validates the
 * text fields, writes every value back to the default settings file, sets the result flag and
 * disposes the window; Cancel only clears the flag and disposes. The settings can also be saved to
 * or loaded from a user-chosen file at any time. The package-private getters read the live
 * components, so callers get whatever the controls hold when they are called.
 */
package ixdefen.main.dem;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * txtグリッドデータから、グリッドデータlemファイルへの変換の設定ダイアログ
 */
class DEMGridTxt2GridLemDialog	extends	JDialog
{
	private static final long serialVersionUID = 1L;

	//問い合わせ結果を格納
	private boolean	isOK;

	//FileChooser folderの時に使う
	private JFileChooser	jFileChooserFolderOpen;	//txt
	private JFileChooser	jFileChooserFolderSave;	//lem
	private AppMediator appMediator;

	//GUIここから================================================================
	private final JTextField jTextFieldFolderGridLem = new JTextField();	//出力フォルダ
	private final JTextField jTextFieldFolderGridTxt = new JTextField();	//入力フォルダ
	private final JTextField jTextFieldSurveyDate = new JTextField();	//測量年
	private final JTextField jTextFieldModifyDate = new JTextField();	//修正年
	//ボタンの所
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	//パネル
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonFolderGridLem = new JButton();
	private final JPanel jPanelFolderGridLem = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonFolderGridTxt = new JButton();
	private final JPanel jPanelFolderGridTxt = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOption = new JPanel();
	private final JLabel jLabelPreSurveyDate = new JLabel();	//測量年
	private final JLabel jLabelPreModifyDate = new JLabel();	//修正年
	private final GridLayout gridLayout1 = new GridLayout();
	private final JRadioButton jRadioButtonGridSize05000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize02000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize01000 = new JRadioButton();
	private final JPanel jPanelGridSize = new JPanel();
	private final JRadioButton jRadioButtonGridSize00500 = new JRadioButton();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");	//ヘルプボタン
	private final JLabel jLabelSpace0 = new JLabel("");	//ボタンとの間
	//コンストラクタ
	DEMGridTxt2GridLemDialog(String title,AppMediator mwindow)
	{
		this.setTitle(title);
		appMediator	= mwindow;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Runs after jbInit, so values loaded from the default settings file are applied over the
		// defaults that jbInit gives the controls.
		updateIni(true,null);		//デフォルトファイルから読み込み
	}

	/**
	 * Though declared below the constructor, these field initializers still run before the
	 * constructor body, so the components exist by the time jbInit uses them.
	 */
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	//GUIコンポーネント初期化
	private void jbInit() throws Exception
	{
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonCancel();
			}
		});

		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Modal, so the call that shows the dialog blocks until OK or Cancel disposes it.
		this.setModal(true);
		jTextFieldFolderGridTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderGridTxt.setText("選択...");
		jButtonFolderGridTxt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectFolderOpen();
			}
		});
		jPanelFolderGridTxt.setBorder(new TitledBorder(null, "グリッドデータ(CSV形式txt)(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderGridTxt.setLayout(borderLayout5);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitOpen();
			}
		});
		// Six rows, one per panel added below in order: input folder, map level, grid spacing, an
		// empty spacer label, the year fields and the output folder.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelFolderGridTxt.add(jTextFieldFolderGridTxt, BorderLayout.CENTER);
		jPanelFolderGridTxt.add(jButtonFolderGridTxt, BorderLayout.EAST);

		jPanelCenter.add(jPanelFolderGridTxt);

		jPanelSouth.add(jButtonOk,	null);
		jPanelSouth.add(jButtonCancel,	null);
		jPanelSouth.add(jButtonInitSave,	null);
		jPanelSouth.add(jButtonInitOpen,	null);

    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    this.jButtonHelp.addActionListener(new java.awt.event.ActionListener()
    {
			public void actionPerformed(ActionEvent ae)
			{
				DialogHelp.processHelp(  "DEMGridTxt2GridLemDialog" );
			}
		});
		jPanelSouth.add(jButtonHelp);
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelMapLevel);
		{
			GridLayout gridLayout = new GridLayout();
			gridLayout.setColumns(4);
			// Zero rows with four columns lets the layout add rows as needed, so the four map
			// level buttons sit on a single row.
			gridLayout.setRows(0);
			jPanelMapLevel.setLayout(gridLayout);
		}
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jRadioButtonMapLevel00500.setText("500");
    jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jRadioButtonMapLevel01000.setText("1000");
    jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jRadioButtonMapLevel02500Four.setText("2500の4分割");
    jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonMapLevel02500.setText("2500");
		// Preselected defaults for the two button groups, so a fresh dialog with no stored
		// settings still has a value for both getMapLevel and the grid size getters.
		jRadioButtonMapLevel02500.setSelected(true);
    jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupGridSize.add(jRadioButtonGridSize05000);
		jRadioButtonGridSize05000.setSelected(true);
		jRadioButtonGridSize05000.setText("5m");
		buttonGroupGridSize.add(jRadioButtonGridSize02000);
		jRadioButtonGridSize02000.setText("2m");
		buttonGroupGridSize.add(jRadioButtonGridSize01000);
		jRadioButtonGridSize01000.setText("1m");
		jPanelGridSize.setBorder(new TitledBorder(null, "グリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSize.setLayout(gridLayout1);
		buttonGroupGridSize.add(jRadioButtonGridSize00500);
		jRadioButtonGridSize00500.setText("50cm");
		jPanelGridSize.add(jRadioButtonGridSize00500);
		jPanelGridSize.add(jRadioButtonGridSize01000, null);
		jPanelGridSize.add(jRadioButtonGridSize02000, null);
		jPanelGridSize.add(jRadioButtonGridSize05000, null);
		jPanelCenter.add(jPanelGridSize);

		jPanelCenter.add(jLabelSpace0);
    jPanelOption.setBorder(new TitledBorder(null, "保存するlemの内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelOption);
		jPanelOption.setLayout(new GridLayout(0, 5, 0, 0));

		jLabelPreSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelOption.add(jLabelPreSurveyDate);
		jLabelPreSurveyDate.setText("測量年");
    jPanelOption.add(jTextFieldSurveyDate);
		jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSurveyDate.setText("2009");

		jLabelPreModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelOption.add(jLabelPreModifyDate);
		jLabelPreModifyDate.setText("修正年");
    jPanelOption.add(jTextFieldModifyDate);
		jTextFieldModifyDate.setText("2009");
		jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderGridLem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave();
			}
		});
		jButtonFolderGridLem.setText("選択...");
		jTextFieldFolderGridLem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderGridLem.setBorder(new TitledBorder(null, "グリッドデータ(メッシュ形式lem+csv)(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderGridLem.setLayout(borderLayout3);
		jPanelFolderGridLem.add(jTextFieldFolderGridLem, BorderLayout.CENTER);
		jPanelFolderGridLem.add(jButtonFolderGridLem, BorderLayout.EAST);

		jPanelCenter.add(jPanelFolderGridLem);
  }

	/**  設定ファイル*.iniを読み書きする。 */
	private void updateIni(boolean isRead,File iniFile)
	{
		// The same sequence of binding calls serves both directions; isRead decides whether each
		// control is filled from the settings or its value is put into them.
		DialogInit diainit = new DialogInit(this.getTitle());
		if( isRead )
		{
			// A null file means the default settings file; a chosen file is addressed by absolute
			// path and passed along with the mediator's land report.
			if(iniFile == null)
				diainit.readFile();
			else
				diainit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		diainit.updateIni(jTextFieldFolderGridTxt	,"OpenTxt"	,isRead);
		diainit.updateIni(jRadioButtonMapLevel00500	,"jRadioButtonMapLevel00500"	,isRead);
		diainit.updateIni(jRadioButtonMapLevel01000	,"jRadioButtonMapLevel01000"	,isRead);
		diainit.updateIni(jRadioButtonMapLevel02500Four,"jRadioButtonMapLevel02500Four"	,isRead);
		diainit.updateIni(jRadioButtonMapLevel02500	,"jRadioButtonMapLevel02500"	,isRead);
		// The grid size buttons use the overload without an explicit key, unlike the map level
		// buttons, which are bound by name.
		diainit.updateIni(jRadioButtonGridSize00500	,isRead);
		diainit.updateIni(jRadioButtonGridSize01000	,isRead);
		diainit.updateIni(jRadioButtonGridSize02000	,isRead);
		diainit.updateIni(jRadioButtonGridSize05000	,isRead);
		diainit.updateIni(jTextFieldSurveyDate		,"SurveyDate"	,isRead);
		diainit.updateIni(jTextFieldModifyDate		,"ModifyDate"	,isRead);	//修正年
		diainit.updateIni(jTextFieldFolderGridLem	,"SaveLem"	,isRead);
		//書き込み
		if( !isRead )
		{
			if(iniFile == null)
				diainit.saveFile();
			else
				diainit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		else
		{
			updateEnabled();
		}
	}
	//isEnabled更新
	private void updateEnabled()
	{
	}

	/** 結果フラグを初期化 */
	void initialize()
	{
		// Resets the result before the dialog is reused, because closing it with the window's
		// close button never touches isOK.
		isOK = false;
	}


	//入力確認dialog
	private boolean checkValid()
	{
		// Checks stop at the first failure and return false, which keeps the dialog open; the
		// modify year is not among the checked fields.
		if ( !SwingUtil.checkString(getTitle(), "グリッドデータ(CSV形式.txt)(入力)", jTextFieldFolderGridTxt	)){return false;}
		if ( !SwingUtil.checkString(getTitle(), jLabelPreSurveyDate.getText(), jTextFieldSurveyDate)){return false;}
		if ( !SwingUtil.checkString(getTitle(), "グリッドデータ(メッシュ形式lem+csv)(出力)", jTextFieldFolderGridLem) ){return false;}
		return true;
	}

	//結果
	boolean isOK(){return isOK;}
	String getFolderTxt(){return jTextFieldFolderGridTxt.getText()		;}
 	String getSurveyDate(){return jTextFieldSurveyDate.getText()	;}
	String getModifyDate(){return jTextFieldModifyDate.getText()	;}
	String getFolderLem(){return jTextFieldFolderGridLem.getText()	;}
	int getMapLevel()
	{
		// Both 2500 options return 2500; callers must ask isMapLevel2500Four to tell the four-way
		// split apart. If no button is selected the error is logged and 500 is returned.
		if(jRadioButtonMapLevel00500.isSelected())		return 500;
		if(jRadioButtonMapLevel01000.isSelected())		return 1000;
		if(jRadioButtonMapLevel02500Four.isSelected()){	return 2500;}
		if(jRadioButtonMapLevel02500.isSelected())		return 2500;
		else											{ErrorLog.println("DEMGridTxt2GridLemDialog::getMapLevel unknown");
														 return 500;}
	}
	boolean isMapLevel2500Four()
	{
		return jRadioButtonMapLevel02500Four.isSelected();
	}
	/** グリッド間隔(m) */
	double getGridSizeDouble()
	{
		// Returns metres, so if 2m is selected the result is 2.0; with nothing selected it logs
		// and falls back to 5.0, matching the default 5m button.
		if(jRadioButtonGridSize00500.isSelected())		{return 0.5;}
		if(jRadioButtonGridSize01000.isSelected())		{return 1.0;}
		if(jRadioButtonGridSize02000.isSelected())		{return 2.0;}
		if(jRadioButtonGridSize05000.isSelected())		{return 5.0;}
		else											{ErrorLog.println("DEMGridTxt2GridLemDialog::getGridSizeDouble unknown");return 5.0;}
	}
	/**
	 * Same selection as getGridSizeDouble expressed in millimetres, so the two always agree: 50cm
	 * gives 0.5 and 500, 5m gives 5.0 and 5000.
	 */
	int getGridSizeMilli()
	{
		if(jRadioButtonGridSize00500.isSelected())		{return 500;}
		if(jRadioButtonGridSize01000.isSelected())		{return 1000;}
		if(jRadioButtonGridSize02000.isSelected())		{return 2000;}
		if(jRadioButtonGridSize05000.isSelected())		{return 5000;}
		else											{ErrorLog.println("DEMGridTxt2GridLemDialog::getGridSizeInt unknown");return 5000;}
	}

	private void selectFolderOpen()
	{
		if( jFileChooserFolderOpen == null )
		{
			jFileChooserFolderOpen = new JFileChooser();
			// Only directories can be picked, since the field holds an input folder rather than a
			// single txt file.
			jFileChooserFolderOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Cancelling the chooser or getting no selection returns early and leaves the current
		// field text unchanged.
		if( jFileChooserFolderOpen.showOpenDialog(this)!= JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File selectedFile = jFileChooserFolderOpen.getSelectedFile();
		if( selectedFile == null )
		{
			return;
		}
		jTextFieldFolderGridTxt.setText(selectedFile.getAbsolutePath());
	}

	private void selectFolderSave()
	{
		if( jFileChooserFolderSave == null )
		{
			jFileChooserFolderSave = new JFileChooser();
			jFileChooserFolderSave.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// A save dialog is used so a directory can be chosen as the output destination; as with
		// the input folder, cancel leaves the field as it was.
		if( jFileChooserFolderSave.showSaveDialog(this) != JFileChooser.APPROVE_OPTION )
		{
			return;
		}
		File selectedFile = jFileChooserFolderSave.getSelectedFile();
		if( selectedFile == null )
		{
			return;
		}
		jTextFieldFolderGridLem.setText(selectedFile.getAbsolutePath());
	}


	//	 親ウィンドウを参考にセンターへ移動
	void setLocationToCenter(JFrame parent)
	{
		final Dimension dlgsize = getSize();
        final Dimension frmsize = parent.getSize();
        final Dimension scrsize = getToolkit().getScreenSize();
        final Point     loc     = parent.getLocation();
        // Shifts the parent's top-left corner by half the size difference; for a parent at
        // (100,50) sized 800x600 and a 400x300 dialog this gives (300,200).
        loc.translate((frmsize.width  - dlgsize.width )/2,
                      (frmsize.height - dlgsize.height)/2);
        // Clamps the position so the dialog stays on screen: on a 1920-wide screen a 400-wide
        // dialog is limited to x between 0 and 1520, and a negative x becomes 0.
        loc.x = Math.max(0, Math.min(loc.x, scrsize.width - getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, scrsize.height - getSize().height));
        setLocation(loc.x, loc.y);
    }
	/**
	 *実行
	 */
	private void processButtonOk()
	{
		if ( !checkValid() ){return;}
		// Saving to the default settings file happens only after validation passes, so the next
		// dialog opens with the last accepted values.
		updateIni(false,null);				//モデル更新 ＆ デフォルトへ保存
		//全て終了したら最後に確認フラグを確定
		this.isOK = true;
		this.dispose();	//自分のダイアログを消す
    }
	/**
	 * 中断
	 */
	private void processButtonCancel()
	{
		this.isOK = false;		//キャンセルが押された場合はfalse
		this.dispose();			//自分のダイアログを消す
	}
	//初期設定を保存
	private void processButtonInitSave()
	{
		// Saves the current values to a chosen file without validating them and without closing
		// the dialog; a null result from the file prompt skips the save.
		File saveFile = DialogInit.getFileSave(getTitle(), this);
		if( saveFile != null )
			updateIni(false,saveFile);
	}
	//初期設定を開く
	private void processButtonInitOpen()
	{
		// Loading from a chosen file refills the controls in place; a null result from the file
		// prompt leaves the dialog untouched.
		File openFile = DialogInit.getFileOpen(getTitle(), this);
		if(openFile != null)
			updateIni(true,openFile);
	}
}
