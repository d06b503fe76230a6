/*
 * Part of the backend stand-in (see Backend): the calls the start makes. Backend's constructor
 * registers every area's endpoints from here.
 */
package com.lornera.duilu.server;

public class StartEndpoints {

    static void register(Backend backend) {
        // Each area registers its endpoints in one line here.
        SplashEndpoints.register(backend);
        MeEndpoints.register(backend);
        AccountEndpoints.register(backend);
        NetworkEndpoints.register(backend);
        DetailEndpoints.register(backend);
        PeopleEndpoints.register(backend);
        ChatEndpoints.register(backend);
        ProductEndpoints.register(backend);
    }
}
