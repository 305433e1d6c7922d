package dev.caltalin.infrastructure.block

import dev.caltalin.domain.monitoring.MonitorLayout
import dev.caltalin.infrastructure.monitoring.MonitorFrame
import dev.caltalin.infrastructure.monitoring.MonitorLayoutCodec
import dev.caltalin.infrastructure.monitoring.MonitorProjection
import dev.caltalin.infrastructure.registry.NexusBlockEntities
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * A monitor panel. Panels side by side in one plane with one facing form a wall, whose root is its
 * top-left cell seen from the front: the root keeps the wall's layout and its revision, and
 * samples the network into a frame every 20 ticks. Each panel finds its wall every 20 ticks too, and
 * a panel whose wall changed sends it to clients; the root also sends its frame and layout.
 */
class MonitorPanelBlockEntity(position: BlockPos, state: BlockState) :
    NexusNodeBlockEntity(position, state, NexusBlockEntities.monitorPanel.get()) {
    /** A wall: its root and its size in panels; columns run to the viewer's right, rows downward. */
    data class Wall(val root: BlockPos, val width: Int, val height: Int)

    var wall = Wall(position, 1, 1)
        private set
    var frame = MonitorFrame()
        private set
    var layoutRevision = 0L
        private set
    private var layout: MonitorLayout? = null
    private var projection: MonitorProjection? = null
    /**
     * Starting at Long.MIN_VALUE makes the first tick sample at once.
     */
    private var nextSample = Long.MIN_VALUE

    /**
     * The wall is every panel reached from this one through its sides in the plane, with the same
     * facing; its size is their bounding rectangle. Every panel of it learns the wall.
     */
    fun refreshWall() {
        val world = level ?: return
        val facing = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING)
        // This is the viewer's right when facing the front. A panel facing north has right = WEST.
        val right = facing.counterClockWise
        val found = hashSetOf(blockPos)
        val queue = ArrayDeque(found)
        while (queue.isNotEmpty()) {
            val cell = queue.removeFirst()
            for (side in listOf(Direction.UP, Direction.DOWN, right, right.opposite)) {
                val next = cell.relative(side)
                // Panels in unloaded chunks are not read, so a wall that spans one is found only
                // in part.
                val state = if (next in found || !world.hasChunkAt(next)) null else world.getBlockState(next)
                if (state != null && state.block is MonitorPanelBlock && state.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing) {
                    found += next
                    queue += next
                }
            }
        }
        // This is the position along the right axis. With right = WEST (stepX -1), x = 10 gives
        // -10, and a larger value lies further right.
        fun column(cell: BlockPos) = cell.x * right.stepX + cell.z * right.stepZ
        val left = found.minOf(::column)
        // Rows run downward, so the top row is the highest y.
        val top = found.maxOf { it.y }
        // The root is this panel moved to the leftmost column and the top row, the top-left corner
        // of the bounding rectangle.
        val root = blockPos.relative(right, left - column(blockPos)).above(top - blockPos.y)
        // Panels in columns -12..-10 at y 64..65 give width 3 and height 2.
        val wall = Wall(root, found.maxOf(::column) - left + 1, top - found.minOf { it.y } + 1)
        // Only panels whose wall differs are updated and sent to clients; an unchanged wall sends
        // nothing.
        found.mapNotNull { world.getBlockEntity(it) as? MonitorPanelBlockEntity }.filter { it.wall != wall }.forEach {
            it.wall = wall
            world.sendBlockUpdated(it.blockPos, it.blockState, it.blockState, Block.UPDATE_CLIENTS)
        }
    }

    /** The saved layout while it fits the wall; an empty one of the wall's size otherwise. */
    fun visibleLayout(): MonitorLayout =
        layout?.takeIf { it.width == wall.width && it.height == wall.height } ?: MonitorLayout(wall.width, wall.height)

    /** Takes layout when it was edited from the current revision and fits the wall; false otherwise. */
    fun configure(revision: Long, layout: MonitorLayout): Boolean {
        // The wall is refreshed first, so the size check is against the current wall.
        refreshWall()
        // An edit made from an older revision is refused, so it cannot overwrite a layout saved
        // after it was opened.
        if (revision != layoutRevision || layout.width != wall.width || layout.height != wall.height || !layout.valid()) return false
        this.layout = layout
        // Each accepted layout raises the revision, which clients get through the update tag.
        layoutRevision++
        setChanged()
        level?.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_CLIENTS)
        return true
    }

    fun sample() {
        val world = level as? ServerLevel ?: return
        if (world.gameTime < nextSample) return
        nextSample = world.gameTime + 20
        refreshWall()
        // Only the root samples; other panels just keep their wall current.
        if (wall.root != blockPos) return
        // The projection is made once, on the first sample, and reused.
        frame = (projection ?: MonitorProjection(world, blockPos).also { projection = it }).sample()
        world.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_CLIENTS)
    }

    override fun getUpdateTag(registries: HolderLookup.Provider): CompoundTag = CompoundTag().apply {
        putLong("root", wall.root.asLong()); putInt("width", wall.width); putInt("height", wall.height)
        // Only the root sends frame, layout and revision; other panels send just their wall.
        if (wall.root == blockPos) {
            put("monitor", frame.write(registries))
            // Clients get the visible layout, so a saved layout that no longer fits reaches them
            // as an empty one of the wall's size.
            put("layout", MonitorLayoutCodec.save(visibleLayout()))
            putLong("revision", layoutRevision)
        }
    }

    override fun getUpdatePacket(): ClientboundBlockEntityDataPacket = ClientboundBlockEntityDataPacket.create(this)

    override fun saveAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.saveAdditional(tag, registries)
        // The saved layout is kept even when the wall no longer fits it; visibleLayout() hides it
        // until it fits again.
        layout?.let { tag.put("layout", MonitorLayoutCodec.save(it)) }
        tag.putLong("revision", layoutRevision)
    }

    override fun loadAdditional(tag: CompoundTag, registries: HolderLookup.Provider) {
        super.loadAdditional(tag, registries)
        if (tag.contains("layout")) layout = MonitorLayoutCodec.load(tag.getCompound("layout"))
        // An absent revision reads as 0.
        layoutRevision = tag.getLong("revision")
        // Root and size come only from the update tag; they are not saved, so on the server the
        // wall starts 1x1 until refreshWall().
        if (tag.contains("root")) wall = Wall(BlockPos.of(tag.getLong("root")), tag.getInt("width"), tag.getInt("height"))
        // The frame also comes only from the update tag.
        if (tag.contains("monitor")) frame = MonitorFrame.read(tag.getCompound("monitor"), registries)
    }
}
