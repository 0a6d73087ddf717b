/*
 * Runs a side-scrolling distance game on a 132 by 176 canvas, together with its menus, multi-tap
 * name entry, high-score table and score sending. A background thread started by startLoopThread
 * calls initialize once. After that it runs about every 100 ms: it takes the last key stored by
 * keyPressed, hands it to processKey, advances the world through tick and repaints. paint draws
 * the loading, logo, menu, credits or game view, chosen by screenMode and the loading flags.
 * Nearly all state sits in static fields that the update and drawing code share. Menu changes go
 * through the beginSlide methods, which arm transitionState for updateMenu, and a round moves
 * through the numbered gameState values that updateGame and handleGameKey set.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
{

    /**
     * Scratch copy of yPositions used by paint while the game view is drawn with squeezed vertical
     * positions. paint restores from it right after drawGame, so the update code never sees the
     * squeezed values.
     */
    public static int[] savedPositions = new int[4];
    /**
     * Created by drawMenu the first time sendingScreen is drawn, together with submitThread.
     */
    private ScoreSubmitter submitTask;
    private Thread submitThread;
    /**
     * Keeps drawMenu from starting a second submission on later frames of the sending screen.
     */
    public boolean submitting = false;
    public int tickCounter = 0;
    /**
     * While true, drawGame overlays the paper text page for introIndex, and handleGameKey treats
     * any key as a page turn instead of game input.
     */
    public static boolean introPlaying = true;
    public static int introIndex = 0;
    /**
     * 0 means idle. 1 and 3 are the slide-in styles armed by beginSlideIn and beginSlideInReverse;
     * 2 and 4 are the slide-out styles. keyPressed and keyReleased ignore input unless this is 0.
     */
    public static int transitionState = 0;
    public static int transitionStep = 0;
    public static int bonusTimer = 0;
    public static int bonusAlpha = 0;
    public static boolean showHint = false;
    /**
     * Screen that updateMenu switches to when a slide-out ends. null at the end of style 2 means
     * the credits view; playMenu at the end of style 4 means starting a game.
     */
    public static MenuScreen nextScreen;
    public static boolean uiVisible = true;
    /**
     * Panel animation offsets. Every beginSlide method resets them, and while idle updateMenu
     * raises slideY by 11 per tick until it reaches 176.
     */
    public static int slideY = 176;
    public static int slideX = 0;
    public static int panelY = 0;
    /**
     * Set when name entry starts, so that the first letter key in handleMultiTapKey clears the
     * pre-filled name instead of appending to it.
     */
    public static boolean nameEntryFresh = true;
    /**
     * Zeroed when an item is touched; updateGame raises it by 2 per tick back up to 20.
     */
    public static int hitFlashTimer = 20;
    /**
     * recordScore packs each entry as name;caught;stars;combo, and stripAfterSemicolon recovers
     * the name for display and for comparisons.
     */
    public static String[] highScoreNames = new String[]{
            "", "", "", "", "",
            "", "", "", "", "",
            ""
    };
    /**
     * Kept sorted best first by insertScore. The values come from distanceToScore, so 250 reads as
     * 2.50 through formatScore.
     */
    public static int[] highScores = new int[10];
    /**
     * Digits typed on the phone screen. appendDigit never shortens it below the two-character
     * prefix set here and by resetPhoneNumber, and never grows it past 10 characters.
     */
    public static String phoneNumber = "06";
    public static String bestName = "";
    public static boolean noBestName = true;
    /**
     * Best table index known for the current player. 11 lies beyond every index from 0 to 9, so
     * the first successful insert always lowers it.
     */
    public static int playerRank = 11;
    /**
     * Set by recordScore when a score enters the table; the result screen only moves on to the
     * score list once it is true.
     */
    public static boolean scoreRecorded = false;
    public static boolean firstRun = true;
    public static boolean showFirstRunItem = true;
    /**
     * Set by the loop thread when the canvas is hidden. processKey then uses the next non-zero key
     * only to restart sound and clear the flag.
     */
    public static boolean paused = false;
    public static Image adImage;
    public static int creditsScrollX = 0;
    public static String playerName = "";
    /**
     * Option cursors for menuMode values 2 to 5. The down key in handleMenuKey steps the cursor of
     * the current mode backwards through 0 to 2, wrapping around.
     */
    public static int optionIndex3 = 0;
    public static int optionIndex5 = 0;
    public static int optionIndex2 = 0;
    public static int optionIndex4 = 0;
    public static boolean loading = true;
    /**
     * 0 is normal navigation and 1 is multi-tap name entry. 2 to 5 are sub-modes: left and right
     * toggle between 2 and 3 or between 4 and 5, and forwardKey drops keys.
     */
    public static int menuMode = 0;
    public static Image logoImage;
    public static long startTime;
    public static int caughtCount = 0;
    public static int starRating = 0;
    public static int comboCount = 0;
    /**
     * Text ids for the paper tabs in the bottom corners drawn by drawSidePanels; -1 hides that
     * tab.
     */
    public static int leftPanelTextId;
    public static int rightPanelTextId;
    public static String language = "";
    /**
     * 0 draws and updates menus, 1 runs the game and 3 shows the scrolling credits. paint, tick
     * and processKey all branch on it.
     */
    public static int screenMode = 0;
    public static int[] distanceMarks;
    public static MenuScreen currentScreen;
    /**
     * Rows that fit in a 72-pixel list area, plus one; a 12-pixel font height would give 72 / 12 +
     * 1 = 7. It is evaluated once when the class loads, so it reads ListMenu.font at that moment.
     */
    public static final int visibleRows = 72 / ListMenu.font.getHeight() + 1;
    /**
     * Shared by randomInt and FlyingObject.reset; seeded from the clock, so each run differs.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Single-slot mailbox between keyPressed on the UI thread and the loop thread. A newer press
     * overwrites one not yet taken, and 0 means empty.
     */
    public static int pendingKey = 0;
    public static int frameCounter = 0;
    public int cloudSeed;
    public int[] cloudX;
    public int[] cloudScreenX;
    public int[] cloudSpeed;
    public int[] hazardX;
    public int[] hazardY;
    public int[] hazardTimers;
    /**
     * Vertical camera value that drawGame eases toward cameraTarget. drawGame also adds it, as
     * cameraY + 64, into the horizontal scroll base.
     */
    public static int cameraY = -20;
    public static int cameraTarget = 0;
    public static int cameraSpeedOffset = 0;
    public static int cameraBias = 0;
    /**
     * Nine pickups placed by resetGame. itemState 2 draws a bottle and 1 a rising balloon left
     * after a pickup; 0 is skipped by both drawing and collision.
     */
    public static int[] itemX = new int[9];
    public static int[] itemY = new int[9];
    public static int[] itemState = new int[9];
    /**
     * 32 samples of one full sine period, scaled to 35 and offset by 17, built by initTables.
     */
    public static int[] waveHeights = new int[32];
    /**
     * Round phase set by updateGame and handleGameKey. 0 counts down, 3 takes timed presses, 1
     * lowers the power level, 8 waits for the launch distance, 2 and 4 move the chain freely, 6
     * sinks it, 7 plays the final splash, 9 slows to a halt and 10 holds still; 5 shares the
     * update branch of 3 and 1.
     */
    public static int gameState = 0;
    public static int phaseTimer = 0;
    /**
     * World x of the marker for the best score, recomputed from highScores[0] by updateMenu and
     * recordScore; 1500 is only its value before the first computation.
     */
    public static int recordBuoyX = 1500;
    /**
     * Index into powerTable. State 1 lowers it by one every third tick, starting from 24 and never
     * going below 1.
     */
    public static int powerLevel = 24;
    /**
     * Back-and-forth arc of radius 17 in 64 steps, built by initTables.
     */
    public static int[] swingX;
    public static int[] swingY;
    /**
     * Symmetric curve indexed by powerLevel. At launch updateGame scales it by scrollSpeed, and
     * only a positive entry also sets a negative bounceTimer.
     */
    public static final int[] powerTable = new int[]{-4, -4, -4, -4, -4, -3, -3, -1, 0, 2, 5, 8, 11, 15, 17, 19, 20, 19, 17, 15, 11, 8, 5, 2, 0, -1, -3, -3, -4, -4, -4, -4};
    public int recoilTimer;
    public Image[][] spareImages;
    public Image[][] machineImages;
    public Image[] spriteImages;
    public static int tiltAngle;
    /**
     * Built by initTables for the chain link lengths 20, 18 and 25. Indexed by a shifted vertical
     * gap between two points, they give an angle in degrees and the horizontal offset that place
     * the next point behind the previous one.
     */
    public static int[] slopeAngles20;
    public static int[] slopeAngles18;
    public static int[] slopeAngles25;
    public static int[] slopeOffsets20;
    public static int[] slopeOffsets18;
    public static int[] slopeOffsets25;
    /**
     * Eases toward boost each game tick. It also sets the width of the HUD bar, scrollSpeed * 58
     * >> 8 pixels.
     */
    private int scrollSpeed;
    /**
     * Target for scrollSpeed. Bottles and timed presses raise it; the flying object and the state
     * updates lower it; handleGameKey clamps it to 0 to 256 after a press.
     */
    private int boost;
    /**
     * Screen positions of the four chain points, head at index 0. worldX holds x scaled by 512 and
     * worldY holds y scaled by 256; updateGame derives the screen values with >> 9 and >> 8.
     */
    private int[] xPositions;
    private int[] yPositions;
    private int[] worldX;
    private int[] worldY;
    /**
     * Three objects with their own state in updateGame: 1 moves with layerSpeed, 3 drifts and
     * falls, 2 stops into 4, and 5 lets layerSpeed run down.
     */
    public int[] layerX;
    public int[] layerY;
    public int[] layerState;
    public int[] layerSpeed;
    public int climbCount;
    public static int bounceTimer = 0;
    public static int ropePhase = 0;
    /**
     * World distance of the head, in the same units as speed. Scoring and the HUD count from
     * 205824.
     */
    private int distance;
    /**
     * Added to distance each tick. Timed presses clamp it to 1024 to 3072, and the free-movement
     * states raise it on steep descents.
     */
    private int speed;
    /**
     * Vertical velocity added to worldY[0] on each free-movement tick. Acceleration that would
     * push it past 3072 downward or -2048 upward is taken back.
     */
    private int tiltVelocity;
    private int tiltAcceleration;
    /**
     * Set and cleared by keyPressed and keyReleased. The tick counters let updateGame tell a fresh
     * press from a long hold.
     */
    private static boolean upHeld = false;
    private static int upHeldTicks = 0;
    private static boolean downHeld = false;
    private static int downHeldTicks = 0;
    /**
     * Cleared to end the loop thread, which then calls destroyApp.
     */
    public static boolean running = true;
    public static GameMidlet midlet;
    private Thread loopThread;
    /**
     * Ticks left before a pending multi-tap letter is committed. Each letter key sets it to 15,
     * and advanceMultiTap counts it down.
     */
    public static int multiTapTimeout = 0;
    public static String typedName = "";
    public static String pendingChar = "";
    public static int lastTapKey = 0;
    public static int tapCount = 0;
    /**
     * Key codes of the characters 2 to 9, matched by position to keyLetters.
     */
    public static int[] digitKeys = new int[]{50, 51, 52, 53, 54, 55, 56, 57};
    public static String[] keyLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    public int backgroundColor;
    public boolean assetsReady;
    public FlyingObject flyingObject;
    /**
     * Chosen machine, from 0 to 2. drawCharacter uses images selectedSlot * 3 to selectedSlot * 3
     * + 2, and draws slot 2 behind the body.
     */
    public int selectedSlot;
    public byte sparkFrame;
    public byte wiggleOffset;
    public byte wiggleDir;
    public byte flapFrame;
    public Image ropeImage;
    public Image[] rampImages;
    public Image[] seagullImages;
    public Image bottleImage;
    public Image balloonImage;
    public Image[] splashImages;
    public Image[] buoyImages;
    public Image[] cursorImages;
    public Image[] arrowImages;
    public Image[] skyImages;
    public Image[] cityImages;
    public Image menuBackground;
    public Image emblemImage;
    public Image[] paperImages;
    public Image[] partImages;
    public byte animFrame;
    public int poseIndex;
    public int frameTick;
    public boolean showSplash;
    public byte buoyFrame;
    public byte splashFrame;
    public byte seagullFrame;
    /**
     * Maps poseIndex 0 to 3 onto sprite images 0, 1, 2, 1, so the pose swings back and forth.
     */
    public byte[] poseFrames;
    public int waterLineY;
    public int[] spriteOffsetX;
    public int[] spriteOffsetY;
    public int[] partOffsetX;
    public int[] partOffsetY;
    public int[] seagullOffsetX;
    public int[] seagullOffsetY;
    public int[] handOffsetX;
    public int[] handOffsetY;
    public int cursorY;
    public int cursorGap;
    public int centerX;
    public int buttonBaseY;
    public int portraitX;
    public int portraitY;
    public int[] flapOffsetX;
    public int[] flapOffsetY;
    public int[] hazardOffsetX;
    public int[] hazardOffsetY;
    public int buoyOffsetY;
    public int buoyOffsetX;
    public int boatRowY;
    public int waveRowY;
    public int towerRowY;
    public int cityRowY;
    public int buildingRowY;
    public int cityTileCount;
    public int cityBaseX;
    public int buildingX1;
    public int buildingX2;
    public int boatX2;
    public int boatX1;
    /**
     * Quarter sine wave for 0 to 90 degrees in fixed point, where index 90 holds 1 << 20. sin and
     * cos fold every other angle into this range, and callers scale the result with * n >> 20.
     */
    private static final int[] sineTable = new int[]{0, 18300, 36595, 54878, 73145, 91389, 109606, 127789, 145934, 164033, 182083, 200078, 218011, 235878, 253673, 271391, 289027, 306574, 324028, 341383, 358634, 375776, 392803, 409711, 426494, 443147, 459665, 476044, 492277, 508360, 524288, 540057, 555661, 571095, 586356, 601438, 616338, 631049, 645568, 659890, 674012, 687928, 701634, 715127, 728402, 741455, 754282, 766880, 779244, 791370, 803256, 814897, 826289, 837430, 848316, 858943, 869309, 879410, 889243, 898805, 908093, 917105, 925838, 934288, 942454, 950333, 957922, 965219, 972223, 978930, 985339, 991448, 997255, 1002758, 1007956, 1012847, 1017429, 1021701, 1025662, 1029311, 1032646, 1035666, 1038371, 1040760, 1042832, 1044586, 1046022, 1047139, 1047937, 1048416, 1048576};
    /**
     * Screens built once in initialize, except highScoresMenu and resultMenu, which are rebuilt
     * from the current table each time they are shown.
     */
    public static MenuScreen mainMenu;
    public static MenuScreen playMenu;
    public static MenuScreen helpMenu;
    public static MenuScreen aboutMenu;
    public static MenuScreen highScoresMenu;
    public static MenuScreen resultMenu;
    public static MenuScreen confirmScreen;
    public static MenuScreen phoneNumberScreen;
    public static MenuScreen sentScreen;
    public static MenuScreen failedScreen;
    public static MenuScreen sendingScreen;
    public static MenuScreen exitScreen;
    /**
     * Items that handleMenuKey compares by identity with getSelected() to decide what a confirm
     * key does.
     */
    public static MenuItem languageItem;
    public static MenuItem helpMenuItem;
    public static MenuItem startItem;
    public static MenuItem aboutItem;
    public static MenuItem viewScoresItem;
    public static MenuItem soundItem;
    public static MenuItem exitItem;
    public static MenuItem enterNameItem;
    public static MenuItem machineItem;
    public static MenuItem helpItem;
    public static MenuItem playItem;


    /**
     * Arms slide-in style 1, starting 88 lower and 132 to the right, and hides the UI until
     * updateMenu finishes. It clears the held keys so that a key held during the switch does not
     * keep scrolling the new screen.
     */
    private static void beginSlideIn()
    {
        transitionStep = 0;
        panelY = 88;
        slideX = 132;
        slideY = 0;
        uiVisible = false;
        transitionState = 1;
        upHeld = false;
        downHeld = false;
    }

    /**
     * Same as beginSlideIn but from the left, with slideX -132, under style 3, whose overshoot
     * steps in updateMenu use the opposite signs.
     */
    private static void beginSlideInReverse()
    {
        transitionStep = 0;
        panelY = 88;
        slideX = -132;
        slideY = 0;
        uiVisible = false;
        transitionState = 3;
        upHeld = false;
        downHeld = false;
    }

    /**
     * Arms slide-out style 2. When it ends, updateMenu either shows nextScreen with a reverse
     * slide-in or, for a null nextScreen, switches to the credits view.
     */
    private static void beginSlideOut()
    {
        transitionStep = 0;
        panelY = 0;
        slideX = 0;
        slideY = 176;
        uiVisible = false;
        transitionState = 2;
        upHeld = false;
        downHeld = false;
    }

    /**
     * Arms slide-out style 4. At its end updateMenu starts a game when nextScreen is playMenu;
     * otherwise the target slides in, forwards for mainMenu and reversed for any other screen.
     */
    public static void beginSlideOutBack()
    {
        transitionStep = 0;
        panelY = 0;
        slideX = 0;
        slideY = 176;
        uiVisible = false;
        transitionState = 4;
        upHeld = false;
        downHeld = false;
    }

    /**
     * Restores the fixed two-character prefix that appendDigit keeps.
     */
    private static void resetPhoneNumber()
    {
        phoneNumber = "06";
    }

    /**
     * Applies one key to a phone string. Codes 48 to 57 add the matching digit while the string is
     * shorter than 10; any other code removes the last character, but never below two characters.
     * For example key 53 on "06" gives "065", and a non-digit key on "065" gives "06" again.
     */
    private static String appendDigit(final int key, String s)
    {
        String value = "";
        if (key == 49)
        {
            value = "1";
        } else if (key == 50)
        {
            value = "2";
        } else if (key == 51)
        {
            value = "3";
        } else if (key == 52)
        {
            value = "4";
        } else if (key == 53)
        {
            value = "5";
        } else if (key == 54)
        {
            value = "6";
        } else if (key == 55)
        {
            value = "7";
        } else if (key == 56)
        {
            value = "8";
        } else if (key == 57)
        {
            value = "9";
        } else if (key == 48)
        {
            value = "0";
        }
        if (value == "")
        {
            if (s.length() > 2)
            {
                s = s.substring(0, s.length() - 1);
            }
        } else if (s.length() < 10)
        {
            s = s + value;
        }
        return s;
    }

    /**
     * Returns the first table index whose score is strictly lower, or 10 when there is none, so a
     * tie lands below the older entry. With highScores starting 500, 300, 0, a score of 300 gives
     * 2.
     */
    private static int findRankIndex(final int score)
    {
        for (int i = 0; i < 10; ++i)
        {
            if (score > highScores[i])
            {
                return i;
            }
        }
        return 10;
    }

    /**
     * Shifts the entries from rank downward by one place, dropping the old tenth, then writes the
     * new pair. A rank of 10 changes nothing. The rank is returned so callers can test it against
     * 10.
     */
    private static int insertScore(final int score, final String name)
    {
        final int rank = findRankIndex(score);
        if (rank < 10)
        {
            // Walking from the bottom up copies each entry before it is overwritten.
            for (int i = 9; i > rank; --i)
            {
                highScores[i] = highScores[i - 1];
                highScoreNames[i] = highScoreNames[i - 1];
            }
            highScores[rank] = score;
            highScoreNames[rank] = name;
        }
        return rank;
    }

    /**
     * Clears the entry state. pendingChar "_" is the placeholder that the other multi-tap methods
     * treat as having no pending letter.
     */
    private static void resetMultiTap()
    {
        multiTapTimeout = 0;
        typedName = "";
        pendingChar = "_";
        lastTapKey = 0;
        tapCount = 0;
    }

    /**
     * Called once per menu tick during name entry. It counts multiTapTimeout down and, once it is
     * 0, commits a pending letter if the name has fewer than 4 letters. Setting lastTapKey to -1
     * makes the next press start a new letter, even on the same key. Returns the text to show: the
     * name plus the pending character.
     */
    private static String advanceMultiTap()
    {
        if (multiTapTimeout == 0)
        {
            if (pendingChar != "_" && typedName.length() < 4)
            {
                typedName = typedName + pendingChar;
                pendingChar = "_";
                tapCount = 0;
                lastTapKey = -1;
            }
        } else
        {
            --multiTapTimeout;
        }
        return typedName + pendingChar;
    }

    /**
     * First drops an uncommitted letter; only when none is pending does it remove the last
     * committed letter. Resetting tapCount and lastTapKey makes the next press start fresh.
     */
    private static String deleteChar()
    {
        if (pendingChar != "_")
        {
            pendingChar = "_";
        } else
        {
            String string = "";
            // Copies all but the last character; an empty name stays empty because the loop then
            // runs zero times.
            for (int i = 0; i < typedName.length() - 1; ++i)
            {
                string += typedName.charAt(i);
            }
            typedName = string;
        }
        tapCount = 0;
        lastTapKey = -1;
        return typedName + pendingChar;
    }

    /**
     * Returns the name with any pending letter appended. Unlike advanceMultiTap it does not check
     * the 4-letter limit, and it leaves pendingChar as it is.
     */
    private static String commitMultiTap()
    {
        if (pendingChar != "_")
        {
            typedName = typedName + pendingChar;
        }
        return typedName;
    }

    /**
     * Preloads the editor with an existing name; the placeholder is shown only when the name is
     * shorter than 5 characters.
     */
    private static void setPlayerName(final String name)
    {
        if (name.length() < 5)
        {
            pendingChar = "_";
        } else
        {
            pendingChar = "";
        }
        GameCanvas.typedName = name;
    }

    /**
     * Phone-style letter entry. Repeated presses of the same key cycle through its letters; a
     * different key commits the pending letter and starts a new one. Pressing key 50 three times
     * makes tapCount 0, 1, 2 and pendingChar A, B, C, and a fourth press wraps back to A through
     * the modulo.
     */
    private static String handleMultiTapKey(final int key)
    {
        if (nameEntryFresh)
        {
            typedName = "";
            pendingChar = "";
            nameEntryFresh = false;
        }
        int i;
        // Finds the key's position in digitKeys; i ends equal to the array length when the key is
        // not a letter key.
        for (i = 0; i < digitKeys.length; ++i)
        {
            if (key == digitKeys[i])
            {
                break;
            }
        }
        if (i == digitKeys.length)
        {
            // Non-letter keys are ignored, except -8, which deletes like the back key.
            if (key == -8)
            {
                deleteChar();
            }
            return typedName + pendingChar;
        }
        // Same key again: advance within its letter group and restart the timeout. After a
        // timed-out commit lastTapKey is -1, so the same key starts a new letter instead.
        if (lastTapKey == key)
        {
            ++tapCount;
            pendingChar = String.valueOf(keyLetters[i].charAt(tapCount % keyLetters[i].length()));
            multiTapTimeout = 15;
            lastTapKey = key;
        } else
        {
            // A new key commits the previous letter unless the name is already 4 letters long,
            // then shows the first letter of the new group.
            tapCount = 0;
            if (pendingChar != "_" && typedName.length() < 4)
            {
                typedName = typedName + pendingChar;
            }
            pendingChar = String.valueOf(keyLetters[i].charAt(tapCount % keyLetters[i].length()));
            multiTapTimeout = 15;
            lastTapKey = key;
        }
        return typedName + pendingChar;
    }

    /**
     * Sets the starting values of the chain, camera and layout fields, switches to full-screen
     * mode and loads the menu images. A failure in that loading is swallowed, so the canvas is
     * still created.
     */
    public GameCanvas(final GameMidlet gameMidlet)
    {
        final int[][] array = {
                {0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 4, 4, 5, 5, 6, 6, 6, 7, 7, 8},
                {},
                {0,0,0,0,0,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3},
                {1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0},
                {2,2,2,3,3,3,3,3,4,4,4,4,4,5,5,5,5,5,6,6},
                {},
                {2,2,3,4,5,6,7,8,9,9,10,11,12,13,14,15,16,16,17,18},
                {1,1,1,2,2,2,2,2,3,3,3,3,3,4,4,4,4,4,5,5},
                {-3,-2,-1,-1,0,0,1,2,2,3,4,5,5,6,7,8,9,9,10,11},
                {}
        };
        // cloudSeed ends up between 33 and 49: randomInt(66) gives 0 to 65, adding 132 gives 132
        // to 197, and >> 2 divides by 4.
        cloudSeed = (randomInt(66) + 132) >> 2;
        cloudX = new int[]{};
        cloudScreenX = new int[]{};
        cloudSpeed = new int[]{-(randomInt(16) + 16), -(randomInt(32) + 32), -(randomInt(64) + 64), -(randomInt(32) + 32), -(randomInt(64) + 64)};
        hazardX = new int[5];
        hazardY = new int[5];
        hazardTimers = new int[5];
        recoilTimer = 0;
        scrollSpeed = 0;
        boost = 0;
        xPositions = new int[]{112, 92, 74, 49};
        yPositions = new int[]{88, 88, 88, 88};
        // World coordinates keep x scaled by 512 and y scaled by 256; 22528 is 88 << 8, matching
        // yPositions.
        worldX = new int[]{112 << 9, 92 << 9, 74 << 9, 49 << 9};
        worldY = new int[]{22528, 22528, 22528, 22528};
        layerX = new int[]{xPositions[0] - 12 << 8, xPositions[0] - 40 << 8, xPositions[0] - 69 << 8};
        layerY = new int[]{129, 130, 127};
        layerState = new int[]{0, 0, 0};
        layerSpeed = new int[]{0, 0, 0};
        climbCount = 0;
        distance = 5120;
        speed = 1024;
        tiltVelocity = 0;
        tiltAcceleration = 50;
        backgroundColor = 15592677;
        assetsReady = false;
        flyingObject = new FlyingObject();
        selectedSlot = 0;
        sparkFrame = 0;
        wiggleOffset = 0;
        wiggleDir = 1;
        flapFrame = 0;
        animFrame = 0;
        poseIndex = 0;
        frameTick = 0;
        showSplash = false;
        buoyFrame = 0;
        splashFrame = 0;
        seagullFrame = 0;
        poseFrames = new byte[]{0, 1, 2, 1};
        waterLineY = 152;
        spriteOffsetX = new int[9];
        spriteOffsetY = new int[9];
        partOffsetX = new int[11];
        partOffsetY = new int[11];
        seagullOffsetX = new int[6];
        seagullOffsetY = new int[6];
        handOffsetX = new int[]{0, 0};
        handOffsetY = new int[]{0, 0};
        cursorY = 54;
        cursorGap = 5;
        centerX = 0;
        buttonBaseY = 86;
        portraitX = 40;
        portraitY = 40;
        flapOffsetX = new int[]{6, 3, 0};
        flapOffsetY = new int[]{3, 1, 0};
        hazardOffsetX = new int[10];
        hazardOffsetY = new int[10];
        buoyOffsetY = 5;
        buoyOffsetX = -2;
        boatRowY = 120;
        waveRowY = -32;
        towerRowY = 40;
        cityRowY = 55;
        buildingRowY = 75;
        cityTileCount = 10;
        cityBaseX = 0;
        buildingX1 = 150;
        buildingX2 = 0;
        boatX2 = 150;
        boatX1 = 70;
        setFullScreenMode(true);
        midlet = gameMidlet;
        try
        {
            loadMenuImages();
        } catch (Exception ex)
        {
        }
    }

    /**
     * Loads the menu artwork in a fixed order. The first image that fails stops the loading and
     * the exception is dropped, so the images after it stay null.
     */
    private void loadMenuImages()
    {
        try
        {
            spriteImages = new Image[11];
            menuBackground = Image.createImage("/menu/tlomenu.png");
            arrowImages = new Image[4];
            arrowImages[0] = Image.createImage("/menu/strzalkadol.png");
            arrowImages[1] = Image.createImage("/menu/strzalkagora.png");
            arrowImages[2] = Image.createImage("/menu/strzalkal.png");
            arrowImages[3] = Image.createImage("/menu/strzalkap.png");
            paperImages = new Image[9];
            paperImages[0] = Image.createImage("/menu/papirus.png");
            paperImages[1] = Image.createImage("/menu/papirus1.png");
            paperImages[2] = Image.createImage("/menu/papirus2.png");
            paperImages[3] = Image.createImage("/menu/papirus3.png");
            paperImages[4] = Image.createImage("/menu/papirus4.png");
            paperImages[5] = Image.createImage("/menu/papirus5.png");
            paperImages[6] = Image.createImage("/menu/papirus6.png");
            paperImages[7] = Image.createImage("/menu/papirus7.png");
            paperImages[8] = Image.createImage("/menu/papirus8.png");
            partImages = new Image[2];
            partImages[0] = Image.createImage("/czesci.png");
            partImages[1] = Image.createImage("/czesci1.png");
            // Other code relies on these indices. 0 to 2 are reached through poseFrames; 3 and 4
            // are drawn over poses 0 and 2; 5 and 6 appear in the final splash; 7 is the loading
            // portrait; 8 to 10 cycle beside it.
            final String[] spriteFiles = {"/lot.png", "/lot1.png", "/lot2.png", "/reka.png", "/reka1.png", "/tonie.png",
                    "/tonie1.png", "/portret.png", "/iskra.png", "/iskra1.png", "/iskra2.png"};
            for (int i = 0; i < 11; ++i)
            {
                spriteImages[i] = Image.createImage(spriteFiles[i]);
            }
            final String[] array = {"/menu/kursor.png", "/menu/kursor1.png", "/menu/kursor2.png"};
            cursorImages = new Image[3];
            for (int j = 0; j < 3; ++j)
            {
                cursorImages[j] = Image.createImage(array[j]);
            }
            emblemImage = Image.createImage("/menu/leorys.png");
            System.out.println("init canvas ok");
        } catch (Exception ex)
        {
        }
    }

    /**
     * Builds every lookup table from the integer sin and cos: the slope tables for the three link
     * lengths, the 64-step swing arc, the 32 wave heights and the distance marks. It must run
     * before any update, because updateMenu and updateGame index the slope tables on every tick.
     */
    private static void initTables()
    {
        slopeAngles20 = new int[40];
        slopeAngles18 = new int[36];
        slopeAngles25 = new int[50];
        slopeOffsets20 = new int[40];
        slopeOffsets18 = new int[36];
        slopeOffsets25 = new int[50];
        // Angles 90 to 179 cover the non-negative sines. The index is the vertical part plus the
        // length minus 1, and the offset is the horizontal part, which is never positive here. The
        // first angle to reach an index keeps it, because 0 marks an empty slot. For length 20 at
        // angle 179, 18300 * 20 >> 20 = 0 gives index 19, and -1048416 * 20 >> 20 = -20 gives the
        // offset.
        for (int i = 90; i < 180; ++i)
        {
            final int n = cos(i) * 20 >> 20;
            final int n2 = (sin(i) * 20 >> 20) + 20 - 1;
            if (n2 > 0 && slopeAngles20[n2] == 0)
            {
                slopeAngles20[n2] = i;
                slopeOffsets20[n2] = n;
            }
            final int n3 = cos(i) * 18 >> 20;
            final int n4 = (sin(i) * 18 >> 20) + 18 - 1;
            if (n4 > 0 && slopeAngles18[n4] == 0)
            {
                slopeAngles18[n4] = i;
                slopeOffsets18[n4] = n3;
            }
            final int n5 = cos(i) * 25 >> 20;
            final int n6 = (sin(i) * 25 >> 20) + 25 - 1;
            if (n6 > 0 && slopeAngles25[n6] == 0)
            {
                slopeAngles25[n6] = i;
                slopeOffsets25[n6] = n5;
            }
        }
        // Sweeps from 270 down to 180 so the negative sines fill the lower indices in the same
        // first-come way; at 270 the index is -1 and is skipped.
        for (int j = 270; j >= 180; --j)
        {
            final int n7 = cos(j) * 20 >> 20;
            final int n8 = (sin(j) * 20 >> 20) + 20 - 1;
            if (n8 > 0 && slopeAngles20[n8] == 0)
            {
                slopeAngles20[n8] = j;
                slopeOffsets20[n8] = n7;
            }
            final int n9 = cos(j) * 18 >> 20;
            final int n10 = (sin(j) * 18 >> 20) + 18 - 1;
            if (n10 > 0 && slopeAngles18[n10] == 0)
            {
                slopeAngles18[n10] = j;
                slopeOffsets18[n10] = n9;
            }
            final int n11 = cos(j) * 25 >> 20;
            final int n12 = (sin(j) * 25 >> 20) + 25 - 1;
            if (n12 > 0 && slopeAngles25[n12] == 0)
            {
                slopeAngles25[n12] = j;
                slopeOffsets25[n12] = n11;
            }
        }
        swingX = new int[64];
        swingY = new int[64];
        // The angle runs from 450, which equals 90, down to 270 and back up as k goes 0, 32, 63,
        // so the arc is traced out and back. For k = 16 the angle is 360, giving swingX 17 and
        // swingY 0.
        for (int k = 0; k < 64; ++k)
        {
            final int n13 = 450 - 180 * ((k > 32) ? (64 - k) : k) / 32;
            swingX[k] = cos(n13) * 17 >> 20;
            swingY[k] = sin(n13) * 17 >> 20;
        }
        // l * 360 is computed before dividing by 32, so the samples spread over a full turn; l = 8
        // gives 90 degrees and a height of 35 + 17 = 52.
        for (int l = 0; l < 32; ++l)
        {
            waveHeights[l] = (sin(l * 360 / 32) * 35 >> 20) + 17;
        }
        distanceMarks = new int[20];
        // The shifts bind after the additions, so each mark is ((n + 1) * 50000 >> 8) + 867,
        // halved; n17 = 0 gives (195 + 867) >> 1 = 531.
        for (int n17 = 0; n17 < 20; ++n17)
        {
            distanceMarks[n17] = ((n17 + 1) * 5000 * 10 >> 8) + 804 + 20 + 18 + 25 >> 1;
        }
    }

    /**
     * Turns a negative raw value positive with ~value + 1, the two's-complement negation, then
     * reduces it modulo bound. A bound of 0 makes % throw ArithmeticException.
     */
    public static int randomInt(int bound)
    {
        int value;
        if ((value = random.nextInt()) < 0)
        {
            value = ~value + 1;
        }
        return value % bound;
    }

    /**
     * Draws the paper tabs in the bottom corners with centred captions from leftPanelTextId and
     * rightPanelTextId, skipping a tab whose id is -1. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawSidePanels(Graphics graphics)
    {
        final int n = BitmapFont.lineHeights[0] + 2;
        graphics.setColor(7061963);
        if (leftPanelTextId != -1)
        {
            // The left tab is clipped to its 40 by 15 box so the tiled filler cannot spill out.
            // The clip returns to the whole screen before the edge piece at x 40 is drawn.
            graphics.setClip(0, 161, 40, 15);
            graphics.drawImage(paperImages[3], 0, 161, 20);
            for (int i = 0; i < 15 / paperImages[2].getHeight(); ++i)
            {
                graphics.drawImage(paperImages[2], 0, 161 + paperImages[3].getHeight() + paperImages[2].getHeight() * i, 20);
            }
            graphics.setClip(0, 0, 132, 176);
            graphics.drawImage(paperImages[4], 40, 161, 20);
            final int a = BitmapFont.textWidth(leftPanelTextId, 0);
            // Centres the caption in the 40-pixel tab, n pixels above the bottom edge.
            BitmapFont.drawText(leftPanelTextId, 0, (40 - a + 2) / 2, 176 - n, graphics);
        }
        if (rightPanelTextId != -1)
        {
            graphics.drawImage(paperImages[3], 92, 161, 20);
            for (int j = 0; j < 15 / paperImages[2].getHeight(); ++j)
            {
                graphics.drawImage(paperImages[2], 92, 161 + paperImages[3].getHeight() + paperImages[2].getHeight() * j, 20);
            }
            graphics.drawImage(paperImages[6], 92 - paperImages[6].getWidth(), 161, 20);
            final int a2 = BitmapFont.textWidth(rightPanelTextId, 0);
            // The right caption is centred on x 112, the middle of the tab from 92 to 132.
            BitmapFont.drawText(rightPanelTextId, 0, 112 - a2 / 2 - 1, 176 - n, graphics);
        }
    }

    /**
     * Chooses one view per frame: the loading screen while loading is set, the logo while
     * logoImage exists, then the menu, credits or game view according to screenMode. An exception
     * is printed and ends only that frame.
     */
    public final void paint(final Graphics graphics)
    {
        try
        {
            if (loading)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 132, 176);
                if (assetsReady)
                {
                    System.out.println("loading...");
                    drawLoadingScreen(graphics);
                    // The loading caption is centred. One of the ids 85 to 87, chosen by
                    // frameCounter % 3, is drawn right after it, so the trailing part animates.
                    BitmapFont.drawText(58, 0, 132 - BitmapFont.textWidth(58, 0) >> 1, 160, graphics);
                    BitmapFont.drawText(85 + frameCounter % 3, 0, (132 - BitmapFont.textWidth(58, 0) >> 1) + BitmapFont.textWidth(58, 0) + 1, 160, graphics);
                }
                ++frameCounter;
            } else if (logoImage != null)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 132, 176);
                if (logoImage != null)
                {
                    graphics.drawImage(logoImage, 132 / 2, 176 / 2, 3);
                }
            } else if (screenMode == 0)
            {
                drawMenu(graphics);
            } else if (screenMode == 3)
            {
                drawCredits(graphics);
            } else if (screenMode == 1)
            {
                // The game is drawn with every y squeezed to y / 2 + 56, so a point at 112 stays
                // at 112 and one at 0 moves to 56. The saved values go back straight after, so
                // updateGame keeps working on the unsqueezed positions.
                savedPositions[0] = yPositions[0];
                savedPositions[1] = yPositions[1];
                savedPositions[2] = yPositions[2];
                savedPositions[3] = yPositions[3];
                yPositions[0] = (yPositions[0] >> 1) + 56;
                yPositions[1] = (yPositions[1] >> 1) + 56;
                yPositions[2] = (yPositions[2] >> 1) + 56;
                yPositions[3] = (yPositions[3] >> 1) + 56;
                drawGame(graphics);
                yPositions[0] = savedPositions[0];
                yPositions[1] = savedPositions[1];
                yPositions[2] = savedPositions[2];
                yPositions[3] = savedPositions[3];
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * White screen with the image centred and text 95 scrolling left by 3 pixels per frame. Once
     * the text's right end passes x 0, it restarts at x 137, just past the right edge of the
     * 132-pixel screen.
     */
    private static void drawCredits(final Graphics graphics)
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 132, 176);
        if (adImage != null)
        {
            graphics.drawImage(adImage, 132 / 2 - adImage.getWidth() / 2, 176 / 2 - adImage.getHeight() / 2, 0);
        }
        graphics.setColor(0);
        graphics.drawString(BitmapFont.strings[95][0], creditsScrollX, 149, 20);
        creditsScrollX -= 3;
        final Font font = graphics.getFont();
        final int stringWidth = font.stringWidth(BitmapFont.strings[95][0]);
        if (creditsScrollX <= -stringWidth)
        {
            creditsScrollX = 137;
        }
    }

    /**
     * Draws a paper frame from tiles. With fullScreen it covers the screen with filler, runs edge
     * strips along all four sides and puts the four corner pieces on top; otherwise it builds a
     * small card centred on the screen. paperImages[2] is the filler in both cases.
     */
    private void drawPaperBackground(final Graphics graphics, final boolean fullScreen)
    {
        int n = 0;
        if (fullScreen)
        {
            // n2 is the y just below the last whole row of filler tiles, where the bottom edge
            // strip goes.
            final int n2 = 176 / paperImages[2].getHeight() * paperImages[2].getHeight() + 1;
            graphics.setClip(10, 0, 112, 176);
            for (int i = 0; i < 176 / paperImages[2].getHeight(); ++i)
            {
                for (int j = 0; j < 132 / paperImages[2].getWidth() + 1; ++j)
                {
                    graphics.drawImage(paperImages[2], j * paperImages[2].getWidth(), i * paperImages[2].getHeight(), 20);
                }
            }
            for (int k = 0; k < 132 / paperImages[3].getWidth() + 1; ++k)
            {
                graphics.drawImage(paperImages[3], k * paperImages[3].getWidth(), 0, 20);
            }
            for (int l = 0; l < 132 / paperImages[3].getWidth() + 1; ++l)
            {
                graphics.drawImage(paperImages[3], l * paperImages[3].getWidth(), n2, 20);
            }
            // The side strips are clipped to leave 10 pixels free at the top and bottom for the
            // corner pieces drawn next.
            graphics.setClip(0, 10, 132, 156);
            for (int n3 = 0; n3 < 176 / paperImages[1].getHeight() + 1; ++n3)
            {
                graphics.drawImage(paperImages[1], 0, n3 * paperImages[1].getHeight(), 20);
            }
            for (int n4 = 0; n4 < 176 / paperImages[8].getHeight() + 1; ++n4)
            {
                graphics.drawImage(paperImages[8], 132 - paperImages[8].getWidth(), n4 * paperImages[8].getHeight(), 20);
            }
            graphics.setClip(0, 0, 132, 176);
            graphics.drawImage(paperImages[6], 0, 0, 20);
            graphics.drawImage(paperImages[0], 0, 176 - paperImages[0].getHeight(), 20);
            graphics.drawImage(paperImages[4], 132 - paperImages[4].getWidth(), 0, 20);
            graphics.drawImage(paperImages[5], 132 - paperImages[5].getWidth(), 176 - paperImages[5].getHeight(), 20);
        } else
        {
            // The card origin centres the corner, edge and corner widths, and the two corner
            // heights, on the screen.
            final int n5 = (132 - paperImages[6].getWidth() - paperImages[3].getWidth() - paperImages[4].getWidth()) / 2;
            final int n6 = (176 - paperImages[6].getHeight() - paperImages[0].getHeight()) / 2;
            for (int n7 = 0; n7 < paperImages[6].getHeight() * 2 / paperImages[2].getHeight() + 1; ++n7)
            {
                graphics.drawImage(paperImages[2], n5 + paperImages[6].getWidth(), n6 + n7 * paperImages[2].getHeight(), 20);
            }
            graphics.drawImage(paperImages[6], n5, n6, 20);
            graphics.drawImage(paperImages[0], n5, n6 + paperImages[6].getHeight(), 20);
            graphics.drawImage(paperImages[4], n5 + paperImages[6].getWidth() + paperImages[3].getWidth(), n6, 20);
            graphics.drawImage(paperImages[5], n5 + paperImages[6].getWidth() + paperImages[3].getWidth(), n6 + paperImages[6].getHeight(), 20);
            graphics.drawImage(paperImages[3], n5 + paperImages[6].getWidth(), n6, 20);
            graphics.drawImage(paperImages[7], n5 + paperImages[6].getWidth(), n6 + paperImages[6].getHeight() + paperImages[0].getHeight() - paperImages[7].getHeight() + 1, 20);
        }
    }

    /**
     * Draws the menu view for currentScreen: background, the emblem on screens other than help,
     * about, exit, scores and confirm, the list at a position set per screen, the cursor and the
     * side tabs. It also starts score sending the first time sendingScreen is drawn.
     */
    private void drawMenu(final Graphics graphics)
    {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, 132, 176);
        if (menuBackground != null)
        {
            graphics.drawImage(menuBackground, 0, 0, 0);
        }
        final int n = (176 - emblemImage.getHeight()) / 2;
        if (emblemImage != null && currentScreen != helpMenu && currentScreen != aboutMenu && currentScreen != exitScreen && currentScreen != highScoresMenu && currentScreen != confirmScreen)
        {
            graphics.drawImage(emblemImage, (132 - emblemImage.getWidth()) / 2, n, 0);
        }
        // animFrame cycles 0, 1, 2 and picks the cursor image for this frame.
        ++animFrame;
        if (animFrame > 2)
        {
            animFrame = 0;
        }
        if (currentScreen != mainMenu)
        {
            if (currentScreen == playMenu)
            {
                // playMenu also shows the machine preview and the name. In menuMode 1 the name is
                // the multi-tap text with its pending letter; otherwise it is the stored
                // playerName.
                if (uiVisible)
                {
                    currentScreen.draw(graphics, 50, 55);
                    graphics.drawImage(cursorImages[animFrame], 50 - 2 * cursorImages[0].getWidth() - cursorGap, cursorY - BitmapFont.lineHeights[0], 0);
                }
                if (uiVisible)
                {
                    drawCharacter(graphics);
                    if (menuMode == 1)
                    {
                        BitmapFont.drawString(typedName + pendingChar, 80, 45, 1, 0, graphics);
                    } else
                    {
                        BitmapFont.drawString(playerName, 80, 45, 1, 0, graphics);
                    }
                }
            }
            BitmapFont.drawText(currentScreen.titleId, 0, 16, 28, graphics);
        }
        if (currentScreen == resultMenu)
        {
            if (uiVisible)
            {
                currentScreen.draw(graphics, 66, 10);
            }
        } else if (currentScreen == mainMenu)
        {
            if (uiVisible)
            {
                currentScreen.draw(graphics, 45, 55);
                graphics.drawImage(cursorImages[animFrame], 50 - 2 * cursorImages[0].getWidth() - cursorGap, cursorY, 0);
            }
        } else if (currentScreen != playMenu)
        {
            if (uiVisible)
            {
                currentScreen.draw(graphics, 66, 39);
            }
        }
        // Clears any translation left by the screen drawing, so the overlays below use screen
        // coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, 132, 176);
        if (currentScreen == phoneNumberScreen)
        {
            if (uiVisible)
            {
                graphics.setFont(ListMenu.font);
                graphics.drawString(BitmapFont.strings[80][0], 5, 140, 20);
            }
        } else if (currentScreen == sendingScreen)
        {
            // The submission message combines playerName with the top table score and runs on its
            // own thread; submitting stops later frames from starting another.
            if (!submitting)
            {
                submitTask = new ScoreSubmitter(midlet, "MAXX/R/" + playerName + "/DaVinci/" + highScores[0]);
                submitThread = new Thread(submitTask);
                submitting = true;
                submitThread.start();
                System.out.println("");
            }
            // Caption 81, centred, with the same three-step animated suffix as the loading screen.
            BitmapFont.drawText(81, 0, 132 - BitmapFont.textWidth(81, 0) >> 1, 160, graphics);
            BitmapFont.drawText(85 + frameCounter % 3, 0, (132 - BitmapFont.textWidth(81, 0) >> 1) + BitmapFont.textWidth(81, 0) + 1, 160, graphics);
            ++frameCounter;
        }
        if (uiVisible)
        {
            drawSidePanels(graphics);
        }
    }

    /**
     * Converts a world distance into a score: whole steps of 5000 past 205824, times 100, plus the
     * remainder as hundredths. Position 218324 is 12500 past the start, so 2 steps and 2500 * 100
     * / 5000 = 50 give 250. Anything short of one full step, including positions before 205824,
     * gives 0.
     */
    private static short distanceToScore(final int position)
    {
        final int metres = (position - 205824) / 5000;
        final int hundredths = (position - 205824) % 5000 * 100 / 5000;
        if (metres > 0)
        {
            return (short) (metres * 100 + hundredths);
        }
        return 0;
    }

    /**
     * Background plus the portrait, centred vertically, with spark images 8, 9 and 10 cycling
     * beside it, one per frame.
     */
    private void drawLoadingScreen(final Graphics graphics)
    {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, 132, 176);
        if (menuBackground != null)
        {
            graphics.drawImage(menuBackground, 0, 0, 0);
        }
        if (spriteImages != null)
        {
            portraitY = (176 - spriteImages[7].getHeight()) / 2;
            graphics.drawImage(spriteImages[7], portraitX, portraitY, 0);
            final int n = 8 + sparkFrame;
            graphics.drawImage(spriteImages[n], portraitX + partOffsetX[n], portraitY + partOffsetY[n], 0);
            ++sparkFrame;
            if (sparkFrame > 2)
            {
                sparkFrame = 0;
            }
        }
    }

    /**
     * In menus it draws the selected machine centred, with arrows when machineItem is selected. In
     * the game it draws the body pose at the third chain point with the machine image in front, or
     * behind for slot 2. A machine's frame is n3 = frameTick + selectedSlot * 3, so slot 1 uses
     * images 3 to 5.
     */
    private void drawCharacter(final Graphics graphics)
    {
        final int n = yPositions[2];
        final int n2 = xPositions[2];
        final int n3 = frameTick + selectedSlot * 3;
        if (screenMode == 0)
        {
            ++frameTick;
            if (frameTick > 2)
            {
                frameTick = 0;
            }
            centerX = (132 - machineImages[0][selectedSlot * 3].getWidth()) / 2;
            graphics.drawImage(machineImages[0][n3], centerX, buttonBaseY, 0);
            final int n4 = buttonBaseY + machineImages[0][0].getHeight() / 2 - arrowImages[2].getHeight() / 2;
            if (currentScreen.getSelected() == machineItem)
            {
                graphics.drawImage(arrowImages[2], 10, n4, 20);
                graphics.drawImage(arrowImages[3], 132 - 10 - arrowImages[3].getWidth(), n4, 20);
            }
            return;
        }
        if (selectedSlot == 2)
        {
            graphics.drawImage(machineImages[0][n3], n2 + spriteOffsetX[n3], n + spriteOffsetY[n3], 0);
        }
        // Outside states 3, 8 and 9 the pose does not step. State 2 picks pose 0 or 1 from the
        // sign of tiltAngle, with no overlay; the remaining states keep poseIndex and add overlay
        // 3 or 4 for poses 0 and 2.
        if (gameState != 3 && gameState != 8 && gameState != 9)
        {
            if (gameState == 2)
            {
                ++frameTick;
                if (frameTick > 2)
                {
                    frameTick = 0;
                }
                if (tiltAngle < 0)
                {
                    poseIndex = 1;
                } else
                {
                    poseIndex = 0;
                }
                graphics.drawImage(spriteImages[poseFrames[poseIndex]], n2, n, 0);
            } else
            {
                graphics.drawImage(spriteImages[poseFrames[poseIndex]], n2, n, 0);
                switch (poseIndex)
                {
                    case 0:
                        graphics.drawImage(spriteImages[3], n2 + partOffsetX[3], n + partOffsetY[3], 0);
                        break;
                    case 2:
                        graphics.drawImage(spriteImages[4], n2 + partOffsetX[4], n + partOffsetY[4], 0);
                        break;
                    default:
                        break;
                }
            }
        } else
        {
            // States 3, 8 and 9 advance poseIndex every frame through 0 to 3, which poseFrames
            // turns into images 0, 1, 2, 1.
            ++frameTick;
            if (frameTick > 2)
            {
                frameTick = 0;
            }
            ++poseIndex;
            if (poseIndex > 3)
            {
                poseIndex = 0;
            }
            graphics.drawImage(spriteImages[poseFrames[poseIndex]], n2, n, 0);
            switch (poseIndex)
            {
                case 0:
                    graphics.drawImage(spriteImages[3], n2 + partOffsetX[3], n + partOffsetY[3], 0);
                    break;
                case 2:
                    graphics.drawImage(spriteImages[4], n2 + partOffsetX[4], n + partOffsetY[4], 0);
                    break;
                default:
                    break;
            }
        }
        if (selectedSlot != 2)
        {
            graphics.drawImage(machineImages[0][n3], n2 + spriteOffsetX[n3], n + spriteOffsetY[n3], 0);
        }
    }

    /**
     * Runs the flying object's cycle around the third chain point. Once it falls 66 pixels behind
     * that point it moves 276 ahead at a new random height. It is caught when close, and after the
     * catch animation it reappears 264 ahead and 25 is taken from boost.
     */
    private void drawSeagulls(final Graphics graphics)
    {
        if (flyingObject.x < xPositions[2] - 66)
        {
            flyingObject.x += 276;
            flyingObject.y = randomInt(100);
        }
        final int n = flyingObject.x + seagullImages[0].getWidth() / 2 - (xPositions[2] + spriteImages[0].getWidth() / 2);
        final int n2 = flyingObject.y + seagullImages[0].getHeight() / 2 - (yPositions[2] + spriteImages[0].getHeight() / 2);
        // Squared distance between the two sprite centres avoids a square root; 750 corresponds to
        // a radius of about 27 pixels.
        if ((n * n + n2 * n2) < 750 && !flyingObject.caught)
        {
            flyingObject.caught = true;
        }
        if (!flyingObject.caught)
        {
            graphics.drawImage(seagullImages[seagullFrame], flyingObject.x + seagullOffsetX[seagullFrame], flyingObject.y + seagullOffsetY[seagullFrame], 0);
            ++seagullFrame;
            if (seagullFrame > 2)
            {
                seagullFrame = 0;
            }
        } else
        {
            graphics.drawImage(seagullImages[seagullFrame], flyingObject.x + seagullOffsetX[seagullFrame], flyingObject.y + seagullOffsetY[seagullFrame], 0);
            ++seagullFrame;
            // The catch animation carries the frame counter on up to 5, so frames 3 to 5 play
            // after whichever flying frame was showing; only then is the object moved on and boost
            // reduced.
            if (seagullFrame > 5)
            {
                seagullFrame = 0;
                flyingObject.caught = false;
                flyingObject.x += 264;
                flyingObject.y = randomInt(100);
                boost -= 25;
            }
        }
    }

    /**
     * Loads the in-game artwork in groups, calling repaint and serviceRepaints between groups so
     * the loading screen keeps animating. machineImages[0] must already be allocated, as
     * initialize does. On the first failure the rest is skipped, and the printed i is the index
     * within the group being loaded, since all the loops share it.
     */
    private void loadGameImages()
    {
        int i = 0;
        System.out.println("load all gfx");
        try
        {
            final String[] rampFiles = {"/rampa/kol.png", "/rampa/kol1.png", "/rampa/kol2.png", "/rampa/kol3.png",
                    "/rampa/plus.png"};
            final String[] seagullFiles = {"/mewa.png", "/mewa1.png", "/mewa2.png", "/piora.png", "/piora1.png", "/piora2.png",
                    "/piora3.png"};
            final String[] splashFiles = {"/fala.png", "/fala1.png", "/fala2.png", "/hlap.png", "/hlap1.png", "/hlap2.png",
                    "/hlap3.png", "/hlap4.png", "/hlap5.png", "/hlap6.png"};
            final String[] cityFiles = {"/city/bud.png", "/city/bud1.png", "/city/bud3.png"};
            final String[] skyFiles = {"/city/niebo.png", "/city/woda.png", "/city/lodka.png", "/city/lodka2.png"};
            final String[] buoyFiles = {"/bojka.png", "/bojka1.png", "/bojka2.png"};
            buoyImages = new Image[3];
            for (i = 0; i < 3; ++i)
            {
                buoyImages[i] = Image.createImage(buoyFiles[i]);
            }
            repaint();
            serviceRepaints();
            System.out.println("ladowanie 1");
            Image.createImage("/menu/ramka.png");
            bottleImage = Image.createImage("/butla.png");
            balloonImage = Image.createImage("/balonik.png");
            ropeImage = Image.createImage("/rampa/lina.png");
            System.out.println("ladowanie 2");
            repaint();
            serviceRepaints();
            skyImages = new Image[4];
            for (i = 0; i < 4; ++i)
            {
                skyImages[i] = Image.createImage(skyFiles[i]);
            }
            System.out.println("ladowanie 2-2");
            cityImages = new Image[3];
            for (i = 0; i < 3; ++i)
            {
                cityImages[i] = Image.createImage(cityFiles[i]);
            }
            System.out.println("ladowanie 3");
            repaint();
            serviceRepaints();
            splashImages = new Image[10];
            for (i = 0; i < 10; ++i)
            {
                splashImages[i] = Image.createImage(splashFiles[i]);
            }
            repaint();
            serviceRepaints();
            System.out.println("ladowanie 4");
            seagullImages = new Image[7];
            for (i = 0; i < 7; ++i)
            {
                seagullImages[i] = Image.createImage(seagullFiles[i]);
            }
            rampImages = new Image[5];
            for (i = 0; i < 5; ++i)
            {
                rampImages[i] = Image.createImage(rampFiles[i]);
            }
            final String[] machineFiles = {"/m1.png", "/m2.png", "/m3.png", "/l1.png", "/l2.png", "/l3.png", "/s1.png", "/s2.png",
                    "/s3.png"};
            for (i = 0; i < 9; ++i)
            {
                machineImages[0][i] = Image.createImage(machineFiles[i]);
            }
            System.out.println("zaladowano cala grafe");
        } catch (Exception ex)
        {
            System.out.println("blad w ladowaniu grafiki " + i);
        }
    }

    /**
     * Each boat is drawn only while within 132 pixels of scrollX. Once outside, it jumps forward
     * by 264 or 270 to reappear on a later frame, so the two boats slowly drift apart.
     */
    private void drawBoats(final Graphics graphics, final int scrollX)
    {
        if (boatX1 > scrollX - 132 && boatX1 < scrollX + 132)
        {
            graphics.drawImage(skyImages[2], boatX1, boatRowY, 0);
        } else
        {
            boatX1 += 264;
        }
        if (boatX2 > scrollX - 132 && boatX2 < scrollX + 132)
        {
            graphics.drawImage(skyImages[3], boatX2, boatRowY + 5, 0);
            return;
        }
        boatX2 += 270;
    }

    /**
     * n1 is distance >> 11, the slow scroll of this layer. Sky and water tiles start two tile
     * widths before the aligned position so the left edge stays covered; the city strip repeats
     * the same way, and each single building jumps 264 ahead when out of view.
     */
    private void drawSky(final Graphics graphics)
    {
        final int n1 = distance >> 9 >> 2;
        final int width = skyImages[0].getWidth();
        final int n3 = cityImages[2].getWidth();
        final int n4 = 132 / width + 4;
        int n5 = n1 / width * width - width;
        cityTileCount = 132 / n3 + 3;
        cityBaseX = n1 / n3 * n3;
        int n6 = cityBaseX - n3;
        for (int i = 0; i < n4; ++i)
        {
            graphics.drawImage(skyImages[0], n5 - width, waveRowY, 0);
            graphics.drawImage(skyImages[1], n5 - width, waveRowY + skyImages[0].getHeight(), 0);
            n5 += width;
        }
        for (int j = 0; j < cityTileCount; ++j)
        {
            graphics.drawImage(cityImages[2], n6, cityRowY, 0);
            n6 += n3;
        }
        if (buildingX1 > n1 - 132 && buildingX1 < n1 + 132)
        {
            graphics.drawImage(cityImages[1], buildingX1, buildingRowY, 0);
        } else
        {
            buildingX1 += 264;
        }
        if (buildingX2 > n1 - 132 && buildingX2 < n1 + 132)
        {
            graphics.drawImage(cityImages[0], buildingX2, towerRowY, 0);
        } else
        {
            buildingX2 += 264;
        }
    }

    /**
     * Draws two handles that move toward each other as phase grows, each hung by a line from the
     * top centre; phase >> 3 divides by 8, so a phase of 128 moves each handle 16 pixels.
     */
    private void drawRope(final Graphics graphics, final int phase, final int y)
    {
        final int width = ropeImage.getWidth();
        final int anchorX = 132 / 2 - width / 2;
        graphics.setColor(0);
        graphics.drawLine(anchorX, 0, 50 + (phase >> 3) + width / 2, y + width / 2);
        graphics.drawImage(ropeImage, 50 + (phase >> 3), y, 0);
        graphics.drawLine(anchorX, 0, 50 + width + 16 - (phase >> 3) + width / 2, y + width / 2);
        graphics.drawImage(ropeImage, 50 + width + 16 - (phase >> 3), y, 0);
    }

    /**
     * Lays 18 repeats of the top piece and the two lower pieces along the water line and closes
     * with the end piece. It then places 4 markers, 8 widths of piece 1 apart.
     */
    private void drawRamp(final Graphics graphics)
    {
        int n = 0;
        final int height = rampImages[3].getHeight();
        final int width = rampImages[0].getWidth();
        final int width2 = rampImages[1].getWidth();
        for (int i = 0; i < 18; ++i)
        {
            graphics.drawImage(rampImages[3], n, waterLineY - height, 0);
            graphics.drawImage(rampImages[0], n, waterLineY, 0);
            final int n2 = n + width;
            graphics.drawImage(rampImages[1], n2, waterLineY, 0);
            n = n2 + width2;
        }
        graphics.drawImage(rampImages[2], n, waterLineY - height, 0);
        int n3 = 0;
        for (int j = 0; j < 4; ++j)
        {
            graphics.drawImage(rampImages[4], n3, waterLineY + 8, 0);
            n3 += 8 * width2;
        }
    }

    /**
     * Draws the game frame in parallax layers: the sky moves at about a quarter of the scroll, the
     * boats at about half, and the ramp, buoy, player, items and flying object at the full scroll.
     * It then returns to screen coordinates for the HUD, the end-of-round messages, the hints and
     * the intro page. Any exception ends the frame early.
     */
    private void drawGame(final Graphics graphics)
    {
        try
        {
            graphics.setColor(3659226);
            graphics.fillRect(0, 0, 132, 176);
            // The camera leads more at higher speed: each 4096 of speed above 1024 adds 50. This
            // applies only while scrollSpeed is positive and the state is not 6.
            cameraSpeedOffset = ((scrollSpeed > 0 && gameState != 6) ? ((speed - 1024) * 50 / 4096) : 0);
            cameraTarget = cameraSpeedOffset + cameraBias - 128;
            final int n = distance >> 9;
            // Eases cameraY toward the target by 2 per frame, plus 4 more when it is over 15 away,
            // and another 4 downward when it is over 50 above. From cameraY -150 with target -128
            // it moves +4, then +2, to -144.
            if (cameraTarget - 15 > cameraY)
            {
                cameraY += 4;
            }
            if (cameraTarget > cameraY)
            {
                cameraY += 2;
            }
            if (cameraTarget < cameraY)
            {
                cameraY -= 2;
            }
            if (cameraTarget + 15 < cameraY)
            {
                cameraY -= 4;
            }
            if (cameraTarget + 50 < cameraY)
            {
                cameraY -= 4;
            }
            // n2 is the horizontal scroll: the head distance in pixels plus the camera term.
            final int n2 = n + (cameraY + 64);
            int n3;
            // n3 is the vertical scene shift: 88 minus the head y while that y is under 109,
            // otherwise a fixed -21. Positive values also paint extra sky above the scene and
            // extra fill from y 116.
            if (yPositions[0] < 109)
            {
                n3 = -yPositions[0] + 88;
            } else
            {
                n3 = -21;
            }
            graphics.translate(0, n3 >> 1);
            graphics.setColor(4977394);
            graphics.fillRect(0, 0, 132, 64);
            if (n3 > 0)
            {
                graphics.fillRect(0, -n3, 132, n3);
            }
            if (n3 > 0)
            {
                graphics.setColor(13104835);
                graphics.fillRect(0, 116, 132, n3);
            }
            for (int i = 0; i < cloudX.length; ++i)
            {
                cloudScreenX[i] = cloudX[i] >> 8;
                cloudScreenX[i] >>= 8;
            }
            // The translations from here pair up so that the sky is drawn at -(n2 >> 2), the boats
            // at about -n2 / 2, and the ramp and everything after it at about -n2.
            graphics.translate(-(n2 >> 2), 0);
            graphics.translate(0, n3 >> 3);
            drawSky(graphics);
            graphics.translate(0, -(n3 >> 3));
            graphics.translate(0, n3 >> 1);
            graphics.translate(-(n2 >> 2), 0);
            graphics.translate(-(n2 >> 1), 0);
            graphics.translate(n2 >> 1, 0);
            drawBoats(graphics, n2 >> 1);
            graphics.translate(-(n2 >> 1), 0);
            if (n2 > 260)
            {
                graphics.setColor(4042724);
            }
            graphics.translate(0, (n3 >> 3) - 4);
            drawRamp(graphics);
            if (recoilTimer < 0)
            {
                ++recoilTimer;
            }
            graphics.translate(0, -(n3 >> 3) + 4);
            graphics.translate(n2 >> 2, 0);
            graphics.translate(n2 >> 2, 0);
            graphics.translate(n2 >> 1, 0);
            graphics.translate(-n2, 0);
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the buoy stands on y 167,
            // centred on recordBuoyX.
            graphics.drawImage(buoyImages[0], recordBuoyX, 167, 33);
            // Clips the player at y 172 in screen terms, where the water starts.
            graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 132, 172 + graphics.getTranslateY());
            // States 3, 5 and 1 shake the player down by 2 pixels on alternate frames.
            if (gameState == 3 || gameState == 5 || gameState == 1)
            {
                graphics.translate(0, frameCounter % 2 << 1);
            }
            if (gameState != 7)
            {
                drawCharacter(graphics);
            }
            if (gameState == 3 || gameState == 5 || gameState == 1)
            {
                graphics.translate(0, -(frameCounter % 2) << 1);
            }
            graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 132, 176);
            // State 7 draws the final splash: alternating partImages frames at the head x, a
            // splash from splashImages 0 to 2 while phaseTimer is under 5, and the sinking sprite
            // bobbing as wiggleOffset runs 0 to 5 and back.
            if (gameState == 7)
            {
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 132, 172 + graphics.getTranslateY());
                final int n4 = xPositions[0];
                final int n5 = 172 + (phaseTimer << 1) + wiggleOffset;
                // flapFrame counts 0 to 5, and / 3 selects image 0 or 1, so each image shows for
                // three frames.
                graphics.drawImage(partImages[flapFrame / 3], n4 + handOffsetX[flapFrame / 3], 172 + handOffsetY[flapFrame / 3], 33);
                ++flapFrame;
                if (flapFrame == 6)
                {
                    flapFrame = 0;
                }
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 132, 172 + graphics.getTranslateY() + 20);
                if (phaseTimer < 5)
                {
                    graphics.drawImage(splashImages[0 + buoyFrame / 3], n4 + flapOffsetX[buoyFrame / 3] + buoyOffsetX, 172 + flapOffsetY[buoyFrame / 3] + buoyOffsetY, 33);
                }
                ++buoyFrame;
                if (buoyFrame == 9)
                {
                    buoyFrame = 0;
                }
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 132, 172 + graphics.getTranslateY());
                // wiggleOffset / 3 picks sprite 5 or 6, and wiggleOffset itself adds 0 to 5 pixels
                // of bob to the y.
                graphics.drawImage(spriteImages[5 + wiggleOffset / 3], n4 + partOffsetX[5 + wiggleOffset / 3], n5 + partOffsetY[5 + wiggleOffset / 3], 33);
                wiggleOffset += wiggleDir;
                if (wiggleOffset == 5)
                {
                    wiggleDir = -1;
                } else if (wiggleOffset == 0)
                {
                    wiggleDir = 1;
                }
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 132, 176);
            }
            graphics.setColor(16711680);
            // Bottles stay put; a balloon left after a pickup rises 5 pixels every drawn frame.
            for (int j = 0; j < 9; ++j)
            {
                if (itemState[j] == 2 && gameState != 7)
                {
                    graphics.drawImage(bottleImage, itemX[j], itemY[j], 3);
                }
                if (itemState[j] == 1 && gameState != 7)
                {
                    graphics.drawImage(balloonImage, itemX[j], itemY[j], 3);
                    itemY[j] -= 5;
                }
            }
            if (gameState != 7)
            {
                drawSeagulls(graphics);
            }
            // The splash started by updateGame plays images 3 to 9 once, one per frame, then
            // switches itself off.
            if (showSplash)
            {
                final int n6 = xPositions[0] + hazardOffsetX[3 + splashFrame] - 40;
                final int n7 = 102 + hazardOffsetY[3 + splashFrame];
                graphics.drawImage(splashImages[3 + splashFrame], n6, n7, 0);
                ++splashFrame;
                if (splashFrame > 6)
                {
                    showSplash = false;
                    splashFrame = 0;
                }
            }
            for (int k = 0; k < 20; ++k)
            {
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), 132, 176);
            }
            graphics.translate(n2, -n3);
            // Back to screen coordinates for the HUD.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, 132, 176);
            graphics.setColor(16777215);
            BitmapFont.drawText(29, 0, 3, 11, graphics);
            // Signed whole steps and hundredths of the distance past 205824. Java division
            // truncates toward zero, so 198324 gives -1 and -50, shown as -1.50 once the
            // hundredths are made positive.
            final int n8 = (distance - 205824) / 5000;
            int n10;
            if ((n10 = (distance - 205824) % 5000 * 100 / 5000) < 0)
            {
                n10 = -n10;
            }
            if (gameState == 3)
            {
                drawRope(graphics, ropePhase, 30);
            }
            graphics.setColor(13610367);
            // Non-negative whole parts get a leading space where a minus sign would go, and
            // hundredths are padded to two digits.
            final String distanceText = (n8 < 0 ? "" + n8 : " " + n8) + "." + (n10 < 10 ? "0" + n10 : "" + n10);
            // Bar width scales scrollSpeed by 58 / 256: a scrollSpeed of 256 fills 58 pixels of
            // the 59-pixel frame, and 128 gives 29.
            int n11 = scrollSpeed * 58 >> 8;
            if (!introPlaying)
            {
                graphics.setColor(0);
                graphics.drawString(distanceText, 77, 1, 0);
                graphics.setColor(16777215);
                graphics.drawString(distanceText, 76, 0, 0);
                graphics.setColor(13610367);
                if (n11 < 0)
                {
                    n11 = 0;
                }
                graphics.fillRect(2, 6, n11, 6);
                graphics.setColor(75, 35, 35);
                graphics.drawRect(1, 5, 59, 7);
            }
            // The end-of-round view appears once state 7 has counted phaseTimer down, or in state
            // 10. A score above the table's best shows message 69 and one tab; otherwise message
            // 55 shows with both tabs, matching the keys handleGameKey accepts there.
            if (gameState == 7 && phaseTimer == 0 || gameState == 10)
            {
                if (gameState != 10)
                {
                    BitmapFont.drawString(distanceText, 132 - BitmapFont.stringWidth(distanceText, 1, 1) - BitmapFont.textWidth(32, 0) >> 1, 88 - BitmapFont.lineHeights[1] - 5, 0, 1, graphics);
                }
                if (distanceToScore(distance) > highScores[0])
                {
                    BitmapFont.drawText(69, 0, 132 - BitmapFont.textWidth(69, 0) >> 1, 88, graphics);
                    final int n13 = BitmapFont.lineHeights[1] + 2;
                    graphics.setClip(0, 161, 40, 15);
                    graphics.drawImage(paperImages[3], 0, 161, 20);
                    for (int l = 0; l < 15 / paperImages[2].getHeight(); ++l)
                    {
                        graphics.drawImage(paperImages[2], 0, 161 + paperImages[3].getHeight() + paperImages[2].getHeight() * l, 20);
                    }
                    graphics.setClip(0, 0, 132, 176);
                    graphics.drawImage(paperImages[4], 40, 161, 20);
                    BitmapFont.drawText(89, 0, (40 - BitmapFont.textWidth(89, 0) + 2) / 2, 176 - n13, graphics);
                } else
                {
                    if (gameState == 10)
                    {
                        BitmapFont.drawText(55, 0, 132 - BitmapFont.textWidth(55, 0) >> 1, 88, graphics);
                    } else
                    {
                        BitmapFont.drawText(55, 0, 132 - BitmapFont.textWidth(55, 0) >> 1, 88, graphics);
                    }
                    final int n15 = BitmapFont.lineHeights[1] + 2;
                    graphics.setClip(0, 161, 40, 15);
                    graphics.drawImage(paperImages[3], 0, 161, 20);
                    for (int n16 = 0; n16 < 15 / paperImages[2].getHeight(); ++n16)
                    {
                        graphics.drawImage(paperImages[2], 0, 161 + paperImages[3].getHeight() + paperImages[2].getHeight() * n16, 20);
                    }
                    graphics.setClip(0, 0, 132, 176);
                    graphics.drawImage(paperImages[4], 40, 161, 20);
                    BitmapFont.drawText(56, 0, (40 - BitmapFont.textWidth(56, 0) + 2) / 2, 176 - n15, graphics);
                    graphics.drawImage(paperImages[3], 92, 161, 20);
                    for (int n17 = 0; n17 < 15 / paperImages[2].getHeight(); ++n17)
                    {
                        graphics.drawImage(paperImages[2], 92, 161 + paperImages[3].getHeight() + paperImages[2].getHeight() * n17, 20);
                    }
                    graphics.drawImage(paperImages[6], 92 - paperImages[6].getWidth(), 161, 20);
                    BitmapFont.drawText(57, 0, 112 - BitmapFont.textWidth(57, 0) / 2 - 1, 176 - n15, graphics);
                }
            } else if (gameState == 3)
            {
                // While bonusTimer runs, the colour loses 8 of red and green per unit of
                // bonusAlpha, and bonusAlpha grows by 2 per tick.
                if (bonusTimer > 0)
                {
                    graphics.setColor(255 - (bonusAlpha << 3), 255 - (bonusAlpha << 3), 255);
                }
                // Prompt 30 blinks on alternate frames while phaseTimer is above 5, and hint 31
                // blinks once showHint is set.
                if (phaseTimer > 5 && frameCounter % 2 == 0)
                {
                    BitmapFont.drawText(30, 0, 132 - BitmapFont.textWidth(30, 0) >> 1, 32, graphics);
                }
                if (showHint && frameCounter % 2 == 0)
                {
                    BitmapFont.drawText(31, 0, 132 - BitmapFont.textWidth(31, 0) >> 1, 32, graphics);
                }
            } else if (gameState != 1 && gameState != 8)
            {
                // In state 0, prompt 33 shows while phaseTimer is above 25 and prompt 34 shows
                // between 16 and 20. The timer only counts down once the intro page is closed.
                if (gameState == 0)
                {
                    if (phaseTimer > 25 && !introPlaying)
                    {
                        BitmapFont.drawText(33, 0, 132 - BitmapFont.textWidth(33, 0) >> 1, 32, graphics);
                    } else if (phaseTimer <= 20 && phaseTimer > 15)
                    {
                        BitmapFont.drawText(34, 0, 132 - BitmapFont.textWidth(34, 0) >> 1, 32, graphics);
                    }
                }
            } else
            {
                graphics.translate(0, n3);
                graphics.setColor(16777215);
                graphics.setColor(16711680);
                graphics.translate(0, -n3);
                if (showHint && frameCounter % 2 == 0)
                {
                    BitmapFont.drawText(31, 0, 132 - BitmapFont.textWidth(31, 0) >> 1, 32, graphics);
                }
            }
            // The intro page covers the scene. All lines but the last start at x 8, the last is
            // centred, and the block is centred vertically from its line count.
            if (introPlaying && gameState == 0)
            {
                int n18 = 0;
                drawPaperBackground(graphics, true);
                final int n20 = (176 - (BitmapFont.lineHeights[1] - 3) * (BitmapFont.textLines[introIndex].length + 2) >> 1) + 10;
                for (; n18 < BitmapFont.textLines[introIndex].length - 1; ++n18)
                {
                    BitmapFont.drawText(introIndex, n18, 8, n20 + (BitmapFont.lineHeights[1] - 3) * n18, graphics);
                }
                BitmapFont.drawText(introIndex, n18, 132 - BitmapFont.textWidth(introIndex, n18) >> 1, n20 + (BitmapFont.lineHeights[1] - 2) * n18, graphics);
            }
        } catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Runs on the UI thread. It records held up and down keys for scrolling and steering and
     * leaves the code in pendingKey for the loop thread. On the phone screen, the confirm keys
     * switch to sendingScreen at once instead. Input is ignored while a transition runs or the
     * sending screen is up.
     */
    public final void keyPressed(int keyCode)
    {
        if (currentScreen == mainMenu)
        {
            switch (keyCode)
            {
                // On the main menu, -4 jumps the selection to index 5, the exit item in the order
                // initialize adds the items.
                case -4:
                    mainMenu.selectedIndex = 5;
                    break;
                default:
                    break;
            }
        }
        // The sending screen is painted once with both tabs hidden before tab 17 is set for later
        // frames; returning here keeps the key out of pendingKey.
        if (currentScreen == phoneNumberScreen && (keyCode == -1 || keyCode == -26))
        {
            currentScreen = sendingScreen;
            rightPanelTextId = -1;
            leftPanelTextId = -1;
            repaint();
            serviceRepaints();
            rightPanelTextId = -1;
            leftPanelTextId = 17;
            return;
        }
        if (currentScreen != sendingScreen && transitionState == 0)
        {
            // Outside the phone screen, keys 50 and -59 count as up and 53, -60 and 56 as down. On
            // the phone screen only -59 and -60 do, so the digits stay free for typing.
            if (currentScreen != phoneNumberScreen)
            {
                if (keyCode == 50 || keyCode == -59)
                {
                    upHeld = true;
                    upHeldTicks = 0;
                } else if (keyCode == 53 || keyCode == -60 || keyCode == 56)
                {
                    downHeld = true;
                    downHeldTicks = 0;
                }
            } else if (keyCode == -59)
            {
                upHeld = true;
            } else if (keyCode == -60)
            {
                downHeld = true;
            }
            // The lock pairs with the take-and-clear in the loop thread, so a press is not lost
            // between its read and its reset.
            synchronized (this)
            {
                pendingKey = keyCode;
            }
        }
    }

    /**
     * Uses the same key grouping as keyPressed to clear the held flags. Like keyPressed it does
     * nothing during a transition or on the sending screen; a release there leaves the flag set
     * until the next beginSlide method clears it.
     */
    public final void keyReleased(final int keyCode)
    {
        if (currentScreen != sendingScreen && transitionState == 0)
        {
            if (currentScreen != phoneNumberScreen)
            {
                if (keyCode == 50 || keyCode == -59)
                {
                    upHeld = false;
                    upHeldTicks = 0;
                } else if (keyCode == 53 || keyCode == -60 || keyCode == 56)
                {
                    downHeld = false;
                    downHeldTicks = 0;
                }
            } else if (keyCode == -59)
            {
                upHeld = false;
            } else if (keyCode == -60)
            {
                downHeld = false;
            }
        }
    }

    /**
     * Starts the game thread. It calls initialize once, then loops until running is cleared: take
     * a pending key, update unless paused, repaint and wait for the paint. When the loop ends it
     * calls destroyApp. Frames target 100 ms, so 40 ms of work leaves a 60 ms sleep, and 80 ms or
     * more still sleeps 30 ms.
     */
    public final void startLoopThread()
    {
        loopThread = new Thread()
        {
            public final void run()
            {
                System.out.println("odpalam load all");
                initialize();
                while (running)
                {
                    final long frameStart = System.currentTimeMillis();
                    // The read outside the lock is only a quick check; the value taken under the
                    // lock is the one used.
                    if (pendingKey != 0)
                    {
                        final int key;
                        synchronized (GameCanvas.this)
                        {
                            key = pendingKey;
                            pendingKey = 0;
                        }
                        processKey(key);
                    }
                    // When the canvas is hidden, the sound stops once and paused is set;
                    // processKey resumes on the next key.
                    if (GameCanvas.this.isShown())
                    {
                        if (!paused)
                        {
                            GameCanvas.this.tick();
                        }
                    } else if (!paused)
                    {
                        GameMidlet.stopSound();
                        paused = true;
                    }
                    // serviceRepaints waits for paint to finish, so drawing never overlaps the
                    // next tick of this thread.
                    repaint();
                    serviceRepaints();
                    final long sleepTime = 100L - (System.currentTimeMillis() - frameStart);
                    if (sleepTime > 30L)
                    {
                        try
                        {
                            Thread.sleep(sleepTime);
                        } catch (Exception ex)
                        {
                        }
                    } else
                    {
                        try
                        {
                            Thread.sleep(30L);
                        } catch (Exception ex2)
                        {
                        }
                    }
                }
                midlet.destroyApp(true);
            }
        };
        loopThread.start();
    }

    /**
     * Sends one update to the menus (screenMode 0 or 3) or to the game, and prints any exception
     * so the loop keeps running.
     */
    public final void tick()
    {
        try
        {
            if (screenMode == 0 || screenMode == 3)
            {
                updateMenu();
            } else
            {
                updateGame();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Advances one menu tick: transitions, the result reveal, held-key scrolling and multi-tap
     * timing. It also parks the chain in its flat menu pose.
     */
    private void updateMenu()
    {
        transitionStep = 11;
        // Slide-in styles 1 and 3 bring panelY down from 88 and finish by setting slideX to 0,
        // showing the UI and returning to state 0.
        if (transitionState == 1)
        {
            panelY = 88 - 88 * transitionStep / 10;
            if (panelY < 0)
            {
                panelY = 0;
            }
            if (transitionStep < 8)
            {
                slideY = 0;
                ++transitionStep;
            }
            if (transitionStep == 9)
            {
                slideX = 66;
            }
            if (transitionStep == 10)
            {
                slideX = -8;
            }
            if (transitionStep == 11)
            {
                slideX = 0;
                uiVisible = true;
                transitionState = 0;
            }
            ++transitionStep;
        } else if (transitionState == 2)
        {
            // At the end of slide-out style 2, a null nextScreen switches to the credits view; any
            // other screen becomes current and slides in reversed.
            transitionStep = 19;
            uiVisible = false;
            slideY -= 22;
            if (slideY < 0)
            {
                slideY = 0;
            }
            if (transitionStep > 3 && slideX < 132)
            {
                slideX += 66;
            }
            if (transitionStep > 4 && (panelY < 88 || nextScreen == null))
            {
                panelY += 22;
            }
            if (transitionStep > 8)
            {
                if (nextScreen == null)
                {
                    screenMode = 3;
                    transitionState = 0;
                } else
                {
                    currentScreen = nextScreen;
                    nextScreen = null;
                    beginSlideInReverse();
                }
            }
            ++transitionStep;
        } else if (transitionState == 3)
        {
            panelY = 88 - 88 * transitionStep / 10;
            if (panelY < 0)
            {
                panelY = 0;
            }
            if (transitionStep < 8)
            {
                slideY = 0;
                ++transitionStep;
            }
            if (transitionStep == 9)
            {
                slideX = -66;
            }
            if (transitionStep == 10)
            {
                slideX = 8;
            }
            if (transitionStep == 11)
            {
                slideX = 0;
                uiVisible = true;
                transitionState = 0;
            }
            ++transitionStep;
        } else if (transitionState == 4)
        {
            uiVisible = false;
            slideY -= 22;
            if (slideY < 0)
            {
                slideY = 0;
            }
            if (transitionStep > 3 && slideX < 132)
            {
                slideX -= 66;
            }
            if (transitionStep > 4 && (panelY < 88 || nextScreen == null))
            {
                panelY += 22;
            }
            // At the end of style 4, a playMenu target starts a game: load the game images under
            // the loading screen, place the best-score buoy, reset the round and start game sound
            // 1. A mainMenu target slides in forwards, and any other target slides in reversed.
            if (transitionStep > 8)
            {
                if (nextScreen == playMenu)
                {
                    nextScreen = null;
                    loading = true;
                    currentScreen = mainMenu;
                    currentScreen.startDelay = 5;
                    screenMode = 1;
                    loadAndRepaint();
                    // Same buoy formula as recordScore: (score * 50 + 205824) >> 8, plus 63,
                    // halved. With a best of 0 it gives (804 + 63) >> 1 = 433.
                    recordBuoyX = (highScores[0] * 5000 / 100 + 205824 >> 8) + 20 + 18 + 25 >> 1;
                    transitionState = 0;
                    resetGame();
                    loading = false;
                    System.out.println("sound 1");
                    GameMidlet.playSound(1);
                    System.out.println("sound 1 ok");
                    return;
                }
                if (nextScreen == mainMenu)
                {
                    currentScreen = nextScreen;
                    nextScreen = null;
                    beginSlideIn();
                } else
                {
                    currentScreen = nextScreen;
                    nextScreen = null;
                    beginSlideInReverse();
                }
            }
            ++transitionStep;
        }
        if (transitionState == 0 && slideY < 176)
        {
            slideY += 11;
        }
        ++frameCounter;
        // The result values appear one at a time at frameCounter 10, 20 and 30. handleGameKey sets
        // frameCounter to -10 when it builds the result menu, so they show after 20, 30 and 40
        // ticks.
        if (currentScreen == resultMenu)
        {
            if (frameCounter == 10)
            {
                ((ListMenu) currentScreen).values[1] = "" + caughtCount;
            }
            if (frameCounter == 20)
            {
                ((ListMenu) currentScreen).values[2] = "" + starRating;
            }
            if (frameCounter == 30)
            {
                ((ListMenu) currentScreen).values[3] = "" + comboCount;
            }
        }
        // Held keys scroll list screens by one step per tick.
        if (currentScreen instanceof ListMenu)
        {
            if (downHeld)
            {
                ((ListMenu) currentScreen).scrollDown();
            } else if (upHeld)
            {
                ((ListMenu) currentScreen).scrollUp();
            }
        }
        // Holds the chain flat at y 108 with its head at x 106; the slope tables turn each zero
        // vertical gap into the horizontal spacing between points.
        tiltAngle = -10;
        yPositions[3] = 108;
        yPositions[2] = 108;
        yPositions[1] = 108;
        yPositions[0] = 108;
        xPositions[0] = 106;
        xPositions[1] = xPositions[0] + slopeOffsets20[yPositions[1] - yPositions[0] + 20];
        xPositions[2] = xPositions[1] + slopeOffsets18[yPositions[2] - yPositions[1] + 18];
        xPositions[3] = xPositions[2] + slopeOffsets25[yPositions[3] - yPositions[2] + 25];
        // Only name entry needs the per-tick countdown that commits pending letters.
        if (menuMode == 1)
        {
            advanceMultiTap();
        }
    }

    /**
     * Restores every per-round value: chain, world and speed values, camera, items, layers and
     * counters. gameState 0 with phaseTimer 30 starts the countdown. It ends with one tick so the
     * positions are consistent before the first frame is drawn.
     */
    private void resetGame()
    {
        if (flyingObject != null)
        {
            flyingObject.reset();
        }
        buildingX2 = 0;
        boatX1 = 70;
        boatX2 = 150;
        caughtCount = 0;
        starRating = 0;
        comboCount = 0;
        showHint = false;
        phaseTimer = 30;
        scrollSpeed = 0;
        cloudSeed = (randomInt(66) + 132) >> 2;
        cloudX = new int[]{};
        cloudScreenX = new int[]{};
        cloudSpeed = new int[]{-(randomInt(16) + 16), -(randomInt(32) + 32), -(randomInt(64) + 64), -(randomInt(32) + 32), -(randomInt(64) + 64)};
        gameState = 0;
        recoilTimer = 0;
        xPositions = new int[]{112, 92, 74, 49};
        yPositions = new int[]{88, 88, 88, 88};
        worldX = new int[]{112 << 9, 92 << 9, 74 << 9, 49 << 9};
        worldY = new int[]{22528, 22528, 22528, 22528};
        distance = 38912;
        powerLevel = 24;
        speed = 1024;
        tiltVelocity = 0;
        tiltAcceleration = 0;
        bounceTimer = 0;
        ropePhase = 0;
        cameraBias = 0;
        // cameraY starts at its target, so the camera does not ease in from the previous round;
        // cameraSpeedOffset comes out 0 because scrollSpeed was just zeroed.
        cameraSpeedOffset = ((scrollSpeed > 0 && gameState != 6) ? ((speed - 1024) * 50 / 4096) : 0);
        cameraY = cameraSpeedOffset + cameraBias - 128;
        cameraTarget = cameraY;
        cameraSpeedOffset = 0;
        boost = 0;
        layerY = new int[]{114, 115, 112};
        layerX = new int[]{xPositions[0] - 12 - 28 << 8, xPositions[0] - 40 - 28 << 8, xPositions[0] - 69 - 28 << 8};
        layerState = new int[]{0, 0, 0};
        layerSpeed = new int[]{0, 0, 0};
        for (int n = 0; n < 9; ++n)
        {
            // The shifts bind after the additions, so item n sits at (804 + 396 * (n + 2) + 0..15)
            // >> 1: item 0 lands between 798 and 805, with a y between 61 and 130.
            itemX[n] = 804 + 396 * (n + 2) + randomInt(16) >> 1;
            itemY[n] = (10 + randomInt(140) >> 1) + 56;
            itemState[n] = 2;
        }
        for (int n2 = 0; n2 < 5; ++n2)
        {
            hazardTimers[n2] = 0;
        }
        tick();
    }

    /**
     * Advances one game tick: timers, scrollSpeed easing toward boost and item pickups, then the
     * branch for the current gameState, and finally the three layer objects. The head is worldX[0]
     * and worldY[0]; the other points are derived from it through the slope tables.
     */
    private void updateGame()
    {
        if (bonusTimer > 0)
        {
            bonusAlpha += 2;
            bonusTimer -= 2;
        }
        if (hitFlashTimer < 20)
        {
            hitFlashTimer += 2;
        }
        // phaseTimer counts down every second tick in state 0 and every tick in other states, and
        // never while the intro page is up.
        if (!introPlaying && phaseTimer > 0 && gameState == 0 && frameCounter % 2 == 0)
        {
            --phaseTimer;
        }
        if (!introPlaying && phaseTimer > 0 && gameState != 0)
        {
            --phaseTimer;
        }
        for (int i = 0; i < 5; ++i)
        {
            if (hazardTimers[i] > 1)
            {
                --hazardTimers[i];
            }
        }
        // scrollSpeed moves toward boost by up to 7 per tick when rising and up to 4 when falling.
        // With boost 100 and scrollSpeed 80 it gains 5, then 2, ending at 87.
        if (boost - 10 > scrollSpeed)
        {
            scrollSpeed += 5;
        }
        if (boost > scrollSpeed)
        {
            scrollSpeed += 2;
        }
        if (boost + 10 < scrollSpeed)
        {
            scrollSpeed -= 3;
        }
        if (boost < scrollSpeed)
        {
            --scrollSpeed;
        }
        ++frameCounter;
        for (int j = 0; j < cloudX.length; ++j)
        {
            cloudX[j] += cloudSpeed[j];
        }
        int n = 0;
        int n2 = 0;
        // An item is touched when its centre is within about 29 pixels of the third point's sprite
        // centre (squared distance under 850). Touching either kind restarts hitFlashTimer; a
        // bottle also adds 25 to boost and turns into a balloon, which gives nothing more.
        for (int k = 0; k < 9; ++k)
        {
            if (bottleImage != null && spriteImages != null)
            {
                final int n3 = itemX[k] + bottleImage.getWidth() / 2 - (xPositions[2] + spriteImages[0].getWidth() / 2);
                final int n4 = itemY[k] + bottleImage.getHeight() / 2 - (yPositions[2] + spriteImages[0].getHeight() / 2);
                if ((n3 * n3 + n4 * n4) < 850 && itemState[k] > 0)
                {
                    hitFlashTimer = 0;
                    if (itemState[k] != 1)
                    {
                        boost += 25;
                    }
                    itemState[k] = 1;
                }
            }
        }
        // State 10 holds the chain flat at y 124, clears the round counters and parks the layers.
        if (gameState == 10)
        {
            yPositions[3] = 124;
            yPositions[2] = 124;
            yPositions[1] = 124;
            yPositions[0] = 124;
            xPositions[0] = worldX[0] >> 9;
            tiltAngle = -10;
            xPositions[1] = xPositions[0] + slopeOffsets20[yPositions[1] - yPositions[0] + 20];
            xPositions[2] = xPositions[1] + slopeOffsets18[yPositions[2] - yPositions[1] + 18];
            xPositions[3] = xPositions[2] + slopeOffsets25[yPositions[3] - yPositions[2] + 25];
            caughtCount = 0;
            starRating = 0;
            comboCount = 0;
            layerSpeed[0] = 0;
            layerState[0] = 4;
            layerSpeed[1] = 0;
            layerState[1] = 4;
            layerSpeed[2] = 0;
            layerState[2] = 4;
        } else if (gameState == 9)
        {
            // State 9 drains boost by 5 and speed by 512 per tick until speed would go negative,
            // then moves to state 10 with speed 0. From 1536 that takes four ticks: 1024, 512, 0,
            // then state 10.
            boost -= 5;
            if (boost < 0)
            {
                boost = 0;
            }
            speed -= 512;
            if (speed < 0)
            {
                gameState = 10;
                speed = 0;
            }
            distance += speed;
            layerSpeed[0] = speed;
            layerSpeed[1] = speed;
            layerSpeed[2] = speed;
            worldX[0] += speed;
            worldY[0] = 28672;
            yPositions[3] = 112;
            yPositions[2] = 112;
            yPositions[1] = 112;
            yPositions[0] = 112;
            xPositions[0] = worldX[0] >> 9;
            tiltAngle = -10;
            xPositions[1] = xPositions[0] + slopeOffsets20[yPositions[1] - yPositions[0] + 20];
            xPositions[2] = xPositions[1] + slopeOffsets18[yPositions[2] - yPositions[1] + 18];
            xPositions[3] = xPositions[2] + slopeOffsets25[yPositions[3] - yPositions[2] + 25];
        } else if (gameState == 8)
        {
            // State 8 waits. With boost used up before 175104 the round goes to state 9; past
            // 195584 the launch happens, adding 1024 to speed and moving to state 2.
            boost -= 5;
            if (boost <= 0 && distance < 175104)
            {
                boost = 0;
                gameState = 9;
            } else if (distance > 195584)
            {
                speed += 1024;
                gameState = 2;
                layerState[0] = 2;
                layerState[1] = 2;
                layerState[2] = 2;
                int layerSpeedValue;
                // layerSpeedValue mixes half the boost with powerTable[powerLevel] * scrollSpeed /
                // 10. A positive table value also sets bounceTimer, which holds vertical
                // acceleration off until it counts back to 0. With powerLevel 16 (value 20),
                // scrollSpeed 128 and boost 128 this gives 64 + 256 = 320 and a bounceTimer of
                // -10.
                if (powerTable[powerLevel] > 0)
                {
                    layerSpeedValue = (boost >> 1) + ((powerTable[powerLevel] * scrollSpeed / 20) << 1);
                    bounceTimer = -powerTable[powerLevel] * scrollSpeed / 128 / 2;
                } else
                {
                    layerSpeedValue = (boost >> 1) + ((powerTable[powerLevel] * scrollSpeed / 20) << 1);
                }
                // Launch velocity from powerLevel: 24 gives 8 * -2048 / 16 = -1024, an upward
                // start, 16 gives 0, and lower levels give a downward value.
                tiltVelocity = (powerLevel - 16) * -2048 / 16;
                // caughtCount is layerSpeedValue * 6 / 256, kept within 0 to 5; 320 gives 7, which
                // is clipped to 5.
                caughtCount = layerSpeedValue * 6 >> 8;
                if (caughtCount > 5)
                {
                    caughtCount = 5;
                }
                if (caughtCount < 0)
                {
                    caughtCount = 0;
                }
            }
            distance += speed;
            layerSpeed[0] = speed;
            layerSpeed[1] = speed;
            layerSpeed[2] = speed;
            worldX[0] += speed;
            worldY[0] = 28672;
            yPositions[3] = 112;
            yPositions[2] = 112;
            yPositions[1] = 112;
            yPositions[0] = 112;
            xPositions[0] = worldX[0] >> 9;
            tiltAngle = -10;
            xPositions[1] = xPositions[0] + slopeOffsets20[yPositions[1] - yPositions[0] + 20];
            xPositions[2] = xPositions[1] + slopeOffsets18[yPositions[2] - yPositions[1] + 18];
            xPositions[3] = xPositions[2] + slopeOffsets25[yPositions[3] - yPositions[2] + 25];
        } else if (gameState == 0)
        {
            // State 0 holds the chain flat at y 112 and x 112 until phaseTimer drops under 10;
            // then state 3 begins and the layers start moving.
            tiltAngle = -10;
            yPositions[3] = 112;
            yPositions[2] = 112;
            yPositions[1] = 112;
            yPositions[0] = 112;
            xPositions[0] = 112;
            xPositions[1] = xPositions[0] + slopeOffsets20[yPositions[1] - yPositions[0] + 20];
            xPositions[2] = xPositions[1] + slopeOffsets18[yPositions[2] - yPositions[1] + 18];
            xPositions[3] = xPositions[2] + slopeOffsets25[yPositions[3] - yPositions[2] + 25];
            if (phaseTimer < 10)
            {
                gameState = 3;
                gameState = 3;
                layerState[0] = 1;
                layerState[1] = 1;
                layerState[2] = 1;
            }
        } else if (gameState == 3 || gameState == 1 || gameState == 5)
        {
            // States 3, 1 and 5 share this branch; showHint turns on past 129024.
            if (distance > 129024)
            {
                showHint = true;
            }
            // Running out of boost in state 1 or 5 before 175104 ends the attempt through state 9.
            // In state 1, boost drains by 5 per tick and powerLevel drops every third tick,
            // stopping at 1.
            if (boost <= 0 && (gameState == 1 || gameState == 5) && distance < 175104)
            {
                boost = 0;
                gameState = 9;
            } else if (gameState == 1)
            {
                boost -= 5;
                if (powerLevel <= 1)
                {
                    powerLevel = 1;
                } else
                {
                    ++tickCounter;
                    if (tickCounter % 3 == 0)
                    {
                        --powerLevel;
                    }
                }
            }
            // ropePhase drives drawRope and the press timing. It rises 32 per tick, so from 0 it
            // reaches 256 after 8 ticks.
            ropePhase += 32;
            // Reaching 205824, or 210944 while still in state 1, switches to state 4 with speed
            // 1536 and no boost.
            if ((distance > 205824 && gameState != 1) || (distance > 210944 && gameState == 1))
            {
                boost = 0;
                speed = 1536;
                gameState = 4;
            }
            // A press resets ropePhase, so reaching 256 in state 3 means a full cycle went by
            // without one. That halves speed, though not below 1024, and takes half of scrollSpeed
            // from boost.
            if (ropePhase >= 256 && gameState == 3)
            {
                speed -= speed >> 1;
                if (speed < 1024)
                {
                    speed = 1024;
                }
                boost -= scrollSpeed >> 1;
                ropePhase = 0;
                cameraY += 8;
            }
            // These states move the whole chain flat at y 112 at the current speed; 28672 is 112
            // << 8.
            distance += speed;
            layerSpeed[0] = speed;
            layerSpeed[1] = speed;
            layerSpeed[2] = speed;
            worldX[0] += speed;
            worldY[0] = 28672;
            yPositions[3] = 112;
            yPositions[2] = 112;
            yPositions[1] = 112;
            yPositions[0] = 112;
            xPositions[0] = worldX[0] >> 9;
            tiltAngle = -10;
            xPositions[1] = xPositions[0] + slopeOffsets20[yPositions[1] - yPositions[0] + 20];
            xPositions[2] = xPositions[1] + slopeOffsets18[yPositions[2] - yPositions[1] + 18];
            xPositions[3] = xPositions[2] + slopeOffsets25[yPositions[3] - yPositions[2] + 25];
        } else if (gameState == 2 || gameState == 4)
        {
            // In state 2, a distance past 190464 sets cameraBias to -100, and past 231424 it goes
            // back to 0.
            if (distance > 190464 && gameState == 2)
            {
                cameraBias = -100;
            }
            if (distance > 231424 && gameState == 2)
            {
                cameraBias = 0;
            }
            if (bounceTimer < 0)
            {
                ++bounceTimer;
            }
            // Steering. Up pulls the head upward with -384, only above speed 4096 and with
            // scrollSpeed positive, and costs 2 boost. Down pulls downward with 512, costs 1 boost
            // and halves a pending bounceTimer. With neither, a downward pull of 384, or 512 with
            // no scrollSpeed, applies, plus 256 at speed 4096 or below.
            if (upHeld && scrollSpeed > 0 && speed > 4096)
            {
                if (upHeldTicks < 3)
                {
                    tiltAcceleration = -512;
                }
                tiltAcceleration = -384;
                boost -= 2;
                ++upHeldTicks;
            } else if (downHeld)
            {
                if (downHeldTicks < 3)
                {
                    tiltAcceleration = 256;
                }
                --boost;
                tiltAcceleration = 512;
                bounceTimer -= bounceTimer >> 1;
                ++downHeldTicks;
            } else
            {
                --boost;
                if (scrollSpeed > 0)
                {
                    tiltAcceleration = 384;
                } else
                {
                    tiltAcceleration = 512;
                }
                if (speed <= 4096)
                {
                    tiltAcceleration += 256;
                }
            }
            if (boost < 0)
            {
                boost = 0;
            }
            distance += speed;
            // Each trailing point takes the previous point's old position before the head moves,
            // so the chain follows the head's path.
            worldX[3] = worldX[2];
            worldY[3] = worldY[2];
            worldX[2] = worldX[1];
            worldY[2] = worldY[1];
            worldX[1] = worldX[0];
            worldY[1] = worldY[0];
            xPositions[3] = xPositions[2];
            yPositions[3] = yPositions[2];
            xPositions[2] = xPositions[1];
            yPositions[2] = yPositions[1];
            xPositions[1] = xPositions[0];
            yPositions[1] = yPositions[0];
            // With no scrollSpeed, or in state 4, every point also sinks 8 pixels per tick; 2048
            // is 8 << 8.
            if (scrollSpeed <= 0 || gameState == 4)
            {
                worldY[3] += 2048;
                worldY[2] += 2048;
                worldY[1] += 2048;
                worldY[0] += 2048;
                yPositions[3] += 8;
                yPositions[2] += 8;
                yPositions[1] += 8;
                yPositions[0] += 8;
            }
            worldX[0] += speed;
            xPositions[0] = worldX[0] >> 9;
            // A negative bounceTimer holds the velocity unchanged. Past the limits the
            // acceleration just added is taken back, so the velocity stays near 3072 downward and
            // -2048 upward.
            if (bounceTimer >= 0)
            {
                tiltVelocity += tiltAcceleration;
            }
            if (tiltVelocity > 3072 && tiltAcceleration > 0)
            {
                tiltVelocity -= tiltAcceleration;
            }
            if (tiltVelocity < -2048 && tiltAcceleration < 0)
            {
                tiltVelocity -= tiltAcceleration;
            }
            worldY[0] += tiltVelocity;
            yPositions[0] = worldY[0] >> 8;
            // Slope of the first link, read from slopeAngles20 and measured from 180 degrees.
            tiltAngle = slopeAngles20[yPositions[1] - yPositions[0] + 20] - 180;
            if (bounceTimer >= 0)
            {
                // Outside state 4, a steep descent (tiltAngle over 8) below speed 5120 gains 640
                // per tick, or 512 with no scrollSpeed, but only after more than 3 such ticks in a
                // row. Otherwise speed decays toward 1024.
                if (tiltAngle > 8 && speed < 5120)
                {
                    if (gameState != 4 && climbCount > 3)
                    {
                        if (scrollSpeed > 0)
                        {
                            speed += 640;
                        } else
                        {
                            speed += 512;
                        }
                    }
                    ++climbCount;
                } else if (speed > 1024 && scrollSpeed > 0)
                {
                    climbCount = 0;
                    final int n5;
                    // The decay is -2 * tiltAngle for angles up to 2: tiltAngle -5 costs 10, and
                    // tiltAngle 2 gives back 4. Angles above 2 and up to 8 cost nothing.
                    if (tiltAngle <= 2)
                    {
                        n5 = 128 * -tiltAngle >> 6;
                    } else
                    {
                        n5 = 0;
                    }
                    speed -= n5;
                } else if (speed > 1024)
                {
                    climbCount = 0;
                    speed -= 512;
                }
            }
            // Trailing points are placed from the slope tables after the shift, keeping each link
            // near its table length whatever the head did.
            xPositions[1] = xPositions[0] + slopeOffsets20[yPositions[1] - yPositions[0] + 20];
            xPositions[2] = xPositions[1] + slopeOffsets18[yPositions[2] - yPositions[1] + 18];
            xPositions[3] = xPositions[2] + slopeOffsets25[yPositions[3] - yPositions[2] + 25];
            // The head passing y 217 starts the water entry: a splash at the head and state 6.
            if (yPositions[0] > 217 && hazardTimers[0] == 0)
            {
                hazardX[0] = xPositions[0] - 10;
                hazardY[0] = 172 + 6;
                hazardTimers[0] = 6;
                gameState = 6;
                showSplash = true;
                splashFrame = 0;
            }
        } else if (gameState == 6)
        {
            // State 6 drops the chain 16 per tick. The last point passing 217 records a second
            // hazard mark, and passing 285 moves the round to state 7 with phaseTimer 8 for the
            // final animation.
            yPositions[3] += 16;
            yPositions[2] += 16;
            yPositions[1] += 16;
            yPositions[0] += 16;
            if (yPositions[3] > 217)
            {
                if (hazardTimers[1] == 0)
                {
                    hazardX[1] = xPositions[3] + 10;
                    hazardY[1] = 172 + 6;
                    hazardTimers[1] = 6;
                }
            }
            if (yPositions[3] > 285)
            {
                gameState = 7;
                phaseTimer = 8;
            }
        }
        // Passing 205824 switches a layer to falling state 3 unless it has already settled at 5.
        // Falling layers drift by speed / 8 plus 768 per index and drop 24 per tick. They record a
        // hazard mark once below about 220, and settle at state 5 with layerSpeed 8 once below
        // about 275.
        for (int l = 0; l < 3; ++l)
        {
            if (layerX[l] > 205824 && layerState[l] != 5)
            {
                layerState[l] = 3;
            }
            if (layerState[l] == 1)
            {
                layerX[l] += layerSpeed[l];
            } else if (layerState[l] == 3)
            {
                layerX[l] += (layerSpeed[l] >> 3) + (l << 9) + (l << 8);
                layerY[l] += 24;
            } else if (layerState[l] == 2)
            {
                layerSpeed[l] = 0;
                layerState[l] = 4;
            } else if (layerState[l] == 5 && layerSpeed[l] > 0)
            {
                --layerSpeed[l];
            }
            if (layerY[l] > 235 + (l << 2) - 15 && hazardTimers[l + 2] == 0 && layerState[l] != 5)
            {
                hazardTimers[l + 2] = 6;
                hazardX[l + 2] = layerX[l] >> 9;
                hazardY[l + 2] = 172 + (l << 2) + 2;
            } else if (layerY[l] > 275 + (l << 2) && layerState[l] != 5)
            {
                layerState[l] = 5;
                layerSpeed[l] = 8;
            }
        }
    }

    /**
     * Turns a score back into text, the inverse of distanceToScore: 250 gives "2.50" and 205 gives
     * "2.05".
     */
    private static String formatScore(final int score)
    {
        final int metres = score / 100;
        final int hundredths = score % 100;
        return metres + "." + (hundredths < 10 ? "0" + hundredths : "" + hundredths);
    }

    /**
     * Table names carry the stats after the first semicolon, so "ABC;3;2;0" gives "ABC"; a string
     * with no semicolon comes back unchanged.
     */
    private static String stripAfterSemicolon(final String s)
    {
        final int index;
        if ((index = s.indexOf(';')) != -1)
        {
            return s.substring(0, index);
        }
        return s;
    }

    /**
     * Called by the loop thread with each taken key. While paused, any non-zero key only resumes,
     * restarting game sound 1 or menu sound 0. Otherwise the key goes to the game or menu handler,
     * both of which return 0.
     */
    public final int processKey(int key)
    {
        if (paused)
        {
            if (key != 0)
            {
                if (screenMode == 1)
                {
                    GameMidlet.playSound(1);
                } else
                {
                    GameMidlet.playSound(0);
                }
                paused = false;
            }
            return 0;
        }
        if (screenMode != 0 && screenMode != 3)
        {
            key = handleGameKey(key);
        } else
        {
            key = handleMenuKey(key);
        }
        return key;
    }

    /**
     * Passes a key to the current screen, except in menuMode 2 to 5, where the key is dropped.
     */
    private static void forwardKey(final int key)
    {
        if (menuMode == 2)
        {
            return;
        }
        if (menuMode == 3)
        {
            return;
        }
        if (menuMode == 4)
        {
            return;
        }
        if (menuMode == 5)
        {
            return;
        }
        currentScreen.handleKey(key);
    }

    /**
     * Rebuilds the score list from the table, with names stripped of their stats and scores
     * formatted, and passes playerRank to the list. It then makes the list current, with mainMenu
     * as parent.
     */
    private void buildHighScoresMenu()
    {
        final String[] array = new String[10];
        final String[] array2 = new String[10];
        for (int i = 0; i < 10; ++i)
        {
            // i < 9 adds a leading zero, so rank 1 reads "01." and rank 10 reads "10.".
            array[i] = (i < 9 ? "0" : "") + (i + 1) + ". " + stripAfterSemicolon(highScoreNames[i]);
            array2[i] = formatScore(highScores[i]);
            System.out.println(array2[i]);
        }
        highScoresMenu = new ListMenu(132, 0, array, array2, visibleRows, ListMenu.font.getHeight(), 0, playerRank);
        highScoresMenu.parent = mainMenu;
        highScoresMenu.titleId = 8;
        currentScreen = highScoresMenu;
    }

    /**
     * Cycles 0, 1, 2 with wrap-around; prevSlot goes the other way.
     */
    private void nextSlot()
    {
        ++selectedSlot;
        if (selectedSlot > 2)
        {
            selectedSlot = 0;
        }
    }

    private void prevSlot()
    {
        --selectedSlot;
        if (selectedSlot < 0)
        {
            selectedSlot = 2;
        }
    }

    /**
     * Dispatches one menu key by screen and menuMode. The special screens come first (phone
     * number, confirm, scores, result, exit), then credits and name entry. Last is normal
     * navigation, where other keys move or go back and confirm keys act on the selected item.
     * Always returns 0.
     */
    private int handleMenuKey(final int key)
    {
        MenuItem selected = currentScreen.getSelected();
        // The machine item reacts before the screen dispatch, so its confirm keys change the slot
        // and also go on to the later branches.
        if (selected == machineItem)
        {
            if (key == 54 || key == -62 || key == 53 || key == -26 || key == -1)
            {
                nextSlot();
            } else if (key == 52 || key == -61)
            {
                prevSlot();
            }
        }
        if (currentScreen == phoneNumberScreen)
        {
            // keyPressed handles the confirm keys before they get here. -4 goes to the screen, and
            // every other key edits the number.
            if (key != -1 && key != -26)
            {
                if (key == -4)
                {
                    currentScreen.handleKey(key);
                } else
                {
                    phoneNumber = appendDigit(key, phoneNumber);
                }
            }
        } else if (currentScreen == confirmScreen)
        {
            // Confirm here skips the transition and goes straight to sendingScreen with a fresh
            // number prefix; drawMenu then starts the submission.
            if (key == -1 || key == -26 || key == 53)
            {
                resetPhoneNumber();
                currentScreen = sendingScreen;
                leftPanelTextId = -1;
                rightPanelTextId = -1;
            } else
            {
                currentScreen.handleKey(key);
            }
        } else if (currentScreen == highScoresMenu)
        {
            System.out.println("trap 1");
            // Only a player holding the table's top entry, recorded in bestName by recordScore, is
            // offered the confirm screen. Other confirm presses, and all other keys, go to the
            // list.
            if (key != -1 && key != -26 && key != 53)
            {
                currentScreen.handleKey(key);
            } else if (!noBestName && bestName.compareTo(playerName) == 0)
            {
                System.out.println("trap 0");
                currentScreen = confirmScreen;
                leftPanelTextId = 56;
                rightPanelTextId = 78;
            } else
            {
                currentScreen.handleKey(key);
            }
        } else if (currentScreen == resultMenu)
        {
            // Once the score is in the table, confirm builds the list and slides from the result
            // screen to it; otherwise the screen gets the key.
            if (key == -1 || key == -26 || key == 53)
            {
                if (scoreRecorded)
                {
                    buildHighScoresMenu();
                    currentScreen = resultMenu;
                    nextScreen = highScoresMenu;
                    leftPanelTextId = 17;
                    rightPanelTextId = -1;
                    beginSlideOutBack();
                } else
                {
                    currentScreen.handleKey(key);
                }
            }
        } else if (currentScreen == exitScreen)
        {
            // -4 slides back to the main menu. Confirm slides out with no nextScreen, which
            // updateMenu turns into the credits view; it also loads the credits image and stops
            // the sound.
            if (key != -1 && key != -26 && key != 53)
            {
                if (key == -4)
                {
                    nextScreen = mainMenu;
                    mainMenu.startDelay = 5;
                    leftPanelTextId = 17;
                    rightPanelTextId = -1;
                    beginSlideOutBack();
                }
            } else
            {
                currentScreen = mainMenu;
                nextScreen = null;
                beginSlideOut();
                try
                {
                    adImage = Image.createImage("/reklama.png");
                } catch (Exception ex)
                {
                }
                GameMidlet.stopSound();
            }
        } else if (screenMode == 3)
        {
            // In the credits view, any key that gets this far clears running, which ends the loop
            // and the application.
            running = false;
        } else if (menuMode == 1)
        {
            // Name entry: -4 deletes, confirm commits the name and looks up the player's best
            // table rank, and other keys type.
            if (key != -1 && key != -26)
            {
                if (key == -4)
                {
                    deleteChar();
                } else
                {
                    handleMultiTapKey(key);
                }
            } else
            {
                playerName = commitMultiTap();
                // Scanning from 9 down to 0 leaves playerRank at the smallest matching index; with
                // no match it keeps its old value.
                for (int i = 9; i >= 0; --i)
                {
                    if (stripAfterSemicolon(highScoreNames[i]).compareTo(playerName) == 0)
                    {
                        playerRank = i;
                    }
                }
                rightPanelTextId = 19;
                menuMode = 0;
            }
        } else if (key != -26 && key != 53 && key != -1)
        {
            // The back key returns from playMenu to the main menu and goes to any screen other
            // than the main menu; in modes 2 to 5 forwardKey drops it.
            if (key == -4)
            {
                if (menuMode != 2 && menuMode != 3 && menuMode != 4 && menuMode != 5)
                {
                    if (currentScreen == playMenu)
                    {
                        nextScreen = mainMenu;
                        mainMenu.startDelay = 5;
                        leftPanelTextId = 17;
                        rightPanelTextId = -1;
                        beginSlideOutBack();
                    } else if (currentScreen != mainMenu)
                    {
                        currentScreen.handleKey(key);
                    }
                } else
                {
                    forwardKey(key);
                }
            } else if (key == -61 | key == 52 | key == -62 | key == 54)
            {
                // Left and right toggle between modes 2 and 3 or between 4 and 5; outside those
                // modes the screen handles them.
                if (menuMode == 2)
                {
                    menuMode = 3;
                } else if (menuMode == 3)
                {
                    menuMode = 2;
                } else if (menuMode == 4)
                {
                    menuMode = 5;
                } else if (menuMode == 5)
                {
                    menuMode = 4;
                } else
                {
                    currentScreen.handleKey(key);
                }
            } else if (key == -59 | key == 50)
            {
                forwardKey(key);
            } else if (key == -60 | key == 56)
            {
                // Down steps the current mode's option index backwards, wrapping from 0 to 2.
                if (menuMode == 2)
                {
                    --optionIndex2;
                    if (optionIndex2 < 0)
                    {
                        optionIndex2 = 2;
                    }
                } else if (menuMode == 3)
                {
                    --optionIndex3;
                    if (optionIndex3 < 0)
                    {
                        optionIndex3 = 2;
                    }
                    if (optionIndex3 == 1)
                    {
                    }
                } else if (menuMode == 4)
                {
                    --optionIndex4;
                    if (optionIndex4 < 0)
                    {
                        optionIndex4 = 2;
                    }
                } else if (menuMode == 5)
                {
                    --optionIndex5;
                    if (optionIndex5 < 0)
                    {
                        optionIndex5 = 2;
                    }
                    if (optionIndex3 == 1)
                    {
                    }
                } else
                {
                    currentScreen.handleKey(key);
                }
            } else
            {
                currentScreen.handleKey(key);
            }
        } else
        {
            selected = currentScreen.getSelected();
            // Confirm in modes 2 to 5: key -1 leaves the mode and restores both tabs, while -26
            // and 53 change the machine slot.
            if (menuMode != 0 && menuMode != 1)
            {
                if (key != -26 && key != 53)
                {
                    leftPanelTextId = 17;
                    rightPanelTextId = 19;
                    menuMode = 0;
                } else
                {
                    nextSlot();
                }
            } else if (selected == languageItem)
            {
                // The language is reset and the texts are reloaded for it.
                if (language.compareTo("") == 0)
                {
                    language = "";
                } else
                {
                    language = "";
                }
                language = "";
                BitmapFont.loadTexts(midlet, language, false);
            } else if (selected == helpMenuItem)
            {
                // Help and about reopen at their first line.
                nextScreen = helpMenu;
                ((ListMenu) nextScreen).scrollOffset = 0;
                leftPanelTextId = -1;
                rightPanelTextId = 19;
                beginSlideOut();
            } else if (selected == aboutItem)
            {
                nextScreen = aboutMenu;
                ((ListMenu) nextScreen).scrollOffset = 0;
                leftPanelTextId = -1;
                rightPanelTextId = 19;
                beginSlideOut();
            } else if (selected == startItem)
            {
                // The first time the play menu opens, its selection starts at index 1, the name
                // item in the order initialize adds them; later visits start at the play item.
                nextScreen = playMenu;
                playMenu.startDelay = 3;
                currentScreen.titleId = 60;
                leftPanelTextId = 17;
                rightPanelTextId = 19;
                if (showFirstRunItem)
                {
                    playMenu.selectedIndex = 1;
                    showFirstRunItem = false;
                } else
                {
                    playMenu.selectedIndex = 0;
                }
                beginSlideOut();
            } else if (selected == playItem)
            {
                // Play slides out with style 4 toward playMenu, which updateMenu turns into the
                // start of a game.
                nextScreen = playMenu;
                beginSlideOutBack();
            } else if (selected != machineItem)
            {
                // Name entry starts from the current playerName, which the first letter key clears
                // because nameEntryFresh is set.
                if (selected == enterNameItem)
                {
                    nameEntryFresh = true;
                    menuMode = 1;
                    resetMultiTap();
                    setPlayerName(playerName);
                    rightPanelTextId = -1;
                } else if (selected == viewScoresItem)
                {
                    // Shows the score table; tab 91 is offered only to the player holding the top
                    // entry.
                    buildHighScoresMenu();
                    nextScreen = highScoresMenu;
                    currentScreen = mainMenu;
                    if (!noBestName && bestName.compareTo(playerName) == 0)
                    {
                        leftPanelTextId = 91;
                    } else
                    {
                        leftPanelTextId = -1;
                    }
                    rightPanelTextId = 19;
                    beginSlideOut();
                } else if (selected == helpItem)
                {
                    menuMode = 4;
                    leftPanelTextId = 17;
                    rightPanelTextId = -1;
                } else if (selected == exitItem)
                {
                    nextScreen = exitScreen;
                    leftPanelTextId = 56;
                    rightPanelTextId = 57;
                    beginSlideOut();
                } else
                {
                    currentScreen.handleKey(key);
                }
            }
        }
        return 0;
    }

    /**
     * Scores the finished round and stores it with the player's stats, then updates the rank,
     * top-name and buoy values. It returns the score, which handleGameKey keeps in distance for
     * display.
     */
    private int recordScore()
    {
        final short distanceToScore = distanceToScore(distance);
        // Stars are score * 5 / 10000, so a score of 4000 gives 2. More than 5 combos gives the
        // full 5, and the result stays within 0 to 5.
        starRating = distanceToScore * 5 / 10000;
        if (comboCount > 5)
        {
            starRating = 5;
        }
        if (starRating > 5)
        {
            starRating = 5;
        }
        if (starRating < 0)
        {
            starRating = 0;
        }
        // The stored name packs the stats after semicolons, for example "ABC;2;2;0", which
        // stripAfterSemicolon undoes for display.
        final int insertScore = insertScore(distanceToScore, playerName + ";" + caughtCount + ";" + starRating + ";" + comboCount);
        if (insertScore < 10)
        {
            scoreRecorded = true;
            if (insertScore < playerRank)
            {
                playerRank = insertScore;
            }
            if (insertScore == 0)
            {
                noBestName = false;
                bestName = playerName;
            }
        }
        recordBuoyX = (highScores[0] * 5000 / 100 + 205824 >> 8) + 20 + 18 + 25 >> 1;
        return distanceToScore;
    }

    /**
     * Applies one key to the game. Key 48 stops the loop. During the intro, keys turn pages. At
     * the end of a round, keys record the score and then open the result and score screens or
     * restart. During the run, keys time the presses, open power selection or lock the power.
     */
    private int handleGameKey(final int key)
    {
        if (key == 48)
        {
            running = false;
        }
        if (introPlaying)
        {
            if (introIndex < BitmapFont.textLines[90].length - 1)
            {
                ++introIndex;
            } else
            {
                introPlaying = false;
            }
        } else if (gameState == 7 && phaseTimer == 0 || gameState == 10)
        {
            // With a new best, the confirm keys or -4 lead on and replay intro page 90. Without
            // one, only -4 leads on, and -1 records the score and restarts at once.
            if ((distanceToScore(distance) > highScores[0] && (key == -1 || key == -26 || key == 53)) || key == -4)
            {
                if (distanceToScore(distance) > highScores[0])
                {
                    introPlaying = true;
                    introIndex = 90;
                }
                distance = recordScore();
                screenMode = 0;
                // resultMenu is built and given a reverse slide-in, then replaced by the score
                // list, so the slide-out-back transition lands on highScoresMenu. A frameCounter
                // of -10 delays the result reveal in updateMenu.
                resultMenu = new ListMenu(132, 0, new String[]{
                        BitmapFont.strings[63][0], BitmapFont.strings[64][0], BitmapFont.strings[65][0], BitmapFont.strings[66][0]
                }, new String[]{
                        formatScore(distance) + BitmapFont.strings[67][0],
                        "  ", "  ", "  "
                }, visibleRows, ListMenu.font.getHeight(), 0, -1);
                resultMenu.parent = mainMenu;
                resultMenu.titleId = 62;
                currentScreen = resultMenu;
                leftPanelTextId = 17;
                rightPanelTextId = -1;
                frameCounter = -10;
                beginSlideInReverse();
                buildHighScoresMenu();
                currentScreen = highScoresMenu;
                nextScreen = highScoresMenu;
                leftPanelTextId = 91;
                rightPanelTextId = 19;
                beginSlideOutBack();
            } else if (key == -1)
            {
                recordScore();
                resetGame();
            }
        } else if (gameState != 0)
        {
            if (gameState == 3)
            {
                if (key == 53 || key == -26)
                {
                    // n2 is a triangle over ropePhase that peaks at 128, so ropePhase 96 or 160
                    // both give 96. Only multiples of 32 match a bonus tier, and the tiers grow
                    // toward the peak. Right after a press ropePhase is -32, which gives -32 and
                    // no tier.
                    final int n2 = 128 - Math.abs(128 - ropePhase);
                    if (n2 == 0)
                    {
                        bonusAlpha = 0;
                        bonusTimer = 1;
                        boost += 1;
                    } else if (n2 == 32)
                    {
                        bonusAlpha = 0;
                        bonusTimer = 2;
                        boost += 2;
                    } else if (n2 == 64)
                    {
                        bonusAlpha = 0;
                        bonusTimer = 4;
                        boost += 8;
                    } else if (n2 == 96)
                    {
                        bonusAlpha = 0;
                        bonusTimer = 6;
                        boost += 16;
                    } else if (n2 == 128)
                    {
                        bonusAlpha = 0;
                        bonusTimer = 10;
                        boost += 32;
                    }
                    // When twice n2 is at least boost minus 32, the press speeds up by 6 * n2, so
                    // n2 = 96 adds 576; otherwise it slows by 2 * n2.
                    if ((n2 << 1) >= boost - 32)
                    {
                        cameraY -= 4;
                        speed += (n2 << 2) + (n2 << 1);
                    } else
                    {
                        cameraY += 4;
                        speed -= n2 << 1;
                    }
                    if (boost > 256)
                    {
                        boost = 256;
                    }
                    if (boost < 0)
                    {
                        boost = 0;
                    }
                    if (speed > 3072)
                    {
                        speed = 3072;
                    }
                    if (speed < 1024)
                    {
                        speed = 1024;
                    }
                    // -32 makes the next tick's +32 restart the cycle at 0, and clearing
                    // pendingKey drops any press that arrived meanwhile.
                    ropePhase = -32;
                    pendingKey = 0;
                } else if (key == 50 || key == -59)
                {
                    // Up starts power selection with powerLevel 24 and a short phaseTimer.
                    gameState = 1;
                    powerLevel = 24;
                    tickCounter = 0;
                    phaseTimer = 6;
                }
            } else if (gameState == 1 && (key == 53 || key == -26 || key == 50 || key == -59))
            {
                // Locking the power at a level from 1 to 31 launches through state 8. Otherwise
                // the round stops in state 9 before 175104, or goes on in state 5.
                if (powerLevel > 0 && powerLevel < 32)
                {
                    gameState = 8;
                } else if (distance < 175104)
                {
                    gameState = 9;
                } else
                {
                    gameState = 5;
                }
            }
        }
        return 0;
    }

    /**
     * Loads the game images and repaints; errors are dropped.
     */
    private void loadAndRepaint()
    {
        try
        {
            loadGameImages();
            repaint();
            serviceRepaints();
        } catch (Exception ex)
        {
        }
    }

    /**
     * One-time start-up on the loop thread. It builds the tables and shows the logo for at least 4
     * seconds while saved data and texts load. Then it shows the loading screen while the menus
     * are built and the game images load. Finally the main menu slides in with menu sound. The
     * loop calls it before its first pass, so the menus exist before any tick.
     */
    public final void initialize()
    {
        initTables();
        // loading stays false while the logo is up, so paint shows logoImage.
        loading = false;
        try
        {
            startTime = System.currentTimeMillis();
            System.out.println("laduje logo...");
            logoImage = Image.createImage("/l0.png");
            adImage = logoImage;
            repaint();
            serviceRepaints();
            final boolean load = GameMidlet.load();
            language = "";
            BitmapFont.loadTexts(midlet, language, true);
            assetsReady = true;
            System.out.println("bpfont.init");
            if (!load)
            {
                System.out.println("dupa");
            }
            // Waits out the rest of the 4 seconds counted from startTime, however long the loading
            // took.
            while (System.currentTimeMillis() - startTime < 4000L)
            {
                try
                {
                    Thread.sleep(100L);
                } catch (Exception ex)
                {
                }
            }
        } catch (Exception ex2)
        {
        }
        // Dropping the logo while loading is set switches paint to the loading screen for the rest
        // of start-up.
        logoImage = null;
        loading = true;
        repaint();
        serviceRepaints();
        spareImages = new Image[3][];
        spareImages[0] = new Image[5];
        // machineImages[0] is allocated here because loadGameImages fills it without allocating
        // it.
        machineImages = new Image[3][];
        machineImages[0] = new Image[9];
        mainMenu = new MenuScreen(132, 176, -2);
        languageItem = new MenuItem(0, -2, BitmapFont.lineHeights[0]);
        helpMenuItem = new MenuItem(2, -2, BitmapFont.lineHeights[0]);
        startItem = new MenuItem(4, -2, BitmapFont.lineHeights[0]);
        aboutItem = new MenuItem(6, -2, BitmapFont.lineHeights[0]);
        viewScoresItem = new MenuItem(8, -2, BitmapFont.lineHeights[0]);
        soundItem = new ToggleItem(10, 12, 2, -2, BitmapFont.lineHeights[0]);
        exitItem = new MenuItem(92, -2, BitmapFont.lineHeights[0]);
        // The toggle shows state 0 when sound is on and 1 when it is off.
        if (GameMidlet.playSound)
        {
            ((ToggleItem) soundItem).state = 0;
        } else
        {
            ((ToggleItem) soundItem).state = 1;
        }
        helpMenu = new ListMenu(132, 0, 16, visibleRows, ListMenu.font.getHeight(), 0);
        helpMenu.parent = mainMenu;
        helpMenu.titleId = 2;
        aboutMenu = new ListMenu(132, 0, 20, visibleRows, ListMenu.font.getHeight(), 0);
        aboutMenu.parent = mainMenu;
        aboutMenu.titleId = 6;
        confirmScreen = new ListMenu(132, 0, 77, visibleRows, ListMenu.font.getHeight(), 0);
        confirmScreen.parent = mainMenu;
        confirmScreen.titleId = 8;
        phoneNumberScreen = new ListMenu(132, 0, 79, visibleRows - 2, ListMenu.font.getHeight(), 0);
        phoneNumberScreen.parent = mainMenu;
        phoneNumberScreen.titleId = 8;
        sendingScreen = new ListMenu(132, 0, 84, visibleRows, ListMenu.font.getHeight(), 0);
        sendingScreen.parent = mainMenu;
        sendingScreen.titleId = 8;
        sentScreen = new ListMenu(132, 0, 82, visibleRows, ListMenu.font.getHeight(), 0);
        sentScreen.parent = mainMenu;
        sentScreen.titleId = 8;
        failedScreen = new ListMenu(132, 0, 83, visibleRows, ListMenu.font.getHeight(), 0);
        failedScreen.parent = mainMenu;
        failedScreen.titleId = 8;
        exitScreen = new ListMenu(132, 0, 94, visibleRows, ListMenu.font.getHeight(), 0);
        exitScreen.parent = mainMenu;
        exitScreen.titleId = 92;
        // The order matters: keyPressed's jump to index 5 and the start selection of index 1
        // depend on it.
        mainMenu.addItem(soundItem);
        mainMenu.addItem(startItem);
        mainMenu.addItem(viewScoresItem);
        mainMenu.addItem(helpMenuItem);
        mainMenu.addItem(aboutItem);
        mainMenu.addItem(exitItem);
        playMenu = new MenuScreen(132, 176, -2);
        playMenu.parent = mainMenu;
        playMenu.titleId = 60;
        enterNameItem = new MenuItem(21, -2, BitmapFont.lineHeights[0]);
        machineItem = new MenuItem(23, -2, BitmapFont.lineHeights[0]);
        helpItem = new MenuItem(25, -2, BitmapFont.lineHeights[0]);
        playItem = new MenuItem(27, -2, BitmapFont.lineHeights[0]);
        // The playMenu order likewise gives index 1 to the name item, which the start item's
        // first-visit selection relies on.
        playMenu.addItem(playItem);
        playMenu.addItem(enterNameItem);
        playMenu.addItem(machineItem);
        currentScreen = mainMenu;
        currentScreen.startDelay = 5;
        leftPanelTextId = 17;
        rightPanelTextId = -1;
        // The selection starts at index 1, the start item, on every run.
        if (firstRun)
        {
            currentScreen.selectedIndex = 1;
            firstRun = false;
        } else
        {
            currentScreen.selectedIndex = 1;
        }
        loadAndRepaint();
        GameMidlet.initSound();
        GameMidlet.playSound(0);
        screenMode = 0;
        loading = false;
        beginSlideIn();
        this.repaint();
        this.serviceRepaints();
        // introIndex 90 is the page drawGame shows first whenever the intro runs.
        introIndex = 90;
        pendingKey = 0;
    }

    /**
     * Integer sine of a whole-degree angle, scaled by 1 << 20. wrapAngleIndex folds the angle into
     * the table, and a negative index means the result is negated. sin(200) folds to -20 and
     * returns -sineTable[20].
     */
    private static int sin(final int angle)
    {
        final int index;
        if ((index = wrapAngleIndex(angle)) < 0)
        {
            return -sineTable[-index];
        }
        return sineTable[index];
    }

    /**
     * Cosine as the sine of angle + 90, so cos(180) folds 270 to -90 and returns -(1 << 20).
     */
    private static int cos(final int angle)
    {
        final int index;
        if ((index = wrapAngleIndex(angle + 90)) < 0)
        {
            return -sineTable[-index];
        }
        return sineTable[index];
    }

    /**
     * Reduces any angle to 0 to 359, then folds it to a signed table index. 0 to 90 stays
     * unchanged, 91 to 180 becomes 180 - angle, 181 to 270 becomes -(angle - 180), and the rest
     * -(360 - angle). A negative result means a negative sine; -30 becomes 330 and folds to -30.
     */
    private static int wrapAngleIndex(int angle)
    {
        if ((angle %= 360) < 0)
        {
            angle += 360;
        }
        if (angle <= 90)
        {
            return angle;
        }
        if (angle <= 180)
        {
            return 180 - angle;
        }
        if (angle <= 270)
        {
            return -(angle - 180);
        }
        return -(360 - angle);
    }

    /**
     * Position and catch flag of the flying object handled by drawSeagulls; the canvas holds one
     * in flyingObject.
     */
    static final class FlyingObject
    {
        public int x = 0;
        public int y = 0;
        public boolean caught = false;

        FlyingObject()
        {
            this.reset();
        }

        /**
         * Puts the object back at x 1000 with a random y from 0 to 99 and clears the catch;
         * resetGame calls it at the start of each round.
         */
        public final void reset()
        {
            x = 1000;
            y = GameCanvas.randomInt(100);
            caught = false;
        }
    }
}
