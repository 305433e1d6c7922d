package dev.caltalin.api.platform

/**
 * The canonical form of the components a resource key carries. Its class is part of the recipe
 * cache's fingerprint, so a change of the canonical form never reuses ingredient sets built
 * under the old one.
 */
object CanonicalComponents
