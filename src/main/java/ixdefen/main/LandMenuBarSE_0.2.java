package ixdefen.main;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import ixdefen.util.OptOpt;

/**
 * Builds the menu bar once in initialize, then picks the starting entry of the process selection
 * from the options that are on.
 */
public class LandMenuBarSE_0 {
	/**
	 * Each index starts at -1 and is read only as a position in the array returned by
	 * add0000Select. It must hold a valid position there before an option block reads it, since
	 * items[-1] throws ArrayIndexOutOfBoundsException.
	 */
	private int purpos_index_030_misc_process = -1;
	private int purpos_index_037_nif2_process = -1;
	private int purpos_index_050_to_tin_land_xml = -1;
	private int purpos_index_060_laser_differcnse = -1;
	private AppMediator appMediator;

	/**
	 * The same isDevelop and extraOption values go to add0000Select and to every
	 * processMenuChanged0 call below. Keep them matched so the selection menu and the processing
	 * see one set of flags.
	 */
	public final void initialize(JMenuBar bar, boolean isDevelop, boolean extraOption, AppMediator appMediator) {
		// Stored before any add method runs, so anything those methods read from this field is
		// already set.
		this.appMediator = appMediator;
		add0001FileMenu(bar, isDevelop);
		add0002Edit(bar);
		add0003View(bar);
		add0004Tool(bar);
		add0005Tin(bar);
		add0006Help(bar);
		// The selection menu is built last, after Help. The index fields are read only after this
		// call returns. When no option below is on, nothing here selects an item or calls
		// processMenuChanged0, so the selection stays as add0000Select left it.
		JRadioButtonMenuItem[] items = add0000Select(bar, isDevelop, extraOption);
		// 有効なオプションに応じて処理選択の初期値を決める
		if (OptOpt.optionAerotech()) {
			// The option blocks are separate ifs, not one chain. When several options are on, each
			// matching block selects its item and calls processMenuChanged0 in turn, so the last
			// match in this order is the last one processed. A misc block further down runs after
			// this laser block if both options hold.
			items[purpos_index_060_laser_differcnse].setSelected(true);
			processMenuChanged0("\u822a\u7a7a\u30ec\u30fc\u30b6\u304b\u3089\u306e\u30c7\u30fc\u30bf\u51e6\u7406(\u5dee\u5206)",
					bar, isDevelop, extraOption);
		}
		// In an if/else-if chain only the first true option runs. Every branch here does the same
		// thing, so the chain acts like an OR of its options.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_fukken_co_jp_20161212()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_fukken_co_jp_20190201()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_ibaraki_prefecture_20151013()) {
			items[purpos_index_037_nif2_process].setSelected(true);
			// This block uses its own index and label, unlike the misc blocks. The index and label
			// in a block belong together; change both when adding or editing a block.
			processMenuChanged0("NIF2(.dat)", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kanko_cityis_co_jp_20161026()) {
			items[purpos_index_050_to_tin_land_xml].setSelected(true);
			// Like the NIF2 block, this pairs its own index with its own label, and a later misc
			// block still runs after it when both options are on.
			processMenuChanged0("\u5730\u5f62\u306eLandXML\u4f5c\u6210", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.optionAym()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Any one of the four options is enough, and the block runs once even when several are on.
		if (OptOpt.option_saitama_pref_20170208a() || OptOpt.option_saitama_pref_20170208b()
				|| OptOpt.option_saitama_pref_20170208c() || OptOpt.option_saitama_pref_20170208d()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_visual_systems_20170209() || OptOpt.option_visual_systems_jp_20260319()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_akiyama_20170222()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kk_grp_jp_20170228()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_tgt_co_jp_20170501()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kanal_co_jp_20170510()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_ace_1_jp_20170723()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_c_survey_co_jp_20170809()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_geo_labo_jp_20170831()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_ogura_20171119()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Only the first true option in this chain applies; with both on, the block still runs
		// once.
		if (OptOpt.option_teikoku_eng_co_jp_20180219()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_socken_jp_20180511()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_aratani_co_jp_20180520()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_aratani_co_jp_20230601()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_aratani_co_jp_20231106()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_janus_co_jp_20180529()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kkc_co_jp_20180723()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_kk_grp_jp_20230127()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_toa_ct_co_jp_20180922()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_toa_ct_co_jp_20220215()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_wakuni_com_20181111()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_hokkai_jp_20181222()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_wesco_co_jp_20190520()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_wesco_co_jp_20230721()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kk_grp_20140821()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_tamaas_20190710()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kamiinashinrin_or_jp_20191017()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_hfcnet_co_jp_20191125()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kk_atec_jp_20191210()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kantey_com_20200205()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_nais21_co_jp_20200206()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_nais21_co_jp_20241219()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_ajiko_co_jp_20200318()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// These options share a prefix with the one above but are separate ifs, not else-ifs. With
		// more than one on, the misc block runs once per match, and processMenuChanged0 is called
		// again each time with the same label.
		if (OptOpt.option_ajiko_co_jp_20210421()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_ajiko_co_jp_20251203()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_takasaki_co_jp_20200430()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_freescale_biz_20200623()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_freescale_biz_20240118()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_angelsv_20200713()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_shinei2170_co_jp_20200828()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kk_grp_jp_20201018()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// The three numbered options and the next two are separate ifs. Each one that is on
		// repeats the same selection and call.
		if (OptOpt.option_pasco_20201109_1()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_20201109_2()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_20201109_3()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_20240813()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_co_jp_20210917()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_nansei_kankyo_co_jp_20211116()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_c_aas_co_jp_20220211()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_nobelsgroup_com_20220324()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Either option is enough; with both on, the block still runs only once.
		if (OptOpt.option_sairs_co_jp_20220519() || OptOpt.option_sairs_co_jp_20250709()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_survey_5gru_20230216()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_hamada_chosashi_com_20230308()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_aec_inc_jp_20231006()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kikuchi_con_co_jp_20231222()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_t_upc_com_20240604()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_dme_co_jp_20240718()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_tac_e_co_jp_20241223()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_deepforest_tech_co_jp_20250129()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_insiek_co_jp_20250228()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// This is the last block, so when its option is on, its processMenuChanged0 call is the
		// final one made by initialize.
		if (OptOpt.option_kyoutou_co_jp_20260219()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
	}
}
