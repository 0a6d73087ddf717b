/*
 * A menu entry that draws the first line of one text and holds the vertical step to the next
 * entry.
 */
import javax.microedition.lcdui.Graphics;

public class MenuItem
{
    final int textId;
    final int step;

    public MenuItem(final int textId, final int spacing, final int height)
    {
        this.textId = textId;
        this.step = height + spacing;
    }

    void draw(final Graphics g, final int x, final int y)
    {
        BitmapFont.drawText(textId, 0, x, y, g);
    }
}
