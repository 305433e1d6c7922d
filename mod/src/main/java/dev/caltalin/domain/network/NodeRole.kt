package dev.caltalin.domain.network

/** What a node does in a network. Sent by ordinal, so new roles go at the end. */
enum class NodeRole { CONTROLLER, CABLE, TERMINAL, STORAGE, CAPABILITY_STORAGE, ENERGY, EXTERNAL_INTERFACE, SERVER, MONITOR }
