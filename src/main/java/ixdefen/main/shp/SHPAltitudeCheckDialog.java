/*
 * Builds a modal dialog that collects options for checking the elevation values of contour
 * polylines: the elevation attribute name, an out-of-range check with a minimum and a maximum, a
 * fractional-value check, a branch check, an endpoint-gap check with a minimum and a maximum
 * distance, and a CSV list path. When constructed, the controls get defaults, then saved settings
 * are read over them through DialogInit, and updateEnabled disables the fields whose check box is
 * off. OK validates the enabled fields, saves the settings, sets isOK and disposes the dialog. The
 * caller then reads the result through the getters, which parse the text fields again on each
 * call. The save and open buttons write or read the same settings to or from a file the user
 * picks.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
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
import javax.swing.WindowConstants;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * <p>title: SHPAltitudeCheckDialog </p>
 * <p>Description: 等値線の標高値をチェックするダイアログ</p>
 */
class SHPAltitudeCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// @変数定義 /////////////////////////////////////////////////////////////////
	private boolean isOK = false;
	/**
	 * Used only for its land report, which is passed to DialogInit when settings are read from or
	 * saved to a user-chosen file.
	 */
	private AppMediator appMediator;

	// @変数GUI ////////////////////////////////////////////////////////////////////
	private final JTextField jTextFieldTermDistMax = new JTextField();
	private final JTextField jTextFieldAttributeName = new JTextField();
	private final JTextField jTextFieldOutMin = new JTextField();
	private final JTextField jTextFieldOutMax = new JTextField();
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JCheckBox jCheckBoxFraction = new JCheckBox();
	private final JCheckBox jCheckBoxBranch = new JCheckBox();
	private final JCheckBox jCheckBoxTermDist = new JCheckBox();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelTermDistMax = new JPanel();
	private final JLabel jLabelTermDistMax = new JLabel();
	private final JPanel jPanelAttributeName = new JPanel();
	private final JCheckBox jCheckBoxOut = new JCheckBox();
	private final JPanel jPanelOutMin = new JPanel();
	private final JLabel jLabelOutMaxPost = new JLabel();
	private final JLabel jLabelOutMaxPre = new JLabel();
	private final JPanel jPanelOutMax = new JPanel();
	private final JLabel jLabelOutMinPost = new JLabel();
	private final JLabel jLabelOutMinPre = new JLabel();
	private final JLabel jLabelOkListCsv = new JLabel();
	private final BorderLayout borderLayout9 = new BorderLayout();
	private final JPanel jPanelOkListCsv = new JPanel();
	private final JButton jButtonOkListCsv = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelTermDistMin = new JLabel();
	private final JPanel jPanelTermDistMin = new JPanel();
	private final JTextField jTextFieldTermDistMin = new JTextField();
	private final JPanel panelCenter = new JPanel();
	private final JLabel jLabelAttributeName = new JLabel("標高値の属性名");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace２ = new JLabel("");
	private final JLabel jLabelSpace３ = new JLabel("");

	/**
	 * コンストラクタ
	 * @param title ダイアログタイトル
	 * @param appMediator Mediatorオブジェクト
	 */
	SHPAltitudeCheckDialog(final String title, final AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		try {
			// The controls and their defaults must exist before updateIni reads saved values over
			// them; an exception here is only printed, and construction still goes on to load
			// settings.
			this.jbInit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		//initialize
		updateIni( true, null );
	}

	/// jbInit ///////////////////////////////////////////////////////////////////
	private void jbInit() throws Exception {
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, setVisible blocks the caller until OK or Cancel disposes
		// it; only then are isOK and the getters read.
		this.setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp( "SHPAltitudeCheckDialog" );
			}

		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		// Ten rows, one for each component added to panelCenter below, in this order: attribute
		// name, out-of-range box, minimum, maximum, fraction box, branch box, gap box, gap
		// minimum, gap maximum and the CSV row.
		panelCenter.setLayout(new GridLayout(10, 0, 0, 0));
		panelCenter.add(jPanelAttributeName);
		// These defaults (every check box on, out-of-range -10.0 to 4000.0 m, gap 0.0 to 1.0 m)
		// are replaced by any saved values once the constructor calls updateIni.
		jCheckBoxOut.setSelected(true);
		jCheckBoxOut.setText("範囲外の標高値");
		jCheckBoxOut.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		panelCenter.add(jCheckBoxOut);
		jTextFieldAttributeName.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldAttributeName.setText("標高値");
		// The row has five equal columns; the label and the field take the first two, so the field
		// has the same width as the fields in the indented rows below.
		jPanelAttributeName.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelAttributeName.add(jLabelAttributeName);
		jPanelAttributeName.add(jTextFieldAttributeName);
		jTextFieldOutMin.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldOutMin.setText("-10.0");
		panelCenter.add(jPanelOutMin);
		jLabelOutMinPost.setText("m以下");
		jPanelOutMin.setLayout(new GridLayout(0, 5, 0, 0));
		// The empty label fills the first column, so the minimum row sits indented under the
		// out-of-range check box; the other value rows use their own spacer labels the same way.
		jPanelOutMin.add(jLabelSpace0);
		jLabelOutMinPre.setText("最低標高値");
		jPanelOutMin.add(jLabelOutMinPre);
		jPanelOutMin.add(jTextFieldOutMin);
		jPanelOutMin.add(jLabelOutMinPost);
		jTextFieldOutMax.setText("4000.0");
		jTextFieldOutMax.setHorizontalAlignment(JTextField.RIGHT);
		jLabelOutMaxPost.setText("m以上");
		jLabelOutMaxPre.setToolTipText("");
		jLabelOutMaxPre.setText("最高標高値");
		panelCenter.add(jPanelOutMax);
		jPanelOutMax.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelOutMax.add(jLabelSpace1);
		jPanelOutMax.add(jLabelOutMaxPre);
		jPanelOutMax.add(jTextFieldOutMax);
		jPanelOutMax.add(jLabelOutMaxPost);
		panelCenter.add(jCheckBoxFraction);
		jCheckBoxFraction.setSelected(true);
		jCheckBoxFraction.setText("標高値に端数があるポリライン");
		panelCenter.add(jCheckBoxBranch);
		jCheckBoxBranch.setSelected(true);
		jCheckBoxBranch.setText("ポリラインの分岐");
		panelCenter.add(jCheckBoxTermDist);
		jCheckBoxTermDist.setSelected(true);
		jCheckBoxTermDist.setText("ポリラインの端点間の隙間");
		jLabelTermDistMin.setText("隙間の最小値(m)");
		panelCenter.add(jPanelTermDistMin);
		jTextFieldTermDistMin.setText("0.0");
		jTextFieldTermDistMin.setHorizontalAlignment(JTextField.RIGHT);
		jPanelTermDistMin.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelTermDistMin.add(jLabelSpace２);
		jPanelTermDistMin.add(jLabelTermDistMin);
		jPanelTermDistMin.add(jTextFieldTermDistMin);
		panelCenter.add(jPanelTermDistMax);
		jLabelTermDistMax.setText("隙間の最大値(m)");
		jTextFieldTermDistMax.setText("1.0");
		jTextFieldTermDistMax.setHorizontalAlignment(JTextField.RIGHT);
		jPanelTermDistMax.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelTermDistMax.add(jLabelSpace３);
		jPanelTermDistMax.add(jLabelTermDistMax);
		jPanelTermDistMax.add(jTextFieldTermDistMax);
		jLabelOkListCsv.setText("OKリストCSV");
		panelCenter.add(jPanelOkListCsv);
		// BorderLayout lets the path field stretch between the label on the west and the choose
		// button on the east.
		jPanelOkListCsv.setLayout(borderLayout9);
		jButtonOkListCsv.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonOkListCsv();
			}
		});
		jButtonOkListCsv.setText("指定...");
		jTextFieldOkListCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jPanelOkListCsv.add(jLabelOkListCsv, BorderLayout.WEST);
		jCheckBoxTermDist.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFraction.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
	}//JBInt

	// @init /////////////////////////////////////////////////////////////////////
	/**
	 * iniセットアップ
	 * @param readNotWrite 読み込みする？
	 * @param file 指定ファイル
	 */
	void updateIni( final boolean readNotWrite,
			final File file ) {

		// A new DialogInit named by the dialog title is made on each call; when reading it is
		// filled from the default or chosen file before the per-control calls, and when writing it
		// is saved only after every control has been passed to it.
		DialogInit dialogInit = new DialogInit( getTitle() );
		//read
		if( readNotWrite ) {
			if( file == null )
				dialogInit.readFile();
			else
				dialogInit.readFile( file.getAbsolutePath(), appMediator.getLandReport() );
		}
		// Each call passes one control, the text of its label where it has one, and the direction;
		// the same ten controls serve both reading and writing, so a control added here is both
		// loaded and saved.
		dialogInit.updateIni( jTextFieldAttributeName, jLabelAttributeName.getText(), readNotWrite );
		dialogInit.updateIni( jCheckBoxOut, readNotWrite );
		dialogInit.updateIni( jCheckBoxFraction, readNotWrite );
		dialogInit.updateIni( jCheckBoxBranch, readNotWrite );
		dialogInit.updateIni( jCheckBoxTermDist, readNotWrite );
		dialogInit.updateIni( jTextFieldOutMin, jLabelOutMinPre.getText(), readNotWrite );
		dialogInit.updateIni( jTextFieldOutMax, jLabelOutMaxPre.getText(), readNotWrite );
		dialogInit.updateIni( jTextFieldTermDistMax, jLabelTermDistMax.getText(), readNotWrite );
		dialogInit.updateIni( jTextFieldTermDistMin, jLabelTermDistMin.getText(), readNotWrite );
		dialogInit.updateIni( jTextFieldOkListCsv, jLabelOkListCsv.getText(), readNotWrite );
		//write
		if( ! readNotWrite ) {
			// After a read nothing is saved; instead updateEnabled runs so that the enabled state
			// matches the check boxes that were just loaded.
			if( file == null )
				dialogInit.saveFile();
			else
				dialogInit.saveFile( file.getAbsolutePath(), appMediator.getLandReport() );
		}
		else
			updateEnabled();
	}

	/// 使用可否を設定 ///////////////////////////////////////////////////////////
	private void updateEnabled() {
		// The gap fields follow the gap check box, and the out-of-range fields and their labels
		// follow the out-of-range box; the fraction and branch boxes have no dependent fields.
		jLabelTermDistMax.setEnabled( jCheckBoxTermDist.isSelected() );
		jTextFieldTermDistMax.setEnabled( jCheckBoxTermDist.isSelected() );
		jLabelTermDistMin.setEnabled( jCheckBoxTermDist.isSelected() );
		jTextFieldTermDistMin.setEnabled( jCheckBoxTermDist.isSelected() );
		jLabelOutMinPre .setEnabled( jCheckBoxOut.isSelected() );
		jLabelOutMaxPre .setEnabled( jCheckBoxOut.isSelected() );
		jLabelOutMinPost.setEnabled( jCheckBoxOut.isSelected() );
		jLabelOutMaxPost.setEnabled( jCheckBoxOut.isSelected() );
		jTextFieldOutMin.setEnabled( jCheckBoxOut.isSelected() );
		jTextFieldOutMax.setEnabled( jCheckBoxOut.isSelected() );
	}

	// @init /////////////////////////////////////////////////////////////////////
	/**
	 * セットアップ
	 */
	void initialize() {
	}

	// @check ////////////////////////////////////////////////////////////////////
	private boolean checkContent() {
		// Checks stop at the first failure and return false; the numeric fields are checked only
		// while their check box is selected, so a disabled field can hold any text. The gap
		// maximum goes through checkPositiveDouble, while the gap minimum goes only through
		// checkDouble.
		if( ! SwingUtil.checkString( getTitle(),
				"標高値の属性名", jTextFieldAttributeName ) )
			return false;
		if( jCheckBoxOut.isSelected() ) {
			if( ! SwingUtil.checkDouble( getTitle(),
					jLabelOutMinPre.getText(), jTextFieldOutMin ) )
				return false;
			if( ! SwingUtil.checkDouble( getTitle(),
					jLabelOutMaxPre.getText(), jTextFieldOutMax ) )
				return false;
		}
		if( jCheckBoxTermDist.isSelected() ) {
			if( ! SwingUtil.checkPositiveDouble( getTitle(),
					jLabelTermDistMax.getText(), jTextFieldTermDistMax ) )
				return false;
			if( ! SwingUtil.checkDouble( getTitle(),
					jLabelTermDistMin.getText(), jTextFieldTermDistMin ) )
				return false;

		}
		return true;
	}

	// @出力変数取得 /////////////////////////////////////////////////////////////

	/**
	 * @return isOK を戻します。
	 */
	boolean isOK() {
		// True only after OK has passed validation; Cancel sets it back to false.
		return isOK;
	}
	/**
	 * @return attributeName を戻します。
	 */
	String getAttributeName() {
		return jTextFieldAttributeName.getText();
	}
	/**
	 * @return contourOut を戻します。
	 */
	boolean isContourOut() {
		return jCheckBoxOut.isSelected();
	}
	/**
	 * @return outMin を戻します。
	 */
	double getOutMin() {
		// Parsed from the field text on each call; the text was validated only if the out-of-range
		// box was selected when OK was pressed.
		return StringUtil.parseDouble( jTextFieldOutMin.getText() );
	}
	/**
	 * @return outMax を戻します。
	 */
	double getOutMax() {
		return StringUtil.parseDouble( jTextFieldOutMax.getText() );
	}
	/**
	 * @return fraction を戻します。
	 */
	boolean isFraction() {
		return jCheckBoxFraction.isSelected();
	}
	/**
	 * @return contourBranch を戻します。
	 */
	boolean isContourBranch() {
		return jCheckBoxBranch.isSelected();
	}
	/**
	 * @return termDist を戻します。
	 */
	boolean isTermDist() {
		return jCheckBoxTermDist.isSelected();
	}
	/**
	 * @return termDistMax を戻します。
	 */
	double getTermDistMax() {
		// Like the gap minimum below, this was validated only if the gap check box was selected at
		// OK.
		return StringUtil.parseDouble( jTextFieldTermDistMax.getText() );
	}
	/**
	 * @return termDistMin を戻します。
	 */
	double getTermDistMin() {
		return StringUtil.parseDouble( jTextFieldTermDistMin.getText() );
	}

	/**
	 * @return CSVファイル
	 */
	String getOkListCsv() {
		// Returned as typed or as filled by the choose button; checkContent does not validate it,
		// so it may be empty.
		return jTextFieldOkListCsv.getText();
	}

	// @utils ////////////////////////////////////////////////////////////////////
	/**
	 * センターに配置する
	 * @param frame 親フレーム
	 */
	void setLocationToCenter(final JFrame frame) {
		// Call this after pack or setSize, since the dialog's current size drives the centring.
		final Dimension dialogSize = this.getSize();
		final Dimension frameSize = frame.getSize();

		final Dimension screenSize = getToolkit().getScreenSize();
		final Point location = frame.getLocation();
		// For example, with the frame at (100, 100) sized 800x600 and the dialog 400x300, the
		// location becomes (300, 250).
		location.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);

		// Clamps the position so that the dialog stays on screen: at least 0, and at most the
		// screen size minus the dialog size.
		location.x = Math.max(0, Math.min(location.x, screenSize.width
				- this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height
				- this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	// process //////////////////////////////////////////////////////////////////
	private void processButtonOkListCsv() {
		// The chosen path is written into the CSV text field.
		SwingUtil.selectCheckedListCsvOpen( jTextFieldOkListCsv );
	}

	private void processButtonOk() {
		// Invalid input keeps the dialog open, and isOK is left unchanged.
		if( ! checkContent() )
			return;
		// Settings are saved to the default store before isOK is set and dispose returns control
		// to the caller of setVisible.
		updateIni( false, null );
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processInitSave() {
		// A null file means no file was chosen, and then nothing is saved.
		File file = DialogInit.getFileSave( getTitle(), this );
		if( file != null )
			updateIni( false, file );
	}

	private void processInitOpen() {
		// Reading a chosen file reloads every control and, through updateIni, refreshes their
		// enabled state.
		File file = DialogInit.getFileOpen( getTitle(), this );
		if( file != null )
			updateIni( true, file );
	}

}
