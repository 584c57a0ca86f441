/*
 * Modal dialog that gathers the options for saving a cross-section file. It takes the section
 * position by one of three methods: the selected line, typed start and end points, or a CSV file.
 * It also takes section options, extending to the TIN edge and approximating within a tolerance,
 * and output choices, a checked list and/or a SIMA file. The constructor builds the components and
 * restores stored settings. The caller must call initialize(exists3D) before each showing so the
 * selected-line method is offered only when it applies. OK validates, stores the settings, sets
 * isOK and closes. The dialog runs no processing itself; the caller reads the getters once the
 * modal call returns. The settings can also be saved to or loaded from a chosen file.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 断面ファイル保存 の ダイアログ
 */
class SectionMakeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Gives the land frame used as parent for the CSV and SIMA file choosers, and the land report
	 * that receives messages when settings are read from or written to a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * False until an OK press passes validation; reset by initialize and Cancel.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Makes the three method radio buttons mutually exclusive, so the isMethod getters are true
	 * for at most one method.
	 */
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JPanel jPanelMethod = new JPanel();
	private final JRadioButton jRadioButtonMethodSelected = new JRadioButton("選択した線");
	private final JRadioButton jRadioButtonMethodSegment = new JRadioButton("始点と終点を入力");
	private final JRadioButton jRadioButtonMethodCsv = new JRadioButton("CSVファイル");
	private final JTextField jTextFieldSegmentInitX = new JTextField();
	private final JPanel jPanelSegmentInitX = new JPanel();
	private final JTextField jTextFieldSegmentInitY = new JTextField();
	private final JPanel jPanelSegmentInitY = new JPanel();
	private final JTextField jTextFieldSegmentTermX = new JTextField();
	private final JPanel jPanelSegmentTermX = new JPanel();
	private final JTextField jTextFieldSegmentTermY = new JTextField();
	private final JPanel jPanelSegmentTermY = new JPanel();
	private final JTextField jTextFieldCsvName = new JTextField();
	private final JButton jButtonCsvName = new JButton("選択...");
	private final JPanel jPanelCsvName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxExtend = new JCheckBox("始点と終点をTINの端まで延ばす");
	private final JCheckBox jCheckBoxApprox = new JCheckBox("断面を近似する");
	private final JTextField jTextFieldApprox = new JTextField();
	private final JPanel jPanelApprox = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxProcessCheck = new JCheckBox("チェック済みリストに出す");
	private final JCheckBox jCheckBoxProcessSima = new JCheckBox("SIMAファイルに保存する");
	private final JTextField jTextFieldSimaName = new JTextField();
	private final JButton jButtonSimaName = new JButton("選択...");
	private final JPanel jPanelSimaName = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SectionMakeDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Errors from building components are only printed; construction continues, restoring
		// settings and packing regardless.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restoring after jbInit lets stored values replace the defaults set there; pack then
		// sizes the dialog to the restored content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until dispose, after which isOK and the
		// getters can be read.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SectionMakeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with as many columns as buttons added, so the three methods sit side by side.
		jPanelMethod.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMethod.add(jRadioButtonMethodSelected);
		jPanelMethod.add(jRadioButtonMethodSelected);
		// Default method until stored settings or initialize change it.
		jRadioButtonMethodSelected.setSelected(true);
		buttonGroupMethod.add(jRadioButtonMethodSegment);
		jPanelMethod.add(jRadioButtonMethodSegment);
		buttonGroupMethod.add(jRadioButtonMethodCsv);
		jPanelMethod.add(jRadioButtonMethodCsv);
		jPanelSegmentInitX.setLayout(new BorderLayout(0, 0));
		jPanelSegmentInitX.add(new JLabel("始点 X "), BorderLayout.WEST);
		jPanelSegmentInitX.add(jTextFieldSegmentInitX, BorderLayout.CENTER);
		// All four coordinates default to "0.0" so they pass the number check even when the
		// typed-points method is not in use.
		jTextFieldSegmentInitX.setText("0.0");
		jPanelSegmentInitY.setLayout(new BorderLayout(0, 0));
		jPanelSegmentInitY.add(new JLabel("始点 Y "), BorderLayout.WEST);
		jPanelSegmentInitY.add(jTextFieldSegmentInitY, BorderLayout.CENTER);
		jTextFieldSegmentInitY.setText("0.0");
		jPanelSegmentTermX.setLayout(new BorderLayout(0, 0));
		jPanelSegmentTermX.add(new JLabel("終点 X "), BorderLayout.WEST);
		jPanelSegmentTermX.add(jTextFieldSegmentTermX, BorderLayout.CENTER);
		jTextFieldSegmentTermX.setText("0.0");
		jPanelSegmentTermY.setLayout(new BorderLayout(0, 0));
		jPanelSegmentTermY.add(new JLabel("終点 Y "), BorderLayout.WEST);
		jPanelSegmentTermY.add(jTextFieldSegmentTermY, BorderLayout.CENTER);
		jTextFieldSegmentTermY.setText("0.0");
		jPanelCsvName.setLayout(new BorderLayout(0, 0));
		jPanelCsvName.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelCsvName.add(jTextFieldCsvName, BorderLayout.CENTER);
		jPanelCsvName.add(jButtonCsvName, BorderLayout.EAST);
		jButtonCsvName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV text field is handed to DialogOpen.selectOpenCsv with the land frame as
				// parent; getCsvName later returns whatever that field holds.
				DialogOpen.selectOpenCsv(true, jTextFieldCsvName, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "断面の位置", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: the method row, four coordinate rows and the CSV row, matching the adds below.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelMethod);
		jPanelSection0.add(jPanelSegmentInitX);
		jPanelSection0.add(jPanelSegmentInitY);
		jPanelSection0.add(jPanelSegmentTermX);
		jPanelSection0.add(jPanelSegmentTermY);
		jPanelSection0.add(jPanelCsvName);
		jPanelCenter.add(jPanelSection0);
		jPanelApprox.setLayout(new BorderLayout(0, 0));
		jPanelApprox.add(new JLabel("近似の許容値(m) "), BorderLayout.WEST);
		jPanelApprox.add(jTextFieldApprox, BorderLayout.CENTER);
		// Default tolerance of 0.01 m; checkValid requires this field to hold a positive number.
		jTextFieldApprox.setText("0.01");
		jPanelSection1.setBorder(new TitledBorder(null, "断面", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: extend, approximate, and the tolerance field.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxExtend);
		jPanelSection1.add(jCheckBoxApprox);
		jPanelSection1.add(jPanelApprox);
		jPanelCenter.add(jPanelSection1);
		// Listing in the checked list is on by default, while SIMA output starts off.
		jCheckBoxProcessCheck.setSelected(true);
		jPanelSimaName.setLayout(new BorderLayout(0, 0));
		jPanelSimaName.add(new JLabel("SIMAファイル "), BorderLayout.WEST);
		jPanelSimaName.add(jTextFieldSimaName, BorderLayout.CENTER);
		jPanelSimaName.add(jButtonSimaName, BorderLayout.EAST);
		jButtonSimaName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The SIMA text field is handed to DialogSave.selectSaveSim with the land frame as
				// parent; getSimaName returns what the field holds.
				DialogSave.selectSaveSim(true, jTextFieldSimaName, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows matching the two output check boxes and the SIMA name row.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxProcessCheck);
		jPanelSection2.add(jCheckBoxProcessSima);
		jPanelSection2.add(jPanelSimaName);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Keyed by the menu name, so every read and write of the default store addresses the same
		// settings as earlier runs.
		DialogInit dialogInit = new DialogInit(menuName);
		// The data is loaded before the per-component calls so they can apply it; a chosen file's
		// problems are reported to the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio button is stored under its own key rather than as a single method value.
		dialogInit.updateIni(jRadioButtonMethodSelected, "jRadioButtonMethodSelected", isRead);
		dialogInit.updateIni(jRadioButtonMethodSegment, "jRadioButtonMethodSegment", isRead);
		dialogInit.updateIni(jRadioButtonMethodCsv, "jRadioButtonMethodCsv", isRead);
		dialogInit.updateIni(jTextFieldSegmentInitX, "jTextFieldSegmentInitX", isRead);
		dialogInit.updateIni(jTextFieldSegmentInitY, "jTextFieldSegmentInitY", isRead);
		dialogInit.updateIni(jTextFieldSegmentTermX, "jTextFieldSegmentTermX", isRead);
		dialogInit.updateIni(jTextFieldSegmentTermY, "jTextFieldSegmentTermY", isRead);
		dialogInit.updateIni(jTextFieldCsvName, "jTextFieldCsvName", isRead);
		dialogInit.updateIni(jCheckBoxExtend, "jCheckBoxExtend", isRead);
		dialogInit.updateIni(jCheckBoxApprox, "jCheckBoxApprox", isRead);
		dialogInit.updateIni(jTextFieldApprox, "jTextFieldApprox", isRead);
		dialogInit.updateIni(jCheckBoxProcessCheck, "jCheckBoxProcessCheck", isRead);
		dialogInit.updateIni(jCheckBoxProcessSima, "jCheckBoxProcessSima", isRead);
		dialogInit.updateIni(jTextFieldSimaName, "jTextFieldSimaName", isRead);
		// On a write the component values were copied in above, and only now is the file written.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param exists3D 選択した線がある場合true
	 */
	void initialize(boolean exists3D) {
		// Only isOK and the selected-line method's availability are reset; all typed values and
		// check boxes keep their state from the previous showing.
		isOK = false;
		jRadioButtonMethodSelected.setEnabled(exists3D);
		// A restored or earlier choice of the selected line would be left pointing at an
		// unavailable method, so it is moved to typed points. Example: exists3D false with the
		// selected-line method chosen switches to 始点と終点を入力; a CSV choice is left alone.
		if (!exists3D && jRadioButtonMethodSelected.isSelected()) {
			jRadioButtonMethodSegment.setSelected(true);
		}
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 選択した線 の場合true
	 * @return boolean
	 */
	boolean isMethodSelected() {
		return jRadioButtonMethodSelected.isSelected();
	}

	/**
	 * 始点と終点を入力 の場合true
	 * @return boolean
	 */
	boolean isMethodSegment() {
		return jRadioButtonMethodSegment.isSelected();
	}

	/**
	 * CSVファイル の場合true
	 * @return boolean
	 */
	boolean isMethodCsv() {
		return jRadioButtonMethodCsv.isSelected();
	}

	/**
	 * 始点 X
	 * @return double
	 */
	double getSegmentInitX() {
		// Parses the raw text; only after checkValid passed on OK is it known to be a number.
		return StringUtil.parseDouble(jTextFieldSegmentInitX.getText());
	}

	/**
	 * 始点 Y
	 * @return double
	 */
	double getSegmentInitY() {
		return StringUtil.parseDouble(jTextFieldSegmentInitY.getText());
	}

	/**
	 * 終点 X
	 * @return double
	 */
	double getSegmentTermX() {
		return StringUtil.parseDouble(jTextFieldSegmentTermX.getText());
	}

	/**
	 * 終点 Y
	 * @return double
	 */
	double getSegmentTermY() {
		return StringUtil.parseDouble(jTextFieldSegmentTermY.getText());
	}

	/**
	 * CSVファイル
	 * @return String
	 */
	String getCsvName() {
		// Raw field text; checkValid checks it only when the CSV method is chosen.
		return jTextFieldCsvName.getText();
	}

	/**
	 * 始点と終点をTINの端まで延ばす の場合true
	 * @return boolean
	 */
	boolean isExtend() {
		return jCheckBoxExtend.isSelected();
	}

	/**
	 * 断面を近似する の場合true
	 * @return boolean
	 */
	boolean isApprox() {
		return jCheckBoxApprox.isSelected();
	}

	/**
	 * 近似の許容値(m)
	 * @return double
	 */
	double getApprox() {
		// Checked positive by checkValid on every OK, even when approximation is off.
		return StringUtil.parseDouble(jTextFieldApprox.getText());
	}

	/**
	 * チェック済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isProcessCheck() {
		return jCheckBoxProcessCheck.isSelected();
	}

	/**
	 * SIMAファイルに保存する の場合true
	 * @return boolean
	 */
	boolean isProcessSima() {
		return jCheckBoxProcessSima.isSelected();
	}

	/**
	 * SIMAファイル
	 * @return String
	 */
	String getSimaName() {
		// Raw field text; checkValid checks it only when SIMA output is ticked.
		return jTextFieldSimaName.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so at most one warning is shown per OK press, in field
		// order.
		if (!SwingUtil.checkDouble(menuName, "始点 X", jTextFieldSegmentInitX)) {
			return false;
		}
		// The coordinates are checked whichever method is chosen, so bad text in these fields
		// blocks OK even under the CSV or selected-line method.
		if (!SwingUtil.checkDouble(menuName, "始点 Y", jTextFieldSegmentInitY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "終点 X", jTextFieldSegmentTermX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "終点 Y", jTextFieldSegmentTermY)) {
			return false;
		}
		// Unconditional: the tolerance must be a positive number even if approximation is not
		// ticked.
		if (!SwingUtil.checkPositiveDouble(menuName, "近似の許容値(m)", jTextFieldApprox)) {
			return false;
		}
		// The file name fields are checked only when their method or output is actually chosen, so
		// an empty name is accepted otherwise.
		if (jRadioButtonMethodCsv.isSelected() && !SwingUtil.checkString(menuName, "CSVファイル", jTextFieldCsvName)) {
			return false;
		}
		if (jCheckBoxProcessSima.isSelected() && !SwingUtil.checkString(menuName, "SIMAファイル", jTextFieldSimaName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: parent at (0, 0) sized 400x300 with a 500x400 dialog gives an offset of (-50,
		// -50), so the point becomes (-50, -50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the far edges on screen and then max clamps to 0; in the example above both
		// coordinates end at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and stores nothing.
		if (!checkValid()) {
			return;
		}
		// Settings reach the default store only here and via the explicit save button, never on
		// Cancel.
		updateIni(false, null);
		// Set just before closing so the caller, resumed after the modal call, sees true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is stored, but edits remain in the components for a later showing of this
		// instance.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Nothing is written unless the chooser returns a file; the dialog stays open.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading only refreshes the components and does not re-run initialize, and isOK is
			// unchanged.
			updateIni(true, file);
		}
	}
}
