/*
 * Remembers, for each kind of file dialog, the folder the user last picked, keeping one small text
 * file per integer type code. getFileName turns a code into that text file's name. readFolderName
 * and writeFolderName decide where the text file lives, using RunEnvironment's txt and ini folders
 * or, when no txt folder is set, the working directory, and then read or overwrite it. The text
 * file holds the folder path on its first line and, optionally, an extension on its second. A
 * LastFolder instance reads its entry once when constructed, updateCurrentDirectory applies it to
 * a JFileChooser, and the static setFolderName records a new choice.
 */
package ixdefen.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFileChooser;

/************************************************************************************/
/*	LastFolder	ラストフォルダ													*/
/************************************************************************************/
public class LastFolder
{
	//	ファイル選択のタイプ	type_0_3	0-3の区分
	public static final int LAST_FOLDER_ID_0			= 0;
	/**
	 * The LAST_FOLDER_ID_ values 0 to 3 have no case of their own in getFileName. Their values
	 * equal LAST_FOLDER_DEFAULT, LAST_FOLDER_TIN_OPEN, LAST_FOLDER_TIN_SAVE and
	 * LAST_FOLDER_SECTION_OPEN, so passing one selects the same text file as the matching
	 * constant.
	 */
	public static final int LAST_FOLDER_ID_1			= 1;
	public static final int LAST_FOLDER_ID_2			= 2;
	public static final int LAST_FOLDER_ID_3			= 3;

	/**
	 * Each code below goes to the constructor, setFolderName or updateCurrentDirectory, and
	 * getFileName resolves it to its own text file. Codes must be unique only among the cases of
	 * that switch. Java rejects duplicate case labels, so a new constant that reuses a value
	 * already handled there will fail to compile once its case is added.
	 */
	public static final int LAST_FOLDER_GC0_OPEN		= 65;	//	GC0
	/**
	 * GC0 has exactly one open code and one save code, 65 and 66, read from and written to
	 * lastFolderGc0Open.txt and lastFolderGc0Save.txt.
	 */
	public static final int LAST_FOLDER_GC0_SAVE		= 66;

	/**
	 * The GC1 open codes 67 to 70 end in 0 to 3, following the 0-3 split named at the top, and
	 * each slot keeps its own remembered folder. The save code 71 has a single slot.
	 */
	public static final int LAST_FOLDER_GC1_OPEN_0		= 67;	//	GC1
	public static final int LAST_FOLDER_GC1_OPEN_1		= 68;
	public static final int LAST_FOLDER_GC1_OPEN_2		= 69;
	public static final int LAST_FOLDER_GC1_OPEN_3		= 70;
	public static final int LAST_FOLDER_GC1_SAVE		= 71;

	/**
	 * 55 sits below the GC0 and GC1 block and maps to the single file lastFolderGc3.txt, with no
	 * open/save split.
	 */
	public static final int LAST_FOLDER_GC3				= 55;	
	/**
	 * The GC4 block 78 to 82 has the same shape as GC1: four open slots followed by one save code.
	 * The LOD block 72 to 76 lies between GC1 and GC4 in value.
	 */
	public static final int LAST_FOLDER_GC4_OPEN_0		= 78;	//	GC4
	public static final int LAST_FOLDER_GC4_OPEN_1		= 79;
	public static final int LAST_FOLDER_GC4_OPEN_2		= 80;
	public static final int LAST_FOLDER_GC4_OPEN_3		= 81;
	public static final int LAST_FOLDER_GC4_SAVE		= 82;
	/**
	 * LAST_FOLDER_DEFAULT doubles as the fallback. getFileName returns its name, lastFolder.txt,
	 * for any code it has no case for, so an unknown code reads and overwrites this same entry.
	 */
	public static final int LAST_FOLDER_DEFAULT			= 0;
	public static final int LAST_FOLDER_TIN_OPEN		= 1;
	public static final int LAST_FOLDER_TIN_SAVE		= 2;
	public static final int LAST_FOLDER_SECTION_OPEN	= 3;
	public static final int LAST_FOLDER_SECTION_SAVE	= 4;
	public static final int LAST_FOLDER_IMAGE_OPEN		= 5;
	public static final int LAST_FOLDER_IMAGE_SAVE		= 6;
	public static final int LAST_FOLDER_SLM				= 7;
	public static final int LAST_FOLDER_POI				= 8;
	/**
	 * This lower block is not contiguous. 9 to 14 and 16 to 20 carry no constant, and a code
	 * passed from such a gap lands on the default file.
	 */
	public static final int LAST_FOLDER_CONTOUR_SAVE	= 15;
	public static final int LAST_FOLDER_ERROR_OPEN		= 21;	// TIN ERROR
	public static final int LAST_FOLDER_ERROR_SAVE		= 22;
	public static final int LAST_FOLDER_DM_REFER		= 24;	// DMデータ(参照用)
	public static final int LAST_FOLDER_DM_SAVE			= 25;	// DMデータ(書出し用)
	/**
	 * LF2 has one open code, 32, and three numbered save slots, 33 to 35. Save slot 0 uses
	 * lastFolderLf2Save.txt without a digit; slots 1 and 2 append theirs.
	 */
	public static final int LAST_FOLDER_LF2_OPEN		= 32;	// LF2データ(OPEN)
	public static final int LAST_FOLDER_LF2_SAVE_0		= 33;	// LF2データ
	public static final int LAST_FOLDER_LF2_SAVE_1		= 34;	// LF2データ
	public static final int LAST_FOLDER_LF2_SAVE_2		= 35;	// LF2データ
	/**
	 * CHECKED and PRN each have a single code, 36 and 37, with no open/save split, so one
	 * remembered folder serves both reading and writing for them.
	 */
	public static final int LAST_FOLDER_CHECKED			= 36;	//  CHECKED
	public static final int LAST_FOLDER_PRN				= 37;	//	PRN
	public static final int LAST_FOLDER_NIF_OPEN		= 38;	//	NIF
	public static final int LAST_FOLDER_NIF_SAVE		= 39;
	/**
	 * TXT_OPEN 41 and TXT_SAVE 42 use lastFolderTxtOpen.txt and lastFolderTxtSave.txt. These are
	 * separate from the later TXT open slots 2050 to 2053 and from the TXT open and save dialog
	 * codes.
	 */
	public static final int LAST_FOLDER_TXT_OPEN		= 41;	//	TXT
	public static final int LAST_FOLDER_TXT_SAVE		= 42;
	public static final int LAST_FOLDER_SIM_OPEN		= 43;	//	SIM
	public static final int LAST_FOLDER_SIM_SAVE		= 44;
	public static final int LAST_FOLDER_SIM_SHEET		= 45;
	/**
	 * JPGIS has four open slots, 46 to 49, a separate mesh code 50 and a save code 51. The later
	 * JPGIS_OPEN_MESH_0 to _3 codes, 980 to 983, are distinct codes with distinct files, not
	 * aliases of 50.
	 */
	public static final int LAST_FOLDER_JPGIS_OPEN_0	= 46;	//	JPGIS
	public static final int LAST_FOLDER_JPGIS_OPEN_1	= 47;
	public static final int LAST_FOLDER_JPGIS_OPEN_2	= 48;
	public static final int LAST_FOLDER_JPGIS_OPEN_3	= 49;
	public static final int LAST_FOLDER_JPGIS_OPEN_MESH	= 50;
	public static final int LAST_FOLDER_JPGIS_SAVE		= 51;

	/**
	 * XML has an open/save pair at 53 and 54, plus dialog codes 500 for open and 630 for save,
	 * each with its own file.
	 */
	public static final int LAST_FOLDER_XML_OPEN		= 53;	// XML
	public static final int LAST_FOLDER_XML_SAVE		= 54;

	public static final int LAST_FOLDER_SLK_OPEN		= 56;	//	SLK
	public static final int LAST_FOLDER_SLK_SAVE		= 57;

	/**
	 * INI_CSV at 58 is a single slot. Like every other code, it is read from the txt location
	 * unless the caller passes withoutFile true.
	 */
	public static final int LAST_FOLDER_INI_CSV			= 58;

	public static final int LAST_FOLDER_AREA_OPEN		= 60;	//	AREA
	public static final int LAST_FOLDER_AREA_SAVE		= 61;	

	public static final int LAST_FOLDER_XSD_OPEN		= 62;	//	XSD

	/**
	 * LOD uses 72 to 75 for four open slots and 76 for save. The later 680 to 683 are four further
	 * open dialog slots with separate files.
	 */
	public static final int LAST_FOLDER_LOD_OPEN_0		= 72;	//	LOD
	public static final int LAST_FOLDER_LOD_OPEN_1		= 73;
	public static final int LAST_FOLDER_LOD_OPEN_2		= 74;
	public static final int LAST_FOLDER_LOD_OPEN_3		= 75;
	public static final int LAST_FOLDER_LOD_SAVE		= 76;

	/**
	 * NTI, NTS, MISC and LEM each get an open and save pair in 83 to 90. 91 to 93 are left without
	 * a constant before SXF at 94.
	 */
	public static final int LAST_FOLDER_NTI_OPEN		= 83;	//	NTI
	public static final int LAST_FOLDER_NTI_SAVE		= 84;	
	public static final int LAST_FOLDER_NTS_OPEN		= 85;	//	NTS
	public static final int LAST_FOLDER_NTS_SAVE		= 86;	
	public static final int LAST_FOLDER_MISC_OPEN		= 87;	//	MISC
	public static final int LAST_FOLDER_MISC_SAVE		= 88;	
	/**
	 * LEM_OPEN 89 and the numbered LEM_OPEN_0 to _3 at 110 to 113 map to different files,
	 * lastFolderLemOpen.txt versus lastFolderLemOpen0.txt and up. A folder stored under one is not
	 * seen through the other.
	 */
	public static final int LAST_FOLDER_LEM_OPEN		= 89;	//	LEM
	public static final int LAST_FOLDER_LEM_SAVE		= 90;	
	/**
	 * SXF and PDF have open codes only, 94 and 95. PNT has an open/save pair at 96 and 97, and
	 * TMP_IO at 98 is a single slot; 99 has no constant.
	 */
	public static final int LAST_FOLDER_SXF_OPEN		= 94;	//	SXF
	public static final int LAST_FOLDER_PDF_OPEN		= 95;	//	PDF
	public static final int LAST_FOLDER_PNT_OPEN		= 96;	//	PNT
	public static final int LAST_FOLDER_PNT_SAVE		= 97;	
	public static final int LAST_FOLDER_TMP_IO			= 98;	//	TMP

	//	参照座標ファイル
	public static final int LAST_FOLDER_CSV_REF_0		= 100;	
	/**
	 * The CSV reference codes run 100 to 108, nine slots in a row. Slot 0's file is
	 * lastFolderCsvRef.txt without a digit, while slots 1 to 8 append their digit.
	 */
	public static final int LAST_FOLDER_CSV_REF_1		= 101;
	public static final int LAST_FOLDER_CSV_REF_2		= 102;
	public static final int LAST_FOLDER_CSV_REF_3		= 103;
	public static final int LAST_FOLDER_CSV_REF_4		= 104;
	public static final int LAST_FOLDER_CSV_REF_5		= 105;
	public static final int LAST_FOLDER_CSV_REF_6		= 106;
	public static final int LAST_FOLDER_CSV_REF_7		= 107;
	public static final int LAST_FOLDER_CSV_REF_8		= 108;
	public static final int LAST_FOLDER_LEM_OPEN_0		= 110;	//	LEM
	public static final int LAST_FOLDER_LEM_OPEN_1		= 111;	
	public static final int LAST_FOLDER_LEM_OPEN_2		= 112;
	public static final int LAST_FOLDER_LEM_OPEN_3		= 113;

	/**
	 * LOG has only a save code, 120. ZIP has an open/save pair at 121 and 122, plus dialog codes
	 * 790 for save and 2090 for open.
	 */
	public static final int LAST_FOLDER_LOG_SAVE		= 120;	//	LOG
	public static final int LAST_FOLDER_ZIP_OPEN		= 121;	//	ZIP
	public static final int LAST_FOLDER_ZIP_SAVE		= 122;	
	/**
	 * For LAS, DXF, TIF and DEM, the open slots take the first four values of a block of ten and
	 * the save code takes the last. For example, LAS opens at 130 to 133 and saves at 139, leaving
	 * 134 to 138 without a constant.
	 */
	public static final int LAST_FOLDER_LAS_OPEN_0		= 130;	//	LAS
	public static final int LAST_FOLDER_LAS_OPEN_1		= 131;
	public static final int LAST_FOLDER_LAS_OPEN_2		= 132;
	public static final int LAST_FOLDER_LAS_OPEN_3		= 133;
	public static final int LAST_FOLDER_LAS_SAVE		= 139;	
	/**
	 * KTX, MP4 and MTS have open codes only, 140, 150 and 151. Recording a save folder for them
	 * would need a new constant and a new case in getFileName.
	 */
	public static final int LAST_FOLDER_KTX_OPEN		= 140;	//	KTX
	public static final int LAST_FOLDER_MP4_OPEN		= 150;	//	MP4
	public static final int LAST_FOLDER_MTS_OPEN		= 151;	//	MTS
	/**
	 * JPG, PNG and ETC each take an open/save pair at the start of their own block of ten: 160 and
	 * 161, 170 and 171, 180 and 181.
	 */
	public static final int LAST_FOLDER_JPG_OPEN		= 160;	//	JPG
	public static final int LAST_FOLDER_JPG_SAVE		= 161;	
	public static final int LAST_FOLDER_PNG_OPEN		= 170;	//	PNG
	public static final int LAST_FOLDER_PNG_SAVE		= 171;	
	public static final int LAST_FOLDER_ETC_OPEN		= 180;	//	ETC
	public static final int LAST_FOLDER_ETC_SAVE		= 181;	
	public static final int LAST_FOLDER_DXF_OPEN_0		= 190;	//	DXF
	public static final int LAST_FOLDER_DXF_OPEN_1		= 191;	
	public static final int LAST_FOLDER_DXF_OPEN_2		= 192;
	public static final int LAST_FOLDER_DXF_OPEN_3		= 193;
	public static final int LAST_FOLDER_DXF_SAVE		= 199;	
	/**
	 * SHP spreads over separate blocks: default slots 200 to 203, open slots 210 to 213, three 矩形
	 * slots 220 to 222 and the save code 230. Its dialog codes are 370 to 373 for save and 480 to
	 * 482 for open.
	 */
	public static final int LAST_FOLDER_SHP_DEFAULT_0	= 200;	//	SHP default
	public static final int LAST_FOLDER_SHP_DEFAULT_1	= 201;	
	public static final int LAST_FOLDER_SHP_DEFAULT_2	= 202;
	public static final int LAST_FOLDER_SHP_DEFAULT_3	= 203;

