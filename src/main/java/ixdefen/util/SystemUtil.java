/*
 * Loads optional native and jar libraries at run time from files near the working directory,
 * reporting each step on standard output. Class presence is probed through the system class loader
 * first. When that fails, a new URLClassLoader over a jar file is built and the class is looked up
 * through it. The native and CityGML helpers find the working folder by trimming the absolute path
 * of ".", then check that a file exists before acting. Failures are printed or logged, not thrown
 * to the caller.
 */
package ixdefen.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class SystemUtil {
	  
	/**
	 * Uses the jar only when the class is absent from the system class loader and the jar exists
	 * in the working directory.
	 */
	public final static void loadForExif() {
		System.out.println("SystemUtil::loadForExif start");
		
		//	すでにクラスがロードされているかどうかの調査。
		boolean status;
		try {
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			loader.loadClass("com.drew.metadata.MetadataException");
			status = true;
		} catch (ClassNotFoundException e) {
			// まだロードされていなければここに来る。
			status = false;
		}
		System.out.println("SystemUtil::loadForExif done=" + status);
			
		//	ロードされていなければここでロードする。
		if (!status){
			File folderJar = new File("metadata-extractor-2.3.1.jar");
			if (folderJar.exists()){
				try {
					//	クラスローダの生成。
					URLClassLoader loader = URLClassLoader.newInstance(new URL[]{folderJar.toURI().toURL(),});
					System.out.println("SystemUtil::loadForExif create loader");
					//	クラスのロード。
					try {
						final String stringClass = "com.drew.metadata.MetadataException";
						loader.loadClass(stringClass);
						System.out.println("SystemUtil::loadForExif load MetadataException");
					} catch (ClassNotFoundException e) {
						System.out.println("SystemUtil::loadForExif fail load MetadataException");
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					System.out.println("SystemUtil::loadForExif fail create loader");
					e.printStackTrace();
				}
			} else {
				System.out.println("SystemUtil::loadForExif file not exist " + folderJar.getAbsolutePath());
			}
		}
	}
	
	
	public final static void loadSdlDll() {
		System.out.println("SystemUtil::loadSdlDll start");
		File folder0 = new File(".");
		System.out.println("SystemUtil::loadSdlDll file0 " + folder0.getAbsolutePath());

		// 末尾の区切り文字と「.」を取り去る
		String string1 = folder0.getAbsolutePath();
		// The absolute path of "." ends in a separator and a dot: for "/app/." (length 6), last is
		// 4 and string2 is "/app".
		final int last = string1.length() - 2;
		String string2 = string1.substring(0, last);
		File folder1 = new File(string2);
		if (null == folder1){
			System.out.println("SystemUtil::loadSdlDll null file1");
			return;
		}
		System.out.println("SystemUtil::loadSdlDll file1 " + folder1.getAbsolutePath());

		File file2 = new File(folder1, "SDL.dll");
		System.out.println("SystemUtil::loadSdlDll file2 " + file2.getAbsolutePath());

		// The check looks for SDL.dll in that folder, while loadLibrary below resolves the name
		// "SDL" through the JVM's library search path.
		if (!file2.exists()){
			System.out.println("SystemUtil::loadSdlDll no file2 " + file2.getAbsolutePath());
			return;
		}

		try {
			System.loadLibrary("SDL");
			System.out.println("SystemUtil::loadSdlDll load SDL.dll");
		} catch (UnsatisfiedLinkError e){
			e.printStackTrace();
			ErrorLog.println("SystemUtil::loadSdlDll UnsatisfiedLinkError");
		} catch (Exception e){
			e.printStackTrace();
			ErrorLog.println("SystemUtil::loadSdlDll Exception");
		}
	}
	
	/**
	 * @param stringJar | 読み込むｊａｒファイルの名前
	 * @param stringClass | 読み込むクラスの名前
	 * @return クラスがロードされていれば true
	 */
	public final static boolean loadLibraly(final String stringJar, final String stringClass) {
		System.out.println("SystemUtil::loadLibraly stringJar = " + stringJar);
		System.out.println("SystemUtil::loadLibraly stringClass = " + stringClass);

		//	すでにクラスがロードされているかどうかの調査。
		boolean status;
		try {
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			loader.loadClass(stringClass);
			status = true;
		} catch (ClassNotFoundException e) {
			System.out.println("SystemUtil::loadLibraly not yet load");
			// まだロードされていなければここに来る。
			status = false;
		}
		System.out.println("SystemUtil::loadLibraly status = " + status);
		// The class is already reachable, so the jar is not opened.
		if (status){
			return true;
		}

		//	ロードされていなければここでロードする。
		File folderJar = new File(stringJar);
		if (!folderJar.exists()){
			System.out.println("SystemUtil::loadLibraly file not exist " + folderJar.getAbsolutePath());
			return false;
		}
		try {
			//	クラスローダの生成。
			URLClassLoader loader = URLClassLoader.newInstance(new URL[]{folderJar.toURI().toURL(),});
			System.out.println("SystemUtil::loadLibraly create loader");
			//	クラスのロード。
			try {
				final Class<?> ccc = loader.loadClass(stringClass);
				System.out.println("SystemUtil::loadLibraly ccc = " + ccc.toString());
				status = true;
			} catch (ClassNotFoundException e) {
				System.out.println("SystemUtil::loadLibraly ClassNotFoundException");
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			System.out.println("SystemUtil::loadLibraly MalformedURLException");
			e.printStackTrace();
		}
		
		System.out.println("SystemUtil::loadLibraly status = " + status);
		return status;
	}
	
	
	/**
	 * Looks for a folder named citygml4j-2.11.1 under the working folder. If it exists, prints the
	 * path of each listed jar in it with a 1-based counter, for example "1 / 12
	 * …/citygml4j-2.11.1/citygml4j-2.11.1.jar". The loop only builds and prints paths.
	 */
	public final static void loadCityGml_2_11_1() {
		String[] jar_names = {
				"citygml4j-2.11.1",
				"citygson-1.1.2",
				"FastInfoset-1.2.16",
				"gson-2.8.6",
				"istack-commons-runtime-3.0.8",
				"jakarta.activation-api-1.2.1",
				"jakarta.xml.bind-api-2.3.2",
				"jaxb-runtime-2.3.2",
				"relaxng-datatype-2.3.2",
				"stax-ex-1.8.1",
				"txw2-2.3.2",
				"xsom-2.3.2"
		};

		System.out.println("SystemUtil::loadCityGml_2_11_1 start");
		File folder0 = new File(".");
		System.out.println("SystemUtil::loadCityGml_2_11_1 folder0 = " + folder0.getAbsolutePath());

		// 末尾の区切り文字と「.」を取り去る
		String string1 = folder0.getAbsolutePath();
		final int last = string1.length() - 2;
		String string2 = string1.substring(0, last);
		File folder1 = new File(string2);
		System.out.println("SystemUtil::loadCityGml_2_11_1 folder1 = " + folder1.getAbsolutePath());

		File folderJar = new File(folder1, "citygml4j-2.11.1");
		System.out.println("SystemUtil::loadCityGml_2_11_1 folderJar = " + folderJar.getAbsolutePath());

		if (!folderJar.exists()){
			System.out.println("SystemUtil::loadCityGml_2_11_1 not exist " + folderJar.getAbsolutePath());
			return;
		}

		try {
			// The listed names have no extension; ".jar" is appended here.
			for (int iii=0; iii<jar_names.length; iii++){
				File fileJar = new File(folderJar, jar_names[iii] + ".jar");
				final String string_jar = fileJar.getAbsolutePath();
				System.out.println("SystemUtil::loadCityGml_2_11_1 " + (iii+1) + " / " + jar_names.length + " " + string_jar);
			}
		} catch (UnsatisfiedLinkError e){
			e.printStackTrace();
			ErrorLog.println("SystemUtil::loadCityGml_2_11_1 UnsatisfiedLinkError");
		} catch (Exception e){
			e.printStackTrace();
			ErrorLog.println("SystemUtil::loadCityGml_2_11_1 Exception");
		}
	}
	
	/**
	 * Prints the java.class.path property, then builds a URLClassLoader over the given file. If
	 * the file cannot be turned into a URL, the stack trace is printed and the method returns.
	 */
	private static void loadJarFile0(final File file) {
		
	    final String PATH_SEP = System.getProperty("java.class.path");
		System.out.println("SystemUtil::loadJarFile0 stringPath = " + PATH_SEP);

	    URLClassLoader loader = null;
		try {
			loader = URLClassLoader.newInstance(
					new URL[]{file.toURI().toURL(),}
					);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		loader.getClass();
		System.out.println("SystemUtil::loadJarFile0 file = " + file.getAbsolutePath());
			
	}
	
	/**
	 * Builds a new loader over the given file plus a relative bin folder, with the system loader
	 * as parent, and loads a fixed class through it. It then creates an instance with the
	 * no-argument constructor and calls its public no-argument perform method.
	 */
	private static void loadJarFile1(final File file) {
		File main = new File("../ClassLoaderExam/bin");
		try {
			ClassLoader parentloader=ClassLoader.getSystemClassLoader();
			URLClassLoader loader = new URLClassLoader(
					new URL[]{file.toURI().toURL(),main.toURI().toURL()},
					parentloader);
			// Passing true runs the class's static initializers before newInstance.
			Class<?> actionClass = Class.forName(
					"com.snail.example.Action",
					true,
					loader
					);
			Object action = actionClass.newInstance();
			//actionクラスの実行メソッドを取得
			Method mainMethod =actionClass.getMethod("perform");
			mainMethod.invoke(action);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
