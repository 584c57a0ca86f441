/*
 * Shows a modal settings dialog for a batch text-file scan: an input folder, a file extension, a
 * fixed "guess each line's character code" option and an optional CSV output path. Field values
 * are loaded through DialogInit when the dialog is built and when a settings file is opened. They
 * are written back through DialogInit on OK or on "save settings". Callers must call initialize()
 * before each showing, and read isOK() and the getters after the modal setVisible returns. The
 * enabled state of the CSV text field and its button follows the CSV checkbox, through
 * updateEnabled().
 */
package ixdefen.main.txt;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class TXTListupInformation0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	// 設定ファイル用
	private String menuName;
	/**
	 * Both this and menuName are passed to DialogInit to choose which settings are read and
	 * written; menuName also heads the title and the validation messages.
	 */
	private String classNameAction;

	/**
	 * True only after OK passed checkValid; Cancel and initialize() set it back to false, so a
	 * reused dialog never reports an earlier OK.
	 */
	private boolean isOK;

	private AppMediator appMediator;

	//-----------------------------------------------------
	/** 入力フォルダー */
	private final JTextField jTextFieldOpenTxt = new JTextField();

	//-----------------------------------------------------
	// ボタン（南）
	//-----------------------------------------------------
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	/** 入力フォルダー */
	private final JButton jButtonOpenTxt = new JButton();

	/** 入力フォルダー */
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	//-----------------------------------------------------
	/** 入力フォルダー */
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private final JButton jButtonHelp = new JButton();

	//-----------------------------------------------------
	// ここが中央
	//-----------------------------------------------------

	private final JPanel jPanelCenter = new JPanel();

	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	//-----------------------------------------------------
	// 各行について、文字コードを推測する
	//-----------------------------------------------------

	private final JCheckBox jCheckBoxListupCharacterCode = new JCheckBox("各行について、文字コードを推測します");
	private final JPanel jPanelListupListupCharacterCode = new JPanel();
	//-----------------------------------------------------
	// CSVについて
	//-----------------------------------------------------

	private final JPanel jPanelSaveCsv1 = new JPanel();
	// 第1のアウトプット
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JCheckBox jCheckBoxSaveCsv1 = new JCheckBox("");
	private final JButton jButtonSaveCsv1 = new JButton();

	private final JPanel jPanelOpenExtension = new JPanel();
	/** 対象のファイルの拡張子 */
	private final JTextField jTextFieldOpenExtension = new JTextField();

	/**
	 * コンストラクター
	 */
	TXTListupInformation0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator)
	{
		// Default set before the settings load in the constructor, so a saved extension, if any,
		// replaces "txt".
		jTextFieldOpenExtension.setText("txt");
		jTextFieldOpenExtension.setColumns(10);
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = appMediator;

		// A failure while building the widgets is only printed, so construction still goes on to
		// load the settings.
		try
		{
			jbInit();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Reads settings last, after jbInit has created every widget that updateIni fills in; a
		// null fileIni means DialogInit's default file.
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception
	{
		// Six rows filled in the order panels are added below: folder, extension, spacer,
		// code-guess option, spacer, CSV output.
		jPanelCenter.setLayout(new GridLayout(6, 0, 0, 0));

		//-----------------------------------------------------
		//  南
		//-----------------------------------------------------
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonCancel();
			}
		});
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel calls dispose, and
		// isOK() is read only after that.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitOpen();
			}
		});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		//-----------------------------------------------------
		//  中央
		//-----------------------------------------------------

		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");

		
		jPanelCenter.add(jPanelOpenTxt);
		
		jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
			new Color(255, 255, 255), new Color(160, 160, 160)), "テキストファイル（入力フォルダ）", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);

		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogHelp.processHelp("TXTListupInformation0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		jPanelOpenExtension.setBorder(new TitledBorder(null, "対象のファイルの拡張子（ドットは不要）「txt」「csv」等",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		jPanelCenter.add(jPanelOpenExtension);
		jPanelOpenExtension.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelOpenExtension.add(jTextFieldOpenExtension);
		jPanelCenter.add(jLabelSpace0);

		jPanelCenter.add(jPanelListupListupCharacterCode);
		jPanelListupListupCharacterCode.setLayout(new GridLayout(1, 0, 0, 0));

		// Starts selected and disabled, so the user sees this option but can't switch it off in
		// the dialog.
		jCheckBoxListupCharacterCode.setSelected(true);
		jCheckBoxListupCharacterCode.setEnabled(false);
		jPanelListupListupCharacterCode.add(jCheckBoxListupCharacterCode, "name_112020459442700");
		jPanelCenter.add(jLabelSpace1);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		//-----------------------------------------------------
		// 第1のアウトプット
		//-----------------------------------------------------
		jPanelSaveCsv1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
			new Color(255, 255, 255), new Color(160, 160, 160)), "情報の一覧のCSVファイル（出力ファイル）ShiftJISか、UTF8か", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv1);
		jPanelSaveCsv1.setLayout(new BorderLayout());
		jTextFieldSaveCsv1.setHorizontalAlignment(2);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);

		// Re-enables or greys out the CSV path field and its button each time the box is toggled.
		jCheckBoxSaveCsv1.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		// Checked by default, so unless saved settings say otherwise, getSaveCsv1 returns the path
		// text.
		jCheckBoxSaveCsv1.setSelected(true);
		jPanelSaveCsv1.add(jCheckBoxSaveCsv1, java.awt.BorderLayout.WEST);

		jButtonSaveCsv1.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv1.setText("選択...");
		jPanelSaveCsv1.add(jButtonSaveCsv1, java.awt.BorderLayout.EAST);
		
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 初期化ファイルを更新する
	 */
	void updateIni(boolean isRead, File fileIni)
	{
		// The same key strings serve both directions, so a key renamed here no longer matches
		// settings that were already saved.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the file must be loaded before the widgets are filled from it; when
		// writing, the widgets are copied first and saved afterwards.
		if (isRead)
		{
			if (fileIni == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is paired with a fixed key; isRead chooses whether the widget is set from
		// the stored value or the stored value is taken from the widget.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jCheckBoxListupCharacterCode, "jCheckBoxListupCharacterCode", isRead);
		dialogInit.updateIni(jTextFieldOpenExtension, "jTextFieldOpenExtension", isRead);

		dialogInit.updateIni(jCheckBoxSaveCsv1, "jCheckBoxSaveCsv1", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
		
		// After a read, enabled states are refreshed, because a loaded checkbox value fires no
		// action listener.
		if (!isRead)
		{
			if (fileIni == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else
		{
			// isEnabled更新
			updateEnabled();
		}
	}

	private void updateEnabled()
	{
		// One checkbox drives both the path field and the "select" button, e.g. unchecked leaves
		// both greyed out.
		boolean isSelected = jCheckBoxSaveCsv1.isSelected();
		jTextFieldSaveCsv1.setEnabled(isSelected);
		jButtonSaveCsv1.setEnabled(isSelected);

	}

	/**
	 * Must be called before each setVisible, since the dialog object is reused between runs.
	 */
	void initialize()
	{
		isOK = false;
	}

	boolean isOK()
	{
		return isOK;
	}

	String getOpenTxt()
	{
		return jTextFieldOpenTxt.getText();
	}

	String getOpenExtension()
	{
		return jTextFieldOpenExtension.getText();
	}

	String getSaveCsv1()
	{
		// Null, not an empty string, when output is switched off; callers treat null as "write no
		// CSV".
		if (jCheckBoxSaveCsv1.isSelected())
		{
			return jTextFieldSaveCsv1.getText();
		}
		return null;
	}

	/**
	 * Only the input folder is required; the extension and CSV path are not checked here.
	 */
	private boolean checkValid()
	{		
		// 入力フォルダーのチェック
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt))
		{
			return false;
		}

		return true;
	}

	// ダイアログを親フレームの中央に表示する（画面内に収める）
	void setLocationToCenter(final JFrame parent)
	{
		Dimension sizeContent = this.getSize();
		Dimension sizeParent = parent.getSize();
		Dimension sizeScreen = this.getToolkit().getScreenSize();

		Point p = parent.getLocation();
		// Centres on the parent, e.g. parent at (100,50) sized 800x600 with a 400x300 dialog gives
		// (100+200, 50+150) = (300,200).
		p.translate((sizeParent.width - sizeContent.width) / 2, (sizeParent.height - sizeContent.height) / 2);
		// Clamped to the screen: on a 1920-wide screen a 400-wide dialog at x=1900 moves to 1520;
		// a negative x becomes 0.
		p.x = Math.max(0, Math.min(p.x, sizeScreen.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, sizeScreen.height - this.getSize().height));

		this.setLocation(p.x, p.y);
	}

	//-----------------------------------------------------
	// OK・キャンセル・お助けボタンなど
	//-----------------------------------------------------

	//---------------------------------
	// OKボタン
	//---------------------------------
	private void processButtonOK()
	{
		// Invalid input keeps the dialog open with isOK still false.
		if (!checkValid())
		{
			return;
		}
		// Saves to the default settings file before closing, so the next run starts with these
		// values.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	//---------------------------------
	// キャンセル
	//---------------------------------
	private void processButtonCancel()
	{
		// Cancel saves nothing, so edits made in this showing are lost.
		isOK = false;
		this.dispose();
	}

	//---------------------------------
	// 設定を保存
	//---------------------------------

	private void processButtonInitSave()
	{
		// A null result means the file chooser was cancelled, and nothing is written.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null)
		{
			updateIni(false, fileSave);
		}
	}

	//---------------------------------
	// 設定を開く
	//---------------------------------

	private void processButtonInitOpen()
	{
		// Loading replaces every field at once and refreshes the enabled states through updateIni.
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null)
		{
			updateIni(true, fileOpen);
		}
	}
}
