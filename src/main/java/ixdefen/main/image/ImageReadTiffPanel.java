/*
 * Builds the option panel for reading TIFF images: three check boxes choose how the display
 * position is found (world file, GeoTIFF tags, sheet from the file name), and two grouped radio
 * buttons choose high or low display resolution. The constructor lays out the controls in jbInit
 * and then calls updateIni(true), so stored settings overwrite the defaults set there.
 * updateIni(false) writes the current choices back under the same title. The package-private
 * getters report the live selection state to the code that performs the read.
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
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

//画像読み取りのパラメータ
public class ImageReadTiffPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * Shared chooser whose open location is stored and restored along with the options in
	 * updateIni.
	 */
	private JFileChooser jFileChooser;
	private JRadioButton jRadioButtonResolutionHigh = new JRadioButton();
	private JRadioButton jRadioButtonResolutionLow = new JRadioButton();
	private JPanel jPanelResolution = new JPanel();
	private ButtonGroup buttonGroupResolution = new ButtonGroup();
	private GridLayout gridLayout2 = new GridLayout();
	private JPanel jPanelMain = new JPanel();
	private JCheckBox jCheckBoxReferTfw = new JCheckBox();
	private JPanel jPanelRect = new JPanel();
	private JCheckBox jCheckBoxGeoTiff = new JCheckBox();
	private TitledBorder titledBorderRect;
	private TitledBorder titledBorderResolution;
	private GridLayout gridLayout1 = new GridLayout();
	private JCheckBox jCheckBoxSheet2500Four = new JCheckBox();

    public ImageReadTiffPanel(
    		String title, JFileChooser jFileChooser
    	)
    {
    	this.title = title;
    	this.jFileChooser = jFileChooser;
    	// A layout failure is only printed, so the constructor still goes on to load settings into
    	// whatever controls were built.
    	try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // Must run after jbInit, because it replaces the default selections made there with stored
        // values.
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
		    		// One 191-pixel column, with rows of 68, 47 and 21 pixels for the position
		    		// box, the resolution box and the help button; the trailing zero-size entries
		    		// with Double.MIN_VALUE weight form a filler cell that takes any extra space,
		    		// so the real cells keep their sizes.
		    		gbl.columnWidths = new int[]{191, 0};
		    		gbl.rowHeights = new int[]{68, 47, 21, 0};
		    		gbl.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		    		gbl.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		    		jPanelMain.setLayout(gbl);
		    		jCheckBoxReferTfw.setSelected(true);
		    		jCheckBoxReferTfw.setText("1.ワールドファイル.tfw等を参照する");
		    		jPanelRect.setBorder(titledBorderRect);
		    		jPanelRect.setLayout(gridLayout1);
		    		jCheckBoxGeoTiff.setSelected(true);
		    		jCheckBoxGeoTiff.setText("2.GeoTIFFのタグを参照する");
		    		gridLayout1.setColumns(1);
		    		// Three rows, so the two check boxes added here and the sheet check box added
		    		// after the panel is placed each get one row.
		    		gridLayout1.setRows(3);
		    		jPanelRect.add(jCheckBoxReferTfw, null);
		    		jPanelRect.add(jCheckBoxGeoTiff, null);
		    		GridBagConstraints gridBagConstraints_rect = new GridBagConstraints();
		    		gridBagConstraints_rect.anchor = GridBagConstraints.NORTHWEST;
		    		gridBagConstraints_rect.insets = new Insets(0, 0, 5, 0);
		    		gridBagConstraints_rect.gridx = 0;
		    		gridBagConstraints_rect.gridy = 0;
		    		jPanelMain.add(jPanelRect, gridBagConstraints_rect);
		    				// Added to jPanelRect, not jPanelMain, so it fills the third row of
		    				// the position box even though that box was already placed in the main
		    				// panel.
		    				jCheckBoxSheet2500Four.setText("3.ファイル名の図郭");
		    				jPanelRect.add(jCheckBoxSheet2500Four);
		    		{
		    			jPanelResolution.setBorder(titledBorderResolution);
		    			jPanelResolution.setLayout(gridLayout2);
		    			{
		    				jRadioButtonResolutionHigh.setSelected(true);
		    				jRadioButtonResolutionHigh.setText("高解像度");
		    				jRadioButtonResolutionLow.setText("低解像度");
		    				gridLayout2.setColumns(1);
		    				gridLayout2.setRows(2);
		    				// The group lets only one of the two be selected at a time, and high
		    				// starts out selected.
		    				buttonGroupResolution.add(jRadioButtonResolutionHigh);
		    				buttonGroupResolution.add(jRadioButtonResolutionLow);
		    		    	jPanelResolution.add(jRadioButtonResolutionHigh, null);
		    		    	jPanelResolution.add(jRadioButtonResolutionLow, null);
		    		    }
		    		    GridBagConstraints gridBagConstraints_resolution = new GridBagConstraints();
		    		    gridBagConstraints_resolution.anchor = GridBagConstraints.NORTHWEST;
		    		    gridBagConstraints_resolution.insets = new Insets(0, 0, 5, 0);
		    		    gridBagConstraints_resolution.gridx = 0;
		    		    gridBagConstraints_resolution.gridy = 1;
		    		    jPanelMain.add(jPanelResolution, gridBagConstraints_resolution);
		    		}
		    		{
		    			JButton jButtonHelp = new JButton("ヘルプ");
		    			jButtonHelp.addActionListener(new ActionListener(){
		    				@Override
							public void actionPerformed(ActionEvent e) {
		    					// The key string selects which help topic opens; it matches the
		    					// class name, so it must be kept in step if the class is renamed.
		    					DialogHelp.processHelp("ImageReadTiffPanel");
		    				}
		    			});
		    			GridBagConstraints gridBagConstraints_help = new GridBagConstraints();
		    			gridBagConstraints_help.anchor = GridBagConstraints.NORTHWEST;
		    			gridBagConstraints_help.gridx = 0;
		    			gridBagConstraints_help.gridy = 2;
		    			jPanelMain.add(jButtonHelp, gridBagConstraints_help);
		    		}
		    add(jPanelMain);
    }
    /*------------------------------------------------------------------------------
     * 初期化ファイルの更新
     * @param read : true=read false=write
    *------------------------------------------------------------------------------*/
	public void updateIni(boolean read)
    {
		// A fresh DialogInit is made per call. On read, its file is loaded first so the following
		// updateIni calls copy stored values into the controls; on write, the controls are copied
		// out and the file is saved only after all of them are recorded.
		DialogInit dialogInit = new DialogInit(title);
    	if(read){
    		dialogInit.readFile();
    	}
		dialogInit.updateIniForOpen(jFileChooser, read);
		// The key strings name the stored entries, so changing one loses the value previously
		// saved for that control.
		dialogInit.updateIni(jCheckBoxReferTfw, "jCheckBoxReferTfw", read);
		dialogInit.updateIni(jCheckBoxGeoTiff, "jCheckBoxGeoTiff", read);
		dialogInit.updateIni(jCheckBoxSheet2500Four, "jCheckBoxSheet2500Four", read);
		dialogInit.updateIni(jRadioButtonResolutionHigh, "jRadioButtonResolutionHigh", read);
		dialogInit.updateIni(jRadioButtonResolutionLow, "jRadioButtonResolutionLow", read);
		if(!read){
			dialogInit.saveFile();
		}
    }
    /*------------------------------------------------------------------------------
     * 初期化
    *------------------------------------------------------------------------------*/
	public void initialize()
    {
    }
    /*------------------------------------------------------------------------------
     * ワールドファイルの位置を参照するか
     * @return  reference position
    *------------------------------------------------------------------------------*/
    boolean isReferTfw()
    {
    	return jCheckBoxReferTfw.isSelected();
    }
    /*------------------------------------------------------------------------------
     * ダイアログのチェックからGeoTiffのタグを参照するか
     * @return geo tiff use info
    *------------------------------------------------------------------------------*/
    boolean isGeoTiff(){
    	return jCheckBoxGeoTiff.isSelected();
    }
    /*------------------------------------------------------------------------------
     * ダイアログのチェックから
     * @return ファイル名の図郭を使うか
    *------------------------------------------------------------------------------*/
    boolean isSheet2500Four(){ return jCheckBoxSheet2500Four.isSelected(); }
    /*------------------------------------------------------------------------------
     * @return 高解像度か
     *------------------------------------------------------------------------------*/
    boolean isResolutionHigh()
    {
    	// Reflects the live button state, so it reports the choice at call time, not the value
    	// last saved.
    	return jRadioButtonResolutionHigh.isSelected();
    }
}
