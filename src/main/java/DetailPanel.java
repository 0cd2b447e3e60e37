/*
 * Every row, whatever its index, draws the current announcement: its title 108 px to the right,
 * then its content one glyphHeight lower. owner holds the parent widget.
 */
import javax.microedition.lcdui.Graphics;

class DetailPanel
        extends ScrollList {
    DetailPanel(Widget parent, int[] bounds, int itemCount, int itemHeight) {
        super(bounds, itemCount, itemHeight);
        this.owner = parent;
    }

    @Override
    public void drawItem(Graphics graphics, int index, int x, int y) {
        GameConfig.drawText(graphics, SgpSession.announcement.getTitle(), x + 108, y, 216, 17);
        GameConfig.drawText(graphics, SgpSession.announcement.getContent(), x, y + glyphHeight,
                216, 20);
    }

    final Widget owner;

}
