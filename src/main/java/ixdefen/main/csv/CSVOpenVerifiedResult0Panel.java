/*
 * A Swing accessory panel that collects output options (four checkboxes) and two numeric values
 * (an elevation and a DXF text height), and can load or store all of them as named settings
 * through DialogInit. The constructor builds the widgets in jbInit and then reads the settings, so
 * saved values replace the defaults set during layout. The save and open buttons ask DialogInit
 * for a file and route back into updateIni in the matching direction. The getters read the widgets
 * directly and turn bad numeric text into fixed fallback values.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * Package-private; the owning action places it in a file chooser's accessory slot and reads the
 * getters after the dialog closes.
 */
class CSVOpenVerifiedResult0Panel extends JPanel {
    private static final long	serialVersionUID	= 1L;
    /**
     * Used as the DialogInit title and as the title of the settings save/open dialogs.
     */
    private String	title;
    private String	classNameAction;

    /**
     * Shared with the owning action, so updateIni can store and restore the chooser's state along
     * with the widgets.
     */
    private JFileChooser	jFileChooser;
    private AppMediator		appMediator;

    private JCheckBox		jCheckBoxToReport = new JCheckBox();
    private JCheckBox		jCheckBoxToCheckInfo = new JCheckBox();
    private JCheckBox		jCheckBoxToDxf = new JCheckBox();
    private JTextField		jTextFieldElevation = new JTextField();
    private JCheckBox		jCheckBoxToShpPoint = new JCheckBox();
    private JTextField		jTextFieldDxfTextHeight = new JTextField();

