/*
 * The player's ship has five frames. While its state says right or left, it moves one pixel every
 * second tick. When sinking, it steps through the frames and then ends in state 5. It is drawn
 * anchored at its bottom-left corner, so y is the bottom edge of the image rather than its top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ship extends Sprite
{

    public Ship(int x, int y, int startTicks, int maxX, int maxY)
    {
        super(x, y, startTicks, maxX, maxY);
        tickInterval = 2;
        state = 3;
        frames = new Image[5];
        for (int j = 0; j < frames.length; j++)
        {
            frames[j] = ImageCache.getImage("/ship" + j + ".png");
        }
        frame = 0;
    }

    // States: 1 moving right, 2 moving left, 3 still, 4 sinking, 5 sunk
    public void update(int ticks)
    {
        if (startTick == -1) startTick = ticks;
        if ((ticks - startTick) % tickInterval == 0)
        {
            // The right limit is maxX minus the current frame's width, so the ship stops with its
            // whole image still on screen.
            if (state == 1 && x < maxX - getWidth())
            {
                x++;
            }
            if (state == 2 && x > 0)
            {
                x--;
            }
            if (state == 4)
            {
                if (frame < frames.length - 1)
                {
                    frame++;
                }
                else
                {
                    state = 5;
                }
            }
        }
    }

    public void setState(int state)
    {
        this.state = state;
        if (this.state == 4)
        {
            // Sinking steps once every eighth tick, and resetting startTick restarts the count on
            // the next update. If that update is at tick t, frame 4 is reached at t+24 and state 5
            // at t+32.
            tickInterval = 8;
            startTick = -1;
        }
    }

    public void draw(Graphics g)
    {
        g.drawImage(currentImage(), x, y, Graphics.BOTTOM | Graphics.LEFT);
    }
}
