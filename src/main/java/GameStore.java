/*
 * Keeps one record: an int launch count followed by a UTF string holding the six names and scores,
 * each with its own separator characters, then the server token after '$'. The constructor reads
 * Store-Mode, loads the logo, then load() hands the stored table to the menu canvas's parseScores,
 * so the menu canvas must exist before the store is built. save() reads the menu canvas's arrays
 * and the owner's token and writes them back into the same record. Store failures are printed and
 * otherwise ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the launch count and the score table in a record store. The table is written in the form
 * MainCanvas.parseScores reads, followed by '$' and the score server's token. mode comes from
 * the Store-Mode application property: 1 shows the logo screen at launch, 0 the second
 * loading screen.
 */
final class GameStore {
    static final String RECORD_STORE_NAME = "BombayRickShaw";
    BombayRickShaw_N40 owner;
    int mode;
    int launchCount;
    Image logoImage;

    GameStore(BombayRickShaw_N40 owner) {
        this.owner = owner;
        String storeMode = owner.getAppProperty("Store-Mode");
        if (storeMode != null) {
            // Without the property, mode keeps its default 0; trim allows spaces around the
            // manifest value.
            mode = Integer.parseInt(storeMode.trim());
        }
        try {
            // If the image is missing, logoImage stays null and the exception is only printed.
            logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        load();
    }

    private void load() {
        try {
            // The true flag creates the store on first launch, so an empty store leaves
            // launchCount at 0 and the table as it is.
            RecordStore records = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            if (records.getNumRecords() > 0) {
                // Only record 1 is used, and its fields are read in the order save writes them:
                // the int, then the UTF string.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.getRecord(1)));
                launchCount = in.readInt();
                // This needs owner.mainCanvas to be set, which is why startApp builds the menu
                // canvas before the store.
                owner.mainCanvas.parseScores(in.readUTF());
            }
            records.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void save() {
        String[] names = owner.mainCanvas.playerNames;
        int[] scores = owner.mainCanvas.scores;
        // The order and separators must match parseScores, and both arrays need six entries or
        // indexing throws. For example, names AMY to FAY, scores 50 to 5 and token T42 give
        // "AMY@50/BO*40~CY^30(DEE)20!EVE#10%FAY&5$T42".
        String table = names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^" + scores[2]
                + "(" + names[3] + ")" + scores[3] + "!" + names[4] + "#" + scores[4] + "%" + names[5] + "&" + scores[5]
                + "$" + owner.token;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // save writes launchCount as it is and does not increase it.
            out.writeInt(launchCount);
            out.writeUTF(table);
            byte[] data = bytes.toByteArray();
            RecordStore records = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            // Once record 1 exists it is overwritten, so the store never grows past one record.
            if (records.getNumRecords() > 0) {
                records.setRecord(1, data, 0, data.length);
            } else {
                records.addRecord(data, 0, data.length);
            }
            records.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
