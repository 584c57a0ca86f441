/*
 * Builds a modal Swing dialog that collects the settings for a batch quality-control table job and
 * keeps them in a settings file. Its inputs are a camera position-and-angle text file, a reference
 * plane height, a TIN input folder, an optional TIN expansion with a water-surface elevation,
 * output paths for TIN text, shapefiles and 2D/3D KML, a plane rectangular coordinate system
 * number, and a camera's focal length and frame size. The four-argument constructor first builds
 * the widgets through the no-argument constructor, then fills the coordinate combo box and loads
 * saved values through updateIni(true, ...). OK validates two input fields, writes the settings
 * back through updateIni(false, null), sets isOK and disposes the dialog. The caller then reads
 * isOK() and the getters, which parse the text fields on each call.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * バッチ処理(複数メニュー指定)対応。
 */
public class TXTQualityControlTable04Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the four-argument constructor and used as the settings key in updateIni and as
	 * the message context in checkValid; it is null if only the no-argument constructor ran.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Also set only by the four-argument constructor; every browse button and updateIni with an
	 * explicit file call it, so the dialog must be built through that constructor before any of
	 * them runs.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passes checkValid and the settings are saved; cancel and initialize() set
	 * it back to false, and the caller reads it through isOK() once the modal dialog has closed.
	 */
	private boolean isOK;

	/**
	 * Holds no items until the four-argument constructor fills it; getCoordSystemNumber turns its
	 * zero-based index into the system number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber;
  private final JTextField jTextFieldOpenTxt;

  /**
   * Groups the five camera radio buttons so at most one is selected; the getters for f, x and y
   * use whichever one that is.
   */
  private final ButtonGroup buttonGroupCamera = new ButtonGroup();

  /**
   * Each preset camera button is paired with three read-only fields holding its fixed f, x and y
   * values, laid out on one seven-column row.
   */
  private final JRadioButton jRadioButtonCameraDigiCAM_50;
  private final JRadioButton jRadioButtonCameraUCOM3p;
  private final JRadioButton jRadioButtonCameraUCX;

  private final JTextField jTextFieldOpenTinTxt;
	private final JTextField jTextFieldCameraMisc1_f;
	private final JTextField jTextFieldCameraMisc1_x;
	private final JTextField jTextFieldCameraMisc1_y;

	/**
	 * The one camera whose f, x and y fields are editable; updateEnabled enables those fields only
	 * while this button is selected.
	 */
	private final JRadioButton jRadioButtonCameraMisc1;
	private final JTextField jTextFieldCameraDigiCAM_50_f;
	private final JTextField jTextFieldCameraUCOM3p_f;
	private final JTextField jTextFieldCameraUCX_f;
	private final JTextField jTextFieldCameraDigiCAM_50_x;
	private final JTextField jTextFieldCameraUCOM3p_x;
	private final JTextField jTextFieldCameraUCX_x;
	private final JTextField jTextFieldCameraDigiCAM_50_y;
	private final JTextField jTextFieldCameraUCOM3p_y;
	private final JTextField jTextFieldCameraUCX_y;
	private final JTextField jTextFieldSaveKml2D;
	/**
	 * Enabled only while jCheckBoxExpandTin is ticked, as kept by updateEnabled;
	 * getExpandTinEelevation parses it whether or not it is enabled.
	 */
	private final JTextField jTextFieldExpandTinEelevation;
	private final JCheckBox jCheckBoxExpandTin;
	private final JTextField jTextFieldReferencePlaneHeight;
  /**
   * The output path fields are read back as raw text and are not checked by checkValid, so they
   * may be empty when OK succeeds.
   */
  private final JTextField jTextFieldSaveTinTxt;
  private final JTextField jTextFieldSaveShp0;
  private final JTextField jTextFieldSaveShp1;
  private final JTextField jTextFieldSaveShp2;
  private final JTextField jTextFieldSaveKml3D;
	private final JTextField jTextFieldCameraUCO41_f;
	private final JTextField jTextFieldCameraUCO41_x;
	private final JTextField jTextFieldCameraUCO41_y;
	private final JRadioButton jRadioButtonCameraUCO41;

  /**
   * Builds the layout and the listeners only; the title, modality, combo box items and saved
   * values are all set by the four-argument constructor, which calls this one first.
   */
  public TXTQualityControlTable04Dialog() {
    JPanel panelMain = new JPanel();
    getContentPane().add(panelMain, BorderLayout.CENTER);
    // Sixteen rows match the sixteen components added to panelMain below, blank labels included;
    // adding one more component without raising the count makes GridLayout open a second column.
    panelMain.setLayout(new GridLayout(16, 1, 0, 0));

    // Empty labels act as vertical spacers and each takes one full grid row.
    JLabel jLabel24 = new JLabel("");
    panelMain.add(jLabel24);

    final JPanel jPanel3 = new JPanel();
    jPanel3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    		"撮影座標と角度のファイル、*_MAT.txt（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelMain.add(jPanel3);
    jPanel3.setLayout(new BorderLayout(0, 0));

    jTextFieldOpenTxt = new JTextField();
    jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
    jPanel3.add(jTextFieldOpenTxt, BorderLayout.CENTER);
    jTextFieldOpenTxt.setColumns(10);

    final JButton jButton13 = new JButton("選択");
    jButton13.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        // Passes the field to update and the main frame as parent; the first argument is true here
        // but false for the TIN folder browse button below.
        DialogOpen.selectOpenTxt(true, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
      }
    });
		jPanel3.add(jButton13, BorderLayout.EAST);

	  final JLabel jLabel21 = new JLabel("");
	  panelMain.add(jLabel21);

		final JPanel jPanel5 = new JPanel();
		jPanel5.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"基準面高（メートル）水平な面の標高値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	  panelMain.add(jPanel5);
		// Seven columns make the single height field take one seventh of the width, lining it up
		// with the seven-column camera rows.
		jPanel5.setLayout(new GridLayout(0, 7, 0, 0));

		jTextFieldReferencePlaneHeight = new JTextField();
		// Defaults to 0.0 unless a loaded setting replaces it; getReferencePlaneHeight parses this
		// text each time it is called.
		jTextFieldReferencePlaneHeight.setText("0.0");
		jTextFieldReferencePlaneHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel5.add(jTextFieldReferencePlaneHeight);
		jTextFieldReferencePlaneHeight.setColumns(10);

		final JLabel jLabel23 = new JLabel("");
	  panelMain.add(jLabel23);

    final JPanel jPanel18 = new JPanel();
    jPanel18.setBorder(
    		new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    				"TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
    				new Color(0, 0, 0)));
    panelMain.add(jPanel18);

    jPanel18.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenTinTxt = new JTextField();
    jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldOpenTinTxt.setColumns(10);
    jPanel18.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);

    final JButton jButton7 = new JButton("選択");
    jButton7.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
      }
    });
    jPanel18.add(jButton7, BorderLayout.EAST);

		final JPanel jPanel19 = new JPanel();
		jPanel19.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINの範囲を広げる（湖沼、河口、海岸を補完）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	  panelMain.add(jPanel19);
		jPanel19.setLayout(new GridLayout(0, 7, 0, 0));

		jCheckBoxExpandTin = new JCheckBox("広げる");
		// Ticking or clearing the box re-runs updateEnabled so the water-surface elevation field
		// follows the box state at once.
		jCheckBoxExpandTin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanel19.add(jCheckBoxExpandTin);

		JLabel label = new JLabel("水面の標高値=");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanel19.add(label);

		jTextFieldExpandTinEelevation = new JTextField();
		jTextFieldExpandTinEelevation.setText("0.0");
		jTextFieldExpandTinEelevation.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldExpandTinEelevation.setColumns(10);
		jPanel19.add(jTextFieldExpandTinEelevation);

		final JLabel jLabel22 = new JLabel("");
	  panelMain.add(jLabel22);

    final JPanel jPanel4 = new JPanel();
    jPanel4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    		"計算に使用したTIN（湖沼・河口・海岸を含む）出力ファイル（拡張子.txt）", TitledBorder.LEADING,
    		TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelMain.add(jPanel4);
    jPanel4.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveTinTxt = new JTextField();
    jTextFieldSaveTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveTinTxt.setColumns(10);
		jPanel4.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);

		final JButton jButton1 = new JButton("選択");
		jButton1.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        // The TIN output row passes true to selectSaveTxt, while the input rows above pass their
        // own flags to DialogOpen.
        DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
      }
    });
		jPanel4.add(jButton1, BorderLayout.EAST);

    final JLabel jLabel25 = new JLabel("");
	  panelMain.add(jLabel25);

    final JPanel jPanel6 = new JPanel();
    jPanel6.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    		"ポリゴンのシェープファイル（出力フォルダ）LINE別のファイル", TitledBorder.LEADING,
    		TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelMain.add(jPanel6);
    jPanel6.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveShp0 = new JTextField();
    jTextFieldSaveShp0.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldSaveShp0.setColumns(10);
    jPanel6.add(jTextFieldSaveShp0, BorderLayout.CENTER);

    final JButton jButton8 = new JButton("選択");
    jButton8.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        // This folder row passes false to selectSaveShp, unlike the two single-file shapefile rows
        // below, which pass true.
        DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
      }
    });
    jPanel6.add(jButton8, BorderLayout.EAST);

    final JPanel jPanel8 = new JPanel();
    jPanel8.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    		"ポリゴンのシェープファイル（出力ファイル）LINE別のレコード", TitledBorder.LEADING,
    		TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelMain.add(jPanel8);
    jPanel8.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveShp1 = new JTextField();
    jTextFieldSaveShp1.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldSaveShp1.setColumns(10);
    jPanel8.add(jTextFieldSaveShp1, BorderLayout.CENTER);

    final JButton jButton10 = new JButton("選択");
    jButton10.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        DialogSave.selectSaveShp(true, jTextFieldSaveShp1, 0, appMediator.getLandFrame());
      }
    });
    jPanel8.add(jButton10, BorderLayout.EAST);

    final JPanel jPanel9 = new JPanel();
    jPanel9.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    		"ポリゴンのシェープファイル（出力ファイル）１レコード", TitledBorder.LEADING,
    		TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelMain.add(jPanel9);
    jPanel9.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveShp2 = new JTextField();
    jTextFieldSaveShp2.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldSaveShp2.setColumns(10);
    jPanel9.add(jTextFieldSaveShp2, BorderLayout.CENTER);

    final JButton jButton12 = new JButton("選択");
    jButton12.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        DialogSave.selectSaveShp(true, jTextFieldSaveShp2, 0, appMediator.getLandFrame());
      }
    });
    jPanel9.add(jButton12, BorderLayout.EAST);

    JPanel jPanel14 = new JPanel();
    // The combo box is left empty here; its items come from
    // SwingUtil.initializeComboBoxCoordSystemNumber in the four-argument constructor.
    jPanel14.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panelMain.add(jPanel14);
    jPanel14.setLayout(new GridLayout(1, 0, 0, 0));

    jComboBoxCoordSystemNumber = new JComboBox();
    jPanel14.add(jComboBoxCoordSystemNumber);

    final JPanel jPanel10 = new JPanel();
    jPanel10.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
    		"KMLファイル（出力フォルダ）LINE別のファイル、2D", TitledBorder.LEADING,
    		TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelMain.add(jPanel10);
    jPanel10.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveKml2D = new JTextField();
    jTextFieldSaveKml2D.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldSaveKml2D.setColumns(10);
    jPanel10.add(jTextFieldSaveKml2D, BorderLayout.CENTER);

    final JButton jButton11 = new JButton("選択");
    jButton11.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
		    // The 2D and 3D KML rows both pass false to selectSaveKml and differ only in the field
		    // they update.
		    DialogSave.selectSaveKml(false, jTextFieldSaveKml2D, appMediator.getLandFrame());
      }
    });
    jPanel10.add(jButton11, BorderLayout.EAST);

    final JPanel jPanel7 = new JPanel();
    jPanel7.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMLファイル（出力フォルダ）LINE別のファイル、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelMain.add(jPanel7);
    jPanel7.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveKml3D = new JTextField();
    jTextFieldSaveKml3D.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldSaveKml3D.setColumns(10);
    jPanel7.add(jTextFieldSaveKml3D, BorderLayout.CENTER);

    final JButton jButtonSaveKml3D = new JButton("選択");
    jButtonSaveKml3D.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
		    DialogSave.selectSaveKml(false, jTextFieldSaveKml3D, appMediator.getLandFrame());
      }
    });
    jPanel7.add(jButtonSaveKml3D, BorderLayout.EAST);

    final JPanel buttonPane = new JPanel();
    // The button row sits in the south of the content pane, the camera panel in the north and the
    // sixteen-row grid in the center.
    getContentPane().add(buttonPane, BorderLayout.SOUTH);
    buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

    final JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        // All validation, saving and closing for OK happen in processButtonOk, so this listener
        // holds no logic of its own.
        processButtonOk();
      }
    });
    buttonPane.add(okButton);

    final JButton cancelButton = new JButton("キャンセル");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        processButtonCancel();
      }
    });
    buttonPane.add(cancelButton);

    final JButton jButtonInitSave = new JButton("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        processButtonInitSave();
      }
    });
    buttonPane.add(jButtonInitSave);

    final JButton jButtonInitOpen = new JButton("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        processButtonInitOpen();
      }
    });
    buttonPane.add(jButtonInitOpen);

    final JButton jButtonHelp = new JButton("ヘルプ");
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent event) {
        // The help topic is selected by this fixed class-name string, so renaming the class does
        // not change which help entry opens.
        DialogHelp.processHelp("TXTQualityControlTable04Dialog");
      }
    });
    buttonPane.add(jButtonHelp);

    JPanel panel = new JPanel();
    getContentPane().add(panel, BorderLayout.NORTH);
    panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    // Because the row count is non-zero, GridLayout derives the columns from the five camera rows
    // added below, which gives one column; the four given here has no effect.
    panel.setLayout(new GridLayout(5, 4, 0, 0));

    JPanel panel_1 = new JPanel();
    panel.add(panel_1);
    // Seven columns fit the seven components of each camera row: radio button, then an f, x and y
    // label-field pair each.
    panel_1.setLayout(new GridLayout(0, 7, 0, 0));

    jRadioButtonCameraDigiCAM_50 = new JRadioButton("DigiCAM-50");
    jRadioButtonCameraDigiCAM_50.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
    panel_1.add(jRadioButtonCameraDigiCAM_50);
    buttonGroupCamera.add(jRadioButtonCameraDigiCAM_50);

    JLabel label_1 = new JLabel("f=");
    label_1.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_1.add(label_1);

    jTextFieldCameraDigiCAM_50_f = new JTextField();
    // Preset values are set as read-only text here; updateIni does register the camera buttons but
    // not these fields, so they keep these defaults.
    jTextFieldCameraDigiCAM_50_f.setEditable(false);
    jTextFieldCameraDigiCAM_50_f.setText("50.5173");
    jTextFieldCameraDigiCAM_50_f.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_1.add(jTextFieldCameraDigiCAM_50_f);
    jTextFieldCameraDigiCAM_50_f.setColumns(10);

    JLabel label_2 = new JLabel("x=");
    label_2.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_1.add(label_2);

    jTextFieldCameraDigiCAM_50_x = new JTextField();
    jTextFieldCameraDigiCAM_50_x.setEditable(false);
    jTextFieldCameraDigiCAM_50_x.setText("49.056");
    jTextFieldCameraDigiCAM_50_x.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraDigiCAM_50_x.setColumns(10);
    panel_1.add(jTextFieldCameraDigiCAM_50_x);

    JLabel label_3 = new JLabel("y=");
    label_3.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_1.add(label_3);

    jTextFieldCameraDigiCAM_50_y = new JTextField();
    jTextFieldCameraDigiCAM_50_y.setEditable(false);
    jTextFieldCameraDigiCAM_50_y.setText("36.792");
    jTextFieldCameraDigiCAM_50_y.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraDigiCAM_50_y.setColumns(10);
    panel_1.add(jTextFieldCameraDigiCAM_50_y);

    JPanel panel_2 = new JPanel();
    panel.add(panel_2);
    panel_2.setLayout(new GridLayout(0, 7, 0, 0));

    jRadioButtonCameraUCOM3p = new JRadioButton("UCOM3p");
    jRadioButtonCameraUCOM3p.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
    panel_2.add(jRadioButtonCameraUCOM3p);
    buttonGroupCamera.add(jRadioButtonCameraUCOM3p);

    JLabel label_4 = new JLabel("f=");
    label_4.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_2.add(label_4);

    jTextFieldCameraUCOM3p_f = new JTextField();
    jTextFieldCameraUCOM3p_f.setEditable(false);
    jTextFieldCameraUCOM3p_f.setText("82.000");
    jTextFieldCameraUCOM3p_f.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraUCOM3p_f.setColumns(10);
    panel_2.add(jTextFieldCameraUCOM3p_f);

    JLabel label_5 = new JLabel("x=");
    label_5.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_2.add(label_5);

    jTextFieldCameraUCOM3p_x = new JTextField();
    jTextFieldCameraUCOM3p_x.setEditable(false);
    jTextFieldCameraUCOM3p_x.setText("70.044");
    jTextFieldCameraUCOM3p_x.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraUCOM3p_x.setColumns(10);
    panel_2.add(jTextFieldCameraUCOM3p_x);

    JLabel label_6 = new JLabel("y=");
    label_6.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_2.add(label_6);

    jTextFieldCameraUCOM3p_y = new JTextField();
    jTextFieldCameraUCOM3p_y.setEditable(false);
    jTextFieldCameraUCOM3p_y.setText("45.084");
    jTextFieldCameraUCOM3p_y.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraUCOM3p_y.setColumns(10);
    panel_2.add(jTextFieldCameraUCOM3p_y);

    JPanel panel_3 = new JPanel();
    panel.add(panel_3);
    panel_3.setLayout(new GridLayout(0, 7, 0, 0));

    jRadioButtonCameraUCX = new JRadioButton("UCX");
    // This preset starts selected so the group is never empty on a fresh dialog; the getters also
    // fall back to its fields when no button is selected.
    jRadioButtonCameraUCX.setSelected(true);
    jRadioButtonCameraUCX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
    panel_3.add(jRadioButtonCameraUCX);
    buttonGroupCamera.add(jRadioButtonCameraUCX);

    JLabel label_7 = new JLabel("f=");
    label_7.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_3.add(label_7);

    jTextFieldCameraUCX_f = new JTextField();
    jTextFieldCameraUCX_f.setEditable(false);
    jTextFieldCameraUCX_f.setText("100.500");
    jTextFieldCameraUCX_f.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraUCX_f.setColumns(10);
    panel_3.add(jTextFieldCameraUCX_f);

    JLabel label_8 = new JLabel("x=");
    label_8.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_3.add(label_8);

    jTextFieldCameraUCX_x = new JTextField();
    jTextFieldCameraUCX_x.setEditable(false);
    jTextFieldCameraUCX_x.setText("103.896");
    jTextFieldCameraUCX_x.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraUCX_x.setColumns(10);
    panel_3.add(jTextFieldCameraUCX_x);

    JLabel label_9 = new JLabel("y=");
    label_9.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_3.add(label_9);

    jTextFieldCameraUCX_y = new JTextField();
    jTextFieldCameraUCX_y.setEditable(false);
    jTextFieldCameraUCX_y.setText("67.824");
    jTextFieldCameraUCX_y.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraUCX_y.setColumns(10);
    panel_3.add(jTextFieldCameraUCX_y);

    JPanel panel_7 = new JPanel();
    panel.add(panel_7);
    panel_7.setLayout(new GridLayout(0, 7, 0, 0));

		jRadioButtonCameraUCO41 = new JRadioButton("UCO 4.1");
		jRadioButtonCameraUCO41.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCamera.add(jRadioButtonCameraUCO41);
		panel_7.add(jRadioButtonCameraUCO41);

		JLabel label_31 = new JLabel("f=");
		label_31.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_7.add(label_31);

		jTextFieldCameraUCO41_f = new JTextField();
		jTextFieldCameraUCO41_f.setText("79.600");
		jTextFieldCameraUCO41_f.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCO41_f.setEditable(false);
		jTextFieldCameraUCO41_f.setColumns(10);
		panel_7.add(jTextFieldCameraUCO41_f);

		JLabel label_32 = new JLabel("x=");
		label_32.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_7.add(label_32);

		jTextFieldCameraUCO41_x = new JTextField();
		jTextFieldCameraUCO41_x.setText("77.245");
		jTextFieldCameraUCO41_x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCO41_x.setEditable(false);
		jTextFieldCameraUCO41_x.setColumns(10);
		panel_7.add(jTextFieldCameraUCO41_x);

		JLabel label_33 = new JLabel("y=");
		label_33.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_7.add(label_33);

		jTextFieldCameraUCO41_y = new JTextField();
		jTextFieldCameraUCO41_y.setText("52.700");
		jTextFieldCameraUCO41_y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCO41_y.setEditable(false);
		jTextFieldCameraUCO41_y.setColumns(10);
		panel_7.add(jTextFieldCameraUCO41_y);

    JPanel panel_4 = new JPanel();
    panel.add(panel_4);
    panel_4.setLayout(new GridLayout(0, 7, 0, 0));

    jRadioButtonCameraMisc1 = new JRadioButton("指定1");
    jRadioButtonCameraMisc1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
    buttonGroupCamera.add(jRadioButtonCameraMisc1);
    panel_4.add(jRadioButtonCameraMisc1);

    JLabel label_10 = new JLabel("f=");
    label_10.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_4.add(label_10);

    jTextFieldCameraMisc1_f = new JTextField();
    // The editable row starts with the same numbers as the default preset, so picking it without
    // typing gives the same f, x and y as jRadioButtonCameraUCX.
    jTextFieldCameraMisc1_f.setText("100.500");
    jTextFieldCameraMisc1_f.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_4.add(jTextFieldCameraMisc1_f);
    jTextFieldCameraMisc1_f.setColumns(10);

    JLabel label_11 = new JLabel("x=");
    label_11.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_4.add(label_11);

    jTextFieldCameraMisc1_x = new JTextField();
    jTextFieldCameraMisc1_x.setText("103.896");
    jTextFieldCameraMisc1_x.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraMisc1_x.setColumns(10);
    panel_4.add(jTextFieldCameraMisc1_x);

    JLabel label_12 = new JLabel("y=");
    label_12.setHorizontalAlignment(SwingConstants.RIGHT);
    panel_4.add(label_12);

    jTextFieldCameraMisc1_y = new JTextField();
    jTextFieldCameraMisc1_y.setText("67.824");
    jTextFieldCameraMisc1_y.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCameraMisc1_y.setColumns(10);
    panel_4.add(jTextFieldCameraMisc1_y);
  }

  /**
   * The order matters: this() creates every widget, the three fields are then set because
   * updateIni and the listeners use them, and the combo box is filled before updateIni so a saved
   * selection can be restored. With setModal(true), setVisible(true) blocks the caller until
   * dispose().
   */
  public TXTQualityControlTable04Dialog(final String menuName, final String classNameAction, final File testFileIniFile, final AppMediator appMediator) {
    this();
    this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    // Must run before updateIni, since restoring a saved combo selection needs the items to exist.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setModal(true);

    // A null testFileIniFile makes updateIni read the default settings file; a non-null one is
    // read from its absolute path with the land report.
    updateIni(true, testFileIniFile);
  }

  /**
   * Moves values in one direction: with isFileToDialog true it reads the settings and copies them
   * into the widgets, and with false it copies the widgets into dialogInit and saves. One list of
   * calls serves both directions, so each widget is saved and restored under the same key, and a
   * widget left out of this list is neither saved nor restored.
   */
  void updateIni(final boolean isFileToDialog, final File fileIni) {
    final DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    if (isFileToDialog) {
    	if (fileIni == null) {
            // With no explicit file the no-argument readFile is used; an explicit file goes
            // through its absolute path and reports to appMediator's land report.
            dialogInit.readFile();
    	} else {
            dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
    	}
    }

    // These key strings are what match a camera button to its stored entry, so the same strings
    // must stay in place for earlier saved settings to reach these buttons.
    dialogInit.updateIni(jRadioButtonCameraDigiCAM_50, "jRadioButtonExtensionTxt", isFileToDialog); // 既存を流用
    dialogInit.updateIni(jRadioButtonCameraUCOM3p, "jRadioButtonExtensionCsv", isFileToDialog);     // 既存を流用
    dialogInit.updateIni(jRadioButtonCameraUCX, "jRadioButtonExtensionDxf", isFileToDialog);        // 既存を流用
    dialogInit.updateIni(jRadioButtonCameraUCO41, "jRadioButtonCameraUCO41", isFileToDialog);
    dialogInit.updateIni(jRadioButtonCameraMisc1, "jRadioButtonCameraMisc", isFileToDialog);
    // Only the editable camera's f, x and y are stored; preset values always come from the
    // constructor defaults.
    dialogInit.updateIni(jTextFieldCameraMisc1_f, "jTextFieldCameraMisc_f", isFileToDialog);
    dialogInit.updateIni(jTextFieldCameraMisc1_x, "jTextFieldCameraMisc_x", isFileToDialog);
    dialogInit.updateIni(jTextFieldCameraMisc1_y, "jTextFieldCameraMisc_y", isFileToDialog);

    dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isFileToDialog);
    dialogInit.updateIni(jTextFieldReferencePlaneHeight, "jTextFieldReferencePlaneHeight", isFileToDialog);
    dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isFileToDialog);
    dialogInit.updateIni(jCheckBoxExpandTin, "jCheckBoxExpandTin", isFileToDialog);
    dialogInit.updateIni(jTextFieldExpandTinEelevation, "jTextFieldExpandTinEelevation", isFileToDialog);
    dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isFileToDialog);
    dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isFileToDialog);
    dialogInit.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isFileToDialog);
    dialogInit.updateIni(jTextFieldSaveShp2, "jTextFieldSaveShp2", isFileToDialog);
    // The combo box overload takes an extra argument, passed as null here.
    dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isFileToDialog);
    dialogInit.updateIni(jTextFieldSaveKml2D, "jTextFieldSaveKml2D", isFileToDialog);
    dialogInit.updateIni(jTextFieldSaveKml3D, "jTextFieldSaveKml3D", isFileToDialog);

		// Saving goes to the default file when fileIni is null, as the OK button does, or to the
		// chosen file when it comes from the save-settings button.
		if (!isFileToDialog) {
	    	if (fileIni == null) {
	    		dialogInit.saveFile();
	    	} else {
	    		dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
	    	}
		} else {
			// After loading, the enabled state of the editable camera fields and the elevation
			// field is brought in line with the restored selections; saving changes no widget, so
			// that branch skips this.
			updateEnabled();
		}
  }

  /**
   * Derives every enabled state from the current selections, so it is safe to call repeatedly; it
   * runs from each camera button, the expand check box and after each load.
   */
  private void updateEnabled() {
  	boolean enabled;
  	enabled = jRadioButtonCameraMisc1.isSelected();
  	jTextFieldCameraMisc1_f.setEnabled(enabled);
  	jTextFieldCameraMisc1_x.setEnabled(enabled);
  	jTextFieldCameraMisc1_y.setEnabled(enabled);
		enabled = jCheckBoxExpandTin.isSelected();
		jTextFieldExpandTinEelevation.setEnabled(enabled);
	}

	/**
	 * Clears the result flag so a dialog object can be shown again without reporting an earlier
	 * OK.
	 */
	void initialize() {
    isOK = false;
  }

  /**
   * Checks only the camera position file and the TIN input folder, in that order, and stops at the
   * first failure. menuName and a field label go to SwingUtil.checkString; output paths and
   * numeric fields are not checked here.
   */
  private boolean checkValid() {
    if (!SwingUtil.checkString(menuName, "(直接定位成果)*_MAT.txt", jTextFieldOpenTxt)) {
      return false;
    }
    if (!SwingUtil.checkString(menuName, "TIN(.txt)フォルダ", jTextFieldOpenTinTxt)) {
      return false;
    }
    return true;
  }

  /**
   * Meaningful after the modal dialog has closed; it is true only if OK passed validation.
   */
  boolean isOK() {
    return isOK;
  }

  String getOpenTxt() {
    return jTextFieldOpenTxt.getText();
  }

  /**
   * Parses on each call, so it reflects the current text; the value given for text that is not a
   * number depends on StringUtil.parseDouble.
   */
  double getReferencePlaneHeight() {
		return StringUtil.parseDouble(jTextFieldReferencePlaneHeight.getText());
  }

  String getOpenTinTxt() {
    return jTextFieldOpenTinTxt.getText();
  }

  /**
   * Reports the check box directly, independent of whether the elevation field is enabled.
   */
  boolean isExpandTin() {
  	return jCheckBoxExpandTin.isSelected();
	}

  double getExpandTinEelevation() {
		return StringUtil.parseDouble(jTextFieldExpandTinEelevation.getText());
	}

  /**
   * Adds one to the zero-based index, so the first item gives 1 and the fifth gives 5; with
   * nothing selected the index is -1 and this returns 0.
   */
  int getCoordSystemNumber() {
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /**
   * Tests the camera buttons in a fixed order and parses the f field of the first selected one;
   * the button group allows at most one, so order does not change the result. For example, with
   * jRadioButtonCameraUCOM3p selected the text "82.000" gives 82.0. If no button is selected, an
   * error is logged and the jRadioButtonCameraUCX f field is used.
   */
  double getFocalLength() {
    if (jRadioButtonCameraDigiCAM_50.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_f.getText());
    } else
    if (jRadioButtonCameraUCOM3p.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCOM3p_f.getText());
    } else
    if (jRadioButtonCameraUCX.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
    } else
    if (jRadioButtonCameraUCO41.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCO41_f.getText());
    } else
    if (jRadioButtonCameraMisc1.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraMisc1_f.getText());
    } else {
    	ErrorLog.println("TXTQualityControlTable04Dialog::getFocalLength unknown");
    	return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
    }
  }

  /**
   * Follows the same selection chain as getFocalLength but reads the x fields; with
   * jRadioButtonCameraDigiCAM_50 selected, "49.056" gives 49.056.
   */
  double getFileW() {
    if (jRadioButtonCameraDigiCAM_50.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_x.getText());
    } else
    if (jRadioButtonCameraUCOM3p.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCOM3p_x.getText());
    } else
    if (jRadioButtonCameraUCX.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
    } else
    if (jRadioButtonCameraUCO41.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCO41_x.getText());
    } else
    if (jRadioButtonCameraMisc1.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraMisc1_x.getText());
    } else {
    	ErrorLog.println("TXTQualityControlTable04Dialog::getFileW unknown");
    	return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
    }
  }

  /**
   * Same chain again over the y fields; with jRadioButtonCameraUCO41 selected, "52.700" gives
   * 52.7, and with none selected it logs and uses the jRadioButtonCameraUCX y field.
   */
  double getFileH() {
    if (jRadioButtonCameraDigiCAM_50.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_y.getText());
    } else
    if (jRadioButtonCameraUCOM3p.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCOM3p_y.getText());
    } else
    if (jRadioButtonCameraUCX.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
    } else
    if (jRadioButtonCameraUCO41.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraUCO41_y.getText());
    } else
    if (jRadioButtonCameraMisc1.isSelected()) {
    	return StringUtil.parseDouble(jTextFieldCameraMisc1_y.getText());
    } else {
    	ErrorLog.println("TXTQualityControlTable04Dialog::getFileH unknown");
    	return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
    }
  }

  /**
   * Output path getters return the raw field text without trimming or checks, so an empty string
   * comes back when nothing was entered.
   */
  String getSaveTinTxt() {
  	return jTextFieldSaveTinTxt.getText();
  }

  String getSaveShp0() {
    return jTextFieldSaveShp0.getText();
  }

  String getSaveShp1() {
    return jTextFieldSaveShp1.getText();
  }

  String getSaveShp2() {
    return jTextFieldSaveShp2.getText();
  }

  String getSaveKml2D() {
      return jTextFieldSaveKml2D.getText();
  }

  String getSaveKml3D() {
      return jTextFieldSaveKml3D.getText();
  }

  /**
   * Centers the dialog over the main frame and then clamps it onto the screen. For example, a
   * frame at (100, 50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300,
   * 200). The dialog size must already be set, for example by pack, or the centering uses a zero
   * size.
   */
  void setLocationToCenter(final JFrame landFrame) {
    // ダイアログを画面の中央に表示する
    final Dimension dimDialog = this.getSize();
    // landFrame must be non-null, since its size and location are read directly.
    final Dimension dimFrame = landFrame.getSize();
    final Dimension dimScreen = getToolkit().getScreenSize();
    final Point loc = landFrame.getLocation();
    // 本体の中央にダイアログが表示されるようにする
    loc.translate((dimFrame.width - dimDialog.width) / 2, (dimFrame.height - dimDialog.height) / 2);
    // 画面内に収まるようにする
    loc.x = Math.max(0, Math.min(loc.x, dimScreen.width - this.getSize().width));
    // If the dialog is larger than the screen, the min gives a negative value and the max pins the
    // edge to 0, so the top-left corner always stays visible.
    loc.y = Math.max(0, Math.min(loc.y, dimScreen.height - this.getSize().height));
    this.setLocation(loc.x, loc.y);
  }

  /**
   * Validation comes first so a failed check leaves the dialog open with no settings written; on
   * success the settings are saved to the default file before isOK is set and the dialog is
   * disposed, which unblocks the caller.
   */
  private void processButtonOk() {
    if (!checkValid()) {
      return;
    }

    updateIni(false, null); // ここで初期化ファイルを保存する

    isOK = true;
    dispose();
  }

  /**
   * Closes without saving, so edits made in this session are not written to the settings file.
   */
  private void processButtonCancel() {
    isOK = false;
    dispose();
  }

  /**
   * A null file means the chooser was cancelled and nothing is written; otherwise the current
   * widget values are saved to the chosen file and the dialog stays open.
   */
  private void processButtonInitSave() {
    final File fileIni = DialogInit.getFileSave(menuName, this);
    if (fileIni != null) {
      updateIni(false, fileIni);
    }
  }

  /**
   * Loads the chosen file into the widgets, and updateIni then refreshes the enabled states; a
   * cancelled chooser leaves the dialog unchanged.
   */
  private void processButtonInitOpen() {
    final File fileIni = DialogInit.getFileOpen(menuName, this);
    if (fileIni != null) {
      updateIni(true, fileIni);
    }
  }
}
