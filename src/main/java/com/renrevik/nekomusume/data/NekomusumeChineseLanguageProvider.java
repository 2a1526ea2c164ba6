/*
 * Supplies the Simplified Chinese strings that the mod's data generation run writes into its zh_cn
 * language file. The NeoForge language provider collects every key/value pair passed to add during
 * addTranslations and then writes them out as one JSON object. This class keeps no state of its
 * own beyond that collected map. Keys are grouped by the feature they label: key bindings, reload
 * command feedback, the companion panel, the config screen and config entries, ambient lines and
 * the dialogue flow.
 */
package com.renrevik.nekomusume.data;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.LanguageProvider;

/**
 * Marked final because it only fills in the one abstract hook; the locale and mod id are fixed in
 * the constructor rather than passed in.
 */
public final class NekomusumeChineseLanguageProvider extends LanguageProvider {
    /**
     * The mod id "nekomusume" picks the assets namespace and "zh_cn" the file name, so changing
     * either moves where these strings are written.
     */
    public NekomusumeChineseLanguageProvider(PackOutput output) {
        super(output, "nekomusume", "zh_cn");
    }

    /**
     * Each add call stores one pair, and adding a key that was already added makes the provider
     * throw during generation, so every key below must stay unique.
     */
    @Override
    protected void addTranslations() {
        // The category label stays in Latin letters, so the key-bindings screen shows the mod name
        // unchanged.
        add("key.categories.nekomusume", "Nekomusume");
        add("key.nekomusume.open_companion_panel", "打开陪伴面板");
        // Each %s in the reload messages is filled in argument order by whatever builds the
        // translatable component, so the arguments passed must match the placeholders in the
        // string.
        add("commands.nekomusume.reload.started", "正在重载猫娘自定义数据...");
        add("commands.nekomusume.reload.success", "已重载 %s 条自定义环境台词规则。");
        // Uses the same wording as the plain success key; both report only the ambient rule count
        // in their single placeholder.
        add("commands.nekomusume.reload.ambient_success", "已重载 %s 条自定义环境台词规则。");
        add("commands.nekomusume.reload.dialogue_success", "已重载 %s 个自定义对话流节点。");
        add("commands.nekomusume.reload.portrait_success", "已重载 %s 条自定义立绘反应规则。");
        add("commands.nekomusume.reload.appearances_success", "已重载 %s 条自定义立绘外观。");
        // Takes four placeholders in a fixed order: ambient rules, portrait reaction rules,
        // appearances, dialogue nodes. For example, arguments 3, 5, 2, 7 render as 3 ambient
        // rules, 5 portrait rules, 2 appearances and 7 nodes.
        add("commands.nekomusume.reload.all_success", "已重载 %s 条自定义环境台词规则、%s 条自定义立绘反应规则、%s 条自定义立绘外观和 %s 个自定义对话流节点。");
        add("commands.nekomusume.reload.completed_with_errors", "已重载 %s 条自定义环境台词规则，但有 %s 个错误。");
        add("commands.nekomusume.reload.dialogue_completed_with_errors", "已重载 %s 个自定义对话流节点，但有 %s 个错误。");
        add("commands.nekomusume.reload.portrait_completed_with_errors", "已重载 %s 条自定义立绘反应规则，但有 %s 个错误。");
        add("commands.nekomusume.reload.appearances_completed_with_errors", "已重载 %s 条自定义立绘外观，但有 %s 个错误。");
        // Takes five placeholders; the first four follow the all_success order and the error count
        // comes last.
        add("commands.nekomusume.reload.all_completed_with_errors", "已重载 %s 条自定义环境台词规则、%s 条自定义立绘反应规则、%s 条自定义立绘外观和 %s 个自定义对话流节点，但有 %s 个错误。");
        // The single placeholder receives the failure detail text.
        add("commands.nekomusume.reload.failed", "猫娘自定义数据重载失败：%s");
        add("screen.nekomusume.companion_panel", "陪伴面板");
        add("screen.nekomusume.companion_panel.input_hint", "和猫娘说点什么...");
        add("screen.nekomusume.companion_panel.flow.no_choices", "暂无可选对话");
        add("screen.nekomusume.companion_panel.portrait_placeholder", "立绘区域");
        // The text says GeckoLib is required for Geo model portraits, which pairs with the
        // THREE_D_GEO_MODEL render mode label further down.
        add("screen.nekomusume.companion_panel.portrait.geckolib_missing", "需要安装 GeckoLib 才能使用 Geo 模型立绘。");
        add("screen.nekomusume.companion_panel.features", "陪伴功能");
        add("screen.nekomusume.companion_panel.chat", "聊天");
        add("screen.nekomusume.companion_panel.feature.ai", "AI");
        add("screen.nekomusume.companion_panel.feature.log", "日志");
        add("screen.nekomusume.companion_panel.feature.settings", "设置");
        add("screen.nekomusume.companion_panel.feature.settings_open", "打开设置面板。");
        // Each AI status line takes one argument; the ai.status keys below supply words that can
        // fill these placeholders.
        add("screen.nekomusume.companion_panel.ai.dialogue", "对话：%s");
        add("screen.nekomusume.companion_panel.ai.ambient", "环境：%s");
        // Key state uses two separate argument-free keys rather than one key with a placeholder,
        // so the caller chooses which key to use.
        add("screen.nekomusume.companion_panel.ai.key_configured", "API Key：已配置");
        add("screen.nekomusume.companion_panel.ai.key_missing", "API Key：未配置");
        add("screen.nekomusume.companion_panel.ai.model", "模型：%s");
        add("screen.nekomusume.companion_panel.ai.detail", "最近错误：%s");
        add("screen.nekomusume.companion_panel.ai.status.unknown", "未检查");
        add("screen.nekomusume.companion_panel.ai.status.ready", "可用");
        add("screen.nekomusume.companion_panel.ai.status.disabled", "已关闭");
        add("screen.nekomusume.companion_panel.ai.status.missing_key", "缺少 Key");
        add("screen.nekomusume.companion_panel.ai.status.context_disabled", "上下文关闭");
        add("screen.nekomusume.companion_panel.ai.status.privacy_disabled", "隐私关闭");
        add("screen.nekomusume.companion_panel.ai.status.error", "错误");
        // Each log counter takes one numeric argument, while memory state uses a pair of fixed
        // keys instead.
        add("screen.nekomusume.companion_panel.log.messages", "消息数：%s");
        add("screen.nekomusume.companion_panel.log.ambient_rules", "环境规则：%s");
        add("screen.nekomusume.companion_panel.log.dialogue_nodes", "对话节点：%s");
        add("screen.nekomusume.companion_panel.log.portrait_rules", "立绘规则：%s");
        add("screen.nekomusume.companion_panel.log.memory_on", "记忆：开启");
        add("screen.nekomusume.companion_panel.log.memory_off", "记忆：关闭");
        add("screen.nekomusume.companion_panel.link", "连接");
        add("screen.nekomusume.companion_panel.mood", "心情");
        // Config screen title, buttons and status line. None of these take arguments.
        add("screen.nekomusume.config", "猫娘设置");
        add("screen.nekomusume.config.save", "保存");
        add("screen.nekomusume.config.defaults", "恢复默认");
        add("screen.nekomusume.config.invalid", "请先修正无效的值再保存。");
        add("screen.nekomusume.config.saved", "设置已保存。");
        add("screen.nekomusume.config.defaults_pending", "已恢复默认值，点击保存后生效。");
        // The title takes one argument, which appears before the word for configuration.
        add("nekomusume.configuration.title", "%s 配置");
        // Section keys label groups and section.field keys label single entries, as with
        // aiApi.timeoutMillis. The camelCase parts must match the looked-up key exactly, because
        // lookups are case-sensitive.
        add("nekomusume.configuration.aiApi", "外接 AI API");
        add("nekomusume.configuration.aiApi.protocol", "AI API 协议");
        add("nekomusume.configuration.aiApi.baseUrl", "AI API 基础地址");
        add("nekomusume.configuration.aiApi.apiKey", "AI API 密钥");
        add("nekomusume.configuration.aiApi.model", "AI 模型");
        add("nekomusume.configuration.aiApi.timeoutMillis", "AI 请求超时");
        add("nekomusume.configuration.aiApi.temperature", "AI 温度");
        add("nekomusume.configuration.aiApi.maxTokens", "AI 最大输出 Token");
        add("nekomusume.configuration.aiApi.messagesApiVersion", "Messages API 版本");
        add("nekomusume.configuration.aiPrompt", "AI 提示词模板");
        add("nekomusume.configuration.aiPrompt.companionSystem", "陪伴系统提示词");
        add("nekomusume.configuration.aiPrompt.ambientUser", "环境观察用户提示词");
        add("nekomusume.configuration.aiPrompt.compactionSystem", "记忆压缩系统提示词");
        add("nekomusume.configuration.aiPrompt.compactionUser", "记忆压缩用户提示词");
        add("nekomusume.configuration.aiPrompt.replyLanguage", "回复语言覆盖");
        add("nekomusume.configuration.aiPrompt.replyLanguageInstructionTemplate", "回复语言指令模板");
        add("nekomusume.configuration.ambient", "环境观察");
        add("nekomusume.configuration.ambient.aiEnabled", "环境观察使用 AI");
        add("nekomusume.configuration.ambient.normalObservationIntervalSeconds", "普通观察间隔");
        add("nekomusume.configuration.ambient.dangerObservationIntervalSeconds", "危险观察间隔");
        add("nekomusume.configuration.ambient.lineRepeatCooldownSeconds", "环境台词重复冷却");
        add("nekomusume.configuration.dialogue", "对话面板");
        add("nekomusume.configuration.dialogue.aiEnabled", "对话使用 AI");
        add("nekomusume.configuration.portrait", "立绘");
        add("nekomusume.configuration.portrait.renderMode", "立绘渲染模式");
        add("nekomusume.configuration.portrait.defaultState", "默认立绘状态");
        add("nekomusume.configuration.hud", "HUD");
        add("nekomusume.configuration.hud.x", "HUD X 坐标");
        add("nekomusume.configuration.hud.y", "HUD Y 坐标");
        add("nekomusume.configuration.clientContext", "客户端上下文");
        add("nekomusume.configuration.clientContext.applyToDialogue", "应用到对话");
        add("nekomusume.configuration.clientContext.applyToStatusAwareness", "应用到状态感知");
        add("nekomusume.configuration.memory", "记忆");
        add("nekomusume.configuration.memory.enabled", "启用记忆");
        add("nekomusume.configuration.memory.persistRawConversation", "保存原始对话");
        add("nekomusume.configuration.memory.maxRawBytes", "最大原始历史大小");
        add("nekomusume.configuration.memory.asyncCompactionEnabled", "启用异步压缩");
        add("nekomusume.configuration.memory.compactionIdleDelaySeconds", "压缩空闲延迟");
        add("nekomusume.configuration.memory.compactionMaxRecentTurns", "保留最近对话轮数");
        add("nekomusume.configuration.memory.requirePlayerApprovalForStableMemory", "稳定记忆需要玩家确认");
        add("nekomusume.configuration.persona", "人格");
        add("nekomusume.configuration.persona.allowPlayerTuning", "允许玩家调整人格");
        add("nekomusume.configuration.privacy", "隐私");
        add("nekomusume.configuration.privacy.sendCoordinates", "发送坐标");
        add("nekomusume.configuration.privacy.sendServerAddress", "发送服务器地址");
        add("nekomusume.configuration.privacy.sendPlayerName", "发送玩家名");
        add("nekomusume.configuration.privacy.includeMultiplayerChat", "包含多人聊天");
        add("nekomusume.configuration.privacy.includeAmbientSnapshots", "包含环境快照");
        // Enum option labels are keyed by upper-case, constant-style names; the product names are
        // left untranslated.
        add("nekomusume.configuration.enum.OPENAI_CHAT_COMPLETIONS", "OpenAI Chat Completions");
        add("nekomusume.configuration.enum.OPENAI_RESPONSES", "OpenAI Responses");
        add("nekomusume.configuration.enum.MESSAGES", "Messages");
        // Among the render mode labels, the 2D entry is translated as a sprite set, while the 3D
        // entries keep their model type names.
        add("nekomusume.configuration.enum.TWO_D_SPRITESHEET", "2D 套图");
        add("nekomusume.configuration.enum.THREE_D_PLAYER_SKIN", "3D 玩家皮肤");
        add("nekomusume.configuration.enum.THREE_D_GEO_MODEL", "3D Geo 模型");
        // Ambient lines come in numbered variant sets, one per situation, starting at 1 with no
        // gaps. Sets hold two or three entries, so any code that builds these keys by number finds
        // lines only up to each set's own count: 2 for thunder, 3 for night.
        add("ambient.nekomusume.thunder.1", "打雷了，声音有点近。");
        add("ambient.nekomusume.thunder.2", "这种天气里，别站太空旷的地方。");
        add("ambient.nekomusume.rain.1", "下雨了，空气凉凉的。");
        add("ambient.nekomusume.rain.2", "雨声还挺适合安静赶路的。");
        add("ambient.nekomusume.night.1", "天黑了，周围可能会刷怪。");
        add("ambient.nekomusume.night.2", "夜里行动慢一点，我陪你看着。");
        add("ambient.nekomusume.night.3", "有点困了...喵呜。");
        add("ambient.nekomusume.on_fire.1", "着火了，快灭火！");
        add("ambient.nekomusume.on_fire.2", "先别硬撑，找水或者躲一下！");
        add("ambient.nekomusume.low_air.1", "空气不多了，先上去！");
        add("ambient.nekomusume.low_air.2", "要换气了，我有点担心。");
        add("ambient.nekomusume.low_health.1", "生命值很低，先稳一下。");
        add("ambient.nekomusume.low_health.2", "别逞强，先退到安全的地方。");
        add("ambient.nekomusume.low_health.3", "我看着你的血量呢，小心一点。");
        add("ambient.nekomusume.low_hunger.1", "有点饿了，记得吃东西。");
        add("ambient.nekomusume.low_hunger.2", "饥饿值不太妙，先补一口吧。");
        add("ambient.nekomusume.low_hunger.3", "背包里还有吃的吗？");
        add("ambient.nekomusume.low_armor.1", "护甲有点薄，遇到怪物要绕开哦。");
        add("ambient.nekomusume.low_armor.2", "装备还不够硬，今天温柔一点冒险吧。");
        add("ambient.nekomusume.lava.1", "岩浆！先离开那里！");
        add("ambient.nekomusume.lava.2", "太烫了，快找安全的地方！");
        // lava_low_health is a separate set from both lava and low_health, holding lines for when
        // both conditions apply at once.
        add("ambient.nekomusume.lava_low_health.1", "血量这么低还在岩浆里，先立刻脱离！");
        add("ambient.nekomusume.lava_low_health.2", "先别管别的，离开岩浆再补血！");
        add("ambient.nekomusume.swimming.1", "水里行动会慢一点，小心脚下。");
        add("ambient.nekomusume.swimming.2", "水声好近，别把方向弄丢了。");
        add("ambient.nekomusume.riding.1", "坐稳啦，我也跟上。");
        add("ambient.nekomusume.riding.2", "这样移动还挺省力的。");
        add("ambient.nekomusume.underground.1", "地下有点暗，火把还够吗？");
        add("ambient.nekomusume.underground.2", "洞里声音会骗人，慢慢来。");
        add("ambient.nekomusume.underground.3", "要是听到奇怪的声音，我们就先停一下。");
        // Dialogue flow text: root has two lines, followup has two and rest has one. The choice
        // keys further down label the options that belong to these nodes.
        add("dialogue.nekomusume.flow.root.1", "我在这里。就算外接 AI 关着，也可以先陪你聊一会儿。");
        add("dialogue.nekomusume.flow.root.2", "嗯，我听到了。我们慢慢往下说。");
        add("dialogue.nekomusume.flow.followup.1", "你可以继续说，我会沿着这段对话往下接。");
        add("dialogue.nekomusume.flow.followup.2", "这件事听起来挺重要的，我再陪你聊一会儿。");
        add("dialogue.nekomusume.flow.rest.1", "如果这段聊完了，我们就从开头再接起来。");
        // Choice labels are named by their origin node and choice, such as root_greeting under
        // root and followup_stay under followup.
        add("dialogue.nekomusume.flow.choice.root_greeting", "和她打招呼");
        add("dialogue.nekomusume.flow.choice.root_soft_prompt", "让她陪你一会儿");
        add("dialogue.nekomusume.flow.choice.followup_stay", "继续聊下去");
        add("dialogue.nekomusume.flow.choice.followup_soft", "说点温柔的话");
        // This is the only choice key prefixed with rest; its text means starting over, matching
        // the rest line above.
        add("dialogue.nekomusume.flow.choice.rest_loop", "重新开始");
    }
}
