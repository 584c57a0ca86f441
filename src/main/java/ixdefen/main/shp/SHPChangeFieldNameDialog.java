/*
 * Modal dialog that lets the user type new names for the fields of an AttrInfo and reports through
 * isOK whether the rename was validated and confirmed. The caller builds it, calls initialize with
 * the AttrInfo to edit, shows it, and reads isOK once it has closed. checkValues reads the new
 * names from the AttrInfo's values and the current ones from its names. Construction loads
 * settings through DialogInit under the dialog title, and a successful OK saves them again before
 * disposing.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.util.AttrInfo;

class SHPChangeFieldNameDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AttrInfo attrInfo;
	private AppMediator appMediator = null;
	private boolean isOK = false;			// 実行可能ならtrue

	private SHPChangeFieldNameTable shpChangeFieldNameTable = new SHPChangeFieldNameTable();

	private javax.swing.JPanel jPanelMain = new javax.swing.JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();

	private JButton jButtonCancel = new JButton();
	private JButton jButtonOK = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Declared after shpChangeFieldNameTable, so field initialisation has already built the table
	 * when the scroll pane wraps it; moving this line above that field would wrap null.
	 */
	private JScrollPane jScrollPane = new JScrollPane(shpChangeFieldNameTable);
	private ButtonGroup buttonGroupRecord = new ButtonGroup();
	private TitledBorder titledBorderNorth;
	private JLabel jLabelEnterKey = new JLabel();
	private BorderLayout borderLayout2 = new BorderLayout();

