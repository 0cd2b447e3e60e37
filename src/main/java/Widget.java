/*
 * Builds, runs, draws and tears down a tree of pooled UI widgets on the MIDP lcdui Graphics API.
 * runAction resets a widget and calls its screen's builder, which takes widgets from a static
 * 128-entry pool as hit-test items, children and sub widgets; release pushes a whole subtree back.
 * Each frame, update either forwards to the active child or runs the widget's state machine (8
 * intro animation, 9 exit animation, -1 close) together with per-screen GameConfig logic, while
 * drawNode paints the body, sub widgets, overlay and visible children. Selections live in
 * GameConfig.slotValues at each widget's slot, and static fields share focus and scripted-input
 * state. initPool must run before any builder.
 */
import java.io.IOException;
import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Unqualified names such as skipScreens, hintTop, progressBounds, wideBounds and
 * DEFAULT_PAGE_COUNT are not declared in this class, which has no superclass, so they come from
 * ConstantsTable as interface constants.
 */
public class Widget implements ConstantsTable {
  /**
   * Number of widgets initPool creates once. obtainFromPool pops from index 127 downward and
   * release pushes back, so this bounds how many widgets can be out of the pool at one time across
   * every open screen and their items.
   */
  static final int POOL_SIZE = 128;

  static final int MAX_DEPTH = 2;

  /**
   * Shared tile sheet behind every nine-patch frame: drawFrame and setPatch read tile widths and
   * heights from it and drawFrame draws the tiles. Screen 61 also uses it as a one-shot animation,
   * which buildScreen61 positions and advanceAnimation steps. It must be set through setTileSheet
   * before a widget with non-negative patch indices is drawn or given kind 1.
   */
  static FrameRenderer tileSheet;

  /**
   * Ends a one-frame tap or cancel: the next update that gets past the focus check clears it
   * together with tapped and cancelled, after that widget's sub widgets have been updated.
   */
  static boolean pendingReset = false;

  /**
   * Kind of the pending scripted command for runCommand: 0 adds commandValue to waitFrames, 1
   * moves the widget's slot to commandValue, 2 sets tapped, 3 sets cancelled, 4 zeroes the slot
   * and 5 stores commandValue as inputMode. Any other value does nothing.
   */
  static int commandType = -1;

  /**
   * Argument for commandType; kinds 0, 1 and 5 read it.
   */
  static int commandValue = -1;

  /**
   * Set by command kind 2 and cleared with cancelled when pendingReset is handled.
   */
  static boolean tapped = false;

  /**
   * Set by command kind 3. In scripted input modes updateInput copies it into its done flag, so a
   * widget that reaches the script query while it is true closes on that frame.
   */
  static boolean cancelled = false;

  /**
   * Frames the scripted input modes sit out: while positive, updateInput decrements it and returns
   * before touching state, delay or pendingTarget. Example: command kind 0 with value 3 makes the
   * next three scripted updateInput calls return early, counted across all widgets that make them.
   */
  static int waitFrames = 0;

  /**
   * Free list used as a stack: poolTop is the index of the next widget obtainFromPool hands out,
   * and release increments it before storing the returned widget there. Null until initPool runs.
   */
  private static Widget[] pool = null;

  static int poolTop = 0;

  /**
   * Chooses how updateInput reads input: 0 hit-tests items through handleSelection, 1 and 2 follow
   * a position from GameConfig.queryScroll. Set by runCommand kind 5; refreshState drops a
   * widget's sub widgets while it is not 0.
   */
  static byte inputMode = 0;

  /**
   * Screen id that has focus, or -1 for none. open sets it to the opened widget's screenId and
   * refreshState moves it back when one closes; ids listed in skipScreens become -1. While the
   * root screen is visible and some screen has focus, update runs only widgets with that screenId,
   * and drawNode calls GameConfig.drawOverlay for them.
   */
  static int previousScreenId = -1;

  /**
   * Focus held before the root screen opened, kept so refreshState can restore it when the root
   * screen closes.
   */
  static int savedScreenId = -1;

  /**
   * Zeroed by resetState and resetScroll.
   */
  int frame;

  /**
   * x, y, width, height; allocated on the first setBounds and set to null by reset. Builders read
   * it, which is why configure sets it before calling runAction. drawFrame draws nothing while it
   * is null or has a zero or negative width or height.
   */
  int[] bounds;

  /**
   * Set by addChild and addSubWidget but not by addItem, so items have no parent. open uses it to
   * make this widget the parent's active child, and refreshState to give control back.
   */
  Widget parent;

  /**
   * Extra widget drawn after sub widgets and before children when its own flag is set. Each update
   * calls advanceIdle on it, so it stays hidden until the owner has gone 61 updates without
   * resetScroll. release frees it with the owner.
   */
  Widget overlay;

  boolean visible;

  /**
   * Index into GameConfig.slotValues where this widget keeps its selected entry; set by
   * setNavigation, or directly by buildScreen37 and buildScreen38. runAction writes 0 to that
   * entry after the builder has run.
   */
  int slot;

  /**
   * Extra argument from runAction, read by builders such as 73, 112, 113, 118 and 146.
   * selectSubWidget overwrites it with the screenId of the sub widget it shows, and buildScreen49
   * and buildScreen155 replace it with their own value.
   */
  int variant;

  /**
   * Index in children of the child that update forwards to; -1 means this widget runs its own
   * frame. open sets it on the parent, refreshState clears it there.
   */
  int activeChildIndex;

  /**
   * Set by buildScreen168 to a DetailPanel sized by the wrapped text height.
   */
  ScrollList scroller;

  /**
   * When true, the scripted input modes skip their query for this widget; resetState clears it.
   */
  boolean busy;

  /**
   * Growable int list whose meaning depends on the screen. allocateData gives the first capacity,
   * dataCount counts entries added by appendData, and setData writes by index anywhere inside the
   * allocated length.
   */
  int[] data;

  int dataCount;

  /**
   * Frames left before updateInput closes the widget. It counts down once per default-state
   * update, after input handling, and 0 triggers the close; -1, set by resetState and openNow, is
   * never decremented and so never times out. Example: openAfter(2) sees 2 then 1 on the first two
   * updates and closes on the third.
   */
  int delay;

  /**
   * Intro animation: drawn alone in state 8 and as a background once it has finished. dismiss
   * releases it unless an ancestor holds the same renderer.
   */
  FrameRenderer animation;

  /**
   * Exit animation played in state 9 before the widget is finally closed; update releases it when
   * it finishes.
   */
  FrameRenderer altAnimation;

  /**
   * Number of selectable entries behind the slot: scrollTo clamps or wraps targets to
   * 0..itemCount-1. For a widget made by setItem it holds the offset handleSelection adds to
   * pageIndex, or the sub widget index for action 15.
   */
  int itemCount;

  /**
   * Entries, or grid strips, per page: handleSelection's page actions move pageIndex by it, and
   * handleDrag uses it with pageRows to lay out and count pages.
   */
  int pageCols;

  /**
   * Selection handed on this frame, or -1. updateInput copies GameConfig.selectedValue into it
   * each frame the widget stays open, and handleDrag stores the slot value a tapped cell replaced;
   * a non-negative value makes handleDrag call refreshState.
   */
  int pendingTarget;

  /**
   * In handleSelection the first visible entry, added to an item's offset to form its target; in
   * handleDrag the current page number.
   */
  int pageIndex;

  /**
   * Three navigation values stored by setNavigation. updateInput reads input only while this is
   * non-null, so builders that want input without setNavigation allocate a bare array. reset sets
   * it to null.
   */
  int[] params;

  /**
   * Makes scrollTo send a target past either end to the opposite end instead of clamping it.
   */
  boolean wrapping;

  /**
   * Set by handleDrag from computePageCount each time it runs and by builders that bind a grid.
   */
  int pageCount;

  /**
   * Counted up by advanceIdle while 60 or less; resetScroll zeroes it.
   */
  int idleFrames;

  /**
   * Cells per strip in handleDrag; with pageCols it gives the entries on one page.
   */
  int pageRows;

  /**
   * Translucent interior image built by setPatch for kind 1 and drawn by drawFrame instead of a
   * solid fill. It is kept until reset, so later kind 1 calls on the same widget reuse it.
   */
  Image patchImage;

  /**
   * Node in a doubly linked SkillNode list that follows the slot value: scrollTo and runCommand
   * step it by the same distance the slot moves.
   */
  SkillNode cursor = null;

  /**
   * Node at the start of the visible page; the page actions in handleSelection and handleDrag step
   * it by the same amount pageIndex moves.
   */
  SkillNode scrollCursor = null;

  /**
   * ScrollBar updated each default-state frame before updateInput; buildScreen121 creates it and
   * resetState drops it.
   */
  ScrollBar effect = null;

  int subWidgetCount = 0;

  /**
   * Hit-test items in the order handleSelection tests them; itemTotal counts them, with room for
   * 65. Items are widgets built by setItem whose state is an action code and whose itemCount is an
   * offset.
   */
  Widget[] items = new Widget[65];

  byte itemTotal = 0;

  int childCount = 0;

  /**
   * Up to 8 children; drawNode draws the visible ones after everything else, and update forwards
   * to the one at activeChildIndex.
   */
  Widget[] children = new Widget[8];

  /**
   * Frame style from setPatch: corner tile, horizontal edge tile, vertical edge tile, fill colour
   * (negative for none) and kind, where 1 selects patchImage. Neither resetState nor reset touches
   * it, so a builder that skips setPatch keeps what the pooled widget last had.
   */
  int[] patch = new int[5];

  /**
   * Centre x, y, width, height and r, read by drawHandles and by handleDrag's gesture check. The
   * field initializer allocates it but reset sets it to null, so a recycled widget needs
   * setMargins before either is used.
   */
  int[] margins = new int[5];

  /**
   * Up to 2 widgets updated after this one when visible and drawn before the overlay and children;
   * addSubWidget records no indexInParent for them.
   */
  Widget[] subWidgets = new Widget[2];

  /**
   * Screen id chosen by runAction; it selects the builder, the draw and update handlers in
   * GameConfig and the dismiss hook.
   */
  int screenId = 0;

  /**
   * Per-frame state: 0 idle, 4 moved back, 5 moved forward, 6 wrapped or stopped, 7 cell picked by
   * drag, 8 intro animation, 9 exit animation and -1 close. updateInput sets it to 0 on each frame
   * it runs, so 4 to 7 last a single frame. On items it holds the action code instead.
   */
  int state = 0;

  /**
   * When true, refreshState on a widget with no parent calls GameConfig.saveState as it closes.
   */
  boolean needsRefresh = false;

  /**
   * Position in the parent's children, set by addChild, or in the owner's items, set by addItem;
   * open uses it to mark this widget as the parent's active child.
   */
  int indexInParent = 0;

  /**
   * Private so widgets come only from initPool and are recycled through obtainFromPool and
   * release.
   */
  private Widget() {}

  /**
   * Draws two h by r outlines either side of a gap of width w centred on margins x: the left one
   * ends at x - w/2 and the right one starts at x + w/2. Example: margins (117, 381, 20, 90, 30)
   * give half 10, so boxes at x 17 and x 127, both 90 wide and 30 tall at y 381.
   */
  private void drawHandles(Graphics g) {
    if (this.margins != null) {
      int x = this.margins[0];
      int y = this.margins[1];
      int w = this.margins[2];
      int h = this.margins[3];
      int r = this.margins[4];

      int half = w / 2;

      g.setColor(-15728656);

      g.drawRect(x - half - h, y, h, r);
      g.drawRect(x + half, y, h, r);

    }
  }

  static void initPool() {
    // Runs once; later calls keep the existing pool and its current poolTop.
    if (pool == null) {
      pool = new Widget[POOL_SIZE];
      poolTop = POOL_SIZE - 1;
      for (int idx = 0; idx < POOL_SIZE; ++idx) {
        pool[idx] = new Widget();
      }
    }
  }

  /**
   * Writing -1, -1 is how a handled tap, or a tap during an animation, is kept from being seen
   * again later in the frame.
   */
  static void setTouchPos(int x, int y) {
    GameConfig.touchX = x;
    GameConfig.touchY = y;
  }

  // Returns the depth at which this widget sits below target, -1 if it is not
  // found and -2 for a null target.
  private int findDepth(Widget target, int depth) {
    // Searches the subtree under target for this widget; this stays fixed while target walks down.
    // Example: with this a grandchild of root, depthOf(root) visits root at 0, the child at 1 and
    // finds this at 2, returning 2; depthOf(this) returns 0 at once.
    if (target != null) {
      if (this != target) {
        int count = target.childCount;
        if (count > 0) {
          int next = depth + 1;
          for (int idx = 0; idx < count; ++idx) {
            depth = findDepth(target.children[idx], next);
            // A hit deeper in the tree is at least next, while a miss returns -1, so the first hit
            // ends the search.
            if (depth >= next) {
              return depth;
            }
          }
        }
        // No child of target led to this widget.
        depth = -1;
      }
    } else {
      depth = -2;
    }
    return depth;
  }

  /**
   * Pops the widget at poolTop. It keeps its screenId, state, slot and patch from earlier use
   * until configure, setItem or runAction resets it.
   */
  static Widget obtainFromPool() {
    Widget free = pool[poolTop];

    --poolTop;

    return free;
  }

  /**
   * Ceiling of itemCount over a page of pageCols times pageRows, never less than 1. Example: 13
   * entries on 3 by 3 pages give 1 full page and a remainder of 4, so 2; 0 entries still give 1.
   * Both page sizes must be non-zero.
   */
  private int computePageCount() {
    int rowsPerPage = pageCols * pageRows;
    int full = itemCount / rowsPerPage;
    int count = (itemCount % rowsPerPage > 0 ? 1 : 0) + full;
    return count > 0 ? count : 1;
  }

  static void setTileSheet(FrameRenderer sheet) {
    tileSheet = sheet;
  }

  /**
   * Keeps the existing array, so anything already holding it sees the new values.
   */
  void setBounds(int x, int y, int w, int h) {
    if (this.bounds == null) {
      this.bounds = new int[4];
    }

    this.bounds[0] = x;
    this.bounds[1] = y;
    this.bounds[2] = w;
    this.bounds[3] = h;
  }

  /**
   * Adds a close item (action 4) with offset 0.
   */
  void addControl(int x, int y, int w, int h) {
    addButton(x, y, w, h, 4, 0);
  }

  /**
   * this.visible gates only this widget's own body: sub widgets are drawn whatever it says, while
   * the overlay and children are checked against their own flags. Within the body, states 8 and 9
   * draw an animation instead of the screen.
   */
  void drawNode(Graphics g) {
    int childIdx = 0;
    if (this.visible) {
      // The focused screen gets GameConfig.drawOverlay first, beneath its body, unless saveCount
      // is 2.
      if (previousScreenId >= 0 && this.screenId == previousScreenId &&
        GameConfig.saveCount != 2) {
        GameConfig.drawOverlay(g);
      }
      switch (this.state) {
      // open sets state 8 only when an animation is present, so it is drawn here without a null
      // check.
      case 8:
        this.animation.draw(g, 0, 0);
        break;
      // Exit animation only; the screen body is not drawn while it plays.
      case 9:
        if (this.altAnimation != null) {
          this.altAnimation.draw(g, 0, 0);
        }
        break;
      default:
        // An intro animation that has finished stays as the background under the screen body.
        if (this.animation != null) {
          this.animation.draw(g, 0, 0);
        }
        // Screen body per screenId; some ids share a handler (12 and 13, 9 and 17, 86 and 87, 147
        // and 148), and ids without a case draw nothing here.
        switch (this.screenId) {
        case 1:
          GameConfig.drawType1(g, this);
          break;
        case 2:
          GameConfig.drawType2(g, this);
          break;
        case 4:
          GameConfig.drawType4(g, this);
          break;
        case 5:
          GameConfig.drawType5(g, this);
          break;
        case 6:
          GameConfig.drawType6(g, this);
          break;
        case 7:
          GameConfig.drawType7(g, this);
          break;
        case 8:
          GameConfig.drawType8(g, this);
          break;
        case 9:
          GameConfig.drawType9(g, this);
          break;
        case 10:
          GameConfig.drawType10(g, this);
          break;
        case 11:
          GameConfig.drawType11(g, this);
          break;
        case 12:
        case 13:
          GameConfig.drawType12(g, this);
          break;
        case 14:
          GameConfig.drawType14(g, this);
          break;
        case 15:
          GameConfig.drawType15(g, this);
          break;
        case 16:
          GameConfig.drawType16(g, this);
          break;
        case 17:
          GameConfig.drawType9(g, this);
          break;
        case 18:
          GameConfig.drawType18(g, this);
          break;
        case 19:
          GameConfig.drawType19(g, this);
          break;
        case 20:
          GameConfig.drawType20(g, this);
          break;
        case 22:
          GameConfig.drawType22(g, this);
          break;
        case 24:
          GameConfig.drawType24(g, this);
          break;
        case 25:
          GameConfig.drawType25(g, this);
          break;
        case 26:
          GameConfig.drawType26(g, this);
          break;
        case 27:
          GameConfig.drawType27(g, this);
          break;
        case 32:
          GameConfig.drawType32(g, this);
          break;
        case 33:
          GameConfig.drawType33(g, this);
          break;
        case 34:
          GameConfig.drawType34(g, this);
          break;
        case 36:
          GameConfig.drawType36(g, this);
          break;
        case 37:
          GameConfig.drawType37(g, this);
          break;
        case 38:
          GameConfig.drawType38(g, this);
          break;
        case 39:
          GameConfig.drawType39(g, this);
          break;
        case 40:
          GameConfig.drawType40(g, this);
          break;
        case 41:
          GameConfig.drawType41(g, this);
          break;
        case 42:
          GameConfig.drawType42(g, this);
          break;
        case 43:
          GameConfig.drawType43(g, this);
          break;
        case 45:
          GameConfig.drawType45(g, this);
          break;
        case 46:
          // Not drawn while trialActive or offlineMode is set.
          if (!GameConfig.trialActive && !GameConfig.offlineMode) {
            GameConfig.drawType46(g, this);
          }
          break;
        case 47:
          GameConfig.drawType47(g, this);
          break;
        case 48:
          GameConfig.drawType48(g, this);
          break;
        case 49:
          GameConfig.drawType49(g, this);
          break;
        case 51:
          GameConfig.drawType51(g, this);
          break;
        case 52:
          GameConfig.drawType52(g, this);
          break;
        case 56:
          GameConfig.drawType56(g, this);
          break;
        case 57:
          GameConfig.drawType57(g, this);
          break;
        case 58:
          // Drawn only while input is not locked and the parent is neither animating in or out nor
          // closing; this case reads parent, so a screen 58 widget needs one.
          if (!GameConfig.lockInput && this.parent.state != 8 &&
            this.parent.state != 9 && this.parent.state != -1) {
            GameConfig.drawType58(g, this);
          }
          break;
        case 59:
          GameConfig.drawType59(g, this);
          break;
        case 60:
          GameConfig.drawType60(g, this);
          break;
        case 61:
          GameConfig.drawType61(g, this);
          break;
        case 63:
          GameConfig.drawType63(g, this);
          break;
        case 65:
          GameConfig.drawType65(g, this);
          break;
        case 67:
          GameConfig.drawType67(g, this);
          break;
        case 68:
          // Drawn only while trialActive is set.
          if (GameConfig.trialActive) {
            GameConfig.drawType68(g, this);
          }
          break;
        case 69:
          GameConfig.drawType69(g, this);
          break;
        case 70:
          GameConfig.drawType70(g, this);
          break;
        case 71:
          GameConfig.drawType71(g, this);
          break;
        case 72:
          GameConfig.drawType72(g, this);
          break;
        case 73:
          GameConfig.drawType73(g, this);
          break;
        case 74:
          GameConfig.drawType74(g, this);
          break;
        case 75:
          GameConfig.drawType75(g, this);
          break;
        case 76:
          GameConfig.drawType76(g, this);
          break;
        case 77:
          GameConfig.drawType77(g, this);
          break;
        case 78:
          GameConfig.drawType78(g, this);
          break;
        case 86:
        case 87:
          GameConfig.drawType86(g, this);
          break;
        case 88:
          GameConfig.drawType88(g, this);
          break;
        case 89:
          GameConfig.drawType89(g, this);
          break;
        case 90:
          GameConfig.drawType90(g, this);
          break;
        case 91:
          GameConfig.drawType91(g, this);
          break;
        case 92:
          GameConfig.drawType92(g, this);
          break;
        case 93:
          GameConfig.drawType93(g, this);
          break;
        case 94:
          GameConfig.drawType94(g, this);
          break;
        case 95:
          GameConfig.drawType95(g, this);
          break;
        case 96:
          GameConfig.drawType96(g, this);
          break;
        case 97:
          GameConfig.drawType97(g, this);
          break;
        case 98:
          GameConfig.drawType98(g, this);
          break;
        case 99:
          GameConfig.drawType99(g, this);
          break;
        case 100:
          GameConfig.drawType100(g, this);
          break;
        case 101:
          GameConfig.drawType101(g, this);
          break;
        case 102:
          GameConfig.drawType102(g, this);
          break;
        case 103:
          GameConfig.drawType103(g, this);
          break;
        case 104:
          GameConfig.drawType104(g, this);
          break;
        case 106:
          GameConfig.drawType106(g, this);
          break;
        case 107:
          GameConfig.drawType107(g, this);
          break;
        case 109:
          GameConfig.drawType109(g, this);
          break;
        case 110:
          GameConfig.drawType110(g, this);
          break;
        case 111:
          GameConfig.drawType111(g, this);
          break;
        case 112:
          GameConfig.drawType112(g, this);
          break;
        case 113:
          GameConfig.drawType113(g, this);
          break;
        case 114:
          GameConfig.drawType114(g, this);
          break;
        case 115:
          GameConfig.drawType115(g, this);
          break;
        case 116:
          GameConfig.drawType116(g, this);
          break;
        case 117:
          GameConfig.drawType117(g, this);
          break;
        case 118:
          GameConfig.drawType118(g, this);
          break;
        case 119:
          GameConfig.drawType119(g, this);
          break;
        case 121:
          GameConfig.drawType121(g, this);
          break;
        case 122:
          GameConfig.drawType122(g, this);
          break;
        case 123:
          GameConfig.drawType123(g, this);
          break;
        case 124:
          GameConfig.drawType124(g, this);
          break;
        case 125:
          GameConfig.drawType125(g, this);
          break;
        case 126:
          GameConfig.drawType126(g, this);
          break;
        case 127:
          GameConfig.drawType127(g, this);
          break;
        case 128:
          GameConfig.drawType128(g, this);
          break;
        case 130:
          GameConfig.drawType130(g, this);
          break;
        case 131:
          GameConfig.drawType131(g, this);
          break;
        case 132:
          GameConfig.drawType132(g, this);
          break;
        case 133:
          GameConfig.drawType133(g, this);
          break;
        case 134:
          GameConfig.drawType134(g, this);
          break;
        case 138:
          GameConfig.drawType138(g, this);
          break;
        case 139:
          GameConfig.drawType139(g, this);
          break;
        case 140:
          GameConfig.drawType140(g, this);
          break;
        case 141:
          GameConfig.drawType141(g, this);
          break;
        case 142:
          GameConfig.drawType142(g, this);
          break;
        case 143:
          GameConfig.drawType143(g, this);
          break;
        case 144:
          GameConfig.drawType144(g, this);
          break;
        case 145:
          GameConfig.drawType145(g, this);
          break;
        case 146:
          GameConfig.drawType146(g, this);
          break;
        case 147:
        case 148:
          GameConfig.drawType147(g, this);
          break;
        case 150:
          GameConfig.drawType150(g, this);
          break;
        case 151:
          GameConfig.drawType151(g, this);
          break;
        case 152:
          GameConfig.drawType152(g, this);
          break;
        case 153:
          GameConfig.drawType153(g, this);
          break;
        case 154:
          GameConfig.drawType154(g, this);
          break;
        case 155:
          GameConfig.drawType155(g, this);
          break;
        case 156:
          GameConfig.drawType156(g, this);
          break;
        case 157:
          GameConfig.drawType157(g, this);
          break;
        case 158:
          GameConfig.drawType158(g, this);
          break;
        case 159:
          GameConfig.drawType159(g, this);
          break;
        case 163:
          GameConfig.drawType163(g, this);
          break;
        case 167:
          GameConfig.drawType167(g, this);
          break;
        case 168:
          GameConfig.drawType168(g, this);
          break;
        case 169:
          GameConfig.drawType169(g, this);
          break;
        case 200:
          GameConfig.drawType200(g, this);
          break;
        default:
          break;
        }
        break;
      }
    }
    // Sub widgets draw before the overlay and children, so children end up on top of them.
    int subIdx = 0;
    while (subIdx < this.subWidgetCount) {
      this.subWidgets[subIdx].drawNode(g);
      subIdx++;
    }
    // The overlay's flag is the one advanceIdle toggles.
    if (this.overlay != null && this.overlay.visible) {
      this.overlay.drawNode(g);
    }
    // Children are drawn last, in index order, so later children cover earlier ones.
    while (childIdx < this.childCount) {
      if (this.children[childIdx].visible) {
        this.children[childIdx].drawNode(g);
      }
      childIdx++;
    }
  }

