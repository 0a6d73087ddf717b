/*
 * Drives the real game in one emulator for the whole class. Each test starts at the main menu, and
 * the After step waits for the main menu and reselects item 1, so every test must end by going
 * back. The assertions show item 0 as sound, 1 as new game, 2 as high scores, 3 as help and 4 as
 * about.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens, each test from the main menu back to it. */
public class MenuTest
{
    @BeforeClass
    public static void start() throws InterruptedException
    {
        GameRun.start();
    }

    @After
    public void backAtTheMainMenu() throws InterruptedException
    {
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));
        GameCanvas.mainMenu.selectedIndex = 1;
    }

    private static int[] itemTexts()
    {
        // Reads each item's text id by moving the selection, then puts the selection back so the
        // test's state is unchanged.
        final int[] texts = new int[6];
        final int selected = GameCanvas.mainMenu.selectedIndex;
        for (int i = 0; i < 6; ++i)
        {
            GameCanvas.mainMenu.selectedIndex = i;
            texts[i] = GameCanvas.mainMenu.getSelected().textId;
        }
        GameCanvas.mainMenu.selectedIndex = selected;
        return texts;
    }

    private static ListMenu open(final int item) throws InterruptedException
    {
        GameCanvas.mainMenu.selectedIndex = item;
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the screen of item " + item,
                () -> GameCanvas.currentScreen != GameCanvas.mainMenu && GameRun.showing(GameCanvas.currentScreen));
        return (ListMenu) GameCanvas.currentScreen;
    }

    @Test
    public void startShowsTheMainMenuWithItsTextsAndTune()
    {
        assertArrayEquals(new int[]{10, 4, 8, 2, 6, 92}, itemTexts());
        assertEquals("New game", BitmapFont.textLines[4][0]);
        assertEquals("Select", BitmapFont.textLines[GameCanvas.leftPanelTextId][0]);
        assertEquals(-1, GameCanvas.rightPanelTextId);
        assertEquals(GameCanvas.startItem, GameCanvas.mainMenu.getSelected());
        assertEquals(Player.STARTED, GameMidlet.players[0].getState());
    }

    @Test
    public void upAndDownMoveTheCursorWithWrapAndRightSoftJumpsToExit() throws InterruptedException
    {
        // Starting from selection 1: up gives 0, 2 wraps to 5, down wraps to 0, and two presses of
        // 8 give 2.
        GameRun.press(GameRun.UP);
        assertEquals(0, GameCanvas.mainMenu.selectedIndex);
        GameRun.press(50);
        assertEquals(5, GameCanvas.mainMenu.selectedIndex);
        GameRun.press(GameRun.DOWN);
        assertEquals(0, GameCanvas.mainMenu.selectedIndex);
        GameRun.press(56, 56);
        assertEquals(2, GameCanvas.mainMenu.selectedIndex);
        GameRun.press(GameRun.RIGHT_SOFT);
        assertEquals(GameCanvas.exitItem, GameCanvas.mainMenu.getSelected());
        assertTrue(GameRun.showing(GameCanvas.mainMenu));
    }

    @Test
    public void soundTurnsOffAndOnWithItsTextAndTune() throws InterruptedException
    {
        GameCanvas.mainMenu.selectedIndex = 0;
        final ToggleItem sound = (ToggleItem) GameCanvas.soundItem;
        // Fire toggles the sound item to state 1, which turns sound off and stops the menu tune;
        // left soft toggles it back on.
        GameRun.press(GameRun.FIRE);
        assertEquals(1, sound.state);
        assertFalse(GameMidlet.playSound);
        assertNotEquals(Player.STARTED, GameMidlet.players[0].getState());
        GameRun.press(GameRun.LEFT_SOFT);
        assertEquals(0, sound.state);
        assertTrue(GameMidlet.playSound);
        assertEquals(Player.STARTED, GameMidlet.players[0].getState());
    }

    @Test
    public void highScoresShowTenRowsAndGoBack() throws InterruptedException
    {
        final ListMenu scores = open(2);
        assertEquals(GameCanvas.highScoresMenu, scores);
        assertEquals(10, scores.labels.length);
        assertEquals("01. ", scores.labels[0]);
        assertEquals("10. ", scores.labels[9]);
        assertEquals("0.00", scores.values[9]);
        // A ten-row table has no row 11, so no row is marked.
        assertEquals(11, scores.highlight);
        assertEquals(19, GameCanvas.rightPanelTextId);
        GameRun.press(GameRun.RIGHT_SOFT);
    }

    @Test
    public void helpScrollsWhileHeldAndAboutGoesBackWithFire() throws InterruptedException
    {
        final ListMenu help = open(3);
        assertEquals(GameCanvas.helpMenu, help);
        // More lines than fit, so scrolling can move.
        assertTrue(help.labels.length > GameCanvas.visibleRows);
        GameRun.hold(GameRun.DOWN);
        // Held for as many loop turns as there are lines, enough to reach the last offset,
        // labels.length - visibleRows.
        GameRun.frames(help.labels.length);
        GameRun.release(GameRun.DOWN);
        assertEquals(help.labels.length - GameCanvas.visibleRows, help.scrollOffset);
        GameRun.hold(GameRun.UP);
        GameRun.release(GameRun.UP);
        // A short up press, two turns held and one after release, is expected to scroll back about
        // three rows; the last argument allows a difference of one.
        assertEquals(help.labels.length - GameCanvas.visibleRows - 3, help.scrollOffset, 1);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));
        final ListMenu about = open(4);
        assertEquals(GameCanvas.aboutMenu, about);
        assertTrue(about.labels.length > GameCanvas.visibleRows);
        assertEquals(0, about.scrollOffset);
        // Fire leaves a text screen, as right soft does.
        GameRun.press(GameRun.FIRE);
    }
}
