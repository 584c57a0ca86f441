/*
 * Builds a modal settings dialog that collects a folder of DM input files and one CSV output path.
 * An option to list the element identification number ranges in element group header records is
 * shown fixed and disabled. The constructor lays out the components in jbInit, then loads stored
 * values through updateIni(true, fileInit). OK checks the folder, saves the values through
 * updateIni(false, null), sets isOK and disposes; Cancel clears isOK and disposes. The settings
 * buttons send a chosen file to updateIni for load or save, and the CSV path has no checkbox, so
 * getSaveCsv0 always returns its text.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 情報の一覧のダイアログクラス
 * <p>
 * 「バッチ処理(複数メニュー指定)」対応。
 */
class DMListupInformation4Dialog extends JDialog {

	/**
	 * シリアルID<br>
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * メニュー名<br>
	 */
	private String menuName;

	/**
	 * クラス名アクション<br>
	 */
	private String classNameAction ;

	/**
	 * OKか（trueの場合、OKとする）<br>
	 */
	private boolean isOK ;

	/**
	 * アプリケーション調停者<br>
	 */
	private AppMediator appMediator;

	/**
	 * 入力フォルダ入力項目<br>
	 */
	private final JTextField jTextFieldOpenDm = new JTextField();

	/**
	 * 下部パネル<br>
	 */
	private final JPanel jPanelSouth = new JPanel();

	/**
	 * OKボタン<br>
	 */
	private final JButton jButtonOK = new JButton();

	/**
	 * キャンセルボタン<br>
	 */
	private final JButton jButtonCancel = new JButton();

	/**
	 * 入力フォルダ用参照ボタン<br>
	 */
	private final JButton jButtonOpenDm = new JButton();

	/**
	 * 入力フォルダパネル<br>
	 */
	private final JPanel jPanelOpenDm = new JPanel();

	/**
	 * 設定を保存ボタン<br>
	 */
	private final JButton jButtonInitSave = new JButton();

	/**
	 * 設定を開くボタン<br>
	 */
	private final JButton jButtonInitOpen = new JButton();

	/**
	 * 入力フォルダレイアウト<br>
	 */
	private final BorderLayout bl_jPanelOpenDm = new BorderLayout();

	/**
	 * ヘルプボタン<br>
	 */
	private final JButton jButtonHelp = new JButton();

	/**
	 * 中央パネル<br>
	 */
	private final JPanel jPanelCenter = new JPanel();

	/**
	 * CSVファイル（出力ファイル）の一覧パネル<br>
	 */
	private final JPanel jPanelSaveCsv0 = new JPanel();

	/**
	 * CSVファイル（出力ファイル）の一覧入力項目<br>
	 */
	private final JTextField jTextFieldSaveCsv0 = new JTextField();

	/**
	 * CSVファイル（出力ファイル）の一覧選択ボタン<br>
	 */
	private final JButton jButtonSaveCsv0 = new JButton();

	/**
	 * スペース用ラベル0（意味のないラベル）<br>
	 */
	private final JLabel jLabelSpace0 = new JLabel("");

	/**
	 * スペース用ラベル1（意味のないラベル）<br>
	 */
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * リストアップパネル<br>
	 */
	private final JPanel jPanelListupRecordNumber2 = new JPanel();

	/**
	 * 要素識別番号の範囲のリストアップチェックボックス<br>
	 */
	private final JCheckBox jCheckBoxListupRecordNumber2 = new JCheckBox(
			"要素グループヘッダレコード内の要素の要素識別番号の範囲をリストアップする");

	/**
	 * コンストラクタ<br>
	 * 
	 * @param	menuName メニュー名
	 * @param	classNameAction クラス名アクション
	 * @param	fileInit 初期化ファイル
	 * @param	appMediator アプリケーション調停者
	 */
	DMListupInformation4Dialog(
			String menuName,
			String classNameAction,
			File fileInit,
			AppMediator appMediator) {
		// The title is the menu name plus a fixed batch-processing suffix; a null menuName shows
		// as the text null.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator=appMediator;
		// The fields are set before jbInit because updateIni and the listeners read them. An
		// exception from jbInit is printed, and the saved settings are still loaded afterwards.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初期情報を取り込みます。
		updateIni(true,fileInit) ;
	}

