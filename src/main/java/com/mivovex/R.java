package com.mivovex;

public final class R {
    private R() {}

    public static final class anim {
        public static int royal_page_back_in = 0x7f010019;
        public static int royal_page_back_out = 0x7f01001a;
        public static int royal_page_in = 0x7f01001b;
        public static int royal_page_out = 0x7f01001c;
        public static int royal_page_stable = 0x7f01001d;

        private anim() {}
    }

    public static final class color {
        public static int gold = 0x7f060047;
        public static int navy = 0x7f060056;
        public static int royal_badge = 0x7f060063;
        public static int royal_bg = 0x7f060064;
        public static int royal_blue = 0x7f060065;
        public static int royal_blue_dark = 0x7f060066;
        public static int royal_gold = 0x7f060067;
        public static int royal_gold_dark = 0x7f060068;
        public static int royal_gold_soft = 0x7f060069;
        public static int royal_green = 0x7f06006a;
        public static int royal_green_dark = 0x7f06006b;
        public static int royal_panel = 0x7f06006c;
        public static int royal_panel_soft = 0x7f06006d;
        public static int royal_red = 0x7f06006e;
        public static int royal_text = 0x7f06006f;
        public static int royal_text_muted = 0x7f060070;
        public static int sand = 0x7f060071;

        private color() {}
    }

    public static final class dimen {
        public static int royal_pad = 0x7f070073;
        public static int royal_pad_large = 0x7f070074;
        public static int royal_radius = 0x7f070075;
        public static int royal_radius_large = 0x7f070076;
        public static int royal_stroke = 0x7f070077;

        private dimen() {}
    }

