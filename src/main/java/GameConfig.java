import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game core: the MIDlet's canvas and game thread. It loads the data files, keeps the game
 * state, turns pointer and key events into the touch state that the widgets read, runs the open
 * screens, and holds the hooks that Widget, TaskNode and the platform classes call.
 */
public class GameConfig extends com.a.a.e.c implements Runnable, ConstantsTable {

    // ---- start and loop ----
    static boolean gameStarted;
    static boolean paused;
    static long pauseTime;
    static long tickCount;
    static GameLoop loader;
    static FrameRenderer scene;
    static boolean loaderRunning;
    static boolean loadingScene;
    static boolean loadStarted;
    static boolean skipPause;
    static boolean inputEnabled = true;
    static boolean lockInput;
    static Object savedState;
    static Runnable[] tasks = new Runnable[16];
    static String lastError;
    static Exception lastException;
    private static Thread gameThread;
    private static Runnable runningTask;

    // ---- touch and keys ----
    /** Point of the current touch: pressed, dragged or released; -1 once a widget took it. */
    static int touchX = -1;
    static int touchY = -1;
    /** Point where the pointer was last released. */
    static int pointerX = -1;
    static int pointerY = -1;
    static int scrollReset;
    static boolean forceStop;
    /** Scripted cursor position that queryScroll reports in the scripted input modes. */
    static int scriptCursor = -1;
    private static int pressX;
    private static int pressY;
    private static boolean moved;
    private static boolean released;
    private static boolean dragStarted;
    private static int keys;
    private static final Vector events = new Vector();

    // ---- screens ----
    static Widget rootScreen;
    static Widget activeHandler;
    static Widget[] screens = new Widget[24];
    static int screenCount;
    static int selectedValue = -1;
    static int[] slotValues = new int[128];
    static int[] savedValues = new int[4];
    static int selectionIndex;
    static boolean dialogVisible = true;
    static boolean formOpen;
    static String messageText = "";
    static String inputText;
    static StringBuffer inputBuffer;
    static StringBuffer searchBuffer;
    static com.a.a.e.l font;
    static com.a.a.e.p tutorialImage;
    static FrameRenderer[] buttonSprites = new FrameRenderer[2];
    static FrameRenderer cursorSprite;
    static FrameRenderer previewSprite;
    static FrameRenderer[] sprites;
    static int[] spriteIds = {0, 1, 2, 3, 4};
    static int[][] slotTable;
    static int slotRow;
    static int[] panelIds = new int[10];
    static int saveCount;
    static boolean saveFlag;
    static int saveMode;
    static int phase;
    static boolean ready;
    static boolean trialActive = true;
    static boolean offlineMode;
    private static com.a.a.e.p shade;

    // ---- data tables and texts ----
    static StringResources textTable;
    static int[][] itemTable;
    static String[] itemNames;
    static int[][] trigramTable;
    static String[] trigramNames;
    static int[][] statTable = new int[8][2];
    static int[][] flags = new int[8][2];

    // ---- game state ----
    static int difficulty;
    static FrameRenderer[] actors;
    static int[] partyIds;
    static int partySize;
    static int playerId;
    static int[] itemCounts;
    static int[] trigramCounts;
    static int[] resources = new int[4];
    static int[] counters3 = new int[64];
    static int[] formation = {0, 1, 2, 3, 4};
    static SkillNode rootNode;
    static Object[] rankEntries = new Object[0];
    static Object[] historyEntries = new Object[0];
    static Object[] pagedEntries = new Object[0];
    static SaveRecord[] extraA, extraB, extraC, extraD, extraE, extraF, extraG, extraH, extraI,
            extraJ, extraK, extraL, extraM, extraN, extraO, extraP, extraQ;

    // ---- platform and game server ----
    static String defaultTitle;
    static String productId;
    static String version;
    static String recordPrefix = "DAF";
    static String serverUrl;
    static String responseMessage;
    static boolean networkEnabled = true;
    static boolean loggedIn;
    static Member[] allMembers = new Member[0];
    static int[] requestObjects = new int[0];
    static int actionCode;
    static String actionContent = "";
    static StringBuffer actionLog = new StringBuffer();

    public GameConfig() {
    }

    // =====================================================================================
    // Start and the frame loop
    // =====================================================================================

