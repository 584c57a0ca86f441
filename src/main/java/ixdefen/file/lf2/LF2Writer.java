/*
 * Writes the parts of an LF2 data set (district header, map numbers, parcel attributes, co-owner
 * data, undetermined-boundary parcels, provisional boundary lines, survey text, boundary points
 * and control points) to separate files, each either as a SYLK sheet framed by
 * SLKWriteUtil.writeID and writeEnd, or as plain line output produced by each record's own
 * writeToFile. Every list-based writer follows the same path: it rejects an empty list, counts the
 * records not marked deleted into totalCount, sorts most lists into natural order, opens the file
 * in Windows-31J and hands each surviving record to its own serializer. The write loops advance
 * currentCount and each finally block sets isReadDone, so getProgress and getActivity can report
 * progress from another caller through the Measurable interface. Failures are reported as warnings
 * through the given Reportable and returned as false rather than thrown.
 */
package ixdefen.file.lf2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *  LF2データファイルライター
 */
public class LF2Writer implements Measurable{

/**
 * 出力文字エンコーディング
 */
private static final String ENCODING = "Windows-31J";

/**
 * SYLKファイル作成アプリ識別子
 */
private static final String APPLICATION_ID = "WelraTro3D-LF2";

/**
 * 進捗度測定用変数
 */
private long currentCount = 0;
/**
 * Denominator for progress; each list writer overwrites it with the number of non-deleted records
 * (or, for co-owner output, fields with co-owner records) before writing starts, while
 * currentCount is only ever advanced by the write loops.
 */
private long totalCount = 0;

/**
 * フラグ
 * <br>作業の中止 キャンセル
 * <br>書き出しの完了
 */
private boolean isCanceled = false;
/**
 * Set in every write method's finally block, so it becomes true after a write that reached the
 * file-opening stage, whether it succeeded or failed; early returns for empty data do not set it.
 */
private boolean isReadDone = false;


// ********************************************************************************


/**
 * 地区別情報(HED)ファイル 出力
 */
public final boolean writeHedFile(String path, int version, LF2Data dtLF2, boolean isSYLK, boolean hasCR, Reportable reporter){

	// A missing header element is reported and returns false without opening the file, so no empty
	// file is created at path.
	LF2HedElem hedElem = dtLF2.getHedElem();
	if(hedElem == null){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u5730\u533a\u5225\u60c5\u5831\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	// Delegates to the overload that takes the element directly, which does the file handling and
	// sets isReadDone.
	return writeHedFile(path, version, hedElem, isSYLK, hasCR, reporter);

}

/**
 * 地区別情報(HED)ファイル 出力
 * @return boolean
 */
public final boolean writeHedFile(String path, int version, LF2HedElem hedElem, boolean isSYLK, boolean hasCR, Reportable reporter){

	// The stream chain is built inside try so that a path that cannot be opened lands in the
	// FileNotFoundException handler instead of propagating.
	try{
		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		// In SYLK mode the element is wrapped in the identification record and end record; in
		// plain mode version selects the layout passed to writeToFile, and hasCR is not used.
		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);
			hedElem.writeToSYLK(hasCR, out);
			SLKWriteUtil.writeEnd(out);
		}else{
			hedElem.writeToFile(version, out);
		}

		out.close();
		// PrintWriter swallows IOExceptions and only records them, so checkError after close is
		// the one way a failed write or flush surfaces; it is turned into an IOException to reach
		// the shared warning path.
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 地図番号(MAP)ファイル 出力
 * @param excludeRedMap true : 8件ごとの8件目を出力しない
 * @return boolean
 */
public final boolean writeMapFile(String path, LF2Data dtLF2, boolean isSYLK, boolean hasCR, boolean excludeRedMap
		, Reportable reporter){

	// The list is raw, so each element is cast to LF2MapRec; an element of another type would
	// raise ClassCastException.
	ArrayList al = dtLF2.getMapList();
	int siz = al.size();

	// Empty list and list with only deleted records produce the same warning, checked in two
	// steps.
	if(siz < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u5730\u56f3\u756a\u53f7\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	int cnt = 0;
	int j = 0;

	for(int i=0; i<siz; i++){
		LF2MapRec dataRec = (LF2MapRec)al.get(i);
		if(!dataRec.isDeleted()){ cnt++; }
	}

	if(cnt < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u5730\u56f3\u756a\u53f7\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	// totalCount equals the length of rArray, and the loops below advance currentCount once per
	// array element, so the two meet at the end of a full write.
	totalCount = cnt;

	// Copying only non-deleted records before sorting means the position i used by excludeRedMap
	// counts surviving records only, in sorted order.
	LF2MapRec[] rArray = new LF2MapRec[cnt];

	j = 0;
	for(int i=0; i<siz; i++){
		LF2MapRec dataRec = (LF2MapRec)al.get(i);
		if(!dataRec.isDeleted()){
			rArray[j++] = dataRec;
		}
	}

	// Sorts by LF2MapRec's natural ordering, so the record type must implement Comparable.
	Arrays.sort(rArray);

	try{
		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);
			int rowNo = 0;
			for(int i=0; i<rArray.length; i++){
				// With excludeRedMap, every eighth sorted record is skipped: for 16 records,
				// positions 7 and 15 are dropped and 14 are written.
				if(!excludeRedMap || ((i % 8) != 7)){
					// rowNo grows only for written records, so SYLK rows stay contiguous even when
					// records are skipped.
					rArray[i].writeToSYLK(hasCR, rowNo++, out);
				}
				// Counted whether or not the record was skipped, so skipped records still move
				// progress forward.
				currentCount++;
			}
			SLKWriteUtil.writeEnd(out);

		}else{
			for(int i=0; i<rArray.length; i++){
				if(!excludeRedMap || ((i % 8) != 7)){
					rArray[i].writeToFile(out);
				}
				currentCount++;
			}

		}

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 筆属性(ATR)ファイル 出力
 * @return boolean
 */
public final boolean writeAtrFile(String path, LF2Data dtLF2, int version, boolean isSYLK, boolean hasCR, Reportable reporter){

	ArrayList al = dtLF2.getAtrList();
	int siz = al.size();

	if(siz < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u7b46\u5c5e\u6027\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	// Unlike the map writer, deleted records stay in the array and are sorted along with the rest;
	// they are filtered inside the write loops.
	Object[] rec = al.toArray();

	// Reset per call; only non-deleted records count toward the total.
	totalCount = 0;
	for(int i=0; i<siz; i++){
		LF2AtrRec dataRec = (LF2AtrRec)rec[i];
		if(!dataRec.isDeleted()){ totalCount++; }
	}

	if(totalCount < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u7b46\u5c5e\u6027\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	// Sorting an Object[] uses each element's compareTo, so all elements must be mutually
	// comparable LF2AtrRec instances.
	Arrays.sort(rec);

	try{
		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);

			int rowNo = 0;
			for(int i=0; i<siz; i++){
				LF2AtrRec dataRec = (LF2AtrRec)rec[i];
				// writeToSYLK returns how many rows it used, and adding that to rowNo places the
				// next record below it; a record taking 3 rows starting at 0 makes the next start
				// at 3.
				if(!dataRec.isDeleted()){ rowNo += dataRec.writeToSYLK(hasCR, rowNo, out); }
				// currentCount advances for every array slot, deleted or not, so it can pass
				// totalCount; getProgress caps its result at 99 until isReadDone is set.
				currentCount++;
			}

			SLKWriteUtil.writeEnd(out);

		}else{
			for(int i=0; i<siz; i++){
				LF2AtrRec dataRec = (LF2AtrRec)rec[i];
				// The plain layout depends on version, while hasCR applies only to SYLK output.
				if(!dataRec.isDeleted()){ dataRec.writeToFile(version, out); }
				currentCount++;
			}
		}

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 共有者情報(COS)ファイルを出力
 * @param isSYLK true : SYLK形式で出力 false : CSV形式
 */
public final boolean writeCosFile(String path, LF2Data dtLF2, boolean isSYLK, Reportable reporter){

	// Co-owner records hang off LF2Field objects rather than a list of their own, so the field
	// list is scanned.
	ArrayList al = dtLF2.getFieldList();
	int siz = al.size();

	if(siz == 0){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u5171\u6709\u8005\u60c5\u5831\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	int cnt = 0;
	Object[] local = al.toArray();

	for(int i=0; i<siz; i++){
		LF2Field field = (LF2Field)local[i];
		// A field counts only if it is not deleted and carries co-owner records; totalCount and
		// currentCount are then both per field.
		if(!field.isDeleted() && field.hasCosRec()){ cnt++; }
	}

	if(cnt < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u5171\u6709\u8005\u60c5\u5831\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	totalCount = cnt;

	// Fields are written in their natural order; deleted and co-owner-less fields stay in the
	// array and are skipped below.
	Arrays.sort(local);

	try{

		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);
		// Running output row number, shared across all fields so that header rows and co-owner
		// rows never overlap.
		int crNo = 0;

		// This writer takes no hasCR flag; the SYLK header and end are written once around all
		// fields.
		if(isSYLK){ SLKWriteUtil.writeID(out, APPLICATION_ID); }

		for(int i=0; i<siz; i++){
			LF2Field field = (LF2Field)local[i];
			if(!field.isDeleted() && field.hasCosRec()){
				int oazaNo = field.getBigCode();
				String oazaName = field.getBigName();
				int chomokuNo = field.getSmallCode();
				String chomokuName = field.getSmallName();
				String kotei = field.getPlaceName();
				LF2CosRec[] cosRec = field.getCosRec();

				if(isSYLK){
					int colNo = 0;
					// Each field's header row holds six cells: big code, small code, the three
					// names passed through StringUtil.getFullString (empty when null), and the
					// count of co-owner records that follow.
					SLKWriteUtil.writeCell(out, crNo, colNo++, oazaNo);
					SLKWriteUtil.writeCell(out, crNo, colNo++, chomokuNo);
					SLKWriteUtil.writeCell(out, crNo, colNo++, (oazaName != null) ? StringUtil.getFullString(oazaName) : "");
					SLKWriteUtil.writeCell(out, crNo, colNo++, (chomokuName != null) ? StringUtil.getFullString(chomokuName) : "");
					SLKWriteUtil.writeCell(out, crNo, colNo++, (kotei != null) ? StringUtil.getFullString(kotei) : "");
					SLKWriteUtil.writeCell(out, crNo, colNo++, cosRec.length);
					crNo++;
					// Each co-owner record takes exactly one row after its field header; a field
					// with 3 co-owner records uses rows crNo through crNo+3.
					for(int j=0; j<cosRec.length; j++){ cosRec[j].writeToSYLK(crNo++, out); }

				}else{
					// The plain form writes the same six values as one comma-separated line,
					// followed by one line per co-owner record from writeToFile.
					out.println(
							oazaNo +
							"," + chomokuNo +
							"," + ((oazaName != null) ? StringUtil.getFullString(oazaName) : "") +
							"," + ((chomokuName != null) ? StringUtil.getFullString(chomokuName) : "") +
							"," + ((kotei != null) ? StringUtil.getFullString(kotei) : "") +
							"," + cosRec.length);
					crNo++;
					for(int j=0; j<cosRec.length; j++){
						cosRec[j].writeToFile(out);
						crNo++;
					}
				}

				currentCount++;

			}
		}

		// The end record is written only in SYLK mode, after all fields, matching the single
		// identification record written before the loop.
		if(isSYLK){ SLKWriteUtil.writeEnd(out); }

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 筆界未定構成筆(UND)ファイル 出力
 */
public final boolean writeUndFile(String path, LF2Data dtLF2, boolean isSYLK, boolean hasCR, Reportable reporter){

	// Same flow as the attribute writer: empty check, count of non-deleted records, sort, then
	// output with deleted records filtered in the loops.
	ArrayList al = dtLF2.getUndList();
	int siz = al.size();

	if(siz < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u7b46\u5c5e\u6027\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	Object[] rec = al.toArray();

	totalCount = 0;
	for(int i=0; i<siz; i++){
		LF2UndRec dataRec = (LF2UndRec)rec[i];
		if(!dataRec.isDeleted()){ totalCount++; }
	}

	if(totalCount < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	Arrays.sort(rec);

	try{
		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);

			int rowNo = 0;
			for(int i=0; i<siz; i++){
				LF2UndRec dataRec = (LF2UndRec)rec[i];
				// As with attributes, writeToSYLK reports how many rows it used so the next record
				// starts below it.
				if(!dataRec.isDeleted()){ rowNo += dataRec.writeToSYLK(hasCR, rowNo, out);	}
				currentCount++;
			}

			SLKWriteUtil.writeEnd(out);

		}else{
			for(int i=0; i<siz; i++){
				LF2UndRec dataRec = (LF2UndRec)rec[i];
				if(!dataRec.isDeleted()){ dataRec.writeToFile(out); }
				currentCount++;
			}
		}

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 仮行政界線(LIN)ファイル 出力
 */
public final boolean writeLinFile(String path, LF2Data dtLF2, boolean isSYLK, Reportable reporter){

	// This writer takes no hasCR flag; neither of the record's serializers is given one.
	ArrayList al = dtLF2.getLinList();
	int siz = al.size();

	if(siz < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u7b46\u5c5e\u6027\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	Object[] rec = al.toArray();

	totalCount = 0;
	for(int i=0; i<siz; i++){
		LF2LinRec dataRec = (LF2LinRec)rec[i];
		if(!dataRec.isDeleted()){ totalCount++; }
	}

	if(totalCount < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u4eee\u884c\u653f\u754c\u7dda\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	Arrays.sort(rec);

	try{
		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);

			int rowNo = 0;
			for(int i=0; i<siz; i++){
				LF2LinRec dataRec = (LF2LinRec)rec[i];
				// The row count returned by writeToSYLK advances rowNo, so multi-row records do
				// not overlap the next record.
				if(!dataRec.isDeleted()){ rowNo += dataRec.writeToSYLK(rowNo, out); }
				currentCount++;
			}

			SLKWriteUtil.writeEnd(out);

		}else{
			for(int i=0; i<siz; i++){
				LF2LinRec dataRec = (LF2LinRec)rec[i];
				if(!dataRec.isDeleted()){ dataRec.writeToFile(out); }
				currentCount++;
			}
		}

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 国土調査(TXT)ファイルを出力
 * @param isSYLK true : SYLK形式で出力 false : CSV形式 
 */
public final boolean writeTxtFile(String path, LF2Data dtLF2, boolean isSYLK, boolean hasCR, Reportable reporter){

	ArrayList al = dtLF2.getTxtList();
	int siz = al.size();

	if(siz < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u7b46\u5c5e\u6027\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	Object[] rec = al.toArray();

	totalCount = 0;
	for(int i=0; i<siz; i++){
		LF2TxtRec dataRec = (LF2TxtRec)rec[i];
		if(!dataRec.isDeleted()){ totalCount++; }
	}

	if(totalCount < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u56fd\u571f\u8abf\u67fb\u767b\u8a18\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	// No sort happens for this list, so survey text records are written in the order the list
	// holds them.
	try{

		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);

			int rowNo = 0;
			for(int i=0; i<siz; i++){
				LF2TxtRec dataRec = (LF2TxtRec)rec[i];
				// One row per non-deleted record; rowNo advances only when a record is written.
				if(!dataRec.isDeleted()){ dataRec.writeToSYLK(hasCR, rowNo++, out); }
				currentCount++;
			}

			SLKWriteUtil.writeEnd(out);

		}else{
			for(int i=0; i<siz; i++){
				LF2TxtRec dataRec = (LF2TxtRec)rec[i];
				if(!dataRec.isDeleted()){ dataRec.writeToFile(out); }
				currentCount++;
			}

		}

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 筆界点(PNT)ファイルを出力
 * @param isSYLK true : SYLK形式で出力 false : CSV形式 
 */
public final boolean writePntFile(String path, LF2Data dtLF2, int version
		, boolean isSYLK, boolean hasCR, boolean keepNumbering, Reportable reporter){

	// Besides the format flags, version reaches both serializers, while keepNumbering is passed
	// only to the plain writer.
	ArrayList al = dtLF2.getPntList();
	int siz = al.size();

	if(siz < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u3001\u7b46\u754c\u70b9\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	Object[] rec = al.toArray();

	totalCount = 0;
	for(int i=0; i<siz; i++){
		LF2PntRec dataRec = (LF2PntRec)rec[i];
		if(!dataRec.isDeleted()){ totalCount++; }
	}

	if(totalCount < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u3001\u7b46\u754c\u70b9\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	Arrays.sort(rec);

	try{
		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);

			int rowNo = 0;
			for(int i=0; i<siz; i++){
				LF2PntRec dataRec = (LF2PntRec)rec[i];
				// Each point takes one SYLK row; hasCR and version are both passed to the record.
				if(!dataRec.isDeleted()){ dataRec.writeToSYLK(hasCR, rowNo++, version, out); }
				currentCount++;
			}

			SLKWriteUtil.writeEnd(out);

		}else{
			for(int i=0; i<siz; i++){
				LF2PntRec dataRec = (LF2PntRec)rec[i];
				// keepNumbering has effect only in plain output; the SYLK branch does not receive
				// it.
				if(!dataRec.isDeleted()){ dataRec.writeToFile(version, keepNumbering, out); }
				currentCount++;
			}

		}

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}

/**
 * 図根点(TCP)ファイルを出力
 * @param isSYLK true : SYLK形式で出力 false : CSV形式 
 * @param excludeRedMap true : 8件ごとの8件目を出力しない
 */
public final boolean writeTcpFile(String path, LF2Data dtLF2, boolean isSYLK, boolean hasCR, boolean excludeRedMap
		, Reportable reporter){

	ArrayList al = dtLF2.getTcpList();
	int siz = al.size();

	if(siz < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u3001\u56f3\u6839\u70b9\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	// Deleted records are kept in the array here, which matters for the every-eighth skip below.
	Object[] rec = al.toArray();

	totalCount = 0;
	for(int i=0; i<siz; i++){
		LF2TcpRec dataRec = (LF2TcpRec)rec[i];
		if(!dataRec.isDeleted()){ totalCount++; }
	}

	if(totalCount < 1){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u51fa\u529b\u3067\u3001\u56f3\u6839\u70b9\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093");
		return false;
	}

	// The skip pattern of excludeRedMap is applied to positions in this sorted order.
	Arrays.sort(rec);

	try{
		FileOutputStream fos = new FileOutputStream(path);
		OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING);
		PrintWriter out = new PrintWriter(osw);

		if(isSYLK){
			SLKWriteUtil.writeID(out, APPLICATION_ID);

			int rowNo = 0;
			for(int i=0; i<siz; ++i){
				// Unlike the map writer, i counts positions in an array that still holds deleted
				// records, so the dropped eighth slot can be a deleted record and skipped slots
				// shift with deletions.
				if(!excludeRedMap || ((i % 8) != 7)){
					LF2TcpRec dataRec = (LF2TcpRec)rec[i];
					if(!dataRec.isDeleted()){ dataRec.writeToSYLK(hasCR, rowNo++, out); }
				}
				currentCount++;
			}
			SLKWriteUtil.writeEnd(out);

		}else{
			for(int i=0; i<siz; ++i){
				if(!excludeRedMap || ((i % 8) != 7)){
					LF2TcpRec dataRec = (LF2TcpRec)rec[i];
					if(!dataRec.isDeleted()){ dataRec.writeToFile(out); }
				}
				currentCount++;
			}
		}

		out.close();
		if(out.checkError()){ throw new IOException(); }

	}catch(FileNotFoundException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
		return false;
	}catch(IOException e){
		reporter.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + path + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		return false;
	}finally{
		isReadDone = true;
	}

	return true;

}


	// ******************** 実装インターフェイスメソッド  *********************


	/**
	 * 【実装】Measurableインターフェイスメソッド
	 * 書き出し進捗度取得
	 * @return 進捗度(パーセント)
	 */
	@Override
	public int getProgress(){
		// Returns 100 once isReadDone is set, 0 before any total is known, and otherwise
		// currentCount*100/totalCount in long arithmetic, held at 99 until done; 50 of 200 gives
		// 25, and 200 of 200 gives 99 before the finally block runs.
		return (isReadDone ? 100
				: (totalCount == 0 ? 0
						: ((currentCount * 100) / totalCount) < 100 ? (int)((currentCount * 100) / totalCount) : 99));
	}

	/**
	 * 【実装】Measurableインターフェイスメソッド
	 * 書き出し進捗度表示文字列取得
	 * @return 進捗度表示文字列(パーセント)
	 */
	@Override
	public String getActivity(){
		// Same ratio as getProgress but without the 99 cap or the done check, so 50 of 200 gives
		// "25%" and a count past the total gives a figure over 100.
		return (totalCount == 0 ? "0%" : ((currentCount * 100) / totalCount) + "%");
	}

	/**
	 * 【実装】Measurableインターフェイスメソッド
	 * 作業を中断する.
	 */
	@Override
	public void stopTask(){ isCanceled = true; }

}
