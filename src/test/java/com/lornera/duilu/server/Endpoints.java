package com.lornera.duilu.server;

/** For tests that put an endpoint of their own in place of the stand-in's for a while. */
public final class Endpoints {

    private Endpoints() {
    }

    /** Registers the stand-in's own endpoints again, over any a test put in their place. */
    public static void restore(Backend backend) {
        StartEndpoints.register(backend);
    }
}
