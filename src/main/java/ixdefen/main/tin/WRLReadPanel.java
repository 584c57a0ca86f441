package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

//JPanel for WRL(open).
public class WRLReadPanel extends JPanel
{
   //Serial Version UID.
   private static final long serialVersionUID = 1L;

   //Member variable.
   private String title;
   private JFileChooser jFileChooser;
   private AppMediator appMediator;

   //It is a radio button that is coordinates to Rotate.
   private final JRadioButton jRadioButtonCoordRotate = new JRadioButton();

   //It is a radio button that is coordinates to Reverse.
   private final JRadioButton jRadioButtonCoordReverse = new JRadioButton();

   //It is a radio button that is texture of high resolution.
   private final JRadioButton jRadioButtonTextureHigh = new JRadioButton();

   //It is a radio button that is texture of low resolution.
   private final JRadioButton jRadioButtonTextureLow = new JRadioButton();

   //Will it display orthophoto?
   private final JCheckBox jCheckBoxShowTexture = new JCheckBox();

   //Main JPanel.
   private final JPanel jPanelMain = new JPanel();

   //ButtonGroup for coordinates.
   private final ButtonGroup buttonGroupCoord = new ButtonGroup();

   //JPanel for coord.
   private final JPanel jPanelCoord = new JPanel();

   //ButtonGroup for texture.
   private final ButtonGroup buttonGroupTexture = new ButtonGroup();
   /**
    * Third coordinate choice. It shares buttonGroupCoord with Rotate and Reverse.
    */
   private final JRadioButton jRadioButtonCoordMath = new JRadioButton();

   //Radio button(Counter Clockwize).
   private final JRadioButton jRadioButtonRotationCounterClockwize = new JRadioButton();

   //JPanel for rotation.
   private final JPanel jPanelRotation = new JPanel();

   //Radio button(Clockwize).
   private final JRadioButton jRadioButtonRotationClockwize = new JRadioButton();
   /**
    * Holds the two point-order buttons, so only one winding can be selected.
    */
   private final ButtonGroup buttonGroupRotation = new ButtonGroup();

   //JPanel for Offset.
   private final JPanel jPanelOffset = new JPanel();
   /**
    * The label is only display text. The numeric offset comes from getOffsetMeter, so a label and
    * its return value there must be changed together.
    */
   private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton(
         "0.0");
   private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton(
         "-0.01");
   private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton(
         "-0.02");
   private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton(
         "-0.05");
   private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton(
         "-0.1");
   private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton(
         "-0.2");
   private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton(
         "-0.5");
   private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton(
         "-1.0");
   private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton(
         "-2.0");
   private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton(
         "-5.0");

   //ButtonGroup for Offset.
   private final ButtonGroup buttonGroupOffset = new ButtonGroup();

   //SaveInit Button.
   private final JButton jButtonInitSave = new JButton();

   //OpenInit Button.
   private final JButton jButtonInitOpen = new JButton();

   /**
   * Constructor.
   *
   * @param title Title of dialog.
   * @param jFileChooser Jfile chooser.
   * @param appMediator Mediator of the application.
   */
   public WRLReadPanel(String title, JFileChooser jFileChooser,
         AppMediator appMediator)
   {
      //Call super class constructor.
      super();

      //Save member variable.
      this.title = title;
      // Handed to updateIniForOpen on every load and save, so its state is part of the stored
      // preferences.
      this.jFileChooser = jFileChooser;
      // appMediator is only used to get the land report when a preference file is chosen
      // explicitly. The default file is read and saved without it.
      this.appMediator = appMediator;

      //Initialize GUI components.
      try
      {
         // An exception from building the GUI is only printed, so the constructor still goes on to
         // load preferences into whatever components were set up.
         jbInit();
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }

      //Loaded necessary items from a data file.
      updateIni(true, null);
   }

