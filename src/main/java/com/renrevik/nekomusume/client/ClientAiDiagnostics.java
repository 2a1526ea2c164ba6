/*
 * Holds the latest dialogue AI outcome and the latest ambient AI outcome as two independently
 * replaced Status snapshots for the UI to read. Callers on any thread use the mark methods. Each
 * call swaps in a fresh immutable record stamped with the current time, so a reader gets a whole
 * status and never a half-updated one. Only error statuses carry detail: a one-line message cut to
 * at most DETAIL_LIMIT characters.
 */
package com.renrevik.nekomusume.client;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 客户端 AI 请求诊断状态，只保存 UI 可展示的脱敏摘要。
 */
public final class ClientAiDiagnostics
{
    /**
     * Maximum length of error detail. A longer message keeps its first 117 characters plus a
     * three-dot ellipsis.
     */
    private static final int DETAIL_LIMIT = 120;
    /**
     * Both statuses start as unknown, stamped with the class-load time, until the first request
     * marks them.
     */
    private static final AtomicReference<Status> DIALOGUE_STATUS = new AtomicReference<>(Status.unknown());
    private static final AtomicReference<Status> AMBIENT_STATUS = new AtomicReference<>(Status.unknown());

    private ClientAiDiagnostics()
    {
    }

    /** 返回当前对话 AI 状态。 */
    public static Status dialogueStatus()
    {
        return DIALOGUE_STATUS.get();
    }

    /** 返回当前环境 AI 状态。 */
    public static Status ambientStatus()
    {
        return AMBIENT_STATUS.get();
    }

    public static void markDialogueReady()
    {
        DIALOGUE_STATUS.set(Status.readyStatus());
    }

    public static void markDialogueDisabled()
    {
        DIALOGUE_STATUS.set(Status.disabled());
    }

    public static void markDialogueMissingKey()
    {
        DIALOGUE_STATUS.set(Status.missingKey());
    }

    public static void markDialogueError(Exception exception)
    {
        DIALOGUE_STATUS.set(Status.error(exception));
    }

    public static void markAmbientReady()
    {
        AMBIENT_STATUS.set(Status.readyStatus());
    }

    public static void markAmbientDisabled()
    {
        AMBIENT_STATUS.set(Status.disabled());
    }

    public static void markAmbientMissingKey()
    {
        AMBIENT_STATUS.set(Status.missingKey());
    }

    public static void markAmbientContextDisabled()
    {
        AMBIENT_STATUS.set(Status.contextDisabled());
    }

    public static void markAmbientPrivacyDisabled()
    {
        AMBIENT_STATUS.set(Status.privacyDisabled());
    }

    public static void markAmbientError(Exception exception)
    {
        AMBIENT_STATUS.set(Status.error(exception));
    }

    /** UI 展示用的 AI 状态快照，包含翻译键、脱敏详情、是否就绪和更新时间。 */
    public record Status(String translationKey, String detail, boolean ready, long updatedAtMillis)
    {
        /**
         * Each factory stamps updatedAtMillis with the wall clock so the UI can show when the
         * state last changed. Only readyStatus sets ready to true.
         */
        static Status unknown()
        {
            return new Status("screen.nekomusume.companion_panel.ai.status.unknown", "", false, System.currentTimeMillis());
        }

        static Status readyStatus()
        {
            return new Status("screen.nekomusume.companion_panel.ai.status.ready", "", true, System.currentTimeMillis());
        }

        static Status disabled()
        {
            return new Status("screen.nekomusume.companion_panel.ai.status.disabled", "", false, System.currentTimeMillis());
        }

        static Status missingKey()
        {
            return new Status("screen.nekomusume.companion_panel.ai.status.missing_key", "", false, System.currentTimeMillis());
        }

        static Status contextDisabled()
        {
            return new Status("screen.nekomusume.companion_panel.ai.status.context_disabled", "", false, System.currentTimeMillis());
        }

        static Status privacyDisabled()
        {
            return new Status("screen.nekomusume.companion_panel.ai.status.privacy_disabled", "", false, System.currentTimeMillis());
        }

        static Status error(Exception exception)
        {
            return new Status("screen.nekomusume.companion_panel.ai.status.error", detailFrom(exception), false, System.currentTimeMillis());
        }
    }

    /** 根据客户端 AI 诊断映射的字段调用点生成 detail；由 Status.error 调用。 */
    private static String detailFrom(Exception exception)
    {
        // A null exception, a null message and a blank message all give an empty detail rather
        // than a placeholder.
        if (exception == null || exception.getMessage() == null || exception.getMessage().isBlank())
        {
            return "";
        }

        // Line breaks become spaces so the detail renders on one line. Trim runs after the
        // replacement, so trailing breaks are removed too.
        String detail = exception.getMessage().replace('\n', ' ').replace('\r', ' ').trim();

        // Example: a 150-character message becomes its first 117 characters plus "...", exactly
        // 120 in total. A message of 120 characters is kept whole.
        return detail.length() <= DETAIL_LIMIT
                ? detail
                : detail.substring(0, DETAIL_LIMIT - 3) + "...";
    }
}
