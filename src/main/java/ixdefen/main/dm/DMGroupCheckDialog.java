/*
 * Builds a modal dialog where the user picks which checks and bulk changes to run on DM data:
 * acquisition date, digitization kind, the low digit of the precision class and the hierarchy
 * level of element records. The user also picks whether changes apply to all groups or only to
 * chosen classification codes. The constructor lays out the widgets, fills the combo boxes, then
 * loads saved settings through updateIni, which also builds the element-select dialog that holds
 * the chosen codes. updateEnabled runs after loading and after each click, and enables or disables
 * each control according to the boxes it depends on. On OK, the input is validated, settings are
 * saved to the standard file, isOK is set and the dialog is disposed; the caller then reads the
 * choices through the package-level getters.
 */
package ixdefen.main.dm;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * DMの分類コード別補正ダイアログ
 */
class DMGroupCheckDialog extends JDialog
{
	// 固定値 ///////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = 1L;

	
	// メンバ ///////////////////////////////////////////////////////////////////////
	
	private boolean isOK;
	/**
	 * Element-count data of the model; handed to the element-select dialog when it is built in
	 * updateIni and again each time the select button is pressed, and replaced by initialize.
	 */
	private int[] count2D;
	/**
	 * Passed to the element-select dialog together with count2D; initialize replaces it.
	 */
	private boolean isExtendDm;
	
	// 上動作ウインドウ //
	private JFrame jFrame;
	// 動作メディエータ //
	private AppMediator appMediator;
	// 分類コードで要素選択ダイアログ //
	private ElemSelectDialog elemSelectDialog;
	
	
	// 画面構築関連 /////////////////////////////////////////////////////////////////
	
	private final JComboBox jComboBoxDigital = new JComboBox();
	/**
	 * Items are added in initCombo in a fixed order, because getPreciseLow turns the selected
	 * index into a digit by adding one.
	 */
	private final JComboBox jComboBoxPreciseLow = new JComboBox();
	
	private final JCheckBox jCheckBoxDateCheck = new JCheckBox();
	private final JCheckBox jCheckBoxDateUpdate = new JCheckBox();
	private final JCheckBox jCheckBoxDigitalCheck = new JCheckBox();
	private final JCheckBox jCheckBoxDigitalUpdate = new JCheckBox();
	private final JCheckBox jCheckBoxDateElement = new JCheckBox();
	private final JCheckBox jCheckBoxDigitalElement = new JCheckBox();
	private final JCheckBox jCheckBoxPreciseLowCheck = new JCheckBox();
	private final JCheckBox jCheckBoxPreciseLowUpdate = new JCheckBox();
	/**
	 * When date update is on, checkContent accepts only exactly four characters, each a digit or a
	 * space.
	 */
	private final JTextField jTextFieldDate = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelDate = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelDigital = new JPanel();
	private final JPanel jPanelPreciseLow = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonTargetSelect = new JButton();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel panel_1 = new JPanel();
	private final JPanel panel_2 = new JPanel();
	private final JLabel label_2 = new JLabel("");
	private final JPanel jPanelLayerLevel = new JPanel();
	private final JPanel panel_4 = new JPanel();
	private final JPanel panel_8 = new JPanel();
	private final JPanel panel_12 = new JPanel();
	private final JCheckBox jCheckBoxLayerLevelCheck = new JCheckBox();
	private final JCheckBox jCheckBoxLayerLevelUpdate = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelListupPolylineInLevel2 = new JPanel();
	private final JCheckBox jCheckBoxListupLevel2 = new JCheckBox();
	
	
	
	/////////////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	/////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * コンストラクタ
	 * @param title					ダイアログタイトル
	 * @param count2D				モデルの要素数データ
	 * @param isExtendDm			defaultで拡張DM(3文字分類コード/DM_B)か
	 * @param iniFile				設定読み込みファイル(nullで標準ファイル)
	 * @param callerMap				ダイアログ親マップ
	 * @param appMediator			動作メディエータ
	 */
	DMGroupCheckDialog(String title, int[] count2D, boolean isExtendDm, File iniFile,
		JFrame callerMap, AppMediator appMediator)
	{
		super();
		setTitle(title);
		// count2D and isExtendDm must be stored before updateIni runs below, because reading
		// settings passes them to the new element-select dialog.
		this.count2D = count2D;
		this.isExtendDm = isExtendDm;
		this.jFrame = callerMap;
		this.appMediator = appMediator;
		
		// If layout fails, the exception is only printed and construction goes on, so the combo
		// setup and settings load below still run.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Combo items must exist before settings are read, or a stored selection would have no
		// item to select.
		initCombo();
		// Loads settings from the standard file (null) and creates elemSelectDialog, so the select
		// button and checkContent find a dialog.
		updateIni(true, iniFile);
	}
	
