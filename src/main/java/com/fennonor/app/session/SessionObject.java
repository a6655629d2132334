package com.fennonor.app.session;

/**
 * An entry of the lists SharePreferenceHelper keeps under a caller's tag with
 * updateSessionLocalData and getSessionLocalData. Nothing in the app reads its contents.
 */
public class SessionObject {
}
