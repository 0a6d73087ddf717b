/*
 * Holds a vertical list of items with one selected, draws it so the selected item stays at the
 * given y, and moves the selection, toggles an item or goes back on keys. Drawing is skipped for
 * startDelay frames first. Going back hands the parent to the canvas as the next screen and starts
 * the slide back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen
{
    private final Vector items = new Vector();
    final int width;
    public MenuScreen parent;
    public int titleId;
    public int startDelay;
    public int selectedIndex;

    public MenuScreen(final int width, final int height, final int spacing)
    {
        this.width = width;
    }

    public void addItem(final MenuItem item)
    {
        items.addElement(item);
    }

    public MenuItem getSelected()
    {
        // Returns null when the list is empty.
        return items.isEmpty() ? null : (MenuItem) items.elementAt(selectedIndex);
    }

    /** Draws the items with the selected one at y, so that the cursor stands still. */
    public void draw(final Graphics g, final int x, final int y)
    {
        if (startDelay > 0)
        {
            --startDelay;
            return;
        }
        drawItems(g, x, y);
    }

    void drawItems(final Graphics g, final int x, final int y)
    {
        for (int i = 0; i < items.size(); ++i)
        {
            final MenuItem item = (MenuItem) items.elementAt(i);
            // Each item is offset from the selection by its own step per row, so selection 2 and
            // step 20 put item 0 40 pixels above y.
            item.draw(g, x, y + (i - selectedIndex) * item.step);
        }
    }

    public void handleKey(final int key)
    {
        final MenuItem selected = getSelected();
        if (key == -4)
        {
            back();
        } else if (key == -59 || key == 50)
        {
            // Adding size - 1 instead of subtracting 1 wraps without a negative index: item 0 of 6
            // becomes 5.
            selectedIndex = (selectedIndex + items.size() - 1) % items.size();
        } else if (key == -60 || key == 56)
        {
            selectedIndex = (selectedIndex + 1) % items.size();
        } else if ((key == -26 || key == 53 || key == -1) && selected instanceof ToggleItem)
        {
            ((ToggleItem) selected).toggle();
            if (selected == GameCanvas.soundItem)
            {
                // State 0 of the sound item means sound on.
                GameMidlet.playSound = ((ToggleItem) selected).state == 0;
                if (GameMidlet.playSound)
                {
                    GameMidlet.playSound(0);
                } else
                {
                    GameMidlet.stopSound();
                }
            }
        }
    }

    void back()
    {
        if (parent != null)
        {
            GameCanvas.nextScreen = parent;
            GameCanvas.leftPanelTextId = 17;
            GameCanvas.rightPanelTextId = -1;
            GameCanvas.beginSlideOutBack();
        }
    }
}