    CSVOpenVerifiedResult0Panel(String title, String classNameAction, File initFile, JFileChooser jFileChooser, AppMediator appMediator) {
	this.title = title;
	this.classNameAction = classNameAction;
	this.jFileChooser = jFileChooser;
	this.appMediator = appMediator;

	// A layout failure is only printed, and construction still goes on to read settings into
	// whatever widgets were built.
	try {
	    jbInit();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// Runs after jbInit so stored values overwrite layout defaults such as "300.0" and "1.0"; a
	// null initFile means DialogInit's default settings file.
	updateIni(true, initFile);
    }

    private void jbInit() throws Exception {
	this.setBorder(BorderFactory.createEtchedBorder());
	this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
	final JPanel panel = new JPanel();
	this.add(panel);
	panel.setLayout(new BorderLayout(0, 0));
	final JPanel panelPrimary = new JPanel();
	panel.add(panelPrimary, BorderLayout.CENTER);
	panelPrimary.setLayout(new BorderLayout(0, 0));
	final JPanel panelPrimaryCenter = new JPanel();
	panelPrimaryCenter.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "表示", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	panelPrimary.add(panelPrimaryCenter, BorderLayout.CENTER);
	// One grid row for each of the four checkboxes.
	panelPrimaryCenter.setLayout(new GridLayout(4, 1, 0, 0));
	jCheckBoxToReport.setText("「レポート」に表示");
	// Report and checklist output start selected, while DXF and point-shape output start cleared
	// unless the settings restore them.
	jCheckBoxToReport.setSelected(true);
	panelPrimaryCenter.add(jCheckBoxToReport);
	jCheckBoxToCheckInfo.setText("「チェックリスト」にリストアップ");
	jCheckBoxToCheckInfo.setSelected(true);
	panelPrimaryCenter.add(jCheckBoxToCheckInfo);
	jCheckBoxToDxf.setText("テキストのDXFとして表示");
	panelPrimaryCenter.add(jCheckBoxToDxf);
	jCheckBoxToShpPoint.setText("ポイントのシェープとして表示");
	panelPrimaryCenter.add(jCheckBoxToShpPoint);
	final JPanel panelPrimarySouth = new JPanel();
	panelPrimary.add(panelPrimarySouth, BorderLayout.SOUTH);
	// Two rows, one for the elevation field and one for the text-height field.
	panelPrimarySouth.setLayout(new GridLayout(2, 0, 0, 0));
	final JPanel panel1 = new JPanel();
	panelPrimarySouth.add(panel1);
	panel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "位置を3D表示する標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	panel1.setLayout(new GridLayout(0, 2, 0, 0));
	jTextFieldElevation.setHorizontalAlignment(SwingConstants.RIGHT);
	jTextFieldElevation.setText("300.0");
	panel1.add(jTextFieldElevation);
	jTextFieldElevation.setColumns(10);
	final JPanel panel2 = new JPanel();
	panel2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFのテキストの文字高", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	panelPrimarySouth.add(panel2);
	panel2.setLayout(new GridLayout(0, 2, 0, 0));
	jTextFieldDxfTextHeight.setText("1.0");
	jTextFieldDxfTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
	jTextFieldDxfTextHeight.setColumns(10);
	panel2.add(jTextFieldDxfTextHeight);
	final JPanel panelInit = new JPanel();
	panel.add(panelInit, BorderLayout.SOUTH);
	final JButton jButtonInitSave = new JButton();
	jButtonInitSave.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		processButtonInitSave();
	    }
	});
	jButtonInitSave.setText("設定を保存");
	panelInit.add(jButtonInitSave);
	final JButton jButtonInitOpen = new JButton();
	jButtonInitOpen.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		processButtonInitOpen();
	    }
	});
	jButtonInitOpen.setText("設定を開く");
	panelInit.add(jButtonInitOpen);
	final JButton jButtonHelp = new JButton();
	jButtonHelp.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		DialogHelp.processHelp("CSVOpenVerifiedResult0Panel");
	    }
	});
	jButtonHelp.setText("ヘルプ");
	panelInit.add(jButtonHelp);
    }

    /**
     * Moves state in one direction: read true loads a file into DialogInit and pushes values into
     * the widgets, while read false pulls widget values into DialogInit and then saves. The key
     * strings are the same in both directions, so a key renamed here no longer matches settings
     * saved earlier.
     */
    void updateIni(boolean read, File initFile) {
	DialogInit dialogInit = new DialogInit(title, classNameAction);

	if (read) {
	    if (initFile == null) {
		dialogInit.readFile();
	    } else {
		dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
	    }
	}
	dialogInit.updateIniForOpen(jFileChooser, read);

	dialogInit.updateIni(jCheckBoxToReport, "jCheckBoxToReport", read);
	dialogInit.updateIni(jCheckBoxToCheckInfo, "jCheckBoxToCheckInfo", read);
	dialogInit.updateIni(jCheckBoxToDxf, "jCheckBoxToDxf", read);
	dialogInit.updateIni(jCheckBoxToShpPoint, "jCheckBoxToShpPoint", read);
	dialogInit.updateIni(jTextFieldElevation, "jTextFieldElevation", read);
	dialogInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", read);

	// Saving happens only after every widget has been copied in; after a read, updateEnabled runs
	// instead.
	if (!read) {
	    if (initFile == null) {
		dialogInit.saveFile();
	    } else {
		dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
	    }
	} else {
	    updateEnabled();
	}
    }

    private void updateEnabled() {
    }

    void initialize() {
    }

    boolean checkValid() {
	return true;
    }

    boolean isToReport() {
	return jCheckBoxToReport.isSelected();
    }

    boolean isToCheckInfo() {
	return jCheckBoxToCheckInfo.isSelected();
    }

    boolean isToDxf() {
	return jCheckBoxToDxf.isSelected();
    }

    boolean jisToShpPoint() {
	return jCheckBoxToShpPoint.isSelected();
    }

    /**
     * Returns -999.000 when the text is empty or StringUtil.isNumber rejects it; otherwise the
     * parsed value with no range check, so "abc" gives -999.000 and "-20" gives -20.0.
     */
    double getElevation() {
	String strElevation = jTextFieldElevation.getText();
	if (strElevation == null || strElevation.length() == 0) {
	    return -999.000;
	}
	if (!StringUtil.isNumber(strElevation)) {
	    return -999.000;
	}
	double elevation = StringUtil.parseDouble(strElevation);
	return elevation;
    }

    /**
     * Falls back to 1.000 for empty, non-numeric or non-positive text: "0" and "-2" give 1.0,
     * while "2.5" gives 2.5.
     */
    double getDxfTextHeight() {
	String strDxfTextHeight = jTextFieldDxfTextHeight.getText();
	if (strDxfTextHeight == null || strDxfTextHeight.length() == 0) {
	    return 1.000;
	}
	if (!StringUtil.isNumber(strDxfTextHeight)) {
	    return 1.000;
	}
	double dxfTextHeight = StringUtil.parseDouble(strDxfTextHeight);
	if (dxfTextHeight <= 0.000) {
	    return 1.000;
	}
	return dxfTextHeight;
    }

    /**
     * A null file leaves the settings unsaved and the widgets unchanged.
     */
    private void processButtonInitSave() {
	File file = DialogInit.getFileSave(title, this);
	
	if (file != null) {
	    updateIni(false, file);
	}
    }

    /**
     * Loading a chosen file overwrites the current widget values right away.
     */
    private void processButtonInitOpen() {
	File file = DialogInit.getFileOpen(title, this);
	
	if (file != null) {
	    updateIni(true, file);
	}
    }
}
