// Stand-in backend (see StubServer.kt): the list of every part's routes.
package com.dalvator.stubserver.routes

import com.dalvator.stubserver.StubServer

/**
 * A part's paths: register() adds them to the server with server.route(path) { call -> ... }.
 */
interface Routes {
    fun register(server: StubServer)
}

/**
 * Every part's routes, registered by each new StubServer. A part adds its object here.
 */
val ALL_ROUTES: List<Routes> = listOf(
    StartRoutes,
    ToolsOrgRoutes,
    MineRoutes,
    HomeworkRoutes,
    CoachRoutes,
    MaterialRoutes,
    LiveCoreRoutes,
    MediaRoutes
)
