package dev.caltalin.infrastructure.external

import dev.caltalin.api.platform.NexusPhysicalItemMachine
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel

/** Placeholder until the extension API (issue 12) brings platform adapters: no machine but the vanilla ones. */
internal object PlatformStorageAdapters {
    fun physical(level: ServerLevel, position: BlockPos): NexusPhysicalItemMachine? = null
}
