/*
 * Accessory panel for the GC5 open dialog that holds the expanding ratio used in 3D display. On
 * construction it restores the last ratio from the settings file stored under the menu name. The
 * field is enabled only in 3D view and is validated as a positive double. The caller is expected
 * to run checkValid before reading the value with getExpandingRati.
 */
package ixdefen.main.gc5;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
 * GC5ファイル選択ダイアログの付属パネル (3D表示の拡大率)
 */
public class GC5OpenGc5Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final String CAPTION_EXPANDING_RATI = "拡大率";

	private String menuName;
	private AppMediator appMediator;

	private final JPanel jPanelExpandingRati = new JPanel();
	private final JLabel jLabelExpandingRati = new JLabel(CAPTION_EXPANDING_RATI + " ");
	/**
	 * Shows 1.0 until updateIni reads a stored value into it.
	 */
	private final JTextField jTextFieldExpandingRati = new JTextField("1.0", 6);
	private final JLabel jLabelNote = new JLabel("(1.0以下:拡大しない)");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	public GC5OpenGc5Panel(String menuName, AppMediator appMediator) {
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Layout errors are only printed, so the panel is still created and its settings are still
		// read.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reading after jbInit makes the stored ratio land in the built field, replacing the 1.0
		// default.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new GridLayout(3, 1, 0, 0));
		jPanelExpandingRati.setBorder(new TitledBorder(null, "3D表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelExpandingRati.setLayout(new BorderLayout(0, 0));
		jPanelExpandingRati.add(jLabelExpandingRati, BorderLayout.WEST);
		jPanelExpandingRati.add(jTextFieldExpandingRati, BorderLayout.CENTER);
		add(jPanelExpandingRati);
		add(jLabelNote);
		jButtonHelp.addActionListener(e -> DialogHelp.processHelp("GC5OpenGc5Panel"));
		add(jButtonHelp);
	}

	/** 初期化 */
	public void initialize() {
		updateEnabled();
	}

	/** 拡大率は3D表示のときだけ使う */
	public void updateEnabled() {
		// In 2D both the label and the field are disabled, but their text is kept and can still be
		// read.
		boolean is3D = appMediator.isView3D();
		jLabelExpandingRati.setEnabled(is3D);
		jTextFieldExpandingRati.setEnabled(is3D);
	}

	/**
	 * 入力内容のチェック (エラーは警告ダイアログを表示する)
	 * @return エラーがない場合true
	 */
	public boolean checkValid(String menuName, AppMediator appMediator) {
		// The warning is titled with the menuName argument rather than the field.
		return SwingUtil.checkPositiveDouble(menuName, CAPTION_EXPANDING_RATI, jTextFieldExpandingRati);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null の場合 設定ファイル)
	 */
	public void updateIni(boolean isRead, File file) {
		// The file is read before the field is updated, and written after it. This way a read
		// fills the field and a write saves its current text. A null file uses the settings file
		// for this menu name.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldExpandingRati, "jTextFieldExpandingRati", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 拡大率 */
	public double getExpandingRati() {
		// Parses the text as it stands, so it is meaningful only after checkValid has passed.
		return StringUtil.parseDouble(jTextFieldExpandingRati.getText());
	}
}
