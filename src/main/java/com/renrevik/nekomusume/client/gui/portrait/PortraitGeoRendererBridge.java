/*
 * Draws a GeckoLib portrait through an adapter class that is found by name and called by
 * reflection at run time. The render method is looked up on the first call and cached. A missing
 * class or method, or a linkage or access error, marks the adapter unavailable for good. An
 * exception thrown inside the adapter is only logged, once. Every failure returns false so the
 * caller can draw the 2D portrait instead.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceReloader;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitGeoModelDefinition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.gui.GuiGraphics;

final class PortraitGeoRendererBridge {
    /**
     * Nothing in this class links to the adapter at compile time, so the lookup below is the only
     * place a missing adapter shows up.
     */
    private static final String ADAPTER_CLASS_NAME = "com.renrevik.nekomusume.client.gui.portrait.PortraitGeoRendererAdapter";

    /**
     * Null until the first successful lookup, then reused. It is volatile so a value stored by one
     * thread is seen by the render thread.
     */
    private static volatile Method renderMethod;
    /**
     * Once true it stays true, and every later render call returns false without trying the lookup
     * again.
     */
    private static volatile boolean adapterUnavailable;
    private static volatile boolean renderFailureLogged;

    private PortraitGeoRendererBridge() {
    }

    static boolean render(
            GuiGraphics guiGraphics,
            int x,
            int y,
            int width,
            int height,
            PortraitState state,
            PortraitGeoModelDefinition definition
    ) {
        Method method = renderMethod();
        if (method == null) {
            return false;
        }

        try {
            // The adapter's render is static, hence the null receiver. A null or non-Boolean
            // result counts as false.
            return Boolean.TRUE.equals(method.invoke(null, guiGraphics, x, y, width, height, state, definition));
        } catch (IllegalAccessException exception) {
            logAdapterUnavailable(exception);
        } catch (InvocationTargetException exception) {
            // Unwraps the adapter's own exception. Unlike access and linkage errors, this leaves
            // the adapter enabled, so the next frame tries it again.
            logRenderFailure(exception.getCause() == null ? exception : exception.getCause());
        } catch (LinkageError exception) {
            logAdapterUnavailable(exception);
        }
        return false;
    }

    private static Method renderMethod() {
        if (adapterUnavailable) {
            return null;
        }

        Method method = renderMethod;
        if (method != null) {
            return method;
        }

        try {
            Class<?> adapterClass = Class.forName(ADAPTER_CLASS_NAME);
            method = adapterClass.getMethod(
                    "render",
                    GuiGraphics.class,
                    int.class,
                    int.class,
                    int.class,
                    int.class,
                    PortraitState.class,
                    PortraitGeoModelDefinition.class
            );
            renderMethod = method;
            return method;
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError exception) {
            logAdapterUnavailable(exception);
            return null;
        }
    }

    private static void logAdapterUnavailable(Throwable throwable) {
        adapterUnavailable = true;
        ClientPortraitAppearanceReloader.LOGGER.warn("GeckoLib portrait renderer adapter is unavailable.", throwable);
    }

    private static void logRenderFailure(Throwable throwable) {
        if (renderFailureLogged) {
            return;
        }
        renderFailureLogged = true;
        ClientPortraitAppearanceReloader.LOGGER.warn(
                "Failed to render GeckoLib portrait. Falling back to 2D portrait.",
                throwable
        );
    }
}
