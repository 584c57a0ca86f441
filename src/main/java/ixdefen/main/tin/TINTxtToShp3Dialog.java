/*
 * Collects, in a modal dialog, the inputs for turning a folder of TIN text files into
 * sampling-point and sampling-square shapefiles: the input folder, a range polygon shapefile, the
 * field whose value names each output, a sampling pitch in metres, and two optional output
 * locations. The constructor builds the layout in jbInit and then fills the fields from stored
 * settings through updateIni, the one routine that every settings load and save goes through. The
 * caller shows the dialog and waits for it to close, then reads isOK and the getters. OK closes
 * the dialog only after checkValid passes and the settings have been written to the default store.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
 * TIN(.txt)からチェック用データ のダイアログ
 */
class TINTxtToShp3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the window title and as the name given to every DialogInit, so all reads and
	 * writes of this dialog's settings go through the same name.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for every file chooser and the report object passed when settings
	 * are read from or saved to a file the user picks; the button listeners call it, so it has to
	 * be set before any button is pressed.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk after validation and saving; Cancel and initialize set it
	 * false. Closing the window from its title bar runs neither, so the result of an earlier
	 * showing stays unless initialize is called first.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldShpFieldName = new JTextField();
	private final JPanel jPanelShpFieldName = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpSquare = new JTextField();
	private final JButton jButtonSaveShpSquare = new JButton("選択...");
	private final JPanel jPanelSaveShpSquare = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToShp3Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the layout is only printed, and construction carries on, so the
		// settings load and pack below still run on whatever components were added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must come after jbInit because it copies stored values into the text fields created
		// there; a stored value can replace the defaults NAME and 10.0.
		updateIni(true, null);
		// Sizing comes last so that the preferred sizes reflect the loaded text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until one of the button
		// handlers calls dispose, which is what lets the caller read isOK straight afterwards.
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
				DialogHelp.processHelp("TINTxtToShp3Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two equal-height rows: the input section on top and the output section below.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("範囲指定のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpFieldName.setLayout(new BorderLayout(0, 0));
		jPanelShpFieldName.add(new JLabel("出力ファイル名にするフィールド名 "), BorderLayout.WEST);
		jPanelShpFieldName.add(jTextFieldShpFieldName, BorderLayout.CENTER);
		jTextFieldShpFieldName.setText("NAME");
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("10.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A GridLayout with a fixed row count adds columns when it gets more components than rows
		// (five components in 4 rows gives 2 columns), so a new input row here needs the 4 raised
		// as well.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelShpFieldName);
		jPanelSection0.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(new JLabel("サンプリング点のシェープ "), BorderLayout.WEST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpSquare.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpSquare.add(new JLabel("サンプリング点の正方形のシェープ "), BorderLayout.WEST);
		jPanelSaveShpSquare.add(jTextFieldSaveShpSquare, BorderLayout.CENTER);
		jPanelSaveShpSquare.add(jButtonSaveShpSquare, BorderLayout.EAST);
		jButtonSaveShpSquare.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpSquare, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShpPoint);
		jPanelSection1.add(jPanelSaveShpSquare);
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
		// Creates a fresh DialogInit on every call. When reading, the whole store is loaded before
		// any field is touched; when writing, every field is copied in first and the store is
		// saved only at the end.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string pairs one field with its stored value. Renaming a key loses the value
		// saved under the old name, and two fields must never share a key.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldShpFieldName, "jTextFieldShpFieldName", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSquare, "jTextFieldSaveShpSquare", isRead);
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
		// Call this before each showing when the same instance is reused, because closing from the
		// title bar leaves the previous result in place.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 範囲指定のポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 出力ファイル名にするフィールド名
	 * @return String
	 */
	String getShpFieldName() {
		return jTextFieldShpFieldName.getText();
	}

	/**
	 * サンプリングピッチ(m)
	 * @return double
	 */
	double getSamplingPitch() {
		// checkValid lets OK through only when this text passes checkPositiveDouble, so after
		// isOK() returns true the value parsed here comes from text that passed that check.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * サンプリング点のシェープ
	 * @return String
	 */
	String getSaveShpPoint() {
		// The two output fields are never validated, so this and getSaveShpSquare can return an
		// empty string, which the section title marks as no output.
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * サンプリング点の正方形のシェープ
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
		// The checks run in order and stop at the first one that fails, so at most one warning
		// appears per press of OK. The output paths are not checked because a blank one means that
		// output is skipped.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲指定のシェープファイル", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力ファイル名にするフィールド名", jTextFieldShpFieldName)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(m)", jTextFieldSamplingPitch)) {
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
		// Centres the dialog over the parent. With the parent at (100, 50) and 800x600, and the
		// dialog 400x300, the offset is (200, 150) and the point becomes (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the point so the whole dialog stays on screen. With a 1920-wide screen and a
		// 400-wide dialog, x = 1900 becomes min(1900, 1520) = 1520. Max is applied last, so a
		// dialog wider than the screen is placed at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open, with isOK unchanged and nothing saved.
		if (!checkValid()) {
			return;
		}
		// Only accepted settings reach the default store, and they are saved before dispose, so
		// the next time this dialog is built it starts with them.
		updateIni(false, null);
		// Set before dispose so that the caller, released from the modal wait, already sees true.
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
		// When no file comes back, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field contents but neither closes the dialog nor changes isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
