/*
 * Reads elevation points from text, one point per line, taking the first three tokens split on
 * spaces, commas or tabs as X, Y and Z. readFileSurveyMath builds a new DEMData, can swap X and Y,
 * and reports problems through a Reportable. The read methods fill any DEMContainer, log through
 * ErrorLog and return false on a bad line.
 */
package ixdefen.file.dem;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 *	標高点列の読み込み
 */
public class DEMReader
{
	/**
	 * ファイルからDEMを読み込む
	 * @param name ファイル名
	 * @return DEMData DEM値の出現順
	 */
	public DEMData readFileSurveyMath(String name, boolean swapxy, Reportable reporter)	{

		try	{
			FileReader fr = new FileReader(name);
			BufferedReader br = new BufferedReader(fr);

			StringTokenizer st;
			String str;
			int count = 0;
			double vals[] = new double[3];
			DEMData dem = new DEMData();
			// Tokens after the third are ignored; a short line, including a blank one, makes the
			// whole read return null and discards the points already read.
			while( (str = br.readLine()) != null )	{
				count++;
				st = new StringTokenizer( str, " ,\t");

				for ( int i=0; i < 3; i++ ) {
					if( !st.hasMoreTokens() )	{
						reporter.report(Reportable.WARNING, name+"の行"+count+"の項目が不足しています");
						return null;
					}
					vals[i] = Util.parseDouble(st.nextToken());
				}
				if( swapxy )	{
					dem.addPoint(vals[1], vals[0], vals[2]);
				}else	{
					dem.addPoint(vals[0], vals[1], vals[2]);
				}
			}
			br.close();
			// count counts every line read, so only a file with no lines at all reaches this case.
			if( count == 0 )	{
				reporter.report(Reportable.WARNING, name+"は空白です");
				return null;
			}
			return dem;
		}catch( FileNotFoundException fe )	{
			reporter.report(Reportable.WARNING, name+"が見つかりません");
		}catch( IOException ioe )	{
			reporter.report(Reportable.WARNING, name+"のリードで問題が発生しました");
		}
		return null;
	}

	public boolean read(String fileName, DEMContainer dem) throws FileNotFoundException
	{
		// The FileReader is closed in finally whether reading succeeds, fails or throws.
		FileReader fr = new FileReader(fileName);
		try	{
			return read(new BufferedReader(fr), dem);
		}finally	{
			try	{ fr.close(); }catch( IOException e )	{ e.printStackTrace(); }
		}
	}

	public boolean read(BufferedReader br, DEMContainer dem)
	{
		try{
			String str;
			double vals[] = new double[3];
			while( (str = br.readLine()) != null )	{
				StringTokenizer token = new StringTokenizer(str, " ,\t");
				for ( int i = 0; i < 3; i++)
				{
					if( !token.hasMoreTokens() )
					{
						ErrorLog.println("DEMReader::Read error (" + str + ")");
						// Points from earlier lines have already been added to dem. false is
						// returned for a line with fewer than three tokens, an unparsable
						// number or a read error.
						return false;
					}else	{
						// A NumberFormatException from parseDoubleException is caught below and
						// turns into false.
						vals[i] = Util.parseDoubleException(token.nextToken());
					}
				}
				dem.addPoint(vals[0], vals[1], vals[2]);
			}
		}catch( IOException e )	{
			e.printStackTrace();
			return false;
		}catch( NumberFormatException e)	{
			e.printStackTrace();
			return false;
		}
		System.out.println("DEMReader::Read return true");
		return true;
	}
}
