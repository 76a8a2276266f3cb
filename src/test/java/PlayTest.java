/*
 * Plays through GameScreen's own screens with the game thread stopped, stepping frames with tick:
 * story, map, level, game over, level complete and ending. The tests check walking and shooting,
 * losing lives and the high-score name box. They also check moving on between levels, keeping the
 * saved level and lives across a restart, and reusing the sound players.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class PlayTest extends GameCase {
    /**
     * Play puts GameData on screen 2 and GameScreen on its story screen 3. Three story pages, each
     * closed by FIRE, lead to the map (0), and FIRE there opens level 1, paused.
     */
    @Test
    public void playLoadsThenShowsTheStoryAndTheMapThenTheLevel() throws Exception {
        menu();
        select(0);
        assertEquals(2, data.screen);
        assertEquals(3, screen.screen);
        stopGameThread();
        tick(1);
        screen.keyPressed(DOWN);
        // Two frames with DOWN held scroll the story down; two frames with UP bring it back to the
        // top.
        tick(2);
        screen.keyReleased(DOWN);
        assertTrue("text scrolled down", screen.storyScroll > 0);
        screen.keyPressed(UP);
        tick(2);
        screen.keyReleased(UP);
        assertEquals(0, screen.storyScroll);
        for (int page = 0; page < 3; ++page) {
            tick(1);
            assertEquals(page, screen.pageIndex);
            press(FIRE);
        }
        assertEquals(0, screen.screen);
        press(FIRE);
        assertEquals(1, screen.screen);
        assertEquals(1, screen.level);
        assertTrue(screen.paused);
    }

    @Test
    public void inALevelThePlayerWalksAndAShotSplitsAPiece() throws Exception {
        level();
        assertFalse(screen.paused);
        int x = screen.playerX64;
        screen.keyPressed(LEFT);
        tick(3);
        screen.keyReleased(LEFT);
        assertTrue(screen.playerX64 < x);
        // A size 1 piece 14 level units left of the player's centre, at height 40, lies in the
        // path of the shot, which reaches it within ten frames.
        onlyPiece(1, playerX() - 14, 40);
        press(FIRE);
        assertEquals(1, screen.shots.size());
        for (int i = 0; i < 10 && screen.bubbles.size() == 1; ++i) {
            tick(1);
        }
        // The shot splits the piece into two pieces of size 0 that move apart at equal speed, and
        // the split scores 50.
        assertEquals(2, screen.bubbles.size());
        assertEquals(50, screen.score);
        Piece left = (Piece)screen.bubbles.elementAt(0);
        Piece right = (Piece)screen.bubbles.elementAt(1);
        assertEquals(0, left.sizeIndex);
        assertEquals(-left.velocityX, right.velocityX);
    }

    @Test
    public void losingEveryLifeEndsTheGameAndAPlacingScoreTakesAName() throws Exception {
        level();
        // Popping a smallest piece first gives a score of 100, which places in the empty table; a
        // size 2 piece is then put on the player.
        screen.destroyBubble(onlyPiece(0, 10, 100));
        screen.lives = 1;
        onlyPiece(2, playerX() - 20, 150);
        for (int life = 1; life >= 0; --life) {
            // slowed, the piece stands still on the player
            screen.slowed = true;
            screen.slowStart = System.currentTimeMillis();
            tick(3);
            assertTrue(screen.health < 100);
            for (int i = 0; i < 40 && screen.lives == life && screen.screen == 1; ++i) {
                tick(1);
            }
            // Moves the shield's start back by more than ten seconds, so no running shield keeps
            // the next round from costing a life.
            screen.shieldStart -= 10001;
        }
        assertEquals(0, screen.lives);
        assertEquals("game over", 2, screen.screen);
        // Game over (screen 2) waits for FIRE; the next frame stores level 1 and 5 lives under lvl
        // and li, a fresh start for the next Play.
        press(FIRE);
        tick(1);
        assertEquals("1", data.getOptional("lvl"));
        assertEquals("5", data.getOptional("li"));
        waitFor("name box", () -> Display.getDisplay(data).getCurrent() instanceof TextBox);
        TextBox name = (TextBox)Display.getDisplay(data).getCurrent();
        name.setString("ANN");
        // A null command works here because commandAction handles the name box before it reads the
        // command.
        data.commandAction(null, name);
        assertEquals(1, data.entryCount);
        assertEquals("ANN", data.names[0]);
        assertEquals(100, data.scores[0]);
        assertEquals(1, data.screen);
    }

    @Test
    public void clearingALevelLeadsToTheNextTheMapEveryTenAndTheEndingAfterFifty() throws Exception {
        level();
        // With tick at 0 and every piece destroyed, one frame passes; then clearTime is moved a
        // second back so the wait before the level-complete screen (4) is over.
        screen.tick = 0;
        while (!screen.bubbles.isEmpty()) {
            screen.destroyBubble((Piece)screen.bubbles.elementAt(0));
        }
        tick(1);
        screen.clearTime -= 1000;
        tick(1);
        assertEquals("level complete", 4, screen.screen);
        press(FIRE);
        assertEquals(2, screen.level);
        assertEquals(1, screen.screen);
        // A first key unpauses level 2 before its frame is checked.
        press(RIGHT);
        // a pickup of the cleared level is gone with it
        tick(1);
        assertTrue(screen.popSprites.isEmpty());
        screen.setScreen(4);
        // Leaving level 10 goes to the map (0) and adds a life, taking 8 lives to 9.
        screen.level = 10;
        screen.lives = 8;
        press(FIRE);
        assertEquals(0, screen.screen);
        assertEquals(9, screen.lives);
        // Leaving level 50 goes to the ending (5) instead; after it the name box appears and the
        // saved level is back to 1.
        screen.level = 50;
        screen.setScreen(0);
        tick(1);
        screen.setScreen(4);
        press(FIRE);
        assertEquals("ending", 5, screen.screen);
        press(FIRE);
        tick(2);
        waitFor("name box", () -> Display.getDisplay(data).getCurrent() instanceof TextBox);
        assertEquals("1", data.getOptional("lvl"));
    }

    @Test
    public void theLeftSoftKeyLeavesAndPlayGoesOnFromTheSavedLevelAfterARestart() throws Exception {
        level();
        // Level 2 and three lives are saved on leaving with the left soft key, and Play picks them
        // up again.
        screen.lives = 3;
        screen.loadLevel(2);
        press(LEFT_SOFT);
        assertEquals(1, data.screen);
        select(0);
        assertEquals(2, screen.level);
        assertEquals(3, screen.lives);
        stopGameThread();
        press(LEFT_SOFT);
        select(6);
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // After Exit, initMIDlet starts a new MIDlet instance that reads the record store written
        // by the first, so Play resumes at level 2 with 3 lives.
        assertNotEquals(data, MIDletBridge.getCurrentMIDlet());
        data = (GameData)MIDletBridge.getCurrentMIDlet();
        screen = data.gameScreen;
        menu();
        select(0);
        assertEquals(2, screen.level);
        assertEquals(3, screen.lives);
    }

    @Test
    public void soundsComeFromTheBundledFilesThroughThePlayerAndAreKept() throws Exception {
        menu();
        select(0);
        // Play loads nine sounds with one player each; playing a sound again reuses its player and
        // adds none.
        assertEquals(9, screen.soundIds.size());
        assertEquals(9, screen.soundPlayers.size());
        screen.playSound(71, true);
        assertEquals(9, screen.soundPlayers.size());
    }
}
