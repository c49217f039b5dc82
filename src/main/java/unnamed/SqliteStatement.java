/*
 * Binds values to a prepared statement, steps through rows and reads columns; bindText takes the
 * text before the index, unlike the other binds.
 */
package unnamed;

public interface SqliteStatement extends AutoCloseable {
    void bindBlob(int i, byte[] bArr);

    void bindLong(int i, long j);

    void bindNull(int i);

    void bindText(String str, int i);

    byte[] getBlob(int i);

    int getColumnCount();

    String getColumnName(int i);

    long getLong(int i);

    String getText(int i);

    boolean isNull(int i);

    void reset();

    boolean step();
}
