/*
 * Checks the game's rules frame by frame inside a level: shots against blocks and pieces, a piece
 * bouncing off and landing on blocks, the effect of each pickup, the level clock, what a level
 * file sets up and climbing a ladder. The tests convert between level units and pixels by
 * levelScale/190, and piece and block positions are held in 64ths of a level unit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest extends GameCase {
    /**
     * Runs at most 12 frames, stopping early once the condition holds, and fails if the condition
     * still does not hold after that.
     */
    void tickUntil(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 12 && !condition.getAsBoolean(); ++i) {
            tick(1);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void shotsBreakBreakableBlocksStopAtSolidOnesAndPopTheSmallestPiece() throws Exception {
        level();
        // A piece at the far left keeps the level from ending when the others are gone.
        onlyPiece(0, 0, 100);
        // Mode 0 makes a breakable block; it sits in the shot's path above the player, and the
        // shot is used up on it.
        screen.spawnBlock(playerX() - 15, 100, 0, 0);
        press(FIRE);
        tickUntil("breakable block broken", () -> screen.blocks.isEmpty());
        assertTrue(screen.shots.isEmpty());
        screen.spawnEnemy(playerX() - 8, 60, 0, 0, 0);
        press(FIRE);
        // The smallest piece pops instead of splitting, which leaves only the far-left piece.
        tickUntil("smallest piece popped", () -> screen.bubbles.size() == 1);
        assertEquals(100, screen.score);
        // Mode 1 makes a solid block: the shot ends on it, the block stays and the piece behind it
        // is untouched.
        screen.spawnBlock(playerX() - 15, 100, 0, 1);
        screen.spawnEnemy(playerX() - 8, 60, 0, 0, 0);
        press(FIRE);
        tickUntil("shot stopped", () -> screen.shots.isEmpty());
        assertEquals(1, screen.blocks.size());
        assertEquals("the piece behind the block stays", 2, screen.bubbles.size());
    }

    @Test
    public void aPieceBouncesOffTheSideAndLandsOnTheTopOfABlock() throws Exception {
        level();
        screen.loadLevel(3);
        // the two stacked solid blocks at x 52 are joined into one from y 70 to 130
        Piece piece = onlyPiece(0, 30, 90);
        // jumpTable[0] as the x speed sends the piece right, towards the block.
        piece.velocityX = screen.jumpTable[0];
        tickUntil("bounced off the side", () -> piece.velocityX < 0);
        // column is the piece's left edge in 64ths; adding 16 as its width puts its right edge at
        // 54 or less.
        assertTrue(piece.column / 64 + 16 <= 54);
        Piece falling = onlyPiece(0, 49, 30);
        int lowest = 0;
        for (int i = 0; i < 20; ++i) {
            tick(1);
            lowest = Math.max(lowest, falling.row);
        }
        // row is the piece's top in 64ths, so resting on the block top at y 70 with 16 units of
        // height gives (70 - 16) * 64 = 3456.
        assertEquals("landed on the block", (70 - 16) * 64, lowest);
    }

    @Test
    public void everyPickupTakesItsEffect() throws Exception {
        level();
        for (int frame = 0; frame < 8; ++frame) {
            // resetPlayer and health 50 start each round, but effects such as maxShots carry over,
            // so case 4 sees 3 after case 3 gave 2.
            screen.resetPlayer();
            screen.health = screen.targetHealth = 50;
            long timer = screen.timerStart;
            // tick 240 + frame picks the kind: the pickup dropped by the popped size 1 piece shows
            // frame tick - 240, from 0 to 7.
            screen.tick = 240 + frame;
            screen.destroyBubble(onlyPiece(1, 0, 60));
            // The size 2 piece is there for pickup 2, which splits everything down to the
            // smallest: two halves plus four from it make 6.
            screen.spawnEnemy(0, 60, 0, 2, 0);
            HitSprite pickup = (HitSprite)screen.popSprites.lastElement();
            assertEquals(frame, pickup.getFrame());
            // Put on the ground where the player stands, so the next frame collects it.
            pickup.setPosition(screen.player.getX(), screen.groundY - screen.popSize);
            tick(1);
            assertFalse("collected", screen.popSprites.contains(pickup));
            switch (frame) {
                case 0: assertEquals(1, screen.spawnMode); break;
                case 1: assertTrue(screen.slowed); break;
                case 2: assertEquals("all split to the smallest", 2 + 4, screen.bubbles.size()); break;
                case 3: assertEquals(2, screen.maxShots); break;
                case 4: assertEquals(3, screen.maxShots); assertEquals(2, screen.spawnMode); break;
                case 5: assertTrue(screen.shieldActive); break;
                // Pickup 6 moves the clock's start 15000 ms later, which gives 15 seconds more.
                case 6: assertEquals(timer + 15000, screen.timerStart); break;
                // Pickup 7: one frame later, health reads 60, up from 50.
                default: tick(1); assertEquals("health kept", 60, screen.health);
            }
        }
    }

    @Test
    public void runningOutOfTimeCostsALifeAndRestartsTheClock() throws Exception {
        level();
        onlyPiece(0, 0, 100);
        tick(1);
        // With 90 seconds for the level, moving timerStart 30000 ms back shows 60, and 60000 ms
        // more runs the clock out.
        assertEquals(90, screen.timeLeft);
        screen.timerStart -= 30000;
        tick(1);
        assertEquals(60, screen.timeLeft);
        screen.timerStart -= 60000;
        tick(1);
        assertTrue(screen.dying);
        tick(25);
        // The lost life takes 5 lives to 4, and the restarted clock shows 90 again.
        assertEquals(4, screen.lives);
        assertEquals(90, screen.timeLeft);
    }

    @Test
    public void aLevelFileGivesTimeStartPiecesBlocksAndLadders() throws Exception {
        level();
        screen.loadLevel(4);
        assertEquals(90, screen.levelTime);
        // The file's start x of 104 level units, scaled by 160/190, gives 87.
        assertEquals(104 * 160 / 190, screen.spawnX);
        Piece piece = (Piece)screen.bubbles.elementAt(0);
        // The first piece is at column 20 with size 1 and speed jumpTable[1]; the block is at x
        // 60, 30 wide and solid; the ladder is at x 44 and 80 tall.
        assertEquals(20, piece.column / 64);
        assertEquals(1, piece.sizeIndex);
        assertEquals(screen.jumpTable[1], piece.velocityX);
        Rect block = (Rect)screen.blocks.elementAt(0);
        assertEquals(60, block.posX / 64);
        assertEquals(30, block.sizeW / 64);
        assertEquals(1, block.mode);
        Rect ladder = (Rect)screen.platforms.elementAt(0);
        assertEquals(44, ladder.posX / 64);
        assertEquals(80, ladder.sizeH / 64);
        // a level loaded first after a restart takes its own world's background
        screen.firstLoad = true;
        screen.loadLevel(10);
        assertEquals(176, screen.levelWidthPx);
        screen.loadLevel(3);
        // Of level 3's three blocks, the two stacked ones merge, which leaves two merged rects,
        // the first 60 tall.
        assertEquals(3, screen.blocks.size());
        assertEquals(2, screen.mergedBlocks.size());
        assertEquals(60, ((Rect)screen.mergedBlocks.elementAt(0)).sizeH / 64);
    }

    @Test
    public void aLadderIsClimbedUpAndDown() throws Exception {
        level();
        screen.loadLevel(4);
        // A piece at the far right keeps the level going.
        onlyPiece(0, 190, 100);
        Rect ladder = (Rect)screen.platforms.elementAt(0);
        // The ladder's x, in 64ths of a level unit, becomes the player's x in 64ths of a pixel
        // through levelScale/190.
        screen.playerX64 = ladder.posX * screen.levelScale / 190;
        tick(1);
        screen.keyPressed(UP);
        tick(40);
        screen.keyReleased(UP);
        // Forty frames with UP held bring the player's feet to the ladder's top, where the player
        // no longer clings.
        assertEquals("on top", ladder.posY * screen.levelScale / 190, screen.playerY64 + screen.playerH * 64);
        assertFalse(screen.clinging);
        screen.keyPressed(DOWN);
        tick(40);
        screen.keyReleased(DOWN);
        // Forty frames with DOWN held put the player back on the ground.
        assertEquals("down again", screen.groundY - screen.playerH, screen.playerY64 / 64);
    }
}
