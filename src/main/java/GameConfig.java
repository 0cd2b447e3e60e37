import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game core: the MIDlet's canvas and game thread. It loads the data files, keeps the game
 * state, turns pointer and key events into the touch state that the widgets read, runs the open
 * screens, and holds the hooks that Widget, TaskNode and the platform classes call.
 */
public class GameConfig extends Canvas implements Runnable, ConstantsTable {

    // Start and loop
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

    // Touch and keys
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
    /** Characters typed this frame (keys with a positive code); the open text field takes them. */
    static final StringBuffer typed = new StringBuffer();

    // Screens
    static Widget rootScreen;
    static Widget activeHandler;
    static Widget[] screens = new Widget[24];
    static int screenCount;
    static int selectedValue = -1;
    static int[] slotValues = new int[128];
    static int[] savedValues = new int[4];
    static int selectionIndex;
    static boolean clockInSync = true;
    static boolean formOpen;
    static String messageText = "";
    static String inputText;
    static StringBuffer inputBuffer;
    static StringBuffer searchBuffer;
    static Font font;
    static Image tutorialImage;
    static FrameRenderer[] messageBoxSprites = new FrameRenderer[2];
    static FrameRenderer cursorSprite;
    static FrameRenderer previewSprite;
    static FrameRenderer[] sprites;
    static int[] spriteIds = {0, 1, 2, 3, 4};
    static int[][] slotTable;
    static int slotRow;
    /** Panels the grid screens bind: 4 the warehouse (65), 5/6 bag and warehouse (70), 7/8 warehouse and trigrams (71), 9 the bag (98). */
    static int[] panelIds = {0, 0, 0, 0, 1, 0, 1, 1, 2, 0};
    static int saveCount;
    static boolean saveFlag;
    static int saveMode;
    static int phase;
    static boolean ready;
    static boolean trialActive = true;
    static boolean offlineMode;
    private static Image shade;

    // Data tables and texts
    static StringResources textTable;
    static int[][] itemTable;
    static String[] itemNames;
    static int[][] trigramTable;
    static String[] trigramNames;
    static int[][] statTable = new int[8][2];
    static int[][] flags = new int[8][2];

    // Game state
    static int difficulty;
    static FrameRenderer[] actors;
    static int[] partyIds;
    static int partySize;
    static int playerId;
    static int[] itemCounts;
    static int[] trigramCounts;
    static int[] resources = new int[4];
    static int[] progressCounters = new int[64];
    static int[] formation = {0, 1, 2, -1, -1};
    static SkillNode rootNode;
    /** The ranking ("rk" replies), the history of game events, the entries of "ls" replies. */
    static ListEntry[] rankEntries = new ListEntry[0];
    static ListEntry[] historyEntries = new ListEntry[0];
    static ListEntry[] pagedEntries = new ListEntry[0];
    static SaveRecord[] extraA, extraB, extraC, extraD, extraE, extraF, extraG, extraH, extraI,
            extraJ, extraK, extraL, extraM, extraN, extraO, extraP, extraQ;

    // Platform and game server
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

    // Start and the frame loop