	public static final int LAST_FOLDER_SHP_OPEN_0		= 210;	//	SHP
	public static final int LAST_FOLDER_SHP_OPEN_1		= 211;	
	public static final int LAST_FOLDER_SHP_OPEN_2		= 212;
	public static final int LAST_FOLDER_SHP_OPEN_3		= 213;
	public static final int LAST_FOLDER_SHP_RECT_0		= 220;	//	SHP 矩形
	public static final int LAST_FOLDER_SHP_RECT_1		= 221;	
	public static final int LAST_FOLDER_SHP_RECT_2		= 222;
	public static final int LAST_FOLDER_SHP_SAVE		= 230;	//	SHP
	/**
	 * OBJ has an open/save pair at 240 and 241, dialog codes 640 for save and 660 for open, and a
	 * TIN_OBJ family at 940 to 943. All of them are kept apart.
	 */
	public static final int LAST_FOLDER_OBJ_OPEN		= 240;	//	OBJ
	public static final int LAST_FOLDER_OBJ_SAVE		= 241;
	public static final int LAST_FOLDER_TIF_OPEN_0		= 250;	//	TIFF
	public static final int LAST_FOLDER_TIF_OPEN_1		= 251;
	public static final int LAST_FOLDER_TIF_OPEN_2		= 252;
	public static final int LAST_FOLDER_TIF_OPEN_3		= 253;
	public static final int LAST_FOLDER_TIF_SAVE		= 259;	
	/**
	 * DMI has an open/save pair at 260 and 261. KML_SAVE takes 271 with nothing at 270. KML's open
	 * slots come later at 720 to 723, with an open dialog at 730 and a save dialog at 400.
	 */
	public static final int LAST_FOLDER_DMI_OPEN		= 260;	//	DMI
	public static final int LAST_FOLDER_DMI_SAVE		= 261;	
	public static final int LAST_FOLDER_KML_SAVE		= 271;	//	KML
	public static final int LAST_FOLDER_DEM_OPEN_0		= 280;	//	DEM
	public static final int LAST_FOLDER_DEM_OPEN_1		= 281;
	public static final int LAST_FOLDER_DEM_OPEN_2		= 282;
	public static final int LAST_FOLDER_DEM_OPEN_3		= 283;
	public static final int LAST_FOLDER_DEM_SAVE		= 289;	
	/**
	 * MEH and STL each have a plain open/save pair, 290/291 and 300/301. STL also has dialog codes
	 * 470 for save and 650 for open.
	 */
	public static final int LAST_FOLDER_MEH_OPEN		= 290;	//	MEH
	public static final int LAST_FOLDER_MEH_SAVE		= 291;	
	public static final int LAST_FOLDER_STL_OPEN		= 300;	//	STL
	public static final int LAST_FOLDER_STL_SAVE		= 301;
	/**
	 * CSV has four families of numbered slots: plain open 310 to 313, plain save 320 to 323, open
	 * dialog 330 to 332 and save dialog 340 to 342. The plain slot 0 files carry no digit, while
	 * every CSV dialog file name ends in its digit.
	 */
	public static final int LAST_FOLDER_CSV_OPEN_0		= 310;	//	CSV
	public static final int LAST_FOLDER_CSV_OPEN_1		= 311;
	public static final int LAST_FOLDER_CSV_OPEN_2		= 312;
	public static final int LAST_FOLDER_CSV_OPEN_3		= 313;
	public static final int LAST_FOLDER_CSV_SAVE_0		= 320;
	public static final int LAST_FOLDER_CSV_SAVE_1		= 321;
	public static final int LAST_FOLDER_CSV_SAVE_2		= 322;
	public static final int LAST_FOLDER_CSV_SAVE_3		= 323;
	/**
	 * From 330 upward, new families mostly advance in steps of ten, with the final digit as the
	 * slot number inside the family. For example, 580 to 583 are the four ANY open dialog slots.
	 */
	public static final int LAST_FOLDER_CSV_OPEN_DIALOG_0	= 330;
	public static final int LAST_FOLDER_CSV_OPEN_DIALOG_1	= 331;
	public static final int LAST_FOLDER_CSV_OPEN_DIALOG_2	= 332;
	public static final int LAST_FOLDER_CSV_SAVE_DIALOG_0	= 340;
	public static final int LAST_FOLDER_CSV_SAVE_DIALOG_1	= 341;
	public static final int LAST_FOLDER_CSV_SAVE_DIALOG_2	= 342;
	/**
	 * DM has several unrelated families: DM_REFER 24 and DM_SAVE 25, the dialog codes 350 and 360,
	 * the open slots 780 to 783, the TIN_DM slots 930 to 933 and DM_COLOR_CSV_OPEN_0 at 1060. Each
	 * maps to a different text file.
	 */
	public static final int LAST_FOLDER_DM_OPEN_DIALOG_0	= 350;
	public static final int LAST_FOLDER_DM_SAVE_DIALOG_0	= 360;
	public static final int LAST_FOLDER_SHP_SAVE_DIALOG_0	= 370;
	public static final int LAST_FOLDER_SHP_SAVE_DIALOG_1	= 371;
	public static final int LAST_FOLDER_SHP_SAVE_DIALOG_2	= 372;
	public static final int LAST_FOLDER_SHP_SAVE_DIALOG_3	= 373;
	/**
	 * The TXT open dialog slots 380 to 382 and save dialog slots 410 to 412 come in threes,
	 * numbered 0 to 2.
	 */
	public static final int LAST_FOLDER_TXT_OPEN_DIALOG_0	= 380;
	public static final int LAST_FOLDER_TXT_OPEN_DIALOG_1	= 381;
	public static final int LAST_FOLDER_TXT_OPEN_DIALOG_2	= 382;

	/**
	 * LEM has two save dialog slots, 390 and 391, and a single open dialog code, 570.
	 */
	public static final int LAST_FOLDER_LEM_SAVE_DIALOG_0	= 390;
	public static final int LAST_FOLDER_LEM_SAVE_DIALOG_1	= 391;
	public static final int LAST_FOLDER_KML_SAVE_DIALOG_0	= 400;
	public static final int LAST_FOLDER_TXT_SAVE_DIALOG_0	= 410;
	public static final int LAST_FOLDER_TXT_SAVE_DIALOG_1	= 411;
	public static final int LAST_FOLDER_TXT_SAVE_DIALOG_2	= 412;

	/**
	 * GC5 has only a save dialog code, 420, and one open slot, 430, each with its own file.
	 */
	public static final int LAST_FOLDER_GC5_SAVE_DIALOG_0	= 420;
	public static final int LAST_FOLDER_GC5_OPEN_0			= 430;

	/**
	 * TIF has two open dialog slots, 440 and 441, and one save dialog code, 550. These are
	 * separate from TIF_OPEN 250 to 253 and TIF_ELEV_OPEN 860 to 863.
	 */
	public static final int LAST_FOLDER_TIF_OPEN_DIALOG_0	= 440;
	public static final int LAST_FOLDER_TIF_OPEN_DIALOG_1	= 441;

	/**
	 * DXF has three open dialog slots, 450 to 452, but four save dialog slots, 460 to 463, so
	 * there is no DXF_OPEN_DIALOG_3.
	 */
	public static final int LAST_FOLDER_DXF_OPEN_DIALOG_0	= 450;
	public static final int LAST_FOLDER_DXF_OPEN_DIALOG_1	= 451;
	public static final int LAST_FOLDER_DXF_OPEN_DIALOG_2	= 452;
	public static final int LAST_FOLDER_DXF_SAVE_DIALOG_0	= 460;
	public static final int LAST_FOLDER_DXF_SAVE_DIALOG_1	= 461;
	public static final int LAST_FOLDER_DXF_SAVE_DIALOG_2	= 462;
	public static final int LAST_FOLDER_DXF_SAVE_DIALOG_3	= 463;

	public static final int LAST_FOLDER_STL_SAVE_DIALOG_0	= 470;
	public static final int LAST_FOLDER_SHP_OPEN_DIALOG_0	= 480;
	public static final int LAST_FOLDER_SHP_OPEN_DIALOG_1	= 481;
	public static final int LAST_FOLDER_SHP_OPEN_DIALOG_2	= 482;

	/**
	 * NIF has dialog codes 490 for open and 510 for save, in addition to its plain pair 38 and 39.
	 */
	public static final int LAST_FOLDER_NIF_OPEN_DIALOG_0	= 490;
	public static final int LAST_FOLDER_XML_OPEN_DIALOG_0	= 500;

	public static final int LAST_FOLDER_NIF_SAVE_DIALOG_0	= 510;
	/**
	 * LF2 and SIM each gain dialog codes here: LF2 open at 520, and SIM save at 530 and open at
	 * 540.
	 */
	public static final int LAST_FOLDER_LF2_OPEN_DIALOG_0	= 520;
	public static final int LAST_FOLDER_SIM_SAVE_DIALOG_0	= 530;
	public static final int LAST_FOLDER_SIM_OPEN_DIALOG_0	= 540;

	public static final int LAST_FOLDER_TIF_SAVE_DIALOG_0	= 550;

	/**
	 * LAS has two open dialog slots, 560 and 561, and a save dialog code at 590. LAZ mirrors this
	 * with open 880/881 and save 890/891.
	 */
	public static final int LAST_FOLDER_LAS_OPEN_DIALOG_0	= 560;
	public static final int LAST_FOLDER_LAS_OPEN_DIALOG_1	= 561;
	public static final int LAST_FOLDER_LEM_OPEN_DIALOG_0	= 570;

	/**
	 * ANY gives four open dialog slots, 580 to 583, and one save dialog slot at 600.
	 */
	public static final int LAST_FOLDER_ANY_OPEN_DIALOG_0	= 580;
	public static final int LAST_FOLDER_ANY_OPEN_DIALOG_1	= 581;
	public static final int LAST_FOLDER_ANY_OPEN_DIALOG_2	= 582;
	public static final int LAST_FOLDER_ANY_OPEN_DIALOG_3	= 583;

	public static final int LAST_FOLDER_LAS_SAVE_DIALOG_0	= 590;
	public static final int LAST_FOLDER_ANY_SAVE_DIALOG_0	= 600;
	public static final int LAST_FOLDER_SLK_SAVE_DIALOG_0	= 610;
	/**
	 * JPG has two open dialog slots, 620 and 621, and a save dialog code much later at 770. The
	 * JPG_EXIF open slots 990 to 993 are a separate family.
	 */
	public static final int LAST_FOLDER_JPG_OPEN_DIALOG_0	= 620;
	public static final int LAST_FOLDER_JPG_OPEN_DIALOG_1	= 621;
	public static final int LAST_FOLDER_XML_SAVE_DIALOG_0	= 630;
	public static final int LAST_FOLDER_OBJ_SAVE_DIALOG_0	= 640;
	public static final int LAST_FOLDER_STL_OPEN_DIALOG_0	= 650;
	public static final int LAST_FOLDER_OBJ_OPEN_DIALOG_0	= 660;
	/**
	 * OUT has a single open dialog code, 670, with no other OUT constant.
	 */
	public static final int LAST_FOLDER_OUT_OPEN_DIALOG_0	= 670;

	public static final int LAST_FOLDER_LOD_OPEN_DIALOG_0	= 680;
	public static final int LAST_FOLDER_LOD_OPEN_DIALOG_1	= 681;
	public static final int LAST_FOLDER_LOD_OPEN_DIALOG_2	= 682;
	public static final int LAST_FOLDER_LOD_OPEN_DIALOG_3	= 683;

	/**
	 * GC6 has a save dialog code 690, an open dialog code 700 and four open slots, 710 to 713.
	 */
	public static final int LAST_FOLDER_GC6_SAVE_DIALOG_0	= 690;
	public static final int LAST_FOLDER_GC6_OPEN_DIALOG_0	= 700;
	public static final int LAST_FOLDER_GC6_OPEN_0			= 710;
	public static final int LAST_FOLDER_GC6_OPEN_1			= 711;
	public static final int LAST_FOLDER_GC6_OPEN_2			= 712;
	public static final int LAST_FOLDER_GC6_OPEN_3			= 713;


	public static final int LAST_FOLDER_KML_OPEN_0			= 720;
	public static final int LAST_FOLDER_KML_OPEN_1			= 721;
	public static final int LAST_FOLDER_KML_OPEN_2			= 722;
	public static final int LAST_FOLDER_KML_OPEN_3			= 723;
	public static final int LAST_FOLDER_KML_OPEN_DIALOG_0	= 730;

	/**
	 * PLY has four open slots, 740 to 743, then an open dialog code 750 and a save dialog code
	 * 760.
	 */
	public static final int LAST_FOLDER_PLY_OPEN_0			= 740;
	public static final int LAST_FOLDER_PLY_OPEN_1			= 741;
	public static final int LAST_FOLDER_PLY_OPEN_2			= 742;
	public static final int LAST_FOLDER_PLY_OPEN_3			= 743;
	public static final int LAST_FOLDER_PLY_OPEN_DIALOG_0	= 750;
	public static final int LAST_FOLDER_PLY_SAVE_DIALOG_0	= 760;

	public static final int LAST_FOLDER_JPG_SAVE_DIALOG_0	= 770;

	public static final int LAST_FOLDER_DM_OPEN_0			= 780;
	public static final int LAST_FOLDER_DM_OPEN_1			= 781;
	public static final int LAST_FOLDER_DM_OPEN_2			= 782;
	public static final int LAST_FOLDER_DM_OPEN_3			= 783;

	public static final int LAST_FOLDER_ZIP_SAVE_DIALOG_0	= 790;

	/**
	 * MEM has four open slots, 800 to 803, and an open dialog code at 900.
	 */
	public static final int LAST_FOLDER_MEM_OPEN_0			= 800;
	public static final int LAST_FOLDER_MEM_OPEN_1			= 801;
	public static final int LAST_FOLDER_MEM_OPEN_2			= 802;
	public static final int LAST_FOLDER_MEM_OPEN_3			= 803;

	/**
	 * PAR_SAVE_DIALOG_0 takes 825, inside the 820 family, rather than opening a new block of ten
	 * as most later families do.
	 */
	public static final int LAST_FOLDER_MPG_SAVE_DIALOG_0	= 810;
	public static final int LAST_FOLDER_PAR_OPEN_DIALOG_0	= 820;
	public static final int LAST_FOLDER_PAR_SAVE_DIALOG_0	= 825;

	/**
	 * GML has dialog codes 830 for open and 840 for save, and four open slots at 970 to 973.
	 */
	public static final int LAST_FOLDER_GML_OPEN_DIALOG_0	= 830;
	public static final int LAST_FOLDER_GML_SAVE_DIALOG_0	= 840;

	/**
	 * MISC gets an open dialog code here, separate from its plain pair 87 and 88.
	 */
	public static final int LAST_FOLDER_MISC_OPEN_DIALOG_0	= 850;

	public static final int LAST_FOLDER_TIF_ELEV_OPEN_0		= 860;
	public static final int LAST_FOLDER_TIF_ELEV_OPEN_1		= 861;
	public static final int LAST_FOLDER_TIF_ELEV_OPEN_2		= 862;
	public static final int LAST_FOLDER_TIF_ELEV_OPEN_3		= 863;

	/**
	 * XSD has a plain open code 62 and this open dialog code 870, stored in different files.
	 */
	public static final int LAST_FOLDER_XSD_OPEN_DIALOG_0	= 870;

	public static final int LAST_FOLDER_LAZ_OPEN_DIALOG_0	= 880;
	public static final int LAST_FOLDER_LAZ_OPEN_DIALOG_1	= 881;
	public static final int LAST_FOLDER_LAZ_SAVE_DIALOG_0	= 890;
	public static final int LAST_FOLDER_LAZ_SAVE_DIALOG_1	= 891;

	public static final int LAST_FOLDER_MEM_OPEN_DIALOG_0		= 900;

	/**
	 * The TIN_ format families from 910 to 963 each take four open slots, one block of ten per
	 * format: TXT, WRL, DM, OBJ, DXF, STL. All of them are separate from the plain TIN_OPEN code
	 * 1.
	 */
	public static final int LAST_FOLDER_TIN_TXT_OPEN_0			= 910;
	public static final int LAST_FOLDER_TIN_TXT_OPEN_1			= 911;
	public static final int LAST_FOLDER_TIN_TXT_OPEN_2			= 912;
	public static final int LAST_FOLDER_TIN_TXT_OPEN_3			= 913;

	public static final int LAST_FOLDER_TIN_WRL_OPEN_0			= 920;
	public static final int LAST_FOLDER_TIN_WRL_OPEN_1			= 921;
	public static final int LAST_FOLDER_TIN_WRL_OPEN_2			= 922;
	public static final int LAST_FOLDER_TIN_WRL_OPEN_3			= 923;

	public static final int LAST_FOLDER_TIN_DM_OPEN_0			= 930;
	public static final int LAST_FOLDER_TIN_DM_OPEN_1			= 931;
	public static final int LAST_FOLDER_TIN_DM_OPEN_2			= 932;
	public static final int LAST_FOLDER_TIN_DM_OPEN_3			= 933;

	public static final int LAST_FOLDER_TIN_OBJ_OPEN_0			= 940;
	public static final int LAST_FOLDER_TIN_OBJ_OPEN_1			= 941;
	public static final int LAST_FOLDER_TIN_OBJ_OPEN_2			= 942;
	public static final int LAST_FOLDER_TIN_OBJ_OPEN_3			= 943;

	public static final int LAST_FOLDER_TIN_DXF_OPEN_0			= 950;
	public static final int LAST_FOLDER_TIN_DXF_OPEN_1			= 951;
	public static final int LAST_FOLDER_TIN_DXF_OPEN_2			= 952;
	public static final int LAST_FOLDER_TIN_DXF_OPEN_3			= 953;

	public static final int LAST_FOLDER_TIN_STL_OPEN_0			= 960;
	public static final int LAST_FOLDER_TIN_STL_OPEN_1			= 961;
	public static final int LAST_FOLDER_TIN_STL_OPEN_2			= 962;
	public static final int LAST_FOLDER_TIN_STL_OPEN_3			= 963;

	public static final int LAST_FOLDER_GML_OPEN_0				= 970;
	public static final int LAST_FOLDER_GML_OPEN_1				= 971;
	public static final int LAST_FOLDER_GML_OPEN_2				= 972;
	public static final int LAST_FOLDER_GML_OPEN_3				= 973;

	/**
	 * These four mesh slots are distinct from the single JPGIS_OPEN_MESH code 50 and read
	 * different files.
	 */
	public static final int LAST_FOLDER_JPGIS_OPEN_MESH_0		= 980;
	public static final int LAST_FOLDER_JPGIS_OPEN_MESH_1		= 981;
	public static final int LAST_FOLDER_JPGIS_OPEN_MESH_2		= 982;
	public static final int LAST_FOLDER_JPGIS_OPEN_MESH_3		= 983;

