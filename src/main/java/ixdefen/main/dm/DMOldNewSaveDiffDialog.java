/*
 * A modal dialog that gathers the settings for comparing old and new DM data: input and output
 * folders for each side, whether the currently open file is the new DM, and comparison and output
 * options. The constructor builds the controls and loads the last saved settings. OK runs
 * checkValid, saves the settings to the default store and sets isOK before disposing. The caller
 * shows the dialog, then reads isOK and the getters, and calls initialize before showing it again.
 * Enabled states of the new-input field and the polygon checkbox are kept in step with the other
 * controls by updateEnabled.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class DMOldNewSaveDiffDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by processOk after validation has passed; cancel, the window close box and
	 * initialize all leave or reset it false.
	 */
	private boolean isOK = false;
	/**
	 * Gives the folder choosers their parent frame, supplies the report passed when settings go to
	 * an explicit file, and shows the duplicate-folder warning.
	 */
	private AppMediator appMediator = null;
	private final JTextField jTextFieldInputDmOld = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonInputDmOld = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelInputDmOld = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JTextField jTextFieldOutputDmNew = new JTextField();
	private final JPanel jPanelOutputDmNew = new JPanel();
	private final JButton jButtonOutputDmNew = new JButton();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonInputDmNew = new JButton();
	private final JPanel jPanelInputDmNew = new JPanel();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JTextField jTextFieldInputDmNew = new JTextField();
	private final JCheckBox jCheckBoxNewIsOpened = new JCheckBox();
	private final JButton jButtonOutputDmOld = new JButton();
	private final JPanel jPanelOutputDmOld = new JPanel();
	private final JTextField jTextFieldOutputDmOld = new JTextField();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JPanel jPanelPolyline = new JPanel();
	private final JRadioButton jRadioButtonPolylineDiff = new JRadioButton();
	private final JRadioButton jRadioButtonPolylineAll = new JRadioButton();
	private final ButtonGroup buttonGroupPolyline = new ButtonGroup();
	private final JCheckBox jCheckBoxDiffFigure = new JCheckBox();
	private final JPanel jPanelTypeE1E2 = new JPanel();
	private final JRadioButton jRadioButtonTypeE1E2Each = new JRadioButton();
	private final JRadioButton jRadioButtonTypeE1E2Both = new JRadioButton();
	private final ButtonGroup buttonGroupTypeE1E2 = new ButtonGroup();
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxDiffHidden = new JCheckBox();
	private final JCheckBox jCheckBoxDiffAttribute = new JCheckBox();
	private final JCheckBox jCheckBoxToPolygon = new JCheckBox("面(E1)を面(E1)として出力する");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCnter = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	
	/**
	 * Builds the layout, then loads the saved settings, then sets enabled states; any exception
	 * from jbInit is printed and construction continues.
	 */
	DMOldNewSaveDiffDialog(String title, AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Reads the default settings store named after this title; the title is set above so the
    	// saved values are found under the right name.
    	updateIni(true, null);
		this.updateEnabled();
	}
	private void jbInit() throws Exception {
		// Dispose on close leaves isOK false, so closing the window acts like cancel.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.getContentPane().setLayout(borderLayout2);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}});
	
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMOldNewSaveDiffDialog");
			}});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCnter, BorderLayout.CENTER);
		jPanelCnter.setLayout(new BorderLayout(0,0));
		jPanelCnter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0,0));
		jPanelCenterCenter.add(jPanelTypeE1E2, BorderLayout.NORTH);
		jPanelTypeE1E2.setBorder(new TitledBorder(null, "面(E1)と線(E2)の区別", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonTypeE1E2Each.setSelected(true);
		jRadioButtonTypeE1E2Each.setText("面(E1)と線(E2)を区別する");
		jRadioButtonTypeE1E2Both.setText("面(E1)と線(E2)を区別しない");
		buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Each);
		buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Both);
		jPanelTypeE1E2.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelTypeE1E2.add(jRadioButtonTypeE1E2Each);
		jPanelTypeE1E2.add(jRadioButtonTypeE1E2Both);
		jCheckBoxDiffFigure.setText("図形区分が異なる場合も対象");
		jPanelCenterCenter.add(jPanelOption);
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxDiffHidden.setText("間断区分が異なる場合も対象");
		jCheckBoxDiffAttribute.setText("属性数値が異なる場合も対象");
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxDiffFigure);
		jPanelOption.add(jCheckBoxDiffHidden);
		jPanelOption.add(jCheckBoxDiffAttribute);
		jPanelCenterCenter.add(jPanelPolyline, BorderLayout.SOUTH);
		jPanelPolyline.setBorder(new TitledBorder(null, "面(E1)と線(E2)の点列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Both polyline radio buttons need this listener: selecting one clears the other without
		// firing an action on it, so each must refresh the polygon checkbox's enabled state
		// itself.
		jRadioButtonPolylineDiff.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		jPanelPolyline.setLayout(new GridLayout(0, 1, 0, 0));
		jRadioButtonPolylineDiff.setSelected(true);
		jRadioButtonPolylineDiff.setText("異なる部分のみ出力");
		buttonGroupPolyline.add(jRadioButtonPolylineDiff);
		jPanelPolyline.add(jRadioButtonPolylineDiff);
		jRadioButtonPolylineAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		jPanelPolyline.add(jCheckBoxToPolygon);
		jRadioButtonPolylineAll.setText("すべての点列を出力");
		buttonGroupPolyline.add(jRadioButtonPolylineAll);
		jPanelPolyline.add(jRadioButtonPolylineAll);
		jPanelCnter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// Four rows: spacer, new output folder, spacer, old output folder.
		jPanelCenterSouth.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jPanelOutputDmNew);
		jPanelOutputDmNew.setBorder(new TitledBorder(null, "新DMデータファイルの出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOutputDmNew.setLayout(borderLayout4);
		jButtonOutputDmNew.setText("選択...");
		jButtonOutputDmNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldOutputDmNew, appMediator.getLandFrame());
			}});
		jTextFieldOutputDmNew.setHorizontalAlignment(JTextField.LEFT);
		jPanelOutputDmNew.add(jTextFieldOutputDmNew, BorderLayout.CENTER);
		jPanelOutputDmNew.add(jButtonOutputDmNew, BorderLayout.EAST);
		jPanelCenterSouth.add(jLabelSpace2);
		jButtonOutputDmOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldOutputDmOld, appMediator.getLandFrame());
			}});
		jButtonOutputDmOld.setText("選択...");
		jPanelCenterSouth.add(jPanelOutputDmOld);
		jPanelOutputDmOld.setBorder(new TitledBorder(null, "旧DMデータファイルの出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOutputDmOld.setLayout(borderLayout5);
		jTextFieldOutputDmOld.setHorizontalAlignment(JTextField.LEFT);
		jPanelOutputDmOld.add(jTextFieldOutputDmOld, BorderLayout.CENTER);
		jPanelOutputDmOld.add(jButtonOutputDmOld, BorderLayout.EAST);
		jPanelCnter.add(jPanelCenterNorth, BorderLayout.NORTH);
		// The checkbox, new input folder, spacer and old input folder fill the first four of these
		// five rows.
		jPanelCenterNorth.setLayout(new GridLayout(5, 0, 0, 0));
		jPanelCenterNorth.add(jCheckBoxNewIsOpened);
		jCheckBoxNewIsOpened.setText("開いているファイルが新DM");
		jButtonInputDmNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldInputDmNew, appMediator.getLandFrame());
			}});
		jButtonInputDmNew.setText("選択...");
		jPanelCenterNorth.add(jPanelInputDmNew);
		jPanelInputDmNew.setBorder(new TitledBorder(null, "新DMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelInputDmNew.setLayout(borderLayout7);
		jTextFieldInputDmNew.setHorizontalAlignment(JTextField.LEFT);
		jPanelInputDmNew.add(jTextFieldInputDmNew, BorderLayout.CENTER);
		jPanelInputDmNew.add(jButtonInputDmNew, BorderLayout.EAST);
		jPanelCenterNorth.add(jLabelSpace0);
		jButtonInputDmOld.setText("選択...");
		jButtonInputDmOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldInputDmOld, appMediator.getLandFrame());
			}});
		jPanelCenterNorth.add(jPanelInputDmOld);
		jPanelInputDmOld.setBorder(new TitledBorder(null, "旧DMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelInputDmOld.setLayout(borderLayout3);
		jTextFieldInputDmOld.setHorizontalAlignment(JTextField.LEFT);
		jPanelInputDmOld.add(jTextFieldInputDmOld, BorderLayout.CENTER);
		jPanelInputDmOld.add(jButtonInputDmOld, BorderLayout.EAST);
		// Toggling this checkbox turns the new-input folder field and its button off or on through
		// updateEnabled.
		jCheckBoxNewIsOpened.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}});
		}
	
	/**
	 * Moves every control's value between the dialog and a settings store named after the title
	 * plus "North". When read is true, the file is loaded first and the values then flow into the
	 * controls. When false, the values flow out of the controls and are saved afterwards. A null
	 * file means the default store, and a non-null file means a user-chosen path. Both the key
	 * strings and the order of reading or saving around the transfer must stay as they are, or
	 * older saved settings will no longer match.
	 */
	private void updateIni(boolean read, File file){
		DialogInit dlg = new DialogInit(this.getTitle()+"North");
		if(read){
			if(file == null) dlg.readFile();
			else dlg.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		dlg.updateIni(jCheckBoxNewIsOpened, "jCheckBoxNewIsOpened", read);
		dlg.updateIni(jTextFieldInputDmNew, "jTextFieldInputDmNew", read);
		dlg.updateIni(jTextFieldInputDmOld, "jTextFieldInputDmOld", read);
		dlg.updateIni(jRadioButtonTypeE1E2Each, "jRadioButtonTypeE1E2Each", read);
		dlg.updateIni(jRadioButtonTypeE1E2Both, "jRadioButtonTypeE1E2Both", read);
		dlg.updateIni(jCheckBoxDiffFigure, "jCheckBoxDiffFigure", read);
		dlg.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", read);
		dlg.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", read);
		dlg.updateIni(jRadioButtonPolylineDiff, "jRadioButtonPolylineDiff", read);
		dlg.updateIni(jCheckBoxToPolygon, "jCheckBoxToPolygon", read);
		dlg.updateIni(jRadioButtonPolylineAll, "jRadioButtonPolylineAll", read);
		dlg.updateIni(jTextFieldOutputDmNew, "jTextFieldOutputDmNew", read);
		dlg.updateIni(jTextFieldOutputDmOld, "jTextFieldOutputDmOld", read);
		// Saving must come after all controls have been copied out, and after reading the enabled
		// states must be refreshed because loaded selections may differ from the ones in use
		// before.
		if(!read){
			if(file == null) dlg.saveFile();
			else dlg.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}else updateEnabled();
	}
	/**
	 * When the open file is the new DM, its input folder is not needed, so that field and its
	 * chooser are disabled. The polygon option is only enabled while "different parts only" is
	 * selected.
	 */
	private void updateEnabled(){
		if(jCheckBoxNewIsOpened.isSelected()){
			jTextFieldInputDmNew.setEnabled(false);
			jButtonInputDmNew.setEnabled(false);
		}else{
			jTextFieldInputDmNew.setEnabled(true);
			jButtonInputDmNew.setEnabled(true);
		}
		jCheckBoxToPolygon.setEnabled(jRadioButtonPolylineDiff.isSelected());
	}
	/* 入力有効性のチェック
     */
	private boolean checkValid() {
        // The new input folder is checked only when the open file is not the new DM. Each check
        // goes through SwingUtil.checkString with a label, and returns false as soon as one fails,
        // so later fields are not checked.
        if (jCheckBoxNewIsOpened.isSelected()==false && SwingUtil.checkString(this.getTitle(), "新DMデータファイルの入力フォルダ", jTextFieldInputDmNew) == false) return false;
        if (SwingUtil.checkString(this.getTitle(), "旧DMデータファイルの入力フォルダ", jTextFieldInputDmOld) == false) return false;
        if (SwingUtil.checkString(this.getTitle(), "新DMデータファイルの出力フォルダ", jTextFieldOutputDmNew) == false) return false;
        if (SwingUtil.checkString(this.getTitle(), "旧DMデータフィルの出力フォルダ", jTextFieldOutputDmOld) == false) return false;
        // Index 0 is the new input, 1 the old input, 2 the new output and 3 the old output. Slot 0
        // stays null when the open file is the new DM, which makes the loop below skip every pair
        // involving it.
        String labeln[] = new String[4];
        String text[] = new String[4];
        if(jCheckBoxNewIsOpened.isSelected()==false){
            labeln[0] = "入力新DM";
            text[0] = jTextFieldInputDmNew.getText();
        }
        labeln[1] = "入力旧DM";
        labeln[2] = "出力新DM";
        labeln[3] = "出力旧DM";
        text[1] = jTextFieldInputDmOld.getText();
        text[2] = jTextFieldOutputDmNew.getText();
        text[3] = jTextFieldOutputDmOld.getText();
        // Compares all six pairs (0-1, 0-2, 0-3, 1-2, 1-3, 2-3) by exact string equality and stops
        // at the first match. For example, if the old input and the new output are both "data",
        // then i=1 and j=2, and the warning names 入力旧DM and 出力新DM. Paths that differ only in case
        // or by a trailing separator count as different.
        for(int i=0;i< text.length-1;i++) for(int j=i+1;j<text.length;j++)
           if(text[i] != null && text[j] != null && text[i].compareTo(text[j]) == 0){
               appMediator.showWarningDialog(this.getTitle(), labeln[i]+"フォルダと"+labeln[j]+"フォルダが同じです");
               return false;
           }

        return true;
    }
	/* 初期化
     * 
     */
	void initialize() {
		// Only the result flag is reset; field contents from the previous use are kept so the
		// dialog reopens with the last values.
		isOK = false;
		this.updateEnabled();
	}
	/* Okが選択されたかのテスト
     * @return boolean : Okが選択されたらtrue
     */
	boolean isOK() {
		return isOK;
	}
	/* 開いているファイルが新DMか？
	 * @return boolean : 新DMが開かれている場合true
	 */
	boolean isNewIsOpend(){
		// Reflects the checkbox state; when true, the text from getInputDmNew is not validated and
		// should not be relied on.
		if(jCheckBoxNewIsOpened.isSelected())return true;
		return false;
	}
	/* 旧DMデータファイルのフォルダを返す
     * @return String
     */
	String getInputDmOld() {
		return jTextFieldInputDmOld.getText();
	}
	/* 面(E1)と線(E2)を区別するか？
	 */
	boolean isTypeE1E2Each(){
		return jRadioButtonTypeE1E2Each.isSelected();
	}
	/* 点列が異なる部分のみ出力するか？
	 */
	boolean isPolylineDiff(){
		return jRadioButtonPolylineDiff.isSelected();
	}
	/* 面(E1)を面(E1)として出力する
	 */
	boolean isToPolygon(){
		// Its value is read even when the checkbox is disabled because "all points" is selected,
		// so callers should check isPolylineDiff first.
		return jCheckBoxToPolygon.isSelected();
	}
	/* 図形区分の相違も異なるとするか？
	 */
	boolean isDiffFigure(){
		return jCheckBoxDiffFigure.isSelected();
	}
	/* 間断による相違も異なるとするか？
	 */
	boolean isDiffHidden(){
		return jCheckBoxDiffHidden.isSelected();
	}
	/* 属性値の相違も異なるとするか？
	 */
	boolean isDiffAttribute(){
		return jCheckBoxDiffAttribute.isSelected();
	}
	/* 新DMデータファイルのフォルダを返す
     * @return String
     */
	String getInputDmNew() {
		return jTextFieldInputDmNew.getText();
	}
	/* 出力新DMデータファイルのフォルダを返す
     * @return String
     */
	String getOutputDmNew() {
		return jTextFieldOutputDmNew.getText();
	}
	/* 出力旧DMデータファイルのフォルダを返す
     * @return String
     */
	String getOutputDmOld() {
		return jTextFieldOutputDmOld.getText();
	}
	/* このダイアログを、指定される親フレームの中央に移動する
     * @param parentframe : 親フレーム
     */
	void setLocationToCenter(JFrame parentframe) {
		// Needs the dialog's size to be set first (for example by pack). Otherwise sd is 0x0 and
		// the dialog's top-left corner, not its centre, lands on the parent's centre.
		Dimension sd = this.getSize();
		Dimension pd = parentframe.getSize();
		Dimension ld = this.getToolkit().getScreenSize();
		Point p = parentframe.getLocation();
		// Example: the parent is at (100,50) with size 800x600 and the dialog is 400x300, so p
		// becomes (100+200, 50+150) = (300,200).
		p.translate((pd.width-sd.width)/2, (pd.height-sd.height)/2);
		// Clamps so the dialog stays fully on screen: x is at most the screen width minus the
		// dialog width and never below 0. The same rule is applied to y on the next line.
		p.x = Math.max(0, Math.min(p.x, ld.width-this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, ld.height-this.getSize().height));
		this.setLocation(p.x, p.y);
	}
	private void processOk() {
		// An invalid input leaves the dialog open with nothing saved, so the user can correct the
		// fields.
		if (checkValid() == false) return;
		// Settings are written to the default store only on a successful OK, so the next
		// construction starts from these values.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	private void processCancel() {
		isOK = false;
		this.dispose();
	}
	private void processInitSave(){
    	// A null result means the user cancelled the file chooser, and nothing is written.
    	File file = DialogInit.getFileSave(this.getTitle(), this);
    	if(file != null) updateIni(false, file);
	}
	private void processInitOpen(){
    	File file = DialogInit.getFileOpen(this.getTitle(), this);
    	// Loading from a chosen file also refreshes the enabled states, because updateIni calls
    	// updateEnabled after reading.
    	if(file != null) updateIni(true, file);
	}
}
