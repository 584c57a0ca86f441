/*
 * Shows modal Swing open dialogs that let the user pick one file of a given type, or a folder, and
 * writes the chosen absolute path into a caller's text field. Each file type has its own lazily
 * created static JFileChooser, so a chooser keeps its current directory and other state between
 * calls for as long as the class is loaded. Every select method follows the same path: create the
 * chooser on first use and seed its start directory from LastFolder with a numeric id, reset its
 * filters, set files-only or directories-only mode, and show the dialog. On approval it records
 * the selection with LastFolder under that same id before filling the text field. The boolean
 * result is true only when the user approved a non-null selection, and the text field is left
 * untouched otherwise.
 */
package ixdefen.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import ixdefen.file.asc.ASCFileFilter;
import ixdefen.file.bmp.BMPFileFilter;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.gml.GMLFileFilter;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.laz.LAZFileFilter;
import ixdefen.file.lem.LEMFileFilter;
import ixdefen.file.lf2.LF2FileFilterHed;
import ixdefen.file.lod.LODFileFilter;
import ixdefen.file.mem.MEMFileFilter;
import ixdefen.file.nif.NIFFileFilter;
import ixdefen.file.obj.OBJFileFilter;
import ixdefen.file.out.OUTFileFilter;
import ixdefen.file.par.PARFileFilter;
import ixdefen.file.ply.PLYFileFilter;
import ixdefen.file.png.PNGFileFilter;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.sim.SIMFileFilter;
import ixdefen.file.sl2.SL2FileFilter;
import ixdefen.file.stl.STLFileFilter;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.file.xsd.XSDFileFilter;
import ixdefen.file.zip.ZIPFileFilter;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;

/**
 * این کلاس برای انتخاب یک فایل یا فولدر توسط
 * کاربر استفاده شده و پیام های انتخاب را مدیریت
 * میکند.
 */
public class DialogOpen {

	/**
	 * One chooser per select method; every field starts null and is built on the first call of its
	 * method, then reused. Because of that reuse, LastFolder.updateCurrentDirectory runs once per
	 * chooser, and later dialogs open in whatever directory the user last browsed in that chooser.
	 * This one backs selectOpenAny, which sets no type filter, so it only ever shows the
	 * accept-all filter.
	 */
	private static JFileChooser jFileChooserOpenAny = null;
	private static JFileChooser jFileChooserOpenAsc = null;
	private static JFileChooser jFileChooserOpenBmp = null;
	/**
	 * Its start directory depends on the sourceFolder of the first selectOpenCsv call only; later
	 * calls with another sourceFolder change where the selection is recorded, not where the dialog
	 * opens.
	 */
	private static JFileChooser jFileChooserOpenCsv = null;
	/**
	 * Backs selectOpenDm, the only method besides selectOpenKml that installs two type filters on
	 * its chooser.
	 */
	private static JFileChooser jFileChooserOpenDm = null;
	private static JFileChooser jFileChooserOpenDxf = null;
	private static JFileChooser jFileChooserOpenEdem = null;
	private static JFileChooser jFileChooserOpenGml = null;
	private static JFileChooser jFileChooserOpenJpg = null;
	/**
	 * Backs selectOpenKml, which installs both a KML and a KMZ filter and records its folder with
	 * a null type string.
	 */
	private static JFileChooser jFileChooserOpenKml = null;
	private static JFileChooser jFileChooserOpenLas = null;
	private static JFileChooser jFileChooserOpenLaz = null;
	private static JFileChooser jFileChooserOpenLem = null;
	private static JFileChooser jFileChooserOpenLf2 = null;
	/**
	 * Backs selectOpenLod, whose start directory is picked by the lodModel of the first call, one
	 * of four ids from 680 to 683.
	 */
	private static JFileChooser jFileChooserOpenLod = null;
	private static JFileChooser jFileChooserOpenMem = null;
	private static JFileChooser jFileChooserOpenNif = null;
	private static JFileChooser jFileChooserOpenObj = null;
	private static JFileChooser jFileChooserOpenOut = null;
	private static JFileChooser jFileChooserOpenPar = null;
	private static JFileChooser jFileChooserOpenPly = null;
	private static JFileChooser jFileChooserOpenPng = null;
	private static JFileChooser jFileChooserOpenRnd = null;
	private static JFileChooser jFileChooserOpenSim = null;
	private static JFileChooser jFileChooserOpenSl2 = null;
	private static JFileChooser jFileChooserOpenShp = null;
	private static JFileChooser jFileChooserOpenStl = null;
	private static JFileChooser jFileChooserOpenTif = null;
	private static JFileChooser jFileChooserOpenTxt = null;
	private static JFileChooser jFileChooserOpenXml = null;
	private static JFileChooser jFileChooserOpenXsd = null;
	private static JFileChooser jFileChooserOpenZip = null;