  // Draws a nine-patch frame: corner tiles, repeated horizontal and vertical
  // edge tiles and either a solid or a translucent fill.
  void drawFrame(Graphics g) {
    // Nothing is drawn for a missing or empty rectangle. A negative patch index leaves that tile
    // out and counts its size as 0.
    if (this.bounds != null && this.bounds[2] > 0 && this.bounds[3] > 0) {
      int cornerPatch = this.patch[0];
      int horizontalPatch = this.patch[1];
      int verticalPatch = this.patch[2];
      int fillColor = this.patch[3];
      // Edge thickness comes from the tiles themselves: edgeH is the horizontal tile's height and
      // edgeW the vertical tile's width.
      int edgeH = 0;
      int edgeW = 0;
      int cornerH;
      int cornerW;
      if (cornerPatch >= 0) {
        cornerW = tileSheet.widthOf(cornerPatch);
        cornerH = tileSheet.heightOf(cornerPatch);
      } else {
        cornerH = 0;
        cornerW = 0;
      }
      if (horizontalPatch >= 0) {
        edgeH = tileSheet.heightOf(horizontalPatch);
      }
      if (verticalPatch >= 0) {
        edgeW = tileSheet.widthOf(verticalPatch);
      }
      // Interior inside the edges. Example: bounds (0, 100, 320, 240) with 8-pixel vertical and
      // 6-pixel horizontal tiles give an interior at (8, 106) of 304 by 228.
      int cx = this.bounds[0] + edgeW;
      int cy = this.bounds[1] + edgeH;
      int cw = this.bounds[2] - (edgeW << 1);
      int ch = this.bounds[3] - (edgeH << 1);
      // The clip is the frame rectangle, so edge tiles are cut where they run past it; the clip
      // stays set when the method returns.
      g.setClip(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
      if (fillColor >= 0) {
        // Kind 1 uses the translucent image prepared by setPatch, placed at the interior corner;
        // any other kind fills with the solid colour.
        if (this.patch[4] == 1) {
          g.drawImage(this.patchImage, cx, cy, 0);
        } else {
          g.setColor(fillColor);
          g.fillRect(cx, cy, cw, ch);
        }
      }
      if (horizontalPatch >= 0) {
        int hx = this.bounds[0] + cornerW;
        int hy = this.bounds[1];
        int tileW = tileSheet.widthOf(horizontalPatch);
        // Tiles the top and bottom edges from the left corner while a whole tile still fits before
        // the right corner. Example: x 0, width 100, corners 10 and tiles 16 draw at 10, 26, 42
        // and 58, stopping at 74.
        while (hx < this.bounds[0] + this.bounds[2] - tileW - cornerW) {
          tileSheet.drawTile(g, horizontalPatch, hx, hy, 0);
          tileSheet.drawTile(g, horizontalPatch, hx, cy + ch, 1);
          hx += tileW;
        }
        // One more tile pinned against the right corner closes any gap the loop left. In the
        // example above it lands at 74, with no overlap; width 105 puts it at 79, over the loop
        // tile at 74. It is drawn only when the frame is wider than two corners.
        if (this.bounds[2] > cornerW << 1) {
          tileSheet.drawTile(g, horizontalPatch, this.bounds[2] + this.bounds[0] -
            tileW - cornerW, hy, 0);
          tileSheet.drawTile(g, horizontalPatch, this.bounds[2] + this.bounds[0] -
            tileW - cornerW, cy + ch, 1);
        }
      }
      if (verticalPatch >= 0) {
        int vx = this.bounds[0];
        int vy = this.bounds[1] + cornerH;
        int tileH = tileSheet.heightOf(verticalPatch);
        // Same scheme down the left and right edges; the right edge tile is drawn at the
        // interior's right side, cx + cw.
        while (vy < this.bounds[1] + this.bounds[3] - tileH - cornerH) {
          tileSheet.drawTile(g, verticalPatch, vx, vy, 0);
          tileSheet.drawTile(g, verticalPatch, cx + cw, vy, 2);
          vy += tileH;
        }
        if (this.bounds[3] > cornerH << 1) {
          tileSheet.drawTile(g, verticalPatch, vx, this.bounds[1] +
            this.bounds[3] - tileH - cornerH, 0);
          tileSheet.drawTile(g, verticalPatch, cx + cw, this.bounds[1] +
            this.bounds[3] - tileH - cornerH, 2);
        }
      }
      // Corners come last so they cover the ends of the edge runs; all four use the same tile with
      // a different last argument to drawTile.
      if (cornerPatch >= 0) {
        tileSheet.drawTile(g, cornerPatch, this.bounds[0], this.bounds[1], 0);
        tileSheet.drawTile(g, cornerPatch, this.bounds[0] + this.bounds[2] -
          cornerW, this.bounds[1], 2);
        tileSheet.drawTile(g, cornerPatch, this.bounds[0], this.bounds[1] +
          this.bounds[3] - cornerH, 1);
        tileSheet.drawTile(g, cornerPatch, this.bounds[0] + this.bounds[2] -
          cornerW, this.bounds[1] + this.bounds[3] - cornerH, 3);
      }
    }
  }

  /**
   * Outlines each item's hit rectangle under a 320 by 480 clip, the full area builders give their
   * root children, then draws the handles from margins.
   */
  void drawItems(Graphics g) {
    int idx = 0;
    while (idx < this.itemTotal) {
      g.setColor(12910592);
      g.setClip(0, 0, 320, 480);
      g.drawRect(this.items[idx].bounds[0], this.items[idx].bounds[1],
        this.items[idx].bounds[2], this.items[idx].bounds[3]);
      ++idx;
    }
    drawHandles(g);
  }

  /**
   * Affects children only; items and sub widgets keep their flags.
   */
  void setChildrenVisible(boolean visible) {
    int idx = 0;
    while (idx < this.childCount) {
      this.children[idx].visible = visible;
      ++idx;
    }
  }

  /**
   * Closes in up to two passes. If an exit animation remains after the checks below, this pass
   * only sets state 9; update plays it, releases it and sets -1, which calls closeScreen and so
   * this method again. releaseAll decides whether items go back to the pool.
   */
  void dismiss(boolean releaseAll)
    throws IOException {
    if (this.animation != null) {
      boolean unique = true;
      // A child that shares an ancestor's intro animation leaves it for that owner to release;
      // only the reference is dropped here.
      for (Widget up = this.parent; up != null; up = up.parent) {
        if (this.animation == up.animation) {
          unique = false;
          break;
        }
      }
      if (unique) {
        this.animation.release();
      }
      this.animation = null;
    }
    // savedValues[3] is the same setting open checks before playing animations; here 0 drops the
    // exit animation so the close happens in this pass.
    if (GameConfig.savedValues[3] == 0 && this.altAnimation != null) {
      this.altAnimation.release();
      this.altAnimation = null;
    }
    if (this.altAnimation == null) {
      if (releaseAll) {
        releaseItems();
      }
      // refreshState runs before the children are released, handing focus back to the parent or
      // the saved screen.
      refreshState();
      releaseChildren();
      releaseSubWidgets();
      this.visible = false;
      // Per-screen cleanup hook in GameConfig, run after everything below this widget has gone
      // back to the pool.
      switch (this.screenId) {
      case 40:
        GameConfig.dismissType40(this);
        break;
      case 47:
        GameConfig.dismissType47(this);
        break;
      case 48:
        GameConfig.dismissType48(this);
        break;
      case 49:
        GameConfig.dismissType49(this);
        break;
      case 63:
        GameConfig.dismissType63(this);
        break;
      case 65:
        GameConfig.dismissType65(this);
        break;
      case 67:
        GameConfig.dismissType67(this);
        break;
      case 68:
        GameConfig.dismissType68(this);
        break;
      case 69:
        GameConfig.dismissType69(this);
        break;
      case 70:
        GameConfig.dismissType70(this);
        break;
      case 71:
        GameConfig.dismissType71(this);
        break;
      case 73:
        GameConfig.dismissType73(this);
        break;
      case 74:
        GameConfig.dismissType74(this);
        break;
      case 75:
        GameConfig.dismissType75(this);
        break;
      case 78:
        GameConfig.dismissType78(this);
        break;
      case 89:
        GameConfig.dismissType89(this);
        break;
      case 95:
        GameConfig.dismissType95(this);
        break;
      case 96:
        GameConfig.dismissType96(this);
        break;
      case 97:
        GameConfig.dismissType97(this);
        break;
      case 99:
        GameConfig.dismissType99(this);
        break;
      case 100:
        GameConfig.dismissType100(this);
        break;
      case 101:
        GameConfig.dismissType101(this);
        break;
      case 102:
        GameConfig.dismissType102(this);
        break;
      case 103:
        GameConfig.dismissType103(this);
        break;
      case 104:
        GameConfig.dismissType104(this);
        break;
      case 109:
        GameConfig.dismissType109(this);
        break;
      case 110:
        GameConfig.dismissType110(this);
        break;
      case 111:
        GameConfig.dismissType111(this);
        break;
      case 112:
        GameConfig.dismissType112(this);
        break;
      case 113:
        GameConfig.dismissType113(this);
        break;
      case 114:
        GameConfig.dismissType114(this);
        break;
      case 118:
        GameConfig.dismissType118(this);
        break;
      case 121:
        GameConfig.dismissType121(this);
        break;
      case 122:
        GameConfig.dismissType122(this);
        break;
      case 124:
        GameConfig.dismissType124(this);
        break;
      case 125:
        GameConfig.dismissType125(this);
        break;
      case 127:
        GameConfig.dismissType127(this);
        break;
      case 131:
        GameConfig.dismissType131(this);
        break;
      case 134:
        GameConfig.dismissType134(this);
        break;
      case 138:
        GameConfig.dismissType138(this);
        break;
      case 140:
        GameConfig.dismissType140(this);
        break;
      case 144:
        GameConfig.dismissType144(this);
        break;
      case 151:
        GameConfig.dismissType151(this);
        break;
      case 152:
        GameConfig.dismissType152(this);
        break;
      case 153:
        GameConfig.dismissType153(this);
        break;
      case 154:
        GameConfig.dismissType154(this);
        break;
      case 155:
        GameConfig.dismissType155(this);
        break;
      case 156:
        GameConfig.dismissType156(this);
        break;
      case 163:
        GameConfig.dismissType163(this);
        break;
      case 167:
        GameConfig.dismissType167(this);
        break;
      case 168:
        GameConfig.dismissType168(this);
        break;
      case 169:
        GameConfig.dismissType169(this);
        break;
      default:
        break;
      }
    } else {
      this.state = 9;
    }
  }

  /**
   * While a child is active, only that child is updated; this widget's own logic, sub widgets and
   * overlay wait until refreshState clears activeChildIndex.
   */
  void update() {
    if (this.activeChildIndex >= 0) {
      this.children[this.activeChildIndex].update();
      return;
    }
    try {
      // Runs when the root screen is hidden, when this widget's screen has focus, or when nothing
      // has focus; otherwise the whole frame is skipped.
      if (!GameConfig.rootScreen.visible || previousScreenId == this.screenId ||
        previousScreenId < 0) {
        switch (this.state) {
        case -1:
          break;
        // Intro animation: touch is cleared each frame, and once the animation is done the widget
        // becomes idle but keeps it for drawing.
        case 8:
          this.animation.step();
          setTouchPos(-1, -1);
          if (this.animation.done) {
            this.state = 0;
          }
          break;
        // Exit animation: once done it is released, and state -1 lets the check below close the
        // widget.
        case 9:
          this.altAnimation.step();
          setTouchPos(-1, -1);
          if (this.altAnimation.done) {
            this.altAnimation.release();
            this.altAnimation = null;
            this.state = -1;
          }
          break;
        default:
          // When GameConfig.processInput returns true the effect, updateInput and the screen
          // handler are skipped for this frame, but delay still counts down.
          if (!GameConfig.processInput(this)) {
            if (this.effect != null) {
              this.effect.update();
            }
            // updateInput first sets state to 0, so the handler below sees only what happened on
            // this frame.
            updateInput();
            switch (this.screenId) {
            case 1:
              GameConfig.updateType1(this);
              break;
            case 2:
              GameConfig.updateType2(this);
              break;
            case 4:
              GameConfig.updateType4(this);
              break;
            case 5:
              GameConfig.updateType5(this);
              break;
            case 6:
              GameConfig.updateType6(this);
              break;
            case 7:
              GameConfig.updateType7(this);
              break;
            case 8:
              GameConfig.updateType8(this);
              break;
            case 9:
              GameConfig.updateType9(this);
              break;
            case 10:
              GameConfig.updateType10(this);
              break;
            case 11:
              GameConfig.updateType11(this);
              break;
            case 12:
            case 13:
              GameConfig.updateType12(this);
              break;
            case 14:
              GameConfig.updateType14(this);
              break;
            case 15:
              GameConfig.updateType15(this);
              break;
            case 16:
              GameConfig.updateType16(this);
              break;
            case 17:
              GameConfig.updateType17(this);
              break;
            case 18:
              GameConfig.updateType18(this);
              break;
            case 20:
              GameConfig.updateType20(this);
              break;
            case 24:
              GameConfig.updateType24(this);
              break;
            case 25:
              GameConfig.updateType25(this);
              break;
            case 26:
              GameConfig.updateType26(this);
              break;
            case 27:
              GameConfig.updateType27(this);
              break;
            case 32:
              GameConfig.updateType32(this);
              break;
            case 33:
              GameConfig.updateType33(this);
              break;
            case 34:
              GameConfig.updateType34(this);
              break;
            case 35:
              GameConfig.updateType35(this);
              break;
            case 36:
              GameConfig.updateType36(this);
              break;
            case 37:
              GameConfig.updateType37(this);
              break;
            case 38:
              GameConfig.updateType38(this);
              break;
            case 41:
              GameConfig.updateType41(this);
              break;
            case 42:
              GameConfig.updateType42(this);
              break;
            case 43:
              GameConfig.updateType43(this);
              break;
            case 46:
              GameConfig.updateType46(this);
              break;
            case 47:
              GameConfig.updateType47(this);
              break;
            case 48:
              GameConfig.updateType48(this);
              break;
            case 49:
              GameConfig.updateType49(this);
              break;
            case 56:
              GameConfig.updateType56(this);
              break;
            case 57:
              GameConfig.updateType57(this);
              break;
            case 58:
              // Screen 58 is the paged grid handled in this class rather than in GameConfig.
              handleDrag();
              break;
            case 59:
              GameConfig.updateType59(this);
              break;
            case 60:
              GameConfig.updateType60(this);
              break;
            case 61:
              // Screen 61 closes itself once the shared tile sheet animation finishes.
              advanceAnimation();
              break;
            case 63:
              GameConfig.updateType63(this);
              break;
            case 65:
              GameConfig.updateType65(this);
              break;
            case 67:
              GameConfig.updateType67(this);
              break;
            case 68:
              GameConfig.updateType68(this);
              break;
            case 69:
              GameConfig.updateType69(this);
              break;
            case 70:
              GameConfig.updateType70(this);
              break;
            case 71:
              GameConfig.updateType71(this);
              break;
            case 72:
              GameConfig.updateType72(this);
              break;
            case 73:
              GameConfig.updateType73(this);
              break;
            case 74:
              GameConfig.updateType74(this);
              break;
            case 75:
              GameConfig.updateType75(this);
              break;
            case 76:
              GameConfig.updateType76(this);
              break;
            case 77:
              GameConfig.updateType77(this);
              break;
            case 78:
              GameConfig.updateType78(this);
              break;
            case 86:
            case 87:
              GameConfig.updateType86(this);
              break;
            case 88:
              GameConfig.updateType88(this);
              break;
            case 89:
              GameConfig.updateType89(this);
              break;
            case 90:
              GameConfig.updateType90(this);
              break;
            case 91:
              GameConfig.updateType91(this);
              break;
            case 92:
              GameConfig.updateType92(this);
              break;
            case 93:
              GameConfig.updateType93(this);
              break;
            case 94:
              GameConfig.updateType94(this);
              break;
            case 95:
              GameConfig.updateType95(this);
              break;
            case 96:
              GameConfig.updateType96(this);
              break;
            case 97:
              GameConfig.updateType97(this);
              break;
            case 98:
              GameConfig.updateType98(this);
              break;
            case 99:
              GameConfig.updateType99(this);
              break;
            case 100:
              GameConfig.updateType100(this);
              break;
            case 101:
              GameConfig.updateType101(this);
              break;
            case 102:
              GameConfig.updateType102(this);
              break;
            case 103:
              GameConfig.updateType103(this);
              break;
            case 104:
              GameConfig.updateType104(this);
              break;
            case 106:
              GameConfig.updateType106(this);
              break;
            case 107:
              GameConfig.updateType107(this);
              break;
            case 109:
              GameConfig.updateType109(this);
              break;
            case 110:
              GameConfig.updateType110(this);
              break;
            case 111:
              GameConfig.updateType111(this);
              break;
            case 112:
              GameConfig.updateType112(this);
              break;
            case 113:
              GameConfig.updateType113(this);
              break;
            case 114:
              GameConfig.updateType114(this);
              break;
            case 115:
              GameConfig.updateType115(this);
              break;
            case 116:
              GameConfig.updateType116(this);
              break;
            case 117:
              GameConfig.updateType117(this);
              break;
            case 118:
              GameConfig.updateType118(this);
              break;
            case 119:
              GameConfig.updateType119(this);
              break;
            case 121:
              GameConfig.updateType121(this);
              break;
            case 122:
              GameConfig.updateType122(this);
              break;
            case 123:
              GameConfig.updateType123(this);
              break;
            case 124:
              GameConfig.updateType124(this);
              break;
            case 125:
              GameConfig.updateType125(this);
              break;
            case 126:
              GameConfig.updateType126(this);
              break;
            case 127:
              GameConfig.updateType127(this);
              break;
            case 128:
              GameConfig.updateType128(this);
              break;
            case 130:
              GameConfig.updateType130(this);
              break;
            case 131:
              GameConfig.updateType131(this);
              break;
            case 132:
              GameConfig.updateType132(this);
              break;
            case 133:
              GameConfig.updateType133(this);
              break;
            case 134:
              GameConfig.updateType134(this);
              break;
            case 138:
              GameConfig.updateType138(this);
              break;
            case 139:
              GameConfig.updateType139(this);
              break;
            case 140:
              GameConfig.updateType140(this);
              break;
            case 141:
              GameConfig.updateType141(this);
              break;
            case 142:
              GameConfig.updateType142(this);
              break;
            case 143:
              GameConfig.updateType143(this);
              break;
            case 144:
              GameConfig.updateType144(this);
              break;
            case 145:
              GameConfig.updateType145(this);
              break;
            case 146:
              GameConfig.updateType146(this);
              break;
            case 147:
            case 148:
              GameConfig.updateType147(this);
              break;
            case 150:
              GameConfig.updateType150(this);
              break;
            case 151:
              GameConfig.updateType151(this);
              break;
            case 152:
              GameConfig.updateType152(this);
              break;
            case 153:
              GameConfig.updateType153(this);
              break;
            case 154:
              GameConfig.updateType154(this);
              break;
            case 155:
              GameConfig.updateType155(this);
              break;
            case 156:
              GameConfig.updateType156(this);
              break;
            case 157:
              GameConfig.updateType157(this);
              break;
            case 158:
              GameConfig.updateType158(this);
              break;
            case 159:
              GameConfig.updateType159(this);
              break;
            case 163:
              GameConfig.updateType163(this);
              break;
            case 167:
              GameConfig.updateType167(this);
              break;
            case 168:
              GameConfig.updateType168(this);
              break;
            case 169:
              GameConfig.updateType169(this);
              break;
            case 200:
              GameConfig.updateType200(this);
              break;
            default:
              break;
            }
          }
          // Counted after input, so updateInput sees the full delay on the first frame.
          if (this.delay > 0) {
            --this.delay;
          }
          break;
        }
        // Catches -1 from any source on this frame: the exit animation, a close item, a timeout or
        // the script.
        if (this.state == -1) {
          closeScreen();
        }
        int subIdx = 0;
        // Sub widgets run after their owner, so they see slot values it changed this frame.
        while (subIdx < this.subWidgetCount) {
          if (this.subWidgets[subIdx].visible) {
            this.subWidgets[subIdx].update();
          }
          ++subIdx;
        }
        GameConfig.processInput(this);
        if (this.overlay != null) {
          this.overlay.advanceIdle();
        }
        // Sub widgets, updated just above, still see tapped and cancelled before they are cleared
        // here.
        if (pendingReset) {
          pendingReset = false;
          tapped = false;
          cancelled = false;
        }
      }
    }
    catch (Exception e) {
      // a failing frame update is ignored
    }
  }

  void configure(int screen, int screenVariant, int x, int y, int w, int h,
                 boolean visible) {
    // Bounds first, because builders read this.bounds to place their items.
    setBounds(x, y, w, h);
    this.visible = visible;
    runAction(screen, screenVariant);
  }

  void setNavigation(int action, int arg, int rowOffset, boolean wrapping,
                     int slotIndex) {
    // Allocated once and reused when a widget is given new navigation.
    if (this.params == null) {
      this.params = new int[3];
    }
    this.params[0] = action;
    this.params[1] = arg;
    this.params[2] = rowOffset;
    this.wrapping = wrapping;
    this.slot = slotIndex;
  }

  void open(int delayTicks, FrameRenderer primary,
            FrameRenderer secondary) {
    // Touch is cleared so the tap that opened this widget does not also hit one of its items.
    GameConfig.touchX = -1;
    GameConfig.touchY = -1;
    GameConfig.resetTouch();
    // The parent forwards update to this widget from now on.
    if (this.parent != null) {
      this.parent.activeChildIndex = this.indexInParent;
    }
    this.activeChildIndex = -1;
    // The root screen remembers the focus it replaced so refreshState can hand it back on close.
    if (this == GameConfig.rootScreen) {
      savedScreenId = previousScreenId;
    }
    previousScreenId = this.screenId;
    int idx = 0;
    // Screens listed in skipScreens open without taking focus.
    while (idx < skipScreens.length) {
      if (previousScreenId == skipScreens[idx]) {
        previousScreenId = -1;
        break;
      }
      ++idx;
    }
    this.visible = true;
    this.pendingTarget = -1;
    // A widget opened again (a message rebuilt in place) gives back the animations it held.
    if (this.animation != null && this.animation != primary) {
      this.animation.release();
    }
    if (this.altAnimation != null && this.altAnimation != secondary) {
      this.altAnimation.release();
    }
    this.animation = primary;
    this.altAnimation = secondary;
    // With savedValues[3] at 1 the intro animation plays in state 8; otherwise it is stepped to
    // its end at once so only its final frame shows behind the body.
    if (this.animation != null && !this.animation.done) {
      if (GameConfig.savedValues[3] == 1) {
        this.state = 8;
      } else {
        while (!this.animation.done) {
          this.animation.step();
        }
        this.state = 0;
      }
    } else {
      this.state = 0;
    }
    // -1 means no timeout.
    this.delay = delayTicks;
  }

  /**
   * Tests items in insertion order and lets only the first one that takes the touch act, then
   * clears the touch. An item's target is pageIndex plus its offset: with pageIndex 6, offset 2
   * targets entry 8. Actions: 0 move, 1 pick the current entry, 2 move or pick if already there, 3
   * move and pick, 4 close, 5 and 6 step, 7 and 8 scroll one entry, 9 and 10 both, 11 and 12 page,
   * 13 and 14 jump to start or end, 15 show a sub widget.
   */
  void handleSelection() {
    int step = 0;
    // Reset on every call, so a picked value exists only for the frame it is picked in;
    // updateInput then copies it into pendingTarget.
    GameConfig.selectedValue = -1;
    int itemIdx = 0;
    while (itemIdx < this.itemTotal) {
      Widget item = this.items[itemIdx];
      if (!GameConfig.consume(GameConfig.inRect(item.bounds[0], item.bounds[1],
        item.bounds[2], item.bounds[3]))) {
        ++itemIdx;
        continue;
      }
      int slotValue = GameConfig.slotValues[this.slot];
      int target = this.pageIndex + item.itemCount;
      switch (item.state) {
      case 0:
        scrollTo(slotValue, target);
        break;
      case 1:
        GameConfig.selectedValue = slotValue;
        break;
      case 2:
        // Two-tap behaviour: the first tap moves the slot to the entry, a second tap on the same
        // entry picks it.
        if (slotValue == target) {
          GameConfig.selectedValue = target;
          break;
        }
        scrollTo(slotValue, target);
        break;
      case 3:
        scrollTo(slotValue, target);
        GameConfig.selectedValue = target;
        break;
      case 4:
        this.state = -1;
        // Closing also marks the slot entry with -1.
        GameConfig.slotValues[this.slot] = -1;
        break;
      case 5:
        scrollTo(slotValue, slotValue - 1);
        break;
      case 6:
        scrollTo(slotValue, slotValue + 1);
        break;
      case 7:
        // Scrolls the view one entry back without moving the slot.
        if (this.pageIndex > 0) {
          --this.pageIndex;
          if (this.scrollCursor != null) {
            this.scrollCursor = this.scrollCursor.prev;
          }
        }
        break;
      case 8:
        // Stops once no more than pageCols entries remain after pageIndex.
        if (this.pageIndex < this.itemCount - this.pageCols) {
          ++this.pageIndex;
          if (this.scrollCursor != null) {
            this.scrollCursor = this.scrollCursor.next;
          }
        }
        break;
      case 9:
        // Steps the slot and scrolls the view together.
        scrollTo(slotValue, slotValue - 1);
        if (this.pageIndex > 0) {
          --this.pageIndex;
          if (this.scrollCursor != null) {
            this.scrollCursor = this.scrollCursor.prev;
          }
        }
        break;
      case 10:
        scrollTo(slotValue, slotValue + 1);
        if (this.pageIndex < this.itemCount - this.pageCols) {
          ++this.pageIndex;
          if (this.scrollCursor != null) {
            this.scrollCursor = this.scrollCursor.next;
          }
        }
        break;
      case 11:
        // Page back. More than a page in, it moves back pageCols; otherwise it clamps to 0,
        // stepping scrollCursor back pageIndex times. Example with pageCols 5: pageIndex 7 becomes
        // 2, while 5 becomes 0 through the second branch. State 4 is set even when nothing moved.
        if (this.pageIndex > this.pageCols) {
          this.pageIndex -= this.pageCols;
          if (this.scrollCursor != null) {
            for (; step < this.pageCols; ++step) {
              this.scrollCursor = this.scrollCursor.prev;
            }
          }
        } else if (this.pageIndex > 0) {
          if (this.scrollCursor != null) {
            for (int i = 0; i < this.pageIndex; ++i) {
              this.scrollCursor = this.scrollCursor.prev;
            }
          }
          this.pageIndex = 0;
        }
        this.state = 4;
        break;
      case 12:
        // Page forward by pageCols while pageIndex is before itemCount minus pageCols, so the last
        // page may start past that point. Example: 23 entries with pageCols 5 take 15 to 20, and
        // 20 stays. State 5 is set even when nothing moved.
        if (this.pageIndex < this.itemCount - this.pageCols) {
          this.pageIndex += this.pageCols;
          if (this.scrollCursor != null) {
            for (; step < this.pageCols; ++step) {
              this.scrollCursor = this.scrollCursor.next;
            }
          }
        }
        this.state = 5;
        break;
      case 13:
        // Repeats the page-back step until pageIndex is 0.
        while (this.pageIndex > 0) {
          if (this.pageIndex > this.pageCols) {
            this.pageIndex -= this.pageCols;
            if (this.scrollCursor != null) {
              for (int i = 0; i < this.pageCols; ++i) {
                this.scrollCursor = this.scrollCursor.prev;
              }
            }
            continue;
          }
          if (this.pageIndex > 0) {
            if (this.scrollCursor != null) {
              for (int i = 0; i < this.pageIndex; ++i) {
                this.scrollCursor = this.scrollCursor.prev;
              }
            }
            this.pageIndex = 0;
          }
        }
        break;
      case 14:
        // Repeats the page-forward step; with 23 entries and pageCols 5 from 0 it passes 5, 10 and
        // 15 and stops at 20.
        while (this.pageIndex < this.itemCount - this.pageCols) {
          this.pageIndex += this.pageCols;
          if (this.scrollCursor != null) {
            for (int i = 0; i < this.pageCols; ++i) {
              this.scrollCursor = this.scrollCursor.next;
            }
          }
        }
        break;
      case 15:
        // The item's offset is the index of the sub widget to show.
        selectSubWidget(item.itemCount);
        break;
      default:
        break;
      }
      setTouchPos(-1, -1);
      break;
    }
  }

  void configureSlot(int screen, int x, int y, int w, int h,
                     boolean visible) {
    // Variant -1 for callers whose builder does not read it.
    configure(screen, -1, x, y, w, h, visible);
  }

  void runAction(int screen, int variant) {
    // The reset releases any previous items, children and sub widgets to the pool before the
    // builder takes new ones.
    resetState(screen, variant);
    switch (screen) {
    case 1:
      buildScreen1();
      break;
    case 2:
      buildScreen2();
      break;
    case 4:
      buildScreen4();
      break;
    case 5:
      buildScreen5();
      break;
    case 6:
      buildScreen6();
      break;
    case 7:
      buildScreen7();
      break;
    case 8:
      buildScreen8();
      break;
    case 9:
      buildScreen9();
      break;
    case 10:
      buildScreen10();
      break;
    case 11:
      buildScreen11();
      break;
    case 12:
    case 13:
      buildScreen12();
      break;
    case 14:
      buildScreen14();
      break;
    case 15:
      buildScreen15();
      break;
    case 16:
      buildScreen16();
      break;
    case 17:
      buildScreen17();
      break;
    case 18:
      buildScreen18();
      break;
    case 19:
      buildScreen19();
      break;
    case 20:
      buildScreen20();
      break;
    case 21:
      buildScreen21();
      break;
    case 22:
      buildScreen22();
      break;
    case 23:
      buildScreen23();
      break;
    case 24:
      buildScreen24();
      break;
    case 25:
      buildScreen25();
      break;
    case 26:
      buildScreen26();
      break;
    case 27:
      buildScreen27();
      break;
    case 32:
      buildScreen32();
      break;
    case 33:
      buildScreen33();
      break;
    case 34:
      buildScreen34();
      break;
    case 35:
      buildScreen35();
      break;
    case 36:
      buildScreen36();
      break;
    case 37:
      buildScreen37();
      break;
    case 38:
      buildScreen38();
      break;
    case 39:
      buildScreen39();
      break;
    case 40:
      buildScreen40();
      break;
    case 41:
      buildScreen41();
      break;
    case 42:
      buildScreen42();
      break;
    case 43:
      buildScreen43();
      break;
    case 45:
      // Screens 45 and 59 need only a frame style, so no builder is called for them.
      setPatch(9, 10, 11, 15334396, 0);
      break;
    case 46:
      buildScreen46();
      break;
    case 47:
      buildScreen47();
      break;
    case 48:
      buildScreen48();
      break;
    case 49:
      buildScreen49();
      break;
    case 51:
      buildScreen51();
      break;
    case 52:
      buildScreen52();
      break;
    case 55:
      buildScreen55();
      break;
    case 56:
      buildScreen56();
      break;
    case 57:
      buildScreen57();
      break;
    case 58:
      buildScreen58();
      break;
    case 59:
      setPatch(-1, -1, -1, -1, 0);
      break;
    case 60:
      buildScreen60();
      break;
    case 61:
      buildScreen61();
      break;
    case 62:
      buildScreen62();
      break;
    case 63:
      buildScreen63();
      break;
    case 65:
      buildScreen65();
      break;
    case 67:
      buildScreen67();
      break;
    case 68:
      buildScreen68();
      break;
    case 69:
      buildScreen69();
      break;
    case 70:
      buildScreen70();
      break;
    case 71:
      buildScreen71();
      break;
    case 72:
      buildScreen72();
      break;
    case 73:
      buildScreen73();
      break;
    case 74:
      buildScreen74();
      break;
    case 75:
      buildScreen75();
      break;
    case 76:
      buildScreen76();
      break;
    case 77:
      buildScreen77();
      break;
    case 78:
      buildScreen78();
      break;
    case 86:
      buildScreen86();
      break;
    case 87:
      buildScreen87();
      break;
    case 88:
      buildScreen88();
      break;
    case 89:
      buildScreen89();
      break;
    case 90:
      buildScreen90();
      break;
    case 91:
      buildScreen91();
      break;
    case 92:
      buildScreen92();
      break;
    case 93:
      buildScreen93();
      break;
    case 94:
      buildScreen94();
      break;
    case 95:
      buildScreen95();
      break;
    case 96:
      buildScreen96();
      break;
    case 97:
      buildScreen97();
      break;
    case 98:
      buildScreen98();
      break;
    case 99:
      buildScreen99();
      break;
    case 100:
      buildScreen100();
      break;
    case 101:
      buildScreen101();
      break;
    case 102:
      buildScreen102();
      break;
    case 103:
      buildScreen103();
      break;
    case 104:
      buildScreen104();
      break;
    case 106:
      buildScreen106();
      break;
    case 107:
      buildScreen107();
      break;
    case 109:
      buildScreen109();
      break;
    case 110:
      buildScreen110();
      break;
    case 111:
      buildScreen111();
      break;
    case 112:
      buildScreen112();
      break;
    case 113:
      buildScreen113();
      break;
    case 114:
      buildScreen114();
      break;
    case 115:
      buildScreen115();
      break;
    case 116:
      buildScreen116();
      break;
    case 117:
      buildScreen117();
      break;
    case 118:
      buildScreen118();
      break;
    case 119:
      buildScreen119();
      break;
    case 120:
      buildScreen120();
      break;
    case 121:
      buildScreen121();
      break;
    case 122:
      buildScreen122();
      break;
    case 123:
      buildScreen123();
      break;
    case 124:
      buildScreen124();
      break;
    case 125:
      buildScreen125();
      break;
    case 126:
      buildScreen126();
      break;
    case 127:
      buildScreen127();
      break;
    case 128:
      buildScreen128();
      break;
    case 130:
      buildScreen130();
      break;
    case 131:
      buildScreen131();
      break;
    case 132:
      buildScreen132();
      break;
    case 133:
      buildScreen133();
      break;
    case 134:
      buildScreen134();
      break;
    case 138:
      buildScreen138();
      break;
    case 139:
      buildScreen139();
      break;
    case 140:
      buildScreen140();
      break;
    case 141:
      buildScreen141();
      break;
    case 142:
      buildScreen142();
      break;
    case 143:
      buildScreen143();
      break;
    case 144:
      buildScreen144();
      break;
    case 145:
      buildScreen145();
      break;
    case 146:
      buildScreen146();
      break;
    case 147:
      buildScreen147();
      break;
    case 148:
      buildScreen148();
      break;
    case 150:
      buildScreen150();
      break;
    case 151:
      buildScreen151();
      break;
    case 152:
      buildScreen152();
      break;
    case 153:
      buildScreen153();
      break;
    case 154:
      buildScreen154();
      break;
    case 155:
      buildScreen155();
      break;
    case 156:
      buildScreen156();
      break;
    case 157:
      buildScreen157();
      break;
    case 158:
      buildScreen158();
      break;
    case 159:
      buildScreen159();
      break;
    case 163:
      buildScreen163();
      break;
    case 167:
      buildScreen167();
      break;
    case 168:
      buildScreen168();
      break;
    case 169:
      buildScreen169();
      break;
    case 200:
      buildScreen200();
      break;
    default:
      break;
    }
    // Zeroed after the builder because builders pick the slot through setNavigation, so the entry
    // zeroed is the one the new screen uses. Screens without a case, such as 0 and the item screen
    // 64, still make this write on whatever slot the widget holds.
    GameConfig.slotValues[this.slot] = 0;
  }

  void setData(int index, int value) {
    // Writes past the allocated length, or with no array, are dropped.
    if (this.data != null && index < this.data.length) {
      this.data[index] = value;
    }
  }

  /**
   * slot, pageCols, pageRows, wrapping, bounds and params are not reset here. The builder or the
   * configure call must set any of them it relies on. A widget rebuilt in place (the platform
   * tasks turn an open one into 118 or 119) first gives its old items, children and sub widgets
   * back to the pool.
   */
  void resetState(int screen, int variant) {
    // Items, children and sub widgets go back to the pool first, so the builder that follows can
    // take the same widgets again.
    releaseItems();
    releaseChildren();
    releaseSubWidgets();
    this.screenId = screen;
    this.itemCount = 0;
    this.state = 0;
    this.activeChildIndex = -1;
    this.pendingTarget = -1;
    this.needsRefresh = false;
    this.pageIndex = 0;
    // -1 turns off the updateInput timeout until open sets a delay.
    this.delay = -1;
    this.frame = 0;
    this.pageCount = 0;
    this.variant = variant;
    this.busy = false;
    this.effect = null;
  }

  /**
   * Moves the slot to target and steps cursor by the same distance. With wrapping, a target before
   * 0 goes to the last entry and one past the end to 0, with state 6 and the cursor left where it
   * is; without wrapping it clamps. Example with 5 entries: a wrapped -1 gives 4 and a clamped 7
   * gives 4. State is 5 forward, 4 back and unchanged when target equals current.
   */
  void scrollTo(int current, int target) {
    int i = 0;
    if (this.wrapping) {
      if (target < 0) {
        this.state = 6;
        GameConfig.slotValues[this.slot] = this.itemCount - 1;
        return;
      } else if (target >= this.itemCount) {
        this.state = 6;
        GameConfig.slotValues[this.slot] = 0;
        return;
      }
    } else {
      // With 0 entries the min gives -1 and the max lifts it back to 0.
      target = Math.max(0, Math.min(target, this.itemCount - 1));
    }
    int diff = target - current;

    GameConfig.slotValues[this.slot] = target;
    if (diff > 0) {
      this.state = 5;
      // The walk also ends when the cursor runs off the list.
      for (i = 0; this.cursor != null && i < diff; ++i) {
        this.cursor = this.cursor.next;
      }
    } else if (diff < 0) {
      this.state = 4;
      int distance = Math.abs(diff);
      for (i = 0; this.cursor != null && i < distance; ++i) {
        this.cursor = this.cursor.prev;
      }
    }
  }

  /**
   * Records the child's index so open can make it the parent's active child; children holds at
   * most 8.
   */
  void addChild(Widget child) {
    child.parent = this;
    this.children[this.childCount] = child;
    this.children[this.childCount].indexInParent = this.childCount;
    ++this.childCount;
  }

  /**
   * Sub widgets get a parent but no indexInParent; subWidgets holds 2.
   */
  void addSubWidget(Widget child) {
    child.parent = this;
    this.subWidgets[this.subWidgetCount] = child;
    ++this.subWidgetCount;
  }

  /**
   * Items get no parent; items holds 65 and itemTotal counts them as a byte.
   */
  void addItem(Widget item) {
    this.items[this.itemTotal] = item;
    item.indexInParent = this.itemTotal;
    ++this.itemTotal;
  }

  /**
   * Starts findDepth at depth 0, so a target equal to this widget yields 0.
   */
  int depthOf(Widget target) {
    return findDepth(target, 0);
  }

  /**
   * Returns this widget and everything under it to the pool: children and overlay recursively, sub
   * widgets through reset, then items, and last this widget itself. The parent's children array
   * still refers to it, which releaseChildren clears for its own children.
   */
  void release() {
    int idx = 0;
    while (idx < this.childCount) {
      this.children[idx].release();
      this.children[idx] = null;
      ++idx;
    }
    if (this.overlay != null) {
      this.overlay.release();
      this.overlay = null;
    }
    reset();
    releaseItems();
    // Pushed last, so the next obtainFromPool hands back this same widget.
    ++poolTop;
    pool[poolTop] = this;
  }

  /**
   * Shifts the tail one place right. Unlike addChild it sets neither parent nor indexInParent on
   * the inserted widget, and the shifted children keep their old indexInParent.
   */
  void insertChild(Widget child, int at) {
    int idx = this.childCount;
    while (idx > at) {
      this.children[idx] = this.children[idx - 1];
      --idx;
    }
    this.children[at] = child;
    ++this.childCount;
  }

  int indexOfScreen(int screen) {
    int idx = 0;
    while (idx < this.childCount) {
      if (this.children[idx].screenId == screen) {
        return idx;
      }
      ++idx;
    }
    return -1;
  }

  void setActiveChild(int index) {
    // Clears the child's own active child so update stops at that child instead of going deeper.
    this.children[index].activeChildIndex = -1;
    this.activeChildIndex = index;
  }

  void openAfter(int delayTicks) {
    open(delayTicks, null, null);
  }

  /**
   * Shifts later children left and returns the removed widget with its parent cleared, or null for
   * an index past the end; the widget stays out of the pool.
   */
  Widget removeChild(int index) {
    Widget removed;
    if (index < this.childCount) {
      removed = this.children[index];
      removed.parent = null;
      --this.childCount;
      int idx = index;
      while (idx < this.childCount) {
        this.children[idx] = this.children[idx + 1];
        ++idx;
      }
    } else {
      removed = null;
    }
    return removed;
  }

  /**
   * Size is the starting capacity and dataCount starts at 0, so setData can write any index below
   * size at once while appendData fills from 0. Example: buildScreen114 allocates 17 then appends
   * 17 zeros.
   */
  void allocateData(int size) {
    this.data = new int[size];
    this.dataCount = 0;
  }

  void appendData(int value) {
    // Grows by 8 at a time: a full array of 2 becomes 10 long. data must have been allocated
    // first.
    if (this.dataCount >= this.data.length) {
      int[] grown = new int[this.data.length + 8];
      System.arraycopy(this.data, 0, grown, 0, this.data.length);
      this.data = null;
      this.data = grown;
    }
    this.data[this.dataCount] = value;
    ++this.dataCount;
  }

  /**
   * Shows only the sub widget at index and records its screenId as variant.
   */
  void selectSubWidget(int index) {
    int idx = 0;
    while (idx < this.subWidgetCount) {
      this.subWidgets[idx].visible = idx == index;
      ++idx;
    }
    this.variant = this.subWidgets[index].screenId;
  }

  void setPageCount(int count) {
    this.pageCount = count;
    resetScroll();
  }

  void triggerAction(int screen) {
    runAction(screen, -1);
  }

  void buildScreen114() {
    // Ranking list shown three rows per page: close, page up and page down items, then three rows
    // 85 pixels apart whose offsets 0 to 2 are added to pageIndex. Seventeen zero data values are
    // handed to GameConfig.applyData.
    this.itemCount = GameConfig.rankEntries.length;
    this.pageCols = 3;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 55);

    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);

