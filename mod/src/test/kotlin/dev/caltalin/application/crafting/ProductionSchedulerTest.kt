/*
 * Tests the production scheduler on a two-step chain, raw iron smelted into ingots and two ingots
 * pressed into a gear, over a single in-memory ledger. Each test plans a request with the planner
 * against storage's available stock, submits the plan's inventory, then drives the scheduler with
 * tick calls and checks storage contents and job views. The machine list is a mutable property
 * read through a lambda, so a test can change it after the scheduler exists.
 */
package dev.caltalin.application.crafting

import dev.caltalin.api.PublicJob
import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionMachine
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.AggregatedStorage
import dev.caltalin.application.storage.ConnectedProductionInventory
import dev.caltalin.application.storage.Ledger
import dev.caltalin.application.storage.StorageReservations
import dev.caltalin.domain.crafting.ProductionPlanner
import dev.caltalin.domain.job.JobState
import dev.caltalin.domain.recipe.RecipeCatalog
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull

class ProductionSchedulerTest {
    private fun item(name: String) = ResourceKey(ResourceTypeId.ITEM, "minecraft:$name")
    private val ore = item("raw_iron")
    private val ingot = item("iron_ingot")
    private val gear = item("iron_gear")
    private val dirt = item("dirt")
    private val smelting = ProductionCapabilityId("nexus_storage:smelting")
    private val pressing = ProductionCapabilityId("nexus_storage:pressing")
    /**
     * One ore makes one ingot and two ingots make one gear, so two gears need four ingots and four
     * ore.
     */
    private val catalog = RecipeCatalog(listOf(
        ProductionRecipe(ProductionRecipeId("smelt"), mapOf(ore to 1), mapOf(ingot to 1), smelting),
        ProductionRecipe(ProductionRecipeId("press"), mapOf(ingot to 2), mapOf(gear to 1), pressing),
    ))
    /**
     * The last argument is parallelism: the smelter runs two operations at once, the press one.
     */
    private val machines = mutableListOf(
        ProductionMachine(UUID.randomUUID(), "nexus_storage:smelter", setOf(smelting), 2),
        ProductionMachine(UUID.randomUUID(), "nexus_storage:press", setOf(pressing), 1),
    )

    /** A network with one core of the given item capacity and contents, its storage and its scheduler. */
    private fun network(capacity: Long, stored: Map<ResourceKey, Long>): Pair<AggregatedStorage, ProductionScheduler> {
        val storage = AggregatedStorage(listOf(Ledger(mapOf(ResourceTypeId.ITEM to capacity), stored)), StorageReservations())
        // The scheduler always sees this storage and the current machine list. Looking up a
        // physical machine fails the test, and the constant 3 matches the 3-tick operations the
        // first test counts.
        return storage to ProductionScheduler(ConnectedProductionInventory { storage }, { machines }, { error("no physical machine") }, { 3 })
    }

    private fun ProductionScheduler.submit(request: ResourceStack, storage: AggregatedStorage): UUID {
        // Fails the test unless planning succeeds; the !! also fails it if submit returns null.
        val plan = assertIs<ProductionPlanner.Result.Planned>(ProductionPlanner().plan(request, storage.available(), catalog))
        return submit(request, plan.inventory)!!
    }

    @Test
    fun `a job two levels deep reserves its stock, runs over ticks and delivers the product`() {
        // Exactly the four ore two gears need.
        val (storage, scheduler) = network(64, mapOf(ore to 4L))
        val job = scheduler.submit(ResourceStack(gear, 2), storage)
        // Once submitted, the ore is reserved: it vanishes from the available view, and preparing
        // to extract one yields zero.
        assertNull(storage.available()[ore])
        assertEquals(0L, storage.prepareExtraction(ResourceStack(ore, 1)).amount)
        scheduler.tick()
        // Both smelter lanes took an ore; the press waits until all four ingots are made.
        assertEquals(mapOf(ore to 2L), storage.stored())
        // Smelting runs twice two operations of 3 ticks each, then pressing two of 3 ticks each.
        repeat(14) { scheduler.tick() }
        // After 15 ticks in all, the job is still running; the next tick delivers.
        assertEquals(JobState.RUNNING, scheduler.views().single().state)
        scheduler.tick()
        assertEquals(mapOf(gear to 2L), storage.available())
        assertEquals(mapOf(gear to 2L), storage.stored())
        assertEquals(PublicJob(job, gear, 2, "COMPLETED"), scheduler.views().single().publicJob())
        // Progress counts operations: four smelts plus two presses make 6.
        assertEquals(6L to 6L, scheduler.views().single().let { it.completed to it.total })
        assertFalse(scheduler.hasActiveJobs())
    }

    @Test
    fun `cancelling returns the reserved ingredients`() {
        val (storage, scheduler) = network(64, mapOf(ore to 4L))
        val job = scheduler.submit(ResourceStack(gear, 2), storage)
        scheduler.tick()
        // Cancelled after one tick, while two ore sit in the smelter lanes.
        scheduler.cancel(job)
        assertEquals(JobState.CANCELLING, scheduler.views().single().state)
        scheduler.tick()
        // One more tick finishes the cancel, and all four ore are available again, including the
        // two already taken by the lanes.
        assertEquals(JobState.CANCELLED, scheduler.views().single().state)
        assertEquals(mapOf(ore to 4L), storage.available())
        // Cancelling a job that has already ended returns false.
        assertFalse(scheduler.cancel(job))
    }

    @Test
    fun `a delivery waits for output space, and priority decides who takes a machine`() {
        // Two ore and three dirt fill the capacity of 5 exactly.
        val (storage, scheduler) = network(5, mapOf(ore to 2L, dirt to 3L))
        machines.removeAt(1)
        // One smelter with a single lane, so the two ingot jobs compete for it.
        machines[0] = machines[0].copy(parallelism = 1)
        val first = scheduler.submit(ResourceStack(ingot, 1), storage)
        val second = scheduler.submit(ResourceStack(ingot, 1), storage)
        // Raised to priority 1, the second job takes the lane on the first tick while the first
        // waits.
        scheduler.prioritize(second, 1)
        scheduler.tick()
        assertEquals(listOf(JobState.WAITING_MACHINE, JobState.RUNNING), scheduler.views().map { it.state })
        // The extra dirt takes the space freed when the ore went into the smelter, so the finished
        // ingot has nowhere to go.
        storage.prepareInsertion(ResourceStack(dirt, 1))!!.commit()
        repeat(3) { scheduler.tick() }
        assertEquals(JobState.WAITING_OUTPUT_SPACE, scheduler.views().single { it.id == second }.state)
        // Removing all four dirt frees space; on the next tick the second job delivers, and the
        // first takes the lane.
        storage.prepareExtraction(ResourceStack(dirt, 4)).commit()
        scheduler.tick()
        assertEquals(listOf(first to JobState.RUNNING, second to JobState.COMPLETED), scheduler.views().map { it.id to it.state })
    }
}
