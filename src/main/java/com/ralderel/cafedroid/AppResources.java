/*
 * Holds resource identifiers as int constants, grouped by kind in nested classes for colors,
 * dimensions, drawables, strings, layouts, views and styles. Nothing is computed or read at run
 * time: each field is a literal, and a caller reads a constant such as
 * ColorIds.material_design_red_500 and passes the number on. Each field is static, final and set
 * from a literal, so Java treats it as a constant variable and copies its value into each class
 * that uses it when that class is compiled. A changed number therefore reaches callers only once
 * they are recompiled. Within each nested class, sorting the names as text gives the same order as
 * sorting the values.
 */
package com.ralderel.cafedroid;

/**
 * Identificadores de los recursos de la biblioteca,
 * usa las mismas etiquetas que los recursos; colors, drawables,
 * etc.
 */
public final class AppResources {

    /**
     * Color identifiers, from 2131099674 (andActionbarBackground) up to 2131100121
     * (web_alert_dialog_bg_color). Declaration order is not value order here: the hintcase colors
     * are declared first but hold 2131099726 and 2131099727, above the and-prefixed colors
     * declared after them. The values instead follow the names compared as text. Because these are
     * constant variables, any of them can serve as a case label in a switch on an int.
     */
    public static final class ColorIds {

        /**
         * These two sit just below lightBlue at 2131099728, where their names sort. DimenIds also
         * has a hintcaseBubbleBorder, with the different value 2131165322, so the simple name
         * alone does not say which number is meant; the enclosing nested class decides.
         */
        public static final int hintcaseBackground     = 2131099726;
        public static final int hintcaseBubbleBorder   = 2131099727;

        /**
         * The and-prefixed colors run without gaps from 2131099674 to 2131099679. After them,
         * blackText jumps to 2131099684, colorDarkButton to 2131099693 and greyText to 2131099723.
         * The numbers in those gaps are not named in this class, so adjacent constants here are
         * not necessarily adjacent values.
         */
        public static final int andActionbarBackground = 2131099674;
        public static final int andBackgroundDark      = 2131099675;
        public static final int andBackgroundDarkHighlight = 2131099676;
        public static final int andBackgroundLight     = 2131099677;
        public static final int andBorder              = 2131099678;
        public static final int andDivider             = 2131099679;
        public static final int blackText              = 2131099684;
        public static final int colorDarkButton        = 2131099693;
        public static final int greyText               = 2131099723;
        public static final int lightBlue              = 2131099728;
        //rows
        public static final int rowLight               = 2131100108;
        /**
         * rowDark is 2131100107 and rowLight is 2131100108, so the value order is the reverse of
         * the declaration order and matches the alphabetical order of the two names.
         */
        public static final int rowDark                = 2131100107;

