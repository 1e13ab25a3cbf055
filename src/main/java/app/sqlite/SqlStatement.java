/*
 * A compiled statement whose placeholders are bound through SqlBinder before execute runs it.
 */
package app.sqlite;

public interface SqlStatement extends SqlBinder {

    void execute();
}