   /**
   * Initialize GUI components.
   */
   private void jbInit() throws Exception
   {
      //Set border.
      setBorder(BorderFactory.createEtchedBorder());

      //Set JRadioButton of coordinates to Rotate.
      jRadioButtonCoordRotate.setSelected(true);
      // This button starts selected, so exactly one of the three coordinate choices is selected
      // from the start.
      jRadioButtonCoordRotate.setText("座標軸回転(x,y,z)⇒(X,Z,Y)");
      jRadioButtonCoordRotate.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            updateEnabled();
         }
      });

      //Set JRadioButton of coordinates to Math.
      jRadioButtonCoordMath.setText("数学座標(x,y,z)⇒(Y,X,Z)");
      jRadioButtonCoordMath.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            updateEnabled();
         }
      });

      //Set border on main JPanel.
      jPanelMain.setBorder(new TitledBorder(null, "VRML(.wrl)",
            TitledBorder.LEADING, TitledBorder.TOP, null, null));

      //Assign ButtonGroup for coordinates.
      buttonGroupCoord.add(jRadioButtonCoordRotate);
      // Rotate, Math and Reverse share one group, so selecting any one clears the other two.
      buttonGroupCoord.add(jRadioButtonCoordMath);

      //Set border of coord.
      jPanelCoord.setBorder(new TitledBorder(null, "座標の対応",
            TitledBorder.LEADING, TitledBorder.TOP, null, null));
      // One column, with a row for each coordinate button.
      jPanelCoord.setLayout(new GridLayout(0, 1, 0, 0));

      //Add on jPanelCoord.
      jPanelCoord.add(jRadioButtonCoordRotate);

      //Set JRadioButton of coordinates to Reverse.
      jRadioButtonCoordReverse.setText("南北符号反転(x,y,z)⇒(Y,Z,-X)");
      jRadioButtonCoordReverse.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            updateEnabled();
         }
      });

      //Set layout.
      this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
      // The coordinate panel goes north, the option rows in the center and the buttons south.
      jPanelMain.setLayout(new BorderLayout(0, 0));

      //Assign ButtonGroup for coordinates.
      buttonGroupCoord.add(jRadioButtonCoordReverse);

      //Add JRadioButton of coordinates to Reverse and Math.
      jPanelCoord.add(jRadioButtonCoordReverse);
      // Math is added after Reverse, so the panel lists Rotate, Reverse, Math even though Math was
      // set up earlier.
      jPanelCoord.add(jRadioButtonCoordMath);

      //Place jPanelCoord at the north.
      jPanelMain.add(jPanelCoord, BorderLayout.NORTH);

      //Put on screen.
      this.add(jPanelMain);

      //Create sub JPanel on main JPanel, and assign oneself at the center.
      JPanel jPanelCenter = new JPanel();
      jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
      // Three rows, filled in the order added: point order, texture, offset.
      jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));

      //Set JRadioButton of Counter Clockwize.
      jRadioButtonRotationCounterClockwize.setText("反時計回り(左回り)");
      // Counter-clockwise is the starting point order.
      jRadioButtonRotationCounterClockwize.setSelected(true);
      jPanelRotation.setBorder(new TitledBorder(null, "点の順序", TitledBorder.LEADING,
            TitledBorder.TOP, null, null));

      //Add jPanelRotation.
      jPanelCenter.add(jPanelRotation);

      //Set JRadioButton of clockwize.
      jRadioButtonRotationClockwize.setText("時計回り(右回り)");
      // Three columns for two buttons leaves the third cell empty, which keeps the columns as wide
      // as the three items in the texture row.
      jPanelRotation.setLayout(new GridLayout(0, 3, 0, 0));

      //Add JRadioButton of Counter Clockwize and Clockwize.
      jPanelRotation.add(jRadioButtonRotationCounterClockwize);
      jPanelRotation.add(jRadioButtonRotationClockwize);

      //Assign ButtonGroup for Clockwize.
      buttonGroupRotation.add(jRadioButtonRotationCounterClockwize);
      buttonGroupRotation.add(jRadioButtonRotationClockwize);

      //Set border of texture.
      JPanel jPanelTexture = new JPanel();
      jPanelTexture.setBorder(new TitledBorder(null, "テクスチャマッピング",
            TitledBorder.LEADING, TitledBorder.TOP, null, null));

      //Add JPanel texture.
      jPanelCenter.add(jPanelTexture);
      // Three columns: the check box, then Low, then High.
      jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));

      //Add JCheckBox of showing orthophoto.
      jPanelTexture.add(jCheckBoxShowTexture);
      // The check box starts checked so the texture choices start enabled. The constructor's final
      // updateIni call re-applies this after preferences are loaded.
      jCheckBoxShowTexture.setSelected(true);
      jCheckBoxShowTexture.setText("オルソ画像表示");

      //Set JRadioButton of texture(Low).
      jRadioButtonTextureLow.setSelected(true);
      // Low is the starting resolution. It joins buttonGroupTexture before High, and only one of
      // the two can be selected.
      jPanelTexture.add(jRadioButtonTextureLow);
      jRadioButtonTextureLow.setText("低解像度");

      //Assign ButtonGroup for texture First.
      buttonGroupTexture.add(jRadioButtonTextureLow);

      //Add JRadioButton of texture(High).
      jPanelTexture.add(jRadioButtonTextureHigh);
      jRadioButtonTextureHigh.setText("高解像度");

      //Assign ButtonGroup for orthophoto Second.
      buttonGroupTexture.add(jRadioButtonTextureHigh);

      //Set border of Offset.
      jPanelOffset.setBorder(new TitledBorder(UIManager
            .getBorder("TitledBorder.border"),
            "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）",
            TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

      //Add jPanelOffset.
      jPanelCenter.add(jPanelOffset);
      // Ten columns put all ten offset buttons on one row. An eleventh button would wrap onto a
      // second row.
      jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));

      //Add JRadioButton of Offset, and add a ButtonGroup of Offset.
      buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
      jPanelOffset.add(jRadioButtonOffsetMinus000000);
      buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
      jPanelOffset.add(jRadioButtonOffsetMinus000010);
      buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
      jPanelOffset.add(jRadioButtonOffsetMinus000020);
      buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
      jPanelOffset.add(jRadioButtonOffsetMinus000050);
      buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
      // -0.1 is the starting choice, matching the default named in the panel's border text.
      jRadioButtonOffsetMinus000100.setSelected(true);
      jPanelOffset.add(jRadioButtonOffsetMinus000100);
      buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
      jPanelOffset.add(jRadioButtonOffsetMinus000200);
      buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
      jPanelOffset.add(jRadioButtonOffsetMinus000500);
      buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
      jPanelOffset.add(jRadioButtonOffsetMinus001000);
      buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
      jPanelOffset.add(jRadioButtonOffsetMinus002000);
      buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
      jPanelOffset.add(jRadioButtonOffsetMinus005000);

      //Add the SouthPanel on main JPanel.
      JPanel jPanelSouth = new JPanel();
      // Holds the save, open and help buttons in that order.
      jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);

      //Add a Help button.
      JButton jButtonHelp = new JButton("ヘルプ");
      jButtonHelp.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            // The help topic is a fixed string, so renaming this class does not change which help
            // is shown.
            DialogHelp.processHelp("WRLReadPanel");
         }
      });

      //Add a SaveDefault button.
      jButtonInitSave.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            // Asks for a file and, if one is chosen, saves every control listed in updateIni to
            // it.
            processInitSave();
         }
      });
      jButtonInitSave.setText("設定を保存");

      //Add a SaveDefault button on JPanel.
      jPanelSouth.add(jButtonInitSave);

      //Add a OpenDefault button.
      jButtonInitOpen.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            // Asks for a file and, if one is chosen, loads the controls from it and refreshes
            // which texture choices are enabled.
            processInitOpen();
         }
      });
      jButtonInitOpen.setText("設定を開く");

      //Add a OpenDefault button.
      jPanelSouth.add(jButtonInitOpen);

      //Add a Help button.
      jPanelSouth.add(jButtonHelp);

      //Add ActionListener an internal class according to Enabled.
      jCheckBoxShowTexture.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            // Enables or disables the resolution choices as soon as the check box changes.
            updateEnabled();
         }
      });
   }

   /**
   * Preference, is set or stored.
   *
   * @param read true is read.
   * @param load Loaded File.
   */
   public void updateIni(boolean read, File load)
   {
      //Local variable.
      DialogInit dialogInit = new DialogInit(title);

      //Is the preference read?
      if (read)
      {
         //Is preference file specified?
         if (load == null)
         {
            //Read default preference.
            dialogInit.readFile();
         }
         else
         {
            //Read specified preference.
            dialogInit.readFile(load.getAbsolutePath(),
                  appMediator.getLandReport());
         }
      }

      //Update for Open.
      dialogInit.updateIniForOpen(jFileChooser, read);

      //Do at an each item.
      dialogInit.updateIni(jRadioButtonCoordRotate, read);
      // With read true these calls run after the preference file is read, and with read false
      // before it is saved, so this one list both restores and stores the controls; a control left
      // off it is neither restored nor saved.
      dialogInit.updateIni(jRadioButtonCoordReverse, read);
      dialogInit.updateIni(jRadioButtonCoordMath, read);
      dialogInit.updateIni(jRadioButtonRotationCounterClockwize, read);
      dialogInit.updateIni(jRadioButtonRotationClockwize, read);
      dialogInit.updateIni(jCheckBoxShowTexture, read);
      dialogInit.updateIni(jRadioButtonTextureHigh, read);
      dialogInit.updateIni(jRadioButtonTextureLow, read);
      // The offset buttons are passed with an explicit name string, and the same string is used
      // for reading and saving. Changing it makes settings stored under the old name no longer
      // apply to that button.
      dialogInit.updateIni(jRadioButtonOffsetMinus000000,
            "jRadioButtonOffsetMinus000000", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus000010,
            "jRadioButtonOffsetMinus000010", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus000020,
            "jRadioButtonOffsetMinus000020", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus000050,
            "jRadioButtonOffsetMinus000050", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus000100,
            "jRadioButtonOffsetMinus000100", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus000200,
            "jRadioButtonOffsetMinus000200", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus000500,
            "jRadioButtonOffsetMinus000500", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus001000,
            "jRadioButtonOffsetMinus001000", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus002000,
            "jRadioButtonOffsetMinus002000", read);
      dialogInit.updateIni(jRadioButtonOffsetMinus005000,
            "jRadioButtonOffsetMinus005000", read);

      //Is the preference saved?
      if (read == false)
      {
         //Is preference file specified?
         if (load == null)
         {
            //Save default preference.
            dialogInit.saveFile();
         }
         else
         {
            //Save specified preference.
            dialogInit.saveFile(load.getAbsolutePath(),
                  appMediator.getLandReport());
         }
      }
      else
      {
         //Call updateEnabled.
         updateEnabled();
      }
   }

   /**
   * Update GUI enabled according to the status of JCheckBox of showing orthophoto.
   */
   private void updateEnabled()
   {
      //Texture resolution is selectable only when orthophoto is shown.
      jRadioButtonTextureHigh.setEnabled(jCheckBoxShowTexture.isSelected());
      // Both resolution choices follow the check box, e.g. unchecking "オルソ画像表示" disables Low and
      // High but keeps whichever one is selected.
      jRadioButtonTextureLow.setEnabled(jCheckBoxShowTexture.isSelected());
   }

   /**
   * Common method of initialization.
   */
   public void initialize()
   {
      //Does nothing.
   }

   /**
   * Common method for validity check.
   *
   * @return Is it valid?
   */
   public boolean checkValid()
   {
      //Always valid.
      return true;
   }

   /**
    * Is coord rotated?
    *
    * @return Is coord rotated?
    */
   public boolean isCoordRotate()
   {
      //Return Is coord rotated?
      return jRadioButtonCoordRotate.isSelected();
   }

   /**
    * Is coord reversed from south and north?
    *
    * @return Is coord reversed from south and north?
    */
   public boolean isCoordReverse()
   {
      //Return Is coord reversed from south and north?
      return jRadioButtonCoordReverse.isSelected();
   }

   /**
    * Is rotation is counter clockwize?
    *
    * @return Is rotation is counter clockwize?
    */
   public boolean isRotationCounterClockwize()
   {
      //Return is rotation is counter clockwize?
      return jRadioButtonRotationCounterClockwize.isSelected();
   }

   /**
    * Is rotation is clockwize?
    *
    * @return Is rotation is clockwize?
    */
   public boolean isRotationClockwize()
   {
      //Return is rotation is clockwize?
      return jRadioButtonRotationClockwize.isSelected();
   }

   /**
    * Does show texture?
    *
    * @return Does show texture?
    */
   public boolean isShowTexture()
   {
      //Return does show texture?
      return jCheckBoxShowTexture.isSelected();
   }

   /**
    * Is high-resolution texture selected?
    *
    * @return Is high-resolution texture selected?
    */
   public boolean isTextureHigh()
   {
      //Return is high-resolution texture selected?
      return jRadioButtonTextureHigh.isSelected();
   }

   /**
    * Is low-resolution texture selected?
    *
    * @return Is low-resolution texture selected?
    */
   public boolean isTextureLow()
   {
      //Return is low-resolution texture selected?
      return jRadioButtonTextureLow.isSelected();
   }

   /**
    * Obtains Offset by meter.
    *
    * @return Offset in meters of the selected JRadioButton.
    */
   public double getOffsetMeter()
   {
      //Obtain JRadioButton.
      if (jRadioButtonOffsetMinus000000.isSelected())
      {
         // Buttons are tested in the same order as their labels, and each value must match its
         // button's text. All ten share buttonGroupOffset, so at most one is selected. If none is,
         // the error is logged and 0.0 is returned.
         return 0.0;
      }
      else if (jRadioButtonOffsetMinus000010.isSelected())
      {
         return -0.01;
      }
      else if (jRadioButtonOffsetMinus000020.isSelected())
      {
         return -0.02;
      }
      else if (jRadioButtonOffsetMinus000050.isSelected())
      {
         return -0.05;
      }
      else if (jRadioButtonOffsetMinus000100.isSelected())
      {
         return -0.1;
      }
      else if (jRadioButtonOffsetMinus000200.isSelected())
      {
         return -0.2;
      }
      else if (jRadioButtonOffsetMinus000500.isSelected())
      {
         return -0.5;
      }
      else if (jRadioButtonOffsetMinus001000.isSelected())
      {
         return -1.0;
      }
      else if (jRadioButtonOffsetMinus002000.isSelected())
      {
         return -2.0;
      }
      else if (jRadioButtonOffsetMinus005000.isSelected())
      {
         return -5.0;
      }
      else
      {
         //Error.
         ErrorLog.println("WRLReadPanel::getOffsetMeter unknown");
      }

      //Return.
      return 0.0;
   }

   /**
   * SaveDefault button(Dialog specified file).
   */
   private void processInitSave()
   {
      //Local variable.
      File file = DialogInit.getFileSave(title, this);

      //Is file chosen?
      if (file != null)
      {
         //Save it in file.
         updateIni(false, file);
      }
   }

   /**
   * OpenDefault button(Dialog specified file).
   */
   private void processInitOpen()
   {
      //Local variable.
      File file = DialogInit.getFileOpen(title, this);

      //Is file chosen?
      if (file != null)
      {
         //Load from file.
         updateIni(true, file);
      }
   }
}