        //material
        public static final int material_design_amber_100      = 2131099734;
        /**
         * The material_design_ colors form one gapless run from amber_100 at 2131099734 to
         * yellow_a700 at 2131100077. Shade 50 sorts as text between 400 and 500: amber_400 is
         * 2131099737, amber_50 is 2131099738 and amber_500 is 2131099739. Adding one to a value
         * therefore does not step to the next lighter or darker shade.
         */
        public static final int material_design_amber_200      = 2131099735;
        public static final int material_design_amber_300      = 2131099736;
        public static final int material_design_amber_400      = 2131099737;
        public static final int material_design_amber_50       = 2131099738;
        public static final int material_design_amber_500      = 2131099739;
        /**
         * The _25, _50 and _75 entries come straight after the plain 500 shade of their hue; for
         * example, amber_500_25 at 2131099740 follows amber_500 at 2131099739. Each is its own id,
         * and none is derived from the 500 value.
         */
        public static final int material_design_amber_500_25   = 2131099740;
        public static final int material_design_amber_500_50   = 2131099741;
        public static final int material_design_amber_500_75   = 2131099742;
        public static final int material_design_amber_600      = 2131099743;
        public static final int material_design_amber_700      = 2131099744;
        public static final int material_design_amber_800      = 2131099745;
        public static final int material_design_amber_900      = 2131099746;
        public static final int material_design_amber_a100     = 2131099747;
        public static final int material_design_amber_a200     = 2131099748;
        public static final int material_design_amber_a400     = 2131099749;
        public static final int material_design_amber_a700     = 2131099750;
        /**
         * black_1000 has no numbered shade steps. Its plain entry at 2131099751 is followed by six
         * suffixed entries, ending with black_1000_75 at 2131099757, and blue_100 then continues
         * at 2131099758.
         */
        public static final int material_design_black_1000     = 2131099751;
        public static final int material_design_black_1000_10  = 2131099752;
        public static final int material_design_black_1000_15  = 2131099753;
        public static final int material_design_black_1000_20  = 2131099754;
        public static final int material_design_black_1000_25  = 2131099755;
        public static final int material_design_black_1000_50  = 2131099756;
        public static final int material_design_black_1000_75  = 2131099757;
        public static final int material_design_blue_100       = 2131099758;
        public static final int material_design_blue_200       = 2131099759;
        public static final int material_design_blue_300       = 2131099760;
        public static final int material_design_blue_400       = 2131099761;
        public static final int material_design_blue_50        = 2131099762;
        public static final int material_design_blue_500       = 2131099763;
        public static final int material_design_blue_500_25    = 2131099764;
        public static final int material_design_blue_500_50    = 2131099765;
        public static final int material_design_blue_500_75    = 2131099766;
        public static final int material_design_blue_600       = 2131099767;
        public static final int material_design_blue_700       = 2131099768;
        public static final int material_design_blue_800       = 2131099769;
        public static final int material_design_blue_900       = 2131099770;
        public static final int material_design_blue_a100      = 2131099771;
        public static final int material_design_blue_a200      = 2131099772;
        public static final int material_design_blue_a400      = 2131099773;
        public static final int material_design_blue_a700      = 2131099774;
        /**
         * blue_grey starts at 2131099775, right after blue_a700 at 2131099774, and not beside the
         * blue shades of the same number. Comparing the text "blue_a700" with "blue_grey_100" is
         * decided by a against g.
         */
        public static final int material_design_blue_grey_100  = 2131099775;
        public static final int material_design_blue_grey_200  = 2131099776;
        public static final int material_design_blue_grey_300  = 2131099777;
        public static final int material_design_blue_grey_400  = 2131099778;
        public static final int material_design_blue_grey_50   = 2131099779;
        public static final int material_design_blue_grey_500  = 2131099780;
        public static final int material_design_blue_grey_500_25 = 2131099781;
        public static final int material_design_blue_grey_500_50 = 2131099782;
        public static final int material_design_blue_grey_500_75 = 2131099783;
        public static final int material_design_blue_grey_600  = 2131099784;
        public static final int material_design_blue_grey_700  = 2131099785;
        public static final int material_design_blue_grey_800  = 2131099786;
        public static final int material_design_blue_grey_900  = 2131099787;
        public static final int material_design_brown_100      = 2131099788;
        public static final int material_design_brown_200      = 2131099789;
        public static final int material_design_brown_300      = 2131099790;
        public static final int material_design_brown_400      = 2131099791;
        public static final int material_design_brown_50       = 2131099792;
        public static final int material_design_brown_500      = 2131099793;
        public static final int material_design_brown_500_25   = 2131099794;
        public static final int material_design_brown_500_50   = 2131099795;
        public static final int material_design_brown_500_75   = 2131099796;
        public static final int material_design_brown_600      = 2131099797;
        public static final int material_design_brown_700      = 2131099798;
        public static final int material_design_brown_800      = 2131099799;
        public static final int material_design_brown_900      = 2131099800;
        public static final int material_design_cyan_100       = 2131099801;
        public static final int material_design_cyan_200       = 2131099802;
        public static final int material_design_cyan_300       = 2131099803;
        public static final int material_design_cyan_400       = 2131099804;
        public static final int material_design_cyan_50        = 2131099805;
        public static final int material_design_cyan_500       = 2131099806;
        public static final int material_design_cyan_500_25    = 2131099807;
        public static final int material_design_cyan_500_50    = 2131099808;
        public static final int material_design_cyan_500_75    = 2131099809;
        public static final int material_design_cyan_600       = 2131099810;
        public static final int material_design_cyan_700       = 2131099811;
        public static final int material_design_cyan_800       = 2131099812;
        public static final int material_design_cyan_900       = 2131099813;
        public static final int material_design_cyan_a100      = 2131099814;
        public static final int material_design_cyan_a200      = 2131099815;
        public static final int material_design_cyan_a400      = 2131099816;
        public static final int material_design_cyan_a700      = 2131099817;
        public static final int material_design_deep_orange_100 = 2131099818;
        public static final int material_design_deep_orange_200 = 2131099819;
        public static final int material_design_deep_orange_300 = 2131099820;
        public static final int material_design_deep_orange_400 = 2131099821;
        public static final int material_design_deep_orange_50 = 2131099822;
        public static final int material_design_deep_orange_500 = 2131099823;
        public static final int material_design_deep_orange_500_25 = 2131099824;
        public static final int material_design_deep_orange_500_50 = 2131099825;
        public static final int material_design_deep_orange_500_75 = 2131099826;
        public static final int material_design_deep_orange_600 = 2131099827;
        public static final int material_design_deep_orange_700 = 2131099828;
        public static final int material_design_deep_orange_800 = 2131099829;
        public static final int material_design_deep_orange_900 = 2131099830;
        public static final int material_design_deep_orange_a100 = 2131099831;
        public static final int material_design_deep_orange_a200 = 2131099832;
        public static final int material_design_deep_orange_a400 = 2131099833;
        public static final int material_design_deep_orange_a700 = 2131099834;
        public static final int material_design_deep_purple_100 = 2131099835;
        public static final int material_design_deep_purple_200 = 2131099836;
        public static final int material_design_deep_purple_300 = 2131099837;
        public static final int material_design_deep_purple_400 = 2131099838;
        public static final int material_design_deep_purple_50 = 2131099839;
        public static final int material_design_deep_purple_500 = 2131099840;
        public static final int material_design_deep_purple_500_25 = 2131099841;
        public static final int material_design_deep_purple_500_50 = 2131099842;
        public static final int material_design_deep_purple_500_75 = 2131099843;
        public static final int material_design_deep_purple_600 = 2131099844;
        public static final int material_design_deep_purple_700 = 2131099845;
        public static final int material_design_deep_purple_800 = 2131099846;
        public static final int material_design_deep_purple_900 = 2131099847;
        public static final int material_design_deep_purple_a100 = 2131099848;
        public static final int material_design_deep_purple_a200 = 2131099849;
        public static final int material_design_deep_purple_a400 = 2131099850;
        public static final int material_design_deep_purple_a700 = 2131099851;
        /**
         * These entries carry no hue in their name, yet they sit inside the same run between
         * deep_purple_a700 (2131099851) and falcon_400 (2131099856). The numbering does not break
         * where the naming pattern changes.
         */
        public static final int material_design_disabled_hint_text = 2131099852;
        public static final int material_design_disabled_hint_text_white = 2131099853;
        public static final int material_design_divider        = 2131099854;
        public static final int material_design_divider_white  = 2131099855;
        /**
         * falcon has a shorter set than the other hues: only 400, 500 with its three suffixes,
         * 700, a400 and a400_25, at 2131099856 to 2131099863. A shade that exists for amber, such
         * as 100 or 900, has no falcon counterpart in this class.
         */
        public static final int material_design_falcon_400     = 2131099856;
        public static final int material_design_falcon_500     = 2131099857;
        public static final int material_design_falcon_500_25  = 2131099858;
        public static final int material_design_falcon_500_50  = 2131099859;
        public static final int material_design_falcon_500_75  = 2131099860;
        public static final int material_design_falcon_700     = 2131099861;
        public static final int material_design_falcon_a400    = 2131099862;
        public static final int material_design_falcon_a400_25 = 2131099863;
        public static final int material_design_green_100      = 2131099864;
        public static final int material_design_green_200      = 2131099865;
        public static final int material_design_green_300      = 2131099866;
        public static final int material_design_green_400      = 2131099867;
        public static final int material_design_green_50       = 2131099868;
        public static final int material_design_green_500      = 2131099869;
        public static final int material_design_green_500_25   = 2131099870;
        public static final int material_design_green_500_50   = 2131099871;
        public static final int material_design_green_500_75   = 2131099872;
        public static final int material_design_green_600      = 2131099873;
        public static final int material_design_green_700      = 2131099874;
        public static final int material_design_green_800      = 2131099875;
        public static final int material_design_green_900      = 2131099876;
        public static final int material_design_green_a100     = 2131099877;
        public static final int material_design_green_a200     = 2131099878;
        public static final int material_design_green_a400     = 2131099879;
        public static final int material_design_green_a700     = 2131099880;
        public static final int material_design_grey_100       = 2131099881;
        public static final int material_design_grey_200       = 2131099882;
        public static final int material_design_grey_300       = 2131099883;
        public static final int material_design_grey_400       = 2131099884;
        public static final int material_design_grey_50        = 2131099885;
        public static final int material_design_grey_500       = 2131099886;
        public static final int material_design_grey_500_25    = 2131099887;
        public static final int material_design_grey_500_50    = 2131099888;
        public static final int material_design_grey_500_75    = 2131099889;
        public static final int material_design_grey_600       = 2131099890;
        public static final int material_design_grey_700       = 2131099891;
        public static final int material_design_grey_800       = 2131099892;
        public static final int material_design_grey_900       = 2131099893;
        public static final int material_design_indigo_100     = 2131099894;
        public static final int material_design_indigo_200     = 2131099895;
        public static final int material_design_indigo_300     = 2131099896;
        public static final int material_design_indigo_400     = 2131099897;
        public static final int material_design_indigo_50      = 2131099898;
        public static final int material_design_indigo_500     = 2131099899;
        public static final int material_design_indigo_500_25  = 2131099900;
        public static final int material_design_indigo_500_50  = 2131099901;
        public static final int material_design_indigo_500_75  = 2131099902;
        public static final int material_design_indigo_600     = 2131099903;
        public static final int material_design_indigo_700     = 2131099904;
        public static final int material_design_indigo_800     = 2131099905;
        public static final int material_design_indigo_900     = 2131099906;
        public static final int material_design_indigo_a100    = 2131099907;
        public static final int material_design_indigo_a200    = 2131099908;
        public static final int material_design_indigo_a400    = 2131099909;
        public static final int material_design_indigo_a700    = 2131099910;
        public static final int material_design_light_blue_100 = 2131099911;
        public static final int material_design_light_blue_200 = 2131099912;
        public static final int material_design_light_blue_300 = 2131099913;
        public static final int material_design_light_blue_400 = 2131099914;
        public static final int material_design_light_blue_50  = 2131099915;
        public static final int material_design_light_blue_500 = 2131099916;
        public static final int material_design_light_blue_500_25 = 2131099917;
        public static final int material_design_light_blue_500_50 = 2131099918;
        public static final int material_design_light_blue_500_75 = 2131099919;
        public static final int material_design_light_blue_600 = 2131099920;
        public static final int material_design_light_blue_700 = 2131099921;
        public static final int material_design_light_blue_800 = 2131099922;
        public static final int material_design_light_blue_900 = 2131099923;
        public static final int material_design_light_blue_a100 = 2131099924;
        public static final int material_design_light_blue_a200 = 2131099925;
        public static final int material_design_light_blue_a400 = 2131099926;
        public static final int material_design_light_blue_a700 = 2131099927;
        public static final int material_design_light_green_100 = 2131099928;
        public static final int material_design_light_green_200 = 2131099929;
        public static final int material_design_light_green_300 = 2131099930;
        public static final int material_design_light_green_400 = 2131099931;
        public static final int material_design_light_green_50 = 2131099932;
        public static final int material_design_light_green_500 = 2131099933;
        public static final int material_design_light_green_500_25 = 2131099934;
        public static final int material_design_light_green_500_50 = 2131099935;
        public static final int material_design_light_green_500_75 = 2131099936;
        public static final int material_design_light_green_600 = 2131099937;
        public static final int material_design_light_green_700 = 2131099938;
        public static final int material_design_light_green_800 = 2131099939;
        public static final int material_design_light_green_900 = 2131099940;
        public static final int material_design_light_green_a100 = 2131099941;
        public static final int material_design_light_green_a200 = 2131099942;
        public static final int material_design_light_green_a400 = 2131099943;
        public static final int material_design_light_green_a700 = 2131099944;
        public static final int material_design_lime_100       = 2131099945;
        public static final int material_design_lime_200       = 2131099946;
        public static final int material_design_lime_300       = 2131099947;
        public static final int material_design_lime_400       = 2131099948;
        public static final int material_design_lime_50        = 2131099949;
        public static final int material_design_lime_500       = 2131099950;
        public static final int material_design_lime_500_25    = 2131099951;
        public static final int material_design_lime_500_50    = 2131099952;
        public static final int material_design_lime_500_75    = 2131099953;
        public static final int material_design_lime_600       = 2131099954;
        public static final int material_design_lime_700       = 2131099955;
        public static final int material_design_lime_800       = 2131099956;
        public static final int material_design_lime_900       = 2131099957;
        public static final int material_design_lime_a100      = 2131099958;
        public static final int material_design_lime_a200      = 2131099959;
        public static final int material_design_lime_a400      = 2131099960;
        public static final int material_design_lime_a700      = 2131099961;
        public static final int material_design_orange_100     = 2131099962;
        public static final int material_design_orange_200     = 2131099963;
        public static final int material_design_orange_300     = 2131099964;
        public static final int material_design_orange_400     = 2131099965;
        public static final int material_design_orange_50      = 2131099966;
        public static final int material_design_orange_500     = 2131099967;
        public static final int material_design_orange_500_25  = 2131099968;
        public static final int material_design_orange_500_50  = 2131099969;
        public static final int material_design_orange_500_75  = 2131099970;
        public static final int material_design_orange_600     = 2131099971;
        public static final int material_design_orange_700     = 2131099972;
        public static final int material_design_orange_800     = 2131099973;
        public static final int material_design_orange_900     = 2131099974;
        public static final int material_design_orange_a100    = 2131099975;
        public static final int material_design_orange_a200    = 2131099976;
        public static final int material_design_orange_a400    = 2131099977;
        public static final int material_design_orange_a700    = 2131099978;
        public static final int material_design_pink_100       = 2131099979;
        public static final int material_design_pink_200       = 2131099980;
        public static final int material_design_pink_300       = 2131099981;
        public static final int material_design_pink_400       = 2131099982;
        public static final int material_design_pink_50        = 2131099983;
        public static final int material_design_pink_500       = 2131099984;
        public static final int material_design_pink_500_25    = 2131099985;
        public static final int material_design_pink_500_50    = 2131099986;
        public static final int material_design_pink_500_75    = 2131099987;
        public static final int material_design_pink_600       = 2131099988;
        public static final int material_design_pink_700       = 2131099989;
        public static final int material_design_pink_800       = 2131099990;
        public static final int material_design_pink_900       = 2131099991;
        public static final int material_design_pink_a100      = 2131099992;
        public static final int material_design_pink_a200      = 2131099993;
        public static final int material_design_pink_a400      = 2131099994;
        public static final int material_design_pink_a700      = 2131099995;
        public static final int material_design_purple_100     = 2131099996;
        public static final int material_design_purple_200     = 2131099997;
        public static final int material_design_purple_300     = 2131099998;
        public static final int material_design_purple_400     = 2131099999;
        public static final int material_design_purple_50      = 2131100000;
        public static final int material_design_purple_500     = 2131100001;
        public static final int material_design_purple_500_25  = 2131100002;
        public static final int material_design_purple_500_50  = 2131100003;
        public static final int material_design_purple_500_75  = 2131100004;
        public static final int material_design_purple_600     = 2131100005;
        public static final int material_design_purple_700     = 2131100006;
        public static final int material_design_purple_800     = 2131100007;
        public static final int material_design_purple_900     = 2131100008;
        public static final int material_design_purple_a100    = 2131100009;
        public static final int material_design_purple_a200    = 2131100010;
        public static final int material_design_purple_a400    = 2131100011;
        public static final int material_design_purple_a700    = 2131100012;
        public static final int material_design_red_100        = 2131100013;
        public static final int material_design_red_200        = 2131100014;
        public static final int material_design_red_300        = 2131100015;
        public static final int material_design_red_400        = 2131100016;
        public static final int material_design_red_50         = 2131100017;
        public static final int material_design_red_500        = 2131100018;
        public static final int material_design_red_500_25     = 2131100019;
        public static final int material_design_red_500_50     = 2131100020;
        public static final int material_design_red_500_75     = 2131100021;
        public static final int material_design_red_600        = 2131100022;
        public static final int material_design_red_700        = 2131100023;
        public static final int material_design_red_800        = 2131100024;
        public static final int material_design_red_900        = 2131100025;
        public static final int material_design_red_a100       = 2131100026;
        public static final int material_design_red_a200       = 2131100027;
        public static final int material_design_red_a400       = 2131100028;
        public static final int material_design_red_a700       = 2131100029;
        /**
         * secondary_text_icons, its _white form and statusbar_translucent take 2131100030 to
         * 2131100032, between red_a700 (2131100029) and teal_100 (2131100033), again placed by
         * name.
         */
        public static final int material_design_secondary_text_icons = 2131100030;
        public static final int material_design_secondary_text_icons_white = 2131100031;
        public static final int material_design_statusbar_translucent = 2131100032;
        public static final int material_design_teal_100       = 2131100033;
        public static final int material_design_teal_200       = 2131100034;
        public static final int material_design_teal_300       = 2131100035;
        public static final int material_design_teal_400       = 2131100036;
        public static final int material_design_teal_50        = 2131100037;
        public static final int material_design_teal_500       = 2131100038;
        public static final int material_design_teal_500_25    = 2131100039;
        public static final int material_design_teal_500_50    = 2131100040;
        public static final int material_design_teal_500_75    = 2131100041;
        public static final int material_design_teal_600       = 2131100042;
        public static final int material_design_teal_700       = 2131100043;
        public static final int material_design_teal_800       = 2131100044;
        public static final int material_design_teal_900       = 2131100045;
        public static final int material_design_teal_a100      = 2131100046;
        public static final int material_design_teal_a200      = 2131100047;
        public static final int material_design_teal_a400      = 2131100048;
        public static final int material_design_teal_a700      = 2131100049;
        /**
         * text, text_white and text_white_87 hold 2131100050, 2131100051 and 2131100052. The
         * shorter name comes first because a prefix sorts before any longer text that extends it.
         */
        public static final int material_design_text           = 2131100050;
        public static final int material_design_text_white     = 2131100051;
        public static final int material_design_text_white_87  = 2131100052;
        /**
         * The white_1000 family mirrors black_1000 but also has _60 at 2131100059, which
         * black_1000 lacks. The two families therefore do not pair one for one, and white_1000_75
         * lands at 2131100060.
         */
        public static final int material_design_white_1000     = 2131100053;
        public static final int material_design_white_1000_10  = 2131100054;
        public static final int material_design_white_1000_15  = 2131100055;
        public static final int material_design_white_1000_20  = 2131100056;
        public static final int material_design_white_1000_25  = 2131100057;
        public static final int material_design_white_1000_50  = 2131100058;
        public static final int material_design_white_1000_60  = 2131100059;
        public static final int material_design_white_1000_75  = 2131100060;
        public static final int material_design_yellow_100     = 2131100061;
        public static final int material_design_yellow_200     = 2131100062;
        public static final int material_design_yellow_300     = 2131100063;
        public static final int material_design_yellow_400     = 2131100064;
        public static final int material_design_yellow_50      = 2131100065;
        public static final int material_design_yellow_500     = 2131100066;
        public static final int material_design_yellow_500_25  = 2131100067;
        public static final int material_design_yellow_500_50  = 2131100068;
        public static final int material_design_yellow_500_75  = 2131100069;
        public static final int material_design_yellow_600     = 2131100070;
        public static final int material_design_yellow_700     = 2131100071;
        public static final int material_design_yellow_800     = 2131100072;
        public static final int material_design_yellow_900     = 2131100073;
        public static final int material_design_yellow_a100    = 2131100074;
        public static final int material_design_yellow_a200    = 2131100075;
        public static final int material_design_yellow_a400    = 2131100076;
        /**
         * yellow_a700 at 2131100077 closes the gapless material run. The next color value in this
         * class is rowDark at 2131100107, so the numbers between are not named here.
         */
        public static final int material_design_yellow_a700    = 2131100077;

