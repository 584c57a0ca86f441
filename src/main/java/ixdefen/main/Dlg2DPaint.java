/*
 * Draws the dialog view and routes clicks on it to the dialog's controls. paint00 paints every
 * image layer of the first image set, then draws the DLG data with the view's world-to-view
 * matrix; paint20 runs even when there are no images, so controls still appear on a blank view.
 * processClik takes a click already in world coordinates and tries text fields, combo boxes, radio
 * buttons and then buttons, stopping at the first that handles it. The DLG data is shared through
 * setDlgData, and painting skips the dialog while it is null.
 */
package ixdefen.main;

import java.awt.Graphics2D;

import ixdefen.file.dlg.DLGButtonButton;
import ixdefen.file.dlg.DLGButtonGroup;
import ixdefen.file.dlg.DLGComboBox;
import ixdefen.file.dlg.DLGData;
import ixdefen.file.dlg.DLGDataMode;
import ixdefen.file.dlg.DLGRadioButton;
import ixdefen.file.dlg.DLGTextField;
import ixdefen.geometry.Rect2d;
import ixdefen.main.image.ImageMediator;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.swing.TabletDialogInputString;
import ixdefen.swing.TabletDialogSelectList;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * Holds the DLG data to draw and click on, plus the mediator that supplies image layers, the frame
 * that owns modal dialogs, and tab navigation.
 */
class Dlg2DPaint {
    private DLGData dlgData;
    private AppMediator appMediator;

    Dlg2DPaint(AppMediator appMediator) {
        this.appMediator = appMediator;
    }

    void setDlgData(DLGData dlgData) {
        this.dlgData = dlgData;
    }

    void paint00(ScrollViewToWorld scrollViewToWorld, Graphics2D g2) {
        ImageMediator[] imageMediatorArray = appMediator.getImageMediatorArray(0);
        if (imageMediatorArray != null && imageMediatorArray.length > 0) {
            paint10(imageMediatorArray, scrollViewToWorld, g2);
        }
        // Runs whether or not images exist, so dialog controls are drawn even on an empty view.
        paint20(imageMediatorArray, scrollViewToWorld, g2);
    }

    private void paint10(ImageMediator[] imageMediatorArray, ScrollViewToWorld scrollView, Graphics2D g2) {
        LandFrame landFrame = appMediator.getLandFrame();
        for (int ii = 0; ii < imageMediatorArray.length; ii++) {
            imageMediatorArray[ii].getImageData().paint(g2, false, scrollView, landFrame);
        }
    }

    /**
     * Builds the union of the image areas, with a unit square as the fallback when there are no
     * images, then draws the dialog data on top.
     */
    private void paint20(ImageMediator[] imageMediatorArray, ScrollViewToWorld scrollViewToWorld, Graphics2D g2) {
        Rect2d rect2dArea = new Rect2d();
        if (imageMediatorArray != null && imageMediatorArray.length > 0) {
            for (int ii = 0; ii < imageMediatorArray.length; ii++) {
                rect2dArea.expand(imageMediatorArray[ii].getImageData().getRect2dArea());
            }
        } else {
            Chk.wrt("Dlg2DPaint::paint20 null imageMediator");
            rect2dArea.minX = 0;
            rect2dArea.minY = 0;
            rect2dArea.maxX = 1;
            rect2dArea.maxY = 1;
        }
        double[][] matrix33ToView = scrollViewToWorld.getMatrix33ToView();
        // Dialog drawing is skipped until setDlgData has supplied data.
        if (dlgData != null) {
            dlgData.draw2D(matrix33ToView, g2);
        }
    }


    /**
     * Checks controls in a fixed priority: text field, combo box, radio button, button. Each of
     * the first two returns once hit, so a click over overlapping controls affects only the first
     * match.
     */
    void processClik(double coordX, double coordY) {
        Chk.wrt("Dlg2DPaint::processClik coordX = " + coordX + " coordY=" + coordY);
        DLGTextField dlgTextField = dlgData.pickTextField(coordX, coordY);
        if (dlgTextField != null) {
            Chk.wrt("Dlg2DPaint::processClik dlgTextField testString=[" + dlgTextField.getTextString() + "]");
            String oldString = dlgTextField.getTextString();
            // A null text is replaced by an empty string so the dialog gets an initial value and
            // the later compareTo has a non-null argument.
            if (oldString == null) {
                oldString = "";
            }
            String strginDst = TabletDialogInputString.showDialog(
                    dlgTextField.getTitleString(), oldString, appMediator.getLandFrame());
            // A null result leaves the field as it was.
            if (strginDst == null) {
                Chk.wrt("Dlg2DPaint::processClik　strginDst is null");
                return;
            }
            Chk.wrt("Dlg2DPaint::processClik　strginDst=[" + strginDst + "]");
            // The field is written only when the entered text differs, so an unchanged entry never
            // calls setTextString.
            if (strginDst.compareTo(oldString) != 0) {
                dlgTextField.setTextString(strginDst);
            }
            return;
        }
        DLGComboBox dlgComboBox = dlgData.pickComboBox(coordX, coordY);
        if (dlgComboBox != null) {
            String[] stringList = dlgComboBox.getStringList();
            String strginDst = TabletDialogSelectList.showDialog(
                    dlgComboBox.getTitleString(), stringList, dlgComboBox.getIndexSlected(), appMediator.getLandFrame());
            Chk.wrt("Dlg2DPaint::processClik　dlgComboBox　strginDst " + strginDst);
            // A null selection leaves the combo box unchanged.
            if (strginDst != null) {
                dlgComboBox.setSelectedString(strginDst);
            }
            return;
        }
        DLGRadioButton dlgRadioButton = dlgData.pickRadioButton(coordX, coordY);
        if (dlgRadioButton != null) {
            // A true result consumes the click; otherwise the same point is also tested against
            // buttons below.
            if (DLGButtonGroup.selectRadioButton(dlgRadioButton)) {
                return;
            }
        }
        DLGButtonButton dlgButtonButton = dlgData.pickButtonButton(coordX, coordY);
        if (dlgButtonButton != null) {
            int iProcessCode = dlgButtonButton.getProcessCode();
            // Codes 0 and 1 both end editing, 2 returns the tabbed pane to the map, 3 opens help
            // from the button's first two folder names, and any other code is only logged.
            switch (iProcessCode) {
                case 0:
                    DLGDataMode.endEdit();
                    break;
                case 1:
                    DLGDataMode.endEdit();
                    break;
                case 2:
                    appMediator.getLandFrame().popTabbedPaneToMap();
                    break;
                case 3:
                    Dlg2DMisc.processShowHelp(
                            dlgButtonButton.getFolderName(0),
                            dlgButtonButton.getFolderName(1),
                            appMediator);
                    break;
                default:
                    ErrorLog.println("Dlg2DPaint::processClik unknown processCode=" + iProcessCode);
                    break;
            }
        }
    }

}
