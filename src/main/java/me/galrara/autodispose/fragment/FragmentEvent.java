/*
 * Fragment lifecycle events, including view creation and destruction, declared in callback order.
 */
package me.galrara.autodispose.fragment;

public enum FragmentEvent {

    ATTACH,
    CREATE,
    CREATE_VIEW,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH

}
