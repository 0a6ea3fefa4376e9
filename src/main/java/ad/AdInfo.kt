package ad

/**
 * An ad's markup, loaded into its web view.
 */
class AdInfo(val markup: String)
