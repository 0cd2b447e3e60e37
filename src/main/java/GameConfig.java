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
    static volatile long tickCount;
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
    /** A tap in scripted input mode 2 stops the scripted input (Widget.updateInput signals 6). */
    static boolean forceStop;
    /** Scripted cursor position that queryScroll reports in the scripted input modes; -1 none. */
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
            showLoader(false);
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
        hideLoader();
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
        freshState = snapshot();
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
            runTask(waiting, runningTask);
        }
        armMessageSprites();
        if (paused || loadingScene) {
            return;
        }
        stepStory();
        forceStop |= Widget.inputMode == 2 && consume(true);
        if (screenCount == 0) {
            return;
        }
        screens[screenCount - 1].update();
        for (int i = 0; i < screenCount;) {
            Widget w = screens[i];
            if (i < screenCount - 1) {
                settle(w);
            }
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
        if (waiting != null && waiting.loading) {
            drawOverlay(g);
            g.setColor(0xFFFFFF);
            drawText(g, textOf(2903), 160, 280, 300, 17);
            if (waiting.loadingView != null) {
                waiting.loadingView.step();
                waiting.loadingView.draw(g, 0, 0);
            }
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

    /**
     * The cursor position that the script asks for in the scripted input modes (scriptCursor, or
     * the cursor itself when the script asks for none). The cursor walks one entry a frame towards
     * it; a scripted tap (runCommand 2) selects the entry under the cursor, and a scripted tap or
     * cancel is taken once.
     */
    static int queryScroll(Widget w) {
        int cursor = slotValues[w.slot];
        int target = scriptCursor < 0 ? cursor : scriptCursor;
        if (target != cursor) {
            w.scrollTo(cursor, target > cursor ? cursor + 1 : cursor - 1);
        }
        selectedValue = Widget.tapped ? slotValues[w.slot] : -1;
        if (Widget.tapped || Widget.cancelled) {
            Widget.pendingReset = true;
        }
        return target;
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
        {37, -1, 38, -1},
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

    /** Classic menu screens sit in the band under the status strip; the rest fill the screen. */
    static int[] boundsOf(int screen) {
        switch (screen) {
        case 1: case 2: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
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
        openAnimated(w);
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
        for (int i = 0; i < screenCount; i++) {
            screens[i].state = -1;
        }
        Widget hub = Widget.obtainFromPool();
        hub.configure(72, -1, 0, 0, 320, 480, true);
        System.arraycopy(screens, 0, screens, 1, screenCount);
        screens[0] = hub;
        ++screenCount;
        rootScreen = hub;
        for (int i = 1; i < screenCount; i++) {
            closeNow(screens[i]);
        }
        openAnimated(hub);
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

    /** The difficulty text; its OK starts a new game: the opening script plays, then the hub. */
    static void updateType100(Widget w) {
        if (w.pendingTarget >= 0) {
            startNewGame();
        }
    }

    static void drawType1(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType2(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType4(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType5(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType6(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType7(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType9(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType10(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType11(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType12(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType14(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType15(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType16(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType18(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType19(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType20(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType24(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType25(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** The field scene: sky, ground, its caption and the party where the script put them. */
    static void drawType26(com.a.a.e.o g, Widget w) {
        drawField(g, w);
    }

    static void drawType27(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType32(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType33(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType36(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType37(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType38(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType39(com.a.a.e.o g, Widget w) {
        drawBox(g, w, 0);
    }

    /** The dialogue box: the speaker (data[0], -1 for none) above the line, and its button. */
    static void drawType40(com.a.a.e.o g, Widget w) {
        int speaker = w.dataCount > 0 ? w.data[0] : -1;
        drawBox(g, w, speaker < 0 ? 0 : font.getHeight() + 4);
        if (speaker >= 0) {
            g.setColor(0x2050A0);
            drawText(g, actors[speaker].playerName, w.bounds[0] + 12, w.bounds[1] + 10, 200, 20);
        }
        drawLabels(g, w);
    }

    static void drawType41(com.a.a.e.o g, Widget w) {
        drawChoice(g, w);
    }

    static void drawType42(com.a.a.e.o g, Widget w) {
        drawBox(g, w, 0);
    }

    static void drawType43(com.a.a.e.o g, Widget w) {
        drawBox(g, w, 0);
    }

    static void drawType45(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType46(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType47(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType48(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType49(com.a.a.e.o g, Widget w) {
        drawMessage(g, w);
    }

    /** The black cover: its variant is the darkness, from 0 (clear) to COVER_STEPS (black). */
    static void drawType51(com.a.a.e.o g, Widget w) {
        if (w.variant >= COVER_STEPS) {
            g.l(0, 0, 320, 480);
            g.setColor(0);
            g.k(0, 0, 320, 480);
        } else {
            for (int i = 0; i < w.variant; i++) {
                drawOverlay(g);
            }
        }
    }

    static void drawType52(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType56(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType57(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType58(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    /** A caption card over whatever lies under it. */
    static void drawType59(com.a.a.e.o g, Widget w) {
        g.l(0, 0, 320, 480);
        g.setColor(0xFFE080);
        drawText(g, textOf(w.variant), 160, 220, 280, 17);
    }

    static void drawType60(com.a.a.e.o g, Widget w) {
        drawBox(g, w, 0);
    }

    static void drawType61(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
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

    static void drawType124(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType125(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType126(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType127(com.a.a.e.o g, Widget w) {
        drawScreen(g, w);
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

    static void updateType1(Widget w) {
        navigate(w);
    }

    static void updateType2(Widget w) {
        navigate(w);
    }

    static void updateType4(Widget w) {
        navigate(w);
    }

    static void updateType5(Widget w) {
        navigate(w);
    }

    static void updateType6(Widget w) {
        navigate(w);
    }

    static void updateType7(Widget w) {
        navigate(w);
    }

    static void updateType9(Widget w) {
        navigate(w);
    }

    static void updateType10(Widget w) {
        navigate(w);
    }

    static void updateType11(Widget w) {
        navigate(w);
    }

    static void updateType12(Widget w) {
        navigate(w);
    }

    static void updateType14(Widget w) {
        navigate(w);
    }

    static void updateType15(Widget w) {
        navigate(w);
    }

    static void updateType16(Widget w) {
        navigate(w);
    }

    static void updateType17(Widget w) {
        navigate(w);
    }

    static void updateType18(Widget w) {
        navigate(w);
    }

    static void updateType20(Widget w) {
        navigate(w);
    }

    static void updateType24(Widget w) {
        navigate(w);
    }

    static void updateType25(Widget w) {
        navigate(w);
    }

    static void updateType26(Widget w) {
        closeOnTap(w);
    }

    static void updateType27(Widget w) {
        navigate(w);
    }

    static void updateType32(Widget w) {
        navigate(w);
    }

    static void updateType33(Widget w) {
        navigate(w);
    }

    static void updateType34(Widget w) {
        navigate(w);
    }

    /** The invisible timer: it holds the screens under it until its time runs out or a tap. */
    static void updateType35(Widget w) {
        closeOnTap(w);
    }

    static void updateType36(Widget w) {
        navigate(w);
    }

    static void updateType37(Widget w) {
        navigate(w);
    }

    static void updateType38(Widget w) {
        navigate(w);
    }

    static void updateType41(Widget w) {
        choose(w);
    }

    static void updateType42(Widget w) {
        closeOnTap(w);
    }

    /** The choice's popup shows the description of the entry under its parent's cursor. */
    static void updateType43(Widget w) {
        int entry = slotValues[w.parent.slot];
        w.variant = entry >= 0 && entry < w.parent.itemCount ? w.parent.data[entry * 3 + 1] : 0;
        w.visible = w.variant > 0;
    }

    static void updateType46(Widget w) {
        navigate(w);
    }

    static void updateType47(Widget w) {
        navigate(w);
    }

    static void updateType48(Widget w) {
        navigate(w);
    }

    static void updateType49(Widget w) {
        navigate(w);
    }

    static void updateType56(Widget w) {
        navigate(w);
    }

    static void updateType57(Widget w) {
        navigate(w);
    }

    static void updateType59(Widget w) {
        closeOnTap(w);
    }

    static void updateType60(Widget w) {
        closeOnTap(w);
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

    static void updateType124(Widget w) {
        navigate(w);
    }

    static void updateType125(Widget w) {
        navigate(w);
    }

    static void updateType126(Widget w) {
        navigate(w);
    }

    static void updateType127(Widget w) {
        navigate(w);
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

    static void dismissType47(Widget w) {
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

    static void dismissType124(Widget w) {
        dismissed(w);
    }

    static void dismissType125(Widget w) {
        dismissed(w);
    }

    static void dismissType127(Widget w) {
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
    // Scene loader, open and close animations, loading screen
    // =====================================================================================

    /** Frames of a screen's open or close animation (setting 4). */
    static final int ANIMATION_FRAMES = 6;
    /** Screens without a frame of their own; they open and close without animation. */
    static final int[] UNFRAMED = {26, 35, 51, 59};
    /** The progress of a new game, as it was when the data had loaded. */
    private static byte[] freshState;
    /** The shape of the message box that the pair in buttonSprites is cut for. */
    private static Widget messageFrame;

    /** Shows the loading scene until hideLoader; with restore it first puts back savedState. */
    static void showLoader(boolean restore) {
        if (scene == null) {
            try {
                scene = new FrameRenderer(8, 8, 0, com.a.a.e.p.aE("/loading"), true);
            } catch (IOException e) {
                scene = new FrameRenderer();
            }
        }
        loader = new GameLoop(0, 0, restore);
        loader.start();
    }

    /** The load is done: the loader hands the display back to the game. */
    static void hideLoader() {
        loader.finish();
        loadingScene = false;
    }

    /**
     * A new game: the loading scene shows while the progress goes back to its start (keeping the
     * chosen difficulty) and the opening script is read; then the screens close and it plays.
     */
    static void startNewGame() {
        showLoader(false);
        int chosen = difficulty;
        restoreState(freshState);
        difficulty = chosen;
        playStory("story");
        hideLoader();
        for (int i = 0; i < screenCount; i++) {
            closeNow(screens[i]);
        }
    }

    /** Loads a saved game (a snapshot): the loading scene shows while it goes back; then the hub. */
    static void loadGame(Object state) {
        savedState = state;
        showLoader(true);
        hideLoader();
        enterHub();
    }

    /**
     * Opens w. With setting 4 on, a framed screen grows out of its centre and shrinks back into
     * it when it closes, while the sprite pool has a pair to spare.
     */
    static void openAnimated(Widget w) {
        boolean framed = w.patch[4] != 1 || w.patchImage != null;
        for (int i = 0; i < UNFRAMED.length; i++) {
            framed &= UNFRAMED[i] != w.screenId;
        }
        if (savedValues[3] == 1 && framed && PooledSprite.available() >= 2) {
            w.open(-1, PooledSprite.createWithLayout(w, ANIMATION_FRAMES, 4),
                    PooledSprite.createWithLayout(w, -ANIMATION_FRAMES, 4));
        } else {
            w.openNow();
        }
    }

    /** Closes w at once, without its closing animation. */
    static void closeNow(Widget w) {
        if (w.altAnimation != null) {
            w.altAnimation.release();
            w.altAnimation = null;
        }
        try {
            w.closeScreen();
        } catch (IOException e) {
            fail(e);
        }
    }

    /**
     * A screen that another one covers stops animating, as only the top screen updates: its
     * opening animation ends at once and its closing one is skipped.
     */
    static void settle(Widget w) {
        if (w.state == 8) {
            while (!w.animation.done) {
                w.animation.step();
            }
            w.state = 0;
        } else if (w.state == 9) {
            closeNow(w);
        }
    }

    /**
     * With setting 4 on, buttonSprites holds an open/close pair for the next message box (118)
     * that a platform task opens. A box that took the pair gives it back to the pool when it
     * closes, and a new pair is cut; with the setting off an untaken pair goes back at once.
     */
    static void armMessageSprites() {
        FrameRenderer open = buttonSprites[0];
        if (open != null && (open.elapsed > 0 || open.done)) {
            open = null;
            buttonSprites[0] = null;
            buttonSprites[1] = null;
        }
        if (savedValues[3] == 1 && open == null && PooledSprite.available() >= 2) {
            if (messageFrame == null) {
                messageFrame = Widget.obtainFromPool();
                messageFrame.setBounds(40, 140, 240, 190);
                messageFrame.setPatch(0, 1, 2, 0x343428, 0);
            }
            buttonSprites[0] = PooledSprite.createWithLayout(messageFrame, ANIMATION_FRAMES, 4);
            buttonSprites[1] = PooledSprite.createWithLayout(messageFrame, -ANIMATION_FRAMES, 4);
        } else if (savedValues[3] == 0 && open != null) {
            open.release();
            buttonSprites[1].release();
            buttonSprites[0] = null;
            buttonSprites[1] = null;
        }
    }

    /** Runs the loading screen's task on a worker thread; it hides the screen after, even failed. */
    static void runTask(final LoadingScreen screen, final Runnable task) {
        new Thread() {
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    fail(e);
                } finally {
                    if (screen.callback == task) {
                        screen.hide();
                    }
                }
            }
        }.start();
    }

    // =====================================================================================
    // Story script (TaskNode). readScript builds a tree of steps from a data file; stepStory
    // updates it once a frame. Step types: 0 set a value, 1 a scene and its curtain, 2 wait,
    // 3 move a sprite, 4 dialogue box 40, 5 choice menu 41 (popup 43), 6 centred dialog 42,
    // 7 text box 60, 8 grant a reward, 9 black cover 51, 10 text box 39, 11 field scene 26,
    // 12 caption card 59, 13 invisible timer 35, 14 open a screen, 15 scripted input command,
    // 16 scripted cursor. Screen steps take their text as params[0] and params[1] frames after
    // which the screen closes by itself (0: it waits for a tap).
    // =====================================================================================

    /** The story screen of each step type, -1 where the step shows none. */
    static final int[] STORY_SCREENS = {
        -1, -1, -1, -1, 40, 41, 42, 60, -1, 51, 39, 26, 59, 35, -1, -1, -1};
    /** Darkness steps of the black cover: each halves what shows through; the last is black. */
    static final int COVER_STEPS = 6;
    /** The slot of the choice menu's cursor. */
    static final int STORY_SLOT = 120;
    /** Top of the choice menu's first entry, and the height of an entry. */
    static final int CHOICE_TOP = 160;
    static final int CHOICE_ROW = 40;
    /** Clothes of the party on the field, by actor type. */
    static final int[] CLOTHES = {0x806040, 0xA03030, 0x3060B0, 0x309050};
    /** The story script that plays, or null. */
    static TaskNode story;

    /** Plays the story script of the data file name, in place of one that still plays. */
    static void playStory(String name) {
        if (story != null) {
            story.recycle();
        }
        endScripted();
        story = readScript(loadTextLines(name));
    }

    /**
     * One frame of the story: a stop of the scripted input (a tap in mode 2 the frame before)
     * hands the input back to the player, the steps whose turn came start, and the tree updates.
     * Once it has run to its end it goes back to the pool and the hub opens.
     */
    static void stepStory() {
        if (forceStop) {
            endScripted();
        }
        if (story == null) {
            return;
        }
        startWaiting(story);
        if (story.update()) {
            story.recycle();
            story = null;
            endScripted();
            enterHub();
        }
    }

    /**
     * Reads the lines of a story script (a data file after its header line) into a tree of pooled
     * steps: one step a line, "type subtype x y priority params..."; a step indented two spaces
     * deeper than the one above it is its child, and "#" starts a comment.
     */
    static TaskNode readScript(String[] lines) {
        TaskNode[] last = new TaskNode[16];
        TaskNode root = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int comment = line.indexOf('#');
            String text = (comment < 0 ? line : line.substring(0, comment)).trim();
            if (text.length() == 0) {
                continue;
            }
            int depth = line.indexOf(text) / 2;
            String[] cells = text.split("\\s+");
            int[] v = new int[cells.length];
            for (int j = 0; j < cells.length; j++) {
                v[j] = Integer.parseInt(cells[j]);
            }
            TaskNode node = TaskNode.obtain();
            node.init(v[0], v[1]);
            node.setPosition(v[2], v[3], v[4], v.length > 5 ? v[5] : 0, v.length > 5 ? 1 : 0);
            for (int j = 6; j < v.length; j++) {
                node.addParam(v[j]);
            }
            if (depth == 0) {
                root = node;
            } else {
                last[depth - 1].addChild(node);
            }
            last[depth] = node;
        }
        return root;
    }

    /**
     * Starts the steps of subtype 1 whose turn came: a first child once its parent has started,
     * any other child once the step before it has ended. Subtype 0 starts by itself at once.
     */
    static void startWaiting(TaskNode node) {
        for (int i = 0; i < node.childCount; i++) {
            TaskNode child = node.children[i];
            if (child.state == 0 && child.subtype == 1
                    && (i == 0 ? node.state >= 2 : node.children[i - 1].state == 3)) {
                child.start();
            }
            startWaiting(child);
        }
    }

    /** The player's input again: no scripted input mode, cursor, wait, tap, cancel or stop. */
    static void endScripted() {
        Widget.inputMode = 0;
        Widget.waitFrames = 0;
        Widget.tapped = false;
        Widget.cancelled = false;
        scriptCursor = -1;
        forceStop = false;
    }

    /** A step's parameter i, or fallback when the script gave none. */
    static int param(TaskNode node, int i, int fallback) {
        return i < node.paramCount ? node.params[i] : fallback;
    }

    static void finish(TaskNode node) {
        node.state = 3;
    }

    /** The topmost open screen with that id, or null once it has closed. */
    static Widget storyScreen(int id) {
        Widget w = findScreen(id);
        return w != null && w.visible ? w : null;
    }

    /** Opens the story screen of the step's type, with its text as the variant and its time. */
    static Widget showScreen(TaskNode node) {
        Widget w = openScreen(STORY_SCREENS[node.type], param(node, 0, 0));
        int time = param(node, 1, 0);
        w.delay = time > 0 ? time : -1;
        return w;
    }

    /** A screen step ends when its screen has closed. */
    static boolean stepScreen(TaskNode node) {
        if (storyScreen(STORY_SCREENS[node.type]) == null) {
            finish(node);
            return true;
        }
        return false;
    }

    /** A text box at the step's position, as wide as that leaves, as high as its text. */
    static void placeBox(Widget w, TaskNode node) {
        int width = 320 - 2 * node.x;
        w.setBounds(node.x, node.y, width, wrapText(font, textOf(w.variant), width - 24) + 24);
    }

    /**
     * A scene replaces the one before it. With steps under it, it is their backdrop: it ignores
     * taps (busy) and stays open after them; without, it closes on a tap or when its time is up.
     */
    static void showScene(TaskNode node) {
        Widget old = storyScreen(STORY_SCREENS[node.type]);
        if (old != null) {
            closeNow(old);
        }
        showScreen(node).busy = node.childCount > 0;
    }

    /** A scene step ends with the steps under it, or else when its screen has closed. */
    static void stepScene(TaskNode node) {
        if (node.childCount > 0 ? node.allChildrenDone()
                : storyScreen(STORY_SCREENS[node.type]) == null) {
            finish(node);
        }
    }

    /** A story screen closes on a tap anywhere, unless its step holds it (busy). */
    static void closeOnTap(Widget w) {
        if (!w.busy && consume(true)) {
            w.state = -1;
        }
    }

    /**
     * The choice menu: a tap on an entry moves the cursor there, a tap on the entry under the
     * cursor chooses it; in the scripted input modes the script's tap chooses. The choice is
     * reported and closes the menu; the popup follows the cursor.
     */
    static void choose(Widget w) {
        if (w.pendingTarget >= 0 && Widget.inputMode == 0) {
            int row = pointerY < CHOICE_TOP ? -1 : (pointerY - CHOICE_TOP) / CHOICE_ROW;
            if (row < 0 || row >= w.itemCount) {
                w.pendingTarget = -1;
            } else if (row != slotValues[w.slot]) {
                w.scrollTo(slotValues[w.slot], row);
                w.pendingTarget = -1;
            }
        }
        answer(w);
        updateType43(w.children[0]);
    }

    /** A story box: its frame, then its text (the variant) wrapped inside it, lead pixels down. */
    static void drawBox(com.a.a.e.o g, Widget w, int lead) {
        w.drawFrame(g);
        g.l(0, 0, 320, 480);
        g.setColor(0x202838);
        int[] b = w.bounds;
        drawText(g, textOf(w.variant), b[0] + 12, b[1] + 12 + lead, b[2] - 24, 20);
    }

    /** The choice menu: its prompt (the variant) over its entries, the one under the cursor lit. */
    static void drawChoice(com.a.a.e.o g, Widget w) {
        w.drawFrame(g);
        g.l(0, 0, 320, 480);
        g.setColor(0xFFFFFF);
        int[] b = w.bounds;
        drawText(g, textOf(w.variant), b[0] + b[2] / 2, b[1] + 12, b[2] - 16, 17);
        String[] labels = new String[w.itemCount];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = textOf(w.data[i * 3]);
        }
        drawRows(g, labels, 0, labels.length, slotValues[w.slot], b[0] + 8, CHOICE_TOP, b[2] - 16,
                CHOICE_ROW);
    }

    /** The field: sky, ground, the caption (the variant), the party where the script put them. */
    static void drawField(com.a.a.e.o g, Widget w) {
        g.l(0, 0, 320, 480);
        g.setColor(0x5A7DB8);
        g.k(0, 0, 320, 300);
        g.setColor(0x48703A);
        g.k(0, 300, 320, 180);
        g.setColor(0xFFFFFF);
        drawText(g, textOf(w.variant), 12, 12, 296, 20);
        for (int i = 0; i < partySize; i++) {
            FrameRenderer a = actors[partyIds[i]];
            g.setColor(0xF0D0B0);
            g.k(a.x - 8, a.y - 56, 16, 16);
            g.setColor(CLOTHES[a.stats[71] % CLOTHES.length]);
            g.k(a.x - 12, a.y - 40, 24, 40);
            g.setColor(0xFFFFFF);
            drawText(g, a.playerName, a.x, a.y + 4, 80, 17);
        }
    }

    /** Type 0, set a value: counters3[params[0]] = params[1]. It finishes at once. */
    static void handleTask0(TaskNode node) {
        if (node.paramCount >= 2) {
            counters3[node.params[0]] = node.params[1];
        }
    }

    /**
     * Type 1, a scene and its curtain: it starts with the player's input; TaskNode plays its
     * children, then its second child, the curtain, once more.
     */
    static void handleTask1(TaskNode node) {
        endScripted();
    }

    /** Type 2, wait params[0] frames. */
    static void handleTask2(TaskNode node) {
        node.elapsed = param(node, 0, 0);
    }

    /**
     * Type 3, move a sprite: actor params[0] walks to the step's position in params[1] frames,
     * from params[2], params[3] when they are given.
     */
    static void handleTask3(TaskNode node) {
        if (node.paramCount >= 4) {
            actors[node.params[0]].setPosition(node.params[2], node.params[3]);
        }
        node.elapsed = Math.max(1, param(node, 1, 1));
    }

    /** Type 4, dialogue box 40; params[2] is the speaking actor (-1: none). */
    static void handleTask4(TaskNode node) {
        showScreen(node).appendData(param(node, 2, -1));
    }

    /**
     * Type 5, choice menu 41: prompt params[0]; the chosen entry goes to counters3[params[2]]
     * (-1 when the time ran out). Its params[4] entries are the texts from params[3] on, each
     * described in the popup by the texts from params[5] on (0: none); 3 values an entry.
     */
    static void handleTask5(TaskNode node) {
        Widget w = showScreen(node);
        for (int i = 0; i < param(node, 4, 0); i++) {
            w.appendData(node.params[3] + i);
            w.appendData(param(node, 5, 0) > 0 ? node.params[5] + i : 0);
            w.appendData(i);
        }
        w.itemCount = w.dataCount / 3;
        w.slot = STORY_SLOT;
        w.wrapping = false;
        slotValues[STORY_SLOT] = 0;
    }

    /** Type 6, centred dialog 42. */
    static void handleTask6(TaskNode node) {
        showScreen(node);
    }

    /** Type 7, text box 60 at the step's position. */
    static void handleTask7(TaskNode node) {
        placeBox(showScreen(node), node);
    }

    /**
     * Type 8, grant a reward of params[1]: params[0] 0 money, 1 tokens, 2 the item of id
     * params[2], 3 the trigram of row params[2]. It finishes at once.
     */
    static void handleTask8(TaskNode node) {
        int kind = param(node, 0, 0);
        int amount = param(node, 1, 0);
        if (kind < 2) {
            grantResource(playerId, kind, amount, null);
        } else if (kind == 2) {
            grantItem(findRow(param(node, 2, 0), itemTable, 33), amount);
        } else {
            for (int i = 0; i < amount; i++) {
                grantTrigram(Integer.valueOf(param(node, 2, 0)));
            }
        }
    }

    /**
     * Type 9, black cover 51: it lifts over params[0] frames, or falls when it plays again in its
     * scene's second stage. A fallen cover stays until the screens change.
     */
    static void handleTask9(TaskNode node) {
        Widget w = storyScreen(51);
        if (w == null) {
            w = openScreen(51, 0);
        }
        w.variant = node.parent != null && node.parent.stage == 1 ? 0 : COVER_STEPS;
    }

    /** Type 10, text box 39 at the step's position; it shares type 4's step. */
    static void handleTask10(TaskNode node) {
        placeBox(showScreen(node), node);
    }

    /** Type 11, the field scene 26: the party stands in a row until the script moves them. */
    static void handleTask11(TaskNode node) {
        for (int i = 0; i < partySize; i++) {
            actors[partyIds[i]].setPosition(100 + 60 * i, 340);
        }
        showScene(node);
    }

    /** Type 12, the caption card 59. */
    static void handleTask12(TaskNode node) {
        showScene(node);
    }

    /** Type 13, the invisible timer 35 (params[0] unused). */
    static void handleTask13(TaskNode node) {
        showScreen(node);
    }

    /** Type 14, open screen params[0] with variant params[1]; the step ends when it has closed. */
    static void handleTask14(TaskNode node) {
        openScreen(param(node, 0, 0), param(node, 1, -1));
    }

    /**
     * Type 15, a scripted input command on the top screen: Widget.runCommand with commandType
     * params[0] and commandValue params[1] (0 wait frames, 1 jump the cursor, 2 tap, 3 cancel,
     * 4 cursor to the first entry, 5 input mode).
     */
    static void handleTask15(TaskNode node) {
        Widget.commandType = param(node, 0, -1);
        Widget.commandValue = param(node, 1, 0);
        if (screenCount > 0) {
            screens[screenCount - 1].runCommand();
        }
    }

    /** Type 16, the scripted cursor: the top list's cursor walks to entry params[0]. */
    static void handleTask16(TaskNode node) {
        scriptCursor = param(node, 0, 0);
    }

    static void stepTask2(TaskNode node) {
        if (--node.elapsed <= 0) {
            finish(node);
        }
    }

    static void stepTask3(TaskNode node) {
        FrameRenderer s = actors[node.params[0]];
        s.setPosition(s.x + (node.x - s.x) / node.elapsed, s.y + (node.y - s.y) / node.elapsed);
        if (--node.elapsed <= 0) {
            finish(node);
        }
    }

    /** Types 4 and 10: a tap anywhere closes the box while it is on top and still. */
    static void stepTask4(TaskNode node) {
        Widget w = storyScreen(STORY_SCREENS[node.type]);
        if (w != null && w == screens[screenCount - 1] && w.state == 0 && consume(true)) {
            w.state = -1;
        }
        stepScreen(node);
    }

    static void stepTask5(TaskNode node) {
        if (stepScreen(node)) {
            counters3[param(node, 2, 0)] = Math.max(-1, takeChoice(41));
        }
    }

    static void stepTask6(TaskNode node) {
        stepScreen(node);
    }

    static void stepTask7(TaskNode node) {
        stepScreen(node);
    }

    static void stepTask9(TaskNode node) {
        int frames = Math.max(1, param(node, 0, 1));
        int passed = Math.min(node.tick + 1, frames);
        int dark = COVER_STEPS * passed / frames;
        boolean falling = node.parent != null && node.parent.stage == 1;
        Widget w = storyScreen(51);
        if (w != null) {
            w.variant = falling ? dark : COVER_STEPS - dark;
        }
        if (passed == frames) {
            if (w != null && !falling) {
                closeNow(w);
            }
            finish(node);
        }
    }

    static void stepTask11(TaskNode node) {
        stepScene(node);
    }

    static void stepTask12(TaskNode node) {
        stepScene(node);
    }

    static void stepTask13(TaskNode node) {
        stepScreen(node);
    }

    static void stepTask14(TaskNode node) {
        if (storyScreen(param(node, 0, 0)) == null) {
            finish(node);
        }
    }

    /**
     * A scripted wait, tap or cancel lasts until the scripted input took it; without a scripted
     * input mode any command ends at once.
     */
    static void stepTask15(TaskNode node) {
        int command = param(node, 0, -1);
        if (Widget.inputMode == 0) {
            endScripted();
            finish(node);
        } else if (!(command == 0 && Widget.waitFrames > 0 || command == 2 && Widget.tapped
                || command == 3 && Widget.cancelled)) {
            finish(node);
        }
    }

    /** It ends once the cursor is there, or when there is no list or scripted input to move it. */
    static void stepTask16(TaskNode node) {
        Widget top = screenCount > 0 ? screens[screenCount - 1] : null;
        if (Widget.inputMode == 0 || top == null || top.params == null
                || slotValues[top.slot] == scriptCursor || scriptCursor >= top.itemCount) {
            scriptCursor = -1;
            finish(node);
        }
    }

}
