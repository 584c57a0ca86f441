/*
 * Shows a modal dialog for creating and saving contours. It collects an integer contour interval
 * in metres, options to drop near-straight points and to fit curves with metre tolerances, and a
 * flag to skip two-point lines. The constructor lays out the components, loads the last saved
 * values and packs the window. The caller runs initialize, centres and shows the dialog, and after
 * it closes reads isOK and the getters. All persistence goes through updateIni, which walks one
 * fixed key list either to fill the components from a DialogInit store or to copy them into it.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 等高線作成保存 の ダイアログ
 */
class ContourCreateSaveDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, the DialogInit section key, and the title for validation warnings
	 * and file choosers.
	 */
	private String menuName;
	/**
	 * Assigned only in initialize and used only when a named settings file is opened or saved, so
	 * initialize must run before those buttons work.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only after validation and the automatic save succeed. initialize and Cancel clear
	 * it.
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
	private final JTextField jTextFieldContourStep = new JTextField();
	private final JPanel jPanelContourStep = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxApproxRemove = new JCheckBox("直線に近い点を削除する");
	private final JTextField jTextFieldFlatnessRemove = new JTextField();
	private final JPanel jPanelFlatnessRemove = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxApproxCurve = new JCheckBox("曲線で近似する");
	private final JTextField jTextFieldFlatnessCurve = new JTextField();
	private final JPanel jPanelFlatnessCurve = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxSkipTerminal = new JCheckBox("片方の端点だけ既存線に接する2点線を作成しない");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	ContourCreateSaveDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// A layout failure is only printed, so construction continues with whatever components
		// were added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit has set the built-in defaults (interval 1, tolerances 0.05), so stored
		// values override them. The file is null, so appMediator is not yet needed.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes showing the dialog block until processButtonOk or processButtonCancel
		// disposes it.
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
				DialogHelp.processHelp("ContourCreateSaveDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelContourStep.setLayout(new BorderLayout(0, 0));
		jPanelContourStep.add(new JLabel("等高線の間隔(m) "), BorderLayout.WEST);
		jPanelContourStep.add(jTextFieldContourStep, BorderLayout.CENTER);
		jTextFieldContourStep.setText("1");
		jPanelSection0.setBorder(new TitledBorder(null, "等高線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// One row holding the labelled interval field.
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelContourStep);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxApproxRemove.setSelected(true);
		jPanelFlatnessRemove.setLayout(new BorderLayout(0, 0));
		jPanelFlatnessRemove.add(new JLabel("削除の許容値(m) "), BorderLayout.WEST);
		jPanelFlatnessRemove.add(jTextFieldFlatnessRemove, BorderLayout.CENTER);
		jTextFieldFlatnessRemove.setText("0.05");
		jPanelSection1.setBorder(new TitledBorder(null, "点の削除", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the checkbox above its labelled tolerance field.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxApproxRemove);
		jPanelSection1.add(jPanelFlatnessRemove);
		jPanelCenter.add(jPanelSection1);
		jPanelFlatnessCurve.setLayout(new BorderLayout(0, 0));
		jPanelFlatnessCurve.add(new JLabel("曲線化の許容値(m) "), BorderLayout.WEST);
		jPanelFlatnessCurve.add(jTextFieldFlatnessCurve, BorderLayout.CENTER);
		jTextFieldFlatnessCurve.setText("0.05");
		jPanelSection2.setBorder(new TitledBorder(null, "曲線化", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxApproxCurve);
		jPanelSection2.add(jPanelFlatnessCurve);
		jPanelCenter.add(jPanelSection2);
		jCheckBoxSkipTerminal.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "2点線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxSkipTerminal);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh store keyed by menuName is made on every call.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading comes before the key loop so loaded values reach the components. Writing comes
		// after it so the components are copied in first. The same key strings serve both
		// directions, so renaming one strands its saved value.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A named file also needs appMediator.getLandReport(), which throws
				// NullPointerException if initialize has not run.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The interval is stored under its own key, so it sits alongside the keys shared with the
		// other contour dialog.
		dialogInit.updateIni(jTextFieldContourStep, "jTextFieldContourStep", isRead);
		dialogInit.updateIni(jCheckBoxApproxRemove, "jCheckBoxApproxRemove", isRead);
		dialogInit.updateIni(jTextFieldFlatnessRemove, "jTextFieldFlatnessRemove", isRead);
		dialogInit.updateIni(jCheckBoxApproxCurve, "jCheckBoxApproxCurve", isRead);
		dialogInit.updateIni(jTextFieldFlatnessCurve, "jTextFieldFlatnessCurve", isRead);
		dialogInit.updateIni(jCheckBoxSkipTerminal, "jCheckBoxSkipTerminal", isRead);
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
	 * @param frame 親のフレーム
	 * @param appMediator appMediator
	 */
	void initialize(JFrame frame, AppMediator appMediator) {
		// Resetting the flag stops an OK from an earlier showing being read as the result of a new
		// one.
		isOK = false;
		this.appMediator = appMediator;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 等高線の間隔(m)
	 * @return int
	 */
	int getContourStep() {
		// Parsed with StringUtil.parseInt, so the interval is a whole number of metres. It has
		// passed checkPositiveInt only when isOK is true.
		return StringUtil.parseInt(jTextFieldContourStep.getText());
	}

	/**
	 * 直線に近い点を削除する の場合true
	 * @return boolean
	 */
	boolean isApproxRemove() {
		return jCheckBoxApproxRemove.isSelected();
	}

	/**
	 * 削除の許容値(m)
	 * @return double
	 */
	double getFlatnessRemove() {
		// The text is parsed on each call and has passed validation only when isOK is true.
		return StringUtil.parseDouble(jTextFieldFlatnessRemove.getText());
	}

	/**
	 * 曲線で近似する の場合true
	 * @return boolean
	 */
	boolean isApproxCurve() {
		return jCheckBoxApproxCurve.isSelected();
	}

	/**
	 * 曲線化の許容値(m)
	 * @return double
	 */
	double getFlatnessCurve() {
		return StringUtil.parseDouble(jTextFieldFlatnessCurve.getText());
	}

	/**
	 * 片方の端点だけ既存線に接する2点線を作成しない の場合true
	 * @return boolean
	 */
	boolean isSkipTerminal() {
		return jCheckBoxSkipTerminal.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and stop at the first rejection; the interval is checked
		// before either tolerance.
		if (!SwingUtil.checkPositiveInt(menuName, "等高線の間隔(m)", jTextFieldContourStep, false)) {
			return false;
		}
		// Both tolerances are checked even when their checkbox is unticked, so an invalid value
		// blocks OK either way.
		if (!SwingUtil.checkPositiveDouble(menuName, "削除の許容値(m)", jTextFieldFlatnessRemove)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "曲線化の許容値(m)", jTextFieldFlatnessCurve)) {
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
		// Example: parent at (100,50) sized 800x600 and dialog 400x300 shifts by (200,150) to
		// (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen: on a 1920-wide screen an x of 1900 becomes 1520,
		// and a dialog wider than the screen gets x of 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// The default store is written before the dialog closes, so the next construction reloads
		// these values.
		updateIni(false, null);
		isOK = true;
		// Disposing releases the modal wait so the caller can read isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, and nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading overwrites the fields but does not close the dialog; the loaded values are
			// checked only when OK is pressed.
			updateIni(true, file);
		}
	}
}
