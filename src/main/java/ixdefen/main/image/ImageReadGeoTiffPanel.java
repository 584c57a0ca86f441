/*
 * Builds a small settings panel with a high/low display resolution choice and a help button, and
 * keeps the choice in a stored settings set named by the title passed in. The constructor lays out
 * the controls first and then reads stored values into them, so the defaults set during layout
 * only show when nothing overrides them. Callers query isResolutionHigh once the user is done, and
 * call updateIni(false) to write the current choice back.
 */
package ixdefen.main.image;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

//GeoTIFF読み取りのパラメータ
public class ImageReadGeoTiffPanel extends JPanel
{
	/**
	 * Settings panel for reading GeoTIFF images: the display resolution. The position always comes
	 * from the GeoTIFF tags. Values persist through DialogInit under the given title.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Names the stored settings set; updateIni builds a new DialogInit from it on every call, so
	 * reads and writes go to the same set.
	 */
	private String title;
	private JRadioButton jRadioButtonResolutionHigh = new JRadioButton();
	private JRadioButton jRadioButtonResolutionLow = new JRadioButton();
	private JPanel jPanelResolution = new JPanel();
	private ButtonGroup buttonGroupResolution = new ButtonGroup();
	private GridLayout gridLayout2 = new GridLayout();
	private JPanel jPanelMain = new JPanel();
	private TitledBorder titledBorderResolution;

    public ImageReadGeoTiffPanel(String title)
    {
    	this.title = title;
    	// Layout runs before updateIni(true) so stored values are applied over defaults that
    	// already exist; if layout throws, the exception is printed and the read still runs,
    	// because the fields exist from their initializers.
    	try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        updateIni(true);//read
    }
    private void jbInit() throws Exception
    {
		titledBorderResolution = new TitledBorder("");
		setBorder(BorderFactory.createEtchedBorder());
		titledBorderResolution.setTitle("表示の解像度");
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		// Two real rows: row 0 holds the resolution group at 47 pixels and row 1 the help button
		// at 21; the last entry of each array is an extra slot weighted Double.MIN_VALUE that
		// takes any spare space, so the real cells keep these sizes.
		GridBagLayout gbl = new GridBagLayout();
		gbl.columnWidths = new int[]{191, 0};
		gbl.rowHeights = new int[]{47, 21, 0};
		gbl.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		jPanelMain.setLayout(gbl);
		jPanelResolution.setBorder(titledBorderResolution);
		jPanelResolution.setLayout(gridLayout2);
		// High resolution is the default; since both buttons share one ButtonGroup, selecting
		// either one clears the other.
		jRadioButtonResolutionHigh.setSelected(true);
		jRadioButtonResolutionHigh.setText("高解像度");
		jRadioButtonResolutionLow.setText("低解像度");
		gridLayout2.setColumns(1);
		gridLayout2.setRows(2);
		buttonGroupResolution.add(jRadioButtonResolutionHigh);
		buttonGroupResolution.add(jRadioButtonResolutionLow);
		jPanelResolution.add(jRadioButtonResolutionHigh, null);
		jPanelResolution.add(jRadioButtonResolutionLow, null);
		GridBagConstraints gridBagConstraints_resolution = new GridBagConstraints();
		gridBagConstraints_resolution.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_resolution.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_resolution.gridx = 0;
		gridBagConstraints_resolution.gridy = 0;
		jPanelMain.add(jPanelResolution, gridBagConstraints_resolution);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ImageReadGeoTiffPanel");
			}
		});
		GridBagConstraints gridBagConstraints_help = new GridBagConstraints();
		gridBagConstraints_help.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_help.gridx = 0;
		gridBagConstraints_help.gridy = 1;
		jPanelMain.add(jButtonHelp, gridBagConstraints_help);
		add(jPanelMain);
    }
    /*------------------------------------------------------------------------------
     * 初期化ファイルの更新
     * @param read : true=read false=write
    *------------------------------------------------------------------------------*/
	public void updateIni(boolean read)
    {
		// A fresh DialogInit is made per call: on read the file is loaded before the controls are
		// filled, and on write the controls are copied in first and the file is saved last.
		DialogInit dialogInit = new DialogInit(title);
    	if(read){
    		dialogInit.readFile();
    	}
		dialogInit.updateIni(jRadioButtonResolutionHigh, "jRadioButtonResolutionHigh", read);
		dialogInit.updateIni(jRadioButtonResolutionLow, "jRadioButtonResolutionLow", read);
		if(!read){
			dialogInit.saveFile();
		}
    }
    /*------------------------------------------------------------------------------
     * @return 高解像度か
     *------------------------------------------------------------------------------*/
    boolean isResolutionHigh()
    {
    	// Only the high button is read; false stands for the low button, since the two share a
    	// ButtonGroup.
    	return jRadioButtonResolutionHigh.isSelected();
    }
}
