package dev.caltalin.presentation.client

import dev.caltalin.infrastructure.network.NetworkNoticePayload
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.toasts.SystemToast
import net.minecraft.network.chat.Component

/** Network notices, shown as a toast, which is drawn over whatever screen is open; a newer notice replaces the one shown. */
object NetworkNotifications {
    /**
     * One shared id, so addOrUpdate replaces the toast already showing instead of stacking a
     * second one.
     */
    private val id = SystemToast.SystemToastId()

    fun show(payload: NetworkNoticePayload) {
        SystemToast.addOrUpdate(
            Minecraft.getInstance().toasts, id,
            Component.translatable("gui.nexus_storage.notice.title"), Component.translatable(payload.key),
        )
    }
}
