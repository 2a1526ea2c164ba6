/*
 * Supplies the entity a 3D skin portrait draws: the local player itself, or a detached client
 * player wearing the texture from an appearance definition. Custom players are keyed by texture
 * and slim flag and built on the current client level. The cache is emptied when that level
 * changes or when it already holds 16 entries. Both the map and the level it belongs to are read
 * and changed only while holding the map's lock.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import com.mojang.authlib.GameProfile;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitPlayerSkinDefinition;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

final class PortraitPlayerSkinRenderer {
    /**
     * This is not a least-recently-used limit: reaching it clears every entry before the new
     * player is added.
     */
    private static final int MAX_CACHED_PLAYERS = 16;
    private static final Map<SkinKey, CustomSkinPlayer> CUSTOM_PLAYERS = new LinkedHashMap<>();
    private static ClientLevel cachedLevel;

    private PortraitPlayerSkinRenderer() {
    }

    static LivingEntity playerEntity(Minecraft minecraft, PortraitPlayerSkinDefinition definition) {
        // With no local player there is nothing to draw, and null makes the caller fall back to
        // 2D.
        if (minecraft == null || minecraft.player == null) {
            return null;
        }

        // A missing definition, a definition without a texture, or a missing level all show the
        // player's own skin.
        if (definition == null || definition.textureLocation().isEmpty() || minecraft.level == null) {
            return minecraft.player;
        }

        SkinKey key = new SkinKey(definition.textureLocation().orElseThrow(), definition.slim());
        synchronized (CUSTOM_PLAYERS) {
            // Cached entities were built on the previous level, so a world change discards all of
            // them.
            if (cachedLevel != minecraft.level) {
                CUSTOM_PLAYERS.clear();
                cachedLevel = minecraft.level;
            }
            CustomSkinPlayer cached = CUSTOM_PLAYERS.get(key);
            if (cached != null) {
                return cached;
            }

            if (CUSTOM_PLAYERS.size() >= MAX_CACHED_PLAYERS) {
                CUSTOM_PLAYERS.clear();
            }
            CustomSkinPlayer player = new CustomSkinPlayer(minecraft.level, profileFor(minecraft, key), key.texture(), key.slim());
            CUSTOM_PLAYERS.put(key, player);
            return player;
        }
    }

    private static GameProfile profileFor(Minecraft minecraft, SkinKey key) {
        // Borrows the local player's name. The literal is used only if no local player exists.
        String localName = minecraft.player == null ? "portrait" : minecraft.player.getGameProfile().getName();
        // A name-based UUID built from the texture and slim flag. The same key always gives the
        // same UUID, and a change in either part gives a different one.
        UUID uuid = UUID.nameUUIDFromBytes(("nekomusume:portrait:" + key.texture() + ":" + key.slim()).getBytes(StandardCharsets.UTF_8));
        return new GameProfile(uuid, localName);
    }

    private record SkinKey(ResourceLocation texture, boolean slim) {
    }

    private static final class CustomSkinPlayer extends AbstractClientPlayer {
        private final PlayerSkin skin;

        private CustomSkinPlayer(ClientLevel level, GameProfile profile, ResourceLocation texture, boolean slim) {
            super(level, profile);
            // Has no cape or elytra texture, and its arm model follows the slim flag.
            this.skin = new PlayerSkin(
                    texture,
                    null,
                    null,
                    null,
                    slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE,
                    true
            );
        }

        /**
         * Returns the fixed skin instead of one resolved from the game profile.
         */
        @Override
        public PlayerSkin getSkin() {
            return skin;
        }
    }
}
