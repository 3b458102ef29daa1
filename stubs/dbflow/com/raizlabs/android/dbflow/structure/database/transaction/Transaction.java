// Stand-in for DBFlow 4 (not served by Maven Central): runs an ITransaction in one SQLite transaction on the shared DBFlow thread; callbacks go to the main looper.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Transaction {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        return thread;
    });

    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    private final ITransaction transaction;
    private final DatabaseDefinition database;
    private final Success success;
    private final Error error;

    private Transaction(Builder builder) {
        transaction = builder.transaction;
        database = builder.database;
        success = builder.success;
        error = builder.error;
    }

    public void execute() { EXECUTOR.execute(this::executeSync); }

    /** Runs on the calling thread; without an error callback a failure is thrown. */
    public void executeSync() {
        try {
            database.executeTransaction(transaction);
        } catch (Throwable e) {
            if (error == null) throw new RuntimeException(e);
            new Handler(Looper.getMainLooper()).post(() -> error.onError(this, e));
            return;
        }
        if (success != null) new Handler(Looper.getMainLooper()).post(() -> success.onSuccess(this));
    }

    public static final class Builder {
        private final ITransaction transaction;
        private final DatabaseDefinition database;
        private Success success;
        private Error error;

        public Builder(ITransaction transaction, DatabaseDefinition database) {
            this.transaction = transaction;
            this.database = database;
        }

        public Builder success(Success success) {
            this.success = success;
            return this;
        }

        public Builder error(Error error) {
            this.error = error;
            return this;
        }

        public Transaction build() { return new Transaction(this); }
        public void execute() { build().execute(); }
    }
}
