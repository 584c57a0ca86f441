/*
 * Shows a dialog where the user types an address and contact details beside read-only machine
 * details, then copies both as text to the system clipboard to request a license file. The
 * constructor lays out the fields, packs, then fills them; address fields are loaded from a saved
 * settings file on opening and written back on copy and on close. The seven info values follow
 * INFO_CAPTIONS in index order, and the address fields follow ADDRESS_CAPTIONS.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import jp.co.welratro.util.MACAddress;

import ixdefen.util.Native;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * ライセンス(住所)
 * ライセンスファイルの発行を依頼するための、利用者の住所・連絡先と
 * コンピュータの情報(ハードウェアプロフィール等)を表示し、クリップボードへコピーする。
 * ライセンスの照合は AppLic が行う。このダイアログはライセンスを設定しない。
 */
public class LicenseAddressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 住所・連絡先の保存名 */
	private static final String INI_NAME = "LicenseAddressDialog";

	/** 住所・連絡先の項目名 */
	private static final String[] ADDRESS_CAPTIONS = { "会社名", "部署名", "氏名", "郵便番号", "住所", "電話番号", "メールアドレス" };

	/** コンピュータの情報の項目名 */
	private static final String[] INFO_CAPTIONS = { "アプリケーション名", "バージョン", "ハードウェアプロフィール", "MACアドレス",
			"コンピュータ名", "オペレーティングシステム", "Java" };

	private Reportable reportable;
	private final JTextArea jTextAreaExplain = new JTextArea();
	/**
	 * Each address field is saved under "jTextFieldAddress" plus its index, so reordering the
	 * captions would map saved values to other fields.
	 */
	private final JTextField[] jTextFieldAddress = new JTextField[ADDRESS_CAPTIONS.length];
	/**
	 * Indexed like INFO_CAPTIONS and like the values array built in initialize.
	 */
	private final JTextField[] jTextFieldInfo = new JTextField[INFO_CAPTIONS.length];
	private final JButton jButtonCopy = new JButton("上記をクリップボードへコピー");
	private final JButton jButtonClose = new JButton("クローズ");

	/**
	 * コンストラクタ
	 * @param frame 親のフレーム
	 * @param title タイトル
	 * @param modal モーダルの場合true
	 * @param reportable レポート
	 */
	public LicenseAddressDialog(Frame frame, String title, boolean modal, Reportable reportable) {
		super(frame, title, modal);
		this.reportable = reportable;
		// jbInit must run before initialize because initialize writes into the fields it creates;
		// any exception is only printed, leaving the dialog partly built.
		try {
			jbInit();
			pack();
			initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		jTextAreaExplain.setColumns(70);
		jTextAreaExplain.setRows(10);
		jTextAreaExplain.setEditable(false);

		JPanel jPanelAddress = new JPanel(new GridLayout(ADDRESS_CAPTIONS.length, 1, 0, 0));
		jPanelAddress.setBorder(new TitledBorder("住所・連絡先 (入力してください)"));
		for (int i = 0; i < ADDRESS_CAPTIONS.length; i++) {
			jTextFieldAddress[i] = new JTextField();
			jPanelAddress.add(createRow(ADDRESS_CAPTIONS[i], jTextFieldAddress[i]));
		}
		JPanel jPanelInfo = new JPanel(new GridLayout(INFO_CAPTIONS.length, 1, 0, 0));
		jPanelInfo.setBorder(new TitledBorder("ライセンス発行のための情報"));
		for (int i = 0; i < INFO_CAPTIONS.length; i++) {
			jTextFieldInfo[i] = new JTextField();
			// 選択してコピーできるよう、無効でなく編集不可とする
			jTextFieldInfo[i].setEditable(false);
			jTextFieldInfo[i].setBackground(Color.LIGHT_GRAY);
			jPanelInfo.add(createRow(INFO_CAPTIONS[i], jTextFieldInfo[i]));
		}
		JPanel jPanelFields = new JPanel(new BorderLayout(0, 0));
		jPanelFields.add(jPanelAddress, BorderLayout.NORTH);
		jPanelFields.add(jPanelInfo, BorderLayout.CENTER);

		JPanel jPanelCenter = new JPanel(new BorderLayout(0, 0));
		jPanelCenter.add(new JScrollPane(jTextAreaExplain), BorderLayout.CENTER);
		jPanelCenter.add(jPanelFields, BorderLayout.SOUTH);

		jButtonCopy.setBackground(Color.CYAN);
		jButtonCopy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCopy();
			}
		});
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processClose();
			}
		});
		JPanel jPanelSouth = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelSouth.add(jButtonCopy);
		jPanelSouth.add(jButtonClose);

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/** 項目名の枠の付いた1行 */
	private static JPanel createRow(String caption, JTextField jTextField) {
		// GridLayout(1, 0) with one child lets the field fill the titled row.
		JPanel jPanel = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanel.setBorder(new TitledBorder(caption));
		jPanel.add(jTextField);
		return jPanel;
	}

	/**
	 * 説明文、保存してある住所・連絡先、コンピュータの情報をセットする
	 */
	public void initialize() {
		String appName = RunEnvironment.getApplicationName();
		String str = "【ライセンス取得について】\n";
		// When no application name is known, a fixed product name is put in the text instead.
		str += "ライセンスファイルを「" + (appName != null ? appName : "WelraTro3D") + "」のインストールフォルダに置くことで、\n";
		str += "機能制限が解除されます。\n\n";
		str += "ライセンスファイル取得の際には、住所・連絡先を入力し、\n";
		str += "「上記をクリップボードへコピー」のボタンを押して、\n";
		str += "コピーした内容(住所・連絡先とハードウェアプロフィール等)をお知らせください。\n";
		str += "メールソフトやテキストエディタのメニュー「貼り付け」で、セットできます。\n";
		str += "コンピュータが異なればライセンスファイルも異なります。\n";
		jTextAreaExplain.setText(str);

		// Restores previously saved address fields before the info fields are filled.
		updateIni(true);

		// Native is initialized here, before its hardware profile is read below.
		Native.initialize();
		String[] values = { appName, RunEnvironment.getApplicationVersion(), Native.getHardWareProfile(),
				MACAddress.getMacAddressForLicense(), Util.getHostName(), getOsInfo(), getJavaInfo() };
		// A null value leaves its field empty, and the copied text then shows an empty value for
		// it.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				jTextFieldInfo[i].setText(values[i]);
			}
		}
	}

	/** 例 "Windows 10 (10.0) amd64" */
	private static String getOsInfo() {
		String name = System.getProperty("os.name");
		if (name == null) {
			return null;
		}
		// If os.version or os.arch is unset, the word null appears in its place.
		return name + " (" + System.getProperty("os.version") + ") " + System.getProperty("os.arch");
	}

	/** 例 "17.0.2 64bit Oracle Corporation" */
	private static String getJavaInfo() {
		String version = System.getProperty("java.version");
		if (version == null) {
			return null;
		}
		String vendor = System.getProperty("java.vendor");
		return version + " " + (RunEnvironment.isJava64() ? "64bit" : "32bit") + (vendor != null ? " " + vendor : "");
	}

	/**
	 * 住所・連絡先を読む、または保存する
	 * @param isRead 読む場合true
	 */
	private void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(INI_NAME);
		// When reading, the file is loaded before the fields are updated; when writing, the fields
		// are stored before the file is saved.
		if (isRead) {
			dialogInit.readFile();
		}
		for (int i = 0; i < jTextFieldAddress.length; i++) {
			dialogInit.updateIni(jTextFieldAddress[i], "jTextFieldAddress" + i, isRead);
		}
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * 住所・連絡先とコンピュータの情報を「項目名=「値」」の行にする (行末はCRLF)
	 * @return クリップボードにコピーする文字列
	 */
	private String getCopyText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ADDRESS_CAPTIONS.length; i++) {
			// Address values are trimmed but info values are not; an entry abc in the name field
			// gives the line 氏名=「abc」 ending in CRLF.
			sb.append(ADDRESS_CAPTIONS[i]).append("=「").append(jTextFieldAddress[i].getText().trim()).append("」\r\n");
		}
		for (int i = 0; i < INFO_CAPTIONS.length; i++) {
			sb.append(INFO_CAPTIONS[i]).append("=「").append(jTextFieldInfo[i].getText()).append("」\r\n");
		}
		return sb.toString();
	}

	/**
	 * 住所・連絡先を保存し、全体をクリップボードへコピーする
	 */
	private void processCopy() {
		// Saves the address first so what was typed persists even if the dialog stays open
		// afterward.
		updateIni(false);
		String text = getCopyText();
		// A null owner means nothing is notified when the clipboard contents are replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		if (reportable != null) {
			reportable.report(Reportable.REPORT, "ライセンス発行のための情報をクリップボードへコピーしました");
		}
	}

	private void processClose() {
		// Also saves on close, so addresses typed without copying are kept.
		updateIni(false);
		dispose();
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param frame 親のframe
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialog = getSize();
		Dimension size = frame.getSize();
		Dimension screen = getToolkit().getScreenSize();
		Point loc = frame.getLocation();
		// Example: a frame at (100,100) sized 800x600 and a dialog of 400x300 give (300,250); a
		// position past the screen's right or bottom edge is pulled back, and 0 is the smallest
		// value on each axis.
		loc.translate((size.width - dialog.width) / 2, (size.height - dialog.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, screen.width - dialog.width));
		loc.y = Math.max(0, Math.min(loc.y, screen.height - dialog.height));
		setLocation(loc.x, loc.y);
	}
}
