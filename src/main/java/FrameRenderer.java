import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite cut from an image into a grid of equal frames. It has a position (the centre it is drawn
 * at), a current frame that step() advances, and the actor data used when it stands for a party
 * member. The same class draws the frame tiles of every Widget (Widget.tileSheet), the loading
 * animation and the open/close animations (PooledSprite).
 */
class FrameRenderer {
    Image sheet;
    int cols;
    int rows;
    int frame;
    int x;
    int y;
    int elapsed;
    boolean done;
    boolean visible = true;
    boolean looping;

    /** Actor data: stats[64] is the level, stats[71] the type plus one. */
    int[] stats;
    String playerName;
    int listId;
    int[] equipped;
    SkillNode itemHead;

    FrameRenderer() {
    }

    FrameRenderer(int cols, int rows, int frame, Image sheet, boolean looping) {
        this.cols = cols;
        this.rows = rows;
        this.frame = frame;
        this.sheet = sheet;
        this.looping = looping;
    }

    int widthOf(int tile) {
        return sheet == null ? 0 : sheet.getWidth() / cols;
    }

    int heightOf(int tile) {
        return sheet == null ? 0 : sheet.getHeight() / rows;
    }

    /**
     * Draws one frame with its top-left corner at x, y; transform is a MIDP sprite transform. A
     * negative tile (a patch without that part) draws nothing.
     */
    void drawTile(Graphics g, int tile, int x, int y, int transform) {
        if (sheet != null && tile >= 0) {
            int w = widthOf(tile);
            int h = heightOf(tile);
            g.drawRegion(sheet, tile % cols * w, tile / cols % rows * h, w, h, transform, x, y, 0);
        }
    }

    /**
     * Draws the current frame centred on the position, moved by dx, dy.
     */
    void draw(Graphics g, int dx, int dy) {
        if (visible) {
            drawTile(g, frame, x + dx - (widthOf(frame) >> 1), y + dy - (heightOf(frame) >> 1), 0);
        }
    }

    /**
     * One frame on; past the last frame a looping sprite starts again, any other one is done.
     */
    void step() {
        ++elapsed;
        if (frame < cols * rows - 1) {
            ++frame;
        } else if (looping) {
            frame = 0;
        } else {
            done = true;
        }
    }

    /**
     * Back to the first frame, ready to be played again.
     */
    void release() {
        elapsed = 0;
        frame = 0;
        done = false;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void setFrame(int frame) {
        this.frame = frame;
    }
}
