/**
 * Layout constants of the 320x480 screen, shared by every class that implements this interface.
 * Rectangles are x, y, w, h.
 */
public interface ConstantsTable {
    /**
     * Fields of an interface are implicitly public static final, so classes that implement it,
     * such as GameConfig, read these by bare name; the array references are fixed, but writing an
     * element changes it for every implementer.
     */
    int DEFAULT_PAGE_COUNT = 3;

    int headerHeight = 30;
    int hintTop = 60;
    int hintHeight = 36;
    int bannerHeight = 60;
    int dialogTop = 160;
    int dialogHeight = 160;
    int popupTop = 300;
    int popupHeight = 120;
    int glyphHeight = 20;

    /** Screens that never become the only screen taking updates. */
    int[] skipScreens = {57};

    /** Equipment slots in the order the equipment screen lists them. */
    int[] slotOrder = {0, 1, 2, 3, 4};

    /**
     * Paired by index with markerY: five points 60 pixels apart, from x 40 to x 280, all at y 40.
     */
    int[] markerX = {40, 100, 160, 220, 280};
    int[] markerY = {40, 40, 40, 40, 40};

    /** Centres of the title screen's four entries. */
    int[] menuCenterX = {160, 160, 160, 160};
    /**
     * Paired by index with menuCenterX; the four entries sit 75 pixels apart, from y 180 to 405.
     */
    int[] menuCenterY = {180, 255, 330, 405};

    /**
     * Each row is one {x, y} centre.
     */
    int[][] cellCenters = {{60, 160}, {260, 160}, {60, 290}, {260, 290}, {160, 140}};

    String[] cardTypeNames = {"一卡通", "游戏卡", "话费卡"};
    /**
     * Row i lists the amounts for cardTypeNames[i], and drawType146 indexes both by the form's
     * variant; the first type offers five amounts, the other two four.
     */
    int[][] cardDenominations = {{10, 20, 30, 50, 100}, {20, 30, 50, 100}, {20, 30, 50, 100}};

    int[] effectX = {40, 150, 240, 200};
    int[] effectY = {0, 0, 240, 50};

    int[] spriteOffset = {0, 40};
    int[] previewOffset = {160, 220};

    /**
     * drawAvatar draws part i at x 115, y 120 + i * 28, so the five parts span y 120 to 232.
     */
    int[] avatarBounds = {110, 120, 60, 140};
    int[] cancelBounds = {190, 380, 80, 36};
    int[] confirmBounds = {50, 380, 80, 36};
    int[] choiceCloseBounds = {260, 110, 46, 46};
    int[] choiceFirstBounds = {50, 260, 100, 40};
    int[] choiceSecondBounds = {170, 260, 100, 40};
    int[] defaultButtonBounds = {260, 80, 46, 46};
    int[] effectCloseBounds = {260, 100, 46, 46};
    int[] effectOkBounds = {125, 400, 70, 36};
    int[] extraFirstBounds = {60, 285, 40, 36};
    int[] extraSecondBounds = {220, 285, 40, 36};
    int[] fieldOneBounds = {70, 240, 200, 30};
    int[] fieldTwoBounds = {70, 290, 200, 30};
    int[] finishCloseBounds = {260, 100, 46, 46};
    int[] finishOkBounds = {50, 360, 90, 40};
    int[] finishCancelBounds = {180, 360, 90, 40};
    int[] firstActionBounds = {40, 380, 100, 36};
    int[] secondActionBounds = {180, 380, 100, 36};
    int[] formBounds = {40, 130, 60, 26};
    int[] gridBounds = {10, 200, 90, 90};
    int[] gridCloseBounds = {260, 120, 46, 46};
    int[] gridIconSmallBounds = {260, 80, 46, 46};
    int[] guideCloseBounds = {260, 60, 46, 46};
    int[] guideFirstBounds = {20, 70, 110, 36};
    int[] guideSecondBounds = {140, 70, 110, 36};
    int[] helpCloseBounds = {260, 60, 46, 46};
    int[] helpFirstBounds = {20, 70, 110, 36};
    int[] helpSecondBounds = {140, 70, 110, 36};
    int[] listCloseBounds = {265, 60, 46, 46};
    int[] listFirstBounds = {20, 110, 280, 50};
    int[] listFirstAltBounds = {20, 110, 280, 50};
    /**
     * GameConfig.LIST_ROW is this y minus listFirstBounds' y (160 - 110 = 50), the row spacing of
     * lists 141, 143 and 144; moving either rectangle changes that spacing.
     */
    int[] listSecondBounds = {20, 160, 280, 50};
    int[] listPrevBounds = {40, 400, 80, 36};
    int[] listNextBounds = {200, 400, 80, 36};
    int[] nextPageBounds = {200, 400, 80, 36};
    int[] prevPageBounds = {40, 400, 80, 36};
    int[] noticeCloseBounds = {260, 100, 46, 46};
    int[] noticeOkBounds = {120, 330, 80, 36};
    int[] optionBounds = {90, 200, 140, 120};
    int[] optionRowBounds = {20, 140, 280, 80};
    int[] pageCloseBounds = {260, 60, 46, 46};
    int[] pageNextBounds = {200, 300, 40, 40};
    int[] pagePrevBounds = {80, 300, 40, 40};
    int[] pickBounds = {110, 380, 100, 36};
    /**
     * Ranking 114 draws three rows 85 apart from y 120, with each score bar 14 pixels above a
     * row's bottom edge (120 + 80 - 14 = 186 for the first).
     */
    int[] progressBounds = {20, 120, 280, 80};
    int[] promptFirstBounds = {50, 260, 100, 40};
    int[] promptSecondBounds = {170, 260, 100, 40};
    int[] searchCloseBounds = {265, 60, 46, 46};
    int[] searchFirstOptionBounds = {20, 150, 280, 50};
    /**
     * drawType140 takes its row height from these first two search rows: 200 - 150 = 50.
     */
    int[] searchSecondOptionBounds = {20, 200, 280, 50};
    int[] searchThirdOptionBounds = {20, 250, 280, 50};
    int[] searchFourthOptionBounds = {20, 300, 280, 50};
    int[] searchPageUpBounds = {20, 400, 60, 36};
    int[] searchPageDownBounds = {90, 400, 60, 36};
    int[] searchStartBounds = {170, 400, 60, 36};
    int[] searchEndBounds = {240, 400, 60, 36};
    int[] sectionBounds = {20, 140, 90, 40};
    int[] sideCopyBounds = {260, 80, 46, 46};
    /**
     * drawType27 draws the tip inside this box and its page number 24 pixels above the bottom, at
     * y 120 + 240 - 24 = 336.
     */
    int[] tipBounds = {20, 120, 280, 240};
    int[] tipCloseBounds = {260, 70, 46, 46};
    int[] tutorialCloseBounds = {260, 20, 46, 46};
    int[] tutorialNextBounds = {200, 410, 100, 50};
    int[] wideBounds = {20, 130, 280, 60};
}
