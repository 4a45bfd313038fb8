/*
 * Adapts SQLiteStatement to DatabaseStatement, passing insert and update-delete calls straight to
 * the wrapped statement.
 */
package unnamed

import android.database.sqlite.SQLiteStatement

class SqliteStatementAdapter(private val delegate: SQLiteStatement) : SqliteProgramAdapter(delegate), DatabaseStatement {

    override fun executeInsert(): Long = delegate.executeInsert()
    override fun executeUpdateDelete(): Int = delegate.executeUpdateDelete()

}
