/*
 * A modal Swing dialog that collects the X and Y coordinates of a reference point, a choice
 * between mathematical (east-west, north-south) and survey (north-south, east-west) axis order,
 * and a KML or KMZ path to save to. The constructor builds the layout in jbInit and then restores
 * the last values through updateIni, which reads and writes every field in a DialogInit store
 * named by the dialog title. Callers call initialize before showing the dialog and read isOK and
 * the getters after it closes. OK checks the input, writes the fields back to the store and
 * disposes the dialog. The button at the top copies the application's reference point at index 0
 * into the X and Y fields.
 */
package ixdefen.main.kml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Closing the window with the frame's close control leaves isOK at the false value that initialize
 * set, so the caller sees the same result as Cancel.
 */
class KMLSaveReferPointKml2Dialog extends JDialog
{
    private static final long serialVersionUID = 1;
    private AppMediator    appMediator;
    /**
     * This becomes true only after processOk passes its check. initialize and processCancel reset
     * it to false, so a reused dialog never reports an earlier OK.
     */
    private boolean isOK;
    private final JTextField jTextFieldCoordX = new JTextField();
    private final JTextField jTextFieldCoordY = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCoordMath = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JRadioButton jRadioButtonCoordMath = new JRadioButton();
    private final JRadioButton jRadioButtonCoordSurvey = new JRadioButton();
    private final ButtonGroup buttonGroupCoord = new ButtonGroup();
    private final JTextField jTextFieldSaveKml = new JTextField();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JButton jButtonCoordMath = new JButton("参照点をXYにセット");
    private final JPanel jPanelNorth = new JPanel();

    /**
     * Field values are read from the default settings file right after the layout is built, so a
     * new dialog opens with the values from the last valid OK. Exceptions thrown during layout are
     * printed rather than passed to the caller.
     */
    KMLSaveReferPointKml2Dialog(String title, AppMediator appMediator)
    {
        setTitle(title);
        this.appMediator = appMediator;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        updateIni(true, null);
    }


