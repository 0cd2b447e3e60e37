/*
 * Abstract vertical list; subclasses draw one row at a time in drawItem. Each frame update turns
 * touch input into a drag, a fling or a tap selection, and then runs applyInertia, which eases the
 * offset back into range and lets a fling run down. paint draws the visible rows from scrollOffset
 * plus any live drag, and records each drawn row's hit rectangle for the next tap. paintScrollBar
 * shows the thumb only while dragging or coasting. In normal order scrollOffset settles between
 * -maxScroll and 0; when reversed, rows stack upward from the bottom and it settles between 0 and
 * maxScroll.
 */
import java.lang.reflect.Array;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollList
        implements ConstantsTable {

    /**
     * An empty list gets a thumb the whole height. pageSize rounds up, so height 100 with
     * itemHeight 30 gives 4. maxScroll is negative when the content is shorter than the view.
     * init runs before subclass fields are assigned.
     */
    public ScrollList(int[] rect, int itemCount, int itemHeight) {
        trackLength = rect[3];
        this.itemSize = itemHeight;
        // For example, a 200 px track over 5 items gives a 40 px thumb.
        this.thumbSize = trackLength / Math.max(itemCount, 1);
        // Ten 30 px rows in a 200 px view give 300 - 200 = 100.
        this.maxScroll = this.itemSize * itemCount - rect[3];
        this.pageSize = trackLength % this.itemSize == 0 ?
                trackLength / itemHeight : trackLength / itemHeight + 1;
        this.itemCount = itemCount;
        this.bounds = rect;

        // One x, y, width, height slot per item. paint rewrites these slots and selectAt reads
        // them.
        this.itemRects = (int[][]) Array.
                         newInstance(Integer.TYPE, itemCount, 4);
        this.init();
    }

    protected void init() {
    }

    /**
     * With custom offsets, each row's hit box is a fixed rectangle placed relative to the row's
     * origin, instead of a strip the full width of the list.
     */
    public ScrollList(int[] rect, int[] itemOffsets, int itemCount,
                      int itemHeight) {
        this(rect, itemCount, itemHeight);
        this.itemOffsets = itemOffsets;
        this.hasCustomOffsets = true;
    }

    /**
     * An index past the end is clamped to the last item, and onSelect is called either way. An
     * empty list selects -1.
     */
    private void setSelected(int listIndex) {
        selectedIndex = listIndex;
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }
        this.onSelect(selectedIndex);
    }

    /**
     * Tests the rectangles in index order and selects the first one containing the point. Rows
     * that were not drawn in the last paint hold the zeros that clearRects wrote.
     */
    private void selectAt(int tapX, int tapY) {
        if(itemRects != null) {
            for (int i = 0; i < itemRects.length && itemRects[i] != null &&
                 itemRects[i].length >= 4; i++) {
                if (GameConfig.hitTest(tapX, tapY, itemRects[i])) {
                    this.setSelected(i);
                    break;
                }
            }
    	}
    }

    /**
     * Out-of-range indexes are ignored, and nothing is recorded once release has nulled
     * itemOffsets. Without custom offsets the rectangle is the list width by one item height.
     */
    private void setItemRect(int itemIndex, int x, int y) {
        if (itemIndex >= 0 && itemIndex < itemRects.length) {
            if (itemOffsets != null && itemOffsets.length >= 4) {
                if (hasCustomOffsets) {
                    itemRects[itemIndex][0] = itemOffsets[0] + x;
                    itemRects[itemIndex][1] = itemOffsets[1] + y;
                    itemRects[itemIndex][2] = itemOffsets[2];
                    itemRects[itemIndex][3] = itemOffsets[3];
                } else {
                    itemRects[itemIndex][0] = x;
                    itemRects[itemIndex][1] = y;
                    itemRects[itemIndex][2] = bounds[2];
                    itemRects[itemIndex][3] = itemSize;
                }

            }
        }
    }

    public abstract void drawItem(Graphics graphics, int itemIndex,
                                  int x, int y);

    /**
     * Records where and when the press began, and cancels any fling still running.
     */
    private void beginDrag(int[] touchPos, int frameCount) {
        this.downPos = touchPos;
        this.dragging = true;
        this.inertia = false;
        this.dragDelta = 0;
        this.flingSpeed = 0;
        this.dragStartTime = frameCount;
    }

    /**
     * Only the y difference matters. paint adds dragDelta to scrollOffset until endDrag folds it
     * in.
     */
    private void moveDrag(int[] touchPos, int frameCount) {
        if (this.dragging) {
            this.movePos = touchPos;
            this.dragDelta = this.movePos[1] - this.downPos[1];
        }
    }

    /**
     * Zeroes every rectangle so that rows scrolled out of view cannot be tapped.
     */
    private void clearRects() {
        if(itemRects != null) {
	        for (int i = 0; i < itemRects.length; i++) {
	            this.itemRects[i][0] = 0;
	            this.itemRects[i][1] = 0;
	            this.itemRects[i][2] = 0;
	            this.itemRects[i][3] = 0;
	        }
        }
    }

    public void update() {
        // While dragging, timeCounter counts frames. A release ends the drag at the pointer; if
        // inRect(5, 10, 310, 470) fails, the drag ends at the touch point; otherwise the drag
        // follows the touch.
        if (this.dragging) {
            timeCounter++;

            if (GameConfig.checkTap(true)) {
                this.endDrag(new int[] {
                             GameConfig.pointerX, GameConfig.pointerY}, timeCounter);
            } else if (!GameConfig.inRect(5, 10, 310, 470)) {
                this.endDrag(new int[] {
                             GameConfig.touchX, GameConfig.touchY
                             }, timeCounter);
            } else {
                this.moveDrag(new int[] {
                              GameConfig.touchX, GameConfig.touchY
                              }, timeCounter);

            }
        } else if (GameConfig.checkPress(GameConfig.inRect(bounds[0],
                bounds[1], bounds[2], bounds[3]))) {
            this.timeCounter = 0;
            this.beginDrag(new int[] {
                           GameConfig.touchX, GameConfig.touchY
                           }, this.timeCounter);
        } else if (GameConfig.checkTap(GameConfig.inRect(bounds[0],
                bounds[1], bounds[2], bounds[3]))) {
            this.selectAt(GameConfig.pointerX, GameConfig.pointerY);
        }

        // Runs every frame, dragging or not, so overscroll keeps being pulled back.
        this.applyInertia();
    }

    public void paintScrollBar(Graphics graphics) {
        if (this.dragging || this.inertia) {
            // Thumb position is proportional to scroll. trackLength 200, thumb 40, maxScroll 400
            // and offset -200 give 160*200/400 = 80. A reversed offset runs up from 0, and a list
            // that just fits (maxScroll 0) keeps the thumb at the top.
            int live = reversed ? this.scrollOffset + this.dragDelta
                    : -this.scrollOffset - this.dragDelta;
            this.thumbOffset = maxScroll == 0 ? 0 : (trackLength - thumbSize) * live / maxScroll;
            if (this.thumbOffset < 0) {
                this.thumbOffset = 0;
            }
            // Keeps the thumb inside the track when overscroll pushes it past the end.
            if (this.thumbOffset + this.thumbSize > bounds[3]) {
                this.thumbOffset = bounds[3] - this.thumbSize;
            }
            graphics.setColor(0x555555);
            // The track is drawn first and the thumb over it, both in the rightmost scrollBarWidth
            // pixels of the list.
            graphics.fillRect(bounds[0] + bounds[2] - scrollBarWidth, bounds[1], scrollBarWidth, trackLength);
            graphics.setColor(0xbbbbbb);
            graphics.fillRect(bounds[0] + bounds[2] - scrollBarWidth,
                            bounds[1] + thumbOffset, scrollBarWidth, thumbSize);
        }
    }

    public void setReversed(boolean isReversed) {
        this.reversed = isReversed;
    }

    /**
     * -1 means no selection, and getSelected returns it unchanged.
     */
    public void clearSelection() {
        this.selectedIndex = -1;
    }

    public void paint(Graphics graphics) {
    	// A zero item height would divide by zero in the index arithmetic, so nothing is drawn.
    	if(this.itemSize != 0) {
	        this.clearRects();
	        int firstIndex = 0;
	        int drawIndex = 0;
	        int startY = 0;
	        if (!this.reversed) {
	            if (this.dragging) {
	                // With offset -65 and 30 px rows, -65/30 truncates to -2, giving first row 2,
	                // and -65%30 is -5, so row 2 starts 5 px above the top and is clipped.
	                firstIndex = -((this.scrollOffset + this.dragDelta) /
	                                 this.itemSize);
	            } else {
	                firstIndex = -(this.scrollOffset / this.itemSize);
	            }
	            if (this.dragging) {
	                startY = bounds[1] +
	                         (this.scrollOffset + this.dragDelta) %
	                         this.itemSize;
	            } else {
	                startY = bounds[1] + this.scrollOffset % this.itemSize;
	            }
	            graphics.setColor(0xffffff);
	            // Draws one row more than a page so that a partly scrolled bottom row is filled.
	            // Overscroll past the top gives a negative first index, and those rows are
	            // skipped.
	            for (int i = 0, maxIndex = Math.min(this.itemCount, pageSize + 1);
	                                         i < maxIndex; i++) {
	                drawIndex = firstIndex + i;
	                if (drawIndex >= 0 && drawIndex < this.itemCount) {
	                    // Each row is clipped to the list bounds, so rows that cross its edges are
	                    // cut off.
	                    graphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
	
	                    this.drawItem(graphics, drawIndex, bounds[0],
	                                       startY + this.itemSize * i);
	                    this.setItemRect(drawIndex, bounds[0],
	                                          startY + this.itemSize * i);
	                }
	            }
	        } else {
	            // Reversed, offset 65 with 30 px rows gives first row 2, drawn at the bottom minus
	            // 30 plus 5. Each later row sits one item height higher.
	            if (this.dragging) {
	                firstIndex = (this.scrollOffset + this.dragDelta) /
	                               this.itemSize;
	            } else {
	                firstIndex = this.scrollOffset / this.itemSize;
	            }
	            if (this.dragging) {
	                startY = bounds[1] + bounds[3] - this.itemSize +
	                         (this.scrollOffset + this.dragDelta) %
	                         this.itemSize;
	            } else {
	                startY = bounds[1] + bounds[3] - this.itemSize +
	                         this.scrollOffset % this.itemSize;
	            }
	            graphics.setColor(0xffffff);
	            for (int i = 0, maxIndex = Math.min(this.itemCount, pageSize + 1);
	                                  i < maxIndex; i++) {
	                drawIndex = firstIndex + i;
	                if (drawIndex >= 0 && drawIndex < this.itemCount) {
	                    graphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
	
	                    this.drawItem(graphics, drawIndex, bounds[0],
	                                       startY - this.itemSize * i);
	                    this.setItemRect(drawIndex, bounds[0],
	                                          startY - this.itemSize * i);
	                }
	
	            }
	        }
	        // Restores the full 320 by 480 clip for whatever is drawn next.
	        graphics.setClip(0, 0, 320, 480);
    	}
    }

    /**
     * Hook that setSelected calls with the clamped index. The base version does nothing.
     */
    protected void onSelect(int optionIndex) {
    }

    public int getSelected() {
        return this.selectedIndex;
    }

    /**
     * frameCount is the time in frames. A drag shorter than 4 frames flings at twice its distance,
     * so 30 px gives speed 60.
     */
    public void endDrag(int[] touchPos, int frameCount) {
        if (this.dragging) {
            this.upPos = touchPos;
            this.dragDelta = this.upPos[1] - this.downPos[1];
            // a short drag becomes a fling
            if (frameCount - this.dragStartTime < 4) {
                this.inertia = true;
                this.flingSpeed = this.dragDelta * 2;
            }
            // The drag is committed to scrollOffset. applyInertia then springs back any overscroll
            // and plays out the fling.
            this.scrollOffset += this.dragDelta;
            this.dragDelta = 0;
            this.dragging = false;
        }
    }

    /**
     * In normal order, a positive offset shrinks by a fifth each frame, for example 50, 40, 32 and
     * so on, and snaps to 0 once it is under 5. An offset past -maxScroll eases back the same way.
     * Inside the range, a fling adds a tenth of its speed per frame and loses that tenth: a speed
     * of 60 moves 6, then 5 with 54 left, and stops once the speed is under 10.
     */
    public void applyInertia() {
        if (!this.reversed) {
            int scrollLimit = maxScroll;
            if (this.scrollOffset > 0) {
                if (this.scrollOffset / 5 > 0) {
                    this.scrollOffset -= this.scrollOffset / 5;
                } else {
                    this.scrollOffset = 0;
                    this.inertia = false;
                }
            }
            if (this.scrollOffset < 0 &&
                Math.abs(this.scrollOffset) > scrollLimit) {
                if ((Math.abs(this.scrollOffset) - scrollLimit) / 5 > 0) {
                    this.scrollOffset += (Math.abs(this.scrollOffset) -
                                          scrollLimit) / 5;
                } else {
                    this.scrollOffset = -scrollLimit;
                    this.inertia = false;
                }
            }
            if (this.scrollOffset < 0 && this.scrollOffset > -scrollLimit) {
                if (Math.abs(this.flingSpeed / 10) > 0) {
                    this.scrollOffset += this.flingSpeed / 10;
                    this.flingSpeed -= this.flingSpeed / 10;
                } else {
                    this.inertia = false;
                }
            }
        } else {
            // Reversed order mirrors this. An offset below 0 eases up to 0, an offset above
            // maxScroll eases down to it, and a fling runs only between the two.
            if (this.scrollOffset < 0) {
                if (this.scrollOffset / 5 < 0) {
                    this.scrollOffset -= this.scrollOffset / 5;
                } else {
                    this.scrollOffset = 0;
                    this.inertia = false;
                }
            }

            if (this.scrollOffset > 0 && this.scrollOffset > maxScroll) {
                if ((this.scrollOffset - maxScroll) / 5 > 0) {
                    this.scrollOffset -= (this.scrollOffset - maxScroll) / 5;
                } else {
                    this.scrollOffset = maxScroll;
                    this.inertia = false;
                }
            }

            if (this.scrollOffset > 0 && this.scrollOffset < maxScroll) {
                if (Math.abs(this.flingSpeed / 10) > 0) {
                    this.scrollOffset += this.flingSpeed / 10;
                    this.flingSpeed -= this.flingSpeed / 10;
                } else {
                    this.inertia = false;
                }
            }
        }
    }

    /**
     * After release the list must not be painted or updated, since both read bounds.
     */
    public void release() {
        this.bounds = null;
        this.itemOffsets = null;
        this.downPos = null;
        this.movePos = null;
        this.upPos = null;
    }

    int[] rect;
    private int[][] itemRects;
    int trackLength;
    private int[] itemOffsets = new int[4];
    /**
     * Positions are {x, y}. Only index 1 feeds dragDelta.
     */
    private int[] downPos = {0, 0};
    private int[] movePos = {0, 0};
    private int[] upPos = {0, 0};
    private int itemSize;
    private int thumbSize;
    int thumbOffset;
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int dragDelta = 0;
    private boolean dragging = false;
    private boolean inertia = false;
    private int flingSpeed = 0;
    private int pageCount;
    private int pageSize = 0;
    private boolean hasCustomOffsets = false;
    int selectedIndex = -1;
    private int itemCount;
    /**
     * Frame of the press. endDrag compares it with the release frame to tell a fling from a plain
     * drag.
     */
    int dragStartTime;
    String title;
    private boolean reversed = false;
    /**
     * Frames since the current press began, counted by update.
     */
    private int timeCounter;
    byte flags;
    int[] bounds = new int[4];
    public static final byte MODE_SINGLE = 1;
    public static final byte MODE_DOUBLE = 2;
    public static final byte MODE_TRIPLE = 3;
    public static final byte MODE_QUAD = 4;
    /**
     * Width in pixels of the bar drawn at the list's right edge.
     */
    int scrollBarWidth = 4;
    int pressedIndex = 0;

}