	/**
	 * 初期化<br>
	 * 
	 * @exception Exception 例外
	 */
	private void jbInit() throws Exception {

		// 中央パネル
		jPanelCenter.setLayout(new GridLayout(5, 0));

		// jButtonOK
		jButtonOK.setText("OK");
		// Each button listener forwards to one process method, so button behaviour lives in those
		// methods further down.
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});

		// jButtonCancel
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// this
		setModal(true);

		// 設定を保存ボタン
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		// 設定を開くボタン
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// The default FlowLayout keeps add order, so OK comes first and Help, added later, comes
		// last.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		//入力フォルダ入力項目
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		// The chosen folder is written into jTextFieldOpenDm by DialogOpen.selectOpenDm;
		// appMediator is read at click time.
		jButtonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});

		//入力フォルダ用参照ボタン
		jButtonOpenDm.setText("選択...");

		// The center grid is GridLayout(5, 0), and cells fill in add order: folder, spacer, listup
		// panel, spacer, CSV output. A sixth component would give ceil(6 / 5) = 2 columns and
		// reflow the layout.
		jPanelCenter.add(jPanelOpenDm);

		jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "DMファイル（.dmと.kih）（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelOpenDm.setLayout(bl_jPanelOpenDm);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);

		//ヘルプ
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMListupInformation4Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");

		jPanelSouth.add(jButtonHelp);

		jPanelCenter.add(jLabelSpace0);

		//ＣＳＶファイル（出力ファイル）の一覧
		jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "情報の一覧のCSVファイル（出力ファイル）",
				TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));

		jPanelSaveCsv0.setLayout(new BorderLayout());
		jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);

		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills jTextFieldSaveCsv0 with the chosen save path through
				// DialogSave.selectSaveCsv, parented to the land frame.
				DialogSave.selectSaveCsv(
						true,
						jTextFieldSaveCsv0,
						0,
						appMediator.getLandFrame()) ;
			}
		});

		// リストアップ（常に選択、変更不可）
		jPanelListupRecordNumber2.setLayout(new GridLayout(0, 1));
		// GridLayout(0, 1) stacks its components in one column under the titled border, and the
		// string constraint passed when adding is ignored by GridLayout.
		jPanelListupRecordNumber2.setBorder(new TitledBorder(null,"リストアップ",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelListupRecordNumber2);
		// Disabled and selected, the box always shows the listing as on; its state is still stored
		// and loaded through updateIni like the other fields.
		jCheckBoxListupRecordNumber2.setEnabled(false);
		jCheckBoxListupRecordNumber2.setSelected(true);
		jPanelListupRecordNumber2.add(jCheckBoxListupRecordNumber2,
				"name_21638110707300");
		jPanelCenter.add(jLabelSpace1);
		jButtonSaveCsv0.setText("選択...");
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The center grid and the button row are added to the content pane only after they are
		// filled.
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 初期情報の更新処理<br>
	 * 
	 * @param	load true：ロード、false：セーブ
	 * @param	file ファイル
	 */
	void updateIni(boolean load,File file) {

		// Both directions use the same three key and component pairs. Load mode reads the file
		// first and then fills the components; save mode collects from the components and then
		// writes. A null file uses DialogInit's default location, while a given file is addressed
		// by absolute path with the land report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction) ;
		if (load == true) {

			//初期値の設定
			if(file==null){

				dialogInit.readFile() ;
			}else{
			dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport()) ;
			}
		}
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", load) ;
		// The key matches the field name; renaming it stops values stored under the old key from
		// loading into this checkbox.
		dialogInit.updateIni(jCheckBoxListupRecordNumber2,"jCheckBoxListupRecordNumber2", load) ;
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", load) ;
		if (load==false) {

			//初期値の保存
			if(file==null){
				dialogInit.saveFile() ;
			}else{
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport()) ;
			}
		}else{
		// updateEnabled has an empty body here, so this call changes nothing; no field's enabled
		// state depends on another field.
		updateEnabled() ;
		}
	}

	/**
	 * 活性／非活性を更新<br>
	 * 
	 */
	private void updateEnabled(){
	}

	/**
	 * 初期化<br>
	 * 
	 */
	void initialize(){
		// A window-frame close skips both button handlers, so resetting before showing lets such a
		// close read as not OK.
		isOK=false ;
	}

	/**
	 * OKかの取得<br>
	 * 
	 * @return	true：OK、false：OK以外
	 */
	boolean isOK(){
		return isOK ;
	}

	/**
	 * DMファイルが格納されているフォルダの取得<br>
	 * 
	 * @return	DMファイルが格納されているフォルダ
	 */
	String getOpenDm(){
		return jTextFieldOpenDm.getText() ;
	}

	/**
	 * CSVファイル（出力ファイル）の一覧の取得<br>
	 * 
	 * @return	CSVファイル（出力ファイル）の一覧
	 */
	String getSaveCsv0() {
		// There is no checkbox for this output, so the text is always returned as typed and can be
		// empty.
		return jTextFieldSaveCsv0.getText() ;
	}

	/**
	 * 入力値のチェック<br>
	 * 
	 * @return	true：妥当、false：エラーあり
	 */
	private boolean checkValid(){

		//入力フォルダ
		if (!SwingUtil.checkString(
				menuName,
				"入力フォルダ",
				jTextFieldOpenDm)) {
			// Only the input folder is validated, through SwingUtil.checkString; the CSV path is
			// not inspected.
			return false;
		}
		return true;
	}

	/**
	 * frameの中央に移動する<p>
	 * 
	 * @param	frame 移動する中央のフレーム
	 */
	void setLocationToCenter(JFrame frame){

		// The dialog is centred over the frame and clamped to the screen. A frame at (0, 0) sized
		// 1000x800 with a 400x200 dialog gives (300, 300); x is then limited to the range 0 to
		// screen width minus dialog width.
		Dimension windowSize = getSize();
		Dimension frameSize = frame.getSize();		
		Dimension screenSize = getToolkit().getScreenSize(); 

		//画面の中央に移動
		Point p = frame.getLocation();
	    p.translate(
	            (frameSize.width - windowSize.width) / 2,
	            (frameSize.height - windowSize.height) / 2);
	    p.x = Math.max(0, Math.min(p.x, screenSize.width
	            - getSize().width));
	    p.y = Math.max(0, Math.min(p.y, screenSize.height
	            - getSize().height));
	    setLocation(p.x, p.y);
	}

	/**
	 * OKボタン押下時の処理<br>
	 *
	 */
	private void processButtonOK() {

		// An invalid folder leaves the dialog open; otherwise the values are saved to the default
		// location before isOK is set and the dialog is disposed.
		if (!checkValid()) {
			return;
		}

		//初期情報の更新処理
		updateIni(false, null);

		isOK=true ;

		dispose();
	}

	/**
	 * キャンセルボタン押下時の処理<br>
	 *
	 */
	private void processButtonCancel() {

		// Cancel writes no settings, so changes made while the dialog was open are not stored.
		isOK=false ;

		dispose();
	}

	/**
	 * 設定を保存ボタン押下時の処理<br>
	 *
	 */
	private void processButtonInitSave() {

		//保存ファイルの取得
		File file = DialogInit.getFileSave(menuName, this);
		// A null file ends the action with nothing written.
		if (file == null) {
			return;
		}

		//初期情報の更新
		updateIni(false,file) ;
	}

	/**
	 * 設定を開くボタン押下時の処理<br>
	 *
	 */
	private void processButtonInitOpen() {

		//保存ファイルの取得
		File file = DialogInit.getFileOpen(menuName, this);
		// A null file leaves the fields unchanged; otherwise the loaded values replace the current
		// ones.
		if (file == null) {
			return;
		}

		//ロード
		updateIni(true, file);
	}

}
