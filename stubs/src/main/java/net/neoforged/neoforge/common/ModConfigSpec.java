/** Stand-in for NeoForge 21.1's ModConfigSpec: values that hold what is set on them; saving writes nothing. */
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public final class ModConfigSpec {
    private ModConfigSpec() {}

    public void save() {}

    public static final class Builder {
        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return new EnumValue<>(defaultValue);
        }

        /**
         * This stub ignores min and max. NeoForge's spec checks loaded values against the range
         * and corrects any value that falls outside it.
         */
        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return new LongValue(defaultValue);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        ConfigValue(T value) { this.value = value; }

        @Override
        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Boolean value) { super(value); }
    }

    public static final class LongValue extends ConfigValue<Long> {
        LongValue(Long value) { super(value); }
    }

    public static final class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T value) { super(value); }
    }
}
