/*
 * Reads a shapefile's .prj text to recover either the plane rectangular zone number or the PROJCS
 * name. The two methods share no state. Each checks that the file exists, reads it line by line
 * with a BufferedReader, and logs read errors through ErrorLog instead of throwing.
 * getCoordSystemNumber maps any quoted JGD 2000, 2011 or 2024 zone name to 1 to 19 and drops the
 * datum year, while getProjects returns the first PROJCS name as written. A projected file from
 * PRJWriter.writePrjFile yields its zone through both methods; its geographic-only files carry no
 * PROJCS and yield 0 and null.
 */
package ixdefen.file.shp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
*	PRJファイルの読み込み
**/
public class PRJReader
{
    /**
    *	PRJファイルから座標系番号を取得
    **/
    public static final int getCoordSystemNumber(File prjFile)
    {
        // A missing file returns -1, which is kept apart from 0, the value returned when the file
        // was found.
        if (! prjFile.exists()) {
            return -1;
        }
        // 0 stays the result when no line names a zone, and also when opening or reading fails, so
        // callers cannot tell those cases apart.
        int coordSystemNumber = 0;
        try {
            FileReader fr = new FileReader(prjFile);
            BufferedReader br = new BufferedReader(fr);
            String str;
            // Every line is scanned to the end with no early exit, so a zone named on a later line
            // overwrites one from an earlier line.
            while ((str = br.readLine()) != null) {
                // Each pattern includes both quotes, so the closing quote keeps Zone_1 from
                // matching inside Zone_10. For a line holding PROJCS["JGD_2000_Japan_Zone_10",
                // only the Zone_10 test succeeds and the result is 10. The test is > 0, so the
                // quoted name must begin after the line's first character, as it does after
                // PROJCS[.
                if (str.indexOf("\"JGD_2000_Japan_Zone_1\"") > 0) {
                    coordSystemNumber = 1;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_2\"") > 0) {
                    coordSystemNumber = 2;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_3\"") > 0) {
                    coordSystemNumber = 3;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_4\"") > 0) {
                    coordSystemNumber = 4;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_5\"") > 0) {
                    coordSystemNumber = 5;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_6\"") > 0) {
                    coordSystemNumber = 6;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_7\"") > 0) {
                    coordSystemNumber = 7;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_8\"") > 0) {
                    coordSystemNumber = 8;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_9\"") > 0) {
                    coordSystemNumber = 9;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_10\"") > 0) {
                    coordSystemNumber = 10;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_11\"") > 0) {
                    coordSystemNumber = 11;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_12\"") > 0) {
                    coordSystemNumber = 12;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_13\"") > 0) {
                    coordSystemNumber = 13;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_14\"") > 0) {
                    coordSystemNumber = 14;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_15\"") > 0) {
                    coordSystemNumber = 15;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_16\"") > 0) {
                    coordSystemNumber = 16;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_17\"") > 0) {
                    coordSystemNumber = 17;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_18\"") > 0) {
                    coordSystemNumber = 18;
                }
                if (str.indexOf("\"JGD_2000_Japan_Zone_19\"") > 0) {
                    coordSystemNumber = 19;
                }
                // The JGD 2011 names map to the same 1 to 19 as JGD 2000, and the datum year is
                // not returned. These tests run after the 2000 ones, so on a line holding names
                // from both, the later test's number is kept.
                if (str.indexOf("\"JGD_2011_Japan_Zone_1\"") > 0) {
                    coordSystemNumber = 1;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_2\"") > 0) {
                    coordSystemNumber = 2;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_3\"") > 0) {
                    coordSystemNumber = 3;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_4\"") > 0) {
                    coordSystemNumber = 4;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_5\"") > 0) {
                    coordSystemNumber = 5;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_6\"") > 0) {
                    coordSystemNumber = 6;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_7\"") > 0) {
                    coordSystemNumber = 7;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_8\"") > 0) {
                    coordSystemNumber = 8;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_9\"") > 0) {
                    coordSystemNumber = 9;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_10\"") > 0) {
                    coordSystemNumber = 10;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_11\"") > 0) {
                    coordSystemNumber = 11;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_12\"") > 0) {
                    coordSystemNumber = 12;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_13\"") > 0) {
                    coordSystemNumber = 13;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_14\"") > 0) {
                    coordSystemNumber = 14;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_15\"") > 0) {
                    coordSystemNumber = 15;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_16\"") > 0) {
                    coordSystemNumber = 16;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_17\"") > 0) {
                    coordSystemNumber = 17;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_18\"") > 0) {
                    coordSystemNumber = 18;
                }
                if (str.indexOf("\"JGD_2011_Japan_Zone_19\"") > 0) {
                    coordSystemNumber = 19;
                }
                // The JGD 2024 names likewise map to 1 to 19 and, being tested last, take
                // precedence within a line.
                if (str.indexOf("\"JGD_2024_Japan_Zone_1\"") > 0) {
                    coordSystemNumber = 1;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_2\"") > 0) {
                    coordSystemNumber = 2;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_3\"") > 0) {
                    coordSystemNumber = 3;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_4\"") > 0) {
                    coordSystemNumber = 4;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_5\"") > 0) {
                    coordSystemNumber = 5;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_6\"") > 0) {
                    coordSystemNumber = 6;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_7\"") > 0) {
                    coordSystemNumber = 7;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_8\"") > 0) {
                    coordSystemNumber = 8;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_9\"") > 0) {
                    coordSystemNumber = 9;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_10\"") > 0) {
                    coordSystemNumber = 10;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_11\"") > 0) {
                    coordSystemNumber = 11;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_12\"") > 0) {
                    coordSystemNumber = 12;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_13\"") > 0) {
                    coordSystemNumber = 13;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_14\"") > 0) {
                    coordSystemNumber = 14;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_15\"") > 0) {
                    coordSystemNumber = 15;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_16\"") > 0) {
                    coordSystemNumber = 16;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_17\"") > 0) {
                    coordSystemNumber = 17;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_18\"") > 0) {
                    coordSystemNumber = 18;
                }
                if (str.indexOf("\"JGD_2024_Japan_Zone_19\"") > 0) {
                    coordSystemNumber = 19;
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            ErrorLog.println("PRJReader::getCoordSystemNumber FileNotFoundException");
        } catch (IOException e) {
            ErrorLog.println("PRJReader::getCoordSystemNumber IOException");
        }
