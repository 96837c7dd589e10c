/*
 * Keeps atmosphere providers ordered by priority and folds a starting profile through them in
 * turn.
 */
package dev.symedor.api;

import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AtmosphereRegistry {
    private static final CopyOnWriteArrayList<Entry> PROVIDERS = new CopyOnWriteArrayList<>();

    private AtmosphereRegistry() {
    }

    /**
     * Sorting after each add keeps lower priorities first; the sort is stable, so equal priorities
     * keep registration order.
     */
    public static void register(int priority, AtmosphereProvider provider) {
        PROVIDERS.add(new Entry(priority, Objects.requireNonNull(provider, "provider")));
        PROVIDERS.sort(Comparator.comparingInt(Entry::priority));
    }

    public static void register(AtmosphereProvider provider) {
        register(0, provider);
    }

    /**
     * A provider returning null is skipped and the previous profile carries on; with no providers,
     * initial is returned unchanged.
     */
    public static AtmosphereProfile apply(AtmosphereContext context, AtmosphereProfile initial) {
        AtmosphereProfile result = initial;
        for (Entry entry : PROVIDERS) {
            AtmosphereProfile adjusted = entry.provider().apply(context, result);
            if (adjusted != null) {
                result = adjusted;
            }
        }
        return result;
    }

    private record Entry(int priority, AtmosphereProvider provider) {
    }
}
