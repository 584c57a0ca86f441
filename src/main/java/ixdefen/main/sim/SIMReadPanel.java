/*
 * A bordered options panel for reading SIMA files, with a check box for listing coordinate points,
 * a combo box capping how many points are listed, and check boxes for listing parcels and showing
 * the enclosing rectangle. The constructor builds the widgets in jbInit, fills the combo box, then
 * loads stored settings through updateIni(true, simFile). The save and open buttons pick a file
 * and send it through that same updateIni in the chosen direction. Callers read the user's choices
 * through the public getters, and updateEnabled keeps the combo box usable only while point
 * listing is checked.
 */
package ixdefen.main.sim;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

//==============================================================================
public class SIMReadPanel extends JPanel
//==============================================================================
{
	private static final long		serialVersionUID	= 1L;
	private String					title;
	private String					classNameAction;
	private JFileChooser			jFileChooser;
	private AppMediator				appMediator;
	/**
	 * Item order in this combo box is meaningful: getLimitPointCount maps each selected index to a
	 * fixed point limit.
	 */
	private final JComboBox			jComboBoxPointCount	= new JComboBox();
	private final JCheckBox			jCheckBoxListAttribute	= new JCheckBox();
	private final JCheckBox			jCheckBoxShowBox	= new JCheckBox();
	private final JPanel	jPanelMain	= new JPanel();
	private final JCheckBox	jCheckBoxListupPoint	= new JCheckBox();
	private final JButton	jButtonHelp	= new JButton("ヘルプ");
	private final JPanel	jPanelCenter	= new JPanel();
	private final JButton	jButtonInitSave	= new JButton();
	private final JButton	jButtonInitOpen	= new JButton();
	
// コンストラクタ
//------------------------------------------------------------------------------
	public SIMReadPanel(
		String title, String classNameAction, File simFile,
		JFileChooser jFileChooser, AppMediator appMediator)
//------------------------------------------------------------------------------
	{
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		// An exception thrown during layout is only printed, so the panel is still constructed,
		// possibly only partly laid out.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Items must stay in the order 100, 200, 500, 1000, 2000, 5000, 10000 to match the switch
		// in getLimitPointCount, so adding or reordering items means editing that switch too.
		jComboBoxPointCount.addItem("点数が１００以下の場合リストアップ");
		jComboBoxPointCount.addItem("点数が２００以下の場合リストアップ");
		jComboBoxPointCount.addItem("点数が５００以下の場合リストアップ");
		jComboBoxPointCount.addItem("点数が１０００以下の場合リストアップ");
		jComboBoxPointCount.addItem("点数が２０００以下の場合リストアップ");
		jComboBoxPointCount.addItem("点数が５０００以下の場合リストアップ");
		jComboBoxPointCount.addItem("点数が１００００以下の場合リストアップ");
		// Settings are loaded last so the combo box already holds its items when a stored
		// selection is applied to it.
		updateIni(true, simFile);
	}
//------------------------------------------------------------------------------
	private void jbInit() throws Exception
//------------------------------------------------------------------------------
	{
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		jCheckBoxListAttribute.setBounds(new Rectangle(2, 44, 204, 21));
		jCheckBoxListAttribute.setSelected(true);
		jCheckBoxListAttribute.setText("画地などリストアップする");
		jCheckBoxShowBox.setBounds(new Rectangle(2, 65, 204, 21));
		jCheckBoxShowBox.setSelected(true);
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");
		jCheckBoxListupPoint.setText("座標データをリストアップする");
		// Toggling the check box re-runs updateEnabled, so the combo box follows its state.
		jCheckBoxListupPoint.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jCheckBoxListupPoint_actionPerformed(e);
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The help topic is keyed by the simple class name, so renaming the class changes
				// which help is shown.
				DialogHelp.processHelp(SIMReadPanel.class.getSimpleName());
			}
		});
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		// Four rows with zero columns stacks the four option widgets vertically in one column.
		jPanelCenter.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelCenter.add(jCheckBoxListupPoint);
		jPanelCenter.add(jComboBoxPointCount);
		jPanelCenter.add(jCheckBoxListAttribute);
		jPanelCenter.add(jCheckBoxShowBox);
		JPanel panelSouth = new JPanel();
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		panelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		panelSouth.add(jButtonInitOpen);
		panelSouth.add(jButtonHelp);
		jPanelMain.setLayout(new BorderLayout(0, 0));
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(panelSouth, BorderLayout.SOUTH);
		this.add(jPanelMain);
	}
