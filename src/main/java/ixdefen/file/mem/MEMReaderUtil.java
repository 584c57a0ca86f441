/*
 * Reads one MEM file into a MEMData through MEMReader and reports the valid point count on
 * success. On any failure it returns null after a warning or a stack trace.
 */
package ixdefen.file.mem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class MEMReaderUtil {

	public static MEMData readMemFile(File file, Reportable reportable) {

		MEMData memData = new MEMData(file.getName());

		MEMReader memFileReader = new MEMReader();

		try {
			boolean isOK = memFileReader.readMemFile(file.getAbsolutePath(),
					memData, false, false, reportable);

			if (isOK == false) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, file
							.getAbsolutePath()
							+ "の読み込みに失敗しました");
				}
				return null;
			}

			if (reportable != null) {
				reportable.reportOpen(file, "有効な点数="
						+ Fmt.insertComma(memData.getValidCount()));
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return null;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {

			// On running out of memory the partly filled data are dropped, and System.gc() is
			// requested before the warning is reported.
			System.gc();

			reportable.report(Reportable.WARNING, "メモリ不足で処理を中断しました");

			return null;
		}
		return memData;
	}
}
