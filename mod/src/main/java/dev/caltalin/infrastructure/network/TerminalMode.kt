package dev.caltalin.infrastructure.network

/** The views of a terminal; DEVICE is the view of a linked device. */
enum class TerminalMode { STORAGE, CRAFTING, JOBS, MACHINES, NETWORK, SETTINGS, SERVERS, MONITOR, TECHNOLOGY, HOST, DEVICE }

/** Orders of the resource grid; the SORT action steps through them in this order. */
enum class TerminalSort { NAME, QUANTITY, CRAFTABLE, MOD, TYPE }

/** Which jobs the job list shows; the FILTER action in JOBS mode steps through them in this order. */
enum class TerminalJobFilter { ACTIVE, QUEUED, COMPLETED, FAILED, ALL }
