package dev.caltalin.application.crafting

import dev.caltalin.api.PublicJob
import dev.caltalin.api.production.ProductionExecution
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.domain.crafting.PlanningInventory
import dev.caltalin.domain.job.JobState
import java.util.UUID

/** A job as the terminal and the extension API see it; completed and total count operations. */
data class JobView(
    val id: UUID,
    val output: ResourceKey,
    val amount: Long,
    val state: JobState,
    val priority: Int,
    val completed: Long,
    val total: Long,
)

/**
 * The state is passed as its enum name.
 */
fun JobView.publicJob(): PublicJob = PublicJob(id, output, amount, state.name)

/**
 * Runs a network's jobs. A job comes from a plan: it reserves the stock the plan consumes, then
 * runs the plan's operations, each step once the steps it depends on are done, on free lanes of
 * machines with the step's capability; jobs of higher priority take free lanes first. What the
 * operations produce stays held for the job until it ends and releases the product and leftovers.
 */
class ProductionScheduler(
    private val inventory: ConnectedProductionInventory,
    private val machines: () -> Collection<ProductionMachine>,
    private val physical: ExternalProduction,
    duration: (ProductionRecipe) -> Int,
) {
    private val virtual = VirtualProduction(inventory, duration)
    /**
     * Ended jobs stay in this list, so views() still shows them.
     */
    internal val jobs = mutableListOf<Job>()

    internal class Job(
        val id: UUID,
        val request: ResourceStack,
        val steps: List<PlanningInventory.PlannedOperation>,
        var priority: Int,
    ) {
        // done counts completed operations per step, and dispatched counts operations created,
        // which also gives the next ordinal.
        val done = LongArray(steps.size)
        val dispatched = LongArray(steps.size)
        // Insertion order keeps operations oldest first for advance and for settle's firstOrNull.
        val operations = LinkedHashMap<ExternalOperation, ExternalProduction>()
        var state = JobState.QUEUED
        var cancelling = false

        // A step is finished when its completed operations equal the planned count.
        fun finished(step: Int) = done[step] == steps[step].operations

        // Both totals use addExact, so an overflow throws instead of wrapping.
        fun view() = JobView(id, request.key, request.amount, state, priority,
            done.fold(0L, Math::addExact), steps.fold(0L) { sum, step -> Math.addExact(sum, step.operations) })
    }

    /** Starts a job for request from plan, reserving the stock it consumes; null when that stock is no longer available. */
    fun submit(request: ResourceStack, plan: PlanningInventory): UUID? {
        val id = UUID.randomUUID()
        // Stock is reserved before the job is added, so a failed reserve leaves nothing behind.
        if (!inventory.reserve(id, plan.consumed)) return null
        // New jobs start at priority 0.
        jobs += Job(id, request, plan.operations, 0)
        return id
    }

    /**
     * Cancels a job that has not ended: operations not yet dispatched are dropped, dispatched ones
     * give their inputs back on the next ticks, and then the job releases all it holds.
     */
    fun cancel(job: UUID): Boolean {
        // Only jobs that have not ended can be cancelled.
        val target = jobs.firstOrNull { it.id == job && !it.state.terminal } ?: return false
        target.cancelling = true
        // Operations without a ticket consumed nothing, so they are dropped; tick rebuilds busy
        // from what remains, which frees their lanes.
        target.operations.keys.removeAll { it.ticket == null }
        target.operations.keys.forEach { it.cancelling = true }
        // With nothing dispatched left, settle makes the job CANCELLED and releases it at once.
        settle(target)
        return true
    }

    /** The production that runs a machine's operations: the physical one, or that of machines in the network. */
    internal fun production(physical: Boolean): ExternalProduction = if (physical) this.physical else virtual

    fun prioritize(job: UUID, priority: Int) {
        // An unknown id is ignored. The new priority takes effect in the next tick's ordering.
        jobs.firstOrNull { it.id == job }?.priority = priority
    }

    fun views(): List<JobView> = jobs.map(Job::view)

    /** The operations of the jobs, dispatched or waiting for their machine. */
    fun operations(): List<ExternalOperation> = jobs.flatMap { it.operations.keys }

    fun hasActiveJobs(): Boolean = jobs.any { !it.state.terminal }

    fun tick() {
        val machines = machines().associateBy(ProductionMachine::id)
        // busy is rebuilt from live operations on every tick, so a lane is free exactly when no
        // operation holds it.
        val busy = jobs.flatMapTo(HashSet()) { job -> job.operations.keys.map { it.machine to it.lane } }
        // The sort is stable, so jobs of equal priority keep their submission order.
        for (job in jobs.sortedByDescending(Job::priority)) {
            if (job.state.terminal) continue
            // Cancelling jobs get no new operations.
            if (!job.cancelling) dispatch(job, machines.values, busy)
            // This iterates over a copy, because finished operations are removed inside the loop.
            for ((operation, production) in job.operations.entries.toList()) {
                // A virtual run waits while its machine is gone, unless it is giving its inputs back.
                operation.state = if (production === virtual && operation.machine !in machines && !operation.cancelling) {
                    JobState.WAITING_MACHINE
                } else production.advance(operation)
                // Only completed operations count toward done; returned ones do not.
                if (operation.outcome == JobState.COMPLETED) job.done[operation.step]++
                if (operation.outcome != null) {
                    job.operations.remove(operation)
                    // A lane freed here can go to a lower-priority job later in the same tick.
                    busy.remove(operation.machine to operation.lane)
                }
            }
            settle(job)
        }
    }

    /** Gives each step whose dependencies are done its next operations, one per free matching lane. */
    private fun dispatch(job: Job, machines: Collection<ProductionMachine>, busy: MutableSet<Pair<UUID, Int>>) {
        // Steps earlier in the list take free lanes first.
        for ((index, step) in job.steps.withIndex()) {
            // A step with no dependencies can start at once.
            if (!step.dependencies.all(job::finished)) continue
            for (machine in machines) {
                if (step.recipe.capability !in machine.capabilities) continue
                for (lane in 0 until machine.parallelism) {
                    // busy.add both checks that the lane is free and claims it.
                    if (job.dispatched[index] < step.operations && busy.add(machine.id to lane)) {
                        // The ordinal is the count before the increment, so a step's first
                        // operation is 0.
                        val operation = ExternalOperation(machine.id, lane, job.id, index, job.dispatched[index]++, step.recipe)
                        job.operations[operation] = if (machine.execution == ProductionExecution.PHYSICAL) physical else virtual
                    }
                }
            }
        }
    }

    private fun settle(job: Job) {
        val states = job.operations.keys.map(ExternalOperation::state)
        job.state = when {
            // RECOVERY_REQUIRED wins even over cancelling.
            JobState.RECOVERY_REQUIRED in states -> JobState.RECOVERY_REQUIRED
            job.cancelling -> if (states.isEmpty()) JobState.CANCELLED else JobState.CANCELLING
            // COMPLETED needs every step's operations done, not just an empty operation set.
            job.steps.indices.all(job::finished) -> JobState.COMPLETED
            JobState.RUNNING in states -> JobState.RUNNING
            else -> states.firstOrNull() ?: JobState.WAITING_MACHINE
        }
        // tick skips ended jobs and cancel refuses them, so each job is released once.
        if (job.state.terminal) inventory.release(job.id)
    }
}
