/*
 * Splash screen: fills the whole canvas with one color, then draws a large bold title ending just
 * above the centre and the shared message starting just below it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas
{

    public static SplashCanvas instance = null;
    /**
     * Static, so code elsewhere can change the text; paint reads it each time, so the next repaint
     * shows the change.
     */
    public static String message = "";

    protected void paint(Graphics g)
    {
        g.setColor(0x000080);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("Deep Blue", getWidth() / 2, getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(message, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
