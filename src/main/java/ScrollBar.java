/*
 * A vertically scrolling list with touch input and a scroll bar. Each frame, update() reads
 * pointer state from GameConfig to start, follow or end a drag, or to select the row under a tap.
 * applyInertia() then applies fling speed and eases the committed scrollOffset back into range.
 * paint() draws visibleRows + 1 rows from scrollOffset plus any uncommitted dragDelta, stores each
 * row's rectangle in cells, and draws the thumb only while dragging or flinging. Taps are matched
 * against the rectangles from the latest paint().
 */
import java.lang.reflect.Array;
import javax.microedition.lcdui.Graphics;

public class ScrollBar implements ConstantsTable {
    public static final byte STATE_IDLE = 1;
    public static final byte STATE_DRAGGING = 2;
    public static final byte STATE_FLINGING = 3;
    public static final byte STATE_SETTLING = 4;
    String label;
    /**
     * Holds one {x, y, width, height} per item; each paint() zeroes and refills it, and rows
     * outside the list are not stored.
     */
    int[][] cells;
    /**
     * The list area as {x, y, width, height}. The bar runs down its right edge, and its height
     * sets trackLength.
     */
    int[] bounds;
    /**
     * {dx, dy, width, height}, used when useCellOffsets is set: dx and dy shift the row position,
     * and width and height replace the row size.
     */
    int[] cellOffsets;
    int barWidth;
    int trackLength;
    int rowHeight;
    /**
     * Updated at the end of each drag. In range it runs from 0 down to -maxScroll, or from 0 up to
     * maxScroll when the list is reversed.
     */
    int scrollOffset;
    boolean dragging;
    int[] downPos;
    int[] movePos;
    int[] upPos;
    int touchStartTime;
    int maxScroll;
    /**
     * Vertical finger travel since the press, positive downward; it stays apart from scrollOffset
     * until endDrag().
     */
    int dragDelta;
    boolean flinging;
    /**
     * A quick release sets it to twice the drag distance; applyInertia() moves the list by a tenth
     * of it and removes that tenth each frame.
     */
    int flingVelocity;
    int thumbLength;
    int thumbOffset;
    boolean useCellOffsets;
    int visibleRows;
    boolean reversed;
    int itemCount;
    int trackStart;
    /**
     * -1 means no row is selected; a tap sets it and resetSelection() clears it.
     */
    int selectedIndex;
    int hoverIndex;
    byte flags;
    /**
     * Counts update() calls during a drag; endDrag() compares it with touchStartTime, which is 0,
     * to detect a quick flick.
     */
    int frameCount;
    int[] extras;
    String[][] labels;

    /**
     * Sets neutral state only: cells stays null and rowHeight stays 0, so paint() returns at once
     * and taps select nothing.
     */
    public ScrollBar(String label, String extra) {
        selectedIndex = -1;
        hoverIndex = 0;
        bounds = new int[4];
        cellOffsets = new int[4];
        dragging = false;
        downPos = new int[]{0, 0};
        movePos = new int[]{0, 0};
        upPos = new int[]{0, 0};
        scrollOffset = 0;
        maxScroll = 0;
        dragDelta = 0;
        flinging = false;
        flingVelocity = 0;
        thumbLength = 0;
        thumbOffset = 0;
        useCellOffsets = false;
        visibleRows = 0;
        reversed = false;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clamps only at the top, so an index past the last item becomes itemCount - 1; handleTap
     * passes indices from 0.
     */
    private void setSelected(int index) {
        selectedIndex = index;
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }
    }

    // Selects the first cell containing the point; stops at the first missing cell.
    private void handleTap(int tapX, int tapY) {
        if (cells != null) {
            for (int i = 0; i < cells.length && cells[i] != null && cells[i].length >= 4; i++) {
                if (GameConfig.hitTest(tapX, tapY, cells[i])) {
                    setSelected(i);
                    return;
                }
            }
            return;
        }
    }

    /**
     * paint() passes row numbers before the first and after the last item, and the range check
     * drops them, so only real items get rectangles. Without cell offsets, a row spans the full
     * list width at rowHeight.
     */
    private void setCell(int index, int x, int y) {
        if (index < 0 || index >= cells.length) {
            return;
        }
        if (cellOffsets == null || cellOffsets.length < 4) {
            return;
        }
        if (useCellOffsets) {
            cells[index][0] = cellOffsets[0] + x;
            cells[index][1] = cellOffsets[1] + y;
            cells[index][2] = cellOffsets[2];
            cells[index][3] = cellOffsets[3];
        } else {
            cells[index][0] = x;
            cells[index][1] = y;
            cells[index][2] = bounds[2];
            cells[index][3] = rowHeight;
        }
    }

