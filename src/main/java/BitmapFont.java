/*
 * Loads the game's texts from a UTF-8 resource into a table of lines and draws them with two
 * device fonts in one fixed colour. The first call of loadTexts must pass init, because only that
 * call creates the fonts and their heights; later calls only reload the table. drawText and
 * textWidth both use font 0, so a width from textWidth matches what drawText draws.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's texts and their drawing. There is no font art: the texts are drawn with the device's
 * fonts (0 small, 1 larger) in the font's own colour, as a bitmap font would.
 */
public final class BitmapFont
{
    /**
     * RGB colour for every string drawn here; the caller's colour is restored afterwards.
     */
    private static final int COLOUR = 0x4b2323;
    private static Font[] fonts;
    /**
     * Pixel heights indexed like the font numbers, 0 and 1.
     */
    public static int[] lineHeights;
    public static String[][] strings;
    public static String[][] textLines;

    public static void loadTexts(final GameMidlet midlet, final String lang, final boolean init)
    {
        if (init)
        {
            fonts = new Font[]{Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                    Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)};
            lineHeights = new int[]{fonts[0].getHeight(), fonts[1].getHeight()};
        }
        try
        {
            final InputStream in = midlet.getClass().getResourceAsStream("/texts" + lang + ".txt");
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Each file line becomes one text id, and each text is cut at '|' into its lines, so a
            // file line A|B gives lines A and B.
            final String[] texts = split(new String(bytes.toByteArray(), "UTF-8"), '\n');
            strings = new String[texts.length][];
            for (int id = 0; id < texts.length; ++id)
            {
                strings[id] = split(texts[id], '|');
            }
            textLines = strings;
        } catch (Exception ex)
        {
            // A missing resource ends here with the tables unchanged: null on the first call, the
            // previous load's content later.
            ex.printStackTrace();
        }
    }

    /**
     * Keeps empty pieces: a||b gives a, an empty piece and b, a trailing separator gives a
     * trailing empty piece, and no separator gives one piece.
     */
    private static String[] split(final String s, final char separator)
    {
        final Vector parts = new Vector();
        int start = 0;
        for (int end = s.indexOf(separator); end != -1; end = s.indexOf(separator, start))
        {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        final String[] array = new String[parts.size()];
        parts.copyInto(array);
        return array;
    }

    public static void drawText(final int id, final int line, final int x, final int y, final Graphics g)
    {
        drawString(textLines[id][line], x, y, Graphics.LEFT, 0, g);
    }

    public static int textWidth(final int id, final int line)
    {
        return fonts[0].stringWidth(textLines[id][line]);
    }

    public static void drawString(final String s, final int x, final int y, final int anchor, final int font, final Graphics g)
    {
        final Font oldFont = g.getFont();
        final int oldColour = g.getColor();
        g.setFont(fonts[font]);
        g.setColor(COLOUR);
        // With HCENTER the string moves left by half its width, so x 120 and width 60 draw from
        // 90; otherwise it starts at x, always hanging below y.
        g.drawString(s, (anchor & Graphics.HCENTER) != 0 ? x - stringWidth(s, anchor, font) / 2 : x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(oldFont);
        g.setColor(oldColour);
    }

    public static int stringWidth(final String s, final int anchor, final int font)
    {
        return fonts[font].stringWidth(s);
    }
}