    public void run() {
        gameThread = Thread.currentThread();
        start();
        while (true) {
            long begin = System.currentTimeMillis();
            tick();
            db();
            dc();
            try {
                Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Shows the loading scene while the data loads, then opens the title screen.
     */
    static void start() {
        try {
            scene = new FrameRenderer(8, 8, 0, com.a.a.e.p.aE("/loading"), true);
            loader = new GameLoop(0);
            loader.start();
            Logger.open("file://" + new java.io.File(AppDirectory.getAppDir(), "game.log").getPath());
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        Logger.close();
                    } catch (IOException e) {
                    }
                }
            });
            Logger.info("start");
            loadData();
        } catch (Exception e) {
            fail(e);
        }
        loader.finish();
        loadingScene = false;
        openScreen(34, -1);
    }

    /**
     * Loads texts, tables, pools, the tile sheet and the saved settings and progress.
     */
    static void loadData() throws IOException {
        font = com.a.a.e.l.getFont(0, 0, 0);
        textTable = new StringResources();
        textTable.load("/res");
        textTable.loadProperties("/text");
        defaultTitle = textTable.get("2", "Game0000000001");
        productId = textTable.get("3", "1");
        version = textTable.get("4", "1.0");
        Object[] items = loadTable("items");
        itemNames = (String[]) items[0];
        itemTable = (int[][]) items[1];
        Object[] trigrams = loadTable("trigrams");
        trigramNames = (String[]) trigrams[0];
        trigramTable = (int[][]) trigrams[1];
        Object[] party = loadTable("actors");
        String[] names = (String[]) party[0];
        int[][] rows = (int[][]) party[1];
        actors = new FrameRenderer[names.length];
        partyIds = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            actors[i] = new FrameRenderer();
            actors[i].playerName = names[i];
            actors[i].stats = new int[80];
            System.arraycopy(rows[i], 0, actors[i].stats, 0, 12);
            actors[i].stats[64] = rows[i][12];
            actors[i].stats[71] = rows[i][13];
            actors[i].equipped = new int[] {-1, -1, -1, -1, -1};
            actors[i].itemHead = new SkillNode(-1);
            actors[i].listId = i;
            partyIds[i] = i;
        }
        partySize = names.length;
        itemCounts = new int[itemTable.length];
        trigramCounts = new int[trigramTable.length];
        for (int i = 0; i < itemTable.length; i++) {
            itemCounts[i] = itemTable[i][0];
        }
        rootNode = chain(new int[] {0, 1, 2, 3});
        Widget.initPool();
        TaskNode.initPool();
        PooledSprite.initPool();
        RequestTask.init();
        Widget.setTileSheet(new FrameRenderer(4, 4, 0, com.a.a.e.p.aE("/tiles.png"), true));
        searchBuffer = new StringBuffer();
        SgpSession.initApi();
        byte[] settings = readRecord("settings");
        if (settings != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(settings));
            for (int i = 0; i < savedValues.length; i++) {
                savedValues[i] = in.readInt();
            }
        }
        loadResources(false, 1);
        loadResources(false, 8);
    }

    /**
     * Reads a table file: one row a line, "name|n0,n1,...". Returns the names and the rows.
     */
    static Object[] loadTable(String name) {
        String[] lines = loadTextLines(name);
        String[] names = new String[lines.length];
        int[][] rows = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            int bar = lines[i].indexOf('|');
            names[i] = lines[i].substring(0, bar);
            String[] cells = lines[i].substring(bar + 1).split(",");
            rows[i] = new int[cells.length];
            for (int j = 0; j < cells.length; j++) {
                rows[i][j] = Integer.parseInt(cells[j].trim());
            }
        }
        return new Object[] {names, rows};
    }

    /**
     * The lines of a resource after its header line, as StringResources.load keys them.
     */
    static String[] loadTextLines(String name) {
        StringResources res = new StringResources();
        try {
            res.load("/" + name);
        } catch (Exception e) {
            fail(e);
        }
        String[] lines = new String[res.index];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = res.get(String.valueOf(i), "");
        }
        return lines;
    }

    static void fail(Exception e) {
        lastException = e;
        lastError = String.valueOf(e);
        Logger.error(lastError);
        e.printStackTrace();
    }

    /**
     * One frame: input, the open screen, closed screens back to the pool, platform tasks.
     */
    static void tick() {
        ++tickCount;
        latchInput();
        LoadingScreen waiting = SgpSession.loadingScreen;
        if (waiting != null && waiting.callback != null && waiting.callback != runningTask) {
            runningTask = waiting.callback;
            new Thread(runningTask).start();
        }
        if (paused || loadingScene || screenCount == 0) {
            return;
        }
        screens[screenCount - 1].update();
        for (int i = 0; i < screenCount;) {
            Widget w = screens[i];
            if (w.visible) {
                ++i;
                continue;
            }
            System.arraycopy(screens, i + 1, screens, i, screenCount - i - 1);
            screens[--screenCount] = null;
            w.release();
        }
        if (screenCount > 0) {
            rootScreen = screens[0];
        }
    }

    public void d(com.a.a.e.o g) {
        // Only the game thread paints, so a paint never meets an update half done.
        if (Thread.currentThread() != gameThread) {
            return;
        }
        g.l(0, 0, 320, 480);
        g.setColor(0);
        g.k(0, 0, 320, 480);
        for (int i = 0; i < screenCount; i++) {
            screens[i].drawNode(g);
        }
        LoadingScreen waiting = SgpSession.loadingScreen;
        if (waiting != null && waiting.loading && waiting.loadingView != null) {
            g.l(0, 0, 320, 480);
            waiting.loadingView.step();
            waiting.loadingView.draw(g, 0, 0);
        }
    }

    // =====================================================================================
    // Touch and keys
    // =====================================================================================

    protected void pointerPressed(int x, int y) {
        events.addElement(new int[] {0, x, y});
    }

    protected void pointerDragged(int x, int y) {
        events.addElement(new int[] {1, x, y});
    }

    protected void pointerReleased(int x, int y) {
        events.addElement(new int[] {2, x, y});
    }

    protected void keyPressed(int keyCode) {
        events.addElement(new int[] {3, keyCode, 0});
    }

    /**
     * Takes the events that arrived since the last frame, up to and including one release.
     */
    static void latchInput() {
        released = false;
        dragStarted = false;
        keys = 0;
        while (!events.isEmpty()) {
            int[] e = (int[]) events.elementAt(0);
            events.removeElementAt(0);
            paused = false;
            if (e[0] == 3) {
                keys |= keyBit(e[1]);
                continue;
            }
            touchX = e[1];
            touchY = e[2];
            if (e[0] == 0) {
                pressX = e[1];
                pressY = e[2];
                moved = false;
            } else if (e[0] == 1) {
                if (!moved && Math.abs(e[1] - pressX) + Math.abs(e[2] - pressY) > 8) {
                    moved = true;
                    dragStarted = true;
                }
            } else {
                pointerX = e[1];
                pointerY = e[2];
                released = true;
                break;
            }
        }
    }

    /**
     * Key bits as the navigation masks of Widget.setNavigation use them: up 0x1010, down 0x408,
     * left 0x4004, right 0x102, fire 0x40820 (arrow keys and the number keys 2, 8, 4, 6, 5).
     */
    static int keyBit(int keyCode) {
        switch (keyCode) {
        case -1: return 0x10;
        case '2': return 0x1000;
        case -2: return 0x8;
        case '8': return 0x400;
        case -3: return 0x4;
        case '4': return 0x4000;
        case -4: return 0x2;
        case '6': return 0x100;
        case -5: return 0x20;
        case '5': return 0x800;
        default: return 0;
        }
    }

    /** Whether the current touch point lies in the rectangle. */
    static boolean inRect(int x, int y, int w, int h) {
        return touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
    }

    static boolean hitTest(int x, int y, int[] rect) {
        return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
    }

    /** A tap: the pointer was released this frame without dragging. */
    static boolean consume(boolean inside) {
        return inside && released && !moved;
    }

    /** The pointer was released this frame, after a tap or a drag. */
    static boolean checkTap(boolean inside) {
        return inside && released;
    }

    /** A drag started this frame. */
    static boolean checkPress(boolean inside) {
        return inside && dragStarted;
    }

    static void resetTouch() {
        released = false;
        dragStarted = false;
        keys = 0;
    }

    /**
     * Page gesture of a drag grid: 1 for the next page, 3 for the previous one, 0 for none. A
     * swipe wider than r pages by its direction; a tap on the handle left or right of the gap of
     * width w centred on x (each handle h wide and r high, at y) pages too.
     */
    static int evalGesture(int x, int y, int w, int h, int r) {
        int dir = 0;
        if (released && moved && Math.abs(pointerX - pressX) > r) {
            dir = pointerX < pressX ? 1 : 3;
        } else if (consume(inRect(x - w / 2 - h, y, h, r))) {
            dir = 3;
        } else if (consume(inRect(x + w / 2, y, h, r))) {
            dir = 1;
        }
        if (dir != 0) {
            Widget.setTouchPos(-1, -1);
        }
        return dir;
    }

    /**
     * Keys against the masks in w.params: previous and next move the cursor; fire taps the item
     * of the entry under the cursor. True while input waits for a load, or when a key moved the
     * cursor, so that the frame's taps and hook are skipped.
     */
    static boolean processInput(Widget w) {
        LoadingScreen waiting = SgpSession.loadingScreen;
        if (!inputEnabled || lockInput || waiting != null && waiting.loading) {
            return true;
        }
        if (keys == 0 || w.params == null) {
            return false;
        }
        int k = keys;
        keys = 0;
        int slot = slotValues[w.slot];
        if ((k & w.params[0]) != 0) {
            w.scrollTo(slot, slot - 1);
            return true;
        }
        if ((k & w.params[1]) != 0) {
            w.scrollTo(slot, slot + 1);
            return true;
        }
        if ((k & w.params[2]) != 0) {
            for (int i = 0; i < w.itemTotal; i++) {
                Widget item = w.items[i];
                if (item.state >= 1 && item.state <= 3 && w.pageIndex + item.itemCount == slot) {
                    touchX = item.bounds[0] + item.bounds[2] / 2;
                    touchY = item.bounds[1] + item.bounds[3] / 2;
                    released = true;
                    moved = false;
                    break;
                }
            }
        }
        return false;
    }

    static int queryScroll(Widget w) {
        return scriptCursor < 0 ? slotValues[w.slot] : scriptCursor;
    }

    // =====================================================================================
    // Texts and drawing helpers
    // =====================================================================================

    static String textOf(int id) {
        return textTable == null ? "" : textTable.get(String.valueOf(id), "");
    }

    /**
     * The text of id in table, cut to at most length characters.
     */
    static String getText(int id, StringResources table, int length) {
        String s = table.get(String.valueOf(id), "");
        return s.length() > length ? s.substring(0, length) : s;
    }

    /** The text that the message boxes show. */
    static void showText(String text) {
        messageText = text;
    }

    static String formatCount(int count) {
        return String.valueOf(count);
    }

    static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }

    /**
     * Breaks text into lines no wider than width, at line breaks and where a line is full.
     */
    static Vector wrap(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
                if (c == '\n') {
                    continue;
                }
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }

    /** The height in pixels of text wrapped to width. */
    static int wrapText(com.a.a.e.l f, String text, int width) {
        return wrap(text, width).size() * f.getHeight();
    }

    /** Draws text wrapped to width, line under line, each line placed by the MIDP anchor. */
    static void drawText(com.a.a.e.o g, String text, int x, int y, int width, int anchor) {
        g.setFont(font);
        Vector lines = wrap(text == null ? "" : text, width);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), anchor);
        }
    }

    /** Dims everything drawn so far. */
    static void drawOverlay(com.a.a.e.o g) {
        if (shade == null) {
            int[] pixels = new int[320 * 480];
            java.util.Arrays.fill(pixels, 0x80000000);
            shade = com.a.a.e.p.a(pixels, 320, 480, true);
        }
        g.l(0, 0, 320, 480);
        g.a(shade, 0, 0, 0);
    }

    /** One row of the list in a screen's ScrollBar. */
    static void drawCellBackground(com.a.a.e.o g, int cell, int x, int y) {
        g.setColor(cell % 2 == 0 ? 0x283040 : 0x303848);
        g.k(x, y, 240, 50);
        g.setColor(0xFFFFFF);
        drawText(g, textOf(121000 + cell), x + 8, y + 16, 224, 20);
    }

    /**
     * Draws a screen's frame and its labelled items: the label of the item with value v on
     * screen s is the text "s.v"; close items without one read as a close mark. The entry under
     * the cursor is lit.
     */
    static void drawScreen(com.a.a.e.o g, Widget w) {
        w.drawFrame(g);
        drawLabels(g, w);
    }

    static void drawLabels(com.a.a.e.o g, Widget w) {
        g.l(0, 0, 320, 480);
        String caption = textTable.get("s" + w.screenId, null);
        if (caption != null && w.bounds != null) {
            g.setColor(0xFFFFFF);
            drawText(g, caption, w.bounds[0] + w.bounds[2] / 2, w.bounds[1] + 8, w.bounds[2], 17);
        }
        int cursor = w.params == null ? -2 : slotValues[w.slot];
        for (int i = 0; i < w.itemTotal; i++) {
            Widget item = w.items[i];
            String label = textTable.get(w.screenId + "." + item.itemCount, null);
            if (label == null && item.state == 4) {
                label = textOf(3002);
            }
            if (label != null) {
                int[] b = item.bounds;
                boolean lit = item.state != 4 && w.pageIndex + item.itemCount == cursor;
                g.setColor(lit ? 0x4A6A9A : 0x283040);
                g.k(b[0], b[1], b[2], b[3]);
                g.setColor(0xC0C8D8);
                g.j(b[0], b[1], b[2] - 1, b[3] - 1);
                g.setColor(0xFFFFFF);
                drawText(g, label, b[0] + b[2] / 2, b[1] + (b[3] - font.getHeight()) / 2, b[2], 17);
            }
        }
    }

    /**
     * Rows of a list: count labels from first on, rowHeight apart from x, y, the one at cursor
     * lit.
     */
    static void drawRows(com.a.a.e.o g, String[] labels, int first, int count, int cursor,
            int x, int y, int width, int rowHeight) {
        g.l(0, 0, 320, 480);
        for (int i = 0; i < count && first + i < labels.length; i++) {
            int top = y + i * rowHeight;
            g.setColor(first + i == cursor ? 0x4A6A9A : 0x283040);
            g.k(x, top, width, rowHeight - 2);
            g.setColor(0xFFFFFF);
            drawText(g, labels[first + i], x + 8, top + (rowHeight - font.getHeight()) / 2, width - 16, 20);
        }
    }

    /** A message box: the frame, its items, and the text that showText set or variant names. */
    static void drawMessage(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
        String text = textTable.get(String.valueOf(w.variant), messageText);
        g.setColor(0xFFFFFF);
        drawText(g, text, 60, 170, 200, 20);
    }

    // =====================================================================================
    // Screens and navigation
    // =====================================================================================

    /**
     * Who opens what: opener screen, value chosen on it, target screen, target variant. A value
     * of -1 stands for any entry; a variant of -2 passes the chosen value on.
     */
    static final int[][] NAVIGATION = {
        {34, 0, 96, -1}, {34, 1, 13, -1}, {34, 2, 47, -1}, {34, 3, 125, -1},
        {96, 0, 100, -1}, {96, 1, 100, -1}, {96, 2, 100, -1},
        {72, 0, 1, -1}, {72, 1, 46, -1}, {72, 2, 78, -1}, {72, 3, 90, -1}, {72, 4, 2, -1},
        {72, 7, 27, -1}, {72, 8, 5, -1}, {72, 9, 109, -1}, {72, 10, 128, -1}, {72, 11, 73, 157},
        {1, 0, 6, -1}, {1, 1, 7, -1}, {1, 2, 9, -1}, {1, 3, 10, -1}, {1, 4, 4, -1},
        {1, 5, 8, -1}, {1, 6, 37, -1},
        {2, 0, 12, -1}, {2, 1, 13, -1}, {2, 2, 47, -1}, {2, 3, 124, -1}, {2, 4, 127, -1},
        {37, -1, 38, -2}, {5, -1, 6, -2},
        {46, 1, 114, -1}, {46, 2, 89, -1}, {46, 3, 67, -1}, {46, 12, 132, -1},
        {46, 13, 141, -1}, {46, 14, 145, -1}, {46, 15, 74, -1},
        {128, 0, 48, -1}, {128, 1, 168, -1}, {128, 2, 143, -1}, {128, 3, 144, -1},
        {128, 4, 49, -1}, {48, -1, 63, -1},
        {78, 5, 112, -2}, {78, 6, 112, -2}, {78, 7, 112, -2}, {78, 8, 112, -2},
        {78, 12, 11, -1}, {78, 13, 98, -1}, {112, 0, 131, -1}, {112, 1, 131, -1},
        {131, 2, 103, -1},
        {90, 15, 91, -1}, {91, 0, 153, -1}, {91, 1, 154, -1}, {91, 2, 155, -1},
        {91, 3, 163, -1},
        {89, 4, 76, -1}, {89, 5, 76, -1}, {89, 6, 76, -1}, {89, 7, 140, -1},
        {76, 0, 95, -1}, {76, 1, 106, -1}, {76, 3, 169, -1},
        {67, 2, 150, -1}, {67, 3, 150, -1}, {67, 4, 150, -1}, {67, 5, 69, -1},
        {67, 6, 130, -1}, {67, 7, 107, -1},
        {150, 0, 93, -1}, {150, 1, 93, -1}, {150, 2, 93, -1}, {150, 3, 65, -1},
        {150, 4, 71, -1}, {65, 2, 70, -1},
        {69, 2, 116, -1}, {69, 3, 116, -1}, {69, 4, 117, -1}, {69, 5, 117, -1},
        {69, 6, 120, -1}, {107, 2, 151, -1}, {107, 3, 152, -1},
        {132, 0, 104, -1}, {132, 1, 88, -1}, {132, 2, 123, -1}, {132, 3, 133, -1},
        {132, 4, 167, -1}, {132, 5, 126, -1}, {88, 5, 94, -1}, {126, 0, 200, -1},
        {141, 0, 139, -1}, {141, 1, 139, -1}, {139, 0, 111, -1}, {139, 1, 102, -1},
        {139, 2, 115, -1},
        {74, -1, 113, -2}, {113, 0, 75, -1}, {113, 1, 156, -1}, {113, 2, 134, -1},
        {145, -1, 146, -2}, {146, 7, 147, -1}, {146, 8, 148, -1},
        {109, 1, 122, -1}, {109, 2, 122, -1},
        {157, 0, 110, -1}, {157, 1, 99, -1}, {157, 2, 101, -1}, {157, 3, 97, -1},
        {158, 8, 138, -1}, {158, 9, 159, -1}, {159, 0, 86, -1}, {159, 1, 87, -1},
    };

    /**
     * Classic menu screens sit in the band under the status strip, the menu bar 1 just above it
     * (its seven 50-wide tabs overhang the 320-wide screen evenly); the rest fill the screen.
     */
    static int[] boundsOf(int screen) {
        switch (screen) {
        case 1:
            return new int[] {-20, 60, 360, 40};
        case 2: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
        case 12: case 13: case 37: case 38:
            return new int[] {0, 100, 320, 240};
        default:
            return new int[] {0, 0, 320, 480};
        }
    }

    /**
     * Takes a widget from the pool, builds it as the screen and opens it on top of the others.
     * The first screen open is the root screen.
     */
    static Widget openScreen(int screen, int variant) {
        Widget w = Widget.obtainFromPool();
        int[] b = boundsOf(screen);
        w.configure(screen, variant, b[0], b[1], b[2], b[3], true);
        if (screenCount == 0) {
            rootScreen = w;
        }
        screens[screenCount++] = w;
        w.openNow();
        Logger.info("screen " + screen);
        return w;
    }

    /** The screen with that id among the open ones, or null. */
    static Widget findScreen(int screen) {
        for (int i = screenCount - 1; i >= 0; i--) {
            if (screens[i].screenId == screen) {
                return screens[i];
            }
        }
        return null;
    }

    /**
     * Opens the screen that the navigation table gives for the entry chosen on w this frame.
     */
    static boolean navigate(Widget w) {
        int value = w.pendingTarget;
        if (value < 0) {
            return false;
        }
        for (int i = 0; i < NAVIGATION.length; i++) {
            int[] row = NAVIGATION[i];
            if (row[0] == w.screenId && (row[1] == value || row[1] == -1)) {
                int target = row[2] == 46 && trialActive ? 68 : row[2];
                openScreen(target, row[3] == -2 ? value : row[3]);
                return true;
            }
        }
        return false;
    }

    /** Closes every open screen and opens the hub as the new root screen. */
    static void enterHub() {
        enterRoot(72);
    }

    /** Closes every open screen and opens screen (the hub, or the title) as the new root. */
    static void enterRoot(int screen) {
        for (int i = 0; i < screenCount; i++) {
            screens[i].state = -1;
        }
        Widget hub = Widget.obtainFromPool();
        int[] b = boundsOf(screen);
        hub.configure(screen, -1, b[0], b[1], b[2], b[3], true);
        System.arraycopy(screens, 0, screens, 1, screenCount);
        screens[0] = hub;
        ++screenCount;
        rootScreen = hub;
        for (int i = 1; i < screenCount; i++) {
            try {
                screens[i].closeScreen();
            } catch (IOException e) {
                fail(e);
            }
        }
        hub.openNow();
    }

    // =====================================================================================
    // Game data and state
    // =====================================================================================

    /** The row of table whose column col holds id, or -1. */
    static int findRow(int id, int[][] table, int col) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][col] == id) {
                return i;
            }
        }
        return -1;
    }

    static boolean hasBit(int value, int bit) {
        return (value >> bit & 1) != 0;
    }

    /** A list of nodes standing for the given indices, after a head node of index -1. */
    static SkillNode chain(int[] indices) {
        SkillNode head = new SkillNode(-1);
        SkillNode last = head;
        for (int i = 0; i < indices.length; i++) {
            last = last.link(indices[i]);
        }
        return head;
    }

    /** Money (kind 0) and tokens (kind 1) of the player. */
    static void grantResource(int owner, int kind, int amount, Object source) {
        resources[kind] += amount;
    }

    static void grantItem(int row, int amount) {
        itemCounts[row] += amount;
    }

    static void grantTrigram(Integer row) {
        ++trigramCounts[row.intValue()];
    }

    static int currentMinutes() {
        return (int) (System.currentTimeMillis() / 60000);
    }

    /** Records a game event in the log. */
    static void sendMessage(String event) {
        Logger.info("event " + event);
    }

    /** The player's progress: party, items, money, counters and flags. */
    static byte[] snapshot() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(difficulty);
            writeInts(out, partyIds);
            out.writeInt(actors.length);
            for (int i = 0; i < actors.length; i++) {
                out.writeUTF(actors[i].playerName);
                writeInts(out, actors[i].stats);
                writeInts(out, actors[i].equipped);
            }
            writeInts(out, itemCounts);
            writeInts(out, trigramCounts);
            writeInts(out, resources);
            writeInts(out, counters3);
            for (int i = 0; i < flags.length; i++) {
                writeInts(out, flags[i]);
            }
        } catch (IOException e) {
            fail(e);
        }
        return bytes.toByteArray();
    }

    static void applySnapshot(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        difficulty = in.readInt();
        partyIds = readInts(in);
        partySize = partyIds.length;
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            actors[i].playerName = in.readUTF();
            actors[i].stats = readInts(in);
            actors[i].equipped = readInts(in);
        }
        itemCounts = readInts(in);
        trigramCounts = readInts(in);
        resources = readInts(in);
        counters3 = readInts(in);
        for (int i = 0; i < flags.length; i++) {
            flags[i] = readInts(in);
        }
    }

    static void writeInts(DataOutputStream out, int[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    static int[] readInts(DataInputStream in) throws IOException {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** The one record of a record store, or null when there is none. */
    static byte[] readRecord(String name) {
        try {
            com.a.a.l.f store = com.a.a.l.f.e(recordPrefix + name, true);
            byte[] data = store.gt() > 0 ? store.bW(1) : null;
            store.gs();
            return data;
        } catch (com.a.a.l.g e) {
            return null;
        }
    }

    /** Replaces the record store's one record with data. */
    static void writeRecord(String name, byte[] data) {
        try {
            com.a.a.l.f.bd(recordPrefix + name);
        } catch (com.a.a.l.g e) {
            // there was none yet
        }
        try {
            com.a.a.l.f store = com.a.a.l.f.e(recordPrefix + name, true);
            store.f(data, 0, data.length);
            store.gs();
        } catch (com.a.a.l.g e) {
            fail(e);
        }
    }

    /**
     * Saves (save true) or restores one part of the progress in its own record store: 1 the
     * counters and money, 8 the items and trigrams.
     */
    static void loadResources(boolean save, int part) {
        try {
            if (save) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                writeInts(out, part == 1 ? counters3 : itemCounts);
                writeInts(out, part == 1 ? resources : trigramCounts);
                writeRecord("part" + part, bytes.toByteArray());
            } else {
                byte[] data = readRecord("part" + part);
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    if (part == 1) {
                        counters3 = readInts(in);
                        resources = readInts(in);
                    } else {
                        itemCounts = readInts(in);
                        trigramCounts = readInts(in);
                    }
                }
            }
        } catch (IOException e) {
            fail(e);
        }
    }

    /** Keeps the progress when a screen that changed it closes. */
    static void saveState() {
        savedState = snapshot();
        writeRecord("state", (byte[]) savedState);
    }

    /** Puts back the progress that saveState kept. */
    static void restoreState(Object state) {
        try {
            if (state != null) {
                applySnapshot((byte[]) state);
            }
        } catch (IOException e) {
            fail(e);
        }
    }

    // =====================================================================================
    // Game server and platform
    // =====================================================================================

    /**
     * Takes a request task from the pool and runs it: here when the caller waits for it, else on
     * a worker thread.
     */
    static void startRequest(int code, Widget listener, boolean wait) {
        RequestTask task = RequestTask.obtain(code, listener);
        if (wait) {
            task.run();
        } else {
            new Thread(task).start();
        }
    }

    /** The reply body as UTF-8 text. */
    static String readBody(DataInputStream in, int code) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /** The reply that an empty "{}" of request 10 or 11 stands for: an empty list. */
    static String defaultReply(int which, int code) {
        return which == 0 ? "{rk:[]}" : "{ls:[]}";
    }

    /**
     * Stores one key of a parsed reply where the game keeps it: "url" the game server's
     * address, "rk" the ranking, "ls" the entry list, "c" the server records by their mode.
     */
    static void applyReply(String key, Object value) {
        if (key.equals("url")) {
            serverUrl = (String) value;
        } else if (key.equals("rk")) {
            rankEntries = ((Vector) value).toArray();
        } else if (key.equals("ls")) {
            pagedEntries = ((Vector) value).toArray();
        } else if (key.equals("c")) {
            Vector records = (Vector) value;
            Vector[] lists = new Vector[17];
            for (int i = 0; i < records.size(); i++) {
                Hashtable r = (Hashtable) records.elementAt(i);
                int mode = ((Integer) r.get("md")).intValue();
                if (mode >= 0 && mode < 17) {
                    if (lists[mode] == null) {
                        lists[mode] = new Vector();
                    }
                    lists[mode].addElement(toRecord(r));
                }
            }
            SaveRecord[][] all = new SaveRecord[17][];
            for (int i = 0; i < 17; i++) {
                all[i] = lists[i] == null ? null : (SaveRecord[]) lists[i].toArray(new SaveRecord[0]);
            }
            extraA = all[0]; extraB = all[1]; extraC = all[2]; extraD = all[3]; extraE = all[4];
            extraF = all[5]; extraG = all[6]; extraH = all[7]; extraI = all[8]; extraJ = all[9];
            extraK = all[10]; extraL = all[11]; extraM = all[12]; extraN = all[13];
            extraO = all[14]; extraP = all[15]; extraQ = all[16];
        }
    }

    static SaveRecord toRecord(Hashtable r) {
        SaveRecord record = new SaveRecord();
        record.mode = ((Integer) r.get("md")).intValue();
        record.text = (String) r.get("te");
        record.caption = (String) r.get("cc");
        record.gold = r.get("gp") == null ? 0 : ((Integer) r.get("gp")).intValue();
        record.time = r.get("tp") == null ? 0 : ((Integer) r.get("tp")).intValue();
        record.exp = r.get("ep") == null ? 0 : ((Integer) r.get("ep")).intValue();
        Vector images = (Vector) r.get("im");
        if (images != null) {
            record.allocImages(images.size());
            for (int i = 0; i < images.size(); i++) {
                Vector pair = (Vector) images.elementAt(i);
                record.images[i][0] = ((Integer) pair.elementAt(0)).intValue();
                record.images[i][1] = ((Integer) pair.elementAt(1)).intValue();
            }
        }
        return record;
    }

    /** After an account reply: the player is logged in and the status strip shows the reply. */
    static void applyAccountReply() {
        loggedIn = true;
        refreshPlayer();
    }

    /** After a reply changed the player: the platform's copy of the player follows. */
    static void refreshPlayer() {
        if (SgpSession.player != null) {
            SgpSession.syncPlayerAsync();
        }
    }

    /** After a reply changed the party: the party size follows the ids. */
    static void refreshParty() {
        partySize = partyIds.length;
    }

    /** After a reply changed the items: counts below zero are cleared. */
    static void refreshItems() {
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = Math.max(0, itemCounts[i]);
        }
    }

    /** Online (true) or offline, and the phase of the online flow that was reached. */
    static void switchState(boolean online, int newPhase) {
        offlineMode = !online;
        phase = newPhase;
    }

    /** A message box with text; it closes by itself after delay frames unless delay is -1. */
    static void showDialog(String text, int kind, int delay, Widget owner) {
        showText(text);
        Widget w = openScreen(154, kind);
        w.delay = delay;
    }

    // =====================================================================================
    // Screen support that the builders call
    // =====================================================================================

    /** Puts the entries of panel (or of the current tab) into a drag grid. */
    static void bindPanel(int tab, Widget grid, int panel, int... options) {
        if (tab >= 0) {
            currentTab = tab;
        }
        int count = 0;
        for (int i = 0; i < itemTable.length; i++) {
            if (itemCounts[i] > 0 && (currentTab < 0 || itemTable[i][1] == currentTab)) {
                ++count;
            }
        }
        grid.itemCount = count;
        if (grid.pageRows == 0) {
            grid.pageRows = 3;
        }
        if (grid.pageCols == 0) {
            grid.pageCols = 3;
        }
        if (grid.margins == null) {
            grid.setMargins(160, 381, 20, 90, 30);
        }
        panelIds[Math.max(0, Math.min(9, panel))] = panel;
    }

    static int currentTab = -1;

    /** The item kind that the grids of the next screen list; -1 lists all. */
    static void prepareTab(int tab) {
        currentTab = tab;
    }

    static void setTab(int tab) {
        currentTab = tab;
    }

    /** The classic menu starts on its first entry. */
    static void prepareMenu() {
        slotValues[2] = 0;
    }

    /** Lists restart from their first page. */
    static void refreshList() {
        currentTab = -1;
    }

    /** The quests that the quest list shows. */
    static SkillNode buildNodeList() {
        return chain(new int[] {0, 1, 2, 3, 4}).next;
    }

    /** Fills the ranking's data: the number of entries, then one value per shown entry. */
    static void applyData(int[] data) {
        data[0] = rankEntries.length;
        for (int i = 0; i < rankEntries.length && i + 1 < data.length; i++) {
            data[i + 1] = i + 1;
        }
    }

    static int rankOf(int id) {
        return id < rankEntries.length ? id + 1 : rankEntries.length + 1;
    }

    static int[] loadIds() {
        return (int[]) formation.clone();
    }

    /** Keeps the formation positions with the progress. */
    static void commitIds() {
        counters3[0] = formation[0];
    }

    static FrameRenderer createPreview() {
        FrameRenderer preview = new FrameRenderer(4, 4, 0, Widget.tileSheet.sheet, false);
        preview.visible = true;
        return preview;
    }

    // =====================================================================================
    // Screen hooks (Widget.drawNode, update and dismiss). Each draws its frame, labelled items
    // and text, opens what the navigation table gives for the chosen entry, and reports its last
    // choice when it closes. Screens with more to do have their own hook above the generic ones.
    // =====================================================================================

    static int lastClosed = -1;
    static int lastChoice = -1;

    /** Reports the choice of a closing screen to the screen that opened it. */
    static void dismissed(Widget w) {
        lastClosed = w.screenId;
        lastChoice = w.pendingTarget;
    }

    /** A dialog's entry was chosen: it reports the choice and closes. */
    static boolean answer(Widget w) {
        if (w.pendingTarget < 0) {
            return false;
        }
        dismissed(w);
        w.state = -1;
        return true;
    }

    /**
     * The choice that dialog reported when it closed (-1 for a close without a choice), taken
     * once; -2 while it has reported nothing.
     */
    static int takeChoice(int dialog) {
        if (lastClosed != dialog) {
            return -2;
        }
        lastClosed = -1;
        return lastChoice;
    }

    // =====================================================================================
    // Classic menu screens: the menu bar, system menu, party, equipment, items, skills, magic,
    // quests, shop, save and load, settings and help. Only the top screen updates, so a screen's
    // hook runs the lists and grids inside it (drive) and opens its panels (openChild).
    // =====================================================================================

    /** Item kind (itemTable column 1) that each equipment slot takes. */
    static final int[] SLOT_KINDS = {1, 2, 3, 3, 3};
    /** Stat that an equipped item of each kind raises by its effect (column 5). */
    static final int[] KIND_STATS = {-1, 4, 5, 5, -1};
    /** Item kind that each category of the inventory 7 lists; -1 lists all. */
    static final int[] INVENTORY_TABS = {-1, 0, 4};
    /** Outcomes of a shop trade, as text keys. */
    static final String[] TRADES = {"", "shop.bought", "shop.sold", "shop.poor"};
    /** What a text box 14 or 36 describes (its data[0]); data[1] is the entry. */
    static final int ITEM_TEXT = 0, SKILL_TEXT = 1, SPELL_TEXT = 2, QUEST_TEXT = 3;
    static final int MAX_SKILL_LEVEL = 8;
    /** Text of the hint bubble 57 and of the detail panel 18. */
    static String hintText = "";
    static String detailText = "";
    /** What each save slot holds; null until read, an empty entry for an empty slot. */
    static String[] slotSummaries;

    /** The text of key ("\n" in it breaks the line), or "" when there is none. */
    static String text(String key) {
        return textTable.get(key, "").replace("\\n", "\n");
    }

    /** The text of key with {0}, {1}, ... replaced by values. */
    static String format(String key, Object... values) {
        String s = text(key);
        for (int i = 0; i < values.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(values[i]));
        }
        return s;
    }

    /** The labels "s.0" to "s.(n-1)" of screen s. */
    static String[] labels(int s, int n) {
        return labels(s + ".", n);
    }

    /** The texts prefix0 to prefix(n-1). */
    static String[] labels(String prefix, int n) {
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = text(prefix + i);
        }
        return names;
    }

    /** How many texts prefix0, prefix1, ... there are. */
    static int countTexts(String prefix) {
        int n = 0;
        while (text(prefix + n).length() > 0) {
            ++n;
        }
        return n;
    }

    /** Dark ink on a light frame, white on a dark one. */
    static int ink(Widget w) {
        int c = w.patch[3];
        boolean light = c >= 0 && (c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF) > 384;
        return light ? 0x202838 : 0xFFFFFF;
    }

    /** A classic screen: its frame, its caption "sN" and its items (see drawEntries). */
    static void drawMenu(com.a.a.e.o g, Widget w, String[] names) {
        w.drawFrame(g);
        g.l(0, 0, 320, 480);
        String caption = textTable.get("s" + w.screenId, null);
        if (caption != null) {
            g.setColor(ink(w));
            int top = w.bounds[1] + (w.bounds[3] > 300 ? 12 : 3);
            drawText(g, caption, w.bounds[0] + w.bounds[2] / 2, top, w.bounds[2], 17);
        }
        drawEntries(g, w, names);
    }

    /**
     * The items of w: an entry item shows names[pageIndex + value], a close item the close mark;
     * the entry under the cursor is lit.
     */
    static void drawEntries(com.a.a.e.o g, Widget w, String[] names) {
        g.l(0, 0, 320, 480);
        int cursor = w.params == null ? -2 : slotValues[w.slot];
        for (int i = 0; i < w.itemTotal; i++) {
            Widget item = w.items[i];
            int entry = w.pageIndex + item.itemCount;
            String label = item.state == 4 ? textOf(3002)
                    : names != null && entry >= 0 && entry < names.length ? names[entry] : null;
            if (label != null) {
                drawBox(g, item.bounds, label, item.state != 4 && entry == cursor);
            }
        }
    }

    /** A labelled box; the label centres on the part of the box that is on screen. */
    static void drawBox(com.a.a.e.o g, int[] b, String label, boolean lit) {
        g.setColor(lit ? 0x4A6A9A : 0x283040);
        g.k(b[0], b[1], b[2], b[3]);
        g.setColor(0xC0C8D8);
        g.j(b[0], b[1], b[2] - 1, b[3] - 1);
        g.setColor(0xFFFFFF);
        int left = Math.max(0, b[0]);
        int right = Math.min(320, b[0] + b[2]);
        int top = b[1] + (b[3] - font.getHeight()) / 2;
        drawText(g, label, (left + right) / 2, top, right - left, 17);
    }

    /** Up and down marks in a list's own box while it has more entries than rows. */
    static void drawScrollMarks(com.a.a.e.o g, Widget list) {
        if (list.itemCount > list.pageCols) {
            g.setColor(0x4A6A9A);
            drawText(g, "▲", list.bounds[0] + 20, list.bounds[1] + 2, 40, 17);
            drawText(g, "▼", list.bounds[0] + 20, list.bounds[1] + list.bounds[3] - 20, 40, 17);
        }
    }

    /** Moves a text panel's left edge clear of the back item in the band's bottom-left corner. */
    static void clearBackCorner(Widget w) {
        int[] b = w.bounds;
        if (b[0] < 81 && b[1] + b[3] > 302 && b[1] < 342) {
            b[2] -= 84 - b[0];
            b[0] = 84;
        }
    }

    /** A panel's frame with lines of text from its top-left corner. */
    static void drawPanel(com.a.a.e.o g, Widget w, String lines) {
        w.drawFrame(g);
        g.l(0, 0, 320, 480);
        g.setColor(ink(w));
        drawText(g, lines, w.bounds[0] + 10, w.bounds[1] + 6, w.bounds[2] - 20, 20);
    }

    /** Shows w's hint bubble 57 with text for two seconds; no text, no bubble. */
    static void hint(Widget w, String text) {
        int i = w.indexOfScreen(57);
        if (i >= 0 && text.length() > 0) {
            hintText = text;
            w.children[i].visible = true;
            w.children[i].delay = 40;
        }
    }

    /**
     * A classic menu's frame: its hint bubble counts down (an entry chosen hides it), and a moved
     * cursor shows the hint of the entry under it ("h<screen>.<entry>"). Returns the entry chosen
     * this frame, or -1.
     */
    static int menuStep(Widget w) {
        int i = w.indexOfScreen(57);
        if (i >= 0 && w.children[i].visible) {
            updateType57(w.children[i]);
            w.children[i].visible &= w.pendingTarget < 0;
        }
        if (w.state >= 4 && w.state <= 6 && w.params != null) {
            hint(w, text("h" + w.screenId + "." + slotValues[w.slot]));
        }
        return w.pendingTarget;
    }

    /** True on the first frame of a screen's hook (these screens use frame for nothing else). */
    static boolean firstFrame(Widget w) {
        return w.frame++ == 0;
    }

    /** A number that a screen whose builder allocates no data keeps in data[0]. */
    static int memo(Widget w) {
        return w.data == null ? 0 : w.data[0];
    }

    static void memo(Widget w, int value) {
        if (w.data == null) {
            w.allocateData(1);
        }
        w.data[0] = value;
    }

    /** Builds w's child panel afresh and opens it over w; the panel then takes the updates. */
    static Widget openChild(Widget w, int screen, int variant) {
        Widget c = w.children[w.indexOfScreen(screen)];
        c.releaseItems();
        c.releaseChildren();
        c.releaseSubWidgets();
        c.configure(screen, variant, c.bounds[0], c.bounds[1], c.bounds[2], c.bounds[3], true);
        c.openNow();
        return c;
    }

    /**
     * Input for a list or grid inside a screen, which Widget does not update: keys, item taps, a
     * drag grid's cells and pages, and taps on a list's own box, which scroll its rows.
     */
    static void drive(Widget list) {
        list.state = 0;
        list.pendingTarget = -1;
        if (processInput(list)) {
            follow(list);
            return;
        }
        list.updateInput();
        if (list.screenId == 58) {
            list.handleDrag();
            if (list.state != 0) {
                list.resetScroll();
            }
            if (list.overlay != null) {
                list.overlay.advanceIdle();
            }
        } else if ((list.screenId == 55 || list.screenId == 21) && list.itemCount > list.pageCols
                && consume(inRect(list.bounds[0], list.bounds[1], list.bounds[2], list.bounds[3]))) {
            int step = touchY < list.bounds[1] + list.bounds[3] / 2 ? -1 : 1;
            int last = list.itemCount - list.pageCols;
            list.pageIndex = Math.max(0, Math.min(last, list.pageIndex + step));
            Widget.setTouchPos(-1, -1);
        }
    }

    /** Moves a list's rows (or a grid's page) so that its cursor entry shows. */
    static void follow(Widget list) {
        int c = Math.max(0, slotValues[list.slot]);
        if (list.screenId == 58) {
            list.pageIndex = c / (list.pageCols * list.pageRows);
        } else {
            int top = Math.min(c, Math.max(list.pageIndex, c - list.pageCols + 1));
            list.pageIndex = Math.max(0, Math.min(list.itemCount - list.pageCols, top));
        }
    }

    /** Puts a drag grid's two page handles right of its cells, 40 high at its middle. */
    static void placeHandles(Widget grid) {
        int right = grid.bounds[0] - grid.bounds[2] / 2 + grid.bounds[2] * grid.pageRows;
        int h = Math.min(30, (314 - right) / 2);
        int middle = grid.bounds[1] - grid.bounds[3] / 2 + grid.bounds[3] * grid.pageCols / 2;
        grid.setMargins(right + 3 + h, middle - 20, 2, h, 40);
    }

    /** A drag grid lists the items held of kind tab (-1: all), its cursor kept in range. */
    static void bindItems(Widget grid, int tab) {
        prepareTab(tab);
        bindPanel(tab, grid, -1);
        placeHandles(grid);
        grid.variant = tab;
        slotValues[grid.slot] = Math.max(0, Math.min(slotValues[grid.slot], grid.itemCount - 1));
        follow(grid);
    }

    /** The item row of the n-th item held of kind tab (-1: any kind), or -1. */
    static int heldRow(int tab, int n) {
        for (int i = 0; i < itemTable.length; i++) {
            if (itemCounts[i] > 0 && (tab < 0 || itemTable[i][1] == tab) && n-- == 0) {
                return i;
            }
        }
        return -1;
    }

    /** The grid cell tapped a second time (chosen), or -1; a first tap only moves the cursor. */
    static int gridChoice(Widget grid) {
        boolean again = grid.state == 7 && grid.pendingTarget == slotValues[grid.slot];
        return again ? grid.pendingTarget : -1;
    }

    /** A grid's tooltip 19 shows item row beside the cursor cell while that is on the page. */
    static void placeTooltip(Widget grid, int row) {
        Widget tip = grid.overlay;
        int[] b = grid.bounds;
        int n = slotValues[grid.slot] - grid.pageIndex * grid.pageCols * grid.pageRows;
        boolean shown = row >= 0 && n >= 0 && n < grid.pageCols * grid.pageRows;
        tip.data[0] = shown ? row : -1;
        if (shown) {
            tip.bounds[0] = Math.min(320 - tip.bounds[2], b[0] + b[2] / 2 + n % grid.pageRows * b[2]);
            tip.bounds[1] = Math.min(340 - tip.bounds[3], b[1] + n / grid.pageRows * b[3]);
        }
    }

    /** What a text box 14 or 36 describes, after its data: source, entry, level. */
    static String entryText(Widget w) {
        int e = w.data[1];
        if (e < 0) {
            return text("none");
        }
        switch (w.data[0]) {
        case ITEM_TEXT:
            String held = w.data[3] == 1 ? text("worn") : "×" + itemCounts[e];
            return itemNames[e] + "  " + held + "\n" + text("item." + itemTable[e][33]);
        case SKILL_TEXT:
            int level = w.data[2];
            return text("skill." + e) + "\n" + format("skill.lv", level, level * (e + 2) * 5);
        case SPELL_TEXT:
            return trigramNames[e] + "\n" + format("spell.d", spellCost(e), spellPower(e));
        default:
            return text("quest." + e) + "\n" + text("quest." + e + ".d");
        }
    }

    /** Points a text box at an entry of a source; an item worn (data[3] 1) shows no count. */
    static void describe(Widget text, int source, int entry) {
        text.data[0] = source;
        text.data[1] = entry;
        text.data[3] = 0;
    }

    /** The party member at position i. */
    static FrameRenderer member(int i) {
        return actors[partyIds[Math.max(0, i) % partySize]];
    }

    /** Life, mana, attack, defence and speed of a, one a line. */
    static int[] statsOf(FrameRenderer a) {
        return new int[] {a.stats[1], a.stats[3], a.stats[4], a.stats[5], a.stats[6]};
    }

    /** The stats of a against before, with arrows where they changed. */
    static String compareStats(FrameRenderer a, int[] before) {
        int[] now = statsOf(a);
        String[] names = {"stat.1", "stat.3", "stat.4", "stat.5", "stat.6"};
        StringBuffer s = new StringBuffer(a.playerName);
        for (int i = 0; i < now.length; i++) {
            s.append('\n').append(text(names[i])).append("  ").append(before[i]);
            if (before[i] != now[i]) {
                s.append(" → ").append(now[i]);
            }
        }
        return s.toString();
    }

    /** a takes item row into equipment slot; what was there goes back to the bag. */
    static void equip(FrameRenderer a, int slot, int row) {
        unequip(a, slot);
        a.equipped[slot] = row;
        --itemCounts[row];
        raise(a, row, 1);
    }

    static void unequip(FrameRenderer a, int slot) {
        int row = a.equipped[slot];
        if (row >= 0) {
            a.equipped[slot] = -1;
            ++itemCounts[row];
            raise(a, row, -1);
        }
    }

    static void raise(FrameRenderer a, int row, int sign) {
        int stat = KIND_STATS[itemTable[row][1]];
        if (stat >= 0) {
            a.stats[stat] += sign * itemTable[row][5];
        }
    }

    /** Whether row is held and can be used on a member from the menu (use bit 4). */
    static boolean usable(int row) {
        return row >= 0 && itemCounts[row] > 0 && hasBit(itemTable[row][12], 4);
    }

    /**
     * Uses item row on actor: the stat of column 2 (0 life, 2 mana) grows by the effect up to
     * its maximum. result gets row, actor, stat, before, after and 1 (0 when it could not).
     */
    static void useItem(int row, int actor, int[] result) {
        FrameRenderer a = actors[actor];
        int stat = itemTable[row][2];
        result[0] = row;
        result[1] = actor;
        result[2] = stat;
        result[3] = a.stats[stat];
        result[5] = usable(row) ? 1 : 0;
        if (result[5] == 1) {
            --itemCounts[row];
            a.stats[stat] = Math.min(a.stats[stat + 1], a.stats[stat] + itemTable[row][5]);
        }
        result[4] = a.stats[stat];
    }

    /** What a use (result of useItem) did, or the item's details when nothing was used. */
    static String useText(int[] r) {
        int[] item = itemTable[r[0]];
        String s = itemNames[r[0]] + "  ×" + itemCounts[r[0]] + "\n" + text("kind." + item[1]) + "  "
                + format("price", item[30]) + "\n" + text("item." + item[33]);
        if (r[5] == 1) {
            s += "\n" + format("used", actors[r[1]].playerName, text("stat." + r[2]), r[3], r[4]);
        }
        return s;
    }

    /** Opens w's detail panel 18 with text; a tap closes it. */
    static void showDetail(Widget w, String text) {
        detailText = text;
        openChild(w, 18, -1).setPatch(0, 1, 2, 0xDDE9FF, 0);
    }

    /** Relinks the member's item list (itemHead) to the items that can be used on a member. */
    static void bindCarried(Widget w) {
        SkillNode head = member(slotValues[w.subWidgets[0].slot]).itemHead;
        head.next = null;
        SkillNode last = head;
        for (int i = 0; i < itemTable.length; i++) {
            if (usable(i)) {
                last = last.link(i);
            }
        }
        w.itemCount = head.next == null ? 0 : head.next.count();
        int c = Math.max(0, Math.min(slotValues[w.slot], w.itemCount - 1));
        slotValues[w.slot] = c;
        w.cursor = head.next;
        for (int i = 0; i < c; i++) {
            w.cursor = w.cursor.next;
        }
        follow(w);
        describe(w.subWidgets[1], ITEM_TEXT, w.cursor == null ? -1 : w.cursor.index);
    }

    /** The shop's entries: items with a price (column 30), or on the sell tab those held. */
    static int[] shopRows(boolean selling) {
        int n = 0;
        int[] rows = new int[itemTable.length];
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i][30] > 0 && (!selling || itemCounts[i] > 0)) {
                rows[n++] = i;
            }
        }
        int[] list = new int[n];
        System.arraycopy(rows, 0, list, 0, n);
        return list;
    }

    /** Buys one of row for its price or sells one for half of it; the outcome (TRADES). */
    static int trade(int row, boolean selling) {
        int price = itemTable[row][30];
        if (selling) {
            if (itemCounts[row] <= 0) {
                return 0;
            }
            --itemCounts[row];
            resources[0] += price / 2;
            return 2;
        }
        if (resources[0] < price) {
            return 3;
        }
        resources[0] -= price;
        ++itemCounts[row];
        return 1;
    }

    /** A skill's level, kept in the lead member's stats 8 to 11. */
    static int skillLevel(int skill) {
        return member(0).stats[8 + skill];
    }

    /** The highest level a skill can have now: the lead's level, at most MAX_SKILL_LEVEL. */
    static int skillCap() {
        return Math.min(MAX_SKILL_LEVEL, member(0).stats[64]);
    }

    static int spellCost(int spell) {
        return 4 + 2 * spell;
    }

    static int spellPower(int spell) {
        return 20 + 10 * spell;
    }

    /**
     * The lead casts spell (a trigram) in the result panel 22 of the magic screen: its mana pays
     * and the party regains life, shown by the banner 23 and the effect 61.
     */
    static void castSpell(Widget w, int spell) {
        Widget r = openChild(w, 22, spell);
        FrameRenderer lead = member(0);
        r.data[0] = spell;
        r.data[1] = lead.stats[2] >= spellCost(spell) ? 1 : 0;
        if (r.data[1] == 1) {
            lead.stats[2] -= spellCost(spell);
            for (int i = 0; i < partySize; i++) {
                FrameRenderer a = member(i);
                a.stats[0] = Math.min(a.stats[1], a.stats[0] + spellPower(spell));
            }
            Widget.tileSheet.release();
            openChild(r, 61, -1);
        }
        r.children[r.indexOfScreen(23)].visible = true;
    }

    /** Writes save slot i: the lead's name and level, the time, then saveState's snapshot. */
    static void saveSlot(int i) {
        saveState();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(member(0).playerName);
            out.writeInt(member(0).stats[64]);
            out.writeLong(System.currentTimeMillis());
            out.write((byte[]) savedState);
        } catch (IOException e) {
            fail(e);
        }
        writeRecord("save" + i, bytes.toByteArray());
        slotSummaries = null;
    }

    /** Reads save slot i back into the game through restoreState; false when it is empty. */
    static boolean loadSlot(int i) {
        byte[] data = readRecord("save" + i);
        if (data == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readUTF();
            in.readInt();
            in.readLong();
            byte[] state = new byte[in.available()];
            in.readFully(state);
            restoreState(state);
        } catch (IOException e) {
            fail(e);
            return false;
        }
        return true;
    }

    /** What save slot i holds (name, level, time), or null when it is empty. */
    static String slotSummary(int i) {
        if (slotSummaries == null) {
            slotSummaries = new String[3];
            for (int s = 0; s < 3; s++) {
                byte[] data = readRecord("save" + s);
                slotSummaries[s] = "";
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    String who = in.readUTF() + "  Lv." + in.readInt() + "\n";
                    java.util.Date when = new java.util.Date(in.readLong());
                    java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                    slotSummaries[s] = who + time.format(when);
                } catch (Exception e) {
                    // no record, or one that is not a save: the slot is empty
                }
            }
        }
        return slotSummaries[i].length() == 0 ? null : slotSummaries[i];
    }

    /** Keeps the settings (savedValues) in the record store that loadData reads. */
    static void writeSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < savedValues.length; i++) {
                out.writeInt(savedValues[i]);
            }
        } catch (IOException e) {
            fail(e);
        }
        writeRecord("settings", bytes.toByteArray());
    }

    /** Help and guide (125, 127): two topics; choosing the shown topic again turns its page. */
    static void updateTopics(Widget w, String prefix) {
        int v = w.pendingTarget;
        if (v >= 0) {
            int shown = memo(w);
            int pages = text(prefix + v).split("\\|").length;
            memo(w, shown / 16 == v ? v * 16 + (shown % 16 + 1) % pages : v * 16);
        }
    }

    static void drawTopics(com.a.a.e.o g, Widget w, String prefix) {
        drawMenu(g, w, labels(w.screenId, 2));
        int topic = Math.max(0, slotValues[w.slot]);
        String[] pages = text(prefix + topic).split("\\|");
        int page = memo(w) / 16 == topic ? memo(w) % 16 : 0;
        g.setColor(ink(w));
        drawText(g, pages[page].trim(), 24, 124, 272, 20);
        if (pages.length > 1) {
            drawText(g, (page + 1) + "/" + pages.length, 160, 440, 100, 17);
        }
    }

    static void drawType34(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
        g.setColor(0xFFE080);
        drawText(g, textOf(3001), 160, 60, 300, 17);
    }

    /** The hub: its entries, and the lead member's name and level on the status strip. */
    static void drawType72(com.a.a.e.o g, Widget w) {
        g.l(0, 0, 320, 480);
        g.setColor(0x1C2430);
        g.k(0, 0, 320, 480);
        drawLabels(g, w);
        FrameRenderer lead = actors[partyIds[0]];
        g.setColor(0xFFFFFF);
        drawText(g, lead.playerName + "  Lv." + lead.stats[64], 90, 20, 140, 20);
    }

    /** Difficulty choice: the entry taken sets the difficulty, then its text follows. */
    static void updateType96(Widget w) {
        if (w.pendingTarget >= 0) {
            difficulty = w.pendingTarget;
            w.state = -1;
            navigate(w);
        }
    }

    /** The difficulty text; its OK starts the new game in the hub. */
    static void updateType100(Widget w) {
        if (w.pendingTarget >= 0) {
            enterHub();
        }
    }

    static void drawType1(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, labels(1, 7));
    }

    static void drawType2(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, labels(2, 6));
    }

    /** The skill list: each skill of the rootNode chain with its level. */
    static void drawType4(com.a.a.e.o g, Widget w) {
        String[] names = new String[w.itemCount];
        for (int i = 0; i < names.length; i++) {
            names[i] = text("skill." + i) + "  Lv." + skillLevel(i);
        }
        drawMenu(g, w, names);
    }

    static void drawType5(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, null);
    }

    /** Equipment: each slot marker shows what the member wears there, or the slot's name. */
    static void drawType6(com.a.a.e.o g, Widget w) {
        FrameRenderer a = member(slotValues[w.subWidgets[0].slot]);
        String[] names = labels(6, SLOT_KINDS.length);
        for (int i = 0; i < names.length; i++) {
            if (a.equipped[i] >= 0) {
                String name = itemNames[a.equipped[i]];
                names[i] = name.substring(0, Math.min(2, name.length()));
            }
        }
        drawMenu(g, w, names);
    }

    static void drawType7(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, labels(7, 3));
    }

    /** Magic: the two trigram tabs and the spells of the tab. */
    static void drawType8(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, labels(8, 2));
        Widget list = w.subWidgets[0];
        String[] names = new String[list.itemCount];
        for (int i = 0; i < names.length; i++) {
            int spell = list.variant * 4 + i;
            names[i] = trigramNames[spell] + "  " + format("spell.cost", spellCost(spell));
        }
        drawEntries(g, list, names);
        drawScrollMarks(g, list);
    }

    /** The result panel of a cast: the banner 23 with the spell, what it did and the mana left. */
    static void drawType22(com.a.a.e.o g, Widget w) {
        drawPanel(g, w, "");
        drawText(g, format(w.data[1] == 1 ? "spell.cast" : "spell.poor", member(0).playerName,
                trigramNames[w.data[0]], spellPower(w.data[0])) + "\n"
                + format("spell.mana", member(0).stats[2], member(0).stats[3]), 90, 282, 220, 20);
        Widget banner = w.children[w.indexOfScreen(23)];
        if (banner.visible) {
            drawPanel(g, banner, format("spell.banner", trigramNames[w.data[0]]));
        }
        drawEntries(g, w, null);
    }

    /** The bag 9 with its five kinds, and the equipment picker 17, drawn alike. */
    static void drawType9(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, w.screenId == 9 ? labels(9, 5) : null);
    }

    /** Member items: the items that can be used on the member chosen by the tabs 24. */
    static void drawType10(com.a.a.e.o g, Widget w) {
        String[] names = new String[w.itemCount];
        SkillNode node = member(slotValues[w.subWidgets[0].slot]).itemHead.next;
        for (int i = 0; i < names.length && node != null; i++, node = node.next) {
            names[i] = itemNames[node.index] + "  ×" + itemCounts[node.index];
        }
        drawMenu(g, w, names);
    }

    /** The shop: buy and sell tabs, the money, the rows of the tab and the last trade. */
    static void drawType11(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, labels(11, 2));
        Widget list = w.subWidgets[0];
        int[] rows = shopRows(list.variant == 1);
        String[] names = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int price = itemTable[rows[i]][30];
            names[i] = itemNames[rows[i]] + "  " + (list.variant == 1 ? price / 2 : price);
        }
        drawEntries(g, list, names);
        drawScrollMarks(g, list);
        g.setColor(ink(w));
        drawText(g, format("money", resources[0]), 152, w.bounds[1] + 27, 100, 20);
        drawText(g, text(TRADES[memo(w)]), 92, w.bounds[1] + 221, 220, 20);
    }

    static void drawType12(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, null);
    }

    /** A text box: the description of the entry its host points it at (entryText). */
    static void drawType14(com.a.a.e.o g, Widget w) {
        clearBackCorner(w);
        drawPanel(g, w, entryText(w));
    }

    /** A member card: name, level and stats; the card under the party cursor is lit. */
    static void drawType15(com.a.a.e.o g, Widget w) {
        w.bounds[3] = Math.min(w.bounds[3], 300 - w.bounds[1]);
        FrameRenderer a = actors[w.data[0]];
        drawPanel(g, w, a.playerName + "\nLv." + a.stats[64]
                + "\n" + text("stat.0") + "\n" + a.stats[0] + "/" + a.stats[1]
                + "\n" + text("stat.2") + "\n" + a.stats[2] + "/" + a.stats[3]
                + "\n" + text("stat.4") + " " + a.stats[4] + "\n" + text("stat.5") + " " + a.stats[5]
                + "\n" + text("stat.6") + " " + a.stats[6]);
        if (w.data[1] == 1) {
            g.setColor(0xE0A020);
            g.j(w.bounds[0], w.bounds[1], w.bounds[2] - 1, w.bounds[3] - 1);
            g.j(w.bounds[0] + 1, w.bounds[1] + 1, w.bounds[2] - 3, w.bounds[3] - 3);
        }
    }

    /** The member switcher: the member's name, level, attack and defence between its arrows. */
    static void drawType16(com.a.a.e.o g, Widget w) {
        FrameRenderer a = member(slotValues[w.slot]);
        g.l(0, 0, 320, 480);
        g.setColor(0x202838);
        drawText(g, a.playerName + " Lv." + a.stats[64] + "  " + text("stat.4") + " " + a.stats[4] + "  "
                + text("stat.5") + " " + a.stats[5], 160, w.bounds[1] + 71, 220, 17);
        drawBox(g, w.items[0].bounds, "<", false);
        drawBox(g, w.items[1].bounds, ">", false);
    }

    /** The detail panel: the text its host left in detailText. */
    static void drawType18(com.a.a.e.o g, Widget w) {
        drawPanel(g, w, detailText + "\n\n" + text("tap.close"));
    }

    /** The tooltip of a grid: name, count and price of the item under the cursor. */
    static void drawType19(com.a.a.e.o g, Widget w) {
        int row = w.data[0];
        if (row >= 0) {
            String price = format("price", itemTable[row][30]);
            drawPanel(g, w, itemNames[row] + "\n×" + itemCounts[row] + "\n" + price);
        }
    }

    static void drawType20(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, labels(20, 3));
    }

    /** The member tabs above the member items: one tab a member. */
    static void drawType24(com.a.a.e.o g, Widget w) {
        String[] names = new String[partySize];
        for (int i = 0; i < partySize; i++) {
            names[i] = member(i).playerName;
        }
        drawEntries(g, w, names);
    }

    /** The use panel: what using the item did to the member. */
    static void drawType25(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, null);
        g.setColor(ink(w));
        drawText(g, useText(w.data), 24, w.bounds[1] + 30, 272, 20);
    }

    static void drawType26(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** Tips: the tip of selectionIndex and its page number; a tap shows the next one. */
    static void drawType27(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, null);
        g.setColor(ink(w));
        int[] b = tipBounds;
        g.j(b[0], b[1], b[2], b[3]);
        drawText(g, text("tip." + selectionIndex), b[0] + 10, b[1] + 10, b[2] - 20, 20);
        drawText(g, (selectionIndex + 1) + "/" + countTexts("tip.") + "  " + text("tip.next"),
                160, b[1] + b[3] - 24, b[2], 17);
    }

    /** Skill detail: the level tabs, the skill's name with its level and cap. */
    static void drawType32(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, labels(32, 2));
        g.setColor(ink(w));
        drawText(g, text("skill." + w.variant) + "  Lv." + skillLevel(w.variant) + "/" + skillCap(),
                178, w.bounds[1] + 27, 130, 20);
    }

    /** The level spinner: the level, + and - steps, OK on the left and close on the right. */
    static void drawType33(com.a.a.e.o g, Widget w) {
        w.drawFrame(g);
        g.l(0, 0, 320, 480);
        g.setColor(ink(w));
        drawText(g, text("s33") + "  " + slotValues[w.slot], w.bounds[0] + 10, w.bounds[1] + 8, 100, 20);
        for (int i = w.itemTotal - 1; i >= 0; i--) {
            Widget item = w.items[i];
            int[] b = item.bounds;
            if (item.state == 4) {
                drawBox(g, new int[] {b[0], b[1] + b[3] - 30, b[2], 30}, textOf(3002), false);
            } else {
                drawBox(g, item.state == 1 ? new int[] {b[0], b[1] + b[3] - 30, b[2], 30} : b,
                        item.state == 1 ? text("33.0") : item.state == 6 ? "+" : "-", false);
            }
        }
    }

    static void drawType36(com.a.a.e.o g, Widget w) {
        clearBackCorner(w);
        drawPanel(g, w, entryText(w));
    }

    /** Quests: the rows of the quest list 55. */
    static void drawType37(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, null);
        Widget list = w.subWidgets[0];
        drawEntries(g, list, labels("quest.", list.itemCount));
        drawScrollMarks(g, list);
    }

    static void drawType38(com.a.a.e.o g, Widget w) {
        drawMenu(g, w, null);
    }

    static void drawType39(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType40(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType41(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType42(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType43(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** A save slot row: its number and what it holds (name, level, time), lit under the cursor. */
    static void drawType45(com.a.a.e.o g, Widget w) {
        String held = slotSummary(w.indexInParent);
        held = held == null ? text("slot.empty") : held;
        drawPanel(g, w, format("slot", w.indexInParent + 1) + "   " + held);
        if (slotValues[w.parent.slot] == w.indexInParent) {
            g.setColor(0x4A6A9A);
            g.j(w.bounds[0], w.bounds[1], w.bounds[2] - 1, w.bounds[3] - 1);
            g.j(w.bounds[0] + 1, w.bounds[1] + 1, w.bounds[2] - 3, w.bounds[3] - 3);
        }
    }

    static void drawType46(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** Settings: OK, default, the four toggles with their state (data) and the close items. */
    static void drawType47(com.a.a.e.o g, Widget w) {
        String[] names = labels(47, 6);
        for (int i = 0; i < 4; i++) {
            names[i + 2] += "  " + text(w.data[i] == 1 ? "on" : "off");
        }
        drawMenu(g, w, names);
    }

    static void drawType48(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType49(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    /** Item detail, and what using it did when it was used. */
    static void drawType52(com.a.a.e.o g, Widget w) {
        drawPanel(g, w, useText(w.data));
        drawEntries(g, w, null);
    }

    /** The yes/no bar with its question (text "ask.<variant>") above it. */
    static void drawType56(com.a.a.e.o g, Widget w) {
        g.l(0, 0, 320, 480);
        int[] b = w.bounds;
        drawBox(g, new int[] {b[0] - 20, b[1] - 30, b[2] + 40, 30}, text("ask." + w.variant), false);
        drawMenu(g, w, labels(56, 2));
    }

    static void drawType57(com.a.a.e.o g, Widget w) {
        drawPanel(g, w, hintText);
    }

    /**
     * A drag grid: its page of cells (items held, skill levels or quests by its host), the cursor
     * cell lit, and page handles with the page number when there is more than one page.
     */
    static void drawType58(com.a.a.e.o g, Widget w) {
        g.l(0, 0, 320, 480);
        int host = w.parent.screenId;
        int per = w.pageCols * w.pageRows;
        int cursor = slotValues[w.slot];
        for (int i = 0; i < per; i++) {
            int n = w.pageIndex * per + i;
            int x = w.bounds[0] - w.bounds[2] / 2 + i % w.pageRows * w.bounds[2];
            int y = w.bounds[1] - w.bounds[3] / 2 + i / w.pageRows * w.bounds[3];
            String label = "";
            boolean marked = false;
            if (n < w.itemCount) {
                if (host == 32) {
                    label = String.valueOf(n + 1);
                    marked = n < skillLevel(w.parent.variant);
                } else if (host == 38) {
                    label = text("quest." + n);
                    label = label.substring(0, Math.min(2, label.length()));
                } else {
                    int row = heldRow(w.variant, n);
                    label = row < 0 ? "" : itemNames[row].charAt(0) + "×" + itemCounts[row];
                }
            }
            int fill = n < w.itemCount ? 0x283040 : 0x3A4458;
            g.setColor(n == cursor ? 0x4A6A9A : marked ? 0x7A6020 : fill);
            g.k(x, y, w.bounds[2], w.bounds[3]);
            g.setColor(0xC0C8D8);
            g.j(x, y, w.bounds[2] - 1, w.bounds[3] - 1);
            g.setColor(host == 32 && n >= skillCap() ? 0x8890A0 : 0xFFFFFF);
            int top = y + (w.bounds[3] - font.getHeight()) / 2;
            drawText(g, label, x + w.bounds[2] / 2, top, w.bounds[2], 17);
        }
        int pages = (w.itemCount + per - 1) / per;
        if (pages > 1 && w.margins != null) {
            int[] m = w.margins;
            drawBox(g, new int[] {m[0] - m[2] / 2 - m[3], m[1], m[3], m[4]}, "<", false);
            drawBox(g, new int[] {m[0] + m[2] / 2, m[1], m[3], m[4]}, ">", false);
            g.setColor(0x202838);
            drawText(g, (w.pageIndex + 1) + "/" + pages, m[0], m[1] + m[4] + 4, 60, 17);
        }
        drawEntries(g, w, null);
    }

    static void drawType59(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType60(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** The effect of a spell: rays growing from the panel's centre as the tile sheet steps. */
    static void drawType61(com.a.a.e.o g, Widget w) {
        int f = Widget.tileSheet.frame + 1;
        int cx = w.bounds[0] + w.bounds[2] / 2;
        int cy = w.bounds[1] + w.bounds[3] / 2;
        g.l(w.bounds[0], w.bounds[1], w.bounds[2], w.bounds[3]);
        g.setColor(f % 2 == 0 ? 0xFFE080 : 0x80E0FF);
        for (int i = 0; i < 8; i++) {
            int dx = (i % 4 == 0 ? 0 : i < 4 ? 1 : -1) * f * 5;
            int dy = (i % 4 == 2 ? 0 : i > 2 && i < 6 ? 1 : -1) * f * 3;
            g.drawLine(cx + dx / 3, cy + dy / 3, cx + dx, cy + dy);
        }
        g.l(0, 0, 320, 480);
    }

    static void drawType63(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType65(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType67(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType68(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType69(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType70(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType71(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType73(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType74(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType75(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType76(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType77(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType78(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType88(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType89(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType90(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType91(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType92(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType93(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType94(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType95(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType96(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType97(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType98(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType99(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType100(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType101(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType102(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType103(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType104(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType106(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType107(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType109(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType110(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType111(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType112(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType113(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType114(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType115(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType116(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType117(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType118(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType119(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType121(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType122(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType123(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** The tutorial: its image and the text of the page, with next (or done) and close. */
    static void drawType124(com.a.a.e.o g, Widget w) {
        w.drawFrame(g);
        g.l(0, 0, 320, 480);
        if (tutorialImage != null) {
            g.a(tutorialImage, 0, 0, 20);
        }
        int pages = countTexts("tutorial.");
        g.setColor(ink(w));
        drawText(g, text("tutorial." + memo(w)), 24, 120, 272, 20);
        drawText(g, (memo(w) + 1) + "/" + pages, 160, 380, 100, 17);
        drawEntries(g, w, new String[] {text(memo(w) + 1 < pages ? "124.0" : "124.1")});
    }

    static void drawType125(com.a.a.e.o g, Widget w) {
        drawTopics(g, w, "help.");
    }

    static void drawType126(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType127(com.a.a.e.o g, Widget w) {
        drawTopics(g, w, "guide.");
    }

    static void drawType128(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType130(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType131(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType132(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType133(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType134(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType138(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType139(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType140(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType141(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType142(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType143(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType144(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType145(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType146(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType150(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType151(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType152(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType153(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType154(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType155(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType156(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType157(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType158(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType159(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType163(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType167(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType168(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType169(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    static void drawType200(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** The menu bar: a tab chosen opens its screen. */
    static void updateType1(Widget w) {
        if (menuStep(w) >= 0) {
            navigate(w);
        }
    }

    /** The system menu: its entries open their screens; the last asks (56) before the title. */
    static void updateType2(Widget w) {
        if (menuStep(w) == 5) {
            openChild(w, 56, 2);
        } else {
            navigate(w);
        }
        if (takeChoice(56) == 0) {
            enterRoot(34);
        }
    }

    /** The skill list: a skill chosen opens its detail 32. */
    static void updateType4(Widget w) {
        if (menuStep(w) >= 0 && w.cursor != null) {
            openChild(w, 32, w.cursor.index);
        }
    }

    /**
     * The party: a member chosen opens their equipment (navigation), or, as the picker of the
     * inventory 7, is reported to it.
     */
    static void updateType5(Widget w) {
        int v = menuStep(w);
        for (int i = 0; i < w.childCount; i++) {
            if (w.children[i].screenId == 15) {
                updateType15(w.children[i]);
            }
        }
        if (v >= 0 && w.parent != null) {
            answer(w);
        } else {
            navigate(w);
        }
    }

    /**
     * Equipment: the switcher 16 picks the member, a slot chosen opens the popup 20; equip opens
     * the picker 17, remove takes the item off, and the detail 18 shows the stats that changed.
     */
    static void updateType6(Widget w) {
        Widget members = w.subWidgets[0];
        if (firstFrame(w) && w.variant >= 0) {
            slotValues[members.slot] = w.variant;
        }
        int v = menuStep(w);
        drive(members);
        updateType16(members);
        FrameRenderer a = member(slotValues[members.slot]);
        int slot = Math.max(0, slotValues[w.slot]);
        describe(w.subWidgets[1], ITEM_TEXT, a.equipped[slot]);
        w.subWidgets[1].data[3] = 1;
        if (v >= 0) {
            openChild(w, 20, -1);
        }
        int c = takeChoice(20);
        int[] before = statsOf(a);
        if (c == 0) {
            openChild(w, 17, SLOT_KINDS[slot]);
        } else if (c == 1 && a.equipped[slot] >= 0) {
            unequip(a, slot);
            showDetail(w, compareStats(a, before));
        }
        c = takeChoice(17);
        if (c >= 0) {
            equip(a, slot, c);
            showDetail(w, compareStats(a, before));
        }
    }

    /**
     * Inventory: a category lists its items in the grid; an item chosen is used on a member
     * picked with 5 when it can be, and the detail 52 shows it (and what the use did).
     */
    static void updateType7(Widget w) {
        Widget grid = w.children[w.indexOfScreen(58)];
        int tab = INVENTORY_TABS[Math.max(0, slotValues[w.slot])];
        menuStep(w);
        if (firstFrame(w) || grid.variant != tab) {
            slotValues[grid.slot] = 0;
            bindItems(grid, tab);
        }
        drive(grid);
        int row = heldRow(tab, slotValues[grid.slot]);
        describe(grid.subWidgets[0], ITEM_TEXT, row);
        if (gridChoice(grid) >= 0 && row >= 0) {
            if (usable(row)) {
                openChild(w, 5, -1);
            } else {
                Widget d = openChild(w, 52, -1);
                d.data[0] = row;
            }
        }
        int m = takeChoice(5);
        if (m >= 0 && usable(row)) {
            useItem(row, partyIds[m], openChild(w, 52, -1).data);
            bindItems(grid, tab);
        }
    }

    /** Magic: the tab picks four trigram spells, a spell chosen is cast (castSpell). */
    static void updateType8(Widget w) {
        Widget list = w.subWidgets[0];
        int tab = Math.max(0, slotValues[w.slot]);
        menuStep(w);
        if (firstFrame(w) || list.variant != tab) {
            list.variant = tab;
            list.itemCount = 4;
            list.pageIndex = 0;
            slotValues[list.slot] = 0;
        }
        drive(list);
        int spell = tab * 4 + Math.max(0, slotValues[list.slot]);
        describe(w.subWidgets[1], SPELL_TEXT, spell);
        if (list.state == -1) {
            w.state = -1;
        } else if (list.pendingTarget >= 0) {
            castSpell(w, spell);
        }
    }

    /** The bag: a kind lists its items; the tooltip 19 and the detail 18 show the item chosen. */
    static void updateType9(Widget w) {
        Widget grid = w.children[w.indexOfScreen(58)];
        int kind = Math.max(0, slotValues[w.slot]);
        menuStep(w);
        if (firstFrame(w) || grid.variant != kind) {
            slotValues[grid.slot] = 0;
            bindItems(grid, kind);
        }
        drive(grid);
        int row = heldRow(kind, slotValues[grid.slot]);
        describe(grid.subWidgets[0], ITEM_TEXT, row);
        placeTooltip(grid, row);
        if (gridChoice(grid) >= 0 && row >= 0) {
            int[] detail = new int[6];
            detail[0] = row;
            showDetail(w, useText(detail));
        }
    }

    /** Member items: the tabs pick the member, an item chosen is used on them (panel 25). */
    static void updateType10(Widget w) {
        Widget tabs = w.subWidgets[0];
        drive(tabs);
        if (firstFrame(w)) {
            bindCarried(w);
        }
        updateType24(tabs);
        int v = menuStep(w);
        follow(w);
        updateType14(w.subWidgets[1]);
        if (v >= 0 && w.cursor != null) {
            useItem(w.cursor.index, partyIds[slotValues[tabs.slot]], openChild(w, 25, -1).data);
            bindCarried(w);
        }
    }

    /** The shop: the tab lists goods or the items held; a row chosen buys or sells one. */
    static void updateType11(Widget w) {
        Widget list = w.subWidgets[0];
        int tab = Math.max(0, slotValues[w.slot]);
        if (firstFrame(w) || list.variant != tab) {
            list.variant = tab;
            list.pageIndex = 0;
            slotValues[list.slot] = 0;
            memo(w, 0);
        }
        int[] rows = shopRows(tab == 1);
        list.itemCount = rows.length;
        drive(list);
        int n = slotValues[list.slot];
        describe(w.subWidgets[1], ITEM_TEXT, n >= 0 && n < rows.length ? rows[n] : -1);
        if (list.pendingTarget >= 0 && list.pendingTarget < rows.length) {
            memo(w, trade(rows[list.pendingTarget], tab == 1));
            list.itemCount = shopRows(tab == 1).length;
            slotValues[list.slot] = Math.max(0, Math.min(n, list.itemCount - 1));
            follow(list);
        }
    }

    /**
     * Save (12) and load (13): a slot chosen is written, or read back into the game, after the
     * yes/no bar 56 when it already holds a save; loading goes on in the hub.
     */
    static void updateType12(Widget w) {
        boolean saving = w.screenId == 12;
        int v = menuStep(w);
        if (v >= 0) {
            if (slotSummary(v) != null) {
                openChild(w, 56, saving ? 0 : 1);
            } else if (saving) {
                saveSlot(v);
                hint(w, text("saved"));
            } else {
                hint(w, text("slot.none"));
            }
        }
        if (takeChoice(56) == 0) {
            if (saving) {
                saveSlot(slotValues[w.slot]);
                hint(w, text("saved"));
            } else if (loadSlot(slotValues[w.slot])) {
                enterHub();
            }
        }
    }

    /** A text box follows its host's node cursor, when the host lists nodes. */
    static void updateType14(Widget w) {
        Widget host = w.parent;
        if (host != null && host.screenId != 58 && host.cursor != null) {
            w.data[1] = host.cursor.index;
        }
    }

    /** A member card marks itself while the party cursor is on it. */
    static void updateType15(Widget w) {
        Widget host = w.parent;
        boolean lit = host != null && host.params != null && slotValues[host.slot] == w.indexInParent;
        w.data[1] = lit ? 1 : 0;
    }

    /** The member switcher: a new member is named in the host's hint. */
    static void updateType16(Widget w) {
        if (w.state >= 4 && w.state <= 6 && w.parent != null) {
            hint(w.parent, member(slotValues[w.slot]).playerName);
        }
    }

    /** The equipment picker: lists the items of the slot's kind; the one chosen is reported. */
    static void updateType17(Widget w) {
        Widget grid = w.subWidgets[1];
        if (firstFrame(w)) {
            slotValues[grid.slot] = 0;
            bindItems(grid, w.variant);
        }
        drive(grid);
        int row = heldRow(w.variant, slotValues[grid.slot]);
        describe(w.subWidgets[0], ITEM_TEXT, row);
        placeTooltip(grid, row);
        if (grid.state == -1) {
            w.state = -1;
        } else if (gridChoice(grid) >= 0 && row >= 0) {
            w.pendingTarget = row;
            answer(w);
        }
    }

    /** The detail panel closes on a tap. */
    static void updateType18(Widget w) {
        if (consume(inRect(0, 0, 320, 480))) {
            w.state = -1;
        }
    }

    /** The equip / remove / cancel popup reports its choice. */
    static void updateType20(Widget w) {
        answer(w);
    }

    /** The member tabs: another member relists the member items. */
    static void updateType24(Widget w) {
        if (w.state >= 4 && w.state <= 6 && w.parent != null) {
            bindCarried(w.parent);
        }
    }

    /** The use panel: says in its hint whether the item was used. */
    static void updateType25(Widget w) {
        if (firstFrame(w)) {
            hint(w, text(w.data[5] == 1 ? "use.done" : "use.none"));
        }
        menuStep(w);
    }

    static void updateType26(Widget w) {
        navigate(w);
    }

    /** Tips: a tap shows the next tip, the keys move between them. */
    static void updateType27(Widget w) {
        int n = Math.max(1, countTexts("tip."));
        w.itemCount = n;
        if (w.pendingTarget >= 0) {
            selectionIndex = (selectionIndex + 1) % n;
            slotValues[w.slot] = selectionIndex;
        } else {
            selectionIndex = Math.max(0, slotValues[w.slot]) % n;
        }
    }

    /**
     * Skill detail: the grid shows the skill's levels; a level chosen (or the first tab) opens the
     * spinner 33, whose level is kept; the second tab tells about the skill.
     */
    static void updateType32(Widget w) {
        Widget grid = w.children[w.indexOfScreen(58)];
        int skill = w.variant;
        if (firstFrame(w)) {
            grid.itemCount = MAX_SKILL_LEVEL;
            slotValues[grid.slot] = Math.max(0, skillLevel(skill) - 1);
            follow(grid);
        }
        int v = menuStep(w);
        drive(grid);
        Widget text = grid.subWidgets[0];
        describe(text, SKILL_TEXT, skill);
        text.data[2] = Math.max(0, slotValues[grid.slot]) + 1;
        int pick = gridChoice(grid);
        if (v == 0 || pick >= 0) {
            Widget spinner = openChild(w, 33, skill);
            spinner.itemCount = skillCap() + 1;
            slotValues[spinner.slot] = Math.min(skillCap(), pick >= 0 ? pick + 1 : skillLevel(skill) + 1);
        } else if (v == 1) {
            hint(w, text("h4." + skill));
        }
        int c = takeChoice(33);
        if (c >= 0) {
            member(0).stats[8 + skill] = c;
            hint(w, format("skill.set", c));
        }
    }

    /** The level spinner reports the level confirmed. */
    static void updateType33(Widget w) {
        answer(w);
    }

    static void updateType34(Widget w) {
        navigate(w);
    }

    static void updateType35(Widget w) {
        navigate(w);
    }

    /** The quest description follows the cursor of its host's quest list (37) or grid (38). */
    static void updateType36(Widget w) {
        SkillNode c = w.parent.subWidgets[0].cursor;
        describe(w, QUEST_TEXT, c == null ? -1 : c.index);
    }

    /** Quests: the list 55 moves and chooses; a quest chosen opens the grid view 38 on it. */
    static void updateType37(Widget w) {
        Widget list = w.subWidgets[0];
        menuStep(w);
        drive(list);
        int c = takeChoice(38);
        if (c >= 0) {
            list.scrollTo(slotValues[list.slot], c);
            follow(list);
        }
        updateType36(w.subWidgets[1]);
        if (list.state == -1) {
            w.state = -1;
        } else if (list.pendingTarget >= 0) {
            w.pendingTarget = list.pendingTarget;
            navigate(w);
        }
    }

    /** The quest grid: starts on the quest passed; one chosen goes back to the list on it. */
    static void updateType38(Widget w) {
        Widget grid = w.subWidgets[0];
        if (firstFrame(w) && w.variant > 0) {
            grid.scrollTo(0, w.variant);
            follow(grid);
        }
        menuStep(w);
        drive(grid);
        updateType36(w.subWidgets[1]);
        if (grid.state == -1) {
            w.state = -1;
        } else if (gridChoice(grid) >= 0) {
            w.pendingTarget = grid.pendingTarget;
            answer(w);
        }
    }

    static void updateType41(Widget w) {
        navigate(w);
    }

    static void updateType42(Widget w) {
        navigate(w);
    }

    static void updateType43(Widget w) {
        navigate(w);
    }

    static void updateType46(Widget w) {
        navigate(w);
    }

    /** Settings: a row flips its toggle (data), default clears them, OK closes and keeps them. */
    static void updateType47(Widget w) {
        int v = w.pendingTarget;
        if (w.state == -1) {
            w.pendingTarget = -1;
        } else if (v >= 2) {
            w.data[v - 2] ^= 1;
        } else if (v == 1) {
            for (int i = 0; i < 4; i++) {
                w.data[i] = 0;
            }
        } else if (v == 0) {
            w.state = -1;
        }
    }

    static void updateType48(Widget w) {
        navigate(w);
    }

    static void updateType49(Widget w) {
        navigate(w);
    }

    /** The yes/no bar reports its answer (0 yes, 1 no) to its host. */
    static void updateType56(Widget w) {
        answer(w);
    }

    /** The hint bubble: shown for its delay in frames, or until it is tapped. */
    static void updateType57(Widget w) {
        if (--w.delay <= 0 || consume(inRect(w.bounds[0], w.bounds[1], w.bounds[2], w.bounds[3]))) {
            w.visible = false;
        }
    }

    static void updateType59(Widget w) {
        navigate(w);
    }

    static void updateType60(Widget w) {
        navigate(w);
    }

    static void updateType63(Widget w) {
        navigate(w);
    }

    static void updateType65(Widget w) {
        navigate(w);
    }

    static void updateType67(Widget w) {
        navigate(w);
    }

    static void updateType68(Widget w) {
        navigate(w);
    }

    static void updateType69(Widget w) {
        navigate(w);
    }

    static void updateType70(Widget w) {
        navigate(w);
    }

    static void updateType71(Widget w) {
        navigate(w);
    }

    static void updateType72(Widget w) {
        navigate(w);
    }

    static void updateType73(Widget w) {
        navigate(w);
    }

    static void updateType74(Widget w) {
        navigate(w);
    }

    static void updateType75(Widget w) {
        navigate(w);
    }

    static void updateType76(Widget w) {
        navigate(w);
    }

    static void updateType77(Widget w) {
        navigate(w);
    }

    static void updateType78(Widget w) {
        navigate(w);
    }

    static void updateType88(Widget w) {
        navigate(w);
    }

    static void updateType89(Widget w) {
        navigate(w);
    }

    static void updateType90(Widget w) {
        navigate(w);
    }

    static void updateType91(Widget w) {
        navigate(w);
    }

    static void updateType92(Widget w) {
        navigate(w);
    }

    static void updateType93(Widget w) {
        navigate(w);
    }

    static void updateType94(Widget w) {
        navigate(w);
    }

    static void updateType95(Widget w) {
        navigate(w);
    }

    static void updateType97(Widget w) {
        navigate(w);
    }

    static void updateType98(Widget w) {
        navigate(w);
    }

    static void updateType99(Widget w) {
        navigate(w);
    }

    static void updateType101(Widget w) {
        navigate(w);
    }

    static void updateType102(Widget w) {
        navigate(w);
    }

    static void updateType103(Widget w) {
        navigate(w);
    }

    static void updateType104(Widget w) {
        navigate(w);
    }

    static void updateType106(Widget w) {
        navigate(w);
    }

    static void updateType107(Widget w) {
        navigate(w);
    }

    static void updateType109(Widget w) {
        navigate(w);
    }

    static void updateType110(Widget w) {
        navigate(w);
    }

    static void updateType111(Widget w) {
        navigate(w);
    }

    static void updateType112(Widget w) {
        navigate(w);
    }

    static void updateType113(Widget w) {
        navigate(w);
    }

    static void updateType114(Widget w) {
        navigate(w);
    }

    static void updateType115(Widget w) {
        navigate(w);
    }

    static void updateType116(Widget w) {
        navigate(w);
    }

    static void updateType117(Widget w) {
        navigate(w);
    }

    static void updateType118(Widget w) {
        navigate(w);
    }

    static void updateType119(Widget w) {
        navigate(w);
    }

    static void updateType121(Widget w) {
        navigate(w);
    }

    static void updateType122(Widget w) {
        navigate(w);
    }

    static void updateType123(Widget w) {
        navigate(w);
    }

    /** The tutorial: next turns the page; past the last page it closes. */
    static void updateType124(Widget w) {
        if (w.pendingTarget >= 0) {
            if (memo(w) + 1 >= countTexts("tutorial.")) {
                w.state = -1;
            } else {
                memo(w, memo(w) + 1);
            }
        }
    }

    static void updateType125(Widget w) {
        updateTopics(w, "help.");
    }

    static void updateType126(Widget w) {
        navigate(w);
    }

    static void updateType127(Widget w) {
        updateTopics(w, "guide.");
    }

    static void updateType128(Widget w) {
        navigate(w);
    }

    static void updateType130(Widget w) {
        navigate(w);
    }

    static void updateType131(Widget w) {
        navigate(w);
    }

    static void updateType132(Widget w) {
        navigate(w);
    }

    static void updateType133(Widget w) {
        navigate(w);
    }

    static void updateType134(Widget w) {
        navigate(w);
    }

    static void updateType138(Widget w) {
        navigate(w);
    }

    static void updateType139(Widget w) {
        navigate(w);
    }

    static void updateType140(Widget w) {
        navigate(w);
    }

    static void updateType141(Widget w) {
        navigate(w);
    }

    static void updateType142(Widget w) {
        navigate(w);
    }

    static void updateType143(Widget w) {
        navigate(w);
    }

    static void updateType144(Widget w) {
        navigate(w);
    }

    static void updateType145(Widget w) {
        navigate(w);
    }

    static void updateType146(Widget w) {
        navigate(w);
    }

    static void updateType150(Widget w) {
        navigate(w);
    }

    static void updateType151(Widget w) {
        navigate(w);
    }

    static void updateType152(Widget w) {
        navigate(w);
    }

    static void updateType153(Widget w) {
        navigate(w);
    }

    static void updateType154(Widget w) {
        navigate(w);
    }

    static void updateType155(Widget w) {
        navigate(w);
    }

    static void updateType156(Widget w) {
        navigate(w);
    }

    static void updateType157(Widget w) {
        navigate(w);
    }

    static void updateType158(Widget w) {
        navigate(w);
    }

    static void updateType159(Widget w) {
        navigate(w);
    }

    static void updateType163(Widget w) {
        navigate(w);
    }

    static void updateType167(Widget w) {
        navigate(w);
    }

    static void updateType168(Widget w) {
        navigate(w);
    }

    static void updateType169(Widget w) {
        navigate(w);
    }

    static void updateType200(Widget w) {
        navigate(w);
    }

    static void dismissType40(Widget w) {
        dismissed(w);
    }

    /** Settings close: OK keeps the toggles in savedValues and the record store. */
    static void dismissType47(Widget w) {
        if (w.pendingTarget == 0) {
            System.arraycopy(w.data, 0, savedValues, 0, savedValues.length);
            writeSettings();
        }
        dismissed(w);
    }

    static void dismissType48(Widget w) {
        dismissed(w);
    }

    static void dismissType49(Widget w) {
        dismissed(w);
    }

    static void dismissType63(Widget w) {
        dismissed(w);
    }

    static void dismissType65(Widget w) {
        dismissed(w);
    }

    static void dismissType67(Widget w) {
        dismissed(w);
    }

    static void dismissType68(Widget w) {
        dismissed(w);
    }

    static void dismissType69(Widget w) {
        dismissed(w);
    }

    static void dismissType70(Widget w) {
        dismissed(w);
    }

    static void dismissType71(Widget w) {
        dismissed(w);
    }

    static void dismissType73(Widget w) {
        dismissed(w);
    }

    static void dismissType74(Widget w) {
        dismissed(w);
    }

    static void dismissType75(Widget w) {
        dismissed(w);
    }

    static void dismissType78(Widget w) {
        dismissed(w);
    }

    static void dismissType89(Widget w) {
        dismissed(w);
    }

    static void dismissType95(Widget w) {
        dismissed(w);
    }

    static void dismissType96(Widget w) {
        dismissed(w);
    }

    static void dismissType97(Widget w) {
        dismissed(w);
    }

    static void dismissType99(Widget w) {
        dismissed(w);
    }

    static void dismissType100(Widget w) {
        dismissed(w);
    }

    static void dismissType101(Widget w) {
        dismissed(w);
    }

    static void dismissType102(Widget w) {
        dismissed(w);
    }

    static void dismissType103(Widget w) {
        dismissed(w);
    }

    static void dismissType104(Widget w) {
        dismissed(w);
    }

    static void dismissType109(Widget w) {
        dismissed(w);
    }

    static void dismissType110(Widget w) {
        dismissed(w);
    }

    static void dismissType111(Widget w) {
        dismissed(w);
    }

    static void dismissType112(Widget w) {
        dismissed(w);
    }

    static void dismissType113(Widget w) {
        dismissed(w);
    }

    static void dismissType114(Widget w) {
        dismissed(w);
    }

    static void dismissType118(Widget w) {
        dismissed(w);
    }

    static void dismissType121(Widget w) {
        dismissed(w);
    }

    /** The tutorial lets its image go when it closes. */
    static void dismissType124(Widget w) {
        tutorialImage = null;
        dismissed(w);
    }

    /** Help and guide start again on the first topic. */
    static void dismissType125(Widget w) {
        slotValues[w.slot] = 0;
        dismissed(w);
    }

    static void dismissType127(Widget w) {
        slotValues[w.slot] = 0;
        dismissed(w);
    }

    static void dismissType131(Widget w) {
        dismissed(w);
    }

    static void dismissType134(Widget w) {
        dismissed(w);
    }

    static void dismissType138(Widget w) {
        dismissed(w);
    }

    static void dismissType140(Widget w) {
        dismissed(w);
    }

    static void dismissType144(Widget w) {
        dismissed(w);
    }

    static void dismissType151(Widget w) {
        dismissed(w);
    }

    static void dismissType152(Widget w) {
        dismissed(w);
    }

    static void dismissType153(Widget w) {
        dismissed(w);
    }

    static void dismissType154(Widget w) {
        dismissed(w);
    }

    static void dismissType155(Widget w) {
        dismissed(w);
    }

    static void dismissType156(Widget w) {
        dismissed(w);
    }

    static void dismissType163(Widget w) {
        dismissed(w);
    }

    static void dismissType167(Widget w) {
        dismissed(w);
    }

    static void dismissType168(Widget w) {
        dismissed(w);
    }

    static void dismissType169(Widget w) {
        dismissed(w);
    }


    // =====================================================================================
    // Story step hooks (TaskNode). The story script is not built yet: each step finishes at once.
    // =====================================================================================

    static void runStep(TaskNode node) {
        node.state = 3;
    }

    static void handleTask0(TaskNode node) {
        runStep(node);
    }

    static void handleTask1(TaskNode node) {
        runStep(node);
    }

    static void handleTask2(TaskNode node) {
        runStep(node);
    }

    static void handleTask3(TaskNode node) {
        runStep(node);
    }

    static void handleTask4(TaskNode node) {
        runStep(node);
    }

    static void handleTask5(TaskNode node) {
        runStep(node);
    }

    static void handleTask6(TaskNode node) {
        runStep(node);
    }

    static void handleTask7(TaskNode node) {
        runStep(node);
    }

    static void handleTask8(TaskNode node) {
        runStep(node);
    }

    static void handleTask9(TaskNode node) {
        runStep(node);
    }

    static void handleTask10(TaskNode node) {
        runStep(node);
    }

    static void handleTask11(TaskNode node) {
        runStep(node);
    }

    static void handleTask12(TaskNode node) {
        runStep(node);
    }

    static void handleTask13(TaskNode node) {
        runStep(node);
    }

    static void handleTask14(TaskNode node) {
        runStep(node);
    }

    static void handleTask15(TaskNode node) {
        runStep(node);
    }

    static void handleTask16(TaskNode node) {
        runStep(node);
    }

    static void stepTask2(TaskNode node) {
        runStep(node);
    }

    static void stepTask3(TaskNode node) {
        runStep(node);
    }

    static void stepTask4(TaskNode node) {
        runStep(node);
    }

    static void stepTask5(TaskNode node) {
        runStep(node);
    }

    static void stepTask6(TaskNode node) {
        runStep(node);
    }

    static void stepTask7(TaskNode node) {
        runStep(node);
    }

    static void stepTask9(TaskNode node) {
        runStep(node);
    }

    static void stepTask11(TaskNode node) {
        runStep(node);
    }

    static void stepTask12(TaskNode node) {
        runStep(node);
    }

    static void stepTask13(TaskNode node) {
        runStep(node);
    }

    static void stepTask14(TaskNode node) {
        runStep(node);
    }

    static void stepTask15(TaskNode node) {
        runStep(node);
    }

    static void stepTask16(TaskNode node) {
        runStep(node);
    }

}
