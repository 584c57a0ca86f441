/*
 * Menu action that sets the browser used to show help pages and hands its path to DialogHelp. A
 * static initializer builds a dialog without a mediator when the class loads, so a stored path
 * reaches DialogHelp before the menu is used. processDialog shows a lazily created dialog and
 * returns whether the user confirmed, and process00 then copies the dialog's path on.
 */
package ixdefen.main;

import ixdefen.geometry.Rect3d;
import ixdefen.swing.DialogHelp;
import ixdefen.util.CheckInfo;

public class HelpBrowserSettingAction extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "ヘルプ表示ブラウザ指定";
    private HelpBrowserSettingDialog helpBrowserSettingDialog;

    /**
     * Runs once per class load, before any instance exists, so it cannot use an AppMediator and
     * passes null.
     */
    static
    {
        HelpBrowserSettingDialog helpBrowserSettingDialogLocal = new HelpBrowserSettingDialog(HelpBrowserSettingAction.MENU_NAME,null);
        helpBrowserSettingDialogLocal.initialize();
        DialogHelp.setBroserPath(helpBrowserSettingDialogLocal.getBroserPath());
    }

    public HelpBrowserSettingAction(AppMediator appMediator)
    {
        super(MENU_NAME,appMediator);
    }

    @Override
    public boolean processDialog(){
        LandFrame landFrame = appMediator.getLandFrame();
        if(helpBrowserSettingDialog == null){
            helpBrowserSettingDialog = new HelpBrowserSettingDialog(MENU_NAME,appMediator);
            helpBrowserSettingDialog.initialize();
            helpBrowserSettingDialog.pack();
            helpBrowserSettingDialog.setLocationToCenter(landFrame);
        } else {
            // A reused dialog is re-initialized so it shows the current setting instead of
            // leftover edits.
            helpBrowserSettingDialog.initialize();
        }

        helpBrowserSettingDialog.setVisible(true);
        if(helpBrowserSettingDialog.isOK() == false){
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo activeCheckInfo, CheckInfo correctCheckInfo, Rect3d nonOffsetRect3d){
        process01();
        return true;
    }

    private void process01()
    {
        // Depends on processDialog having created the dialog first; the field is null until then.
        DialogHelp.setBroserPath(helpBrowserSettingDialog.getBroserPath());
    }
}
