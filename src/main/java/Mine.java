/*
 * Mine sprite: a single image that rises one pixel per step until it reaches the top edge, then
 * switches to state 2 and stops moving.
 */
import javax.microedition.lcdui.Image;

public class Mine extends Sprite
{

    public Mine(int x, int y, int startTicks, int maxX, int maxY, int state)
    {
        super(x, y, startTicks, maxX, maxY);
        tickInterval = 6;
        this.state = state;
        frames = new Image[1];
        frames[0] = ImageCache.getImage("/mine.png");
        frame = 0;
    }

    // State 1: rising, 2 gone
    public void update(int ticks)
    {
        // A startTick of -1 anchors the count to the first update, so a mine first updated at tick
        // 100 moves at 100, 106, 112 and so on.
        if (startTick == -1) startTick = ticks;
        if ((ticks - startTick) % tickInterval == 0 && state == 1)
        {
            if (y > 0)
            {
                y--;
            }
            else
            {
                state = 2;
            }
        }
    }
}
