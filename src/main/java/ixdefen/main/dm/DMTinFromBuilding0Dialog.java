/*
 * Modal dialog that chooses the DM class codes for the building TIN: either the fixed set 3001 to
 * 3004 or codes picked in an element selection dialog. The radio choice and the picked codes are
 * stored through DialogInit. They are read at construction or from a file the user opens, and
 * saved on OK or to a file the user chooses. The caller must call initialize before each showing,
 * then read isOK, isClassCode3001 and getTargetCode after setVisible returns.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.util.ErrorLog;

public class DMTinFromBuilding0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set to true only by processOk. Cancel, initialize and a fresh dialog leave it false, so a
	 * window close also counts as not OK.
	 */
	private boolean isOK = false;

	private JFrame jFrame;

	/**
	 * Per-class-code counts, replaced on each initialize and passed to the element selector each
	 * time it is shown.
	 */
	private int[] targetCount2D;

	private int[] targetCount3D;

	private boolean isExtendDm;

	private AppMediator appMediator;

	/**
	 * Holds the picked class codes. It is rebuilt every time settings are loaded, so loading
	 * replaces any earlier picks with the stored ones.
	 */
	private ElemSelectDialog elemSelectDialog;

	/**
	 * Selects the fixed code set 3001 to 3004; isClassCode3001 reads it, and it is stored under
	 * its own field name as the key.
	 */
	private final JRadioButton jRadioButtonClassCode5101 = new JRadioButton();

	private final JRadioButton jRadioButtonClassCodeSelect = new JRadioButton();

	private final JPanel jPanelCenter = new JPanel();

	private final BorderLayout borderLayout1 = new BorderLayout();

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonCancel = new JButton();

	private final JButton jButtonOK = new JButton();

	private final JPanel jPanelTarget = new JPanel();

	private final JButton jButtonSelect = new JButton();

	private final ButtonGroup buttonGroupRoad = new ButtonGroup();

	/**
	 * Empty filler for the two-column grid, so the select button lines up beside the second radio.
	 */
	private final JLabel label = new JLabel("");

	private final JButton jButtonInitSave = new JButton("設定を保存");

	private final JButton jButtonInitOpen = new JButton("設定を開く");

	private final JButton jButtonHelp = new JButton("ヘルプ");

	public DMTinFromBuilding0Dialog(
			String title,
			int[] targetCount2D,
			int[] targetCount3D,
			boolean isExtendDm,
			JFrame jFrame,
			AppMediator appMediator)
	{
		// These fields must be set before updateIni below, which uses the counts, isExtendDm,
		// jFrame and appMediator to build and place the element selector.
		this.appMediator = appMediator;
		setTitle(title);
		this.targetCount2D = targetCount2D;
		this.targetCount3D = targetCount3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		try
		{
			jbInit();
		}
		catch(Exception exception)
		{
			// A failure while building the controls is only printed. Construction still continues
			// and loads the settings.
			exception.printStackTrace();
		}

		updateIni(true,null);
	}

	private void jbInit() throws Exception
	{
		getContentPane().setLayout(borderLayout1);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Modal, so setVisible blocks the caller until processOk or processCancel disposes the
		// dialog.
		setModal(true);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				processCancel();
			}
		});
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				processOk();
			}
		});

		jPanelTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"対象の要素",TitledBorder.LEADING,TitledBorder.TOP,null, new Color(0,0,0)));
		jRadioButtonClassCode5101.setSelected(true);
		jRadioButtonClassCode5101.setText("普通建物など分類コード=3001,3002,3003,3004のみ");
		jRadioButtonClassCode5101.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				updateEnabled();
			}
		});
		jRadioButtonClassCodeSelect.setText("分類コード指定");
		jRadioButtonClassCodeSelect.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				updateEnabled();
			}
		});
		// Starts disabled to match the default radio selection; updateEnabled keeps it in step
		// afterwards.
		jButtonSelect.setEnabled(false);
		jButtonSelect.setText("選択...");
		jButtonSelect.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				processSelectClassCode();
			}
		});
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		buttonGroupRoad.add(jRadioButtonClassCode5101);
		buttonGroupRoad.add(jRadioButtonClassCodeSelect);
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelTarget.add(jRadioButtonClassCode5101);
		jPanelTarget.add(label);
		jPanelTarget.add(jRadioButtonClassCodeSelect);
		jPanelTarget.add(jButtonSelect);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelTarget, BorderLayout.CENTER);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				processButtonInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				DialogHelp.processHelp("DMTinFromBuilding0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * With ini true, settings are read from the default store or the given file and applied to the
	 * radios. A new element selector is then built from the stored codes. With ini false, the
	 * radios and picked codes are stored and written to the default store or the given file. The
	 * same flag is passed to each DialogInit.updateIni call.
	 */
	public void updateIni(boolean ini, File file)
	{
		DialogInit dialogInit = new DialogInit(getTitle());
		if(ini)
		{
			if(file == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonClassCode5101,"jRadioButtonClassCode5101",ini);
		dialogInit.updateIni(jRadioButtonClassCodeSelect,"jRadioButtonClassCodeSelect",ini);
		if(!ini)
		{
			boolean[] codeFlags = new boolean[10000];
			// Codes are stored only when at least one is picked. With none picked, the CODE entry
			// is not written on this save.
			if(elemSelectDialog != null && elemSelectDialog.getSelectedCode(codeFlags) > 0)
			{
				dialogInit.updateIni(codeFlags,"CODE",ini);
			}
			if(file == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		else
		{
			// A fresh flag array is filled from the stored CODE entry and becomes the new
			// selector's initial selection.
			boolean[] codeFlags = new boolean[10000];
			dialogInit.updateIni(codeFlags,"CODE",true);
			elemSelectDialog = new ElemSelectDialog(3,getTitle());
			elemSelectDialog.initialize(targetCount2D,targetCount3D,codeFlags,isExtendDm);
			elemSelectDialog.pack();
			elemSelectDialog.setLocationToCenter(jFrame);
			// Syncs the select button with the radio state just loaded.
			updateEnabled();
		}
	}

	private void updateEnabled()
	{
		if(jRadioButtonClassCodeSelect.isSelected())
		{
			jButtonSelect.setEnabled(true);
		}
		else
		{
			jButtonSelect.setEnabled(false);
		}
	}

	private boolean checkContent()
	{
		// No validation is done, so OK always saves and closes.
		return true;
	}

	/**
	 * Called before each reshow so the selector sees current counts and a stale OK is cleared.
	 */
	void initialize(int[] targetCount2D, int[] targetCount3D, boolean isExtendDm)
	{
		this.targetCount2D = targetCount2D;
		this.targetCount3D = targetCount3D;
		this.isExtendDm = isExtendDm;
		isOK = false;
	}

	public boolean isOK()
	{
		return isOK;
	}

	boolean isClassCode3001()
	{
		return jRadioButtonClassCode5101.isSelected();
	}

	boolean isClassCodeSelect()
	{
		return jRadioButtonClassCodeSelect.isSelected();
	}

	/**
	 * Returns 0 with no flags set when no selector exists; otherwise it returns the selector's
	 * count of picked codes.
	 */
	int getTargetCode(boolean[] codeFlags)
	{
		if(elemSelectDialog != null)
		{
			return elemSelectDialog.getSelectedCode(codeFlags);
		}
		return 0;
	}

	void setLocationToCenter(JFrame jFrame)
	{
		this.jFrame = jFrame;
		Dimension dialogDimension = getSize();
		Dimension frameDimension = jFrame.getSize();
		Dimension screenDimension = getToolkit().getScreenSize();
		Point location = jFrame.getLocation();
		// Centers the dialog on the frame. For example, a frame at (100,50) sized 800×600 and a
		// 400×300 dialog give (300,200).
		location.translate((frameDimension.width - dialogDimension.width) / 2,
				(frameDimension.height - dialogDimension.height) / 2);
		// Clamps the position so the dialog's right and bottom edges stay on screen and its origin
		// is never negative.
		location.x = Math.max(0,Math.min(location.x,screenDimension.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y,screenDimension.height - getSize().height));
		setLocation(location.x,location.y);
	}

	private void processOk()
	{
		if(!checkContent())
		{
			return;
		}
		// Settings are saved to the default store on every OK, before isOK is set and the dialog
		// is closed.
		updateIni(false,null);
		isOK = true;
		dispose();
	}

	private void processCancel()
	{
		isOK = false;
		dispose();
	}

	private void processButtonInitSave()
	{
		File file = DialogInit.getFileSave(getTitle(),this);
		if(file == null)
		{
			return;
		}
		updateIni(false,file);
	}

	private void processButtonInitOpen()
	{
		File file = DialogInit.getFileOpen(getTitle(),this);
		if(file == null)
		{
			return;
		}
		updateIni(true,file);
	}

	private void processSelectClassCode()
	{
		if(elemSelectDialog == null)
		{
			ErrorLog.println("DMTinFromBuilding0Dialog null elemSelectDialog");
			return;
		}
		// The counts are refreshed before each showing, because initialize may have replaced them
		// since the selector was built.
		elemSelectDialog.initialize(targetCount2D,targetCount3D,isExtendDm);
		elemSelectDialog.setVisible(true);
	}
}
