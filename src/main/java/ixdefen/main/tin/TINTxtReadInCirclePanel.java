/*
 * Builds the settings panel for reading TIN text data limited to a circle around a reference
 * point: three coordinate fields, a radius field and ten mutually exclusive vertical offsets. The
 * constructor lays out the widgets in jbInit and then loads stored settings through updateIni,
 * which both loads and saves through DialogInit. The save and open buttons pick a file and call
 * updateIni in the matching direction. Callers read the values through checkValid,
 * getCircleRadius, getReferencePoint and getOffsetMeter.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//参照点を中心とする円内のTIN読み込み設定パネル
class TINTxtReadInCirclePanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Passed to DialogInit as the settings name and to its file dialogs, so panels with the same
     * title share stored values.
     */
    private String title;

    private AppMediator appMediator;

    /**
     * Supplied by the caller; its state is written to and read from the settings in updateIni.
     */
    private JFileChooser jFileChooser;
    private final JPanel jPanelMain = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelDirectionLength = new JPanel();
    private final JTextField jTextFieldCircleRadius = new JTextField();
    private final JPanel jPanelReferencePoint = new JPanel();
    private final JTextField jTextFiledReferencePointY = new JTextField();
    private final JTextField jTextFiledReferencePointX = new JTextField();
    private final JTextField jTextFiledReferencePointZ = new JTextField();
    private final JLabel jLabelArrow = new JLabel("<---");
    private final JButton jButtonReferencePoint = new JButton();
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelOffset = new JPanel();
    /**
     * Each label matches the value getOffsetMeter returns for that button, e.g. "-0.05" gives
     * -0.05.
     */
    private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
    private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
    private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
    private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
    private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
    private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
    private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
    private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
    private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
    private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");

    /**
     * Keeps at most one offset selected, so getOffsetMeter's first match is the only match.
     */
    private final ButtonGroup buttonGroupOffset = new ButtonGroup();

    /**
     * Stores the arguments before jbInit and updateIni, because updateIni needs title,
     * jFileChooser and appMediator.
     */
    TINTxtReadInCirclePanel(String title,JFileChooser jFileChooser,AppMediator appMediator) {
        this.title = title;
        this.jFileChooser = jFileChooser;
        this.appMediator = appMediator;
        try {
            // A layout failure is only printed, so the constructor still goes on to load the
            // settings.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the settings through DialogInit's no-argument readFile, so stored values replace
        // the defaults set in jbInit.
        updateIni(true,null);
    }

    private void jbInit() throws Exception {
        jPanelMain.setBorder(BorderFactory.createEtchedBorder());

        this.setBorder(BorderFactory.createEtchedBorder());
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        this.add(jPanelMain);
        jPanelMain.setLayout(new BorderLayout(0, 0));
        //1<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        JPanel jPanel1 = new JPanel();
        jPanelMain.add(jPanel1, BorderLayout.CENTER);
        // Four rows from top to bottom: reference point, radius, an empty spacer label, and
        // offsets.
        jPanel1.setLayout(new GridLayout(4, 1, 0, 0));

        jPanelReferencePoint.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "参照点の座標（測量X、測量Y、標高）",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null,
                new Color(0, 0, 0)));


        jPanel1.add(jPanelReferencePoint);
        // Five columns: three coordinate fields, the arrow label and the fetch button.
        jPanelReferencePoint.setLayout(new GridLayout(0, 5, 0, 0));
        jTextFiledReferencePointY.setHorizontalAlignment(SwingConstants.RIGHT);
        // The Y field is added before X, so the first column holds jTextFiledReferencePointY.
        jPanelReferencePoint.add(jTextFiledReferencePointY);
        jTextFiledReferencePointX.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelReferencePoint.add(jTextFiledReferencePointX);
        jTextFiledReferencePointZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelReferencePoint.add(jTextFiledReferencePointZ);
        jLabelArrow.setHorizontalAlignment(SwingConstants.CENTER);
        jPanelReferencePoint.add(jLabelArrow);

        // Fills the three coordinate fields from the application's reference point.
        jButtonReferencePoint.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processReferencePoint(); } });
        jButtonReferencePoint.setText("参照点から取得");
        jPanelReferencePoint.add(jButtonReferencePoint);

        jPanel1.add(jPanelDirectionLength);
        jPanelDirectionLength.setBorder(
                BorderFactory.createTitledBorder(
                        null, "参照点を中心とする半径(メートル)",
                        TitledBorder.LEADING,
                        TitledBorder.TOP));

        jPanelDirectionLength.setLayout(new GridLayout(0, 5, 0, 0));
        // Default radius of 100 m, shown until a stored value replaces it.
        jTextFieldCircleRadius.setText("100.0");
        jTextFieldCircleRadius.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelDirectionLength.add(jTextFieldCircleRadius);
        jPanel1.add(jLabelSpace0);



        jPanelOffset.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null,
                new Color(0, 0, 0)));
        jPanel1.add(jPanelOffset);
        // Ten columns put all ten offset buttons on one row.
        jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
        buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
        jPanelOffset.add(jRadioButtonOffsetMinus000000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
        jPanelOffset.add(jRadioButtonOffsetMinus000010);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
        jPanelOffset.add(jRadioButtonOffsetMinus000020);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
        jPanelOffset.add(jRadioButtonOffsetMinus000050);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
        // Default selection of -0.1 m, the default named in the border title.
        jRadioButtonOffsetMinus000100.setSelected(true);
        jPanelOffset.add(jRadioButtonOffsetMinus000100);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
        jPanelOffset.add(jRadioButtonOffsetMinus000200);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
        jPanelOffset.add(jRadioButtonOffsetMinus000500);
        buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
        jPanelOffset.add(jRadioButtonOffsetMinus001000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
        jPanelOffset.add(jRadioButtonOffsetMinus002000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
        jPanelOffset.add(jRadioButtonOffsetMinus005000);


        //2<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        JPanel jPanel2 = new JPanel();
        // Buttons for saving, opening and help sit below the settings grid.
        jPanelMain.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        jPanel2.add(jButtonInitSave);
        jButtonInitSave.setText("設定を保存");
        jPanel2.add(jButtonInitOpen);
        jButtonInitOpen.setText("設定を開く");

        JButton helpButton = new JButton("ヘルプ");
        helpButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) {
            // The help key is this class's name.
            DialogHelp.processHelp("TINTxtReadInCirclePanel");
        }});
        jPanel2.add(helpButton);


        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processInitOpen(); } });
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processInitSave(); } });
    }

    /**
     * isOpen true reads the settings (from file, or from the default source when file is null) and
     * then copies them into the widgets; false copies the widgets out and then saves. Each key
     * must stay the same in both directions or stored values are no longer found.
     */
    void updateIni(boolean isOpen,File file) {
        //入出力データの更新
        DialogInit dialogInit = new DialogInit(title);
        // Reading must happen before the updateIni calls below, which then fill the widgets from
        // the loaded data.
        if(isOpen) {
            if(file==null) {
                dialogInit.readFile();
            }else {
                dialogInit.readFile(file.getAbsolutePath(),appMediator.getLandReport());
            }
        }
        dialogInit.updateIniForOpen(jFileChooser, isOpen);
        dialogInit.updateIni(jTextFiledReferencePointX,"jTextFiledReferencePointX", isOpen);
        dialogInit.updateIni(jTextFiledReferencePointY,"jTextFiledReferencePointY", isOpen);
        dialogInit.updateIni(jTextFiledReferencePointZ,"jTextFiledReferencePointZ", isOpen);
        // The radius is stored under the key jTextFieldRectangleLength; renaming the key would
        // stop older saved settings from loading the radius.
        dialogInit.updateIni(jTextFieldCircleRadius,"jTextFieldRectangleLength", isOpen);

        dialogInit.updateIni(jRadioButtonOffsetMinus000000,"jRadioButtonOffsetMinus000000", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000010,"jRadioButtonOffsetMinus000010", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000020,"jRadioButtonOffsetMinus000020", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000050,"jRadioButtonOffsetMinus000050", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000100,"jRadioButtonOffsetMinus000100", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000200,"jRadioButtonOffsetMinus000200", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus000500,"jRadioButtonOffsetMinus000500", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus001000,"jRadioButtonOffsetMinus001000", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus002000,"jRadioButtonOffsetMinus002000", isOpen);
        dialogInit.updateIni(jRadioButtonOffsetMinus005000,"jRadioButtonOffsetMinus005000", isOpen);

        // Saving comes after all widget values have been collected above.
        if(!isOpen) {
            if(file==null) {
                dialogInit.saveFile();
            }else {
                String path = file.getAbsolutePath();
                dialogInit.saveFile(path,appMediator.getLandReport());
            }
        }else {
            // Only runs after loading, so widget enablement follows the loaded values.
            updateEnabled();
        }
    }

    void updateEnabled() {
    }

    void initialize() {
    }

    /**
     * Returns false when SwingUtil.checkPositiveDouble rejects the radius text, using title and
     * "半径" as labels; otherwise true.
     */
    boolean checkValid(String title,AppMediator appMediator) {
        //半径の検査
        if(!SwingUtil.checkPositiveDouble(title, "半径", jTextFieldCircleRadius)) {
            return false;
        }
        return true;
    }

    double getCircleRadius() {
        // Assumes checkValid has passed; the text is parsed as is.
        return StringUtil.parseDouble(jTextFieldCircleRadius.getText());
    }

    /**
     * 参照点から取得
     */
    private void processReferencePoint() {
        // Index 0 selects which reference point to use; when it is null the fields are left
        // unchanged.
        Point3d referencePoint = appMediator.getReferencePoint(0);
        if(referencePoint==null) {
            return;
        }

        // Each coordinate is formatted by Fmt.fmt with 3 as its second argument before it is
        // shown.
        String x = Fmt.fmt(referencePoint.x,3);
        String y =  Fmt.fmt(referencePoint.y,3);
        String z = Fmt.fmt(referencePoint.z,3);
        jTextFiledReferencePointX.setText(x);
        jTextFiledReferencePointY.setText(y);
        jTextFiledReferencePointZ.setText(z);
    }


    /**
     * Returns null if any of the three fields is empty, so callers must check for null before
     * using the point.
     */
    Point3d getReferencePoint() {
        String x = jTextFiledReferencePointX.getText();
        String y = jTextFiledReferencePointY.getText();
        String z = jTextFiledReferencePointZ.getText();
        if((x==null)||(x.length()==0)||
           (y==null)||(y.length()==0)||
           (z==null)||(z.length()==0)) {
            return null;
        }
        // The point is built in the order x, y, z from the fields with those names, whatever their
        // on-screen order.
        double xv = StringUtil.parseDouble(x);
        double yv = StringUtil.parseDouble(y);
        double zv = StringUtil.parseDouble(z);

        return new Point3d(xv,yv,zv);
    }

    /**
     * オフセット量（ｍ）
     */
    double getOffsetMeter() {
        // Checks the buttons from 0.0 down to -5.0 and returns the first selected one; e.g. with
        // the default selection the first four checks fail and -0.1 is returned.
        if(jRadioButtonOffsetMinus000000.isSelected()) {
            return 0.;
        }
        if(jRadioButtonOffsetMinus000010.isSelected()) {
            return -0.01;
        }
        if(jRadioButtonOffsetMinus000020.isSelected()) {
            return -0.02;
        }
        if(jRadioButtonOffsetMinus000050.isSelected()) {
            return  -0.05;
        }
        if(jRadioButtonOffsetMinus000100.isSelected()) {
            return -0.1;
        }
        if(jRadioButtonOffsetMinus000200.isSelected()) {
            return -0.2;
        }
        if(jRadioButtonOffsetMinus000500.isSelected()) {
            return -0.5;
        }
        if(jRadioButtonOffsetMinus001000.isSelected()) {
            return -1.0;
        }
        if(jRadioButtonOffsetMinus002000.isSelected()) {
            return -2.0;
        }
        if(jRadioButtonOffsetMinus005000.isSelected()) {
            return -5.0;
        }

        // Reached only when no button is selected; logs it and falls back to no offset.
        ErrorLog.println("TINTxtReadInCirclePanel::getOffsetMeter unknown");
        return 0.;
    }



    private void processInitSave() {
        // A null file, as from a cancelled dialog, saves nothing.
        File file = DialogInit.getFileSave(title, this);
        if(file!=null) {
            updateIni(false,file);
        }
    }

    private void processInitOpen() {
        // A null file leaves the current widget values unchanged.
        File file = DialogInit.getFileOpen(title, this);
        if(file!=null) {
            updateIni(true,file);
        }

    }
}
