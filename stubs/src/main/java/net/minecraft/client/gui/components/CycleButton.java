// Stand-in for Minecraft's cycle button: holds one of its values (the same instances it was given),
// moves to the next on each press and shows "Name: value".
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values,
            Function<T, Component> valueStringifier, T value) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.valueStringifier = valueStringifier;
        setValue(value);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(value -> value ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF)
                .withValues(List.of(Boolean.TRUE, Boolean.FALSE))
                .withInitialValue(initialValue);
    }

    @Override
    public void onPress() {
        // Always steps forward and notifies nothing, while Minecraft's cycle button steps back
        // when Shift is held and calls its value-change callback.
        index = (index + 1) % values.size();
        setValue(values.get(index));
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        int found = values.indexOf(value);
        if (found != -1) {
            index = found;
        }
        this.value = value;
        setMessage(Component.empty().append(name).append(": ").append(valueStringifier.apply(value)));
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            if (values.isEmpty()) {
                throw new IllegalStateException("No values for cycle button");
            }
            T value = initialValue != null ? initialValue : values.get(0);
            return new CycleButton<>(x, y, width, height, name, values, valueStringifier, value);
        }
    }
}
