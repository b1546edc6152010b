import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable
{

    public void startApp()
    {
        if (SplashCanvas.instance != null) return; // resumed after a pause: the game goes on
        SplashCanvas.instance = new SplashCanvas();
        Display.getDisplay(this).setCurrent(SplashCanvas.instance);
        new Thread(this).start();
    }

    // Loads the images once, then starts a game: Easy, level 1
    public void run()
    {
        // The flag stops a second load when restart runs this again.
        if (!ImageCache.loaded) ImageCache.loadAll();
        GameCanvas.show(this, 1, 1);
    }

    public void restart()
    {
        GameCanvas.instance.score = 0;
        GameCanvas.instance.lives = 3;
        // The new thread runs run again, which shows Easy, level 1 with the score and lives just
        // reset.
        new Thread(this).start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
