/*
 * Lets a block report its level and storage records; by default the list is storageRecord alone,
 * or empty when null.
 */
package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.CoreRecord
import net.minecraft.world.level.Level

/** A block that holds storage records. */
interface StorageOwner {
    val resourceLevel: Level?

    fun storageRecord(): CoreRecord?

    fun storageRecords(): List<CoreRecord> = listOfNotNull(storageRecord())
}
