/*
 * Holds a flat table of named int identifiers, one public static final field per attribute name,
 * so other code can refer to each attribute by a fixed number. Every value shares the high half
 * 0x7f04. Across the whole class, values rise strictly in the case-sensitive sort order of the
 * names, so no two fields share an id. Most fields get their value in the declaration and are
 * compile-time constants. The rest are blank finals filled in by the static initializer at the
 * end, which runs once when the class is first initialized, and the two groups behave differently
 * for code that reads them.
 */
package app.resources;

/** Дополнительный класс для доступа к id ресурсам с описанием id attr одного подраздела values. */
public final class AttrIds {

    /**
     * Initialized with a constant expression, so this field and every other field with an inline
     * value is a constant variable. The compiler copies the number into each class that reads it,
     * such a read does not initialize AttrIds, and the field may be used as a switch case label. A
     * changed value therefore reaches a reader only after that reader is recompiled.
     */
    public static final int actionBarDivider = 0x7f040000;
    public static final int actionBarItemBackground = 0x7f040001;
    /**
     * Declared without an initializer, so this is a blank final that the static block must assign
     * exactly once, or the class does not compile. Fields like this are not constant variables.
     * Each read from another class goes through the field and first triggers initialization of
     * AttrIds, and such fields cannot be switch case labels.
     */
    public static final int actionBarPopupTheme;
    public static final int actionBarSize;
    /**
     * Its neighbours 0x7f040002 and 0x7f040003 are the two blank finals above. The inline values
     * alone seem to skip here, and the static block fills that hole.
     */
    public static final int actionBarSplitStyle = 0x7f040004;
    public static final int actionBarStyle;
    public static final int actionBarTabBarStyle;
    public static final int actionBarTabStyle;
    public static final int actionBarTabTextStyle;
    public static final int actionBarTheme;
    public static final int actionBarWidgetTheme;
    public static final int actionButtonStyle = 0x7f04000b;
    public static final int actionDropDownStyle;
    public static final int actionLayout = 0x7f04000d;
    public static final int actionMenuTextAppearance = 0x7f04000e;
    public static final int actionMenuTextColor = 0x7f04000f;
    public static final int actionModeBackground = 0x7f040010;
    public static final int actionModeCloseButtonStyle = 0x7f040011;
    public static final int actionModeCloseDrawable = 0x7f040012;
    public static final int actionModeCopyDrawable = 0x7f040013;
    public static final int actionModeCutDrawable = 0x7f040014;
    public static final int actionModeFindDrawable = 0x7f040015;
    public static final int actionModePasteDrawable = 0x7f040016;
    public static final int actionModePopupWindowStyle;
    public static final int actionModeSelectAllDrawable = 0x7f040018;
    public static final int actionModeShareDrawable = 0x7f040019;
    public static final int actionModeSplitBackground = 0x7f04001a;
    public static final int actionModeStyle;
    public static final int actionModeWebSearchDrawable = 0x7f04001c;
    public static final int actionOverflowButtonStyle;
    public static final int actionOverflowMenuStyle;
    public static final int actionProviderClass = 0x7f04001f;
    public static final int actionViewClass = 0x7f040020;
    public static final int activityChooserViewStyle = 0x7f040021;
    /**
     * The values jump from 0x7f040021 to 0x7f040025, so 0x7f040022 to 0x7f040024 have no name in
     * this class.
     */
    public static final int alertDialogButtonGroupStyle = 0x7f040025;
    public static final int alertDialogCenterButtons;
    public static final int alertDialogStyle;
    public static final int alertDialogTheme;
    public static final int allowStacking = 0x7f040029;
    public static final int alpha = 0x7f04002a;
    public static final int alphabeticModifiers = 0x7f04002b;
    public static final int arrowHeadLength = 0x7f04002c;
    public static final int arrowShaftLength = 0x7f04002d;
    public static final int autoCompleteTextViewStyle;
    public static final int autoSizeMaxTextSize = 0x7f04002f;
    public static final int autoSizeMinTextSize = 0x7f040030;
    public static final int autoSizePresetSizes = 0x7f040031;
    public static final int autoSizeStepGranularity = 0x7f040032;
    public static final int autoSizeTextType = 0x7f040033;
    public static final int background = 0x7f040034;
    public static final int backgroundSplit = 0x7f040035;
    public static final int backgroundStacked = 0x7f040036;
    public static final int backgroundTint = 0x7f040037;
    public static final int backgroundTintMode = 0x7f040038;
    public static final int barLength = 0x7f040039;
    /**
     * Another jump, from barLength at 0x7f040039 to 0x7f040043. Ids are not contiguous, so code
     * cannot get a neighbour's id by adding one to this one.
     */
    public static final int borderlessButtonStyle = 0x7f040043;
    public static final int buttonBarButtonStyle = 0x7f040051;
    public static final int buttonBarNegativeButtonStyle = 0x7f040052;
    public static final int buttonBarNeutralButtonStyle = 0x7f040053;
    public static final int buttonBarPositiveButtonStyle = 0x7f040054;
    public static final int buttonBarStyle = 0x7f040055;
    public static final int buttonCompat = 0x7f040056;
    public static final int buttonGravity = 0x7f040057;
    public static final int buttonIconDimen = 0x7f040058;
    public static final int buttonPanelSideLayout = 0x7f040059;
    /**
     * Receives 0x7f04005b in the static block, which falls between buttonPanelSideLayout at
     * 0x7f040059 and buttonStyleSmall at 0x7f04005c, so the name order holds across both groups.
     */
    public static final int buttonStyle;
    public static final int buttonStyleSmall = 0x7f04005c;
    public static final int buttonTint = 0x7f04005d;
    public static final int buttonTintMode = 0x7f04005e;
    public static final int checkboxStyle;
    public static final int checkedTextViewStyle = 0x7f04006c;
    public static final int closeIcon = 0x7f040080;
    public static final int closeItemLayout = 0x7f040087;
    public static final int collapseContentDescription = 0x7f040088;
    public static final int collapseIcon = 0x7f040089;
    public static final int color = 0x7f04008c;
    /**
     * Set in the static block to 0x7f04008d, right after color at 0x7f04008c, while the nearby
     * colorError and colorPrimary are inline constants.
     */
    public static final int colorAccent;
    public static final int colorBackgroundFloating = 0x7f04008e;
    public static final int colorButtonNormal;
    public static final int colorControlActivated;
    public static final int colorControlHighlight;
    public static final int colorControlNormal;
    public static final int colorError = 0x7f040095;
    public static final int colorPrimary = 0x7f040097;
    public static final int colorPrimaryDark = 0x7f040098;
    public static final int colorSwitchThumbNormal;
    public static final int commitIcon = 0x7f04009e;
    public static final int contentDescription = 0x7f0400a2;
    public static final int contentInsetEnd = 0x7f0400a3;
    public static final int contentInsetEndWithActions = 0x7f0400a4;
    public static final int contentInsetLeft = 0x7f0400a5;
    public static final int contentInsetRight = 0x7f0400a6;
    public static final int contentInsetStart = 0x7f0400a7;
    public static final int contentInsetStartWithNavigation = 0x7f0400a8;
    public static final int controlBackground = 0x7f0400af;
    public static final int customNavigationLayout = 0x7f0400b6;
    public static final int defaultQueryHint = 0x7f0400b7;
    public static final int dialogCornerRadius = 0x7f0400b8;
    public static final int dialogPreferredPadding = 0x7f0400b9;
    public static final int dialogTheme;
    public static final int displayOptions = 0x7f0400bb;
    public static final int divider = 0x7f0400bc;
    public static final int dividerHorizontal = 0x7f0400bd;
    public static final int dividerPadding = 0x7f0400be;
    public static final int dividerVertical = 0x7f0400bf;
    public static final int drawableBottomCompat = 0x7f0400c0;
    public static final int drawableEndCompat = 0x7f0400c1;
    public static final int drawableLeftCompat = 0x7f0400c2;
    public static final int drawableRightCompat = 0x7f0400c3;
    public static final int drawableSize = 0x7f0400c4;
    public static final int drawableStartCompat = 0x7f0400c5;
    public static final int drawableTint = 0x7f0400c6;
    public static final int drawableTintMode = 0x7f0400c7;
    public static final int drawableTopCompat = 0x7f0400c8;
    public static final int drawerArrowStyle = 0x7f0400c9;
    /**
     * Names sort by character code, not by dictionary order. dropDownListViewStyle gets 0x7f0400ca
     * and comes before dropdownListPreferredItemHeight at 0x7f0400cb because uppercase D (0x44)
     * sorts before lowercase d (0x64).
     */
    public static final int dropDownListViewStyle;
    public static final int dropdownListPreferredItemHeight = 0x7f0400cb;
    public static final int editTextBackground = 0x7f0400cc;
    public static final int editTextColor = 0x7f0400cd;
    public static final int editTextStyle;
    public static final int elevation = 0x7f0400cf;
    public static final int expandActivityOverflowButtonDrawable = 0x7f0400d5;
    public static final int firstBaselineToTopHeight = 0x7f0400e9;
    public static final int font = 0x7f0400eb;
    public static final int fontFamily = 0x7f0400ec;
    public static final int fontProviderAuthority = 0x7f0400ed;
    public static final int fontProviderCerts = 0x7f0400ee;
    public static final int fontProviderFetchStrategy = 0x7f0400ef;
    public static final int fontProviderFetchTimeout = 0x7f0400f0;
    public static final int fontProviderPackage = 0x7f0400f1;
    public static final int fontProviderQuery = 0x7f0400f2;
    public static final int fontStyle = 0x7f0400f3;
    public static final int fontVariationSettings = 0x7f0400f4;
    public static final int fontWeight = 0x7f0400f5;
    public static final int gapBetweenBars = 0x7f0400f7;
    public static final int goIcon = 0x7f0400f8;
    public static final int height = 0x7f0400fa;
    public static final int hideOnContentScroll = 0x7f0400ff;
    public static final int homeAsUpIndicator = 0x7f040104;
    public static final int homeLayout = 0x7f040105;
    /**
     * The same character order places iconTint (0x7f040117) and iconTintMode before
     * iconifiedByDefault (0x7f040119), since uppercase T precedes lowercase i.
     */
    public static final int icon = 0x7f040111;
    public static final int iconTint = 0x7f040117;
    public static final int iconTintMode = 0x7f040118;
    public static final int iconifiedByDefault = 0x7f040119;
    public static final int imageButtonStyle;
    public static final int indeterminateProgressStyle = 0x7f040125;
    public static final int initialActivityCount = 0x7f040126;
    public static final int isLightTheme = 0x7f040128;
    public static final int itemPadding = 0x7f04012f;
    public static final int lastBaselineToBottomHeight = 0x7f040137;
    public static final int layout = 0x7f040138;
    /**
     * This is the widest jump in the table, from layout at 0x7f040138 to lineHeight at 0x7f040177,
     * and it leaves 62 numbers with no name here.
     */
    public static final int lineHeight = 0x7f040177;
    public static final int listChoiceBackgroundIndicator = 0x7f040179;
    public static final int listChoiceIndicatorMultipleAnimated = 0x7f04017a;
    public static final int listChoiceIndicatorSingleAnimated = 0x7f04017b;
    public static final int listDividerAlertDialog = 0x7f04017c;
    public static final int listItemLayout = 0x7f04017d;
    public static final int listLayout = 0x7f04017e;
    public static final int listMenuViewStyle;
    public static final int listPopupWindowStyle = 0x7f040180;
    public static final int listPreferredItemHeight = 0x7f040181;
    public static final int listPreferredItemHeightLarge = 0x7f040182;
    public static final int listPreferredItemHeightSmall = 0x7f040183;
    public static final int listPreferredItemPaddingEnd = 0x7f040184;
    public static final int listPreferredItemPaddingLeft = 0x7f040185;
    public static final int listPreferredItemPaddingRight = 0x7f040186;
    public static final int listPreferredItemPaddingStart = 0x7f040187;
    public static final int logo = 0x7f040188;
    public static final int logoDescription = 0x7f040189;
    public static final int maxButtonHeight = 0x7f04018d;
    public static final int measureWithLargestChild = 0x7f040191;
    public static final int menu = 0x7f040192;
    public static final int multiChoiceItemLayout = 0x7f040194;
    public static final int navigationContentDescription = 0x7f040195;
    public static final int navigationIcon = 0x7f040196;
    public static final int navigationMode = 0x7f040197;
    public static final int numericModifiers = 0x7f040199;
    public static final int overlapAnchor = 0x7f04019a;
    public static final int paddingBottomNoButtons = 0x7f04019b;
    public static final int paddingEnd = 0x7f04019c;
    public static final int paddingStart = 0x7f04019d;
    public static final int paddingTopNoTitle = 0x7f04019e;
    public static final int panelBackground = 0x7f04019f;
    public static final int panelMenuListTheme;
    public static final int panelMenuListWidth = 0x7f0401a1;
    public static final int popupMenuStyle = 0x7f0401a7;
    public static final int popupTheme = 0x7f0401a8;
    public static final int popupWindowStyle = 0x7f0401a9;
    public static final int preserveIconSpacing = 0x7f0401aa;
    public static final int progressBarPadding = 0x7f0401ac;
    public static final int progressBarStyle = 0x7f0401ad;
    public static final int queryBackground = 0x7f0401ae;
    public static final int queryHint = 0x7f0401af;
    /**
     * radioButtonStyle and ratingBarStyle come from the static block as 0x7f0401b0 and 0x7f0401b1.
     * They sit just ahead of the inline ratingBarStyleIndicator at 0x7f0401b2, so the two groups
     * interleave without collisions.
     */
    public static final int radioButtonStyle;
    public static final int ratingBarStyle;
    public static final int ratingBarStyleIndicator = 0x7f0401b2;
    public static final int ratingBarStyleSmall = 0x7f0401b3;
    public static final int searchHintIcon = 0x7f0401ba;
    public static final int searchIcon = 0x7f0401bb;
    public static final int searchViewStyle;
    public static final int seekBarStyle;
    public static final int selectableItemBackground = 0x7f0401be;
    public static final int selectableItemBackgroundBorderless = 0x7f0401bf;
    public static final int showAsAction = 0x7f0401c0;
    public static final int showDividers = 0x7f0401c1;
    public static final int showText = 0x7f0401c3;
    public static final int showTitle = 0x7f0401c4;
    public static final int singleChoiceItemLayout = 0x7f0401c5;
    public static final int spinBars = 0x7f0401cb;
    public static final int spinnerDropDownItemStyle = 0x7f0401cc;
    public static final int spinnerStyle;
    public static final int splitTrack = 0x7f0401ce;
    public static final int srcCompat = 0x7f0401cf;
    public static final int state_above_anchor = 0x7f0401d1;
    public static final int subMenuArrow = 0x7f0401da;
    public static final int submitBackground = 0x7f0401db;
    public static final int subtitle = 0x7f0401dc;
    public static final int subtitleTextAppearance = 0x7f0401dd;
    public static final int subtitleTextColor = 0x7f0401de;
    public static final int subtitleTextStyle = 0x7f0401df;
    public static final int suggestionRowLayout = 0x7f0401e0;
    public static final int switchMinWidth = 0x7f0401e1;
    public static final int switchPadding = 0x7f0401e2;
    public static final int switchStyle = 0x7f0401e3;
    public static final int switchTextAppearance = 0x7f0401e4;
    /**
     * Follows switchTextAppearance (0x7f0401e4) at 0x7f0401ff, skipping 26 numbers.
     */
    public static final int textAllCaps = 0x7f0401ff;
    public static final int textAppearanceLargePopupMenu = 0x7f04020a;
    public static final int textAppearanceListItem = 0x7f04020b;
    public static final int textAppearanceListItemSecondary = 0x7f04020c;
    public static final int textAppearanceListItemSmall = 0x7f04020d;
    public static final int textAppearancePopupMenuHeader = 0x7f04020f;
    public static final int textAppearanceSearchResultSubtitle = 0x7f040210;
    public static final int textAppearanceSearchResultTitle = 0x7f040211;
    public static final int textAppearanceSmallPopupMenu = 0x7f040212;
    public static final int textColorAlertDialogListItem = 0x7f040215;
    public static final int textColorSearchUrl;
    public static final int textLocale = 0x7f040219;
    public static final int theme = 0x7f04021b;
    public static final int thickness = 0x7f04021c;
    public static final int thumbTextPadding = 0x7f04021d;
    public static final int thumbTint = 0x7f04021e;
    public static final int thumbTintMode = 0x7f04021f;
    public static final int tickMark = 0x7f040220;
    public static final int tickMarkTint = 0x7f040221;
    public static final int tickMarkTintMode = 0x7f040222;
    public static final int tint = 0x7f040223;
    public static final int tintMode = 0x7f040224;
    public static final int title = 0x7f040225;
    /**
     * titleMargin and titleMargins are separate entries with separate ids, 0x7f040227 and
     * 0x7f04022c. The four side-specific names sort between them because uppercase B, E, S and T
     * precede lowercase s.
     */
    public static final int titleMargin = 0x7f040227;
    public static final int titleMarginBottom = 0x7f040228;
    public static final int titleMarginEnd = 0x7f040229;
    public static final int titleMarginStart = 0x7f04022a;
    public static final int titleMarginTop = 0x7f04022b;
    public static final int titleMargins = 0x7f04022c;
    public static final int titleTextAppearance = 0x7f04022d;
    public static final int titleTextColor = 0x7f04022e;
    public static final int titleTextStyle = 0x7f04022f;
    /**
     * Both toolbar entries are blank finals, given 0x7f040231 and 0x7f040232 in the static block.
     * That is why the inline values pass from titleTextStyle at 0x7f04022f to
     * tooltipForegroundColor at 0x7f040233, and only 0x7f040230 stays unnamed.
     */
    public static final int toolbarNavigationButtonStyle;
    public static final int toolbarStyle;
    public static final int tooltipForegroundColor = 0x7f040233;
    public static final int tooltipFrameBackground = 0x7f040234;
    public static final int tooltipText = 0x7f040235;
    public static final int track = 0x7f040236;
    public static final int trackTint = 0x7f040237;
    public static final int trackTintMode = 0x7f040238;
    public static final int ttcIndex = 0x7f040239;
    public static final int viewInflaterClass = 0x7f04023b;
    public static final int voiceIcon = 0x7f04023c;
    public static final int windowActionBar = 0x7f04023d;
    public static final int windowActionBarOverlay = 0x7f04023e;
    public static final int windowActionModeOverlay = 0x7f04023f;
    public static final int windowFixedHeightMajor = 0x7f040240;
    public static final int windowFixedHeightMinor = 0x7f040241;
    public static final int windowFixedWidthMajor = 0x7f040242;
    public static final int windowFixedWidthMinor = 0x7f040243;
    public static final int windowMinWidthMajor = 0x7f040244;
    public static final int windowMinWidthMinor = 0x7f040245;
    /**
     * Last and highest id, 0x7f040246, and the static block assigns nothing above it.
     */
    public static final int windowNoTitle = 0x7f040246;

