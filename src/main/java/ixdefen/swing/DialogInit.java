/*
 * Persists the state of Swing dialog components in a per-dialog CSV settings file and restores it.
 * readFile loads each row into a map keyed by its first column. Each updateIni-style method then
 * either copies that row's values into one component (readFlag true) or appends a new row
 * describing the component (readFlag false). saveFile writes the accumulated rows, headed by a
 * first row the constructor creates, so read calls need readFile first and saved rows reach disk
 * only when saveFile follows the write calls. Static helpers also show shared open and save file
 * choosers for CSV files.
 */
package ixdefen.swing;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * DialogInit.java
 * 
 * ダイアログ初期化ファイルに関するクラス
 * 
 * ダイアログの部品の状態を保存するインスタンスを生成します。
 * 
 * 最初にreadFile()でダイアログ初期化ファイルを読み込んでからupdateIniを呼び出してください。
 * 
 * 使用例のイメージです。
 * 
 * 
 *     今、View画面にある
 *     
 *     checkBoxTrue1
 *     checkBoxTrue2
 *     checkBoxTrue3
 *     
 *     textFieldData1
 *     textFieldData2
 *     
 *     comboBoxData1
 *     comboBoxData2 
 * 
 * を初期化ファイルと同期している場合のイメージです。
 * 
 * 
 * 
 *  DialogInit di = new DialogInit("ViewDialogInit");
 *  
 *  
 *  // 読み込みの処理
 *  di.readFile();
 *  
 *  di.updateIni(checkBoxTrue1, true);
 *  di.updateIni(checkBoxTrue2, true);
 *  di.updateIni(checkBoxTrue3, true);
 *  
 *  di.updateIni("テキストフィールド", textFieldData1, "Data1", true);
 *  di.updateIni("テキストフィールド", textFieldData2, "Data2", true);
 *  
 *  di.updateIni(comboBoxData1, "コンボボックス1", " ", true);
 *  di.updateIni(comboBoxData2, "コンボボックス2", null, true);  // null文字でindexにする。
 *  
 *  
 *  
 *  // 書き込みの処理
 *  di.updateIni(checkBoxTrue1, false);
 *  di.updateIni(checkBoxTrue2, false);
 *  di.updateIni(checkBoxTrue3, false);
 *  
 *  di.updateIni("テキストフィールド", textFieldData1, "Data1", false);
 *  di.updateIni("テキストフィールド", textFieldData2, "Data2", false);
 *  
 *  di.updateIni(comboBoxData1, "コンボボックス1", " ", false);
 *  di.updateIni(comboBoxData2, "コンボボックス2", null, false);  // null文字でindexにする。
 *  
 *  di.saveFile();
 *  
 */
public class DialogInit {
	
	
	/* セーブフォルダ名 */
	private static final String FOLDER_NAME = "ini";
	private static final String EXTENSION = ".ini";
	
	/**
	 * Created lazily on first use and shared by every instance, so the filter and the folder last
	 * navigated to carry over between calls.
	 */
	private static JFileChooser fileChooserOpen = null;
	private static JFileChooser fileChooserSave = null;
	
	/**
	 * Rows for file chooser selections use keys built from this prefix plus the index formatted by
	 * Fmt.fmtZero with NUMBER_OF_DIGIT_4 digits; NUMBER_OF_FILE_4 caps how many such keys are
	 * scanned on read and written on save.
	 */
	private static final String PREFIX_FILE = "FILE";
	private static final int NUMBER_OF_DIGIT_4 = 4;
	private static final int NUMBER_OF_FILE_4 = 10000;
	
	
	private String dialogName;        // フォームのクラス名
	/**
	 * Maps the first column of each data row to the whole row Vector, so every reader takes its
	 * value from index 1 onward.
	 */
	private HashMap readHashMap;      // 読み込みデータ用
	/**
	 * Rows in the order the write calls were made; element 0 is the header row built by the
	 * constructor, which readFile skips and DialogInitUtil reads.
	 */
	private Vector saveVector;        // 保存データ用
	
	
	/**
	 * Starts the save rows with a one-column header row holding "1".
	 */
	public DialogInit(String dialogName) {
		this.readHashMap = new HashMap();
		this.saveVector = new Vector();
		this.dialogName = dialogName;
		
		Vector vector = new Vector(1);
		vector.add("1");
		
		this.saveVector.add(vector);
	}
	
	/**
	 * Same as the one-argument constructor, except that a non-empty classNameAction becomes column
	 * 2 of the header row, which DialogInitUtil.getClassNameAction reads back.
	 */
	public DialogInit(String dialogName, String classNameAction) {
		this.readHashMap = new HashMap();
		this.saveVector = new Vector();
		this.dialogName = dialogName;
		
		Vector vector = new Vector(1);
		vector.add("1");
		if (classNameAction != null && classNameAction.length() > 0) {
			vector.add(classNameAction);
		}
		
		this.saveVector.add(vector);
	}
	
	
	/**
	 * ダイアログの初期化ファイル読み込み
	 * 
	 */
	public void readFile() {
		
		Reportable rp = new SimpleReport();
		
		// 環境設定
    	File file = RunEnvironment.getFolderIni();
    	String pathName = null;
		
		// A folder from RunEnvironment.getFolderIni takes priority; otherwise the path is relative
		// to the working directory, e.g. dialog "View" gives ini/View.ini.
		if (file != null) {
			// フォルダ設定有り
			
	        pathName = file.getAbsolutePath() + File.separator + this.dialogName + EXTENSION;
		} else {
			// フォルダ設定無し
			pathName = FOLDER_NAME + File.separator + this.dialogName + EXTENSION;
		}
		
		this.readFile(pathName, rp);
	}
	
