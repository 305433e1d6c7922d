package dev.caltalin.domain.job

/** Where a job or one of its operations stands; a terminal state is final. */
enum class JobState(val terminal: Boolean = false) {
    QUEUED,
    WAITING_MACHINE,
    WAITING_RESOURCE,
    WAITING_TRANSFER,
    WAITING_OUTPUT_SPACE,
    RUNNING,
    CANCELLING,
    /**
     * Only COMPLETED and CANCELLED are terminal; CANCELLING and RECOVERY_REQUIRED are not.
     */
    COMPLETED(true),
    CANCELLED(true),
    RECOVERY_REQUIRED,
}