	/**
	 * フレームの初期化
	 */
	private void jbInit() throws Exception
	{
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonOk_actionPerformed(e);
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCancel_actionPerformed(e);
				}
			});
		
		// Closing with the window button only disposes, so isOK keeps whatever value it had; it is
		// false after construction or initialize.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// Modal, so making the dialog visible blocks the caller until OK or Cancel disposes it,
		// and the getters are read after that.
		this.setModal(true);
		
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonInitSave_actionPerformed(e);
				}
			});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonInitOpen_actionPerformed(e);
				}
			});
		
		jPanelDate.setBorder(new TitledBorder(null, "取得年月", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		// One column with as many rows as components; each row is a small BorderLayout panel so
		// the indented rows can carry a padding label on the WEST side.
		jPanelDate.setLayout(new GridLayout(0, 1, 0, 0));
		
		JPanel panel = new JPanel();
		jPanelDate.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		panel.add(jCheckBoxDateCheck, BorderLayout.CENTER);
		
		// Default only; a value loaded by updateIni in the constructor replaces it.
		jCheckBoxDateCheck.setSelected(true);
		jCheckBoxDateCheck.setText("取得年月チェック");
		jPanelDate.add(panel_1);
		panel_1.setLayout(new BorderLayout(0, 0));
		panel_1.add(jCheckBoxDateUpdate, BorderLayout.CENTER);
		jCheckBoxDateUpdate.setText("取得年月をすべて変更する");
		jPanelDate.add(panel_2);
		panel_2.setLayout(new BorderLayout(0, 0));
		panel_2.add(jTextFieldDate, BorderLayout.CENTER);
		
		// Starts as a single tab character. This is one character long, so if settings do not
		// replace it, it fails checkContent's four-character rule once date update is on.
		jTextFieldDate.setText("\t");
		jTextFieldDate.setHorizontalAlignment(JTextField.LEFT);
		
		// Full-width spaces act as indentation on the left, so the field sits under the update
		// check box; the wider label on the right narrows the field.
		JLabel label = new JLabel("　　");
		panel_2.add(label, BorderLayout.WEST);
		
		JLabel label_1 = new JLabel("　　　　　　　");
		panel_2.add(label_1, BorderLayout.EAST);
		
		JPanel panel_3 = new JPanel();
		jPanelDate.add(panel_3);
		panel_3.setLayout(new BorderLayout(0, 0));
		panel_3.add(jCheckBoxDateElement, BorderLayout.CENTER);
		jCheckBoxDateElement.setText("要素レコードの取得年月も変更する");
		
		JLabel label_3 = new JLabel("　　");
		panel_3.add(label_3, BorderLayout.WEST);
		
		jCheckBoxDateUpdate.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jCheckBoxDateUpdate_actionPerformed(e);
				}
			});
		jCheckBoxDateCheck.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jCheckBoxDateCheck_actionPerformed(e);
				}
			});
		
		jPanelDigital.setBorder(new TitledBorder(null, "数値化区分", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		jPanelDigital.setLayout(new GridLayout(0, 1, 0, 0));
		
		JPanel panel_5 = new JPanel();
		jPanelDigital.add(panel_5);
		panel_5.setLayout(new BorderLayout(0, 0));
		panel_5.add(jCheckBoxDigitalCheck, BorderLayout.CENTER);
		jCheckBoxDigitalCheck.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jCheckBoxDigitalCheck_actionPerformed(e);
				}
			});
		
		jCheckBoxDigitalCheck.setSelected(true);
		jCheckBoxDigitalCheck.setText("数値化区分チェック");
		
		JPanel panel_6 = new JPanel();
		jPanelDigital.add(panel_6);
		panel_6.setLayout(new BorderLayout(0, 0));
		panel_6.add(jCheckBoxDigitalUpdate, BorderLayout.CENTER);
		jCheckBoxDigitalUpdate.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jCheckBoxDigitalUpdate_actionPerformed(e);
				}
			});
		jCheckBoxDigitalUpdate.setText("数値化区分をすべて変更する");
		// panel_8 is empty here. initCombo later puts jComboBoxDigital in its centre, so the combo
		// appears between the update box and the element box.
		jPanelDigital.add(panel_8);
		panel_8.setLayout(new BorderLayout(0, 0));
		
		JPanel panel_9 = new JPanel();
		jPanelDigital.add(panel_9);
		panel_9.setLayout(new BorderLayout(0, 0));
		panel_9.add(jCheckBoxDigitalElement, BorderLayout.CENTER);
		jCheckBoxDigitalElement.setText("要素レコードの精度区分の上位桁も変更する");
		
		JLabel label_13 = new JLabel("　　");
		panel_9.add(label_13, BorderLayout.WEST);
		
		JLabel label_10 = new JLabel("　　");
		panel_8.add(label_10, BorderLayout.WEST);
		
		jPanelPreciseLow.setBorder(new TitledBorder(null, "精度区分の下位桁", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		jPanelPreciseLow.setLayout(new GridLayout(0, 1, 0, 0));
		
		JPanel panel_7 = new JPanel();
		jPanelPreciseLow.add(panel_7);
		panel_7.setLayout(new BorderLayout(0, 0));
		panel_7.add(jCheckBoxPreciseLowCheck, BorderLayout.CENTER);
		jCheckBoxPreciseLowCheck.setText("精度区分の下位桁チェック");
		
		JPanel panel_10 = new JPanel();
		jPanelPreciseLow.add(panel_10);
		panel_10.setLayout(new BorderLayout(0, 0));
		panel_10.add(jCheckBoxPreciseLowUpdate, BorderLayout.CENTER);
		jCheckBoxPreciseLowUpdate.setText("精度区分の下位桁をすべて変更する");
		// Same pattern: panel_12 receives jComboBoxPreciseLow in initCombo.
		jPanelPreciseLow.add(panel_12);
		panel_12.setLayout(new BorderLayout(0, 0));
		jCheckBoxPreciseLowUpdate.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jCheckBoxPreciseLowUpdate_actionPerformed(e);
				}
			});
		
		JLabel label_14 = new JLabel("　　");
		panel_12.add(label_14, BorderLayout.WEST);
		jPanelLayerLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border")
				, "要素レコードの階層レベル", TitledBorder.LEADING, TitledBorder.TOP
				, null, new Color(0, 0, 0)));
		jPanelLayerLevel.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelLayerLevel.add(panel_4);
		panel_4.setLayout(new BorderLayout(0, 0));
		// The layer-level boxes call updateEnabled directly. The check box decides whether the
		// update box under it is enabled.
		jCheckBoxLayerLevelCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		
		jCheckBoxLayerLevelCheck.setText("要素レコードの階層レベルをチェックする");
		jCheckBoxLayerLevelCheck.setSelected(true);
		panel_4.add(jCheckBoxLayerLevelCheck, BorderLayout.CENTER);
		
		JPanel panel_16 = new JPanel();
		jPanelLayerLevel.add(panel_16);
		panel_16.setLayout(new BorderLayout(0, 0));
		jCheckBoxLayerLevelUpdate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jCheckBoxLayerLevelUpdate.setText("要素レコードの階層レベルを更新する");
		jCheckBoxLayerLevelUpdate.setSelected(true);
		panel_16.add(jCheckBoxLayerLevelUpdate, BorderLayout.CENTER);
		
		JLabel label_17 = new JLabel("　　");
		panel_16.add(label_17, BorderLayout.WEST);
		jButtonTargetSelect.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonTargetSelect_actionPerformed(e);
				}
			});
		jButtonTargetSelect.setText("選択...");
		jButtonTargetSelect.setPreferredSize(new Dimension(67, 25));
		jButtonTargetSelect.setMinimumSize(new Dimension(67, 25));
		// Starts disabled; updateEnabled turns it on only when an update box is ticked and the
		// code-select radio button is chosen.
		jButtonTargetSelect.setEnabled(false);
		
		jPanelTarget.setBorder(new TitledBorder(null, "変更の対象", TitledBorder.LEADING,
			TitledBorder.TOP, null, null));
		jRadioButtonTargetSelect.setText("分類コードで指定");
		jRadioButtonTargetSelect.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jRadioButtonTargetSelect_actionPerformed(e);
				}
			});
		jRadioButtonTargetAll.setSelected(true);
		jRadioButtonTargetAll.setText("すべてのグループ");
		jRadioButtonTargetAll.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jRadioButtonTargetAll_actionPerformed(e);
				}
			});
		// Grouping makes the two radio buttons exclusive, so isTargetAll being false means "select
		// by code" is chosen.
		buttonGroupTarget.add(jRadioButtonTargetAll);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		
		// Two columns: the first row holds the "all" button next to the empty label_2 as a spacer,
		// and the second row holds the select button next to the "選択..." button.
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelTarget.add(jRadioButtonTargetAll);
		jPanelTarget.add(label_2);
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jButtonTargetSelect);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The string is the key that DialogHelp uses to find this dialog's help.
				DialogHelp.processHelp("DMGroupCheckDialog");
			}
		});
		
		jPanelSouth.add(jButtonHelp);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenterCenter.add(jPanelDigital, BorderLayout.NORTH);
		jPanelCenterCenter.add(jPanelPreciseLow, BorderLayout.CENTER);
		jPanelCenterCenter.add(jPanelLayerLevel, BorderLayout.SOUTH);
		
		// Third row of the layer-level panel. updateEnabled never touches this box, so it stays
		// enabled whatever the layer-level boxes say.
		jPanelLayerLevel.add(jPanelListupPolylineInLevel2);
		jPanelListupPolylineInLevel2.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupLevel2.setText("階層レベル2の要素を1本のポリラインとして表示する");
		
		jPanelListupPolylineInLevel2.add(jCheckBoxListupLevel2);
		jPanelCenter.setLayout(new BorderLayout());
		jPanelCenter.add(jPanelDate, BorderLayout.NORTH);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelTarget, BorderLayout.SOUTH);
		// The dialog has two regions: options in the centre, and the OK, Cancel, save, open and
		// help buttons along the bottom.
		this.getContentPane().setLayout(borderLayout1);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}
	
	/**
	 * コンボボックスを設定
	 */
	private void initCombo()
	{
		// Order matters: getDigitalKind maps indices 0–5 to codes 1–6 and index 6 to 9, matching
		// the leading digits of these labels.
		panel_8.add(jComboBoxDigital, BorderLayout.CENTER);
		jComboBoxDigital.addItem("1.基準点測量成果を用いる方法");
		jComboBoxDigital.addItem("2.TSを用いた数値実測");
		jComboBoxDigital.addItem("3.数値図化法・他のDMデータの利用");
		jComboBoxDigital.addItem("4.既成図数値化(無伸縮図面を使用)");
		jComboBoxDigital.addItem("5.既成図数値化(伸縮図面を使用)");
		jComboBoxDigital.addItem("6.航空レーザ測量成果を用いる方法");
		jComboBoxDigital.addItem("9.その他");
		
		panel_12.add(jComboBoxPreciseLow, BorderLayout.CENTER);
		
		// getPreciseLow returns index + 1, so "1.1～   50" gives 1 and "9.その他" (index 8) gives 9.
		jComboBoxPreciseLow.addItem("1.1～   50");
		jComboBoxPreciseLow.addItem("2. ～  100");
		jComboBoxPreciseLow.addItem("3. ～  250");
		jComboBoxPreciseLow.addItem("4. ～  500");
		jComboBoxPreciseLow.addItem("5. ～ 1000");
		jComboBoxPreciseLow.addItem("6. ～ 2500");
		jComboBoxPreciseLow.addItem("7. ～ 5000"); 
		jComboBoxPreciseLow.addItem("8. ～10000");
		jComboBoxPreciseLow.addItem("9.その他");
	}
	
	/**
	 * イニシャルファイル読み込み/書き込み
	 * @param isRead			読み込む場合はtrue
	 * @param iniFile			設定ファイル(nullで標準ファイル)
	 */
	void updateIni(boolean isRead, File iniFile)
	{
		// A new DialogInit is built on each call with the dialog title. For a read, it is filled
		// from the file first; for a write, it is filled from the controls and saved at the end.
		DialogInit init = new DialogInit(getTitle());
		if (isRead)
		{
			// Null means the standard file. An explicit file is read by path, together with the
			// land report taken from appMediator.
			if (iniFile == null)
				init.readFile();
			else
				init.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		
		// The same call list serves both directions, so loading and saving cover the same controls
		// in the same order; a control added to only one side would not round-trip.
		init.updateIni(jCheckBoxDateCheck, isRead);
		init.updateIni(jCheckBoxDateUpdate, isRead);
		init.updateIni(jCheckBoxDateElement, isRead);
		init.updateIni(jTextFieldDate, "取得年月", isRead);
		
		init.updateIni(jCheckBoxDigitalCheck, isRead);
		init.updateIni(jCheckBoxDigitalUpdate, isRead);
		init.updateIni(jCheckBoxDigitalElement, isRead);
		init.updateIni(jComboBoxDigital, "数値化区分", null, isRead);
		
		init.updateIni(jCheckBoxPreciseLowCheck, isRead);
		init.updateIni(jCheckBoxPreciseLowUpdate, isRead);
		init.updateIni(jComboBoxPreciseLow, "精度区分の下位桁", null, isRead);
		
		// These three boxes are given explicit keys, while the other controls use the key
		// DialogInit derives from the component alone.
		init.updateIni(jCheckBoxLayerLevelCheck, "jCheckBoxLayerLevelCheck", isRead);
		init.updateIni(jCheckBoxLayerLevelUpdate, "jCheckBoxLayerLevelUpdate", isRead);
		init.updateIni(jCheckBoxListupLevel2, "jCheckBoxListupLevel2", isRead);
		
		init.updateIni(jRadioButtonTargetAll, isRead);
		init.updateIni(jRadioButtonTargetSelect, isRead);
		
		if (! isRead)
		{
			// Array of 10000 flags that getSelectedCodes fills from the element-select dialog. It
			// is written under "DM" only when at least one code is selected, so an empty selection
			// writes no DM entry.
			boolean[] isDMCodeArr = new boolean[10000];
			if (getSelectedCodes(isDMCodeArr) > 0)
				init.updateIni(isDMCodeArr, "DM", isRead);
			
			// Saving goes to the standard file on OK (null) or to the file the user picked with
			// "設定を保存".
			if (iniFile == null)
				init.saveFile();
			else
				init.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		else
		{
			// Reading starts from all-false flags and lets the "DM" entry set the stored codes.
			boolean[] isDMCodeArr = new boolean[10000];
			init.updateIni(isDMCodeArr, "DM", isRead);
			
			// Each read builds a new element-select dialog with the loaded codes and drops the old
			// one, so opening a settings file replaces the current code selection.
			elemSelectDialog = new ElemSelectDialog(0, getTitle());
			elemSelectDialog.initialize(count2D, null, isDMCodeArr, isExtendDm);
			elemSelectDialog.pack();
			elemSelectDialog.setLocationToCenter(jFrame);
			
			// Loaded check-box states are set in code, and Swing fires no ActionEvent for
			// programmatic setSelected, so enabled states must be refreshed here.
			updateEnabled();
		}
	}
	
	/**
	 * 各ボタンの選択状態に応じて、他のチェックボックスの表示状態を変更します。
	 */
	private void updateEnabled()
	{
		// Each "change all" box enables the value controls that its change needs, such as the date
		// field and its element-record box.
		jTextFieldDate.setEnabled(jCheckBoxDateUpdate.isSelected());
		jCheckBoxDateElement.setEnabled(jCheckBoxDateUpdate.isSelected());
		
		jComboBoxDigital.setEnabled(jCheckBoxDigitalUpdate.isSelected());
		jCheckBoxDigitalElement.setEnabled(jCheckBoxDigitalUpdate.isSelected());
		
		jComboBoxPreciseLow.setEnabled(jCheckBoxPreciseLowUpdate.isSelected());
		
		// Hierarchy-level update can only be chosen while the hierarchy-level check is on.
		jCheckBoxLayerLevelUpdate.setEnabled(jCheckBoxLayerLevelCheck.isSelected());
		
		// The target choice applies only to the date, digitization and precision-low updates. For
		// example, with only hierarchy-level update ticked, both radio buttons and the select
		// button are disabled.
		if (! jCheckBoxDateUpdate.isSelected() && ! jCheckBoxDigitalUpdate.isSelected() &&
			! jCheckBoxPreciseLowUpdate.isSelected())
		{
			jRadioButtonTargetAll.setEnabled(false);
			jRadioButtonTargetSelect.setEnabled(false);
			jButtonTargetSelect.setEnabled(false);
		}
		else
		{
			jRadioButtonTargetAll.setEnabled(true);
			jRadioButtonTargetSelect.setEnabled(true);
			// The select button follows the radio button, so choosing "all groups" disables it.
			jButtonTargetSelect.setEnabled(jRadioButtonTargetSelect.isSelected());
		}
	}
	
	/**
	 * 画面の入力内容をチェックします。
	 * @return		入力内容に問題なければtrue、問題があればfalseを返します。
	 */
	private boolean checkContent()
	{
		// The date is validated only when it will be written; with date update off, any text, even
		// the initial tab, passes.
		if (jCheckBoxDateUpdate.isSelected())
		{
			String checkString = jTextFieldDate.getText();
			// A null or wrong-length value fails here first. For example, "2 3" (three characters)
			// is rejected, while "2 3 " goes on to the character test.
			if (checkString == null || checkString.length() != 4)
			{
				JOptionPane.showMessageDialog(this,
					"取得年月に４文字入力してください",
					getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			// StringUtil.isSpaceNumber decides the character rule; the warning describes it as
			// digits or spaces only.
			if (! StringUtil.isSpaceNumber(checkString))
			{
				JOptionPane.showMessageDialog(this,
					"取得年月に数値かスペース以外の文字がふくまれています",
					getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		// The code selection must not be empty only when some update is on and "select by code" is
		// chosen; an enabled but unused code selection is never checked.
		if ((jCheckBoxDateUpdate.isSelected() || jCheckBoxDigitalUpdate.isSelected() ||
			jCheckBoxPreciseLowUpdate.isSelected()) && jRadioButtonTargetSelect.isSelected())
		{
			// elemSelectDialog exists here because the constructor's settings read creates it.
			if (elemSelectDialog.getSelectedCount() <= 0)
			{
				JOptionPane.showMessageDialog(jFrame, "分類コードが選択されていません",
					getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 初期化
	 * @param count2D				モデルの要素数データ
	 * @param isExtendDm			defaultで拡張DM(3文字分類コード/DM_B)か
	 */
	void initialize(int[] count2D, boolean isExtendDm)
	{
		// Prepares the dialog to be shown again with new model data. The element-select dialog is
		// not rebuilt; it gets the new values the next time the select button is pressed.
		this.count2D = count2D;
		this.isExtendDm = isExtendDm;
		
		// Clears any earlier OK, so a later close with the window button reads as not OK.
		isOK = false;
		// Refreshes enabled states, since the check boxes may still hold values from an earlier
		// use.
		updateEnabled();
	}
	
	/**
	 * ダイアログがOKボタンが押されたかを返します。
	 * @return			OKの場合はtrue
	 */
	boolean isOK()
	{
		return isOK;
	}
	
	/**
	 * 「取得年月チェック」ボタンが選択されているかを返します。
	 * @return			「取得年月チェック」ボタンが選択されていればtrue
	 */
	boolean isDateCheck()
	{
		return jCheckBoxDateCheck.isSelected();
	}
	
	/**
	 * 「取得年月をすべて変更する」ボタンが選択されているかを返します。
	 * @return			「取得年月をすべて変更する」ボタンが選択されていればtrue
	 */
	boolean isDateUpdate()
	{
		return jCheckBoxDateUpdate.isSelected();
	}
	
	/**
	 * 「要素レコードの取得年月も変更する」ボタンが選択されているかを返します。
	 * @return			「要素レコードの取得年月も変更する」ボタンが選択されていればtrue
	 */
	boolean isDateElement()
	{
		return jCheckBoxDateElement.isSelected();
	}
	
	/**
	 * 入力された「取得年月」を返します。
	 * @return			入力された「取得年月」を返します。
	 */
	String getDate()
	{
		return jTextFieldDate.getText();
	}
	
	/**
	 * 「数値化区分チェック」ボタンが選択されているかを返します。
	 * @return			「数値化区分チェック」ボタンが選択されていればtrue
	 */
	boolean isDigitalCheck()
	{
		return jCheckBoxDigitalCheck.isSelected();
	}
	
	/**
	 * 「数値化区分をすべて変更する」ボタンが選択されているかを返します。
	 * @return			「数値化区分をすべて変更する」ボタンが選択されていればtrue
	 */
	boolean isDigitalUpdate()
	{
		return jCheckBoxDigitalUpdate.isSelected();
	}
	
	/**
	 * 「要素レコードの精度区分の上位桁も変更する」ボタンが選択
	 * されているかを返します。
	 * @return			「要素レコードの精度区分の上位桁も変更する」
	 * 					ボタンが選択されていればtrue
	 */
	boolean isDigitalElement()
	{
		return jCheckBoxDigitalElement.isSelected();
	}
	
	/**
	 * 選択されている「数値化区分」の要求区分値を返します。
	 * @return		選択されている「数値化区分」の要求区分値を返します。
	 */
	int getDigitalKind()
	{
		// Maps the combo index to the kind code: indices 0–5 give 1–6 and index 6 gives 9. No
		// selection (-1) falls to the default, which logs and also returns 9.
		int index = jComboBoxDigital.getSelectedIndex();
		switch (index)
		{
		case 0: return 1;
		case 1: return 2;
		case 2: return 3;
		case 3: return 4;
		case 4: return 5;
		case 5: return 6;
		case 6: return 9;
		default:
			ErrorLog.println("DMGroupCheckDialog::getDigitalKind unknown");
			return 9;
		}
	}
	
	/**
	 * 「精度区分の下位桁チェック」ボタンが選択されているかを返します。
	 * @return			「精度区分の下位桁チェック」ボタンが選択されていればtrue
	 */
	boolean isPreciseLowCheck()
	{
		return jCheckBoxPreciseLowCheck.isSelected();
	}
	
	/**
	 * 「精度区分の下位桁をすべて変更する」ボタンが選択されているかを返します。
	 * @return			「精度区分の下位桁をすべて変更する」ボタンが選択されていればtrue
	 */
	boolean isPreciseLowUpdate()
	{
		return jCheckBoxPreciseLowUpdate.isSelected();
	}
	
	/**
	 * 選択されている「精度区分の下位桁」の下位桁区分値を返します。
	 * @return		選択されている「精度区分の下位桁」の下位桁区分値を返します。
	 */
	int getPreciseLow()
	{
		// Index 0–8 gives 1–9; with no selection, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxPreciseLow.getSelectedIndex() + 1;
	}
	
	/**
	 * 「要素レコードの階層レベルをチェックする」ボタンが選択されているかを返します。
	 * @return			「要素レコードの階層レベルをチェックする」ボタンが
	 * 					選択されていればtrue
	 */
	boolean isLayerLevelCheck()
	{
		return jCheckBoxLayerLevelCheck.isSelected();
	}
	
	/**
	 * 「要素レコードの階層レベルを更新する」ボタンが選択されているかを返します。
	 * @return			「要素レコードの階層レベルを更新する」ボタンが
	 * 					選択されていればtrue
	 */
	boolean isLayerLevelUpdate()
	{
		return jCheckBoxLayerLevelUpdate.isSelected();
	}
	
	/**
	 * 「階層レベル2の要素を1本のポリラインとして表示する」
	 * ボタンが選択されているかを返します。
	 * @return	「階層レベル2の要素を1本のポリラインとして表示する」
	 * 			ボタンが選択されていればtrue
	 */
	boolean isListupLevel2()
	{
		return jCheckBoxListupLevel2.isSelected();
	}
	
	/**
	 * 「変更の対象」の「すべてのグループ」の選択状態を返します。
	 * @return			「変更の対象」の「すべてのグループ」が選択されていれば<code>true</code>
	 *                 「変更の対象」の「分類コードで指定」が選択されていれば<code>false</code>を返します<br>
	 */
	boolean isTargetAll()
	{
		return jRadioButtonTargetAll.isSelected();
	}
	
	/**
	 * 選択されている分類コードを配列に設定します。
	 * @param isDMCodeArr	選択状態の格納先
	 * @return				選択数(要素選択ダイアログが無ければ0)
	 */
	int getSelectedCodes(boolean[] isDMCodeArr)
	{
		// Fills the caller's array, with one flag per code index, through the element-select
		// dialog, and returns its count; before that dialog exists, the array is left untouched
		// and 0 is returned.
		if (elemSelectDialog != null)
			return elemSelectDialog.getSelectedCode(isDMCodeArr);
		return 0;
	}
	
	/**
	 * 自身の位置を親の中心に変更します。
	 * @param parent		親ウインドウ
	 */
	void setLocationToCenter(JFrame parent)
	{
		// The centre is computed from the dialog's current size, so pack or setSize should come
		// before this call.
		Dimension d = getSize();
		Dimension parentsize = parent.getSize();
		Dimension screensize = getToolkit().getScreenSize();
		Point p = parent.getLocation();
		
		// Example: parent at (100,100) sized 800×600 with the dialog at 400×300 gives (100+200,
		// 100+150) = (300,250).
		p.translate((parentsize.width - d.width) / 2,
			(parentsize.height - d.height) / 2);
		// Clamped so the right and bottom edges stay on screen and the top-left corner never goes
		// below 0. If the dialog is larger than the screen, the max with 0 wins.
		p.x = Math.max(0, Math.min(p.x, screensize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screensize.height - getSize().height));
		
		setLocation(p.x, p.y);
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////////////
	// イベント
	/////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * OKボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jButtonOk_actionPerformed(ActionEvent e)
	{
		// On a failed check, the warning has already been shown and the dialog stays open for
		// correction.
		if (! checkContent())
			return;
		
		// Every OK saves the current choices to the standard file, so the next dialog built with a
		// null file starts from them.
		updateIni(false, null);
		// isOK is set before dispose, so when the modal call returns, the caller sees true.
		isOK = true;
		dispose();
	}
	
	/**
	 * キャンセルボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e)
	{
		// Cancel does not save, so settings changed in the dialog are lost unless saved with
		// "設定を保存".
		isOK = false;
		dispose();
	}
	
	/**
	 * 「設定を保存」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e)
	{
		// The helper asks for a target file; when it returns null, nothing is saved.
		File iniFile = DialogInit.getFileSave(getTitle(), this);
		if (iniFile != null)
			updateIni(false, iniFile);
	}
	
	/**
	 * 「設定を開く」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e)
	{
		File iniFile = DialogInit.getFileOpen(getTitle(), this);
		// Loading a file restores all controls and rebuilds the element-select dialog with the
		// file's codes, then refreshes enabled states.
		if (iniFile != null)
			updateIni(true, iniFile);
	}
	
	/**
	 * 「取得年月をすべて変更する」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jCheckBoxDateUpdate_actionPerformed(ActionEvent e)
	{
		updateEnabled();
	}
	
	/**
	 * 「取得年月チェック」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jCheckBoxDateCheck_actionPerformed(ActionEvent e)
	{
		// The date check box is not an input to updateEnabled, so this call only reapplies the
		// current enabled states.
		updateEnabled();
	}
	
	/**
	 * 「数値化区分チェック」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jCheckBoxDigitalCheck_actionPerformed(ActionEvent e)
	{
		// Like the date check, digitization check changes no enabled state; the call only
		// reapplies the current ones.
		updateEnabled();
	}
	
	/**
	 * 「数値化区分をすべて変更する」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jCheckBoxDigitalUpdate_actionPerformed(ActionEvent e)
	{
		updateEnabled();
	}
	
	/**
	 * 「精度区分の下位桁をすべて変更する」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jCheckBoxPreciseLowUpdate_actionPerformed(ActionEvent e)
	{
		updateEnabled();
	}
	
	/**
	 * 分類コードで指定ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jRadioButtonTargetSelect_actionPerformed(ActionEvent e)
	{
		updateEnabled();
	}
	
	/**
	 * すべてのグループボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jRadioButtonTargetAll_actionPerformed(ActionEvent e)
	{
		updateEnabled();
	}
	
	/**
	 * 「変更の対象」の「分類コードで指定」の「選択...」ボタンが押された場合に呼び出されます。
	 * @param e		イベント
	 */
	private void jButtonTargetSelect_actionPerformed(ActionEvent e)
	{
		// The dialog is normally created by the constructor's settings read; if it is missing, the
		// error is logged and nothing is shown.
		if (elemSelectDialog == null)
		{
			ErrorLog.println("DMGroupCheckDialog null elemSelectDialog");
			return;
		}
		// Re-initializes with the current count2D and isExtendDm, possibly updated by initialize,
		// using the form without the code array that was passed when the dialog was built.
		elemSelectDialog.initialize(count2D, null, isExtendDm);
		elemSelectDialog.show();
	}
}
