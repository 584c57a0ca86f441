/*
 * Lets the user choose which loaded DM files take part in checks by setting each DMData's
 * not-check-subject flag. It does this either through a list of check boxes or by a click that
 * toggles every DM whose sheet rectangle contains the point. Both paths go through
 * setCheckSubject, which writes the flag and one report line per file, and both ask the mediator
 * to redraw afterwards.
 */
package ixdefen.main.dm;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.file.dm.DMData;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Reportable;

/**
 * チェック対象の指定。
 * 読み込んだDMファイルのうち、チェックの対象とするものを選ぶ (対象外のDMは各チェックで読み飛ばされる)。
 */
public class DMCheckSubjectAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "チェック対象";
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator アプリメディエータ
	 */
	public DMCheckSubjectAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * DMファイルの一覧を表示し、チェックを付けたものをチェック対象にする
	 */
	public void actionPerformed(ActionEvent e) {
		// The list holds DMMediator objects (raw type), cast on each access. Index i ties a list
		// entry to checkBoxes[i] in both loops below, so the list must not change while the modal
		// dialog is open.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMCheckSubjectAction", appMediator.getLandFrame());
			return;
		}
		int size = dmMediatorList.size();
		JCheckBox[] checkBoxes = new JCheckBox[size];
		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 0));
		for (int i = 0; i < size; i++) {
			DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			// A box starts ticked when the file is currently a check subject, so pressing OK
			// without changes writes back the same states.
			checkBoxes[i] = new JCheckBox(dmData.getFileName(), !dmData.isNotCheckSubject());
			panel.add(checkBoxes[i]);
		}
		int result = JOptionPane.showConfirmDialog(appMediator.getLandFrame(), new JScrollPane(panel),
				MENU_NAME + " (チェックするDMファイル)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result != JOptionPane.OK_OPTION) {
			return;
		}
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME);
		// Every file is written and reported, not only the changed ones, after a single header
		// line with the menu name.
		for (int i = 0; i < size; i++) {
			DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			setCheckSubject(dmData, checkBoxes[i].isSelected(), landReport);
		}
		appMediator.updateDraw();
	}

	/**
	 * 図郭が点を含むDMのチェック対象・対象外を切り替える
	 * @param x 点のX(東西)
	 * @param y 点のY(南北)
	 * @param appMediator アプリメディエータ
	 * @return 切り替えたDMの数
	 */
	public static int processClick(double x, double y, AppMediator appMediator) {
		int count = toggleCheckSubject(appMediator.getDmDataArray(), x, y, appMediator.getLandReport());
		// The redraw happens only when at least one sheet contained the point.
		if (count > 0) {
			appMediator.updateDraw();
		}
		return count;
	}

	/**
	 * 図郭が点を含むDMのチェック対象・対象外を切り替える
	 * @param dmDataArray DMデータ (null 可)
	 * @param x 点のX(東西)
	 * @param y 点のY(南北)
	 * @param reportable レポート出力先
	 * @return 切り替えたDMの数
	 */
	static int toggleCheckSubject(DMData[] dmDataArray, double x, double y, Reportable reportable) {
		if (dmDataArray == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			if (dmDataArray[i].getSheetRect().isInsideOn(x, y)) {
				// Passing the current not-subject flag as isSubject flips the state: a subject
				// file gets false and becomes excluded, and an excluded one becomes a subject.
				// Overlapping sheets that all contain the point are each toggled and counted.
				setCheckSubject(dmDataArray[i], dmDataArray[i].isNotCheckSubject(), reportable);
				count++;
			}
		}
		return count;
	}

	/**
	 * チェック対象かどうかを設定してレポートに書く
	 */
	private static void setCheckSubject(DMData dmData, boolean isSubject, Reportable reportable) {
		dmData.setNotCheckSubject(!isSubject);
		reportable.report(Reportable.REPORT, " " + dmData.getFileName() + (isSubject ? " チェック対象" : " チェック対象外"));
	}
}
