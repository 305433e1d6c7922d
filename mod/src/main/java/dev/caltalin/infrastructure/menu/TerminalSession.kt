/*
 * Serves one open terminal menu on the server: it keeps the player's mode, search, filters, sort
 * and scroll, builds the visible page of resources, jobs or inspection panels from resolved
 * network storage, and sends only changed rows to the client. refresh compares the storage stamp,
 * job queue, machine revision and its dirty and replace flags with the last published snapshot,
 * and returns early when nothing moved. handle checks session, revision and traffic budget,
 * applies an action, then usually marks the session dirty and refreshes. Deposits and withdrawals
 * move resources between the carried stack and the network through playerTransfer.
 */
package dev.caltalin.infrastructure.menu

import dev.caltalin.api.platform.ItemResourceCodec
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.api.resource.ResourceTypeId
import dev.caltalin.application.storage.PreparedStorageTransfer
import dev.caltalin.domain.monitoring.NetworkDiagnostic
import dev.caltalin.domain.network.NodeRole
import dev.caltalin.infrastructure.block.MachineOwner
import dev.caltalin.infrastructure.block.NexusNodeBlock
import dev.caltalin.infrastructure.crafting.WorldProductionBinding
import dev.caltalin.infrastructure.external.NetworkDeposit
import dev.caltalin.infrastructure.external.PreparedNetworkDeposit
import dev.caltalin.infrastructure.machine.PhysicalMachineConfiguration
import dev.caltalin.infrastructure.monitoring.NetworkDiagnostics
import dev.caltalin.infrastructure.network.CraftPreviewPayload
import dev.caltalin.infrastructure.network.EnergyReadout
import dev.caltalin.infrastructure.network.StorageAccessStamp
import dev.caltalin.infrastructure.network.StorageStatus
import dev.caltalin.infrastructure.network.TerminalAction
import dev.caltalin.infrastructure.network.TerminalActionPayload
import dev.caltalin.infrastructure.network.TerminalDevicePayload
import dev.caltalin.infrastructure.network.TerminalJobFilter
import dev.caltalin.infrastructure.network.TerminalMode
import dev.caltalin.infrastructure.network.TerminalPanelRow
import dev.caltalin.infrastructure.network.TerminalResourceFilter
import dev.caltalin.infrastructure.network.TerminalSort
import dev.caltalin.infrastructure.network.TerminalTelemetryPayload
import dev.caltalin.infrastructure.network.TerminalUpdatePayload
import dev.caltalin.infrastructure.network.WorldStorageAccess
import dev.caltalin.infrastructure.persistence.EnergyRecord
import dev.caltalin.infrastructure.registry.NexusAttachments
import dev.caltalin.infrastructure.transfer.PlayerBoundaryParticipant
import java.util.EnumMap
import java.util.Locale
import java.util.UUID
import kotlin.comparisons.compareBy
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack

/**
 * global is true only when the block at position is a NexusNodeBlock with the TERMINAL role. Such
 * a terminal may use every mode and configure remote machines, while other blocks are limited to
 * the modes NexusMenuAccess lists for them.
 */
