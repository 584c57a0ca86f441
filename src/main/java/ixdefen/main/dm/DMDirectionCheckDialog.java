/*
 * Modal Swing dialog that gathers the options for checking direction elements (E6) and for listing
 * points (E5) that may be directions. The options cover which elements to check (all of them, or
 * classification codes picked in an ElemSelectDialog), which listings to produce, a distance
 * threshold to nearby 3D contours, report output and an OK-list CSV path. The constructor builds
 * the widgets in jbInit and then loads saved settings with updateIni(true, ...), which also
 * creates the code-selection dialog from the element counts. The OK handler validates the input,
 * saves the settings, sets isOK and disposes. Afterwards isOK and the getters expose the choices,
 * and initialize prepares the dialog for another use.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class DMDirectionCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * True only after the OK handler passes validation. initialize and Cancel reset it to false,
	 * and closing the window leaves it unchanged.
	 */
	private boolean isOK;
	/**
	 * Per-code element counts handed to the code-selection dialog. initialize replaces them so a
	 * reused dialog shows current counts.
	 */
	private int[] count2D, count3D;
	private boolean isExtendDm;
	private JFrame jFrame;
	private AppMediator appMediator;
	/**
	 * Created only by updateIni when it loads settings, and replaced on every load. While it is
	 * null, getSelectedCodes returns 0 and the select button just logs an error.
	 */
	private ElemSelectDialog elemSelectDialog;
	private JRadioButton jRadioButtonTargetAll = new JRadioButton();
	private JRadioButton jRadioButtonTargetSelect = new JRadioButton();
	private JCheckBox jCheckBoxListupDirection = new JCheckBox();
	private JCheckBox jCheckBoxListupSameCoord = new JCheckBox();
	private JCheckBox jCheckBoxListupPoint = new JCheckBox();
	private JCheckBox jCheckBoxListupAlways = new JCheckBox();
	private JCheckBox jCheckBoxConvertToPoint = new JCheckBox();
	private JCheckBox jCheckBoxReport = new JCheckBox();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelTarget = new JPanel();
	private ButtonGroup buttonGroupTarget = new ButtonGroup();
	private JButton jButtonSelectObject = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelOption = new JPanel();
	private TitledBorder titledBorder4;
	private JPanel jPanelContent = new JPanel();
	private TitledBorder titledBorder5;
	private TitledBorder titledBorder1;
	private JPanel jPanelDirection = new JPanel();
	private TitledBorder titledBorder2;
	private JPanel jPanelPoint = new JPanel();
	private TitledBorder titledBorder3;
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private BorderLayout borderLayout7 = new BorderLayout();
	private JPanel jPanelOkListCsv = new JPanel();
	private JButton jButtonOkListCsv = new JButton();
	private JTextField jTextFieldOkListCsv = new JTextField();
	private JCheckBox jCheckBoxListupSamePosDir = new JCheckBox();
	private JCheckBox jCheckBoxAltitudeDiffContour = new JCheckBox();
	private JPanel jPanelAltitudeDiffContour = new JPanel();
	private JLabel jLabelAltitudeDiffContourPre = new JLabel();
	private JTextField jTextFieldAltitudeDiffContour = new JTextField();
	private BorderLayout borderLayout4 = new BorderLayout();
	private JLabel jLabelAltitudeDiffContourPost = new JLabel();
	/**
	 * Empty filler cell in the two-column target grid, so the select-by-code radio and its button
	 * share the second row.
	 */
	private final JLabel label = new JLabel("");
	private final JCheckBox jCheckBoxDirectionIsEast = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");


	/**
	 * A failure inside jbInit is only printed and construction goes on. Settings are then loaded
	 * from initFile, or through the no-argument readFile when it is null, and that load also
	 * builds the code-selection dialog.
	 */
	DMDirectionCheckDialog(String title, int[] count2D, int[] count3D,
			boolean isExtendDm, File initFile, JFrame jframe,
			AppMediator appMediator) {
		this.setTitle(title);
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jframe;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateIni(true, initFile);
	}
	/**
	 * Builds the whole widget tree: direction options, non-direction options, report option and
	 * OK-list CSV row in the center grid, plus the OK, Cancel, save, open and help buttons in the
	 * south panel.
	 */
	private void jbInit() throws Exception {
		this.titledBorder4 = new TitledBorder("");
		this.titledBorder5 = new TitledBorder("");
		this.titledBorder1 = new TitledBorder("");
		this.titledBorder2 = new TitledBorder("");
		this.titledBorder3 = new TitledBorder("");


		this.getContentPane().setLayout(borderLayout1);


		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {


			public void actionPerformed(ActionEvent e) {
				jButtonOk_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});


		// Modal, so the caller's show call blocks until OK, Cancel or the window close disposes
		// the dialog.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);


		this.titledBorder4.setTitle("オプション");
		this.titledBorder5.setTitle("内容");
		this.titledBorder1.setTitle("対象");
		this.titledBorder2.setTitle("方向(E6)");
		this.titledBorder3.setTitle("方向(E6)以外");


		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});

		// One column of four rows: direction panel, non-direction panel, options and CSV path, at
		// gridy 0 to 3 below. The extra MIN_VALUE weight entries follow the usual GridBagLayout
		// sizing convention.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{323, 0};
		gridBagLayout.rowHeights = new int[]{263, 64, 43, 43, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelCenter.setLayout(gridBagLayout);
		jPanelTarget.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Starts disabled because "all" is the default target. updateEnabled keeps it in step with
		// the radio buttons afterwards.
		jButtonSelectObject.setEnabled(false);
		jButtonSelectObject.setMinimumSize(new Dimension(67, 25));
		jButtonSelectObject.setPreferredSize(new Dimension(67, 25));
		jButtonSelectObject.setText("選択...");
		jButtonSelectObject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSelectObject_actionPerformed(e);
			}
		});
		jPanelContent.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxListupDirection.setText("方向要素(E6)をリストアップする");
		jCheckBoxConvertToPoint.setText("点要素(E5)に変換する");
		jPanelDirection.setBorder(new TitledBorder(null, "方向(E6)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxListupSameCoord.setText("同一XY座標(E6とE6の始点が同じ)");
		jCheckBoxListupSamePosDir.setText("位置の座標と方向を示す座標が同じ");
		jCheckBoxAltitudeDiffContour.setText("近傍の3次元の等高線との標高差");
		jCheckBoxAltitudeDiffContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxAltitudeDiffContour_actionPerformed(e);
			}
		});
		jPanelAltitudeDiffContour.setBorder(null);
		jPanelAltitudeDiffContour.setLayout(borderLayout4);
		jLabelAltitudeDiffContourPre.setText("　　　近傍の3次元の等高線との距離");
		jTextFieldAltitudeDiffContour.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default threshold in metres, which saved settings may overwrite.
		jTextFieldAltitudeDiffContour.setText("100.0");
		jLabelAltitudeDiffContourPost.setText("m以下");

		jPanelContent.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelContent.add(jCheckBoxListupDirection);
		jPanelContent.add(jCheckBoxListupSameCoord);
		jPanelContent.add(jCheckBoxListupSamePosDir);

		jCheckBoxDirectionIsEast.setText("方向の向きが真東");
		jPanelContent.add(jCheckBoxDirectionIsEast);
		jPanelContent.add(jCheckBoxConvertToPoint);
		jPanelContent.add(jCheckBoxAltitudeDiffContour);
		jPanelContent.add(jPanelAltitudeDiffContour);
		jPanelAltitudeDiffContour.add(jLabelAltitudeDiffContourPre,
				BorderLayout.WEST);
		jPanelAltitudeDiffContour.add(jTextFieldAltitudeDiffContour,
				BorderLayout.CENTER);
		jPanelAltitudeDiffContour.add(jLabelAltitudeDiffContourPost,
				BorderLayout.EAST);

		jRadioButtonTargetSelect.setText("分類コードで指定");
		jRadioButtonTargetSelect.addActionListener(new java.awt.event.ActionListener() {


			public void actionPerformed(ActionEvent e) {
				jRadioButtonTargetSelect_actionPerformed(e);
			}
		});
		// Checking every direction element is the default. The two radios form one ButtonGroup, so
		// exactly one target mode is active.
		jRadioButtonTargetAll.setSelected(true);
		jRadioButtonTargetAll.setText("すべての方向要素(E6)");
		jRadioButtonTargetAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonTargetAll_actionPerformed(e);
			}
		});
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetAll);
		jPanelTarget.add(jRadioButtonTargetAll);
		jPanelTarget.add(label);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jButtonSelectObject);
		jPanelDirection.setLayout(new BorderLayout(0, 0));
		jPanelDirection.add(jPanelContent, BorderLayout.CENTER);
		jPanelDirection.add(jPanelTarget, BorderLayout.NORTH);
		GridBagConstraints gbc_jPanelDirection = new GridBagConstraints();
		gbc_jPanelDirection.anchor = GridBagConstraints.NORTH;
		gbc_jPanelDirection.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelDirection.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelDirection.gridx = 0;
		gbc_jPanelDirection.gridy = 0;
		jPanelCenter.add(jPanelDirection, gbc_jPanelDirection);
		jCheckBoxListupPoint.setSelected(true);
		jCheckBoxListupPoint.setText("方向(E6)かもしれない点(E5)をリストアップ");
		jPanelPoint.setBorder(new TitledBorder(null, "方向(E6)以外", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxListupAlways.setSelected(true);
		jCheckBoxListupAlways.setText("方向(E6)になるべき要素をリストアップ");

		jPanelPoint.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelPoint.add(jCheckBoxListupAlways);
		jPanelPoint.add(jCheckBoxListupPoint);
		GridBagConstraints gbc_jPanelPoint = new GridBagConstraints();
		gbc_jPanelPoint.anchor = GridBagConstraints.NORTH;
		gbc_jPanelPoint.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelPoint.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelPoint.gridx = 0;
		gbc_jPanelPoint.gridy = 1;
		jPanelCenter.add(jPanelPoint, gbc_jPanelPoint);
		this.jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxReport.setText("レポートパネル出力");
		GridBagConstraints gbc_jPanelOption = new GridBagConstraints();
		gbc_jPanelOption.anchor = GridBagConstraints.NORTH;
		gbc_jPanelOption.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelOption.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelOption.gridx = 0;
		gbc_jPanelOption.gridy = 2;
		jPanelCenter.add(this.jPanelOption, gbc_jPanelOption);
		this.jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		this.jPanelOption.add(jCheckBoxReport);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.jPanelOkListCsv.setLayout(this.borderLayout7);
		jPanelOkListCsv.setBorder(new TitledBorder(null, "OKリストCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOkListCsv_actionPerformed(e);
			}
		});
		jButtonOkListCsv.setText("指定...");
		jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_jPanelOkListCsv = new GridBagConstraints();
		gbc_jPanelOkListCsv.anchor = GridBagConstraints.NORTH;
		gbc_jPanelOkListCsv.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelOkListCsv.gridx = 0;
		gbc_jPanelOkListCsv.gridy = 3;
		jPanelCenter.add(this.jPanelOkListCsv, gbc_jPanelOkListCsv);
		this.jPanelOkListCsv.add(this.jTextFieldOkListCsv, BorderLayout.CENTER);
		this.jPanelOkListCsv.add(this.jButtonOkListCsv, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMDirectionCheckDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);	
	}

	/**
	 * With initialize true, settings are read from a file and pushed into the controls. With
	 * false, the control states are written out and saved. Controls given an explicit key are
	 * stored under that string. The altitude checkbox and field use keys that differ from their
	 * field names, so renaming those keys would stop existing saved values from loading.
	 */
	void updateIni( boolean initialize, File file ) {
        DialogInit init = new DialogInit( getTitle() );
        if( initialize ) {
        	// A null file reads through the no-argument readFile. Otherwise the chosen path is
        	// read, with the land report passed along.
        	if( file == null ) init.readFile();
        	else init.readFile( file.getAbsolutePath(), appMediator.getLandReport() );
        }

		init.updateIni( jRadioButtonTargetAll, initialize );
		init.updateIni( jRadioButtonTargetSelect, initialize );
        init.updateIni( jCheckBoxListupDirection, initialize );   
        init.updateIni( jCheckBoxListupSamePosDir, initialize );   
        init.updateIni( jCheckBoxListupSameCoord, "jCheckBoxListupSameCoord", initialize );
        init.updateIni( jCheckBoxDirectionIsEast, "jCheckBoxDirectionIsEast", initialize );
        init.updateIni( jCheckBoxConvertToPoint, initialize );
        init.updateIni( jCheckBoxAltitudeDiffContour, "jCheckBoxAltitudeContour", initialize );
        init.updateIni( jTextFieldAltitudeDiffContour, "jTextFieldAltitudeContour", initialize );
        init.updateIni( jCheckBoxListupPoint, initialize );
        init.updateIni( jCheckBoxListupAlways, initialize );
        init.updateIni( jCheckBoxReport, initialize );
        init.updateIni( jTextFieldOkListCsv, "jTextFieldOkListCsv", initialize );

        if( !initialize ) {
            // The array is indexed by classification code, with room for codes 0 to 9999. Codes
            // are stored under "DM" only when at least one is selected, so an empty selection
            // leaves any earlier stored list in place.
            boolean[] selectTarget = new boolean[10000];
            if( getSelectedCodes( selectTarget ) > 0 ) init.updateIni( selectTarget, "DM", initialize );

            if( file == null ) init.saveFile();
            else init.saveFile( file.getAbsolutePath(), appMediator.getLandReport() ); 	
        }else {
            // Fills the array from the stored "DM" list, then builds a fresh selection dialog
            // preset with those codes. Any earlier selection dialog, and picks made in it, is
            // replaced.
            boolean[] selectTarget = new boolean[10000];
            init.updateIni( selectTarget, "DM", true );
            
            elemSelectDialog = new ElemSelectDialog( 3, getTitle() );
    		elemSelectDialog.initialize( count2D, count3D, selectTarget, isExtendDm );
            elemSelectDialog.pack();
    		elemSelectDialog.setLocationToCenter( jFrame );
            
    		// Needed after loading because the radios and checkbox may have changed without firing
    		// their listeners.
    		updateEnabled();
        }
	}
	/**
	 * The select button is enabled only in select-by-code mode. The threshold field and both its
	 * labels are enabled only while the contour check is on.
	 */
	private void updateEnabled() {
		jButtonSelectObject.setEnabled( jRadioButtonTargetSelect.isSelected() );
		jTextFieldAltitudeDiffContour.setEnabled( jCheckBoxAltitudeDiffContour.isSelected() );
		jLabelAltitudeDiffContourPre.setEnabled( jCheckBoxAltitudeDiffContour.isSelected() );
		jLabelAltitudeDiffContourPost.setEnabled( jCheckBoxAltitudeDiffContour.isSelected() );
	}
	/**
	 * Prepares the dialog for reuse. It does not rebuild the selection dialog, and the new counts
	 * reach it only when the select button is pressed.
	 */
	void initialize( int[] count2D, int[] count3D, boolean isExtendDm ) {
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		updateEnabled();
	}
	boolean isOK() {
		return isOK;
	}
	boolean isListupDirection() {
		return jCheckBoxListupDirection.isSelected();
	}
	boolean isListupSameCoord() {
		return jCheckBoxListupSameCoord.isSelected();
	}
	boolean isListupSamePosDir() {
		return jCheckBoxListupSamePosDir.isSelected();
	}
	boolean isDirectionIsEast() {
		return jCheckBoxDirectionIsEast.isSelected();
	}
	boolean isListupPoint() {
		return jCheckBoxListupPoint.isSelected();
	}
	boolean isListupAlways() {
		return jCheckBoxListupAlways.isSelected();
	}
	boolean isConvertToPoint() {
		return jCheckBoxConvertToPoint.isSelected();
	}
	boolean isCheckAll() {
		return jRadioButtonTargetAll.isSelected();
	}
	/**
	 * Fills the caller's array through the selection dialog and returns its result, or 0 when no
	 * selection dialog exists yet.
	 */
	int getSelectedCodes( boolean[] target3D ) {
		if( elemSelectDialog != null ) return elemSelectDialog.getSelectedCode( target3D );
		else return 0;
	}
	boolean isAltitudeDiffContour() {
		return jCheckBoxAltitudeDiffContour.isSelected();
	}
	/**
	 * Only validated by the OK handler while the contour checkbox is selected, so the text may not
	 * be a valid number otherwise.
	 */
	double getAltitudeDiffContour() {
		return StringUtil.parseDouble(jTextFieldAltitudeDiffContour.getText());
	}
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}
	String getOkListCsv() {
		return this.jTextFieldOkListCsv.getText();
	}
	/**
	 * Centers on the frame, then clamps to the screen. Example: a frame at (100,50) sized 800x600
	 * and a dialog sized 300x200 give (100+250, 50+200) = (350,250). On a 1024x768 screen that is
	 * kept, while negative results clamp to 0. Also replaces the frame used as parent for warning
	 * boxes.
	 */
	void setLocationToCenter( JFrame jframe ) {
		jFrame = jframe;
		Dimension size = getSize();
		Dimension framesize = jFrame.getSize(); // フレーム中央にサブフレームが来るようにする
		Dimension screensize = getToolkit().getScreenSize();
		Point location = jFrame.getLocation();
		location.translate( ( framesize.width - size.width ) / 2,
	    					( framesize.height - size.height ) / 2 );
		location.x = Math.max( 0, Math.min( location.x,  screensize.width - getSize().width ) );
		location.y = Math.max( 0, Math.min( location.y, screensize.height - getSize().height ) );
		setLocation( location.x, location.y );
	}
	/**
	 * Rejects OK when direction listing, same-coordinate listing or point conversion is on in
	 * select-by-code mode with no codes chosen. Nothing is saved in that case, and the dialog
	 * stays open.
	 */
	private void jButtonOk_actionPerformed(ActionEvent e) {
		if( ( jCheckBoxListupDirection.isSelected() || jCheckBoxListupSameCoord.isSelected() || jCheckBoxConvertToPoint.isSelected() ) &&
				jRadioButtonTargetSelect.isSelected() && elemSelectDialog.getSelectedCount() <= 0 ) {
			JOptionPane.showMessageDialog(jFrame,"分類コードが選択されていません",getTitle(),JOptionPane.WARNING_MESSAGE);	
			return;
		}
        // checkDouble reports the problem using the field's label, and returning here keeps the
        // dialog open with isOK unchanged.
        if( jCheckBoxAltitudeDiffContour.isSelected() && !SwingUtil.checkDouble( getTitle(), jLabelAltitudeDiffContourPre.getText(), jTextFieldAltitudeDiffContour ) )
        	return;
		// Settings are saved before closing so the next dialog opened with this title starts from
		// the same choices.
		updateIni( false, null );
		isOK = true;
		dispose();
	}
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		dispose();
	}
	/**
	 * Re-sends the current counts before showing, since initialize may have replaced them after
	 * the selection dialog was built.
	 */
	private void jButtonSelectObject_actionPerformed(ActionEvent e) {
		if( elemSelectDialog == null ) {
			ErrorLog.println( "DMDirectionCheckDialog null elemSelectDialog" );
			return;
		}
		elemSelectDialog.initialize( count2D, count3D, isExtendDm );
		elemSelectDialog.show();
	}
	private void jRadioButtonTargetSelect_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
	private void jRadioButtonTargetAll_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
	/**
	 * A null file, meaning the chooser was dismissed, saves nothing.
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileSave( getTitle(), this );
		if( file != null ) updateIni( false, file );
	}
	/**
	 * Loading through updateIni(true, ...) also rebuilds the selection dialog, so codes picked
	 * earlier are replaced by the file's list.
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileOpen( getTitle(), this );
		if( file != null ) updateIni( true, file );
	}
	/**
	 * The helper lets the user pick a CSV file and writes the chosen path into the text field.
	 */
	private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
		SwingUtil.selectCheckedListCsvOpen( jTextFieldOkListCsv );
	}
	/**
	 * Enables or disables the threshold field and its labels to match the checkbox.
	 */
	private void jCheckBoxAltitudeDiffContour_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
}
