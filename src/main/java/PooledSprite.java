/*
 * Draws an animated frame as a nine-patch that shrinks from a widget's bounds to a target
 * rectangle, or grows back out from it. Sprites come from a fixed pool of ten. initPool must run
 * first; obtainFromPool hands out pool[poolIndex] and lowers the index, while release resets a
 * sprite and pushes it back, so available counts the free ones. Each step advances elapsed and
 * sets done once elapsed reaches duration. draw interpolates position and size linearly by
 * elapsed/duration, then fills the inside and tiles the edges and corners from the shared tile
 * sheet, reading the widget's patch and bounds arrays live on every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class PooledSprite
        extends FrameRenderer {
    /**
     * Drawn inside the frame, in place of a colour fill, when patch[4] is 1.
     */
    Image image;
    /**
     * x, y, width and height of the end state: where a shrinking frame ends, or where a growing
     * frame starts. This array belongs to the sprite.
     */
    int[] targetRect;
    /**
     * From draw: [0] is the corner tile, [1] the top and bottom edge tile, [2] the left and right
     * edge tile, [3] the fill colour and [4] the fill mode.
     */
    int[] patch;
    /**
     * Ticks the animation lasts. It is kept positive, and draw divides by it.
     */
    int duration;
    /**
     * The widget's bounds, which serve as the full-size end of the animation.
     */
    int[] sourceRect;
    private boolean reverse;
    /**
     * Slot of the topmost free sprite, or -1 when all ten are handed out.
     */
    private static int poolIndex;
    private static PooledSprite[] pool;

    /**
     * Private so that instances come only from initPool. create later replaces patch and
     * sourceRect with the widget's arrays, but targetRect stays this sprite's own.
     */
    private PooledSprite() {
        super();
        this.patch = new int[5];
        this.sourceRect = new int[4];
        this.targetRect = new int[4];
    }

    /**
     * A positive signedDuration sets reverse, which grows the frame from targetRect out to the
     * widget bounds. Zero or negative signedDuration shrinks it from the bounds to targetRect over
     * -signedDuration ticks. signedDuration must not be zero, because draw divides by duration.
     */
    static PooledSprite create(Widget widget, int signedDuration, int targetX, int targetY, int targetWidth, int targetHeight) {
        PooledSprite pooledSprite = PooledSprite.obtainFromPool();
        // These assignments share the widget's arrays and do not copy them, so any write to
        // sourceRect or patch here changes the widget.
        pooledSprite.patch = widget.patch;
        pooledSprite.sourceRect = widget.bounds;
        pooledSprite.image = widget.patchImage;
        if (signedDuration > 0) {
            pooledSprite.reverse = true;
            pooledSprite.duration = signedDuration;
        } else {
            pooledSprite.reverse = false;
            pooledSprite.duration = -signedDuration;
        }
        // targetRect is not shared with the widget, so these writes leave the widget untouched.
        pooledSprite.targetRect[0] = targetX;
        pooledSprite.targetRect[1] = targetY;
        pooledSprite.targetRect[2] = targetWidth;
        pooledSprite.targetRect[3] = targetHeight;
        return pooledSprite;
    }

    /**
     * Builds ten fresh sprites and points poolIndex at slot 9, which marks all ten as free.
     */
    static void initPool() {
        PooledSprite.pool = new PooledSprite[10];
        poolIndex = 9;
        for (int i = 0; i < 10; ++i) {
            pool[i] = new PooledSprite();
        }
    }

    /**
     * anchor picks the point or line the frame collapses to or expands from. Width and height stay
     * 0 unless a case copies them. 0 to 3 are the corners, 4 is the centre, 5 to 8 are the left,
     * top, right and bottom edges, 9 and 10 are the centre lines, and 11 is the touch point. Any
     * other value keeps the target at 0,0.
     */
    static PooledSprite createWithLayout(Widget widget, int signedDuration, int anchor) {
        // create leaves the target at 0,0 with size 0. Each case then copies only the coordinates,
        // and the one dimension, that it needs from the widget bounds.
        PooledSprite pooledSprite = PooledSprite.create(widget, signedDuration, 0, 0, 0, 0);
        switch (anchor) {
            case 0: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1];
                break;
            }
            case 1: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0] + pooledSprite.sourceRect[2];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1];
                break;
            }
            case 2: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1] + pooledSprite.sourceRect[3];
                break;
            }
            case 3: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0] + pooledSprite.sourceRect[2];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1] + pooledSprite.sourceRect[3];
                break;
            }
            // With bounds 10,20,100,60 the target becomes 60,50 with size 0, so the frame closes
            // to a single point.
            case 4: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0] + (pooledSprite.sourceRect[2] >> 1);
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1] + (pooledSprite.sourceRect[3] >> 1);
                break;
            }
            // The target keeps the full height at width 0, so the frame narrows to a vertical
            // line. The cases at 7 and 9 do the same at other x positions, and 6, 8 and 10 keep
            // the width at height 0 instead.
            case 5: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1];
                pooledSprite.targetRect[3] = pooledSprite.sourceRect[3];
                break;
            }
            case 6: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1];
                pooledSprite.targetRect[2] = pooledSprite.sourceRect[2];
                break;
            }
            case 7: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0] + pooledSprite.sourceRect[2];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1];
                pooledSprite.targetRect[3] = pooledSprite.sourceRect[3];
                break;
            }
            case 8: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1] + pooledSprite.sourceRect[3];
                pooledSprite.targetRect[2] = pooledSprite.sourceRect[2];
                break;
            }
            case 9: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0] + (pooledSprite.sourceRect[2] >> 1);
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1];
                pooledSprite.targetRect[3] = pooledSprite.sourceRect[3];
                break;
            }
            case 10: {
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0];
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1] + (pooledSprite.sourceRect[3] >> 1);
                pooledSprite.targetRect[2] = pooledSprite.sourceRect[2];
                break;
            }
            // Uses the touch position current at creation time, not at the time of drawing.
            case 11: {
                pooledSprite.targetRect[0] = GameConfig.touchX;
                pooledSprite.targetRect[1] = GameConfig.touchY;
            }
        }
        return pooledSprite;
    }

    /**
     * Pops without any check, so callers must see available() above zero first. With the pool
     * empty this reads pool[-1] and throws ArrayIndexOutOfBoundsException.
     */
    static PooledSprite obtainFromPool() {
        PooledSprite pooledSprite = PooledSprite.pool[poolIndex];
        --poolIndex;
        return pooledSprite;
    }

    /** How many sprites the pool still holds. */
    static int available() {
        return poolIndex + 1;
    }

    @Override
    void draw(Graphics g, int x, int y) {
        // Corner and edge sizes come from the tile sheet for each tile id, so patches with tiles
        // of any size line up.
        FrameRenderer tileSheet = Widget.tileSheet;
        int cornerWidth = tileSheet.widthOf(this.patch[0]);
        int cornerHeight = tileSheet.heightOf(this.patch[0]);
        int horizontalEdgeWidth = tileSheet.widthOf(this.patch[1]);
        int horizontalEdgeHeight = tileSheet.heightOf(this.patch[1]);
        int verticalEdgeWidth = tileSheet.widthOf(this.patch[2]);
        int verticalEdgeHeight = tileSheet.heightOf(this.patch[2]);
        int width;
        int height;
        // Multiplying before dividing keeps precision. Growing starts at targetRect and reaches
        // sourceRect exactly when elapsed equals duration.
        if (this.reverse) {
            width = this.targetRect[2] + (this.sourceRect[2] - this.targetRect[2]) * this.elapsed / this.duration;
            height = this.targetRect[3] + (this.sourceRect[3] - this.targetRect[3]) * this.elapsed / this.duration;
            x = this.targetRect[0] + (this.sourceRect[0] - this.targetRect[0]) * this.elapsed / this.duration;
            y = this.targetRect[1] + (this.sourceRect[1] - this.targetRect[1]) * this.elapsed / this.duration;
        } else {
            // Shrinking from width 200 to target width 0 over 10 ticks gives 200 - 200*4/10 = 120
            // at elapsed 4, and exactly 0 at elapsed 10.
            width = this.sourceRect[2] - (this.sourceRect[2] - this.targetRect[2]) * this.elapsed / this.duration;
            height = this.sourceRect[3] - (this.sourceRect[3] - this.targetRect[3]) * this.elapsed / this.duration;
            x = this.sourceRect[0] - (this.sourceRect[0] - this.targetRect[0]) * this.elapsed / this.duration;
            y = this.sourceRect[1] - (this.sourceRect[1] - this.targetRect[1]) * this.elapsed / this.duration;
        }
        // Clipping to the current animated rectangle keeps the fill and the tiles from spilling
        // past it while it is small.
        g.setClip(x, y, width, height);
        // The inner area is inset by the edge thickness: left and right by the vertical edge
        // width, top and bottom by the horizontal edge height.
        final int innerX = x + verticalEdgeWidth;
        final int innerY = y + horizontalEdgeHeight;
        final int innerWidth = width - (verticalEdgeWidth << 1);
        final int innerHeight = height - (horizontalEdgeHeight << 1);
        // A negative patch[3] means no fill. patch[4] == 1 draws the image instead of
        // filling with that colour.
        if (this.patch[3] >= 0) {
            if (this.patch[4] == 1) {
                g.drawImage(this.image, innerX, innerY, 0);
            } else {
                g.setColor(this.patch[3]);
                g.fillRect(innerX, innerY, innerWidth, innerHeight);
            }
        }
        int tileX;
        // Tiles the top edge at y, and the bottom edge at innerY + innerHeight with transform 3,
        // in the span between the corners.
        for (tileX = x + cornerWidth; tileX < x + width - cornerWidth - horizontalEdgeWidth; tileX += horizontalEdgeWidth) {
            tileSheet.drawTile(g, this.patch[1], tileX, y, 0);
            tileSheet.drawTile(g, this.patch[1], tileX, innerY + innerHeight, 3);
        }
        // This closes the gap when the span is not a whole number of tiles. With x 0, width 100,
        // corner 8 and tile 10, tiles at 8 through 78 reach 88; tileX ends at 88, which is under
        // 92, so one last tile at 82 overlaps and meets the right corner.
        if (tileX < x + width - cornerWidth) {
            tileSheet.drawTile(g, this.patch[1], x + width - cornerWidth - horizontalEdgeWidth, y, 0);
            tileSheet.drawTile(g, this.patch[1], x + width - cornerWidth - horizontalEdgeWidth, innerY + innerHeight, 3);
        }
        int tileY;
        // The same scheme for the left edge at x and the right edge at innerX + innerWidth, which
        // uses transform 2.
        for (tileY = y + cornerHeight; tileY < y + height - cornerHeight - verticalEdgeHeight; tileY += verticalEdgeHeight) {
            tileSheet.drawTile(g, this.patch[2], x, tileY, 0);
            tileSheet.drawTile(g, this.patch[2], innerX + innerWidth, tileY, 2);
        }
        if (tileY < y + height - cornerHeight) {
            tileSheet.drawTile(g, this.patch[2], x, y + height - cornerHeight - verticalEdgeHeight, 0);
            tileSheet.drawTile(g, this.patch[2], innerX + innerWidth, y + height - cornerHeight - verticalEdgeHeight, 2);
        }
        // Corners are drawn last, so they cover the ends of the edge tiles. Each corner is drawn
        // with its own transform, 0 to 3.
        tileSheet.drawTile(g, this.patch[0], x, y, 0);
        tileSheet.drawTile(g, this.patch[0], x + width - cornerWidth, y, 2);
        tileSheet.drawTile(g, this.patch[0], x, y + height - cornerHeight, 1);
        tileSheet.drawTile(g, this.patch[0], x + width - cornerWidth, y + height - cornerHeight, 3);
    }

    @Override
    void release() {
        // Resets timing and the image so a reused sprite starts fresh. create sets reverse, patch,
        // sourceRect and targetRect again on the next use.
        this.elapsed = 0;
        this.done = false;
        this.image = null;
        this.duration = 0;
        // Pushes the sprite back as the new topmost free slot.
        PooledSprite.poolIndex++;
        PooledSprite.pool[PooledSprite.poolIndex] = this;
    }

    @Override
    void step() {
        // elapsed is 0 only before the first tick, so text 2903 is shown once per run.
        if (this.elapsed == 0) {
            GameConfig.showMessage(GameConfig.getText(2903));
        }
        ++this.elapsed;
        // With duration 3, done is set on the third step.
        if (this.elapsed >= this.duration) {
            this.done = true;
        }
    }
}
