/*
 * Builds a Swing form that chooses how checklist items are drawn: as point, circle, square
 * polyline or text entities, each size field tied to its checkbox. It also chooses which contents
 * to include (checklist and confirm-list points and polylines) and a skip-OK option. Settings go
 * through DialogInit: updateIni(true, …) loads values into the controls and then refreshes which
 * fields are enabled, while updateIni(false, …) writes the controls out and saves. Callers call
 * initialize to enable content boxes, checkValid to validate sizes, then the getters. Unselected
 * shapes report 0.0 and disabled content boxes report false.
 */
package ixdefen.file.dxf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * チェックリストの図形パネル
 *
 */
public class DXFCheckedPanel extends JPanel
{

  
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;


  //
  // インスタンス変数
  //

  private String title; // メッセージ用のタイトル

  /**
   * Passed to DialogInit when reading or saving a named file and to updateIniForSave; stays null
   * with the default constructor.
   */
  private Reportable reportable;
  /**
   * Set only by the five-argument constructor and handed to updateIniForSave; null in the other
   * constructors.
   */
  private JFileChooser jFileChooser;
  /**
   * Passed with title to the DialogInit constructor; only the five-argument constructor sets it.
   */
  private String classNameAction;

  /**
   * The three size fields start disabled and are enabled only while their matching shape checkbox
   * is selected (see updateEnabled).
   */
  private final JTextField jTextFieldRadius = new JTextField();
  private final JTextField jTextFieldRectSize = new JTextField();
  private final JTextField jTextFieldTextHeight = new JTextField();
  private final JCheckBox jCheckBoxPoint = new JCheckBox();
  private final JCheckBox jCheckBoxCircle = new JCheckBox();
  private final JCheckBox jCheckBoxText = new JCheckBox();
  /**
   * The four content boxes below are reported by their getters only while enabled, so initialize
   * decides which of them can count.
   */
  private final JCheckBox jCheckBoxCheckedPoint = new JCheckBox();
  private final JCheckBox jCheckBoxCheckedPolyline = new JCheckBox();
  private final JCheckBox jCheckBoxConfirmPoint = new JCheckBox();
  private final JCheckBox jCheckBoxConfirmPolyline = new JCheckBox();
  private final JPanel jPanelPoint = new JPanel();
  private final JLabel jLabelRadius = new JLabel();
  private final JPanel jPanelRadius = new JPanel();
  private final BorderLayout borderLayout1 = new BorderLayout();
  private final JPanel jPanelMain = new JPanel();
  private final JPanel jPanelContent = new JPanel();
  private final GridLayout gridLayout1 = new GridLayout();
  private final JLabel jLabelTextHeight = new JLabel();
  private final JPanel jPanelTextHeight = new JPanel();
  private final BorderLayout borderLayout2 = new BorderLayout();
  private final JPanel jPanelOption = new JPanel();
  /**
   * Reported by isSkipOK only while enabled, like the content boxes.
   */
  private final JCheckBox jCheckBoxSkipOK = new JCheckBox();
  private final GridLayout gridLayout2 = new GridLayout();
  private final JCheckBox jCheckBoxRectangle = new JCheckBox();
  private final JLabel jLabelRectSize = new JLabel();
  private final JPanel jPanelRectSize = new JPanel();
  private final BorderLayout borderLayout3 = new BorderLayout();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelButton = new JPanel();


  //
  // コンストラクタ
  //

  /**
   * デフォルトコンストラクタ．
   */
  public DXFCheckedPanel()
  {
    // If building the controls throws, the trace is printed and construction goes on to load
    // settings.
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // Reads the default settings file, since no file is given, overwriting the defaults set in
    // jbInit, then syncs the enabled fields.
    updateIni(true, null);
  }

  public DXFCheckedPanel(
    String title,
    Reportable reportable)
  {
    // title and reportable must be assigned before the updateIni call below, which builds its
    // DialogInit from them.
    this.title = title;

    this.reportable = reportable;

    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    updateIni(true, null);
  }

  public DXFCheckedPanel(
    String title,
    String classNameAction,
    File file,
    JFileChooser jFileChooser,
    Reportable reportable)
  {
    this.title = title;

    this.classNameAction = classNameAction;

    this.jFileChooser = jFileChooser;

    this.reportable = reportable;

    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // A non-null file is read by its absolute path; with null the default settings file is read
    // instead.
    updateIni(true, file);
  }


  //
  // パネル作成関係のメソッド
  //