    public void run() {
        gameThread = Thread.currentThread();
        start();
        while (true) {
            long begin = System.currentTimeMillis();
            try {
                tick();
                repaint();
                serviceRepaints();
            } catch (RuntimeException e) {
                fail(e);
            }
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
            SaveRecord.syncRecords(false);
            startSession();
            checkUpdate();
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
        font = Font.getFont(0, 0, 0);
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
        if (rootScreen == null) {
            // The pools are made once; a second load keeps what is out of them.
            Widget.initPool();
            // The root screen stays hidden: the stack decides which screen updates, so the
            // widgets' own gate lets every screen it updates through, their sub widgets included.
            rootScreen = Widget.obtainFromPool();
            rootScreen.configure(0, -1, 0, 0, 320, 480, false);
            TaskNode.initPool();
            PooledSprite.initPool();
            RequestTask.init();
        }
        Widget.setTileSheet(new FrameRenderer(4, 4, 0, Image.createImage("/tiles.png"), true));
        searchBuffer = new StringBuffer();
        SgpSession.initApi();
        byte[] settings = readRecord("settings");
        if (settings != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(settings));
            for (int i = 0; i < savedValues.length; i++) {
                savedValues[i] = in.readInt();
            }
        }
        loadFeatures();
        freshState = snapshot();
        syncProgressPart(false, 1);
        syncProgressPart(false, 8);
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
    static synchronized void tick() {
        ++tickCount;
        latchInput();
        LoadingScreen waiting = SgpSession.loadingScreen;
        if (waiting != null && waiting.callback != null && waiting.callback != runningTask) {
            runningTask = waiting.callback;
            runTask(waiting, runningTask);
        }
        armMessageSprites();
        if (announcementPending && waiting != null && !waiting.loading) {
            announcementLoaded();
        }
        removeClosed();
        if (paused || loadingScene) {
            return;
        }
        stepStory();
        forceStop |= Widget.inputMode == 2 && consume(true);
        if (screenCount == 0) {
            return;
        }
        screens[screenCount - 1].update();
        removeClosed();
    }

    /** Closed screens go back to the pool. */
    static void removeClosed() {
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
    }

    public void paint(Graphics g) {
        // Only the game thread paints, under the lock that updates and screen openings take.
        if (Thread.currentThread() != gameThread) {
            return;
        }
        synchronized (GameConfig.class) {
            paintScreens(g);
        }
    }

    static void paintScreens(Graphics g) {
        g.setClip(0, 0, 320, 480);
        g.setColor(0);
        g.fillRect(0, 0, 320, 480);
        for (int i = 0; i < screenCount; i++) {
            screens[i].drawNode(g);
        }
        LoadingScreen waiting = SgpSession.loadingScreen;
        if (waiting != null && waiting.loading) {
            drawOverlay(g);
            g.setColor(0xFFFFFF);
            drawText(g, textOf(2903), 160, 280, 300, 17);
            waiting.loadingView.step();
            waiting.loadingView.draw(g, 0, 0);
        }
        // showMessage's text shows while the front screen (or its open child) opens or closes.
        Widget top = screenCount == 0 ? null : screens[screenCount - 1];
        while (top != null && top.activeChildIndex >= 0) {
            top = top.children[top.activeChildIndex];
        }
        if (top == null || top.state != 8 && top.state != 9) {
            animationText = null;
        } else if (animationText != null) {
            g.setClip(0, 0, 320, 480);
            g.setColor(0xFFFFFF);
            drawText(g, animationText, 160, 440, 300, 17);
        }
    }

    // Touch and keys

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
     * Takes the events that arrived since the last frame, up to and including one release, or up to
     * the move that starts a drag: that frame's touch point is the press point, and the move waits
     * with the rest for the next frame.
     */
    static void latchInput() {
        released = false;
        dragStarted = false;
        keys = 0;
        typed.setLength(0);
        while (!events.isEmpty()) {
            int[] e = (int[]) events.elementAt(0);
            events.removeElementAt(0);
            paused = false;
            if (e[0] == 3) {
                keys |= keyBit(e[1]);
                if (e[1] > 0) {
                    typed.append((char) e[1]);
                }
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
                    touchX = pressX;
                    touchY = pressY;
                    events.insertElementAt(e, 0);
                    break;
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
     * Key bits as the navigation masks of Widget.setNavigation use them: up 0x4004, down 0x102,
     * left 0x1010, right 0x408, fire 0x40820 (arrow keys and the number keys 2, 8, 4, 6, 5).
     */
    static int keyBit(int keyCode) {
        switch (keyCode) {
        case -1: return 0x4;
        case '2': return 0x4000;
        case -2: return 0x2;
        case '8': return 0x100;
        case -3: return 0x10;
        case '4': return 0x1000;
        case -4: return 0x8;
        case '6': return 0x400;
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
     * swipe wider than handleHeight pages by its direction; a tap on the handle left or right of
     * the gap of width gapWidth centred on x (each handle handleWidth wide and handleHeight high,
     * at y) pages too.
     */
    static int evalGesture(int x, int y, int gapWidth, int handleWidth, int handleHeight) {
        int dir = 0;
        if (released && moved && Math.abs(pointerX - pressX) > handleHeight) {
            dir = pointerX < pressX ? 1 : 3;
        } else if (consume(inRect(x - gapWidth / 2 - handleWidth, y, handleWidth, handleHeight))) {
            dir = 3;
        } else if (consume(inRect(x + gapWidth / 2, y, handleWidth, handleHeight))) {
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
        int pressed = keys;
        keys = 0;
        int slot = slotValues[w.slot];
        if ((pressed & w.params[0]) != 0) {
            w.scrollTo(slot, slot - 1);
            return true;
        }
        if ((pressed & w.params[1]) != 0) {
            w.scrollTo(slot, slot + 1);
            return true;
        }
        if ((pressed & w.params[2]) != 0) {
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

    // Texts and drawing helpers

    static String textOf(int id) {
        return textTable == null ? "" : textTable.get(String.valueOf(id), "");
    }

    static String getText(int id) {
        return textOf(id);
    }

    /**
     * The text of id in table, cut to at most length characters.
     */
    static String getText(int id, StringResources table, int length) {
        String text = table.get(String.valueOf(id), "");
        return text.length() > length ? text.substring(0, length) : text;
    }

    /** The text that the message boxes show. */
    static void showText(String text) {
        messageText = text;
    }

    /** Text shown over the scene while an open or close animation runs; null for none. */
    static String animationText;

    static void showMessage(String text) {
        animationText = text;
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
    static int wrapText(Font f, String text, int width) {
        return wrap(text, width).size() * f.getHeight();
    }

    /** Draws text wrapped to width, line under line, each line placed by the MIDP anchor. */
    static void drawText(Graphics g, String text, int x, int y, int width, int anchor) {
        g.setFont(font);
        Vector lines = wrap(text == null ? "" : text, width);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), anchor);
        }
    }

    /** Dims everything drawn so far. */
    static void drawOverlay(Graphics g) {
        if (shade == null) {
            int[] pixels = new int[320 * 480];
            java.util.Arrays.fill(pixels, 0x80000000);
            shade = Image.createRGBImage(pixels, 320, 480, true);
        }
        g.setClip(0, 0, 320, 480);
        g.drawImage(shade, 0, 0, 0);
    }

    /** One row of the list in a screen's ScrollBar. */
    static void drawCellBackground(Graphics g, int cell, int x, int y) {
        if (textTable.get(String.valueOf(121000 + cell), null) == null) {
            return;
        }
        g.setColor(cell % 2 == 0 ? 0x283040 : 0x303848);
        g.fillRect(x, y, 240, 50);
        g.setColor(0xFFFFFF);
        drawText(g, textOf(121000 + cell), x + 8, y + 16, 224, 20);
    }

    /**
     * Draws a screen's frame and its labelled items: the label of the item with value v on
     * screen s is the text "s.v"; close items without one read as a close mark. The entry under
     * the cursor is lit.
     */
    static void drawScreen(Graphics g, Widget w) {
        w.drawFrame(g);
        drawLabels(g, w);
    }

    /** Dark text on a light frame fill, white text otherwise. */
    static int textColor(Widget w) {
        int fill = w.patch[3];
        return fill >= 0 && ((fill >> 16 & 255) + (fill >> 8 & 255) + (fill & 255)) > 384 ? 0x202020 : 0xFFFFFF;
    }

    static void drawLabels(Graphics g, Widget w) {
        drawLabels(g, w, null);
    }

    /**
     * The caption and labelled items; names[v], when given, labels the item of value v in place
     * of the text file. Items as wide as the screen (they catch taps outside) are not drawn.
     */
    static void drawLabels(Graphics g, Widget w, String[] names) {
        g.setClip(0, 0, 320, 480);
        String caption = textTable.get("s" + w.screenId, null);
        if (caption != null && w.bounds != null) {
            g.setColor(textColor(w));
            drawText(g, caption, w.bounds[0] + w.bounds[2] / 2, w.bounds[1] + 8, w.bounds[2], 17);
        }
        int cursor = w.params == null ? -2 : slotValues[w.slot];
        for (int i = 0; i < w.itemTotal; i++) {
            Widget item = w.items[i];
            int v = item.itemCount;
            String label = names != null && v >= 0 && v < names.length ? names[v]
                    : textTable.get(w.screenId + "." + v, null);
            if (label == null && item.state == 4) {
                label = textOf(3002);
            }
            if (label != null && item.bounds[2] < 320) {
                drawBox(g, item.bounds, label, item.state != 4 && w.pageIndex + v == cursor);
            }
        }
    }

    /**
     * Rows of a list: count labels from first on, rowHeight apart from x, y, the one at cursor
     * lit.
     */
    static void drawRows(Graphics g, String[] labels, int first, int count, int cursor,
            int x, int y, int width, int rowHeight) {
        g.setClip(0, 0, 320, 480);
        for (int i = 0; i < count && first + i < labels.length; i++) {
            int top = y + i * rowHeight;
            g.setColor(first + i == cursor ? 0x4A6A9A : 0x283040);
            g.fillRect(x, top, width, rowHeight - 2);
            g.setColor(0xFFFFFF);
            drawText(g, labels[first + i], x + 8, top + (rowHeight - font.getHeight()) / 2, width - 16, 20);
        }
    }

    // Screens and navigation

    /**
     * Who opens what: opener screen, value chosen on it, target screen, target variant. A value
     * of -1 stands for any entry, 58 for a cell of the opener's grid; a variant of -2 passes the
     * chosen value on, -3 the id of the item shown at the chosen entry (chosenId).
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
        {78, 5, 112, -3}, {78, 6, 112, -3}, {78, 7, 112, -3}, {78, 8, 112, -3},
        {78, 12, 11, -1}, {78, 13, 98, -1}, {112, 0, 131, -1}, {112, 1, 131, -1},
        {131, 2, 103, -1},
        {90, 15, 91, -1}, {91, 0, 153, -1}, {91, 1, 154, -1}, {91, 2, 155, -1},
        {91, 3, 163, -1}, {91, 4, 92, -1},
        {89, 4, 76, -1}, {89, 5, 76, -1}, {89, 6, 76, -1}, {89, 7, 140, -1},
        {89, 8, 77, -1}, {89, 9, 77, -1}, {89, 10, 77, -1},
        {76, 0, 95, -1}, {76, 1, 106, -1}, {76, 3, 169, -1},
        {67, 2, 150, -1}, {67, 3, 150, -1}, {67, 4, 150, -1}, {67, 5, 69, -1},
        {67, 6, 130, -1}, {67, 7, 107, -1},
        {150, 0, 93, -1}, {150, 1, 93, -1}, {150, 2, 93, -1}, {150, 3, 65, -1},
        {150, 4, 71, -1}, {65, 2, 70, -1},
        {69, 2, 116, -1}, {69, 3, 116, -1}, {69, 4, 117, -1}, {69, 5, 117, -1},
        {69, 6, 120, -1}, {107, 2, 151, -1}, {107, 3, 152, -1},
        {132, 0, 104, -1}, {132, 1, 88, -1}, {132, 2, 123, -1}, {132, 3, 133, -1},
        {132, 4, 167, -1}, {132, 5, 126, -1}, {88, 5, 94, -1}, {126, 0, 200, -1},
        {167, 0, 143, -1}, {167, 1, 144, -1},
        {141, -1, 139, -1}, {139, 0, 111, -1}, {139, 1, 102, -1},
        {139, 2, 115, -1},
        {74, 58, 113, -3}, {113, 0, 75, -1}, {113, 1, 156, -1}, {113, 2, 134, -1},
        {68, 4, 145, -1}, {145, -1, 146, -2}, {146, 7, 147, -1}, {146, 8, 148, -1},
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
        case 134:
            return new int[] {15, 170, 290, 170};
        default:
            return new int[] {0, 0, 320, 480};
        }
    }

    /**
     * Takes a widget from the pool, builds it as the screen and opens it on top of the others.
     * The first screen open is the root screen.
     */
    static synchronized Widget openScreen(int screen, int variant) {
        Widget w = Widget.obtainFromPool();
        int[] b = boundsOf(screen);
        w.configure(screen, variant, b[0], b[1], b[2], b[3], true);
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
        int[] row = value < 0 ? null : rowOf(w.screenId, value);
        if (row == null) {
            return false;
        }
        int target = row[2] == 46 && trialActive ? 68 : row[2];
        int variant = row[3] == -2 ? value : row[3] == -3 ? chosenId : row[3];
        if (target == 134) {
            // 134 reads its parent's data, so it opens as a child of its opener; 113's data[0] is
            // its use flag, not a count, so the count to drop starts at one
            openChild(w, target, variant);
            inputBuffer = new StringBuffer(formatCount(1));
        } else {
            openScreen(target, variant);
        }
        return true;
    }

    /** The navigation row for the entry value chosen on screen, or null. */
    static int[] rowOf(int screen, int value) {
        for (int i = 0; i < NAVIGATION.length; i++) {
            int[] row = NAVIGATION[i];
            if (row[0] == screen && (row[1] == value || row[1] == -1)) {
                return row;
            }
        }
        return null;
    }

    /** Closes every open screen, opens the hub as the new root screen and logs in. */
    static void enterHub() {
        enterRoot(72);
        login();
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
        for (int i = 1; i < screenCount; i++) {
            closeNow(screens[i]);
        }
        openAnimated(hub);
    }

    // Game data and state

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
        noteGrant(textOf(51440 + kind), amount);
    }

    static void grantItem(int row, int amount) {
        itemCounts[row] += amount;
        noteGrant(itemNames[row], amount);
    }

    static void grantTrigram(Integer row) {
        ++trigramCounts[row.intValue()];
        noteGrant(trigramNames[row.intValue()], 1);
    }

    /** What the last grants gave, one line each, for the reward splash 93. */
    static final Vector granted = new Vector();
    private static long grantTick = -1;

    /** Notes a grant (a count taken away is none); one in a later frame starts the list anew. */
    static void noteGrant(String name, int amount) {
        if (amount <= 0) {
            return;
        }
        if (grantTick != tickCount) {
            granted.removeAllElements();
            grantTick = tickCount;
        }
        granted.addElement(name + " +" + amount);
    }

    static int currentMinutes() {
        return (int) (System.currentTimeMillis() / 60000);
    }

    /** Records a game event in the log and in the history (its text, when it has one). */
    static void recordEvent(String event) {
        Logger.info("event " + event);
        addHistory(textTable.get(event, event));
    }

    /** Adds a line to the top of the history that 143 lists; the last 50 are kept. */
    static void addHistory(String line) {
        ListEntry[] lines = new ListEntry[Math.min(50, historyEntries.length + 1)];
        lines[0] = new ListEntry(line);
        System.arraycopy(historyEntries, 0, lines, 1, lines.length - 1);
        historyEntries = lines;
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
            writeInts(out, progressCounters);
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
        int actorCount = in.readInt();
        for (int i = 0; i < actorCount; i++) {
            actors[i].playerName = in.readUTF();
            actors[i].stats = readInts(in);
            actors[i].equipped = readInts(in);
        }
        itemCounts = readInts(in);
        trigramCounts = readInts(in);
        resources = readInts(in);
        progressCounters = readInts(in);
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
            RecordStore store = RecordStore.openRecordStore(recordPrefix + name, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** Replaces the record store's one record with data. */
    static void writeRecord(String name, byte[] data) {
        try {
            RecordStore.deleteRecordStore(recordPrefix + name);
        } catch (RecordStoreException e) {
            // there was none yet
        }
        try {
            RecordStore store = RecordStore.openRecordStore(recordPrefix + name, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            fail(e);
        }
    }

    /**
     * Saves (save true) or restores one part of the progress in its own record store: 1 the
     * counters and money, 8 the items and trigrams.
     */
    static void syncProgressPart(boolean save, int part) {
        try {
            if (save) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                writeInts(out, part == 1 ? progressCounters : itemCounts);
                writeInts(out, part == 1 ? resources : trigramCounts);
                writeRecord("part" + part, bytes.toByteArray());
            } else {
                byte[] data = readRecord("part" + part);
                if (data != null) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    if (part == 1) {
                        progressCounters = readInts(in);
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
        SaveRecord.syncRecords(true);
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

    // Game server and platform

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

    /**
     * The reply text: the body up to its first line break. What follows the break is a message
     * the server pushes along (its type byte, then its text as writeUTF), read and dispatched by
     * a MessageReceiver.
     */
    static String readBody(DataInputStream in, int code) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int count; (count = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, count);
        }
        byte[] body = bytes.toByteArray();
        int end = 0;
        while (end < body.length && body[end] != '\n') {
            ++end;
        }
        if (end + 1 < body.length) {
            new MessageReceiver().startThread("push", new DataInputStream(
                    new ByteArrayInputStream(body, end + 2, body.length - end - 2)), body[end + 1]);
        }
        return new String(body, 0, end, "UTF-8");
    }

    /** The reply that an empty "{}" of request 10 or 11 stands for: an empty list. */
    static String defaultReply(int which, int code) {
        return which == 0 ? "{rk:[]}" : "{ls:[]}";
    }

    static boolean updateAvailable;
    static String latestVersion;

    /**
     * Stores one key of a parsed reply where the game keeps it: "url" the game server's
     * address, "rk" the ranking, "ls" the entry list, "c" the server records by their mode,
     * "ver" and "up" the newest version and whether it is newer than this one.
     */
    static void applyReply(String key, Object value) {
        if (key.equals("up")) {
            updateAvailable = ((Integer) value).intValue() == 1;
        } else if (key.equals("ver")) {
            latestVersion = (String) value;
        } else if (key.equals("url")) {
            serverUrl = (String) value;
        } else if (key.equals("rk")) {
            rankEntries = toEntries((Vector) value, 16);
        } else if (key.equals("ls")) {
            pagedEntries = toEntries((Vector) value, Integer.MAX_VALUE);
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

    /** List entries from reply records {n: name, s: score}, at most max of them. */
    static ListEntry[] toEntries(Vector records, int max) {
        ListEntry[] entries = new ListEntry[Math.min(max, records.size())];
        for (int i = 0; i < entries.length; i++) {
            Hashtable r = (Hashtable) records.elementAt(i);
            entries[i] = new ListEntry(String.valueOf(r.get("n")));
            entries[i].score = r.get("s") == null ? 0 : ((Integer) r.get("s")).intValue();
        }
        return entries;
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
        if (online && newPhase == 1) {
            // just logged in: a sync brings the ranking and what the server has to push
            startRequest(17, null, false);
        }
    }

    /** A message box with text; it closes by itself after delay frames unless delay is -1. */
    static void showDialog(String text, int kind, int delay, Widget owner) {
        showText(text);
        openScreen(154, kind).delay = delay;
    }

    // The game server: update check, login, action reports, server records

    /** Once at start: the host is asked about the update address, the server about the version. */
    static void checkUpdate() {
        tasks[8] = new VersionChecker("", "");
        ((VersionChecker) tasks[8]).start();
        startRequest(29, null, false);
    }

    /**
     * Logs in when the hub opens: the wait box shows while request 17 carries the party's
     * member ids (request 32 finds the server first when its address is not known yet).
     */
    static void login() {
        if (loggedIn || !networkEnabled) {
            return;
        }
        Member.list.removeAllElements();
        allMembers = new Member[partySize];
        for (int i = 0; i < partySize; i++) {
            allMembers[i] = new Member(String.valueOf(partyIds[i] + 1));
            allMembers[i].selected = true;
            Member.list.addElement(allMembers[i]);
        }
        requestObjects = partyIds;
        playerId = partyIds[0] + 1;
        startRequest(17, openScreen(119, -1), false);
    }

    /** Reports an action of the player; the listener must be a child (its parent closes on 2000). */
    static void reportAction(int code, String content, Widget listener) {
        actionCode = code;
        actionContent = content;
        actionLog.append(code).append(':').append(content).append(';');
        startRequest(30, listener, false);
    }

    // Screen support that the builders call

    /**
     * Binds a drag grid to a panel (0 the bag, 1 the warehouse, 2 the trigrams, 3 every item; a
     * negative one is the bag), listing all kinds. tab and options are not used: the panel alone
     * decides the list.
     */
    static void bindPanel(int tab, Widget grid, int panel, int... options) {
        if (grid.pageRows == 0) {
            grid.pageRows = 3;
        }
        if (grid.pageCols == 0) {
            grid.pageCols = 3;
        }
        if (grid.margins == null) {
            grid.setMargins(160, 381, 20, 90, 30);
        }
        grid.allocateData(1);
        grid.data[0] = -1;
        rebind(grid, Math.max(0, panel));
    }

    /** The builders name the tab they build; bindPanel's panel decides the list, so none is kept. */
    static void prepareTab(int tab) {
    }

    static void setTab(int tab) {
    }

    /** The classic menu starts on its first entry. */
    static void prepareMenu() {
        slotValues[2] = 0;
    }

    /** The mall lists its products again from the first page (a purchase changes them). */
    static void refreshList() {
        mallPage = 0;
    }

    /** The quests that the quest list shows. */
    static SkillNode buildNodeList() {
        return chain(new int[] {0, 1, 2, 3, 4}).next;
    }

    /**
     * Fills the ranking's data: data[0] the lead member's place (0 while unranked), then for each
     * of the (at most 16) entries its score as a share (0 to 100) of the best score.
     */
    static void applyData(int[] data) {
        int best = 1;
        for (int i = 0; i < rankEntries.length; i++) {
            best = Math.max(best, rankEntries[i].score);
        }
        data[0] = 0;
        for (int i = 0; i < rankEntries.length && i + 1 < data.length; i++) {
            data[i + 1] = Math.max(0, rankEntries[i].score) * 100 / best;
            if (data[0] == 0 && rankEntries[i].name.equals(String.valueOf(playerId))) {
                data[0] = i + 1;
            }
        }
    }

    /**
     * The place (1 = first) of member id in the ranking, whose entries are named by member id; a
     * member who is not listed comes after every entry.
     */
    static int rankOf(int id) {
        for (int i = 0; i < rankEntries.length; i++) {
            if (rankEntries[i].name.equals(String.valueOf(id))) {
                return i + 1;
            }
        }
        return rankEntries.length + 1;
    }

    /**
     * The formation kept with the progress: the member on each of the five positions, -1 for
     * none. A progress that has none puts the party on the first positions.
     */
    static int[] loadIds() {
        boolean set = false;
        for (int i = 0; i < 5; i++) {
            formation[i] = progressCounters[FORMATION + i] - 1;
            set |= formation[i] >= 0;
        }
        for (int i = 0; i < 5 && !set; i++) {
            formation[i] = i < partySize ? partyIds[i] : -1;
        }
        return formation.clone();
    }

    /** Keeps the formation positions with the progress. */
    static void commitIds() {
        for (int i = 0; i < 5; i++) {
            progressCounters[FORMATION + i] = formation[i] + 1;
        }
    }

    /** The sprite that shows the variant under the cursor of the avatar part slotRow. */
    static FrameRenderer createPreview() {
        FrameRenderer preview = new FrameRenderer(4, 5, slotTable[slotRow][0], sprites[0].sheet, false);
        preview.visible = true;
        return preview;
    }

    // The platform: session, daily check-in (48, 63) and announcements (168)

    static boolean announcementPending;

    /** Connects the platform session: the servers, the player, the check-in data, the clock. */
    static void startSession() {
        try {
            SgpSession.connectServer();
        } catch (Exception e) {
            fail(e);
        }
        SgpSession.loadPlayer();
        SgpSession.loadCheckinData();
        SgpSession.checkTimeSync(true);
    }

    /** Rebuilds a screen's first child (its hidden placeholder) as screen and opens it. */
    static void reopenChild(Widget parent, int screen, int variant) {
        Widget child = parent.children[0];
        child.releaseItems();
        child.runAction(screen, variant);
        child.openNow();
    }

    /** Rewards of a check-in day as text, for example "金币×200 回复药×2". */
    static String rewardText(Reward[] rewards) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; rewards != null && i < rewards.length; i++) {
            Reward reward = rewards[i];
            String name = reward.type == RewardType.MONEY ? textOf(5430) : reward.type == RewardType.TOKEN
                    ? textOf(5431) : reward.type == RewardType.ITEM ? itemNames[reward.index.intValue()]
                    : trigramNames[reward.index.intValue()];
            sb.append(i > 0 ? " " : "").append(name).append("×").append(reward.amount);
        }
        return sb.toString();
    }

    static Reward[] rewardsOf(int day) {
        return SgpSession.rewardTable == null ? null
                : (Reward[]) SgpSession.rewardTable.get(Integer.valueOf(day));
    }

    /** The first day on the calendar's page: eight days a page, the next day to check in on it. */
    static int firstCheckinDay() {
        return SgpSession.checkinCount / 8 * 8 + 1;
    }

    /**
     * The check-in calendar: each cell a day with its rewards, the days checked in dim, the day
     * to check in next lit while today is still open.
     */
    static void drawType48(Graphics g, Widget w) {
        drawScreen(g, w);
        g.setColor(textColor(w));
        drawText(g, textOf(5432) + " " + SgpSession.checkinCount + "/" + SgpSession.maxCheckinTimes,
                20, 70, 240, 20);
        int next = SgpSession.checkinCount + 1;
        if (SgpSession.rewardTable != null) {
            drawText(g, textOf(5433) + SgpSession.getRewardStatus(next, SgpSession.rewardTable),
                    20, 88, 240, 20);
        }
        for (int i = 0; i < w.itemTotal; i++) {
            Widget cell = w.items[i];
            if (cell.state != 3) {
                continue;
            }
            int day = firstCheckinDay() + cell.itemCount;
            int[] b = cell.bounds;
            g.setColor(day < next ? 0x404040 : day == next && !SgpSession.checkedInToday ? 0x4A6A9A : 0x283040);
            g.fillRect(b[0] + 2, b[1] + 2, b[2] - 4, b[3] - 4);
            g.setColor(0xFFFFFF);
            drawText(g, textOf(5434) + day + textOf(5435) + (day < next ? textOf(5436) : ""), b[0] + 8,
                    b[1] + 6, b[2] - 16, 20);
            drawText(g, rewardText(rewardsOf(day)), b[0] + 8, b[1] + 26, b[2] - 16, 20);
        }
    }

    /**
     * A tapped day: the next day opens the confirm 63 while today is open. A clock that differs
     * from the platform's by more than twelve minutes (clockInSync cleared) allows no check-in.
     */
    static void updateType48(Widget w) {
        if (w.pendingTarget < 0) {
            return;
        }
        int day = firstCheckinDay() + w.pendingTarget;
        if (!clockInSync) {
            reopenChild(w, 118, 5420);
        } else if (SgpSession.checkedInToday) {
            reopenChild(w, 118, 5416);
        } else if (day == SgpSession.checkinCount + 1 && SgpSession.player != null) {
            reopenChild(w, 63, day);
        }
    }

    /** The check-in confirm for the day in its variant. */
    static void drawType63(Graphics g, Widget w) {
        drawScreen(g, w);
        g.setColor(textColor(w));
        drawText(g, textOf(5434) + w.variant + textOf(5435), 160, 180, 240, 17);
        drawText(g, rewardText(rewardsOf(w.variant)), 40, 220, 240, 20);
    }

    /** Confirm checks in (CheckinTask makes this widget the result box 118); cancel closes. */
    static void updateType63(Widget w) {
        if (w.pendingTarget == 0) {
            SgpSession.checkin(w);
        } else if (w.pendingTarget == 1) {
            w.state = -1;
        }
    }

    /**
     * Uploads the progress as a cloud backup of the platform player: the whole progress under
     * KEY_ROLE, and the lead member's name, level and type to list it by.
     */
    static void uploadBackup() {
        try {
            FrameRenderer lead = actors[partyIds[0]];
            java.util.Properties backup = new java.util.Properties();
            backup.setProperty(SgpSession.KEY_ROLE, java.util.Base64.getEncoder().encodeToString(snapshot()));
            backup.setProperty(SgpSession.KEY_NAME, lead.playerName);
            backup.setProperty(SgpSession.KEY_LEVEL, String.valueOf(lead.stats[64]));
            backup.setProperty(SgpSession.KEY_TYPE, String.valueOf(lead.stats[71] - 1));
            java.io.StringWriter text = new java.io.StringWriter();
            backup.store(text, null);
            me.gall.sgp.sdk.entity.app.Save save = new me.gall.sgp.sdk.entity.app.Save();
            save.setContent(text.toString());
            SgpSession.sgpService.saveProgress(SgpSession.player, save);
            backups = null;
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Loads the progress of a cloud backup that loadSaveBackups listed, as a save is loaded. */
    static void restoreBackup(java.util.Properties backup) {
        loadGame(java.util.Base64.getDecoder().decode(backup.getProperty(SgpSession.KEY_ROLE)));
    }

    /** The cloud backups, by their date, that the load screen offers in its empty slots. */
    static java.util.ArrayList backups;

    /** The backup that save slot i offers: the k-th empty slot offers the k-th backup. */
    static java.util.Properties backupAt(int i) {
        if (backups == null) {
            try {
                backups = SgpSession.loadSaveBackups();
            } catch (Exception e) {
                backups = new java.util.ArrayList();
            }
        }
        for (int slot = i - 1; slot >= 0; slot--) {
            i -= slotSummary(slot) == null ? 0 : 1;
        }
        return i < backups.size() ? (java.util.Properties) backups.get(i) : null;
    }

    /**
     * Loads announcement index through the loading screen; opener's placeholder child becomes
     * the message box if the load fails, and the announcement screen 168 opens if it succeeds.
     */
    static void showAnnouncement(Widget opener, int index) {
        activeHandler = opener.children[0];
        announcementPending = true;
        SgpSession.loadAnnouncement(index, true);
    }

    /** After the announcement load: its screen, or the failure text where the task gave none. */
    static void announcementLoaded() {
        announcementPending = false;
        if (SgpSession.announcement != null) {
            openScreen(168, -1);
        } else if (activeHandler.screenId != 118) {
            activeHandler.runAction(118, 5422);
            activeHandler.openNow();
        }
    }

    /** The announcement: its title and text in the DetailPanel, which scrolls by dragging. */
    static void drawType168(Graphics g, Widget w) {
        drawScreen(g, w);
        int[] b = w.scroller.bounds;
        g.setColor(0x283040);
        g.fillRect(b[0] - 8, b[1] - 8, b[2] + 16, b[3] + 16);
        w.scroller.paint(g);
        w.scroller.paintScrollBar(g);
    }

    static void updateType168(Widget w) {
        w.scroller.update();
    }

    /** The panel goes with the screen, so a pooled widget keeps no stale scroller. */
    static void dismissType168(Widget w) {
        dismissed(w);
        w.scroller.release();
        w.scroller = null;
    }

    // Feature screens of the hub: the online hub and what it opens, the mall and its
    // item popups, the warehouse grids, quests, events and modes, friends and mail, the avatar
    // and the container pages. What they change is kept in the progress (the progressCounters places
    // below), what they only show lives in the screen's own data (stateOf).

    /** progressCounters places: warehouse count by item row, claimed quests, formation ids + 1. */
    static final int STORE = 16;
    static final int QUEST = 32;
    static final int FORMATION = 40;
    /** progressCounters places: avatar variant by part, choices + 1 of the option screens by kind. */
    static final int AVATAR = 45;
    static final int CHOICE = 50;

    /** The id of the item chosen on the opener, for table rows whose variant is -3. */
    static int chosenId = -1;
    static int mallTab;
    static int mallPage;
    /** The currency of the purchase under way: 0 money, 1 tokens. */
    static int payWith;
    static int chosenQuest;
    static int chosenRow;
    static int chosenTab;
    static int formationPos;
    static String[] questNames;
    static int[][] questTable;
    static String[] partNames;
    /** Mail as {tab, text}, newest first. */
    static Vector mails = new Vector();

    /** Quests, avatar parts and their sheet, the purse of a new game and the first mail. */
    static void loadFeatures() {
        Object[] quests = loadTable("quests");
        questNames = (String[]) quests[0];
        questTable = (int[][]) quests[1];
        Object[] parts = loadTable("avatar");
        partNames = (String[]) parts[0];
        slotTable = (int[][]) parts[1];
        int[] purse = ((int[][]) loadTable("start")[1])[0];
        resources[0] = purse[0];
        resources[1] = purse[1];
        Image sheet = Image.createImage(160, 140);
        Graphics g = sheet.getGraphics();
        for (int frame = 0; frame < 20; frame++) {
            g.setColor(0x305070 + frame % 4 * 0x302000 + frame / 4 * 0x000C18);
            g.fillRect(frame % 4 * 40, frame / 4 * 28, 40, 28);
            g.setColor(0xFFFFFF);
            g.drawRect(frame % 4 * 40 + 2, frame / 4 * 28 + 2, 35, 23);
        }
        sprites = new FrameRenderer[spriteIds.length];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new FrameRenderer(4, 5, slotTable[i][0], sheet, false);
        }
        int[] mark = new int[48 * 54];
        for (int i = 0; i < mark.length; i++) {
            int x = i % 48, y = i / 48;
            mark[i] = x < 3 || x > 44 || y < 3 || y > 50 ? 0xFFFFD040 : 0;
        }
        cursorSprite = new FrameRenderer(1, 1, 0, Image.createRGBImage(mark, 48, 54, true), false);
        for (int i = 0; textTable.get("mail" + i, null) != null; i++) {
            mails.addElement(new String[] {"0", textTable.get("mail" + i, "")});
        }
    }

    /** The screen's own small state (tab, page, ...), made on first use. */
    static int[] stateOf(Widget w) {
        if (w.data == null) {
            w.allocateData(4);
        }
        return w.data;
    }

    /** The page after moving delta pages, kept among the pages that count entries fill. */
    static int turnPage(int page, int delta, int count, int perPage) {
        return Math.max(0, Math.min(page + delta, (Math.max(1, count) + perPage - 1) / perPage - 1));
    }

    /** The frame and labelled items, then lines of text from x, y down. */
    static void drawPanel(Graphics g, Widget w, String[] lines, int x, int y, int width) {
        drawScreen(g, w);
        drawLines(g, lines, x, y, width, textColor(w));
    }

    static void drawLines(Graphics g, String[] lines, int x, int y, int width, int color) {
        g.setClip(0, 0, 320, 480);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                drawText(g, lines[i], x, y, width, 20);
                y += wrapText(font, lines[i], width);
            }
        }
    }

    /** The item of value v drawn as a button reading text; a dimmed one does nothing. */
    static void drawButton(Graphics g, Widget w, int v, String text, boolean enabled) {
        for (int i = 0; i < w.itemTotal; i++) {
            if (w.items[i].itemCount == v && w.items[i].state != 4) {
                drawItem(g, w, i, text, enabled);
            }
        }
    }

    /** The item at index i drawn as a button reading text. */
    static void drawItem(Graphics g, Widget w, int i, String text, boolean enabled) {
        int[] b = w.items[i].bounds;
        g.setClip(0, 0, 320, 480);
        g.setColor(enabled ? 0x2E5A3A : 0x3A3A3A);
        g.fillRect(b[0], b[1], b[2], b[3]);
        g.setColor(enabled ? 0xFFFFFF : 0x8A8A8A);
        drawText(g, text, b[0] + b[2] / 2, b[1] + (b[3] - font.getHeight()) / 2, b[2], 17);
    }

    /** Keeps the progress: now in its records, and as a whole when the screen closes. */
    static void keepProgress(Widget w) {
        w.needsRefresh = true;
        syncProgressPart(true, 1);
        syncProgressPart(true, 8);
    }

    static void addMail(int tab, String text) {
        mails.insertElementAt(new String[] {String.valueOf(tab), text}, 0);
        if (mails.size() > 20) {
            mails.setSize(20);
        }
    }

    // Panels and their drag grids

    static int countOf(int panel, int row) {
        return panel == 1 ? progressCounters[STORE + row] : panel == 2 ? trigramCounts[row] : itemCounts[row];
    }

    static void addCount(int panel, int row, int amount) {
        if (panel == 1) {
            progressCounters[STORE + row] += amount;
        } else if (panel == 2) {
            trigramCounts[row] += amount;
        } else {
            itemCounts[row] += amount;
        }
    }

    /** The rows a panel lists (the catalogue all items, the others what they hold) of one kind, or all kinds (-1). */
    static int[] entriesOf(int panel, int kind) {
        int rowCount = panel == 2 ? trigramTable.length : itemTable.length;
        int[] rows = new int[rowCount];
        int count = 0;
        for (int i = 0; i < rowCount; i++) {
            if ((panel == 3 || countOf(panel, i) > 0) && (panel == 2 || kind < 0 || itemTable[i][1] == kind)) {
                rows[count++] = i;
            }
        }
        int[] out = new int[count];
        System.arraycopy(rows, 0, out, 0, count);
        return out;
    }

    static String nameOf(int panel, int row) {
        return panel == 2 ? trigramNames[row] : itemNames[row];
    }

    /** The grid lists panel again (its counts changed): entry count, pages, cursor. */
    static void rebind(Widget grid, int panel) {
        grid.variant = panel;
        grid.itemCount = entriesOf(panel, grid.data[0]).length;
        int perPage = grid.pageCols * grid.pageRows;
        if (perPage > 0) {
            grid.pageCount = Math.max(1, (grid.itemCount + perPage - 1) / perPage);
            grid.pageIndex = Math.min(grid.pageIndex, grid.pageCount - 1);
        }
        if (grid.bounds[2] > 0 && slotValues[grid.slot] >= grid.itemCount) {
            slotValues[grid.slot] = Math.max(0, grid.itemCount - 1);
        }
    }

    /** The row of the entry tapped on the grid in the last frame, taken once; -1 for none. */
    static int gridTap(Widget grid) {
        if (grid.state != 7) {
            return -1;
        }
        grid.state = 0;
        int[] rows = entriesOf(grid.variant, grid.data[0]);
        int cell = slotValues[grid.slot];
        return cell >= 0 && cell < rows.length ? rows[cell] : -1;
    }

    /** The row under the grid's cursor, or -1. */
    static int gridRow(Widget grid) {
        int[] rows = entriesOf(grid.variant, grid.data[0]);
        int cell = slotValues[grid.slot];
        return cell >= 0 && cell < rows.length ? rows[cell] : -1;
    }

    /** The cells of the grid's page (name and count), its page handles and page number. */
    static void drawGrid(Graphics g, Widget grid) {
        int[] b = grid.bounds;
        if (b[2] == 0) {
            return;
        }
        int[] rows = entriesOf(grid.variant, grid.data[0]);
        g.setClip(0, 0, 320, 480);
        for (int row = 0; row < grid.pageCols; row++) {
            for (int column = 0; column < grid.pageRows; column++) {
                int cell = column + (row + grid.pageIndex * grid.pageCols) * grid.pageRows;
                int x = b[0] + column * b[2] - b[2] / 2;
                int y = b[1] + row * b[3] - b[3] / 2;
                g.setColor(cell < rows.length && cell == slotValues[grid.slot] ? 0x4A6A9A : 0x283040);
                g.fillRect(x + 1, y + 1, b[2] - 2, b[3] - 2);
                if (cell < rows.length) {
                    g.setColor(0xFFFFFF);
                    drawText(g, nameOf(grid.variant, rows[cell]), x + b[2] / 2, y + 4, b[2] - 4, 17);
                    drawText(g, "x" + countOf(grid.variant, rows[cell]), x + b[2] - 4, y + b[3] - 4 - font.getHeight(), b[2], 24);
                }
            }
        }
        int[] m = grid.margins;
        if (m != null && m[3] > 0 && grid.pageCount > 1) {
            g.setColor(0x283040);
            g.fillRect(m[0] - m[2] / 2 - m[3], m[1], m[3], m[4]);
            g.fillRect(m[0] + m[2] / 2, m[1], m[3], m[4]);
            g.setColor(0xFFFFFF);
            drawText(g, "<", m[0] - m[2] / 2 - m[3] / 2, m[1] + 6, m[3], 17);
            drawText(g, ">", m[0] + m[2] / 2 + m[3] / 2, m[1] + 6, m[3], 17);
            drawText(g, (grid.pageIndex + 1) + "/" + Math.max(1, grid.pageCount), m[0], m[1] + 6, 80, 17);
        }
    }

    /** 65, 70, 71, 98: their grids list their panels as they are now. */
    static void rebindAll(Widget w) {
        for (int i = 0; i < w.subWidgetCount; i++) {
            if (w.subWidgets[i].screenId == 58) {
                rebind(w.subWidgets[i], w.subWidgets[i].variant);
            }
        }
    }

    /** A grid screen: its frame, its grids, and lines of text. */
    static void drawGridScreen(Graphics g, Widget w, String[] lines) {
        drawScreen(g, w);
        for (int i = 0; i < w.subWidgetCount; i++) {
            drawGrid(g, w.subWidgets[i]);
        }
        drawLines(g, lines, 20, 432, 180, textColor(w));
    }

    /** A line naming the grid's entry under the cursor and its count. */
    static String cursorLine(Widget grid) {
        int row = gridRow(grid);
        return row < 0 ? textOf(4001) : nameOf(grid.variant, row) + " x" + countOf(grid.variant, row);
    }

    // The mall (78), its buy popup (112) and quantity (131)

    /** The items of a kind that the mall sells (those with a price). */
    static int[] productsOf(int kind) {
        int[] rows = entriesOf(3, kind);
        int count = 0;
        for (int i = 0; i < rows.length; i++) {
            if (itemTable[rows[i]][30] > 0) {
                rows[count++] = rows[i];
            }
        }
        int[] out = new int[count];
        System.arraycopy(rows, 0, out, 0, count);
        return out;
    }

    /** The price of one item in the currency: column 30 in money, column 31 in tokens. */
    static int priceOf(int row, int currency) {
        return itemTable[row][30 + currency];
    }

    static String purseLine() {
        return textOf(4002) + resources[0] + "   " + textOf(4003) + resources[1];
    }

    static String itemLine(int row) {
        return itemNames[row] + "  " + textOf(4010 + itemTable[row][1]) + "  " + textOf(4004) + itemTable[row][5];
    }

    /** Buys count of the item: spends the price in the currency and adds them to the bag. */
    static boolean buy(int row, int count, int currency, Widget w) {
        int cost = priceOf(row, currency) * count;
        if (cost <= 0 || cost > resources[currency]) {
            return false;
        }
        resources[currency] -= cost;
        grantItem(row, count);
        addMail(1, textOf(4005) + itemNames[row] + " x" + count);
        keepProgress(w);
        return true;
    }

    static void drawMall(Graphics g, Widget w) {
        int[] rows = productsOf(mallTab);
        drawPanel(g, w, new String[] {purseLine()}, 20, 40, 280);
        drawLines(g, new String[] {rows.length == 0 ? textOf(4006) : null}, 90, 180, 200, textColor(w));
        drawLines(g, new String[] {(mallPage + 1) + "/" + Math.max(1, (rows.length + 3) / 4)}, 145, 355, 50, textColor(w));
        drawButton(g, w, mallTab, textOf(4010 + mallTab), true);
        for (int i = 0; i < 4; i++) {
            int at = mallPage * 4 + i;
            if (at < rows.length) {
                int row = rows[at];
                int[] b = w.items[6 + i].bounds;
                drawButton(g, w, 5 + i, "", true);
                drawLines(g, new String[] {itemNames[row], textOf(4002) + priceOf(row, 0) + (priceOf(row, 1) > 0
                        ? " / " + textOf(4003) + priceOf(row, 1) : ""), textOf(4007) + itemCounts[row]}, b[0] + 8, b[1] + 12, b[2] - 12, 0xFFE080);
            }
        }
    }

    static void updateMall(Widget w) {
        int v = w.pendingTarget;
        int[] rows = productsOf(mallTab);
        if (v >= 0 && v <= 4) {
            mallTab = v;
            mallPage = 0;
        } else if (v == 9 || v == 10) {
            mallPage = turnPage(mallPage, v == 9 ? -1 : 1, rows.length, 4);
        } else if (v >= 5 && v <= 8) {
            if (mallPage * 4 + v - 5 < rows.length) {
                chosenId = itemTable[rows[mallPage * 4 + v - 5]][33];
                navigate(w);
            }
        } else {
            navigate(w);
        }
    }

    static void drawBuy(Graphics g, Widget w) {
        int row = findRow(w.variant, itemTable, 33);
        int count = Math.max(1, stateOf(w)[0]);
        drawPanel(g, w, new String[] {itemLine(row), textOf(4007) + itemCounts[row], purseLine(),
                itemTable[row][29] > 1 ? textOf(4008) + count : null}, 70, 170, 200);
        drawButton(g, w, 0, textOf(4002) + priceOf(row, 0), true);
        drawButton(g, w, 1, textOf(4003) + priceOf(row, 1), priceOf(row, 1) > 0);
    }

    /** The buy popup: +/- the quantity, then a currency opens the quantity screen with it. */
    static void updateBuy(Widget w) {
        int row = findRow(w.variant, itemTable, 33);
        int[] s = stateOf(w);
        int count = Math.max(1, s[0]);
        if (w.pendingTarget == 2 || w.pendingTarget == 3) {
            s[0] = Math.max(1, Math.min(itemTable[row][29], count + (w.pendingTarget == 2 ? -1 : 1)));
        } else if (w.pendingTarget == 0 || w.pendingTarget == 1 && priceOf(row, 1) > 0) {
            payWith = w.pendingTarget;
            chosenId = w.variant;
            if (navigate(w)) {
                inputText = String.valueOf(count);
            }
        }
        if (takeChoice(131) == 2) {
            w.state = -1;
        }
    }

    static void drawQuantity(Graphics g, Widget w) {
        int row = findRow(chosenId, itemTable, 33);
        int count = Integer.parseInt(inputText);
        drawPanel(g, w, new String[] {itemNames[row], textOf(4008) + count, textOf(4018 + payWith)
                + priceOf(row, payWith) * count, purseLine(), stateOf(w)[0] > 0 ? textOf(4020) : null}, 70, 150, 200);
    }

    /** Quantity: - and + within the item's limit, OK asks 103, whose OK buys. */
    static void updateQuantity(Widget w) {
        int row = findRow(chosenId, itemTable, 33);
        int count = Integer.parseInt(inputText);
        if (w.pendingTarget == 0 || w.pendingTarget == 1) {
            count = Math.max(1, Math.min(Math.max(1, itemTable[row][29]), count + (w.pendingTarget == 0 ? 1 : -1)));
            inputText = String.valueOf(count);
            stateOf(w)[0] = 0;
        } else if (w.pendingTarget == 2) {
            stateOf(w)[0] = priceOf(row, payWith) * count > resources[payWith] ? 1 : 0;
            if (stateOf(w)[0] == 0) {
                navigate(w);
            }
        }
        if (takeChoice(103) == 0) {
            if (buy(row, count, payWith, w)) {
                w.pendingTarget = 2;
                w.state = -1;
            } else {
                stateOf(w)[0] = 1;
            }
        }
    }

    // The catalogue (74), item detail (113), its member choice (75) and number entry (134)

    /** The catalogue's grid, bound to every item the first time it is asked for. */
    static Widget catalogueGrid(Widget w) {
        Widget grid = w.subWidgets[0];
        if (grid.data == null) {
            bindPanel(-1, grid, 3);
            grid.data[0] = 0;
            rebind(grid, 3);
        }
        return grid;
    }

    static void drawCatalogue(Graphics g, Widget w) {
        Widget grid = catalogueGrid(w);
        drawGridScreen(g, w, new String[] {cursorLine(grid)});
        drawButton(g, w, 8, textOf(grid.variant == 0 ? 4022 : 4021), true);
        drawButton(g, w, 5, "1", true);
    }

    /** Catalogue: tabs are item kinds, v8 all/owned, v5 back to page 1; a cell opens 113. */
    static void updateCatalogue(Widget w) {
        Widget grid = catalogueGrid(w);
        int v = w.pendingTarget;
        if (v >= 0 && v <= 4) {
            grid.data[0] = v;
            grid.pageIndex = 0;
        } else if (v == 8) {
            grid.variant = 3 - grid.variant;
        } else if (v == 5) {
            grid.pageIndex = 0;
        }
        rebind(grid, grid.variant);
        int row = gridTap(grid);
        if (row >= 0) {
            chosenId = itemTable[row][33];
            w.pendingTarget = 58;
            navigate(w);
        }
    }

    static void drawItemDetail(Graphics g, Widget w) {
        int row = findRow(w.variant, itemTable, 33);
        drawPanel(g, w, new String[] {itemLine(row), textOf(4002) + itemTable[row][30], textOf(4007)
                + itemCounts[row], textOf(4100 + row)}, 60, 140, 200);
        for (int i = 0; i < 3; i++) {
            drawButton(g, w, i, textOf(4030 + i), w.data[i] == 1 && itemCounts[row] > 0);
        }
    }

    /** Item detail: its enabled buttons open 75 (use/equip on a member), 156 (sell), 134 (drop). */
    static void updateItemDetail(Widget w) {
        int row = findRow(w.variant, itemTable, 33);
        int v = w.pendingTarget;
        if (v >= 0 && v <= 2 && w.data[v] == 1 && itemCounts[row] > 0) {
            navigate(w);
        }
        int member = takeChoice(75);
        if (member >= 0 && member < partySize && itemCounts[row] > 0) {
            useItem(row, partyIds[member]);
            keepProgress(w);
        }
        int sell = takeChoice(156);
        if (sell >= 0 && sell <= 2 && itemCounts[row] > 0) {
            int sold = sell == 0 ? 1 : sell == 1 ? (itemCounts[row] + 1) / 2 : itemCounts[row];
            itemCounts[row] -= sold;
            resources[0] += sold * itemTable[row][30] / 2;
            keepProgress(w);
        }
    }

    /** A consumable restores the stat of its column 2 on the member; a weapon, armour or accessory is equipped (equip). */
    static void useItem(int row, int actor) {
        int kind = itemTable[row][1];
        if (kind == 0) {
            useItem(row, actor, new int[6]);
        } else if (kind <= 3) {
            equip(actors[actor], kind - 1, row);
        }
    }

    static void drawMembers(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4033)}, 60, 150, 200);
        for (int i = 0; i < 3; i++) {
            FrameRenderer actor = i < partySize ? actors[partyIds[i]] : null;
            drawButton(g, w, i, actor == null ? "-" : actor.playerName + " " + actor.stats[0], actor != null);
        }
    }

    /** The number entry on 113: the field adds one (past what is held it starts at 1), v1 takes all, v0 drops them. */
    static void drawNumber(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4034)}, 30, 190, 260);
        drawButton(g, w, 2, inputBuffer.toString(), true);
    }

    static void updateNumber(Widget w) {
        int row = findRow(w.parent.variant, itemTable, 33);
        int held = Math.max(1, itemCounts[row]);
        int count = Math.min(Integer.parseInt(inputBuffer.toString()), held);
        if (w.pendingTarget == 2) {
            count = count % held + 1;
        } else if (w.pendingTarget == 1) {
            count = held;
        } else if (w.pendingTarget == 0) {
            itemCounts[row] -= Math.min(count, itemCounts[row]);
            keepProgress(w.parent);
            w.state = -1;
        }
        inputBuffer = new StringBuffer(formatCount(count));
    }


    // The warehouse (65), transfer (70), storage (71) and picker (98)

    static void drawWarehouse(Graphics g, Widget w) {
        drawGridScreen(g, w, new String[] {cursorLine(w.subWidgets[0]), textOf(4040) + w.subWidgets[1].itemCount});
    }

    static void updateWarehouse(Widget w) {
        rebindAll(w);
        gridTap(w.subWidgets[0]);
        navigate(w);
    }

    static void drawTransfer(Graphics g, Widget w) {
        drawGridScreen(g, w, new String[] {textOf(4041)});
        drawLines(g, new String[] {textOf(4042)}, 20, 28, 280, textColor(w));
        drawLines(g, new String[] {textOf(4043)}, 20, 166, 280, textColor(w));
    }

    /** Transfer: a tap on an entry of either list moves one of it to the other list. */
    static void updateTransfer(Widget w) {
        for (int i = 0; i < 2; i++) {
            Widget grid = w.subWidgets[i];
            int row = gridTap(grid);
            if (row >= 0) {
                addCount(grid.variant, row, -1);
                addCount(w.subWidgets[1 - i].variant, row, 1);
                keepProgress(w);
            }
        }
        rebindAll(w);
    }

    static void drawStorage(Graphics g, Widget w) {
        Widget grid = w.subWidgets[0];
        drawGridScreen(g, w, new String[] {cursorLine(grid)});
        drawButton(g, w, grid.variant == panelIds[8] ? 1 : 0, textOf(grid.variant == panelIds[8] ? 4045 : 4044), true);
    }

    /** Storage: tab v0 shows panelIds[7] (the warehouse), v1 panelIds[8] (the trigrams). */
    static void updateStorage(Widget w) {
        Widget grid = w.subWidgets[0];
        if (w.pendingTarget == 0 || w.pendingTarget == 1) {
            grid.pageIndex = 0;
            grid.variant = panelIds[7 + w.pendingTarget];
        }
        rebindAll(w);
        gridTap(grid);
    }

    static void drawPicker(Graphics g, Widget w) {
        int row = gridRow(w.subWidgets[0]);
        drawGridScreen(g, w, new String[] {cursorLine(w.subWidgets[0]), row < 0 ? null : textOf(4046) + itemTable[row][30] / 2,
                purseLine()});
        drawButton(g, w, 0, textOf(4047), row >= 0 && itemTable[row][30] > 0);
    }

    /** The sell picker: the OK sells one of the bag entry under the cursor for half its price. */
    static void updatePicker(Widget w) {
        Widget grid = w.subWidgets[0];
        rebindAll(w);
        gridTap(grid);
        int row = gridRow(grid);
        if (w.pendingTarget == 0 && row >= 0 && itemTable[row][30] > 0) {
            --itemCounts[row];
            resources[0] += itemTable[row][30] / 2;
            keepProgress(w);
            rebindAll(w);
        }
    }

    // Quests (67), offers (150), the quest list (69), carousel (130), two sections (107)

    static int questProgress(int q) {
        switch (questTable[q][1]) {
        case 0: return resources[0];
        case 1: return actors[partyIds[0]].stats[64];
        case 4: return resources[1];
        default:
            int sum = 0;
            for (int i = 0; i < itemTable.length; i++) {
                sum += countOf(questTable[q][1] == 2 ? 0 : 1, i);
            }
            return sum;
        }
    }

    /** The quests of a tab (-1: all). */
    static int[] questsOf(int tab) {
        int[] out = new int[questTable.length];
        int count = 0;
        for (int i = 0; i < questTable.length; i++) {
            if (tab < 0 || questTable[i][0] == tab) {
                out[count++] = i;
            }
        }
        int[] rows = new int[count];
        System.arraycopy(out, 0, rows, 0, count);
        return rows;
    }

    static String questLine(int q) {
        int progress = questProgress(q);
        return questNames[q] + "  " + Math.min(progress, questTable[q][2]) + "/" + questTable[q][2] + "  "
                + textOf(progressCounters[QUEST + q] > 0 ? 4050 : progress >= questTable[q][2] ? 4051 : 4052);
    }

    static void drawQuests(Graphics g, Widget w) {
        int[] quests = questsOf(stateOf(w)[0]);
        drawScreen(g, w);
        for (int i = 0; i < 3 && i < quests.length; i++) {
            drawLines(g, new String[] {questLine(quests[i])}, 16, 132 + i * 83, 190, textColor(w));
        }
        drawLines(g, new String[] {textOf(4053) + textOf(4060 + progressCounters[CHOICE + 1])}, 16, 345, 280, textColor(w));
    }

    /** Quests: tabs v0/v1; a row's button opens its offers 150; a title from 130 is kept. */
    static void updateQuests(Widget w) {
        int[] quests = questsOf(stateOf(w)[0]);
        int v = w.pendingTarget;
        if (v == 0 || v == 1) {
            stateOf(w)[0] = v;
        } else if (v >= 2 && v <= 4) {
            if (v - 2 < quests.length) {
                chosenQuest = quests[v - 2];
                navigate(w);
            }
        } else {
            navigate(w);
        }
        int title = takeChoice(130);
        if (title >= 0) {
            progressCounters[CHOICE + 1] = title + 1;
            keepProgress(w);
        }
    }

    static void drawOffers(Graphics g, Widget w) {
        int q = chosenQuest;
        drawPanel(g, w, new String[] {questLine(q), stateOf(w)[0] > 0 ? textOf(4054) : null}, 30, 90, 240);
        for (int i = 0; i < 3; i++) {
            drawLines(g, new String[] {itemNames[findRow(questTable[q][3 + i], itemTable, 33)]}, 40, 157 + i * 91, 180, textColor(w));
        }
    }

    /** Offers: a row claims that reward of a finished quest into the warehouse, then 93 shows it. */
    static void updateOffers(Widget w) {
        int q = chosenQuest;
        int v = w.pendingTarget;
        if (v >= 0 && v <= 2) {
            if (progressCounters[QUEST + q] == 0 && questProgress(q) >= questTable[q][2]) {
                int row = findRow(questTable[q][3 + v], itemTable, 33);
                addCount(1, row, 1);
                noteGrant(itemNames[row], 1);
                progressCounters[QUEST + q] = 1;
                showText(textOf(4055) + itemNames[row]);
                addMail(2, textOf(4055) + itemNames[row]);
                keepProgress(w);
                navigate(w);
            } else {
                stateOf(w)[0] = 1;
            }
        } else {
            navigate(w);
        }
    }

    static void drawQuestList(Graphics g, Widget w) {
        int[] quests = questsOf(-1);
        int page = stateOf(w)[0];
        drawScreen(g, w);
        for (int i = 0; i < 4 && page * 4 + i < quests.length; i++) {
            int q = quests[page * 4 + i];
            drawLines(g, new String[] {(progressCounters[CHOICE + 4] == q + 1 ? "* " : "") + questLine(q)}, 16, 130 + i * 67, 185, textColor(w));
        }
        drawLines(g, new String[] {(page + 1) + "/" + ((quests.length + 3) / 4), textOf(4056)
                + textOf(121000 + progressCounters[CHOICE + 3] - 1)}, 16, 80, 280, textColor(w));
    }

    /** The quest list, 4 a page: v0/v1 page; a row's options (116/117) mark or unmark it; 121's choice is kept. */
    static void updateQuestList(Widget w) {
        int[] s = stateOf(w);
        int v = w.pendingTarget;
        if (v == 0 || v == 1) {
            s[0] = turnPage(s[0], v == 0 ? -1 : 1, questsOf(-1).length, 4);
        } else if (v >= 2 && v <= 5) {
            if (s[0] * 4 + v - 2 < questsOf(-1).length) {
                chosenRow = s[0] * 4 + v - 2;
                navigate(w);
            }
        } else if (navigate(w) && screens[screenCount - 1].screenId == 120) {
            // 120's builder opened its child 121, which 120's own opening undid: forward to it again
            Widget list = screens[screenCount - 1];
            list.setActiveChild(list.indexOfScreen(121));
        }
        for (int dialog = 116; dialog <= 117; dialog++) {
            int choice = takeChoice(dialog);
            if (choice == 0 || choice == 1) {
                progressCounters[CHOICE + 4] = choice == 0 ? questsOf(-1)[chosenRow] + 1 : 0;
            }
        }
        int effect = takeChoice(121);
        if (effect >= 0) {
            progressCounters[CHOICE + 3] = effect + 1;
            keepProgress(w);
        }
    }

    static void drawEffects(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4057)}, 40, 110, 240);
        w.effect.paint(g);
        drawItem(g, w, 0, textOf(3002), true);
        int selected = w.effect.getSelectedIndex();
        drawLines(g, new String[] {selected < 0 ? null : textOf(121000 + selected)}, 40, 360, 240, 0xFFE080);
    }

