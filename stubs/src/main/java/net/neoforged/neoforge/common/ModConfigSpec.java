// Stand-in for NeoForge's config spec: typed values with defaults and ranges, backed by a TOML file
// (night-config). Values out of type or range in the file fall back to their default, and the file
// is written back with every value.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loads the file, keeping each valid stored value, and writes it back with every value. */
    public void load(Path path) {
        file = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
        if (path.toFile().exists()) {
            file.load();
        }
        for (ConfigValue<?> value : values) {
            value.load(file.get(value.path));
        }
        save();
    }

    public synchronized void save() {
        if (file == null) {
            return;
        }
        for (ConfigValue<?> value : values) {
            file.set(value.path, value.stored());
            if (value.comment != null) {
                file.setComment(value.path, value.comment);
            }
        }
        file.save();
    }

    public static class Builder {
        private final List<String> prefix = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            prefix.add(name);
            return this;
        }

        public Builder pop() {
            prefix.remove(prefix.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * NeoForge keeps this key to label the value on its config screen, but this stub drops it
         * and returns the builder unchanged.
         */
        public Builder translation(String key) {
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(defaultValue, value -> value != null && defaultValue.getClass().isInstance(value)), name);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), name);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max), name);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue, min, max), name);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(defaultValue), name);
        }

        private <V extends ConfigValue<?>> V add(V value, String name) {
            value.path = new ArrayList<>(prefix);
            value.path.add(name);
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        List<String> path;
        String comment;
        private T value;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T newValue) {
            value = newValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        public boolean test(Object candidate) {
            return validator.test(candidate);
        }

        @SuppressWarnings("unchecked")
        void load(Object stored) {
            Object converted = convert(stored);
            value = converted != null && test(converted) ? (T) converted : defaultValue;
        }

        Object convert(Object stored) {
            return stored;
        }

        Object stored() {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, value -> value instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, value -> value instanceof Integer number && number >= min && number <= max);
        }

        @Override
        Object convert(Object stored) {
            return stored instanceof Long number && number == number.intValue() ? number.intValue() : stored;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, value -> value instanceof Double number && number >= min && number <= max);
        }

        @Override
        Object convert(Object stored) {
            return stored instanceof Number number ? number.doubleValue() : stored;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) {
            super(defaultValue, value -> defaultValue.getDeclaringClass().isInstance(value));
        }

        @Override
        Object convert(Object stored) {
            for (E constant : getDefault().getDeclaringClass().getEnumConstants()) {
                if (constant.name().equals(stored)) {
                    return constant;
                }
            }
            return null;
        }

        @Override
        Object stored() {
            return get().name();
        }
    }
}
