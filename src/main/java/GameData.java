/*
 * Runs the game as a MIDlet. On start it loads two id=value text tables and the saved key/value
 * pairs, rebuilds the high-score table from those pairs, creates the GameScreen and gives it one
 * Command per shown menu entry. Menu commands arrive in commandAction, which picks the action by
 * the command's priority. It moves between the intro, menu, game, score and help screens through
 * switchTo, which stops GameScreen's threads before starting the next. A finished game comes back
 * through endGame, which may show a name box whose OK is also handled in commandAction; scores and
 * other settings live in one Hashtable that saveValue writes whole into a single record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameData extends MIDlet
implements CommandListener {
    /**
     * Shared by every caller of random, so the whole application draws from one generator.
     */
    static Random randomizer = new Random();
    /**
     * Null until the first startApp; startApp and destroyApp test it to tell whether the MIDlet
     * was already set up.
     */
    public GameScreen gameScreen = null;
    /**
     * Filled by startApp, one per shown menu entry; each command's priority is the entry number
     * that commandAction switches on.
     */
    public Command[] commands;
    // 0 intro, 1 menu, 2 game, 3 score table, 4 help
    public int screen = 0;
    /**
     * hideScores drops the Scores entry, and hideOptions drops the three option entries, from the
     * commands built in startApp.
     */
    public boolean hideScores = false;
    public boolean hideOptions = false;
    /**
     * Flipped by the Sound, Vibration and Light commands; lightOn is also passed to
     * GameScreen.setLight.
     */
    public boolean soundOn = true;
    public boolean vibrateOn = true;
    public boolean lightOn = false;
    public String appTitle;
    /**
     * Number of filled rows in names and scores, 0 to 8; addScore keeps the rows sorted from the
     * highest score down.
     */
    public int entryCount = 0;
    public String[] names = new String[8];
    public int[] scores = new int[8];
    public int value;
    boolean resourcesLoaded = false;
    /**
     * Integer id to the raw string value, as read by readTable; getInt parses it again on each
     * call.
     */
    Hashtable ints;
    Hashtable strings;
    /**
     * Key/value pairs mirrored in the record store; loadSaved fills the table on start and
     * saveValue writes all of it.
     */
    Hashtable saved = new Hashtable();
    /**
     * Set only while the name entry for a new high score is on screen; commandAction uses it to
     * tell that box's OK from a menu command.
     */
    TextBox nameBox = null;

    /**
     * Sets up only once: a later call, such as after the MIDlet resumes, finds gameScreen set and
     * returns at once.
     */
    public void startApp() {
        if (this.gameScreen != null) {
            return;
        }
        this.ints = readTable("/ints.txt");
        this.strings = readTable("/strings.txt");
        // The help text ends with the title, a space and the version.
        this.appTitle = new StringBuffer().append(this.getAppProperty("MIDlet-Name")).append(" ").toString();
        this.loadSaved();
        String string;
        // Rows are read as name0/score0, name1/score1 and so on, stopping after the eighth or at
        // the first missing name, so the table comes back in its saved order.
        while (this.entryCount < 8 && (string = this.getOptional(new StringBuffer().append("name").append(this.entryCount).toString())) != null) {
            this.names[this.entryCount] = string;
            this.scores[this.entryCount] = Integer.parseInt(this.getOptional(new StringBuffer().append("score").append(this.entryCount).toString()));
            ++this.entryCount;
        }
        this.gameScreen = new GameScreen(this);
        // The array length comes from GameScreen, while the loop below fills only the entries that
        // are not hidden.
        this.commands = new Command[this.gameScreen.menuEntryCount];
        int n = 0;
        // One command per shown menu entry, skipped as GameScreen.initLayers skips its slots; the
        // priority carries the entry: 0 Play, 1 Scores, 2 Help, 3 Sound, 4 Vibration, 5 Light,
        // 6 Exit.
        for (int i = 0; i < 7; ++i) {
            if (i == 1 && this.hideScores || i >= 3 && i <= 5 && this.hideOptions) continue;
            // Labels are strings 20 to 26, so entry i reads string 20 + i.
            this.commands[n++] = new Command(this.getString(20 + i), Command.SCREEN, i);
        }
        this.gameScreen.setCommands(this.commands);
        Display.getDisplay(this).setCurrent(this.gameScreen);
        this.switchTo(0);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean bl) {
        if (this.gameScreen != null) {
            this.gameScreen.stopThreads();
        }
    }

    /**
     * Stops whatever GameScreen thread is running, then starts the one for screen n. Help (4)
     * starts no thread here and only prepares its text, and an n outside 0 to 4 leaves no thread
     * running.
     */
    public void switchTo(int n) {
        this.gameScreen.stopThreads();
        this.screen = n;
        switch (n) {
            case 0: {
                this.gameScreen.startIntroThread();
                break;
            }
            case 1: {
                this.gameScreen.startRenderThread();
                break;
            }
            case 2: {
                this.gameScreen.startGameThread();
                break;
            }
            case 3: {
                this.gameScreen.startScoresThread();
                break;
            }
            case 4: {
                this.gameScreen.prepareScrollText();
            }
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Checked before the priority switch because the box's OK command also has priority 0 and
        // would otherwise start a new game; the command argument is never read in this branch, so
        // it may be null.
        if (displayable == this.nameBox) {
            this.addScore(this.nameBox.getString(), this.gameScreen.getScore());
            this.nameBox = null;
            Display.getDisplay(this).setCurrent(this.gameScreen);
            this.switchTo(1);
            return;
        }
        switch (command.getPriority()) {
            case 0: {
                // Resources are loaded on the first Play only; later games reuse them.
                if (!this.resourcesLoaded) {
                    this.gameScreen.loadResources();
                    this.resourcesLoaded = true;
                    // the full progress bar would hide the menu label when the menu returns
                    this.gameScreen.setProgress(0);
                }
                this.gameScreen.startGame();
                this.switchTo(2);
                break;
            }
            case 1: {
                this.switchTo(3);
                break;
            }
            case 2: {
                this.switchTo(4);
                break;
            }
            case 3: {
                // The toggles flip their flag and hand the same commands to GameScreen again; the
                // screen number stays as it is.
                this.soundOn = !this.soundOn;
                this.gameScreen.setCommands(this.commands);
                break;
            }
            case 4: {
                this.vibrateOn = !this.vibrateOn;
                this.gameScreen.setCommands(this.commands);
                break;
            }
            case 5: {
                this.lightOn = !this.lightOn;
                this.gameScreen.setCommands(this.commands);
                this.gameScreen.setLight(this.lightOn);
                break;
            }
            case 6: {
                // Stops the threads before telling the platform that the MIDlet is done.
                this.destroyApp(true);
                this.notifyDestroyed();
            }
        }
    }

    /**
     * Ends a finished game: a score that places in the table asks for a name first, then the menu
     * returns.
     */
    public void endGame() {
        this.gameScreen.stopThreads();
        int n = this.gameScreen.getScore();
        // A score places when it is positive and the table has a free row or the score beats the
        // eighth row; a score equal to the eighth does not place. Example: with eight rows ending
        // at 300, a score of 300 goes straight to the menu, while 301 asks for a name.
        if (n > 0 && (this.entryCount < 8 || n > this.scores[7])) {
            // The box is titled with string 21, the Scores label, and takes up to 12 characters of
            // any kind.
            this.nameBox = new TextBox(this.getString(21), "", 12, TextField.ANY);
            this.nameBox.addCommand(new Command("OK", Command.OK, 0));
            this.nameBox.setCommandListener(this);
            Display.getDisplay(this).setCurrent(this.nameBox);
            return;
        }
        this.switchTo(1);
    }

    /**
     * Inserts by shifting rows from the bottom up. Example: with scores 500, 300, 100 and n = 200,
     * i starts at 3 and 100 moves to row 3; 300 is not below 200, so 200 lands in row 2 and
     * entryCount becomes 4. A tie goes below the equal scores, since only strictly lower ones
     * move.
     */
    void addScore(String string, int n) {
        // Entries below the new score move down one place; the ninth falls off.
        int i = Math.min(this.entryCount, 7);
        while (i > 0 && this.scores[i - 1] < n) {
            this.names[i] = this.names[i - 1];
            this.scores[i] = this.scores[i - 1];
            --i;
        }
        this.names[i] = string;
        this.scores[i] = n;
        this.entryCount = Math.min(this.entryCount + 1, 8);
        // Every row is stored again, but only the last call passes true, so the record store is
        // written once, with the whole table.
        for (i = 0; i < this.entryCount; ++i) {
            this.saveValue(new StringBuffer().append("name").append(i).toString(), this.names[i], false);
            this.saveValue(new StringBuffer().append("score").append(i).toString(), String.valueOf(this.scores[i]), i == this.entryCount - 1);
        }
    }

    /**
     * Null for a key that was never saved or loaded.
     */
    public String getOptional(String string) {
        return (String)this.saved.get(string);
    }

    /**
     * Keeps a key/value pair; with bl set, all pairs are written to the record store at once.
     */
    public void saveValue(String string, String string2, boolean bl) {
        // The table changes even when the write below fails, as the exception is dropped.
        this.saved.put(string, string2);
        if (!bl) {
            return;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Record layout: the pair count as an int, then each key and its value as modified
            // UTF-8; loadSaved reads them back in that order. Hashtable key order can vary, which
            // does no harm because pairs are looked up by key.
            dataOutputStream.writeInt(this.saved.size());
            Enumeration enumeration = this.saved.keys();
            while (enumeration.hasMoreElements()) {
                String string3 = (String)enumeration.nextElement();
                dataOutputStream.writeUTF(string3);
                dataOutputStream.writeUTF((String)this.saved.get(string3));
            }
            byte[] byArray = byteArrayOutputStream.toByteArray();
            // The store holds one record: the first write adds it as id 1, the first id a new
            // record store gives, and later writes replace record 1.
            RecordStore recordStore = RecordStore.openRecordStore("save", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(byArray, 0, byArray.length);
            } else {
                recordStore.setRecord(1, byArray, 0, byArray.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    void loadSaved() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("save", true);
            if (recordStore.getNumRecords() > 0) {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                // Pairs read before a read error stay in saved, since the exception only ends the
                // loop.
                for (int i = dataInputStream.readInt(); i > 0; --i) {
                    this.saved.put(dataInputStream.readUTF(), dataInputStream.readUTF());
                }
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    public Image getImage(int n) {
        try {
            // Image n is the resource /n.png; null when it is missing or cannot be decoded.
            return Image.createImage(new StringBuffer().append("/").append(n).append(".png").toString());
        }
        catch (Exception exception) {
            return null;
        }
    }

    // A setting the file does not hold reads as 0.
    public int getInt(int n) {
        // Keys are Integer ids, as readTable stores them; a value that is not a number makes
        // parseInt throw NumberFormatException.
        String string = (String)this.ints.get(new Integer(n));
        return string == null ? 0 : Integer.parseInt(string);
    }

    public String getString(int n) {
        // Null for an id the strings file does not hold.
        return (String)this.strings.get(new Integer(n));
    }

    /**
     * Reads a text file of id=value lines into a table of id to value.
     */
    static Hashtable readTable(String string) {
        Hashtable hashtable = new Hashtable();
        try {
            // A missing file makes readBytes return null, the String constructor throw and the
            // table come back empty.
            String string2 = new String(readBytes(string), "UTF-8");
            int n = 0;
            while (n < string2.length()) {
                int n2 = string2.indexOf('\n', n);
                if (n2 == -1) {
                    n2 = string2.length();
                }
                String string3 = string2.substring(n, n2).trim();
                int n3 = string3.indexOf('=');
                // A line with no '=' or with '=' first is skipped. A key that is not a whole
                // number throws, which ends reading and keeps only the lines before it.
                if (n3 > 0) {
                    hashtable.put(Integer.valueOf(string3.substring(0, n3)), string3.substring(n3 + 1));
                }
                n = n2 + 1;
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        return hashtable;
    }

    static byte[] readBytes(String string) {
        try {
            // A resource that is not there gives a null stream and so a null result from the
            // catch.
            InputStream inputStream = GameData.class.getResourceAsStream(string);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int n;
            while ((n = inputStream.read()) != -1) {
                byteArrayOutputStream.write(n);
            }
            inputStream.close();
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception exception) {
            return null;
        }
    }

    public static byte[] getBytes(int n) {
        // Binary data n is the resource /n.bin, the same path getMidiUrl returns.
        return readBytes(new StringBuffer().append("/").append(n).append(".bin").toString());
    }

    public static int random(int n) {
        // A value from 0 to n - 1; n must be positive, as Random.nextInt throws otherwise.
        return randomizer.nextInt(n);
    }

    // Sound bytes from getBytes are MIDI data (player type 3), read from the bundled file.
    public int getSoundType() {
        return 3;
    }

    public static String getMidiUrl(int n) {
        return new StringBuffer().append("/").append(n).append(".bin").toString();
    }
}