    /**
     * Zeroing flingVelocity stops a running fling as soon as a finger goes down. The touch array
     * is kept by reference.
     */
    private void beginDrag(int[] touchPos, int time) {
        downPos = touchPos;
        dragging = true;
        flinging = false;
        dragDelta = 0;
        flingVelocity = 0;
        touchStartTime = time;
    }

    private void updateDrag(int[] touchPos, int time) {
        if (!dragging) {
            return;
        }
        movePos = touchPos;
        dragDelta = movePos[1] - downPos[1];
    }

    /**
     * Zeroes every rectangle, so rows scrolled out of view since the last paint() do not keep
     * their old positions.
     */
    private void clearCells() {
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i][0] = 0;
            cells[i][1] = 0;
            cells[i][2] = 0;
            cells[i][3] = 0;
        }
    }

    public void update() {
        int dragPoint[];
        if (dragging) {
            frameCount++;

            // A release, or the pointer leaving the fixed rectangle (5, 10, 310, 470), ends the
            // drag. Otherwise the drag follows the latest touch point.
            if (GameConfig.checkTap(true) != false) {
                dragPoint = new int[]{GameConfig.pointerX, GameConfig.pointerY};
                endDrag(dragPoint, frameCount);
            } else if (!GameConfig.inRect(5, 10, 310, 470)) {
                dragPoint = new int[]{GameConfig.touchX, GameConfig.touchY};
                endDrag(dragPoint, frameCount);
            } else {
                dragPoint = new int[]{GameConfig.touchX, GameConfig.touchY};
                updateDrag(dragPoint, frameCount);
            }

        } else {
            // When idle, checkPress inside bounds starts a drag, and checkTap inside bounds is
            // handled as a tap.
            boolean inRect = GameConfig.inRect(bounds[0], bounds[1], bounds[2], bounds[3]);
            if (GameConfig.checkPress(inRect) != false) {

                frameCount = 0;
                dragPoint = new int[]{GameConfig.touchX, GameConfig.touchY};
                beginDrag(dragPoint, frameCount);

            } else {
                inRect = GameConfig.inRect(bounds[0], bounds[1], bounds[2], bounds[3]);
                if (GameConfig.checkTap(inRect) != false)

                    handleTap(GameConfig.pointerX, GameConfig.pointerY);
            }
        }
        // Inertia runs every frame, during a drag as well, but it acts only on the committed
        // scrollOffset, so the finger's uncommitted travel is not pulled back.
        applyInertia();

    }

    public void drawThumb(Graphics g) {
        if (dragging != false || flinging != false) {
            // Maps the live offset onto the track. Example: trackLength 300, thumbLength 25,
            // maxScroll 420 and offset -210 give (275 * 210) / 420 = 137. A reversed offset runs
            // up from 0, and a list that just fits (maxScroll 0) keeps the thumb at the top.
            int live = reversed ? scrollOffset + dragDelta : -scrollOffset - dragDelta;
            thumbOffset = maxScroll == 0 ? 0 : ((trackLength - thumbLength) * live) / maxScroll;
            if (thumbOffset < 0) {
                thumbOffset = 0;
            }
            // The clamp uses bounds[3], which the numeric constructors also use as trackLength, so
            // the thumb stays inside the track.
            if (thumbOffset + thumbLength > bounds[3]) {
                thumbOffset = bounds[3] - thumbLength;
            }
            g.setColor(5592405);
            g.fillRect((bounds[0] + bounds[2]) - barWidth, bounds[1], barWidth, trackLength);
            g.setColor(12303291);
            g.fillRect((bounds[0] + bounds[2]) - barWidth, bounds[1] + thumbOffset, barWidth, thumbLength);
            return;
        }
        return;
    }

    /**
     * row may be negative or past the last item, because paint() draws visibleRows + 1 rows from
     * the scroll position.
     */
    public void drawCell(Graphics g, int row, int x, int y, boolean flags) {
        GameConfig.drawCellBackground(g, row, x, y);
    }

    /**
     * When set, rows stack upward from the bottom of bounds and scrollOffset runs positive;
     * paint(), drawThumb() and applyInertia() each mirror this.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Active cells are placed relative to cellOffsets, as the four-argument constructor sets up.
     */
    public void setActive(boolean active) {
        this.useCellOffsets = active;
    }

    public void resetSelection() {
        selectedIndex = -1;
    }

    public void paint(Graphics g) {
        if (rowHeight == 0) {
            return;
        }
        clearCells();
        if (!reversed) {
            int startPos = scrollOffset;
            if (dragging != false) {

                if (dragDelta > 200) {
                    startPos = scrollOffset + dragDelta;

                }

                // During a drag the uncommitted dragDelta is added, so the rows follow the finger
                // before endDrag() commits the distance.
                startPos = scrollOffset + dragDelta;
            }
            // Java's / and % keep the sign of the offset. Example: rowHeight 50 and startPos -120
            // give startRow 2 and startY bounds[1] - 20, so row 2 is drawn 20 pixels above the top
            // edge and clipped.
            int startRow = -(startPos / rowHeight);
            int startY = bounds[1] + startPos % rowHeight;
            g.setColor(16777215);
            //bounds=rectangle
            for (int i = 0; i < visibleRows + 1; i++) {
                int curRow = startRow + i;
                // The clip is set to bounds for every row, so the partly scrolled rows at both
                // ends are cut at the list edges.
                g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
                drawCell(g, curRow, bounds[0], startY + (i * rowHeight), false);
                setCell(curRow, bounds[0], startY + (i * rowHeight));
            }
        } else {
            int startPos;
            startPos = scrollOffset;
            if (dragging == true) {
                if (dragDelta < -100) {
                    startPos = scrollOffset + dragDelta;
                }

                startPos = scrollOffset + dragDelta;
            }
            // Example: rowHeight 50 and startPos 120 give startRow 2 and startY 30 pixels above
            // the bottom edge, and each further row is drawn one rowHeight higher.
            int startRow = startPos / rowHeight;
            int startY = (bounds[1] + bounds[3]) - rowHeight + startPos % rowHeight;
            g.setColor(16777215);
            //bounds=rectangle
            for (int i = 0; i < visibleRows + 1; i++) {
                int curRow = startRow + i;
                g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
                drawCell(g, curRow, bounds[0], startY - (i * rowHeight), false);
                setCell(curRow, bounds[0], startY - (i * rowHeight));
            }
        }
        drawThumb(g);

    }

    public void endDrag(int[] touchPos, int time) {
        if (!dragging) {
            return;

        }
        upPos = touchPos;
        dragDelta = upPos[1] - downPos[1];
        // A release within 4 frames of the press counts as a fling; for example, 60 pixels in 3
        // frames gives flingVelocity 120.
        if (time - touchStartTime < 4) {


            flinging = true;
            flingVelocity = dragDelta * 2;

        }
        // The drag distance is committed to scrollOffset and cleared, so neither paint() nor the
        // thumb counts it twice.
        scrollOffset += dragDelta;
        dragDelta = 0;
        dragging = false;

    }

    /**
     * Past the top, the offset loses a fifth per frame (50, 40, 32, ...) and snaps to 0 once that
     * fifth rounds to 0. Past -maxScroll, it closes a fifth of the overshoot per frame. Inside the
     * range, it moves by flingVelocity / 10 while the velocity loses the same tenth, so a velocity
     * of 120 gives steps of 12, 10, 9 and so on until the velocity drops under 10. Movement
     * follows flingVelocity; the flinging flag only decides whether drawThumb() draws.
     */
    public void applyInertia() {
        if (!reversed) {
            if (scrollOffset > 0) {
                if (scrollOffset / 5 > 0) {
                    scrollOffset -= scrollOffset / 5;
                } else {

                    scrollOffset = 0;
                    flinging = false;

                }

            }
            if ((scrollOffset < 0) && (Math.abs(scrollOffset) > maxScroll)) {
                if ((Math.abs(scrollOffset) - maxScroll) / 5 > 0) {
                    scrollOffset += (Math.abs(scrollOffset) - maxScroll) / 5;


                } else {

                    scrollOffset = -maxScroll;
                    flinging = false;
                }

            }
            if ((scrollOffset < 0) && (scrollOffset > -maxScroll)) {
                if (Math.abs(flingVelocity / 10) > 0) {
                    scrollOffset += (flingVelocity / 10);
                    flingVelocity -= (flingVelocity / 10);
                } else {

                    flinging = false;
                }
            }
        } else {
            // Mirrors the branch above with positive offsets: below 0 the offset decays toward 0,
            // and above maxScroll it closes a fifth of the overshoot per frame.
            if (scrollOffset < 0) {
                if (scrollOffset / 5 < 0) {
                    scrollOffset -= scrollOffset / 5;
                } else {

                    scrollOffset = 0;
                    flinging = false;

                }
            }
            if ((scrollOffset > 0) && (scrollOffset > maxScroll)) {
                if ((scrollOffset - maxScroll) / 5 > 0) {
                    scrollOffset -= (scrollOffset - maxScroll) / 5;


                } else {

                    scrollOffset = maxScroll;
                    flinging = false;
                }

            }
            if ((scrollOffset > 0) && (scrollOffset < maxScroll)) {
                if (Math.abs(flingVelocity / 10) > 0) {
                    scrollOffset += (flingVelocity / 10);
                    flingVelocity -= (flingVelocity / 10);
                } else {

                    flinging = false;
                }
            }
        }
    }

    /**
     * After this call bounds is null, so update() and paint() must not be called again.
     */
    public void release() {

        bounds = null;
        cellOffsets = null;
        downPos = null;
        movePos = null;
        upPos = null;
    }

    /**
     * Example: bounds {10, 40, 300, 300}, 20 items and 6 visible rows give rowHeight 50,
     * thumbLength 15 and maxScroll 1000 - 300 = 700. Integer division drops leftover pixels, and
     * Math.max keeps an empty list from dividing by zero. bounds is kept by reference, so later
     * changes to the caller's array move the list. With visibleRows of 0 or less, everything stays
     * as in the two-string constructor.
     */
    public ScrollBar(int[] bounds, int itemCount, int visibleRows) {
        selectedIndex = -1;
        hoverIndex = 0;

        this.bounds = new int[4];
        this.cellOffsets = new int[4];
        dragging = false;
        this.downPos = new int[]{0, 0};
        this.movePos = new int[]{0, 0};
        this.upPos = new int[]{0, 0};
        scrollOffset = 0;
        this.maxScroll = 0;
        dragDelta = 0;
        flinging = false;
        flingVelocity = 0;
        this.visibleRows = 0;
        useCellOffsets = false;
        reversed = false;
        if (visibleRows > 0) {
            barWidth = 4;
            trackLength = bounds[3];
            rowHeight = trackLength / visibleRows;
            thumbLength = trackLength / Math.max(itemCount, 1);
            maxScroll = (rowHeight * itemCount) - bounds[3];
            this.visibleRows = visibleRows;
            this.itemCount = itemCount;
            this.bounds = bounds;
            this.cells = (int[][]) Array.newInstance(int.class, itemCount, 4);

        }
    }

    /**
     * Uses the same geometry as the three-argument constructor. cellOffsets is kept by reference
     * and switches on offset-based cell rectangles, which setActive() can turn off later.
     */
    public ScrollBar(int[] bounds, int[] cellOffsets, int itemCount, int visibleRows) {
        selectedIndex = -1;
        hoverIndex = 0;
        this.bounds = new int[4];
        this.cellOffsets = new int[4];
        dragging = false;
        this.downPos = new int[]{0, 0};
        this.movePos = new int[]{0, 0};
        this.upPos = new int[]{0, 0};
        scrollOffset = 0;
        this.maxScroll = 0;
        dragDelta = 0;
        flinging = false;
        flingVelocity = 0;
        this.visibleRows = 0;
        useCellOffsets = false;
        reversed = false;
        if (visibleRows > 0) {
            barWidth = 4;
            trackLength = bounds[3];
            rowHeight = trackLength / visibleRows;
            thumbLength = trackLength / Math.max(itemCount, 1);
            maxScroll = (rowHeight * itemCount) - bounds[3];
            this.visibleRows = visibleRows;
            this.itemCount = itemCount;
            this.bounds = bounds;
            this.cellOffsets = cellOffsets;
            useCellOffsets = true;
            this.cells = (int[][]) Array.newInstance(int.class, itemCount, 4);

        }
    }
}