	public static final int LAST_FOLDER_JPG_EXIF_OPEN_0			= 990;
	public static final int LAST_FOLDER_JPG_EXIF_OPEN_1			= 991;
	public static final int LAST_FOLDER_JPG_EXIF_OPEN_2			= 992;
	public static final int LAST_FOLDER_JPG_EXIF_OPEN_3			= 993;

	/**
	 * The TXT_VERIFIED_RESULT open slots 1000 to 1003 use file names without the Open word,
	 * lastFolderTxtVerifiedResult0.txt and up.
	 */
	public static final int LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_0		= 1000;
	public static final int LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_1		= 1001;
	public static final int LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_2		= 1002;
	public static final int LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_3		= 1003;

	public static final int LAST_FOLDER_PNG_SAVE_DIALOG_0				= 1010;

	public static final int LAST_FOLDER_GIF_SAVE_DIALOG_0				= 1020;

	/**
	 * RND has four open slots at 1030 to 1033, plus open and save dialog codes at 2130 and 2140.
	 */
	public static final int LAST_FOLDER_RND_OPEN_0						= 1030;
	public static final int LAST_FOLDER_RND_OPEN_1						= 1031;
	public static final int LAST_FOLDER_RND_OPEN_2						= 1032;
	public static final int LAST_FOLDER_RND_OPEN_3						= 1033;

	/**
	 * GEOJSON has four open slots, 1040 to 1043, and one save dialog code, 1050.
	 */
	public static final int LAST_FOLDER_GEOJSON_OPEN_0					= 1040;
	public static final int LAST_FOLDER_GEOJSON_OPEN_1					= 1041;
	public static final int LAST_FOLDER_GEOJSON_OPEN_2					= 1042;
	public static final int LAST_FOLDER_GEOJSON_OPEN_3					= 1043;

	public static final int LAST_FOLDER_GEOJSON_SAVE_DIALOG_0			= 1050;

	public static final int LAST_FOLDER_DM_COLOR_CSV_OPEN_0				= 1060;

	/**
	 * EDEM has four open slots, 1070 to 1073, then a save dialog code 1080 and an open dialog code
	 * 1090.
	 */
	public static final int LAST_FOLDER_EDEM_OPEN_0						= 1070;
	public static final int LAST_FOLDER_EDEM_OPEN_1						= 1071;
	public static final int LAST_FOLDER_EDEM_OPEN_2						= 1072;
	public static final int LAST_FOLDER_EDEM_OPEN_3						= 1073;

	public static final int LAST_FOLDER_EDEM_SAVE_DIALOG_0				= 1080;
	public static final int LAST_FOLDER_EDEM_OPEN_DIALOG_0				= 1090;

	/**
	 * The numbering jumps from 1090 to 2020 here. Later families continue in steps of ten from
	 * 2020.
	 */
	public static final int LAST_FOLDER_PNG_OPEN_DIALOG_0				= 2020;

	/**
	 * SL2 slot 0 at 2030 and slots 1 to 3 at 2031 to 2033 form one family of four, with its open
	 * dialog code at 2040.
	 */
	public static final int LAST_FOLDER_SL2_OPEN_0						= 2030;

	public static final int LAST_FOLDER_SL2_OPEN_1						= 2031;
	public static final int LAST_FOLDER_SL2_OPEN_2						= 2032;
	public static final int LAST_FOLDER_SL2_OPEN_3						= 2033;

	public static final int LAST_FOLDER_SL2_OPEN_DIALOG_0				= 2040;

	/**
	 * TXT_OPEN_0 to _3, at 2050 to 2053, are different codes from TXT_OPEN 41 and from the TXT
	 * open dialog codes 380 to 382. Each of these maps to its own text file.
	 */
	public static final int LAST_FOLDER_TXT_OPEN_0						= 2050;
	public static final int LAST_FOLDER_TXT_OPEN_1						= 2051;
	public static final int LAST_FOLDER_TXT_OPEN_2						= 2052;
	public static final int LAST_FOLDER_TXT_OPEN_3						= 2053;

	/**
	 * NMEA has four open slots, 2060 to 2063, and no save or dialog codes.
	 */
	public static final int LAST_FOLDER_NMEA_OPEN_0						= 2060;
	public static final int LAST_FOLDER_NMEA_OPEN_1						= 2061;
	public static final int LAST_FOLDER_NMEA_OPEN_2						= 2062;
	public static final int LAST_FOLDER_NMEA_OPEN_3						= 2063;

	/**
	 * BMP has one open dialog code, 2070, and one save dialog code, 2080.
	 */
	public static final int LAST_FOLDER_BMP_OPEN_DIALOG_0				= 2070;

	public static final int LAST_FOLDER_BMP_SAVE_DIALOG_0				= 2080;

	public static final int LAST_FOLDER_ZIP_OPEN_DIALOG_0				= 2090;
	/**
	 * ASC has open and save dialog codes at 2100 and 2110, and IN has only a save dialog code at
	 * 2120.
	 */
	public static final int LAST_FOLDER_ASC_OPEN_DIALOG_0				= 2100;
	public static final int LAST_FOLDER_ASC_SAVE_DIALOG_0				= 2110;
	public static final int LAST_FOLDER_IN_SAVE_DIALOG_0				= 2120;
	public static final int LAST_FOLDER_RND_OPEN_DIALOG_0				= 2130;
	public static final int LAST_FOLDER_RND_SAVE_DIALOG_0				= 2140;


	/**
	 * FILE_NAME_DEFAULT is the only public file name. It is also what getFileName returns for any
	 * code without a case.
	 */
	public static final String FILE_NAME_DEFAULT					= "lastFolder.txt";
	/**
	 * Each name below is a bare file name with no folder. readFolderName and writeFolderName place
	 * it in RunEnvironment's txt or ini folder or, when no txt folder is set, in the working
	 * directory or its ini subfolder. Changing a string here leaves the text file already saved
	 * under the old name unread, so the remembered folder for that code is lost.
	 */
	private static final String FILE_NAME_GC0_OPEN					= "lastFolderGc0Open.txt";
	private static final String FILE_NAME_GC0_SAVE					= "lastFolderGc0Save.txt";	
	private static final String FILE_NAME_GC1_OPEN_0				= "lastFolderGc1Open0.txt";
	private static final String FILE_NAME_GC1_OPEN_1				= "lastFolderGc1Open1.txt";
	private static final String FILE_NAME_GC1_OPEN_2				= "lastFolderGc1Open2.txt";
	private static final String FILE_NAME_GC1_OPEN_3				= "lastFolderGc1Open3.txt";
	private static final String FILE_NAME_GC1_SAVE					= "lastFolderGc1Save.txt";
	private static final String FILE_NAME_GC4_OPEN_0				= "lastFolderGc4Open0.txt";
	private static final String FILE_NAME_GC4_OPEN_1				= "lastFolderGc4Open1.txt";
	private static final String FILE_NAME_GC4_OPEN_2				= "lastFolderGc4Open2.txt";
	private static final String FILE_NAME_GC4_OPEN_3				= "lastFolderGc4Open3.txt";
	private static final String FILE_NAME_GC4_SAVE					= "lastFolderGc4Save.txt";
	/**
	 * The LOD file names pair with codes 72 to 76. Open slot 0 keeps its digit, unlike the CSV,
	 * DEM, LAS and DXF families whose slot 0 name has none.
	 */
	private static final String FILE_NAME_LOD_OPEN_0				= "lastFolderLodOpen0.txt";
	private static final String FILE_NAME_LOD_OPEN_1				= "lastFolderLodOpen1.txt";
	private static final String FILE_NAME_LOD_OPEN_2				= "lastFolderLodOpen2.txt";
	private static final String FILE_NAME_LOD_OPEN_3				= "lastFolderLodOpen3.txt";
	private static final String FILE_NAME_LOD_SAVE					= "lastFolderLodSave.txt";	
	private static final String FILE_NAME_TIN_OPEN					= "lastFolderTinOpen.txt" ;
	private static final String FILE_NAME_TIN_SAVE					= "lastFolderTinSave.txt" ;
	private static final String FILE_NAME_SECTION_OPEN				= "lastFolderSectionOpen.txt" ;
	private static final String FILE_NAME_SECTION_SAVE				= "lastFolderSectionSave.txt" ;
	private static final String FILE_NAME_IMAGE_OPEN				= "lastFolderImageOpen.txt" ;
	private static final String FILE_NAME_IMAGE_SAVE				= "lastFolderImageSave.txt" ;
	private static final String FILE_NAME_SLM						= "lastFolderSlm.txt" ;
	private static final String FILE_NAME_POI						= "lastFolderPoi.txt" ;
	private static final String FILE_NAME_CONTOUR_SAVE				= "lastFolderContourSave.txt" ;
	/**
	 * Slot 0 of several families uses the name without a digit, as here, while slots 1 to 3 append
	 * theirs. getFileName pairs each code with its string explicitly, so no name is ever computed
	 * from the slot number.
	 */
	private static final String FILE_NAME_DEM_OPEN_0				= "lastFolderDemOpen.txt" ;
	private static final String FILE_NAME_DEM_OPEN_1				= "lastFolderDemOpen1.txt" ;
	private static final String FILE_NAME_DEM_OPEN_2				= "lastFolderDemOpen2.txt" ;
	private static final String FILE_NAME_DEM_OPEN_3				= "lastFolderDemOpen3.txt" ;
	private static final String FILE_NAME_DEM_SAVE					= "lastFolderDemSave.txt" ;
	private static final String FILE_NAME_ERROR_OPEN				= "lastFolderErrorOpen.txt";
	private static final String FILE_NAME_ERROR_SAVE				= "lastFolderErrorSave.txt";
	private static final String FILE_NAME_DM_OPEN					= "lastFolderDmOpen.txt";
	private static final String FILE_NAME_DM_REFER					= "lastFolderDm.txt" ;
	private static final String FILE_NAME_DM_SAVE					= "lastFolderDmSave.txt";
	private static final String FILE_NAME_DM_OPEN_DIALOG_0			= "lastFolderDmOpenDialog0.txt";
	private static final String FILE_NAME_DM_SAVE_DIALOG_0			= "lastFolderDmSaveDialog0.txt";
	/**
	 * The plain CSV open and save names are matched to codes 310 to 313 and 320 to 323 in
	 * getFileName. The dialog names that follow match 330 to 332 and 340 to 342.
	 */
	private static final String FILE_NAME_CSV_OPEN_0				= "lastFolderCsvOpen.txt";
	private static final String FILE_NAME_CSV_OPEN_1				= "lastFolderCsvOpen1.txt";
	private static final String FILE_NAME_CSV_OPEN_2				= "lastFolderCsvOpen2.txt";
	private static final String FILE_NAME_CSV_OPEN_3				= "lastFolderCsvOpen3.txt";
	private static final String FILE_NAME_CSV_SAVE_0				= "lastFolderCsvSave.txt";
	private static final String FILE_NAME_CSV_SAVE_1				= "lastFolderCsvSave1.txt";
	private static final String FILE_NAME_CSV_SAVE_2				= "lastFolderCsvSave2.txt";
	private static final String FILE_NAME_CSV_SAVE_3				= "lastFolderCsvSave3.txt";
	private static final String FILE_NAME_CSV_OPEN_DIALOG_0			= "lastFolderCsvOpenDialog0.txt";
	private static final String FILE_NAME_CSV_OPEN_DIALOG_1			= "lastFolderCsvOpenDialog1.txt";
	private static final String FILE_NAME_CSV_OPEN_DIALOG_2			= "lastFolderCsvOpenDialog2.txt";
	private static final String FILE_NAME_CSV_SAVE_DIALOG_0			= "lastFolderCsvSaveDialog0.txt";
	private static final String FILE_NAME_CSV_SAVE_DIALOG_1			= "lastFolderCsvSaveDialog1.txt";
	private static final String FILE_NAME_CSV_SAVE_DIALOG_2			= "lastFolderCsvSaveDialog2.txt";
	/**
	 * These nine names pair with codes 100 to 108. Only slot 0's name lacks a digit.
	 */
	private static final String FILE_NAME_CSV_REF_0					= "lastFolderCsvRef.txt" ;
	private static final String FILE_NAME_CSV_REF_1					= "lastFolderCsvRef1.txt" ;
	private static final String FILE_NAME_CSV_REF_2					= "lastFolderCsvRef2.txt" ;
	private static final String FILE_NAME_CSV_REF_3					= "lastFolderCsvRef3.txt" ;
	private static final String FILE_NAME_CSV_REF_4					= "lastFolderCsvRef4.txt" ;
	private static final String FILE_NAME_CSV_REF_5					= "lastFolderCsvRef5.txt" ;
	private static final String FILE_NAME_CSV_REF_6					= "lastFolderCsvRef6.txt" ;
	private static final String FILE_NAME_CSV_REF_7					= "lastFolderCsvRef7.txt" ;
	private static final String FILE_NAME_CSV_REF_8					= "lastFolderCsvRef8.txt" ;
	private static final String FILE_NAME_LF2_OPEN					= "lastFolderLf2Open.txt";
	private static final String FILE_NAME_LF2_SAVE_0				= "lastFolderLf2Save.txt";
	private static final String FILE_NAME_LF2_SAVE_1				= "lastFolderLf2Save1.txt";
	private static final String FILE_NAME_LF2_SAVE_2				= "lastFolderLf2Save2.txt";
	private static final String FILE_NAME_CHECKED					= "lastFolderChecked.txt";
	private static final String FILE_NAME_PRN						= "lastFolderPrn.txt";
	private static final String FILE_NAME_NIF_OPEN					= "lastFolderNifOpen.txt";
	private static final String FILE_NAME_NIF_SAVE					= "lastFolderNifSave.txt";
	private static final String FILE_NAME_TXT_OPEN					= "lastFolderTxtOpen.txt";
	private static final String FILE_NAME_TXT_SAVE					= "lastFolderTxtSave.txt";
	private static final String FILE_NAME_SIM_OPEN					= "lastFolderSimOpen.txt";
	private static final String FILE_NAME_SIM_SAVE					= "lastFolderSimSave.txt";
	private static final String FILE_NAME_SIM_SHEET					= "lastFolderSimSheet.txt";
	private static final String FILE_NAME_JPGIS_OPEN_0				= "lastFolderJpgisOpen.txt";
	private static final String FILE_NAME_JPGIS_OPEN_1				= "lastFolderJpgisOpen1.txt";
	private static final String FILE_NAME_JPGIS_OPEN_2				= "lastFolderJpgisOpen2.txt";
	private static final String FILE_NAME_JPGIS_OPEN_3				= "lastFolderJpgisOpen3.txt";
	private static final String FILE_NAME_JPGIS_OPEN_MESH			= "lastFolderJpgisOpenMesh.txt";
	private static final String FILE_NAME_JPGIS_SAVE				= "lastFolderJpgisSave.txt";
	private static final String FILE_NAME_XML_OPEN					= "lastFolderXmlOpen.txt";
	private static final String FILE_NAME_XML_SAVE					= "lastFolderXmlSave.txt";
	private static final String FILE_NAME_GC3						= "lastFolderGc3.txt";
	private static final String FILE_NAME_SLK_OPEN					= "lastFolderSlkOpen.txt";
	private static final String FILE_NAME_SLK_SAVE					= "lastFolderSlkSave.txt";
	private static final String FILE_NAME_INI_CSV					= "lastFolderIniCsv.txt";
	private static final String FILE_NAME_AREA_OPEN					= "lastFolderAreaOpen.txt";
	private static final String FILE_NAME_AREA_SAVE					= "lastFolderAreaSave.txt";
	private static final String FILE_NAME_XSD_OPEN					= "lastFolderXsdOpen.txt";
	private static final String FILE_NAME_NTI_OPEN					= "lastFolderNtiOpen.txt";
	private static final String FILE_NAME_NTI_SAVE					= "lastFolderNtiSave.txt";
	private static final String FILE_NAME_NTS_OPEN					= "lastFolderNtsOpen.txt";
	private static final String FILE_NAME_NTS_SAVE					= "lastFolderNtsSave.txt";
	private static final String FILE_NAME_MISC_OPEN					= "lastFolderMiscOpen.txt";
	private static final String FILE_NAME_MISC_SAVE					= "lastFolderMiscSave.txt";
	private static final String FILE_NAME_LEM_OPEN					= "lastFolderLemOpen.txt";
	private static final String FILE_NAME_LEM_OPEN_0				= "lastFolderLemOpen0.txt";
	private static final String FILE_NAME_LEM_OPEN_1				= "lastFolderLemOpen1.txt";
	private static final String FILE_NAME_LEM_OPEN_2				= "lastFolderLemOpen2.txt";
	private static final String FILE_NAME_LEM_OPEN_3				= "lastFolderLemOpen3.txt";
	private static final String FILE_NAME_LOG_SAVE					= "lastFolderLogSave.txt";
	private static final String FILE_NAME_ZIP_OPEN					= "lastFolderZipOpen.txt";
	private static final String FILE_NAME_ZIP_SAVE					= "lastFolderZipSave.txt";	
	private static final String FILE_NAME_LEM_SAVE					= "lastFolderLemSave.txt";
	private static final String FILE_NAME_SXF_OPEN					= "lastFolderSxfOpen.txt";
	private static final String FILE_NAME_PDF_OPEN					= "lastFolderPdfOpen.txt";
	private static final String FILE_NAME_PNT_OPEN					= "lastFolderPntOpen.txt";
	private static final String FILE_NAME_PNT_SAVE					= "lastFolderPntSave.txt";
	private static final String FILE_NAME_TMP_IO					= "lastFolderTmpIo.txt";
	private static final String FILE_NAME_LAS_OPEN_0				= "lastFolderLasOpen.txt";
	private static final String FILE_NAME_LAS_OPEN_1				= "lastFolderLasOpen1.txt";
	private static final String FILE_NAME_LAS_OPEN_2				= "lastFolderLasOpen2.txt";
	private static final String FILE_NAME_LAS_OPEN_3				= "lastFolderLasOpen3.txt";
	private static final String FILE_NAME_LAS_SAVE					= "lastFolderLasSave.txt";	
	private static final String FILE_NAME_KTX_OPEN					= "lastFolderKtxOpen.txt";
	private static final String FILE_NAME_MP4_OPEN					= "lastFolderMp4Open.txt";
	private static final String FILE_NAME_MTS_OPEN					= "lastFolderMtsOpen.txt";
	private static final String FILE_NAME_JPG_OPEN					= "lastFolderJpgOpen.txt";
	private static final String FILE_NAME_JPG_SAVE					= "lastFolderJpgSave.txt";
	private static final String FILE_NAME_PNG_OPEN					= "lastFolderPngOpen.txt";
	private static final String FILE_NAME_PNG_SAVE					= "lastFolderPngSave.txt";
	private static final String FILE_NAME_ETC_OPEN					= "lastFolderEtcOpen.txt";
	private static final String FILE_NAME_ETC_SAVE					= "lastFolderEtcSave.txt";
	private static final String FILE_NAME_DXF_OPEN_0				= "lastFolderDxfOpen.txt";
	private static final String FILE_NAME_DXF_OPEN_1				= "lastFolderDxfOpen1.txt";
	private static final String FILE_NAME_DXF_OPEN_2				= "lastFolderDxfOpen2.txt";
	private static final String FILE_NAME_DXF_OPEN_3				= "lastFolderDxfOpen3.txt";
	private static final String FILE_NAME_DXF_SAVE					= "lastFolderDxfSave.txt";
	private static final String FILE_NAME_SHP_DEFAULT_0				= "lastFolderShpDefault.txt";
	private static final String FILE_NAME_SHP_DEFAULT_1				= "lastFolderShpDefault1.txt";
	private static final String FILE_NAME_SHP_DEFAULT_2				= "lastFolderShpDefault2.txt";
	private static final String FILE_NAME_SHP_DEFAULT_3				= "lastFolderShpDefault3.txt";
	private static final String FILE_NAME_SHP_OPEN_0				= "lastFolderShpOpen.txt";
	private static final String FILE_NAME_SHP_OPEN_1				= "lastFolderShpOpen1.txt";
	private static final String FILE_NAME_SHP_OPEN_2				= "lastFolderShpOpen2.txt";
	private static final String FILE_NAME_SHP_OPEN_3				= "lastFolderShpOpen3.txt";
	private static final String FILE_NAME_SHP_RECT_0				= "lastFolderShpRect.txt";
	private static final String FILE_NAME_SHP_RECT_1				= "lastFolderShpRect1.txt";
	private static final String FILE_NAME_SHP_RECT_2				= "lastFolderShpRect2.txt";
	private static final String FILE_NAME_SHP_SAVE					= "lastFolderShpSave.txt";
	private static final String FILE_NAME_OBJ_OPEN					= "lastFolderObjOpen.txt";
	private static final String FILE_NAME_OBJ_SAVE					= "lastFolderObjSave.txt";
	private static final String FILE_NAME_TIF_OPEN_0				= "lastFolderTiffOpen.txt";
	private static final String FILE_NAME_TIF_OPEN_1				= "lastFolderTiffOpen1.txt";
	private static final String FILE_NAME_TIF_OPEN_2				= "lastFolderTiffOpen2.txt";
	private static final String FILE_NAME_TIF_OPEN_3				= "lastFolderTiffOpen3.txt";
	private static final String FILE_NAME_TIF_ELEV_OPEN_0			= "lastFolderTifElevOpen.txt";
	private static final String FILE_NAME_TIF_ELEV_OPEN_1			= "lastFolderTifElevOpen1.txt";
	private static final String FILE_NAME_TIF_ELEV_OPEN_2			= "lastFolderTifElevOpen2.txt";
	private static final String FILE_NAME_TIF_ELEV_OPEN_3			= "lastFolderTifElevOpen3.txt";
	private static final String FILE_NAME_TIF_SAVE					= "lastFolderTifSave.txt";
	private static final String FILE_NAME_DMI_OPEN					= "lastFolderDmiOpen.txt";
	private static final String FILE_NAME_DMI_SAVE					= "lastFolderDmiSave.txt";
	private static final String FILE_NAME_KML_SAVE					= "lastFolderKmlSave.txt";
	private static final String FILE_NAME_MEH_OPEN					= "lastFolderMehOpen.txt";
	private static final String FILE_NAME_MEH_SAVE					= "lastFolderMehSave.txt";
	private static final String FILE_NAME_STL_OPEN					= "lastFolderStlOpen.txt";
	private static final String FILE_NAME_STL_SAVE					= "lastFolderStlSave.txt";
	/**
	 * The SHP save dialog names match codes 370 to 373; the open dialog names further down match
	 * 480 to 482.
	 */
	private static final String FILE_NAME_SHP_SAVE_DIALOG_0			= "lastFolderShpSaveDialog0.txt";
	private static final String FILE_NAME_SHP_SAVE_DIALOG_1			= "lastFolderShpSaveDialog1.txt";
	private static final String FILE_NAME_SHP_SAVE_DIALOG_2			= "lastFolderShpSaveDialog2.txt";
	private static final String FILE_NAME_SHP_SAVE_DIALOG_3			= "lastFolderShpSaveDialog3.txt";
	private static final String FILE_NAME_TXT_OPEN_DIALOG_0			= "lastFolderTxtOpenDialog0.txt";
	private static final String FILE_NAME_TXT_OPEN_DIALOG_1			= "lastFolderTxtOpenDialog1.txt";
	private static final String FILE_NAME_TXT_OPEN_DIALOG_2			= "lastFolderTxtOpenDialog2.txt";
	private static final String FILE_NAME_LEM_SAVE_DIALOG_0			= "lastFolderLemSaveDialog0.txt";
	private static final String FILE_NAME_LEM_SAVE_DIALOG_1			= "lastFolderLemSaveDialog1.txt";
	private static final String FILE_NAME_KML_SAVE_DIALOG_0			= "lastFolderKmlSaveDialog0.txt";
	private static final String FILE_NAME_TXT_SAVE_DIALOG_0			= "lastFolderTxtSaveDialog0.txt";
	private static final String FILE_NAME_TXT_SAVE_DIALOG_1			= "lastFolderTxtSaveDialog1.txt";
	private static final String FILE_NAME_TXT_SAVE_DIALOG_2			= "lastFolderTxtSaveDialog2.txt";
	private static final String FILE_NAME_GC5_SAVE_DIALOG_0			= "lastFolderGc5SaveDialog0.txt";
	private static final String FILE_NAME_GC5_OPEN_0				= "lastFolderGc5Open0.txt";
	private static final String FILE_NAME_TIF_OPEN_DIALOG_0			= "lastFolderTifOpenDialog0.txt";
	private static final String FILE_NAME_TIF_OPEN_DIALOG_1			= "lastFolderTifOpenDialog1.txt";
	private static final String FILE_NAME_DXF_OPEN_DIALOG_0			= "lastFolderDxfOpenDialog0.txt";
	private static final String FILE_NAME_DXF_OPEN_DIALOG_1			= "lastFolderDxfOpenDialog1.txt";
	private static final String FILE_NAME_DXF_OPEN_DIALOG_2			= "lastFolderDxfOpenDialog2.txt";
	private static final String FILE_NAME_DXF_SAVE_DIALOG_0			= "lastFolderDxfSaveDialog0.txt";
	private static final String FILE_NAME_DXF_SAVE_DIALOG_1			= "lastFolderDxfSaveDialog1.txt";
	private static final String FILE_NAME_DXF_SAVE_DIALOG_2			= "lastFolderDxfSaveDialog2.txt";
	private static final String FILE_NAME_DXF_SAVE_DIALOG_3			= "lastFolderDxfSaveDialog3.txt";
	private static final String FILE_NAME_STL_SAVE_DIALOG_0			= "lastFolderStlSaveDialog0.txt";