  /**
   * パネルを作成する。
   */
  private void jbInit() throws Exception
  {
    // The outer panel and the main panel each get an etched border.
    setBorder(BorderFactory.createEtchedBorder());
    jPanelMain.setBorder(BorderFactory.createEtchedBorder());

    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jButtonInitSave_actionPerformed(e);
        }
      });

    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jButtonInitOpen_actionPerformed(e);
        }
      });

    // The outer FlowLayout centres the main panel at its preferred size.
    setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    jPanelMain.setLayout(new BorderLayout(0, 0));
    jPanelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

    jPanelButton.add(jButtonInitSave);
    jPanelButton.add(jButtonInitOpen);
    // The buttons sit at the bottom of the main panel; the settings content goes in its centre.
    jPanelMain.add(jPanelButton, BorderLayout.SOUTH);

    // ヘルプ
    JButton jButtonHelp = new JButton("ヘルプ");
    jButtonHelp.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              // Opens the help registered under this class's name.
              DialogHelp.processHelp("DXFCheckedPanel");
            }
          });
    jPanelButton.add(jButtonHelp);

    add(jPanelMain);

    //
    // メインパネルのコンテントを作成する。

    JPanel jPanelParent = new JPanel();
    // Added without a constraint, so BorderLayout puts it in the centre of jPanelMain.
    jPanelMain.add(jPanelParent);

    jPanelParent.setLayout(new BorderLayout(0, 0));
    // Inside jPanelParent the layout is: content boxes north, shape choices centre, options south.
    jPanelParent.add(jPanelOption, BorderLayout.SOUTH);

    //
    // オプション部分の設定

    jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelOption.setLayout(gridLayout2);
    jCheckBoxSkipOK.setText("OK項目は出力しない");

    // A single-column grid holding the one skip-OK checkbox.
    gridLayout2.setColumns(1);
    jPanelOption.add(jCheckBoxSkipOK, null);

    //
    // 点の形状

    jPanelParent.add(jPanelPoint, BorderLayout.CENTER);
    jPanelPoint.setBorder(new TitledBorder(null, "点の形状", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    // Disabled to match the unselected circle checkbox; updateEnabled keeps them in step later.
    jLabelRadius.setEnabled(false);
    jLabelRadius.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabelRadius.setText("半径(m)");
    // Point entities are the only shape selected by default.
    jCheckBoxPoint.setSelected(true);
    jCheckBoxPoint.setText("ポイントエンティティ");
    jCheckBoxPoint.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jCheckBoxPoint_actionPerformed(e);
        }
      });

    jCheckBoxCircle.setText("円エンティティ");
    jCheckBoxCircle.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jCheckBoxCircle_actionPerformed(e);
        }
      });

    jPanelRadius.setBorder(BorderFactory.createEtchedBorder());
    jPanelRadius.setLayout(borderLayout1);
    jTextFieldRadius.setEnabled(false);
    // Default values here (radius 0.5, text height 1.0, square size 5.0) hold only until saved
    // settings are loaded over them.
    jTextFieldRadius.setText("0.5");
    jTextFieldRadius.setHorizontalAlignment(SwingConstants.RIGHT);

    jCheckBoxText.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jCheckBoxText_actionPerformed(e);
        }
      });
    jCheckBoxText.setText("テキストエンティティ");
    jLabelTextHeight.setText("文字高(m)");
    jLabelTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabelTextHeight.setEnabled(false);
    jTextFieldTextHeight.setText("1.0");
    jTextFieldTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldTextHeight.setEnabled(false);
    jPanelTextHeight.setLayout(borderLayout2);
    jPanelTextHeight.setBorder(BorderFactory.createEtchedBorder());
    jCheckBoxRectangle.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          jCheckBoxRectangle_actionPerformed(e);
        }
      });
    jCheckBoxRectangle.setText("ポリラインエンティティ(正方形)");
    jLabelRectSize.setText("幅・高さ(m)");
    jLabelRectSize.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabelRectSize.setEnabled(false);
    jTextFieldRectSize.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldRectSize.setText("5.0");
    jTextFieldRectSize.setEnabled(false);
    jPanelRectSize.setLayout(borderLayout3);
    jPanelRectSize.setBorder(BorderFactory.createEtchedBorder());
    jPanelRadius.add(jLabelRadius, BorderLayout.WEST);
    jPanelRadius.add(jTextFieldRadius, BorderLayout.CENTER);
    jPanelRectSize.add(jLabelRectSize, BorderLayout.WEST);
    jPanelRectSize.add(jTextFieldRectSize, BorderLayout.CENTER);
    jPanelTextHeight.add(jLabelTextHeight, BorderLayout.WEST);
    jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
    // Four rows of two: each shape checkbox sits beside its size panel; the point row gets an
    // empty label as filler because points have no size.
    jPanelPoint.setLayout(new GridLayout(4, 2, 0, 0));
    jPanelPoint.add(jCheckBoxPoint);
    JLabel jLabel = new JLabel("");
    jPanelPoint.add(jLabel);
    jPanelPoint.add(jCheckBoxCircle);
    jPanelPoint.add(jPanelRadius);
    jPanelPoint.add(jCheckBoxRectangle);
    jPanelPoint.add(jPanelRectSize);
    jPanelPoint.add(jCheckBoxText);
    jPanelPoint.add(jPanelTextHeight);

    //
    // チェックボックス

    jCheckBoxCheckedPolyline.setText("チェックリストのポリライン");
    // Checklist polyline and confirm-list point start unselected; only checklist point is selected
    // by default.
    jCheckBoxConfirmPoint.setText("確認リストの点");

    //
    // その他のアイテム

    jPanelContent.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelParent.add(jPanelContent, BorderLayout.NORTH);
    jPanelContent.setLayout(gridLayout1);

    jCheckBoxCheckedPoint.setSelected(true);
    jCheckBoxCheckedPoint.setText("チェックリストの点");
    jCheckBoxConfirmPolyline.setText("確認リストのポリライン");
    gridLayout1.setColumns(1);
    // Four rows, one per content checkbox, added in the order below.
    gridLayout1.setRows(4);
    jPanelContent.add(jCheckBoxCheckedPoint, null);
    jPanelContent.add(jCheckBoxCheckedPolyline, null);
    jPanelContent.add(jCheckBoxConfirmPoint, null);
    jPanelContent.add(jCheckBoxConfirmPolyline, null);
  }

  /**
   * Replaces title and reportable without reloading settings, so later saves, checks and dialogs
   * use the new values.
   */
  public void initailizeAfterNew(
    String title,
    Reportable reportable)
  {
    this.title = title;

    this.reportable = reportable;
  }

  /**
   * 設定用INIファイルを更新する。 <p>
   * @param updateIni 読み込むかどうか
   * @param f 対象ファイル
   */
  public void updateIni(
    boolean updateIni,
    File f)
  {
    //
    // 初期設定情報の作成

    DialogInit dialogInit = new DialogInit(
      this.title, this.classNameAction);

    //
    // ファイルから読み込むかどうか

    if(updateIni){
      // Reading happens before any control is touched, so the loaded values are in dialogInit when
      // the per-control calls apply them.
      if(f == null)
      {
        dialogInit.readFile();
      }
      else
      {
        dialogInit.readFile(f.getAbsolutePath(), this.reportable);
      }
    }

    //
    // 設定ファイル関連の呼び出し

    dialogInit.updateIniForSave(this.jFileChooser, updateIni, this.reportable);

    // Each control is passed with the same direction flag; text fields also pass their label text.
    // This sequence matches the DialogInit overload below, so keep both lists in step when adding
    // a control.
    dialogInit.updateIni(jCheckBoxPoint, updateIni);
    dialogInit.updateIni(jCheckBoxCircle, updateIni);
    dialogInit.updateIni(jCheckBoxRectangle, updateIni);
    dialogInit.updateIni(jCheckBoxText, updateIni);
    dialogInit.updateIni(jTextFieldRadius, jLabelRadius.getText(), updateIni);
    dialogInit.updateIni(jTextFieldRectSize, jLabelRectSize.getText(), updateIni);
    dialogInit.updateIni(jTextFieldTextHeight, jLabelTextHeight.getText(), updateIni);

    dialogInit.updateIni(jCheckBoxCheckedPoint, updateIni);
    dialogInit.updateIni(jCheckBoxCheckedPolyline, updateIni);
    dialogInit.updateIni(jCheckBoxConfirmPoint, updateIni);
    dialogInit.updateIni(jCheckBoxConfirmPolyline, updateIni);

    dialogInit.updateIni(jCheckBoxSkipOK, updateIni);

    // Saving must come after every control has been written into dialogInit, otherwise the file
    // would miss values.
    if(!updateIni)
    {
      if(f == null)
      {
        dialogInit.saveFile();
      }
      else
      {
        dialogInit.saveFile(f.getAbsolutePath(), this.reportable);
      }
    }
    else
    {
      // After loading, field enablement is refreshed so each size field matches its loaded
      // checkbox state.
      updateEnabled();
    }
  }

  /**
   * 設定用DialogInitを用いて設定用INIファイルを更新する。 <p>
   * @param dialogInit 設定ファイルをまとめて開いているオブジェクト
   * @param updateIni 読み込むかどうか
   */
  public void updateIni(DialogInit dialogInit, boolean updateIni)
  {
    //
    // 設定ファイル関連の呼び出し

    dialogInit.updateIni(jCheckBoxPoint, updateIni);
    // Lets a caller share one DialogInit across panels. No file is read or saved here and
    // updateEnabled is not called, so the caller handles file access and any enablement refresh.
    dialogInit.updateIni(jCheckBoxCircle, updateIni);
    dialogInit.updateIni(jCheckBoxRectangle, updateIni);
    dialogInit.updateIni(jCheckBoxText, updateIni);
    dialogInit.updateIni(jTextFieldRadius, jLabelRadius.getText(), updateIni);
    dialogInit.updateIni(jTextFieldRectSize, jLabelRectSize.getText(), updateIni);
    dialogInit.updateIni(jTextFieldTextHeight, jLabelTextHeight.getText(), updateIni);

    dialogInit.updateIni(jCheckBoxCheckedPoint, updateIni);
    dialogInit.updateIni(jCheckBoxCheckedPolyline, updateIni);
    dialogInit.updateIni(jCheckBoxConfirmPoint, updateIni);
    dialogInit.updateIni(jCheckBoxConfirmPolyline, updateIni);

    dialogInit.updateIni(jCheckBoxSkipOK, updateIni);
  }

  private void updateEnabled()
  {
    // Only the circle, rectangle and text boxes control a field; the point box has none.
    jLabelRadius.setEnabled(jCheckBoxCircle.isSelected());
    jTextFieldRadius.setEnabled(jCheckBoxCircle.isSelected());

    jLabelRectSize.setEnabled(jCheckBoxRectangle.isSelected());
    jTextFieldRectSize.setEnabled(jCheckBoxRectangle.isSelected());

    jLabelTextHeight.setEnabled(jCheckBoxText.isSelected());
    jTextFieldTextHeight.setEnabled(jCheckBoxText.isSelected());
  }

  /**
   * 表示項目を設定する。
   */
  public void initialize(
    boolean isCheckedPointEnable,
    boolean isCheckedPolylineEnable,
    boolean isConfirmPointEnable,
    boolean isConfirmPolylineEnable,
    boolean isSkipOKEnable)
  {
    // Sets only enablement, never selection; a box disabled here makes its getter return false
    // even if it is ticked.
    jCheckBoxCheckedPoint.setEnabled(isCheckedPointEnable);
    jCheckBoxCheckedPolyline.setEnabled(isCheckedPolylineEnable);

    jCheckBoxConfirmPoint.setEnabled(isConfirmPointEnable);
    jCheckBoxConfirmPolyline.setEnabled(isConfirmPolylineEnable);

    jCheckBoxSkipOK.setEnabled(isSkipOKEnable);
  }

  /**
   * 入力内容のチェック
   * @return 正常ならばtrue
   */
  public boolean checkValid()
  {
    // Only sizes of selected shapes are checked, and checking stops at the first failure. For
    // example, with circle unticked a radius of "abc" still passes; ticked, it returns false.
    if(jCheckBoxCircle.isSelected() &&
       !SwingUtil.checkPositiveDouble(this.title, this.jLabelRadius.getText(), this.jTextFieldRadius))
    {
      return false;
    }

    if(jCheckBoxRectangle.isSelected() &&
       !SwingUtil.checkPositiveDouble(this.title, this.jLabelRectSize.getText(), this.jTextFieldRectSize))
    {
      return false;
    }

    if(jCheckBoxText.isSelected() &&
       !SwingUtil.checkPositiveDouble(this.title, this.jLabelTextHeight.getText(), this.jTextFieldTextHeight))
    {
      return false;
    }

    return true;
  }

  /**
   * 半径を取得する。
   * @return 半径
   */
  public double getRadius()
  {
    // 0.0 stands for "no circle". The text is parsed without validation here, so callers run
    // checkValid first.
    if(this.jCheckBoxCircle.isSelected())
    {
      return StringUtil.parseDouble(this.jTextFieldRadius.getText());
    }
    else
    {
      return 0.0;
    }
  }

  /**
   * 四角形の長さを取得する。
   * @return 四角の長さ
   */
  public double getRectSize()
  {
    // Like getRadius: 0.0 when the square polyline is not selected.
    if(this.jCheckBoxRectangle.isSelected())
    {
      return StringUtil.parseDouble(this.jTextFieldRectSize.getText());
    }
    else
    {
      return 0.0;
    }
  }

  /**
   * 文字高を取得する。
   * @return 文字高
   */
  public double getTextHeight()
  {
    // Like getRadius: 0.0 when text entities are not selected.
    if(this.jCheckBoxText.isSelected())
    {
      return StringUtil.parseDouble(this.jTextFieldTextHeight.getText());
    }
    else
    {
      return 0.0;
    }
  }

  /**
   * 点エンティティかどうか
   * @return 点エンティティならtrue
   */
  public boolean isPoint()
  {
    // Not gated by enablement, unlike the content getters below.
    return this.jCheckBoxPoint.isSelected();
  }

  /**
   * 円エンティティかどうか
   * @return 円エンティティならtrue
   */
  public boolean isCircle()
  {
    return this.jCheckBoxCircle.isSelected();
  }

  /**
   * ポリラインエンティティかどうか
   * @return ポリラインエンティティならtrue
   */
  public boolean isRectangle()
  {
    return this.jCheckBoxRectangle.isSelected();
  }

  /**
   * テキストエンティティかどうか
   * @return テキストエンティティならtrue
   */
  public boolean isText()
  {
    return this.jCheckBoxText.isSelected();
  }

  /**
   * チェックリストの点を含むかどうか
   * @return チェックリストの点を含むならtrue
   */
  public boolean isCheckedPoint()
  {
    // For example, ticked but disabled through initialize(false, …) gives false.
    if(this.jCheckBoxCheckedPoint.isEnabled())
    {
      return this.jCheckBoxCheckedPoint.isSelected();
    }
    else
    {
      return false;
    }
  }

  /**
   * チェックリストのポリラインを含むかどうか
   * @return チェックリストのポリラインを含むならtrue
   */
  public boolean isCheckedPolyline()
  {
    // Same enabled-then-selected rule as isCheckedPoint.
    if(this.jCheckBoxCheckedPolyline.isEnabled())
    {
      return this.jCheckBoxCheckedPolyline.isSelected();
    }
    else
    {
      return false;
    }
  }

  /**
   * 確認リストの点を含むかどうか
   * @return 確認リストの点を含むならtrue
   */
  public boolean isConfirmPoint()
  {
    // Same enabled-then-selected rule as isCheckedPoint.
    if(this.jCheckBoxConfirmPoint.isEnabled())
    {
      return this.jCheckBoxConfirmPoint.isSelected();
    }
    else
    {
      return false;
    }
  }

  /**
   * 確認リストのポリラインを含むかどうか
   * @return 確認リストのポリラインを含むならtrue
   */
  public boolean isConfirmPolyline()
  {
    // Same enabled-then-selected rule as isCheckedPoint.
    if(this.jCheckBoxConfirmPolyline.isEnabled())
    {
      return this.jCheckBoxConfirmPolyline.isSelected();
    }
    else
    {
      return false;
    }
  }

  /**
   * OKが含まれる項目をスキップするかどうか
   * @return OKが含まれる項目をスキップするならtrue
   */
  public boolean isSkipOK()
  {
    // Disabled through initialize's last flag means false whatever the tick.
    if(this.jCheckBoxSkipOK.isEnabled())
    {
      return this.jCheckBoxSkipOK.isSelected();
    }
    else
    {
      return false;
    }
  }

  /**
   * All four shape handlers just call updateEnabled, so the size fields track the checkboxes as
   * the user clicks.
   */
  private void jCheckBoxPoint_actionPerformed(ActionEvent e)
  {
    updateEnabled();
  }

  private void jCheckBoxCircle_actionPerformed(ActionEvent e)
  {
    updateEnabled();
  }

  private void jCheckBoxText_actionPerformed(ActionEvent e)
  {
    updateEnabled();
  }

  private void jCheckBoxRectangle_actionPerformed(ActionEvent e)
  {
    updateEnabled();
  }

  private void jButtonInitSave_actionPerformed(ActionEvent e)
  {
    // A null result means no file was chosen, and nothing is saved.
    File f = DialogInit.getFileSave(this.title, this);

    if(f != null)
    {
      // Writes every control into a new DialogInit, then saves it to the chosen path.
      updateIni(false, f);
    }
  }

  private void jButtonInitOpen_actionPerformed(ActionEvent e)
  {
    File f = DialogInit.getFileOpen(this.title, this);

    if(f != null)
    {
      // Loads the chosen file into the controls and refreshes enablement, replacing current
      // values.
      updateIni(true, f);
    }
  }
}
