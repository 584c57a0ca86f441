/*
 * A modal Swing dialog that collects four paths for a LAS processing step (a range CSV input, a
 * LAS input folder, a LAS output folder and a check shapefile output) and keeps them in settings
 * through DialogInit. The four-argument constructor builds the layout through the no-argument
 * constructor, stores the menu name, action class name and mediator, then loads saved settings
 * into the text fields. OK validates the two LAS fields, saves the settings to the default file,
 * sets isOK and disposes the dialog, while Cancel clears isOK and disposes. Once the modal dialog
 * returns, callers read isOK() and the getters.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;

/**
 * LASファイル処理の入出力を指定するダイアログクラス。
 */
public class LASToPowerLineLas0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as the DialogInit section name and as context in validation
	 * messages, and stays null if only the no-argument constructor is used.
	 */
	private String menuName;				//メニュー名
	private String classNameAction;			//クラス名アクション
	private AppMediator appMediator;		//アプリケーション媒介者
	/**
	 * Starts false and only processButtonOk sets it to true, so closing the window by its frame
	 * button reports the same as Cancel.
	 */
	private boolean isOK;					//OKボタンが押されたか

	/**
	 * Created at field initialisation, so the selection listeners, updateIni and the getters all
	 * work on these same four instances.
	 */
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();

	/**
	 * コンストラクタ
	 */
	public LASToPowerLineLas0Dialog() {
		//ダイアログの設定
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose is called,
		// which is when isOK and the getters become meaningful.
		setModal(true);

		// メインパネルの作成
		JPanel mainPanel = new JPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Five rows, filled in add order: CSV input, LAS input, an empty spacer label, LAS output
		// and shapefile output.
		mainPanel.setLayout(new GridLayout(5, 1, 0, 0));

		{
			JPanel panelOpenCsv = new JPanel();
			panelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定CSVファイル（入力ファイル）",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			mainPanel.add(panelOpenCsv);
			panelOpenCsv.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldOpenCsv.setColumns(10);
				panelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
			}
			{
				JButton button = new JButton("選択");
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// appMediator is read when the button is clicked, not at construction, so
						// every selection button relies on the four-argument constructor having
						// set it.
						DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0,
								appMediator.getLandFrame());
					}
				});
				panelOpenCsv.add(button, BorderLayout.EAST);
			}
		}
		{
			JPanel panelOpenLas = new JPanel();
			panelOpenLas
					.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
							"LASファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			mainPanel.add(panelOpenLas);
			panelOpenLas.setLayout(new BorderLayout(0, 0));
			{
				{
					jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
					panelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
					jTextFieldOpenLas.setColumns(10);
				}
				{
					JButton button = new JButton("選択");
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							DialogOpen.selectOpenTif(false, jTextFieldOpenLas, 0,
									appMediator.getLandFrame());
						}
					});
					panelOpenLas.add(button, BorderLayout.EAST);
				}
			}
		}
		{
			// An empty label that only takes up the third grid row, separating the input panels
			// from the output panels.
			JLabel lblNewLabel = new JLabel("");
			mainPanel.add(lblNewLabel);
		}
		{
			JPanel panelSaveLas = new JPanel();
			panelSaveLas
					.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
							"LASファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			mainPanel.add(panelSaveLas);
			panelSaveLas.setLayout(new BorderLayout(0, 0));
			{
				{
					jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldSaveLas.setColumns(10);
					panelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
				}
				{
					JButton button = new JButton("選択");
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							DialogSave.selectSaveTif(false, jTextFieldSaveLas,
									appMediator.getLandFrame());
						}
					});
					panelSaveLas.add(button, BorderLayout.EAST);
				}
			}
		}
		{
			JPanel panelSaveShp = new JPanel();
			panelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のシェープファイル（出力ファイル）",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			mainPanel.add(panelSaveShp);
			panelSaveShp.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveShp.setColumns(10);
				panelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
			}
			{
				JButton button = new JButton("選択");
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0,
								appMediator.getLandFrame());
					}
				});
				panelSaveShp.add(button, BorderLayout.EAST);
			}
		}
		{
			JPanel panelButton = new JPanel();
			// The button row sits in SOUTH, outside the five-row grid, so it keeps its preferred
			// height instead of getting an equal grid share.
			getContentPane().add(panelButton, BorderLayout.SOUTH);
			panelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton buttonOk = new JButton("OK");
				buttonOk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonOk();
					}
				});
				panelButton.add(buttonOk);
			}
			{
				JButton buttonCancel = new JButton("キャンセル");
				buttonCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				});
				panelButton.add(buttonCancel);
			}
			{
				JButton buttonInitSave = new JButton("設定を保存");
				buttonInitSave.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				});
				panelButton.add(buttonInitSave);
			}
			{
				JButton buttonInitOpen = new JButton("設定を開く");
				buttonInitOpen.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				});
				panelButton.add(buttonInitOpen);
			}
			{
				JButton buttonHelp = new JButton();
				buttonHelp.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogHelp.processHelp("LASToPowerLineLas0Dialog");
					}
				});
				buttonHelp.setText("ヘルプ");
				panelButton.add(buttonHelp);
			}
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param menuName
	 *            メニュー名
	 * @param classNameAction
	 *            クラス名アクション
	 * @param fileIni
	 *            設定ファイル
	 * @param appMediator
	 *            アプリケーション媒介者
	 */
	public LASToPowerLineLas0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		// this() must run first so every panel and text field exists before updateIni writes saved
		// values into them.
		this();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// Passing true loads settings; a null fileIni reads the default settings file, and a
		// non-null one reads that file and reports through the land report.
		updateIni(true, fileIni);
		Chk.wrt("LASToPowerLineLas0Dialog::LASToPowerLineLas0Dialog menuName=" + menuName);
	}

	/**
	 * 設定の読み込み/保存
	 * 
	 * @param isInit
	 *            初期化を実行/強制的に保存を実行
	 * @param file
	 *            設定ファイル/設定ファイル保存指定
	 */
	void updateIni(boolean isInit, File file) {
		// 設定ファイルの読み込み
		DialogInit di = new DialogInit(menuName, classNameAction);

		if (isInit) {
			if (file == null) {
				// 設定ファイルの読み込み
				di.readFile();
			} else {
				// 指定の設定ファイルの読み込み
				di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// 該当コンポーネントの読み込み/保存を実行
		di.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isInit);
		di.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isInit);
		di.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isInit);
		di.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isInit);

		// Saving happens only after the four updateIni calls, so the file gets the current field
		// texts; when loading, readFile above has to run before those calls.
		if (!isInit) {
			// 設定ファイルの保存
			if (file == null) {
				// 設定ファイルの保存
				di.saveFile();
			} else {
				// 指定の設定ファイルへの保存
				di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// コントロールの動的操作
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result flag so that a reused dialog does not report an earlier OK.
		isOK = false;
	}

	/**
	 * 入力データをチェック
	 * 
	 * @return チェック結果
	 */
	private boolean checkValid() {
		// 「画像ファイル入力フォルダ」のチェック
		if (!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		// 「画像ファイル出力フォルダ」のチェック
		if (!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveLas)) {
			return false;
		}

		return true;
	}

	/**
	 * OKボタンが押されたか
	 * 
	 * @return OKボタンが押されたか
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 範囲指定CSVファイル（入力ファイル）取得
	 * 
	 * @return 範囲指定CSVファイル（入力ファイル）
	 */
	String getOpenCsv() {
		// Each getter returns the raw field text without trimming or checking, so the result can
		// be an empty string.
		return jTextFieldOpenCsv.getText();
	}
	
	/**
	 * 画像ファイル入力フォルダ取得
	 * 
	 * @return 画像ファイル入力フォルダ
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	
	/**
	 * 画像ファイル出力フォルダ取得
	 * 
	 * @return 画像ファイル出力フォルダ
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}
	
	/**
	 * 確認用のシェープファイル（出力ファイル）取得
	 * 
	 * @return 確認用のシェープファイル（出力ファイル）
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 指定のフレームの中心にダイアログのセンターを合わせる
	 * 
	 * @param frame
	 *            指定のフレーム
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dlgSize = getSize();
		Dimension frmSize = frame.getSize();
		Dimension scrSize = getToolkit().getScreenSize();
		Point loc = frame.getLocation();

		// Example: frame at (100, 50) sized 800x600 and dialog sized 400x300 moves loc by (200,
		// 150) to (300, 200), which on a 1920x1080 screen stays (300, 200); if the dialog has not
		// been sized yet, its size is 0x0 and its corner lands on the frame centre.
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Clamping keeps the dialog on screen, for example an x of -50 becomes 0 and an x of 1700
		// with a 400-wide dialog becomes 1520.
		loc.x = Math.max(0, Math.min(loc.x, scrSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scrSize.height - getSize().height));

		setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタン処理
	 */
	private void processButtonOk() {
		// On failed validation the dialog stays open and isOK keeps its old value.
		if (!checkValid()) {
			return;
		}

		{
			// 設定の保存
			updateIni(false, null);
		}

		// OKフラグセット
		isOK = true;
		// Disposing ends the modal block, returning control to the caller that showed the dialog.
		this.dispose();
	}

	/**
	 * キャンセルボタン処理
	 */
	private void processButtonCancel() {
		// OKフラグセット・クリア
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定を保存ボタン処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file leaves both the fields and the stored settings unchanged.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタン処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a chosen file rewrites all four fields from that file's entries.
			updateIni(true, file);
		}
	}
	

}
