/*
 * Modal dialog that picks which elevation to use: the reference point's, the 2D display's, the
 * TIN's, or a typed value. initialize must run before each showing: it supplies the three
 * candidate values and appMediator, writes the values into the button labels, and disables the TIN
 * choice when there is no TIN value. The constructor builds the controls and loads the stored
 * settings. OK checks that the typed text is a number, then saves and closes, and the caller reads
 * isOK and getElevation.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 標高値の設定 の ダイアログ
 */
class To3DElevationDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Set only by initialize. The save-to-file and open-from-file paths call it, so they rely on
	 * initialize having run first.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK; Cancel and initialize clear it.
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
	private final ButtonGroup buttonGroupSource = new ButtonGroup();
	private final JPanel jPanelSource = new JPanel();
	private final JRadioButton jRadioButtonSourceRefPoint = new JRadioButton("参照点の標高値");
	private final JRadioButton jRadioButtonSourceElevation2D = new JRadioButton("２次元表示の標高値");
	private final JRadioButton jRadioButtonSourceTin = new JRadioButton("TIN上の標高値");
	private final JRadioButton jRadioButtonSourceInput = new JRadioButton("入力した標高値");
	private final JTextField jTextFieldElevation = new JTextField();
	private final JPanel jPanelElevation = new JPanel();
	/**
	 * Candidate values set by initialize. getElevation returns one of them, depending on the
	 * selected button.
	 */
	private double elevationRefPoint;
	private double elevation2D;
	private double elevationTin;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	To3DElevationDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads only the default settings, which needs no appMediator. It runs after jbInit so
		// that stored choices and text replace the defaults.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("To3DElevationDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSource.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSource.add(jRadioButtonSourceRefPoint);
		jPanelSource.add(jRadioButtonSourceRefPoint);
		// The reference point is the default source and is also the fallback in getElevation.
		jRadioButtonSourceRefPoint.setSelected(true);
		buttonGroupSource.add(jRadioButtonSourceElevation2D);
		jPanelSource.add(jRadioButtonSourceElevation2D);
		buttonGroupSource.add(jRadioButtonSourceTin);
		jPanelSource.add(jRadioButtonSourceTin);
		buttonGroupSource.add(jRadioButtonSourceInput);
		jPanelSource.add(jRadioButtonSourceInput);
		jPanelElevation.setLayout(new BorderLayout(0, 0));
		jPanelElevation.add(new JLabel("入力する標高値(m) "), BorderLayout.WEST);
		jPanelElevation.add(jTextFieldElevation, BorderLayout.CENTER);
		jTextFieldElevation.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the source buttons, then the input field.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelSource);
		jPanelSection0.add(jPanelElevation);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonSourceRefPoint, "jRadioButtonSourceRefPoint", isRead);
		dialogInit.updateIni(jRadioButtonSourceElevation2D, "jRadioButtonSourceElevation2D", isRead);
		dialogInit.updateIni(jRadioButtonSourceTin, "jRadioButtonSourceTin", isRead);
		dialogInit.updateIni(jRadioButtonSourceInput, "jRadioButtonSourceInput", isRead);
		dialogInit.updateIni(jTextFieldElevation, "jTextFieldElevation", isRead);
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
	 * @param elevationRefPoint 参照点の標高値
	 * @param elevation2D ２次元表示の標高値
	 * @param enableTin TIN上の標高値がある場合true
	 * @param elevationTin TIN上の標高値
	 * @param appMediator appMediator
	 */
	void initialize(double elevationRefPoint, double elevation2D, boolean enableTin, double elevationTin, AppMediator appMediator) {
		isOK = false;
		this.elevationRefPoint = elevationRefPoint;
		this.elevation2D = elevation2D;
		this.elevationTin = elevationTin;
		this.appMediator = appMediator;
		// Each label shows its value, formatted by Fmt.fmt with 3, so the user sees the actual
		// numbers being chosen between.
		jRadioButtonSourceRefPoint.setText("参照点の標高値 " + Fmt.fmt(elevationRefPoint, 3));
		jRadioButtonSourceElevation2D.setText("２次元表示の標高値 " + Fmt.fmt(elevation2D, 3));
		// Without a TIN value, the button is disabled. If it was the stored choice, the selection
		// moves to the reference point, so getElevation cannot return an unused elevationTin.
		// Example: enableTin false with TIN selected leaves the reference point selected, and
		// getElevation returns elevationRefPoint.
		jRadioButtonSourceTin.setText(enableTin ? "TIN上の標高値 " + Fmt.fmt(elevationTin, 3) : "TIN上の標高値");
		jRadioButtonSourceTin.setEnabled(enableTin);
		if (!enableTin && jRadioButtonSourceTin.isSelected()) {
			jRadioButtonSourceRefPoint.setSelected(true);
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
	 * 参照点の標高値 の場合true
	 * @return boolean
	 */
	boolean isSourceRefPoint() {
		return jRadioButtonSourceRefPoint.isSelected();
	}

	/**
	 * ２次元表示の標高値 の場合true
	 * @return boolean
	 */
	boolean isSourceElevation2D() {
		return jRadioButtonSourceElevation2D.isSelected();
	}

	/**
	 * TIN上の標高値 の場合true
	 * @return boolean
	 */
	boolean isSourceTin() {
		return jRadioButtonSourceTin.isSelected();
	}

	/**
	 * 入力した標高値 の場合true
	 * @return boolean
	 */
	boolean isSourceInput() {
		return jRadioButtonSourceInput.isSelected();
	}

	/**
	 * 入力する標高値(m)
	 * @return double
	 */
	double getElevationInput() {
		// Parses the raw text. Only checkValid checks it, so read it after a successful OK.
		return StringUtil.parseDouble(jTextFieldElevation.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// OK stays open until SwingUtil.checkDouble accepts the field. The field is checked
		// whatever source is chosen, so text that is not a number blocks OK even when the typed
		// value is not used.
		if (!SwingUtil.checkDouble(menuName, "入力する標高値(m)", jTextFieldElevation)) {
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
		// Centres the dialog on the parent, then clamps each coordinate to between 0 and the
		// screen size minus the dialog size.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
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
		// The default settings are saved only after validation, so OK never stores invalid text.
		updateIni(false, null);
		isOK = true;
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
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A null file means the chooser was dismissed. A chosen file is read through appMediator,
		// which initialize must already have set.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 選んだ標高値
	 * @return 標高値(m)
	 */
	double getElevation() {
		// Tests 2D, TIN and input in turn, with the reference point as the fallback. Example:
		// after initialize(12.5, 13.0, true, 12.8, m) with TIN selected, 12.8 is returned.
		if (jRadioButtonSourceElevation2D.isSelected()) {
			return elevation2D;
		}
		if (jRadioButtonSourceTin.isSelected()) {
			return elevationTin;
		}
		if (jRadioButtonSourceInput.isSelected()) {
			return getElevationInput();
		}
		return elevationRefPoint;
	}
}
