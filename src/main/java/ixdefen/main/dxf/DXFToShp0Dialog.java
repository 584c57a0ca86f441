/*
 * Builds a modal Swing dialog that collects the options for turning a DXF drawing into point,
 * polyline and polygon shapefiles: input file or folder, 2D or 3D output, a coordinate system
 * number, which DXF entity kinds feed each output, and the three output paths. jbInit lays out and
 * wires the components. The constructor then fills the coordinate combo and loads stored settings
 * through updateIni. OK runs checkValid, stores the current settings and sets isOK before
 * disposing, while cancel only disposes. The package-private getters read the components directly,
 * so they still report the user's choices after the dialog has closed.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class DXFToShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Only processOk sets this to true, and only after validation and saving. processCancel and
	 * initialize reset it to false, and isOK() hands it to the caller once the modal dialog has
	 * closed.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the file choosers, the report object passed when a chosen
	 * settings file is read or written, and the warning dialog that checkValid uses.
	 */
	private AppMediator appMediator;
	
    
    /**
     * Created at declaration rather than in jbInit, so it already exists when jbInit adds it to
     * its panel and when the constructor fills it.
     */
    private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    private JTextField jTextFieldOpenDxf;
    private JPanel jPanelCenter;
    private JPanel jPanelSouth;
    private JButton jButtonOK;
    private JButton jButtonCancel;
    private JPanel jPanelOpenDxf;
    private JButton jButtonOpenDxf;
    private BorderLayout bl_jPanelOpenDxf;
    private ButtonGroup buttonGroupFileOrFolder;
    private JButton jButtonInitSave;
    private JButton jButtonInitOpen;
    private JPanel jPanelDimension;
    private GridLayout gl_jPanelDimension;
    private JRadioButton jRadioButtonDimension3D;
    private ButtonGroup buttonGroupFormat;
    private JRadioButton jRadioButtonDimensioｎ2D;
    private JPanel jPanelFileOrFolder;
    private JRadioButton jRadioButtonFileOrFolderFile;
    private JRadioButton jRadioButtonFileOrFolderFolder;
    private JButton jButtonHelp;
    private JPanel jPanelSaveShpPoint;
    private JTextField jTextFieldSaveShpPoint;
    private JButton jButtonSaveShpPoint;
    private JLabel jLabelSpace0;
    private JPanel jPanelSaveShpPolyline;
    private JTextField jTextFieldSaveShpPolyline;
    private JButton jButtonSaveShpPolyline;
    private JPanel jPanelSaveShpPolygon;
    private JTextField jTextFieldSaveShpPolygon;
    private JButton jButtonSaveShpPolygon;
    private JPanel jPanelCoordSystemNumber;
    private JLabel label;
    private JLabel label_1;
    private JLabel label_2;
    private JPanel jPanelToPolygon;
    private JPanel jPanelToPolyline;
    private JPanel jPanelToPoint;
	private JCheckBox jCheckBoxToPolygonFromPolyline;
	private JCheckBox jCheckBoxToPolygonFromCircle;
	private JCheckBox jCheckBoxToPolylineFromPolyline;
	private JCheckBox jCheckBoxToPolylineFromArc;
	private JCheckBox jCheckBoxToPolylineFromLine;
	private JCheckBox jCheckBoxToPointFromPoint;
	private JCheckBox jCheckBoxToPointFromText;

    /**
     * Builds the components first, then fills the combo, then loads the default stored settings;
     * updateIni needs every component field to be non-null, so jbInit must run before it.
     */
    DXFToShp0Dialog(String title, AppMediator appMediator) {
        setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
        } catch(Exception e) {
            // A failure while building components is only printed and construction carries on, so
            // the dialog can appear with some rows missing.
            e.printStackTrace();
        }

        // 座標系の数値
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        // A null file selects the default settings location; the combo has been filled by this
        // point, so a stored combo value is applied to a populated list.
        updateIni(true, null);
    }

    /**
     * Creates every component, wires its listener and adds the rows; the order of the add calls on
     * jPanelCenter fixes the top-to-bottom order of the rows.
     */
    private void jbInit() throws Exception {
    	jTextFieldOpenDxf = new JTextField();
    	buttonGroupFileOrFolder = new ButtonGroup();
    	buttonGroupFormat = new ButtonGroup();
    	jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    	jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    	jRadioButtonDimension3D = new JRadioButton();
    	jRadioButtonDimensioｎ2D = new JRadioButton();
        jPanelCenter = new JPanel();
        jPanelSouth = new JPanel();
        jButtonOK = new JButton();
        jButtonOK.setText("OK");
        // Both OK and cancel end in dispose, but only OK validates and stores the settings.
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel = new JButton();
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        // Modal, so a setVisible(true) call blocks its caller until processOk or processCancel
        // disposes the dialog.
        setModal(true);
        jButtonInitSave = new JButton();
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(
        		new java.awt.event.ActionListener(){
        			public void actionPerformed(ActionEvent e) {
        	            processInitSave();
        	        }
        		});
        jButtonInitOpen = new JButton();
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(
        		new java.awt.event.ActionListener(){
        			public void actionPerformed(ActionEvent e) {
        	            processInitOpen();
        	        }
        		});
        jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);
        
        jPanelOpenDxf = new JPanel();
        jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル （入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        bl_jPanelOpenDxf = new BorderLayout();
        jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
        jButtonOpenDxf = new JButton();
        jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The file/folder radio state is read when the button is clicked, not when the
                // listener is made, so the chooser always gets the current choice.
                DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
            }
        });
        
        // Fourteen rows match exactly the fourteen components added below: four panels, a spacer,
        // the dimension and coordinate panels, and then a spacer, an entity panel and an output
        // panel for each of point, polyline and polygon. A fifteenth add would make GridLayout
        // compute (15 + 14 - 1) / 14 = 2 columns and reflow the whole form.
        jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
        
        jPanelFileOrFolder = new JPanel();
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFileOrFolder);
        // Rows 0 lets the grid grow downward, and two columns put the two radio buttons side by
        // side.
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        	
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	updateEnabled();
            }});
        // File mode is the starting choice; the stored settings loaded afterwards by the
        // constructor can replace it.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
            
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	updateEnabled();
            }});
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        
        jButtonOpenDxf.setText("選択...");
        jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
        jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenDxf);
        // Empty labels take a whole grid row each to separate the groups, and each one counts
        // toward the fourteen rows.
        jLabelSpace0 = new JLabel("");
        jPanelCenter.add(jLabelSpace0);
        
        jPanelDimension = new JPanel();
        jPanelDimension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力するシェープファイルの次元", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        gl_jPanelDimension = new GridLayout();
        jPanelDimension.setLayout(gl_jPanelDimension);
        // With rows 0 and 3 columns, the two radio buttons fill two of the three cells of one row.
        gl_jPanelDimension.setColumns(3);
        gl_jPanelDimension.setRows(0);
        
        jRadioButtonDimensioｎ2D.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonDimensioｎ2D.setText("二次元");
        buttonGroupFormat.add(jRadioButtonDimensioｎ2D);
        jPanelDimension.add(jRadioButtonDimensioｎ2D, null);
        jPanelCenter.add(jPanelDimension);
        
        // 3D is preselected, and because it shares buttonGroupFormat with the 2D button, selecting
        // either one clears the other.
        jRadioButtonDimension3D.setSelected(true);
        jRadioButtonDimension3D.setText("三次元");
        jRadioButtonDimension3D.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	updateEnabled();
            }});
        buttonGroupFormat.add(jRadioButtonDimension3D);
        jPanelDimension.add(jRadioButtonDimension3D, null);
        
        jPanelCoordSystemNumber = new JPanel();
        jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号（.prjにセット）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        
        jPanelSaveShpPoint = new JPanel();
        label = new JLabel("");
        jPanelCenter.add(label);
        
        jPanelToPoint = new JPanel();
        jPanelToPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelToPoint);
        GridLayout gl_jPanelToPoint = new GridLayout();
        gl_jPanelToPoint.setColumns(3);
        gl_jPanelToPoint.setRows(0);
        jPanelToPoint.setLayout(gl_jPanelToPoint);
        
        jCheckBoxToPointFromPoint = new JCheckBox("ポインント");
        // Every entity check box in the three groups starts checked, so until stored settings
        // change them, each listed entity kind is selected.
        jCheckBoxToPointFromPoint.setSelected(true);
        jPanelToPoint.add(jCheckBoxToPointFromPoint);
        
        jCheckBoxToPointFromText = new JCheckBox("テキスト");
        jCheckBoxToPointFromText.setSelected(true);
        jPanelToPoint.add(jCheckBoxToPointFromText);
        jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントのシェープファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShpPoint);
        jPanelSaveShpPoint.setLayout(new BorderLayout());
        
        jTextFieldSaveShpPoint = new JTextField();
        jTextFieldSaveShpPoint.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
        
        jButtonSaveShpPoint = new JButton();
        jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each of the three output choosers gets the same file/folder flag as the input
                // chooser, so one radio pair governs the input and all three outputs.
                DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveShpPoint.setText("選択...");
        jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        // jPanelCenter is placed in the content pane before its later rows are added; those rows
        // still land in the same panel object before the dialog is shown.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        
        label_1 = new JLabel("");
        jPanelCenter.add(label_1);
        
        jPanelToPolyline = new JPanel();
        jPanelToPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelToPolyline);
        GridLayout gl_jPanelToPolyline = new GridLayout();
        gl_jPanelToPolyline.setColumns(3);
        gl_jPanelToPolyline.setRows(0);
        jPanelToPolyline.setLayout(gl_jPanelToPolyline);
        
        jCheckBoxToPolylineFromPolyline = new JCheckBox("ポリライン");
        jCheckBoxToPolylineFromPolyline.setSelected(true);
        jPanelToPolyline.add(jCheckBoxToPolylineFromPolyline);
        
        jCheckBoxToPolylineFromLine = new JCheckBox("線分");
        jCheckBoxToPolylineFromLine.setSelected(true);
        jPanelToPolyline.add(jCheckBoxToPolylineFromLine);
        
        jCheckBoxToPolylineFromArc = new JCheckBox("円弧");
        jCheckBoxToPolylineFromArc.setSelected(true);
        jPanelToPolyline.add(jCheckBoxToPolylineFromArc);
        
        jPanelSaveShpPolyline = new JPanel();
        jPanelSaveShpPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのシェープファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShpPolyline);
        jPanelSaveShpPolyline.setLayout(new BorderLayout());
        
        jTextFieldSaveShpPolyline = new JTextField();
        jTextFieldSaveShpPolyline.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
        
        jButtonSaveShpPolyline = new JButton();
        jButtonSaveShpPolyline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveShpPolyline.setText("選択...");
        jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
        
        label_2 = new JLabel("");
        jPanelCenter.add(label_2);
        
        jPanelToPolygon = new JPanel();
        jPanelToPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelToPolygon);
        GridLayout gl_jPanelToPolygon = new GridLayout();
        gl_jPanelToPolygon.setColumns(3);
        gl_jPanelToPolygon.setRows(0);
        jPanelToPolygon.setLayout(gl_jPanelToPolygon);
        
        jCheckBoxToPolygonFromPolyline = new JCheckBox("閉じたポリライン");
        jCheckBoxToPolygonFromPolyline.setSelected(true);
        jPanelToPolygon.add(jCheckBoxToPolygonFromPolyline);
        
        jCheckBoxToPolygonFromCircle = new JCheckBox("円");
        jCheckBoxToPolygonFromCircle.setSelected(true);
        jPanelToPolygon.add(jCheckBoxToPolygonFromCircle);
        
        jPanelSaveShpPolygon = new JPanel();
        jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShpPolygon);
        jPanelSaveShpPolygon.setLayout(new BorderLayout());
        
        jTextFieldSaveShpPolygon = new JTextField();
        jTextFieldSaveShpPolygon.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
        
        jButtonSaveShpPolygon = new JButton();
        jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveShpPolygon.setText("選択...");
        jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
        
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp = new JButton();
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help key passed here is the class name as a literal string, so renaming the
                // class does not change which help entry opens.
                DialogHelp.processHelp("DXFToShp0Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * Copies settings between the components and a DialogInit object named after the dialog title;
     * load chooses the direction, and file chooses between the default location (null) and a
     * user-picked file.
     */
    private void updateIni(boolean load, File file) {
        DialogInit dialogInit = new DialogInit(getTitle());
        if(load) {
            if(file == null) {
                // When loading, the file is read before the per-component calls below, so they see
                // the stored values.
                dialogInit.readFile();
            } else {
                // A user-picked file is read through its absolute path, together with the report
                // object from appMediator.
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        
        // Each component is tied to a string key; a key that no longer matches an earlier saved
        // one stops that stored value from being found.
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
        dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", load);
        
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);

        dialogInit.updateIni(jRadioButtonDimensioｎ2D, "jRadioButtonDimensioｎ2D", load);
        dialogInit.updateIni(jRadioButtonDimension3D, "jRadioButtonDimension3D", load);
        
        dialogInit.updateIni(jCheckBoxToPointFromPoint, "jCheckBoxToPointFromPoint", load);
        dialogInit.updateIni(jCheckBoxToPointFromText, "jCheckBoxToPointFromText", load);
        dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", load);

        dialogInit.updateIni(jCheckBoxToPolylineFromPolyline, "jCheckBoxToPolylineFromPolyline", load);
        dialogInit.updateIni(jCheckBoxToPolylineFromLine, "jCheckBoxToPolylineFromLine", load);
        dialogInit.updateIni(jCheckBoxToPolylineFromArc, "jCheckBoxToPolylineFromArc", load);
        dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", load);
        
        dialogInit.updateIni(jCheckBoxToPolygonFromPolyline, "jCheckBoxToPolygonFromPolyline", load);
        dialogInit.updateIni(jCheckBoxToPolygonFromCircle, "jCheckBoxToPolygonFromCircle", load);
        dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", load);
        

        
        // When saving, the file is written only after every component has been passed to
        // DialogInit above.
        if(!load) {
            if(file == null) {
                dialogInit.saveFile();
            }
            else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else {
            // Only a load can change the components' state, so updateEnabled runs only on that
            // path.
            updateEnabled();
        }
    }
    
    private void updateEnabled() {
    }
    
    /**
     * Resets isOK so that a dialog shown again reports OK only if the user confirms again; the
     * component values stay as they were left.
     */
    void initialize() {
    	updateEnabled();
        isOK = false;
    }
    
    boolean isOK() {
    	return isOK;
    }
    boolean isFileOrFolderFile() {
    	return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenDxf() {
    	return jTextFieldOpenDxf.getText();
    }

    boolean isDimension2D() {
    	return jRadioButtonDimensioｎ2D.isSelected();
    }

    boolean isDimension3D() {
    	return jRadioButtonDimension3D.isSelected();
    }

    /**
     * Turns the zero-based combo index into the number the caller uses: index 0 gives 1 and index
     * 8 gives 9. With no selection the index is -1, so this returns 0.
     */
    int getCoordSystemNumber() {
    	return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }
    boolean isToPointFromPoint() {
    	return jCheckBoxToPointFromPoint.isSelected();
    }
    boolean isToPointFromText() {
    	return jCheckBoxToPointFromText.isSelected();
    }

    String getSaveShpPoint() {
    	return jTextFieldSaveShpPoint.getText();
    }
    boolean isToPolylineFromPolyline() {
    	return jCheckBoxToPolylineFromPolyline.isSelected();
    }
    boolean isToPolylineFromLine() {
    	return jCheckBoxToPolylineFromLine.isSelected();
    }
    boolean isToPolylineFromArc() {
    	return jCheckBoxToPolylineFromArc.isSelected();
    }

    String getSaveShpPolyline() {
    	return jTextFieldSaveShpPolyline.getText();
    }
    boolean isToPolygonFromPolyline() {
    	return jCheckBoxToPolygonFromPolyline.isSelected();
    }
    boolean isToPolygonFromCircle() {
    	return jCheckBoxToPolygonFromCircle.isSelected();
    }

    String getSaveShpPolygon() {
    	return jTextFieldSaveShpPolygon.getText();
    }

    /**
     * The input path must pass SwingUtil.checkString, and the point and polygon outputs must not
     * name the same path; any false result keeps the dialog open.
     */
    private boolean checkValid() {
    	if(!SwingUtil.checkString(getTitle(), "入力", jTextFieldOpenDxf)) { return false; }

		String saveShpPoint = jTextFieldSaveShpPoint.getText();
		String saveShpPolygon = jTextFieldSaveShpPolygon.getText();
    	// Both paths must be non-empty before they are compared, and the comparison ignores case,
    	// so "a.shp" and "A.SHP" trigger the warning while an empty polygon path never does.
    	if((saveShpPoint != null) && (saveShpPoint.length() > 0)
    			&& (saveShpPolygon != null) && (saveShpPolygon.length() > 0)
    			&& (saveShpPoint.compareToIgnoreCase(saveShpPolygon) == 0)) {
    		appMediator.showWarningDialog("ポイントとポリゴンのシェープファイルの出力先が同じです");
			return false;
    	}
    	
   		return true;
    }
    
    /**
     * Centres the dialog over frame f and clamps it to the screen; the dialog must already have
     * its size, because getSize is read here.
     */
    void setLocationToCenter(JFrame f) {
        Dimension dm = this.getSize();
        Dimension fdm = f.getSize();
        Dimension sdm = this.getToolkit().getScreenSize();
        Point p = f.getLocation();
        // Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 gives an offset
        // of (200, 150), so the dialog lands at (300, 200).
        p.translate((fdm.width - dm.width)/2, (fdm.height - dm.height)/2);
        // The inner min keeps the right and bottom edges on the screen, and the outer max keeps
        // the left and top edges from going negative. When the dialog is wider than a 1024-pixel
        // screen, 1024 minus its width is negative, so x ends up at 0.
        p.x = Math.max(0, Math.min(p.x, sdm.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, sdm.height - this.getSize().height));
        this.setLocation(p.x, p.y);
    }

    private void processOk() {
    	if(!checkValid()) { return; }

    	// The settings go to the default location only after validation succeeds, so a rejected or
    	// cancelled dialog leaves the stored values unchanged.
    	updateIni(false, null);

        isOK = true;
        dispose();
    }
    private void processCancel() {
        isOK = false;
        dispose();
    }
    private void processInitSave() {
        // A null file from the chooser means the user backed out, so nothing is saved.
        File file = DialogInit.getFileSave(getTitle(), this);
        if(file != null) {
            updateIni(false, file);
        }
    }
    private void processInitOpen() {
        // A null file means nothing is loaded; otherwise the loaded values replace the current
        // component state.
        File file = DialogInit.getFileOpen(getTitle(), this);
        if(file != null) {
            updateIni(true, file);
        }
    }
}
