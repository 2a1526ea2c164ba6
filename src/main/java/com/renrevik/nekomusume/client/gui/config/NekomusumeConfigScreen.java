/*
 * Builds the mod's client config editor: init fills a scrolling list with one row per config value
 * under section headers, and three buttons save, reset to defaults or cancel. Rows keep their
 * edits in their own widgets. updateButtons, called after input, on each tick and on resize, works
 * out which buttons are active and whether the invalid message shows. Save refuses while any row
 * is invalid; otherwise it writes the changed rows into the config and saves the client spec
 * before returning to the parent.
 */
package com.renrevik.nekomusume.client.gui.config;

import com.renrevik.nekomusume.common.ai.http.ExternalAiProtocol;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.common.config.PortraitRenderMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client config editor. Edits stay in the rows until Save writes them. The third button and
 * onClose both return to the parent without applying anything.
 */
public final class NekomusumeConfigScreen extends Screen {
    /**
     * The list starts 36 below the top and leaves 54 at the bottom for the status line and
     * buttons. With a height of 240 the list is 150 tall.
     */
    public static final int LIST_TOP = 36;
    public static final int LIST_BOTTOM_PADDING = 54;
    public static final int ENTRY_HEIGHT = 28;
    public static final int TITLE_COLOR = 0xFFFFFFFF;
    public static final int STATUS_COLOR = 0xFFB8AEC3;
    public static final int INVALID_STATUS_COLOR = 0xFFFF6F7D;

    public final Screen parent;

    public NekomusumeConfigList list;
    public Button saveButton;
    public Button defaultsButton;
    /**
     * Status text shown under the list. invalidStatus records whether it currently holds the
     * invalid message, so updateButtons clears only that message and leaves others, such as the
     * defaults notice, in place.
     */
    public Component status = Component.empty();
    public boolean invalidStatus;

