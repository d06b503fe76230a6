/*
 * Part of the backend stand-in (see Backend): the calls the start makes. Backend's constructor
 * registers every area's endpoints from here.
 */
package com.lornera.duilu.server;

public class StartEndpoints {

    static void register(Backend backend) {
        // Each area registers its endpoints in one line here.
    }
}
