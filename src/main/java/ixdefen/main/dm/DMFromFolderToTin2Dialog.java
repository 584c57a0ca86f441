/*
 * Shows a modal dialog that collects a DM input folder, a folder of TIN text files, two TIN text
 * output paths, a maximum triangle edge length and a polygon shapefile output path. Each "選択"
 * button passes its text field and the application frame to the DialogOpen or DialogSave helpers.
 * Field values are moved to and from a DialogInit store by updateIni, which the four-argument
 * constructor calls once to read saved settings. OK validates, saves the settings, sets isOK and
 * disposes the dialog, and the caller then reads the package-private getters. The caller should
 * call initialize before each showing so that a stale isOK is cleared.
 */
package ixdefen.main.dm;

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
import ixdefen.util.StringUtil;

/** 「バッチ処理（複数メニュー指定）」用のダイアログ
 *
 */
public class DMFromFolderToTin2Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** コンボボックスの内訳 */
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit created in updateIni, so together they select which
	 * stored settings this dialog reads and writes.
	 */
	private String classNameAction;
	/**
	 * Set only by the four-argument constructor; the selection buttons and updateIni with a
	 * non-null file call it, so those paths need that constructor.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk, after validation and the settings save; closing with
	 * the window's × leaves it unchanged, which is why initialize resets it.
	 */
	private boolean isOK;

	// 入力・出力関係のテキストフィールドは「【設定を開く】や【設定を保存】ボタンでDialogInitにアクセスするため、必要なものがまとめてあること」

	private final JTextField jTextFieldOpenDm = new JTextField();
	/**
	 * Each of these fields is stored under a key spelled like its variable name in updateIni, so
	 * renaming a key makes previously saved values unreadable.
	 */
	private final JTextField jTextFieldOpenTinTxtRiver = new JTextField();
	private final JTextField jTextFieldMaxLength = new JTextField();
	private final JTextField jTextFieldSaveTinTxt0 = new JTextField();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JTextField jTextFieldSaveTinTxt1 = new JTextField();
	

	public DMFromFolderToTin2Dialog() {

		JPanel jPanel = new JPanel();
		getContentPane().add(jPanel, BorderLayout.CENTER);
		// Eight rows match the eight children added below, two of them blank labels used as
		// spacers; a ninth child would make GridLayout open a second column, since columns become
		// (9+8-1)/8 = 2.
		jPanel.setLayout(new GridLayout(8, 1, 0, 0));

		{
			JPanel jPanel1 = new JPanel();
			jPanel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(jPanel1);
			jPanel1.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
				jPanel1.add(jTextFieldOpenDm, BorderLayout.CENTER);
				jTextFieldOpenDm.setColumns(10);
				
				JButton btnNewButton = new JButton("選択");
				btnNewButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// appMediator is read when the button is clicked, not when the listener is
						// built, so it must be set by then.
						DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
					}
				});
				jPanel1.add(btnNewButton, BorderLayout.EAST);
			}
		}
		{
			JPanel jPanel2 = new JPanel();
			jPanel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMから作成したTIN(.txt)（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(jPanel2);
			jPanel2.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldOpenTinTxtRiver.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldOpenTinTxtRiver.setColumns(10);
				jPanel2.add(jTextFieldOpenTinTxtRiver, BorderLayout.CENTER);
			}
			{
				JButton btnNewButton = new JButton("選択");
				btnNewButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxtRiver, 0, appMediator.getLandFrame());
					}
				});
				jPanel2.add(btnNewButton, BorderLayout.EAST);
			}
		}
		{
			jPanel.add(new JLabel(""));
		}
		{
			JPanel jPanel1 = new JPanel();
			jPanel1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIN(.txt)ファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(jPanel1);
			jPanel1.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldSaveTinTxt0.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveTinTxt0.setColumns(10);
				jPanel1.add(jTextFieldSaveTinTxt0, BorderLayout.CENTER);
			}
			{
				JButton btnNewButton = new JButton("選択");
				btnNewButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Output pickers pass true as the first argument, while the input pickers
						// above pass false.
						DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt0, 0, appMediator.getLandFrame());
					}
				});
				jPanel1.add(btnNewButton, BorderLayout.EAST);
			}
		}
		{
			JPanel jPanel1 = new JPanel();
			jPanel1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TINの三角形の最大辺長（メートル）（デフォルトは20.0）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(jPanel1);
			// With zero rows the seven columns are fixed, so the single field takes one seventh of
			// the panel width.
			jPanel1.setLayout(new GridLayout(0, 7, 0, 0));
			{
				jTextFieldMaxLength.setHorizontalAlignment(SwingConstants.RIGHT);
				// The constructor's updateIni(true, file) runs after this default is set, so a
				// stored value can replace it.
				jTextFieldMaxLength.setText("20.0");
				jTextFieldMaxLength.setColumns(10);
				jPanel1.add(jTextFieldMaxLength);
			}
		}
		{
			JPanel jPanel2 = new JPanel();
			jPanel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIN(.txt)ファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(jPanel2);
			jPanel2.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldSaveTinTxt1.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveTinTxt1.setColumns(10);
				jPanel2.add(jTextFieldSaveTinTxt1, BorderLayout.CENTER);
			}
			{
				JButton btnNewButton = new JButton("選択");
				btnNewButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt1, 0, appMediator.getLandFrame());
					}
				});
				jPanel2.add(btnNewButton, BorderLayout.EAST);
			}
		}

		{
			jPanel.add(new JLabel(""));
		}

		{
			JPanel jPanel2 = new JPanel();
			jPanel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "ポリゴンのシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanel.add(jPanel2);
			jPanel2.setLayout(new BorderLayout(0, 0));
			{
				jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
				jTextFieldSaveShpPolygon.setColumns(10);
				jPanel2.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
			}
			{
				JButton btnNewButton = new JButton("選択");
				btnNewButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveShp(true, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
					}
				});
				jPanel2.add(btnNewButton, BorderLayout.EAST);
			}
		}

		// ボタン
		JPanel jPanelButton = new JPanel();
		// The command buttons sit below the grid, outside the eight-row layout.
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
		jPanelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		{
			JButton btnNewButton = new JButton("OK");
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			});
			jPanelButton.add(btnNewButton);
		}
		{
			JButton btnNewButton = new JButton("キャンセル");
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			});
			jPanelButton.add(btnNewButton);
		}
		{
			JButton btnNewButton = new JButton("設定を保存");
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitSave();
				}
			});
			jPanelButton.add(btnNewButton);
		}
		{
			JButton btnNewButton = new JButton("設定を開く");
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitOpen();
				}
			});
			jPanelButton.add(btnNewButton);
		}
		{
			JButton btnNewButton = new JButton("ヘルプ");
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The help key is a literal string, so renaming the class does not change it.
					DialogHelp.processHelp("DMFromFolderToTin2Dialog");
				}
			});
			jPanelButton.add(btnNewButton);
		}
	}

	/** コンボボックスに表示する各コマンドの内訳を指定
	 * @param menuName コンボボックスに表示する各コマンド
	 * @param classNameAction そのコマンドに対応するアクションクラス名
	 * @param file 設定保存の.iniファイル（指定しないときはnull）
	 * @param appMediator
	 */
	public DMFromFolderToTin2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// Builds every component first, so the text fields exist before updateIni copies values
		// into them.
		this();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// 「×」を押すとダイアログを閉じる
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// モーダル
		setModal(true); // この設定がいる

		// 設定を読み込むのだけを先にやっておく
		updateIni(true, file);
	}
	
	/** 設定を読み込む・保存するボタンを押したときの処理
	 * @param read trueのとき設定を読み込む、falseのときは設定を保存する
	 * @param file 設定ファイル　null:手動で選択させる、null以外:引数から取得（「バッチ処理（複数メニュー指定）」で相対パス・絶対パスで指定されたとき用）
	 */
	void updateIni(boolean read, File file) {

		// A fresh DialogInit is made on every call, so no settings carry over between calls except
		// what the text fields already hold.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// When reading, the file is loaded before the fields are filled; when saving, the fields
		// are copied into the store first and the file is written afterwards, so the two orders
		// are mirror images.
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// テキストフィールドを.ini・ハッシュマップから読み込む・保存する（キーは変数名と同じ文字列）
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", read);
		// Read and save use the same key list, so any field added to one must be added to the
		// other.
		dialogInit.updateIni(jTextFieldOpenTinTxtRiver, "jTextFieldOpenTinTxtRiver", read);
		dialogInit.updateIni(jTextFieldSaveTinTxt0, "jTextFieldSaveTinTxt0", read);
		dialogInit.updateIni(jTextFieldMaxLength, "jTextFieldMaxLength", read);
		dialogInit.updateIni(jTextFieldSaveTinTxt1, "jTextFieldSaveTinTxt1", read);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", read);

		// A null file hands the choice of location to DialogInit's no-argument save or read; a
		// non-null file comes from the caller or from the settings buttons.
		if (!read) {
			// ファイルの保存
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// ファイルの読み込み
			// コンポーネントの有効・無効を再設定
			updateEnabled();
		}
	}

	/** コンポーネントの有効・無効を再設定（現在は対象なし）
	 *
	 */
	private void updateEnabled() {
	}

	/** このダイアログを使うたびに必ず実行（isOKも初期化しておくこと）
	 *
	 */
	void initialize() {

		// 最後に必ずisOKを初期化
		isOK = false;
	}
	
	// 入力チェック --------------------------------------------------------------------------------

	private boolean checkValid() {
		
        // 文字列のときのエラー処理
		if (!SwingUtil.checkString(menuName, "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			// Only the DM folder field is checked; the other paths and the edge length are
			// accepted as entered, including empty text.
			return false;
        }

		return true;
	}

	/**
	 * Meaningful only after the modal dialog has closed; before that it holds the value set by
	 * initialize or by the previous use.
	 */
	boolean isOK() { return isOK; }

	// 入力・出力関係のテキストフィールドは「【設定を開く】や【設定を保存】ボタンでDialogInitにアクセスするため、必要なものがまとめてあること」

	String getOpenDm() { return jTextFieldOpenDm.getText(); }
	
	String getOpenTinTxtRiver() { return jTextFieldOpenTinTxtRiver.getText(); }
	
	String getSaveTinTxt0() { return jTextFieldSaveTinTxt0.getText(); }

	/**
	 * Parses the field text on every call, so it reflects whatever is in the field when the caller
	 * asks.
	 */
	double getMaxLength() { return StringUtil.parseDouble(jTextFieldMaxLength.getText()); }

	String getSaveTinTxt1() { return jTextFieldSaveTinTxt1.getText(); }

	String getSaveShpPolygon() { return jTextFieldSaveShpPolygon.getText(); }

	/** ダイアログをフレームの中央へ移動（画面からはみ出さないようにする）
	 * @param frame
	 */
	void setLocationToCenter(JFrame frame) {
		// Example: frame at (100, 50) sized 800×600 and dialog 400×300 gives the offset (200,
		// 150), so the dialog goes to (300, 200).
		Dimension dialogSize  = getSize();
		Dimension frameSize   = frame.getSize();
		Dimension screenSize  = getToolkit().getScreenSize();
		Point     location    = frame.getLocation();

		// ダイアログをフレームに対してどのように配置するか
		location.translate((frameSize.width -dialogSize.width)/2, (frameSize.height-dialogSize.height)/2);

		// ダイアログが画面の大きさをはみ出さないようにする
		location.x = Math.max(0, Math.min(location.x, screenSize.width -getSize().width));
		// Clamping keeps the dialog on a 1920×1080 screen: an x of 1900 for a 400-wide dialog
		// becomes min(1900, 1520) = 1520, and a dialog larger than the screen yields a negative
		// limit that max turns into 0.
		location.y = Math.max(0, Math.min(location.y, screenSize.height-getSize().height));

		setLocation(location.x, location.y);
	}

	// 各種ボタンを押したときの処理 --------------------------------------------------------------------------------

	// 各種ボタンを押したときの処理
	private void processButtonOk() {

		// 入力チェック
        if (!checkValid()) {
			return;
		}

        // okのとき、.iniファイルへの設定保存を行ってファイルを保存
  		updateIni(false, null);
  		// Set only after the settings are saved, so a caller that sees true knows the stored
  		// settings match the fields.
  		isOK = true;

		// ダイアログを閉じる
		dispose();
	}
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this session are lost.
		isOK = false;

		// ダイアログを閉じる
		dispose();
	}
	// 設定を保存
	private void processButtonInitSave() {
		// A null result means no file was chosen, and then nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// .iniファイルへの設定保存を行ってファイルを保存
			updateIni(false, file);
		}
	}
	// 設定を開く
	private void processButtonInitOpen() {
		// Loading replaces the current field values without running checkValid, so invalid stored
		// text can appear in the fields.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// 設定読み込みの場合は入力チェックなし
			updateIni(true, file);
		}
	}
}
