/*
 * Lists where selected library classes were loaded from and which class path entries the running
 * JVM has, then writes the results to the report and optionally to a CSV file. A dialog is built
 * by processDialog or processDialogForBatch and later queried by process02, which chooses one or
 * both listings from its two flags. process10 probes a fixed set of classes through process11 and
 * process12, which read each class's code source location into a DataSet, sorts them by class name
 * and hands them to processSaveCsv. process20 splits the java.class.path property, sorts the
 * entries and passes them to process21 for saving.
 */
package ixdefen.main;

import com.github.jaiimageio.plugins.tiff.TIFFImageReadParam;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.DocumentBuilder;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.jogamp.java3d.Behavior;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture2D;
import org.jogamp.java3d.WakeupCondition;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehavior;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

//===========================================================
public class ListupClassAndJar0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L ;

	private static final String MENU_NAME = "リストアップ(クラスとJAR)" ;

	/**
	 * Created lazily by the first dialog call and kept, so later calls only re-initialize the same
	 * dialog instead of building a new one.
	 */
	private ListupClassAndJar0Dialog listupClassAndJar0Dialog = null ;
	
//------------------------------------------------------------
public ListupClassAndJar0Action(boolean flagHasLicense, AppMediator appMediator)
{
	super(MENU_NAME, appMediator);

	hasLicense = flagHasLicense ;
}
//------------------------------------------------------------
private void processCheckLicense()
{
	if (AppOpt.isLicenseOK())
	{
		hasLicense = true ;
	}

	hasLicense = true ;
}
//------------------------------------------------------------
public boolean processDialog()
{
	processCheckLicense() ;

	String className = Util.getClassName() ;
	
	LandFrame landFrame = appMediator.getLandFrame() ;

	// The first call builds, packs and centers the dialog; later calls skip pack and placement and
	// only re-initialize it.
	if (listupClassAndJar0Dialog == null)
	{	
		listupClassAndJar0Dialog = new ListupClassAndJar0Dialog(MENU_NAME, className, null, appMediator) ;

		listupClassAndJar0Dialog.initialize() ;
		
		listupClassAndJar0Dialog.pack() ;
		
		listupClassAndJar0Dialog.setLocationToCenter(landFrame) ;
	}
	else
	{
		listupClassAndJar0Dialog.initialize() ;
	}

	listupClassAndJar0Dialog.setVisible(true) ;

	// The result depends only on the dialog's OK state once setVisible has returned.
	if (listupClassAndJar0Dialog.isOK() == false)
	{
		return false ;
	}

	return true ;
}
//------------------------------------------------------------
public void processDialogForBatch(File firstFile, Reportable landReport)
{
	processCheckLicense() ;

	String className = Util.getClassName() ;
	
	LandFrame landFrame = appMediator.getLandFrame() ;

	if (listupClassAndJar0Dialog == null)
	{	
		listupClassAndJar0Dialog = new ListupClassAndJar0Dialog(MENU_NAME, className, firstFile, appMediator) ;

		listupClassAndJar0Dialog.initialize() ;
		
		listupClassAndJar0Dialog.pack() ;
		
		listupClassAndJar0Dialog.setLocationToCenter(landFrame) ;
	}
	else
	{
		listupClassAndJar0Dialog.updateIni(true, firstFile) ;

		listupClassAndJar0Dialog.initialize() ;
	}
}
//------------------------------------------------------------
public boolean process00(CheckInfo checkInfoOwn, CheckInfo checkInfoModel, Rect3d rect3d)
{
	process01(checkInfoOwn, checkInfoModel, rect3d) ;

	return true ;
}
//------------------------------------------------------------
public void process01(CheckInfo checkInfoOwn, CheckInfo checkInfoModel, Rect3d rect3d)
{
	process02(checkInfoOwn, checkInfoModel) ;
}
//------------------------------------------------------------
public void process02(CheckInfo checkInfoOwn, CheckInfo checkInfoModel)
{
	// Requires that processDialog or processDialogForBatch has run first, because the dialog is
	// read here and would otherwise be null.
	boolean flagProcessListupSpecial = listupClassAndJar0Dialog.isProcessListupSpecial() ;
	boolean flagProcessListupLoadedJar = listupClassAndJar0Dialog.isProcessListupLoadedJar() ;

	landReport.report(Reportable.REPORT, "特定のクラスのJARをリストアップする = " + flagProcessListupSpecial) ;
	landReport.report(Reportable.REPORT, "現在、ロードしているJARをリストアップする = " + flagProcessListupLoadedJar) ;
	
	File fileCSV = null ;
	String filePathCSV = listupClassAndJar0Dialog.getSaveCsv() ;

	// A null or empty path leaves fileCSV null, which makes both save methods return without
	// writing; a path such as "out" becomes "out.csv".
	if ((filePathCSV != null) && (filePathCSV.length() > 0))
	{
		final String EXTENSION_CSV = ".csv" ;

		if (StringUtil.isSameExtension(filePathCSV, EXTENSION_CSV) != true)
		{
			filePathCSV += EXTENSION_CSV ;
		}

		fileCSV = new File(filePathCSV) ;
	}	

	if (flagProcessListupSpecial == true)
	{
		process10(checkInfoOwn, checkInfoModel, fileCSV) ;
	}
	
	if (flagProcessListupLoadedJar == true)
	{
		process20(fileCSV) ;
	}
}
//------------------------------------------------------------
public void process10(CheckInfo checkInfoOwn, CheckInfo checkInfoModel, File fileCSV)
{
	ArrayList arrayList = new ArrayList() ;

	try
	{
		Class<?> class1 = Class.forName("org.citygml4j.builder.jaxb.CityGMLBuilder") ;

		if (class1 != null)
		{
			process11(CityGMLBuilder.class, arrayList) ;
		}
	}
	catch (ClassNotFoundException ex)
	{
		String message = "Exception " + "発生" + ex.toString() ;

		landReport.report(Reportable.WARNING, message) ;

		Chk.wrt("ListupClassAndJar0Action::process10 " + message) ;
	}
	catch (UnsupportedClassVersionError ex)
	{
		String message = "Exception " + "発生" + ex.toString() ;

		landReport.report(Reportable.WARNING, message) ;

		Chk.wrt("ListupClassAndJar0Action::process10 " + message) ;
	}

	// Each probe goes through process11, so an exception for one class is reported as a warning
	// and the remaining classes are still listed.
	process11(Behavior.class, arrayList) ;
	process11(BufferedImage.class, arrayList) ;	
	process11(Canvas3D.class, arrayList) ;	
	process11(DocumentBuilder.class, arrayList) ;
	process11(Element.class, arrayList) ;
	process11(ImageInputStream.class, arrayList) ;
	process11(ImageIO.class, arrayList) ;
	process11(InputSource.class, arrayList) ;
	process11(Kml.class, arrayList) ;
	process11(MouseBehavior.class, arrayList);
	process11(Point3d.class, arrayList);
	process11(SimpleUniverse.class, arrayList);
	process11(Texture2D.class, arrayList) ;
	process11(TIFFImageReadParam.class, arrayList);
	process11(WakeupCondition.class, arrayList);
	
	process11(org.jogamp.java3d.utils.picking.PickCanvas.class, arrayList) ;
	process11(org.jogamp.vecmath.Vector3d.class, arrayList) ;

	if (arrayList.isEmpty() != true)
	{
		// arraycopy can fill the DataSet array because every element added by process12 is a
		// DataSet.
		Object[] objArray = arrayList.toArray() ;

		DataSet[] dataSetArray = new DataSet[objArray.length] ;

		System.arraycopy(objArray, 0, dataSetArray, 0, objArray.length) ;

		// Sorts by fully qualified class name, so the report and CSV list classes alphabetically,
		// e.g. java.awt... before org.jogamp....
		Arrays.sort(dataSetArray) ;

		for (int i = 0 ; i < dataSetArray.length ; ++i)
		{
			String string = dataSetArray[i].stringName ;

			// Classes loaded by the bootstrap loader, such as the JDK classes here, normally have
			// no code source, so they are reported by name only; others appear as name, tab,
			// comma, tab, location.
			if (dataSetArray[i].stringURL != null)
			{
				String string2 = "" + string + "\t" + "," + "\t" ;
			
				string = string2 + dataSetArray[i].stringURL ;
			}
			
			landReport.report(Reportable.REPORT, string) ;
		}

		processSaveCsv(dataSetArray, fileCSV) ;
	}
}
//------------------------------------------------------------
public void process11(Class<?> class1, ArrayList arrayList)
{
	try
	{ 
		process12(class1, arrayList) ;
	}
	catch(Exception ex)
	{
		String message = "Exception " + "発生" + ex.toString() ;

		landReport.report(Reportable.WARNING, message) ;

		Chk.wrt(message) ;
	}
}
//------------------------------------------------------------
public void process12(Class<?> class1, ArrayList arrayList)
{
	// A null class adds nothing to the list.
	if (class1 == null)
	{
		Chk.wrt("ListupClassAndJar0Action::process0 classArg is null") ;
	
		return ;
	}
	
	DataSet dataSet = new DataSet() ;
			
	dataSet.stringName = class1.getName() ;

	Chk.wrt("ListupClassAndJar0Action::process12 dataSet.stringName = " + dataSet.stringName) ;

	ProtectionDomain protectionDomain = class1.getProtectionDomain() ;

	if (protectionDomain != null)
	{
		CodeSource codeSource = protectionDomain.getCodeSource() ;
				
		if (codeSource != null)
		{
			URL url = codeSource.getLocation() ;
			
			if (url != null)
			{
				dataSet.stringURL = url.toString() ;
			}
			else
			{
				Chk.wrt("ListupClassAndJar0Action::process12 dataSet.stringName = " + dataSet.stringName + " : url is null") ;
			}
		}
		else
		{
			Chk.wrt("ListupClassAndJar0Action::process12 dataSet.stringName = " + dataSet.stringName + " : codeSource is null") ;
		}
	}
	else
	{
		Chk.wrt("ListupClassAndJar0Action::process12 dataSet.stringName = " + dataSet.stringName + " : protectionDomain is null") ;
	}
	
	arrayList.add(dataSet) ;
}
//------------------------------------------------------------
private void processSaveCsv(DataSet[] dataSetArray, File fileCSV)
{
	if (fileCSV == null)
	{
		return ;
	}

	try
	{
		final String COMMA = "," ;

		try (FileOutputStream fileOutputStream = new FileOutputStream(fileCSV))
		{
			try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream))
			{
				try (PrintStream printStream = new PrintStream(bufferedOutputStream))
				{
					printStream.println("リストアップ(クラスとJAR)" + COMMA + "https://www.maker.example/help/" + "ListupClassAndJar0Dialog.pdf") ;
					printStream.println("クラス" + COMMA + "JAR") ;

					int cnt = 0 ;

					for (int i = 0 ; i < dataSetArray.length ; ++i)
					{
						String line = "" + (dataSetArray[i].stringName) + COMMA ;

						if (dataSetArray[i].stringURL != null)
						{
							line += dataSetArray[i].stringURL ;
						}

						printStream.println(line) ;

						++cnt ;
					}

					// Closing here flushes the buffered data before the save is reported; the
					// later automatic close of the resources has nothing left to write.
					printStream.close() ;

		 			landReport.reportSave(fileCSV, "データ数" + "=" + Fmt.insertComma(cnt)) ;						
				}
			}
		}			
	}
	catch (FileNotFoundException e)
	{
			landReport.report(Reportable.WARNING, (fileCSV.getAbsolutePath() + "を保存のため開くことができません")) ;
	}
	catch (IOException e)
	{
				landReport.report(Reportable.WARNING, (fileCSV.getAbsolutePath() + "保存でエラーが発生しました")) ;
	}
}
//------------------------------------------------------------
private void process20(File fileCSV)
{
	Chk.wrt("ListupClassAndJar0Action::process20 start") ;
	
	ArrayList arrayList = new ArrayList() ;

	// For example "a.jar:b.jar" on a system whose path separator is ":" yields two entries;
	// directories on the class path are listed just like JAR files.
	String[] stringArray = System.getProperty("java.class.path").split(System.getProperty("path.separator")) ;
	{
		for (String string : stringArray)
		{
			Chk.wrt("ListupClassAndJar0Action::process20 string = " + string) ;

			arrayList.add(string) ;
		}
	}
	
	// Reached only when the split yields no elements, such as a class path made up only of
	// separators; nothing is saved then.
	if (arrayList.isEmpty() == true)
	{
		ErrorLog.println("ListupClassAndJar0Action::process20 arrayList is empty") ;

		return ;
	}
	
	String[] stringArray2 = StringUtil.systemArraycopy(arrayList) ;

	// Sorting uses plain string order, so entries are ordered by their full path text.
	Arrays.sort(stringArray2) ;

	for (int i = 0 ; i < stringArray2.length ; ++i)
	{
		Chk.wrt("ListupClassAndJar0Action::process20 stringJar[" + i + "] = " + stringArray2[i]) ;
	}

	process21(stringArray2, fileCSV) ;
	
	Chk.wrt("ListupClassAndJar0Action::process20 end") ;
}
//------------------------------------------------------------
private void process21(String[] stringArray, File fileCSV)
{
	if (fileCSV == null)
	{
		return ;
	}

	try
	{
		final String COMMA = "," ;

		try (FileOutputStream fileOutputStream = new FileOutputStream(fileCSV))
		{
			try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream))
			{
				try (PrintStream printStream = new PrintStream(bufferedOutputStream))
				{
					printStream.println("リストアップ(クラスとJAR)" + COMMA + "https://www.maker.example/help/" + "ListupClassAndJar0Dialog.pdf") ;

		 			printStream.println("") ;

					String javaHome = System.getProperty("java.home") ;
					String str = "java.home" ;

					if (javaHome != null)
					{
						str += COMMA + javaHome ;
					}

					printStream.println(str) ;

					printStream.println("") ;
		 			
					int cnt = 0 ;

					// Every entry is written as it is, and the count reported afterwards equals
					// the array length.
					for (int i = 0 ; i < stringArray.length ; ++i)
					{
						printStream.println(stringArray[i]) ;

						++cnt ;
					}

					printStream.close() ;

		 			landReport.reportSave(fileCSV, "JARファイルの数" + "=" + Fmt.insertComma(cnt)) ;
				}
			}
		}			
	}
	catch (FileNotFoundException e)
	{
			landReport.report(Reportable.WARNING, (fileCSV.getAbsolutePath() + "を保存のため開くことができません")) ;
	}
	catch (IOException e)
	{
				landReport.report(Reportable.WARNING, (fileCSV.getAbsolutePath() + "保存でエラーが発生しました")) ;
	}
}
//------------------------------------------------------------
private class DataSet implements Comparable
{
	String stringName = null ;
	String stringURL = null ;
	
	public int compareTo(Object obj)
	{
		DataSet dataSet = (DataSet) obj ;

		// Orders by class name only, which gives process10 its alphabetical ordering; two entries
		// for the same class compare as equal.
		return (stringName.compareTo(dataSet.stringName)) ;
	}
}
//------------------------------------------------------------
}
