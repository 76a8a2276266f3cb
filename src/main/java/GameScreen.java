/*
 * Runs a handset game screen that draws an animated menu, a high-score list, a scrolling help text
 * and a side-scrolling action game. In the game the player fires vertical shots that split
 * bouncing pieces into smaller ones until the last is gone. One Runnable serves several threads:
 * run() picks a loop by checking which thread field holds the current thread, and a loop ends once
 * its field no longer does. Key events become a bit mask in keyState, which handleKeys and
 * handleInput turn into menu moves or into pendingAction for updateGame. updateGame advances the
 * game once per tick and renderFrame paints it. The constructor must run before loadResources, and
 * loadResources before startGame and any game frame.
 */
import com.siemens.mp.color_game.GameCanvas;
import com.siemens.mp.color_game.Layer;
import com.siemens.mp.color_game.LayerManager;
import com.siemens.mp.game.Light;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.control.VolumeControl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameCanvas
implements Runnable {
    /**
     * Most recently created manager. Callers keep the int handle from addLayerManager instead,
     * because every handle indexes layerManagers.
     */
    LayerManager layerManager;
    /**
     * Layer managers in creation order. menuLayer, playerLayer, popLayer, popShadowLayer,
     * pieceLayer and blockLayer are indexes into this vector.
     */
    Vector layerManagers = new Vector();
    public GameData data;
    Image bannerImage;
    /**
     * soundPlayers, soundTypes and soundIds are parallel: one index is one cached sound. Its type
     * is 1 for a MelodyComposer, or 3 or 5 for a Player, and all three vectors must grow and
     * shrink together.
     */
    Vector soundPlayers = new Vector();
    Vector soundTypes = new Vector();
    Vector soundIds = new Vector();
    /**
     * Level passed to VolumeControl.setLevel, whose scale is 0 to 100. setScreen sets 70 during
     * the story and map music and 100 otherwise.
     */
    private int volume = 100;
    public Thread gameThread = null;
    /**
     * Target milliseconds per game frame, set by setFrameDelay from a frame rate.
     */
    int frameDelayMs = 0;
    /**
     * When true, the directional game actions set the high bits 0x400000 to 0x4000000 instead of
     * the bits shared with the number keys.
     */
    boolean altKeys = false;
    /**
     * Table of 256 signed bytes read from config data. Callers index it 0 to 255 and scale the
     * entry by n/127, so it acts as a wave with amplitude n.
     */
    public byte[] sineTable;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_4 = 4;
    public static final int BIT_8 = 8;
    public static final int BIT_16 = 16;
    public static final int BIT_32 = 32;
    public static final int BIT_64 = 64;
    public static final int BIT_128 = 128;
    public static final int BIT_256 = 256;
    public static final int BIT_512 = 512;
    public static final int BIT_1024 = 1024;
    public static final int BIT_2048 = 2048;
    public static final int BIT_4096 = 4096;
    public static final int BIT_8192 = 8192;
    public static final int BIT_16384 = 16384;
    public static final int BIT_32768 = 32768;
    public static final int BIT_65536 = 65536;
    public static final int BIT_131072 = 131072;
    public static final int BIT_262144 = 262144;
    public static final int BIT_524288 = 524288;
    public static final int BIT_1048576 = 1048576;
    public static final int BIT_2097152 = 2097152;
    public static final int BIT_4194304 = 4194304;
    public static final int BIT_8388608 = 8388608;
    public static final int BIT_16777216 = 16777216;
    public static final int BIT_33554432 = 33554432;
    public static final int BIT_67108864 = 67108864;
    public static final int BIT_2_SECOND = 2;
    /**
     * Two extra device key codes read in loadConfig. They map to keyState bits 0x4000 and 0x8000.
     */
    int[] keyCodes = new int[2];
    /**
     * Bit mask of held keys. Key 0 to 9 sets bit 1<<digit, '*' sets 0x400, '#' sets 0x800 and the
     * two configured keys set 0x4000 and 0x8000. Game actions share the digit bits: LEFT 0x10,
     * RIGHT 0x40, UP 4, DOWN 0x100, FIRE 0x20.
     */
    protected long keyState;
    public static final int MAX_LEVEL = 7;
    public static final int JUMP_TICKS = 20;
    public static final int SPEED_SCALE = 10;
    /**
     * renderThread, scoresThread, introThread, scrollThread and gameThread act as stop tokens.
     * Setting one to null, or to a new thread, makes the matching loop exit at its next check.
     */
    Thread renderThread = null;
    Thread scoresThread = null;
    Thread introThread = null;
    Thread scrollThread = null;
    /**
     * Loading progress from 0 to 100, drawn as a bar by paintSplash.
     */
    int progress = 0;
    int selectedIndex = 0;
    /**
     * Help text scroll direction: 1 scrolls up, 6 scrolls down and 0 holds still. These match the
     * MIDP UP and DOWN game action codes.
     */
    int scrollDir = 0;
    Image backdrop = null;
    Image backdropDither = null;
    Image transitionImage = null;
    Command[] commands;
    Command currentCommand;
    long frameCount = 0L;
    /**
     * Start time of the menu slide. Together with scrollStartX it lets renderLoop place the
     * sprites for each 20 ms step.
     */
    long scrollStartTime = -1L;
    /**
     * Menu slide state: 0 idle, 5 slides entries right after moving back, 2 slides them left after
     * moving forward. While it is not 0, handleInput ignores keys.
     */
    int scrollState = 0;
    int menuEntryCount;
    boolean introReady = false;
    Font titleFont;
    Vector menuSprites;
    int[] scrollStartX;
    int minScrollX;
    int maxScrollX;
    int spacing;
    int firstOption;
    int menuLayer;
    int textColor = 0;
    int bgColor = 0;
    /**
     * Help text area, computed once from the canvas size: the width leaves 6 pixels for the scroll
     * bar and the height leaves room for the 16-pixel title band.
     */
    int scrollWidth = this.getWidth() - 6;
    int scrollHeight = this.getHeight() - 26;
    int lineWidth;
    int lineHeight;
    int lineY = 2;
    int textPos;
    int lineLen;
    int scanIndex;
    int spaceIdx;
    /**
     * Largest scroll offset in pixels for the help text, computed in prepareScrollText.
     */
    int scrollMax = 0;
    Font boldFont = Font.getFont(0, 1, 8);
    Font plainFont = Font.getFont(0, 0, 8);
    String helpText;
    String remainingText;
    String lineText;
    String helpTitle;
    Vector scrollLines;
    int scrollOffset = 0;
    /**
     * Glyph order in digitSheet. Glyph i sits at y = i * digitHeight, so indexOf gives the
     * vertical offset. A character outside this set gives -1, which shifts the sheet below the
     * clip window and draws nothing.
     */
    static final String FONT_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.,:-!?";
    static final int TILE_UNITS = 64;
    static final int MODE_ONE = 1;
    static final int MODE_TWO = 2;
    static final int MODE_FOUR = 4;
    static final int MODE_EIGHT = 8;
    static final int SPLIT_FOUR = 4;
    static final int MODE_NONE = 0;
    static final int TEXT_GAP = 12;
    static final int CHAR_WIDTH_8 = 8;
    static final int ZERO = 0;
    static final int ONE = 1;
    static final int TWO = 2;
    static final int EIGHT = 8;
    static final int STATE_NONE = 0;
    static final int STATE_ONE = 1;
    static final int STATE_TWO = 2;
    static final int STATE_THREE = 3;
    static final int STATE_FOUR = 4;
    static final int STATE_FIVE = 5;
    static final int STATE_SIX = 6;
    static final int STATE_SEVEN = 7;
    static final int LOAD_DELAY_MS = 4000;
    static final int MAX_TIME_MS = 10000;
    static final int ESCAPE_KEY = 27;
    static final int BURST_COUNT = 5;
    static final int MAX_BUBBLES = 10;
    static final int ENEMY_SPEED = 50;
    static final int ENEMY_LIMIT = 50;
    static final int CHOICE_NONE = 0;
    static final int CHOICE_ONE = 1;
    static final int CHOICE_TWO = 2;
    static final int CHOICE_THREE = 3;
    static final int CHOICE_FOUR = 4;
    static final int CHOICE_FIVE = 5;
    static final int SCREEN_WIDTH_HINT = 190;
    static final int HIT_RADIUS = 16;
    static final int SHAKE_LEN = 10;
    /**
     * Climbing animation: frames 16 to 19 and back, played as a ping-pong loop.
     */
    static final byte[] walkFrames = new byte[]{16, 17, 18, 19, 18, 17};
    /**
     * Block width and height per block type, indexed by the type byte in the level file.
     */
    static final byte[][] blockSizes = new byte[][]{{30, 10}, {10, 30}};
    int walkIndex = 0;
    int lineGap = 0;
    int tileSize;
    /**
     * Piece diameter per size index in level units, where the level is 190 units tall. Index 0 is
     * the smallest piece, and a split gives two pieces one index lower.
     */
    static final int[] sizeTable = new int[]{16, 28, 40};
    /**
     * Per-size step added to a piece's vertical speed each tick. loadLevel rewrites entry 0 so
     * small pieces fall faster on later levels.
     */
    int[] speedTable = new int[]{90, 100, 80};
    /**
     * Per-size horizontal speed in 1/64 level units per tick. The sign of a piece's velocityX
     * gives its direction.
     */
    int[] jumpTable = new int[]{128, 160, 192};
    /**
     * Per-size launch value. Multiplied by 64 it becomes a piece's upward phase after a floor or
     * block-top bounce, which sets how high it rises.
     */
    int[] phaseTable = new int[]{12, 16, 16};
    /**
     * Inset per piece size, applied on every side of a piece sprite's collision rectangle. It
     * exists only when useCollision is set.
     */
    int[] collisionInsets;
    /**
     * Milliseconds between clearing a level and showing the level-clear screen.
     */
    int timeout = 0;
    /**
     * Active shots. Each Bounds holds the column x, a segment count y, the firing tick w, the mode
     * h, the base extent and the top limit count, all in level units.
     */
    Vector shots = new Vector();
    Vector particles = new Vector();
    Vector creditLines = null;
    Thread spareThread = null;
    /**
     * Level blocks. Index i matches sprite i in blockLayer, so a removal must happen in both
     * places at the same index.
     */
    Vector blocks = null;
    /**
     * Pieces in play. Index i matches sprite i in pieceLayer, which is why removals call
     * removeLayerAt with the piece's index first.
     */
    Vector bubbles = null;
    /**
     * Climbable posts from the level file. They have no sprite and renderFrame draws them straight
     * from platformImage.
     */
    Vector platforms = new Vector();
    /**
     * Copy of blocks in which touching solid blocks are joined. It is used only for piece bounces,
     * so one wall gives one clean bounce instead of several.
     */
    Vector mergedBlocks;
    /**
     * popSprites, popTicks and popYs are parallel per dropped item: the sprite, the tick it
     * spawned and its start y. Sprite j in popShadowLayer is the shadow of item j.
     */
    Vector popSprites = new Vector();
    Vector popTicks = new Vector();
    Vector wrapLines = null;
    Vector popYs = new Vector();
    Image levelBackground = null;
    Image popImage = null;
    Image popShadowImage = null;
    Image[] pieceImages;
    Image hudImage = null;
    /**
     * When not null, renderFrame shows this image instead of the live scene: a story page, the
     * map, the credits backdrop, or a snapshot taken for a transition.
     */
    Image frameBuffer = null;
    Image[] blockImages = null;
    Image moverSheet;
    Image spikeImage;
    Image digitSheet;
    Image textPanel;
    Image platformImage;
    Image panelImage;
    Image transitionBand;
    Image scrollTile = null;
    int pageIndex = 0;
    int moveSpeed;
    int moverRowH;
    int moverWidth;
    int levelScale;
    int screenWidth;
    int screenHeight;
    int digitWidth;
    int digitHeight;
    int popSize;
    /**
     * Player position in pixels times 64. Movement works in these units so fractional speeds add
     * up, and renderFrame divides by 64 to place the sprite.
     */
    int playerX64;
    int playerY64;
    int playerW;
    int playerH;
    int camX;
    /**
     * Game sub-screen: 0 map, 1 play, 2 after the last life is lost, 3 story pages, 4 after a
     * level is cleared, 5 credits.
     */
    int screen = 1;
    int playerFrame;
    /**
     * Total story text height in pixels, or -1 until the first page has been drawn. Scrolling is
     * limited to storyHeight - panelHeight.
     */
    int storyHeight = -1;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int storyScroll;
    int scrollStep;
    int spawnX;
    int spawnY;
    HitSprite player = null;
    HitSprite popSprite = null;
    HitSprite popShadow = null;
    HitSprite shieldSprite = null;
    HitSprite cursorSprite = null;
    HitSprite arrowSprite = null;
    int playerLayer;
    int popLayer;
    int popShadowLayer;
    int pieceLayer;
    int blockLayer;
    int levelTime = 0;
    int timeLeft = 0;
    int speedLimit;
    int startLives;
    int startBonus;
    int levelWidthPx;
    int lastTimeLeft = -1;
    /**
     * The one held action in play, using keyState bit values: 16 left, 64 right, 4 up, 256 down,
     * and 0 for none. releaseKeys clears it.
     */
    long pendingAction = 0L;
    /**
     * Game tick counter, raised once per updateGame. Animations, blinking and timeouts count in
     * ticks.
     */
    int tick = 0;
    int level;
    /**
     * deathTick and attackTick hold the tick an event began, or -1 when none is running.
     */
    int deathTick = -1;
    int attackTick = -1;
    int barOffset;
    /**
     * Tick of the last sound effect, or -1. While it is set, new effects are skipped, so several
     * hits in one tick make one sound.
     */
    int lastHitTick = -1;
    /**
     * Shot mode: 0 normal, 1 shots that stay and can stop under a block, 2 spike shots. Picking up
     * items changes it.
     */
    int spawnMode = 0;
    int reservedSetting;
    int spawnCount;
    int health = 100;
    /**
     * Health after pending damage. updateGame copies it into health in one step, so damage is
     * applied once per tick.
     */
    int targetHealth = 100;
    boolean slowed = false;
    boolean levelReady = true;
    boolean firstLoad = true;
    boolean shieldActive = false;
    boolean exitRequested = false;
    boolean dying = false;
    boolean nearHit = false;
    boolean paused = false;
    boolean needRedraw = true;
    boolean clinging = false;
    boolean falling = false;
    boolean nextPage = true;
    boolean hudDirty = true;
    boolean useCollision = false;
    /**
     * Timestamps in milliseconds, with -1 meaning unset.
     */
    long slowStart = -1L;
    long shieldStart = -1L;
    long timerStart = -1L;
    long mapStart = -1L;
    long clearTime = -1L;
    long backdropStart = -1L;
    int moveStep = 0;
    /**
     * Level units a shot grows per tick, also used as its segment height.
     */
    int rowStep;
    int fastStep;
    int groundY;
    int shieldOffsetX;
    int score = 0;
    int maxShots = 1;
    int lives;
    /**
     * Top y of a shot column sized so that its bottom row sits on groundY.
     */
    int moverBase = 0;
    /**
     * Five (x, y) map points, one per group of ten levels, joined by the path on the map screen.
     */
    int[][] pathPoints;
    TileMap primaryMap;
    TileMap secondaryMap;
    TileMap currentMap;
    TileMap storyWipe;
    /**
     * Platform or block the player stands on or climbs. It is null when airborne or on the ground.
     */
    Rect rideRect = null;
    byte particleSize = 1;
    int hudY;
    int digitX;
    int timerX;
    int colonX;
    int secondsX;
    int levelX;
    int barX;
    int barY;
    int barWidth;
    int barHeight;
    int slideTicks;
    int slideY;

    public void setData(GameData gameData) {
        this.data = gameData;
    }

    /**
     * Returns the new manager's index, which is the handle the other layer methods expect.
     */
    public int addLayerManager() {
        this.layerManager = new LayerManager();
        this.layerManagers.addElement(this.layerManager);
        return this.layerManagers.size() - 1;
    }

    public void paint(Graphics graphics) {
        this.renderFrame(graphics);
    }

    public void playTone(int n, int n2) {
        Sound.playTone(n, n2);
    }

    /**
     * Reads a two-byte tempo followed by pairs of (note, length) bytes. A trailing odd byte makes
     * the pair read fail, and the catch returns the notes appended so far.
     */
    private MelodyComposer buildMelody(byte[] byArray) {
        MelodyComposer melodyComposer = new MelodyComposer();
        int n = 0;
        // Tempo as a big-endian 16-bit value, for example bytes 0x00, 0x78 give 120.
        melodyComposer.setBPM(byArray[n++] << 8 | byArray[n++] & 255);
        try {
            while (n < byArray.length) {
                melodyComposer.appendNote(byArray[n++] & 255, byArray[n++] & 255);
            }
        }
        catch (Exception exception) {
            return melodyComposer;
        }
        return melodyComposer;
    }

    public void setVolume(int n) {
        this.volume = n;
    }

    /**
     * One-shot play; playSound with true loops instead.
     */
    public void playSoundOnce(int n) {
        this.playSound(n, false);
    }

    /**
     * Plays sound id n, caching it on first use. A cache hit replays the stored object. Otherwise
     * it probes resources named from the id, such as "/_47.mid" for id 71. If none exists it
     * builds the sound from GameData bytes. Every path first stops all cached sounds.
     */
    public void playSound(int n, boolean bl) {
        MelodyComposer melodyComposer;
        if (!this.data.soundOn) {
            return;
        }
        // Stopping first keeps at most one cached sound playing at a time.
        this.stopSounds();
        Player player = null;
        int n2 = 0;
        // Cache hit. Errors while replaying are swallowed, and the method returns without
        // reloading.
        if (this.soundIds.indexOf(new Integer(n)) > -1) {
            n2 = (Integer)this.soundTypes.elementAt(this.soundIds.indexOf(new Integer(n)));
            try {
                // Type 1 is a melody, types 3 and 5 are MMAPI players that get the current volume
                // before starting.
                if (n2 == 1) {
                    ((MelodyComposer)this.soundPlayers.elementAt(this.soundIds.indexOf(new Integer(n)))).getMelody().play();
                } else if (n2 == 3 || n2 == 5) {
                    player = (Player)this.soundPlayers.elementAt(this.soundIds.indexOf(new Integer(n)));
                    VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(this.volume);
                    }
                    // A loop count of -1 makes the player repeat until stopped.
                    player.setLoopCount(bl ? -1 : 1);
                    player.start();
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
            // Returns even on failure, so a broken cached entry is not rebuilt.
            return;
        }
        try {
            String string = "";
            InputStream inputStream = null;
            // Probes .mid, then .mmf, then .mel. The first found wins because each later probe
            // runs only while the extension string is still empty.
            if ((inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/_").append(Integer.toHexString(n).toUpperCase()).append(".mid").toString())) != null) {
                string = "mid";
            }
            if (string.equals("") && (inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/_").append(Integer.toHexString(n).toUpperCase()).append(".mmf").toString())) != null) {
                string = "mmf";
            }
            if (string.equals("") && (inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/_").append(Integer.toHexString(n).toUpperCase()).append(".mel").toString())) != null) {
                string = "mel";
            }
            // Only the found stream can be non-null here. It is closed, and each branch below
            // opens its own stream.
            if (inputStream != null) {
                inputStream.close();
            }
            // The id is added before the type and the player. If the player later fails, the id
            // and type are removed so the three vectors stay the same length.
            if (!string.equals("")) {
                this.soundIds.addElement(new Integer(n));
                if (string.equals("mel")) {
                    this.soundTypes.addElement(new Integer(1));
                    // A .mel resource is read fully into memory, byte by byte, because buildMelody
                    // needs the whole array.
                    DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/_").append(Integer.toHexString(n).toUpperCase()).append(".mel").toString()));
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int n3 = -1;
                    while ((n3 = dataInputStream.read()) != -1) {
                        byteArrayOutputStream.write(n3);
                    }
                    dataInputStream.close();
                    byte[] byArray = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    melodyComposer = this.buildMelody(byArray);
                    this.soundPlayers.addElement(melodyComposer);
                    melodyComposer.getMelody().play();
                    return;
                }
                // Type 3 for MIDI, 5 for MMF. Both are played through an MMAPI Player.
                this.soundTypes.addElement(new Integer(string.equals("mid") ? 3 : 5));
                player = null;
                try {
                    player = Manager.createPlayer(new StringBuffer().append("_").append(Integer.toHexString(n).toUpperCase()).append(".").append(string).toString());
                    player.realize();
                    player.prefetch();
                }
                catch (Exception exception) {
                    // Undo the id and type already added, since the player was never stored.
                    this.soundTypes.removeElementAt(this.soundTypes.size() - 1);
                    this.soundIds.removeElementAt(this.soundIds.size() - 1);
                    return;
                }
                VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(this.volume);
                }
                this.soundPlayers.addElement(player);
                player.setLoopCount(bl ? -1 : 1);
                player.start();
            } else {
                // No resource file: falls back to sound bytes built into GameData. Without them
                // the sound is silently skipped.
                byte[] byArray = GameData.getBytes(n);
                if (byArray == null) {
                    return;
                }
                // The sound type here comes from the data object, not from a file extension.
                n2 = this.data.getSoundType();
                this.soundIds.addElement(new Integer(n));
                this.soundTypes.addElement(new Integer(n2));
                if (n2 == 1) {
                    melodyComposer = this.buildMelody(byArray);
                    this.soundPlayers.addElement(melodyComposer);
                    melodyComposer.getMelody().play();
                } else {
                    player = null;
                    try {
                        player = Manager.createPlayer(GameData.getMidiUrl(n), "device://midi");
                        player.realize();
                        player.prefetch();
                    }
                    catch (Exception exception) {
                        this.soundTypes.removeElementAt(this.soundTypes.size() - 1);
                        this.soundIds.removeElementAt(this.soundIds.size() - 1);
                        return;
                    }
                    VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(this.volume);
                    }
                    this.soundPlayers.addElement(player);
                    player.setLoopCount(bl ? -1 : 1);
                    player.start();
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Stops every cached sound. Melodies stop through the static Melody.stop(), and players
     * through stop(). Failures are ignored so one bad entry does not keep the rest playing.
     */
    public void stopSounds() {
        for (int i = 0; i < this.soundIds.size(); ++i) {
            int n = (Integer)this.soundTypes.elementAt(i);
            try {
                if (n == 1) {
                    ((MelodyComposer)this.soundPlayers.elementAt(i)).getMelody();
                    Melody.stop();
                    continue;
                }
                // Entries with other types are left alone.
                if (n != 3 && n != 5) continue;
                ((Player)this.soundPlayers.elementAt(i)).stop();
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    /**
     * Handles are indexes into layerManagers. A layer appended here takes the next index in that
     * manager.
     */
    public void addLayer(int n, Layer layer) {
        ((LayerManager)this.layerManagers.elementAt(n)).append(layer);
    }

    /**
     * Removing a layer shifts the indexes of later layers down by one.
     */
    public void removeLayer(int n, Layer layer) {
        ((LayerManager)this.layerManagers.elementAt(n)).remove(layer);
    }

    /**
     * An index past the end is ignored.
     */
    public void removeLayerAt(int n, int n2) {
        LayerManager layerManager = (LayerManager)this.layerManagers.elementAt(n);
        if (n2 < layerManager.getSize()) {
            layerManager.remove(layerManager.getLayerAt(n2));
        }
    }

    /**
     * Takes the count first and then removes index 0 that many times, because each removal shifts
     * the rest down.
     */
    public void clearLayers(int n) {
        LayerManager layerManager = (LayerManager)this.layerManagers.elementAt(n);
        int n2 = layerManager.getSize();
        for (int i = 0; i < n2; ++i) {
            layerManager.remove(layerManager.getLayerAt(0));
        }
    }

    /**
     * Casts to HitSprite, so only managers that hold only HitSprites may be read this way. Index
     * order follows append order.
     */
    public HitSprite getActorAt(int n, int n2) {
        return (HitSprite)((LayerManager)this.layerManagers.elementAt(n)).getLayerAt(n2);
    }

    /**
     * The two ints are the view offset. The game passes -camX to scroll the world.
     */
    public void paintLayers(int n, Graphics graphics, int n2, int n3) {
        ((LayerManager)this.layerManagers.elementAt(n)).paint(graphics, n2, n3);
    }

    /**
     * The duration is cast to int milliseconds and only used when vibration is enabled.
     */
    public void vibrate(long l) {
        if (this.data.vibrateOn) {
            Vibrator.triggerVibrator((int)l);
        }
    }

    public void setLight(boolean bl) {
        if (bl) {
            Light.setLightOn();
        } else {
            Light.setLightOff();
        }
    }

    /**
     * Loads the wave table and the two extra key codes. Codes are stored as unsigned 16-bit
     * values, so anything above 32767 is shifted down by 65536, for example 65531 becomes -5.
     */
    public void loadConfig(GameData gameData) {
        this.setData(gameData);
        this.sineTable = GameData.getBytes(5);
        for (int i = 0; i < 2; ++i) {
            this.keyCodes[i] = gameData.getInt(5000 + i);
            if (this.keyCodes[i] <= Short.MAX_VALUE) continue;
            this.keyCodes[i] -= 65536;
        }
    }

    /**
     * Converts a frame rate to a delay: 10 gives 100 ms, 20 gives 50 ms. n must not be zero.
     */
    public void setFrameDelay(int n) {
        this.frameDelayMs = 1000 / n;
    }

    /**
     * Runs while this thread is still gameThread. Each pass hands updateGame the elapsed
     * milliseconds, paints synchronously, then sleeps for the rest of the frame with a 5 ms
     * minimum. For example, a 100 ms frame that took 30 ms sleeps 70 ms.
     */
    public void gameLoop() {
        long l = System.currentTimeMillis();
        long l2 = 5L;
        while (Thread.currentThread() == this.gameThread && this.gameThread != null) {
            long l3 = System.currentTimeMillis();
            long l4 = l3 - l;
            l = l3;
            this.updateGame(l4);
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(Math.max(5L, this.frameDelayMs - (System.currentTimeMillis() - l3)));
                continue;
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    /**
     * Sets keyState bits for the pressed key, both from its game action and from its raw code,
     * then passes the whole mask to handleKeys.
     */
    public final void keyPressed(int n) {
        int n2 = 0;
        try {
            // getGameAction can throw for codes that have no action. The action then stays 0 and
            // only the raw code below counts.
            n2 = this.getGameAction(n);
        }
        catch (Exception exception) {
            // empty catch block
        }
        if (n2 == 2) {
            if (this.altKeys) {
                keyState |= 0x400000L;
            } else {
                keyState |= 0x10L;
            }
        } else if (n2 == 5) {
            if (this.altKeys) {
                keyState |= 0x800000L;
            } else {
                keyState |= 0x40L;
            }
        } else if (n2 == 1) {
            if (this.altKeys) {
                keyState |= 0x1000000L;
            } else {
                keyState |= 4L;
            }
        } else if (n2 == 6) {
            if (this.altKeys) {
                keyState |= 0x2000000L;
            } else {
                keyState |= 0x100L;
            }
        } else if (n2 == 8) {
            if (this.altKeys) {
                keyState |= 0x4000000L;
            } else {
                keyState |= 0x20L;
            }
        }
        // Codes 48 to 57 are the characters '0' to '9', 35 is '#' and 42 is '*', the MIDP KEY_NUM
        // and KEY_POUND/KEY_STAR values.
        if (n == 48) {
            keyState |= 1L;
        } else if (n == 49) {
            keyState |= 2L;
        } else if (n == 50) {
            keyState |= 4L;
        } else if (n == 51) {
            keyState |= 8L;
        } else if (n == 52) {
            keyState |= 0x10L;
        } else if (n == 53) {
            keyState |= 0x20L;
        } else if (n == 54) {
            keyState |= 0x40L;
        } else if (n == 55) {
            keyState |= 0x80L;
        } else if (n == 56) {
            keyState |= 0x100L;
        } else if (n == 57) {
            keyState |= 0x200L;
        } else if (n == 35) {
            keyState |= 0x800L;
        } else if (n == 42) {
            keyState |= 0x400L;
        } else if (n == this.keyCodes[0]) {
            keyState |= 0x4000L;
        } else if (n == this.keyCodes[1]) {
            keyState |= 0x8000L;
        }
        this.handleKeys(this.keyState);
    }

    /**
     * Clears key state on release and notifies releaseKeys. Callers also use keyReleased(0) to
     * drop all held state after a screen change.
     */
    public final void keyReleased(int n) {
        // keyState is set to zero first, so any release drops every held flag, not only this
        // key's, and releaseKeys always receives 0.
        this.keyState = 0L;
        int n2 = 0;
        try {
            n2 = this.getGameAction(n);
        }
        catch (Exception exception) {
            // empty catch block
        }
        if (n2 == 2) {
            if (this.altKeys) {
                keyState &= ~0x400000L;
            } else {
                keyState &= ~0x10L;
            }
        } else if (n2 == 5) {
            if (this.altKeys) {
                keyState &= ~0x800000L;
            } else {
                keyState &= ~0x40L;
            }
        } else if (n2 == 1) {
            if (this.altKeys) {
                keyState &= ~0x1000000L;
            } else {
                keyState &= ~4L;
            }
        } else if (n2 == 6) {
            if (this.altKeys) {
                keyState &= ~0x2000000L;
            } else {
                keyState &= ~0x100L;
            }
        } else if (n2 == 8) {
            if (this.altKeys) {
                keyState &= ~0x4000000L;
            } else {
                keyState &= ~0x20L;
            }
        }
        if (n == 48) {
            keyState &= ~1L;
        } else if (n == 49) {
            keyState &= ~2L;
        } else if (n == 50) {
            keyState &= ~4L;
        } else if (n == 51) {
            keyState &= ~8L;
        } else if (n == 52) {
            keyState &= ~0x10L;
        } else if (n == 53) {
            keyState &= ~0x20L;
        } else if (n == 54) {
            keyState &= ~0x40L;
        } else if (n == 55) {
            keyState &= ~0x80L;
        } else if (n == 56) {
            keyState &= ~0x100L;
        } else if (n == 57) {
            keyState &= ~0x200L;
        } else if (n == 35) {
            keyState &= ~0x800L;
        } else if (n == 42) {
            keyState &= ~0x400L;
        } else if (n == this.keyCodes[0]) {
            keyState &= ~0x4000L;
        } else if (n == this.keyCodes[1]) {
            keyState &= ~0x8000L;
        }
        this.releaseKeys(this.keyState);
    }

    public void initLayers(GameData gameData) {
        this.loadConfig(gameData);
        this.menuLayer = this.addLayerManager();
        this.menuSprites = new Vector();
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        Image image = null;
        // Walks the seven menu image slots and builds one sprite per shown entry. Slot 1 is
        // skipped when hideScores is set; slots 3 to 5, the option toggles, are skipped when
        // hideOptions is set.
        while (n < 7) {
            if (n == 1 && gameData.hideScores) {
                ++n;
                continue;
            }
            if (n == 3) {
                // without options the three option entries are skipped
                if (gameData.hideOptions) {
                    n += 3;
                    continue;
                }
                // firstOption is the index in menuSprites of the first option toggle. setCommands
                // relies on the three toggles being consecutive from here.
                this.firstOption = n2;
            }
            // Menu images are ids 6 to 12, one per slot. Each frame is a square with the image's
            // shorter side, so a wide image holds side-by-side frames such as the off and on
            // states of a toggle.
            image = gameData.getImage(6 + n);
            HitSprite hitSprite = new HitSprite(image, Math.min(image.getWidth(), image.getHeight()), Math.min(image.getWidth(), image.getHeight()));
            this.menuSprites.addElement(hitSprite);
            // Centered x of the current image. The value from the last image is used for all
            // entries, so entries are expected to share one width.
            n3 = (this.getWidth() - image.getWidth()) / 2;
            this.spacing = image.getWidth() * 2;
            this.addLayer(this.menuLayer, hitSprite);
            ++n2;
            ++n;
        }
        this.menuEntryCount = n2;
        // Slots run from minScrollX to maxScrollX in steps of spacing. For example, 5 entries,
        // center 40 and spacing 40 give -40 to 120. Entry 0 is placed at the center, entries 1 and
        // 2 at 80 and 120, then entries 3 and 4 wrap to -40 and 0.
        this.minScrollX = n3 - n2 / 2 * this.spacing;
        this.maxScrollX = n3 + (n2 - 1 - n2 / 2) * this.spacing;
        for (int i = 0; i < this.menuEntryCount; ++i) {
            ((HitSprite)this.menuSprites.elementAt(i)).setPosition(n3, gameData.getInt(5002));
            n3 += this.spacing;
            if (n3 <= this.maxScrollX) continue;
            n3 = this.minScrollX;
        }
        // Colors are built as 0xRRGGBB from three config bytes each: 5003 to 5005 for text and
        // 5006 to 5008 for the background.
        this.textColor = (gameData.getInt(5003) << 16) + (gameData.getInt(5004) << 8) + gameData.getInt(5005);
        this.bgColor = (gameData.getInt(5006) << 16) + (gameData.getInt(5007) << 8) + gameData.getInt(5008);
    }

    /**
     * Stores the menu commands and shows each option toggle's state as frame 1 for on and frame 0
     * for off.
     */
    public void setCommands(Command[] commandArray) {
        this.commands = commandArray;
        // The three toggles are sound, vibration and light in that order, starting at firstOption.
        if (!this.data.hideOptions) {
            ((HitSprite)this.menuSprites.elementAt(this.firstOption)).setFrame(this.data.soundOn ? 1 : 0);
            ((HitSprite)this.menuSprites.elementAt(this.firstOption + 1)).setFrame(this.data.vibrateOn ? 1 : 0);
            ((HitSprite)this.menuSprites.elementAt(this.firstOption + 2)).setFrame(this.data.lightOn ? 1 : 0);
        }
        // selectedIndex must be a valid index into commandArray. The menu assumes one command per
        // shown entry, with the same count as menuEntryCount.
        this.currentCommand = commandArray[this.selectedIndex];
    }

    /**
     * Starts the game loop. run() sees this thread in gameThread and calls gameLoop.
     */
    public void startGameThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Nulls every thread token so each loop ends at its next check. Threads are not interrupted,
     * so a sleeping loop finishes its sleep first.
     */
    public void stopThreads() {
        this.scrollThread = null;
        this.scoresThread = null;
        this.gameThread = null;
        this.introThread = null;
        this.renderThread = null;
    }

    /**
     * Each start method stores its new thread in a field before starting it, so the identity check
     * picks the right loop. A thread that matches no field returns at once.
     */
    public void run() {
        Thread thread = Thread.currentThread();
        if (thread == this.introThread) {
            this.introLoop();
        } else if (thread == this.renderThread) {
            this.renderLoop();
        } else if (thread == this.gameThread) {
            this.gameLoop();
        } else if (thread == this.scoresThread) {
            this.scoresLoop();
        } else if (thread == this.scrollThread) {
            this.scrollTextLoop();
        }
    }

    public void startIntroThread() {
        this.introThread = new Thread(this);
        this.introThread.start();
    }

    /**
     * Shows splash image 0 for two seconds through paintSplash, then switches to the menu. Any
     * failure, including a missing image, is swallowed and still reaches the menu.
     */
    public void introLoop() {
        try {
            this.transitionImage = this.data.getImage(0);
            if (this.transitionImage != null) {
                this.repaint();
                this.serviceRepaints();
                try {
                    Thread.sleep(2000L);
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        this.transitionImage = null;
        this.data.switchTo(1);
    }

    public void startRenderThread() {
        this.renderThread = new Thread(this);
        this.renderThread.start();
    }

    /**
     * Draws the menu off-screen into transitionImage every 50 ms: backdrop, sliding entries, two
     * rings of dots around the selected entry and the selected command's label. paintSplash copies
     * the image to the screen.
     */
    public void renderLoop() {
        int n = this.getWidth();
        int n2 = this.getHeight();
        int n3 = this.getWidth() / 2;
        // n3 and n4 are the ring center, the screen middle and the entries' vertical middle. n5 is
        // the ring radius, a quarter of the shorter screen side.
        int n4 = this.data.getInt(5002) + ((HitSprite)this.menuSprites.elementAt(0)).getFrameHeight() / 2;
        int n5 = Math.min(n, n2) / 4;
        this.frameCount = 0L;
        // Built once: a copy of the backdrop in which every other pixel, in a checkerboard, is set
        // to bgColor.
        if (this.backdrop == null) {
            this.backdrop = this.data.getImage(2);
            this.backdropDither = Image.createImage(this.backdrop.getWidth(), this.backdrop.getHeight());
            Graphics graphics = this.backdropDither.getGraphics();
            graphics.drawImage(this.backdrop, 0, 0, 20);
            graphics.setColor(this.bgColor);
            for (int i = 0; i < this.getHeight(); ++i) {
                for (int j = i % 2; j < this.getWidth(); j += 2) {
                    graphics.drawLine(j, i, j, i);
                }
            }
        }
        // A fresh off-screen image each time this loop starts. scoresLoop and scrollTextLoop draw
        // into the same image.
        this.transitionImage = Image.createImage(this.getWidth(), this.getHeight());
        Graphics graphics = this.transitionImage.getGraphics();
        this.titleFont = Font.getFont(0, 1, 8);
        while (this.renderThread != null) {
            graphics.drawImage(this.backdrop, 0, 0, 20);
            if (this.introReady) {
                // The slide runs in 10 steps of 20 ms. Each sprite sits at start + dir * spacing *
                // step / 10, so with spacing 40 step 5 is 20 pixels along.
                if (this.scrollState != 0) {
                    int n6 = -1;
                    if (this.scrollState == 5) {
                        n6 = 1;
                    }
                    int n7 = (int)((System.currentTimeMillis() - this.scrollStartTime) / 20L);
                    if (n7 <= 10) {
                        for (int i = 0; i < this.menuEntryCount; ++i) {
                            HitSprite hitSprite = (HitSprite)this.menuSprites.elementAt(i);
                            hitSprite.setPosition(this.scrollStartX[i] + n6 * this.spacing * n7 / 10, hitSprite.getY());
                        }
                    } else {
                        // After the slide, sprites past either end wrap to the other end and the
                        // rest snap to their final slot. Setting scrollState to 0 lets handleInput
                        // take keys again.
                        for (int i = 0; i < this.menuEntryCount; ++i) {
                            HitSprite hitSprite = (HitSprite)this.menuSprites.elementAt(i);
                            if (hitSprite.getX() < this.minScrollX) {
                                hitSprite.setPosition(this.maxScrollX, hitSprite.getY());
                                continue;
                            }
                            if (hitSprite.getX() > this.maxScrollX) {
                                hitSprite.setPosition(this.minScrollX, hitSprite.getY());
                                continue;
                            }
                            hitSprite.setPosition(this.scrollStartX[i] + n6 * this.spacing, hitSprite.getY());
                        }
                        this.scrollState = 0;
                    }
                }
                this.paintLayers(this.menuLayer, graphics, 0, 0);
                // Angle index in 0..255 that advances 4 per frame. sineTable is used as a
                // 256-entry sine-like table scaled to ±127, with the +64 offset giving the cosine.
                int n8 = (int)(this.frameCount * 4L % 256L);
                int n9 = n8;
                // two rings of dots circling the selected entry
                for (int k = 0; k < 2; ++k) {
                    for (int i2 = 0; i2 < 5; ++i2) {
                        // Grey from 127 up to 255 in steps of 32. Later dots are brighter and
                        // larger, from 2 up to 6 pixels.
                        graphics.setColor((127 + i2 * 32 << 16) + (127 + i2 * 32 << 8) + (127 + i2 * 32));
                        int n11 = (n8 + 64) % 256;
                        // x uses the entry 64 steps ahead, a quarter turn, as cosine and y uses
                        // the sine, scaled to radius n5. Each dot is 10 steps further round than
                        // the one before.
                        graphics.fillArc(this.sineTable[n11] * n5 / 127 + n3 - 1 - i2 / 2, this.sineTable[n8] * n5 / 127 + n4 - 1 - i2 / 2, 2 + i2, 2 + i2, 0, 360);
                        n8 = (n8 + 10) % 256;
                    }
                    // The second ring starts 128 steps on, opposite the first.
                    n8 = (n9 + 128) % 256;
                }
                // The label sits on a bgColor band at the bottom. Anchor 17 is TOP|HCENTER.
                int n10 = this.getHeight() - this.titleFont.getHeight() - 1;
                graphics.setFont(this.titleFont);
                String string = this.commands[this.selectedIndex].getLabel();
                graphics.setColor(this.bgColor);
                graphics.fillRect(0, n10 - 1, this.getWidth(), this.titleFont.getHeight());
                graphics.setColor(this.textColor);
                graphics.drawString(string, n / 2, n10, 17);
            }
            // repaint only queues a paint. This loop does not wait for it.
            this.repaint();
            ++this.frameCount;
            try {
                Thread.sleep(50L);
                continue;
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    public void startScoresThread() {
        this.scoresThread = new Thread(this);
        this.scoresThread.start();
    }

    /**
     * Builds the score lines once, then every 100 ms redraws them into transitionImage inside a
     * clipped box. Scrolling starts after 50 frames, about five seconds, and only when there are
     * entries.
     */
    public void scoresLoop() {
        Font font = Font.getFont(0, 1, 8);
        int n = this.getWidth();
        int n2 = this.getHeight();
        int n3 = font.getHeight();
        int n4 = 10000;
        Graphics graphics = this.transitionImage.getGraphics();
        graphics.setFont(font);
        int n5 = 0;
        // Three strings per entry, so the 25 slots hold up to 8 entries.
        String[] stringArray = new String[25];
        if (this.data.entryCount != 0) {
            for (int i = 0; i < this.data.entryCount; ++i) {
                stringArray[n5++] = new StringBuffer().append("").append(i + 1).toString();
                // Names longer than 12 characters are cut to 10 plus "..".
                if (this.data.names[i].length() > 12) {
                    stringArray[n5++] = new StringBuffer().append(this.data.names[i].substring(0, 10)).append("..").toString();
                } else {
                    stringArray[n5++] = this.data.names[i];
                }
                stringArray[n5++] = new StringBuffer().append("").append(this.data.scores[i]).toString();
            }
        } else {
            // With no scores, string 29 is split at the first space at or after its middle. For
            // example, "NO SCORES YET" has 13 characters, the search starts at 5, finds the space
            // at 9 and gives "NO SCORES" and "YET".
            String string = this.data.getString(29);
            int n6 = string.indexOf(32, string.length() / 2 - 1);
            if (n6 != -1) {
                stringArray[n5++] = string.substring(0, n6);
                stringArray[n5++] = string.substring(n6 + 1);
            } else {
                stringArray[n5++] = string;
                stringArray[n5++] = "";
            }
        }
        int n7 = this.data.value;
        this.frameCount = 0L;
        int j = 0;
        int n8 = 5;
        int n9 = 10;
        int n10 = n - 10;
        int n11 = n2 - 20;
        while (this.scoresThread != null) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setClip(n8, n9, n10, n11);
            graphics.setColor(this.textColor);
            int n12 = 0;
            if (this.data.entryCount > 0 && this.frameCount > 50L) {
                // j is the scroll offset. Past the bound it resets to -n11, so the list comes back
                // in from the bottom of the box.
                if (j < n4 + n2 + n9) {
                    ++j;
                } else {
                    j = -n11;
                }
            }
            int k = n9 + n3 - j;
            if (this.data.entryCount != 0) {
                for (int i = 0; i < this.data.entryCount; ++i) {
                    graphics.setColor(this.textColor);
                    // Each entry takes two rows: rank right-aligned and name left-aligned on the
                    // first, score right-aligned at the box edge on the second. Anchors 72, 68 and
                    // 65 are BASELINE with RIGHT, LEFT and HCENTER.
                    graphics.drawString(stringArray[n12++], n8 + 10, k, 72);
                    graphics.drawString(stringArray[n12++], n8 + 20, k, 68);
                    int n13 = k += n3;
                    graphics.drawString(stringArray[n12++], n8 + n10, n13, 72);
                    k = n13 + n3;
                }
            } else {
                graphics.drawString(stringArray[n12++], n / 2, k, 65);
                graphics.drawString(stringArray[n12++], n / 2, k += n3, 65);
            }
            // n4 keeps the smallest bottom y seen, which moves the wrap bound above.
            if (k < n4) {
                n4 = k;
            }
            graphics.setClip(0, 0, n, n2);
            this.repaint();
            ++this.frameCount;
            try {
                Thread.sleep(100L);
                continue;
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    /**
     * Builds the help text from string 200, the app title and the version property, wraps it to
     * scrollWidth and starts the thread that draws it.
     */
    public void prepareScrollText() {
        this.scrollLines = new Vector();
        this.helpText = new StringBuffer().append(this.data.getString(200)).append(this.data.appTitle).append(this.data.getAppProperty("MIDlet-Version")).toString();
        this.helpTitle = this.data.getString(2);
        this.lineHeight = this.boldFont.getHeight();
        // A backslash in the source text marks a line break.
        this.helpText = this.helpText.replace('\\', '\n');
        this.textPos = 0;
        while (this.textPos < this.helpText.length()) {
            this.lineWidth = 0;
            this.remainingText = this.helpText.substring(this.textPos);
            // If the text before the next newline fits on one line, the line ends there and the
            // newline is consumed by the extra ++lineLen.
            if ((this.scanIndex = this.remainingText.indexOf(10)) != -1 && (this.lineWidth = this.boldFont.stringWidth(this.remainingText.substring(0, this.scanIndex))) <= this.scrollWidth) {
                this.lineLen = this.scanIndex;
                this.lineText = this.remainingText.substring(0, this.lineLen);
                ++this.lineLen;
            } else {
                // Otherwise the line grows a word at a time while the prefix up to the next break
                // still fits, measured with titleFont. titleFont is set in renderLoop, which must
                // have run first.
                if ((this.scanIndex = this.remainingText.indexOf(32)) != -1) {
                    do {
                        this.lineLen = this.scanIndex;
                        if (this.scanIndex < this.remainingText.length() && (this.spaceIdx = this.remainingText.substring(this.scanIndex).indexOf(32)) != -1) {
                            this.scanIndex += this.spaceIdx + 1;
                            continue;
                        }
                        this.scanIndex = this.remainingText.length();
                    } while (this.lineLen < this.remainingText.length() && this.titleFont.stringWidth(this.remainingText.substring(0, this.scanIndex)) <= this.scrollWidth);
                } else {
                    // Text with no space left is cut character by character at the widest prefix
                    // that fits.
                    this.lineLen = 0;
                    do {
                        ++this.lineLen;
                    } while (this.lineLen < this.remainingText.length() && this.remainingText.charAt(this.lineLen - 1) == '\\' || this.lineLen < this.remainingText.length() && this.titleFont.stringWidth(this.remainingText.substring(0, this.lineLen)) <= this.scrollWidth);
                }
                this.lineText = this.remainingText.substring(0, this.lineLen);
            }
            this.scrollLines.addElement(this.lineText);
            // textPos moves past the emitted line, so each pass consumes at least one character
            // and the loop ends.
            this.textPos += this.lineLen;
        }
        // The maximum scroll is the content height, including one extra line, minus the visible
        // height, and 0 when the content fits.
        this.scrollMax = Math.max(0, (this.scrollLines.size() + 1) * this.lineHeight - this.scrollHeight);
        // For example, 20 lines of height 12 in a 150-pixel area give scrollMax = 21 * 12 - 150 =
        // 102.
        this.scrollThread = new Thread(this);
        this.scrollThread.start();
    }

    /**
     * Every 50 ms moves the offset 8 pixels in scrollDir, clamped to 0 to scrollMax, then draws
     * the title band, a scroll bar and the visible lines into transitionImage.
     */
    public void scrollTextLoop() {
        Graphics graphics = this.transitionImage.getGraphics();
        while (this.scrollThread == Thread.currentThread()) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            if (this.scrollDir == 1) {
                this.scrollOffset = Math.max(0, this.scrollOffset - 8);
            } else if (this.scrollDir == 6) {
                this.scrollOffset = Math.min(this.scrollMax, this.scrollOffset + 8);
            }
            graphics.setColor(this.textColor);
            graphics.setFont(this.boldFont);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.fillRect(0, 0, this.getWidth(), this.boldFont.getHeight() + 1);
            graphics.setColor(this.bgColor);
            graphics.drawString(this.helpTitle, 2, 2, 20);
            graphics.setColor(this.textColor);
            graphics.drawRect(this.getWidth() - 6, 16, 4, this.scrollHeight);
            // The 16-pixel thumb moves in proportion: offset 51 of 102 with height 150 gives 16 +
            // 51 * 134 / 102 = 83. Math.max(1, ...) avoids dividing by zero when the text fits.
            graphics.fillRect(this.getWidth() - 6, 16 + this.scrollOffset * (this.scrollHeight - 16) / Math.max(1, this.scrollMax), 4, 16);
            graphics.setClip(2, 16, this.scrollWidth, this.scrollHeight);
            this.lineY = 16;
            this.scanIndex = this.scrollOffset / this.lineHeight;
            graphics.setFont(this.plainFont);
            while (this.lineY < 16 + this.scrollHeight && this.scanIndex < this.scrollLines.size()) {
                graphics.drawString((String)this.scrollLines.elementAt(this.scanIndex), 2, this.lineY, 20);
                ++this.scanIndex;
                this.lineY += this.lineHeight;
            }
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            this.repaint();
            try {
                Thread.sleep(50L);
                continue;
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    /**
     * serviceRepaints makes the bar show at once, because loading runs on the calling thread
     * between updates.
     */
    public void setProgress(int n) {
        this.progress = n;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * On the menu it copies the off-screen menu, score or help image and draws the progress bar
     * along the bottom. On data screens 3, 4 and 0 it centers transitionImage on black.
     */
    public void paintSplash(Graphics graphics) {
        int n = this.data.screen;
        if (n == 1 && this.transitionImage != null) {
            graphics.drawImage(this.transitionImage, 0, 0, 0);
            int n2 = this.getHeight() - this.titleFont.getHeight() - 1;
            if (this.progress > 0) {
                graphics.setColor(this.bgColor);
                graphics.fillRect(0, n2 - 1, this.getWidth(), this.titleFont.getHeight());
            }
            graphics.setColor(this.textColor);
            // The bar width is proportional to progress: 50 on a 176-pixel screen fills 88 pixels.
            graphics.fillRect(0, n2 - 1, this.getWidth() * this.progress / 100, this.titleFont.getHeight());
        } else if ((n == 3 || n == 4 || n == 0) && this.transitionImage != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.drawImage(this.transitionImage, (this.getWidth() - this.transitionImage.getWidth()) / 2, (this.getHeight() - this.transitionImage.getHeight()) / 2, 0);
        }
    }

    /**
     * Menu, score and help input. The first key on the menu only reveals the entries. Keys are
     * ignored while a slide runs, and in the game only the configured first key, bit 0x4000, is
     * handled here.
     */
    public void handleInput(long keyFlags) {
        if (!this.introReady && this.data.screen == 1) {
            this.introReady = true;
            return;
        }
        if (this.scrollState != 0) {
            return;
        }
        if ((keyFlags & 0x4000L) > 0L && this.data.screen == 2) {
            this.data.switchTo(1);
            // keyReleased(0) clears keyState so the key does not carry over into the next screen.
            this.keyReleased(0);
            return;
        }
        if (this.data.screen == 2) {
            return;
        }
        // Left, up or the alternate left move to the previous entry, wrapping from 0 to the last,
        // and start slide state 5. On the help screen they scroll up.
        if ((keyFlags & 0x10L) > 0L || (keyFlags & 4L) > 0L || (keyFlags & 0x400000L) > 0L) {
            if (this.data.screen == 1) {
                this.scrollState = 5;
                if (this.selectedIndex == 0) {
                    this.selectedIndex = this.menuEntryCount - 1;
                } else {
                    --this.selectedIndex;
                }
            } else if (this.data.screen == 4) {
                this.scrollDir = 1;
            }
        } else if ((keyFlags & 0x40L) > 0L || (keyFlags & 0x100L) > 0L || (keyFlags & 0x800000L) > 0L) {
            if (this.data.screen == 1) {
                this.scrollState = 2;
                if (this.selectedIndex == this.menuEntryCount - 1) {
                    this.selectedIndex = 0;
                } else {
                    ++this.selectedIndex;
                }
            } else if (this.data.screen == 4) {
                this.scrollDir = 6;
            }
            // The mask is cleared after this move, so the select check below cannot fire on the
            // same press.
            keyFlags = 0L;
        }
        // Records each sprite's x and the start time for the slide in renderLoop, and makes the
        // new entry the current command.
        if (this.scrollState > 0) {
            this.currentCommand = this.commands[this.selectedIndex];
            this.scrollStartX = new int[this.menuEntryCount];
            this.scrollStartTime = System.currentTimeMillis();
            for (int i = 0; i < this.menuEntryCount; ++i) {
                this.scrollStartX[i] = ((HitSprite)this.menuSprites.elementAt(i)).getX();
            }
        }
        // Select comes from fire, the alternate fire or either configured key. Score and help
        // return to the menu; the menu runs the current command once the intro thread has been
        // cleared.
        if ((keyFlags & 0x20L) > 0L || (keyFlags & 0x4000000L) > 0L || (keyFlags & 0x4000L) > 0L || (keyFlags & 0x8000L) > 0L) {
            if (this.scoresThread != null || this.scrollThread != null) {
                this.data.switchTo(1);
                this.keyReleased(0);
            } else if (this.introThread == null) {
                this.data.commandAction(this.currentCommand, this);
                this.keyReleased(0);
            }
        }
    }

    /**
     * Called on key release. It stops the help text scrolling.
     */
    public void resetAction(long l) {
        this.scrollDir = 0;
    }

    public void vibrateFeedback(long l) {
        if (this.data.vibrateOn) {
            this.vibrate(l);
        }
    }

    public void playSoundIfEnabled(int n) {
        if (this.data.soundOn) {
            this.playSoundOnce(n);
        }
    }

    /**
     * Reads the game settings from config ints 0 to 58 after initLayers has set up the menu. It
     * uses the screen size, so it depends on the canvas having its final dimensions.
     */
    public GameScreen(GameData gameData) {
        // false keeps the normal key events, so keyPressed and keyReleased are called.
        super(false);
        this.initLayers(gameData);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.setFrameDelay(10);
        this.speedLimit = gameData.getInt(2);
        this.startLives = gameData.getInt(0);
        this.startBonus = gameData.getInt(1);
        this.rowStep = 20;
        this.fastStep = gameData.getInt(4);
        this.reservedSetting = gameData.getInt(5);
        this.spawnCount = gameData.getInt(6);
        this.moveStep = this.rowStep;
        this.hudY = gameData.getInt(8);
        this.digitX = gameData.getInt(9);
        this.timerX = gameData.getInt(10);
        this.colonX = gameData.getInt(11);
        this.secondsX = gameData.getInt(12);
        this.levelX = gameData.getInt(13);
        this.barX = gameData.getInt(14);
        this.barY = gameData.getInt(15);
        this.barWidth = gameData.getInt(16);
        this.barHeight = gameData.getInt(17);
        // Five map points from config values 22 to 31, read as x, y pairs.
        this.pathPoints = new int[][]{{gameData.getInt(22), gameData.getInt(23)}, {gameData.getInt(24), gameData.getInt(25)}, {gameData.getInt(26), gameData.getInt(27)}, {gameData.getInt(28), gameData.getInt(29)}, {gameData.getInt(30), gameData.getInt(31)}};
        this.panelX = gameData.getInt(32);
        this.panelY = gameData.getInt(33);
        this.panelWidth = gameData.getInt(34);
        this.panelHeight = gameData.getInt(35);
        this.scrollStep = gameData.getInt(36);
        this.moveSpeed = gameData.getInt(48);
        this.particleSize = (byte)gameData.getInt(49);
        this.lineGap = gameData.getInt(51);
        this.tileSize = gameData.getInt(52);
        this.useCollision = gameData.getInt(53) == 1;
        if (this.useCollision) {
            // One inset per piece size, used by spawnEnemy.
            this.collisionInsets = new int[]{gameData.getInt(54), gameData.getInt(55), gameData.getInt(56)};
        }
        // Stored negated so renderFrame can add it to the player's x.
        this.shieldOffsetX = -gameData.getInt(57);
        this.timeout = gameData.getInt(58);
    }

    /**
     * Loads every game image and builds the player, the shield, the cursor and the shot columns.
     * The progress bar moves in steps of 8 up to 100.
     */
    public void loadResources() {
        Image image = this.data.getImage(32);
        this.setProgress(8);
        if (this.useCollision) {
            // With useCollision set, sounds 64 to 72 are played and stopped once each so playSound
            // caches them before play begins.
            for (int i = 0; i < 9; ++i) {
                try {
                    this.playSoundIfEnabled(64 + i);
                    this.stopSounds();
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
        }
        // The player sheet is 4 frames wide and 5 high: frames 0 to 3 walk right, 4 to 7 walk
        // left, 8 to 11 fire, 12 to 15 die and 16 to 19 climb.
        this.playerW = image.getWidth() / 4;
        this.playerH = image.getHeight() / 5;
        this.player = new HitSprite(image, this.playerW, this.playerH);
        this.player.setCollisionRectangle(this.data.getInt(18), this.data.getInt(19), this.data.getInt(20), this.data.getInt(21));
        // Created in this order after the menu manager, so these handles are 1 to 5.
        this.playerLayer = this.addLayerManager();
        this.popLayer = this.addLayerManager();
        this.popShadowLayer = this.addLayerManager();
        this.pieceLayer = this.addLayerManager();
        this.blockLayer = this.addLayerManager();
        this.addLayer(this.playerLayer, this.player);
        this.popImage = this.data.getImage(33);
        this.setProgress(16);
        this.popSize = this.popImage.getWidth();
        this.popShadowImage = this.data.getImage(39);
        this.setProgress(24);
        this.pieceImages = new Image[3];
        for (int i = 0; i < 3; ++i) {
            this.pieceImages[i] = this.data.getImage(49 + i);
        }
        this.setProgress(32);
        this.blockImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            this.blockImages[i] = this.data.getImage(34 + i);
        }
        this.setProgress(40);
        this.hudImage = this.data.getImage(48);
        this.setProgress(48);
        // Top of the HUD strip. The play area is the part of the screen above it.
        this.groundY = this.getHeight() - this.hudImage.getHeight();
        // Rows in a shot column: with rowStep 20 that is 190 / 20 + 1 = 10, enough rows of
        // moverRowH for the tallest shot.
        int n = 190 / this.rowStep + 1;
        this.moverSheet = this.data.getImage(36);
        this.setProgress(56);
        this.moverRowH = this.moverSheet.getHeight() / 5;
        this.moverWidth = this.moverSheet.getWidth();
        this.primaryMap = new TileMap(1, n, this.moverSheet, this.moverWidth, this.moverRowH, new byte[n], this.screenWidth, this.groundY);
        this.secondaryMap = new TileMap(1, n, this.data.getImage(37), this.moverWidth, this.moverRowH, new byte[n], this.screenWidth, this.groundY);
        // moverBase places the column's top so that its n rows end exactly at groundY.
        this.moverBase = this.groundY - n * this.moverRowH;
        Image image2 = this.data.getImage(43);
        this.setProgress(64);
        this.shieldSprite = new HitSprite(image2, image2.getWidth(), image2.getHeight() / 4);
        this.spikeImage = this.data.getImage(44);
        this.setProgress(72);
        this.digitSheet = this.data.getImage(45);
        this.setProgress(80);
        this.digitWidth = this.digitSheet.getWidth();
        // digitSheet holds the 42 glyphs of FONT_CHARS stacked vertically, so each is sheet height
        // / 42 tall.
        this.digitHeight = this.digitSheet.getHeight() / FONT_CHARS.length();
        Image image3 = this.data.getImage(22);
        this.setProgress(88);
        this.cursorSprite = new HitSprite(image3, image3.getWidth(), image3.getHeight() / 3);
        this.platformImage = this.data.getImage(23);
        this.setProgress(96);
        this.scrollTile = this.data.getImage(24);
        this.arrowSprite = new HitSprite(this.data.getImage(38), 8, 5);
        this.setProgress(100);
    }

    public int getScore() {
        return this.score;
    }

    /**
     * Starts a game at the saved level and lives, or 1 and 5 when nothing is stored, and opens the
     * story screen.
     */
    public void startGame() {
        this.firstLoad = true;
        String string = this.data.getOptional("lvl");
        if (string == null) {
            this.level = 1;
        } else {
            this.level = Integer.valueOf(string);
        }
        string = this.data.getOptional("li");
        if (string == null) {
            this.lives = 5;
        } else {
            this.lives = Integer.valueOf(string);
        }
        this.resetPlayer();
        this.score = 0;
        this.moveStep = this.rowStep;
        this.resetPlayerFrame();
        this.exitRequested = false;
        this.frameBuffer = null;
        this.nextPage = true;
        // -1 because updateGame raises pageIndex before loading the next page, so the first page
        // shown is index 0, image 54.
        this.pageIndex = -1;
        this.setScreen(3);
    }

    /**
     * Clears shots, power-ups, the shield and any platform hold, and restores full health.
     */
    public void resetPlayer() {
        this.shots.removeAllElements();
        this.targetHealth = 100;
        this.health = 100;
        this.spawnMode = 0;
        this.maxShots = 1;
        this.shieldActive = false;
        this.slowed = false;
        this.shieldStart = -1L;
        this.removeLayer(this.playerLayer, this.shieldSprite);
        this.pendingAction = 0L;
        this.player.setFrame(0);
        this.rideRect = null;
        this.clinging = false;
        this.falling = false;
    }

    /**
     * Switches the game sub-screen. Each call stops sound, drops the cached frame and any pending
     * level-clear delay, and resets to 10 frames per second before per-screen setup.
     */
    public void setScreen(int n) {
        this.stopSounds();
        this.frameBuffer = null;
        this.clearTime = -1L;
        this.setFrameDelay(10);
        switch (n) {
            case 3: {
                if (!this.useCollision) {
                    this.setFrameDelay(20);
                }
                this.wrapLines = null;
                this.frameBuffer = this.data.getImage(54 + this.pageIndex);
                this.panelImage = this.data.getImage(40);
                // The text panel is two glyph lines taller than the visible panel, so lines that
                // are partly scrolled out can still be drawn above and below.
                this.textPanel = Image.createImage(this.data.getInt(34), this.data.getInt(35) + 2 * (this.digitHeight + this.lineGap));
                this.needRedraw = true;
                this.storyScroll = 0;
                this.setVolume(70);
                try {
                    this.playSound(71, true);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                this.initBackdrop();
                break;
            }
            case 2: {
                this.transitionBand = this.data.getImage(53);
                this.setVolume(100);
                try {
                    this.playSoundIfEnabled(68);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                this.resetTransition();
                break;
            }
            case 0: {
                this.frameBuffer = this.data.getImage(21);
                this.mapStart = System.currentTimeMillis();
                this.setVolume(70);
                try {
                    this.playSound(70, true);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                break;
            }
            // Credits backdrop: image 2 with a black checkerboard over it. Text is wrapped to the
            // width minus two glyphs.
            case 5: {
                Image image = Image.createImage(this.screenWidth, this.screenHeight);
                image.getGraphics().drawImage(this.data.getImage(2), 0, 0, 20);
                this.drawScanlines(image.getGraphics());
                this.frameBuffer = image;
                this.creditLines = new Vector();
                this.wrapText(this.creditLines, this.data.getString(216), this.screenWidth - 2 * this.digitWidth);
                try {
                    this.playSoundIfEnabled(67);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                // The credits scroll from tick, so it restarts at 0.
                this.tick = 0;
                break;
            }
            case 1: {
                this.setVolume(100);
                // Play starts paused. The next key in handleKeys unpauses it and starts the level
                // clock.
                this.paused = true;
                this.pendingAction = 0L;
                break;
            }
            case 4: {
                this.transitionBand = this.data.getImage(52);
                this.setVolume(100);
                this.resetTransition();
                try {
                    this.playSoundIfEnabled(69);
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
        }
        // Assigned after the setup above, so the setup sees the old screen value.
        this.screen = n;
    }

    /**
     * Frame 12 is the first death frame. updateGame runs the rest from deathTick.
     */
    public void startDeathAnim() {
        this.player.setFrame(12);
        this.shots.removeAllElements();
        this.dying = true;
        this.deathTick = this.tick;
    }

    /**
     * Costs a life and puts the player back at the level start with a shield. With no lives left
     * it opens screen 2. Either way health, shot mode and the freeze reset.
     */
    public void respawn() {
        this.dying = false;
        if (this.lives > 0) {
            --this.lives;
            this.health = 100;
            this.player.setFrame(0);
            this.player.setVisible(true);
            this.activateShield();
            this.hudDirty = true;
            this.playerX64 = (this.spawnX - this.playerW / 2) * 64;
            this.playerY64 = (this.spawnY - this.playerH) * 64;
            this.rideRect = null;
            this.falling = true;
            this.clinging = false;
        } else {
            this.setScreen(2);
        }
        this.levelReady = false;
        this.spawnMode = 0;
        this.health = 100;
        this.targetHealth = 100;
        this.player.setVisible(true);
        this.maxShots = 1;
        // A level whose clock ran out restarts the clock from levelTime; otherwise the running
        // clock continues.
        if (this.timeLeft == 0) {
            this.timerStart = System.currentTimeMillis();
        }
        this.slowed = false;
    }

    /**
     * Covers the story page with a grid of tiles, all starting at 6. updateGame lowers them over
     * time to reveal the page. A 176 by 100 image with 16-pixel tiles gives 12 columns and 7 rows.
     */
    public void initBackdrop() {
        this.backdropStart = System.currentTimeMillis();
        int n = this.frameBuffer.getHeight() / this.tileSize + 1;
        int n2 = this.frameBuffer.getWidth() / this.tileSize + 1;
        byte[] byArray = new byte[n2 * n];
        for (int i = 0; i < byArray.length; ++i) {
            byArray[i] = 6;
        }
        this.storyWipe = new TileMap(n2, n, this.scrollTile, this.tileSize, this.tileSize, byArray, this.screenWidth, this.screenHeight);
        this.storyScroll = 0;
    }

    /**
     * Ends any firing pose and shows the stored facing frame. Values above 7 are reset to 0 so
     * only walking frames are used here.
     */
    public void resetPlayerFrame() {
        this.attackTick = -1;
        if (this.playerFrame > 7) {
            this.playerFrame = 0;
        }
        this.player.setFrame(this.playerFrame);
    }

    // integer square root, one result bit per step
    static final int isqrt(long l) {
        // Result bits are tried from 32768 down to 1, giving a 16-bit root rounded down. At bit b
        // with partial root r, the test value (2r + b) << log2(b) equals (r + b)^2 - r^2.
        long l2 = 0L;
        long l3 = 32768L;
        long l4 = 15L;
        do {
            long l5 = l4;
            l4 = l5 - 1L;
            long l6;
            // Tracing 50: bit 4 tests 16, giving root 4 and 34 left; bit 2 tests 20, giving 6 and
            // 14 left; bit 1 tests 13, giving 7.
            if (l >= (l6 = (l2 << 1) + l3 << (int)l5)) {
                l2 += l3;
                l -= l6;
            }
        } while ((l3 >>= 1) > 0L);
        return (int)l2;
    }

    /**
     * Adds a piece at level position (n, n2), stored times 64, with horizontal speed n3, size
     * index n4 and kind n5, and appends its sprite to pieceLayer so piece and sprite share an
     * index.
     */
    public void spawnEnemy(int n, int n2, int n3, int n4, int n5) {
        this.bubbles.addElement(new Piece(this, n * 64, n2 * 64, n3, n4, n5));
        HitSprite hitSprite = new HitSprite(this.pieceImages[n4], this.pieceImages[n4].getWidth(), this.pieceImages[n4].getWidth());
        if (this.useCollision) {
            hitSprite.setCollisionRectangle(this.collisionInsets[n4], this.collisionInsets[n4], this.pieceImages[n4].getWidth() - 2 * this.collisionInsets[n4], this.pieceImages[n4].getWidth() - 2 * this.collisionInsets[n4]);
        }
        hitSprite.setFrame(n5);
        // Level units are scaled to pixels by levelScale / 190: with levelScale 160, x 95 becomes
        // 80.
        hitSprite.setPosition(n * this.levelScale / 190, n2 * this.levelScale / 190);
        this.addLayer(this.pieceLayer, hitSprite);
    }

    /**
     * Adds a block of type n3 and mode n4. The block sheet holds two frames stacked vertically, so
     * the mode also picks the frame.
     */
    public void spawnBlock(int n, int n2, int n3, int n4) {
        this.blocks.addElement(new Rect(this, n, n2, blockSizes[n3][0], blockSizes[n3][1], n4));
        HitSprite hitSprite = new HitSprite(this.blockImages[n3], this.blockImages[n3].getWidth(), this.blockImages[n3].getHeight() / 2);
        hitSprite.setFrame(n4);
        hitSprite.setPosition(n * this.levelScale / 190, n2 * this.levelScale / 190);
        this.addLayer(this.blockLayer, hitSprite);
    }

    /**
     * Saves the level and lives, then reads "/lvlNN.lvl" with the level in two digits, for example
     * 7 gives "/lvl07.lvl". Builds pieces, blocks and posts, places the player at the spawn point
     * and joins touching solid blocks for bounces.
     */
    public void loadLevel(int n) {
        System.gc();
        this.data.saveValue("lvl", new StringBuffer().append("").append(n).toString(), true);
        this.data.saveValue("li", new StringBuffer().append("").append(this.lives).toString(), true);
        String string = new StringBuffer().append("").append(n / 10).append(n % 10).toString();
        // Small pieces gain half a speed step per level: level 21 gives 90 + 10 = 100.
        this.speedTable[0] = 90 + (n - 1) / 2;
        this.resetPlayer();
        // One background per group of ten levels, loaded when a group starts or on the first level
        // of a session.
        if (n % 10 == 1 || this.firstLoad) {
            this.levelBackground = this.data.getImage(16 + (n - 1) / 10);
        }
        this.firstLoad = false;
        // Background height defines the pixel size of the 190-unit level height.
        this.levelScale = this.levelBackground.getHeight();
        this.bubbles = new Vector();
        this.clearLayers(this.pieceLayer);
        this.clearLayers(this.blockLayer);
        this.clearLayers(this.popLayer);
        this.clearLayers(this.popShadowLayer);
        this.popSprites = new Vector();
        this.popTicks = new Vector();
        this.popYs = new Vector();
        this.blocks = new Vector();
        this.platforms = new Vector();
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/lvl").append(string).append(".lvl").toString()));
            // File layout: time, spawn x, spawn y; then a count byte followed by pieces (x short,
            // y byte, size byte, direction byte); then a count and blocks (x, y, type, mode); then
            // a count and platforms (x, y, height). Any read error keeps whatever was loaded so
            // far.
            this.levelTime = this.timeLeft = dataInputStream.readShort();
            this.spawnX = dataInputStream.readShort() * this.levelScale / 190;
            this.spawnY = dataInputStream.readShort() * this.levelScale / 190;
            this.lastTimeLeft = -1;
            int n2 = dataInputStream.readByte() & 255;
            for (int i = 0; i < n2; ++i) {
                short s = dataInputStream.readShort();
                int n3 = dataInputStream.readByte() & 255;
                byte by = dataInputStream.readByte();
                // The direction byte times jumpTable gives the start velocity. GameData.random(4)
                // picks the kind, which sets the sprite frame and the particle color.
                this.spawnEnemy(s, n3, dataInputStream.readByte() * this.jumpTable[by], by, GameData.random(4));
            }
            int n4 = dataInputStream.readByte() & 255;
            for (int i = 0; i < n4; ++i) {
                this.spawnBlock(dataInputStream.readShort(), dataInputStream.readByte() & 255, dataInputStream.readByte(), dataInputStream.readByte());
            }
            int n5 = dataInputStream.readByte() & 255;
            for (int i = 0; i < n5; ++i) {
                // Posts are always 16 units wide. Their height comes from the file.
                this.platforms.addElement(new Rect(this, dataInputStream.readShort(), dataInputStream.readByte() & 255, 16, dataInputStream.readByte() & 255, 0));
            }
            dataInputStream.close();
        }
        catch (Exception exception) {
            // empty catch block
        }
        this.levelWidthPx = this.levelBackground.getWidth();
        // The spawn point is the player's bottom center.
        this.playerX64 = (this.spawnX - this.playerW / 2) * 64;
        this.playerY64 = (this.spawnY - this.playerH) * 64;
        this.levelReady = true;
        this.clearTime = -1L;
        this.mergedBlocks = new Vector();
        for (int i = 0; i < this.blocks.size(); ++i) {
            this.mergedBlocks.addElement(this.blocks.elementAt(i));
        }
        // join adjacent solid blocks of equal size into larger ones
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        // Blocks with mode 0 are never merged. After each merge the partner is removed and the
        // scan restarts from 0, since the grown block may now touch others. Merging only helps
        // bounce checks; blocks and their layer are left alone.
        while (n6 < this.mergedBlocks.size()) {
            Rect rect = (Rect)this.mergedBlocks.elementAt(n6);
            if (rect.mode == 0) {
                ++n6;
                continue;
            }
            while (n7 < this.mergedBlocks.size()) {
                if (n7 == n6) {
                    ++n7;
                    continue;
                }
                Rect rect2 = (Rect)this.mergedBlocks.elementAt(n7);
                if (rect2.mode == 0) {
                    ++n7;
                    continue;
                }
                if (rect2.posX == rect.posX + rect.sizeW && rect2.posY == rect.posY && rect2.sizeH == rect.sizeH) {
                    rect.sizeW += rect2.sizeW;
                    n8 = 1;
                } else if (rect2.posX + rect2.sizeW == rect.posX && rect2.posY == rect.posY && rect2.sizeH == rect.sizeH) {
                    rect.sizeW += rect2.sizeW;
                    rect.posX = rect2.posX;
                    n8 = 1;
                } else if (rect2.posY == rect.posY + rect.sizeH && rect.posX == rect2.posX && rect2.sizeW == rect.sizeW) {
                    rect.sizeH += rect2.sizeH;
                    n8 = 1;
                } else if (rect2.posY + rect2.sizeH == rect.posY && rect.posX == rect2.posX && rect2.sizeW == rect.sizeW) {
                    rect.sizeH += rect2.sizeH;
                    rect.posY = rect2.posY;
                    n8 = 1;
                } else {
                    ++n7;
                }
                // A merge ends the search for this block. n7 then points at the partner to remove.
                if (n8 != 0) break;
            }
            if (n8 != 0) {
                n8 = 0;
                this.mergedBlocks.removeElementAt(n7);
                n6 = 0;
            } else {
                ++n6;
            }
            n7 = 0;
        }
        this.hudDirty = true;
        // The player starts falling so it lands on the ground, a post or a block.
        this.falling = true;
        this.rideRect = null;
    }

    /**
     * Removes a hit piece. A size above 0 splits into two pieces one size smaller moving apart,
     * scores 50 and may drop an item. The smallest size just vanishes for 100.
     */
    public void destroyBubble(Piece piece) {
        // A piece can be hit twice in one tick, by a shot and by a pickup, so a piece already gone
        // is ignored.
        if (this.bubbles.indexOf(piece) == -1) {
            return;
        }
        if (!this.useCollision) {
            // Ten particles colored by the piece's kind, sent out from its center with random
            // speeds.
            for (int i = 0; i < 10; ++i) {
                int n = 0;
                if (piece.kind == 0) {
                    n = 16711680 + (128 + GameData.random(128) << 8);
                } else if (piece.kind == 2) {
                    n = 32768 + (GameData.random(128) << 8) + (GameData.random(208) << 16);
                } else if (piece.kind == 1) {
                    n = 128 + GameData.random(128) + (GameData.random(128) << 8);
                } else if (piece.kind == 3) {
                    n = 255 + (128 + GameData.random(128) << 8);
                }
                this.particles.addElement(new Particle(this, (piece.column + piece.halfSizePx) / 64, (piece.row + piece.halfSizePx) / 64, -128 + GameData.random(256), GameData.random(256), n, System.currentTimeMillis(), this.particleSize, 32));
            }
        }
        if (piece.sizeIndex > 0) {
            this.removeLayerAt(this.pieceLayer, this.bubbles.indexOf(piece));
            this.bubbles.removeElement(piece);
            // Each child is offset by half the size difference so it starts inside the parent:
            // size 2 (40) to size 1 (28) gives 6 units. The first moves right and the second left.
            this.spawnEnemy((piece.column + piece.halfSizePx) / 64, piece.row / 64 + (sizeTable[piece.sizeIndex] - sizeTable[piece.sizeIndex - 1]) / 2, this.jumpTable[piece.sizeIndex - 1], piece.sizeIndex - 1, piece.kind);
            this.spawnEnemy(piece.column / 64 + (sizeTable[piece.sizeIndex] - sizeTable[piece.sizeIndex - 1]) / 2, piece.row / 64 + (sizeTable[piece.sizeIndex] - sizeTable[piece.sizeIndex - 1]) / 2, -this.jumpTable[piece.sizeIndex - 1], piece.sizeIndex - 1, piece.kind);
            // Items drop only when tick % 24 is below 8, and that value is the item's frame, so
            // roughly one split in three drops an item.
            int n = this.tick % 24;
            if (n < 8) {
                this.popSprite = new HitSprite(this.popImage, this.popSize, this.popSize);
                this.popSprite.setFrame(n);
                this.popSprite.setPosition((piece.column / 64 + (sizeTable[piece.sizeIndex] - this.popSize) / 2) * this.levelScale / 190, (piece.row / 64 + (sizeTable[piece.sizeIndex] + this.popSize) / 2) * this.levelScale / 190);
                this.popShadow = new HitSprite(this.popShadowImage, this.popSize, this.popSize);
                this.popShadow.setFrame(0);
                this.popShadow.setPosition(this.popSprite.getX(), this.popSprite.getY());
                this.addLayer(this.popLayer, this.popSprite);
                this.addLayer(this.popShadowLayer, this.popShadow);
                this.popSprites.addElement(this.popSprite);
                this.popTicks.addElement(new Long(this.tick));
                this.popYs.addElement(new Integer(this.popSprite.getY()));
            }
            this.score += 50;
        } else {
            this.score += 100;
            this.removeLayerAt(this.pieceLayer, this.bubbles.indexOf(piece));
            this.bubbles.removeElement(piece);
        }
        // Plays the hit sound unless another effect played within the last few ticks.
        if (this.lastHitTick == -1) {
            try {
                this.playSoundIfEnabled(65);
            }
            catch (Exception exception) {
                // empty catch block
            }
            this.lastHitTick = this.tick;
        }
        this.hudDirty = true;
    }

    /**
     * Euclidean distance between two points, rounded down through isqrt.
     */
    public static int distance(int n, int n2, int n3, int n4) {
        return isqrt((n - n3) * (n - n3) + (n2 - n4) * (n2 - n4));
    }

    /**
     * Which quadrant around the piece's center the point is in: 1 upper left, 0 upper right, 2
     * lower left, 3 lower right. Coordinates are in the piece's units, 1/64 level units.
     */
    public static byte sideOf(int n, int n2, Piece piece) {
        if (n2 <= piece.row + piece.halfSizePx) {
            if (n <= piece.column + piece.halfSizePx) {
                return 1;
            }
            return 0;
        }
        if (n <= piece.column + piece.halfSizePx) {
            return 2;
        }
        return 3;
    }

    /**
     * Applies bounce flags: 1 lands on top of n2 and stops vertical motion, 2 mirrors the vertical
     * motion and moves to n2, 4 forces a leftward move, 8 a rightward one. An n2 of -1 keeps the
     * row.
     */
    public void applyBounce(Piece piece, int n, int n2) {
        if ((n & 1) > 0) {
            if (n2 != -1) {
                piece.row = n2 - piece.sizePx;
            }
            piece.spin = 0;
        }
        if ((n & 2) > 0) {
            // Vertical speed is -phase + speed * spin. phase * 64 / speed is the spin at the top
            // of the arc, so reflecting spin around it reverses the vertical direction. Size 0:
            // 768 / 90 gives 8, so spin 3 becomes 13.
            piece.spin = 2 * (this.phaseTable[piece.sizeIndex] * 64 / this.speedTable[piece.sizeIndex]) - piece.spin;
            if (n2 != -1) {
                piece.row = n2;
            }
        }
        if ((n & 4) > 0) {
            piece.velocityX = -Math.abs(piece.velocityX);
        }
        if ((n & 8) > 0) {
            piece.velocityX = Math.abs(piece.velocityX);
        }
    }

    /**
     * Three white particles at a random height inside the shot column. The wave table, indexed by
     * the height's share of groundY, shifts them up to 10 pixels sideways: height 80 of 160 uses
     * index 128.
     */
    public void spawnParticles(int n, int n2, int n3) {
        int n5 = GameData.random(Math.min(n2 * this.moverRowH, this.groundY));
        for (int i = 0; i < 3; ++i) {
            Particle particle = new Particle(this, n + this.sineTable[256 * n5 / this.groundY] * 10 / 127, n3 - n5, -64 + GameData.random(128), -64 + GameData.random(128), 16777215, System.currentTimeMillis(), 1, 64);
            this.particles.addElement(particle);
        }
    }

    /**
     * Adds the shield sprite only once and restarts its 10-second timer on every call.
     */
    public void activateShield() {
        if (!this.shieldActive) {
            this.shieldActive = true;
            this.addLayer(this.playerLayer, this.shieldSprite);
        }
        this.shieldStart = System.currentTimeMillis();
    }

    /**
     * Moves the sprite by (n, n2) to test for block contact. renderFrame resets the sprite from
     * playerX64 and playerY64 each frame, so only the pushes here that also set playerX64 last.
     */
    public boolean movePlayer(int n, int n2) {
        this.player.setPosition(this.player.getX() + n, this.player.getY() + n2);
        if (this.player.getY() + this.player.getFrameHeight() == this.groundY) {
            this.clinging = false;
        }
        for (int i = 0; i < this.blocks.size(); ++i) {
            // When a horizontal step runs into a block, the player is pushed to that side of the
            // block and the caller is told not to move. It returns true if the player is already
            // past the block and may keep going.
            if (this.player.overlaps(this.getActorAt(this.blockLayer, i))) {
                if (n < 0) {
                    if (this.player.getX() + this.player.getFrameWidth() <= this.getActorAt(this.blockLayer, i).getX() + this.getActorAt(this.blockLayer, i).getFrameWidth()) {
                        return true;
                    }
                    this.player.setPosition(this.getActorAt(this.blockLayer, i).getX() + this.getActorAt(this.blockLayer, i).getFrameWidth() - this.player.collisionX, this.player.getY());
                    this.playerX64 = this.player.getX() * 64;
                } else if (n > 0) {
                    if (this.player.getX() >= this.getActorAt(this.blockLayer, i).getX()) {
                        return true;
                    }
                    this.player.setPosition(this.getActorAt(this.blockLayer, i).getX() - this.player.collisionX - this.player.collisionWidth, this.player.getY());
                    this.playerX64 = this.player.getX() * 64;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first post that overlaps the player's collision box, or null.
     */
    public Rect findHitPlatform() {
        for (int i = 0; i < this.platforms.size(); ++i) {
            Rect rect = (Rect)this.platforms.elementAt(i);
            if (!this.overlapsPlayer(rect.posX * this.levelScale / 190, rect.posY * this.levelScale / 190, rect.sizeW * this.levelScale / 190, rect.sizeH * this.levelScale / 190)) continue;
            return rect;
        }
        return null;
    }

    /**
     * Takes the rectangle in 1/64 pixels and compares it with the player's box in pixels. Touching
     * edges do not count as overlap.
     */
    public boolean overlapsPlayer(int n, int n2, int n3, int n4) {
        if (this.player.getX() + this.player.collisionX + this.player.collisionWidth > n / 64 && (n + n3) / 64 > this.player.getX() + this.player.collisionX) {
            return this.player.getY() + this.player.collisionY + this.player.collisionHeight > n2 / 64 && (n2 + n4) / 64 > this.player.getY() + this.player.collisionY;
        }
        return false;
    }

    /**
     * Returns a post whose span meets the player's box and whose top is exactly at the player's
     * feet, meaning the player stands on top of it.
     */
    public Rect findPlatformBelow() {
        for (int i = 0; i < this.platforms.size(); ++i) {
            Rect rect = (Rect)this.platforms.elementAt(i);
            if (this.player.getX() + this.player.collisionX + this.player.collisionWidth <= rect.posX * this.levelScale / 190 / 64 || (rect.posX + rect.sizeW) * this.levelScale / 190 / 64 <= this.player.getX() + this.player.collisionX || this.playerY64 + this.playerH * 64 != rect.posY * this.levelScale / 190) continue;
            return rect;
        }
        return null;
    }

    /**
     * Strict overlap test. Rectangles that only share an edge, such as (0,0,10,10) and (10,0,5,5),
     * do not overlap.
     */
    public static boolean rectsOverlap(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        if (n5 + n7 > n && n + n3 > n5) {
            return n6 + n8 > n2 && n2 + n4 > n6;
        }
        return false;
    }

    /**
     * One game tick: handles exit, the level-clear delay and the story screen. In play it moves
     * the player, items, shots and pieces, applies hits, and detects a cleared level.
     */
    public void updateGame(long l) {
        ++this.tick;
        // An effect at tick 10 blocks other effects through tick 13.
        if (this.lastHitTick != -1 && this.tick - this.lastHitTick > 3) {
            this.lastHitTick = -1;
        }
        // Leaving resets the saved progress to level 1 with 5 lives.
        if (this.exitRequested) {
            this.data.saveValue("lvl", "1", true);
            this.data.saveValue("li", "5", true);
            this.data.endGame();
            return;
        }
        // After a clear, nothing moves until timeout milliseconds have passed. Then the
        // level-clear screen opens.
        if (this.clearTime != -1L) {
            if (System.currentTimeMillis() - this.clearTime >= this.timeout) {
                this.setScreen(4);
            }
            return;
        }
        if (this.screen == 3) {
            // The story text scrolls by scrollStep, staying between 0 and storyHeight -
            // panelHeight.
            if (this.pendingAction == 4L) {
                this.storyScroll = Math.max(this.storyScroll - this.scrollStep, 0);
                this.needRedraw = true;
            } else if (this.pendingAction == 256L) {
                this.storyScroll = Math.min(this.storyScroll + this.scrollStep, this.storyHeight - this.panelHeight);
                this.needRedraw = true;
            }
            // Loads the next page and resets the wipe, then returns so the reveal starts on the
            // next tick.
            if (this.nextPage) {
                ++this.pageIndex;
                this.frameBuffer = this.data.getImage(54 + this.pageIndex);
                this.wrapLines = null;
                this.needRedraw = true;
                this.initBackdrop();
                this.nextPage = false;
                return;
            }
            // n counts 50 ms steps since the page started. Row i lowers columns from cols - n + i
            // onward, so the reveal sweeps in from the right with each row one step behind. With
            // 12 columns and n 3, row 0 updates columns 9 to 11 and row 1 columns 10 to 11.
            int n = (int)((System.currentTimeMillis() - this.backdropStart) / 50L);
            for (int i = 0; i < this.storyWipe.getRows(); ++i) {
                for (int j = Math.max(0, this.storyWipe.getColumns() - n + i); j < this.storyWipe.getColumns(); ++j) {
                    this.storyWipe.setCell(j, i, Math.max(0, this.storyWipe.getCell(j, i) - 1));
                }
            }
            return;
        }
        if (this.screen != 1) {
            return;
        }
        // Centers the view on the player, clamped to the level. Level 400 wide, screen 176, player
        // center 300: 300 - 88 = 212, under the limit 224.
        this.camX = this.playerX64 / 64 + this.playerW / 2;
        this.camX = Math.min(Math.max(0, this.camX - this.screenWidth / 2), this.levelWidthPx - this.screenWidth);
        int j = 0;
        // update() returns true for a finished particle. The index is not advanced after a removal
        // because the next particle moves into it.
        while (j < this.particles.size()) {
            if (((Particle)this.particles.elementAt(j)).update()) {
                this.particles.removeElementAt(j);
                continue;
            }
            ++j;
        }
        // Death shows frames 12 to 15 over four ticks, hides the player, then respawns after 20
        // ticks.
        if (this.dying) {
            if (this.tick - this.deathTick < 4) {
                this.player.setFrame(12 + this.tick - this.deathTick);
            } else {
                this.player.setVisible(false);
                if (this.tick - this.deathTick > 20) {
                    this.respawn();
                }
            }
            return;
        }
        if (!this.paused && this.screen == 1) {
            if (this.timerStart != -1L) {
                // Seconds left are levelTime minus whole seconds since timerStart. The HUD is
                // redrawn only when the value changes.
                this.timeLeft = Math.max(0, this.levelTime - (int)((System.currentTimeMillis() - this.timerStart) / 1000L));
                if (this.timeLeft != this.lastTimeLeft) {
                    this.lastTimeLeft = this.timeLeft;
                    this.hudDirty = true;
                }
            }
            if (this.timeLeft == 0) {
                this.startDeathAnim();
            }
            // Pending damage is applied in one step, clamped at 0, with a short vibration.
            if (this.targetHealth < this.health) {
                this.health = Math.max(this.targetHealth, 0);
                this.vibrateFeedback(30L);
                this.hudDirty = true;
                if (this.health == 0) {
                    this.startDeathAnim();
                }
            }
            // set when the player landed on a platform or block during this tick
            boolean bl = false;
            // Falls 1.5 times moveSpeed pixels per tick, stopping at the ground: moveSpeed 4 gives
            // 6 pixels.
            if (this.falling && this.rideRect == null && this.player.getY() < this.groundY - this.player.getFrameHeight()) {
                this.playerY64 = Math.min((this.groundY - this.player.getFrameHeight()) * 64, this.playerY64 + this.moveSpeed * 3 / 2 * 64);
                if (this.playerY64 != (this.groundY - this.player.getFrameHeight()) * 64) {
                    boolean bl2 = false;
                    this.player.setPosition(this.player.getX(), this.playerY64 / 64);
                    for (int i = 0; i < this.platforms.size(); ++i) {
                        Rect rect = (Rect)this.platforms.elementAt(i);
                        // Lands on a post only if the feet are within two steps of its top, so
                        // passing beside a post lower down does not catch it. If several match,
                        // the last one wins.
                        if (!this.overlapsPlayer(rect.posX * this.levelScale / 190, rect.posY * this.levelScale / 190, rect.sizeW * this.levelScale / 190, rect.sizeH * this.levelScale / 190) || this.playerY64 + this.playerH * 64 - rect.posY * this.levelScale / 190 >= this.moveSpeed * 2 * 64) continue;
                        this.playerY64 = rect.posY * this.levelScale / 190 - this.playerH * 64;
                        this.falling = false;
                        this.rideRect = rect;
                        bl2 = true;
                        bl = true;
                    }
                    if (!bl2) {
                        for (int i = 0; i < this.blocks.size(); ++i) {
                            Rect rect = (Rect)this.blocks.elementAt(i);
                            // Any overlap with a block puts the player on top of it.
                            if (!this.overlapsPlayer(rect.posX * this.levelScale / 190, rect.posY * this.levelScale / 190, rect.sizeW * this.levelScale / 190, rect.sizeH * this.levelScale / 190)) continue;
                            this.playerY64 = rect.posY * this.levelScale / 190 - this.playerH * 64;
                            this.rideRect = rect;
                            this.falling = false;
                            bl = true;
                            boolean bl3 = true;
                        }
                    }
                } else {
                    this.falling = false;
                }
            }
            // Each item's shadow cycles through 7 frames. The item falls on an arc y = start -
            // size * n / 2 + (size / 5) * n * n / 4 for n ticks, stopping at the ground. Size 10
            // at n 4 gives start - 20 + 8.
            for (j = 0; j < this.popSprites.size(); ++j) {
                HitSprite hitSprite = (HitSprite)this.popSprites.elementAt(j);
                HitSprite hitSprite2 = this.getActorAt(this.popShadowLayer, j);
                hitSprite2.setFrame((hitSprite2.getFrame() + 1) % 7);
                if (hitSprite.getY() == this.groundY - hitSprite.getFrameHeight()) continue;
                int n = (int)(this.tick - ((Long)this.popTicks.elementAt(j)).longValue());
                hitSprite.setPosition(hitSprite.getX(), ((Integer)this.popYs.elementAt(j)).intValue() - this.popSize * n / 2 + this.popSize / 5 * n * n / 4);
                hitSprite2.setPosition(hitSprite2.getX(), hitSprite.getY());
                if (hitSprite.getY() + this.popSize <= this.groundY) continue;
                hitSprite.setPosition(hitSprite.getX(), this.groundY - this.popSize);
                hitSprite2.setPosition(hitSprite.getX(), hitSprite.getY());
            }
            // Firing frames 8 to 11, holding the last one.
            if (this.attackTick != -1) {
                this.player.setFrame(Math.min(this.tick - this.attackTick, 3) + 8);
            }
            // Left moves need the path clear of blocks, unless the player just landed this tick.
            // While falling, sideways movement is allowed only at ground level.
            if (this.pendingAction == 16L && (bl || this.movePlayer(-3, 0))) {
                // Walking is blocked at the left edge of the level.
                if (this.playerX64 > 0) {
                    if (!this.falling) {
                        this.playerX64 -= this.moveSpeed * 64;
                        this.player.setFrame(4 + this.tick % 4);
                        // Walking past the left end of the block or post being stood on drops the
                        // player.
                        if (this.rideRect != null && !bl && this.playerX64 + (this.player.collisionX + this.player.collisionWidth) * 64 < this.rideRect.posX * this.levelScale / 190) {
                            this.rideRect = null;
                            this.resetPlayerFrame();
                            this.clinging = false;
                            this.falling = true;
                        }
                    } else if (this.player.getY() == this.groundY - this.player.getFrameHeight()) {
                        this.playerX64 -= this.moveSpeed * 64;
                        this.clinging = false;
                        this.falling = false;
                    }
                }
            } else if (this.pendingAction == 64L && (bl || this.movePlayer(3, 0)) && this.player.getX() + this.playerW < this.levelWidthPx) {
                if (!this.falling) {
                    this.playerX64 += this.moveSpeed * 64;
                    this.player.setFrame(0 + this.tick % 4);
                    if (this.rideRect != null && !bl && this.playerX64 + this.player.collisionX * 64 > (this.rideRect.posX + this.rideRect.sizeW) * this.levelScale / 190) {
                        this.rideRect = null;
                        this.resetPlayerFrame();
                        this.clinging = false;
                        this.falling = true;
                    }
                } else if (this.player.getY() == this.groundY - this.player.getFrameHeight()) {
                    this.playerX64 += this.moveSpeed * 64;
                    this.falling = false;
                }
            }
            // Climbing is skipped on a tick when the player just landed.
            if (!bl) {
                Rect rect = this.findHitPlatform();
                // Up grabs an overlapping post and climbs moveSpeed pixels per tick. Once the feet
                // reach its top the player stands on it.
                if (this.pendingAction == 4L) {
                    boolean bl4 = false;
                    if (rect != null) {
                        if (this.rideRect == null || this.rideRect instanceof Rect) {
                            this.rideRect = rect;
                        }
                        this.playerY64 = Math.max(this.playerY64 - this.moveSpeed * 64, this.rideRect.posY * this.levelScale / 190 - this.playerH * 64);
                        if (this.playerY64 + this.playerH * 64 == this.rideRect.posY * this.levelScale / 190) {
                            bl4 = true;
                        } else {
                            this.player.setFrame(walkFrames[this.walkIndex = (this.walkIndex + 1) % walkFrames.length]);
                            this.clinging = true;
                        }
                    }
                    if (bl4) {
                        this.resetPlayerFrame();
                        this.clinging = false;
                        this.falling = false;
                    }
                } else if (this.pendingAction == 256L && this.rideRect != null && this.clinging && this.player.getY() < this.groundY - this.player.getFrameHeight() && this.player.getY() + this.player.getFrameHeight() < (this.rideRect.posY + this.rideRect.sizeH) * this.levelScale / 190 / 64) {
                    this.playerY64 = Math.min(this.playerY64 + this.moveSpeed * 64, (this.rideRect.posY + this.rideRect.sizeH) * this.levelScale / 190 - this.playerH * 64);
                    this.player.setFrame(walkFrames[this.walkIndex = (this.walkIndex + 1) % walkFrames.length]);
                    this.clinging = true;
                    this.falling = false;
                } else if (this.pendingAction == 256L && this.findPlatformBelow() != null) {
                    this.clinging = true;
                    this.rideRect = this.findPlatformBelow();
                    this.playerY64 += this.moveSpeed * 64;
                    this.player.setFrame(walkFrames[this.walkIndex = (this.walkIndex + 1) % walkFrames.length]);
                    this.falling = false;
                } else if (rect == null && this.rideRect != null && this.pendingAction != 256L && !(this.rideRect instanceof Rect) && this.playerY64 + this.playerH * 64 < this.rideRect.posY * this.levelScale / 190) {
                    this.resetPlayerFrame();
                    this.clinging = false;
                    this.falling = true;
                    this.rideRect = null;
                }
            }
            // Picking up an item applies an effect by its frame: 1 freezes pieces, 0 sets shot
            // mode 1, 2 splits every larger piece, 5 gives a shield, 4 sets mode 2 with three
            // shots, 6 adds 15 seconds, 3 allows two shots, 7 heals 10. Items expire after 50
            // ticks.
            int n = 0;
            while (n < this.popSprites.size()) {
                HitSprite hitSprite = (HitSprite)this.popSprites.elementAt(n);
                HitSprite hitSprite2 = this.getActorAt(this.popShadowLayer, n);
                if (this.player.overlaps(hitSprite)) {
                    if (this.lastHitTick == -1) {
                        try {
                            this.playSoundIfEnabled(66);
                        }
                        catch (Exception exception) {
                            // empty catch block
                        }
                        this.lastHitTick = this.tick;
                    }
                    int n2 = ((HitSprite)this.popSprites.elementAt(n)).getFrame();
                    if (n2 == 1) {
                        this.slowed = true;
                        this.slowStart = System.currentTimeMillis();
                    } else if (n2 == 0) {
                        this.moveStep = this.rowStep;
                        this.spawnMode = 1;
                        this.maxShots = 1;
                    } else if (n2 == 2) {
                        int n3 = 0;
                        // destroyBubble removes the piece and appends its children, so the same
                        // index is read again. Every piece is split down to size 0: one size-2
                        // piece becomes four size-0 pieces.
                        while (n3 < this.bubbles.size()) {
                            Piece piece = (Piece)this.bubbles.elementAt(n3);
                            if (piece.sizeIndex != 0) {
                                this.destroyBubble(piece);
                                continue;
                            }
                            ++n3;
                        }
                    } else if (n2 == 5) {
                        this.activateShield();
                    } else if (n2 == 4) {
                        this.spawnMode = 2;
                        this.maxShots = 3;
                        this.moveStep = this.fastStep;
                    } else if (n2 == 6) {
                        // Moving timerStart forward 15 seconds adds 15 seconds to the clock.
                        this.timerStart += 15000L;
                    } else if (n2 == 3) {
                        this.maxShots = 2;
                    } else if (n2 == 7) {
                        this.targetHealth = this.health = Math.min(100, this.health + 10);
                    }
                    // The sprite's index is looked up before it is removed, so the parallel tick
                    // and y entries go with it and the shadow layer stays aligned.
                    this.popTicks.removeElementAt(this.popSprites.indexOf(hitSprite));
                    this.popYs.removeElementAt(this.popSprites.indexOf(hitSprite));
                    this.popSprites.removeElement(hitSprite);
                    this.removeLayer(this.popLayer, hitSprite);
                    this.removeLayer(this.popShadowLayer, hitSprite2);
                    continue;
                }
                if (this.tick - ((Long)this.popTicks.elementAt(n)).longValue() >= 50L) {
                    this.popTicks.removeElementAt(this.popSprites.indexOf(hitSprite));
                    this.popYs.removeElementAt(this.popSprites.indexOf(hitSprite));
                    this.popSprites.removeElement(hitSprite);
                    this.removeLayer(this.popLayer, hitSprite);
                    this.removeLayer(this.popShadowLayer, hitSprite2);
                    continue;
                }
                ++n;
            }
            // Grows each shot by one segment per tick until its top reaches count. A base at 190
            // with rowStep 20 and count 0 grows until segment 10. When grown, modes 0 and 2 end;
            // mode 1 stays until 27 ticks after firing.
            int n4 = 0;
            while (n4 < this.shots.size()) {
                Bounds bounds = (Bounds)this.shots.elementAt(n4);
                if (bounds.h == 1 && this.tick - bounds.w >= 27) {
                    this.shots.removeElement(bounds);
                    continue;
                }
                if (bounds.extent - this.rowStep * bounds.y > bounds.count) {
                    ++bounds.y;
                    if (!this.useCollision) {
                        this.spawnParticles(bounds.x * this.levelScale / 190, bounds.y, bounds.extent * this.levelScale / 190);
                    }
                    ++n4;
                    continue;
                }
                if (!this.clinging) {
                    this.resetPlayerFrame();
                }
                this.player.setFrame(this.playerFrame);
                if (bounds.h != 0 && bounds.h != 2) {
                    if (!this.useCollision) {
                        this.spawnParticles(bounds.x * this.levelScale / 190, bounds.y, bounds.extent * this.levelScale / 190);
                    }
                    ++n4;
                    continue;
                }
                this.shots.removeElement(bounds);
            }
            n4 = 0;
            while (n4 < this.shots.size()) {
                Bounds bounds = (Bounds)this.shots.elementAt(n4);
                int i = 0;
                boolean bl5 = false;
                boolean bl6 = false;
                while (i < this.blocks.size()) {
                    Rect rect = (Rect)this.blocks.elementAt(i);
                    // Finds a block that the shot's column passes through and whose bottom the tip
                    // has just reached. Mode 0 blocks are destroyed; solid blocks stop the shot,
                    // or pin it when spawnMode is 1.
                    if (bounds.x < rect.posX / 64 || bounds.x > (rect.posX + rect.sizeW) / 64 || bounds.extent - (bounds.y - 1) * this.rowStep > (rect.posY + rect.sizeH) / 64 || bounds.extent <= (rect.posY + rect.sizeH) / 64) {
                        ++i;
                        continue;
                    }
                    // Mode 0 blocks break. Mode 0 blocks are never merged, so the same object is
                    // still in mergedBlocks and can be removed there too.
                    if (rect.mode == 0) {
                        this.removeLayerAt(this.blockLayer, i);
                        this.mergedBlocks.removeElement(this.blocks.elementAt(i));
                        this.blocks.removeElementAt(i);
                        if (this.lastHitTick == -1) {
                            try {
                                this.playSound(65, false);
                            }
                            catch (Exception exception) {
                                // empty catch block
                            }
                            this.lastHitTick = this.tick;
                        }
                    } else {
                        // In shot mode 1 the shot's top limit becomes the block's bottom, so it
                        // stays there instead of ending.
                        if (this.spawnMode == 1) {
                            ((Bounds)this.shots.elementAt(n4)).count = (rect.posY + rect.sizeH) / 64;
                        }
                        ++i;
                    }
                    bl6 = rect.mode == 0;
                    bl5 = true;
                    break;
                }
                // A shot that stopped under a solid block in mode 1 stays. Any other shot that hit
                // a block is removed.
                if (bl5) {
                    if (this.spawnMode == 1 && !bl6) {
                        ++n4;
                    } else {
                        this.shots.removeElementAt(n4);
                    }
                    this.resetPlayerFrame();
                    continue;
                }
                ++n4;
            }
            this.nearHit = false;
            int n5 = 0;
            for (int i = 0; i < this.bubbles.size(); ++i) {
                Piece piece = (Piece)this.bubbles.elementAt(i);
                // While frozen, pieces keep their position and direction, but shots and contact
                // below still apply.
                if (!this.slowed) {
                    int n7 = piece.column;
                    int n8 = piece.row;
                    piece.column += piece.velocityX;
                    // Side walls are 0 and the level width in level units minus the diameter. 400
                    // pixels at levelScale 160 is 475 units, so a size 0 piece turns back at 459.
                    if (piece.column <= 0) {
                        piece.column = 0;
                        piece.velocityX = this.jumpTable[piece.sizeIndex];
                    } else if (piece.column / 64 >= this.levelWidthPx * 190 / this.levelScale - sizeTable[piece.sizeIndex]) {
                        piece.column = (this.levelWidthPx * 190 / this.levelScale - sizeTable[piece.sizeIndex]) * 64;
                        piece.velocityX = -this.jumpTable[piece.sizeIndex];
                    }
                    // n9 is this tick's vertical speed; spin then advances and n10 is next tick's.
                    // A positive value moves down.
                    int n9 = -piece.phase + this.speedTable[piece.sizeIndex] * piece.spin++;
                    piece.row += n9;
                    int n10 = -piece.phase + this.speedTable[piece.sizeIndex] * piece.spin;
                    // On the floor at 190 the piece is set on it and relaunched with a full phase:
                    // size 1 sits at 162.
                    if (sizeTable[piece.sizeIndex] >= 190 - piece.row / 64) {
                        piece.phase = this.phaseTable[piece.sizeIndex] * 64;
                        piece.row = (190 - sizeTable[piece.sizeIndex]) * 64;
                        piece.spin = 1;
                    } else if (piece.row < 0 && n10 < 0) {
                        this.applyBounce(piece, 2, 0);
                    }
                    int n6 = 0;
                    int n11 = 0;
                    // The first overlapping merged block decides. A block under the piece's middle
                    // half gives a top or bottom bounce, a block covering its lower half a side
                    // bounce, otherwise a corner test.
                    for (int k = 0; k < this.mergedBlocks.size(); ++k) {
                        Rect rect = (Rect)this.mergedBlocks.elementAt(k);
                        if (!rectsOverlap(rect.posX, rect.posY, rect.sizeW, rect.sizeH, piece.column, piece.row, piece.sizePx, piece.sizePx)) continue;
                        if (rect.posX <= piece.column + piece.halfSizePx * 3 / 2 && rect.posX + rect.sizeW >= piece.column + piece.halfSizePx / 2) {
                            if (n10 > 0 && (piece.row <= rect.posY + rect.sizeH / 2 || n10 > piece.sizePx && piece.row < rect.posY + 2 * piece.sizePx)) {
                                // A piece whose top is more than one diameter above the block is
                                // not set on it yet.
                                if (rect.posY - piece.row > piece.sizePx) continue;
                                this.applyBounce(piece, 1, rect.posY);
                                piece.phase = this.phaseTable[piece.sizeIndex] * 64;
                                piece.elapsed = 0;
                                break;
                            }
                            if (n10 >= 0 || piece.row > rect.posY + rect.sizeH || piece.row < rect.posY) continue;
                            this.applyBounce(piece, 2, rect.posY + rect.sizeH);
                            piece.elapsed = 0;
                            break;
                        }
                        if (rect.posY <= piece.row + piece.halfSizePx && rect.posY + rect.sizeH >= piece.row + piece.sizePx) {
                            if (piece.velocityX < 0 && piece.column <= rect.posX + rect.sizeW && piece.column >= rect.posX) {
                                this.applyBounce(piece, 8, -1);
                                piece.elapsed = 0;
                                break;
                            }
                            if (piece.velocityX <= 0 || piece.column + piece.sizePx < rect.posX || piece.column + piece.sizePx >= rect.posX + rect.sizeW) continue;
                            this.applyBounce(piece, 4, -1);
                            piece.elapsed = 0;
                            break;
                        }
                        // corner hit: find which side of the bubble touched the corner
                        byte by = -1;
                        if (distance(rect.posX, rect.posY, piece.column + piece.halfSizePx, piece.row + piece.halfSizePx) <= piece.halfSizePx) {
                            by = sideOf(rect.posX, rect.posY, piece);
                        } else if (distance(rect.posX + rect.sizeW, rect.posY, piece.column + piece.halfSizePx, piece.row + piece.halfSizePx) <= piece.halfSizePx) {
                            by = sideOf(rect.posX + rect.sizeW, rect.posY, piece);
                        } else if (distance(rect.posX + rect.sizeW, rect.posY + rect.sizeH, piece.column + piece.halfSizePx, piece.row + piece.halfSizePx) <= piece.halfSizePx) {
                            by = sideOf(rect.posX + rect.sizeW, rect.posY + rect.sizeH, piece);
                        } else if (distance(rect.posX, rect.posY + rect.sizeH, piece.column + piece.halfSizePx, piece.row + piece.halfSizePx) <= piece.halfSizePx) {
                            by = sideOf(rect.posX, rect.posY + rect.sizeH, piece);
                        }
                        // Corner cases: upper right when moving right turns left, upper left when
                        // moving left turns right. Lower corners, when the center is above the
                        // block's top, also land the piece.
                        if (by == -1) continue;
                        if (by == 0) {
                            n11 = 1;
                            break;
                        }
                        if (by == 1) {
                            n11 = 2;
                            break;
                        }
                        if (by == 2 && piece.row + piece.sizePx / 2 < rect.posY) {
                            n11 = 4;
                            break;
                        }
                        if (by == 3 && piece.row + piece.sizePx / 2 < rect.posY) {
                            n11 = 8;
                        }
                        break;
                    }
                    if (n11 != 0) {
                        if ((n11 & 1) > 0) {
                            if (piece.velocityX > 0 && (n6 & 8) == 0) {
                                n6 |= 4;
                            }
                        } else if ((n11 & 2) > 0) {
                            if (piece.velocityX < 0 && (n6 & 4) == 0) {
                                n6 |= 8;
                            }
                        } else if ((n11 & 4) > 0) {
                            if (piece.velocityX < 0 && (n6 & 8) == 0) {
                                n6 |= 5;
                            }
                        } else if ((n11 & 8) > 0 && piece.velocityX > 0 && (n6 & 4) == 0) {
                            n6 |= 9;
                        }
                    }
                    // elapsed holds a corner bounce until a block bounce clears it, so one corner
                    // cannot flip a piece on consecutive ticks.
                    if (n6 != 0 && piece.elapsed == 0) {
                        piece.elapsed = 1;
                        this.applyBounce(piece, n6, -1);
                    }
                    // Position goes from 1/64 level units to pixels: column 6400, 100 units, at
                    // levelScale 160 is pixel 84.
                    this.getActorAt(this.pieceLayer, i).setPosition(piece.column * this.levelScale / 190 / 64, piece.row * this.levelScale / 190 / 64);
                }
                if (this.shots.size() > 0) {
                    boolean bl7 = false;
                    int k = 0;
                    while (k < this.shots.size()) {
                        Bounds bounds = (Bounds)this.shots.elementAt(k);
                        if (piece.column / 64 <= bounds.x && piece.column / 64 + sizeTable[piece.sizeIndex] >= bounds.x) {
                            // Modes 0 and 1 hit when the column spans the piece's rows. Mode 2
                            // hits only when its tip, or the tip plus spawnCount, comes within the
                            // piece's radius or diameter.
                            if (bounds.extent > piece.row / 64 && bounds.extent - bounds.y * this.rowStep < piece.row / 64 + sizeTable[piece.sizeIndex] && bounds.h != 2 || (distance(bounds.x, bounds.extent - bounds.y * this.rowStep, piece.column / 64 + sizeTable[piece.sizeIndex] / 2, piece.row / 64 + sizeTable[piece.sizeIndex] / 2) < sizeTable[piece.sizeIndex] / 2 || distance(bounds.x, bounds.extent - bounds.y * this.rowStep + this.spawnCount, piece.column / 64 + sizeTable[piece.sizeIndex] / 2, piece.row / 64 + sizeTable[piece.sizeIndex] / 2) < sizeTable[piece.sizeIndex]) && bounds.h == 2) {
                                this.shots.removeElement(bounds);
                                this.resetPlayerFrame();
                                this.destroyBubble(piece);
                                bl7 = true;
                                continue;
                            }
                            ++k;
                            continue;
                        }
                        ++k;
                    }
                    // A piece hit this tick cannot also hurt the player.
                    if (bl7) continue;
                }
                if (this.shieldActive) continue;
                // Without useCollision, contact means any corner or the center of the player's box
                // lies inside the piece's circle. Otherwise sprite overlap decides.
                if (!this.useCollision) {
                    int n12 = this.player.collisionWidth;
                    int n13 = this.player.collisionHeight;
                    int n14 = this.player.collisionX;
                    int n15 = this.player.collisionY;
                    if (distance(this.player.getX() + n14, this.player.getY() + n15, piece.column / 64 + sizeTable[piece.sizeIndex] / 2, piece.row / 64 + sizeTable[piece.sizeIndex] / 2) < sizeTable[piece.sizeIndex] / 2 || distance(this.player.getX() + n14 + n12, this.player.getY() + n15, piece.column / 64 + sizeTable[piece.sizeIndex] / 2, piece.row / 64 + sizeTable[piece.sizeIndex] / 2) < sizeTable[piece.sizeIndex] / 2 || distance(this.player.getX() + n14, this.player.getY() + n15 + n13, piece.column / 64 + sizeTable[piece.sizeIndex] / 2, piece.row / 64 + sizeTable[piece.sizeIndex] / 2) < sizeTable[piece.sizeIndex] / 2 || distance(this.player.getX() + n14 + n12, this.player.getY() + n15 + n13, piece.column / 64 + sizeTable[piece.sizeIndex] / 2, piece.row / 64 + sizeTable[piece.sizeIndex] / 2) < sizeTable[piece.sizeIndex] / 2 || distance(this.player.getX() + n14 + n12 / 2, this.player.getY() + n15 + n13 / 2, piece.column / 64 + sizeTable[piece.sizeIndex] / 2, piece.row / 64 + sizeTable[piece.sizeIndex] / 2) < sizeTable[piece.sizeIndex] / 2) {
                        this.nearHit = true;
                    }
                    continue;
                }
                if (this.nearHit) continue;
                this.nearHit = this.getActorAt(this.pieceLayer, i).overlaps(this.player);
            }
            // When the last piece is gone the level is complete. clearTime then starts the delay
            // before the win screen.
            if (this.bubbles.size() == 0) {
                this.clearTime = System.currentTimeMillis();
                return;
            }
            // Contact costs 20 health per tick, applied on the next tick through targetHealth.
            if (this.nearHit && !this.paused && this.screen == 1) {
                this.targetHealth -= 20;
            }
            // The freeze lasts 4 seconds and the shield 10 seconds.
            if (this.slowed && System.currentTimeMillis() - this.slowStart > 4000L) {
                this.slowed = false;
            }
            if (this.shieldActive && System.currentTimeMillis() - this.shieldStart > 10000L) {
                this.removeLayer(this.playerLayer, this.shieldSprite);
                this.shieldActive = false;
            }
        }
    }

    /**
     * Draws the HUD below groundY: six score digits, the time as m:ss, the lives digit and a
     * health bar.
     */
    public void drawHud(Graphics graphics) {
        int n = this.groundY;
        graphics.drawImage(this.hudImage, 0, n, 20);
        int n2 = n + this.hudY;
        int n3 = 100000;
        int n4 = this.digitX;
        // Digits from the 100000 place down: score 4230 gives 0, 0, 4, 2, 3, 0.
        while (n3 > 0) {
            this.drawChar(graphics, new StringBuffer().append("").append(this.score % (n3 * 10) / n3).toString(), n4, n2);
            n3 /= 10;
            n4 += this.digitWidth;
        }
        int n5 = this.timerX;
        // timeLeft / 600 and % 600 / 60 give two minute digits, then the seconds. 125 shows 02:05.
        this.drawChar(graphics, new StringBuffer().append("").append(this.timeLeft / 600).toString(), n5, n2);
        this.drawChar(graphics, new StringBuffer().append("").append(this.timeLeft % 600 / 60).toString(), n5 += this.digitWidth, n2);
        this.drawChar(graphics, ":", this.colonX, n2);
        this.drawChar(graphics, new StringBuffer().append("").append(this.timeLeft % 600 % 60 / 10).toString(), n5 = this.secondsX, n2);
        this.drawChar(graphics, new StringBuffer().append("").append(this.timeLeft % 600 % 60 % 10).toString(), n5 += this.digitWidth, n2);
        // Lives use one glyph. handleKeys caps extra lives at 9.
        this.drawChar(graphics, new StringBuffer().append("").append(this.lives).toString(), this.levelX, n2);
        graphics.setClip(0, this.groundY, this.screenWidth, this.screenHeight - this.groundY);
        graphics.setColor(0);
        // The missing part of the bar is painted black from the right: health 75 on a 40-pixel bar
        // blacks out 10 pixels.
        int n6 = this.barWidth * (100 - this.health) / 100;
        graphics.fillRect(this.barX + this.barWidth - n6, this.groundY + this.barY, n6, this.barHeight);
    }

    /**
     * Shows one glyph by clipping a glyph-sized window and shifting the sheet up by the glyph's
     * index times its height.
     */
    public void drawChar(Graphics graphics, String string, int n, int n2) {
        graphics.setClip(n, n2, this.digitWidth, this.digitHeight);
        graphics.drawImage(this.digitSheet, n, n2 - FONT_CHARS.indexOf(string) * this.digitHeight, 20);
    }

    /**
     * Draws upper-cased text in the glyph font. Anchor 4 is left, 8 right and 1 centered, the
     * Graphics LEFT, RIGHT and HCENTER values. Spaces advance without drawing.
     */
    public void drawText(Graphics graphics, String string, int n, int n2, int n3) {
        int n4 = (string = string.toUpperCase()).length() * this.digitWidth;
        int n5 = 0;
        if (n3 == 4) {
            n5 = n;
        } else if (n3 == 8) {
            n5 = n - n4;
        } else if (n3 == 1) {
            n5 = n - n4 / 2;
        }
        for (int i = 0; i < string.length(); ++i) {
            if (string.charAt(i) != ' ') {
                this.drawChar(graphics, string.substring(i, i + 1), n5, n2);
            }
            n5 += this.digitWidth;
        }
    }

    /**
     * Wraps upper-cased text into lines of glyphs at most n pixels wide, breaking at the last
     * space. Newlines force a break. Spaces at the start of a line are dropped.
     */
    public void wrapText(Vector vector, String string, int n) {
        String string2 = "";
        int n2 = 0;
        int n3 = 0;
        int n4 = this.digitWidth;
        int n5 = this.digitHeight;
        int n6 = 0;
        String string3 = string.toUpperCase();
        int n7 = 0;
        while (n6 < string3.length()) {
            char c = string3.charAt(n6);
            if (c == '\n') {
                n7 = 0;
                ++n6;
                vector.addElement(string2);
                string2 = new String();
                continue;
            }
            if (c == ' ') {
                int n8 = n7;
                n3 = n6 + 1;
                string2 = new StringBuffer().append(string2).append(new String(new char[]{c})).toString();
                if (n7 == 0) {
                    ++n6;
                    continue;
                }
            } else {
                string2 = new StringBuffer().append(string2).append(new String(new char[]{c})).toString();
            }
            int n9 = FONT_CHARS.indexOf(c) * n5;
            ++n6;
            // With width 40 and 8-pixel glyphs, "AB CDEF" overflows at E. The text up to the last
            // space, "AB", is emitted, and scanning resumes at C to give "CDEF".
            if ((n7 += n4) <= n) continue;
            if (c != ' ') {
                n6 = n3;
                vector.addElement(string2.substring(0, string2.lastIndexOf(32)));
                string2 = new String();
            } else {
                vector.addElement(string2.substring(0, string2.length() - 1));
                string2 = new String();
            }
            n7 = 0;
        }
        if (string2.length() > 0) {
            vector.addElement(string2);
        }
    }

    /**
     * Wraps the page text once and keeps the lines in wrapLines until setScreen or a new page
     * clears it. Draws the panel background and lines shifted by scroll offset n3 into textPanel
     * and returns the total text height.
     */
    public int drawTextPanel(Graphics graphics, String string, int n, int n2, int n3, int n4, int n5) {
        int n6 = this.digitHeight;
        int n7 = this.digitWidth;
        int n8 = n;
        int n9 = n2;
        Graphics graphics2 = this.textPanel.getGraphics();
        if (this.wrapLines == null) {
            this.wrapLines = new Vector();
            this.wrapText(this.wrapLines, string, n4);
        }
        graphics2.setClip(0, this.digitHeight + this.lineGap, this.panelWidth, this.panelHeight);
        graphics2.drawImage(this.panelImage, -this.panelX, -this.panelY + this.frameBuffer.getHeight() + this.digitHeight + this.lineGap, 20);
        for (int i = 0; i < this.wrapLines.size(); ++i) {
            string = (String)this.wrapLines.elementAt(i);
            // Line i sits at (i + 1) line heights minus the scroll, leaving the extra line at the
            // top of textPanel for text scrolled partly out.
            this.drawText(graphics2, string, this.textPanel.getWidth() / 2, -n3 + (i + 1) * (n6 + this.lineGap), 1);
        }
        // 12 lines with 8-pixel glyphs and a 2-pixel gap give 13 * 10 = 130.
        return (this.wrapLines.size() + 1) * (n6 + this.lineGap);
    }

    /**
     * The band starts below the screen and rises 30 pixels on the first frame, slowing by one
     * pixel every two ticks.
     */
    public void resetTransition() {
        this.slideTicks = 30;
        this.slideY = this.getHeight();
        this.barOffset = 0;
    }

    /**
     * Draws the transition: two lines growing 25 pixels per frame from opposite sides, a band
     * sliding up until it rests centered, and text bobbing on a wave of height digitHeight.
     */
    public void drawTransition(Graphics graphics, String string) {
        int n = (this.getHeight() - this.transitionBand.getHeight()) / 2;
        graphics.setColor(13946496);
        graphics.drawLine(0, n - 1, this.barOffset * 25, n - 1);
        graphics.drawLine(this.screenWidth - 1, n + this.transitionBand.getHeight(), this.screenWidth - 1 - this.barOffset * 25, n + this.transitionBand.getHeight());
        this.slideY -= this.slideTicks;
        graphics.drawImage(this.transitionBand, 0, Math.max(this.slideY, n), 20);
        if (this.tick % 2 == 0 && this.slideTicks > 0) {
            --this.slideTicks;
        }
        int n3 = this.digitHeight;
        for (int j = 0; j < string.length(); ++j) {
            // Each glyph is 16 steps further along the wave, and the wave moves 16 steps per tick.
            this.drawChar(graphics, string.substring(j, j + 1), (this.getWidth() - string.length() * this.digitWidth) / 2 + j * this.digitSheet.getWidth(), n - 2 * n3 + this.sineTable[(this.tick * 16 + j * 16) % 256] * n3 / 127);
        }
        // The cap lets the lines cover the width: 176 gives 8, or 200 pixels.
        this.barOffset = Math.min(this.barOffset + 1, this.screenWidth / 25 + 1);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Blacks out every other pixel in a checkerboard, one drawLine per pixel, which is screenWidth
     * * screenHeight / 2 calls.
     */
    public void drawScanlines(Graphics graphics) {
        graphics.setColor(0);
        for (int i = 0; i < this.screenHeight; ++i) {
            for (int j = i % 2; j < this.screenWidth; j += 2) {
                graphics.drawLine(j, i, j, i);
            }
        }
    }

    /**
     * Outside the game it paints the menu side. In the game, with no cached frame, it draws the
     * live scene. On screens 2 and 4 that scene is drawn once into a new frameBuffer, and later
     * frames show that image with the transition on top.
     */
    public void renderFrame(Graphics graphics) {
        int n;
        if ((n = this.data.screen) != 2) {
            this.paintSplash(graphics);
            return;
        }
        if (this.frameBuffer == null) {
            if (this.screen == 2 || this.screen == 4) {
                this.frameBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                graphics = this.frameBuffer.getGraphics();
            }
            graphics.drawImage(this.levelBackground, -this.camX, 0, 20);
            this.paintLayers(this.blockLayer, graphics, -this.camX, 0);
            // Frozen pieces blink, hidden for two of every four ticks.
            if (!this.slowed || this.tick % 4 <= 1) {
                graphics.setColor(33023);
                this.paintLayers(this.pieceLayer, graphics, -this.camX, 0);
            }
            this.paintLayers(this.blockLayer, graphics, -this.camX, 0);
            for (int i = 0; i < this.platforms.size(); ++i) {
                // Each post image is clipped to the post's height and never below the ground.
                graphics.setClip(((Rect)this.platforms.elementAt(i)).posX * this.levelScale / 190 / 64 - this.camX, ((Rect)this.platforms.elementAt(i)).posY * this.levelScale / 190 / 64, this.platformImage.getWidth(), Math.min(this.groundY - ((Rect)this.platforms.elementAt(i)).posY * this.levelScale / 190 / 64, ((Rect)this.platforms.elementAt(i)).sizeH * this.levelScale / 190 / 64));
                graphics.drawImage(this.platformImage, ((Rect)this.platforms.elementAt(i)).posX * this.levelScale / 190 / 64 - this.camX, ((Rect)this.platforms.elementAt(i)).posY * this.levelScale / 190 / 64, 20);
            }
            int n2 = 0;
            if (this.shots.size() > 0 && !this.dying && this.clearTime == -1L) {
                for (; n2 < this.shots.size(); ++n2) {
                    Bounds bounds = (Bounds)this.shots.elementAt(n2);
                    if (bounds.h != 2) {
                        if (bounds.h == 0) {
                            this.currentMap = this.primaryMap;
                        } else {
                            this.currentMap = this.secondaryMap;
                        }
                        // Fills the shot's tile column from the bottom: rows up to the grown
                        // length get nonzero random tiles and the rest are cleared. The clip
                        // limits it to the span from count to the base.
                        int n3 = this.rowStep * bounds.y * this.groundY / 190 / this.moverRowH + 1;
                        for (int k = 0; k < this.currentMap.getRows(); ++k) {
                            int n4 = 0;
                            if (k < n3) {
                                n4 = GameData.random(5) + 1;
                            }
                            this.currentMap.setCell(0, this.currentMap.getRows() - k - 1, n4);
                        }
                        graphics.setClip((bounds.x - this.camX - this.moverWidth / 2) * this.levelScale / 190, bounds.count * this.levelScale / 190, this.moverWidth, (bounds.extent - bounds.count) * this.levelScale / 190);
                        this.currentMap.setPosition((bounds.x - this.camX - this.moverSheet.getWidth() / 2) * this.levelScale / 190, this.moverBase - (this.groundY - bounds.extent * this.levelScale / 190));
                        this.currentMap.paint(graphics);
                    } else {
                        // Mode 2 shots are drawn as the spike image, raised one row height per
                        // segment above the base.
                        graphics.setClip(0, 0, this.screenWidth, this.groundY);
                        graphics.drawImage(this.spikeImage, (bounds.x - this.camX - this.spikeImage.getWidth() / 2) * this.levelScale / 190, bounds.extent * this.levelScale / 190 - bounds.y * this.moverRowH, 20);
                    }
                }
            }
            graphics.setClip(0, 0, this.screenWidth, this.groundY);
            // The sprite is rebuilt from the 1/64 position every frame and kept above the ground.
            this.player.setPosition(this.playerX64 / 64, Math.min(this.groundY - this.player.getFrameHeight(), this.playerY64 / 64));
            if (this.shieldActive) {
                this.shieldSprite.setPosition(this.player.getX() + this.shieldOffsetX, this.player.getY() - this.shieldSprite.getFrameHeight() / 2);
                this.shieldSprite.setFrame(this.tick % 4);
            }
            this.paintLayers(this.playerLayer, graphics, -this.camX, 0);
            this.paintLayers(this.popLayer, graphics, -this.camX, 0);
            this.paintLayers(this.popShadowLayer, graphics, -this.camX, 0);
            for (int i = 0; i < this.particles.size(); ++i) {
                ((Particle)this.particles.elementAt(i)).paint(graphics, -this.camX);
            }
            // The HUD is redrawn only when marked dirty, except when rendering into a transition
            // snapshot.
            if (this.hudDirty || this.screen == 2 || this.screen == 4) {
                graphics.setClip(0, this.groundY, this.screenWidth, this.screenHeight - this.groundY);
                this.drawHud(graphics);
                graphics.setClip(0, 0, this.screenWidth, this.groundY);
                this.hudDirty = false;
            }
            this.drawText(graphics, new StringBuffer().append("").append(this.level).toString(), 1, 1, 4);
            // The pause text blinks, shown for two of every four ticks.
            if (this.paused && this.tick % 4 > 1) {
                this.drawText(graphics, this.data.getString(207), this.screenWidth / 2, this.screenHeight / 2, 1);
            }
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.screen == 2 || this.screen == 4) {
                this.drawScanlines(graphics);
            }
            return;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.frameBuffer, 0, 0, 20);
        // Map: (level - 1) / 10 groups are done. Finished path segments are drawn in full, the
        // segment to the current point grows over 4 seconds, and the current point's cursor
        // blinks. Level 23 draws p0 to p1, animates p1 to p2 and blinks at p2.
        if (this.screen == 0) {
            this.drawText(graphics, this.data.getString(201), this.screenWidth / 2, 1, 1);
            this.drawText(graphics, this.data.getString(202 + (this.level - 1) / 10), this.screenWidth / 2, this.screenHeight - this.digitHeight - 1, 1);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            n = (this.level - 1) / 10;
            this.cursorSprite.setFrame(0);
            int n5 = 0;
            graphics.setColor(16777215);
            int n6 = 0;
            while (n6 < n) {
                if (n6 > 0) {
                    graphics.drawLine(this.pathPoints[n6 - 1][0], this.pathPoints[n6 - 1][1], this.pathPoints[n6][0], this.pathPoints[n6][1]);
                }
                ++n6;
            }
            if (n6 > 0) {
                // The segment grows in 10 steps of 400 ms. Levels up to 50 keep the index within
                // the five points.
                graphics.drawLine(this.pathPoints[n6 - 1][0], this.pathPoints[n6 - 1][1], (int)(this.pathPoints[n6 - 1][0] + (this.pathPoints[n6][0] - this.pathPoints[n6 - 1][0]) * Math.min((System.currentTimeMillis() - this.mapStart) / 400L, 10L) / 10L), (int)(this.pathPoints[n6 - 1][1] + (this.pathPoints[n6][1] - this.pathPoints[n6 - 1][1]) * Math.min((System.currentTimeMillis() - this.mapStart) / 400L, 10L) / 10L));
            }
            for (n6 = 0; n6 < n; ++n6) {
                this.cursorSprite.paintAt(graphics, this.pathPoints[n6][0] - this.cursorSprite.getFrameWidth() / 2, this.pathPoints[n6][1] - this.cursorSprite.getFrameHeight() / 2);
            }
            this.cursorSprite.setFrame(1 + this.tick / 2 % 2);
            this.cursorSprite.paintAt(graphics, this.pathPoints[n6][0] - this.cursorSprite.getFrameWidth() / 2, this.pathPoints[n6][1] - this.cursorSprite.getFrameHeight() / 2);
            return;
        }
        // Story: the wipe tiles over the page image, then the scrolled text panel below it, and
        // blinking arrows when more text lies above or below.
        if (this.screen == 3) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.storyWipe.setPosition(0, 0);
            this.storyWipe.paint(graphics);
            graphics.setClip(0, this.frameBuffer.getHeight(), this.screenWidth, this.storyWipe.getPixelHeight() - this.frameBuffer.getHeight());
            graphics.drawImage(this.panelImage, 0, this.frameBuffer.getHeight(), 20);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.needRedraw || !this.useCollision) {
                graphics.drawImage(this.panelImage, 0, this.frameBuffer.getHeight(), 20);
                graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
                String string = this.data.getString(211 + this.pageIndex);
                this.storyHeight = this.drawTextPanel(graphics, string, this.panelX, this.panelY, this.storyScroll, this.panelWidth, this.panelHeight);
                graphics.setClip(this.panelX, this.panelY, this.textPanel.getWidth(), this.textPanel.getHeight() - 2 * (this.digitHeight + this.lineGap));
                graphics.drawImage(this.textPanel, this.panelX, this.panelY - this.digitHeight - this.lineGap, 20);
                this.needRedraw = false;
            }
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(16711680);
            if (this.storyScroll > 0 && this.tick % 6 < 3) {
                this.arrowSprite.setFrame(1);
                this.arrowSprite.setPosition((this.screenWidth - this.arrowSprite.getFrameWidth()) / 2, this.panelY - 2 * this.arrowSprite.getFrameHeight());
                this.arrowSprite.paint(graphics);
            }
            if (this.storyScroll < this.storyHeight - this.panelHeight && this.tick % 6 < 3) {
                this.arrowSprite.setFrame(0);
                this.arrowSprite.setPosition((this.screenWidth - this.arrowSprite.getFrameWidth()) / 2, this.panelY + this.panelHeight + this.arrowSprite.getFrameHeight());
                this.arrowSprite.paint(graphics);
            }
        } else if (this.screen == 2) {
            this.drawTransition(graphics, this.data.getString(214));
        } else if (this.screen == 4) {
            this.drawTransition(graphics, this.data.getString(215));
        } else if (this.screen == 5) {
            // Credits rise half a pixel per tick from the bottom. Once the last line is past the
            // top, exitRequested ends the game on the next update.
            int n7 = this.screenHeight - this.tick / 2;
            for (int i = 0; i < this.creditLines.size(); ++i) {
                this.drawText(graphics, (String)this.creditLines.elementAt(i), this.screenWidth / 2, n7 + i * (this.digitHeight + 1), 1);
            }
            if (this.tick / 2 > this.screenHeight + (this.digitHeight + 1) * this.creditLines.size()) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.exitRequested = true;
            }
        }
    }

    /**
     * Game input. handleInput runs first, and if it replaced gameThread the old input is dropped.
     * In the game, the first key after a pause only unpauses and starts the clock. Later keys set
     * pendingAction or, on fire, act for the current sub-screen.
     */
    public void handleKeys(long l) {
        Thread thread = this.gameThread;
        this.handleInput(l);
        if (this.gameThread != thread) {
            return;
        }
        if (this.data.screen == 2) {
            if (this.paused) {
                this.paused = false;
                this.timerStart = System.currentTimeMillis();
                return;
            }
            if ((l & 0x10L) > 0L) {
                this.pendingAction = 16L;
                // Left and right also set the facing frame base, 4 for left and 0 for right, shown
                // at once unless the level is already cleared.
                this.playerFrame = 4;
                if (this.clearTime == -1L) {
                    this.resetPlayerFrame();
                }
            }
            if ((l & 0x40L) > 0L) {
                this.pendingAction = 64L;
                this.playerFrame = 0;
                if (this.clearTime == -1L) {
                    this.resetPlayerFrame();
                }
            }
            if ((l & 0x20L) > 0L) {
                if (this.screen == 1) {
                    // Firing needs a free shot slot (maxShots limits how many are active), not
                    // clinging, and standing on ground or a platform.
                    if (this.shots.size() < this.maxShots && !this.clinging && (this.rideRect != null || this.player.getY() + this.player.getFrameHeight() >= this.groundY)) {
                        if (this.spawnMode == 2) {
                            if (this.lastHitTick == -1) {
                                try {
                                    this.playSoundIfEnabled(72);
                                }
                                catch (Exception exception) {
                                    // empty catch block
                                }
                                this.lastHitTick = this.tick;
                            }
                        } else if (this.lastHitTick == -1) {
                            try {
                                this.playSoundIfEnabled(64);
                            }
                            catch (Exception exception) {
                                // empty catch block
                            }
                            this.lastHitTick = this.tick;
                        }
                        if (this.spawnMode == 0) {
                            this.currentMap = this.primaryMap;
                        } else if (this.spawnMode == 1) {
                            this.currentMap = this.secondaryMap;
                        }
                        // The shot starts at the player's center column and feet, in level units:
                        // 50 px plus half of 16 at levelScale 160 gives x 58 * 190 / 160 = 68.
                        this.shots.addElement(new Bounds((this.playerX64 / 64 + this.playerW / 2) * 190 / this.levelScale, 1, this.tick, this.spawnMode, (this.player.getY() + this.player.getFrameHeight()) * 190 / this.levelScale));
                        this.attackTick = this.tick;
                    }
                } else if (this.screen == 2) {
                    this.exitRequested = true;
                } else if (this.screen == 0) {
                    this.loadLevel(this.level);
                    this.setScreen(1);
                } else if (this.screen == 3) {
                    // Pages 0 to 2 come in turn, then the map.
                    if (this.pageIndex < 2) {
                        this.nextPage = true;
                    } else {
                        this.setScreen(0);
                    }
                } else if (this.screen == 4) {
                    // After a clear, the next level loads. Each new group of ten opens the map
                    // with one extra life, up to 9. Past level 50 the credits run.
                    ++this.level;
                    if (this.level <= 50) {
                        if (this.level % 10 == 1) {
                            this.lives = Math.min(9, this.lives + 1);
                            this.setScreen(0);
                            return;
                        }
                        this.loadLevel(this.level);
                        this.setScreen(1);
                    } else {
                        this.setScreen(5);
                    }
                } else if (this.screen == 5) {
                    // Jumps the credits tick near the end so the next frames finish them.
                    this.tick = 10 * this.screenHeight;
                }
            }
            if ((l & 4L) > 0L) {
                // Up scrolls the story only when it is not already at the top.
                if (this.screen == 3 && this.storyScroll > 0) {
                    this.pendingAction = 4L;
                } else if (this.screen == 1) {
                    this.pendingAction = 4L;
                }
            }
            if ((l & 0x100L) > 0L) {
                if (this.screen == 3 && this.storyScroll < this.storyHeight - this.panelHeight) {
                    this.pendingAction = 256L;
                } else if (this.screen == 1) {
                    this.pendingAction = 256L;
                }
            }
        }
    }

    /**
     * Stops the help scroll and any held game action.
     */
    public void releaseKeys(long l) {
        this.resetAction(l);
        this.pendingAction = 0L;
    }
}