	private static final String FILE_NAME_SHP_OPEN_DIALOG_0			= "lastFolderShpOpenDialog0.txt";
	private static final String FILE_NAME_SHP_OPEN_DIALOG_1			= "lastFolderShpOpenDialog1.txt";
	private static final String FILE_NAME_SHP_OPEN_DIALOG_2			= "lastFolderShpOpenDialog2.txt";

	private static final String FILE_NAME_NIF_OPEN_DIALOG_0			= "lastFolderNifOpenDialog0.txt";
	private static final String FILE_NAME_XML_OPEN_DIALOG_0			= "lastFolderXmlOpenDialog0.txt";

	private static final String FILE_NAME_NIF_SAVE_DIALOG_0			= "lastFolderNifSaveDialog0.txt";

	private static final String FILE_NAME_LF2_OPEN_DIALOG_0			= "lastFolderLf2OpenDialog0.txt";

	private static final String FILE_NAME_SIM_SAVE_DIALOG_0			= "lastFolderSimSaveDialog0.txt";
	private static final String FILE_NAME_SIM_OPEN_DIALOG_0			= "lastFolderSimOpenDialog0.txt";
	private static final String FILE_NAME_TIF_SAVE_DIALOG_0			= "lastFolderTifSaveDialog0.txt";
	private static final String FILE_NAME_LAS_OPEN_DIALOG_0			= "lastFolderLasOpenDialog0.txt";
	private static final String FILE_NAME_LAS_OPEN_DIALOG_1			= "lastFolderLasOpenDialog1.txt";
	private static final String FILE_NAME_LEM_OPEN_DIALOG_0			= "lastFolderLemOpenDialog0.txt";
	private static final String FILE_NAME_ANY_OPEN_DIALOG_0			= "lastFolderAnyOpenDialog0.txt";
	private static final String FILE_NAME_ANY_OPEN_DIALOG_1			= "lastFolderAnyOpenDialog1.txt";
	private static final String FILE_NAME_ANY_OPEN_DIALOG_2			= "lastFolderAnyOpenDialog2.txt";
	private static final String FILE_NAME_ANY_OPEN_DIALOG_3			= "lastFolderAnyOpenDialog3.txt";

	private static final String FILE_NAME_LAS_SAVE_DIALOG_0			= "lastFolderLasSaveDialog0.txt";
	private static final String FILE_NAME_ANY_SAVE_DIALOG_0			= "lastFolderAnySaveDialog0.txt";
	private static final String FILE_NAME_SLK_SAVE_DIALOG_0			= "lastFolderSlkSaveDialog0.txt";
	private static final String FILE_NAME_JPG_OPEN_DIALOG_0			= "lastFolderJpgOpenDialog0.txt";
	private static final String FILE_NAME_JPG_OPEN_DIALOG_1			= "lastFolderJpgOpenDialog1.txt";

	private static final String FILE_NAME_XML_SAVE_DIALOG_0			= "lastFoldeXmlSaveDialog0.txt";
	private static final String FILE_NAME_OBJ_SAVE_DIALOG_0			= "lastFoldeObjSaveDialog0.txt";
	private static final String FILE_NAME_STL_OPEN_DIALOG_0			= "lastFoldeStlOpenDialog0.txt";
	private static final String FILE_NAME_OBJ_OPEN_DIALOG_0			= "lastFoldeObjOpenDialog0.txt";
	private static final String FILE_NAME_OUT_OPEN_DIALOG_0			= "lastFoldeOutOpenDialog0.txt";

	private static final String FILE_NAME_LOD_OPEN_DIALOG_0			= "lastFoldeLodOpenDialog0.txt";
	private static final String FILE_NAME_LOD_OPEN_DIALOG_1			= "lastFoldeLodOpenDialog1.txt";
	private static final String FILE_NAME_LOD_OPEN_DIALOG_2			= "lastFoldeLodOpenDialog2.txt";
	private static final String FILE_NAME_LOD_OPEN_DIALOG_3			= "lastFoldeLodOpenDialog3.txt";

	private static final String FILE_NAME_GC6_SAVE_DIALOG_0			= "lastFoldeGc6SaveDialog0.txt";
	private static final String FILE_NAME_GC6_OPEN_DIALOG_0			= "lastFoldeGc6OpenDialog0.txt";
	private static final String FILE_NAME_GC6_OPEN_0				= "lastFolderGc6Open0.txt";
	private static final String FILE_NAME_GC6_OPEN_1				= "lastFolderGc6Open1.txt";
	private static final String FILE_NAME_GC6_OPEN_2				= "lastFolderGc6Open2.txt";
	private static final String FILE_NAME_GC6_OPEN_3				= "lastFolderGc6Open3.txt";

	private static final String FILE_NAME_KML_OPEN_0				= "lastFolderKmlOpen.txt";
	private static final String FILE_NAME_KML_OPEN_1				= "lastFolderKmlOpen1.txt";
	private static final String FILE_NAME_KML_OPEN_2				= "lastFolderKmlOpen2.txt";
	private static final String FILE_NAME_KML_OPEN_3				= "lastFolderKmlOpen3.txt";
	private static final String FILE_NAME_KML_OPEN_DIALOG_0			= "lastFolderKmlOpenDialog.txt";

	private static final String FILE_NAME_PLY_OPEN_0				= "lastFolderPlyOpen.txt";
	private static final String FILE_NAME_PLY_OPEN_1				= "lastFolderPly1pen1.txt";
	private static final String FILE_NAME_PLY_OPEN_2				= "lastFolderPly2pen2.txt";
	private static final String FILE_NAME_PLY_OPEN_3				= "lastFolderPly3pen3.txt";
	private static final String FILE_NAME_PLY_OPEN_DIALOG_0			= "lastFolderPlyOpenDialog0.txt";
	private static final String FILE_NAME_PLY_SAVE_DIALOG_0			= "lastFolderPlySaveDialog0.txt";

	private static final String FILE_NAME_JPG_SAVE_DIALOG_0			= "lastFolderJpgSaveDialog0.txt";

	private static final String FILE_NAME_DM_OPEN_0					= "lastFolderDmOpen0.txt";
	private static final String FILE_NAME_DM_OPEN_1					= "lastFolderDmOpen1.txt";
	private static final String FILE_NAME_DM_OPEN_2					= "lastFolderDmOpen2.txt";
	private static final String FILE_NAME_DM_OPEN_3					= "lastFolderDmOpen3.txt";

	private static final String FILE_NAME_ZIP_SAVE_DIALOG_0			= "lastFolderZipSaveDialog0.txt";

	/**
	 * MEM slot 0 is stored as lastFolderMem.txt, without Open or a digit, while slots 1 to 3 use
	 * lastFolderMemOpen1.txt to lastFolderMemOpen3.txt.
	 */
	private static final String FILE_NAME_MEM_OPEN_0				= "lastFolderMem.txt";
	private static final String FILE_NAME_MEM_OPEN_1				= "lastFolderMemOpen1.txt";
	private static final String FILE_NAME_MEM_OPEN_2				= "lastFolderMemOpen2.txt";
	private static final String FILE_NAME_MEM_OPEN_3				= "lastFolderMemOpen3.txt";

	private static final String FILE_NAME_MPG_SAVE_DIALOG_0			= "lastFolderMpgSaveDialog0.txt";
	private static final String FILE_NAME_PAR_OPEN_DIALOG_0			= "lastFolderParOpenDialog0.txt";
	private static final String FILE_NAME_PAR_SAVE_DIALOG_0			= "lastFolderParSaveDialog0.txt";

	private static final String FILE_NAME_GML_OPEN_DIALOG_0			= "lastFolderGmlOpenDialog0.txt";
	private static final String FILE_NAME_GML_SAVE_DIALOG_0			= "lastFolderGmlSaveDialog0.txt";

	private static final String FILE_NAME_MISC_OPEN_DIALOG_0		= "lastFolderMiscOpenDialog0.txt";

	private static final String FILE_NAME_XSD_OPEN_DIALOG_0			= "lastFolderXsdOpenDialog0.txt";

