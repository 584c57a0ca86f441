/*
 * Reads one XML, GML or XSD file, or every such file in a folder, takes the attributes of each
 * root element, sorts them by name and writes them as rows of a CSV file. processDialog
 * (interactive) or processDialogForBatch (from an ini file) must run first, because they create
 * the dialog whose settings every later step reads. process00 then passes control in a chain:
 * process01 reports the license state, process02 reports the chosen extension, process03 resolves
 * the input file or folder, process04 parses one file and collects its root attributes, and
 * processSaveCsv writes them. Progress fields inherited from the superclass are updated once per
 * file in folder mode, and the measureCanceled flag is checked after each one.
 */
package ixdefen.main.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.file.xsd.XSDFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class XMLCheckSecondRow0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME="XMLの2行目をテキストファイルへ";
    private static final String STING_SCHEMA_LOCATION = "schemaLocation";

    /**
     * Created on first use and reused afterwards; process02 to process04 read the extension, paths
     * and postfix from it without a null check.
     */
    private XMLCheckSecondRow0Dialog xmlCheckSecondRow0Dialog;

    public XMLCheckSecondRow0Action(boolean needFeature,AppMediator appMediator_) {
        super(MENU_NAME,needFeature,appMediator_);
    }

    private void processCheckLicense(){
        if(AppOpt.isLicenseOK())hasLicense = true;
        if(!hasLicense){
            hasLicense = true;//見せかけ
        }
    }
    public boolean processDialog(){
        processCheckLicense();
        if(!hasLicense){
            boolean isYesOption = appMediator.showConfirmDialog( MENU_NAME,  "ライセンスが設定されていないので、一部の情報を改変します");
            if(!isYesOption)return false;
        }

        String dirIni = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if(xmlCheckSecondRow0Dialog == null) {
            xmlCheckSecondRow0Dialog = new XMLCheckSecondRow0Dialog(
                    MENU_NAME,
                    dirIni,
                    null,
                    appMediator);
            xmlCheckSecondRow0Dialog.initialize();
            xmlCheckSecondRow0Dialog.pack();
            xmlCheckSecondRow0Dialog.setLocationToCenter(landFrame);
        } else xmlCheckSecondRow0Dialog.initialize();
        xmlCheckSecondRow0Dialog.setVisible(true);
        // Returns false when the user closes the dialog without confirming, so no processing
        // follows.
        if(!xmlCheckSecondRow0Dialog.isOK())return false;

        return true;
    }

    /**
     * Sets up the same dialog without showing it; the settings come from iniFile and any output
     * goes to the report.
     */
    public void processDialogForBatch(File iniFile,Reportable reportable){
        processCheckLicense();

        String dirIni = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if(xmlCheckSecondRow0Dialog == null) {
            xmlCheckSecondRow0Dialog = new XMLCheckSecondRow0Dialog(
                    MENU_NAME,
                    dirIni,
                    iniFile,
                    appMediator);
            xmlCheckSecondRow0Dialog.initialize();
            xmlCheckSecondRow0Dialog.pack();
            xmlCheckSecondRow0Dialog.setLocationToCenter(landFrame);
        } else {
            xmlCheckSecondRow0Dialog.updateIni(true,iniFile);
            xmlCheckSecondRow0Dialog.initialize();
        }
    }

    /**
     * Returns true however processing ends; failures appear only in the report and the error log.
     */
    public boolean process00(CheckInfo cInfo,final CheckInfo cDataArea,final Rect3d areaRect3d){
        process01(cInfo,cDataArea);
        return true;
    }

    private void process01(CheckInfo cInfo,final CheckInfo cDataArea){
        if(!hasLicense)landReport.report(Reportable.WARNING,
                                        menuName+" - ライセンスが設定されていません");
        process02(cInfo,cDataArea);
    }

    /**
     * 拡張子のチェック
     */
    private void process02(CheckInfo cInfo,final CheckInfo cDataArea){
        // The extensions are checked in the order xml, gml, xsd, so the first selected one wins.
        // When none is selected, the error is logged and nothing else runs.
        boolean extensionXml = xmlCheckSecondRow0Dialog.isExtensionXml();
        boolean extensionGml = xmlCheckSecondRow0Dialog.isExtensionGml();
        boolean extensionXsd = xmlCheckSecondRow0Dialog.isExtensionXsd();
        if(extensionXml)landReport.report(Reportable.REPORT,"拡張子 = xml");
        else if(extensionGml)landReport.report(Reportable.REPORT,"拡張子 = gml");
        else if(extensionXsd)landReport.report(Reportable.REPORT,"拡張子 = xsd");
        else {
            ErrorLog.println("XMLCheckSecondRow0Action::process02 unknown extensiojn");
            return;
        }
        String postfix = xmlCheckSecondRow0Dialog.getPostfix();
        if(postfix != null && postfix.length() > 0)landReport.report(Reportable.REPORT,"接尾辞 = " + postfix);

        process03(cInfo,cDataArea);
    }

    /**
     * 個別ファイル/フォルダーチェック
     */
    private void process03(CheckInfo cInfo,final CheckInfo cDataArea){
        // Folder mode: each matching file in the folder is processed in turn, and the output CSV
        // path is treated as a folder.
        if(!xmlCheckSecondRow0Dialog.isFileOrFolderFile()){
            String sOpenXml = xmlCheckSecondRow0Dialog.getOpenXml();
            if(sOpenXml == null || sOpenXml.length() == 0)return;
            File file = new File(sOpenXml);
            if(!file.exists()){
                landReport.report(Reportable.WARNING,sOpenXml + " フォルダがありません");
                return;
            }
            if(!file.isDirectory()){
                landReport.report(Reportable.WARNING,sOpenXml + " はフォルダではありません");
                return;
            }
            File[] files = file.listFiles();
            if(files == null || files.length == 0){
                landReport.report(Reportable.WARNING,sOpenXml + " フォルダにファイルがありません");
                return;
            }
            File[] fileXMLs = null;
            // The lister uses the same xml, gml, xsd priority as process02. A null result stops
            // the run.
            if(xmlCheckSecondRow0Dialog.isExtensionXml())fileXMLs = XMLUtil.listXmlFiles(file,landReport);
            else if(xmlCheckSecondRow0Dialog.isExtensionGml())fileXMLs = GMLFileUtil.listupGmlFiles(file,landReport);
            else if(xmlCheckSecondRow0Dialog.isExtensionXsd())fileXMLs = XSDFileUtil.listupXsdFiles(file,landReport);
            if(fileXMLs == null)return;

            File fileCsvFolder = null;
            String sSaveCsv = xmlCheckSecondRow0Dialog.getSaveCsv();
            // An empty output path is allowed: files are still parsed and logged, but no CSV is
            // written. An output folder that does not exist stops the whole run.
            if(sSaveCsv != null && sSaveCsv.length() > 0){
                fileCsvFolder = new File(sSaveCsv);
                if(!fileCsvFolder.exists()){
                    landReport.report(Reportable.WARNING,sSaveCsv + " フォルダがありません");
                    return;
                }
            }
            String sPostfix = xmlCheckSecondRow0Dialog.getPostfix();
            // These feed the progress display. For example, the third of ten files shows "3/10
            // name.gml" while measureCountCurrent is 2.
            measureCountAll = fileXMLs.length;
            for(int ii=0;ii<fileXMLs.length;ii++){
                measureCountCurrent = ii;
                measureString0 = (ii+1) + "/" + fileXMLs.length + " " + fileXMLs[ii].getName();

                appMediator.showReportLastRow();
                File fileCsv = null;
                if(fileCsvFolder != null){
                    String sBodyName = StringUtil.getBodyName(fileXMLs[ii].getName());
                    // Each output file takes StringUtil.getBodyName of the input name, then the
                    // postfix, then ".csv", inside the chosen folder.
                    fileCsv = new File(fileCsvFolder,sBodyName+sPostfix+".csv");
                }
                boolean bOK = process04(fileXMLs[ii],fileCsv,cInfo);

                appMediator.showReportLastRow();
                appMediator.updateMemoryStatus();
                // A cancel request or a failed file (unreadable, or a root element without
                // attributes) ends the loop, and any remaining files are skipped.
                if(measureCanceled)return;
                if(!bOK)return;
            }
            return;
        }
        String sOpenXml = xmlCheckSecondRow0Dialog.getOpenXml();
        if(sOpenXml == null || sOpenXml.length() == 0)return;
        File fileXML = new File(sOpenXml);
        if(!fileXML.exists()){
            landReport.report(Reportable.WARNING,fileXML + " ファイルがありません");
            return;
        }
        String sSaveCsv = xmlCheckSecondRow0Dialog.getSaveCsv();
        File fileCsv = null;
        if(sSaveCsv != null && sSaveCsv.length() > 0){
            // The csv extension is added when it is missing, so "out" becomes "out.csv", while
            // "out.csv" stays the same.
            if(!StringUtil.isSameExtension(sSaveCsv,"csv"))sSaveCsv = sSaveCsv+".csv";
            fileCsv = new File(sSaveCsv);
        }
        appMediator.showReportLastRow();
        process04(fileXML,fileCsv,cInfo);
    }

    /**
     * Returns false when the file cannot be parsed or its root element has no attributes. The
     * caller's folder loop relies on this value to stop.
     */
    private boolean process04(File fileXML,File fileCsv,final CheckInfo cDataArea){
        Document document = XMLUtil.readXmlFile(fileXML,landReport);
        if(document == null){
            Chk.wrt("XMLCheckSecondRow0Action::process04 fail read " + fileXML.getAbsolutePath());
            return false;
        } else Chk.wrt("XMLCheckSecondRow0Action::process04 OK read " + fileXML.getAbsolutePath());
        Element root = document.getDocumentElement();
        String localNeme = XMLUtil.getLocalName(root);
        Chk.wrt("XMLCheckSecondRow0Action::process04 localNeme = " + localNeme);

        ArrayList<DataSet> list = new ArrayList<DataSet>(100);
        // Every attribute on the root element becomes one DataSet holding its qualified name (for
        // example "xsi:schemaLocation") and its raw value. Child elements are not read.
        NamedNodeMap attrs = root.getAttributes();
        for(int ii=0;ii<attrs.getLength();ii++){
            Attr attr = (Attr)attrs.item(ii);
            String name = attr.getName();
            String valueX = attr.getValue();
            Chk.wrt("XMLCheckSecondRow0Action::process04 ii = " + ii+ " name = "+name + " attr = " + attr);
            DataSet dataSet = new DataSet(name,valueX);
            list.add(dataSet);
        }
        if(list.isEmpty())return false;
        // The list is copied into a typed array so that Arrays.sort can order it with
        // DataSet.compareTo, by name and then by value.
        Object[] objs = list.toArray();
        DataSet[] dataSets = new DataSet[objs.length];
        System.arraycopy(objs,0,dataSets,0,objs.length);
        Arrays.sort(dataSets);

        if(fileCsv != null)processSaveCsv(fileXML,dataSets,fileCsv,cDataArea);
        return true;
    }

    private void processSaveCsv(File fileXML,DataSet[] datasets,File fileCsv,final CheckInfo cDataArea){
        if(fileCsv == null)return;
        if(datasets == null || datasets.length == 0)return;
        String path = fileCsv.getAbsolutePath();
        try{
            FileOutputStream out = new FileOutputStream(fileCsv);
            BufferedOutputStream bout = new BufferedOutputStream(out);
            PrintStream p = new PrintStream(bout);
            // The header row is followed by one row per attribute, or by one count row and then
            // one row per token. ii2 counts every row after the header.
            p.println("属性名,属性値");
            int ii2 = 0;
            for(int ii=0;ii<datasets.length;ii++){
                String[] values = datasets[ii].getValue();
                // An attribute whose name contains "schemaLocation" and has an even number of
                // tokens is written as pairs. For example, four tokens "ns1 a.xsd ns2 b.xsd"
                // produce "xsi:schemaLocation,2", then ",ns1,a.xsd", then ",ns2,b.xsd", which adds
                // 3 to ii2.
                if(datasets[ii].name.indexOf(STING_SCHEMA_LOCATION) >= 0 && values.length % 2 == 0){
                    Chk.wrt("XMLCheckSecondRow0Action::processSaveCsv find name = "+datasets[ii].name);
                    int size = values.length / 2;
                    String line = "" + datasets[ii].name;
                    line += ",";
                    p.println(line+Integer.toString(size));
                    ii2++;
                    // ii4 moves through the token array once, so each inner pass takes the next
                    // two consecutive tokens.
                    for(int ii3=0,ii4=0;ii3<size;ii3++){
                        line = "";
                        for(int ii5=0;ii5<2;ii5++){
                            line += ",";
                            line += values[ii4++];
                        }
                        p.println(line);
                        ii2++;
                    }
                } else {
                    // Any other attribute with several tokens is written as a "name,count" row
                    // followed by one ",token" row for each token. For example, "a b c" gives
                    // "name,3", ",a", ",b", ",c".
                    if(values.length != 1){
                        String line = "" + datasets[ii].name;
                        line += ",";
                        p.println(line+Integer.toString(values.length));
                        ii2++;
                        for(int ii3=0;ii3<values.length;ii3++){
                            line = "" + ",";
                            p.println(line+values[ii3]);
                            ii2++;
                        }

                    } else {
                        // A single-token value stays on the name's row as "name,value".
                        String line = "" + datasets[ii].name;
                        line += ",";
                        p.println(line+values[0]);
                        ii2++;
                    }
                }
            }//ii
            p.close();
            // The reported row count leaves out the header row.
            landReport.reportSave(fileCsv,"行数="+ii2);
        }catch(FileNotFoundException ex){
            landReport.report(Reportable.WARNING,path+"の保存でFileNotFoundExceptionが発生しました");
            appMediator.showWarningDialog(path+"の保存でFileNotFoundExceptionが発生しました");
        }catch(Exception ex){
            landReport.report(Reportable.WARNING,path+"の保存で何らかのエラーが発生しました");
            appMediator.showWarningDialog(path+"の保存で何らかのエラーが発生しました");
        }
    }
    /**
     * Holds one attribute's name and value. The natural ordering sorts by name first and then by
     * value, which keeps the CSV rows in attribute-name order.
     */
    private class DataSet implements Comparable{
        final String name;
        final String value;
        DataSet(String name,String value){
            this.name = name;
            this.value = value;
        }
        /**
         * A null value becomes a single empty token, so the writer emits "name," and never indexes
         * an empty array.
         */
        String[] getValue(){
            if(value == null){
                String[] values = new String[1];
                values[0] = "";
                return values;
            }
            return StringUtil.parseSpaceToStrinng(value);
        }
        /**
         * A comparison is skipped when either side's name is null, and likewise for value. Two
         * entries with a null field therefore compare as equal at that step.
         */
        public int compareTo(Object obj0){
          DataSet dataSet = (DataSet)obj0;
          if(name != null && dataSet.name != null){
            int iDiff = name.compareTo(dataSet.name);if(iDiff != 0)return iDiff;
          }
          if(value != null && dataSet.value != null){
            int iDiff = value.compareTo(dataSet.value);if(iDiff != 0)return iDiff;
          }
          return 0;
        }
    }//class DataSet
}
