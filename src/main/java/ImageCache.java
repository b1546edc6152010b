/*
 * Preloads every sub frame, ship frame, the bomb, the mine and the background into a static table
 * keyed by "/" plus the file name. The splash message gains a dot per image so loading progress
 * shows, and loaded is set at the end. A flipped copy is stored under "/flip-" plus the name
 * instead. getImage only looks keys up, so callers get null for any image not loaded first.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache {
    public static boolean loaded = false;
    public static Hashtable images = new Hashtable();

    public static void loadAll()
    {
        SplashCanvas.message = "Loading";
        SplashCanvas.instance.repaint();
        SplashCanvas.instance.serviceRepaints();

        // Loads sub<letter><frame>.png for letters a to d and frames 0 to frameCount-1. These
        // match the "sub" + ('a' + speedIndex) names that GameCanvas passes to Submarine.
        for (char c = 'a'; c <= 'd'; c++)
        {
            for (int r = 0; r < Submarine.frameCount; r++)
            {
                loadImage("sub" + c + r + ".png");
            }
        }
        for (int i = 0; i <= 4; i++)
        {
            loadImage("ship" + i + ".png");
        }
        System.out.println("Loading bomb");
        loadImage("bomb.png");
        System.out.println("Loading mine");
        loadImage("mine.png");
        System.out.println("Loading bg");
        loadImage("background.png");
        SplashCanvas.message = "";
        SplashCanvas.instance.repaint();
        SplashCanvas.instance.serviceRepaints();
        loaded = true;
    }

    public static void loadImage(String name)
    {
        loadImageMaybeFlipped(name, false);
    }

    /**
     * A load failure is printed, and that key stays absent from the table.
     */
    public static void loadImageMaybeFlipped(String name, boolean flip)
    {
        SplashCanvas.message += ".";
        SplashCanvas.instance.repaint();
        SplashCanvas.instance.serviceRepaints();

        Image img;
        try
        {
            img = Image.createImage("/" + name);
            if (img != null)
            {
                if (flip)
                {
                    Image flipped = Image.createImage(img.getWidth(), img.getHeight());
                    Graphics flipGraphics = flipped.getGraphics();
                    // Draws the source mirrored left to right into a new mutable image of the same
                    // size, using the Nokia DirectGraphics extension.
                    DirectUtils.getDirectGraphics(flipGraphics).drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    images.put("/flip-" + name, flipped);
                }
                else
                {
                    images.put("/" + name, img);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static Image getImage(String key)
    {
        return (Image)images.get(key);
    }
}