	private static final String FILE_NAME_LAZ_OPEN_DIALOG_0			= "lastFolderLazOpenDialog0.txt";
	private static final String FILE_NAME_LAZ_OPEN_DIALOG_1			= "lastFolderLazOpenDialog1.txt";
	private static final String FILE_NAME_LAZ_SAVE_DIALOG_0			= "lastFolderLazSaveDialog0.txt";
	private static final String FILE_NAME_LAZ_SAVE_DIALOG_1			= "lastFolderLazSaveDialog1.txt";

	private static final String FILE_NAME_MEM_OPEN_DIALOG_0			= "lastFolderMemOpenDialog0.txt";

	/**
	 * Each TIN_ format family has four names ending in 0 to 3, all with the digit, pairing with
	 * codes 910 to 963.
	 */
	private static final String FILE_NAME_TIN_TXT_OPEN_0			= "lastFolderTinTxtOpen0.txt";
	private static final String FILE_NAME_TIN_TXT_OPEN_1			= "lastFolderTinTxtOpen1.txt";
	private static final String FILE_NAME_TIN_TXT_OPEN_2			= "lastFolderTinTxtOpen2.txt";
	private static final String FILE_NAME_TIN_TXT_OPEN_3			= "lastFolderTinTxtOpen3.txt";

	private static final String FILE_NAME_TIN_WRL_OPEN_0			= "lastFolderTinWrlOpen0.txt";
	private static final String FILE_NAME_TIN_WRL_OPEN_1			= "lastFolderTinWrlOpen1.txt";
	private static final String FILE_NAME_TIN_WRL_OPEN_2			= "lastFolderTinWrlOpen2.txt";
	private static final String FILE_NAME_TIN_WRL_OPEN_3			= "lastFolderTinWrlOpen3.txt";

	private static final String FILE_NAME_TIN_DM_OPEN_0				= "lastFolderTinDmOpen0.txt";
	private static final String FILE_NAME_TIN_DM_OPEN_1				= "lastFolderTinDmOpen1.txt";
	private static final String FILE_NAME_TIN_DM_OPEN_2				= "lastFolderTinDmOpen2.txt";
	private static final String FILE_NAME_TIN_DM_OPEN_3				= "lastFolderTinDmOpen3.txt";

	private static final String FILE_NAME_TIN_OBJ_OPEN_0			= "lastFolderTinObjOpen0.txt";
	private static final String FILE_NAME_TIN_OBJ_OPEN_1			= "lastFolderTinObjOpen1.txt";
	private static final String FILE_NAME_TIN_OBJ_OPEN_2			= "lastFolderTinObjOpen2.txt";
	private static final String FILE_NAME_TIN_OBJ_OPEN_3			= "lastFolderTinObjOpen3.txt";

	private static final String FILE_NAME_TIN_DXF_OPEN_0			= "lastFolderTinDxfOpen0.txt";
	private static final String FILE_NAME_TIN_DXF_OPEN_1			= "lastFolderTinDxfOpen1.txt";
	private static final String FILE_NAME_TIN_DXF_OPEN_2			= "lastFolderTinDxfOpen2.txt";
	private static final String FILE_NAME_TIN_DXF_OPEN_3			= "lastFolderTinDxfOpen3.txt";

	private static final String FILE_NAME_TIN_STL_OPEN_0			= "lastFolderTinStlOpen0.txt";
	private static final String FILE_NAME_TIN_STL_OPEN_1			= "lastFolderTinStlOpen1.txt";
	private static final String FILE_NAME_TIN_STL_OPEN_2			= "lastFolderTinStlOpen2.txt";
	private static final String FILE_NAME_TIN_STL_OPEN_3			= "lastFolderTinStlOpen3.txt";

	private static final String FILE_NAME_GML_OPEN_0				= "lastFolderGmlOpen0.txt";
	private static final String FILE_NAME_GML_OPEN_1				= "lastFolderGmlOpen1.txt";
	private static final String FILE_NAME_GML_OPEN_2				= "lastFolderGmlOpen2.txt";
	private static final String FILE_NAME_GML_OPEN_3				= "lastFolderGmlOpen3.txt";

	private static final String FILE_NAME_JPGIS_OPEN_MESH_0			= "lastFolderJpgisOpenMesh0.txt";
	private static final String FILE_NAME_JPGIS_OPEN_MESH_1			= "lastFolderJpgisOpenMesh1.txt";
	private static final String FILE_NAME_JPGIS_OPEN_MESH_2			= "lastFolderJpgisOpenMesh2.txt";
	private static final String FILE_NAME_JPGIS_OPEN_MESH_3			= "lastFolderJpgisOpenMesh3.txt";

	private static final String FILE_NAME_JPG_EXIF_OPEN_0			= "lastFolderJpgExifOpen0.txt";
	private static final String FILE_NAME_JPG_EXIF_OPEN_1			= "lastFolderJpgExifOpen1.txt";
	private static final String FILE_NAME_JPG_EXIF_OPEN_2			= "lastFolderJpgExifOpen2.txt";
	private static final String FILE_NAME_JPG_EXIF_OPEN_3			= "lastFolderJpgExifOpen3.txt";

	private static final String FILE_NAME_TXT_VERIFIED_RESULT_OPEN_0	= "lastFolderTxtVerifiedResult0.txt";
	private static final String FILE_NAME_TXT_VERIFIED_RESULT_OPEN_1	= "lastFolderTxtVerifiedResult1.txt";
	private static final String FILE_NAME_TXT_VERIFIED_RESULT_OPEN_2	= "lastFolderTxtVerifiedResult2.txt";
	private static final String FILE_NAME_TXT_VERIFIED_RESULT_OPEN_3	= "lastFolderTxtVerifiedResult3.txt";

	private static final String FILE_NAME_PNG_SAVE_DIALOG_0			= "lastFolderPngSaveDialog0.txt";

	private static final String FILE_NAME_GIF_SAVE_DIALOG_0			= "lastFolderGifSaveDialog0.txt";

	private static final String FILE_NAME_RND_OPEN_0				= "lastFolderRndOpen0.txt";
	private static final String FILE_NAME_RND_OPEN_1				= "lastFolderRndOpen1.txt";
	private static final String FILE_NAME_RND_OPEN_2				= "lastFolderRndOpen2.txt";
	private static final String FILE_NAME_RND_OPEN_3				= "lastFolderRndOpen3.txt";

	private static final String FILE_NAME_GEOJSON_OPEN_0			= "lastFolderGeoJsonOpen0.txt";
	private static final String FILE_NAME_GEOJSON_OPEN_1			= "lastFolderGeoJsonOpen1.txt";
	private static final String FILE_NAME_GEOJSON_OPEN_2			= "lastFolderGeoJsonOpen2.txt";
	private static final String FILE_NAME_GEOJSON_OPEN_3			= "lastFolderGeoJsonOpen3.txt";

	private static final String FILE_NAME_GEOJSON_SAVE_DIALOG_0		= "lastFolderGeoJsonSaveDialog0.txt";
	private static final String FILE_NAME_DM_COLOR_CSV_OPEN_0		= "lasFolderDmColorCsvOpen0.txt";

	private static final String FILE_NAME_EDEM_OPEN_0				= "lastFolderEdemOpen0.txt";
	private static final String FILE_NAME_EDEM_OPEN_1				= "lastFolderEdemOpen1.txt";
	private static final String FILE_NAME_EDEM_OPEN_2				= "lastFolderEdemOpen2.txt";
	private static final String FILE_NAME_EDEM_OPEN_3				= "lastFolderEdemOpen3.txt";

	private static final String FILE_NAME_EDEM_SAVE_DIALOG_0		= "lastFolderEdemSaveDialog0.txt";
	private static final String FILE_NAME_EDEM_OPEN_DIALOG_0		= "lastFolderEdemOpenDialog0.txt";

	private static final String FILE_NAME_PNG_OPEN_DIALOG_0			= "lastFolderPngOpenDialog0.txt";

	private static final String FILE_NAME_SL2_OPEN_0				= "lastFolderSl2Open0.txt";

	private static final String FILE_NAME_SL2_OPEN_1				= "lastFolderSl2Open1.txt";
	private static final String FILE_NAME_SL2_OPEN_2				= "lastFolderSl2Open2.txt";
	private static final String FILE_NAME_SL2_OPEN_3				= "lastFolderSl2Open3.txt";

	private static final String FILE_NAME_SL2_OPEN_DIALOG_0			= "lastFolderSl2OpenDialog0.txt";

	private static final String FILE_NAME_TXT_OPEN_0				= "lastFolderTxtOpen0.txt";
	private static final String FILE_NAME_TXT_OPEN_1				= "lastFolderTxtOpen1.txt";
	private static final String FILE_NAME_TXT_OPEN_2				= "lastFolderTxtOpen2.txt";
	private static final String FILE_NAME_TXT_OPEN_3				= "lastFolderTxtOpen3.txt";

	private static final String FILE_NAME_NMEA_OPEN_0				= "lastFolderNmeaOpen0.txt";
	private static final String FILE_NAME_NMEA_OPEN_1				= "lastFolderNmeaOpen1.txt";
	private static final String FILE_NAME_NMEA_OPEN_2				= "lastFolderNmeaOpen2.txt";
	private static final String FILE_NAME_NMEA_OPEN_3				= "lastFolderNmeaOpen3.txt";

	private static final String FILE_NAME_BMP_OPEN_DIALOG_0			= "lastFolderBmpOpenDialog0.txt";
	private static final String FILE_NAME_BMP_SAVE_DIALOG_0			= "lastFolderBmpSaveDialog0.txt";

	private static final String FILE_NAME_ZIP_OPEN_DIALOG_0			= "lastFolderZipOpenDialog0.txt";
	private static final String FILE_NAME_ASC_OPEN_DIALOG_0			= "lastFolderAscOpenDialog0.txt";
	private static final String FILE_NAME_ASC_SAVE_DIALOG_0			= "lastFolderAscSaveDialog0.txt";
	private static final String FILE_NAME_IN_SAVE_DIALOG_0			= "lastFolderInSaveDialog0.txt";
	private static final String FILE_NAME_RND_OPEN_DIALOG_0			= "lastFolderRndOpenDialog0.txt";
	private static final String FILE_NAME_RND_SAVE_DIALOG_0			= "lastFolderRndSaveDialog0.txt";

	/**
	 * The subfolder name, relative to the working directory. It is used when no RunEnvironment txt
	 * folder is set and the caller asks for the ini location. createFolder makes it on demand
	 * before a write; reads do not create it.
	 */
	private static final String FOLDER_INI = "ini";

	/**
	 * The existing folder read at construction, or null when the type's text file is missing,
	 * unreadable or empty, or names a path that does not exist. Only the constructors assign it.
	 */
	private File folderFile;
	/**
	 * The second line of the text file as read by readFolderName, or null when that line is absent
	 * or the read failed before reaching it. It is assigned as a side effect of reading, so it can
	 * be non-null even when folderFile ended up null because the stored folder no longer exists.
	 */
	private String extension;
	
	/********************************************************************************/
	/*	コンストラクタ																*/
	/********************************************************************************/
	//	type		<-
	public LastFolder( int type )
	{		
		// withoutFile is false here, so the entry is looked up in RunEnvironment's txt folder or,
		// when that is null, directly in the working directory, never in an ini location.
		this.folderFile = this.getFile( type, false );
	}
	
	/********************************************************************************/
	/*	コンストラクタ																*/
	/********************************************************************************/
	//	type		<-
	//	withoutFile	<-	true: ini フォルダを使う
	public LastFolder( int type, boolean withoutFile )
	{		
		// withoutFile true selects the ini location. That is RunEnvironment's ini folder when both
		// it and the txt folder are set, the txt folder when the ini folder is null, or the
		// relative ini subfolder when no txt folder is set.
		this.folderFile = this.getFile( type, withoutFile );
	}
	
	/********************************************************************************/
	/*	getFolderFile																*/
	/********************************************************************************/
	public File getFolderFile()
	{
		// Null means no usable folder is remembered for this type. Callers must check it before
		// handing it to a chooser, as updateCurrentDirectory does.
		return this.folderFile;
	}

	/********************************************************************************/
	/*	getExtension																*/
	/********************************************************************************/
	public String getExtension()
	{
		// Null when no extension line was stored. setFolderName produces that case for an existing
		// directory, and for an existing file whose name yields a null or empty extension.
		return this.extension;
	}

	/********************************************************************************/
	/*	ファイルの読込み															*/
	/********************************************************************************/
	//	type		<-
	//	withoutFile	<-
	//	return		<-
	private final File getFile( int type, boolean withoutFile )
	{
		// readFolderName also fills this.extension. Because the constructors reach it through this
		// call, getExtension is already meaningful as soon as construction finishes.
		String folderName = this.readFolderName( type, withoutFile );

		// Null covers every read failure: no text file, an I/O error, or an empty text file whose
		// first line readLine returns as null.
		if ( folderName == null )
		{
			return null;
		}

		// The first line is taken verbatim as a path. Relative text would be resolved against the
		// working directory.
		File file = new File( folderName );

		// A stored folder that has since been deleted or moved is dropped here, so
		// updateCurrentDirectory falls back to the working directory instead of pointing a chooser
		// at a missing path. Only existence is tested, not whether the path is a directory.
		if ( !file.exists() )
		{
			return null;
		}

		return file;
	}

	/********************************************************************************/
	/*	フォルダ名の読込み															*/
	/********************************************************************************/
	//	type		<-
	//	withoutFile	<-
	//	return		<-
	private final String readFolderName( int type, boolean withoutFile )
	{
		// Unknown types already resolve to lastFolder.txt inside getFileName, so fileName is
		// non-null on every path.
		String fileName = LastFolder.getFileName( type );

		File file 	  = null;
		File fileTxt  = RunEnvironment.getFolderTxt();
		if ( fileTxt != null )
		{
			File fileIni  = RunEnvironment.getFolderIni();
			if ( withoutFile == true && fileIni != null  )
			{
				file = new File( fileIni, fileName );
			}
			else
			{
				file = new File( fileTxt, fileName );
			}
		}
		else
		{
			// Here the ini subfolder is only prefixed, not created. If it is missing, the
			// FileReader fails with FileNotFoundException and the method returns null.
			if ( withoutFile == true )
			{
				fileName = FOLDER_INI + File.separator + fileName;
			}
			file = new File( fileName );
		}

		String folderName;
		try
		{
			FileReader fileReader = new FileReader( file );

			if ( fileReader == null )
			{
				return null;
			}

			//	1行目: フォルダ名, 2行目: 拡張子
			BufferedReader in = new BufferedReader( fileReader );
			// The first line is the folder path written by writeFolderName. It is null for an
			// empty file, which getFile turns into a null folder.
			folderName = in.readLine();
			// The second line goes straight into the field. It is null when writeFolderName wrote
			// no extension line, and any third or later line is ignored.
			extension = in.readLine();
			in.close();
		}
		catch ( FileNotFoundException e )
		{
			// A missing text file is the normal state for a type never saved before; it simply
			// yields no remembered folder.
			return null;
		}
		catch ( IOException e )
		{
			// Other read errors are absorbed the same way, so callers cannot tell a failed read
			// from a missing entry. extension keeps whatever it held before, which in a fresh
			// instance is null.
			return null;
		}

		return folderName;
	}

	/********************************************************************************/
	/*	フォルダ名の書込み															*/
	/********************************************************************************/
	//	file		<-
	//	type		<-
	//	extension	<-
	public static final void setFolderName( File file, int type, String extension )
	{
		// Records the choice in the normal txt location, the same place the one-argument
		// constructor and updateCurrentDirectory read from.
		setFolderName( file, type, extension, false );
	}

	/**
	 * Writes the folder of file for the given type, choosing what to store by what exists on disk.
	 * An existing file stores its parent and the extension taken from its own name, ignoring the
	 * extension argument. An existing directory stores itself with no extension. A path that does
	 * not exist yet stores its parent with the given extension. file must be non-null, because
	 * isFile is called on it directly.
	 */
	public static final void setFolderName( File file, int type, String extension, boolean withoutFile )
	{
		if ( file.isFile() )
		{
			//	ファイル

			String extensionByName = StringUtil.getFileExtension( file.getName() );

			//	パス指定
			String path = file.getParent();

			// For example, an existing /data/a/b.csv stores /data/a plus whatever
			// StringUtil.getFileExtension returns for b.csv. writeFolderName omits that extension
			// line if it is null or empty.
			writeFolderName( path, extensionByName, type, withoutFile );
		}
		else if ( file.isDirectory() )
		{
			//	フォルダ
			writeFolderName( file.getAbsolutePath(), null, type, withoutFile );
		}
		else
		{
			// Neither a file nor a directory exists at this path. A null or empty extension falls
			// back to tmp, so this branch always writes an extension line, and
			// updateCurrentDirectory later treats the entry as a file location rather than a
			// remembered directory.
			if ( extension == null || extension.length() == 0 )
			{
				Chk.wrt( "LastFolder::setFolderName set tmp extension" );
				extension = "tmp";
			}

			// The extension is appended only to build a full file path whose parent is then taken.
			// Nothing is created at that path.
			String path = StringUtil.appendExtension( file.getAbsolutePath(), extension, false );

			File fileWork = new File( path );

			//	パス指定
			String pathFolder = fileWork.getParent();

			// Stores the parent of the appended path together with the extension used. For a
			// missing target with a null extension, that means the parent folder and tmp.
			writeFolderName( pathFolder, extension, type, withoutFile );
		}
	}