    /** The effect list: a tapped row is selected; OK reports it to 69 and closes 121 and 120. */
    static void updateEffects(Widget w) {
        int selected = w.effect.getSelectedIndex();
        if (w.pendingTarget == 0 && selected >= 0) {
            w.pendingTarget = selected;
            w.state = -1;
        }
    }

    static void dismissEffects(Widget w) {
        dismissed(w);
        if (w.parent != null) {
            w.parent.state = -1;
        }
    }

    static void drawCarousel(Graphics g, Widget w) {
        int at = Math.max(0, slotValues[w.slot]);
        drawPanel(g, w, new String[] {textOf(4058)}, 40, 120, 240);
        drawItem(g, w, 0, textOf(4061 + at) + "  " + (at + 1) + "/4", true);
        drawItem(g, w, 1, "<", true);
        drawItem(g, w, 2, ">", true);
    }

    static void drawSections(Graphics g, Widget w) {
        int section = stateOf(w)[0];
        drawPanel(g, w, new String[] {textOf(4070 + section)}, 20, 120, 280);
        drawButton(g, w, section, textOf(4072 + section), true);
    }

    /** Two sections v0/v1; v2 asks 151 and its yes clears the claimed quests; v3 opens 152, whose action shows section 1. */
    static void updateSections(Widget w) {
        if (takeChoice(152) == 1) {
            stateOf(w)[0] = 1;
        }
        if (w.pendingTarget == 0 || w.pendingTarget == 1) {
            stateOf(w)[0] = w.pendingTarget;
        } else {
            navigate(w);
        }
        if (takeChoice(151) == 0) {
            for (int q = 0; q < questTable.length; q++) {
                progressCounters[QUEST + q] = 0;
            }
            keepProgress(w);
        }
    }

