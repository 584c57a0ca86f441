/*
 * Builds a Swing toolbar of layer-visibility check boxes for one drawing panel and passes each
 * toggle on to the application mediator. The constructor creates all eleven boxes, each selected
 * and labelled in Japanese, and adds them in a fixed order. initialize() must then be called to
 * remove the boxes the current option key type does not use and to pass labels and tooltips
 * through Lang.select. Each box's listener calls a matching *_actionPerformed method, which reads
 * the box's selection and calls an AppMediator update method, most of them with the stored panel
 * index. The mediator can in turn enable or disable the checked and confirm boxes through the two
 * update methods.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JToolBar;

import ixdefen.util.AppOpt;
import ixdefen.util.Lang;

public class GeoToolBarShow extends JToolBar {

    /**
     * Identifies the panel this toolbar controls and is passed first to every per-panel mediator
     * call, so toolbars built with different indexes toggle layers on different panels.
     */
    private int             panelIndex;
    /**
     * Receives every toggle; it is only dereferenced inside the handlers, so a null mediator fails
     * when a box is clicked, not at construction.
     */
    private AppMediator     appMediator;
    /**
     * TIN toggle; its handler calls updateShowWholeTin without the panel index, so it is not
     * scoped to this panel.
     */
    private JCheckBox  jCheckBoxShowTIN = new JCheckBox();
    private JCheckBox  jCheckBoxShowMap = new JCheckBox();
    private JCheckBox  jCheckBoxShowShape = new JCheckBox();
    private JCheckBox  jCheckBoxShowDm = new JCheckBox();
    private JCheckBox  jCheckBoxShowDxf = new JCheckBox();
    private JCheckBox  jCheckBoxShowImage = new JCheckBox();
    /**
     * The checked- and confirm-point toggles start disabled in jbInit and become clickable only
     * when the mediator calls updateShowCheckedPoints or updateShowConfirmPoints with state true.
     */
    private JCheckBox  jCheckBoxShowChecked = new JCheckBox();
    private JCheckBox  jCheckBoxShowConfirm = new JCheckBox();
    private JCheckBox  jCheckBoxShowLf2 = new JCheckBox();
    private JCheckBox  jCheckBoxShowGik = new JCheckBox();
    private JCheckBox  jCheckBoxShowLotNumber = new JCheckBox();

    /**
     * Stores the index and mediator before jbInit so the listeners it installs read the final
     * values; an exception from jbInit is printed and the toolbar is kept, possibly only partly
     * built.
     */
    public GeoToolBarShow(int aIndex, AppMediator mediator) {
        panelIndex = aIndex;
        appMediator = mediator;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures each box the same way: tooltip, selected state true, Japanese label, then a
     * listener that delegates to the matching handler, so the initial state assumes every layer is
     * shown.
     */
    private void jbInit() throws Exception {
        jCheckBoxShowTIN.setToolTipText("TINの表示");
        // Only the TIN box gets an explicit action command; none of the handlers read it.
        jCheckBoxShowTIN.setActionCommand("jCheckBoxTIN");
        jCheckBoxShowTIN.setSelected(true);
        jCheckBoxShowTIN.setText("TIN");
        jCheckBoxShowTIN.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowTIN_actionPerformed(e);
            }
        });
        jCheckBoxShowMap.setToolTipText("地図データの表示");
        jCheckBoxShowMap.setSelected(true);
        jCheckBoxShowMap.setText("地図");
        jCheckBoxShowMap.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowMap_actionPerformed(e);
            }
        });
        jCheckBoxShowShape.setToolTipText("シェープの表示");
        jCheckBoxShowShape.setSelected(true);
        jCheckBoxShowShape.setText("シェープ");
        jCheckBoxShowShape.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowShape_actionPerformed(e);
            }
        });
        jCheckBoxShowDm.setToolTipText("DMの表示");
        jCheckBoxShowDm.setSelected(true);
        jCheckBoxShowDm.setText("DM");
        jCheckBoxShowDm.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowDm_actionPerformed(e);
            }
        });
        jCheckBoxShowDxf.setToolTipText("DXFの表示");
        jCheckBoxShowDxf.setSelected(true);
        jCheckBoxShowDxf.setText("DXF");
        jCheckBoxShowDxf.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowDxf_actionPerformed(e);
            }
        });
        jCheckBoxShowImage.setToolTipText("画像の表示");
        jCheckBoxShowImage.setSelected(true);
        jCheckBoxShowImage.setText("画像");
        jCheckBoxShowImage.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowImage_actionPerformed(e);
            }
        });
        jCheckBoxShowChecked.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowChecked_actionPerformed(e);
            }
        });
        // Greyed from the start even though it is already selected, until
        // updateShowCheckedPoints(true, ...) enables it.
        jCheckBoxShowChecked.setEnabled(false);
        jCheckBoxShowChecked.setToolTipText("チェックリストの座標表示");
        jCheckBoxShowChecked.setSelected(true);
        jCheckBoxShowChecked.setText("チェック");
        jCheckBoxShowConfirm.setText("確認");
        jCheckBoxShowConfirm.setEnabled(false);
        jCheckBoxShowConfirm.setToolTipText("確認リストの座標表示");
        jCheckBoxShowConfirm.setSelected(true);
        jCheckBoxShowConfirm.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowConfirm_actionPerformed(e);
            }
        });
        // Etched border around the whole toolbar; set here, once, for the bar itself rather than
        // per box.
        setBorder(BorderFactory.createEtchedBorder());
        jCheckBoxShowLf2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowLf2_actionPerformed(e);
            }
        });
        jCheckBoxShowLf2.setText("地籍フォーマット2000");
        jCheckBoxShowLf2.setSelected(true);
        jCheckBoxShowLf2.setToolTipText("地籍フォーマット2000の表示");
        jCheckBoxShowGik.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowGik_actionPerformed(e);
            }
        });
        jCheckBoxShowGik.setText("街区点");
        jCheckBoxShowGik.setSelected(true);
        jCheckBoxShowGik.setToolTipText("街区点の表示");
        jCheckBoxShowLotNumber.setSelected(true);
        jCheckBoxShowLotNumber.setText("地番");
        jCheckBoxShowLotNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxShowLotNumber_actionPerformed(e);
            }
        });
        // The add order fixes the left-to-right layout, and boxes left after initialize() keep
        // this relative order; every box is added here, so initialize() only ever removes and
        // never adds.
        this.add(jCheckBoxShowMap, null);
        this.add(jCheckBoxShowShape, null);
        this.add(jCheckBoxShowLf2, null);
        this.add(jCheckBoxShowLotNumber, null);
        this.add(jCheckBoxShowGik, null);
        this.add(jCheckBoxShowDm, null);
        this.add(jCheckBoxShowDxf, null);
        this.add(jCheckBoxShowImage, null);
        this.add(jCheckBoxShowChecked, null);
        this.add(jCheckBoxShowConfirm, null);
        this.add(jCheckBoxShowTIN, null);
    }

    /**
     * Must run after the constructor, since it only removes boxes that jbInit added;
     * Container.remove on a component that is not a child does nothing, so both switches can name
     * the same box. The two switches read the key type separately: the first decides TIN, check
     * and confirm, the second the layer boxes. No case removes the lot-number box, so it always
     * stays.
     */
    void initialize() {
        // Hide the TIN / checked / confirm boxes depending on the option key type
        switch (AppOpt.getOptKeyType()) {
            // Example, key type 4: this switch removes only confirm, then the second switch falls
            // to its default and removes shape, map, Lf2, DM, DXF and image, leaving lot number,
            // Gik, check and TIN.
            case 4:
                remove(jCheckBoxShowConfirm);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 31:
            case 32:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 10:
                remove(jCheckBoxShowConfirm);
                break;
            case 14:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 18:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 22:
            case 24:
            case 25:
            case 35:
            case 64:
                // Example, key type 22: this case removes TIN, check and confirm, and the second
                // switch also removes map and shape, leaving Lf2, lot number, Gik, DM, DXF and
                // image.
                remove(jCheckBoxShowTIN);
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 23:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 27:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 34:
            case 37:
                remove(jCheckBoxShowConfirm);
                remove(jCheckBoxShowTIN);
                break;
            case 36:
                remove(jCheckBoxShowTIN);
                break;
            case 38:
            case 39:
            case 40:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 41:
            case 48:
                remove(jCheckBoxShowTIN);
                break;
            case 43:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 46:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 47:
                remove(jCheckBoxShowConfirm);
                break;
            // Example, key type 50: together with the second switch every box except lot number is
            // removed, so the toolbar shows a single box.
            case 50:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                remove(jCheckBoxShowTIN);
                break;
            case 53:
            case 54:
            case 55:
                remove(jCheckBoxShowTIN);
                break;
            case 56:
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
                break;
            case 57:
            case 58:
                remove(jCheckBoxShowTIN);
                break;
            case 61:
            case 62:
            case 63:
                remove(jCheckBoxShowTIN);
                break;
            // Key types not listed, such as 0, keep all three of TIN, check and confirm, though
            // the second switch may still remove layer boxes.
            default:
                // 他は全て表示
                break;
        }

        // Hide the map layer boxes depending on the option key type
        switch (AppOpt.getOptKeyType()) {
            // These four key types keep shape, lot number, DXF and image among the layer boxes,
            // plus whatever the first switch left.
            case 19:
            case 20:
            case 44:
            case 45:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                remove(jCheckBoxShowDm);
                break;
            case 22:
            case 24:
            case 25:
            case 35:
            case 64:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowShape);
                break;
            case 50:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowShape);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                remove(jCheckBoxShowDm);
                remove(jCheckBoxShowDxf);
                remove(jCheckBoxShowImage);
                break;
            case 53:
            case 54:
            case 55:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                break;
            case 57:
            case 58:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                break;
            case 59:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                remove(jCheckBoxShowDm);
                remove(jCheckBoxShowDxf);
                remove(jCheckBoxShowImage);
                break;
            case 61:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowShape);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                remove(jCheckBoxShowDm);
                remove(jCheckBoxShowDxf);
                remove(jCheckBoxShowImage);
                break;
            case 62:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                remove(jCheckBoxShowDm);
                remove(jCheckBoxShowDxf);
                remove(jCheckBoxShowImage);
                break;
            case 63:
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowShape);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowGik);
                remove(jCheckBoxShowDm);
                remove(jCheckBoxShowDxf);
                remove(jCheckBoxShowImage);
                break;
            // Unlisted key types lose shape, map, Lf2, DM, DXF and image but keep Gik and lot
            // number; the second shape removal has no effect because the box is already detached.
            default:
                remove(jCheckBoxShowShape);
                remove(jCheckBoxShowMap);
                remove(jCheckBoxShowShape);
                remove(jCheckBoxShowLf2);
                remove(jCheckBoxShowDm);
                remove(jCheckBoxShowDxf);
                remove(jCheckBoxShowImage);
                break;
        }

        // Runs on every box whether or not it is still on the toolbar, feeding the current
        // Japanese text and an English alternative to Lang.select; shape, DM, DXF and TIN are not
        // passed and keep their jbInit labels.
        jCheckBoxShowMap.setText(Lang.select(jCheckBoxShowMap.getText(),"Map"));
        jCheckBoxShowLf2.setText(Lang.select(jCheckBoxShowLf2.getText(),"CF2"));
        jCheckBoxShowLotNumber.setText(Lang.select(jCheckBoxShowLotNumber.getText(),"LotNumber"));
        jCheckBoxShowGik.setText(Lang.select(jCheckBoxShowGik.getText(),"Ref"));
        jCheckBoxShowImage.setText(Lang.select(jCheckBoxShowImage.getText(),"Image"));
        jCheckBoxShowChecked.setText(Lang.select(jCheckBoxShowChecked.getText(),"check"));
        jCheckBoxShowConfirm.setText(Lang.select(jCheckBoxShowConfirm.getText(),"Confirm"));

        // Lot number gets no tooltip in jbInit and is not in this group, so it is left without
        // one.
        jCheckBoxShowMap.setToolTipText(Lang.select(jCheckBoxShowMap.getToolTipText(),"Show map"));
        jCheckBoxShowLf2.setToolTipText(Lang.select(jCheckBoxShowLf2.getToolTipText(),"Show Chiseki Format 2000"));
        jCheckBoxShowGik.setToolTipText(Lang.select(jCheckBoxShowGik.getToolTipText(),"Show refer point"));
        jCheckBoxShowImage.setToolTipText(Lang.select(jCheckBoxShowImage.getToolTipText(),"Show image"));
        jCheckBoxShowChecked.setToolTipText(Lang.select(jCheckBoxShowChecked.getToolTipText(),"Show checked point"));
        jCheckBoxShowConfirm.setToolTipText(Lang.select(jCheckBoxShowConfirm.getToolTipText(),"Show confirm point"));
    }

    /**
     * Enables the checked box when state is true and disables it otherwise; its selection is not
     * touched, so a re-enabled box keeps the choice the user made before.
     */
    void updateShowCheckedPoints(boolean state, boolean enabled) {
        if (state)
            jCheckBoxShowChecked.setEnabled(true);
        else
            jCheckBoxShowChecked.setEnabled(false);
    }

    /**
     * Reads the user's choice even while the box is disabled, since disabling does not clear the
     * selection; true until the user unticks it.
     */
    boolean isShowCheckedSelected() {
        return jCheckBoxShowChecked.isSelected();
    }

    /**
     * Same rule as for the checked box: state alone decides enabled, and the selection is kept.
     */
    void updateShowConfirmPoints(boolean state, boolean enabled) {
        if (state)
            jCheckBoxShowConfirm.setEnabled(true);
        else
            jCheckBoxShowConfirm.setEnabled(false);
    }

    /**
     * Reports the confirm selection whether the box is enabled or not.
     */
    boolean isShowConfirmSelected() {
        return jCheckBoxShowConfirm.isSelected();
    }

    /**
     * Sends the new TIN selection to the mediator with no panel index.
     */
    void jCheckBoxShowTIN_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeTin(jCheckBoxShowTIN.isSelected());
    }

    /**
     * Swing has already toggled the box when the listener fires, so isSelected gives the new
     * state; unticking map on a toolbar built with index 1 calls updateShowWholeMap(1, false).
     */
    void jCheckBoxShowMap_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeMap(panelIndex, jCheckBoxShowMap.isSelected());
    }

    /**
     * Forwards the shape selection for this panel only.
     */
    void jCheckBoxShowShape_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeShape(panelIndex, jCheckBoxShowShape.isSelected());
    }

    /**
     * Forwards the DM selection for this panel only.
     */
    void jCheckBoxShowDm_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeDm(panelIndex, jCheckBoxShowDm.isSelected());
    }

    /**
     * Forwards the DXF selection for this panel only.
     */
    void jCheckBoxShowDxf_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeDxf(panelIndex, jCheckBoxShowDxf.isSelected());
    }

    /**
     * Forwards the image selection for this panel only.
     */
    void jCheckBoxShowImage_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeImage(panelIndex, jCheckBoxShowImage.isSelected());
    }

    /**
     * Passes the new selection with a constant 1 as the second argument and no panel index.
     */
    void jCheckBoxShowChecked_actionPerformed(ActionEvent e) {
        appMediator.updateShowCheckedPoints(jCheckBoxShowChecked.isSelected(),
                1);
    }

    /**
     * Same pattern as the checked handler: new selection, constant 1, no panel index.
     */
    void jCheckBoxShowConfirm_actionPerformed(ActionEvent e) {
        appMediator.updateShowConfirmPoints(jCheckBoxShowConfirm.isSelected(),
                1);
    }

    void jButtonZoomPlus_actionPerformed(ActionEvent e) {
        appMediator.zoom2DPlus(panelIndex);
    }

    /**
     * Forwards the Lf2 selection for this panel.
     */
    void jCheckBoxShowLf2_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeLf2(panelIndex, jCheckBoxShowLf2.isSelected());
    }

    /**
     * Forwards the Gik selection for this panel.
     */
    void jCheckBoxShowGik_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeGik(panelIndex, jCheckBoxShowGik.isSelected());
    }

    /**
     * Forwards the lot-number selection for this panel; this box is never removed by initialize(),
     * so this handler is reachable for every key type.
     */
    void jCheckBoxShowLotNumber_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeLotNumber(panelIndex, jCheckBoxShowLotNumber.isSelected());
    }

}
