/*
 * Drives GameConfig as a host would, with pointer presses, drags, releases and key presses, each
 * followed by frames of tick, and checks the screen stack, the cursor kept in slotValues[17] and a
 * list's scroll offset. It also feeds ScrollBar and ScrollList one latched frame at a time without
 * a tick, and checks lookups in the loaded text and item tables. Each test begins with screen 34
 * alone on an emptied stack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Touch and keys through GameConfig's frame, and the data the game loads.
 */
public class InputTest {

    @Before
    public void loadTitle() throws Exception {
        // fresh loads the game data only once, gives each test a new record-store folder and
        // empties the stack, so the openScreen after it leaves exactly one screen.
        Screens.fresh();
        GameConfig.openScreen(34, -1);
    }

    @Test
    public void tapSelectsAndCloseItemCloses() {
        // One tap both sets slot 17 to 1 and opens screen 13 on top.
        Screens.tap(160, 255);
        assertEquals(1, GameConfig.slotValues[17]);
        assertEquals(13, Screens.top().screenId);
        // A state of -1 makes the next tick close the screen, which leaves screen 34 on top again
        // for the next tap.
        Screens.top().state = -1;
        GameConfig.tick();
        Screens.tap(160, 180);
        assertEquals(96, Screens.top().screenId);
        // Nothing on screen 96 lies at the corner, so this tap leaves the stack as it was.
        Screens.tap(10, 10);
        assertEquals(96, Screens.top().screenId);
        // This tap closes 96, and the count check shows only screen 34 is left.
        Screens.tap(250, 100);
        assertEquals(34, Screens.top().screenId);
        assertEquals(1, GameConfig.screenCount);
    }

    @Test
    public void dragIsNoTap() {
        // Press at y 150 and release at y 180 after a drag, so the release is not taken as a tap
        // and no screen opens over 34.
        IMARPGAndroid.gameCore = new GameConfig();
        IMARPGAndroid.gameCore.pointerPressed(160, 150);
        IMARPGAndroid.gameCore.pointerDragged(160, 200);
        IMARPGAndroid.gameCore.pointerReleased(160, 180);
        GameConfig.tick();
        assertEquals(34, Screens.top().screenId);
    }

    @Test
    public void keysMoveTheCursorAlongTheirAxisAndFireSelects() {
        GameConfig game = new GameConfig();
        // Traced through the asserts: -4 leaves slot 17 at 0, -2 moves it to 1, and after -1 and
        // the digit key '2' it reads 3; -5 then opens screen 125.
        game.keyPressed(-4);
        GameConfig.tick();
        assertEquals(0, GameConfig.slotValues[17]);
        game.keyPressed(-2);
        GameConfig.tick();
        assertEquals(1, GameConfig.slotValues[17]);
        game.keyPressed(-1);
        GameConfig.tick();
        game.keyPressed('2');
        GameConfig.tick();
        assertEquals(3, GameConfig.slotValues[17]);
        game.keyPressed(-5);
        GameConfig.tick();
        assertEquals(125, Screens.top().screenId);
    }

    @Test
    public void flickScrollsAndTheListSettles() {
        // openScreen returns the opened widget, whose effect holds the scroll state read below.
        Widget effects = GameConfig.openScreen(121, -1);
        GameConfig game = new GameConfig();
        // A 120-pixel upward drag from y 320 to 200; two frames later dragging has ended and the
        // offset is below 0.
        game.pointerPressed(160, 320);
        game.pointerDragged(160, 300);
        game.pointerDragged(160, 200);
        game.pointerReleased(160, 200);
        GameConfig.tick();
        GameConfig.tick();
        assertFalse(effects.effect.dragging);
        assertTrue(effects.effect.scrollOffset < 0);
        // Sixty frames let any fling run out, so the offset read next is a resting value.
        for (int i = 0; i < 60; i++) {
            GameConfig.tick();
        }
        int rest = effects.effect.scrollOffset;
        // A 60-pixel downward drag must raise the offset above that rest, and after 60 more frames
        // the list is neither dragging nor flinging.
        game.pointerPressed(160, 240);
        game.pointerDragged(160, 300);
        game.pointerReleased(160, 300);
        for (int i = 0; i < 60; i++) {
            GameConfig.tick();
        }
        assertTrue(effects.effect.scrollOffset > rest);
        assertFalse(effects.effect.dragging || effects.effect.flinging);
    }