// The result is written through Chk.wrt before returning, including a 0 from a failed read.
Chk.wrt("PRJReader::getCoordSystemNumber coordSystemNumber=" + coordSystemNumber);
        return coordSystemNumber;
    }
    
    /**
    *	PRJファイルからPROJCSの名前を取得
    **/
    public static final String getProjects(File prjFile)
    {
        // Returns null for a missing file, as it does when no PROJCS name is found or reading
        // fails.
        if (! prjFile.exists()) {
            return null;
        }
        // This value is never changed in this method and is only echoed by the log line at the
        // end.
        int coordSystemNumber = 0;
        try {
            FileReader fr = new FileReader(prjFile);
            BufferedReader br = new BufferedReader(fr);
            String str;
            // The first line holding a usable PROJCS name ends the scan, and later lines are not
            // read.
            while ((str = br.readLine()) != null) {
                int position = str.indexOf("PROJCS[");
                if (position >= 0) {
                    // Offset 8 skips the 7 characters of PROJCS[ plus the opening quote. For
                    // PROJCS["JGD_2011_Japan_Zone_9",GEOGCS[ found at 0, s begins
                    // JGD_2011_Japan_Zone_9", the next quote is at 21, and the method returns
                    // JGD_2011_Japan_Zone_9.
                    String s = str.substring(position + 8, str.length());
                    position = s.indexOf("\"");
                    // Requiring position > 0 skips an empty name such as PROJCS["", and the search
                    // goes on with the next line.
                    if (position > 0) {
                        String projects = s.substring(0, position);
                        // The reader is closed here as well because this early return bypasses the
                        // close after the loop.
                        br.close();
                        return projects;
                    }
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            ErrorLog.println("PRJReader::getCoordSystemNumber FileNotFoundException");
        } catch (IOException e) {
            ErrorLog.println("PRJReader::getCoordSystemNumber IOException");
        }
// Reached only when no name was returned; the logged number is the untouched 0 set above.
Chk.wrt("PRJReader::getCoordSystemNumber coordSystemNumber=" + coordSystemNumber);
        return null;
    }
    
}
