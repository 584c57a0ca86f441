/*
 * A modal snapshot-options dialog where the user picks an output size (panel multiples, fixed
 * resolutions or a custom width and height) and an action (view, save, print or copy to the
 * clipboard). The constructor builds the widgets in jbInit, restores the last settings through
 * DialogInit, then enables or removes the larger sizes according to AppOpt.getOptKeyType() and
 * AppOpt.isLicenseOK(). The caller is expected to call initialize with the panel size, show the
 * dialog, and afterwards read isOK() and the isSize…/isProcess…/getImage… getters. The OK button
 * validates, writes the settings back and disposes; Cancel only disposes.
 */
package ixdefen.main;

import java.awt.BorderLayout;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class SnapshotDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Result flag read by the caller through isOK(). It is set to true only in processButtonOK,
	 * after validation and saving succeed. initialize and Cancel reset it to false, so closing the
	 * window with its close box leaves it false.
	 */
	private boolean isOK = false;
	
	/**
	 * Used only to pass getLandReport() to DialogInit when settings are read from or written to a
	 * file the user chose.
	 */
	private AppMediator appMediator;
	
	/**
	 * Starts as 1280 in jbInit and may be overwritten by a restored setting. It is only editable
	 * while the custom-size button is selected (see updateEnabled).
	 */
	private final JTextField jTextFieldWidth = new JTextField();
	private final JTextField jTextFieldHeight = new JTextField();
	private final JRadioButton jRadioButtonSizePanelx1 = new JRadioButton();
	private final JRadioButton jRadioButtonSizePanelx2 = new JRadioButton();
	private final JRadioButton jRadioButtonSizePanelx3 = new JRadioButton();
	private final JRadioButton jRadioButtonSizePanelx4 = new JRadioButton();
	private final JRadioButton jRadioButtonSize1024x768 = new JRadioButton();
	private final JRadioButton jRadioButtonSize1280x768 = new JRadioButton();
	private final JRadioButton jRadioButtonSize1280x960 = new JRadioButton();
	private final JRadioButton jRadioButtonSize1152x864 = new JRadioButton();
	private final JRadioButton jRadioButtonSize1280x1024 = new JRadioButton();
	private final JRadioButton jRadioButtonSize1600x1400 = new JRadioButton();
	private final JRadioButton jRadioButtonSize2000x1600 = new JRadioButton();
	private final JRadioButton jRadioButtonSize4000x3200 = new JRadioButton();
	private final JRadioButton jRadioButtonSize5000x4000 = new JRadioButton();
	private final JRadioButton jRadioButtonSizeAny = new JRadioButton();
	private final JRadioButton jRadioButtonView = new JRadioButton();
	private final JRadioButton jRadioButtonCopy = new JRadioButton();
	private final JRadioButton jRadioButtonPrint = new JRadioButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelProcess = new JPanel();
	private final JPanel jPanelWidth = new JPanel();
	private final JLabel jLabelWidth = new JLabel();
	private final JPanel jPanelHeight = new JPanel();
	private final JLabel jLabelHeight = new JLabel();
	/**
	 * The two groups are independent, so exactly one action and one size can be selected at the
	 * same time.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final ButtonGroup buttonGroupSize = new ButtonGroup();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final GridLayout jPanelCenterNorthLayout = new GridLayout();
	private final JRadioButton jRadioButtonSave = new JRadioButton();
	private final GridLayout jPanelProcessLayout = new GridLayout();
	private final JButton jButtonHelp = new JButton( "ヘルプ" );
	private final JPanel jPanelCenterCenter = new JPanel();
	/**
	 * Joins buttonGroupSize later than the other sizes, but is placed on screen directly after the
	 * x4 button.
	 */
	private final JRadioButton jRadioButtonSize720x480 = new JRadioButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	/**
	 * コンストラクター
	 * 
	 * @param title
	 *            タイトル
	 */
	SnapshotDialog( String title, AppMediator appMediator ) {
		super();

		setTitle( title );
		this.appMediator = appMediator;
		
		// jbInit must run before updateIni, because updateIni copies saved values into these
		// controls and calls updateEnabled on them.
		try {
			jbInit();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		// 設定の読み込みと更新
		updateIni( true, null );		// 読み込みと更新
		
		// オプション種別ごとにサイズ選択を切り替える
		switch ( AppOpt.getOptKeyType() ) {
		// For these option types, every extended size and the custom fields are enabled
		// unconditionally. The width and height fields enabled here are re-evaluated by the
		// updateEnabled call at the end of the constructor.
		case 2:
		case 4:
		case 6:
		case 8:
		case 23:
		case 24:
		case 38:
		case 39:
		case 44:
		case 45:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 57:
		case 58:
		case 59:
		case 61:
		case 62:
		case 63:
		case 64:
			// 全ての拡張パネルサイズを有効にする
			jRadioButtonSizePanelx2.setEnabled( true );
			jRadioButtonSizePanelx3.setEnabled( true );
			jRadioButtonSizePanelx4.setEnabled( true );
			
			jRadioButtonSize1600x1400.setEnabled( true );
			jRadioButtonSize2000x1600.setEnabled( true );
			jRadioButtonSize4000x3200.setEnabled( true );
			jRadioButtonSize5000x4000.setEnabled( true );
			
			jRadioButtonSizeAny.setEnabled( true );
			jLabelWidth.setEnabled( true );
			jLabelHeight.setEnabled( true );
			jTextFieldWidth.setEnabled( true );
			jTextFieldHeight.setEnabled( true );
			break;
			
		// For these option types, the extended buttons are removed from the layout. They stay in
		// buttonGroupSize and keep the disabled state set in jbInit, so their getters return false
		// even if a restored setting left one of them selected.
		case 3:
		case 5:
		case 10:
		case 14:
		case 18:
		case 27:
		case 31:
		case 32:
		case 34:
		case 40:
		case 43:
		case 47:
		case 56:
			// 拡張パネルサイズを画面から取り除く
			jPanelCenterNorth.remove(jRadioButtonSizePanelx2);
			jPanelCenterNorth.remove(jRadioButtonSizePanelx3);
			jPanelCenterNorth.remove(jRadioButtonSizePanelx4);
			
			jPanelCenterNorth.remove(jRadioButtonSize1600x1400);
			jPanelCenterNorth.remove(jRadioButtonSize2000x1600);
			jPanelCenterNorth.remove(jRadioButtonSize4000x3200);
			jPanelCenterNorth.remove(jRadioButtonSize5000x4000);
			
			jPanelCenterNorth.remove(jRadioButtonSizeAny);
			
			// Removing both row panels leaves jPanelCenterCenter with no children, so the custom
			// width and height can't be seen or entered.
			jPanelCenterCenter.remove(jPanelWidth);
			jPanelCenterCenter.remove(jPanelHeight);
			break;
			
		// These option types get the same enabling as the first group, but only when
		// AppOpt.isLicenseOK() is true. Otherwise the extended sizes remain disabled but visible.
		case 7:
		case 9:
		case 11:
		case 12:
		case 13:
		case 15:
		case 16:
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
		case 25:
		case 26:
		case 28:
		case 29:
		case 30:
		case 33:
		case 35:
		case 36:
		case 37:
		case 41:
		case 42:
		case 46:
		case 48:
		case 49:
		case 50:
			// ライセンス登録されている場合、拡張パネルサイズを有効にする
			if ( AppOpt.isLicenseOK() ) {
				jRadioButtonSizePanelx2.setEnabled( true );
				jRadioButtonSizePanelx3.setEnabled( true );
				jRadioButtonSizePanelx4.setEnabled( true );
				
				jRadioButtonSize1600x1400.setEnabled( true );
				jRadioButtonSize2000x1600.setEnabled( true );
				jRadioButtonSize4000x3200.setEnabled( true );
				jRadioButtonSize5000x4000.setEnabled( true );
				
				jRadioButtonSizeAny.setEnabled( true );
				jLabelWidth.setEnabled( true );
				jLabelHeight.setEnabled( true );
				jTextFieldWidth.setEnabled( true );
				jTextFieldHeight.setEnabled( true );
			}
			break;
		
		// Any other option type is logged, and the controls keep the disabled defaults from
		// jbInit.
		default:
			ErrorLog.println( "SnapshotDialog::SnapshotDialog unknown option" );
			break;
		}
		
		// Runs last so that the custom-size fields end up enabled only if the custom-size button
		// is currently selected, overriding the unconditional enabling done in the switch above.
		updateEnabled();
	}

	/**
	 * Builds the layout: the size choices go in a 15-row column at the top of jPanelCenter, the
	 * custom width and height rows sit in the middle, the action choices are at the bottom, and
	 * the button bar goes in the content pane's south region. The extended sizes and the custom
	 * fields start out disabled.
	 */
	private void jbInit() throws Exception {
		// Default action when no saved setting overrides it.
		jRadioButtonView.setSelected(true);
		jRadioButtonCopy.setText("クリップボードへコピー");
		jRadioButtonPrint.setText("印刷");
		
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		// Modal, so input to the parent window is blocked while the dialog is open.
		setModal( true );					// 親ｳｨﾝﾄﾞｳ入力不可

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jRadioButtonView.setText("表示");
		jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelProcess.setLayout(jPanelProcessLayout);
		jPanelCenter.setLayout( new BorderLayout( 0, 0 ) );
		jRadioButtonSave.setText("保存");
		jPanelProcessLayout.setColumns(1);
		// Four rows, one for each action button.
		jPanelProcessLayout.setRows(4);
		
		buttonGroupProcess.add( jRadioButtonView );
		buttonGroupProcess.add( jRadioButtonCopy );
		buttonGroupProcess.add( jRadioButtonPrint );
		buttonGroupProcess.add( jRadioButtonSave );
		jPanelProcess.add(jRadioButtonView, null);
		jPanelProcess.add(jRadioButtonSave, null);
		jPanelProcess.add(jRadioButtonPrint, null);
		jPanelProcess.add(jRadioButtonCopy, null);
		
		jPanelCenter.add(jPanelProcess, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterCenter);
		// Two rows: the width panel above the height panel.
		jPanelCenterCenter.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelCenterCenter.add(jPanelWidth);
		jPanelWidth.setMinimumSize(new Dimension(1, 1));
		jPanelWidth.setPreferredSize(new Dimension(230, 35));
		jLabelWidth.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelWidth.setEnabled(false);
		// This label text is also the key under which updateIni stores the width value, so editing
		// the label changes which saved entry is read.
		jLabelWidth.setText("　　　　　幅　　");
		jTextFieldWidth.setEnabled(false);
		jTextFieldWidth.setText("1280");
		jTextFieldWidth.setHorizontalAlignment(4);
		jPanelWidth.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelWidth.add(jLabelWidth);
		jPanelWidth.add(jTextFieldWidth);
		jPanelCenterCenter.add(jPanelHeight);
		jPanelHeight.setPreferredSize(new Dimension(230, 35));
		jPanelHeight.setMinimumSize(new Dimension(1, 1));
		jTextFieldHeight.setEnabled(false);
		jTextFieldHeight.setText("1024");
		jTextFieldHeight.setHorizontalAlignment(4);
		jPanelHeight.setLayout(new GridLayout(0, 5, 0, 0));
		jLabelHeight.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelHeight.setEnabled(false);
		jLabelHeight.setText("　　　　　高さ　");
		jPanelHeight.add(jLabelHeight);
		jPanelHeight.add(jTextFieldHeight);
		// Default size when nothing has been restored.
		jRadioButtonSizePanelx1.setSelected(true);
		jRadioButtonSizePanelx1.setText("表示サイズx1");
		// Every size button gets the same listener, so the custom width and height fields follow
		// the selection whenever any size is clicked.
		jRadioButtonSizePanelx1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSizePanelx2.setEnabled(false);
		jRadioButtonSizePanelx2.setText("表示サイズx2");
		jRadioButtonSizePanelx2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSizePanelx3.setEnabled(false);
		jRadioButtonSizePanelx3.setText("表示サイズx3");
		jRadioButtonSizePanelx3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSizePanelx4.setEnabled(false);
		jRadioButtonSizePanelx4.setText("表示サイズx4");
		jRadioButtonSizePanelx4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize1152x864.setText("1152 x 864");
		jRadioButtonSize1152x864.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize1280x768.setText("1280 x 768");
		jRadioButtonSize1280x768.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize1280x960.setText("1280 x 960");
		jRadioButtonSize1280x960.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize1024x768.setText("1024 x 768");
		jRadioButtonSize1024x768.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize1280x1024.setText("1280 x 1024");
		jRadioButtonSize1280x1024.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize1600x1400.setEnabled(false);
		jRadioButtonSize1600x1400.setText("1600 x 1400");
		jRadioButtonSize1600x1400.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize2000x1600.setEnabled(false);
		jRadioButtonSize2000x1600.setText("2000 x 1600");
		jRadioButtonSize2000x1600.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize4000x3200.setEnabled(false);
		jRadioButtonSize4000x3200.setText("4000 x 3200");
		jRadioButtonSize4000x3200.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize5000x4000.setEnabled(false);
		jRadioButtonSize5000x4000.setText("5000 x 4000");
		jRadioButtonSize5000x4000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSizeAny.setEnabled(false);
		jRadioButtonSizeAny.setText("指定");
		jRadioButtonSizeAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(jPanelCenterNorthLayout);
		jPanelCenterNorthLayout.setColumns(1);
		// Fifteen rows, matching the fifteen size buttons added below (four panel multiples, ten
		// fixed sizes, and the custom choice).
		jPanelCenterNorthLayout.setRows(15);
		
		buttonGroupSize.add( jRadioButtonSizePanelx1 );
		buttonGroupSize.add( jRadioButtonSizePanelx2 );
		buttonGroupSize.add( jRadioButtonSizePanelx3 );
		buttonGroupSize.add( jRadioButtonSizePanelx4 );
		buttonGroupSize.add( jRadioButtonSize1024x768 );
		buttonGroupSize.add( jRadioButtonSize1152x864 );
		buttonGroupSize.add( jRadioButtonSize1280x768 );
		buttonGroupSize.add( jRadioButtonSize1280x960 );
		buttonGroupSize.add( jRadioButtonSize1280x1024 );
		buttonGroupSize.add( jRadioButtonSize1600x1400 );
		buttonGroupSize.add( jRadioButtonSize2000x1600 );
		buttonGroupSize.add( jRadioButtonSize4000x3200 );
		buttonGroupSize.add( jRadioButtonSize5000x4000 );
		buttonGroupSize.add( jRadioButtonSizeAny );
		jPanelCenterNorth.add(jRadioButtonSizePanelx1, null);
		jPanelCenterNorth.add(jRadioButtonSizePanelx2, null);
		jPanelCenterNorth.add(jRadioButtonSizePanelx3, null);
		jPanelCenterNorth.add(jRadioButtonSizePanelx4, null);
		buttonGroupSize.add( jRadioButtonSize720x480 );
		jRadioButtonSize720x480.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSize720x480.setText( "720 x 480" );
		jPanelCenterNorth.add(jRadioButtonSize720x480);
		jPanelCenterNorth.add(jRadioButtonSize1024x768, null);
		jPanelCenterNorth.add(jRadioButtonSize1152x864, null);
		jPanelCenterNorth.add(jRadioButtonSize1280x768, null);
		jPanelCenterNorth.add(jRadioButtonSize1280x960, null);
		jPanelCenterNorth.add(jRadioButtonSize1280x1024, null);
		jPanelCenterNorth.add(jRadioButtonSize1600x1400, null);
		jPanelCenterNorth.add(jRadioButtonSize2000x1600, null);
		jPanelCenterNorth.add(jRadioButtonSize4000x3200, null);
		jPanelCenterNorth.add(jRadioButtonSize5000x4000, null);
		jPanelCenterNorth.add(jRadioButtonSizeAny, null);
		
		getContentPane().add( jPanelSouth, BorderLayout.SOUTH );
		// Help is looked up by the simple class name, "SnapshotDialog".
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp( SnapshotDialog.class.getSimpleName() );
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
	}
	
	/**
	 * 初期設定ファイルを読み込んで画面上のコントロールを更新するか、或いは、コントロールの内容を保存します。
	 * 
	 * @param read 読み込み、或いは、更新
	 * @param file 初期設定ファイル
	 */
	private void updateIni( boolean read, File file ) {
		// A new DialogInit is created on every call and keyed by the dialog title, so reading and
		// writing both go to the section belonging to this title.
		DialogInit dialogInit = new DialogInit( getTitle() );
		if ( read ) {									// 読み込み
			// A null file means the default settings source. A file chosen by the user is passed
			// by absolute path together with appMediator.getLandReport().
			if ( file == null ) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
		// The panel multiples and 720x480 use explicit key strings, while the other buttons use
		// the overload that takes no key.
		dialogInit.updateIni( jRadioButtonSizePanelx1, "x1", read );			// JRadioButton
		dialogInit.updateIni( jRadioButtonSizePanelx2, "x2", read );			// JRadioButton
		dialogInit.updateIni( jRadioButtonSizePanelx3, "x3", read );			// JRadioButton
		dialogInit.updateIni( jRadioButtonSizePanelx4, "x4", read );			// JRadioButton
		dialogInit.updateIni( jRadioButtonSize720x480, "jRadioButtonSize720x480", read );
		dialogInit.updateIni( jRadioButtonSize1024x768, read );
		dialogInit.updateIni( jRadioButtonSize1152x864, read );
		dialogInit.updateIni( jRadioButtonSize1280x768, read );
		dialogInit.updateIni( jRadioButtonSize1280x960, read );
		dialogInit.updateIni( jRadioButtonSize1280x1024, read );	// JRadioButton
		dialogInit.updateIni( jRadioButtonSize1600x1400, read );
		dialogInit.updateIni( jRadioButtonSize2000x1600, read );
		dialogInit.updateIni( jRadioButtonSize4000x3200, read );
		dialogInit.updateIni( jRadioButtonSize5000x4000, read );
		dialogInit.updateIni( jRadioButtonSizeAny, read );		// JRadioButton
		// The width and height values are keyed by their label texts.
		dialogInit.updateIni( jTextFieldWidth, jLabelWidth.getText(), read );		// JTextField
		dialogInit.updateIni( jTextFieldHeight, jLabelHeight.getText(), read );		// JTextField
		dialogInit.updateIni( jRadioButtonView, read );			// JRadioButton
		dialogInit.updateIni( jRadioButtonSave, read );			// JRadioButton
		dialogInit.updateIni( jRadioButtonPrint, read );				// JRadioButton
		dialogInit.updateIni( jRadioButtonCopy, read );		// JRadioButton
		// In write mode, the values were copied out of the controls by the calls above, and only
		// then saved, so this must stay after them.
		if ( ! read ) {									// 更新
			if ( file == null ) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		} else {
			// After loading, this re-syncs the enabled state of the custom-size fields with the
			// restored selection.
			updateEnabled();
		}
	}

	/**
	 * 「指定」サイズが選択されているときだけ、幅・高さを入力できるようにします。
	 */
	private void updateEnabled() {
		// Checks only whether the custom-size button is selected, not whether that button is
		// enabled.
		jLabelWidth.setEnabled( jRadioButtonSizeAny.isSelected() );
		jLabelHeight.setEnabled( jRadioButtonSizeAny.isSelected() );
		jTextFieldWidth.setEnabled( jRadioButtonSizeAny.isSelected() );
		jTextFieldHeight.setEnabled( jRadioButtonSizeAny.isSelected() );
	}

	/**
	 * パネル幅・パネル高さから表示サイズの項目名を設定します。
	 * 
	 * @param widthPanel パネル幅
	 * @param heightPanel パネル高さ
	 */
	void initialize( int widthPanel, int heightPanel ) {
		// Panel multiples are labelled by direct multiplication. For example, a 640 by 480 panel
		// gives "1280x960" on the x2 button and "2560x1920" on the x4 button, each followed by its
		// size suffix.
		jRadioButtonSizePanelx1.setText( widthPanel * 1 + "x" + heightPanel * 1 + "(表示サイズx1)" );
		jRadioButtonSizePanelx2.setText( widthPanel * 2 + "x" + heightPanel * 2 + "(表示サイズx2)" );
		jRadioButtonSizePanelx3.setText( widthPanel * 3 + "x" + heightPanel * 3 + "(表示サイズx3)" );
		jRadioButtonSizePanelx4.setText( widthPanel * 4 + "x" + heightPanel * 4 + "(表示サイズx4)" );
		// Clears any earlier OK result, so that a reused dialog reports true only after a new OK
		// press.
		isOK = false;
	}

    /**
     * ＯＫボタンで閉じられたか？
     */
    boolean isOK() {
    	return isOK;
    }

    /**
     * 表示サイズx1が選択されたか？
     */
    boolean isSizePanelx1() {
    	return jRadioButtonSizePanelx1.isSelected();
    }
    /**
     * This getter, like the other extended-size getters and isSizeAny, reports false whenever its
     * button is disabled. A selection restored onto a disabled button therefore reads as no size
     * at all from these getters.
     */
    boolean isSizePanelx2() {
    	if ( jRadioButtonSizePanelx2.isEnabled() ) {
    		return jRadioButtonSizePanelx2.isSelected();
    	} else {
    		return false;
    	}
    }
    boolean isSizePanelx3() {
    	if ( jRadioButtonSizePanelx3.isEnabled() ) {
    		return jRadioButtonSizePanelx3.isSelected();
    	} else {
    		return false;
    	}
    }
    boolean isSizePanelx4() {
    	if ( jRadioButtonSizePanelx4.isEnabled() ) {
    		return jRadioButtonSizePanelx4.isSelected();
    	} else {
    		return false;
    	}
    }
    boolean isSize720x480() {
    	return jRadioButtonSize720x480.isSelected();
    }
    boolean isSize1024x768() {
    	return jRadioButtonSize1024x768.isSelected();
    }
    boolean isSize1152x864() {
    	return jRadioButtonSize1152x864.isSelected();
    }
    boolean isSize1280x768() {
    	return jRadioButtonSize1280x768.isSelected();
    }
    boolean isSize1280x960() {
    	return jRadioButtonSize1280x960.isSelected();
    }
    boolean isSize1280x1024() {
    	return jRadioButtonSize1280x1024.isSelected();
    }
    boolean isSize1600x1400() {
    	if ( jRadioButtonSize1600x1400.isEnabled() ) {
    		return jRadioButtonSize1600x1400.isSelected();
    	} else {
    		return false;
    	}
    }
    boolean isSize2000x1600() {
    	if ( jRadioButtonSize2000x1600.isEnabled() ) {
    		return jRadioButtonSize2000x1600.isSelected();
    	} else {
    		return false;
    	}
    }
    boolean isSize4000x3200() {
    	if ( jRadioButtonSize4000x3200.isEnabled() ) {
    		return jRadioButtonSize4000x3200.isSelected();
    	} else {
    		return false;
    	}
    }
    boolean isSize5000x4000() {
    	if ( jRadioButtonSize5000x4000.isEnabled() ) {
    		return jRadioButtonSize5000x4000.isSelected();
    	} else {
    		return false;
    	}
    }
    boolean isSizeAny() {
    	if ( jRadioButtonSizeAny.isEnabled() ) {
    		return jRadioButtonSizeAny.isSelected();
    	} else {
    		return false;
    	}
    }

    /**
     * Reads the text field whatever the selected size. The value is only meaningful when
     * isSizeAny() is true.
     */
    int getImageWidth() {
        return StringUtil.parseInt( jTextFieldWidth.getText() );
    }
    int getImageHeight() {
        return StringUtil.parseInt( jTextFieldHeight.getText() );
    }

    /**
     * 処理表示が選択されたか？
     */
    boolean isProcessView() {
    	return jRadioButtonView.isSelected();
    }

    /**
     * 処理保存が選択されたか？
     */
    boolean isProcessSave() {
    	return jRadioButtonSave.isSelected();
    }

    /**
     * 処理印刷が選択されたか？
     */
    boolean isProcessPrint() {
    	return jRadioButtonPrint.isSelected();
    }

    /**
     * 処理コピーが選択されたか？
     */
    boolean isProcessCopy() {
    	return jRadioButtonCopy.isSelected();
    }

    /**
     * 内容をチェックします。
     */
    private boolean checkContent() {
    	// Validation applies only to an enabled and selected custom size. Each field is passed,
    	// with its label, to SwingUtil.checkPositiveInt, and validation stops at the first false
    	// result. Any other selection passes without checks.
    	if ( jRadioButtonSizeAny.isEnabled() ) {
    		if ( jRadioButtonSizeAny.isSelected() ) {
    			if ( ! SwingUtil.checkPositiveInt( getTitle(), jLabelWidth, jTextFieldWidth, false ) ) {
    				return false;
    			}
    			if ( ! SwingUtil.checkPositiveInt( getTitle(), jLabelHeight, jTextFieldHeight, false ) ) {
    				return false;
    			}
    		}
    	}
		return true;
    }

	/**
	 * 親ウィンドウの中央に表示します。
	 * ダイアログが画面左辺・上辺より左、上の位置になる場合は、0に補正します。
	 * ダイアログが画面右辺・下辺より右、下の位置になる場合は、最大位置に補正します。
	 *
	 * @param parent 親ウィンドウ
	 */
	void setLocationToCenter( JFrame parent ) {
		// Centers the dialog on the parent and then clamps it on screen. For example, a parent at
		// (100,50) sized 800x600 with a 300x400 dialog gives (350,150). A parent at (0,0) sized
		// 200x200 gives (-50,-100), which is clamped to (0,0).
		Dimension ssize = getSize();
		Dimension psize = parent.getSize();
		Dimension tsize = getToolkit().getScreenSize();
		Point pt = parent.getLocation();
		pt.translate( ( psize.width - ssize.width ) / 2, ( psize.height - ssize.height ) / 2 );
		// The upper bound is the screen size minus the dialog size, so the right and bottom edges
		// stay visible. The outer max keeps the position at zero or more even when the dialog is
		// larger than the screen.
		pt.x = Math.max( 0, Math.min( pt.x, tsize.width - getSize().width ) );
		pt.y = Math.max( 0, Math.min( pt.y, tsize.height - getSize().height ) );
		setLocation( pt.x, pt.y );
	}

    /**
     * ＯＫボタンの処理を実行します。
     */
	private void processButtonOK() {
		// If validation fails, the dialog stays open, nothing is saved, and isOK is unchanged. On
		// success, the settings are written to the default source before isOK is set and the
		// dialog is disposed.
		if ( ! checkContent() ) {
			return;
		}
		updateIni( false, null );		// 更新
		isOK = true;
		dispose();
	}

    /**
     * キャンセルボタンの処理を実行します。
     */
	private void processButtonCancel() {
		// Closes without saving, so the controls' changes are not stored in the default settings.
		isOK = false;
		dispose();
	}

    /**
     * 設定を保存ボタンの処理を実行します。
     */
	private void processButtonInitSave() {
		File file = null;
		// If the user cancels the file chooser (a null result), nothing is written. Otherwise the
		// current controls are written to the chosen file, and the default source is not touched.
		file = DialogInit.getFileSave( getTitle(), this );
		if ( file != null ) {
			updateIni( false, file );		// 更新
		}
	}

    /**
     * 設定を開くボタンの処理を実行します。
     */
	private void processButtonInitOpen() {
		File file = null;
		// Loads the chosen file into the controls and refreshes the custom-field enabled state.
		// Enabling or removal of the extended sizes from the constructor is not repeated.
		file = DialogInit.getFileOpen( getTitle(), this );
		if ( file != null ) {
			updateIni( true, file );		// 読み込みと更新
		}
	}

}
