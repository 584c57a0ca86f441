/*
 * Writes a KML document with one line string to a fixed path, then reads it back and saves it
 * again in the other container format beside it, as a manual round-trip check of the KML library's
 * .kml and .kmz handling. main builds and saves; process00 opens the file according to its
 * extension, swaps kml and kmz, and writes under the same base name.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;

import java.io.File;
import java.io.IOException;

import ixdefen.util.StringUtil;

/**
 * [処理]KML動作確認処理クラス
 *
 */
public class KMLTest0 {

	public static void main(String args[]) {
		// 動作確認
		Kml kml = new Kml();
		LineString lineString = kml.createAndSetFolder().createAndAddPlacemark()
				.createAndSetLineString();
		// Each coordinate is given as longitude then latitude, without altitude, the order KML
		// uses.
		lineString.addToCoordinates("139.467374166667, 35.4921352777778");
		lineString.addToCoordinates("139.467374266667, 35.4921352777778");
		lineString.addToCoordinates("139.467374366667, 35.4921352777778");
		lineString.addToCoordinates("139.367374366667, 35.4922352777778");
		lineString.addToCoordinates("139.567374366667, 35.8922352777778");
		// 保存
		File fileSave = new File("D:\\temp\\KMLTest0.kmz");
		String extension = StringUtil.getExtension(fileSave.getName());
		try {
			// The match ignores case here, so KMZ also writes the zipped form; any other extension
			// is written as plain XML.
			if (extension.compareToIgnoreCase("kmz") == 0) {
				kml.marshalAsKmz(fileSave.getAbsolutePath());
			} else {
				kml.marshal(fileSave);
			}
		} catch (Exception e) {
			// A write failure is only printed and process00 still runs on the path, so the read
			// step may then fail on a missing or stale file.
			e.printStackTrace();
		}
		System.out.println("KMLTest0::main save "
				+ fileSave.getAbsolutePath());

		process00(fileSave);
	}

	/**
	 * 処理
	 * ・kmlとkmzを読み書き
	 *
	 * @param fileOpen KMLファイル
	 */
	private static void process00(File fileOpen) {
		System.out.println("KMLTest0::process00 fileOpen "
				+ fileOpen.getAbsolutePath());
		// 表示  *.kml,*.kmz
		String extensionOpen = StringUtil.getExtension(fileOpen.getName());
		System.out.println("KMLTest0::process00 extensionOpen "
				+ extensionOpen);
		boolean isZip;
		// compareTo is case-sensitive: only lowercase kml is read as plain XML, and every other
		// extension, including KML, is read as a zipped archive.
		if (extensionOpen.compareTo("kml") == 0) {
			isZip = false;
		} else {
			isZip = true;
		}
		System.out.println("KMLTest0::process00 isZip " + isZip);
		Kml[] kmls;
		if (!isZip) {
			// KMLファイル読み込み
			kmls = new Kml[1];
			kmls[0] = new Kml();
			kmls[0] = Kml.unmarshal(fileOpen);
		} else {
			// KMLファイル読み込み
			try {
				// unmarshalFromKmz returns an array of documents, while the plain branch builds a
				// one-element array, so both paths continue with kmls.
				kmls = Kml.unmarshalFromKmz(fileOpen);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		System.out.println("KMLTest0::process00 fileOpen "
				+ fileOpen.getAbsolutePath());

		// 表示  *.kml,*.kmz
		String extensionSave;
		// The save format is the opposite of the open format, so a .kmz input yields a .kml with
		// the same base name in the same folder, and the reverse.
		if (extensionOpen.compareTo("kml") == 0) {
			extensionSave = "kmz";
		} else {
			extensionSave = "kml";
		}
		System.out.println("KMLTest0::process00 extensionSave "
				+ extensionSave);
		File fileSave = new File(fileOpen.getParentFile(),
				StringUtil.getBodyName(fileOpen.getName()) + "." + extensionSave);
		// The result is written only when exactly one document was read; with zero or several
		// documents nothing is saved.
		if (kmls.length == 1) {
			try {
				if (extensionSave.compareToIgnoreCase("kmz") == 0) {
					kmls[0].marshalAsKmz(fileSave.getAbsolutePath());
				} else {
					kmls[0].marshal(fileSave);
				}
				System.out.println(
						"KMLTest0::process00 save "
								+ fileSave.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
