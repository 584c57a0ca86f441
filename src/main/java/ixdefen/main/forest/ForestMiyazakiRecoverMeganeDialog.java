/*
 * Gathers the settings for rebuilding eyeglass lines (めがね線) in sub-compartment shapes. It is a
 * modal dialog where the user picks one open shapefile to rebuild and one to refer to, gives nine
 * code and name CSV tables, sets a co-owner increment option, and fills four comma-separated
 * owner-matching texts. The caller passes the open shapefile names to initialize, shows the
 * dialog, then reads isOK; when it is true, the caller reads the two index getters and the value
 * getters. Every control is persisted through updateIni under its own key: read at construction
 * and in initialize, written on a successful OK, and loaded from or saved to a chosen file by the
 * settings buttons. Only the two list selections are required before OK succeeds.
 */
package ixdefen.main.forest;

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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;

/**
 * めがね線の再構成 の ダイアログ
 */
class ForestMiyazakiRecoverMeganeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Paired with menuName in DialogInit to select which stored settings this dialog uses.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame used as parent for every CSV chooser, and the land report passed
	 * when a settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk validated and saved; initialize and Cancel reset it to
	 * false.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Each of the nine CSV rows below consists of a text field, a 選択... button, and a panel
	 * holding both beside a label.
	 */
	private final JTextField jTextFieldCodePref = new JTextField();
	private final JButton jButtonCodePref = new JButton("選択...");
	private final JPanel jPanelCodePref = new JPanel();
	private final JTextField jTextFieldCodeCity = new JTextField();
	private final JButton jButtonCodeCity = new JButton("選択...");
	private final JPanel jPanelCodeCity = new JPanel();
	private final JTextField jTextFieldCodeBig = new JTextField();
	private final JButton jButtonCodeBig = new JButton("選択...");
	private final JPanel jPanelCodeBig = new JPanel();
	private final JTextField jTextFieldCodeSmall = new JTextField();
	private final JButton jButtonCodeSmall = new JButton("選択...");
	private final JPanel jPanelCodeSmall = new JPanel();
	private final JTextField jTextFieldKanjiKana = new JTextField();
	private final JButton jButtonKanjiKana = new JButton("選択...");
	private final JPanel jPanelKanjiKana = new JPanel();
	private final JTextField jTextFieldCodeOwner = new JTextField();
	private final JButton jButtonCodeOwner = new JButton("選択...");
	private final JPanel jPanelCodeOwner = new JPanel();
	private final JTextField jTextFieldNameKind = new JTextField();
	private final JButton jButtonNameKind = new JButton("選択...");
	private final JPanel jPanelNameKind = new JPanel();
	private final JTextField jTextFieldNameNation = new JTextField();
	private final JButton jButtonNameNation = new JButton("選択...");
	private final JPanel jPanelNameNation = new JPanel();
	private final JTextField jTextFieldNameCode = new JTextField();
	private final JButton jButtonNameCode = new JButton("選択...");
	private final JPanel jPanelNameCode = new JPanel();
	/**
	 * Stored under its own key in updateIni and returned by isCoOwnerIncrement.
	 */
	private final JCheckBox jCheckBoxCoOwnerIncrement = new JCheckBox("共有者数を加算する");
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * The four owner fields are free text, comma-separated per their section title, and have no
	 * chooser button.
	 */
	private final JTextField jTextFieldOwnerStatus1 = new JTextField();
	private final JPanel jPanelOwnerStatus1 = new JPanel();
	private final JTextField jTextFieldOwnerStatus2 = new JTextField();
	private final JPanel jPanelOwnerStatus2 = new JPanel();
	private final JTextField jTextFieldOwnerStatus3 = new JTextField();
	private final JPanel jPanelOwnerStatus3 = new JPanel();
	private final JTextField jTextFieldOwnerSpecial = new JTextField();
	private final JPanel jPanelOwnerSpecial = new JPanel();
	/**
	 * Shapefile to be rebuilt; its selected row is returned by getIndexTarget.
	 */
	private final JList<String> jListTarget = new JList<String>();
	private final JScrollPane jScrollPaneTarget = new JScrollPane(jListTarget);
	/**
	 * Shapefile used as the reference; its selected row is returned by getIndexRefer.
	 */
	private final JList<String> jListRefer = new JList<String>();
	private final JScrollPane jScrollPaneRefer = new JScrollPane(jListRefer);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiRecoverMeganeDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestMiyazakiRecoverMeganeAction";
		this.appMediator = appMediator;
		try {
			// Exceptions from building the layout are only printed, so the constructor still goes
			// on to read settings and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so every control exists; the lists are empty now, so this read
		// restores only the text fields and the checkbox, and initialize reads again once the
		// lists have data.
		updateIni(true, null);
		// Packing here gives getSize a real size before setLocationToCenter uses it.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// Single selection, so each index getter yields one row or -1.
		jListTarget.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListTarget.setVisibleRowCount(4);
		jListRefer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListRefer.setVisibleRowCount(4);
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
				// Help is looked up by a fixed string, so renaming the class does not change which
				// help page opens.
				DialogHelp.processHelp("ForestMiyazakiRecoverMeganeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "再構成する小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneTarget);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "参照する小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneRefer);
		jPanelCenter.add(jPanelSection1);
		jPanelCodePref.setLayout(new BorderLayout(0, 0));
		jPanelCodePref.add(new JLabel("都道府県コード(CSV) "), BorderLayout.WEST);
		jPanelCodePref.add(jTextFieldCodePref, BorderLayout.CENTER);
		jPanelCodePref.add(jButtonCodePref, BorderLayout.EAST);
		jButtonCodePref.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The parent frame is fetched from appMediator when the button is clicked, and the
				// chosen path lands in jTextFieldCodePref, where getCodePref reads it like typed
				// text; the other eight rows repeat this pattern, each with its own field.
				DialogOpen.selectOpenCsv(true, jTextFieldCodePref, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeCity.setLayout(new BorderLayout(0, 0));
		jPanelCodeCity.add(new JLabel("市町村コード(CSV) "), BorderLayout.WEST);
		jPanelCodeCity.add(jTextFieldCodeCity, BorderLayout.CENTER);
		jPanelCodeCity.add(jButtonCodeCity, BorderLayout.EAST);
		jButtonCodeCity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeCity, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeBig.setLayout(new BorderLayout(0, 0));
		jPanelCodeBig.add(new JLabel("大字コード(CSV) "), BorderLayout.WEST);
		jPanelCodeBig.add(jTextFieldCodeBig, BorderLayout.CENTER);
		jPanelCodeBig.add(jButtonCodeBig, BorderLayout.EAST);
		jButtonCodeBig.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeBig, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeSmall.setLayout(new BorderLayout(0, 0));
		jPanelCodeSmall.add(new JLabel("字コード(CSV) "), BorderLayout.WEST);
		jPanelCodeSmall.add(jTextFieldCodeSmall, BorderLayout.CENTER);
		jPanelCodeSmall.add(jButtonCodeSmall, BorderLayout.EAST);
		jButtonCodeSmall.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeSmall, 0, appMediator.getLandFrame());
			}
		});
		jPanelKanjiKana.setLayout(new BorderLayout(0, 0));
		jPanelKanjiKana.add(new JLabel("漢字カナ対応(CSV) "), BorderLayout.WEST);
		jPanelKanjiKana.add(jTextFieldKanjiKana, BorderLayout.CENTER);
		jPanelKanjiKana.add(jButtonKanjiKana, BorderLayout.EAST);
		jButtonKanjiKana.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldKanjiKana, 0, appMediator.getLandFrame());
			}
		});
		jPanelCodeOwner.setLayout(new BorderLayout(0, 0));
		jPanelCodeOwner.add(new JLabel("所有者コード(CSV) "), BorderLayout.WEST);
		jPanelCodeOwner.add(jTextFieldCodeOwner, BorderLayout.CENTER);
		jPanelCodeOwner.add(jButtonCodeOwner, BorderLayout.EAST);
		jButtonCodeOwner.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCodeOwner, 0, appMediator.getLandFrame());
			}
		});
		jPanelNameKind.setLayout(new BorderLayout(0, 0));
		jPanelNameKind.add(new JLabel("地目名称グループ(CSV) "), BorderLayout.WEST);
		jPanelNameKind.add(jTextFieldNameKind, BorderLayout.CENTER);
		jPanelNameKind.add(jButtonNameKind, BorderLayout.EAST);
		jButtonNameKind.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldNameKind, 0, appMediator.getLandFrame());
			}
		});
		jPanelNameNation.setLayout(new BorderLayout(0, 0));
		jPanelNameNation.add(new JLabel("国の名称(CSV) "), BorderLayout.WEST);
		jPanelNameNation.add(jTextFieldNameNation, BorderLayout.CENTER);
		jPanelNameNation.add(jButtonNameNation, BorderLayout.EAST);
		jButtonNameNation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldNameNation, 0, appMediator.getLandFrame());
			}
		});
		jPanelNameCode.setLayout(new BorderLayout(0, 0));
		jPanelNameCode.add(new JLabel("名称コード(CSV) "), BorderLayout.WEST);
		jPanelNameCode.add(jTextFieldNameCode, BorderLayout.CENTER);
		jPanelNameCode.add(jButtonNameCode, BorderLayout.EAST);
		jButtonNameCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldNameCode, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Ten rows: the nine CSV panels plus the checkbox, in the order they are added below.
		jPanelSection2.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection2.add(jPanelCodePref);
		jPanelSection2.add(jPanelCodeCity);
		jPanelSection2.add(jPanelCodeBig);
		jPanelSection2.add(jPanelCodeSmall);
		jPanelSection2.add(jPanelKanjiKana);
		jPanelSection2.add(jPanelCodeOwner);
		jPanelSection2.add(jPanelNameKind);
		jPanelSection2.add(jPanelNameNation);
		jPanelSection2.add(jPanelNameCode);
		jPanelSection2.add(jCheckBoxCoOwnerIncrement);
		jPanelCenter.add(jPanelSection2);
		jPanelOwnerStatus1.setLayout(new BorderLayout(0, 0));
		jPanelOwnerStatus1.add(new JLabel("所有形態1 の住所 "), BorderLayout.WEST);
		jPanelOwnerStatus1.add(jTextFieldOwnerStatus1, BorderLayout.CENTER);
		// The owner fields start blank; the constructor's later updateIni read replaces them with
		// any stored text.
		jTextFieldOwnerStatus1.setText("");
		jPanelOwnerStatus2.setLayout(new BorderLayout(0, 0));
		jPanelOwnerStatus2.add(new JLabel("所有形態2 の住所 "), BorderLayout.WEST);
		jPanelOwnerStatus2.add(jTextFieldOwnerStatus2, BorderLayout.CENTER);
		jTextFieldOwnerStatus2.setText("");
		jPanelOwnerStatus3.setLayout(new BorderLayout(0, 0));
		jPanelOwnerStatus3.add(new JLabel("所有形態3 の住所 "), BorderLayout.WEST);
		jPanelOwnerStatus3.add(jTextFieldOwnerStatus3, BorderLayout.CENTER);
		jTextFieldOwnerStatus3.setText("");
		jPanelOwnerSpecial.setLayout(new BorderLayout(0, 0));
		jPanelOwnerSpecial.add(new JLabel("特別な所有者(カナ) "), BorderLayout.WEST);
		jPanelOwnerSpecial.add(jTextFieldOwnerSpecial, BorderLayout.CENTER);
		jTextFieldOwnerSpecial.setText("");
		jPanelSection3.setBorder(new TitledBorder(null, "所有者の判定(カンマ区切り)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the three address fields, one per ownership type, and the special-owner kana
		// field.
		jPanelSection3.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection3.add(jPanelOwnerStatus1);
		jPanelSection3.add(jPanelOwnerStatus2);
		jPanelSection3.add(jPanelOwnerStatus3);
		jPanelSection3.add(jPanelOwnerSpecial);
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
		// Reading and writing share this single list of calls and key strings, so each control is
		// saved and restored under the same name; adding, removing or renaming a control means
		// changing its line here. A null file uses the default settings; a given file is read or
		// saved by its absolute path, with the land report from appMediator.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The read must come before the control calls and the save after them, so the file steps
		// bracket the list.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldCodePref, "jTextFieldCodePref", isRead);
		dialogInit.updateIni(jTextFieldCodeCity, "jTextFieldCodeCity", isRead);
		dialogInit.updateIni(jTextFieldCodeBig, "jTextFieldCodeBig", isRead);
		dialogInit.updateIni(jTextFieldCodeSmall, "jTextFieldCodeSmall", isRead);
		dialogInit.updateIni(jTextFieldKanjiKana, "jTextFieldKanjiKana", isRead);
		dialogInit.updateIni(jTextFieldCodeOwner, "jTextFieldCodeOwner", isRead);
		dialogInit.updateIni(jTextFieldNameKind, "jTextFieldNameKind", isRead);
		dialogInit.updateIni(jTextFieldNameNation, "jTextFieldNameNation", isRead);
		dialogInit.updateIni(jTextFieldNameCode, "jTextFieldNameCode", isRead);
		// The checkbox goes through the same updateIni call as the text fields, under its own key.
		dialogInit.updateIni(jCheckBoxCoOwnerIncrement, "jCheckBoxCoOwnerIncrement", isRead);
		dialogInit.updateIni(jTextFieldOwnerStatus1, "jTextFieldOwnerStatus1", isRead);
		dialogInit.updateIni(jTextFieldOwnerStatus2, "jTextFieldOwnerStatus2", isRead);
		dialogInit.updateIni(jTextFieldOwnerStatus3, "jTextFieldOwnerStatus3", isRead);
		dialogInit.updateIni(jTextFieldOwnerSpecial, "jTextFieldOwnerSpecial", isRead);
		// The list selections are saved and restored here; while the lists are empty, as in the
		// constructor, no entry exists to reselect.
		dialogInit.updateIniListNameAny(jListTarget, "jListTarget", false, isRead);
		dialogInit.updateIniListNameAny(jListRefer, "jListRefer", false, isRead);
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
	 * @param fileNames 開いているシェープファイル名
	 */
	void initialize(String[] fileNames) {
		// Both lists show the same array, so getIndexTarget and getIndexRefer are positions in
		// fileNames, and both may point to the same file.
		jListTarget.setListData(fileNames);
		jListRefer.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Reset last so a reused dialog cannot carry an earlier OK into this run.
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
	 * 都道府県コード(CSV)
	 * @return String
	 */
	String getCodePref() {
		// Raw text, possibly empty, since checkValid does not look at the CSV fields.
		return jTextFieldCodePref.getText();
	}

	/**
	 * 市町村コード(CSV)
	 * @return String
	 */
	String getCodeCity() {
		return jTextFieldCodeCity.getText();
	}

	/**
	 * 大字コード(CSV)
	 * @return String
	 */
	String getCodeBig() {
		return jTextFieldCodeBig.getText();
	}

	/**
	 * 字コード(CSV)
	 * @return String
	 */
	String getCodeSmall() {
		return jTextFieldCodeSmall.getText();
	}

	/**
	 * 漢字カナ対応(CSV)
	 * @return String
	 */
	String getKanjiKana() {
		return jTextFieldKanjiKana.getText();
	}

	/**
	 * 所有者コード(CSV)
	 * @return String
	 */
	String getCodeOwner() {
		return jTextFieldCodeOwner.getText();
	}

	/**
	 * 地目名称グループ(CSV)
	 * @return String
	 */
	String getNameKind() {
		return jTextFieldNameKind.getText();
	}

	/**
	 * 国の名称(CSV)
	 * @return String
	 */
	String getNameNation() {
		return jTextFieldNameNation.getText();
	}

	/**
	 * 名称コード(CSV)
	 * @return String
	 */
	String getNameCode() {
		return jTextFieldNameCode.getText();
	}

	/**
	 * 共有者数を加算する の場合true
	 * @return boolean
	 */
	boolean isCoOwnerIncrement() {
		// Current checkbox state, restored from settings at construction and in initialize.
		return jCheckBoxCoOwnerIncrement.isSelected();
	}

	/**
	 * 所有形態1 の住所
	 * @return String
	 */
	String getOwnerStatus1() {
		// Returned as typed; the comma-separated values are not split here.
		return jTextFieldOwnerStatus1.getText();
	}

	/**
	 * 所有形態2 の住所
	 * @return String
	 */
	String getOwnerStatus2() {
		return jTextFieldOwnerStatus2.getText();
	}

	/**
	 * 所有形態3 の住所
	 * @return String
	 */
	String getOwnerStatus3() {
		return jTextFieldOwnerStatus3.getText();
	}

	/**
	 * 特別な所有者(カナ)
	 * @return String
	 */
	String getOwnerSpecial() {
		// Kana text as typed, comma-separated per its section title and not split here.
		return jTextFieldOwnerSpecial.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two selections are required; the first missing one raises a warning and returns
		// false, so one click reports one problem.
		if (jListTarget.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "再構成する小班のシェープを選択してください", this);
			return false;
		}
		if (jListRefer.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "参照する小班のシェープを選択してください", this);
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
		// Centres on the parent: a parent at (100, 50) sized 800x600 with a 400x300 dialog moves
		// the dialog to (100+200, 50+150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: on a 1920-wide screen, a 400-wide dialog at x=1900 moves to
		// 1520; a dialog wider than the screen gets x=0 because the min turns negative.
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
		// Saves the accepted entries to the default settings before closing, so the next default
		// read restores them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Clears the flag and closes without writing settings, so edits made in this run are not
		// stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the save chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into every control, but keeps the dialog open and isOK unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 再構成する小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexTarget() {
		// Returns -1 with no selection; after a successful OK it indexes the array passed to
		// initialize.
		return jListTarget.getSelectedIndex();
	}

	/**
	 * 参照する小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexRefer() {
		// Works like getIndexTarget, but for the reference list.
		return jListRefer.getSelectedIndex();
	}
}