	/**
	 * Fills readHashMap from the CSV file at pathName; every early return leaves the map as it
	 * was, so later read calls find no row and leave their components unchanged.
	 */
	public void readFile(String pathName, Reportable rp) {
		if (pathName == null || pathName.length() == 0) {
			return;
		}
		
		File file = new File(pathName);
		if (!file.exists()) {
			return;
		}
		
		Vector vector = CSVData.read(pathName, rp);
		if (vector == null) {
			return;
		}
		
		int size = vector.size();
		// A file holding only the header row has no settings to load.
		if (size <= 1) {
			return;
		}
		
		Vector rowVector = null;
		
		// Starts at 1 because row 0 is the header written by the constructor.
		for (int ii = 1; ii < size; ++ii) {
			// 1行目は使用しない
			rowVector = (Vector) vector.get(ii);
			
			// Rows need a key and at least one value; shorter rows are logged and skipped.
			if (rowVector.size() < 2) {
				ErrorLog.println("DialogInit::readFile row size=" + rowVector.size() + " [" + pathName + "]");
			} else {
				
				String key = (String) rowVector.get(0);
				
				if (key == null || key.length() == 0) {
					continue;
				}
				
		        // A key that appears twice keeps its later row, because put replaces the earlier
		        // entry.
		        this.readHashMap.put(key, rowVector);
			}
	    }
		
	}
	
	
	/**
	 * ダイアログの初期化ファイル保存
	 * 
	 */
	public void saveFile() {
		
		Reportable rp = new SimpleReport();
		
		// 環境設定
    	File file = RunEnvironment.getFolderIni();
    	String pathName = null;
		
		// Only the fallback relative folder is created here; a configured folder is used as given.
		if (file != null) {
			// フォルダ設定有り
			
	        pathName = file.getAbsolutePath() + File.separator + this.dialogName + EXTENSION;
		} else {
			// フォルダ設定無し
			
	        boolean fg = this.createFolder();
	        // If the folder cannot be made, nothing is written and no error is reported beyond the
	        // log from createFolder.
	        if (!fg) {
	            return;
	        }
	        pathName = FOLDER_NAME + File.separator + this.dialogName + EXTENSION;
		}
		
		
		// Writes every row accumulated so far; calling a write-mode update twice for the same name
		// leaves two rows, and the later one wins on the next read.
		CSVData.saveAs(this.saveVector, pathName, rp);
	}
	
	/**
	 * Writes to the given path without creating any folder first.
	 */
	public void saveFile(String pathName, Reportable rp) {
		
		CSVData.saveAs(this.saveVector, pathName, rp);
	}
	
	
    /**
     * iniフォルダの存在確認とフォルダが無い場合作成する
     * 
     * @return  true = フォルダ有り
     */
    private boolean createFolder() {

    	// iniフォルダオブジェクト生成
        File file = new File(FOLDER_NAME);
        
        // フォルダの存在確認
        if (file.exists()) {
            // A plain file named ini falls through to mkdir, which then fails and returns false.
            if (file.isDirectory()) {
                // フォルダ有り
                return true;
            }
        }
        
        // フォルダ作成
        try {
        	// mkdir creates only the last path level, relative to the working directory.
        	boolean fg = file.mkdir();
        
        	if (!fg) {
                ErrorLog.println("DialogInit::createFolder cannot mkdir　[" + file.getAbsolutePath() + "]");
                return false;
        	}
        } catch(java.lang.SecurityException ex) {
            ErrorLog.println("DialogInit::createFolder SecurityException");
            return false;
        }
        return true;
    }
	
	
	/**
	 * チェックボックスアクセス
	 * 
	 * @param JToggleButton jToggleButton
	 * @param boolean readFlag
	 */
	public void updateIni(JToggleButton jToggleButton, boolean readFlag) {
		// Uses the button's own text as the key, so changing the label orphans previously saved
		// values.
		this.updateIni(jToggleButton, jToggleButton.getText(), readFlag);
	}
	
	
	/**
	 * チェックボックスアクセス
	 * 
	 * @param String prefix1
	 * @param JToggleButton jToggleButton
	 * @param boolean readFlag
	 */
	public void updateIni(String prefix1, JToggleButton jToggleButton, boolean readFlag) {
		// The key is prefix1 followed by the button text, which keeps buttons with the same label
		// in different groups apart.
		this.updateIni(jToggleButton, prefix1 + jToggleButton.getText(), readFlag);
	}
	
