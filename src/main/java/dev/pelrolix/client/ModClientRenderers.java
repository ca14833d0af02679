package dev.pelrolix.client;

import dev.pelrolix.registry.ModBlockEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Subscribed on the mod bus of the client only, so the renderer is registered where it can draw.
 */
@EventBusSubscriber(modid = "suntrace", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModClientRenderers {
    private ModClientRenderers() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.SOLAR_TRACKER_CONTROLLER.get(), PelroLixControllerRenderer::new);
    }
}
