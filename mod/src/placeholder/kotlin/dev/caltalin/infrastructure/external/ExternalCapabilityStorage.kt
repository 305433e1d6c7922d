package dev.caltalin.infrastructure.external

import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.entity.BlockEntity

/** Placeholder until the extension API (issue 12) brings resource storages of other types reached through platform adapters. */
abstract class ExternalCapabilityStorage(level: ServerLevel, entity: BlockEntity, side: Direction) : ExternalResourceStorage(level, entity, side)