//------------------------------------------------------------------------------
	public void updateIni(boolean read, File simFile)
//------------------------------------------------------------------------------
	{
		// A fresh DialogInit, keyed by title and classNameAction, is built on each call, so
		// nothing carries over between loads and saves except what is in the settings file.
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		// When reading, the settings source is loaded before the per-widget calls below so they
		// have values to apply.
		if (read)																// 初期設定を読み込み
		{
			if (simFile == null)												// 引数ファイル指定なし
			{
				dialogInit.readFile();
			}
			else																// 開データをもとに設定読み込み
			{
				dialogInit.readFile(simFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same sequence of per-widget updateIni calls serves both directions, and the read
		// flag chooses which one; a widget left out of this list is neither saved nor restored.
		dialogInit.updateIniForOpen(jFileChooser, read);
		dialogInit.updateIni(jCheckBoxListupPoint, read);
		dialogInit.updateIni(jComboBoxPointCount, "点数", null, read);
		dialogInit.updateIni(jCheckBoxListAttribute, read);
		dialogInit.updateIni(jCheckBoxShowBox, read);
		// When writing, the file is saved only after every widget has been passed to dialogInit
		// above.
		if (read == false)
		{
			if (simFile == null)
			{
				dialogInit.saveFile();
			}
			else																// 指定ファイルに設定保存
			{
				dialogInit.saveFile(simFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// After a read, the combo box's enabled state is refreshed directly, because setting
			// the check box programmatically does not fire its ActionListener.
			updateEnabled();
		}
	}
//------------------------------------------------------------------------------
	void updateEnabled()
//------------------------------------------------------------------------------
	{
		jComboBoxPointCount.setEnabled(jCheckBoxListupPoint.isSelected());
	}
//------------------------------------------------------------------------------
	public void initialize()
//------------------------------------------------------------------------------
	{
	}
//------------------------------------------------------------------------------
	public boolean checkValid()
//------------------------------------------------------------------------------
	{
		// No option combination is rejected, so validation always passes.
		return true;
	}
//------------------------------------------------------------------------------
	public boolean isListupPoint()
//------------------------------------------------------------------------------
	{
		return jCheckBoxListupPoint.isSelected();
	}
//------------------------------------------------------------------------------
	public int getLimitPointCount()
//------------------------------------------------------------------------------
	{
		// Example: index 3 gives 1000; an unselected combo box (index -1) or any index past 6
		// falls through to 10000.
		switch (jComboBoxPointCount.getSelectedIndex())
		{
		case 0: return 100;
		case 1: return 200;
		case 2: return 500;
		case 3: return 1000;
		case 4: return 2000;
		case 5: return 5000;
		case 6: return 10000;
		}
		return 10000;
	}
//------------------------------------------------------------------------------
	public boolean isListAttribute()
//------------------------------------------------------------------------------
	{
		return jCheckBoxListAttribute.isSelected();
	}
//------------------------------------------------------------------------------
	public boolean isShowBox()
//------------------------------------------------------------------------------
	{
		return jCheckBoxShowBox.isSelected();
	}
//------------------------------------------------------------------------------
	private void jCheckBoxListupPoint_actionPerformed(ActionEvent e)
//------------------------------------------------------------------------------
	{
		updateEnabled();
	}
//------------------------------------------------------------------------------
	private void processInitSave()									// 初期設定保存
//------------------------------------------------------------------------------
	{
		// When no file comes back from the save dialog, nothing is written.
		File file = DialogInit.getFileSave(title, this);
		if (file != null)
		{
			updateIni(false, file);
		}
	}
//------------------------------------------------------------------------------
	private void processInitOpen()									// 初期設定読み込み
//------------------------------------------------------------------------------
	{
		// When no file comes back from the open dialog, the current settings stay as they are.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null)
		{
			updateIni(true, file);
		}
	}
}
