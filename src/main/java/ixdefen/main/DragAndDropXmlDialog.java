/*
 * Shows a modal dialog that makes the user pick one of two mutually exclusive radio-button
 * options, with a help button beside each option and OK, Cancel and a general help button
 * underneath. OK or Cancel records the outcome in ok and disposes the dialog. After that, the
 * caller reads isOk() and the two is_ getters. updateIni stores the radio selection in, or
 * restores it from, a DialogInit created with the dialog title.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogUtil;
import ixdefen.util.Chk;

public class DragAndDropXmlDialog extends JDialog
{
	private	static final long	serialVersionUID = 1L;
	private	final static String	DIALOG_TITLE	= "ドラッグ・アンド・ドロップ .xml";
	/**
	 * Only processOk sets this to true, so closing the window without either button leaves it
	 * false and reads the same as Cancel.
	 */
	private	boolean		ok;
	/**
	 * The group keeps at most one of the two radio buttons selected, so the two is_ getters never
	 * both return true.
	 */
	private	final ButtonGroup	buttonGroup = new ButtonGroup();
	private	JRadioButton	jRadioButton_LandXmlOpenPart0Action;
	private	JRadioButton	jRadioButton_JPGISReadAction;
	
	public DragAndDropXmlDialog()
	{
		super();
		setTitle(DIALOG_TITLE);
		setModal(true);
		
		{
			JPanel jPanelAll	= new JPanel();
			getContentPane().add(jPanelAll, BorderLayout.CENTER);

			jPanelAll.setLayout(new BorderLayout(0, 0));
			{
				JPanel jPanelRadio	= new JPanel();
				jPanelAll.add(jPanelRadio, BorderLayout.CENTER);
				// Components fill the 2x2 grid row by row, so each radio button is followed on its
				// row by its own help button; changing the add order would separate them.
				jPanelRadio.setLayout(new GridLayout(2,2,0,0));
				{
					jRadioButton_LandXmlOpenPart0Action = new JRadioButton("開く LandXML(.xml)");
					buttonGroup.add(jRadioButton_LandXmlOpenPart0Action);
					// Preselecting this option means a choice exists even if updateIni is never
					// called or restores nothing.
					jRadioButton_LandXmlOpenPart0Action.setSelected(true);
					jPanelRadio.add(jRadioButton_LandXmlOpenPart0Action);
				}
				{
					JButton jButtonHelp = new JButton("ヘルプ");
					jButtonHelp.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							DialogHelp.processHelp("LandXmlOpenPart0Panel");
						}
					});
					jPanelRadio.add(jButtonHelp);
				}
				{
					jRadioButton_JPGISReadAction = new JRadioButton("開く JPGIS-XML");
					buttonGroup.add(jRadioButton_JPGISReadAction);
					jPanelRadio.add(jRadioButton_JPGISReadAction);
				}
				{
					JButton jButtonHelp = new JButton("ヘルプ");
					jButtonHelp.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							DialogHelp.processHelp("JPGISReadPanel");
						}
					});
					jPanelRadio.add(jButtonHelp);
				}
			}
			{
				JPanel jPanelButton	= new JPanel();
				jPanelAll.add(jPanelButton, BorderLayout.SOUTH);
				JButton jButtonOk;
				{
					jButtonOk = new JButton("OK");
					jButtonOk.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							processOk();
						}
					});
					JButton jButtonCancel = new JButton("キャンセル");
					jButtonCancel.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							processCancel();
						}
					});
					jPanelButton.add(jButtonOk);
					jPanelButton.add(jButtonCancel);
				}
				{
					JButton jButtonHelp = new JButton("ヘルプ");
					jButtonHelp.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							DialogHelp.processHelp("DragAndDropProcess");
						}
					});
					jPanelButton.add(jButtonHelp);
				}

				// OK is registered as the default button through DialogUtil, after both action
				// buttons exist.
				DialogUtil.setDefaultButton(this, jButtonOk);
			}
		}
	}

	// ===== constructor end =====
	
	private void updateEnabled()
	{
	}
	/**
	 * With read true, the file is read before the two entries are updated and updateEnabled runs
	 * afterwards. With read false, the entries are updated and then saved. The string keys must
	 * match in both directions for a saved selection to come back.
	 */
	void	updateIni(boolean read)
	{
		DialogInit dialogInit = new DialogInit(getTitle());
		if (read)
		{
			dialogInit.readFile();
		}
		dialogInit.updateIni(jRadioButton_LandXmlOpenPart0Action, "jRadioButton_LandXmlOpenPart0Action", read);
		dialogInit.updateIni(jRadioButton_JPGISReadAction, "jRadioButton_JPGISReadAction", read);
		if (!read)
		{
			dialogInit.saveFile();
		}
		else
		{
			updateEnabled();
		}		
	}
	// ===== public and private method =====
	
	private void processOk()
	{
		ok	= true;
		Chk.wrt("DragAndDropXmlDialog::processOk isOk = " + ok);
		// Disposing ends the modal wait, so the caller resumes and can query isOk and the
		// selection.
		dispose();
	}
	private void processCancel()
	{
		ok	= false;
		dispose();
	}
	
	boolean	isOk()
	{
		return ok;
	}
	
	/**
	 * The radio buttons keep their state after dispose, so these getters stay valid once the
	 * dialog has closed.
	 */
	boolean	is_LandXmlOpenPart0Action()
	{
		return jRadioButton_LandXmlOpenPart0Action.isSelected();
	}
	boolean	is_JPGISReadAction()
	{
		return jRadioButton_JPGISReadAction.isSelected();
	}
}