        /**
         * This is the highest color value, 2131100121, and the last color name in text order. The
         * layout web_altert_dialog and the view web_alert_dialog_content are separate constants in
         * LayoutIds and ViewIds, with values in those classes' own ranges.
         */
        public static final int web_alert_dialog_bg_color      = 2131100121;
    }

    /**
     * Dimension identifiers, all prefixed hintcase, gapless from 2131165318 to 2131165326 in
     * alphabetical name order. This range does not overlap the color range, so a dimension id
     * cannot be mistaken for a color id by value.
     */
    public static final class DimenIds {

        //hintcase
        public static final int hintcaseActivityHorizontalMargin   = 2131165318;
        public static final int hintcaseActivityVerticalMargin     = 2131165319;
        public static final int hintcaseArrowHeight                = 2131165320;
        public static final int hintcaseArrowWidth                 = 2131165321;
        /**
         * This hintcaseBubbleBorder holds 2131165322, not the 2131099727 of
         * ColorIds.hintcaseBubbleBorder. Static single imports of both would clash on the simple
         * name, so code that needs both must qualify at least one with its nested class.
         */
        public static final int hintcaseBubbleBorder               = 2131165322;
        public static final int hintcaseCornerRadius               = 2131165323;
        public static final int hintcaseShadow                     = 2131165324;
        public static final int hintcaseSmallMargin                = 2131165325;
        public static final int hintcaseZeroMargin                 = 2131165326;
    }

