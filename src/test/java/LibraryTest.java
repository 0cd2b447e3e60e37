/*
 * Checks four library classes without screens: Logger's level filter and its output to a file,
 * StringResources lookups from two file formats, MapData's copies and release, and APIBridge's
 * lookup of implementations.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/**
 * The library parts: the log, string resources, map data and the API bridge.
 */
public class LibraryTest {

    @Test
    public void loggerWritesAtAndAboveItsLevelOnlyAfterOpen() throws Exception {
        // Logged before open, this line never reaches the file, which must end up with exactly two
        // lines.
        Logger.error("before open");
        File log = new File(Files.createTempDirectory("log").toFile(), "game.log");
        Logger.open("file://" + log.getPath());
        Logger.setLevel(Logger.LEVEL_DEBUG);
        // At the debug level, info is dropped while debug and error are written, each line ending
        // with its level tag and the message.
        Logger.info("quiet");
        Logger.debug("shown");
        Logger.error("also shown");
        // LEVEL_NONE silences even error.
        Logger.setLevel(Logger.LEVEL_NONE);
        Logger.error("silenced");
        Logger.close();
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("[Debug]shown"));
        assertTrue(lines.get(1).endsWith("[Error]also shown"));
    }

    @Test
    public void stringResourcesByLineAndByKey() throws Exception {
        StringResources strings = new StringResources();
        strings.load("/res");
        assertEquals("MSMM", strings.get("1", null));
        // The second argument to get is what comes back when the key is missing.
        assertEquals("none", strings.get("99", "none"));
        strings.loadProperties("/text");
        assertEquals("新游戏", strings.get("34.0", null));
        // A comment line of the properties file does not become a key.
        assertNull(strings.get("// Texts by id", null));
    }

    @Test
    public void mapDataCopiesDeeplyAndReleaseEmptiesIt() {
        int[][][] layers = {{{1, 2}}};
        MapData map = new MapData(new byte[] {5}, new short[] {6}, layers, new int[][][][] {{{{7}}}},
                new int[][] {{8}}, new int[][][] {{{9}}}, 2, 1, 16);
        // Changing the caller's array after construction, or the array getLayerData returns,
        // leaves the stored layers unchanged, and getSpawnTable gives a new array each call.
        layers[0][0][0] = 99;
        assertEquals(1, map.getLayerData()[0][0][0]);
        map.getLayerData()[0][0][1] = 99;
        assertArrayEquals(new int[] {1, 2}, map.getLayerData()[0][0]);
        assertNotSame(map.getSpawnTable(), map.getSpawnTable());
        // After release, getTileSize still answers while getLayerData throws NullPointerException.
        map.release();
        assertEquals(16, map.getTileSize());
        try {
            map.getLayerData();
            fail("released map data");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void apiBridgeLoadsImplementationsByNameOnce() {
        // sgp returns the same object on every call; payment throws APINotAvailableException when
        // no implementation exists.
        assertTrue(me.gall.verdandi.APIBridge.sgp() == me.gall.verdandi.APIBridge.sgp());
        try {
            me.gall.verdandi.APIBridge.payment();
            fail("no payment implementation");
        } catch (Exception e) {
            assertTrue(e instanceof me.gall.verdandi.APINotAvailableException);
        }
    }
}
