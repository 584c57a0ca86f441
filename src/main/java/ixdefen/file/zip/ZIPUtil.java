/*
 * Static helpers around the JDK zip streams: adding byte data as an entry, copying every file
 * entry of an existing zip into an open output, extracting zip files into folders (recursively for
 * a folder tree), and packing files into a new zip. Two pairs store a Rect3d as six big-endian
 * doubles or an int as four bytes through ZIPMultiOutput and read them back through ZIPMultiInput,
 * so each reader must read in the order its writer wrote. Failures are not thrown to callers: they
 * are logged or printed and signalled by false, null or -1, or, for extraction, only printed.
 */
package ixdefen.file.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ZIPファイル操作ユーティリティ
 *
 */
public class ZIPUtil {
		
	/**
	 *	ZIPファイルにデータを追加 
	 */
	public static final boolean writeToFile(ZipOutputStream zos, String entryName, ByteArrayOutputStream byteArrayOutputStream, Reportable reportable) {

		//	データ配列へ変換
		byte[] bytes = byteArrayOutputStream.toByteArray();
		// An empty buffer produces no entry, and the caller gets false and a warning through
		// reportable.
		if (bytes == null || bytes.length == 0) {
			ErrorLog.println("ZIPUtil::writeToFile zero size " + entryName);
			reportable.report(Reportable.WARNING, entryName + "のデータサイズはゼロです");
			return false;
		}
		return writeToFile(zos, entryName, bytes, reportable);
	}
	/**
	 *	ZIPファイルにデータを追加 
	 */
	public static final boolean writeToFile(ZipOutputStream zos, String entryName, byte[] bytes, Reportable reportable) {
		//	zip書き込み
		final ZipEntry zipEntry = new ZipEntry(entryName);
		try {
			// putNextEntry starts the entry and closeEntry ends it, leaving the stream ready for
			// the next entry; an IOException at any step yields false with a warning.
			zos.putNextEntry(zipEntry);
			zos.write(bytes, 0, bytes.length);
			zos.closeEntry();
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::writeToFile IOException " + entryName);
			reportable.report(Reportable.WARNING, entryName + "の書き出しでエラーが発生しました");
			return false;
		}
		return true;
	}

	/**
	 * ZIP形式ファイルのエントリを、ZIPファイルに連結
	 * @param file 連結したい全エントリが含まれたZIPファイル
	 * @param zos 連結エントリを包含するZIPファイル出力管理
	 * @return true成功、false失敗
	 */
	public static final boolean appendToFile(File file, ZipOutputStream zos, Reportable reportable) {
		if (file == null) {
			return false;
		}

		byte[] buf = new byte[1024];
	    try {
	    	ZipFile zipFile = new ZipFile(file);   
	      	Enumeration zipFileEntries = zipFile.entries();
	      	if (zipFileEntries == null) {
	      		zipFile.close();
	      		return true;
	      	}
	      	while (zipFileEntries.hasMoreElements()) {
		        ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
				// Only file entries are copied; their names keep any folder prefix, so the folder
				// layout survives without directory entries.
				if (entry.isDirectory()) {
					continue;
				}
		        InputStream in = zipFile.getInputStream(entry);

		        // The new entry is built from the name alone, so no other field of the source
		        // entry is carried over.
		        zos.putNextEntry(new ZipEntry(entry.getName()));
		        for (;;) {
		        	int len = in.read(buf); 
		        	if (len < 0)  {
		        		break;
		        	}
		        	zos.write(buf, 0, len);
		        }
		        in.close();
		        zos.closeEntry();
	      	}//while
	      	zipFile.close();
	    } catch (ZipException e) {
	    	Chk.wrt("ZIPUtil::appendToFile not zip " + file.getAbsolutePath());
	    	reportable.report(Reportable.WARNING, file.getAbsolutePath() + "はzipファイルではありません");
	    	return false;
	    } catch (IOException e) {
	    	ErrorLog.println("ZIPUtil::appendToFile IOException" + file.getAbsolutePath());
	      	return false;
	    }
		return true;
  	}
	
