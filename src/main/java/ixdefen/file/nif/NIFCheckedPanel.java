/*
 * Collects a scale, a layer, a line type and a skip-OK option, and stores them under the panel
 * title through DialogInit. The constructor builds the widgets and then loads saved values with
 * updateIni(true). The owner calls initialize to apply a known scale and to enable the checkbox,
 * and calls checkValid before reading the getters. Calling updateIni(false) saves the values.
 * Enter in a text field moves focus onward, and mouse releases on the fields go to CopyPaste.
 */
package ixdefen.file.nif;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.CopyPaste;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

public class NIFCheckedPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Serves both as the DialogInit settings name and as the title of warning dialogs.
	 */
	private String title;

	public NIFCheckedPanel(String title) 
	{
		this.title = title;
		
		try 
		{
			// A failure here is only printed, and the constructor still goes on to load saved
			// values.
			jbInit();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		// Runs after jbInit, so the default texts jbInit sets are in place before saved values are
		// loaded.
		updateIni(true);
	}
		
	private final JPanel jPanelSymbol = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder("");
	private final JLabel jLabelScale = new JLabel();
	private final JTextField jTextFieldScale = new JTextField();
	private final JLabel jLabelLayer = new JLabel();
	private final JTextField jTextFieldLayer = new JTextField();
	private final JLabel jLabelLineType = new JLabel();
	private final JTextField jTextFieldLineType = new JTextField();
	private final JCheckBox jCheckBoxSkipOK = new JCheckBox("OK項目は出力しない");
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	private void jbInit() throws Exception 
	{
		this.setBorder(BorderFactory.createEtchedBorder());
		titledBorder1.setTitle("シンボル");
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelSymbol.setBorder(new TitledBorder(null, "シンボル", 4, 2, null, null));
				
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTH;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(0,0,5,0);
		gc.gridx = 0;
		gc.gridy = 0;
		
		// Three rows of two columns are filled left to right and top to bottom, so each label must
		// be added just before its field.
		GridLayout lay = new GridLayout();
		lay.setColumns(2);
		lay.setRows(3);
		jPanelSymbol.setLayout(lay);
		
		jLabelScale.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelScale.setText("スケール ");
	
		jLabelLayer.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelLayer.setText("レイヤー ");

		jTextFieldLayer.setText("0");
		jTextFieldLayer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				jTextFieldLayer_actionPerformed(e);
			}});
		
		jTextFieldLayer.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				jTextFieldLayer_mouseReleased(e);
			}
		});
		
		jLabelLineType.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelLineType.setText("ラインタイプ ");
		jTextFieldLineType.setText("0");
		jTextFieldLineType.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				jTextFieldLineType_actionPerformed(e);
			}});
		
		jTextFieldLineType.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				jTextFieldLineType_mouseReleased(e);
			}
		});
		
		jTextFieldScale.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				jTextFieldScale_mouseReleased(e);
			}
		});
		
		jTextFieldScale.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				jTextFieldScale_actionPerformed(e);
			}});
		
		jPanelSymbol.add(jLabelScale, null);
		jPanelSymbol.add(jTextFieldScale, null);
		jPanelSymbol.add(jLabelLayer, null);
		jPanelSymbol.add(jTextFieldLayer, null);
		jPanelSymbol.add(jLabelLineType, null);
		jPanelSymbol.add(jTextFieldLineType, null);
		
		JPanel jPanelOther = new JPanel();
		jPanelOther.setBorder(new TitledBorder(null, "その他", 4, 2, null, null));
		
		GridBagConstraints gcOther = new GridBagConstraints();
		gcOther.anchor = GridBagConstraints.EAST;
		gcOther.fill = GridBagConstraints.VERTICAL;
		gcOther.gridx = 0;
		gcOther.gridy = 1;
		
		jPanelOther.setLayout(new GridLayout(1,0,0,0));
		jPanelOther.add(jCheckBoxSkipOK);
		
		jButtonHelp.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ev) {
				DialogHelp.processHelp(HELP_TAG);
			}
		});

		jPanelSouth.add(jButtonHelp);

		// The symbol settings go on top, the skip-OK option in the centre and the help button at
		// the bottom.
		jPanelMain.setLayout(new BorderLayout(0,0));
		jPanelMain.add(jPanelSymbol, BorderLayout.NORTH);
		jPanelMain.add(jPanelOther, BorderLayout.CENTER);			
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		
		this.add(jPanelMain);
		
	}

	private static final String HELP_TAG = "NIFCheckedPanel";

	public void updateIni(boolean forward) 
	{
		// A new DialogInit is made on each call. With forward true it reads the file before
		// handling the widgets; with forward false it handles the widgets first and then saves.
		// The file is touched only at those two points.
		DialogInit dialogini = new DialogInit(title);

		if( forward )
		{
			dialogini.readFile();
		}
		
		// Each text field is paired with its label text, and the checkbox with a fixed string.
		dialogini.updateIni(jTextFieldScale, jLabelScale.getText(),forward);
		dialogini.updateIni(jTextFieldLayer, jLabelLayer.getText(),forward);
		dialogini.updateIni(jTextFieldLineType, jLabelLineType.getText(),forward);

		dialogini.updateIni(jCheckBoxSkipOK, "jCheckBoxSkipOK", forward);
		
		if( forward == false )
		{
			dialogini.saveFile();
		}
	}
	
	public void initialize(int scale,boolean isOkChecker)
	{
		// Only a positive scale replaces the text, so 0 keeps the saved or typed value. When the
		// checkbox is disabled here, isSkipOk ignores it.
		if(scale > 0) jTextFieldScale.setText("" + scale);
		jCheckBoxSkipOK.setEnabled(isOkChecker);
	}

	public boolean checkValid()
	{
		// The checks stop at the first failure, so the user sees one warning at a time.
		if(!SwingUtil.checkPositiveInt(title,jLabelScale,jTextFieldScale,true)) return false;
		if(!SwingUtil.checkPositiveInt(title,jLabelLayer,jTextFieldLayer,true)) return false;
		if(!SwingUtil.checkPositiveInt(title,jLabelLineType,jTextFieldLineType,true)) return false;
		
		int layer = StringUtil.parseInt(jTextFieldLayer.getText());
		int lineType = StringUtil.parseInt(jTextFieldLineType.getText());
		
		// Layer and line type must lie from 0 to 9999; a layer of 12000, for example, shows a
		// warning and returns false. The scale gets no upper bound here.
		if(layer < 0 || layer > 9999)
		{
			JOptionPane.showMessageDialog(this,"レイヤーの値"+ layer +"が0から9999の範囲外になっています",title,JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(lineType < 0 || lineType > 9999)
		{
			JOptionPane.showMessageDialog(this,"ラインタイプの値"+ lineType +"が0から9999の範囲外になっています",title,JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		return true;
	}

	public int getScale()
	{
		// The text is parsed again on each call, so call checkValid first so that it has passed
		// the integer checks.
		return StringUtil.parseInt(jTextFieldScale.getText());
	}

	public int getLayer()
	{
		return StringUtil.parseInt(jTextFieldLayer.getText());
	}
	
	public int getLinetype()
	{
		return StringUtil.parseInt(jTextFieldLineType.getText());
	}
	
	public boolean isSkipOk()
	{
		// A disabled checkbox counts as unticked even when its saved state is selected.
		if(jCheckBoxSkipOK.isEnabled())
		{
			return jCheckBoxSkipOK.isSelected();
		}
		else
		{
			return false;
		}
	}
	
	private void jTextFieldScale_mouseReleased(MouseEvent e) 
	{
		// All three fields hand their mouse releases to CopyPaste in the same way.
		CopyPaste.doTextField(e);
	}

	private void jTextFieldLayer_mouseReleased(MouseEvent e) 
	{
		CopyPaste.doTextField(e);
	}

	private void jTextFieldLineType_mouseReleased(MouseEvent e) 
	{
		CopyPaste.doTextField(e);
	}
	
	private void jTextFieldScale_actionPerformed(ActionEvent e) 
	{
		// Enter fires the field's action event, and moving focus on lets the user step through the
		// fields by keyboard.
		FocusManager.getCurrentManager().focusNextComponent((JTextField)e.getSource());
	}

	private void jTextFieldLayer_actionPerformed(ActionEvent e) 
	{
		FocusManager.getCurrentManager().focusNextComponent((JTextField)e.getSource());
	}

	private void jTextFieldLineType_actionPerformed(ActionEvent e) 
	{
		FocusManager.getCurrentManager().focusNextComponent((JTextField)e.getSource());
	}
}
