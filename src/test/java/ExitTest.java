/*
 * Walks the exit path from the main menu: sound off, the exit question declined and then accepted,
 * the closing banner, and a key that ends the loop. The first check expects no saved record, so
 * the test needs an empty record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitAsksShowsTheBannerAndAKeyQuitsKeepingTheSoundSetting() throws InterruptedException
    {
        GameRun.start();
        assertFalse("nothing is kept before the first exit", GameMidlet.load());
        GameCanvas.mainMenu.selectedIndex = 0;
        GameRun.press(GameRun.FIRE);
        assertFalse(GameMidlet.playSound);

        GameRun.press(GameRun.RIGHT_SOFT, GameRun.FIRE);
        GameRun.waitFor("the question", () -> GameRun.showing(GameCanvas.exitScreen));
        assertEquals("Do you really", ((ListMenu) GameCanvas.exitScreen).labels[0]);
        assertEquals(56, GameCanvas.leftPanelTextId);
        assertEquals(57, GameCanvas.rightPanelTextId);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));

        GameRun.press(GameRun.RIGHT_SOFT, GameRun.FIRE);
        GameRun.waitFor("the question", () -> GameRun.showing(GameCanvas.exitScreen));
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the closing banner", () -> GameCanvas.screenMode == 3);
        assertNotNull(GameCanvas.adImage);
        assertTrue(GameCanvas.running);
        GameRun.press(53);
        assertFalse(GameCanvas.running);

        // Set to true so that only a false read back from the store can pass the last check; load
        // is retried until the saved record can be read.
        GameMidlet.playSound = true;
        GameRun.waitFor("the saved setting", GameMidlet::load);
        assertFalse(GameMidlet.playSound);
    }
}
