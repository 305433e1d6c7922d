package dev.caltalin.infrastructure.block

import dev.caltalin.infrastructure.persistence.CoreLocation
import dev.caltalin.infrastructure.persistence.CoreStorageData
import dev.caltalin.infrastructure.persistence.StoredRecord
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.level.block.entity.BlockEntityType
import net.minecraft.world.level.block.state.BlockState

/**
 * A node whose contents live in a saved record that this block claims by id (saved under
 * recordKey as identifierKey). A block without an id makes a new record; a block placed from an
 * item that kept an id claims that record again.
 */
abstract class ReferencedStorageBlockEntity<R : StoredRecord>(
    position: BlockPos,
    state: BlockState,
    type: BlockEntityType<*>,
    private val recordKey: String,
    private val identifierKey: String,
) : NexusNodeBlockEntity(position, state, type) {
    var referenceId: UUID? = null
        private set

    /** Why the record cannot be held here (claimed by another block, or gone), or null. */
    var referenceProblem: String? = null
        private set

    private var resolved: R? = null

    protected abstract fun create(data: CoreStorageData, owner: CoreLocation): R

    protected abstract fun claim(data: CoreStorageData, id: UUID, owner: CoreLocation): R?

    protected abstract fun owned(data: CoreStorageData, id: UUID, owner: CoreLocation): R?

    protected abstract fun release(data: CoreStorageData, id: UUID, owner: CoreLocation)

    protected abstract fun hasContents(record: R): Boolean

    /**
     * The record this block holds, resolved on the server on first use: the one it already owns,
     * else the one its id names if nobody holds it, else a new one when it has no id. A record
     * that cannot be made yet (for example a server outside a network) is tried again later.
     */
    fun record(): R? {
        // After the first success the cached record is returned with no further lookups.
        resolved?.let { return it }
        val world = level as? ServerLevel ?: return null
        // A reference problem is never cleared here, so once set, record() keeps returning null.
        if (isRemoved || referenceProblem != null) return null
        val data = CoreStorageData.get(world.server)
        // While storage data is unavailable this returns null and tries again on a later call.
        if (!data.available()) return null
        val owner = CoreLocation.at(world, blockPos)
        val id = referenceId
        if (id == null) {
            // An IllegalStateException from create means the record cannot be made yet; resolved
            // stays null and a later call tries again.
            resolved = try {
                create(data, owner)
            } catch (exception: IllegalStateException) {
                return null
            }
            // The new id is saved, so a reload looks up this same record instead of creating
            // another.
            referenceId = resolved!!.id
            setChanged()
        } else {
            // The record this block already owns is tried first, so a reloaded block gets its own
            // back. A claim gives null when another block holds the record.
            resolved = owned(data, id, owner) ?: claim(data, id, owner)
            if (resolved == null) referenceProblem = "record_unavailable"
        }
        return resolved
    }

    override fun onLoad() {
        super.onLoad()
        // Resolving on load gives a new block its id early.
        record()
    }

    /** Gives the record up when the block is broken; it stays saved for an item that kept its id. */
    internal fun releaseRecord() {
        val world = level as? ServerLevel ?: return
        val id = referenceId ?: return
        // A record this block never resolved was never held here, so nothing is released.
        if (resolved == null) return
        release(CoreStorageData.get(world.server), id, CoreLocation.at(world, blockPos))
    }

    /** Writes the reference into the dropped stack when the record holds something, so placing it again brings the record back. */
    internal fun keepReference(stack: ItemStack) {
        val id = referenceId ?: return
        val record = resolved ?: return
        // An empty record is not kept, so placing the item again makes a new one.
        if (!hasContents(record)) return
        // The same shape as saveAdditional, so loadAdditional reads the id when the item is
        // placed. releaseRecord leaves resolved set, so this works whether drops come before or
        // after removal.
        stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(CompoundTag().apply { put(recordKey, CompoundTag().apply { putUUID(identifierKey, id) }) }))
    }

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        referenceId?.let { tag.put(recordKey, CompoundTag().apply { putUUID(identifierKey, it) }) }
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        val reference = tag.getCompound(recordKey)
        // Without a saved reference, referenceId is left as it is.
        if (reference.hasUUID(identifierKey)) referenceId = reference.getUUID(identifierKey)
    }
}