    private void jbInit() throws Exception
    {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                processOk();
            }
        }
        );
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                processCancel();
            }
        }
        );
        // The dialog is modal, so a caller's setVisible(true) waits until OK or Cancel disposes
        // it.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                processInitSave();
            }
        }
        );
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                processInitOpen();
            }
        }
        );
        // The grid has four rows, filled in the order the panels are added: the X/Y fields, the
        // axis-order radios, the empty spacer label, and the KML path panel.
        jPanelCenter.setLayout(new GridLayout(4, 1));
        jTextFieldCoordX.setText("0.0");
        jTextFieldCoordX.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelCoordMath.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標 X Y", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCoordMath.setLayout(new GridLayout(0, 2));
        jPanelCoordMath.add(jTextFieldCoordX);
        jPanelCenter.add(jPanelCoordMath);
        jTextFieldCoordY.setText("0.0");
        jPanelCoordMath.add(jTextFieldCoordY);
        jTextFieldCoordY.setHorizontalAlignment(SwingConstants.RIGHT);
        JPanel jPanelCoordRadio = new JPanel();
        jPanelCoordRadio.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標 X Y", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelCoordRadio);
        jPanelCoordRadio.setLayout(new GridLayout(0, 2));
        jPanelCoordRadio.add(jRadioButtonCoordMath);
        jRadioButtonCoordMath.setSelected(true);
        jRadioButtonCoordMath.setText("数学座標（東西・南北）");
        jRadioButtonCoordMath.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        }
        );
        buttonGroupCoord.add(jRadioButtonCoordMath);
        jRadioButtonCoordSurvey.setSelected(true);
        jPanelCoordRadio.add(jRadioButtonCoordSurvey);
        jRadioButtonCoordSurvey.setText("測量座標（南北・東西）");
        jRadioButtonCoordSurvey.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        }
        );
        // Survey was marked selected before it joined the group. Math already holds the group's
        // selection, so ButtonGroup.add clears survey, which makes math order the default until
        // saved settings load.
        buttonGroupCoord.add(jRadioButtonCoordSurvey);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelCenter.add(jLabelSpace0);
        JPanel jPanelSaveKml = new JPanel();
        jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するKMLファイル（拡張子は.kmlか.kmz)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveKml);
        jPanelSaveKml.setLayout(new BorderLayout());
        jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
        JButton jButtonSelectSaveKml = new JButton();
        jButtonSelectSaveKml.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                 // The path text field is handed to DialogSave together with the main frame, so
                 // the chooser can place the chosen path there.
                 DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
            }
        }
        );
        jButtonSelectSaveKml.setText("選択...");
        jPanelSaveKml.add(jButtonSelectSaveKml,  BorderLayout.EAST);
        getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DialogHelp.processHelp("KMLSaveReferPointKml2Dialog");
            }
        }
        );
        jPanelSouth.add(jButtonHelp);
        getContentPane().add(jPanelNorth, java.awt.BorderLayout.NORTH);
        jPanelNorth.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        jPanelNorth.add(jButtonCoordMath);
        jButtonCoordMath.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                processSetReferenceMath();
            }
        }
        );
    }


    /**
     * With isRead set, the settings file is loaded first and the values then flow into the
     * components. Otherwise the values flow out of the components and the file is saved
     * afterwards, so the load has to come before the field copies and the save after them. A null
     * file uses DialogInit's default location. A user-picked file is used by its absolute path,
     * with the land report passed along.
     */
    private void updateIni(boolean isRead, File file)
    {
        DialogInit init = new DialogInit(getTitle());
        if (isRead) {
            if (file == null) {
                init.readFile();
            }
            else {
                init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // Each key is used for both reading and writing, so changing a key string drops the value
        // saved earlier for that field.
        init.updateIni(jTextFieldCoordX, "jTextFieldCoordX", isRead);
        init.updateIni(jTextFieldCoordY, "jTextFieldCoordY", isRead);
        init.updateIni(jRadioButtonCoordMath, "jRadioButtonCoordMath", isRead);
        init.updateIni(jRadioButtonCoordSurvey, "jRadioButjRadioButtonCoordSurveytonCoordSurvey", isRead);
        init.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
        if (!isRead) {
            if (file == null) {
                init.saveFile();
            }
            else {
                init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else {
            // After a read, enabled states are refreshed to match the radio choice that was
            // loaded.
            updateEnabled();
        }
    }


    // 有効・無効を切り替える部品は現在ない
    private void updateEnabled()
    {
    }


    /**
     * Only the X text field is checked. A false result makes processOk return with the dialog
     * still open.
     */
    private boolean checkValid()
    {
        if (!(SwingUtil.checkString(getTitle(), "ポイントファイル(.sim .txt .csv)入力フォルダ", jTextFieldCoordX) )) {
            return false;
        }
        return true;
    }


    /**
     * This is called before each showing. It clears isOK so a reused dialog starts out not
     * confirmed, and keeps the field values from the last use or the settings file.
     */
    void initialize()
    {
        updateEnabled();
        isOK = false;
    }


    boolean isOK()
    {
        return isOK;
    }


    /**
     * The current text is parsed on each call, so the result is whatever the field holds when the
     * caller asks, not a value captured at OK.
     */
    double getCoordX()
    {
        return StringUtil.parseDouble(jTextFieldCoordX.getText());
    }


    double getCoordY()
    {
        return StringUtil.parseDouble(jTextFieldCoordY.getText());
    }


    /**
     * Both radios share buttonGroupCoord, so selecting one clears the other.
     */
    boolean isCoordMath()
    {
        return jRadioButtonCoordMath.isSelected();
    }

     boolean isCoordSurvey()
    {
        return jRadioButtonCoordSurvey.isSelected();
    }



    String getSaveKml()
    {
        return jTextFieldSaveKml.getText();
    }


    /**
     * The dialog is centred over landFrame and then clamped onto the screen. Example: a frame at
     * (100,100) sized 800x600 and a 400x300 dialog give (300,250). A frame at x=1100 would give
     * 1300, which is clamped on a 1280-wide screen to 1280-400=880. The dialog needs a size from
     * pack or setSize first, or a zero size is used.
     */
    void setLocationToCenter(JFrame landFrame)
    {
        Dimension dlgSize   = this.getSize();
        Dimension frmSize   = landFrame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point loc = landFrame.getLocation();
        loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
        loc.x = Math.max(0, Math.min(loc.x, screenSize.width  - this.getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
        this.setLocation(loc.x, loc.y);
    }


    /**
     * The x and y of the reference point at index 0 are written to the fields after formatting
     * with Fmt.fmt(value, 3). If that point is null, both fields reset to 0.0.
     */
    private void processSetReferenceMath()
    {
        Point3d refCoordMath = appMediator.getReferencePoint(0);
        if (refCoordMath == null) {
            jTextFieldCoordX.setText("0.0");
            jTextFieldCoordY.setText("0.0");
        } else {
            String numberFormatX = Fmt.fmt(refCoordMath.x, 3);
            String numberFormatY = Fmt.fmt(refCoordMath.y, 3);
            jTextFieldCoordX.setText(numberFormatX);
            jTextFieldCoordY.setText(numberFormatY);
        }
        // Math order is selected so the copied x and y are read in that axis order.
        jRadioButtonCoordMath.setSelected(true);
        jRadioButtonCoordSurvey.setSelected(false);
    }


    /**
     * Settings are saved to the default file only after a valid OK, and before isOK is set.
     * Disposing the dialog then releases the caller that is blocked in setVisible.
     */
    private void processOk()
    {
        if (!checkValid()) {
            return;
        }
        updateIni(false, null);
        isOK = true;
        dispose();
    }


    /**
     * Cancel leaves the stored settings untouched and reports not OK.
     */
    private void processCancel()
    {
        isOK = false;
        dispose();
    }


    /**
     * The current fields are written to a file the user picks. A null file does nothing.
     */
    private void processInitSave()
    {
        File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
        return;
    }


    /**
     * Fields are loaded from a file the user picks. The default settings file stays as it was
     * until the next valid OK.
     */
    private void processInitOpen()
    {
        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            updateIni(true, file);
        }
        return;
    }
    
}
