/*
 * Holds one snapshot of battery readings in final fields set once by the package-private
 * constructor, compared by value. equals, hashCode and toString all cover the same nine fields, so
 * equal objects always hash alike. Only plugged and level have public getters; the other fields
 * are read directly from within the package.
 */
package com.ralderel.cafedroid.control;

/**
 * Immutable-ish data holder for battery state.
 */
public class BatteryState {

    final int plugged;
    final int status;
    final boolean present;
    final int health;
    final int level;

    final int scale;

    final String technology;
    final int temperature;
    final int voltage;

    /**
     * Stores the values exactly as given, with no range checks; technology may be null.
     */
    BatteryState(final int plugged, final int status,
                 final boolean present, final int health,
                 final int level,
                 final int scale, final String technology,
                 final int temperature, final int voltage) {

        this.plugged = plugged;
        this.status = status;
        this.present = present;
        this.health = health;
        this.level = level;
        this.scale = scale;
        this.technology = technology;
        this.temperature = temperature;
        this.voltage = voltage;
    }

    public int getPlugged() {
        return plugged;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BatteryState that = (BatteryState) o;

        if (health != that.health) {
            return false;
        }
        if (level != that.level) {
            return false;
        }
        if (plugged != that.plugged) {
            return false;
        }
        if (present != that.present) {
            return false;
        }
        if (scale != that.scale) {
            return false;
        }
        if (status != that.status) {
            return false;
        }
        if (temperature != that.temperature) {
            return false;
        }
        if (voltage != that.voltage) {
            return false;
        }
        // The reference check treats both-null and same-instance strings as equal; otherwise a
        // single null side is unequal before equals is ever called.
        if (technology != that.technology) {
            if (technology == null) {
                return false;
            }
            if (that.technology == null) {
                return false;
            }
            if (!technology.equals(that.technology)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field in order with the usual multiplier 31. For example, plugged 2 and
        // status 3 give 31*2+3 = 65 after the first two steps; a null technology contributes 0.
        int result = plugged;
        result = 31 * result + status;
        result = 31 * result + (present ? 1 : 0);
        result = 31 * result + health;
        result = 31 * result + level;
        result = 31 * result + scale;
        result = 31 * result + (technology != null ? technology.hashCode() : 0);
        result = 31 * result + temperature;
        result = 31 * result + voltage;
        return result;
    }

    @Override
    public String toString() {
        // technology is wrapped in single quotes, and a null value prints as 'null'.
        return "Battery{"
                + "plugged=" + plugged
                + ", status=" + status
                + ", present=" + present
                + ", health=" + health
                + ", level=" + level
                + ", scale=" + scale
                + ", technology='" + technology + '\''
                + ", temperature=" + temperature
                + ", voltage=" + voltage
                + '}';
    }

}
