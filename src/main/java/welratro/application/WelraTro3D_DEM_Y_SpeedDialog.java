/*
 * Modal dialog that edits the fast and slow movement speeds, in km/h, of the evacuation drill
 * simulator. The constructor builds the fields with defaults of 8.0 and 4.0, then overwrites them
 * from settings stored under menuName. OK validates both values, saves them to the default
 * settings file, sets isOK and disposes. Cancel only clears isOK. getSpeedFast and getSpeedSlow
 * parse the field text each time they are called.
 */
package welratro.application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 避難訓練シミュレータの移動速度 の ダイアログ
 */
public class WelraTro3D_DEM_Y_SpeedDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only after a validated OK and to false by Cancel or initialize. Closing from the
	 * frame leaves the previous value, so initialize should be called before each showing.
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
	 * Created with no column count, so its width comes from pack and the two-row grid.
	 */
	private final JTextField jTextFieldSpeedFast = new JTextField();
	private final JPanel jPanelSpeedFast = new JPanel();
	private final JTextField jTextFieldSpeedSlow = new JTextField();
	private final JPanel jPanelSpeedSlow = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名 (アプリケーション名)
	 * @param appMediator AppMediator
	 */
	public WelraTro3D_DEM_Y_SpeedDialog(String menuName, AppMediator appMediator) {
		// The title adds a suffix, but DialogInit and the validation messages use menuName alone.
		setTitle(menuName + " 移動速度");
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored speeds replace the 8.0 and 4.0 defaults.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality blocks the caller of setVisible(true) until dispose.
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
				DialogHelp.processHelp("WelraTro3D_DEM_Y_SpeedDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSpeedFast.setLayout(new BorderLayout(0, 0));
		jPanelSpeedFast.add(new JLabel("移動速度(km/h) 速 "), BorderLayout.WEST);
		jPanelSpeedFast.add(jTextFieldSpeedFast, BorderLayout.CENTER);
		jTextFieldSpeedFast.setText("8.0");
		jPanelSpeedSlow.setLayout(new BorderLayout(0, 0));
		jPanelSpeedSlow.add(new JLabel("移動速度(km/h) 遅 "), BorderLayout.WEST);
		jPanelSpeedSlow.add(jTextFieldSpeedSlow, BorderLayout.CENTER);
		jTextFieldSpeedSlow.setText("4.0");
		jPanelSection0.setBorder(new TitledBorder(null, "移動速度", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, one for each speed field.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelSpeedFast);
		jPanelSection0.add(jPanelSpeedSlow);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	public void updateIni(boolean isRead, File file) {
		// Reading happens before the component loop and saving after it. Reversing that order
		// would copy stale values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file uses the default settings for menuName. A given file is read from its
			// absolute path, with errors going to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings must stay the same or previously saved speeds are no longer found.
		dialogInit.updateIni(jTextFieldSpeedFast, "jTextFieldSpeedFast", isRead);
		dialogInit.updateIni(jTextFieldSpeedSlow, "jTextFieldSpeedSlow", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	public void initialize() {
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * 速い経路の移動速度(km/h)
	 * @return double
	 */
	public double getSpeedFast() {
		// Parsed from the current text; only OK runs checkValid.
		return StringUtil.parseDouble(jTextFieldSpeedFast.getText());
	}

	/**
	 * 遅い経路の移動速度(km/h)
	 * @return double
	 */
	public double getSpeedSlow() {
		return StringUtil.parseDouble(jTextFieldSpeedSlow.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Each speed must be positive. Their order is not checked, so a slow value above the fast
		// one passes.
		if (!SwingUtil.checkPositiveDouble(menuName, "移動速度(km/h) 速", jTextFieldSpeedFast)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "移動速度(km/h) 遅", jTextFieldSpeedSlow)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	public void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent. For a parent at (0, 0) sized 1000×700 and a dialog of 300×120,
		// the offset is (350, 290).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The position is clamped to the screen. Top-left wins when the dialog is larger than the
		// screen, because max pins a negative limit to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and leaves isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// The accepted speeds become the defaults the next time the dialog is built.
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
		// A null file from the chooser means nothing is saved.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded values replace the fields without validation until OK is pressed.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
