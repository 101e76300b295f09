/*
 * Loads the viewer's user-interface strings from a resource bundle class and exposes them as
 * static fields. Class initialization first fetches the bundle as a Table and rejects it when its
 * CRC32 field holds anything other than zero or the expected number. It then copies entries 0
 * through 192 by index into resString0 to resString192, and the named aliases declared after the
 * static block take their values from those fields, with several names sharing one entry.
 * getString and getStringById read entries at run time by index or by field name, and Table serves
 * entries from its strings array by integer key, using MessageFormat for parameterized text.
 */
package com.borland.primetime.help.viewer;

import com.brabetix.runtimehelp.ClassLookupFallback;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res {

  /**
   * None of these is a compile-time constant, since each is assigned in the static block rather
   * than by a constant initializer. Other classes therefore read them at run time, and the first
   * access from any class triggers this class's initialization, the bundle lookup and the checksum
   * test.
   */
  static final String resString192;
  static final String resString191;
  static final String resString190;
  static final String resString189;
  static final String resString188;
  static final String resString187;
  static final String resString186;
  static final String resString185;
  static final String resString184;
  static final String resString183;
  static final String resString182;
  static final String resString181;
  static final String resString180;
  static final String resString179;
  static final String resString178;
  static final String resString177;
  static final String resString176;
  static final String resString175;
  static final String resString174;
  static final String resString173;
  static final String resString172;
  static final String resString171;
  static final String resString170;
  static final String resString169;
  static final String resString168;
  static final String resString167;
  static final String resString166;
  static final String resString165;
  static final String resString164;
  static final String resString163;
  static final String resString162;
  static final String resString161;
  static final String resString160;
  static final String resString159;
  static final String resString158;
  static final String resString157;
  static final String resString156;
  static final String resString155;
  static final String resString154;
  static final String resString153;
  static final String resString152;
  static final String resString151;
  static final String resString150;
  static final String resString149;
  static final String resString148;
  static final String resString147;
  static final String resString146;
  static final String resString145;
  static final String resString144;
  static final String resString143;
  static final String resString142;
  static final String resString141;
  static final String resString140;
  static final String resString139;
  static final String resString138;
  static final String resString137;
  static final String resString136;
  static final String resString135;
  static final String resString134;
  static final String resString133;
  static final String resString132;
  static final String resString131;
  static final String resString130;
  static final String resString129;
  static final String resString128;
  static final String resString127;
  static final String resString126;
  static final String resString125;
  static final String resString124;
  static final String resString123;
  static final String resString122;
  static final String resString121;
  static final String resString120;
  static final String resString119;
  static final String resString118;
  static final String resString117;
  static final String resString116;
  static final String resString115;
  static final String resString114;
  static final String resString113;
  static final String resString112;
  static final String resString111;
  static final String resString110;
  static final String resString109;
  static final String resString108;
  static final String resString107;
  static final String resString106;
  static final String resString105;
  static final String resString104;
  static final String resString103;
  static final String resString102;
  static final String resString101;
  static final String resString100;
  static final String resString99;
  static final String resString98;
  static final String resString97;
  static final String resString96;
  static final String resString95;
  static final String resString94;
  static final String resString93;
  static final String resString92;
  static final String resString91;
  static final String resString90;
  static final String resString89;
  static final String resString88;
  static final String resString87;
  static final String resString86;
  static final String resString85;
  static final String resString84;
  static final String resString83;
  static final String resString82;
  static final String resString81;
  static final String resString80;
  static final String resString79;
  static final String resString78;
  static final String resString77;
  static final String resString76;
  static final String resString75;
  static final String resString74;
  static final String resString73;
  static final String resString72;
  static final String resString71;
  static final String resString70;
  static final String resString69;
  static final String resString68;
  static final String resString67;
  static final String resString66;
  static final String resString65;
  static final String resString64;
  static final String resString63;
  static final String resString62;
  static final String resString61;
  static final String resString60;
  static final String resString59;
  static final String resString58;
  static final String resString57;
  static final String resString56;
  static final String resString55;
  static final String resString54;
  static final String resString53;
  static final String resString52;
  static final String resString51;
  static final String resString50;
  static final String resString49;
  static final String resString48;
  static final String resString47;
  static final String resString46;
  static final String resString45;
  static final String resString44;
  static final String resString43;
  static final String resString42;
  static final String resString41;
  static final String resString40;
  static final String resString39;
  static final String resString38;
  static final String resString37;
  static final String resString36;
  static final String resString35;
  static final String resString34;
  static final String resString33;
  static final String resString32;
  static final String resString31;
  static final String resString30;
  static final String resString29;
  static final String resString28;
  static final String resString27;
  static final String resString26;
  static final String resString25;
  static final String resString24;
  static final String resString23;
  static final String resString22;
  static final String resString21;
  static final String resString20;
  static final String resString19;
  static final String resString18;
  static final String resString17;
  static final String resString16;
  static final String resString15;
  static final String resString14;
  static final String resString13;
  static final String resString12;
  static final String resString11;
  static final String resString10;
  static final String resString9;
  static final String resString8;
  static final String resString7;
  static final String resString6;
  static final String resString5;
  static final String resString4;
  static final String resString3;
  static final String resString2;
  static final String resString1;
  static final String resString0;
  /**
   * Declared above the static block so that it is loaded first, because Java runs static
   * initializers in textual order. getBundle throws MissingResourceException if no bundle of that
   * name exists, and the cast throws ClassCastException if the bundle found is not a Table; either
   * one aborts class initialization.
   */
  static final Table resTable = (Table)ResourceBundle.getBundle("com.borland.primetime.help.viewer.ResTable");
  /**
   * Equal to the literal in the static block and to Table's CRC32 field and getCRC32. The static
   * block's test compares against its own literal, so any change to this number must be made in
   * each of those places.
   */
  private static final long EXPECTED_CRC32 = 480061609L;
  /**
   * Caches the Class object that getStringById reflects on; it stays null until the first call
   * fills it through loadClass and is reused after that.
   */
  static Class resClass;

  /**
   * All of Res's members are static, so instances carry no state.
   */
  public Res() {
  }

  /**
   * Reads the table live instead of the copied resStringN fields. The index matches the field
   * suffix, so getString(55) returns the same entry as resString55 unless the strings array
   * changed after class initialization, and a missing index yields the table's fallback text
   * instead of an exception.
   */
  public static String getString(int i) {
    return resTable.getString(i);
  }

  // Reads the static field named s of this class; null if it cannot be read
  public static String getStringById(String s) {
    // Any exception from the field lookup, the field read or the String cast ends in null, whether
    // the name matches no field or the field holds a non-String value. NoClassDefFoundError from
    // loadClass is an Error, not an Exception, so it escapes this catch.
    try {
      return (String)ClassLookupFallback.findDeclaredField(resClass == null ? (resClass = loadClass("com.borland.primetime.help.viewer.Res")) : resClass, s).get(null);
    } catch(Exception e) {
      return null;
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, carrying the original
   * message, so that callers such as the resClass expression in getStringById need no throws
   * clause.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException _ex) {
      throw new NoClassDefFoundError(_ex.getMessage());
    }
  }

  static {
    // Reject a resource table whose checksum does not match this class
    long l = 480061609L;
    // l starts at the expected value, so if reading CRC32 throws, the test below passes and
    // loading continues.
    try {
      l = resTable.CRC32;
    } catch(Exception _ex) {
    }
    // Zero is accepted along with the expected value, so a table whose CRC32 is 0 skips the test.
    // Any other value throws, which surfaces as ExceptionInInitializerError on the first use of
    // Res, and later uses of the class then fail with NoClassDefFoundError.
    if(l != 0L && l != 480061609L)
      throw new MissingResourceException("Mismatching resources", "com.borland.primetime.help.viewer.ResTable", null);
    // Copies entries 0 through 192 in index order, each into the field with the same suffix. These
    // are snapshots taken once, so later changes to the table's strings array do not reach them,
    // and an index past the end of the array gets Table.getString's fallback text instead of
    // failing.
    resString0 = resTable.getString(0);
    resString1 = resTable.getString(1);
    resString2 = resTable.getString(2);
    resString3 = resTable.getString(3);
    resString4 = resTable.getString(4);
    resString5 = resTable.getString(5);
    resString6 = resTable.getString(6);
    resString7 = resTable.getString(7);
    resString8 = resTable.getString(8);
    resString9 = resTable.getString(9);
    resString10 = resTable.getString(10);
    resString11 = resTable.getString(11);
    resString12 = resTable.getString(12);
    resString13 = resTable.getString(13);
    resString14 = resTable.getString(14);
    resString15 = resTable.getString(15);
    resString16 = resTable.getString(16);
    resString17 = resTable.getString(17);
    resString18 = resTable.getString(18);
    resString19 = resTable.getString(19);
    resString20 = resTable.getString(20);
    resString21 = resTable.getString(21);
    resString22 = resTable.getString(22);
    resString23 = resTable.getString(23);
    resString24 = resTable.getString(24);
    resString25 = resTable.getString(25);
    resString26 = resTable.getString(26);
    resString27 = resTable.getString(27);
    resString28 = resTable.getString(28);
    resString29 = resTable.getString(29);
    resString30 = resTable.getString(30);
    resString31 = resTable.getString(31);
    resString32 = resTable.getString(32);
    resString33 = resTable.getString(33);
    resString34 = resTable.getString(34);
    resString35 = resTable.getString(35);
    resString36 = resTable.getString(36);
    resString37 = resTable.getString(37);
    resString38 = resTable.getString(38);
    resString39 = resTable.getString(39);
    resString40 = resTable.getString(40);
    resString41 = resTable.getString(41);
    resString42 = resTable.getString(42);
    resString43 = resTable.getString(43);
    resString44 = resTable.getString(44);
    resString45 = resTable.getString(45);
    resString46 = resTable.getString(46);
    resString47 = resTable.getString(47);
    resString48 = resTable.getString(48);
    resString49 = resTable.getString(49);
    resString50 = resTable.getString(50);
    resString51 = resTable.getString(51);
    resString52 = resTable.getString(52);
    resString53 = resTable.getString(53);
    resString54 = resTable.getString(54);
    resString55 = resTable.getString(55);
    resString56 = resTable.getString(56);
    resString57 = resTable.getString(57);
    resString58 = resTable.getString(58);
    resString59 = resTable.getString(59);
    resString60 = resTable.getString(60);
    resString61 = resTable.getString(61);
    resString62 = resTable.getString(62);
    resString63 = resTable.getString(63);
    resString64 = resTable.getString(64);
    resString65 = resTable.getString(65);
    resString66 = resTable.getString(66);
    resString67 = resTable.getString(67);
    resString68 = resTable.getString(68);
    resString69 = resTable.getString(69);
    resString70 = resTable.getString(70);
    resString71 = resTable.getString(71);
    resString72 = resTable.getString(72);
    resString73 = resTable.getString(73);
    resString74 = resTable.getString(74);
    resString75 = resTable.getString(75);
    resString76 = resTable.getString(76);
    resString77 = resTable.getString(77);
    resString78 = resTable.getString(78);
    resString79 = resTable.getString(79);
    resString80 = resTable.getString(80);
    resString81 = resTable.getString(81);
    resString82 = resTable.getString(82);
    resString83 = resTable.getString(83);
    resString84 = resTable.getString(84);
    resString85 = resTable.getString(85);
    resString86 = resTable.getString(86);
    resString87 = resTable.getString(87);
    resString88 = resTable.getString(88);
    resString89 = resTable.getString(89);
    resString90 = resTable.getString(90);
    resString91 = resTable.getString(91);
    resString92 = resTable.getString(92);
    resString93 = resTable.getString(93);
    resString94 = resTable.getString(94);
    resString95 = resTable.getString(95);
    resString96 = resTable.getString(96);
    resString97 = resTable.getString(97);
    resString98 = resTable.getString(98);
    resString99 = resTable.getString(99);
    resString100 = resTable.getString(100);
    resString101 = resTable.getString(101);
    resString102 = resTable.getString(102);
    resString103 = resTable.getString(103);
    resString104 = resTable.getString(104);
    resString105 = resTable.getString(105);
    resString106 = resTable.getString(106);
    resString107 = resTable.getString(107);
    resString108 = resTable.getString(108);
    resString109 = resTable.getString(109);
    resString110 = resTable.getString(110);
    resString111 = resTable.getString(111);
    resString112 = resTable.getString(112);
    resString113 = resTable.getString(113);
    resString114 = resTable.getString(114);
    resString115 = resTable.getString(115);
    resString116 = resTable.getString(116);
    resString117 = resTable.getString(117);
    resString118 = resTable.getString(118);
    resString119 = resTable.getString(119);
    resString120 = resTable.getString(120);
    resString121 = resTable.getString(121);
    resString122 = resTable.getString(122);
    resString123 = resTable.getString(123);
    resString124 = resTable.getString(124);
    resString125 = resTable.getString(125);
    resString126 = resTable.getString(126);
    resString127 = resTable.getString(127);
    resString128 = resTable.getString(128);
    resString129 = resTable.getString(129);
    resString130 = resTable.getString(130);
    resString131 = resTable.getString(131);
    resString132 = resTable.getString(132);
    resString133 = resTable.getString(133);
    resString134 = resTable.getString(134);
    resString135 = resTable.getString(135);
    resString136 = resTable.getString(136);
    resString137 = resTable.getString(137);
    resString138 = resTable.getString(138);
    resString139 = resTable.getString(139);
    resString140 = resTable.getString(140);
    resString141 = resTable.getString(141);
    resString142 = resTable.getString(142);
    resString143 = resTable.getString(143);
    resString144 = resTable.getString(144);
    resString145 = resTable.getString(145);
    resString146 = resTable.getString(146);
    resString147 = resTable.getString(147);
    resString148 = resTable.getString(148);
    resString149 = resTable.getString(149);
    resString150 = resTable.getString(150);
    resString151 = resTable.getString(151);
    resString152 = resTable.getString(152);
    resString153 = resTable.getString(153);
    resString154 = resTable.getString(154);
    resString155 = resTable.getString(155);
    resString156 = resTable.getString(156);
    resString157 = resTable.getString(157);
    resString158 = resTable.getString(158);
    resString159 = resTable.getString(159);
    resString160 = resTable.getString(160);
    resString161 = resTable.getString(161);
    resString162 = resTable.getString(162);
    resString163 = resTable.getString(163);
    resString164 = resTable.getString(164);
    resString165 = resTable.getString(165);
    resString166 = resTable.getString(166);
    resString167 = resTable.getString(167);
    resString168 = resTable.getString(168);
    resString169 = resTable.getString(169);
    resString170 = resTable.getString(170);
    resString171 = resTable.getString(171);
    resString172 = resTable.getString(172);
    resString173 = resTable.getString(173);
    resString174 = resTable.getString(174);
    resString175 = resTable.getString(175);
    resString176 = resTable.getString(176);
    resString177 = resTable.getString(177);
    resString178 = resTable.getString(178);
    resString179 = resTable.getString(179);
    resString180 = resTable.getString(180);
    resString181 = resTable.getString(181);
    resString182 = resTable.getString(182);
    resString183 = resTable.getString(183);
    resString184 = resTable.getString(184);
    resString185 = resTable.getString(185);
    resString186 = resTable.getString(186);
    resString187 = resTable.getString(187);
    resString188 = resTable.getString(188);
    resString189 = resTable.getString(189);
    resString190 = resTable.getString(190);
    resString191 = resTable.getString(191);
    // resString192 is the last entry copied; a table with fewer than 193 entries leaves the upper
    // fields holding fallback text, such as the table id followed by 192.
    resString192 = resTable.getString(192);

  }

  // The strings under the names the viewer reads them by: each is the ResTable entry on its right.
  // HtmlBrowser
  static final String refreshText = resString112;
  /**
   * These alias initializers come after the static block in the source, so they run after it and
   * see the loaded strings; placed above it, they would read blank finals before assignment, which
   * does not compile. Text and mnemonic names point to separate entries, for example refreshText
   * to 112 and refreshMnemonic to 107.
   */
  static final String refreshMnemonic = resString107;
  static final String printText = resString39;
  static final String printMnemonic = resString154;
  static final String copyText = resString25;
  static final String copyMnemonic = resString41;
  static final String selectAllText = resString8;
  static final String selectAllMnemonic = resString59;
  static final String homeText = resString84;
  static final String homeMnemonic = resString168;
  static final String backText = resString32;
  static final String backMnemonic = resString169;
  static final String forwardText = resString44;
  static final String forwardMnemonic = resString26;
  static final String zoomInText = resString161;
  static final String zoomInMnemonic = resString129;
  static final String zoomOutText = resString17;
  static final String zoomOutMnemonic = resString150;
  static final String zoomNormalText = resString113;
  static final String zoomNormalMnemonic = resString52;
  static final String viewSourceText = resString159;
  static final String viewSourceMnemonic = resString97;
  static final String browserFontSpec = resString5;
  static final String notFoundMessage = resString156;
  /**
   * notFoundTitle and FindDialog's findTitle both read entry 24, so they always show the same
   * text.
   */
  static final String notFoundTitle = resString24;
  static final String unknownErrorMessage = resString165;
  static final String proxyErrorMessage = resString192;
  // ViewerFrame: find-in-page dialog
  static final String findInPageTitle = resString148;
  /**
   * findInPageLabel shares entry 83 with FindDialog's findLabelText, and findNextText on the next
   * line shares entry 45 with findButtonText.
   */
  static final String findInPageLabel = resString83;
  static final String findNextText = resString45;
  /**
   * closeText, BookmarkEditor's closeLabel and FindDialog's closeButtonText all read entry 7, so
   * editing that one entry changes all three.
   */
  static final String closeText = resString7;
  /**
   * removeAllText and removeAllMnemonic share entries 6 and 87 with BookmarkEditor's clearLabel
   * and clearMnemonic.
   */
  static final String removeAllText = resString6;
  static final String removeAllMnemonic = resString87;
  // ViewerFrame: actions, text and mnemonic
  static final String openFileText = resString36;
  static final String openFileMnemonic = resString90;
  static final String quitText = resString42;
  static final String quitMnemonic = resString102;
  static final String exitText = resString37;
  static final String exitMnemonic = resString130;
  /**
   * findInPageText reads entry 133, the same entry as the toolbar's findInPageToolTip.
   */
  static final String findInPageText = resString133;
  static final String findInPageMnemonic = resString170;
  static final String syncTocText = resString65;
  static final String syncTocMnemonic = resString110;
  static final String nextTopicText = resString10;
  static final String nextTopicMnemonic = resString124;
  static final String previousTopicText = resString85;
  static final String previousTopicMnemonic = resString19;
  static final String addBookmarkText = resString101;
  static final String addBookmarkMnemonic = resString160;
  static final String editBookmarkText = resString100;
  static final String editBookmarkMnemonic = resString171;
  static final String showUrlText = resString69;
  static final String showUrlMnemonic = resString134;
  static final String showToolBarText = resString155;
  static final String showToolBarMnemonic = resString172;
  static final String showBooksetBarText = resString109;
  static final String showBooksetBarMnemonic = resString9;
  static final String showNavPanelText = resString178;
  static final String showNavPanelMnemonic = resString182;
  static final String fontsText = resString179;
  static final String fontsMnemonic = resString181;
  static final String moreText = resString58;
  static final String moreMnemonic = resString81;
  static final String defineBooksetsText = resString183;
  static final String defineBooksetsMnemonic = resString47;
  static final String howToUseHelpText = resString92;
  static final String howToUseHelpMnemonic = resString142;
  // ViewerFrame: status messages
  static final String notInTocStatus = resString14;
  static final String noTopicFoundStatus = resString80;
  static final String topicNotInTocStatus = resString23;
  // HelpToolBarPane
  static final String booksetLabelText = resString33;
  static final String defineBooksetsToolTip = resString43;
  /**
   * The toolbar tooltips for home, print and find-in-page reuse the entries of homeText (84),
   * printText (39) and findInPageText (133). The sync, previous and next tooltips read entries of
   * their own, 56, 77 and 164, rather than the 65, 85 and 10 of the menu texts.
   */
  static final String homeToolTip = resString84;
  static final String printToolTip = resString39;
  static final String findInPageToolTip = resString133;
  static final String syncTocToolTip = resString56;
  static final String previousTopicToolTip = resString77;
  static final String nextTopicToolTip = resString164;
  // NavPanel
  static final String contentsTabText = resString66;
  static final String indexTabText = resString0;
  static final String findTabText = resString75;
  // HelpPrinter
  static final String printNotSupportedMessage = resString12;
  static final String printErrorMessage = resString15;
  // HelpMenu: encodings
  static final String latin1Encoding = resString146;
  static final String centralEuropeanIsoEncoding = resString147;
  static final String centralEuropeanWindowsEncoding = resString82;
  static final String japaneseAutoDetectEncoding = resString70;
  static final String japaneseShiftJisEncoding = resString16;
  static final String japaneseEucEncoding = resString116;
  static final String traditionalChineseBig5Encoding = resString105;
  static final String simplifiedChineseGbEncoding = resString123;
  static final String koreanKscEncoding = resString163;
  static final String koreanEucEncoding = resString143;
  static final String unicodeUtf8Encoding = resString48;
  // HelpMenu: bookmarks, menus
  static final String bookmarkLimitMessage = resString167;
  static final String addBookmarkTitle = resString151;
  static final String fileMenuText = resString89;
  static final String editMenuText = resString76;
  static final String goMenuText = resString27;
  static final String bookmarksMenuText = resString79;
  static final String optionsMenuText = resString136;
  static final String encodingMenuText = resString103;
  static final String helpMenuText = resString95;
  // IndexPanel, SearchPanel
  static final String topicsFoundText = resString119;
  static final String selectIndexEntryLabel = resString62;
  static final String typeIndexEntryLabel = resString118;
  static final String noTopicMatchesMessage = resString64;
  static final String searchProgressTitle = resString29;
  static final String searchingInLabel = resString1;
  static final String topicNotFoundText = resString191;
  static final String chooseMatchLabel = resString152;
  static final String typeKeywordsLabel = resString72;
  static final String tipsText = resString54;
  static final String tipsMnemonic = resString175;
  static final String searchTipsToolTip = resString51;
  // BookmarkEditor
  static final String removeLabel = resString35;
  static final String removeMnemonic = resString63;
  static final String clearLabel = resString6;
  static final String clearMnemonic = resString87;
  static final String closeLabel = resString7;
  static final String closeMnemonic = resString78;
  static final String moveToTopLabel = resString21;
  static final String moveToTopMnemonic = resString34;
  static final String moveUpLabel = resString57;
  static final String moveUpMnemonic = resString174;
  static final String moveDownLabel = resString68;
  static final String moveDownMnemonic = resString20;
  static final String moveToBottomLabel = resString53;
  static final String moveToBottomMnemonic = resString73;
  static final String openLabel = resString117;
  static final String openMnemonic = resString120;
  static final String bookmarkEditorTitle = resString28;
  static final String bookmarkColumnName = resString190;
  // BookSetDialog
  static final String newBooksetName = resString114;
  /**
   * cancelText is entry 94, the same entry that ProgressDialog reads directly as resString94 for
   * its Cancel button.
   */
  static final String cancelText = resString94;
  static final String okText = resString38;
  static final String booksetsLabelText = resString74;
  static final String booksetsMnemonic = resString22;
  static final String deleteText = resString93;
  static final String deleteMnemonic = resString104;
  static final String newText = resString144;
  static final String newMnemonic = resString40;
  static final String availableLabelText = resString125;
  static final String availableMnemonic = resString131;
  static final String booksInSetLabelText = resString91;
  static final String booksInSetMnemonic = resString141;
  // FontDialog
  static final String fontDialogTitle = resString30;
  static final String fontNameLabelText = resString106;
  static final String fontNameMnemonic = resString111;
  static final String languageLabelText = resString3;
  static final String languageMnemonic = resString176;
  static final String sizeLabelText = resString158;
  static final String sizeMnemonic = resString177;
  static final String fontDialogNote = resString127;
  static final String fontDialogNoteContinued = resString128;
  /**
   * FontDialog's buttons read entries 180 and 184, not the 94 and 38 used by BookSetDialog's
   * cancelText and okText, so each pair can be worded separately.
   */
  static final String cancelButtonText = resString180;
  static final String okButtonText = resString184;
  // FontManager
  static final String westernLanguage = resString137;
  static final String centralEuropeanLanguage = resString138;
  static final String japaneseLanguage = resString126;
  static final String chineseLanguage = resString11;
  static final String simplifiedChineseLanguage = resString121;
  static final String koreanLanguage = resString18;
  // FindDialog
  static final String findTitle = resString24;
  /**
   * FindDialog takes all four of its strings from entries used elsewhere: findTitle (24),
   * findButtonText (45), closeButtonText (7) and findLabelText (83).
   */
  static final String findButtonText = resString45;
  static final String closeButtonText = resString7;
  static final String findLabelText = resString83;
  // ViewerDialog
  static final String backToolTip = resString32;
  /**
   * The ViewerDialog tooltips read entries 32 and 44, the same entries as backText and
   * forwardText.
   */
  static final String forwardToolTip = resString44;
  // MessageDialog
  static final String messageText = resString86;
  static final String messageTitle = resString4;

  /**
   * A ResourceBundle subclass whose entries are looked up by integer index into strings rather
   * than by string key. Res casts the bundle it loads to this type, so the bundle class it names
   * must be Table or a subclass of it.
   */
  public static class Table extends ResourceBundle {

    /**
     * Leaves strings unset; until the array is assigned, every getString call returns fallback
     * text and every format call throws NullPointerException.
     */
    public Table() {
    }
    /**
     * Prefix of the fallback text that getString returns for a key with no entry.
     */
    public String id = "com.borland.primetime.help.viewer.Res.Table";

    /**
     * Indexed by the integer keys used throughout Res; entry N is the value resStringN receives.
     */
    public String[] strings;



    /**
     * The format overloads substitute their arguments into the pattern stored at key through
     * MessageFormat, so a pattern such as "{0} of {1}" with 3 and 5 gives "3 of 5". Unlike
     * getString they have no fallback, and an out-of-range key throws
     * ArrayIndexOutOfBoundsException.
     */
    public final String format(int key, Object arg0, Object arg1, Object arg2) {
      return MessageFormat.format(strings[key], arg0, arg1, arg2);
    }

    public final String format(int key, Object arg0, Object arg1) {
      return MessageFormat.format(strings[key], arg0, arg1);
    }

    public final String format(int key, Object arg0) {
      return MessageFormat.format(strings[key], arg0);
    }

    /**
     * Passes the array as the whole argument list, so arg0[i] fills placeholder {i}; this overload
     * handles more than three arguments.
     */
    public final String format(int key, Object[] arg0) {
      return MessageFormat.format(strings[key], arg0);
    }

    /**
     * Any exception while reading the array is caught and turned into id followed by the key,
     * whether the index is past the end, negative or the array is null; for example, key 200 gives
     * the id with "200" appended.
     */
    public String getString(int key) {
      try {
        return strings[key];
      }
      catch (Exception ex) {
        return id + key;
      }
    }
    /**
     * Returns null instead of an enumeration; this table exposes no string keys and is read only
     * by integer index.
     */
    public Enumeration getKeys() {
      return null;
    }
    /**
     * Returns null for every string key, so lookups through ResourceBundle's string-keyed getters
     * find nothing in this table.
     */
    protected Object handleGetObject(String key) {
      return null;
    }

    /**
     * Read directly by Res's static block; the value must be 0 or equal to the literal there, or
     * Res rejects the table during class initialization.
     */
    public long CRC32 = 480061609L;
    /**
     * Static counterpart that returns the same constant; the static block reads the instance
     * field, not this method.
     */
    public static long getCRC32() {
      return 480061609L;
    }

    /**
     * Returns a fixed identifying string that is the same for every instance and differs from the
     * id field's value.
     */
    public static String getId() {
      return "package com.borland.primetime.help.viewer; res";
    }

  }

}
