/*
 * Modal Swing dialog that collects the input and output folders, the rename direction (_0.5g to
 * _05g or back) and the copy method for CopyFileToZeroFive0Action, and stores them through
 * DialogInit. The constructor lays out the controls in jbInit and then loads saved values with
 * updateIni; the action reads the results through the getters after setVisible returns. OK
 * validates the fields, saves them and sets isOK before disposing, while Cancel clears isOK. The
 * two settings buttons save to or load from a user-chosen file through the same updateIni path, so
 * every control is written and read under the same key.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * フォルダ内のファイルをコピーして名前変更する。
 */
class CopyFileToZeroFive0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private String menuName;
	private String classNameAction;
	
	private AppMediator appMediator;
	
	/**
	 * Set to true only by processButtonOk and cleared by Cancel and by initialize, so the owning
	 * action calls initialize before each showing.
	 */
	private boolean isOK;

	/**
	 * 「入力フォルダ」編集ボックス
	 */
	private final JTextField jTextFieldOpenAny = new JTextField();
	
	/**
	 * 「出力フォルダ」編集ボックス
	 */
	private final JTextField jTextFieldSaveAny = new JTextField();
	
	/**
	 * !上側パネル
	 */
	private final JPanel jPanelCenter = new JPanel();
	
	/**
	 * !OKボタンのある下側パネル
	 */
	private final JPanel jPanelSouth = new JPanel();

	/**
	 * !OKボタン
	 */
	private final JButton jButtonOK = new JButton();
	
	/**
	 * !キャンセルボタン
	 */
	private final JButton jButtonCancel = new JButton();
	
	/**
	 * !コピー元フォルダパネル
	 */
	private final JPanel jPanelOpenAny = new JPanel();
	
	/**
	 * 「選択...」（コピー元のフォルダ）
	 */
	private final JButton jButtonOpenAny = new JButton();
	
	/**
	 * !コピー元フォルダパネルレイアウト
	 */
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
	
	/**
	 * !コピー先フォルダパネルレイアウト
	 */
	private final BorderLayout bl_jPanelSaveAny = new BorderLayout();
	
	/**
	 * 「選択...」（保存先の出力フォルダ）
	 */
	private final JButton jButtonSaveAny = new JButton();
	
	/**
	 * !保存先ファイルパネル
	 */
	private final JPanel jPanelSaveAny = new JPanel();
	
	/**
	 * !！設定のセーブボタン
	 */
	private final JButton jButtonInitSave = new JButton();
	
	/**
	 * !！設定のオープンボタン
	 */
	private final JButton jButtonInitOpen = new JButton();

	/**
	 * ！ヘルプのオープンボタン
	 */
	private final JButton jButtonHelp = new JButton();
	
	/**
	 * 「_0.5g を _05g に変更」
	 */
	private final JRadioButton jRadioButtonProcessZeroDotFiveToZeroFive = new JRadioButton("_0.5g を _05g に変更");
	
	/**
	 * 排他設定
	 */
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCommand = new JPanel();
	
	/**
	 * 「DOSのCOPYコマンド」
	 */
	private final JRadioButton jRadioButtonCommandDos = new JRadioButton("DOSのCOPYコマンド");
	
	/**
	 * 「ファイルをリードし、保存する」
	 */
	private final JRadioButton jRadioButtonCommandStream = new JRadioButton("ファイルをリードし、保存する");
	
	/**
	 * 排他設定
	 */
	private final ButtonGroup buttonGroupCommand = new ButtonGroup();
	
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * 「_05g を _0.5g に変更」
	 */
	private final JRadioButton jRadioButtonProcessZeroFiveToDotZeroFive = new JRadioButton("_05g を _0.5g に変更");
	
	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param className クラス名
	 * @param fileIni 初期化ファイル。
	 * @param appMediator 仲介者
	 */
	CopyFileToZeroFive0Dialog(String menuName, String className, File fileIni, AppMediator appMediator) {
		
		this.setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = className;
			
		this.appMediator = appMediator;

		// GUIの生成
		
		try {
			
			// Exceptions from jbInit are only printed, so the constructor still goes on to
			// updateIni with whatever controls were already laid out.
			jbInit();
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
		
		// 初期化

		updateIni(true, fileIni);
	}
	
	/**
	 * !画面GUIの生成
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		//----- パネルと部品のレイアウトを行います。-----
		
		// ---「OK」ボタンのある下側パネル---

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				processButtonOk();
			}
		});
		
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				processButtonCancel();
			}
		});

		// Because the dialog is modal, setVisible(true) in the action blocks until OK or Cancel
		// disposes it.
		this.setModal(true);
		
		// 「設定」ボタン群
	
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				processButtonInitOpen();
			}
		});

		this.jPanelCenter.setLayout(new BorderLayout(0, 0));
		
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		JPanel jPanelMethod = new JPanel();
		jPanelCenterCenter.add(jPanelMethod, BorderLayout.CENTER);
		jPanelMethod.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// GridLayout(2, 0) means two rows, with the column count worked out from the number of
		// components, so each pair of radio buttons stacks vertically.
		jPanelMethod.setLayout(new GridLayout(2, 0, 0, 0));
		// Putting both direction buttons in buttonGroupMethod makes them mutually exclusive, which
		// is what process10 relies on to pick a single direction.
		buttonGroupMethod.add(jRadioButtonProcessZeroDotFiveToZeroFive);
		jPanelMethod.add(jRadioButtonProcessZeroDotFiveToZeroFive);
		
		// These are the defaults before any settings load: _0.5g to _05g here and the DOS copy
		// below. The constructor's updateIni may then override them.
		jRadioButtonProcessZeroDotFiveToZeroFive.setSelected(true);
		buttonGroupMethod.add(jRadioButtonProcessZeroFiveToDotZeroFive);
		jPanelMethod.add(jRadioButtonProcessZeroFiveToDotZeroFive);
		jPanelCommand.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
		jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
		buttonGroupCommand.add(jRadioButtonCommandDos);
		jRadioButtonCommandDos.setSelected(true);
		jPanelCommand.add(jRadioButtonCommandDos);
		buttonGroupCommand.add(jRadioButtonCommandStream);
		jPanelCommand.add(jRadioButtonCommandStream);
		
		this.jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
		
		//----- 部品のレイアウトを行います。 -----

		// コピー元のフォルダ選択

		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelCenterNorth.add(jPanelOpenAny);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー元のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);
		
		jButtonOpenAny.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				// The chosen folder is written into jTextFieldOpenAny, which getOpenAny later
				// reads.
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);

		this.jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
		
		// 保存先の出力フォルダ選択

		jTextFieldSaveAny.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveAny.setText("選択...");
		jButtonSaveAny.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
			}
		});

		// The empty label fills the first of the two grid rows, which pushes the output-folder
		// panel into the second row.
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jPanelSaveAny);
		jPanelSaveAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveAny.setLayout(bl_jPanelSaveAny);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		// ヘルプ
		
		jButtonHelp.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				DialogHelp.processHelp("CopyFileToLowercase0Dialog");
			}
		});
		
		jButtonHelp.setText("ヘルプ");

		jPanelSouth.add(jButtonHelp);
	}
	
	/**
	 * 自分用の初期化設定を読み込んだり書き込んだりする。
	 * @param load true ならば読み込み、false ならば保存。
	 * @param fileIni 初期化ファイル。
	 */
	void updateIni(boolean load, File fileIni) {
	
		// A fresh DialogInit, keyed by menu name and action class name, is built on each call.
		// When loading, the file is read before the controls are updated; when saving, the
		// controls are copied into dialogInit first and written afterwards. The file read and the
		// file write must therefore bracket the per-control calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		
		if (load) {

			// A null fileIni selects the no-argument readFile; otherwise the given file is read
			// and any problems go to the land report.
			if (fileIni == null) {
				
				dialogInit.readFile();
			}
			else {
				
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// 入力フォルダの初期化

		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", load);
		
		// One method serves both loading and saving, so each key string is the same literal in
		// both directions; changing a key would leave values saved under the old key unread.
		dialogInit.updateIni(jRadioButtonProcessZeroDotFiveToZeroFive, "jRadioButtonProcessZeroDotFiveToZeroFive", load);
		dialogInit.updateIni(jRadioButtonProcessZeroFiveToDotZeroFive, "jRadioButtonProcessZeroFiveToDotZeroFive", load);

		dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", load);
		dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", load);

		// 出力フォルダの初期化
		
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", load);
		
		if (!load) {
			
			if (fileIni == null) {
				
				dialogInit.saveFile();
			}
			else {
				
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			
			updateEnabled();
		}
	}
	
	/**
	 * コントロールの有効無効設定を行う。
	 */
	private void updateEnabled() {

		// 必要なら有効無効の設定を行う。
	}
	
	// 初期化
	
	void initialize() {
		
		// コントロールの有効無効設定を行う。

		updateEnabled();

		// 初期化する。

		isOK = false;
	}
	
	// [get] isOK キャンセル boolean
	boolean isOK() {
		return isOK;
	}
	
	// [get] jTextFieldOpenAny 「入力フォルダ」編集ボックス
	String getOpenAny() {
		// Returns the raw text without trimming; process02 treats an empty string as a missing
		// folder.
		return this.jTextFieldOpenAny.getText();
	}
	
	/**
	 * @return 「_0.5g を _05g に変更」を返す。
	 */
	boolean isProcessZeroDotFiveToZeroFive() {
		
		// Read by the action both when it logs the settings and for every file in process10.
		return this.jRadioButtonProcessZeroDotFiveToZeroFive.isSelected();
	}	

	/**
	 * @return 「_05g を _0.5g に変更」を返す。
	 */
	boolean isProcessZeroFiveToDotZeroFive() {
		
		return this.jRadioButtonProcessZeroFiveToDotZeroFive.isSelected();
	}	

	/**
	 * @return 「DOSコマンドによるコピー」を返す。
	 */
	boolean isCommandDos() {
		
		// processCopy tests only this button, so false here means the stream copy whatever state
		// the other button is in.
		return this.jRadioButtonCommandDos.isSelected();
	}	

	/**
	 * @return 「ファイルをリードし、保存する」を返す。
	 */
	boolean isCommandStream() {
		
		return this.jRadioButtonCommandStream.isSelected();
	}	

	// [get] jTextFieldSaveAny 「出力フォルダ」編集ボックス
	String getSaveAny() {
		return this.jTextFieldSaveAny.getText();
	}

	/**
	 * コントロールのデータ妥当性をチェックします。
	 * @return true ならば正しい。
	 */
	private boolean checkValid() {

		//----- フォルダ名の指定 -----
		
		if (!SwingUtil.checkString(menuName, "入力フォルダ", this.jTextFieldOpenAny)) {
			
			// SwingUtil.checkString decides what counts as valid. If either folder field fails,
			// the method returns false and the dialog stays open.
			return false;
		}
		
		// 出力フォルダ
		
		if (!SwingUtil.checkString(menuName, "出力フォルダ", this.jTextFieldSaveAny)) {
			
			return false;
		}
		
		// The raw texts are compared ignoring case, so C:\Data and c:\data are rejected as the
		// same folder.
		if (jTextFieldOpenAny.getText().compareToIgnoreCase(jTextFieldSaveAny.getText()) == 0) {
			
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * 自分を呼び出し元 frameParent の中央に配置する。
	 * @param frameParent
	 */
	void setLocationToCenter(JFrame frameParent) {
		
		// Example: a parent at (100, 50) sized 800×600 with a 400×300 dialog gives (100 + 200, 50
		// + 150) = (300, 200). The clamps then keep the dialog on screen, between 0 and the screen
		// size minus the dialog size.
		Dimension dimensionThis = getSize();
		Dimension dimensionParent = frameParent.getSize();
		Dimension dimensionDisplay = getToolkit().getScreenSize();
		
        Point point = frameParent.getLocation();
        
        point.translate(
	            (dimensionParent.width - dimensionThis.width)/2,
	            (dimensionParent.height - dimensionThis.height)/2);
        
        point.x = Math.max(0, Math.min(point.x, dimensionDisplay.width - getSize().width));
        point.y = Math.max(0, Math.min(point.y, dimensionDisplay.height - getSize().height));
        
        setLocation(point.x, point.y);
   	}	
	
	//===== ボタン系 =====
	
	/**
	 * OKボタン
	 */
	private void processButtonOk() {

		// パラメータのチェック
		
		if (!checkValid()) {
			
			// When validation fails the dialog stays open and isOK keeps its previous value.
			return;
		}

		// 値をユーザー設定ファイルに保存する。

		updateIni(false, null);

		// The values were saved just before through the no-argument save path, the same one the
		// action's first processDialog call loads from.
		isOK = true;
		
		dispose();
	}

	/**
	 * キャンセルボタン
	 */
	private void processButtonCancel() {

		isOK = false;

		// Cancel saves nothing, so this session's edits survive only in the reused dialog's fields
		// for its next showing.
		dispose();
	}
	
	/**
	 * 「設定を保存」ボタン。
	 */
	private void processButtonInitSave() {
		
		// A null return, as when the chooser is cancelled, skips saving.
		File fileIni = DialogInit.getFileSave(menuName, this);
		
		if (fileIni != null) {
			
			updateIni(false, fileIni); // 保存
		}
	}
	
	/**
	 * 「設定を開く」ボタン。
	 */
	private void processButtonInitOpen() {
	
		File fileIni = DialogInit.getFileOpen(menuName, this);
		
		if (fileIni != null) {
			
			// Loading replaces the values of all six stored controls from the chosen file and then
			// calls updateEnabled.
			updateIni(true, fileIni); // 読み込む
		}
	}
}