	/********************************************************************************/
	/*	フォルダ名の書込み															*/
	/********************************************************************************/
	//	folderName	<-
	//	extension	<-
	//	type		<-
	//	withoutFile	<-
	private static final void writeFolderName(
		String folderName,
		String extension,
		int type,
		boolean withoutFile )
	{
		// The same code-to-name lookup as readFolderName, so the writer and reader land on the
		// same text file for a given type and withoutFile.
		String fileName = LastFolder.getFileName( type );

		File file 	  = null;
		File fileTxt  = RunEnvironment.getFolderTxt();
		if ( fileTxt != null )
		{
			File fileIni  = RunEnvironment.getFolderIni();
			if ( withoutFile == true && fileIni != null  )
			{
				file = new File( fileIni, fileName );
			}
			else
			{
				file = new File( fileTxt, fileName );
			}
		}
		else
		{
			// Only the relative ini case creates its folder. In the RunEnvironment branches the
			// txt or ini folder is used as given; if it is missing, the FileOutputStream fails and
			// the write is skipped without notice.
			if ( withoutFile == true )
			{
				if ( createFolder() == false )
				{
					// If the ini folder cannot be made, nothing is written and the caller is not
					// told. createFolder has already logged the reason.
					return;
				}
				// After createFolder succeeds, ini/name is written under the working directory,
				// which matches what readFolderName opens when withoutFile is true and no txt
				// folder is set.
				fileName = FOLDER_INI + File.separator + fileName;
			}
			file = new File( fileName );
		}

		try
		{
			// Opening the stream truncates any previous content, so each call replaces the whole
			// entry with one or two fresh lines.
			FileOutputStream fileOutputStream = new FileOutputStream( file );
			BufferedOutputStream bufferedStream = new BufferedOutputStream( fileOutputStream );
			PrintStream printStream = new PrintStream( bufferedStream );
			// println ends the line with the platform line separator, which
			// BufferedReader.readLine in readFolderName accepts. A null folderName, as getParent
			// gives for a path with no parent part, is printed by PrintStream as the text null and
			// is later read back as that path.
			printStream.println( folderName );
			// The extension line is left out when it is empty, so readFolderName then reads null
			// for the second line. That null is what updateCurrentDirectory uses to recognise a
			// remembered directory.
			if ( extension != null && extension.length() > 0 )
			{
				printStream.println( extension );
			}
			// Closing flushes the buffered bytes and closes the underlying file stream as well.
			// Until this runs, the text file may still be empty on disk.
			printStream.close();
		}
		catch ( FileNotFoundException e )
		{
		}
		catch ( IOException e )
		{
		}
	}

	/********************************************************************************/
	/*	createFolder																*/
	/********************************************************************************/
	//	return		<-
	private static boolean createFolder()
	{
		// FOLDER_INI is relative, so this checks and creates ini under the current working
		// directory, the same place readFolderName looks when no txt folder is set.
		File dir = new File( FOLDER_INI );
		// An existing ini directory is accepted as is. If ini exists as a plain file, this test
		// fails and the mkdir below fails too, giving false.
		if ( dir.exists() == true && dir.isDirectory() == true )
		{
			return true;
		}

		try
		{
			// mkdir creates only the last path element. Since ini is a single relative name, its
			// parent is the working directory.
			if ( dir.mkdir() == true )
			{
				return true;
			}

			// mkdir reports ordinary failures by returning false rather than throwing, so that
			// outcome is logged here before giving up.
			ErrorLog.println( "LastFolder::createFolder cannot mkdir" );
			return false;
		}
		catch ( SecurityException e )
		{
			// A security manager that denies the write throws instead of returning false; that
			// case is reported and treated as the same failure.
			ErrorLog.println( "LastFolder::createFolder SecurityException" );
			return false;
		}
	}