    public static final class drawable {
        public static int army_archer_3d_v2 = 0x7f080055;
        public static int army_cannon_3d = 0x7f080056;
        public static int army_cavalry_3d_v2 = 0x7f080057;
        public static int army_infantry_3d_v2 = 0x7f080058;
        public static int army_lineup_cutout = 0x7f080059;
        public static int badge_kingdom_10 = 0x7f08005a;
        public static int badge_kingdom_15 = 0x7f08005b;
        public static int badge_kingdom_20 = 0x7f08005c;
        public static int badge_sword_00 = 0x7f08005d;
        public static int badge_war_10 = 0x7f08005e;
        public static int bg_army_formation_3d = 0x7f08005f;
        public static int bg_desert_mountain_war = 0x7f080060;
        public static int bg_gold_card = 0x7f080061;
        public static int bg_molook_world = 0x7f080062;
        public static int bg_progress_track = 0x7f080063;
        public static int bg_resource_food = 0x7f080064;
        public static int bg_resource_gold = 0x7f080065;
        public static int bg_resource_stone = 0x7f080066;
        public static int bg_resource_track = 0x7f080067;
        public static int bg_resource_wood = 0x7f080068;
        public static int bg_royal_alert = 0x7f080069;
        public static int bg_royal_alert_button = 0x7f08006a;
        public static int bg_royal_alert_button_quiet = 0x7f08006b;
        public static int bg_royal_badge = 0x7f08006c;
        public static int bg_royal_button = 0x7f08006d;
        public static int bg_royal_button_green = 0x7f08006e;
        public static int bg_royal_input = 0x7f08006f;
        public static int bg_royal_nav_active = 0x7f080070;
        public static int bg_royal_pages = 0x7f080071;
        public static int bg_royal_panel = 0x7f080072;
        public static int city_academy_red_sprite = 0x7f08007b;
        public static int city_academy_sprite = 0x7f08007c;
        public static int city_artillery_red_damaged = 0x7f08007d;
        public static int city_artillery_red_sprite = 0x7f08007e;
        public static int city_artillery_sprite = 0x7f08007f;
        public static int city_barracks_red_damaged = 0x7f080080;
        public static int city_barracks_red_sprite = 0x7f080081;
        public static int city_barracks_sprite = 0x7f080082;
        public static int city_cavalry_sprite = 0x7f080083;
        public static int city_clean_background = 0x7f080084;
        public static int city_first_design_background = 0x7f080085;
        public static int city_granary_damaged = 0x7f080086;
        public static int city_granary_sprite = 0x7f080087;
        public static int city_hospital_sprite = 0x7f080088;
        public static int city_market_red_damaged = 0x7f080089;
        public static int city_market_red_sprite = 0x7f08008a;
        public static int city_market_sprite = 0x7f08008b;
        public static int city_palace_red_damaged = 0x7f08008c;
        public static int city_palace_red_sprite = 0x7f08008d;
        public static int city_palace_sprite = 0x7f08008e;
        public static int city_royal_waterfall_background_v152 = 0x7f08008f;
        public static int city_weapon_sprite = 0x7f080090;
        public static int farm_clean_background = 0x7f0800a6;
        public static int farm_first_design_background = 0x7f0800a7;
        public static int farm_iron_damaged = 0x7f0800a8;
        public static int farm_iron_sprite = 0x7f0800a9;
        public static int farm_royal_four_circles_background = 0x7f0800aa;
        public static int farm_stone_damaged = 0x7f0800ab;
        public static int farm_stone_sprite = 0x7f0800ac;
        public static int farm_wheat_damaged = 0x7f0800ad;
        public static int farm_wheat_sprite = 0x7f0800ae;
        public static int farm_wood_damaged = 0x7f0800af;
        public static int farm_wood_sprite = 0x7f0800b0;
        public static int gold_pack_bag = 0x7f0800b3;
        public static int gold_pack_chest = 0x7f0800b4;
        public static int gold_pack_earth = 0x7f0800b5;
        public static int gold_pack_empire = 0x7f0800b6;
        public static int gold_pack_kingdom = 0x7f0800b7;
        public static int gold_pack_vault = 0x7f0800b8;
        public static int ic_game_icon = 0x7f0800c1;
        public static int ic_game_icon_foreground = 0x7f0800c2;
        public static int ic_game_icon_small = 0x7f0800c3;
        public static int ic_gold_store_3d = 0x7f0800c4;
        public static int ic_google_g = 0x7f0800c5;
        public static int ic_launcher = 0x7f0800c6;
        public static int ic_notification = 0x7f0800c7;
        public static int ic_player_avatar = 0x7f0800c8;
        public static int ic_profile_attack = 0x7f0800c9;
        public static int ic_profile_message = 0x7f0800ca;
        public static int ic_profile_support = 0x7f0800cb;
        public static int ic_profile_trade = 0x7f0800cc;
        public static int ic_royal_sound = 0x7f0800cd;
        public static int ic_search_royal = 0x7f0800ce;
        public static int ic_settings_generated = 0x7f0800cf;
        public static int ic_whatsapp_admin_contact = 0x7f0800d0;
        public static int icon_accept = 0x7f0800d1;
        public static int icon_alliance = 0x7f0800d2;
        public static int icon_attack = 0x7f0800d3;
        public static int icon_battle_report_generated = 0x7f0800d5;
        public static int icon_block_generated = 0x7f0800d6;
        public static int icon_compose_generated = 0x7f0800d7;
        public static int icon_create_alliance_generated = 0x7f0800d8;
        public static int icon_edit_generated = 0x7f0800d9;
        public static int icon_enter_room_generated = 0x7f0800da;
        public static int icon_exit_room_generated = 0x7f0800db;
        public static int icon_finish_now = 0x7f0800dc;
        public static int icon_gold = 0x7f0800dd;
        public static int icon_inbox_generated = 0x7f0800de;
        public static int icon_invite_generated = 0x7f0800df;
        public static int icon_members_generated = 0x7f0800e0;
        public static int icon_mute_generated = 0x7f0800e1;
        public static int icon_officer_generated = 0x7f0800e2;
        public static int icon_older_messages_generated = 0x7f0800e3;
        public static int icon_open_room_generated = 0x7f0800e4;
        public static int icon_sent_generated = 0x7f0800e5;
        public static int icon_sound = 0x7f0800e6;
        public static int icon_success_generated = 0x7f0800e7;
        public static int icon_unmute_generated = 0x7f0800e8;
        public static int icon_unread_generated = 0x7f0800e9;
        public static int icon_upgrade = 0x7f0800ea;
        public static int icon_victory_generated = 0x7f0800eb;
        public static int icon_war_council_generated = 0x7f0800ec;
        public static int icon_warning_generated = 0x7f0800ed;
        public static int map_city_team_blue_3d = 0x7f0800ef;
        public static int map_city_team_green_3d = 0x7f0800f0;
        public static int map_city_team_red_3d = 0x7f0800f1;
        public static int map_village_fire_realistic = 0x7f0800f2;
        public static int map_world_3d = 0x7f0800f3;
        public static int map_world_ground_royal = 0x7f0800f4;
        public static int map_world_kingdom_3d = 0x7f0800f5;
        public static int map_world_kingdom_stage1 = 0x7f0800f6;
        public static int map_world_kingdom_stage2 = 0x7f0800f7;
        public static int map_world_kingdom_stage3 = 0x7f0800f8;
        public static int map_world_kingdom_stage4 = 0x7f0800f9;
        public static int map_world_kingdom_stage5 = 0x7f0800fa;
        public static int nav_army_icon = 0x7f0800fb;
        public static int nav_city_icon = 0x7f0800fc;
        public static int nav_farm_icon = 0x7f0800fd;
        public static int nav_map_icon = 0x7f0800fe;
        public static int nav_stats_icon = 0x7f0800ff;
        public static int report_defeat_banner_generated = 0x7f08010f;
        public static int res_food_icon = 0x7f080110;
        public static int res_gold_icon = 0x7f080111;
        public static int res_gold_icon_transparent = 0x7f080112;
        public static int res_iron_icon = 0x7f080113;
        public static int res_stone_icon = 0x7f080114;
        public static int res_wood_icon = 0x7f080115;
        public static int side_alliance_icon = 0x7f080116;
        public static int side_mail_icon = 0x7f080117;
        public static int side_quest_icon = 0x7f080118;
        public static int stats_trophy_cutout = 0x7f080119;
        public static int world_kingdom_gold_stage1 = 0x7f08011d;
        public static int world_kingdom_gold_stage10 = 0x7f08011e;
        public static int world_kingdom_gold_stage2 = 0x7f08011f;
        public static int world_kingdom_gold_stage3 = 0x7f080120;
        public static int world_kingdom_gold_stage4 = 0x7f080121;
        public static int world_kingdom_gold_stage5 = 0x7f080122;
        public static int world_kingdom_gold_stage6 = 0x7f080123;
        public static int world_kingdom_gold_stage7 = 0x7f080124;
        public static int world_kingdom_gold_stage8 = 0x7f080125;
        public static int world_kingdom_gold_stage9 = 0x7f080126;

