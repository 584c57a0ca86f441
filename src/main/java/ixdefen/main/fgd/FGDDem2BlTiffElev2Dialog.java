/*
 * Modal dialog that collects an input folder of elevation XML data and an output folder for TIFF
 * files. Both paths are stored through DialogInit, keyed by the dialog title. The constructor
 * builds the widgets and loads the last saved paths. The caller calls initialize before each
 * showing and, after the dialog closes, reads isOK, getOpenXml and getSaveTif. OK validates both
 * fields, saves them as the default settings and closes; cancel closes with isOK false, and two
 * more buttons save the settings to, or load them from, a file the user picks.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * FGDDem2BlTiffElev2Actionのための対話ダイアログ
 * <BR>
 *
 */
class FGDDem2BlTiffElev2Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** 戻り値がOKの場合true */
	private boolean isOK;

	/** アプリケーションクラスへの参照 */
	private AppMediator appMediator;

	//GUI組み込み変数
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JButton jButtonOpenXml = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveTif = new JPanel();
	private final BorderLayout bl_jPanelSaveTif = new BorderLayout();
	private final JButton jButtonSaveTif = new JButton();
	private final BorderLayout bl_jPanelOpenXml = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace1 = new JLabel("");
	/*
	 * コンストラクタ
	 * @param title		ダイアログのタイトル
	 */
	FGDDem2BlTiffElev2Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fills both text fields from the default settings, so the dialog opens with the last
		// saved paths.
		updateIni(true, null);
	}

	/**
	 * このダイアログを構成するJava GUI Builderコンポーネント
	 *
	 * @throws Exception	例外が発生したときに送出
	 */
	private void jbInit() throws Exception {
		//コンポーネントを作成(Target, Event, Group, Layout)
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal, so the caller's setVisible(true) blocks until one of the button handlers calls
		// dispose.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		//コンポーネントを配置する
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Three rows: the input panel, an empty label used as a spacer, and the output panel.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenXml.setBorder(new TitledBorder(null, "基盤地図情報の数値標高モデル（入力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenXml);
		jPanelOpenXml.setLayout(bl_jPanelOpenXml);
		jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenXml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen folder is written into jTextFieldOpenXml, which getOpenXml later
				// returns.
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});

		jButtonOpenXml.setText("選択...");
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveTif.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIFF(標高)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTif);
		jPanelSaveTif.setLayout(bl_jPanelSaveTif);
		jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});

		jButtonSaveTif.setText("選択...");
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by the class name string, not by the dialog title.
				DialogHelp.processHelp("FGDDem2BlTiffElev2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp  , null);
	}

	/**
	 * ダイアログの設定値をINIファイルにロード／セーブする。
	 * <BR>
	 *
	 * @param load			ロードの場合はtrue。セーブの場合はfalse。
	 * @param fileXml		設定ファイル（nullの場合は既定のファイル）
	 */
	private void updateIni(boolean load, File fileXml) {
		// When loading, the file is read before the fields are updated from it; when saving, the
		// settings are updated from the fields before the file is written. A null fileXml uses the
		// default settings file.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (load) {
			if (fileXml == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileXml.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key strings serve both load and save, so each value is written and read back
		// under one name.
		dialogInit.updateIni(jTextFieldOpenXml , "jTextFieldOpenXml" , load);
		dialogInit.updateIni(jTextFieldSaveTif , "jTextFieldSaveTif" , load);
		if (!load) {
			if (fileXml == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileXml.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * 状態変更によるコンポーネントのイネーブルを更新する。
	 */
	private void updateEnabled() {
	}

	/**
	 * ダイアログを初期化する
	 * <BR>
	 * 戻り値をfalseにする。
	 *
	 */
	void initialize() {
		//ユーザが[OK]ボタン以外で閉じたときの戻り値
		isOK = false;
	}

	/**
	 * ダイアログの戻り値がOKの場合に真を戻す。[OK]ボタンのEventで、機能している。
	 *
	 * @return		戻り値がOKの場合にtrue、それ以外はfalseを戻す。
	 */
	boolean isOK() {
		// True only after processButtonOk passed validation and saved the settings; initialize and
		// cancel set it to false.
		return isOK;
	}
	/*
	 * XML入力フォルダの設定値を戻す。
	 * 
	 * @return	XML入力フォルダ
	 */
	String getOpenXml() {
		// Returns the raw field text; the action itself checks whether the folder exists.
		return jTextFieldOpenXml.getText();
	}

	/*
	 * TIFF(標高)ファイル出力フォルダの設定値を戻す。
	 * 
	 * @return	TIFF(標高)ファイル出力フォルダ
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * [OK]ボタンが押されたことを検知し、入力値の妥当性チェックを行う。
	 *
	 * @return			入力値が妥当の場合はtrue、そうでない場合はfalseを戻す。
	 */
	private boolean checkValid() {
		// The input field is checked first, then the output field; the first rejection keeps the
		// dialog open.
		if (!SwingUtil.checkString(getTitle(), "XML入力フォルダ", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "TIFF(標高)出力フォルダ", jTextFieldSaveTif)) {
			return false;
		}
		return true;
	}

	/**
	 * このダイアログを呼び出し元フレームの中央に表示する。
	 *
	 * @param landFrame		LAND-CHECKメインフレームクラス
	 */
	void setLocationToCenter(JFrame landFrame) {
		// ダイアログの左上位置をLAND-CHECKアプリ(メインフレーム)の中心に設定。
		Dimension dialogSize = this.getSize();
		// Centres the dialog on the frame, then clamps it onto the screen. Example: a 1000x800
		// frame at (100, 50) and a 400x200 dialog give (100+300, 50+300) = (400, 350). On a
		// 1920x1080 screen, x is then held within 0..1520 and y within 0..880.
		Dimension frameSize = landFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point locationFrame = landFrame.getLocation();
		locationFrame.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// ダイアログの位置をスクリーン内に移動
		locationFrame.x = Math.max(0, Math.min(locationFrame.x, screenSize.width - getSize().width));
		locationFrame.y = Math.max(0, Math.min(locationFrame.y, screenSize.height - getSize().height));
		setLocation(locationFrame.x, locationFrame.y);
	}

	/**
	 * [OK]ボタンのEvent（妥当性に問題なければ、戻り値をtrueにしてダイアログを破棄）
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged; valid paths are saved as the
		// default settings, which the next constructed dialog loads.
		if (!checkValid()) {
			return;
		}
		// ダイアログの状態をINIに保存し、イベント内容を返す。
		updateIni(false, null);
		// Set before dispose, so the caller, released from the modal setVisible, reads true.
		isOK = true;
		// ダイアログを非表示にして破棄する。
		dispose();
	}

	/**
	 * [キャンセル]ボタンのEvent（戻り値をfalseにしてダイアログを破棄）
	 */
	private void processButtonCancel() {
		// Cancel leaves the stored settings untouched, even if the fields were edited.
		isOK = false;
		dispose();
	}

	/**
	 * [設定を保存]ボタンのEvent
	 * <BR>
	 * ダイアログに設定された情報を選択したファイルに保存する。
	 * <BR>
	 */
	private void processButtonInitSave() {
		// 設定を保存するファイル名を取得する。
		File fileXml = DialogInit.getFileSave(getTitle(), this);
		// When no file is returned, nothing is saved.
		if (fileXml == null) {
			return;
		}
		// ファイルにINIを保存する。
		updateIni(false, fileXml);
	}

	/**
	 * [設定を開く]ボタンのEvent
	 * <BR>
	 * 選択したファイルの設定情報をダイアログに設定する。
	 * <BR>
	 */
	private void processButtonInitOpen() {
		// 設定を読み込むファイル名を取得する。
		File fileXml = DialogInit.getFileOpen(getTitle(), this);
		// When no file is returned, the fields stay as they are; otherwise both are replaced by
		// that file's values.
		if (fileXml == null) {
			return;
		}
		// ファイルに書込んだINIを読み込む。
		updateIni(true, fileXml);
	}
}