    /** The events queued so far, taken one frame at a time by the list alone. */
    static void frames(Runnable update, int count) {
        // Each pass latches one frame of queued input and then lets the widget read it.
        for (int i = 0; i < count; i++) {
            GameConfig.latchInput();
            update.run();
        }
    }

    @Test
    public void listsOfAnyLengthOrOrderTakeTapsOnTheirRowsAndDrawTheirThumb() {
        Graphics g = Image.createImage(320, 480).getGraphics();
        GameConfig game = new GameConfig();
        ScrollBar rows = new ScrollBar(new int[] {20, 20, 240, 200}, 4, 4);
        rows.paint(g);
        // Tap at y 80 in a bar whose bounds start at y 20; the assert shows it picks index 1.
        game.pointerPressed(100, 80);
        game.pointerReleased(100, 80);
        frames(rows::update, 1);
        assertEquals(1, rows.getSelectedIndex());
        // A downward drag from near the top cannot scroll above the start, so the thumb stays at
        // 0.
        game.pointerPressed(100, 40);
        game.pointerDragged(100, 100);
        frames(rows::update, 2);
        rows.paint(g);
        assertEquals(0, rows.thumbOffset);
        // A bar with 0 as its second argument must paint without throwing.
        new ScrollBar(new int[] {20, 20, 240, 200}, 0, 4).paint(g);

        ScrollBar reversed = new ScrollBar(new int[] {20, 20, 240, 200}, 8, 4);
        reversed.setReversed(true);
        game.pointerPressed(100, 40);
        game.pointerDragged(100, 140);
        frames(reversed::update, 2);
        reversed.paint(g);
        // In reverse the same kind of downward drag does move the thumb: (200 - 25) * 100 / 200 is
        // 17500 / 200, which is 87 in integer arithmetic.
        assertEquals((200 - 25) * 100 / 200, reversed.thumbOffset);

        // drawItem does nothing, so only hit testing is checked; with 3 and 30 against a height of
        // 90, a tap at y 80, 60 pixels below the top at 20, selects index 2 as 60 / 30 gives.
        ScrollList list = new ScrollList(new int[] {20, 20, 240, 90}, 3, 30) {
            @Override
            public void drawItem(Graphics graphics, int index, int x, int y) {
            }
        };
        list.paint(g);
        game.pointerPressed(100, 80);
        game.pointerReleased(100, 80);
        frames(list::update, 1);
        assertEquals(2, list.getSelected());
    }

    @Test
    public void textsTablesAndWrapping() {
        // textOf gives the empty string for an id with no text; wrapText returns a height in
        // pixels, one line for a short word and at least three lines for the long text in 60
        // pixels.
        assertEquals("确定要这样做吗？", GameConfig.textOf(2902));
        assertEquals("", GameConfig.textOf(999));
        int line = GameConfig.font.getHeight();
        assertEquals(line, GameConfig.wrapText(GameConfig.font, "短", 200));
        assertTrue(GameConfig.wrapText(GameConfig.font, "很长的一段文字需要折成好几行才能放进这么窄的框里", 60) >= 3 * line);
        // findRow looks up an id in itemTable with 33 as its third argument, giving row 4 for 1203
        // and -1 for an absent id.
        assertEquals(4, GameConfig.findRow(1203, GameConfig.itemTable, 33));
        assertEquals(-1, GameConfig.findRow(9999, GameConfig.itemTable, 33));
    }
}
