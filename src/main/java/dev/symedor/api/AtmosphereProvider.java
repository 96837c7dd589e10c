/*
 * One step of the atmosphere chain, given the profile built so far.
 */
package dev.symedor.api;

@FunctionalInterface
public interface AtmosphereProvider {
    AtmosphereProfile apply(AtmosphereContext context, AtmosphereProfile current);
}
