package dev.caltalin.application.storage

import dev.caltalin.domain.resource.TransformResult

/**
 * A transfer checked against storage but not yet made: amount is what it moves, result whether it
 * can be committed or what it waits for. Nothing changes until commit; a preparation that is never
 * committed has no effect.
 */
class PreparedStorageTransfer(
    val amount: Long,
    private val action: () -> Unit,
    val result: TransformResult = TransformResult.COMMITTED,
) {
    /**
     * Each call runs the action again, so committing twice applies the changes twice.
     */
    fun commit() = action()
}
