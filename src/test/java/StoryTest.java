/*
 * Plays short story scripts through GameConfig's frame and checks each step's effect: waits,
 * counter values, item rewards, actor movement, opened screens, and scripted input that walks the
 * cursor until a tap chooses. It also checks loading a save through the scene loader, the grow and
 * shrink animations with their pooled sprites, and the loading screen that holds input while its
 * task runs. Each test starts with a new record-store folder, no network, savedValues[3] at 0, no
 * story and an empty stack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The story script and its screens, scripted input, the scene loader, the open and close
 * animations and the loading screen, through GameConfig's frame.
 */
public class StoryTest {

    @Before
    public void clear() throws Exception {
        System.setProperty("rms.dir", Files.createTempDirectory("rms").toString());
        if (GameConfig.textTable == null) {
            GameConfig.loadData();
        }
        GameConfig.networkEnabled = false;
        IMARPGAndroid.gameCore = new GameConfig();
        // Zeroed because the animation test turns it on and screens open differently with it set.
        GameConfig.savedValues[3] = 0;
        GameConfig.story = null;
        while (GameConfig.screenCount > 0) {
            GameConfig.closeNow(Screens.top());
            GameConfig.tick();
        }
    }

    /**
     * Unlike Screens.tap, this runs a single frame.
     */
    static void tap(int x, int y) {
        IMARPGAndroid.gameCore.pointerPressed(x, y);
        IMARPGAndroid.gameCore.pointerReleased(x, y);
        GameConfig.tick();
    }

    /** Ticks until the story has ended and the hub is open; the number of frames it took. */
    static int playToHub() {
        int frames = 0;
        // 400 frames bound a script that never ends; hub screen 72 must be on top when the story
        // is null.
        while (GameConfig.story != null && frames < 400) {
            GameConfig.tick();
            frames++;
        }
        assertEquals(72, Screens.top().screenId);
        return frames;
    }

    @Test
    public void waitValueRewardMoveAndOpenStepsDoTheirOneThing() {
        GameConfig.story = GameConfig.readScript(new String[] {"2 0 0 0 0 5"});
        // The wait of 5 takes 1 + 1 + 5 + 1 = 8 frames from start to hub.
        assertEquals(1 + 1 + 5 + 1, playToHub());
        int row = GameConfig.findRow(1003, GameConfig.itemTable, 33);
        int items = GameConfig.itemCounts[row];
        // Indented lines are steps after the first line, one per frame: counter 5 set to 7, two of
        // item 1003 added, then actor 1 moved toward x 200.
        GameConfig.story = GameConfig.readScript(new String[] {
            "0 0 0 0 0 5 7",
            "  8 0 0 0 0 2 2 1003",
            "  3 1 200 100 0 1 4 0 100"});
        for (int i = 0; i < 3; i++) {
            GameConfig.tick();
        }
        assertEquals(7, GameConfig.progressCounters[5]);
        assertEquals(items + 2, GameConfig.itemCounts[row]);
        GameConfig.tick();
        // The move's first frame leaves x at 0, the next reaches 50, and the rest of the script
        // ends at 200.
        assertEquals(0, GameConfig.actors[1].x);
        GameConfig.tick();
        assertEquals(50, GameConfig.actors[1].x);
        playToHub();
        assertEquals(200, GameConfig.actors[1].x);
        // Screen 42 opens after two frames and stays open through further frames until a tap
        // closes it and the script ends.
        GameConfig.story = GameConfig.readScript(new String[] {"14 0 0 0 0 42 600006"});
        GameConfig.tick();
        GameConfig.tick();
        assertEquals(42, Screens.top().screenId);
        GameConfig.tick();
        assertEquals(42, Screens.top().screenId);
        tap(10, 10);
        playToHub();
    }

    @Test
    public void scriptedInputWalksTheCursorAndItsTapChooses() {
        // Every frame is driven by a tap; slot values seen while screen 41 is on top must match
        // 0*12+, any zeros, one 1, then one or more 2s.
        GameConfig.story = GameConfig.readScript(new String[] {
            "5 0 0 0 0 600007 0 4 600010 3 600020",
            "  15 1 0 0 0 5 1",
            "  16 1 0 0 0 2",
            "  15 1 0 0 0 2 0"});
        StringBuilder cursor = new StringBuilder();
        Widget popup = null;
        for (int i = 0; i < 40 && GameConfig.story != null; i++) {
            tap(160, 180);
            if (Screens.top() != null && Screens.top().screenId == 41) {
                cursor.append(GameConfig.slotValues[GameConfig.STORY_SLOT]);
                popup = Screens.top().children[0];
                if (popup.visible) {
                    // The popup's variant follows the cursor: 600020 plus the slot value.
                    assertEquals(600020 + GameConfig.slotValues[GameConfig.STORY_SLOT], popup.variant);
                }
            }
        }
        assertTrue(cursor.toString(), cursor.toString().matches("0*12+"));
        // progressCounters[4] holds the choice 2, and inputMode is back to 0 at the end.
        assertEquals(2, GameConfig.progressCounters[4]);
        assertEquals(72, Screens.top().screenId);
        assertEquals(0, Widget.inputMode);
    }

