package parameters

/**
 * The name-value pairs that go with every request to the backend.
 */
class BaseParameters(val values: Map<String, String>)
