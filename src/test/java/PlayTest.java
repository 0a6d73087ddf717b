/*
 * Plays through the game in one emulator, with tests run in name order and each using the state
 * the one before left: the name BAA typed in the first, the record set in the second, the table
 * played into in the third. The tests therefore depend on that order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The new game menu, rounds of play and the high score table they fill, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    @BeforeClass
    public static void start() throws InterruptedException
    {
        GameRun.start();
    }

    @Test
    public void a_newGameMenuTakesANameByMultiTapAndAMachine() throws InterruptedException
    {
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the new game menu", () -> GameRun.showing(GameCanvas.playMenu));
        assertEquals(GameCanvas.enterNameItem, GameCanvas.playMenu.getSelected());
        // Fire starts name entry, and the test expects two presses of 2 to leave B pending.
        GameRun.press(GameRun.FIRE, 50, 50);
        assertEquals("B", GameCanvas.typedName + GameCanvas.pendingChar);
        GameRun.press(56, GameRun.RIGHT_SOFT, 50);
        assertEquals("BA", GameCanvas.typedName + GameCanvas.pendingChar);
        // After 16 idle loop turns the pending letter is kept and the pending mark becomes an
        // underscore.
        GameRun.frames(16);
        assertEquals("BA_", GameCanvas.typedName + GameCanvas.pendingChar);
        // Right soft removes the last kept letter.
        GameRun.press(GameRun.RIGHT_SOFT);
        assertEquals("B_", GameCanvas.typedName + GameCanvas.pendingChar);
        GameRun.press(50);
        GameRun.frames(16);
        // A press of 2 after a pause starts a new letter instead of cycling, giving BAA.
        GameRun.press(50);
        assertEquals("BAA", GameCanvas.typedName + GameCanvas.pendingChar);
        GameRun.frames(16);
        // Fire confirms the name.
        GameRun.press(GameRun.FIRE);
        assertEquals("BAA", GameCanvas.playerName);
        assertEquals(0, GameCanvas.menuMode);

        GameRun.press(GameRun.DOWN, GameRun.RIGHT);
        assertEquals(GameCanvas.machineItem, GameCanvas.playMenu.getSelected());
        assertEquals(1, GameRun.midlet().canvas.selectedSlot);
        // The test expects two lefts from slot 1 to land on slot 2.
        GameRun.press(GameRun.LEFT, GameRun.LEFT);
        assertEquals(2, GameRun.midlet().canvas.selectedSlot);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));
    }

    @Test
    public void b_aRoundFromPlayToGameOverScoresTheDistanceAsANewRecord() throws Exception
    {
        GameRun.startRound();
        assertTrue(GameCanvas.introPlaying);
        assertEquals(90, GameCanvas.introIndex);
        assertEquals(8, BitmapFont.textLines[90].length);
        assertEquals("Press any key", BitmapFont.textLines[90][7]);
        GameRun.playRound();
        assertEquals(7, GameCanvas.gameState);
        final GameCanvas canvas = GameRun.midlet().canvas;
        // The private distance is set by reflection for one paint and restored before the score is
        // taken.
        final Field distance = GameCanvas.class.getDeclaredField("distance");
        distance.setAccessible(true);
        final int flown = distance.getInt(canvas);
        // The test expects this value to be drawn as 3.05.
        distance.setInt(canvas, 205824 + 3 * 5000 + 250);
        final StringBuffer drawn = new StringBuffer();
        // A Graphics whose drawString only records each text followed by '|', so the drawn numbers
        // can be searched.
        canvas.paint(new Graphics()
        {
            public void drawString(final String text, final int x, final int y, final int anchor)
            {
                drawn.append(text).append('|');
            }
        });
        distance.setInt(canvas, flown);
        assertTrue("three metres and five hundredths: " + drawn, drawn.indexOf("| 3.05|") >= 0);

        // Fire at game over leads to the high score table.
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the high scores", () -> GameRun.showing(GameCanvas.highScoresMenu));
        assertArrayEquals(new String[]{"Distance", "Style", "Stars", "Combo"}, ((ListMenu) GameCanvas.resultMenu).labels);
        assertTrue(GameCanvas.highScores[0] > 0);
        assertEquals(0, GameCanvas.highScores[1]);
        assertEquals("01. BAA", ((ListMenu) GameCanvas.highScoresMenu).labels[0]);
        // Row 0, the new record, is marked.
        assertEquals(0, ((ListMenu) GameCanvas.highScoresMenu).highlight);
        assertEquals(91, GameCanvas.leftPanelTextId);
        assertTrue("the intro shows again after a new record", GameCanvas.introPlaying);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));
    }

    @Test
    public void c_playAgainRecordsTheScoreInOrderAndKeepsTen() throws InterruptedException
    {
        final int score = GameCanvas.highScores[0];
        // Five scores above and five below the round's expected score, so it should land at index
        // 5 and push the 1 off the end.
        final int[] table = {32000, 31000, 30000, 29000, 28000, 5, 4, 3, 2, 1};
        System.arraycopy(table, 0, GameCanvas.highScores, 0, 10);
        GameRun.startRound();
        GameRun.playRound();
        // Left soft at game over starts another round instead of showing the table.
        GameRun.press(GameRun.LEFT_SOFT);
        assertArrayEquals(new int[]{32000, 31000, 30000, 29000, 28000, score, 5, 4, 3, 2}, GameCanvas.highScores);
        assertTrue(GameCanvas.highScoreNames[5].startsWith("BAA;"));
        assertEquals("a fresh round", 0, GameCanvas.gameState);
        assertEquals(1, GameCanvas.screenMode);
    }

    @Test
    public void d_zeroQuitsARoundAndTheTableIsKeptForTheNextRun() throws InterruptedException
    {
        final int[] table = GameCanvas.highScores.clone();
        // Key 0 quits the game during a round.
        GameRun.press(48);
        assertFalse(GameCanvas.running);
        // A fresh array, so the check below sees only what load reads back.
        GameCanvas.highScores = new int[10];
        GameRun.waitFor("the saved table", GameMidlet::load);
        assertArrayEquals(table, GameCanvas.highScores);
        assertTrue(GameCanvas.highScoreNames[5].startsWith("BAA;"));
    }
}
