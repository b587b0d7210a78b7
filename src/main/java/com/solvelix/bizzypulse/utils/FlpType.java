package com.solvelix.bizzypulse.utils;

/**
 * A follow-up type (FollowUpType row) as a spinner item: the spinner shows its name.
 */
public class FlpType {
    private final String id;
    private final String name;

    public FlpType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
