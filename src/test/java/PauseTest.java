/*
 * Checks that hiding the canvas behind another screen pauses a round, with the frame count frozen
 * and the game tune stopped, and that showing the canvas again keeps the pause until a key resumes
 * both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest
{
    @Test
    public void anotherScreenStopsTheTuneAndPlayUntilAKeyResumesThem() throws InterruptedException
    {
        GameRun.start();
        GameRun.startRound();
        // Fire skips the round's intro.
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the ramp", () -> GameCanvas.gameState == 3);
        assertEquals(Player.STARTED, GameMidlet.players[1].getState());

        GameRun.display().setCurrent(new Form("Incoming call"));
        GameRun.waitFor("the pause", () -> GameCanvas.paused);
        // Frame count at the pause, compared after the waits.
        final int frame = GameCanvas.frameCounter;
        GameRun.frames(5);
        assertEquals(frame, GameCanvas.frameCounter);
        assertNotEquals(Player.STARTED, GameMidlet.players[1].getState());

        // Showing the canvas again must not resume play by itself.
        GameRun.display().setCurrent(GameRun.midlet().canvas);
        GameRun.frames(3);
        assertTrue(GameCanvas.paused);
        assertEquals(frame, GameCanvas.frameCounter);
        GameRun.press(GameRun.FIRE);
        assertFalse(GameCanvas.paused);
        assertEquals(Player.STARTED, GameMidlet.players[1].getState());
        assertTrue(GameCanvas.frameCounter > frame);
    }
}
