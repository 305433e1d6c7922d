package dev.caltalin.domain.job

/** Where a job or one of its operations stands. */
enum class JobState {
    WAITING_MACHINE,
    WAITING_RESOURCE,
    WAITING_TRANSFER,
    WAITING_OUTPUT_SPACE,
    RUNNING,
    CANCELLING,
    COMPLETED,
    RECOVERY_REQUIRED,
}