    /**
     * Drawable identifiers whose values rise with the names sorted as text. stripes64 is declared
     * second but holds the highest value, 2131231196, while hintcase_bubble_border_background at
     * 2131230843 is the lowest.
     */
    public static final class DrawableIds {

        public static final int hintcase_bubble_border_background  = 2131230843;
        public static final int stripes64                          = 2131231196;

        /**
         * Icons mostly come as a black and a blue variant with adjacent values, black first; for
         * example, ic_home_black is 2131230923 and ic_home_blue is 2131230924. The pairing exists
         * only in the names. ic_add_black and ic_sub_black have no blue entry here, so there is no
         * blue constant to switch to for them.
         */
        public static final int ic_add_black = 2131230862;
        public static final int ic_cancel_black = 2131230865;
        public static final int ic_cancel_blue  = 2131230866;
        public static final int ic_home_black   = 2131230923;
        public static final int ic_home_blue    = 2131230924;
        /**
         * The navigation icons take 2131231092 to 2131231095, well above ic_home_blue at
         * 2131230924. Pairs with neighbouring names can be far apart in value, and the gaps are
         * not named here.
         */
        public static final int ic_navigation_back_black = 2131231092;
        public static final int ic_navigation_back_blue  = 2131231093;
        public static final int ic_navigation_forward_black = 2131231094;
        public static final int ic_navigation_forward_blue  = 2131231095;
        /**
         * reload, replay and search each hold a black and blue pair in one consecutive stretch,
         * 2131231128 to 2131231133, because those names sort next to each other.
         */
        public static final int ic_reload_black = 2131231128;
        public static final int ic_reload_blue  = 2131231129;
        public static final int ic_replay_black = 2131231130;
        public static final int ic_replay_blue  = 2131231131;
        public static final int ic_search_black = 2131231132;
        public static final int ic_search_blue  = 2131231133;
        /**
         * ic_sub_black at 2131231148 sits between ic_search_blue (2131231133) and stripes64
         * (2131231196), where its name sorts, even though it is declared after all the paired
         * icons.
         */
        public static final int ic_sub_black = 2131231148;
    }

