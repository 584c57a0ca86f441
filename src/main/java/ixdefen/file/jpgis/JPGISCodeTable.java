/*
 * Collects JPGIS code lists and resolves code values to their labels. readCodeXml parses a
 * code-list XML file into a tree of JPGISCodeList, keyed by file name. processCodeStructure then
 * reads a relation CSV that maps each attribute name to one of those files, plus an optional chain
 * of parent attributes for nested codes. addCodeDef marks which attribute names are code-typed.
 * getCodeLabel needs that mark and a mapped list, and for nested codes it also needs the parent
 * attributes' values to walk the tree. The XML files must be read before processCodeStructure,
 * because a row whose file was not parsed is skipped.
 */
package ixdefen.file.jpgis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JPGISCodeTable {
	private static final String CODE_RELATION_CSV = "_code_relation.csv";

	private final static String TAG_NAME_CODELABEL = "codelabel";
	private final static String TAG_NAME_DESCRIPTION = "description";
	private final static String ATT_NAME_CODE = "code";
	private final static String ATT_NAME_LABEL = "label";

	private HashSet hashSetDef = new HashSet(); // 基盤地図情報基本項目のうち、codeListを持つことを示す。 value=文字列
	private ArrayList arrayListDef = new ArrayList(); // 上のうち登場順
	private HashMap hashMapList = new HashMap(); // 基盤地図情報基本項目[num] value=JPGISCodeList
	private HashMap hashMapXml = new HashMap(); // key=xmlファイル名 value=JPGISCodeList
	/**
	 * Maps each attribute name to the attribute names whose values form its lookup path, root
	 * first and ending with the attribute itself.
	 */
	private HashMap hashMapStructure = new HashMap(); // hierarchy  value=String[]

	/**
	 * Duplicates are logged and ignored, so arrayListDef keeps first-appearance order without
	 * repeats.
	 */
	void addCodeDef( String localName ){
		if( hashSetDef.contains( localName ) ){
			ErrorLog.println( "JPGISCodeTable::addCodeDef already localName=[" + localName + "]" );
			return;
		}
		hashSetDef.add(localName );
		arrayListDef.add( localName );
	}

	/**
	 * The first list registered under a name wins; later ones are logged and dropped.
	 */
	void addCodeList( JPGISCodeList jpgisCodeList ){
		String name = jpgisCodeList.getName();
		if( hashMapList.containsKey(name) ){
			ErrorLog.println( "JPGISCodeTable::addCodeList already name=[" + name + "]" );
			return;
		}

		hashMapList.put( name, jpgisCodeList );
	}

	public void readCodeXml( File csvFile, String name, String localName, Reportable reportable ){
		// The XML file is resolved in the same directory as the CSV that refers to it.
		File xmlFile = new File( csvFile.getParent(), name );
		if( !xmlFile.exists() ){
			reportable.report( Reportable.WARNING, "---" + csvFile.getName() + "がコードを参照している" + xmlFile.getAbsolutePath() + "がありません" );
			return;
		}

		Document document = XMLUtil.readXmlFile( xmlFile, reportable );
		if( document == null ){
			reportable.report( Reportable.WARNING,  xmlFile.getAbsolutePath() + "のリードできませんでした" );
			return;
		}
		
		reportable.report( Reportable.REPORT, "---read " + xmlFile.getAbsolutePath() );
		Element rootElement = document.getDocumentElement();
		// The result is stored under the file name, which is what the relation CSV's second column
		// is matched against.
		processDescription0( rootElement, name, hashMapXml );
	}
	
	/**
	 * Searches depth-first for the level whose child elements carry a description child. The first
	 * such child names the list and supplies its description, and every qualifying sibling feeds
	 * its codelabels into that one list. If this level has none, each child element is searched in
	 * turn, and a later find replaces an earlier one under the same key.
	 */
	private void processDescription0( Element element, String localName, HashMap hashMap ){
		JPGISCodeList mainCodeList = null;
		NodeList nl = element.getChildNodes();
		for( int i=0; i<nl.getLength(); i++ ){
			Node node = nl.item(i);
			if( node.getNodeType() == Node.ELEMENT_NODE ){
				Element element1 = (Element) node;
				Element element2 = XMLUtil.getFirstElement( element1, TAG_NAME_DESCRIPTION );
				if( element2 != null ){
					if( mainCodeList == null ){
						String tagName1 = XMLUtil.getLocalName( element1 );
						String description = XMLUtil.getTextString( element2 );
						mainCodeList = new JPGISCodeList( tagName1, description );
					}
					processDescription1( element1, mainCodeList );
				}
			}
		}
		
		if( mainCodeList != null ){
			hashMap.put( localName, mainCodeList );
		}
		else{
			for( int i=0; i<nl.getLength(); i++ ){
				Node node = nl.item(i);
				if( node.getNodeType() == Node.ELEMENT_NODE ){
					Element element1 = (Element) node;
					processDescription0( element1, localName, hashMap );
				}
			}
		}
	}
	
	/**
	 * Adds codelabel children as values. Any other child that has a description child becomes the
	 * nested list of the most recent codelabel before it, so order in the XML matters: a nested
	 * block that comes before any codelabel is logged and skipped. An existing nested list is
	 * reused, so repeated blocks for one code merge.
	 */
	private void processDescription1( Element element, JPGISCodeList subCodeList ){
		JPGISCodeValue jpgisCodeValue = null;
		NodeList nl = element.getChildNodes();
		for( int i=0; i<nl.getLength(); i++ ){
			Node node = nl.item(i);
			if( node.getNodeType() == Node.ELEMENT_NODE ){
				Element element1 = (Element) node;
				String tagName1 = XMLUtil.getLocalName( element1 );
				// <codelabel code="-998" label="属性値の適用外"/>
				if( tagName1.compareTo( TAG_NAME_CODELABEL ) == 0 ){
					String code = element1.getAttribute( ATT_NAME_CODE );
					String label = element1.getAttribute( ATT_NAME_LABEL );
					// Both attributes must be non-empty; DOM getAttribute gives an empty string
					// for an absent attribute.
					if( code != null && code.length() > 0
					&& label != null && label.length() > 0 ){
						jpgisCodeValue = subCodeList.addCodeValue( code, label );
					}
					else{
						ErrorLog.println( "JPGISCodeTable::processDescription1 code=[" + code + "] label=[" + label + "]" );
					}
				}
				else if( tagName1.compareTo( TAG_NAME_DESCRIPTION ) == 0 ){
					// 単にスキップ
				}
				else{
					Element element2 = XMLUtil.getFirstElement( element1, TAG_NAME_DESCRIPTION );
					if( element2 != null ){
						if( jpgisCodeValue != null ){
							String tagName2 = XMLUtil.getLocalName( element1 );
							String description = XMLUtil.getTextString( element2 );
							JPGISCodeList subCodeList2 = jpgisCodeValue.getCodeList();
							if( subCodeList2 == null ){
								subCodeList2 = new JPGISCodeList( tagName2, description );
								jpgisCodeValue.setCodeList( subCodeList2 );
							}
							processDescription1( element1, subCodeList2 );
						}
						else{
							ErrorLog.println( "JPGISCodeTable::processDescription1 null jpgisCodeValue" );
						}
					}
					else{
						ErrorLog.println( "JPGISCodeTable::processDescription1 null element2" );
					}
				}
			}
		}
	}


	public void processCodeStructure( String basePathName, Reportable reportable ){
		// basePathName is a path prefix, not a directory; the suffix is appended directly.
		String fileName = basePathName + CODE_RELATION_CSV;
		File file = new File( fileName );
		if( !file.exists() ){
			Chk.wrt( "JPGISCodeTable::processDescription no file " + fileName );
			return;
		}
		
		CSVData csvData  = new CSVData();
		boolean bk = csvData.readCsvFile( file.getAbsolutePath(), file.getName(), reportable );
		if( !bk ){
			ErrorLog.println( "JPGISCodeTable::processDescription fail read " + fileName );
			return;
		}
		
		int nRow = csvData.getRowCount();
		// A file with only the header row holds no data.
		if( nRow <= 1 ){
			ErrorLog.println( "JPGISCodeTable::processDescription "  + fileName + " rowCount=" + nRow );
			return;
		}

		for( int i=1; i<nRow; i++ ){ // 1行目はタイトル 
			int nCol = csvData.getColumnCount( i );
			if( nCol < 2 ){
				continue;
			}

			String localName = csvData.getString( i, 0 );
			String name1 = csvData.getString( i, 1 ); // xmlファイル名
			if( localName == null || localName.length() == 0 ){
				ErrorLog.println( "JPGISCodeTable::processDescription localName=[" + localName + "]" );
				continue;
			}

			if( name1 == null || name1.length() == 0 ){
				ErrorLog.println( "JPGISCodeTable::processDescription xmlFileName=[" + name1 + "]" );
				continue;
			}
			
			JPGISCodeList list1 = (JPGISCodeList) hashMapXml.get( name1 );
			if( list1 == null ){
				reportable.report( Reportable.WARNING, "---属性[" + localName + "]に対応する[" + name1 + "]が見つかりません" );
				continue;
			}
			// An attribute that is already mapped keeps its first list, and this row's hierarchy
			// is not read.
			if( hashMapList.containsKey(localName) ){
				ErrorLog.println( "JPGISCodeTable::processDescription already localName=[" + localName + "]" );
				continue;
			}
			
			hashMapList.put( localName, list1 );
				
			// A row with only two columns gives a flat list, looked up by the code alone.
			if( nCol <= 2 ){
				continue;
			}

			// 3列目以降を右から順に並べ、最後にlocalNameを置いた階層を作る
			ArrayList arrayList = new ArrayList( nCol );
			// Walking the columns right to left puts the root attribute first; e.g. the row
			// A,x.xml,B,C gives keys {C,B,A}. Empty cells are dropped.
			for( int j=nCol-1; j>=2; j-- ){
				String name = csvData.getString( i, j );
				if( name != null && name.length() > 0 ){
					arrayList.add( name );
				}
			}
			int size = arrayList.size();
			if( size == 0 ){
				continue;
			}
			
			String keys[] = new String[size+1];
			for( int j=0; j<size; j++ ){
				keys[j] = (String) arrayList.get( j );
			}
			keys[size] = localName;
			hashMapStructure.put( localName, keys );
		}
		reportable.report( Reportable.REPORT, "---read " + file.getAbsolutePath() );
	}
	
	public boolean hasCodeType(){
		return !hashSetDef.isEmpty();
	}	
	
	public String[] getCodeType(){
		int size = arrayListDef.size();
		if( size == 0 ){
			return null;
		}
		String types[] = new String[size];
		for( int i=0; i<size; i++ ){
			types[i] = (String) arrayListDef.get( i );
		}
		return types;				
	}

	boolean isCodeType( String localName ){
		return hashSetDef.contains( localName );
	}
	
	public boolean hasCodeDef( String localName ){
		if( hashMapList.get( localName ) != null ){
			return true;
		}
		return false;
	}
	
	public String getCodeLabel( String localName, String code, JPGISAttribute[] attributes ){
		// Returns null for names not declared through addCodeDef, even if a list was mapped to
		// them.
		if( !hashSetDef.contains( localName ) ){
			return null;
		}

		JPGISCodeList codeList1 = (JPGISCodeList) hashMapList.get( localName );
		if( codeList1 == null ){
			Chk.wrt( "JPGISCodeTable::getCodeLabel yet localName=[" + localName + "]" );
			return null;
		}

		String hierarchy[] = (String[]) hashMapStructure.get( localName );
		if( hierarchy == null ){
			return codeList1.getLabel( code );
		}
		
		int nLen = hierarchy.length;
		String codes[] = new String[nLen];

		// Each hierarchy name, including the last one (the attribute itself), must appear among
		// attributes, or the lookup returns null. With keys {C,B,A}, the values of C, B and A are
		// gathered in that order.
		for( int i=0; i<hierarchy.length; i++ ){
			for( int j=0; j<attributes.length; j++ ){
				String localName_k = attributes[j].getLocalName();
				if( hierarchy[i].compareTo( localName_k ) == 0 ){
					codes[i] = attributes[j].getTextString();
					break;
				}
			}
			if( codes[i] == null ){
				Chk.wrt( "JPGISCodeTable::getCodeLabel null values ii=" + i );
				return null;
			}
		}
		
		// The last slot takes the given code in place of the attribute's own text, so the caller's
		// code is what gets resolved at the leaf.
		codes[nLen-1] = code;

		return codeList1.getLabel( codes, 0 );
	}

	/**
	 * Prints only the lists read from XML, in hash order, each as an indented tree.
	 */
	void report(){
		SimpleReport reportable = new SimpleReport();
		reportable.report( Reportable.REPORT, "JPGISCodeTable::report ..." );

		if( !hashMapXml.isEmpty() ){
			Object objects[] = hashMapXml.values().toArray();
			for( int i=0; i<objects.length; i++ ){
				JPGISCodeList list = (JPGISCodeList) objects[i];
				list.report( reportable, 1 );
			}
		}
	}
}
