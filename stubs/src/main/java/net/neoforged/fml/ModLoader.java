// Stand-in for NeoForge 21.1's mod loading (host side, not the mod loader's code): it makes the mod
// bus, registers the mod's @EventBusSubscriber classes on it, constructs the @Mod class and posts
// the registration events in the game's order.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<Class<?>, IEventBus> LOADED = new HashMap<>();

    private ModLoader() {
    }

    /**
     * The registries live for the JVM, so a mod is loaded once; a second call gives its bus back.
     */
    public static synchronized IEventBus load(Class<?> modClass, Dist dist) {
        IEventBus loaded = LOADED.get(modClass);
        if (loaded != null) {
            return loaded;
        }
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(modClass + " is not annotated @Mod");
        }
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> subscriber : findModBusSubscribers(modClass, dist)) {
            modBus.register(subscriber);
        }
        try {
            // Needs a public constructor taking only the bus; NeoForge's loader also accepts
            // constructors taking the mod container or the dist, in any order.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Could not construct " + modClass.getName(), ex);
        }
        // Posts registration for just these four registries; the game fires a RegisterEvent for
        // every registry.
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterCapabilitiesEvent());
        if (dist == Dist.CLIENT) {
            // NeoForge fires this when the client builds its renderers, not as part of
            // registration.
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
        LOADED.put(modClass, modBus);
        return modBus;
    }

    /**
     * Reads every class of the mod's code source, a folder or a jar, for mod bus subscribers of
     * this dist.
     */
    private static List<Class<?>> findModBusSubscribers(Class<?> modClass, Dist dist) {
        List<Class<?>> subscribers = new ArrayList<>();
        try {
            Path source = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (FileSystem jar = Files.isDirectory(source) ? null : FileSystems.newFileSystem(source);
                 Stream<Path> files = Files.walk(jar == null ? source : jar.getPath("/"))) {
                Path root = jar == null ? source : jar.getPath("/");
                // Takes every matching class in the code source, whatever modid its annotation
                // names, where NeoForge keeps only those for this mod.
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    name = name.substring(0, name.length() - ".class".length());
                    if (name.endsWith("module-info") || name.endsWith("package-info")) {
                        continue;
                    }
                    Class<?> type = Class.forName(name, false, modClass.getClassLoader());
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.bus() == EventBusSubscriber.Bus.MOD
                            && Arrays.asList(subscriber.value()).contains(dist)) {
                        subscribers.add(type);
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (URISyntaxException | ClassNotFoundException ex) {
            throw new IllegalStateException("Could not read the classes of " + modClass.getName(), ex);
        }
        return subscribers;
    }
}
