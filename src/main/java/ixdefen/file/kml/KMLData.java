/*
 * Holds the placemarks read from one KML file, in the order they were added, together with that
 * file. Package code fills it through addPlacemark, and callers read it back as an array.
 */
package ixdefen.file.kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.util.Chk;

public class KMLData {
	
	
	// ファイルパス
	private File fileOpenKml;

	// 配置マークリスト
	private ArrayList arrayListPlacemark = new ArrayList(100);

	/**
	 * コンストラクタ
	 */
	KMLData(File kmlFile) {
		this.fileOpenKml = kmlFile;
	}
	
	
	/**
	 * 配置マークの追加
	 */
	void addPlacemark(KMLPlacemark kmlPlacemark) {
		arrayListPlacemark.add(kmlPlacemark);
	}

	
	/**
	 * 配置マークの取得
	 */
	public KMLPlacemark[] getPlacemark() {
		// Returns null rather than an empty array when nothing was added, so every caller must
		// null-check, as KMLOpenUtil does. Otherwise it returns a fresh array, so changing the
		// array leaves the list untouched.
		if (arrayListPlacemark.isEmpty()) return null;
		Object[] obj = arrayListPlacemark.toArray();
		KMLPlacemark[] kmlPlacemark = new KMLPlacemark[obj.length];
		System.arraycopy(obj, 0, kmlPlacemark, 0, obj.length);
		return kmlPlacemark;
	}
	
	
	/**
	 * 配置マークの追加取得
	 */
	void getPlacemark(ArrayList arrayListPlacemark) {
		// Appends to the caller's list instead of replacing it, so calling this on several KMLData
		// objects gathers all their placemarks in one list.
		if (this.arrayListPlacemark.isEmpty()) return;
		Object[] obj = this.arrayListPlacemark.toArray();
		for (int ii = 0; ii < obj.length; ++ii) {
			arrayListPlacemark.add(obj[ii]);
		}
	}

	
	void checkWrite() {
	    Chk.wrt("KMLData::checkWrite fileOpenKml "+fileOpenKml.getAbsolutePath());
		KMLPlacemark[] kmlPlacemark = getPlacemark();
		if (kmlPlacemark != null) {
		    Chk.wrt("KMLData::checkWrite kmlPlacemark length = "+kmlPlacemark.length);
			for (int ii = 0; ii < kmlPlacemark.length; ++ii) {
				kmlPlacemark[ii].checkWrite();
			}
		} else {
		    Chk.wrt("KMLData::checkWrite null kmlPlacemark");
		}
	}
	

	/**
	 * 配置マーク有無の取得
	 */
	boolean hasPlacemark() {
		if (! arrayListPlacemark.isEmpty()) return true;
		return false;
	}

}
