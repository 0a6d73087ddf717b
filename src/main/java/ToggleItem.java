/*
 * A menu item that cycles its state on toggle and shows textId in state 0 and textOff in every
 * other state; with 2 states it goes 0, 1, 0.
 */
import javax.microedition.lcdui.Graphics;

public final class ToggleItem extends MenuItem
{
    private final int textOff;
    private final int states;
    public int state = 0;

    public ToggleItem(final int textOn, final int textOff, final int states, final int spacing, final int height)
    {
        super(textOn, spacing, height);
        this.textOff = textOff;
        this.states = states;
    }

    void toggle()
    {
        state = (state + 1) % states;
    }

    void draw(final Graphics g, final int x, final int y)
    {
        BitmapFont.drawText(state == 0 ? textId : textOff, 0, x, y, g);
    }
}
