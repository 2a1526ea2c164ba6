/*
 * Mod entry point. Construction registers the mod config, then adds the data-generation listener
 * and the common-setup listener to the mod event bus. On the client distribution it also adds
 * client-side registration, and it logs when bootstrap is done. location builds resource locations
 * in this mod's namespace.
 */
package com.renrevik.nekomusume;

import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.NekomusumeClientBootstrap;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.data.NekomusumeDataGenerators;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(Nekomusume.MOD_ID)
/** 根据 NeoForge 的 mod 入口文件，负责注册最小 mod 配置并接入数据生成事件 */
public final class Nekomusume
{
    /**
     * Namespace for every location built by location. It must stay a valid resource namespace, or
     * fromNamespaceAndPath rejects it.
     */
    public static final String MOD_ID = "nekomusume";
    public static final String MOD_NAME = "Nekomusume";

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 根据 mod 容器注册配置并把数据生成监听接入模组事件总线 */
    public Nekomusume(final IEventBus modEventBus, final ModContainer modContainer)
    {
        NekomusumeConfig.register(modContainer);
        modEventBus.addListener(NekomusumeDataGenerators::gatherData);
        modEventBus.addListener(this::onCommonSetup);
        // The client bootstrap is registered only on the client distribution, so a dedicated
        // server skips client-side registration.
        if (FMLEnvironment.dist.isClient())
        {
            NekomusumeClientBootstrap.register(modEventBus);
        }

        LOGGER.info("{} bootstrap completed.", MOD_NAME);
    }

    /** 返回本 mod 命名空间下的资源定位符，并在构造失败时直接抛错帮助暴露 id 约束问题 */
    public static ResourceLocation location(String path)
    {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /** 在通用初始化阶段记录最小日志，确保 mod 入口具备清晰的初始化入口点 */
    private void onCommonSetup(FMLCommonSetupEvent event)
    {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, so the
        // message is logged serially.
        event.enqueueWork(() -> LOGGER.info("{} common setup completed.", MOD_NAME));
    }
}