	static {
		// Runs once, when the class is first initialized, and gives each blank final above its
		// single value. The assignments follow the declaration order, though Java only requires
		// that each blank final be assigned exactly once here, in any order. Code running during
		// AttrIds initialization before this block finishes would read these fields as 0.
		actionBarPopupTheme = 0x7f040002;
		actionBarSize = 0x7f040003;
		actionBarStyle = 0x7f040005;
		actionBarTabBarStyle = 0x7f040006;
		actionBarTabStyle = 0x7f040007;
		actionBarTabTextStyle = 0x7f040008;
		actionBarTheme = 0x7f040009;
		actionBarWidgetTheme = 0x7f04000a;
		actionDropDownStyle = 0x7f04000c;
		actionModePopupWindowStyle = 0x7f040017;
		actionModeStyle = 0x7f04001b;
		actionOverflowButtonStyle = 0x7f04001d;
		actionOverflowMenuStyle = 0x7f04001e;
		alertDialogCenterButtons = 0x7f040026;
		alertDialogStyle = 0x7f040027;
		alertDialogTheme = 0x7f040028;
		autoCompleteTextViewStyle = 0x7f04002e;
		// buttonStyle has no initializer at its declaration, so deleting this line would fail to
		// compile. Adding an initializer there while keeping this line would also fail to compile.
		buttonStyle = 0x7f04005b;
		checkboxStyle = 0x7f040067;
		colorAccent = 0x7f04008d;
		colorButtonNormal = 0x7f040091;
		colorControlActivated = 0x7f040092;
		colorControlHighlight = 0x7f040093;
		colorControlNormal = 0x7f040094;
		colorSwitchThumbNormal = 0x7f04009b;
		// dialogTheme gets 0x7f0400ba, between dialogPreferredPadding at 0x7f0400b9 and
		// displayOptions at 0x7f0400bb. Its value keeps the name order even though it is set here
		// rather than at the declaration.
		dialogTheme = 0x7f0400ba;
		dropDownListViewStyle = 0x7f0400ca;
		editTextStyle = 0x7f0400ce;
		imageButtonStyle = 0x7f040124;
		listMenuViewStyle = 0x7f04017f;
		panelMenuListTheme = 0x7f0401a0;
		radioButtonStyle = 0x7f0401b0;
		ratingBarStyle = 0x7f0401b1;
		searchViewStyle = 0x7f0401bc;
		seekBarStyle = 0x7f0401bd;
		spinnerStyle = 0x7f0401cd;
		// textColorSearchUrl gets 0x7f040216, one above textColorAlertDialogListItem at
		// 0x7f040215. The next name, textLocale, sits at 0x7f040219.
		textColorSearchUrl = 0x7f040216;
		toolbarNavigationButtonStyle = 0x7f040231;
		// Final assignment. The block sets 39 fields in all, one for each blank final declared
		// above.
		toolbarStyle = 0x7f040232;
	}

}
