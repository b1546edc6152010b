/*
 * Runs the game screen. show() puts one shared canvas on the display. startGame sets the
 * difficulty parameters, shows a level banner for one second, stops any earlier loop thread and
 * starts a new one on run(). Every 20 ms the loop advances the ship, the bomb slots, the enemy
 * mines and one submarine per row, spawns subs and mines by chance, and checks collisions; the key
 * handlers only change the ship state or fill a bomb slot. paint draws into an off-screen buffer
 * and also detects the end of a round, calling onRoundEnd. That either restarts, raises
 * difficulty, or ends the game and shows a ten-record "name:points" high-score store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

    public String status = "nothing";

    public static final String[] difficultyNames = {"Easy", "Medium", "Hard"};
    private int rowCount = -1;
    private int bombSlots = -1;
    private int maxShots = -1;
    /**
     * Base points per speedIndex. A sub's value is pointValues[i] + level*difficulty*10, so
     * speedIndex 1 at level 1 on medium is worth 30+20 = 50.
     */
    private int[] pointValues = {40, 30, 20, 10};
    /**
     * Four entries per difficulty, indexed by (difficulty-1)*4 + speedIndex. The tick interval is
     * (entry*10 - level*multiplier)/10 in integer division, so on easy at speedIndex 0 and level 1
     * it is (30-1)/10 = 2.
     */
    private int[] intervals = {3, 4, 5, 5, 2, 3, 4, 4, 2, 2, 3, 3};
    private int[] multipliers = {1, 1, 1, 1};
    /**
     * Passed to rng.chance on each submarine movement step to decide whether a mine is dropped. It
     * is set per difficulty and level in startGame.
     */
    private int fireChance = -1;
    public static int hudHeight;
    public static int footerHeight;
    public int rowHeight = -1;

    public static String pointsLabel;
    public static String livesLabel;
    public static String ammoLabel;

    private Submarine[] subs = null;
    private Bomb[] bombs = null;
    private Vector shots = null;
    private Ship ship;

    public int difficulty = -1;
    public int score = 0;
    public int lives = 3;
    public int level = -1;
    public String message = null;

    private Image background;

    private ChanceRandom rng = new ChanceRandom();

    private Main midlet = null;

    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * Loop counter, advanced once per run() iteration. It serves as the tick value for every
     * sprite update and for each new sprite's start tick.
     */
    int frame = 0;
    Font bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private Thread gameThread = null;
    TextField nameField = null;
    String playerName = null;
    /**
     * Shared with the name-entry form's listener, which saves the score at this position.
     */
    int rank = 0;
    /**
     * Flipped after each drop, so successive bombs leave from alternate ends of the ship.
     */
    boolean dropOnRight = false;
    /**
     * Seeded in descending order when no store exists. The name:points format is split at the
     * first colon when ranking and listing.
     */
    private String[] defaultScores = {"Sub1:1000", "Sub2:900", "Sub3:800", "Sub4:700", "Sub5:600", "Sub6:500", "Sub7:400", 
		"Sub8:300", "Sub9:200", "Sub10:100"};
    public SoundPlayer effects = null;
    public boolean running = false;
    /**
     * When true, paint only clears the back buffer to white.
     */
    private boolean finished = false;

    Graphics bufferGraphics = null;
    /**
     * Created once in the constructor at the canvas size and reused for every frame.
     */
    Image backBuffer = null;

    /**
     * One canvas is reused for every game, so the sound player and back buffer are made only once.
     */
    public static GameCanvas instance = null;
    
    public static GameCanvas show(Main midlet, int difficulty, int level)
    {
        // The canvas is made current before startGame, so the banner repaint inside startGame can
        // appear. startGame then blocks the caller for about a second.
        if (instance == null) instance = new GameCanvas();
        Display.getDisplay(midlet).setCurrent(instance);
        try
        {
            instance.startGame(midlet, difficulty, level);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return instance;
    }

    public GameCanvas() {
        
        super();
        System.out.println("Sub Canvas constructor called");
        System.out.println("Creating effects");
        effects = new SoundPlayer();
        System.out.println("Creating offscreen");
        backBuffer = Image.createImage(getWidth(), getHeight());
        System.out.println("getting offscreen graphics");
        bufferGraphics = backBuffer.getGraphics();
    }

    public void restart() throws Exception {
        startGame(midlet, difficulty, level);
    }

    public void startGame(Main midlet, int difficulty, int level) throws Exception {
        System.out.println("initializing");
        this.difficulty = difficulty;
        this.level = level;
        this.midlet = midlet;
        hudHeight = 21;
        footerHeight = 20;
        pointsLabel = "P";
        livesLabel = "L";
        ammoLabel = "A";
        if (background == null)
        {
            background = ImageCache.getImage("/background.png");
        }
        finished = false;

        screenWidth = getWidth();
        screenHeight = getHeight();
        bombSlots = 3;
        effects.disable();
        // 1: easy, 2: medium, 3: hard
        switch (difficulty) {
            case 1:
                rowCount = 4;
                fireChance = 5 + 5 * level;
                maxShots = 5;
                break;

            case 2:
                rowCount = 5;
                fireChance = 10 + 10 * level;
                maxShots = 7;
                break;

            case 3:
                rowCount = 6;
                fireChance = 20 + 20 * level;
                maxShots = 10;
                break;

        }
        subs = new Submarine[rowCount];
        bombs = new Bomb[bombSlots];

        shots = new Vector();
        ship = new Ship(0, hudHeight, 0, screenWidth, screenHeight);
        ship.setX(screenWidth / 2 - ship.getWidth() / 2);

        // The play area between header and footer is split evenly into rows. For example, a
        // 128-pixel screen on easy gives (128-41)/4 = 21.
        rowHeight = (screenHeight - (hudHeight + footerHeight)) / rowCount;

        message = "Level " + level + " (" + difficultyNames[difficulty - 1] + ")";

        try {
            // With message set, this paint shows only the level banner. serviceRepaints makes it
            // appear before the one-second sleep.
            repaint();
            serviceRepaints();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
        // Do nothing
        }

        message = null;
        frame = 0;
        System.out.println("Clearing old runner...");
        // The old loop returns when it next checks running. join waits for that, so afterwards
        // only the new thread updates the game fields.
        running = false;
        if (gameThread != null) gameThread.join();
        gameThread = null;
        // try to clear heap
        Runtime.getRuntime().gc();
        System.out.println("Starting new runner...");
        if (gameThread == null) {
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public void keyRepeated(int keyCode) {
        status = "Key repeated";
    }

    public void keyPressed(int keyCode) {
        status = "Key pressed";
        int action = getGameAction(keyCode);
        // Input is ignored while another screen, such as the high-score form, is current.
        if (!isShown())
        {
            return;
        }

        // Ship states: 1 moving right, 2 moving left, 3 still, 4 sinking, 5 sunk
        switch (action) {
            case LEFT:
                // States 4 and 5 (sinking, sunk) lock steering, so keys cannot move a wrecked
                // ship.
                if (ship.getState() != 4 && ship.getState() != 5) {
                    ship.setState(2);
                }
                repaint();
                break;
            case RIGHT:
                if (ship.getState() != 4 && ship.getState() != 5) {
                    ship.setState(1);
                }
                repaint();
                break;
            case FIRE:
                // Finds the first free slot, one that is empty or holds a gone bomb. If all
                // bombSlots bombs are still falling, FIRE does nothing. With slots [falling, gone,
                // empty], slot 1 is reused.
                int j = 0;
                for (; j < bombSlots; j++) {
                    if (bombs[j] == null || bombs[j].getState() == 2) {
                        break;
                    }
                }
                if (j == bombSlots) {
                    break;
                }
                if (dropOnRight) {
                    // The bomb starts 3 pixels inside the right or left edge of the ship, at the
                    // header line, and begins its timing at the current frame.
                    bombs[j] = new Bomb(ship.getX() + ship.getWidth() - 3, hudHeight, frame, screenWidth, screenHeight, 1);
                }
                else {
                    bombs[j] = new Bomb(ship.getX() + 3, hudHeight, frame, screenWidth, screenHeight, 1);
                }
                effects.playStart();
                dropOnRight = !dropOnRight;
                break;
        }

    }

    public void keyReleased(int keyCode) {
        status = "Key released";
        if (!isShown())
        {
            return;
        }

        // Releasing any key stops the ship unless it is sinking or sunk.
        if (ship.getState() != 4 && ship.getState() != 5) {
            ship.setState(3);
        }
        repaint();
    }

    public void run() {
        // Target frame length in milliseconds.
        int frameTicks = 20;
        try {
            while (true) {
                long startTicks = System.currentTimeMillis();

                if (!running)
                {
                    return;
                }
                if (message == null) // Only update stuff when no message is held on the screen
                {
                    ship.update(frame);

                    for (int j = 0; j < bombSlots; j++) {
                        if (bombs[j] != null) {
                            bombs[j].update(frame);
                        }
                    }
                    // j only advances when nothing was removed, so the element shifted into slot j
                    // is not skipped.
                    int j = 0;
                    while (j < shots.size()) {
                        Mine m = (Mine)shots.elementAt(j);
                        m.update(frame);
                        if (m.getState() == 2) {
                            shots.removeElementAt(j);
                        }
                        else {
                            j++;
                        }

                    }

                    // Submarine states: 1 moving right, 2 moving left, 3 out of screen, 4 hit, 5 sunk
                    for (int row = 0; row < rowCount; row++) {
                        Submarine sub = subs[row];
                        // An empty row or one whose sub left the screen can respawn by chance. A
                        // sunk sub (state 5) goes to the else branch and is never replaced, which
                        // is how rows become cleared for the level-complete test in paint.
                        if (sub == null || sub.getState() == 3) {
                            if (rng.chance(15)) {
                                // speedIndex picks the interval entry, the point value, the
                                // multiplier and the image set "suba" to "subd". fromLeft sets
                                // both the start side and the direction state.
                                int speedIndex = rng.nextInt(4);
                                boolean fromLeft = rng.chance(500);
                                // y is hudHeight + footerHeight + row*rowHeight; with rowHeight
                                // 21, row 2 sits at 21+20+42 = 83. The x given here is overwritten
                                // below, once the sub's width can be read.
                                sub = new Submarine(fromLeft ? 0 : screenWidth, hudHeight + footerHeight + (row * rowHeight), frame, screenWidth, screenHeight, fromLeft ? 1 : 2, (intervals[(difficulty - 1) * 4 + speedIndex] * 10 - level * multipliers[speedIndex]) / 10, pointValues[speedIndex] + level * difficulty * 10, "sub" + (char)('a' + speedIndex));
                                // The sub starts half its width beyond the edge. Subs are drawn
                                // centred on x, so it slides in from fully off-screen.
                                if (fromLeft) {
                                    sub.setX(-sub.getWidth() / 2);
                                }
                                else {
                                    sub.setX(screenWidth + sub.getWidth() / 2);
                                }
                                subs[row] = sub;
                            }
                        }
                        else {
                            sub.update(frame);
                            // Uses the same modulo test as Submarine.update, so a mine can only be
                            // dropped on steps where a moving sub actually moves. Live mines are
                            // capped at maxShots.
                            if ((frame - sub.startTick) % sub.tickInterval == 0 && (sub.getState() == 2 || sub.getState() == 1)) {
                                if (rng.chance(fireChance) && shots.size() < maxShots) {
                                    Mine m = new Mine(sub.getX() + sub.getWidth() / 2, sub.getY() - sub.getHeight() / 2, frame, screenWidth, screenHeight, 1);
                                    shots.addElement(m);
                                }
                            }
                        }

                    }
                    checkCollisions();
                }
                repaint();

                long elapsed = System.currentTimeMillis() - startTicks;
                if (elapsed < frameTicks)
                {
                    // Object.wait needs this object's monitor. The loop sleeps for the rest of the
                    // 20 ms; a frame that runs longer goes straight on to the next.
                    synchronized (this) {
                        this.wait(frameTicks - elapsed);
                    }
                }
                frame++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Axis-aligned box overlap with inclusive edges, so touching boxes count as a hit. For
        // example, x1=0, w1=10 and x2=10 overlap on x.
        return (((x2 >= x1 && x2 <= x1 + w1) || (x1 >= x2 && x1 <= x2 + w2)) && ((y2 >= y1 && y2 <= y1 + h1) || (y1 >= y2 && y1 <= y2 + h2)));
    }

    public void checkCollisions() {
        for (int j = 0; j < bombSlots; j++) {
            Bomb b = bombs[j];
            if (b == null || b.getState() == 2) {
                continue;
            }
            for (int row = 0; row < rowCount; row++) {
                Submarine sub = subs[row];
                // Subs that are off-screen, hit or sunk cannot be hit again, so each sub scores at
                // most once.
                if (sub == null || sub.getState() == 3 || sub.getState() == 5 || sub.getState() == 4) {
                    continue;
                }
                // The sub box runs from x - width/2 to x + width/2, matching the centred drawing.
                // Vertically it runs from the sub's y down half its height.
                if (collides(b.getX(), b.getY(), b.getWidth(), b.getHeight(), sub.getX() - sub.getWidth() / 2, sub.getY(), sub.getWidth(), sub.getHeight() / 2)) {
                    b.setState(2);
                    sub.setState(4);
                    effects.playHit();
                    score += sub.value;
                }
            }

        }

        for (int idx = 0; idx < shots.size(); idx++) {
            Mine m = (Mine)shots.elementAt(idx);
            if (m.getState() == 2) {
                continue;
            }
            // Once the ship is sinking, no further mines are tested, so one sink costs exactly one
            // life.
            if (ship.getState() == 4 || ship.getState() == 5) {
                return;
            }
            // The ship's box is taken as one ship height above its y.
            if (collides(m.getX(), m.getY(), m.getWidth(), m.getHeight(), ship.getX(), ship.getY() - ship.getHeight(), ship.getWidth(), ship.getHeight())) {
                m.setState(2);
                ship.setState(4);
                effects.playSink();
                lives--;
            }
        }

    }

    /**
     * Called from paint. keepLevel is true after losing the ship and false after a completed
     * level.
     */
    public void onRoundEnd(boolean keepLevel) {
        if (lives <= 0) {
            endGame();
            // endGame has already shown the end screens; lives is reset so the next game starts
            // with three.
            lives = 3; // game will restart
        }
        else {
            if (!keepLevel) {
                level++;
            }
            // The restart runs on a Timer thread after one second. This keeps startGame's sleep
            // and join off the painting thread.
            if (level <= 1) {
                Timer t = new Timer();
                t.schedule(new TimerTask() {

                    public void run() {
                        try {
                            restart();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
            else {
                // Past level 1, play moves to the next difficulty at level 1. The recursive call
                // with keepLevel true then schedules that restart. For example, medium level 1
                // completed gives level 2, then hard level 1. Beyond hard the game ends.
                if (difficulty < 3) {
                    difficulty++;
                    level = 1;
                    onRoundEnd(true);
                }
                else {
                    endGame();
                }
            }
        }
    }

    public void endGame() {

	// The forced repaint takes paint's finished branch. Clearing running ends the loop at its next
	// check.
	finished = true;
	repaint();
	serviceRepaints();
	running = false;
        
        RecordStore store = null;
        try {
            try {
                // Opening without create throws when the store is missing; that exception is
                // swallowed and the store is then created, seeded and reopened. A new store
                // numbers its records from 1, so the ten defaults become records 1 to 10.
                store = RecordStore.openRecordStore("DeepBlue1", false);
            }
            catch (Exception e) {}

            if (store == null) {
                store = RecordStore.openRecordStore("DeepBlue1", true);
                for (int i = 0; i < 10; i++) {
                    store.addRecord(defaultScores[i].getBytes(), 0, defaultScores[i].length());
                }
                store.closeRecordStore();
                store = RecordStore.openRecordStore("DeepBlue1", true);
            }
            rank = 0;
            // Records are taken as sorted in descending order. rank ends at the last position
            // whose points exceed the score, and the increment gives the new slot. Against the
            // defaults, 650 beats neither 1000 nor 700 and gets rank 5; 50 gets rank 11, off the
            // table; a tie ranks below the existing entry.
            for (int i = 1; i <= 10; i++) {
                byte[] b = store.getRecord(i);
                String entry = new String(b);

                int points = Integer.parseInt(entry.substring(entry.indexOf(":") + 1));
                if (points > this.score) {
                    rank = i;
                }
            }
            rank++;
            store.closeRecordStore();


            if (rank <= 10) {
                Form form = new Form("High score! " + score + " points");
                nameField = new TextField("Enter your name", null, 20, TextField.ANY);
                form.append(nameField);
                form.addCommand(new Command("Enter", Command.OK, 1));
                form.setCommandListener(new CommandListener() {

                    public void commandAction(Command c, Displayable d) {
                        playerName = nameField.getString();
                        saveScore(playerName, rank);
                    }
                });
                Display.getDisplay(midlet).setCurrent(form);
            }
            else {
                // Rank 11 skips writing and only shows the table.
                saveScore(null, 11);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveScore(String playerName, int rank) {
        String scoreString = null;
        RecordStore store = null;
        try {
            if (rank <= 10) {
                store = RecordStore.openRecordStore("DeepBlue1", false);
                scoreString = playerName + ":" + score;

                if (store != null) {
                    // Copy the records down to make room for the new one
                    for (int j = 10; j > rank; j--) {
                        byte[] rec = store.getRecord(j - 1);
                        store.setRecord(j, rec, 0, rec.length);
                    }
                    // Now write this one
                    store.setRecord(rank, scoreString.getBytes(), 0, scoreString.length());

                    store.closeRecordStore();
                }
            }

            store = RecordStore.openRecordStore("DeepBlue1", false);

            List list = new List("High scores", List.IMPLICIT);
            String description = null;
            for (int i = 1; i <= 10; i++) {
                byte[] b = store.getRecord(i);
                String entry = new String(b);

                // The name is the text before the first colon and the points are the text after
                // it.
                String name = entry.substring(0, entry.indexOf(":"));

                entry = entry.substring(entry.indexOf(":") + 1);

                description = i + ". " + name + " " + entry;
                list.append(description, null);
            }
            list.addCommand(new Command("Play again", Command.OK, 1));
            list.addCommand(new Command("Exit", Command.EXIT, 1));
            list.setCommandListener(new CommandListener() {

                public void commandAction(Command c, Displayable d) {
                    // The two commands are told apart by their label text.
                    if (c.getLabel().equals("Exit")) {
                        midlet.notifyDestroyed();
                    }
                    else
                    {
                        midlet.restart();
                    }
                }
            });
            Display.getDisplay(midlet).setCurrent(list);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        if (finished)
        {
            bufferGraphics.setColor(0xffffff);
            bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
            return;
        }

        // Nothing is drawn before the first startGame has created the ship.
        if (ship == null) {
            return;
        }

        bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setColor(0x0);
        if (message == null) {
            bufferGraphics.setFont(smallFont);
            bufferGraphics.drawString(pointsLabel + ": " + score, 0, 0, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawString(livesLabel + ": " + lives, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
            int remaining = 0;
            for (int j = 0; j < bombSlots; j++) {
                // Ammo shown is the count of free bomb slots, using the same test as FIRE.
                if (bombs[j] == null || bombs[j].getState() == 2) {
                    remaining++;
                }
            }
            bufferGraphics.drawString(ammoLabel + ": " + remaining, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            if (ship.getState() == 5) {
                // Setting message first makes the next paint take the banner branch, so onRoundEnd
                // runs once. It also pauses the loop's updates until startGame clears the message.
                message = "Ship destroyed";
                onRoundEnd(true);
            }
            else {
                ship.draw(bufferGraphics);
                // Rows that are empty or can still spawn count as remaining; sunk submarines do not
                remaining = 0;
                for (int i = 0; i < rowCount; i++) {
                    Submarine sub = subs[i];
                    if (sub != null && sub.getState() != 3)
                    {
                        // Sunk subs (state 5) are neither drawn nor counted, so a level ends when
                        // every row holds a sunk sub.
                        if (sub.getState() == 2 || sub.getState() == 1 || sub.getState() == 4)
                        {
                            sub.draw(bufferGraphics);
                            remaining++;
                        }
                    }
                    else
                    {
                        remaining++;
                    }
                }

                // Bombs and mines are drawn only while some row can still hold a live or spawnable
                // sub.
                if (remaining > 0)
                {
                    for (int a = 0; a < bombSlots; a++)
                    {
                        Bomb b = bombs[a];
                        if (b == null || b.getState() == 2) continue;
                        b.draw(bufferGraphics);
                    }
                    for (int a = 0; a < shots.size(); a++)
                    {
                        Mine mn = (Mine)shots.elementAt(a);
                        if (mn.getState() == 2) continue;
                        mn.draw(bufferGraphics);
                    }
                }
                else
                {
                    // keepLevel false makes onRoundEnd advance the level.
                    message = "Level complete";
                    onRoundEnd(false);
                }
            }
        }
        else {
            bufferGraphics.setFont(bigFont);
            bufferGraphics.drawString(message, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The finished frame reaches the screen in a single draw of the back buffer.
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
