/*
 * A single-image bomb sprite that moves down one pixel every tickInterval ticks while falling
 * (state 1). When it reaches maxY it turns to state 2, gone.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class Bomb extends Sprite
{

    public static Hashtable bombCache = new Hashtable();

    public Bomb(int x, int y, int startTicks, int maxX, int maxY, int state)
    {
        super(x, y, startTicks, maxX, maxY);
        tickInterval = 6;
        this.state = state;
        try
        {
            frames = new Image[1];
            frames[0] = ImageCache.getImage("/bomb.png");
            frame = 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // State 1: falling, 2: gone
    public void update(int ticks)
    {
        // The first update records the tick, so movement counts from that tick. With interval 6
        // the bomb moves at startTick, startTick+6, startTick+12, and so on.
        if (startTick == -1) startTick = ticks;
        if ((ticks - startTick) % tickInterval == 0 && state == 1)
        {
            if (y < maxY)
            {
                y++;
            }
            else
            {
                state = 2;
            }
        }
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
