/*
 * Builds a modal settings dialog for network checks on links: endpoint gaps, polyline direction,
 * rubbing links at branches and node sequence order. The constructor creates the controls with
 * defaults, then replaces them from stored settings through updateIni and packs the window. After
 * the blocking setVisible returns, the caller reads isOK and the getters, which read the live
 * controls. OK validates the gap distance and the rubbing value, saves the settings and sets the
 * flag. Save and open copy the same controls to or from a file the user chooses.
 */
package jp.co.welratro.application.highway;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * リンクのネットワークの検査 の ダイアログ
 */
class HWCheckShpLinkNetwork0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk; Cancel and initialize clear it, and the caller reads it
	 * after the dialog closes.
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
	private final JCheckBox jCheckBoxEndpointGap = new JCheckBox("ポリラインの端点が隙間なくつながっているか");
	/**
	 * Gap distance in meters as text, 0.01 by default, parsed only when getEndpointGap is called.
	 */
	private final JTextField jTextFieldEndpointGap = new JTextField(10);
	private final JPanel jPanelEndpointGap = new JPanel();
	/**
	 * Starts unchecked and is reported apart from jCheckBoxEndpointGap; the dialog does not
	 * disable it when the gap check is off.
	 */
	private final JCheckBox jCheckBoxEndpointOk = new JCheckBox("ネットワークの末端の端点だけを検査する");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxPolylineDirection = new JCheckBox("ポリラインの点列の方向が一致しているか");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxRubbingFlag = new JCheckBox("擦り付けのリンクの両端が分岐になっているか");
	/**
	 * Field name for the rubbing flag; it starts empty, checkValid does not check it, and
	 * getRubbingFlagNam returns it as typed.
	 */
	private final JTextField jTextFieldRubbingFlagNam = new JTextField(10);
	private final JPanel jPanelRubbingFlagNam = new JPanel();
	/**
	 * Value that marks a rubbing link, 1 by default; it is checked with checkInt on OK and parsed
	 * by getRubbingFlagValu.
	 */
	private final JTextField jTextFieldRubbingFlagValu = new JTextField(10);
	private final JPanel jPanelRubbingFlagValu = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxSequenceNumber = new JCheckBox("ノードのシーケンス番号がリンクの点列の順か");
	private final JTextField jTextFieldSequenceNumber = new JTextField(10);
	private final JPanel jPanelSequenceNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpLinkNetwork0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored settings are loaded after jbInit so that they override the defaults set there.
		updateIni(true, null);
		// Packing after the load sizes the window to the final contents; setLocationToCenter uses
		// that size.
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
				DialogHelp.processHelp("HWCheckShpLinkNetwork0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// The endpoint-gap and direction checks start selected; the ends-only, rubbing and
		// sequence checks start unselected.
		jCheckBoxEndpointGap.setSelected(true);
		jPanelEndpointGap.setLayout(new BorderLayout(0, 0));
		jPanelEndpointGap.add(new JLabel("隙間とみなす距離(メートル) "), BorderLayout.WEST);
		jPanelEndpointGap.add(jTextFieldEndpointGap, BorderLayout.CENTER);
		jTextFieldEndpointGap.setText("0.01");
		jPanelSection0.setBorder(new TitledBorder(null, "端点の隙間", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the gap switch, the distance row and the ends-only switch.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxEndpointGap);
		jPanelSection0.add(jPanelEndpointGap);
		jPanelSection0.add(jCheckBoxEndpointOk);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxPolylineDirection.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "方向", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jCheckBoxPolylineDirection);
		jPanelCenter.add(jPanelSection1);
		jPanelRubbingFlagNam.setLayout(new BorderLayout(0, 0));
		jPanelRubbingFlagNam.add(new JLabel("擦り付けのフィールド名 "), BorderLayout.WEST);
		jPanelRubbingFlagNam.add(jTextFieldRubbingFlagNam, BorderLayout.CENTER);
		// The field name starts empty, so the rubbing check has no field name until one is typed
		// or loaded from settings.
		jTextFieldRubbingFlagNam.setText("");
		jPanelRubbingFlagValu.setLayout(new BorderLayout(0, 0));
		jPanelRubbingFlagValu.add(new JLabel("擦り付けのフィールドの値 "), BorderLayout.WEST);
		jPanelRubbingFlagValu.add(jTextFieldRubbingFlagValu, BorderLayout.CENTER);
		jTextFieldRubbingFlagValu.setText("1");
		jPanelSection2.setBorder(new TitledBorder(null, "擦り付け", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxRubbingFlag);
		jPanelSection2.add(jPanelRubbingFlagNam);
		jPanelSection2.add(jPanelRubbingFlagValu);
		jPanelCenter.add(jPanelSection2);
		jPanelSequenceNumber.setLayout(new BorderLayout(0, 0));
		jPanelSequenceNumber.add(new JLabel("シーケンス番号のフィールド名 "), BorderLayout.WEST);
		jPanelSequenceNumber.add(jTextFieldSequenceNumber, BorderLayout.CENTER);
		// SEQUENCE is only the starting text; a stored setting replaces it when the constructor
		// loads.
		jTextFieldSequenceNumber.setText("SEQUENCE");
		jPanelSection3.setBorder(new TitledBorder(null, "シーケンス番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jCheckBoxSequenceNumber);
		jPanelSection3.add(jPanelSequenceNumber);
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, and the same list serves both reading and writing; a new
		// control needs one line here to be kept between runs.
		dialogInit.updateIni(jCheckBoxEndpointGap, "jCheckBoxEndpointGap", isRead);
		dialogInit.updateIni(jTextFieldEndpointGap, "jTextFieldEndpointGap", isRead);
		dialogInit.updateIni(jCheckBoxEndpointOk, "jCheckBoxEndpointOk", isRead);
		dialogInit.updateIni(jCheckBoxPolylineDirection, "jCheckBoxPolylineDirection", isRead);
		dialogInit.updateIni(jCheckBoxRubbingFlag, "jCheckBoxRubbingFlag", isRead);
		dialogInit.updateIni(jTextFieldRubbingFlagNam, "jTextFieldRubbingFlagNam", isRead);
		dialogInit.updateIni(jTextFieldRubbingFlagValu, "jTextFieldRubbingFlagValu", isRead);
		dialogInit.updateIni(jCheckBoxSequenceNumber, "jCheckBoxSequenceNumber", isRead);
		dialogInit.updateIni(jTextFieldSequenceNumber, "jTextFieldSequenceNumber", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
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
	 * ポリラインの端点が隙間なくつながっているか の場合true
	 * @return boolean
	 */
	boolean isEndpointGap() {
		return jCheckBoxEndpointGap.isSelected();
	}

	/**
	 * 隙間とみなす距離(メートル)
	 * @return double
	 */
	double getEndpointGap() {
		// Parses the gap with StringUtil.parseDouble; the default text gives 0.01.
		return StringUtil.parseDouble(jTextFieldEndpointGap.getText());
	}

	/**
	 * ネットワークの末端の端点だけを検査する の場合true
	 * @return boolean
	 */
	boolean isEndpointOk() {
		return jCheckBoxEndpointOk.isSelected();
	}

	/**
	 * ポリラインの点列の方向が一致しているか の場合true
	 * @return boolean
	 */
	boolean isPolylineDirection() {
		return jCheckBoxPolylineDirection.isSelected();
	}

	/**
	 * 擦り付けのリンクの両端が分岐になっているか の場合true
	 * @return boolean
	 */
	boolean isRubbingFlag() {
		return jCheckBoxRubbingFlag.isSelected();
	}

	/**
	 * 擦り付けのフィールド名
	 * @return String
	 */
	String getRubbingFlagNam() {
		// Returns the raw text with no trimming or check.
		return jTextFieldRubbingFlagNam.getText();
	}

	/**
	 * 擦り付けのフィールドの値
	 * @return int
	 */
	int getRubbingFlagValu() {
		// Parses the value with StringUtil.parseInt; after OK the text has passed checkInt, and
		// the default gives 1.
		return StringUtil.parseInt(jTextFieldRubbingFlagValu.getText());
	}

	/**
	 * ノードのシーケンス番号がリンクの点列の順か の場合true
	 * @return boolean
	 */
	boolean isSequenceNumber() {
		return jCheckBoxSequenceNumber.isSelected();
	}

	/**
	 * シーケンス番号のフィールド名
	 * @return String
	 */
	String getSequenceNumber() {
		return jTextFieldSequenceNumber.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The gap is checked first, then the rubbing value, and the first failure returns. Both
		// are checked whether or not their feature is selected, and the two field names are not
		// checked here.
		if (!SwingUtil.checkPositiveDouble(menuName, "隙間とみなす距離(メートル)", jTextFieldEndpointGap)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "擦り付けのフィールドの値", jTextFieldRubbingFlagValu, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Same centering and clamping as the other dialogs, and it needs pack first. For a 500x400
		// dialog over a parent at (0, 0) sized 1000x800 on a larger screen, the result is (250,
		// 200).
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
		// Invalid input leaves the dialog open and the flag unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving to the default store before closing makes the next dialog start from these
		// values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written, so the edits made before Cancel are not restored the next time the
		// dialog is built.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser skips the write; otherwise the controls go only to the
		// chosen file.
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
			// Values from the file replace the controls now and reach the default store only if OK
			// follows.
			updateIni(true, file);
		}
	}
}
