/**
 * Stand-in for the framework's Transaction: begins a transaction on the thread's connection;
 * commit() commits, close() rolls back when not committed. A transaction opened inside another
 * one joins it (only the outer one commits or rolls back).
 */
package cn.cerc.db.mysql;

import java.sql.Connection;
import java.sql.SQLException;

import cn.cerc.db.core.IHandle;

public class Transaction implements AutoCloseable {
    private final Connection conn;
    private final boolean owner;
    private boolean active;

    public Transaction(IHandle handle) {
        this.conn = MysqlServer.getConnection();
        try {
            this.owner = conn.getAutoCommit();
            if (owner)
                conn.setAutoCommit(false);
            this.active = true;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean commit() {
        if (!active)
            return false;
        active = false;
        if (!owner)
            return true;
        try {
            conn.commit();
            conn.setAutoCommit(true);
            return true;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        if (!active)
            return;
        active = false;
        if (!owner)
            return;
        try {
            conn.rollback();
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
