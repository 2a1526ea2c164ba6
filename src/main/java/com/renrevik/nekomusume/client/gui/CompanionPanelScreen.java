/*
 * Draws and drives a scaled companion chat panel: a portrait stage, a column of feature chips with
 * status text, a scrollable list of chat bubbles, and an input row with a send button. All drawing
 * and hit testing happens in a fixed logical panel space from PanelLayoutEngine. The screen maps
 * it to real pixels with one scale factor and a centring offset. Input has two modes, chosen live
 * from DIALOGUE_AI_ENABLED: a free-text edit box whose messages go to ClientDialogueRuntime
 * asynchronously, or a dropdown of choices from DialogueFlowRuntime answered at once. Both modes
 * append to one shared message list, which feeds bubble layout, scroll limits and the log
 * counters.
 */
package com.renrevik.nekomusume.client.gui;

import com.renrevik.nekomusume.client.ClientAiDiagnostics;
import com.renrevik.nekomusume.client.ClientDialogueRuntime;
import com.renrevik.nekomusume.client.ambient.data.ClientAmbientSpeechRuleReloader;
import com.renrevik.nekomusume.client.dialogue.data.DialogueFlowReloader;
import com.renrevik.nekomusume.client.dialogue.data.DialogueFlowRuntime;
import com.renrevik.nekomusume.client.gui.config.NekomusumeConfigScreen;
import com.renrevik.nekomusume.client.gui.layout.PanelLayoutEngine;
import com.renrevik.nekomusume.client.gui.portrait.ClientPortraitReactionRuntime;
import com.renrevik.nekomusume.client.gui.portrait.PortraitController;
import com.renrevik.nekomusume.client.gui.portrait.PortraitRenderer;
import com.renrevik.nekomusume.client.gui.portrait.PortraitWidget;
import com.renrevik.nekomusume.client.gui.widget.BubbleWidget;
import com.renrevik.nekomusume.client.gui.widget.ChipWidget;
import com.renrevik.nekomusume.client.gui.widget.DialogueChoiceDropdownWidget;
import com.renrevik.nekomusume.client.gui.widget.MeterWidget;
import com.renrevik.nekomusume.client.portrait.data.ClientPortraitReactionRuleReloader;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class CompanionPanelScreen extends Screen {
	/**
	 * Companion bubble shown right after an AI-mode send, until the asynchronous reply replaces it
	 * in place.
	 */
	private static final String THINKING_MESSAGE = "嗯...我想一下。";
	/**
	 * Companion reply used when a reply fails, is missing or is blank, in both input modes.
	 */
	private static final String ERROR_MESSAGE = "刚才那句话有点飘远了，不过我还在听。";

	/**
	 * Chat history in display order. It is only ever appended to or replaced by index, never
	 * removed from, so a stored index stays valid. Being a final field, it survives re-init on
	 * resize.
	 */
	private final List<ChatLine> messages = new ArrayList<>();
	private final PortraitController portraitController = new PortraitController();
	private final PortraitWidget portraitWidget = new PortraitWidget(new PortraitRenderer());
	private final List<ChipWidget> featureChips = new ArrayList<>();
	private final List<MeterWidget> meters = new ArrayList<>();
	/**
	 * Feature keys, matched by index with featureChips and activeFeatureIndex. The strings also
	 * build translation keys and are compared in drawFeatureContent and mouseClicked.
	 */
	private final String[] features = new String[] { "ai", "log", "settings" };
	private int activeFeatureIndex = 0;
	private EditBox inputBox;
	private DialogueChoiceDropdownWidget dialogueChoiceDropdown;
	/**
	 * Offset into the chat content in logical pixels. 0 shows the first message, and
	 * maxScrollPixels shows the end.
	 */
	private int chatScrollPixels;
	/**
	 * Time of the last player message or choice. The portrait stage treats the 1800 ms after it as
	 * a recent-input period.
	 */
	private long lastPlayerInputMillis;
	/**
	 * Logical-to-screen factor and top-left screen offset of the panel, refreshed by
	 * computeScaleAndPosition before every draw, click and scroll.
	 */
	private float scale;
	private int panelX;
	private int panelY;

	public CompanionPanelScreen() {
		super(Component.translatable("screen.nekomusume.companion_panel"));
	}

	@Override
	protected void init() {
		super.init();
		// Scale and position come first because rebuildInputBox and the scroll clamp rely on them
		// and on the font being ready.
		computeScaleAndPosition();
		initWidgets();
		rebuildInputBox();
		syncDialogueInputMode();
		// Opens with the newest messages visible, which matters when the history survived a
		// re-init.
		scrollToBottom();
	}

	@Override
	public void resize(Minecraft minecraft, int width, int height) {
		super.resize(minecraft, width, height);
		// Recomputing here keeps the panel centred for the new size before the next frame. The
		// edit box is rebuilt against the current layout.
		computeScaleAndPosition();
		rebuildInputBox();
		syncDialogueInputMode();
	}

	/**
	 * Fits the base panel inside the screen less a 20 px margin on each side, keeping its aspect
	 * ratio, then centres it. The tighter of the two ratios wins and is clamped to 0.5..4.0: a
	 * ratio of 0.3 becomes 0.5, and 5.0 becomes 4.0. At 0.5 on a tiny window the panel can be
	 * larger than the screen, giving a negative panelX or panelY.
	 */
	private void computeScaleAndPosition() {
		int margin = 20;
		int maxWidth = this.width - margin * 2;
		int maxHeight = this.height - margin * 2;
		float scaleW = maxWidth / (float) PanelDimensions.BASE_WIDTH;
		float scaleH = maxHeight / (float) PanelDimensions.BASE_HEIGHT;
		this.scale = Math.min(scaleW, scaleH);
		this.scale = Math.max(0.5f, Math.min(this.scale, 4.0f));
		int panelWidth = (int) (PanelDimensions.BASE_WIDTH * this.scale);
		int panelHeight = (int) (PanelDimensions.BASE_HEIGHT * this.scale);
		this.panelX = (this.width - panelWidth) / 2;
		this.panelY = (this.height - panelHeight) / 2;
	}

	/**
	 * Clearing the chip and meter lists first lets init run again without duplicating widgets.
	 * activeFeatureIndex is kept, so the chosen tab survives a resize.
	 */
	private void initWidgets() {
		this.dialogueChoiceDropdown = new DialogueChoiceDropdownWidget(this.font);
		this.dialogueChoiceDropdown.setEmptyLabel(
			Component.translatable("screen.nekomusume.companion_panel.flow.no_choices")
		);

		this.featureChips.clear();
		for (int i = 0; i < this.features.length; i++) {
			ChipWidget chip = new ChipWidget(this.font);
			chip.setLabel(Component.translatable(
				"screen.nekomusume.companion_panel.feature." + this.features[i]
			));
			chip.setActive(i == this.activeFeatureIndex);
			this.featureChips.add(chip);
		}

		// 初始化计量条
		this.meters.clear();
		MeterWidget linkMeter = new MeterWidget();
		linkMeter.setFillColor(0xFF75E8DF);
		// Both meters start at a fixed 0.7 progress.
		linkMeter.setProgress(0.7f);
		this.meters.add(linkMeter);
		
		MeterWidget moodMeter = new MeterWidget();
		moodMeter.setFillColor(0xFFFF9F9C);
		moodMeter.setProgress(0.7f);
		this.meters.add(moodMeter);
	}

	/**
	 * Any previous box is unregistered first, so repeated init or resize calls leave exactly one
	 * edit box listening. The box lives in logical panel coordinates, because its clicks are
	 * passed in converted to that space.
	 */
	private void rebuildInputBox() {
		if (this.inputBox != null) {
			this.removeWidget(this.inputBox);
		}

		PanelLayoutEngine.Layout layout = layout();
		this.inputBox = new EditBox(
			this.font,
			inputTextLeft(layout),
			inputTextTop(layout),
			inputTextWidth(layout),
			this.font.lineHeight + 2,
			Component.empty()
		);
		this.inputBox.setBordered(false);
		// Typed messages are capped at 240 characters.
		this.inputBox.setMaxLength(240);
		this.inputBox.setTextColor(ThemeColors.TEXT_ON_DARK_WIDGET);
		this.inputBox.setTextColorUneditable(ThemeColors.TEXT_ON_DARK_WIDGET_MUTED);
		this.inputBox.setHint(Component.translatable("screen.nekomusume.companion_panel.input_hint"));
		this.addWidget(this.inputBox);
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Refreshed each frame so the panel follows the current window size even without a resize
		// event.
		computeScaleAndPosition();

		PanelLayoutEngine.Layout layout = layout();
		WidgetRenderer renderer = new WidgetRenderer(
			guiGraphics,
			CompanionPanelConstants.WIDGET_TEXTURE,
			WidgetTextures.TEXTURE_SIZE
		);
		// Mouse position in panel space, so hover tests compare against layout values directly.
		int logicalMouseX = this.screenToPanelX(mouseX);
		int logicalMouseY = this.screenToPanelY(mouseY);
		
		guiGraphics.pose().pushPose();
		// Translate then scale: a logical point p lands on screen at panelOffset + p * scale, the
		// inverse of screenToPanelX/Y.
		guiGraphics.pose().translate(this.panelX, this.panelY, 0);
		guiGraphics.pose().scale(this.scale, this.scale, 1.0f);
		
		// 绘制主面板
		drawMainPanel(guiGraphics);
		
		// 绘制立绘舞台
		drawPortraitStage(guiGraphics, renderer, layout);
		
		// 绘制功能面板
		drawFeaturePanel(guiGraphics, renderer, layout);
		
		// 绘制聊天区域
		drawChatArea(guiGraphics, renderer, layout);
		
		// 绘制输入区域
		drawInputArea(guiGraphics, renderer, layout, logicalMouseX, logicalMouseY);
		
		guiGraphics.pose().popPose();
	}

	private void drawMainPanel(GuiGraphics guiGraphics) {
		guiGraphics.blit(
			CompanionPanelConstants.PANEL_TEXTURE,
			PanelDimensions.PANEL_ART_LEFT,
			PanelDimensions.PANEL_ART_TOP,
			PanelDimensions.PANEL_ART_WIDTH,
			PanelDimensions.PANEL_ART_HEIGHT,
			PanelDimensions.PANEL_ART_U,
			PanelDimensions.PANEL_ART_V,
			PanelDimensions.PANEL_ART_U_WIDTH,
			PanelDimensions.PANEL_ART_V_HEIGHT,
			PanelDimensions.PANEL_TEXTURE_WIDTH,
			PanelDimensions.PANEL_TEXTURE_HEIGHT
		);
	}

	private void drawPortraitStage(GuiGraphics guiGraphics, WidgetRenderer renderer, PanelLayoutEngine.Layout layout) {
		int x = layout.portraitLeft();
		int y = layout.portraitTop();
		int w = layout.portraitWidth();
		int h = layout.portraitHeight();

		renderer.drawInsetBox(x, y, w, h);
		// The portrait gets an 8 px horizontal and 6 px vertical inset inside its box. The
		// true/false argument reports whether the player spoke in the last 1.8 seconds. Panel
		// offset and scale are passed along with the logical rectangle.
		this.portraitWidget.render(guiGraphics, x + 8, y + 6, w - 16, h - 12, this.panelX, this.panelY, this.scale,
			this.portraitController.currentPanelState(System.currentTimeMillis() - this.lastPlayerInputMillis < 1800L));
	}

	private void drawFeaturePanel(GuiGraphics guiGraphics, WidgetRenderer renderer, PanelLayoutEngine.Layout layout) {
		int x = layout.featureLeft();
		int y = layout.featureTop();
		int w = layout.featureWidth();
		int h = layout.featureHeight();

		renderer.drawInsetBox(x, y, w, h);

		// These two values must match layoutFeatureChips, which places chips 10 px below the box
		// top and 20 px narrower than it.
		int chipY = y + 10;
		int chipWidth = w - 20;

		// Chips are repositioned every frame so hit tests in mouseClicked see the current layout.
		layoutFeatureChips(layout);
		for (ChipWidget chip : this.featureChips) {
			chip.render(guiGraphics, renderer);
		}

		// Status text starts below the last chip. With three chips it sits 3 * (chipHeight +
		// chipGap) plus textStatusOffset below the first chip row.
		int statusY = chipY + (layout.chipHeight() + layout.chipGap()) * this.featureChips.size() + layout.textStatusOffset();
		drawFeatureContent(guiGraphics, layout, x + 10, statusY, chipWidth);
	}

	/**
	 * Any key other than "ai" or "log" falls through to the settings hint line.
	 */
	private void drawFeatureContent(GuiGraphics guiGraphics, PanelLayoutEngine.Layout layout, int x, int y, int maxWidth) {
		String selectedFeature = this.features[this.activeFeatureIndex];
		if ("ai".equals(selectedFeature)) {
			drawAiFeatureContent(guiGraphics, layout, x, y, maxWidth);
			return;
		}

		if ("log".equals(selectedFeature)) {
			drawLogFeatureContent(guiGraphics, layout, x, y, maxWidth);
			return;
		}

		drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.feature.settings_open"
		), x, y, maxWidth, ThemeColors.TEXT_MUTED);
	}

	private void drawAiFeatureContent(GuiGraphics guiGraphics, PanelLayoutEngine.Layout layout, int x, int y, int maxWidth) {
		int lineY = y;
		lineY = drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.ai.dialogue",
			Component.translatable(ClientAiDiagnostics.dialogueStatus().translationKey())
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED, layout.textStatusGapY());
		lineY = drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.ai.ambient",
			Component.translatable(ClientAiDiagnostics.ambientStatus().translationKey())
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED, layout.textStatusGapY());
		// Reports only whether a key is set, checked after trimming, so a whitespace-only key
		// counts as missing. The key itself is never drawn.
		lineY = drawFeatureLine(guiGraphics, Component.translatable(
			NekomusumeConfig.AI_API_KEY.get().trim().isEmpty()
				? "screen.nekomusume.companion_panel.ai.key_missing"
				: "screen.nekomusume.companion_panel.ai.key_configured"
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED, layout.textStatusGapY());

		// Dialogue detail wins whenever it is non-blank, otherwise the ambient detail is used.
		// When either is shown it replaces the model line below.
		String detail = !ClientAiDiagnostics.dialogueStatus().detail().isBlank()
			? ClientAiDiagnostics.dialogueStatus().detail()
			: ClientAiDiagnostics.ambientStatus().detail();

		if (!detail.isBlank()) {
			drawFeatureLine(guiGraphics, Component.translatable(
				"screen.nekomusume.companion_panel.ai.detail",
				detail
			), x, lineY, maxWidth, ThemeColors.TEXT_MUTED);
			return;
		}

		drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.ai.model",
			NekomusumeConfig.AI_API_MODEL.get()
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED);
	}

	private void drawLogFeatureContent(GuiGraphics guiGraphics, PanelLayoutEngine.Layout layout, int x, int y, int maxWidth) {
		int lineY = y;
		// Counts come from the live message list and the reloaders on every frame, so they update
		// without reopening the panel.
		lineY = drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.log.messages",
			this.messages.size()
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED, layout.textStatusGapY());
		lineY = drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.log.ambient_rules",
			ClientAmbientSpeechRuleReloader.loadedRuleCount()
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED, layout.textStatusGapY());
		lineY = drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.log.portrait_rules",
			ClientPortraitReactionRuleReloader.loadedRuleCount()
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED, layout.textStatusGapY());
		lineY = drawFeatureLine(guiGraphics, Component.translatable(
			"screen.nekomusume.companion_panel.log.dialogue_nodes",
			DialogueFlowReloader.loadedNodeCount()
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED, layout.textStatusGapY());
		drawFeatureLine(guiGraphics, Component.translatable(
			NekomusumeConfig.MEMORY_ENABLED.get()
				? "screen.nekomusume.companion_panel.log.memory_on"
				: "screen.nekomusume.companion_panel.log.memory_off"
		), x, lineY, maxWidth, ThemeColors.TEXT_MUTED);
	}

	/**
	 * Draws one line and returns the y for the next one, letting callers chain lines lineGap
	 * apart.
	 */
	private int drawFeatureLine(GuiGraphics guiGraphics, Component line, int x, int y, int maxWidth, int color, int lineGap) {
		this.drawFeatureLine(guiGraphics, line, x, y, maxWidth, color);
		return y + lineGap;
	}

	/**
	 * Text wider than maxWidth is cut to fit, with no wrapping or ellipsis.
	 */
	private void drawFeatureLine(GuiGraphics guiGraphics, Component line, int x, int y, int maxWidth, int color) {
		guiGraphics.drawString(
			this.font,
			this.font.plainSubstrByWidth(line.getString(), maxWidth),
			x,
			y,
			color,
			false
		);
	}

	private void drawChatArea(GuiGraphics guiGraphics, WidgetRenderer renderer, PanelLayoutEngine.Layout layout) {
		int x = layout.chatLeft();
		int y = layout.chatTop();
		int w = layout.chatWidth();
		int h = layout.chatHeight();

		renderer.drawInsetBox(x, y, w, h);
		renderer.drawSectionTitle(this.font, x + 12, y + layout.chatTitleOffset(),
			Component.translatable("screen.nekomusume.companion_panel.chat"));

		int clipLeft = x + 12;
		int clipTop = y + layout.chatContentOffset();
		int clipRight = x + w - 12;
		int clipBottom = y + h - layout.chatBottomPadding();
		// Re-clamped each frame because messages or layout may have changed since the last scroll,
		// which could leave the offset past the new end.
		this.chatScrollPixels = this.clamp(this.chatScrollPixels, 0, this.maxScrollPixels(layout));

		// The scissor rectangle takes screen coordinates, unaffected by the pose transform, so the
		// logical clip edges are scaled and offset here by hand. With scale 2 and panelX 40, a
		// clipLeft of 30 becomes 100.
		guiGraphics.enableScissor(
			this.panelX + (int) (clipLeft * this.scale),
			this.panelY + (int) (clipTop * this.scale),
			this.panelX + (int) (clipRight * this.scale),
			this.panelY + (int) (clipBottom * this.scale)
		);

		// The 4px top inset must stay in step with maxScrollPixels and the 6px gap per message with
		// totalMessageHeight, or scrolling stops short of or past the last bubble.
		int cy = clipTop + 4 - this.chatScrollPixels;
		for (ChatLine message : this.messages) {
			// Heights come from BubbleWidget.measureHeight, the same measure totalMessageHeight
			// uses, so drawing and scroll limits agree.
			int height = this.messageHeight(message, layout.messageWidth());
			this.renderChatLine(guiGraphics, renderer, layout, message, cy);
			cy += height + CompanionPanelConstants.MESSAGE_GAP;
		}

		guiGraphics.disableScissor();
		renderScrollBar(guiGraphics, renderer, layout);
	}

	/**
	 * A new bubble is built for each message on each frame, so no bubble state persists between
	 * frames.
	 */
	private void renderChatLine(GuiGraphics guiGraphics, WidgetRenderer renderer, PanelLayoutEngine.Layout layout,
								ChatLine message, int y) {
		int chatLeft = layout.chatLeft();
		int chatWidth = layout.chatWidth();
		BubbleWidget bubble = new BubbleWidget(this.font);
		bubble.setMessage(message.message, layout.messageWidth());
		bubble.setFromPlayer(message.fromPlayer);

		// Player bubbles are right-aligned 24 px inside the chat box, and companion bubbles start
		// 26 px from its left edge.
		int bubbleX = message.fromPlayer
			? chatLeft + chatWidth - bubble.getWidth() - 24
			: chatLeft + 26;

		bubble.setPosition(bubbleX, y);
		bubble.render(guiGraphics, renderer);
	}

	private void drawInputArea(GuiGraphics guiGraphics, WidgetRenderer renderer, PanelLayoutEngine.Layout layout,
							   int mouseX, int mouseY) {
		int x = layout.inputLeft();
		int y = layout.inputTop();
		int w = layout.inputWidth();
		int h = layout.inputHeight();

		// The edit box is realigned even in choice mode, so it is already placed when the mode
		// switches back.
		this.syncInputBoxLayout(layout);
		if (this.isDialogueAiEnabled()) {
			// The dropdown is closed whenever free text is active, so a list opened in choice mode
			// does not linger after a mode change.
			this.dialogueChoiceDropdown.close();
			renderer.drawInputBox(x, y, w, h);
			this.inputBox.render(guiGraphics, mouseX, mouseY, 0.0f);
		} else {
			this.layoutDialogueChoiceDropdown(layout);
			// Choices are re-read from the flow runtime every frame, so the dropdown always
			// reflects the current flow state.
			this.dialogueChoiceDropdown.setChoices(this.selectableDialogueChoices());
			this.dialogueChoiceDropdown.render(guiGraphics, renderer, mouseX, mouseY);
		}

		// 绘制发送按钮
		int sendX = layout.sendLeft();
		int sendY = this.sendTop(layout);
		int sendHeight = WidgetTextures.SEND_HEIGHT;
		
		// Inclusive edges, matching the send-button hit test in mouseClicked.
		boolean hoveringSend = mouseX >= sendX && mouseX <= sendX + layout.sendWidth()
			&& mouseY >= sendY && mouseY <= sendY + sendHeight;
		
		renderer.drawSendButton(sendX, sendY, layout.sendWidth(), sendHeight, hoveringSend);
	}

	private void renderScrollBar(GuiGraphics guiGraphics, WidgetRenderer renderer, PanelLayoutEngine.Layout layout) {
		int maxScroll = this.maxScrollPixels(layout);
		// No scroll bar when all content fits.
		if (maxScroll <= 0) {
			return;
		}

		int trackX = layout.chatLeft() + layout.chatWidth() - layout.scrollbarOffsetRight() - layout.scrollbarWidth();
		int trackY = layout.chatTop() + layout.chatContentOffset();
		int trackHeight = layout.chatHeight() - layout.chatContentOffset() - layout.chatBottomPadding();
		// Thumb length scales with the share of content that is visible, with a 20 px minimum. The
		// +1 keeps the division valid when there are no messages.
		int thumbHeight = Math.max(20, trackHeight * (layout.chatHeight() - layout.chatContentOffset()) / (this.totalMessageHeight(layout.messageWidth()) + 1));
		// Thumb position is linear in the scroll offset. With a 100 px track, a 20 px thumb and
		// scroll 50 of 100, the thumb sits 40 px down the track.
		int thumbY = trackY + (trackHeight - thumbHeight) * this.chatScrollPixels / maxScroll;
		
		renderer.drawScrollBar(trackX, trackY, trackHeight, thumbY, thumbHeight);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		this.computeScaleAndPosition();
		PanelLayoutEngine.Layout layout = layout();
		
		int logicalMouseX = this.screenToPanelX(mouseX);
		int logicalMouseY = this.screenToPanelY(mouseY);
		
		if (button == 0) {
			if (logicalMouseX >= layout.sendLeft() && logicalMouseX <= layout.sendLeft() + layout.sendWidth()
					&& logicalMouseY >= this.sendTop(layout) && logicalMouseY <= this.sendTop(layout) + WidgetTextures.SEND_HEIGHT) {
				this.submitInput();
				return true;
			}
		}

		// The dropdown is positioned and filled before hit testing so its rectangles match what
		// was last drawn.
		if (!this.isDialogueAiEnabled() && button == 0) {
			this.layoutDialogueChoiceDropdown(layout);
			this.dialogueChoiceDropdown.setChoices(this.selectableDialogueChoices());
			DialogueChoiceDropdownWidget.Choice choice = this.dialogueChoiceDropdown.mouseClicked(logicalMouseX, logicalMouseY);
			if (choice != null) {
				this.submitFlowChoice(choice);
				return true;
			}

			// A click the dropdown claims without yielding a choice still takes focus away from
			// the edit box.
			if (this.dialogueChoiceDropdown.consumesClick(logicalMouseX, logicalMouseY)) {
				this.clearInputFocus();
				return true;
			}
		}
		
		if (button == 0) {
			this.layoutFeatureChips(layout);
			int clickedFeatureIndex = this.clickedFeatureIndex(logicalMouseX, logicalMouseY);
			if (clickedFeatureIndex >= 0) {
				this.selectFeature(clickedFeatureIndex);
				// Settings is selected first, so its chip stays active when the config screen
				// returns to this panel.
				if (this.features[clickedFeatureIndex].equals("settings")) {
					this.openConfigScreen();
				}
				return true;
			}
		}
		
		this.syncInputBoxLayout(layout);
		// In choice mode, any click nobody else handled closes the dropdown and is reported
		// unhandled.
		if (!this.isDialogueAiEnabled()) {
			this.dialogueChoiceDropdown.close();
			this.clearInputFocus();
			return false;
		}

		// The edit box sits in panel space, so it receives the converted coordinates, not the raw
		// ones.
		boolean handled = this.inputBox != null && this.inputBox.mouseClicked(logicalMouseX, logicalMouseY, button);
		// A click in the input row's padding outside the text area still focuses the box.
		if (this.inputBox != null && !this.inputBox.isFocused() && !handled
				&& logicalMouseX >= layout.inputLeft() && logicalMouseX <= layout.inputLeft() + layout.inputWidth()
				&& logicalMouseY >= layout.inputTop() && logicalMouseY <= layout.inputTop() + layout.inputHeight()) {
			this.setInputFocus();
			return true;
		}

		return handled;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		this.computeScaleAndPosition();
		PanelLayoutEngine.Layout layout = layout();
		int logicalMouseX = this.screenToPanelX(mouseX);
		int logicalMouseY = this.screenToPanelY(mouseY);

		if (!this.isDialogueAiEnabled()) {
			this.layoutDialogueChoiceDropdown(layout);
			this.dialogueChoiceDropdown.setChoices(this.selectableDialogueChoices());
		}

		// In choice mode the dropdown gets the wheel first, which lets it scroll its own list.
		if (!this.isDialogueAiEnabled() && this.dialogueChoiceDropdown.mouseScrolled(logicalMouseX, logicalMouseY, scrollY)) {
			return true;
		}

		if (logicalMouseX >= layout.chatLeft() && logicalMouseX <= layout.chatLeft() + layout.chatWidth()
				&& logicalMouseY >= layout.chatTop() && logicalMouseY <= layout.chatTop() + layout.chatHeight()) {
			// Each wheel event moves a fixed 22 px whatever its magnitude. A positive scrollY
			// lowers the offset towards older messages, clamped to 0..maxScrollPixels.
			this.chatScrollPixels = this.clamp(this.chatScrollPixels - (int) Math.signum(scrollY) * 22, 0, this.maxScrollPixels(layout));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Escape closes the panel in both modes, before any choice handling runs.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			this.closePanel();
			return true;
		}

		if (!this.isDialogueAiEnabled()) {
			// In choice mode Enter, Up and Down go to the dropdown. Other keys fall through to the
			// default screen handling.
			if (this.handleDialogueChoiceKey(keyCode)) {
				return true;
			}

			return super.keyPressed(keyCode, scanCode, modifiers);
		}

		// Enter and keypad Enter send only while the box is focused and holds non-blank text. Otherwise
		// the key goes to the default handling.
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && this.inputBox != null && this.inputBox.isFocused()
				&& !this.inputBox.getValue().trim().isEmpty()) {
			this.submitInput();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		// In choice mode typed characters never reach the edit box.
		if (!this.isDialogueAiEnabled()) {
			return super.charTyped(codePoint, modifiers);
		}

		if (this.inputBox != null && this.inputBox.isFocused()) {
			return this.inputBox.charTyped(codePoint, modifiers);
		}
		return super.charTyped(codePoint, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the panel is open.
		return false;
	}

	/**
	 * In choice mode the send button submits the selected choice. In AI mode a blank entry just
	 * refocuses the box.
	 */
	private void submitInput() {
		if (!this.isDialogueAiEnabled()) {
			this.submitSelectedDialogueChoice();
			return;
		}

		if (this.inputBox == null) {
			return;
		}
		String value = this.inputBox.getValue().trim();
		if (value.isEmpty()) {
			this.setInputFocus();
			return;
		}
		this.messages.add(new ChatLine(true, Component.literal(value)));
		ClientPortraitReactionRuntime.reactToPlayerMessage(value);
		// The placeholder goes at this index. Because messages only grow, the index still points
		// at it when the reply arrives.
		int pendingReplyIndex = this.messages.size();
		this.messages.add(new ChatLine(false, Component.literal(THINKING_MESSAGE)));
		this.lastPlayerInputMillis = System.currentTimeMillis();
		this.inputBox.setValue("");
		this.scrollToBottom();
		this.setInputFocus();
		Minecraft client = this.minecraft == null ? Minecraft.getInstance() : this.minecraft;
		// The reply can complete off the client thread, so client.execute moves handling onto the
		// main client thread before the message list or screen state is touched.
		ClientDialogueRuntime.get().submitPlayerMessage(client, value).whenComplete((reply, throwable) -> client.execute(() -> {
			// 面板已关闭时忽略回复
			if (client.screen != this && !(client.screen instanceof NekomusumeConfigScreen config && config.parent == this)) {
				return;
			}
			// Falls back to the error line on an exception, a null reply or a blank reply. The
			// mood reaction below runs whenever a reply object arrived, even a blank one.
			String resolvedReply = throwable == null && reply != null && !reply.reply().isBlank()
				? reply.reply().trim()
				: ERROR_MESSAGE;
			if (throwable == null && reply != null) {
				ClientPortraitReactionRuntime.reactWithAiMood(value, reply.mood());
			}
			this.replaceCompanionMessage(pendingReplyIndex, resolvedReply);
		}));
	}

	private boolean handleDialogueChoiceKey(int keyCode) {
		this.dialogueChoiceDropdown.setChoices(this.selectableDialogueChoices());
		if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
			this.submitSelectedDialogueChoice();
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			this.dialogueChoiceDropdown.close();
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_DOWN) {
			this.dialogueChoiceDropdown.moveSelection(1);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_UP) {
			this.dialogueChoiceDropdown.moveSelection(-1);
			return true;
		}
		return false;
	}

	/**
	 * Choices are refreshed first so the selection is read from the current flow state.
	 */
	private void submitSelectedDialogueChoice() {
		this.dialogueChoiceDropdown.setChoices(this.selectableDialogueChoices());
		this.submitFlowChoice(this.dialogueChoiceDropdown.selectedChoice());
	}

	/**
	 * Choice mode is synchronous: the player line and the companion reply are both appended at
	 * once, with no placeholder.
	 */
	private void submitFlowChoice(DialogueChoiceDropdownWidget.Choice choice) {
		if (choice == null) {
			return;
		}

		this.dialogueChoiceDropdown.close();
		String playerLine = choice.label().getString();
		this.messages.add(new ChatLine(true, choice.label()));
		ClientPortraitReactionRuntime.reactToPlayerMessage(playerLine);
		this.lastPlayerInputMillis = System.currentTimeMillis();

		String resolvedReply = DialogueFlowRuntime.chooseReply(choice.id())
			.filter(reply -> !reply.reply().isBlank())
			.map(reply -> {
				ClientPortraitReactionRuntime.reactWithAiMood(playerLine, reply.mood());
				return reply.reply().trim();
			})
			.orElse(ERROR_MESSAGE);

		this.messages.add(new ChatLine(false, Component.literal(resolvedReply)));
		// Choices are re-read after choosing so the dropdown shows whatever the flow now offers.
		this.dialogueChoiceDropdown.setChoices(this.selectableDialogueChoices());
		this.scrollToBottom();
		this.clearInputFocus();
	}

	private void replaceCompanionMessage(int index, String value) {
		ChatLine reply = new ChatLine(false, Component.literal(value));
		// Replaces the placeholder in place. An out-of-range index falls back to appending, so the
		// reply is never lost.
		if (index >= 0 && index < this.messages.size()) {
			this.messages.set(index, reply);
		} else {
			this.messages.add(reply);
		}
		this.scrollToBottom();
		this.setInputFocus();
	}

	/**
	 * Returns the first chip under the point, or -1 for none.
	 */
	private int clickedFeatureIndex(int logicalMouseX, int logicalMouseY) {
		for (int i = 0; i < this.featureChips.size(); i++) {
			if (this.featureChips.get(i).isHovered(logicalMouseX, logicalMouseY)) {
				return i;
			}
		}
		return -1;
	}

	private void selectFeature(int featureIndex) {
		this.activeFeatureIndex = featureIndex;
		for (int i = 0; i < this.featureChips.size(); i++) {
			this.featureChips.get(i).setActive(i == this.activeFeatureIndex);
		}
	}

	/**
	 * Chips stack downwards one chipHeight + chipGap apart. Chip 2 sits at featureTop + 10 + 2 *
	 * (chipHeight + chipGap).
	 */
	private void layoutFeatureChips(PanelLayoutEngine.Layout layout) {
		int x = layout.featureLeft();
		int y = layout.featureTop();
		int w = layout.featureWidth();
		int chipY = y + 10;
		int chipWidth = w - 20;

		for (int i = 0; i < this.featureChips.size(); i++) {
			ChipWidget chip = this.featureChips.get(i);
			chip.setPosition(x + 10, chipY + (layout.chipHeight() + layout.chipGap()) * i, chipWidth);
		}
	}

	private void openConfigScreen() {
		Minecraft client = this.minecraft == null ? Minecraft.getInstance() : this.minecraft;
		// The panel is passed as parent, which is what the reply callback checks to keep accepting
		// replies while settings are open.
		client.setScreen(new NekomusumeConfigScreen(this));
	}

	private void closePanel() {
		Minecraft client = this.minecraft == null ? Minecraft.getInstance() : this.minecraft;
		// A null screen returns to the game.
		client.setScreen(null);
	}

	/**
	 * Focusing is refused in choice mode, so every focus request there clears focus instead.
	 */
	private void setInputFocus() {
		if (!this.isDialogueAiEnabled()) {
			this.clearInputFocus();
			return;
		}

		if (this.inputBox != null) {
			// Both the screen's focused element and the box's own flag are set, so keyboard
			// routing and the cursor agree.
			this.setFocused(this.inputBox);
			this.inputBox.setFocused(true);
		}
	}

	private void clearInputFocus() {
		if (this.inputBox != null) {
			this.inputBox.setFocused(false);
		}
		this.setFocused(null);
	}

	private void syncDialogueInputMode() {
		if (this.isDialogueAiEnabled()) {
			this.setInputFocus();
			return;
		}

		this.dialogueChoiceDropdown.close();
		this.clearInputFocus();
	}

	/**
	 * Jumps to the largest valid offset, so the newest message is fully visible.
	 */
	private void scrollToBottom() {
		this.chatScrollPixels = this.maxScrollPixels(layout());
	}

	/**
	 * This is how far the content, with its 4px top inset, exceeds the visible chat height. It is
	 * 0 when everything fits, which also hides the scroll bar.
	 */
	private int maxScrollPixels(PanelLayoutEngine.Layout layout) {
		return Math.max(0, this.totalMessageHeight(layout.messageWidth()) + 4
			- (layout.chatHeight() - layout.chatContentOffset() - layout.chatBottomPadding()));
	}

	/**
	 * Sums bubble heights plus one gap between neighbours, dropping the trailing gap. With gap G,
	 * bubbles of 20, 30 and 20 give 70 + 2G. An empty list gives 0.
	 */
	private int totalMessageHeight(int messageWidth) {
		int total = 0;
		for (ChatLine message : this.messages) {
			total += this.messageHeight(message, messageWidth) + CompanionPanelConstants.MESSAGE_GAP;
		}
		return Math.max(0, total - CompanionPanelConstants.MESSAGE_GAP);
	}

	private int messageHeight(ChatLine message, int messageWidth) {
		return BubbleWidget.measureHeight(this.font, message.message, messageWidth);
	}

	/**
	 * compute() takes no arguments, so the layout is the same at every window size. All resizing
	 * comes from the pose scale.
	 */
	private PanelLayoutEngine.Layout layout() {
		return PanelLayoutEngine.compute();
	}

	private void syncInputBoxLayout(PanelLayoutEngine.Layout layout) {
		if (this.inputBox == null) {
			return;
		}

		this.inputBox.setX(this.inputTextLeft(layout));
		this.inputBox.setY(this.inputTextTop(layout));
		this.inputBox.setWidth(this.inputTextWidth(layout));
	}

	private void layoutDialogueChoiceDropdown(PanelLayoutEngine.Layout layout) {
		this.dialogueChoiceDropdown.setPosition(
			layout.inputLeft(),
			layout.inputTop(),
			layout.inputWidth(),
			layout.inputHeight(),
			layout.chatTop() + layout.chatContentOffset()
		);
	}

	/**
	 * Wraps each flow choice's id and label for the widget, with the label as literal text.
	 */
	private List<DialogueChoiceDropdownWidget.Choice> selectableDialogueChoices() {
		List<DialogueChoiceDropdownWidget.Choice> choices = new ArrayList<>();
		for (DialogueFlowRuntime.DialogueFlowChoice choice : DialogueFlowRuntime.selectableChoices()) {
			choices.add(new DialogueChoiceDropdownWidget.Choice(choice.id(), Component.literal(choice.label())));
		}
		return choices;
	}

	private int inputTextLeft(PanelLayoutEngine.Layout layout) {
		return layout.inputLeft() + CompanionPanelConstants.INPUT_TEXT_PADDING_X;
	}

	private int inputTextTop(PanelLayoutEngine.Layout layout) {
		// Centres text vertically, then moves it down 1 px. With inputHeight 20 and lineHeight 9
		// this gives inputTop + 5 + 1.
		return layout.inputTop() + (layout.inputHeight() - this.font.lineHeight) / 2 + 1;
	}

	private int inputTextWidth(PanelLayoutEngine.Layout layout) {
		// Kept at least 1 so a narrow input row never yields a zero or negative widget width.
		return Math.max(1, layout.inputWidth() - CompanionPanelConstants.INPUT_TEXT_PADDING_X * 2);
	}

	/**
	 * Read live on each call, so a config change switches modes without reopening the panel.
	 */
	private boolean isDialogueAiEnabled() {
		return NekomusumeConfig.DIALOGUE_AI_ENABLED.get();
	}

	private int sendTop(PanelLayoutEngine.Layout layout) {
		// Centres the send button vertically in the input row. Integer division rounds an odd
		// leftover down.
		return layout.inputTop() + (layout.inputHeight() - WidgetTextures.SEND_HEIGHT) / 2;
	}

	/**
	 * Floor rather than a cast, so points left of or above the panel map correctly. At scale 2, 5
	 * px left of panelX gives -2.5, which floors to -3, whereas a cast would give -2.
	 */
	private int screenToPanelX(double screenX) {
		return (int) Math.floor((screenX - this.panelX) / this.scale);
	}

	private int screenToPanelY(double screenY) {
		return (int) Math.floor((screenY - this.panelY) / this.scale);
	}

	/**
	 * Used for the scroll offset. When max is 0, any value becomes 0.
	 */
	private int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * One chat entry. fromPlayer picks the bubble side and style.
	 */
	private record ChatLine(boolean fromPlayer, Component message) {
	}
}
