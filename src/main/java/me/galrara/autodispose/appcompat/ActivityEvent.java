/*
 * Activity lifecycle events, declared in the order their callbacks normally run.
 */
package me.galrara.autodispose.appcompat;

public enum ActivityEvent {

    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY

}
