/*
 * Builds a modal Swing dialog that gathers the settings for the XMLCheckCodeSpace0 command: the
 * input extension, whether the input is a single file or a folder, the input path and the output
 * CSV path. The constructor lays out the components in jbInit and then fills them from a settings
 * file through updateIni. updateIni uses a DialogInit keyed by the menu name and the action class
 * name, both to read stored values into the widgets and to write widget values back. The caller
 * shows the dialog, which blocks until OK or Cancel disposes it, then checks isOK and reads the
 * choices through the getters. OK also stores the current values, and two extra buttons save to or
 * load from a settings file the user picks.
 */
package ixdefen.main.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.ErrorLog;

/**
 * [概略]<p>
 * 「XMLCheckCodeSpace0」コマンド設定クラスです。<p>
 *
 * [仕様]<p>
 * 「XMLCheckCodeSpace0」コマンド設定ダイアログクラスです。<p>
 *
 */
class XMLCheckCodeSpace0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private String menuName;
	/** Actionクラス名 */
	private String classNameAction;
	/** OKボタン押下か、キャンセルボタン押下か */
	private boolean isOK;
	/** アプリケーションメディエータクラス */
	private AppMediator appMediator;
	/** XMLファイル（入力クラス）テキストフィールド */
	private final JTextField jTextFieldOpenXml = new JTextField();
	/** 南側パネル */
	private final JPanel jPanelSouth = new JPanel();
	/** OKボタン */
	private final JButton jButtonOk = new JButton();
	/** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();
	/** 中央パネル */
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * Layout of the content pane: the centre panel goes in CENTER and the button row in SOUTH.
	 */
	private final BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Layout of jPanelOpenXml, which puts the input path field in CENTER and its chooser button in
	 * EAST.
	 */
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JPanel jPanelOpenXml = new JPanel();
	/** XMLファイル（入力）選択ボタン（...） */
	private final JButton jButtonSelectOpenXml = new JButton();
	/** 設定ファイル保存ボタン（名前を付けて保存） */
	private final JButton jButtonInitSave = new JButton();
	/** 設定ファイル読み込みボタン（開く） */
	private final JButton jButtonInitOpen = new JButton();
	/** CSVファイル（出力クラス）テキストフィールド */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	/** CSVファイル（出力）選択ボタン（...） */
	private final JButton jButtonSelectSaveCsv = new JButton();
	/**
	 * Layout of jPanelSaveCsv, arranged the same way as the input panel: text field in CENTER,
	 * chooser button in EAST.
	 */
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JPanel jPanelSaveCsv = new JPanel();
	/** ヘルプボタン */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** 拡張子 */
	private final JPanel jPanelExtension = new JPanel();
	/** XMLオプション */
	private final JRadioButton jRadioButtonExtensionXml = new JRadioButton("xml");
	/** GMLオプション */
	private final JRadioButton jRadioButtonExtensionGml = new JRadioButton("gml");;
	/** 拡張子ボタングループ */
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	/** 入力のファイル指定あるいはフォルダ指定 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** ファイル指定 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/** フォルダ指定 */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/** 入力のファイル指定あるいはフォルダ指定ボタングループ */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** XSDオプション */
	private final JRadioButton jRadioButtonExtensionXsd = new JRadioButton("xsd");
	/** 空白ラベル */
	private final JLabel jLabelSpace0 = new JLabel("");;

	/**
	 * コンストラクタ<p>
	 *
	 * 「XMLCheckCodeSpace0」コマンド設定ダイアログクラスのコンストラクタです。<p>
	 *
	 * @param menuName メニュー名
	 * @param classNameAction Actionクラス名
	 * @param file 設定ファイル
	 * @param appMediator アプリケーションメディエータクラス
	 */
	XMLCheckCodeSpace0Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		// The title is built before the fields are assigned, straight from the argument, so it
		// does not depend on their order.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, so construction still finishes
		// and the dialog may be partly built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after jbInit because loading writes into the widgets, which must already exist; a
		// null file makes DialogInit read with its no-argument readFile instead of an explicit
		// path.
		updateIni(true, file);
	}

	/**
	 * コンポーネントを初期化します。<p>
	 *
	 * @exception Exception 初期化時のエラー
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout( borderLayout1 );
		jButtonOk.setText( "OK" );
		jButtonOk.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				processButtonOk();
			}
		} );
		jButtonCancel.setText( "キャンセル" );
		jButtonCancel.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				processButtonCancel();
			}
		} );
		// Closing the window disposes it without touching isOK, so a closed dialog reports
		// whatever initialize or the last button left.
		this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		// Modal, so the caller's setVisible blocks until OK or Cancel calls dispose, and only
		// after that does the caller read isOK and the getters.
		this.setModal( true );
		jPanelSouth.setBorder( BorderFactory.createEtchedBorder() );
		jButtonInitSave.setText( "設定を保存" );
		jButtonInitSave.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				processButtonInitSave();
			}
		} );
		jButtonInitOpen.setText( "設定を開く" );
		jButtonInitOpen.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				processButtonInitOpen();
			}
		} );
		jTextFieldSaveCsv.setHorizontalAlignment( JTextField.LEFT );
		jButtonSelectSaveCsv.setText( "選択..." );
		jButtonSelectSaveCsv.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// The file-or-folder choice is passed on, so the output chooser follows the same
				// mode as the input.
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		} );
		jPanelSaveCsv.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, new Color( 255, 255, 255 ), new Color( 160, 160, 160 ) ), "CSVファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
		jPanelSaveCsv.setLayout( borderLayout6 );
		// Five rows, matching the five children added below in this order: extension, file or
		// folder, input path, spacer label, output path.
		jPanelCenter.setLayout( new GridLayout( 5, 1, 0, 0 ) );
		jTextFieldOpenXml.setHorizontalAlignment( JTextField.LEFT );
		jPanelOpenXml.setBorder( new TitledBorder( new EtchedBorder( EtchedBorder.LOWERED, new Color( 255, 255, 255 ), new Color( 160, 160, 160 ) ), "XMLファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
		jPanelOpenXml.setLayout( borderLayout4 );
		jButtonSelectOpenXml.setText( "選択..." );
		jButtonSelectOpenXml.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// Opens the chooser that matches the selected extension; if none of the three is
				// selected, it only logs and opens nothing.
				boolean isFile = jRadioButtonFileOrFolderFile.isSelected();
				if(jRadioButtonExtensionXml.isSelected()) {
					DialogOpen.selectOpenXml(isFile, jTextFieldOpenXml, appMediator.getLandFrame());
				} else if(jRadioButtonExtensionGml.isSelected()) {
					DialogOpen.selectOpenGml(isFile, jTextFieldOpenXml, appMediator.getLandFrame());
				} else if(jRadioButtonExtensionXsd.isSelected()) {
					DialogOpen.selectOpenXsd(isFile, jTextFieldOpenXml, appMediator.getLandFrame());
				} else {
					ErrorLog.println("XMLCheckCodeSpace0Dialog::jbInit unknown extension");
				}
			}
		} );
		jPanelExtension.setBorder( new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null) );
		jPanelCenter.add( jPanelExtension, null );
		// Zero rows means as many as needed, with three columns, so the three extension buttons
		// sit on one line.
		jPanelExtension.setLayout( new GridLayout( 0, 3, 0, 0 ) );
		buttonGroupExtension.add(jRadioButtonExtensionGml);
		// GML is the default before any settings are loaded; updateIni may then select another
		// button in the same group.
		jRadioButtonExtensionGml.setSelected(true);
		jPanelExtension.add(jRadioButtonExtensionGml);
		buttonGroupExtension.add(jRadioButtonExtensionXml);
		// XML and XSD stay in the group but are disabled, so a click can select only GML; the
		// getters and the chooser branch still read them.
		jRadioButtonExtensionXml.setEnabled(false);
		jPanelExtension.add(jRadioButtonExtensionXml);
		buttonGroupExtension.add(jRadioButtonExtensionXsd);
		jRadioButtonExtensionXsd.setEnabled(false);
		jPanelExtension.add(jRadioButtonExtensionXsd);
		jPanelFileOrFolder.setBorder( new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
		jPanelCenter.add( jPanelFileOrFolder, null );
		jPanelFileOrFolder.setLayout( new GridLayout( 0, 2, 0, 0 ) );
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile );
		// File is the default input mode; each of the two mode buttons calls updateEnabled when it
		// is clicked.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jRadioButtonFileOrFolderFile.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				updateEnabled();
			}
		} );
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile );
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				updateEnabled();
			}
		} );
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder );
		jPanelOpenXml.add( jTextFieldOpenXml, BorderLayout.CENTER );
		jPanelOpenXml.add( jButtonSelectOpenXml, BorderLayout.EAST );
		jPanelCenter.add( jPanelOpenXml, null );
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add( jPanelSaveCsv, null );
		jPanelSaveCsv.add( jTextFieldSaveCsv, BorderLayout.CENTER );
		jPanelSaveCsv.add( jButtonSelectSaveCsv, BorderLayout.EAST );
		jPanelSouth.add( jButtonOk, null );
		jPanelSouth.add( jButtonCancel, null );
		jPanelSouth.add( jButtonInitSave, null );
		jPanelSouth.add( jButtonInitOpen, null );
		this.getContentPane().add( jPanelCenter, BorderLayout.CENTER );
		this.getContentPane().add( jPanelSouth, BorderLayout.SOUTH );
		jButtonHelp.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				DialogHelp.processHelp("XMLCheckCodeSpace0Dialog");
			}
		} );
		// Added last, so in the panel's default flow layout it appears to the right of OK, Cancel,
		// save and open.
		jPanelSouth.add( jButtonHelp );
	}



	/**
	 * 設定ファイルの読み込み（または保存）を行います。<p>
	 *
	 * ファイル保存では、ダイアログのボタン選択状態を設定ファイルに保存します。<p>
	 * ファイル読み込みでは、設定ファイルの選択状態をダイアログのボタンに反映します。<p>
	 *
	 * @param load true:読み込み、false:保存
	 * @param file 設定ファイル
	 */
	void updateIni(boolean load, File file) {
		// The menu name and action class name passed here select which stored settings this dialog
		// reads and writes.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// When loading, the file is read before any widget is updated, so the following updateIni
		// calls take their values from it.
		if(load) {
			if(file == null) {
				init.readFile();
			}else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is paired with one key string, and the same key is used for load and save;
		// the load flag picks the direction.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);

		init.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", load);

		init.updateIni(jRadioButtonExtensionXml, "jRadioButtonExtensionXml", load);
		init.updateIni(jRadioButtonExtensionGml, "jRadioButtonExtensionGml", load);
		init.updateIni(jRadioButtonExtensionXsd, "jRadioButtonExtensionXsd", load);

		init.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", load);

		// When saving, the widget values are collected first and only then written, so the file
		// gets the current state; a null file uses the default saveFile.
		if(!load) {
			if(file == null) {
				init.saveFile();
			}else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else {
			updateEnabled();
		}
	}

	/**
	 * ON/OFF状態を更新します。<p>
	 *
	 */
	private void updateEnabled() {
	}


	/**
	 * 作業変数の初期化を行います。<p>
	 *
	 */
	void initialize() {
		// Resets the result, so a dialog shown again does not keep a previous OK when the user
		// then closes the window.
		isOK = false;
	}

	/**
	 * 入力値が正当かどうかチェックします。<p>
	 *
	 * @return true:入力値に問題なし、false:入力値に問題あり
	 */
	private boolean checkValid() {
		return true;
	}

	/**
	 * OKボタンが押されたかどうかを返します。<p>
	 *
	 * @return true:OKボタン押下、false:キャンセルボタン押下
	 */
	boolean isOK() {
		return isOK;
	}



	/**
	 * 変換元がファイルかどうかを返します。<p>
	 *
	 * @return true:ファイル、false:フォルダ
	 */
	boolean isFileOrFolderFile() {
		// True means the input path names one file; false means it names a folder.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 変換元を返します。<p>
	 *
	 * @return 変換元
	 */
	String getOpenXml() {
		// Returns the raw field text without checking it, so it may be empty.
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 拡張子がXMLかどうかを返します。<p>
	 *
	 * @return true:XML、false:他
	 */
	boolean isExtensionXml() {
		return jRadioButtonExtensionXml.isSelected();
	}

	/**
	 * 拡張子がGMLかどうかを返します。<p>
	 *
	 * @return true:GML、false:他
	 */
	boolean isExtensionGml() {
		return jRadioButtonExtensionGml.isSelected();
	}

	/**
	 * 拡張子がXSDかどうかを返します。<p>
	 *
	 * @return true:XSD、false:他
	 */
	boolean isExtensionXsd() {
		return jRadioButtonExtensionXsd.isSelected();
	}

	/**
	 * 変換先を返します。<p>
	 *
	 * @return 変換先
	 */
	String getSaveCsv() {
		// Returns the raw output field text without checking it, so it may be empty.
		return jTextFieldSaveCsv.getText();
	}



	/**
	 * ダイアログの位置をフレームの中心に設定します。<p>
	 *
	 * フレームの位置と大きさ、およびダイアログの大きさから、<p>
	 * ダイアログを表示するフレームの中心位置を計算します。<p>
	 *
	 * ただし、ダイアログの全体が画面内に表示されるように位置を調整します。<p>
	 *
	 * @param frame ダイアログを表示するフレーム項目
	 */
	void setLocationToCenter(JFrame frame) {
		// The dialog's size must already be set, for example by pack, or centring uses a zero
		// size.
		Dimension dim = this.getSize();
		Dimension frameDim = frame.getSize();
		Dimension screenDim = this.getToolkit().getScreenSize();
		Point pos  = frame.getLocation();
		// Offset by half the size difference: with the frame at (100,50), size 800x600, and the
		// dialog at 400x300, the position becomes (300,200).
		pos.translate((frameDim.width - dim.width) / 2,
				(frameDim.height - dim.height) / 2);
		// Clamped into [0, screen width minus dialog width]: on a 1920-wide screen a 400-wide
		// dialog computed at x=1900 moves to 1520, and a negative x becomes 0.
		pos.x = Math.max(0, Math.min(pos.x, screenDim.width - this.getSize().width));
		// Same clamp vertically, so the top edge is never above the screen and the bottom stays on
		// it when the dialog fits.
		pos.y = Math.max(0, Math.min(pos.y, screenDim.height - this.getSize().height));
		this.setLocation(pos.x, pos.y);
	}



	/**
	 * OKボタン押下時のイベント処理を行います。<p>
	 *
	 */
	private void processButtonOk() {
		if(!checkValid()) {
			return;
		}
		// Stores the current values with the default settings file (null) before closing.
		updateIni(false, null);
		// Set before dispose, because dispose lets the blocked caller continue and read isOK right
		// away.
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタン押下時のイベント処理を行います。<p>
	 *
	 */
	private void processButtonCancel() {
		// Cancel closes without saving, so the stored settings remain as they were.
		isOK = false;
		this.dispose();
	}

	/**
	 * 「設定ファイル保存」ボタン押下時のイベント処理を行います。<p>
	 *
	 * バッチ処理(コマンド群)の制御を行う設定ファイルへ、<p>
	 * 現在の設定内容を保存します。<p>
	 *
	 */
	private void processButtonInitSave() {
		// The settings-file chooser is given the menu name and this dialog; a null result skips
		// saving.
		File file = DialogInit.getFileSave(menuName, this);
		if(file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 「設定ファイル読み込み」ボタン押下時のイベント処理を行います。<p>
	 *
	 * バッチ処理(コマンド群)の制御を行う設定ファイルから、<p>
	 * 設定内容を現在の設定内容へ読み込みます。<p>
	 *
	 */
	private void processButtonInitOpen() {
		// A chosen file overwrites every widget value held under the keys in updateIni; a null
		// result leaves the dialog unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