	/********************************************************************************/
	/*	getFileName																	*/
	/********************************************************************************/
	//	type		<-
	//	return		<-
	private static String getFileName( int type )
	{
		// Every case returns at once, so the order of cases has no effect. A new code needs both a
		// constant and a case here, otherwise it quietly falls through to the default file below.
		switch ( type )
		{
		// Code 0 returns the same name as the fallback, so the entry stored for
		// LAST_FOLDER_DEFAULT is also what every unknown code reads and overwrites.
		case	LAST_FOLDER_DEFAULT:
			return FILE_NAME_DEFAULT;
		case	LAST_FOLDER_GC0_OPEN:
			return FILE_NAME_GC0_OPEN;
		case	LAST_FOLDER_GC0_SAVE:
			return FILE_NAME_GC0_SAVE;
		// Trace: new LastFolder(68) reaches this case and reads lastFolderGc1Open1.txt from
		// RunEnvironment's txt folder, or from the working directory when that folder is null. It
		// keeps the first line as the folder only if that path exists.
		case	LAST_FOLDER_GC1_OPEN_0:
			return FILE_NAME_GC1_OPEN_0;
		case	LAST_FOLDER_GC1_OPEN_1:
			return FILE_NAME_GC1_OPEN_1;
		case	LAST_FOLDER_GC1_OPEN_2:
			return FILE_NAME_GC1_OPEN_2;
		case	LAST_FOLDER_GC1_OPEN_3:
			return FILE_NAME_GC1_OPEN_3;
		case	LAST_FOLDER_GC1_SAVE:
			return FILE_NAME_GC1_SAVE;
		case	LAST_FOLDER_GC3:
			return FILE_NAME_GC3;
		case	LAST_FOLDER_GC4_OPEN_0:
			return FILE_NAME_GC4_OPEN_0;
		case	LAST_FOLDER_GC4_OPEN_1:
			return FILE_NAME_GC4_OPEN_1;
		case	LAST_FOLDER_GC4_OPEN_2:
			return FILE_NAME_GC4_OPEN_2;
		case	LAST_FOLDER_GC4_OPEN_3:
			return FILE_NAME_GC4_OPEN_3;
		case	LAST_FOLDER_GC4_SAVE:
			return FILE_NAME_GC4_SAVE;
		// Codes 1 and 2 are also what LAST_FOLDER_ID_1 and LAST_FOLDER_ID_2 evaluate to, so those
		// reach these cases too.
		case	LAST_FOLDER_TIN_OPEN:
			return FILE_NAME_TIN_OPEN;
		case	LAST_FOLDER_TIN_SAVE:
			return FILE_NAME_TIN_SAVE;
		case	LAST_FOLDER_SECTION_OPEN:
			return FILE_NAME_SECTION_OPEN;
		case	LAST_FOLDER_SECTION_SAVE:
			return FILE_NAME_SECTION_SAVE;
		case	LAST_FOLDER_IMAGE_OPEN:
			return FILE_NAME_IMAGE_OPEN;
		case	LAST_FOLDER_IMAGE_SAVE:
			return FILE_NAME_IMAGE_SAVE;
		case	LAST_FOLDER_SLM:
			return FILE_NAME_SLM;
		case	LAST_FOLDER_POI:
			return FILE_NAME_POI;
		case	LAST_FOLDER_CONTOUR_SAVE:
			return FILE_NAME_CONTOUR_SAVE;
		case	LAST_FOLDER_ERROR_OPEN:
			return FILE_NAME_ERROR_OPEN;
		case	LAST_FOLDER_ERROR_SAVE:
			return FILE_NAME_ERROR_SAVE;
		case	LAST_FOLDER_DM_REFER:
			return FILE_NAME_DM_REFER;
		case	LAST_FOLDER_DM_SAVE:
			return FILE_NAME_DM_SAVE;
		case	LAST_FOLDER_LF2_OPEN:
			return FILE_NAME_LF2_OPEN;
		// The three LF2 save slots map to distinct files, so folders saved under slot 0 are not
		// visible through slots 1 or 2.
		case	LAST_FOLDER_LF2_SAVE_0:
			return FILE_NAME_LF2_SAVE_0;
		case	LAST_FOLDER_LF2_SAVE_1:
			return FILE_NAME_LF2_SAVE_1;
		case	LAST_FOLDER_LF2_SAVE_2:
			return FILE_NAME_LF2_SAVE_2;
		case	LAST_FOLDER_CHECKED:
			return FILE_NAME_CHECKED;
		case	LAST_FOLDER_PRN:
			return FILE_NAME_PRN;
		case	LAST_FOLDER_NIF_OPEN:
			return FILE_NAME_NIF_OPEN;
		case	LAST_FOLDER_NIF_SAVE:
			return FILE_NAME_NIF_SAVE;
		case	LAST_FOLDER_TXT_OPEN:
			return FILE_NAME_TXT_OPEN;
		case	LAST_FOLDER_TXT_SAVE:
			return FILE_NAME_TXT_SAVE;
		case	LAST_FOLDER_SIM_OPEN:
			return FILE_NAME_SIM_OPEN;
		case	LAST_FOLDER_SIM_SAVE:
			return FILE_NAME_SIM_SAVE;
		case	LAST_FOLDER_SIM_SHEET:
			return FILE_NAME_SIM_SHEET;
		case	LAST_FOLDER_JPGIS_OPEN_0:
			return FILE_NAME_JPGIS_OPEN_0;
		case	LAST_FOLDER_JPGIS_OPEN_1:
			return FILE_NAME_JPGIS_OPEN_1;
		case	LAST_FOLDER_JPGIS_OPEN_2:
			return FILE_NAME_JPGIS_OPEN_2;
		case	LAST_FOLDER_JPGIS_OPEN_3:
			return FILE_NAME_JPGIS_OPEN_3;
		case	LAST_FOLDER_JPGIS_OPEN_MESH:
			return FILE_NAME_JPGIS_OPEN_MESH;
		case	LAST_FOLDER_JPGIS_SAVE:
			return FILE_NAME_JPGIS_SAVE;
		case	LAST_FOLDER_XML_OPEN:
			return FILE_NAME_XML_OPEN;
		case	LAST_FOLDER_XML_SAVE:
			return FILE_NAME_XML_SAVE;
		case	LAST_FOLDER_SLK_OPEN:
			return FILE_NAME_SLK_OPEN;
		case	LAST_FOLDER_SLK_SAVE:
			return FILE_NAME_SLK_SAVE;
		case	LAST_FOLDER_INI_CSV:
			return FILE_NAME_INI_CSV;
		case	LAST_FOLDER_AREA_OPEN:
			return FILE_NAME_AREA_OPEN;
		case	LAST_FOLDER_AREA_SAVE:
			return FILE_NAME_AREA_SAVE;
		case	LAST_FOLDER_XSD_OPEN:
			return FILE_NAME_XSD_OPEN;
		case	LAST_FOLDER_LOD_OPEN_0:
			return FILE_NAME_LOD_OPEN_0;
		case	LAST_FOLDER_LOD_OPEN_1:
			return FILE_NAME_LOD_OPEN_1;
		case	LAST_FOLDER_LOD_OPEN_2:
			return FILE_NAME_LOD_OPEN_2;
		case	LAST_FOLDER_LOD_OPEN_3:
			return FILE_NAME_LOD_OPEN_3;
		case	LAST_FOLDER_LOD_SAVE:
			return FILE_NAME_LOD_SAVE;
		case	LAST_FOLDER_NTI_OPEN:
			return FILE_NAME_NTI_OPEN;
		case	LAST_FOLDER_NTI_SAVE:
			return FILE_NAME_NTI_SAVE;
		case	LAST_FOLDER_NTS_OPEN:
			return FILE_NAME_NTS_OPEN;
		case	LAST_FOLDER_NTS_SAVE:
			return FILE_NAME_NTS_SAVE;
		case	LAST_FOLDER_MISC_OPEN:
			return FILE_NAME_MISC_OPEN;
		case	LAST_FOLDER_MISC_SAVE:
			return FILE_NAME_MISC_SAVE;
		case	LAST_FOLDER_LEM_OPEN:
			return FILE_NAME_LEM_OPEN;
		case	LAST_FOLDER_LEM_SAVE:
			return FILE_NAME_LEM_SAVE;
		case	LAST_FOLDER_SXF_OPEN:
			return FILE_NAME_SXF_OPEN;
		case	LAST_FOLDER_PDF_OPEN:
			return FILE_NAME_PDF_OPEN;
		case	LAST_FOLDER_PNT_OPEN:
			return FILE_NAME_PNT_OPEN;
		case	LAST_FOLDER_PNT_SAVE:
			return FILE_NAME_PNT_SAVE;
		case	LAST_FOLDER_TMP_IO:
			return FILE_NAME_TMP_IO;
		// The nine reference slots 100 to 108 are handled one by one. Adding a tenth would need a
		// constant, a name and a case.
		case	LAST_FOLDER_CSV_REF_0:
			return FILE_NAME_CSV_REF_0;
		case	LAST_FOLDER_CSV_REF_1:
			return FILE_NAME_CSV_REF_1;
		case	LAST_FOLDER_CSV_REF_2:
			return FILE_NAME_CSV_REF_2;
		case	LAST_FOLDER_CSV_REF_3:
			return FILE_NAME_CSV_REF_3;
		case	LAST_FOLDER_CSV_REF_4:
			return FILE_NAME_CSV_REF_4;
		case	LAST_FOLDER_CSV_REF_5:
			return FILE_NAME_CSV_REF_5;
		case	LAST_FOLDER_CSV_REF_6:
			return FILE_NAME_CSV_REF_6;
		case	LAST_FOLDER_CSV_REF_7:
			return FILE_NAME_CSV_REF_7;
		case	LAST_FOLDER_CSV_REF_8:
			return FILE_NAME_CSV_REF_8;
		case	LAST_FOLDER_LEM_OPEN_0:
			return FILE_NAME_LEM_OPEN_0;
		case	LAST_FOLDER_LEM_OPEN_1:
			return FILE_NAME_LEM_OPEN_1;
		case	LAST_FOLDER_LEM_OPEN_2:
			return FILE_NAME_LEM_OPEN_2;
		case	LAST_FOLDER_LEM_OPEN_3:
			return FILE_NAME_LEM_OPEN_3;
		case	LAST_FOLDER_LOG_SAVE:
			return FILE_NAME_LOG_SAVE;
		case	LAST_FOLDER_ZIP_OPEN:
			return FILE_NAME_ZIP_OPEN;
		case	LAST_FOLDER_ZIP_SAVE:
			return FILE_NAME_ZIP_SAVE;
		// Trace for a LAS file: setFolderName(existing /d/x.las, 131, null) writes /d and the
		// name's extension to lastFolderLasOpen1.txt. A later updateCurrentDirectory(chooser, 131)
		// opens the chooser in /d.
		case	LAST_FOLDER_LAS_OPEN_0:
			return FILE_NAME_LAS_OPEN_0;
		case	LAST_FOLDER_LAS_OPEN_1:
			return FILE_NAME_LAS_OPEN_1;
		case	LAST_FOLDER_LAS_OPEN_2:
			return FILE_NAME_LAS_OPEN_2;
		case	LAST_FOLDER_LAS_OPEN_3:
			return FILE_NAME_LAS_OPEN_3;
		case	LAST_FOLDER_LAS_SAVE:
			return FILE_NAME_LAS_SAVE;
		case	LAST_FOLDER_KTX_OPEN:
			return FILE_NAME_KTX_OPEN;
		case	LAST_FOLDER_MP4_OPEN:
			return FILE_NAME_MP4_OPEN;
		case	LAST_FOLDER_MTS_OPEN:
			return FILE_NAME_MTS_OPEN;
		case	LAST_FOLDER_JPG_OPEN:
			return FILE_NAME_JPG_OPEN;
		case	LAST_FOLDER_JPG_SAVE:
			return FILE_NAME_JPG_SAVE;
		case	LAST_FOLDER_PNG_OPEN:
			return FILE_NAME_PNG_OPEN;
		case	LAST_FOLDER_PNG_SAVE:
			return FILE_NAME_PNG_SAVE;
		case	LAST_FOLDER_ETC_OPEN:
			return FILE_NAME_ETC_OPEN;
		case	LAST_FOLDER_ETC_SAVE:
			return FILE_NAME_ETC_SAVE;
		case	LAST_FOLDER_DXF_OPEN_0:
			return FILE_NAME_DXF_OPEN_0;
		case	LAST_FOLDER_DXF_OPEN_1:
			return FILE_NAME_DXF_OPEN_1;
		case	LAST_FOLDER_DXF_OPEN_2:
			return FILE_NAME_DXF_OPEN_2;
		case	LAST_FOLDER_DXF_OPEN_3:
			return FILE_NAME_DXF_OPEN_3;
		case	LAST_FOLDER_DXF_SAVE:
			return FILE_NAME_DXF_SAVE;
		// The SHP default, open and 矩形 families from 200 to 222 are listed here in value order;
		// each slot has its own file.
		case	LAST_FOLDER_SHP_DEFAULT_0:
			return FILE_NAME_SHP_DEFAULT_0;
		case	LAST_FOLDER_SHP_DEFAULT_1:
			return FILE_NAME_SHP_DEFAULT_1;
		case	LAST_FOLDER_SHP_DEFAULT_2:
			return FILE_NAME_SHP_DEFAULT_2;
		case	LAST_FOLDER_SHP_DEFAULT_3:
			return FILE_NAME_SHP_DEFAULT_3;
		case	LAST_FOLDER_SHP_OPEN_0:
			return FILE_NAME_SHP_OPEN_0;
		case	LAST_FOLDER_SHP_OPEN_1:
			return FILE_NAME_SHP_OPEN_1;
		case	LAST_FOLDER_SHP_OPEN_2:
			return FILE_NAME_SHP_OPEN_2;
		case	LAST_FOLDER_SHP_OPEN_3:
			return FILE_NAME_SHP_OPEN_3;
		case	LAST_FOLDER_SHP_RECT_0:
			return FILE_NAME_SHP_RECT_0;
		case	LAST_FOLDER_SHP_RECT_1:
			return FILE_NAME_SHP_RECT_1;
		case	LAST_FOLDER_SHP_RECT_2:
			return FILE_NAME_SHP_RECT_2;
		case	LAST_FOLDER_SHP_SAVE:
			return FILE_NAME_SHP_SAVE;
		case	LAST_FOLDER_OBJ_OPEN:
			return FILE_NAME_OBJ_OPEN;
		case	LAST_FOLDER_OBJ_SAVE:
			return FILE_NAME_OBJ_SAVE;
		case	LAST_FOLDER_TIF_OPEN_0:
			return FILE_NAME_TIF_OPEN_0;
		case	LAST_FOLDER_TIF_OPEN_1:
			return FILE_NAME_TIF_OPEN_1;
		case	LAST_FOLDER_TIF_OPEN_2:
			return FILE_NAME_TIF_OPEN_2;
		case	LAST_FOLDER_TIF_OPEN_3:
			return FILE_NAME_TIF_OPEN_3;
		case	LAST_FOLDER_TIF_SAVE:
			return FILE_NAME_TIF_SAVE;
		case	LAST_FOLDER_DMI_OPEN:
			return FILE_NAME_DMI_OPEN;
		case	LAST_FOLDER_DMI_SAVE:
			return FILE_NAME_DMI_SAVE;
		case	LAST_FOLDER_KML_SAVE:
			return FILE_NAME_KML_SAVE;
		case	LAST_FOLDER_DEM_OPEN_0:
			return FILE_NAME_DEM_OPEN_0;
		case	LAST_FOLDER_DEM_OPEN_1:
			return FILE_NAME_DEM_OPEN_1;
		case	LAST_FOLDER_DEM_OPEN_2:
			return FILE_NAME_DEM_OPEN_2;
		case	LAST_FOLDER_DEM_OPEN_3:
			return FILE_NAME_DEM_OPEN_3;
		case	LAST_FOLDER_DEM_SAVE:
			return FILE_NAME_DEM_SAVE;
		case	LAST_FOLDER_MEH_OPEN:
			return FILE_NAME_MEH_OPEN;
		case	LAST_FOLDER_MEH_SAVE:
			return FILE_NAME_MEH_SAVE;
		case	LAST_FOLDER_STL_OPEN:
			return FILE_NAME_STL_OPEN;
		case	LAST_FOLDER_STL_SAVE:
			return FILE_NAME_STL_SAVE;
		case	LAST_FOLDER_CSV_OPEN_0:
			return FILE_NAME_CSV_OPEN_0;
		case	LAST_FOLDER_CSV_OPEN_1:
			return FILE_NAME_CSV_OPEN_1;
		case	LAST_FOLDER_CSV_OPEN_2:
			return FILE_NAME_CSV_OPEN_2;
		case	LAST_FOLDER_CSV_OPEN_3:
			return FILE_NAME_CSV_OPEN_3;
		case	LAST_FOLDER_CSV_SAVE_0:
			return FILE_NAME_CSV_SAVE_0;
		case	LAST_FOLDER_CSV_SAVE_1:
			return FILE_NAME_CSV_SAVE_1;
		case	LAST_FOLDER_CSV_SAVE_2:
			return FILE_NAME_CSV_SAVE_2;
		case	LAST_FOLDER_CSV_SAVE_3:
			return FILE_NAME_CSV_SAVE_3;
		// The CSV dialog cases cover only slots 0 to 2 for both open and save. A code such as 333
		// falls to the default file.
		case	LAST_FOLDER_CSV_OPEN_DIALOG_0:
			return FILE_NAME_CSV_OPEN_DIALOG_0;
		case	LAST_FOLDER_CSV_OPEN_DIALOG_1:
			return FILE_NAME_CSV_OPEN_DIALOG_1;
		case	LAST_FOLDER_CSV_OPEN_DIALOG_2:
			return FILE_NAME_CSV_OPEN_DIALOG_2;
		case	LAST_FOLDER_CSV_SAVE_DIALOG_0:
			return FILE_NAME_CSV_SAVE_DIALOG_0;
		case	LAST_FOLDER_CSV_SAVE_DIALOG_1:
			return FILE_NAME_CSV_SAVE_DIALOG_1;
		case	LAST_FOLDER_CSV_SAVE_DIALOG_2:
			return FILE_NAME_CSV_SAVE_DIALOG_2;
		case	LAST_FOLDER_DM_OPEN_DIALOG_0:
			return FILE_NAME_DM_OPEN_DIALOG_0;
		case	LAST_FOLDER_DM_SAVE_DIALOG_0:
			return FILE_NAME_DM_SAVE_DIALOG_0;
		case	LAST_FOLDER_SHP_SAVE_DIALOG_0:
			return FILE_NAME_SHP_SAVE_DIALOG_0;
		case	LAST_FOLDER_SHP_SAVE_DIALOG_1:
			return FILE_NAME_SHP_SAVE_DIALOG_1;
		case	LAST_FOLDER_SHP_SAVE_DIALOG_2:
			return FILE_NAME_SHP_SAVE_DIALOG_2;
		case	LAST_FOLDER_SHP_SAVE_DIALOG_3:
			return FILE_NAME_SHP_SAVE_DIALOG_3;
		case	LAST_FOLDER_TXT_OPEN_DIALOG_0:
			return FILE_NAME_TXT_OPEN_DIALOG_0;
		case	LAST_FOLDER_TXT_OPEN_DIALOG_1:
			return FILE_NAME_TXT_OPEN_DIALOG_1;
		case	LAST_FOLDER_TXT_OPEN_DIALOG_2:
			return FILE_NAME_TXT_OPEN_DIALOG_2;
		case	LAST_FOLDER_LEM_SAVE_DIALOG_0:
			return FILE_NAME_LEM_SAVE_DIALOG_0;
		case	LAST_FOLDER_LEM_SAVE_DIALOG_1:
			return FILE_NAME_LEM_SAVE_DIALOG_1;
		case	LAST_FOLDER_KML_SAVE_DIALOG_0:
			return FILE_NAME_KML_SAVE_DIALOG_0;
		case	LAST_FOLDER_TXT_SAVE_DIALOG_0:
			return FILE_NAME_TXT_SAVE_DIALOG_0;
		case	LAST_FOLDER_TXT_SAVE_DIALOG_1:
			return FILE_NAME_TXT_SAVE_DIALOG_1;
		case	LAST_FOLDER_TXT_SAVE_DIALOG_2:
			return FILE_NAME_TXT_SAVE_DIALOG_2;
		case	LAST_FOLDER_GC5_SAVE_DIALOG_0:
			return FILE_NAME_GC5_SAVE_DIALOG_0;
		case	LAST_FOLDER_GC5_OPEN_0:
			return FILE_NAME_GC5_OPEN_0;
		case	LAST_FOLDER_TIF_OPEN_DIALOG_0:
			return FILE_NAME_TIF_OPEN_DIALOG_0;
		case	LAST_FOLDER_TIF_OPEN_DIALOG_1:
			return FILE_NAME_TIF_OPEN_DIALOG_1;
		case	LAST_FOLDER_DXF_OPEN_DIALOG_0:
			return FILE_NAME_DXF_OPEN_DIALOG_0;
		case	LAST_FOLDER_DXF_OPEN_DIALOG_1:
			return FILE_NAME_DXF_OPEN_DIALOG_1;
		case	LAST_FOLDER_DXF_OPEN_DIALOG_2:
			return FILE_NAME_DXF_OPEN_DIALOG_2;
		case	LAST_FOLDER_DXF_SAVE_DIALOG_0:
			return FILE_NAME_DXF_SAVE_DIALOG_0;
		case	LAST_FOLDER_DXF_SAVE_DIALOG_1:
			return FILE_NAME_DXF_SAVE_DIALOG_1;
		case	LAST_FOLDER_DXF_SAVE_DIALOG_2:
			return FILE_NAME_DXF_SAVE_DIALOG_2;
		case	LAST_FOLDER_DXF_SAVE_DIALOG_3:
			return FILE_NAME_DXF_SAVE_DIALOG_3;
		case	LAST_FOLDER_STL_SAVE_DIALOG_0:
			return FILE_NAME_STL_SAVE_DIALOG_0;
		case	LAST_FOLDER_SHP_OPEN_DIALOG_0:
			return FILE_NAME_SHP_OPEN_DIALOG_0;
		case	LAST_FOLDER_SHP_OPEN_DIALOG_1:
			return FILE_NAME_SHP_OPEN_DIALOG_1;
		case	LAST_FOLDER_SHP_OPEN_DIALOG_2:
			return FILE_NAME_SHP_OPEN_DIALOG_2;
		case	LAST_FOLDER_NIF_OPEN_DIALOG_0:
			return FILE_NAME_NIF_OPEN_DIALOG_0;
		case	LAST_FOLDER_XML_OPEN_DIALOG_0:
			return FILE_NAME_XML_OPEN_DIALOG_0;
		case	LAST_FOLDER_NIF_SAVE_DIALOG_0:
			return FILE_NAME_NIF_SAVE_DIALOG_0;
		case	LAST_FOLDER_LF2_OPEN_DIALOG_0:
			return FILE_NAME_LF2_OPEN_DIALOG_0;
		case	LAST_FOLDER_SIM_SAVE_DIALOG_0:
			return FILE_NAME_SIM_SAVE_DIALOG_0;
		case	LAST_FOLDER_SIM_OPEN_DIALOG_0:
			return FILE_NAME_SIM_OPEN_DIALOG_0;
		case	LAST_FOLDER_TIF_SAVE_DIALOG_0:
			return FILE_NAME_TIF_SAVE_DIALOG_0;
		case	LAST_FOLDER_LAS_OPEN_DIALOG_0:
			return FILE_NAME_LAS_OPEN_DIALOG_0;
		case	LAST_FOLDER_LAS_OPEN_DIALOG_1:
			return FILE_NAME_LAS_OPEN_DIALOG_1;
		case	LAST_FOLDER_LEM_OPEN_DIALOG_0:
			return FILE_NAME_LEM_OPEN_DIALOG_0;
		// The ANY open dialog codes 580 to 583 and save dialog code 600 each keep their own
		// folder.
		case	LAST_FOLDER_ANY_OPEN_DIALOG_0:
			return FILE_NAME_ANY_OPEN_DIALOG_0;
		case	LAST_FOLDER_ANY_OPEN_DIALOG_1:
			return FILE_NAME_ANY_OPEN_DIALOG_1;
		case	LAST_FOLDER_ANY_OPEN_DIALOG_2:
			return FILE_NAME_ANY_OPEN_DIALOG_2;
		case	LAST_FOLDER_ANY_OPEN_DIALOG_3:
			return FILE_NAME_ANY_OPEN_DIALOG_3;
		case	LAST_FOLDER_LAS_SAVE_DIALOG_0:
			return FILE_NAME_LAS_SAVE_DIALOG_0;
		case	LAST_FOLDER_ANY_SAVE_DIALOG_0:
			return FILE_NAME_ANY_SAVE_DIALOG_0;
		case	LAST_FOLDER_SLK_SAVE_DIALOG_0:
			return FILE_NAME_SLK_SAVE_DIALOG_0;
		case	LAST_FOLDER_JPG_OPEN_DIALOG_0:
			return FILE_NAME_JPG_OPEN_DIALOG_0;
		case	LAST_FOLDER_JPG_OPEN_DIALOG_1:
			return FILE_NAME_JPG_OPEN_DIALOG_1;
		case	LAST_FOLDER_XML_SAVE_DIALOG_0:
			return FILE_NAME_XML_SAVE_DIALOG_0;
		case	LAST_FOLDER_OBJ_SAVE_DIALOG_0:
			return FILE_NAME_OBJ_SAVE_DIALOG_0;
		case	LAST_FOLDER_STL_OPEN_DIALOG_0:
			return FILE_NAME_STL_OPEN_DIALOG_0;
		case	LAST_FOLDER_OBJ_OPEN_DIALOG_0:
			return FILE_NAME_OBJ_OPEN_DIALOG_0;
		case	LAST_FOLDER_OUT_OPEN_DIALOG_0:
			return FILE_NAME_OUT_OPEN_DIALOG_0;
		case	LAST_FOLDER_LOD_OPEN_DIALOG_0:
			return FILE_NAME_LOD_OPEN_DIALOG_0;
		case	LAST_FOLDER_LOD_OPEN_DIALOG_1:
			return FILE_NAME_LOD_OPEN_DIALOG_1;
		case	LAST_FOLDER_LOD_OPEN_DIALOG_2:
			return FILE_NAME_LOD_OPEN_DIALOG_2;
		case	LAST_FOLDER_LOD_OPEN_DIALOG_3:
			return FILE_NAME_LOD_OPEN_DIALOG_3;
		case	LAST_FOLDER_GC6_SAVE_DIALOG_0:
			return FILE_NAME_GC6_SAVE_DIALOG_0;
		case	LAST_FOLDER_GC6_OPEN_DIALOG_0:
			return FILE_NAME_GC6_OPEN_DIALOG_0;
		// The GC6 open slots 710 to 713 follow GC6's two dialog codes, 690 and 700, in this
		// switch.
		case	LAST_FOLDER_GC6_OPEN_0:
			return FILE_NAME_GC6_OPEN_0;
		case	LAST_FOLDER_GC6_OPEN_1:
			return FILE_NAME_GC6_OPEN_1;
		case	LAST_FOLDER_GC6_OPEN_2:
			return FILE_NAME_GC6_OPEN_2;
		case	LAST_FOLDER_GC6_OPEN_3:
			return FILE_NAME_GC6_OPEN_3;
		case	LAST_FOLDER_KML_OPEN_0:
			return FILE_NAME_KML_OPEN_0;
		case	LAST_FOLDER_KML_OPEN_1:
			return FILE_NAME_KML_OPEN_1;
		case	LAST_FOLDER_KML_OPEN_2:
			return FILE_NAME_KML_OPEN_2;
		case	LAST_FOLDER_KML_OPEN_3:
			return FILE_NAME_KML_OPEN_3;
		case	LAST_FOLDER_KML_OPEN_DIALOG_0:
			return FILE_NAME_KML_OPEN_DIALOG_0;
		case	LAST_FOLDER_PLY_OPEN_0:
			return FILE_NAME_PLY_OPEN_0;
		case	LAST_FOLDER_PLY_OPEN_1:
			return FILE_NAME_PLY_OPEN_1;
		case	LAST_FOLDER_PLY_OPEN_2:
			return FILE_NAME_PLY_OPEN_2;
		case	LAST_FOLDER_PLY_OPEN_3:
			return FILE_NAME_PLY_OPEN_3;
		case	LAST_FOLDER_PLY_OPEN_DIALOG_0:
			return FILE_NAME_PLY_OPEN_DIALOG_0;
		case	LAST_FOLDER_PLY_SAVE_DIALOG_0:
			return FILE_NAME_PLY_SAVE_DIALOG_0;
		case	LAST_FOLDER_JPG_SAVE_DIALOG_0:
			return FILE_NAME_JPG_SAVE_DIALOG_0;
		case	LAST_FOLDER_DM_OPEN_0:
			return FILE_NAME_DM_OPEN_0;
		case	LAST_FOLDER_DM_OPEN_1:
			return FILE_NAME_DM_OPEN_1;
		case	LAST_FOLDER_DM_OPEN_2:
			return FILE_NAME_DM_OPEN_2;
		case	LAST_FOLDER_DM_OPEN_3:
			return FILE_NAME_DM_OPEN_3;
		case	LAST_FOLDER_ZIP_SAVE_DIALOG_0:
			return FILE_NAME_ZIP_SAVE_DIALOG_0;
		// The MEM slot 0 case returns the lastFolderMem.txt name, so entries stored through 800
		// live there.
		case	LAST_FOLDER_MEM_OPEN_0:
			return FILE_NAME_MEM_OPEN_0;
		case	LAST_FOLDER_MEM_OPEN_1:
			return FILE_NAME_MEM_OPEN_1;
		case	LAST_FOLDER_MEM_OPEN_2:
			return FILE_NAME_MEM_OPEN_2;
		case	LAST_FOLDER_MEM_OPEN_3:
			return FILE_NAME_MEM_OPEN_3;
		case	LAST_FOLDER_MPG_SAVE_DIALOG_0:
			return FILE_NAME_MPG_SAVE_DIALOG_0;
		case	LAST_FOLDER_PAR_OPEN_DIALOG_0:
			return FILE_NAME_PAR_OPEN_DIALOG_0;
		case	LAST_FOLDER_PAR_SAVE_DIALOG_0:
			return FILE_NAME_PAR_SAVE_DIALOG_0;
		case	LAST_FOLDER_GML_OPEN_DIALOG_0:
			return FILE_NAME_GML_OPEN_DIALOG_0;
		case	LAST_FOLDER_GML_SAVE_DIALOG_0:
			return FILE_NAME_GML_SAVE_DIALOG_0;
		case	LAST_FOLDER_MISC_OPEN_DIALOG_0:
			return FILE_NAME_MISC_OPEN_DIALOG_0;
		case	LAST_FOLDER_TIF_ELEV_OPEN_0:
			return FILE_NAME_TIF_ELEV_OPEN_0;
		case	LAST_FOLDER_TIF_ELEV_OPEN_1:
			return FILE_NAME_TIF_ELEV_OPEN_1;
		case	LAST_FOLDER_TIF_ELEV_OPEN_2:
			return FILE_NAME_TIF_ELEV_OPEN_2;
		case	LAST_FOLDER_TIF_ELEV_OPEN_3:
			return FILE_NAME_TIF_ELEV_OPEN_3;
		case	LAST_FOLDER_XSD_OPEN_DIALOG_0:
			return FILE_NAME_XSD_OPEN_DIALOG_0;
		case	LAST_FOLDER_LAZ_OPEN_DIALOG_0:
			return FILE_NAME_LAZ_OPEN_DIALOG_0;
		case	LAST_FOLDER_LAZ_OPEN_DIALOG_1:
			return FILE_NAME_LAZ_OPEN_DIALOG_1;
		case	LAST_FOLDER_LAZ_SAVE_DIALOG_0:
			return FILE_NAME_LAZ_SAVE_DIALOG_0;
		case	LAST_FOLDER_LAZ_SAVE_DIALOG_1:
			return FILE_NAME_LAZ_SAVE_DIALOG_1;
		case	LAST_FOLDER_MEM_OPEN_DIALOG_0:
			return FILE_NAME_MEM_OPEN_DIALOG_0;
		// The TIN_ format families from 910 to 963 occupy the next 24 cases, four slots per
		// format.
		case	LAST_FOLDER_TIN_TXT_OPEN_0:
			return FILE_NAME_TIN_TXT_OPEN_0;
		case	LAST_FOLDER_TIN_TXT_OPEN_1:
			return FILE_NAME_TIN_TXT_OPEN_1;
		case	LAST_FOLDER_TIN_TXT_OPEN_2:
			return FILE_NAME_TIN_TXT_OPEN_2;
		case	LAST_FOLDER_TIN_TXT_OPEN_3:
			return FILE_NAME_TIN_TXT_OPEN_3;
		case	LAST_FOLDER_TIN_WRL_OPEN_0:
			return FILE_NAME_TIN_WRL_OPEN_0;
		case	LAST_FOLDER_TIN_WRL_OPEN_1:
			return FILE_NAME_TIN_WRL_OPEN_1;
		case	LAST_FOLDER_TIN_WRL_OPEN_2:
			return FILE_NAME_TIN_WRL_OPEN_2;
		case	LAST_FOLDER_TIN_WRL_OPEN_3:
			return FILE_NAME_TIN_WRL_OPEN_3;
		case	LAST_FOLDER_TIN_DM_OPEN_0:
			return FILE_NAME_TIN_DM_OPEN_0;
		case	LAST_FOLDER_TIN_DM_OPEN_1:
			return FILE_NAME_TIN_DM_OPEN_1;
		case	LAST_FOLDER_TIN_DM_OPEN_2:
			return FILE_NAME_TIN_DM_OPEN_2;
		case	LAST_FOLDER_TIN_DM_OPEN_3:
			return FILE_NAME_TIN_DM_OPEN_3;
		case	LAST_FOLDER_TIN_OBJ_OPEN_0:
			return FILE_NAME_TIN_OBJ_OPEN_0;
		case	LAST_FOLDER_TIN_OBJ_OPEN_1:
			return FILE_NAME_TIN_OBJ_OPEN_1;
		case	LAST_FOLDER_TIN_OBJ_OPEN_2:
			return FILE_NAME_TIN_OBJ_OPEN_2;
		case	LAST_FOLDER_TIN_OBJ_OPEN_3:
			return FILE_NAME_TIN_OBJ_OPEN_3;
		case	LAST_FOLDER_TIN_DXF_OPEN_0:
			return FILE_NAME_TIN_DXF_OPEN_0;
		case	LAST_FOLDER_TIN_DXF_OPEN_1:
			return FILE_NAME_TIN_DXF_OPEN_1;
		case	LAST_FOLDER_TIN_DXF_OPEN_2:
			return FILE_NAME_TIN_DXF_OPEN_2;
		case	LAST_FOLDER_TIN_DXF_OPEN_3:
			return FILE_NAME_TIN_DXF_OPEN_3;
		case	LAST_FOLDER_TIN_STL_OPEN_0:
			return FILE_NAME_TIN_STL_OPEN_0;
		case	LAST_FOLDER_TIN_STL_OPEN_1:
			return FILE_NAME_TIN_STL_OPEN_1;
		case	LAST_FOLDER_TIN_STL_OPEN_2:
			return FILE_NAME_TIN_STL_OPEN_2;
		case	LAST_FOLDER_TIN_STL_OPEN_3:
			return FILE_NAME_TIN_STL_OPEN_3;
		case	LAST_FOLDER_GML_OPEN_0:
			return FILE_NAME_GML_OPEN_0;
		case	LAST_FOLDER_GML_OPEN_1:
			return FILE_NAME_GML_OPEN_1;
		case	LAST_FOLDER_GML_OPEN_2:
			return FILE_NAME_GML_OPEN_2;
		case	LAST_FOLDER_GML_OPEN_3:
			return FILE_NAME_GML_OPEN_3;
		// These mesh slots 980 to 983 resolve to lastFolderJpgisOpenMesh0.txt to 3. Code 50 keeps
		// lastFolderJpgisOpenMesh.txt.
		case	LAST_FOLDER_JPGIS_OPEN_MESH_0:
			return FILE_NAME_JPGIS_OPEN_MESH_0;
		case	LAST_FOLDER_JPGIS_OPEN_MESH_1:
			return FILE_NAME_JPGIS_OPEN_MESH_1;
		case	LAST_FOLDER_JPGIS_OPEN_MESH_2:
			return FILE_NAME_JPGIS_OPEN_MESH_2;
		case	LAST_FOLDER_JPGIS_OPEN_MESH_3:
			return FILE_NAME_JPGIS_OPEN_MESH_3;
		case	LAST_FOLDER_JPG_EXIF_OPEN_0:
			return FILE_NAME_JPG_EXIF_OPEN_0;
		case	LAST_FOLDER_JPG_EXIF_OPEN_1:
			return FILE_NAME_JPG_EXIF_OPEN_1;
		case	LAST_FOLDER_JPG_EXIF_OPEN_2:
			return FILE_NAME_JPG_EXIF_OPEN_2;
		case	LAST_FOLDER_JPG_EXIF_OPEN_3:
			return FILE_NAME_JPG_EXIF_OPEN_3;
		case	LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_0:
			return FILE_NAME_TXT_VERIFIED_RESULT_OPEN_0;
		case	LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_1:
			return FILE_NAME_TXT_VERIFIED_RESULT_OPEN_1;
		case	LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_2:
			return FILE_NAME_TXT_VERIFIED_RESULT_OPEN_2;
		case	LAST_FOLDER_TXT_VERIFIED_RESULT_OPEN_3:
			return FILE_NAME_TXT_VERIFIED_RESULT_OPEN_3;
		case	LAST_FOLDER_PNG_SAVE_DIALOG_0:
			return FILE_NAME_PNG_SAVE_DIALOG_0;
		case	LAST_FOLDER_GIF_SAVE_DIALOG_0:
			return FILE_NAME_GIF_SAVE_DIALOG_0;
		case	LAST_FOLDER_RND_OPEN_0:
			return FILE_NAME_RND_OPEN_0;
		case	LAST_FOLDER_RND_OPEN_1:
			return FILE_NAME_RND_OPEN_1;
		case	LAST_FOLDER_RND_OPEN_2:
			return FILE_NAME_RND_OPEN_2;
		case	LAST_FOLDER_RND_OPEN_3:
			return FILE_NAME_RND_OPEN_3;
		case	LAST_FOLDER_GEOJSON_OPEN_0:
			return FILE_NAME_GEOJSON_OPEN_0;
		case	LAST_FOLDER_GEOJSON_OPEN_1:
			return FILE_NAME_GEOJSON_OPEN_1;
		case	LAST_FOLDER_GEOJSON_OPEN_2:
			return FILE_NAME_GEOJSON_OPEN_2;
		case	LAST_FOLDER_GEOJSON_OPEN_3:
			return FILE_NAME_GEOJSON_OPEN_3;
		case	LAST_FOLDER_GEOJSON_SAVE_DIALOG_0:
			return FILE_NAME_GEOJSON_SAVE_DIALOG_0;
		case	LAST_FOLDER_DM_COLOR_CSV_OPEN_0:
			return FILE_NAME_DM_COLOR_CSV_OPEN_0;

		// EDEM's four open slots and its two dialog codes, 1080 and 1090, map to six separate
		// files.
		case	LAST_FOLDER_EDEM_OPEN_0:
			return FILE_NAME_EDEM_OPEN_0;
		case	LAST_FOLDER_EDEM_OPEN_1:
			return FILE_NAME_EDEM_OPEN_1;
		case	LAST_FOLDER_EDEM_OPEN_2:
			return FILE_NAME_EDEM_OPEN_2;
		case	LAST_FOLDER_EDEM_OPEN_3:
			return FILE_NAME_EDEM_OPEN_3;
		case	LAST_FOLDER_EDEM_SAVE_DIALOG_0:
			return FILE_NAME_EDEM_SAVE_DIALOG_0;
		case	LAST_FOLDER_EDEM_OPEN_DIALOG_0:
			return FILE_NAME_EDEM_OPEN_DIALOG_0;

		case	LAST_FOLDER_PNG_OPEN_DIALOG_0:
			return FILE_NAME_PNG_OPEN_DIALOG_0;
		// The 2000-range codes start with the PNG open dialog at 2020, then the SL2 family.
		case	LAST_FOLDER_SL2_OPEN_0:
			return FILE_NAME_SL2_OPEN_0;

		case	LAST_FOLDER_SL2_OPEN_1:
			return FILE_NAME_SL2_OPEN_1;
		case	LAST_FOLDER_SL2_OPEN_2:
			return FILE_NAME_SL2_OPEN_2;
		case	LAST_FOLDER_SL2_OPEN_3:
			return FILE_NAME_SL2_OPEN_3;

		case	LAST_FOLDER_SL2_OPEN_DIALOG_0:
			return FILE_NAME_SL2_OPEN_DIALOG_0;

		// TXT_OPEN_0 at 2050 reads lastFolderTxtOpen0.txt, not the lastFolderTxtOpen.txt used by
		// code 41.
		case	LAST_FOLDER_TXT_OPEN_0:
			return FILE_NAME_TXT_OPEN_0;
		case	LAST_FOLDER_TXT_OPEN_1:
			return FILE_NAME_TXT_OPEN_1;
		case	LAST_FOLDER_TXT_OPEN_2:
			return FILE_NAME_TXT_OPEN_2;
		case	LAST_FOLDER_TXT_OPEN_3:
			return FILE_NAME_TXT_OPEN_3;
		case	LAST_FOLDER_NMEA_OPEN_0:
			return FILE_NAME_NMEA_OPEN_0;
		case	LAST_FOLDER_NMEA_OPEN_1:
			return FILE_NAME_NMEA_OPEN_1;
		case	LAST_FOLDER_NMEA_OPEN_2:
			return FILE_NAME_NMEA_OPEN_2;
		case	LAST_FOLDER_NMEA_OPEN_3:
			return FILE_NAME_NMEA_OPEN_3;
		case	LAST_FOLDER_BMP_OPEN_DIALOG_0:
			return FILE_NAME_BMP_OPEN_DIALOG_0;
		case	LAST_FOLDER_BMP_SAVE_DIALOG_0:
			return FILE_NAME_BMP_SAVE_DIALOG_0;
		// The remaining single-slot dialog codes, 2090 to 2140, end the switch. Any higher code is
		// logged below.
		case	LAST_FOLDER_ZIP_OPEN_DIALOG_0:
			return FILE_NAME_ZIP_OPEN_DIALOG_0;
		case	LAST_FOLDER_ASC_OPEN_DIALOG_0:
			return FILE_NAME_ASC_OPEN_DIALOG_0;
		case	LAST_FOLDER_ASC_SAVE_DIALOG_0:
			return FILE_NAME_ASC_SAVE_DIALOG_0;
		case	LAST_FOLDER_IN_SAVE_DIALOG_0:
			return FILE_NAME_IN_SAVE_DIALOG_0;
		case	LAST_FOLDER_RND_OPEN_DIALOG_0:
			return FILE_NAME_RND_OPEN_DIALOG_0;
		case	LAST_FOLDER_RND_SAVE_DIALOG_0:
			return FILE_NAME_RND_SAVE_DIALOG_0;
	}

	// Reached only when no case matched, for example 134, which lies inside the LAS block but has
	// no constant. The code is logged so the miss can be traced.
	ErrorLog.println( "LastFolder::getFileName type=" + type );

	// Falling back instead of returning null keeps readFolderName and writeFolderName working, at
	// the cost of sharing lastFolder.txt with LAST_FOLDER_DEFAULT.
	return FILE_NAME_DEFAULT;
	}

