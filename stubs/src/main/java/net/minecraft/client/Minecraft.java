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
import net.minecraft.world.level.Level;
import java.util.function.Function;

/** Stand-in for Minecraft 1.21.1's Minecraft: the one client, with its window, default font and options. */
public class Minecraft {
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
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher = new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    private final java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener> reloadListeners = new java.util.ArrayList<>();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();

    public ToastComponent getToasts() { return toasts; }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public boolean isEnforceUnicode() { return options.forceUnicodeFont().get(); }

    /** Shows a screen: the old one is told it is removed, the new one is laid out at the GUI-scaled window size. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The sprites of an atlas by id; every id names a sprite, since no atlas is stitched. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() { return net.minecraft.server.packs.resources.ResourceManager.CLASSPATH; }

    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() { return entityModels; }

    public java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener> getReloadListeners() { return java.util.List.copyOf(reloadListeners); }

    public void registerReloadListener(net.minecraft.server.packs.resources.PreparableReloadListener listener) { reloadListeners.add(listener); }

    /** Reloads the resources: every reload listener runs, then the block entity renderers are made again. */
    public java.util.concurrent.CompletableFuture<Void> reloadResourcePacks() {
        reloadListeners.forEach(listener -> listener.reload(getResourceManager()));
        blockEntityRenderDispatcher.onResourceManagerReload(getResourceManager());
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }

    /** The stand-in has no display; nothing is laid out again. */
    public void resizeDisplay() {}
}
