package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.swing.CopyPaste;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMElemPanel extends JPanel {
    public static final String PANEL_TITLE = "\u8981\u7d20";

    public static final String MESSAGE_CHANGE_CLASS_CODE = "\u5206\u985e\u30b3\u30fc\u30c9\u306e\u5909\u66f4";
    public static final String MESSAGE_CHANGE_FIGURE_KIND = "\u56f3\u5f62\u533a\u5206\u306e\u5909\u66f4";
    public static final String MESSAGE_CHANGE_HIDDEN_KIND = "\u9593\u65ad\u533a\u5206\u306e\u5909\u66f4";
    public static final String MESSAGE_CHANGE_POINT_DIRECTION = "\u70b9\u3092\u65b9\u5411\u306b\u5909\u66f4";
    public static final String MESSAGE_CHANGE_POLYLINE_DIRECTION = "\u7dda\u3092\u65b9\u5411\u306b\u5909\u66f4";

    private static final long serialVersionUID = 1L;
    private AppMediator appMediator;
    private DMElem selectedElem;

    private final JComboBox jComboBoxHiddenKind = new JComboBox();
    private final JLabel jLabelRecordType = new JLabel();
    private final JTextField jTextFieldRecordType = new JTextField();
    private final JLabel jLabelClassCode = new JLabel();
    private final JTextField jTextFieldClassCode = new JTextField();
    private final JPanel jPanelRecordType = new JPanel();
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final JPanel jPanelClassCode = new JPanel();
    private final BorderLayout borderLayout10 = new BorderLayout();
    private final JPanel jPanelCenterCenter = new JPanel();
    private final JPanel jPanelFigureKind = new JPanel();
    private final JLabel jLabelFigureKind = new JLabel();
    private final BorderLayout bl_jPanelFigureKind = new BorderLayout();
    private final JLabel jLabelHiddenKind = new JLabel();
    private final BorderLayout borderLayout2 = new BorderLayout();
    private final JPanel jPanelHiddenKind = new JPanel();
    private final JTextField jTextFieldRecogNumber = new JTextField();
    private final BorderLayout borderLayout8 = new BorderLayout();
    private final JLabel jLabelRecogNumber = new JLabel();
    private final JPanel jPanelRecogNumber = new JPanel();
    private final JTextField jTextFieldLayerLevel = new JTextField();
    private final BorderLayout borderLayout9 = new BorderLayout();
    private final JLabel jLabelLayerLevel = new JLabel();
    private final JPanel jPanelLayerLevel = new JPanel();
    private final BorderLayout bl_jPanelRealDataKind = new BorderLayout();
    private final JLabel jLabelRealDataKind = new JLabel();
    private final JPanel jPanelRealDataKind = new JPanel();
    private final JTextField jTextFieldPreciseKind = new JTextField();
    private final JLabel jLabelPreciseKind = new JLabel();
    private final JPanel jPanelPreciseKind = new JPanel();
    private final BorderLayout borderLayout12 = new BorderLayout();
    private final JTextField jTextFieldAnnotationKind = new JTextField();
    private final JLabel jLabelAnnotationKind = new JLabel();
    private final JPanel jPanelAnnotationKind = new JPanel();
    private final BorderLayout borderLayout13 = new BorderLayout();
    private final JTextField jTextFieldShiftKind = new JTextField();
    private final JLabel jLabelShiftKind = new JLabel();
    private final JPanel jPanelShiftKind = new JPanel();
    private final BorderLayout borderLayout14 = new BorderLayout();
    private final JButton jButtonClassCode = new JButton();
    private final JButton jButtonFigureKind = new JButton();
    private final JButton jButtonHiddenKind = new JButton();
    private final JTextField jTextFieldRealDataKind = new JTextField();
    private final JTextField jTextFieldClassName = new JTextField();
    private final BorderLayout borderLayout15 = new BorderLayout();
    private final JLabel jLabelClassName = new JLabel();
    private final JPanel jPanelClassName = new JPanel();
    private final JButton jButtonClearHidden = new JButton();
    private final BorderLayout borderLayout16 = new BorderLayout();
    private final JLabel jLabelRegionClass = new JLabel();
    private final JPanel jPanelRegionClass = new JPanel();
    private final JTextField jTextFieldRegionClass = new JTextField();
    private final BorderLayout borderLayout17 = new BorderLayout();
    private final JLabel jLabelInfoClass = new JLabel();
    private final JPanel jPanelInfoClass = new JPanel();
    private final JTextField jTextFieldInfoClass = new JTextField();
    private final BorderLayout borderLayout18 = new BorderLayout();
    private final JLabel jLabelDateGet = new JLabel();
    private final JPanel jPanelDateGet = new JPanel();
    private final JTextField jTextFieldDateGet = new JTextField();
    private final BorderLayout borderLayout19 = new BorderLayout();
    private final JLabel jLabelDateUpdate = new JLabel();
    private final JPanel jPanelDateUpdate = new JPanel();
    private final JTextField jTextFieldDateUpdate = new JTextField();
    private final BorderLayout borderLayout110 = new BorderLayout();
    private final JLabel jLabelDateDelete = new JLabel();
    private final JPanel jPanelDateDelete = new JPanel();
    private final JTextField jTextFieldDateDelete = new JTextField();
    private final GridLayout gl_jPanelCenterCenter = new GridLayout();
    private final JButton jButtonRotateL90 = new JButton();
    private final JButton jButtonRotateR90 = new JButton();
    private final JButton jButtonRotateL10 = new JButton();
    private final JButton jButtonRotateR10 = new JButton();
    private final JButton jButtonRotateL05 = new JButton();
    private final JButton jButtonRotateR05 = new JButton();
    private final JButton jButtonRotateL01 = new JButton();
    private final JButton jButtonRotateR01 = new JButton();
    private final JButton jButtonFigure99 = new JButton();
    private final JButton jButtonPointToDirection = new JButton();
    private final JButton jButtonPolylineToDirection = new JButton();
    private final JPanel jPanelRotate = new JPanel();
    private final GridLayout gridLayout2 = new GridLayout();
    private final JButton jButtonAnnotationEdit = new JButton();
    private final JTextField jTextFieldFigureKind = new JTextField();
    private final JButton jButtonDateGet = new JButton();
    private final JTextField jTextFieldAttributeClassification = new JTextField();
    private final JTextField jTextFieldAttributeDataFormat = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonHelp = new JButton("\u30d8\u30eb\u30d7");
    private final JButton jButtonRealDataKind = new JButton();
    private final JPanel jPanelFreeSpace = new JPanel();
    private final JLabel jLabelFreeSpace = new JLabel();
    private final JTextField jTextFieldFreeSpace = new JTextField();

    public DMElemPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initComboBox();

        //キーの種類によって表示する項目とボタンを変える
        switch (AppOpt.getOptKeyType()) {
        case 9:
            break;
        case 11:
            jPanelCenterCenter.remove(jPanelRegionClass);
            jPanelCenterCenter.remove(jPanelInfoClass);
            jPanelCenterCenter.remove(jPanelDateUpdate);
            jPanelCenterCenter.remove(jPanelDateDelete);
            break;
        default:
            jPanelClassCode.remove(jButtonClassCode);
            jPanelFigureKind.remove(jButtonFigureKind);
            jPanelRealDataKind.remove(jButtonRealDataKind);
            jPanelHiddenKind.remove(jButtonHiddenKind);
            jPanelDateGet.remove(jButtonDateGet);

            remove(jButtonAnnotationEdit);
            remove(jButtonClearHidden);
            remove(jButtonFigure99);
            remove(jButtonPointToDirection);
            remove(jButtonPolylineToDirection);
            remove(jPanelRotate);
            break;
        }
    }

    private void jbInit() throws Exception {
        setMinimumSize(new Dimension(200, 532));
        setPreferredSize(new Dimension(947, 870));
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        final JPanel panel = new JPanel();
        add(panel);
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(jPanelCenter, BorderLayout.CENTER);
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
        jPanelCenterCenter.setBorder(new TitledBorder(null, "\u8981\u7d20", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.setLayout(gl_jPanelCenterCenter);
        jLabelRecordType.setText("\u30ec\u30b3\u30fc\u30c9\u30bf\u30a4\u30d7");
        jPanelRecordType.setBorder(BorderFactory.createEtchedBorder());
        jPanelRecordType.setLayout(borderLayout7);
        jPanelClassCode.setBorder(BorderFactory.createEtchedBorder());
        jPanelClassCode.setLayout(borderLayout10);
        jLabelClassCode.setText("\u5206\u985e\u30b3\u30fc\u30c9");
        jPanelFigureKind.setBorder(BorderFactory.createEtchedBorder());
        jPanelFigureKind.setLayout(bl_jPanelFigureKind);
        jLabelFigureKind.setText("\u56f3\u5f62\u533a\u5206");
        jLabelHiddenKind.setText("\u9593\u65ad\u533a\u5206");
        jPanelHiddenKind.setLayout(borderLayout2);
        jPanelHiddenKind.setBorder(BorderFactory.createEtchedBorder());
        jTextFieldRecordType.setBackground(Color.lightGray);
        jTextFieldRecordType.setEditable(false);
        jTextFieldRecogNumber.setEditable(false);
        jTextFieldRecogNumber.setBackground(Color.lightGray);
        jLabelRecogNumber.setText("\u8981\u7d20\u8b58\u5225\u756a\u53f7");
        jPanelRecogNumber.setLayout(borderLayout8);
        jPanelRecogNumber.setBorder(BorderFactory.createEtchedBorder());
        jTextFieldLayerLevel.setEditable(false);
        jTextFieldLayerLevel.setBackground(Color.lightGray);
        jLabelLayerLevel.setText("\u968e\u5c64\u30ec\u30d9\u30eb");
        jPanelLayerLevel.setLayout(borderLayout9);
        jPanelLayerLevel.setBorder(BorderFactory.createEtchedBorder());
        jLabelRealDataKind.setText("\u5b9f\u30c7\u30fc\u30bf\u533a\u5206");
        jPanelRealDataKind.setLayout(bl_jPanelRealDataKind);
        jPanelRealDataKind.setBorder(BorderFactory.createEtchedBorder());
        jTextFieldPreciseKind.setEditable(false);
        jTextFieldPreciseKind.setBackground(Color.lightGray);
        jLabelPreciseKind.setText("\u7cbe\u5ea6\u533a\u5206");
        jPanelPreciseKind.setLayout(borderLayout12);
        jPanelPreciseKind.setBorder(BorderFactory.createEtchedBorder());
        jTextFieldAnnotationKind.setEditable(false);
        jTextFieldAnnotationKind.setBackground(Color.lightGray);
        jLabelAnnotationKind.setText("\u6ce8\u8a18\u533a\u5206");
        jPanelAnnotationKind.setLayout(borderLayout13);
        jPanelAnnotationKind.setBorder(BorderFactory.createEtchedBorder());
        jTextFieldShiftKind.setEditable(false);
        jTextFieldShiftKind.setBackground(Color.lightGray);
        jLabelShiftKind.setText("\u8ee2\u4f4d\u533a\u5206");
        jPanelShiftKind.setLayout(borderLayout14);
        jPanelShiftKind.setBorder(BorderFactory.createEtchedBorder());
        jComboBoxHiddenKind.setMaximumRowCount(10);
        jButtonClassCode.setEnabled(false);
        jButtonClassCode.setMinimumSize(new Dimension(59, 21));
        jButtonClassCode.setPreferredSize(new Dimension(59, 21));
        jButtonClassCode.setText("\u5909\u66f4");
        jButtonClassCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonClassCode_actionPerformed(e);
            }
        });
        jTextFieldClassCode.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                jTextFieldClassCode_mouseReleased(e);
            }
        });
        jButtonFigureKind.setEnabled(false);
        jButtonFigureKind.setMinimumSize(new Dimension(59, 21));
        jButtonFigureKind.setPreferredSize(new Dimension(59, 21));
        jButtonFigureKind.setText("\u5909\u66f4");
        jButtonFigureKind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonFigureKind_actionPerformed(e);
            }
        });
        jButtonHiddenKind.setEnabled(false);
        jButtonHiddenKind.setMinimumSize(new Dimension(59, 21));
        jButtonHiddenKind.setPreferredSize(new Dimension(59, 21));
        jButtonHiddenKind.setText("\u5909\u66f4");
        jButtonHiddenKind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonHiddenKind_actionPerformed(e);
            }
        });
        jTextFieldRealDataKind.setBackground(Color.WHITE);
        jTextFieldClassCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldClassCode_actionPerformed(e);
            }
        });
        jTextFieldClassName.setEditable(false);
        jTextFieldClassName.setBackground(Color.lightGray);
        jLabelClassName.setText("(\u540d\u79f0)");
        jPanelClassName.setLayout(borderLayout15);
        jPanelClassName.setBorder(BorderFactory.createEtchedBorder());
        jLabelRegionClass.setText("\u5730\u57df\u5206\u985e");
        jPanelRegionClass.setBorder(BorderFactory.createEtchedBorder());
        jPanelRegionClass.setLayout(borderLayout16);
        jTextFieldRegionClass.setEditable(false);
        jTextFieldRegionClass.setBackground(Color.lightGray);
        jLabelInfoClass.setText("\u60c5\u5831\u5206\u985e");
        jPanelInfoClass.setBorder(BorderFactory.createEtchedBorder());
        jPanelInfoClass.setLayout(borderLayout17);
        jTextFieldInfoClass.setEditable(false);
        jTextFieldInfoClass.setBackground(Color.lightGray);
        jLabelDateGet.setText("\u53d6\u5f97\u5e74\u6708");
        jPanelDateGet.setBorder(BorderFactory.createEtchedBorder());
        jPanelDateGet.setLayout(borderLayout18);
        jTextFieldDateGet.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                jTextFieldDateGet_mouseReleased(e);
            }
        });
        jTextFieldDateGet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldDateGet_actionPerformed(e);
            }
        });
        jLabelDateUpdate.setText("\u66f4\u65b0\u306e\u53d6\u5f97\u5e74\u6708");
        jPanelDateUpdate.setBorder(BorderFactory.createEtchedBorder());
        jPanelDateUpdate.setLayout(borderLayout19);
        jTextFieldDateUpdate.setEditable(false);
        jTextFieldDateUpdate.setBackground(Color.lightGray);
        jLabelDateDelete.setText("\u6d88\u53bb\u5e74\u6708");
        jPanelDateDelete.setBorder(BorderFactory.createEtchedBorder());
        jPanelDateDelete.setLayout(borderLayout110);
        jTextFieldDateDelete.setEditable(false);
        jTextFieldDateDelete.setBackground(Color.lightGray);
        gl_jPanelCenterCenter.setRows(19);
        jTextFieldFigureKind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldFigureKind_actionPerformed(e);
            }
        });
        jTextFieldFigureKind.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                jTextFieldFigureKind_mouseReleased(e);
            }
        });
        jButtonDateGet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonDateGet_actionPerformed(e);
            }
        });
        jButtonDateGet.setText("\u5909\u66f4");
        jButtonDateGet.setPreferredSize(new Dimension(59, 21));
        jButtonDateGet.setMinimumSize(new Dimension(59, 21));
        jButtonDateGet.setEnabled(false);
        jPanelFigureKind.add(jLabelFigureKind, BorderLayout.WEST);
        jPanelFigureKind.add(jButtonFigureKind, BorderLayout.EAST);
        jPanelFigureKind.add(jTextFieldFigureKind, BorderLayout.CENTER);
        jPanelClassCode.add(jLabelClassCode, BorderLayout.WEST);
        jPanelClassCode.add(jTextFieldClassCode, BorderLayout.CENTER);
        jPanelClassCode.add(jButtonClassCode, BorderLayout.EAST);
        jPanelRecogNumber.add(jLabelRecogNumber, BorderLayout.WEST);
        jPanelRecogNumber.add(jTextFieldRecogNumber, BorderLayout.CENTER);
        jPanelRegionClass.add(jLabelRegionClass, BorderLayout.WEST);
        jPanelRegionClass.add(jTextFieldRegionClass, BorderLayout.CENTER);
        jPanelInfoClass.add(jLabelInfoClass, BorderLayout.WEST);
        jPanelInfoClass.add(jTextFieldInfoClass, BorderLayout.CENTER);
        jPanelRecordType.add(jLabelRecordType, BorderLayout.WEST);
        jPanelRecordType.add(jTextFieldRecordType, BorderLayout.CENTER);
        jPanelHiddenKind.add(jLabelHiddenKind, BorderLayout.WEST);
        jPanelHiddenKind.add(jComboBoxHiddenKind, BorderLayout.CENTER);
        jPanelHiddenKind.add(jButtonHiddenKind, BorderLayout.EAST);
        jPanelClassName.add(jLabelClassName, BorderLayout.WEST);
        jPanelClassName.add(jTextFieldClassName, BorderLayout.CENTER);
        jPanelDateGet.add(jLabelDateGet, BorderLayout.WEST);
        jPanelDateGet.add(jTextFieldDateGet, BorderLayout.CENTER);
        jPanelDateGet.add(jButtonDateGet, BorderLayout.EAST);
        jPanelDateUpdate.add(jLabelDateUpdate, BorderLayout.WEST);
        jPanelDateUpdate.add(jTextFieldDateUpdate, BorderLayout.CENTER);
        jPanelDateDelete.add(jLabelDateDelete, BorderLayout.WEST);
        jPanelDateDelete.add(jTextFieldDateDelete, BorderLayout.CENTER);
        jPanelLayerLevel.add(jLabelLayerLevel, BorderLayout.WEST);
        jPanelLayerLevel.add(jTextFieldLayerLevel, BorderLayout.CENTER);
        jPanelRealDataKind.add(jLabelRealDataKind, BorderLayout.WEST);
        jPanelRealDataKind.add(jTextFieldRealDataKind, BorderLayout.CENTER);
        jPanelPreciseKind.add(jLabelPreciseKind, BorderLayout.WEST);
        jPanelPreciseKind.add(jTextFieldPreciseKind, BorderLayout.CENTER);
        jPanelAnnotationKind.add(jLabelAnnotationKind, BorderLayout.WEST);
        jPanelAnnotationKind.add(jTextFieldAnnotationKind, BorderLayout.CENTER);
        jPanelShiftKind.add(jLabelShiftKind, BorderLayout.WEST);
        jPanelShiftKind.add(jTextFieldShiftKind, BorderLayout.CENTER);
        jPanelCenterCenter.add(jPanelRecordType, null);
        jPanelCenterCenter.add(jPanelClassCode, null);
        jPanelCenterCenter.add(jPanelClassName, null);
        jPanelCenterCenter.add(jPanelRegionClass, null);
        jPanelCenterCenter.add(jPanelInfoClass, null);
        jPanelCenterCenter.add(jPanelRecogNumber, null);
        jPanelCenterCenter.add(jPanelLayerLevel, null);
        jPanelCenterCenter.add(jPanelFigureKind, null);
        jPanelCenterCenter.add(jPanelRealDataKind, null);
        jButtonRealDataKind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeRealDataKind();
            }
        });
        jButtonRealDataKind.setText("\u5909\u66f4");
        jButtonRealDataKind.setPreferredSize(new Dimension(59, 21));
        jButtonRealDataKind.setMinimumSize(new Dimension(59, 21));
        jButtonRealDataKind.setEnabled(false);
        jPanelRealDataKind.add(jButtonRealDataKind, BorderLayout.EAST);
        jPanelCenterCenter.add(jPanelPreciseKind, null);
        jPanelCenterCenter.add(jPanelAnnotationKind, null);
        jPanelCenterCenter.add(jPanelShiftKind, null);
        jPanelCenterCenter.add(jPanelHiddenKind, null);

        final JPanel panel_1 = new JPanel();
        panel_1.setBorder(BorderFactory.createEtchedBorder());
        jPanelCenterCenter.add(panel_1);
        panel_1.setLayout(new BorderLayout());

        final JLabel label = new JLabel();
        label.setText("\u5c5e\u6027\u533a\u5206");
        panel_1.add(label, BorderLayout.WEST);

        jTextFieldAttributeClassification.setEditable(false);
        jTextFieldAttributeClassification.setBackground(Color.LIGHT_GRAY);
        panel_1.add(jTextFieldAttributeClassification, BorderLayout.CENTER);

        final JPanel panel_2 = new JPanel();
        panel_2.setBorder(BorderFactory.createEtchedBorder());
        jPanelCenterCenter.add(panel_2);
        panel_2.setLayout(new BorderLayout());

        final JLabel label_1 = new JLabel();
        label_1.setText("\u5c5e\u6027\u30c7\u30fc\u30bf\u306e\u66f8\u5f0f");
        panel_2.add(label_1, BorderLayout.WEST);

        jTextFieldAttributeDataFormat.setEditable(false);
        jTextFieldAttributeDataFormat.setBackground(Color.LIGHT_GRAY);
        panel_2.add(jTextFieldAttributeDataFormat, BorderLayout.CENTER);
        jPanelCenterCenter.add(jPanelDateGet, null);
        jPanelCenterCenter.add(jPanelDateUpdate, null);
        jPanelCenterCenter.add(jPanelDateDelete, null);

        jPanelFreeSpace.setBorder(BorderFactory.createEtchedBorder());
        jPanelCenterCenter.add(jPanelFreeSpace);
        jPanelFreeSpace.setLayout(new BorderLayout());

        jLabelFreeSpace.setText("\u7a7a\u304d\u9818\u57df");
        jPanelFreeSpace.add(jLabelFreeSpace, BorderLayout.WEST);

        jTextFieldFreeSpace.setEditable(false);
        jTextFieldFreeSpace.setBackground(Color.LIGHT_GRAY);
        jPanelFreeSpace.add(jTextFieldFreeSpace, BorderLayout.CENTER);

        final JPanel panel_lower = new JPanel();
        jPanelCenter.add(panel_lower, BorderLayout.SOUTH);
        panel_lower.setLayout(new BorderLayout(0, 0));
        final JPanel panel_3 = new JPanel();
        panel_3.setBorder(new TitledBorder(null, "\u51e6\u7406", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel_lower.add(panel_3, BorderLayout.CENTER);
        panel_3.setLayout(new GridLayout(5, 0, 0, 0));
        jButtonAnnotationEdit.setHorizontalAlignment(SwingConstants.LEFT);
        panel_3.add(jButtonAnnotationEdit);
        jButtonAnnotationEdit.setEnabled(false);
        jButtonAnnotationEdit.setText("\u6ce8\u8a18\u7de8\u96c6");
        panel_3.add(jButtonClearHidden);
        jButtonClearHidden.setEnabled(false);
        jButtonClearHidden.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonClearHidden.setText("\u9593\u65ad\u533a\u5206\u3092\uff10\u306b\u3059\u308b");
        panel_3.add(jButtonFigure99);
        jButtonFigure99.setEnabled(false);
        jButtonFigure99.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFigure99.setText("\u56f3\u5f62\u533a\u5206\u3092\u8868\u73fe\u88dc\u52a9\u30c7\u30fc\u30bf\u0028\u0039\u0039\u0029");
        panel_3.add(jButtonPointToDirection);
        jButtonPointToDirection.setEnabled(false);
        jButtonPointToDirection.setToolTipText("");
        jButtonPointToDirection.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonPointToDirection.setText("\u70b9\u0028\u0045\u0035\u0029\u3092\u65b9\u5411\u0028\u0045\u0036\u0029\u306b\u5909\u63db\u3059\u308b");
        panel_3.add(jButtonPolylineToDirection);
        jButtonPolylineToDirection.setEnabled(false);
        jButtonPolylineToDirection.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonPolylineToDirection.setText("\u7dda\u0028\u0045\u0032\u0029\u3092\u65b9\u5411\u0028\u0045\u0036\u0029\u306b\u5909\u63db\u3059\u308b");
        jButtonRotateL90.setEnabled(false);
        jButtonRotateL90.setText("\u5de6\u0039\u0030\u5ea6");
        jButtonRotateL90.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateL90_actionPerformed(e);
            }
        });
        jButtonRotateR90.setEnabled(false);
        jButtonRotateR90.setText("\u53f3\u0039\u0030\u5ea6");
        jButtonRotateR90.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateR90_actionPerformed(e);
            }
        });
        jButtonRotateL05.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateL05_actionPerformed(e);
            }
        });
        jButtonRotateL05.setText("\u5de6 \u0035\u5ea6");
        jButtonRotateL05.setEnabled(false);
        jButtonRotateL01.setEnabled(false);
        jButtonRotateL01.setText("\u5de6 \u0031\u5ea6");
        jButtonRotateL01.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateL01_actionPerformed(e);
            }
        });
        jButtonRotateR05.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateR05_actionPerformed(e);
            }
        });
        jButtonRotateR05.setText("\u53f3 \u0035\u5ea6");
        jButtonRotateR05.setEnabled(false);
        panel_lower.add(jPanelRotate, BorderLayout.SOUTH);
        jPanelRotate.setBorder(new TitledBorder(null, "\u65b9\u5411\u0028\u0045\u0036\u0029\u306e\u56de\u8ee2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelRotate.setEnabled(false);
        jPanelRotate.setLayout(gridLayout2);
        jButtonRotateR01.setEnabled(false);
        jButtonRotateR01.setText("\u53f3 \u0031\u5ea6");
        jButtonRotateR01.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateR01_actionPerformed(e);
            }
        });
        gridLayout2.setColumns(2);
        gridLayout2.setRows(4);
        jButtonRotateL10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateL10_actionPerformed(e);
            }
        });
        jButtonRotateL10.setText("\u5de6\u0031\u0030\u5ea6");
        jButtonRotateL10.setEnabled(false);
        jButtonRotateR10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonRotateR10_actionPerformed(e);
            }
        });
        jButtonRotateR10.setText("\u53f3\u0031\u0030\u5ea6");
        jButtonRotateR10.setEnabled(false);
        jPanelRotate.add(jButtonRotateL90, null);
        jPanelRotate.add(jButtonRotateR90, null);
        jPanelRotate.add(jButtonRotateL10, null);
        jPanelRotate.add(jButtonRotateR10, null);
        jPanelRotate.add(jButtonRotateL05, null);
        jPanelRotate.add(jButtonRotateR05, null);
        jPanelRotate.add(jButtonRotateL01, null);
        jPanelRotate.add(jButtonRotateR01, null);
        ((FlowLayout) jPanelSouth.getLayout()).setAlignment(FlowLayout.LEFT);
        panel.add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("DMElemPanel");
            }
        });
        jPanelSouth.add(jButtonHelp);
        jButtonPolylineToDirection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPolylineToDirection_actionPerformed(e);
            }
        });
        jButtonPointToDirection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPointToDirection_actionPerformed(e);
            }
        });
        jButtonFigure99.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonFigure99_actionPerformed(e);
            }
        });
        jButtonClearHidden.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonClearHidden_actionPerformed(e);
            }
        });
        jButtonAnnotationEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonAnnotationEdit_actionPerformed(e);
            }
        });
    }

    public void initComboBox() {
        if (jComboBoxHiddenKind.getItemCount() > 0) {
            jComboBoxHiddenKind.removeAllItems();
        }
        jComboBoxHiddenKind.addItem("0.\u9593\u65ad\u3057\u306a\u3044");
        jComboBoxHiddenKind.addItem("1.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("2.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("3.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("4.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("5.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("6.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("7.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("8.\u9593\u65ad\u3059\u308b");
        jComboBoxHiddenKind.addItem("9.\u9593\u65ad\u3059\u308b");
    }

    public void setAppMediator(final AppMediator med) {
        appMediator = med;
    }

    public void setSelectedObject(Object targetObject) {
        if (targetObject != null) {
            if (targetObject instanceof DMElem) {
                selectedElem = (DMElem)targetObject;
                initializeElemInfo();
                return;
            }
        }
        if (selectedElem != null) {
            selectedElem = null;
            initializeElemInfo();
        }
    }

    public void initializeElemInfo() {

        if (selectedElem != null && !selectedElem.isDeleted() && !selectedElem.isVectorMapped()) {

            jButtonClassCode.setEnabled(true);
            jButtonFigureKind.setEnabled(true);
            jButtonRealDataKind.setEnabled(true);
            jButtonHiddenKind.setEnabled(true);
            jButtonDateGet.setEnabled(true);

            final int recordType = selectedElem.getRecordType();
            switch (recordType) {
            case '\u0001':
                jTextFieldRecordType.setText("E1.\u9762");
                break;
            case '\u0002':
                jTextFieldRecordType.setText("E2.\u7dda");
                break;
            case '\u0003':
                jTextFieldRecordType.setText("E3.\u5186");
                break;
            case '\u0004':
                jTextFieldRecordType.setText("E4.\u5186\u5f27");
                break;
            case '\u0005':
                jTextFieldRecordType.setText("E5.\u70b9");
                break;
            case '\u0006':
                jTextFieldRecordType.setText("E6.\u65b9\u5411");
                break;
            case '\u0007':
                jTextFieldRecordType.setText("E7.\u6ce8\u8a18");
                break;
            case '\b':
                jTextFieldRecordType.setText("E8.\u5c5e\u6027");
                break;
            default:
                appMediator.showWarningDialog(PANEL_TITLE, "\u9078\u629e\u3055\u308c\u305f\u8981\u7d20\u306e\u30ec\u30b3\u30fc\u30c9\u30bf\u30a4\u30d7\u306e\u5024\u304c" + recordType
                        + "\u3067\u3059");
                jTextFieldRecordType.setText("");
                break;
            }

            final int classCode = selectedElem.getClassCode();
            jTextFieldClassCode.setText("" + classCode);
            jTextFieldClassName.setText(DMInfo.getCodeName(selectedElem));

            jTextFieldRecogNumber.setText(selectedElem.getRecogNumber());

            jTextFieldLayerLevel.setText(selectedElem.getLayerLevelString());

            final int realDataKindInt = selectedElem.getRealDataKindInt();
            switch (realDataKindInt) {
            case '\u0000':
                jTextFieldRealDataKind.setText("0.\u5b9f\u30c7\u30fc\u30bf\u306a\u3057\uff08\u5730\u5f62\u8868\u9762\u306e\u9ad8\u3055\u3092\u8a08\u6e2c\u3057\u305f\u3082\u306e\uff09");
                break;
            case '\u0001':
                jTextFieldRealDataKind.setText("1.\u5b9f\u30c7\u30fc\u30bf\u306a\u3057\uff08\u4eba\u5de5\u69cb\u9020\u7269\u7b49\u306e\u5730\u5f62\u8868\u9762\u4ee5\u5916\u306e\u9ad8\u3055\u3092\u8a08\u6e2c\u3057\u305f\u3082\u306e\uff09");
                break;
            case '\u0002':
                jTextFieldRealDataKind.setText("2.\u4e8c\u6b21\u5143\u5ea7\u6a19\u30ec\u30b3\u30fc\u30c9");
                break;
            case '\u0003':
                jTextFieldRealDataKind.setText("3.\u4e09\u6b21\u5143\u5ea7\u6a19\u30ec\u30b3\u30fc\u30c9\uff08\u5730\u5f62\u8868\u9762\u306e\u9ad8\u3055\u3092\u8a08\u6e2c\u3057\u305f\u3082\u306e\uff09");
                break;
            case '\u0004':
                jTextFieldRealDataKind.setText("4.\u6ce8\u8a18\u30ec\u30b3\u30fc\u30c9");
                break;
            case '\u0005':
                jTextFieldRealDataKind.setText("5.\u5c5e\u6027\u30ec\u30b3\u30fc\u30c9");
                break;
            case '\u0006':
                jTextFieldRealDataKind.setText("6.\u4e09\u6b21\u5143\u5ea7\u6a19\u30ec\u30b3\u30fc\u30c9\uff08\u4eba\u5de5\u69cb\u9020\u7269\u7b49\u306e\u5730\u5f62\u8868\u9762\u4ee5\u5916\u306e\u9ad8\u3055\u3092\u8a08\u6e2c\u3057\u305f\u3082\u306e\uff09");
                break;
            default:
                appMediator.showWarningDialog(PANEL_TITLE, "\u9078\u629e\u3055\u308c\u305f\u8981\u7d20\u306e\u5b9f\u30c7\u30fc\u30bf\u533a\u5206\u306e\u5024\u304c" + realDataKindInt + "\u3067\u3059");
                jTextFieldRealDataKind.setText(realDataKindInt + ".");
                break;
            }

            jTextFieldPreciseKind.setText(selectedElem.getPreciseKind());

            jTextFieldAnnotationKind.setText(selectedElem.getAnnotationKindString());

            jTextFieldShiftKind.setText(selectedElem.getShiftKindString());

            final int hiddenKind = selectedElem.getHiddenKind();
            jComboBoxHiddenKind.setSelectedIndex(hiddenKind);

            if (selectedElem instanceof DMAnnotation) {
                jButtonAnnotationEdit.setEnabled(true);
            } else {
                jButtonAnnotationEdit.setEnabled(false);
            }

            if (hiddenKind == 0) {
                jButtonClearHidden.setEnabled(false);
            } else {
                jButtonClearHidden.setEnabled(true);
            }

            //図形区分99への変更は線のみ
            final int figureKind = selectedElem.getFigureKind();
            if (figureKind != 99) {
                if (selectedElem instanceof DMPolyline) {
                    jButtonFigure99.setEnabled(true);
                } else {
                    jButtonFigure99.setEnabled(false);
                }
            } else {
                jButtonFigure99.setEnabled(false);
            }

            if (selectedElem instanceof DMPoint) {
                jButtonPointToDirection.setEnabled(true);
            } else {
                jButtonPointToDirection.setEnabled(false);
            }

            //方向に変換できるのは2点の線のみ
            if (selectedElem instanceof DMPolyline) {
                final DMPolyline polyline = (DMPolyline)selectedElem;
                final int count = polyline.getCount();
                if (count == 2) {
                    jButtonPolylineToDirection.setEnabled(true);
                } else {
                    jButtonPolylineToDirection.setEnabled(false);
                }
            } else {
                jButtonPolylineToDirection.setEnabled(false);
            }

            //回転は方向(E6)のみ
            if (selectedElem.getRecordType() == 6) {
                jPanelRotate.setEnabled(true);
                jButtonRotateL90.setEnabled(true);
                jButtonRotateR90.setEnabled(true);
                jButtonRotateL10.setEnabled(true);
                jButtonRotateR10.setEnabled(true);
                jButtonRotateL05.setEnabled(true);
                jButtonRotateR05.setEnabled(true);
                jButtonRotateL01.setEnabled(true);
                jButtonRotateR01.setEnabled(true);
            } else {
                jPanelRotate.setEnabled(false);
                jButtonRotateL90.setEnabled(false);
                jButtonRotateR90.setEnabled(false);
                jButtonRotateL10.setEnabled(false);
                jButtonRotateR10.setEnabled(false);
                jButtonRotateL05.setEnabled(false);
                jButtonRotateR05.setEnabled(false);
                jButtonRotateL01.setEnabled(false);
                jButtonRotateR01.setEnabled(false);
            }

            jTextFieldAttributeClassification.setText(selectedElem.getAttributeClassification());

            jTextFieldAttributeDataFormat.setText(selectedElem.getAttributeDataFormat());

            jTextFieldDateGet.setText(selectedElem.getDateGet());

            //拡張DMから読み込んだ場合のみ表示する項目
            boolean isFromExtendDm = false;
            final DMData dmData = selectedElem.getDmData();
            if (dmData != null) {
                if (dmData.isFromExtendDm()) {
                    isFromExtendDm = true;

                    jTextFieldRegionClass.setText(selectedElem.getRegionClass());

                    jTextFieldInfoClass.setText(selectedElem.getInfoClass());

                    jTextFieldDateUpdate.setText(selectedElem.getDateUpdate());

                    jTextFieldDateDelete.setText(selectedElem.getDateDelete());

                    jTextFieldFreeSpace.setText(selectedElem.getFreeSpace());
                }
            }
            if (!isFromExtendDm) {
                jTextFieldRegionClass.setText("");
                jTextFieldInfoClass.setText("");
                jTextFieldDateUpdate.setText("");
                jTextFieldDateDelete.setText("");
                jTextFieldFreeSpace.setText("");
            }
            jLabelRegionClass.setEnabled(isFromExtendDm);
            jLabelInfoClass.setEnabled(isFromExtendDm);
            jLabelDateUpdate.setEnabled(isFromExtendDm);
            jLabelDateDelete.setEnabled(isFromExtendDm);

            jTextFieldFigureKind.setText(Integer.toString(figureKind));

        } else {

            jButtonClassCode.setEnabled(false);
            jButtonFigureKind.setEnabled(false);
            jButtonRealDataKind.setEnabled(false);
            jButtonHiddenKind.setEnabled(false);
            jButtonDateGet.setEnabled(false);

            jButtonClearHidden.setEnabled(false);
            jButtonAnnotationEdit.setEnabled(false);
            jButtonFigure99.setEnabled(false);
            jButtonPointToDirection.setEnabled(false);
            jButtonPolylineToDirection.setEnabled(false);
            jPanelRotate.setEnabled(false);
            jButtonRotateL90.setEnabled(false);
            jButtonRotateR90.setEnabled(false);
            jButtonRotateL10.setEnabled(false);
            jButtonRotateR10.setEnabled(false);
            jButtonRotateL05.setEnabled(false);
            jButtonRotateR05.setEnabled(false);
            jButtonRotateL01.setEnabled(false);
            jButtonRotateR01.setEnabled(false);

            jTextFieldRecordType.setText("");

            //削除されていなければ分類コードと名称だけ表示する
            if (selectedElem == null || selectedElem.isDeleted()) {
                jTextFieldClassCode.setText("");
                jTextFieldClassName.setText("");
            } else {
                final int classCode = selectedElem.getClassCode();
                jTextFieldClassCode.setText("" + classCode);
                jTextFieldClassName.setText(DMInfo.getCodeName(selectedElem));
            }

            jTextFieldRegionClass.setText("");
            jTextFieldInfoClass.setText("");
            jTextFieldRecogNumber.setText("");
            jTextFieldLayerLevel.setText("");
            jTextFieldFigureKind.setText("");
            jTextFieldRealDataKind.setText("");
            jTextFieldPreciseKind.setText("");
            jTextFieldAnnotationKind.setText("");
            jTextFieldShiftKind.setText("");
            jComboBoxHiddenKind.setSelectedIndex(0);

            jTextFieldAttributeClassification.setText("");
            jTextFieldAttributeDataFormat.setText("");
            jTextFieldDateGet.setText("");
            jTextFieldDateUpdate.setText("");
            jTextFieldDateDelete.setText("");
            jTextFieldFreeSpace.setText("");
        }
    }

    private void changeClassCode() {

        if (selectedElem == null) {
            return;
        }

        if (!SwingUtil.checkPositiveInt(PANEL_TITLE, jLabelClassCode, jTextFieldClassCode, false)) {
            return;
        }

        //分類コードは4桁
        final int classCode = StringUtil.parseInt(jTextFieldClassCode.getText());
        if (classCode < 1000 || 9999 < classCode) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u5206\u985e\u30b3\u30fc\u30c9(" + classCode + ")\u304c\uff14\u6841\u306e\u6574\u6570\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }

        if (classCode == selectedElem.getClassCode()) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u5206\u985e\u30b3\u30fc\u30c9(" + classCode + ")\u306f\u65e2\u306b\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059");
            return;
        }

        final boolean isExtendDm = selectedElem.isExtendDm();
        jTextFieldClassName.setText(DMInfo.getCodeName(classCode, false, isExtendDm));

        final Vector3d moveVec = appMediator.getOffsetVector();
        final GeoStateInfo geoStateInfo = new GeoStateInfo(moveVec);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_CLASS_CODE);
        selectedElem.storeState(geoStateEdit.getPreState());

        if (selectedElem instanceof DMPoint) {
            final DMPoint point = (DMPoint)selectedElem;

            final int mapLevel = point.getDmData().getMapLevel();
            final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);

            point.changeClassCode(classCode, DMInfo.getPointSymbol(classCode, point.getFigureKind(), mapLevel, symbolList), true);

        } else if (selectedElem instanceof DMPolyline) {
            final DMPolyline polyline = (DMPolyline)selectedElem;

            polyline.changeClassCode(classCode, true);

        } else if (selectedElem instanceof DMArc) {
            final DMArc arc = (DMArc)selectedElem;

            arc.changeClassCode(classCode, true);

        } else if (selectedElem instanceof DMDirection) {
            final DMDirection direction = (DMDirection)selectedElem;

            final int mapLevel = direction.getDmData().getMapLevel();
            final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);

            direction.changeClassCode(classCode, DMInfo.getPointSymbol(classCode, direction.getFigureKind(), mapLevel, symbolList), true);

        } else if (selectedElem instanceof DMAnnotation) {
            final DMAnnotation annotation = (DMAnnotation)selectedElem;

            annotation.changeClassCode(classCode, true);

        } else if (selectedElem instanceof DMTuple) {
            final DMTuple tuple = (DMTuple)selectedElem;

            ErrorLog.println("DMElemPanel::changeClassCode DMTuple");

            tuple.changeClassCode(classCode, true);

        } else {
            ErrorLog.println("DMElemPanel::changeClassCode unknown type");
        }

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        initializeElemInfo();
        appMediator.updateDraw();
    }

    private void changeFigureKind() {
        if (selectedElem == null) {
            return;
        }

        final String fkString = jTextFieldFigureKind.getText();
        if (fkString == null || fkString.length() == 0) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u56f3\u5f62\u533a\u5206\u306e\u9805\u76ee\u304c\u7a7a\u767d\u3067\u3059");
            return;
        }

        if (!StringUtil.isIntegerNumber(fkString)) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u56f3\u5f62\u533a\u5206[" + fkString + "]\u306f\u6574\u6570\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }

        final int fk = StringUtil.parseInt(fkString);
        if (!(0 <= fk && fk <= 99)) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u56f3\u5f62\u533a\u5206[" + fkString + "]\u306f0\u304b\u308999\u306e\u9593\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }

        if (fk == selectedElem.getFigureKind()) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u56f3\u5f62\u533a\u5206(" + fk + ")\u306f\u65e2\u306b\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059");
            return;
        }

        final Vector3d moveVec = appMediator.getOffsetVector();
        final GeoStateInfo geoStateInfo = new GeoStateInfo(moveVec);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_FIGURE_KIND);
        selectedElem.storeState(geoStateEdit.getPreState());

        if (selectedElem instanceof DMPoint) {
            final DMPoint point = (DMPoint)selectedElem;

            final int mapLevel = point.getDmData().getMapLevel();
            final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);

            point.changeFigureKind(fk, DMInfo.getPointSymbol(
                    point.getClassCode(),
                    fk,
                    mapLevel,
                    symbolList),
                    true);

        } else if (selectedElem instanceof DMDirection) {
            final DMDirection direction = (DMDirection)selectedElem;

            final int mapLevel = direction.getDmData().getMapLevel();
            final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);

            direction.changeFigureKind(fk, DMInfo.getPointSymbol(
                    direction.getClassCode(),
                    fk,
                    mapLevel,
                    symbolList),
                    true);

        } else {
            selectedElem.setFigureKind(fk);
        }

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        initializeElemInfo();
        appMediator.updateDraw();
    }

    private void changeRealDataKind() {
        if (selectedElem == null) {
            return;
        }

        final String rdk = jTextFieldRealDataKind.getText();
        if (rdk == null || rdk.length() == 0) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u5b9f\u30c7\u30fc\u30bf\u533a\u5206\u306e\u9805\u76ee\u304c\u7a7a\u767d\u3067\u3059");
            return;
        }

        //先頭の1文字を実データ区分とする
        final String rdkString = rdk.substring(0, 1);
        if (!StringUtil.isIntegerNumber(rdkString)) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u6700\u521d\u306e1\u6587\u5b57\u306e\u5b9f\u30c7\u30fc\u30bf\u533a\u5206[" + rdkString
                    + "]\u306f\u6574\u6570\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }

        final int rdki = StringUtil.parseInt(rdkString);
        if (!(0 <= rdki && rdki <= 9)) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u6700\u521d\u306e1\u6587\u5b57\u306e\u5b9f\u30c7\u30fc\u30bf\u533a\u5206[" + rdkString
                    + "]\u306f0\u304b\u30899\u306e\u9593\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }

        if (rdki == selectedElem.getRealDataKindInt()) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u5b9f\u30c7\u30fc\u30bf\u533a\u5206(" + rdki + ")\u306f\u65e2\u306b\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059");
            return;
        }

        final Vector3d moveVec = appMediator.getOffsetVector();
        final GeoStateInfo geoStateInfo = new GeoStateInfo(moveVec);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_FIGURE_KIND);
        selectedElem.storeState(geoStateEdit.getPreState());

        if (selectedElem instanceof DMPoint) {
            final DMPoint point = (DMPoint)selectedElem;

            final int mapLevel = point.getDmData().getMapLevel();
            final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);

            point.changeRealDataKind(rdki, DMInfo.getPointSymbol(
                    point.getClassCode(),
                    point.getFigureKind(),
                    mapLevel,
                    symbolList),
                    true);

        } else if (selectedElem instanceof DMDirection) {
            final DMDirection direction = (DMDirection)selectedElem;

            final int mapLevel = direction.getDmData().getMapLevel();
            final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);

            direction.changeRealDataKind(rdki, DMInfo.getPointSymbol(
                    direction.getClassCode(),
                    direction.getFigureKind(),
                    mapLevel,
                    symbolList),
                    true);

        } else {
            selectedElem.setRealDataKind(rdki);
        }

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        initializeElemInfo();
        appMediator.updateDraw();
    }

    private void changeHiddenKind(final boolean isClearRunning) {

        if (selectedElem == null) {
            return;
        }

        //クリア時は0を設定する
        final int newHiddenKind = (isClearRunning ? 0 : jComboBoxHiddenKind.getSelectedIndex());

        if (newHiddenKind == selectedElem.getHiddenKind()) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u9593\u65ad\u533a\u5206(" + newHiddenKind + ")\u306f\u65e2\u306b\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059");
            return;
        }

        if (isClearRunning) {
            jComboBoxHiddenKind.setSelectedIndex(0);
        }

        final Vector3d moveVec = appMediator.getOffsetVector();
        final GeoStateInfo geoStateInfo = new GeoStateInfo(moveVec);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_HIDDEN_KIND);
        selectedElem.storeState(geoStateEdit.getPreState());

        if (selectedElem instanceof DMPolyline) {
            final DMPolyline polyline = (DMPolyline)selectedElem;
            polyline.setHiddenKind(newHiddenKind, true);

        } else if (selectedElem instanceof DMArc) {
            final DMArc arc = (DMArc)selectedElem;
            arc.setHiddenKind(newHiddenKind, true);

        } else {
            selectedElem.setHiddenKind(newHiddenKind);
        }

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        initializeElemInfo();
        appMediator.updateDraw();
    }

    private void changeDateGet() {

        if (selectedElem == null) {
            return;
        }

        String getDateString;
        final String dateGet = jTextFieldDateGet.getText();
        if (dateGet == null || dateGet.length() == 0) {
            //空欄は空白4文字として設定する
            getDateString = "    ";

        } else {
            String checkString = dateGet;
            if (dateGet.length() != 4) {
                appMediator.showWarningDialog(PANEL_TITLE, "\u53d6\u5f97\u5e74\u6708[" + dateGet + "]\u306f4\u6587\u5b57\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                return;
            }

            //先頭の空白を除いて数値か確認する
            if (dateGet.charAt(0) == ' ') {
                checkString = dateGet.substring(1, 4);
            }

            if (!StringUtil.isIntegerNumber(checkString)) {
                appMediator.showWarningDialog(PANEL_TITLE, "\u53d6\u5f97\u5e74\u6708[" + dateGet + "]\u306f\u6574\u6570\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                return;
            }

            final int dateInt = StringUtil.parseInt(checkString);
            if (dateInt < 0 || 9999 < dateInt) {
                appMediator.showWarningDialog(PANEL_TITLE, "\u53d6\u5f97\u5e74\u6708[" + dateGet + "]\u306f000\u304b\u30899999\u306e\u9593\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                return;
            }
            getDateString = dateGet;
        }

        if (getDateString.compareTo(selectedElem.getDateGet()) == 0) {
            appMediator.showWarningDialog(PANEL_TITLE, "\u53d6\u5f97\u5e74\u6708(" + getDateString + ")\u306f\u65e2\u306b\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059");
            return;
        }

        final Vector3d moveVec = appMediator.getOffsetVector();
        final GeoStateInfo geoStateInfo = new GeoStateInfo(moveVec);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_FIGURE_KIND);
        selectedElem.storeState(geoStateEdit.getPreState());

        selectedElem.setDateGet(getDateString);

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        initializeElemInfo();
        appMediator.updateDraw();
    }

    private void changeFigure99() {
        if (selectedElem == null) {
            return;
        }

        if (selectedElem.getFigureKind() == 99) {
            return;
        }

        if (!(selectedElem instanceof DMPolyline)) {
            return;
        }
        final DMPolyline polyline = (DMPolyline)selectedElem;

        final Vector3d moveVec = appMediator.getOffsetVector();
        final GeoStateInfo geoStateInfo = new GeoStateInfo(moveVec);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_FIGURE_KIND);
        selectedElem.storeState(geoStateEdit.getPreState());

        polyline.setFigureKind(99);

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        initializeElemInfo();
        appMediator.updateDraw();
    }

    private void convertPolylineToDirection() {
        if (selectedElem == null) {
            return;
        }

        if (!(selectedElem instanceof DMPolyline)) {
            return;
        }
        final DMPolyline polyline = (DMPolyline)selectedElem;

        //2点の線で、xy座標が一致しない場合のみ変換する
        final int count = polyline.getCount();
        if (count != 2) {
            return;
        }
        final double[] x = polyline.getX();
        final double[] y = polyline.getY();
        final double[] z = polyline.getZ();
        final double dx = x[1] - x[0];
        final double dy = y[1] - y[0];
        if (dx * dx + dy * dy == 0.0) {
            return;
        }

        final int classCode = polyline.getClassCode();
        final DMData dmData = polyline.getDmData();
        final int mapLevel = dmData.getMapLevel();
        final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);
        final Polyline2d[] symbol = DMInfo.getPointSymbol(classCode, polyline.getFigureKind(), mapLevel, symbolList);

        final DMDirection dir = new DMDirection(
                classCode,
                polyline.getFigureKind(),
                polyline.getPreciseKind0(),
                polyline.getPreciseKind1(),
                polyline.getHiddenKind(),
                polyline.getDateGet(),
                x[0],
                y[0],
                z[0],
                x[1],
                y[1],
                z[1],
                polyline.is3D(),
                symbol,
                dmData);

        dmData.addElement(dir, polyline);

        final Vector3d offsetVector = appMediator.getOffsetVector();

        final int numDim = (dir.is3D() ? 3 : 2);

        //表示中であればシーンにも追加する
        final DMScene dmScene = polyline.getDmScene();
        if (dmScene != null) {
            final DMColorTable dmColorTable = dmData.getDmColorTable();

            dir.setLinesProxy(dmScene.addPoint(dir.getCoordX(), dir.getCoordY(), dir.getCoordZ(), dir.getUpShift(), classCode, numDim, dmColorTable, offsetVector));

            final Polyline3d[] sym3d = dir.getSymbolPolylines(true);
            if (sym3d != null) {
                dir.setSymbolProxy(dmScene.addSymbol(sym3d, classCode, numDim, dmColorTable));
            }

            dir.setDmScene(dmScene);
        }

        final GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_POLYLINE_DIRECTION);
        selectedElem.storeState(geoStateEdit.getPreState());

        polyline.setDeleted(true);

        //UNDO時に新しい方向が削除状態に戻るようにする
        dir.setDeleted(true);
        dir.storeState(geoStateEdit.getPreState());
        dir.setDeleted(false);

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        appMediator.getSelectManager().setSelectedObject(dir, new Point3d(dir.getCoordX(), dir.getCoordY(), dir.getCoordZ()), false);
        appMediator.updateDraw();
    }

    private void convertPointToDirection() {
        if (selectedElem == null) {
            return;
        }

        if (!(selectedElem instanceof DMPoint)) {
            return;
        }
        final DMPoint point = (DMPoint)selectedElem;

        final int classCode = point.getClassCode();
        final DMData dmData = point.getDmData();
        final int mapLevel = dmData.getMapLevel();
        final ArrayList[][] symbolList = appMediator.getSymbolList(mapLevel);
        final Polyline2d[] symbol = DMInfo.getPointSymbol(classCode, point.getFigureKind(), mapLevel, symbolList);

        //方向の終点はx方向に5離した位置とする
        final DMDirection dir = new DMDirection(
                classCode,
                point.getFigureKind(),
                point.getPreciseKind0(),
                point.getPreciseKind1(),
                point.getHiddenKind(),
                point.getDateGet(),
                point.getCoordX(),
                point.getCoordY(),
                point.getCoordZ(),
                point.getCoordX() + 5,
                point.getCoordY(),
                point.getCoordZ(),
                point.is3D(),
                symbol,
                dmData);

        dmData.addElement(dir, point);

        final Vector3d offsetVector = appMediator.getOffsetVector();

        final int numDim = (dir.is3D() ? 3 : 2);

        //表示中であればシーンにも追加する
        final DMScene dmScene = point.getDmScene();
        if (dmScene != null) {
            final DMColorTable dmColorTable = dmData.getDmColorTable();

            dir.setLinesProxy(dmScene.addPoint(dir.getCoordX(), dir.getCoordY(), dir.getCoordZ(), dir.getUpShift(), classCode, numDim, dmColorTable, offsetVector));

            final Polyline3d[] sym3d = dir.getSymbolPolylines(true);
            if (sym3d != null) {
                dir.setSymbolProxy(dmScene.addSymbol(sym3d, classCode, numDim, dmColorTable));
            }

            dir.setDmScene(dmScene);
        }

        final GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_POINT_DIRECTION);
        selectedElem.storeState(geoStateEdit.getPreState());

        point.setDeleted(true);

        //UNDO時に新しい方向が削除状態に戻るようにする
        dir.setDeleted(true);
        dir.storeState(geoStateEdit.getPreState());
        dir.setDeleted(false);

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        appMediator.getSelectManager().setSelectedObject(dir, new Point3d(dir.getCoordX(), dir.getCoordY(), dir.getCoordZ()), false);
        appMediator.updateDraw();
    }

    private void rotateDirection(final int angleDegree) {
        if (selectedElem == null) {
            return;
        }

        if (!(selectedElem instanceof DMDirection)) {
            return;
        }
        final double angleRad = 1.0 * angleDegree * Math.PI / 180.0;

        final DMDirection direction = (DMDirection)selectedElem;
        final double startAngle = direction.getAngleDegree();

        final Vector3d moveVec = appMediator.getOffsetVector();
        final GeoStateInfo geoStateInfo = new GeoStateInfo(moveVec);
        final GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MESSAGE_CHANGE_HIDDEN_KIND);
        selectedElem.storeState(geoStateEdit.getPreState());

        direction.rotateAny(angleRad);

        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);

        appMediator.getSelectManager().setSelectedObject(direction, new Point3d(direction.getCoordX(), direction.getCoordY(), direction.getCoordZ()), false);
        appMediator.updateDraw();

        //回転前後の角度を報告する
        final double endAngle = direction.getAngleDegree();

        appMediator.getLandReport().report(Reportable.REPORT,
                "\u65b9\u5411(E6)\u306e\u56de\u8ee2 " + Fmt.fmt(startAngle, 1) + "\u304b\u3089" + Fmt.fmt(endAngle, 1) + "\u306b\u5909\u66f4");
        appMediator.showReportLastRow();
    }

    private void editAnnotation() {
        if (selectedElem == null) {
            return;
        }

        if (!(selectedElem instanceof DMAnnotation)) {
            return;
        }
        final DMAnnotation annotation = (DMAnnotation)selectedElem;

        DMAnnotationEditAction.process0(annotation, appMediator);

        appMediator.getSelectManager().setSelectedObject(annotation, new Point3d(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ()), false);
        appMediator.updateDraw();
    }

    private String createFigureKindItemString(final int figureKind, final String name) {
        return Fmt.fmt(figureKind, 2) + " " + name;
    }

    private void jButtonClassCode_actionPerformed(final ActionEvent e) {
        changeClassCode();
    }

    private void jButtonFigureKind_actionPerformed(final ActionEvent e) {
        changeFigureKind();
    }

    private void jButtonHiddenKind_actionPerformed(final ActionEvent e) {
        changeHiddenKind(false);
    }

    private void jButtonClearHidden_actionPerformed(final ActionEvent e) {
        changeHiddenKind(true);
    }

    private void jTextFieldClassCode_mouseReleased(final MouseEvent e) {
        CopyPaste.doTextField(e);
    }

    private void jTextFieldClassCode_actionPerformed(final ActionEvent e) {
        changeClassCode();
    }

    private void jButtonFigure99_actionPerformed(final ActionEvent e) {
        changeFigure99();
    }

    private void jButtonPointToDirection_actionPerformed(final ActionEvent e) {
        convertPointToDirection();
    }

    private void jButtonPolylineToDirection_actionPerformed(final ActionEvent e) {
        convertPolylineToDirection();
    }

    private void jButtonRotateL90_actionPerformed(final ActionEvent e) {
        rotateDirection(90);
    }

    private void jButtonRotateR90_actionPerformed(final ActionEvent e) {
        rotateDirection(-90);
    }

    private void jButtonRotateL10_actionPerformed(final ActionEvent e) {
        rotateDirection(10);
    }

    private void jButtonRotateR10_actionPerformed(final ActionEvent e) {
        rotateDirection(-10);
    }

    private void jButtonRotateL05_actionPerformed(final ActionEvent e) {
        rotateDirection(5);
    }

    private void jButtonRotateR05_actionPerformed(final ActionEvent e) {
        rotateDirection(-5);
    }

    private void jButtonRotateL01_actionPerformed(final ActionEvent e) {
        rotateDirection(1);
    }

    private void jButtonRotateR01_actionPerformed(final ActionEvent e) {
        rotateDirection(-1);
    }

    private void jButtonAnnotationEdit_actionPerformed(final ActionEvent e) {
        editAnnotation();
    }

    private void jTextFieldFigureKind_mouseReleased(final MouseEvent e) {
        CopyPaste.doTextField(e);
    }

    private void jTextFieldFigureKind_actionPerformed(final ActionEvent e) {
        changeFigureKind();
    }

    private void jButtonDateGet_actionPerformed(final ActionEvent e) {
        changeDateGet();
    }

    private void jTextFieldDateGet_actionPerformed(final ActionEvent e) {
        changeDateGet();
    }

    private void jTextFieldDateGet_mouseReleased(final MouseEvent e) {
        CopyPaste.doTextField(e);
    }

}