    // Events (128, 167, 49), modes (132, 133), formation (104), wheel (88), finish (123), banner (126)

    /** A menu screen: its frame, its labelled entries and a description; entries open through the table. */
    static void drawMenu(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4200 + w.screenId)}, 24, 40, 230);
    }

    static void drawModes(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4332), w.itemTotal > 4 ? textOf(4181) : textOf(4180),
                textOf(4182) + textOf(4183 + progressCounters[CHOICE])}, 24, 40, 230);
    }

    /** Modes: each cell opens its mode; the option taken on 133 is kept. */
    static void updateModes(Widget w) {
        navigate(w);
        int option = takeChoice(133);
        if (option >= 0) {
            progressCounters[CHOICE] = option + 1;
            keepProgress(w);
        }
    }

    static void drawFormation(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4080)}, 24, 40, 280);
        for (int i = 0; i < 5; i++) {
            drawButton(g, w, 4 + i, w.data[i] < 0 ? textOf(4081) : actors[w.data[i]].playerName, true);
            if (i == formationPos) {
                int[] b = w.items[4 + i].bounds;
                g.setColor(0xFFD040);
                g.drawRect(b[0], b[1], b[2] - 1, b[3] - 1);
            }
        }
    }

    /** Formation: a cell picks a position, v1/v2 step its member (each member once), v3 clears it, v0 keeps it with the progress. */
    static void updateFormation(Widget w) {
        int v = w.pendingTarget;
        if (v >= 4 && v <= 8) {
            formationPos = v - 4;
        } else if (v == 1 || v == 2) {
            int id = w.data[formationPos];
            for (int tries = 0; tries <= partySize; tries++) {
                id = (id + (v == 2 ? 2 : partySize + 1)) % (partySize + 1) - 1;
                boolean used = false;
                for (int i = 0; i < 5; i++) {
                    used |= id >= 0 && i != formationPos && w.data[i] == id;
                }
                if (!used) {
                    break;
                }
            }
            w.data[formationPos] = id;
        } else if (v == 3) {
            w.data[formationPos] = -1;
        } else if (v == 0) {
            System.arraycopy(w.data, 0, formation, 0, 5);
            commitIds();
            keepProgress(w);
            w.state = -1;
        }
    }

    static void drawWheel(Graphics g, Widget w) {
        int pick = progressCounters[CHOICE + 2] - 1;
        drawPanel(g, w, new String[] {textOf(4090), purseLine(), stateOf(w)[0] > 0 ? textOf(4020) : null}, 24, 40, 200);
        for (int i = 0; i < 5; i++) {
            drawButton(g, w, i, (i == pick ? "*" : "") + textOf(4091 + i), true);
        }
    }

    /** The wheel: a point picks an element; the confirm spends 5 tokens for its trigram and shows 94. */
    static void updateWheel(Widget w) {
        int v = w.pendingTarget;
        int pick = progressCounters[CHOICE + 2] - 1;
        if (v >= 0 && v <= 4) {
            progressCounters[CHOICE + 2] = v + 1;
        } else if (v == 5 && pick >= 0) {
            stateOf(w)[0] = resources[1] < 5 ? 1 : 0;
            if (resources[1] >= 5) {
                resources[1] -= 5;
                grantTrigram(Integer.valueOf(pick));
                showText(textOf(4055) + trigramNames[pick]);
                keepProgress(w);
                navigate(w);
            }
        }
    }

    static void drawFinish(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4120 + Math.min(phase, 2)), phase == 2 && ready ? textOf(4123) : null}, 40, 150, 240);
    }

    /** Finish/result: OK takes the mode one phase on; the last phase is ready and pays 100. */
    static void updateFinish(Widget w) {
        if (w.pendingTarget == 0) {
            phase = Math.min(phase + 1, 2);
            if (phase == 2 && !ready) {
                ready = true;
                resources[0] += 100;
                keepProgress(w);
            }
            w.state = -1;
        }
    }

    // Friends (89), mail (90), its info (91) and summary (92)

    /** Friends on tab 0 (ListEntry.all), server members on tab 1 (allMembers, * when picked). */
    static String[] friendsOf(int tab) {
        String[] out = new String[tab == 0 ? ListEntry.all.size() : allMembers.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = tab == 0 ? ((ListEntry) ListEntry.all.elementAt(i)).name
                    : (allMembers[i].selected ? "* " : "") + allMembers[i].id;
        }
        return out;
    }

    static void drawFriends(Graphics g, Widget w) {
        int[] s = stateOf(w);
        String[] rows = friendsOf(s[0]);
        drawPanel(g, w, new String[] {rows.length == 0 ? textOf(4140) : (s[1] + 1) + "/" + (rows.length + 2) / 3}, 24, 130, 200);
        for (int i = 0; i < 3 && s[1] * 3 + i < rows.length; i++) {
            drawLines(g, new String[] {rows[s[1] * 3 + i]}, 24, new int[] {192, 277, 364}[i], 220, textColor(w));
        }
    }

    /** Friends: tabs v0/v1, v7 opens the search 140; v2/v3 page; a row opens 76 (whose delete takes the friend out; 77 on tab 1, whose option 0/1 picks/unpicks). */
    static void updateFriends(Widget w) {
        int[] s = stateOf(w);
        int v = w.pendingTarget;
        int count = friendsOf(s[0]).length;
        if (v == 0 || v == 1) {
            s[0] = v;
            s[1] = 0;
        } else if (v == 2 || v == 3) {
            s[1] = turnPage(s[1], v == 2 ? -1 : 1, count, 3);
        } else if (v >= 4 && v <= 6) {
            if (s[1] * 3 + v - 4 < count) {
                chosenRow = s[1] * 3 + v - 4;
                w.pendingTarget += s[0] * 4;
                navigate(w);
            }
        } else {
            navigate(w);
        }
        int choice = takeChoice(77);
        if ((choice == 0 || choice == 1) && chosenRow < allMembers.length) {
            allMembers[chosenRow].selected = choice == 0;
        }
        if (takeChoice(76) == 1 && chosenRow < ListEntry.all.size()) {
            ListEntry.all.removeElementAt(chosenRow);
        }
    }

    /** The mail of a tab. */
    static String[] mailOf(int tab) {
        Vector out = new Vector();
        for (int i = 0; i < mails.size(); i++) {
            String[] mail = (String[]) mails.elementAt(i);
            if (Integer.parseInt(mail[0]) == tab) {
                out.addElement(mail[1]);
            }
        }
        String[] rows = new String[out.size()];
        out.copyInto(rows);
        return rows;
    }

    static void drawMail(Graphics g, Widget w) {
        int[] s = stateOf(w);
        String[] rows = mailOf(s[0]);
        drawPanel(g, w, new String[] {rows.length == 0 ? textOf(4141) : (s[1] + 1) + "/" + (rows.length + 3) / 4}, 24, 130, 120);
        drawRows(g, rows, s[1] * 4, 4, s[2], 10, 200, 300, 46);
    }

    /** Mail: tabs v0..v3, v16/v17 page by 4, a row is picked by a tap, v15 reads it on 91. */
    static void updateMail(Widget w) {
        int[] s = stateOf(w);
        int v = w.pendingTarget;
        int count = mailOf(s[0]).length;
        if (v >= 0 && v <= 3) {
            s[0] = v;
            s[1] = 0;
            s[2] = 0;
        } else if (v == 16 || v == 17) {
            s[1] = turnPage(s[1], v == 16 ? -1 : 1, count, 4);
            s[2] = s[1] * 4;
        } else if (v == 15 && s[2] < count) {
            chosenRow = s[2];
            chosenTab = s[0];
            navigate(w);
        }
        for (int i = 0; i < 4 && s[1] * 4 + i < count; i++) {
            if (consume(inRect(10, 200 + i * 46, 300, 44))) {
                s[2] = s[1] * 4 + i;
            }
        }
    }

    static void drawMailInfo(Graphics g, Widget w) {
        String[] rows = mailOf(chosenTab);
        drawPanel(g, w, new String[] {chosenRow < rows.length ? rows[chosenRow] : ""}, 24, 150, 270);
    }

    /** The mail read: each tab opens its message (153 and 154 show the mail); when the message closes, the summary 92 follows. */
    static void updateMailInfo(Widget w) {
        if (navigate(w) && w.pendingTarget <= 1) {
            showText(mailOf(chosenTab)[chosenRow]);
        }
        for (int dialog = 153; dialog <= 163; dialog++) {
            if ((dialog <= 155 || dialog == 163) && takeChoice(dialog) != -2) {
                w.pendingTarget = 4;
                navigate(w);
            }
        }
    }

    static void drawSummary(Graphics g, Widget w) {
        int bag = 0, store = 0;
        for (int i = 0; i < itemTable.length; i++) {
            bag += countOf(0, i);
            store += countOf(1, i);
        }
        String[] rows = {textOf(4002) + resources[0], textOf(4003) + resources[1], textOf(4040) + bag,
                textOf(4142) + store, textOf(4143) + actors[partyIds[0]].stats[64]};
        drawScreen(g, w);
        drawRows(g, rows, 0, 5, slotValues[w.slot], 20, 150, 280, 44);
    }

    // Avatar (109) and its preview (122)

    /** The frame of the avatar part's chosen variant. */
    static int partFrame(int part) {
        return slotTable[part][Math.max(0, progressCounters[AVATAR + part])];
    }

    static void drawAvatar(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4150) + partNames[w.data[1]]}, 20, 60, 280);
        for (int i = 0; i < 5; i++) {
            sprites[spriteIds[i]].visible = true;
            sprites[spriteIds[i]].setFrame(partFrame(i));
            sprites[spriteIds[i]].drawTile(g, partFrame(i), avatarBounds[0] + 5, avatarBounds[1] + i * 28, 0);
            drawButton(g, w, 3 + i, partNames[i], true);
        }
        sprites[spriteIds[w.data[1]]].draw(g, 0, 0);
        cursorSprite.draw(g, 0, 0);
    }

    /** Avatar: a bar cell picks the part (cursor follows), the arrows preview its variants on 122, whose pick is kept. */
    static void updateAvatar(Widget w) {
        int v = w.pendingTarget;
        if (v >= 3 && v <= 7) {
            w.data[1] = v - 3;
            cursorSprite.setPosition(w.data[1] * 65 + 24, 374);
            for (int i = 0; i < 5; i++) {
                sprites[spriteIds[i]].setPosition(255, 310);
            }
        } else if (v == 1 || v == 2) {
            slotRow = w.data[1];
            navigate(w);
        }
        int pick = takeChoice(122);
        if (pick >= 0) {
            progressCounters[AVATAR + w.data[1]] = pick;
            keepProgress(w);
        }
    }

    static void drawPreview(Graphics g, Widget w) {
        int at = Math.max(0, Math.min(slotValues[w.slot], w.itemCount - 1));
        previewSprite.setFrame(slotTable[slotRow][at]);
        drawPanel(g, w, new String[] {partNames[slotRow] + "  " + (at + 1) + "/" + w.itemCount}, 90, 120, 200);
        previewSprite.draw(g, 0, 0);
        drawItem(g, w, 0, "<", true);
        drawItem(g, w, 1, ">", true);
        drawItem(g, w, 2, textOf(4151), true);
    }

    // The container (73) and its pages (157, 158), forms (99, 138), entries (159), pagers (86, 87)

    /** Page 157 of the container: its entries open through the table; it keeps the slot of 110 and the count of 101, and 97's OK turns to page 158. */
    static void updatePage(Widget w) {
        navigate(w);
        int[] s = stateOf(w);
        int slot = takeChoice(110);
        int count = takeChoice(101);
        s[0] = slot >= 0 ? slot + 1 : s[0];
        s[1] = count > 0 ? count : s[1];
        if (takeChoice(97) == 1) {
            w.parent.selectSubWidget(1);
        }
    }

    /** A page of 73: labelled entries and its description over the container's frame, and what 157 keeps. */
    static void drawPage(Graphics g, Widget w) {
        drawLabels(g, w);
        int[] s = stateOf(w);
        drawLines(g, new String[] {textOf(4200 + w.screenId), textTable.get("110." + (s[0] - 1), null),
                s[1] > 0 ? textOf(4160) + s[1] : null}, 24, 100, 190, 0xFFFFFF);
    }

    static void drawArrowForm(Graphics g, Widget w) {
        int[] s = stateOf(w);
        int rate = w.screenId == 99 ? 100 : 80;
        drawPanel(g, w, new String[] {textOf(4200 + w.screenId), purseLine(), textOf(4160) + Math.max(1, s[0]),
                textOf(w.screenId == 99 ? 4161 : 4162) + Math.max(1, s[0]) * rate, s[1] > 0 ? textOf(4020) : null}, 24, 90, 270);
    }

    /** Exchange forms: 99 buys tokens for 100 money each, 138 sells them for 80; < > step 1, up/down 10, v1 the most, v0 exchanges. */
    static void updateArrowForm(Widget w) {
        int[] s = stateOf(w);
        boolean buying = w.screenId == 99;
        int most = Math.max(1, buying ? resources[0] / 100 : resources[1]);
        int amount = Math.max(1, s[0]);
        int v = w.pendingTarget;
        if (v >= 2 && v <= 5) {
            amount += new int[] {1, -1, -10, 10}[v - 2];
        } else if (v == 1) {
            amount = most;
        } else if (v == 0) {
            boolean enough = buying ? resources[0] >= amount * 100 : resources[1] >= amount;
            s[1] = enough ? 0 : 1;
            if (enough) {
                resources[0] += buying ? -amount * 100 : amount * 80;
                resources[1] += buying ? amount : -amount;
                keepProgress(w);
            }
        }
        s[0] = Math.max(1, Math.min(amount, most));
    }

    static void drawEntries(Graphics g, Widget w) {
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            rows[i] = textOf(4170 + i);
        }
        drawPanel(g, w, new String[] {textOf(4200 + w.screenId)}, 24, 60, 230);
        drawRows(g, rows, 0, 5, slotValues[w.slot], 40, 120, 240, 50);
        drawCloseMark(g, 260, 60);
    }

    /** Five entries without items: the hook takes the taps on its rows (v0 opens 86, v1 87) and on its close mark. */
    static void updateEntries(Widget w) {
        for (int i = 0; i < 5; i++) {
            if (consume(inRect(40, 120 + i * 50, 240, 48))) {
                w.scrollTo(slotValues[w.slot], i);
                w.pendingTarget = i;
                navigate(w);
            }
        }
        closeOnMark(w, 260, 60);
    }

    /** The pagers 86 and 87: pages of text, < > turn them, the close mark closes. */
    static void drawPager(Graphics g, Widget w) {
        updatePages(w);
        int at = slotValues[w.slot];
        drawPanel(g, w, new String[] {textOf(4200 + w.screenId), (at + 1) + "/" + w.itemCount, textOf(w.screenId * 100 + at)}, 24, 60, 270);
        drawItem(g, w, 0, "<", true);
        drawItem(g, w, 1, ">", true);
        drawCloseMark(g, 260, 10);
    }

    static void updatePager(Widget w) {
        updatePages(w);
        closeOnMark(w, 260, 10);
    }

    /** A close mark for the screens whose builder gives them no close item (46, 159, 86, 87). */
    static void drawCloseMark(Graphics g, int x, int y) {
        g.setClip(0, 0, 320, 480);
        g.setColor(0x283040);
        g.fillRect(x, y, 46, 46);
        g.setColor(0xFFFFFF);
        drawText(g, textOf(3002), x + 23, y + 13, 46, 17);
    }

    static void closeOnMark(Widget w, int x, int y) {
        if (consume(inRect(x, y, 46, 46))) {
            w.state = -1;
        }
    }

    /** A pager has as many pages as its texts "N00", "N01", ... */
    static void updatePages(Widget w) {
        if (w.itemCount == 0) {
            while (textTable.get(String.valueOf(w.screenId * 100 + w.itemCount), null) != null) {
                ++w.itemCount;
            }
        }
        slotValues[w.slot] = Math.max(0, Math.min(slotValues[w.slot], w.itemCount - 1));
    }

    // Lists, dialogs and purchases: the list screens 114 and 140-144, the dialogs, popups and
    // splashes, the trial screen 68 and the recharge cards 145-148.

    /** Where a dialog writes its text; its frame takes in this area and its items. */
    static final int[] DIALOG_AREA = {20, 150, 280, 120};
    /** The hint that 140's builder puts in the search field. */
    static final String SEARCH_HINT = "\u5728\u5217\u8868\u4e2d\u641c\u7d22";
    /** Height of the rows of the lists 141, 143 and 144. */
    static final int LIST_ROW = listSecondBounds[1] - listFirstBounds[1];
    static final StringBuffer cardNumber = new StringBuffer();
    static final StringBuffer cardPassword = new StringBuffer();

    /**
     * A dialog's entry was chosen: it reports it and closes; a close reports -1. Its text goes
     * with it, so that a box opened later without one shows none.
     */
    static void dialog(Widget w) {
        if (!closed(w)) {
            answer(w);
        }
        if (w.state == -1) {
            showText("");
        }
    }

    /**
     * Whether w closes this frame (a close item, or its time ran out): it reports -1, whatever
     * entry its pendingTarget still holds from before.
     */
    static boolean closed(Widget w) {
        if (w.state != -1) {
            return false;
        }
        w.pendingTarget = -1;
        dismissed(w);
        return true;
    }

    /**
     * A dialog: its frame fitted around its items and the text area (items as wide as the screen
     * left out), its caption and labelled items (names as in drawLabels), and text.
     */
    static void drawDialog(Graphics g, Widget w, String text, String[] names) {
        int left = DIALOG_AREA[0];
        int top = DIALOG_AREA[1];
        int right = left + DIALOG_AREA[2];
        int bottom = top + DIALOG_AREA[3];
        for (int i = 0; i < w.itemTotal; i++) {
            int[] b = w.items[i].bounds;
            if (b[2] > 0 && b[2] < 320) {
                left = Math.min(left, b[0]);
                top = Math.min(top, b[1]);
                right = Math.max(right, b[0] + b[2]);
                bottom = Math.max(bottom, b[1] + b[3]);
            }
        }
        left = Math.max(0, left - 12);
        top = Math.max(0, top - 36);
        w.setBounds(left, top, Math.min(320, right + 12) - left, Math.min(480, bottom + 12) - top);
        w.drawFrame(g);
        drawLabels(g, w, names);
        if (text != null) {
            g.setColor(textColor(w));
            drawText(g, text, DIALOG_AREA[0] + 10, DIALOG_AREA[1] + 10, DIALOG_AREA[2] - 20, 20);
        }
    }

    /**
     * The text of a message box: 118 shows the text of its text id when the text file has one,
     * every other box (and 118 without one) what its builder or opener set with showText.
     */
    static String messageOf(Widget w) {
        return w.screenId == 118 ? textTable.get(String.valueOf(w.variant), messageText)
                : messageText;
    }

    /** Lines one under the other. */
    static String lines(Vector lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(i > 0 ? "\n" : "").append(lines.elementAt(i));
        }
        return text.toString();
    }

    /**
     * The entry picked on w: value picks it when it is one (>= 0); -1 before any pick. Taps on
     * w's other entries move its cursor, which goes back to the pick so that the pick stays lit.
     */
    static int pick(Widget w, int value) {
        if (w.data == null) {
            w.allocateData(1);
            w.setData(0, -1);
        }
        if (value >= 0) {
            w.setData(0, value);
        }
        if (w.data[0] >= 0) {
            slotValues[w.slot] = w.data[0];
        }
        return w.data[0];
    }

    /**
     * An option popup: a chosen entry that has a follow-up dialog in the table opens it, asking
     * about the entry; one without is reported at once. Returns the follow-up's answer about the
     * picked entry (-1 when it closed without one), -2 while there is none.
     */
    static int option(Widget w) {
        if (closed(w)) {
            return -2;
        }
        int entry = pick(w, w.pendingTarget);
        if (w.pendingTarget >= 0) {
            showText(textTable.get(w.screenId + "." + entry, "") + "\uff1a" + textOf(2902));
            if (!navigate(w)) {
                answer(w);
            }
            return -2;
        }
        int[] row = entry < 0 ? null : rowOf(w.screenId, entry);
        return row == null ? -2 : takeChoice(row[2]);
    }

    /** The rows of a list of entries: mark, place (numbered), name and score where there is one. */
    static String[] labelsOf(Object[] entries, boolean numbered) {
        String[] labels = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ListEntry entry = (ListEntry) entries[i];
            labels[i] = (entry.marked ? "\u2605" : "") + (numbered ? i + 1 + ". " : "") + entry.name
                    + (entry.score != 0 ? "  " + entry.score : "");
        }
        return labels;
    }

    /**
     * A paged list: frame, caption and buttons, then shown rows of labels from the page's first
     * entry on, rowHeight apart from the rectangle first, the row of entry lit lit. An empty list
     * says so.
     */
    static void drawList(Graphics g, Widget w, String[] labels, int[] first, int rowHeight,
            int shown, int lit) {
        drawScreen(g, w);
        for (int i = 0; i < w.itemTotal; i++) {
            Widget item = w.items[i];
            if (item.state >= 11) {
                drawBox(g, item.bounds, textOf(51400 + item.state), false);
            }
        }
        if (labels.length == 0) {
            g.setColor(textColor(w));
            drawText(g, textOf(51401), 160, first[1] + 12, first[2], 17);
        }
        drawRows(g, labels, w.pageIndex, shown, lit, first[0], first[1], first[2], rowHeight);
    }

    /**
     * The entry of the list row chosen this frame, or -1: a row item's entry, or a tap on one of
     * the shown rows (rowHeight apart from the rectangle first) that has no item of its own.
     */
    static int pickRow(Widget w, int[] first, int rowHeight, int shown) {
        if (closed(w)) {
            return -1;
        }
        int entry = w.pendingTarget;
        for (int i = 0; entry < 0 && i < shown; i++) {
            if (consume(inRect(first[0], first[1] + i * rowHeight, first[2], rowHeight))) {
                Widget.setTouchPos(-1, -1);
                entry = w.pageIndex + i;
            }
        }
        if (entry < 0 || entry >= w.itemCount) {
            return -1;
        }
        w.scrollTo(slotValues[w.slot], entry);
        return entry;
    }

    /** A list whose chosen entry is shown whole in a message box (143, 144). */
    static void showEntry(Widget w, ListEntry[] entries) {
        int entry = pickRow(w, listFirstBounds, LIST_ROW, 5);
        if (entry >= 0) {
            showDialog(labelsOf(entries, false)[entry], -1, -1, null);
        }
    }

    /** Adds a ranked player to the friend list unless a friend has that name; true when added. */
    static boolean addFriend(ListEntry player) {
        for (int i = 0; i < ListEntry.all.size(); i++) {
            if (((ListEntry) ListEntry.all.elementAt(i)).name.equals(player.name)) {
                return false;
            }
        }
        ListEntry friend = new ListEntry(player.name);
        friend.score = player.score;
        ListEntry.all.addElement(friend);
        return true;
    }

    /**
     * Takes the marked friends out of the list: at place 0 they go back at the top, at 1 at the
     * bottom, at -1 they are removed.
     */
    static void moveMarked(int place) {
        Vector picked = new Vector();
        for (int i = 0; i < ListEntry.all.size(); i++) {
            if (((ListEntry) ListEntry.all.elementAt(i)).marked) {
                picked.addElement(ListEntry.all.elementAt(i));
            }
        }
        ListEntry.all.removeAll(picked);
        if (place >= 0) {
            ListEntry.all.addAll(place == 0 ? 0 : ListEntry.all.size(), picked);
        }
    }

    /** The friends whose names hold the search query; all of them while it is empty or the hint. */
    static ListEntry[] found() {
        String query = searchBuffer.toString();
        Vector hits = new Vector();
        for (int i = 0; i < ListEntry.all.size(); i++) {
            ListEntry friend = (ListEntry) ListEntry.all.elementAt(i);
            if (query.equals(SEARCH_HINT) || friend.name.indexOf(query) >= 0) {
                hits.addElement(friend);
            }
        }
        return (ListEntry[]) hits.toArray(new ListEntry[hits.size()]);
    }

    /**
     * Types this frame's characters into field, at most max of them (digits only when
     * digitsOnly); backspace takes the last one off. On w the number keys then type instead of
     * moving the cursor. Returns whether the field changed.
     */
    static boolean typeInto(Widget w, StringBuffer field, int max, boolean digitsOnly) {
        for (int i = 0; i < w.params.length; i++) {
            w.params[i] &= 0xFF;
        }
        boolean changed = false;
        for (int i = 0; i < typed.length(); i++) {
            char c = typed.charAt(i);
            if (c == '\b' && field.length() > 0) {
                field.setLength(field.length() - 1);
                changed = true;
            } else if (c > ' ' && field.length() < max && (!digitsOnly || Character.isDigit(c))) {
                field.append(c);
                changed = true;
            }
        }
        typed.setLength(0);
        return changed;
    }

    /** The answer of the platform's billing: a paid purchase ends the trial. 118 shows either. */
    static final me.gall.verdandi.ISocial$BillingResultListener BILLING =
            new me.gall.verdandi.ISocial$BillingResultListener() {
        public void onBillingResult(String item) {
            Logger.info("billing " + item);
        }

        public void onSuccess() {
            trialActive = false;
            purchaseResult(5041);
        }

        public void onFailure() {
            purchaseResult(51421);
        }
    };

    /**
     * Buys item through the platform's billing (with a recharge card's password and type); the
     * answer goes to BILLING. Without a billing library the purchase is not paid.
     */
    static void purchase(String item, String password, int type) {
        try {
            me.gall.verdandi.APIBridge.social().buyItem(item, password, type, BILLING);
        } catch (Exception e) {
            fail(e);
            BILLING.onFailure();
        }
    }

    /** Shows a purchase's result (text id) in 118 and keeps it in the history. */
    static void purchaseResult(int text) {
        addHistory(messageOf(openScreen(118, text)));
    }

    // Screen hooks (Widget.drawNode, update and dismiss). Each draws its frame, labelled items
    // and text, opens what the navigation table gives for the chosen entry, and reports its last
    // choice when it closes. Screens with more to do have their own hook above the generic ones.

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

    // Classic menu screens: the menu bar, system menu, party, equipment, items, skills, magic,
    // quests, shop, save and load, settings and help. Only the top screen updates, so a screen's
    // hook runs the lists and grids inside it (drive) and opens its panels (openChild).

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
        String result = text(key);
        for (int i = 0; i < values.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(values[i]));
        }
        return result;
    }

    /** The labels "screen.0" to "screen.(count-1)" of screen. */
    static String[] labels(int screen, int count) {
        return labels(screen + ".", count);
    }

    /** The texts prefix0 to prefix(count-1). */
    static String[] labels(String prefix, int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = text(prefix + i);
        }
        return names;
    }

    /** How many texts prefix0, prefix1, ... there are. */
    static int countTexts(String prefix) {
        int count = 0;
        while (text(prefix + count).length() > 0) {
            ++count;
        }
        return count;
    }

    /** A classic screen: its frame, its caption "sN" and its items (see drawEntries). */
    static void drawMenu(Graphics g, Widget w, String[] names) {
        w.drawFrame(g);
        g.setClip(0, 0, 320, 480);
        String caption = textTable.get("s" + w.screenId, null);
        if (caption != null) {
            g.setColor(textColor(w));
            int top = w.bounds[1] + (w.bounds[3] > 300 ? 12 : 3);
            drawText(g, caption, w.bounds[0] + w.bounds[2] / 2, top, w.bounds[2], 17);
        }
        drawEntries(g, w, names);
    }

    /**
     * The items of w: an entry item shows names[pageIndex + value], a close item the close mark;
     * the entry under the cursor is lit.
     */
    static void drawEntries(Graphics g, Widget w, String[] names) {
        g.setClip(0, 0, 320, 480);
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
    static void drawBox(Graphics g, int[] b, String label, boolean lit) {
        g.setColor(lit ? 0x4A6A9A : 0x283040);
        g.fillRect(b[0], b[1], b[2], b[3]);
        g.setColor(0xC0C8D8);
        g.drawRect(b[0], b[1], b[2] - 1, b[3] - 1);
        g.setColor(0xFFFFFF);
        int left = Math.max(0, b[0]);
        int right = Math.min(320, b[0] + b[2]);
        int top = b[1] + (b[3] - font.getHeight()) / 2;
        drawText(g, label, (left + right) / 2, top, right - left, 17);
    }

    /** Up and down marks in a list's own box while it has more entries than rows. */
    static void drawScrollMarks(Graphics g, Widget list) {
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
    static void drawPanel(Graphics g, Widget w, String lines) {
        w.drawFrame(g);
        g.setClip(0, 0, 320, 480);
        g.setColor(textColor(w));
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

    /**
     * Opens screen as a child of w: the child built for it is built again in its own bounds,
     * else a new child is added in the screen's bounds (134 reads its parent's data).
     */
    static Widget openChild(Widget w, int screen, int variant) {
        int at = w.indexOfScreen(screen);
        Widget child = at >= 0 ? w.children[at] : Widget.obtainFromPool();
        int[] b = at >= 0 ? child.bounds.clone() : boundsOf(screen);
        if (at < 0) {
            w.addChild(child);
        }
        child.configure(screen, variant, b[0], b[1], b[2], b[3], true);
        child.openNow();
        return child;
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
        int cursor = Math.max(0, slotValues[list.slot]);
        if (list.screenId == 58) {
            list.pageIndex = cursor / (list.pageCols * list.pageRows);
        } else {
            int top = Math.min(cursor, Math.max(list.pageIndex, cursor - list.pageCols + 1));
            list.pageIndex = Math.max(0, Math.min(list.itemCount - list.pageCols, top));
        }
    }

    /** Puts a drag grid's two page handles right of its cells, 40 high at its middle. */
    static void placeHandles(Widget grid) {
        int right = grid.bounds[0] - grid.bounds[2] / 2 + grid.bounds[2] * grid.pageRows;
        int handleWidth = Math.min(30, (314 - right) / 2);
        int middle = grid.bounds[1] - grid.bounds[3] / 2 + grid.bounds[3] * grid.pageCols / 2;
        grid.setMargins(right + 3 + handleWidth, middle - 20, 2, handleWidth, 40);
    }

    /** A drag grid lists the items held of kind tab (-1: all), its cursor kept in range. */
    static void bindItems(Widget grid, int tab) {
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
        int cell = slotValues[grid.slot] - grid.pageIndex * grid.pageCols * grid.pageRows;
        boolean shown = row >= 0 && cell >= 0 && cell < grid.pageCols * grid.pageRows;
        tip.data[0] = shown ? row : -1;
        if (shown) {
            tip.bounds[0] = Math.min(320 - tip.bounds[2], b[0] + b[2] / 2 + cell % grid.pageRows * b[2]);
            tip.bounds[1] = Math.min(340 - tip.bounds[3], b[1] + cell / grid.pageRows * b[3]);
        }
    }

    /** What a text box 14 or 36 describes, after its data: source, entry, level. */
    static String entryText(Widget w) {
        int entry = w.data[1];
        if (entry < 0) {
            return text("none");
        }
        switch (w.data[0]) {
        case ITEM_TEXT:
            String held = w.data[3] == 1 ? text("worn") : "×" + itemCounts[entry];
            return itemNames[entry] + "  " + held + "\n" + text("item." + itemTable[entry][33]);
        case SKILL_TEXT:
            int level = w.data[2];
            return text("skill." + entry) + "\n" + format("skill.lv", level, level * (entry + 2) * 5);
        case SPELL_TEXT:
            return trigramNames[entry] + "\n" + format("spell.d", spellCost(entry), spellPower(entry));
        default:
            return text("quest." + entry) + "\n" + text("quest." + entry + ".d");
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

    /** Life, mana, attack, defence and speed of actor, one a line. */
    static int[] statsOf(FrameRenderer actor) {
        return new int[] {actor.stats[1], actor.stats[3], actor.stats[4], actor.stats[5], actor.stats[6]};
    }

    /** The stats of actor against before, with arrows where they changed. */
    static String compareStats(FrameRenderer actor, int[] before) {
        int[] now = statsOf(actor);
        String[] names = {"stat.1", "stat.3", "stat.4", "stat.5", "stat.6"};
        StringBuffer comparison = new StringBuffer(actor.playerName);
        for (int i = 0; i < now.length; i++) {
            comparison.append('\n').append(text(names[i])).append("  ").append(before[i]);
            if (before[i] != now[i]) {
                comparison.append(" → ").append(now[i]);
            }
        }
        return comparison.toString();
    }

    /** actor takes item row into equipment slot; what was there goes back to the bag. */
    static void equip(FrameRenderer actor, int slot, int row) {
        unequip(actor, slot);
        actor.equipped[slot] = row;
        --itemCounts[row];
        raise(actor, row, 1);
    }

    static void unequip(FrameRenderer actor, int slot) {
        int row = actor.equipped[slot];
        if (row >= 0) {
            actor.equipped[slot] = -1;
            ++itemCounts[row];
            raise(actor, row, -1);
        }
    }

    static void raise(FrameRenderer actor, int row, int sign) {
        int stat = KIND_STATS[itemTable[row][1]];
        if (stat >= 0) {
            actor.stats[stat] += sign * itemTable[row][5];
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
        FrameRenderer target = actors[actor];
        int stat = itemTable[row][2];
        result[0] = row;
        result[1] = actor;
        result[2] = stat;
        result[3] = target.stats[stat];
        result[5] = usable(row) ? 1 : 0;
        if (result[5] == 1) {
            --itemCounts[row];
            target.stats[stat] = Math.min(target.stats[stat + 1], target.stats[stat] + itemTable[row][5]);
        }
        result[4] = target.stats[stat];
    }

    /** What a use (result of useItem) did, or the item's details when nothing was used. */
    static String useText(int[] result) {
        int[] item = itemTable[result[0]];
        String description = itemNames[result[0]] + "  ×" + itemCounts[result[0]] + "\n" + text("kind." + item[1]) + "  "
                + format("price", item[30]) + "\n" + text("item." + item[33]);
        if (result[5] == 1) {
            description += "\n" + format("used", actors[result[1]].playerName, text("stat." + result[2]), result[3], result[4]);
        }
        return description;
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
        int cursor = Math.max(0, Math.min(slotValues[w.slot], w.itemCount - 1));
        slotValues[w.slot] = cursor;
        w.cursor = head.next;
        for (int i = 0; i < cursor; i++) {
            w.cursor = w.cursor.next;
        }
        follow(w);
        describe(w.subWidgets[1], ITEM_TEXT, w.cursor == null ? -1 : w.cursor.index);
    }

    /** The shop's entries: items with a price (column 30), or on the sell tab those held. */
    static int[] shopRows(boolean selling) {
        int count = 0;
        int[] rows = new int[itemTable.length];
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i][30] > 0 && (!selling || itemCounts[i] > 0)) {
                rows[count++] = i;
            }
        }
        int[] list = new int[count];
        System.arraycopy(rows, 0, list, 0, count);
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
        Widget result = openChild(w, 22, spell);
        FrameRenderer lead = member(0);
        result.data[0] = spell;
        result.data[1] = lead.stats[2] >= spellCost(spell) ? 1 : 0;
        if (result.data[1] == 1) {
            lead.stats[2] -= spellCost(spell);
            for (int i = 0; i < partySize; i++) {
                FrameRenderer partyMember = member(i);
                partyMember.stats[0] = Math.min(partyMember.stats[1], partyMember.stats[0] + spellPower(spell));
            }
            Widget.tileSheet.release();
            openChild(result, 61, -1);
        }
        result.children[result.indexOfScreen(23)].visible = true;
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
        if (SgpSession.player != null) {
            uploadBackup();
        }
    }

    /** Loads save slot i through the loading scene, which restores it; false when it is empty. */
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
            loadGame(state);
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
            for (int slot = 0; slot < 3; slot++) {
                byte[] data = readRecord("save" + slot);
                slotSummaries[slot] = "";
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    String who = in.readUTF() + "  Lv." + in.readInt() + "\n";
                    java.util.Date when = new java.util.Date(in.readLong());
                    java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                    slotSummaries[slot] = who + time.format(when);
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

    static void drawTopics(Graphics g, Widget w, String prefix) {
        drawMenu(g, w, labels(w.screenId, 2));
        int topic = Math.max(0, slotValues[w.slot]);
        String[] pages = text(prefix + topic).split("\\|");
        int page = memo(w) / 16 == topic ? memo(w) % 16 : 0;
        g.setColor(textColor(w));
        drawText(g, pages[page].trim(), 24, 124, 272, 20);
        if (pages.length > 1) {
            drawText(g, (page + 1) + "/" + pages.length, 160, 440, 100, 17);
        }
    }

    static void drawType34(Graphics g, Widget w) {
        drawScreen(g, w);
        g.setColor(0xFFE080);
        drawText(g, textOf(3001), 160, 60, 300, 17);
        if (updateAvailable) {
            drawText(g, textOf(3003) + latestVersion, 160, 90, 300, 17);
        }
    }

    /** The hub: its entries, and the lead member's name and level on the status strip. */
    static void drawType72(Graphics g, Widget w) {
        g.setClip(0, 0, 320, 480);
        g.setColor(0x1C2430);
        g.fillRect(0, 0, 320, 480);
        drawLabels(g, w);
        drawStrip(g);
    }

    /**
     * The status strip: the player as the platform session holds it (the lead member until it
     * has one), and whether the game server login went through.
     */
    static void drawStrip(Graphics g) {
        FrameRenderer lead = actors[partyIds[0]];
        me.gall.sgp.sdk.entity.app.SgpPlayer player = SgpSession.player;
        g.setColor(0xFFFFFF);
        drawText(g, (player != null ? player.getName() + "  Lv." + player.getLevel()
                : lead.playerName + "  Lv." + lead.stats[64]) + "  " + textOf(loggedIn ? 5437 : 5438),
                90, 20, 140, 20);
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

    static void drawType1(Graphics g, Widget w) {
        drawMenu(g, w, labels(1, 7));
    }

    static void drawType2(Graphics g, Widget w) {
        drawMenu(g, w, labels(2, 6));
    }

    /** The skill list: each skill of the rootNode chain with its level. */
    static void drawType4(Graphics g, Widget w) {
        String[] names = new String[w.itemCount];
        for (int i = 0; i < names.length; i++) {
            names[i] = text("skill." + i) + "  Lv." + skillLevel(i);
        }
        drawMenu(g, w, names);
    }

    static void drawType5(Graphics g, Widget w) {
        drawMenu(g, w, null);
    }

    /** Equipment: each slot marker shows what the member wears there, or the slot's name. */
    static void drawType6(Graphics g, Widget w) {
        FrameRenderer actor = member(slotValues[w.subWidgets[0].slot]);
        String[] names = labels(6, SLOT_KINDS.length);
        for (int i = 0; i < names.length; i++) {
            if (actor.equipped[i] >= 0) {
                String name = itemNames[actor.equipped[i]];
                names[i] = name.substring(0, Math.min(2, name.length()));
            }
        }
        drawMenu(g, w, names);
    }

    static void drawType7(Graphics g, Widget w) {
        drawMenu(g, w, labels(7, 3));
    }

    /** Magic: the two trigram tabs and the spells of the tab. */
    static void drawType8(Graphics g, Widget w) {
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
    static void drawType22(Graphics g, Widget w) {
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
    static void drawType9(Graphics g, Widget w) {
        drawMenu(g, w, w.screenId == 9 ? labels(9, 5) : null);
    }

    /** Member items: the items that can be used on the member chosen by the tabs 24. */
    static void drawType10(Graphics g, Widget w) {
        String[] names = new String[w.itemCount];
        SkillNode node = member(slotValues[w.subWidgets[0].slot]).itemHead.next;
        for (int i = 0; i < names.length && node != null; i++, node = node.next) {
            names[i] = itemNames[node.index] + "  ×" + itemCounts[node.index];
        }
        drawMenu(g, w, names);
    }

    /** The shop: buy and sell tabs, the money, the rows of the tab and the last trade. */
    static void drawType11(Graphics g, Widget w) {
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
        g.setColor(textColor(w));
        drawText(g, format("money", resources[0]), 152, w.bounds[1] + 27, 100, 20);
        drawText(g, text(TRADES[memo(w)]), 92, w.bounds[1] + 221, 220, 20);
    }

    static void drawType12(Graphics g, Widget w) {
        drawMenu(g, w, null);
    }

    /** A text box: the description of the entry its host points it at (entryText). */
    static void drawType14(Graphics g, Widget w) {
        clearBackCorner(w);
        drawPanel(g, w, entryText(w));
    }

    /** A member card: name, level and stats; the card under the party cursor is lit. */
    static void drawType15(Graphics g, Widget w) {
        w.bounds[3] = Math.min(w.bounds[3], 300 - w.bounds[1]);
        FrameRenderer actor = actors[w.data[0]];
        drawPanel(g, w, actor.playerName + "\nLv." + actor.stats[64]
                + "\n" + text("stat.0") + "\n" + actor.stats[0] + "/" + actor.stats[1]
                + "\n" + text("stat.2") + "\n" + actor.stats[2] + "/" + actor.stats[3]
                + "\n" + text("stat.4") + " " + actor.stats[4] + "\n" + text("stat.5") + " " + actor.stats[5]
                + "\n" + text("stat.6") + " " + actor.stats[6]);
        if (w.data[1] == 1) {
            g.setColor(0xE0A020);
            g.drawRect(w.bounds[0], w.bounds[1], w.bounds[2] - 1, w.bounds[3] - 1);
            g.drawRect(w.bounds[0] + 1, w.bounds[1] + 1, w.bounds[2] - 3, w.bounds[3] - 3);
        }
    }

    /** The member switcher: the member's name, level, attack and defence between its arrows. */
    static void drawType16(Graphics g, Widget w) {
        FrameRenderer actor = member(slotValues[w.slot]);
        g.setClip(0, 0, 320, 480);
        g.setColor(0x202838);
        drawText(g, actor.playerName + " Lv." + actor.stats[64] + "  " + text("stat.4") + " " + actor.stats[4] + "  "
                + text("stat.5") + " " + actor.stats[5], 160, w.bounds[1] + 71, 220, 17);
        drawBox(g, w.items[0].bounds, "<", false);
        drawBox(g, w.items[1].bounds, ">", false);
    }

    /** The detail panel: the text its host left in detailText. */
    static void drawType18(Graphics g, Widget w) {
        drawPanel(g, w, detailText + "\n\n" + text("tap.close"));
    }

    /** The tooltip of a grid: name, count and price of the item under the cursor. */
    static void drawType19(Graphics g, Widget w) {
        int row = w.data[0];
        if (row >= 0) {
            String price = format("price", itemTable[row][30]);
            drawPanel(g, w, itemNames[row] + "\n×" + itemCounts[row] + "\n" + price);
        }
    }

    static void drawType20(Graphics g, Widget w) {
        drawMenu(g, w, labels(20, 3));
    }

    /** The member tabs above the member items: one tab a member. */
    static void drawType24(Graphics g, Widget w) {
        String[] names = new String[partySize];
        for (int i = 0; i < partySize; i++) {
            names[i] = member(i).playerName;
        }
        drawEntries(g, w, names);
    }

    /** The use panel: what using the item did to the member. */
    static void drawType25(Graphics g, Widget w) {
        drawMenu(g, w, null);
        g.setColor(textColor(w));
        drawText(g, useText(w.data), 24, w.bounds[1] + 30, 272, 20);
    }

    /** The field scene: sky, ground, its caption and the party where the script put them. */
    static void drawType26(Graphics g, Widget w) {
        drawField(g, w);
    }

    /** Tips: the tip of selectionIndex and its page number; a tap shows the next one. */
    static void drawType27(Graphics g, Widget w) {
        drawMenu(g, w, null);
        g.setColor(textColor(w));
        int[] b = tipBounds;
        g.drawRect(b[0], b[1], b[2], b[3]);
        drawText(g, text("tip." + selectionIndex), b[0] + 10, b[1] + 10, b[2] - 20, 20);
        drawText(g, (selectionIndex + 1) + "/" + countTexts("tip.") + "  " + text("tip.next"),
                160, b[1] + b[3] - 24, b[2], 17);
    }

    /** Skill detail: the level tabs, the skill's name with its level and cap. */
    static void drawType32(Graphics g, Widget w) {
        drawMenu(g, w, labels(32, 2));
        g.setColor(textColor(w));
        drawText(g, text("skill." + w.variant) + "  Lv." + skillLevel(w.variant) + "/" + skillCap(),
                178, w.bounds[1] + 27, 130, 20);
    }

    /** The level spinner: the level, + and - steps, OK on the left and close on the right. */
    static void drawType33(Graphics g, Widget w) {
        w.drawFrame(g);
        g.setClip(0, 0, 320, 480);
        g.setColor(textColor(w));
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

    static void drawType36(Graphics g, Widget w) {
        clearBackCorner(w);
        drawPanel(g, w, entryText(w));
    }

    /** Quests: the rows of the quest list 55. */
    static void drawType37(Graphics g, Widget w) {
        drawMenu(g, w, null);
        Widget list = w.subWidgets[0];
        drawEntries(g, list, labels("quest.", list.itemCount));
        drawScrollMarks(g, list);
    }

    static void drawType38(Graphics g, Widget w) {
        drawMenu(g, w, null);
    }

    static void drawType39(Graphics g, Widget w) {
        drawBox(g, w, 0);
    }

    /** The dialogue box: the speaker (data[0], -1 for none) above the line, and its button. */
    static void drawType40(Graphics g, Widget w) {
        int speaker = w.dataCount > 0 ? w.data[0] : -1;
        drawBox(g, w, speaker < 0 ? 0 : font.getHeight() + 4);
        if (speaker >= 0) {
            g.setColor(0x2050A0);
            drawText(g, actors[speaker].playerName, w.bounds[0] + 12, w.bounds[1] + 10, 200, 20);
        }
        drawLabels(g, w);
    }

    static void drawType41(Graphics g, Widget w) {
        drawChoice(g, w);
    }

    static void drawType42(Graphics g, Widget w) {
        drawBox(g, w, 0);
    }

    static void drawType43(Graphics g, Widget w) {
        drawBox(g, w, 0);
    }

    /** A save slot row: its number and what it holds (name, level, time), lit under the cursor. */
    static void drawType45(Graphics g, Widget w) {
        String held = slotSummary(w.indexInParent);
        java.util.Properties backup = w.parent.screenId == 13 ? backupAt(w.indexInParent) : null;
        if (held == null && backup != null) {
            held = backup.getProperty(SgpSession.KEY_NAME) + "  Lv." + backup.getProperty(SgpSession.KEY_LEVEL)
                    + "\n" + backup.getProperty(SgpSession.KEY_DATE);
        }
        held = held == null ? text("slot.empty") : held;
        drawPanel(g, w, format("slot", w.indexInParent + 1) + "   " + held);
        if (slotValues[w.parent.slot] == w.indexInParent) {
            g.setColor(0x4A6A9A);
            g.drawRect(w.bounds[0], w.bounds[1], w.bounds[2] - 1, w.bounds[3] - 1);
            g.drawRect(w.bounds[0] + 1, w.bounds[1] + 1, w.bounds[2] - 3, w.bounds[3] - 3);
        }
    }

    static void drawType46(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(4246), purseLine()}, 24, 40, 230);
        drawCloseMark(g, 268, 30);
    }

    /** Settings: OK, default, the four toggles with their state (data) and the close items. */
    static void drawType47(Graphics g, Widget w) {
        String[] names = labels(47, 6);
        for (int i = 0; i < 4; i++) {
            names[i + 2] += "  " + text(w.data[i] == 1 ? "on" : "off");
        }
        drawMenu(g, w, names);
    }

    static void drawType49(Graphics g, Widget w) {
        drawPanel(g, w, new String[] {textOf(w.variant)}, 40, 170, 240);
    }

    /** The black cover: its variant is the darkness, from 0 (clear) to COVER_STEPS (black). */
    static void drawType51(Graphics g, Widget w) {
        if (w.variant >= COVER_STEPS) {
            g.setClip(0, 0, 320, 480);
            g.setColor(0);
            g.fillRect(0, 0, 320, 480);
        } else {
            for (int i = 0; i < w.variant; i++) {
                drawOverlay(g);
            }
        }
    }

    /** Item detail, and what using it did when it was used. */
    static void drawType52(Graphics g, Widget w) {
        drawPanel(g, w, useText(w.data));
        drawEntries(g, w, null);
    }

    /** The yes/no bar with its question (text "ask.<variant>") above it. */
    static void drawType56(Graphics g, Widget w) {
        g.setClip(0, 0, 320, 480);
        int[] b = w.bounds;
        drawBox(g, new int[] {b[0] - 20, b[1] - 30, b[2] + 40, 30}, text("ask." + w.variant), false);
        drawMenu(g, w, labels(56, 2));
    }

    static void drawType57(Graphics g, Widget w) {
        drawPanel(g, w, hintText);
    }

    /**
     * A drag grid: its page of cells (items held, skill levels or quests by its host), the cursor
     * cell lit, and page handles with the page number when there is more than one page.
     */
    static void drawType58(Graphics g, Widget w) {
        int host = w.parent.screenId;
        if (host == 65 || host == 70 || host == 71 || host == 74 || host == 98) {
            // the feature screens draw their grids with drawGrid
            return;
        }
        g.setClip(0, 0, 320, 480);
        int perPage = w.pageCols * w.pageRows;
        int cursor = slotValues[w.slot];
        for (int i = 0; i < perPage; i++) {
            int entry = w.pageIndex * perPage + i;
            int x = w.bounds[0] - w.bounds[2] / 2 + i % w.pageRows * w.bounds[2];
            int y = w.bounds[1] - w.bounds[3] / 2 + i / w.pageRows * w.bounds[3];
            String label = "";
            boolean marked = false;
            if (entry < w.itemCount) {
                if (host == 32) {
                    label = String.valueOf(entry + 1);
                    marked = entry < skillLevel(w.parent.variant);
                } else if (host == 38) {
                    label = text("quest." + entry);
                    label = label.substring(0, Math.min(2, label.length()));
                } else {
                    int row = heldRow(w.variant, entry);
                    label = row < 0 ? "" : itemNames[row].charAt(0) + "×" + itemCounts[row];
                }
            }
            int fill = entry < w.itemCount ? 0x283040 : 0x3A4458;
            g.setColor(entry == cursor ? 0x4A6A9A : marked ? 0x7A6020 : fill);
            g.fillRect(x, y, w.bounds[2], w.bounds[3]);
            g.setColor(0xC0C8D8);
            g.drawRect(x, y, w.bounds[2] - 1, w.bounds[3] - 1);
            g.setColor(host == 32 && entry >= skillCap() ? 0x8890A0 : 0xFFFFFF);
            int top = y + (w.bounds[3] - font.getHeight()) / 2;
            drawText(g, label, x + w.bounds[2] / 2, top, w.bounds[2], 17);
        }
        int pages = (w.itemCount + perPage - 1) / perPage;
        if (pages > 1 && w.margins != null) {
            int[] m = w.margins;
            drawBox(g, new int[] {m[0] - m[2] / 2 - m[3], m[1], m[3], m[4]}, "<", false);
            drawBox(g, new int[] {m[0] + m[2] / 2, m[1], m[3], m[4]}, ">", false);
            g.setColor(0x202838);
            drawText(g, (w.pageIndex + 1) + "/" + pages, m[0], m[1] + m[4] + 4, 60, 17);
        }
        drawEntries(g, w, null);
    }

    /** A caption card over whatever lies under it. */
    static void drawType59(Graphics g, Widget w) {
        g.setClip(0, 0, 320, 480);
        g.setColor(0xFFE080);
        drawText(g, textOf(w.variant), 160, 220, 280, 17);
    }

    static void drawType60(Graphics g, Widget w) {
        drawBox(g, w, 0);
    }

    /** The effect of a spell: rays growing from the panel's centre as the tile sheet steps. */
    static void drawType61(Graphics g, Widget w) {
        int frame = Widget.tileSheet.frame + 1;
        int cx = w.bounds[0] + w.bounds[2] / 2;
        int cy = w.bounds[1] + w.bounds[3] / 2;
        g.setClip(w.bounds[0], w.bounds[1], w.bounds[2], w.bounds[3]);
        g.setColor(frame % 2 == 0 ? 0xFFE080 : 0x80E0FF);
        for (int i = 0; i < 8; i++) {
            int dx = (i % 4 == 0 ? 0 : i < 4 ? 1 : -1) * frame * 5;
            int dy = (i % 4 == 2 ? 0 : i > 2 && i < 6 ? 1 : -1) * frame * 3;
            g.drawLine(cx + dx / 3, cy + dy / 3, cx + dx, cy + dy);
        }
        g.setClip(0, 0, 320, 480);
    }

    static void drawType65(Graphics g, Widget w) {
        drawWarehouse(g, w);
    }

    static void drawType67(Graphics g, Widget w) {
        drawQuests(g, w);
    }

    static void drawType68(Graphics g, Widget w) {
        drawDialog(g, w, textOf(51430), null);
    }

    static void drawType69(Graphics g, Widget w) {
        drawQuestList(g, w);
    }

    static void drawType70(Graphics g, Widget w) {
        drawTransfer(g, w);
    }

    static void drawType71(Graphics g, Widget w) {
        drawStorage(g, w);
    }

    static void drawType73(Graphics g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType74(Graphics g, Widget w) {
        drawCatalogue(g, w);
    }

    static void drawType75(Graphics g, Widget w) {
        drawMembers(g, w);
    }

    static void drawType76(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType77(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType78(Graphics g, Widget w) {
        drawMall(g, w);
    }

    static void drawType86(Graphics g, Widget w) {
        drawPager(g, w);
    }

    static void drawType88(Graphics g, Widget w) {
        drawWheel(g, w);
    }

    static void drawType89(Graphics g, Widget w) {
        drawFriends(g, w);
    }

    static void drawType90(Graphics g, Widget w) {
        drawMail(g, w);
    }

    static void drawType91(Graphics g, Widget w) {
        drawMailInfo(g, w);
    }

    static void drawType92(Graphics g, Widget w) {
        drawSummary(g, w);
    }

    /** The reward splash: what the last grants gave. */
    static void drawType93(Graphics g, Widget w) {
        drawDialog(g, w, lines(granted), null);
    }

    static void drawType94(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType95(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType96(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType97(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType98(Graphics g, Widget w) {
        drawPicker(g, w);
    }

    static void drawType99(Graphics g, Widget w) {
        drawArrowForm(g, w);
    }

    static void drawType100(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType101(Graphics g, Widget w) {
        drawDialog(g, w, textOf(51436) + (w.data == null ? 1 : w.data[0]), null);
    }

    static void drawType102(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType103(Graphics g, Widget w) {
        drawDialog(g, w, textOf(2902), null);
    }

    static void drawType104(Graphics g, Widget w) {
        drawFormation(g, w);
    }

    static void drawType106(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType107(Graphics g, Widget w) {
        drawSections(g, w);
    }

    static void drawType109(Graphics g, Widget w) {
        drawAvatar(g, w);
    }

    static void drawType110(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType111(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType112(Graphics g, Widget w) {
        drawBuy(g, w);
    }

    static void drawType113(Graphics g, Widget w) {
        drawItemDetail(g, w);
    }

    /** The ranking: three players a page with their scores as bars, and the lead member's place. */
    static void drawType114(Graphics g, Widget w) {
        drawList(g, w, labelsOf(rankEntries, true), progressBounds, 85, 3, slotValues[w.slot]);
        g.setColor(0xE0B040);
        for (int i = 0; i < 3 && w.pageIndex + i < Math.min(rankEntries.length, 16); i++) {
            int width = (progressBounds[2] - 16) * w.data[w.pageIndex + i + 1] / 100;
            int top = progressBounds[1] + i * 85 + progressBounds[3] - 14;
            g.fillRect(progressBounds[0] + 8, top, width, 6);
        }
        g.setColor(textColor(w));
        drawText(g, w.data[0] > 0 ? textOf(51432) + w.data[0] : textOf(51435), 160, 88, 280, 17);
    }

    static void drawType115(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType116(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType117(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    static void drawType118(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    /** The wait box, with the loading animation. */
    static void drawType119(Graphics g, Widget w) {
        drawDialog(g, w, textOf(2903), null);
        if (RequestTask.loadingSprite != null) {
            RequestTask.loadingSprite.step();
            RequestTask.loadingSprite.draw(g, 0, 0);
        }
    }

    static void drawType121(Graphics g, Widget w) {
        drawEffects(g, w);
    }

    static void drawType122(Graphics g, Widget w) {
        drawPreview(g, w);
    }

    static void drawType123(Graphics g, Widget w) {
        drawFinish(g, w);
    }

    /** The tutorial: its image and the text of the page, with next (or done) and close. */
    static void drawType124(Graphics g, Widget w) {
        w.drawFrame(g);
        g.setClip(0, 0, 320, 480);
        if (tutorialImage != null) {
            g.drawImage(tutorialImage, 0, 0, 20);
        }
        int pages = countTexts("tutorial.");
        g.setColor(textColor(w));
        drawText(g, text("tutorial." + memo(w)), 24, 120, 272, 20);
        drawText(g, (memo(w) + 1) + "/" + pages, 160, 380, 100, 17);
        drawEntries(g, w, new String[] {text(memo(w) + 1 < pages ? "124.0" : "124.1")});
    }

    static void drawType125(Graphics g, Widget w) {
        drawTopics(g, w, "help.");
    }

    static void drawType126(Graphics g, Widget w) {
        drawMenu(g, w);
    }

    static void drawType127(Graphics g, Widget w) {
        drawTopics(g, w, "guide.");
    }

    static void drawType128(Graphics g, Widget w) {
        drawMenu(g, w);
    }

    static void drawType130(Graphics g, Widget w) {
        drawCarousel(g, w);
    }

    static void drawType131(Graphics g, Widget w) {
        drawQuantity(g, w);
    }

    static void drawType132(Graphics g, Widget w) {
        drawModes(g, w);
    }

    static void drawType133(Graphics g, Widget w) {
        drawMenu(g, w);
    }

    static void drawType134(Graphics g, Widget w) {
        drawNumber(g, w);
    }

    static void drawType138(Graphics g, Widget w) {
        drawArrowForm(g, w);
    }

    static void drawType139(Graphics g, Widget w) {
        drawDialog(g, w, null, null);
    }

    /** The search list: the field with the query, and four matching friends a page. */
    static void drawType140(Graphics g, Widget w) {
        int rowHeight = searchSecondOptionBounds[1] - searchFirstOptionBounds[1];
        drawList(g, w, labelsOf(found(), false), searchFirstOptionBounds, rowHeight, 4,
                slotValues[w.slot] - 1);
        drawBox(g, new int[] {20, 104, 240, 38}, searchBuffer.toString(), false);
    }

    static void drawType141(Graphics g, Widget w) {
        drawList(g, w, labelsOf(ListEntry.all.toArray(), false), listFirstBounds, LIST_ROW, 5,
                slotValues[w.slot]);
    }

    static void drawType142(Graphics g, Widget w) {
        drawDialog(g, w, textOf(51402) + searchBuffer, null);
    }

    static void drawType143(Graphics g, Widget w) {
        drawList(g, w, labelsOf(historyEntries, false), listFirstBounds, LIST_ROW, 5,
                slotValues[w.slot]);
    }

    static void drawType144(Graphics g, Widget w) {
        drawList(g, w, labelsOf(pagedEntries, false), listFirstBounds, LIST_ROW, 5,
                slotValues[w.slot]);
    }

    static void drawType145(Graphics g, Widget w) {
        drawDialog(g, w, null, cardTypeNames);
    }

    /** The card form: the type's denominations, the number and password fields, confirm, cancel. */
    static void drawType146(Graphics g, Widget w) {
        int[] amounts = cardDenominations[w.variant];
        String[] names = new String[11];
        for (int i = 0; i < amounts.length; i++) {
            names[i] = amounts[i] + textOf(51437);
        }
        names[7] = cardTypeNames[w.variant] + textOf(51438) + cardNumber;
        names[8] = textOf(51439) + "********************".substring(0, cardPassword.length());
        names[9] = textOf(51424);
        names[10] = textOf(51425);
        drawDialog(g, w, null, names);
    }

    /** The card number (147) or password (148) field over the form. */
    static void drawType147(Graphics g, Widget w) {
        String value = w.screenId == 147 ? cardNumber.toString()
                : "********************".substring(0, cardPassword.length());
        drawDialog(g, w, value + "_\n" + textOf(51423), null);
    }

    static void drawType150(Graphics g, Widget w) {
        drawOffers(g, w);
    }

    static void drawType151(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType152(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType153(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType154(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType155(Graphics g, Widget w) {
        drawDialog(g, w, textOf(w.variant), null);
    }

    static void drawType156(Graphics g, Widget w) {
        drawScreen(g, w);
    }

    static void drawType157(Graphics g, Widget w) {
        drawPage(g, w);
    }

    static void drawType158(Graphics g, Widget w) {
        drawPage(g, w);
    }

    static void drawType159(Graphics g, Widget w) {
        drawEntries(g, w);
    }

    static void drawType163(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType167(Graphics g, Widget w) {
        drawMenu(g, w);
    }

    static void drawType169(Graphics g, Widget w) {
        drawDialog(g, w, messageOf(w), null);
    }

    static void drawType200(Graphics g, Widget w) {
        drawDialog(g, w, textOf(5112), null);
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
        FrameRenderer actor = member(slotValues[members.slot]);
        int slot = Math.max(0, slotValues[w.slot]);
        describe(w.subWidgets[1], ITEM_TEXT, actor.equipped[slot]);
        w.subWidgets[1].data[3] = 1;
        if (v >= 0) {
            openChild(w, 20, -1);
        }
        int choice = takeChoice(20);
        int[] before = statsOf(actor);
        if (choice == 0) {
            openChild(w, 17, SLOT_KINDS[slot]);
        } else if (choice == 1 && actor.equipped[slot] >= 0) {
            unequip(actor, slot);
            showDetail(w, compareStats(actor, before));
        }
        choice = takeChoice(17);
        if (choice >= 0) {
            equip(actor, slot, choice);
            showDetail(w, compareStats(actor, before));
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
                openChild(w, 52, -1).data[0] = row;
            }
        }
        int member = takeChoice(5);
        if (member >= 0 && usable(row)) {
            useItem(row, partyIds[member], openChild(w, 52, -1).data);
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
        int cursor = slotValues[list.slot];
        describe(w.subWidgets[1], ITEM_TEXT, cursor >= 0 && cursor < rows.length ? rows[cursor] : -1);
        if (list.pendingTarget >= 0 && list.pendingTarget < rows.length) {
            memo(w, trade(rows[list.pendingTarget], tab == 1));
            list.itemCount = shopRows(tab == 1).length;
            slotValues[list.slot] = Math.max(0, Math.min(cursor, list.itemCount - 1));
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
            } else if (backupAt(v) != null) {
                restoreBackup(backupAt(v));
            } else {
                hint(w, text("slot.none"));
            }
        }
        if (takeChoice(56) == 0) {
            if (saving) {
                saveSlot(slotValues[w.slot]);
                hint(w, text("saved"));
            } else {
                loadSlot(slotValues[w.slot]);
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
        closeOnTap(w);
    }

    /** Tips: a tap shows the next tip, the keys move between them. */
    static void updateType27(Widget w) {
        int count = Math.max(1, countTexts("tip."));
        w.itemCount = count;
        if (w.pendingTarget >= 0) {
            selectionIndex = (selectionIndex + 1) % count;
            slotValues[w.slot] = selectionIndex;
        } else {
            selectionIndex = Math.max(0, slotValues[w.slot]) % count;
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
        int level = takeChoice(33);
        if (level >= 0) {
            member(0).stats[8 + skill] = level;
            hint(w, format("skill.set", level));
        }
    }

    /** The level spinner reports the level confirmed. */
    static void updateType33(Widget w) {
        answer(w);
    }

    static void updateType34(Widget w) {
        navigate(w);
    }

    /** The invisible timer: it holds the screens under it until its time runs out or a tap. */
    static void updateType35(Widget w) {
        closeOnTap(w);
    }

    /** The quest description follows the cursor of its host's quest list (37) or grid (38). */
    static void updateType36(Widget w) {
        SkillNode cursor = w.parent.subWidgets[0].cursor;
        describe(w, QUEST_TEXT, cursor == null ? -1 : cursor.index);
    }

    /** Quests: the list 55 moves and chooses; a quest chosen opens the grid view 38 on it. */
    static void updateType37(Widget w) {
        Widget list = w.subWidgets[0];
        menuStep(w);
        drive(list);
        int quest = takeChoice(38);
        if (quest >= 0) {
            list.scrollTo(slotValues[list.slot], quest);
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
        closeOnMark(w, 268, 30);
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
        closeOnTap(w);
    }

    static void updateType60(Widget w) {
        closeOnTap(w);
    }

    static void updateType65(Widget w) {
        updateWarehouse(w);
    }

    static void updateType67(Widget w) {
        updateQuests(w);
    }

    /**
     * The trial screen: its buy entry starts a purchase, 4 opens the recharge cards; a paid
     * purchase closes it.
     */
    static void updateType68(Widget w) {
        if (!trialActive) {
            w.state = -1;
        }
        if (closed(w)) {
            return;
        }
        if (w.pendingTarget == 0) {
            purchase(productId, null, 0);
        } else {
            navigate(w);
        }
    }

    static void updateType69(Widget w) {
        updateQuestList(w);
    }

    static void updateType70(Widget w) {
        updateTransfer(w);
    }

    static void updateType71(Widget w) {
        updateStorage(w);
    }

    static void updateType72(Widget w) {
        navigate(w);
    }

    static void updateType73(Widget w) {
        navigate(w);
    }

    static void updateType74(Widget w) {
        updateCatalogue(w);
    }

    static void updateType75(Widget w) {
        answer(w);
    }

    /**
     * The friend row menu: an entry is reported to its opener once its follow-up is confirmed (OK
     * on 169, the first button on 95 and 106); the report (v3) goes to the game server as action
     * 2000, with this popup's placeholder as the wait box.
     */
    static void updateType76(Widget w) {
        int reply = option(w);
        int entry = pick(w, -1);
        if (reply >= 0 && reply == (rowOf(76, entry)[2] == 169 ? 1 : 0)) {
            if (entry == 3 && chosenRow < ListEntry.all.size()) {
                reportAction(2000, friendsOf(0)[chosenRow], w.children[0]);
            } else {
                w.pendingTarget = entry;
                answer(w);
            }
        }
    }

    static void updateType77(Widget w) {
        dialog(w);
    }

    static void updateType78(Widget w) {
        updateMall(w);
    }

    static void updateType86(Widget w) {
        updatePager(w);
    }

    static void updateType88(Widget w) {
        updateWheel(w);
    }

    static void updateType89(Widget w) {
        updateFriends(w);
    }

    static void updateType90(Widget w) {
        updateMail(w);
    }

    static void updateType91(Widget w) {
        updateMailInfo(w);
    }

    static void updateType92(Widget w) {
        navigate(w);
    }

    static void updateType93(Widget w) {
        dialog(w);
    }

    static void updateType94(Widget w) {
        dialog(w);
    }

    static void updateType95(Widget w) {
        dialog(w);
    }

    static void updateType97(Widget w) {
        dialog(w);
    }

    static void updateType98(Widget w) {
        updatePicker(w);
    }

    static void updateType99(Widget w) {
        updateArrowForm(w);
    }

    /** The stepper: 1 and 2 step the count (1 to 99), 0 reports it. */
    static void updateType101(Widget w) {
        if (w.data == null) {
            w.allocateData(1);
            w.setData(0, 1);
        }
        int v = w.pendingTarget;
        if (closed(w)) {
            return;
        }
        if (v == 1 || v == 2) {
            w.data[0] = Math.max(1, Math.min(99, w.data[0] + (v == 1 ? 1 : -1)));
        } else if (v == 0) {
            w.pendingTarget = w.data[0];
            answer(w);
        }
    }

    static void updateType102(Widget w) {
        dialog(w);
    }

    static void updateType103(Widget w) {
        dialog(w);
    }

    static void updateType104(Widget w) {
        updateFormation(w);
    }

    static void updateType106(Widget w) {
        dialog(w);
    }

    static void updateType107(Widget w) {
        updateSections(w);
    }

    static void updateType109(Widget w) {
        updateAvatar(w);
    }

    /** The six slots: a slot is picked, OK (6) reports it once one is. */
    static void updateType110(Widget w) {
        int v = w.pendingTarget;
        int slot = pick(w, v < 6 ? v : -1);
        if (!closed(w) && v == 6 && slot >= 0) {
            w.pendingTarget = slot;
            answer(w);
        }
    }

    static void updateType111(Widget w) {
        dialog(w);
    }

    static void updateType112(Widget w) {
        updateBuy(w);
    }

    static void updateType113(Widget w) {
        updateItemDetail(w);
    }

    /** The ranking: a chosen player joins the friend list, and a message says so. */
    static void updateType114(Widget w) {
        int entry = pickRow(w, progressBounds, 85, 3);
        if (entry >= 0) {
            ListEntry player = rankEntries[entry];
            showDialog(player.name + textOf(addFriend(player) ? 51433 : 51434), -1, -1, null);
        }
    }

    static void updateType115(Widget w) {
        dialog(w);
    }

    static void updateType116(Widget w) {
        dialog(w);
    }

    static void updateType117(Widget w) {
        dialog(w);
    }

    static void updateType118(Widget w) {
        dialog(w);
    }

    /**
     * The wait box: the request waiting on it goes on to its reply; it closes once no request runs
     * for it. A failed request makes it the message box 118 instead.
     */
    static void updateType119(Widget w) {
        synchronized (w) {
            if (w.variant == 1) {
                w.variant = -1;
                w.notifyAll();
            }
        }
        for (int i = 0; i < RequestTask.taskPool.length; i++) {
            if (RequestTask.taskPool[i].listener == w) {
                return;
            }
        }
        // a failed request has made this widget the message box before it let go of it
        if (w.screenId == 119) {
            w.state = -1;
            closed(w);
        }
    }

    static void updateType121(Widget w) {
        updateEffects(w);
    }

    static void updateType122(Widget w) {
        answer(w);
    }

    static void updateType123(Widget w) {
        updateFinish(w);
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

    /** Events: v1 loads the announcement first, and 168 opens once it is there; the rest by the table. */
    static void updateType128(Widget w) {
        if (w.pendingTarget == 1) {
            showAnnouncement(w, 0);
        } else {
            navigate(w);
        }
    }

    static void updateType130(Widget w) {
        answer(w);
    }

    static void updateType131(Widget w) {
        updateQuantity(w);
    }

    static void updateType132(Widget w) {
        updateModes(w);
    }

    static void updateType133(Widget w) {
        answer(w);
    }

    static void updateType134(Widget w) {
        updateNumber(w);
    }

    static void updateType138(Widget w) {
        updateArrowForm(w);
    }

    /**
     * The menu for the marked friends: 0 removes them once 111 confirms, 1 moves them to the top or
     * bottom (102), 2 keeps or clears the marks (115); other closes clear them.
     */
    static void updateType139(Widget w) {
        int reply = option(w);
        int entry = pick(w, -1);
        boolean keep = false;
        if (reply == 0 || reply > 0 && entry > 0) {
            if (entry < 2) {
                moveMarked(entry == 0 ? -1 : reply);
            }
            keep = entry == 2 && reply == 0;
            w.pendingTarget = entry;
            answer(w);
        }
        if (w.state == -1 && !keep) {
            for (int i = 0; i < ListEntry.all.size(); i++) {
                ((ListEntry) ListEntry.all.elementAt(i)).marked = false;
            }
        }
    }

    /**
     * The search list: typing narrows the friends to the names holding the query (none opens 142);
     * a chosen row reports its friend list index.
     */
    static void updateType140(Widget w) {
        if (closed(w)) {
            return;
        }
        if (typed.length() > 0 && searchBuffer.toString().equals(SEARCH_HINT)) {
            searchBuffer.setLength(0);
        }
        boolean narrowed = typeInto(w, searchBuffer, 12, false);
        ListEntry[] hits = found();
        w.itemCount = hits.length;
        if (narrowed) {
            w.pageIndex = 0;
            if (hits.length == 0) {
                openScreen(142, -1);
            }
        } else if (w.pendingTarget > 0 && w.pendingTarget <= hits.length) {
            w.pendingTarget = ListEntry.all.indexOf(hits[w.pendingTarget - 1]);
            answer(w);
        }
    }

    /** The friend list: a chosen friend is marked and 139 opens for the marked ones. */
    static void updateType141(Widget w) {
        w.itemCount = ListEntry.all.size();
        int entry = pickRow(w, listFirstBounds, LIST_ROW, 5);
        if (entry >= 0) {
            ((ListEntry) ListEntry.all.elementAt(entry)).marked = true;
            w.pendingTarget = entry;
            navigate(w);
        }
    }

    static void updateType142(Widget w) {
        dialog(w);
    }

    static void updateType143(Widget w) {
        showEntry(w, historyEntries);
    }

    static void updateType144(Widget w) {
        showEntry(w, pagedEntries);
    }

    /** The card types: a type opens its form. */
    static void updateType145(Widget w) {
        if (!closed(w)) {
            navigate(w);
        }
    }

    /**
     * The card form: picks a denomination, 7 and 8 open the fields, 9 buys with them (or says what
     * is missing), 10 cancels; closing clears the form.
     */
    static void updateType146(Widget w) {
        int[] amounts = cardDenominations[w.variant];
        int v = w.pendingTarget;
        if (!closed(w)) {
            int amount = Math.max(0, pick(w, v < amounts.length ? v : -1));
            if (v == 9 && cardNumber.length() > 0 && cardPassword.length() > 0) {
                String item = productId + ":" + amounts[amount] + ":" + cardNumber;
                purchase(item, cardPassword.toString(), w.variant);
                answer(w);
            } else if (v == 9) {
                openScreen(118, 51422);
            } else if (v == 10) {
                answer(w);
            } else {
                navigate(w);
            }
        }
        if (w.state == -1) {
            formOpen = false;
            cardNumber.setLength(0);
            cardPassword.setLength(0);
        }
    }

    /** The card number (147) or password (148) field: the number keys type, a tap closes it. */
    static void updateType147(Widget w) {
        typeInto(w, w.screenId == 147 ? cardNumber : cardPassword, 20, true);
        if (consume(inRect(0, 0, 320, 480))) {
            w.state = -1;
            closed(w);
        }
    }

    static void updateType150(Widget w) {
        updateOffers(w);
    }

    static void updateType151(Widget w) {
        dialog(w);
    }

    static void updateType152(Widget w) {
        dialog(w);
    }

    static void updateType153(Widget w) {
        dialog(w);
    }

    static void updateType154(Widget w) {
        dialog(w);
    }

    static void updateType155(Widget w) {
        dialog(w);
    }

    static void updateType156(Widget w) {
        answer(w);
    }

    static void updateType157(Widget w) {
        updatePage(w);
    }

    static void updateType158(Widget w) {
        navigate(w);
    }

    static void updateType159(Widget w) {
        updateEntries(w);
    }

    static void updateType163(Widget w) {
        dialog(w);
    }

    static void updateType167(Widget w) {
        navigate(w);
    }

    static void updateType169(Widget w) {
        dialog(w);
    }

    static void updateType200(Widget w) {
        dialog(w);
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
        dismissEffects(w);
    }

    /** The hair tile that the preview moved and hid goes back to its place on the avatar screen. */
    static void dismissType122(Widget w) {
        sprites[spriteIds[0]].setPosition(255, 310);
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

    static void dismissType169(Widget w) {
        dismissed(w);
    }


    // Scene loader, open and close animations, loading screen

    /** Frames of a screen's open or close animation (setting 4). */
    static final int ANIMATION_FRAMES = 6;
    /** Screens without a frame of their own; they open and close without animation. */
    static final int[] UNFRAMED = {26, 35, 51, 59};
    /** The progress of a new game, as it was when the data had loaded. */
    private static byte[] freshState;
    /** The shape of the message box that the pair in messageBoxSprites is cut for. */
    private static Widget messageFrame;

    /** Shows the loading scene until hideLoader; with restore it first puts back savedState. */
    static void showLoader(boolean restore) {
        if (scene == null) {
            try {
                scene = new FrameRenderer(8, 8, 0, Image.createImage("/loading"), true);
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
            w.animation.done = true;
            w.state = 0;
        } else if (w.state == 9) {
            closeNow(w);
        }
    }

    /**
     * With setting 4 on, messageBoxSprites holds an open/close pair for the next message box (118)
     * that a platform task opens. A box that took the pair gives it back to the pool when it
     * closes, and a new pair is cut; with the setting off an untaken pair goes back at once.
     */
    static void armMessageSprites() {
        FrameRenderer open = messageBoxSprites[0];
        if (open != null && (open.elapsed > 0 || open.done)) {
            open = null;
            messageBoxSprites[0] = null;
            messageBoxSprites[1] = null;
        }
        if (savedValues[3] == 1 && open == null && PooledSprite.available() >= 2) {
            if (messageFrame == null) {
                messageFrame = Widget.obtainFromPool();
                messageFrame.setBounds(40, 140, 240, 190);
                messageFrame.setPatch(0, 1, 2, 0x343428, 0);
            }
            messageBoxSprites[0] = PooledSprite.createWithLayout(messageFrame, ANIMATION_FRAMES, 4);
            messageBoxSprites[1] = PooledSprite.createWithLayout(messageFrame, -ANIMATION_FRAMES, 4);
        } else if (savedValues[3] == 0 && open != null) {
            open.release();
            messageBoxSprites[1].release();
            messageBoxSprites[0] = null;
            messageBoxSprites[1] = null;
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

    // Story script (TaskNode). readScript builds a tree of steps from a data file; stepStory
    // updates it once a frame. Step types: 0 set a value, 1 a scene and its curtain, 2 wait,
    // 3 move a sprite, 4 dialogue box 40, 5 choice menu 41 (popup 43), 6 centred dialog 42,
    // 7 text box 60, 8 grant a reward, 9 black cover 51, 10 text box 39, 11 field scene 26,
    // 12 caption card 59, 13 invisible timer 35, 14 open a screen, 15 scripted input command,
    // 16 scripted cursor. Screen steps take their text as params[0] and params[1] frames after
    // which the screen closes by itself (0: it waits for a tap).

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
            int[] values = new int[cells.length];
            for (int j = 0; j < cells.length; j++) {
                values[j] = Integer.parseInt(cells[j]);
            }
            TaskNode node = TaskNode.obtain();
            node.init(values[0], values[1]);
            node.setPosition(values[2], values[3], values[4], values.length > 5 ? values[5] : 0, values.length > 5 ? 1 : 0);
            for (int j = 6; j < values.length; j++) {
                node.addParam(values[j]);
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
    static void drawBox(Graphics g, Widget w, int lead) {
        w.drawFrame(g);
        g.setClip(0, 0, 320, 480);
        g.setColor(0x202838);
        int[] b = w.bounds;
        drawText(g, textOf(w.variant), b[0] + 12, b[1] + 12 + lead, b[2] - 24, 20);
    }

    /** The choice menu: its prompt (the variant) over its entries, the one under the cursor lit. */
    static void drawChoice(Graphics g, Widget w) {
        w.drawFrame(g);
        g.setClip(0, 0, 320, 480);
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
    static void drawField(Graphics g, Widget w) {
        g.setClip(0, 0, 320, 480);
        g.setColor(0x5A7DB8);
        g.fillRect(0, 0, 320, 300);
        g.setColor(0x48703A);
        g.fillRect(0, 300, 320, 180);
        g.setColor(0xFFFFFF);
        drawText(g, textOf(w.variant), 12, 12, 296, 20);
        for (int i = 0; i < partySize; i++) {
            FrameRenderer actor = actors[partyIds[i]];
            g.setColor(0xF0D0B0);
            g.fillRect(actor.x - 8, actor.y - 56, 16, 16);
            g.setColor(CLOTHES[actor.stats[71] % CLOTHES.length]);
            g.fillRect(actor.x - 12, actor.y - 40, 24, 40);
            g.setColor(0xFFFFFF);
            drawText(g, actor.playerName, actor.x, actor.y + 4, 80, 17);
        }
    }

    /** Type 0, set a value: progressCounters[params[0]] = params[1]. It finishes at once. */
    static void handleTask0(TaskNode node) {
        if (node.paramCount >= 2) {
            progressCounters[node.params[0]] = node.params[1];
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
     * Type 5, choice menu 41: prompt params[0]; the chosen entry goes to progressCounters[params[2]]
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
        FrameRenderer actor = actors[node.params[0]];
        actor.setPosition(actor.x + (node.x - actor.x) / node.elapsed, actor.y + (node.y - actor.y) / node.elapsed);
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
            progressCounters[param(node, 2, 0)] = Math.max(-1, takeChoice(41));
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
