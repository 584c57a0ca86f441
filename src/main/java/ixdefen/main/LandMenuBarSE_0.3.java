package ixdefen.main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import ixdefen.util.OptOpt;

public class LandMenuBarSE_0 {

	/**
	 * Each purpos_index field stays -1 until add0000Select runs. It then holds that entry's slot
	 * in the returned items array, not its position among the menu's components.
	 */
	private int purpos_index_032_shp_process = -1;

	private int purpos_index_039_csv_process = -1;
	private int purpos_index_050_to_tin_land_xml = -1; 
	private int purpos_index_060_laser_differcnse = -1;
	private int purpos_index_040_tin_process = -1;
	private int purpos_index_045_image_process = -1;
	private int purpos_index_030_misc_process = -1;
	private int purpos_index_037_nif2_process = -1;

	// Builds the purpose menu; each label is prefixed with "＋" or "￤" and some entry indices are remembered.
	private JRadioButtonMenuItem[] add0000Select(JMenuBar jMenuBar, boolean isDevelop,
			boolean geocoachsystems20041022
		) {
		
		JMenu toukeiMenu=new JMenu("目的");
		
		toukeiMenu.setBackground( Color.WHITE);
		toukeiMenu.setForeground( Color.BLUE);
		// The array holds exactly 34 slots, one per entry added below, so it has no spare room.
		// One more entry without raising this size throws ArrayIndexOutOfBoundsException.
		JRadioButtonMenuItem[] items=new JRadioButtonMenuItem[34];
		
		ButtonGroup group=new ButtonGroup();
		// idx0 is pre-incremented before every store, so the first entry lands at 0. The recorded
		// indices come out as misc 2, shp 3, nif2 7, csv 12, tin 17, image 18, LandXML 20 and
		// laser 29. Inserting or moving an entry ahead of any of these shifts every later index.
		int idx0=-1;
		{
			int ii=-1;
			// This is the only entry created selected. All entries share one ButtonGroup, so it
			// starts as the single active purpose and selecting any other entry clears it.
			items[++idx0] = new JRadioButtonMenuItem("＋ビューア", true);
			items[ii=idx0].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The listener passes the bare name without the ＋/￤ prefix. The prefix
					// therefore only changes the label, never the value handed to
					// processMenuChanged0.
					processMenuChanged0("ビューア",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
	{
			String c;
			if (OptOpt.hasOption(44, 4)) {
				c="＋";
			} else {
				c="￤";
			}
			c="＋";

			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"テスト・試用", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("テスト・試用",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		{
			String c;
			if (OptOpt.hasOption(44, 8)) {
				c="＋";
			} else {
				c="￤";
			}
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"各種処理", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("各種処理",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
			// This index is taken from items, which skips separators. The separator added next
			// means menu component positions run one ahead of items indices from シェープファイル on:
			// items[3] is component 4.
			this.purpos_index_030_misc_process = ii;
		}
		// Separators go only into the menu, never into items, so they do not use up array slots.
		toukeiMenu.addSeparator();

		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"シェープファイル", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("シェープファイル",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
			this.purpos_index_032_shp_process = ii;
		}
		
		{
			
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"DXF", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("DXF",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"SIMA共通フォーマット", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("SIMA共通フォーマット",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			

		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"地籍フォーマット2000", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("地籍フォーマット2000",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}

		{
			String c="￤";

			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"NIF2(.dat)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("NIF2(.dat)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			this.purpos_index_037_nif2_process = ii;

			
		}
		// las
		{
			String c="￤";

			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"LAS(.las)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("LAS(.las)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
		// TIFF
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"TIFF(標高)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("TIFF(標高)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		// EsriASCIIラスター
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"EsriASCIIラスター(.asc)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("EsriASCIIラスター(.asc)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		// PLY(.ply)
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"PLY(.ply)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("PLY(.ply)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		// CSV,TXT
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"CSV,TXT", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("CSV,TXT",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
			this.purpos_index_039_csv_process = ii;
			
		}
		{
			String c="￤";

			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"CityGML", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("CityGML",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"KML・KMZ", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("KML・KMZ",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}		
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"XML", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("XML",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}		
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"DM", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("DM",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}		
		// This is the second separator. From the TIN entry on, menu component positions run two
		// ahead of items indices.
		toukeiMenu.addSeparator();

		// TIN
	{
		String c="￤";
		
		int ii=-1;
		items[++idx0] = new JRadioButtonMenuItem(c+"TIN", false);
		items[ii=idx0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processMenuChanged0("TIN",jMenuBar,isDevelop,
						geocoachsystems20041022);
			}
		});
		group.add(items[ii]);
		toukeiMenu.add(items[ii]);	
			
			this.purpos_index_040_tin_process = ii;
	}
		// 画像
	{
		String c="￤";
		int ii=-1;
		items[++idx0] = new JRadioButtonMenuItem(c+"画像", false);
		items[ii=idx0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processMenuChanged0("画像",jMenuBar,isDevelop,
						geocoachsystems20041022);
			}
		});
		group.add(items[ii]);
		toukeiMenu.add(items[ii]);
		
			this.purpos_index_045_image_process = ii;
		
			// This separator sits inside the 画像 block, after its index is recorded. From E-DEM on,
			// menu positions run three ahead of items indices.
			toukeiMenu.addSeparator();
			
	}

		// E - DEM
		{
			
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"E-DEM", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("E-DEM",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
			
		{
			String c="￤";
			// Either option check alone switches the prefix to ＋. Neither one resets it to ￤, so
			// both must be off for the plain prefix.
			if (OptOpt.hasOption(44, 32)) {
				c="＋";
			}
			if (OptOpt.option_kanko_cityis_co_jp_20161026())
			{
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"地形のLandXML作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("地形のLandXML作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			this.purpos_index_050_to_tin_land_xml = ii;

		}

		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"等高線作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("等高線作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"標高差・ヒートマップ", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("標高差・ヒートマップ",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"BL-XY", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("BL-XY",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"法務局の地図XML", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("法務局の地図XML",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"基盤地図情報メッシュ変換", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("基盤地図情報メッシュ変換",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"PatchJGD HV", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("PatchJGD HV",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"グラウンドからグリッド作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("グラウンドからグリッド作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"傾斜区分", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("傾斜区分",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		
		{
			String c;
			// The prefix starts from option bit 64. optionAerotech can then only raise it to ＋,
			// never lower it back to ￤.
			if (OptOpt.hasOption(44, 64)) {
				c="＋";
			} else {
				c="￤";
			}
			if (OptOpt.optionAerotech()) {
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"航空レーザからのデータ処理(差分)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("航空レーザからのデータ処理(差分)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			this.purpos_index_060_laser_differcnse = ii;

		}
		
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"送電線", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("送電線",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		
		{
			String c="￤";
			// Entries that check OptOpt.hasOption(44, n) pass their own single-bit value for n: 4,
			// 8, 32, 64, 128 and 256.
			if (OptOpt.hasOption(44, 128)) {
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"平面図(dxf)を3次元化", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("平面図(dxf)を3次元化",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			if (OptOpt.hasOption(44, 256)) {
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"TIN(.gc5)作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("TIN(.gc5)作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"TIN(.gc6)作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("TIN(.gc6)作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
	// The menu is attached to the bar only after all 34 entries and separators are added. The
	// caller gets the filled array, with every element non-null.
	jMenuBar.add(toukeiMenu);
		return items;
	}

}
