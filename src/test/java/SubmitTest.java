/*
 * Starts a local score service as a separate Java process, plays one round as the player W, and
 * sends the best score from the high score table three times. The first two sends happen while the
 * service runs and are expected to be printed by it; the third comes after it is stopped and must
 * end on the failed screen. A reader thread gathers the service's output for the checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/** Sending the best score to the score service's stand-in: sent twice while it runs, failed once it is stopped. */
public class SubmitTest
{
    /**
     * Written by the reader thread and read by the test thread, hence a list that allows both at
     * once.
     */
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private Process service;

    @After
    public void stopService() throws InterruptedException
    {
        service.destroy();
        // Waits for the process to end so nothing of it outlives the test.
        service.waitFor();
    }

    private void startService() throws Exception
    {
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreService.java")
                .redirectErrorStream(true).start();
        final Thread reader = new Thread(() ->
        {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(service.getInputStream())))
            {
                for (String line = in.readLine(); line != null; line = in.readLine())
                {
                    printed.add(line);
                }
            } catch (Exception ex)
            {
                printed.add(ex.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        // The first printed line marks the service as ready.
        GameRun.waitFor("the score service", () -> !printed.isEmpty());
        assertTrue(printed.toString(), printed.get(0).startsWith("score service listening"));
    }

    /** High scores, fire to send, Yes: the sending screen, then the outcome with a Back panel. */
    private static MenuScreen send() throws InterruptedException
    {
        GameCanvas.mainMenu.selectedIndex = 2;
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the high scores", () -> GameRun.showing(GameCanvas.highScoresMenu));
        // Fire on the table asks whether to send, and the confirm screen is expected at once.
        GameRun.press(GameRun.FIRE);
        assertEquals(GameCanvas.confirmScreen, GameCanvas.currentScreen);
        GameRun.press(GameRun.FIRE);
        // The outcome screen is set before submitting clears, so waiting for both skips past the
        // sending screen.
        GameRun.waitFor("the outcome", () -> GameCanvas.currentScreen != GameCanvas.sendingScreen && !GameCanvas.midlet.canvas.submitting);
        assertEquals(19, GameCanvas.rightPanelTextId);
        final MenuScreen outcome = GameCanvas.currentScreen;
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));
        return outcome;
    }

    @Test
    public void theBestScoreIsSentWhileTheServiceRunsAndFailsWhenItIsDown() throws Exception
    {
        startService();
        GameRun.start();
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the new game menu", () -> GameRun.showing(GameCanvas.playMenu));
        // Fire opens name entry, one press of 9 gives W, fire confirms and right soft goes back.
        GameRun.press(GameRun.FIRE, 57, GameRun.FIRE, GameRun.RIGHT_SOFT);
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));
        GameRun.startRound();
        GameRun.playRound();
        // Right soft at game over shows the table.
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the high scores", () -> GameRun.showing(GameCanvas.highScoresMenu));
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.waitFor("the main menu", () -> GameRun.showing(GameCanvas.mainMenu));
        // The service's line is expected to end with the best score and its place.
        final String score = " " + GameCanvas.highScores[0] + " place 1";

        assertEquals(GameCanvas.sentScreen, send());
        assertEquals("Your score", BitmapFont.strings[82][0]);
        assertTrue(printed.get(1), printed.get(1).startsWith("score W ") && printed.get(1).endsWith(score));
        assertEquals(GameCanvas.sentScreen, send());
        // The ready line plus the two score lines.
        assertEquals(3, printed.size());
        stopService();
        assertEquals(GameCanvas.failedScreen, send());
        assertEquals("Sending failed.", BitmapFont.strings[83][0]);
    }
}
