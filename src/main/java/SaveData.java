/*
 * Keeps progress in memory and writes it as a single record of DataOutputStream fields, which load
 * reads back in the same order. Callers change fields and then call save to persist them. load
 * overwrites fields one after another, so a read that fails partway keeps the fields already read
 * and leaves the rest as they were.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// the saved game, kept in one record of an RMS record store
public final class SaveData {
    private static final String STORE_NAME = "mistforest";

    public int candles;
    public int[] itemCounts = new int[6];
    public int currentItem = -1;
    public int room = 1;
    /**
     * Kept in descending order by recordRating.
     */
    public int[] roomRatings = new int[5];
    public boolean[] modeUnlocked = {true, false, false};
    public boolean storyStarted;
    /**
     * Starting levels of the two other modes; nextLevel increments them.
     */
    public int challengeLevel = 21;
    public int braveLevel = 24;
    public boolean challengeCleared;
    public boolean braveThirdCleared;
    public boolean braveCleared;
    public boolean firstScriptDone;
    public boolean secondScriptDone;

    // starts a new story and saves it; what the modes unlocked, the records, and whether a
    // story was ever started (the intro can then be skipped) stay
    public final void reset() {
        room = 1;
        // Once the challenge mode is cleared, a new story starts with 10 candles; otherwise with
        // 0.
        candles = challengeCleared ? 10 : 0;
        for (int i = 0; i < 6; i++) {
            itemCounts[i] = 0;
        }
        currentItem = -1;
        save();
    }

    // keeps a level's rating among the five best, best first
    public final void recordRating(int rating) {
        // A higher rating takes the slot, and the value it displaces moves down. For example,
        // [9,7,5,0,0] with 8 becomes [9,8,7,5,0]. A rating not above any slot is dropped, and an
        // equal rating goes below the existing one.
        for (int i = 0; i < 5; i++) {
            if (rating > roomRatings[i]) {
                int kept = roomRatings[i];
                roomRatings[i] = rating;
                rating = kept;
            }
        }
    }

    public final void load() {
        RecordStore store = null;
        try {
            // false: a missing store throws, and the current values stay.
            store = RecordStore.openRecordStore(STORE_NAME, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            candles = in.readInt();
            for (int i = 0; i < 6; i++) {
                itemCounts[i] = in.readInt();
            }
            currentItem = in.readInt();
            room = in.readInt();
            for (int i = 0; i < 5; i++) {
                roomRatings[i] = in.readInt();
            }
            for (int i = 0; i < 3; i++) {
                modeUnlocked[i] = in.readBoolean();
            }
            storyStarted = in.readBoolean();
            challengeLevel = in.readInt();
            braveLevel = in.readInt();
            challengeCleared = in.readBoolean();
            braveThirdCleared = in.readBoolean();
            braveCleared = in.readBoolean();
            firstScriptDone = in.readBoolean();
            secondScriptDone = in.readBoolean();
        } catch (Exception e) {
            // nothing saved yet: the defaults stand
        }
        // Closed whether or not reading succeeded.
        close(store);
    }

    public final void save() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(candles);
            for (int i = 0; i < 6; i++) {
                out.writeInt(itemCounts[i]);
            }
            out.writeInt(currentItem);
            out.writeInt(room);
            for (int i = 0; i < 5; i++) {
                out.writeInt(roomRatings[i]);
            }
            for (int i = 0; i < 3; i++) {
                out.writeBoolean(modeUnlocked[i]);
            }
            out.writeBoolean(storyStarted);
            out.writeInt(challengeLevel);
            out.writeInt(braveLevel);
            out.writeBoolean(challengeCleared);
            out.writeBoolean(braveThirdCleared);
            out.writeBoolean(braveCleared);
            out.writeBoolean(firstScriptDone);
            out.writeBoolean(secondScriptDone);
            byte[] data = bytes.toByteArray();
            // true creates the store on first save; the first record added there gets id 1, which
            // load and later setRecord calls use.
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close(store);
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
