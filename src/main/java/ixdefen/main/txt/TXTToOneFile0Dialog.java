/*
 * A modal dialog that collects settings for joining point files into one output file: an input
 * folder, one input file extension out of four, a header row count from 0 to 5, and one output
 * file path. The constructor builds the components in jbInit and then loads saved values through
 * updateIni(true, file). OK checks the input folder field, saves the values to the default
 * settings file, sets isOK and closes the dialog. Cancel only clears isOK and closes. The caller
 * should check isOK() before reading the getters. The save and open settings buttons go through
 * updateIni with a file the user picks.
 */
package ixdefen.main.txt;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/*******************************************************************
 * 「バッチ処理(複数メニュー指定)」対応
 *
 * <B>機能：</B>「バッチ処理(複数メニュー指定)」対応のダイアログ
 */
class TXTToOneFile0Dialog extends JDialog {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * menuName sets the title and names the dialog in validation messages; together with
	 * classNameAction it keys each DialogInit this dialog creates.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Holds the input folder path; it is stored under the key "jTextFieldOpenPoint" and is the
	 * only field checkValid tests.
	 */
	private final JTextField jTextFieldOpenPoint = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenPoint = new JPanel();
	private final JButton jButtonOpenPoint = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();

	//OK/キャンセルのOKが押されたらtrue
	private boolean isOK;
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFormat = new JPanel();
	private final GridLayout gridLayout4 = new GridLayout();
	/**
	 * The four extension buttons share buttonGroupFormat, so at most one is selected at a time;
	 * CSV is selected in jbInit as the default.
	 */
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveWhole = new JPanel();
	private final JTextField jTextFieldSaveWhole = new JTextField();
	private final JButton jButtonSaveWhole = new JButton();
	private final JRadioButton jRadioButtonFormatRnd = new JRadioButton();
	private final JPanel jPanelHeaderRow = new JPanel();
	/**
	 * Each label from 0 to 5 matches the value getHeaderRow returns when that button is selected.
	 */
	private final JRadioButton jRadioButtonHeaderRow00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonHeaderRow04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonHeaderRow05 = new JRadioButton("5");
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();