    @Test
    public void aTapStopsScriptedInputInMode2() {
        GameConfig.story = GameConfig.readScript(new String[] {
            "5 0 0 0 0 600007 0 4 600010 3 0",
            "  15 1 0 0 0 5 2",
            "  16 1 0 0 0 2"});
        // Four frames reach the scripted input with inputMode 2.
        for (int i = 0; i < 4; i++) {
            GameConfig.tick();
        }
        assertEquals(2, Widget.inputMode);
        // A real tap in mode 2 puts the screen in state 6; a frame later inputMode is 0 with the
        // cursor left at 1, which the next tap chooses.
        tap(160, 300);
        assertEquals(6, Screens.top().state);
        GameConfig.tick();
        assertEquals(0, Widget.inputMode);
        assertEquals(1, GameConfig.slotValues[GameConfig.STORY_SLOT]);
        tap(160, 220);
        playToHub();
        assertEquals(1, GameConfig.progressCounters[4]);
    }

    @Test
    public void loadingASaveShowsTheLoaderThenHandsTheDisplayBack() throws Exception {
        GameConfig.resources[0] = 55;
        // resources[0] goes 55, 0, 55, showing loadGame applied the snapshot's bytes.
        byte[] save = GameConfig.snapshot();
        GameConfig.resources[0] = 0;
        GameConfig.loadGame(save);
        assertEquals(55, GameConfig.resources[0]);
        assertFalse(GameConfig.loadingScene);
        // When loadGame returns, gameCore is the current display and hub 72 is on top; frames then
        // run until loaderRunning is false.
        assertSame(IMARPGAndroid.gameCore, Display.getDisplay(IMARPGAndroid.instance).getCurrent());
        assertEquals(72, Screens.top().screenId);
        for (int i = 0; i < 200 && GameConfig.loaderRunning; i++) {
            GameConfig.tick();
            Thread.sleep(5);
        }
        assertFalse(GameConfig.loaderRunning);
    }

    @Test
    public void withSetting4ScreensGrowAndShrinkAndTheirSpritesGoBack() {
        GameConfig.savedValues[3] = 1;
        GameConfig.tick();
        FrameRenderer[] pair = GameConfig.messageBoxSprites.clone();
        // Opening screen 42 takes two sprites from the pool; closing it gives both back.
        int free = PooledSprite.available();
        Widget w = GameConfig.openScreen(42, 600006);
        assertEquals(free - 2, PooledSprite.available());
        int frames = 0;
        // State 8 lasts exactly ANIMATION_FRAMES frames, then the animation is done and
        // animationText holds text 2903 until the next paint clears it.
        while (w.state == 8 && frames < 20) {
            GameConfig.tick();
            frames++;
        }
        assertEquals(GameConfig.ANIMATION_FRAMES, frames);
        assertTrue(w.animation.done);
        assertEquals(GameConfig.textOf(2903), GameConfig.animationText);
        GameConfig.paintScreens(Image.createImage(320, 480).getGraphics());
        assertNull(GameConfig.animationText);
        tap(160, 240);
        // The tap moves the screen to state 9, and frames run until it is hidden and off the
        // stack.
        assertEquals(9, w.state);
        for (int i = 0; i < 20 && w.visible; i++) {
            GameConfig.tick();
        }
        assertEquals(0, GameConfig.screenCount);
        assertEquals(free, PooledSprite.available());

        // A message rebuilt in place, as the platform tasks do, takes the pair and gives back its own.
        Widget host = GameConfig.openScreen(42, 600006);
        host.runAction(118, 5422);
        // After runAction and open with the saved pair, available is back at free; two frames
        // later messageBoxSprites holds other sprites and two are taken again.
        host.open(-1, pair[0], pair[1]);
        assertEquals(free, PooledSprite.available());
        GameConfig.tick();
        GameConfig.tick();
        assertNotSame(pair[0], GameConfig.messageBoxSprites[0]);
        assertEquals(free - 2, PooledSprite.available());
        GameConfig.closeNow(host);
        GameConfig.savedValues[3] = 0;
        GameConfig.tick();
        // With the host closed and setting 3 off, the pool holds ten sprites.
        assertEquals(10, PooledSprite.available());
    }

    @Test
    public void theLoadingScreenHoldsInputAndHidesAfterItsTaskAlsoWhenItFails() throws Exception {
        LoadingScreen loading = SgpSession.loadingScreen;
        CountDownLatch done = new CountDownLatch(1);
        // The task blocks on the latch, so loading stays true during the tap below, which leaves
        // screen 34 on top.
        loading.show(() -> {
            try {
                done.await();
            } catch (InterruptedException e) {
                // ends the task
            }
        });
        GameConfig.openScreen(34, -1);
        tap(160, 180);
        assertTrue(loading.loading);
        assertEquals(34, Screens.top().screenId);
        done.countDown();
        for (int i = 0; i < 200 && loading.loading; i++) {
            Thread.sleep(5);
        }
        assertFalse(loading.loading);
        // A task that throws still ends loading and clears callback.
        loading.show(() -> {
            throw new IllegalStateException("no server");
        });
        GameConfig.tick();
        for (int i = 0; i < 200 && loading.loading; i++) {
            Thread.sleep(5);
        }
        assertFalse(loading.loading);
        assertNull(loading.callback);
    }
}