        private drawable() {}
    }

    public static final class id {
        public static int tag_remote_asset_fallback = 0x7f0a00b7;
        public static int tag_remote_asset_key = 0x7f0a00b8;
        public static int tag_remote_asset_kind = 0x7f0a00b9;
        public static int tag_remote_asset_size = 0x7f0a00ba;
        public static int tag_remote_asset_token = 0x7f0a00bb;
        public static int tag_remote_layout_padding = 0x7f0a00bc;
        public static int tag_remote_layout_params = 0x7f0a00bd;

        private id() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class raw {
        public static int attack = 0x7f0e0000;
        public static int click = 0x7f0e0001;
        public static int critical = 0x7f0e0004;
        public static int defeat = 0x7f0e0005;
        public static int kingdom_theme = 0x7f0e0007;
        public static int victory = 0x7f0e0008;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001e;
        public static int gcm_defaultSenderId = 0x7f0f0047;
        public static int google_api_key = 0x7f0f004b;
        public static int google_app_id = 0x7f0f004c;
        public static int google_crash_reporting_api_key = 0x7f0f004d;
        public static int google_storage_bucket = 0x7f0f004e;
        public static int project_id = 0x7f0f005d;

        private string() {}
    }

    public static final class style {
        public static int RoyalAlertButton = 0x7f1000b2;
        public static int RoyalAlertButtonQuiet = 0x7f1000b3;
        public static int RoyalAlertDialog = 0x7f1000b4;
        public static int RoyalButton = 0x7f1000b5;
        public static int RoyalButtonGreen = 0x7f1000b6;
        public static int RoyalInput = 0x7f1000b7;
        public static int RoyalPageAnimations = 0x7f1000b8;
        public static int RoyalText = 0x7f1000b9;
        public static int RoyalTitle = 0x7f1000ba;
        public static int Theme_FatehAlMamalek = 0x7f10011a;
        public static int Theme_Molook_Starting = 0x7f10011e;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f120001;
        public static int locales_config = 0x7f120003;

        private xml() {}
    }
}
