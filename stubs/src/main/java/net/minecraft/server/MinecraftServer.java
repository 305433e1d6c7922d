/** Stand-in for Minecraft 1.21.1's MinecraftServer: the overworld, nether and end over one world folder, the players, the lifecycle events and a plain tick that fires the server and level tick events. */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();

    /** A server over the world folder; its data is read from there as the mod asks for it. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        for (ResourceKey<Level> dimension : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(dimension, new ServerLevel(this, dimension));
    }

    /** Fires the starting and started events, in that order; the levels load their saved chunks before starting. */
    public void start() {
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerAboutToStart(this);
        levels.values().forEach(level -> level.getChunkSource().chunkMap.loadSaved());
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    public int getTickCount() { return tickCount; }

    public PlayerList getPlayerList() { return playerList; }

    public net.minecraft.commands.Commands getCommands() { return commands; }

    /** The server console's source, with every permission. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() { return new net.minecraft.commands.CommandSourceStack(this, 4); }

    /**
     * Always empty here; Minecraft returns the server's loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    private net.minecraft.world.item.crafting.RecipeManager recipeManager;

    /** The data packs' recipes, read when first asked for (the mod's serializers are registered by then). */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new net.minecraft.world.item.crafting.RecipeManager(getWorldPath(LevelResource.DATAPACK_DIR));
        return recipeManager;
    }

    /** Reads the data packs again into a new recipe manager, then sends them to every player (the sync event without a player), as /reload does. */
    public void reloadResources() {
        recipeManager = new net.minecraft.world.item.crafting.RecipeManager(getWorldPath(LevelResource.DATAPACK_DIR));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(playerList, null));
    }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.getId()).normalize(); }

    /** One tick: the server tick events around each level's tick (with its level tick events) and the players'. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes every level's loaded chunks and dirty saved data to the world folder. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        // The three flags are ignored here.
        levels.values().forEach(level -> level.getChunkSource().chunkMap.saveAllChunks());
        levels.values().forEach(level -> level.getDataStorage().save());
        return true;
    }

    /** Saves, then fires stopped. */
    public void stopServer() {
        // No stopping event is fired here, unlike NeoForge, which posts it before saving.
        saveEverything(true, true, true);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerStopped(this);
    }

}
