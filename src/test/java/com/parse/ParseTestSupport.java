package com.parse;

/** Parse keeps static state between tests; its reset is package-private. */
public final class ParseTestSupport {
    private ParseTestSupport() {
    }

    public static void reset() {
        ParseUser.disableAutomaticUser();
        Parse.destroy();
    }
}