	/**
	 * انتخاب یک فایل asc از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenAsc
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenAsc(boolean filesOnly, JTextField jTextField1OpenAsc,
			Component mainFrame) {
		// Lazy creation: the null test is true only on the very first call, so the directory
		// lookup below runs once and never overrides where the user browsed afterwards.
		if ( jFileChooserOpenAsc == null ) {
			jFileChooserOpenAsc = new JFileChooser();
			// Id 2100 is the same id passed to setFolderName after approval, so this chooser's
			// start folder is looked up under the key its selections are stored under.
			LastFolder.updateCurrentDirectory(jFileChooserOpenAsc, 2100);
		}
		// Clears filters left by the previous call and restores only the accept-all filter;
		// without it, each call would add another new ASCFileFilter instance and the filter list
		// would grow with duplicates.
		jFileChooserOpenAsc.resetChoosableFileFilters();
		// filesOnly true gives a file picker with the ASC filter preselected; false gives a folder
		// picker with only the accept-all filter, so the returned path is then a directory.
		if ( filesOnly ) {
			jFileChooserOpenAsc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// setFileFilter also adds the filter to the choosable list and makes it current, while
			// the accept-all entry from the reset stays available for the user to switch to.
			jFileChooserOpenAsc.setFileFilter(new ASCFileFilter());
		} else {
			jFileChooserOpenAsc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// showOpenDialog blocks until the modal dialog closes; a cancel or an error returns a
		// value other than APPROVE_OPTION and the method answers false with nothing changed.
		if ( jFileChooserOpenAsc.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenAsc.getSelectedFile();
			// An approved dialog with no selected file still yields false, so neither LastFolder
			// nor the text field is touched.
			if ( file == null ) {
				return false;
			} else {
				// The folder is recorded before the text field is filled; if the text field
				// argument is null, the recording has already happened when setText throws.
				LastFolder.setFolderName(file, 2100, "asc");
				// getAbsolutePath is used so the field holds a full path even if the chooser
				// returned a relative File.
				jTextField1OpenAsc.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل bmp از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenBmp
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenBmp(boolean filesOnly, JTextField jTextField1OpenBmp,
			Component mainFrame) {
		// Same lazy setup as the ASC method, keyed by id 2070, which is reused when the selection
		// is recorded.
		if ( jFileChooserOpenBmp == null ) {
			jFileChooserOpenBmp = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenBmp, 2070);
		}
		// Reset first so the new BMPFileFilter below replaces, rather than joins, the one from the
		// last call.
		jFileChooserOpenBmp.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenBmp.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenBmp.setFileFilter(new BMPFileFilter());
		} else {
			jFileChooserOpenBmp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Only an approved, non-null selection updates LastFolder and the text field; every other
		// outcome returns false.
		if ( jFileChooserOpenBmp.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenBmp.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 2070, "bmp");
				jTextField1OpenBmp.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل csv از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenCsv
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenCsv(boolean filesOnly, JTextField jTextField1OpenCsv,
			int sourceFolder, Component mainFrame) {
		// Start directory is chosen from sourceFolder only while the chooser is still null, that
		// is, on the first call.
		if ( jFileChooserOpenCsv == null ) {
			jFileChooserOpenCsv = new JFileChooser();
			// Maps sourceFolder to a LastFolder id: 0 gives 330, 1 gives 331, 2 gives 332; for
			// example selectOpenCsv(true, field, 1, frame) opens first in the folder stored under
			// 331.
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenCsv, 330);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenCsv, 331);
			} else if ( sourceFolder == 2 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenCsv, 332);
			} else {
				// Any other sourceFolder, such as 3, is only logged; the chooser is still created
				// and opens in JFileChooser's default directory.
				ErrorLog.println("DialogSave::selectOpenCsv not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Reset so the CSV filter set below is the single type filter next to accept-all.
		jFileChooserOpenCsv.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenCsv.setFileFilter(new CSVFileFilter());
		} else {
			jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Returns false on cancel or error without reading the selection.
		if ( jFileChooserOpenCsv.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenCsv.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Uses this call's sourceFolder, not the first call's; after a first call with 0,
				// a call with 2 opens where the chooser was left but stores the selection under
				// 332.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 330, "csv");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 331, "csv");
				} else if ( sourceFolder == 2 ) {
					LastFolder.setFolderName(file, 332, "csv");
				} else {
					// An unsupported sourceFolder only logs here; the path is still written to the
					// text field and true is returned, so callers cannot detect this case from the
					// result.
					ErrorLog.println("DialogSave::selectOpenCsv not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenCsv.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل dm از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenDm
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenDm(boolean filesOnly, JTextField jTextField1OpenDm,
			Component mainFrame) {
		// First-use creation keyed by id 350; the same id is used when recording the selection.
		if ( jFileChooserOpenDm == null ) {
			jFileChooserOpenDm = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenDm, 350);
		}
		// Reset is needed here too, because the two setFileFilter calls below would otherwise add
		// two more filters on every call.
		jFileChooserOpenDm.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenDm.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Both filters end up in the choosable list; KIHFileFilter is set last, so it is the
			// one selected when the dialog opens, and the user can switch to the DM filter or
			// accept-all.
			jFileChooserOpenDm.setFileFilter(new DMFileFilter());
			jFileChooserOpenDm.setFileFilter(new KIHFileFilter());
		} else {
			jFileChooserOpenDm.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		if ( jFileChooserOpenDm .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenDm.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// The entry is recorded with "dm" whichever of the two filters was active when the
				// file was chosen.
				LastFolder.setFolderName(file, 350, "dm");
				jTextField1OpenDm.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل txt از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenTxt
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenTxt(boolean filesOnly, JTextField jTextField1OpenTxt,
			int sourceFolder, Component mainFrame) {
		// sourceFolder picks the start id on first use: 0 gives 380, 1 gives 381, 2 gives 382;
		// other values are logged and the default directory is used.
		if ( jFileChooserOpenTxt == null ) {
			jFileChooserOpenTxt = new JFileChooser();
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenTxt, 380);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenTxt, 381);
			} else if ( sourceFolder == 2 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenTxt, 382);
			} else {
				ErrorLog.println("DialogSave::selectOpenTxt not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Reset keeps exactly one TXT filter in the list across repeated calls.
		jFileChooserOpenTxt.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenTxt.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenTxt .setFileFilter(new TXTFileFilter());
		} else {
			jFileChooserOpenTxt.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Cancel, close or error all return false and leave the field as it was.
		if ( jFileChooserOpenTxt.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenTxt .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Same 0, 1, 2 to 380, 381, 382 mapping as at creation, applied to the current
				// call's sourceFolder.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 380, "txt");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 381, "txt");
				} else if ( sourceFolder == 2 ) {
					LastFolder.setFolderName(file, 382, "txt");
				} else {
					// Unsupported sourceFolder is logged, but the selection is still accepted and
					// true returned.
					ErrorLog.println("DialogSave::selectOpenTxt not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenTxt.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل tiff از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenTif
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenTif(boolean filesOnly, JTextField jTextField1OpenTif,
			int sourceFolder, Component mainFrame) {
		// Only two sources are supported here: 0 gives 440 and 1 gives 441; a sourceFolder of 2 is
		// already in the logged branch.
		if ( jFileChooserOpenTif == null ) {
			jFileChooserOpenTif = new JFileChooser();
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenTif, 440);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenTif, 441);
			} else {
				ErrorLog.println("DialogSave::selectOpenTif not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Reset before installing the TIF filter so filters do not pile up between calls.
		jFileChooserOpenTif.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenTif.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenTif.setFileFilter(new TIFFileFilter());
		} else {
			jFileChooserOpenTif .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Modal call; the result decides between recording the selection and returning false.
		if ( jFileChooserOpenTif .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenTif .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Records under 440 or 441 for sourceFolder 0 or 1; any other value skips
				// recording but still fills the field.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 440, "tif");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 441, "tif");
				} else {
					ErrorLog.println("DialogSave::selectOpenTif not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenTif.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل dxf از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenDxf
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenDxf(boolean filesOnly, JTextField jTextField1OpenDxf,
			int sourceFolder, Component mainFrame) {
		// Three sources map to ids 450, 451 and 452; the choice is made only on the first call,
		// when the chooser is created.
		if ( jFileChooserOpenDxf == null ) {
			jFileChooserOpenDxf = new JFileChooser();
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenDxf, 450);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenDxf, 451);
			} else if ( sourceFolder == 2 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenDxf, 452);
			} else {
				ErrorLog.println("DialogSave::selectOpenDxf not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Filters are reset each call, so the mode and filter always reflect this call's filesOnly
		// flag.
		jFileChooserOpenDxf.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenDxf.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenDxf .setFileFilter(new DXFFileFilter());
		} else {
			jFileChooserOpenDxf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Non-approval ends the method with false.
		if ( jFileChooserOpenDxf.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenDxf .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Storage id follows this call's sourceFolder; for example sourceFolder 1 records
				// under 451 even if the chooser was first opened from 450.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 450, "dxf");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 451, "dxf");
				} else if ( sourceFolder == 2 ) {
					LastFolder.setFolderName(file, 452, "dxf");
				} else {
					ErrorLog.println("DialogSave::selectOpenDxf not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenDxf.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل shp از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenShp
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenShp(boolean filesOnly, JTextField jTextField1OpenShp,
			int sourceFolder, Component mainFrame) {
		// Three sources map to ids 480, 481 and 482 on first use; other values are logged and the
		// default directory is kept.
		if ( jFileChooserOpenShp == null ) {
			jFileChooserOpenShp = new JFileChooser();
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenShp, 480);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenShp, 481);
			} else if ( sourceFolder == 2 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenShp, 482);
			} else {
				ErrorLog.println("DialogSave::selectOpenShp not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Reset so only the SHP filter and accept-all are offered in files mode.
		jFileChooserOpenShp.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenShp.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenShp.setFileFilter(new SHPFileFilter());
		} else {
			jFileChooserOpenShp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Only the approve button leads to recording and filling the text field.
		if ( jFileChooserOpenShp.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenShp .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Records under 480, 481 or 482 to match the creation mapping; an unknown
				// sourceFolder logs and still returns true.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 480, "shp");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 481, "shp");
				} else if ( sourceFolder == 2 ) {
					LastFolder.setFolderName(file, 482, "shp");
				} else {
					ErrorLog.println("DialogSave::selectOpenShp not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenShp.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل nif از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenNif
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenNif(boolean filesOnly, JTextField jTextField1OpenNif,
			Component mainFrame) {
		// Keyed by id 490 both for the start directory and for recording the selection.
		if ( jFileChooserOpenNif == null ) {
			jFileChooserOpenNif = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenNif, 490);
		}
		// The reset matters when switching modes: after a files-only call, a later folder call
		// must not keep the NIF filter, which could hide directories.
		jFileChooserOpenNif.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenNif.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenNif.setFileFilter(new NIFFileFilter());
		} else {
			jFileChooserOpenNif.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Returns false unless the user approved.
		if ( jFileChooserOpenNif.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenNif .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 490, "dat");
				jTextField1OpenNif.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل xml از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenXml
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenXml(boolean filesOnly, JTextField jTextField1OpenXml,
			Component mainFrame) {
		// Keyed by id 500 for both lookup and recording.
		if ( jFileChooserOpenXml == null ) {
			jFileChooserOpenXml = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenXml, 500);
		}
		// Resets filters so the XML filter is installed once per call.
		jFileChooserOpenXml.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenXml.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenXml.setFileFilter(new XMLFileFilter());
		} else {
			jFileChooserOpenXml.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// A cancelled dialog returns false before getSelectedFile is read.
		if ( jFileChooserOpenXml.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenXml .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 500, "xml");
				jTextField1OpenXml.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل lf2 از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenLf2
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenLf2(boolean filesOnly, JTextField jTextField1OpenLf2,
			Component mainFrame) {
		// Keyed by id 520; the filter installed below is LF2FileFilterHed, and the selection is
		// later recorded with "hed".
		if ( jFileChooserOpenLf2 == null ) {
			jFileChooserOpenLf2 = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenLf2, 520);
		}
		// Reset keeps a single LF2 filter in the list between calls.
		jFileChooserOpenLf2.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenLf2.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenLf2.setFileFilter(new LF2FileFilterHed());
		} else {
			jFileChooserOpenLf2.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Only an approved, non-null choice records id 520 and fills the field.
		if ( jFileChooserOpenLf2.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenLf2 .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 520, "hed");
				jTextField1OpenLf2.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل sim از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenSim
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenSim(boolean filesOnly, JTextField jTextField1OpenSim,
			Component mainFrame) {
		// Keyed by id 540 for lookup and recording.
		if ( jFileChooserOpenSim == null ) {
			jFileChooserOpenSim = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenSim, 540);
		}
		// Reset so mode changes between files-only and folder calls start from the accept-all
		// filter alone.
		jFileChooserOpenSim.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenSim.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenSim.setFileFilter(new SIMFileFilter());
		} else {
			jFileChooserOpenSim.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// False on cancel or error.
		if ( jFileChooserOpenSim.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenSim .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 540, "sim");
				jTextField1OpenSim.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل las از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenLas
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenLas(boolean filesOnly, JTextField jTextField1OpenLas,
			int sourceFolder, Component mainFrame) {
		// Two sources: 0 gives 560 and 1 gives 561; anything else is logged on first use.
		if ( jFileChooserOpenLas == null ) {
			jFileChooserOpenLas = new JFileChooser();
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLas, 560);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLas, 561);
			} else {
				ErrorLog.println("DialogSave::selectOpenLas not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Reset before installing the LAS filter.
		jFileChooserOpenLas.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenLas.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenLas.setFileFilter(new LASFileFilter());
		} else {
			jFileChooserOpenLas.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Non-approval returns false without logging.
		if ( jFileChooserOpenLas.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenLas .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Records with this call's sourceFolder; sourceFolder 2 reaches the logged branch
				// but the path is still accepted.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 560, "las");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 561, "las");
				} else {
					ErrorLog.println("DialogSave::selectOpenLas not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenLas.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل laz از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenLaz
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenLaz(boolean filesOnly, JTextField jTextField1OpenLaz,
			int sourceFolder, Component mainFrame) {
		// Two sources: 0 gives 880 and 1 gives 881, fixed only when the chooser is first created.
		if ( jFileChooserOpenLaz == null ) {
			jFileChooserOpenLaz = new JFileChooser();
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLaz, 880);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLaz, 881);
			} else {
				ErrorLog.println("DialogSave::selectOpenLaz not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Reset keeps a single LAZ filter across calls.
		jFileChooserOpenLaz.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenLaz.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenLaz.setFileFilter(new LAZFileFilter());
		} else {
			jFileChooserOpenLaz.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Approval is required before anything is recorded.
		if ( jFileChooserOpenLaz.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenLaz .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Records under 880 or 881; any other sourceFolder logs and still returns true.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 880, "laz");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 881, "laz");
				} else {
					ErrorLog.println("DialogSave::selectOpenLaz not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenLaz.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل lem از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenLem
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenLem(boolean filesOnly, JTextField jTextField1OpenLem,
			Component mainFrame) {
		// Keyed by id 570 for lookup and recording.
		if ( jFileChooserOpenLem == null ) {
			jFileChooserOpenLem = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenLem, 570);
		}
		// Reset so the LEM filter is added once and folder mode shows accept-all only.
		jFileChooserOpenLem.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenLem .setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenLem .setFileFilter(new LEMFileFilter());
		} else {
			jFileChooserOpenLem .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// False unless approved with a selection.
		if ( jFileChooserOpenLem .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenLem .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 570, "lem");
				jTextField1OpenLem.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب هر فایلی از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenAny
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenAny(boolean filesOnly, JTextField jTextField1OpenAny,
			Component mainFrame) {
		// Keyed by id 580 for lookup and recording.
		if ( jFileChooserOpenAny == null ) {
			jFileChooserOpenAny = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenAny, 580);
		}
		// After the reset only the accept-all filter remains, and no type filter is added in
		// either mode, so any file or folder can be chosen.
		jFileChooserOpenAny.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenAny.setFileSelectionMode(JFileChooser.FILES_ONLY);
		} else {
			jFileChooserOpenAny .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Same approval handling as the typed methods.
		if ( jFileChooserOpenAny .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenAny.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 580, "lem");
				jTextField1OpenAny.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل jpg از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenJpg
	 * @param sourceFolder
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenJpg(boolean filesOnly, JTextField jTextField1OpenJpg,
			int sourceFolder, Component mainFrame) {
		// Two sources: 0 gives 620 and 1 gives 621; others are logged and the default directory is
		// used.
		if ( jFileChooserOpenJpg == null ) {
			jFileChooserOpenJpg = new JFileChooser();
			if ( sourceFolder == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenJpg, 620);
			} else if ( sourceFolder == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenJpg, 621);
			} else {
				ErrorLog.println("DialogSave::selectOpenJpg not yet support lastFolderID = " + sourceFolder);
			}
		}
		// Reset before installing the JPG filter.
		jFileChooserOpenJpg.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenJpg.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenJpg.setFileFilter(new JPGFileFilter());
		} else {
			jFileChooserOpenJpg .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Returns false when the dialog is not approved.
		if ( jFileChooserOpenJpg .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenJpg.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Records under 620 or 621 using this call's sourceFolder; an unknown value still
				// fills the field and returns true.
				if ( sourceFolder == 0 ) {
					LastFolder.setFolderName(file, 620, "jpg");
				} else if ( sourceFolder == 1 ) {
					LastFolder.setFolderName(file, 621, "jpg");
				} else {
					ErrorLog.println("DialogSave::selectOpenJpg not yet support lastFolderID = " + sourceFolder);
				}
				jTextField1OpenJpg.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل stl از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenStl
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenStl(boolean filesOnly, JTextField jTextField1OpenStl,
			Component mainFrame) {
		// Keyed by id 650 for lookup and recording.
		if ( jFileChooserOpenStl == null ) {
			jFileChooserOpenStl = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenStl, 650);
		}
		// Reset keeps one STL filter in files mode and none in folder mode.
		jFileChooserOpenStl.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenStl.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenStl.setFileFilter(new STLFileFilter());
		} else {
			jFileChooserOpenStl.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Only approval leads to recording.
		if ( jFileChooserOpenStl.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenStl .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 650, "stl");
				jTextField1OpenStl.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل obj از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenObj
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenObj(boolean filesOnly, JTextField jTextField1OpenObj,
			Component mainFrame) {
		// Keyed by id 660 for lookup and recording.
		if ( jFileChooserOpenObj == null ) {
			jFileChooserOpenObj = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenObj, 660);
		}
		// Reset before choosing the mode for this call.
		jFileChooserOpenObj.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenObj.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenObj.setFileFilter(new OBJFileFilter());
		} else {
			jFileChooserOpenObj .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Non-approval returns false.
		if ( jFileChooserOpenObj .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenObj.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 660, "obj");
				jTextField1OpenObj.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل out از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenOut
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenOut(boolean filesOnly, JTextField jTextField1OpenOut,
			Component mainFrame) {
		// Keyed by id 670 for lookup and recording.
		if ( jFileChooserOpenOut == null ) {
			jFileChooserOpenOut = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenOut, 670);
		}
		// Reset so repeated calls do not stack OUT filters.
		jFileChooserOpenOut.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenOut.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenOut .setFileFilter(new OUTFileFilter());
		} else {
			jFileChooserOpenOut.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// False on cancel or error.
		if ( jFileChooserOpenOut.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenOut.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 670, "out");
				jTextField1OpenOut.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل lod از کاربر
	 * @param filesOnly
	 * @param lodModel
	 * @param jTextField1OpenLod
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenLod(boolean filesOnly, int lodModel,
			JTextField jTextField1OpenLod, Component mainFrame) {
		// Unlike the other methods, lodModel comes before the text field; values 0 to 3 map to ids
		// 680 to 683, for example lodModel 2 starts in the folder stored under 682.
		if ( jFileChooserOpenLod == null ) {
			jFileChooserOpenLod = new JFileChooser();
			if ( lodModel == 0 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLod, 680);
			} else if ( lodModel == 1 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLod, 681);
			} else if ( lodModel == 2 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLod, 682);
			} else if ( lodModel == 3 ) {
				LastFolder.updateCurrentDirectory(jFileChooserOpenLod, 683);
			} else {
				// A lodModel outside 0 to 3 is only logged; the chooser opens in the default
				// directory.
				ErrorLog.println("DialogSave::selectOpenLod not yet support lastFolderID = " + lodModel);
			}
		}
		// Reset before installing the LOD filter.
		jFileChooserOpenLod.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenLod.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenLod.setFileFilter(new LODFileFilter());
		} else {
			jFileChooserOpenLod.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Returns false unless approved.
		if ( jFileChooserOpenLod.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenLod .getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Storage id follows this call's lodModel, so the same chooser can record under
				// different ids from call to call.
				if ( lodModel == 0 ) {
					LastFolder.setFolderName(file, 680, "lod");
				} else if ( lodModel == 1 ) {
					LastFolder.setFolderName(file, 681, "lod");
				} else if ( lodModel == 2 ) {
					LastFolder.setFolderName(file, 682, "lod");
				} else if ( lodModel == 3 ) {
					LastFolder.setFolderName(file, 683, "lod");
				} else {
					// Unknown lodModel: logged, not recorded, but the path is still written and
					// true returned.
					ErrorLog.println("DialogSave::selectOpenLod not yet support lastFolderID = " + lodModel);
				}
				jTextField1OpenLod.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل kml از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenKml
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenKml(boolean filesOnly, JTextField jTextField1OpenKml,
			Component mainFrame) {
		// Keyed by id 730 for lookup and recording.
		if ( jFileChooserOpenKml == null ) {
			jFileChooserOpenKml = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenKml, 730);
		}
		// Reset is needed since two filters are added per files-only call.
		jFileChooserOpenKml.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenKml .setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Both filters are listed; KMZFileFilter, set last, is the one preselected when the
			// dialog opens.
			jFileChooserOpenKml .setFileFilter(new KMLFileFilter());
			jFileChooserOpenKml .setFileFilter(new KMZFileFilter());
		} else {
			jFileChooserOpenKml.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Only an approved selection records id 730.
		if ( jFileChooserOpenKml.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenKml.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				// Passes null in place of a type string, unlike every other method in this class.
				LastFolder.setFolderName(file, 730, null);
				jTextField1OpenKml.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل ply از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenPly
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenPly(boolean filesOnly, JTextField jTextField1OpenPly,
			Component mainFrame) {
		// Keyed by id 750 for lookup and recording.
		if ( jFileChooserOpenPly == null ) {
			jFileChooserOpenPly = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenPly, 750);
		}
		// Reset before choosing mode and filter.
		jFileChooserOpenPly.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenPly.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenPly.setFileFilter(new PLYFileFilter());
		} else {
			jFileChooserOpenPly .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// False on cancel or error.
		if ( jFileChooserOpenPly .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenPly.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 750, "ply");
				jTextField1OpenPly.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل par از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenPar
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenPar(boolean filesOnly, JTextField jTextField1OpenPar,
			Component mainFrame) {
		// Keyed by id 820 for lookup and recording.
		if ( jFileChooserOpenPar == null ) {
			jFileChooserOpenPar = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenPar, 820);
		}
		// Reset keeps a single PAR filter.
		jFileChooserOpenPar.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenPar.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenPar.setFileFilter(new PARFileFilter());
		} else {
			jFileChooserOpenPar .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Approval is required before recording.
		if ( jFileChooserOpenPar .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenPar.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 820, "par");
				jTextField1OpenPar.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل gml از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenGml
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenGml(boolean filesOnly, JTextField jTextField1OpenGml,
			Component mainFrame) {
		// Keyed by id 830 for lookup and recording.
		if ( jFileChooserOpenGml == null ) {
			jFileChooserOpenGml = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenGml, 830);
		}
		// Reset before this call's mode is applied.
		jFileChooserOpenGml.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenGml.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenGml.setFileFilter(new GMLFileFilter());
		} else {
			jFileChooserOpenGml .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Returns false unless approved.
		if ( jFileChooserOpenGml .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenGml.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 830, "gml");
				jTextField1OpenGml.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل xsd از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenXsd
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenXsd(boolean filesOnly, JTextField jTextField1OpenXsd,
			Component mainFrame) {
		// Keyed by id 870 for lookup and recording.
		if ( jFileChooserOpenXsd == null ) {
			jFileChooserOpenXsd = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenXsd, 870);
		}
		// Reset so the XSD filter appears once.
		jFileChooserOpenXsd.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenXsd.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenXsd.setFileFilter(new XSDFileFilter());
		} else {
			jFileChooserOpenXsd.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Non-approval returns false.
		if ( jFileChooserOpenXsd .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenXsd.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 870, "xsd");
				jTextField1OpenXsd.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل mem از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenMem
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenMem(boolean filesOnly, JTextField jTextField1OpenMem,
			Component mainFrame) {
		// Keyed by id 900 for lookup and recording.
		if ( jFileChooserOpenMem == null ) {
			jFileChooserOpenMem = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenMem, 900);
		}
		// Reset before installing the MEM filter.
		jFileChooserOpenMem.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenMem.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenMem.setFileFilter(new MEMFileFilter());
		} else {
			jFileChooserOpenMem .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// False on cancel or error.
		if ( jFileChooserOpenMem .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenMem.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 900, "mem");
				jTextField1OpenMem.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل png از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenPng
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenPng(boolean filesOnly, JTextField jTextField1OpenPng,
			Component mainFrame) {
		// Keyed by id 2020 for lookup and recording.
		if ( jFileChooserOpenPng == null ) {
			jFileChooserOpenPng = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenPng, 2020);
		}
		// Reset keeps one PNG filter in files mode.
		jFileChooserOpenPng.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenPng.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenPng.setFileFilter(new PNGFileFilter());
		} else {
			jFileChooserOpenPng .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Only approval records the selection.
		if ( jFileChooserOpenPng .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenPng.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 2020, "png");
				jTextField1OpenPng.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل rnd از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenRnd
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenRnd(boolean filesOnly, JTextField jTextField1OpenRnd,
			Component mainFrame) {
		// Keyed by id 2130 for lookup and recording.
		if ( jFileChooserOpenRnd == null ) {
			jFileChooserOpenRnd = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenRnd, 2130);
		}
		// Reset before this call's mode and filter.
		jFileChooserOpenRnd.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenRnd.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenRnd.setFileFilter(new RNDFileFilter());
		} else {
			jFileChooserOpenRnd .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Returns false unless approved.
		if ( jFileChooserOpenRnd .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenRnd.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 2130, "rnd");
				jTextField1OpenRnd.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل edem از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenEdem
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenEdem(boolean filesOnly, JTextField jTextField1OpenEdem,
			Component mainFrame) {
		// Keyed by id 1090 for lookup and recording.
		if ( jFileChooserOpenEdem == null ) {
			jFileChooserOpenEdem = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenEdem, 1090);
		}
		// Reset keeps one EDEM filter across calls.
		jFileChooserOpenEdem.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenEdem.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenEdem.setFileFilter(new EDEMFileFilter());
		} else {
			jFileChooserOpenEdem .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Non-approval returns false.
		if ( jFileChooserOpenEdem .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenEdem.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 1090, "edem");
				jTextField1OpenEdem.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل sl2 از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenSl2
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenSl2(boolean filesOnly, JTextField jTextField1OpenSl2,
			Component mainFrame) {
		// Keyed by id 2040 for lookup and recording.
		if ( jFileChooserOpenSl2 == null ) {
			jFileChooserOpenSl2 = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenSl2, 2040);
		}
		// Reset before installing the SL2 filter.
		jFileChooserOpenSl2.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenSl2.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenSl2.setFileFilter(new SL2FileFilter());
		} else {
			jFileChooserOpenSl2 .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// False on cancel or error.
		if ( jFileChooserOpenSl2 .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenSl2.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 2040, "sl2");
				jTextField1OpenSl2.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * انتخاب یک فایل zip از کاربر
	 * @param filesOnly
	 * @param jTextField1OpenZip
	 * @param mainFrame
	 * @return
	 */
	public static boolean selectOpenZip(boolean filesOnly, JTextField jTextField1OpenZip,
			Component mainFrame) {
		// Keyed by id 2090 for lookup and recording.
		if ( jFileChooserOpenZip == null ) {
			jFileChooserOpenZip = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenZip, 2090);
		}
		// Reset so the ZIP filter is installed once and folder mode offers accept-all only.
		jFileChooserOpenZip.resetChoosableFileFilters();
		if ( filesOnly ) {
			jFileChooserOpenZip.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jFileChooserOpenZip.setFileFilter(new ZIPFileFilter());
		} else {
			jFileChooserOpenZip .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// Only an approved, non-null selection records id 2090, fills the field and returns true.
		if ( jFileChooserOpenZip .showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION ) {
			File file = jFileChooserOpenZip.getSelectedFile();
			if ( file == null ) {
				return false;
			} else {
				LastFolder.setFolderName(file, 2090, "zip");
				jTextField1OpenZip.setText(file.getAbsolutePath());
				return true;
			}
		} else {
			return false;
		}
	}

}