    Widget btn1 = obtainFromPool();
    btn1.setItem(292, 80, 40, 35, 4, -1);
    addItem(btn1);

    Widget btn2 = obtainFromPool();
    btn2.setItem(70, 385, 55, 30, 11, 0);
    addItem(btn2);

    Widget btn3 = obtainFromPool();
    btn3.setItem(195, 385, 55, 30, 12, 0);
    addItem(btn3);
    for (int row = 0; row < 3; ++row) {
      Widget cell = obtainFromPool();
      cell.setItem(progressBounds[0], progressBounds[1] + row * 85,
        progressBounds[2], progressBounds[3], 3, row);
      addItem(cell);
    }

    allocateData(17);
    for (int idx = 0; idx < 17; ++idx) {
      appendData(0);
    }
    GameConfig.applyData(this.data);
  }

  /**
   * Two action-3 items, two close items, then itemCount minus 2 rows sharing 175 pixels. Example:
   * 6 entries give 4 rows of 175 / 4 = 43 pixels at y 150, 193, 236 and 279 with offsets 2 to 5,
   * each paired with savedValues[0..3] in data.
   */
  void buildScreen47() {
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 29);
    this.itemCount = 6;
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(55, 337, 72, 44, 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(127, 337, 72, 44, 3, 1);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(199, 337, 72, 44, 4, -1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(260, 70, 55, 75, 4, -1);
    addItem(d);
    int rows = this.itemCount - 2;
    int rowH = 175 / rows;
    allocateData(rows);
    for (int idx = 0; idx < rows; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(70, idx * rowH + 150, 180, rowH, 3, idx + 2);
      addItem(cell);
      appendData(GameConfig.savedValues[idx]);
    }
  }

  protected void destroy() {
    release();
  }

  /**
   * Items are screen 64 widgets, which have no builder, so configureSlot only sets bounds, resets
   * them and zeroes their slot entry. state and itemCount are written afterwards because that
   * reset sets both to 0.
   */
  void setItem(int x, int y, int w, int h, int newState, int newCount) {
    configureSlot(64, x, y, w, h, true);
    this.state = newState;
    this.itemCount = newCount;
  }

  void buildScreen104() {
    // Nine targets: four fixed items with offsets 0 to 3 and five 69 by 86 cells placed from
    // cellCenters, shifted up and left by 34, with offsets 4 to 8, each paired with an id from
    // GameConfig.loadIds before commitIds runs.
    this.itemCount = 9;
    setNavigation(4112, 1032, 264224, true, 92);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget btn1 = obtainFromPool();
    btn1.setItem(210, 382, 70, 37, 3, 0);
    addItem(btn1);
    Widget btn2 = obtainFromPool();
    btn2.setItem(145, 355, 60, 40, 3, 1);
    addItem(btn2);
    Widget btn3 = obtainFromPool();
    btn3.setItem(145, 395, 60, 40, 3, 2);
    addItem(btn3);
    Widget btn4 = obtainFromPool();
    btn4.setItem(117, 193, 116, 75, 3, 3);
    addItem(btn4);
    allocateData(5);
    int[] ids = GameConfig.loadIds();
    for (int idx = 0; idx < 5; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(cellCenters[idx][0] - 34, cellCenters[idx][1] - 34, 69, 86, 3, idx + 4);
      addItem(cell);
      appendData(ids[idx]);
    }
    GameConfig.commitIds();
  }

  /**
   * Drops references before a widget goes back to the pool. screenId, state, visible, slot, patch
   * and items are left for runAction or release to handle, and childCount is zeroed here because
   * release has already released the children.
   */
  void reset() {
    this.dataCount = 0;
    this.childCount = 0;
    this.params = null;
    this.parent = null;
    this.cursor = null;
    this.scrollCursor = null;
    this.patchImage = null;
    this.animation = null;
    this.altAnimation = null;
    releaseSubWidgets();
    this.effect = null;
    this.bounds = null;
    this.data = null;
    this.margins = null;
  }

  void addButton(int x, int y, int w, int h, int action,
                 int count) {
    Widget child = obtainFromPool();
    child.setItem(x, y, w, h, action, count);
    addItem(child);
  }

  /**
   * Stores the frame style for drawFrame. Kind 1 also builds patchImage once, sized to the
   * interior drawFrame uses, so bounds and tileSheet must be set before it runs. Example: bounds
   * 150 by 240 with 8-pixel vertical and 6-pixel horizontal tiles give a 134 by 228 image.
   */
  void setPatch(int corner, int horizontal, int vertical, int fill, int kind) {
    int idx = 0;
    this.patch[0] = corner;
    this.patch[1] = horizontal;
    this.patch[2] = vertical;
    this.patch[3] = fill;
    this.patch[4] = kind;
    if (kind == 1 && this.patchImage == null) {
      int edgeH;
      if (this.patch[1] >= 0) {
        edgeH = tileSheet.heightOf(this.patch[1]);
      } else {
        edgeH = 0;
      }
      int edgeW;
      if (this.patch[2] >= 0) {
        edgeW = tileSheet.widthOf(this.patch[2]);
      } else {
        edgeW = 0;
      }
      int[] pixels =
          new int[(this.bounds[2] - (edgeW << 1)) * (this.bounds[3] -
          (edgeH << 1))];
      while (idx < pixels.length) {
        // translucent fill in the requested color
        pixels[idx] = 0x99000000 | fill;
        ++idx;
      }
      this.patchImage =
          Image.createRGBImage(pixels, this.bounds[2] - (edgeW << 1),
                        this.bounds[3] - (edgeH << 1), true);
    }
  }

  /**
   * Closes and also returns items to the pool.
   */
  void closeScreen()
    throws IOException {
    dismiss(true);
  }

  /**
   * Handle and gesture area read by drawHandles and handleDrag.
   */
  void setMargins(int x, int y, int w, int h, int r) {
    if (this.margins == null) {
      this.margins = new int[5];
    }
    this.margins[0] = x;
    this.margins[1] = y;
    this.margins[2] = w;
    this.margins[3] = h;
    this.margins[4] = r;
  }

  void appendAll(int[] values) {
    int idx = 0;
    while (idx < values.length) {
      appendData(values[idx]);
      ++idx;
    }
  }

  /**
   * Hands focus and update control back. A top-level widget restores the saved focus if it is the
   * root screen and clears it otherwise, calling saveState when needsRefresh is set; a child
   * returns control to its parent and focus to the parent's screen. Skip-listed ids become -1 as
   * in open, and outside input mode 0 the sub widgets are released.
   */
  void refreshState() {
    GameConfig.resetTouch();
    if (this.parent == null) {
      if (this == GameConfig.rootScreen) {
        previousScreenId = savedScreenId;
      } else {
        previousScreenId = -1;
      }
      if (this.needsRefresh) {
        GameConfig.saveState();
      }
    } else {
      this.parent.activeChildIndex = -1;
      previousScreenId = this.parent.screenId;
    }
    int idx = 0;
    while (idx < skipScreens.length) {
      if (previousScreenId == skipScreens[idx]) {
        previousScreenId = -1;
        break;
      }
      ++idx;
    }
    if (this.subWidgetCount > 0 && inputMode != 0) {
      releaseSubWidgets();
    }
  }

  void openNow() {
    openAfter(-1);
  }

  void releaseChildren() {
    int idx = 0;
    while (idx < this.childCount) {
      this.children[idx].release();
      this.children[idx] = null;
      ++idx;
    }
    this.childCount = 0;
  }

  /**
   * Zeroes data in place; dataCount is kept, so appendData continues after the old entries.
   */
  void clearItemsData() {
    int idx;
    if (this.data != null) {
      idx = 0;
      while (idx < this.data.length) {
        this.data[idx] = 0;
        ++idx;
      }
    }
  }

  /**
   * Runs at the start of each default-state frame and sets state to 0 so states 4 to 6 from the
   * last frame are gone. Input is read only while params is set. Afterwards the widget closes with
   * state -1 when the input asked for it or delay has reached 0; otherwise the picked value is
   * kept in pendingTarget.
   */
  void updateInput() {
    boolean done = false;
    int slotValue = GameConfig.slotValues[this.slot];

    this.state = 0;
    if (this.params != null) {
      switch (inputMode) {
      case 0:
        handleSelection();
        if (this.state == -1) {
          done = true;
        }
        break;
      case 1:
      case 2:
        // Scripted modes: the widget follows a position from GameConfig.queryScroll instead of
        // touches. Example: slot at 2 and a scripted 4 give state 5; forceStop takes precedence
        // with state 6. The slot itself is not moved here.
        if (!this.busy) {
          if (waitFrames > 0) {
            --waitFrames;
            // Waiting returns before the delay and close checks, so a waiting widget neither times
            // out nor closes this frame.
            return;
          } else {
            int scriptedPosition = GameConfig.queryScroll(this);
            done = cancelled;
            if (GameConfig.forceStop) {
              this.state = 6;
              resetScroll();
            } else if (scriptedPosition > slotValue) {
              this.state = 5;
              resetScroll();
            } else if (scriptedPosition < slotValue) {
              this.state = 4;
              resetScroll();
            }
          }
        }
        break;
      default:
        break;
      }
    }
    // In touch mode done comes from a close item, in scripted mode from cancelled; a delay of 0
    // closes as well.
    if (!done && this.delay != 0) {
      this.pendingTarget = GameConfig.selectedValue;
    } else {
      this.state = -1;
      resetScroll();
    }
  }

  /**
   * Each sub widget is released with everything under it and its array entry cleared.
   */
  void releaseSubWidgets() {
    int idx = 0;
    while (idx < this.subWidgetCount) {
      this.subWidgets[idx].release();
      this.subWidgets[idx] = null;
      ++idx;
    }
    this.subWidgetCount = 0;
  }

  /**
   * Restarts frame and idle counters here and down the overlay chain, which hides each overlay for
   * another 61 updates.
   */
  void resetScroll() {
    this.frame = 0;
    this.idleFrames = 0;
    if (this.overlay != null) {
      this.overlay.resetScroll();
    }
  }

  /**
   * Hides the overlay for the first 61 calls after a resetScroll, then shows it: those calls raise
   * idleFrames from 0 to 61, and the 62nd call finds it above 60.
   */
  void advanceIdle() {
    if (this.idleFrames <= 60) {
      ++this.idleFrames;
      this.visible = false;
    } else {
      this.visible = true;
    }
  }

  /**
   * Paged grid for screen 58. bounds x and y are the centre of the first cell and width and height
   * the cell size; the outer loop runs over pageCols strips of pageRows cells. A tapped cell is
   * column + (strip + page * pageCols) * pageRows. Example: bounds (75, 200, 85, 70), 2 strips of
   * 3: a touch at (170, 270) is in strip 1 (y 235 to 305) and column 1 (x 118 to 203), giving cell
   * 4 on page 0 and 10 on page 1. Needs margins and non-zero page sizes.
   */
  void handleDrag() {
    GameConfig.scrollReset = 0;
    int slotValue = GameConfig.slotValues[this.slot];
    int x = this.bounds[0];
    int y = this.bounds[1];
    int w = this.bounds[2];
    int h = this.bounds[3];
    int cols = this.pageCols;
    int rows = this.pageRows;
    int page = this.pageIndex;
    int pages = computePageCount();
    int gesture =
        GameConfig.evalGesture(this.margins[0], this.margins[1], this.margins[2],
                               this.margins[3], this.margins[4]);

    this.pageCount = pages;
    int stripIdx = 0;
    while (stripIdx < cols) {
      if (GameConfig.inRect(x - (w >> 1), stripIdx * h + y - (h >> 1), w * rows, h)) {
        int columnIdx = 0;
        while (columnIdx < rows) {
          if (GameConfig.inRect(columnIdx * w + x - (w >> 1), stripIdx * h + y - (h >> 1), w,
            h)) {
            int cell = columnIdx + (stripIdx + page * cols) * rows;
            // Cells past the end are ignored. A picked cell moves the slot, keeps the previous
            // slot value in pendingTarget and reports state 7 in place of scrollTo's 4 or 5.
            if (cell < this.itemCount && GameConfig.consume(true)) {
              scrollTo(slotValue, cell);
              this.pendingTarget = slotValue;
              this.state = 7;
            }
            break;
          }
          ++columnIdx;
        }
        break;
      }
      ++stripIdx;
    }
    // A selection, move or close on this frame hands control back through refreshState; only
    // otherwise is the gesture from evalGesture acted on.
    if (this.state == 7 || this.state == 5 || this.state == 4 ||
      this.state == -1 || this.pendingTarget >= 0) {
      refreshState();
    } else if (gesture == 3) {
      if (this.pageIndex > 0) {
        --this.pageIndex;
        if (this.scrollCursor != null) {
          for (int i = 0; i < this.pageCols * this.pageRows; ++i) {
            if (this.scrollCursor.prev != null) {
              this.scrollCursor = this.scrollCursor.prev;
            }
          }
        }
        this.state = 4;
        resetScroll();
        refreshState();
      }
    } else if (gesture == 1) {
      if (this.pageIndex < pages - 1) {
        ++this.pageIndex;
        if (this.scrollCursor != null) {
          for (int i = 0; i < this.pageCols * this.pageRows; ++i) {
            if (this.scrollCursor.next != null) {
              this.scrollCursor = this.scrollCursor.next;
            }
          }
        }
        this.state = 5;
        resetScroll();
        refreshState();
      }
    }
  }

  /**
   * Steps the shared tile sheet until its done flag is set, then closes screen 61; buildScreen61
   * placed the sheet and cleared looping.
   */
  void advanceAnimation()
    throws IOException {
    if (!tileSheet.done) {
      tileSheet.step();
    } else {
      this.state = -1;
      closeScreen();
    }
  }

  /**
   * Applies the pending static command to this widget. Kind 1 jumps the slot and walks cursor the
   * same distance, stopping at the list ends so the cursor stays on a node. Example: slot at 2 and
   * value 5 give state 5 and up to three steps forward. Kinds 1 and 4 act only for a slot of 0 or
   * more.
   */
  void runCommand() {
    int moved = 0;
    switch (commandType) {
    case 0:
      waitFrames += commandValue;
      break;
    case 1:
      if (this.slot >= 0) {
        int delta = commandValue - GameConfig.slotValues[this.slot];
        GameConfig.slotValues[this.slot] = commandValue;
        if (delta > 0) {
          this.state = 5;
          if (this.cursor != null) {
            while (moved < delta && this.cursor.next != null) {
              this.cursor = this.cursor.next;
              ++moved;
            }
          }
        } else if (delta < 0) {
          this.state = 4;
          int distance = Math.abs(delta);
          if (this.cursor != null) {
            while (moved < distance && this.cursor.prev != null) {
              this.cursor = this.cursor.prev;
              ++moved;
            }
          }
        }
      }
      break;
    case 2:
      tapped = true;
      break;
    case 3:
      cancelled = true;
      break;
    case 4:
      if (this.slot >= 0) {
        GameConfig.slotValues[this.slot] = 0;
      }
      break;
    case 5:
      inputMode = (byte) commandValue;
      break;
    default:
      break;
    }
  }

  /**
   * One close item over the frame.
   */
  void buildScreen153() {
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 37);
    this.itemCount = 1;
    Widget btn = obtainFromPool();
    btn.setItem(250, 50, 50, 50, 4, -1);
    addItem(btn);
  }

  void buildScreen168() {
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 37);
    this.itemCount = 1;
    Widget btn = obtainFromPool();
    btn.setItem(270, 55, 50, 50, 4, -1);
    addItem(btn);
    // Text height from wrapping the announcement content at 216 pixels plus one glyph height; it
    // sizes the DetailPanel that scrolls the 216 by 240 region at (53, 147).
    int textHeight =
        GameConfig.wrapText(GameConfig.font, SgpSession.announcement.getContent() +
                            DEFAULT_PAGE_COUNT, 216) + glyphHeight;
    this.scroller =
        new DetailPanel(this, new int[] {53, 147, 216, 240}, 1, textHeight);
  }

  /**
   * One action-3 item with offset 0.
   */
  void buildScreen154() {
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(0, 1, 2, 3421224, 0);
    Widget btn = obtainFromPool();
    btn.setItem(222, 265, 64, 43, 3, 0);
    addItem(btn);
  }

  /**
   * Sets five entries and a hidden full-screen root child, but adds no items.
   */
  void buildScreen159() {
    this.itemCount = 5;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 81);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
  }

  /**
   * Left and right halves below headerHeight: the left picks (action 1), the right closes (action
   * 4). Two step items, forward (6) and back (5), sit 120 pixels in from the left edge at the top.
   * Example: bounds x 0 and width 320 put the right half at x 160, each half 160 wide.
   */
  void buildScreen33() {
    setPatch(6, 7, 8, 15334396, 0);
    setNavigation(258, 16388, 264224, false, 26);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    Widget d = obtainFromPool();
    a.setItem(bounds[0], bounds[1] + headerHeight, bounds[2] >> 1,
      bounds[3] - headerHeight, 1, 0);
    int rightHalfX = (bounds[2] >> 1) + bounds[0];
    b.setItem(rightHalfX, headerHeight + bounds[1], bounds[2] >> 1,
      bounds[3] - headerHeight, 4, 0);
    c.setItem(bounds[0] + 150 - 30, bounds[1] + 10 - 10, 80, 35, 6, 0);
    d.setItem(bounds[0] + 150 - 30, bounds[1] + 45 - 10, 80, 35, 5, 0);
    addItem(a);
    // The step items lie over the right half, so they are hit-tested before it.
    addItem(c);
    addItem(d);
    addItem(b);
  }

  void buildScreen11() {
    this.itemCount = 2;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 0, false, 13);
    // A screen 55 list at the right with its own slot 14, and a screen 14 text panel below it;
    // screen 14's builder allocates 8 data values, which the writes below rely on.
    Widget list = obtainFromPool();
    list.configureSlot(55, this.bounds[0] + 256, this.bounds[1] + 65, 50, 65,
      true);
    list.setNavigation(16388, 258, 0, false, 14);
    list.pageCols = 3;
    Widget text = obtainFromPool();
    text.configureSlot(14, this.bounds[0] + 6, this.bounds[1] + 150, 308, 70,
      true);
    // Screen 55's builder sets no cursor and pooled widgets come back with cursor null, so this
    // stores -1.
    text.data[1] = list.cursor == null ? -1 : list.cursor.index;
    text.data[2] = 1;
    addSubWidget(list);
    addSubWidget(text);
    int idx = 0;
    // Two tab items 70 pixels apart, starting 7 pixels in, that move this widget's slot, followed
    // by a close control.
    while (idx < this.itemCount) {
      Widget cell = obtainFromPool();
      cell.setItem(idx * 70 + (this.bounds[0] + 14 - 7), this.bounds[1] + 15,
        70, 32, 2, idx);
      addItem(cell);
      ++idx;
    }
    addControl(260, 120, 40, 35);
    idx = 0;
    // The list's three rows go on the list itself, so they are tested by the list's own
    // handleSelection against slot 14.
    while (idx < list.pageCols) {
      Widget cell = obtainFromPool();
      cell.setItem(57, idx * 30 + 153, 150, 30, 2, idx);
      list.addItem(cell);
      ++idx;
    }
  }

  void buildScreen126() {
    // A close item and one action-3 item over a hidden child.
    this.itemCount = 1;
    setPatch(0, 1, 2, 3421224, 0);
    setNavigation(4112, 1032, 264224, true, 38);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    a.setItem(270, 60, 50, 70, 4, -1);
    b.setItem(73, 340, 170, 74, 3, 0);
    addItem(a);
    addItem(b);
  }

  void buildScreen128() {
    // Four rows 67 pixels apart from wideBounds and a fifth item at (256, 0), offsets 0 to 4, then
    // a close item.
    this.itemCount = 5;
    setNavigation(4112, 1032, 264224, true, 65);
    setPatch(0, 1, 2, 14543359, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget[] cells = new Widget[5];
    int idx = 0;
    while (idx < 5) {
      cells[idx] = obtainFromPool();
      if (idx == 4) {
        cells[idx].setItem(256, 0, 65, 30, 3, idx + 0);
      } else {
        cells[idx].setItem(wideBounds[0], wideBounds[1] + idx * 67,
                           wideBounds[2], wideBounds[3], 3, idx + 0);
      }
      addItem(cells[idx]);
      ++idx;
    }
    Widget last = obtainFromPool();
    last.setItem(gridIconSmallBounds[0], gridIconSmallBounds[1],
                 gridIconSmallBounds[2], gridIconSmallBounds[3], 4, -1);
    addItem(last);
  }

  void buildScreen167() {
    // Two rows from wideBounds, starting one spacing down at 67 and 134, then a close item.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 65);
    setPatch(0, 1, 2, 14543359, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget[] cells = new Widget[5];
    int idx = 0;
    while (idx < this.itemCount) {
      cells[idx] = obtainFromPool();
      cells[idx].setItem(wideBounds[0], wideBounds[1] + (idx + 1) * 67,
                         wideBounds[2], wideBounds[3], 3, idx);
      addItem(cells[idx]);
      ++idx;
    }
    Widget last = obtainFromPool();
    last.setItem(gridIconSmallBounds[0], gridIconSmallBounds[1],
                 gridIconSmallBounds[2], gridIconSmallBounds[3], 4, -1);
    addItem(last);
  }

  void buildScreen87() {
    // Back (action 5) and forward (action 6) step items only.
    setNavigation(4112, 1032, 264224, true, 53);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    a.setItem(22, 391, 99, 35, 5, 0);
    b.setItem(211, 390, 89, 35, 6, 0);
    addItem(a);
    addItem(b);
  }

  void buildScreen88() {
    // Five 58-pixel cells placed out of creation order (c3 carries offset 1, c2 offset 2) but
    // added c1 to c5, so hit order follows the adding order. Kind 2 takes drawFrame's solid fill
    // path, since only kind 1 selects the image.
    this.itemCount = 6;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget btn = obtainFromPool();
    btn.setItem(237, 85, 51, 48, 4, -1);
    addItem(btn);
    Widget c1 = obtainFromPool();
    Widget c2 = obtainFromPool();
    Widget c3 = obtainFromPool();
    Widget c4 = obtainFromPool();
    Widget c5 = obtainFromPool();
    c1.setItem(135, 143, 58, 57, 3, 0);
    c3.setItem(94, 269, 58, 57, 3, 1);
    c2.setItem(70, 196, 58, 57, 3, 2);
    c4.setItem(183, 274, 58, 57, 3, 3);
    c5.setItem(204, 196, 58, 57, 3, 4);
    addItem(c1);
    addItem(c2);
    addItem(c3);
    addItem(c4);
    addItem(c5);
    Widget last = obtainFromPool();
    last.setItem(119, 348, 91, 55, 3, 5);
    addItem(last);
  }

  void buildScreen200() {
    // One 320 by 352 item that closes the screen.
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 59);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget panel = obtainFromPool();
    panel.setItem(1, 75, 320, 352, 4, 0);
    addItem(panel);
  }

  void buildScreen98() {
    // A screen 58 paged grid as sub widget, 2 strips of 3 cells, with margins for its gesture
    // area; pageCount is computed after bindPanel so it uses the itemCount the binding leaves. b3
    // shares b2's rectangle and comes after it in hit order.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 51);
    setPatch(0, 1, 2, 3421224, 2);
    Widget list = obtainFromPool();
    list.configureSlot(58, 75, 200, 85, 70, true);
    list.setMargins(160, 310, 30, 70, 45);
    list.pageCols = 2;
    list.pageRows = 3;
    GameConfig.bindPanel(-1, list, GameConfig.panelIds[9]);
    list.pageCount = list.computePageCount();
    addSubWidget(list);
    Widget r1 = obtainFromPool();
    r1.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r1);
    r1.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget b1 = obtainFromPool();
    b1.setItem(245, 110, 45, 45, 4, -1);
    addItem(b1);
    Widget b2 = obtainFromPool();
    b2.setItem(237, 381, 78, 47, 3, 0);
    addItem(b2);
    Widget b3 = obtainFromPool();
    b3.setItem(237, 381, 78, 47, 3, -1);
    addItem(b3);
  }

  void buildScreen99() {
    // Two hidden full-screen children, the first with one data value, then close items at the
    // bottom and top right and six action-3 items; the two smallest carry offsets 5 and 4 in that
    // order.
    this.itemCount = 6;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget r1 = obtainFromPool();
    r1.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r1);
    r1.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget b1 = obtainFromPool();
    b1.setItem(192, 435, 78, 28, 4, -1);
    addItem(b1);
    Widget c1 = obtainFromPool();
    Widget c2 = obtainFromPool();
    Widget c3 = obtainFromPool();
    Widget c4 = obtainFromPool();
    Widget c5 = obtainFromPool();
    Widget c6 = obtainFromPool();
    c1.setItem(50, 438, 78, 28, 3, 0);
    c2.setItem(220, 385, 65, 30, 3, 1);
    c3.setItem(264, 315, 20, 20, 3, 2);
    c4.setItem(214, 315, 20, 20, 3, 3);
    c5.setItem(178, 378, 18, 18, 3, 5);
    c6.setItem(178, 405, 18, 18, 3, 4);
    addItem(c1);
    addItem(c2);
    addItem(c3);
    addItem(c4);
    addItem(c5);
    addItem(c6);
    Widget last = obtainFromPool();
    last.setItem(260, 16, 46, 46, 4, -1);
    addItem(last);
  }

  void buildScreen100() {
    // One action-3 item; the message text depends on GameConfig.difficulty, with 1 and 2 sharing
    // one text and other values taking the default.
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(0, 1, 2, 3421224, 0);
    Widget btn = obtainFromPool();
    btn.setItem(222, 265, 64, 43, 3, 0);
    addItem(btn);
    switch (GameConfig.difficulty) {
    case 0:
      GameConfig.showText(GameConfig.textOf(2904));
      break;
    case 1:
    case 2:
      GameConfig.showText(GameConfig.textOf(2905));
      break;
    case 9:
      GameConfig.showText(GameConfig.textOf(2906));
      break;
    default:
      GameConfig.showText(GameConfig.textOf(2902));
      break;
    }
  }

  void buildScreen151() {
    // Two action-3 items and the default message text.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    a.setItem(225, 255, 65, 50, 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(125, 255, 75, 50, 3, 1);
    addItem(b);
    GameConfig.showText(GameConfig.textOf(2902));
  }

  void buildScreen102() {
    // Two hidden children, the first with one data value, a close item and two action-3 rows 43
    // pixels apart; GameConfig then selects tab 2.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    root.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget a = obtainFromPool();
    a.setItem(270, 0, 50, 50, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(25, 314, 134, 34, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(25, 357, 134, 34, 3, 1);
    addItem(c);
    GameConfig.setTab(2);
  }

  void buildScreen103() {
    // No frame tiles or fill, and bounds replaced with a fixed 260 by 110 area at (30, 180) after
    // configure set them.
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(-1, -1, -1, -1, 0);
    setBounds(30, 180, 260, 110);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    root.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget a = obtainFromPool();
    a.setItem(175, 235, 105, 40, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(40, 235, 105, 40, 3, 0);
    addItem(b);
  }

  void buildScreen106() {
    // A close item and two side-by-side action-3 items over two hidden children.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 54);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    root.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget a = obtainFromPool();
    a.setItem(240, 132, 40, 40, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(70, 335, 70, 50, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(180, 335, 70, 50, 3, 1);
    addItem(c);
  }

  void buildScreen115() {
    // Two option rows, a close row under them and a full-screen close item last; items earlier in
    // the list are tested first, so the full-screen one acts only on taps the others do not take.
    // Screens 116, 117 and 139 follow the same pattern at other positions.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 51);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(175, 300, 68, 30, 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(175, 330, 68, 30, 3, 1);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(175, 360, 68, 30, 4, -1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(0, 0, 320, 480, 4, 2);
    addItem(d);
  }

  void buildScreen116() {
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 51);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(110, 310, 68, 30, 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(110, 340, 68, 30, 3, 1);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(110, 370, 68, 30, 4, -1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(0, 0, 320, 480, 4, 2);
    addItem(d);
  }

  void buildScreen117() {
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 51);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(160, 210, 68, 30, 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(160, 240, 68, 30, 3, 1);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(160, 270, 68, 30, 4, -1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(0, 0, 320, 480, 4, 2);
    addItem(d);
  }

  void buildScreen139() {
    this.itemCount = 4;
    setNavigation(4112, 1032, 264224, true, 51);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(177, 155, 68, 30, 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(177, 185, 68, 30, 3, 1);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(177, 215, 68, 30, 3, 2);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(177, 245, 68, 30, 4, -1);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(0, 0, 320, 480, 4, 3);
    addItem(e);
  }

  void buildScreen150() {
    // A close item, three action-3 items 91 pixels apart down the right side and two in a bottom
    // row.
    this.itemCount = 5;
    setNavigation(4112, 1032, 264224, true, 51);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(270, 75, 50, 50, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(235, 149, 71, 34, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(235, 240, 71, 34, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(235, 331, 71, 34, 3, 2);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(43, 383, 70, 28, 3, 3);
    addItem(e);
    Widget f = obtainFromPool();
    f.setItem(208, 383, 70, 28, 3, 4);
    addItem(f);
  }

  void buildScreen70() {
    // Two screen 58 grids of one 1 by 4 page each: the first keeps this widget's navigation, the
    // second gets its own slot 95. GameConfig.prepareTab is called with the tab index before each
    // bindPanel. Two hidden children and one close item follow, and tab 4 is selected last.
    this.itemCount = 8;
    setNavigation(4112, 1032, 264224, true, 51);
    setPatch(0, 1, 2, 3421224, 0);
    Widget list = obtainFromPool();
    list.configureSlot(58, 45, 282, 77, 97, true);
    list.setMargins(117, 381, 20, 90, 30);
    list.pageCols = 1;
    list.pageRows = 4;
    GameConfig.prepareTab(0);
    GameConfig.bindPanel(0, list, GameConfig.panelIds[5], 0, 0);
    list.pageCount = list.computePageCount();
    addSubWidget(list);
    Widget list1 = obtainFromPool();
    list1.configureSlot(58, 45, 95, 77, 97, true);
    list1.setNavigation(4112, 1032, 264224, false, 95);
    list1.setMargins(117, 381, 20, 90, 30);
    list1.pageCols = 1;
    list1.pageRows = 4;
    GameConfig.prepareTab(1);
    GameConfig.bindPanel(1, list1, GameConfig.panelIds[6], 1, 0);
    list1.pageCount = list1.computePageCount();
    addSubWidget(list1);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    root.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget btn = obtainFromPool();
    btn.setItem(237, 381, 78, 47, 4, -1);
    addItem(btn);
    GameConfig.setTab(4);
  }

  void buildScreen65() {
    // A 2 by 4 grid, and a second 1 by 1 grid placed off screen at (-200, -200) with no size,
    // bound to the first actor's list. Two hidden children, a close item and one action-3 item
    // follow.
    this.itemCount = 10;
    setNavigation(4112, 1032, 264224, true, 50);
    setPatch(0, 1, 2, 3421224, 0);
    Widget list = obtainFromPool();
    list.configureSlot(58, 45, 179, 77, 140, true);
    list.setMargins(102, 386, 110, 40, 30);
    list.pageCols = 2;
    list.pageRows = 4;
    GameConfig.prepareTab(0);
    GameConfig.bindPanel(-1, list, GameConfig.panelIds[4], 0);
    list.pageCount = list.computePageCount();
    addSubWidget(list);
    Widget list1 = obtainFromPool();
    list1.configureSlot(58, -200, -200, 0, 0, true);
    list1.setMargins(0, 0, 0, 0, 0);
    list1.pageCols = 1;
    list1.pageRows = 1;
    GameConfig.prepareTab(1);
    GameConfig.bindPanel(-1, list1, GameConfig.actors[0].listId, 1);
    list1.pageCount = list1.computePageCount();
    addSubWidget(list1);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    root.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget a = obtainFromPool();
    a.setItem(195, 381, 78, 47, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(65, 383, 96, 36, 3, 2);
    addItem(b);
    GameConfig.setTab(4);
  }

  void buildScreen71() {
    // A 3 by 3 grid whose panel depends on saved games: with saveCount above 0, saveFlag picks
    // panel 8 with saveMode 1 or panel 7 with saveMode 0; otherwise panel 7 with saveMode left as
    // it was.
    this.itemCount = 13;
    setNavigation(4112, 1032, 264224, true, 49);
    setPatch(0, 1, 2, 3421224, 0);
    Widget list = obtainFromPool();
    list.configureSlot(58, 78, 193, 83, 70, true);
    list.setMargins(117, 373, 40, 74, 30);
    list.pageCols = 3;
    list.pageRows = 3;
    if (GameConfig.saveCount > 0) {
      if (GameConfig.saveFlag) {
        GameConfig.saveMode = 1;
        GameConfig.bindPanel(-1, list, GameConfig.panelIds[8]);
      } else {
        GameConfig.saveMode = 0;
        GameConfig.bindPanel(-1, list, GameConfig.panelIds[7]);
      }
    } else {
      GameConfig.bindPanel(-1, list, GameConfig.panelIds[7]);
    }
    list.pageCount = list.computePageCount();
    addSubWidget(list);
    Widget r1 = obtainFromPool();
    r1.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r1);
    r1.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget a = obtainFromPool();
    a.setItem(235, 367, 84, 59, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    b.setItem(51, 84, 116, 44, 3, 0);
    c.setItem(158, 84, 116, 44, 3, 1);
    addItem(b);
    addItem(c);
    GameConfig.setTab(4);
  }

  void buildScreen68() {
    // Layout for six targets; item c has zero size at (120, 195), and d and e split the middle
    // band into two 160-pixel halves.
    this.itemCount = 6;
    setNavigation(4112, 1032, 264224, true, 47);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    a.setItem(210, 384, 85, 45, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(26, 384, 129, 39, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(120, 195, 0, 0, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    Widget e = obtainFromPool();
    d.setItem(0, 232, 160, 147, 3, 2);
    e.setItem(160, 232, 160, 147, 3, 3);
    addItem(d);
    addItem(e);
    Widget f = obtainFromPool();
    f.setItem(112, 200, 111, 30, 3, 4);
    addItem(f);
    Widget g = obtainFromPool();
    g.setItem(179, 97, 35, 33, 3, 5);
    addItem(g);
  }

  void buildScreen69() {
    // Close item, two bottom items, four 67-pixel rows down the right with offsets 2 to 5, and a
    // last bottom item with offset 6.
    this.itemCount = 7;
    setNavigation(4112, 1032, 264224, true, 48);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(230, 385, 80, 30, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(25, 385, 50, 30, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(165, 385, 50, 30, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(205, 117, 80, 67, 3, 2);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(205, 184, 80, 67, 3, 3);
    addItem(e);
    Widget f = obtainFromPool();
    f.setItem(205, 251, 80, 67, 3, 4);
    addItem(f);
    Widget g = obtainFromPool();
    g.setItem(205, 318, 80, 67, 3, 5);
    addItem(g);
    Widget h = obtainFromPool();
    h.setItem(86, 385, 85, 30, 3, 6);
    addItem(h);
  }

  void buildScreen67() {
    // Close, two header items, three rows 83 pixels apart with offsets 2 to 4, and three bottom
    // items with offsets 5 to 7.
    this.itemCount = 8;
    setNavigation(4112, 1032, 264224, true, 46);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(236, 375, 65, 35, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(53, 80, 95, 30, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(145, 80, 95, 30, 3, 1);
    addItem(c);
    for (int idx = 0; idx < 3; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(215, idx * 83 + 129, 79, 32, 3, idx + 2);
      addItem(cell);
    }
    Widget d = obtainFromPool();
    Widget e = obtainFromPool();
    d.setItem(2, 375, 63, 34, 3, 5);
    e.setItem(177, 375, 59, 31, 3, 6);
    addItem(d);
    addItem(e);
    Widget f = obtainFromPool();
    f.setItem(85, 375, 91, 29, 3, 7);
    addItem(f);
  }

  void buildScreen130() {
    // A pick item (action 1) for the current entry and two items that each move the slot and
    // scroll by one (actions 9 and 10).
    this.itemCount = 4;
    setNavigation(4112, 1032, 264224, true, 66);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(optionBounds[0], optionBounds[1], optionBounds[2],
      optionBounds[3], 1, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(prevPageBounds[0], prevPageBounds[1], prevPageBounds[2],
      prevPageBounds[3], 9, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(nextPageBounds[0], nextPageBounds[1], nextPageBounds[2],
      nextPageBounds[3], 10, 0);
    addItem(c);
  }

  void buildScreen145() {
    // One cell per card type name, three per row, 100 pixels across and 50 down. Example: entry 4
    // sits in column 1 of row 1, at sectionBounds plus (100, 50).
    this.itemCount = cardTypeNames.length;
    setNavigation(4112, 1032, 264224, true, 75);
    setPatch(0, 1, 2, 3421224, 0);
    int idx = 0;
    while (idx < this.itemCount) {
      int col = idx % 3;
      int row = idx / 3;
      Widget cell = obtainFromPool();
      cell.setItem(sectionBounds[0] + col * 100, sectionBounds[1] + row * 50,
        sectionBounds[2], sectionBounds[3], 3, idx);
      addItem(cell);
      ++idx;
    }
    Widget last = obtainFromPool();
    last.setItem(defaultButtonBounds[0], defaultButtonBounds[1],
      defaultButtonBounds[2], defaultButtonBounds[3], 4, -1);
    addItem(last);
  }

  void buildScreen146() {
    // One cell per denomination of the card type in variant, three per row, 65 by 30 apart, then
    // fixed items with offsets 7 to 10 and a close item; GameConfig.formOpen is set last.
    this.itemCount = 11;
    setNavigation(4112, 1032, 264224, true, 76);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    int idx = 0;
    while (idx < cardDenominations[this.variant].length) {
      Widget cell = obtainFromPool();
      cell.setItem(formBounds[0] + idx % 3 * 65, formBounds[1] + idx / 3 * 30,
        formBounds[2], formBounds[3], 3, idx);
      addItem(cell);
      ++idx;
    }
    Widget f1 = obtainFromPool();
    f1.setItem(fieldOneBounds[0], fieldOneBounds[1], fieldOneBounds[2],
      fieldOneBounds[3], 3, 7);
    addItem(f1);
    Widget f2 = obtainFromPool();
    f2.setItem(fieldTwoBounds[0], fieldTwoBounds[1], fieldTwoBounds[2],
      fieldTwoBounds[3], 3, 8);
    addItem(f2);
    Widget f3 = obtainFromPool();
    f3.setItem(confirmBounds[0], confirmBounds[1], confirmBounds[2],
      confirmBounds[3], 3, 9);
    addItem(f3);
    Widget f4 = obtainFromPool();
    f4.setItem(cancelBounds[0], cancelBounds[1], cancelBounds[2],
      cancelBounds[3], 3, 10);
    addItem(f4);
    Widget f5 = obtainFromPool();
    f5.setItem(sideCopyBounds[0], sideCopyBounds[1], sideCopyBounds[2],
      sideCopyBounds[3], 4, -1);
    addItem(f5);
    GameConfig.formOpen = true;
  }

  void buildScreen147() {
    // Two hidden children; the second is screen 149, which has no case in runAction, so it is only
    // reset.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 77);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.configureSlot(149, 0, 100, 320, 240, false);
    addChild(a);
  }

  void buildScreen148() {
    // Same as buildScreen147 apart from its slot.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 78);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.configureSlot(149, 0, 100, 320, 240, false);
    addChild(a);
  }

  void buildScreen133() {
    // Two rows 100 pixels apart and a close item.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 68);
    setPatch(0, 1, 2, 14543359, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget[] cells = new Widget[2];
    int idx = 0;
    while (idx < 2) {
      cells[idx] = obtainFromPool();
      cells[idx].setItem(optionRowBounds[0], optionRowBounds[1] + idx * 100,
                         optionRowBounds[2], optionRowBounds[3], 3, idx + 0);
      addItem(cells[idx]);
      ++idx;
    }
    Widget last = obtainFromPool();
    last.setItem(gridIconSmallBounds[0], gridIconSmallBounds[1],
                 gridIconSmallBounds[2], gridIconSmallBounds[3], 4, -1);
    addItem(last);
  }

  void buildScreen132() {
    // When flags[7][1] is positive, the player's rank is 3 or more and actor 0's stat 64 is 12 or
    // more, six cells in two rows of three, the first row 40 pixels higher and the second 80 below
    // it, with the close item raised 40; otherwise only the first three cells at gridBounds.
    // Example in the first case: cell 4 sits at gridBounds x + 100, y + 40.
    this.itemCount = 6;
    setNavigation(4112, 1032, 264224, true, 67);
    setPatch(0, 1, 2, 14543359, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget[] cells = new Widget[6];
    for (int idx = 0; idx < 6; ++idx) {
      if (GameConfig.flags[7][1] > 0 &&
        GameConfig.rankOf(GameConfig.playerId) >= 3 &&
        GameConfig.actors[0].stats[64] >= 12) {
        if (idx < 3) {
          cells[idx] = obtainFromPool();
          cells[idx].setItem(gridBounds[0] + idx * 100, gridBounds[1] - 40,
            gridBounds[2], gridBounds[3], 3, idx + 0);
          addItem(cells[idx]);
        } else {
          cells[idx] = obtainFromPool();
          cells[idx].setItem(gridBounds[0] + idx % 3 * 100,
            gridBounds[1] - 40 + 70 + 10, gridBounds[2], gridBounds[3], 3,
            idx + 0);
          addItem(cells[idx]);
        }
      } else if (idx < 3) {
        cells[idx] = obtainFromPool();
        cells[idx].setItem(gridBounds[0] + idx * 100, gridBounds[1],
          gridBounds[2], gridBounds[3], 3, idx + 0);
        addItem(cells[idx]);
      }
    }
    Widget last = obtainFromPool();
    if (GameConfig.flags[7][1] > 0 &&
      GameConfig.rankOf(GameConfig.playerId) >= 3 &&
      GameConfig.actors[0].stats[64] >= 12) {
      last.setItem(gridCloseBounds[0], gridCloseBounds[1] - 40,
        gridCloseBounds[2], gridCloseBounds[3], 4, -1);
    } else {
      last.setItem(gridCloseBounds[0], gridCloseBounds[1],
        gridCloseBounds[2], gridCloseBounds[3], 4, -1);
    }
    addItem(last);
  }

  void buildScreen89() {
    // Two hidden children, a close item and eight action-3 items with offsets 0 to 7, the last
    // placed beside the first two.
    this.itemCount = 8;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 55);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget a = obtainFromPool();
    a.setItem(292, 80, 40, 35, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    b.setItem(0, 74, 63, 44, 3, 0);
    c.setItem(53, 74, 63, 44, 3, 1);
    addItem(b);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(70, 385, 55, 30, 3, 2);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(195, 385, 55, 30, 3, 3);
    addItem(e);
    Widget f = obtainFromPool();
    Widget g = obtainFromPool();
    Widget h = obtainFromPool();
    f.setItem(254, 182, 59, 38, 3, 4);
    g.setItem(254, 267, 59, 38, 3, 5);
    h.setItem(254, 354, 59, 38, 3, 6);
    addItem(f);
    addItem(g);
    addItem(h);
    Widget last = obtainFromPool();
    last.setItem(106, 74, 63, 44, 3, 7);
    addItem(last);
  }

  void buildScreen107() {
    // Close, two header tabs and two lower items.
    this.itemCount = 6;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 56);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(292, 80, 40, 35, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    b.setItem(0, 80, 95, 27, 3, 0);
    c.setItem(95, 80, 95, 27, 3, 1);
    addItem(b);
    addItem(c);
    Widget d = obtainFromPool();
    Widget e = obtainFromPool();
    d.setItem(125, 225, 60, 30, 3, 2);
    e.setItem(125, 350, 60, 30, 3, 3);
    addItem(d);
    addItem(e);
  }

  void buildScreen169() {
    // Close and one action-3 item with offset 1 over a hidden child.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 37);
    this.itemCount = 2;
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(noticeCloseBounds[0], noticeCloseBounds[1], noticeCloseBounds[2],
      noticeCloseBounds[3], 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(noticeOkBounds[0], noticeOkBounds[1], noticeOkBounds[2],
      noticeOkBounds[3], 3, 1);
    addItem(b);
  }

  void buildScreen90() {
    // Twenty entries; the items carry offsets 0 to 3 for the tabs and 15 to 17 for the rest.
    this.itemCount = 20;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 56);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(280, 105, 40, 35, 4, -1);
    addItem(a);
    Widget t1 = obtainFromPool();
    Widget t2 = obtainFromPool();
    Widget t3 = obtainFromPool();
    Widget t4 = obtainFromPool();
    t1.setItem(0, 79, 65, 27, 3, 0);
    t2.setItem(65, 79, 65, 27, 3, 1);
    t3.setItem(130, 79, 93, 27, 3, 2);
    t4.setItem(223, 79, 93, 27, 3, 3);
    addItem(t1);
    addItem(t2);
    addItem(t3);
    addItem(t4);
    Widget b = obtainFromPool();
    b.setItem(60, 395, 55, 30, 3, 16);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(195, 395, 55, 30, 3, 17);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(155, 160, 60, 30, 3, 15);
    addItem(d);
  }

  void buildScreen91() {
    // Four header tabs 63 pixels apart and a close item.
    this.itemCount = 4;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 57);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(280, 105, 40, 35, 4, -1);
    addItem(a);
    Widget t1 = obtainFromPool();
    Widget t2 = obtainFromPool();
    Widget t3 = obtainFromPool();
    Widget t4 = obtainFromPool();
    t1.setItem(0, 79, 63, 27, 3, 0);
    t2.setItem(63, 79, 63, 27, 3, 1);
    t3.setItem(126, 79, 63, 27, 3, 2);
    t4.setItem(189, 79, 63, 27, 3, 3);
    addItem(t1);
    addItem(t2);
    addItem(t3);
    addItem(t4);
  }

  void buildScreen92() {
    // Five entries, with a close item as the only hit target.
    this.itemCount = 5;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 88);
    Widget a = obtainFromPool();
    a.setItem(280, 105, 40, 35, 4, -1);
    addItem(a);
  }

  void buildScreen93() {
    // Full-screen close item over a hidden child; buildScreen94 is the same.
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(0, 0, 320, 480, 4, -1);
    addItem(a);
  }

  void buildScreen94() {
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(0, 0, 320, 480, 4, -1);
    addItem(a);
  }

  void buildScreen95() {
    // Two action-3 items with offsets 1 and 0.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(254, 100, 40, 40, 3, 1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(210, 272, 60, 50, 3, 0);
    addItem(b);
  }

  void buildScreen96() {
    // Close and three action-3 items 70 pixels apart.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(240, 90, 40, 40, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(57, 342, 65, 30, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(127, 342, 65, 30, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(198, 342, 65, 30, 3, 2);
    addItem(d);
  }

  void buildScreen97() {
    // Close item, a zero-size item with offset 0 and three bottom items with offsets 1 to 3.
    this.itemCount = 5;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(255, 38, 40, 40, 4, 4);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(0, 0, 0, 0, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(130, 365, 62, 30, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(227, 365, 62, 30, 3, 2);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(33, 365, 62, 30, 3, 3);
    addItem(e);
  }

  void buildScreen101() {
    // Close and three action-3 items.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(232, 111, 43, 43, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(135, 310, 60, 45, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(210, 270, 30, 30, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(95, 270, 30, 30, 3, 2);
    addItem(d);
  }

  void buildScreen110() {
    // Close, six 45-pixel items in two columns and two bottom items, the second of which closes.
    this.itemCount = 8;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(270, 71, 45, 45, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(40, 150, 45, 45, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(40, 235, 45, 45, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(40, 320, 45, 45, 3, 2);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(229, 150, 45, 45, 3, 3);
    addItem(e);
    Widget f = obtainFromPool();
    f.setItem(235, 235, 45, 45, 3, 4);
    addItem(f);
    Widget g = obtainFromPool();
    g.setItem(235, 320, 45, 45, 3, 5);
    addItem(g);
    Widget h = obtainFromPool();
    h.setItem(60, 390, 70, 40, 3, 6);
    addItem(h);
    Widget last = obtainFromPool();
    last.setItem(190, 390, 70, 40, 4, 7);
    addItem(last);
  }

  void buildScreen111() {
    // Close and two action-3 items.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(230, 90, 45, 45, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(60, 350, 70, 40, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(190, 350, 70, 40, 3, 1);
    addItem(c);
  }

  void buildScreen72() {
    // No setPatch, so the frame keeps whatever patch the pooled widget last had. Five bottom tabs
    // and five more items with offsets 7 to 11.
    this.itemCount = 13;
    setNavigation(4112, 1032, 264224, true, 38);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget t1 = obtainFromPool();
    Widget t2 = obtainFromPool();
    Widget t3 = obtainFromPool();
    Widget t4 = obtainFromPool();
    Widget t5 = obtainFromPool();
    t1.setItem(0, 420, 69, 60, 3, 0);
    t2.setItem(69, 420, 62, 60, 3, 1);
    t3.setItem(131, 420, 62, 60, 3, 2);
    t4.setItem(193, 420, 62, 60, 3, 3);
    t5.setItem(255, 420, 65, 60, 3, 4);
    addItem(t1);
    addItem(t2);
    addItem(t3);
    addItem(t4);
    addItem(t5);
    Widget a = obtainFromPool();
    a.setItem(0, 236, 30, 60, 3, 7);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(0, 0, 80, 70, 3, 8);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(0, 73, 100, 28, 3, 9);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(235, 44, 42, 42, 3, 10);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(280, 44, 42, 42, 3, 11);
    addItem(e);
  }

  void buildScreen73() {
    // Two full-screen sub widgets, screens 157 and 158, of which only the one matching variant
    // starts visible; selectSubWidget can switch between them.
    setNavigation(4112, 1032, 264224, true, 39);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    a.setItem(276, 47, 40, 40, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.configureSlot(157, 0, 0, 320, 480, this.variant == 157);
    addSubWidget(b);
    Widget c = obtainFromPool();
    c.configureSlot(158, 0, 0, 320, 480, this.variant == 158);
    addSubWidget(c);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
  }

  void buildScreen157() {
    // Four action-3 items.
    this.itemCount = 4;
    setNavigation(4112, 1032, 264224, true, 93);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    a.setItem(230, 205, 67, 31, 3, 0);
    b.setItem(230, 315, 68, 33, 3, 1);
    addItem(a);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(230, 265, 74, 30, 3, 2);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(20, 370, 93, 36, 3, 3);
    addItem(d);
  }

  void buildScreen158() {
    // Two action-3 items with offsets 8 and 9; itemCount stays 0 from resetState.
    setNavigation(4112, 1032, 264224, true, 94);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    a.setItem(firstActionBounds[0], firstActionBounds[1], firstActionBounds[2],
      firstActionBounds[3], 3, 8);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(secondActionBounds[0], secondActionBounds[1],
      secondActionBounds[2], secondActionBounds[3], 3, 9);
    addItem(b);
  }

  void buildScreen75() {
    // Close and three 72-pixel items laid right to left with offsets 0 to 2; screens 113 and 156
    // reuse this row.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 41);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(250, 76, 54, 42, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    Widget d = obtainFromPool();
    b.setItem(198, 338, 72, 30, 3, 0);
    c.setItem(126, 338, 72, 30, 3, 1);
    d.setItem(54, 338, 72, 30, 3, 2);
    addItem(b);
    addItem(c);
    addItem(d);
  }

  void buildScreen74() {
    // A 4 by 4 grid sub widget with its own margins and no bindPanel, two hidden children, close,
    // five tabs 53 pixels apart and two more items with offsets 5 and 8.
    this.itemCount = 26;
    setNavigation(4112, 1032, 264224, true, 88);
    setPatch(0, 1, 2, 3421224, 0);
    Widget list = obtainFromPool();
    list.configureSlot(58, 61, 163, 68, 56, true);
    list.setMargins(156, 383, 125, 74, 30);
    list.pageCols = 4;
    list.pageRows = 4;
    GameConfig.prepareTab(2);
    list.pageCount = list.computePageCount();
    addSubWidget(list);
    Widget r1 = obtainFromPool();
    r1.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r1);
    r1.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
    Widget a = obtainFromPool();
    a.setItem(276, 72, 45, 40, 4, -1);
    addItem(a);
    Widget t1 = obtainFromPool();
    Widget t2 = obtainFromPool();
    Widget t3 = obtainFromPool();
    Widget t4 = obtainFromPool();
    Widget t5 = obtainFromPool();
    t1.setItem(0, 76, 53, 30, 3, 0);
    t2.setItem(53, 76, 53, 30, 3, 1);
    t3.setItem(106, 76, 53, 30, 3, 2);
    t4.setItem(159, 76, 53, 30, 3, 3);
    t5.setItem(212, 76, 53, 30, 3, 4);
    addItem(t1);
    addItem(t2);
    addItem(t3);
    addItem(t4);
    addItem(t5);
    Widget b = obtainFromPool();
    b.setItem(176, 381, 30, 35, 3, 5);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(115, 110, 90, 26, 3, 8);
    addItem(c);
  }

  void buildScreen78() {
    // Close item, five tabs, a 2 by 2 block of cards and four bottom items, offsets 0 to 13 apart
    // from 11 on the close item; GameConfig.refreshList runs after layout.
    this.itemCount = 14;
    setNavigation(4112, 1032, 264224, true, 44);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(294, 85, 40, 35, 4, 11);
    addItem(a);
    Widget t1 = obtainFromPool();
    Widget t2 = obtainFromPool();
    Widget t3 = obtainFromPool();
    Widget t4 = obtainFromPool();
    t1.setItem(0, 79, 56, 25, 3, 0);
    t2.setItem(56, 79, 56, 25, 3, 1);
    t3.setItem(112, 79, 56, 25, 3, 2);
    t4.setItem(168, 79, 56, 25, 3, 3);
    addItem(t1);
    addItem(t2);
    addItem(t3);
    addItem(t4);
    Widget t5 = obtainFromPool();
    t5.setItem(224, 79, 56, 25, 3, 4);
    addItem(t5);
    Widget c1 = obtainFromPool();
    Widget c2 = obtainFromPool();
    Widget c3 = obtainFromPool();
    Widget c4 = obtainFromPool();
    c1.setItem(6, 125, 150, 105, 3, 5);
    c2.setItem(160, 125, 150, 105, 3, 6);
    c3.setItem(6, 237, 150, 105, 3, 7);
    c4.setItem(160, 237, 150, 105, 3, 8);
    addItem(c1);
    addItem(c2);
    addItem(c3);
    addItem(c4);
    Widget b = obtainFromPool();
    b.setItem(50, 350, 75, 27, 3, 9);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(195, 350, 75, 27, 3, 10);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(48, 385, 108, 40, 3, 12);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(156, 385, 108, 40, 3, 13);
    addItem(e);
    GameConfig.refreshList();
  }

  void buildScreen77() {
    // Close, four 72-pixel rows and a full-screen close item last.
    this.itemCount = 4;
    setNavigation(4112, 1032, 264224, true, 43);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(226, 76, 60, 40, 4, -1);
    addItem(a);
    Widget c1 = obtainFromPool();
    Widget c2 = obtainFromPool();
    Widget c3 = obtainFromPool();
    Widget c4 = obtainFromPool();
    c1.setItem(179, 121, 90, 72, 3, 0);
    c2.setItem(179, 193, 90, 72, 3, 1);
    c3.setItem(179, 265, 90, 72, 3, 2);
    c4.setItem(179, 337, 90, 72, 3, 3);
    addItem(c1);
    addItem(c2);
    addItem(c3);
    addItem(c4);
    Widget b = obtainFromPool();
    b.setItem(0, 0, 320, 480, 4, -1);
    addItem(b);
  }

  void buildScreen76() {
    // Close, three action-3 items with offsets 0, 1 and 3, and a full-screen close item last.
    this.itemCount = 4;
    setNavigation(4112, 1032, 264224, true, 42);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(167, 126, 60, 40, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    b.setItem(134, 253, 56, 60, 3, 0);
    c.setItem(134, 330, 56, 60, 3, 1);
    addItem(b);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(134, 183, 56, 60, 3, 3);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(0, 0, 320, 480, 4, -1);
    addItem(e);
  }

  void buildScreen86() {
    // Back and forward step items only.
    setNavigation(4112, 1032, 264224, true, 52);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    a.setItem(8, 364, 100, 55, 5, 0);
    b.setItem(116, 364, 119, 55, 6, 0);
    addItem(a);
    addItem(b);
  }

  void buildScreen144() {
    // GameConfig.pagedEntries shown five per page, with page up and down items and two row items
    // with offsets 1 and 0.
    this.itemCount = GameConfig.pagedEntries.length;
    this.pageCols = 5;
    setNavigation(16388, 258, 264224, true, 71);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(listCloseBounds[0], listCloseBounds[1], listCloseBounds[2],
      listCloseBounds[3], 4, -2);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(listPrevBounds[0], listPrevBounds[1], listPrevBounds[2],
      listPrevBounds[3], 11, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(listNextBounds[0], listNextBounds[1], listNextBounds[2],
      listNextBounds[3], 12, 0);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(listSecondBounds[0], listSecondBounds[1], listSecondBounds[2],
      listSecondBounds[3], 3, 1);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(listFirstBounds[0], listFirstBounds[1], listFirstBounds[2],
      listFirstBounds[3], 3, 0);
    addItem(e);
  }

  void buildScreen118() {
    // Close item; the message text depends on variant, with 4923 and 4925 sharing one and other
    // values taking the default.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 80);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    a.setItem(222, 265, 64, 43, 4, -1);
    addItem(a);
    switch (this.variant) {
    case 1308:
      GameConfig.showText(GameConfig.textOf(2906));
      break;
    case 4923:
    case 4925:
      GameConfig.showText(GameConfig.textOf(2905));
      break;
    case 4924:
      GameConfig.showText(GameConfig.textOf(2904));
      break;
    case 5041:
      GameConfig.showText(GameConfig.textOf(2907));
      break;
    default:
      GameConfig.showText(GameConfig.textOf(2902));
      break;
    }
  }

  void buildScreen152() {
    // Close and one action-3 item with offset 1, default message.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 80);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    a.setItem(222, 265, 64, 43, 4, -1);
    b.setItem(35, 262, 64, 43, 3, 1);
    addItem(a);
    addItem(b);
    GameConfig.showText(GameConfig.textOf(2902));
  }

  void buildScreen163() {
    // Close and one action-3 item with offset 2, default message.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 80);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    a.setItem(222, 265, 64, 43, 4, -1);
    b.setItem(110, 265, 100, 35, 3, 2);
    addItem(a);
    addItem(b);
    GameConfig.showText(GameConfig.textOf(2902));
  }

  void buildScreen112() {
    // Close and two action-3 items, plus two more with offsets 2 and 3 when the itemTable row
    // found for variant has more than 1 in column 29.
    this.itemCount = 4;
    this.pageCols = 1;
    setNavigation(4112, 1032, 264224, true, 87);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(249, 109, 48, 48, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(190, 340, 65, 45, 3, 1);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(65, 340, 65, 45, 3, 0);
    addItem(c);
    if (GameConfig.itemTable[GameConfig.findRow(this.variant,
      GameConfig.itemTable, 33)][29] > 1) {
      Widget d = obtainFromPool();
      d.setItem(extraFirstBounds[0], extraFirstBounds[1], extraFirstBounds[2],
        extraFirstBounds[3], 3, 2);
      addItem(d);
      Widget e = obtainFromPool();
      e.setItem(extraSecondBounds[0], extraSecondBounds[1],
        extraSecondBounds[2], extraSecondBounds[3], 3, 3);
      addItem(e);
    }
  }

  void buildScreen113() {
    // data[0] reflects bits of the row's column 12 chosen by its type in column 1; data[1] is 1
    // when column 30 is set and either the type is 0 or data[0] is not 1; data[2] is 1 when column
    // 5 is non-zero. Types other than 0 to 2 leave data[0] at 0 from allocateData.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 41);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(250, 76, 54, 42, 4, -1);
    addItem(a);
    allocateData(3);
    int row = GameConfig.findRow(this.variant, GameConfig.itemTable, 33);
    int bits = GameConfig.itemTable[row][12];
    switch (GameConfig.itemTable[row][1]) {
    case 0:
      setData(0, GameConfig.hasBit(bits, 4) ? 1 : 0);
      break;
    case 1:
      setData(0, !GameConfig.hasBit(bits, 7) && !GameConfig.hasBit(bits, 8) ? 0 : 1);
      break;
    case 2:
      setData(0, !GameConfig.hasBit(bits, 5) && !GameConfig.hasBit(bits, 6) ? 0 : 1);
      break;
    default:
      break;
    }
    setData(1, GameConfig.itemTable[row][30] != 0 &&
      (GameConfig.itemTable[row][1] == 0 || this.data[0] != 1) ? 1 : 0);
    setData(2, GameConfig.itemTable[row][5] == 0 ? 0 : 1);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    Widget d = obtainFromPool();
    b.setItem(198, 338, 72, 30, 3, 0);
    c.setItem(126, 338, 72, 30, 3, 1);
    d.setItem(54, 338, 72, 30, 3, 2);
    addItem(b);
    addItem(c);
    addItem(d);
  }

  void buildScreen131() {
    // Starts GameConfig.inputText at "1" before adding close and three action-3 items.
    this.itemCount = 3;
    GameConfig.inputText = "1";
    setNavigation(4112, 1032, 264224, true, 40);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(250, 74, 50, 50, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    Widget d = obtainFromPool();
    b.setItem(95, 295, 40, 40, 3, 1);
    c.setItem(200, 295, 40, 40, 3, 0);
    d.setItem(118, 345, 95, 50, 3, 2);
    addItem(b);
    addItem(c);
    addItem(d);
    GameConfig.refreshList();
  }

  void buildScreen156() {
    // Same layout as buildScreen75.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 41);
    setPatch(0, 1, 2, 3421224, 2);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(250, 76, 54, 42, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    Widget d = obtainFromPool();
    b.setItem(198, 338, 72, 30, 3, 0);
    c.setItem(126, 338, 72, 30, 3, 1);
    d.setItem(54, 338, 72, 30, 3, 2);
    addItem(b);
    addItem(c);
    addItem(d);
  }

  void buildScreen138() {
    // Same items as buildScreen99 with only one hidden child.
    this.itemCount = 6;
    setNavigation(4112, 1032, 264224, true, 91);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget b1 = obtainFromPool();
    b1.setItem(192, 435, 78, 28, 4, -1);
    addItem(b1);
    Widget c1 = obtainFromPool();
    Widget c2 = obtainFromPool();
    Widget c3 = obtainFromPool();
    Widget c4 = obtainFromPool();
    Widget c5 = obtainFromPool();
    Widget c6 = obtainFromPool();
    c1.setItem(50, 438, 78, 28, 3, 0);
    c2.setItem(220, 385, 65, 30, 3, 1);
    c3.setItem(264, 315, 20, 20, 3, 2);
    c4.setItem(214, 315, 20, 20, 3, 3);
    c5.setItem(178, 378, 18, 18, 3, 5);
    c6.setItem(178, 405, 18, 18, 3, 4);
    addItem(c1);
    addItem(c2);
    addItem(c3);
    addItem(c4);
    addItem(c5);
    addItem(c6);
    Widget last = obtainFromPool();
    last.setItem(260, 16, 46, 46, 4, -1);
    addItem(last);
  }

  void buildScreen48() {
    // Eight 154 by 70 cells in two columns and four rows, offsets 0 to 7, over a hidden screen 63
    // child, which runs screen 63's builder and so gets its own items.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 37);
    this.itemCount = 8;
    Widget root = obtainFromPool();
    root.configureSlot(63, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(270, 60, 50, 50, 4, -1);
    addItem(a);
    Widget c1 = obtainFromPool();
    Widget c2 = obtainFromPool();
    Widget c3 = obtainFromPool();
    Widget c4 = obtainFromPool();
    Widget c5 = obtainFromPool();
    Widget c6 = obtainFromPool();
    Widget c7 = obtainFromPool();
    Widget c8 = obtainFromPool();
    c1.setItem(6, 110, 154, 70, 3, 0);
    c2.setItem(160, 110, 154, 70, 3, 1);
    c3.setItem(6, 183, 154, 70, 3, 2);
    c4.setItem(160, 183, 154, 70, 3, 3);
    c5.setItem(6, 257, 154, 70, 3, 4);
    c6.setItem(160, 257, 154, 70, 3, 5);
    c7.setItem(6, 329, 154, 70, 3, 6);
    c8.setItem(160, 329, 154, 70, 3, 7);
    addItem(c1);
    addItem(c2);
    addItem(c3);
    addItem(c4);
    addItem(c5);
    addItem(c6);
    addItem(c7);
    addItem(c8);
  }

  void buildScreen63() {
    // Close and two action-3 items.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 37);
    this.itemCount = 2;
    Widget a = obtainFromPool();
    a.setItem(250, 105, 50, 50, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(50, 355, 75, 27, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(195, 355, 75, 27, 3, 1);
    addItem(c);
  }

  void buildScreen49() {
    // Replaces the variant resetState stored with a fixed value, then adds a close item;
    // buildScreen155 does the same plus two action-3 items.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 64);
    this.variant = 5112;
    this.itemCount = 1;
    Widget a = obtainFromPool();
    a.setItem(250, 105, 50, 50, 4, -1);
    addItem(a);
  }

  void buildScreen155() {
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 64);
    this.variant = 5112;
    this.itemCount = 1;
    Widget a = obtainFromPool();
    a.setItem(250, 105, 50, 50, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(50, 355, 75, 27, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(195, 355, 75, 27, 3, 1);
    addItem(c);
  }

  void buildScreen32() {
    // A screen 58 grid child of 4 strips by 6 cells whose handles come from placeHandles and whose
    // entry count comes from its cursor list, with the text panel as the grid's sub widget. This
    // widget, the grid and the panel each get a back button.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 19);
    this.itemCount = 2;
    Widget list = obtainFromPool();
    list.configureSlot(58, 40, 170, 40, 30, true);
    list.pageCols = 4;
    list.pageRows = 6;
    GameConfig.placeHandles(list);
    list.scrollCursor = list.cursor;
    list.itemCount = list.cursor == null ? 0 : list.cursor.count();
    addChild(list);
    Widget text = obtainFromPool();
    text.configureSlot(14, 12, 277, 290, 45, true);
    text.data[2] = 0;
    Widget panel = obtainFromPool();
    panel.configureSlot(33, 60, 180, 200, 120, false);
    addChild(panel);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    list.addSubWidget(text);
    addBackButton();
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 45 + idx * 60, this.bounds[1] + 20, 60, 30,
        2, idx);
      addItem(cell);
    }
    list.addBackButton();
    panel.addBackButton();
  }

  void buildScreen24() {
    // A tab row of party members 70 pixels wide just above the bounds, with no frame.
    setPatch(-1, -1, -1, -1, 0);
    setNavigation(4112, 1032, 264224, false, 25);
    this.itemCount = GameConfig.partySize;
    GameConfig.slotValues[this.slot] = 0;
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + idx * 70, this.bounds[1] - 30, 70, 30, 2,
        idx);
      addItem(cell);
    }
    addBackButton();
  }

  void buildScreen10() {
    // Lists the first party member's items three rows at a time, starting the cursor at the node
    // after the list head, with a text panel that shows the cursor's entry, or -1 when the list is
    // empty.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, false, 11);
    this.pageCols = 3;
    this.cursor = GameConfig.actors[GameConfig.partyIds[0]].itemHead.next;
    this.scrollCursor = this.cursor;
    this.itemCount = this.cursor == null ? 0 : this.cursor.count();
    Widget list = obtainFromPool();
    list.configureSlot(24, 12, 160, 0, 0, true);
    Widget back = obtainFromPool();
    back.configureSlot(25, 0, 100, 320, 240, false);
    addChild(back);
    Widget text = obtainFromPool();
    text.configureSlot(14, 6, 265, 308, 55, false);
    text.visible = true;
    text.data[2] = 1;
    if (this.cursor != null) {
      text.data[1] = this.cursor.index;
    } else {
      text.data[1] = -1;
    }
    addSubWidget(list);
    addSubWidget(text);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    addBackButton();
    for (int idx = 0; idx < this.pageCols; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 68, this.bounds[1] + 73 + idx * 30 - 5, 160,
        30, 2, idx);
      addItem(cell);
    }
  }

  void buildScreen25() {
    // Navigation values are both 0; 27 data values, a hint child and a back button.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(0, 0, 264224, false, 32);
    allocateData(27);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    addBackButton();
  }

  void buildScreen14() {
    // Frame and 8 data values only; buildScreen36, 15, 60 and 39 differ from it only in tiles.
    setPatch(9, 10, 11, 15334396, 0);
    allocateData(8);
  }

  void buildScreen36() {
    setPatch(9, 10, 11, 15334396, 0);
    allocateData(8);
  }

  void buildScreen5() {
    // One screen 15 card per party member, 105 pixels apart, each given its member id. A menu
    // child, a hint child, matching action-3 items and a back button follow.
    this.itemCount = GameConfig.partySize;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 3);
    allocateData(8);
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget member = obtainFromPool();
      member.configureSlot(15, idx * 105 + 30, 130, 85, 185, true);
      // Because itemCount equals partySize here, the last card's index works out to idx as well:
      // with 3 members, 3 + 2 - 3 = 2.
      member.appendData(GameConfig.partyIds[idx == this.itemCount - 1 ?
        GameConfig.partySize + idx - this.itemCount : idx]);
      addChild(member);
    }
    Widget menu = obtainFromPool();
    // Screen 0 has no builder, so this child gets resetState and a zeroed slot but no bounds.
    menu.triggerAction(0);
    addChild(menu);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(idx * 105 + 30, 130, 85, 185, 3, idx);
      addItem(cell);
    }
    addBackButton();
  }

  void buildScreen15() {
    setPatch(6, 7, 8, 15334396, 0);
    allocateData(8);
  }

  void buildScreen60() {
    setPatch(9, 10, 11, 15334396, 0);
    allocateData(8);
  }

  void buildScreen52() {
    // Eight entries, six per page; params is allocated bare so updateInput reads input without
    // setNavigation. The close button sits just past the right edge of the bounds.
    setPatch(6, 7, 8, 16777215, 0);
    allocateData(24);
    this.itemCount = 8;
    this.pageCols = 6;
    this.params = new int[3];
    addButton(this.bounds[0] + this.bounds[2], this.bounds[1] + 8 + 90, 80, 40,
      4, 0);
  }

  void buildScreen6() {
    // One marker item per slotOrder entry, placed over the members panel at markerX and markerY
    // and centred in a 40 by 30 box. The text panel's data[2] is 1 when the member chosen by the
    // members widget's slot has a non-negative equipped value at this widget's slot position.
    this.itemCount = slotOrder.length;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 5);
    Widget members = obtainFromPool();
    members.configureSlot(16, 0, 100, 320, 89, true);
    Widget portrait = obtainFromPool();
    portrait.configureSlot(20, this.bounds[0] + 105, this.bounds[1] + 30, 110,
      80, false);
    addChild(portrait);
    Widget c = obtainFromPool();
    c.configureSlot(17, 0, 100, 320, 240, false);
    addChild(c);
    Widget d = obtainFromPool();
    d.configureSlot(18, 0, 100, 320, 240, false);
    addChild(d);
    Widget text = obtainFromPool();
    text.configureSlot(14, this.bounds[0] + 6, this.bounds[1] + 185, 308, 35,
      true);
    text.data[2] =
        GameConfig.actors[GameConfig.partyIds[GameConfig.slotValues[members.slot]]]
            .equipped[GameConfig.slotValues[this.slot]] >= 0 ? 1 : 0;
    text.data[1] = GameConfig.actors[GameConfig.partyIds[0]].equipped[0];
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    addSubWidget(members);
    addSubWidget(text);
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(members.bounds[0] + markerX[idx] - 20,
        members.bounds[1] + markerY[idx] - 15, 40, 30, 2, idx);
      addItem(cell);
    }
    addBackButton();
  }

  void buildScreen16() {
    // No frame; data starts with a single -1, and back and forward step items sit at each side.
    setPatch(-1, -1, -1, -1, 0);
    setNavigation(4112, 1032, 264224, true, 4);
    this.itemCount = GameConfig.partySize;
    allocateData(8);
    appendData(-1);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    a.setItem(this.bounds[0] + 15, this.bounds[1] + 65, 30, 30, 5, 0);
    b.setItem(this.bounds[0] + 275, this.bounds[1] + 65, 30, 30, 6, 0);
    addItem(a);
    addItem(b);
  }

  void buildScreen17() {
    // A text panel and a 4 by 4 grid sub widget, with a hidden screen 19 overlay and a back button
    // on the grid. Rows are added to the text panel for each of its itemCount.
    setPatch(0, 1, 2, 14543359, 0);
    this.itemCount = 5;
    allocateData(8);
    Widget text = obtainFromPool();
    text.configureSlot(14, 6, 249, 308, 70, true);
    text.data[2] = 1;
    Widget grid = obtainFromPool();
    grid.configureSlot(58, 110, 139, 40, 30, true);
    grid.pageRows = 4;
    grid.pageCols = 4;
    GameConfig.placeHandles(grid);
    addSubWidget(text);
    addSubWidget(grid);
    grid.overlay = obtainFromPool();
    grid.overlay.configureSlot(19, 0, 0, 75, 102, false);
    grid.addBackButton();
    for (int idx = 0; idx < text.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 0, idx * 35 + (this.bounds[1] + 15),
        this.bounds[2], 35, 2, idx);
      text.addItem(cell);
    }
  }

  void buildPromptScreen() {
    // One action-3 item with offset 0.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 79);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    a.setItem(96, 221, 142, 48, 3, 0);
    addItem(a);
  }

  void buildScreen119() {
    // Navigation and frame only.
    setNavigation(4112, 1032, 264224, true, 21);
    setPatch(0, 1, 2, 3421224, 0);
  }

  void buildScreen109() {
    // Two zero data values; the cursor sprite starts at data[1] * 65 + 24, which is 24, over the
    // first of five bottom cells 65 pixels apart with offsets 3 to 7. Four sprites are moved to
    // (255, 310).
    this.itemCount = 8;
    setNavigation(4112, 1032, 264224, true, 89);
    setPatch(0, 1, 2, 3421224, 0);
    allocateData(2);
    appendData(0);
    appendData(0);
    GameConfig.cursorSprite.setPosition(this.data[1] * 65 + 24, 374);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(270, 0, 50, 50, 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(avatarBounds[0], avatarBounds[1], avatarBounds[2],
      avatarBounds[3], 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(171, 125, 50, 70, 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(270, 125, 50, 70, 3, 2);
    addItem(d);
    for (int idx = 0; idx < 4; ++idx) {
      GameConfig.sprites[GameConfig.spriteIds[idx]].setPosition(255, 310);
    }
    for (int idx = 0; idx < 5; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(idx * 65 + 0, 347, 66, 54, 3, idx + 3);
      addItem(cell);
    }
  }

  void buildScreen134() {
    // Three action-3 items and a close item; the input buffer starts as the parent's data[0] plus
    // 1, so this screen needs a parent with data.
    this.itemCount = 3;
    setNavigation(4112, 1032, 264224, true, 90);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(30, 270, 86, 44, 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(116, 270, 86, 50, 3, 1);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(90, 230, 140, 30, 3, 2);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(208, 270, 85, 50, 4, -1);
    addItem(d);
    GameConfig.inputBuffer =
        new StringBuffer(GameConfig.formatCount(this.parent.data[0] + 1));
  }

  void buildScreen46() {
    // Seven areas with offsets 1 to 3 and 12 to 15 out of 16 entries; pageCols is 0.
    this.itemCount = 16;
    this.pageCols = 0;
    setNavigation(4112, 1032, 264224, true, 1);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget c1 = obtainFromPool();
    Widget c2 = obtainFromPool();
    Widget c3 = obtainFromPool();
    Widget c4 = obtainFromPool();
    Widget c5 = obtainFromPool();
    Widget c6 = obtainFromPool();
    Widget c7 = obtainFromPool();
    c1.setItem(198, 300, 122, 112, 3, 12);
    c2.setItem(102, 73, 96, 100, 3, 1);
    c3.setItem(0, 122, 101, 108, 3, 2);
    c4.setItem(104, 200, 115, 95, 3, 3);
    c5.setItem(206, 88, 122, 100, 3, 15);
    c6.setItem(3, 304, 130, 110, 3, 13);
    c7.setItem(226, 197, 93, 94, 3, 14);
    addItem(c1);
    addItem(c2);
    addItem(c3);
    addItem(c4);
    addItem(c5);
    addItem(c6);
    addItem(c7);
  }

  void buildChoicePrompt() {
    // Two action-3 items.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 85);
    setPatch(0, 1, 2, 3421224, 0);
    Widget a = obtainFromPool();
    a.setItem(promptFirstBounds[0], promptFirstBounds[1], promptFirstBounds[2],
      promptFirstBounds[3], 3, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(promptSecondBounds[0], promptSecondBounds[1],
      promptSecondBounds[2], promptSecondBounds[3], 3, 1);
    addItem(b);
  }

  void buildChoiceScreen() {
    // Close and two action-3 items over a hidden child.
    this.itemCount = 2;
    setNavigation(4112, 1032, 264224, true, 86);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(choiceCloseBounds[0], choiceCloseBounds[1], choiceCloseBounds[2],
      choiceCloseBounds[3], 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(choiceFirstBounds[0], choiceFirstBounds[1], choiceFirstBounds[2],
      choiceFirstBounds[3], 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(choiceSecondBounds[0], choiceSecondBounds[1],
      choiceSecondBounds[2], choiceSecondBounds[3], 3, 1);
    addItem(c);
  }

  void buildScreen120() {
    // The child is added before it is configured and opened, so open finds its parent and makes it
    // the active child at once; screen 121 then runs inside it.
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 60);
    Widget inner = obtainFromPool();
    addChild(inner);
    inner.configureSlot(121, 0, 0, 320, 480, true);
    inner.openNow();
  }

  void buildScreen121() {
    // A ScrollBar effect that update steps on each default-state frame, plus close and ok items.
    this.itemCount = 1;
    setNavigation(4112, 1032, 264224, true, 61);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    this.effect = new ScrollBar(effectX, effectY, 7, 4);
    this.effect.setActive(true);
    Widget a = obtainFromPool();
    a.setItem(effectCloseBounds[0], effectCloseBounds[1], effectCloseBounds[2],
      effectCloseBounds[3], 4, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(effectOkBounds[0], effectOkBounds[1], effectOkBounds[2],
      effectOkBounds[3], 3, 0);
    addItem(b);
  }

  void buildScreen122() {
    // Counts up to four non-negative entries in the current slotTable row, clears the visible flag
    // of sprite 0 and sets the preview sprite's, places both relative to the bounds, then adds
    // step-and-scroll items, a pick item and a close item.
    setNavigation(4112, 1032, 264224, true, 62);
    setPatch(0, 1, 2, 3421224, 0);
    GameConfig.previewSprite = GameConfig.createPreview();
    for (int idx = 0; idx < 4 &&
      GameConfig.slotTable[GameConfig.slotRow][idx] >= 0; ++idx) {
      ++this.itemCount;
    }
    int x = this.bounds[0];
    int y = this.bounds[1];
    if (GameConfig.sprites[GameConfig.spriteIds[0]].visible) {
      GameConfig.sprites[GameConfig.spriteIds[0]].visible = false;
    }
    GameConfig.sprites[GameConfig.spriteIds[0]].setPosition(spriteOffset[0] + x,
      spriteOffset[1] + y);
    if (!GameConfig.previewSprite.visible) {
      GameConfig.previewSprite.visible = true;
    }
    GameConfig.previewSprite.setPosition(previewOffset[0] + x,
      previewOffset[1] + y);
    Widget a = obtainFromPool();
    Widget b = obtainFromPool();
    Widget c = obtainFromPool();
    Widget d = obtainFromPool();
    a.setItem(pagePrevBounds[0] + x, pagePrevBounds[1] + y, pagePrevBounds[2],
      pagePrevBounds[3], 9, 0);
    b.setItem(x + pageNextBounds[0], y + pageNextBounds[1], pageNextBounds[2],
      pageNextBounds[3], 10, 0);
    c.setItem(x + pickBounds[0], y + pickBounds[1], pickBounds[2],
      pickBounds[3], 1, -2);
    d.setItem(x + pageCloseBounds[0], y + pageCloseBounds[1],
      pageCloseBounds[2], pageCloseBounds[3], 4, -1);
    addItem(a);
    addItem(b);
    addItem(c);
    addItem(d);
  }

  void buildScreen123() {
    // Only a close item when phase is 2 and ready is set; otherwise an ok item and a close item.
    setNavigation(4112, 1032, 264224, true, 21);
    setPatch(0, 1, 2, 3421224, 0);
    if (GameConfig.phase == 2 && GameConfig.ready) {
      Widget a = obtainFromPool();
      a.setItem(finishCloseBounds[0], finishCloseBounds[1],
        finishCloseBounds[2], finishCloseBounds[3], 4, -1);
      addItem(a);
    } else {
      Widget a = obtainFromPool();
      Widget b = obtainFromPool();
      a.setItem(finishOkBounds[0], finishOkBounds[1], finishOkBounds[2],
        finishOkBounds[3], 3, 0);
      b.setItem(finishCancelBounds[0], finishCancelBounds[1],
        finishCancelBounds[2], finishCancelBounds[3], 4, -1);
      addItem(a);
      addItem(b);
    }
  }

  void buildScreen56() {
    // Two halves of the bounds as action-3 items. Example: bounds width 300 gives halves 150 wide
    // at x and x + 150.
    this.itemCount = 2;
    this.pageCount = DEFAULT_PAGE_COUNT;
    setPatch(12, 13, 14, 14543359, 0);
    setNavigation(4112, 1032, 264224, false, 21);
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + (this.bounds[2] >> 1) * idx, this.bounds[1],
        this.bounds[2] >> 1, this.bounds[3], 3, idx);
      addItem(cell);
    }
  }

  void buildScreen57() {
    // One pick item covering the bounds.
    setPatch(12, 13, 14, 14543359, 0);
    this.pageCount = DEFAULT_PAGE_COUNT;
    Widget a = obtainFromPool();
    a.setItem(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3],
      1, 0);
    addItem(a);
  }

  void buildScreen40() {
    // Fixed bounds; dataCount is 0 right after allocateData, so itemCount is (0 - 2) / 4, which
    // Java truncates to 0. params is allocated bare so input is read.
    setPatch(0, 1, 2, 14543359, 0);
    setBounds(0, 163, 320, 155);
    this.pageCols = 4;
    allocateData(42);
    this.itemCount = (this.dataCount - 2) / 4;
    this.params = new int[3];
    addButton(53, 333, 209, 90, 4, 0);
  }

  void buildScreen41() {
    // Fixed bounds, 20 data values, a hidden popup child and one pick item over the bounds;
    // itemCount is 0 / 3 = 0 here.
    setPatch(0, 1, 2, 3421224, 2);
    setBounds(85, 120, 150, 240);
    allocateData(20);
    this.itemCount = this.dataCount / 3;
    Widget popup = obtainFromPool();
    popup.configureSlot(43, 0, popupTop, 320, popupHeight, false);
    addChild(popup);
    Widget a = obtainFromPool();
    this.params = new int[3];
    a.setItem(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3],
      1, 0);
    addItem(a);
  }

  void buildScreen43() {
    // Frame and 10 data values.
    setPatch(0, 1, 2, 14543359, 0);
    allocateData(10);
  }

  void buildScreen42() {
    // Fixed bounds from dialogTop and dialogHeight with two hidden children, the first with one
    // data value.
    setPatch(6, 7, 8, 14543359, 0);
    setBounds(72, dialogTop, 176, dialogHeight);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 0, 320, 480, false);
    addChild(root);
    root.allocateData(1);
    Widget r2 = obtainFromPool();
    r2.configureSlot(0, 0, 0, 320, 480, false);
    addChild(r2);
  }

  void buildScreen1() {
    // Seven tabs 50 pixels apart and a close button at bounds x + 7 * 50 - 40, so bounds x + 310,
    // just below the frame at bounds y + height.
    this.itemCount = 7;
    setPatch(12, 13, 14, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 2);
    Widget menu = obtainFromPool();
    menu.triggerAction(0);
    addChild(menu);
    GameConfig.prepareMenu();
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 5 + idx * 50, this.bounds[1] + 5, 50, 30, 2,
        idx);
      addItem(cell);
    }
    int x = this.bounds[0] + this.itemCount * 50 - 40;
    int y = this.bounds[1];
    addButton(x, this.bounds[3] + y, 80, 40, 4, 0);
  }

  void buildScreen12() {
    // Three screen 45 rows with matching action-3 items, a panel, a hint and a back button.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 15);
    this.itemCount = 3;
    // Rows 56 apart end at y 296, clear of the back item at y 302.
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget row = obtainFromPool();
      row.configureSlot(45, 6, idx * 56 + 130, 308, 54, true);
      addChild(row);
    }
    Widget panel = obtainFromPool();
    panel.configureSlot(56, 79, 210, 162, 60, false);
    addChild(panel);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(6, idx * 56 + 130, 314, 54, 3, idx);
      addItem(cell);
    }
    addBackButton();
  }

  void buildScreen140() {
    // Seeds the search buffer with a fixed prompt string, then adds close, a 1 by 1 item at (-2,
    // -2), four options, page up and down and jump-to-start and jump-to-end items, paged four at a
    // time.
    GameConfig.searchBuffer = new StringBuffer("\u5728\u5217\u8868\u4e2d\u641c\u7d22");
    this.pageCols = 4;
    setNavigation(16388, 258, 264224, true, 70);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(searchCloseBounds[0], searchCloseBounds[1], searchCloseBounds[2],
      searchCloseBounds[3], 4, 0);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(-2, -2, 1, 1, 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(searchFirstOptionBounds[0], searchFirstOptionBounds[1],
      searchFirstOptionBounds[2], searchFirstOptionBounds[3], 3, 1);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(searchSecondOptionBounds[0], searchSecondOptionBounds[1],
      searchSecondOptionBounds[2], searchSecondOptionBounds[3], 3, 2);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(searchThirdOptionBounds[0], searchThirdOptionBounds[1],
      searchThirdOptionBounds[2], searchThirdOptionBounds[3], 3, 3);
    addItem(e);
    Widget f = obtainFromPool();
    f.setItem(searchFourthOptionBounds[0], searchFourthOptionBounds[1],
      searchFourthOptionBounds[2], searchFourthOptionBounds[3], 3, 4);
    addItem(f);
    Widget g = obtainFromPool();
    g.setItem(searchPageUpBounds[0], searchPageUpBounds[1],
      searchPageUpBounds[2], searchPageUpBounds[3], 11, 0);
    addItem(g);
    Widget h = obtainFromPool();
    h.setItem(searchPageDownBounds[0], searchPageDownBounds[1],
      searchPageDownBounds[2], searchPageDownBounds[3], 12, 0);
    addItem(h);
    Widget i = obtainFromPool();
    i.setItem(searchStartBounds[0], searchStartBounds[1], searchStartBounds[2],
      searchStartBounds[3], 13, 0);
    addItem(i);
    Widget j = obtainFromPool();
    j.setItem(searchEndBounds[0], searchEndBounds[1], searchEndBounds[2],
      searchEndBounds[3], 14, 0);
    addItem(j);
  }

  void buildScreen124() {
    // The tutorial image is loaded once; if loading fails it stays null and the next build tries
    // again.
    this.itemCount = 1;
    setNavigation(16388, 258, 264224, true, 0);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(tutorialCloseBounds[0], tutorialCloseBounds[1],
      tutorialCloseBounds[2], tutorialCloseBounds[3], 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(tutorialNextBounds[0], tutorialNextBounds[1],
      tutorialNextBounds[2], tutorialNextBounds[3], 3, 0);
    addItem(b);
    if (GameConfig.tutorialImage == null) {
      try {
        GameConfig.tutorialImage = Image.createImage("/Tutorial_PK.png");
      } catch (IOException e) {
        // the screen is shown without the tutorial image
      }
    }
  }

  void buildScreen125() {
    // Close and two action-3 items.
    this.itemCount = 2;
    setNavigation(16388, 258, 264224, true, 0);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(helpCloseBounds[0], helpCloseBounds[1], helpCloseBounds[2],
      helpCloseBounds[3], 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(helpFirstBounds[0], helpFirstBounds[1], helpFirstBounds[2],
      helpFirstBounds[3], 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(helpSecondBounds[0], helpSecondBounds[1], helpSecondBounds[2],
      helpSecondBounds[3], 3, 1);
    addItem(c);
  }

  void buildScreen127() {
    // Same shape as buildScreen125 with other rectangles.
    this.itemCount = 2;
    setNavigation(16388, 258, 264224, true, 0);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(guideCloseBounds[0], guideCloseBounds[1], guideCloseBounds[2],
      guideCloseBounds[3], 4, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(guideFirstBounds[0], guideFirstBounds[1], guideFirstBounds[2],
      guideFirstBounds[3], 3, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(guideSecondBounds[0], guideSecondBounds[1], guideSecondBounds[2],
      guideSecondBounds[3], 3, 1);
    addItem(c);
  }

  void buildScreen141() {
    // Like the paged list of buildScreen144 with another first-row rectangle; it also clears
    // marked on every ListEntry.
    this.pageCols = 5;
    setNavigation(16388, 258, 264224, true, 72);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(listCloseBounds[0], listCloseBounds[1], listCloseBounds[2],
      listCloseBounds[3], 4, -2);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(listPrevBounds[0], listPrevBounds[1], listPrevBounds[2],
      listPrevBounds[3], 11, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(listNextBounds[0], listNextBounds[1], listNextBounds[2],
      listNextBounds[3], 12, 0);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(listSecondBounds[0], listSecondBounds[1], listSecondBounds[2],
      listSecondBounds[3], 3, 1);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(listFirstAltBounds[0], listFirstAltBounds[1],
      listFirstAltBounds[2], listFirstAltBounds[3], 3, 0);
    addItem(e);
    Enumeration entries = ListEntry.all.elements();
    while (entries.hasMoreElements()) {
      ((ListEntry) entries.nextElement()).marked = false;
    }
  }

  void buildScreen142() {
    // No entries and only a close item.
    this.itemCount = 0;
    this.pageCols = 5;
    setNavigation(16388, 258, 264224, true, 70);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(searchCloseBounds[0], searchCloseBounds[1], searchCloseBounds[2],
      searchCloseBounds[3], 4, -2);
    addItem(a);
  }

  void buildScreen143() {
    // GameConfig.historyEntries shown five per page with the same items as buildScreen144.
    this.itemCount = GameConfig.historyEntries.length;
    this.pageCols = 5;
    setNavigation(16388, 258, 264224, true, 73);
    setPatch(0, 1, 2, 3421224, 0);
    Widget root = obtainFromPool();
    root.configureSlot(0, 0, 100, 320, 240, false);
    addChild(root);
    Widget a = obtainFromPool();
    a.setItem(listCloseBounds[0], listCloseBounds[1], listCloseBounds[2],
      listCloseBounds[3], 4, -2);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(listPrevBounds[0], listPrevBounds[1], listPrevBounds[2],
      listPrevBounds[3], 11, 0);
    addItem(b);
    Widget c = obtainFromPool();
    c.setItem(listNextBounds[0], listNextBounds[1], listNextBounds[2],
      listNextBounds[3], 12, 0);
    addItem(c);
    Widget d = obtainFromPool();
    d.setItem(listSecondBounds[0], listSecondBounds[1], listSecondBounds[2],
      listSecondBounds[3], 3, 1);
    addItem(d);
    Widget e = obtainFromPool();
    e.setItem(listFirstBounds[0], listFirstBounds[1], listFirstBounds[2],
      listFirstBounds[3], 3, 0);
    addItem(e);
  }

  void buildScreen9() {
    // A 4 by 4 grid bound through bindPanel to the first slotOrder entry, with the text panel as
    // its sub widget and a hidden screen 19 overlay; five 25-pixel tabs and back buttons on this
    // widget and the grid.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 5);
    this.itemCount = 5;
    Widget text = obtainFromPool();
    text.configureSlot(14, 6, 249, 308, 70, true);
    Widget grid = obtainFromPool();
    grid.configureSlot(58, 110, 139, 40, 30, true);
    grid.pageRows = 4;
    grid.pageCols = 4;
    GameConfig.bindPanel(slotOrder[0], grid, -1);
    addChild(grid);
    Widget back = obtainFromPool();
    back.configureSlot(18, 0, 100, 320, 240, false);
    addChild(back);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    grid.addSubWidget(text);
    grid.overlay = obtainFromPool();
    grid.overlay.configureSlot(19, 0, 0, 75, 102, false);
    addBackButton();
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(15, idx * 25 + 120, 55, 25, 2, idx);
      addItem(cell);
    }
    grid.addBackButton();
  }

  void buildScreen19() {
    // Kind 1 builds the translucent fill image from the bounds configure set.
    setPatch(6, 7, 8, 14543359, 1);
    allocateData(22);
  }

  void buildScreen20() {
    // Three rows 25 pixels apart on a translucent frame.
    setPatch(6, 7, 8, 14543359, 1);
    setNavigation(16388, 258, 264224, true, 6);
    this.itemCount = 3;
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(105, idx * 25 + 135, 110, 25, 2, idx);
      addItem(cell);
    }
  }

  void buildScreen18() {}

  void buildScreen7() {
    // Three tabs 30 pixels apart, a 4 by 4 grid holding the text panel, three hidden children and
    // back buttons on this widget and the grid.
    this.itemCount = 3;
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 7);
    allocateData(8);
    Widget text = obtainFromPool();
    text.configureSlot(14, 6, 248, 308, 70, true);
    text.data[2] = 0;
    Widget grid = obtainFromPool();
    grid.configureSlot(58, 111, 138, 40, 30, true);
    grid.pageCols = 4;
    grid.pageRows = 4;
    GameConfig.placeHandles(grid);
    grid.addSubWidget(text);
    addChild(grid);
    Widget back = obtainFromPool();
    back.configureSlot(5, 0, 100, 320, 240, false);
    addChild(back);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    Widget panel = obtainFromPool();
    panel.configureSlot(52, 80, 170, 160, 140, false);
    addChild(panel);
    addBackButton();
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 20, this.bounds[1] + 25 + idx * 30, 72, 32,
        2, idx);
      addItem(cell);
    }
    grid.addBackButton();
  }

  void buildScreen2() {
    // Six rows 30 pixels apart starting 20 below the top, a menu child, a panel, a hint and a back
    // button.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, true, 9);
    this.itemCount = 6;
    Widget menu = obtainFromPool();
    menu.triggerAction(0);
    addChild(menu);
    Widget panel = obtainFromPool();
    panel.configureSlot(56, 79, 210, 162, 60, false);
    addChild(panel);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0], this.bounds[1] + 25 + idx * 30 - 5,
        this.bounds[2], 29, 2, idx);
      addItem(cell);
    }
    addBackButton();
  }

  void buildScreen4() {
    // One row per node after rootNode, all on one page since pageCols equals the count; cursor and
    // scrollCursor start at the first node.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(16388, 258, 264224, false, 33);
    this.itemCount = GameConfig.rootNode.next.count();
    this.pageCols = this.itemCount;
    this.cursor = GameConfig.rootNode.next;
    this.scrollCursor = this.cursor;
    Widget panel = obtainFromPool();
    panel.configureSlot(32, 0, 100, 320, 240, false);
    panel.allocateData(8);
    addChild(panel);
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 50, idx * 28 + (this.bounds[1] + 25), 250,
        28, 2, idx);
      addItem(cell);
    }
    addBackButton();
  }

  void buildScreen55() {
    // No frame; buildScreen58 does the same and also sets navigation.
    setPatch(-1, -1, -1, -1, 0);
  }

  void buildScreen58() {
    setPatch(-1, -1, -1, -1, 0);
    setNavigation(4112, 1032, 264224, false, 23);
  }

  void buildScreen34() {
    // Four 100 by 70 items placed at menuCenterX - 50 and menuCenterY - 27.
    this.itemCount = 4;
    this.pageCols = 4;
    setNavigation(16388, 258, 264224, true, 17);
    setPatch(0, 1, 2, 3421224, 0);
    for (int idx = 0; idx < 4; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(menuCenterX[idx] - 50, menuCenterY[idx] - 27, 100, 70, 3,
        idx);
      addItem(cell);
    }
  }

  void buildScreen35() {
    // Data only.
    allocateData(8);
  }

  void buildScreen37() {
    // Copying this widget's slot to the list first makes the list's runAction zero this widget's
    // slot entry; setNavigation then moves the list to slot 11. Up to four rows are added, fewer
    // when the node list is shorter.
    setPatch(0, 1, 2, 14543359, 0);
    Widget list = obtainFromPool();
    list.slot = this.slot;
    list.configureSlot(55, this.bounds[0] + 266, this.bounds[1] + 45, 50, 100,
      true);
    list.setNavigation(16388, 258, 264224, false, 11);
    list.cursor = GameConfig.buildNodeList();
    list.scrollCursor = list.cursor;
    list.itemCount = list.cursor.count();
    list.pageCols = 4;
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    Widget text = obtainFromPool();
    text.configureSlot(36, this.bounds[0] + 6, this.bounds[1] + 170, 308, 50,
      true);
    text.data[1] = list.cursor.index;
    addSubWidget(list);
    addSubWidget(text);
    int rowCount = Math.min(list.pageCols, list.itemCount);
    for (int idx = 0; idx < rowCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 56, this.bounds[1] + 45 + idx * 30 - 5, 180,
        30, 2, idx);
      list.addItem(cell);
    }
    list.addBackButton();
  }

  void buildScreen38() {
    // Slot 12 is set directly, without setNavigation, and a 4 by 5 grid takes the node list.
    setPatch(0, 1, 2, 14543359, 0);
    this.slot = 12;
    Widget list = obtainFromPool();
    list.configureSlot(58, this.bounds[0] + 56, this.bounds[1] + 55, 40, 30,
      true);
    list.pageRows = 5;
    list.pageCols = 4;
    GameConfig.placeHandles(list);
    list.cursor = GameConfig.buildNodeList();
    list.scrollCursor = list.cursor;
    list.itemCount = list.cursor.count();
    list.variant = 1;
    Widget text = obtainFromPool();
    text.configureSlot(36, this.bounds[0] + 6, this.bounds[1] + 170, 308, 50,
      true);
    text.data[1] = list.cursor.index;
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    addSubWidget(list);
    addSubWidget(text);
    list.addBackButton();
  }

  void buildScreen39() {
    setPatch(6, 7, 8, 15334396, 0);
    allocateData(8);
  }

  void buildScreen8() {
    // A screen 21 list and a text panel showing the list's cursor entry, written again once both
    // are added.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(4112, 1032, 264224, true, 34);
    this.itemCount = 2;
    Widget list = obtainFromPool();
    list.configureSlot(21, 7, 160, 150, 91, true);
    Widget text = obtainFromPool();
    text.configureSlot(14, 7, 265, 306, 55, true);
    text.data[1] = list.cursor == null ? -1 : list.cursor.index;
    text.data[2] = 1;
    Widget back = obtainFromPool();
    back.configureSlot(22, 0, 100, 320, 240, false);
    addChild(back);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
    addSubWidget(list);
    addSubWidget(text);
    if (list.cursor != null) {
      text.data[1] = list.cursor.index;
    }
    for (int idx = 0; idx < this.itemCount; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(idx * 70 + (this.bounds[0] + 14), this.bounds[1] + 30, 72, 32,
        2, idx);
      addItem(cell);
    }
    addBackButton();
  }

  void buildScreen21() {
    // Three rows 30 pixels apart and a back button, with no frame.
    setPatch(-1, -1, -1, -1, 0);
    this.pageCols = 3;
    setNavigation(16388, 258, 264224, false, 35);
    if (this.itemCount > 0) {
      int index = this.cursor.index;
    }
    addBackButton();
    for (int idx = 0; idx < this.pageCols; ++idx) {
      Widget cell = obtainFromPool();
      cell.setItem(this.bounds[0] + 68, this.bounds[1] + 5 + idx * 30, 150, 30,
        2, idx);
      addItem(cell);
    }
  }

  void buildScreen22() {
    // Navigation values 0, 12 data values, a banner, a panel and a back button.
    setPatch(0, 1, 2, 14543359, 0);
    setNavigation(0, 0, 264224, false, 0);
    allocateData(12);
    Widget banner = obtainFromPool();
    banner.configureSlot(23, 0, 130, 320, bannerHeight, false);
    addChild(banner);
    Widget panel = obtainFromPool();
    panel.configureSlot(61, 78, 203, 165, 75, false);
    addChild(panel);
    addBackButton();
  }

  void buildScreen23() {
    // Banner child with screen 62.
    setPatch(6, 7, 8, 15334396, 0);
    allocateData(12);
    Widget banner = obtainFromPool();
    banner.configureSlot(62, 0, 130, 320, bannerHeight, false);
    addChild(banner);
  }

  void buildScreen62() {
    // Hint child only.
    setPatch(6, 7, 8, 15334396, 0);
    Widget hint = obtainFromPool();
    hint.configureSlot(57, 90, hintTop, 140, hintHeight, false);
    addChild(hint);
  }

  void buildScreen61() {
    // Centres the shared tile sheet on the bounds and turns off looping for advanceAnimation.
    // Example: bounds (0, 100, 320, 240) centre it at (160, 220).
    setPatch(9, 10, 11, 15334396, 0);
    tileSheet.setPosition(this.bounds[0] + (this.bounds[2] >> 1),
      this.bounds[1] + (this.bounds[3] >> 1));
    tileSheet.looping = false;
  }

  void buildScreen51() {
    // Fill colour 0 with no tiles.
    setPatch(-1, -1, -1, 0, 0);
  }

  /**
   * Null entries are skipped; itemTotal is zeroed either way.
   */
  void releaseItems() {
    int idx = 0;
    while (idx < this.itemTotal) {
      if (this.items != null && this.items[idx] != null) {
        this.items[idx].release();
        this.items[idx] = null;
      }
      ++idx;
    }
    this.itemTotal = 0;
  }

  void addBackButton() {
    // Close item at the bottom left, (1, 302), 80 by 40.
    addButton(1, 302, 80, 40, 4, 0);
  }

  void buildOkButtonPanel() {
    // No frame and one close item at (160, 200).
    setPatch(-1, -1, -1, -1, 0);
    Widget ok = obtainFromPool();
    ok.setItem(160, 200, 80, 30, 4, 0);
    addItem(ok);
  }

  void buildScreen27() {
    // A pick item with offset -1 and a close item; the selection index starts at 0.
    setNavigation(4112, 1032, 264224, true, 21);
    setPatch(0, 1, 2, 14543359, 0);
    Widget a = obtainFromPool();
    a.setItem(tipBounds[0], tipBounds[1], tipBounds[2], tipBounds[3], 1, -1);
    addItem(a);
    Widget b = obtainFromPool();
    b.setItem(tipCloseBounds[0], tipCloseBounds[1], tipCloseBounds[2],
      tipCloseBounds[3], 4, -2);
    addItem(b);
    GameConfig.selectionIndex = 0;
  }

  void buildScreen26() {}

  /**
   * Opens with an intro animation, no exit animation and no timeout.
   */
  void openWith(FrameRenderer anim) {
    open(-1, anim, null);
  }
}
