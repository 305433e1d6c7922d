package dev.caltalin.infrastructure.transfer

/** Placeholder so NexusServerAccess compiles; issue 5 writes the boundary service. */
class WorldBoundaryService {
    fun finishStartup() {}
}
