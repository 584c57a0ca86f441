/*
 * Modal Swing dialog that collects the reference date-time, the settings CSV path, the root folder
 * and an errors-only flag for the file date-time check. When the dialog is built, the field values
 * are loaded from an automatic settings store, and they are saved there when OK passes validation;
 * two further buttons save to or load from a file the user picks. The owner calls initialize,
 * shows the dialog, then reads isOK and the getters. OK and Cancel both set the flag and dispose
 * the window. The date button can fill the date field from a file's or folder's modification time.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.swing.WidthTextField;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

/**
 * ダイアログ
 */
class DeliveryCheckTime0Dialog
  extends JDialog
{

	/*******************************************
	 * オブジェクト
	 *******************************************/

	/**
	 * レポート先
	 */
	private Reportable reportable;
	
	/**
	 * エラーチェックOK
	 */
	private boolean isOK;

	/**
	 * フォルダチューザ
	 */
	private JFileChooser jFileChooserOpenFolder;

	/**
	 * CSVチューザ
	 */
	private JFileChooser jFileChooserOpenCsv;
	
	/**
	 * 日時取得用ファイルチューザ
	 */
	private JFileChooser jFileChooserDateHour;

	/**
	 * CSV保存チューザ
	 */
	private JFileChooser jFileChooserSaveCsv;

	/*******************************************
	 * コントロール
	 *******************************************/

	private WidthTextField jTextFieldDateHour = new WidthTextField();

	private JPanel jPanelCenter = new JPanel();

	private JPanel jPanelSouth = new JPanel();

	private JButton jButtonOK = new JButton();

	private JButton jButtonCancel = new JButton();

	private JButton jButtonDateHour = new JButton();

	private JLabel jLabelDateHour = new JLabel();

	private JPanel jPanelDateHourSub = new JPanel();

	private BorderLayout borderLayout1 = new BorderLayout();

	private JButton jButtonInitSave = new JButton();
	
	private JButton jButtonInitOpen = new JButton();

	private WidthTextField jTextFieldOpenFolder = new WidthTextField();

	private JLabel jLabelOpenFolder = new JLabel();

	/**
	 * When selected, files that pass the check are not listed, so only warnings appear.
	 */
	private JCheckBox jCheckBoxReportOnlyError = new JCheckBox("エラーのみをレポートする");

	private WidthTextField jTextFieldOpenCsv = new WidthTextField();

	private JLabel jLabelOpenCsv = new JLabel();
	
	/*******************************************
	 * 初期化
	 *******************************************/

	/**
	 * コンストラクタ
	 * @param title タイトル
	 * @param reportable フレーム
	 */
	DeliveryCheckTime0Dialog(String title, Reportable reportable)
	{
		this.setTitle(title);
		this.reportable = reportable;
		try
		{
			// jbInit has to run before updateIni so that the controls exist and can receive loaded
			// values; a layout exception is printed and construction continues.
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Loads the values last saved by OK into the text fields and check box.
		updateIni(true, null);
	}
	
	/**
	 * 初期化
	 */
	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonOK_actionPerformed(e);
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCancel_actionPerformed(e);
				}
			});
		
		// Being modal makes show() in the caller block until OK or Cancel disposes the window.
		this.setModal(true);
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		// A single column 303 pixels wide; rows 0 to 2 hold the date, CSV and folder panels and
		// row 4 holds the check box.
		gridBagLayout1.columnWidths = new int[]
			{ 303, 0 };
		gridBagLayout1.rowHeights = new int[]
			{ 25, 25, 25, 46, 21, 0 };
		gridBagLayout1.columnWeights = new double[]
			{ 0.0, Double.MIN_VALUE };
		gridBagLayout1.rowWeights = new double[]
			{ 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		jPanelCenter.setLayout(gridBagLayout1);
		jTextFieldDateHour.setHorizontalAlignment(SwingConstants.RIGHT);
		jButtonDateHour.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonDateHour_actionPerformed(e);
				}
			});
		jButtonDateHour.setText("選択...");
		jLabelDateHour.setText("日時（例「2013/9/21 12:34」)");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.anchor = GridBagConstraints.NORTH;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		jPanelCenter.add(jPanelDateHourSub, gridBagConstraints2);
		jPanelDateHourSub.setBorder(BorderFactory.createEtchedBorder());
		jPanelDateHourSub.setLayout(borderLayout1);
		jPanelDateHourSub.add(jLabelDateHour, java.awt.BorderLayout.WEST);
		jPanelDateHourSub.add(jTextFieldDateHour, java.awt.BorderLayout.CENTER);
		jPanelDateHourSub.add(jButtonDateHour, java.awt.BorderLayout.EAST);
	
		JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints gridBagConstraints3c = new GridBagConstraints();
		gridBagConstraints3c.anchor = GridBagConstraints.NORTH;
		gridBagConstraints3c.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3c.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints3c.gridx = 0;
		gridBagConstraints3c.gridy = 1;
		this.jPanelCenter.add(panel1, gridBagConstraints3c);
		panel1.setLayout(new BorderLayout());
		jLabelOpenCsv.setText("設定CSVファイル(入力)");
		panel1.add(jLabelOpenCsv, java.awt.BorderLayout.WEST);
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.RIGHT);
		panel1.add(jTextFieldOpenCsv, java.awt.BorderLayout.CENTER);
		// The CSV panel's select button is a local variable, because only its listener is needed
		// afterwards.
		JButton button0c = new JButton();
		button0c.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					selectOpenCsv();
				}
			});
		button0c.setText("選択...");
		panel1.add(button0c, java.awt.BorderLayout.EAST);

		JPanel panel2 = new JPanel();
		panel2.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.anchor = GridBagConstraints.NORTH;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		this.jPanelCenter.add(panel2, gridBagConstraints3);
		panel2.setLayout(new BorderLayout());
		jLabelOpenFolder.setText("ルートフォルダ(入力)");
		panel2.add(jLabelOpenFolder, java.awt.BorderLayout.WEST);
		jTextFieldOpenFolder.setHorizontalAlignment(SwingConstants.RIGHT);
		panel2.add(jTextFieldOpenFolder, java.awt.BorderLayout.CENTER);
		JButton button0 = new JButton();
		button0.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					selectOpenFolder();
				}
			});
		button0.setText("選択...");
		panel2.add(button0, java.awt.BorderLayout.EAST);
		// The check box is anchored north-west without fill, so it keeps its natural width at the
		// left.
		GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
		gridBagConstraints27.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints27.gridx = 0;
		gridBagConstraints27.gridy = 4;
		jPanelCenter.add(jCheckBoxReportOnlyError, gridBagConstraints27);


		// JPanel's default flow layout places OK, Cancel, save settings and open settings left to
		// right in the order they are added.
		this.jPanelSouth.add(jButtonOK, null);
		this.jPanelSouth.add(jButtonCancel, null);
		this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonInitOpen_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		this.jPanelSouth.add(jButtonInitOpen);
		this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
	}

	/**
	 * 自動保存
	 * 
	 * @param isLoad true=読込、false=保存
	 * @param file ファイル、nullは自動保存ファイル
	 */
	private void updateIni(boolean isLoad, File file)
	{
		// One method serves both directions: a load reads the store first and then pushes values
		// into the controls, while a save pulls the controls first and then writes. The same key
		// string pairs each control with its stored value both ways.
		DialogInit dialogInit = new DialogInit(getTitle());
		if(isLoad)
		{
			if(file == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(file.getAbsolutePath(), reportable);
			}
		}
		dialogInit.updateIni(jTextFieldOpenFolder, "jTextFieldOpenFolder", isLoad);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isLoad);
		dialogInit.updateIni(jTextFieldDateHour, "jTextFieldDateHour", isLoad);
		dialogInit.updateIni(jCheckBoxReportOnlyError, "jCheckBoxReportOnlyError", isLoad);
		
		if(!isLoad)
		{
			if(file == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(file.getAbsolutePath(), reportable);
			}
		}
		else
		{
			updateEnabled();
		}
	}
	
	/**
	 * 有効／無効
	 */
	private void updateEnabled()
	{
	}

	/*******************************************
	 * コントロール
	 *******************************************/

	/**
	 * 初期化
	 */
	void initialize()
	{
		// Must be called before each show, because closing the window without the buttons does not
		// touch isOK and would otherwise leave true from an earlier run.
		isOK = false;
	}

	/**
	 * OKか
	 * @return OKか
	 */
	boolean isOK()
	{
		return isOK;
	}
	
	/**
	 * 基準日時の文字列
	 * @return 基準日時の文字列
	 */
	String getDateHour()
	{
		// The getters return the raw text as typed, and they can still be read after the dialog
		// has been disposed.
		return jTextFieldDateHour.getText();
	}

	/**
	 * 設定CSVを開くファイル名
	 * @return 設定CSVを開くファイル名
	 */
	String getOpenCsv()
	{
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 原稿ルートフォルダ名
	 * @return 原稿ルートフォルダ名
	 */
	String getOpenFolder()
	{
		return jTextFieldOpenFolder.getText();
	}

	/**
	 * エラーのみをレポートするか
	 * @return エラーのみをレポートするか
	 */
	boolean isReportOnlyError()
	{
		return jCheckBoxReportOnlyError.isSelected();
	}
	

	/*******************************************
	 * コントロール補助
	 *******************************************/

	/**
	 * 入力チェック
	 * @return OK
	 */
	private boolean checkValid()
	{
		// Stops at the first failing field, in the order folder, CSV, date; each check gets the
		// dialog title and that field's label text.
		if(!SwingUtil.checkString(this.getTitle(), jLabelOpenFolder.getText(), jTextFieldOpenFolder)) return false;
		if(!SwingUtil.checkString(this.getTitle(), jLabelOpenCsv.getText(), jTextFieldOpenCsv)) return false;
		if(!SwingUtil.checkString(this.getTitle(), jLabelDateHour.getText(), jTextFieldDateHour)) return false;
		return true;
	}
	
	/**
	 * フォルダ選択
	 */
	private void selectOpenFolder()
	{
		// Each chooser is created once and kept, so within a session it reopens where it was last
		// used; its first directory comes from LastFolder.
		if(jFileChooserOpenFolder == null)
		{
			jFileChooserOpenFolder = new JFileChooser();
			jFileChooserOpenFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserOpenFolder, 311);
		}
		// Cancel or an empty selection leaves the field unchanged.
		if(jFileChooserOpenFolder.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File file = jFileChooserOpenFolder.getSelectedFile();
		if(file == null) return;
		LastFolder.setFolderName(file, 311, null);
		jTextFieldOpenFolder.setText(file.getAbsolutePath());
	}

	/**
	 * CSVファイル選択
	 */
	private void selectOpenCsv()
	{
		if(jFileChooserOpenCsv == null)
		{
			jFileChooserOpenCsv = new JFileChooser();
			jFileChooserOpenCsv.setFileFilter(new CSVFileFilter());
			// This chooser and the date chooser use the same LastFolder slot number, while the
			// folder chooser uses another.
			LastFolder.updateCurrentDirectory(jFileChooserOpenCsv, 310);
		}
		if(jFileChooserOpenCsv.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File file = jFileChooserOpenCsv.getSelectedFile();
		if(file == null) return;
		LastFolder.setFolderName(file, 310, "csv");
		jTextFieldOpenCsv.setText(file.getAbsolutePath());
	}

	/**
	 * 選択したファイル・フォルダの更新日時を基準日時に設定
	 */
	private void selectDateHour()
	{
		if(jFileChooserDateHour == null)
		{
			jFileChooserDateHour = new JFileChooser();
			// Directories can be chosen too, so a folder's modification time can serve as the
			// reference.
			jFileChooserDateHour.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			LastFolder.updateCurrentDirectory(jFileChooserDateHour, 310);
		}
		if(jFileChooserDateHour.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File file = jFileChooserDateHour.getSelectedFile();
		if(file == null) return;
		LastFolder.setFolderName(file, 310, null);
		long time = file.lastModified();
		Chk.wrt("DeliveryCheckTime0Dialog::selectDateHour time=" + time);
		// Seconds are dropped, so a file modified at 12:34:56 gives 12:34, and that same file
		// later counts as modified after the reference.
		String dateHour = DeliveryCheckUtil.makeDateTimeString(time);
		jTextFieldDateHour.setText(dateHour);
		reportable.report(file.getAbsolutePath() + "が選択されました　更新日時　" + dateHour);
		// 日時文字列が解析できるか確認
		DeliveryCheckUtil.getTimeFromDateTimeString(dateHour, reportable);
	}

	
	/**
	 * 画面の中央に表示
	 * @param parent フレーム
	 */
	void setLocationToCenter(JFrame parent)
	{
		// Centres the dialog on the parent, then keeps it on screen. For example, a parent at
		// (100,100) of size 800x600 and a dialog of 400x200 gives an offset of (200,200) and a
		// position of (300,300).
		Dimension size = this.getSize();
		Dimension parentSize = parent.getSize();
		Dimension itsRootSize = this.getToolkit().getScreenSize();
		Point parentLocation = parent.getLocation();
		parentLocation.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);
		// Clamps so that the right and bottom edges stay on screen; if the dialog is larger than
		// the screen, max with 0 pins it to the top-left corner.
		parentLocation.x = Math.max(0, Math.min(parentLocation.x, itsRootSize.width - this.getSize().width));
		parentLocation.y = Math.max(0, Math.min(parentLocation.y, itsRootSize.height - this.getSize().height));
		this.setLocation(parentLocation.x, parentLocation.y);
	}

	/*******************************************
	 * イベント
	 *******************************************/

	/**
	 * OK
	 */
	private void jButtonOK_actionPerformed(ActionEvent e)
	{
		// On invalid input the dialog stays open and isOK stays false.
		if(!checkValid()) return;
		// Auto-saves before closing, so the values are loaded the next time the dialog is
		// constructed.
		updateIni(false, null);
		isOK = true;
	    dispose();
	}

	/**
	 * キャンセル
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e)
	{
		isOK = false;
	    dispose();
	}

	/**
	 * 保存
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e)
	{
		// A null file means the user cancelled the chooser, and nothing is saved.
		File file = DialogInit.getFileSave(getTitle(), this);
		if(file == null) return;
		updateIni(false, file);
	}

	/**
	 * 開く
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e)
	{
		File file = DialogInit.getFileOpen(getTitle(), this);
		if(file == null) return;
		// Loading from the chosen file overwrites the current field values.
		updateIni(true, file);
	}
	
	/**
	 * 日時選択
	 */
	private void jButtonDateHour_actionPerformed(ActionEvent e)
	{
		selectDateHour();
	}
}
