/*
 * Modal dialog that collects the inputs for deriving roughness coefficient squares from road
 * polygons. The inputs are a road polygon shapefile and a rectangle (extent) shapefile, a square
 * side length in metres, the percentage at which a square is judged to be road, and an output
 * shapefile for the squares. The path buttons fill their text fields through the DialogOpen and
 * DialogSave choosers. All five fields are persisted through DialogInit under the menu name: they
 * are loaded at construction, saved on OK, and can be saved to or loaded from a chosen file. The
 * caller calls initialize, shows the dialog, then reads isOK and the getters. OK is refused until
 * checkValid accepts every field.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 道路ポリゴンから粗度係数1 の ダイアログ
 */
class SHPRoughnessCoefficient1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Title of the dialog and key for its settings and settings-file choosers.
	 */
	private String menuName;
	/**
	 * Provides the land frame that owns the shapefile choosers and the land report used for
	 * settings-file messages.
	 */
	private AppMediator appMediator;

	/**
	 * True only after an OK that passes checkValid; initialize and Cancel clear it.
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
	 * Path to the road polygon shapefile. It can be typed in or filled by the chooser, and
	 * getOpenShpRoad returns the raw text.
	 */
	private final JTextField jTextFieldOpenShpRoad = new JTextField();
	private final JButton jButtonOpenShpRoad = new JButton("選択...");
	private final JPanel jPanelOpenShpRoad = new JPanel();
	private final JTextField jTextFieldOpenShpRect = new JTextField();
	private final JButton jButtonOpenShpRect = new JButton("選択...");
	private final JPanel jPanelOpenShpRect = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Text of the square side length. It is parsed only when the getter is called, after
	 * checkValid has required a positive number.
	 */
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	/**
	 * Text of the road percentage. It has the same parse rule and the same positive check as the
	 * side length.
	 */
	private final JTextField jTextFieldRoadPercent = new JTextField();
	private final JPanel jPanelRoadPercent = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Output path for the square shapefile. It is chosen with a save dialog, unlike the two input
	 * paths.
	 */
	private final JTextField jTextFieldSaveShpSquare = new JTextField();
	private final JButton jButtonSaveShpSquare = new JButton("選択...");
	private final JPanel jPanelSaveShpSquare = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPRoughnessCoefficient1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Failures while building the components are printed and construction continues.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads the default settings after jbInit, so saved values replace the 10.0 and 50.0
		// defaults written there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller is blocked until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("SHPRoughnessCoefficient1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShpRoad.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpRoad.add(new JLabel("道路ポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpRoad.add(jTextFieldOpenShpRoad, BorderLayout.CENTER);
		jPanelOpenShpRoad.add(jButtonOpenShpRoad, BorderLayout.EAST);
		jButtonOpenShpRoad.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into the road text field. The dialog only
				// reads that text later; it does not open the file.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpRoad, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShpRect.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpRect.add(new JLabel("長方形(範囲)のシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpRect.add(jTextFieldOpenShpRect, BorderLayout.CENTER);
		jPanelOpenShpRect.add(jButtonOpenShpRect, BorderLayout.EAST);
		jButtonOpenShpRect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same as the road chooser, but the result goes into the rectangle field.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpRect, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelOpenShpRoad, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShpRect, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("正方形の一辺(メートル) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// Default square side of 10.0 metres. It applies only while no saved setting replaces it.
		jTextFieldSamplingPitch.setText("10.0");
		jPanelRoadPercent.setLayout(new BorderLayout(0, 0));
		jPanelRoadPercent.add(new JLabel("道路と判定する割合(パーセント) "), BorderLayout.WEST);
		jPanelRoadPercent.add(jTextFieldRoadPercent, BorderLayout.CENTER);
		// Default road share of 50.0 percent. It can also be replaced by a saved setting.
		jTextFieldRoadPercent.setText("50.0");
		jPanelSection1.setBorder(new TitledBorder(null, "判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelSamplingPitch, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelRoadPercent, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShpSquare.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpSquare.add(new JLabel("正方形のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpSquare.add(jTextFieldSaveShpSquare, BorderLayout.CENTER);
		jPanelSaveShpSquare.add(jButtonSaveShpSquare, BorderLayout.EAST);
		jButtonSaveShpSquare.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the save chooser, so the field names an output file to be written.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpSquare, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveShpSquare, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Problems with a chosen settings file go to the land report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// All five text fields are persisted, including both input paths and the output path, so a
		// rerun starts with the previous files.
		dialogInit.updateIni(jTextFieldOpenShpRoad, "jTextFieldOpenShpRoad", isRead);
		dialogInit.updateIni(jTextFieldOpenShpRect, "jTextFieldOpenShpRect", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldRoadPercent, "jTextFieldRoadPercent", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSquare, "jTextFieldSaveShpSquare", isRead);
		if (!isRead) {
			if (file == null) {
				// Saving happens only after every field has been written into dialogInit.
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Resets only the flag; the fields keep their previous or loaded values.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 道路ポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShpRoad() {
		return jTextFieldOpenShpRoad.getText();
	}

	/**
	 * 長方形(範囲)のシェープファイル
	 * @return String
	 */
	String getOpenShpRect() {
		return jTextFieldOpenShpRect.getText();
	}

	/**
	 * 正方形の一辺(メートル)
	 * @return double
	 */
	double getSamplingPitch() {
		// Parsed with StringUtil on every call. Once OK has been accepted, checkValid has required
		// a positive value.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 道路と判定する割合(パーセント)
	 * @return double
	 */
	double getRoadPercent() {
		// Read as a percentage; for example 50.0 means half.
		return StringUtil.parseDouble(jTextFieldRoadPercent.getText());
	}

	/**
	 * 正方形のシェープファイル
	 * @return String
	 */
	String getSaveShpSquare() {
		return jTextFieldSaveShpSquare.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order, and the first failure ends the check and keeps the dialog open.
		// The two inputs and the output must be non-empty.
		if (!SwingUtil.checkString(menuName, "道路ポリゴンのシェープファイル", jTextFieldOpenShpRoad)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "長方形(範囲)のシェープファイル", jTextFieldOpenShpRect)) {
			return false;
		}
		// Both numbers must pass SwingUtil.checkPositiveDouble; text that fails it stops OK before
		// any settings are saved.
		if (!SwingUtil.checkPositiveDouble(menuName, "正方形の一辺(メートル)", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "道路と判定する割合(パーセント)", jTextFieldRoadPercent)) {
			return false;
		}
		// The output path is checked last, after the numeric fields.
		if (!SwingUtil.checkString(menuName, "正方形のシェープファイル", jTextFieldSaveShpSquare)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent frame and keeps it on screen; call after pack, because
		// getSize is used. A parent at (-50, 0) that is narrower than the dialog gives a negative
		// x, which is clamped to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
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
		// The settings are saved only after validation passes, so invalid text is never written to
		// the default file.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so any edits made in this session are lost from the default
		// settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser means cancel, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces all five fields in place and does not validate them;
		// checkValid runs only on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
