package dev.caltalin.infrastructure.persistence

import dev.caltalin.api.resource.ResourceKey
import java.util.UUID

/** A machine installed in a host: its instance id and the item it was made from. */
data class InstalledMachine(val id: UUID, val item: ResourceKey)
