import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated nine-patch frame that moves between the widget's bounds and targetRect over duration
 * ticks. Instances come from a fixed pool of ten, taken and returned in stack order.
 */
class PooledSprite
        extends FrameRenderer {
    Image image;
    int[] targetRect;
    int[] frameIds;
    int duration;
    int[] sourceRect;
    private boolean reverse;
    private static int poolIndex;
    private static PooledSprite[] pool;

    private PooledSprite() {
        super();
        this.frameIds = new int[5];
        this.sourceRect = new int[4];
        this.targetRect = new int[4];
    }

    /**
     * A positive n sets reverse, which grows the frame from targetRect out to the widget bounds.
     * Zero or negative n shrinks it from the bounds to targetRect over -n ticks. n must not be
     * zero, because draw divides by duration.
     */
    static PooledSprite create(Widget widget, int n, int n2, int n3, int n4, int n5) {
        PooledSprite pooledSprite = PooledSprite.obtainFromPool();
        // These assignments share the widget's arrays and do not copy them, so any write to
        // sourceRect or frameIds here changes the widget.
        pooledSprite.frameIds = widget.patch;
        pooledSprite.sourceRect = widget.bounds;
        pooledSprite.image = widget.patchImage;
        if (n > 0) {
            pooledSprite.reverse = true;
            pooledSprite.duration = n;
        } else {
            pooledSprite.reverse = false;
            pooledSprite.duration = -n;
        }
        pooledSprite.targetRect[0] = n2;
        pooledSprite.targetRect[1] = n3;
        pooledSprite.targetRect[2] = n4;
        pooledSprite.targetRect[3] = n5;
        return pooledSprite;
    }

    /**
     * Must run before the first obtainFromPool. Slots 0 to 9 are filled, and poolIndex starts at
     * 9, the top free slot.
     */
    static void initPool() {
        PooledSprite.pool = new PooledSprite[10];
        poolIndex = 9;
        for (int i = 0; i < 10; ++i) {
            pool[i] = new PooledSprite();
        }
    }

    /**
     * n2 picks the point or line the frame collapses to or expands from. Width and height stay 0
     * unless a case copies them. 0 to 3 are the corners, 4 is the centre, 5 to 8 are the left,
     * top, right and bottom edges, 9 and 10 are the centre lines, and 11 is the touch point. Any
     * other value keeps the target at 0,0.
     */
    static PooledSprite createWithLayout(Widget widget, int n, int n2) {
        PooledSprite pooledSprite = PooledSprite.create(widget, n, 0, 0, 0, 0);
        switch (n2) {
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
            case 4: {
                // Bounds x=10, w=100 give x = 10 + 50 = 60.
                pooledSprite.targetRect[0] = pooledSprite.sourceRect[0] + (pooledSprite.sourceRect[2] >> 1);
                pooledSprite.targetRect[1] = pooledSprite.sourceRect[1] + (pooledSprite.sourceRect[3] >> 1);
                break;
            }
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
            case 11: {
                pooledSprite.targetRect[0] = GameConfig.touchX;
                pooledSprite.targetRect[1] = GameConfig.touchY;
            }
        }
        return pooledSprite;
    }

    /**
     * At most ten can be out at once. An eleventh call reads index -1 and throws.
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
    void draw(Graphics o, int n, int n2) {
        FrameRenderer frameRenderer = Widget.tileSheet;
        int frameWidth = frameRenderer.widthOf(this.frameIds[0]);
        int frameHeight = frameRenderer.heightOf(this.frameIds[0]);
        int frameWidth2 = frameRenderer.widthOf(this.frameIds[1]);
        int frameHeight2 = frameRenderer.heightOf(this.frameIds[1]);
        int frameWidth3 = frameRenderer.widthOf(this.frameIds[2]);
        int frameHeight3 = frameRenderer.heightOf(this.frameIds[2]);
        int n3;
        int n4;
        if (this.reverse) {
            // Multiplying before dividing keeps integer precision. With target width 0, source
            // 100, duration 10 and elapsed 5, the width is 50.
            n3 = this.targetRect[2] + (this.sourceRect[2] - this.targetRect[2]) * this.elapsed / this.duration;
            n4 = this.targetRect[3] + (this.sourceRect[3] - this.targetRect[3]) * this.elapsed / this.duration;
            n = this.targetRect[0] + (this.sourceRect[0] - this.targetRect[0]) * this.elapsed / this.duration;
            n2 = this.targetRect[1] + (this.sourceRect[1] - this.targetRect[1]) * this.elapsed / this.duration;
        } else {
            n3 = this.sourceRect[2] - (this.sourceRect[2] - this.targetRect[2]) * this.elapsed / this.duration;
            n4 = this.sourceRect[3] - (this.sourceRect[3] - this.targetRect[3]) * this.elapsed / this.duration;
            n = this.sourceRect[0] - (this.sourceRect[0] - this.targetRect[0]) * this.elapsed / this.duration;
            n2 = this.sourceRect[1] - (this.sourceRect[1] - this.targetRect[1]) * this.elapsed / this.duration;
        }
        o.setClip(n, n2, n3, n4);
        // The inner fill is inset by the vertical-edge width on the left and right, and by the
        // horizontal-edge height at the top and bottom.
        final int n5 = n + frameWidth3;
        final int n6 = n2 + frameHeight2;
        final int n7 = n3 - (frameWidth3 << 1);
        final int n8 = n4 - (frameHeight2 << 1);
        // A negative frameIds[3] means no fill. frameIds[4] == 1 draws the image instead of
        // filling with that colour.
        if (this.frameIds[3] >= 0) {
            if (this.frameIds[4] == 1) {
                o.drawImage(this.image, n5, n6, 0);
            } else {
                o.setColor(this.frameIds[3]);
                o.fillRect(n5, n6, n7, n8);
            }
        }
        int n9;
        for (n9 = n + frameWidth; n9 < n + n3 - frameWidth - frameWidth2; n9 += frameWidth2) {
            frameRenderer.drawTile(o, this.frameIds[1], n9, n2, 0);
            frameRenderer.drawTile(o, this.frameIds[1], n9, n6 + n8, 3);
        }
        // The last edge tile is placed flush against the right corner, overlapping the previous
        // tile so no gap is left.
        if (n9 < n + n3 - frameWidth) {
            frameRenderer.drawTile(o, this.frameIds[1], n + n3 - frameWidth - frameWidth2, n2, 0);
            frameRenderer.drawTile(o, this.frameIds[1], n + n3 - frameWidth - frameWidth2, n6 + n8, 3);
        }
        int n10;
        for (n10 = n2 + frameHeight; n10 < n2 + n4 - frameHeight - frameHeight3; n10 += frameHeight3) {
            frameRenderer.drawTile(o, this.frameIds[2], n, n10, 0);
            frameRenderer.drawTile(o, this.frameIds[2], n5 + n7, n10, 2);
        }
        if (n10 < n2 + n4 - frameHeight) {
            frameRenderer.drawTile(o, this.frameIds[2], n, n2 + n4 - frameHeight - frameHeight3, 0);
            frameRenderer.drawTile(o, this.frameIds[2], n5 + n7, n2 + n4 - frameHeight - frameHeight3, 2);
        }
        // Corners are drawn last so they cover the ends of the edge tiles.
        frameRenderer.drawTile(o, this.frameIds[0], n, n2, 0);
        frameRenderer.drawTile(o, this.frameIds[0], n + n3 - frameWidth, n2, 2);
        frameRenderer.drawTile(o, this.frameIds[0], n, n2 + n4 - frameHeight, 1);
        frameRenderer.drawTile(o, this.frameIds[0], n + n3 - frameWidth, n2 + n4 - frameHeight, 3);
    }

    @Override
    void release() {
        this.elapsed = 0;
        this.done = false;
        this.image = null;
        this.duration = 0;
        PooledSprite.poolIndex++;
        PooledSprite.pool[PooledSprite.poolIndex] = this;
    }

    @Override
    void step() {
        // The message is shown only on the first tick.
        if (this.elapsed == 0) {
            GameConfig.showMessage(GameConfig.getText(2903));
        }
        ++this.elapsed;
        // With duration 10, the tenth tick marks the sprite done.
        if (this.elapsed >= this.duration) {
            this.done = true;
        }
    }
}
