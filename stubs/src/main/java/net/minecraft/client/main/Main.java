// Stand-in client launcher (not Minecraft's): loads the @Mod class as FML would, loads its configs,
// posts the setup and client registration events, runs a resource reload and the KubeJS client
// scripts, then reads console lines on the client thread (see README and shared PLAN.md).
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.data.DataGenerator;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import org.lwjgl.glfw.GLFW;
import standin.AiStandIn;
import standin.KubeJsScripts;

public final class Main {
    private final Minecraft minecraft;
    private final List<String> namespaces = new ArrayList<>(List.of("minecraft"));
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final List<LayeredDraw.Layer> layers = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

    private Main(Path gameDir) {
        this.minecraft = new Minecraft(gameDir.toFile());
    }

    /**
     * Minecraft's launcher parses options with jopt-simple and opens a window with its own game
     * loop. This one pairs each --name with the next argument, or with "true" when nothing follows
     * or the next argument starts with --, so "--data --output out" gives data=true and
     * output=out. After that, the game is driven only by console lines.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                boolean flag = i + 1 >= args.length || args[i + 1].startsWith("--");
                options.put(args[i].substring(2), flag ? "true" : args[++i]);
            }
        }
        // Minecraft generates data from a separate entry point. Here --data runs it and returns
        // before any world, screen or game directory exists.
        if (options.containsKey("data")) {
            runData(Path.of(options.getOrDefault("output", "src/generated/resources")).toAbsolutePath());
            return;
        }
        Path gameDir = Path.of(options.getOrDefault("gameDir", "run")).toAbsolutePath();
        Files.createDirectories(gameDir);
        AiStandIn aiStandIn = options.containsKey("ai-stand-in") ? AiStandIn.start(Integer.parseInt(options.get("ai-stand-in"))) : null;
        Main main = new Main(gameDir);
        main.minecraft.options.languageCode = options.getOrDefault("lang", Language.DEFAULT);
        main.joinWorld();
        main.start(gameDir);
        main.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        if (aiStandIn != null) {
            aiStandIn.stop();
        }
        System.exit(0);
    }

    /** The data run: constructs the mod, posts GatherDataEvent and writes what the providers made. */
    private static void runData(Path output) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        loadMod(modBus);
        DataGenerator generator = new DataGenerator(output);
        modBus.post(new GatherDataEvent(generator));
        generator.run();
    }

    private static ModContainer loadMod(IEventBus modBus) throws Exception {
        Class<?> modClass = findModClass();
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value());
        ModList.get().add(container);
        Constructor<?> constructor = modClass.getConstructor(IEventBus.class, ModContainer.class);
        constructor.newInstance(modBus, container);
        return container;
    }

    /** Finds the class annotated @Mod beside the META-INF/neoforge.mods.toml on the classpath. */
    private static Class<?> findModClass() throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        }
        URI root = URI.create(modsToml.toString().replace("META-INF/neoforge.mods.toml", ""));
        FileSystem jar = "jar".equals(root.getScheme()) ? FileSystems.newFileSystem(root, Map.of()) : null;
        Path rootPath = jar != null ? jar.getPath("/") : Path.of(root);
        try (Stream<Path> files = Files.walk(rootPath)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = rootPath.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) {
                    return type;
                }
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
        throw new IllegalStateException("No @Mod class found");
    }

    private void start(Path gameDir) throws Exception {
        // The GeckoLib and KubeJS stand-ins are on the classpath, so they count as loaded mods.
        ModList.get().add(new ModContainer("geckolib"));
        ModList.get().add(new ModContainer("kubejs"));
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = loadMod(modBus);
        namespaces.add(container.getModId());
        // Every config is read from the game directory's config folder here, whereas NeoForge
        // keeps server configs in each world's serverconfig folder.
        for (ModConfig config : container.getConfigs()) {
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            Files.createDirectories(file.getParent());
            config.getSpec().load(file);
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        RegisterKeyMappingsEvent keyMappings = modBus.post(new RegisterKeyMappingsEvent());
        keyMappings.getMappings().forEach(KeyMapping::register);
        layers.addAll(modBus.post(new RegisterGuiLayersEvent()).getLayers().values());
        reloadListeners.addAll(modBus.post(new RegisterClientReloadListenersEvent()).getListeners());
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        reload();
        KubeJsScripts.run(gameDir, Main.class.getClassLoader());
        minecraft.runQueuedTasks();
    }

    private void joinWorld() {
        minecraft.level = new ClientLevel();
        // The UUID hashes "Player" alone, whereas Minecraft's offline UUIDs hash "OfflinePlayer:"
        // plus the name, so the two differ.
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        minecraft.player.setPos(0, 64, 0);
    }

    /** A resource reload: each listener prepares off the client thread and applies on it. */
    private void reload() {
        Language.load(minecraft.options.languageCode, namespaces);
        ResourceManager manager = new ClasspathResourceManager();
        List<CompletableFuture<Void>> pending = new ArrayList<>();
        for (PreparableReloadListener listener : reloadListeners) {
            pending.add(listener.reload(manager, background, minecraft::execute));
        }
        CompletableFuture<Void> all = CompletableFuture.allOf(pending.toArray(CompletableFuture[]::new));
        // Minecraft keeps rendering during a reload. Here the client thread spins instead, running
        // the apply steps queued through minecraft::execute until every future is done, and then
        // runs them once more for any tasks queued last.
        while (!all.isDone()) {
            minecraft.runQueuedTasks();
            Thread.onSpinWait();
        }
        minecraft.runQueuedTasks();
        all.exceptionally(error -> {
            System.out.println("[reload:error] " + error);
            return null;
        }).join();
    }

    private void console(BufferedReader input) throws IOException, InterruptedException {
        String line;
        while ((line = input.readLine()) != null) {
            line = line.strip();
            if (line.equals("quit")) {
                return;
            }
            if (!line.isEmpty()) {
                try {
                    run(line);
                } catch (RuntimeException exception) {
                    System.out.println("[error] " + line + ": " + exception);
                }
            }
            minecraft.runQueuedTasks();
            System.out.flush();
        }
    }

    private void run(String line) throws InterruptedException {
        if (line.startsWith("/")) {
            CommandSourceStack source = new CommandSourceStack();
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (CommandSyntaxException exception) {
                System.out.println("[chat:error] " + exception.getMessage());
            }
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "wait" -> waitFor(Long.parseLong(words[1]));
            case "key" -> key(keyCode(words[1]));
            case "type" -> rest.chars().forEach(c -> screen().charTyped((char) c, 0));
            case "click" -> {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                net.minecraft.client.gui.screens.Screen clicked = layout();
                clicked.mouseClicked(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
                clicked.mouseReleased(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            }
            case "scroll" -> layout().mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            case "render" -> render();
            case "reload" -> reload();
            case "lang" -> {
                minecraft.options.languageCode = words[1];
                Language.load(words[1], namespaces);
            }
            case "player" -> player(words[1], words[2]);
            case "world" -> world(words[1], words.length > 2 ? words[2] : "");
            default -> System.out.println("[error] unknown line: " + line);
        }
    }

    private net.minecraft.client.gui.screens.Screen screen() {
        if (minecraft.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return minecraft.screen;
    }

    /** Widgets take their places while drawn, so a frame is drawn (and not printed) before a mouse event. */
    private net.minecraft.client.gui.screens.Screen layout() {
        screen().render(new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT), 0, 0, 0.0F);
        return screen();
    }

    /**
     * Minecraft ticks twenty times a second by itself. Here ticks run only on a "tick" console
     * line, and each one posts Pre, ticks the level and the screen, posts Post and drains the
     * queued tasks.
     */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            if (minecraft.level != null) {
                minecraft.level.tick();
            }
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            minecraft.runQueuedTasks();
        }
    }

    private void waitFor(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            minecraft.runQueuedTasks();
            Thread.sleep(10);
        }
    }

    /** GLFW key codes by name; letters and digits are their ASCII codes, as in GLFW. */
    private static int keyCode(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.length() == 1 && Character.isLetterOrDigit(upper.charAt(0))) {
            return upper.charAt(0);
        }
        return switch (upper) {
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "HOME" -> GLFW.GLFW_KEY_HOME;
            case "END" -> GLFW.GLFW_KEY_END;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    private void key(int keyCode) {
        if (minecraft.screen != null) {
            // Only a press is sent, with scan code and modifiers both zero and no release, unlike
            // a real key event in Minecraft.
            minecraft.screen.keyPressed(keyCode, 0, 0);
            return;
        }
        KeyMapping.click(keyCode);
        NeoForge.EVENT_BUS.post(new InputEvent.Key());
    }

    private void render() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, 0, 0, 0.0F);
        } else {
            layers.forEach(layer -> layer.render(graphics, DeltaTracker.ZERO));
        }
        graphics.drawLog().forEach(System.out::println);
    }

    private void player(String field, String value) {
        LocalPlayer player = minecraft.player;
        switch (field) {
            case "health" -> player.setHealth(Float.parseFloat(value));
            case "food" -> player.getFoodData().setFoodLevel(Integer.parseInt(value));
            case "air" -> player.setAirSupply(Integer.parseInt(value));
            case "armor" -> player.setArmorValue(Integer.parseInt(value));
            case "onFire" -> player.setOnFire(Boolean.parseBoolean(value));
            case "inLava" -> player.setInLava(Boolean.parseBoolean(value));
            case "inWater" -> player.setInWater(Boolean.parseBoolean(value));
            case "underWater" -> player.setUnderWater(Boolean.parseBoolean(value));
            case "riding" -> player.setPassenger(Boolean.parseBoolean(value));
            case "creative" -> player.setCreative(Boolean.parseBoolean(value));
            case "pos" -> {
                String[] xyz = value.split(",");
                player.setPos(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
            }
            default -> throw new IllegalArgumentException("unknown player field " + field);
        }
    }

    private void world(String field, String value) {
        switch (field) {
            case "leave" -> {
                minecraft.player = null;
                minecraft.level = null;
            }
            case "join" -> joinWorld();
            case "time" -> minecraft.level.setDayTime(Long.parseLong(value));
            case "raining" -> minecraft.level.setRaining(Boolean.parseBoolean(value));
            case "thundering" -> minecraft.level.setThundering(Boolean.parseBoolean(value));
            case "dimension" -> minecraft.level.setDimension(ResourceLocation.parse(value));
            default -> throw new IllegalArgumentException("unknown world field " + field);
        }
    }
}
