/*
 * Base for the game's sprites: public position, bounds, state number and animation frames. The
 * current frame supplies both the image drawn and the size reported. Subclasses fill frames and
 * frame, and advance them by comparing each tick with startTick and tickInterval.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    public int x;
    public int y;
    public int startTick;
    public int tickInterval;
    public int maxX;
    public int maxY;
    public int state;
    public Image[] frames;
    public int frame;

    public Sprite(int x, int y, int startTicks, int maxX, int maxY)
    {
        this.x = x;
        this.y = y;
        this.startTick = startTicks;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public Image currentImage()
    {
        return frames[frame];
    }

    /**
     * Width and height follow the current frame, so they can change as an animation advances.
     * frames and frame must be set before either is called.
     */
    public int getWidth()
    {
        return currentImage().getWidth();
    }

    public int getHeight()
    {
        return currentImage().getHeight();
    }

    public void draw(Graphics g)
    {
        g.drawImage(currentImage(), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
