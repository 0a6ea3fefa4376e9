/*
 * A VastStateListener under the name of a handler; it adds no methods of its own.
 */
package preload;

public interface VastStateHandler extends VastStateListener {}
