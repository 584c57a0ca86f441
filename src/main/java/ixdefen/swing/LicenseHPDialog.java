/*
 * Builds and fills a modal dialog that explains how to obtain a license file and shows the machine
 * details a license is issued against. The constructor runs jbInit to lay out a scrollable
 * explanation area above a seven-row grid of read-only fields and a button row, packs the window,
 * then runs initialize. initialize builds the explanation from the current option key type and
 * license state, and fills each field from runtime, native and system-property sources. The copy
 * button gathers the field texts into one labelled block and puts it on the system clipboard, and
 * the close button disposes the dialog. setLocationToCenter places the packed dialog over a given
 * frame.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import jp.co.welratro.util.MACAddress;

import ixdefen.util.AppInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

public class LicenseHPDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private Reportable parent = null;
	/**
	 * Holds the scrolling explanation in its center and the seven-row license grid along its
	 * bottom edge.
	 */
	private JPanel jPanelCenter = new JPanel();
	private JTextArea jTextAreaExplain = new JTextArea();
	/**
	 * Grid of seven titled panels, each wrapping one read-only field; its border title is set in
	 * jbInit.
	 */
	private JPanel jPanelLicense = new JPanel();
	/**
	 * Button row holding the copy button first and the close button second.
	 */
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonClose = new JButton();
	private JTextField jTextFieldHostName = new JTextField();
	/**
	 * Besides showing the profile, this field is briefly reused by the copy handler as the carrier
	 * for the clipboard text.
	 */
	private JTextField jTextFieldHardWareProfile = new JTextField();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JButton jButtonCopyProfiile = new JButton();
	private TitledBorder titledBorder2;
	/**
	 * Each panel/field pair from here down shows one value that initialize fills and the copy
	 * handler reads back.
	 */
	private final JPanel jPanelHardWareProfile = new JPanel();
	private final JPanel jPanelHostName = new JPanel();
	private final JPanel jPanelMacAddress = new JPanel();
	private final JTextField jTextFieldMacAddress = new JTextField();
	private final JPanel jPanelApplicationName = new JPanel();
	private final JTextField jTextFieldApplicationName = new JTextField();
	private final JPanel jPanelApplicationVersion = new JPanel();
	private final JTextField jTextFieldApplicationVersion = new JTextField();
	private final JPanel jPanelOsName = new JPanel();
	private final JTextField jTextFieldOsName = new JTextField();
	private final JPanel jPanelJavaInfo = new JPanel();
	private final JTextField jTextFieldJavaInfo = new JTextField();

	/**
	 * Runs jbInit, pack and initialize in that order so the window size comes from the layout
	 * before any text is filled in. Any exception is printed and the dialog is still returned; an
	 * exception in jbInit skips both pack and initialize, leaving the fields empty.
	 */
	public LicenseHPDialog(Frame frame, String title, boolean modal, Reportable lc_parent) {
		super(frame, title, modal);
		this.parent = lc_parent;
		try {
			jbInit();
			pack();
			initialize();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Lays out all components and wires both buttons; it only builds the UI and reads no license
	 * or machine data.
	 */
	private void jbInit() throws Exception{
		titledBorder2 = new TitledBorder("");
		titledBorder2.setTitle("ライセンス発行のための情報");
		jPanelLicense.setBorder(titledBorder2);
		// Forces the dialog modal whatever modal flag was passed to the constructor.
		setModal(true);
		// 80 columns by 25 rows sets the text area's preferred size, which pack uses because the
		// placeholder text below is short; initialize later replaces that placeholder.
		jTextAreaExplain.setColumns(80);
		jTextAreaExplain.setRows(25);
		jTextAreaExplain.setEditable(false);
		jTextAreaExplain.setText("jTextArea1");
		jButtonClose.setText("クローズ");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonClose_actionPerformed(e);
			}
		});
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		jScrollPane1.setViewportView(jTextAreaExplain);
		// Seven rows, one per info panel added below; the add order fixes the row order and
		// matches the order the copy handler writes its lines in.
		jPanelLicense.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jScrollPane1, BorderLayout.CENTER);
		jPanelCenter.add(jPanelLicense, BorderLayout.SOUTH);
		jPanelApplicationName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30A2\u30D7\u30EA\u30B1\u30FC\u30B7\u30E7\u30F3\u540D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelApplicationName);
		// A one-row grid with zero columns stretches the single text field across the whole panel
		// width.
		jPanelApplicationName.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldApplicationName.setEditable(false);
		jTextFieldApplicationName.setDisabledTextColor(Color.GRAY);
		jTextFieldApplicationName.setBackground(Color.LIGHT_GRAY);
		
		jPanelApplicationName.add(jTextFieldApplicationName);
		jPanelApplicationVersion.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D0\u30FC\u30B8\u30E7\u30F3", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelApplicationVersion);
		jPanelApplicationVersion.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldApplicationVersion.setEditable(false);
		jTextFieldApplicationVersion.setDisabledTextColor(Color.GRAY);
		jTextFieldApplicationVersion.setBackground(Color.LIGHT_GRAY);
		
		jPanelApplicationVersion.add(jTextFieldApplicationVersion);
		jPanelHardWareProfile.setBorder(new TitledBorder(null, "\u30CF\u30FC\u30C9\u30A6\u30A7\u30A2\u30D7\u30ED\u30D5\u30A3\u30FC\u30EB", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelLicense.add(jPanelHardWareProfile);
		jPanelHardWareProfile.setLayout(new GridLayout(1, 0, 0, 0));
		
		jPanelHardWareProfile.add(jTextFieldHardWareProfile);
		jTextFieldHardWareProfile.setEditable(false);
		jTextFieldHardWareProfile.setDisabledTextColor(Color.gray);
		jTextFieldHardWareProfile.setBackground(Color.lightGray);
		jPanelMacAddress.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "MAC\u30A2\u30C9\u30EC\u30B9", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelMacAddress);
		jPanelMacAddress.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldMacAddress.setEditable(false);
		jTextFieldMacAddress.setDisabledTextColor(Color.GRAY);
		jTextFieldMacAddress.setBackground(Color.LIGHT_GRAY);
		
		jPanelMacAddress.add(jTextFieldMacAddress);
		jPanelHostName.setBorder(new TitledBorder(null, "\u30B3\u30F3\u30D4\u30E5\u30FC\u30BF\u540D", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelLicense.add(jPanelHostName);
		jPanelHostName.setLayout(new GridLayout(1, 0, 0, 0));
		
		jPanelHostName.add(jTextFieldHostName);
		jTextFieldHostName.setBackground(Color.lightGray);
		jTextFieldHostName.setDisabledTextColor(Color.gray);
		jTextFieldHostName.setEditable(false);
		jPanelOsName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30AA\u30DA\u30EC\u30FC\u30C6\u30A3\u30F3\u30B0\u30B7\u30B9\u30C6\u30E0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelOsName);
		jPanelOsName.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldOsName.setEditable(false);
		jTextFieldOsName.setDisabledTextColor(Color.GRAY);
		jTextFieldOsName.setBackground(Color.LIGHT_GRAY);
		
		jPanelOsName.add(jTextFieldOsName);
		jPanelJavaInfo.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Java", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelLicense.add(jPanelJavaInfo);
		jPanelJavaInfo.setLayout(new GridLayout(1, 0, 0, 0));
		jTextFieldJavaInfo.setEditable(false);
		jTextFieldJavaInfo.setDisabledTextColor(Color.GRAY);
		jTextFieldJavaInfo.setBackground(Color.LIGHT_GRAY);
		
		jPanelJavaInfo.add(jTextFieldJavaInfo);
		// Centered flow layout with 5-pixel gaps keeps the two buttons side by side at their
		// preferred sizes.
		jPanelSouth.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jButtonCopyProfiile.setFont(new java.awt.Font("MS UI Gothic", Font.BOLD, 12));
		jButtonCopyProfiile.setBackground(Color.CYAN);
		jPanelSouth.add(jButtonCopyProfiile);
		// Delegates to the private handler that builds the clipboard text from the current field
		// values.
		jButtonCopyProfiile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCopyProfiile_actionPerformed(e);
			}
		});
		jButtonCopyProfiile.setText("上記をクリップボードへコピー");
		jButtonCopyProfiile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSouth.add(jButtonClose);
		// Explanation and grid fill the center of the window, and the button row sits under them.
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Builds the explanation text in three stages: choose the application name, list licensed
	 * options when a license is present, then append the instructions. After that it fills each
	 * field from its data source.
	 */
	public void initialize() {
		int optKeyType = AppOpt.getOptKeyType();
		// Header line that every variant of the explanation starts with.
		String str = "【ライセンス取得について】\n";
		// application name shown in the explanation text
		String appName = "WelraTro3D";
		// Unlisted key types keep the default name "WelraTro3D" and are logged below. Key types 7
		// and 39 take the name from AppInfo, and 19 and 20 take it from RunEnvironment.
		switch (optKeyType) {
		case 7:
			appName = AppInfo.getApplicationName();
			break;
		case 9:
			appName = "拡張DMエディタ";
			break;
		case 11:
			appName = "WelraTro3D";
			break;
		case 13:
			appName = "浸水想定区域XY";
			break;
		case 16:
			appName = "DXFツール";
			break;
		case 17:
			appName = "基盤地図情報作成検査ツール";
			break;
		case 19:
		case 20:
			appName = RunEnvironment.getApplicationName();
			break;
		case 21:
			appName = "豊橋市共有空間GML作成";
			break;
		case 25:
			appName = "航空２Ｄ・写真システム";
			break;
		case 26:
			appName = "JPGIS-XML変換";
			break;
		case 28:
			appName = "三重県XML作成";
			break;
		case 29:
			appName = "砂防指定地XML作成";
			break;
		case 30:
			appName = "JPGIS-XMLツール";
			break;
		case 33:
			appName = "LEMツール";
			break;
		case 35:
			appName = Lang.select("公図標定Ｐ", "CF2Trans");
			break;
		case 36:
			appName = "地籍フォーマット2000エディタ";
			break;
		case 39:
			appName = AppInfo.getApplicationName();
			break;
		case 42:
			appName = "NTI道路中心線";
			break;
		case 44:
			appName = "WelraTroSE";
			break;
		case 48:
			appName = "SIMA-地籍フォーマット2000コンバーター";
			break;
		case 53:
			appName = "共有空間シェープエディタ";
			break;
		case 54:
			appName = "林小班図作成";
			break;
		case 55:
			appName = "シェープファイルチェッカー";
			break;
		case 62:
			appName = "SHPツール";
			break;
		default:
			Chk.wrt("LicenseHPDialog::initialize　appName not yet optKeyType = " + optKeyType);
			break;
		}

		// The options list is added only when a license is already set; unlicensed runs go
		// straight to the instructions.
		if (AppOpt.isLicenseOK()) {
			str += "〇ライセンスは既にに設定されています〇\n";
			// Key types not listed here, including those that have a name above such as 13 or 42,
			// get only the confirmation line and a blank line. Key type 3 appears only in this
			// switch, so its name stays the default.
			switch (optKeyType) {
			case 3:
				// Each check passes the key type and a second number to OptOpt.hasOption and
				// appends one fixed line when it returns true.
				if (OptOpt.hasOption(3, 4)) {
					str += "\t○谷と流域オプション\n";
				}
				break;
			case 7:
				if (OptOpt.hasOption(7, 4)) {
					str += "\t○LODデータ作成オプション\n";
				}
				if (OptOpt.hasOption(7, 8)) {
					str += "\t○LODデータ解析オプション\n";
				}
				if (OptOpt.hasOption(7, 16)) {
					str += "\t○ファイル3次元化オプション\n";
				}
				break;
			case 9:
				if (OptOpt.hasOption(9, 64)) {
					str += "\t○傾斜区分図作成支援オプション\n";
				}
				if (OptOpt.hasOption(9, 128)) {
					str += "\t○地形断面図作成支援オプション\n";
				}
				if (OptOpt.hasOption(9, 1024)) {
					str += "\t○DEMファイル保存オプション\n";
				}
				if (OptOpt.hasOption(9, 2048)) {
					str += "\t○断面ファイル保存オプション\n";
				}
				if (OptOpt.hasOption(9, 4096)) {
					str += "\t○DM⇒NIF2コンバートオプション\n";
				}
				if (OptOpt.hasOption(9, 8192)) {
					str += "\t○共有デジタル地図検査オプション\n";
				}
				if (OptOpt.hasOption(9, 16384)) {
					str += "\t○路線チェックオプション\n";
				}
				if (OptOpt.hasOption(9, 32768)) {
					str += "\t○補助図形作成オプション\n";
				}
				if (OptOpt.hasOption(9, 65536)) {
					str += "\t○精度管理表作成支援オプション\n";
				}
				if (OptOpt.hasOption(9, 131072)) {
					str += "\t○DMからシェープファイルへ変換オプション\n";
				}
				if (OptOpt.hasOption(9, 262144)) {
					str += "\t○新旧DM比較オプション\n";
				}
				if (OptOpt.hasOption(9, 4096)) {
					str += "\t○DM⇒NIF2コンバートオプション\n";
				}
				if (OptOpt.hasOption(9, 524288)) {
					str += "\t○DM-CityGMLオプション\n";
				}
				break;
			case 11:
				// For key type 11 this check chooses which one of two edition lines is shown, so
				// exactly one of them always appears.
				if (OptOpt.hasOption(11, 4)) {
					str += "  WelraTro3D : 標準版\n";
				} else {
					str += "  WelraTro3D : チェック版\n";
				}
				if (OptOpt.hasOption(11, 32)) {
					str += "\t○DM⇒DXFコンバートオプション\n";
				}
				if (OptOpt.hasOption(11, 256)) {
					str += "\t○DXF⇒DMコンバートオプション\n";
				}
				if (OptOpt.hasOption(11, 64)) {
					str += "\t○傾斜区分図作成支援オプション\n";
				}
				if (OptOpt.hasOption(11, 128)) {
					str += "\t○地形断面図作成支援オプション\n";
				}
				if (OptOpt.hasOption(11, 1024)) {
					str += "\t○DEMファイル保存オプション\n";
				}
				if (OptOpt.hasOption(11, 2048)) {
					str += "\t○断面ファイル保存オプション\n";
				}
				if (OptOpt.hasOption(11, 4096)) {
					str += "\t○DM⇒NIF2コンバートオプション\n";
				}
				if (OptOpt.hasOption(11, 8192)) {
					str += "\t○共有デジタル地図検査オプション\n";
				}
				if (OptOpt.hasOption(11, 16384)) {
					str += "\t○路線チェックオプション\n";
				}
				if (OptOpt.hasOption(11, 32768)) {
					str += "\t○補助図形作成オプション\n";
				}
				if (OptOpt.hasOption(11, 65536)) {
					str += "\t○精度管理表作成支援オプション\n";
				}
				if (OptOpt.hasOption(11, 131072)) {
					str += "\t○DMからシェープファイルへ変換オプション\n";
				}
				if (OptOpt.hasOption(11, 262144)) {
					str += "\t○新旧DM比較オプション\n";
				}
				// These two checks are inverted: a line is added only when the option is absent,
				// telling the user which options are not set.
				if (!OptOpt.hasOption(11, 8)) {
					str += "\t×TIN保存オプションは設定されていません\n";
				}
				if (!OptOpt.hasOption(11, 16)) {
					str += "\t×砂防基盤地図オプションは設定されていません\n";
				}
				if (OptOpt.hasOption(11, 524288)) {
					str += "\t○DM-CityGMLオプション\n";
				}
				break;
			case 16:
				if (OptOpt.hasOption(16, 4)) {
					str += "\t○縦横断図オプション\n";
				}
				break;
			case 17:
				if (OptOpt.hasOption(17, 4)) {
					str += "\t○電子国土地図情報(NTI)とシェープファイルとの変換オプション\n";
				}
				break;
			case 19:
				if (OptOpt.hasOption(19, 4)) {
					str += "\t○洪水危険度オプション\n";
				}
				if (OptOpt.hasOption(19, 8)) {
					str += "\t○流下方向・流域オプション\n";
				}
				if (OptOpt.hasOption(19, 32)) {
					str += "\t○浸水想定区域図\n";
				}
				if (OptOpt.hasOption(19, 64)) {
					str += "\t○メッシュデータ一括集積\n";
				}
				if (OptOpt.hasOption(19, 128)) {
					str += "\t○TIFF(標高)から断面\n";
				}
				if (OptOpt.hasOption(19, 256)) {
					str += "\t○LiDAR\n";
				}
				if (OptOpt.hasOption(19, 16)) {
					str += "\t○テスト・試用・開発中\n";
				}
				break;
			case 30:
				if (OptOpt.hasOption(30, 4)) {
					str += "\t○基盤地図情報XML作成オプション\n";
				}
				break;
			case 33:
				if (OptOpt.hasOption(33, 4)) {
					str += "\t○LEMから特徴抽出オプション\n";
				}
				break;
			case 36:
				if (OptOpt.hasOption(36, 4)) {
					str += "\t○一括処理オプション\n";
				}
				break;
			case 44:
				if (OptOpt.hasOption(44, 4)) {
					str += "\t○オプション　テスト・試用\n";
				}
				if (OptOpt.hasOption(44, 8)) {
					str += "\t○オプション　各種処理\n";
				}
				if (OptOpt.hasOption(44, 16)) {
					str += "\t○オプション　LASから縦横断取得\n";
				}
				if (OptOpt.hasOption(44, 32)) {
					str += "\t○オプション　地形のLandXML作成\n";
				}
				if (OptOpt.hasOption(44, 64)) {
					str += "\t○オプション　航空レーザからのデータ処理(差分)\n";
				}
				if (OptOpt.hasOption(44, 128)) {
					str += "\t○オプション　平面図(dxf)を3次元化\n";
				}
				if (OptOpt.hasOption(44, 256)) {
					str += "\t○オプション　GC5作成\n";
				}
				break;
			case 53:
				if (OptOpt.hasOption(53, 4)) {
					str += "\t○シェープ⇒DMコンバートオプション\n";
				}
				if (OptOpt.hasOption(53, 8)) {
					str += "\t○小班図オプション\n";
				}
				if (OptOpt.hasOption(53, 16)) {
					str += "\t○小班図オプション(デモ版)\n";
				}
				break;
			case 54:
				if (OptOpt.hasOption(54, 4)) {
					str += "\t○全都道府県版\n";
				}
				// Exactly one edition line is added: the check with 8 wins over the check with 16,
				// and the third line is used when neither holds.
				if (OptOpt.hasOption(54, 8)) {
					str += "\t○編集版\n";
				} else if (OptOpt.hasOption(54, 16)) {
					str += "\t○デモ版\n";
				} else {
					str += "\t○標準版\n";
				}
				if (OptOpt.hasOption(54, 32)) {
					str += "\t○秋田県オプション\n";
				}
				if (OptOpt.hasOption(54, 64)) {
					str += "\t○山形県オプション\n";
				}
				if (OptOpt.hasOption(54, 128)) {
					str += "\t○岐阜県オプション\n";
				}
				if (OptOpt.hasOption(54, 256)) {
					str += "\t○高知県オプション\n";
				}
				if (OptOpt.hasOption(54, 512)) {
					str += "\t○熊本県オプション\n";
				}
				if (OptOpt.hasOption(54, 1024)) {
					str += "\t○鹿児島県オプション\n";
				}
				break;
			case 55:
				if (OptOpt.hasOption(55, 4)) {
					str += "\t○農地筆情報検査オプション\n";
				}
				break;
			case 62:
				if (OptOpt.hasOption(62, 4)) {
					str += "\t○水道配管情報データ補正オプション\n";
				}
				break;
			default:
				break;
			}
			// Blank line separating the licensed-options list from the instructions that follow.
			str += "\n";
		}
		// The key type is read again from AppOpt instead of reusing optKeyType. Key type 39 gets
		// only the two-line note about placing the license file, while every other type also gets
		// the steps for sending machine details and using the copy button.
		switch (AppOpt.getOptKeyType()) {
		case 39:
			str += "ライセンスファイルを「" + appName + "」のインストールフォルダに置くことで、\n";
			str += "機能制限が解除されます。\n";
			break;
		default:
			str += "ライセンスファイルを「" + appName + "」のインストールフォルダに置くことで、\n";
			str += "機能制限が解除されます。\n\n";
			str += "ライセンスファイル取得の際には\nハードウェアプロフィールとMACアドレス、コンピュータ名等をお知らせください。\n";
			str += "「上記をクリップボードへコピー」のボタンを押すと、\n";
			str += "必要な情報がウィンドウズのクリップボードにコピーされます。\n";
			str += "メールソフトやテキストエディタのメニュー「貼り付け」で、セットできます\n\n";
			str += "ハードウェアプロフィール等からライセンスファイルを作成します。\n";
			str += "コンピュータ毎にハードウェアプロフィール等は異なります。\n";
			str += "従って、コンピュータが異なればライセンスファイルも異なります。\n";
			str += "「" + appName + "」を運用されるコンピュータを変更される場合\n";
			str += "あるいはハードウェアの構成が変更された場合、再度お知らせください\n";
			str += "ライセンスファイルを再発行します\n";
			break;
		}
		// Replaces the placeholder text set in jbInit; the scroll pane takes up any text beyond
		// the packed size.
		jTextAreaExplain.setText(str);
		// Called before Native.getHardWareProfile is read further down.
		Native.initialize();
		String s = RunEnvironment.getApplicationName();
		// Every field is set only for a non-null value; a null leaves the field empty, and the
		// copy handler then writes empty brackets for it.
		if (s != null) {
			jTextFieldApplicationName.setText(s);
		}
		s = RunEnvironment.getApplicationVersion();
		if (s != null) {
			jTextFieldApplicationVersion.setText(s);
		}
		s = Native.getHardWareProfile();
		if (s != null) {
			jTextFieldHardWareProfile.setText(s);
		}
		s = MACAddress.getMacAddressForLicense();
		if (s != null) {
			jTextFieldMacAddress.setText(s);
		}
		s = Util.getHostName();
		if (s != null) {
			jTextFieldHostName.setText(s);
		}
		// Only os.name is null-checked; os.version and os.arch are concatenated as they are, so a
		// missing one shows as the text "null". Example: "Windows 10", "10.0" and "amd64" give
		// "Windows 10 (10.0) amd64".
		s = System.getProperty("os.name");
		String os_version = System.getProperty("os.version");
		String os_arch = System.getProperty("os.arch");
		if (s != null) {
			jTextFieldOsName.setText(s + " (" + os_version + ") " + os_arch);
		}
		s = System.getProperty("java.version");
		String jvendor = System.getProperty("java.vendor");
		if (s != null) {
			// Example: version "1.8.0_301" on a 64-bit runtime gives "1.8.0_301 64bit", and the
			// vendor is appended after a space only when that property is non-null.
			String jinfo = s + " " + (RunEnvironment.isJava64() ? "64bit" : "32bit");
			if (jvendor != null) {
				jinfo += " " + jvendor;
			}
			jTextFieldJavaInfo.setText(jinfo);
		}
	}

	/**
	 * Centers the dialog over the frame, then clamps it so its top-left corner stays on screen.
	 * Example: a frame at (100,50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) =
	 * (300,200), which fits a 1920x1080 screen unchanged.
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialog = this.getSize();
		Dimension size = frame.getSize();
		Dimension scrn = this.getToolkit().getScreenSize();

		Point loc = frame.getLocation();
		loc.translate((size.width - dialog.width) / 2, (size.height - dialog.height) / 2);

		// The inner min keeps the right and bottom edges on screen, and the outer max pins to 0
		// when the dialog is larger than the screen and the min result goes negative.
		loc.x = Math.max(0, Math.min(loc.x, scrn.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scrn.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * Disposing the modal dialog ends the blocking show call in the code that opened it.
	 */
	void jButtonClose_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	/**
	 * Reads the seven field texts back in grid order and joins them into "label=「value」" lines. It
	 * then copies that block through the hardware profile field and puts the field's own text back
	 * afterwards.
	 */
	private void jButtonCopyProfiile_actionPerformed(ActionEvent e) {
		String appName = jTextFieldApplicationName.getText();
		String appVersion = jTextFieldApplicationVersion.getText();
		String hardwareProfile = jTextFieldHardWareProfile.getText();
		String macAddress = jTextFieldMacAddress.getText();
		String hostName = jTextFieldHostName.getText();
		String os = jTextFieldOsName.getText();
		String jinfo = jTextFieldJavaInfo.getText();
		String str = "";
		// This first line alone starts with a space; the other lines start directly with their
		// label.
		str = str + " " + "アプリケーション名" + "=「" + appName + "」";
		// Each line ends with CR LF, so the pasted block keeps separate lines in Windows editors
		// and mail clients.
		str += "\r\n";
		str = str + "バージョン" + "=「" + appVersion + "」"; 
		str += "\r\n";
		str = str + "ハードウェアプロフィール" + "=「" + hardwareProfile + "」"; 
		str += "\r\n";
		str = str + "MACアドレス" + "=「" + macAddress + "」";
		str += "\r\n";
		str = str + "コンピュータ名" + "=「" + hostName + "」";
		str += "\r\n";
		str = str + "オペレーティングシステム" + "=「" + os + "」";
		str += "\r\n";
		str = str + "Java" + "=「" + jinfo + "」";
		str += "\r\n";
		// put the text in the hardware profile field to copy it to the clipboard
		jTextFieldHardWareProfile.setText(str);
		// Selecting all before copy sends the whole block to the system clipboard, because
		// JTextComponent.copy transfers only the selected text.
		jTextFieldHardWareProfile.selectAll();
		jTextFieldHardWareProfile.copy();
		// restore the original text after copying
		jTextFieldHardWareProfile.setText(hardwareProfile);
	}
}