    /**
     * String identifiers, ordered as their names compared as text, from about_feedback at
     * 2131689502 to changelog_title at 2131689594.
     */
    public static final class StringIds {

        /**
         * about_feedback and about_feedback_title are adjacent at 2131689502 and 2131689503
         * because the shorter name is a prefix of the longer.
         */
        public static final int about_feedback = 2131689502;
        public static final int about_feedback_title = 2131689503;
        /**
         * The battery_ strings form one gapless run from 2131689569 to 2131689584, grouped as
         * health, plugged and status because those words sort in that order. Within health,
         * over_voltage (2131689572) precedes overheat (2131689573) because an underscore sorts
         * before the letter h.
         */
        public static final int battery_health_cold = 2131689569;
        public static final int battery_health_dead = 2131689570;
        public static final int battery_health_good = 2131689571;
        public static final int battery_health_over_voltage = 2131689572;
        public static final int battery_health_overheat = 2131689573;
        public static final int battery_health_unknown = 2131689574;
        public static final int battery_health_unspecified_failure = 2131689575;
        /**
         * battery_plugged_ covers ac, battery, plugged and usb at 2131689576 to 2131689579. Each
         * is its own constant, and nothing in this class links them to any other number.
         */
        public static final int battery_plugged_ac = 2131689576;
        public static final int battery_plugged_battery = 2131689577;
        public static final int battery_plugged_plugged = 2131689578;
        public static final int battery_plugged_usb = 2131689579;
        /**
         * battery_status_ holds five entries at 2131689580 to 2131689584, with unknown last.
         * battery_health_unknown is a separate id, 2131689574, so the two unknown strings are
         * different constants.
         */
        public static final int battery_status_charging = 2131689580;
        public static final int battery_status_discharging = 2131689581;
        public static final int battery_status_full = 2131689582;
        public static final int battery_status_not_charging = 2131689583;
        public static final int battery_status_unknown = 2131689584;
        /**
         * cafedroid_libname at 2131689587 and changelog_title at 2131689594 leave gaps after the
         * battery run; those numbers are not named in this class.
         */
        public static final int cafedroid_libname = 2131689587;
        public static final int changelog_title = 2131689594;
    }

