/*
 * Modal dialog that collects the settings for computing a volume inside a polygon. It asks for a
 * reference surface, which is either a TIN built from the polygon's vertices or a flat plane at a
 * typed altitude, and for a sampling pitch, a choice between computing the volume and only
 * displaying the reference surface, and two display options. The constructor builds the components
 * in jbInit and then restores the last saved values through updateIni before pack. initialize
 * fills in the vertex altitudes and clears isOK before each showing. Afterwards the caller reads
 * isOK and the getters. OK validates, saves the settings, sets isOK and disposes. Cancel only
 * clears isOK and disposes.
 */
package ixdefen.main.lod;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * ポリゴン内の体積 の ダイアログ
 */
class LODPolygonVolume1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation succeeds and the settings are saved;
	 * cleared by initialize and Cancel. Closing the window any other way leaves it unchanged, so
	 * it reads false then only if initialize ran before showing.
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
	 * Text is set by initialize, to either the vertex altitude statistics or a message that the
	 * vertices have no altitude.
	 */
	private final JLabel jLabelPolygonZ = new JLabel(" ");
	private final ButtonGroup buttonGroupAltitudeKind = new ButtonGroup();
	private final JPanel jPanelAltitudeKind = new JPanel();
	private final JRadioButton jRadioButtonAltitudeSurface = new JRadioButton("ポリゴンの頂点から作ったTIN");
	private final JRadioButton jRadioButtonAltitudePlane = new JRadioButton("指定した標高の平面");
	private final JTextField jTextFieldAltitude = new JTextField();
	private final JPanel jPanelAltitude = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessVolume = new JRadioButton("体積を計算する");
	private final JRadioButton jRadioButtonProcessConfirm = new JRadioButton("基準面の表示だけ(確認)");
	private final JCheckBox jCheckBoxShowSampling = new JCheckBox("サンプリング点を表示する");
	private final JCheckBox jCheckBoxShowVertical = new JCheckBox("サンプリング点から基準面への線を表示する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODPolygonVolume1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception while building the components is only printed, so the dialog is still
		// created and shown, possibly with an incomplete layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that saved values overwrite the defaults set there ("0.0", "1.0"
		// and the default radio selections), and before pack so that the size fits the loaded
		// text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it; the
		// caller can then read isOK and the getters.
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
				DialogHelp.processHelp("LODPolygonVolume1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelAltitudeKind.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupAltitudeKind.add(jRadioButtonAltitudeSurface);
		jPanelAltitudeKind.add(jRadioButtonAltitudeSurface);
		// TIN is the default; initialize switches to the plane when the polygon vertices carry no
		// altitude.
		jRadioButtonAltitudeSurface.setSelected(true);
		buttonGroupAltitudeKind.add(jRadioButtonAltitudePlane);
		jPanelAltitudeKind.add(jRadioButtonAltitudePlane);
		// Inserted at index 0 so the caption sits left of the radio buttons even though it is
		// added last; GridLayout(1, 0) puts all three in one row of equal cells.
		jPanelAltitudeKind.add(new JLabel("基準面"), 0);
		jPanelAltitude.setLayout(new BorderLayout(0, 0));
		jPanelAltitude.add(new JLabel("基準面の標高(m) "), BorderLayout.WEST);
		jPanelAltitude.add(jTextFieldAltitude, BorderLayout.CENTER);
		jTextFieldAltitude.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "基準面", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the vertex altitude label, the surface kind, and the plane altitude.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jLabelPolygonZ);
		jPanelSection0.add(jPanelAltitudeKind);
		jPanelSection0.add(jPanelAltitude);
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリング間隔(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1.0");
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessVolume);
		jPanelProcess.add(jRadioButtonProcessVolume);
		jRadioButtonProcessVolume.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessConfirm);
		jPanelProcess.add(jRadioButtonProcessConfirm);
		// Same index-0 insertion as the surface-kind row, placing the caption before the two
		// process buttons.
		jPanelProcess.add(new JLabel("処理"), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "計算", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jPanelProcess);
		jPanelSection1.add(jCheckBoxShowSampling);
		jPanelSection1.add(jCheckBoxShowVertical);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by the menu name is made on every call, so reading and saving
		// with a null file always use the store for this menu.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the file is loaded before the per-control calls below so values flow from the
		// file into the controls; on write, the controls are copied in first and the file is saved
		// afterwards.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both directions, so a new control needs one line here to be
		// saved and restored.
		dialogInit.updateIni(jRadioButtonAltitudeSurface, "jRadioButtonAltitudeSurface", isRead);
		dialogInit.updateIni(jRadioButtonAltitudePlane, "jRadioButtonAltitudePlane", isRead);
		dialogInit.updateIni(jTextFieldAltitude, "jTextFieldAltitude", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jRadioButtonProcessVolume, "jRadioButtonProcessVolume", isRead);
		dialogInit.updateIni(jRadioButtonProcessConfirm, "jRadioButtonProcessConfirm", isRead);
		dialogInit.updateIni(jCheckBoxShowSampling, "jCheckBoxShowSampling", isRead);
		dialogInit.updateIni(jCheckBoxShowVertical, "jCheckBoxShowVertical", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします。ポリゴンの頂点の標高を表示し、あれば平均を基準面の標高にします
	 * @param hasAverage 頂点に標高がある場合true
	 * @param minimumZ 頂点の最低の標高
	 * @param averageZ 頂点の平均の標高
	 * @param maximumZ 頂点の最高の標高
	 */
	void initialize(boolean hasAverage, double minimumZ, double averageZ, double maximumZ) {
		// Clears the flag so that an OK from an earlier showing does not carry over into this one.
		isOK = false;
		if (hasAverage) {
			jLabelPolygonZ.setText("ポリゴンの頂点の標高 最低=" + Fmt.fmt(minimumZ, 3) + " 平均=" + Fmt.fmt(averageZ, 3)
					+ " 最高=" + Fmt.fmt(maximumZ, 3));
			// The vertex average replaces any saved or typed plane altitude every time the dialog
			// is initialized with altitudes.
			jTextFieldAltitude.setText(Fmt.fmt(averageZ, 3));
		} else {
			jLabelPolygonZ.setText("ポリゴンの頂点に標高がありません");
			// Without vertex altitudes the plane is selected, but the TIN button stays enabled and
			// can be chosen again.
			jRadioButtonAltitudePlane.setSelected(true);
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
	 * ポリゴンの頂点から作ったTIN の場合true
	 * @return boolean
	 */
	boolean isAltitudeSurface() {
		return jRadioButtonAltitudeSurface.isSelected();
	}

	/**
	 * 基準面の標高(m)
	 * @return double
	 */
	double getAltitude() {
		// Parses the field text each time; the value has passed checkValid only when isOK is true.
		return StringUtil.parseDouble(jTextFieldAltitude.getText());
	}

	/**
	 * サンプリング間隔(m)
	 * @return double
	 */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 基準面の表示だけ(確認) の場合true
	 * @return boolean
	 */
	boolean isProcessConfirm() {
		return jRadioButtonProcessConfirm.isSelected();
	}

	/**
	 * サンプリング点を表示する の場合true
	 * @return boolean
	 */
	boolean isShowSampling() {
		return jCheckBoxShowSampling.isSelected();
	}

	/**
	 * サンプリング点から基準面への線を表示する の場合true
	 * @return boolean
	 */
	boolean isShowVertical() {
		return jCheckBoxShowVertical.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Altitude may be any number while the pitch must be positive; each check shows its own
		// warning, and the first failure stops the rest.
		if (!SwingUtil.checkDouble(menuName, "基準面の標高(m)", jTextFieldAltitude)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリング間隔(m)", jTextFieldSamplingPitch)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so it must be called after pack. Example: parent at
		// (100, 50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300, 200). The
		// result is then clamped so the dialog stays on screen, and to 0 when the dialog is larger
		// than the screen.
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
		// Invalid input keeps the dialog open, and nothing is saved or flagged.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings store before closing, so the next construction of this
		// dialog restores these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits made during this showing are not written to the settings
		// store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and then nothing is written.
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
			// Loading overwrites the current control values without validating them; validation
			// happens only on OK.
			updateIni(true, file);
		}
	}
}
