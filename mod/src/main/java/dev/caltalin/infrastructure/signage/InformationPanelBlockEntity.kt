/*
 * Holds an information panel's document, a revision counter, an optional exhibit id and a powered
 * flag, and pushes each change to clients through block updates. Edits go through configure, which
 * applies a document only when the caller's expected revision matches, so stale editors are
 * refused. If loading fails validation, the raw document tag is kept in preserved and the node is
 * rejected. While that tag is held, edits are blocked and saving writes it back. Powered is never
 * saved to disk; samplePower recomputes it, and it travels only in the client update tag.
 */
package dev.caltalin.infrastructure.signage

import dev.caltalin.domain.signage.PanelDocument
import dev.caltalin.infrastructure.block.NexusNodeBlockEntity
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.Tag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState

public class InformationPanelBlockEntity(position: BlockPos, state: BlockState) :
    NexusNodeBlockEntity(position, state, NexusBlockEntities.informationPanel.get()) {
    public var document: PanelDocument = PanelDocument()
        private set

    public var revision: Long = 0L
        private set

    public var exhibit: String = ""
        private set

    public var powered: Boolean = false
        private set

    // Raw document tag that failed to load; saved back unchanged while set.
    private var preserved: Tag? = null
    private var nextSample = 0L

    /**
     * Returns false without applying when the node has a problem, a failed load is preserved, the
     * revision is stale, or incrementing would overflow. Example: two editors open at revision 3;
     * the first commit moves it to 4, so the second, still expecting 3, is refused.
     */
    public fun configure(expected: Long, value: PanelDocument): Boolean {
        if (nodeProblem != null || preserved != null || revision != expected || revision == Long.MAX_VALUE) return false
        // Stores a new list of lines so later changes to the caller's list are not reflected; any
        // new document also clears the exhibit.
        document = value.copy(lines = value.lines.toList())
        exhibit = ""
        revision++
        setChanged()
        synchronize()
        return true
    }

    /**
     * Allowed once, on a panel never configured. require throws IllegalArgumentException for a
     * malformed id; check throws IllegalStateException once an exhibit, a nonzero revision or a
     * preserved tag exists.
     */
    public fun describeExhibit(id: String) {
        require(id.matches(Regex("nexus_storage:[a-z0-9_]+")))
        check(exhibit.isEmpty() && revision == 0L && preserved == null)
        exhibit = id
        setChanged()
        synchronize()
    }

    public fun samplePower() {
        val world = level as? ServerLevel ?: return
        // nextSample starts at 0, so the first tick samples at once, then at most once every 20
        // game ticks.
        if (world.gameTime < nextSample) return
        nextSample = world.gameTime + 20L
        val online = nodeProblem == null && world.getData(NexusAttachments.production)
            .at(world, blockPos)?.online == true
        // Clients get an update only when the flag actually flips.
        if (online == powered) return
        powered = online
        synchronize()
    }

    private fun synchronize() {
        level?.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_ALL)
    }

    /**
     * The client's view of the panel. Unlike the saved tag it carries powered, and it encodes the
     * current document rather than any preserved raw tag.
     */
    override fun getUpdateTag(registries: HolderLookup.Provider): CompoundTag = CompoundTag().apply {
        put("document", PanelDocumentCodec.save(document))
        putLong("revision", revision)
        putString("exhibit", exhibit)
        putBoolean("powered", powered)
    }

    override fun getUpdatePacket(): ClientboundBlockEntityDataPacket? =
        ClientboundBlockEntityDataPacket.create(this)

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // A preserved tag is written back as a copy, so the invalid data survives a save
        // unchanged.
        tag.put("document", preserved?.copy() ?: PanelDocumentCodec.save(document))
        tag.putLong("revision", revision)
        tag.putString("exhibit", exhibit)
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        // A tag without a document leaves document, revision and exhibit as they were.
        if (tag.contains("document")) {
            try {
                document = PanelDocumentCodec.load(tag.getCompound("document"))
                revision = tag.getLong("revision")
                require(revision >= 0L)
                exhibit = tag.getString("exhibit")
                require(exhibit.isEmpty() || exhibit.matches(Regex("nexus_storage:[a-z0-9_]+")))
                preserved = null
            } catch (failure: IllegalArgumentException) {
                preserved = tag.get("document")?.copy()
                rejectNode("Invalid information panel document: ${failure.message}")
            }
        }
        // Disk saves carry no powered key, so getBoolean yields false there and samplePower sets
        // the flag again. Client update tags supply the real value.
        powered = tag.getBoolean("powered")
    }
}
