/*
 * Shows text either as a centred list or as a two-column table, scrolled by a row offset. A screen
 * built from a text id takes that text's lines as labels, with no values and no marked row. Right
 * soft, fire or 5 return to the parent screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A screen of text lines, or a table of labels and values with one row marked. */
public final class ListMenu extends MenuScreen
{
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    final String[] labels;
    public String[] values;
    private final int rows;
    private final int lineHeight;
    private final int colour;
    final int highlight;
    /**
     * First visible row; scrollUp and scrollDown keep it from 0 to labels.length - rows, so 20
     * labels and 8 rows allow 0 to 12.
     */
    public int scrollOffset;

    public ListMenu(final int width, final int height, final int textId, final int rows, final int lineHeight, final int colour)
    {
        this(width, height, BitmapFont.strings[textId], null, rows, lineHeight, colour, -1);
    }

    public ListMenu(final int width, final int height, final String[] labels, final String[] values, final int rows,
                    final int lineHeight, final int colour, final int highlight)
    {
        super(width, height, 0);
        this.labels = labels;
        this.values = values;
        this.rows = rows;
        this.lineHeight = lineHeight;
        this.colour = colour;
        this.highlight = highlight;
    }

    /** Draws the visible rows from y down, centred on x. */
    void drawItems(final Graphics g, final int x, final int y)
    {
        g.setFont(font);
        g.setColor(colour);
        // Stops early when fewer than rows labels remain after the offset.
        for (int i = scrollOffset; i < labels.length && i < scrollOffset + rows; ++i)
        {
            final int rowY = y + (i - scrollOffset) * lineHeight;
            if (values == null)
            {
                g.drawString(labels[i], x, rowY, Graphics.TOP | Graphics.HCENTER);
            } else
            {
                // Labels start 4 pixels inside the left edge of a width-wide box centred on x, and
                // values end 4 pixels inside its right edge: width 176 and x 88 give 4 and 172.
                g.drawString(labels[i], x - width / 2 + 4, rowY, Graphics.TOP | Graphics.LEFT);
                g.drawString(values[i], x + width / 2 - 4, rowY, Graphics.TOP | Graphics.RIGHT);
                // A highlight of -1, or any index past the last row, marks nothing.
                if (i == highlight)
                {
                    g.drawRect(x - width / 2 + 2, rowY, width - 5, lineHeight);
                }
            }
        }
    }

    public void scrollUp()
    {
        if (scrollOffset > 0)
        {
            --scrollOffset;
        }
    }

    public void scrollDown()
    {
        if (scrollOffset + rows < labels.length)
        {
            ++scrollOffset;
        }
    }

    public void handleKey(final int key)
    {
        if (key == -4 || key == -26 || key == 53)
        {
            back();
        }
    }
}
