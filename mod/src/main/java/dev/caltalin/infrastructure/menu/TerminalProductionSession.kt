package dev.caltalin.infrastructure.menu

import dev.caltalin.api.production.ProductionStrategy
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.crafting.PlanningInventory
import dev.caltalin.domain.crafting.PlanningProblem
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.registry.NexusAttachments
import java.util.UUID
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

/**
 * A terminal's production: its network's jobs as listing entries, the plan of a request previewed
 * with a token that starts it as a job, the most of a product the network can make, and a job's
 * priority, plan and cancellation. What it shows goes out as preview payloads.
 */
internal class TerminalProductionSession(
    private val menuId: Int, private val id: UUID, player: ServerPlayer, private val position: BlockPos,
    private val publish: (CraftPreviewPayload) -> Unit, private val level: ServerLevel,
) {
    /**
     * The stamp lets confirm detect a storage change since the preview. Lines are kept so
     * graphPage can page the preview without planning again.
     */
    private class Pending(val token: UUID, val request: ResourceStack, val strategy: ProductionStrategy, val stamp: StorageAccessStamp, val plan: PlanningInventory, val lines: List<Component>)

    private val resources = TerminalResourceProjection(player.registryAccess())
    /**
     * Only one preview is held. A new successful preview replaces it, after which the older token
     * no longer confirms.
     */
    private var pending: Pending? = null
    var binding: WorldProductionBinding? = null
        private set

    /**
     * Until this runs, binding is null, and every call publishes nothing or returns empty.
     */
    fun refresh() {
        binding = level.getData(NexusAttachments.production).at(level, position)
    }

    fun jobs(inJobsMode: Boolean): List<TerminalEntry> = if (!inJobsMode) emptyList() else binding?.record?.scheduler?.views().orEmpty().map {
        TerminalEntry(it.output, it.amount, false, it.state.name, it.id, it.completed.toInt(), it.total.toInt())
    }

    fun catalogKeys(): Set<ResourceKey> = binding?.products.orEmpty()

    fun preview(key: ResourceKey, quantity: Int, stamp: StorageAccessStamp, strategy: ProductionStrategy) {
        // A quantity of zero or less publishes nothing.
        if (quantity <= 0) return
        val request = ResourceStack(key, quantity.toLong())
        when (val result = plan(request, strategy)) {
            is ProductionPlanner.Result.Planned -> Pending(UUID.randomUUID(), request, strategy, stamp, result.inventory, planLines(result.inventory, resources)).let {
                pending = it
                // Only the first page goes out; later pages come through graphPage with this
                // token.
                publish(CraftPreviewPayload(menuId, id, it.token, it.lines.take(PAGE), null, false))
            }
            is ProductionPlanner.Result.Failed -> publish(CraftPreviewPayload(menuId, id, null, listOf(problem(result.problem)), null))
            // Null means there is no binding, so nothing is published.
            null -> {}
        }
    }

    /** The most of key the network can make from what is available now, as the suggested quantity. */
    fun craftable(key: ResourceKey) {
        // Invariant: low is always plannable (0 trivially) and nothing above high is tried. Each
        // pass plans once, so about log2(maximum) plans run.
        var low = 0
        var high = TerminalResourceFilter.maximum(key.type)
        while (low < high) {
            // Rounding up guarantees progress. With low 4 and high 5, middle is 5, whereas
            // rounding down would give 4 forever.
            val middle = (low + high + 1) / 2
            if (plan(ResourceStack(key, middle.toLong()), ProductionStrategy.BALANCED) is ProductionPlanner.Result.Planned) low = middle else high = middle - 1
        }
        publish(CraftPreviewPayload(menuId, id, null, listOf(Component.translatable("gui.nexus_storage.plan.craftable", low, resources.name(key))), low))
    }

    /** Starts the previewed job, planned again when storage changed since; false when it cannot start. */
    fun confirm(token: UUID?, stamp: StorageAccessStamp): Boolean {
        // The pending token is never null, so a null token never confirms.
        val pending = pending?.takeIf { it.token == token } ?: return false
        val record = binding?.record ?: return false
        // Replanning uses the preview's request and strategy. If that fails, false is returned and
        // the preview stays pending.
        val plan = if (stamp == pending.stamp) pending.plan
        else (plan(pending.request, pending.strategy) as? ProductionPlanner.Result.Planned)?.inventory ?: return false
        // A rejected submission also keeps the preview pending.
        val job = record.scheduler.submit(pending.request, plan) ?: return false
        // The plan is stored under the job id, which graphPage and JobInspection look up.
        record.plans[job] = plan
        this.pending = null
        return true
    }

    fun prioritize(job: UUID, priority: Int) {
        binding?.record?.scheduler?.prioritize(job, priority)
    }

    /** The first page of a job's plan, which pages on under the job's id. */
    fun inspectJobPlan(job: UUID) = graphPage(job, 0)

    /** A page of the lines of the previewed plan, or of the plan of the job token names (only informational). */
    fun graphPage(token: UUID?, page: Int) {
        if (token == null || page < 0) return
        val preview = pending?.takeIf { it.token == token }
        // The preview's lines come first; otherwise the job's stored plan is rendered again on
        // each call.
        val lines = preview?.lines ?: binding?.record?.plans?.get(token)?.let { planLines(it, resources) } ?: return
        // A page past the end publishes nothing. The flag marks job plans as informational, with
        // no token to confirm.
        publish(CraftPreviewPayload(menuId, id, token, lines.drop(page * PAGE).take(PAGE).ifEmpty { return }, null, preview == null, part = page))
    }

    fun cancel(job: UUID) {
        binding?.record?.scheduler?.cancel(job)
    }

    private fun plan(request: ResourceStack, strategy: ProductionStrategy): ProductionPlanner.Result? {
        val binding = binding ?: return null
        // Plans against what storage holds at this moment; nothing is reserved.
        return ProductionPlanner(policy = ProductionPlanner.Policy(strategy)).plan(request, binding.resources()?.available().orEmpty(), binding.catalog)
    }

    private fun problem(problem: PlanningProblem): Component = when (problem) {
        is PlanningProblem.MissingResource -> Component.translatable("gui.nexus_storage.plan.missing", problem.amount, resources.name(problem.key))
        is PlanningProblem.Cycle -> Component.translatable("gui.nexus_storage.plan.cycle", resources.name(problem.path.last()))
        is PlanningProblem.LimitExceeded -> Component.translatable("gui.nexus_storage.plan.limit", problem.what)
        PlanningProblem.QuantityOverflow -> Component.translatable("gui.nexus_storage.plan.overflow")
    }

    internal companion object {
        /** Lines of a plan one preview carries. */
        const val PAGE = 8
    }
}

/** A plan as lines: each step (operations, what it makes, the capability it needs), then what it takes from stock. */
internal fun planLines(plan: PlanningInventory, resources: TerminalResourceProjection): List<Component> =
    plan.operations.map { Component.translatable("gui.nexus_storage.plan.step", it.operations, resources.name(it.recipe.outputs.keys.first()), it.recipe.capability.value) } +
        plan.consumed.map { (key, amount) -> Component.translatable("gui.nexus_storage.plan.consumes", amount, resources.name(key)) }