    /**
     * Layout identifiers from 2131492891 to 2131492976. The braces, not the indentation, decide
     * membership: every field up to the brace after web_layout_blue belongs to this nested class,
     * including the less indented seekbar and web_altert_dialog fields.
     */
    public static final class LayoutIds {

        public static final int admob_listactivity_listview = 2131492891;
        /**
         * gauge_progress_view and its _med and _thin forms are consecutive at 2131492917 to
         * 2131492919. The base name sorts first as a prefix of the other two.
         */
        public static final int gauge_progress_view        = 2131492917;
        public static final int gauge_progress_view_med    = 2131492918;
        public static final int gauge_progress_view_thin   = 2131492919;

    /**
     * LayoutIds.seekbar_view is 2131492963 and ViewIds.seekbar_view is 2131296583. They share a
     * simple name but not a value, so the enclosing class picks which number is used.
     */
    public static final int seekbar_view = 2131492963;
    public static final int seekbar_view_add_sub = 2131492964;

    /**
     * web_altert_dialog at 2131492974 is followed by the black and blue web layouts at 2131492975
     * and 2131492976. This is the same black-then-blue adjacency the icon drawables show.
     */
    public static final int web_altert_dialog = 2131492974;
        public static final int web_layout_black = 2131492975;
        public static final int web_layout_blue  = 2131492976;

    }

