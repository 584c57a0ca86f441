/*
 * Builds a modal Swing dialog that collects the settings for one run: an input *_MAT.txt path, a
 * reference plane height, three polygon shapefile outputs, a plane rectangular coordinate system
 * number, a KML output folder, and a camera with its f, x and y values. The argument constructor
 * first lays out every widget through the no-argument constructor, then fills the coordinate combo
 * box and loads saved settings into the widgets through updateIni. While the dialog is shown, the
 * settings buttons reread or rewrite those same values. OK validates the input path, saves the
 * settings and sets the flag the caller reads through isOK before it uses the package-private
 * getters.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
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
 * <PRE>
 * 「バッチ処理(複数メニュー指定)」対応
 * </PRE>
 */
public class TXTQualityControlTable03Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the title prefix and, with classNameAction, as the key for DialogInit's settings
	 * store; it is also passed to validation and the settings file choosers. It stays null when
	 * the no-argument constructor is used alone.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the parent frame for the path choosers and the report passed when settings are read
	 * from or written to an explicit file; every chooser button dereferences it, so those buttons
	 * need the argument constructor.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation and saving; cancel and initialize set
	 * it to false, and closing the window leaves it unchanged.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenTxt;
	private final JTextField jTextFieldReferencePlaneHeight;
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the argument constructor;
	 * getCoordSystemNumber turns its selected index into the returned number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber;
	private final JTextField jTextFieldSaveKmlPyramid1;
	/**
	 * Holds all five camera buttons, so at most one camera is selected at a time; UCX starts
	 * selected.
	 */
	private final ButtonGroup buttonGroupCamera = new ButtonGroup();
	private final JRadioButton jRadioButtonCameraDigiCAM_50;
	private final JRadioButton jRadioButtonCameraUCX;
	private final JRadioButton jRadioButtonCameraUCOM3p;
	private final JRadioButton jRadioButtonCameraUCO41;
	private final JRadioButton jRadioButtonCameraMisc1;
	/**
	 * Each camera has an f, x and y field. Only the 指定1 (Misc1) fields are editable and saved; the
	 * other cameras keep the fixed text set in the constructor.
	 */
	private final JTextField jTextFieldCameraDigiCAM_50_f;
	private final JTextField jTextFieldCameraUCX_f;
	private final JTextField jTextFieldCameraUCOM3p_f;
	private final JTextField jTextFieldCameraUCO41_f;
	private final JTextField jTextFieldCameraMisc1_f;
	private final JTextField jTextFieldCameraDigiCAM_50_x;
	private final JTextField jTextFieldCameraUCX_x;
	private final JTextField jTextFieldCameraUCOM3p_x;
	private final JTextField jTextFieldCameraUCO41_x;
	private final JTextField jTextFieldCameraMisc1_x;
	private final JTextField jTextFieldCameraDigiCAM_50_y;
	private final JTextField jTextFieldCameraUCX_y;
	private final JTextField jTextFieldCameraUCOM3p_y;
	private final JTextField jTextFieldCameraUCO41_y;
	private final JTextField jTextFieldCameraMisc1_y;
	/**
	 * Output paths for the three polygon shapefile panels; the getters return them as typed,
	 * without any check.
	 */
	private final JTextField jTextFieldSaveShp0;
	private final JTextField jTextFieldSaveShp1;
	private final JTextField jTextFieldSaveShp2;

	/**
	 * constructor
	 */
	public TXTQualityControlTable03Dialog() {
		super();
		{
			// Center area: a 10-row, one-column grid. Its ten children are three blank spacer
			// labels and seven titled panels, which fill the rows exactly; an eleventh child would
			// make GridLayout add a second column.
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.CENTER);
			panel.setLayout(new GridLayout(10, 1, 0, 0));
			{
				JLabel label = new JLabel("");
				panel.add(label);
			}
			{
				final JPanel openTxtPanel = new JPanel();
				openTxtPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"撮影座標と角度のファイル、*_MAT.txt（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
				panel.add(openTxtPanel);
				openTxtPanel.setLayout(new BorderLayout(0, 0));
				{
					jTextFieldOpenTxt = new JTextField();
					jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
					openTxtPanel.add(jTextFieldOpenTxt, BorderLayout.CENTER);
					jTextFieldOpenTxt.setColumns(10);
				}
				{
					JButton jButton = new JButton("選択");
					jButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The text field is handed to DialogOpen together with the frame from
							// appMediator; with appMediator still null this line throws.
							DialogOpen.selectOpenTxt(true, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
						}
					});
					openTxtPanel.add(jButton, BorderLayout.EAST);
				}
			}
			{
				JLabel label = new JLabel("");
				panel.add(label);
			}
			{
				final JPanel referencePlaneHeightPanel = new JPanel();
				referencePlaneHeightPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"基準面高（メートル）水平な面の標高値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				panel.add(referencePlaneHeightPanel);
				// Seven columns holding a single field keep the height field at one seventh of the
				// panel width instead of stretching it across.
				referencePlaneHeightPanel.setLayout(new GridLayout(0, 7, 0, 0));
				{
					jTextFieldReferencePlaneHeight = new JTextField();
					// Default text shown until updateIni reads a saved value over it.
					jTextFieldReferencePlaneHeight.setText("0.0");
					jTextFieldReferencePlaneHeight.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldReferencePlaneHeight.setColumns(10);
					referencePlaneHeightPanel.add(jTextFieldReferencePlaneHeight);
				}
			}
			{
				JLabel label = new JLabel("");
				panel.add(label);
			}
			{
				final JPanel saveShp0Panel = new JPanel();
				saveShp0Panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ポリゴンのシェープファイル（出力フォルダ）LINE別のファイル", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
				panel.add(saveShp0Panel);
				saveShp0Panel.setLayout(new BorderLayout(0, 0));
				{
					jTextFieldSaveShp0 = new JTextField();
					jTextFieldSaveShp0.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldSaveShp0.setColumns(10);
					saveShp0Panel.add(jTextFieldSaveShp0, BorderLayout.CENTER);
				}
				{
					JButton jButton = new JButton("選択");
					jButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Passes false, while the two file panels below pass true; the title
							// of this panel calls it an output folder.
							DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
						}
					});
					saveShp0Panel.add(jButton, BorderLayout.EAST);
				}
			}
			{
				final JPanel saveShp1Panel = new JPanel();
				saveShp1Panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ポリゴンのシェープファイル（出力ファイル）LINE別のレコード", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
				panel.add(saveShp1Panel);
				saveShp1Panel.setLayout(new BorderLayout(0, 0));
				{
					jTextFieldSaveShp1 = new JTextField();
					jTextFieldSaveShp1.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldSaveShp1.setColumns(10);
					saveShp1Panel.add(jTextFieldSaveShp1, BorderLayout.CENTER);
				}
				{
					JButton jButton = new JButton("選択");
					jButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							DialogSave.selectSaveShp(true, jTextFieldSaveShp1, 0, appMediator.getLandFrame());
						}
					});
					saveShp1Panel.add(jButton, BorderLayout.EAST);
				}
			}
			{
				final JPanel saveShp2Panel = new JPanel();
				saveShp2Panel.setBorder(
						new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル（出力ファイル）１レコード",
								TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				panel.add(saveShp2Panel);
				saveShp2Panel.setLayout(new BorderLayout(0, 0));
				{
					jTextFieldSaveShp2 = new JTextField();
					jTextFieldSaveShp2.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldSaveShp2.setColumns(10);
					saveShp2Panel.add(jTextFieldSaveShp2, BorderLayout.CENTER);
				}
				{
					JButton jButton = new JButton("選択");
					jButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							DialogSave.selectSaveShp(true, jTextFieldSaveShp2, 0, appMediator.getLandFrame());
						}
					});
					saveShp2Panel.add(jButton, BorderLayout.EAST);
				}
			}
			{
				final JPanel coordSystemNumberPanel = new JPanel();
				// Unlike the other panels, this border uses the look-and-feel default border and
				// title color.
				coordSystemNumberPanel
						.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panel.add(coordSystemNumberPanel);
				coordSystemNumberPanel.setLayout(new GridLayout(1, 0, 0, 0));
				{
					jComboBoxCoordSystemNumber = new JComboBox();
					coordSystemNumberPanel.add(jComboBoxCoordSystemNumber);
				}
			}
			{
				final JPanel panelSaveKml = new JPanel();
				panelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"四角錐のkmlファイル（出力フォルダ）LINE別のファイル", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
				panel.add(panelSaveKml);
				panelSaveKml.setLayout(new BorderLayout(0, 0));
				{
					JButton buttonSelectSaveKml = new JButton("選択");
					buttonSelectSaveKml.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The KML chooser gets false, matching the folder wording of this
							// panel's title.
							DialogSave.selectSaveKml(false, jTextFieldSaveKmlPyramid1, appMediator.getLandFrame());
						}
					});
					panelSaveKml.add(buttonSelectSaveKml, BorderLayout.EAST);
				}
				{
					jTextFieldSaveKmlPyramid1 = new JTextField();
					jTextFieldSaveKmlPyramid1.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldSaveKmlPyramid1.setColumns(10);
					panelSaveKml.add(jTextFieldSaveKmlPyramid1, BorderLayout.CENTER);
				}
			}
		}
		{
			JPanel panel = new JPanel();
			getContentPane().add(panel, BorderLayout.SOUTH);
			panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton jButton = new JButton("OK");
				jButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						processButtonOk();
					}
				});
				panel.add(jButton);
			}
			{
				// Closes without writing the default settings and without setting the OK flag.
				JButton buttonCancel = new JButton("キャンセル");
				buttonCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						processButtonCancel();
					}
				});
				panel.add(buttonCancel);
			}
			{
				// Writes the current values to a settings file the user picks; the dialog stays
				// open.
				JButton buttonInitSave = new JButton("設定を保存");
				buttonInitSave.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						processButtonInitSave();
					}
				});
				panel.add(buttonInitSave);
			}
			{
				// Loads a settings file the user picks into the widgets; the dialog stays open.
				JButton buttonInitOpen = new JButton("設定を開く");
				buttonInitOpen.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						processButtonInitOpen();
					}
				});
				panel.add(buttonInitOpen);
			}
			{
				JButton buttonHelp = new JButton("ヘルプ");
				buttonHelp.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// The help key is a string literal, so it does not follow a rename of the
						// class.
						DialogHelp.processHelp("TXTQualityControlTable03Dialog");
					}
				});
				panel.add(buttonHelp);
			}
		}
		{
			// North area: the camera choice, one bordered panel per camera.
			JPanel panelCamera = new JPanel();
			getContentPane().add(panelCamera, BorderLayout.NORTH);
			panelCamera.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			// Because the row count is fixed at 5, GridLayout ignores the 4 columns and derives
			// the columns from the child count; five panels give one panel per row.
			panelCamera.setLayout(new GridLayout(5, 4, 0, 0));
			{
				JPanel panelDigiCAM_50 = new JPanel();
				panelCamera.add(panelDigiCAM_50);
				// Seven cells per row, in this order: the button, then f=, its field, x=, its
				// field, y=, its field.
				panelDigiCAM_50.setLayout(new GridLayout(0, 7, 0, 0));
				{
					jRadioButtonCameraDigiCAM_50 = new JRadioButton("DigiCAM-50");
					jRadioButtonCameraDigiCAM_50.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Every camera button calls updateEnabled, so the 指定1 fields are
							// enabled only while that camera is chosen.
							updateEnabled();
						}
					});
					panelDigiCAM_50.add(jRadioButtonCameraDigiCAM_50);
					buttonGroupCamera.add(jRadioButtonCameraDigiCAM_50);
				}
				{
					JLabel labelDigiCAM_50_f = new JLabel("f=");
					labelDigiCAM_50_f.setHorizontalAlignment(SwingConstants.RIGHT);
					panelDigiCAM_50.add(labelDigiCAM_50_f);
				}
				{
					jTextFieldCameraDigiCAM_50_f = new JTextField();
					// Read-only, and not among the keys in updateIni, so this camera's values are
					// always the constructor defaults.
					jTextFieldCameraDigiCAM_50_f.setEditable(false);
					jTextFieldCameraDigiCAM_50_f.setText("50.5173");
					jTextFieldCameraDigiCAM_50_f.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraDigiCAM_50_f.setColumns(10);
					panelDigiCAM_50.add(jTextFieldCameraDigiCAM_50_f);
				}
				{
					JLabel labelDigiCAM_50_x = new JLabel("x=");
					labelDigiCAM_50_x.setHorizontalAlignment(SwingConstants.RIGHT);
					panelDigiCAM_50.add(labelDigiCAM_50_x);
				}
				{
					jTextFieldCameraDigiCAM_50_x = new JTextField();
					jTextFieldCameraDigiCAM_50_x.setEditable(false);
					jTextFieldCameraDigiCAM_50_x.setText("49.056");
					jTextFieldCameraDigiCAM_50_x.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraDigiCAM_50_x.setColumns(10);
					panelDigiCAM_50.add(jTextFieldCameraDigiCAM_50_x);
				}
				{
					JLabel labelDigiCAM_50_y = new JLabel("y=");
					labelDigiCAM_50_y.setHorizontalAlignment(SwingConstants.RIGHT);
					panelDigiCAM_50.add(labelDigiCAM_50_y);
				}
				{
					jTextFieldCameraDigiCAM_50_y = new JTextField();
					jTextFieldCameraDigiCAM_50_y.setEditable(false);
					jTextFieldCameraDigiCAM_50_y.setText("36.792");
					jTextFieldCameraDigiCAM_50_y.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraDigiCAM_50_y.setColumns(10);
					panelDigiCAM_50.add(jTextFieldCameraDigiCAM_50_y);
				}
			}
			{
				JPanel panelM3p = new JPanel();
				panelCamera.add(panelM3p);
				panelM3p.setLayout(new GridLayout(0, 7, 0, 0));
				{
					jRadioButtonCameraUCOM3p = new JRadioButton("UCO M3p");
					jRadioButtonCameraUCOM3p.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							updateEnabled();
						}
					});
					panelM3p.add(jRadioButtonCameraUCOM3p);
					buttonGroupCamera.add(jRadioButtonCameraUCOM3p);
				}
				{
					JLabel labelM3p_f = new JLabel("f=");
					labelM3p_f.setHorizontalAlignment(SwingConstants.RIGHT);
					panelM3p.add(labelM3p_f);
				}
				{
					jTextFieldCameraUCOM3p_f = new JTextField();
					jTextFieldCameraUCOM3p_f.setEditable(false);
					jTextFieldCameraUCOM3p_f.setText("82.000");
					jTextFieldCameraUCOM3p_f.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCOM3p_f.setColumns(10);
					panelM3p.add(jTextFieldCameraUCOM3p_f);
				}
				{
					JLabel labelM3p_x = new JLabel("x=");
					labelM3p_x.setHorizontalAlignment(SwingConstants.RIGHT);
					panelM3p.add(labelM3p_x);
				}
				{
					jTextFieldCameraUCOM3p_x = new JTextField();
					jTextFieldCameraUCOM3p_x.setEditable(false);
					jTextFieldCameraUCOM3p_x.setText("70.044");
					jTextFieldCameraUCOM3p_x.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCOM3p_x.setColumns(10);
					panelM3p.add(jTextFieldCameraUCOM3p_x);
				}
				{
					JLabel labelM3p_y = new JLabel("y=");
					labelM3p_y.setHorizontalAlignment(SwingConstants.RIGHT);
					panelM3p.add(labelM3p_y);
				}
				{
					jTextFieldCameraUCOM3p_y = new JTextField();
					jTextFieldCameraUCOM3p_y.setEditable(false);
					jTextFieldCameraUCOM3p_y.setText("45.084");
					jTextFieldCameraUCOM3p_y.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCOM3p_y.setColumns(10);
					panelM3p.add(jTextFieldCameraUCOM3p_y);
				}
			}
			{
				JPanel panelUCX = new JPanel();
				panelCamera.add(panelUCX);
				panelUCX.setLayout(new GridLayout(0, 7, 0, 0));
				{
					jRadioButtonCameraUCX = new JRadioButton("UCX");
					// Starting selection. The getters also fall back to the UCX values when no
					// button is selected.
					jRadioButtonCameraUCX.setSelected(true);
					jRadioButtonCameraUCX.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							updateEnabled();
						}
					});
					panelUCX.add(jRadioButtonCameraUCX);
					buttonGroupCamera.add(jRadioButtonCameraUCX);
				}
				{
					JLabel labelUCX_f = new JLabel("f=");
					labelUCX_f.setHorizontalAlignment(SwingConstants.RIGHT);
					panelUCX.add(labelUCX_f);
				}
				{
					jTextFieldCameraUCX_f = new JTextField();
					jTextFieldCameraUCX_f.setEditable(false);
					jTextFieldCameraUCX_f.setText("100.500");
					jTextFieldCameraUCX_f.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCX_f.setColumns(10);
					panelUCX.add(jTextFieldCameraUCX_f);
				}
				{
					JLabel labelUCX_x = new JLabel("x=");
					labelUCX_x.setHorizontalAlignment(SwingConstants.RIGHT);
					panelUCX.add(labelUCX_x);
				}
				{
					jTextFieldCameraUCX_x = new JTextField();
					jTextFieldCameraUCX_x.setEditable(false);
					jTextFieldCameraUCX_x.setText("103.896");
					jTextFieldCameraUCX_x.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCX_x.setColumns(10);
					panelUCX.add(jTextFieldCameraUCX_x);
				}
				{
					JLabel labelUCX_y = new JLabel("y=");
					labelUCX_y.setHorizontalAlignment(SwingConstants.RIGHT);
					panelUCX.add(labelUCX_y);
				}
				{
					jTextFieldCameraUCX_y = new JTextField();
					jTextFieldCameraUCX_y.setEditable(false);
					jTextFieldCameraUCX_y.setText("67.824");
					jTextFieldCameraUCX_y.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCX_y.setColumns(10);
					panelUCX.add(jTextFieldCameraUCX_y);
				}
			}
			{
				JPanel panelUCO41 = new JPanel();
				panelCamera.add(panelUCO41);
				panelUCO41.setLayout(new GridLayout(0, 7, 0, 0));
				{
					jRadioButtonCameraUCO41 = new JRadioButton("UCO 4.1");
					jRadioButtonCameraUCO41.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							updateEnabled();
						}
					});
					buttonGroupCamera.add(jRadioButtonCameraUCO41);
					panelUCO41.add(jRadioButtonCameraUCO41);
				}
				{
					JLabel labelUCO41_f = new JLabel("f=");
					labelUCO41_f.setHorizontalAlignment(SwingConstants.RIGHT);
					panelUCO41.add(labelUCO41_f);
				}
				{
					jTextFieldCameraUCO41_f = new JTextField();
					jTextFieldCameraUCO41_f.setText("79.600");
					jTextFieldCameraUCO41_f.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCO41_f.setEditable(false);
					jTextFieldCameraUCO41_f.setColumns(10);
					panelUCO41.add(jTextFieldCameraUCO41_f);
				}
				{
					JLabel labelL4Pro_x = new JLabel("x=");
					labelL4Pro_x.setHorizontalAlignment(SwingConstants.RIGHT);
					panelUCO41.add(labelL4Pro_x);
				}
				{
					jTextFieldCameraUCO41_x = new JTextField();
					jTextFieldCameraUCO41_x.setText("77.245");
					jTextFieldCameraUCO41_x.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCO41_x.setEditable(false);
					jTextFieldCameraUCO41_x.setColumns(10);
					panelUCO41.add(jTextFieldCameraUCO41_x);
				}
				{
					JLabel labelUCO41_y = new JLabel("y=");
					labelUCO41_y.setHorizontalAlignment(SwingConstants.RIGHT);
					panelUCO41.add(labelUCO41_y);
				}
				{
					jTextFieldCameraUCO41_y = new JTextField();
					jTextFieldCameraUCO41_y.setText("52.700");
					jTextFieldCameraUCO41_y.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraUCO41_y.setEditable(false);
					jTextFieldCameraUCO41_y.setColumns(10);
					panelUCO41.add(jTextFieldCameraUCO41_y);
				}
			}
			{
				JPanel panelOther1 = new JPanel();
				panelCamera.add(panelOther1);
				panelOther1.setLayout(new GridLayout(0, 7, 0, 0));
				{
					jRadioButtonCameraMisc1 = new JRadioButton("指定1");
					jRadioButtonCameraMisc1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							updateEnabled();
						}
					});
					buttonGroupCamera.add(jRadioButtonCameraMisc1);
					panelOther1.add(jRadioButtonCameraMisc1);
				}
				{
					JLabel labelOther1_f = new JLabel("f=");
					labelOther1_f.setHorizontalAlignment(SwingConstants.RIGHT);
					panelOther1.add(labelOther1_f);
				}
				{
					// Editable, unlike the other cameras' fields, and stored by updateIni; its
					// defaults copy the UCX values.
					jTextFieldCameraMisc1_f = new JTextField();
					jTextFieldCameraMisc1_f.setText("100.500");
					jTextFieldCameraMisc1_f.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraMisc1_f.setColumns(10);
					panelOther1.add(jTextFieldCameraMisc1_f);
				}
				{
					JLabel labelOther1_x = new JLabel("x=");
					labelOther1_x.setHorizontalAlignment(SwingConstants.RIGHT);
					panelOther1.add(labelOther1_x);
				}
				{
					jTextFieldCameraMisc1_x = new JTextField();
					jTextFieldCameraMisc1_x.setText("103.896");
					jTextFieldCameraMisc1_x.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraMisc1_x.setColumns(10);
					panelOther1.add(jTextFieldCameraMisc1_x);
				}
				{
					JLabel labelOther1_y = new JLabel("y=");
					labelOther1_y.setHorizontalAlignment(SwingConstants.RIGHT);
					panelOther1.add(labelOther1_y);
				}
				{
					jTextFieldCameraMisc1_y = new JTextField();
					jTextFieldCameraMisc1_y.setText("67.824");
					jTextFieldCameraMisc1_y.setHorizontalAlignment(SwingConstants.RIGHT);
					jTextFieldCameraMisc1_y.setColumns(10);
					panelOther1.add(jTextFieldCameraMisc1_y);
				}
			}
		}
	}

	/**
	 * constructor
	 */
	public TXTQualityControlTable03Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// Builds every widget first, so the fields exist before the settings are read into them
		// below.
		this();
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Filled before updateIni, which reads the saved selection into this combo box.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Modal, so the caller's setVisible(true) blocks until OK, cancel or closing the window
		// disposes the dialog; the caller can read the getters afterwards.
		setModal(true);
		// With a null file, DialogInit reads its default settings for this menu and class.
		updateIni(true, file);
	}

	/**
	 * 設定を読み込む、設定を適用する
	 */
	void updateIni(boolean read, File file) {
		// One routine both loads and stores. With read true, each widget is filled from the store;
		// with read false, each widget's value is put into the store and then written out. The key
		// list below serves both directions, so a widget added here is both loaded and saved. A
		// null file means DialogInit's default file; otherwise the file's absolute path is used,
		// together with the report from appMediator.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The first three camera buttons are stored under the keys shown here. If a key is
		// changed, values saved under the old key are no longer read back.
		init.updateIni(jRadioButtonCameraDigiCAM_50, "jRadioButtonExtensionTxt", read);
		init.updateIni(jRadioButtonCameraUCOM3p, "jRadioButtonExtensionCsv", read);
		init.updateIni(jRadioButtonCameraUCX, "jRadioButtonExtensionDxf", read);
		init.updateIni(jRadioButtonCameraUCO41, "jRadioButtonCameraUCO41", read);
		init.updateIni(jRadioButtonCameraMisc1, "jRadioButtonCameraMisc", read);
		// Only the 指定1 camera's values are stored; the other cameras' fields are fixed.
		init.updateIni(jTextFieldCameraMisc1_f, "jTextFieldCameraMisc_f", read);
		init.updateIni(jTextFieldCameraMisc1_x, "jTextFieldCameraMisc_x", read);
		init.updateIni(jTextFieldCameraMisc1_y, "jTextFieldCameraMisc_y", read);
		init.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		init.updateIni(jTextFieldReferencePlaneHeight, "jTextFieldReferencePlaneHeight", read);
		init.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", read);
		init.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", read);
		init.updateIni(jTextFieldSaveShp2, "jTextFieldSaveShp2", read);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		init.updateIni(jTextFieldSaveKmlPyramid1, "jTextFieldSaveKmlPyramid1", read);
		// The write happens only after every widget has been put into the store, so the saved file
		// holds the full set.
		if (!read) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Run after a read so the enabled state of the 指定1 fields matches the selection just
			// loaded. A selection changed in code with setSelected fires no ActionEvent, so the
			// button listeners do not run.
			updateEnabled();
		}
	}

	/**
	 * Ties the enabled state of the three 指定1 fields to that button. With any other camera chosen
	 * they are greyed out, but their text is kept and still saved.
	 */
	private void updateEnabled() {
		boolean b = jRadioButtonCameraMisc1.isSelected();
		jTextFieldCameraMisc1_f.setEnabled(b);
		jTextFieldCameraMisc1_x.setEnabled(b);
		jTextFieldCameraMisc1_y.setEnabled(b);
	}

	/**
	 * 前処理
	 */
	void initialize() {
		// Clears the result flag, so a dialog shown again after an earlier OK does not report
		// success if it is then closed through the window.
		isOK = false;
	}

	/**
	 * チェック
	 */
	private boolean checkValid() {
		// Only the input *_MAT.txt path is checked, and the label is passed for the message. On
		// failure, processButtonOk returns before saving or closing.
		if (!SwingUtil.checkString(menuName, "(直接定位成果)*_MAT.txt", jTextFieldOpenTxt)) {
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	double getReferencePlaneHeight() {
		return StringUtil.parseDouble(jTextFieldReferencePlaneHeight.getText());
	}

	/**
	 * True when the DigiCAM-50 button is selected; that button is stored under the key
	 * jRadioButtonExtensionTxt.
	 */
	boolean isExtensionTxt() {
		return jRadioButtonCameraDigiCAM_50.isSelected();
	}

	boolean isExtensionCsv() {
		return jRadioButtonCameraUCOM3p.isSelected();
	}

	boolean isExtensionDxf() {
		return jRadioButtonCameraUCX.isSelected();
	}

	/**
	 * Tests the buttons in panel order and parses the f field of the first selected camera; the
	 * button group allows at most one. Example: with UCO M3p selected, it parses the text 82.000.
	 */
	double getFocalLength() {
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_f.getText());
		} else if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_f.getText());
		} else if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
		} else if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_f.getText());
		} else if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_f.getText());
		}
		// Reached only when no camera button is selected; the UCX focal length is returned after
		// the message is logged.
		ErrorLog.println("TXTQualityControlTable03Dialog::getFocalLength unknown");
		return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
	}

	/**
	 * Same selection order as getFocalLength, but reading the x field; with UCX selected it parses
	 * 103.896.
	 */
	double getFileW() {
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_x.getText());
		} else if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_x.getText());
		} else if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
		} else if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_x.getText());
		} else if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_x.getText());
		}
		ErrorLog.println("TXTQualityControlTable03Dialog::getFileW unknown");
		return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
	}

	/**
	 * Same order again, for the y field; with UCO 4.1 selected it parses 52.700.
	 */
	double getFileH() {
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_y.getText());
		} else if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_y.getText());
		} else if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
		} else if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_y.getText());
		} else if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_y.getText());
		}
		// As in the other two getters, no selection logs a message and falls back to the UCX
		// value, here 67.824.
		ErrorLog.println("TXTQualityControlTable03Dialog::getFileH unknown");
		return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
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

	int getCoordSystemNumber() {
		// Adds one to the zero-based index: index 0 gives 1 and index 8 gives 9. With no
		// selection, getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	String getSaveKmlPyramid1() {
		return jTextFieldSaveKmlPyramid1.getText();
	}

	/**
	 * 画面の位置を指定ダイアログの真ん中にする
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog over the parent frame, then clamps it so its top-left corner stays on
		// screen. Example: a parent at (100, 50) sized 800x600 and a 400x300 dialog give (300,
		// 200), which lies within 0..624 by 0..468 on a 1024x768 screen, so it is kept. Call this
		// only after the dialog has its size, for example after pack; otherwise the size used is
		// zero.
		Dimension dialog = getSize();
		Dimension frame = parent.getSize();
		Dimension screen = getToolkit().getScreenSize();
		Point location = parent.getLocation();
		location.translate((frame.width - dialog.width) / 2, (frame.height - dialog.height) / 2);
		// Clamping to 0 happens last, so a dialog wider or taller than the screen is placed at the
		// left or top edge.
		location.x = Math.max(0, Math.min(location.x, screen.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screen.height - getSize().height));
		setLocation(location.x, location.y);
	}

	/**
	 * OKボタンがクリックされたときの処理
	 */
	private void processButtonOk() {
		// A validation failure returns before anything is saved, leaving the dialog open and isOK
		// unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves the accepted values to the default settings file, so the next dialog built for
		// this menu starts with them.
		updateIni(false, null);
		// Set before dispose, so the flag is already in place when the caller's modal setVisible
		// call returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルがクリックされたときの処理
	 */
	private void processButtonCancel() {
		// Edits made in this session are not written to the default settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存がクリックされたときの処理
	 */
	private void processButtonInitSave() {
		// A null file skips saving. Otherwise every current value goes to the chosen file instead
		// of the default one.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くがクリックされたときの処理
	 */
	private void processButtonInitOpen() {
		// Reading from the chosen file replaces the widget values and reruns updateEnabled; a null
		// file leaves the widgets as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
