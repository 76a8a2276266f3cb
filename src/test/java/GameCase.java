import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a display, from an empty record store, and presses
 * the phone's keys on its screen.
 */
public abstract class GameCase {
    /**
     * Raw key codes, handed straight to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6;
    GameData data;
    GameScreen screen;
    Graphics graphics;

    @Before
    public void startMidlet() {
        // The manifest serves as the JAD, so getAppProperty("MIDlet-Name") answers as on a phone.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF", "GameData"});
        data = (GameData)MIDletBridge.getCurrentMIDlet();
        screen = data.gameScreen;
        // An off-screen image of the canvas size, so renderFrame can paint without a display.
        graphics = Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics();
    }

    @After
    public void stopMidlet() {
        // Stops the screen threads so none runs on into the next test.
        data.destroyApp(true);
    }

    void press(int key) {
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Fails with the given message after five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the menu after the splash and shows it with a first key. */
    void menu() throws InterruptedException {
        waitFor("menu after the splash", () -> data.screen == 1);
        press(FIRE);
    }

    /** Slides the menu to an entry (0 Play .. 6 Exit) and selects it. */
    void select(int entry) throws InterruptedException {
        while (screen.selectedIndex != entry) {
            press(RIGHT);
            // Each slide must end before the next press.
            waitFor("slide", () -> screen.scrollState == 0);
        }
        press(FIRE);
    }

    /** Stops the game thread, so that the test steps each frame with tick. */
    void stopGameThread() throws InterruptedException {
        Thread game = screen.gameThread;
        screen.stopThreads();
        // join makes sure the thread has finished before tick drives frames.
        game.join();
    }

    /** One frame of the game loop: update, then paint. */
    void tick(int frames) {
        for (int i = 0; i < frames; ++i) {
            screen.updateGame(100);
            screen.renderFrame(graphics);
        }
    }

    /**
     * Plays from the menu through the story and the map into the level, unpaused, with the game
     * thread stopped.
     */
    void level() throws InterruptedException {
        menu();
        select(0);
        stopGameThread();
        // Three story pages, then the map, then a key to unpause.
        for (int page = 0; page < 3; ++page) {
            tick(1);
            press(FIRE);
        }
        tick(1);
        press(FIRE);
        tick(1);
        press(RIGHT);
    }

    /** Removes the level's pieces and puts one of the given size at x, y (level units). */
    Piece onlyPiece(int size, int x, int y) {
        screen.bubbles.removeAllElements();
        screen.clearLayers(screen.pieceLayer);
        screen.spawnEnemy(x, y, 0, size, 0);
        return (Piece)screen.bubbles.elementAt(0);
    }

    /** The player's centre in level units. */
    int playerX() {
        // playerX64 is in 1/64 pixels. For example, playerX64 6400, playerW 16 and levelScale 160
        // give (100 + 8) * 190 / 160 = 128.
        return (screen.playerX64 / 64 + screen.playerW / 2) * 190 / screen.levelScale;
    }
}
