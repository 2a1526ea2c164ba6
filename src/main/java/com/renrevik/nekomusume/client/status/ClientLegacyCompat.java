/*
 * Thin adapters that give the client status code readable calls for resource locations, text
 * components, the Minecraft instance, world and player state, and mod loading. Most methods
 * forward to a single game call. Methods that take a Minecraft accept null and return null or a
 * fallback. The world and player methods, apart from dimensionId and maxAir, use their argument
 * without a null check. isNight and dimensionId turn raw world values into simple results.
 */
package com.renrevik.nekomusume.client.status;

import java.io.File;
import java.util.Locale;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.fml.common.Loader;

/**
 * Small API-name adapters used by the client status code.
 */
public final class ClientLegacyCompat {
    private static final int DEFAULT_MAX_AIR = 300;

    private ClientLegacyCompat() {
    }

    /**
     * The one-argument form always uses the nekomusume namespace, while parseLocation reads the
     * namespace from the id string.
     */
    public static ResourceLocation location(String path) {
        return new ResourceLocation("nekomusume", path);
    }

    public static ResourceLocation parseLocation(String id) {
        return new ResourceLocation(id);
    }

    public static ResourceLocation location(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static String namespace(ResourceLocation id) {
        return id.func_110624_b();
    }

    public static String path(ResourceLocation id) {
        return id.func_110623_a();
    }

    public static ITextComponent literal(String text) {
        return new TextComponentString(text);
    }

    public static ITextComponent translatable(String key) {
        return new TextComponentTranslation(key);
    }

    public static ITextComponent copy(ITextComponent component) {
        return component.func_150259_f();
    }

    public static String componentString(ITextComponent component) {
        return component.func_150260_c();
    }

    public static Minecraft minecraft() {
        return Minecraft.func_71410_x();
    }

    public static WorldClient world(Minecraft minecraft) {
        return minecraft == null ? null : minecraft.field_71441_e;
    }

    public static EntityPlayerSP player(Minecraft minecraft) {
        return minecraft == null ? null : minecraft.field_71439_g;
    }

    public static File gameDirectory(Minecraft minecraft) {
        // A null client falls back to the process's working directory.
        return minecraft == null ? new File(".") : minecraft.field_71412_D;
    }

    public static String languageCode(Minecraft minecraft) {
        // Uses the language setting from field_74363_ab when it is non-blank; otherwise it returns
        // the JVM default locale as a tag such as en-US.
        if (minecraft != null && minecraft.field_71474_y != null && !ClientLegacyCompat.isBlank(minecraft.field_71474_y.field_74363_ab)) {
            return minecraft.field_71474_y.field_74363_ab;
        }
        return Locale.getDefault().toLanguageTag();
    }

    public static void executeOnClient(Minecraft minecraft, Runnable task) {
        // Without a client the task runs at once on the calling thread; otherwise it is passed to
        // func_152344_a.
        if (minecraft == null) {
            task.run();
            return;
        }
        minecraft.func_152344_a(task);
    }

    public static boolean isNight(WorldClient world) {
        // The clock is reduced to one 24000-tick day, and 13000 to 23000 inclusive counts as
        // night: 37000 gives 13000, which is night. A negative clock gives a negative remainder
        // and so reads as day.
        long dayTime = world.func_72820_D() % 24000L;
        return dayTime >= 13000L && dayTime <= 23000L;
    }

    public static String dimensionId(WorldClient world) {
        if (world == null || world.field_73011_w == null) {
            return "minecraft:unknown";
        }
        // 0, -1 and 1 map to fixed ids, and any other number becomes a dimension_N id. A missing
        // world or field_73011_w gives minecraft:unknown.
        int dimension = world.field_73011_w.getDimension();
        if (dimension == 0) {
            return "minecraft:overworld";
        }
        if (dimension == -1) {
            return "minecraft:the_nether";
        }
        if (dimension == 1) {
            return "minecraft:the_end";
        }
        return "minecraft:dimension_" + dimension;
    }

    public static boolean isUnderWater(EntityPlayerSP player) {
        return player.func_70055_a(Material.field_151586_h);
    }

    public static int air(EntityPlayerSP player) {
        return player.func_70086_ai();
    }

    public static int maxAir(EntityPlayerSP player) {
        // Returns the constant 300 for whatever player is passed.
        return DEFAULT_MAX_AIR;
    }

    public static boolean isOnFire(EntityPlayerSP player) {
        return player.func_70027_ad();
    }

    public static boolean isCreative(EntityPlayerSP player) {
        // Checks field_71075_bZ for null before reading its field_75098_d flag; the player itself
        // must not be null.
        return player.field_71075_bZ != null && player.field_71075_bZ.field_75098_d;
    }

    public static int hunger(EntityPlayerSP player) {
        return player.func_71024_bL().func_75116_a();
    }

    public static int armor(EntityPlayerSP player) {
        return player.func_70658_aO();
    }

    public static BlockPos blockPosition(EntityPlayerSP player) {
        return player.func_180425_c();
    }

    public static boolean isRiding(EntityPlayerSP player) {
        return player.func_184218_aH();
    }

    public static boolean isModLoaded(String modId) {
        return Loader.isModLoaded(modId);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String trimToEmpty(String text) {
        return text == null ? "" : text.trim();
    }
}
