import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game under MicroEmulator's Headless launcher, in this JVM, and presses its keys. */
final class GameRun
{
    static final int LEFT_SOFT = -1;
    static final int RIGHT_SOFT = -4;
    static final int UP = -59;
    static final int DOWN = -60;
    static final int LEFT = -61;
    static final int RIGHT = -62;
    static final int FIRE = -26;

    private GameRun()
    {
    }

    /** Starts the game and waits for the main menu. */
    static void start() throws InterruptedException
    {
        Headless.main(new String[]{"--appclassloader", "system", "--device", "stubs/device.xml",
                "--propertiesjad", "target/game.jad", "GameMidlet"});
        waitFor("the main menu", () -> GameCanvas.mainMenu != null && GameCanvas.introIndex == 90 && showing(GameCanvas.mainMenu));
    }

    static boolean showing(final MenuScreen screen)
    {
        return GameCanvas.screenMode == 0 && GameCanvas.currentScreen == screen && GameCanvas.transitionState == 0
                && GameCanvas.uiVisible;
    }

    static void waitFor(final String what, final BooleanSupplier condition) throws InterruptedException
    {
        final long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static DisplayAccess keypad()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key, as the phone's keypad does, letting the game take it. */
    static void press(final int... keys) throws InterruptedException
    {
        for (int i = 0; i < keys.length; ++i)
        {
            hold(keys[i]);
            release(keys[i]);
        }
    }

    static void hold(final int key) throws InterruptedException
    {
        keypad().keyPressed(key);
        frames(2);
    }

    static void release(final int key) throws InterruptedException
    {
        keypad().keyReleased(key);
        frames(1);
    }

    /** Waits for n turns of the game's loop. */
    static void frames(final int n) throws InterruptedException
    {
        Thread.sleep(105L * n);
    }

    static GameMidlet midlet()
    {
        return (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    static Display display()
    {
        return Display.getDisplay(midlet());
    }

    /** From the main menu: New game, then Play. */
    static void startRound() throws InterruptedException
    {
        GameCanvas.mainMenu.selectedIndex = 1;
        press(FIRE);
        waitFor("the new game menu", () -> showing(GameCanvas.playMenu));
        GameCanvas.playMenu.selectedIndex = 0;
        press(FIRE);
        waitFor("the round", () -> GameCanvas.screenMode == 1 && !GameCanvas.loading);
    }

    /**
     * Plays the round to game over as a player would: past the intro, '5' each time the rope swings to
     * the middle, '2' at the hint, '5' again at the middle of the jump meter, then a glide.
     */
    static void playRound() throws InterruptedException
    {
        if (GameCanvas.introPlaying)
        {
            press(FIRE);
        }
        waitFor("the ramp", () -> GameCanvas.gameState == 3);
        while (!GameCanvas.showHint)
        {
            if (GameCanvas.ropePhase == 128)
            {
                keypad().keyPressed(53);
                keypad().keyReleased(53);
                frames(1);
            }
            Thread.sleep(5);
        }
        press(50);
        waitFor("the middle of the meter", () -> GameCanvas.powerLevel <= 16);
        press(53);
        waitFor("the take-off", () -> GameCanvas.gameState == 2);
        hold(50);
        frames(6);
        release(50);
        hold(56);
        frames(2);
        release(56);
        waitFor("game over", GameRun::gameOver);
    }

    static boolean gameOver()
    {
        return GameCanvas.gameState == 7 && GameCanvas.phaseTimer == 0 || GameCanvas.gameState == 10;
    }
}