    /**
     * View identifiers from 2131296302 to 2131296670. Every field up to the closing brace after
     * content_with_border belongs here, whatever its indentation.
     */
    public static final class ViewIds {
        public static final int admob_listactivity_linearlayout = 2131296302;
        /**
         * gauge_progress and its _bar and _text children sit at 2131296404 to 2131296406. The
         * shared prefix keeps them consecutive.
         */
        public static final int gauge_progress = 2131296404;
        public static final int gauge_progress_bar = 2131296405;
        public static final int gauge_progress_text = 2131296406;

    /**
     * seekbar_view and its add, bar, sub and text entries are gapless at 2131296583 to 2131296587,
     * in alphabetical order of their suffixes.
     */
    public static final int seekbar_view = 2131296583;
    public static final int seekbar_view_add = 2131296584;
    public static final int seekbar_view_bar = 2131296585;
    public static final int seekbar_view_sub = 2131296586;
    public static final int seekbar_view_text = 2131296587;

    /**
     * The web_ view ids run from 2131296660 to 2131296670 in name order. web_alert_dialog_content
     * and web_alert_dialog_scrollview come first because "alert" sorts before "back".
     */
    public static final int web_alert_dialog_content = 2131296660;
        public static final int web_alert_dialog_scrollview = 2131296661;
        public static final int web_back        = 2131296662;
        public static final int web_buttons_layout = 2131296663;
        public static final int web_forward     = 2131296664;
        public static final int web_home        = 2131296665;
        /**
         * web_search_edit at 2131296668 follows web_home at 2131296665. The values 2131296666 and
         * 2131296667 are not named in this class.
         */
        public static final int web_search_edit = 2131296668;
        public static final int web_search_go   = 2131296669;
        public static final int web_view        = 2131296670;

    /**
     * content_with_border is declared last, but its value 2131296335 lies between
     * admob_listactivity_linearlayout (2131296302) and gauge_progress (2131296404), which is where
     * its name sorts.
     */
    public static final int content_with_border = 2131296335;
    }

    /**
     * Style identifiers, all prefixed hintcase, from 2131755430 to 2131755438.
     */
    public static final class StyleIds {

        //hintcase
        public static final int hintcaseButtonNice     = 2131755430;
        public static final int hintcaseContent        = 2131755431;
        /**
         * The values skip numbers: Content is 2131755431, ContentDark 2131755433, ContentLight
         * 2131755435 and TitleLight 2131755438. The Dark and Light variants therefore sit at no
         * fixed offset from their base style and have to be picked by name.
         */
        public static final int hintcaseContentDark    = 2131755433;
        public static final int hintcaseContentLight   = 2131755435;
        public static final int hintcaseTitle          = 2131755436;
        public static final int hintcaseTitleLight     = 2131755438;

    }
}