	/**
	 * On read, a missing row or empty value leaves the button as it is; any other value selects it
	 * only when it equals "true" ignoring case.
	 */
	public void updateIni(JToggleButton jToggleButton, String name, boolean readFlag) {
		
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			String string2 = (String) vector.get(1);
			
			if (string2 == null || string2.length() == 0) {
				return;
			}
			
			// For example "TRUE" selects the button, while "1" or "yes" deselects it.
			jToggleButton.setSelected(string2.compareToIgnoreCase("true") == 0);
			
		} else {
			// 保存
			
			Vector vector = new Vector(2);
			
			// HashMapのキーワード
			vector.add(name);
			
			// HashMapの内容
			vector.add(jToggleButton.isSelected() ? "true" : "false");
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
		
	}
	
	
	/**
	 * テキストフィールドアクセス
	 * 
	 * @param String prefix1
	 * @param JTextField jTextField
	 * @param String suffix2
	 * @param boolean readFlag
	 */
	public void updateIni(String prefix1, JTextField jTextField, String suffix2, boolean readFlag) {
		
		// The key is the plain concatenation, e.g. prefix "Text" and suffix "Data1" give
		// "TextData1".
		this.updateIni(jTextField, prefix1 + suffix2, readFlag);
	}
	
	
	/**
	 * テキストフィールドアクセス
	 * 
	 * @param JTextField jTextField
	 * @param String name
	 * @param boolean readFlag
	 */
	public void updateIni(JTextField jTextField, String name, boolean readFlag) {
		
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			String string2 = (String) vector.get(1);
			// Unlike the toggle-button reader, a null value clears the field instead of leaving it
			// unchanged.
			if (string2 == null) {
				jTextField.setText("");
			} else {
				jTextField.setText(string2);
			}
			
		} else {
			// 保存
			
			Vector vector = new Vector(2);
			
			// HashMapのキーワード
			vector.add(name);
			
			// HashMapの内容
			vector.add(jTextField.getText());
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
	}
	
	
	/**
	 * コンボボックスアクセス並びにコンボボックス内の文字列の先頭部分をSeparatorによって取り出してデータにします。
	 * 
	 * @param JComboBox jComboBox
	 * @param String name
	 * @param String separator 区切り文字列
	 * @param boolean readFlag
	 */
	public void updateIni(JComboBox jComboBox, String name, String separator, boolean readFlag) {
		
		// With a null separator the selected index is stored; otherwise the first token of the
		// selected item, split by separator, is stored and later matched against each item's first
		// token.
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			String string2 = (String) vector.get(1);
			
			// Starts at 0, so a stored token that matches no item selects the first item rather
			// than keeping the current selection.
			int index = 0;
			
			// Index mode: a saved "3" selects item 3 when the combo has at least four items.
			if (separator == null) {
				index = StringUtil.parseInt(string2);
			} else {
				
				
				if (string2 != null && string2.length() > 0) {
					
					
					int itemCount = jComboBox.getItemCount();
					Object object = null;
					String comboString = null;
					String comboTop = null;
					for (int ii = 0; ii < itemCount; ++ii) {
						
						object = jComboBox.getItemAt(ii);
						if (object != null && object instanceof String) {
							comboString = (String) object;
							
							comboTop = StringUtil.getFirstToken(comboString, separator);
							
							if (comboTop != null && comboTop.length() != 0) {
								// Exact, case-sensitive comparison; the first matching item wins.
								if (string2.compareTo(comboTop) == 0) {
									index = ii;
									break;
								}
							}
						}
					}
				}
			}
			
			// Skips out-of-range values such as a saved "-1" or an index beyond a shorter item
			// list.
			if (index >= 0 && index < jComboBox.getItemCount()) {
				jComboBox.setSelectedIndex(index);
			}
			
		} else {
			// 保存
			
			Vector vector = new Vector(2);
			
			// HashMapのキーワード
			vector.add(name);
			
			// HashMapの内容
			if (separator == null) {
				// getSelectedIndex gives -1 when nothing is selected, which is saved and then
				// ignored on read by the range check.
				vector.add("" + jComboBox.getSelectedIndex());
			} else {
				
				Object object = jComboBox.getSelectedItem();
				if (object == null || !(object instanceof String)) {
					// No row is added when the selection is not a String or has an empty first
					// token, so the next read finds no row and leaves the combo box unchanged.
					return;
				}
				String comboTop = (String) object;
				
				comboTop = StringUtil.getFirstToken(comboTop, separator);
				
				if (comboTop == null || comboTop.length() == 0) {
					return;
				}
				
				vector.add(comboTop);
			}
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
	}
	
	
	/**
	 * コンボボックスの選択項目からseparatorで区切った先頭の文字列を取り出します。
	 * 
	 * @param JComboBox jComboBox
	 * @param String separator
	 * @return 先頭の文字列　選択項目が文字列でなければnull
	 */
	public static final String getFistString(JComboBox jComboBox, String separator) {
		// Returns null for no selection or a non-String item; otherwise the first token of the
		// selected text.
		Object object = jComboBox.getSelectedItem();
		if (object == null || !(object instanceof String)) {
			return null;
		}
		String comboString = (String) object;
		return StringUtil.getFirstToken(comboString, separator);
	}
	
	
	/**
	 * コンボボックスの各項目からseparatorで区切った先頭の文字列を取り出しnameと比較します。
	 * <br>
	 * 一致すれば当該アイテムを選択状態にします。
	 * 
	 * @param JComboBox jComboBox
	 * @param String separator
	 * @param String name 比較用の文字列
	 * @return　true = 選択
	 */
	public static final boolean selectStringItem(JComboBox jComboBox, String separator, String name) {
		
		Object object = null;
		String string = null;
		String comboString = null;
		
		// A null or empty name never matches, so the selection is left unchanged and false is
		// returned.
		if (name == null || name.length() == 0) {
			return false;
		}
		
		int index = 0;
		int count = jComboBox.getItemCount();
		
		for (; index < count; ++index) {
			
			object = jComboBox.getItemAt(index);
			if (object != null && object instanceof String) {
				comboString = (String) object;
				
				string = StringUtil.getFirstToken(comboString, separator);
				
				if (string != null && string.length() != 0) {
					// Selects the first item whose first token equals name exactly; later
					// duplicates are never reached.
					if (name.compareTo(string) == 0) {
						jComboBox.setSelectedIndex(index);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	
	
	/**
	 * リストアクセス
	 * 
	 * @param JList jResult
	 * @param String name
	 * @param boolean readFlag
	 */
	public void updateIni(JList jResult, String name, boolean readFlag) {
		// Stores the selected index, so it only works for single-selection lists; other modes are
		// logged and nothing is read or saved.
		int type = jResult.getSelectionMode();
		if (type != ListSelectionModel.SINGLE_SELECTION) {
			ErrorLog.println("DialogInit::updateIni jList not SINGLE_SELECTION");
			return;
		}
		
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			int index = StringUtil.parseInt((String) vector.get(1));
			
			ListModel listModel = jResult.getModel();
			// An index outside the current model size, including a saved -1, leaves the selection
			// untouched.
			if (index >= 0 && index < listModel.getSize()) {
				jResult.setSelectedIndex(index);
			}
			
		} else {
			// 保存
			
			Vector vector = new Vector(2);
			
			// HashMapのキーワード
			vector.add(name);
			
			// HashMapの内容
			vector.add("" + jResult.getSelectedIndex());
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
	}
	
	
	/**
	 * リスト名称アクセス　任意のリストモードに対応できる以下の２つのメソッドの呼び分け
	 * 
	 * @param JList jList
	 * @param String name
	 * @param boolean parenFlag 　true = 末尾の括弧部分を省く
	 * @param boolean readFlag
	 */
	public void updateIniListNameAny(JList jList, String name, boolean parenFlag, boolean readFlag) {
		// Any mode other than SINGLE_SELECTION goes to the multi version, which accepts only
		// MULTIPLE_INTERVAL_SELECTION and logs and returns for the others; parenFlag matters only
		// on that path.
		int type = jList.getSelectionMode();
		if (type == ListSelectionModel.SINGLE_SELECTION) {
			// 単一選択
			this.updateIniListNameSingle(jList, name, readFlag);
		} else {
			// 多重選択
			this.updateIniListNameMulti(jList, name, parenFlag, readFlag);
		}
	}
	
	
	/**
	 * リスト名称アクセス
	 * 
	 * リスト形式が単一選択専用です。
	 * 
	 * @param JList jList
	 * @param String name
	 * @param boolean readFlag
	 */
	public void updateIniListNameSingle(JList jList, String name, boolean readFlag) {
		
		// Stores the selected item's text instead of its index, so the selection survives
		// reordering of the list.
		int type = jList.getSelectionMode();
		if (type != ListSelectionModel.SINGLE_SELECTION) {
			ErrorLog.println("DialogInit::updateIniListNameSingle jList not SINGLE_SELECTION");
			return;
		}
		
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			// 1列目はHashMapのキーワード
			// 2列目は選択されたリスト名称
			
			String savedListName = (String) vector.get(1);
			
			ListModel listModel = jList.getModel();
			
			Object object = null;
			String listName = null;
			
			// リストを名称で検索して、名称が一致したならその項目を選択する
			int index = 0;
			int count = listModel.getSize();
			
			// Case-sensitive exact match on String elements; if no element matches, the current
			// selection stays as it was.
			for (; index < count; ++index) {
				object = listModel.getElementAt(index);
				
				if (object != null && object instanceof String) {
					listName = (String) object;
					
					// 一致すれば選択します。
					if (savedListName.compareTo(listName) == 0) {
						
						// 選択します
						jList.setSelectedIndex(index);
						
						// 読み込み終了
						return;
					}
				}
			}
			
			
		} else {
			// 保存
			
			Object object = jList.getSelectedValue();
			// Nothing is saved for no selection, a non-String value or empty text.
			if (object == null || !(object instanceof String)) {
				return;
			}
			
			String listName = (String) object;
			if (listName == null || listName.length() <= 0) {
				return;
			}
			
			// 1列目はHashMapのキーワード
			// 2列目は選択されたリスト名称
			
			Vector vector = new Vector(2);
			
			// HashMapのキーワード
			vector.add(name);
			vector.add(listName);
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
	}
	
	
	/**
	 * リスト名称アクセス
	 * 
	 * リスト形式が重複選択可能専用です。
	 * 
	 * @param JList jList
	 * @param String name
	 * @param boolean parenFlag 　true = 末尾の括弧部分を省く
	 * @param boolean readFlag
	 */
	private void updateIniListNameMulti(JList jList, String name, boolean parenFlag, boolean readFlag) {
		
		// Saves every selected name as its own column after the key and, on read, selects all
		// items whose names are among them.
		int type = jList.getSelectionMode();
		if (type != ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
			ErrorLog.println("DialogInit::updateIniListNameMulti jList not MULTIPLE_INTERVAL_SELECTION");
			return;
		}
		
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			int size = vector.size();
			
			if (size < 2) {
				return;
			}
			
			// 1列目はHashMapのキーワード
			// 2列目以降は選択されたリスト名称が列挙されている。
			
			// リスト名称をHashSetに格納
			HashSet hashSet = new HashSet(size - 1);
			int index = 1;
			for (; index < size; ++index) {
				// The set gives constant-time lookup per list item and collapses duplicate saved
				// names.
				hashSet.add(vector.get(index));
			}
			
			ListModel listModel = jList.getModel();
			
			Object object = null;
			String listName = null;
			
			int count = listModel.getSize();
			
			// Sized for the worst case where every item matches; only the first indexSize slots
			// are filled.
			int[] selectedIndices = new int[count];
			int indexSize = 0;
			
			// リストを名称で検索して、名称が一致したならその項目を選択する
			for (index = 0; index < count; ++index) {
				
				object = listModel.getElementAt(index);
				
				if (object != null && object instanceof String) {
					listName = (String) object;
					
					// Stripping happens on both read and save, so an item "Tokyo (3)" saved as
					// "Tokyo" still matches after its count changes, provided
					// removeLastParentheses removes that part.
					if (parenFlag) {
						listName = StringUtil.removeLastParentheses(listName);
					}
					
					if (hashSet.contains(listName)) {
						// HashSetに含まれているなら、そのリスト位置を格納します
						selectedIndices[indexSize] = index;
						++indexSize;
					}
				}
			}
			
			// 選択されているリストを解除
			jList.clearSelection();
			
			// The selection was cleared just before, so a row whose names match no item leaves the
			// list with nothing selected.
			if (indexSize > 0) {
				
				int[] selectedIndices2 = new int[indexSize];
				for (index = 0; index < indexSize; ++index) {
					selectedIndices2[index] = selectedIndices[index];
				}
				
				// 選択します
				jList.setSelectedIndices(selectedIndices2);
			}
			
		} else {
			// 保存
			
			Object[] objects = jList.getSelectedValues();
			
			// With no selection no row is written, so the next read finds no row and keeps the
			// list's existing selection instead of clearing it.
			if (objects == null || objects.length <= 0) {
				return;
			}
			
			// 数分の行列を生成します。
			Vector vector = new Vector(1 + objects.length);
			
			// 行列のキーワード列目
			vector.add(name);
			
			// 選択されたリスト名称を加えます。
			String listName = null;
			for (int index = 0; index < objects.length; ++index) {
				// Non-String and empty values are skipped; the row is still added even if only the
				// key remains.
				if (objects[index] == null || !(objects[index] instanceof String)) {
					continue;
				}
				
				listName = (String) objects[index];
				if (listName == null || listName.length() <= 0) {
					continue;
				}
				
				if (parenFlag) {
					listName = StringUtil.removeLastParentheses(listName);
				}
				
				vector.add(listName);
			}
			
			this.saveVector.add(vector);
		}
	}
	
	
	/**
	 * boolean配列オブジェクトをiniファイルと同期します。
	 * 
	 * key文字列 + インデックスをキーとし、trueの要素のみ保存します。
	 * 
	 * @param boolean[] booleans
	 * @param String key
	 * @param boolean readFlag
	 */
	public void updateIni(boolean[] booleans, String key, boolean readFlag) {
		
		if (readFlag) {
			// 読み込み
			
			int index = 0;
			// Each element uses key plus its index as its key, e.g. key "opt" gives "opt0", "opt1"
			// and so on.
			int count = booleans.length;
			Vector vector = null;
			String keyName = null;
			String string2 = null;
			
			for (; index < count; ++index) {
				// Hashからvectorを探す
				keyName = key + index;
				vector = (Vector) this.readHashMap.get(keyName);
				if (vector == null) {
					continue;
				}
				
				if (vector.size() < 2) {
					continue;
				}
				
				// データが無い場合セットしない(false)
				string2 = (String) vector.get(1);
				if (string2 == null || string2.length() == 0) {
					continue;
				}
				
				// Only ever sets elements to true; anything not stored as "true" keeps whatever
				// value the caller put in the array.
				if (string2.compareToIgnoreCase("true") == 0) {
					booleans[index] = true;
				}
			}
		} else {
			// 保存
			
			Vector vector = null;
			
			int index = 0;
			int count = booleans.length;
			
			String keyName = null;
			
			for (; index < count; ++index) {
				
				// False elements get no row, so {false, true} with key "opt" saves only
				// "opt1,true".
				if (!booleans[index]) {
					continue;
				}
				
				keyName = key + index;
				
				vector = new Vector(2);
				
				vector.add(keyName);
				
				vector.add("true");
				
				// 保存Vectorに追加
				this.saveVector.add(vector);
			}
		}
	}

	
	/**
	 * iniファイルに処理した記録を付け加えます。
	 *  
	 * @param String name
	 * @param boolean readFlag
	 */
	public void setBoolean(String name, boolean readFlag) {
		
		// Despite the parameter name, readFlag is the value stored under name as "true" or
		// "false"; getBoolean reads it back.
		Vector vector = new Vector(2);
		
		// iniファイルのキーワード
		vector.add(name);
		
		// データ
		vector.add(readFlag ? "true" : "false");

		// 保存Vectorに追加
		this.saveVector.add(vector);
	}
	
	
	/**
	 * iniファイルから処理記録を検出します。
	 * 
	 * @param String name
	 * @param boolean defaultValue
	 * @return 読み込んだ値　無ければdefaultValue
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		
		// Missing rows and empty values give defaultValue; any other text gives true only for
		// "true" ignoring case.
		boolean readFlag = defaultValue;
		
		Vector vector = (Vector) this.readHashMap.get(name);
		if (vector == null) {
			return defaultValue;
		}
		
		if (vector.size() < 2) {
			return defaultValue;
		}
		
		String string2 = (String) vector.get(1);
		
		if (string2 == null || string2.length() == 0) {
			return defaultValue;
		}
		
		readFlag = (string2.compareToIgnoreCase("true") == 0);
		
		return readFlag;
	}
	
	
	/**
	 * テキストエリアアクセス
	 * 
	 * @param JTextArea jTextArea
	 * @param String keyName
	 * @param boolean readFlag
	 */
	public void updateIni(JTextArea jTextArea, String keyName, boolean readFlag) {
		
		// Stores each line of the text as a separate column after the key and rejoins the columns
		// with newlines on read.
		Vector vector = null;
		String string = null;
		
		int index = 0;
		int count = 0;
		
		if (readFlag) {
			// 読み込み
			vector = (Vector) this.readHashMap.get(keyName);
			if (vector == null) {
				return;
			}
			
			count = vector.size();
			// 何行か必要
			if (count < 2) {
				return;
			}
			
			StringBuffer textOut = new StringBuffer();
			
			boolean topFlag = true;
			
			// 1列目はキーワードなので使用しない
			for (index = 1; index < count; ++index) {
				
				string = (String) vector.get(index);
				
				// Empty columns are skipped so no blank line is produced and no stray newline
				// leads the text.
				if (string != null && string.length() > 0) {
					if (topFlag) {
						topFlag = false;
					} else {
						// ２行目以降は改行を付け加える。
						textOut.append("\n");
					}
					textOut.append(string);
				}
			}
			
			jTextArea.setText(textOut.toString());
			
		} else {
			// 保存
			string = jTextArea.getText();
			
			vector = new Vector(100);
			
			// Hashkeyを行列Vectorの１列目に格納
			vector.add(keyName);
			
			if (string != null && string.length() > 0) {
				
				// StringTokenizer drops empty tokens, so blank lines are not kept: "a\n\nb" is
				// saved as columns "a" and "b" and read back as "a\nb".
				StringTokenizer token = new StringTokenizer(string, "\n");
				
				while (token.hasMoreTokens()) {
					
					string = token.nextToken();
					
					if (string != null && string.length() > 0) {
						vector.add(string);
					}
				}
			}
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
		
	}
	
	
	/**
	 * テキストフィールド背景色アクセス
	 * 
	 * @param JTextField jTextField
	 * @param String name
	 * @param boolean readFlag
	 */
	public void updateIniBackgroundColor(JTextField jTextField, String name, boolean readFlag) {
		
		// Saves the background as the integer from Color.getRGB and restores it with new
		// Color(int), which ignores the alpha byte, so a translucent colour comes back opaque.
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			String string2 = (String) vector.get(1);
			
			if (string2 == null || string2.length() == 0) {
				return;
			}
			
			// Values that StringUtil.isIntegerNumber rejects leave the background unchanged.
			if (StringUtil.isIntegerNumber(string2)) {
				jTextField.setBackground(new Color(StringUtil.parseInt(string2)));
			}
			
		} else {
			// 保存
			
			Vector vector = new Vector(2);
			
			// HashMapのキーワード
			vector.add(name);
			
			// HashMapの内容
			vector.add(Integer.toString(jTextField.getBackground().getRGB()));
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
		
	}
	
	
	/**
	 * ボタン背景色アクセス
	 * 
	 * @param JButton jButton
	 * @param String name
	 * @param boolean readFlag
	 */
	public void updateIniBackgroundColor(JButton jButton, String name, boolean readFlag) {
		
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(name);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			String string2 = (String) vector.get(1);
			
			if (string2 == null || string2.length() == 0) {
				return;
			}
			
			// Same as the text field version: the colour is restored only when the stored value is
			// an integer.
			if (StringUtil.isIntegerNumber(string2)) {
				jButton.setBackground(new Color(StringUtil.parseInt(string2)));
			}
			
		} else {
			// 保存
			
			Vector vector = new Vector(2);
			
			// HashMapのキーワード
			vector.add(name);
			
			// HashMapの内容
			vector.add(Integer.toString(jButton.getBackground().getRGB()));
			
			// 保存Vectorに追加
			this.saveVector.add(vector);
		}
		
	}
	
	
	/**
	 * ファイルオープンを行います。
	 * 
	 * @param String fileName
	 * @param Component comp
	 */
	public static File getFileOpen(String fileName, Component comp) {
		
		// Restoring the remembered folder happens only when the chooser is first created; later
		// calls reuse whatever folder the chooser was left in.
		if (DialogInit.fileChooserOpen == null) {
			DialogInit.fileChooserOpen = new JFileChooser();
			DialogInit.fileChooserOpen.setFileFilter(new CSVFileFilter());
			
			// 保存フォルダ名復旧
            LastFolder.updateCurrentDirectory(DialogInit.fileChooserOpen, 58); 
		}
		
		String applicaName = RunEnvironment.getApplicationName();
		// Suggested name is the application name, an underscore, fileName and .csv, e.g. "App" and
		// "list" give App_list.csv; without an application name it is just list.csv.
		String nameAndApplicaName = (applicaName != null ? (applicaName + "_") : "") + fileName + ".csv";

		DialogInit.fileChooserOpen.setSelectedFile(new File(nameAndApplicaName));
		
		int option = DialogInit.fileChooserOpen.showOpenDialog(comp);
		if (option != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		
		File file = DialogInit.fileChooserOpen.getSelectedFile();
		if (file == null) {
			return null;
		}
		// A typed name that does not exist gives null, as does cancelling.
		if (!file.exists()) {
			return null;
		}
		
		// 保存フォルダ名
		LastFolder.setFolderName(file, 58, "csv");
		
		return file;
	}

	
	/**
	 * ファイルセーブを行います。
	 * 
	 * @param String fileName
	 * @param Component comp
	 */
	public static File getFileSave(String fileName, Component comp) {
		
		if (DialogInit.fileChooserSave == null) {
			DialogInit.fileChooserSave = new JFileChooser();
			DialogInit.fileChooserSave.setFileFilter(new CSVFileFilter());
			
			// 保存フォルダ名復旧
            LastFolder.updateCurrentDirectory(DialogInit.fileChooserSave, 58); 
		}
		
		String applicaName = RunEnvironment.getApplicationName();
		String nameAndApplicaName = (applicaName != null ? (applicaName + "_") : "") + fileName + ".csv";
		
		DialogInit.fileChooserSave.setSelectedFile(new File(nameAndApplicaName));
		
		int option = DialogInit.fileChooserSave.showSaveDialog(comp);
		if (option != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		
		File file = DialogInit.fileChooserSave.getSelectedFile();
		if (file == null) {
			return null;
		}
		
		// When StringUtil.isSameExtension reports a different extension, .csv is appended to the
		// full path, so a typed "data" becomes data.csv; the file is not checked for existence.
		if (!StringUtil.isSameExtension(file.getName(), ".csv")) {
			file = new File(file.getAbsolutePath() + ".csv");
		}
		
		// 保存フォルダ名
		LastFolder.setFolderName(file, 58, "csv");
		
		return file;
	}

	
	/**
	 * JSliderアクセス
	 * 
	 * @param JSlider jSlider
	 * @param String keyName
	 * @param boolean readFlag
	 */
	public void updateIni(JSlider jSlider, String keyName, boolean readFlag) {
		
		if (readFlag) {
			// 読み込み
			
			Vector vector = (Vector) this.readHashMap.get(keyName);
			if (vector == null) {
				return;
			}
			
			if (vector.size() < 2) {
				return;
			}
			
			String value = (String) vector.get(1);
			
			// The stored text is converted by StringUtil.parseInt and passed straight to setValue.
			jSlider.setValue(StringUtil.parseInt(value));
			
		} else {
			// 保存
			
			String value = Integer.toString(jSlider.getValue());
			
			Vector vector2 = new Vector(2);
			
			// 行列のキーワード列目
			vector2.add(keyName);
			
			vector2.add(value);
			
			// 保存Vectorに追加
			this.saveVector.add(vector2);
		}
	}
	
	
	/**
	 * JFileChooserアクセス
	 * 
	 * @param JFileChooser jFileChooser ファイル選択クラスインスタンス
	 * @param boolean readFlag true = 読み込み  false = 保存
	 */
	public void updateIniForOpen(JFileChooser jFileChooser, boolean readFlag) {
		
		// Open variant: only files that still exist are restored into the chooser, and nothing is
		// reported.
		this.updateIniFileChooser(jFileChooser, readFlag, true, null);
	}
	
	
	/**
	 * JFileChooserアクセス
	 * 
	 * @param JFileChooser jFileChooser ファイル選択クラスインスタンス
	 * @param boolean readFlag true = 読み込み  false = 保存
	 */
	public void updateIniForSave(JFileChooser jFileChooser, boolean readFlag, Reportable rp) {
		
		// Save variant: saved paths are restored whether or not the files exist, and a
		// single-selection save is reported to rp.
		this.updateIniFileChooser(jFileChooser, readFlag, false, rp);
	}
	
	
	/**
	 * JFileChooserアクセス
	 * 
	 * @param JFileChooser jFileChooser ファイル選択クラスインスタンス
	 * @param boolean readFlag true = 読み込み  false = 保存
	 */
	private void updateIniFileChooser(JFileChooser jFileChooser, boolean readFlag, boolean existsFg, Reportable rp) {
		
		// A null chooser is logged and ignored in both directions.
		if (jFileChooser == null) {
			ErrorLog.println("DialogInit::updateIniFileChooser jFileChooser is null");
			return;
		}
		
		if (readFlag) {
			// 読み込み
			
			File[] files = null;
			
			ArrayList arrayList = new ArrayList(NUMBER_OF_FILE_4);
			
			// Every possible key is probed, so gaps in the numbering are tolerated and later
			// entries are still found.
			for (int ii = 0; ii < NUMBER_OF_FILE_4; ++ii) {
				
				// Hashkey生成
				String keyword2 = PREFIX_FILE + Fmt.fmtZero(ii, NUMBER_OF_DIGIT_4);
				
				 // HashMapからVectorデータを検索
				Vector vector = (Vector) this.readHashMap.get(keyword2);
				if (vector == null || vector.size() < 2) {
					continue;
				}
				
				String filename = (String) vector.get(1);
				if (filename == null || filename.length() == 0) {
					continue;
				}
				
				File file2 = new File(filename);
				
				// When existsFg is false every path is kept; when true, missing files are only
				// logged.
				if (!existsFg || file2.exists()) {
					arrayList.add(file2);
				} else {
					Chk.wrt("DialogInit::updateIniFileChooser jFileChooser no file ii=" + ii + " " + file2.getAbsolutePath());
				}
			}
			
			if (!arrayList.isEmpty()) {
				
				// toArray returns Object[], so the elements are copied into a File[] for the
				// chooser calls.
				Object[] objects = arrayList.toArray();
				files = new File[objects.length];
				System.arraycopy(objects, 0, files, 0, objects.length);
				
				// Diagnostic output only; the array is used unchanged.
				for (int jj = 0; jj < files.length; ++jj) {
					if (files[jj].exists()) {
						Chk.wrt("DialogInit::updateIniFileChooser jj = " + jj + " exists " + files[jj].getAbsolutePath());
					} else {
						Chk.wrt("DialogInit::updateIniFileChooser jj = " + jj + " not exists " + files[jj].getAbsolutePath());
					}
				}
				
				// A single-selection chooser receives only the first restored file.
				if (jFileChooser.isMultiSelectionEnabled()) {
					jFileChooser.setSelectedFiles(files);
				} else {
					jFileChooser.setSelectedFile(files[0]);
				}
			}
			
		} else {
			// 保存
			
			if (jFileChooser.isMultiSelectionEnabled()) {
				
				File[] files = jFileChooser.getSelectedFiles();
				
				if (files != null && files.length > 0) {
					
					for (int ii = 0; ii < files.length; ++ii) {
						
						Chk.wrt("DialogInit::updateIniFileChooser ii = " + ii + " file = " + files[ii].getAbsolutePath());
						
						// Stops at the key limit; rows already added for lower indices stay in
						// saveVector.
						if (ii >= NUMBER_OF_FILE_4) {
							ErrorLog.println("DialogInit::updateIniFileChooser jFileChooser file.length=" + files.length + " >= NUMBER_OF_FILE_4" + NUMBER_OF_FILE_4);
							return;
						}
						
						// Hashkey生成
						String keyword2 = PREFIX_FILE + Fmt.fmtZero(ii, NUMBER_OF_DIGIT_4);
						
						// The absolute path is stored wrapped in double quotes.
						String filepath = "\"" + files[ii].getAbsolutePath() + "\"";
						
						Vector vector = new Vector(2);
						
						// 行列のキーワード列目
						vector.add(keyword2);
						
						vector.add(filepath);
						
						// 保存Vectorに追加
						this.saveVector.add(vector);
					}
				}
				
			} else {
				
				File file = jFileChooser.getSelectedFile();
				
				// A single selected file always uses the index-0 key, the same key the first file
				// of a multiple selection gets.
				if (file != null) {
					
					// Hashkey生成
					String keyword2 = PREFIX_FILE + Fmt.fmtZero(0, NUMBER_OF_DIGIT_4);
					
					String filepath = "\"" + file.getAbsolutePath() + "\"";
					
					Vector vector = new Vector(2);
					
					// 行列のキーワード列目
					vector.add(keyword2);
					
					vector.add(filepath);
					
					// 保存Vectorに追加
					this.saveVector.add(vector);
					
					// rp may be null, as passed by updateIniForOpen.
					if (rp != null) {
						rp.report(Reportable.REPORT, "ダイアログの設定保存のファイルに記録するファイル名 = " + file.getAbsolutePath());
					}
				}
				
				
			}
		}
	}
	
	
}