	//コンストラクタ
	TXTToOneFile0Dialog(final String menuName, final String classNameAction, File file, final AppMediator appMediator) {
		//タイトル
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// These fields must be set before updateIni runs below, because the DialogInit it builds
		// is keyed by menuName and classNameAction.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		//内部の初期化
		try {
			// If jbInit throws, the stack trace is printed and the constructor still goes on to
			// load settings into whatever components were set up.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//起動時に(ファイルから)初期化(読み込みモード)
		updateIni(true, file);
	}

	//初期化処理
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				processButtonCancel();
			}
		});

		// A modal dialog makes setVisible block the caller until dispose, so the caller can read
		// isOK and the getters right after it returns.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelFormat.setBorder(new TitledBorder(null, "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFormat.setLayout(gridLayout4);
		// With rows set to 0 the column count is fixed at 4 and rows grow as needed, so the four
		// extension buttons sit in one row.
		gridLayout4.setColumns(4);
		gridLayout4.setRows(0);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jRadioButtonFormatTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFormatDat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});

		jTextFieldOpenPoint.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenPoint.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new Color(255, 255, 255), new Color(160, 160, 160)), "ポイントファイル(.csv .txt .dat)入力フォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenPoint.setLayout(borderLayout6);
		jButtonOpenPoint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenPoint, appMediator.getLandFrame());
			}
		});
		// Five rows, filled in add order: input folder, extension, header rows, the spacer label,
		// then the output panel added near the end of jbInit.
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));
		jButtonOpenPoint.setText("選択...");
		jPanelOpenPoint.add(jTextFieldOpenPoint, BorderLayout.CENTER);
		jPanelOpenPoint.add(jButtonOpenPoint, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenPoint);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatCsv, null);
		jPanelFormat.add(jRadioButtonFormatTxt, null);
		jPanelFormat.add(jRadioButtonFormatDat, null);
		jPanelCenter.add(jPanelFormat);
		// Adding RND to the same group keeps all four extension choices mutually exclusive.
		buttonGroupFormat.add(jRadioButtonFormatRnd);
		jRadioButtonFormatRnd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFormatRnd.setText("RNDファイル(.rnd)");
		jPanelFormat.add(jRadioButtonFormatRnd);
		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHeaderRow);
		GridLayout gridLayout = new GridLayout();
		// Six columns put the six header row choices on a single line.
		gridLayout.setColumns(6);
		gridLayout.setRows(0);
		jPanelHeaderRow.setLayout(gridLayout);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
		// Selecting 0 here gives getHeaderRow a selection even when the settings file has no
		// stored value for these buttons.
		jRadioButtonHeaderRow00.setSelected(true);
		jPanelHeaderRow.add( jRadioButtonHeaderRow00 );
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow01);
		jPanelHeaderRow.add( jRadioButtonHeaderRow01 );
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow02);
		jPanelHeaderRow.add( jRadioButtonHeaderRow02 );
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow03);
		jPanelHeaderRow.add( jRadioButtonHeaderRow03 );
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow04);
		jPanelHeaderRow.add( jRadioButtonHeaderRow04 );
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow05);
		jPanelHeaderRow.add( jRadioButtonHeaderRow05 );
		// The empty label only fills the fourth grid row, which places the output panel in the
		// fifth.
		jPanelCenter.add(jLabelSpace0);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// The output path is entered here and chosen with a save dialog, unlike the input, which
		// uses an open dialog.
		jPanelSaveWhole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル(.csv .txt .dat)出力（全体を1ファイルに）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveWhole);
		jPanelSaveWhole.setLayout(new BorderLayout());
		jTextFieldSaveWhole.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveWhole.add(jTextFieldSaveWhole, BorderLayout.CENTER);
		jButtonSaveWhole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveWhole, appMediator.getLandFrame());
			}
		});
		jButtonSaveWhole.setText("選択...");
		jPanelSaveWhole.add(jButtonSaveWhole, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TXTToOneFile0Dialog");
			}
		});
		jPanelSouth.add( jButtonHelp);
	}

	//ダイアログの設定を保存/読み込み
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call; in read mode it is filled from a file before the
		// component loop, and in write mode it is written to a file after the loop.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings file for this menu; otherwise the path the
			// user picked is used, with the land report passed along.
			if ( file == null) {
				//設定ファイルを読み込み
				dialogInit.readFile();
			} else {
				//ユーザ指定のInifile開く
				dialogInit.readFile( file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Read and write use the same key strings, so a saved value returns to the same component;
		// renaming a key means older settings files no longer restore that component.
		dialogInit.updateIni(jTextFieldOpenPoint, "jTextFieldOpenPoint", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jRadioButtonFormatRnd, "jRadioButtonFormatRnd", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow00, "jRadioButtonHeaderRow00", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow01, "jRadioButtonHeaderRow01", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow02, "jRadioButtonHeaderRow02", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow03, "jRadioButtonHeaderRow03", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow04, "jRadioButtonHeaderRow04", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow05, "jRadioButtonHeaderRow05", isRead);
		dialogInit.updateIni(jTextFieldSaveWhole, "jTextFieldSaveWhole", isRead);

		// In write mode the file is written only after every component value has been copied in
		// above.
		if (!isRead) {
			if (file == null) {
				//設定ファイルを保存
				dialogInit.saveFile();
			} else {
				//ユーザ指定のInifileに保存
				dialogInit.saveFile( file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Only a read runs this step, so the component states are refreshed after new values
			// are loaded.
			updateEnabled();
		}
	}

	//コンポーネントのenabledを設定する
	private void updateEnabled() {
		return;
	}

	//初期化処理
	void initialize() {
		updateEnabled();
		// Clearing isOK here stops a reused dialog from reporting the OK result of an earlier
		// showing.
		isOK = false;
	}

	//終了方法判定用 OKのときはtrue
	boolean isOK() {
		return isOK;
	}

	//ポイントファイルの入力フォルダ
	String getFolderOpenPoint() {
		return( jTextFieldOpenPoint.getText() );
	}

	//拡張子 CSV
	boolean isFormatCsv() {
		return( jRadioButtonFormatCsv.isSelected() );
	}
	//拡張子 TXT
	boolean isFormatTxt() {
		return( jRadioButtonFormatTxt.isSelected() );
	}
	//拡張子 dat
	boolean isFormatDat() {
		return( jRadioButtonFormatDat.isSelected() );
	}
	//拡張子 RND
	boolean isFormatRnd() {
		return( jRadioButtonFormatRnd.isSelected() );
	}

	//ヘッダの行数
	int getHeaderRow() {
		// The buttons share one group, so at most one is selected; the first selected button
		// decides the value.
		if( jRadioButtonHeaderRow00.isSelected() ) {
			return(0);
		} else if( jRadioButtonHeaderRow01.isSelected() ) {
			return(1);
		} else if( jRadioButtonHeaderRow02.isSelected() ) {
			return(2);
		} else if( jRadioButtonHeaderRow03.isSelected() ) {
			return(3);
		} else if( jRadioButtonHeaderRow04.isSelected() ) {
			return(4);
		} else if( jRadioButtonHeaderRow05.isSelected() ) {
			return(5);
		}
		// This is reached only when no header button is selected; it logs the case and falls back
		// to 0 header rows.
		ErrorLog.println("TXTToOneFile0Dialog::getHeaderRow unknown");
		return( 0 );
	}

	//ポイントファイルの出力先(1ファイルに)
	String getSaveWhole() {
		return( jTextFieldSaveWhole.getText() );
	}

	//正しい入力値か判定 正しい場合はtrue
	private boolean checkValid() {
		// Only the input folder field is checked here; the extension and the output path are not
		// checked before OK is accepted.
		if (!SwingUtil.checkString(menuName, "ポイントの入力ファイル、入力フォルダ", jTextFieldOpenPoint)) {
			return false;
		}
		return true;
	}

	//親フレームの中央に配置する
	void setLocationToCenter(JFrame jframe) {
		// This uses the dialog's current size, so the size must already be set before the call.
		Dimension dialogSize = getSize();
		Dimension frameSize = jframe.getSize();
		Dimension screensize = getToolkit().getScreenSize();

		Point p = jframe.getLocation();
		// Example: a frame at (100,50) sized 800x600 and a 400x300 dialog give p = (100+200,
		// 50+150) = (300,200).
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		//画面からはみ出さないように制御
		p.x = Math.max(0, Math.min(p.x, screensize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screensize.height - getSize().height));
		setLocation(p.x, p.y);
	}

	//
	//各ボタンを押したときの処理
	//
	//OKボタンを押したときの処理
	private void processButtonOK() {
		//正しい値が入力されたか判定
		if( !checkValid() ) return;

		// Settings go to the default file only after validation passes, and before isOK is set and
		// the dialog is closed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	//キャンセルボタンを押したときの処理
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	//設定を保存ボタンを押したときの処理
	private void processButtonInitSave() {
		//指定ファイルを取得
		File file = DialogInit.getFileSave( menuName, this);
		// When no file is returned (null), nothing is saved.
		if ( file != null) {
			updateIni(false, file);
		}
	}

	//設定を開くボタンを押したときの処理
	private void processButtonInitOpen() {
		//指定ファイルを取得
		File file = DialogInit.getFileOpen( menuName, this);
		if ( file != null ) {
			// Loading from a chosen file overwrites the current component values with the stored
			// ones.
			updateIni(true, file);
		}
	}
}
