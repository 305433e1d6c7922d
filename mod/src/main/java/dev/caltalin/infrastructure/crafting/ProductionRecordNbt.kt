/*
 * Saves a production record's jobs into one compound tag and reads them back into the record. For
 * each job, write stores its request, priority, state, held and consumed amounts, each step with
 * its recipe and counts, and the operations that have no outcome yet. read rebuilds each job from
 * that, adds it to the scheduler, rebuilds its plan and restores its reservations. Both sides
 * share the format of the two private amounts helpers: one compound per key, holding the key as
 * the codec writes it plus an amount.
 */
package dev.caltalin.infrastructure.crafting

import dev.caltalin.api.production.ProductionCapabilityId
import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeId
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.application.crafting.ExternalOperation
import dev.caltalin.application.crafting.ProductionScheduler
import dev.caltalin.domain.crafting.PlanningInventory
import dev.caltalin.domain.job.JobState
import dev.caltalin.infrastructure.persistence.ResourceNbtCodec
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.IntTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/**
 * A network's jobs as saved with its production record: each job's request, plan steps and what its
 * plan takes from stock, counts, state, what it holds in storage, and its operations in flight with
 * their tickets and progress, so that after a restart they run on where they were.
 */
internal fun WorldProductionBinding.ProductionRecord.write(keys: ResourceNbtCodec): CompoundTag = CompoundTag().apply {
    putUUID("network", transferBuffer.id)
    put("jobs", ListTag().apply {
        scheduler.jobs.forEach { job ->
            add(CompoundTag().apply {
                putUUID("id", job.id)
                // The amount is added beside the key's own fields, and read splits them again with
                // readKey and getLong.
                put("request", keys.writeKey(job.request.key).apply { putLong("amount", job.request.amount) })
                putInt("priority", job.priority)
                putString("state", job.state.name)
                putBoolean("cancelling", job.cancelling)
                // What the job holds in storage; read hands it back through reservations.change
                // once the job and its plan exist.
                put("held", keys.amounts(reservations.held(job.id)))
                // A job with no plan saves an empty list, and read then starts its plan with
                // nothing consumed.
                put("consumed", keys.amounts(plans[job.id]?.consumed.orEmpty()))
                put("steps", ListTag().apply {
                    job.steps.forEachIndexed { index, step ->
                        add(CompoundTag().apply {
                            put("recipe", CompoundTag().apply {
                                putString("id", step.recipe.id.value)
                                putString("capability", step.recipe.capability.value)
                                put("inputs", keys.amounts(step.recipe.inputs))
                                put("outputs", keys.amounts(step.recipe.outputs))
                            })
                            putLong("operations", step.operations)
                            // Dependencies are indices into this same steps list, so read relies
                            // on the steps keeping their order.
                            put("dependencies", ListTag().apply { step.dependencies.forEach { add(IntTag.valueOf(it)) } })
                            // An operation ended within a boundary's save counts as what it ended as.
                            putLong("done", job.done[index] + job.operations.keys.count { it.step == index && it.outcome == JobState.COMPLETED })
                            putLong("dispatched", job.dispatched[index])
                        })
                    }
                })
                put("operations", ListTag().apply {
                    // Operations with any outcome are dropped here; a COMPLETED one survives only
                    // inside done, as counted above.
                    job.operations.filterKeys { it.outcome == null }.forEach { (operation, production) ->
                        add(CompoundTag().apply {
                            putUUID("machine", operation.machine)
                            putInt("lane", operation.lane)
                            putInt("step", operation.step)
                            putLong("ordinal", operation.ordinal)
                            // Absent until the operation was dispatched; read calls dispatched
                            // only when the key exists.
                            operation.ticket?.let { putUUID("ticket", it) }
                            putInt("ticks", operation.ticks)
                            putBoolean("cancelling", operation.cancelling)
                            // Compared by identity with the scheduler's physical production; read
                            // passes the flag back to scheduler.production to bind the operation
                            // again.
                            putBoolean("physical", production === scheduler.production(true))
                        })
                    }
                })
            })
        }
    })
}

