/*
 * Defines two field-less classes whose type alone tells the reader what to do.
 */
package com.solvelix.bizzypulse.PTevents;

public class ProcessEvents {

    public static class RefreshFormActivityEvent{

    }

    public static class RefreshProcessActivityEvent{
    }
}
