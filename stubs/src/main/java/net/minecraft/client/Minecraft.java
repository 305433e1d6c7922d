/** Stand-in for Minecraft 1.21.1's Minecraft: the one client, with its window, default font and options. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import java.util.function.Function;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    /**
     * Fixed false; the game's is true on macOS.
     */
    public static final boolean ON_OSX = false;
    private static final Minecraft instance = new Minecraft();

    public final Font font = new Font(FontSet::new, false);
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window();
    public final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager(options);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);

    /** The screen shown, or null when none is. */
    public Screen screen;

    /** The client's copy of the connected player and its level (set when a player joins), and the way its menu clicks reach the server. */
    public Player player;
    public Level level;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    private final ToastComponent toasts = new ToastComponent();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final EntityModelSet entityModels = new EntityModelSet();

    public ToastComponent getToasts() { return toasts; }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public boolean isEnforceUnicode() { return options.forceUnicodeFont().get(); }

    /** Shows a screen: the old one is told it is removed, the new one is laid out at the GUI-scaled window size. */
    public void setScreen(Screen screen) {
        // A null screen stays null; the game's shows the title screen when no level is loaded.
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The sprites of an atlas by id; every id names a sprite, since no atlas is stitched. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return TextureAtlasSprite::new;
    }

    public ResourceManager getResourceManager() { return ResourceManager.CLASSPATH; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public List<PreparableReloadListener> getReloadListeners() { return List.copyOf(reloadListeners); }

    public void registerReloadListener(PreparableReloadListener listener) { reloadListeners.add(listener); }

    /** Reloads the resources: every reload listener runs, then the block entity renderers are made again. */
    public CompletableFuture<Void> reloadResourcePacks() {
        // Runs at once and returns a done future; the game's reload runs in the background.
        reloadListeners.forEach(listener -> listener.reload(getResourceManager()));
        blockEntityRenderDispatcher.onResourceManagerReload(getResourceManager());
        return CompletableFuture.completedFuture(null);
    }

    /** The stand-in has no display; nothing is laid out again. */
    public void resizeDisplay() {}
}
