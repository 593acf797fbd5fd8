/** Stand-in for the platform's result of importing one spreadsheet row: ok or not, the new record's UID, a message. */
package site.diteng.common.admin.other.excel;

public class ImportResult {
    private final boolean result;
    private final int uid;
    private final String message;

    public ImportResult(boolean result, int uid, String message) {
        this.result = result;
        this.uid = uid;
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public int getUid() {
        return uid;
    }

    public String getMessage() {
        return message;
    }
}
