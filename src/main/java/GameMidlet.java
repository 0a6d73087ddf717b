/*
 * Runs the app lifecycle, keeps the sound setting and a ten-entry high score table in a record
 * store, and plays looping MIDI tunes. The canvas is created on the first start and reused when
 * the app resumes; on destroy the tunes stop and the setting and table are saved before the app
 * ends. load and save share one layout in record 1: a boolean for sound, then ten pairs of a UTF
 * name and an int score, taken from or put into the canvas's arrays. Each playSound call stops
 * every player before starting the chosen one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameMidlet extends MIDlet
{
    private static final String STORE = "game";
    private static final String[] TUNES = {"/menu.mid", "/gra.mid"};
    public static boolean playSound = true;
    /**
     * One player per entry of TUNES at the same index; a slot stays null if its player could not
     * be made.
     */
    static Player[] players = new Player[2];
    GameCanvas canvas;

    protected void startApp()
    {
        if (canvas == null)
        {
            canvas = new GameCanvas(this);
            canvas.startLoopThread();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(final boolean unconditional)
    {
        stopSound();
        save();
        notifyDestroyed();
    }

    public static boolean load()
    {
        try
        {
            // false means no store is created here, so before the first save the open throws and
            // load returns false.
            final RecordStore store = RecordStore.openRecordStore(STORE, false);
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            playSound = in.readBoolean();
            for (int i = 0; i < 10; ++i)
            {
                GameCanvas.highScoreNames[i] = in.readUTF();
                GameCanvas.highScores[i] = in.readInt();
            }
            return true;
        } catch (Exception ex)
        {
            return false;
        }
    }

    private static void save()
    {
        try
        {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(playSound);
            for (int i = 0; i < 10; ++i)
            {
                out.writeUTF(GameCanvas.highScoreNames[i]);
                out.writeInt(GameCanvas.highScores[i]);
            }
            final byte[] data = bytes.toByteArray();
            final RecordStore store = RecordStore.openRecordStore(STORE, true);
            // A new store has no records, and its first added record gets id 1, the one load
            // reads.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void initSound()
    {
        for (int i = 0; i < players.length; ++i)
        {
            try
            {
                players[i] = Manager.createPlayer(GameMidlet.class.getResourceAsStream(TUNES[i]), "audio/midi");
                players[i].realize();
                // A loop count of -1 repeats the tune until it is stopped.
                players[i].setLoopCount(-1);
            } catch (Exception ex)
            {
                System.out.println("sound " + i + ": " + ex);
            }
        }
    }

    public static void playSound(final int tune)
    {
        if (playSound)
        {
            stopSound();
            try
            {
                players[tune].start();
            } catch (Exception ex)
            {
                System.out.println("sound " + tune + ": " + ex);
            }
        }
    }

    public static void stopSound()
    {
        for (int i = 0; i < players.length; ++i)
        {
            try
            {
                // Errors, including a null slot, are swallowed so the remaining players still get
                // stopped.
                players[i].stop();
            } catch (Exception ex)
            {
            }
        }
    }
}