	/********************************************************************************/
	/*	updateCurrentDirectory														*/
	/********************************************************************************/
	//	fileChooser		<-
	//	type			<-
	//	return			<-
	public static String updateCurrentDirectory( JFileChooser fileChooser, int type )
	{
		// Reads with withoutFile false, so this method only sees entries recorded through the
		// three-argument setFolderName or through the four-argument one called with withoutFile
		// false.
		LastFolder lastFolder	= new LastFolder( type );
		File 	  folderFile	= lastFolder.getFolderFile();
		String    extension		= lastFolder.getExtension();

		// The lookup runs before this null check, so even without a chooser the stored extension
		// is still returned to the caller.
		if ( fileChooser == null )
		{
			ErrorLog.println( "LastFolder::updateCurrentDirectory null fileChooser　for type=" + type );
			return extension;
		}

		if ( folderFile != null )
		{
			// A null extension means the entry was recorded from a directory or without any
			// extension, so the chooser's selection mode decides how to show it.
			if ( extension == null )
			{
				//	フォルダのケース
				if ( fileChooser.getFileSelectionMode() == JFileChooser.FILES_AND_DIRECTORIES )
				{
					// With both files and directories selectable, selecting the folder makes
					// JFileChooser move to its parent with the folder highlighted, ready to accept
					// as is.
					fileChooser.setSelectedFile( folderFile );
				}
				else if ( fileChooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY )
				{
					// In directories-only mode the parent is set first and the folder is then
					// selected, so the chooser shows the remembered folder among its siblings.
					fileChooser.setCurrentDirectory( folderFile.getParentFile() );
					fileChooser.setSelectedFile( folderFile );
				}
				else
				{
					// In files-only mode a folder cannot be the selection, so the chooser opens
					// inside the remembered folder instead.
					fileChooser.setCurrentDirectory( folderFile );
				}
			}
			else
			{
				// An entry with an extension came from a file location, and the stored path is
				// already that file's folder, so the chooser simply opens there.
				fileChooser.setCurrentDirectory( folderFile );
			}
		}
		else
		{
			// No usable entry: the JVM's working directory, from the user.dir property, becomes
			// the chooser's starting folder.
			File    folderDefFile	= new File( System.getProperty( "user.dir" ) );
			if ( folderDefFile != null )
			{
				fileChooser.setCurrentDirectory( folderDefFile );
			}
		}

		// The result is the stored extension or null. It can be non-null even when the chooser
		// fell back to user.dir, because extension is read before the folder's existence is
		// checked.
		return extension;
	}
}