    public NekomusumeConfigScreen(Screen parent) {
        super(Component.translatable("screen.nekomusume.config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        NekomusumeConfigList edited = this.list;
        // The list is rebuilt on each init to match the new size, so its height is recomputed from
        // the current screen height.
        this.list = new NekomusumeConfigList(this.minecraft, this.width, this.height - LIST_TOP - LIST_BOTTOM_PADDING, LIST_TOP, ENTRY_HEIGHT);
        if (edited == null) {
            // On the first init only, the rows are created from the current config values.
            populateEntries();
        } else {
            // A resize runs init again; the rows move over with their unsaved edits.
            edited.children().forEach(this.list::addConfigEntry);
        }
        addRenderableWidget(list);

        // The buttons are 100 wide with 5 between them and centred as a group. At width 400 they
        // sit at x 45, 150 and 255, 30 above the bottom edge.
        int buttonY = this.height - 30;
        this.saveButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.nekomusume.config.save"),
                button -> saveAndClose()
        ).bounds(this.width / 2 - 155, buttonY, 100, 20).build());
        this.defaultsButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.nekomusume.config.defaults"),
                button -> resetToDefaults()
        ).bounds(this.width / 2 - 50, buttonY, 100, 20).build());
        addRenderableWidget(Button.builder(
                CommonComponents.GUI_CANCEL,
                button -> closeToParent()
        ).bounds(this.width / 2 + 55, buttonY, 100, 20).build());
        // Runs once now so the buttons start in the right state, for example Save disabled when
        // nothing has been edited.
        updateButtons();
    }

    @Override
    public void tick() {
        // list is null until init has run.
        if (list != null) {
            list.tickEntries();
        }
        // Refreshing on each tick keeps the buttons in step with the rows even when a change
        // arrives by some path other than the overridden input handlers.
        updateButtons();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Refreshing before dispatch matters because an inactive button ignores clicks. Without
        // it, a click on Save right after an edit could meet a stale disabled state.
        updateButtons();
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // Refreshes again so a toggle made by this click shows at once.
        updateButtons();
        return handled;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
        updateButtons();
        return handled;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        boolean handled = super.charTyped(codePoint, modifiers);
        updateButtons();
        return handled;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 14, TITLE_COLOR);
        // The colour follows the live list rather than invalidStatus, so it turns red as soon as
        // any row becomes invalid.
        if (!status.getString().isEmpty()) {
            guiGraphics.drawCenteredString(
                    this.font,
                    status,
                    this.width / 2,
                    this.height - 45,
                    list != null && list.hasInvalidEntry() ? INVALID_STATUS_COLOR : STATUS_COLOR
            );
        }
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        super.resize(minecraft, width, height);
        // After super has run init again, this refreshes the newly built buttons.
        updateButtons();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the editor is open.
        return false;
    }

    @Override
    public void onClose() {
        // Closing with Escape discards unsaved edits, just as Cancel does.
        closeToParent();
    }

    /**
     * Call order is display order, and each addSection adds a header row above the values that
     * follow. This needs list to exist, so it runs only from init.
     */
    public void populateEntries() {
        addSection("nekomusume.configuration.aiApi");
        addEnum("nekomusume.configuration.aiApi.protocol", NekomusumeConfig.AI_API_PROTOCOL, ExternalAiProtocol.class);
        // The trailing number is passed to the row as its maximum length. String rows added
        // without one use the entry's default.
        addString("nekomusume.configuration.aiApi.baseUrl", NekomusumeConfig.AI_API_BASE_URL, 512);
        addString("nekomusume.configuration.aiApi.apiKey", NekomusumeConfig.AI_API_KEY, 2048);
        addString("nekomusume.configuration.aiApi.model", NekomusumeConfig.AI_API_MODEL, 256);
        addInt("nekomusume.configuration.aiApi.timeoutMillis", NekomusumeConfig.AI_API_TIMEOUT_MILLIS, 1000, 300000);
        // Min and max go to the row along with the value. For this double row, text outside 0.0 to
        // 2.0 makes the row invalid.
        addDouble("nekomusume.configuration.aiApi.temperature", NekomusumeConfig.AI_API_TEMPERATURE, 0.0D, 2.0D);
        addInt("nekomusume.configuration.aiApi.maxTokens", NekomusumeConfig.AI_API_MAX_TOKENS, 1, 8192);
        addString("nekomusume.configuration.aiApi.messagesApiVersion", NekomusumeConfig.AI_API_MESSAGES_VERSION, 128);

        addSection("nekomusume.configuration.aiPrompt");
        addString("nekomusume.configuration.aiPrompt.companionSystem", NekomusumeConfig.AI_PROMPT_COMPANION_SYSTEM);
        addString("nekomusume.configuration.aiPrompt.ambientUser", NekomusumeConfig.AI_PROMPT_AMBIENT_USER);
        addString("nekomusume.configuration.aiPrompt.compactionSystem", NekomusumeConfig.AI_PROMPT_COMPACTION_SYSTEM);
        addString("nekomusume.configuration.aiPrompt.compactionUser", NekomusumeConfig.AI_PROMPT_COMPACTION_USER);
        addString("nekomusume.configuration.aiPrompt.replyLanguage", NekomusumeConfig.AI_PROMPT_REPLY_LANGUAGE, 128);
        addString(
                "nekomusume.configuration.aiPrompt.replyLanguageInstructionTemplate",
                NekomusumeConfig.AI_PROMPT_REPLY_LANGUAGE_INSTRUCTION_TEMPLATE
        );

        addSection("nekomusume.configuration.ambient");
        addBoolean("nekomusume.configuration.ambient.aiEnabled", NekomusumeConfig.AMBIENT_AI_ENABLED);
        addInt(
                "nekomusume.configuration.ambient.normalObservationIntervalSeconds",
                NekomusumeConfig.AMBIENT_NORMAL_OBSERVATION_INTERVAL_SECONDS,
                30,
                3600
        );
        addInt(
                "nekomusume.configuration.ambient.dangerObservationIntervalSeconds",
                NekomusumeConfig.AMBIENT_DANGER_OBSERVATION_INTERVAL_SECONDS,
                15,
                3600
        );
        addInt(
                "nekomusume.configuration.ambient.lineRepeatCooldownSeconds",
                NekomusumeConfig.AMBIENT_LINE_REPEAT_COOLDOWN_SECONDS,
                0,
                7200
        );

        addSection("nekomusume.configuration.dialogue");
        addBoolean("nekomusume.configuration.dialogue.aiEnabled", NekomusumeConfig.DIALOGUE_AI_ENABLED);

        addSection("nekomusume.configuration.portrait");
        addEnum("nekomusume.configuration.portrait.renderMode", NekomusumeConfig.PORTRAIT_RENDER_MODE, PortraitRenderMode.class);
        addString("nekomusume.configuration.portrait.defaultState", NekomusumeConfig.PORTRAIT_DEFAULT_STATE, 128);

        addSection("nekomusume.configuration.hud");
        addInt("nekomusume.configuration.hud.x", NekomusumeConfig.HUD_X, -1, 10000);
        addInt("nekomusume.configuration.hud.y", NekomusumeConfig.HUD_Y, -1, 10000);

        addSection("nekomusume.configuration.clientContext");
        addBoolean("nekomusume.configuration.clientContext.applyToDialogue", NekomusumeConfig.CLIENT_CONTEXT_APPLY_TO_DIALOGUE);
        addBoolean(
                "nekomusume.configuration.clientContext.applyToStatusAwareness",
                NekomusumeConfig.CLIENT_CONTEXT_APPLY_TO_STATUS_AWARENESS
        );

        addSection("nekomusume.configuration.memory");
        addBoolean("nekomusume.configuration.memory.enabled", NekomusumeConfig.MEMORY_ENABLED);
        addBoolean("nekomusume.configuration.memory.persistRawConversation", NekomusumeConfig.MEMORY_PERSIST_RAW_CONVERSATION);
        // The upper bound is Integer.MAX_VALUE, so only the lower bound of 0 narrows the range.
        addInt(
                "nekomusume.configuration.memory.maxRawBytes",
                NekomusumeConfig.MEMORY_MAX_RAW_BYTES,
                0,
                Integer.MAX_VALUE
        );
        addBoolean("nekomusume.configuration.memory.asyncCompactionEnabled", NekomusumeConfig.MEMORY_ASYNC_COMPACTION_ENABLED);
        addInt(
                "nekomusume.configuration.memory.compactionIdleDelaySeconds",
                NekomusumeConfig.MEMORY_COMPACTION_IDLE_DELAY_SECONDS,
                0,
                3600
        );
        addInt(
                "nekomusume.configuration.memory.compactionMaxRecentTurns",
                NekomusumeConfig.MEMORY_COMPACTION_MAX_RECENT_TURNS,
                0,
                128
        );
        addBoolean(
                "nekomusume.configuration.memory.requirePlayerApprovalForStableMemory",
                NekomusumeConfig.MEMORY_REQUIRE_PLAYER_APPROVAL
        );

        addSection("nekomusume.configuration.persona");
        addBoolean("nekomusume.configuration.persona.allowPlayerTuning", NekomusumeConfig.PERSONA_ALLOW_PLAYER_TUNING);

        addSection("nekomusume.configuration.privacy");
        addBoolean("nekomusume.configuration.privacy.sendCoordinates", NekomusumeConfig.PRIVACY_SEND_COORDINATES);
        addBoolean("nekomusume.configuration.privacy.sendServerAddress", NekomusumeConfig.PRIVACY_SEND_SERVER_ADDRESS);
        addBoolean("nekomusume.configuration.privacy.sendPlayerName", NekomusumeConfig.PRIVACY_SEND_PLAYER_NAME);
        addBoolean("nekomusume.configuration.privacy.includeMultiplayerChat", NekomusumeConfig.PRIVACY_INCLUDE_MULTIPLAYER_CHAT);
        addBoolean("nekomusume.configuration.privacy.includeAmbientSnapshots", NekomusumeConfig.PRIVACY_INCLUDE_AMBIENT_SNAPSHOTS);
    }

    public void addSection(String translationKey) {
        list.addConfigEntry(new NekomusumeConfigSectionEntry(this.font, Component.translatable(translationKey)));
    }

    public void addBoolean(String translationKey, ModConfigSpec.BooleanValue value) {
        list.addConfigEntry(new NekomusumeBooleanConfigEntry(this.font, Component.translatable(translationKey), value));
    }

    /**
     * Each constant's label key is built from its name alone. A constant FOO maps to
     * nekomusume.configuration.enum.FOO, so constants with the same name in different enums share
     * one label.
     */
    public <T extends Enum<T>> void addEnum(String translationKey, ModConfigSpec.EnumValue<T> value, Class<T> enumType) {
        list.addConfigEntry(new NekomusumeEnumConfigEntry<>(
                this.font,
                Component.translatable(translationKey),
                value,
                enumType,
                enumValue -> Component.translatable("nekomusume.configuration.enum." + enumValue.name())
        ));
    }

    public void addString(String translationKey, ModConfigSpec.ConfigValue<String> value) {
        addString(translationKey, value, NekomusumeStringConfigEntry.DEFAULT_MAX_LENGTH);
    }

    public void addString(String translationKey, ModConfigSpec.ConfigValue<String> value, int maxLength) {
        list.addConfigEntry(new NekomusumeStringConfigEntry(this.font, Component.translatable(translationKey), value, maxLength));
    }

    public void addInt(String translationKey, ModConfigSpec.IntValue value, int min, int max) {
        list.addConfigEntry(new NekomusumeIntegerConfigEntry(this.font, Component.translatable(translationKey), value, min, max));
    }

    public void addDouble(String translationKey, ModConfigSpec.DoubleValue value, double min, double max) {
        list.addConfigEntry(new NekomusumeDoubleConfigEntry(this.font, Component.translatable(translationKey), value, min, max));
    }

    public void saveAndClose() {
        // A null list means init has not run. It is treated like an invalid row and gets the same
        // message.
        if (list == null || list.hasInvalidEntry()) {
            status = Component.translatable("screen.nekomusume.config.invalid");
            invalidStatus = true;
            updateButtons();
            return;
        }
        // Apply comes before the spec save so the written file holds the new values.
        list.applyEntries();
        NekomusumeConfig.CLIENT_SPEC.save();
        status = Component.translatable("screen.nekomusume.config.saved");
        invalidStatus = false;
        closeToParent();
    }

    public void resetToDefaults() {
        if (list == null) {
            return;
        }
        // Only the rows change here. The defaults reach the config only if Save follows, and
        // Cancel still discards them.
        list.resetEntriesToDefaults();
        // The pending notice does not set invalidStatus, so updateButtons leaves it up until a row
        // turns invalid.
        status = Component.translatable("screen.nekomusume.config.defaults_pending");
        invalidStatus = false;
        updateButtons();
    }

    public void closeToParent() {
        // minecraft stays null until the screen has been initialised, so closing before that does
        // nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    public void updateButtons() {
        // This is called from tick and input handlers that can run before init assigns these
        // fields.
        if (list == null || saveButton == null || defaultsButton == null) {
            return;
        }

        // Save needs no invalid row and at least one changed one. If an edit is typed back to the
        // stored value, Save turns off again.
        saveButton.active = !list.hasInvalidEntry() && list.hasChangedEntry();
        defaultsButton.active = list.hasNonDefaultEntry();

        // Invalid rows always force the invalid message. Once no row is invalid, only that message
        // is cleared; a saved or defaults notice set earlier stays.
        if (list.hasInvalidEntry()) {
            status = Component.translatable("screen.nekomusume.config.invalid");
            invalidStatus = true;
        } else if (invalidStatus) {
            status = Component.empty();
            invalidStatus = false;
        }
    }
}
