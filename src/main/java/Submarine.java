/*
 * A horizontally moving submarine with a frameCount-frame sinking animation. update moves it one
 * pixel per tickInterval ticks, right in state 1 or left in state 2. Once it is half its width
 * past the far edge it becomes out of screen (3). setState(4) restarts timing at an 8-tick
 * interval; update then advances one animation frame per step until the last frame and marks it
 * sunk (5). draw centres the current image on x,y, mirrored horizontally for subs that entered
 * from the left.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Submarine extends Sprite {

    public static int frameCount = 5;
    protected int value = 0;
    public int hitTick = -1;
    public boolean fromLeft = false;
    Image[] flipFrames = null;

    public Submarine(int x, int y, int startTicks, int maxX, int maxY, int state, int interval, int value, String imageNameBase) {

        super(x, y, startTicks, maxX, maxY);

        this.state = state;
        if (state == 1) fromLeft = true;
        tickInterval = interval;
        this.value = value;
        try
        {
            frames = new Image[frameCount];
            flipFrames = new Image[frameCount];
            frame = 0;
            for (int j = 0; j < frameCount; j++)
            {
                String path = "/" + imageNameBase + j + ".png";
                String flipFile = "/flip-" + imageNameBase + j + ".png";

                frames[j] = ImageCache.getImage(path);
                flipFrames[j] = ImageCache.getImage(flipFile);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // States: 1 moving right, 2 moving left, 3 out of screen, 4 hit, 5 sunk
    public synchronized void update(int ticks)
    {
        if (startTick == -1) startTick = ticks;
        // tickInterval must be nonzero. The first call records startTick, so a step happens on
        // that tick and every tickInterval ticks after.
        if ((ticks - startTick) % tickInterval == 0)
        {
            if (state == 1)
            {
                if (x < maxX + getWidth() / 2)
                    x++;
                else
                    state = 3;
            }
            // This is a separate if rather than an else. A state-1 sub never turns into state 2
            // here, so at most one move happens per step.
            if (state == 2)
            {
                if (x > -getWidth() / 2)
                    x--;
                else
                    state = 3;
            }
            if (state == 4)
            {

                // After a hit the frames run 1, 2, 3, 4 on successive steps, and the next step
                // sets sunk. With interval 8 that is 32 ticks, about 640 ms at the game's 20 ms
                // frames.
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

    public void setState(int state) {
        this.state = state;
        if (this.state == 4)
        {
            // Resetting startTick makes the sinking animation time from the next update instead of
            // the sub's spawn tick.
            tickInterval = 8;
            startTick = -1;
        }

    }

    public void draw(Graphics g)
    {
        // Subs that entered from the left are drawn mirrored; others are drawn as loaded.
        int ops = fromLeft ? DirectGraphics.FLIP_HORIZONTAL : 0;
        DirectUtils.getDirectGraphics(g).drawImage(currentImage(), x, y, Graphics.VCENTER | Graphics.HCENTER, ops);
    }
}
