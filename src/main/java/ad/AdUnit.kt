package ad

/**
 * An ad loaded for a placement.
 */
class AdUnit
