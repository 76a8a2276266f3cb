/*
 * Drives the menu with the phone's keys: the splash, the sliding carousel of entries, the score
 * table, the help text, the three option toggles and Exit. After each step it checks GameData's
 * screen number and GameScreen's fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameCase {
    /**
     * The splash stays on screen 0 until its picture is shown and a key is pressed; with no entry
     * hidden, all seven commands are there.
     */
    @Test
    public void startShowsTheSplashThenTheMenuOnTheFirstKey() throws Exception {
        waitFor("splash picture", () -> screen.transitionImage != null);
        assertEquals(0, data.screen);
        menu();
        assertTrue(screen.introReady);
        assertEquals(7, screen.menuEntryCount);
        assertEquals("Play", screen.currentCommand.getLabel());
    }

    @Test
    public void theCarouselSlidesBothWaysAndWraps() throws Exception {
        menu();
        // Entry 1's actor x before any slide is the reference for both checks.
        int x = screen.getActorAt(screen.menuLayer, 1).getX();
        press(RIGHT);
        waitFor("slide", () -> screen.scrollState == 0);
        assertEquals("Scores", screen.currentCommand.getLabel());
        // A step right moves the actor one spacing to the left.
        assertEquals(x - screen.spacing, screen.getActorAt(screen.menuLayer, 1).getX());
        press(LEFT);
        waitFor("slide", () -> screen.scrollState == 0);
        // Two steps left from Scores pass Play and wrap round to Exit, which leaves the actor one
        // spacing right of where it started.
        press(LEFT);
        waitFor("slide", () -> screen.scrollState == 0);
        assertEquals("Exit", screen.currentCommand.getLabel());
        assertEquals(x, screen.getActorAt(screen.menuLayer, 1).getX() - screen.spacing);
    }

    @Test
    public void scoresShowTheTableAndSelectReturns() throws Exception {
        menu();
        select(1);
        assertEquals(3, data.screen);
        assertNotNull(screen.scoresThread);
        // Select leaves the table, and the scores thread is stopped and its field cleared.
        press(FIRE);
        assertEquals(1, data.screen);
        assertNull(screen.scoresThread);
    }

    @Test
    public void helpEndsWithNameAndVersionAndScrolls() throws Exception {
        menu();
        select(2);
        assertEquals(4, data.screen);
        String last = (String)screen.scrollLines.lastElement();
        assertTrue(last, last.endsWith("Split Pieces 1.0.0"));
        // DOWN is held, not just pressed, until the offset grows, so scrolling runs while the key
        // is down.
        screen.keyPressed(DOWN);
        waitFor("scroll down", () -> screen.scrollOffset > 0);
        screen.keyReleased(DOWN);
        press(FIRE);
        assertEquals(1, data.screen);
    }

    @Test
    public void optionsSwitchAndShowTheirState() throws Exception {
        menu();
        for (int entry = 3; entry <= 5; ++entry) {
            HitSprite toggle = screen.getActorAt(screen.menuLayer, entry);
            int frame = toggle.getFrame();
            select(entry);
            // Each option's actor shows frame 0 or 1, so one select turns frame into 1 - frame and
            // a second turns it back.
            assertEquals(1 - frame, toggle.getFrame());
            select(entry);
            assertEquals(frame, toggle.getFrame());
        }
        // After the two selects per option, every option is back at its default.
        assertTrue(data.soundOn && data.vibrateOn && !data.lightOn);
        select(3);
        assertFalse(data.soundOn);
        screen.playSound(71, true);
        assertTrue("no sound plays with sound off", screen.soundIds.isEmpty());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        menu();
        select(6);
        // Exit ends this MIDlet, so the emulator's current MIDlet is no longer data and the render
        // thread is gone.
        assertNotSame(data, MIDletBridge.getCurrentMIDlet());
        assertNull(screen.renderThread);
    }
}