	/**
	 * folder下全てのZIPファイルを一括でFileに展開
	 */
	public static void decodeZipFolder(File file, Reportable reportable) {
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			// The listing is taken once, so folders created by extracting a zip during this loop
			// are not visited in this pass.
			File[] fileArray = file.listFiles();
			if (fileArray == null) {
				return;
			}
			for (int i = 0; i < fileArray.length; i++) {
				if (fileArray[i].isFile()) {
					if (StringUtil.isSameExtension(fileArray[i].getName(), ".zip")) {
						decodeZipFile(fileArray[i], reportable);
					}
				} else if (fileArray[i].isDirectory()) {
					decodeZipFolder(fileArray[i], reportable);
				}
			}
		} else if (file.isFile()) {
			if (StringUtil.isSameExtension(file.getName(), ".zip")) {
				decodeZipFile(file, reportable);
			}
		}
	}
	
	/**
	 * ZIPファイルを、同じ場所にある拡張子を除いた名前のフォルダに展開する
	 */
	public static void decodeZipFile(File zipFile, Reportable reportable) {
		if (zipFile == null) {
			return;
		}
		if (!zipFile.isFile()) {
			reportable.report(Reportable.WARNING, "「" + zipFile.getAbsolutePath() + "」はファイルではありません");
			return;
		}
		if (!StringUtil.isSameExtension(zipFile.getName(), ".zip")) {
			return;
		}
		final String zipFileBodyName = StringUtil.getBodyName(zipFile.getName());
		// The target folder sits beside the zip and is named after it without its extension, so
		// a.zip in folder data is extracted into data/a.
		final File saveFolder = new File(zipFile.getParentFile(), zipFileBodyName);
		decodeZipFile(zipFile, saveFolder, reportable);
	}

    /**
     * ZIP形式のファイルを展開
     * @param zipFile 展開するZIPファイル
     * @param saveFolder 展開先フォルダ
     * @param reportable ユーザー通知機能
     */
    public static void decodeZipFile(File zipFile, File saveFolder, Reportable reportable) {

        FileInputStream in = null;
        FileOutputStream out = null;
        
        try {
        	if (!saveFolder.exists()) {
        		saveFolder.mkdirs();
        	}
        	// The trailing separator makes the prefix test exact: for target /data/a the prefix is
        	// /data/a/, so /data/ab/x.txt fails, and an entry ../b.txt resolves to /data/b.txt and
        	// is skipped.
        	final String saveFolderPath = saveFolder.getCanonicalPath() + File.separator;

            in = new FileInputStream(zipFile);
            ZipInputStream zipin = new ZipInputStream(in);

            // reportable may be null in this method, and every use of it is guarded.
            if (reportable != null) {
            	reportable.reportOpen(zipFile, null);
            }
            
            while (true) {
            	ZipEntry entry = null;
               	if ((entry = zipin.getNextEntry()) == null) {
                    break;
            	}
               	if (!entry.isDirectory()) {
                    //  フォルダを作成
                    String file = entry.getName();
                    File f = new File(saveFolder, file);
                    //  展開先フォルダの外を指すエントリは展開しない
                    if (!f.getCanonicalPath().startsWith(saveFolderPath)) {
                        zipin.closeEntry();
                        continue;
                    }
                    // Parent folders are created here because folder entries may be absent or may
                    // come after their files.
                    f.getParentFile().mkdirs();
                    // ZIPエントリファイルの書き込み
                    out = new FileOutputStream(f);
                    byte[] buffer = new byte[256];
                    int size = 0;
                    // read returns -1 at the end of the current entry, which ends the copy.
                    while ((size = zipin.read(buffer)) > 0) {
                        out.write(buffer, 0, size);
                    }
                    out.close();
                    // Clearing out stops the finally block from closing the stream a second time.
                    out = null;

					if (reportable != null) {
						reportable.reportSave(f, null);
					}
				} else {
                    //  フォルダを作成
                    String file = entry.getName();
                    File folder = new File(saveFolder, file);
                    if (folder.getCanonicalPath().startsWith(saveFolderPath)) {
                        folder.mkdirs();
                    }
               	}
               	zipin.closeEntry();
            }
        }
        catch (Exception ex) {
        	// Every exception is printed and swallowed, so callers cannot tell whether extraction
        	// finished.
        	ex.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception ex) { }
            }
            // out is non-null here only when an exception struck while an entry was being written.
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception ex) { }
            }
        }
    }

    
	/**
	 *	MultiZIPファイルにデータを追加 
	 */
	public static boolean writeRect3dToMultiZip(Rect3d rect3d, String path, ZIPMultiOutput zipOutput, Reportable reportable) {
		
		//	バイト配列ストリームの作成
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);

		//	バイト配列の作成
		DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
		try {
			dataOutputStream.writeDouble(rect3d.minX);
			dataOutputStream.writeDouble(rect3d.minY);
			dataOutputStream.writeDouble(rect3d.minZ);
			dataOutputStream.writeDouble(rect3d.maxX);
			dataOutputStream.writeDouble(rect3d.maxY);
			dataOutputStream.writeDouble(rect3d.maxZ);
			// Closing flushes the BufferedOutputStream into the byte array; the 48 bytes (6
			// doubles of 8 bytes) are under the buffer size, so without this step the entry would
			// be empty.
			dataOutputStream.close();
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::writeRect3dToMultiZip IOException " + e);
			e.printStackTrace();
			return false;
		}
		
		//	MultiZipファイルへ書き込み
		return zipOutput.writeEntry(path, byteArrayOutputStream, reportable);
	}

	/**
	 * MultiZIPファイルに含まれるRect3dファイルを読み込みと編集
	 * @param zipInput zipストリーム
	 * @param filePath1 統合エントリパス
	 * @param reportable ユーザー通知機能
	 * @return 読み込んだRect3d
	 */
	public static Rect3d readRect3dFromMultiZip(ZIPMultiInput zipInput, String filePath1, Reportable reportable) {

		//	zipからInputStream取得
		InputStream inputStream = zipInput.getInputStream(filePath1);
		if (inputStream == null) {
			ErrorLog.println("ZIPUtil::readRect3dFromMultiZip null inputStream for path1=[" + filePath1 + "]");
			return null;
		}
		
		//	DataStreamに変換
		DataInputStream dataInputStream = new DataInputStream(inputStream);
	
		//	Rect3Dの読み込み
		try {
			// Values are read in the order writeRect3dToMultiZip writes them; an entry shorter
			// than 48 bytes raises an EOFException, which is an IOException, so null is returned.
			double minX = dataInputStream.readDouble();
			double minY = dataInputStream.readDouble();
			double minZ = dataInputStream.readDouble();
			double maxX = dataInputStream.readDouble();
			double maxY = dataInputStream.readDouble();
			double maxZ = dataInputStream.readDouble();

			dataInputStream.close();
			return new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::readRect3dFromMultiZip IOException " + e);
			e.printStackTrace();
			return null;
		}
	}


    
	/**
	 *	MultiZIPファイルにデータを追加 
	 */
	public static boolean writeIntToMultiZip(int n, String path, ZIPMultiOutput zipOutput, Reportable reportable) {
		
		//	バイト配列ストリームの作成
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);

		//	バイト配列の作成
		DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
		try {
			dataOutputStream.writeInt(n);
			// Closing flushes the 4 bytes of the int into the byte array before it is written.
			dataOutputStream.close();
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::writeIntToMultiZip IOException " + e);
			e.printStackTrace();
			return false;
		}
		
		//	MultiZipファイルへ書き込み
		return zipOutput.writeEntry(path, byteArrayOutputStream, reportable);
	}

	/**
	 * Reads the 4-byte big-endian int stored by writeIntToMultiZip. A missing entry or a read
	 * error returns -1, the same as a stored value of -1, so -1 alone does not tell the two apart.
	 */
	public static int readIntFromMultiZip(ZIPMultiInput zipInput, String filePath1, Reportable reportable) {

		//	zipからInputStream取得
		InputStream inputStream = zipInput.getInputStream(filePath1);
		if (inputStream == null) {
			ErrorLog.println("ZIPUtil::readIntFromMultiZip null inputStream for path1=[" + filePath1 + "]");
			return -1;
		}
		
		//	DataStreamに変換
		DataInputStream dataInputStream = new DataInputStream(inputStream);
	
		//	intの読み込み
		try {
			final int n = dataInputStream.readInt();
			dataInputStream.close();
			return n;
		} catch (IOException e) {
			ErrorLog.println("ZIPUtil::readIntFromMultiZip IOException " + e);
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * ZIPファイルにまとめる
	 * @param inputFile	入力ファイル
	 * @param outputZipFile	zipファイル
	 * @return true成功、false失敗
	 */
	public static boolean codeToZipFile0(File inputFile, File outputZipFile, Reportable reportable) {
		File[] t = new File[1];
		t[0] = inputFile;
		return codeToZipFile1(t, outputZipFile, reportable);
	}

	/**
	 * ZIPファイルにまとめる
	 * @param inputFiles	入力ファイル
	 * @param outputZipFile	zipファイル
	 * @return true成功、false失敗
	 */
	public static boolean codeToZipFile1(File[] inputFiles, File outputZipFile, Reportable reportable) {
		
		// Returns before the output file is created when there is nothing to pack.
		if (inputFiles == null || inputFiles.length == 0) {
			ErrorLog.println("ZIPUtil::codeToZipFile1 fileOpenAny is null");
			return false;
		}
		ZipOutputStream zipOutputStream = null;
		try {
			// Creates outputZipFile or truncates an existing one.
			final FileOutputStream fileOutputStream = new FileOutputStream(outputZipFile);
			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			zipOutputStream = new ZipOutputStream(bufferedOutputStream);
	    	for (int i = 0; i < inputFiles.length; i++) {
	    		// Each entry is named by the file's base name, so two inputs with the same name in
	    		// different folders give a duplicate entry, which ZipOutputStream rejects with a
	    		// ZipException; that ends the loop and returns false.
	    		codeToZipFile2(inputFiles[i], zipOutputStream);
	    		if (reportable != null) {
	    			reportable.reportOpen(inputFiles[i], null);
	    		}
	    	}//i
			if (reportable != null) {
				reportable.reportSave(outputZipFile, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally {
			try {
				if (zipOutputStream != null) {
					// Closing writes the zip's central directory and closes the file stream
					// beneath it; a failure here is only printed, and true is still returned if
					// the loop completed.
					zipOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/**
	 * Adds one file as an entry and leaves the entry open: the next putNextEntry or the final
	 * close of the stream ends it.
	 */
	private static void codeToZipFile2(File file, ZipOutputStream zipOutputStream) throws IOException {
		
		InputStream inputStream = null;
		byte[] buf = new byte[1024];
		try {
			zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
			final FileInputStream fileInputStream = new FileInputStream(file);
			inputStream = new BufferedInputStream(fileInputStream);
			int len = 0;
			while ((len = inputStream.read(buf)) != -1) {
				zipOutputStream.write(buf, 0, len);
			}
		} finally {
			if (inputStream != null) {
				// Only the input is closed here; zipOutputStream stays open for the caller.
				inputStream.close();
			}
		}
	}

}