internal class TerminalSession(
	private val menuId: Int,
	private val id: UUID,
	private val player: ServerPlayer,
	private val position: BlockPos,
	private val carried: CarriedItem,
	private val publish: (TerminalUpdatePayload) -> Unit,
	private val publishPreview: (CraftPreviewPayload) -> Unit = {},
	private val publishTelemetry: (TerminalTelemetryPayload) -> Unit = {},
	initialMode: TerminalMode = TerminalMode.STORAGE,
	publishDevice: (TerminalDevicePayload) -> Unit = {},
	private val level: ServerLevel = player.serverLevel(),
	private val global: Boolean = (level.getBlockState(position).block as? NexusNodeBlock)?.role == NodeRole.TERMINAL,
) {
	private val allowedModes = if (global) TerminalMode.entries
	else NexusMenuAccess.modes(level.getBlockState(position).block)
	private val device = TerminalDeviceSession(menuId, id, player, position, carried, publishDevice, level, global)
	private val access = WorldStorageAccess(level, position)
	private val codec = ItemResourceCodec(player.registryAccess())
	val resources = TerminalResourceProjection(player.registryAccess())
	private val fluidTransfer = TerminalFluidTransfer(player.registryAccess())
	private val resourceTransfer = TerminalResourceTransfer()
	// Storage stamp of the last published update. It is null before the first publish, which makes
	// refresh pass true to resolve just that once.
	private var stamp: StorageAccessStamp? = null
	// Increases by one on each publish; clients echo it back, and handle drops revision-bound
	// actions whose revision differs.
	private var revision = 0L
	private var query = ""
	// Per-mode memory of the query, saved and restored by changeMode together with
	// scrollPositions.
	private val queries = EnumMap<TerminalMode, String>(TerminalMode::class.java)
	private var scrollRow = 0
	private val scrollPositions = EnumMap<TerminalMode, Int>(TerminalMode::class.java)
	private var totalRows = 0
	// Page of entries last sent, used to diff the next page slot by slot and to map a clicked row
	// back to its key or job.
	private var rows = emptyList<TerminalEntry>()
	private val production = TerminalProductionSession(menuId, id, player, position, publishPreview, level)
	private var mode = initialMode
	private var filter = TerminalResourceFilter.ITEMS
	private val technology = TechnologyInspection()
	private val inspection = TerminalInspection(level)
	private val machineInspection = MachineInspection(level)
	private var panelRows = emptyList<TerminalPanelRow>()
	private var sort = TerminalSort.NAME
	private var jobFilter = TerminalJobFilter.ACTIVE
	// Long.MIN_VALUE marks "never", so the first inspection and telemetry checks run at once.
	private var inspectionTick = Long.MIN_VALUE
	// Starting at -1 makes the first comparison in refresh differ from any real count.
	private var machineCount = -1
	private var activeJobCount = -1
	private var availabilityRevision = -1L
	// Machine revision and queued jobs seen at the last refresh; a change forces a rebuild.
	private var productionStamp: Pair<Long, List<TerminalEntry>>? = null
	private var errorUntil = Long.MIN_VALUE
	private var error = ""
	// Both start true so the first refresh publishes a full page; replace asks the client to take
	// every row rather than patch.
	private var dirty = true
	private var replace = true
	private var telemetryTick = Long.MIN_VALUE
	private var diagnostics: List<NetworkDiagnostic> = emptyList()
	private var telemetry: EnergyReadout? = null

	// The message stays until gameTime reaches 60 ticks later, when refresh clears it; passing an
	// empty string clears it.
	private fun setError(value: String) {
		error = value
		errorUntil = level.gameTime + 60L
	}

	val acceptsInventoryDeposit: Boolean
		get() = mode == TerminalMode.STORAGE

	val acceptsHardwareInstall: Boolean
		get() = mode == TerminalMode.SERVERS

	// Returns silently outside SERVERS mode; otherwise the device session's result string becomes
	// the displayed error, and an empty result clears it.
	fun quickInstall(stack: ItemStack) {
		if (!acceptsHardwareInstall) return
		setError(device.quickInstall(stack))
		dirty = true
	}
	// Rebuilds the current view and publishes a delta. Telemetry and the active job count are
	// sampled on every call, but the listing and panels are rebuilt only when a flag, the storage
	// stamp, the job queue or a due inspection demands it, and a publish happens only when
	// something visible changed.
	fun refresh() {
		if (error.isNotEmpty() && level.gameTime >= errorUntil) {
			setError("")
			dirty = true
		}
		device.refresh()
		val resolved = access.resolve(stamp == null)
		production.refresh()
		val bound = production.binding
		// Telemetry is sampled at most every 10 game ticks. Flows of connected EnergyRecord cables
		// for the previous tick are summed pairwise with addExact, which throws on overflow
		// instead of wrapping, and the payload is sent only when the readout or diagnostics differ
		// from the last sample.
		if (telemetryTick == Long.MIN_VALUE || level.gameTime - telemetryTick >= 10L) {
			val energy = bound?.record?.energy
			val cables = energy?.connected.orEmpty().filterIsInstance<EnergyRecord>()
			val flow = cables.map { it.flow(level.gameTime - 1L) }
			val value = EnergyReadout(
				energy?.stored() ?: 0L,
				energy?.capacity() ?: 0L,
				flow.fold(0L) { sum, item -> Math.addExact(sum, item.first) },
				flow.fold(0L) { sum, item -> Math.addExact(sum, item.second) })
			val topology = level.getData(NexusAttachments.topology)
			// Without a production binding there is no network to diagnose, so the list is empty.
			val latest = if (bound == null) emptyList()
			else NetworkDiagnostics.sample(topology.networkAt(position)?.nodes.orEmpty().mapNotNull(topology::entity), bound.record?.scheduler)
			if (value != telemetry || latest != diagnostics)
				publishTelemetry(TerminalTelemetryPayload(menuId, id, value, latest))
			diagnostics = latest
			telemetry = value
			telemetryTick = level.gameTime
		}
		// Counts scheduler jobs whose state is not terminal across all production records; a
		// change here alone is enough to publish.
		val activeJobs = bound?.productionRecords().orEmpty().sumOf { record ->
			record.scheduler.views().count { !it.state.terminal }
		}
		val queuedJobs = production.jobs(mode == TerminalMode.JOBS)
		// Pairs machine revision with queued jobs so a change in either is noticed by the
		// early-return checks below.
		val queueStamp = (bound?.machineRevision ?: 0L) to queuedJobs
		val inspecting = mode == TerminalMode.MACHINES || mode == TerminalMode.NETWORK
		// Machine and network panels hold live data, so they are rebuilt every 10 ticks even when
		// nothing else changed.
		val needsPeriodicInspection = inspecting &&
			(inspectionTick == Long.MIN_VALUE || level.gameTime - inspectionTick >= 10L)
		// Only crafting mode updates availability; a new availability revision marks the view
		// dirty since the feasible set may have changed.
		val feasible = if (mode == TerminalMode.CRAFTING && bound != null) {
			bound.productionAvailability.update(
				level.gameTime,
				resolved.resources?.available().orEmpty(),
				bound.catalog,
			).also {
				if (availabilityRevision != bound.productionAvailability.revision) dirty = true
				availabilityRevision = bound.productionAvailability.revision
			}
		} else emptySet()
		// First early return: nothing marked dirty, same storage stamp, same queue and no
		// inspection due.
		if (!dirty && resolved.stamp == stamp && productionStamp == queueStamp &&
			!needsPeriodicInspection
		) return
		val storedValues = resolved.resources?.stored().orEmpty()
		val searchText = query.trim().lowercase(Locale.ROOT)
		val craftables = production.catalogKeys()
		// Listings are shared through a level attachment keyed by every input that shapes the
		// list. Queued jobs and the availability revision enter the key only in the modes that use
		// them, so other modes are not split by them. The block builds the list when the store
		// needs it.
		val entries = level.getData(NexusAttachments.terminalListings).get(
			player.server.tickCount.toLong(),
			TerminalListingKey(
				resolved.stamp, bound?.networkId, bound?.machineRevision ?: 0L, mode, filter,
				searchText, sort, jobFilter, if (mode == TerminalMode.JOBS) queuedJobs else emptyList(),
				if (mode == TerminalMode.CRAFTING) availabilityRevision else 0L),
		) {
			val modeRows = when (mode) {
				TerminalMode.STORAGE -> storedValues.map { (key, amount) ->
					TerminalEntry(key, amount, key in craftables)
				}
				TerminalMode.CRAFTING -> feasible.map {
					TerminalEntry(it, storedValues.getOrDefault(it, 0L), true)
				}
				// Jobs are filtered by state name: ACTIVE drops COMPLETED, CANCELLED and FAILED,
				// while FAILED also takes RECOVERY_REQUIRED.
				TerminalMode.JOBS -> queuedJobs.filter { job ->
					when (jobFilter) {
						TerminalJobFilter.ALL -> true
						TerminalJobFilter.ACTIVE -> job.state !in setOf("COMPLETED", "CANCELLED", "FAILED")
						TerminalJobFilter.QUEUED -> job.state == "QUEUED"
						TerminalJobFilter.COMPLETED -> job.state in setOf("COMPLETED", "CANCELLED")
						TerminalJobFilter.FAILED -> job.state in setOf("FAILED", "RECOVERY_REQUIRED")
					}
				}
				else -> emptyList()
			}
			modeRows.filter {
				// Job rows skip the resource type filter but still obey the search text, and they
				// keep queue order instead of the chosen sort.
				val typeAccepted = if (mode == TerminalMode.JOBS) TerminalResourceFilter.ALL.accepts(it.key)
				else filter.accepts(it.key)
				typeAccepted && resources.matches(it.key, searchText)
			}.let { if (mode == TerminalMode.JOBS) it else it.sortedWith(ordering()) }
		}
		// Panels are matched on title and summary, lowercased the same way as the query; an empty
		// query keeps them all.
		val listedPanels = inspection.rows(mode, bound, resolved).filter {
			searchText.isEmpty() || "${it.title.string} ${it.summary.string}"
				.lowercase(Locale.ROOT).contains(searchText)
		}
		inspectionTick = level.gameTime
		// Resource grids show 14 columns over 4 rows; panel and job views list one entry per row.
		val perPage = if (!inspecting && mode != TerminalMode.JOBS) TerminalLayout.pageSize else TerminalLayout.panelRows
		val itemCount = if (inspecting) listedPanels.size else entries.size
		val columns = if (!inspecting && mode != TerminalMode.JOBS) TerminalLayout.columns else 1
		// Ceiling division: 30 entries in 14 columns give (30 + 13) / 14 = 3 rows. The scroll row
		// is then clamped so the last screen stays full; with no more rows than one screen it
		// becomes 0.
		totalRows = (itemCount + columns - 1) / columns
		scrollRow = scrollRow.coerceIn(0, maxOf(0, totalRows - TerminalLayout.rows))
		val page = entries.drop(scrollRow * columns).take(perPage)
		// Every slot of the page is checked; a slot that is now empty still yields resources.row
		// with null so the client clears it, and on replace every slot is sent.
		val changedRows = (0 until TerminalLayout.pageSize).mapNotNull { index ->
			val row = page.getOrNull(index)
			if (replace || row != rows.getOrNull(index)) resources.row(index, row) else null
		}
		// Panels scroll one per row and are renumbered from 0 so their index names the screen
		// slot.
		val nextPanels = listedPanels.drop(scrollRow).take(TerminalLayout.panelRows).mapIndexed { index, row ->
			row.copy(index = index)
		}
		val machineCountValue = bound?.machines?.size ?: 0
		val changedPanels = (0 until TerminalLayout.panelRows).mapNotNull { index ->
			val row = nextPanels.getOrNull(index)
			val previous = panelRows.getOrNull(index)
			// Empty slots become blank panels so the client clears them.
			if (replace || !samePanel(row, previous))
				row ?: TerminalPanelRow(index, Component.empty(), Component.empty()) else null
		}
		// Second early return: the rebuilt page matches what the client holds and no counters
		// moved, so only the queue stamp is recorded. In TECHNOLOGY mode a changed machine
		// revision still publishes, since technology rows depend on it.
		if (!dirty && !replace && changedRows.isEmpty() && changedPanels.isEmpty() &&
			resolved.stamp == stamp && machineCount == machineCountValue &&
			activeJobCount == activeJobs && (mode != TerminalMode.TECHNOLOGY || productionStamp?.first == queueStamp.first)) {
			productionStamp = queueStamp; return
		}
		revision = Math.incrementExact(revision)
		val rawType = filter.resourceType
		// With a typed filter the payload carries capacity and the summed amount of that type, so
		// keys of 5 and 7 give 12; filters without a type send capacity 0 and the number of
		// distinct accepted keys instead.
		val capacity = rawType?.let(resolved::capacity) ?: 0L
		val stored = rawType?.let { type ->
			storedValues.filterKeys { it.type == type }.values.fold(0L) { sum, value -> Math.addExact(sum, value) }
		} ?: storedValues.keys.count { filter.accepts(it) }.toLong()
		// The issue count prefers the resolved resources, then the binding's own resources, then
		// 0.
		publish(TerminalUpdatePayload(menuId, id, revision, replace, resolved.stamp.status,
			capacity, stored, resolved.stamp.cores.size, scrollRow, totalRows, query, error, changedRows,
			mode, activeJobs, filter, changedPanels, machineCountValue,
			resolved.resources?.external?.issueCount ?: bound?.resources()?.external?.issueCount ?: 0,
			sort, jobFilter, mode == TerminalMode.CRAFTING &&
				bound?.productionAvailability?.complete == false,
			if (mode == TerminalMode.TECHNOLOGY) technology.rows(bound) else emptyList()))
		// The snapshot is stored only after publish returns, so the next diff is against what was
		// sent.
		panelRows = nextPanels; machineCount = machineCountValue; activeJobCount = activeJobs
		rows = page; stamp = resolved.stamp; dirty = false; replace = false
		productionStamp = queueStamp
	}

	// Applies one client action. Invalid payloads and actions refused by the traffic budget are
	// dropped without reply; accepted ones, apart from branches that return early, end with dirty
	// set and a refresh.
	fun handle(payload: TerminalActionPayload) {
		if (payload.menuId != menuId || payload.session != id) return
		// Rows must fall within one page and queries within the length limit before anything else
		// runs.
		if (payload.row !in 0 until TerminalLayout.pageSize || payload.query.length > TerminalLayout.maxQueryLength) return
		// These actions identify their own target, so a stale client revision does not reject them.
		val explicitTarget = payload.action in setOf(
			TerminalAction.RESYNC, TerminalAction.CONFIRM, TerminalAction.CANCEL,
			TerminalAction.JOB_PRIORITY, TerminalAction.INSPECT_JOB,
			TerminalAction.PLAN_PAGE, TerminalAction.JOB_PLAN,
			TerminalAction.CONFIGURE_MACHINE, TerminalAction.MACHINE_SETTING,
			TerminalAction.INSPECT_MACHINE, TerminalAction.SCROLL, TerminalAction.SEARCH,
			TerminalAction.SORT, TerminalAction.FILTER, TerminalAction.STORAGE, TerminalAction.CRAFTING,
			TerminalAction.JOBS, TerminalAction.MACHINES, TerminalAction.NETWORK, TerminalAction.SETTINGS,
			TerminalAction.SERVERS, TerminalAction.MONITOR, TerminalAction.TECHNOLOGY, TerminalAction.HOST)
		// Remaining actions, such as deposits and takes, point at a row by position, so they count
		// only if the client saw the current revision.
		if (!explicitTarget && payload.revision != revision) return
		// Read-only requests draw from the query budget instead of the command budget.
		val consultation = payload.action in setOf(
			TerminalAction.INSPECT_MACHINE, TerminalAction.INSPECT_JOB,
			TerminalAction.PLAN_PAGE, TerminalAction.RESYNC,
		)
		val traffic = player.getData(NexusAttachments.terminalTraffic)
		// A refused claim drops the action silently.
		if (if (consultation) !traffic.claimQuery() else !traffic.claimCommand()) return
		if (payload.action == TerminalAction.RESYNC) {
			// RESYNC forces a full publish and skips the storage check below.
			replace = true; dirty = true; refresh(); return
		}
		// Row-based actions also need the storage stamp to equal the one last published; if
		// storage moved, the client is refreshed instead of acting on a stale row.
		val current = access.resolve(true).stamp
		if (!explicitTarget && current != stamp) {
			refresh(); return
		}
		// Commands clear any old error before running; read-only requests leave it visible.
		if (!consultation) setError("")
		production.refresh()
		when (payload.action) {
			TerminalAction.PREVIOUS_SERVER, TerminalAction.NEXT_SERVER ->
				if (mode == TerminalMode.SERVERS || mode == TerminalMode.HOST)
					setError(device.handle(payload.action, payload.token))
			TerminalAction.INSTALL_MACHINE, TerminalAction.REMOVE_MACHINE,
			TerminalAction.INSTALL_HARDWARE, TerminalAction.REMOVE_HARDWARE,
			TerminalAction.TRANSPORT_DRIVE,
			TerminalAction.EVACUATE_DRIVE, TerminalAction.INSTALL_MODULE,
			TerminalAction.REMOVE_MODULE, TerminalAction.INTERFACE_MODE ->
				setError(device.handle(payload.action, payload.token, payload.row))
			TerminalAction.DEPOSIT -> if (mode == TerminalMode.STORAGE) {
				val stack = carried.read()
				if (filter == TerminalResourceFilter.FLUIDS || filter == TerminalResourceFilter.OTHER)
					// Item deposits shrink the stack read from the carried slot, so it is written
					// back afterwards; the fluid path writes the container itself.
					depositFluid(stack) else {
					deposit(stack)
					carried.write(stack)
				}
			}
			TerminalAction.TAKE_ONE, TerminalAction.TAKE_STACK -> if (mode == TerminalMode.STORAGE)
				withdraw(payload.row, payload.action == TerminalAction.TAKE_ONE)
			TerminalAction.SCROLL ->
				scrollRow = payload.quantity.coerceIn(0, maxOf(0, totalRows - TerminalLayout.rows))
			TerminalAction.SEARCH -> {
				query = payload.query
				scrollRow = 0
				replace = true
			}
			TerminalAction.RESYNC -> replace = true
			TerminalAction.STORAGE -> changeMode(TerminalMode.STORAGE)
			TerminalAction.CRAFTING -> changeMode(TerminalMode.CRAFTING)
			TerminalAction.JOBS -> changeMode(TerminalMode.JOBS)
			TerminalAction.MACHINES -> changeMode(TerminalMode.MACHINES)
			TerminalAction.NETWORK -> changeMode(TerminalMode.NETWORK)
			TerminalAction.SETTINGS -> changeMode(TerminalMode.SETTINGS)
			TerminalAction.SERVERS -> changeMode(TerminalMode.SERVERS)
			TerminalAction.MONITOR -> changeMode(TerminalMode.MONITOR)
			TerminalAction.TECHNOLOGY -> changeMode(TerminalMode.TECHNOLOGY)
			TerminalAction.HOST -> changeMode(TerminalMode.HOST)
			TerminalAction.SORT -> {
				// SORT and FILTER cycle through enum entries in declaration order, wrapping to the
				// first, and reset scrolling.
				sort = TerminalSort.entries[(sort.ordinal + 1) % TerminalSort.entries.size]
				scrollRow = 0
				replace = true
			}
			TerminalAction.OPEN_MACHINE -> if (mode == TerminalMode.MACHINES)
				// The token must equal the identity at the clicked row, so a click on a row whose
				// contents shifted does nothing.
				panelRows.getOrNull(payload.row)?.identity?.let {
					if (it == payload.token) publishMachine(it)
				}
			TerminalAction.INSPECT_MACHINE -> if (mode == TerminalMode.MACHINES ||
				mode == TerminalMode.DEVICE) {
				val machine = payload.token ?: return
				// A non-global block may inspect only machines held by its own MachineOwner
				// record. This branch returns directly, skipping the trailing refresh.
				val local = (level.getBlockEntity(position) as? MachineOwner)
					?.machineRecord()?.machines()?.any { it.id == machine } == true
				if (global || local) publishMachine(machine, payload.query, payload.quantity)
				return
			}
			TerminalAction.DETAILS -> {
				if (mode == TerminalMode.MACHINES) {
					panelRows.getOrNull(payload.row)?.identity?.let {
						if (it == payload.token) publishMachine(it)
					}; return
				}
				// Jobs mode matches the token against the job of the clicked entry, other modes
				// against the panel identity; job details go through publishJob, anything else as
				// plain preview text.
				val expected = if (mode == TerminalMode.JOBS) rows.getOrNull(payload.row)?.job
				else panelRows.getOrNull(payload.row)?.identity
				if (expected == payload.token) inspection.details(
					mode, expected, production.binding, access.resolve(),
				)?.let {
					if (mode == TerminalMode.JOBS && expected != null) {
						publishJob(expected)
					} else {
						publishPreview(CraftPreviewPayload(menuId, id, null, it, null, true))
					}
				}
			}
			TerminalAction.FILTER -> {
				if (mode == TerminalMode.JOBS) {
					jobFilter = TerminalJobFilter.entries[
						(jobFilter.ordinal + 1) % TerminalJobFilter.entries.size
					]
				} else {
					filter = TerminalResourceFilter.entries[
						(filter.ordinal + 1) % TerminalResourceFilter.entries.size]
				}
				scrollRow = 0; replace = true
			}
			TerminalAction.PREVIEW -> if (mode == TerminalMode.CRAFTING) rows.getOrNull(payload.row)?.let {
				// The preview is tied to the stamp of the page the client is looking at.
				production.preview(it.key, payload.quantity, stamp!!, payload.strategy)
			}
			TerminalAction.CRAFTABLE -> if (mode == TerminalMode.CRAFTING) rows.getOrNull(payload.row)?.let {
				production.craftable(it.key)
			}
			TerminalAction.CONFIRM -> if (mode == TerminalMode.CRAFTING &&
				production.confirm(payload.token, current)) changeMode(TerminalMode.JOBS)
			TerminalAction.JOB_PRIORITY -> if (mode == TerminalMode.JOBS)
				payload.token?.let { job -> production.prioritize(job, payload.quantity); publishJob(job) }
			TerminalAction.JOB_PLAN -> if (mode == TerminalMode.JOBS) payload.token?.let(production::inspectJobPlan)
			TerminalAction.CONFIGURE_MACHINE -> if (global && mode == TerminalMode.MACHINES) {
				val machineId = payload.token ?: return
				// The machine opens only when it lies in this level's dimension; otherwise nothing
				// happens. The branch returns without a refresh.
				val machine = production.binding?.machineLocation(machineId)
					?.takeIf { it.dimension == level.dimension().location().toString() }
					?.let { production.binding!!.physicalMachinePosition(machineId) }
				if (machine != null) NexusMenuAccess.openMachine(level, position, machine, player)
				return
			}
			TerminalAction.MACHINE_SETTING -> if (global && mode == TerminalMode.MACHINES &&
				current.status == StorageStatus.ONLINE) {
				val machine = production.binding?.let(WorldProductionBinding::resources)
					?.external?.machines?.firstOrNull { it.id == payload.token }
				// A missing machine or a rejected setting is reported as
				// machine_configuration_busy; the machine panel is republished either way so the
				// client sees its current state.
				if (machine == null || !PhysicalMachineConfiguration.apply(
						machine, payload.query, payload.quantity,
					)) setError("machine_configuration_busy")
				payload.token?.let(::publishMachine)
			}
			TerminalAction.PLAN_PAGE -> production.graphPage(payload.token, payload.quantity)
			TerminalAction.INSPECT_JOB -> if (mode == TerminalMode.JOBS)
				payload.token?.let(::publishJob)
			TerminalAction.CANCEL -> if (mode == TerminalMode.JOBS) payload.token?.let(production::cancel)
		}
		dirty = true; refresh()
	}

	// Sends the job's inspection as a preview payload; with no binding or no inspection result
	// nothing is sent.
	private fun publishJob(job: UUID) {
		val binding = production.binding ?: return
		JobInspection(level.registryAccess()).inspect(binding, job)?.let {
			publishPreview(CraftPreviewPayload(menuId, id, null, emptyList(), null, true, job = it))
		}
	}

	// Network-wide inspection is tried first, and DEVICE mode falls back to the machine at this
	// block. hasModule is set only for a global terminal node whose data has a module, and an
	// unknown machine yields an unavailable message instead of silence.
	private fun publishMachine(machine: UUID, query: String = "", offset: Int = 0) {
		val status = access.resolve().stamp.status
		val data = machineInspection.inspect(machine, production.binding, status, query, offset)
			?: if (mode == TerminalMode.DEVICE) machineInspection.inspectLocal(machine, position, status) else null
		if (data != null) {
			val capability = global && (level.getBlockState(position).block as? NexusNodeBlock)?.role ==
				NodeRole.TERMINAL && data.module != null
			publishPreview(CraftPreviewPayload(menuId, id, null, listOf(data.item.hoverName, data.status),
				null, true, machine = data.copy(hasModule = capability)))
		} else publishPreview(CraftPreviewPayload(menuId, id, null,
			listOf(Component.translatable("gui.nexus_storage.machine.unavailable")), null, true))
	}

	// Moves as much of the stack into the network as one prepared deposit accepts and returns that
	// count. It needs deposits, resources and a binding with at least one buffer; otherwise it
	// returns 0 without an error.
	fun deposit(stack: ItemStack): Int {
		if (stack.isEmpty) return 0
		production.refresh()
		val current = access.resolve(true)
		val deposits = current.deposits ?: return 0
		val resources = current.resources ?: return 0
		val binding = production.binding ?: return 0
		val bufferUnit = binding.buffers().firstOrNull() ?: return 0
		val key = codec.key(stack)
		// Keys the codec cannot transfer are refused as oversized_item.
		if (!codec.transferable(key)) {
			setError("oversized_item")
			dirty = true
			return 0
		}
		val prepared = NetworkDeposit(resources, deposits, bufferUnit).prepare(ResourceStack(key, stack.count.toLong()))
		val accepted = prepared?.amount?.toInt() ?: 0
		if (accepted > 0) {
			// Commit and shrink happen together inside playerTransfer; forward runs after it.
			playerTransfer {
				prepared!!.commit()
				stack.shrink(accepted)
			}
			prepared!!.forward()
		}
		// A refusal says storage_full when stored amounts of the key's type reach capacity, as
		// 1000 of 1000, and transfer_wait when room remains, as 600 of 1000.
		if (accepted == 0) {
			val capacity = deposits.capacity(key.type)
			val stored = deposits.stored().filterKeys { it.type == key.type }.values
				.fold(0L) { sum, value -> Math.addExact(sum, value) }
			setError(if (capacity > stored) "transfer_wait" else "storage_full")
		}
		dirty = true
		return accepted
	}

	// Fluid and other-resource deposits hand a move function to the transfer helper. It prepares a
	// network deposit for each request and keeps the latest one, which is forwarded after the
	// player transfer when an amount moved.
	private fun depositFluid(stack: ItemStack) {
		val source = access.resolve(true)
		val deposits = source.deposits ?: return
		val resources = source.resources ?: return
		val binding = production.binding ?: return
		val buffer = binding.buffers().firstOrNull() ?: return
		var prepared: PreparedNetworkDeposit? = null
		val networkDeposit = NetworkDeposit(resources, deposits, buffer)
		val result = playerTransfer {
			fun move(request: ResourceStack): PreparedStorageTransfer? {
				val deposit = networkDeposit.prepare(request)
				prepared = deposit
				return deposit?.let { PreparedStorageTransfer(it.amount, it::commit) }
			}
			(if (filter == TerminalResourceFilter.OTHER) resourceTransfer.deposit(stack, ::move)
			else fluidTransfer.deposit(stack, ::move)).also { applyContainerTransfer(it) }
		}
		if (result.amount > 0L) checkNotNull(prepared).forward()
	}

	// Takes the resource at the clicked row into the carried slot.
	private fun withdraw(row: Int, singleItem: Boolean) {
		if (mode != TerminalMode.STORAGE) return
		val key = rows.getOrNull(row)?.key ?: return
		val currentResolved = access.resolve(true)
		val storage = currentResolved.storage ?: return
		val currentCarried = carried.read()
		if (key.type == ResourceTypeId.FLUID) {
			val current = currentResolved.resources ?: return
			// The amount the carried container would accept must be acquirable now; if not,
			// transfer_wait is shown and nothing moves.
			val accepted = fluidTransfer.accepted(
				currentCarried,
				key,
				current.available().getOrDefault(key, 0L),
			)
			// The accepted amount must be free to take before the transfer; if it is not,
			// nothing is moved.
			if (accepted > 0L && !current.canAcquire(mapOf(key to accepted))) {
				setError("transfer_wait")
				dirty = true
				return
			}
			playerTransfer { applyContainerTransfer(fluidTransfer.withdraw(currentCarried, key, storage)) }
			return
		}
		// Non-item, non-fluid resources follow the same check through the generic resource
		// transfer.
		if (key.type != ResourceTypeId.ITEM) {
			val current = currentResolved.resources ?: return
			val accepted = resourceTransfer.accepted(
				currentCarried, key, current.available().getOrDefault(key, 0L),
			)
			if (accepted > 0L && !current.canAcquire(mapOf(key to accepted))) {
				setError("transfer_wait")
				dirty = true
				return
			}
			playerTransfer { applyContainerTransfer(resourceTransfer.withdraw(currentCarried, key, storage)) }
			return
		}
		val prototype = codec.stack(key)
		// Items need an empty hand or the same item and components. Example: max stack 64 while
		// carrying 10 gives space 54; take-one asks for 1, take-stack for 54, and with 20
		// available only 20 are extracted.
		val space = prototype.maxStackSize - currentCarried.count
		if (!currentCarried.isEmpty && !ItemStack.isSameItemSameComponents(currentCarried, prototype)) return
		if (space <= 0) return
		val requested = if (singleItem) 1 else space
		val current = currentResolved.resources ?: return
		val deliverable = minOf(requested.toLong(), current.available().getOrDefault(key, 0L))
		if (deliverable == 0L) return
		val prepared = storage.prepareExtraction(ResourceStack(key, deliverable))
		val extracted = prepared.amount.toInt()
		// Nothing is written when extraction yields 0.
		if (extracted > 0) playerTransfer { prepared.commit(); carried.write(prototype.copyWithCount(currentCarried.count + extracted)) }
	}

	// Runs the mutation through PlayerBoundaryParticipant.transfer with the carried stack reader
	// and returns its result.
	private fun <T> playerTransfer(mutation: () -> T): T =
		PlayerBoundaryParticipant.transfer(player, carried::read, mutation)

	// Writes back the container and shows the result's error; an empty error clears it.
	private fun applyContainerTransfer(result: ContainerTransferResult) {
		carried.write(result.container)
		setError(result.error)
	}

	// Modes outside allowedModes are ignored. The old mode's query and scroll row are saved and
	// the new mode's restored (empty and 0 on first use), the page is fully replaced and
	// inspection is made due at once.
	private fun changeMode(next: TerminalMode) {
		if (next !in allowedModes) return
		scrollPositions[mode] = scrollRow; queries[mode] = query
		mode = next; query = queries.getOrDefault(next, ""); scrollRow = scrollPositions.getOrDefault(next, 0)
		replace = true; inspectionTick = Long.MIN_VALUE
	}

	// Every sort breaks ties by id, components and job, so entries with equal primary keys keep a
	// fixed order between refreshes.
	private fun ordering(): Comparator<TerminalEntry> {
		val identity = compareBy<TerminalEntry>({ it.key.id }, { it.key.components }, { it.job })
		// Caches each entry's lowercased name for one sort, so the name is built once per entry
		// rather than on every comparison.
		val names = LinkedHashMap<TerminalEntry, String>()
		// Job entries with a non-empty label sort by that label, others by resource name.
		fun name(entry: TerminalEntry) = entry.jobLabel.takeIf { it != Component.empty() }?.string
			?: resources.name(entry.key).string
		return when (sort) {
			TerminalSort.NAME -> compareBy<TerminalEntry> { entry ->
				names.getOrPut(entry) { name(entry).lowercase(Locale.ROOT) }
			}.thenComparing(identity)
			TerminalSort.QUANTITY -> compareByDescending<TerminalEntry> { it.amount }.thenComparing(identity)
			TerminalSort.CRAFTABLE -> compareByDescending<TerminalEntry> { it.producible }.thenComparing(identity)
			// MOD sorts by the part of the id before ':', or the whole id if there is none.
			TerminalSort.MOD -> compareBy<TerminalEntry> { it.key.id.substringBefore(':') }.thenComparing(identity)
			TerminalSort.TYPE -> compareBy<TerminalEntry> { it.key.type.toString() }.thenComparing(identity)
		}
	}

	// ItemStack has no value equality, so panels are compared with items blanked out and the items
	// checked with ItemStack.matches; two nulls count as equal.
	private fun samePanel(first: TerminalPanelRow?, second: TerminalPanelRow?) =
		if (first == null || second == null) first == second
		else first.copy(item = ItemStack.EMPTY) == second.copy(item = ItemStack.EMPTY) &&
			ItemStack.matches(first.item, second.item)

}
