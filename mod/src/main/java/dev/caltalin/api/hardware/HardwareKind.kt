package dev.caltalin.api.hardware

/** What a server bay takes: processors give compute, memory hosts machines, power supplies feed the server, drives store, expansions link. */
enum class HardwareKind { PROCESSOR, MEMORY, POWER, DRIVE, EXPANSION }