//////////////////////////////////////////////////
SHPChangeFieldNameDialog(String title, AppMediator appMediator) {
	this.setTitle(title);
	this.appMediator = appMediator;
	try {
		// A layout failure is only printed, so construction goes on and a partly built dialog can
		// still be shown.
		jbInit();
	} catch (Exception e) {
		e.printStackTrace();
	}
	// DialogInit is built from the title, so setTitle must run before this call.
	updateIni(true);
}
private void jbInit() throws Exception {
	titledBorderNorth = new TitledBorder("");

	jButtonCancel.setText("キャンセル");
	jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
			jButtonCancel_actionPerformed(e);
		}
	});

	jButtonOK.setText("OK");
	jButtonOK.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
			jButtonOK_actionPerformed(e);
		}
	});
	jPanelSouth.setBorder(BorderFactory.createEtchedBorder());

	// Closing from the window frame disposes without touching isOK, which stays false from
	// initialize, the same result as Cancel.
	this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
	// Being modal, showing the dialog blocks the caller until dispose, so isOK can be read right
	// after it returns.
	this.setModal(true);
	jPanelMain.setLayout(borderLayout1);
	jPanelCenter.setLayout(borderLayout2);
	jScrollPane.setPreferredSize(new Dimension(300, 300));
	jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
	titledBorderNorth.setTitle("参照図形が複数の場合");
	jLabelEnterKey.setBackground(Color.yellow);
	jLabelEnterKey.setText("新フィールド名のタイプ後、エンターキーをタイプしてください");
	jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
	jPanelCenter.add(jLabelEnterKey, BorderLayout.NORTH);
	jPanelSouth.add(jButtonOK, null);
	jPanelSouth.add(jButtonCancel, null);
	jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
	jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
	getContentPane().add(jPanelMain, BorderLayout.CENTER);

}
//////////////////////////////////////////////////
private void updateIni(boolean isUpdate) {
	// A fresh DialogInit is made on each call: true reads the saved settings, false saves them.
	DialogInit dialogInit = new DialogInit(this.getTitle());
	if (isUpdate)
		dialogInit.readFile();
	if (!isUpdate)
		dialogInit.saveFile();
}
//////////////////////////////////////////////////
private void updateEnabled() {
}
//////////////////////////////////////////////////
void initialize(AttrInfo attrInfo) {
	this.attrInfo = attrInfo;
	// Reset so a result from an earlier showing cannot carry over to this one.
	isOK = false;
	shpChangeFieldNameTable.setAttrInfo(attrInfo);
	updateEnabled();
}
//////////////////////////////////////////////////
boolean isOK() {
	return isOK;
}
//////////////////////////////////////////////////
void setLocationToCenter(JFrame parent) {
	// E.g. a parent at (100,100) sized 800x600 and a 300x200 dialog give (100+250, 100+200) =
	// (350,300), which is then clamped so the dialog stays on screen and never goes below 0.
	Dimension dlgSize = getSize();
	Dimension frmSize = parent.getSize();
	Dimension scnSize = getToolkit().getScreenSize();
	Point p = parent.getLocation();
	// 親フレームの中心に配置
	p.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
	// 位置を調整
	p.x = Math.max(0, Math.min(p.x, scnSize.width  - getSize().width));
	p.y = Math.max(0, Math.min(p.y, scnSize.height - getSize().height));
	// 設定
	setLocation(p.x, p.y);
}
//////////////////////////////////////////////////
private boolean checkValues() {
	// Five checks run in order; the first that fails shows a warning and returns false, leaving
	// the dialog open. A null or empty value means that field keeps its name.
	int size = attrInfo.size();

	// チェック1:変更した？
	boolean bool = false;
	for (int i = 0; i < size; i++) {
		String attr = attrInfo.getAttributeValue(i);
		if (attr == null || attr.length() == 0) continue;
		bool = true;
		break;
	}
	if (!bool) {
		appMediator.showWarningDialog(this.getTitle(), "変更後のフィールド名が指定されていません");
		return false;
	}

	// チェック2:10バイト以内？
	for (int i = 0; i < size; i++) {
		String attr = attrInfo.getAttributeValue(i);
		if (attr == null || attr.length() == 0) continue;
		// getBytes uses the platform default charset, so the 10-byte limit depends on it;
		// multibyte characters count for more than one byte each, while an 11-letter ASCII name
		// such as "ABCDEFGHIJK" fails.
		byte[] b = attr.getBytes();
		if (b.length <= 10) continue;
		appMediator.showWarningDialog(this.getTitle(), 
			(i + 1) + "番目のフィールド名[" + attr + "]のバイト数が" + b.length + "で10を超えています");
		return false;
	}

	// チェック3:変更前と違う事
	for (int i = 0; i < size; i++) {
		String attrNew = attrInfo.getAttributeValue(i);
		if (attrNew == null || attrNew.length() == 0) continue;

		String attrOld = attrInfo.getAttributeName(i);
		// A row with no current name cannot be compared, so it passes this check.
		if (attrOld == null || attrOld.length() == 0) continue;
		if (attrNew.compareTo(attrOld) != 0) continue;

		appMediator.showWarningDialog(this.getTitle(), 
			(i + 1) + "番目のフィールド名[" + attrNew + "]が変更前と同じです");
		return false;
	}

	// チェック4:レコード間のフィールド名が同じではないか
	String[] name = new String[size];
	// Builds the final name list, new value where given and current name otherwise, so clashes
	// between renamed and unchanged fields are caught too.
	for (int i = 0; i < size; i++) {
		String attrNew = attrInfo.getAttributeValue(i);
		if (attrNew == null || attrNew.length() == 0) {
			name[i] = attrInfo.getAttributeName(i);		// 変更しないフィールド名
		} else {
			name[i] = attrNew;
		}
	}

	// Compares every pair once and reports only the first clash; e.g. names [A,B] with row 1's new
	// value "B" give [B,B], warning that fields 1 and 2 share [B].
	for (int i = 0; i < size - 1; i++) {
		if (name[i] == null || name[i].length() == 0) continue;
		for (int j = i + 1; j < size; j++) {
			if (name[j] == null || name[j].length() == 0) continue;
			if (name[i].compareTo(name[j]) != 0) continue;

			appMediator.showWarningDialog(this.getTitle(), 
				(i + 1) + "番目と" + (j + 1) + "番目のフィールド名[" + name[i] + "]が同じです");
			return false;
		}
	}

	// チェック5:本当に処理していいのか
	String message = "フィールド名を変更します";
	for (int i = 0; i < size; i++) {
		String attrNew = attrInfo.getAttributeValue(i);
		if (attrNew == null || attrNew.length() == 0) continue;
		String attrOld = attrInfo.getAttributeName(i);
		message += "\n " + (i + 1) + " [" + attrOld + "] -> [" + attrNew + "]";
	}
	String question = message + "\n変更を元に戻すことはできません";
	// Declining the confirmation returns false like a failed check, so nothing is saved and the
	// dialog stays open.
	if (!appMediator.showConfirmDialog(this.getTitle(), question))
		return false;

	return true;
}
//////////////////////////////////////////////////
private void jButtonOK_actionPerformed(ActionEvent e) {
	// チェック
	if (!checkValues()) return;

	// Settings are saved only after all checks and the confirmation pass.
	updateIni(false);
	isOK = true;
	dispose();
	return;
}
//////////////////////////////////////////////////
private void jButtonCancel_actionPerformed(ActionEvent e) {
	isOK = false;
	dispose();
}

}