/** Takes back the jobs write saved, with what they held and their plans; an operation in flight resumes, matched by its ticket. */
internal fun WorldProductionBinding.ProductionRecord.read(tag: CompoundTag, keys: ResourceNbtCodec) {
    tag.getList("jobs", Tag.TAG_COMPOUND.toInt()).forEach {
        val saved = it as CompoundTag
        // Each step's index is its position in the list, which is what the saved dependencies and
        // operation step numbers point at.
        val steps = saved.getList("steps", Tag.TAG_COMPOUND.toInt()).mapIndexed { index, entry ->
            val step = entry as CompoundTag
            val recipe = step.getCompound("recipe")
            PlanningInventory.PlannedOperation(
                index,
                ProductionRecipe(ProductionRecipeId(recipe.getString("id")), keys.amounts(recipe.getList("inputs", Tag.TAG_COMPOUND.toInt())),
                    keys.amounts(recipe.getList("outputs", Tag.TAG_COMPOUND.toInt())), ProductionCapabilityId(recipe.getString("capability"))),
                step.getLong("operations"),
                step.getList("dependencies", Tag.TAG_INT.toInt()).mapTo(hashSetOf()) { dependency -> (dependency as IntTag).asInt },
            )
        }
        val request = saved.getCompound("request")
        val job = ProductionScheduler.Job(saved.getUUID("id"), ResourceStack(keys.readKey(request), request.getLong("amount")), steps, saved.getInt("priority"))
        // A second pass over the same list, because done and dispatched can only be set once the
        // job is built.
        saved.getList("steps", Tag.TAG_COMPOUND.toInt()).forEachIndexed { index, step ->
            job.done[index] = (step as CompoundTag).getLong("done")
            job.dispatched[index] = step.getLong("dispatched")
        }
        job.state = JobState.valueOf(saved.getString("state"))
        job.cancelling = saved.getBoolean("cancelling")
        saved.getList("operations", Tag.TAG_COMPOUND.toInt()).forEach { entry ->
            val operation = entry as CompoundTag
            val step = operation.getInt("step")
            // The recipe comes from the restored step at the saved index, so the steps must cover
            // every saved step number.
            job.operations[ExternalOperation(operation.getUUID("machine"), operation.getInt("lane"), job.id, step, operation.getLong("ordinal"), steps[step].recipe).apply {
                if (operation.hasUUID("ticket")) dispatched(operation.getUUID("ticket"))
                progress(operation.getInt("ticks"))
                cancelling = operation.getBoolean("cancelling")
            }] = scheduler.production(operation.getBoolean("physical"))
        }
        scheduler.jobs += job
        val consumed = keys.amounts(saved.getList("consumed", Tag.TAG_COMPOUND.toInt()))
        // The plan is not stored as such: the inventory starts from the saved consumed amounts and
        // acquires them, then each step is planned again in its saved order with its operations
        // and dependencies.
        plans[job.id] = PlanningInventory(consumed).apply {
            consumed.forEach { (key, amount) -> acquire(key, amount) }
            steps.forEach { step -> plan(step.recipe, step.operations, step.dependencies) }
        }
        reservations.change(job.id, keys.amounts(saved.getList("held", Tag.TAG_COMPOUND.toInt())))
    }
}

private fun ResourceNbtCodec.amounts(amounts: Map<ResourceKey, Long>): ListTag =
    ListTag().apply { amounts.forEach { (key, amount) -> add(writeKey(key).apply { putLong("amount", amount) }) } }

/**
 * associate keeps the last amount when two entries read to the same key.
 */
private fun ResourceNbtCodec.amounts(list: ListTag): Map<ResourceKey, Long> =
    list.associate { readKey(it as CompoundTag) to it.getLong("amount") }
