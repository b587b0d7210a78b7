package com.solvelix.bizzypulse.Dao;

/**
 * A sync request: its type ("fullsync", "downsync", "upsync", "mediasync", "force_update"), a
 * parameter for that type, and whether it is to run at once (expedited).
 */
public class SyncEvent {
    private final String syncEventName;
    private final String syncEventParam;
    private final boolean immediate;

    public SyncEvent(String syncEventName, String syncEventParam, boolean immediate) {
        this.syncEventName = syncEventName;
        this.syncEventParam = syncEventParam;
        this.immediate = immediate;
    }

    public String getSyncEventName() {
        return syncEventName;
    }

    public String getSyncEventParam() {
        return syncEventParam;
    }

    public boolean isImmediate() {
        return immediate;
    }
}
