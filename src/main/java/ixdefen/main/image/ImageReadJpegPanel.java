/*
 * Builds a settings panel for reading JPEG images: two independent checkboxes choose where the
 * display position may come from (a world file, GeoJPEG tags), a high/low radio pair sets the
 * display resolution, and a button opens help. The constructor lays out the controls and then
 * loads stored values, named by the title, over the layout defaults. Callers read the choices
 * through isReferTfw, isGeoJpeg and isResolutionHigh, and call updateIni(false) to persist them.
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
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

//JPEG読み取りのパラメータ
public class ImageReadJpegPanel extends JPanel
{
	/**
	 * Settings panel for reading JPEG images: position sources (world file, GeoJPEG tags) and
	 * display resolution. Values persist through DialogInit under the given title.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Names the stored settings set that every updateIni call opens.
	 */
	private String title;
	private JRadioButton jRadioButtonResolutionHigh = new JRadioButton();
	private JRadioButton jRadioButtonResolutionLow = new JRadioButton();
	private JPanel jPanelResolution = new JPanel();
	private ButtonGroup buttonGroupResolution = new ButtonGroup();
	private GridLayout gridLayout2 = new GridLayout();
	private JPanel jPanelMain = new JPanel();
	private TitledBorder titledBorderResolution;
	private JCheckBox jCheckBoxReferTfw = new JCheckBox();
	private JCheckBox jCheckBoxGeoJpeg = new JCheckBox();
	private JPanel jPanelRect = new JPanel();
	private TitledBorder titledBorderRect;
	private GridLayout gridLayout1 = new GridLayout();

    public ImageReadJpegPanel(String title)
    {
    	this.title = title;
    	// Order matters: jbInit sets the defaults (both checkboxes on, high resolution), then
    	// updateIni(true) lays the stored values over them; an exception from layout is printed
    	// and not rethrown.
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
		titledBorderRect = new TitledBorder("");
		titledBorderResolution = new TitledBorder("");
		setBorder(BorderFactory.createEtchedBorder());
		titledBorderRect.setTitle("表示位置");
		titledBorderResolution.setTitle("表示の解像度");
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		GridBagLayout gbl = new GridBagLayout();
		gbl.columnWidths = new int[]{191, 0};
		// Three content rows: the position box (row 0, 47 px), the resolution box (row 1, 47 px)
		// and the help button (row 2, 21 px); the trailing 0 and Double.MIN_VALUE entries form a
		// filler slot that takes any spare space.
		gbl.rowHeights = new int[]{47, 47, 21, 0};
		gbl.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelMain.setLayout(gbl);
		// Both position sources start enabled; they are independent, so any combination, including
		// neither, can be chosen and stored.
		jCheckBoxReferTfw.setSelected(true);
		jCheckBoxReferTfw.setText("1.ワールドファイル.jgw等を参照する");
		jCheckBoxGeoJpeg.setSelected(true);
		jCheckBoxGeoJpeg.setText("2.GeoJPEGのタグを参照する");
		jPanelRect.setBorder(titledBorderRect);
		jPanelRect.setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		gridLayout1.setRows(2);
		jPanelRect.add(jCheckBoxReferTfw, null);
		jPanelRect.add(jCheckBoxGeoJpeg, null);
		GridBagConstraints gridBagConstraints_rect = new GridBagConstraints();
		gridBagConstraints_rect.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_rect.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_rect.gridx = 0;
		gridBagConstraints_rect.gridy = 0;
		jPanelMain.add(jPanelRect, gridBagConstraints_rect);
		jPanelResolution.setBorder(titledBorderResolution);
		jPanelResolution.setLayout(gridLayout2);
		jRadioButtonResolutionHigh.setSelected(true);
		jRadioButtonResolutionHigh.setText("高解像度");
		jRadioButtonResolutionLow.setText("低解像度");
		gridLayout2.setColumns(1);
		gridLayout2.setRows(2);
		// Grouped so that selecting one resolution clears the other; high is already selected when
		// it is added, so the group starts with it.
		buttonGroupResolution.add(jRadioButtonResolutionHigh);
		buttonGroupResolution.add(jRadioButtonResolutionLow);
		jPanelResolution.add(jRadioButtonResolutionHigh, null);
		jPanelResolution.add(jRadioButtonResolutionLow, null);
		GridBagConstraints gridBagConstraints_resolution = new GridBagConstraints();
		gridBagConstraints_resolution.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_resolution.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_resolution.gridx = 0;
		gridBagConstraints_resolution.gridy = 1;
		jPanelMain.add(jPanelResolution, gridBagConstraints_resolution);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ImageReadJpegPanel");
			}
		});
		GridBagConstraints gridBagConstraints_help = new GridBagConstraints();
		gridBagConstraints_help.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_help.gridx = 0;
		gridBagConstraints_help.gridy = 2;
		jPanelMain.add(jButtonHelp, gridBagConstraints_help);
		add(jPanelMain);
    }
    /*------------------------------------------------------------------------------
     * 初期化ファイルの更新
     * @param read : true=read false=write
    *------------------------------------------------------------------------------*/
	public void updateIni(boolean read)
    {
		// All four controls go through one DialogInit: the file is read before the controls are
		// filled, and saved only after all four are copied in; each key string pairs a control
		// with its stored value.
		DialogInit dialogInit = new DialogInit(title);
    	if(read){
    		dialogInit.readFile();
    	}
		dialogInit.updateIni(jCheckBoxReferTfw, "jCheckBoxReferTfw", read);
		dialogInit.updateIni(jCheckBoxGeoJpeg, "jCheckBoxGeoJpeg", read);
		dialogInit.updateIni(jRadioButtonResolutionHigh, "jRadioButtonResolutionHigh", read);
		dialogInit.updateIni(jRadioButtonResolutionLow, "jRadioButtonResolutionLow", read);
		if(!read){
			dialogInit.saveFile();
		}
    }
    /*------------------------------------------------------------------------------
     * ワールドファイルの位置を参照するか
     * @return reference position
    *------------------------------------------------------------------------------*/
    boolean isReferTfw()
    {
    	// True when the world-file checkbox is ticked, independent of isGeoJpeg.
    	return jCheckBoxReferTfw.isSelected();
    }
    /*------------------------------------------------------------------------------
     * GeoJPEGのタグを参照するか
     * @return geo jpeg use info
    *------------------------------------------------------------------------------*/
    boolean isGeoJpeg()
    {
    	return jCheckBoxGeoJpeg.isSelected();
    }
    /*------------------------------------------------------------------------------
     * @return 高解像度か
     *------------------------------------------------------------------------------*/
    boolean isResolutionHigh()
    {
    	// Reports only the high button; false means the low button is the one selected in the
    	// group.
    	return jRadioButtonResolutionHigh.isSelected();
    }
}
